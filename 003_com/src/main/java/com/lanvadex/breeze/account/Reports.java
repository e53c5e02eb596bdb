/*
 * Exposes a family of reporting actions, each a nested handler that reads parameters from the
 * request, checks a permission, calls a data-access method and adds the resulting row or rows to
 * the response under a named element. The static initializer creates one instance of every
 * handler. Many table-style handlers write default paging and sorting keys into the request before
 * building a Filter from it, so the Filter sees those defaults. AccountUsageReports is a single
 * entry point that picks a target by the report-type parameter, validates the license and clamps
 * the date range, writes the adjusted start, end and split-period back into the same request, and
 * forwards it with ctx.dispatch to the handler of that name. The target handler therefore reads
 * the rewritten values, and the request and response are shared between the two handlers.
 */
package com.lanvadex.breeze.account;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.TranscriptDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Sco;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Reports extends ActionDispatcher {

    /**
     * Request keys for the report range. AccountUsageReports overwrites both before forwarding,
     * and the dated handlers read them back, so the two constants must stay in step with the names
     * those handlers read.
     */
    private static final String FROM_DATE = "start";
    private static final String TO_DATE = "end";

    static {
        // Creates one instance of each of the thirty nested handler classes when Reports is
        // initialized; the references are dropped at once, so any effect comes from the
        // ActionHandler constructor alone.
        new ReportMeetingConcurrentUsers();
        new ReportQuotas();
        new ReportActiveSeminarLiceseCount();
        new ReportLearnersQuota();
        new ReportLearnersQuotaForAccount();
        new ReportBurstPackQuota();
        new ReportActiveMeetings();
        new ReportActiveMeetingOwners();
        new ReportActiveMeetingPresenters();
        new ReportAccountOverageMeetingMinutes();
        new ReportMeetingMinutes();
        new ReportActiveHost();
        new ReportParticipantsDistributionSlab();
        new ReportPeakConcurrentParticipants();
        new ReportRejectCount();
        new ReportAverageMeetingMinutes();
        new ReportAccountsByMeetingMinutes();
        new ReportAccountsConcurrentAttendeeUsage();
        new ReportAccountsConcurrentHostUsage();
        new ReportAccountsStorageQuotaUsage();
        new ReportAccountsUsageChange();
        new ReportAccountMeetingSessionsStat();
        new ReportAccountNamedHostUsageSummary();
        new ReportNamedHostUsageDetails();
        new ReportAccountUsageSeminarActiveHosts();
        new ReportSeminarLicensePeakConcurrentParticipants();
        new ReportSeminarLicenseUsageCount();
        new ReportTrainingsTaken();
        new ReportNewTrainings();
        new AccountUsageReports();
    }

    /**
     * Granularity for the seminar license reports, parsed from the time-unit request parameter.
     */
    public static enum TimeUnit {
        WEEKLY,
        MONTHLY;

        @Override
        public String toString(){
            // Lowercases the constant name and turns underscores into hyphens, so WEEKLY prints as
            // weekly.
            return super.toString().toLowerCase().replace('_', '-');
        }

        public static TimeUnit valueOfCustom(String customName) {
            // Inverse of toString: "monthly" is uppercased to MONTHLY and resolved with
            // Enum.valueOf; an unknown name throws IllegalArgumentException and a null argument
            // throws NullPointerException from toUpperCase.
            return TimeUnit.valueOf(customName.toUpperCase().replace('-', '_'));
        }
    }

    /**
     * Shared by all nested handlers; only ReportLearnersQuotaForAccount writes to it.
     */
    private static final Logger logger = LogManager.getLogger(Reports.class);

    /**
     * Reports the maximum number of concurrent users for one account over a trailing window.
     */
    private static class ReportMeetingConcurrentUsers extends ActionHandler {

        @Override
        public String getName() {
            return "report-meeting-concurrent-users";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            //only account.manage-permission is needed for login as ra
            //if account-id has been provided take it else use account-id from context

            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            // The Account row wraps only the id; it is built so the permission check receives an
            // Account object rather than a bare id.
            Account account = new Account(accountId);
            // Checked before any query, so a caller without this permission on the chosen account
            // gets an exception and no data.
            ctx.checkPermissions(1024L, account);

            // Window length, 30 when the request omits it, passed unchanged as the third argument
            // of the transcript query.
            long reportLength = req.contains("length") ? req.getLong("length") : 30;

            // NoData from the query is swallowed, so an account without usage yields a successful
            // response with no report element instead of an error.
            try {
                Row maxUsers = TranscriptDAL.getMaxUsersForAccount(ctx, account.getId(Account.ID), reportLength); //TODO Change this to custom report
                resp.add("report-meeting-concurrent-users", maxUsers);
            } catch (StatusException.NoData e) {
                //there are no usage data to report, this is not an error
            }
        }
    }

    /**
     * Quota report for an ACL id taken from the request, or for the caller's own account when none
     * is given.
     */
    private static class ReportQuotas extends ActionHandler {

        @Override
        public String getName() {
            return "report-quotas";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            //only account.manage-permission is needed for login as ra
            //if account-id has been provided take it else use account-id from context
            Id aclId = req.contains(Acl.ID) ? req.getId(Acl.ID) : ctx.getAccount();
            // Two-stage permission check: the first check targets the requested ACL; if it throws
            // and the caller is not a limited admin, the original exception is rethrown unchanged.
            try {
                ctx.checkPermissions(1024L, aclId);
            } catch (Exception e) {
                if (!ctx.isLimitedAdmin()) {
                    throw e;
                }
                // Limited admins are checked again with a different permission against their own
                // account rather than the requested id; if this passes, the report below is still
                // built for aclId.
                ctx.checkPermissions(4L, ctx.getAccount());
            }

            // Defaults to false; it only becomes true when the key is present and parses as true,
            // so absence and an explicit false behave the same.
            boolean showExpiredQuotas = false;

            if (req.contains("show-expired-quotas") && req.getBoolean("show-expired-quotas")) {
                showExpiredQuotas = true;
            }

            // Each quota comes back under the quota child element; the whole request is also
            // handed to the DAL, which may read further parameters from it.
            resp.add("report-quotas", "quota",
                    AccountDAL.getAccountQuotaReport(ctx, req, aclId, showExpiredQuotas));
        }

    }

    /**
     * Returns counts of active shared seminar licenses and events, only for accounts that
     * AccountUtils.isSku23 accepts.
     */
    private static class ReportActiveSeminarLiceseCount extends ActionHandler {

        @Override
        public String getName() {
            return "report-active-seminar-license-count";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            boolean isSku23 = AccountUtils.isSku23(ctx, accountId);
            // For accounts that do not pass isSku23 the handler returns before any permission
            // check and adds nothing to the response.
            if(!isSku23){
                return;
            }

            // Account-level permission first; failing that, the caller may still pass by holding
            // the same permission on the sco named by sco-id.
            try {
                ctx.checkPermissions(4L, accountId);

            } catch (Exception e) {
                // if user doesn't have permission to view seminars statistics for an account
                // then verify if they are trying to view their own statistics
                if (!req.contains("sco-id")) {
                    // Without a sco-id there is nothing to fall back on, so the original failure
                    // is wrapped in a plain Exception and rethrown.
                    throw new Exception(e);
                }

                // Only the permission check uses this sco id; the counts below are still computed
                // for the whole account.
                Id scoId = req.getId("sco-id");
                ctx.checkPermissions(4L, scoId);
            }

            // Builds a single row holding both counts; the DAL results are unboxed with longValue
            // before being stored.
            Row activeSeminarLicese = Row.emptyRow();
            activeSeminarLicese.set("shared-licenses", AccountDAL.getActiveSeminarLicenseCount(ctx, accountId).longValue());
            activeSeminarLicese.set("shared-events", AccountDAL.getActiveEventLicenseCount(ctx, accountId).longValue());

            resp.add("active-seminar-license", activeSeminarLicese);

        }
    }

    /**
     * Learners quota for the caller's own account only; no account id is read from the request.
     */
    private static class ReportLearnersQuota extends ActionHandler {

        @Override
        public String getName() {
            return "report-learners-quota";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            //check for an "administrator privileges" permission on the account
            ctx.checkPermissions(1024L, ctx.getAccount());
            // The DAL overload without an id works from the context, matching the permission check
            // on ctx.getAccount above.
            resp.add("report-learners-quota", "row", AccountDAL.getAccountLearnersQuota(ctx));
        }
    }

    /**
     * Same learners quota as report-learners-quota, but for any account id the caller has the
     * permission on.
     */
    private static class ReportLearnersQuotaForAccount extends ActionHandler {

        @Override
        public String getName() {
            return "report-learners-quota-for-account";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 2;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            //if account id has not been passed set reqAccountId to account id from context
            Id reqAccountId = null;

            // An explicit account-id wins; otherwise the context account is used and the fallback
            // is logged at info level.
            if (req.contains(Account.ID)) {
                reqAccountId = req.getId(Account.ID);
            }
            else {
                logger.info("Account id for report-learners-quota-for-account API wasn't supplied. Using account id from Context.");
                reqAccountId = ctx.getAccount();
            }
            // Checked after the id is chosen, so the permission always applies to the account that
            // will be queried.
            ctx.checkPermissions(1024L, reqAccountId);
            resp.add("report-learners-quota", "row", AccountDAL.getAccountLearnersQuota(ctx, reqAccountId));
        }
    }

    /**
     * Burst pack quota for the caller's own account, with the permission checked on that same
     * account.
     */
    private static class ReportBurstPackQuota extends ActionHandler {

        @Override
        public String getName() {
            return "report-burst-pack-quota";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            //check for an "administrator privileges" permission on the account
            ctx.checkPermissions(1024L, ctx.getAccount());
            resp.add("report-burst-pack-quota", "row", AccountDAL.getAccountBurstPackQuota(ctx));
        }
    }

    /**
     * Lists active meetings for an account, optionally narrowed to one sco.
     */
    private static class ReportActiveMeetings extends ActionHandler {

        @Override
        public String getName() {
            return "report-active-meetings";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Account id comes from the request when present, otherwise from the context.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            Account account = new Account(accountId);
            // The Sco is built from the whole request only when sco-id is present; otherwise it
            // stays null and the DAL receives null.
            Sco sco = req.contains(Sco.ID) ? new Sco(req) : null;
            // The permission target switches: with a sco the check is against that sco, without
            // one against the account.
            ctx.checkPermissions(4L, sco == null ? account : sco);

            // The request is also passed through so the DAL can apply further parameters; each
            // meeting is added under the sco child element.
            resp.add("report-active-meetings", "sco", AccountDAL.getAccountActiveMeetings(ctx, accountId, sco, req));
        }
    }

    private static class ReportActiveMeetingOwners extends ActionHandler {

        @Override
        public String getName() {
            return "report-active-meeting-owners";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Ignores any account-id in the request; owners are always listed for the caller's own
            // account.
            Account account = new Account(ctx.getAccount());
            ctx.checkPermissions(1024L, account);

            // Rows are added under the sco element, as in the other active meeting reports.
            resp.add("report-active-meeting-owners", "sco", AccountDAL.getAccountActiveMeetingsOwners(ctx, account.getId(Account.ID)));
        }
    }

    private static class ReportActiveMeetingPresenters extends ActionHandler {

        @Override
        public String getName() {
            return "report-active-meeting-presenters";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Same account and optional sco resolution as report-active-meetings, but with a
            // different permission value in the check.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            Account account = new Account(accountId);
            Sco sco = req.contains(Sco.ID) ? new Sco(req) : null;
            // As in report-active-meetings, a present sco replaces the account as the permission
            // target.
            ctx.checkPermissions(1024L, sco == null ? account : sco);

            resp.add("report-active-meeting-presenters", "sco", AccountDAL.getAccountActiveMeetingPresenters(ctx, account.getId(Account.ID), sco));
        }
    }

    /**
     * Overage meeting minutes for the caller's account; the permission is checked on the context
     * account.
     */
    private static class ReportAccountOverageMeetingMinutes extends ActionHandler {

        @Override
        public String getName() {
            return "report-account-overage-meeting-minutes";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 2;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.checkPermissions(1024L, ctx.getAccount());

            // Receives the raw request, so any range or filter parameters are read inside the DAL
            // rather than here.
            resp.add("report-account-overage-meeting-minutes", "account", AccountDAL.getAccountOverageMeetingMinutesUsed(ctx, req));
        }
    }

    /**
     * Meeting minutes used by the caller's account, one element per returned row.
     */
    private static class ReportMeetingMinutes extends ActionHandler {

        @Override
        public String getName() {
            return "report-meeting-minutes";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 2;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.checkPermissions(1024L, ctx.getAccount());

            // The DAL reads its own parameters from the request; this handler only checks the
            // permission and wraps the rows.
            Rows minutesUsed = AccountDAL.getAccountMeetingMinutesUsed(ctx, req);
            resp.add("report-meeting-minutes", "row", minutesUsed);
        }
    }

    /**
     * Active meeting host counts over a date range split into periods; also reached through
     * AccountUsageReports, which fills in start and end first.
     */
    private static class ReportActiveHost extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-active-meeting-host-counts";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // The feature switch is compared with equals, so only the exact lowercase string true
            // disables the report; any other value leaves it enabled.
            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            // All four parameters are read without a contains check; when forwarded by
            // AccountUsageReports, start, end and split-period have already been written into the
            // request.
            Id accountId = req.getId(Account.ID);
            Date startDate = req.getDate(FROM_DATE);
            Date endDate = req.getDate(TO_DATE);
            long splitPeriod = req.getLong("split-period");

            // split-period arrives as -1 when AccountUsageReports forwarded a request without one;
            // the value is passed to the DAL unchanged.
            Rows rows = AccountDAL.getActiveHostList(ctx, accountId, startDate, endDate, splitPeriod);
            resp.add("report-dw-query-active-meeting-host-counts", "row", rows);
        }
    }

    /**
     * Participant distribution slabs for one account together with the same slabs across all
     * accounts, for comparison.
     */
    private static class ReportParticipantsDistributionSlab extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-participant-distribution-slab";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            // No permission check is made here; the feature switch above is the only gate in this
            // handler.
            Id accountId = req.getId(Account.ID);
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);

            //request for specifc account
            Rows rows = AccountDAL.getParticipantDistributionSlabs(ctx, accountId, begin, end);

            //change response name and add results to response object
            resp.add("report-dw-query-account-participant-distribution-slab", "row", rows);

            //request for the summation of account unique users against sat sites
            rows = AccountDAL.getParticipantDistributionSlabs(ctx, null, begin, end);

            //change response name and add new results to response object
            resp.add("report-dw-query-hosted-participant-distribution-slab", "row", rows);
        }
    }

    /**
     * Peak concurrent participants per period for an account, plus the hosted trend for the same
     * range and period.
     */
    private static class ReportPeakConcurrentParticipants extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-peak-concurrent-participants";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Same exact-match feature switch as the other data warehouse reports.
            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            // AccountUsageReports forwards here only after clamping start to the quota begin date
            // and end to the current time and to the account expiry.
            Id accountId = req.getId(Account.ID);
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);
            long splitPeriod = req.getLong("split-period");

            //request for account usage
            Rows rows = AccountDAL.getMeetingPeakConcurrentParticipants(ctx, accountId, begin, end, splitPeriod);

            //modify the response name and add to response object
            resp.add("report-dw-duery-peak-concurrent-participants", "row", rows);

            //request for account share on hosted environment
            Rows hostedRows = AccountDAL.getMeetingPeakConcurrentParticipantsHostedTrend(ctx, accountId, begin, end, splitPeriod);

            //modify the response name and add to response object
            resp.add("report-dw-duery-peak-concurrent-participants-hosted-trend", "row", hostedRows);
        }
    }

    /**
     * Reject count per period for one account; the element name matches the action name.
     */
    private static class ReportRejectCount extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-reject-count";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Raises NoAccess.Denied when reporting is switched off, before any parameter is read.
            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            // Reached through AccountUsageReports only when the account has a concurrent-attendee
            // license with an unexpired quota, and with start and end already clamped.
            Id accountId = req.getId(Account.ID);
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);
            long splitPeriod = req.getLong("split-period");

            //query to pull the reject count
            Rows rows = AccountDAL.getRejectCount(ctx, accountId, begin, end, splitPeriod);

            //add the data to resp
            resp.add("report-dw-query-reject-count", "row", rows);
        }
    }

    /**
     * Average meeting minutes per period, optionally with the hosted trend, with the end date
     * capped at the current time.
     */
    private static class ReportAverageMeetingMinutes extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-average-meeting-minutes";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            Id accountId = req.getId(Account.ID);
            // Defaults to false when hosted-trend is absent and is passed to the DAL as the last
            // argument.
            Boolean needHostedTrend = false;
            if (req.contains("hosted-trend")) {
                needHostedTrend = req.getBoolean("hosted-trend");
            }
            // Non-positive periods fall back to 7: a request forwarded by AccountUsageReports
            // without split-period carries -1, which becomes 7 here, while 14 stays 14.
            long splitPeriod = req.getLong("split-period");
            splitPeriod = splitPeriod > 0 ? splitPeriod : 7;

            Date startDate = req.getDate(FROM_DATE);

            // Taken once so the cap and the fallback below use the same instant.
            Date curDate = new Date();

            Date endDate;
            // An end in the future is capped to now; a StatusException from reading end is treated
            // as no end and also gives now.
            try {
                endDate = req.getDate(TO_DATE);
                endDate = endDate.after(curDate) ? curDate : endDate;
            } catch(StatusException e){
                endDate = curDate;
            }

            // A start after the capped end is rejected with NotSupported; for example a start of
            // tomorrow with no end resolves to end equals now and fails here, while equal dates
            // pass.
            if (startDate.after(endDate)) {
                throw new StatusException.NotSupported();
            }

            // The hosted trend flag decides inside the DAL whether the comparison series is
            // included.
            Rows rows = AccountDAL.getAverageMeetingMinutes(ctx, accountId, startDate, endDate, splitPeriod, needHostedTrend);
            resp.add("report-dw-query-average-meeting-minutes", "row", rows);
        }
    }

    /**
     * Pages accounts by total meeting attendance minutes within a date range, filtered by a
     * minutes threshold.
     */
    private static class ReportAccountsByMeetingMinutes extends ActionHandler {
        /**
         * Public so AccountUsageReports can match report-type against it and dispatch to the same
         * string.
         */
        public static final String NAME = "report-dw-query-accounts-by-meeting-minutes";

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Account id is optional here; null means the query covers all accounts.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : null;
            Date dateFrom = req.getDate(FROM_DATE);
            Date dateTo = req.getDate(TO_DATE);

            // Paging defaults of 0 and 10 are written into the request itself because the Filter
            // built below reads them from there.
            if(!req.contains("filter-start")){
                req.set("filter-start", 0L);
            }

            if(!req.contains("filter-rows")){
                req.set("filter-rows", 10L);
            }

            // Threshold bounds default to the widest range: 0 up to Long.MAX_VALUE.
            long thresholdLow = req.contains("total-meeting-attendance-minutes-min")
                                ? req.getLong("total-meeting-attendance-minutes-min")
                                : 0;
            long thresholdHigh = req.contains("total-meeting-attendance-minutes-max")
                                ? req.getLong("total-meeting-attendance-minutes-max")
                                : Long.MAX_VALUE;

            // A default descending sort on total attendance minutes is added only when no request
            // key starts with sort-; any caller-given sort key suppresses it.
            if(!Arrays.stream(req.columns()).anyMatch(k -> k.startsWith("sort-"))){
                req.set("sort-total-meeting-attendance-minutes", "desc");
            }

            // Looking at one account, either by account-id or filter-account-id, drops the
            // threshold so that account is returned whatever its minutes.
            if ((accountId != null) || req.contains("filter-account-id")) {
                thresholdLow = 0;
                thresholdHigh = Long.MAX_VALUE;
            }

            // Formats the bounds into an SQL range clause; with min 100 and max 500 the text is
            // total_meeting_attendance_minutes BETWEEN 100 AND 500.
            String thresholdFilter = String.format("total_meeting_attendance_minutes BETWEEN %d AND %d", thresholdLow, thresholdHigh);

            // Built after all defaults are written, so the paging and sort keys added above are
            // part of the Filter.
            Filter filter = new Filter(req, false, false);
            Rows rows = AccountDAL.getAccountsByMeetingMinutes(ctx, dateFrom, dateTo, thresholdFilter, accountId, filter);
            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Pages accounts by the percentage of their concurrent attendee quota used in a date range.
     */
    protected static class ReportAccountsConcurrentAttendeeUsage extends ActionHandler {
        private static final String NAME = "report-dw-query-accounts-concurrent-attendees-usage";
        /**
         * Request keys for the percent range; ReportAccountsStorageQuotaUsage reads the same keys
         * through these constants.
         */
        private static final String PERC_USED_MIN = "perc-used-min";
        private static final String PERC_USED_MAX = "perc-used-max";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Permission is checked on the caller's own account, not on any account-id given in
            // the request.
            ctx.checkPermissions(576460752303423488L, ctx.getAccount());

            // Defaults the page to its first ten rows unless the request sets them.
            if(!req.contains("filter-start")){
                req.set("filter-start", 0L);
            }

            if(!req.contains("filter-rows")){
                req.set("filter-rows", 10L);
            }

            Date dateFrom = req.getDate(FROM_DATE);
            Date dateTo = req.getDate(TO_DATE);

            // When no key starts with sort-, a descending sort9-perc-used entry is written into
            // the request before the Filter reads it.
            if(!Arrays.stream(req.columns()).anyMatch(k -> k.startsWith("sort-"))){
                req.set("sort9-perc-used", "desc");
            }

            // Without explicit bounds only accounts between 90 and 1000 percent are listed.
            long thresholdMin = req.contains(PERC_USED_MIN)
                                ? req.getLong(PERC_USED_MIN)
                                : 90L;
            long thresholdMax = req.contains(PERC_USED_MAX)
                                ? req.getLong(PERC_USED_MAX)
                                : 1000L;

            // Optional; null lets the query span all accounts.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : null;

            // Targeting one account widens the range to 0 through Integer.MAX_VALUE so that
            // account appears whatever its usage.
            if ((accountId != null) || req.contains("filter-account-id")) {
                thresholdMin = 0;
                thresholdMax = Integer.MAX_VALUE;
            }

            // With the defaults this yields perc_used BETWEEN 90 AND 1000.
            String thresholdFilter = "perc_used BETWEEN " + thresholdMin + " AND " + thresholdMax;
            Filter filter = new Filter(req, false, false);

            // The Filter carries paging and sort; the threshold clause and account id are passed
            // separately.
            Rows rows = AccountDAL.getAccountsConcurrentAttendeesUsage(ctx, thresholdFilter, accountId, dateFrom, dateTo, filter);
            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Pages accounts by concurrent host usage in a date range; unlike the attendee report it
     * applies no percent threshold.
     */
    protected static class ReportAccountsConcurrentHostUsage extends ActionHandler {
        private static final String NAME = "report-dw-query-accounts-concurrent-host-usage";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Same permission value as the attendee usage report, checked on the caller's own
            // account.
            ctx.checkPermissions(576460752303423488L, ctx.getAccount());

            if(!req.contains("filter-start")){
                req.set("filter-start", 0L);
            }

            if(!req.contains("filter-rows")){
                req.set("filter-rows", 10L);
            }

            Date dateFrom = req.getDate(FROM_DATE);
            Date dateTo = req.getDate(TO_DATE);

            // Default descending sort on sort9-session-count, added only when no key starts with
            // sort-.
            if(!Arrays.stream(req.columns()).anyMatch(k -> k.startsWith("sort-"))){
                req.set("sort9-session-count", "desc");
            }

            // Null account id queries all accounts.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : null;

            Filter filter = new Filter(req, false, false);
            Rows rows = AccountDAL.getAccountsConcurrentHostUsage(ctx, accountId, dateFrom, dateTo, filter);

            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Pages accounts by storage quota use, filtered by a percent range; no date range is read.
     */
    private static class ReportAccountsStorageQuotaUsage extends ActionHandler {
        public static final String NAME = "report-accounts-storage-quota-usage";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // No permission check is made in this handler itself.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : null;

            if(!req.contains("filter-start")){
                req.set("filter-start", 0L);
            }

            if(!req.contains("filter-rows")){
                req.set("filter-rows", 10L);
            }

            // Both bounds are read without a contains check and have no defaults here, unlike the
            // concurrent attendee report which falls back to 90 and 1000.
            long thresholdMin = req.getLong(ReportAccountsConcurrentAttendeeUsage.PERC_USED_MIN);
            long thresholdHigh = req.getLong(ReportAccountsConcurrentAttendeeUsage.PERC_USED_MAX);

            // Default descending sort on sort-perc-used unless the request already has a sort-
            // key.
            if(!Arrays.stream(req.columns()).anyMatch(k -> k.startsWith("sort-"))){
                req.set("sort-perc-used", "desc");
            }

            // As in the other threshold reports, a single-account request removes the percent
            // range.
            if ((accountId != null) || req.contains("filter-account-id")) {
                thresholdMin = 0;
                thresholdHigh = Integer.MAX_VALUE;
            }

            // For example perc-used-min 50 and perc-used-max 80 give perc_used BETWEEN 50 AND 80.
            String thresholdFilter = "perc_used BETWEEN " + thresholdMin + " AND " + thresholdHigh;
            Filter filter = new Filter(req, false, false);
            Rows rows = AccountDAL.getAccountsStorageQuotaUsage(ctx, thresholdFilter, accountId, filter);
            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Compares each account's usage between a later and an earlier date range and pages accounts
     * by percent change.
     */
    private static class ReportAccountsUsageChange extends ActionHandler {
        public static final String NAME = "report-dw-query-accounts-usage-change";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Declared without final because filter-account-id may replace a null value further
            // down.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : null;

            if(!req.contains("filter-start")){
                req.set("filter-start", 0L);
            }

            if(!req.contains("filter-rows")){
                req.set("filter-rows", 10L);
            }

            // Four range dates define the later and earlier periods; all are read without contains
            // checks.
            final Date laterFrom = req.getDate("later-date-from");
            final Date laterTo = req.getDate("later-date-to");
            final Date earlierFrom = req.getDate("earlier-date-from");
            final Date earlierTo = req.getDate("earlier-date-to");
            // change-percent is required only when no account-id is given; for a single account it
            // is fixed at 100.
            final long changePercent = (accountId == null) ? req.getLong("change-percent") : 100L;

            // The default sort depends on the request shape: with no account, a change below 100
            // sorts ascending and anything else descending, so 80 gives asc and 150 gives desc;
            // with an account it sorts by account id descending.
            if(!Arrays.stream(req.columns()).anyMatch(k -> k.startsWith("sort-"))){
                if (accountId == null) {
                    req.set("sort-change-percent", (changePercent < 100L) ? "asc" : "desc");
                } else {
                    req.set("sort-account-id", "desc");
                }
            }

            // Runs after the sort default, so a request with only filter-account-id still reads
            // change-percent and still gets the change-percent sort before this id is used for the
            // query.
            if ((accountId == null) && req.contains("filter-account-id")) {
                accountId = req.getId("filter-account-id");
            }

            // Built last so it sees the paging and sort defaults written above.
            Filter filter = new Filter(req, false, false);
            Rows rows = AccountDAL.getAccountsUsageChange(ctx, laterFrom, laterTo, earlierFrom, earlierTo, changePercent, accountId, filter);
            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Meeting session statistics for one account in a date range.
     */
    private static class ReportAccountMeetingSessionsStat extends ActionHandler {
        public static final String NAME = "report-dw-query-account-meeting-sessions-stat";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Account id, start and end are read without contains checks.
            Id accountId = req.getId(Account.ID);
            Date dateFrom = req.getDate(FROM_DATE);
            Date dateTo = req.getDate(TO_DATE);

            // Sessions are counted from 2 participants upward unless min-participants-count says
            // otherwise.
            long minParticipantCount = req.contains("min-participants-count")
                    ? req.getLong("min-participants-count")
                    : 2L;

            Rows rows = AccountDAL.getAccountMeetingSessionsStat(ctx, dateFrom, dateTo, accountId, minParticipantCount);
            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Named host usage summary for one account over a date range.
     */
    private static class ReportAccountNamedHostUsageSummary extends ActionHandler {
        public static final String NAME = "report-dw-query-account-named-host-usage-summary";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Permission is checked on the caller's own account before the requested account id is
            // read.
            ctx.checkPermissions(576460752303423488L, ctx.getAccount());
            Id accountId = req.getId(Account.ID);
            Date dateFrom = req.getDate(FROM_DATE);
            Date dateTo = req.getDate(TO_DATE);

            Rows rows = AccountDAL.getAccountNamedHostUsageSummary(ctx, accountId, dateFrom, dateTo);
            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Pages named host usage details, optionally for one account, over a date range.
     */
    private static class ReportNamedHostUsageDetails extends ActionHandler {
        public static final String NAME = "report-dw-query-named-host-usage-details";

        @Override
        public final String getName() {
            return NAME;
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Same permission value and target as the summary report.
            ctx.checkPermissions(576460752303423488L, ctx.getAccount());

            if(!req.contains("filter-start")){
                req.set("filter-start", 0L);
            }

            if(!req.contains("filter-rows")){
                req.set("filter-rows", 10L);
            }

            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : null;
            Date dateFrom = req.getDate(FROM_DATE);
            Date dateTo = req.getDate(TO_DATE);

            // Default descending sort on sort-session-count unless a sort- key is already present.
            if(!Arrays.stream(req.columns()).anyMatch(k -> k.startsWith("sort-"))){
                req.set("sort-session-count", "desc");
            }

            // Unlike the other paged reports this uses the one-argument Filter constructor.
            Filter filter = new Filter(req);
            Rows rows = AccountDAL.getAccountNamedHostUsageDetails(ctx, accountId, dateFrom, dateTo, filter);

            resp.add(getName(), "row", rows);
        }
    }

    /**
     * Active seminar hosts per period for an account, optionally for one seminar license, with the
     * end capped at the current time.
     */
    private static class ReportAccountUsageSeminarActiveHosts extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-seminar-active-hosts";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Exact-match feature switch, as in the other data warehouse reports.
            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            Id accountId = req.getId(Account.ID);
            long splitPeriod = req.getLong("split-period");
            // Stays null when seminar-license-id is absent, and the DAL receives null.
            Id seminarLicenseId = null;
            if (req.contains("seminar-license-id")) {
                seminarLicenseId = req.getId("seminar-license-id");
            }

            Date startDate = req.getDate(FROM_DATE);

            Date curDate = new Date();

            // Future end dates become now; a StatusException while reading end also gives now.
            Date endDate;
            try {
                endDate = req.getDate(TO_DATE);
                endDate = endDate.after(curDate) ? curDate : endDate;
            } catch(StatusException e){
                endDate = curDate;
            }

            // Start after the capped end is rejected; equal dates pass.
            if (startDate.after(endDate)) {
                throw new StatusException.NotSupported();
            }

            Rows rows = AccountDAL.getSeminarActiveHosts(ctx, accountId, seminarLicenseId, startDate, endDate, splitPeriod);
            resp.add("report-dw-query-seminar-active-hosts", "row", rows);
        }
    }

    /**
     * Peak concurrent participants for one seminar license per week or month, plus the hosted
     * trend for the same range.
     */
    private static class ReportSeminarLicensePeakConcurrentParticipants extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-seminar-license-peak-concurrent-participants";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id seminarLicense = req.getId("seminar-license-id");
            // time-unit is parsed separately for each query below; a value other than weekly or
            // monthly in any case throws IllegalArgumentException before the first query runs.
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);

            //request for specific seminar license
            Rows rows = AccountDAL.getSeminarLicensePeakConcurrentParticipants(
                    ctx,
                    seminarLicense,
                    begin,
                    end,
                    TimeUnit.valueOfCustom(req.getString("time-unit"))
            );

            //add results to response object
            resp.add("report-dw-query-seminar-license-peak-concurrent-participants", "row", rows);

            //request for the hosted trend
            rows = AccountDAL.getSeminarLicensePeakConcurrentParticipantsHostedTrend(
                    ctx,
                    begin,
                    end,
                    TimeUnit.valueOfCustom(req.getString("time-unit"))
            );

            //add new results to response object
            resp.add("report-dw-query-seminar-license-peak-concurrent-participants-hosted-trend", "row", rows);
        }
    }

    /**
     * Usage count for one seminar license per week or month, plus the hosted trend over the same
     * range.
     */
    private static class ReportSeminarLicenseUsageCount extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-seminar-license-usage-count";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 2;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Read without a contains check; the hosted trend query below does not use it.
            Id seminarLicense = req.getId("seminar-license-id");
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);

            //request for specific seminar license
            Rows rows = AccountDAL.getSeminarLicenseUsageCount(
                    ctx,
                    seminarLicense,
                    begin,
                    end,
                    TimeUnit.valueOfCustom(req.getString("time-unit"))
            );

            //add results to response object
            resp.add("report-dw-query-seminar-license-usage-count", "row", rows);

            //request for the hosted trend
            rows = AccountDAL.getSeminarLicenseUsageCountHostedTrend(
                    ctx,
                    begin,
                    end,
                    TimeUnit.valueOfCustom(req.getString("time-unit"))
            );

            //add new results to response object
            resp.add("report-dw-query-seminar-license-usage-count-hosted-trend", "row", rows);
        }
    }

    /**
     * Trainings taken per period for one account.
     */
    private static class ReportTrainingsTaken extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-trainings-taken";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // The switch must equal the string true exactly to disable the report.
            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            // When forwarded by AccountUsageReports, split-period has been set and is -1 if the
            // caller gave none.
            Id accountId = req.getId(Account.ID);
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);
            long splitPeriod = req.getLong("split-period");

            //query to pull the trainings taken
            Rows rows = AccountDAL.getTrainingsTaken(ctx, accountId, begin, end, splitPeriod);

            //add the data to resp
            resp.add("report-dw-query-trainings-taken", "row", rows);
        }
    }

    /**
     * New trainings per period for one account; same parameter handling as trainings taken.
     */
    private static class ReportNewTrainings extends ActionHandler {

        @Override
        public String getName() {
            return "report-dw-query-new-trainings";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Denied whenever the reporting feature switch reads exactly true.
            if (ConfigProperty.reportingFeatureDisabled.equals("true")) {
                throw new StatusException.NoAccess.Denied();
            }

            Id accountId = req.getId(Account.ID);
            Date begin = req.getDate(FROM_DATE);
            Date end = req.getDate(TO_DATE);
            long splitPeriod = req.getLong("split-period");

            //query to pull the new trainings
            Rows rows = AccountDAL.getNewTrainings(ctx, accountId, begin, end, splitPeriod);

            //add the data to resp
            resp.add("report-dw-query-new-trainings", "row", rows);
        }
    }

    /**
     * Front door for account usage reports: checks the permission, normalizes dates and
     * split-period in the request, validates license type for some report types, and forwards to
     * the handler named by report-type.
     */
    private static class AccountUsageReports extends ActionHandler {

        /**
         * Request key holding the name of the target report; it is re-read for each comparison
         * below.
         */
        private final String REPORT_TYPE = "report-type";

        @Override
        public String getName() {
            return "report-account-usage";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 2;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            // Optional here, but required for the types listed in isLegacyAccountUsageReport.
            Id accountId
                    = req.contains(Account.ID) ? req.getId(Account.ID) : null;

            // Checked against the requested account when one is given, otherwise against the
            // caller's own account.
            ctx.checkPermissions(
                    576460752303423488L,
                    (accountId != null) ? accountId : ctx.getAccount());

            // Fetched only when an id is given; the branches that read account dates are all
            // legacy types, which cannot reach them with a null id because of the check below.
            Account account
                    = (accountId != null) ? new Account(ctx.fetch(new Account(accountId))) : null;

            // Legacy report types need an explicit account-id; a missing one raises
            // Invalid.Missing for Account.ID.
            if ((accountId == null) && isLegacyAccountUsageReport(req.getString(REPORT_TYPE))) {
                throw new StatusException.Invalid.Missing(Account.ID, 0);
            }

            // When a seminar license is named, its dates bound the range for every report type,
            // not only the seminar ones.
            if (req.contains("seminar-license-id")) {
                Id seminarLicense = req.getId("seminar-license-id");
                Row seminarLicenseInfo = new Sco(seminarLicense);
                seminarLicenseInfo = ctx.fetch(seminarLicenseInfo);

                // The license's begin and end dates are the defaults; start and end in the request
                // override them.
                Date begin = seminarLicenseInfo.getDate(Sco.DATE_BEGIN);
                if (req.contains(FROM_DATE)) {
                    begin = req.getDate(FROM_DATE);
                }
                // Default end is the license end date, replaced by the request end when one is
                // given.
                Date end = seminarLicenseInfo.getDate(Sco.DATE_END);
                if (req.contains(TO_DATE)) {
                    end = req.getDate(TO_DATE);
                }

                //process date for what if seminar is not used from beginning/middle to end. Accept due to pool model
                begin = begin.before(seminarLicenseInfo.getDate(Sco.DATE_BEGIN)) ? DateUtils.truncate(seminarLicenseInfo.getDate(Sco.DATE_CREATED), Calendar.DATE) : begin;
                // A start before the license begin is moved to the license creation day truncated
                // to midnight: created on day 1 at 14:30, begin on day 10 and a requested start of
                // day 5 give day 1 at 00:00. The end is capped at the license end.
                end = end.after(seminarLicenseInfo.getDate(Sco.DATE_END)) ? seminarLicenseInfo.getDate(Sco.DATE_END) : end;

                // The end is then capped again at the current time.
                Date curDate = new Date();
                end = end.after(curDate) ? curDate : end;

                // Written back so the forwarded handler reads the adjusted range instead of the
                // caller's values.
                req.set(FROM_DATE, begin);
                req.set(TO_DATE, end);
            }

            // -1 marks an absent split-period; a present value of zero or less is rejected with
            // NotSupported.
            long splitPeriod = -1L;
            if (req.contains("split-period")) {
                splitPeriod = req.getLong("split-period");
                if (splitPeriod <= 0) {
                    throw new StatusException.NotSupported();
                }
            }

            // Always written back so every forwarded handler finds a split-period: 7 given stays
            // 7, absent becomes -1, which average meeting minutes later turns into 7.
            req.set("split-period", splitPeriod);

            // Reject count and peak participants share one preparation path: license type check,
            // quota lookup and date clamping.
            if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-reject-count")
                    || req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-peak-concurrent-participants")) {

                // Both reports require the account's meeting license type to be
                // concurrent-attendee, compared without regard to case.
                Row meetingLicenseType = AccountDAL.getAccountMeetingLicenseType(ctx, accountId);
                if (!"concurrent-attendee".equalsIgnoreCase(meetingLicenseType.getString(AclField.VALUE))) {
                    throw new StatusException.NotSupported();
                }

                // The quota's begin and end dates bound the allowed range for these two reports.
                Row licenseDetails = ACLDAL.getQuotaDetailsForConcurrentMeetingParticipants(ctx, accountId);

                //If contract is expired then no report can be shown.
                if (licenseDetails.getDate(AclQuota.DATE_END).before(new Date())) {
                    throw new StatusException.NotSupported();
                }

                Date startDate, endDate;

                // A requested start before the quota begin moves up to it; a StatusException while
                // reading start means the quota begin is used.
                try {
                    Date reqStartDate = req.getDate(FROM_DATE);
                    startDate = reqStartDate.before(licenseDetails.getDate(AclQuota.DATE_BEGIN)) ? licenseDetails.getDate(AclQuota.DATE_BEGIN) : reqStartDate;
                }
                catch (StatusException e) {
                    startDate = licenseDetails.getDate(AclQuota.DATE_BEGIN);
                }

                // End is capped at the current time; a StatusException while reading end gives the
                // current time.
                try {
                    endDate = req.getDate(TO_DATE);
                    Date curDate = new Date();
                    endDate = endDate.after(curDate) ? curDate : endDate;
                }
                catch (StatusException e) {
                    endDate = new Date();
                }

                // The end is further capped at the account's expiry date, which is why the account
                // had to be fetched above.
                Date expiryDate = account.getDate(Account.DATE_EXPIRED);
                endDate = endDate.after(expiryDate) ? expiryDate : endDate;

                // A start after the clamped end raises NoData here, not the NotSupported used by
                // the other range checks.
                if (startDate.after(endDate)) {
                    throw new StatusException.NoData();
                }

                // Clamped dates replace the request values before forwarding.
                req.set(FROM_DATE, startDate);
                req.set(TO_DATE, endDate);

                // Dispatches with the same request and response, so the target adds its elements
                // to this response.
                if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-reject-count")) {
                    ctx.dispatch("report-dw-query-reject-count", req, resp);
                } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-peak-concurrent-participants")) {
                    ctx.dispatch("report-dw-query-peak-concurrent-participants", req, resp);
                }
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountsByMeetingMinutes.NAME)) {
                // Non-legacy report types are forwarded with no license or date checks of their
                // own.
                ctx.dispatch(ReportAccountsByMeetingMinutes.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountsStorageQuotaUsage.NAME)) {
                ctx.dispatch(ReportAccountsStorageQuotaUsage.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountsUsageChange.NAME)) {
                ctx.dispatch(ReportAccountsUsageChange.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountMeetingSessionsStat.NAME)) {
                ctx.dispatch(ReportAccountMeetingSessionsStat.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountNamedHostUsageSummary.NAME)) {
                ctx.dispatch(ReportAccountNamedHostUsageSummary.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportNamedHostUsageDetails.NAME)) {
                ctx.dispatch(ReportNamedHostUsageDetails.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-average-meeting-minutes")) {
                ctx.dispatch("report-dw-query-average-meeting-minutes", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-active-meeting-host-counts")) {
                // Active meeting host counts require a named-organizer license type;
                // compareToIgnoreCase returning 0 means a case-insensitive match.
                Row meetingLicenseType = AccountDAL.getAccountMeetingLicenseType(ctx, accountId);
                if (0 != "named-organizer".compareToIgnoreCase(meetingLicenseType.getString(AclField.VALUE))) {
                    throw new StatusException.NotSupported();
                }

                Date startDate;
                try {
                    // Start defaults to the account creation date when reading it raises
                    // StatusException.
                    startDate = req.getDate("start");
                } catch (StatusException e) {
                    startDate = account.getDate(Account.DATE_CREATED);
                }

                // End is capped at now, and defaults to now when reading it raises
                // StatusException.
                Date curDate = new Date();
                Date endDate;
                try {
                    endDate = req.getDate("end");
                    endDate = endDate.after(curDate) ? curDate : endDate;
                } catch (StatusException e) {
                    endDate = curDate;
                }

                // Start after end is rejected before the adjusted dates are written back and
                // forwarded.
                if (startDate.after(endDate)) {
                    throw new StatusException.NotSupported();
                }

                req.set("start", startDate);
                req.set("end", endDate);

                ctx.dispatch("report-dw-query-active-meeting-host-counts", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-seminar-active-hosts")) {
                // Seminar active hosts are forwarded only when the account holds at least one
                // seminar license; a count of 0 is rejected.
                Row seminarLicenseQuota = AccountDAL.getSeminarLicensesInAccount(ctx, accountId);
                long seminarLicenseCount = seminarLicenseQuota.getLong("count");
                if (seminarLicenseCount == 0) {
                    throw new StatusException.NotSupported();
                }

                ctx.dispatch("report-dw-query-seminar-active-hosts", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-seminar-license-peak-concurrent-participants")) {
                ctx.dispatch("report-dw-query-seminar-license-peak-concurrent-participants", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-seminar-license-usage-count")) {
                ctx.dispatch("report-dw-query-seminar-license-usage-count", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-participant-distribution-slab")) {
                ctx.dispatch("report-dw-query-participant-distribution-slab", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-new-trainings")) {
                ctx.dispatch("report-dw-query-new-trainings", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase("report-dw-query-trainings-taken")) {
                ctx.dispatch("report-dw-query-trainings-taken", req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountsConcurrentAttendeeUsage.NAME)) {
                ctx.dispatch(ReportAccountsConcurrentAttendeeUsage.NAME, req, resp);
            } else if (req.getString(REPORT_TYPE).equalsIgnoreCase(ReportAccountsConcurrentHostUsage.NAME)) {
                ctx.dispatch(ReportAccountsConcurrentHostUsage.NAME, req, resp);
            } else {
                // Any report-type not matched above, compared without regard to case, is rejected.
                throw new StatusException.NotSupported();
            }
        }
    }

    /**
     * Returns true only for the ten data warehouse report names listed, compared without regard to
     * case; these are the types that require account-id. Any other name, or null, gives false.
     */
    private static boolean isLegacyAccountUsageReport(String reportType) {
        if (!"report-dw-query-reject-count".equalsIgnoreCase(reportType)
                && !"report-dw-query-peak-concurrent-participants".equalsIgnoreCase(reportType)
                && !"report-dw-query-average-meeting-minutes".equalsIgnoreCase(reportType)
                && !"report-dw-query-active-meeting-host-counts".equalsIgnoreCase(reportType)
                && !"report-dw-query-seminar-active-hosts".equalsIgnoreCase(reportType)
                && !"report-dw-query-seminar-license-peak-concurrent-participants".equalsIgnoreCase(reportType)
                && !"report-dw-query-seminar-license-usage-count".equalsIgnoreCase(reportType)
                && !"report-dw-query-participant-distribution-slab".equalsIgnoreCase(reportType)
                && !"report-dw-query-new-trainings".equalsIgnoreCase(reportType)
                && !"report-dw-query-trainings-taken".equalsIgnoreCase(reportType)) {
            return false;
        }
        return true;
    }
}
