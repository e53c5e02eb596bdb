/*
 * Reads and maintains SAML identity-provider data: an account's IdP settings joined with their
 * template, the IdPs of accounts not marked disabled, the selectable templates, and the stored
 * assertion nonces checked for replays. Each static method prepares one statement on the given
 * Context, then either returns rows or runs a delete.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

public class SAMLIDPDAL {
	
	public static Row getIDPDetails(Context ctx,long accountID) throws Exception {
			

		String query = 	"select a.ACCOUNT_ID ,a.LOGIN_URL ,a.ENTITY_ID ,a.IDP_CERTIFICATE ,a.SSO_DOMAIN,";
						query += "a.ON_DEMAND_USER_PROVISIONING, a.SAML_TEMPLATE_ID as id , b.TEMPLATE_URL as template, a.DISABLED, ";
						query += "b.SAML_NAME from PPS_SAML_IDP a ";
						query += " inner join PPS_SAML_IDP_TEMPLATES b on a.SAML_TEMPLATE_ID = b.TEMPLATE_ID ";
						// The account condition sits in the inner join's ON clause, which filters
						// the same as a WHERE would for an inner join. The template id comes back
						// aliased as id and its URL as template.
						query += "and a.ACCOUNT_ID = ?";
		
		Statement ps = ctx.prepareStatement(query);
		ps.setLong(1, accountID);
		return ps.getRow();
	}
	
	public static Rows getIDPList(Context ctx) throws Exception {
				
		String query = 	"select si.LOGIN_URL, si.ENTITY_ID, si.SSO_DOMAIN, si.ACCOUNT_ID, si.DISABLED, si.ON_DEMAND_USER_PROVISIONING " +
				        " from PPS_SAML_IDP as si inner join PPS_ACCOUNTS as a on a.ACCOUNT_ID = si.ACCOUNT_ID and a.DISABLED is null";
		
		Statement ps = ctx.prepareStatement(query);
		return ps.getRows();
	}
	
	public static Rows getTemplatesDetails(Context ctx,long accountID) throws Exception {
			
		// Returns templates owned by account 1 or by the given account, skipping any marked
		// disabled.
		Statement ps = ctx.prepareStatement("SELECT TEMPLATE_ID as id , SAML_NAME from PPS_SAML_IDP_TEMPLATES where disabled is null and account_ID in (1,?)");
		ps.setLong(1, accountID);
		return ps.getRows();
	}
	
	public static Row getNonceForReplayAttack(Context ctx, String accountID, String nonce ) throws Exception{
		
		// A returned row means this nonce is already recorded for the account. The nonce is bound
		// with setSensitiveString, not setString.
		Statement ps = ctx.prepareStatement("SELECT ACCOUNT_ID  from PPS_SAML_ASSERTIONS where account_id = ? and saml_nonce = ?");
		ps.setLong(1, accountID);
		ps.setSensitiveString(2, nonce);
		return ps.getRow();
	}
	
	public static void cleanSAMLNonce(Context ctx) throws Exception {
		
		// GETUTCDATE is SQL Server's current UTC time, so only assertions already past their
		// EXPIRATION_TIME are deleted.
		Statement ps = ctx.prepareStatement("delete from PPS_SAML_ASSERTIONS where EXPIRATION_TIME < GETUTCDATE()");
		ps.executeUpdates();
	}
	
}
