package com.lanvadex.okta.util;

import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.okta.client.IdPConfig;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Okta sign-in of an account: it is on when the server allows Okta authentication and the
 * account's identity provider metadata file (conf/okta/okta_idp_metadata_ACCOUNTID.xml below the
 * base path) is there.
 */
public class OktaUtils {

	private static final Logger logger = LogManager.getLogger(OktaUtils.class);

	/**
	 * Becomes "/conf/okta/okta_idp_metadata_" on Unix-like systems. The account id and ".xml"
	 * follow, so account 7 reads okta_idp_metadata_7.xml under basePath.
	 */
	private static final String CONF_OKTA_OKTA_IDP_METADATA = FilenameUtils.separatorsToSystem("\\conf\\okta\\okta_idp_metadata_");

	private OktaUtils() {
	}

	public static boolean isOktaEnabled(Context ctx, String domainName) {
		return getIdpMetadataFile(ctx, domainName) != null;
	}

	/** the account's metadata file if Okta sign-in is on for the domain, else null */
	private static File getIdpMetadataFile(Context ctx, String domainName) {
		// Server-wide switch, checked before any database lookup.
		if (!ConfigProperty.oktaAuthenticationEnabled) {
			return null;
		}
		try {
			Row account = AccountDAL.getAccountByDomainName(ctx, domainName);
			File metadata = new File(ConfigProperty.basePath + CONF_OKTA_OKTA_IDP_METADATA + account.getString(Account.ID) + ".xml");
			// A directory or a missing file counts as off.
			return metadata.isFile() ? metadata : null;
		} catch (Exception e) {
			logger.debug("no Okta sign-in for " + domainName + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Sends a visitor who is not logged in on an Okta-enabled account to the identity provider's
	 * sign-in URL, with the requested page as RelayState so the assertion post leads back to it.
	 * Does nothing otherwise.
	 */
	public static void sendRedirectToOkta(Context ctx, HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
		// A committed response can no longer be redirected.
		if (ctx.isLoggedIn() || resp.isCommitted()) {
			return;
		}
		File metadata = getIdpMetadataFile(ctx, rreq.getServerName());
		if (metadata == null) {
			return;
		}
		String loginUrl = new IdPConfig(metadata).getLoginUrl();
		if (loginUrl == null) {
			logger.warn(metadata + " names no sign-in URL");
			return;
		}
		// Path plus query of the original request, for example "/a/b?x=1". It is URL-encoded below
		// so it stays one parameter.
		String relayState = rreq.getRequestURI() + (rreq.getQueryString() == null ? "" : "?" + rreq.getQueryString());
		// '&' when the sign-in URL already carries a query.
		resp.sendRedirect(loginUrl + (loginUrl.indexOf('?') == -1 ? "?" : "&") + "RelayState="
				+ URLEncoder.encode(relayState, StandardCharsets.UTF_8.name()));
	}
}
