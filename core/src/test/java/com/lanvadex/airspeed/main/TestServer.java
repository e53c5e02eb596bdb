package com.lanvadex.airspeed.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.fcs.server.MediaServer;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;

/**
 * The server the core's job tests call: started once per test JVM as the start script starts it
 * (Launcher, with the home folder and the settings bin/setup.sh made in SERVER_VAR, default
 * core/var, over the tests' hosted.ini), stopped when the JVM ends, with the media-server
 * stand-in the start script starts (on FCS_ORIGIN_PORT of custom.ini, so that the server's service
 * connection finds it at once).
 * bin/setup.sh must have run first (CI runs it).
 */
public final class TestServer {
    /**
     * A non-null tomcat marks that start() has run. start() is synchronized, so test classes
     * sharing the JVM start the server only once.
     */
    private static Tomcat tomcat;
    private static MediaServer mediaServer;

    private TestServer() {
    }

    /** Starts the server unless it runs; returns once Main has finished starting. */
    public static synchronized void start() throws Exception {
        if (tomcat != null)
            return;
        // The path is relative to the working directory. "var" is used when SERVER_VAR is unset.
        String var = System.getenv().getOrDefault("SERVER_VAR", "var");
        File custom = new File(var, "custom.ini");
        assertTrue(custom.isFile(), custom + " is missing: run core/bin/setup.sh first");
        // These properties are set before Launcher.start() so that the server reads them as it
        // starts.
        System.setProperty("application.home", new File("home").getAbsolutePath());
        System.setProperty("config", custom.getAbsolutePath());
        System.setProperty("config.hosted", new File(TestServer.class.getResource("/hosted.ini").toURI()).getPath());
        Properties settings = new Properties();
        try (Reader r = new FileReader(custom)) {
            settings.load(r);
        }
        // The media server listens before Launcher.start(), so the service connection finds it at
        // once. Port 1935 is used when custom.ini has no FCS_ORIGIN_PORT.
        mediaServer = new MediaServer(Integer.parseInt(settings.getProperty("FCS_ORIGIN_PORT", "1935")));
        tomcat = Launcher.start();
        // The hook stops the instance started here.
        final Tomcat started = tomcat;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // A failure here is only printed, so the server is still stopped.
                Licensed.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Launcher.stop(started);
        }));

        // the startup thread opens the database and installs the UI; until then: 503 "Not ready."
        long deadline = System.currentTimeMillis() + 180_000;
        while (!Main.initialized && System.currentTimeMillis() < deadline)
            Thread.sleep(500);
        assertTrue(Main.initialized, "the server did not finish starting");
    }

    /** The media-server stand-in the server is connected to. */
    public static MediaServer mediaServer() {
        return mediaServer;
    }

    /** A client with its own cookies (its own session). */
    public static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /** GET /api/xml?action=QUERY; returns the body. */
    public static String api(HttpClient client, String query) throws Exception {
        return get(client, "/api/xml?action=" + query);
    }

    /** GET /api/xml?action=QUERY on the console port (CONSOLE_PORT), as the console calls it; returns the body. */
    public static String console(HttpClient client, String query) throws Exception {
        return send(client, "http://localhost:" + ConfigProperty.consolePort + "/api/xml?action=" + query);
    }

    /** GET PATH on the HTTP port; returns the body. */
    public static String get(HttpClient client, String path) throws Exception {
        return send(client, "http://localhost:" + ConfigProperty.httpPort + path);
    }

    private static String send(HttpClient client, String url) throws Exception {
        HttpResponse<String> resp = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString());
        return resp.body();
    }

    /** The first group of REGEX's first match in BODY, which must have one. */
    public static String find(String body, String regex) {
        // REGEX needs at least one group, or group(1) throws.
        Matcher m = Pattern.compile(regex).matcher(body);
        assertTrue(m.find(), regex + " in " + body);
        return m.group(1);
    }

    /**
     * Form-encodes a query value in UTF-8; a space becomes "+".
     */
    public static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
