package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionList;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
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
import org.owasp.csrfguard.CsrfGuard;
import org.owasp.csrfguard.CsrfGuardException;
import org.owasp.csrfguard.CsrfValidator;
import org.owasp.csrfguard.util.RandomGenerator;

/**
 * Utility class to manage CSRF protection capabilities.
 *
 */

public final class CSRFProtection {

  private static final Logger logger = LogManager.getLogger(CSRFProtection.class);

  private static final int HEX_RADIX = 16;
  private static final int BYTE_VALUE_OFFSET = 256;
  private static final int BYTE_MASK = 0xFF;
  private static final String CSRF_COOKIE = "BreezeCCookie";
  private static CsrfGuard csrfGuard = CsrfGuard.getInstance();
  private static String[] csrfProtectedPaths = { "/admin", "/api/xml", "/system", "/hosted", "/api/json" };

  private static String CSRF_COOKIE_REGEX = "^conn-([A-Z0-9]{4}-)+[A-Z0-9]{4}$";
  private CSRFProtection() {
  }

  /**
   * Helper method to generate the CSRF Token from the CSRF Cookie
   * @param csrfCookie die csrfCookie
   * @param breezeCookie die breezeCookie
   * @return the CSRF Token
   */
  public static String generateCSRFToken(String csrfCookie, String breezeCookie) {
      // With no CSRF cookie there is nothing to derive from. The empty string is returned instead
      // of null, so callers never see null from this method.
      if (csrfCookie == null || csrfCookie.isEmpty()) {
        return "";
      }

      try {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The token is tied to both values: the CSRF cookie and the session cookie from the
        // Context. Changing either value changes the token. getBytes uses the platform default
        // charset, so any other place that computes the token must use the same encoding.
        String passWithSalt = csrfCookie + breezeCookie;
        byte[] passBytes = passWithSalt.getBytes();
        byte[] passHash = sha256.digest(passBytes);
        StringBuilder sb = new StringBuilder(2 * passHash.length);

        for (int i = 0; i < passHash.length; i++) {
          // Adding 256 forces every byte into the range 256..511, which in hex is always three
          // digits. Dropping the first digit leaves exactly two, zero padded. For example, byte
          // 0x0A gives 10 + 256 = 266 = "10a", and the substring is "0a". Without the offset,
          // small bytes would lose their leading zero and the token length would vary.
          sb.append(Integer.toString((passHash[i] & BYTE_MASK) + BYTE_VALUE_OFFSET, HEX_RADIX).substring(1));
        }
        return sb.toString();
      } catch (NoSuchAlgorithmException e) {
        logger.error("Provider doesn't support selected algorithm", e);
        // Returning an empty string here means no request token can match unless the request also
        // sends an empty token.
        return "";
      }
  }

