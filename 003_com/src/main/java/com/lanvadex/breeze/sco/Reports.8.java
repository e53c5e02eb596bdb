package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.model.User;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Reports extends ActionDispatcher {

    /**
     * Look-back window, in days, passed to the dashboard queries that take a time range.
     */
    private static final Integer THIRTY_DAYS = 30;

    private static class ReportAssetInteractionInfo extends ActionHandler {
        public String getName() {
            return "report-asset-interaction-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Report permission is required on the SCO before the SCO row is read.
            ctx.checkPermissions(1024L, req.getId(Sco.ID));
            Row scoInfo = ctx.fetch(new Sco(req));
            // Link SCOs are passed on to the query as a flag so interactions can be read for the
            // linked content.
            boolean isLink = scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_LINK);

            Set<Long> assetIds = new HashSet<>();
            // Optional; when absent no session lookup is done and assetIds stays empty, which is
            // harmless because the filter below only runs when this is non-null.
            Id seminarSessionId = req.contains("seminar-session-id") ? req.getId("seminar-session-id") : null;
            if (seminarSessionId != null) {
                Row session = ctx.fetch(new Sco(seminarSessionId));
                Date sessionBeginDate = session.getDate(Sco.DATE_BEGIN);
                Date sessionEndDate = session.getDate(Sco.DATE_END);
                // The session's own dates bound the search, but the assets are looked up under the
                // SCO from the request, not under the session.
                Rows assetIdRows = ScoDAL.getSeminarSessionAssetIds(ctx, req.getId(Sco.ID), sessionBeginDate, sessionEndDate);
                for (Iterator<Row> assetIterator = assetIdRows.iterator(); assetIterator.hasNext();) {
                    assetIds.add(assetIterator.next().getLong(Transcript.ASSET_ID));
                }
            }

            Rows resultRows = ReportingDAL.getReportAssetInteractions(ctx, req, scoInfo, isLink);

            boolean localize = req.contains("localize") && req.getBoolean("localize");

            // A seminar session takes precedence over "localize": when both are given the rows are
            // filtered but their interaction types stay unlocalized.
            if (seminarSessionId != null) {
                List<Row> customizedRows = new ArrayList<>();
                for (Iterator<Row> iter = resultRows.iterator(); iter.hasNext();) {
                    Row dataRow = iter.next();
                    long assetId = dataRow.getLong("asset-id");
                    // Keeps only rows whose asset was found for the session's begin and end dates;
                    // if none were found, the list sent is empty.
                    if (assetIds.contains(assetId)) {
                        customizedRows.add(dataRow);
                    }
                }
                resp.add("report-asset-interactions", "interaction", customizedRows);
            } else if (localize) {
                List<Row> customizedRows = new ArrayList<>();
                for (Iterator<Row> iter = resultRows.iterator(); iter.hasNext();) {
                    Row dataRow = iter.next();
                    String interactionType = dataRow.getString("interaction-type");
                    // Rows are changed in place, so resultRows also ends up holding the localized
                    // strings.
                    dataRow.set("interaction-type",
                        AssetInteraction.getLocalizedTypeString(ctx, interactionType));
                    customizedRows.add(dataRow);
                }
                resp.add("report-asset-interactions", "interaction", customizedRows);
            } else {
                resp.add("report-asset-interactions", "interaction", resultRows);
            }

        }
    }

    private static class ReportAssetResponseInfo extends ActionHandler {
        public String getName() {
            return "report-asset-response-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The permission is checked on the SCO id read under the ScoAsset key, which the query
            // is presumably keyed on as well.
            ctx.checkPermissions(1024L, req.getId(ScoAsset.SCO_ID));
            resp.add("report-asset-responses", "response", ReportingDAL.getReportAssetResponses(ctx, req));
        }
    }

    private static class ReportAssetInteractionResponseInfo extends ActionHandler {
        public String getName() {
            return "report-asset-interaction-reponses-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Same permission check as the asset responses report, read under the ScoAsset SCO id.
            ctx.checkPermissions(1024L, req.getId(ScoAsset.SCO_ID));
            resp.add("report-asset-interaction-reponses-info", "response", ReportingDAL.getReportAssetInteractionResponsesInfo(ctx, req));
        }
    }

    private static class ReportAssetVersion extends ActionHandler {
        public String getName() {
            return "report-asset-version";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            Row scoInfo = ctx.fetch(sco);
            // A link has no report data of its own; the version is reported for the SCO it points
            // to through its source id. Permission was checked on the link, not on the source.
            if (Sco.TYPE_LINK.equals(scoInfo.getString(Sco.TYPE))) {
                sco = new Sco(scoInfo.getId(Sco.SOURCE_ID));
            }
            resp.add("report-asset-version", "asset", ReportingDAL.getReportAssetVersion(ctx, sco));
        }
    }

    private static class ReportQuizInteractions extends ActionHandler {
        public String getName() {
            return "report-quiz-interactions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            Id transcriptId = req.contains("transcript-id") ? req.getId("transcript-id") : null;

            // Reports here are allowed per transcript as well as per SCO, so the transcript id,
            // null when absent, goes into the shared check rather than a plain SCO check.
            checkTranscriptReportsPermission(ctx, sco.getId(Sco.ID), transcriptId);
            resp.add("report-quiz-interactions", "row", ReportingDAL.getReportQuizInteractions(ctx, req, sco));
        }
    }

    private static class ReportQuizInteractionsByUser extends ActionHandler {
        public String getName() {
            return "report-quiz-interactions-by-user";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
           return 4L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // With "optional" set, an anonymous caller gets an empty response instead of a
            // permission failure; logged-in callers fall through to the normal checks.
            if (req.contains("optional") && req.getBoolean("optional") && !ctx.isLoggedIn()) {
                return;
            }

            // Defaults to the caller when no user id is passed, which is what lets the NoAccess
            // fallback below apply to self-service requests.
            Id user = req.contains(User.ID) ? req.getId(User.ID) : ctx.getUser();

            Sco sco = new Sco(req);
            try {
                // Report permission on the SCO grants access to any user's results; only its
                // absence triggers the own-results path.
                ctx.checkPermissions(1024L, sco);
            }
            catch (StatusException.NoAccess e) {
                // Users without report access may still see their own results
                if (!String.valueOf(user.getDatabaseId()).equals(String.valueOf(ctx.getUser().getDatabaseId()))) {
                    throw e;
                }
                // Reached only when the caller asks about their own results; this second check
                // still throws if the caller lacks this permission on the SCO too.
                ctx.checkPermissions(16777216L, sco);
            }

            resp.add("report-quiz-interactions-by-user", "row", ReportingDAL.getReportQuizInteractions(ctx, req, sco));
        }
    }

    private static class ReportDashboardMostViewedScos extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-viewed-scos";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            // Permission on the request's SCO also limits the query to that SCO, which is passed
            // along with the 30-day window.
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-viewed-scos", "row", ReportingDAL.getReportDashboardMostViewdScos(ctx, sco, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostEffectiveScos extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-effective-scos";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-effective-scos", "row", ReportingDAL.getReportDashboardMostEffectiveScos(ctx, sco, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostRecentlyViewedScos extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-recently-viewed-scos";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-recently-viewed-scos", "row", ReportingDAL.getReportDashboardMostRecentlyViewedScos(ctx, sco, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardAgingScos extends ActionHandler {
        public String getName() {
            return "report-dashboard-aging-scos";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            // Unlike the other dashboard queries, this one takes no time window.
            resp.add("report-dashboard-aging-scos", "row", ReportingDAL.getReportDashboardAgingScos(ctx, sco));
        }
    }

    private static class ReportDashboardMostActiveMeetings extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-active-meetings";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-active-meetings", "row", ReportingDAL.getReportDashboardMostActiveMeetingRooms(ctx, sco, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostParticipantMeetings extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-participant-meetings";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-participant-meetings", "row", ReportingDAL.getReportDashboardMostParticipantMeetings(ctx, sco, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostViewedArchives extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-viewed-archives";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-viewed-archives", "row", ReportingDAL.getReportDashboardMostViewedArchives(ctx, sco, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostActiveSeminars extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-active-seminars";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The seminar handlers ignore any SCO in the request: permission is checked on the
            // account's seminar tree, and the query spans the whole account rather than one
            // folder.
            Row seminarTree = ScoManager.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount());
            Sco sco = new Sco(seminarTree.getId(Tree.ID));
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-active-seminars", "row", ReportingDAL.getReportDashboardMostActiveSeminars(ctx, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostParticipantSeminars extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-participant-seminars";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Same as the most-active-seminars handler: the account's seminar tree decides access
            // and the query takes no SCO.
            Row seminarTree = ScoManager.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount());
            Sco sco = new Sco(seminarTree.getId(Tree.ID));
            ctx.checkPermissions(1024L, sco);
            resp.add("report-dashboard-most-participant-seminars", "row", ReportingDAL.getReportDashboardMostParticipantSeminars(ctx, THIRTY_DAYS));
        }
    }

    private static class ReportDashboardMostViewedSeminarArchives extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-viewed-seminar-archives";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            // Uses the same archive query as the general archive report; only the SCO from the
            // request tells seminar archives apart from others.
            resp.add("report-dashboard-most-viewed-seminar-archives", "row", ReportingDAL.getReportDashboardMostViewedArchives(ctx, sco, THIRTY_DAYS));
        }
    }

    /**
     * Counts approved participants per event. scoIds is a comma-separated list of SCO ids; the map
     * is keyed by the SCO id string, and events with no permission rows get no entry at all.
     */
    private static Map<String, Integer> getNumApprovedForEvents(Context ctx, String scoIds) throws Exception {
        Rows allrows = ReportingDAL.getApprovedParticipantsForEvents(ctx, scoIds);
        // Groups the flat permission rows by SCO so that conflicting entries are resolved within
        // each event, never across events.
        LinkedHashMap<String, List<Row>> evMap = new LinkedHashMap<String, List<Row>>();
        Iterator<Row> arItr = allrows.iterator();
        while (arItr.hasNext()) {
            Row aRow = arItr.next();
            String scoId = aRow.getString(Sco.ID);
            if (evMap.containsKey(scoId)) {
                evMap.get(scoId).add(aRow);
            } else {
                List<Row> lrows = new ArrayList<Row>();
                lrows.add(aRow);
                evMap.put(scoId, lrows);
            }
        }
        Map<String, Integer> evNumApprvd = new HashMap<String, Integer>();
        Iterator<String> sItr = evMap.keySet().iterator();
        while (sItr.hasNext()) {
            String scoId = sItr.next();
            List<Row> prows = evMap.get(scoId);
            // Denied principals are dropped, and duplicate or conflicting rows for one principal
            // collapse into one, so the list size counts distinct approved principals. Example: a
            // principal with one grant row and one denied row counts 0; two grant rows count 1.
            List<Row> rows = removeConflictingRedundantPermissions(Rows.getRows(prows), Principal.ID, true /* removeDeniedFromResults */, false /* deniedOnly*/);
            int numApproved = rows.size();
            evNumApprvd.put(scoId, new Integer(numApproved));
        }
        return evNumApprvd;
    }

    private static class ReportDashboardMostActiveEvents extends ActionHandler {
        public String getName() {
            return "report-dashboard-most-active-events";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sco = new Sco(req);
            ctx.checkPermissions(1024L, sco);
            StringBuffer bufIds = new StringBuffer();
            // The dashboard shows at most six events; each returned row costs one extra attendance
            // query below.
            int resultLimit = 6;
            Rows prows = ReportingDAL.getReportDashboardMostActiveEvents(ctx, sco, resultLimit);
            Iterator<Row> rItr = prows.iterator();
            while (rItr.hasNext()) {
                Row arow = rItr.next();
                String sid = arow.getString(Sco.ID);
                // Builds the id list for the approved count, e.g. ids 11, 12 and 13 give
                // "11,12,13".
                if (bufIds.length() != 0) {
                    bufIds.append(",");
                }
                bufIds.append(sid);

                // Calculate actual value of num-attended
                Sco eventSco = new Sco();
                eventSco.set("sco-id", sid);
                // Attendance is queried per event and overwrites the num-attended value that came
                // with the dashboard row.
                Rows reportEventAttended = ReportingDAL.getReportEventAttendedCount(ctx, req, eventSco);
                Long numAttended = reportEventAttended.iterator().next().getLong("num-attended");
                arow.set("num-attended", numAttended.longValue());
            }
            // Skipped when no events came back, so the approved-count query never gets an empty id
            // list.
            if (prows.rowCount()!= 0) {
                Map<String, Integer> mNumApprvd = getNumApprovedForEvents(ctx, bufIds.toString());
                Iterator<Row> erItr = prows.iterator();
                while (erItr.hasNext()) {
                    Row arow = erItr.next();
                    String sKey = arow.getString(Sco.ID);
                    // Events without any approved participants keep whatever num-approved the
                    // dashboard query returned.
                    if (mNumApprvd.containsKey(sKey)) {
                        long numApprvd = mNumApprvd.get(sKey).longValue();
                        arow.set("num-approved", numApprvd);
                    }
                }
            }

            resp.add("report-dashboard-most-active-events", "row", prows);
        }
    }

    private static class ReportDashboardAuthorsQuota extends ActionHandler {
        public String getName() {
            return "report-dashboard-authors-quota";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The quota dashboards are account-wide, so permission is checked on the account
            // itself rather than on a SCO.
            ctx.checkPermissions(1024L, ctx.getAccount());
            resp.add("report-dashboard-authors-quota", "row", ReportingDAL.getReportDashboardAuthorsQuota(ctx));
        }
    }

    private static class ReportDashboardMeetingAdministratorQuota extends ActionHandler {
        public String getName() {
            return "report-dashboard-meeting-admin-quota";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "REPORT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Checked on the account for the same reason as the authors quota.
            ctx.checkPermissions(1024L, ctx.getAccount());
            resp.add("report-dashboard-meeting-admin-quota", "row", ReportingDAL.getReportDashboardMeetingAdminQuota(ctx));
        }
    }

}
