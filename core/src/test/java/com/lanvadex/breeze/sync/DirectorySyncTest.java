package com.lanvadex.breeze.sync;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Directory synchronization against an in-memory directory: the console's settings name it, the
 * console builds the {ds-sync} sco (sco 30), and the account's users and groups are read back by
 * its administrator, behind the licence check.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DirectorySyncTest {
    /**
     * build-input on the ds-sync sco runs a sync. With &preview=true it only logs what a sync
     * would do.
     */
    private static final String SYNC = "build-input&sco-id=30";
    private static final String PEOPLE = "ou=people,dc=example,dc=com";
    /**
     * This base-36 suffix goes into every uid, mail and group name. Users from earlier runs stay
     * in the account, and the suffix keeps them from matching this run's checks.
     */
    private static final String N = Long.toString(System.nanoTime(), 36);
    private static final HttpClient http = TestServer.client();
    private static InMemoryDirectoryServer directory;
    private static Licensed.Session admin;
    /**
     * The main-section setting names as they were before this class, so stop() can delete only the
     * rows added here.
     */
    private static List<String> settingsBefore;
    /**
     * The branch count before adding is used as the index of the branch this class adds. For
     * example, with 2 branches present, the new one is deleted as index 2.
     */
    private static int userBranch;
    private static int groupBranch;

    @BeforeAll
    static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        // Port 0 lets the listener pick a free port. getListenPort() then puts that port into the
        // directory URL.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        directory.startListening();
        // The base entry has to exist before the organizational units beneath it.
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        for (String[] user : new String[][] { { "ann", "Ann", "Lee" }, { "bob", "Bob", "Kay" }, { "cid", "Cid", "Moe" } })
            addUser(user[0], user[1], user[2]);
        // The group holds ann and bob but not cid, so cid is synced as a user without membership.
        directory.add("dn: cn=sales" + N + ",ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: sales" + N,
                "member: uid=ann" + N + "," + PEOPLE, "member: uid=bob" + N + "," + PEOPLE);

        // Read before any update-config-settings call, so the list holds none of this class's
        // rows.
        settingsBefore = settingNames();
        userBranch = count(console("get-user-branches"), "<branch>");
        groupBranch = count(console("get-group-branches"), "<branch>");
        // Login and email both map from mail, so synced logins are the example.org addresses
        // asserted below.
        ok(console("update-config-settings" + settings("directory-service-url", "ldap://localhost:" + directory.getListenPort(),
                "directory-service-authentication", "simple", "directory-service-username", "cn=admin,dc=example,dc=com",
                "directory-service-password", "secret", "directory-service-mapping-user-login", "mail",
                "directory-service-mapping-user-email", "mail", "directory-service-mapping-user-first-name", "givenName",
                "directory-service-mapping-user-last-name", "sn", "directory-service-mapping-group-group-name", "cn",
                "directory-service-mapping-group-membership-attribute", "member")));
        // Only the group branch is added here. The user branch comes in test 2, which lets test 1
        // see a setup with no user branch.
        ok(console("add-group-branch" + settings("directory-service-mapping-group-branch-dn", "ou=groups,dc=example,dc=com",
                "directory-service-mapping-group-branch-filter", "(objectClass=groupOfNames)",
                "directory-service-mapping-group-branch-subtree-search", "false")));
    }

    @AfterAll
    static void stop() throws Exception {
        ok(console("delete-user-branch&branch-index=" + userBranch));
        ok(console("delete-group-branch&branch-index=" + groupBranch));
        // the settings rows this test added go again, so that the next run starts without a directory
        Context ctx = new Context("directory-sync-test");
        try {
            ctx.beginTrans();
            for (String name : settingNames()) {
                if (!settingsBefore.contains(name)) {
                    // Only rows of section main that were absent at start are deleted.
                    Statement delete = ctx.prepareStatement("DELETE FROM pps_config WHERE section = ? AND name = ?");
                    delete.setString(1, "main");
                    delete.setString(2, name);
                    delete.executeUpdates();
                }
            }
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        // true also closes any connections still open to the directory.
        directory.shutDown(true);
    }

    /** Without a user branch a sync (and its preview) is refused as a fault of the sync settings. */
    @Test
    @Order(1)
    void aSyncWithoutAUserBranchIsRefused() throws Exception {
        // A real sync and a preview are both refused the same way.
        for (String sync : new String[] { SYNC, SYNC + "&preview=true" }) {
            String body = console(sync);
            assertTrue(body.contains("<invalid field=\"SyncSettings\" type=\"string\" subcode=\"illegal-operation\""), body);
        }
    }

    /**
     * A preview logs what a sync would do; a sync makes the users (mapped fields) and the group with
     * its members; after the directory changes, the next sync follows: a renamed user is renamed, a
     * removed member leaves the group, a deleted user stays a user of the account but leaves it.
     */
    @Test
    @Order(2)
    void aSyncBringsTheUsersAndGroupsInLineWithTheDirectory() throws Exception {
        ok(console("add-user-branch" + settings("directory-service-mapping-user-branch-dn", PEOPLE,
                "directory-service-mapping-user-branch-filter", "(objectClass=inetOrgPerson)",
                "directory-service-mapping-user-branch-subtree-search", "false")));
        ok(console(SYNC + "&preview=true"));
        String preview = log();
        assertTrue(preview.startsWith("Preview") && preview.contains("user ann" + N + "@example.org {email=ann" + N
                + "@example.org, first-name=Ann, last-name=Lee, login=ann" + N + "@example.org}")
                && preview.contains("group sales" + N + " members [ann" + N + "@example.org, bob" + N + "@example.org]"), preview);
        // A preview makes no users.
        assertFalse(admin.api("principal-list&filter-type=external-user").contains(N));

        ok(console(SYNC));
        assertTrue(log().contains("user cid" + N + "@example.org"), log());
        assertEquals("Ann Lee", name("ann"));
        assertEquals("Cid Moe", name("cid"));
        assertEquals(List.of("ann" + N + "@example.org", "bob" + N + "@example.org"), members());

        directory.modify("uid=ann" + N + "," + PEOPLE, new Modification(ModificationType.REPLACE, "sn", "Berg"));
        directory.modify("cn=sales" + N + ",ou=groups,dc=example,dc=com",
                new Modification(ModificationType.DELETE, "member", "uid=bob" + N + "," + PEOPLE));
        directory.delete("uid=cid" + N + "," + PEOPLE);
        ok(console(SYNC));
        // A user deleted from the directory no longer shows in the sync log.
        assertFalse(log().contains("cid" + N), log());
        assertEquals("Ann Berg", name("ann"));
        // The deleted user keeps its last synced name in the account.
        assertEquals("Cid Moe", name("cid"));
        // bob leaves the group because his member value was removed, while ann stays.
        assertEquals(List.of("ann" + N + "@example.org"), members());
    }

    /**
     * schedule-synchronization schedules the sync at its start time and again after its interval
     * (ms); turned off, it runs no more. The scheduler looks for due actions every second here.
     */
    @Test
    @Order(3)
    void theScheduledSyncRunsAtItsStartAndAfterItsIntervalUntilTurnedOff() throws Exception {
        // A start one second ahead means the first run cannot happen before the schedule is in
        // place.
        Instant start = Instant.now().plusSeconds(1);
        addUser("dan", "Dan", "Orr");
        ok(console("update-config-settings" + settings("dssync-scheduled", "true",
                "dssync-scheduled-start-time", start.toString(), "dssync-interval", "3000")));
        // Scheduling reads the dssync settings written just above.
        ok(console("schedule-synchronization&sco-id=30"));
        String action = console("action-info&target-acl-id=30&filter-status=new");
        // The interval of 3000 ms is stored as the action's schedule.
        assertTrue(action.contains("action-type-id=\"build\"") && action.contains("<schedule>3000</schedule>"), action);

        waitFor("dan");
        // The first run completed no earlier than its start time.
        assertFalse(Instant.parse(find(nextRun(), "<date-completed>([^<]+)")).isBefore(start));
        addUser("eve", "Eve", "Pym");
        waitFor("eve");

        // turned off while its next run is still a second ahead
        while (Instant.parse(find(nextRun(), "<date-scheduled>([^<]+)")).isBefore(Instant.now().plusSeconds(1)))
            Thread.sleep(200);
        ok(console("update-config-settings" + settings("dssync-scheduled", "false")));
        ok(console("schedule-synchronization&sco-id=30"));
        assertFalse(console("action-info&target-acl-id=30&filter-status=new").contains("<action "));
        addUser("fay", "Fay", "Ray");
        // Five seconds is longer than the 3 s interval, so a run still scheduled would have made
        // fay.
        Thread.sleep(5000);
        assertFalse(admin.api("principal-list&filter-type=external-user").contains("fay" + N));
    }

    private static void addUser(String uid, String first, String last) throws Exception {
        directory.add("dn: uid=" + uid + N + "," + PEOPLE, "objectClass: inetOrgPerson", "uid: " + uid + N, "cn: " + first,
                "givenName: " + first, "sn: " + last, "mail: " + uid + N + "@example.org");
    }

    /** Waits until a scheduled sync has made the user of this uid. */
    private static void waitFor(String uid) throws Exception {
        // Polling stops after 60 s, and the assertion that follows reports which uid never
        // arrived.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!admin.api("principal-list&filter-type=external-user").contains(uid + N) && System.currentTimeMillis() < deadline)
            Thread.sleep(200);
        assertTrue(admin.api("principal-list&filter-type=external-user").contains(uid + N), uid + " was not synced");
    }

    /** The scheduled action once a run has completed and set it for the next. */
    private static String nextRun() throws Exception {
        String action = console("action-info&target-acl-id=30&filter-status=new");
        // Polls for up to 10 s, then returns the action whether or not it holds date-completed
        // yet.
        for (long deadline = System.currentTimeMillis() + 10_000; !action.contains("<date-completed>") && System.currentTimeMillis() < deadline;
                action = console("action-info&target-acl-id=30&filter-status=new"))
            Thread.sleep(100);
        return action;
    }

    /** The newest sync's log: the file of the {ds-sync} sco's newest output. */
    private static String log() throws Exception {
        String assets = console("sco-assets&sco-id=30&max-version=true&asset-entries=true");
        // The log file sits under contentPath at the asset's physical path, named by its filename.
        return Files.readString(Path.of(ConfigProperty.contentPath + find(assets, "<physical-path>([^<]+)"),
                find(assets, "<filename>([^<]+)")));
    }

    private static String name(String uid) throws Exception {
        return find(admin.api("principal-list&filter-login=" + uid + N + "@example.org"), "<name>([^<]+)</name>");
    }

    private static List<String> members() throws Exception {
        // The group's principal id is looked up by its name, which includes the run suffix.
        String group = find(admin.api("principal-list&filter-type=external-group&filter-name=sales" + N), "principal-id=\"(\\d+)\"");
        return all(admin.api("principal-list&group-id=" + group + "&filter-is-member=true"), "<login>([^<]+)</login>");
    }

    private static List<String> settingNames() throws Exception {
        return all(console("config-settings&section=main"), "<name>([^<]+)</name>");
    }

    private static List<String> all(String body, String regex) {
        List<String> found = new ArrayList<String>();
        for (Matcher m = Pattern.compile(regex).matcher(body); m.find();)
            found.add(m.group(1));
        return found;
    }

    private static int count(String body, String part) {
        // The limit of -1 keeps trailing empty pieces, so a part at the very end still counts. For
        // example, "a<branch>b<branch>" splits into 3 pieces, giving 2.
        return body.split(part, -1).length - 1;
    }

    private static String settings(String... nameValues) {
        StringBuilder query = new StringBuilder("&section=main");
        // Arguments come in name/value pairs. An odd count throws at nameValues[i + 1]. Only
        // values are URL-encoded.
        for (int i = 0; i < nameValues.length; i += 2)
            query.append("&name=").append(nameValues[i]).append("&value=").append(enc(nameValues[i + 1]));
        return query.toString();
    }

    private static String console(String query) throws Exception {
        return TestServer.console(http, query);
    }
}
