/*
 * Detects reuse of a SAML assertion by its nonce. Each new nonce is recorded with its account and
 * expiration time, so a later response carrying the same nonce is flagged. samlNonceCleanup hands
 * the purging of stored nonces to the DAL.
 */
package com.lanvadex.okta.client;

import com.adobe.connect.dal.SAMLIDPDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.SAMLAssertions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class ReplayAttackSSOUtil {

	private static final Logger logger = LogManager.getLogger(ReplayAttackSSOUtil.class);

	public static boolean isSAMLResponseIsReplayAttack(String nonce, DateTime expirationTime, String accountID) {
		Context ctx = new Context("saml-nonce-cleanup-sweeper");
		// Starts true, so any lookup error other than NoData leaves the result as a replay.
		boolean isReplayAttack = true;
		SAMLAssertions samlAssertion = null;
		Row replayAttack = null;
		boolean lookupFailed = false;
		try {
			replayAttack = SAMLIDPDAL.getNonceForReplayAttack(ctx, accountID, nonce);
		} catch (StatusException.NoData e) {
			logger.warn(" Not a Replay Attack");
		} catch (Exception e) {
			lookupFailed = true;
			logger.error("Error while looking up SAML nonce " + e.getMessage());
		}

		try {
			// Only a clean miss counts as a first use, meaning NoData or a null row. The nonce is
			// then stored through ctx, which is closed in finally whatever happens.
			if (!lookupFailed && replayAttack == null) {
				isReplayAttack = false;
				samlAssertion = new SAMLAssertions();
				samlAssertion.set(SAMLAssertions.ACCOUNT_ID, Long.parseLong(accountID));
				samlAssertion.set(SAMLAssertions.SAML_NONCE, nonce);
				samlAssertion.set(SAMLAssertions.EXPIRATION_TIME, expirationTime.toString());
				ctx.update(samlAssertion);
			}

		} catch (Exception e) {
			logger.warn(e.getMessage());
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
					logger.error("Unexpected error while closing context " + e.getMessage());
				}
			}
		}
		return isReplayAttack;
	}

	public static void samlNonceCleanup(Context ctx) throws Exception {
		SAMLIDPDAL.cleanSAMLNonce(ctx);
	}

}
