package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.osgi.info.EventSocialInfo;
import com.adobe.connect.osgi.ConnectHost;
import com.adobe.connect.osgi.ConnectServer;
import com.adobe.connect.osgi.cq.auth.ConnectAuthenticationHandler;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ContentUtils;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bundle's jobs against a running server: the one at the system property connect.serverUrl,
 * else the core's server started for these tests (see {@link ConnectServer}). No user can log in
 * there (no licence), so these are the jobs and paths that need no login: what needs one stops at
 * the server's licence check.
 */
class ServerJobsTest {

    private static String serverUrl;

    private ConnectHost host;

    @BeforeAll
    static void server() throws Exception {
        serverUrl = ConnectServer.start();
    }

    @AfterAll
    static void stopServer() {
        ConnectServer.stop();
    }

    @BeforeEach
    void start() throws Exception {
        host = new ConnectHost(serverUrl);
    }

    @AfterEach
    void close() throws Exception {
        host.close();
    }

    private ConnectActionServlet actionServlet() throws Exception {
        ConnectActionServlet servlet = new ConnectActionServlet();
        host.bind(servlet, "bindRepository", host.repository);
        host.bind(servlet, "bindReplicator", host.replicator);
        host.bind(servlet, "bindUserManagerFactory", host.userManagerFactory);
        host.init(servlet);
        return servlet;
    }

    @Test
    void serverHealthCheckReachesTheServer() throws Exception {
        ConnectPublicActionServlet servlet = new ConnectPublicActionServlet();
        host.bind(servlet, "bindRepository", host.repository);
        host.init(servlet);
        String check = host.send(servlet, "action", "cps-health-check").getOutputAsString();
        assertTrue(check.contains("<status>OK</status>"), check);
    }

    /** A session of the server that has no user gives no user of the repository. */
    @Test
    void singleSignOnFromAnAnonymousSessionGivesNoCredentials() throws Exception {
        String session = ContentUtils.getCookie(APIUtil.executeApi(serverUrl, null, APIName.COMMON_INFO, null, null));
        ConnectAuthenticationHandler handler = new ConnectAuthenticationHandler();
        host.bind(handler, "bindRepository", host.repository);
        host.bind(handler, "bindSettingsService", host.settingsService());
        host.bind(handler, "bindUserManagerFactory", host.userManagerFactory);
        host.bind(handler, "activate", host.componentContext(Map.of()));
        MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
        request.addCookie(new Cookie("BREEZESESSION", session));
        AuthenticationInfo info = handler.extractCredentials(request, new MockSlingHttpServletResponse());
        assertTrue(info.getUser().startsWith("no-user-"), info.getUser());
        assertNull(info.get("user.jcr.credentials"));
    }

    @Test
    void eventDataForPagesOfTheAccount() throws Exception {
        new Activator().start(host.bundleContext);
        APIProvider provider = ((ConnectService) host.services.get(ConnectService.class.getName())).getAPIProvider(null);
        // the catalog of events shown in the catalog (none can be made without a login)
        assertTrue(provider.getEventList(null, "7", null, null, null, null, null, null, false, null, null, 10, 0, false)
                .isEmpty());
        assertEquals("4", provider.getPasswordRules("7").getMinLength());
        EventSocialInfo social = provider.getEventSocialInfo("7", "1001");
        assertFalse(social.isAccountSocialEnabled());
        assertEquals(7L, social.getAccountId());
        assertEquals("http://localhost:4503", provider.getAccountXFrameOptions("7").getCqPublishURI());
    }

    /** Registration, login and password reset on the event pages; the event is unknown. */
    @Test
    void eventRegistrationLoginAndPasswordReset() throws Exception {
        ConnectActionServlet servlet = actionServlet();
        String page = host.send(servlet, "action", "event-register", "sco-id", "1001", "login", "jo@example.com",
                "reg-form-back", "/registration.html", "reg-form-success", "/confirmation.html").getOutputAsString();
        assertTrue(page.contains("forwarded to /registration.html") && page.contains("code=no-data"), page);
        String login = host.send(servlet, "action", "event-login", "sco-id", "1001", "login", "jo@example.com",
                "password", "secret").getOutputAsString();
        assertTrue(login.contains("<status code=\"no-data\" />"), login);
        String reset = host.send(servlet, "action", "reset-password", "login", "jo", "forgot-password",
                "/forgot.html").getOutputAsString();
        assertTrue(reset.contains("forwarded to /forgot.html") && reset.contains("code=invalid subcode=format"), reset);
    }

    /** An independent instance hands any action of the server on, and its failure back. */
    @Test
    void independentInstanceCallsTheServersApi() throws Exception {
        host.makeIndependent("7");
        ConnectActionServlet servlet = actionServlet();
        MockSlingHttpServletResponse response = host.send(servlet, "action", "call-api", "api-name", "password-rules",
                "param-name", "account-id", "param-val", "7");
        assertTrue(response.getOutputAsString().contains("<password-rules>"), response.getOutputAsString());
        ServletException failure = assertThrows(ServletException.class,
                () -> host.send(servlet, "action", "call-api", "api-name", "event-info"));
        assertTrue(failure.getMessage().contains("Recived status code: invalid while calling API: event-info"));
    }
}
