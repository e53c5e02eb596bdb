/*
 * Handles a SAML sign-in response for the account whose domain matches the request's host, using
 * identity-provider settings stored per account in the database. The constructor resolves the
 * account and reads its provider row for the on-demand provisioning flag and disabled date. It
 * then builds the IdP configuration and an SP configuration whose assertion consumer URL is on the
 * same host, and opens a second Context used only to dispatch actions. handleRequest validates the
 * SAMLResponse, creates the user if provisioning allows, and logs the user in. It then syncs group
 * membership from the "group" attribute and may clear a stored password. buildRedirectURL and
 * getMsidToken decode the JSON RelayState, and closeContext releases the second context.
 */
package com.lanvadex.okta.handle;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.SAMLIDPProvider;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.okta.client.AttributeSet;
import com.lanvadex.okta.client.IdPConfig;
import com.lanvadex.okta.client.SAMLClient;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.client.SPConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Handling the SAML SSO Authentication response
 *
 */
public class SamlAuthenticationHandler {

    private static final Logger logger = LogManager.getLogger(SamlAuthenticationHandler.class);

    private static final String SAML_RESPONSE = "SAMLResponse";
    private static final String RELAY_STATE = "RelayState";
    private static final String SP_ASSERTION = "/saml/cps";
    private static final String EVENT_LOGIN_URL = "event/login.html";
    private static final String EVENT_REGISTRATION_URL = "event/registration.html";
    /**
     * RelayState "action" values, compared case-insensitively in buildRedirectURL. The event page
     * suffixes above are appended after an event's URL path.
     */
    private static final String EVENT_LOGIN_ACTION = "EVENT_LOGIN";
    private static final String EVENT_REGISTRATION_ACTION = "EVENT_REGISTRATION";
    private static final String CPS_WORKFLOW = "CPS_WORKFLOW";

    private HttpServletRequest req;
    private IdPConfig idpConfig;
    private SPConfig spConfig;
    private AttributeSet responseAttributeSet;
    private String domainName;
    private Row accountInfo;
    /**
     * Overwritten in the constructor from the provider row.
     */
    private boolean onDemandProvising = true;
    private Context ctx;
    /**
     * Used only to dispatch the principal-list and group-membership-update actions. It is released
     * only through closeContext.
     */
    private Context m_samlCtx = null;

    /**
     * @throws StatusException
     * @throws Exception
     * @throws SAMLException
     * @param req  http request
     * @param ctx
     * @description Constructor of SamlAuthenticationHandler
     */
    public SamlAuthenticationHandler(HttpServletRequest req, Context ctx)
            throws SAMLException, StatusException, Exception {
        this.req = req;
        // ctx must be set before initAccountInfo, whose lookup uses it.
        this.ctx = ctx;
        initAccountInfo(req);

        String accountID = accountInfo.getString("account-id");
        Id accId = accountInfo.getId("account-id");
        SAMLIDPProvider samlidpProvider = new SAMLIDPProvider(accId);
        Row samlIDPDetail = ctx.fetch(samlidpProvider);
        // The provider row is keyed by account ID. Any non-null DISABLED date marks it disabled,
        // whatever the date's value.
        onDemandProvising = samlIDPDetail.getBoolean(SAMLIDPProvider.ON_DEMAND_USER_PROVISIONING);
        boolean isOktaDisabled = (samlIDPDetail.getDate(SAMLIDPProvider.DISABLED) != null);

        // Checked before any configuration is built, so a disabled provider fails with
        // InvalidRequest.
        if (isOktaDisabled) {
            throw new StatusException.OktaAuthenticationError.InvalidRequest();
        }

        idpConfig = new IdPConfig(accountID, samlIDPDetail);
        spConfig = new SPConfig(req.getScheme() + "://" + domainName + SP_ASSERTION);
        // Created only after every check has passed, so a constructor that throws leaves no
        // context open.
        m_samlCtx = new Context("SAML IDP Context");
    }

    
    private void initAccountInfo(HttpServletRequest req) throws StatusException {
        domainName = req.getServerName();
        try {
            // Any lookup failure, including no matching domain, is only logged and becomes
            // DomainNotFound.
            accountInfo = AccountDAL.getAccountByDomainName(ctx, req.getServerName());
        } catch (Exception e) {
            logger.error("Unable to initilize okta authentication handler " + e.getMessage());
            throw new StatusException.OktaAuthenticationError.DomainNotFound();
        }
    }

