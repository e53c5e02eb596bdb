/*
 * Serves as the single HTTP entry point: service screens each request (self-cluster block,
 * remoting short-circuit, OEM forwarding, HTTPS redirects, CSRF and parameter checks), builds a
 * per-request Context from session, ticket, host, language and cookies, then dispatches to a
 * Handler looked up by request URI in a static registry. getOrCreateSession finds a session in the
 * query string, cookie or Basic header and may mint a new one, while fixupSessions and
 * deleteRedundantCookie write or clear the BREEZESESSION cookie. Sessions carrying the stateful
 * prefix are relayed over HTTP to the stateful server, and the reply is copied back. Handlers must
 * be registered before startup completes, and the default handler exists only after phase two.
 * Throwables raised during dispatch are rendered by the chosen handler and access-logged, and the
 * Context is closed when the main try ends.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.webrtc.CASActionHandler;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Main;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.AuthenticationRequestWrapper;
import com.lanvadex.airspeed.util.HttpConn;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.airspeed.util.URLHelper;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.okta.handle.OktaAuthenticationHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.codec.binary.Base64;
import org.apache.http.auth.AuthenticationException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.ValidationException;

/**
 * All dispatch state here is static, so every servlet instance shares one handler registry, one
 * default handler and one stateful server name.
 */
public final class BaseServlet extends HttpServlet {
    /**
     * Prefixes matched against exception messages in service's catch block to classify a failure
     * as an aborted response rather than a handler error.
     */
    public static final String RESPONSE_ABORTED = "Response Aborted";
    public static final String INVALID_PORT = "Invalid Port";

    /**
     * Accepted values of ConfigProperty.httpReferrerPolicy; service maps 0 to 3 onto
     * Referrer-Policy header values, and "99" or any unlisted value sends no header.
     */
    public static final String REFERRER_POLICY_NO_REFERRER = "0";
    public static final String REFERRER_POLICY_SAME_ORIGIN = "1";
    public static final String REFERRER_POLICY_STRICT_ORIGIN = "2";
    public static final String REFERRER_POLICY_ORIGIN = "3";
    public static final String REFERRER_POLICY_DISABLE_HEADER = "99";

    /**
     * Accepted values of ConfigProperty.blockSWFContentUpload; only the value 1 consults the
     * account's feature setting, and any other value leaves uploads unblocked.
     */
    public static final int SWF_CONTENT_BLOCKED_FOR_EVERYONE = -1;
    public static final int SWF_CONTENT_ALLOWED_FOR_EVERYONE = 0;
    public static final int SWF_CONTENT_BLOCKED_AS_PER_ACCOUNT_VALUE = 1;


    private static final Logger logger = LogManager.getLogger(BaseServlet.class);

    static final long serialVersionUID = 1L;
    /**
     * Keyed by the exact request URI, and also looked up by the "handler" request parameter;
     * entries are added only through registerHandler, which refuses once startup is complete.
     */
    protected static Map<String, Handler> m_handlers = new HashMap<String, Handler>();
    public static final String STATEFUL_PREFIX = "state";
    public static final String FILTER_COOKIE_NAME = "BREEZEFILTER";
    public static final String EXT_AUTH_ATTR = "XAUTH";
    public static final String LOGIN_COOKIE = "BreezeLoginCookie";
    /**
     * Stays null until initializePhaseTwo runs, so service answers 503 for a URI that matches no
     * registered handler before then.
     */
    private static Handler m_defaultHandler;
    /**
     * Host-name prefix of the server that stateful sessions are forwarded to; compared
     * case-insensitively against ConfigProperty.hostName by the forwarding methods.
     */
    private static String m_statefulServer = "";

    /**
     * Runs each handler's static initialization in a fixed order; it shares the class lock with
     * phase two and registerHandler, so these calls never overlap.
     */
    public static synchronized void initializePhaseOne() throws Exception {
        AICCHandler.initialize();
        HTMLHandler.initializeRootImportsAndLanguages();
        XMLHandler.initialize();
        RemotingHandler.initialize();
        MirrorHandler.initialize();
        ClusterHandler.initialize();
        IDPHandler.initialize(); // identity provider handler
        CloudStorRequestHandler.initialize();
        CloudStorResponseHandler.initialize();
        CloudStorResponseForwarder.initialize();
        OktaAuthenticationHandler.initialize(); // Initializes Okta handler
        CASActionHandler.initialize();
    }

    /**
     * Creates the fallback ContentHandler only after the HTML handler's full initialization; any
     * request dispatched before this point that matches no registered URI gets a 503.
     */
    public static synchronized void initializePhaseTwo() throws Exception {
        HTMLHandler.initialize();
        m_defaultHandler = new ContentHandler();
    }

    /**
     * Registration is allowed only while Main.initialized is false, so the map stays fixed while
     * requests are being served; registering the same URL twice replaces the earlier handler.
     */
    public static synchronized void registerHandler(String url, Handler h) {
        if (Main.initialized)
            throw new RuntimeException("Cannot register handlers after startup.");

        m_handlers.put(url, h);
    }

    protected static Handler getHandler(String path) {
        return m_handlers.get(path);
    }

    /**
     * Appends the query string and, only when a query string exists, the URL-encoded POST body
     * parameters after an '&'. For example, query "a=1" with body "b=2" yields "...?a=1&b=2". On
     * any exception it logs and returns whatever has been appended so far.
     */
    private StringBuffer getFullReqURL(HttpServletRequest req) {
        StringBuffer url = URLHelper.getRequestURL(req);
        try {
            if (req.getQueryString() != null) {
                url.append("?");
                url.append(req.getQueryString());
                // Add parameters from a URL-encoded POST body
                String postParams = URLHelper.getNonQueryStringParameters(req);
                if (postParams != null) {
                    url.append("&");
                    url.append(postParams);
                }
            }
        } catch (Exception e) {
            logger.warn("BaseServlet.getFullReqURL(), exception caught, e=" + e);
        }
        return url;
    }

    private static String getRequestHost(HttpServletRequest req) {

        // The raw Host header is normalized by Context.fixHostHeader before it is used for
        // redirects, cookie domains and admin-host comparisons.
        String host = req.getHeader("host");
        host = Context.fixHostHeader(host);

        return host;
    }

    /**
     * Request steps run in a strict order: early rejections and forwards, context construction,
     * security checks, session cookie fixup, response headers, handler choice and dispatch. Any
     * throwable after the Context exists is rendered through the chosen handler in the catch
     * block, and timing is logged after the Context is closed.
     */
    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        long startTime = System.currentTimeMillis();
        long dbQueryTime = 0, xslTransformTime = 0, dbConnectionGetTime = 0, dbConnectionInitTime = 0;

        // Set before any parameter is read, because the container decodes parameters with the
        // encoding that is in effect at the first read.
        req.setCharacterEncoding("utf-8");
        String uri = req.getRequestURI();

        String host = getRequestHost(req);

        if (ConfigProperty.blockSelfClusterRequests) {
            // A request arriving on the cluster port whose remote address equals the local address
            // is refused with 403 before any session work is done.
            if (req.getServerPort() == ConfigProperty.clusterPort && req.getLocalAddr().equals(req.getRemoteAddr())) {
                logger.info("Local address is " + req.getLocalAddr());
                logger.info("Remote address is " + req.getRemoteAddr());
                logger.info("Cluster features can not be called from localhost or current host on this port.");
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Self requests on this port are denied");
                return;
            }
        }

