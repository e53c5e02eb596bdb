package com.lanvadex.airspeed.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the server as the start script does (Launcher, with the home folder and the settings
 * bin/setup.sh made in SERVER_VAR, default core/var) and calls the XML API over HTTP.
 * bin/setup.sh must have run first (the start script and CI run it).
 */
class LauncherTest {
    private static final String ADMIN = "admin@example.com";
    private static final String PASSWORD = "Admin-Start-1";

    private static Tomcat tomcat;
    private static String base;
    private static final CookieManager cookies = new CookieManager();
    private static final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

    @BeforeAll
    static void start() throws Exception {
        String var = System.getenv().getOrDefault("SERVER_VAR", "var");
        File custom = new File(var, "custom.ini");
        assertTrue(custom.isFile(), custom + " is missing: run core/bin/setup.sh first");
        System.setProperty("application.home", new File("home").getAbsolutePath());
        System.setProperty("config", custom.getAbsolutePath());
        tomcat = Launcher.start();
        base = "http://localhost:" + ConfigProperty.httpPort + "/api/xml?action=";

        // the startup thread opens the database and installs the UI; until then: 503 "Not ready."
        long deadline = System.currentTimeMillis() + 180_000;
        while (!Main.initialized && System.currentTimeMillis() < deadline)
            Thread.sleep(500);
        assertTrue(Main.initialized, "the server did not finish starting");
    }

    @AfterAll
    static void stop() {
        if (tomcat != null)
            Launcher.stop(tomcat);
    }

    private static String get(String query) throws Exception {
        HttpResponse<String> resp = http.send(HttpRequest.newBuilder(URI.create(base + query)).build(),
                HttpResponse.BodyHandlers.ofString());
        return resp.body();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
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
