package com.lanvadex.breeze.account;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Behind the licence check: the account's settings for a session, and the actions of access 5
 * (only the server's own code and the console run them: the API refuses them to every session).
 */
class AccountManagerLoginTest {
    private static final String OK = "<status code=\"ok\"/>";
    /**
     * These are matched with contains, so they must equal the server's output, attribute order
     * included.
     */
    private static final String DENIED = "<status code=\"no-access\" subcode=\"denied\"/>";

    @Test
    void accountSettingsForAdministratorAndUser() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // A login per run, because principal-update makes a new user each time.
        String login = "account" + System.nanoTime() + "@example.com";
        admin.api("principal-update&type=user&has-children=0&first-name=A&last-name=U&password=Secret-123&login=" + login);
        Licensed.Session user = Licensed.login(login);

        assertTrue(user.api("account-info").contains("<account account-id=\"7\""));
        assertTrue(admin.api("account-info&account-id=7").contains("<name>Local</name>"));
        // The user sees the per-meeting value as enabled-per-meeting.
        assertTrue(admin.api("acl-field-update&acl-id=7&field-id=chargebacks&value=per-meeting").contains(OK));
        assertTrue(user.api("chargebacks-settings").contains("<setting>enabled-per-meeting</setting>"));
        // Asked on a fresh client, with neither session.
        assertTrue(TestServer.api(TestServer.client(), "account-xframe-options-cq&account-id=7").contains("<allow-from>"));
        assertTrue(admin.api("show-security-settings-api").contains("<csrf-xml-api-protection>true<"));
        assertTrue(admin.api("show-security-settings-hosted&account-id=7").contains("<csrf-xml-api-protection>true<"));
        assertTrue(user.api("show-security-settings-hosted&account-id=7").contains(DENIED));
        assertTrue(admin.api("persistent-session-feature-update&fid-persistent-session=true").contains(OK));
        assertTrue(user.api("persistent-session-feature-update&fid-persistent-session=false").contains(DENIED));
    }

    @Test
    void accessFiveActionsRunOnTheConsoleOnly() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        Matcher meetings = Pattern.compile("sco-id=\"(\\d+)\" type=\"meetings\"").matcher(admin.api("sco-shortcuts"));
        assertTrue(meetings.find());
        // The leading space keeps attributes whose names end in sco-id from matching.
        Matcher made = Pattern.compile(" sco-id=\"(\\d+)\"").matcher(admin.api("sco-update&type=meeting&folder-id=" + meetings.group(1) + "&name=Five" + System.nanoTime()));
        assertTrue(made.find());
        String meeting = made.group(1);
        // actions[7] is sent again on the console at the end, so its place in the array matters.
        String[] actions = {"feature-check&account-id=7", "feature-is-disabled&feature-id=fid-flash-paper", "apply-feature-changes&account-id=7",
            "restrict-access-level&account-id=7", "action-info&target-acl-id=" + meeting, "temp-accesskey-info",
            "common-access-permissions-update&acl-id=" + meeting + "&public-access-permission-id=view-hidden",
            "group-membership-permissions-check&exempt-groups=admins&acl-id=" + meeting + "&permissions-granted=bit-view"};
        // Each one is refused to the administrator's session too, not only to users.
        for (String action : actions)
            assertTrue(admin.api(action).contains("<status code=\"no-access\" subcode=\"not-available\"/>"), action);

        HttpClient console = TestServer.client();
        assertTrue(TestServer.console(console, "action-update&target-acl-id=" + meeting + "&action-type-id=build").contains("status=\"new\""));
        assertTrue(TestServer.console(console, "action-info&target-acl-id=" + meeting).contains("action-type-id=\"build\""));
        assertTrue(TestServer.console(console, "apply-feature-changes&account-id=7").contains(OK));
        assertTrue(TestServer.console(console, "common-access-permissions-update&acl-id=" + meeting + "&public-access-permission-id=view-hidden").contains(OK));
        // The console's permission update is seen by the administrator's session.
        assertTrue(admin.api("permissions-info&acl-id=" + meeting + "&principal-id=public-access").contains("permission-id=\"view-hidden\""));
        // the console has no user to check
        assertTrue(TestServer.console(console, actions[7]).contains("subcode=\"no-login\""));
    }
}
