/*
 * Sends every HTTP request of the web application through one servlet entry point, which decides
 * step by step whether to reject, redirect, forward or hand the request to a feature handler.
 * service() runs that pipeline: port and static-content checks, a remoting bypass, CORS,
 * forwarding to another host, SSL redirects, building a Context, CSRF checks, cookie handling and
 * handler choice. One catch renders any failure through the chosen handler. Static helpers find,
 * check and create session ids, write or delete session cookies, build signed recording redirects,
 * and proxy requests to a stateful server named in shared static state.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.jwt.JwtAuthHandler;
import com.adobe.connect.webrtc.CASUrlWrapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.Hashing;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.ui.Feature;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.AuthenticationRequestWrapper;
import com.lanvadex.airspeed.util.HttpConn;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.airspeed.util.URLHelper;
import com.lanvadex.breeze.account.AccountLockService;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetChannelTicket;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.auth.AuthenticationException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.ValidationException;

/**
 * Overrides service(HttpServletRequest, HttpServletResponse) directly. Because of that,
 * HttpServlet's per-method dispatch to doGet, doPost and so on is bypassed, and every verb,
 * OPTIONS included, passes through the single pipeline below.
 */
public final class BaseServlet
extends HttpServlet {

    /**
     * Rebuilds the URL the client asked for: the request URL, then "?query" when a query string
     * exists, then "&" plus the body parameters from URLHelper. Body parameters are added only
     * inside the query-string branch. Any exception is logged, and whatever was built so far is
     * returned, so callers always get a non-null buffer.
     */
    private StringBuffer getFullReqURL(HttpServletRequest req) {
        StringBuffer url = URLHelper.getRequestURL(req);
        try {
            if (req.getQueryString() != null) {
                url.append("?").append(req.getQueryString());
                String postParams = URLHelper.getNonQueryStringParameters(req);
                if (postParams != null) {
                    url.append("&").append(postParams);
                }
            }
        }
        catch (Exception e) {
            BaseServlet.logger.warn("BaseServlet.getFullReqURL(), exception caught, e=" + e);
        }
        return url;
    }
    
    
    /**
     * Reads the raw Host header and passes it through Context.fixHostHeader. getSessionHeader and
     * SetCORSHeaders use it so that the session header name is worked out from the same host value
     * that service() uses.
     */
    private static String getRequestHost(HttpServletRequest req) {
        String host = req.getHeader("host");
        host = Context.fixHostHeader(host);        
        return host;
    }
    
    
    /**
     * Handles each request in a fixed order, and many steps may end it early with a response
     * already sent. Every path that reaches the main try block has a Context by then. The finally
     * block always reads that Context's DB statistics and closes it, and a timing line is logged
     * at the end unless a Throwable escapes before the try.
     */
    public void service(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
    {
        // startTime is used twice: the access log reports whole seconds and the final DONE line
        // reports milliseconds. The four DB and XSL timers stay zero unless the finally block can
        // read them from the Context.
        long startTime = System.currentTimeMillis();
        
        long dbQueryTime = 0L;
        long xslTransformTime = 0L;
        long dbConnectionGetTime = 0L;
        long dbConnectionInitTime = 0L;
        // Must run before any parameter or body is read, because the servlet container fixes the
        // request encoding on first access. If this call moved below getParameter, non-ASCII form
        // values would be decoded with the container default.
        req.setCharacterEncoding("utf-8");
        
        String uri = req.getRequestURI();
        String host = getRequestHost(req);
        
        /*
         * Cluster port validation:
         * requests to the cluster port from the current host are forbidden
         */
        if (ConfigProperty.blockSelfClusterRequests && req.getServerPort() == ConfigProperty.clusterPort && req.getLocalAddr().equals(req.getRemoteAddr())) {
             // Reached only when blockSWFContentUpload-style config flag blockSelfClusterRequests
             // is on, the request came in on clusterPort, and the remote address equals the local
             // one. Such requests get 403 before any session, context or handler work is done.
             logger.info("Local address is " + req.getLocalAddr());
             logger.info("Remote address is " + req.getRemoteAddr());
             logger.info("Cluster features can not be called from localhost or current host on this port.");
             resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Self requests on this port are denied");
             return;
        }
        
        // static content is served directly by its content handler
        Feature feat = RequestHandler.getFeature(uri);
        // feat is found before the flag test so that it can be reused later to mark UI requests.
        // When sendStaticContent returns false because its handler threw, the request is not ended
        // here and goes on through the full pipeline below.
        if( ConfigProperty.checkForContentHandler ) {
            if (feat != null && feat.protocol.equalsIgnoreCase("content")) {
                boolean isEndHere = sendStaticContent(req, resp);
                if (isEndHere) {
                    return;
                }
            }
        }
        
        // see if it's a remoting request so we don't validate anything, and just send to remote handler.
        if ( (null != req.getContentType() && req.getContentType().equals("application/x-amf")) 
                || uri.equals("/servlet/remoting")) {
            // AMF bodies and /servlet/remoting skip everything that follows: CORS, session lookup,
            // SSL enforcement and CSRF. The remote handler gets a null Context, and any Throwable
            // is only logged, so the response stays whatever the handler wrote.
            Handler h = RequestHandler.getNewRemoteHandlerInstance( null, req );
            try {
                h.service(null, this, req, resp);
            } catch (Throwable e) {
                logger.error("Exception thrown", e);
            }
            return;
        }

        // CORS headers are set before the session is looked at. A preflight OPTIONS request is
        // answered with 204 and an empty text body, so it never reaches the Context or the
        // handlers.
        if( ConfigProperty.enableCorsHeaders ) {
            SetCORSHeaders(req, resp);
            if("OPTIONS".equals(req.getMethod())){
                resp.setContentType("text/plain; charset=utf-8");
                resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            }
        }

        // get the session cookie for logging
        String sessionCookieForLog = null;
        if( ConfigProperty.useSessionHeader ) {
            sessionCookieForLog = getSessionHeader(req);
        }
        if( null == sessionCookieForLog ) {
            sessionCookieForLog = req.getParameter("session");
        }
        if( null == sessionCookieForLog ) {
            sessionCookieForLog = getSessionCookie(req);
        }
        sessionCookieForLog = TextUtil.obfuscateSensitiveData(sessionCookieForLog);
            
        String remoteAddr = req.getRemoteAddr();
        // One log line is written per request, before forwarding or redirecting, so requests that
        // end early in the steps below still appear in the log with their session tag and address.
        logger.info("[" + sessionCookieForLog + ":" + remoteAddr + "] " + req.getMethod() + " " + URLHelper.getFullRequestURL(req, true));

        // with an OEM forward host, only some requests are handled here; the rest are forwarded
        if (ConfigProperty.oemForwardHost != null) {
            // A null URI is treated as the root so that the prefix tests and the https redirect
            // below can work on a string.
            if (uri == null) {
                uri = "/";
            }
            if( ConfigProperty.oemSSLWeb && 
                ConfigProperty.httpsPort != req.getServerPort() && 
                ConfigProperty.consolePort != req.getServerPort() ) {
                // we need to redirect it to proper https url
                StringBuilder sslURL = new StringBuilder();
                sslURL.append("https://");
                sslURL.append( host == null ? ConfigProperty.adminHost : host );
                sslURL.append( uri );
                if (req.getQueryString() != null) {
                    sslURL.append("?").append(req.getQueryString());
                }
                sendRedirect(resp, sslURL.toString() );
                logger.info("[" + sessionCookieForLog + ":" + remoteAddr + "] Redirecting to " + sslURL.toString());
                return;
            }
            // The lowercased URI is kept for the rest of service(), so the later prefix checks and
            // UI flags see lowercase paths when this branch ran.
            uri = uri.toLowerCase();
            if (uri.startsWith("/_a") || uri.startsWith("/api/") || uri.startsWith("/common/") 
    		           || uri.startsWith("/open/") || uri.startsWith("/close/") 
    		           || uri.startsWith("/idle/") || uri.startsWith("/data/")) {
            	 
            	// these request should be handled here
            } else {
                // forward the request to other server
                if( !forwardStatefulReq(req, resp, ConfigProperty.oemForwardHost) ) {
                    // forwardStatefulReq returns false when the remote call failed. A plain
                    // "Internal error." body with status 500 is then written. The request still
                    // ends here and is logged as forwarded.
                    resp.setContentType("text/plain");
                    resp.getOutputStream().println("Internal error.");
                    resp.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                }
                logger.info("[" + sessionCookieForLog + ":" + remoteAddr + "] Forwarded to " + ConfigProperty.oemForwardHost);
                return;
            }

        }

        //force SSL
        boolean enforceSSLPreReq = ConfigProperty.adminProtocol.equals( "https://" ) && 
                ConfigProperty.consolePort != req.getServerPort() &&
                ConfigProperty.clusterPort != req.getServerPort() &&
                !req.getScheme().equalsIgnoreCase( "https" );
        // enforceSSLPreReq is true only for plain-http requests, when the admin protocol is https,
        // outside the console and cluster ports. The redirect happens here only for SSL-only
        // installs or the login page. Other cases wait until the account is known and are checked
        // again inside the try block.
        if (enforceSSLPreReq && (ConfigProperty.sslOnlyApp || uri.equalsIgnoreCase("/system/login"))) {
            enforceSSL( req, resp );
            return;
        }

        // session passed base64 encoded from CQ (parameter or cookie)
        String sessionCookie = null;
        // CQRequestURI records that sessionCookie came from the CQ cookie or parameter. The
        // Context branch below then uses that decoded value in place of the normal session lookup.
        boolean CQRequestURI = false;
        // The prefix test is case-sensitive unless the OEM branch already lowercased uri. The host
        // must match adminHost, compared without regard to case.
        if ( ConfigProperty.useAccountDomainCookie && 
        	 uri.startsWith("/admin/event/folder/list") && 
        	 ConfigProperty.adminHost.equalsIgnoreCase(host) ) {

            String cqCookieValue = getCQCookie (req);

            if (cqCookieValue != null) {
                // The cookie value is Base64 text; the decoded bytes are read as UTF-8 to get the
                // session id. An empty result still counts as a CQ request.
                byte[] decodedCqSessionCookie = Base64.decodeBase64 (cqCookieValue);
                sessionCookie = new String (decodedCqSessionCookie, "UTF-8");
                CQRequestURI = true;
            }
        }
        
        Handler h = null;
        
        // qs holds the path plus the query, for example /a/b?x=1, or just /a/b when there is no
        // query. It is the request string given to each Context constructor below.
        String qs = req.getQueryString();
        if( qs == null ) {
            qs = req.getRequestURI();
        }
        else {
            qs = req.getRequestURI() + "?" + qs;
        }
        // proto is built from the Host value as it stands now, before host is replaced by an empty
        // string when it was null.
        String proto = req.getScheme() + "://" + host;
        
        // An explicit set-lang parameter takes priority and marks the language as overridden.
        // Otherwise the Accept-Language header is used, which may also give null when no bundle
        // matches.
        String lang = getOverrideLanguage(req);
        boolean overrideLang = lang != null;
        host = host == null ? "" : host;
        if (!overrideLang) {
            lang = getDefaultLanguage(req);
        }

        // A mobile user agent under mobileExemption may use tickets, and later keep a persistent
        // ticket session, even when the global settings forbid both.
        boolean isExemptRequest = ConfigProperty.mobileExemption && Context.isMobileRequest( getUserAgent(req)); 
        boolean allowTicket = ConfigProperty.allowSessionFromTicket || isExemptRequest;
                
        boolean csrfTicket = false;
        // Outside the root path the URI is lowercased and the ticket rules are chosen. With
        // tickets allowed by config they stay allowed. On the listed API, meeting, download,
        // verify and /default/ paths a ticket is allowed only when no session was found. When a
        // session exists, the ticket is instead treated as a CSRF token.
        if (uri != null && !uri.equals("/")) {
            uri = uri.toLowerCase();
            if (allowTicket) {
                allowTicket = true; // already set
            } else if (uri.startsWith("/api/") || uri.startsWith("/admin/meeting/") 
                    || uri.startsWith("/system/download") || uri.startsWith("/servlet/verify")
                    || uri.contains("/default/")) {
                // on these paths a ticket is allowed only without a session; otherwise it is a CSRF ticket
                allowTicket = (sessionCookieForLog == null);
                if (!allowTicket) {
                    csrfTicket = true;
                }
             }
        }

        Context ctx = null;
        // Must run before the Context is chosen: the HMAC branch casts req to
        // AuthenticationRequestWrapper to read its xmlPayload. If the request was not wrapped,
        // that cast throws, the error is logged, and the default session context is built instead.
        req = replaceRequestIfNecessary( req );

        // A request on the console port from the machine itself gets a fixed "console" Context
        // with no session, ticket or cookie processing.
        if (ConfigProperty.consolePort == req.getLocalPort() && req.getRemoteAddr().equals( req.getLocalAddr() )) {
            ctx = new Context("console", req.getMethod(), req.getLocalPort());
        }
        else if (CQRequestURI) {
            // The Base64-decoded CQ session id is used as the session directly. It is not checked
            // against the session table here, unlike ids that come through getOrCreateSession.
            ctx = new Context(qs, sessionCookie, host, req.getRemoteAddr(), proto, req.getMethod(), 
                                req.getParameter("domain"), lang, overrideLang, host, req.getHeader("X-HttpCache-Host"), req.getLocalPort());
        }
        else if (null == req.getParameter("ticket")) {
            // Parse the Authorization header and determine its type.
            String authHeader = req.getHeader("authorization");
            // The Authorization header is matched by prefix in the map's insertion order: Basic,
            // then the HMAC signature prefix, then Bearer. Only the HMAC type changes which
            // Context is built. Basic, Bearer and unknown schemes all fall through to the
            // session-based Context below.
            AuthHeaderType authHdrType = authHeader == null ? AuthHeaderType.None :
                authHdrTypeMap.entrySet().stream().
                filter(e -> authHeader.startsWith(e.getKey())).
                map(e -> e.getValue()).
                findFirst().orElse(AuthHeaderType.None);

            // For the signature based authentication, construct Context object using the Authorization header.
            if (authHdrType == AuthHeaderType.HmacSha256Signature) {
                try {
                    // getOrCreateSession(req, true) may create a new session id. The timestamp and
                    // authorization headers plus the wrapped XML payload go to the Context, which
                    // checks the signature.
                    AuthenticationRequestWrapper authReq = (AuthenticationRequestWrapper) req;
                    ctx = new Context(qs, getOrCreateSession(req, true), host, req.getRemoteAddr(), proto, req.getMethod(), 
                        req.getParameter("domain"), lang, overrideLang, host,
                        req.getHeader("X-HttpCache-Host"), req.getHeader("timestamp"), req.getHeader("authorization"),
                        authReq.xmlPayload, req.getLocalPort());
                } catch (Exception e) {
                	logger.error("HMAC authentication failed", e);
                }
            }

            // For Basic (and all others) do as it was done.
            if (ctx == null) {
            	// create the context from the session and log in from a JWT if present
            	ctx = new Context(qs, getOrCreateSession(req, true), host, req.getRemoteAddr(), proto, req.getMethod(), 
                        req.getParameter("domain"), lang, overrideLang, host, req.getHeader("X-HttpCache-Host"), req.getLocalPort());

            	// Runs after the Context exists because it logs the user into it. A JWT failure is
            	// only logged, so the request goes on with whatever session identity the Context
            	// already has.
            	try {
            		JwtAuthHandler.loginUserFromJwtIfPresent(ctx, req);
                } catch (Exception e) {
                	logger.error("unable to login user from jwt", e);
                }
            }
        }
        else {
            // With a ticket parameter, getOrCreateSession is called with create=false. No new
            // session id is made and the stored id is not checked, so the ticket drives
            // authentication. allowTicket, decided above, tells the Context whether the ticket may
            // start a session.
            ctx = new Context(qs, getOrCreateSession(req, false), 
                    req.getParameter("ticket"), host, proto, req.getMethod(), 
                    host, req.getLocalPort(), req.getHeader("X-HttpCache-Host"), allowTicket, false);
        }
        
        // Is the ticket treated as a CSRF ticket
        ctx.useCSRFTicket( csrfTicket );
        // Is this a request from UI
        if(feat != null){
        	// feat is non-null only when the URI maps to a UI feature. The two upload flags are
        	// set only for those exact paths, compared without regard to case.
        	ctx.setIsRequestFromUI(true);
        	ctx.setIsRequestContentUploadFromUI( uri.equalsIgnoreCase("/admin/content/folder/list/new/info/save") );
        	ctx.setIsRequestContentUploadFromMeeting( uri.equalsIgnoreCase("/admin/meeting/upload") );
        }
        
        // The user agent includes the iPad platform override and any ua-* headers, so the Context
        // sees the same string as the mobile exemption check above.
        ctx.setUserAgent( getUserAgent( req ) );

        // Everything from CSRF checks to h.service runs in this try. Any Throwable, including a
        // StatusException raised on purpose, is caught below and rendered through h when a handler
        // has been chosen by then.
        try {
            if ( ConfigProperty.csrfTokenProtection ) {
                // The page is asked about first, and the result and URI are stored on the Context
                // before the token is checked, so later code can ask ctx whether the page is
                // protected.
                boolean isCSRFProtected = CSRFProtection.isProtected( req, ctx );
                ctx.setIsCSRFProtectedPage( isCSRFProtected );
                ctx.setUri(req.getRequestURI());
                if( isCSRFProtected ) {
                    if( ConfigProperty.csrfTrace )
                        logger.debug("CSRF pages check :: Requested Protected uri : "+uri);
                    try {
                        // Multipart requests skip token checking here. For other types, a failed
                        // check ends the request at once; isTokenVerified is given resp and so can
                        // write the reply itself.
                        if ( (null == req.getContentType() || !req.getContentType().startsWith("multipart/") ) && !CSRFProtection.isTokenVerified( req, ctx, resp ) ) {
                            return;
                        }
                    } catch ( StatusException.Invalid.NoSuchItem e ) {
                        logger.error("CSRF couldn't validate an item", e);
                        // The handler is resolved before rethrowing so that the catch below can
                        // render the error through it. API paths that do not map directly are
                        // tried again through their API handler path.
                        h = ( RequestHandler.getHandler( ctx, req.getRequestURI(), req));
                        if (h == null && APIRequestType.isAPIPath(uri)) {
                            h = RequestHandler.getHandler( ctx, APIRequestType.getHandlerPath(uri), req );
                        }
                        throw e; // this is handled in the catch below to set the error message in the output
                    } catch ( Exception e ) {
                        logger.error("Error validating csrf token.", e);
                        h = ( RequestHandler.getHandler( ctx, req.getRequestURI(), req));
                        if (h == null && APIRequestType.isAPIPath(uri)) {
                            h = RequestHandler.getHandler( ctx, APIRequestType.getHandlerPath(uri), req );
                        }
                        throw e; // this is handled in the catch below to set the error message in the output                
                    }
    
                } else {
                    // A protected API reached with a method that is not protected gets the XML API
                    // handler and a NoAccess.Denied status, which the catch renders as an
                    // access-denied response.
                    if ( ctx.isProtectedAPIOnUnprotectedMethod() ) {
                        logger.info("CSRF pages check :: Requested protected uri : "+req.getRequestURI()+ " on unprotected method : "+req.getMethod());
                        h = RequestHandler.getHandler( ctx, APIRequestType.XML.handlerPath(), req );
                        throw new StatusException.NoAccess.Denied();
                    }                    
                    if( ConfigProperty.csrfTrace )
                        logger.debug("CSRF pages check :: Requested Unprotected uri : "+req.getRequestURI());
                }
                // The CSRF cookie is set on every request that passed the checks, protected or
                // not, so the next protected request can present the token.
                CSRFProtection.setCsrfCookie( req, resp, ctx );
            } // End CSRF Protection features       
            

            // Runs after the CSRF step; a failure turns into an IllegalValue StatusException that
            // the catch renders through the handler, if one was chosen.
            ValidateInputParams(req);

        //force SSL unless enhanced security is disabled for the account
        try {
            // Second SSL check, now that the Context can give the account. The redirect happens
            // unless the account has enhanced security disabled. Without a login no account
            // exists, NoLogin is thrown, and the request goes on over plain http.
            if (enforceSSLPreReq && !FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FEATURE_ENHANCED_SECURITY)) {
                enforceSSL( req, resp );
                return;
            }
        }
        catch (StatusException.NoAccess.NoLogin rt) {
            // not logged in, no account to check
        }


        // redirect admin host requests to the account's domain
        if( !APIRequestType.isAPIPath(uri) && redirectAdminHostToAccountUrl(ctx, req, resp) ) {
            // redirectAdminHostToAccountUrl has already sent the redirect when it returns true, so
            // nothing more may be written. API paths are left out so that API clients on the admin
            // host are not redirected.
            return;
        }
            
        /**
         * check for external authentication and setting correct context attributes.
         */
        if (null != req.getAttribute(BaseServlet.EXT_AUTH_ATTR)) {
            // The attribute is put on the request before this servlet runs. It is copied into the
            // Context only when present, and getOrCreateSession also looks at it to decide whether
            // Basic credentials are turned into a session id.
            ctx.setExtAuthInfo((ExternalAuthenticationInfo) req.getAttribute(BaseServlet.EXT_AUTH_ATTR));
        }

        // stateful sessions are forwarded to the stateful server
        if( null != ctx.getCookie() && ctx.getCookie().startsWith(STATEFUL_PREFIX) ) {
            // Session ids starting with STATEFUL_PREFIX come from Basic credentials. They are
            // proxied to the stateful server, and processing goes on here only when this host is
            // that server or the forward failed.
            if ( forwardStatefulReq(ctx, req, resp) ) {
                return;
            }
        }

        /**
         * This section determines how to treat session cookies from Account Domains.
         */
        boolean skipFixupSessions = false;
        // On the admin host with account-domain cookies on an installation that is not enterprise,
        // the session cookie is not rewritten, so a cookie set for the account domain is left
        // alone.
        if (ConfigProperty.useAccountDomainCookie
                && ConfigProperty.adminHost.equalsIgnoreCase(ctx.getHost()) && !AccountManager.isEnterprise()) {
            skipFixupSessions = true;
        }

        // a session from a ticket is not persisted unless persistent sessions from tickets are allowed
        boolean allowPersistentSession = ConfigProperty.allowPersistentSessionFromTicket || isExemptRequest;
        // A ticket-based session is not written back as a cookie unless persistent ticket sessions
        // are allowed by config or through the mobile exemption.
        if (ctx.hasUserTicket() && !allowPersistentSession) {
            // we must skip the fixup session business because we
            // don't want to persist our ticket session
            skipFixupSessions = true;
        }
        
        // Console requests skip cookie processing: no filter or passcode cookie is read and no
        // session cookie is set.
        if( !req.getRequestURI().startsWith("/console")) {
            // get filters from cookie
            String filterCookie = getFilterCookie(req);
            if( null != filterCookie ) {
                ctx.setFilterFromCookie(filterCookie);
            }
            
            // fixupSessions writes a Set-Cookie header only when the Context's session differs
            // from the BREEZESESSION cookie the request carried.
            if (!skipFixupSessions) {
                // set the session cookie if it differs from the request's
                fixupSessions(ctx, ctx.getCookie(), req, resp);           
            }
            
            String passcodeCookie = getPasscodeCookie(req);
            if( null != passcodeCookie ) {
                ctx.setPasscodeCookie(passcodeCookie);
            }
        }
        
        //Set HTTP Referrer Policy
        if(!ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_DISABLE_HEADER)) {
        	// httpReferrerPolicy holds one of the REFERRER_POLICY_* codes: "0" gives no-referrer,
        	// "1" same-origin, "2" strict-origin, "3" origin, and "99" sends no header. Any other
        	// value also sends no header.
        	if(ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_NO_REFERRER)) {
        		resp.setHeader("Referrer-Policy", "no-referrer");
        	} else if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_SAME_ORIGIN)) {
        		resp.setHeader("Referrer-Policy", "same-origin");
        	} else if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_STRICT_ORIGIN)) {
        		resp.setHeader("Referrer-Policy", "strict-origin");
        	} else if (ConfigProperty.httpReferrerPolicy.equals(REFERRER_POLICY_ORIGIN)) {
        		resp.setHeader("Referrer-Policy", "origin");
        	}
        }
        
        // check for setting of SWF upload status
        boolean accountLevelBlockSWFUploadValue = false;
        try {
        	// blockSWFContentUpload is -1 (block for all), 0 (allow for all) or 1 (decided per
        	// account). Any other value leaves the flag false. In per-account mode uploads are
        	// blocked unless the account's AF_FORCE_CLASSIC_APP_LAUNCH field holds "true".
        	switch( ConfigProperty.blockSWFContentUpload ) {
        	case BaseServlet.SWF_CONTENT_BLOCKED_FOR_EVERYONE:
        		accountLevelBlockSWFUploadValue = true;
        		break;
        	case BaseServlet.SWF_CONTENT_ALLOWED_FOR_EVERYONE:
        		accountLevelBlockSWFUploadValue = false;
        		break;
        	case BaseServlet.SWF_CONTENT_BLOCKED_AS_PER_ACCOUNT_VALUE:
        		boolean isSalesDashboard = false;
        		try {
        			// A missing field or a failed lookup leaves isSalesDashboard false, so in
        			// per-account mode uploads stay blocked.
        			final Row aclFieldRow = ACLDAL.getAclFieldValueById( ctx, ctx.getAccount(), FieldName.AF_FORCE_CLASSIC_APP_LAUNCH);
        			isSalesDashboard = "true".equals(aclFieldRow.getString(AclField.VALUE));
        		}
        		catch  (Exception ex ) { // ignored when the field is not set
        		}
        		boolean swfContentBlockedFeatureValue = true;
        		if (isSalesDashboard) {
        			swfContentBlockedFeatureValue = false; // irrespective of Account level value
        		}
        		
        		accountLevelBlockSWFUploadValue = swfContentBlockedFeatureValue;
        		break;
        	}    	
        	// Set only when the switch finished; if it threw, only an info line is logged and the
        	// Context keeps its default for the SWF flag.
        	ctx.setSWFUploadBlocked( accountLevelBlockSWFUploadValue );
        }
        catch (Exception e) {
        	logger.info ("Unable to determine SWF Upload status for account " );
        }

        
        // add ExCookie to context
        String exCookie = getExCookie(req);
        // The ex cookie is a header whose name is derived from the /api/xml/extra/ path; outside
        // that path getExCookie returns null and nothing is set.
        if( null != exCookie ) {
            ctx.setExCookie(exCookie);
        }

        String loginCookie = getLoginCookie(req);
        if( null != loginCookie ) {
            ctx.setLoginCookie(loginCookie);
        }

        String recSessionCookie = getRecSessionCookie(req);
        if( null != recSessionCookie ) {
            ctx.setRecSessionCookie(recSessionCookie);
        }

        // Handler choice goes in this order: an extra path with a refresh-token Context goes to
        // the XML API handler; a CSRF-exempt API path on an account whose API is CSRF-protected
        // goes through its API handler path; anything else is resolved from the raw request URI.
        if( uri.startsWith("/api/xml/extra/") && ctx.isUseRefreshToken()) {
            h = RequestHandler.getHandler( ctx, APIRequestType.XML.handlerPath(), req );
        } else if( APIRequestType.isAPIPath(uri) && ctx.isAccountAPICsrfProtected() && ctx.isCSRFExemptAPIPath(uri) ) {
            h = RequestHandler.getHandler( ctx, APIRequestType.getHandlerPath(uri), req );
        } else { 
            h = RequestHandler.getHandler( ctx, req.getRequestURI(), req ); 
        }        

        // A "handler" parameter replaces the choice made above, even with null when the name is
        // unknown; the default-handler step below then catches that case.
        if( null != req.getParameter("handler") )
        {
                h = RequestHandler.getHandler( ctx, req.getParameter("handler"), req );
        }

        if( null == h )
            h = RequestHandler.getDefaultHandler(ctx, req);

        // Multipart bodies keep the chosen handler but wrapped in MultipartHandler. AMF bodies get
        // a fresh remote handler bound to this Context.
        if ( null != req.getContentType() && req.getContentType().startsWith("multipart/") )
            h = new MultipartHandler(h);
        else if ( null != req.getContentType() && req.getContentType().equals("application/x-amf"))
            h = RequestHandler.getNewRemoteHandlerInstance(ctx, req);

        // Only reachable when even the default handler is missing, which the log treats as
        // requests arriving before startup finished; 503 tells clients to retry.
        if (h == null) {
            // bad handler, abort, abort
            logger.error("BaseServlet BaseService hit before start up process has completed.  Returning 503 error");
            resp.setContentType("text/plain; charset=utf-8");
            resp.getOutputStream().println("Not ready.");
            resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }

        // Identity comparison against a second getDefaultHandler call. The redirect applies only
        // to admin-host paths shaped like /_a<id>/..., for example /_a12/x, which
        // redirectAdminDomainWithAccountURL sends to account 12's own domain.
        if( h == RequestHandler.getDefaultHandler(ctx, req) ) {
            // default handler, check if it wants to redirect.
            String path = URLDecoder.decode(req.getRequestURI(), "utf-8");
            if (   ConfigProperty.adminHost.equalsIgnoreCase(host)
                && path.startsWith("/_a")
                && (path.indexOf('/', 3) > 0)) {
                if (redirectAdminDomainWithAccountURL(ctx, req, resp, path, host)) {
                    return;
                }
            }
        }
            
        // Method and URI are set again just before dispatch because the request may have been
        // wrapped above, and the handler reads them from ctx.
        ctx.setRequestMethod( req.getMethod() );
        ctx.setUri(req.getRequestURI());
        h.service( ctx, this, req, resp );
        
        }
         catch (Throwable e) {

            // Only a StatusException carries its own status into the response. Other Throwables
            // use the default status of a new ActionResponse unless the handler sets one.
            StatusException se = null;
            boolean isStatusException = false;
            if (e instanceof StatusException) {
                isStatusException = true;
                se = (StatusException)e;
            }
            ActionResponse aresp = null;
            ActionRequest areq = null;
            boolean isSQLException = (e instanceof SQLException);
            boolean isSocketException = (e instanceof SocketException);
            boolean isClientAbortException = (e instanceof ClientAbortException);
            boolean isInvalidPort = e.getMessage() != null && e.getMessage().startsWith(INVALID_PORT);
            // Socket, SQL and client-abort exceptions, and messages starting with INVALID_PORT,
            // RESPONSE_ABORTED or "java.net", count as aborted responses. For these nothing is
            // rendered to the client; only an access log entry with a fixed log code is written.
            boolean responseAbort = isSocketException || isSQLException || isClientAbortException || isInvalidPort ||
                (e.getMessage() != null && (e.getMessage().startsWith( RESPONSE_ABORTED ) || e.getMessage().startsWith("java.net") ));
            try {
                aresp = new ActionResponse();
                areq = new ActionRequest(req.getParameterMap(), ctx);
                
                if (isStatusException) {
                    aresp.setStatus( se );
                }
                String logCode = "";
                // A stack trace is logged only at debug level. The handler's parseResponse renders
                // the status set on aresp, so the client gets the handler's usual error format.
                if (!responseAbort) {
                    if (logger.isDebugEnabled()) {
                        logger.info("BaseServlet exception: " + e.getMessage(), e); // for debug
                    } else {
                        logger.info("BaseServlet exception: " + e.getMessage()); // no traceback, just log to console
                    }
                    // Without a handler the error message is written as plain text; the
                    // InternalError status only feeds the access log below.
                    if (h == null) {
                        logger.error("Handler is null: " + e.getMessage(), e);
                        aresp.setStatus(new StatusException.InternalError(e)); 
                        resp.getOutputStream().println(String.format("Error: %s", e.getMessage()));
                    } else {
                        h.parseResponse( ctx, areq, aresp, req, resp );
                    }
                    logCode = aresp.getStatus().getLogCode();
                } else {
                    logCode = isInvalidPort ? "EA_INVALID_PORT": "EA_RESPONSE_ABORTED";
                }
 
                // Elapsed time is logged in whole seconds by integer division, so 1999 ms logs as
                // "1". The Context supplies the user, the DB logical I/O and the updated row
                // count.
                Log.access.log( aresp.getStatus().getModuleId(), logCode, ctx.getUserDesc(), req.getMethod() + " "+ URLHelper.getFullRequestURL(req, true), 
                			String.valueOf((System.currentTimeMillis() - startTime)/1000) , aresp.getStatus().getCommentParams(), ctx.getDBLogicalIO(), String.valueOf(ctx.getDBRowUpdateCount()) );
            } catch (Throwable ee) {
                // Reached when rendering or access logging itself fails. It writes a plain-text
                // error with status 500; if the response was already committed the status may not
                // change.
                logger.error(String.format("Base servlet error: %s", ee.getMessage()), ee);
                resp.setContentType("text/plain; charset=utf-8");
                resp.getOutputStream().println(String.format("Error: %s", ee.getMessage()));
                resp.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
        } finally {
            try {
                // Statistics must be read before ctx.close(). Any failure here, including a null
                // stats collector, is only logged, and the timers keep their zero values.
                dbQueryTime = ctx.getDBStatsCollector().getDBQueryTime();
                dbConnectionInitTime = ctx.getDBStatsCollector().getdBConnectionInitTime();
                dbConnectionGetTime = ctx.getDBStatsCollector().getDBConnectionTime();
                xslTransformTime = ctx.getDBStatsCollector().getXslTransformTime();
                ctx.close();
            }
            catch (Exception e) {
                logger.error("Exception thrown", e);
            }
        }
        
        // Unlike the access log, the total here is in milliseconds and covers everything up to
        // this point, including closing the Context.
        logger.info(String.format("[%s:%s] DONE total: %sms, queries: %sms, conn: %sms, conn init: %sms, xsl: %s", 
                		sessionCookieForLog, remoteAddr, Long.valueOf((System.currentTimeMillis() - startTime)), 
                		Long.valueOf(dbQueryTime), Long.valueOf(dbConnectionGetTime), 
                		Long.valueOf(dbConnectionInitTime), Long.valueOf(xslTransformTime) ));
    }

    
    /**
     * Adds CORS headers only when Context.corsHeadersNeeded says the Origin differs in a way that
     * needs them. An allowed origin is echoed back with all methods and headers and a preflight
     * cache of 3600 seconds.
     */
    private void SetCORSHeaders(HttpServletRequest req, HttpServletResponse resp){
    	String originHeader = req.getHeader(BaseServlet.ORIGIN);
        String host = req.getHeader("host");
        
        if(!Context.corsHeadersNeeded( originHeader, host ) ) return;
        
        if( Context.isAllowedCorsDomain( originHeader)){
        	resp.setHeader( BaseServlet.ACCESS_CONTROL_ALLOW_ORIGIN, originHeader);
        	resp.setHeader( BaseServlet.ACCESS_CONTROL_ALLOW_METHODS, BaseServlet.ACCESS_CONTROL_ALLOW_ALL);
        	resp.setHeader( BaseServlet.ACCESS_CONTROL_ALLOW_HEADERS, BaseServlet.ACCESS_CONTROL_ALLOW_ALL);
        	resp.setHeader( BaseServlet.ACCESS_CONTROL_MAX_AGE, "3600");
        }else if( ConfigProperty.useSessionHeader ){ // legacy code to support CORS if custom session header is set for self hosted servers
        	// In the session-header mode, an origin that is not allowed still gets CORS headers,
        	// but only when the preflight asks for exactly the expected session header name (case
        	// ignored). Only that header is then allowed.
        	String expectedSessionHeaderName = Context.getSessionHeaderName( getRequestHost( req ) );
        	String requestedHeaderName = req.getHeader( BaseServlet.ACCESS_CONTROL_REQUEST_HEADERS );
        	if(requestedHeaderName != null && requestedHeaderName.equalsIgnoreCase( expectedSessionHeaderName ) ){
        		resp.setHeader( BaseServlet.ACCESS_CONTROL_ALLOW_ORIGIN, originHeader);
            	resp.setHeader( BaseServlet.ACCESS_CONTROL_ALLOW_METHODS, BaseServlet.ACCESS_CONTROL_ALLOW_ALL);
            	resp.setHeader( BaseServlet.ACCESS_CONTROL_ALLOW_HEADERS, requestedHeaderName);
            	resp.setHeader( BaseServlet.ACCESS_CONTROL_MAX_AGE, "3600");
        	}
        }
    }
    
    /**
     * Checks the listed parameters, currently only "launchuri", through ESAPI's validating
     * getParameter. A ValidationException becomes an IllegalValue StatusException, which service()
     * renders through the handler.
     */
    private void ValidateInputParams(HttpServletRequest req) throws StatusException {
        ArrayList<String> reqParams = new ArrayList<String>();
        reqParams.add("launchuri");
        try {
            for( String param : reqParams ) {
                ESAPI.httpUtilities().getParameter(req, param);
            }
        } catch( ValidationException ve ) {
            throw new StatusException.Invalid.IllegalValue( FieldName.AF_AD_BASE_URL, 0 );
        }
    }
    
    /**
     * Wraps API requests whose content type marks them as API calls in
     * AuthenticationRequestWrapper. Other requests are returned unchanged. A wrapping failure is
     * raised as ServletException out of service(), before any Context exists.
     */
    private HttpServletRequest replaceRequestIfNecessary(HttpServletRequest req) throws ServletException {
        if ( APIRequestType.isAPIPath( req.getRequestURI()) && APIRequestType.isAPIContentType(req) ) {
            try {
                AuthenticationRequestWrapper wrappedReq = new AuthenticationRequestWrapper(req);
                return wrappedReq;
            }
            catch ( AuthenticationException ex ) {
                throw new ServletException("Unable to wrap the request", ex);
            }
        }
        return req;
    } 
    
    private void enforceSSL( HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // determine full redirect url
        String fullRequestUrl = getFullReqURL(req).toString();
        String redirectUrl = fullRequestUrl.replaceFirst(":" + req.getServerPort(), "");
        redirectUrl = "https" + redirectUrl.substring(redirectUrl.indexOf("://"));

        if (ConfigProperty.enableHSTS){
            // With HSTS enabled, browsers are told to use https for one year (31536000 seconds),
            // subdomains included.
            resp.setHeader("Strict-Transport-Security", "max-age=31536000; includeSubDomains");
        }
        
        sendRedirect(resp, redirectUrl);
        if (logger.isDebugEnabled()) {
            logger.debug("Redirecting to enforce SSL from '" + fullRequestUrl + "' to '" + redirectUrl + "'");
        }
    }

    
    private static String removePortFromUrl( HttpServletRequest req, String url ) {
        String newUrl = url;
        if ( ConfigProperty.httpsPort == req.getServerPort()) {
            newUrl = newUrl.replaceFirst(":" + ConfigProperty.httpsPort, "");
            newUrl = "https" + newUrl.substring(newUrl.indexOf("://"));
        } else if ( ConfigProperty.httpPort == req.getServerPort()) {
            newUrl = newUrl.replaceFirst(":" + ConfigProperty.httpPort, "");
        }
        return newUrl;
    }
            
    
    private static boolean redirectAdminDomainWithAccountURL(Context ctx, HttpServletRequest req,
            HttpServletResponse resp, String path, String host) throws Exception {
        Long accountId = getAccountIdFromPath(path);
        if (accountId != null) {
            Row accountInfo = null;
            try {
                accountInfo = ctx.fetch(new Account(Row.emptyRow().set(Account.ID, accountId.longValue())));
            } catch (Exception e) {
            }
            
            if (accountInfo != null) {
                String accountDomain = accountInfo.getString(Account.DOMAIN_NAME);
                // determine full redirect url
                String fullRequestUrl = URLHelper.getFullRequestURL(req).toString();
                // replaceFirst reads the host and the /_a<id> text as regular expressions, and
                // only the first match of each is replaced.
                String redirectUrl = fullRequestUrl.replaceFirst(host, accountDomain);
                redirectUrl = redirectUrl.replaceFirst("/_a" + accountId, "");
                // The port is removed only for the standard ports 80 and 443, and only when it
                // matches the configured port.
                if ( req.getServerPort() == 80 || req.getServerPort() == 443) {
                    redirectUrl = removePortFromUrl( req, redirectUrl );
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
    
    
    /**
     * Precondition: path starts with /_a and has a '/' after index 3, as every caller checks
     * first; otherwise substring throws. For "/_a7/admin" the text between index 3 and the next
     * slash is "7", giving 7L. Text that is not a number gives null.
     */
    private static Long getAccountIdFromPath( String path ) {
        Long accountId = null;
        String accountIdStr = path.substring(3, path.indexOf('/', 3));
        if (accountIdStr != null && accountIdStr.length() > 0) {
            try {
                accountId = Long.parseLong(accountIdStr);
            } catch (NumberFormatException e) {
            }
        }
        return accountId;
    }
    
    
    /**
     * Returns the set-lang parameter only when a message bundle exists for it, so an unknown code
     * is ignored and does not mark the language as overridden.
     */
    private static String getOverrideLanguage(HttpServletRequest req) {
        // to specify a different language
        // set-lang=en for English
        // set-lang=de for German
        // set-lang=fr for French
        // set-lang=es for Spanish
        String lang = req.getParameter("set-lang");
        if( LocalizedMessages.hasLanguage(lang) ) {
            return lang;
        }
        return null;
    }
    
    
    /**
     * Goes through Accept-Language entries in header order, ignoring q-weights. Each entry loses
     * its ";q=" part and is trimmed and lowercased. With "fr-CA,en;q=0.8", "fr-ca" is tried, then
     * "fr", then "en". Returns null when no entry or base language has a bundle.
     */
    private static String getDefaultLanguage(HttpServletRequest req) {
        // use browser detected language, if a message bundle is available
        String lang = req.getHeader("Accept-Language");
        if( null != lang ) {
            String[] langs = lang.split(",");
            for (int i = 0; i < langs.length; i++) {
                lang = langs[i];
                if (lang.indexOf(';') > 0) {
                    lang = lang.substring(0, lang.indexOf(';'));
                }
                lang = lang.trim().toLowerCase();
                if( LocalizedMessages.hasLanguage(lang) ) {
                    return lang;
                }
                else if (lang.indexOf('-') > 0) {
                    lang = lang.substring(0, lang.indexOf('-'));
                    if( LocalizedMessages.hasLanguage(lang) ) {
                        return lang;
                    }
                }
            }
        }
        return null;
    }
    
    
    /**
     * Finds a session id in the custom header, the raw query string's "session=" value, the
     * BREEZESESSION cookie, or Basic credentials, in that order. With create=true, a header or URL
     * id is checked against the session table, falls back to the cookie, and is replaced by a new
     * id when missing and creation is allowed. With create=false the first id found is returned as
     * is.
     */
    public static String getOrCreateSession(HttpServletRequest req, boolean create) {
        // get session
        // search from session header, URL parameter or session cookie
        String sid = null;
        String sidForLog;
        String sid_cookie = null;
        boolean sidCookieInUse = false;
        boolean sidInHeader = false;
        if( ConfigProperty.useSessionHeader ) {
            sid = getSessionHeader(req);
            if ( null != sid ) {
                sidInHeader = true;
            }
        }
        
        if( null == sid ) {
            String q = req.getQueryString();
            // Finds the first "session=" text anywhere in the raw query and takes what follows up
            // to the next '&'. For "a=1&session=xyz&b=2" this gives "xyz". The value is not
            // URL-decoded.
            int chop = null == q ? -1 : q.indexOf("session=");
            if (chop >= 0) {
                sid = q.substring(chop + 8);
                chop = sid.indexOf("&");
                if (chop >= 0) {
                    sid = sid.substring(0, chop);
                }
            }
        }
        // even if we have a session in the URL, we need to check for the cookie so
        // we don't lose it
        sid_cookie = getSessionCookie(req);
        // sidCookieInUse tells the check below that the cookie was the source, so there is no
        // separate cookie to fall back to.
        if (sid == null) {
            sid = sid_cookie;
            sidCookieInUse = true;
        }
        // use basic authorization instead.
        if (null == sid && null == req.getAttribute(EXT_AUTH_ATTR)) {
            // Only when no other source exists and no external authentication is set: the Base64
            // part of "Basic <credentials>" gets STATEFUL_PREFIX, so "Basic abc" becomes
            // "stateabc". Ids with that prefix skip the table check and are proxied by service().
            String auth = req.getHeader("Authorization");
            if (null != auth && auth.startsWith("Basic ")) {
                sid = BaseServlet.STATEFUL_PREFIX + auth.substring(6);
            }
        }

        if (create) {
        	boolean allowSessionCreation = true;
            String uri = req.getRequestURI();
            // With limitedXMLAPISessionCreation on, API paths may create a session only when the
            // requested API action allows it. Other paths may always create one, subject to the
            // two checks below.
            if(ConfigProperty.limitedXMLAPISessionCreation) {
            	allowSessionCreation = !APIRequestType.isAPIPath(req.getRequestURI()) || APIRequestHandler.hasAPIActionThatAllowsSessionCreation(req);
            }
            
            if (uri != null) {
                uri = uri.toLowerCase();
                // /common paths without an authorization header, and any query containing
                // action=log-user-event, never create a session.
                if (uri.startsWith("/common") && !JwtAuthHandler.isRequestWithAuthHeader(req)) {
                    allowSessionCreation = false;
                }
                //check if the request is for log-user-event
                if (!StringUtils.isEmpty(req.getQueryString()) && 
                        req.getQueryString().indexOf("action=log-user-event") >= 0) {
                    allowSessionCreation = false;
                }
            }
        	
            // validate that we have a session cookie in the session table
        	if (sid != null && !sid.startsWith(BaseServlet.STATEFUL_PREFIX)) {
            	Context c = null;
                try {
                    c = new Context("AutoGenerate");
                    // An id counts as valid when the session table has it active, or when
                    // keepSessionAlive can tie it to an open meeting or transcript and extends it.
                    if (CoreDAL.hasActiveSession(c, sid) || keepSessionAlive(c, sid, req)) {
                        // found a matching session
                    }
                    else {
                    	if (sidInHeader) {
                    		logger.info("Session value " + sid + " sent with custom session header is not trusted.");
                    	} else {
                    		logger.info("Session value " + sid + " sent with URL is not trusted.");
                    	}
                                                                                    
                        // we didn't find an active session
                        // still trying to recover, let's check cookie
                        sid = null;
                        // When the rejected id came from the header or URL, the cookie is checked
                        // the same way and used if active. If it is not, sid stays null and a new
                        // id is generated below only when creation is allowed.
                        if (!sidCookieInUse) {
                            if (sid_cookie != null) {
                                if (CoreDAL.hasActiveSession(c, sid_cookie) 
                                        || keepSessionAlive(c, sid_cookie, req)) {
                                    sid = sid_cookie;
                                    logger.info("Active session cookie found.  No need to re-generate a new one.");
                                }
                                else {
                                    // no active session; a new one is generated below only if session creation is allowed
                                    if (allowSessionCreation) {
                                        logger.info("No active session cookie found.  We need to re-generate it.");
                                    }
                                    else {
                                        logger.info("No active session cookie found.  No need to re-generate it, "
                                         + "since this call does not allow session creation.");
                                    
                                    }
                               }
                            }
                        }
                    }
                }
                catch (Exception e) {
                	// catch me, silently.
                }
                finally {
                	try {
                		// c is null when the Context constructor threw. The close failure is then
                		// ignored, as is any other close error.
                		c.close();
                	}
                	catch (Exception eee) {
                		// ignored
                	}
                }
            }
        	if( allowSessionCreation ) {
	            // A new id is generated when none survived or the id lacks the configured
	            // dbPrefix. When creation is not allowed, null or the unchecked id is returned.
	            if( null == sid || !sid.startsWith( ConfigProperty.dbPrefix) ) {
	                // generate new session
	                sid=generateSessionCookie();
	                sidForLog = TextUtil.obfuscateSensitiveData(sid);
	                logger.info("[" + sidForLog + ":" + req.getRemoteAddr() + "] Agent: " + req.getHeader("User-Agent"));
	            }
        	}
        }
        
        return sid;
    }
    
     /**
      * Decides whether an otherwise inactive session may stay valid. A session_id plus sco-id with
      * a recent transcript counts, and so does an open meeting ticket for sid, each within its
      * configured maximum age. The expiry is then extended unless the account is locked. Any
      * lookup or extension error gives false.
      */
     private static boolean keepSessionAlive(Context ctx, String sid, HttpServletRequest req) {
        // check the request parameters for session_id and sco-id
        // these exist in the meeting application during transcript view and download requests
        // so if there is an active meeting connect doesn't log out the user.
        boolean extend = false;
        String sessionId = req.getParameter("session_id");
        String scoId = req.getParameter("sco-id");
        // Only the text before the first ';' of sco-id is used, so "123;x" is looked up as "123".
        if (scoId != null) {
            int chop = scoId.indexOf(";");
            if (chop != -1) {
                scoId = scoId.substring(0, chop);
            }
        }
        
        try {
            if (sessionId != null) {
                //if there is a request for transcript + have a session id associated with it
                // then extend the session
                extend = CoreDAL.hasTranscriptByTicketAndScoId(ctx, sessionId, scoId, 
                        ConfigProperty.maxAgeSessionExtensionForContent);
            }
        	// The meeting-ticket check runs when there was no session_id or the transcript check
        	// failed.
        	if (!extend) {
        		extend = CoreDAL.hasOpenMeetingTicket(ctx, sid, ConfigProperty.maxAgeSessionExtensionForMeetings);
        	}
        }
        catch (Exception e) {
            extend = false;
        }
        if (extend) {
            
            try {
                // avoid extending session if account is locked
                String path = URLDecoder.decode(req.getRequestURI(), "utf-8");
                Id accountId = null;
                try {
                	// The account id comes from the Account.ID request parameter, or else from a
                	// /_a<id>/ path. With neither, the lock check is skipped and the session is
                	// extended.
                	if (req.getParameter(Account.ID) != null) {
                	    accountId = () -> Long.valueOf(req.getParameter(Account.ID));
                	}
                	else if (path.startsWith("/_a") && (path.indexOf('/', 3) > 0)) {
                		Long accountIdLong = getAccountIdFromPath(path);
                		accountId = () -> accountIdLong;
                	}
                }
                catch (Exception e) {
                	logger.warn("Could not fetch AccountID for checking if account was locked");
                }
                // For a locked account only the expiry extension is skipped; extend keeps its true
                // value, so the return value does not change.
                if (accountId != null && AccountLockService.getInstance().isLocked(ctx, accountId)) {
                    logger.info("Session not extended due to account being locked. AccountID = {}",
                            accountId);
                }
                else {
                    CoreDAL.extendSessionExpirationDate(ctx, sid);
                    logger.info("BaseServlet.keepSessionAlive(), extending session cookie");
                }
            }
            catch (Exception e) {
                extend = false;
                logger.warn("BaseServlet.keepSessionAlive(), exception caught extending session, exception=" + e + ", cookie=" + TextUtil.obfuscateSensitiveData(sid));
            }
        }
        return extend;
    }
    
    
    /**
     * New ids take the form dbPrefix + "breez" + 16 random characters. getSessionCookie accepts a
     * cookie only with that prefix, and getOrCreateSession keeps only ids starting with dbPrefix.
     */
    public static String generateSessionCookie() {
        return ConfigProperty.dbPrefix+"breez" + SecureHashUtil.getRandomString(16);
    }
    
    
    private static String getOrCreateSession(HttpServletRequest req) {
        return getOrCreateSession(req, true);
    }
    
    
    /**
     * Uses create=false, so any id found in a header, URL, cookie or Basic credentials counts,
     * even one the session table does not know.
     */
    public static boolean hasSession(HttpServletRequest req) {
        return getOrCreateSession(req, false) != null;
    }

    
    /**
     * Returns the first BREEZESESSION cookie whose value starts with dbPrefix + "breez", skipping
     * others of the same name. Only when none matches is the configured legacy cookie name tried,
     * and then its value is returned without any prefix check.
     */
    protected static String getSessionCookie(HttpServletRequest req) {
    	StringBuilder builder = new StringBuilder();
    	builder.append(ConfigProperty.dbPrefix);
    	builder.append("breez");
    	String prefix = builder.toString();
        Cookie[] cookies = req.getCookies();
        for (int i=0; cookies != null && i<cookies.length; i++) {
            if (cookies[i].getName().equals("BREEZESESSION")) {
                String value = cookies[i].getValue();
                if(value.startsWith(prefix)) {
                    return value;
                }
            }
        }
        if( null != ConfigProperty.legacyCookieName) {
            for (int i=0; cookies != null && i<cookies.length; i++) {
                if (cookies[i].getName().equals(ConfigProperty.legacyCookieName)) {
                    return cookies[i].getValue();
                }
            }
        }
        
        return null;
    }
    
    /**
     * The session-connect-cq parameter takes priority over the CQBREEZESESSION cookie. The value
     * is returned still encoded, and service() decodes it.
     */
    protected static String getCQCookie(HttpServletRequest req) {
        if( req.getParameter("session-connect-cq") != null ){
	        return req.getParameter("session-connect-cq");
        }
        Cookie[] cookies = req.getCookies();
        for (int i=0; cookies != null && i<cookies.length; i++) {
            if (cookies[i].getName().equals("CQBREEZESESSION")) {
                return cookies[i].getValue();
            }
        }
        return null;    	
    }

    /**
     * The platform parameter takes priority over the platform cookie. getUserAgent compares the
     * result with "iPad".
     */
    protected static String getPlatformCookie(HttpServletRequest req) {
    	if( req.getParameter("platform") != null ){
    		return req.getParameter("platform");
    	}
    	Cookie[] cookies = req.getCookies();
    	for (int i=0; cookies != null && i<cookies.length; i++) {
    		if (cookies[i].getName().equals("platform")) {
    			return cookies[i].getValue();
    		}
    	}
    	return null;
    }
    
    
    /**
     * Returns the first BREEZEFILTER cookie value, or null; service() stores it on the Context for
     * non-console requests.
     */
    protected static String getFilterCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i=0; cookies != null && i<cookies.length; i++) {
            if (cookies[i].getName().equals(FILTER_COOKIE_NAME)) {
                return cookies[i].getValue();
            }
        }
        return null;
    }
    
    
    /**
     * Returns the first BreezePasscodeCookie value, or null when the request has none.
     */
    protected static String getPasscodeCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i=0; cookies != null && i<cookies.length; i++) {
            if (cookies[i].getName().equals("BreezePasscodeCookie")) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first cookie named by LOGIN_COOKIE, or null.
     */
    protected static String getLoginCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i=0; cookies != null && i<cookies.length; i++) {
            if (cookies[i].getName().equals(LOGIN_COOKIE)) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first RECSESSION cookie, the one redirectURLToCAS sets and logoff removes.
     */
    protected static String getRecSessionCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        for (int i=0; cookies != null && i<cookies.length; i++) {
            if (cookies[i].getName().equals("RECSESSION")) {
                return cookies[i].getValue();
            }
        }
        return null;
    }

    
    /**
     * For /api/xml/extra/ paths, the header name is the Base64 of the rest of the path with '+',
     * '/' and '=' removed. For /api/xml/extra/x the rest is "/x", whose Base64 "L3g=" gives the
     * header name "L3g". Returns that header's value, or null on other paths or errors.
     */
    protected static String getExCookie(HttpServletRequest req) {
        try {
            String uri = req.getRequestURI();
            if ( !uri.startsWith("/api/xml/extra/") ) {
                return null;
                }
            String tokenURL = uri.replace("/api/xml/extra", "");
            String headerName = new String(TextUtil.base64encode(tokenURL.getBytes("UTF8")));
            headerName = headerName.replaceAll("\\+", "").replaceAll("\\/", "").replaceAll("=","");
            String val = req.getHeader(headerName);
            logger.info("exCookie header name: "+headerName+" "+TextUtil.obfuscateSensitiveData(val));
            return val;
        }catch (Exception e) {
            logger.error("getExCookie ",e);
            return null;
        }
    }
    
    
    /**
     * The expected header name depends on the request host. The header value is returned when
     * present; otherwise a request parameter of the same name is returned when it exists. Any
     * exception gives null.
     */
    static String getSessionHeader(HttpServletRequest req) {    	
    	String sessionHeaderValue = null;
    	String hostName = getRequestHost(req);
    	String domainWithSalt = ConfigProperty.sessionHeaderSalt + hostName;
    	try {
    	    String expectedSessionHeaderName = Context.getSessionHeaderName(hostName);
			sessionHeaderValue = req.getHeader( expectedSessionHeaderName );
			if( null != sessionHeaderValue ){
				return sessionHeaderValue;
			}
			if(!req.getParameterMap().containsKey( expectedSessionHeaderName )){
				return sessionHeaderValue;
			}else{
				return req.getParameter( expectedSessionHeaderName );
			}
		} catch (Exception e) {
			return sessionHeaderValue;
		}
    }
    
    
    /**
     * Expires three cookies in order: BREEZESESSION on the other cookie domain and on adminHost,
     * the recording cookie when WebRTC features are on, and BREEZESESSION on the current domain.
     */
    protected static void logoff(Context ctx, HttpServletResponse resp) throws Exception {
        //remove redundant cookie
        deleteRedundantCookie(ctx,resp);

        //remove recording session cookie
        removeRecordingSessionCookie(ctx, resp);
        
        //remove breezesession cookie
        removeBreezeSessionCookie(ctx,resp);
    }
    
    /**
     * Writes BREEZESESSION=<sid> only when sid differs from the request's cookie, and only when a
     * cookie domain is known or the installation is enterprise. With a domain D, Secure and
     * SameSite Strict the header reads "BREEZESESSION=<sid>; HttpOnly; Domain=D; Secure;
     * SameSite=Strict; Path=/".
     */
    protected static void fixupSessions(Context ctx, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        if (sid != null && !sid.equals(getSessionCookie(req))) {
            String domainCookie;
            domainCookie = getCookieDomain(ctx, ConfigProperty.useAccountDomainCookie);
            if (!domainCookie.isEmpty() || AccountManager.isEnterprise()) {

                boolean sendCookieViaSecureProtocol = true;
                try {
                    // The Secure attribute follows the account's SSL-only setting. When the
                    // account cannot be resolved, the cookie is sent without Secure.
                    sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp(ctx.getReqAccount()); 
                }
                catch (Exception ex ) {
                    sendCookieViaSecureProtocol = false;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("BREEZESESSION").append("=").append(sid).append("; HttpOnly");
                // A Domain attribute is added when the domain is known, and also for installations
                // that are not enterprise even when the domain is empty.
                if (!domainCookie.isEmpty() || !AccountManager.isEnterprise()) {
                    sb.append("; Domain=").append(domainCookie);
                }
                final String sameSite = ConfigProperty.cookieSameSite;
                // SameSite=None is written only together with Secure, so an account that is not
                // SSL-only gets no SameSite attribute for the None setting.
                if (sendCookieViaSecureProtocol) {
                    sb.append("; Secure");
                    if(sameSite.equalsIgnoreCase("None")) {
                        sb.append("; SameSite=" + sameSite);
                    }
                }
                // Lax and Strict are always written. Strict turns into Lax when
                // oktaAuthenticationEnabled is set outside isBAMA mode, or in isBAMA mode when the
                // account's AF_OKTA_AUTH field is true.
                if(sameSite.equalsIgnoreCase("Lax") || sameSite.equalsIgnoreCase("Strict")) {
                    // If Okta SSO is enabled make SameSite = Lax.
                    String oktaStrictSameSite = sameSite;
                    if(sameSite.equalsIgnoreCase("Strict") && !ConfigProperty.isBAMA && ConfigProperty.oktaAuthenticationEnabled) {
                        oktaStrictSameSite = "Lax";
                    } else if (sameSite.equalsIgnoreCase("Strict") && ConfigProperty.isBAMA) {
                        /* For BAMA, a/c field AF_OKTA_AUTH is set when Okta SSO is enabled. Fetch for value True.
                         * If field is null/not present then Okta SSO is not enabled. SameSite is set to as is.
                         */
                        AclField oktaField = new AclField(ctx.getAccount(), FieldName.AF_OKTA_AUTH);
                        // Only NoData is caught, meaning the field is absent. Other fetch failures
                        // leave the method and end up in service()'s catch.
                        try {
                        Row oktaRow = ctx.fetch(oktaField);
                        if(oktaRow.getBoolean(AclField.VALUE)) {
                            oktaStrictSameSite = "Lax";
                        } 
                        } catch (StatusException.NoData e) { // field is not present
                            oktaStrictSameSite = sameSite;
                        }
                            
                    }
                    sb.append("; SameSite=" + oktaStrictSameSite);
                }
                sb.append("; Path=/");
                
                resp.addHeader("Set-Cookie", sb.toString());
            }
        }
    }
    
    /**
     * Does nothing on enterprise installs. Otherwise expires BREEZESESSION on the cookie domain of
     * the other mode (account domain versus configured domain cookie), when one is known, and
     * always on adminHost. Max-age 0 makes the browser drop the cookie.
     */
    protected static void deleteRedundantCookie(Context ctx, HttpServletResponse resp) throws Exception {
        if (AccountManager.isEnterprise()) return;
        
        Cookie cookie;
        boolean sendCookieViaSecureProtocol = true;
        try {
            sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp( ctx.getReqAccount() );
        }
        catch( Exception ex ) {
            sendCookieViaSecureProtocol = false;
        }
        //delete the cookie from the other cookie domain (domain cookie or account domain)
        String oldDomainCookie = getCookieDomain(ctx, !ConfigProperty.useAccountDomainCookie);
        // getCookieDomain returns "" when no domain applies, and then no cookie is sent for that
        // domain.
        if( !oldDomainCookie.isEmpty()) {
            cookie = new Cookie("BREEZESESSION", "");
            cookie.setPath("/");
            cookie.setMaxAge(0);
            cookie.setDomain(oldDomainCookie);
            cookie.setSecure( sendCookieViaSecureProtocol );
            resp.addCookie(cookie);
        } 

        //also delete from "adminHost" domain
        Cookie cookieOnAdminHostDomain = new Cookie("BREEZESESSION", "");
        // The adminHost copy is expired even when it matches the domain above, so the response may
        // carry two deletions.
        cookieOnAdminHostDomain.setPath("/");
        cookieOnAdminHostDomain.setMaxAge(0);
        cookieOnAdminHostDomain.setDomain(ConfigProperty.adminHost);
        cookieOnAdminHostDomain.setSecure( sendCookieViaSecureProtocol );
        resp.addCookie(cookieOnAdminHostDomain);
    }
    
    /**
     * Expires RECSESSION only when WebRTC features are enabled, on the same configured domain that
     * redirectURLToCAS uses when it sets the cookie, with the same Secure rule.
     */
    private static void removeRecordingSessionCookie(Context ctx, HttpServletResponse resp) {

        if (ConfigProperty.enableWebRTCFeatures) {
            // delete the RECSESSION cookie for webrtc recordings
            String domainValue = "";

            boolean sendCookieViaSecureProtocol = true;
            try {
                sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp( ctx.getReqAccount() );
            }
            catch( Exception ex ) {
                sendCookieViaSecureProtocol = false;
            }

            Cookie recSession = new Cookie("RECSESSION", "");
            recSession.setPath("/");
            recSession.setMaxAge(0);
            domainValue =ConfigProperty.webRTCCASDeliveredRecordingsProviderDomainCookie;            
            recSession.setDomain(domainValue);
            recSession.setSecure( sendCookieViaSecureProtocol );
            resp.addCookie(recSession);
        }
    }
    
    
    /**
     * Expires BREEZESESSION on the domain used by the current cookie mode. Unlike
     * deleteRedundantCookie, the enterprise check is skipped and the domain is set even when it is
     * empty.
     */
    private static void removeBreezeSessionCookie(Context ctx, HttpServletResponse resp) {
    	Cookie cookie;
        boolean sendCookieViaSecureProtocol = true;
        try {
            sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp( ctx.getReqAccount() );
        }
        catch( Exception ex ) {
            sendCookieViaSecureProtocol = false;
        }
        String oldDomainCookie = getCookieDomain(ctx, ConfigProperty.useAccountDomainCookie);
        cookie = new Cookie("BREEZESESSION", "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        cookie.setDomain(oldDomainCookie);
        cookie.setSecure( sendCookieViaSecureProtocol );
        resp.addCookie(cookie);
    }
    
	/**
	 * Returns a URL for the caller to send only when redirectURLToCAS returns one. Otherwise a
	 * redirect has already been sent and null is returned. Requests with both download and
	 * transcript are served locally unless the recording is CAS-delivered; all other requests go
	 * to the CAS caption endpoint.
	 */
	public static String captionRedirect(Context ctx, HttpServletRequest req, HttpServletResponse resp, Id scoId) throws Exception {

		if ( (req.getParameter("download") != null && req.getParameter("transcript") != null) ) { 
    		// The latest version counts as version 1 when it equals the
    		// AF_RECORDING_ORIGINAL_VERSION field, with a null field read as 1. Latest 3 with
    		// field 3 gives 1; latest 3 with field 2 stays 3. A missing field keeps the latest
    		// version.
    		long recVersion = ScoManager.getMaxVersion(ctx, scoId);
    		try {
    			Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
    			Long orignalVersion = row.isNull("value") ? 1L : row.getLong("value");
    			if(recVersion == orignalVersion.intValue()) { recVersion = 1; }
        	} catch(StatusException.NoData e) { // original version does not exist
        		logger.info("Original Recording Version does not exists");
        	}
    		
        	// The name parameter wins; when it is empty, the caption file name stored for the SCO
        	// is used. It is URL-encoded for the path.
        	String captionFileName = req.getParameter("name");
        	if(captionFileName == null || captionFileName.isEmpty()) {
        		captionFileName = ScoManager.getCaptionFileName(ctx, scoId);
        	}
        	String encodedCaptionFileName = URLEncoder.encode(captionFileName, "utf-8");
        	
    		// "output/<name>" is added straight onto the request URL, so a request URL R/ gives
    		// R/output/cap.vtt.
    		if (recVersion == 1) {
    			// for version 1, redirect to the original caption url.
    			StringBuilder originalCaptionTranscriptUrl = new StringBuilder(req.getRequestURL());
    			originalCaptionTranscriptUrl.append("output");
    			originalCaptionTranscriptUrl.append("/");
    			originalCaptionTranscriptUrl.append(encodedCaptionFileName);
    			
    			String redirectUrl = originalCaptionTranscriptUrl.toString();
    			resp.sendRedirect(redirectUrl);
    			return null;
    		}
    		
    		boolean isCasDeliveredRecording = false;
    		try {
				Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_CAS_DELIVERED_RECORDING);
				isCasDeliveredRecording = row.getBoolean(AclField.VALUE);
        	}
    		catch (Exception e) {
    			// Ignore here.
    		}
    		
    		// A failed lookup of the CAS-delivered field counts as not CAS-delivered and uses the
    		// local output/<version>/webrtc/<name> path.
    		if (isCasDeliveredRecording) {
    			return redirectURLToCAS(ctx, req, resp, scoId, "/static/recordings/captions", true);
    		} else {
    			StringBuilder onPremCaptionTranscriptUrl = new StringBuilder(req.getRequestURL());
    			onPremCaptionTranscriptUrl.append("output");
    			onPremCaptionTranscriptUrl.append("/");
    			onPremCaptionTranscriptUrl.append(recVersion);
    			onPremCaptionTranscriptUrl.append("/");
    			onPremCaptionTranscriptUrl.append ("webrtc");
    			onPremCaptionTranscriptUrl.append("/");
    			onPremCaptionTranscriptUrl.append(encodedCaptionFileName);
    			
    			String redirectUrl = onPremCaptionTranscriptUrl.toString();
    			resp.sendRedirect(redirectUrl);
        	    return null;
    		}
		} else {
			return redirectURLToCAS(ctx, req, resp, scoId, "/static/recordings/captions", true);
		}
	}

    /**
     * Recording playback and download use the /static/recordings endpoint with the name parameter
     * kept in the signed URL.
     */
    public static String recordingRedirectToCAS(Context ctx, HttpServletRequest req, HttpServletResponse resp, Id scoId) throws Exception {
    	return redirectURLToCAS(ctx, req, resp, scoId, "/static/recordings", false);
    }
    
	/**
	 * Builds a signed CAS URL and sets RECSESSION to a digest of the salted session. It sends a
	 * redirect, or returns the URL when the HTML wrapper is on and the request is not a download.
	 * Order matters: every part up to ts is signed; sign and, for captions, name come after the
	 * signature.
	 */
	public static String redirectURLToCAS(Context ctx, HttpServletRequest req, HttpServletResponse resp, Id scoId, String api, Boolean excludeName) throws Exception {
		String casDiscoveredUrl = CASUrlWrapper.getBestDiscoveryUrl().url;
        // The discovered URL must contain /api/cps; everything before it is the base. For example,
        // B/api/cps/... gives base B. Without it a Format status is raised before any cookie is
        // set.
        if (casDiscoveredUrl == null || !casDiscoveredUrl.contains("/api/cps")) {
            throw new StatusException.Invalid.Format(AssetChannelTicket.NCC_CLUSTER_URL, 0);
        }
		String casDeliveredRecordingEndpoint = casDiscoveredUrl.substring(0, casDiscoveredUrl.indexOf("/api/cps"));

		boolean sendCookieViaSecureProtocol = true;
        Cookie cookie = null;
        try {
            sendCookieViaSecureProtocol = FeatureManager.sslOnlyApp( ctx.getReqAccount() );
        }
        catch( Exception ex ) {
            sendCookieViaSecureProtocol = false;
        }

        // RECSESSION holds the lowercased SHA-256 digest of the configured salt followed by the
        // Context's session id, so each session maps to one stable recording cookie value.
        String breezeSessionWithSalt = ConfigProperty.webRTCRecordingsProviderSessionGenerationSalt + ctx.getCookie();
        String recordingSession = TextUtil.generateMessageDigest(breezeSessionWithSalt, "SHA-256");

        recordingSession = recordingSession.toLowerCase();

        logger.debug("recordingRedirectToCAS: {}: {}", "RECSESSION", TextUtil.obfuscateSensitiveData(recordingSession));
        logger.debug("recordingRedirectToCAS: {} length: {}", "RECSESSION", recordingSession.length());
        cookie = new Cookie("RECSESSION", recordingSession);
        cookie.setPath("/");
        cookie.setDomain(ConfigProperty.webRTCCASDeliveredRecordingsProviderDomainCookie);
        cookie.setSecure( sendCookieViaSecureProtocol );
        resp.addCookie(cookie);

        String name = "name";

        String downloadQueryParam = req.getParameter("download");
        boolean isCaptionDownloadRequest = false;
        if(req.getParameter("transcript") != null) {
        	isCaptionDownloadRequest = true;
        }
        
        // The name parameter is trimmed. Caption requests with no name fall back to the stored
        // caption file name.
        String fileName = req.getParameter(name);
        fileName = fileName == null ? fileName : fileName.trim();
        
        if(isCaptionDownloadRequest) {
    			fileName = fileName == null ? ScoManager.getCaptionFileName(ctx, scoId) : fileName;
        }
        
        boolean hasFileName = fileName != null && fileName.length() > 0;
        // Only download=true, in any letter case, counts as a download; other values stream.
        boolean isDownloadRequest = Boolean.TRUE.toString().equalsIgnoreCase(downloadQueryParam);

        if (isDownloadRequest) {
            if (hasFileName) {
                logger.info("Download workflow for CAS delivered sco-id={} with file name: {}",
                        scoId.getDatabaseId(), fileName);
            } else {
                logger.info("Download workflow for CAS delivered sco-id={}", scoId.getDatabaseId());
            }
        } else {
            logger.info("Streaming workflow for CAS delivered sco-id={}", scoId.getDatabaseId());
        }
        
        // One trailing slash is removed so that the api path, which starts with '/', does not give
        // "//".
        if (casDeliveredRecordingEndpoint.endsWith("/")) {
            casDeliveredRecordingEndpoint = casDeliveredRecordingEndpoint.substring(0, casDeliveredRecordingEndpoint.length() - 1);
        }
        // Layout: base + api + "/zone/accountId/scoId?connect-return-url=<encoded
        // proto/system/error-cas>". Optional &download=true and &exclude=name follow, then key,
        // name, param1, recording-version and ts.
        StringBuilder casDeliveredRecordingUrl = new StringBuilder(casDeliveredRecordingEndpoint);
        casDeliveredRecordingUrl.append(api  + "/");
        casDeliveredRecordingUrl.append(ctx.getZone());
        casDeliveredRecordingUrl.append("/");
        casDeliveredRecordingUrl.append(ctx.getAccount().getDatabaseId());
        casDeliveredRecordingUrl.append("/");
        casDeliveredRecordingUrl.append(scoId.getDatabaseId());
        String connectReturnUrl = ctx.getProto() + "/system/error-cas";
        connectReturnUrl = URLEncoder.encode(connectReturnUrl, "utf-8");
        casDeliveredRecordingUrl.append("?connect-return-url=");
        casDeliveredRecordingUrl.append(connectReturnUrl);

		if (isDownloadRequest) {
			casDeliveredRecordingUrl.append("&download=true");
		}
		
		if(excludeName == true) { // exclude name parameter 
			casDeliveredRecordingUrl.append("&exclude=name");
		}

    	// Same version rule as captionRedirect: latest 3 with AF_RECORDING_ORIGINAL_VERSION 3
    	// gives 1. pbMode=original below forces version 1 in the URL either way.
    	long recVersion = ScoManager.getMaxVersion(ctx, scoId);
		try {
			// if we get an original recording version, we override the regular one.
			Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
			Long orignalVersion = row.isNull("value") ? 1L : row.getLong("value");
			if(recVersion == orignalVersion.intValue()) { recVersion = 1; }
    	}
		catch (StatusException.NoData e) {} // original recording version does not exist
		
		boolean originalMode = false;
		String mode = req.getParameter("pbMode");
		if (mode != null && mode.equalsIgnoreCase("original")) {
			// if caller explicitly tells us to get the original
			originalMode = true;
		}
		
		// param1 is a random 16-character string that serves as the HMAC-SHA256 key over the
		// RECSESSION value. key is that HMAC in Base64, then URL-encoded, and param1 itself is
		// sent in the URL so the receiver can compute the same HMAC.
		String param1 = SecureHashUtil.getRandomString(16);
		logger.debug("recordingRedirectToCAS: param1 parameter: {}", param1);
		String recordingSessionHash = java.util.Base64.getEncoder().encodeToString(Hashing.hmacSha256(param1.getBytes("UTF-8")).
				hashString(recordingSession, Charset.forName("UTF-8")).asBytes());
		logger.debug("recordingRedirectToCAS: {} hash: {}", "RECSESSION", recordingSessionHash);
		
		String encodedRecordingSessionHash = URLEncoder.encode(recordingSessionHash, "utf-8");
		
		casDeliveredRecordingUrl.append("&key=");
		casDeliveredRecordingUrl.append(encodedRecordingSessionHash);
		logger.debug("recordingRedirectToCAS: {} encoded hash: {}", "RECSESSION", encodedRecordingSessionHash);
		
        // For non-caption downloads with a name, the name is encoded and added before the
        // signature, so it is covered by sign.
        if(isDownloadRequest && hasFileName  && !isCaptionDownloadRequest) {
            // encode the file name, optionally in an Nginx compliant way
        	if (ConfigProperty.webRTCUseNgnixEscapeUriForCASRedirect) {
        	    fileName = emulateNginxEscapeUri(fileName, "utf-8");
            } else {
        	    fileName = URLEncoder.encode(fileName, "utf-8");
        	}            
            casDeliveredRecordingUrl.append("&");
            casDeliveredRecordingUrl.append(name);
            casDeliveredRecordingUrl.append("=");
            casDeliveredRecordingUrl.append(fileName);
            logger.debug("recordingRedirectToCAS: encoded name parameter: {}", fileName);
        }
        
        String encodedParam1 = URLEncoder.encode(param1, "utf-8");
        casDeliveredRecordingUrl.append("&param1=");
        casDeliveredRecordingUrl.append(encodedParam1);
        logger.debug("recordingRedirectToCAS: encoded param1 parameter: {}", encodedParam1);
        
        // pbMode=original sends version 1; otherwise the version worked out above is sent.
        casDeliveredRecordingUrl.append("&recording-version=");
        casDeliveredRecordingUrl.append(originalMode ? 1 : recVersion);
        
        // ts is Unix epoch seconds when the URL is built, and it is part of the signed string.
        long timestamp = Instant.now().getEpochSecond();
        casDeliveredRecordingUrl.append("&ts=");
        casDeliveredRecordingUrl.append(timestamp);
        
        // The canonical string is the whole URL built so far. It is signed with HMAC-SHA256 using
        // webRTCCASSharedSecret, and the Base64 result is URL-encoded into the sign parameter.
        String canonicalString = casDeliveredRecordingUrl.toString();        
        logger.debug("recordingRedirectToCAS: Canonical string: {}", canonicalString);
        logger.debug("recordingRedirectToCAS: Canonical string length: {}", canonicalString.length());
        
        // sign the canonical string with the shared secret
        String urlHash = java.util.Base64.getEncoder().encodeToString(Hashing.hmacSha256(ConfigProperty.webRTCCASSharedSecret.getBytes("UTF-8")).
        			hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
        logger.debug("recordingRedirectToCAS: URL hash: {}", urlHash);

        String encodedUrlHash = URLEncoder.encode(urlHash, "utf-8");
        casDeliveredRecordingUrl.append("&sign=");
        casDeliveredRecordingUrl.append(encodedUrlHash);
        logger.debug("recordingRedirectToCAS: Encoded URL hash: {}", encodedUrlHash);
        
        // Caption names are added after sign, so they are not part of the signed canonical string.
        if(isCaptionDownloadRequest) {
        	if(ConfigProperty.webRTCUseNgnixEscapeUriForCASRedirect) {
        		fileName = emulateNginxEscapeUri(fileName, "utf-8");
        	} else {
        		fileName = URLEncoder.encode(fileName, "utf-8");
        	}
        	
        	casDeliveredRecordingUrl.append("&");
            casDeliveredRecordingUrl.append(name);
            casDeliveredRecordingUrl.append("=");
            casDeliveredRecordingUrl.append(fileName);
        }
        
        String redirectUrl = casDeliveredRecordingUrl.toString();
        
        // With the HTML wrapper on, a streaming request gets the URL back for embedding and no
        // redirect is sent; downloads always redirect.
        if(ConfigProperty.enableWebrtcRecordingHTMLWrapper && !isDownloadRequest) {
        	logger.info("Redirected to CPS for CAS delivered sco-id={}", scoId.getDatabaseId());
        	return redirectUrl;
        } else {
        	sendRedirect(resp, redirectUrl);
        	logger.info("Redirected to CAS for CAS delivered sco-id={}", scoId.getDatabaseId());
        	logger.debug("recordingRedirectToCAS: Redirect URL: {}", redirectUrl);
        }
        
        return null;
	}
    
	/**
	 * URL-encodes and then reverts some escapes: !, ', (, ) and ~ go back to literal form and '+'
	 * becomes %20. For example, "a b(1)!" encodes to "a+b%281%29%21" and comes out as "a%20b(1)!".
	 */
	private static String emulateNginxEscapeUri(String uri, String encoding) throws UnsupportedEncodingException {
	    // emulates the nginx function ngx_escape_uri for escaping invalid characters
		String encodedUri = URLEncoder.encode(uri, encoding);
		String nginxEscapedUri
		                = encodedUri.replaceAll("%21", "!").replaceAll("%27", "'").
		                replaceAll("%28", "(").replaceAll("%29", ")").
		                replaceAll("%7E", "~").replaceAll("\\+", "%20");
		return nginxEscapedUri;
	}
	
	/**
     * Forward this request to right stateful servlet
     */
    protected static boolean forwardInternalStatefulReq(Context ctx, HttpServletRequest req, HttpServletResponse resp)
            throws Exception {

        // Gets or creates the session, writes it as a cookie if needed, then proxies to the
        // stateful server on this request's local port. Returns false, leaving the caller to
        // handle the request, when this host's name starts with the stateful server name, or when
        // forwarding fails.
        String sid = getOrCreateSession(req);
        fixupSessions(ctx, sid, req, resp);

        // The test ignores letter case. While m_statefulServer is still "", every host name starts
        // with it, so nothing is forwarded until setStatefulServer has been called.
        if (ConfigProperty.hostName.toLowerCase().startsWith(m_statefulServer.toLowerCase())) {
            // this is stateful server, let's handle it.
            return false;
        }

        return forwardStatefulReq(req, resp, m_statefulServer + ":" + req.getLocalPort(), req.getServerName(), sid);
    }
    
    
    /**
     * Forward this request to right stateful servlet
     */
    protected static boolean forwardStatefulReq(Context ctx, HttpServletRequest req, HttpServletResponse resp) throws Exception {

        // Same as forwardInternalStatefulReq except that the target port is the configured
        // httpPort, not the local port.
        String sid = getOrCreateSession(req);
        fixupSessions(ctx, sid, req, resp);

        if (ConfigProperty.hostName.toLowerCase().startsWith(m_statefulServer.toLowerCase())) {
            // this is stateful server, let's handle it.
            return false;
        }

        return forwardStatefulReq(req, resp, m_statefulServer + ":" + ConfigProperty.httpPort, req.getServerName(), sid);
    }

    
    /**
     * Forward this request to right stateful servlet
     */
    protected static boolean forwardStatefulReq(HttpServletRequest req, HttpServletResponse resp, String host) {
        // Forwards with host used both as the target and as the Host header, and with no session
        // cookie to inject.
        return forwardStatefulReq(req, resp, host, host, null);
    }

    
    /**
     * Forward this request to right stateful servlet
     */
    @SuppressWarnings("unchecked")
    protected static boolean forwardStatefulReq(HttpServletRequest req, HttpServletResponse resp, String host, String hostName, String cookie) {
        // Proxies the request over plain http to host with the same URI and query, re-encoded when
        // encodeForwardedQueryString is on. The remote status, headers and body are copied back.
        // Returns true when the exchange finished, false on any error; the response may then be
        // partly written.
        HttpConn con = null;
        try {
            // create http connection
            con = new HttpConn("http://" + host + req.getRequestURI()
                    + (req.getQueryString() == null ? "" : "?" + (ConfigProperty.encodeForwardedQueryString ? 
                            URLHelper.getEncodedQueryStringParameters(req) : req.getQueryString())));
            con.setHost(hostName);
            // hasCookies records whether the client sent a header named exactly "Set-Cookie". Only
            // then is no BREEZESESSION value added for the remote server.
            boolean hasCookies = false;

            // set headers
            Enumeration headerNames = req.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String name = (String) headerNames.nextElement();
                Enumeration values = req.getHeaders(name);
                while (values.hasMoreElements()) {
                    String value = (String) values.nextElement();
                    con.setRequestProperty(name, value);
                }
                hasCookies |= name.equals("Set-Cookie");
            }
            if (!hasCookies && null != cookie) {
                con.setRequestProperty("Set-Cookie", "BREEZESESSION=" + cookie);
            }

			// send body / post data
			try {
				// GET is sent without a body. Other methods send the body parameters as text with
				// their length, together with the request input stream.
				if (req.getMethod().equals("GET")) {
					con.sendRequest("GET ", 0, null);
				} else {
					String params = URLHelper.getNonQueryStringParameters(req);
					int dataLen = params != null ? params.length() : 0;
					con.sendRequest(req.getMethod() + " ", dataLen, params, req.getInputStream());
				}
			}
			catch (SocketException e) {
				// socket errors while sending the request are ignored
			}

            // send response status code
            resp.setStatus(con.getResponseCode());

            // set response headers
            Iterator i = con.getHeaders().iterator();
            // Each remote header line is split at its first ':'. The value starts two characters
            // later, so "Name: value" is expected. setHeader replaces earlier values, so for a
            // header name that repeats, only the last copy reaches the client.
            while (i.hasNext()) {
                String hdr = (String)i.next();

                // on the https port, redirects to http://admin... are rewritten to https without the port number
                if (hdr.startsWith("Location") &&
                    ConfigProperty.httpsPort == req.getServerPort() &&
                    hdr.substring(hdr.indexOf(':')).startsWith(": http://admin")) {
                    resp.setHeader("Location", "https://" + hdr.substring(hdr.indexOf(':') + 9));
                }
                else if (hdr.startsWith("Transfer-Encoding")) {
                    // we don't want to pass on the transfer encoding of our remote server to the end client.
                }
                else {
                    resp.setHeader(hdr.substring(0, hdr.indexOf(':')), hdr.substring(hdr.indexOf(':') + 2));
                }

            }

            // send body
            if (con.getData() != null && con.getData().length > 0) {
                // The body is copied with its length and content type only when the remote reply
                // has one; the stream is then closed.
                OutputStream out = resp.getOutputStream();
                resp.setContentLength(con.getData().length);
                resp.setContentType(con.getContentType());
                out.write(con.getData());
                out.close();
            }
        }
        catch (Exception e) {
            // Any failure, including a connection the remote never answered, ends up here; close
            // errors are ignored in finally.
            logger.error("Could not forward stateful request to " + host + ".  Server dead?");
            return false;
        }
        finally {
            if (null != con) {
                try {
                    con.close();
                }
                catch (Exception e) {
                    // can not close.
                }
            }
        }

        // The trace line is logged only after a successful forward.
        if (ConfigProperty.httpTrace) {
            logger.info("Forwarded to " + host + ": " + req.getMethod() + " " + URLHelper.getFullRequestURL(req, true));
        }
        
        return true;
    }
    
    /**
     * Gets user agent header.
     * Returns the platform value if it is "iPad".
     * If ua-os header is supplied, this method appends all other ua-* headers to
     * user agent header.
     */
    public static String getUserAgent(HttpServletRequest req) {
    	// An iPad platform value replaces the user agent. Otherwise ua-os triggers adding the
    	// other ua-* headers that are present, in fixed order. For example, user-agent X, ua-os Y
    	// and ua-cpu Z give "X; ua-os=Y; ua-cpu=Z".
    	String platform = getPlatformCookie(req);
    	if(platform != null && platform.equalsIgnoreCase("iPad")) {
    		return platform;
    	}

        // regular case
        String ua = req.getHeader("user-agent");

        // append the ua-* headers if ua-os is present
        if (null != req.getHeader("ua-os")) {
            ua = ua + "; ua-os="    + req.getHeader("ua-os");
            if (null != req.getHeader("ua-color"))
                ua = ua + "; ua-color=" + req.getHeader("ua-color");
            if (null != req.getHeader("ua-pixels"))
                ua = ua + "; ua-pixels=" + req.getHeader("ua-pixels");
            if (null != req.getHeader("ua-cpu"))
                ua = ua + "; ua-cpu=" + req.getHeader("ua-cpu");
            if (null != req.getHeader("ua-voice"))
                ua = ua + "; ua-voice=" + req.getHeader("ua-voice");
            if (null != req.getHeader("ua-language"))
                ua = ua + "; ua-language=" + req.getHeader("ua-language");
        }
        return ua;
    }
    
    
    /**
     * Never returns null. In account-domain mode it returns the requested account's domain, or ""
     * when that lookup fails. Otherwise it returns the configured domainCookie, or "" when unset.
     */
    private static String getCookieDomain(Context ctx, boolean useAccountDomain){
        String domainCookie = ""; 
        if ( useAccountDomain ){ 
            try{
                String accountDomain = ctx.getAccountDomain(ctx.getReqAccount());
                if (!accountDomain.isEmpty()) {
                    domainCookie = accountDomain;
                }
            }catch ( Exception e ){
                logger.warn("Account domain does not exist.");
            }
        } else {
            if( ConfigProperty.domainCookie != null && ConfigProperty.domainCookie.length() > 0 )  {
                domainCookie = ConfigProperty.domainCookie;
            }
        }
        return domainCookie;
    }
    
    /**
     * Sets the shared static target for every stateful forward. Concatenating with "" turns a null
     * argument into the text "null".
     */
    public static void setStatefulServer(String name) {
        m_statefulServer = name+"";
    }
    
    /**
     * Matches a single CR or LF; sendRedirect splits on it to keep only the part before the first
     * line break.
     */
    static Pattern cleanupPattern = Pattern.compile( "[\r\n]" );
    
    /*
     * Final/Generic method for sending redirects within Connect. Any redirect
     * generated should go through this method.
     */
    public static void sendRedirect(HttpServletResponse resp, String url) throws IOException
    {
    	// no CR LF in redirect URL
    	String[] clean = cleanupPattern.split(url, 2);
    	if (clean.length > 1) {
    		logger.info("Invalid characters in redirect: " + url + " - sending: " + clean[0]);
    	}
        // TextUtil then removes any remaining CR/LF and encodes vertical bars before the container
        // sends the redirect.
        clean[0] = TextUtil.removeCRLF(clean[0]);
        clean[0] = TextUtil.encodeVerticalBar(clean[0]);
    	resp.sendRedirect(clean[0]);
    }
    
    /**
     * Redirects an admin-host request to the same URL on the account's domain, without any /_a<id>
     * segment and with the configured port removed. Returns false without redirecting when there
     * is no account domain, the domain is adminHost itself, the request host is not adminHost, or
     * an error occurs.
     */
    public static boolean redirectAdminHostToAccountUrl(Context ctx, HttpServletRequest req, HttpServletResponse resp) {
        String accountName = null;
        String host = ctx.getHost();
        try {
            accountName = ctx.getAccountDomain();
            if (accountName == null || accountName.equalsIgnoreCase( ConfigProperty.adminHost )
                    || !ConfigProperty.adminHost.equalsIgnoreCase(host)) {
                return false;
            }
            // determine full redirect url
            String fullRequestUrl = URLHelper.getFullRequestURL(req).toString();
            // replaceFirst treats host as a regular expression; the first match in the full URL,
            // normally the authority, is replaced.
            String redirectUrl = fullRequestUrl.replaceFirst(host, accountName);
            String path = URLDecoder.decode(req.getRequestURI(), "utf-8");
            if (path.startsWith("/_a") && (path.indexOf('/', 3) > 0)) {
                Long accountId = getAccountIdFromPath(path);
                if (accountId != null) {
                    redirectUrl = redirectUrl.replaceFirst("/_a" + accountId, "");
                }
            }
            redirectUrl = removePortFromUrl( req, redirectUrl );
            sendRedirect(resp, redirectUrl);
            if (logger.isDebugEnabled()) {
                logger.debug("Redirecting generic cluster request from '" + fullRequestUrl + "' to '" + redirectUrl + "'");
            }
            return true;
        } catch (Exception e) {
            logger.info("Can't redirect from admin host to account url, account name isn'n set");
            return false;
        }
    }
    
    
    /**
     * Uses the same tests as redirectAdminHostToAccountUrl but redirects to the account domain
     * root with the request's scheme, dropping path, query and port.
     */
    public static boolean redirectAdminHostToBaseAccountUrl(Context ctx, HttpServletRequest req, HttpServletResponse resp) {
    	String accountName = null;
        String host = ctx.getHost();
        try {
        	accountName = ctx.getAccountDomain();
        	if (accountName == null || accountName.equalsIgnoreCase( ConfigProperty.adminHost ) 
        			|| !ConfigProperty.adminHost.equalsIgnoreCase(host)) {
        		return false;
        	}
        	// determine full redirect url
        	String redirectUrl = req.getScheme() + "://" + accountName;
        	sendRedirect(resp, redirectUrl);
        	if (logger.isDebugEnabled()) {
        		String fullRequestUrl = URLHelper.getFullRequestURL(req, true).toString();
        		logger.debug("Redirecting generic cluster request from '" + fullRequestUrl + "' to '" + redirectUrl + "'");
        	}
        	return true;
        } catch (Exception e) {
            logger.info("Can't redirect from admin host to account url, account name isn'n set");
        	return false;
        }
    }
    
    /**
     * Serves a static-content request with its own short-lived Context, closed in finally. Returns
     * false when the handler throws, so service() continues with the full pipeline; true means the
     * response is done.
     */
    private boolean sendStaticContent(HttpServletRequest req, HttpServletResponse resp) {
    	Context ctx = new Context("handle-content");
        Handler handler = RequestHandler.getHandler( ctx, req.getRequestURI(), req );
        try {
			if ( handler == null){
				handler = RequestHandler.getDefaultHandler( ctx, req);
			}
			handler.service(ctx, this, req, resp);
		} catch (Exception e ) {
			logger.info("Handler not initialized, request: " + req.getRequestURI());
			return false;
		} finally {
		    try {
                ctx.close();
		    } catch( Exception e ) {
		        logger.error("Error on closing context "+e.getMessage());
		    }
		}
		return true;
    }    
    
    /**
     * Applies the same test service() uses before serving static content: the feature for the path
     * must use the "content" protocol, and only while checkForContentHandler is on.
     */
    public static boolean isStaticContent(String urlPath) {
    	if( ConfigProperty.checkForContentHandler ) {
            Feature feature = RequestHandler.getFeature(urlPath);
            if (feature != null && feature.protocol.equalsIgnoreCase("content")) {
            	return true;
            }
        }
    	return false;
    }

    static final long serialVersionUID = 1L;

    /**
     * Authorization schemes told apart in service(); only HmacSha256Signature leads to a separate
     * Context path.
     */
    enum AuthHeaderType { None, Basic, HmacSha256Signature, Bearer }
    /**
     * ImmutableMap keeps insertion order, so service() tests these prefixes in the order listed
     * and takes the first match.
     */
    private static final Map<String, AuthHeaderType> authHdrTypeMap = 
        ImmutableMap.of("Basic", AuthHeaderType.Basic, 
                        "HMAC-SHA256 Signature=", AuthHeaderType.HmacSha256Signature,
                        "Bearer", AuthHeaderType.Bearer);

    /**
     * if a user is sent via basic authorization, the session id will start with this prefix.
     */
    public static final String STATEFUL_PREFIX = "state";
    /**
     * Cookie whose value service() passes to the Context as the filter setting.
     */
    public static final String FILTER_COOKIE_NAME = "BREEZEFILTER";
    /**
     * Request attribute that holds ExternalAuthenticationInfo. Its presence also stops Basic
     * credentials from being turned into a stateful session id.
     */
    public static final String EXT_AUTH_ATTR = "XAUTH";

    private static final Logger logger = LogManager.getLogger( BaseServlet.class );
    public static final String LOGIN_COOKIE = "BreezeLoginCookie";
    /**
     * Exception messages starting with this or INVALID_PORT are treated as aborted responses,
     * logged with a fixed code and not rendered.
     */
    public static final String RESPONSE_ABORTED = "Response Aborted";
    public static final String INVALID_PORT = "Invalid Port";

    /**
     * Shared by all forwarding calls. Empty until setStatefulServer runs, and an empty name makes
     * every host count as the stateful server.
     */
    private static String m_statefulServer = "";
    
    //REFERRER POLICY FLAGS
    public static final String REFERRER_POLICY_NO_REFERRER="0";
    public static final String REFERRER_POLICY_SAME_ORIGIN="1";
    public static final String REFERRER_POLICY_STRICT_ORIGIN="2";
    public static final String REFERRER_POLICY_ORIGIN="3";
    /**
     * Setting httpReferrerPolicy to this value stops service() from sending any Referrer-Policy
     * header.
     */
    public static final String REFERRER_POLICY_DISABLE_HEADER="99";
    
    
    //CORS HEADER FLAGS
    public static final String ORIGIN = "Origin";
    /**
     * Header names used by SetCORSHeaders; only the request-headers name is read from the request,
     * the rest are written to the response.
     */
    public static final String ACCESS_CONTROL_REQUEST_HEADERS = "Access-control-request-headers";
    public static final String ACCESS_CONTROL_REQUEST_METHOD = "Access-control-request-method";
    public static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-control-allow-origin";
    public static final String ACCESS_CONTROL_ALLOW_METHODS = "Access-control-allow-methods";
    public static final String ACCESS_CONTROL_ALLOW_HEADERS = "Access-control-allow-headers";
    public static final String ACCESS_CONTROL_MAX_AGE = "Access-control-max-age";
    public static final String ACCESS_CONTROL_ALLOW_ALL = "*";
    /**
     * Values of blockSWFContentUpload tested in service(): -1 blocks for everyone, 0 allows for
     * everyone, 1 decides per account.
     */
    final public static int SWF_CONTENT_BLOCKED_FOR_EVERYONE = -1;
    final public static int SWF_CONTENT_ALLOWED_FOR_EVERYONE = 0;
    final public static int SWF_CONTENT_BLOCKED_AS_PER_ACCOUNT_VALUE = 1;
}
