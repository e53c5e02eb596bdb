package com.lanvadex.breeze.cq;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CQManagerTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /** The account's event catalog on the CMS author and publish servers (CQ_* settings). */
    @Test
    void eventCatalogUrlsPointAtTheAccountsMicrosite() throws Exception {
        HttpClient http = TestServer.client();
        api(http, "common-info");
        String body = api(http, "cq-event-catalog-info&folder-id=42");
        // 4502 is the CMS author server and 4503 the publish server; &amp; is the XML-escaped &
        // between query parameters.
        assertTrue(body.contains("<edit-url>http://localhost:4502/content/connect/microsites/7/en/events/catalog.html"
                + "?folder-id=42&amp;from-origin=localhost</edit-url>"), body);
        assertTrue(body.contains("<view-url>http://localhost:4503/content/connect/microsites/7/en/events/catalog.html"), body);
    }
}
