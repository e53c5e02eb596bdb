package com.lanvadex.breeze.account;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;

import org.junit.jupiter.api.Test;

/**
 * account.Reports: the quota and usage reports of the account over what its users and meeting
 * sessions leave, and the usage reports of the data warehouse (report-dw-query-*) over rows a test
 * writes into its relations, as the outside source that fills them would.
 */
public class AccountReportsTest {

    /** Runs each statement (A stands for ACCOUNT) in one transaction of the server's context. */
    public static void write(long account, String... statements) throws Exception {
        // All statements run in one transaction. The commit comes only after every statement has
        // run.
        Context ctx = new Context("warehouse-rows");
        try {
            ctx.beginTrans();
            // \bA\b replaces only a standalone capital A. So "A + 1" becomes a number, while
            // 'Acme' or 'Ann Lee' stay as they are. A value holding A alone would be replaced too.
            for (String sql : statements)
                ctx.prepareStatement(sql.replaceAll("\\bA\\b", Long.toString(account))).executeUpdates();
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
    }

    /**
     * Returns "id login" joined by a space. Callers split on that space.
     */
    static String user(Licensed.Session admin) throws Exception {
        String login = "rep" + System.nanoTime() + "@example.com";
        String made = admin.api("principal-update&type=user&has-children=0&first-name=Ann&last-name=Lee&password=Secret-123&login=" + login);
        return find(made, "principal-id=\"(\\d+)\"") + " " + login;
    }

    @Test
    void theQuotaAndUsageReportsCountAUserAndAMeetingSession() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String[] user = user(admin).split(" ");
        String learners = find(admin.api("principal-list&filter-type=learners"), "principal-id=\"(\\d+)\"");
        admin.api("group-membership-update&group-id=" + learners + "&principal-id=" + user[0] + "&is-member=true");
        // the learners' member quota (licence.xml) counts the learners
        assertTrue(Long.parseLong(find(admin.api("report-learners-quota"), "<row used=\"(\\d+)\" limit=\"1000\"")) >= 1);
        assertTrue(admin.api("report-quotas").contains("quota-id=\"num-of-members-quota\""));

        // a session of a room: started as a launch starts it, the user in it as its host until
        // leaving, counted by the server's ticket count job, ended as the media server ends it
        String room = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        // A new meeting in the account's meetings folder, named per run.
        room = find(admin.api("sco-update&type=meeting&folder-id=" + room + "&name=Usage" + System.nanoTime()), "sco-id=\"(\\d+)\"");
        // The login leaves a row in pps_user_sessions. The transcript below uses its newest
        // session_id.
        Licensed.login(user[1]);
        Context ctx = new Context("meeting-session");
        try {
            // The asset's database id ties the transcript to this session.
            long asset = RoomAssetManager.startSession(ctx, ctx.fetch(new Sco().set(Sco.ID, room)), false).getDatabaseId();
            Statement session = ctx.prepareStatement("SELECT MAX(session_id) AS session_id FROM pps_user_sessions WHERE user_id = ?");
            session.setString(1, user[0]);
            Transcript entry = new Transcript();
            entry.set(Transcript.SCO_ID, room).set(Transcript.SESSION_ID, session.getRow().getString("session-id"))
                    .set(Transcript.PRINCIPAL_ID, user[0]).set(Transcript.ASSET_ID, asset)
                    .set(Transcript.PERMISSION, AclEntry.HOST).set(Transcript.STATUS, Transcript.STATUS_INCOMPLETE);
            // An incomplete host transcript stands for the user being in the room.
            ctx.beginTrans();
            ctx.update(entry);
            ctx.commitTrans();
            // the scheduler's sweep counts it, and writes the count once it has held for a few sweeps
            String counted = "acl-id=\"" + room + "\" transcript-count=\"1\"";
            // Polls every 250 ms for up to 30 s. On timeout the loop just ends, and the minutes
            // assertion further down fails.
            for (long end = System.currentTimeMillis() + 30_000; !admin.api("report-meeting-minutes&type=meeting").contains(counted)
                    && System.currentTimeMillis() < end;)
                Thread.sleep(250);

            String active = admin.api("report-active-meetings");
            assertTrue(active.contains("sco-id=\"" + room + "\" active-participants=\"1\""), active);
            assertTrue(admin.api("report-active-meeting-presenters&sco-id=" + room).contains("<sco sco-id=\"" + room + "\">"));
            assertTrue(admin.api("report-active-meeting-owners").contains("<status code=\"ok\"/>"));

            // The user leaves before the media server ends the session.
            ctx.beginTrans();
            ctx.update(new Transcript().set(Transcript.ID, entry.getString(Transcript.ID)).set(Transcript.DATE_CLOSED, ctx.getDate())
                    .set(Transcript.STATUS, Transcript.STATUS_COMPLETED));
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        // After this the room is gone from the active meetings.
        RTMPHandler.closeMeetingSession(room, "none");
        assertTrue(!admin.api("report-active-meetings").contains("sco-id=\"" + room + "\""));

        String users = admin.api("report-meeting-concurrent-users");
        assertTrue(users.contains("max-users=\""), users);
        String minutes = admin.api("report-meeting-minutes&type=meeting");
        assertTrue(minutes.contains("acl-id=\"" + room + "\" transcript-count=\"1\""), minutes);
        assertTrue(admin.api("report-meeting-minutes&type=account").contains("<row account-id=\"7\""));
        assertTrue(admin.api("report-account-overage-meeting-minutes&soft-limit=0").contains("<account account-id=\"7\""));
    }

    @Test
    void theWarehouseUsageReportsComputeFromItsRows() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // (nanoTime % 1000000) * 100 puts a between 900000000 and 999999900 in steps of 100. The
        // offsets A + 1 to A + 50 used below therefore stay inside this run's block. With 123456,
        // a is 912345600.
        long a = 900000000L + System.nanoTime() % 1000000L * 100;
        write(a, "INSERT INTO reporting_dim_active_accounts VALUES (A, 'Acme', 'acme.example.com', 0, '{true}', '{true}', '{false}', '{true}', '{true}', 'Ann Lee', 'ann@example.com')",
                "INSERT INTO reporting_view_meeting_minutes VALUES (A, '2025-01-06 10:00', '2025-01-06 11:00', 60), (A, '2025-01-07 10:00', '2025-01-07 10:30', 30)",
                "INSERT INTO reporting_view_meeting_sessions VALUES (1, A, '2025-01-06 10:00'), (1, A, '2025-01-06 10:01'), (2, A, '2025-01-08 10:00')",
                "INSERT INTO reporting_dim_users (user_id, account_id, first_name) VALUES (A + 1, A, 'Ann'), (A + 2, A, 'Bob')",
                "INSERT INTO reporting_dim_user_groups VALUES (A + 1, A + 10, A, '{live-admins}', 5, 2), (A + 2, A + 10, A, '{live-admins}', 5, 2)",
                "INSERT INTO reporting_dim_sco_details (sco_id, account_id, sco_type, sco_int_type, version_start_date, version_end_date)"
                        + " VALUES (A + 20, A, '{meeting}', 3, '2025-01-06 10:00', '2025-01-06 11:00'), (A + 21, A, '{meeting}', 3, '2025-01-07 10:00', '2025-01-07 10:20')",
                "INSERT INTO reporting_view_transcript_status VALUES (A + 20, A + 1, '{host}')",
                "INSERT INTO reporting_view_meeting_concurrent_user_quota VALUES (A, 10, '2025-01-01', '2025-12-31')",
                "INSERT INTO reporting_view_meeting_concurrent_usage VALUES (A, 8, '2025-01-06 10:00'), (A, 4, '2025-01-14 10:00')",
                "INSERT INTO reporting_view_rejected_users_count VALUES (A, 3, '2025-01-06 10:00'), (A, 2, '2025-01-07 10:00')",
                "INSERT INTO reporting_view_concurrent_cumulative_users VALUES (A, '{meeting}', 8, '2025-01-06 10:00')",
                "INSERT INTO reporting_view_seminar_license_concurrent_user_quota VALUES (A + 40, A, 20, '2025-01-01', '2025-12-31')",
                "INSERT INTO reporting_view_seminar_license_usage_frequency VALUES (A + 40, A, 4, '2025-01-06 10:00')",
                "INSERT INTO reporting_view_trainings_taken VALUES (A, A + 50, A + 1, '2025-01-06 10:00'), (A, A + 50, A + 1, '2025-01-07 10:00'), (A, A + 50, A + 2, '2025-01-07 10:00')");
        // A 14-day window starting on the earliest row's day.
        String q = "&account-id=" + a + "&start=2025-01-06&end=2025-01-20";

        // Session 1 has two participant rows and session 2 has one.
        assertTrue(admin.api("report-dw-query-account-meeting-sessions-stat" + q).contains("session-count=\"1\" session-id=\"1\" participants-count=\"2\""));
        String minutes = admin.api("report-dw-query-accounts-by-meeting-minutes" + q);
        // The two minute rows, 60 and 30, give 90.
        assertTrue(minutes.contains("total-meeting-attendance-minutes=\"90\""), minutes);
        String average = admin.api("report-dw-query-average-meeting-minutes" + q + "&split-period=7");
        // Computed from the sco versions of 60 and 20 minutes: 80 over 2 sessions averages 40.
        assertTrue(average.contains("account-meeting-minutes=\"80\" account-sessions-count=\"2\" account-avg-mins=\"40\""), average);
        String hosts = admin.api("report-dw-query-account-named-host-usage-summary" + q);
        // Only user A + 1 has a host transcript row, so one host is active and A + 2 is inactive.
        assertTrue(hosts.contains("active-host-count=\"1\" inactive-host-count=\"1\" not-assigned-host-license-count=\"3\""), hosts);
        String weekly = admin.api("report-dw-query-peak-concurrent-participants" + q + "&split-period=7");
        // With split-period 7 the periods start every seven days from start. Usage 8 falls in the
        // first period and 4 in the second, each against the quota row's limit of 10.
        assertTrue(weekly.contains("<row count=\"8\" limit=\"10\"><period>2025-01-06") && weekly.contains("<row count=\"4\" limit=\"10\"><period>2025-01-13"), weekly);
        String monthly = admin.api("report-dw-query-peak-concurrent-participants" + q + "&split-period=-1");
        // With split-period -1 rows are grouped by month, and the month's peak is 8.
        assertTrue(monthly.contains("<row count=\"8\" limit=\"10\"><period>01-2025</period>"), monthly);
        // The rejected counts 3 and 2 both fall in the first period, giving 5.
        assertTrue(admin.api("report-dw-query-reject-count" + q + "&split-period=7").contains("<row reject-count=\"5\"><period>2025-01-06"));
        String attendees = admin.api("report-dw-query-accounts-concurrent-attendees-usage" + q);
        assertTrue(attendees.contains("reject-count=\"5\""), attendees);
        // Three training rows by two users give count 2.
        assertTrue(admin.api("report-dw-query-trainings-taken" + q + "&split-period=-1").contains("<row count=\"2\"><period>01-2025"));
        String usage = admin.api("report-dw-query-seminar-license-usage-count&seminar-license-id=" + (a + 40) + "&start=2025-01-06&end=2025-01-20&time-unit=monthly");
        // The frequency row's 4, looked up by seminar-license-id rather than by account.
        assertTrue(usage.contains("<row session-count=\"4\"><time-point>01-2025"), usage);
    }

