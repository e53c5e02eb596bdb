package com.lanvadex.breeze.commserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An edge server of a cluster registers itself (edge-register, public) on the XML API. The cluster
 * is a setting, edge.CLUSTER=zone, as the installation writes it for its edges.
 */
class CommServerManagerTest {
    /**
     * Each run registers into this cluster id; start() gives it the edge.<id> setting it is
     * checked against.
     */
    private static final String CLUSTER = "test-edges";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // Without this key every register call below would be refused as an unknown cluster-id,
        // like no-such-cluster is.
        ConfigProperty.propertyMap.put("edge." + CLUSTER, "1");
    }

    @AfterAll
    static void stop() {
        ConfigProperty.propertyMap.remove("edge." + CLUSTER);
        // The password test removes this key itself, but a failed assertion before that would
        // leave it set for later classes.
        ConfigProperty.propertyMap.remove("FCS_EDGE_PASSWORD");
    }

    private static String register(String name, String extra) throws Exception {
        return TestServer.api(TestServer.client(), "edge-register&name=" + name + "&expiration-time=60&cluster-id=" + CLUSTER + extra);
    }

    @Test
    void anEdgeRegistersAndRenewsItself() throws Exception {
        // Up to five digits after "edge", e.g. edge12345; a name from an earlier run can come
        // back.
        String name = "edge" + System.nanoTime() % 100000;
        // The same name is registered in upper case, then in lower case; the lower-case form must
        // end up listed exactly once.
        assertTrue(register(name.toUpperCase(), "").contains("<status code=\"ok\""));
        assertTrue(register(name, "").contains("<status code=\"ok\""));
        String hosts = TestServer.console(TestServer.client(), "data-host-list");
        // indexOf equal to lastIndexOf allows at most one entry, but both are -1 when the name is
        // absent, so contains is needed too.
        assertTrue(hosts.indexOf("<name>" + name + "</name>") == hosts.lastIndexOf("<name>" + name + "</name>")
                && hosts.contains("<name>" + name + "</name>"), hosts);
    }

    @Test
    void anUnknownClusterOrAWrongPasswordIsRefused() throws Exception {
        HttpClient http = TestServer.client();
        String body = TestServer.api(http, "edge-register&name=edge-x&expiration-time=60&cluster-id=no-such-cluster");
        assertTrue(body.contains("<invalid field=\"cluster-id\" type=\"string\" subcode=\"format\""), body);
        // Once this setting exists, edge-password must match it; an unknown cluster is refused
        // before this check is reached.
        ConfigProperty.propertyMap.put("FCS_EDGE_PASSWORD", "edge-secret");
        body = register("edge-x", "&edge-password=wrong");
        assertTrue(body.contains("<invalid field=\"edge-password\""), body);
        assertTrue(register("edge-x", "&edge-password=edge-secret").contains("<status code=\"ok\""));
        ConfigProperty.propertyMap.remove("FCS_EDGE_PASSWORD");
    }
}
