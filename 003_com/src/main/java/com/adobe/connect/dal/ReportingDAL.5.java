package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

// Static report and dashboard query builders that prepare SQL statements for event,
// room and registrant reporting, and run them against the given context.
public class ReportingDAL {
    public static Rows getMyDashboardViewAllRooms(Context ctx, ActionRequest req, Id user, Map<String, List<String>> treeIdsByScoType, boolean filterCompleted, boolean filterUpcoming) throws Exception {
        Rows groupIdRows = PrincipalDAL.getAllAssociatedPrincipalsForUser(ctx, user);
        // A user with no associated principals would render "principal_id in ()", which is not
        // valid SQL, so an empty result is returned before the query is built.
        if (groupIdRows.rowCount() == 0) {
            return DBRows.getRows(new ArrayList<>());
        }
        String principalIdsString = DBUtilityQueries.columnToCsvString(groupIdRows.toList(), "group-id");
        boolean isAnyTreePresent = treeIdsByScoType.values().stream().anyMatch(list -> !list.isEmpty());
        String allTreeIds = treeIdsByScoType.values().stream().flatMap(Collection::stream).collect(Collectors.joining(", "));
        // Only these three permissions qualify a room. Because the subquery takes MAX per acl, a
        // room reachable through several groups reports the largest enum value among them.
        List<Long> permissionsIds = new ArrayList<Long>(Arrays.asList(Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST)), Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.MINI_HOST)), Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.VIEW))));
        // The literal ends with ")) x WHERE 1=1": the first parenthesis closes the WHERE group and
        // the second closes a derived table opened by a prefix, either from wrapWithRowId or the
        // "SELECT * FROM (" below. The trailing "WHERE 1=1" lets the Filter append conditions with
        // AND. The OUTER APPLY over pps_acl_rollup is added only when some tree list is non-empty,
        // so allTreeIds never produces an empty "in ()". Each CASE branch appears only for the sco
        // types present in the map. t_permission keeps the highest matching permission per room,
        // and the inner join drops rooms where none of the user's principals holds one of the
        // three permissions. The completed and upcoming flags each add a date_end bound, so
        // setting both leaves only rooms whose date_end equals getutcdate().
        String sqlCommandText = "SELECT s.sco_id, s.[name], s.[type], s.[icon], s.[description], s.url_path, s.folder_id, s.date_begin, s.date_end, p.[name] as creator_name, room_detail.room_type, folder.[name] as folder_name, st.last_accessed_time, s.date_modified, (s.date_end - s.date_begin) as duration, a.domain_name, acl.owner_principal_id, t_permission.permission_id, public_permission.permission_id as public_permission_id, logged_in_permission.permission_id as logged_in_permission_id, af1.value as meeting_passcode, acf.account_id as fid_meeting_passcode_notallowed, acf1.account_id as fid_permission_list_disabled, " + "(select count(*) from pps_scos s1 where " + " s1.account_id = s.account_id AND s1.folder_id = s.sco_id " + " AND s1.disabled IS NULL and s1.type = 0 and s1.icon=8 AND s1.SOURCE_SCO_ID IS NULL and exists " + "(SELECT TOP 1 AE.FILENAME FROM pps_sco_assets sa " + " JOIN pps_assets a ON a.asset_id = sa.asset_id " + " JOIN pps_asset_entries ae ON ae.asset_id = a.asset_id " + "\n LEFT JOIN pps_acl_fields af ON af.acl_id = s1.sco_id AND af.field_id=1001" + " WHERE 1=1 " + "AND s1.sco_id = sa.sco_id " + " AND s1.version = sa.version AND sa.asset_type = 0 " + "AND a.asset_id = ae.asset_id " + "AND ((ae.filename <> '/common/players/flvplayer.swf' AND ae.filename NOT LIKE '%/shell.swf' AND ae.filename NOT LIKE '%\\shell.swf') OR (af.value = 'true'))) and exists" + "(SELECT TOP 1 sco_id as parent_sco_id, [name] as parent_name," + "CASE folder.[type] WHEN -1 THEN 1 ELSE 0 END AS parent_is_folder," + "[type] as parent_type,url_path AS parent_url_path FROM pps_scos folder " + "WHERE s1.[disabled] IS NULL AND s1.folder_id = folder.sco_id ) ) as recording_count, " + "(select sum(rv.total_system_storage_kb) from REPORTING_VIEW_DISK_USAGE rv where rv.dim_sco_details_sco_id in ( " + " select distinct s1.SCO_ID from pps_scos s1 " + " where s1.disabled IS NULL " + " and s1.type = 0 AND s1.SOURCE_SCO_ID IS NULL " +  "  AND s1.folder_id in( " +  "  SELECT s2.SCO_ID FROM pps_scos s2 WHERE s2.source_sco_id = s.sco_id " +  " AND s2.type = 16 AND s2.disabled IS NULL " +  "  union select s.sco_id " +  " )) ) as total_system_storage_kb , CASE WHEN acl.OWNER_PRINCIPAL_ID = ? THEN 'true' ELSE 'false' END as is_my_room, " + " CASE WHEN (s.date_end < current_timestamp) THEN 'true' ELSE 'false' END as expired from pps_scos s " + " JOIN pps_scos folder ON folder.SCO_ID = s.FOLDER_ID join pps_accounts a on s.account_id = a.account_id " + " join pps_acls acl on acl.acl_id = s.sco_id " + " JOIN PPS_PRINCIPALS p ON p.PRINCIPAL_ID = acl.OWNER_PRINCIPAL_ID " + " join (select ae.acl_id, max(ae.permission_id) as permission_id from pps_acl_entries ae where 1 = 1 " + " and ae.principal_id in (" + principalIdsString + ") " + "and ae.permission_id in (" + StringUtils.join(permissionsIds, ',') + ") " + "group by ae.acl_id " + " ) t_permission on t_permission.acl_id = s.sco_id " + "  left join (select ae1.acl_id, ae1.permission_id as permission_id from pps_acl_entries ae1 where 1 = 1 " + " and ae1.principal_id = -10 " + ") public_permission on public_permission.acl_id = s.sco_id " + "  left join (select ae2.acl_id, ae2.permission_id as permission_id from pps_acl_entries ae2 where 1 = 1 " + " and ae2.principal_id = -12 " + ") logged_in_permission on logged_in_permission.acl_id = s.sco_id " + "  LEFT JOIN pps_acl_fields af1 ON af1.acl_id = s.sco_id AND af1.field_id=223" + " LEFT JOIN pps_account_features acf ON acf.account_id = ? AND acf.feature_id=80" + " LEFT JOIN pps_account_features acf1 ON acf1.account_id = ? AND acf1.feature_id=92" + (isAnyTreePresent ? " OUTER APPLY( " + "SELECT TOP 1 " + "CASE " + (treeIdsByScoType.containsKey("meeting") ? "WHEN parent_acl_id in (" + String.join(",", treeIdsByScoType.get("meeting")) + ") THEN 'meeting' " : "") + (treeIdsByScoType.containsKey("training") ? "WHEN parent_acl_id in (" + String.join(",", treeIdsByScoType.get("training")) + ") THEN 'virtual_classroom' " : "") + (treeIdsByScoType.containsKey("seminar") ? "WHEN parent_acl_id in (" + String.join(",", treeIdsByScoType.get("seminar")) + ") THEN 'seminar' " : "") +  "ELSE 'unknown' " + " END as room_type" + " FROM pps_acl_rollup WITH (nolock)" + "WHERE acl_id = s.sco_id AND parent_acl_id in (" + allTreeIds + ") ) as room_detail" : "") + " OUTER APPLY ( SELECT top 1 MAX(tr.date_created) as last_accessed_time  FROM pps_transcripts tr " + " WHERE tr.principal_id = ? " + " AND tr.sco_id = s.sco_id )" + " st where (" + " s.account_id = ? " + " and s.type = ? " + " and s.disabled is null" + " and folder.[name] NOT IN ('{tree-type-shared-meeting-templates}', '{tree-type-shared-training-templates}', '{tree-type-my-meeting-templates}', '{tree-type-my-training-templates}')"  + (filterCompleted ? " AND s.date_end < getutcdate() " : "")  + (filterUpcoming ? " AND s.date_end > getutcdate() " : "")  + ")) x WHERE 1=1 ";
        Filter filter = null;
        String sql = null;
        // In pagination mode the utility wraps the text with a row id ordered by "sco_id DESC" and
        // supplies its own Filter. Otherwise the text is wrapped here and filtered straight from
        // the request.
        if (ConfigProperty.dbUseSqlPaginationMode) {
            DBUtilityQueries.SQLCommandDTO dto = DB.getUtilityQueries().new SQLCommandDTO(req, null, sqlCommandText, "sco_id DESC");
            DB.getUtilityQueries().wrapWithRowId(dto);
            filter = dto.Filter;
            sql = dto.OutputSQL;
        } else {
            sql = "SELECT * FROM (" + sqlCommandText;
            filter = new Filter(req);
        }
        Statement ps = ctx.prepareStatement(sql, filter);
        int index = 1;
        // These bindings must follow the order of the "?" marks in sqlCommandText. That order is
        // the is_my_room owner, the two account feature joins, the transcript principal, the
        // account, and the sco type. Adding a placeholder anywhere in the SQL shifts every later
        // index.
        ps.setId(index++, user); // room owner
        ps.setId(index++, ctx.getAccount()); // account passcode feature
        ps.setId(index++, ctx.getAccount()); // account permission list feature
        ps.setId(index++, user);
        ps.setId(index++, ctx.getAccount());
        ps.setLong(index++, Sco.TYPE_MEETING);
        return ps.getRows();
    }
    /**
     * Lists events the user can reach through any group in the rollup with view, mini-host or host
     * rights. MAX(permission_id) gives one row per event at the highest matching value.
     */
    public static Rows getReportMyEvents(Context ctx, ActionRequest req, Id user) throws Exception {
        String SQL = "SELECT * FROM (" +
        "SELECT s.sco_id, s.name AS name, s.type, s.icon, s.description, ac.domain_name, s.url_path, MAX(a.permission_id) as permission_id, s.date_begin, s.date_end, (case when (s.date_end < current_timestamp) then 'true' else 'false' end) as expired, (s.date_end-s.date_begin) as duration " +
        "FROM pps_scos s, pps_accounts ac, pps_acl_entries AS a WITH (INDEX(PPS_ACL_ENTRIES_PRINCIPAL_ID)) " +
        "WHERE a.principal_id IN (select distinct(group_id) from pps_group_member_rollup where principal_id=?) " +
        "AND a.permission_id IN (?,?,?) " +
        "AND a.acl_id = s.sco_id " +
        "AND ac.account_id = s.account_id " +
        "AND ac.account_id = ? " +
        "AND s.type = ?  " +
        "AND s.disabled IS NULL  " +
        "GROUP BY s.sco_id, s.name, s.type, s.icon, s.description, ac.domain_name, s.url_path, s.date_begin, s.date_end) X " +
        "WHERE 1 = 1";
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));
        // The bind order follows the text: the user for the group rollup, the three permissions
        // for "IN (?,?,?)", then the account and the event type.
        ps.setId(1, user);
        ps.setLong(2, AclEntry.VIEW);
        ps.setLong(3, AclEntry.MINI_HOST);
        ps.setLong(4, AclEntry.HOST);
        ps.setId(5, ctx.getAccount());
        ps.setLong(6, Sco.TYPE_EVENT);
        return ps.getRows();
    }
    public static Rows getReportEventRegistrants(Context ctx, ActionRequest req, Sco sco) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT "
                + (req.contains("sum") ? "COUNT(*) as reg_count" : "*")
                + " FROM ( "
                + "SELECT DISTINCT p.name AS principal_name, p.login, p.principal_id FROM pps_actions a, pps_action_principal_status s, pps_principals p "
                + "WHERE a.target_acl_id = ? "
                + "AND a.action_id = s.action_id "
                + "AND a.template_id IN (?, ?, ?, ?, ?, ?, ?, ?) "
                + "AND s.status='C' "
                + "AND p.account_id = ? "
                + "AND p.principal_id = s.principal_id "
                + "AND p.disabled is NULL "
                + ") x "
                + "WHERE 1 = 1 "
                , new Filter(req));

        // paramIndex is pre-incremented from 0, so the first bind is index 1. The eight template
        // ids here must match the eight placeholders in "template_id IN".
        int paramIndex = 0;
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setLong(++paramIndex, Action.PERMISSION_APPROVED);
        ps.setLong(++paramIndex, Action.PERMISSION_DENIED);
        ps.setLong(++paramIndex, Action.PERMISSION_PENDING);
        ps.setLong(++paramIndex, Action.EVENT_UPDATE);
        ps.setLong(++paramIndex, Action.EVENT_THANK_YOU);
        ps.setLong(++paramIndex, Action.EVENT_REMINDER);
        ps.setLong(++paramIndex, Action.EVENT_INVITE);
        ps.setLong(++paramIndex, Action.EVENT_CUSTOM);
        ps.setId(++paramIndex,  ctx.getAccount());
        return ps.getRows();
    }
    public static Rows addEventUserReport(Context ctx, ActionRequest req, Id sco, boolean permissionReport, 
                                          List<Row> cvsHeaders) throws Exception {
        // Questions are read in display_seq order. That order fixes both the question0..questionN
        // column aliases and their header positions.
        Statement ps = ctx.prepareStatement(
            "SELECT a.interaction_id, a.source_interaction_id, a.description " +
            "FROM pps_asset_interactions a, pps_sco_assets s " +
            "WHERE a.asset_id = s.asset_id " +
                "    AND s.sco_id=? " +
            "ORDER BY a.display_seq asc "
        );
        ps.setId(1, sco);
        Rows rows = ps.getRows();

        //Main Query
        StringBuilder query = new StringBuilder(
        "SELECT * FROM " +
        "    (SELECT distinct a.acl_id AS sco_id, p.principal_id, " +
        (permissionReport ? 
        "     tr2.date_created, " : 
        "     tr.date_created, ") +
        "         p.login, p.name, " +
        (permissionReport ? 
        "     a.permission_id " : 
        "     CASE WHEN tr.transcript_id IS NULL THEN 'absent'" +
        "      ELSE 'attended' END as status ")
        );

        // Header rows are appended in the same order as the selected columns: sco_id,
        // principal_id, date_created, login, name, then permission_id or status. After these come
        // one header per question. A CSV writer pairing headers by position depends on this order.
        Row scoIdheader = Row.emptyRow();
        scoIdheader.set("header", "sco_id");        
        cvsHeaders.add(scoIdheader);

        Row principalIdHeader = Row.emptyRow();
        principalIdHeader.set("header", "principal_id");        
        cvsHeaders.add(principalIdHeader);

        Row dateCreatedHeader = Row.emptyRow();
        dateCreatedHeader.set("header", "date_created");        
        cvsHeaders.add(dateCreatedHeader);

        Row loginHeader = Row.emptyRow();
        loginHeader.set("header", "login");        
        cvsHeaders.add(loginHeader);

        Row nameHeader = Row.emptyRow();
        nameHeader.set("header", "name");        
        cvsHeaders.add(nameHeader);

        Row statusHeader = Row.emptyRow();
        statusHeader.set("header", permissionReport ? "permission_id" : "status");
        cvsHeaders.add(statusHeader);

        List<Id> params = new ArrayList<Id>();
        int i = 0;

        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext()) {
            Row question = iter.next();
            // Each question becomes a correlated subquery returning the newest response from tr2's
            // transcript. It yields NULL for principals with no tr2 row.
            query.append(
            ", (SELECT top 1 td.response " +
            "   FROM pps_transcript_details td " +
            "   WHERE tr2.transcript_id = td.transcript_id " +
            "       AND td.interaction_id = ? " +
            "   ORDER BY td.date_created desc) " +
            " AS question" + i++ + " ");

            Row header = Row.emptyRow();
            header.set("header", question.getString(AssetInteraction.DESCRIPTION));        
            cvsHeaders.add(header);

            // A question copied from another keeps its source id. Responses are therefore looked
            // up by SOURCE_INTERACTION_ID when it is set, and by the question's own id otherwise.
            params.add(question.isNull(AssetInteraction.SOURCE_INTERACTION_ID) ? question.getId(AssetInteraction.ID) : question.getId(AssetInteraction.SOURCE_INTERACTION_ID));
        }

        query.append(
            "FROM (SELECT " + new Principal().getSelectStar() + "" +
            "       FROM pps_principals" +
            "       WHERE account_id=?) p " +
            "    LEFT OUTER JOIN " +
            "    (SELECT tr.transcript_id, tr.principal_id, tr.date_created " +
            "     FROM pps_transcripts tr, pps_scos s " +
            "     WHERE s.sco_id = ? " +
            "         AND tr.sco_id = s.source_sco_id " +
            "         AND tr.date_created > s.date_created " +
            "         AND tr.status IN ('P', 'F', 'C', 'I') ) tr " +
            "     ON (p.principal_id = tr.principal_id) " +
            "    LEFT OUTER JOIN " +
            "    (SELECT principal_id, transcript_id, date_created " +
            "     FROM pps_transcripts t1 " +
            "     WHERE sco_id = ? " +
            "         AND date_created = " +
            "            (SELECT max(date_created) " +
            "             FROM pps_transcripts t2 " +
            "             WHERE t2.sco_id = ? " +
            "                 AND t2.ticket NOT LIKE 'l-%' " +
            "                 AND t1.principal_id = t2.principal_id " +
            "                AND t2.status IN ('P', 'F', 'C', 'I') " +
            "                 AND t2.asset_id IS NOT NULL)) tr2 " +
            "    ON (p.principal_id = tr2.principal_id) " +
            "    , pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup r " +
            "WHERE r.group_id = a.principal_id " +
            "    AND r.principal_id = p.principal_id " +
            "    AND a.acl_id=? " +
            "    AND a.permission_id IN (?,?,?,?,?,?,?,?) " +
            "    AND p.principal_id NOT IN (?,?)) t " +
            "WHERE 1=1 ");
        ps =ctx.prepareStatement(query.toString(), new Filter(req));
        int index = 0;
        // The per-question placeholders come before every other "?" in the text, so they are bound
        // first, in the same order the question columns were appended.
        Iterator<Id> iter1 = params.iterator();
        while (iter1.hasNext()) {
            ps.setId(++index, iter1.next());
        }

        // The sco row is fetched only to get its account id, which limits principals to that
        // account.
        Row scoInfo = ctx.fetch(new Sco(sco));

        // The next five ids bind in text order: the principals' account, the sco for tr, the sco
        // for tr2, the sco for the max(date_created) subquery, and the sco for the ACL entries.
        ps.setId(++index, scoInfo.getId(Sco.ACCOUNT_ID));
        ps.setId(++index, sco);
        ps.setId(++index, sco);
        ps.setId(++index, sco);
        ps.setId(++index, sco);

        // These eight values fill "a.permission_id IN (?,?,?,?,?,?,?,?)" and the next two fill
        // "NOT IN (?,?)". Changing the count on either side requires editing the SQL to match.
        ps.setLong(++index, AclEntry.INVITED);
        ps.setLong(++index, AclEntry.PENDING);
        ps.setLong(++index, AclEntry.DENIED);
        ps.setLong(++index, AclEntry.VIEW);
        ps.setLong(++index, AclEntry.MINI_HOST);
        ps.setLong(++index, AclEntry.MANAGE);
        ps.setLong(++index, AclEntry.HOST);
        ps.setLong(++index, AclEntry.EVIL_HOST);
        ps.setLong(++index, Principal.ID_PUBLIC);
        ps.setLong(++index, Principal.ID_LOGGED_IN);
        return ps.getRows();
    }
    public static Rows getReportEventAttendedCount(Context ctx, ActionRequest req, Sco sco) throws Exception {
        // The stored procedure is used only when both the global flag and the per-method switch
        // allow it. In that path the Filter is rendered to SQL text and passed as the second
        // argument instead of being applied by prepareStatement.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportEventAttendedCount")) {
            Filter filter = new Filter(req);
            String filterSql = filter.toSql(ctx);
            Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportEventAttendedCount(?,?)}");
            ps.setString(1, sco.getString(Sco.ID));
            ps.setString(2, filterSql);
            return ps.getRows();
        } else {
            String attendanceQuery = EventDAL.getDurationQuery(sco.getString(Sco.ID), true, false);
            // Counting DISTINCT principal_id makes a person with several attendance rows count
            // once.
            Statement ps = ctx.prepareStatement("SELECT COUNT(DISTINCT principal_id) as num_attended FROM (" + attendanceQuery + ") v WHERE 1 = 1", new Filter(req));
            return ps.getRows();
        }
    }
    /**
     * Same switch as the count query, but returns the attendance rows themselves.
     */
    public static Rows getReportEventAttended(Context ctx, ActionRequest req, Sco sco) throws Exception {
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportEventAttended")) {
            Filter filter = new Filter(req);
            String filterSql = filter.toSql(ctx);
            Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportEventAttended(?,?)}");
            ps.setString(1, sco.getString(Sco.ID));
            ps.setString(2, filterSql);
            return ps.getRows();
        } else {
            String attendanceQuery = EventDAL.getDurationQuery(sco.getString(Sco.ID), true, false);
            Statement ps = ctx.prepareStatement("SELECT * FROM (" + attendanceQuery + ") v WHERE 1 = 1", new Filter(req));
            return ps.getRows();
        }
    }
    /**
     * Returns a list of users who have been invited to an event.
     *
     * @return a list of invited users.
     */
    public static Rows getReportEventInvitations(Context ctx, ActionRequest req, Sco sco) throws Exception {
        // With "sum" in the request this returns invite_count. Unlike the registrant query, it has
        // no DISTINCT, so a principal invited through several actions is counted each time.
        Statement ps = ctx.prepareStatement(
                "SELECT "
                + (req.contains("sum") ? "COUNT(*) as invite_count" : "*")
                + " FROM ( "
                + "SELECT p.name AS principal_name, p.login, p.principal_id FROM pps_actions a, pps_action_principal_status s, pps_principals p "
                + "WHERE a.target_acl_id = ? "
                + "AND a.action_id = s.action_id "
                + "AND a.template_id = ? "
                + "AND s.status='C' "
                + "AND p.account_id = ? "
                + "AND p.disabled IS NULL "
                + "AND p.principal_id = s.principal_id) x "
                + "WHERE 1 = 1 "
                , new Filter(req));

        int paramIndex = 0;
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setLong(++paramIndex, Action.EVENT_INVITE);
        ps.setId(++paramIndex,  ctx.getAccount());

        return ps.getRows();
    }
    /**
     * Counts distinct logins per permission, principal and rollup depth for leaf principals
     * (has_children = 0) of the current account.
     */
    public static Rows getReportEventSummary(Context ctx, ActionRequest req, Sco sco) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT * FROM( " +
            "SELECT COUNT (DISTINCT p.login) as num_users, acl.permission_id, p.principal_id, gru.depth " +
            "from pps_acl_entries AS acl WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup gru, pps_principals p " +
            "WHERE acl.principal_id = gru.group_id " +
            "AND gru.principal_id = p.principal_id " +
            "AND acl.acl_id = ? " +
            "AND p.has_children = 0 " +
            "AND p.account_id = ? " +
            "GROUP BY acl.permission_id, p.principal_id, gru.depth) x " +
            "WHERE 1 = 1 "
            ,
            new Filter(req)
        );

        int paramIndex = 0;
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, ctx.getAccount());

        Rows rows = ps.getRows();
        // The row ceiling is raised on the returned set to dbMaxRows times
        // dbMaxRowsUnlimitedRatio. For example, 1000 times 10 allows 10000 rows.
        rows.setMaxRows(ConfigProperty.dbMaxRows * ConfigProperty.dbMaxRowsUnlimitedRatio);
        return rows;
    }
    public static Rows getReportEventSummaryUsers(Context ctx, ActionRequest req, Sco sco) throws Exception {
        // This query has no outer wrapper. The {where_sql} marker inside the WHERE, before GROUP
        // BY, is where the request's conditions are placed, so they apply before grouping.
        Statement ps = ctx.prepareStatement(
            "SELECT DISTINCT p.login, p.name as principal_name, acl.permission_id, gru.depth " +
            "from pps_acl_entries AS acl WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup gru, pps_principals p " +
            "WHERE acl.principal_id = gru.group_id " +
            "AND gru.principal_id = p.principal_id " +
            "AND acl.acl_id = ? " +
            "AND p.has_children = 0 " +
            "AND p.account_id = ? " +
            " {where_sql}  " +
            "GROUP BY p.login, p.name, acl.permission_id, gru.depth "
            ,
            new Filter(req)
        );

        // The sco id and account id bind the two "?" marks in text order.
        int paramIndex = 0;
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, ctx.getAccount());
        return ps.getRows();
    }
}
