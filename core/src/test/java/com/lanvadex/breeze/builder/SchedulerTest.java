package com.lanvadex.breeze.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Host;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The scheduler's background work: the heartbeat keeps this host live in the host table and elects
 * it controller of its zone (the only host there); a due action of pps_actions is run.
 */
class SchedulerTest {
    private static String hostId;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // Host lookups take the database id as a string.
        hostId = String.valueOf(ConfigProperty.hostId.getDatabaseId());
    }

    /**
     * Params come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static ActionResponse peerCall(String action, String... params) throws Exception {
        ActionRequest req = new ActionRequest(new HashMap<String, Object>(), null);
        for (int i = 0; i < params.length; i += 2)
            req.set(params[i], params[i + 1]);
        // the ticket this host registered last (a settings reload registers the host again)
        return ClusterHandler.callAction(null, "127.0.0.2", ConfigProperty.hostTicket, action, req);
    }

    @Test
    void theHeartbeatKeepsThisHostLiveAsTheControllerOfItsZone() throws Exception {
        // A live heartbeat keeps this host's status active.
        assertEquals(Host.STATUS_ACTIVE, Scheduler.getHostInfo(hostId, Host.STATUS));
        assertEquals(ConfigProperty.hostId.getDatabaseId(), Scheduler.getActiveHostId(ConfigProperty.hostName).getDatabaseId());
        // This is the only host of its zone, so it must have been elected controller.
        assertTrue(Scheduler.isController());
    }

    /** A peer host schedules a test action (with one detail field) that is due; this host runs it. */
    @Test
    void aDueTestActionIsRunAndCompleted() throws Exception {
        // A scheduled date in the past makes the action due at once.
        ActionResponse created = peerCall("action-update", Action.ACL_ID, "7", Action.TYPE, Action.TYPE_TEST,
                Action.DATE_SCHEDULED, "2020-01-01T00:00:00.000Z");
        assertSame(ActionResponse.OK, created.getStatus());
        String actionId = ((Row) created.getResponse("action")).getString(Action.ID);
        // The detail field is attached to the new action through its id used as acl-id.
        assertSame(ActionResponse.OK, peerCall("acl-field-update", "acl-id", actionId, "field-id", "email-template", "value", "test").getStatus());

        String status = null;
        // The scheduler may sleep one full builder period before seeing the action, so the wait
        // allows that period plus 15 s.
        long deadline = System.currentTimeMillis() + ConfigProperty.builderSleep + 15_000;
        while (!Action.STATUS_COMPLETE.equals(status) && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            Rows info = (Rows) peerCall("action-info", Action.ID, actionId).getResponse("action-info");
            // action-info gives one row for the action, and its status is read from it.
            status = info.toList().get(0).getString(Action.STATUS);
        }
        assertEquals(Action.STATUS_COMPLETE, status);
    }
}
