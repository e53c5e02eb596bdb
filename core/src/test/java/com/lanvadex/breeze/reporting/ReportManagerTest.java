package com.lanvadex.breeze.reporting;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.account.AccountReportsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.ReportExportTemplateColumns;
import com.lanvadex.breeze.model.ReportExportTemplates;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * ReportManager: the data-warehouse queries (report-dw-query, an xml-query naming a report of
 * reporting.dw.reports, its columns and filters) over rows a test writes, the report definitions
 * a user keeps (report-dw-update, -list, -info, -delete), and the event export template that
 * ReportExportTemplateManager gives the licensed account.
 */
class ReportManagerTest {

    /**
     * enc URL-encodes the XML so it travels as one query parameter.
     */
    private static String query(String xml) {
        return "report-dw-query&xml-query=" + enc(xml);
    }

    @Test
    void aReportDefinitionIsMadeRunChangedAndDeleted() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // a is a multiple of 100 in 900000000..999999900, so each run writes ids in its own block
        // a..a+99. For example, a remainder of 123456 gives 912345600.
        long a = 900000000L + System.nanoTime() % 1000000L * 100;
        // The rows are looked up as a and a + 1 (258), the ids the SQL writes as A and A + 1.
        write(a, "INSERT INTO reporting_dim_groups VALUES (A, 7, 'Sales', 'sales people', '{group}'), (A + 1, 7, 'Support', 'support people', '{group}')");
        String xml = "<report-query report=\"group-report\"><select name=\"group-id\"/><select name=\"group-name\"/>"
                + "<filter name=\"group-id\" type=\"in\" value=\"" + a + "," + (a + 1) + "\"/></report-query>";
        String name = "Groups " + System.nanoTime();
        assertTrue(admin.api("report-dw-update&name=" + enc(name) + "&description=first&report=" + enc(xml)).contains("<status code=\"ok\"/>"));

        String list = admin.api("report-dw-list");
        // The name holds nanoTime, so this matches only the definition made here.
        String id = find(list, "report-id=\"(\\d+)\" owner-id=\"\\d+\"><name>" + name + "</name>");
        String info = admin.api("report-dw-info&report-id=" + id);
        // The stored query comes back XML-escaped. Only these three entities are undone, which is
        // enough because the query holds no &.
        String stored = find(info, "<report>([^<]*)</report>").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        String rows = admin.api(query(stored));
        // Both rows are matched as one string, so the check also fixes their order.
        assertTrue(rows.contains("<row group-id=\"" + a + "\"><group-name>Sales</group-name></row><row group-id=\"" + (a + 1)
                + "\"><group-name>Support</group-name></row>"), rows);

