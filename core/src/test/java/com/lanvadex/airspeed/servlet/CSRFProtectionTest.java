package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A write over the API passes the CSRF check with its own session's token, and only then. */
class CSRFProtectionTest {

    @Test
    void aWritePassesWithTheTokenOfItsSessionOnly() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // common-info gave the session cookie, the CSRF cookie and the token made from both
        Set<String> cookies = ((CookieManager) admin.http.cookieHandler().get()).getCookieStore().getCookies()
                .stream().map(HttpCookie::getName).collect(Collectors.toSet());
        assertTrue(cookies.containsAll(Set.of("BREEZESESSION", "BreezeCCookie")), cookies.toString());

        // The time in the login keeps each run's new user unique.
        String update = "principal-update&type=user&has-children=0&first-name=Csrf&last-name=Check&password=Secret-123"
                + "&login=csrf" + System.nanoTime() + "@example.com";
        String denied = "<status code=\"no-access\" subcode=\"denied\"/>";
        // TestServer.api() sends the session's cookies but no token.
        String none = TestServer.api(admin.http, update);
        assertTrue(none.contains(denied), none);
        // The token of another admin session is denied as well.
        String other = TestServer.api(admin.http, update + "&OWASP_CSRFTOKEN=" + Licensed.login(Licensed.ADMIN).token);
        assertTrue(other.contains(denied), other);
        // This passes where the two calls above were denied.
        String own = admin.api(update);
        assertTrue(own.contains("<status code=\"ok\"/>"), own);
    }

    /** With the SameSite setting off the CSRF cookie is a plain cookie; the session's token still lets its writes pass. */
    @Test
    void aWritePassesWithSameSiteOff() throws Exception {
        // The setting is static and server-wide, so it is restored in finally for the other tests.
        String sameSite = ConfigProperty.cookieSameSite;
        ConfigProperty.cookieSameSite = "off";
        try {
            String own = Licensed.login(Licensed.ADMIN).api("principal-update&type=user&has-children=0&first-name=Csrf&last-name=Off"
                    + "&password=Secret-123&login=csrfoff" + System.nanoTime() + "@example.com");
            assertTrue(own.contains("<status code=\"ok\"/>"), own);
        } finally {
            ConfigProperty.cookieSameSite = sameSite;
        }
    }
}
