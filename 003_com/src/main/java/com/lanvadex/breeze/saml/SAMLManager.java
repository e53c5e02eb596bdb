/*
 * Exposes per-account single sign-on (SAML) settings as named dispatcher actions, plus static
 * helpers that login code can call. Each nested handler has a fixed action name, access level and
 * module id. The read actions build response rows from the stored identity-provider record and an
 * account ACL field. The update actions fill a SAMLIDPProvider or SAMLIDPTemplates object and hand
 * it to ctx.update. Several read paths need both ConfigProperty.oktaAuthenticationEnabled and the
 * account's AF_SAML_FEATURE_ACCOUNT_LEVEL field, and treat a failed lookup as the feature being
 * off. ssoDetailForAccount turns the stored provider into a small string map, which
 * checkloginRestrictedToSSOUser uses to match a login's email domain.
 */
package com.lanvadex.breeze.saml;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.SAMLIDPDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.SAMLIDPProvider;
import com.lanvadex.breeze.model.SAMLIDPTemplates;
import com.lanvadex.breeze.saml.samltemplateimplementation.SAMLTemplate;
import com.lanvadex.okta.client.SamlMetaFileHandler;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SAMLManager extends ActionDispatcher {


    /**
     * Shared by the static helpers and every nested handler; the class holds no other mutable
     * state of its own.
     */
    static final private Logger logger = LogManager.getLogger(SAMLManager.class);

    static {
        // Each handler is built once when this class loads and the instance is not kept here, so
        // anything that makes it reachable by its action name has to happen in the ActionHandler
        // constructor.
        new SSOInfo();
        new SSOSetting();
        new SSOList();
        new SSOInfoTemplate();
        new SSODetails();
        new SAMLRequestUpdate();
        new SSOTemplateUptate();
    }

    /**
     * Each handler below returns one of these three levels from getAccess; this class only picks a
     * level and does not act on it itself.
     */
    public static final int SAMLMANAGER_ACCESS_BOTH = 0;
    public static final int SAMLMANAGER_ACCESS_ONLY_API = 1;
    public static final int SAMLMANAGER_ACCESS_DENIED = 2;

    /**
     * Returns true only when the global flag is on and the account's AF_SAML_FEATURE_ACCOUNT_LEVEL
     * ACL field reads true; every other case, including a failed lookup, yields false.
     */
    public static boolean accountLevelSAMLFeatureValue(final Context ctx, final ActionRequest req) throws StatusException.Invalid {
        Id accountId = req.getId(SAMLIDPProvider.ACCOUNT_ID);
        boolean accountLevelSAMLValue = false;
        // With the global flag off no ACL lookup is made, so the default false is returned at
        // once.
        if (ConfigProperty.oktaAuthenticationEnabled) {
            Row accountLevelSAMLFeature = null;
            try {
                accountLevelSAMLFeature = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_SAML_FEATURE_ACCOUNT_LEVEL);
                accountLevelSAMLValue = accountLevelSAMLFeature.getBoolean("value");
            } catch (Exception e) {
                logger.error("Account Level SAML is not configured for this accont.");
            }
        }
        return accountLevelSAMLValue;
    }

    /**
     * Returns null unless the feature is on for the account and an enabled provider record exists;
     * otherwise returns a map with "disable" set to "false", "oktadomain" and, once the redirect
     * URL is built, "oktaloginurl".
     */
    public static Map<String, String> ssoDetailForAccount(final Context ctx, ActionRequest req) throws StatusException.Invalid {
        Id accountId = null;
        Map<String, String> ssoDetail = null;

        // An explicit account id in the request wins; otherwise the context account is used, and
        // if that throws, accountId stays null and is passed on to the lookups below.
        if (req.contains(SAMLIDPProvider.ACCOUNT_ID)) {
            accountId = req.getId(SAMLIDPProvider.ACCOUNT_ID);
        } else {
            try {
                accountId = ctx.getAccount();
            } catch (Exception e) {
                logger.error("Account ID is not provided.");
            }
        }
        if (ConfigProperty.oktaAuthenticationEnabled) {
            Row accountLevelSAMLFeature = null;
            boolean accountLevelSAMLValue = false;
            try {
                accountLevelSAMLFeature = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_SAML_FEATURE_ACCOUNT_LEVEL);
                accountLevelSAMLValue = accountLevelSAMLFeature.getBoolean("value");
            } catch (Exception e){
                logger.error("Account Level SAML is not configured for this accont.");
            }
            // The provider lookup runs only for accounts whose feature field is true, so a null
            // result here also covers accounts without account-level SSO.
            if (accountLevelSAMLValue){
                Row IDPDetailRow = null;
                try {
                    SAMLIDPProvider samlProvider = new SAMLIDPProvider(accountId);
                    IDPDetailRow = ctx.fetch(samlProvider);

                    // A provider counts as disabled whenever its DISABLED column holds any date; a
                    // null date means enabled.
                    boolean isDisabled = IDPDetailRow.getDate(SAMLIDPProvider.DISABLED) != null;
                    String loginUrl = IDPDetailRow.getString("login-url");
                    String domainName = IDPDetailRow.getString("sso-domain");

                    if (isDisabled != true) {
                        // The map is created before the URL work below, so if building the
                        // redirect URL throws, the caught exception leaves a map holding only
                        // "disable" and "oktadomain".
                        ssoDetail = new HashMap();
                        ssoDetail.put("disable", "false");
                        ssoDetail.put("oktadomain", domainName);

                        final URL aURL = new URL(ctx.getProto());
                        String proto = aURL.getProtocol();
                        // The account's own domain-name is used as the host for the redirect, not
                        // the host of the current request.
                        Row hostRow = ctx.fetch(Account.class, accountId.getDatabaseId());
                        String hostName = hostRow.getString("domain-name");

                        SAMLTemplate samlRequest = new SAMLTemplate();
                        // The "login-url" read above is replaced here by the URL that SAMLTemplate
                        // builds from the provider row, scheme and account host.
                        loginUrl = samlRequest.getSPRedirectURL(IDPDetailRow, proto, hostName, null);
                        ssoDetail.put("oktaloginurl", loginUrl);
                    }
                } catch (Exception e) {
                    // no usable SSO provider for this account
                }
            }
        }
        return ssoDetail;
    }

    public static String getDomainFromEmailAdress(String emailAddress) {
        int index = emailAddress.indexOf("@");

        // index + 1 >= length catches a trailing '@': for "ann@" the index is 3, the length 4, so
        // null is returned.
        if (index == -1 || index + 1 >= emailAddress.length()) {
            return null;
        }
        return emailAddress.substring(index + 1);
    }

    /**
     * Read action "sso-setting-info": returns the login URL and SSO domain of an account's enabled
     * provider, or an empty row when ssoDetailForAccount finds none.
     */
    static private class SSOInfo extends ActionHandler {

        @Override
        public String getName() {
            return "sso-setting-info";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_BOTH;
        }


        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }



        @Override
        public void execute(final Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Map<String,String> ssoDetail = ssoDetailForAccount(ctx, req);
            // A null map means the feature is off, no provider exists, it is disabled, or a lookup
            // failed; the response element is still added, just empty.
            if (ssoDetail == null) {
                resp.add("sso-setting-info", Row.emptyRow());
            } else {
                Row samlProviders = Row.emptyRow();
                // Only the two URL and domain values are copied; the "disable" entry from the map
                // is not sent back.
                samlProviders.set("oktaloginurl", ssoDetail.get("oktaloginurl"));
                samlProviders.set("oktadomain", ssoDetail.get("oktadomain"));
                resp.add("sso-setting-info", samlProviders);
            }

        }
    }

    /**
     * Update action "sso-setting-update": creates, changes, disables or re-enables an account's
     * provider from request values, uploaded metadata and key files, falling back to stored values
     * for the signing and redirect flags.
     */
    static private class SSOSetting extends ActionHandler {

        @Override
        public String getName() {
            return "sso-setting-update";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_ONLY_API;
        }


        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }

        /**
         * With find() and only the end anchored, a run of letters, digits, dots or hyphens
         * followed by a dot and a two-to-six letter suffix at the end is enough;
         * "login.example.com" matches via "login.example" and ".com".
         */
        private static final Pattern VALID_DOMAIN_NAME_REGEX =
                Pattern.compile("[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

        /**
         * Either returns true or throws a Format error for okta-domain-value, so callers can use
         * it inside a condition that stops the request on a bad domain.
         */
        private boolean validateOktaDomainName(String oktaDomain) throws Exception {
            Matcher matcher = VALID_DOMAIN_NAME_REGEX.matcher(oktaDomain);
            if (matcher.find() == false) {
                throw new StatusException.Invalid.Format("okta-domain-value", 0);
            }
            return true;
        }

        /**
         * Pairs the request's parallel "fieldName" and "tempfile" arrays by index into a map from
         * field name to temp file path.
         */
        private HashMap<String, String> processFieldMap(ActionRequest req) throws Exception {

            String[] fieldName = req.getMap().get("fieldName");
            String[] tempFiles = req.getMap().get("tempfile");

            // An empty tempfile array is rejected before any pairing, as metadata must be present
            // once this method is called.
            if (tempFiles.length == 0 ) {
                logger.warn("Metadata file is missing");
                throw  new StatusException.Invalid.Missing("idpMetadataFilename is missing", 0);
            }
            // For fieldName ["file","certFile"] and tempfile ["/t/a","/t/b"] the result is
            // {file=/t/a, certFile=/t/b}; a repeated field name keeps its first path because the
            // merge function returns e1.
            return IntStream.range(0, tempFiles.length).boxed().
                    collect(Collectors.toMap(
                            i -> fieldName[i],
                            i -> tempFiles[i],
                            (e1, e2) -> e1,
                            HashMap::new
                    ));

        }

        /**
         * Copies values parsed by the metadata handler onto the provider object, and only for the
         * files that were uploaded in this request.
         */
        private void setSamlProviderFields(SAMLIDPProvider samlProvider, SamlMetaFileHandler samlMetaFileHandler, HashMap<String, String> fieldMap) {
            // The SP certificate and private key are copied only as a pair; uploading just one of
            // them changes neither.
            if (fieldMap.get("certFile") != null && fieldMap.get("privateKey") != null) {
                samlProvider.set(SAMLIDPProvider.SP_CERTIFICATE, samlMetaFileHandler.getSPCertificate());
                samlProvider.set(SAMLIDPProvider.SP_PRIVATE_KEY, samlMetaFileHandler.getSpPrivateKey());
            }

            // The "file" entry is the identity-provider metadata, which supplies the login URL,
            // IdP certificate, entity id and NameID format together.
            if (fieldMap.get("file") != null) {
                samlProvider.set(SAMLIDPProvider.LOGIN_URL, samlMetaFileHandler.getIDPLoginURL());
                samlProvider.set(SAMLIDPProvider.IDP_CERTIFICATE, samlMetaFileHandler.getCertificate());
                samlProvider.set(SAMLIDPProvider.ENTITY_ID, samlMetaFileHandler.getEntityID());
                samlProvider.set(SAMLIDPProvider.NAME_ID_FORMAT, samlMetaFileHandler.getNameIdFormat());
            }
        }

        /**
         * When signed requests are on, the SP certificate and key must each be either stored
         * already or uploaded now; the certificate is checked first, so a request lacking both
         * reports only certFile.
         */
        private void checkKeyFiles(HashMap<String, String> fieldMap, boolean signedSamlRequest, boolean isCertFile, boolean isPrivateKey)
                throws StatusException.Invalid {

            if (signedSamlRequest && isCertFile == false && fieldMap.get("certFile") == null) {
                throw new StatusException.Invalid.Missing("certFile", 8);
            } else if (signedSamlRequest && isPrivateKey == false && fieldMap.get("privateKey") == null) {
                throw new StatusException.Invalid.Missing("privateKey", 8);
            }

        }



        @Override
        public void execute(final Context ctx, ActionRequest req, final ActionResponse resp)
                throws Exception {

            Id accountId = req.getId(SAMLIDPProvider.ACCOUNT_ID);
            // The caller must pass the permission check on the target account before anything is
            // read or written.
            ctx.checkPermissions(8L, accountId);

            // Limited admins face one more permission check, made against their own context
            // account rather than the target account.
            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(2199023255552L, ctx.getAccount());
            }

            // The request carries a disable flag, so enabling is its negation; okta-disable=false
            // means the setup is being enabled.
            boolean isOktaEnableChecked = !req.getBoolean("okta-disable");
            boolean signedSamlRequest = false;
            boolean autoRedirect = false;
            boolean isCertFile=false;
            boolean isPrivateKey=false;
            String oktaDomainValue = null;
            // The domain is validated only when enabling and when the key is present; an invalid
            // value throws here and stops the whole update.
            if (isOktaEnableChecked && req.contains("okta-domain-value") && validateOktaDomainName(req.getString("okta-domain-value"))) {
                oktaDomainValue = req.getString("okta-domain-value");
            }
            // Boxed so that "not in the request" (null) stays apart from an explicit false and the
            // stored value is left unset below.
            Boolean onDemandUserProvising = null;
            if (req.contains("on-demand-user-provisioning")) {
                onDemandUserProvising = req.getBoolean("on-demand-user-provisioning");
            }

            // The stored record supplies the current signing flag, redirect flag and whether an SP
            // certificate and key exist; a failed fetch leaves samlIDRow null, which later code
            // treats as a first-time setup.
            Row samlIDRow = null;
            try {
                SAMLIDPProvider samlProvider = new SAMLIDPProvider(accountId);
                samlIDRow = ctx.fetch(samlProvider);
                signedSamlRequest = samlIDRow.getBoolean(SAMLIDPProvider.SIGNED_REQUEST);
                autoRedirect = samlIDRow.getBoolean(SAMLIDPProvider.AUTO_REDIRECT);
                isCertFile =  samlIDRow.getString(SAMLIDPProvider.SP_CERTIFICATE) != null ;
                isPrivateKey = samlIDRow.getString(SAMLIDPProvider.SP_PRIVATE_KEY) != null;

            } catch (Exception e) {
                logger.info("Failed to fetch saml details from the DB ", e);
            }
            // Request values override the stored flags only when their keys are present.
            if (req.contains("signed-request")) {
                signedSamlRequest = req.getBoolean("signed-request");
            }
            if (req.contains("auto-redirect")) {
                autoRedirect = req.getBoolean("auto-redirect");
            }
            // A first-time enable needs a domain and uploaded metadata; with no stored record and
            // no on-demand value given, provisioning defaults to true.
            if (samlIDRow == null && isOktaEnableChecked) {
                if (oktaDomainValue  == null) {
                    throw new StatusException.Invalid.Missing("okta-domain-value", 0);
                }
                if (req.contains("tempfile") == false) {
                    throw new StatusException.Invalid.Missing("tempfile", 8);
                }
                onDemandUserProvising = onDemandUserProvising == null ? true : onDemandUserProvising.booleanValue() ;
            }

            SamlMetaFileHandler samlMetaFileHandler = null;
            // A fresh object holding only the account id and the fields set below, so values not
            // supplied in this request are not set on it.
            SAMLIDPProvider samlProvider = new SAMLIDPProvider();
            samlProvider.set(SAMLIDPProvider.ACCOUNT_ID, accountId);


            // Files are handled only when tempfile is present; the key check runs before the
            // metadata handler is built so missing signing material fails first.
            if (req.contains("tempfile")) {
                HashMap<String, String> fieldMap = processFieldMap(req);
                checkKeyFiles(fieldMap,signedSamlRequest,isCertFile,isPrivateKey);
                samlMetaFileHandler = new SamlMetaFileHandler(fieldMap.get("file"), fieldMap.get("certFile"), fieldMap.get("privateKey"));
                setSamlProviderFields(samlProvider, samlMetaFileHandler, fieldMap);

            }

            if (onDemandUserProvising != null) {
                samlProvider.set(SAMLIDPProvider.ON_DEMAND_USER_PROVISIONING, onDemandUserProvising.booleanValue());
            }
            if (oktaDomainValue != null) {
                samlProvider.set(SAMLIDPProvider.SSO_DOMAIN, oktaDomainValue);
            }

            if (req.contains("nameid")) {
                samlProvider.set(SAMLIDPProvider.NAME_ID_FORMAT, req.getString("nameid"));
            }

            // Both flags are always written, using the stored values when the request gave none.
            samlProvider.set(SAMLIDPProvider.SIGNED_REQUEST, signedSamlRequest);
            samlProvider.set(SAMLIDPProvider.AUTO_REDIRECT, autoRedirect);

            // Disabling writes only when a record already exists; disabling a never-configured
            // account performs no update but still returns the object in the response.
            if (!isOktaEnableChecked) {
                if (samlIDRow != null) {
                    samlProvider.set(SAMLIDPProvider.DISABLED, true);
                    ctx.update(samlProvider);
                }

            } else {
                // Enabling clears DISABLED and stores the provider before the email field and ACL
                // changes, so those follow a successful provider update.
                samlProvider.set(SAMLIDPProvider.DISABLED, false);
                ctx.update(samlProvider);

                // Marks the email field as required for the account in the request's Account.ID.
                Field field = new Field();
                field.set(Field.ID, FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_EMAIL).toString());
                field.set(Field.ACCOUNT_ID,req.getId(Account.ID));
                field.set(Field.IS_REQUIRED, true);
                ctx.update(field);

                // The login-same-as-email ACL field is set to "yes" by dispatching the
                // acl-field-update action with a new request and a throwaway response, so its
                // result is not merged into this response.
                ActionRequest fieldUpdateReq = new ActionRequest(new HashMap(), ctx);
                fieldUpdateReq.set(AclField.ID, accountId.getDatabaseId());
                fieldUpdateReq.set(AclField.FIELD_ID, FieldName.AF_LOGIN_SAME_AS_EMAIL);
                fieldUpdateReq.set(AclField.VALUE, "yes");
                ctx.dispatch("acl-field-update", fieldUpdateReq, new ActionResponse());

            }


            // Returns the object that was built, which holds only the fields set in this request,
            // not the full stored record.
            resp.add("sso-setting-update", samlProvider);
        }
    }

    /**
     * Action "sso-setting-list": returns the identity-provider rows from SAMLIDPDAL.getIDPList
     * without any account filter in this method.
     */
    static private class SSOList extends ActionHandler {

        @Override
        public String getName() {
            return "sso-setting-list";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_DENIED;
        }

        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }


        @Override
        public void execute(final Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows idpLists = SAMLIDPDAL.getIDPList(ctx);

            // A null list still produces an empty "sso-lists" element; otherwise the rows are
            // added with "sso-lists" and "sso-list" as element names.
            if (idpLists == null) {
                resp.add("sso-lists", Row.emptyRow());
            } else {
                resp.add("sso-lists", "sso-list", idpLists);
            }

        }
    }

    /**
     * Action "sso-setting-template": lists the SSO templates for the request's account when
     * account-level SSO is on for it.
     */
    static private class SSOInfoTemplate extends ActionHandler {

        @Override
        public String getName() {
            return "sso-setting-template";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_BOTH;
        }

        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }


        @Override
        public void execute(final Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows templateLists;
            Id accountId = req.getId(SAMLIDPProvider.ACCOUNT_ID);
            // The feature check reads the same ACCOUNT_ID from the request as the template query
            // below.
            boolean accountLevelSAMLValue = accountLevelSAMLFeatureValue(ctx, req);
            if (accountLevelSAMLValue){
                templateLists = SAMLIDPDAL.getTemplatesDetails(ctx, accountId.getDatabaseId());
                if (templateLists == null) {
                    resp.add("sso-templates", Row.emptyRow());
                } else {
                    resp.add("sso-templates", "sso-template", templateLists);
                }

            }
            else {
                // When the feature is off the empty row goes out under "sso-setting-templates", a
                // different element name from the "sso-templates" used when it is on.
                resp.add("sso-setting-templates", Row.emptyRow());
            }

        }
    }


    /**
     * Action "sso-setting-details": reports whether account-level SSO is on and, when a provider
     * record exists, its state, URLs, flags and whether SP key material is stored.
     */
    static private class SSODetails extends ActionHandler {

        @Override
        public String getName() {
            return "sso-setting-details";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_ONLY_API;
        }

        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }

        @Override
        public void execute(final Context ctx, ActionRequest req, final ActionResponse resp)
                throws Exception {

            // An explicit account-id wins over the context account.
            Id accountId = req.contains("account-id") ? req.getId("account-id") : ctx.getAccount();
            Row respRow = Row.emptyRow();
            // Set to true only after the feature field reads true, so the outer catch can still
            // report the right flag when a later step fails.
            boolean isOktaAuthenticationEnabled = false;
            boolean accountLevelSAMLValue = false;
            try {
                if (ConfigProperty.oktaAuthenticationEnabled) {
                    Row accountLevelSAMLFeature = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_SAML_FEATURE_ACCOUNT_LEVEL);
                    accountLevelSAMLValue = accountLevelSAMLFeature.getBoolean("value");
                    if (accountLevelSAMLValue){
                        isOktaAuthenticationEnabled = true;
                        SAMLIDPProvider samlidpProvider = new SAMLIDPProvider(accountId);
                        Row samlIDRow = null;
                        try {
                            samlIDRow = ctx.fetch(samlidpProvider);
                            // As in ssoDetailForAccount, any DISABLED date counts as disabled.
                            boolean isDisabled = samlIDRow.getDate(SAMLIDPProvider.DISABLED) != null;
                            respRow.set("ssodisable", isDisabled);
                            respRow.set("oktaloginurl", samlIDRow.getString(SAMLIDPProvider.LOGIN_URL));
                            respRow.set("oktadomain", samlIDRow.getString(SAMLIDPProvider.SSO_DOMAIN));
                            respRow.set("signedSamlEnabled", samlIDRow.getString(SAMLIDPProvider.SIGNED_REQUEST));
                            respRow.set("ssoAutoRedirect", samlIDRow.getString(SAMLIDPProvider.AUTO_REDIRECT));
                            // Only the presence of the private key and certificate is reported, as
                            // booleans; their contents are not put into the row.
                            respRow.set("isPrivateKeyAvailable", samlIDRow.getString(SAMLIDPProvider.SP_PRIVATE_KEY) != null );
                            respRow.set("isCertificateAvailable", samlIDRow.getString(SAMLIDPProvider.SP_CERTIFICATE) != null );
                        } catch (Exception e) {
                            logger.info("Failed to fetch saml details from the DB ", e);
                        }
                        // Reported as true even when the provider fetch failed, in which case the
                        // row carries no provider fields.
                        respRow.set("isOktaAuthenticateEnabled", true);
                    } else {
                        respRow.set("isOktaAuthenticateEnabled", false);
                    }
                } else {
                    respRow.set("isOktaAuthenticateEnabled", false);
                }

            } catch (Exception e) {
                // A failure in the ACL lookup leaves the flag false; the response row is still
                // sent.
                respRow.set("isOktaAuthenticateEnabled", isOktaAuthenticationEnabled);
                logger.info("Failed to compute saml details  ", e);
            }



            resp.add("sso-setting-details", respRow);
        }
    }

    /**
     * Action "update-saml-request": sets the stored SAML_REQUEST flag of an account's provider
     * after the same account permission check as sso-setting-update.
     */
    static private class SAMLRequestUpdate extends ActionHandler {

        @Override
        public String getName() {
            return "update-saml-request";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_ONLY_API;
        }

        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }

        @Override
        public void execute(final Context ctx, ActionRequest req, final ActionResponse resp)
                throws Exception {

            Id accountId = req.contains("account-id") ? req.getId("account-id") : ctx.getAccount();
            ctx.checkPermissions(8L, accountId);

            boolean samlRequest = req.getBoolean(SAMLIDPProvider.SAML_REQUEST);
            SAMLIDPProvider samlProvider = new SAMLIDPProvider(accountId);
            Row samlIDRow = ctx.fetch(samlProvider);

            boolean currSamlEnabled = samlIDRow.getBoolean(SAMLIDPProvider.SAML_REQUEST);
            // Writes only when the requested value differs from the stored one, so repeating the
            // same value causes no update; nothing is added to the response either way.
            if (currSamlEnabled != samlRequest) {
                samlProvider.set(SAMLIDPProvider.SAML_REQUEST, samlRequest);
                ctx.update(samlProvider);
            }
        }
    }

    /**
     * Action "sso-template-update": enables a template for an account, or disables one by its
     * template id.
     */
    static private class SSOTemplateUptate extends ActionHandler {

        @Override
        public String getName() {
            return "sso-template-update";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return SAMLManager.SAMLMANAGER_ACCESS_DENIED;
        }

        @Override
        public String getModuleId() {
            return "ACCOUNT";
        }

        @Override
        public void execute(final Context ctx, ActionRequest req, final ActionResponse resp)
                throws Exception {


            // Enabling keys the template row by account-id and sets its URL and name; disabling
            // needs only template-id.
            if (req.getBoolean("enable")) {
                String accoundID = req.getString("account-id");
                String template = req.getString("template");
                String name = req.getString("name");
                SAMLIDPTemplates samlIDPProviders = new SAMLIDPTemplates();
                samlIDPProviders.set(SAMLIDPTemplates.ID, accoundID);
                samlIDPProviders.set(SAMLIDPTemplates.TEMPLATE_URL, template);
                samlIDPProviders.set(SAMLIDPTemplates.SAML_NAME, name);
                samlIDPProviders.set(SAMLIDPTemplates.DISABLED, false);
                ctx.update(samlIDPProviders);

            } else {
                // The disable branch reads only template-id and sets DISABLED, leaving the URL and
                // name alone.
                String typeID = req.getString("template-id");
                SAMLIDPTemplates samlIDPProviders = new SAMLIDPTemplates();
                samlIDPProviders.set(SAMLIDPTemplates.TEMPLATE_ID, typeID);
                samlIDPProviders.set(SAMLIDPTemplates.DISABLED, true);
                ctx.update(samlIDPProviders);
            }

        }
    }


    /**
     * Returns true only when SSO restriction is active for the given level and the login's email
     * domain equals, ignoring case, the SSO domain of the resolved account's enabled provider;
     * every failure to resolve yields false.
     */
    public static boolean checkloginRestrictedToSSOUser(final Context ctx, ActionRequest req, int targetSSORestrictingLevel) throws StatusException.Invalid {
        boolean allowLogin = false;
        // Active only when the configured level is above the target and at most 2; with level 2 a
        // target of 1 qualifies, while target 2 or level 3 does not.
        if (ConfigProperty.oktaAuthenticationEnabled && (ConfigProperty.ssoRestrictingLevel > targetSSORestrictingLevel)
                && (ConfigProperty.ssoRestrictingLevel <= 2)) {
            Map<String, String> ssoDetail = null;
            // The account is resolved three ways: an Account.ID already in the request, a
            // DOMAIN_NAME lookup when the request arrives on the admin host, or else the context
            // account.
            if (req.contains(Account.ID)) {
                ssoDetail = SAMLManager.ssoDetailForAccount(ctx, req);
            } else if (ConfigProperty.adminHost.equalsIgnoreCase(ctx.getHost())) {
                if (req.contains(Account.DOMAIN_NAME)) {
                    try {
                        Row accountDomainDetail = AccountDAL.getAccountByDomainName(ctx, req.getString(Account.DOMAIN_NAME));
                        if (accountDomainDetail != null) {
                            // Copies the found account id into the request so that
                            // ssoDetailForAccount reads it; this changes the caller's request
                            // object.
                            req.set(Account.ID, accountDomainDetail.getId(Account.ID));
                            ssoDetail = SAMLManager.ssoDetailForAccount(ctx, req);
                        }
                    } catch (Exception e) {
                        //No domain on admin host
                    }
                }

            } else {
                try {
                    // A missing or failing context account leaves ssoDetail null, so login is not
                    // allowed through this check.
                    if (ctx.getAccount() != null) {
                        req.set(Account.ID, ctx.getAccount());
                        ssoDetail = SAMLManager.ssoDetailForAccount(ctx, req);
                    }
                } catch (Exception e) {
                    //case handled if account id not found
                }
            }
            if (ssoDetail != null) {
                // ssoDetailForAccount only ever stores "false" under "disable", so any non-null
                // map passes this test.
                if (ssoDetail.get("disable").equals("false")) {
                    String domainFromEmailAdress = SAMLManager.getDomainFromEmailAdress(req.getString("login"));
                    String oktaDomain = ssoDetail.get("oktadomain");
                    if (domainFromEmailAdress != null && domainFromEmailAdress.equalsIgnoreCase(oktaDomain)) {
                        allowLogin = true;
                    }
                }
            }
        }

        // Stays false unless every step above succeeded and the domains matched.
        return allowLogin;
    }

}
