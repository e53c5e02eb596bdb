package com.adobe.connect.osgi;

import com.adobe.connect.osgi.cq.auth.ConnectAuthenticationHandler;
import com.adobe.connect.osgi.service.APIProvider;
import com.adobe.connect.osgi.service.Activator;
import com.adobe.connect.osgi.service.ConnectActionServlet;
import com.adobe.connect.osgi.service.ConnectPublicActionServlet;
import com.adobe.connect.osgi.service.ConnectService;
import com.adobe.connect.osgi.service.ConnectUpgradeServlet;
import com.adobe.connect.osgi.service.ServiceRefCollections;
import com.adobe.connect.osgi.service.XSSUtilServiceImpl;

import java.net.ConnectException;
import java.util.Map;

import javax.jcr.Credentials;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.http.Cookie;

import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;

/**
 * Does the CMS host's part for the bundle and no more (see {@link ConnectHost}): starts the
 * bundle, binds its components and sends requests to its servlets and its authentication
 * handler, printing what comes back. The server is at the setting connect.serverUrl; the steps
 * that call it end in a clear error while it does not run. Without the setting the core's server
 * is started as ServerJobsTest starts it ({@link ConnectServer}), and the jobs that need a session
 * run last with a session it binds behind the licence check.
 */
public class ConnectExample {

