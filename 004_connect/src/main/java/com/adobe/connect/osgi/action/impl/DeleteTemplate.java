/*
 * Deletes a template page from the content repository, tells the Connect server to delete the
 * matching template, then saves the removal and replicates it as a delete. For event templates it
 * first walks up from the given path to the node that stands for the whole template. It writes the
 * template id, or the page title when there is no id, into the caller's params map, which is then
 * sent as the Connect command parameters. The repository change is saved only after Connect
 * answers "ok".
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISessionUser;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;
import com.day.cq.replication.ReplicationActionType;
import com.day.cq.replication.Replicator;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

public class DeleteTemplate implements Action {
  public Map<String, Object> execute(Map<String, Object> params)
          throws ConnectServiceException, APIException {
        String connectServerUrl = (String)params.get("connect-server-url");
        String connectSessionId = (String)params.get("connect-session-id");
        
        Replicator replicator = (Replicator)params.get("cq-replicator");
        Session jcrSession = (Session)params.get("jcr-session");
        String srcPath = ((String[])params.get("src-path"))[0];
        String micrositeRootPath = ((String[])params.get("microsite-root-path"))[0];
        String type = ((String[])params.get("type"))[0];
        String principalId = (String)params.get("principal-id");
        
        String parentPath = srcPath.substring(micrositeRootPath.length()+1); //en/events/event/...
                
        Map<String, Object> responseMap = new HashMap<String, Object>();
        try{
	        Node templateNode = jcrSession.getNode(srcPath);
	        Node node = templateNode;
	        String tgtParentPath = templateNode.getParent().getPath();
	        // Path of the template's parent relative to the microsite root: with root "/r" and
	        // source "/r/en/events/event/private/a/b" this is "en/events/event/private/a".
	        String relativePath = tgtParentPath.substring(micrositeRootPath.length()+1);
	        if(type.equals("event")){
		        // Private event templates climb to the nearest ancestor whose jcr:content has a
		        // templateId; shared ones climb to the direct child of the shared folder.
		        if(relativePath.startsWith("en/events/event/private")){
			        while((node!=null) && (!node.hasNode("jcr:content") || !node.getNode("jcr:content").hasProperty("templateId")))
			        	node = node.getParent();
		        }	        
		        else if(relativePath.startsWith("en/events/event/shared")){	
		        	Node sharedFolderNode = jcrSession.getNode(micrositeRootPath+"/en/events/event/shared");
			        while((node!=null) && !node.getParent().getPath().equals(sharedFolderNode.getPath()))
			        	node = node.getParent();	
	
		        }
	        }
	        // Parent and path are read before remove(), which would leave the node unusable for
	        // these calls.
	        Node parent = node.getParent();
	        if(node.getNode("jcr:content").hasProperty("templateId")){
		        String templateId = node.getNode("jcr:content").getProperty("templateId").getString();
				// Stored in params so actionToCommandParams sends it to Connect.
				params.put("template-id", new String[]{templateId});
	        }
	        else{
	        	String displayName = node.getNode("jcr:content").getProperty("jcr:title").getString();
				params.put("display-name", new String[]{displayName});
	        }
	        String nodePath = node.getPath();
	        node.remove();
	        APISessionUser connectAPISession = APIUtil.createAPISession(
	                connectSessionId, connectServerUrl);
	        APIRequest templateUpdateCommand = new APIRequest(
	                APIName.CQ_TEMPLATE_DELETE,
	                null,
	                ConnectUtil.actionToCommandParams(params));
	
	        APIResult result = connectAPISession.apiPost(templateUpdateCommand);
	        // Throwing here skips save(), so this method does not persist the removal.
	        if (!"ok".equals(result.getStatusCode())) {
	        	throw new ConnectServiceException(FailureCode.API_ERROR,
	        			"Received status code: " + result.getStatusCode() + " while deleting the template");
	        }
	        //pass on the content to jcr
	        jcrSession.save();
	        replicator.replicate(jcrSession, ReplicationActionType.DELETE, nodePath);
		    responseMap.put("redirect-path", parent.getPath());
        }catch (ConnectServiceException e) {
            // Rethrown as is so its failure code is not replaced by the repository error below.
            throw e;
        }catch (Exception e) {
            // Any other failure, including save or replication, is reported with this fixed
            // message and its original exception is dropped.
            throw new ConnectServiceException(
                    FailureCode.REPOSITORY_ERROR,
                    "Unable to commit JCR session to repository");
        }
     return responseMap;
    }
}
