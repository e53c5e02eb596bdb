/*
 * Copies an existing event or email template page in the JCR repository to a new folder and
 * registers the copy on the server. execute works out the target folder under the microsite's
 * en/events tree. It adds template-type, is-shared, path and create-new to the caller's params
 * map, then posts a template update. Only when the server answers "ok" does it copy the node under
 * the returned template id, set its templateId and title, save, and replicate. The URL-encoded
 * path of the new node is returned as redirect-to-template.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.CQTemplate;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.replication.Replicator;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

public class CopyTemplate implements Action {

    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {
        // Get action parameters
        String connectServerUrl = (String) params.get("connect-server-url");
        String connectSessionId = (String) params.get("connect-session-id");

        APISession connectAPISession = null;
        Map<String, Object> responseMap = null;

        // Create api session object
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        Session jcrSession = (Session) params.get("jcr-session");
        Replicator replicator = (Replicator) params.get("cq-replicator");
        String name =
            ((String[]) params.get("name"))[0];
        String displayName =
            ((String[]) params.get("display-name"))[0];
        String type = ((String[]) params.get("type"))[0];
        String srcPath = ((String[]) params.get("src-path"))[0];
        String destFolder = ((String[]) params.get("dest-folder"))[0];
        String micrositeRootPath =
            ((String[]) params.get("microsite-root-path"))[0];
        // principal-id is a plain String, unlike the String-array request values above.
        String principalId = (String) params.get("principal-id");

        try {
            // Check if source template exists or not
            Node templateNode = jcrSession.getNode(srcPath);
            // "private" becomes "private/<principalId>", so private copies land in a per-user
            // folder. Any other value is treated as shared.
            if (destFolder.equals("private")) {
                destFolder = destFolder + "/" + principalId;
                params.put("is-shared", new String[] {"false"});
            } else {
                params.put("is-shared", new String[] {"true"});
            }
            // Any ".." segment, split on forward or back slashes, is rejected before the path is
            // built. For example, destFolder "shared/../x" fails with API_ERROR.
            if (hasParentSegment(type) || hasParentSegment(destFolder)) {
                throw new ConnectServiceException(FailureCode.API_ERROR,
                    "Invalid template type or destination folder.");
            }
            // Example: with root "/content/site", type "event" and destFolder "private/u1", the
            // result is "/content/site/en/events/event/private/u1".
            String tgtParentPath =
                micrositeRootPath + "/en/events/" + type + "/" + destFolder;
            // The template's parent path with the root prefix removed. For example,
            // "/content/site/en/events/event/shared/a" becomes "en/events/event/shared/a".
            String relativePath =
                templateNode.getParent().getPath().substring((micrositeRootPath + "/").length());
            if (type.equals("event")) {
                // Always make sure that the source path is a top level folder
                params.put("template-type",
                    new String[] {"template-type-event"});

                // Climbs until the node's parent is named principalId, so srcPath becomes the
                // folder directly inside the user's private folder. For example, a template at
                // ".../private/u1/a/b" is copied from ".../private/u1/a".
                if (relativePath.startsWith("en/events/event/private")) {
                    Node node = templateNode;
                    while (node != null &&
                           !node.getParent().getName().equals(principalId)) {
                        node = node.getParent();
                    }

                    srcPath = node.getPath();
                } else if (relativePath.startsWith("en/events/event/shared")) {
                    // Same climb for shared templates: it stops at the node whose parent is the
                    // shared folder itself.
                    Node sharedFolderNode =
                        jcrSession.getNode(micrositeRootPath + "/en/events/event/shared");
                    Node node = templateNode;
                    while (node != null &&
                           !(node.getParent().getPath().equals(sharedFolderNode.getPath()))) {
                        node = node.getParent();
                    }
                    srcPath = node.getPath();
                }
            } else if (type.equals("email")) {
                params.put("template-type",
                    new String[] {"template-type-email"});
            }
            /* For Connect add the trailing '/' to the path */
            params.put("path",
                new String[] {tgtParentPath.substring(micrositeRootPath.length() + 1) + "/"});
            // The path sent is tgtParentPath relative to the root plus a trailing slash, for
            // example "en/events/event/private/u1/". The whole params map, including every entry
            // added above, goes to ConnectUtil.actionToCommandParams to build the request.
            params.put("create-new", "true");
            APIRequest templateUpdateCommand =
                new APIRequest(APIName.CQ_TEMPLATE_UPDATE, null,
                               ConnectUtil.actionToCommandParams(params));
            APIResult result = connectAPISession.apiPost(templateUpdateCommand);

            if ("ok".equals(result.getStatusCode())) {
                // Get the template id out of the response.
                Map<String, CQTemplate> templateList =
                    ConnectUtil.getTemplateList(result);
                // The new template's id is looked up by the requested name in the list the server
                // returns.
                String id = templateList.get(name).getTemplateId();

                // Now copy the node and get the target node for the sake of creating the response
                // to return back..
                Node newNode =
                    ContentUtils.copyNode(srcPath, tgtParentPath, id, jcrSession);
                // Now change the displayName, id of the new node
                newNode.getNode("jcr:content").setProperty("templateId", id);
                // These properties are set before save and replicate, so both steps see the new id
                // and title.
                newNode.getNode("jcr:content").setProperty("jcr:title",
                                                                  displayName);

                // Save the changes to repository.
                jcrSession.save();
                ContentUtils.replicateNode(replicator, jcrSession, newNode);

                // Prepare response map
                responseMap = new HashMap<String, Object>();
                String newNodePath = newNode.getPath();
                /* Encode the path for URL */
                try {
                    // If encoding fails, the map is returned without this entry.
                    responseMap.put("redirect-to-template",
                        URLEncoder.encode(newNodePath, "UTF-8"));
                } catch (Exception ex) {
                }
            } else if ("no-access".equals(result.getStatusCode()) &&
                       "no-login".equals(result.getStatusSubCode())) {
                // The status pair no-access/no-login is reported as an expired session.
                throw new ConnectServiceException(FailureCode.LOGIN_ERROR,
                    "Connect Session is expired.");
            } else if ("invalid".equals(result.getStatusCode()) &&
                       "duplicate".equals(result.getStatusSubCode())) {
                // The status pair invalid/duplicate means the requested template name is already
                // taken.
                throw new ConnectServiceException(FailureCode.DUPLICATE_NAME,
                    "Template name already exists!!");
            } else {
                // Any other status, including an unexpected code on success, is reported as
                // API_ERROR with the status code in the message.
                throw new ConnectServiceException(FailureCode.API_ERROR,
                    "Unable to commit template data to Connect: " +
                    result.getStatusCode());
            }
        } catch (Exception ex) {
            // Any exception from inside the try that is not already a ConnectServiceException,
            // whether from the repository or at runtime, is replaced by REPOSITORY_ERROR.
            if (!(ex instanceof ConnectServiceException)) {
                ex =
                        new ConnectServiceException(FailureCode.REPOSITORY_ERROR, "Unable to commit JCR session to repository");
            }
            throw (ConnectServiceException) ex;
        }

        return responseMap;
    }

    /**
     * The limit -1 keeps empty segments, and only an exact ".." segment counts. For example,
     * "a/../b" gives true, while "a..b" and "a/.b" give false.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]", -1)) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

}
