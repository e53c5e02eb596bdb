package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An identity provider posts its SAML response to the assertion path (/saml/cps). The account's
 * identity provider is set up by its administrator (behind the licence check), so the post is
 * answered with the error page.
 */
class SAMLServletTest {
    private static final String PATH = "http://localhost:" + ConfigProperty.httpPort + "/saml/cps";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void anAssertionForAnAccountWithoutIdentityProviderGetsTheErrorPage() throws Exception {
        // A bare Response, Base64-encoded as the POST binding sends it. It is URL-encoded below
        // because Base64 holds +, / and =.
        String saml = Base64.getEncoder().encodeToString("<samlp:Response/>".getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> resp = TestServer.client().send(HttpRequest.newBuilder(URI.create(PATH))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("SAMLResponse=" + TestServer.enc(saml) + "&RelayState=%2F"))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(resp.body().contains("Status: no-data"), resp.body());

        // a GET is taken only with a SAMLResponse
        assertEquals(401, TestServer.client().send(HttpRequest.newBuilder(URI.create(PATH)).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