    /**
     * @throws StatusException
     * @throws Exception
     * @throws SAMLException
     * @description Handling the response from SAML server
     */
    public void handleRequest() throws StatusException, SAMLException, Exception {
        // loginUser reads the name ID and attributes that validateResponse stores, so this order
        // is required.
        validateResponse();
        loginUser();
    }

    /**
     * @throws SAMLException
     * @description Verify the response signature
     */
    private void validateResponse() throws SAMLException, StatusException.Invalid {
        String responseMessage = req.getParameter(SAML_RESPONSE);
        // A new client is built on each call from both configurations plus the account ID. A
        // failed validation throws before any user is looked up.
        SAMLClient samlClient = new SAMLClient(spConfig, idpConfig, accountInfo.getString("account-id"));
        responseAttributeSet = samlClient.validateResponse(responseMessage);
    }

    /**
     * Builds the request parameters to add a new user
     */
    public Map<String, String[]> getParameterMapforNewUser() {

        Map<String, String[]> mapForNewUser = new HashMap<String, String[]>();
        String emailIdForNewOktaUser = getAuthenticatedUser();
        mapForNewUser.put("action", new String[] { "principal-update" });
        mapForNewUser.put("first-name",
                new String[] { responseAttributeSet.getAttributes().get("firstname").get(0) });
        mapForNewUser.put("last-name",
                new String[] { responseAttributeSet.getAttributes().get("lastname").get(0) });
        mapForNewUser.put("login", new String[] { emailIdForNewOktaUser });
        mapForNewUser.put("has-children", new String[] { "0" });

        mapForNewUser.put("type", new String[] { "user" });
        return mapForNewUser;
    }

    /**
     * Builds the request parameters to add a new group
     * 
     */

    public Map<String, String[]> getParameterMapforNewGroup(String groupName) {

        Map<String, String[]> mapForNewGroup = new HashMap<String, String[]>();
        mapForNewGroup.put("action", new String[] { "principal-update" });
        mapForNewGroup.put(Principal.HAS_CHILDREN, new String[] { "true" });
        mapForNewGroup.put(Principal.TYPE, new String[] { "group" });
        mapForNewGroup.put(Principal.NAME, new String[] { groupName });
        return mapForNewGroup;
    }

    /**
     * @return Principal
     * @throws Exception
     * @description To add new user / group for profile provision needs
     */

