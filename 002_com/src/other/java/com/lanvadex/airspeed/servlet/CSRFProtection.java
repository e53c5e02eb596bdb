/*
 * Guards servlet requests against cross-site request forgery with a cookie-bound token.
 * setCsrfCookie issues or keeps a random cookie value and stores on the context a SHA-256 hex
 * token derived from it and the context's cookie. isTokenVerified later recomputes that token from
 * the incoming cookie and compares it with one read from a request parameter or from the root of
 * an XML body. isProtected and isVerificationRequired decide which requests need the check, and on
 * failure API calls are denied with a StatusException while other requests are redirected.
 */
package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionList;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.breeze.builder.ActionManager;
import com.lanvadex.breeze.model.Account;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.owasp.csrfguard.CsrfGuard;
import org.owasp.csrfguard.CsrfGuardException;
import org.owasp.csrfguard.util.RandomGenerator;

public final class CSRFProtection
{

    private static final Logger logger = LogManager.getLogger(CSRFProtection.class);
    /**
     * Used with BYTE_VALUES and BYTE_MASK to render each digest byte as exactly two lower-case hex
     * digits.
     */
    private static final int HEX_RADIX = 16;
    private static final int BYTE_VALUES = 256;
    private static final int BYTE_MASK = 0xFF;
    /**
     * Name of the cookie that carries the random value the token is derived from; getCsrfCookie
     * looks it up by this exact name.
     */
    private static final String CSRF_COOKIE = "BreezeCCookie";
    /**
     * Request attribute key under which parseXMLBody caches the parsed body; it is derived from
     * the class name.
     */
    private static final String XML_DOC_ATTR = CSRFProtection.class.getName() + ".xmlDocument";

    /**
     * One CsrfGuard instance is shared by all calls and supplies the PRNG, token length, token
     * parameter name and the page and method rules.
     */
    private static CsrfGuard csrfGuard = CsrfGuard.getInstance();
    private static String[] csrfProtectedPaths;
    static {
        // URI prefixes that isProtected checks case-insensitively; a request must start with one
        // of them to be protected at all.
        csrfProtectedPaths = new String[4];
        csrfProtectedPaths[0] = "/admin";           // Admin UI
        csrfProtectedPaths[1] = "/api/xml";         // API
        csrfProtectedPaths[2] = "/system";          // System UI
        csrfProtectedPaths[3] = "/hosted";          // Hosted Manager UI
    }

    // "conn-" followed by groups of 4 upper-case alphanumerics separated by '-'
    private static String CSRF_COOKIE_REGEX = "^conn-([A-Z0-9]{4}-)+[A-Z0-9]{4}$";


    /**
     * Only static members exist, so instances are not needed.
     */
    private CSRFProtection() {}

