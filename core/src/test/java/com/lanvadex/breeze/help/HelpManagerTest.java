package com.lanvadex.breeze.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group 15, the help map: helpmap-update (a machine's call, no session) reads each language's map
 * from the help map service, CONNECT_HELPMAP_URL (config.ini: the server's own common/help), and
 * the public helpmap-info and helpmap-info-list read it back by name.
 */
class HelpManagerTest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // The map is loaded once, before any test, because the tests only read back what this call
        // stored.
        assertTrue(TestServer.api(TestServer.client(), "helpmap-update").contains("<status code=\"ok\""));
    }

    @Test
    void theHelpMapIsReadByName() throws Exception {
        String info = TestServer.api(http, "helpmap-info&lang=en&name=help-home");
        assertTrue(info.contains("<helpmap-url>http://localhost/help/en/index.html</helpmap-url>")
                && info.contains("<help-map-domain-string>localhost</help-map-domain-string>"), info);
    }

    /** A list skips the names it does not know; a single unknown name is no-data. */
    @Test
    void unknownNames() throws Exception {
        // The name parameter is repeated to ask for a list. The unknown name is dropped from the
        // list rather than failing the call.
        String list = TestServer.api(http, "helpmap-info-list&lang=en&name=help-home&name=no-such-help");
        assertTrue(list.contains("<helpmap-name>help-home</helpmap-name>") && !list.contains("no-such-help"), list);
        assertTrue(TestServer.api(http, "helpmap-info&lang=en&name=no-such-help").contains("<status code=\"no-data\""));
    }
}
