package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ReportingDAL {

//region getReportQuizResultsJQ
    public static Rows getReportQuizResultsJQ(Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, Id curriculum, long trainingType, String scoType) throws Exception {

        // Conditionally add acl_id to the query and bind variables based on sco parameter...
        Statement ps = ctx.prepareStatement(new StringBuilder()
                .append("WITH PrincipalsTree ( prin_id, login, status, has_children) AS(\tselect principal_id as prin_id, p.login as login, 'N' as status, has_children FROM   \t\t(SELECT p.principal_id, p.login, p.name, p.has_children, e.permission_id FROM pps_principals p \t\tLEFT OUTER JOIN pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES))  \t\tON e.principal_id = p.principal_id ")
                .append(sco != null
                        ? "AND e.acl_id= (SELECT CASE S.TYPE WHEN 15 THEN S.FOLDER_ID ELSE S.SCO_ID END AS ACL_ID FROM (SELECT TYPE, FOLDER_ID, SCO_ID FROM PPS_SCOS WHERE SCO_ID=?) S) "
                        : "")
                .append("\t\tWHERE (p.principal_id IN (-10, -12) OR p.account_id = ? AND p.disabled IS NULL)) p    \t\t\tLEFT OUTER JOIN    (SELECT value AS email, acl_id, field_id from pps_acl_fields) \t\t\tAS f ON p.principal_id = f.acl_id AND f.field_id=?    \t\t\tLEFT OUTER JOIN    (SELECT prin.principal_id AS training_group_id, 'true' AS is_training_group  \t\t\tFROM pps_principals prin  \t\t\tWHERE prin.principal_id in (   \t\t\t\tSELECT acl_id   FROM pps_acls a   WHERE a.owner_principal_id = (   \t\t\t\t\tSELECT principal_id    \t\t\t\t\tFROM pps_principals    \t\t\t\t\tWHERE account_id = ?   AND type IN (-1000, ?)   AND disabled IS NULL AND is_primary = 1 \t\t\t\t)   \t\t\t)\t\t) training ON (p.principal_id = training.training_group_id) WHERE 1 = 1  AND PRINCIPAL_ID NOT IN (-12,-10) AND PERMISSION_ID IS NOT NULL ), actual_results as (\tSELECT * FROM (SELECT t.transcript_id, t.sco_id, p.principal_id as p_id, p.login, t.status AS display_status, t.score, t.max_score,     \t\tt.date_created,     \t\tt.asset_id,     \t\tt.permission_id,     \t\tX.attempts,     \t\t(SELECT sum(session_time)     \t\t FROM     \t\t    (SELECT CAST(max(td.date_modified) - t2.date_created AS FLOAT)*(24*60*60*1000) AS session_time     \t\t     FROM pps_transcript_details td, pps_transcripts t2     \t\t     WHERE t2.sco_id =t.sco_id     \t\t         AND t2.principal_id = t.principal_id     \t\t         AND td.date_created > t2.date_created     \t\t         AND t2.transcript_id = td.transcript_id     \t\t         AND (t2.transcript_id = t.transcript_id OR     \t\t                  (t2.status IN ('P','F','C','I','X') AND t2.status <> 'R'     \t\t                   AND t2.date_created < t.date_created))     \t\t      GROUP BY t2.transcript_id, t2.date_created) t3) AS time_taken,     \t\t(CASE t.status     \t\t   WHEN 'P' THEN t.transcript_id     \t\t   WHEN 'C' THEN t.transcript_id     \t\t   END) AS certificate, p.name AS principal_name,  \t\t\t(CASE scos.type   \t\t\t\tWHEN 15 THEN (SELECT max(version) FROM pps_sco_assets sa WHERE \t\t \t\t\t\t\tsa.asset_id = t.asset_id and \t\t\t\t\t\t\tsa.sco_id = scos.source_sco_id) \t\t \t\tELSE (SELECT max(version) FROM pps_sco_assets sa WHERE \t\t \t\t\t\t\tsa.asset_id = t.asset_id and \t\t\t\t\t\t\tsa.sco_id = scos.sco_id) \t\t\t\tEND) AS version, \t\t                \t(CASE (SELECT count(US.SESSION_COOKIE) AS SESSION_COOKIE FROM \t\t\t\tPPS_USER_SESSIONS US WHERE T.SESSION_ID = US.SESSION_ID AND \t\t\t\tUS.SESSION_COOKIE LIKE '")
                .append("tsovr")
                .append("%') \t\t\t\tWHEN 0 THEN 'false' \t\t\t\tELSE 'true' \t\t\t\tEND) as override \t\tFROM pps_scos scos,  pps_principals p \t\tLEFT OUTER JOIN        (SELECT MAX(t.DATE_CREATED) AS DATE_CREATED,            (CASE (SELECT count(s.sco_id) as countrec                   FROM pps_scos s WITH (NOLOCK), pps_scos ss WITH (NOLOCK)                   WHERE s.type = 0 AND s.icon = 1 AND s.source_sco_id = ss.sco_id                   AND  ss.type = 15 AND ss.icon = 8 AND t.sco_id = s.sco_id)             WHEN 0 THEN COUNT(t.TRANSCRIPT_ID)             ELSE 1             END) AS ATTEMPTS, \t\t    t.principal_id \t\t    FROM PPS_TRANSCRIPTS t WHERE   \t\t    t.status IN ('P', 'F', 'C', 'I') ")
                .append(principal != null ? "\t\t\tAND t.principal_id = ? " : "\t\t\tAND t.principal_id IS NOT NULL ")
                .append(sco != null ? "\t\t\tAND t.sco_id = ? " : " ")
                .append("\t\t\tGROUP BY t.principal_id, t.sco_id) X   \t\t\tON (P.PRINCIPAL_ID = X.PRINCIPAL_ID)  \t\t\tLEFT OUTER JOIN PPS_TRANSCRIPTS t ON X.DATE_CREATED = T.DATE_CREATED              OUTER APPLY (SELECT SUM(session_time) as time_taken              FROM                (SELECT DATEDIFF(millisecond, t2.date_created, MAX(ISNULL(td.date_modified, t2.date_closed))) AS session_time                  FROM pps_transcripts t2                   LEFT JOIN pps_transcript_details td ON td.TRANSCRIPT_ID = t2.TRANSCRIPT_ID                  WHERE t2.sco_id = t.sco_id                   AND t2.principal_id IS NOT NULL                   AND t2.principal_id = t.principal_id                   AND ISNULL(td.date_created, t2.date_closed) >= t2.date_created                   AND (t2.transcript_id = td.transcript_id OR td.transcript_id IS NULL)                   AND (t2.transcript_id = t.transcript_id OR (t2.status IN ('P', 'F', 'C', 'I', 'X') AND t2.date_created < t.date_created))                 GROUP BY t2.transcript_id, t2.date_created               ) t3            ) tt \t\t\tWHERE t.status IN ('P', 'F', 'C', 'I') \t\t\tAND X.principal_id = t.principal_id ")
                .append(principal != null ? "\t\t\tAND t.principal_id = ? " : "\t\t\tAND t.principal_id IS NOT NULL ")
                .append(sco != null ? "\t\t\tAND t.sco_id=? " : " ").append("    \t\tAND t.sco_id = scos.sco_id ")
                .append(transcriptId == null ? "" : "\t\t\tAND t.transcript_id = ? ")
                .append(scoType != null ? "\t\t\tAND scos.type=? " : "")
                .append("\t\t) t WHERE 1 = 1\t) SELECT * FROM ( SELECT distinct ar.transcript_id, prin.principal_id, prin.name as principal_name, prin.login, ar.sco_id, ISNULL(ar.display_status,'N') as status, ar.score, ar.max_score, ar.date_created, ar.asset_id, ar.permission_id, ar.attempts, ar.time_taken, ar.certificate, ar.version, ar.override FROM PrincipalsTree pt,   (     SELECT principal_id as rprin_id, group_id      FROM pps_group_member_rollup  ) rollup,   PPS_PRINCIPALS prin LEFT OUTER JOIN actual_results ar ON ar.p_id = prin.principal_id WHERE pt.prin_id = rollup.GROUP_ID   and rollup.rprin_id = prin.PRINCIPAL_ID   and prin.DISABLED is null   and prin.has_children = 0) t_wrapper WHERE 1=1")
                .toString(), new Filter(req));

        // The bind counter starts at 0 and is pre-incremented, so the first value lands at index
        // 1. Every later bind must follow the order in which the optional "?" placeholders were
        // appended to the query text above.
        int paramIndex = 0;

        // Index 1 is the placeholder in the acl_id subquery. It receives the curriculum id when
        // one is given; otherwise it receives the sco's own id. The subquery resolves that id to a
        // folder id when the sco type is 15.
        if (curriculum != null) {
            ps.setId(++paramIndex, curriculum);
        } else {
            ++paramIndex;
            ps.setId(paramIndex, sco.getId(Sco.ID));
        }

        // bind the variables for the sco acl page
        ps.setId(++paramIndex, ctx.getAccount());
        // These four binds fill the always-present placeholders, in text order: the account for
        // p.account_id, the email field id for the pps_acl_fields join, the account again for the
        // training-group owner lookup, and the principal type that is matched together with -1000.
        ps.setLong(++paramIndex, FieldName.AF_EMAIL);

        ps.setId(++paramIndex, ctx.getAccount());
        ps.setLong(++paramIndex, trainingType);

        // This pair matches the principal and sco filters inside the X subquery, which picks the
        // latest transcript per principal and sco. The principal id is read from the request, not
        // from the principal argument, which only decides whether the placeholder exists.
        if (principal != null) {
            ps.setId(++paramIndex, req.getId(Principal.ID));
        }
        if (sco != null) {
            ps.setId(++paramIndex, sco.getId(Sco.ID));
        }

        // This second pair matches the same filters repeated in the outer actual_results WHERE
        // clause. Both pairs must stay in step with the matching appends, or every later index
        // shifts by one.
        if (principal != null) {
            ps.setId(++paramIndex, req.getId(Principal.ID));
        }
        if (sco != null) {
            ps.setId(++paramIndex, sco.getId(Sco.ID));
        }
        // The transcript and sco-type binds come last because their placeholders are appended
        // last. Each one is bound only when its argument is non-null, mirroring the append
        // conditions.
        if (transcriptId != null) {
            ps.setId(++paramIndex, transcriptId);
        }
        if (scoType != null) {
            ps.setLong(++paramIndex, scoType);
        }

        DBRows qzrRows = (DBRows) ps.getRows();
        qzrRows.rowCount();

        return qzrRows;
    }
//endregion

//region getReportMeetingSessionUsers
    public static Rows getReportMeetingSessionUsers(Context ctx, ActionRequest req, Asset eventSession) throws Exception {
        // This method uses one of two execution paths: a stored procedure, or inline SQL with the
        // request filter applied.
        Rows rows = null;

        Statement ps = null;
        // The stored procedure is used only when the global setting and the per-method switch are
        // both on. On that path the request filter is rendered to SQL text here and passed as the
        // second parameter, instead of being applied by prepareStatement.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportMeetingSessionUsers")) {
            Filter filter = new Filter(req);
            String filterSql = filter.toSql(ctx);

            ps = ctx.prepareStatement("{call ReportingDAL_getReportMeetingSessionUsers(?,?)}");

            int index = 1;
            ps.setId(index++, eventSession);
            ps.setString(index++, filterSql);
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            // This query totals each attendee's transcript time for the event asset. Day-based
            // date differences are scaled by 24*60*60*1000 to give milliseconds; for example, 0.5
            // days becomes 43,200,000 ms, which is then shown as 12:00:00 via style 8. Principals
            // of type 24 are excluded, while rows with no principal are kept and take their name
            // from the user session.
            String SQL = "SELECT  principal_name, principal_id,  date_created, date_end,  convert(varchar, DATEADD(MILLISECOND,time_taken_sum,'1900-1-1'), 8) as time_taken,  convert(varchar, date_end - date_created, 8)  as total_session_time  FROM ( SELECT   x.principal_name,   x.principal_id,   MIN(x.date_created) AS date_created,   MAX(x.date_closed) AS date_end,   SUM(CAST(x.date_closed - x.date_created AS FLOAT))*(24*60*60*1000) as time_taken_sum   FROM (   SELECT     CASE WHEN p.name IS NOT NULL THEN p.name ELSE us.name END AS principal_name,     tr.principal_id AS principal_id,     tr.date_created,    tr.date_closed     FROM pps_transcripts tr      JOIN pps_user_sessions us ON tr.session_id = us.session_id      LEFT JOIN pps_principals p ON p.principal_id = tr.principal_id     WHERE      tr.asset_id = ?      AND tr.status IN ('P', 'F', 'C', 'I')      AND (p.type is null or p.type <> 24)   ) x   GROUP BY x.principal_id, x.principal_name ) t WHERE 1 = 1 ";
            String finalQuery = "";

            stringBuilder.append(SQL);
            finalQuery = stringBuilder.toString();

            ps = ctx.prepareStatement(finalQuery, new Filter(req));
            // The inline query has a single placeholder: the asset id.
            ps.setId(1, eventSession);
        }

        rows = ps.getRows();
        return rows;
    }