  /**
   * Helper method to set the CSRFCookie and the httpOnly cookie contents in the HTTP Response<br>
   * The httpOnly token is set in the CSRFCookie.<br>
   * <b>BreezeCCookie</b> is the name of the CSRF cookie.
   *
   * @param resp die response
   * @param ctx die context
   */
  public static void setCsrfCookie(HttpServletRequest req, HttpServletResponse resp, Context ctx) {

    String csrfCookie = getCsrfCookie(req);
    String breezeCookie = ctx.getCookie();
    String headerParams = "";
    String sameSite = ConfigProperty.cookieSameSite;

    if (!isCsrfCookieValid(csrfCookie)) {
      // A missing or malformed cookie from the request is replaced with a freshly generated one. A
      // valid cookie is kept, so the derived token stays stable across requests in the same
      // session.
      csrfCookie = "conn-" + RandomGenerator.generateRandomId(csrfGuard.getPrng(), csrfGuard.getTokenLength());
    }

    //If SameSite is off, set a plain cookie
    if (sameSite.equalsIgnoreCase("off")) {
      Cookie cookie = new Cookie(CSRF_COOKIE, csrfCookie);
      cookie.setPath("/");
      cookie.setHttpOnly(true);
      try {
        //Make cookie secure if Admin account has sslOnly flag set
        if (FeatureManager.sslOnlyApp(ctx.getReqAccount())) {
          cookie.setSecure(true);
        }
      } catch (Exception e) {
      }
      ctx.setCsrfToken(generateCSRFToken(csrfCookie, breezeCookie));
      resp.addCookie(cookie);
    } else {
      //otherwise set SameSite cookie parameters

      try {
        //Make cookie secure if Admin account has sslOnly flag set
        if (FeatureManager.sslOnlyApp(ctx.getReqAccount())) {
          headerParams += "Secure;";
          // SameSite=None is only added together with Secure. If the account is not ssl-only, a
          // "None" setting results in no SameSite attribute at all.
          if (sameSite.equalsIgnoreCase("None")) {
            headerParams += "SameSite="+ sameSite;
          }
        }
      } catch (Exception e) {
      }
      // Lax and Strict are appended regardless of the ssl-only flag. Any value other than Off,
      // None, Lax or Strict adds no SameSite attribute.
      if(sameSite.equalsIgnoreCase("Lax") ||
                  sameSite.equalsIgnoreCase("Strict")) {
        headerParams += "SameSite="+ sameSite;
      }

      String csrfToken = generateCSRFToken(csrfCookie, breezeCookie);

      logger.debug("setCsrfCookie(): csrfCookie={}, breezeCookie={}, generateCSRFToken()={}", csrfCookie , TextUtil.obfuscateSensitiveData(breezeCookie), csrfToken);
      ctx.setCsrfToken(csrfToken);

      // The header is built by hand because the Cookie API used above has no SameSite setter. The
      // attribute order follows the values collected in headerParams.
      resp.addHeader("Set-Cookie",CSRF_COOKIE+"=" + csrfCookie + ";path=/; HttpOnly;" + headerParams);
    }
  }

  /**
   * Method to check if the csrfCookie in the request is valid
   *
   * The csrfCookie is valid if
   *  - not null or empty
   *  - of correct length
   *  - of the expected format
   *
   * @param csrfCookie die csrfCookie
   * @return true when the csrfCookie is valid; false otherwise
   */
  private static boolean isCsrfCookieValid(String csrfCookie) {
    if (csrfCookie == null || csrfCookie.isEmpty()) {
      return false;
    }
    // Dashes are removed before the length check. What remains must equal the CsrfGuard token
    // length plus the four letters of the prefix. A token length of 32 therefore requires 36
    // characters once the dashes are gone.
    if(csrfCookie.replace("-","").length() != csrfGuard.getTokenLength() + "conn".length()) {
      return false;
    }

    // The regex also requires upper-case alphanumeric groups of exactly four characters, joined by
    // dashes, after "conn-". A cookie can pass the length check above and still be rejected here.
    if (!csrfCookie.matches(CSRF_COOKIE_REGEX)) {
        return false;
    }
    return true;
  }

  /**
   * Helper method to get the csrfCookie from the request
   * @param req die request
   * @return the csrfCookie from request if present; otherwise null
   */
  public static String getCsrfCookie(HttpServletRequest req) {

    Cookie[] cookies = req.getCookies();
    for (int i = 0; (cookies != null) && (i < cookies.length); i++) {
      if (cookies[i].getName().equals(CSRF_COOKIE)) {
        return cookies[i].getValue();
      }
    }
    return null;
  }

  /**
   * Helper method that verifies a CSRF token
   *
   * @param req die request
   * @param ctx die context
   * @param resp die response
   * @return true if the token is verified; false otherwise
   * @throws Exception an exception
   */
  public static boolean isTokenVerified(HttpServletRequest req, Context ctx, HttpServletResponse resp) throws Exception {
    return isTokenVerified(req, ctx, resp, null);
  }