    private Principal addNewPrincipal(Map<String, String[]> param) throws Exception {
        // The new principal is added under the account's Everyone group. The account comes from
        // the request's account-id key when that key is present, otherwise from ctx.
        ActionRequest actionRequest = new ActionRequest(param, ctx);
        Id everyoneGroupId = null;
        Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, ctx.getAccount());
        everyoneGroupId = everyoneGroupInfo.getId(Principal.ID);
        Id accountId = actionRequest.contains(Principal.ACCOUNT_ID)
                ? actionRequest.getId(Principal.ACCOUNT_ID)
                : ctx.getAccount();
        ActionResponse actionResponse = new ActionResponse();
        return PrincipalManager.updatePrincipal(ctx, actionRequest, actionResponse, accountId, everyoneGroupId);
    }

    /**
     * @throws Exception 
     * @throws StatusException 
     * @description Login the user with the authenticated email-address if the
     *              onDemandProvising is set true by the Admin For the non-user of Connect
     *               account a new user is created 
     *               For a existing Okta user, login using the email   
     */
    private void loginUser() throws StatusException, Exception {

        // existingUser stays null only when the domain lookup reports NoData; other lookup errors
        // propagate unchanged rather than as UserNotFound.
        Row existingUser = null;
        boolean isPasswordNotNull = false;

        try {
            existingUser = PrincipalDAL.getUserByLoginNoPassForAccount(ctx, getAuthenticatedUser(), domainName);
            // True only for an existing user who has a stored password; it decides the password
            // purge below.
            isPasswordNotNull = !existingUser.getBoolean("ispasswordnull");
        } catch (StatusException.NoData nd) {
            logger.info("New User should be created for SSO workflow");
        }

        try {
            // With provisioning off, an unknown user is not created, so the lookup below fails and
            // the login ends in UserNotFound.
            if (onDemandProvising) {

                if (existingUser == null) {
                    addNewPrincipal(getParameterMapforNewUser());
                }
            }
            // The user is looked up again by account ID, so a user created just above is found
            // here.
            Row userInfo = PrincipalDAL.getUserByLoginNoPass(ctx, getAuthenticatedUser(), accountInfo.getId(Account.ID));
            PrincipalManager.loginUser(ctx, userInfo.getId(User.ID), false);

            // A missing "group" attribute is treated as an empty list. An empty list skips the
            // sync entirely, so memberships stay as they were.
            List<String> responseGroups = responseAttributeSet.getAttributes().getOrDefault("group", new ArrayList<String>());
            if (onDemandProvising && !responseGroups.isEmpty()) {
                autoProvisionGroups(responseGroups, userInfo);
            }
            // Runs only when the config flag is on, and only for users who already existed with a
            // password. Users created during this request are skipped, and the clearing happens
            // after login succeeds.
            if (ConfigProperty.enablePasswordPurging && isPasswordNotNull) {
                User user = new User(userInfo.getId(User.ID));
                user.setNull(User.PASSWORD);
                ctx.update(user);
            }
        } catch (Exception e) {
            logger.error("Name Id: " + responseAttributeSet.getNameId());
            logger.error("Attribute From IDP server " + responseAttributeSet.getAttributes());
            logger.error("Unable to initilize okta authentication handler " + e.getMessage());
            throw new StatusException.OktaAuthenticationError.UserNotFound();
        }
    }

    /**
     * @param responseGroups
     * @param userInfo 
     * @description Auto provision groups for user on ahthentication from saml server, assumes that admin group name matches with account group name.
     * The user is removed from the groups that are not in the saml response and added to the
     * groups of the response if the groups are already available.
     * if the groups are not created in the adobe connect account, then groups will be created with the group names from the saml response.
     * 
     */
    private void autoProvisionGroups(List<String> responseGroups, Row userInfo) {
        try {
            ActionResponse principalListResp = new ActionResponse();
            ActionRequest principalListReq = new ActionRequest(new HashMap(), ctx);
            // The listing is limited to group-type principals in the current account that the user
            // is a member of.
            principalListReq.set("set-account-id", String.valueOf(ctx.getAccount().getDatabaseId()));
            principalListReq.set("principal-id", userInfo.getId(User.ID));
            principalListReq.set("filter-is-member", true);
            principalListReq.set("filter-type", Principal.TYPE_GROUP);
            m_samlCtx.dispatch("principal-list", principalListReq, principalListResp);
            Map info = principalListResp.getResultMap();
            Object[] groupList = (Object[]) info.get("principal-list");

            boolean isDeleteGroups = false;
            String groupNameStr = null;
            Map group;
            int j;
            ArrayList<String> delGroupIdsList = new ArrayList<String>();
            ArrayList<String> addGroupIdsList = new ArrayList<String>();
            // Example: the user is in A and B and the response lists A and C; B goes to the delete
            // list, A is removed from responseGroups, and only C is left to add.
            for (j = 0; j < groupList.length; j++) {
                group = (Map) groupList[j];
                groupNameStr = (String) group.get(Principal.NAME);
                if (!responseGroups.contains(groupNameStr)) {
                    delGroupIdsList.add((String) group.get(Principal.ID));
                    isDeleteGroups = true;
                } else {
                    responseGroups.remove(groupNameStr);
                }
            }

            // Every group in the account is loaded once and searched by exact, case-sensitive name
            // for each remaining response name.
            List<Row> allGroupByType = PrincipalDAL.getGroupsByType(ctx, Principal.TYPE_GROUP, ctx.getAccount())
                    .toList();
            String groupId = null;
            for (j = 0; j < responseGroups.size(); j++) {
                groupId = getGroupIdIfExists(responseGroups.get(j), allGroupByType);
                if (groupId != null) {
                    addGroupIdsList.add(groupId);
                } else {
                    // A name with no matching group creates a new group, and that group's ID is
                    // queued for adding.
                    Principal newGroup = addNewPrincipal(getParameterMapforNewGroup(responseGroups.get(j)));
                    addGroupIdsList.add(newGroup.getString(Principal.ID));

                }

            }

            ActionResponse groupMemUpdateResp = new ActionResponse();
            // All removals go out in a single dispatch with is-member "false", and only when at
            // least one group was unmatched.
            if (isDeleteGroups) {
                String[] deleteGroupIds = new String[delGroupIdsList.size()];
                Map<String, String[]> deleteGroupsParams = new HashMap();
                deleteGroupsParams.put("set-account-id",
                        new String[] { String.valueOf(ctx.getAccount().getDatabaseId()) });
                deleteGroupsParams.put(Principal.ID, new String[] { userInfo.getString(User.ID) });
                deleteGroupsParams.put("is-member", new String[] { "false" });
                delGroupIdsList.toArray(deleteGroupIds);
                deleteGroupsParams.put(GroupMember.GROUP_ID, deleteGroupIds);
                m_samlCtx.dispatch("group-membership-update",
                        new ActionRequest(deleteGroupsParams, ctx),
                        groupMemUpdateResp);
            }
            Map<String, String[]> addGroupsParams = new HashMap();
            addGroupsParams.put("set-account-id", new String[] { String.valueOf(ctx.getAccount().getDatabaseId()) });
            addGroupsParams.put(Principal.ID, new String[] { userInfo.getString(User.ID) });
            addGroupsParams.put("is-member", new String[] { "true" });
            // The addition is dispatched only when some ID was queued. It reuses the same response
            // object as the removal.
            if (addGroupIdsList.size() > 0) {
                String[] addGroupIds = new String[addGroupIdsList.size()];
                addGroupIdsList.toArray(addGroupIds);
                addGroupsParams.put(GroupMember.GROUP_ID, addGroupIds);
                m_samlCtx.dispatch("group-membership-update", new ActionRequest(addGroupsParams, ctx),
                        groupMemUpdateResp);

            }
        } catch (Exception e) {
            logger.error("Failed to auto provision groups");
        }
    }

    /**
     * Returns the ID of the first group whose name equals groupName exactly. An exception ends the
     * search and returns null, which the caller treats as "not found" and answers by creating the
     * group.
     */
    private String getGroupIdIfExists(String groupName, List<Row> allGroupByType) {
        try {
            for (Row group : allGroupByType) {
                if (group.getString(Principal.NAME).equals(groupName)) {
                    return group.getString(Principal.ID);
                }
            }
        } catch (Exception e) {
            logger.warn("Failed to get group id for group name: " + groupName + " during saml authentication");
        }
        return null;
    }

    /**
     * @return String
     * @description Gets the Relay State URL for the Redirection
     */
    public String buildRedirectURL() {
        StringBuilder redirectURL = new StringBuilder();

        String relayStateParameter = req.getParameter(RELAY_STATE);
        if (relayStateParameter != null && !relayStateParameter.isEmpty()) {
            String msidtoken = getValueFromJSON(relayStateParameter, "msidToken");
            String relayStateRedirectURL = getValueFromJSON(relayStateParameter, "redirect");
            boolean containsHostedUrl = false;
            // Checks the redirect's host against each comma-separated hosted entry after trimming.
            // Any one match is enough.
            if (StringUtils.isNotEmpty(ConfigProperty.outlookHostedUrl)
                    && StringUtils.isNotEmpty(relayStateRedirectURL)) {
                String[] outlookHostedUrls = ConfigProperty.outlookHostedUrl.split(",");
                for (String url : outlookHostedUrls) {
                    containsHostedUrl = containsHostedUrl || isAllowedHost(relayStateRedirectURL, url.trim());
                }
            }
            boolean prependedDomain = false;
            if (!StringUtils.isNotEmpty(relayStateRedirectURL)
                    || !(StringUtils.isNotEmpty(msidtoken)
                            && (containsHostedUrl || isAllowedHost(relayStateRedirectURL, ctx.getHost()))
                            && relayStateRedirectURL.startsWith("https://"))) {
                redirectURL.append(ConfigProperty.adminProtocol);
                redirectURL.append(domainName);
                prependedDomain = true;
            }

            // For both event actions, the event's URL path is looked up from scoID and then the
            // page suffix is appended.
            if (getValueFromJSON(relayStateParameter, "action").equalsIgnoreCase(EVENT_LOGIN_ACTION)) {
                String scoID = getValueFromJSON(relayStateParameter, "scoID");
                redirectURL.append(getMinifiedEventUrl(scoID));
                redirectURL.append(EVENT_LOGIN_URL);
            } else if (getValueFromJSON(relayStateParameter, "action").equalsIgnoreCase(EVENT_REGISTRATION_ACTION)) {
                String scoID = getValueFromJSON(relayStateParameter, "scoID");
                redirectURL.append(getMinifiedEventUrl(scoID));
                redirectURL.append(EVENT_REGISTRATION_URL);
            } else if (getValueFromJSON(relayStateParameter, "action").equalsIgnoreCase(CPS_WORKFLOW)) {

                // An exact "/system/login" redirect (case-insensitive) is dropped, leaving just
                // protocol and domain. Without the prefix, the redirect alone is the whole result.
                relayStateParameter = getValueFromJSON(relayStateParameter, "redirect");
                if (relayStateParameter.equalsIgnoreCase("/system/login")) {
                    relayStateParameter = "";
                }
                redirectURL.append(prependedDomain ? toPath(relayStateParameter) : relayStateParameter);
            } else {
                // Uses the raw RelayState, not a JSON value. For example, RelayState "meetings"
                // with the prefix gives protocol + domain + "/meetings", while anything starting
                // with "/system/login" gives protocol + domain only.
                if (req.getParameter(RELAY_STATE).startsWith("/system/login")) {
                    redirectURL.append("");
                } else {
                    String relayState = req.getParameter(RELAY_STATE);
                    redirectURL.append(prependedDomain ? toPath(relayState) : relayState);
                }
            }
        } else {
            // no relay state: redirect to the account's domain
            redirectURL.append(ConfigProperty.adminProtocol);
            redirectURL.append(domainName);
        }

        return redirectURL.toString();
    }

    /**
     * @return String token value if found otherwise null
     * @description retrive the msidtoken out of RelayState url
     */
    public String getMsidToken() {
        String relayStateParameter = req.getParameter(RELAY_STATE);
        if (relayStateParameter != null && !relayStateParameter.isEmpty()) {
            // getValueFromJSON returns "/" when parsing fails or the key is missing, so that
            // marker is turned back into null here.
            String msidToken = getValueFromJSON(relayStateParameter, "msidToken");
            if (msidToken.equals("/")) {
                msidToken = null;
            }
            return msidToken;
        }
        return null;
    }

    private static boolean isAllowedHost(String redirectUrl, String allowed) {
        try {
            URI uri = new URI(redirectUrl);
            String expected = allowed.contains("://") ? new URI(allowed).getHost() : allowed;
            return expected != null
                    && (expected.equalsIgnoreCase(uri.getHost()) || expected.equalsIgnoreCase(uri.getAuthority()));
        } catch (Exception e) {
            return false;
        }
    }

    private static String toPath(String path) {
        // Null and empty paths are returned unchanged; otherwise a missing leading slash is added,
        // so "x" becomes "/x".
        if (path == null || path.isEmpty() || path.startsWith("/")) {
            return path;
        }
        return "/" + path;
    }

    private String getAuthenticatedUser() {
        return responseAttributeSet.getNameId();
    }

    /**
     * Parses the whole string on every call and returns the value's string form, so {"scoID":123}
     * gives "123". A parse failure or missing key is logged and returns "/".
     */
    public static String getValueFromJSON(String jsonString, String key) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            return String.valueOf(jsonObj.get(key));
        } catch (Exception e) {
            logger.error("Error while parsing JSON object in sso workflow ", e);
        }
        return "/";
    }

    /**
     * @return urlPath
     * @description gives the minifued url of the passed SCO
     */
    public String getMinifiedEventUrl(String scoID) {
        // Stays null when the content lookup fails for any reason, including a non-numeric or
        // unknown scoID.
        String urlPath = null;
        try {
            Sco eventSco = new Sco();
            eventSco.set(Sco.ID, scoID);
            Row eventScoInfo = ScoDAL.getScoInfo(ctx, eventSco);
            urlPath = eventScoInfo.getString("url-path");
        } catch (Exception e) {
            // nothing to do.
        }
        return urlPath;
    }

    /**
     * close SAML contxt 
     */
    public void closeContext() {
        // m_samlCtx is set only when the constructor succeeds. A close error is logged instead of
        // thrown, so it cannot hide another exception raised during cleanup.
        if (m_samlCtx != null) {
            try {
                m_samlCtx.close();
            } catch (Exception e) {
                logger.error("Unexpected error while closing saml contxt " + e.getMessage());
            }
        }

    }
}
