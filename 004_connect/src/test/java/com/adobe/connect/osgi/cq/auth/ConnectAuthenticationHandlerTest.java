package com.adobe.connect.osgi.cq.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.osgi.ConnectHost;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Single sign-on from the server's session cookie: the checks the handler makes before it asks
 * the server (here at a port where nothing listens) who the session's user is.
 */
class ConnectAuthenticationHandlerTest {

    private ConnectHost host;
    private ConnectAuthenticationHandler handler;

    @BeforeEach
    void activate() throws Exception {
        // Nothing listens on port 1, so any call to the server fails. Only the checks made before
        // that call can succeed.
        host = new ConnectHost("http://localhost:1");
        handler = new ConnectAuthenticationHandler();
        host.bind(handler, "bindRepository", host.repository);
        host.bind(handler, "bindSettingsService", host.settingsService());
        host.bind(handler, "bindUserManagerFactory", host.userManagerFactory);
        // optional.path lists paths that need no login. The last test uses /public.
        host.bind(handler, "activate", host.componentContext(Map.of("optional.path", new String[] {"/public"})));
    }

    @AfterEach
    void close() throws Exception {
        host.close();
    }

    @Test
    void sessionCookieOfAnotherClusterGivesNoCredentials() throws Exception {
        MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
        // The na2 prefix does not belong to this host's cluster, so there are no credentials and
        // the server is never asked.
        request.addCookie(new Cookie("BREEZESESSION", "na2breez123"));
        assertNull(handler.extractCredentials(request, new MockSlingHttpServletResponse()));
    }

    @Test
    void sessionWithoutUserAtTheServerFailsAndDropsTheHostCookie() throws Exception {
        MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
        // the host's own copy of the session cookie, Base64 of "breez123"
        request.addCookie(new Cookie("CQBREEZESESSION", "YnJlZXoxMjM"));
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        AuthenticationInfo info = handler.extractCredentials(request, response);
        // The unreachable server names no user, so the handler gives a placeholder user and no
        // repository credentials.
        assertTrue(info.getUser().startsWith("no-user-"));
        assertNull(info.get("user.jcr.credentials"));
        // An empty value with Max-Age=0 deletes the host's copy of the session cookie.
        assertEquals("CQBREEZESESSION=; Path=/; HttpOnly; Max-Age=0", response.getHeader("Set-Cookie"));
    }

    @Test
    void logoutDropsTheHostCookie() throws Exception {
        MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
        request.addCookie(new Cookie("CQBREEZESESSION", "YnJlZXoxMjM"));
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        handler.dropCredentials(request, response);
        // The check uses contains rather than equality because logout may set more than one
        // cookie.
        assertTrue(response.getHeaders("Set-Cookie").contains("CQBREEZESESSION=; Path=/; HttpOnly; Max-Age=0"));
    }

    @Test
    void loginGoesToTheServerExceptOnOptionalPaths() throws Exception {
        MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
        request.setParameterMap(Map.of("connect-session", "breez123"));
        request.setQueryString("connect-session=breez123&wcmmode=edit");
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        assertTrue(handler.requestCredentials(request, response));
        // connect-session is dropped and the rest of the URL is encoded into next after cq-auth:.
        // For example, ?wcmmode=edit becomes %3Fwcmmode%3Dedit.
        assertEquals("http://localhost:1/system/login-redirect?next=cq-auth%3A%2Fcontent%2Fconnect%2Fc1%2F7.html"
                + "%3Fwcmmode%3Dedit", response.getHeader("Location"));

        MockSlingHttpServletRequest optional = host.request("/public");
        // The path attribute matches optional.path, so no login is requested and the result is
        // false.
        optional.setAttribute("path", "/public");
        assertFalse(handler.requestCredentials(optional, new MockSlingHttpServletResponse()));
    }
}
