package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cluster API as another host of the cluster calls it: on CLUSTER_PORT, with this host's ticket
 * from the host table. The peer reaches this host at 127.0.0.2 (this machine's loopback, another
 * address than the caller's), as BaseServlet refuses a host calling itself on that port.
 */
class ClusterHandlerTest {
    /**
     * This is another loopback address, so the peer's requests do not come from the host's own
     * address.
     */
    static final String PEER_VIEW = "127.0.0.2";

    private static String ticket;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // the ticket this host registered last (a settings reload registers the host again)
        ticket = ConfigProperty.hostTicket;
    }

    /** ClusterHandler.callAction as a peer runs it (no context of its own). */
    static ActionResponse call(String ticket, String action, String... params) throws Exception {
        // No context, as in a call from a peer.
        ActionRequest req = new ActionRequest(new HashMap<String, Object>(), null);
        for (int i = 0; i < params.length; i += 2)
            req.set(params[i], params[i + 1]);
        return ClusterHandler.callAction(null, PEER_VIEW, ticket, action, req);
    }

    private static HttpResponse<String> get(String host, int port, String query) throws Exception {
        return TestServer.client().send(HttpRequest.newBuilder(
                URI.create("http://" + host + ":" + port + "/api/cluster?" + query)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aPeerAsksWhetherAMeetingRunsHere() throws Exception {
        ActionResponse resp = call(ticket, "meeting-running-status", "sco-id", "5", "account-id", "7");
        assertSame(ActionResponse.OK, resp.getStatus());
        assertEquals("false", ((Row) resp.getResponse("meeting-running-status")).getString("active"));
    }

    @Test
    void theClusterPortRefusesAWrongTicketAndTheHostItself() throws Exception {
        HttpResponse<String> wrong = get(PEER_VIEW, ConfigProperty.clusterPort, "action=meeting-running-status&ticket=wrong");
        // A wrong ticket gets 500, with no-access in the body.
        assertEquals(500, wrong.statusCode());
        assertTrue(wrong.body().contains("no-access"), wrong.body());

        assertEquals(403, get("127.0.0.1", ConfigProperty.clusterPort, "action=meeting-running-status&ticket=" + ticket).statusCode());
        // the cluster API answers on the cluster port only
        assertEquals("", get(PEER_VIEW, ConfigProperty.httpPort, "action=meeting-running-status&ticket=" + ticket).body());
    }
}
