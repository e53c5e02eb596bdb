package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.osgi.ConnectHost;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.ServletException;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Event microsites and templates on an integrated instance: the actions that work on the
 * repository alone (the server is at a port where nothing listens).
 */
class ConnectActionServletTest {

    /**
     * This is the shared default template that create-or-update-microsite copies under account 7
     * of cluster c1.
     */
    private static final String TEMPLATE = "/content/connect/c1/7/en/events/event/shared/default_template";

    private ConnectHost host;
    private ConnectActionServlet servlet;

    @BeforeEach
    void start() throws Exception {
        // Nothing listens on port 1, so only actions that work on the repository alone can
        // succeed.
        host = new ConnectHost("http://localhost:1");
        servlet = new ConnectActionServlet();
        host.bind(servlet, "bindRepository", host.repository);
        host.bind(servlet, "bindReplicator", host.replicator);
        host.bind(servlet, "bindUserManagerFactory", host.userManagerFactory);
        host.init(servlet);
    }

    @AfterEach
    void close() throws Exception {
        host.close();
    }

    @Test
    void micrositeIsMadeFromTheDefaultTemplateWithTheAccountsGroups() throws Exception {
        MockSlingHttpServletResponse response = host.send(servlet, "action", "create-or-update-microsite",
                "account-id", "7", "tgt-parent-path", "/content/connect/c1");
        assertEquals(200, response.getStatus());
        // The space in "</status >" matches the servlet's output exactly.
        assertTrue(response.getOutputAsString().contains("<status>ok</status >"));
        Session session = host.session();
        try {
            assertEquals("7", session.getProperty("/content/connect/c1/7/account_properties/accountId").getString());
            assertEquals("7", session.getProperty("/content/connect/c1/7/jcr:content/jcr:title").getString());
            assertTrue(session.nodeExists(TEMPLATE + "/event_landing/jcr:content"));
            // Group names follow cluster.account.role.
            for (String group : new String[] {"c1.7.admins", "c1.7.event-super-admins", "c1.7.event-admins"}) {
                assertNotNull(((JackrabbitSession) session).getUserManager().getAuthorizable(group), group);
            }
        } finally {
            session.logout();
        }
        // a second request finds the microsite there and leaves it
        assertEquals(200, host.send(servlet, "action", "create-or-update-microsite", "account-id", "7",
                "tgt-parent-path", "/content/connect/c1").getStatus());
    }

    @Test
    void micrositeThatFailedHalfWayIsMadeWholeByTheNextRequest() throws Exception {
        Session session = host.session();
        ((JackrabbitSession) session).getUserManager().getAuthorizable("contributor").remove();
        session.save();
        assertThrows(ServletException.class, () -> host.send(servlet, "action", "create-or-update-microsite",
                "account-id", "7", "tgt-parent-path", "/content/connect/c1"));
        ((JackrabbitSession) session).getUserManager().createGroup("contributor");
        session.save();
        session.logout();
        assertEquals(200, host.send(servlet, "action", "create-or-update-microsite", "account-id", "7",
                "tgt-parent-path", "/content/connect/c1").getStatus());
        session = host.session();
        try {
            assertEquals("7", session.getProperty("/content/connect/c1/7/account_properties/accountId").getString());
        } finally {
            session.logout();
        }
    }

    @Test
    void micrositeForAnAccountIdThatIsNoNumberFails() {
        ServletException failure = assertThrows(ServletException.class, () -> host.send(servlet, "action",
                "create-or-update-microsite", "account-id", "7x", "tgt-parent-path", "/content/connect/c1"));
        // account-id must parse as a long, and "7x" does not.
        assertTrue(failure.getMessage().contains("accountId must be a long number"));
    }

    @Test
    void resetTemplateTakesTheSystemTemplateAgainKeepingIdAndTitle() throws Exception {
        host.send(servlet, "action", "create-or-update-microsite", "account-id", "7", "tgt-parent-path",
                "/content/connect/c1");
        Session session = host.session();
        try {
            Node content = session.getNode(TEMPLATE + "/jcr:content");
            // templateId and jcr:title must survive the reset. The edited landing text must be
            // replaced by the system template's content.
            content.setProperty("templateId", "4711");
            content.setProperty("jcr:title", "Summit");
            session.getNode(TEMPLATE + "/event_landing/jcr:content").setProperty("text", "edited");
            session.save();
        } finally {
            session.logout();
        }
        // src-path names the system template and tgt-path the microsite's landing page.
        MockSlingHttpServletResponse response = host.send(servlet, "action", "reset-template", "type", "event",
                "src-path", "/content/connect/system/templates/default/en/events/event/shared/default_template",
                "tgt-path", TEMPLATE + "/event_landing", "microsite-root-path", "/content/connect/c1/7");
        assertEquals(200, response.getStatus());
        session = host.session();
        try {
            assertEquals("4711", session.getProperty(TEMPLATE + "/jcr:content/templateId").getString());
            assertEquals("Summit", session.getProperty(TEMPLATE + "/jcr:content/jcr:title").getString());
            assertFalse(session.propertyExists(TEMPLATE + "/event_landing/jcr:content/text"));
        } finally {
            session.logout();
        }
    }

    @Test
    void actionsOfAnIndependentInstanceAreNotOffered() throws Exception {
        // link-account belongs to an independent instance. This host is integrated, so it answers
        // Not supported.
        assertEquals("Not supported.", host.send(servlet, "action", "link-account").getOutputAsString().trim());
    }
}
