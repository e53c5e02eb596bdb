package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.UserPreference;

import org.apache.commons.lang3.StringUtils;

public class PrincipalManager extends ActionDispatcher {
	
	/**
	 * Deletes a stored user preference, or one path inside it.
	 */
	private static class UserPreferenceDelete extends ActionHandler {
        public String getName() { return "user-preference-delete"; }
        public int getUpdate() { return 2; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "PRINCIPAL"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id userId = req.getId(UserPreference.USER_ID);
			// Changing another user's preferences needs an extra permission.
			if (userId.getDatabaseId() != ctx.getUser().getDatabaseId()) {
				ctx.checkPermissions(8L, userId);
			}
            String preferenceCategory = req.getString(UserPreference.PREFERENCE_CATEGORY);
            // The path is optional; without it, null goes to both the lookup and the delete.
            String preferencePath = req.contains("preference-path")?
                                    req.getString("preference-path") : null;
			// Blank or whitespace-only categories are rejected only after the permission check.
			if (StringUtils.isBlank(preferenceCategory)) {
				throw new StatusException.Invalid.Missing(UserPreference.PREFERENCE_CATEGORY, 0);
			}
            String currentValue = "";
			boolean preferenceExistsInDb = false;
			Rows currentPreferenceRowsDb = PrincipalDAL.getUserPreference(ctx, userId, preferenceCategory,
					preferencePath);
			// With no matching row nothing is written and no error is raised, so deleting an
			// absent preference succeeds silently.
			if (currentPreferenceRowsDb != null && currentPreferenceRowsDb.rowCount() > 0) {
                currentValue = currentPreferenceRowsDb.getRow().getString(UserPreference.PREFERENCE_VALUE);
				String updatedPreferenceValue = UserPreferencesUtil.deletePreference(currentValue, preferencePath);
				// The whole category value is rewritten with the result; the path takes effect
				// only through deletePreference.
				PrincipalDAL.updateUserPreference(ctx, userId, preferenceCategory, updatedPreferenceValue);
			}
        }
    }
}
