package com.lanvadex.breeze.meeting;

import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.sco.ScoManager;
import com.lanvadex.fcs.server.MediaServer;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Meetings behind the licence check: a room made in the meetings tree from the shared template, its
 * hosts and participants, the launch that starts its session on this host, the room on the
 * media-server stand-in (its calls, the meeting actions relayed to it) and the end of the session.
 */
public class MeetingManagerTest {
    public static Licensed.Session admin;
    public static MediaServer fcs;

    @BeforeAll
    public static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        fcs = TestServer.mediaServer();
        // the account's features as the licence gives them (a feature set read before it was laid
        // out may still be cached): the console has the server read them again
        TestServer.console(TestServer.client(), "feature-check&account-id=7");
    }

    public static void ok(String xml) {
        assertTrue(xml.contains("<status code=\"ok\"/>"), xml);
    }

    /** A new user of the account (password Secret-123); returns its principal id and login. */
    public static String[] user(String first) throws Exception {
        String login = first.toLowerCase() + System.nanoTime() + "@example.com";
        String made = admin.api("principal-update&type=user&has-children=0&first-name=" + first
                + "&last-name=Lee&password=Secret-123&login=" + login);
        return new String[] { find(made, "principal-id=\"(\\d+)\""), login };
    }

    /** A meeting of FOLDER made from the shared template; returns its sco id. */
    public static String meeting(String folder, String name) throws Exception {
        String template = find(admin.api("meeting-templates"), "sco-id=\"(\\d+)\"");
        String made = admin.api("sco-update&type=meeting&folder-id=" + folder + "&name=" + enc(name)
                + "&url-path=r" + System.nanoTime() + "&source-sco-id=" + template
                + "&date-begin=2030-01-01T10:00:00.000Z&date-end=2030-01-01T11:00:00.000Z");
        return find(made, "<sco [^>]* sco-id=\"(\\d+)\"");
    }

    public static String shortcut(String type) throws Exception {
        return find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"" + type + "\"");
    }

    public static String cookie(Licensed.Session s) {
        for (HttpCookie c : ((CookieManager) s.http.cookieHandler().get()).getCookieStore().getCookies())
            if (c.getName().equals("BREEZESESSION"))
                return c.getValue();
        throw new AssertionError("no session cookie");
    }

    /**
     * The launch the meeting client runs through the remoting gateway: map-info with the ticket
     * "no-ticket" in the user's session; it makes the user's ticket and starts the room's session.
     */
    public static ActionResponse launch(Licensed.Session s, String sco) throws Exception {
        Context ctx = new Context("/servlet/remoting", cookie(s), "no-ticket", "localhost", "http://localhost", "POST",
                "localhost", null, true, false);
        try {
            ActionRequest req = new ActionRequest(new HashMap<String, Object>(), ctx);
            req.set("sco-id", sco).set("ticket", "no-ticket").set("disclaimer-consent", "true");
            ActionResponse resp = new ActionResponse();
            ctx.dispatch("map-info", req, resp, false);
            return resp;
        } finally {
            ctx.close();
        }
    }

    /** An action of the account's pages (HTMLHandler): run in the user's session, not over the XML API. */
    public static ActionResponse ui(Licensed.Session s, String action, String... params) throws Exception {
        Context ctx = new Context("/admin", cookie(s), "localhost", "127.0.0.1", "http://localhost", "GET", null, "en", false,
                "localhost", null, ConfigProperty.httpPort);
        try {
            ActionRequest req = new ActionRequest(new HashMap<String, Object>(), ctx);
            for (int i = 0; i < params.length; i += 2)
                req.set(params[i], params[i + 1]);
            ActionResponse resp = new ActionResponse();
            ctx.dispatch(action, req, resp, false);
            return resp;
        } finally {
            ctx.close();
        }
    }

    public static ActionResponse peer(String action, String... params) throws Exception {
        ActionRequest req = new ActionRequest(new HashMap<String, Object>(), null);
        for (int i = 0; i < params.length; i += 2)
            req.set(params[i], params[i + 1]);
        return ClusterHandler.callAction(null, "127.0.0.2", ConfigProperty.hostTicket, action, req);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** The media server opens ROOM (its service connection) and the room reports it is loaded. */
    public static void open(String room) throws Exception {
        long connects = fcs.received().stream().filter(r -> r.app.equals(room) && r.method.equals("connect")).count();
        fcs.call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        waitFor(() -> fcs.received().stream().filter(r -> r.app.equals(room) && r.method.equals("connect")).count() > connects);
        fcs.call(room, "meetingLoaded", 10_000, room);
    }

    public static Map<?, ?> action(String room, String action, String... params) throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("action", action);
        for (int i = 0; i < params.length; i += 2)
            call.put(params[i], params[i + 1]);
        return (Map<?, ?>) fcs.call(room, "action", 30_000, call);
    }

    /** Whether the room was told the meeting action METHOD (meetingAction's method-name). */
    static boolean told(String room, String method) {
        return fcs.received().stream().anyMatch(r -> r.app.equals(room) && r.method.equals("meetingAction")
                && method.equals(first(((Map<?, ?>) r.args[0]).get("method-name"))));
    }

    static String first(Object value) {
        return value instanceof String[] ? ((String[]) value)[0] : String.valueOf(value);
    }

    @Test
    void aMeetingIsMadeRunOnTheStandInListedAndEnded() throws Exception {
        String name = "Room " + System.nanoTime();
        String sco = meeting(shortcut("meetings"), name);
        String template = find(admin.api("meeting-templates"), "sco-id=\"(\\d+)\"");
        String[] host = user("Ann");
        String[] participant = user("Bob");
        ok(admin.api("permissions-update&acl-id=" + sco + "&principal-id=" + host[0] + "&permission-id=host&acl-id=" + sco
                + "&principal-id=" + participant[0] + "&permission-id=view"));
        assertTrue(admin.api("permissions-info&acl-id=" + sco + "&filter-permission-id=host").contains(host[1]));
        assertTrue(admin.api("permissions-info&acl-id=" + sco + "&filter-permission-id=view").contains(participant[1]));

        // the host launches the room: a ticket for the host and a session of the room on this host
        ActionResponse launched = launch(Licensed.login(host[1]), sco);
        assertSame(ActionResponse.OK, launched.getStatus());
        assertEquals("host", ((Row) launched.getResponse("extra")).getString("permission-id"));

        // the media server opens the room; the room registers and initializes from its template,
        // whose room the server wakes up to read the layout
        fcs.answer("meetingAction", args -> {
            Map<String, Object> layout = new HashMap<>();
            layout.put("pods", new HashMap<>(Map.of("pods", new HashMap<>())));
            return new HashMap<>(Map.of("code", "ok", "subcode", "", "response", layout));
        });
        String room = "meetingas3app/7/" + sco;
        String templateRoom = "meetingas3app/7/" + template;
        open(room);
        assertEquals("true", String.valueOf(((Map<?, ?>) action(room, "meeting-register", "sco-id", sco).get("meeting-register")).get("is-active-host")));
        CompletableFuture<Map<?, ?>> init = CompletableFuture.supplyAsync(() -> {
            try {
                return action(room, "meeting-initialize", "sco-id", sco, "account-id", "7");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        long deadline = System.currentTimeMillis() + 20_000;
        while (!init.isDone() && System.currentTimeMillis() < deadline && fcs.received().stream().noneMatch(r ->
                r.app.equals(templateRoom) && r.method.equals("connect") && Arrays.asList(r.args).contains("wakeup")))
            Thread.sleep(100);
        if (!init.isDone())
            open(templateRoom);
        assertEquals("ok", init.get().get("code"), String.valueOf(init.get()));
        assertTrue(told(templateRoom, "meeting-layout") && told(room, "meeting-layout-update"), String.valueOf(fcs.received()));
        // the room's manager (the administrator, who enters too) starts recording: the room asks
        // with that user's ticket, and the server makes the recording in the room
        String ticket = ((Row) launch(admin, sco).getResponse("shell")).getString("ticket");
        assertEquals("ok", action(room, "meeting-register-recording", "ticket", ticket, "sco-id", sco).get("code"));

        // users enter and chat; the room runs here, a peer is told so, and it is listed as active
        assertEquals("ok", action(room, "meeting-event-update", "eventname", "user-entered", "meeting-sco-id", sco).get("code"));
        assertEquals("ok", action(room, "chat-event-notify", "sco-id", sco, "name", "Ann", "text", "hello").get("code"));
        Row running = (Row) peer("meeting-running-status", "sco-id", sco, "account-id", "7").getResponse("meeting-running-status");
        assertEquals("true", running.getString("active"));
        assertTrue(admin.api("report-active-meetings").contains(name));
        ok(admin.api("update-room-setting-parameter&sco-id=" + sco + "&paramName=x&paramValue=y"));
        waitFor(() -> fcs.received().stream().anyMatch(r -> r.app.equals(room) && r.method.equals("updateMeetingSoParameter")));

        // the end: the room is told the server shuts it down, and it closes
        boolean endApi = ConfigProperty.enableMeetingEndApi;
        long timer = ConfigProperty.meetingEndApiForceShutDownTimer;
        ConfigProperty.enableMeetingEndApi = true;
        ConfigProperty.meetingEndApiForceShutDownTimer = 10;
        try {
            assertSame(ActionResponse.OK, peer("meeting-end-force-shutdown", "sco-id", sco).getStatus());
            waitFor(() -> told(room, "appServerShuttingDown"));
        } finally {
            ConfigProperty.enableMeetingEndApi = endApi;
            ConfigProperty.meetingEndApiForceShutDownTimer = timer;
        }
        fcs.disconnect(room);
        fcs.disconnect(templateRoom);
        waitFor(() -> !RTMPHandler.isActiveOnHost(room));
        running = (Row) peer("meeting-running-status", "sco-id", sco, "account-id", "7").getResponse("meeting-running-status");
        assertEquals("false", running.getString("active"));
        waitFor(() -> {
            try {
                return !admin.api("report-active-meetings").contains(name);
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(admin.api("report-active-meetings").contains(name));
        // the session's chat is kept as a transcript in the chat transcripts tree (TranscriptManager)
        String transcripts = shortcut("chat-transcripts");
        waitFor(() -> {
            try {
                return admin.api("sco-contents&sco-id=" + transcripts).contains("source-sco-id=\"" + sco + "\"");
            } catch (Exception e) {
                return false;
            }
        });
        // its file is closed as well-formed XML when the session ends
        String transcript = find(admin.api("sco-contents&sco-id=" + transcripts), " sco-id=\"(\\d+)\"[^>]* source-sco-id=\"" + sco + "\"");
        waitFor(() -> {
            try {
                Context ctx = new Context("transcript-test");
                try {
                    Row input = ScoManager.getAsset(ctx, () -> Long.parseLong(transcript), ScoAsset.TYPE_INPUT);
                    File folder = new File(ConfigProperty.contentPath, ctx.fetch(new Asset(input.getId(Asset.ID))).getString(Asset.PHYSICAL_PATH));
                    new SAXBuilder().build(folder.listFiles()[0]);
                    return true;
                } finally {
                    ctx.close();
                }
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The console's meeting-end: the room running here is told to end (meeting-end-ams), then shut down. */
    @Test
    void aRunningMeetingIsEndedFromTheConsole() throws Exception {
        String sco = meeting(shortcut("meetings"), "Ended " + System.nanoTime());
        String room = "meetingas3app/7/" + sco;
        boolean endApi = ConfigProperty.enableMeetingEndApi;
        long timer = ConfigProperty.meetingEndApiForceShutDownTimer;
        ConfigProperty.enableMeetingEndApi = true;
        ConfigProperty.meetingEndApiForceShutDownTimer = 10;
        try {
            assertTrue(TestServer.console(TestServer.client(), "meeting-end&sco-id=" + sco).contains("is not currently active"));
            assertSame(ActionResponse.OK, launch(admin, sco).getStatus());
            open(room);
            action(room, "meeting-register", "sco-id", sco);
            // a peer ends it the way the console's host asks the host that runs it
            assertSame(ActionResponse.OK, peer("meeting-end-ams", "sco-id", sco).getStatus());
            assertTrue(told(room, "meeting-end-ams"));
            ok(TestServer.console(TestServer.client(), "meeting-end&sco-id=" + sco));
            waitFor(() -> told(room, "appServerShuttingDown"));
            assertEquals(2, fcs.received().stream().filter(r -> r.app.equals(room) && r.method.equals("meetingAction")
                    && "meeting-end-ams".equals(first(((Map<?, ?>) r.args[0]).get("method-name")))).count());
        } finally {
            ConfigProperty.enableMeetingEndApi = endApi;
            ConfigProperty.meetingEndApiForceShutDownTimer = timer;
            fcs.disconnect(room);
        }
    }

    /** Each forced shutdown's timer ends once it has run: no thread is left behind per call. */
    @Test
    void aForcedShutdownLeavesNoThreadBehind() throws Exception {
        String sco = meeting(shortcut("meetings"), "Forced " + System.nanoTime());
        boolean endApi = ConfigProperty.enableMeetingEndApi;
        long timer = ConfigProperty.meetingEndApiForceShutDownTimer;
        ConfigProperty.enableMeetingEndApi = true;
        ConfigProperty.meetingEndApiForceShutDownTimer = 10;
        try {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            assertSame(ActionResponse.OK, peer("meeting-end-force-shutdown", "sco-id", sco).getStatus());
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
        } finally {
            ConfigProperty.enableMeetingEndApi = endApi;
            ConfigProperty.meetingEndApiForceShutDownTimer = timer;
        }
    }

    @Test
    void theMeetingActionsCheckTheirCallersAndInput() throws Exception {
        String meetings = shortcut("meetings");
        String sco = meeting(meetings, "Rules " + System.nanoTime());
        String other = meeting(meetings, "Rules " + System.nanoTime());
        String[] plain = user("Pat");
        Licensed.Session user = Licensed.login(plain[1]);

        // the room's, the peers' and the pages' actions are not for the XML API
        for (String action : new String[] { "meeting-register", "meeting-layout", "meeting-running-status", "map-info",
                "meeting-passcode-validate", "check-active-sessions" })
            assertTrue(admin.api(action + "&sco-id=" + sco).contains("subcode=\"not-available\""), action);
        Row notRunning = (Row) peer("meeting-running-status", "sco-id", sco, "account-id", "7").getResponse("meeting-running-status");
        assertEquals("false", notRunning.getString("active"));
        assertSame(ActionResponse.OK, peer("promoted-host-check", "sco-id", sco, "principal-id", plain[0]).getStatus());
        assertTrue(admin.api("update-room-setting-parameter&sco-id=" + sco + "&paramName=x&paramValue=y").contains("no-data"));
        ok(admin.api("meeting-end-force-shutdown&sco-id=" + sco));

        // a room deleted while it runs is told to stop
        assertSame(ActionResponse.OK, launch(admin, other).getStatus());
        String room = "meetingas3app/7/" + other;
        open(room);
        action(room, "meeting-register", "sco-id", other);
        ok(admin.api("sco-delete&sco-id=" + other));
        assertTrue(told(room, "meeting-stop"));
        fcs.disconnect(room);

        // rights: virtual classrooms and the account's bulk changes are for administrators
        ok(admin.api("virtual-classroom-permissions-check"));
        assertTrue(user.api("virtual-classroom-permissions-check").contains("subcode=\"denied\""));
        assertTrue(admin.api("bulk-modify-meetings-access-level&source-access-level=anyone&target-access-level=registered-users")
                .contains("<meeting-count>"));
        assertTrue(user.api("bulk-modify-meetings-access-level&source-access-level=anyone&target-access-level=registered-users")
                .contains("subcode=\"denied\""));
        assertTrue(admin.api("bulk-modify-meetings-access-level&source-access-level=nobody&target-access-level=anyone")
                .contains("Invalid argument: source-access-level"));
        assertTrue(admin.api("bulk-modify-recordings-access-level&source-access-level=public&target-access-level=private")
                .contains("<recording-count>"));
        assertTrue(admin.api("bulk-modify-recordings-access-level&source-access-level=public&target-access-level=private&password=ab")
                .contains("field=\"meeting-passcode\" type=\"string\" subcode=\"range\""));
        assertTrue(admin.api("sco-get-meeting-events&sco-id=" + sco + "&sco-id=" + other).contains("<events-to-delete/>"));
        ok(admin.api("content-cache-proxy-meeting-token&sco-id=" + sco));

        // the launch page: the room's passcode and the disclaimer the user accepts
        ok(admin.api("acl-field-update&acl-id=" + sco + "&field-id=meeting-passcode&value=abcd12"));
        assertTrue(((Row) ui(admin, "meeting-passcode-validate", "sco-id", sco, "meeting-passcode", "abcd12").getResponse("passcode"))
                .getString("passcode").startsWith("$$::"));
        assertEquals("invalid", ui(admin, "meeting-passcode-validate", "sco-id", sco, "meeting-passcode", "wrong1").getStatus().getCode());
        assertEquals("no-passcode", ui(admin, "meeting-passcode-validate", "sco-id", sco).getStatus().getSubcode());
        assertSame(ActionResponse.OK, ui(user, "log-disclaimer-consent", "disclaimer-consent", "true").getStatus());
        assertEquals("invalid", ui(user, "log-disclaimer-consent").getStatus().getCode());
    }
}
