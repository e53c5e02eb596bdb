package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.Date;

public class ReportingDAL {

	/**
	 * Given an Sco (principal, asset optinal):
	 * Return metrics and details per interaction for that sco(asset). 
	 * Optionally restricted to a particular recording(transcript), asset, or participant(principal).
	 */
	static public Rows getReportQuizQuestionDistribution(Context ctx,
			ActionRequest req, Sco sco, Id transcriptId, Id principalId,
			Id assetId) throws Exception {

		// Each SUM buckets a question's answers by comparing score, score_raw and score_max;
		// ISNULL(score_raw, 1) = 1 treats a missing raw score the same as a raw score of 1, so
		// such rows are judged only by score. percentage_correct divides by the number of distinct
		// transcripts, e.g. 3 correct out of 4 transcripts gives ROUND(300.0 / 4.0, 2) = 75.0.
		String sql = 
		"SELECT " +
		" display_seq, " +
		" description AS name, " +
		" interaction_id, " +
		"description, " +
		"SUM(case when score_raw < 0 and SCORE_max >=0 then 1 else 0 end) as num_negative_score, " +
		"SUM(CASE when score_raw < score_max and score_raw > 0 then 1 else 0 end) as num_partially_correct, " +
		"SUM(CASE when score_max = score_raw and score_max = 0 then 1 else 0 end) as num_not_judged, " +
		"SUM(CASE WHEN score > 0 and (ISNULL(score_raw, 1) = 1 or (score_raw > 0 and score_raw = score_max)) THEN 1 ELSE 0 END) AS num_correct, " +
		" SUM(CASE when (SCORE = 0 and ISNULL(score_raw, 1) = 1) or (score_raw = 0 and score_max > 0) THEN 1 ELSE 0 END) AS num_incorrect, " +
		"COUNT(DISTINCT transcript_id) AS total_responses, " +
		"ROUND(CAST((SUM(CASE WHEN score > 0 THEN 1 ELSE 0 END) * 100) AS FLOAT)/ (CAST(COUNT(DISTINCT transcript_id) AS FLOAT)), 2) AS percentage_correct, " +
		"MAX(CASE when SCORE_RAW IS NULL or (SCORE_RAW IS NOT NULL and SCORE_RAW <> SCORE and SCORE <> 0) then SCORE else score_raw end) as score " +
		"FROM ( " + 
		"SELECT * " + 
		"FROM( " +
		"SELECT " +
		"                        t.date_created, t.transcript_id, ai.asset_id, ai.interaction_id, " +
		"   ai.name, ai.interaction_type, "+
		"  ai.display_seq, ai.description, " +
		"  i.score, i.score_raw, i.score_max, i.score_min, t.principal_id " +
		"FROM pps_assets a, " +
		"  pps_asset_interactions ai, pps_transcript_details i, pps_transcripts t " +
		"WHERE " +
		"  t.sco_id = ? AND " +
		"                       a.asset_id = ai.asset_id AND " +
		"  a.asset_id = t.asset_id AND " +
		"  ai.interaction_type NOT IN (10, 11, 12) AND ai.interaction_id = i.interaction_id AND " +
		"   i.transcript_id = t.transcript_id  AND t.status IN ('P', 'F', 'C', 'I')) t " +
		"WHERE 1 = 1 " +
		(transcriptId == null ? "" : "AND transcript_id = ? ") +
		(principalId == null ? "" : "AND principal_id = ? ") +
		(assetId == null ? "" : "AND asset_id = ? ") +
		" {where_sql} "+
		" ) x " +
		" GROUP BY display_seq, name, interaction_id, description " +
		" {order_by_sql} ";

		// The Filter built from the request supplies the {where_sql} and {order_by_sql} fragments,
		// so request filters and sorting act on the inner derived table before grouping.
		Statement ps = ctx.prepareStatement(sql, new Filter(req));
		int i = 0;
		// The sco id always fills the first ?; the optional filters follow in the same order their
		// clauses were appended to the string.
		ps.setId(++i, sco.getId(Sco.ID));
		
		if (transcriptId != null)
			ps.setId(++i, transcriptId);

		if (principalId != null)
			ps.setId(++i, principalId);

		if (assetId != null)
			ps.setId(++i, assetId);

		return ps.getRows();
	} //getReportQuizQuestionDistribution

