/*
 * Checks that closed captioning is switched on for the account that owns a caption token and, if
 * so, passes the caption data to CCAPPManager. The token lookup in isClosedCaptioningEnabled also
 * stores the SCO id as a side effect, so handleCCData must run that check before it forwards
 * scoId.
 */
package com.lanvadex.ccapp.handle;

import com.adobe.connect.dal.CCAppDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.ccapp.CCAPPManager;
import com.lanvadex.breeze.ccapp.CaptionsData;
import com.lanvadex.breeze.model.CCAPPProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClosedCaptioningHandler {

	private static final Logger logger = LogManager.getLogger(ClosedCaptioningHandler.class);
	private Context ctx;
	private Id scoId;
	private CaptionsData captionData;

	public ClosedCaptioningHandler(CaptionsData captionData, Context ctx) {
		this.ctx = ctx;
		this.captionData = captionData;
	}
	
	private Id getScoID() {
		return scoId;
	}

	private void setScoID(Id scoId) {
		this.scoId = scoId;
	}

	/**
	 * Rejects the request with InvalidRequest when the feature is off, when the token matches no
	 * account, or when the lookup throws.
	 */
	public void handleCCData() throws StatusException, Exception {
		String token = captionData.getToken();

		boolean isClosedCaptioningEnable = isClosedCaptioningEnabled(ctx, token);

		if (!isClosedCaptioningEnable) {
			throw new StatusException.CCCaptioningError.InvalidRequest();
		}

		CCAPPManager.handleCCData(ctx, scoId, captionData);
	}

	private boolean isClosedCaptioningEnabled(Context ctx, String token) {

		boolean accountLevelCCValue = false;

		// The global config switch is checked first; when it is off no lookup happens and the
		// result stays false.
		if (ConfigProperty.closedCaptioningEnabled) {
			Row AccountLeveCCFeature = null;
			try {
				AccountLeveCCFeature = CCAppDAL.isCCEnabledAccount(ctx, token);
				if (AccountLeveCCFeature != null) {
					accountLevelCCValue = CCAPPManager.isClosedCaptioningEnabled(ctx,
							AccountLeveCCFeature.getId(CCAPPProvider.ACCOUNT_ID));
					setScoID(AccountLeveCCFeature.getId(CCAPPProvider.SCO_ID));
				}
			} catch (Exception e) {
				logger.info("Account Level CC Feature is not configured for this account.");
			}
		}

		return accountLevelCCValue;
	}

}