    @Test
    void theReportsRightsAndInputChecks() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        Licensed.Session plain = Licensed.login(user(admin).split(" ")[1]);
        String denied = "<status code=\"no-access\" subcode=\"denied\"/>";
        for (String action : new String[] {"report-quotas", "report-learners-quota", "report-meeting-minutes&type=account",
                "report-active-meetings", "report-dw-query-accounts-concurrent-host-usage&start=2025-01-01&end=2025-01-20",
                "report-account-usage&account-id=7&report-type=report-dw-query-new-trainings"})
            assertTrue(plain.api(action).contains(denied), action);

        assertTrue(admin.api("report-meeting-minutes").contains("<invalid field=\"type\" type=\"long\" subcode=\"missing\"/>"));
        assertTrue(admin.api("report-meeting-minutes&type=sco").contains("<invalid field=\"type\" type=\"string\" subcode=\"illegal-operation\"/>"));
        assertTrue(admin.api("report-account-overage-meeting-minutes").contains("<invalid field=\"soft-limit\""));
        assertTrue(admin.api("report-account-usage&report-type=report-dw-query-new-trainings").contains("<invalid field=\"account-id\""));
        String notSupported = "<status code=\"not-supported\"/>";
        assertTrue(admin.api("report-account-usage&account-id=7&report-type=no-such-report").contains(notSupported));
        // A split period of 0 is refused.
        assertTrue(admin.api("report-account-usage&account-id=7&report-type=report-dw-query-new-trainings&split-period=0").contains(notSupported));
        // An end before the start is refused.
        assertTrue(admin.api("report-dw-query-average-meeting-minutes&account-id=7&start=2025-02-01&end=2025-01-01&split-period=7").contains(notSupported));
        // the account has no concurrent-attendee pricing model (account field 103)
        assertTrue(admin.api("report-account-usage&account-id=7&report-type=report-dw-query-reject-count").contains("<status code=\"no-data\"/>"));
        // A window that crosses a month gives one period per month.
        String trainings = admin.api("report-account-usage&account-id=7&report-type=report-dw-query-new-trainings&start=2025-01-06&end=2025-02-20");
        assertTrue(trainings.contains("<period>01-2025</period>") && trainings.contains("<period>02-2025</period>"), trainings);

        // The flag is a static shared by every test, so it is restored in finally.
        String disabled = ConfigProperty.reportingFeatureDisabled;
        ConfigProperty.reportingFeatureDisabled = "true";
        try {
            assertTrue(admin.api("report-dw-query-new-trainings&account-id=7&start=2025-01-06&end=2025-01-20&split-period=7").contains(denied));
        } finally {
            ConfigProperty.reportingFeatureDisabled = disabled;
        }
    }
}
