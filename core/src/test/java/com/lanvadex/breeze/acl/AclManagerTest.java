package com.lanvadex.breeze.acl;

import static com.lanvadex.breeze.acl.PermissionManagerTest.DENIED;
import static com.lanvadex.breeze.acl.PermissionManagerTest.OK;
import static com.lanvadex.breeze.acl.PermissionManagerTest.attr;
import static com.lanvadex.breeze.acl.PermissionManagerTest.sco;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import com.lanvadex.breeze.meeting.MeetingManagerTest;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Behind the licence check: the named fields of acls, new acls, and the account's room launch setting. */
class AclManagerTest {
    private static Licensed.Session admin;
    /**
     * A suffix unique to the run, so what is made here never meets an earlier run's; the duplicate
     * check below depends on it.
     */
    private static final long N = System.nanoTime();

    @BeforeAll
    static void login() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
    }

    @Test
    void anAclFieldIsSetAndRead() throws Exception {
        String meeting = sco(admin, "meetings", "meeting", "Fields" + N), folder = sco(admin, "content", "folder", "Fields" + N);
        // One request carries two acl-id, field-id and value triples, one per object.
        assertTrue(admin.api("acl-field-update&acl-id=" + meeting + "&field-id=cost-center&value=M" + N
                + "&acl-id=" + folder + "&field-id=cost-center&value=F" + N).contains(OK));
        assertTrue(admin.api("acl-field-info&acl-id=" + meeting + "&filter-field-id=cost-center").contains("<value>M" + N + "</value>"));
        // filter-like-field-id matches part of the id: cost finds cost-center.
        assertTrue(admin.api("acl-field-info&acl-id=" + folder + "&filter-like-field-id=cost").contains("<value>F" + N + "</value>"));
        String list = admin.api("acl-field-list&field-id=131&filter-value=F" + N);
        // The two values differ only by their first letter, so the value filter must tell the two
        // entries apart.
        assertTrue(list.contains("acl-id=\"" + folder + "\"") && !list.contains("acl-id=\"" + meeting + "\""), list);

        // acl-field-delete is refused over the API (access 5); the console runs it, as the resets do
        assertTrue(admin.api("acl-field-delete&acl-id=" + meeting + "&field-id=cost-center").contains("subcode=\"not-available\""));
        assertTrue(TestServer.console(TestServer.client(), "acl-field-delete&acl-id=" + meeting + "&field-id=cost-center").contains(OK));
        // Read without a filter: no cost-center entry is left.
        assertFalse(admin.api("acl-field-info&acl-id=" + meeting).contains("cost-center"));
    }

    @Test
    void fieldRulesNewAclsAndRoomLaunch() throws Exception {
        String login = "fields" + N + "@example.com";
        // The user has no entry on the meeting, so every call of his below is refused.
        PermissionManagerTest.user(admin, login);
        Licensed.Session user = Licensed.login(login);
        String meeting = sco(admin, "meetings", "meeting", "Rules" + N);
        assertTrue(user.api("acl-field-update&acl-id=" + meeting + "&field-id=cost-center&value=x").contains(DENIED));
        assertTrue(user.api("acl-field-info&acl-id=" + meeting).contains(DENIED));
        assertTrue(admin.api("acl-field-update&acl-id=" + meeting + "&field-id=no-such-field&value=x").contains("subcode=\"format\""));
        // Here field-id is parsed as a long, so a name fails as format.
        assertTrue(admin.api("acl-field-list&field-id=no-such-field").contains("<invalid field=\"field-id\" type=\"long\" subcode=\"format\"/>"));

        String acl = attr(admin.api("acl-create&parent-acl-id=" + meeting), "acl-id");
        assertTrue(admin.api("acl-info&acl-id=" + acl).contains("parent-acl-id=\"" + meeting + "\""));
        assertTrue(user.api("acl-create&parent-acl-id=" + meeting).contains(DENIED));

        // the launch setting is an account feature: fid-application-standard-launch-disable (200)
        HttpClient console = TestServer.client();
        String disabled = "feature-is-disabled&feature-id=fid-application-standard-launch-disable";
        // Launch type 200 disables the feature and 0 enables it again, so the account ends as it
        // began; other values are refused.
        assertTrue(admin.api("change-room-launch-settings&launch-type=200").contains(OK));
        assertTrue(TestServer.console(console, disabled).contains("<is-disabled>true<"));
        assertTrue(admin.api("change-room-launch-settings&launch-type=0").contains(OK));
        assertTrue(TestServer.console(console, disabled).contains("<is-disabled>false<"));
        assertTrue(admin.api("change-room-launch-settings&launch-type=7").contains("<invalid field=\"launch-type\" type=\"long\" subcode=\"format\"/>"));
        assertTrue(user.api("change-room-launch-settings&launch-type=0").contains(DENIED));
        // the account's cost centers are the administrator's to add
        assertTrue(user.api("acl-multi-field-update&field-id=cost-center&value=x" + N).contains(DENIED));
        assertTrue(admin.api("acl-multi-field-update&field-id=no-such-field&value=x").contains("subcode=\"format\""));
    }

    /**
     * The account's cost centers (its multi-valued field): made by the administrator, and by a CSV
     * import of users with a cost-center column, which takes an existing value or adds a new one;
     * a meeting's chargeback to its host's cost center reads them at launch.
     */
    @Test
    void costCentersAreTheAccountsValuesAnImportAddsAndAChargebackReads() throws Exception {
        String made = admin.api("acl-multi-field-update&field-id=cost-center&value=CC-A" + N);
        String a = attr(made, "df-id");
        // The same value a second time is refused, so the first must be new.
        assertTrue(admin.api("acl-multi-field-update&field-id=cost-center&value=CC-A" + N).contains("subcode=\"duplicate\""));

        File csv = new File(ConfigProperty.contentPath, "temp/cost-centers-" + N + ".csv");
        csv.getParentFile().mkdirs();
        String[] logins = { "cca" + N + "@example.com", "ccb" + N + "@example.com" };
        // The first row names CC-A, made above; the second names CC-B, which the import must add.
        Files.writeString(csv.toPath(), "first-name,last-name,login,email,password,cost-center\n"
                + "Cy,One," + logins[0] + "," + logins[0] + ",Secret-123,CC-A" + N + "\n"
                + "Di,Two," + logins[1] + "," + logins[1] + ",Secret-123,CC-B" + N + "\n");
        assertEquals("ok", MeetingManagerTest.ui(admin, "csv-import", "import-task", "import-users", "tempfile", csv.getPath()).getStatus().getCode());
        String b = attr(admin.api("acl-multi-field-list&filter-field-id=cost-center&filter-value=CC-B" + N), "df-id");
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++)
            ids[i] = attr(admin.api("principal-list&filter-login=" + logins[i]), "principal-id");
        // A user's cost-center holds the df-id of the value, not its text.
        assertTrue(admin.api("acl-field-info&acl-id=" + ids[0] + "&filter-field-id=cost-center").contains("<value>" + a + "</value>"));
        assertTrue(admin.api("acl-field-info&acl-id=" + ids[1] + "&filter-field-id=cost-center").contains("<value>" + b + "</value>"));

        // the account bills each attendee's cost center: the attendee's entry is charged to it
        assertTrue(admin.api("acl-field-update&acl-id=7&field-id=chargebacks&value=to-each-attendee").contains(OK));
        Context ctx = new Context("cost-centers");
        try {
            String meeting = sco(admin, "meetings", "meeting", "Charged" + N);
            // Only the second user is given view, and he is the one who enters below.
            admin.api("permissions-update&acl-id=" + meeting + "&principal-id=" + ids[1] + "&permission-id=view");
            String url = admin.api("sco-info&sco-id=" + meeting).replaceAll("(?s).*<url-path>([^<]+)</url-path>.*", "$1");
            assertTrue(TestServer.get(Licensed.login(logins[1]).http, url + "?disclaimer-consent=true").contains("Status: ok"));
            // Entering writes the transcript row this query reads.
            Statement ps = ctx.prepareStatement("SELECT data_field_id, audit_id FROM pps_transcripts WHERE principal_id = ? AND sco_id = ?");
            ps.setLong(1, Long.parseLong(ids[1]));
            ps.setLong(2, Long.parseLong(meeting));
            Row charged = ps.getRow();
            // Both columns go in one string, so a failure shows both; the entry is charged to
            // CC-B, the second user's cost center.
            assertEquals(b + " 2", charged.getString("data-field-id") + " " + charged.getString("audit-id"));
        } finally {
            ctx.close();
            // Through the console, as the API refuses acl-field-delete; in finally, so the
            // chargeback never outlives the test.
            TestServer.console(TestServer.client(), "acl-field-delete&acl-id=7&field-id=chargebacks");
        }
    }
}