        // AMF bodies and the remoting URI bypass all session, SSL and CSRF handling: a fresh
        // RemotingHandler runs with a null Context, and any throwable it raises is only logged.
        if (null != req.getContentType() && req.getContentType().equals("application/x-amf") ||
                uri.equals("/servlet/remoting")) {
            Handler h = new RemotingHandler();
            try {
                h.service(null, this, req, resp);
            } catch (Throwable e) {
                logger.error("Exception thrown", e);
            }
            return;
        }

        // The session value is used only for logging: the "session" parameter is preferred,
        // otherwise the cookie, and it is masked before it reaches the log.
        String sessionCookieForLog = req.getParameter("session");
        if (sessionCookieForLog == null) {
            sessionCookieForLog = getSessionCookie(req);
        }
        sessionCookieForLog = TextUtil.obfuscateSensitiveData(sessionCookieForLog);
        String remoteAddr = req.getRemoteAddr();

        logger.info("[" + sessionCookieForLog + ":" + remoteAddr + "] " + req.getMethod() + " " + URLHelper.getFullRequestURL(req, true));

        // When an OEM forward host is configured, only selected paths are handled here;
        // everything else is forwarded to that host.
        if (ConfigProperty.oemForwardHost != null) {
            // Redirect plain requests to HTTPS when SSL is required for the web tier
            if (uri == null) uri = "/";
            if (ConfigProperty.oemSSLWeb && ConfigProperty.httpsPort != req.getServerPort() &&
                    ConfigProperty.consolePort != req.getServerPort()) {
                StringBuilder sslURL = new StringBuilder();
                sslURL.append("https://");
                sslURL.append(host == null ? ConfigProperty.adminHost : host);
                sslURL.append(uri);
                if (req.getQueryString() != null) {
                    sslURL.append("?").append(req.getQueryString());
                }

                sendRedirect(resp, sslURL.toString());
                logger.info("[" + sessionCookieForLog + ":" + remoteAddr + "] Redirecting to " + sslURL.toString());
                return;
            } else {
                // The URI is lowercased here, so every later prefix test in service sees
                // lowercase; handler lookup still uses the raw getRequestURI value.
                uri = uri.toLowerCase();
                if (uri.startsWith("/_a") || uri.startsWith("/api/") || uri.startsWith("/common/") || uri.startsWith("/open/")
                        || uri.startsWith("/close/") || uri.startsWith("/idle/") || uri.startsWith("/data/")) {
                    // handled locally below
                } else {
                    // Paths outside the listed prefixes are relayed to the OEM host without a
                    // session cookie; if relaying fails, a plain 500 "Internal error." is written.
                    if (!forwardStatefulReq(req, resp, ConfigProperty.oemForwardHost)) {
                        resp.setContentType("text/plain");
                        resp.getOutputStream().println("Internal error.");
                        resp.setStatus(500);
                    }
                    logger.info("[" + sessionCookieForLog + ":" + remoteAddr + "] Forwarded to " + ConfigProperty.oemForwardHost);
                    return;
                }
            }
        }

        // SSL not enforced for following port:
        // 1. listening to console port
        // 2. inter cluster requests
        boolean enforceSSLPreReq = ConfigProperty.adminProtocol.equals("https://")
                && ConfigProperty.consolePort != req.getServerPort()
                && ConfigProperty.clusterPort != req.getServerPort()
                && !req.getScheme().equalsIgnoreCase("https");

        // This first HTTPS redirect needs no account: it fires when the whole application is
        // SSL-only or the path is the login page, while console, cluster and already-HTTPS
        // requests are exempt through enforceSSLPreReq.
        if (enforceSSLPreReq && (ConfigProperty.sslOnlyApp || uri.equalsIgnoreCase("/system/login"))) {
            enforceSSL(req, resp);
            return;
        }

        boolean CQRequestURI = false;
        String sessionCookie = null;

        // For this request on the admin host, take the session from the Base64-encoded CQ cookie
        if (ConfigProperty.useAccountDomainCookie && uri.startsWith("/admin/event/folder/list") && ConfigProperty.adminHost.equalsIgnoreCase(host)) {
            // Only for the folder-list path on the admin host with account-domain cookies enabled;
            // the CQ value comes from a parameter or cookie and is Base64-decoded into the
            // session.
            String cqCookieValue = getCQCookie(req);
            if (cqCookieValue != null) {
                sessionCookie = new String(Base64.decodeBase64(cqCookieValue), "UTF-8");
                // This flag makes the Context below use the decoded value directly, so
                // getOrCreateSession and its trust checks are skipped for this request.
                CQRequestURI = true;
            }
        }

        Handler h = null;

        // qs holds the URI plus any query string, for example "/path?x=1", or just "/path" when
        // there is no query; it is passed to the Context.
        String qs = req.getQueryString();
        if (qs == null) {
            qs = req.getRequestURI();
        } else {
            qs = req.getRequestURI() + "?" + qs;
        }
        String proto = req.getScheme() + "://" + host;

        // A valid "set-lang" parameter wins and marks the language as an override; otherwise
        // Accept-Language is consulted, and lang stays null if nothing matches.
        String lang = getOverrideLanguage(req);
        boolean overrideLang = lang != null;

        // proto has already been built from the possibly null host; from here on host is never
        // null, so later equalsIgnoreCase calls and Context arguments get "" instead.
        host = (host == null) ? "" : host;

        if (!overrideLang) {
            // pull the default language from the request headers
            lang = getDefaultLanguage(req);
        }

        // the current ticket restriction policy is that ticket requests are
        // only allowed on certain pages
        boolean allowTicket = false;
        // The root path never permits a ticket. With restrictTicketByURI on, only the listed
        // prefixes or a "/default/" segment do; for example "/admin/meeting/abc" is allowed but
        // "/admin/users" is not.
        if (uri != null && !uri.equals("/")) {
            uri = uri.toLowerCase();
            if (ConfigProperty.restrictTicketByURI) {
                if (uri.startsWith("/api/") ||
                        uri.startsWith("/common/") ||
                        uri.startsWith("/admin/meeting/") ||
                        uri.startsWith("/system/download") ||
                        uri.startsWith("/servlet/verify") ||
                        uri.contains("/default/"))
                    allowTicket = true;
            } else
                allowTicket = true;
        }

        Context ctx = null;

        // replace the request with a wrapped one if necessary
        req = replaceRequestIfNecessary(req);

        // Exactly one Context constructor is chosen: a console context for local requests on the
        // console port, the decoded CQ session, a created-if-missing session when there is no
        // ticket, or a ticket context that never creates a session.
        if (ConfigProperty.consolePort == req.getLocalPort() && req.getRemoteAddr().equals(req.getLocalAddr())) {
            ctx = new Context("console", req.getMethod(), req.getLocalPort());
        } else if (CQRequestURI) {
            ctx = new Context(qs, sessionCookie, host,
                    req.getRemoteAddr(), proto, req.getMethod(), req.getParameter("domain"),
                    lang, overrideLang, host, req.getHeader("X-HttpCache-Host"), req.getLocalPort());
        } else if (null == req.getParameter("ticket")) {
            ctx = new Context(qs, getOrCreateSession(req), host,
                    req.getRemoteAddr(), proto, req.getMethod(), req.getParameter("domain"),
                    lang, overrideLang, host, req.getHeader("X-HttpCache-Host"), req.getLocalPort());
        } else {
            ctx = new Context(qs, getOrCreateSession(req, false), req.getParameter("ticket"),
                    host, proto, req.getMethod(), host, req.getLocalPort(),
                    req.getHeader("X-HttpCache-Host"), allowTicket, false);
        }
        ctx.setUserAgent(getUserAgent(req));

