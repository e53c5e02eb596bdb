package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.osgi.ConnectHost;
import com.day.cq.search.QueryBuilder;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The content upgrade, through the upgrade servlet and through the bundle's start after a
 * package install left its settings in /tmp/upgradetempnode.
 */
class ContentUpgradeTest {

    private static final String SHARED = "/content/connect/c1/7/en/events/event/shared/";

    private ConnectHost host;

    @BeforeEach
    void micrositeWithoutTheSimpleTemplate() throws Exception {
        host = new ConnectHost("http://localhost:1");
        ConnectActionServlet actionServlet = new ConnectActionServlet();
        host.bind(actionServlet, "bindRepository", host.repository);
        host.bind(actionServlet, "bindReplicator", host.replicator);
        host.init(actionServlet);
        host.send(actionServlet, "action", "create-or-update-microsite", "account-id", "7", "tgt-parent-path",
                "/content/connect/c1");
        Session session = host.session();
        try {
            session.removeItem(SHARED + "default_template_simple");
            session.save();
        } finally {
            session.logout();
        }
    }

    @AfterEach
    void close() throws Exception {
        host.close();
    }

    @Test
    void upgradeAddsTheMissingTemplateOnceAndRecordsTheVersion() throws Exception {
        ConnectUpgradeServlet servlet = new ConnectUpgradeServlet();
        host.bind(servlet, "bindBuilder", host.queryBuilder);
        host.bind(servlet, "bindReplicator", host.replicator);
        assertEquals(List.of("Added " + SHARED + "default_template_simple<br/>",
                "Upgraded content from 1.0.0.0 to 1.0.0.1<br/>"),
                host.send(servlet).getOutputAsString().lines().toList());
        Session session = host.session();
        try {
            assertTrue(session.nodeExists(SHARED + "default_template_simple/event_landing/jcr:content"));
            assertEquals("1.0.0.1", session.getProperty("/content/connect/jcr:content/connectJCRversion").getString());
        } finally {
            session.logout();
        }
        assertEquals("Content is at version 1.0.0.1, nothing to upgrade to 1.0.0.1<br/>",
                host.send(servlet).getOutputAsString().trim());
    }

    @Test
    void bundleStartAppliesTheSavedSettingsAndUpgradesAnIndependentInstance() throws Exception {
        host.makeIndependent("7");
        Session session = host.session();
        try {
            Node saved = session.getRootNode().addNode("tmp", "nt:unstructured").addNode("upgradetempnode",
                    "nt:unstructured");
            // These are the settings a package install leaves behind. The start applies them to c1
            // and connectinfo, then removes the node.
            saved.setProperty("currentJCRversion", "1.0.0.0");
            saved.setProperty("serverUrl", "http://localhost:2");
            saved.setProperty("cookiePrefix", "na1");
            saved.setProperty("accountId", "8");
            saved.setProperty("adminLogin", "admin@localhost");
            saved.setProperty("cqPublishServerUrl", "http://localhost:4503");
            session.save();
        } finally {
            session.logout();
        }
        new Activator().start(host.bundleContext);
        assertNotNull(host.services.get(ConnectService.class.getName()));
        session = host.session();
        try {
            assertTrue(session.nodeExists(SHARED + "default_template_simple"));
            assertEquals("1.0.0.1", session.getProperty("/content/connect/jcr:content/connectJCRversion").getString());
            assertEquals("http://localhost:2", session.getProperty("/content/connect/c1/jcr:content/serverUrl").getString());
            assertEquals("na1", session.getProperty("/content/connect/c1/jcr:content/cookiePrefix").getString());
            assertEquals("8", session.getProperty("/content/connect/connectinfo/accountId").getString());
            // The saved settings node is gone once applied.
            assertFalse(session.nodeExists("/tmp/upgradetempnode"));
        } finally {
            session.logout();
        }
    }

    @Test
    void bundleStartsBeforeTheQueryBuilderIsThere() throws Exception {
        Session session = host.session();
        try {
            session.getRootNode().addNode("tmp", "nt:unstructured").addNode("upgradetempnode", "nt:unstructured");
            session.save();
        } finally {
            session.logout();
        }
        // Without the QueryBuilder service, the bundle start must still register ConnectService.
        host.services.remove(QueryBuilder.class.getName());
        new Activator().start(host.bundleContext);
        assertNotNull(host.services.get(ConnectService.class.getName()));
    }
}
