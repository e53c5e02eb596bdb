// Stand-in for the WebRTC application server (CAS) and its discovery service: the outside servers
// the server posts its WebRTC events to (WEBRTC_CAS_DISCOVERY_URLS, then the URL a meeting's
// channel was given), among them a meeting's automatic captions (startAutoCaptions,
// updateCaptioningPreferences, stopAutoCaptions). It listens on the loopback address, takes a post
// ({"events": [...], "metadata": {...}}) only when its signature matches (HMAC-SHA256 with the
// shared secret, WEBRTC_CAS_SHARED_SECRET, over "x-request-time:<time>\n<body>"; else 401) and
// keeps its events. A meeting's start (startMeeting) gets the meeting a cluster: it tells the
// server's JSON API, signed the same way, that the meeting's channel is served here
// (process-cas-event meetingClusterSelected, casServerApiUrl <this>/api/cas), trying again while
// the server does not know the channel yet; event() posts any other of its events the same way
// (the meeting's captions, SIP and recording events, a recording's edit or replacement ready), and
// it serves the files it is given for download (an edited recording).
// No speech is recognised: the captions themselves are
// posted to the URL in startAutoCaptions by whoever plays the captioning provider.
//   java cas.CasServer PORT SECRET SERVER_JSON_API_URL
package cas;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CasServer implements Closeable {
    /** An event the server posted, with the path it was posted to. */
    public static final class Event {
        public final String path;
        public final Map<String, String> data;

        Event(String path, Map<String, String> data) {
            this.path = path;
            this.data = data;
        }

        @Override
        public String toString() {
            return path + " " + data;
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpClient client = HttpClient.newHttpClient();
    private final String secret;
    private final String serverApi;
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public CasServer(int port, String secret, String serverApi) throws IOException {
        this.secret = secret;
        this.serverApi = serverApi;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::post);
        http.setExecutor(executor);
        http.start();
    }

    /** http://localhost:PORT followed by path. */
    public String url(String path) {
        return "http://localhost:" + http.getAddress().getPort() + path;
    }

    /** The events taken so far, oldest first. */
    public List<Event> events() {
        return new ArrayList<>(events);
    }

    private String sign(String time, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal(("x-request-time:" + time + "\n" + body).getBytes(StandardCharsets.UTF_8));
        return "HMAC-SHA256 Signature=" + Base64.getEncoder().encodeToString(hash);
    }

    /** Serves DATA at PATH (GET, no signature: a download URL it hands out); returns its URL. */
    public String serve(String path, byte[] data) {
        files.put(path, data);
        return url(path);
    }

    private void post(HttpExchange exchange) throws IOException {
        try {
            byte[] file = files.get(exchange.getRequestURI().getPath());
            if ("GET".equals(exchange.getRequestMethod()) && file != null) {
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String time = exchange.getRequestHeaders().getFirst("x-request-time");
            if (time == null || !sign(time, body).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events")) {
                @SuppressWarnings("unchecked")
                Map<String, String> data = GSON.fromJson(e, Map.class);
                events.add(new Event(exchange.getRequestURI().getPath(), data));
                if ("startMeeting".equals(data.get("eventId")))
                    executor.execute(() -> selectCluster(data.get("channelTicket")));
            }
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Tells the server (process-cas-event meetingClusterSelected) that the channel is served here. */
    private void selectCluster(String channelTicket) {
        try {
            for (int attempt = 0; attempt < 40; attempt++) {
                if (!event(Map.of("channelTicket", channelTicket, "eventId", "meetingClusterSelected", "casServerApiUrl", url("/api/cas"),
                        "casClientApiUrl", url("/api/cas/client"))).contains("no-data"))
                    return;
                Thread.sleep(250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts one of its events to the server's JSON API (process-cas-event with these params), signed; returns the answer. */
    public String event(Map<String, String> params) throws Exception {
        List<Map<String, String>> list = new ArrayList<>();
        params.forEach((name, value) -> list.add(param(name, value)));
        JsonObject action = new JsonObject();
        action.addProperty("name", "process-cas-event");
        action.add("params", GSON.toJsonTree(list));
        JsonObject call = new JsonObject();
        call.add("actions", GSON.toJsonTree(List.of(action)));
        String body = GSON.toJson(call);
        String time = Instant.now().toString();
        return client.send(HttpRequest.newBuilder(URI.create(serverApi)).header("Content-Type", "application/json")
                .header("timestamp", time).header("Authorization", sign(time, body))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static Map<String, String> param(String name, String value) {
        return Map.of("name", name, "value", value);
    }

    @Override
    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        new CasServer(Integer.parseInt(args[0]), args[1], args[2]);
    }
}
