package com.lanvadex.breeze.fmg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group 9, the media gateway's SIP settings: saved for the gateways, which are then flagged to
 * take them (no gateway registers here).
 */
class FMGConfigManagerTest {
    /**
     * One client is shared by all the console calls of this class.
     */
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String console(String query) throws Exception {
        return TestServer.console(http, query);
    }

    @Test
    void sipSettingsAreSavedAndPortsChecked() throws Exception {
        String body = console("update-fmg-config-settings&section=fmg&name=config-fmg-sip-port&value=5060");
        assertTrue(body.contains("<status code=\"ok\""), body);
        String settings = console("fmg-config-settings");
        assertTrue(settings.contains("<name>config-fmg-sip-port</name><section>fmg</section><value>5060</value>"), settings);
        // A value that is not a number is refused, and the reply names the field and its type,
        // long.
        assertTrue(console("update-fmg-config-settings&section=fmg&name=config-fmg-sip-port&value=abc")
                .contains("<invalid field=\"config-fmg-sip-port\" type=\"long\" subcode=\"format\""));
    }
}