	/**
	 * Returns the unique answers in the interaction and their counts for these answers within the set of transcript details.
	 */
	static public Rows getReportQuizQuestionAnswerDistribution(Context ctx,
			ActionRequest req, Sco sco, Id transcriptId, Id principalId,
			Id assetId, boolean includeSrcInteraction) throws Exception {
		
		// Responses recorded against a source interaction are reported under the asset
		// interaction's id by aliasing source_interaction_id as interaction_id, so both kinds land
		// in the same group. Only the first branch zeroes the scores for interaction type 7; the
		// union branch passes them through unchanged.
		String sql = 
		"SELECT DISTINCT " +
		"    display_seq, interaction_id, score, score_raw, score_max, score_min, response, asset_id, " +
		"   COUNT(response) as num_selected FROM (" +
		"SELECT " +
        "         ai.interaction_id, " +
        "         ti.score, " +
        "         CASE WHEN ai.interaction_type = 7 THEN 0 ELSE ti.score_raw END AS score_raw, " +
        "         CASE WHEN ai.interaction_type = 7 THEN 0 else ti.score_max END AS score_max, " +
        "         CASE WHEN ai.interaction_type = 7 THEN 0 else ti.score_min END AS score_min, " +
		"         ti.response, " +
        "         tr.principal_id, ai.display_seq, tr.date_created, ai.interaction_type, tr.asset_id " +
        "   FROM " +
        "          pps_transcripts tr, " +
        "        pps_transcript_details ti, " +
        "         pps_asset_interactions ai " +
        "  WHERE " +
		"         tr.sco_id= ? AND " +
		"       tr.transcript_id = ti.transcript_id AND " +
		"      tr.status IN ('P', 'F', 'C', 'I') AND " +
		"      ti.interaction_id = ai.interaction_id AND " +
		"      ai.interaction_type NOT IN (?,?,?) " +
		(transcriptId == null ? "" : " AND tr.transcript_id = ? ") +
		(principalId == null ? "" : " AND principal_id = ? ") +
		
		// !! this is used to get response details for a particular asset !!
		(assetId == null ? "" : " AND tr.asset_id = ? AND tr.asset_id = ai.asset_id ") +

		// also count responses recorded against the source interaction of the asset's interactions
		(assetId != null && includeSrcInteraction ?
		       " UNION " +
               "SELECT ai.source_interaction_id as interaction_id, ti.score, ti.score_raw, ti.score_max, ti.score_min, ti.response, tr.principal_id, ai.display_seq, tr.date_created, ai.interaction_type, tr.asset_id " +
               "   FROM " +
               "          pps_transcripts tr, " +
               "        pps_transcript_details ti, " +
               "         pps_asset_interactions ai " +
               "  WHERE " +
               "         tr.sco_id= ? AND " +
               "       tr.transcript_id = ti.transcript_id AND " +
               "      tr.status IN ('P', 'F', 'C', 'I') AND " +
               "      ti.interaction_id = ai.source_interaction_id AND " +
               "      ai.interaction_type NOT IN (?,?,?)  AND tr.asset_id = ? AND tr.asset_id = ai.asset_id "
		   : "") +

		") t " +
		"  WHERE 1=1 " +
		
		" {where_sql} " +
		
		"   GROUP BY display_seq, interaction_id, score, score_raw, score_max, score_min, response, asset_id ";
			
		Statement ps = ctx.prepareStatement(sql, new Filter(req));
		int i = 0;
		// Placeholders are bound strictly left to right, so the calls below must follow the order
		// of the ? marks in the SQL; moving a conditional clause in the string without moving its
		// setter here shifts every later value into the wrong slot.
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AssetInteraction.TYPE_SLIDE_VIEW);
		ps.setLong(++i, AssetInteraction.TYPE_LESSON_LOCATION);
		ps.setLong(++i, AssetInteraction.TYPE_CORE);
		
