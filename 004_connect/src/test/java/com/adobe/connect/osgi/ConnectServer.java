package com.adobe.connect.osgi;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The server the tests that call one use: the one at the system property connect.serverUrl when it
 * is given (already running), else the core's server started here as a separate process, as the
 * core's tests start it (its LicensedServer, test sources, on core/target/test-classpath.txt
 * written when the core is packaged, with the settings core/bin/setup.sh made in SERVER_VAR,
 * default core/var), and stopped by stop(). That server starts unlicensed and binds sessions behind
 * the licence check on request ({@link #session}). The core's classes stay off this module's
 * classpath (its Lucene is not the repository's).
 */
public final class ConnectServer {

    /**
     * Five minutes in milliseconds. It bounds both the wait for common-info in start() and the
     * wait for the port file in session().
     */
    private static final long START_MILLIS = 300_000;

    /**
     * This is null when the server comes from connect.serverUrl, or after stop(). session() reads
     * null as a server it did not start.
     */
    private static Process process;

    private static Path portFile;

    private static String serverUrl;

    private ConnectServer() {
    }

    /** Returns the server's URL, once it answers common-info with ok. */
    public static synchronized String start() throws Exception {
        // A given URL is returned without checking that it answers.
        String url = System.getProperty("connect.serverUrl");
        if (url != null && !url.isEmpty())
            return url;
        Path module = Path.of(System.getProperty("basedir", ".")).toAbsolutePath();
        Path root = module.getParent();
        Path core = root.resolve("core");
        // SERVER_VAR resolves against the repository root, so a relative value names a directory
        // there.
        Path custom = root.resolve(System.getenv().getOrDefault("SERVER_VAR", "core/var")).resolve("custom.ini");
        Path classpath = core.resolve("target/test-classpath.txt");
        assertTrue(Files.isRegularFile(custom), custom + " is missing: run core/bin/setup.sh first");
        assertTrue(Files.isRegularFile(classpath), classpath + " is missing: package the core first (mvn -B verify)");
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(custom)) {
            settings.load(r);
        }
        url = "http://localhost:" + settings.getProperty("HTTP_PORT", "8080");
        Path log = module.resolve("target/server.log");
        portFile = module.resolve("target/licensed-server.port");
        // If an earlier run left a port file, session() could read that old port before this
        // server writes its own.
        Files.deleteIfExists(portFile);
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4j2.configurationFile=" + core.resolve("home/conf/log4j2.xml"),
                "-cp", core.resolve("target/test-classes") + File.pathSeparator + core.resolve("target/classes")
                        + File.pathSeparator + Files.readString(classpath).trim(),
                "com.lanvadex.airspeed.main.LicensedServer", portFile.toString())
                .directory(core.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // This stops the child process if the test JVM exits without calling stop(). After a
        // stop(), it returns at once.
        Runtime.getRuntime().addShutdownHook(new Thread(ConnectServer::stop));

        // until the server has started: no answer, then 503 "Not ready."
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest commonInfo = HttpRequest.newBuilder(URI.create(url + "/api/xml?action=common-info")).build();
        long deadline = System.currentTimeMillis() + START_MILLIS;
        while (System.currentTimeMillis() < deadline) {
            // A dead process fails at once instead of waiting out the five minutes.
            if (!process.isAlive())
                fail("the server stopped (exit " + process.exitValue() + "): see " + log);
            try {
                // Only an ok status ends the wait. A 503 "Not ready." body keeps the loop polling.
                if (client.send(commonInfo, HttpResponse.BodyHandlers.ofString()).body().contains("<status code=\"ok\""))
                    return serverUrl = url;
            } catch (IOException notYet) {
                // not listening yet
            }
            Thread.sleep(1000);
        }
        // The child is stopped before failing so it does not outlive the tests.
        stop();
        // fail always throws. The return only satisfies the String result.
        return fail("the server did not answer common-info with ok in time: see " + log);
    }

    /**
     * A new session of the server started here, bound to the user of LOGIN behind the licence check
     * (the licensed account laid out first): its BREEZESESSION and BreezeCCookie cookies and its CSRF
     * token; null for a server given by connect.serverUrl.
     */
    public static synchronized String[] session(String login) throws Exception {
        if (process == null)
            return null;
        long deadline = System.currentTimeMillis() + START_MILLIS;
        // The file can exist before the port is written to it, so an empty file still counts as
        // not written.
        while (!Files.isRegularFile(portFile) || Files.readString(portFile).isEmpty()) {
            assertTrue(System.currentTimeMillis() < deadline, "the server wrote no port to " + portFile);
            Thread.sleep(200);
        }
        URI uri = URI.create("http://127.0.0.1:" + Files.readString(portFile).trim() + "/session?login="
                + URLEncoder.encode(login, StandardCharsets.UTF_8));
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(answer.statusCode() == 200, answer.body());
        // The body holds three space-separated values in this order: BREEZESESSION, BreezeCCookie,
        // CSRF token. api() reads them by these indexes.
        return answer.body().split(" ");
    }

    /** GET /api/xml?action=QUERY as SESSION (of session()) with its CSRF token; returns the body. */
    public static String api(String[] session, String query) throws Exception {
        // serverUrl is set only by start() when it starts the server itself. The query is put in
        // as given, so callers pass it already encoded.
        HttpRequest request = HttpRequest.newBuilder(URI.create(serverUrl + "/api/xml?action=" + query + "&OWASP_CSRFTOKEN=" + session[2]))
                .header("Cookie", "BREEZESESSION=" + session[0] + "; BreezeCCookie=" + session[1]).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Stops the server started by start(), if any. */
    public static synchronized void stop() {
        if (process == null)
            return;
        process.destroy();
        try {
            // The process gets 30 seconds to end after destroy. After that it is force-killed,
            // with up to 10 seconds more.
            if (!process.waitFor(30, TimeUnit.SECONDS))
                process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // The interrupt flag is restored so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
        process = null;
    }
}
