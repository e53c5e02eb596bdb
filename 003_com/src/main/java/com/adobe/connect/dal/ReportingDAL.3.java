package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.Date;

public class ReportingDAL {

	/**
	 * Returns attendance rows for meetings of the given account whose source sco holds matching
	 * transcripts. A null sco, date or principal drops that filter. A transcript with no
	 * date_closed still counts as overlapping dateBegin.
	 */
	public static Rows getReportEventAssociatedMeetingAttendance( Context ctx, ActionRequest req, Sco sco, Id principal, Id account, Date dateBegin, Date dateEnd)		throws Exception
	{
		// A transcript matches only when its ticket pairs with a transcript ticket on the source
		// sco: the 'l-' prefix is replaced by 'x-' or removed entirely. The participant name comes
		// from the principal when principal_id is set, and from the user session otherwise.
		Statement	ps	= ctx.prepareStatement("SELECT * FROM (" +
				"SELECT " +
				"   tr.transcript_id," +
				"   tr.sco_id ," +
				"   tr.principal_id," +
				"  tr.date_created," +
				"   tr.date_closed as date_end," +
				"   principals.participant_name " +
				"FROM " +
				"(SELECT sco_id AS sco_id2, type, account_id FROM pps_scos WHERE account_id=? AND type=?)" +
				" scos " +
				"     JOIN (SELECT t2.transcript_id, t2.sco_id, t2.principal_id, t2.session_id, t2.date_created, t2.date_closed, t2.status " +
				"	          FROM pps_transcripts t1 JOIN pps_scos s ON t1.sco_id = s.sco_id AND t1.status IN ('I', 'C'" +
				")                  JOIN pps_transcripts t2 ON t2.sco_id = s.source_sco_id AND t2.status IN ('I', 'C'" +
				")               WHERE s.account_id = ? " +(sco == null ? ""  : (" AND s.sco_id = ? ")) +
				"                 AND t1.TICKET LIKE 'l-%' " +
				"                  AND ((t2.TICKET LIKE 'x-%'  and t2.ticket = REPLACE (t1.ticket,'l-','x-')) " +
				"                       OR " +
				"                      ((t2.TICKET NOT LIKE 'x-%'  and t2.TICKET = REPLACE (t1.ticket,'l-',''))) " +
				")" + (dateBegin == null ? "" : (" AND (t2.date_closed IS NULL OR t2.date_closed > ?) ")) +
				(dateEnd == null ? "" : (" AND t2.date_created < ? ")) +
				(principal==null? "" : (" AND t2.principal_id = ? ")) +
				"    ) tr ON tr.sco_id = scos.sco_id2 " +
				"   OUTER APPLY (SELECT TOP 1 " +
				"		CASE WHEN tr.principal_id IS NOT NULL THEN " +
				"			(SELECT TOP 1 [name] FROM pps_principals p WHERE tr.principal_id = p.principal_id) " +
				"		ELSE " +
				"			(SELECT TOP 1 [name] FROM pps_user_sessions us WHERE us.session_id = tr.session_id) " +
				"		END AS participant_name " +
				"       ) principals " +
				") t " +
				"WHERE 1 = 1",
				new Filter(req));
		int i=0;
		// Placeholders are bound in query order: account, meeting type, account again, then the
		// optional sco, dateBegin, dateEnd and principal. Each optional value is bound only when
		// its clause was added, so the null checks here must mirror the ones in the SQL text.
		i++;ps.setId (i, account);
		i++;ps.setLong (i, Sco.TYPE_MEETING);
		i++;ps.setId (i, account);
		if(sco!=null) {i++;ps.setId(i,sco.getId(Sco.ID));};
		// bound in the order the placeholders appear in the query
		if(dateBegin != null) {i++;ps.setDate(i,dateBegin);}
		if(dateEnd != null) {i++;ps.setDate(i,dateEnd);}
		if(principal!=null) {i++;ps.setId(i,principal);}
		return ps.getRows();
	}

