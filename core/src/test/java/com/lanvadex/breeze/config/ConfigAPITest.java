package com.lanvadex.breeze.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group 9, the settings API on the console port: the secrets of the config files and the
 * settings rows.
 */
class ConfigAPITest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String console(String query) throws Exception {
        return TestServer.console(http, query);
    }

    @Test
    void secretsAndSettings() throws Exception {
        String secrets = console("list-secret-properties");
        // Secrets are listed in their stored form, with the #V1# prefix, not in plain text.
        assertTrue(secrets.contains("<custom-ini-secret-properties>") && secrets.contains("<DB_PASSWORD>#V1#"), secrets);
        String update = console("update-config-info&section=main&name=authentication-enabled&value=false");
        assertTrue(update.contains("<status code=\"ok\""), update);
        // An unknown setting name is refused as not-available, not as a format error.
        String unknown = console("update-config-info&section=main&name=no-such-setting&value=x");
        assertTrue(unknown.contains("<status code=\"no-access\" subcode=\"not-available\""), unknown);
    }

    /** A new init vector for the secrets must be one AES block (16 bytes). */
    @Test
    void initVectorMustBeOneBlock() throws Exception {
        // "short" is five characters, well short of a 16-byte block; %7C is a URL-encoded |.
        String body = console("write-encrypted-values&init-vector=short&encrypted-value-list=DB_PASSWORD%7Cx");
        assertTrue(body.contains("<invalid field=\"init-vector\" type=\"string\" subcode=\"format\""), body);
    }
}
