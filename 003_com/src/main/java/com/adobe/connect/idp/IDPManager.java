package com.adobe.connect.idp;

import com.adobe.connect.dal.IDPDAL;
import com.adobe.connect.dal.IDPSocialProviderDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.FieldName;

import java.util.Iterator;

/**
 * Sign-in through identity providers: the identity provider of an account and the social
 * providers the registrants of an event may sign up with.
 */
public class IDPManager extends ActionDispatcher {

    static {
        // The instance is created only for its constructor's effect; nothing keeps a reference to
        // it.
        new AccountIdpInfo();
    }

    /**
     * How the current account signs in through its identity provider ("idpauth": enabled, name,
     * idp-authenticated-user, adobeconnect-managed-users-allowed); nothing when the account does
     * not use one.
     */
    private static class AccountIdpInfo extends ActionHandler {
        public String getName() { return "account-idp-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 0L; }
        public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id accountId = ctx.getAccount();
            // The account-id parameter may only name the caller's own account, compared by
            // database id; any other is refused.
            if (req.contains(Account.ID) && req.getId(Account.ID).getDatabaseId() != accountId.getDatabaseId()) {
                throw new StatusException.NoAccess.Denied();
            }
            // Goes on only when isDisabled answers true for this feature.
            if (!FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
                return;
            }
            // Without an idp id the response holds nothing at all, not an idpauth with enabled
            // false.
            try {
                IDPDAL.getIdpIDFromAclField(ctx);
            } catch (StatusException.NoData e) {
                return;
            }
            Row idpAuth = Row.emptyRow();
            idpAuth.set("enabled", "true");
            String name = null;
            // A missing provider name still gives an idpauth, with name null.
            try {
                name = IDPDAL.getIdpEndProviderNameFromAclField(ctx);
            } catch (StatusException.NoData e) {
                // no provider name set
            }
            idpAuth.set("name", name);
            idpAuth.set(FieldName.AF_IDP_AUTHENTICATED_USER, ctx.isIDPAuthenticated());
            idpAuth.set("adobeconnect-managed-users-allowed",
                    FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_CONNECT_MANAGED_USERS_DISABLED) ? "true" : "false");
            resp.add("idpauth", idpAuth);
        }
    }

    /**
     * The social provider named idpSource among those on for the event ("social-id", "name");
     * NoData when the event does not offer it.
     */
    public static Row getSocialProvderForAnEvent(Context ctx, Id accountId, Id eventId, String idpSource) throws Exception {
        // The name is matched ignoring case, and providers come in social-id order, so the first
        // match wins; a null idpSource matches nothing and ends in NoData.
        for (Iterator<Row> providers = IDPSocialProviderDAL.getAllSocialProvidersForAnEvent(ctx, accountId, eventId).iterator(); providers.hasNext();) {
            Row provider = providers.next();
            if (idpSource != null && idpSource.equalsIgnoreCase(provider.getString("name"))) {
                return provider;
            }
        }
        throw new StatusException.NoData();
    }
}
