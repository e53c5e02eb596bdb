/*
 * Builds an XML list of CQ templates for email or event use by merging the templates Connect
 * reports with template pages found in the repository. execute posts REPORT_MY_CQ_TEMPLATES and
 * URL-encodes the name, path and display-name of each reported template. It then calls
 * iterateTemplateFolder to append cq-template elements for pages under the shared folder of the
 * default microsite template and, for email, under each child folder of the system email
 * templates. The merged document is returned pretty-printed as a string, and every failure
 * surfaces as a ConnectServiceException.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportMyEventTemplates
implements Action
{
private static Logger logger = LoggerFactory.getLogger(ReportMyEventTemplates.class);

public Map<String, Object> execute(Map<String, Object> params)
  throws ConnectServiceException
{
  try
  {
    logger.debug("Executing ReportMyEventTemplates");

    String connectServerUrl = (String)params.get("connect-server-url");
    String connectSessionId = (String)params.get("connect-session-id");
    APISession connectAPISession = null;
    if (connectSessionId != null)
    {
      connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
    }
    else
    {
      connectAPISession = APIUtil.createAPISession(connectServerUrl);
    }

    JackrabbitSession session = (JackrabbitSession)params.get("jcr-session");
    Node connectInfo = session.getNode("/content/connect/connectinfo");
    // The base path comes from the defaultMicrositeTemplate property on connectinfo; the shared
    // folder paths below are built by appending to it.
    String defaultMicrositeTemplatePath = connectInfo.getProperty("defaultMicrositeTemplate").getString();

    Map<String, String[]> commandParams = new HashMap();
    // Only the first value counts: exactly "event" selects event templates, and anything else,
    // including null, selects email templates.
    String templateType = ((String[])params.get("template-type"))[0];
    if ((templateType != null) && (templateType.equals("event"))) {
      commandParams.put("template-type", new String[] { "template-type-event" });
    } else {
      commandParams.put("template-type", new String[] { "template-type-email" });
    }
    try
    {
      APIRequest reportMyEventTemplates = new APIRequest(APIName.REPORT_MY_CQ_TEMPLATES, null, commandParams);

      APIResult result = connectAPISession.apiPost(reportMyEventTemplates);
      Element resultElement = result.getResponse();
      Element templateListElement = resultElement.getChild("cq-template-list");

      // Each reported template must have name, path and display-name children. Their text is
      // replaced by its UTF-8 URL-encoded form, e.g. "My Template" becomes "My+Template".
      for (Iterator templateItr = templateListElement.getChildren().iterator(); templateItr.hasNext();)
      {
        Element template = (Element)templateItr.next();
        Element name = template.getChild("name");
        name.setText(URLEncoder.encode(name.getText(), "UTF-8"));
        Element path = template.getChild("path");
        path.setText(URLEncoder.encode(path.getText(), "UTF-8"));
        Element displayName = template.getChild("display-name");
        displayName.setText(URLEncoder.encode(displayName.getText(), "UTF-8"));
      }
      
      if ((templateType != null) && (templateType.equals("event")))
      {
    	  // Event lists add only the shared event folder, with lang set to "system".
    	  iterateTemplateFolder(defaultMicrositeTemplatePath +  "/en/events/event/shared", templateListElement, session, "system");
      } else {
	      iterateTemplateFolder(defaultMicrositeTemplatePath +  "/en/events/email/shared", templateListElement, session, "system");

          
	      // Email lists also scan each child folder here, passing the folder's node name as the
	      // lang value, so templates are labelled by that folder name.
	      String shareTemplatesPath = "/content/connect/system/templates/email";
	      Node sharedTemplates = session.getNode(shareTemplatesPath);
	      
	      NodeIterator itr = sharedTemplates.getNodes();
	      while (itr.hasNext())
	      {
	      	String templateLoc = itr.nextNode().getName();
	      	iterateTemplateFolder(shareTemplatesPath + "/" + templateLoc , templateListElement, session, templateLoc);
	      		      	
	      }
      }
      
      Map<String, Object> responseMap = new HashMap();
      responseMap.put("template-list", new XMLOutputter(Format.getPrettyFormat()).outputString(resultElement));
      return responseMap;
    }
    catch (Exception e)
    {
      // Inner failures, including repository and encoding errors, become REPOSITORY_ERROR.
      throw new ConnectServiceException(FailureCode.REPOSITORY_ERROR, e);
    }
  } catch (Exception e) {
	  Exception ex = e;
      // Any other exception is wrapped as INTERNAL_ERROR; a ConnectServiceException, such as the
      // REPOSITORY_ERROR above, passes through unchanged.
      if (!(ex instanceof ConnectServiceException)) {
        ex = new ConnectServiceException(FailureCode.INTERNAL_ERROR, ex);
      }
      throw ((ConnectServiceException) ex);
  }
}

/**
 * Appends one cq-template element to templateListElement for each direct child of folderPath whose
 * primary type is cq:Page; other node types are skipped. Each element gets name, display-name,
 * path and lang children. The display name is the jcr:title property of the page's jcr:content
 * node.
 */
public void iterateTemplateFolder(String folderPath, Element templateListElement, Session session, String lang) throws RepositoryException {
	Node sharedTemplates = session.getNode(folderPath);
    NodeIterator itr = sharedTemplates.getNodes();

    while (itr.hasNext())
    {
      Node sharedTemplateNode = itr.nextNode();
      if (!"cq:Page".equals(sharedTemplateNode.getPrimaryNodeType().getName())) {
        continue;
      }
      String nameText = sharedTemplateNode.getName();
      String displayNameText = sharedTemplateNode.getNode("jcr:content").getProperty("jcr:title").getString();
      String pathText = sharedTemplateNode.getPath();
      try
      {
        nameText = URLEncoder.encode(nameText, "UTF-8");
        displayNameText = URLEncoder.encode(displayNameText, "UTF-8");
        pathText = URLEncoder.encode(pathText, "UTF-8");
      } catch (Exception e) {
        logger.debug("Unsupported encoding UTF-8");
      }
      Element template = new Element("cq-template");
      // The appended elements hold the node name, title and path as read from the repository.
      Element name = new Element("name").setText(sharedTemplateNode.getName());
      Element displayName = new Element("display-name").setText(sharedTemplateNode.getNode("jcr:content").getProperty("jcr:title").getString());
      Element path = new Element("path").setText(sharedTemplateNode.getPath());
      Element templateLang = new Element("lang").setText(lang);
      template.addContent(name);
      template.addContent(displayName);
      template.addContent(path);
      template.addContent(templateLang);
      templateListElement.addContent(template);
      
    }
}

}
