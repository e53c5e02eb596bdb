/*
 * Links this CQ instance to a Connect account and records the link in the repository. execute
 * checks that the instance is independent and that the required params are present, then reads the
 * account id from common-info with no session and logs in as the given admin. It checks version
 * support and admin group membership. For full or unknown support, it writes the CQ publish URL
 * into the account's remote-cq-publish-server field through updateRemoteCQinConnect. Only after
 * these checks pass does it save the account id, admin login, publish URL and Connect URL to two
 * nodes, replicate both and log out the JCR session.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.replication.Replicator;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Session;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkAccount
implements Action
{
private static Logger logger = LoggerFactory.getLogger(LinkAccount.class);

public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException
{
    Session jcrSession = (Session)params.get("jcr-session");
    if (!ContentUtils.isIndependentCQInstance(jcrSession))
    {
        throw new ConnectServiceException(FailureCode.NOT_SUPPORTED);
    }
    // Only these three keys are required; cq-publish-url is read below without a presence check.
    if (!params.containsKey("connect-url") ||
            !params.containsKey("connect-admin-login") ||
            !params.containsKey("connect-admin-pwd"))
    {
        throw new ConnectServiceException(FailureCode.NO_DATA, "Required params missing.");
    }

    // Request values arrive as String arrays; only the first element is used, trimmed.
    String adminLogin = ((String[])params.get("connect-admin-login"))[0].trim();
    String connectServerUrl = ((String[])params.get("connect-url"))[0].trim();
    connectServerUrl = connectServerUrl.endsWith("/") ? connectServerUrl.substring(0, connectServerUrl.length() - 1) : connectServerUrl;

    String cqPublishServerUrl = ((String[])params.get("cq-publish-url"))[0].trim();
    cqPublishServerUrl = cqPublishServerUrl.endsWith("/") ? cqPublishServerUrl.substring(0, cqPublishServerUrl.length() - 1) : cqPublishServerUrl;

    APIResult result = null;

    String accountId;
    // Null here makes the common-info call run with no session, before any login.
    String connectSessionId = null;
    try
    {
        result = APIUtil.executeApi(connectServerUrl, connectSessionId, APIName.COMMON_INFO, null, null);
        Element common = result.getResponse().getChild("common");
        accountId = common.getChild("account").getAttributeValue("account-id");
    }
    catch (Exception ex)
    {
        // Any failure, including a missing common or account element, is reported as an API error
        // with no cause attached.
        throw new ConnectServiceException(FailureCode.API_ERROR, "Unable to get account id from common-info api.");
    }

    Map<String, Object> responseMap = new HashMap();
    Map<String, Object> statusMap = new HashMap();

    Map<String, String[]> cmdParams = new HashMap();
    cmdParams.put("login", new String[] { adminLogin });
    // The password array is passed through unchanged and untrimmed, unlike the login.
    cmdParams.put("password", (String[])params.get("connect-admin-pwd"));
    cmdParams.put("account-id", new String[] { accountId });
    try
    {
        connectSessionId = ConnectUtil.loginToConnect(connectServerUrl, cmdParams);
        String connectServerVersion = ConnectUtil.getConnectServerVersion(connectServerUrl);
        String versionSupport = ContentUtils.getConnectVersionSupport((Session)params.get("jcr-session"), connectServerVersion);

        Map<String, Boolean> groupMembershipMap = ConnectUtil.getPrimaryGroupmemberships(connectServerUrl, connectSessionId, new String[] { "event-super-admins", "admins", "hosted-admins", "hosted-account-admins" });
        // Access is refused only when none of the four groups maps to true; membership in any one
        // of them is enough.
        if (((!groupMembershipMap.containsKey("event-super-admins")) || (!groupMembershipMap.get("event-super-admins").booleanValue())) && ((!groupMembershipMap.containsKey("admins")) ||
                (!groupMembershipMap.get("admins").booleanValue())) && ((!groupMembershipMap.containsKey("hosted-admins")) ||
                (!groupMembershipMap.get("hosted-admins").booleanValue())) && ((!groupMembershipMap.containsKey("hosted-account-admins")) || (!groupMembershipMap.get("hosted-account-admins")
                        .booleanValue())))
        {
            throw new ConnectServiceException(FailureCode.NO_ACCESS);
        }
        if ("no-support".equals(versionSupport))
        {
            throw new ConnectServiceException(FailureCode.NOT_SUPPORTED);
        }
        // For full or unknown support, the remote publish URL is checked and then updated. Any
        // support value other than these and no-support skips both steps, so result still holds
        // the common-info response for the status check below.
        if (("full-support".equals(versionSupport)) || ("unknown-support".equals(versionSupport)))
        {
            String[] forceLink = (String[])params.get("force");
            if ((null == forceLink) || (!"true".equals(forceLink[0].trim())))
            {
                String remoteCQPublishServer = ConnectUtil.getRemoteCQPublishServer(connectServerUrl, connectSessionId);
                if ((null != remoteCQPublishServer) && (!cqPublishServerUrl.equals(remoteCQPublishServer)))
                {
                    throw new ConnectServiceException(FailureCode.EXISTING_CONFIG, remoteCQPublishServer);
                }
            }
            result = updateRemoteCQinConnect(accountId, cqPublishServerUrl, connectServerUrl, connectSessionId);
        }
        responseMap.put("version-support", versionSupport);
        // A non-ok status is mapped: no-access with no-login becomes LOGIN_ERROR, no-access with
        // denied becomes NO_ACCESS, and anything else becomes INTERNAL_ERROR.
        if (!"ok".equals(result.getStatusCode()))
        {
            if (("no-access".equals(result.getStatusCode())) && ("no-login".equals(result.getStatusSubCode())))
            {
                throw new ConnectServiceException(FailureCode.LOGIN_ERROR);
            }
            if (("no-access".equals(result.getStatusCode())) && ("denied".equals(result.getStatusSubCode())))
            {
                throw new ConnectServiceException(FailureCode.NO_ACCESS);
            }
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR);
        }
    }
    catch (ConnectServiceException ex)
    {
        // Rethrows a new exception carrying the same code and message.
        throw new ConnectServiceException(ex.getErrorCode(), ex.getMessage());
    }
    Replicator replicator = (Replicator)params.get("cq-replicator");
    try
    {
        // All four properties are written and then saved in one call before replication, so the
        // replicated nodes carry the new values.
        jcrSession.getNode("/content/connect/connectinfo").setProperty("accountId", accountId);
        jcrSession.getNode("/content/connect/connectinfo").setProperty("adminLogin", adminLogin);
        jcrSession.getNode("/content/connect/connectinfo").setProperty("cqPublishServerUrl", cqPublishServerUrl);
        jcrSession.getNode("/content/connect/c1/jcr:content").setProperty("serverUrl", connectServerUrl);
        jcrSession.save();
        ContentUtils.replicateNode(replicator, jcrSession, jcrSession.getNode("/content/connect/connectinfo"));
        ContentUtils.replicateNode(replicator, jcrSession, jcrSession.getNode("/content/connect/c1/jcr:content"));
    }
    catch (Exception ex)
    {
        throw new ConnectServiceException(FailureCode.REPOSITORY_ERROR, "Unable to set Event package configuration values: " + ex.getMessage());
    }
    finally
    {
        // Runs whether the save and replication succeed or fail, ending the session the caller
        // passed in.
        jcrSession.logout();
    }
    statusMap.put("@code", "ok");
    responseMap.put("status", statusMap);

    return responseMap;
}

/**
 * Sets the account ACL's remote-cq-publish-server field to the publish URL, using the admin
 * session id; the caller inspects the returned status.
 */
private APIResult updateRemoteCQinConnect(String accountId, String cqPublishServerUrl, String connectServerUrl, String connectSessionId) throws ConnectServiceException
{
    Map<String, String[]> fieldUpdateParams = new HashMap();
    fieldUpdateParams.put("acl-id", new String[] { accountId });
    fieldUpdateParams.put("field-id", new String[] { "remote-cq-publish-server" });
    fieldUpdateParams.put("value", new String[] {cqPublishServerUrl });
    return APIUtil.executeApi(connectServerUrl, connectSessionId, APIName.ACL_FIELD_UPDATE, null, fieldUpdateParams);
}
}
