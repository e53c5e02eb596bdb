package com.adobe.connect.dal;

import java.math.BigDecimal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;

public class ReportingDAL {
	public static Rows getReportBulkUsers(Context ctx, ActionRequest req) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT * FROM ( "
				+ "SELECT p.principal_id, p.login, p.name, "
				+ "(SELECT af.value FROM pps_acl_fields af WHERE af.acl_id = p.principal_id AND af.field_id = 1) AS email, "
				+ "m.login as manager, e.type FROM pps_principals p, pps_ext_enum_utype e, pps_acls a "
				+ "LEFT OUTER JOIN pps_principals m ON m.principal_id = a.parent_acl_id "
				+ "WHERE p.account_id = ? AND p.disabled IS NULL AND p.has_children = 0 AND e.type = p.type AND a.acl_id = p.principal_id "
				+ ") u WHERE 1 = 1", new Filter(req));
		ps.setId(1, ctx.getAccount());
		return ps.getRows();
	}

	public static Rows getReportBulkObjects(Context ctx, ActionRequest req) throws Exception {
		Statement ps = ctx
				.prepareStatement("SELECT * FROM "
						+ "(SELECT sco_id, url, object_type as type, object_type as icon, object_name as name, date_created, date_end, date_modified, description FROM "
						+ "(SELECT * FROM (SELECT s.sco_id, s.url_path as url, s.account_id, e.type as object_type, "
						+ "S.NAME AS object_name, s.date_begin as date_created, s.date_end, s.date_modified, s.description "
						+ "FROM pps_ext_enum_type e, pps_scos s LEFT OUTER JOIN pps_scos l ON l.sco_id = s.source_sco_id "
						+ "WHERE s.disabled IS NULL AND s.icon = e.type) a WHERE a.account_id = ?) b where 1 = 1) x "
						+ "WHERE 1 = 1", new Filter(req));
		ps.setId(1, ctx.getAccount());
		return ps.getRows();
	}

	public static Rows getReportBulkConsolidatedTransactions(Context ctx, ActionRequest req) throws Exception {
		Statement ps = ctx
				.prepareStatement("SELECT * FROM "
						+ "(SELECT t.transcript_id AS transaction_id, s.sco_id, s.type, s.name, s.url_path AS url, p.principal_id, "
						+ "p.login, p.name as user_name, t.score, e.name AS status,  t.date_created, t.date_closed "
						+ "FROM pps_transcripts t, pps_principals p, pps_scos s, pps_ext_enum_status e "
						+ "WHERE s.sco_id = t.sco_id AND t.principal_id = p.principal_id AND e.status = t.status "
						+ "AND p.account_id = ?) x WHERE 1 = 1", new Filter(req));
		ps.setId(1, ctx.getAccount());
		return ps.getRows();
	}

	public static Rows getReportBulkSlideViews(Context ctx, ActionRequest req) throws Exception {
		Statement ps = ctx
				.prepareStatement("SELECT * FROM"
						+ "(SELECT i.transcript_id AS transaction_id, i.response AS page, i.date_created, t.principal_id "
						+ "FROM pps_transcript_details i, pps_asset_interactions q, pps_transcripts t, pps_scos s "
						+ "WHERE q.interaction_id = i.interaction_id and q.interaction_type = 10 AND i.transcript_id = t.transcript_id AND t.sco_id = s.sco_id AND s.account_id = ?) x WHERE 1 = 1",
						new Filter(req));
		ps.setId(1, ctx.getAccount());
		return ps.getRows();
	}

	public static Rows getReportBulkQuestions(Context ctx, ActionRequest req) throws Exception {
		Statement ps = ctx
				.prepareStatement("SELECT * FROM"
						+ "(SELECT t.transcript_id AS transaction_id, q.description AS question, i.response, i.score, i.score_raw, i.score_max, i.score_min, p.principal_id, t.date_created "
						+ "FROM pps_transcripts t, pps_asset_interactions q, pps_transcript_details i, pps_principals p "
						+ "WHERE q.interaction_id = i.interaction_id AND i.transcript_id = t.transcript_id AND t.principal_id = p.principal_id AND p.account_id = ? "
						+ "AND q.interaction_type NOT IN (10, 11, 12))" + " x WHERE 1 = 1", new Filter(req));
		ps.setId(1, ctx.getAccount());
		return ps.getRows();
	}

	public static Rows getReportMeetingServers(Context ctx, ActionRequest req) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT * FROM (" + "SELECT s.sco_id, s.name, (ac.domain_name || s.url_path) AS meeting_url, "
				+ "    p.name AS meeting_owner, " + "    ea.name AS active_server, " + "    eb.name AS backup_server, "
				+ "    a.date_created, (getutcdate() - a.date_created) AS current_duration, " + "    (SELECT count(*) "
				+ "     FROM pps_transcripts t " + "     WHERE t.asset_id = a.asset_id " + "         AND t.status='I') AS current_user_count, "
				+ "   (SELECT max(transcript_count) " + "     FROM pps_transcript_counts tc " + "     WHERE tc.acl_id = s.sco_id "
				+ "         AND tc.date_created > a.date_created) AS peak_user_count" + " FROM pps_accounts ac, pps_principals p, pps_acls acl, pps_sco_assets sa,"
				+ "     pps_enum_data_hosts ea, pps_sco_active_hosts aha," + "     pps_assets a, pps_scos s "
				+ "    LEFT OUTER JOIN " + "    (SELECT ahb.sco_id, eb.name " + "     FROM pps_sco_active_hosts ahb, pps_enum_data_hosts eb "
				+ "     WHERE ahb.status = 'B' " + "        AND ahb.host_id = eb.host_id " + "        AND eb.date_expired > CURRENT_TIMESTAMP " + "        AND eb.zone_id=?) eb "
				+ "    ON (s.sco_id = eb.sco_id)" + " WHERE s.account_id = ac.account_id" + "    AND s.sco_id = acl.acl_id"
				+ "    AND acl.owner_principal_id = p.principal_id" + "    AND s.sco_id = sa.sco_id" + "    AND sa.asset_id = a.asset_id"
				+ "    AND sa.sco_id = aha.sco_id" + "    AND aha.status = 'A'" + "    AND aha.host_id = ea.host_id" + "    AND ea.zone_id=?"
				+ "    AND a.date_end IS NULL" + ") t WHERE 1 = 1 ", new Filter(req));
		ps.setLong(1, ConfigProperty.builderZone);
		ps.setLong(2, ConfigProperty.builderZone);
		return ps.getRows();
	}

	public static Rows getApprovedParticipantsForEvents(Context ctx, String scoIds) throws Exception {
		Statement ps = ctx
				.prepareStatement("SELECT * FROM("
						+ " SELECT s.sco_id, COUNT (DISTINCT p.login) as num_users, acl.permission_id, p.principal_id, gru.depth"
						+ " from pps_scos s, pps_acl_entries AS acl WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup gru, pps_principals p"
						+ " WHERE acl.principal_id = gru.group_id AND gru.principal_id = p.principal_id AND acl.acl_id = s.sco_id"
						+ " AND acl.permission_id IN (?,?,?,?)" + " AND s.sco_id IN (" + scoIds + ")" + " AND p.has_children = 0 AND p.account_id = ?"
						+ " GROUP BY s.sco_id, acl.permission_id, p.principal_id, gru.depth) x WHERE 1 = 1 ");

		int paramIndex = 0;
		paramIndex += 1;
		ps.setLong(paramIndex, AclEntry.VIEW);
		paramIndex += 1;
		ps.setLong(paramIndex, AclEntry.HOST);
		paramIndex += 1;
		ps.setLong(paramIndex, AclEntry.MINI_HOST);
		paramIndex += 1;
		ps.setLong(paramIndex, AclEntry.DENIED);
		paramIndex += 1;
		ps.setId(paramIndex, ctx.getAccount());
		return ps.getRows();
	}

	public static Rows getReportScoUserResponses(Context ctx, ActionRequest req, Sco sco, Principal principal) throws Exception {
		Statement ps = null;

		ps = ctx.prepareStatement("SELECT display_seq,  description AS name,  interaction_id, description, SUM(case when score_raw < 0 and SCORE_max >=0 then 1 else 0 end) as num_negative_score, SUM(CASE when score_raw < score_max and score_raw > 0 then 1 else 0 end) as num_partially_correct, SUM(CASE when score_max = score_raw and score_max = 0 then 1 else 0 end) as num_not_judged, SUM(CASE WHEN score > 0 and (ISNULL(score_raw, 1) = 1 or (score_raw > 0 and score_raw = score_max)) THEN 1 ELSE 0 END) AS num_correct,  SUM(CASE when (SCORE = 0 and ISNULL(score_raw, 1) = 1) or (score_raw = 0 and score_max > 0) THEN 1 ELSE 0 END) AS num_incorrect, COUNT(DISTINCT transcript_id) AS total_responses, ROUND(CAST((SUM(CASE WHEN score > 0 THEN 1 ELSE 0 END) * 100) AS FLOAT)/ (CAST(COUNT(DISTINCT transcript_id) AS FLOAT)), 2) AS percentage_correct, MAX(score) AS score FROM ( SELECT * FROM( "
				+ "SELECT                         t.date_created, t.transcript_id, ai.asset_id, ai.interaction_id,    ai.name, ai.interaction_type,   ai.display_seq, ai.description,   i.score, i.score_raw, i.score_max, i.score_min, t.principal_id FROM pps_assets a,   pps_asset_interactions ai, pps_transcript_details i, pps_transcripts t WHERE   t.sco_id = ? AND                        a.asset_id = ai.asset_id "
				+ "AND   ai.interaction_type NOT IN (10, 11, 12) AND ai.interaction_id = i.interaction_id AND    i.transcript_id = t.transcript_id  AND t.status IN ('P', 'F', 'C', 'I')) t WHERE 1 = 1 AND transcript_id = (SELECT TOP 1"
				+ " transcript_id FROM pps_transcripts WHERE sco_id = ?" + " AND principal_id = ? AND status IN ('C' , 'P' , 'F' , 'I') ORDER BY DATE_CREATED DESC)  ) x "
				+ " GROUP BY display_seq, name, interaction_id, description "
				+ " {order_by_sql} ", new Filter(req));
		ps.setId(1, sco.getId(Sco.ID));
		ps.setId(2, sco.getId(Sco.ID));
		ps.setId(3, principal.getId(Principal.ID));

		return ps.getRows();
	}

	public static Rows getReportDashboardUserCourseStatus(Context ctx, Sco sco, String duration) throws Exception {
		duration = toNumericLiteral(duration);
		Statement ps = ctx.prepareStatement("SELECT TOP 10 scos.sco_id, scos.name,"
				+ " (SELECT count(DISTINCT tr.principal_id)" + "      FROM pps_transcripts tr" + "     WHERE" + "         tr.sco_id = scos.sco_id AND"
				+ "         tr.status = 'P' AND" + "         tr.date_created > CURRENT_TIMESTAMP - " + duration + " - 30) as num_passed,"
				+ "  (SELECT count(DISTINCT tr.principal_id)" + "      FROM pps_transcripts tr" + "     WHERE" + "         tr.sco_id = scos.sco_id AND"
				+ "         tr.status = 'F' AND" + "         tr.date_created > CURRENT_TIMESTAMP - " + duration + ") as num_failed" + " FROM"
				+ "      pps_scos scos, pps_acl_rollup ru" + "    WHERE " + "   ru.parent_acl_id = ?" + "    AND ru.acl_id = scos.SCO_ID"
				+ "     AND scos.type = 0" + "    AND scos.disabled IS NULL" + "      AND scos.type != -1" + "    ORDER BY num_passed DESC");
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRows();
	}

	public static Rows getReportDashboardUserCurriculumStatus(Context ctx, Sco sco, String duration) throws Exception {
		duration = toNumericLiteral(duration);
		Statement ps = ctx.prepareStatement("SELECT TOP 10 scos.sco_id, scos.name,"
				+ " (SELECT count(DISTINCT tr.principal_id)" + "      FROM pps_transcripts tr" + "     WHERE" + "         tr.sco_id = scos.sco_id AND"
				+ "         tr.status = 'C' AND" + "         tr.date_created > CURRENT_TIMESTAMP - " + duration + ") as num_complete,"
				+ "  (SELECT count(DISTINCT tr.principal_id)" + "      FROM pps_transcripts tr" + "     WHERE" + "         tr.sco_id = scos.sco_id AND"
				+ "         tr.status = 'I' AND" + "         tr.principal_id NOT IN"
				+ "            ( SELECT tr2.principal_id" + "              FROM pps_transcripts tr2" + "              WHERE"
				+ "                  tr2.sco_id = scos.sco_id AND" + "                  tr2.status = 'C' AND"
				+ "                  tr2.date_created > CURRENT_TIMESTAMP - " + duration + " ) AND" + "         tr.date_created > CURRENT_TIMESTAMP - " + duration
				+ ") as num_incomplete" + " FROM" + "      pps_scos scos, pps_acl_rollup ru" + "    WHERE" + "    ru.parent_acl_id = ?"
				+ "    AND ru.acl_id = scos.SCO_ID" + "     AND scos.type = 14" + "    AND scos.disabled IS NULL" + "      AND scos.type != -1"
				+ "    ORDER BY num_complete DESC");
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRows();
	}

	public static Row getReportTrainingStatus(Context ctx, Sco sco, ActionRequest req) throws Exception {
		Filter rFilter = new Filter(req);

		// Get information from user content
		Statement ps = ctx.prepareStatement("SELECT   " + "ISNULL(SUM(CASE status WHEN 'C' THEN 1 " + "WHEN 'P' THEN 1 "
				+ "WHEN 'F' THEN 1 ELSE 0 END), 0) as total_course_completions, "
				+ "  0 as total_unique_course_completions, " // filled in by the second query below
				+ "  ISNULL(SUM(CASE status WHEN 'C' THEN 1 " + "             WHEN 'P' THEN 1 " + "             WHEN 'F' THEN 1 "
				+ "             ELSE 0 END), 0) as num_completed, "
				+ "  ISNULL(SUM(CASE status WHEN 'P' THEN 1 ELSE 0 END), 0) as num_passed, "
				+ "  ISNULL(SUM(CASE status WHEN 'F' THEN 1 ELSE 0 END), 0) as num_failed, "
				+ "  (SELECT       " + " COUNT (DISTINCT p.principal_id)" + "   FROM "
				+ "pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup g, pps_principals p"
				+ "       WHERE a.acl_id = ? AND" + "       a.principal_id = g.group_id AND" + "       g.principal_id = p.principal_id AND"
				+ "       p.type in (0,11) AND" + "       p.disabled IS NULL AND" + "       a.permission_id in (2, 14)) AS num_enrollees, "
				+ "  MAX(date_created) as date_last_taken" + " FROM " + "  ("
				// Select each sco (if non group) and user in group with status
				// (ignore any dups)
				+ "    SELECT " + "     ISNULL(sco_transcripts.sco_id, ?) AS sco_id," + "      p1.PRINCIPAL_ID," + "      sco_transcripts.status as status,"
				+ "      sco_transcripts.date_created" + "    FROM" + "    (" + "     SELECT distinct P.principal_id FROM"
				+ "       PPS_ACL_ENTRIES AS A WITH (INDEX(PK2_PPS_ACL_ENTRIES)),"
				+ "       PPS_GROUP_MEMBER_ROLLUP G, PPS_PRINCIPALS P" + "     WHERE A.ACL_ID = ? AND A.PRINCIPAL_ID = G.GROUP_ID AND"
				+ "       G.PRINCIPAL_ID = P.PRINCIPAL_ID AND P.TYPE IN (0,11,13)"
				+ "       AND P.DISABLED IS NULL AND A.PERMISSION_ID in (2,14)" + "    ) P1" + "    LEFT OUTER JOIN" + "    ("
				+ "     SELECT" + "       s.sco_id as sco_id," + "       t.principal_id as principal_id," + "       t.status as status,"
				+ "       t.date_created as date_created" + "     FROM (SELECT sco_id FROM pps_scos WHERE sco_id = ?) S"
				+ "     LEFT OUTER JOIN"
				+ "     (SELECT distinct t.principal_id, t.sco_id, t.status," + "        MAX(t.date_created) as date_created"
				+ "      FROM pps_transcripts t" + "      WHERE status in ('P', 'C', 'I')"
				+ "          OR (t.STATUS = 'F' AND NOT EXISTS(SELECT principal_id FROM pps_transcripts pt "
				+ "                                               WHERE pt.[status] in ('P', 'C', 'I') "
				+ "                                                  AND pt.sco_id = ? AND pt.principal_id = t.principal_id))"
				+ "      GROUP BY principal_id, sco_id, status ) t"
				+ "     ON (S.SCO_ID = T.SCO_ID)" + "     WHERE 1 = 1  {where_sql}"
				+ "    ) sco_transcripts" + "    ON sco_transcripts.PRINCIPAL_ID=P1.PRINCIPAL_ID" + "   ) as x",
				rFilter);
		int pIdx = 0;
		ps.setId(++pIdx, sco.getId(Sco.ID));
		ps.setId(++pIdx, sco.getId(Sco.ID));
		ps.setId(++pIdx, sco.getId(Sco.ID));
		ps.setId(++pIdx, sco.getId(Sco.ID));
		ps.setId(++pIdx, sco.getId(Sco.ID));
		Row psRow = ps.getRow();

		// Separate query counting the distinct users over the same sub-query
		Statement ps2 = ctx.prepareStatement("   SELECT COUNT(distinct principal_id) as total_unique_course_completions FROM"
				+ "      ("
				+ "       SELECT"
				+ "         ISNULL(sco_transcripts.sco_id, ?) AS sco_id,"
				+ "         p1.PRINCIPAL_ID,"
				+ "         sco_transcripts.status as status,"
				+ "         sco_transcripts.date_created"
				+ "       FROM"
				+ "       ("
				+ "        SELECT distinct P.principal_id FROM"
				+ "          PPS_ACL_ENTRIES AS A WITH (INDEX(PK2_PPS_ACL_ENTRIES)),"
				+ "          PPS_GROUP_MEMBER_ROLLUP G, PPS_PRINCIPALS P"
				+ "        WHERE A.ACL_ID = ? AND A.PRINCIPAL_ID = G.GROUP_ID AND"
				+ "          G.PRINCIPAL_ID = P.PRINCIPAL_ID AND P.TYPE IN (0,11,13)"
				+ "          AND P.DISABLED IS NULL AND A.PERMISSION_ID in (2,14)"
				+ "       ) P1       LEFT OUTER JOIN       ("
				+ "        SELECT          s.sco_id as sco_id,"
				+ "          t.principal_id as principal_id,"
				+ "          t.status as status,"
				+ "          t.date_created as date_created"
				+ "        FROM (SELECT sco_id FROM pps_scos WHERE sco_id = ?) S"
				+ "        LEFT OUTER JOIN"
				+ "          (SELECT distinct t.principal_id, t.sco_id, t.status,"
				+ "             MAX(t.date_created) as date_created"
				+ "           FROM pps_transcripts t"
				+ "           WHERE status in ('P', 'C', 'I')"
				+ "          OR (t.STATUS = 'F' AND NOT EXISTS(SELECT principal_id FROM pps_transcripts pt "
				+ "                                               WHERE pt.[status] in ('P', 'C', 'I') "
				+ "                                                  AND pt.sco_id = ? AND pt.principal_id = t.principal_id))"
				+ "           GROUP BY principal_id, sco_id, status ) t"
				+ "        ON (S.SCO_ID = T.SCO_ID)"
				+ "        WHERE 1 = 1  " + "{where_sql}       ) sco_transcripts"
				+ "       ON sco_transcripts.PRINCIPAL_ID=P1.PRINCIPAL_ID      ) as y" + "    WHERE status in ('C', 'P', 'F') ",
				rFilter);
		int p2Idx = 0;
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		Row ps2Row = ps2.getRow();
		psRow.set("total-unique-course-completions", ps2Row.getLong("total-unique-course-completions"));

		return psRow;
	}

	public static Row getReportCurriculumStatus(Context ctx, Sco sco) throws Exception {
		Row result = null;
		if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportCurriculumStatus")) {
			result = getReportCurriculumStatusSP(ctx, sco);
		} else {
			result = getReportCurriculumStatusJQ(ctx, sco);
		}
		return result;
	}

	public static Row getReportCurriculumStatusJQ(Context ctx, Sco sco) throws Exception {
		Statement ps = null;
		ps = ctx.prepareStatement("SELECT   " + "SUM(CASE STATUS WHEN 'C' THEN 1 " + "    ELSE 0 END) AS NUM_COMPLETED, "
				+ "  SUM(CASE STATUS WHEN 'I' THEN 1 ELSE 0 END) AS NUM_INCOMPLETE, "
				+ "  COUNT(P1.PRINCIPAL_ID) AS NUM_ENROLLEES, " + "  MAX(DATE_CREATED) AS DATE_LAST_TAKEN " + "FROM "
				// The most recent curriculum transcripts for each user (no
				// duplicate transcripts allowed)
				+ "(" + "   (select max(tall.transcript_id) as transcript_id, "
				+ "     tall.principal_id as principal_id, " + "     max(tall.status) as status, "
				+ "     max(tall.date_created) as date_created, " + "     max(tall.sco_id) as sco_id " + "   from "
				+ "PPS_TRANSCRIPTS tall, " + "     ( " + "      select " + "        MAX(DATE_CREATED) AS DATE_CREATED, PRINCIPAL_ID"
				+ "       from PPS_TRANSCRIPTS" + "       where " + "        STATUS in ('C', 'P') " + "        and SCO_ID = ? "
				+ "        and PRINCIPAL_ID is not null " + "      group by PRINCIPAL_ID " + "     ) tdate "
				+ "   where tdate.date_created = tall.date_created " + "     and tdate.principal_id = tall.principal_id " + "     and tall.SCO_ID = ? "
				+ "     and tall.status in ('C', 'P') " + "   group by tall.PRINCIPAL_ID " + "   union all " + "   select max(tall.transcript_id) as transcript_id, "
				+ "     tall.principal_id as principal_id, " + "     max(tall.status) as status, " + "     max(tall.date_created) as date_created, "
				+ "     max(tall.sco_id) as sco_id " + "   from " + "PPS_TRANSCRIPTS tall, " + "     ( " + "      select "
				+ "        MAX(DATE_CREATED) AS DATE_CREATED, PRINCIPAL_ID" + "       from PPS_TRANSCRIPTS" + "       where "
				+ "        STATUS in ('F', 'I') " + "        and SCO_ID = ? " + "        and PRINCIPAL_ID is not null "
				+ "        and PRINCIPAL_ID not in " + "          ( " + "           select distinct principal_id " + "           from PPS_TRANSCRIPTS"
				+ "            where " + "             STATUS in ('C', 'P') " + "             and SCO_ID = ? "
				+ "             and PRINCIPAL_ID is not null " + "          ) "
				+ "      group by PRINCIPAL_ID " + "     ) tdate " + "   where tdate.date_created = tall.date_created "
				+ "     and tdate.principal_id = tall.principal_id " + "     and tall.SCO_ID = ? " + "     and tall.status in ('F', 'I') "
				+ "   group by tall.PRINCIPAL_ID " + "  ) SCO_TRANSCRIPTS " + "  RIGHT OUTER JOIN" + "   ("
				// Users in the enrolled groups
				+ "   SELECT distinct P.* FROM" + "      PPS_ACL_ENTRIES AS A WITH (INDEX(PK2_PPS_ACL_ENTRIES)),"
				+ "      PPS_GROUP_MEMBER_ROLLUP G, PPS_PRINCIPALS P" + "    WHERE A.ACL_ID = ? AND A.PRINCIPAL_ID = G.GROUP_ID AND"
				+ "      G.PRINCIPAL_ID = P.PRINCIPAL_ID AND P.TYPE IN (0,11,13)"
				+ "      AND P.DISABLED IS NULL AND A.PERMISSION_ID in (2,14)" + "      AND P.ACCOUNT_ID=?"
				+ "   ) P1" + "   ON SCO_TRANSCRIPTS.PRINCIPAL_ID=P1.PRINCIPAL_ID" + "     AND P1.DISABLED IS NULL) ");
		int paramIdx = 0;
		ps.setId(++paramIdx, sco.getId(Sco.ID));
		ps.setId(++paramIdx, sco.getId(Sco.ID));
		ps.setId(++paramIdx, sco.getId(Sco.ID));
		ps.setId(++paramIdx, sco.getId(Sco.ID));
		ps.setId(++paramIdx, sco.getId(Sco.ID));
		ps.setId(++paramIdx, sco.getId(Sco.ID));
		ps.setId(++paramIdx, ctx.getAccount());
		return ps.getRow();
	}

	private static String toNumericLiteral(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}

}
