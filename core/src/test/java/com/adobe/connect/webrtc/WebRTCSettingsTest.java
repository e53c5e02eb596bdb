package com.adobe.connect.webrtc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The WebRTC media service's address (WEBRTC_CAS_DISCOVERY_URLS) as config-cas-url gives it, with
 * none set (a new installation) and with one set by an administrator (the server's settings,
 * reloaded by the console); and the console's settings, which are read by section.
 */
class WebRTCSettingsTest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static void reloadWith(String urls) throws Exception {
        if (urls == null)
            ConfigProperty.propertyMap.remove("WEBRTC_CAS_DISCOVERY_URLS");
        else
            ConfigProperty.propertyMap.put("WEBRTC_CAS_DISCOVERY_URLS", urls);
        assertTrue(TestServer.console(http, "config-settings-reload").contains("<status code=\"ok\"/>"));
    }

    @Test
    void theMediaServicesAddressWithNoneAndWithOneSet() throws Exception {
        String none = TestServer.api(http, "config-cas-url");
        assertTrue(none.contains("<status code=\"ok\"/><config><cas-url></cas-url></config>"), none);
        try {
            reloadWith("http://localhost:" + ConfigProperty.clusterPort + "/api/cps");
            String one = TestServer.api(http, "config-cas-url");
            assertTrue(one.contains("<cas-url>http://localhost:" + ConfigProperty.clusterPort + "/api/cps</cas-url>"), one);
        } finally {
            reloadWith(null);
        }
        assertTrue(TestServer.api(http, "config-cas-url").contains("<cas-url></cas-url>"));
    }

    @Test
    void consoleSettingsAreReadBySection() throws Exception {
        String body = TestServer.console(http, "config-settings");
        assertTrue(body.contains("<invalid field=\"section\" type=\"string\" subcode=\"missing\"/>"), body);
        assertTrue(TestServer.console(http, "config-settings&section=main").contains("<status code=\"ok\"/>"));
    }
}
