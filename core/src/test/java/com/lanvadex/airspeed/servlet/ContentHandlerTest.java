package com.lanvadex.airspeed.servlet;

import static com.lanvadex.airspeed.main.TestServer.get;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContentHandlerTest {
    /**
     * One shared client, so both requests use one session.
     */
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * A path no feature claims goes to the default handler, which maps it to content with the
     * request's parameters (the servlet's locked map) and more; without content, its no-data page.
     */
    @Test
    void pathWithoutContentAnswersTheNoDataPage() throws Exception {
        String page = get(http, "/system/login?x=1");
        assertTrue(page.contains("Status: no-data"), page);
        // The root path also ends on the no-data page.
        assertTrue(get(http, "/").contains("Status: no-data"));
    }
}
