package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The captioning provider posts the captions of a room to the path CCAPPManager gives it
 * (/service/ccsvc?token=...), with the token the meeting's captioning was started with.
 */
class CCaptioningServletTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static HttpResponse<String> post(String query) throws Exception {
        return TestServer.client().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + ConfigProperty.httpPort + "/service/ccsvc" + query))
                .POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"hello\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void captionsAreTakenOnlyWithATokenAnAccountIssued() throws Exception {
        // An unknown token gets 401.
        assertEquals(401, post("?token=no-such-token&roomId=1&isDiarized=false").statusCode());

        // Without a token the servlet answers with this message instead.
        HttpResponse<String> resp = post("");
        assertEquals("Either token or message is missing", resp.body().trim());
    }
}
