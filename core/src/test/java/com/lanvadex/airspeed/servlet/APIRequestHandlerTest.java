package com.lanvadex.airspeed.servlet;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The XML and JSON API paths: actions in the query, and lists of actions in the body. */
class APIRequestHandlerTest {
    /**
     * One client for every request, so all of them share one session.
     */
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // common-info opens the session that the later requests use.
        api(http, "common-info");
    }

    private static String post(String path, String type, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void jsonPathAnswersInJson() throws Exception {
        String body = TestServer.get(http, "/api/json?action=password-rules&account-id=7");
        assertTrue(body.startsWith("{\"results\":{") && body.contains("\"password-rules\":{\"password-in-login\":false}")
                && body.contains("\"status\":{\"code\":\"ok\"}"), body);
        body = post("/api/json", "application/json", "{\"mode\":\"multiple\",\"actions\":[{\"name\":\"common-info\"},"
                + "{\"name\":\"password-rules\",\"params\":[{\"name\":\"account-id\",\"value\":\"7\"}]}]}");
        assertTrue(body.contains("\"results\":[{") && body.contains("\"password-rules\":{\"password-in-login\":false}"), body);
    }

    @Test
    void actionListsInTheBodyByMode() throws Exception {
        // The opening <actions> tag is left off; each request adds its own with the mode.
        // event-info, called without parameters, fails.
        String actions = "<action name=\"event-info\"/><action name=\"password-rules\"><param name=\"account-id\">7</param></action></actions>";
        String body = post("/api/xml", "text/xml", "<actions mode=\"multiple\">" + actions);
        // "multiple" stops at the first error: the status is "terminated" and password-rules never
        // runs.
        assertTrue(body.contains("<status code=\"some-errors\" subcode=\"terminated\"/><results><status code=\"invalid\">")
                && !body.contains("password-rules"), body);
        body = post("/api/xml", "text/xml", "<actions mode=\"multiple-complete\">" + actions);
        // "multiple-complete" goes on after the error and also runs password-rules.
        assertTrue(body.contains("<status code=\"some-errors\" subcode=\"continued\"/>")
                && body.contains("<results><status code=\"ok\"/><password-rules>"), body);
        // without a mode the actions answer together
        body = post("/api/xml", "text/xml", "<actions><action name=\"common-info\"/>"
                + "<action name=\"password-rules\"><param name=\"account-id\">7</param></action></actions>");
        assertTrue(body.contains("<results><status code=\"ok\"/><common ") && body.contains("<password-rules>"), body);
    }

    /** action-list is denied to the API: a session without an access key may not run it. */
    @Test
    void actionListIsRefusedToASession() throws Exception {
        String body = post("/api/xml", "text/xml", "<actions><action name=\"action-list\"/></actions>");
        assertTrue(body.contains("<status code=\"no-access\" subcode=\"not-available\"/>"), body);
        // An access parameter in the query does not open it either.
        body = api(http, "action-list&access=public");
        assertTrue(body.contains("<status code=\"no-access\" subcode=\"not-available\"/>"), body);
    }
}
