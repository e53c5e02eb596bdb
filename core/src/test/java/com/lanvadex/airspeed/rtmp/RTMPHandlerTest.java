package com.lanvadex.airspeed.rtmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.fcs.server.MediaServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The media server's join: the service connection the start opens, the meeting rooms the media
 * server asks for, and the room's calls that reach the actions.
 */
class RTMPHandlerTest {
    private static final String SERVICE = "registry/BreezeAPI";

    private static MediaServer fcs;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        fcs = TestServer.mediaServer();
    }

    /**
     * Waits up to 10 s, checking every 100 ms. The final check asks the condition again, so it
     * also passes if the condition turns true right at the deadline.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** A room of a negative sco id: the server looks nothing up for it. */
    private static String openRoom() throws Exception {
        // The time suffix keeps each test's room apart from earlier ones; the "-" makes the sco id
        // negative.
        String room = "meetingas3app/7/-" + System.nanoTime() % 1_000_000;
        // The media server asks the service connection for the room, as it does when a client
        // connects, and waits up to 10 s.
        fcs.call(SERVICE, "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        waitFor(() -> fcs.connected().contains(room));
        return room;
    }

    private static Map<?, ?> action(String room, String action, String... params) throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("action", action);
        // PARAMS are name/value pairs; an odd count throws.
        for (int i = 0; i < params.length; i += 2)
            call.put(params[i], params[i + 1]);
        return (Map<?, ?>) fcs.call(room, "action", 10_000, call);
    }

    @Test
    void theMediaServerOpensARoomWhoseCallsReachTheActions() throws Exception {
        assertTrue(fcs.connected().contains(SERVICE), "no service connection: " + fcs.connected());

        String room = openRoom();
        // The media server records each call, so the room's connect can be checked for the host
        // ticket.
        boolean hostTicket = fcs.received().stream().anyMatch(r -> r.app.equals(room) && r.method.equals("connect")
                && Arrays.asList(r.args).contains(ConfigProperty.hostTicket));
        assertTrue(hostTicket, "the room was not connected with the host ticket");
        assertTrue(RTMPHandler.isActiveOnHost(room));

        Map<?, ?> reply = action(room, "chat-event-notify", "sco-id", "5", "name", "Ann", "text", "hello");
        assertEquals("ok", reply.get("code"), String.valueOf(reply));

        fcs.disconnect(room);
        // Disconnecting is reported asynchronously, so the test waits for the handler to drop the
        // room.
        waitFor(() -> !RTMPHandler.isActiveOnHost(room));
    }

    /** Actions the host ticket does not cover run as the caller's ticket: a made-up one is no login, none is missing. */
    @Test
    void aCallWithAnUnknownCallerTicketIsAnsweredWithItsStatus() throws Exception {
        String room = openRoom();
        Map<?, ?> reply = action(room, "meeting-register-recording", "ticket", "no-such-ticket", "sco-id", "5");
        assertEquals("no-access", reply.get("code"), String.valueOf(reply));
        assertEquals("no-login", reply.get("subcode"));
        Map<?, ?> noTicket = action(room, "meeting-register-recording", "sco-id", "5");
        assertEquals("invalid", noTicket.get("code"), String.valueOf(noTicket));
        assertEquals("missing", noTicket.get("subcode"));
        fcs.disconnect(room);
    }
}