    public static String generateCSRFToken(String csrfCookie, String breezeCookie)
    {
        // A missing cookie yields an empty token, and isTokenVerified rejects a missing cookie
        // before it would compare against it.
        if(csrfCookie == null || csrfCookie.isEmpty()) {
            return "";
        }

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // The context cookie acts as salt, so the same CSRF cookie gives a different token for
            // a different context cookie; a null second argument is concatenated as the text null.
            String passWithSalt = csrfCookie+breezeCookie;
            byte[] passBytes = passWithSalt.getBytes();
            byte[] passHash = sha256.digest(passBytes);
            StringBuilder sb = new StringBuilder(passHash.length * 2);
            for(int i=0; i<passHash.length ; i++){
                // Adding 256 forces a three-digit hex number whose first digit is dropped: byte -1
                // masks to 255, 255+256=511 gives "1ff", kept as "ff"; byte 5 gives 261, "105",
                // kept as "05". A 32-byte SHA-256 digest therefore yields 64 characters.
                sb.append(Integer.toString((passHash[i] & BYTE_MASK) + BYTE_VALUES, HEX_RADIX).substring(1));
            }
            return sb.toString();
        }
        catch(NoSuchAlgorithmException e) {
            logger.error("Provider doesn't support selected algorithm", e);
            return "";
        }
    }

    public static void setCsrfCookie(HttpServletRequest req, HttpServletResponse resp, Context ctx)
    {
        // An existing cookie is reused when it passes isCsrfCookieValid, so the token stays stable
        // across requests; otherwise a new "conn-" value is generated.
        String csrfCookie = getCsrfCookie(req);
        String breezeCookie = ctx.getCookie();

        if(!isCsrfCookieValid(csrfCookie)) {
            csrfCookie = "conn-" + RandomGenerator.generateRandomId(csrfGuard.getPrng(), csrfGuard.getTokenLength());
        }

        // The cookie is added to every response, either refreshing the kept value or setting the
        // new one, with path "/" so it reaches all protected prefixes.
        Cookie cookie = new Cookie(CSRF_COOKIE, csrfCookie);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        try {
            // Secure is set only when the account is SSL-only; any exception in that lookup leaves
            // the cookie non-secure.
            if (FeatureManager.sslOnlyApp(ctx.getReqAccount()))
                cookie.setSecure(true);
        }
        catch (Exception e) {
            // Leave cookie secure as default: false
        }
        
        // The token stored on the context is derived from the same values isTokenVerified will
        // later recompute from the incoming cookie.
        ctx.setCsrfToken(generateCSRFToken(csrfCookie, breezeCookie));
        resp.addCookie(cookie);
    }//end setCsrfCookie


    /**
     * This checks if string, generated for our token is valid or not
     *
     * @param csrfCookie - checked for length and, by regex, for invalid chars
     * @return false on failure (invalid param, invalid token, etc)
     */
    private static boolean isCsrfCookieValid(String csrfCookie)
    {
        if( csrfCookie == null || csrfCookie.isEmpty()){
            return false;
        }

        // You need to remove separator char before moving on
        if(csrfCookie.replace("-", "").length() != csrfGuard.getTokenLength() + "conn".length()) {
            return false;
        }

        // The regex then enforces the prefix and dash-separated groups of four upper-case letters
        // or digits.
        if(!csrfCookie.matches(CSRF_COOKIE_REGEX)) {
            return false;
        }

        return true;
    }


    public static String getCsrfCookie(HttpServletRequest req)
    {
        Cookie[] cookies = req.getCookies();
        // Returns the value of the first cookie with the expected name; no cookies, or none
        // matching, gives null.
        for(int i=0; (cookies!=null) && i<cookies.length ; i++)
        {
            if(cookies[i].getName().equals(CSRF_COOKIE)) {
                return cookies[i].getValue();
            }
        }

        return null;
    }


    // Default variant: the token is read from the http request
    public static boolean isTokenVerified(HttpServletRequest req, Context ctx, HttpServletResponse resp)
        throws Exception
    {
        // Passing null makes the four-argument overload read the token from the request parameter
        // or XML body.
        return isTokenVerified(req, ctx, resp, null);
    }


    // For some cases, we need to provide token ourself, those cases are passed here as param
    public static boolean isTokenVerified(HttpServletRequest req, Context ctx, HttpServletResponse resp, String tokenFromRequest)
            throws Exception
    {
        // No token (validation) required for API paths exempted for given user
        if(! isVerificationRequired(req, ctx)) {
            return true;
        }

        String csrfCookie = getCsrfCookie(req);
        String breezeCookie = ctx.getCookie();

        if(tokenFromRequest == null) {
            // A token supplied by the caller takes priority; only a null one is replaced by the
            // value found in the request.
            tokenFromRequest = getTokenFromRequest(req);
        }

        if(csrfCookie == null || csrfCookie.isEmpty()) {
            verificationFailedHandler(tokenFromRequest, null, "tokenFromCookie is missing", ctx, req, resp);
            return false;
        }

        // The expected token is recomputed rather than stored, so it matches only when both the
        // CSRF cookie and the context cookie are unchanged.
        String tokenFromCookie = generateCSRFToken(csrfCookie, breezeCookie);
        if(tokenFromRequest == null || tokenFromCookie == null) {
            verificationFailedHandler(tokenFromRequest, tokenFromCookie, "required token is missing from the request", ctx, req, resp);
            return false;
        }

        // Each failure path goes through verificationFailedHandler, which either throws for API
        // calls or sends a redirect, before false is returned.
        if(!tokenFromCookie.equals(tokenFromRequest))
        {
            verificationFailedHandler(tokenFromRequest, tokenFromCookie, "request token does not match cookie token", ctx, req, resp);
            return false;
        }

        return true;
    }


    // Tokens are not written to the log, only whether they are present
    private static String maskToken(String token)
    {
        // Any non-null value becomes the same placeholder, so the log shows presence but never
        // content.
        return token == null ? null : "<redacted>";
    }


    private static void verificationFailedHandler(String tokenFromRequest, String tokenFromCookie, String errorMessage, Context ctx, HttpServletRequest req, HttpServletResponse resp)
        throws CsrfGuardException, IOException, StatusException
    {
        String message = String.format("potential cross-site request forgery (CSRF) attack thwarted (user:%s, ip:%s, uri:%s, error:%s, tokenGeneratedFromCookie:%s, tokenFromRequest:%s)",
                ctx.getUserDesc(),
                req.getRemoteAddr(),
                req.getRequestURI(),
                errorMessage,
                maskToken(tokenFromCookie),
                maskToken(tokenFromRequest));

        logger.warn(message);

        // API calls get extra logging and are always denied by the throw below, so the redirect
        // further on is reached only for non-API paths.
        if(req.getRequestURI().startsWith("/api/xml"))
        {
            // 1 - XML request: log the list of actions it contains
            if(XMLHandler.containsXML(req)) {
                try {
                    // The parsed body is reused from the request attribute, since the input stream
                    // was already consumed during verification.
                    ActionList aList = CSRFProtection.makeActionList(ctx, req);

                    if (null != aList) {
                        StringBuilder sb = new StringBuilder();
                        for (String actionName : aList.m_names){
                            if (sb.length() != 0)
                                sb.append(", ");
                            sb.append(actionName);
                        }
                        logger.info("List of API actions: " + sb);
                    }
                }
                catch(Exception ex)
                {
                    logger.error("Failed to get list of API actions!");
                }
            }
            else // 2 - Otherwise log the request parameters
            {
                // Every parameter value is masked; for example a=[1,2] and b=[3] log as "API
                // parameters: a=[<redacted>|<redacted>]&b=[<redacted>]".
                Enumeration<String> parameterNames = req.getParameterNames();
                StringBuilder sb = new StringBuilder("API parameters: ");

                while (parameterNames.hasMoreElements())
                {
                    String paramName = parameterNames.nextElement();
                    String[] paramValues = req.getParameterValues(paramName);

                    sb.append(paramName).append("=");
                    sb.append("[");

                    for (int i = 0; i < paramValues.length; i++) {
                        sb.append(maskToken(paramValues[i])).append("|");
                    }

                    // Drops the trailing "|" after the last value of this parameter.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("]");
                    sb.append("&");
                }

                // Drops the trailing "&"; with no parameters it drops the final space of the
                // prefix instead.
                logger.info(sb.substring(0, sb.length() - 1));
            }

            throw new StatusException.NoAccess.Denied();
        }//end if api/xml


        // If user fails site redirect to the root page of the hosted manager for group accounts
        String homePage = "/";
        try {
            // If the account type cannot be read, the redirect target stays "/".
            if (ctx.getAccountType() == Account.ENUM_TYPE.getEnumValue(Account.TYPE_GROUP)) {
                homePage = "/hosted";
            }
        }
        catch (Exception ex) {
            logger.error("Failed redirect to root page of hosted manager", ex);
        }
        BaseServlet.sendRedirect(resp, homePage);
    }//end verificationFailedHandler


    public static boolean isProtected(HttpServletRequest req, Context ctx)
    {
        String uri = req.getRequestURI();

        // The handler is looked up by the exact URI as received, while the prefix match below
        // ignores case.
        Handler handler = BaseServlet.m_handlers.get(uri);
        boolean pathProtected = false;
        for(String path : csrfProtectedPaths) {
            if (uri.toLowerCase().startsWith(path)) {
                pathProtected = true;

                // API paths without a handler of their own fall back to the /api/xml handler unless exempted
                if(path.equalsIgnoreCase("/api/xml") && handler == null){
                    try{
                        if (! ctx.isCSRFExemptAPIPath(uri)) {
                            handler = BaseServlet.m_handlers.get("/api/xml");
                        }
                        else {
                            return false; // exempted API path is not protected
                        }
                    }
                    catch (Exception ex) {
                        logger.info("unable to determine whether XML API uri path is exempted" + ex);
                    }
                }

            }
        }


        if (uri.toLowerCase().startsWith("/api/xml")){
            try {
                // Records on the context whether a request that needs verification came in with an
                // HTTP method CsrfGuard does not protect, when updates are restricted by
                // configuration.
                boolean isDeniedMethod = ConfigProperty.restrictUpdateApiMethods
                        && ! csrfGuard.isProtectedMethod(req.getMethod())
                        && isVerificationRequired(req, ctx);

                ctx.setProtectedAPIOnUnprotectedMethod(isDeniedMethod);
            }
            catch (Exception ex) {
                logger.info("unable to determine whether protected XML API uri path was called using unprotected method" + ex);
            }
        }

        // All three must hold: a handler exists, the URI starts with a listed prefix, and
        // CsrfGuard treats the page and method as protected.
        return handler != null && pathProtected && csrfGuard.isProtectedPageAndMethod(uri, req.getMethod());
    }


    /**
     * 0 - if CSRF protection is disabled globally, return false
     * 1 - if user is not logged in, return false
     * 2 - if a user ticket is used for log-in, return false
     * 3 - for API calls, return false if the account's API is not CSRF protected, the path is exempted,
     *     or no action is given
     * 4 - If every action in HTTP Request is in either console or bama context return false.
     */
    private static boolean isVerificationRequired(HttpServletRequest req, Context ctx)
            throws Exception
    {
        if(! ConfigProperty.csrfTokenProtection) {
            return false;
        }

        // Anonymous requests and ticket-based log-ins have no cookie-bound token to check, so they
        // skip verification.
        if (! ctx.isLoggedIn()) {
            return false;
        }

        if (ctx.hasUserTicket()) {
            return false;
        }

        // Unlike isProtected, this test matches "/api/xml" anywhere in the URI, not only as a
        // prefix.
        if(req.getRequestURI().contains("/api/xml"))
        {
            String uri = req.getRequestURI();
            if (! ctx.isAccountAPICsrfProtected() || ctx.isCSRFExemptAPIPath(uri)){
                return false;
            }
            // If xml, loop through actions in a request and find if at least one action is protected.
            if(XMLHandler.containsXML(req)) {
                // Parsing here caches the body on the request, so getTokenFromRequest can later
                // read the token attribute without a second read of the stream.
                return isAtLeastOneActionProtected(req, ctx);
            }
            else {
                // Non xml, inspect action parameter value
                String action = req.getParameter("action");
                if (action != null && action.length() > 0) {
                    return isActionProtected(ctx, action);
                }
                else {
                    return false; // No action parameter given
                }
            }
        }
        return true;
    }//end isVerificationRequired


    private static boolean isAtLeastOneActionProtected(HttpServletRequest req, Context ctx) throws Exception {
            ActionList aList = makeActionList(ctx, req);
            if (null == aList) {
                return false;
            }

            // Stops at the first protected action; an empty list or a null list means no
            // verification.
            for (String action : aList.m_names) {
                if(isActionProtected(ctx, action)){
                    return true;
                }
            }
            return false;
    }


    private static boolean isActionProtected(Context ctx, String action) throws Exception {
        try {
            Id account = ctx.getAccount();
            // The account's database id is read only for this debug line; a NoLogin status from
            // the calls below means the action counts as unprotected.
            logger.debug("Checking if action " + action + " is protected by CSRF for account " + account.getDatabaseId() + ".");

            // Update actions other than login are protected, except in console port and bama contexts
            boolean isActionProtected = !action.equals("login") && (0 != ActionManager.getAccess(action))
                    && ActionManager.isUpdateAction(action);

            // Console-port and bama contexts never require the token, whatever the action.
            return !ctx.isConsolePort() && !ctx.isBama() && isActionProtected;
        }
        catch (StatusException.NoAccess.NoLogin e) {
            return false;
        }
    }


    private static ActionList makeActionList(Context ctx, HttpServletRequest req)
            throws Exception
    {
        Document doc = parseXMLBody(req);
        Element root = doc.getRootElement();
        Map<String, String> uids = new HashMap<String, String>();

        ActionList aList;
        // A root with "action" children is parsed as a batch of actions; otherwise the root itself
        // is treated as one action request.
        if (root.getChild("action") != null)
            aList = XMLHandler.parseMultipleXMLActions(ctx, root, null, uids);
        else
            aList = makeActionList(new ActionRequest(XMLHandler.parseSingleXMLAction(root, null), ctx));
        return aList;
    }


    private static ActionList makeActionList(ActionRequest req)
        throws Exception
    {
        // The "api-action" key takes precedence over "action" when both are present.
        String action = req.getString(req.contains("api-action") ? "api-action" : "action");
        ActionList aList = new ActionList(req.contains("accesskey") ? req.getString("accesskey") : null, 0, null);
        // The list holds exactly one entry, whose access bits come from the dispatcher's access
        // value for the action.
        aList.add(XMLHandler.bitAccess(ActionDispatcher.getAccess(action)), action, req, null);
        return aList;
    }


    private static String getTokenFromRequest(HttpServletRequest req)
        throws JDOMException, IOException
    {
        String result = req.getParameter(csrfGuard.getTokenName());

        // The XML root attribute is consulted only when the parameter is missing or blank, the URI
        // contains "/api/xml", and the content type is XML.
        if ((result == null || result.trim().isEmpty()) && req.getRequestURI().contains("/api/xml") && containsXML(req))
        {
            Document doc = parseXMLBody(req);

            Element root = doc.getRootElement();
            // The attribute has the same name as the CsrfGuard token parameter; a missing
            // attribute leaves the result null.
            result = root.getAttributeValue(csrfGuard.getTokenName());
        }

        return result;
    }//end getTokenFromRequest


    // The body stream can be read only once, so the parsed document is kept on the request
    private static Document parseXMLBody(HttpServletRequest req)
        throws JDOMException, IOException
    {
        Object cached = req.getAttribute(XML_DOC_ATTR);
        // Any attribute value that is not a Document is ignored, and the fresh parse overwrites
        // it.
        if (cached instanceof Document) {
            return (Document) cached;
        }
        Document doc = SAXParserFactory.getSAXBuilder().build(req.getInputStream());
        req.setAttribute(XML_DOC_ATTR, doc);
        return doc;
    }


    private static boolean containsXML(HttpServletRequest req)
    {
        String contentType = req.getContentType();

        if (contentType != null) {
            // Parameters after ';' are cut off, so "text/xml; charset=UTF-8" is compared as
            // "text/xml".
            int i = contentType.indexOf(';');
            if (i >= 0) {
                logger.info("CONTENT-TYPE: '" + contentType + "' - Ignoring extra parameters");
                contentType = contentType.substring(0, i);
            }
        }

        // Only an exact, case-sensitive "text/xml" or "application/xml" counts; a null content
        // type never does.
        return (contentType != null && (contentType.equals("text/xml") || contentType.equals("application/xml")));
    }//end containsXML
}
