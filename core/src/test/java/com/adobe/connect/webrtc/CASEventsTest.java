package com.adobe.connect.webrtc;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.jwt.JWebToken;
import com.adobe.connect.jwt.JwtData;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.RemotingHandlerTest;
import com.lanvadex.fcs.server.MediaServer;

import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cas.CasServer;

/**
 * A WebRTC meeting's events from the WebRTC server (the CAS stand-in, signed process-cas-event):
 * the meeting's cluster, captions, SIP, recording events and a recording's start reach the room
 * running on the media-server stand-in; the room asks the server for a token for the CAS
 * (meeting-cas-jwt), signed with the JWT secret and holding the meeting's channel.
 */
public class CASEventsTest {
    /**
     * Fresh secrets every run, one for the CAS shared secret and a separate one for JWT.
     */
    private static final String SECRET = "cas-secret-" + System.nanoTime();
    private static final String JWT_SECRET = "jwt-secret-" + System.nanoTime();
    private static CasServer cas;
    private static MediaServer fcs;
    private static Licensed.Session admin;
    private static String sco, room, channel, ticket;

    @BeforeAll
    static void webRTCMeeting() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        fcs = TestServer.mediaServer();
        cas = new CasServer(0, SECRET, "http://localhost:" + ConfigProperty.httpPort + "/api/json");
        WebRTCSettingsTest.webRTC(cas.url("/api/cps"), SECRET);
        String folder = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        sco = find(admin.api("sco-update&type=meeting&folder-id=" + folder + "&name=CasEvents" + System.nanoTime()), "sco-id=\"(\\d+)\"");
        room = "meetingas3app/7/" + sco;
        // the host enters (remoting map-info): the meeting starts at the CAS, which names its cluster
        Map<String, Object> enter = new HashMap<>();
        enter.put("sco_id", sco);
        enter.put("ticket", "no-ticket");
        // The remoting call authenticates with the admin's BREEZESESSION cookie. get() throws if
        // the login set no such cookie.
        enter.put("session", ((CookieManager) admin.http.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("BREEZESESSION")).findFirst().get().getValue());
        enter.put("disclaimer_consent", "true");
        Map<?, ?> entered = RemotingHandlerTest.call("map-info", "", enter);
        assertEquals("ok", entered.get("code"));
        ticket = String.valueOf(((Map<?, ?>) entered.get("shell")).get("ticket"));
        // Polls for up to 20 seconds for the CAS's startMeeting for this sco. If none comes,
        // channel stays null and every later event fails, because Map.of rejects null.
        for (long end = System.currentTimeMillis() + 20_000; channel == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (CasServer.Event e : cas.events())
                if ("startMeeting".equals(e.data.get("eventId")) && sco.equals(e.data.get("scoId")))
                    channel = e.data.get("channelTicket");
        // The room's application is started on the media server. The test then waits up to 10
        // seconds for RTMPHandler to see it active before calling into it.
        fcs.call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        for (long end = System.currentTimeMillis() + 10_000; !RTMPHandler.isActiveOnHost(room) && System.currentTimeMillis() < end;)
            Thread.sleep(100);
        fcs.call(room, "meetingLoaded", 10_000, room);
        fcs.call(room, "action", 10_000, new HashMap<>(Map.of("action", "meeting-register", "sco-id", sco)));
    }

    @AfterAll
    static void end() throws Exception {
        fcs.disconnect(room);
        WebRTCSettingsTest.webRTC(null, null);
        cas.close();
    }

