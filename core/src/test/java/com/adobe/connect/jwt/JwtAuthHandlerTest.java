package com.adobe.connect.jwt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A service signs in with a JWT (Authorization: Bearer) made with the secret of the settings
 * (ENABLE_JWT_IN_AUTH, JWT_IN_AUTH_SECRET, HS256). The settings are given as an administrator
 * gives them (the server's settings, reloaded by the console) and taken at the start (the start's
 * JwtAuthHandler.initializeJwt). The login still passes through the licence check.
 */
class JwtAuthHandlerTest {
    /**
     * nanoTime gives a different secret every run, so no token from another run verifies.
     */
    private static final String SECRET = "jwt-test-" + System.nanoTime();
    private static String adminId;

    @BeforeAll
    static void settings() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // The admin's principal id is read from the API so that each token can name it as pid.
        Matcher id = Pattern.compile("principal-id=\"(\\d+)\"").matcher(admin.api("principal-list&filter-login=" + Licensed.ADMIN));
        assertTrue(id.find());
        adminId = id.group(1);
        ConfigProperty.propertyMap.put("ENABLE_JWT_IN_AUTH", "true");
        ConfigProperty.propertyMap.put("JWT_IN_AUTH_SECRET", SECRET);
        // Two locales, so that captioning-locale-list has entries to check.
        ConfigProperty.propertyMap.put("AUTO_CAPTIONING_LANGUAGE_LIST", "en,fr");
        // The settings go into the map first and are then reloaded through the console, as an
        // administrator does. initializeJwt then takes them as the start does.
        assertTrue(TestServer.console(TestServer.client(), "config-settings-reload").contains("<status code=\"ok\"/>"));
        JwtAuthHandler.initializeJwt();
    }

    static String token(String secret, String payload) throws Exception {
        // All three JWT parts use base64url without padding.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // HS256 means HMAC-SHA256 with the secret over the UTF-8 bytes of "header.payload",
        // appended as the third part.
        return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
    }

    private static String payload(String typ, long expiresIn) {
        // exp is in seconds since the epoch. An expiresIn of 600 puts it ten minutes ahead; -600
        // puts it ten minutes in the past.
        return "{\"typ\":\"" + typ + "\",\"pid\":" + adminId + ",\"aid\":7,\"exp\":" + (System.currentTimeMillis() / 1000 + expiresIn) + "}";
    }

    /** As a service calls: in a session (common-info made it), with its token. */
    private static String api(String jwt, String query) throws Exception {
        HttpClient http = TestServer.client();
        TestServer.api(http, "common-info");
        return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort
                + "/api/xml?action=" + query)).header("Authorization", "Bearer " + jwt).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A BAMA token signs its bearer in as the user it names, with the service's access on the API. */
    @Test
    void aServiceSignsInWithItsToken() throws Exception {
        String jwt = token(SECRET, payload("BAMA", 600));
        String info = api(jwt, "common-info");
        assertTrue(info.contains("<login>" + Licensed.ADMIN + "</login>"), info);
        String locales = api(jwt, "captioning-locale-list");
        assertTrue(locales.contains("<captioningLocale id=\"en\">English</captioningLocale><captioningLocale id=\"fr\">"), locales);
        // a meeting without a WebRTC channel has no WebRTC information
        assertTrue(api(jwt, "webrtc-info&sco-id=7").contains("<results><status code=\"ok\"/></results>"));
    }

    /** A token of another secret, an expired one, or one of another type gives no service access. */
    @Test
    void tokensThatDoNotCount() throws Exception {
        String user = "principal-list&filter-login=" + Licensed.ADMIN;
        // A wrong secret, an expired exp and an unknown typ each leave the request not logged in.
        assertTrue(api(token("other-secret", payload("BAMA", 600)), user).contains("subcode=\"no-login\""));
        assertTrue(api(token(SECRET, payload("BAMA", -600)), user).contains("subcode=\"no-login\""));
        assertTrue(api(token(SECRET, payload("OTHER", 600)), user).contains("subcode=\"no-login\""));
        // a CPS token signs in, without the service's access to the internal actions
        String cps = token(SECRET, payload("CPS", 600));
        assertTrue(api(cps, user).contains("<status code=\"ok\"/>"));
        // webrtc-info answers not-available for a CPS token, where a BAMA token gets the ok
        // result.
        assertTrue(api(cps, "webrtc-info&sco-id=7").contains("subcode=\"not-available\""));
    }
}
