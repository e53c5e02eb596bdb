/*
 * Resets a template node in the JCR repository from a source template. It resolves the source
 * path, deletes the target template, and copies the source into the target's place under the same
 * node name. It then puts back the target's title and templateId. For event templates in a private
 * or shared folder, the whole top-level template under that folder is replaced. All repository
 * changes are committed by one session save at the end.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.common.Constants;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.ContentUtils;

import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

public class ResetTemplate implements Action {

	public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {
		String connectServerUrl = (String) params.get(Constants.CONNECT_SERVER_URL);
		String connectSessionId = (String) params.get(Constants.CONNECT_SESSION_ID);
		Map<String, Object> responseMap = null;
		Session jcrSession = (Session) params.get("jcr-session");
		// Request values arrive as String arrays and only the first element is used, while
		// principal-id and the JCR session are plain objects.
		String type = ((String[])params.get("type"))[0];
		String srcPath = ((String[])params.get("src-path"))[0];
		String tgtPath = ((String[])params.get("tgt-path"))[0];
		String principalId = (String)params.get("principal-id");
		String micrositeRootPath = ((String[])params.get("microsite-root-path"))[0];
		try{
			Node connectInfo = jcrSession.getNode(Constants.CONNECTINFO_NODE_PATH);
			String defaultMicrositeTemplatePath= connectInfo.getProperty("defaultMicrositeTemplate").getString();
			String systemEmailTemplatesPath = connectInfo.getProperty("systemEmailTemplates").getString();
			// Paths outside the default microsite template tree and the system email template tree
			// are taken as relative to the microsite root, e.g. "en/events/event/shared/t1"
			// becomes root + "/en/events/event/shared/t1".
			if(!srcPath.startsWith(defaultMicrositeTemplatePath) && !srcPath.startsWith(systemEmailTemplatesPath)){
				srcPath = micrositeRootPath+"/"+srcPath;
			}
			// fails early if the source template does not exist
			jcrSession.getNode(srcPath);
			Node tgtTemplateNode = jcrSession.getNode(tgtPath);
			Node tgtParentTemplateNode = tgtTemplateNode.getParent();
			String tgtParentPath =  tgtParentTemplateNode.getPath();
			// Drops the root and the following slash, e.g. root "/c/site" and parent
			// "/c/site/en/events/event/private/u1" give "en/events/event/private/u1"; the parent
			// must lie under the root.
			String relativePath = tgtParentPath.substring(micrositeRootPath.length()+1);
			if(type.equals("event")){
				Node node = tgtTemplateNode;
				// Walks up from the target until its parent is the folder named by principalId, so
				// the node replaced is the template directly inside the user's private folder, not
				// a nested child page.
				if(relativePath.startsWith(Constants.MICROSITE_RELATIVE_EVENT_TEMPLATE_PATH+Constants.PRIVATE_TEMPLATES_PARENT_NODE_NAME)){
					while(node!=null){
						if(node.getParent().getName().equals(principalId)){
							break;
						}
						node = node.getParent();
					}
					tgtParentPath = node.getParent().getPath();
				} else if(relativePath.startsWith(Constants.MICROSITE_RELATIVE_EVENT_TEMPLATE_PATH+Constants.SHARED_TEMPLATES_PARENT_NODE_NAME)){
					// Same upward walk for shared templates, stopping at the node whose parent is
					// this microsite's shared folder.
					Node sharedFolderNode = jcrSession.getNode(micrositeRootPath +"/"+ Constants.MICROSITE_RELATIVE_EVENT_TEMPLATE_PATH +Constants.SHARED_TEMPLATES_PARENT_NODE_NAME);
					while(node!=null){
						if(node.getParent().getPath().equals(sharedFolderNode.getPath())){
							break;
						}
						node = node.getParent();
					}
					tgtParentPath = node.getParent().getPath();
				}
				tgtTemplateNode = node;
			}
			// Name, title and optional templateId are read before removal, since the node is gone
			// afterwards.
			String templateName = tgtTemplateNode.getName();
			String displayName = tgtTemplateNode.getNode("jcr:content").getProperty("jcr:title").getString();
			String id = null;
			if(tgtTemplateNode.getNode("jcr:content").hasProperty("templateId")){
				id = tgtTemplateNode.getNode("jcr:content").getProperty("templateId").getString();
			}
			// Removal comes before the copy so the copy can take the same name under the same
			// parent.
			tgtTemplateNode.remove();
			Node newNode = ContentUtils.copyNode(srcPath,tgtParentPath,templateName,jcrSession);
			// id is still null when the removed node had no templateId.
			newNode.getNode("jcr:content").setProperty("templateId",id);
			newNode.getNode("jcr:content").setProperty("jcr:title",displayName);
			jcrSession.save();
		}
		catch(Exception e){
			// Any other failure, such as a missing source or target node, is reported as a
			// repository error.
			if(!(e instanceof ConnectServiceException)){
				e = new ConnectServiceException(FailureCode.REPOSITORY_ERROR, "Unable to commit JCR session to repository");
			}
			throw (ConnectServiceException)e;
		}
		return responseMap;
	}

}
