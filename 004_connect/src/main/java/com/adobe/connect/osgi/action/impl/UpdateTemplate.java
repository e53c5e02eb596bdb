/*
 * Renames a template. It sets the new jcr:title on the template's jcr:content node and sends that
 * name as both name and display-name to the Connect server's CQ template update API. The node is
 * saved and replicated only after the server reply passes the expired-session and duplicate-name
 * checks. Any failure is rethrown as a ConnectServiceException, and the returned map is always
 * empty.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISessionUser;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.common.Constants;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.replication.Replicator;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTemplate implements Action {

	private static Logger logger = LoggerFactory.getLogger(UpdateTemplate.class);
	public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {
		String connectSessionId = (String) params.get(Constants.CONNECT_SESSION_ID);
		String connectServerUrl = (String) params.get(Constants.CONNECT_SERVER_URL);
		Session jcrSession = (Session) params.get("jcr-session");
		Replicator replicator = (Replicator) params.get("cq-replicator");
		String templateId = ((String[])params.get("template-id"))[0];
		String name = ((String[])params.get("name"))[0];
		String srcPath = ((String[])params.get("src-path"))[0];
		Map<String, Object> responseMap = new HashMap<String, Object>();
		Map<String, Object> cmdParams = new HashMap<String, Object>();
		try{
			// The title is changed in the session here but is persisted only by the save below,
			// after the Connect call.
			Node templateNode = jcrSession.getNode(srcPath+"/jcr:content");
			templateNode.setProperty("jcr:title",name);
			cmdParams.put("template-id",templateId);
			cmdParams.put("name",name);
			cmdParams.put("display-name",name);
			// Opens an API session from the caller's Connect session id and server URL.
			APISessionUser connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
			APIRequest templateUpdateCommand = new APIRequest(APIName.CQ_TEMPLATE_UPDATE, null, ConnectUtil.actionToCommandParams(cmdParams));
			APIResult result = connectAPISession.apiPost(templateUpdateCommand);
			// An expired Connect login (no-access with subcode no-login) aborts before the save;
			// other no-access subcodes fall through to the save.
			if ("no-access".equals(result.getStatusCode())) {
				if ("no-login".equals(result.getStatusSubCode())) {
					throw new ConnectServiceException(FailureCode.LOGIN_ERROR,
							"Connect Session is expired.");
				}
			}
			// A name already used on the Connect side aborts with DUPLICATE_NAME, so the
			// repository is not saved.
			if ("invalid".equals(result.getStatusCode())
					&& "duplicate".equals(result.getStatusSubCode())) {
				throw new ConnectServiceException(FailureCode.DUPLICATE_NAME,
						"Template name already exists!!");
			}
			// The save comes before replication so the replicated node carries the new title.
			jcrSession.save();
			ContentUtils.replicateNode(replicator, jcrSession, templateNode);
		}  catch (Exception e) {
			// Non-service exceptions, including API and repository errors, become
			// REPOSITORY_ERROR.
			if(!(e instanceof ConnectServiceException)){
				e = new ConnectServiceException(FailureCode.REPOSITORY_ERROR, "Unable to commit JCR session to repository");
			}
			throw (ConnectServiceException)e;
		}
		return responseMap;
	}

}
