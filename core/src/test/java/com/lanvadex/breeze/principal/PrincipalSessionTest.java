package com.lanvadex.breeze.principal;

import static com.lanvadex.breeze.principal.PrincipalManagerTest.assertAnswer;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.breeze.model.ProductNotification;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Passwords and lock-out, sessions and login, preferences, terms and notifications. The account is
 * laid out (Licensed), so a login with the right password binds the session here; the refusals come
 * before the licence check (LauncherTest sees the right password refused for no-license-file).
 */
class PrincipalSessionTest {
    private static final String OK = "<status code=\"ok\"/>";
    private static final String NO_DATA = "<status code=\"no-data\"/>";
    private static final String NO_LOGIN = "<status code=\"no-access\" subcode=\"no-login\"/>";
    private static Licensed.Session admin;
    private static String n;

    @BeforeAll
    static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        n = String.valueOf(System.nanoTime());
    }

    private static String user(String name) throws Exception {
        return PrincipalManagerTest.id(admin.api("principal-update&type=user&has-children=0&first-name=" + name
                + "&last-name=Lee&password=Secret-123&login=" + login(name) + "&email=" + login(name)));
    }

    private static String login(String name) {
        return name + n + "%40example.com";
    }

    private static String anonymous(String query) throws Exception {
        return TestServer.api(TestServer.client(), query);
    }

    @Test
    void aPasswordIsChangedAndTheOldOneRefused() throws Exception {
        String ann = user("ann"), bob = user("bob");
        Licensed.Session s = Licensed.login(login("ann").replace("%40", "@"));
        String change = "user-update-pwd&user-id=" + ann + "&password-old=";
        assertAnswer(s, change + "wrong&password=New-Secret-1&password-verify=New-Secret-1", "<invalid field=\"password-old\" type=\"string\" subcode=\"format\"/>");
        assertAnswer(s, change + "Secret-123&password=x&password-verify=x", "<invalid field=\"password\" type=\"string\" subcode=\"range\" min=\"4\" max=\"32\"/>");
        assertAnswer(s, "user-update-pwd&user-id=" + bob + "&password-old=Secret-123&password=New-Secret-1&password-verify=New-Secret-1", NO_LOGIN);
        assertAnswer(s, change + "Secret-123&password=New-Secret-1&password-verify=New-Secret-1", OK);
        assertTrue(anonymous("login&login=" + login("ann") + "&password=Secret-123").contains(NO_DATA));
        assertTrue(anonymous("login&login=" + login("ann") + "&password=New-Secret-1").contains(OK));

        // the administrator sets one without the old password; a verify that differs is refused
        assertAnswer(admin, "user-update-pwd&user-id=" + bob + "&password=Bob-Pass-2&password-verify=Bob-Pass-2", OK);
        assertTrue(anonymous("login&login=" + login("bob") + "&password=Bob-Pass-2").contains(OK));
        assertAnswer(admin, "user-update-pwd&user-id=" + bob + "&account-id=7&password=Bob-Pass-3&password-verify=Other",
                "<invalid field=\"password\" type=\"string\" subcode=\"format\"/>");
        assertAnswer(admin, "auto-generate-password&account-id=7", "<auto-generate-password><password>");
    }

    /** Change attempts are counted; a session acting for another user locks its own user until unlocked. */
    @Test
    void changeAttemptsAndASuspectedAttackLockTheUser() throws Exception {
        String cy = user("cy"), dee = user("dee");
        for (int i = 0; i < 5; i++)
            assertAnswer(admin, "track-change-password-attempts&user-id=" + dee, OK);
        assertAnswer(admin, "track-change-password-attempts&user-id=" + dee, NO_LOGIN);

        Licensed.Session s = Licensed.login(login("cy").replace("%40", "@"));
        assertAnswer(s, "check-if-attack-suspected&user-id=" + cy, "<status code=\"no-access\" subcode=\"not-available\"/>");
        assertTrue(Pages.run(s, "check-if-attack-suspected&user-id=" + cy).contains(OK));
        assertTrue(Pages.run(s, "check-if-attack-suspected&user-id=" + dee).contains(NO_LOGIN));
        assertTrue(anonymous("login&login=" + login("cy") + "&password=Secret-123").contains("subcode=\"user-suspended\"><param value=\"attackAtempted\"/>"));
        assertTrue(Pages.run(Licensed.login(login("dee").replace("%40", "@")), "unlock-password&principal-id=" + cy).contains("subcode=\"denied\""));
        assertTrue(Pages.run(admin, "unlock-password&principal-id=" + cy).contains(OK));
        assertTrue(Pages.run(admin, "unlock-password&principal-id=" + dee).contains(OK));
        assertTrue(anonymous("login&login=" + login("cy") + "&password=Secret-123").contains(OK));
        assertAnswer(admin, "track-change-password-attempts&user-id=" + dee, OK);
    }

    @Test
    void loginsAreRefusedBeforeTheLicenceCheckAndASessionLogsOut() throws Exception {
        String eve = user("eve");
        assertTrue(anonymous("login&login=nobody" + n + "%40example.com&password=Secret-123").contains(NO_DATA));
        assertAnswer(admin, "principals-delete&principal-id=" + eve, OK);
        assertTrue(anonymous("login&login=" + login("eve") + "&password=Secret-123").contains(NO_DATA));

        String fay = user("fay");
        Licensed.Session s = Licensed.login(login("fay").replace("%40", "@"));
        assertAnswer(s, "common-info", "<login>fay" + n);
        assertAnswer(s, "first-time-user-url", "<url-path>/admin/home</url-path>");
        assertAnswer(s, "user-nav&principal-id=" + fay, "<user principal-id=\"" + fay + "\" depth=\"0\">");
        assertAnswer(s, "account-info", "<account account-id=\"7\"");
        assertTrue(Pages.run(s, "connect-app-user-details").contains("<account-status>"));
        assertAnswer(s, "logout", OK);
        assertFalse(s.api("common-info").contains("<login>fay"));
        assertAnswer(s, "principal-info&principal-id=" + fay, NO_LOGIN);

        // an anonymous session of the account: user-accounts, activate-account, trusted login's checks
        HttpClient http = TestServer.client();
        TestServer.api(http, "common-info");
        String accounts = "user-accounts&login=" + login("fay") + "&password=";
        assertTrue(TestServer.api(http, accounts + "Secret-123").contains("<user user-id=\"" + fay + "\" account-id=\"7\">"));
        assertTrue(TestServer.api(http, accounts + "Other-1").contains("<users/>"));
        String activate = "activate-account&login=" + login("fay") + "&password=";
        assertTrue(TestServer.api(http, activate + "Other-1&status=active").contains(NO_DATA));
        assertTrue(TestServer.api(http, activate + "Secret-123&status=active").contains("subcode=\"denied\""));
        assertTrue(TestServer.api(http, activate + "Secret-123&status=inactive").contains(OK));
        assertFalse(TestServer.api(http, "common-info").contains("<login>fay"));
        assertTrue(TestServer.api(http, "initiate-trusted-login&login=" + login("fay")).contains("<invalid field=\"account-id\""));
        assertTrue(TestServer.api(http, "initiate-trusted-login&account-id=7&login=" + login("fay")).contains("<challenge>"));
        assertTrue(TestServer.api(http, "trusted-login&account-id=7&login=" + login("fay")).contains("<invalid field=\"response\" type=\"string\" subcode=\"missing\"/>"));
        assertTrue(TestServer.api(http, "trusted-login&account-id=7&login=" + login("fay") + "&response=abc").contains(NO_LOGIN));
        assertTrue(TestServer.api(http, "validate-refresh-token").contains(NO_LOGIN)); // PERSISTENT_COOKIE is off
        assertTrue(anonymous("ldap-authentication-enabled&login=" + login("fay")).contains(OK));
        assertAnswer(admin, "get-identity-ticket&ticket=none" + n, NO_DATA);
    }

    @Test
    void preferencesAreSetReadBackAndDeleted() throws Exception {
        String gil = user("gil");
        Licensed.Session s = Licensed.login(login("gil").replace("%40", "@"));
        String ui = "&user-id=" + gil + "&preference-category=ui";
        assertAnswer(s, "user-preference-update" + ui + "&preference-value=" + TestServer.enc("{\"theme\":\"dark\",\"size\":3}"), OK);
        assertAnswer(s, "user-preference-update" + ui + "&preference-path=layout.cols&preference-value=2", OK);
        assertAnswer(s, "user-preference-info" + ui + "&preference-path=layout.cols", "<preference-value>2</preference-value>");
        assertAnswer(s, "user-preference-delete" + ui + "&preference-path=theme", OK);
        assertAnswer(admin, "user-preference-info&user-id=" + gil,
                "<preference-category>ui</preference-category><preference-path></preference-path><preference-value>{\"size\":3,\"layout\":{\"cols\":2}}</preference-value>");
        assertAnswer(s, "user-preference-update" + ui + "&preference-value=notjson", "<invalid field=\"preference-value\" type=\"string\" subcode=\"illegal-value\"/>");
        assertAnswer(s, "user-preference-info&user-id=" + gil + "&preference-path=x", "<invalid field=\"preference-category\"");
        assertAnswer(s, "user-preference-update&user-id=" + gil + "&preference-category=&preference-value=%7B%7D", "<invalid field=\"preference-category\" type=\"string\" subcode=\"missing\"/>");
        String other = PrincipalManagerTest.userOf(admin);
        assertAnswer(s, "user-preference-info&user-id=" + other, "subcode=\"denied\"");
        assertAnswer(s, "user-preference-update&user-id=" + other + "&preference-category=ui&preference-value=%7B%7D", "subcode=\"denied\"");
    }

    @Test
    void notificationsTermsAndOptOut() throws Exception {
        String hal = user("hal"), ivy = user("ivy");
        Licensed.Session s = Licensed.login(login("hal").replace("%40", "@"));
        long notification = System.nanoTime() % 1_000_000_000L;
        Context ctx = new Context("notification-fixture"); // an operator's product notification
        try {
            ctx.beginTrans();
            ctx.update(new ProductNotification().set(ProductNotification.ID, notification).set(ProductNotification.ACCOUNT_ID, 7L)
                    .set(ProductNotification.TYPE, ProductNotification.TYPE_ACCOUNT_NOTIF).set(ProductNotification.VERSION, 3L));
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        String update = "user-product-notification-update&notification-id=" + notification + "&principal-id=";
        assertAnswer(admin, update + hal + "&status=notified", "status=\"notified\" version=\"3\"><date-notified>");
        assertAnswer(s, "user-product-notification-info&principal-id=" + hal, "notification-id=\"" + notification + "\" principal-id=\"" + hal + "\" status=\"notified\"");
        assertAnswer(s, update + hal + "&status=active", "status=\"active\" version=\"3\"/>");
        assertAnswer(s, update + hal, "<invalid field=\"status\" type=\"string\" subcode=\"missing\"/>");
        assertAnswer(s, update + ivy + "&status=active", "subcode=\"denied\"");
        assertAnswer(admin, "user-product-notification-update&notification-id=1&principal-id=" + hal + "&status=active", "subcode=\"no-such-item\"");

        assertAnswer(admin, "notify-principals-update&target-acl-id=" + hal + "&principal-id=" + hal + "&principal-id=" + ivy
                + "&field-id=recipient-type&value=32", "<notification action-id=");
        assertAnswer(s, "notify-principals-update&target-acl-id=" + ivy + "&principal-id=" + ivy, "subcode=\"denied\"");
        assertTrue(Pages.run(s, "principal-tos-update&principal-id=" + hal + "&is-accept=true").contains(OK));

        // a guest asks by mail and confirms with the mailed key; a user asks for another only with rights
        String guest = PrincipalManagerTest.id(admin.api("principal-update&type=guest&has-children=0&first-name=Jo&last-name=Lee&login=" + login("jo")));
        String ask = "request-opt-out-status-change&account-id=7&opt-out=true&login=";
        assertTrue(anonymous(ask + login("jo")).contains("<requested-opt-out>true</requested-opt-out>"));
        assertTrue(anonymous(ask + login("ivy")).contains(NO_LOGIN));
        assertTrue(Pages.run(s, ask + login("ivy")).contains("subcode=\"denied\""));
        assertTrue(Pages.run(s, ask + login("hal")).contains(OK));
        String change = "opt-out-status-change&account-id=7&opt-out=true&login=" + login("jo") + "&opt-out-key=";
        assertTrue(anonymous(change + "wrong").contains(NO_DATA));
        assertTrue(anonymous(change + optOutKey(guest)).contains("<opt-out-status>true</opt-out-status>"));
        assertAnswer(admin, "principal-info&principal-id=" + guest, "<event-invitations-opt-out>true</event-invitations-opt-out>");
    }

    /** The key request-opt-out-status-change mails to the user. */
    private static String optOutKey(String user) throws Exception {
        Context ctx = new Context("opt-out-mail");
        try {
            Statement ps = ctx.prepareStatement("SELECT opt_out_key FROM pps_users WHERE user_id = ?");
            ps.setId(1, () -> Long.parseLong(user));
            return ps.getRow().getString("opt-out-key");
        } finally {
            ctx.close();
        }
    }
}
