package com.lanvadex.breeze.compliancecontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * restrict-access-level, from the console: with the url-entry and public-recording features of
 * the account on, no room or recording has its access lowered. A caller without an account
 * (no session) is no login.
 */
class ComplianceControlManagerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void restrictAccessLevelOfAnAccount() throws Exception {
        // The expected text runs to </results>, so nothing may follow the ok status in the answer.
        assertTrue(TestServer.console(TestServer.client(), "restrict-access-level&account-id=7").contains("<status code=\"ok\"/></results>"));
        // A fresh client on the HTTP port has no session, so the call stops at the login check.
        String body = TestServer.api(TestServer.client(), "restrict-access-level");
        assertTrue(body.contains("<status code=\"no-access\" subcode=\"no-login\""), body);
    }
}
