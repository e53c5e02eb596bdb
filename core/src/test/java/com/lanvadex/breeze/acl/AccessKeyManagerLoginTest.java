package com.lanvadex.breeze.acl;

import static com.lanvadex.breeze.acl.PermissionManagerTest.DENIED;
import static com.lanvadex.breeze.acl.PermissionManagerTest.OK;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Behind the licence check: an access key of the account, made with accesskey-update and listed
 * by accesskey-info, opens the API's actions to a session as APIRequestHandler checks it, on an
 * installation whose API_ACCESS_LEVEL asks for a key (0: every action that needs a login).
 */
class AccessKeyManagerLoginTest {
    private static final String NOT_AVAILABLE = "<status code=\"no-access\" subcode=\"not-available\"/>";

    @Test
    void anAccessKeyIsMadeAndUsed() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // Both are unique per run. other names the folder as well as its key.
        String key = "K" + System.nanoTime(), other = "F" + System.nanoTime();
        String folder = PermissionManagerTest.sco(admin, "content", "folder", other);
        // the key's action (api-xml) is a parameter named "action": it goes in an XML action list
        assertTrue(post(admin, "<params>" + keyUpdate("7", key) + keyUpdate(folder, other) + "</params>").contains(OK));
        assertTrue(admin.api("accesskey-info&acl-id=7").contains("<access-key>" + key + "</access-key><action>api-xml</action>"));
        assertTrue(admin.api("accesskey-info&acl-id=" + folder).contains("<access-key>" + other + "</access-key><action>api-xml</action>"));
        // An acl the administrator cannot reach is denied.
        assertTrue(admin.api("accesskey-update&acl-id=999999999&access-key=" + other).contains(DENIED));

        // apiAccessLevel is a shared static, so the old level is restored in finally. After that
        // the keyless call succeeds again.
        int level = ConfigProperty.apiAccessLevel;
        ConfigProperty.apiAccessLevel = 0;
        try {
            assertTrue(admin.api("account-info").contains(NOT_AVAILABLE));
            assertTrue(admin.api("account-info&accesskey=" + key).contains("<account account-id=\"7\""));
            assertTrue(admin.api("account-info&accesskey=" + other).contains(NOT_AVAILABLE)); // the key of a folder
            assertTrue(admin.api("acl-info&acl-id=7&accesskey=" + key).contains(NOT_AVAILABLE)); // access 2 needs a super-user key
        } finally {
            ConfigProperty.apiAccessLevel = level;
        }
        assertTrue(admin.api("account-info").contains(OK));
    }

    /**
     * One accesskey-update action of the XML list.
     */
    private static String keyUpdate(String acl, String key) {
        return "<action name=\"accesskey-update\"><param name=\"acl-id\">" + acl + "</param><param name=\"access-key\">" + key
                + "</param><param name=\"action\">api-xml</param></action>";
    }

    private static String post(Licensed.Session session, String xml) throws Exception {
        // Sent on the session's own client, with its CSRF token in the query.
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort + "/api/xml?OWASP_CSRFTOKEN=" + session.token))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build();
        return session.http.send(req, HttpResponse.BodyHandlers.ofString()).body();
    }
}
