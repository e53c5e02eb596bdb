package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.osgi.ConnectHost;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.ServletException;

import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The actions of an independent instance that work without the server (at a port where nothing
 * listens): the redirect to an event's page, and linking with parameters missing.
 */
class IndependentInstanceTest {

    private ConnectHost host;
    private ConnectActionServlet servlet;

    @BeforeEach
    void start() throws Exception {
        // Port 1 has no listener, so these tests stay on the paths that never reach a server.
        host = new ConnectHost("http://localhost:1");
        host.makeIndependent("7");
        ServiceRefCollections serviceRefs = new ServiceRefCollections();
        host.bind(serviceRefs, "bindBuilder", host.queryBuilder);
        host.bind(serviceRefs, "bindReplicator", host.replicator);
        servlet = new ConnectActionServlet();
        host.bind(servlet, "bindRepository", host.repository);
        host.bind(servlet, "bindReplicator", host.replicator);
        host.init(servlet);
    }

    @AfterEach
    void close() throws Exception {
        host.close();
    }

    @Test
    void eventPageRedirectGoesToThePageThatShowsTheEvent() throws Exception {
        Session session = host.session();
        try {
            // Two pages, each with an event associator: "summit" holds sco 1001 and "other" holds
            // 1002. The redirect must therefore pick the page by sco, not take the first
            // associator it finds.
            for (String name : new String[] {"summit", "other"}) {
                Node page = session.getNode("/content").addNode(name, "cq:Page");
                Node associator = page.addNode("jcr:content", "cq:PageContent").addNode("event", "nt:unstructured");
                associator.setProperty("sling:resourceType", "connect/components/eventassociator");
                associator.setProperty("sco", "summit".equals(name) ? "1001" : "1002");
                associator.setProperty("registration", "true");
            }
            // Saved before logout. Unsaved nodes are dropped at logout, and the servlet would not
            // see them.
            session.save();
        } finally {
            session.logout();
        }
        MockSlingHttpServletResponse response = host.send(servlet, "action", "event-page-redirect", "event-id", "1001",
                "page-type", "registration", "campaign-id", "c9");
        assertEquals(302, response.getStatus());
        // The page path gets ".html", and campaign-id is passed on in the query.
        assertEquals("/content/summit.html?campaign-id=c9", response.getHeader("Location"));

        // No page holds event 1003. With redirect-page false, the error path is written into the
        // body instead of sent as a 302.
        response = host.send(servlet, "action", "event-page-redirect", "event-id", "1003", "page-type", "registration",
                "redirect-page", "false");
        assertTrue(response.getOutputAsString().contains("<registration>system/error.html?error=event-page-not-found"),
                response.getOutputAsString());
    }

    @Test
    void linkAccountWithoutTheServersAdminLoginFails() {
        // The response is made here so that its status and body can still be read after send
        // throws.
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        assertThrows(ServletException.class, () -> host.send(servlet, response, "action", "link-account",
                "connect-url", "http://localhost:1"));
        // The servlet sets 417 and writes the body before the ServletException leaves it.
        assertEquals(417, response.getStatus());
        assertTrue(response.getOutputAsString().contains("<status>NO_DATA</status >"));
        assertTrue(response.getOutputAsString().contains("<msg>Required params missing.</msg>"));
    }
}