	/**
	 * Lists the principal's transcripts on event scos with status P, F or C.
	 */
	public static Rows getReportUserEventAttendance( Context ctx, ActionRequest req, Id principal)		throws Exception
	{
		Statement	ps	= ctx.prepareStatement("SELECT * FROM (" +
				" SELECT  " +
				"		tr.transcript_id, " +
				"		tr.sco_id , " +
				"		tr.principal_id, " +
				"		scos.name, " +
				"		tr.date_created, " +
				"		tr.date_closed as date_end " +
				"	FROM pps_transcripts tr, pps_scos scos " +
				"	WHERE  " +
				"		tr.principal_id = ? AND " +
				"		tr.sco_id = scos.sco_id AND " +
				"		tr.status IN ('P', 'F', 'C') AND " +
				"		scos.type = ? " +
				") t " +
				"WHERE 1 = 1 " ,
				new Filter(req));
		int i=0;
		i++;ps.setId (i, principal);
		i++;ps.setLong (i, Sco.TYPE_EVENT);
		return ps.getRows();
	}

	public static Rows getReportMeetingSessions(Context ctx, ActionRequest req, Sco sco)
			throws Exception {
		Statement ps = null;
		final String MODE_NORMAL = "normal";
		final String MODE_CONCISE = "concise";
		final String REPORT_VERSION = "report-version";
		// A missing report-version parameter means "normal". Any value other than "concise" also
		// falls through to the normal query.
		String mode = req.contains(REPORT_VERSION) ?
				req.getString(REPORT_VERSION) :
				"normal";
		switch (mode) {
			case MODE_CONCISE:
				StringBuilder sb = new StringBuilder();

				// sco_asset select as (sco_id, asset_id, date_created, date_end, num_participants)
				sb.append("WITH sco_asset (sco_id, asset_id, date_created, date_end,")
						.append(" num_participants) AS (");
				// outer select
				sb.append(" SELECT tr.sco_id, tr.asset_id, MIN(tr.date_created) as date_created, ");

				// date_end
				sb.append("(CASE "); // 1st WHEN condition
				// date_end stays NULL while any transcript for this sco and asset still has status
				// 'I'. Otherwise it is the latest date_closed among P, F and C transcripts.
				sb.append("  WHEN NOT EXISTS(SELECT tt.date_closed FROM pps_transcripts tt ")
						.append("                    WHERE tt.sco_id=tr.sco_id AND tt.asset_id = tr.asset_id ")
						.append("                      AND status='I') ");
				sb.append(" THEN (SELECT MAX(tt.date_closed) FROM pps_transcripts tt ")
						.append("         WHERE tt.sco_id=tr.sco_id AND tt.asset_id = tr.asset_id ")
						.append("           AND status IN (")
						.append("'P', ").append("'F', ").append("'C'")
						.append(")) ");
				sb.append(" ELSE NULL END ");
				sb.append(") AS date_end, ");

				// num participants
				sb.append(" COUNT(distinct isnull(p.name, us.name)) as num_participants ");

				// from clause
				sb.append(" FROM pps_transcripts tr ");
				// The inner JOIN drops transcripts that have no user session row.
				sb.append(" JOIN pps_user_sessions us ON tr.session_id = us.session_id ");
				sb.append(" LEFT JOIN pps_principals p ON tr.principal_id = p.principal_id ");

				// where clause
				sb.append(" WHERE tr.sco_id=?").append(" AND tr.status IN(")
						.append("'P', ")
						.append("'F', ")
						.append("'C', ")
						.append("'I'")
						.append(") AND (p.type != 24")
						.append(" OR tr.principal_id IS NULL) ");



				//GROUP BY
				sb.append(" GROUP BY tr.sco_id, tr.asset_id) ");

				// main query
				sb.append(" SELECT sco_asset.sco_id, sco_asset.asset_id, sa.version, ")
					.append("sco_asset.date_created, sco_asset.date_end, num_participants ");
				sb.append(" FROM sco_asset ");
				// TOP 1 without ORDER BY takes an arbitrary version when several rows match. The
				// normal mode uses MAX(version) instead.
				sb.append(" CROSS APPLY(SELECT TOP 1 sa.version FROM pps_sco_assets sa")
					.append(" WHERE sco_asset.asset_id = sa.asset_id")
					.append(" AND sco_asset.sco_id = sa.sco_id)")
					.append(" sa ");
				sb.append(" WHERE 1 = 1 ");
				ps = ctx.prepareStatement(sb.toString(), new Filter(req));
				break;
			case MODE_NORMAL:
			default:
				ps = ctx
					.prepareStatement(
					"SELECT sco_id, asset_id, date_created, date_end, version, count(DISTINCT ISNULL(principal_id, -session_id)) as num_participants " +
							"FROM ( " +
							" SELECT * from(SELECT distinct tr.sco_id, a.asset_id, tr.transcript_id, tr.status, data_field_id, " +
							"us.name AS session_name, ip_address, " +
							"(SELECT MIN(date_created) FROM pps_transcripts WHERE tr.asset_id = asset_id AND status IN ("
							+ "'P', 'F', 'C', 'I'" + ")) as date_created, "
							+ "(SELECT MAX(date_closed) FROM pps_transcripts " +
							"WHERE asset_id = a.asset_id AND status IN ("
							+ "'P', 'F', 'C'" + ") AND NOT a.date_end is NULL) as date_end, "
							+ " us.session_id, us.user_id as principal_id, "
							+ "(SELECT MAX(version) FROM pps_sco_assets sa "
							+ "WHERE tr.sco_id = sa.sco_id AND tr.asset_id = sa.asset_id) AS version "
							+ "FROM pps_transcripts tr " +
							"JOIN pps_user_sessions us ON tr.session_id = us.session_id " +
							"JOIN pps_assets a ON tr.asset_id = a.asset_id " +
							"LEFT JOIN pps_principals p ON tr.principal_id = p.principal_id " +
							"WHERE "+
							" tr.sco_id = ? AND tr.status IN ("
							+ "'P', 'F', 'C', 'I'" + ") AND (p.type != 24 OR tr.principal_id IS NULL) "
							+ ") t WHERE 1 = 1 "
							+ "  {where_sql}  "
							+	") x GROUP BY sco_id, asset_id, date_created, date_end, version "
							+ " {order_by_sql} ", new Filter(req));
		}
		// Both modes contain exactly one placeholder, the sco id. sco must not be null here.
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRows();
	}


