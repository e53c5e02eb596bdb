/*
 * Reads SAML identity provider settings, provider templates and stored assertion nonces through a
 * Context supplied by the caller, and deletes expired nonces.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

public class SAMLIDPDAL {

	public static Rows getIDPList(Context ctx) throws Exception{
		
		// The inner join keeps only accounts whose DISABLED is null; the provider's own DISABLED
		// column is returned rather than filtered.
		String query="select si.LOGIN_URL, si.ENTITY_ID, si.SSO_DOMAIN, si.ACCOUNT_ID, si.DISABLED, si.ON_DEMAND_USER_PROVISIONING  from PPS_SAML_IDP as si" +
					" inner join PPS_ACCOUNTS as a on a.ACCOUNT_ID = si.ACCOUNT_ID and a.DISABLED is null";
		
		Statement ps=ctx.prepareStatement(query);
		
		return ps.getRows();
	}
	
	public static Rows getTemplatesDetails(Context ctx,long accountID) throws Exception{
		
		// account_ID IN (1, ?) returns templates of account 1 together with those of the given
		// account, leaving out disabled templates.
		Statement ps=ctx.prepareStatement("SELECT TEMPLATE_ID as id , SAML_NAME from PPS_SAML_IDP_TEMPLATES where disabled is null and account_ID in (1,?)");
		
		ps.setLong(1,accountID);
		
		return ps.getRows();
	}
	
	public static Row getNonceForReplayAttack(Context ctx,String accountID,String nonce) throws Exception{
		Statement ps=ctx.prepareStatement("SELECT ACCOUNT_ID  from PPS_SAML_ASSERTIONS where account_id = ? and saml_nonce = ?");
		ps.setLong(1,  accountID);
		// A returned row means this nonce is already stored for the account.
		ps.setSensitiveString(2,nonce);
		return ps.getRow();
	}
	
	public static void cleanSAMLNonce(Context ctx) throws Exception{
		// Removes assertions whose expiration time is earlier than the current UTC time.
		Statement ps=ctx.prepareStatement("delete from PPS_SAML_ASSERTIONS where EXPIRATION_TIME < GETUTCDATE()");
		ps.executeUpdates();
	}
}