    /**
     * The order matters: Activator.start registers ConnectService through the host's bundle
     * context, and the later steps read it from host.services.
     */
    public static void main(String[] args) throws Exception {
        String serverUrl = ConnectServer.start();
        try (ConnectHost host = new ConnectHost(serverUrl)) {
            System.out.println("Host: repository with /content/connect, server at " + serverUrl);

            new Activator().start(host.bundleContext);
            ConnectService connectService = (ConnectService) host.services.get(ConnectService.class.getName());
            // Prints true or false; the provider is asked for below either way.
            step("Activator.start: ConnectService registered", () -> String.valueOf(connectService != null));
            APIProvider provider = connectService.getAPIProvider(null);
            step("ConnectService event list of account 7 (event-list)", () -> provider.getEventList(null, "7", null,
                    null, null, null, null, null, false, null, null, 10, 0, false).size() + " events");
            step("ConnectService password rules of account 7 (password-rules)", () -> "minimum length "
                    + provider.getPasswordRules("7").getMinLength());

            ServiceRefCollections serviceRefs = new ServiceRefCollections();
            // The query builder and replicator are bound here the same way as on the servlets that
            // use them below.
            host.bind(serviceRefs, "bindBuilder", host.queryBuilder);
            host.bind(serviceRefs, "bindReplicator", host.replicator);
            XSSUtilServiceImpl xssUtil = new XSSUtilServiceImpl();
            host.bind(xssUtil, "bindRepository", host.repository);
            // The host's one EsapiXss object is bound as both the XSS filter and the XSS API, as
            // it is listed under both in host.services.
            host.bind(xssUtil, "bindXssFilter", host.xss);
            host.bind(xssUtil, "bindXssAPI", host.xss);

            ConnectPublicActionServlet publicServlet = new ConnectPublicActionServlet();
            host.bind(publicServlet, "bindRepository", host.repository);
            host.init(publicServlet);
            send(host, publicServlet, "self-health-check", "action", "self-health-check");
            send(host, publicServlet, "cps-health-check (common-info)", "action", "cps-health-check");

            ConnectActionServlet actionServlet = new ConnectActionServlet();
            host.bind(actionServlet, "bindRepository", host.repository);
            host.bind(actionServlet, "bindReplicator", host.replicator);
            host.bind(actionServlet, "bindUserManagerFactory", host.userManagerFactory);
            host.init(actionServlet);
            // Makes microsite 7 under c1; the later paths under /content/connect/c1/7 rely on it.
            send(host, actionServlet, "create-or-update-microsite", "action", "create-or-update-microsite",
                    "account-id", "7", "tgt-parent-path", "/content/connect/c1");
            send(host, actionServlet, "reset-template", "action", "reset-template", "type", "event",
                    "src-path", "/content/connect/system/templates/default/en/events/event/shared/default_template",
                    "tgt-path", "/content/connect/c1/7/en/events/event/shared/default_template",
                    "microsite-root-path", "/content/connect/c1/7");
            send(host, actionServlet, "list-templates (report-my-cq-templates)", "action", "list-templates",
                    "template-type", "event");
            send(host, actionServlet, "event-list", "action", "event-list");
            send(host, actionServlet, "event-register", "action", "event-register", "sco-id", "1001",
                    "login", "jo@localhost", "first-name", "Jo", "last-name", "Doe",
                    "reg-form-back", "/content/connect/c1/7/en/summit/registration.html",
                    "reg-form-success", "/content/connect/c1/7/en/summit/confirmation.html",
                    "login-uri", "/content/connect/c1/7/en/summit/login.html?sco-id=1001");
            send(host, actionServlet, "event-login", "action", "event-login", "sco-id", "1001",
                    "login", "jo@localhost", "password", "secret");
            send(host, actionServlet, "reset-password", "action", "reset-password", "login", "jo",
                    "forgot-password", "/content/connect/c1/7/en/summit/forgot.html");

            ConnectUpgradeServlet upgradeServlet = new ConnectUpgradeServlet();
            host.bind(upgradeServlet, "bindBuilder", host.queryBuilder);
            host.bind(upgradeServlet, "bindReplicator", host.replicator);
            Session session = host.session();
            // the microsite lacks one of the templates the upgrade brings
            session.removeItem("/content/connect/c1/7/en/events/event/shared/default_template_simple");
            // an event page of the microsite, for the independent instance below
            Node page = session.getNode("/content/connect/c1/7/en").addNode("summit", "cq:Page");
            Node associator = page.addNode("jcr:content", "cq:PageContent").addNode("eventassociator", "nt:unstructured");
            associator.setProperty("sling:resourceType", "connect/components/eventassociator");
            associator.setProperty("sco", "1001");
            associator.setProperty("landing", "true");
            // Saved and logged out first: the upgrade servlet works on a new session of its own
            // request and sees only saved content.
            session.save();
            session.logout();
            send(host, upgradeServlet, "content upgrade");

            authenticate(host);

            // an independent instance: its own action servlet offers the independent actions
            host.makeIndependent("7");
            ConnectActionServlet independentServlet = new ConnectActionServlet();
            host.bind(independentServlet, "bindRepository", host.repository);
            host.bind(independentServlet, "bindReplicator", host.replicator);
            host.init(independentServlet);
            send(host, independentServlet, "event-page-redirect", "action", "event-page-redirect",
                    "event-id", "1001", "page-type", "landing");
            send(host, independentServlet, "call-api (password-rules)", "action", "call-api", "api-name",
                    "password-rules", "param-name", "account-id", "param-val", "7");
            // the server's first administrator (core/start.sh): the server refuses every login
            // while it has no licence
            send(host, independentServlet, "login-connect (login)", "action", "login-connect", "login",
                    "admin@example.com", "password", "Admin-Start-1", "account-id", "7");

            // Null when the server was given by connect.serverUrl. The return skips the session
            // jobs, and the finally block still stops the server.
            String[] bound = ConnectServer.session("admin@example.com");
            if (bound == null) {
                System.out.println("== the jobs with a session: none is bound at a server given by connect.serverUrl");
                return;
            }
            MockSlingHttpServletRequest sso = host.request("/content/connect/c1/7.html");
            sso.addCookie(new Cookie("BREEZESESSION", bound[0]));
            // This handler has no optional.path, unlike the one authenticate configures.
            step("authentication handler, a session bound behind the licence check", () -> "connect login "
                    + authenticationHandler(host).extractCredentials(sso, new MockSlingHttpServletResponse()).get("connect-login"));
            sendAs(host, actionServlet, bound[0], "sco-shortcuts", "action", "sco-shortcuts");
            sendAs(host, actionServlet, bound[0], "event-list of account 7", "action", "event-list", "account-id", "7");
            // the bundle's calls carry no CSRF token: the account runs without the server's CSRF check meanwhile
            step("csrf-feature-update (off)", () -> ConnectServer.api(bound, "csrf-feature-update&fid-csrf-protection=false"));
            sendAs(host, actionServlet, bound[0], "copy-template (cq-template-update)", "action", "copy-template", "name",
                    "example" + System.nanoTime(), "display-name", "Example copy", "type", "event", "src-path",
                    "/content/connect/c1/7/en/events/event/shared/default_template", "dest-folder", "shared",
                    "microsite-root-path", "/content/connect/c1/7");
            step("csrf-feature-update (on)", () -> ConnectServer.api(bound, "csrf-feature-update&fid-csrf-protection=true"));
            sendAs(host, actionServlet, bound[0], "list-templates (report-my-cq-templates)", "action", "list-templates",
                    "template-type", "event");
        } finally {
            ConnectServer.stop();
        }
    }

