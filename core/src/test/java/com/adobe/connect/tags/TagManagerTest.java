package com.adobe.connect.tags;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * tag-list (public), as the CMS host's pages call it: the tags of the account's group of a type.
 * The event tag groups come with the licensed account's event feature, so there are none here.
 */
class TagManagerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void theAccountsGroupIsLookedUpByItsType() throws Exception {
        HttpClient http = TestServer.client();
        TestServer.api(http, "common-info");
        String body = TestServer.api(http, "tag-list&group-type=event&account-id=7");
        assertTrue(body.contains("<status code=\"no-data\""), body);
    }
}
