package com.lanvadex.breeze.meeting;

import static com.lanvadex.breeze.meeting.MeetingManagerTest.action;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.admin;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ok;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.shortcut;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.user;
import static com.lanvadex.breeze.meeting.MeetingRuntimeTest.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.dal.ServiceHostDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.breeze.model.ServiceHost;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What a running room asks the server for through RTMPHandler on the media-server stand-in: a
 * telephony gateway (host ticket) and a telephony service (the caller's ticket), and the
 * account's fields, which the console's directory mapping also reads.
 */
class RoomServicesTest {
    /**
     * These are set once in start and shared by both tests: the meeting's sco id, the host's
     * ticket and the media server's room path.
     */
    private static String sco, ticket, room;

    @BeforeAll
    static void start() throws Exception {
        MeetingManagerTest.start();
        sco = MeetingManagerTest.meeting(shortcut("meetings"), "Services " + System.nanoTime());
        String[] host = user("Ann");
        // Ann must host the meeting before entering: her ticket is the caller's ticket that
        // get-telephony-service checks.
        ok(admin.api("permissions-update&acl-id=" + sco + "&principal-id=" + host[0] + "&permission-id=host"));
        ticket = MeetingRuntimeTest.enter(host[1], sco);
        room = "meetingas3app/7/" + sco;
        MeetingManagerTest.open(room);
        action(room, "meeting-register", "sco-id", sco);
    }

    @AfterAll
    static void stop() throws Exception {
        TestServer.mediaServer().disconnect(room);
    }

    /**
     * None active: no-server. Two gateways and a telephony service register and are found up (as
     * their registration and health check would): each request takes the gateway given fewest.
     */
    @Test
    void theRoomIsGivenTheLeastLoadedGatewayAndATelephonyService() throws Exception {
        // A per-run suffix keeps the host names apart from any other run's rows in service-hosts.
        String run = String.valueOf(System.nanoTime());
        List<String> gateways = List.of("fmg-a" + run, "fmg-b" + run);
        String telephony = "tel" + run;
        Context db = new Context("service-hosts");
        try {
            // These run before this run registers anything, so each request answers no-server.
            assertEquals("no-server", action(room, "get-fmg-service").get("subcode"));
            assertEquals("no-server", action(room, "get-telephony-service", "ticket", ticket, "sco-id", sco).get("subcode"));
            // Registering alone does not make a host eligible. The status update marks it active,
            // as a health check would.
            for (String name : gateways)
                ServiceHostDAL.updateServiceHostStatus(db, ServiceHostDAL.registerFMGInDB(db, null, null, name, "localhost", db),
                        ServiceHost.STATUS_ACTIVE);
            ServiceHostDAL.updateServiceHostStatus(db, ServiceHostDAL.registerTelephonyServiceInDB(db, null, null, telephony, "localhost", db),
                    ServiceHost.STATUS_ACTIVE);

            // Each request takes the least-loaded gateway. The two requests get the two gateways
            // once each, in an order that is not fixed, so they are compared as sets.
            Map<?, ?> first = answer(action(room, "get-fmg-service"), "fmg");
            Map<?, ?> second = answer(action(room, "get-fmg-service"), "fmg");
            assertEquals(Set.copyOf(gateways), Set.of(first.get("name"), second.get("name")));
            // The answer carries the registered external name and the address it resolves to.
            assertEquals("localhost 127.0.0.1", first.get("external-name") + " " + first.get("ip"));
            assertEquals(telephony, answer(action(room, "get-telephony-service", "ticket", ticket, "sco-id", sco), "telephony").get("name"));
        } finally {
            for (String name : gateways)
                ServiceHostDAL.removeHostFromDB(db, name, ServiceHost.TYPE_FMG);
            ServiceHostDAL.removeHostFromDB(db, telephony, ServiceHost.TYPE_TELEPHONY);
            db.close();
        }
    }

    /**
     * The code is checked first, with the whole reply as the message. custom-fields is an array of
     * maps, each with a name.
     */
    private static List<Object> names(Map<?, ?> reply) {
        assertEquals("ok", reply.get("code"), String.valueOf(reply));
        return Arrays.stream((Object[]) reply.get("custom-fields")).map(f -> ((Map<?, ?>) f).get("name")).collect(Collectors.toList());
    }

    /**
     * The account's fields (the licence's, with a custom one that is not required): the room reads
     * them all or the required ones; the console refuses an empty directory mapping of a required
     * field and takes one of the custom field.
     */
    @Test
    void theAccountsFieldsAreReadByTheRoomAndGuardTheDirectoryMapping() throws Exception {
        assertTrue(names(action(room, "custom-fields")).containsAll(List.of("email", "Badge")));
        // The filter keeps the required email and drops Badge, which is not required.
        List<Object> required = names(action(room, "custom-fields", "filter-is-required", "true"));
        assertTrue(required.contains("email") && !required.contains("Badge"), String.valueOf(required));

        String mapping = "update-config-settings&section=main&name=directory-service-mapping-user-";
        // An empty mapping of a required field is refused as missing.
        String refused = TestServer.console(TestServer.client(), mapping + "email&value=");
        assertTrue(refused.contains("<invalid field=\"directory-service-mapping-user-email\" type=\"string\" subcode=\"missing\""), refused);
        // An empty mapping of this field is taken.
        ok(TestServer.console(TestServer.client(), mapping + "5001&value="));
    }
}
