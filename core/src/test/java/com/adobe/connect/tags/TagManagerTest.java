package com.adobe.connect.tags;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * tag-list (public), as the CMS host's pages call it: the tags of the account's group of a type.
 * The event tag groups come with the licensed account's event feature (Licensed).
 */
class TagManagerTest {
    @BeforeAll
    static void start() throws Exception {
        // layout sets up the licensed account with its event feature, which brings the event tag
        // groups.
        Licensed.layout();
    }

    @Test
    void theAccountsGroupIsLookedUpByItsType() throws Exception {
        HttpClient http = TestServer.client();
        // common-info opens a session first; tag-list itself needs no login.
        TestServer.api(http, "common-info");
        String events = TestServer.api(http, "tag-list&group-type=event&account-id=7");
        // Each group type returns only its own group's tags, so the event and featured-event lists
        // must not overlap.
        assertTrue(events.contains("{webinar-tag}") && !events.contains("{featured-event-tag}"), events);
        String featured = TestServer.api(http, "tag-list&group-type=featured-event&account-id=7");
        assertTrue(featured.contains("{featured-event-tag}") && !featured.contains("{webinar-tag}"), featured);
    }
}
