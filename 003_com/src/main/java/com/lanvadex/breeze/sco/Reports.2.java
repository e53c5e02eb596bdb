package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.training.TrainingManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Reports extends ActionDispatcher {

    private static class ReportMeetingSessions extends ActionHandler {
        @Override public String getName() { return "report-meeting-sessions"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            new Account(ctx.getAccount());
            Sco sco = new Sco(req);

            // Permission 1024 is checked on the SCO before any report data is fetched.
            ctx.checkPermissions(1024L, sco);

            resp.add("report-meeting-sessions", "row", ReportingDAL.getReportMeetingSessions(ctx, req, sco));
        }
    }

    private static class ReportMeetingSession extends ActionHandler {
        @Override public String getName() { return "report-meeting-session"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 4L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sessionSco = new Sco(req);

            ctx.checkPermissions(1024L, sessionSco);

            resp.add("report-meeting-session", ReportingDAL.getReportSingleMeetingSession(ctx, req, sessionSco));
        }
    }

    private static class ReportQuizTakers extends ActionHandler {
        @Override public String getName() { return "report-quiz-takers"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id transcriptId = req.contains(Transcript.ID) ? req.getId(Transcript.ID) : null;
            Sco sco = null;
            Principal principal = null;
            String type = req.contains("type") ? req.getString("type") : null;
            // A request with an SCO id reports on that SCO; a request without one reports on a
            // principal built from the request instead.
            if (req.contains(Sco.ID)) {
                sco = new Sco(req);
            } else {
                principal = new Principal(req);
            }
            // The permission check always uses the request's SCO id, even on the principal branch
            // where no SCO was built from the request.
            checkTranscriptReportsPermission(ctx, req.getId(Sco.ID), transcriptId);
            resp.add("report-quiz-takers", "row", ReportingDAL.getReportQuizTakers(ctx, req, sco, principal, transcriptId, type));
        }
    }

    private static class ReportQuizResults extends ActionHandler {
        @Override public String getName() { return "report-quiz-results"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id transcriptId = req.contains(Transcript.ID) ? req.getId(Transcript.ID) : null;
            Sco sco = null;
            Id curriculum = null;
            Principal principal = null;
            String type = req.contains("type") ? req.getString("type") : null;
            if (req.contains(Sco.ID)) {
                // The curriculum id is read only together with an SCO id; on the principal branch
                // it is ignored.
                if(req.contains("curriculum-id")){
                    curriculum = req.getId("curriculum-id");
                }
                sco = new Sco(req);
            } else {
                principal = new Principal(req);
            }

            checkTranscriptReportsPermission(ctx, req.getId(Sco.ID), transcriptId);

            // The training manager's group type is passed on to the query so that results are
            // scoped by it.
            long trainingType = TrainingManager.getTrainingManagerGroupType(ctx);

            resp.add("report-quiz-results", "row", ReportingDAL.getReportQuizResults(ctx, req, sco, principal, transcriptId, curriculum, trainingType, type));
        }
    }

    private static class ReportMeetingSessionUsers extends ActionHandler {
        @Override public String getName() { return "report-meeting-session-users"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sessionSco = new Sco(req);

            // The permission check runs on the session SCO, while the report itself is keyed by
            // the asset built from the same request.
            ctx.checkPermissions(1024L, sessionSco);

            Asset asset = new Asset(req);

            resp.add("report-meeting-session-users", "row", ReportingDAL.getReportMeetingSessionUsers(ctx, req, asset));
        }
    }

    /**
     * Return the list of meetings for a give user
     * Input:
     *  - owner-principal-id: Id
     *  - include-user-count: Boolean
     * Output:
     *  - my-meetings: Row[]
     * Note:
     *  - the same code path for a personal meeting as well as for template meetings
     */
    private static class ReportMyMeetings extends ActionHandler {
        @Override public String getName() { return "report-my-meetings"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            Id ownerPrincipalId = req.contains("owner-principal-id") ? req.getId("owner-principal-id") : null;
            // The user count is included unless the request turns it off.
            boolean includeUserCount = req.contains("include-user-count") ? req.getBoolean("include-user-count") : true;
            String sharedTemplateFolder = "0";
            String myTempateFolder = "0";
            try {
                // Both lookups share one try. If the shared-templates shortcut is missing, the
                // user's template folder is not looked up either, and both ids stay "0".
                sharedTemplateFolder = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TEMPLATES).getString(Sco.ID);
                myTempateFolder = ScoDAL.getShortcutByType(ctx, user, Tree.TYPE_MY_MEETING_TEMPLATES).getString(Sco.ID);
            } catch (StatusException.NoData e) {
                /*ignore: not really an exception scenario.
                    This is a side effect of not treating the personal vs template meeting
                    folder differently, i.e., we don't care what the folder-id is. The SCO
                    type is enough information for the query to retrieve the correct result.*/
            }

            // When these optional flags are absent they default to false.
            boolean filterSeminar = req.contains("seminars-only") ? req.getBooleanObject("seminars-only") : false;
            boolean includeLastUsedTimeWithEvent = req.contains("include-last-used-with-event") ? req.getBooleanObject("include-last-used-with-event") : false;
            resp.add("my-meetings", "meeting", ReportingDAL.getReportMyMeetings(ctx, req, user, sharedTemplateFolder, myTempateFolder, includeUserCount, ownerPrincipalId, filterSeminar, includeLastUsedTimeWithEvent));
        }
    }

    private static class MyDashboardWidgets extends ActionHandler {
        @Override public String getName() { return "my-dashboard-widgets"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ctx.getUser();
            HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);
            Row row = Row.emptyRow();
            boolean isTrainingWidget = false;
            boolean isEventWidget = false;
            boolean isRoomWidget = false;
            boolean isAdminWidget = false;
            boolean isLearner = false;

            // The event widget depends only on whether the user has a my-events shortcut.
            if (scoShortcuts.containsKey(Tree.TYPE_MY_EVENTS)) {
                isEventWidget = true;
            }

            // FIXME Should not be hard-coded. It depends on sku.
            if(!ctx.isSku23() && (ctx.isAdmin() || ctx.isLimitedAdmin())){
                isRoomWidget = true;
            }

            // Owning a personal meeting folder is enough for the room widget. Without one,
            // membership in the account's meeting-hosts group also grants it. A missing group,
            // whether null or NoData, just leaves the flag unchanged.
            if(scoShortcuts.containsKey(Tree.TYPE_MY_MEETING)){
                // if you have a folder, you need the rooms widget
                isRoomWidget = true;
            } else {
                Row meetingHostsGroup;

                try{
                    // if the account has a meeting hosts group...
                    meetingHostsGroup = PrincipalManager.getGroupByType(ctx, Principal.TYPE_LIVE_ADMINS, ctx.getAccount());

                    if(meetingHostsGroup != null){
                        // ...and you are a member, you get a room
                        if (PrincipalManager.isMemberOf(ctx, ctx.getUser(), meetingHostsGroup.getId(Principal.ID))) {
                            isRoomWidget = true;
                        }
                    }
                } catch (StatusException.NoData e){}
            }

            if(!isRoomWidget){
                // FIXME Should not be hard-coded. It depends on sku.
                if(ctx.isSeminarAdmin() ||
                        (!ctx.isSku23() && ctx.isNamedWebinarManager())||
                        (ctx.isSku23() && ctx.isNamedHostWithWebinarProPack())){
                    isRoomWidget = true;
                }
            }

            // As a last resort, the room widget is granted if the dispatched permission check
            // returns normally. NoAccess or NoData from it counts as not permitted.
            if(!isRoomWidget){
                if(!ctx.isSku23()){
                    ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
                    ActionResponse aResp = new ActionResponse();
                    try{
                        ctx.dispatch("virtual-classroom-permissions-check", aReq, aResp);
                        isRoomWidget = true;
                    } catch(StatusException.NoAccess ex){ // intentionally empty
                    } catch(StatusException.NoData ex){} // intentionally empty
                } else{
                    // The isSku23 test is repeated here, but this branch is only reached when it
                    // is already true.
                    if(ctx.isSku23() && ctx.isNamedHostWithTrainingProPack()) {isRoomWidget = true;}
                }

            }

            // The training widget needs a my-courses shortcut and either room access or
            // training-manager rights.
            if(scoShortcuts.containsKey(Tree.TYPE_MY_COURSES)){
                if(isRoomWidget || ctx.isTrainingManager()){
                    isTrainingWidget = true;
                }
            }

            // The admin widget is shown only to admins and limited admins who get no other widget.
            if (!isEventWidget && !isRoomWidget && !isTrainingWidget && (ctx.isAdmin() || ctx.isLimitedAdmin())) {
                isAdminWidget = true;
            }

            try{
                // Which feature decides learner status depends on the SKU. Any failure in the
                // check leaves isLearner false.
                isLearner = ctx.isSku23() ? !FeatureManager.isDisabled( ctx.getAccount(), AccountFeature.FEATURE_TRAINING_PRO_PACK) :
                        !FeatureManager.isDisabled( ctx.getAccount(), AccountFeature.FEATURE_TRAINING);
            } catch (Exception e) {}

            // The recording widget always follows the room widget.
            row.set("training", isTrainingWidget).set("event", isEventWidget).set("room", isRoomWidget).set("recording", isRoomWidget).set("admin", isAdminWidget).set("learner", isLearner);
            resp.add("my-widgets", row);

            // The redirect is thrown only after my-widgets has been added to the response. It
            // applies only to pure learners who have no admin rights and no other widget.
            if (req.contains("learner-view-redirect") && req.getBoolean("learner-view-redirect")) {
                if (isLearner && !ctx.isAdmin() && !ctx.isLimitedAdmin() && !isEventWidget && !isTrainingWidget && !isRoomWidget) {
                    throw new StatusException.LearnerViewRedirect();
                }
            }
        }
    }

    private static class MyDashboardRooms extends ActionHandler {
        @Override public String getName() { return "my-dashboard-rooms"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            List<String> excludedFolderIds = new ArrayList<>();
            List<String> includeParentFolderIds = new ArrayList<>();
            HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);

            // Template folders are passed to the query as excluded folder ids, so templates do not
            // appear among the user's rooms.
            Stream.of(new String[]{Tree.TYPE_SHARED_TEMPLATES, Tree.TYPE_MY_MEETING_TEMPLATES, Tree.TYPE_MY_TRAINING_TEMPLATES})
                    .filter(type -> scoShortcuts.containsKey(type))
                    .forEach(type -> {
                        try {
                            excludedFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
                        } catch (StatusException.Invalid e) {
                            // Wrapped because forEach cannot throw a checked exception; an invalid
                            // shortcut id fails the whole request.
                            throw new RuntimeException(e);
                        }
                    });

            // Personal meeting and course folders are passed as parent folders whose contents are
            // included.
            Stream.of(new String[]{Tree.TYPE_MY_MEETING, Tree.TYPE_MY_COURSES})
                    .filter(type -> scoShortcuts.containsKey(type))
                    .forEach(type -> {
                        try {
                            includeParentFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
                        } catch (StatusException.Invalid e) {
                            throw new RuntimeException(e);
                        }
                    });

            // Any failure here, including a missing allocation, is ignored, and the webinar folder
            // is simply left out of the included parents.
            try{
                Row row = ScoDAL.getUserWebinarLicenseAllocation(ctx, ctx.getAccount(), ctx.getUser());
                includeParentFolderIds.add(row.getString(Sco.ID));
            } catch (Exception e) {
                // do nothing as shared virtual classroom folder may not be setup
            }

            Rows rows = ReportingDAL.getMyDashboardRooms(ctx, req, user, excludedFolderIds, includeParentFolderIds, true, false, false);
            Iterator<Row> it = rows.iterator();
            List myRooms = new ArrayList<>();
            while (it.hasNext()) {
                // Each row is copied before it is added to the response.
                Row row = Row.copyRow(it.next());
                myRooms.add(row);
            }
            resp.add("my-rooms", "room", myRooms);
        }
    }

    private static class MyDashboardViewAllRooms extends ActionHandler {
        @Override public String getName() { return "my-dashboard-view-all-rooms"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            boolean filterCompleted = req.contains("filter-completed") && req.getBoolean("filter-completed");
            boolean filterUpcoming = req.contains("filter-upcoming") && req.getBoolean("filter-upcoming");

            Map<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);

            // Maps each SCO type reported in the view to the shortcut tree types whose folders
            // hold rooms of that type.
            Map<String, List<String>> treeNamesByScoType = new HashMap<String, List<String>>() {{
                put("meeting", Arrays.asList(new String[]{Tree.TYPE_MEETING, Tree.TYPE_USER_MEETING}));
                put("training", Arrays.asList(new String[]{Tree.TYPE_COURSE, Tree.TYPE_USER_COURSE}));
                put("seminar", Arrays.asList(new String[]{Tree.TYPE_SEMINAR}));
            }};

            Map<String, List<String>> treeIdsByScoType = new HashMap<>();

            treeNamesByScoType.forEach((scoType, treeNames) -> treeNames.stream()
                .filter(scoShortcuts::containsKey)
                .forEach(type -> {
                    try {
                        // Several tree types can feed one SCO type; for example "meeting" may
                        // collect the ids of both the meeting and user-meeting shortcuts. Only
                        // shortcuts the user has are added, so an SCO type with none is absent
                        // from the map.
                        List<String> treeIds = treeIdsByScoType.getOrDefault(scoType, new ArrayList<>());
                        treeIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
                        treeIdsByScoType.put(scoType, treeIds);
                    } catch (StatusException.Invalid e) {
                        // The lambda cannot throw the checked StatusException.Invalid, so it is
                        // rethrown unchecked and ends the request.
                        throw new RuntimeException(e);
                    }
                })
            );

            // Query result-set pagination is managed by query, but the total row count is managed in here.
            // The following query returns all relevant rooms, but displays only a page.
            Rows rows = ReportingDAL.getMyDashboardViewAllRooms(ctx, req, user, treeIdsByScoType, filterCompleted, filterUpcoming);
            // Stays 0 when the query returns no rows, so an empty result reports a total of zero.
            long totalRowCount = 0L;
            Iterator<Row> it = rows.iterator();
            List<Row> myRooms = new ArrayList<>();

            Map<String, Long> fields = AclEntry.ENUM_PERM.getMap();
            // Builds a reverse lookup from permission value, as a string, to permission name.
            // Collectors.toMap throws IllegalStateException if two names share the same value.
            Map<String, String> valueToName = fields.entrySet().stream()
                    .map(e -> new Pair<>(e.getValue().toString(), e.getKey()))
                    .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));

            while (it.hasNext()) {
                Row row = Row.copyRow(it.next());

                // Permission ids come back as numeric strings and are mapped back to their
                // ENUM_PERM names. A missing, null or unknown id is reported as an empty string,
                // never as the raw number.
                if (row.contains("public-permission-id") && row.getString("public-permission-id") != null && valueToName.containsKey(row.getString("public-permission-id"))) {
                    row.set("public-permission-id", valueToName.get(row.getString("public-permission-id")));
                } else {
                    row.set("public-permission-id", "");
                }

                if (row.contains("logged-in-permission-id") && row.getString("logged-in-permission-id") != null && valueToName.containsKey(row.getString("logged-in-permission-id"))) {
                    row.set("logged-in-permission-id", valueToName.get(row.getString("logged-in-permission-id")));
                } else {
                    row.set("logged-in-permission-id", "");
                }

                //For fid-meeting-passcode-notallowed, a present value is turned into FALSE, a missing one into TRUE
                if (row.contains("fid-meeting-passcode-notallowed") && row.getString("fid-meeting-passcode-notallowed") != null ) {
                    // A non-null value in the row means the feature is set, so the flag reported
                    // to the client is inverted: present becomes "false", absent or null becomes
                    // "true".
                    row.set("fid-meeting-passcode-notallowed", "false");
                } else {
                    row.set("fid-meeting-passcode-notallowed", "true");
                }

                //For fid-permission-list-disabled, a present value is turned into TRUE, a missing one into FALSE
                if (row.contains("fid-permission-list-disabled") && row.getString("fid-permission-list-disabled") != null ) {
                    // Unlike the passcode flag above, this one keeps its sense: present becomes
                    // "true", absent or null becomes "false".
                    row.set("fid-permission-list-disabled", "true");
                } else {
                    row.set("fid-permission-list-disabled", "false");
                }

                myRooms.add(row);

                //Grab the total count from the first DB returned value
                //As the query may have other offset as the start it may not be the grand total available in the DB
                if(totalRowCount == 0) {
                    totalRowCount = row.getLong("row-count");
                }
            }

            boolean aclEntryWithoutHostValue = false;
            try {
                if (req.contains(Sco.ID)) {
                    // The enter-without-host setting is only looked up when an SCO id is given. If
                    // it has no stored value or the id is invalid, it is reported as "false".
                    Row hostEntry = ACLDAL.getAclFieldValueById(ctx, req.getId(Sco.ID), FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST);
                    aclEntryWithoutHostValue = hostEntry.getBoolean(AclField.VALUE);
                }
            } catch (StatusException.NoData | StatusException.Invalid e) { } // intentionally empty

            String result = aclEntryWithoutHostValue ? "true" : "false";

            Row countRow = Row.emptyOrderRow();

            //The filteredRowCount is the total number of rows in this pagination
            countRow.set("filtered-row-count", rows.rowCount());

            //The totalRowCount is the total number of rows regardless of pagination
            countRow.set("total-row-count", totalRowCount);
            Row accountAccessLevelOptionsRow = Row.emptyRow();
            accountAccessLevelOptionsRow.set("all-account-members-entry-without-host",result);
            resp.add("row-count", countRow);
            resp.add("my-rooms", "room", myRooms);
            resp.add("account-access-level-options", accountAccessLevelOptionsRow);
        }
    }

}
