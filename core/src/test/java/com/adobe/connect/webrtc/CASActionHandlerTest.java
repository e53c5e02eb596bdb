package com.adobe.connect.webrtc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CAS (WebRTC application server) reports its events through the JSON API
 * (process-cas-event), naming the meeting's channel ticket; it signs its requests with the shared
 * secret of the settings (HMAC-SHA256 over x-request-time and the body), which only it and a
 * server set up for WebRTC hold.
 */
class CASActionHandlerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String post(String action, String params, String signature) throws Exception {
        // This is the JSON API's request shape: an actions array holding one action, whose params
        // are name/value objects.
        String body = "{\"actions\":[{\"name\":\"" + action + "\",\"params\":[" + params + "]}]}";
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort + "/api/json"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
        // With no signature given, no signing headers are sent, so the request comes in unsigned.
        if (signature != null)
            req.header("x-request-time", "20260101T000000Z").header("Authorization", "HMAC-SHA256 Signature=" + signature);
        return TestServer.client().send(req.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void anEventOfAChannelThisServerNeverOpenedIsRefused() throws Exception {
        String resp = post("process-cas-event", "{\"name\":\"channelTicket\",\"value\":\"no-such-channel\"},"
                + "{\"name\":\"eventId\",\"value\":\"meetingClusterSelected\"}", null);
        assertTrue(resp.contains("\"code\":\"no-data\""), resp);
    }

    /** A verified signature would pass every permission check; one that does not match gives no trust. */
    @Test
    void aSignatureThatDoesNotMatchTheSharedSecretGivesNoTrust() throws Exception {
        // An arbitrary Signature value that no HMAC with the settings' secret produced; the
        // request must end up not logged in.
        String resp = post("sco-info", "{\"name\":\"sco-id\",\"value\":\"7\"}", "bm90LXNpZ25lZA==");
        assertTrue(resp.contains("\"subcode\":\"no-login\""), resp);
    }
}
