package com.lanvadex.breeze.principal;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Users, groups and guests (PrincipalManager) as the administrator and as a plain user. */
class PrincipalManagerTest {
    private static final String OK = "<status code=\"ok\"/>";
    private static final String DENIED = "<status code=\"no-access\" subcode=\"denied\"/>";
    private static Licensed.Session admin;
    private static Licensed.Session plain;
    private static String plainId;
    private static String adminId;
    /**
     * A per-run suffix on every login and name, so filters on it find only this run's principals.
     */
    private static String n;

    @BeforeAll
    static void users() throws Exception {
        // admin must be logged in first: user() creates principals through it.
        admin = Licensed.login(Licensed.ADMIN);
        adminId = userOf(admin);
        n = String.valueOf(System.nanoTime());
        plainId = user("Pat", "pat");
        plain = Licensed.login("pat" + n + "@example.com");
    }

    static String user(String first, String login) throws Exception {
        return id(admin.api("principal-update&type=user&has-children=0&first-name=" + first + "&last-name=Lee&password=Secret-123&login="
                + login + n + "%40example.com&email=" + login + n + "%40example.com"));
    }

    /** The user common-info names for the session. */
    static String userOf(Licensed.Session s) throws Exception {
        Matcher m = Pattern.compile("<user user-id=\"(\\d+)\"").matcher(s.api("common-info"));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Needs an ok status and a principal id, so a failed update fails here with the body as the
     * message.
     */
    static String id(String body) {
        Matcher m = Pattern.compile("principal-id=\"(\\d+)\"").matcher(body);
        assertTrue(body.contains(OK) && m.find(), body);
        return m.group(1);
    }

    static void assertAnswer(Licensed.Session s, String query, String expected) throws Exception {
        String body = s.api(query);
        assertTrue(body.contains(expected), query + " -> " + body);
    }

    @Test
    void usersAndGroupsAreMadeListedJoinedUpdatedAndDeleted() throws Exception {
        String ann = user("Ann", "ann"), bob = user("Bob", "bob");
        String g1 = id(admin.api("principal-update&type=group&has-children=1&name=G1-" + n + "&description=first"));
        String g2 = id(admin.api("principal-update&type=group&has-children=1&name=G2-" + n));
        // a sorted page: the account's groups, then the system groups after them
        String page = admin.api("principal-list&filter-type=group&filter-like-name=" + n + "&sort-name=desc&filter-rows=2");
        // Descending order puts G2 first. Neither the name filter nor the two-row limit keeps
        // Administrators out.
        assertTrue(page.matches("(?s).*row-id=\"1\".*<name>G2-" + n + "</name>.*row-id=\"2\".*<name>G1-" + n + "</name>.*<name>Administrators</name>.*"), page);

        // Repeated group-id, principal-id and is-member values are applied as pairs in one
        // request.
        assertAnswer(admin, "group-membership-update&group-id=" + g1 + "&principal-id=" + ann + "&is-member=true&group-id=" + g1
                + "&principal-id=" + bob + "&is-member=true", OK);
        String members = admin.api("principal-list&group-id=" + g1 + "&filter-is-member=true");
        // Pat is left out, so the member filter is checked as well.
        assertTrue(members.contains("ann" + n) && members.contains("bob" + n) && !members.contains("pat" + n), members);
        assertTrue(admin.api("principal-list&principal-id=" + ann + "&filter-type=group&filter-is-member=true").contains("G1-" + n));

        assertAnswer(admin, "principal-update&principal-id=" + ann + "&first-name=Anna&last-name=Lee", OK);
        assertAnswer(admin, "principal-update&principal-id=" + g2 + "&name=G3-" + n + "&description=renamed", "<name>G3-" + n + "</name>");
        assertAnswer(admin, "principal-info&principal-id=" + ann, "<name>Anna Lee</name><email>ann" + n + "@example.com</email>");
        assertAnswer(admin, "principal-list-by-field&value=ann" + n + "%40example.com", "<login>ann" + n + "@example.com</login>");

        // a group with members (their rollup rows) and a user: disabled, then the user enabled again
        assertAnswer(admin, "principals-delete&principal-id=" + g1 + "&principal-id=" + bob, OK);
        assertFalse(admin.api("principal-list&filter-like-name=" + n).contains("G1-" + n));
        // A deleted user is disabled: principal-info finds nothing, and only
        // filter-out-disabled=null lists it.
        assertAnswer(admin, "principal-info&principal-id=" + bob, "<status code=\"no-data\"/>");
        assertAnswer(admin, "principal-list&filter-out-disabled=null&filter-like-login=bob" + n, "<disabled>");
        assertAnswer(admin, "enable-principal&principal-id=" + bob, OK);
        assertAnswer(admin, "principal-info&principal-id=" + bob, "<name>Bob Lee</name>");
    }

    @Test
    void managersTeamsAndTypes() throws Exception {
        String boss = user("Bo", "boss"), a = user("Al", "al"), b = user("Bea", "bea");
        assertAnswer(admin, "user-manager-update&principal-id=" + a + "&manager-id=" + boss, OK);
        assertAnswer(admin, "team-membership-update&manager-id=" + boss + "&principal-id=" + b, OK);
        String tree = admin.api("principal-tree&principal-id=" + boss);
        assertTrue(tree.contains("al" + n) && tree.contains("bea" + n), tree);
        assertAnswer(admin, "principal-info&principal-id=" + a, "<manager account-id=\"7\"");
        // Making boss report to Al would close a loop through Al's manager, so it is refused as
        // illegal-parent.
        assertAnswer(admin, "user-manager-update&principal-id=" + boss + "&manager-id=" + a, "subcode=\"illegal-parent\"");

        // guest and user both ways; external users made internal by the console
        assertAnswer(admin, "guest-type-update&principal-id=" + a + "&type=guest&principal-id=" + b + "&type=guest", OK);
        assertAnswer(admin, "principal-list&filter-type=guest&filter-like-login=" + n, "<login>bea" + n);
        assertAnswer(admin, "guest-type-update&principal-id=" + a + "&type=user", OK);
        assertAnswer(admin, "update-principal-type&principal-id=" + a + "&type=external-user", "type=\"external-user\"");
        // The XML API refuses this change; the console runs it for the whole account.
        assertAnswer(admin, "set-principals-to-internal", "subcode=\"no-external-user-modification\"");
        assertTrue(TestServer.console(TestServer.client(), "set-principals-to-internal").contains(OK));
        assertAnswer(admin, "principal-info&principal-id=" + a, "type=\"user\"");
        assertAnswer(admin, "primary-principal-id&name=Administrators", "<principal-id>");
        assertAnswer(admin, "principal-list-created-by&group-type=live-admins", "<name>Meeting Hosts</name>");
        // principal-names answers on an anonymous client.
        assertTrue(TestServer.api(TestServer.client(), "principal-names&principal-id=" + a + "&principal-id=" + b).contains("<name>Bea Lee</name>"));
    }

    @Test
    void requiredFieldsDuplicatesAndMissingIds() throws Exception {
        String user = "principal-update&type=user&has-children=0&last-name=Lee&password=Secret-123&login=dup" + n + "%40example.com";
        // An empty first name is out of range, while an absent one is missing with type unknown.
        assertAnswer(admin, user + "&first-name=", "<invalid field=\"first-name\" type=\"string\" subcode=\"range\"");
        assertAnswer(admin, user, "<invalid field=\"first-name\" type=\"unknown\" subcode=\"missing\"/>");
        assertAnswer(admin, user + "&first-name=Dee", OK);
        // The same login a second time is a duplicate.
        assertAnswer(admin, user + "&first-name=Dee", "subcode=\"duplicate\"");
        assertAnswer(admin, "principal-info", "<invalid field=\"principal-id\" type=\"id\" subcode=\"missing\"/>");
        assertAnswer(admin, "principal-info&principal-id=999999999", "<status code=\"no-data\"/>");
        assertAnswer(admin, "principals-delete&principal-id=20", "subcode=\"illegal-operation\"");
        // A user given as the group is refused on group-id.
        assertAnswer(admin, "group-membership-update&group-id=" + plainId + "&principal-id=" + plainId + "&is-member=true", "<invalid field=\"group-id\"");
        assertAnswer(admin, "enable-principal", "<invalid field=\"principal-id\"");
    }

    /** A plain user sees and changes only what is theirs. */
    @Test
    void aPlainUserIsRefusedTheAdministratorsJobs() throws Exception {
        assertAnswer(plain, "principal-info&principal-id=" + plainId, "<login>pat" + n);
        // Each of these, including the administrator's own record and the limited-administrator
        // settings, answers denied to Pat.
        for (String query : new String[] {"principal-info&principal-id=" + adminId, "principal-list", "principal-list-by-field&value=x",
                "principal-update&type=user&has-children=0&first-name=X&last-name=Y&password=Secret-123&login=x" + n + "%40example.com",
                "principals-delete&principal-id=" + adminId, "group-membership-update&group-id=20&principal-id=" + plainId + "&is-member=true",
                "enable-principal&principal-id=" + adminId, "update-principal-type&principal-id=" + adminId + "&type=guest",
                "primary-principal-id&name=Administrators", "limited-administrator-permissions-info",
                "limited-administrator-permissions-update&reset-to-default=true"})
            assertAnswer(plain, query, DENIED);
    }

    @Test
    void limitedAdministratorPermissionsAreReadAndSet() throws Exception {
        String set = "limited-administrator-permissions-update&modify-current-users-groups=false&add-users-groups-webui=false"
                + "&reset-password=false&delete-users-groups=false&add-users-groups-csv=true&compliance=true";
        // Turning view-user-data off together with this set is refused as missing on that field.
        assertAnswer(admin, set + "&view-user-data=false", "<invalid field=\"view-user-data\" type=\"string\" subcode=\"missing\"/>");
        assertAnswer(admin, set + "&view-user-data=true&principal-id=" + plainId, "<principal ");
        String info = admin.api("limited-administrator-permissions-info");
        assertTrue(info.contains("<enabled>true</enabled><name>add-users-groups-csv</name>")
                && info.contains("<enabled>false</enabled><name>reset-password</name>"), info);
        // Resetting restores the defaults, with reset-password enabled again, as the next line
        // checks.
        assertAnswer(admin, "limited-administrator-permissions-update&reset-to-default=true", OK);
        assertAnswer(admin, "limited-administrator-permissions-info", "<enabled>true</enabled><name>reset-password</name>");
    }

    /** csv-import and guest-import take the upload the account's page stored (MultipartHandler's tempfile). */
    @Test
    void aCsvImportOfTwoRowsAndABadRow() throws Exception {
        // The uploads are written where a page's upload would be stored, under the content path's
        // temp folder.
        File dir = new File(ConfigProperty.contentPath, "temp");
        dir.mkdirs();
        File users = new File(dir, "users-" + n + ".csv");
        Files.writeString(users.toPath(), "first-name,last-name,login,email,password\n"
                + "Cy,One,cy" + n + "@example.com,cy" + n + "@example.com,Secret-123\n"
                + "Di,Two,di" + n + "@example.com,di" + n + "@example.com,Secret-123\n"
                + "bad,row,with,too,many,fields\n");
        String task = "csv-import&import-task=import-users&tempfile=" + enc(users.getPath());
        // Over the XML API the import answers not-available. Pages runs it as the account's page
        // does.
        assertTrue(admin.api(task).contains("<status code=\"no-access\" subcode=\"not-available\"/>"));
        String answer = Pages.run(admin, task);
        assertTrue(answer.contains("subcode=\"format\"") && answer.contains("<data>bad,row,with,too,many,fields</data>")
                && !answer.contains("Cy,One"), answer);
        String list = admin.api("principal-list&filter-like-login=" + n);
        assertTrue(list.contains("<name>Cy One</name>") && list.contains("<name>Di Two</name>"), list);
        // again: the users exist and are updated, not made twice
        Pages.run(admin, task);
        // Exactly one principal element means Cy was updated, not made a second time.
        assertTrue(admin.api("principal-list&filter-like-login=cy" + n).split("<principal ").length == 2);
        // A tempfile path outside the upload folder is refused on filename.
        assertTrue(Pages.run(admin, "csv-import&import-task=import-users&tempfile=%2Fetc%2Fpasswd").contains("<invalid field=\"filename\""));

        String event = sco("Ev" + n, "event");
        File guests = new File(dir, "guests-" + n + ".csv");
        // The guest rows hold first name, last name and email. The last row has no valid address
        // and is reported with its data.
        Files.writeString(guests.toPath(), "Gil,One,gil" + n + "@example.com\nHal,Two,hal" + n + "@example.com\nnot-an-address,x\n");
        answer = Pages.run(admin, "guest-import&sco-id=" + event + "&permission-id=view&tempfile=" + enc(guests.getPath()));
        assertTrue(answer.contains("<data>not-an-address,x</data>"), answer);
        String perms = admin.api("permissions-info&acl-id=" + event);
        assertTrue(perms.matches("(?s).*type=\"guest\"[^>]*permission-id=\"view\"><name>Gil One</name>.*<name>Hal Two</name>.*"), perms);
        assertTrue(Pages.run(plain, "guest-import&sco-id=" + event + "&guest-emails=x%40example.com").contains(DENIED));
    }

    /** Guests: of an event (its group, registration), of the account (self registration of training). */
    @Test
    void guestsOfAnEventAndOfTheAccount() throws Exception {
        // A guest is made without a password.
        assertAnswer(admin, "principal-update&type=guest&has-children=0&first-name=Gus&last-name=Tee&login=gus" + n + "%40example.com", "type=\"guest\"");
        String event = sco("Ev2-" + n, "event"), meeting = sco("Mt" + n, "meeting");
        String group = "sco-principal-update&sco-id=" + event + "&type=event-group&has-children=1&name=";
        assertAnswer(admin, group + "EvG" + n, "type=\"event-group\"");
        // The same name again answers the existing event group rather than a duplicate.
        assertAnswer(admin, group + "EvG" + n, "<name>EvG" + n + "</name><type>event-group</type>");
        assertAnswer(admin, group + "EvH" + n, OK);
        assertAnswer(admin, "principal-list&filter-type=event-group&filter-like-login=EvG" + n, "<name>EvH" + n + "</name>");
        // Event groups belong only to events: on a meeting the type is invalid.
        assertAnswer(admin, "sco-principal-update&sco-id=" + meeting + "&type=event-group&has-children=1&name=X" + n, "subcode=\"invalid-type\"");
        assertAnswer(plain, group + "EvX" + n, DENIED);

        String guest = "guest-update&sco-id=" + event + "&login=reg" + n + "%40example.com&first-name=Reg&last-name=Is&password=Secret-123&password-verify=";
        assertTrue(Pages.run(admin, guest + "Secret-123").contains(OK));
        // Registering the same login again answers the existing guest.
        assertTrue(Pages.run(admin, guest + "Secret-123").contains("<name>Reg Is</name>"));
        // A password-verify that does not match is a password format error.
        assertTrue(Pages.run(admin, guest + "Other").contains("<invalid field=\"password\" type=\"string\" subcode=\"format\"/>"));

        String self = "training-guest-update&account-id=7&first-name=Tia&last-name=Gee&login=tg" + n + "%40example.com&password=Secret-123&password-verify=";
        // Self registration of account 7 is switched on for the anonymous requests, then off again
        // at the end, after which registration answers no-access.
        assertAnswer(admin, "acl-field-update&acl-id=7&field-id=self-reg-enabled&value=true", OK);
        assertAnswer(admin, "acl-field-update&acl-id=7&field-id=self-reg-guest-policy&value=guest", OK);
        assertTrue(TestServer.api(TestServer.client(), self + "Secret-123").contains(OK));
        assertTrue(TestServer.api(TestServer.client(), self + "Secret-123").contains("type=\"guest\"><ext-login>tg" + n));
        assertTrue(TestServer.api(TestServer.client(), self + "Other").contains("<invalid field=\"password\" type=\"string\" subcode=\"format\"/>"));
        assertAnswer(admin, "acl-field-update&acl-id=7&field-id=self-reg-enabled&value=false", OK);
        assertTrue(TestServer.api(TestServer.client(), self + "Secret-123").contains("<status code=\"no-access\""));
    }

    /** A failed statement the code catches leaves its transaction usable: the action goes on as the code says. */
    @Test
    void caughtFailuresGoOnInTheirTransaction() throws Exception {
        // the event group takes the name of a group: made as "<name> [<event id>]" (named apart from the other tests' groups)
        String k = String.valueOf(System.nanoTime()), name = "Night Shift " + k;
        // A group takes the name first, so the event group's name collides and gets " [<event
        // id>]" added.
        id(admin.api("principal-update&type=group&has-children=1&name=" + enc(name)));
        String event = sco(enc(name), "event");
        assertAnswer(admin, "sco-principal-update&type=event-group&has-children=1&sco-id=" + event + "&name=" + enc(name), OK);
        assertAnswer(admin, "principal-list&filter-type=event-group&filter-like-name=" + k, "<name>" + name + " [" + event + "]</name>");

        // a member added again to a group in a group: its rollup rows exist, the duplicates are passed over
        String outer = id(admin.api("principal-update&type=group&has-children=1&name=Out-" + k));
        String inner = id(admin.api("principal-update&type=group&has-children=1&name=In-" + k));
        String max = user("Max", "max");
        String add = "group-membership-update&group-id=" + inner + "&principal-id=" + max + "&is-member=true";
        assertAnswer(admin, add, OK);
        assertAnswer(admin, "group-membership-update&group-id=" + outer + "&principal-id=" + inner + "&is-member=true", OK);
        // Max is already in Outer through Inner, so adding him to Inner again meets rollup rows
        // that exist. It still answers ok.
        assertAnswer(admin, add, OK);

        // a meeting host's first meeting, its name and url path taken: made as "<name> 2" at a url the server picks
        String tess = user("Tess", "tess");
        // This takes the first principal id in the live-admins list as the hosts' group.
        String hosts = TestServer.find(admin.api("principal-list&filter-type=live-admins"), "principal-id=\"(\\d+)\"");
        assertAnswer(admin, "group-membership-update&group-id=" + hosts + "&principal-id=" + tess + "&is-member=true", OK);
        Licensed.Session host = Licensed.login("tess" + n + "@example.com");
        String mine = TestServer.find(host.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"my-meetings\"");
        // Tess's meeting name is taken in her folder, and below her url path is taken as well.
        assertAnswer(admin, "sco-update&type=meeting&folder-id=" + mine + "&name=" + enc("Tess Lee's Meeting"), OK);
        String taken = TestServer.find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        assertAnswer(admin, "sco-update&type=meeting&folder-id=" + taken + "&name=T" + n + "&url-path=tess" + n, OK);
        String url = TestServer.find(host.api("first-time-user-url"), "<url-path>([^<]+)</url-path>");
        // The first-time url avoids the taken path and carries launcher=false&editMode=true, with
        // "&" escaped as in the XML.
        assertTrue(url.endsWith("?launcher=false&amp;editMode=true") && !url.contains("/tess" + n + "/"), url);
        assertAnswer(admin, "sco-contents&sco-id=" + mine, "<name>Tess Lee's Meeting 2</name>");
    }

    /** An event or a meeting the tests put guests in (sco-update, ScoManager's job). */
    static String sco(String name, String type) throws Exception {
        // The shortcut of an event or a meeting is typed in the plural, e.g. "events".
        Matcher tree = Pattern.compile("sco-id=\"(\\d+)\" type=\"" + type + "s\"").matcher(admin.api("sco-shortcuts"));
        assertTrue(tree.find());
        // The leading space keeps this from matching an attribute whose name only ends in sco-id.
        Matcher sco = Pattern.compile(" sco-id=\"(\\d+)\"").matcher(admin.api("sco-update&type=" + type + "&folder-id=" + tree.group(1) + "&name=" + name));
        assertTrue(sco.find());
        return sco.group(1);
    }
}
