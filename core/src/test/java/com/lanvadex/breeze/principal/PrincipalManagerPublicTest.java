package com.lanvadex.breeze.principal;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The public actions of login and passwords, on an anonymous session of account 7. */
class PrincipalManagerPublicTest {
    /**
     * One client for all tests: its cookie keeps the anonymous session that start opened.
     */
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        api(http, "common-info"); // the anonymous session that names the account
    }

    private static void assertAnswer(String query, String expected) throws Exception {
        String body = api(http, query);
        assertTrue(body.contains(expected), query + " -> " + body);
    }

    @Test
    void passwordRulesAndAGeneratedPasswordOfTheirMinimumLength() throws Exception {
        assertAnswer("password-rules&account-id=7", "<password-rules><password-in-login>false</password-in-login>");
        String body = api(http, "auto-generate-password&account-id=7");
        Matcher password = Pattern.compile("<password>([^<]*)</password>").matcher(body);
        assertTrue(password.find() && password.group(1).length() == 4, body); // no rules: 4 characters
        // the account for the rules comes from the request
        assertAnswer("auto-generate-password", "<invalid field=\"account-id\" type=\"id\" subcode=\"missing\"/>");
    }

    /**
     * The reset mail (it reads the support contact of the first start's settings) goes out once
     * while its key is new: a second request then, like one for an unknown address, answers
     * with no address. (The first is a repeat too when an earlier run reset within the timeout.)
     */
    @Test
    void resetPasswordSendsTheMailOnceToTheUserOfTheLogin() throws Exception {
        String first = api(http, "reset-password&login=admin@example.com");
        // The email may be empty when an earlier run already asked within the timeout.
        assertTrue(first.matches("(?s).*<status code=\"ok\"/><email>(admin@example.com)?</email>.*"), first);
        assertAnswer("reset-password&login=admin@example.com", "<status code=\"ok\"/><email></email>");
        assertAnswer("reset-password&login=nobody@example.com", "<status code=\"ok\"/><email></email>");
    }

    @Test
    void resetPasswordRefusesWhatIsNoLoginOfAUser() throws Exception {
        assertAnswer("reset-password", "<invalid field=\"login\" type=\"string\" subcode=\"missing\"/>");
        // A login that is not an address is refused as an email in the wrong format.
        assertAnswer("reset-password&login=not-an-address", "<invalid field=\"email\" type=\"string\" subcode=\"format\"/>");
        // A principal id given in place of a login passes the missing check but finds no user.
        assertAnswer("reset-password&principal-id=1", "<status code=\"no-data\"/>");
    }

    @Test
    void commonInfoRequirementsRefuseTheAnonymousSession() throws Exception {
        assertAnswer("common-info&require-principal-type=user", "<status code=\"no-access\" subcode=\"no-login\"/>");
        // An account-status requirement fails as denied, while the principal and permission
        // requirements fail as no-login because the session has no user.
        assertAnswer("common-info&require-account-status=x", "<status code=\"no-access\" subcode=\"denied\"/>");
        assertAnswer("common-info&require-permission-id=view", "<status code=\"no-access\" subcode=\"no-login\"/>");
    }

    @Test
    void routedAndOutlookLoginsNeedTheirFields() throws Exception {
        assertAnswer("login-router", "<invalid field=\"login\" type=\"string\" subcode=\"missing\"/>");
        // ms-login with no token answers no-login rather than naming a missing field.
        assertAnswer("ms-login", "<status code=\"no-access\" subcode=\"no-login\"/>");
        assertAnswer("ms-logout&msid-token=not-a-token", "<status code=\"no-access\" subcode=\"no-login\"/>");
    }
}
