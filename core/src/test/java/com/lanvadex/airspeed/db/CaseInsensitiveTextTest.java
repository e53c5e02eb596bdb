package com.lanvadex.airspeed.db;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.Test;

/** Text compares case-insensitively, as under SQL Server's default collation (the schema's citext). */
class CaseInsensitiveTextTest {
    private static final String OK = "<status code=\"ok\"/>";

    @Test
    void aLoginANameAndAMeetingNameMatchInAnyCase() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String n = String.valueOf(System.nanoTime());
        String login = "rita" + n + "@example.org";
        assertTrue(admin.api("principal-update&type=user&has-children=0&first-name=Rita&last-name=Case" + n
                + "&password=Secret-123&login=" + enc(login) + "&email=" + enc(login)).contains(OK));

        String in = TestServer.api(TestServer.client(), "login&login=" + enc("RITA" + n + "@Example.org") + "&password=Secret-123");
        assertTrue(in.contains(OK), in);
        String byName = admin.api("principal-list&filter-like-name=" + enc("rita case" + n));
        assertTrue(byName.contains("<login>" + login + "</login>"), byName);
        String byLogin = admin.api("principal-list&filter-login=" + enc(login.toUpperCase()));
        assertTrue(byLogin.contains("<login>" + login + "</login>"), byLogin);

        String meetings = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        String first = admin.api("sco-update&type=meeting&folder-id=" + meetings + "&name=" + enc("Night Briefing " + n));
        assertTrue(first.contains(OK), first);
        String second = admin.api("sco-update&type=meeting&folder-id=" + meetings + "&name=" + enc("night briefing " + n));
        assertTrue(second.contains("<invalid field=\"name\" type=\"string\" subcode=\"duplicate\"/>"), second);
    }
}
