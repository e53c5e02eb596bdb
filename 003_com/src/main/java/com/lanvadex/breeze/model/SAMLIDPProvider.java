/*
 * Holds one SAML identity provider setup per account, keyed by account id. It stores the
 * provider's login URL and entity id, the provider and service-provider certificates, a
 * service-provider private key declared sensitive, a disabled flag and further single sign-on
 * options. The Id constructor sets only that key, and validate adds no errors of its own.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SAMLIDPProvider extends Info
{
	private static final Logger logger = LogManager.getLogger(SAMLIDPProvider.class);
	private static final Fields fields = new Fields("PPS_SAML_IDP");

	@Override
	protected Fields getFields()
	{
		return fields;
	}

    public static final String ACCOUNT_ID = fields.primaryKey("account-id");
	public static final String LOGIN_URL = fields.addString("login-url", 1, 255);
	public static final String ENTITY_ID = fields.addString("entity-id", 1, 255);
	public static final String IDP_CERTIFICATE = fields.addString("idp-certificate", 1, 3000);
	public static final String SP_CERTIFICATE = fields.addString("sp-certificate", 1, 3000);
	/**
	 * Declared with addSensitiveString, unlike the two certificates, though it has the same 1 to
	 * 3000 bounds.
	 */
	public static final String SP_PRIVATE_KEY = fields.addSensitiveString("sp-private-key", 1, 3000);
	public static final String DISABLED = fields.addDisabled();

	/**
	 * These option fields are declared with addString at 1 to 6 characters rather than as
	 * booleans, while the name-id format and SSO domain allow up to 255.
	 */
	public static final String ON_DEMAND_USER_PROVISIONING = fields.addString("on-demand-user-provisioning", 1, 6);
	public static final String NAME_ID_FORMAT = fields.addString("name-id-format", 1, 255);
	public static final String SIGNED_REQUEST = fields.addString("signed-request", 1, 6);
	public static final String SSO_DOMAIN = fields.addString("sso-domain", 1, 255);
	public static final String AUTO_REDIRECT = fields.addString("auto-redirect", 1, 6);
	public static final String SAML_REQUEST = fields.addString("saml-request", 1, 6);

	public SAMLIDPProvider()
	{
	}

	public SAMLIDPProvider(Row row)
	{
		super(row);
	}

	/**
	 * Builds an instance that carries only the account key, leaving every other setting unset.
	 */
	public SAMLIDPProvider(Id id) throws StatusException
	{
		set(ACCOUNT_ID, id);
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
	{
	}
}
