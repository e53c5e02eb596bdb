package com.lanvadex.airspeed.main;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Behind the licence check, the administrator's session works in the licensed account's layout. */
class LicensedAccountTest {

    @Test
    void theAdministratorWorksInTheTreesAndListsThePrincipals() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String shortcuts = admin.api("sco-shortcuts");
        assertTrue(shortcuts.contains("type=\"meetings\"") && shortcuts.contains("type=\"shared-meeting-templates\""), shortcuts);
        Matcher content = Pattern.compile("sco-id=\"(\\d+)\" type=\"content\"").matcher(shortcuts);
        assertTrue(content.find(), shortcuts);

        String folder = "Folder " + System.nanoTime();
        String made = admin.api("sco-update&type=folder&folder-id=" + content.group(1) + "&name=" + enc(folder));
        assertTrue(made.contains("<status code=\"ok\"/>"), made);
        String contents = admin.api("sco-contents&sco-id=" + content.group(1));
        assertTrue(contents.contains("<name>" + folder + "</name>"), contents);

        String login = "user" + System.nanoTime() + "@example.com";
        String user = admin.api("principal-update&type=user&has-children=0&first-name=Ann&last-name=Lee&password=Secret-123&login=" + login);
        assertTrue(user.contains("<status code=\"ok\"/>"), user);
        String principals = admin.api("principal-list");
        assertTrue(principals.contains("<name>Administrators</name>") && principals.contains("<login>" + login + "</login>"), principals);
    }
}
