package com.lanvadex.breeze.ccapp;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.webrtc.WebRTCSettingsTest;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.RemotingHandlerTest;
import com.lanvadex.fcs.server.MediaServer;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cas.CasServer;

/**
 * Automatic captions of a WebRTC meeting, run through the captioning service (stubs/cas, the
 * WebRTC application server that WEBRTC_CAS_DISCOVERY_URLS names) and back: the meeting starts as
 * its host enters (map-info over remoting) with WebRTC on, the service gives the meeting's channel its URL
 * (process-cas-event, signed), the room's switches reach the service on that channel, and the
 * captions the provider posts to the URL it was given in startAutoCaptions reach the room
 * (send-cc-message: meetingAction on the media server).
 */
class CaptioningServiceTest {
    /**
     * A per-run secret is shared with the stub, so the events exchanged both ways are signed with
     * it.
     */
    private static final String SECRET = "cas-secret-" + System.nanoTime();
    private static CasServer cas;
    private static MediaServer fcs;
    private static Licensed.Session admin;
    private static String sco;
    private static String room;

    @BeforeAll
    static void webRTCMeeting() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        fcs = TestServer.mediaServer();
        // Port 0 lets the stub take a free port. The last argument is the JSON API the stub calls
        // back into.
        cas = new CasServer(0, SECRET, "http://localhost:" + ConfigProperty.httpPort + "/api/json");
        // WebRTC is switched on with the stub as its service. It is switched off again in end() so
        // other tests run without it.
        WebRTCSettingsTest.webRTC(cas.url("/api/cps"), SECRET);
        String folder = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        sco = find(admin.api("sco-update&type=meeting&folder-id=" + folder + "&name=AutoCC" + System.nanoTime()), "sco-id=\"(\\d+)\"");
        room = "meetingas3app/7/" + sco;
    }

    @AfterAll
    static void end() throws Exception {
        fcs.disconnect(room);
        WebRTCSettingsTest.webRTC(null, null);
        cas.close();
    }

    private static Map<?, ?> room(String action, String... params) throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("action", action);
        call.put("ticket", ConfigProperty.hostTicket);
        call.put("sco-id", sco);
        for (int i = 0; i < params.length; i += 2)
            call.put(params[i], params[i + 1]);
        return (Map<?, ?>) fcs.call(room, "action", 10_000, call);
    }

    /** The service's first event of this meeting with this id, waited for. */
    private static CasServer.Event event(String eventId) throws Exception {
        // This polls every 100 ms for up to 20 s. An event names the meeting as either scoId or
        // roomScoId, so both are matched.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (CasServer.Event e : cas.events())
                if (eventId.equals(e.data.get("eventId")) && (sco.equals(e.data.get("scoId")) || sco.equals(e.data.get("roomScoId"))))
                    return e;
        // On timeout, the failure lists every event the stub received.
        throw new AssertionError("no " + eventId + " in " + cas.events());
    }

    private static HttpResponse<String> provider(URI captions) throws Exception {
        return TestServer.client().send(HttpRequest.newBuilder(captions).POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"bonjour\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** The first call of this method the server made to the room (meetingAction), waited for. */
    @SuppressWarnings("unchecked")
    private static Map<?, String[]> toRoom(String method) throws Exception {
        // The room's arguments carry each value as a String array, so the method name is its first
        // element.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (MediaServer.Received r : fcs.received())
                if (r.app.equals(room) && r.method.equals("meetingAction") && method.equals(((String[]) ((Map<?, ?>) r.args[0]).get("method-name"))[0]))
                    return (Map<?, String[]>) r.args[0];
        throw new AssertionError("no " + method + " to " + room);
    }

    @Test
    void automaticCaptionsRunThroughTheCaptioningService() throws Exception {
        // the host enters as the meeting client does, over remoting with its session and a new ticket
        Map<String, Object> enter = new HashMap<>();
        enter.put("sco_id", sco);
        enter.put("ticket", "no-ticket");
        // The admin's BREEZESESSION cookie identifies the host. get() throws if the login left no
        // such cookie.
        enter.put("session", ((CookieManager) admin.http.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("BREEZESESSION")).findFirst().get().getValue());
        enter.put("disclaimer_consent", "true");
        Map<?, ?> entered = RemotingHandlerTest.call("map-info", "", enter);
        assertEquals("ok", entered.get("code"), entered.toString());
        // The channel ticket of startMeeting is the one every later event of this meeting must
        // carry.
        String channel = event("startMeeting").data.get("channelTicket");

        // The room is started only after the meeting has started on the service. It is then waited
        // for and told the meeting has loaded.
        fcs.call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        for (long end = System.currentTimeMillis() + 10_000; !RTMPHandler.isActiveOnHost(room) && System.currentTimeMillis() < end;)
            Thread.sleep(100);
        fcs.call(room, "meetingLoaded", 10_000, room);

        String adminId = find(admin.api("principal-list&filter-login=" + Licensed.ADMIN), "principal-id=\"(\\d+)\"");
        // Here ccUrlToken is a map that holds the URL under the same key.
        Map<?, ?> token = (Map<?, ?>) room("ccapp-create-token", "provider-meeting-id", "auto-" + sco, "principal-id", adminId).get("ccUrlToken");
        String url = String.valueOf(token.get("ccUrlToken"));
        // The URL is passed on, so the service hands it to the provider.
        assertEquals("ok", room("start-auto-captions", "cpsCaptionPostUrl", url, "language", "fr", "roomId", "1").get("code"));
        CasServer.Event started = event("startAutoCaptions");
        assertEquals("/api/cas", started.path);
        assertEquals(channel, started.data.get("channelTicket"));
        assertEquals("fr", started.data.get("language"));

        // the provider posts its captions to that URL (the account's domain names no port: the HTTP port here)
        URI post = URI.create(started.data.get("cpsCaptionPostUrl"));
        // The host part is replaced by the local HTTP port. The path and the raw query (the token)
        // are kept, and the room and diarization parameters are appended.
        URI captions = URI.create("http://localhost:" + ConfigProperty.httpPort + post.getRawPath() + "?" + post.getRawQuery() + "&roomId=1&isDiarized=false");
        assertEquals(200, provider(captions).statusCode());
        // The provider's body reaches the room unchanged as the message.
        assertEquals("{\"text\":\"bonjour\"}", toRoom("sendCCMessage").get("message")[0]);

        assertEquals("ok", room("update-captioning-preferences", "language", "en", "roomId", "1").get("code"));
        assertEquals("en", event("updateCaptioningPreferences").data.get("language"));
        assertEquals("ok", room("stop-auto-captions", "roomId", "1").get("code"));
        assertEquals(channel, event("stopAutoCaptions").data.get("channelTicket"));
        // once the token is disabled the provider's captions are refused
        room("ccapp-disable-token", "provider-meeting-id", "auto-" + sco);
        assertEquals(401, provider(captions).statusCode());
    }
}