		if (transcriptId != null)
			ps.setId(++i, transcriptId);
		if (principalId != null)
			ps.setId(++i, principalId);
		// The asset id is bound once for "tr.asset_id = ?" in the first branch, then the union
		// branch repeats the sco id, the three excluded types and the asset id in that same order,
		// since the second SELECT carries its own copy of every filter.
		if (assetId != null) {  
			ps.setId(++i, assetId);
		
			// parameters of the source interaction union
			if (includeSrcInteraction) {
			    ps.setId(++i, sco.getId(Sco.ID)); // transcript.sco_id
                ps.setLong(++i, AssetInteraction.TYPE_SLIDE_VIEW);      // interaction types
                ps.setLong(++i, AssetInteraction.TYPE_LESSON_LOCATION);
                ps.setLong(++i, AssetInteraction.TYPE_CORE);
                ps.setId(++i, assetId); // transcript.asset_id
			}
		}

		return ps.getRows();
	} //getReportQuizQuestionAnswerDistribution


	/**
	 * Returns the distinct responses given to the interactions of a sco, optionally restricted to one asset.
	 */
	static public Rows getHeaderQuizQuestionAnswerDistribution(Context ctx,
			ActionRequest req, Sco sco, Id assetId) throws Exception {
		
		// The inner DISTINCT runs before the request filter, so filters may use date_created,
		// principal_id or interaction_type; the outer DISTINCT then collapses the result down to
		// one row per response text.
		String sql = 
		"SELECT DISTINCT response FROM (" +
		"SELECT * FROM (" +
		"SELECT DISTINCT ti.response, ti.date_created, tr.principal_id, ai.interaction_type " +
		"   FROM " +
        "          pps_transcripts tr, " +
        "        pps_transcript_details ti, " +
        "         pps_asset_interactions ai " +
		"   WHERE " +
		"         tr.sco_id= ? AND " +
		(assetId == null ? "" : " tr.asset_id = ? AND tr.asset_id = ai.asset_id AND ") +
		"       tr.transcript_id = ti.transcript_id AND " +
		"      ti.interaction_id = ai.interaction_id AND " +
		"      tr.status IN ('P', 'F', 'C', 'I') AND " +
		"      ai.interaction_type NOT IN(?, ?, ?) " +
		") x " + // distinct response
		"WHERE 1 = 1 " +
		" {where_sql} " +
		" ) y " +
		"WHERE 1 = 1 ";
	
		Statement ps = ctx.prepareStatement(sql, new Filter(req));
		int i = 0;
		// Here the optional asset clause comes before the excluded-type list in the SQL, so the
		// asset id has to be bound before the three types, which is the reverse of the order used
		// by the other quiz queries.
		ps.setId(++i, sco.getId(Sco.ID));
		if (assetId != null)
			ps.setId(++i, assetId);
		ps.setLong(++i, AssetInteraction.TYPE_SLIDE_VIEW);
		ps.setLong(++i, AssetInteraction.TYPE_LESSON_LOCATION);
		ps.setLong(++i, AssetInteraction.TYPE_CORE);

		return ps.getRows();
	} //getHeaderQuizQuestionAnswerDistribution


	/**
	 * Return a list of who chose which responses from among all the possible responses (used for quiz answer distribution).
	 */
	static public Rows getReportQuizQuestionResponse(Context ctx,
			ActionRequest req, Sco sco, Id assetId) throws Exception {

		// The user name is taken from the session when the session stores one, otherwise from the
		// principal; the left join only matches when s.NAME is null, so named sessions never pull
		// a principal row.
		String sql = 
			"SELECT principal_id, user_name, INTERACTION_ID, RESPONSE, DATE_CREATED " +
			"FROM (SELECT " +
			"          s.USER_ID AS principal_id, " +
			"          CASE WHEN s.name IS NULL " +
			"              THEN p.NAME " +
			"               ELSE s.name " +
			"          END AS user_name, " +
			"          ti.INTERACTION_ID, " +
			"          ti.RESPONSE, " +
			"          ti.DATE_CREATED " +
			"        FROM " +
			"          PPS_TRANSCRIPTS AS t " +
			"        INNER JOIN PPS_USER_SESSIONS AS s ON t.SESSION_ID = s.SESSION_ID " +
			"        INNER JOIN PPS_TRANSCRIPT_DETAILS AS ti ON t.TRANSCRIPT_ID = ti.TRANSCRIPT_ID " +
			"        left JOIN PPS_PRINCIPALS p on p.PRINCIPAL_ID=s.USER_ID and s.NAME is null " +
			"        WHERE t.SCO_ID = ? " +
				(assetId == null ? "" : 
			"          AND t.asset_id = ? ") +
			"     ) AS t_1 WHERE  (1 = 1)";

		
		Statement ps = ctx.prepareStatement(sql, new Filter(req));
		int i = 0;
		ps.setId(++i, sco.getId(Sco.ID));
		if (assetId != null)
			ps.setId(++i, assetId);

		return ps.getRows();
	} //getReportQuizQuestionResponse

	/**
	 * Return the file and web link engagement resources recorded for an event sco.
	 */
	static public Rows getFileWebLinkReport(
				Context ctx,
				Id scoId
	) throws Exception {

		String sql = "select * from PPS_POD_ENGAGEMENT_RESOURCE where event_Sco_id=?";
			
		Statement ps = ctx.prepareStatement(sql);
		int i = 0;
		ps.setId(++i, scoId);

		return ps.getRows();
	} //getFileWebLinkReport

	
	/**
	 * Return a meeting summary for a Sco.
	 * Includes the number of unique meeting sessions, the most recent session start date, the highest number of concurrent participants ("peak users"),
	 * the invitee counts, whether the meeting is public and the number of guests who attended.
	 */
	static public Row getReportMeetingSummary(
			Context ctx,
			ActionRequest req, 
			Sco sco
	) throws Exception {

		// Every subquery has its own placeholders, and the setters below follow them in text
		// order: sco id twice for num_unique_meetings, once each for most_recent_session and
		// peak_users, then sco id plus the host permission for each of the two invitee counts.
		String sql = 
			"SELECT " +
			"(SELECT count(distinct sa.asset_id) " +
			" FROM " +
			"     pps_sco_assets sa " +
			"  WHERE " +
			"     sa.sco_id = ? " +
			"     AND sa.asset_id IN " +
			"     ( " +
			"       SELECT DISTINCT asset_id FROM pps_transcripts " + 
			"        WHERE sco_id = ? " +
            "           AND status in ('P', 'F', 'C', 'I') " + 
            "    )) AS num_unique_meetings, " +
			"(SELECT max(tr.date_created) " +
			" FROM " +
			"     pps_transcripts tr " +
			"  WHERE " +
			"     tr.sco_id = ? AND " +
			"     tr.status IN ('P', 'F', 'C', 'I') " +
			") AS most_recent_session, " +
			"(SELECT max(tc.transcript_count) " +
			" FROM " +
			"     pps_transcript_counts tc " +
			"  WHERE " +
			"     tc.acl_id = ?) AS peak_users, " +
			"(SELECT count(distinct pr.principal_id) " +
			" FROM " +
			"     pps_group_member_rollup r, pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_principals pr " +
			"  WHERE " +
			"     e.acl_id = ? AND " +
			"     e.permission_id != ? AND " +
			"     e.principal_id = r.group_id AND " +
			"     r.principal_id = pr.principal_id AND " +
			"     pr.principal_id != -10 AND " +
			"     (pr.type = 0 OR pr.type = 11) " +
			") AS num_invitees, " +
			"(SELECT " +
			"     count(distinct r.principal_id) " +
			" FROM " +
			"     pps_group_member_rollup r, pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_transcripts tr " +
			" WHERE " +
			"     e.acl_id = ? AND " +
			"     e.permission_id != ? AND " +
			"     e.principal_id = r.group_id AND " +
			"     r.principal_id = tr.principal_id AND " +
			"     tr.sco_id = e.acl_id AND " +
			"     tr.status IN ('P', 'F', 'C', 'I') " +
			") AS num_invitees_attended, " +
			"(SELECT " +
			"    CASE " +
			"      WHEN NOT EXISTS (SELECT * from pps_acl_entries WITH (INDEX(PK2_PPS_ACL_ENTRIES)) where principal_id = ? AND acl_id = ?) " +
			"      THEN 0 " +
			"      WHEN (SELECT permission_id FROM  pps_acl_entries WITH (INDEX(PK2_PPS_ACL_ENTRIES)) WHERE principal_id = ? AND acl_id = ?) = ? " +
			"      THEN 1 " +
			"      ELSE 0 " +
			"      END) AS ispublic, " +
			"(SELECT " +
			"     count(*) " +
			" FROM " +
			"     pps_transcripts tr, pps_user_sessions us " +
			" WHERE " +
			"     tr.sco_id = ? AND " +
			"     tr.session_id = us.session_id AND " +
			"     tr.status IN ('P', 'F', 'C', 'I') AND " +
            "   us.user_id IS NULL " +
			") AS num_guests_attended ";

		Statement ps = ctx.prepareStatement(sql);
		int i = 0;
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AclEntry.HOST);

		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AclEntry.HOST);
		
		// ispublic binds the public principal and the sco twice, once for the EXISTS test and once
		// for the permission lookup, and then the permission that marks a public meeting. The
		// scalar subquery inside the second WHEN has to return at most one row per principal and
		// acl.
		ps.setLong(++i, Principal.ID_PUBLIC);
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, Principal.ID_PUBLIC);
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AclEntry.VIEW_HIDDEN);
		
		// This final sco id belongs to num_guests_attended, which counts transcripts whose session
		// has no user id.
		ps.setId(++i, sco.getId(Sco.ID));
		
		return ps.getRow();
	} //getReportMeetingSummary

	/**
	 * Return one row per transcript in which a user attended a meeting,
	 * optionally restricted to a principal, a sco, a date range and a set of assets.
	 */
	static public Rows getReportMeetingAttendance(
				Context ctx, 
				ActionRequest req, 
				Sco sco,
				Id principal,
				Id account, 
				Date dateBegin,
				Date dateEnd,
				Rows assetIds
	) throws Exception {

		// The excluded principal type and the meeting sco type come first in the SQL, so they take
		// slots 1 and 2 before any optional filter. dateBegin keeps transcripts that are still
		// open or that closed after it, so sessions overlapping the range are included.
		String sql = 
			"SELECT * FROM (" +
		    "SELECT " + 
            "   tr.transcript_id, tr.asset_id, " +
            "  tr.sco_id , " +
            "   sessions.user_id as principal_id, " +
            "  principals.login, " +
            "   sessions.session_name, " +
   		    "   scos.sco_name, " +
	        "   tr.date_created, " +
            "   tr.date_closed as date_end, " +
            "   principals.participant_name, " +
		    "   tr.answered_survey, " +
		    " convert(varchar, tr.date_closed - tr.date_created, 8)  as time_taken " +
		    "FROM (SELECT sco_id AS sco_id2, name AS sco_name, type, account_id FROM pps_scos) scos, " +
			"     (SELECT transcript_id, asset_id, session_id, sco_id, date_created, " +
			"         date_closed, status, " +
			"         (SELECT count(distinct transcript_id) " +
            "         FROM pps_transcript_details " + 
			"          WHERE transcript_id=pps_transcripts.transcript_id) AS answered_survey " +
			"      FROM pps_transcripts) tr, " +
			"     (SELECT session_id, user_id, name AS session_name " +
			"      FROM pps_user_sessions) sessions " +
			"       left outer join " +
			"     (SELECT pr.account_id, pr.principal_id, pr.type, pr.login, " +
			"             pr.name AS participant_name " +
			"     FROM pps_principals pr) principals " +
			"       on (sessions.user_id = principals.principal_id) " +
			"WHERE tr.session_id = sessions.session_id " +
			"      AND tr.sco_id = scos.sco_id2 " +
			"      AND (principals.type != ? OR principals.type IS NULL) " +
			"      AND scos.type = ? " +
			"      AND tr.status IN ('I', 'C') "	+
				(principal == null ? "" : " AND principals.principal_id = ? ") +			
				(sco == null ? "" : " AND tr.sco_id = ? ") +
				(dateBegin == null ? "" : "AND (tr.date_closed IS NULL OR tr.date_closed > ?) ") + 
				(dateEnd == null ? "" : "AND tr.date_created < ? ") + 
		        
				(assetIds == null || assetIds.rowCount() == 0? "" : 
		        String.format("AND asset_id IN (%s) ", DBUtilityQueries.columnToCsvString(assetIds.toList(), Transcript.ASSET_ID))) +
				
				"AND scos.account_id = ?) t " +
				
						
			"WHERE 1 = 1";
		
		
		Statement ps =	ctx.prepareStatement(sql, new Filter(req));
		int i = 0;
		ps.setLong(++i, Principal.TYPE_PROXY_VIEWER);
		ps.setLong(++i, Sco.TYPE_MEETING);
		
		if (principal != null)
			ps.setId(++i, principal);

		if (sco != null)
			ps.setId(++i, sco.getId(Sco.ID));
		
		if (dateBegin != null)
			ps.setDate(++i, dateBegin);
		if (dateEnd != null)
			ps.setDate(++i, dateEnd);
		// The account id always fills the last slot because "scos.account_id = ?" is appended
		// after every optional clause. The asset list is written straight into the SQL as a CSV
		// and adds no placeholder.
		ps.setId(++i, account);

		// The result is read through the DBRows type before being returned as Rows.
		DBRows maRows = (DBRows)ps.getRows();
        maRows.rowCount();
        return maRows;
	} //getReportMeetingAttendance
	

	/**
	 * Return the views of archived recordings, through a stored procedure when one is configured for this method.
	 */
	static public Rows getReportRecordingViews(Context ctx,
			ActionRequest req, Id scoId, Id principalId,
			Id accountId, Date dateBegin, Date dateEnd) throws Exception {
		
	    Rows rows = null;
		
        // The stored procedure path is taken only when stored procedures are enabled globally and
        // for this method. It always binds all nine parameters, including the null ids and dates,
        // and hands over the request filter as SQL text, not as a Filter applied to the statement.
        if(ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportRecordingViews")) {
		    
		    Filter filter = new Filter(req);
		    String filterSql = filter.toSql(ctx);
	        
	        String sql = "{call ReportingDAL_getReportRecordingViews(?,?,?,?,?,?,?,?,?)}";
		    
		    Statement ps = ctx.prepareStatement(sql);
		    ps.setLong(1, Sco.TYPE_CONTENT);
		    ps.setLong(2, Sco.TYPE_LINK);
		    ps.setLong(3, Sco.ICON_ARCHIVE);
		    ps.setId(4, principalId);
		    ps.setId(5, scoId);
		    ps.setDate(6, dateBegin);
		    ps.setDate(7, dateEnd);
		    ps.setId(8, accountId);
		    ps.setString(9, filterSql);
		    
		    rows = ps.getRows();
	    } else {

            // date_end comes from start time plus TIME_AICC seconds, or 0 when that is null, when
            // the acl field 1000 on the sco reads 'true'. For type 15 scos the field is read from
            // the source sco. Otherwise date_end is date_closed. time_viewed is in milliseconds
            // and is 0 while the transcript is still open.
            String sql = 
                "SELECT * FROM (" +
    			"SELECT " + 
                "   tr.transcript_id, " +
                "   tr.sco_id , " +
                "   sessions.user_id as principal_id, " +
                "  principals.login, " +
                "   scos.sco_name, " +
    		    "   tr.date_created, " +
                 "   case when ( "
                 + "SELECT TOP 1 ssn.* FROM "
                 + "( "
                        + "SELECT value FROM pps_acl_fields  "
                        + "WHERE acl_id = CASE(scos.type) WHEN 15 THEN scos.source_sco_id ELSE scos.sco_id2 END "
                        + "AND field_id = 1000 "
                        + ") ssn"
                + ") = 'true' THEN DATEADD(SECOND, COALESCE(tr.TIME_AICC, 0),DATE_CREATED ) " // end date computed from the AICC time
                + " ELSE tr.date_closed END  as date_end ,"
                + "   ISNULL(principals.participant_name, sessions.name) as participant_name, " 
    			+ "\t(CASE WHEN tr.date_closed IS NOT NULL " 
    			+ "\t\tTHEN DATEDIFF(ms, tr.date_created, tr.date_closed) " 
    			+ "\t\tELSE 0 " 
    			+ "\tEND) AS time_viewed " 
    			+ "FROM (SELECT sco_id AS sco_id2, name AS sco_name,source_sco_id, type, icon, account_id FROM pps_scos) scos, "
    			+ "     (SELECT transcript_id, session_id, sco_id, principal_id, date_created,time_aicc, " 
    			+ "         date_closed, status "
    			+ "      FROM pps_transcripts) tr, "
    			+ "     (SELECT session_id, user_id, name " 
    			+ "      FROM pps_user_sessions) sessions " 
    			+ "       left outer join "
    			+ "     (SELECT pr.account_id, pr.principal_id, pr.login, "
    			+ "             pr.name AS participant_name, pr.type "
    			+ "      FROM pps_principals pr) principals "     
    			+ "       on (sessions.user_id = principals.principal_id) "
    			+ "WHERE tr.session_id = sessions.session_id "
    			+ "      AND ((principals.type is not NULL AND principals.type <> 24) OR principals.type IS NULL) "
    			+ "      AND tr.sco_id = scos.sco_id2 "
    			+ "      AND (scos.type = ? "
    			// content or link scos
    			+ "\t\t\tOR scos.type = ?) "
    			+ "      AND scos.icon = ? " 
    			+ "      AND tr.status IN ('I', 'C') "	
    			
    			+ (principalId == null ? "" : " AND principals.principal_id = ? ")			
    			+ (scoId == null ? "" : " AND tr.sco_id = ? ")
    			+ (dateBegin == null ? "" : "AND (tr.date_closed IS NULL OR tr.date_closed > ?) ") 
    			+ (dateEnd == null ? "" : "AND tr.date_created < ? ") 
    			
    			+ "AND scos.account_id = ?) t "
    					
                    + "WHERE 1 = 1"
    			;

    		// As in the procedure call, the two sco types and the archive icon fill the first
    		// three slots, then the optional filters, with the account id always bound last.
    		Statement ps = ctx.prepareStatement(sql, new Filter(req));
    		int i = 0;
    		ps.setLong(++i, Sco.TYPE_CONTENT);
    		ps.setLong(++i, Sco.TYPE_LINK);
    		ps.setLong(++i, Sco.ICON_ARCHIVE);
    		if (principalId != null)
    			ps.setId(++i, principalId);
    		if (scoId != null)
    			ps.setId(++i, scoId);
    		if (dateBegin != null)
    			ps.setDate(++i, dateBegin);
    		if (dateEnd != null)
    			ps.setDate(++i, dateEnd);
    		ps.setId(++i, accountId);
    		
    		rows = ps.getRows();
	    }

		return rows;
		
	} //getReportRecordingViews




}
