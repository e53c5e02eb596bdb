package com.lanvadex.airspeed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group 14, an account's feature switches from the console: a switch changes the account's
 * disabled features once its cached set is dropped (feature-check).
 */
class FeatureManagerTest {
    private static final HttpClient http = TestServer.client();
    private static final String SOCIAL = "fid-social-for-events-disabled";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String console(String query) throws Exception {
        return TestServer.console(http, query);
    }

    private static String switchAndCheck(boolean value) throws Exception {
        assertTrue(console("social-for-events-update&" + SOCIAL + "=" + value).contains("<status code=\"ok\""));
        assertTrue(console("feature-check&account-id=7").contains("<status code=\"ok\""));
        return console("feature-is-disabled&feature-id=" + SOCIAL);
    }

    @Test
    void socialForEventsSwitch() throws Exception {
        String off = switchAndCheck(false);
        assertTrue(off.contains("<is-disabled>true</is-disabled>"), off);
        // back to the switch of a new installation (social login off), which 004's tests find
        String on = switchAndCheck(true);
        assertTrue(on.contains("<account-id>7</account-id>") && on.contains("<feature-id>" + SOCIAL + "</feature-id>")
                && on.contains("<is-disabled>false</is-disabled>"), on);
    }

    /** The telephony providers an account uses come with the telephony service: none here. */
    @Test
    void telephonyProviderSources() throws Exception {
        String list = console("telephony-provider-source-list&account-id=7");
        assertTrue(list.contains("<is-enterprise>true</is-enterprise>") && list.contains("<telephony-provider-recording-source-list/>"), list);
        String body = console("telephony-provider-source-update&account-id=7&provider-id=1&recording-source=bridge");
        assertTrue(body.contains("<invalid field=\"provider-id\" type=\"string\" subcode=\"no-such-item\""), body);
        assertTrue(console("telephony-provider-source-update&optional=true").contains("<status code=\"ok\""));
    }
}
