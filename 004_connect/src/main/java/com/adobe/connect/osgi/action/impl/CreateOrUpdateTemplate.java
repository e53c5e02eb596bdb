/*
 * Registers a template with the remote API through a template-update call, then copies the source
 * content node into the microsite under the template id the server returns. It titles the copy,
 * saves it, replicates it, and returns its path and a URL-encoded redirect. Status checks map an
 * expired login, a duplicate name and other invalid results to service exceptions that pass
 * straight through. Any other exception triggers a template-delete call with the id captured so
 * far and is then rethrown as REPOSITORY_ERROR.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISessionUser;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrUpdateTemplate implements Action {
    private static Logger logger = LoggerFactory.getLogger(CreateOrUpdateTemplate.class);

    public Map<String, Object> execute(Map<String, Object> params)
            throws ConnectServiceException, APIException {
        // Connect values are plain Strings, while request values are String arrays read at index
        // 0.
        String connectSessionId = (String)params.get("connect-session-id");
        String connectServerUrl = (String)params.get("connect-server-url");
        
        Session jcrSession = (Session)params.get("jcr-session");
    	Replicator replicator = (Replicator)params.get("cq-replicator");
    	String name = ((String[])params.get("name"))[0];
        String displayName = ((String[])params.get("display-name"))[0];
    	String srcPath = ((String[])params.get("src-path"))[0];
    	String tgtPath = ((String[])params.get("tgt-path"))[0];
        String micrositeRootPath = ((String[])params.get("microsite-root-path"))[0];
                
        APISessionUser connectAPISession = null;
        APIRequest templateUpdateCommand = null;
        APIResult result = null;
        // id stays "" until the server's list contains the template; the delete call in the catch
        // sends whatever id is current.
        String id=""; 

        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        //add path property
        params.put("path",new String[]{tgtPath+"/"});
        
        // is-shared defaults to "true" only when the caller did not supply it.
        if(params.get("is-shared") == null)
        	params.put("is-shared",new String[]{"true"});

        try {
        //create connect session 
	        connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
	        //forming request
	        params.put("create-new","true");
	        templateUpdateCommand = new APIRequest(
	                APIName.CQ_TEMPLATE_UPDATE,
	                null,
	                ConnectUtil.actionToCommandParams(params));
	
	        //make connectAPI call
	        result = connectAPISession.apiPost(templateUpdateCommand);
	        //handle status code
	        if ("no-access".equals(result.getStatusCode()) &&
	        		"no-login".equals(result.getStatusSubCode())) {
	            throw new ConnectServiceException(
	                    FailureCode.LOGIN_ERROR,
	                    "Connect Session is expired.");
	        }
	        //cq-template-update error handling
	        if("invalid".equals(result.getStatusCode())
	        		&& ("duplicate").equals(result.getStatusSubCode())){
	        	throw new ConnectServiceException(
	                    FailureCode.DUPLICATE_NAME,
	                    "Template name already exists!!");
	        }
	        
	        if("invalid".equals(result.getStatusCode())){
	        	throw new ConnectServiceException(
	                    FailureCode.INTERNAL_ERROR,
	                    "Internal error");
	        }
	        
	        Node connectInfo = jcrSession.getNode("/content/connect/connectinfo");
	        // System templates
	        String defaultMicrositeTemplatePath = connectInfo.getProperty("defaultMicrositeTemplate").getString();
	        String systemEmailTemplatesPath = connectInfo.getProperty("systemEmailTemplates").getString();
	        String absoluteSrcPath = srcPath;
			
            // Paths under either system template root are used as given; any other srcPath is
            // relative to the microsite. For example, root "/content/site" with "templates/x"
            // gives "/content/site/templates/x".
            if(!srcPath.startsWith(defaultMicrositeTemplatePath) && !srcPath.startsWith(systemEmailTemplatesPath)){
            		absoluteSrcPath = micrositeRootPath + "/" + srcPath;	
            }
	        
            //execute only if no error
            Map<String, CQTemplate> templateList = ConnectUtil.getTemplateList(result);
	        // If the returned list does not contain the template name, nothing is copied and an
	        // empty response map is returned.
	        if(templateList.containsKey(name)){
	    		id = templateList.get(name).getTemplateId();
		        
		        // The copy is named by the server's template id and placed under the microsite's
		        // target folder.
		        Node newNode = ContentUtils.copyNode(absoluteSrcPath,micrositeRootPath + "/" + tgtPath,id,jcrSession);
	
	        	responseMap.put("template-path", newNode.getPath());	        	
	        	if(newNode.getNode("jcr:content") != null){
	        		newNode.getNode("jcr:content").setProperty("templateId", id);
	        		newNode.getNode("jcr:content").setProperty("jcr:title", displayName);
		        	//commiting the session to save the changes in repository
		        	jcrSession.save();
	        	}
	                                	
	        	//replicate node
	        	try{
	        		// A replication failure is only logged; the saved copy stays in place and the
	        		// call still succeeds.
	        		ContentUtils.replicateNode(replicator, jcrSession, newNode);
	        	} catch(Exception e){
	        		logger.debug("Replication of template ["+id+"] failed.");
	        	}
		        // Encode path for redirect
		        try {
		            // Slashes are percent-encoded, so "/a/b" becomes "%2Fa%2Fb".
		            responseMap.put(
		                    "redirect-to-template",
		                    URLEncoder.encode(
		                            newNode.getPath(),
		                            "UTF-8"));
		        } catch (Exception e) {
		        	logger.debug("Unsupported encoding UTF-8");
		        }
	        }
	        
	    } catch(Exception e){
        	// Service exceptions from the status checks skip the delete call. Any other failure
        	// replaces the exception and asks the server to delete the template by template-id
        	// before rethrowing.
        	if(!(e instanceof ConnectServiceException)){
        		e = new ConnectServiceException(FailureCode.REPOSITORY_ERROR, "Unable to commit JCR session to repository");
        		params.put("template-id", new String[]{id});
                templateUpdateCommand = new APIRequest(
    	                APIName.CQ_TEMPLATE_DELETE,
    	                null,
    	                ConnectUtil.actionToCommandParams(params));
                result = connectAPISession.apiPost(templateUpdateCommand);
        	}
        	throw (ConnectServiceException)e;
        }
        
        return responseMap;
    }
}
