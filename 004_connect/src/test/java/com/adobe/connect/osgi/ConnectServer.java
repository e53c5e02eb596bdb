package com.adobe.connect.osgi;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The server the tests that call one use: the one at the system property connect.serverUrl when it
 * is given (already running), else the core's server started here as a separate process, as
 * core/start.sh starts it (Launcher on the core's runtime classpath, core/target/classpath.txt
 * written when the core is packaged, with the settings core/bin/setup.sh made in SERVER_VAR,
 * default core/var), and stopped by stop(). The core's classes stay off this module's classpath.
 */
public final class ConnectServer {

    private static final long START_MILLIS = 300_000;

    private static Process process;

    private ConnectServer() {
    }

    /** Returns the server's URL, once it answers common-info with ok. */
    public static synchronized String start() throws Exception {
        String url = System.getProperty("connect.serverUrl");
        if (url != null && !url.isEmpty())
            return url;
        Path module = Path.of(System.getProperty("basedir", ".")).toAbsolutePath();
        Path root = module.getParent();
        Path core = root.resolve("core");
        Path custom = root.resolve(System.getenv().getOrDefault("SERVER_VAR", "core/var")).resolve("custom.ini");
        Path classpath = core.resolve("target/classpath.txt");
        assertTrue(Files.isRegularFile(custom), custom + " is missing: run core/bin/setup.sh first");
        assertTrue(Files.isRegularFile(classpath), classpath + " is missing: package the core first (mvn -B verify)");
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(custom)) {
            settings.load(r);
        }
        url = "http://localhost:" + settings.getProperty("HTTP_PORT", "8080");
        Path log = module.resolve("target/server.log");
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dapplication.home=" + core.resolve("home"), "-Dconfig=" + custom,
                "-Dlog4j2.configurationFile=" + core.resolve("home/conf/log4j2.xml"),
                "-cp", core.resolve("target/classes") + File.pathSeparator + Files.readString(classpath).trim(),
                "com.lanvadex.airspeed.main.Launcher")
                .directory(core.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(ConnectServer::stop));

        // until the server has started: no answer, then 503 "Not ready."
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest commonInfo = HttpRequest.newBuilder(URI.create(url + "/api/xml?action=common-info")).build();
        long deadline = System.currentTimeMillis() + START_MILLIS;
        while (System.currentTimeMillis() < deadline) {
            if (!process.isAlive())
                fail("the server stopped (exit " + process.exitValue() + "): see " + log);
            try {
                if (client.send(commonInfo, HttpResponse.BodyHandlers.ofString()).body().contains("<status code=\"ok\""))
                    return url;
            } catch (IOException notYet) {
                // not listening yet
            }
            Thread.sleep(1000);
        }
        stop();
        return fail("the server did not answer common-info with ok in time: see " + log);
    }

    /** Stops the server started by start(), if any. */
    public static synchronized void stop() {
        if (process == null)
            return;
        process.destroy();
        try {
            if (!process.waitFor(30, TimeUnit.SECONDS))
                process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
        process = null;
    }
}
