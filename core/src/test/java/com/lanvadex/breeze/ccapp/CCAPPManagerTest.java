package com.lanvadex.breeze.ccapp;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.fcs.server.MediaServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Closed captions of a meeting, called as the meeting's room on the media server calls them
 * (actions through the room connection, with the host's ticket): the captioning provider's token
 * (ccapp-create-token gives the URL /service/ccsvc?token=... the provider posts its captions to),
 * captions sent into the room (send-cc-message), the automatic captions' switches.
 */
class CCAPPManagerTest {
    private static MediaServer fcs;
    private static String sco;
    private static String room;
    private static String adminId;

    @BeforeAll
    static void meetingRoom() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        fcs = TestServer.mediaServer();
        // The provider token is made for this principal.
        adminId = find(admin.api("principal-list&filter-login=" + Licensed.ADMIN), "principal-id=\"(\\d+)\"");
        String folder = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        sco = find(admin.api("sco-update&type=meeting&folder-id=" + folder + "&name=CC" + System.nanoTime()), "sco-id=\"(\\d+)\"");
        // The room path ends with the new meeting's sco id, so each run gets its own room.
        room = "meetingas3app/7/" + sco;
        // The media server registers the room. This host then has up to 10 s to mark it active.
        fcs.call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!RTMPHandler.isActiveOnHost(room) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(RTMPHandler.isActiveOnHost(room));
    }

    @AfterAll
    static void leave() {
        // The room is disconnected so later tests find no room still open.
        fcs.disconnect(room);
    }

    /**
     * This calls the room's "action" as the room itself does, with the host ticket and the
     * meeting's sco. Params come as name, value pairs.
     */
    private static Map<?, ?> room(String action, String... params) throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("action", action);
        call.put("ticket", ConfigProperty.hostTicket);
        call.put("sco-id", sco);
        for (int i = 0; i < params.length; i += 2)
            call.put(params[i], params[i + 1]);
        return (Map<?, ?>) fcs.call(room, "action", 10_000, call);
    }

    @Test
    void theProvidersTokenAndTheCaptionsOfTheRoom() throws Exception {
        Map<?, ?> made = room("ccapp-create-token", "provider-meeting-id", "pm-1", "principal-id", adminId);
        assertEquals("ok", made.get("code"), made.toString());
        String url = String.valueOf(made.get("ccUrlToken"));
        // Only the alphanumeric token is kept from the URL the provider posts to.
        String token = find(url, "/service/ccsvc\\?token=([A-Za-z0-9]+)");
        // asked again for the same provider meeting, the same token
        assertTrue(String.valueOf(room("ccapp-create-token", "provider-meeting-id", "pm-1", "principal-id", adminId)
                .get("ccUrlToken")).contains(token));

        // the provider's captions are taken for a meeting that runs on a host; this one runs nowhere
        HttpResponse<String> posted = TestServer.client().send(HttpRequest.newBuilder(URI.create("http://localhost:"
                + ConfigProperty.httpPort + "/service/ccsvc?token=" + token + "&roomId=1&isDiarized=false"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"hello\"}")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(401, posted.statusCode());

        Map<?, ?> disabled = room("ccapp-disable-token", "provider-meeting-id", "pm-1");
        // The first disable reports the token disabled.
        assertEquals("{token-disabled=Token disabled}", String.valueOf(disabled.get("ccapp-disable-token")));
        // A second disable finds no token left to disable.
        assertEquals("{token-disabled=Deleted provider has no token to disable}",
                String.valueOf(room("ccapp-disable-token", "provider-meeting-id", "pm-1").get("ccapp-disable-token")));
        // After a disable, asking again makes a different token.
        assertTrue(!String.valueOf(room("ccapp-create-token", "provider-meeting-id", "pm-1", "principal-id", adminId)
                .get("ccUrlToken")).contains(token));

        // automatic captions go to the meeting's WebRTC channel; a room without one sends nothing
        assertEquals("ok", room("start-auto-captions", "language", "fr", "roomId", "1").get("code"));
        assertEquals("ok", room("update-captioning-preferences", "language", "en", "clear-captions", "true").get("code"));
        assertEquals("ok", room("stop-auto-captions", "roomId", "1").get("code"));
        // This room has no token for this provider, only the two chevron markers.
        assertEquals("{vitac-new-speaker-chevron=>>, vitac-token=, vitac-new-story-chevron=>>>}",
                String.valueOf(room("get-vitac-params").get("get-vitac-params")));
    }
}
