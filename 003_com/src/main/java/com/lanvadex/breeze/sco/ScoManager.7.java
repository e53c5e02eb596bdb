package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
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
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.RoomLicenseEnforcementManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Sco;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(ScoManager.class);

    private static class ScoSeminarLicensesList extends ActionHandler {

        public String getName() {
            return "sco-seminar-licenses-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Sco sco = new Sco(req);
            boolean checkHostPerms = false;
            ActionResponse.Response userWebinarSelected = null;
            if (!req.contains("sort-name")) {
                req.set("sort9-name", "asc");
            }
            try {
                userWebinarSelected = resp.getResponse("override");

            } catch (Exception e) {
                //resp does not contain this.
            }
            // A request without seminar-sco-id is handed to webinar-user-list when
            // user-webinar-selected is true, either on the request or in an earlier "override"
            // response. The request is marked before dispatch so the target sees the flag.
            if (req.contains("seminar-sco-id") == false
                    && ((req.contains("user-webinar-selected") && req.getBoolean("user-webinar-selected") == true)
                            || (userWebinarSelected != null // User selected a webinar
                                    && resp.getResponse("override").toString()
                                            .startsWith("user-webinar-selected=true")))) {
                req.set("user-webinar-selected", true);
                ctx.dispatch("webinar-user-list", req, resp);
                return;
            }
            req.set("sort0-is-folder", "desc");
            // With a seminar id, only the parent license of that one seminar is returned and the
            // method ends. The paging and permission filtering below are not applied on this path.
            if (req.contains("seminar-sco-id") == true) {
                LinkedList<Row> dest = new LinkedList<Row>();
                Row seminar = ctx.fetch(new Sco(req.getId("seminar-sco-id")));
                Row lic = ScoDAL.getScoInfo(ctx,
                        new Sco(getSeminarParentLicense(ctx, seminar)));
                Row license = Row.copyRow(lic);
                try {
                    Row quota = QuotaManager.getSeminarQuota(ctx,
                            lic.getId(Sco.ID),
                            AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    license.set("quota", quota.getLong(AclQuota.LIMIT));
                    license.set("is-expired", "false");
                    license.set("begindate", quota.getDate(AclQuota.DATE_BEGIN));
                    license.set("enddate", quota.getDate(AclQuota.DATE_END));
                    license.set("quota-id", quota.getString(AclQuota.QUOTA_ID));
                    license.set(AclQuota.ID, quota.getId(AclQuota.ID));
                } catch (Exception e) {
                    license.set("quota", "");
                    license.set("is-expired", "true");
                    license.set("begindate", "");
                    license.set("enddate", "");
                    license.set("quota-id", "");
                    license.set(AclQuota.ID, "");
                }
                dest.add(license);
                resp.add("seminar-licenses", "sco", dest);
                return;
            }
            if (req.contains("check-host-perm")) {
                checkHostPerms = req.getBoolean("check-host-perm");
            }

            Id seminarId = req.contains("seminar-sco-id") == true
                    ? req.getId("seminar-sco-id")
                    : null;

            Row seminar = null;

            if (seminarId != null) {
                seminar = ctx.fetch(new Sco(seminarId));
            }

            Map<String, Row> licenseMap = new HashMap<String, Row>();
            if (ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID))
                    || ScoDAL.isSeminarInTree(ctx, sco.getId(Sco.ID))) {
                // The filterator must be built before new Filter(req) below. It removes
                // filter-rows and filter-start from the request, so the DAL query returns every
                // row and paging is applied here after the permission checks.
                Filterator filterator = Filterator.cleanRequestAndCreateFilterator(req);
                Id accountId = null;
                if (req.contains(Account.ID) && req.getId(Account.ID) != null) {
                    accountId = req.getId(Account.ID);
                } else {
                    accountId = ctx.getAccount();
                }

                Rows licenses = ScoDAL.getContents(ctx, accountId, sco, null, new Filter(req),
                        false, false, false, true, false, false);
                LinkedList<Row> dest = new LinkedList<Row>();
                Iterator<Row> iter = licenses.iterator();
                // Paging stops once filter-rows accepted rows are collected. Rows skipped by
                // permission or sharing rules do not count toward the page.
                while (iter.hasNext() && !filterator.isDone()) {
                    boolean isHostInSeminars = true; //by default we will assume that host is the valid for the seminars
                    Row destRow = iter.next();
                    try {
                        // Without permission 4 on the license, the row is dropped unless
                        // check-host-perm was requested. In that case the row is kept only if the
                        // user hosts a meeting under that license.
                        ctx.checkPermissions(4L, destRow.getId(Sco.ID));
                    } catch (Exception t) {
                        if (checkHostPerms == false) {
                            continue;
                        }
                        isHostInSeminars = ScoDAL.isUserMeetingHostUnderLicense(ctx, destRow.getId(Sco.ID));
                    }
                    if (isHostInSeminars) {
                        Row license = Row.copyRow(destRow);
                        Row quota;
                        Id quotaid = null;
                        try {
                            quota = QuotaManager.getSeminarQuota(ctx, destRow.getId(Sco.ID),
                                    AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                            quotaid = quota.getId(AclQuota.ID);
                            license.set("quota", quota.getLong(AclQuota.LIMIT));
                            license.set("is-expired", "false");
                            license.set("begindate", quota.getDate(AclQuota.DATE_BEGIN));
                            license.set("enddate", quota.getDate(AclQuota.DATE_END));
                            license.set("quota-id", quota.getString(AclQuota.QUOTA_ID));
                            license.set(AclQuota.ID, quota.getId(AclQuota.ID));

                        } catch (Exception e) {
                            license.set("quota", "");
                            license.set("is-expired", "true");
                            license.set("begindate", "");
                            license.set("enddate", "");
                            license.set("quota-id", "");
                            license.set(AclQuota.ID, "");
                        }

                        boolean isSharedSeminar = false;

                        // Licenses are de-duplicated by quota database id. A later row sharing a
                        // quota is only reconsidered when its is-folder is "0".
                        if (quotaid != null && (licenseMap.get("" + quotaid.getDatabaseId()) == null
                                || license.getString("is-folder").equals("0"))) {

                            // A non-named, unexpired quota is shared. Otherwise the row is kept
                            // only when the requested seminar's folder id matches this license's
                            // quota id.
                            if (!license.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)
                                    && !license.getBoolean("is-expired")) {
                                isSharedSeminar = true;
                            } else if (seminar != null && seminar.getId(Sco.FOLDER_ID).getDatabaseId() == license
                                    .getId(AclQuota.ID).getDatabaseId()) { // seminar is in this folder
                                isSharedSeminar = true;

                            }

                            // Only non-folder rows claim the quota id, so a folder seen first does
                            // not hide a license with the same quota.
                            if (!license.getString(Sco.ICON).equals(Sco.ICON_FOLDER)) {
                                licenseMap.put("" + quotaid.getDatabaseId(), license);
                            }

                        } else if (license.getBoolean("is-expired")
                                && !ScoDAL.isNamedWebinarLicense(ctx, license.getId(Sco.ID))) {
                            isSharedSeminar = true;
                        }

                        if (isSharedSeminar) {

                            // filter() is called only for rows that qualified, so filter-start
                            // skips qualifying rows, not raw ones.
                            if (filterator.filter()) {
                                dest.add(license);
                            }

                        }
                    }
                }

                List<Id> acls = new ArrayList<Id>();
                for (Row license : dest) {
                    // Rows whose quota lookup failed carry an empty AclQuota.ID and are left out
                    // of the usage query.
                    if (license.contains(AclQuota.ID) && license.getString(AclQuota.ID).length() > 0) {
                        acls.add(license.getId(AclQuota.ID));
                    }
                }

                if (acls.size() > 0) {
                    List<String> columns = new ArrayList<>();
                    columns.add("acl_id");
                    columns.add("quota_id");
                    columns.add(AclQuota.USED);
                    columns.add(AclQuota.LIMIT);

                    Rows licenseUsage = ACLDAL.getAllQuotaFromLicenses(ctx, acls, columns);
                    Map<String, Row> destMap = new HashMap<String, Row>();
                    for (Row license : dest) {
                        // Rows sharing the same AclQuota.ID collapse to the last one in this map,
                        // so usage values are written to that row only.
                        destMap.put(license.getString(AclQuota.ID), license);
                    }

                    for (Row license : dest) {
                        if (!destMap.containsKey(license.getString(AclQuota.ID))) {
                            license.set("is-expired", "true");
                        }
                    }

                    Set<String> licenseQuotaPresent = new HashSet<>();
                    List<Row> licenseUsages = licenseUsage.toList();
                    for (Row usage : licenseUsages) {
                        Row license = destMap.get(usage.getString(AclQuota.ID));
                        license.set(AclQuota.LIMIT, usage.getString(AclQuota.LIMIT));
                        license.set(AclQuota.USED, usage.getString(AclQuota.USED));

                        // Planned usage is computed only for number-of-events quotas. Those rows
                        // are recorded so the defaults below do not overwrite them.
                        if (usage.getString(AclQuota.QUOTA_ID)
                                .equals(AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA)) {
                            int plannedUsage = RoomLicenseEnforcementManager.getSharedEventsPlannedUsage(ctx,
                                    ctx.getAccount(),
                                    license.getId(AclQuota.ID),
                                    null);
                            license.set("planned-usage", plannedUsage);
                            licenseQuotaPresent.add(license.getString(AclQuota.ID));
                        }

                    }

                    // Licenses without an events quota get default usage values
                    for (Row license : dest) {
                        // Every row without an events quota gets used 0, limit 0 and planned-usage
                        // -1. The checks after it fill any remaining gaps on the rows that do have
                        // one.
                        if (!licenseQuotaPresent.contains(license.getString(AclQuota.ID))) {
                            license.set("used", 0L);
                            license.set("limit", 0L);
                            license.set("planned-usage", -1L);
                        }
                        if (!license.contains("used")) {
                            license.set("used", 0L);
                        }
                        if (!license.contains("limit")) {
                            license.set("limit", 0L);
                        }
                        if (!license.contains("planned-usage")) {
                            license.set("planned-usage", -1L);
                        }
                    }
                }

                resp.add("seminar-licenses", "sco", dest);
            }
        }

        private static class Filterator {
            private int filterRows;
            private int filterStart;

            /**
             * Negative filter-rows or filter-start are clamped to 0. Filter-rows 0 makes isDone()
             * true at once, which yields an empty list. Without filter-rows, paging is unbounded.
             */
            private Filterator(ActionRequest req)
                    throws StatusException.Invalid {
                filterRows = Integer.MAX_VALUE;
                filterStart = 0;

                if (req.contains("filter-rows")) {
                    filterRows = (int)req.getLong("filter-rows");
                    if (filterRows < 0) {
                        filterRows = 0;
                    }
                    req.remove("filter-rows");
                }
                if (req.contains("filter-start")) {
                    filterStart = (int)req.getLong("filter-start");
                    if (filterStart < 0) {
                        filterStart = 0;
                    }
                    req.remove("filter-start");
                }
            }

            /**
             * The first filterStart calls return false, and later calls return true while counting
             * down filterRows. For example, start 2 and rows 3 skip two qualifying rows and accept
             * the next three.
             */
            public boolean filter() {
                if (filterStart == 0) {
                    filterRows--;
                    return true;
                } else {
                    filterStart--;
                    return false;
                }
            }

            public boolean isDone() {
                return filterRows <= 0;
            }

            public static Filterator cleanRequestAndCreateFilterator(ActionRequest req) throws StatusException.Invalid {
                return new Filterator(req);
            }
        }

    }

    private static class ScoSeminarSessionsList extends ActionHandler {

        public String getName() {
            return "sco-seminar-sessions-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest request,
                ActionResponse resp) throws Exception {
            // The request is copied so the sort keys removed here, and the date keys set later, do
            // not change the caller's request.
            ActionRequest req = new ActionRequest(request);
            if (req.contains("sort-room-name")) {
                req.remove("sort-room-name");
            }
            if (req.contains("sort-duration")) {
                req.remove("sort-duration");
            }

            System.currentTimeMillis();
            Sco sco = new Sco(req);
            LinkedList<Row> dest = new LinkedList<Row>();
            Row scoRow = ctx.fetch(sco);
            boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID));
            Id accountId = scoRow.getId(Sco.ACCOUNT_ID);
            String type = scoRow.getString(Sco.TYPE);
            Row sessionkind = Row.emptyRow();
            Date dateBegin = null;
            Date dateEnd = null;
            Date dateBeginReturn = null;
            Date dateEndReturn = null;
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat DATE_FORMAT_RETURN = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            ActionRequest nreq = new ActionRequest(req);
            // A given start date is returned in the same yyyy-MM-dd'T'HH:mm:ss text form. Without
            // one, the window starts 30 days before now.
            if (req.contains("cal-date-start")) {
                dateBegin = nreq.getDate("cal-date-start");
                dateBeginReturn = DATE_FORMAT_RETURN.parse(nreq.getString("cal-date-start"));

            } else {
                dateBegin = new Date();
                cal.setTime(dateBegin);
                cal.setTimeZone(ctx.getTimezone());
                cal.add(Calendar.DATE, -30);
                dateBeginReturn = cal.getTime();
                dateBegin = cal.getTime();
                nreq.set("date-start", dateBegin);
            }

            // Without an end date, the window ends 30 days after now. The default window is
            // therefore 60 days centred on the current time.
            if (req.contains("cal-date-end")) {
                dateEnd = nreq.getDate("cal-date-end");
                dateEndReturn = DATE_FORMAT_RETURN.parse(nreq.getString("cal-date-end"));

            } else {
                cal.setTime(new Date());
                cal.setTimeZone(ctx.getTimezone());
                cal.add(Calendar.DATE, +30);
                dateEnd = cal.getTime();
                dateEndReturn = cal.getTime();
                nreq.set("date-end", dateEnd);
            }

            TimeZone userTimezone = AclManager.getTimeZone(ctx, ctx.getUser());
            // Only the filter bounds are shifted to the user's time zone. The dates echoed back in
            // date-filter keep the unshifted values.
            dateBegin = DateUtil.getDateByTimeZoneOffset(ctx, dateBegin, userTimezone);
            dateEnd = DateUtil.getDateByTimeZoneOffset(ctx, dateEnd, userTimezone);

            Row dateFilter = Row.emptyRow();
            dateFilter.set("cal-date-start", DATE_FORMAT_RETURN.format(dateBeginReturn));
            dateFilter.set("cal-date-end", DATE_FORMAT_RETURN.format(dateEndReturn));
            resp.add("date-filter", dateFilter);

            nreq.set("filter-gte-date-begin", dateBegin);
            nreq.set("filter-lte-date-begin", dateEnd);
            nreq.set("sort8-date-begin", "desc");
            nreq.set("sort9-name", "asc");

            if (isSeminar == true) {

                if (type.equals(Sco.TYPE_MEETING)) {
                    Row seminarlic = null;
                    try {
                        seminarlic = ctx.fetch(new Sco(getSeminarParentLicense(ctx, scoRow)));
                    } catch (Exception e) {
                        // ignore
                    }
                    Row quota = null;
                    boolean hasPermission = true;
                    try {
                        ctx.checkPermissions(4L, scoRow.getId(Sco.ID));
                    } catch (Exception e) {
                        hasPermission = false;
                        logger.info("ScoSeminarSessionsList: Check permission failed with message " + e.getMessage()
                                + " for seminar license " + sco.getId(Sco.ID));
                    }

                    Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
                    // Without permission 4 on the seminar or a resolvable parent license, no
                    // sessions are listed, but sessionkind is still "seminar".
                    if (!hasPermission || seminarlic == null) {
                        // do nothing
                    } else {
                        try {
                            quota = QuotaManager.getSeminarQuota(ctx, seminarlic.getId(Sco.ID),
                                    AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                        } catch (Exception e) {
                            quota = null;

                        }

                        boolean fetchSessions = true;
                        // For a named-webinar quota, sessions are fetched only when the caller's
                        // own webinar license has the same database id as the quota.
                        if (quota != null
                                && quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)) {
                            if (myWebinarLicenseId == null) {
                                fetchSessions = false;
                            } else {

                                if (myWebinarLicenseId.getDatabaseId() != quota.getId(AclQuota.ID)
                                        .getDatabaseId()) {
                                    fetchSessions = false;
                                }
                            }
                        }

                        // With no quota on an account where isSku23 is true and no shared license
                        // is available, sessions are hidden.
                        if (quota == null && ctx.isSku23(accountId)
                                && !AccountUtils.isSharedLicenseAvailable(ctx, accountId)) {
                            fetchSessions = false;
                        }

                        nreq.set("filter-type", "seminarsession");
                        Filter filter = new Filter(nreq);
                        Rows sessions = fetchSessions
                                ? ScoDAL.getSeminarSessions(ctx, sco.getId(Sco.ID), filter)
                                : null;
                        if (sessions != null) {
                            List<String> scoIds = getScoIds(sessions.iterator());
                            Map<String, String> ownerNamesMap = ScoDAL.getOwnerNamesFromScos(ctx, scoIds);
                            Iterator<Row> iter = sessions.iterator();
                            while (iter.hasNext()) {
                                Row destRow = iter.next();
                                Row session = Row.copyRow(destRow);
                                session.set("seminarname", scoRow.getString(Sco.NAME));
                                session.set("semlicname", seminarlic.getString(Sco.NAME));
                                session.set("created-by", ownerNamesMap.getOrDefault(session.getString(Sco.ID), ""));
                                Date sessionEnd = destRow.getDate(Sco.DATE_END);
                                // A session counts as upcoming until its end time passes. Upcoming
                                // sessions report expectedload, with null becoming 0, and ended
                                // ones report participants.
                                boolean isQuota = !ctx.getDate().after(sessionEnd);
                                session.set("isquota", isQuota);
                                long destQuota;
                                if (isQuota) {
                                    destQuota = destRow.isNull("expectedload") ? 0
                                            : destRow.getLong("expectedload");
                                } else {
                                    destQuota = destRow.getLong("participants");
                                }
                                session.set("quota", destQuota);
                                dest.add(session);
                            }
                        }
                    }
                    sessionkind.set("sessionkind", "seminar");
                } else {
                    Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
                    nreq.set("filter-type", "seminarsession");
                    Filter filter = new Filter(nreq);
                    boolean reorderList = false;
                    // This branch lists sessions across the whole tree. Per-seminar permission,
                    // seminar rows and license rows are cached by database id, so each is checked
                    // or fetched once.
                    Rows sessions = ScoDAL.getExpandedContents(ctx, sco, filter, null, reorderList);
                    Map<String, Row> seminars = new HashMap<String, Row>();
                    Map<String, Row> seminarlics = new HashMap<String, Row>();
                    Map<String, Boolean> invalidWebinarLics = new HashMap<String, Boolean>();
                    Map<Long, Long> expectedSeminarLoadForEventSessions = ScoDAL.getExpectedSeminarLoadBySession(ctx,
                            sessions);

                    Iterator<Row> iter = sessions.iterator();
                    Map<String, Boolean> seminarPermission = new HashMap<String, Boolean>();

                    while (iter.hasNext()) {
                        // handle permission
                        Row destRow = iter.next();
                        Row session = Row.copyRow(destRow);
                        {
                            // A fresh iterator is used here, so the outer loop's position over
                            // sessions is not disturbed.
                            List<String> scoIds = getScoIds(sessions.iterator());
                            Map<String, String> ownerNamesMap = ScoDAL.getOwnerNamesFromScos(ctx, scoIds);
                            Id seminarId = session.getId(Sco.SOURCE_ID);
                            // Sessions without a source seminar are skipped.
                            if (seminarId == null) {
                                continue;
                            } else {
                                Boolean val = seminarPermission.get("" + seminarId.getDatabaseId());
                                if (val == null) {

                                    try {
                                        ctx.checkPermissions(4L, seminarId);
                                        seminarPermission.put("" + seminarId.getDatabaseId(),
                                                Boolean.TRUE);

                                    } catch (Exception e) {
                                        seminarPermission.put("" + seminarId.getDatabaseId(),
                                                Boolean.FALSE);

                                    }
                                    val = seminarPermission.get("" + seminarId.getDatabaseId());
                                }

                                if (!val) {
                                    continue;
                                }
                            }
                            Row seminar = seminars.get("" + seminarId.getDatabaseId());
                            if (seminar == null) {
                                seminar = ctx.fetch(new Sco(seminarId));
                                seminars.put("" + seminarId.getDatabaseId(), seminar);
                            }
                            Id semlicid = getSeminarParentLicense(ctx, seminar);
                            Row seminarlic = seminarlics.get("" + semlicid.getDatabaseId());
                            if (seminarlic == null) {
                                try {
                                    // handle webinar license;
                                    if (invalidWebinarLics.get("" + semlicid.getDatabaseId()) == null) {

                                        seminarlic = ctx.fetch(new Sco(semlicid));
                                        boolean ret = ScoDAL.isNamedWebinarChild(ctx, semlicid);
                                        if (ret) {
                                            // Named-webinar children are allowed only when the
                                            // parent license is the caller's webinar license or a
                                            // child of it.
                                            if (!isScoEqualOrChild(ctx, myWebinarLicenseId, semlicid)) {
                                                throw new StatusException.Invalid.InvalidType(Sco.ID);
                                            }
                                        }

                                        if (!ret) { // handle other licenses
                                            // For other licenses, an account where isSku23 is true
                                            // also needs a shared license available. Otherwise the
                                            // throw marks the license invalid.
                                            if (ctx.isSku23(accountId)
                                                    && !AccountUtils.isSharedLicenseAvailable(ctx, accountId)) {
                                                throw new StatusException.Invalid.InvalidType(Sco.ID);
                                            }
                                            seminarlics.put("" + semlicid.getDatabaseId(), seminarlic);
                                        } else {
                                            seminarlics.put("" + semlicid.getDatabaseId(), seminarlic);
                                        }
                                    }
                                } catch (Exception e) {
                                    invalidWebinarLics.put("" + semlicid.getDatabaseId(), true);
                                    seminarlic = null;

                                }
                            }

                            if (seminarlic == null) {
                                continue;
                            }

                            session.set("seminarname", seminar.getString(Sco.NAME));
                            session.set("semlicname", seminarlic.getString(Sco.NAME));
                            session.set("created-by", ownerNamesMap.getOrDefault(session.getString(Sco.ID), ""));
                            Date sessionBegin = destRow.getDate(Sco.DATE_BEGIN);
                            Date sessionEnd = destRow.getDate(Sco.DATE_END);
                            long sessionId = destRow.getId(Sco.ID).getDatabaseId();
                            // Ended sessions report the participant count for the session's own
                            // time span.
                            if (ctx.getDate().after(sessionEnd)) { // expired
                                                                   // session
                                long participants = ScoDAL.getConcludedSeminarSessionParticipants(ctx, seminarId,
                                        sessionBegin, sessionEnd);
                                session.set("quota", participants);
                                session.set("isquota", false);
                            } else {
                                // Upcoming sessions missing from the expected-load map report 0.
                                long load = expectedSeminarLoadForEventSessions.containsKey(sessionId)
                                        ? expectedSeminarLoadForEventSessions.get(sessionId)
                                        : 0;
                                session.set("quota", load);
                                session.set("isquota", true);
                            }
                            dest.add(session);
                        }
                    }
                    sessionkind.set("sessionkind", "all");
                }

            } else {
                // For a sco that is not a seminar, an empty sessions list and an empty sessionkind
                // row are returned.
                logger.info("ScoSeminarSessionsList: invalid type for sco id " + sco.getId(Sco.ID));
            }

            resp.add("sessions", "sco", dest);
            resp.add("sessionkind", sessionkind);
        }

        private List<String> getScoIds(Iterator<Row> iterator) throws StatusException.Invalid {
            List<String> scoIds = new ArrayList<>();
            while (iterator.hasNext()) {
                scoIds.add(iterator.next().getString(Sco.ID));
            }
            return scoIds;
        }

    }
}