  /**
   * Helper method that verifies a CSRF token
   *
 * @param req die request
   * @param ctx die context
   * @param resp die response
   * @return true if the token is verified; false otherwise
   * @throws Exception an exception
   */
  public static boolean isTokenVerified(HttpServletRequest req, Context ctx, HttpServletResponse resp, String tokenFromRequest) throws Exception {
    // This starts as true, so a request that needs no verification is accepted without any token
    // check.
    boolean verified = true;

    if (isVerificationRequired(req,ctx)) {
      String csrfCookie = getCsrfCookie(req);
      String breezeCookie = ctx.getCookie();

      // If the token from the request is null,
      // check if request content type is json or xml.
      // If yes, get the token from parsed json or xml and
      // store it in the tokenFromRequest variable for further use.
      if (tokenFromRequest == null) {
        // An explicit token argument takes precedence. Otherwise the token comes from the request
        // parameter, and only API requests with JSON or XML content fall back to reading the body.
        tokenFromRequest = req.getParameter(csrfGuard.getTokenName());

        // If the tokenFromRequest is empty or null and
        // the request is an API request, then verify if
        // content type of the request is JSON or XML
        // before proceeding to retrieve the CSRF token from the request payload
        if (tokenFromRequest == null || tokenFromRequest.trim().isEmpty()) {
          if (APIRequestType.isAPIPath(req.getRequestURI()) && APIRequestType.isAPIContentType(req)) {
            tokenFromRequest = APIRequestHandler.getTokenFromRequest(req);
          }
        }
      }

      // Don't allow null cookie
      if (csrfCookie == null || csrfCookie.isEmpty()) {
        verificationFailedHandler(tokenFromRequest, null, "tokenFromCookie is missing" , ctx, req, resp);
        return false;
      }

      String tokenFromCookie = generateCSRFToken(csrfCookie, breezeCookie);
      logger.debug("isTokenVerified(): csrfCookie={}, breezeCookie={}, generateCSRFToken()={}", csrfCookie , TextUtil.obfuscateSensitiveData(breezeCookie), tokenFromCookie);

      // For API paths the failure handler throws NoAccess.Denied, so these branches only set
      // verified to false on non-API paths, which are redirected instead.
      if (tokenFromRequest == null || tokenFromCookie == null) {
        verificationFailedHandler(tokenFromRequest, tokenFromCookie, "required token is missing from the request" , ctx, req, resp);
        verified = false;
      } else if (!tokenFromCookie.equals(tokenFromRequest)) {
        verificationFailedHandler(tokenFromRequest, tokenFromCookie, "request token does not match cookie token" , ctx, req, resp);
        verified = false;
      }
    }
    return verified;
  }

