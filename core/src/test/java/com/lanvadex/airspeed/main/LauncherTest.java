package com.lanvadex.airspeed.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The server starts as the start script starts it and answers the XML API over HTTP.
 */
@Order(1) // before the licensed account is laid out (Licensed)
class LauncherTest {
    private static final String ADMIN = "admin@example.com";
    private static final String PASSWORD = "Admin-Start-1";

    private static final CookieManager cookies = new CookieManager();
    private static final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String get(String query) throws Exception {
        return TestServer.api(http, query);
    }

    private static String enc(String s) {
        return TestServer.enc(s);
    }

    @Test
    void commonInfoAnswersOk() throws Exception {
        String body = get("common-info");
        assertTrue(body.contains("<status code=\"ok\""), body);
    }

    /**
     * No licence is installed (none can be made), so account 7 stays "no-license-file": the
     * administrator's login is refused by the licence check, and what needs a login stays shut.
     */
    @Test
    void loginStopsAtTheLicenceCheck() throws Exception {
        String login = get("login&login=" + enc(ADMIN) + "&password=" + enc(PASSWORD));
        assertTrue(login.contains("<status code=\"no-access\" subcode=\"no-license-file\""), login);
        boolean session = false;
        for (HttpCookie c : cookies.getCookieStore().getCookies())
            session |= c.getName().equals("BREEZESESSION") && !c.getValue().isEmpty();
        assertTrue(session, "no session cookie after login");

        String list = get("principal-list&filter-login=" + enc(ADMIN));
        assertTrue(list.contains("<status code=\"no-access\" subcode=\"no-login\""), list);
    }

    @Test
    void wrongPasswordIsRefusedBeforeTheLicenceCheck() throws Exception {
        String login = get("login&login=" + enc(ADMIN) + "&password=wrong");
        assertTrue(login.contains("<status code=\"no-data\""), login);
    }
}