//endregion

    public static Rows getReportMyMeetings(Context ctx, ActionRequest req, Id user, String sharedTemplateFolder, String myTemplateFolder, boolean userCountIncludeAttendedParticipant, Id ownerId, boolean filterSeminar, boolean enableLastUsedTime) throws Exception {
        // The principal ids used for permission matching are every group the user rolls up into,
        // as recorded in pps_group_member_rollup.
        String groupIdsSqlCommandText = "SELECT DISTINCT group_id FROM pps_group_member_rollup WHERE principal_id = ?";

        Statement groupIdsStatement = ctx.prepareStatement(groupIdsSqlCommandText);
        groupIdsStatement.setId(1, user);

        Rows groupIdRows = groupIdsStatement.getRows();
        // When the user belongs to no group, an empty row set is returned. Continuing would
        // produce an empty "IN ()" list, which is not valid SQL.
        if (groupIdRows.rowCount() == 0) {
            return DBRows.getRows(new ArrayList<>());
        }

        // The group ids are inlined into the query text as a CSV list rather than bound. They come
        // from the database rollup table, not from the request.
        String principalIdsString = DBUtilityQueries.columnToCsvString(groupIdRows.toList(), "group-id");

        // The query text deliberately ends with "))" and an alias x. The opening "SELECT * FROM ("
        // is added later by either the pagination wrapper or the fallback below. When
        // filterSeminar is true, the permission join and the permission_id column are both
        // dropped.
        String sqlCommandText =
                "SELECT s.sco_id, s.name AS name, s.type, s.icon, s.description, a.domain_name, s.url_path, " +
                (filterSeminar ? "" : "ae.permission_id, ") +
                "s.date_begin, s.date_end, " +
                (userCountIncludeAttendedParticipant ? "tcnt.active_participants, " : "") +
                "case when (s.date_end < current_timestamp) then '" + Boolean.TRUE + "' else '" + Boolean.FALSE + "' end as expired, " +
                (enableLastUsedTime ? "evtd.last_used_time ,evtd.event_name, " : "") +
                "(s.date_end - s.date_begin) as duration FROM PPS_SCOS s " +
                (ownerId==null ? "" : "JOIN pps_acls acl ON acl.acl_id = s.sco_id AND acl.owner_principal_id = ? ") +
                (!filterSeminar ? "JOIN (SELECT ACL_ID, MAX(PERMISSION_ID) as permission_id FROM PPS_ACL_ENTRIES ae WHERE PRINCIPAL_ID IN (" + principalIdsString + ") AND PERMISSION_ID IN (?, ?, ?) GROUP BY ACL_ID) ae ON s.SCO_ID=ae.ACL_ID " : "") +
                "JOIN PPS_ACCOUNTS a on s.ACCOUNT_ID=a.ACCOUNT_ID " +
                (enableLastUsedTime ? " OUTER APPLY (select top 1 escos.DATE_BEGIN as last_used_time , escos.name as event_name  from pps_scos escos where  escos.type=16 and escos.source_sco_id=s.sco_id and escos.DATE_BEGIN < CURRENT_TIMESTAMP order by escos.DATE_BEGIN desc ) evtd " : "") +
                (userCountIncludeAttendedParticipant ? "OUTER APPLY (SELECT count(*) as active_participants FROM pps_transcripts tr WHERE tr.sco_id=s.sco_id AND tr.status IN ('I') ) tcnt " : "") +
                "WHERE (s.ACCOUNT_ID = ? AND s.icon = 3 AND s.type = ? AND s.disabled IS NULL AND s.folder_id NOT IN (?,?) " +
                (filterSeminar ? "AND (SELECT TOP 1 type FROM pps_trees t WITH(NOLOCK) WHERE t.tree_id IN (SELECT ar.parent_acl_id FROM pps_acl_rollup ar WITH(NOLOCK) WHERE ar.acl_id = s.SCO_ID))=?" : "") +
                ")) x WHERE 1=1 ";


        String sql = null;
        Filter filter = null;

        // In pagination mode, the utility wraps the query with a row id ordered by sco_id DESC and
        // supplies its own filter. Otherwise, only the opening "SELECT * FROM (" is prefixed.
        if (ConfigProperty.dbUseSqlPaginationMode) {
            DBUtilityQueries.SQLCommandDTO dto = DB.getUtilityQueries().new SQLCommandDTO(req, null, sqlCommandText,  "sco_id DESC");
            DB.getUtilityQueries().wrapWithRowId(dto);
            filter = dto.Filter;
            sql = dto.OutputSQL;
        }
        else {
            sql = "SELECT * FROM (" + sqlCommandText;
            filter = new Filter(req);
        }

        Statement ps = ctx.prepareStatement(sql, filter);
        // The binds follow text order: owner (only when ownerId is set), then the three permission
        // ids (only when not filtering seminars), then the account, meeting type, two excluded
        // template folders, and finally the seminar tree type (only when filtering seminars).
        int index = 1;
        if(ownerId != null) {
            ps.setId(index++, ownerId);
        }

        if (!filterSeminar) {
            ps.setLong(index++, AclEntry.VIEW); // ae.permission values
            ps.setLong(index++, AclEntry.MINI_HOST);
            ps.setLong(index++, AclEntry.HOST);
        }
        ps.setId(index++, ctx.getAccount());
        ps.setLong(index++, Sco.TYPE_MEETING);
        ps.setString(index++, sharedTemplateFolder);
        ps.setString(index++, myTemplateFolder);
        if (filterSeminar) {
            ps.setLong(index++, Tree.TYPE_SEMINAR);
        }
        return ps.getRows();
    }

    public static Rows getMyDashboardRooms(Context context, ActionRequest request, Id user, List<String> foldersToExclude, List<String> parentFolders, boolean includeSession, boolean completed, boolean upcoming) throws Exception {
        // The same group-rollup rule applies here. With no associated principals, the result is
        // empty, so no "IN ()" list is ever generated.
        Rows groupIdRows = PrincipalDAL.getAllAssociatedPrincipalsForUser(context, user);
        if (groupIdRows.rowCount() == 0){
            return DBRows.getRows(new ArrayList<>());
        }

        String principalIdsString = DBUtilityQueries.columnToCsvString(groupIdRows.toList(), "group-id");
        // A null or empty parentFolders list means every room the user can see is listed. A
        // non-empty list restricts results to rooms under those folders that the user also owns.
        boolean showAllRegisteredRooms = parentFolders == null || parentFolders.isEmpty();
        // The permission ids are inlined as literals, in the order host, mini-host, view. Their
        // order does not affect the result, because the join keeps MAX(permission_id) per ACL.
        List<Long> permissionsIds = new ArrayList<>(Arrays.asList(new Long[]{
                Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST)),
                Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.MINI_HOST)),
                Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.VIEW))}));

        // The "bind N" markers give the relative order of the fixed placeholders. The
        // variable-length folder lists add extra placeholders in between. For example, two parent
        // folders and three excluded folders give the user at index 1, the folders at 2-3, the
        // account at 4, the type at 5, the exclusions at 6-8, and the user again at 9.
        String sqlCommandText =  "SELECT s.sco_id, s.[name], s.[type], s.[icon], s.[description], s.url_path, s.folder_id, s.date_begin, s.date_end, " +
                    (includeSession ? "st.session_start_time, st.session_end_time, st.asset_id, " : "") +
                    "case when EXISTS(select * from pps_acls acl where acl.acl_id = s.sco_id AND acl.owner_principal_id = ?) then 'true' else 'false' end as is_my_room, " + // bind 1
                    " s.date_modified, (s.date_end - s.date_begin) as duration, case when (s.date_end < current_timestamp) then 'true' else 'false' end as expired, a.domain_name, acl.owner_principal_id, t_permission.permission_id from pps_scos s " +
                    " join pps_accounts a on s.account_id = a.account_id " +
                    " join pps_acls acl on acl.acl_id = s.sco_id " +
                    " join (select ae.acl_id, max(ae.permission_id) as permission_id from pps_acl_entries ae where 1 = 1 " +
                    " and ae.principal_id in ("+principalIdsString+") and ae.permission_id in (" + permissionsIds.stream().map(s -> String.valueOf(s)).collect(Collectors.joining(",")) + ") group by ae.acl_id " +
                    " ) t_permission on t_permission.acl_id = s.sco_id  " +
                    ((showAllRegisteredRooms) ? "" : "JOIN pps_acl_rollup ar with (nolock) on ar.acl_id = s.sco_id and ar.PARENT_ACL_ID in (" + parentFolders.stream().map(f -> "?").collect(Collectors.joining(","))+") ") +
                    (includeSession ? " OUTER APPLY( SELECT top 1 tr.asset_id, MIN(tr.date_created) as session_start_time, (CASE    WHEN NOT EXISTS(SELECT tt.date_closed FROM pps_transcripts tt WHERE tt.sco_id=tr.sco_id AND tt.asset_id = tr.asset_id   AND status='I')  THEN (SELECT MAX(tt.date_closed) FROM pps_transcripts tt  WHERE tt.sco_id=tr.sco_id AND tt.asset_id = tr.asset_id    AND status IN ('P', 'F', 'C'))  ELSE NULL END  ) AS session_end_time FROM pps_transcripts tr  CROSS APPLY(SELECT TOP 1 sa.version FROM pps_sco_assets sa WHERE tr.asset_id = sa.asset_id AND tr.sco_id = sa.sco_id) sa   WHERE tr.sco_id=s.SCO_ID AND tr.status IN('P', 'F', 'C', 'I')   GROUP BY tr.sco_id, tr.asset_id order by session_start_time desc  ) st " : "") +
                    "where ( s.account_id = ? " + // bind 2
                    " and s.type = ? " + // bind 3
                    " and s.disabled is null " +
                    " and s.folder_id NOT IN ("+foldersToExclude.stream().map(f -> "?").collect(Collectors.joining(","))+")" +
                    (showAllRegisteredRooms ? "" : " AND acl.OWNER_PRINCIPAL_ID=? ") + // bind 4
                    (completed ? " AND s.date_end < getutcdate() " : "") +
                    (upcoming ? " AND s.date_end > getutcdate() " : "") +
                    ")) x WHERE 1=1 ";

        String sql = null;
        Filter filter = null;

        if (ConfigProperty.dbUseSqlPaginationMode) {
            DBUtilityQueries.SQLCommandDTO dto = DB.getUtilityQueries().new SQLCommandDTO(request, null, sqlCommandText,  "sco_id DESC");
            DB.getUtilityQueries().wrapWithRowId(dto);
            filter = dto.Filter;
            sql = dto.OutputSQL;
        }
        else {
            sql = "SELECT * FROM (" + sqlCommandText;
            filter = new Filter(request);
        }

        // The bind order below must match the text order: the is_my_room owner check, then the
        // parent folders from the rollup join, then the account, type, and excluded folders from
        // the WHERE clause, then the owner filter.
        Statement ps = context.prepareStatement(sql, filter);
        int index = 1;
        ps.setId(index++, user);   // bind 1
        if (!showAllRegisteredRooms) {
            for (String parentFolder : parentFolders) {
                ps.setString(index++, parentFolder);
            }
        }
        ps.setId(index++, context.getAccount());  // bind 2
        ps.setLong(index++, Sco.TYPE_MEETING);  // bind 3
        // foldersToExclude must be non-empty. Its placeholders form the "NOT IN (...)" list, and
        // an empty list would leave "NOT IN ()", which is not valid SQL.
        for (String folderToExclude : foldersToExclude) {
            ps.setString(index++, folderToExclude);
        }

        // The owner restriction applies only when parent folders were given, matching the
        // condition under which its placeholder was appended.
        if (!showAllRegisteredRooms) {
            ps.setId(index++, user); // bind 4
        }

        return ps.getRows();
    }

}