        try {
            // On CSRF-protected pages the token is verified for every body type except multipart;
            // a failed check returns at once and no handler runs.
            if (ConfigProperty.csrfTokenProtection) {
                boolean isCSRFProtected = CSRFProtection.isProtected(req, ctx);
                ctx.setIsCSRFProtectedPage(isCSRFProtected);
                ctx.setUri(req.getRequestURI());
                if (isCSRFProtected) {  //Checking the CSRF tokens on csrf protected pages
                    if (ConfigProperty.csrfTrace) {
                        logger.debug("CSRF pages check :: Requested Protected uri : " + uri);
                    }
                    try {
                        // allowing a multipart request as protected call.
                        if ((null == req.getContentType() || !req.getContentType().startsWith("multipart/"))
                                && !CSRFProtection.isTokenVerified(req, ctx, resp)) {
                            return;
                        }
                    } catch (StatusException.Invalid.NoSuchItem e) {
                        logger.error("CSRF couldn't validate an item", e);
                        // h is set before rethrowing so the outer catch can render the error
                        // through the handler that would have served this URI, falling back to the
                        // XML API handler for "/api/xml..." paths.
                        h = m_handlers.get(req.getRequestURI());
                        if (h == null && uri.toLowerCase().startsWith("/api/xml"))
                            h = m_handlers.get("/api/xml"); // XML handler can handle other non-integration APIs too.

                        throw e;
                    } catch (Exception e) {
                        logger.error("Error validating csrf token.", e);
                        h = m_handlers.get(req.getRequestURI());
                        if (h == null && uri.toLowerCase().startsWith("/api/xml"))
                            h = m_handlers.get("/api/xml"); // XML handler can handle other non-integration APIs too.

                        throw e;
                    }
                } else {  //Calling unprotected pages and checking other account-specific APIs.
                    if (ctx.isProtectedAPIOnUnprotectedMethod()) {
                        logger.info("CSRF pages check :: Requested protected uri : " + req.getRequestURI() + " on unprotected method : " + req.getMethod());
                        // The XML handler is chosen before throwing Denied so that the denial is
                        // rendered as an XML API response.
                        h = m_handlers.get("/api/xml");
                        throw new StatusException.NoAccess.Denied();
                    } else if (ConfigProperty.csrfTrace) {
                        logger.debug("CSRF pages check :: Requested Unprotected uri : " + req.getRequestURI());
                    }
                }
                // The CSRF cookie is refreshed on every request while protection is enabled, but
                // only after the token checks above have passed.
                CSRFProtection.setCsrfCookie(req, resp, ctx);
            }

            ValidateInputParams(req);

            try { // redirect to SSL unless enhanced security is disabled for the account
                // This second HTTPS check consults the account's enhanced-security feature; when
                // resolving the account throws NoLogin, the request simply continues over plain
                // HTTP.
                if (enforceSSLPreReq && !FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FEATURE_ENHANCED_SECURITY)) {
                    enforceSSL(req, resp);
                    return;
                }
            } catch (StatusException.NoAccess.NoLogin noLogin) {

            }

            // XML API calls are allowed on the admin domain and are not redirected
            if (!uri.startsWith("/api/xml")) {
                // check if we should redirect admin domain to account url
                if (redirectAdminHostToAccountUrl(ctx, req, resp)) {
                    return;
                }
            }

            // External authentication info left on the request attribute by an earlier stage is
            // copied into the Context so that handlers can read it.
            if (null != req.getAttribute(EXT_AUTH_ATTR))
                ctx.setExtAuthInfo((ExternalAuthenticationInfo) req.getAttribute(EXT_AUTH_ATTR));

            if (null != ctx.getCookie() && ctx.getCookie().startsWith(STATEFUL_PREFIX)) {
                // Cookies that begin with "state" (made from a Basic Authorization header in
                // getOrCreateSession) are relayed to the stateful server; false means this host is
                // that server or relaying failed, and processing continues locally.
                if (forwardStatefulReq(ctx, req, resp))
                    return;
            }
            boolean skipFixupSessions = false;
            // skip session fixup for account domain cookies on the admin host outside enterprise
            if (ConfigProperty.useAccountDomainCookie && ConfigProperty.adminHost.equalsIgnoreCase(ctx.getHost()) && !AccountManager.isEnterprise()) {
                skipFixupSessions = true;
            }

