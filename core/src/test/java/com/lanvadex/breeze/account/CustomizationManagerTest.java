package com.lanvadex.breeze.account;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CustomizationManagerTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /** The support contact of an installation, as its first start writes it. */
    @Test
    void onPremiseSupportInfoListsTheSupportContact() throws Exception {
        HttpClient http = TestServer.client();
        // The same client asks common-info first, then the support info.
        api(http, "common-info");
        String body = api(http, "on-premise-support-info");
        // The name and email items must be adjacent and in this order. The phone and comments
        // items are checked by name only.
        assertTrue(body.contains("<item><name>config-support-admin-name</name><section>main</section>"
                + "<value>Server Administrator</value></item><item><name>config-support-email-address</name>"
                + "<section>main</section><value>admin@example.com</value></item>"), body);
        assertTrue(body.contains("<name>config-support-phone-number</name>")
                && body.contains("<name>config-support-comments</name>"), body);
    }
}
