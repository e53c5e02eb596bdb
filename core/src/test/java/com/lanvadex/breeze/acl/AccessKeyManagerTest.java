package com.lanvadex.breeze.acl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * temp-accesskey-info (denied to the API's users): a SHA-256 of the shared secret and the caller's
 * session. A web session may not ask for it (it has an account, and no access key allows a denied
 * action); the console, which has no session, gets the key of none.
 */
class AccessKeyManagerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void theTemporaryKeyIsGivenToTheConsoleOnly() throws Exception {
        // The console client holds no session, so it is handed the key: 64 lowercase hex digits,
        // the length of a SHA-256 written in hex.
        String key = TestServer.console(TestServer.client(), "temp-accesskey-info");
        assertTrue(key.matches("(?s).*<temp-access-key><temp-access-key>[0-9a-f]{64}</temp-access-key></temp-access-key>.*"), key);
        HttpClient web = TestServer.client();
        // This call gives the client a web session first.
        TestServer.api(web, "common-info");
        assertTrue(TestServer.api(web, "temp-accesskey-info").contains("<status code=\"no-access\" subcode=\"not-available\""));
    }
}
