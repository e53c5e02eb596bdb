package com.lanvadex.breeze.account;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Behind the licence check: the account's customization fields and images (a sco of each kind in
 * the account-custom folder, made on the first update and found again later), help links.
 */
class CustomizationManagerLoginTest {
    private static final String OK = "<status code=\"ok\"/>";
    /**
     * One administrator session is shared by both tests.
     */
    private static Licensed.Session admin;

    @BeforeAll
    static void login() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
    }

    @Test
    void aCustomizationIsSetAndReset() throws Exception {
        // The second round runs after a reset, so its update finds the sco the first round made.
        // The color differs per round, so a stale value cannot pass.
        for (int round = 0; round < 2; round++) {
            String color = "A0B0C" + round;
            assertTrue(admin.api("login-customization-update&account-id=7&login-text-color=" + color
                    + "&account-background-color=00FF00&login-guest-entry-text-color=0000FF").contains(OK));
            assertTrue(admin.api("account-customization-info&account-id=7").contains("<login-text-color>" + color + "</login-text-color>"));
            assertTrue(admin.api("login-customization-reset&account-id=7").contains(OK));
            // The reset removes the field rather than emptying it.
            assertFalse(admin.api("account-customization-info&account-id=7").contains("login-text-color"));
        }
    }

    @Test
    void customizationRulesAndHelpLinks() throws Exception {
        String login = "custom" + System.nanoTime() + "@example.com";
        admin.api("principal-update&type=user&has-children=0&first-name=C&last-name=U&password=Secret-123&login=" + login);
        Licensed.Session user = Licensed.login(login);
        String denied = "<status code=\"no-access\" subcode=\"denied\"/>";
        assertTrue(user.api("account-customization-info&account-id=7").contains(denied));
        assertTrue(user.api("login-customization-reset&account-id=7").contains(denied));
        // banner-color alone leaves a required parameter missing.
        assertTrue(admin.api("webapp-customization-update&account-id=7&banner-color=112233").contains("subcode=\"missing\""));

        String details = "customization-details&account-id=7&customization-type=";
        assertTrue(admin.api("update-" + details + "webappBannerNcui&ncui-appbar-color=445566&ncui-appbar-text-color=778899").contains(OK));
        // The ncui fields are stored as fields of acl 7.
        assertTrue(admin.api("acl-field-info&acl-id=7&filter-field-id=ncui-appbar-color").contains("<value>445566</value>"));
        assertTrue(admin.api("reset-" + details + "webappBannerNcui").contains(OK));
        // The reset removes every ncui field.
        assertFalse(admin.api("acl-field-info&acl-id=7&filter-like-field-id=ncui").contains("<value>"));
        assertTrue(admin.api("update-" + details + "other").contains("<invalid field=\"customization-type\" type=\"string\" subcode=\"illegal-value\"/>"));
        assertTrue(admin.api("reset-customization-details&account-id=7").contains("subcode=\"missing\""));

        String link = "account-custom-help-link-update&account-id=7&field-id=";
        assertTrue(admin.api(link + "account-login-help-link&value=" + TestServer.enc("https://help.example.com/login")).contains(OK));
        // An ftp link is refused as not-allowed, unlike the https one above.
        assertTrue(admin.api(link + "account-webapp-help-link&value=ftp://help.example.com").contains("subcode=\"not-allowed\""));
        // email is not a help-link field.
        assertTrue(admin.api(link + "email&value=").contains("subcode=\"no-such-item\""));
        assertTrue(user.api(link + "account-login-help-link&value=").contains(denied));
        assertTrue(user.api("account-custom-help-links").contains("<login-help-link>https://help.example.com/login</login-help-link>"));
        assertTrue(user.api("ncui-enable-check").contains(OK));
        // Run on a fresh client, before the lookup below.
        assertTrue(TestServer.api(TestServer.client(), "helpmap-update").contains(OK));
        assertTrue(user.api("helpmap-links-info&lang=en").contains("<helpmap "));
    }
}
