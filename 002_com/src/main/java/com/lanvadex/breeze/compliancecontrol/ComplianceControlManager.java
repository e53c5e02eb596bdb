package com.lanvadex.breeze.compliancecontrol;

import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class houses all the methods that are used for Connect ComplianceControl
 */

public class ComplianceControlManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(ComplianceControlManager.class);
	
	private static final String RESTRICT_LEVEL_ANYONE_WITH_URL = "anyone";		// restricted anyone with URL
	private static final String RESTRICT_LEVEL_ACCEPTED_GUESTS = "accepted-guests";  // guests joining the meeting already approved by host
	private static final String RESTRICT_LEVEL_PUBLIC_RECORDING = "public";	// open to public
	private static final String RESTRICT_LEVEL_ACCOUNT_MEMBERS_RECORDING = "account-members-only";  // restricted from public and accessible only by members of account
	
	static
	{
		// Nothing keeps a reference to this instance, so constructing it has only the
		// constructor's effects.
		new RestrictMeetingAccessLevel();
	}
	
	/**
	 * This sets the access level for meetings and recordings if certain FeatureList for account has been disabled. If FEATURE_ENTER_URL_ROOM
	 * is disabled then all meetings which had previously been created with access level as 'anyone with URL' have their access level
	 * changed to 'accepted guests'. Similary if FEATURE_ALLOW_PUBLIC_RECORDING is disabled then all recordings
	 * which had previously been created with access level as 'open to public' have their access level changed to 'restricted from public'
	 *
	 */
	private static class RestrictMeetingAccessLevel extends ActionHandler
	{
			
		public String getName()
		{
			return "restrict-access-level";
		}		
		
		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 5L;
		}

		public String getModuleId()
		{
			return "ACCOUNT";
		}
			
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
			throws Exception
		{
			// Falls back to the caller's own account when the request names none.
			Id accountId = (req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount());

			// the caller needs permission on the target account
			ctx.checkPermissions(8L, accountId);

			Set<String> features = new HashSet<String>();
			features.add(AccountFeature.FEATURE_ENTER_URL_ROOM);
			features.add(AccountFeature.FEATURE_ALLOW_PUBLIC_RECORDING);

			// Every returned row is treated as a disabled feature. An empty result means neither
			// bulk update runs.
			Rows featureRows = AccountDAL.getSpecifiedFeatures(ctx, accountId, features);

			Iterator<Row> iterDisabledFeatures = featureRows.iterator();
			Set<String> disabledFeatures = new HashSet<String>();
			while(iterDisabledFeatures.hasNext())
			{
				disabledFeatures.add(iterDisabledFeatures.next().getString(AccountFeature.FEATURE_ID));
			}
			// If enable url room feature is disabled, then any meetings which were created prior to it being disabled
			// with open-to-everyone access level, have their access level changed to accepted guests
			if(disabledFeatures.contains(AccountFeature.FEATURE_ENTER_URL_ROOM))
			{	
				// Both dispatches share the same req and resp. These keys must be set right before
				// each dispatch, because the recording block overwrites the meeting values.
				req.set("source-access-level",RESTRICT_LEVEL_ANYONE_WITH_URL);
				req.set("target-access-level",RESTRICT_LEVEL_ACCEPTED_GUESTS);
				ctx.dispatch("bulk-modify-meetings-access-level", req, resp);
			}
			
			// If allow public recordings feature is disabled, then any recordings which were created prior to it being disabled
			// with "open to public" access level, have their access level changed to "Only Account Members".
			if(disabledFeatures.contains(AccountFeature.FEATURE_ALLOW_PUBLIC_RECORDING))
			{
				// If both features are disabled, meetings are updated before recordings.
				req.set("source-access-level",RESTRICT_LEVEL_PUBLIC_RECORDING);
				req.set("target-access-level",RESTRICT_LEVEL_ACCOUNT_MEMBERS_RECORDING);
				ctx.dispatch("bulk-modify-recordings-access-level", req, resp);				
			}

		}
	}

}