        // Updating by report-id keeps the same definition; only its description changes.
        admin.api("report-dw-update&report-id=" + id + "&name=" + enc(name) + "&description=second&report=" + enc(xml));
        assertTrue(admin.api("report-dw-info&report-id=" + id).contains("<description>second</description>"));
        assertTrue(admin.api("report-dw-delete&name=" + enc(name)).contains("<status code=\"ok\"/>"));
        assertTrue(!admin.api("report-dw-list").contains("<name>" + name + "</name>"));
    }

    @Test
    void theQueriesJoinSumAndMergeTheWarehouseRows() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        long a = 900000000L + System.nanoTime() % 1000000L * 100;
        String room = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        // A meeting of the admin's own so the sco filter at 300 passes the view-right check.
        room = find(admin.api("sco-update&type=meeting&folder-id=" + room + "&name=Course" + a), "sco-id=\"(\\d+)\"");
        // Account 7's fact row is shared across runs, so it is inserted only when missing.
        write(a, "INSERT INTO reporting_fact_accounts SELECT 7, 1000 WHERE NOT EXISTS (SELECT 1 FROM reporting_fact_accounts WHERE account_id = 7)",
                "INSERT INTO reporting_view_disk_usage VALUES (A + 20, 7, '2025-01-06', 300, 250, 200, 50), (A + 21, 7, '2025-01-06', 100, 80, 60, 20)",
                "INSERT INTO reporting_dim_users (user_id, account_id, login) VALUES (A + 1, 7, 'ann-A'), (A + 2, 7, 'bob-A')",
                "INSERT INTO reporting_dim_user_groups (user_id, group_id, account_id, group_name) VALUES (A + 1, A + 60, 7, 'Sales'), (A + 1, A + 61, 7, 'Support'),"
                        + " (A + 1, A + 62, 7, 'Everyone'), (A + 2, A + 62, 7, 'Everyone')",
                "INSERT INTO reporting_view_learner_status (account_id, sco_id, user_id, current_status) VALUES (7, " + room + ", A + 1, '{user-passed}'),"
                        + " (7, " + room + ", A + 2, '{user-failed}')",
                "INSERT INTO reporting_view_concurrent_cumulative_users VALUES (7, '{meeting}', 3, '2025-01-06 10:00'), (7, '{meeting}', 6, '2025-01-06 11:00'),"
                        + " (7, '{meeting}', 2, '2025-01-07 10:00'), (A, '{meeting}', 50, '2025-01-06 10:00')");

        String disk = admin.api(query("<report-query report=\"disk-usage-report\"><select name=\"account-id\"/>"
                + "<select name=\"aggregate-system-meeting-storage-kb\"/><select name=\"aggregate-system-training-storage-kb\"/>"
                + "<filter name=\"dim-sco-details-sco-id\" type=\"in\" value=\"" + (a + 20) + "," + (a + 21) + "\"/></report-query>"));
        // The aggregates add the last two values of the two rows: 200 + 60 = 260 and 50 + 20 = 70.
        assertTrue(disk.contains("<row account-id=\"7\" aggregate-system-meeting-storage-kb=\"260\" aggregate-system-training-storage-kb=\"70\"/>"), disk);

        // the html manager's training status comes from the learner status view; a learner's
        // groups merge into one cell, without the hidden one
        String status = admin.api(query("<report-query report=\"training-status-report\" report-manager=\"html\"><select name=\"login\"/>"
                + "<select name=\"current-status\"/><select name=\"group-name\"/><filter name=\"sco-id\" type=\"=\" value=\"" + room + "\"/>"
                + "<merge name=\"group-name\"/><hide name=\"group-name\" value=\"Everyone\"/></report-query>"));
        String ann = find(status, "<login>ann-" + a + "</login><current-status>\\{user-passed\\}</current-status><group-name>([^<]*)</group-name>");
        // The merged groups come in either order.
        assertTrue(ann.matches("Sales, Support|Support, Sales"), status);
        // bob belongs only to the hidden Everyone, so his cell is empty.
        assertTrue(status.contains("<login>bob-" + a + "</login><current-status>{user-failed}</current-status><group-name></group-name>"), status);

        // the most users a day, of the caller's account only (the server adds its account filter)
        String peak = admin.api(query("<report-query report=\"peak-concurrent-users-per-day-report\"><select name=\"day-date\"/>"
                + "<select name=\"peak-concurrent-meeting-users\"/><filter name=\"date-created\" type=\"&gt;=\" value=\"2025-01-06\"/>"
                + "<filter name=\"date-created\" type=\"&lt;\" value=\"2025-01-08\"/></report-query>"));
        // 2025-01-06 has 3 and 6, giving a peak of 6. The row of account A with 50 on the same day
        // must not count, which shows the account filter.
        assertTrue(peak.contains("<row peak-concurrent-meeting-users=\"6\"><day-date>2025-01-06</day-date>")
                && peak.contains("<row peak-concurrent-meeting-users=\"2\"><day-date>2025-01-07</day-date>"), peak);
    }

    @Test
    void theQueryIsCheckedAndTheReportsKeepTheirReaders() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String invalid = "<invalid field=\"xml-query\"";
        assertTrue(admin.api("report-dw-query").contains("<invalid field=\"xml-query\" type=\"unknown\" subcode=\"missing\"/>"));
        // Each query is refused in turn: unclosed XML, unknown report, column password, filter
        // type drop, and no select.
        for (String xml : new String[] {"<report-query", "<report-query report=\"no-such-report\"><select name=\"x\"/></report-query>",
                "<report-query report=\"group-report\"><select name=\"password\"/></report-query>",
                "<report-query report=\"group-report\"><select name=\"group-id\"/><filter name=\"group-id\" type=\"drop\" value=\"1\"/></report-query>",
                "<report-query report=\"group-report\"/>"})
            assertTrue(admin.api(query(xml)).contains(invalid), xml);
        // a sco filter needs the view right on that sco
        String denied = "<status code=\"no-access\" subcode=\"denied\"/>";
        assertTrue(admin.api(query("<report-query report=\"training-status-report\"><select name=\"login\"/>"
                + "<filter name=\"sco-id\" type=\"=\" value=\"999999999\"/></report-query>")).contains(denied));

        // A new user with no rights; every report query is denied and the list is empty.
        String login = "dw" + System.nanoTime() + "@example.com";
        admin.api("principal-update&type=user&has-children=0&first-name=Dee&last-name=Wu&password=Secret-123&login=" + login);
        Licensed.Session plain = Licensed.login(login);
        for (String report : new String[] {"group-report", "disk-usage-report", "training-status-report"})
            assertTrue(plain.api(query("<report-query report=\"" + report + "\"><select name=\"account-id\"/></report-query>")).contains(denied), report);
        assertTrue(plain.api("report-dw-list").contains("<report-dw-list/>"));
    }

    @Test
    void theLicensedAccountHasItsEventExportTemplate() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        Context ctx = new Context("event-report");
        // The context is closed in finally even if a lookup or assertion fails.
        try {
            Id account = new Account().set(Account.ID, "7").getId(Account.ID);
            ReportExportTemplates template = ReportExportTemplateManager.getDefaultReportTemplate(ctx, account, ReportExportTemplates.REPORT_TYPE_EVENT_EXPORT);
            Id id = template.getId(ReportExportTemplates.TEMPLATE_ID);
            HashMap<Long, ReportExportTemplateColumns> columns = ReportExportTemplateManager.getReportExportTemplateColumns(ctx, id);
            // Columns are keyed 1 to 19, so 1L and 19L are the first and last.
            assertEquals(19, columns.size());
            assertEquals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_PRINCIPAL_ID, columns.get(1L).getString(ReportExportTemplateColumns.HEADER_ID));
            assertEquals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_SOCIAL_HEADER, columns.get(19L).getString(ReportExportTemplateColumns.HEADER_ID));

            // The template's database id is its ACL id.
            String rights = admin.api("permissions-info&acl-id=" + id.getDatabaseId());
            assertTrue(rights.contains("permission-id=\"manage\"") && rights.contains("permission-id=\"view\""), rights);
        } finally {
            ctx.close();
        }
    }
}
