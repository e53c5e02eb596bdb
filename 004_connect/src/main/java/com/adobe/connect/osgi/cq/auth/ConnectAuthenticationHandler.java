/*
 * Authenticates incoming requests from a Connect session id, taken from the "connect-session"
 * request parameter, else from the BREEZESESSION cookie, else from the Base64-encoded
 * CQBREEZESESSION cookie. extractCredentials hands that id to ConnectUserManager to create or
 * update a repository user, then issues CRX token credentials carrying the Connect identity, which
 * authenticationSucceeded copies into request attributes. requestCredentials redirects to the
 * Connect login form unless the request's "path" attribute is an optional path. activate builds
 * the user manager and reads the server URL and cookie prefix through the bound repository, so the
 * repository and user manager factory need to be bound before activation.
 */
package com.adobe.connect.osgi.cq.auth;

import com.adobe.connect.osgi.util.ConnectUtil;
import com.day.cq.security.UserManagerFactory;
import com.day.crx.security.token.TokenCookie;
import com.day.crx.security.token.TokenUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.sling.auth.core.spi.AbstractAuthenticationHandler;
import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.commons.osgi.OsgiUtil;
import org.apache.sling.jcr.api.SlingRepository;
import org.apache.sling.settings.SlingSettingsService;
import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectAuthenticationHandler extends AbstractAuthenticationHandler {

    /**
     * OSGi configuration keys read in activate; the optional-path default is a single empty
     * string, so with default config only a "path" request attribute equal to "" counts as
     * optional.
     */
    public static final String OSGI_PROP_OPTIONAL_PATH = "optional.path";
    public static final String OSGI_PROP_CACHE_EXPIRATION = "cache.expiration";
    public static final String OSGI_PROP_CACHE_MAX_SIZE = "cache.max.size";
    public static final String[] OSGI_PROP_OPTIONAL_PATH_DEFAULT = new
            String[]{""};
    /**
     * Defaults are kept as strings and parsed in activate, giving 120 and 1000 for the
     * ConnectUserManager cache settings when the configuration leaves them out.
     */
    public static final String OSGI_PROP_CACHE_EXPIRATION_DEFAULT = "120";
    public static final String OSGI_PROP_CACHE_MAX_SIZE_DEFAULT = "1000";

    public static final String CONNECT_LOGIN_FORM = "/system/login-redirect";
    /**
     * BREEZESESSION is only accepted when its value starts with the configured cookie prefix;
     * CQBREEZESESSION is the cookie this handler writes itself in setCQGeneratedConnectCookie and
     * removes in clear.
     */
    public static final String CONNECT_COOKIE_NAME = "BREEZESESSION";
    public static final String CONNECT_CQ_GENERATED_COOKIE_NAME = "CQBREEZESESSION";
    public static final String AUTH_TYPE_CONNECT = "Connect";
    private static final String CQ_AUTH_PREFIX = "cq-auth:";
    private static final String HEADER_SET_COOKIE = "Set-Cookie";
    /**
     * These keys are used both in the AuthenticationInfo built by extractCredentials and as
     * request attribute names in authenticationSucceeded, so code reading the request attributes
     * depends on these exact strings.
     */
    public static final String TRUSTED_CREDENTIALS_ATTRIBUTE = "trusted-credentials";
    public static final String PRINCIPAL_ID_ATTRIBUTE = "principal-id";
    public static final String ACCOUNT_ID_ATTRIBUTE = "account-id";
    private static final String CONNECT_LOGIN_ATTRIBUTE = "connect-login";
    public static final String CONNECT_SESSION_COOKIE_ATTRIBUTE = "connect-session-id";
    public static final String CONNECT_SERVER_URL_ATTRIBUTE = "connect-server-url";
    private static final String CONNECT_ROLE_ATTRIBUTE = "connect-role";

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    /**
     * Created in activate, so extractCredentials depends on activation having run first.
     */
    private ConnectUserManager connectUserManager;
    private Set<String> optionalAuthPaths = new HashSet<String>();
    private SlingRepository repository;
    private SlingSettingsService settingsService;
    /**
     * Both read from the repository in activate; they stay null if that read fails.
     */
    private String connectBaseUrl;
    private String connectCookiePrefix;
    private UserManagerFactory userManagerFactory;

    /**
     * Descriptor keys tried in order by dropCredentials when choosing the repository id for the
     * token cookie.
     */
    private static final String REPO_DESC_ID = "crx.repository.systemid";
    private static final String REPO_DESC_CLUSTER_ID = "crx.cluster.id";

    public ConnectAuthenticationHandler() {
        logger.info("ConnectAuthenticationHandler created");
    }

    /**
     * A session id from the parameter wins over any cookie; gotFromParameter records that so the
     * id can be stored in CQBREEZESESSION and later requests without the parameter still
     * authenticate. Returns null when no session id is found at all.
     */
    @Override
    public AuthenticationInfo extractCredentials(HttpServletRequest request,
                                                 HttpServletResponse response) {

        logger.debug("ConnectAuthenticationHandler extractCredentials");
        
        boolean gotFromParameter=false;
        String connectSession = getConnectSessionFromParameter(request);
        if (connectSession != null) {
            gotFromParameter = true;
        } else {
            connectSession = getConnectSessionFromCookie(request);
        }
        
        if (connectSession != null) {

            // A null result means the session id did not resolve to a user; the else branch below
            // handles that.
            ConnectUserInfo connectUserInfo = connectUserManager.createOrUpdateUser(repository, connectSession, connectBaseUrl);
            if(connectUserInfo != null) {
                // Only needed for the parameter case, since a cookie-supplied id is already sent
                // back by the browser on each request.
                if (gotFromParameter){
                    setCQGeneratedConnectCookie(request, response, connectSession);
                }
                try {
                    String crxUserId = connectUserInfo.getCrxUserId();
                    // Issues a CRX login token for the mapped repository user; the Connect session
                    // id and identity values are then attached so authenticationSucceeded can
                    // expose them.
                    AuthenticationInfo info = TokenUtil.createCredentials(request, response, repository, connectUserInfo.getCrxUserId(), true);
                    info.put(TRUSTED_CREDENTIALS_ATTRIBUTE, connectSession);
                    info.put(PRINCIPAL_ID_ATTRIBUTE, connectUserInfo.getPrincipalId());
                    info.put(ACCOUNT_ID_ATTRIBUTE, connectUserInfo.getAccountId());
                    info.put(CONNECT_LOGIN_ATTRIBUTE, connectUserInfo.getLogin());
                    logger.debug("ConnectAuthenticationHandler returning authentication info for user id: " + crxUserId);
                    // Only the "event-admins" group sets a role; for users without it the role key
                    // is absent and authenticationSucceeded sets that request attribute to null.
                    for(String groupName:connectUserInfo.getGroupNames()) {
                        if("event-admins".equals(groupName)) {
                            info.put(CONNECT_ROLE_ATTRIBUTE, "event-admins");
                        }
                    }
                    return info;
                } catch (RepositoryException e) {
                    logger.error("Repository error authenticating user: " + connectUserInfo.getCrxUserId(), e);
                    return null;
                }
            } else {
                // The session id did not resolve, so the CQ cookie is removed to stop it being
                // replayed on the next request.
                clear(request, response);
                // For non-optional paths a Connect-typed credential with a random "no-user-" id is
                // returned, unique per call; on optional paths null is returned so the request
                // carries no credentials from this handler.
                if(!optionalAuthPaths.contains(request.getAttribute("path"))) {
                    return new AuthenticationInfo(AUTH_TYPE_CONNECT, "no-user-" + UUID.randomUUID().toString());
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Reads configuration, builds the user manager before touching the repository so it exists
     * even if the repository read fails, then loads cluster settings through an administrative
     * session.
     */
    @SuppressWarnings("unchecked")
	protected void activate(ComponentContext componentContext) {
        logger.info("ConnectAuthenticationHandler initialize");
        Dictionary config = componentContext.getProperties();
        // toStringArray falls back to the default array when the property is missing, so the set
        // always gets at least one entry.
        String[] otionalAuthPathArray = OsgiUtil.toStringArray(config.get(OSGI_PROP_OPTIONAL_PATH), OSGI_PROP_OPTIONAL_PATH_DEFAULT);
        for (String optionalPath : otionalAuthPathArray) {
            optionalAuthPaths.add(optionalPath);
        }
        long cacheExpiration = OsgiUtil.toLong(config.get(OSGI_PROP_CACHE_EXPIRATION), Long.parseLong(OSGI_PROP_CACHE_EXPIRATION_DEFAULT));
        int cacheMaxSize = OsgiUtil.toInteger(config.get(OSGI_PROP_CACHE_MAX_SIZE), Integer.parseInt(OSGI_PROP_CACHE_MAX_SIZE_DEFAULT));
        // An empty group set is passed to ConnectUserManager.
        Set<String> autoGroups = new HashSet<String>();
        connectUserManager = new ConnectUserManager(autoGroups, cacheExpiration, cacheMaxSize, userManagerFactory);

        Session jcrSession = null;
        try {
            jcrSession = repository.loginAdministrative(null);
            // serverUrl and cookiePrefix come from this fixed node; a missing node or property is
            // logged and leaves both fields as they were.
            Node clusterPropertiesNode = jcrSession.getNode("/content/connect/c1/jcr:content");
            connectBaseUrl = clusterPropertiesNode.getProperty("serverUrl").getString();
            connectCookiePrefix = clusterPropertiesNode.getProperty("cookiePrefix").getString();
        } catch (RepositoryException e) {
            logger.error("Error retreiving connect cluster configuration node", e);
        } finally {
        	// The administrative session is logged out in every case, including after a repository
        	// error.
        	if(jcrSession!=null) {
        		jcrSession.logout();
        	}
        }
    }

    /**
     * Returns false without writing a response on optional paths or when another handler is
     * requested; otherwise redirects and returns true, even when the redirect itself failed with
     * an IOException that was logged.
     */
    @Override
    public boolean requestCredentials(HttpServletRequest request,
                                      HttpServletResponse response) throws IOException {

        logger.debug("ConnectAuthenticationHandler requestCredentials");
        if(optionalAuthPaths.contains(request.getAttribute("path"))) {
            logger.debug("Optional authentication path, won't redirect");
            return false;
        }
        if (ignoreRequestCredentials(request)) {
            return false;
        }
        try {
            // The target resource has the connect-session parameter stripped and gets the
            // "cq-auth:" prefix before being passed as the "next" value.
            sendConnectLoginRedirect(request, response, CQ_AUTH_PREFIX + ConnectUtil.getResourceWithoutSessionParameter(request, request.getParameter("connect-session")));
        } catch (IOException e) {
            logger.error("Failed to redirect to the login form " + CONNECT_LOGIN_FORM, e);
        }
        return true;
    }

    /**
     * The Connect server's own cookie is checked before the cookie this handler generated.
     */
    private String getConnectSessionFromCookie(HttpServletRequest request) {
        String connectSession;
        if ((connectSession = getConnectSessionFromConnectCookie(request)) != null) {
            return connectSession;
        } else if ((connectSession = getConnectSessionFromCQCookie(request)) != null) {
            return connectSession;
        }
        return null;
    }

    private String getConnectSessionFromParameter(HttpServletRequest request) {
        if (request.getParameter("connect-session") != null) {
            logger.debug("Found connect session parameter");
        }
        return request.getParameter("connect-session");
    }

    /**
     * Cookie names match case-insensitively; a BREEZESESSION whose value lacks the prefix is
     * skipped and the loop keeps looking, so a later cookie of that name with the right prefix can
     * still win. With prefix "p", a value "pXYZ" is returned and "qXYZ" is not.
     */
    private String getConnectSessionFromConnectCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        String value = null;
        if (cookies != null) {
            for (int cookieCounter = 0; cookieCounter < cookies.length; cookieCounter++) {
                if (CONNECT_COOKIE_NAME.equalsIgnoreCase(cookies[cookieCounter].getName())) {
                    value = cookies[cookieCounter].getValue();
                    logger.debug("Found connect cookie");
                    if (value.startsWith(connectCookiePrefix)) {
                        return cookies[cookieCounter].getValue();
                    } else {
                        logger.info("Connect cookie doesn't belong to this cluster, expected prefix: "
                                + connectCookiePrefix);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The name must match exactly, empty values are skipped, and the first non-empty match is
     * decoded from Base64 into a UTF-8 string; an encoding error falls through to the next cookie.
     */
    private String getConnectSessionFromCQCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (CONNECT_CQ_GENERATED_COOKIE_NAME.equals(cookie.getName())) {
                    String value = cookie.getValue();
                    if (value.length() > 0) {
                        try {
                            return new String(Base64.decodeBase64(value), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            logger.warn("Unexpected encoding error, while decoding CQ Generated Connect Cookie"
                            );
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds connectBaseUrl + "/system/login-redirect?next=" + the URL-encoded resource; for
     * example "cq-auth:/content/a.html" becomes next=cq-auth%3A%2Fcontent%2Fa.html.
     */
    private void sendConnectLoginRedirect(HttpServletRequest request, HttpServletResponse response, String loginResource) throws IOException {
        StringBuilder redirectUrlBuilder = new StringBuilder();
        redirectUrlBuilder.append(connectBaseUrl);
        redirectUrlBuilder.append(CONNECT_LOGIN_FORM);
        redirectUrlBuilder.append("?next=").append(URLEncoder.encode(loginResource, "UTF-8"));
        logger.info("Sending redirect to: " + redirectUrlBuilder.toString());
        response.sendRedirect(redirectUrlBuilder.toString());
    }

    @Override
    public void authenticationFailed(HttpServletRequest request,
                                     HttpServletResponse response,
                                     AuthenticationInfo authInfo) {
        // The CQ cookie is removed before the base class handles the failure, so a rejected
        // session id is not sent again.
        clear(request, response);
        super.authenticationFailed(request, response, authInfo);
    }

    @Override
    public boolean authenticationSucceeded(HttpServletRequest request,
                                           HttpServletResponse response,
                                           AuthenticationInfo authInfo) {
        // The Connect session id, stored in the credentials as the trusted-credentials value, is
        // exposed under connect-session-id together with the server URL and identity values for
        // code later in the request.
        request.setAttribute(CONNECT_SESSION_COOKIE_ATTRIBUTE, authInfo.get(TRUSTED_CREDENTIALS_ATTRIBUTE));
        request.setAttribute(CONNECT_SERVER_URL_ATTRIBUTE, connectBaseUrl);
        request.setAttribute(PRINCIPAL_ID_ATTRIBUTE, authInfo.get(PRINCIPAL_ID_ATTRIBUTE));
        request.setAttribute(ACCOUNT_ID_ATTRIBUTE, authInfo.get(ACCOUNT_ID_ATTRIBUTE));
        request.setAttribute(CONNECT_LOGIN_ATTRIBUTE, authInfo.get(CONNECT_LOGIN_ATTRIBUTE));
        request.setAttribute(CONNECT_ROLE_ATTRIBUTE, authInfo.get(CONNECT_ROLE_ATTRIBUTE));
        return super.authenticationSucceeded(request, response, authInfo);
    }

    public void dropCredentials(HttpServletRequest request,
                                HttpServletResponse response) {
        logger.debug("Drop credentials called.");
        // Falls back from cluster id to system id to the Sling id, and finally to a random UUID,
        // so TokenCookie.update always receives a non-blank id.
        String repositoryId = repository.getDescriptor(REPO_DESC_CLUSTER_ID);
        if (StringUtils.isBlank(repositoryId)) {
            repositoryId = repository.getDescriptor(REPO_DESC_ID);
        }
        if (StringUtils.isBlank(repositoryId)) {
            repositoryId = settingsService.getSlingId();
        }
        if (StringUtils.isBlank(repositoryId)) {
            repositoryId = UUID.randomUUID().toString();
            logger.debug("Unable to get Repository ID; falling back to a random UUID.");
        }

        // Passes null for both token values, then removes the CQ cookie; the BREEZESESSION cookie
        // itself is not touched.
        TokenCookie.update(request, response, repositoryId, null, null, true);
        clear(request, response);
    }

    /**
     * True only when sling:authRequestLogin is present and names something other than "Connect";
     * an absent parameter or "Connect" returns false.
     */
    private boolean ignoreRequestCredentials(HttpServletRequest request){
        String requestLogin = request.getParameter("sling:authRequestLogin");
        if (requestLogin != null) {
            if (!"Connect".equals(requestLogin)) {
                return true;
            }
        }
        return false;
    }

    public void setCQGeneratedConnectCookie(HttpServletRequest request, HttpServletResponse response, String connectSession) {
        String cookieValue;
        try {
            // URL-safe Base64 without padding keeps the value cookie-friendly; "abc" encodes as
            // "YWJj", and getConnectSessionFromCQCookie reverses it with decodeBase64. UTF-8 is
            // always available in Java, so the catch only wraps a checked exception.
            cookieValue = Base64.encodeBase64URLSafeString(connectSession.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        int age = -1; // non-persistent cookie, no Max-Age attribute
        setCookie(request, response, CONNECT_CQ_GENERATED_COOKIE_NAME, cookieValue, age);
    }

    /**
     * A deletion header (empty value, Max-Age=0) is sent only when the request actually carried
     * CQBREEZESESSION, so responses to requests without it get no extra Set-Cookie.
     */
    public void clear(HttpServletRequest request, HttpServletResponse response) {
        Cookie oldCookie = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if(CONNECT_CQ_GENERATED_COOKIE_NAME.equals(cookie.getName())) {
                    oldCookie = cookie;
                }
            }
        }
        if (oldCookie != null) {
            setCookie(request, response, CONNECT_CQ_GENERATED_COOKIE_NAME, "", 0);
        }
    }

    /**
     * Sets the specified cookie in the {@code response} for the current
     * {@code request} by adding an HttpOnly {@code Set-Cookie} header.
     * <p>
     * Attributes are set as follows:
     * <ul>
     * <li><em>path</em>: set to current context path as obtained from the
     *      passed in {@code HttpServletRequest} object. If called with
     *      an empty context path or a {@code null} context path, <em>path</em>
     *      is set to {@code /} to make the cookie available to all resources
     *      on the server.</li>
     * </ul>
     *
     * @param request    the current Servlet Request which can be used to get
     *                   the context path from
     * @param response   the response to set the cookie into
     * @param name       the name of the cookie
     * @param value      the value fo the cookie
     * @param maxAge an int specifying the maximum age of the cookie in seconds;
     *                   a negative value omits the Max-Age attribute, making a
     *                   non-persistent cookie
     */
    private void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAge) {

        final String ctxPath = request.getContextPath();
        // Example: an empty context path gives Path=/, so name CQBREEZESESSION with value YWJj and
        // maxAge -1 produces "CQBREEZESESSION=YWJj; Path=/; HttpOnly".
        final String path = (ctxPath == null || ctxPath.length() == 0) ? "/" : ctxPath;

        StringBuilder header = new StringBuilder();
        header.append(name).append("=").append(value);
        header.append("; Path=").append(path);
        header.append("; HttpOnly");
        // maxAge 0 emits Max-Age=0, which tells the browser to drop the cookie; any negative value
        // leaves the attribute out.
        if (maxAge >= 0) {
            header.append("; Max-Age=").append(maxAge);
        }
        // addHeader rather than setHeader, so Set-Cookie headers already on the response are kept.
        response.addHeader(HEADER_SET_COOKIE, header.toString());
    }

    /**
     * Bound by the component framework; activate and dropCredentials read through this reference.
     */
    protected void bindRepository(SlingRepository repository) {
        this.repository = repository;
    }

    protected void unbindRepository(SlingRepository repository) {
        // Clears only when the same instance is being unbound, so a replacement bound before the
        // old one is unbound is kept.
        if (this.repository == repository) {
            this.repository = null;
        }
    }

    /**
     * Used only by dropCredentials, as the third source for the repository id.
     */
    protected void bindSettingsService(SlingSettingsService settingsService) {
        this.settingsService = settingsService;
    }

    protected void unbindSettingsService(SlingSettingsService service) {
        if (this.settingsService == service) {
            this.settingsService = null;
        }
    }
    
    /**
     * Passed to ConnectUserManager in activate, so it needs to be bound before activation.
     */
    protected void bindUserManagerFactory(UserManagerFactory userManagerFactory) {
    	this.userManagerFactory = userManagerFactory;
    }
    
    protected void unbindUserManagerFactory(UserManagerFactory factory) {
    	if(this.userManagerFactory == factory) {
    		this.userManagerFactory = null;
    	}
    }
}