  /**
   * This always logs the failure. API paths then throw StatusException.NoAccess.Denied, and all
   * other paths are redirected to the home page for the account type.
   */
  private static void verificationFailedHandler(String tokenFromRequest, String tokenFromCookie, String errorMessage, Context ctx, HttpServletRequest req, HttpServletResponse resp) throws CsrfGuardException, IOException, StatusException {

      String message = String.format("potential cross-site request forgery (CSRF) attack thwarted (user:%s, ip:%s, uri:%s, error:%s, tokenGeneratedFromCookie:%s, tokenFromRequest:%s)",
              ctx.getUserDesc(),
              req.getRemoteAddr(),
              req.getRequestURI(), errorMessage,
              tokenFromCookie,
              tokenFromRequest);

      logger.warn(message);
      String uri = req.getRequestURI();

      if (APIRequestType.isAPIPath(uri)) {
        if (APIRequestType.isAPIContentType(req)) {
          // Pick up json and xml request bodies and log only the action name(s),
          // not the request payload
          try {
            // The uids map is passed only to satisfy getAPIActionList. Only the action names are
            // logged, never the payload values.
            Map<String, String> uids = new HashMap<String, String>();
            ActionList aList = APIRequestHandler.getAPIActionList(ctx, req, uids);
            if (aList != null) {
              StringBuilder sb = new StringBuilder();
              for (String actionName : aList.m_names) {
                  if (sb.length() != 0) {
                      sb.append(", ");
                  }
                  sb.append(actionName);
              }

              logger.info("List of API actions: " + sb);
            }
          } catch (Exception ex) {
            logger.error("Failed to get list of API actions!");
          }
        } else {
          // Print the parameter names when API is request encoded; of the values only the action's
          Enumeration<String> parameterNames = req.getParameterNames();
          StringBuilder sb = new StringBuilder("API parameters: ");
          while(parameterNames.hasMoreElements()){
            String paramName = parameterNames.nextElement();
            String[] paramValues = req.getParameterValues(paramName);
            sb.append(paramName).append("=");
            sb.append("[");
            for(int i=0; i < paramValues.length; i++){
              sb.append("action".equals(paramName) ? paramValues[i] : ConfigProperty.SENSITIVE_STRING_OBFUSCATED_TEXT).append("|");
            }
            // Each parameter with at least one value leaves a trailing pipe, which is removed
            // here. The final substring then drops the last '&'. With no parameters at all, it
            // removes the trailing space of the prefix instead.
            sb.deleteCharAt(sb.length()-1); // take off last pipe
            sb.append("]");
            sb.append("&");
          }
          logger.info(sb.substring(0,sb.length()-1));
        }
        throw new StatusException.NoAccess.Denied();
      } else {
        String homePage = "/";
        // Return user home page based on account type. For a group account, send them to
        // hosted manager's root page (/hosted) instead of the server root (/).
        try {
          if (ctx.getAccountType() == Account.ENUM_TYPE.getEnumValue(Account.TYPE_GROUP)) {
              homePage = "/hosted";
          }
        } catch (Exception e) {
          logger.error("Failed redirect to root page of hosted manager", e);
        }

        BaseServlet.sendRedirect(resp, homePage);
      }
  }

  /**
   * Helper method that determines if a request is protected or not.
   *
   * @param req the request.
   * @param ctx the context.
   * @return true if the request is protected; false otherwise.
   */
  public static boolean isProtected(HttpServletRequest req, Context ctx) {
    String uri = req.getRequestURI();
    CsrfValidator csrfValidator = new CsrfValidator();

    Handler handler = RequestHandler.getHandler(ctx, uri, req);

    boolean pathProtected = false;

    for (String path : csrfProtectedPaths) {
      // The URI is lower-cased before the prefix match. Every protected path has to be listed in
      // lower case.
      if (uri.toLowerCase().startsWith(path)) {

        pathProtected = true;
        // When no handler matches an API URI directly, the handler is looked up from the mapped
        // handler path. An exempt API path returns false at once, skipping the method check below.
        if (APIRequestType.isAPIPath(path) && handler == null) {
          try {
            if (!ctx.isCSRFExemptAPIPath(uri)) {
              handler = RequestHandler.getHandler(ctx, APIRequestType.getHandlerPath(uri), req);
            } else
              return false;

          } catch (Exception ex) {
            logger.info("unable to determine whether XML API uri path is exempted" + ex);
          }
        }
      }
    }

    // check for CSRF protected API uri path
    if (APIRequestType.isAPIPath(uri)) {
      try {
        // The flag is set on the Context as a side effect whenever a request that needs
        // verification arrives on an API path using a method CsrfGuard does not protect, and
        // update methods are restricted. It does not affect this method's return value.
        boolean isDeniedMethod = ConfigProperty.restrictUpdateApiMethods
                && !csrfGuard.getProtectedMethods().contains(req.getMethod())
                 && isVerificationRequired(req, ctx);

        ctx.setProtectedAPIOnUnprotectedMethod(isDeniedMethod);

      } catch (Exception ex) {
        logger.info("unable to determine whether protected XML API uri path was called using unprotected method" + ex);
      }
    }

    // All three conditions are needed: a handler exists, the URI is under a protected prefix, and
    // CsrfGuard treats the page and method as protected.
    return handler != null && pathProtected &&
            csrfValidator.isProtectedPageAndMethod(uri, req.getMethod()).isProtected();
  }

