package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.osgi.info.EventSocialInfo;
import com.adobe.connect.osgi.ConnectHost;
import com.adobe.connect.osgi.ConnectServer;
import com.adobe.connect.osgi.action.impl.FetchEventSocialInfo;
import com.adobe.connect.osgi.action.impl.FetchResolvedMsg;
import com.adobe.connect.osgi.cq.auth.ConnectAuthenticationHandler;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ContentUtils;

import java.util.List;
import java.util.Map;

import javax.jcr.Session;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The bundle's jobs against a running server: the one at the system property connect.serverUrl,
 * else the core's server started for these tests (see {@link ConnectServer}). No user can log in
 * there (no licence): the bundle's login is refused first; the jobs that need a session run last,
 * with a session the server binds behind the licence check (its licensed layout).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {

    private static final String SUMMIT = "/content/connect/c1/7/en/summit";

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
        // the catalog of events shown in the catalog
        assertNotNull(provider.getEventList(null, "7", null, null, null, null, null, null, false, null, null, 10, 0, false));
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
                "reg-form-back", SUMMIT + "/registration.html", "reg-form-success", SUMMIT + "/confirmation.html")
                .getOutputAsString();
        assertTrue(page.contains("forwarded to " + SUMMIT + "/registration.html") && page.contains("code=no-data"), page);
        String login = host.send(servlet, "action", "event-login", "sco-id", "1001", "login", "jo@example.com",
                "password", "secret").getOutputAsString();
        assertTrue(login.contains("<status code=\"no-data\" />"), login);
        String reset = host.send(servlet, "action", "reset-password", "login", "jo", "forgot-password",
                SUMMIT + "/forgot.html").getOutputAsString();
        assertTrue(reset.contains("forwarded to " + SUMMIT + "/forgot.html") && reset.contains("code=invalid subcode=format"), reset);
    }

    /** The pages the servlet forwards to are the content's: a page named outside /content/ is refused. */
    @Test
    void passwordResetForwardsToNoPageOutsideTheContent() throws Exception {
        MockSlingHttpServletResponse response = host.send(actionServlet(), "action", "reset-password", "login", "jo",
                "forgot-password", "/forgot.html");
        assertEquals(400, response.getStatus());
        assertFalse(response.getOutputAsString().contains("forwarded to"), response.getOutputAsString());
    }

    /** A message resolved, and the social info, for an event id that is no number: each refusal comes with its reason. */
    @Test
    void eventLookupsForAnEventIdThatIsNoNumberGiveTheReason() throws Exception {
        for (Map<String, Object> result : List.of(
                new FetchResolvedMsg().execute(Map.of("connect-server-url", serverUrl, "event-id", "summit", "raw-msg", "Welcome")),
                new FetchEventSocialInfo().execute(Map.of("connect-server-url", serverUrl, "event-id", "summit", "account-id", "7")))) {
            assertEquals("invalid", result.get("code"));
            assertEquals("format", result.get("subcode"));
        }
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

    /** The bundle's own login (an independent instance's): the server refuses it while the account has no licence. */
    @Test
    @Order(1)
    void loginConnectShowsTheLicenceRefusal() throws Exception {
        host.makeIndependent("7");
        ConnectActionServlet servlet = actionServlet();
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        Exception refused = assertThrows(Exception.class, () -> host.send(servlet, response, "action", "login-connect",
                "login", "admin@example.com", "password", "Admin-Start-1", "account-id", "7"));
        assertTrue(String.valueOf(refused.getMessage()).contains("Not Authorized"), String.valueOf(refused));
        // what the server answered the bundle's login
        String login = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(
                serverUrl + "/api/xml?action=login&login=admin@example.com&password=Admin-Start-1")).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(login.contains("subcode=\"no-license-file\""), login);
    }

    private MockSlingHttpServletResponse send(ConnectActionServlet servlet, String session, String... parameters) throws Exception {
        MockSlingHttpServletRequest request = host.request("/bin/connect", parameters);
        request.addCookie(new Cookie("cqconnectsession", session));
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        try {
            servlet.service(request, response);
        } finally {
            request.getResourceResolver().close();
        }
        return response;
    }

    /** Behind the licence check: single sign-on from the administrator's session, its templates, shortcuts and events. */
    @Test
    @Order(Integer.MAX_VALUE)
    void theBundlesJobsWithASessionBoundBehindTheLicenceCheck() throws Exception {
        String[] admin = ConnectServer.session("admin@example.com");
        assumeTrue(admin != null, "a server given by connect.serverUrl binds no session here");
        ConnectAuthenticationHandler handler = new ConnectAuthenticationHandler();
        host.bind(handler, "bindRepository", host.repository);
        host.bind(handler, "bindSettingsService", host.settingsService());
        host.bind(handler, "bindUserManagerFactory", host.userManagerFactory);
        host.bind(handler, "activate", host.componentContext(Map.of()));
        MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
        request.addCookie(new Cookie("BREEZESESSION", admin[0]));
        AuthenticationInfo info = handler.extractCredentials(request, new MockSlingHttpServletResponse());
        host.repository.login((javax.jcr.Credentials) info.get("user.jcr.credentials")).logout();
        assertEquals("admin@example.com", info.get("connect-login"));

        ConnectActionServlet servlet = actionServlet();
        assertTrue(send(servlet, admin[0], "action", "sco-shortcuts").getOutputAsString().contains("meetings"));
        assertTrue(send(servlet, admin[0], "action", "event-list", "account-id", "7").getOutputAsString().contains("status"));

        // the bundle's calls carry no CSRF token: its account runs without the server's CSRF check (an account setting)
        assertTrue(ConnectServer.api(admin, "csrf-feature-update&fid-csrf-protection=false").contains("<status code=\"ok\"/>"));
        try {
            copyAndListTemplates(admin[0]);
            // an independent instance links itself to the account: its administrator's login, the CMS publish server
            host.makeIndependent("7");
            String linked = host.send(actionServlet(), "action", "link-account", "connect-url", serverUrl, "connect-admin-login",
                    "admin@example.com", "connect-admin-pwd", "Admin-Start-1", "cq-publish-url", "http://localhost:4503",
                    "force", "true").getOutputAsString();
            assertTrue(linked.contains("ok"), linked);
            assertTrue(ConnectServer.api(admin, "remote-cq-info").contains("http://localhost:4503"));
        } finally {
            ConnectServer.api(admin, "csrf-feature-update&fid-csrf-protection=true");
        }
    }

    /** Behind the licence check: a template the server does not know, and so does not delete, stays in the repository. */
    @Test
    @Order(Integer.MAX_VALUE)
    void templateTheServerDoesNotDeleteStays() throws Exception {
        String[] admin = ConnectServer.session("admin@example.com");
        assumeTrue(admin != null, "a server given by connect.serverUrl binds no session here");
        ConnectActionServlet servlet = actionServlet();
        host.send(servlet, "action", "create-or-update-microsite", "account-id", "7", "tgt-parent-path", "/content/connect/c1");
        String template = "/content/connect/c1/7/en/events/event/shared/default_template";
        Session session = host.session();
        try {
            session.getNode(template + "/jcr:content").setProperty("jcr:title", "Unknown " + System.nanoTime());
            session.save();
        } finally {
            session.logout();
        }
        assertTrue(ConnectServer.api(admin, "csrf-feature-update&fid-csrf-protection=false").contains("<status code=\"ok\"/>"));
        try {
            assertThrows(ServletException.class, () -> send(servlet, admin[0], "action", "delete-template", "type", "event",
                    "src-path", template, "microsite-root-path", "/content/connect/c1/7"));
        } finally {
            ConnectServer.api(admin, "csrf-feature-update&fid-csrf-protection=true");
        }
        session = host.session();
        try {
            assertTrue(session.nodeExists(template));
        } finally {
            session.logout();
        }
    }

    private void copyAndListTemplates(String session) throws Exception {
        ConnectActionServlet servlet = actionServlet();
        // the account's microsite and its default event template, copied from the system's
        host.send(servlet, "action", "create-or-update-microsite", "account-id", "7", "tgt-parent-path", "/content/connect/c1");
        host.send(servlet, "action", "reset-template", "type", "event", "microsite-root-path", "/content/connect/c1/7",
                "src-path", "/content/connect/system/templates/default/en/events/event/shared/default_template",
                "tgt-path", "/content/connect/c1/7/en/events/event/shared/default_template");
        String name = "copy" + System.nanoTime();
        String copied = send(servlet, session, "action", "copy-template", "name", name, "display-name", "Copy " + name,
                "type", "event", "src-path", "/content/connect/c1/7/en/events/event/shared/default_template",
                "dest-folder", "shared", "microsite-root-path", "/content/connect/c1/7").getHeader("redirect-to-template");
        assertTrue(copied.startsWith("%2Fcontent%2Fconnect%2Fc1%2F7%2Fen%2Fevents%2Fevent%2Fshared%2F"), copied);
        String list = send(servlet, session, "action", "list-templates", "template-type", "event").getOutputAsString();
        assertTrue(list.contains(name), list);
    }
}
