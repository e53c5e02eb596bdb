package com.lanvadex.breeze.acts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The audio service hosts register themselves on the XML API. They hold no session: a request that
 * targets no account skips the access-key check (APIRequestHandler.execActionList), so the denied
 * action runs for them, as for the other machines.
 */
class ACTSServiceManagerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * A fresh client each call: no session, like the service hosts.
     */
    private static String machine(String query) throws Exception {
        return TestServer.api(TestServer.client(), query);
    }

    private static String console(String query) throws Exception {
        return TestServer.console(TestServer.client(), query);
    }

    @Test
    void anAudioHostRegistersAndLeaves() throws Exception {
        // The last five digits of the clock: nanoTime 123456789 gives acts56789.
        String name = "acts" + System.nanoTime() % 100000;
        assertTrue(machine("acts-host-register&acts-host-name=" + name + "&external-name=" + name + ".local").contains("<status code=\"ok\""));
        assertTrue(console("acts-host-list").contains("<name>" + name + "</name>"));
        // a new host is busy until a health check finds it up: no meeting is given it yet
        assertTrue(console("get-acts-service&app-instance=meetingas3app/7/1").contains("subcode=\"no-server\""));

        // The same name with remove-host=true unregisters the host.
        assertTrue(machine("acts-host-register&acts-host-name=" + name + "&remove-host=true").contains("<status code=\"ok\""));
        assertFalse(console("acts-host-list").contains("<name>" + name + "</name>"));
    }

    /** Every name of a request is checked before any is stored. */
    @Test
    void badOrDuplicateNamesAreRefusedWhole() throws Exception {
        // The underscore fails the format check; good-one is valid but is not stored either.
        String body = machine("acts-host-register&acts-host-name=good-one&acts-host-name=bad_name");
        assertTrue(body.contains("<invalid field=\"name\" type=\"string\" subcode=\"format\""), body);
        // Names compare without case, so twin and TWIN are duplicates.
        body = machine("acts-host-register&acts-host-name=twin&acts-host-name=TWIN");
        assertTrue(body.contains("subcode=\"duplicate\""), body);
        // good-one is absent, so the whole first request was refused.
        assertFalse(console("acts-host-list").contains("<name>good-one</name>"));
    }
}
