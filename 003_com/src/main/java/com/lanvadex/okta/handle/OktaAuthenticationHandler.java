/*
 * Handles a SAML sign-in response for the account whose domain matches the request's host name.
 * The constructor looks the account up by server name, builds per-account identity-provider and
 * service-provider metadata file paths under the configured base path, and rejects the request
 * when the feature is not enabled for that domain. It then loads both metadata files into a
 * SAMLClient. handleRequest validates the posted SAMLResponse and logs in the user whose login
 * equals the assertion's name ID. sendRedirect then sends the browser back to the same host plus
 * the RelayState path. The static initialize sets up OpenSAML and must have run before any handler
 * is built.
 */
package com.lanvadex.okta.handle;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.BaseServlet;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.okta.client.AttributeSet;
import com.lanvadex.okta.client.IdPConfig;
import com.lanvadex.okta.client.SAMLClient;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.client.SPConfig;
import com.lanvadex.okta.util.OktaUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;

/**
 * Handling the Okta SSO Authentication response
 *
 */
public class OktaAuthenticationHandler {

    private static final Logger logger = LogManager.getLogger(OktaAuthenticationHandler.class);

    private static final String SAML_RESPONSE = "SAMLResponse";
    private static final String RELAY_STATE = "RelayState";

    /**
     * Written with backslashes and converted to the running system's separator, so on Unix this
     * becomes "/conf/okta/okta_sp_metadata_"; the account ID and ".xml" are appended to it later.
     */
    private static final String CONF_OKTA_OKTA_SP_METADATA = FilenameUtils.separatorsToSystem("\\conf\\okta\\okta_sp_metadata_");
    private static final String CONF_OKTA_OKTA_IDP_METADATA = FilenameUtils.separatorsToSystem("\\conf\\okta\\okta_idp_metadata_");
    /**
     * Filled by the constructor from one request and read by handleRequest and sendRedirect, so an
     * instance belongs to a single request.
     */
    private HttpServletRequest req;
    private IdPConfig idpConfig;
    private SPConfig spConfig;
    private SAMLClient samlClient;
    private AttributeSet responseAttributeSet;
    private String domainName;
    private Row accountInfo;
    private String idpMetadataFilePath;
    private String spMetadataFilePath;
    private Context ctx;

    /**
     * @param req  http request
     * @param ctx
     * @throws SAMLException
     * @throws StatusException
     * @description Constructor of OktaAuthenticationHandler
     */
    public OktaAuthenticationHandler(HttpServletRequest req, Context ctx)
            throws SAMLException, StatusException {
        this.req = req;
        // Order is required: the account lookup uses ctx, and the metadata paths need the account
        // ID that the lookup stores.
        initContext(ctx);
        initAccountInfo(req);
        initMetadataFilePaths();

        // Checked after the paths are built but before any metadata is loaded, so a disabled
        // domain fails with InvalidRequest.
        if (!OktaUtils.isOktaEnabled(ctx, domainName)) {
            throw new StatusException.OktaAuthenticationError.InvalidRequest();
        }

        // With the base path "/opt/app" and account ID 7, the IdP file is
        // "/opt/app/conf/okta/okta_idp_metadata_7.xml" on Unix.
        File idpMetadataFile = new File(idpMetadataFilePath);
        File spMetadataFile = new File(spMetadataFilePath);

        idpConfig = new IdPConfig(idpMetadataFile);
        spConfig = new SPConfig(spMetadataFile);

        samlClient = new SAMLClient(spConfig, idpConfig);
    }

    private void initContext(Context ctx) {
        this.ctx = ctx;
    }

    private void initAccountInfo(HttpServletRequest req) throws StatusException {
        // Any failure of the account lookup, including no matching account, is only logged and is
        // reported as DomainNotFound.
        domainName = req.getServerName();
        try {
            accountInfo = AccountDAL.getAccountByDomainName(ctx, req.getServerName());
        } catch (Exception e) {
            logger.error("Unable to initilize okta authentication handler " + e.getMessage());
            throw new StatusException.OktaAuthenticationError.DomainNotFound();
        }
    }

    private void initMetadataFilePaths() throws StatusException.Invalid {
        StringBuilder idpStringBuilder = new StringBuilder();
        idpStringBuilder.append(ConfigProperty.basePath);
        idpStringBuilder.append(CONF_OKTA_OKTA_IDP_METADATA);
        idpStringBuilder.append(accountInfo.getString(Account.ID));
        idpStringBuilder.append(".xml");
        idpMetadataFilePath = idpStringBuilder.toString();

        StringBuilder spStringBuilder = new StringBuilder();
        spStringBuilder.append(ConfigProperty.basePath);
        spStringBuilder.append(CONF_OKTA_OKTA_SP_METADATA);
        spStringBuilder.append(accountInfo.getString(Account.ID));
        spStringBuilder.append(".xml");
        spMetadataFilePath = spStringBuilder.toString();
    }

    /**
     * @description Handling the response from Okta server
     */
    public void handleRequest() throws StatusException, SAMLException, Exception {
        // loginUser reads the name ID that validateResponse stores, so the two must run in this
        // order.
        validateResponse();
        loginUser();
    }

    /**
     * @throws SAMLException
     * @description Verify the response signature
     */
    private void validateResponse() throws SAMLException {
        String responseMessage = req.getParameter(SAML_RESPONSE);
        // Any validation failure propagates as SAMLException before loginUser runs, so no user is
        // logged in.
        responseAttributeSet = samlClient.validateResponse(responseMessage);
    }

    private void loginUser() throws StatusException, Exception {
        try {
            // The user is found by login within the resolved account, without checking a password.
            // Any failure here becomes UserNotFound, whether in the lookup or in the login itself,
            // and the original message is only logged.
            Row userInfo = PrincipalDAL.getUserByLoginNoPass(ctx, getAuthenticatedUser(), accountInfo.getId(Account.ID));
            PrincipalManager.loginUser(ctx, userInfo.getId(User.ID), false);
            logger.info("User " + getAuthenticatedUser() + " authenticated on account (" + accountInfo.getString(Account.ID) + ") via Okta");
        } catch (Exception e) {
            logger.error("Unable to initilize okta authentication handler " + e.getMessage());
            throw new StatusException.OktaAuthenticationError.UserNotFound();
        }
    }

    /**
     * @param resp http response
     * @throws Exception
     * @description sending the client to redirect
     */
    public void sendRedirect(HttpServletResponse resp) throws Exception {
        BaseServlet.sendRedirect(resp, buildRedirectURL());
    }

    private String buildRedirectURL() {
        StringBuilder redirectURL = new StringBuilder();
        redirectURL.append(ConfigProperty.adminProtocol);
        redirectURL.append(domainName);
        redirectURL.append(toPath(req.getParameter(RELAY_STATE)));
        return redirectURL.toString();
    }

    private static String toPath(String path) {
        // A null path becomes "", and empty or slash-prefixed paths pass unchanged; anything else
        // gets one leading slash, so "x" becomes "/x".
        if (path == null || path.isEmpty() || path.startsWith("/")) {
            return path == null ? "" : path;
        }
        return "/" + path;
    }

    private String getAuthenticatedUser() {
        return responseAttributeSet.getNameId();
    }

    public static void initialize() throws SAMLException {
        try {
            // OpenSAML needs this one-time initialization before metadata or responses are parsed.
            // A failure is rethrown as SAMLException so callers handle a single exception type.
            InitializationService.initialize();
        } catch (InitializationException e) {
            throw new SAMLException(e);
        }
    }

}