    /** What the room was told last as METHOD (meetingAction), waited for. */
    @SuppressWarnings("unchecked")
    private static Map<?, String[]> told(String method) throws Exception {
        // Scans everything the media server received and keeps the last matching call, retrying
        // for up to 10 seconds until one appears. Argument values are string arrays; callers read
        // element 0.
        Map<?, String[]> last = null;
        for (long end = System.currentTimeMillis() + 10_000; last == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (MediaServer.Received r : fcs.received())
                if (r.app.equals(room) && r.method.equals("meetingAction") && method.equals(((String[]) ((Map<?, ?>) r.args[0]).get("method-name"))[0]))
                    last = (Map<?, String[]>) r.args[0];
        assertTrue(last != null, "no " + method + " to " + room);
        return last;
    }

    private static void event(String eventId, String... params) throws Exception {
        Map<String, String> event = new HashMap<>(Map.of("channelTicket", channel, "eventId", eventId));
        // params come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < params.length; i += 2)
            event.put(params[i], params[i + 1]);
        String answer = cas.event(event);
        assertTrue(answer.contains("\"code\":\"ok\""), answer);
    }

    @Test
    void theWebRTCServersEventsReachTheRunningRoom() throws Exception {
        // the host is in the room (the room's register-client): the WebRTC server is told of the host's transcript
        fcs.call(room, "action", 10_000, new HashMap<>(Map.of("action", "register-client", "ticket", ticket, "sco-id", sco, "status", "0")));
        boolean updated = false;
        for (long end = System.currentTimeMillis() + 10_000; !updated && System.currentTimeMillis() < end; Thread.sleep(100))
            updated = cas.events().stream().anyMatch(e -> "transcriptUpdated".equals(e.data.get("eventId")) && ticket.equals(e.data.get("ticket"))
                    && "3".equals(e.data.get("permissionId")) && "0".equals(e.data.get("status")));
        assertTrue(updated, String.valueOf(cas.events()));
        // Only after the cluster is selected does the room learn the client API URL.
        event("meetingClusterSelected", "casServerApiUrl", cas.url("/api/cas"), "casClientApiUrl", cas.url("/api/cas/client2"));
        assertEquals(cas.url("/api/cas/client2"), told("cas-client-api-url-received").get("casClientApiUrl")[0]);
        event("cmsCaptioningStarted", "captionToken", "tok-1", "roomId", "1");
        assertEquals("tok-1", told("cas-captioning-started").get("captionToken")[0]);
        event("CASSipEvent", "sipEvent", "dial-in");
        assertEquals("dial-in", told("process-cas-sip-event").get("sipEvent")[0]);
        event("CASRecordingEvent", "eventName", "start");
        assertEquals(sco, told("process-cas-recording-event").get("sco-id")[0]);

        // the host records the meeting: the room registers the recording, to the channel with the
        // WebRTC server's recording user, and it starts at the CAS
        Map<?, ?> recording = (Map<?, ?>) ((Map<?, ?>) fcs.call(room, "action", 10_000,
                new HashMap<>(Map.of("action", "meeting-register-recording", "ticket", ticket, "sco-id", sco)))).get("recording");
        String rec = String.valueOf(recording.get("sco-id"));
        assertTrue(String.valueOf(recording.get("recordingUrl")).contains("session=") && recording.get("recordingUserTicket") != null,
                String.valueOf(recording));
        // The start time string must reach the room unchanged as recordingStartTime.
        event("cmsRecordingStarted", "recordingScoId", rec, "cmsRecordingStartTime", "1767225600000");
        Map<?, String[]> started = told("cas-recording-started");
        assertEquals(rec, started.get("recordingScoId")[0]);
        assertEquals("1767225600000", started.get("recordingStartTime")[0]);
    }

    /** Sets JWT inbound auth (ENABLE_JWT_IN_AUTH, JWT_IN_AUTH_SECRET; null: absent) as an administrator does, reloaded. */
    public static void jwt(String enabled, String secret) throws Exception {
        // A null value removes the setting, so absent stays distinct from an empty value; the
        // reload then applies the change.
        String[][] settings = { { "ENABLE_JWT_IN_AUTH", enabled }, { "JWT_IN_AUTH_SECRET", secret } };
        for (String[] setting : settings)
            if (setting[1] == null)
                ConfigProperty.propertyMap.remove(setting[0]);
            else
                ConfigProperty.propertyMap.put(setting[0], setting[1]);
        assertTrue(TestServer.console(TestServer.client(), "config-settings-reload").contains("<status code=\"ok\"/>"));
    }

    @Test
    void theRoomGetsATokenForTheWebRTCServer() throws Exception {
        Map<String, Object> ask = new HashMap<>(Map.of("action", "meeting-cas-jwt", "ticket", ConfigProperty.hostTicket, "sco-id", sco, "purpose", "client"));
        // The current values are saved so that the finally block restores them, including absence
        // as null.
        String enabled = ConfigProperty.propertyMap.get("ENABLE_JWT_IN_AUTH"), secret = ConfigProperty.propertyMap.get("JWT_IN_AUTH_SECRET");
        try {
            // With JWT inbound auth absent, the answer is still ok but carries no tokens.
            jwt(null, null);
            Map<?, ?> none = (Map<?, ?>) fcs.call(room, "action", 10_000, ask);
            assertEquals("ok", none.get("code"), String.valueOf(none));
            assertEquals(0, ((Object[]) none.get("tokens")).length);
            jwt("true", JWT_SECRET);
            Map<?, ?> answer = (Map<?, ?>) fcs.call(room, "action", 10_000, ask);
            String token = (String) ((Map<?, ?>) ((Object[]) answer.get("tokens"))[0]).get("value");
            // LONG_OR_DOUBLE keeps whole numbers such as exp as Long instead of Gson's default
            // Double.
            JwtData data = new JWebToken(new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create(), JWT_SECRET).decode(token);
            assertTrue(data.signatureValid() && !data.expired());
            // The token carries the channel from startMeeting and the purpose that was asked for.
            assertEquals(channel, data.data().get("channel-ticket"));
            assertEquals("client", data.data().get("purpose"));
        } finally {
            jwt(enabled, secret);
        }
    }
}