	public static Row getReportSingleMeetingSession(Context ctx, ActionRequest req, Sco sessionSco)		throws Exception
	{
		// A transcript counts when its lifespan overlaps the session window, from date_begin to
		// date_end. An open session end or an open transcript close is compared against
		// CURRENT_TIMESTAMP. Named users are counted distinct by user_id, while guests are counted
		// per transcript row.
		Statement	ps	= ctx.prepareStatement("SELECT " + "	sco_id AS session_sco_id, " +
												   "	(SELECT " +
												   "		parent_acl_id " +
												   "	FROM " +
												   "		pps_acls " +
												   "	WHERE " +
												   "		acl_id = scos.sco_id " +
												   "	) AS sco_id, " +
												   "	name, " +
												   "	date_begin, " +
												   "	date_end, " + "( " +
												   "	SELECT " +
												   "		count(distinct us.user_id ) " +
												   "	FROM " +
												   "		pps_transcripts tr, " +
												   "		pps_user_sessions us " +
												   "	WHERE " +
												   "		tr.sco_id = scos.parent_acl_id AND " +
												   "		tr.session_id = us.session_id AND " +
												   "		us.user_id IS NOT NULL AND " +
												   "		tr.status NOT IN ( " + "'" +
												   Transcript.STATUS_NOT_ATTEMPTED + "'," + " '" +
											        Transcript.STATUS_LIVE_USER_QUOTA_EXCEEDED	+ "' ) AND " +
												   "		( " +
												   "			( scos.date_end IS NULL AND tr.date_created < CURRENT_TIMESTAMP) " +
												   "			OR " +
												   "			( scos.date_end IS NOT NULL AND tr.date_created < scos.date_end) " +
												   "		) AND " +
												   "		( " +
												   "			( tr.date_closed IS NULL AND CURRENT_TIMESTAMP > scos.date_begin ) " +
												   "			OR " +
												   "			( tr.date_closed IS NOT NULL AND tr.date_closed > scos.date_begin ) " +
												   "		) " + "	) AS num_participants, " + " ( " +
												   "	SELECT " +
												   "		count(*) " +
												   "	FROM " +
												   "		pps_transcripts tr, " +
												   "		pps_user_sessions us " +
												   "	WHERE " +
												   "		tr.sco_id = scos.parent_acl_id AND " +
												   "		tr.session_id = us.session_id AND " +
												   "		us.user_id IS NULL AND " +
												   "		tr.status NOT IN ( " + "'" +
												   Transcript.STATUS_NOT_ATTEMPTED + "'," + " '" +
												   Transcript.STATUS_LIVE_USER_QUOTA_EXCEEDED + "' ) AND " +
												   "		( " +
												   "			( scos.date_end IS NULL AND tr.date_created < CURRENT_TIMESTAMP) " +
												   "			OR " +
												   "			( scos.date_end IS NOT NULL AND tr.date_created < scos.date_end) " +
												   "		) AND " +
												   "		( " +
												   "			( tr.date_closed IS NULL AND CURRENT_TIMESTAMP > scos.date_begin ) " +
												   "			OR " +
												   "			( tr.date_closed IS NOT NULL AND tr.date_closed > scos.date_begin ) " +
												   "		) " + "	) AS num_guests " + " FROM " +
												   "	(SELECT " + "s.*, a.parent_acl_id " +
												   "	FROM " +
												   "		pps_scos s, pps_acls a " +
												   "	WHERE s.sco_id = a.acl_id) scos " +
												   "WHERE sco_id = ? ");
		// sessionSco must not be null. The query yields at most one row, since it filters on the
		// session's own sco_id.
		ps.setId(1, sessionSco.getId(Sco.ID));
		return ps.getRow();
	}