  /**
   * Checks if the CSRF token verification should be performed
   *
   *  CSRF token verification is only required when
   *   - csrfTokenProtection is enabled in app.config
   *   - user is logged in
   *   - the Context has no user ticket
   *   - the Context has no CSRF ticket
   *   - not an API path or (API path and the account is protected and the path is not exempt
   *     and at least one requested action is protected)
   *
   * @param req the request
   * @param ctx the context
   * @return true if the verification should be performed; false otherwise
   */
  private static boolean isVerificationRequired(HttpServletRequest req, Context ctx) throws Exception {
    // The checks run in order from cheapest to most expensive. Parsing the API body only happens
    // after the config, login and ticket checks have all passed.
    if (!ConfigProperty.csrfTokenProtection)
      return false;

    // No CSRF token check when the user is not logged in
    if (!ctx.isLoggedIn(false))
      return false;

    // Skip csrf token validation when a user ticket is present
    if (ctx.hasUserTicket()) {
      return false;
    }

    // Skip check when a CSRF ticket is present
    if (ctx.hasCSRFTicket()) {
      return false;
    }

    if (APIRequestType.isAPIPath(req.getRequestURI())) {
      String uri = req.getRequestURI();

      // check for an unprotected account or uri path
      if (!ctx.isAccountAPICsrfProtected() || ctx.isCSRFExemptAPIPath(uri)) {
        return false;
      }

      if (APIRequestType.isAPIContentType(req)) {
        return isAtLeastOneActionProtected(req, ctx);
      } else {
        String action = req.getParameter("action");

        if (action != null && action.length() > 0) {
          return isActionProtected(ctx, action);
        }
      }
      // An API request without JSON or XML content and without an action parameter needs no
      // verification.
      return false;
    }

    return true;
  }

  /**
   * Checks if any of the commands in the body of the request requires CSRF protection
   *
   * @param req the request
   * @param ctx the context
   * @return true if at least one action requires protection; false otherwise
   */
  private static boolean isAtLeastOneActionProtected(HttpServletRequest req, Context ctx) throws Exception {
    // A null action list, for example from an unparsable body, counts as no protected action.
    ActionList aList = APIRequestHandler.getAPIActionList(ctx, req, null);
    if (aList == null)
      return false;

    for (String actionName : aList.m_names) {
      if (isActionProtected(ctx, actionName)) {
        return true;
      }
    }

    return false;
  }

  private static boolean isActionProtected(Context ctx, String action) throws Exception {
    try {
      Id account = ctx.getAccount();

      logger.debug("Checking if action " + action + " is protected by CSRF for account " + account.getDatabaseId() + ".");

      // An action counts as protected only if it is not "login", has a non-zero access value, and
      // is an update action.
      boolean isActionProtected = !action.equals("login")
          && 0 != ActionManager.getAccess(action)
          && ActionManager.isUpdateAction(action);

      // Console port and BAMA connections are not checked
      return !ctx.isConsolePort() && !ctx.isBama() && isActionProtected;

    } catch (StatusException.NoAccess.NoLogin e) {
      // When there is no logged-in user, the action is treated as unprotected instead of failing
      // the request.
      return false;
    }
  }

  /**
   * Returns the name of the CSRF token parameter
   * @return the name of the CSRF token parameter
   */
  public static String getTokenName()
  {
    return csrfGuard.getTokenName();
  }

  private static boolean containsXML(HttpServletRequest req) {
    String contentType = req.getContentType();
    if (contentType != null) {
      // Parameters after ';', such as a charset, are ignored. Only the bare media type is
      // compared.
      int i = contentType.indexOf(';');
      if (i >= 0) {
        logger.info("CONTENT-TYPE: '" + contentType + "' - Ignoring extra parameters");
        contentType = contentType.substring(0,i);
      }
    }
    return ((contentType != null) &&
            (contentType.equals("text/xml") ||
             contentType.equals("application/xml")));
  }
}
