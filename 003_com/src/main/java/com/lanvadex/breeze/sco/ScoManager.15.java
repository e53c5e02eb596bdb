package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.CommServerDAL;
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
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {
    
    private static final Logger logger = LogManager.getLogger(ScoManager.class);

    private static class ScoUserWebinarLicenseInfo extends ActionHandler {

        public String getName() {
            return "sco-user-webinar-license-info";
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

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id principalId = req.getId(Principal.ID);
            Id accountId = req.getId(Account.ID);

            ctx.checkPermissions(8L, accountId);
            resp.add("user-webinar-license", ScoDAL.getUserWebinarLicenseAllocation(ctx, accountId, principalId));
        }
    }

    private static LinkedList<Row> getUserWebinars(Context ctx, ActionRequest req, Id scoId) throws Exception {
        // Sorts folders first.
        req.set("sort0-is-folder", "desc");
        Rows webinarRows = ScoDAL.getContents(ctx, scoId, null, new Filter(req), false, false, false, true);

        Iterator<Row> iter = webinarRows.iterator();
        LinkedList<Row> webinarsList = new LinkedList<Row>();

        while (iter.hasNext()) {
            Row webinarRow = iter.next();
            // Copies each row so that the returned list does not share row objects with the DAL
            // result.
            Row webinarCopy = Row.copyRow(webinarRow);
            webinarsList.add(webinarCopy);
        }
        return webinarsList;
    }

    private static class WebinarUserList extends ActionHandler {

        public String getName() {
            return "webinar-user-list";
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

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // If the requested sco is the user's own webinar license or lies below it, list its contents without further checks
            Id myWebinarLicenceId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
            Sco sco = new Sco(req);
            // The user's own license subtree bypasses the account permission check below.
            if ((myWebinarLicenceId != null) && isScoEqualOrChild(ctx, myWebinarLicenceId, sco)) {
                LinkedList<Row> webinarsList = getUserWebinars(ctx, req, sco);
                resp.add("seminar-licenses", "sco", webinarsList);
                return;
            }

            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_OVERRIDE_BIT), ctx.getUser());
            } else {
                ctx.checkPermissions(8L, ctx.getAccount());
            }
            Id scoId = sco.getId(Sco.ID);

            Id sharedSeminarsId = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount()).getId(Tree.ID);
            // Any folder other than the shared seminars tree root is listed as plain contents.
            // Only the root returns the named users together with their quotas.
            if (sharedSeminarsId.getDatabaseId() != scoId.getDatabaseId()) { // if this is regular webinar folder
                LinkedList<Row> webinarsList = getUserWebinars(ctx, req, scoId);
                resp.add("seminar-licenses", "sco", webinarsList);
                return;
            }

            Rows rows = ScoDAL.getNamedWebinarUsers(ctx, req);

            LinkedList<Row> dest = new LinkedList<Row>();
            for (Row row : rows) {
                Row user = Row.copyRow(row);
                // A user whose quota cannot be read still appears in the list, with empty quota
                // fields, instead of failing the whole listing.
                try {
                    Row quota = QuotaManager.getSeminarQuota(ctx, row.getId(Sco.ID),AclQuota.TYPE_NAMED_WEBINAR);
                    user.set("quota", quota.getLong(AclQuota.LIMIT));
                    user.set("quota-id", quota.getString(AclQuota.QUOTA_ID));
                } catch (Exception e) {
                    user.set("quota", "");
                    user.set("quota-id", "");
                }
                dest.add(user);
            }

            resp.add("user-webinar-licenses", "sco", dest);
            resp.add("hide-tabs", Row.emptyRow().set("hide-level-2", true));
        }
    }

    private static boolean isScoEqualOrChild(Context ctx, Id parent, Id child) throws Exception {
    	// A sco counts as its own child. Otherwise the parent must appear among the child's
    	// navigation ancestors.
    	if(parent.getDatabaseId() == child.getDatabaseId())
    		return true;

        Rows rows = ScoDAL.getScoNav(ctx, child);
        for (Row row : rows){
        	if(row.getId(Sco.ID).getDatabaseId() == parent.getDatabaseId())
        		return true;
        }

        return false;
    }

    public static int disableWebinarLicenseScos(Context ctx, Id accountId) throws Exception {
        return ScoDAL.disableWebinarLicenseScos(ctx, accountId);
    }

    /**
     * Moves the seminars of one seminar license to another seminar license.
     *
     */
    private static class ScoSeminarMove extends ActionHandler {

        public String getName() {
            return "sco-seminar-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id sourceLicenseId = req.getId("source-license-id");
            Id destLicenseId = req.getId("destination-license-id");

            Sco sourceLicenseSco = new Sco(sourceLicenseId);
            Sco destLicenseSco = new Sco(destLicenseId);

            ctx.checkPermissions(8L, ctx.getAccount());

            if (!ScoLicenseTypeManager.isSeminar(ctx, sourceLicenseSco) ||
                !ScoLicenseTypeManager.isSeminar(ctx, destLicenseSco)) {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }

            // Moving a license onto itself is rejected after the type checks.
            if (sourceLicenseId.getDatabaseId() == destLicenseId.getDatabaseId()) {
                throw new StatusException.Invalid.IllegalValue("destination-license-id", 0);
            }

            Row sourceRow = ctx.fetch(sourceLicenseSco);
            // A sco passes the check if either its type or its icon marks it as a folder.
            if (!((sourceRow.getString(Sco.TYPE)).equals(Sco.TYPE_FOLDER) ||
                (sourceRow.getString(Sco.ICON)).equals(Sco.ICON_FOLDER))) {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }
            Row descRow = ctx.fetch(destLicenseSco);
            if (!((descRow.getString(Sco.TYPE)).equals(Sco.TYPE_FOLDER) ||
                (descRow.getString(Sco.ICON)).equals(Sco.ICON_FOLDER))) {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }

            // Both licenses must belong to the same account.
            if (sourceRow.getId(Sco.ACCOUNT_ID).getDatabaseId() != descRow.getId(Sco.ACCOUNT_ID).getDatabaseId()) {
                throw new StatusException.Invalid.NotAllowed(Sco.ACCOUNT_ID, 0);
            }

            ActionRequest nreq = new ActionRequest(req);
            // At most the configured number of items is read from the source license in one call.
            // Any items beyond that limit are left in place.
            nreq.set("filter-rows", ConfigProperty.maxSeminarMoveLimit);
            Rows seminars = ScoDAL.getContents(ctx, sourceLicenseSco, null, new Filter(nreq), false, false, false, true);

            Iterator<Row> iter = seminars.iterator();

	        List<Row> successRows = new ArrayList<Row>();
	        List<Row> failedRows = new ArrayList<Row>();

            while (iter.hasNext()) {
                Row row1 = iter.next();
                // Only seminar items are moved. Other content stays in the source license and is
                // reported in neither list.
                if (ScoLicenseTypeManager.isSeminar(ctx, row1.getId(Sco.ID))) {
                    Row newRow = Row.emptyRow();
                    newRow.set(Sco.ID, row1.getId(Sco.ID));
                    newRow.set(Sco.NAME, row1.getString(Sco.NAME));

                    // each seminar is moved in its own context and transaction
                    Context nctx = new Context("sco-seminar-move");
                    try {
                        ActionRequest scoMoveReq = new ActionRequest(newRow, nctx);
                        scoMoveReq.set(Sco.FOLDER_ID, destLicenseId);
                        ActionResponse scoMoveResp = new ActionResponse();
                        nctx.beginTrans();
                        nctx.dispatch("sco-move", scoMoveReq, scoMoveResp);
                        logger.debug("successfully moved seminar " + row1.getId(Sco.ID).getDatabaseId() + " to seminar license "+ destLicenseId.getDatabaseId());
						// The row is added to the success list before the commit. If the commit
						// throws, the same row also lands in the failed list.
						successRows.add(newRow);
						nctx.commitTrans();
                    } catch (Exception e) {
                        logger.debug("failed to move seminar " + row1.getId(Sco.ID).getDatabaseId() + " to seminar license "+ destLicenseId.getDatabaseId());
                        failedRows.add(newRow);
                        nctx.failTrans();
                    } finally {
                        if (nctx != null) {
                            try {
                                nctx.close();
                            } catch (Exception e) {
                                logger.debug("Cannot release context:: " + e);
                            }
                        }
                    }
                }
            }

            if (successRows.size() > 0){
                resp.add("success-seminar-move-list", "seminar", successRows);
            }

            if (failedRows.size() > 0){
                resp.add("failed-seminar-move-list", "seminar", failedRows);
            }
        }
    }

    /**
     * Disables the present and future events of the given scos
     * and then moves the scos to another folder.
     *
     */
    private static class ScoDeleteEventsMeetingMove extends ActionHandler {

        public String getName() {
            return "sco-delete-events-meeting-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ArrayList<Id> scoList = new ArrayList<Id>();

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                scoList.add(i.next().getId(Sco.ID));
            }

            // All present and future events of the given scos are disabled before the move. Both
            // steps share this context.
            Rows rows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoList);
            Iterator<Row> i1 = rows.iterator();
            while (i1.hasNext()) {
                Sco sco = new Sco(i1.next());
                sco.set(Sco.DISABLED, true);
                ctx.update(sco);
            }

            ctx.dispatch("sco-move", req, resp);
        }
    }

    /**
     * Lists the present and future events of the given scos,
     * which would be deleted if the scos were moved.
     */
    private static class ScoGetMeetingEvents extends ActionHandler {

        public String getName() {
            return "sco-get-meeting-events";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ArrayList<Id> scoList = new ArrayList<Id>();

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                scoList.add(i.next().getId(Sco.ID));
            }

            Rows rows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoList);

            resp.add("events-to-delete", "event", rows);
        }
    }

    /**
     * Moves scos into a seminar folder.
     * If the destination is a named webinar license, every sco must be a meeting
     * and VerifyMeetingUsersSeminarMove is thrown instead of moving.
     * Moving directly into the shared seminars tree is not allowed.
     */
    private static class ScoMeetingUserSeminarMove extends ActionHandler {

        public String getName() {
            return "sco-meeting-user-seminar-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id userSeminarFolder = getSeminarParentLicense(ctx, req);

            // For a destination that is not a named license, the move goes ahead unless the target
            // is the seminars tree root. When the account has no seminars tree, the move goes
            // ahead with no check.
            if(!ScoDAL.isNamedWebinarLicense(ctx, userSeminarFolder)) {
                try {
                    Row seminarsTree = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount());
                    if(seminarsTree.getId(Tree.ID).getDatabaseId() == userSeminarFolder.getDatabaseId()) {
                        throw new StatusException.MeetingUsersSeminarMove.DestUserFolder();
                    }
                } catch (StatusException.NoData exNoData){
                    logger.info("Seminars are not included in license. Proceeding with moving SCO");
                }

                ctx.dispatch("sco-move", req, resp);
                return;
            }

            // For a named license, a sco that is not a meeting throws NotAllowed. If every sco is
            // a meeting, the handler always throws the verify status and never moves anything.
            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Row row = i.next();
                Id meetingSco=row.getId(Sco.ID);
                Row meetingInfo = ctx.fetch(new Sco(meetingSco));
                if(!meetingInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)){
                        throw new StatusException.MeetingUsersSeminarMove.NotAllowed();
                }
            }

            throw new StatusException.VerifyMeetingUsersSeminarMove();
        }
    }

    /**
     * Verifies that the scos to be moved are seminar meetings that may be moved:
     * not active and, for large seminars with an unexpired license,
     * without a session starting within the large seminar schedule buffer.
     */
    private static class ScoMovePreRequisiteCheck extends ActionHandler {

        public String getName() {
            return "sco-move-pre-requisite-check";
        }

        public int getUpdate() {
           return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(549755813888L, ctx.getAccount());
            } else {
                ctx.checkPermissions(8L, ctx.getAccount());
            }
            Iterator<Row> i = req.getRows().iterator();

           // Converts minutes to milliseconds. For example, a setting of 30 gives 30 * 60 * 1000 =
           // 1800000 ms. The product is computed in the type of the config field before it widens
           // to long.
           long largeSeminarScheduleBuffer= ConfigProperty.largeSeminarScheduleBuffer*60*1000;
           // Converts the seconds setting to milliseconds after taking off a fixed 60 seconds. For
           // example, a setting of 300 gives (300 - 60) * 1000 = 240000 ms. A setting below 60
           // gives a negative buffer, which moves the adjusted start later instead of earlier.
           long seminarScheduleBuffer= (ConfigProperty.seminarScheduleBuffer -60)*1000L;

            while (i.hasNext()) {
                Row sco = ctx.fetch(new Sco(i.next()));

                // Each item must be both a meeting and a seminar. The first item that fails this
                // ends the whole check.
                if (!Sco.TYPE_MEETING.equalsIgnoreCase(sco.getString(Sco.TYPE)) || !ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID))) {
                    throw new StatusException.SeminarMove.InvalidItem();
                }
                
                if (CommServerDAL.isScoActive(ctx, sco.getId(Sco.ID))) {
                    throw new StatusException.SeminarMove.RoomActive();
                }

                // An expired license skips the whole session check, so expired seminars are never
                // blocked by upcoming sessions. They still must not be active.
                boolean expired = isLicenseExpired(ctx, sco.getId(Sco.ID));
                if (! expired) {
                    if (isLargeSeminar(ctx, sco.getId(Sco.ID)).getFirst()) {
                        ArrayList<Id> scoIdList = new ArrayList<Id>();
                        scoIdList.add(sco.getId(Sco.ID));
                        Rows sessionRows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoIdList);

                        Iterator<Row> iter = sessionRows.iterator();
                        while (iter.hasNext()) {
                            Row scoRow = iter.next();

                            // session start, moved earlier by the seminar schedule buffer
                            long begindatems = scoRow.getDate(Sco.DATE_BEGIN).getTime() - seminarScheduleBuffer;
                            Date startdate = new Date(begindatems);

                            // The time check runs only when quota-based session types are enabled.
                            // When they are off, large seminars pass without any schedule check.
                            if (ConfigProperty.licenseQuotaBasedSessionType) {
                                long now = System.currentTimeMillis();
                                // a session starting within the large seminar schedule buffer blocks the move
                                if (startdate.getTime() < now + largeSeminarScheduleBuffer) {
                                    // Divides back to whole minutes for the error text, so 1800000
                                    // ms is reported as "30".
                                    String bufferInMinutes = Long.toString(largeSeminarScheduleBuffer / (60 * 1000));
                                    StatusException.Invalid.SeminarMoveLargeSessionConflict scheduleofLSconflictStatus = new StatusException.Invalid.SeminarMoveLargeSessionConflict(bufferInMinutes);
                                    throw scheduleofLSconflictStatus;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if there are any conflicts or not between the destination license and the sessions of the moved scos
     * sco-id – should be list of moved SCOs
     * folder id – should be destination folderId
     * parameter - show-conflicts
     *
     */
    private static class ScoCheckConflictingSessions extends ActionHandler {

        public String getName() {
            return "sco-check-conflicting-sessions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.dispatch("sco-move-pre-requisite-check", req, resp);

            boolean showConflicts = req.contains("show-conflicts") ? req.getBoolean("show-conflicts") : false;

            // the shared seminars tree itself is not a valid destination
            Sco folder = new Sco(req.getId(Sco.FOLDER_ID));
            Row treeRow = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount());
            // Compares database ids, so the destination cannot be the seminar tree root itself.
            if (folder.getId(Sco.ID).getDatabaseId() == treeRow.getId(Tree.ID).getDatabaseId()) {
                throw new StatusException.SeminarMove.NotAllowed();
            }

            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_OVERRIDE_BIT), ctx.getUser());
            } else {
                ctx.checkPermissions(8L, folder);
            }

            // An expired destination license is rejected before the folder type is checked.
            if (isLicenseExpired(ctx, folder)) {
                throw new StatusException.NoAccess.QuotaExpired();
            }

            Row rowFolder = ctx.fetch(folder);
            if (!(rowFolder.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_FOLDER))) {
                throw new StatusException.Invalid.IllegalOperation(Sco.FOLDER_ID, 4);
            }

            Id destLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, req.getId(Sco.FOLDER_ID)));
            if (!ScoLicenseTypeManager.isSeminar(ctx, destLicenseId)) {
                throw new StatusException.Invalid.IllegalOperation(Sco.FOLDER_ID, 4);
            }

            Iterator<Row> iter = req.getRows().iterator();
            ArrayList<Id> scoIdList = new ArrayList<Id>();
            while (iter.hasNext()) {
                Row row = iter.next();
                Id scoId = row.getId(Sco.ID);
                ctx.checkPermissions(128L, scoId);

                // Rejects moving a sco into one of its own descendants.
                if (AclManager.isChildAcl(ctx, scoId, folder.getId(Sco.ID))) {
                    throw new StatusException.Invalid.IllegalParent(Sco.ID, 4);
                }

                checkNameConflicts(ctx, scoId, req.getId(Sco.FOLDER_ID));

                Id srcLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, scoId));
                // Scos already under the destination license cannot conflict with it, so they are
                // left out of the conflict list.
                if (srcLicenseId.getDatabaseId() != destLicenseId.getDatabaseId()) {
                    scoIdList.add(scoId);
                }
            }

            // Conflicts are computed when the flag is absent or true. They are not computed only
            // when the flag is explicitly false.
            if (!req.contains("show-conflicts") || showConflicts) {
                LinkedList<Row> conflictingSessions = checkForSessionConflicts(ctx, scoIdList, destLicenseId);
                resp.add("conflicting-sessions", "session", conflictingSessions);
            }

        }
    }

    /**
     * Move a SCO to Destination target
     * sco-id – should be list of moved SCOs
     * folder id – should be destination folderId
     * parameter - show-conflicts
     */
    private static class ScoMoveSeminars extends ActionHandler {

        public String getName() {
            return "sco-move-seminars";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Defaulting the flag to false makes the dispatched conflict check skip its own
            // conflict listing. The conflicts are then recomputed below for deletion.
            if(!req.contains("show-conflicts")) {
                req.set("show-conflicts", false);
            }

            // Runs first so that every precondition is checked before anything is changed:
            // permissions, destination validity, expiry, name clashes, parent loops and active
            // rooms. Any of these throws before sessions are deleted or scos are moved.
            ctx.dispatch("sco-check-conflicting-sessions", req, resp);

          boolean showConflicts = req.contains("show-conflicts") ? req.getBoolean("show-conflicts") : false;

            LinkedList<Id> scoIdList = new LinkedList<Id>();
            LinkedList<Id> toMoveList = new LinkedList<Id>();
            Id destLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, req.getId(Sco.FOLDER_ID)));

            Iterator<Row> iter = req.getRows().iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                Id scoId = row.getId(Sco.ID);
                Id srcLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, scoId));
                // Only scos that come from a different license are checked for session conflicts.
                // Every sco is still moved, including those already under the destination license.
                if (srcLicenseId.getDatabaseId() != destLicenseId.getDatabaseId()) {
                    scoIdList.add(scoId);
                }
                toMoveList.add(scoId);
            }

            // When the caller asks for conflicts, this handler only reports them through the
            // dispatched check and moves nothing.
            if (! showConflicts) {
                LinkedList<Row> conflictingSessions = checkForSessionConflicts(ctx, scoIdList, destLicenseId);
                // Conflicting sessions are deleted before the move, in the same context as the
                // move.
                deleteSessions(ctx, conflictingSessions);
                moveSeminars(ctx, toMoveList, destLicenseId, req.getId(Sco.FOLDER_ID));
            }
        }
    }

    /**
    * Check if any of the listed scos (list-sco-id) has an active session
    */

    private static class CheckActiveSessions extends ActionHandler {

        public String getName() {
            return "check-active-sessions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Iterator<Row> iter = req.getRows().iterator();

            while (iter.hasNext()) {
                Row row = iter.next();
                Id scoId = row.getId("list-sco-id");
                Row session = ctx.fetch(new Sco(scoId));
                // The result is discarded, so this only has an effect if the call throws.
                isActiveSession(ctx, session);
            }
        }
    }
}