            // set the filter cookie, if applicable
            if (!req.getRequestURI().startsWith("/console")) {
                String filterCookie = getFilterCookie(req);
                if (filterCookie != null)
                    ctx.setFilterFromCookie(filterCookie);

                if (!skipFixupSessions) {
                    fixupSessions(ctx, ctx.getCookie(), req, resp);
                }
                String passcodeCookie = getPasscodeCookie(req);
                if (passcodeCookie != null) {
                    ctx.setPasscodeCookie(passcodeCookie);
                }
            }
            // Set the Referrer-Policy header according to configuration
            if (!ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_DISABLE_HEADER)) {
                // Example mapping: a policy of "2" sends "Referrer-Policy: strict-origin", and
                // "99" skips this whole block.
                if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_NO_REFERRER)) {
                    resp.setHeader("Referrer-Policy", "no-referrer");
                } else if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_SAME_ORIGIN)) {
                    resp.setHeader("Referrer-Policy", "same-origin");
                } else if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_STRICT_ORIGIN)) {
                    resp.setHeader("Referrer-Policy", "strict-origin");
                } else if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_ORIGIN)) {
                    resp.setHeader("Referrer-Policy", "origin");
                }
            }

            // Get SWF Upload blocked feature enabled at account level
            boolean accountLevelBlockSWFUploadValue = false;
            try {
                // An unlisted config value leaves the flag false. If the account lookup throws,
                // the exception is logged and setSWFUploadBlocked is not called at all.
                switch (ConfigProperty.blockSWFContentUpload) {
                    case SWF_CONTENT_BLOCKED_FOR_EVERYONE:
                        accountLevelBlockSWFUploadValue = true;
                        break;
                    case SWF_CONTENT_ALLOWED_FOR_EVERYONE:
                        accountLevelBlockSWFUploadValue = false;
                        break;
                    case SWF_CONTENT_BLOCKED_AS_PER_ACCOUNT_VALUE:
                        accountLevelBlockSWFUploadValue = FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FFEATURE_BLOCK_SWF_UPLOAD);
                        break;
                }
                ctx.setSWFUploadBlocked(accountLevelBlockSWFUploadValue);
            } catch (Exception e) {
                logger.info("Unable to determine SWF Upload status for account ");
            }

            // setting login cookie in context to access it later in service call if required.
            String loginCookie = getLoginCookie(req);
            if (loginCookie != null) {
                ctx.setLoginCookie(loginCookie);
            }

            // get the handler
            if (uri.startsWith("/api/xml") && ctx.isAccountAPICsrfProtected() && ctx.isCSRFExemptAPIPath(uri)) { // unprotected path check
                h = m_handlers.get("/api/xml");
            } else {
                h = m_handlers.get(req.getRequestURI());
            }

            // A "handler" request parameter overrides the URI lookup. An unknown name yields null,
            // which then falls back to the default handler.
            if (null != req.getParameter("handler")) {
                h = m_handlers.get(req.getParameter("handler"));
            }


            // if no handler, then default to ContentHandler
            if (null == h)
                h = m_defaultHandler;


            // If multipart, we have to wrap the handler
            if (null != req.getContentType() && req.getContentType().startsWith("multipart/")) {
                // Multipart bodies keep the chosen handler but have it wrapped, so that the
                // multipart wrapper handles the body before the inner handler runs.
                h = new MultipartHandler(h);
            } else if (null != req.getContentType() && req.getContentType().equals("application/x-amf")) {

                // For remoting, use the remoting handler
                h = new RemotingHandler();
            }

            // h can only be null here before initializePhaseTwo has set the default handler.
            if (h == null) {
                logger.error("BaseServlet BaseService hit before start up process has completed.  Returning 503 error");
                resp.setContentType("text/plain; charset=utf-8");
                resp.getOutputStream().println("Not ready.");
                resp.setStatus(503);
                return;

            } else if (h == m_defaultHandler) {

                // redirect admin domain requests with an account path to the account domain
                String path = URLDecoder.decode(req.getRequestURI(), "utf-8");

                // We need to check for a trailing "/" to verify that it is a short URL.
                if (ConfigProperty.adminHost.equalsIgnoreCase(host) && path.startsWith("/_a") && path.indexOf('/', 3) > 0) {
                    // When the redirect is not sent (bad id or unknown account), the request falls
                    // through to the default handler.
                    if (redirectAdminDomainWithAccountURL(ctx, req, resp, path, host))
                        return;
                }
            }

            // Method and URI are stored on the Context immediately before dispatch, so the handler
            // sees the request that was actually served.
            ctx.setRequestMethod(req.getMethod());

            ctx.setUri(req.getRequestURI());
            // execute the handler
            h.service(ctx, this, req, resp);

        } catch (Throwable e) {
            try {
                // A StatusException becomes the response status; any other throwable leaves the
                // ActionResponse at its default status unless the handler sets one.
                boolean isStatusException = e instanceof StatusException;

                ActionResponse aresp = new ActionResponse();
                ActionRequest areq = new ActionRequest(req.getParameterMap(), ctx);
                boolean isSocketException = e instanceof SocketException;
                boolean isClientAbortException = (e instanceof ClientAbortException);

                // Socket errors, client aborts, messages starting with "Invalid Port", "Response
                // Aborted" or "java.net" all count as aborts: nothing is rendered and only the
                // access log entry is written.
                boolean isInvalidPort = (e.getMessage() != null && e.getMessage().startsWith(INVALID_PORT));
                boolean responseAbort = (isSocketException || isClientAbortException || isInvalidPort || e.getMessage() != null && (e.getMessage().startsWith(RESPONSE_ABORTED) || e.getMessage().startsWith("java.net")));

                if (isStatusException) {
                    aresp.setStatus((StatusException) e);
                }

                String logCode = "";
                if (!responseAbort) {
                    if (logger.isDebugEnabled()) {
                        logger.info("BaseServlet exception: " + e.getMessage(), e);
                    } else {
                        logger.info("BaseServlet exception: " + e.getMessage());
                    }
                    // With no handler the status becomes InternalError and the message is printed
                    // as plain text; otherwise the handler renders the failure in its own format.
                    if (h == null) {
                        logger.error("Handler is null: " + e.getMessage(), e);
                        aresp.setStatus(new StatusException.InternalError(e));
                        resp.getOutputStream().println(String.format("*** Error: %s", e.getMessage()));
                    } else
                        h.parseResponse(ctx, areq, aresp, req, resp);
                    logCode = aresp.getStatus().getLogCode();
                } else {
                    // The access log below records elapsed time in whole seconds by integer
                    // division, so 2500 ms is logged as "2".
                    logCode = isInvalidPort ? "EA_INVALID_PORT" : "EA_RESPONSE_ABORTED";
                }

                // log access
                Log.access.log(aresp.getStatus().getModuleId(), logCode,
                        ctx.getUserDesc(), req.getMethod() + " " + URLHelper.getFullRequestURL(req, true),
                        String.valueOf((System.currentTimeMillis() - startTime) / 1000),
                        aresp.getStatus().getCommentParams(),
                        ctx.getDBLogicalIO(), String.valueOf(ctx.getDBRowUpdateCount()));

            } catch (Throwable ee) {
                // If rendering the error fails as well, a plain-text 500 with the second
                // exception's message is written.
                logger.error(String.format("Base servlet error: %s", ee.getMessage()), ee);
                resp.setContentType("text/plain; charset=utf-8");
                resp.getOutputStream().println(String.format("*** Error: %s", ee.getMessage()));
                resp.setStatus(500);
            }

        } finally {
            try {
                // ctx is always assigned before the main try, so the finally block can read the DB
                // and XSL timings and then close it; if this fails, the timings logged below stay
                // 0.
                dbQueryTime = ctx.getDBStatsCollector().getDBQueryTime();
                dbConnectionInitTime = ctx.getDBStatsCollector().getdBConnectionInitTime();
                dbConnectionGetTime = ctx.getDBStatsCollector().getDBConnectionTime();
                xslTransformTime = ctx.getDBStatsCollector().getXslTransformTime();
                ctx.close();
            } catch (Exception e) {
                logger.error("Exception thrown", e);
            }
        }
        // The DONE line reports milliseconds, unlike the seconds recorded in the access log.
        logger.info(String.format("[%s:%s] DONE total: %sms, queries: %sms, conn: %sms, conn init: %sms, xsl: %s",
                sessionCookieForLog, remoteAddr,
                System.currentTimeMillis() - startTime,
                dbQueryTime,
                dbConnectionGetTime, dbConnectionInitTime, xslTransformTime));
    }


    /**
     * Each listed parameter (currently only "launchuri") is read through ESAPI's validating
     * getter; a ValidationException becomes an IllegalValue status for the request.
     */
    private void ValidateInputParams(HttpServletRequest req) throws StatusException {
        // Validates selected request parameters through ESAPI
        ArrayList<String> reqParams = new ArrayList();
        reqParams.add("launchuri");
        String param;
        try {
            for (int i = 0; i < reqParams.size(); i++) {
                param = reqParams.get(i);
                ESAPI.httpUtilities().getParameter(req, param);
            }
        } catch (ValidationException e) {
            throw new StatusException.Invalid.IllegalValue(FieldName.AF_AD_BASE_URL, 0);
        }
    }

    /*
     * Wraps XML API requests that carry an XML body
     * in an AuthenticationRequestWrapper
     */
    private HttpServletRequest replaceRequestIfNecessary(HttpServletRequest req) throws ServletException {
        // Only "/api/xml" requests that XMLHandler.containsXML accepts are wrapped; a wrapping
        // AuthenticationException surfaces as a ServletException thrown from service before any
        // Context exists.
        if (req.getRequestURI().contains("/api/xml") && XMLHandler.containsXML(req)) {
            try {
                AuthenticationRequestWrapper req1 = new AuthenticationRequestWrapper(req);
                return req1;
            } catch (AuthenticationException ex) {
                throw new ServletException("Unable to wrap the request", ex);
            }
        }
        return req;
    }

    // Redirects the request to its HTTPS equivalent
    private void enforceSSL(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        //user is forcing SSL, but is requesting non-SSL
        String fullRequestUrl = getFullReqURL(req).toString();
        String redirectUrl = fullRequestUrl.replaceFirst(":" + req.getServerPort(), "");

        // Switch the URL to https without the port number
        redirectUrl = "https" + redirectUrl.substring(redirectUrl.indexOf("://"));
        // set HSTS header if enabled by User
        if (ConfigProperty.enableHSTS) {
            // 31536000 seconds is 365 days; the header is set before the redirect is sent.
            resp.setHeader("Strict-Transport-Security", "max-age=31536000; includeSubDomains");
        }
        sendRedirect(resp, redirectUrl);
        if (logger.isDebugEnabled()) {
            logger.debug("Redirecting to enforce SSL from '" + fullRequestUrl + "' to '" + redirectUrl + "'");
        }
    }

    private static String removePortFromUrl(HttpServletRequest req, String url) {
        String newUrl = url;
        if (ConfigProperty.httpsPort == req.getServerPort()) {
            newUrl = newUrl.replaceFirst(":" + ConfigProperty.httpsPort, "");
            newUrl = "https" + newUrl.substring(newUrl.indexOf("://"));
        } else if (ConfigProperty.httpPort == req.getServerPort()) {
            newUrl = newUrl.replaceFirst(":" + ConfigProperty.httpPort, "");
        }
        return newUrl;
    }

    /**
     * Returns true only after sending a redirect from the admin host to the account's own domain,
     * with the "/_a<id>" segment removed; a non-numeric id or an account that fails to load
     * returns false.
     */
    private static boolean redirectAdminDomainWithAccountURL(Context ctx, HttpServletRequest req, HttpServletResponse resp, String path, String host) throws Exception {
        Long accountId = getAccountIdFromPath(path);
        if (accountId != null) {
            Row accountInfo = null;
            try {
                // A failed account fetch is ignored on purpose, which leaves accountInfo null so
                // no redirect is sent.
                accountInfo = ctx.fetch(new Account(Row.emptyRow().set(Account.ID, accountId.longValue())));
            } catch (Exception e) {
                //ignore it
            }
            if (accountInfo != null) {
                String accountDomain = accountInfo.getString(Account.DOMAIN_NAME);
                String fullRequestUrl = URLHelper.getFullRequestURL(req).toString();
                String redirectUrl = fullRequestUrl.replaceFirst(host, accountDomain);
                redirectUrl = redirectUrl.replaceFirst("/_a" + accountId, "");
                // The port is removed only for ports 80 and 443, and then only when it matches the
                // configured HTTP or HTTPS port.
                if (req.getServerPort() == 80 || req.getServerPort() == 443) {
                    // Redirecting to account domain with default port so removing from url.
                    redirectUrl = removePortFromUrl(req, redirectUrl);
                }

                sendRedirect(resp, redirectUrl);
                if (logger.isDebugEnabled()) {
                    logger.debug("Redirecting admin domain request from '" + fullRequestUrl + "' to '" + redirectUrl + "'");
                }
                return true;
            }
        }
        return false;
    }

    private static Long getAccountIdFromPath(String path) {
        Long accountId = null;
        // Precondition: the path has a '/' after index 3. For "/_a123/x", indexOf gives 6 and the
        // substring is "123"; for "/_aabc/x", parsing fails and null is returned.
        String accountIdStr = path.substring(3, path.indexOf('/', 3));
        if (accountIdStr != null && accountIdStr.length() > 0) {
            try {
                accountId = Long.parseLong(accountIdStr);
            } catch (NumberFormatException e) {
                //ignore it
            }
        }
        return accountId;
    }

    private static String getOverrideLanguage(HttpServletRequest req) {
        // Returns the "set-lang" value only when LocalizedMessages knows that language; otherwise
        // null.
        String lang = req.getParameter("set-lang");
        if (LocalizedMessages.hasLanguage(lang)) {
            return lang;
        }
        return null;
    }

    private static String getDefaultLanguage(HttpServletRequest req) {
        // Tries each Accept-Language entry in header order, with its ";q=" part dropped and
        // lowercased, then without its country code. For example, "fr-CA;q=0.9, en" tests "fr-ca",
        // then "fr", before "en".
        String lang = req.getHeader("Accept-Language");
        if (lang != null) {
            String[] langs = lang.split(",");
            for (int i = 0; i < langs.length; i++) {
                lang = langs[i];
                if (lang.indexOf(';') > 0)
                    lang = lang.substring(0, lang.indexOf(';'));
                lang = lang.trim().toLowerCase();
                if (LocalizedMessages.hasLanguage(lang)) {
                    return lang;
                } else {
                    // strip off country code if necessary and test again
                    if (lang.indexOf('-') > 0) {
                        lang = lang.substring(0, lang.indexOf('-'));
                        if (LocalizedMessages.hasLanguage(lang)) {
                            return lang;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolution order: a "session=" value in the raw query string, then the session cookie, then
     * a Basic Authorization header. With create set, a URL-supplied session must be active or
     * extendable, and a new one is minted when creation is allowed and no usable prefixed session
     * remains.
     */
    public static String getOrCreateSession(HttpServletRequest req, boolean create) {
        String sid = null;
        String sid_cookie = null;
        boolean sidCookieInUse = false;
        String q = req.getQueryString();
        // The value is cut from the raw query up to the next '&' and is not URL-decoded. For
        // example, "a=1&session=abc&b=2" yields "abc".
        int chop = (null == q) ? -1 : q.indexOf("session=");
        if (chop >= 0) {
            sid = q.substring(chop + "session=".length());
            chop = sid.indexOf("&");
            if (chop >= 0) {
                sid = sid.substring(0, chop);
            }
        }


        // We need to track this independent value for a moment
        sid_cookie = getSessionCookie(req);

        // fall back to the session cookie
        if (sid == null) {
            // sidCookieInUse records that sid came from the cookie, so the fallback at the trust
            // check does not test the same cookie twice.
            sid = sid_cookie;
            sidCookieInUse = true;
        }

        // if there's a Basic ###, and no session, just format this into a session that
        // we will know about
        if (null == sid && null == req.getAttribute(EXT_AUTH_ATTR)) {
            // Only when there is no session and no external auth attribute: "Basic XYZ" becomes
            // "stateXYZ", which service later treats as a stateful session to forward.
            String auth = req.getHeader("Authorization");
            if (null != auth && auth.startsWith("Basic ")) {
                sid = STATEFUL_PREFIX + auth.substring(6);
            }
        }

        // if no session and not create, return null;
        if (create) {
            boolean allowSessionCreation = true;
            // With limited XML API session creation, "/api/xml" calls may create a session only
            // when one of their actions allows it; all other URIs may always create one.
            if (ConfigProperty.limitedXMLAPISessionCreation) {
                allowSessionCreation = !req.getRequestURI().contains("/api/xml") || hasXMLAPIActionThatAllowsSessionCreation(req);
            }

            // Stateful values skip the trust check. Any other value is kept only if it has an
            // active session or keepSessionAlive extends it; otherwise it is dropped, and a
            // separate cookie value is tried next.
            if (sid != null && !sid.startsWith(STATEFUL_PREFIX)) {
                // Verify that the value of the session cookie sent with the URL is trusted.
                // Accept the value if there is an active session associated with it OR
                // if it is allowed to keep a session alive longer under certain cases.
                Context c = null;
                try {
                    c = new Context("AutoGenerate");
                    if (!CoreDAL.hasActiveSession(c, sid) && !keepSessionAlive(c, sid, req)) {
                        // Session value sent with the URL is untrusted.
                        logger.info("Session value " + TextUtil.obfuscateSensitiveData(sid) + " sent with URL is not trusted.");
                        sid = null;
                        if (!sidCookieInUse && null != sid_cookie) {
                            if (!CoreDAL.hasActiveSession(c, sid_cookie) && !keepSessionAlive(c, sid_cookie, req)) {
                                if (allowSessionCreation) {
                                    logger.info("No active session cookie found.  We need to re-generate it.");
                                } else {
                                    logger.info("No active session cookie found.  No need to re-generate it, since this call does not allow session creation.");
                                }
                            } else {
                                sid = sid_cookie;
                                logger.info("Active session cookie found.  No need to re-generate a new one.");
                            }
                        }
                    }
                } catch (Exception e) {
                    // nothing to do here - if there is an exception, we don't have an active session
                } finally {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
            }

            // A new session is minted when creation is allowed and sid is missing or lacks the
            // configured DB prefix; the user agent is logged with the masked new value.
            if (allowSessionCreation && (null == sid || !sid.startsWith(ConfigProperty.dbPrefix))) {
                sid = generateSessionCookie();
                String sidForLog = TextUtil.obfuscateSensitiveData(sid);

                logger.info("[" + sidForLog + ":" + req.getRemoteAddr() + "] Agent: " + req.getHeader("User-Agent"));
            }
        }

        return sid;
    }

    /**
     * For an XML body, creation is allowed if any <action> child of the root names an allowing
     * action; for URL-encoded calls, only the "action" parameter is checked. A parse error, or any
     * path other than "/api/xml", yields false.
     */
    private static boolean hasXMLAPIActionThatAllowsSessionCreation(HttpServletRequest req) {
        boolean allowsSessionCreation = false;
        if (req.getRequestURI().contains("/api/xml")) {
            if (XMLHandler.containsXML(req)) {
                try {
                    Document doc = SAXParserFactory.getSAXBuilder().build(req.getInputStream());
                    Element root = doc.getRootElement();
                    List<Element> actionsList = root.getChildren("action");
                    allowsSessionCreation = actionsList.stream().
                            map(action -> action.getAttributeValue("name")).anyMatch(actionName -> actionAllowsSessionCreation(actionName));
                } catch (Exception e) {
                    //Don't allow session creation if any problem.
                }
            } else {
                //Request url encoded
                if (actionAllowsSessionCreation(req.getParameter("action"))) {
                    allowsSessionCreation = true;
                }
            }
        }
        return allowsSessionCreation;

    }

    private static boolean actionAllowsSessionCreation(String actionName) {
        try {
            // An action that ActionDispatcher rejects with an exception, for example an undefined
            // name, is treated as not allowing session creation.
            return ActionDispatcher.actionAllowsSessionCreation(actionName);
        } catch (Exception e) {
            //Action might not be defined, if it throws exception. If not an allowed action.
            return false;
        }
    }

    // check if it is OK to allow a session to continue even though it has expired
    private static boolean keepSessionAlive(Context ctx, String sid, HttpServletRequest req) {
        // A session may be extended when the request's "session_id" matches a transcript for the
        // sco-id, or when the session holds an open-meeting ticket, each within its configured
        // maximum age; a successful check also pushes the expiry date forward.
        boolean extend = false;
        String sessionId = req.getParameter("session_id");
        String scoId = req.getParameter("sco-id");
        if (scoId != null) {
            // Anything after ';' in the sco-id is dropped, so "123;x" becomes "123" before the
            // lookup.
            int chop = scoId.indexOf(";");
            if (chop != -1)
                scoId = scoId.substring(0, chop);
        }

        try {
            // sessions for non-authenticated meetings or content items can be extended for a short period
            if (sessionId != null)
                extend = CoreDAL.hasTranscriptByTicketAndScoId(ctx, sessionId, scoId, ConfigProperty.maxAgeSessionExtensionForContent);

            // sessions for open meetings can be extended for a short period
            if (!extend)
                extend = CoreDAL.hasOpenMeetingTicket(ctx, sid, ConfigProperty.maxAgeSessionExtensionForMeetings);
        } catch (Exception e) {
            extend = false;
        }

        // if it's OK to keep the session, then we extend its expiration date
        if (extend) {
            try {
                CoreDAL.extendSessionExpirationDate(ctx, sid);
                logger.info("BaseServlet.keepSessionAlive(), extending session cookie");
            } catch (Exception e) {
                // If extending the expiry fails, false is returned, so the caller treats the
                // session as untrusted.
                extend = false;
                logger.warn("BaseServlet.keepSessionAlive(), exception caught extending session, exception=" + e + ", cookie=" + TextUtil.obfuscateSensitiveData(sid));
            }
        }

        return (extend);
    }

    public static String generateSessionCookie() {
        // The DB prefix plus "breez" is the same prefix that getSessionCookie requires, so minted
        // sessions are accepted when they come back as cookies.
        return ConfigProperty.dbPrefix + "breez" + SecureHashUtil.getRandomString(16);
    }

    private static String getOrCreateSession(HttpServletRequest req) {
        // Always allows creation, so with session creation permitted the result is non-null.
        return getOrCreateSession(req, true);
    }

    // A utility function to determine whether the request carries a session
    public static boolean hasSession(HttpServletRequest req) {
        // Uses create=false, so no session is minted and no trust check runs; a Basic
        // Authorization header alone counts as a session.
        return getOrCreateSession(req, false) != null;
    }

    // returns the BREEZESESSION cookie with the current db prefix, or the legacy cookie
    protected static String getSessionCookie(HttpServletRequest req) {

        // Only a BREEZESESSION cookie whose value starts with the current DB prefix plus "breez"
        // is accepted, and the first such cookie wins. Otherwise the configured legacy cookie's
        // value is returned without a prefix check.
        StringBuilder builder = new StringBuilder();
        builder.append(ConfigProperty.dbPrefix);
        builder.append("breez");
        String prefix = builder.toString();

        Cookie[] cookies = req.getCookies();
        for (int i = 0; (cookies != null) && (i < cookies.length); i++)
            if (cookies[i].getName().equals("BREEZESESSION")) {
                String value = cookies[i].getValue();

                // Only accept cookies that begin with the correct db prefix
                if (value.startsWith(prefix)) {
                    return value;
                }
            }

        if (null != ConfigProperty.legacyCookieName) {
            for (int i = 0; (cookies != null) && (i < cookies.length); i++)
                if (cookies[i].getName().equals(ConfigProperty.legacyCookieName)) {
                    return cookies[i].getValue();
                }
        }

        return null;
    }

    //returns the CQBREEZESESSION
    protected static String getCQCookie(HttpServletRequest req) {
        // The "session-connect-cq" parameter takes precedence over the CQBREEZESESSION cookie;
        // service Base64-decodes whichever value is returned.
        if (req.getParameter("session-connect-cq") != null)
            return req.getParameter("session-connect-cq");


        Cookie[] cookies = req.getCookies();
        for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
            if (cookies[i].getName().equals("CQBREEZESESSION")) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    protected static String getPlatformCookie(HttpServletRequest req) {
        // The "platform" parameter takes precedence over the cookie of the same name; getUserAgent
        // uses the result to detect "iPad".
        if (req.getParameter("platform") != null)
            return req.getParameter("platform");

        Cookie[] cookies = req.getCookies();
        for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
            if (cookies[i].getName().equals("platform")) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    protected static String getFilterCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
            if (cookies[i].getName().equals(FILTER_COOKIE_NAME)) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    /**
     * Each cookie getter returns the first cookie with the matching name, or null when there are
     * no cookies or no match.
     */
    protected static String getPasscodeCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
            if (cookies[i].getName().equals("BreezePasscodeCookie")) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    protected static String getLoginCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
            if (cookies[i].getName().equals(LOGIN_COOKIE)) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    protected static void logoff(Context ctx, HttpServletResponse resp) throws Exception {
        // Logging off only expires redundant BREEZESESSION cookies; it does nothing on enterprise
        // installs.
        deleteRedundantCookie(ctx, resp);
    }

    protected static void fixupSessions(Context ctx, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // The cookie is written only when the session differs from the one the browser already
        // sent. Without a cookie domain it is skipped on non-enterprise installs, so Domain is
        // added exactly when a domain was found.
        if ((sid != null) && (!sid.equals(getSessionCookie(req)))) {
            String domainCookie = getCookieDomain(ctx, ConfigProperty.useAccountDomainCookie);
            if (domainCookie.isEmpty() && !AccountManager.isEnterprise()) {
                return;
            }
            boolean sendCookieViaSecureProtocol = true;
            try {
                // Secure follows the account's SSL-only setting, and the flag becomes false if
                // that lookup fails.
                sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp(ctx.getReqAccount());
            } catch (Exception e) {
                sendCookieViaSecureProtocol = false;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("BREEZESESSION");
            sb.append("=");
            sb.append(sid);
            sb.append("; HttpOnly");
            if (!domainCookie.isEmpty() || !AccountManager.isEnterprise()) {
                sb.append("; Domain=").append(domainCookie);
            }
            if (sendCookieViaSecureProtocol) {
                sb.append("; Secure");
            }

            // The session cookie is written directly as a Set-Cookie header
            sb.append("; Path=/");
            // setHeader replaces any Set-Cookie header set earlier on this response, so this must
            // be the last cookie written through setHeader.
            resp.setHeader("Set-Cookie", sb.toString());
        }
    }

    // Removes session cookies set on the other cookie domain and on the admin host.
    protected static void deleteRedundantCookie(Context ctx, HttpServletResponse resp) throws Exception {
        // Expires BREEZESESSION on the domain of the cookie scheme not currently in use (the
        // inverted useAccountDomainCookie flag) and on the admin host, with max-age 0 and path "/"
        // so that the browser drops them.
        if (AccountManager.isEnterprise()) {
            return;  //If it is enterprise version don't do anything.
        }
        boolean sendCookieViaSecureProtocol = true;
        try {
            sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp(ctx.getReqAccount());
        } catch (Exception ex) {
            sendCookieViaSecureProtocol = false;
        }

        String oldDomainCookie = getCookieDomain(ctx, !ConfigProperty.useAccountDomainCookie);
        if (!oldDomainCookie.isEmpty()) {  //Removing the old one
            Cookie cookie = new Cookie("BREEZESESSION", "");
            cookie.setPath("/");
            cookie.setMaxAge(0);
            cookie.setDomain(oldDomainCookie);
            cookie.setSecure(sendCookieViaSecureProtocol);
            resp.addCookie(cookie);

        }
        Cookie cookieOnAdminHostDomain = new Cookie("BREEZESESSION", "");  // Deleting the cookie from admin host
        cookieOnAdminHostDomain.setPath("/");
        cookieOnAdminHostDomain.setMaxAge(0);
        cookieOnAdminHostDomain.setDomain(ConfigProperty.adminHost);
        cookieOnAdminHostDomain.setSecure(sendCookieViaSecureProtocol);
        resp.addCookie(cookieOnAdminHostDomain);
    }

    protected static boolean forwardInternalStatefulReq(Context ctx, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Same as forwardStatefulReq below, but it targets the request's local port instead of the
        // configured HTTP port.
        String sid = getOrCreateSession(req);
        fixupSessions(ctx, sid, req, resp);

        // forward the request to the 'stateful' server, so it can handle it.
        if (ConfigProperty.hostName.toLowerCase().startsWith(m_statefulServer.toLowerCase()))
            return false;

        return forwardStatefulReq(req, resp, m_statefulServer + ":" + req.getLocalPort(), req.getServerName(), sid);
    }

    protected static boolean forwardStatefulReq(Context ctx, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // The session cookie is fixed up before the host test, so the browser gets it even when
        // this host handles the request itself and false is returned.
        String sid = getOrCreateSession(req);
        fixupSessions(ctx, sid, req, resp);

        // forward the request to the 'stateful' server, so it can handle it.
        if (ConfigProperty.hostName.toLowerCase().startsWith(m_statefulServer.toLowerCase()))
            return false;

        return forwardStatefulReq(req, resp, m_statefulServer + ":" + ConfigProperty.httpPort, req.getServerName(), sid);
    }

    protected static boolean forwardStatefulReq(HttpServletRequest req, HttpServletResponse resp, String host) {
        // Uses one host value for both the connection and the Host header, and passes no session
        // cookie.
        return forwardStatefulReq(req, resp, host, host, null);
    }

    /* Forward request to a different server and copy its response back */
    protected static boolean forwardStatefulReq(HttpServletRequest req, HttpServletResponse resp, String host, String hostName, String cookie) {

        // Returns true once the remote status, headers and body have been copied into resp. Any
        // exception returns false, so the caller can answer locally or with an error.
        HttpConn con = null;
        try {
            // Always connects over plain http; the query string is passed raw, or re-encoded when
            // encodeForwardedQueryString is on.
            con = new HttpConn("http://" + host + req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + (ConfigProperty.encodeForwardedQueryString ? URLHelper.getEncodedQueryStringParameters(req) : req.getQueryString())));
            con.setHost(hostName);

            boolean hasCookies = false;
            Enumeration headerNames = req.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String name = (String) headerNames.nextElement();
                Enumeration headerValues = req.getHeaders(name);
                while (headerValues.hasMoreElements()) {
                    String value = (String) headerValues.nextElement();
                    con.setRequestProperty(name, value);
                }
                // hasCookies becomes true only when an incoming header is named exactly
                // "Set-Cookie".
                hasCookies |= name.equals("Set-Cookie");
            }

            // pass the session along when the request carries no cookie header
            if (!hasCookies && null != cookie)
                con.setRequestProperty("Set-Cookie", "BREEZESESSION=" + cookie);


            // GET sends no body. Other methods send the URL-encoded body parameters with their
            // length, along with the request input stream. A SocketException while sending is
            // ignored, and the response is still read.
            try {
                if (req.getMethod().equals("GET"))
                    con.sendRequest("GET ", 0, null);
                else {
                    String params = URLHelper.getNonQueryStringParameters(req);
                    int dataLen = (params != null ? params.length() : 0);
                    con.sendRequest(req.getMethod() + " ", dataLen, params, req.getInputStream());
                }
            } catch (SocketException e) {
            }


            resp.setStatus(con.getResponseCode());
            Iterator headerIterator = con.getHeaders().iterator();
            while (headerIterator.hasNext()) {
                String hdr = (String) headerIterator.next();

                if (hdr.startsWith("Location") && ConfigProperty.httpsPort == req.getServerPort() && hdr.substring(hdr.indexOf(':')).startsWith(": http://admin")) {
                    resp.setHeader("Location", "https://" + hdr.substring(hdr.indexOf(':') + 9));
                } else if (hdr.startsWith("Transfer-Encoding")) {
                    // do nothing
                } else
                    resp.setHeader(hdr.substring(0, hdr.indexOf(':')), hdr.substring(hdr.indexOf(':') + 2));
            }
            // A body is copied only if non-empty, with the remote content type, and the output
            // stream is closed afterwards.
            if (con.getData() != null && con.getData().length > 0) {
                OutputStream out = resp.getOutputStream();
                resp.setContentLength(con.getData().length);
                resp.setContentType(con.getContentType());
                out.write(con.getData());
                out.close();
            }
        } catch (Exception e) {
            logger.error("Could not forward stateful request to " + host + ".  Server dead?");
            return false;
        } finally {
            if (con != null)
                try {
                    con.close();
                } catch (Exception e1) {
                }
        }


        if (ConfigProperty.httpTrace)
            logger.info("Forwarded to " + host + ": " + req.getMethod() + " " + URLHelper.getFullRequestURL(req, true));

        return true;
    }

    private static String getUserAgent(HttpServletRequest req) {
        // A platform value of "iPad" (any case) replaces the whole user agent and is returned as
        // sent.
        String isIPADVersionAbove13 = getPlatformCookie(req);
        if (isIPADVersionAbove13 != null && isIPADVersionAbove13.equalsIgnoreCase("iPad")) {
            return isIPADVersionAbove13;
        }

        String ua = req.getHeader("user-agent");

        // if the user agent indicates this is an appshell, then construct a modified UA
        // that includes any UA values from the appshell adapter.
        if (null != req.getHeader("ua-os")) {
            ua += "; ua-os=" + req.getHeader("ua-os");
            if (null != req.getHeader("ua-color"))
                ua += "; ua-color=" + req.getHeader("ua-color");
            if (null != req.getHeader("ua-pixels"))
                ua += "; ua-pixels=" + req.getHeader("ua-pixels");
            if (null != req.getHeader("ua-cpu"))
                ua += "; ua-cpu=" + req.getHeader("ua-cpu");
            if (null != req.getHeader("ua-voice"))
                ua += "; ua-voice=" + req.getHeader("ua-voice");
            if (null != req.getHeader("ua-language"))
                ua += "; ua-language=" + req.getHeader("ua-language");
        }

        return ua;
    }

    /**
     * Returns the request account's domain when useAccountDomain is set, otherwise the configured
     * domainCookie; "" when neither is available or the account lookup throws.
     */
    private static String getCookieDomain(Context ctx, boolean useAccountDomain) {
        String domainCookie = "";

        if (useAccountDomain) {
            try {
                String accountDomain = ctx.getAccountDomain(ctx.getReqAccount());
                if (!accountDomain.isEmpty()) {
                    domainCookie = accountDomain;
                }
            } catch (Exception e) {
                logger.warn("Account domain does not exist.");
            }
        } else {
            if (ConfigProperty.domainCookie != null && ConfigProperty.domainCookie.length() > 0) {
                domainCookie = ConfigProperty.domainCookie;
            }
        }
        return domainCookie;
    }

    public static void setStatefulServer(String name) {
        // Concatenating with "" turns a null argument into the text "null".
        m_statefulServer = "" + name;
    }

    static Pattern cleanupPattern = Pattern.compile("[\r\n]");

    public static void sendRedirect(HttpServletResponse resp, String url) throws IOException {
        // Splitting with a limit of 2 keeps only the text before the first CR or LF, so "/a\r\nX"
        // redirects to "/a" and the discarded part is logged.
        String clean[] = cleanupPattern.split(url, 2);

        if (clean.length > 1)
            logger.info("Invalid characters in redirect: " + url + " - sending: " + clean[0]);

        // remove all lines to prevent CRLF injection attack
        clean[0] = TextUtil.removeCRLF(clean[0]);
        // convert vertical bars
        clean[0] = TextUtil.encodeVerticalBar(clean[0]);

        // The container's sendRedirect sees only the first line, with CR/LF removed and vertical
        // bars encoded.
        resp.sendRedirect(clean[0]);
    }

    // check if we should redirect admin domain request to account URL
    public static boolean redirectAdminHostToAccountUrl(Context ctx, HttpServletRequest req, HttpServletResponse resp) {
        // Redirects only when the request is on the admin host and the Context's account domain is
        // known and differs from the admin host. The host is replaced, any "/_a<id>" segment is
        // dropped, and the configured port is removed.
        String accountName = null;  // account domain name
        String host = ctx.getHost(); // user request host

        try {
            accountName = ctx.getAccountDomain();
            // don't redirect in case admin domain match account domain name
            if (accountName != null && !accountName.equalsIgnoreCase(ConfigProperty.adminHost)) {
                if (ConfigProperty.adminHost.equalsIgnoreCase(host)) {
                    String fullRequestUrl = URLHelper.getFullRequestURL(req).toString();
                    String redirectUrl = fullRequestUrl.replaceFirst(host, accountName);

                    String path = URLDecoder.decode(req.getRequestURI(), "utf-8"); //Decoding is just to escape special character
                    // For "/_a42/x", the "/_a42" segment is removed from the redirect URL; a
                    // non-numeric id leaves the URL unchanged.
                    if (path.startsWith("/_a") && path.indexOf('/', 3) > 0) {
                        // /_axxxxx/....  is received in req.getRequestURI()
                        Long accountId = getAccountIdFromPath(path);
                        if (accountId != null) {
                            redirectUrl = redirectUrl.replaceFirst("/_a" + accountId, ""); // validating account id, and removing from the path
                        }
                    }

                    // Removing the configured HTTP/HTTPS port from url before redirect.
                    redirectUrl = removePortFromUrl(req, redirectUrl);

                    sendRedirect(resp, redirectUrl);

                    if (logger.isDebugEnabled()) {
                        logger.debug("Redirecting generic cluster request from '" + fullRequestUrl + "' to '" + redirectUrl + "'");
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, for example an unresolved account domain, is logged and yields false,
            // so service continues with normal dispatch.
            logger.info("Can't redirect from admin host to account url, account name isn'n set");
        }
        return false;
    }
}