    private static ConnectAuthenticationHandler authenticationHandler(ConnectHost host) throws Exception {
        ConnectAuthenticationHandler handler = new ConnectAuthenticationHandler();
        host.bind(handler, "bindRepository", host.repository);
        host.bind(handler, "bindSettingsService", host.settingsService());
        host.bind(handler, "bindUserManagerFactory", host.userManagerFactory);
        host.bind(handler, "activate", host.componentContext(Map.of()));
        return handler;
    }

    /** A request to the servlet with the server's session in the bundle's session cookie. */
    private static void sendAs(ConnectHost host, SlingAllMethodsServlet servlet, String session, String title, String... parameters) {
        step(servlet.getClass().getSimpleName() + " " + title + ", with a session", () -> {
            MockSlingHttpServletRequest request = host.request("/bin/connect", parameters);
            request.addCookie(new Cookie("cqconnectsession", session));
            MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
            try {
                servlet.service(request, response);
            } finally {
                request.getResourceResolver().close();
            }
            // The servlet answers a template copy through this header, so it is shown next to the
            // status.
            String template = response.getHeader("redirect-to-template");
            return response.getStatus() + (template != null ? " template " + template : "") + " " + response.getOutputAsString().trim();
        });
    }

    /** The host's authenticator: asks the handler for credentials and logs in with them. */
    private static void authenticate(ConnectHost host) throws Exception {
        ConnectAuthenticationHandler handler = new ConnectAuthenticationHandler();
        host.bind(handler, "bindRepository", host.repository);
        host.bind(handler, "bindSettingsService", host.settingsService());
        host.bind(handler, "bindUserManagerFactory", host.userManagerFactory);
        host.bind(handler, "activate", host.componentContext(Map.of("optional.path", new String[] {"/content/connect/c1/7/en"})));
        step("authentication handler, BREEZESESSION cookie (common-info)", () -> {
            MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
            request.addCookie(new Cookie("BREEZESESSION", "breezexample"));
            MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
            AuthenticationInfo info = handler.extractCredentials(request, response);
            // Three outcomes: no credentials, credentials without a repository user (reported as a
            // failed authentication), or a repository login that succeeds.
            if (info == null) {
                return "no credentials";
            }
            Credentials credentials = (Credentials) info.get("user.jcr.credentials");
            if (credentials == null) {
                handler.authenticationFailed(request, response, info);
                return "no user for the session at the server: " + info.getUser();
            }
            Session session = host.repository.login(credentials);
            session.logout();
            handler.authenticationSucceeded(request, response, info);
            return "logged in to the repository as " + session.getUserID() + " with a login token";
        });
        step("authentication handler, no session: redirect to the server's login", () -> {
            MockSlingHttpServletRequest request = host.request("/content/connect/c1/7.html");
            request.setQueryString("connect-session=x&wcmmode=edit");
            MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
            handler.requestCredentials(request, response);
            return response.getStatus() + " " + response.getHeader("Location");
        });
    }

    /**
     * Prints the status, the redirect target when there is one, and the body.
     */
    private static void send(ConnectHost host, SlingAllMethodsServlet servlet, String title, String... parameters) {
        step(servlet.getClass().getSimpleName() + " " + title, () -> {
            MockSlingHttpServletResponse response = host.send(servlet, parameters);
            String location = response.getHeader("Location");
            return response.getStatus() + (location != null ? " redirect " + location : "") + " "
                    + response.getOutputAsString().trim();
        });
    }

    interface Step {
        String run() throws Exception;
    }

    /**
     * A failing step prints its error and its cause chain instead of ending main, so later steps
     * still run.
     */
    private static void step(String title, Step step) {
        System.out.println("== " + title);
        try {
            System.out.println(step.run());
        } catch (Exception e) {
            StringBuilder causes = new StringBuilder("ERROR: ").append(e);
            // String.valueOf turns a null message into "null" before contains. The exception
            // itself is tested by its message, its causes by type.
            boolean unreachable = String.valueOf(e.getMessage()).contains("error-server-connecting");
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                causes.append("\n  caused by ").append(cause);
                unreachable |= cause instanceof ConnectException;
            }
            // Only then is the hint about connect.serverUrl put in front of the causes.
            if (unreachable) {
                causes.insert(0, "The server at " + System.getProperty("connect.serverUrl")
                        + " is unreachable (start it, or leave -Dconnect.serverUrl out).\n");
            }
            System.out.println(causes);
        }
    }
}