	public static Rows getReportQuizTakers( Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, String type)		throws Exception
	{
		Rows result = null;
		// The stored procedure path is used only when the global flag and the per-method switch
		// are both on. Otherwise the inline query runs.
		if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportQuizTakers")) {
			result = getReportQuizTakersSP(ctx, req, sco, principal, transcriptId, type);
		}
		else {
			result = getReportQuizTakersJQ(ctx, req, sco, principal, transcriptId, type);
		}

		return result;
	}

	@Deprecated
	public static Rows getReportQuizTakersJQ(Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, String type)
			throws Exception {
		Statement ps = ctx
			.prepareStatement(
					"SELECT * FROM (SELECT t.transcript_id, t.sco_id, scos.name AS name,"
							+ " "
							+ "	p.principal_id,"
							+ " "
							+ "	p.login,"
							+ " "
							+ "	t.status AS status,"
							+ " "
							+ "	t.score, "
							+ "	t.max_score,"
							+ " "
							+ "	t.date_created,"
							+ " "
							+ "	t.asset_id,"
							+ " "
							+ "	t.permission_id,"
							+ " "
							+ "	X.attempts,"
							+ " "
							+ "	(SELECT sum(time_aicc) FROM PPS_TRANSCRIPTS t3 "
								+"      WHERE t3.principal_id IS NOT NULL "
								+"        AND t3.sco_id = t.sco_id "
								+"        AND t3.status != 'D' "
								+"        AND t3.principal_id = t.principal_id) "
							+ "     AS time_aicc,"
							+ "	tt.time_taken,"
							+ " "
							+ "	(CASE t.status"
							+ " "
							+ "		WHEN 'P' THEN t.transcript_id"
							+ " "
							+ "		WHEN 'C' THEN t.transcript_id"
							+ " "
							+ "		END) AS certificate,"
							+ " "
							+ "	p.name AS principal_name,"
							+ " "
							+ "	(SELECT count(distinct transcript_id) FROM pps_transcript_details WHERE transcript_id=t.transcript_id "
							+ "	) AS answered_survey, "

							+ "	(CASE scos.type "
							+ "		WHEN 15 THEN (SELECT max(version)"
							+ " FROM pps_sco_assets sa WHERE  "
							+ " sa.asset_id = t.asset_id and "
							+ " sa.sco_id = scos.source_sco_id) "
							+ " ELSE (SELECT max(version) FROM pps_sco_assets sa"
							+ " WHERE  "
							+ " sa.asset_id = t.asset_id and "
							+ " sa.sco_id = scos.sco_id) "
							+ " END) AS version, "

							+ "	(CASE " +
							"		(SELECT " +
							"			count(US.SESSION_COOKIE) AS SESSION_COOKIE " +
							"		FROM " +
							"			PPS_USER_SESSIONS US " +
							"		WHERE " +
							"			T.SESSION_ID = US.SESSION_ID AND " +
							"			US.SESSION_COOKIE LIKE 'tsovr%')" +
							"		WHEN 0 THEN 'false' " +
							"		ELSE 'true' " +
							"		END) as override "


							+ "FROM pps_scos scos,  pps_principals p"
							+ " LEFT OUTER JOIN (SELECT MAX(t.DATE_CREATED) AS DATE_CREATED, SUM(t.attempt_count) AS ATTEMPTS,"
							+ " "
							+ "	 t.sco_id, t.principal_id"
							+ " "
							+ "	 FROM (	"
							+ " "
							+ "		 SELECT TRANSCRIPT_ID, DATE_CREATED, SCO_ID, PRINCIPAL_ID, "
								+ "		(CASE STATUS"
								+ " "
								+ "			WHEN 'N' THEN 0"
								+ " "
								+ "			WHEN 'Q' THEN 0"
								+ " "
								+ "			ELSE 1 "
								+ " "
								+ "		  END) AS ATTEMPT_COUNT"
								+ " "
								+ "		FROM PPS_TRANSCRIPTS tx WHERE "
							+ " EXISTS(SELECT transcript_id FROM pps_transcripts ty WHERE ty.sco_id = ? AND tx.principal_id = ty.principal_id "
							+ " AND ty.status IN ('P', 'F', 'C', 'I')) AND status IN ('P', 'F', 'C', 'I', 'N', 'Q') "
							+		(principal != null ?				"AND principal_id = ? " : "AND principal_id IS NOT NULL ")							+ (sco != null ? "        AND sco_id = ? "									: "")		+ "	 ) t "
							+ " GROUP BY principal_id, sco_id"
							+ " )	X ON (P.PRINCIPAL_ID = X.PRINCIPAL_ID)"
							+ " LEFT OUTER JOIN PPS_TRANSCRIPTS t ON X.DATE_CREATED = T.DATE_CREATED  "
							+ "     OUTER APPLY ( "
							+ " SELECT ROUND(SUM(session_time) * (24*60*60*1000), 0) as time_taken "
							+ "  FROM "
							+ "   (SELECT CAST(MAX(ISNULL(td.date_modified, t2.date_closed)) - t2.date_created AS FLOAT) AS session_time "
							+ "     FROM pps_transcripts t2 "
							+ "      LEFT JOIN pps_transcript_details td ON td.TRANSCRIPT_ID = t2.TRANSCRIPT_ID  "
							+ "     WHERE t2.sco_id = t.sco_id "
							+ "      AND t2.principal_id IS NOT NULL "
							+ "      AND t2.principal_id = t.principal_id "
							+ "      AND ISNULL(td.date_created, t2.date_closed) >= t2.date_created "
							+ " AND (t2.transcript_id = td.transcript_id OR td.transcript_id IS NULL) "
							+ "      AND (t2.transcript_id = t.transcript_id OR (t2.status IN ('P', 'F', 'C', 'I', 'X') AND t2.date_created < t.date_created)) "
							+ "     GROUP BY t2.transcript_id, t2.date_created"
							+ "   ) t3 "
							+ " ) tt "
							+	"WHERE t.status IN ('P', 'F', 'C', 'I', 'N', 'Q') AND X.principal_id = t.principal_id "							+		(principal != null ?"AND t.principal_id = ? "	: "AND t.principal_id IS NOT NULL ") + (sco != null ?"AND t.sco_id=? "		: "") + "	AND t.sco_id = scos.sco_id "											    + (transcriptId == null ?"" 		:"AND t.transcript_id = ? ")								+ (type != null ?"		AND scos.type=? "									:"") + ") t WHERE 1 = 1", new Filter(req));		int i=0;
		// The first placeholder is ty.sco_id inside the X subquery, and it is always taken from
		// the request. The principal and sco pairs then appear twice: once inside X and once in
		// the outer WHERE. Binding each pair only once would shift every later index by one.
		i++;	ps.setId(i, req.getId (Sco.ID));
		if (principal!=null) {i++; ps.setId(i,req.getId (Principal.ID));}
		if (sco!=null)  {i++; ps.setId(i,sco.getId(Sco.ID));}
		if (principal!=null) {i++; ps.setId(i,req.getId (Principal.ID));}
		if (sco!=null)  {i++; ps.setId(i,sco.getId(Sco.ID));}
		if (transcriptId!=null)  {i++; ps.setId(i,transcriptId);}
		// type is bound only when non-null, which matches the "scos.type=?" clause being added
		// only in that case.
		if (type!=null)  {i++; ps.setLong(i,type);}
		return ps.getRows();
	}


	public static Rows getReportQuizTakersSP(Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, String type)
			throws Exception {
	   		// The request filter is rendered to SQL text and passed as the last procedure
	   		// argument, rather than being applied by the Statement.
	   		Filter filter	= new Filter(req);
			String filterSql = filter.toSql(ctx);

			// Argument order must match the procedure: sco, principal, transcriptId, type, filter
			// SQL.
			Statement ps	= ctx.prepareStatement("{call ReportingDAL_getReportQuizTakers(?,?,?,?,?)}");

			ps.setId(1, sco);
			ps.setId(2, principal);
			ps.setId(3, transcriptId);
			ps.setLong(4, type);
			ps.setString(5, filterSql);

			return ps.getRows();
		}


	public static Rows getReportQuizResults( Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, Id curriculum, long trainingType, String type)
			throws Exception {
		Rows result = null;
		// Same dispatch rule as getReportQuizTakers: both the global flag and the per-method
		// switch are required.
		if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportQuizResults")) {
			result = getReportQuizResultsSP(ctx, req, sco, principal, transcriptId, curriculum, trainingType, type);
		}
		else {
			result = getReportQuizResultsJQ(ctx, req, sco, principal, transcriptId, curriculum, trainingType, type);
		}

		return result;
	}

	public static Rows getReportQuizResultsSP(Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, Id curriculum, long trainingType, String type)
			throws Exception {
		Filter filter	= new Filter(req);
		String filterSql = filter.toSql(ctx);

        int i = 0;
        // Nine arguments, bound in procedure order: curriculum, sco, account, email field,
        // training type, principal, transcript, type, filter SQL.
        Statement ps	= ctx.prepareStatement("{call ReportingDAL_getReportQuizResults(?,?,?,?,?,?,?,?,?)}");

        i++;
        ps.setId(i, curriculum);
        i++;
        // The sco id is sent only when the request carries Sco.ID, and null is sent otherwise even
        // if sco is given. When the request does carry it, sco must be non-null.
        ps.setId(i, req.contains(Sco.ID)? sco.getId(Sco.ID):null);
        i++;
        ps.setId(i, ctx.getAccount());
        i++;
        ps.setLong(i, FieldName.AF_EMAIL);
        i++;
        ps.setLong(i, trainingType);
        i++;
        // The principal comes from the request, not from the principal argument, and is null when
        // the request lacks Principal.ID.
        ps.setId(i, req.contains(Principal.ID)? req.getId(Principal.ID) : null);
        i++;
        ps.setId(i, transcriptId);
        i++;
        ps.setLong(i, type);
        i++;
		ps.setString(i,filterSql);

        Rows result = ps.getRows();
        result.rowCount();

        return result;
	}

}
