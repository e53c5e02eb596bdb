package com.adobe.connect.webrtc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The WebRTC media service's address (WEBRTC_CAS_DISCOVERY_URLS) as config-cas-url gives it, with
 * none set (a new installation) and with one set by an administrator (the server's settings,
 * reloaded by the console); the NCC version link (/service/nccsvc), which leads to the cluster
 * behind the discovery URL once WebRTC is on; and the console's settings, which are read by section.
 */
public class WebRTCSettingsTest {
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

    /** Turns the WebRTC features on (their settings, reloaded) with this discovery URL and shared secret; null turns them off. */
    public static void webRTC(String discoveryUrl, String secret) throws Exception {
        String[][] settings = { { "ENABLE_WEBRTC_FEATURES", "true" }, { "WEBRTC_CAS_SHARED_SECRET", secret },
                { "WEBRTC_MILLISECONDS_BACKOFF_PER_FAILURE_COUNT", "100,200" },
                { "WEBRTC_TEMP_RECORDING_PROCESSING_FOLDER", System.getProperty("java.io.tmpdir") },
                { "WEBRTC_RECORDING_USER_NAME", "webrtc-recorder" }, { "ENABLE_WEBRTC_FOR_ALL_ACCOUNTS", "true" },
                { "ENABLE_WEBRTC_FOR_ALL_MEETINGS", "true" } };
        for (String[] setting : settings)
            if (discoveryUrl == null)
                ConfigProperty.propertyMap.remove(setting[0]);
            else
                ConfigProperty.propertyMap.put(setting[0], setting[1]);
        reloadWith(discoveryUrl);
    }

    private static HttpResponse<String> ncc() throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort + "/service/nccsvc")).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void theNccVersionLinkLeadsToTheDiscoveredCluster() throws Exception {
        assertEquals(401, ncc().statusCode());
        try {
            webRTC("http://localhost:" + ConfigProperty.clusterPort + "/discovery", "ncc-secret");
            assertEquals(400, ncc().statusCode());
            webRTC("http://localhost:" + ConfigProperty.clusterPort + "/ncc/api/cps", "ncc-secret");
            HttpResponse<String> version = ncc();
            assertEquals(302, version.statusCode());
            assertEquals("http://localhost:" + ConfigProperty.clusterPort + "/ncc/cluster/version", version.headers().firstValue("Location").get());
        } finally {
            webRTC(null, null);
        }
        assertEquals(401, ncc().statusCode());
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
