/*
 * Dispatches each request's "action" parameter to the Action objects registered for it, runs them
 * with a parameter map built from the request, the Connect session and the bound services, and
 * then shapes the reply according to the action's class. Depending on the action, the reply is an
 * XML body, a redirect, a response header, or a forward to a content page. The init method reads
 * the repository once to decide which set of actions to register, so the repository service must
 * already be bound when the servlet is initialised. The three bind/unbind pairs supply the
 * services that every request passes to its actions, and doGet simply reuses doPost.
 */
package com.adobe.connect.osgi.service;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.action.impl.CallApi;
import com.adobe.connect.osgi.action.impl.CopyTemplate;
import com.adobe.connect.osgi.action.impl.CreateOrUpdateEmailTemplate;
import com.adobe.connect.osgi.action.impl.CreateOrUpdateEventTemplate;
import com.adobe.connect.osgi.action.impl.CreateOrUpdateMicrosite;
import com.adobe.connect.osgi.action.impl.CreateOrUpdateTemplate;
import com.adobe.connect.osgi.action.impl.DeleteTemplate;
import com.adobe.connect.osgi.action.impl.EventLogin;
import com.adobe.connect.osgi.action.impl.EventRegister;
import com.adobe.connect.osgi.action.impl.FetchEventFields;
import com.adobe.connect.osgi.action.impl.FetchEventList;
import com.adobe.connect.osgi.action.impl.FetchEventPage;
import com.adobe.connect.osgi.action.impl.FetchScoShortcuts;
import com.adobe.connect.osgi.action.impl.LinkAccount;
import com.adobe.connect.osgi.action.impl.LoginConnect;
import com.adobe.connect.osgi.action.impl.ReportMyEventTemplates;
import com.adobe.connect.osgi.action.impl.ResetPassword;
import com.adobe.connect.osgi.action.impl.ResetTemplate;
import com.adobe.connect.osgi.action.impl.UpdateTemplate;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.util.ConnectUtil;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.replication.Replicator;
import com.day.cq.security.UserManagerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.apache.sling.api.wrappers.SlingHttpServletRequestWrapper;
import org.apache.sling.jcr.api.SlingRepository;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectActionServlet extends SlingAllMethodsServlet {
    private static Logger logger = LoggerFactory.getLogger(ConnectActionServlet.class);
    /**
     * Keys are action names taken from the request; each value is an array that doPost runs in
     * order, and every entry registered in init is a one-element array.
     */
    private Map<String, Action[]> actionMap = new HashMap<String, Action[]>();
    private UserManagerFactory userManagerFactory;
    /**
     * Reassigned from the repository at the start of every doPost, so it always holds the server
     * URL read by the latest request.
     */
    private String connectBaseUrl;
    private SlingRepository repository;
    private Replicator replicator;

    @Override
    public void init() throws ServletException {
        Session jcrSession = null;
        try {
            // The administrative session is used only to decide which mode this instance runs in,
            // and the finally block logs it out.
            jcrSession = repository.loginAdministrative(null);
            boolean isIndependentCQInstance = ContentUtils.isIndependentCQInstance(jcrSession);
            // In independent mode only the login, API, account-linking and event-page actions are
            // added; otherwise the template and microsite authoring actions are added, and the
            // actions below are added in both modes.
            if(isIndependentCQInstance) {
                //support from only these actions in independent mode
                actionMap.put("login-connect", new Action[]{new LoginConnect()});
                actionMap.put("call-api", new Action[]{new CallApi()});
                actionMap.put("link-account", new Action[]{new LinkAccount()});
                actionMap.put("event-page-redirect", new Action[]{new FetchEventPage()});
            } else {
                actionMap.put("create-or-update-microsite", new Action[]{new CreateOrUpdateMicrosite()});
                actionMap.put("list-templates", new Action[]{new ReportMyEventTemplates()});
                actionMap.put("create-event-template", new Action[]{new CreateOrUpdateEventTemplate()});
                actionMap.put("create-email-template", new Action[]{new CreateOrUpdateEmailTemplate()});
                actionMap.put("copy-template", new Action[]{new CopyTemplate()});
                actionMap.put("delete-template", new Action[]{new DeleteTemplate()});
                actionMap.put("reset-template", new Action[]{new ResetTemplate()});
                actionMap.put("update-template", new Action[]{new UpdateTemplate()});
            }
            actionMap.put("sco-shortcuts", new Action[]{new FetchScoShortcuts()});
            actionMap.put("event-register", new Action[]{new EventRegister()});
            // These two constructors can throw ConnectServiceException; the error is only logged,
            // the failing key and any after it stay unregistered, and requests for them then get
            // "Not supported.".
            try {
                actionMap.put("event-list", new Action[]{new FetchEventList()});
                actionMap.put("event-registration-details", new Action[]{new FetchEventFields()});
            } catch (ConnectServiceException e) {
                logger.error(
                        "Error instantiating 'event-registration-details' or 'event-list' action or 'event-register' action",
                        e);
            }
            // Registered outside the inner try, so these two are still present when event-list or
            // event-registration-details failed to construct.
            actionMap.put("reset-password", new Action[]{new ResetPassword()});
            actionMap.put("event-login", new Action[]{ new EventLogin()});
        } catch (RepositoryException ex) {
            logger.error("Error while logging into crx repository.", ex);
            return;
        } finally {
            if(null != jcrSession) {
                jcrSession.logout();
            }
        }
    }

    @Override
    public void doGet(SlingHttpServletRequest request, SlingHttpServletResponse response) throws ServletException, IOException { 
        doPost(request, response);
    }    

    public void doPost(SlingHttpServletRequest request, SlingHttpServletResponse response)
            throws ServletException, IOException {

        logger.debug("GET:ConnectActionServlet");
        String actionStr = request.getParameter("action");
        // A missing or unregistered action name gets a plain-text reply and never reaches the
        // repository or any action.
        if (null == actionMap.get(actionStr)) {
            logger.debug("GET:ConnectActionServlet with non supported action: " + actionStr);
            response.getWriter().println("Not supported.");
            return;
        }
        try {
            connectBaseUrl = ContentUtils.getConnectServer(repository);
        } catch (RepositoryException ex) {
            throw new ServletException("Unable to read connect server url from repository.");
        }
        logger.debug("Action:" + actionStr);
        for (Action action : actionMap.get(actionStr)) {
            ResourceResolver resourceResolver = request.getResourceResolver();
            Session jcrSession = resourceResolver.adaptTo(Session.class);
            Node node = resourceResolver.adaptTo(Node.class);
            Map<String, Object> actionParams = new HashMap<String, Object>();
            // When no Connect session id comes back, the actions get no session id, principal id
            // or account id, only the server URL and the services below.
            String connectSessionId = ConnectUtil.validateAndGetConnectSessionId(request, connectBaseUrl);
            actionParams.put("connect-server-url", connectBaseUrl);
            if (connectSessionId != null) {
                actionParams.put("connect-session-id", connectSessionId);
                actionParams.put("principal-id", request.getAttribute("principal-id"));
                try {
                    Node connectInfo = jcrSession.getNode("/content/connect/connectinfo");
                    String accountId = ContentUtils.getConnectAccountId(node, request, connectInfo,
                            ContentUtils.isIndependentCQInstance(jcrSession));
                    if(null != accountId) {
                        actionParams.put("account-id", accountId);
                    }
                } catch(Exception ex) {
                    logger.error("Error getting account-id.", ex);
                }
            }
            actionParams.put("jcr-session", jcrSession);
            actionParams.put("cq-replicator", replicator);
            actionParams.put("cq-user-manager-factory", userManagerFactory);
            actionParams.put("repository", repository);
            // Request parameters are copied last, as String[] values, which is why every later
            // read of an actionParams entry casts to String[] and takes element 0.
            actionParams.putAll(request.getParameterMap());
            Map<String, Object> result;
            try
            {
                result = action.execute(actionParams);
            } catch(ConnectServiceException e) {
    			logger.error(e.getMessage(), e);
    			String error = e.getErrorCode().toString();
                addXmlResponse(response, error, e.getMessage());
    			throw new ServletException(e);
    		} catch(APIException e) {
    			logger.error(e.getMessage(), e);
    			throw new ServletException(e);
    		}
            if (action instanceof FetchEventPage){
                String shouldRedirect = request.getParameter("redirect-page");
                String pageType = request.getParameter("page-type");
                // Redirects only when a page type is given and redirect-page is absent or exactly
                // "true"; the target is the result entry keyed by that page type.
                if (null != pageType && (null == shouldRedirect || "true".equals(shouldRedirect))) {
                    StringBuffer cqParams = new StringBuffer();
                    if (null != request.getParameter("idp-data")) {
                        // The query string is built by hand: idp-data=x with campaign-id=7 gives
                        // "?idp-data=x&campaign-id=7", while campaign-id=7 alone gives
                        // "?campaign-id=7".
                        cqParams.append("?idp-data=" + request.getParameter("idp-data"));
                    }
                    if (null != request.getParameter("campaign-id")) {
                        cqParams.append((null != request.getParameter("idp-data") ? "&" : "?")
                                + "campaign-id=" + request.getParameter("campaign-id"));
                    }
                    response.sendRedirect((String) result.get(pageType) + cqParams);
                } else {
                    response.setContentType("application/xml; charset=UTF-8");
                    new XMLOutputter().output(new Document(ConnectUtil.constructXMLResponse(result, "result")),
                            response.getWriter());
                }
            } else if(action instanceof CreateOrUpdateMicrosite || action instanceof ResetTemplate ||
            		action instanceof UpdateTemplate) {
            	// These three actions report only success, because a failure has already left
            	// through the exception path above.
            	addXmlResponse(response, "ok", null);
            } else if (action instanceof ReportMyEventTemplates) {
                response.setContentType("application/xml; charset=UTF-8");
                // The template list from the result is written as the body without being wrapped
                // in another XML element.
                response.getWriter().println(result.get("template-list"));
            } else if (action instanceof DeleteTemplate) {
                response.setContentType("application/xml; charset=UTF-8");
                new XMLOutputter().output(new Document(ConnectUtil.constructXMLResponse(result, "result")),
                        response.getWriter());
            } else if (action instanceof CreateOrUpdateTemplate || action instanceof CopyTemplate) {
                String[] paramType = (String[]) actionParams.get("type");
                String newNodePath = (String) result.get("redirect-to-template");
                // For an event template the client is sent to the landing child node: a result
                // path "/content/a/t" with type=event gives the header value "/content/a/t/" +
                // EVENT_LANDING_NODE + ".html".
                if ((null != paramType && paramType[0].equals("event")) ||
                        action instanceof CreateOrUpdateEventTemplate) {
                    newNodePath = newNodePath + "/" + ContentUtils.EVENT_LANDING_NODE;
                }
                response.addHeader("redirect-to-template", newNodePath + ".html");
            } else if (action instanceof EventRegister) {
                String pipe = null;
                String codeStr = (String) result.get("code");
                String subcodeStr = (String) result.get("subcode");
                // On success the page comes from reg-confirm-page when the request names one,
                // otherwise from reg-form-success, and the new BREEZESESSION is exposed to that
                // page as a request attribute.
                if ("ok".equals(codeStr)) {
                    if(null != actionParams.get("reg-confirm-page")) {
                        pipe = ((String[]) actionParams.get("reg-confirm-page"))[0];
                        request.setAttribute("BREEZESESSION", (String)result.get("BREEZESESSION"));
                    } else {
                        pipe = ((String[]) actionParams.get("reg-form-success"))[0];
                        request.setAttribute("BREEZESESSION", (String)result.get("BREEZESESSION"));
                    }
                    
                } else {
                    // A duplicate registration is redirected to the caller's login-uri with the
                    // login appended; the break ends the action loop, so nothing is forwarded
                    // after the redirect or the 400 error.
                    if ("duplicate".equals(subcodeStr)) {
                        String loginUri = ((String[]) actionParams.get("login-uri"))[0];
                        String login = ((String[]) actionParams.get("login"))[0];
                        if (!isSameHostTarget(request, loginUri)) {
                            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                            break;
                        }
                        response.sendRedirect(loginUri + "&login=" + login);
                        break;
                    } else if ("invalid".equals(codeStr)) {
                        if ("not-allowed".equals(subcodeStr)) {
                            String reasonstr = (String) result.get("reasonfield");
                            // Only an already-registered login is sent on to the success page;
                            // every other not-allowed reason returns to the form with the reason
                            // and the min and max limits as attributes.
                            if ("already-registered-login".equals(reasonstr)) {
                                pipe = ((String[]) actionParams.get("reg-form-success"))[0];
                            } else {
                                pipe = ((String[]) actionParams.get("reg-form-back"))[0];
                            }
                            request.setAttribute("reasonfield", reasonstr);
                            request.setAttribute("min", (String) result.get("min"));
                            request.setAttribute("max", (String) result.get("max"));
                        } else if ("no-access".equals(subcodeStr)) {
                        	pipe = ((String[]) actionParams.get("reg-form-back"))[0];
                            // Builds an absolute URL back to the registration form, keeping
                            // sco-id, and URL-encodes it so that it can travel as the single
                            // "next" value of the Connect login URL.
                            String next = URLEncoder.encode(request.getScheme() + "://" + request.getServerName()
                                    + ":" + request.getServerPort() +  pipe + "?sco-id="
                                    + request.getParameter("sco-id") + "&_charset_=utf-8", "UTF-8");
                            String paramSetLang = request.getParameter("set-lang");
                            String changePasswordReqUrl = connectBaseUrl + "/system/login?"
                                    + "set-lang=" + paramSetLang + "&next=" + next;
                            request.setAttribute("changePasswordReqUrl", changePasswordReqUrl);
                        } else if("format".equals(subcodeStr)) {
                            request.setAttribute("reasonfield", (String) result.get("reasonfield"));
                            pipe = ((String[]) actionParams.get("reg-form-back"))[0];
                        } else {
                            pipe = ((String[]) actionParams.get("reg-form-back"))[0];
                        }
                    } else {
                        // fetch event registration details for rewriting registration form to show the fields
                        Action eventRegDetails = actionMap.get("event-registration-details")[0];
                        try {
                            result = eventRegDetails.execute(actionParams);
                            request.setAttribute("event-field-list", result.get("event-registration-details"));
                        } catch (Exception e) {
                            logger.error(e.getMessage(), e);
                            throw new ServletException(e);
                        }
                        pipe = ((String[]) actionParams.get("reg-form-back"))[0];
                    }
                }
                request.setAttribute("code", codeStr);
                request.setAttribute("subcode", subcodeStr);
                // The forward target comes from a request parameter, so only a path under
                // /content/ is accepted and anything else gets a 400 with no forward.
                if (!isContentPath(pipe)) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    break;
                }
                RequestDispatcher rd = getServletContext().getRequestDispatcher(pipe);
                // The wrapper makes the forwarded request report GET, so the target page is
                // rendered as a page view even when the original request was a POST.
                rd.forward(getWrapper(request), response);
            } else if (action instanceof FetchEventFields) {
                String pipe = null;
                String codeStr = (String) result.get("code");
                String subCode = (String) result.get("subcode");
                String suspendValue = (String) result.get("suspend-value"); 
                // A successful login goes to the login-ok page with the login and the event field
                // list; every other outcome goes to login-failure.
                if ("ok".equals(codeStr)) {
                    pipe = ((String[]) actionParams.get("login-ok"))[0];
                    request.setAttribute("reg-login", ((String[]) actionParams.get("login"))[0]);
                    request.setAttribute("event-field-list", result.get("event-registration-details"));
                } else if ("invalid".equals(codeStr) && "no-access".equals(subCode)) {
                    // Same construction as in the registration branch, except that "next" points
                    // back to the login-ok page rather than the form.
                    String next = URLEncoder.encode(request.getScheme() + "://" + request.getServerName()
                        + ":" + request.getServerPort() +  (((String[]) actionParams.get("login-ok"))[0]) + "?sco-id="
                            + request.getParameter("sco-id") + "&_charset_=utf-8", "UTF-8");
                    String paramSetLang = request.getParameter("set-lang");
                    String changePasswordReqUrl = connectBaseUrl + "/system/login?"
                                + "set-lang=" + paramSetLang + "&next=" + next;
                    request.setAttribute("changePasswordReqUrl", changePasswordReqUrl);
                    pipe = ((String[]) actionParams.get("login-failure"))[0];
                } else {
                    pipe = ((String[]) actionParams.get("login-failure"))[0];
                }
                // These error attributes are set on success too, where they carry the "ok" code
                // and whatever subcode and suspend value the result held.
                request.setAttribute("error-code", codeStr);
                request.setAttribute("error-subcode", subCode);
                request.setAttribute("error-suspend-value", suspendValue);
                if (!isContentPath(pipe)) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    break;
                }
                RequestDispatcher rd = getServletContext().getRequestDispatcher(pipe);
                rd.forward(getWrapper(request), response);
            }  else if (action instanceof ResetPassword) {
                // With a forgot-password page named, the outcome is shown by forwarding to that
                // page; without one, the action's raw XML reply is returned instead.
                if(null != actionParams.get("forgot-password")) {
                    String pipe = ((String[])actionParams.get("forgot-password"))[0];
                    String codeStr = (String) result.get("code");
                    String subCode = (String) result.get("subcode");
                    request.setAttribute("code", codeStr);
                    request.setAttribute("subcode", subCode);
                    if (!isContentPath(pipe)) {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                        break;
                    }
                    RequestDispatcher rd = getServletContext().getRequestDispatcher(pipe);
                    rd.forward(getWrapper(request), response);
                } else {
                    response.setContentType("application/xml; charset=UTF-8");
                    String resultXML = (String) result.get("xml-response");
                    response.getWriter().println(resultXML);
                }
            }else if (action instanceof LoginConnect) {
            	// The Connect session id is stored in a cookie with path "/", so every page on
            	// this host receives it.
            	Cookie userCookie = new Cookie("cqconnectsession", (String) result.get("BREEZESESSION"));
            	userCookie.setPath("/");
            	response.addCookie(userCookie);
            	response.setContentType("application/xml; charset=UTF-8");
                new XMLOutputter().output(new Document(ConnectUtil.constructXMLResponse(result, "result")),
                        response.getWriter());
            } else if (action instanceof LinkAccount) {
                response.setContentType("application/xml; charset=UTF-8");
                new XMLOutputter().output(new Document(ConnectUtil.constructXMLResponse(result, "result")),
                        response.getWriter());
            } else {
                // EventLogin, CallApi, FetchEventList, FetchScoShortcuts
                response.setContentType("application/xml; charset=UTF-8");
                // These actions already return ready-made XML under "xml-response", which is
                // printed unchanged.
                String resultXML = (String) result.get("xml-response");
                response.getWriter().println(resultXML);
            }
        }
    }
    
    private static boolean isSameHostTarget(SlingHttpServletRequest request, String target) {
        if (null == target) {
            return false;
        }
        try {
            URI uri = new URI(target);
            if (null == uri.getScheme()) {
                // The explicit "//" test also covers a scheme-relative target that the parser
                // might not report as having an authority.
                return null == uri.getRawAuthority() && !target.startsWith("//");
            }
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && request.getServerName().equalsIgnoreCase(uri.getHost());
        } catch (URISyntaxException e) {
            // A target that does not parse as a URI counts as foreign.
            return false;
        }
    }

    /** Whether the page a request names to forward to is a content page, a path inside /content/. */
    private static boolean isContentPath(String pipe) {
        if (null == pipe) {
            return false;
        }
        try {
            URI uri = new URI(pipe);
            // The path is normalised before the prefix test, so "/content/../etc/x" becomes
            // "/etc/x" and fails, while "/content/site/p.html?x=1" passes because the query is not
            // part of the path; "/contentx" fails because the prefix needs the slash.
            return null == uri.getScheme() && null == uri.getRawAuthority()
                    && new URI(null, null, uri.getPath(), null).normalize().getPath().startsWith("/content/");
        } catch (URISyntaxException e) {
            // An unparseable target is never forwarded to.
            return false;
        }
    }

    private ServletRequest getWrapper(SlingHttpServletRequest slingRequest)
    {
        // Only getMethod is overridden; parameters, attributes and everything else still come from
        // the wrapped request.
        SlingHttpServletRequestWrapper wrapper = new SlingHttpServletRequestWrapper(
                slingRequest)
        {
            @Override
            public String getMethod()
            {
                return "GET";
            }
        };
        return wrapper;
    }
    
    private void addXmlResponse(SlingHttpServletResponse response, String status, String msg) throws IOException
    {
    	response.setContentType("application/xml; charset=UTF-8");
        // Any status other than "ok" sets HTTP 417, which marks the body as an error report for
        // the client.
        if(status != "ok") {
        	response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }
		PrintWriter output = response.getWriter();
		output.println("<results>");
		output.println("<status>" + status + "</status >");
		if(null != msg) {
			// The message is written inside the element exactly as given, with no escaping.
			output.println("<msg>" + msg + "</msg>");
		}
		output.println("</results>");
		// Closing the writer ends the body, so nothing more can be written to this response
		// afterwards.
		output.close();
    }
    
    /**
     * Supplies the user manager factory that every request hands to its actions under
     * "cq-user-manager-factory".
     */
    protected void bindUserManagerFactory(UserManagerFactory userManagerFactory) {
        this.userManagerFactory = userManagerFactory;
    }

    protected void unbindUserManagerFactory(UserManagerFactory userManagerFactory) {
        // Clears the field only when the service being unbound is the one currently held, so an
        // unbind of an older instance after a newer bind keeps the newer one.
        if (this.userManagerFactory == userManagerFactory) {
            this.userManagerFactory = null;
        }
    }

    protected void bindRepository(SlingRepository repository) {
        // Needed before init runs, because init logs into this repository to choose the action
        // set, and each doPost reads the server URL from it.
        this.repository = repository;
    }

    protected void unbindRepository(SlingRepository repository) {
        // Same identity check as the other unbind methods; once the field is cleared, any later
        // doPost that reaches the server-URL lookup has no repository.
        if (this.repository == repository) {
            this.repository = null;
        }
    }

    protected void bindReplicator(Replicator replicator) {
        // The replicator is passed to actions unchanged under "cq-replicator".
        this.replicator = replicator;
    }

    protected void unbindReplicator(Replicator replicator) {
        // Clears only on an identity match, in the same way as the other services.
        if (this.replicator == replicator) {
            this.replicator = null;
        }
    }
}
