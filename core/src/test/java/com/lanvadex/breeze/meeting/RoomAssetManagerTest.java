package com.lanvadex.breeze.meeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.fcs.server.MediaServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group: the meeting actions that machines call. The media server's room runs meeting-initialize
 * and meeting-event-update with the host ticket; the other hosts call the session start, backup
 * end, folder delete and event details over the cluster API. A meeting room is made only by a
 * logged-in user, so a call about a room stops where the room is looked up.
 */
class RoomAssetManagerTest {
    /**
     * A room id that no test makes a meeting for, so every call below stops at the room lookup.
     */
    private static final String ROOM_ID = "999999991";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static ActionResponse peer(String action, String... params) throws Exception {
        ActionRequest req = new ActionRequest(new HashMap<String, Object>(), null);
        for (int i = 0; i < params.length; i += 2)
            req.set(params[i], params[i + 1]);
        return ClusterHandler.callAction(null, "127.0.0.2", ConfigProperty.hostTicket, action, req);
    }

    @Test
    void theMediaServersRoomCallsWithTheHostTicket() throws Exception {
        MediaServer fcs = TestServer.mediaServer();
        String room = "meetingas3app/7/" + ROOM_ID;
        fcs.call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        // The room counts as active on this host only once the media server has connected to it.
        // This waits up to 10 s, checking every 100 ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!RTMPHandler.isActiveOnHost(room) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(RTMPHandler.isActiveOnHost(room));

        Map<String, Object> call = new HashMap<>();
        call.put("action", "meeting-event-update");
        call.put("eventname", "user-entered");
        // The event update answers ok on the host ticket alone. meeting-initialize needs the room
        // itself, so it answers no-data.
        assertEquals("ok", ((Map<?, ?>) fcs.call(room, "action", 10_000, call)).get("code"));
        // The map is reused, and without clearing it eventname would go along with
        // meeting-initialize.
        call.clear();
        call.put("action", "meeting-initialize");
        call.put("sco-id", ROOM_ID);
        assertEquals("no-data", ((Map<?, ?>) fcs.call(room, "action", 10_000, call)).get("code"));
        // This frees the room so it is not left active on the host.
        fcs.disconnect(room);
    }

    @Test
    void peersCallsAboutARoom() throws Exception {
        assertEquals("no-data", peer("meeting-session-start", "sco-id", ROOM_ID, "asset-id", "11", "is-backup", "true")
                .getStatus().getCode());
        // nothing of the room is mirrored here: nothing to end
        assertSame(ActionResponse.OK, peer("meeting-backup-end", "sco-id", ROOM_ID).getStatus());
        assertEquals("no-data", peer("meeting-folder-delete", "sco-id", ROOM_ID).getStatus().getCode());
        assertEquals("no-data", peer("send-event-details-to-meeting", "eventScoId", ROOM_ID, "meetingScoId", ROOM_ID)
                .getStatus().getCode());
        assertSame(ActionResponse.OK, peer("promoted-host-check", "sco-id", ROOM_ID, "principal-id", "3").getStatus());
    }
}
