package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

public class ReportingDAL {

	public static Rows getNativeQuizQuestionReport(Context ctx, Id quizId) throws Exception {
		ctx.useFullDates();
		
		StringBuilder sb = new StringBuilder();
		
		// The outer query derives engagement as attempts per participant, as a percentage rounded
		// and formatted to two decimals. For example, 7 attempts by 8 participants gives 87.50.
		// Casting participants to decimal keeps the division from being integer division.
		sb.append("SELECT *, FORMAT(ROUND(x.attempts / cast(x.participants as decimal(10, 2)) * 100, 2), 'N2') AS engagement, ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS quiz_number from ( ");		
		sb.append("SELECT ai.interaction_id, ai.interaction_type AS question_type, ai.description AS question, ");		
		sb.append("CASE WHEN ai.INTERACTION_TYPE = ? THEN "); 		
		sb.append("'true' ELSE 'false' END AS is_short_answer, ");
		// Participants are counted from the transcript details of a single question of this quiz,
		// chosen with TOP 1. Every participant is expected to have one detail row per question.
		sb.append("(SELECT COUNT(*) FROM pps_transcript_details tds WHERE tds.interaction_id = ( ");
		sb.append("SELECT TOP 1 aintr.interaction_id from pps_asset_interactions aintr where aintr.SOURCE_INTERACTION_ID = ? )) AS participants, "); 
		sb.append("(SELECT COUNT(td.response) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id)  AS attempts, ");
		sb.append("(SELECT COUNT(td.score) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id AND td.SCORE = 1)  AS no_correct_attempts, ");
		sb.append("(SELECT COUNT(td.score) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id AND td.SCORE = 0 AND td.RESPONSE IS NOT NULL)  AS no_incorrect_attempts, ");
		// A row with score 0 and a NULL response counts as not attempted. A row with score 0 and a
		// response counts as incorrect, so the two counts never overlap.
		sb.append("(SELECT COUNT(td.score) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id AND td.SCORE = 0 AND td.RESPONSE IS NULL)  AS not_attempted, ");
		// The start time is read from the quiz's ACL field, so it is the same on every row.
		sb.append("(SELECT value FROM pps_acl_fields WHERE acl_id= ? and FIELD_ID = ? ) AS start_time, ");
		sb.append("(SELECT MAX(td.date_modified) AS end_time FROM pps_transcript_details td where td.interaction_id = ai.interaction_id) AS end_time, ");		
		sb.append("(SELECT ai2.DESCRIPTION FROM pps_asset_interactions ai2 WHERE ai2.interaction_id = ai.source_interaction_id )  AS quiz_name, ");
		sb.append("ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS quiz_number "); 		
		sb.append("FROM pps_asset_interactions ai ");		
		sb.append("WHERE ai.source_interaction_id = ?) x ORDER BY x.interaction_id");
		
		// The placeholders are bound below in the order they appear in the text. Adding or moving
		// a ? here means renumbering every setter.
		Statement ps = ctx.prepareStatement(sb.toString());
		
		// 1 is the open-ended type for is_short_answer, 2 is the quiz for the participants
		// subquery, 3 and 4 are the ACL id and field for start_time, and 5 is the outer source
		// filter.
		ps.setLong(1, AssetInteraction.TYPE_OPEN_ENDED);
		ps.setId(2, quizId); 
		ps.setId(3, quizId);
		ps.setLong(4, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setId(5, quizId);
		
		return ps.getRows();
	}
	
	public static Rows getNativeQuizQuestionOptions(Context ctx, ActionRequest req, Id quizId) throws Exception {	
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ai.interaction_id AS question_option_interaction_id, ar.response AS option_number, ar.description AS options, ar.response AS response, ar.native_quiz_correct_answer "); 				
		sb.append("FROM pps_asset_interactions ai "); 
		sb.append("JOIN pps_asset_responses ar ON ai.interaction_id = ar.interaction_id "); 
		sb.append("WHERE ai.source_interaction_id = ? "); 
		// Options come out grouped by question and then by response. That lets callers line them
		// up with the answer distribution, which uses the same order.
		sb.append("ORDER by ai.interaction_id, ar.response");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		ps.setId(1, quizId);
		
		return ps.getRows();
	}
	
	public static Rows getNativeQuizQuestionAnswerDistribution(Context ctx, ActionRequest req, Id quizId) throws Exception {
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT td.interaction_id AS question_option_interaction_id, td.response, COUNT(td.response) AS answer_distribution, ai.interaction_type AS question_type ");
		sb.append("FROM pps_asset_interactions ai ");
		sb.append("JOIN pps_transcript_details td ON ai.interaction_id = td.interaction_id "); 
		// Unanswered detail rows are excluded, so the answer distribution counts only real
		// responses.
		sb.append("WHERE ai.source_interaction_id = ? AND td.response IS NOT NULL ");
		sb.append("GROUP BY td.interaction_id, td.response, ai.interaction_type "); 
		sb.append("ORDER BY td.interaction_id, td.response ");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		ps.setId(1, quizId);
		
		return ps.getRows();
	}
	
	// Attendee table detail apicall
	public static Rows getNativeQuizByAttendeeReport(Context ctx, ActionRequest req, Id scoId, Id quizId) throws Exception {
		ctx.useFullDates();
		
        StringBuilder sb = new StringBuilder();
        
        // Each row is one transcript. The registered and anonymous halves must keep the same
        // column count and order for UNION ALL.
        sb.append("SELECT distinct(p.principal_id), td.transcript_id, p.name, COUNT(td.response) AS attempts, ");		
        sb.append("(SELECT ai2.description FROM pps_asset_interactions ai2 WHERE ai2.interaction_id = ai.source_interaction_id ) AS quiz_name, ");
		sb.append("(SELECT COUNT(*) FROM pps_asset_interactions ai3 WHERE ai3.source_interaction_id = ai.source_interaction_id ) AS number_of_questions, ");
		sb.append("(SELECT value FROM pps_acl_fields WHERE acl_id= ? and FIELD_ID = ? ) AS start_time, ");
		sb.append("MAX(td.date_created) AS end_time ");		
		sb.append("FROM pps_principals p ");
		sb.append("JOIN pps_transcripts t ON t.principal_id = p.principal_id "); 
		sb.append("JOIN pps_transcript_details td ON td.transcript_id = t.transcript_id "); 
		sb.append("JOIN pps_asset_interactions ai ON ai.interaction_id = td.interaction_id "); 
		sb.append("WHERE ai.source_interaction_id = ? ");	
		sb.append("GROUP BY td.transcript_id, p.principal_id, p.name, td.date_created, ai.source_interaction_id ");
		
		//Anonymous users
		sb.append("UNION ALL ");		
		// Anonymous rows use the negated session id as principal_id so they cannot collide with
		// positive principal ids in the same column.
		sb.append("SELECT distinct(-us.session_id) AS principal_id, td.transcript_id, us.name, COUNT(td.response) AS attempts, ");	
		sb.append("(SELECT ai2.description FROM pps_asset_interactions ai2 WHERE ai2.interaction_id = ai.source_interaction_id ) AS quiz_name, ");
		sb.append("(SELECT COUNT(*) FROM pps_asset_interactions ai3 WHERE ai3.source_interaction_id = ai.source_interaction_id ) AS number_of_questions, ");
		sb.append("(SELECT value FROM pps_acl_fields WHERE acl_id= ? and FIELD_ID = ? ) AS start_time, ");
		sb.append("MAX(td.date_created) AS end_time ");		
		sb.append("FROM pps_user_sessions us ");
		sb.append("JOIN pps_transcripts t ON t.session_id = us.session_id "); 
		sb.append("JOIN pps_transcript_details td ON td.transcript_id = t.transcript_id "); 
		sb.append("JOIN pps_asset_interactions ai ON ai.interaction_id = td.interaction_id "); 
		// Only transcripts without a principal are taken here, so a registered user's transcript
		// is never listed twice.
		sb.append("WHERE ai.source_interaction_id = ? AND t.principal_id IS NULL "); 
		sb.append("GROUP BY td.transcript_id, us.session_id, us.name, td.date_created, ai.source_interaction_id ");
		// ORDER BY applies to the whole UNION result, sorting both halves by name together.
		sb.append("ORDER BY name ");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		// Each half binds quiz, start-time field and quiz in turn. Indexes 1 to 3 belong to the
		// registered half and 4 to 6 to the anonymous half.
		ps.setId(1, quizId);
		ps.setLong(2, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setId(3, quizId);
		ps.setId(4, quizId);
		ps.setLong(5, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setId(6, quizId);
		
        return ps.getRows();
	}
	
	public static Rows getNativeQuizByAttendeeQuestionDetails(Context ctx, ActionRequest req, Id quizId) throws Exception {
		StringBuilder sb = new StringBuilder();
		
	    // There are both registered and anonymous users.	
	    sb.append("SELECT p.principal_id, td.transcript_id, ");
		sb.append("CASE ");
		// A score of -1 marks a question that has a detail row but no response. This keeps it
		// apart from a wrong answer, which scores 0.
		sb.append("WHEN td.response IS NULL THEN -1 ");
		sb.append("WHEN td.response IS NOT NULL THEN td.score ");
		sb.append("END AS score, ");
		sb.append("CASE WHEN ai.INTERACTION_TYPE = ? THEN "); 
		sb.append("'true' ELSE 'false' END AS is_short_answer, ");
		sb.append("td.interaction_id, p.name, "); 
		// question_number restarts at 1 for each transcript and follows interaction_id order.
		sb.append("ROW_NUMBER() OVER (PARTITION BY td.transcript_id ORDER BY td.interaction_id) AS question_number "); 
		sb.append("FROM pps_principals p ");
		sb.append("JOIN pps_transcripts t ON t.principal_id = p.principal_id "); 
		sb.append("JOIN pps_transcript_details td ON td.transcript_id = t.transcript_id "); 
		sb.append("RIGHT JOIN pps_asset_interactions ai ON td.interaction_id = ai.interaction_id ");		
		// The RIGHT JOIN keeps interactions without details, but this principal filter drops those
		// rows again in this half.
		sb.append("WHERE ai.source_interaction_id = ? and p.principal_id IS NOT NULL ");
		// Group by with td.response according to sql server requirement
		sb.append("GROUP BY td.transcript_id, td.score, td.interaction_id, p.principal_id, p.name, td.response, ai.INTERACTION_TYPE ");
		
		//Anonymous users
		sb.append("UNION ALL ");
		// The negated session id stands in for principal_id, as in the attendee report.
		sb.append("SELECT -us.session_id, td.transcript_id, "); 
		sb.append("CASE ");
		sb.append("WHEN td.response IS NULL THEN -1 ");
		sb.append("WHEN td.response IS NOT NULL THEN td.score ");
		sb.append("END as score, ");
		sb.append("CASE WHEN ai.INTERACTION_TYPE = ? THEN "); 
		sb.append("'true' ELSE 'false' END AS is_short_answer, ");
		sb.append("td.interaction_id, us.name, "); 
		sb.append("ROW_NUMBER() OVER (PARTITION BY td.transcript_id ORDER BY td.interaction_id) AS question_number "); 
		sb.append("FROM pps_user_sessions us ");
		sb.append("JOIN pps_transcripts t ON t.session_id = us.session_id "); 
		sb.append("JOIN pps_transcript_details td ON td.transcript_id = t.transcript_id "); 
		sb.append("RIGHT JOIN pps_asset_interactions ai ON td.interaction_id = ai.interaction_id "); 		
		sb.append("WHERE ai.source_interaction_id = ? AND t.principal_id IS NULL ");
		sb.append("GROUP BY td.transcript_id, td.score, td.interaction_id, us.session_id, us.name, td.response, ai.INTERACTION_TYPE ");		
		sb.append("ORDER BY question_number");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		// Indexes 1 and 2 serve the registered half and 3 and 4 serve the anonymous half. The
		// open-ended type is bound once per half.
		ps.setLong(1, AssetInteraction.TYPE_OPEN_ENDED);
		ps.setId(2, quizId);
		ps.setLong(3, AssetInteraction.TYPE_OPEN_ENDED);
		ps.setId(4, quizId);		
		
		return ps.getRows();
	}
	
	public static Rows getNativeQuizAttendeeDetailSelectedAnswer(Context ctx, ActionRequest req, Id quizId, Id trasnscriptId) throws Exception {		
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT td.interaction_id, ");
		sb.append("CASE ");
		sb.append("WHEN td.response IS NULL THEN -1 ");
		sb.append("WHEN td.response IS NOT NULL THEN td.score ");
		sb.append("END as score, "); 
		sb.append("td.response, ");
		// Placeholders in order are the quiz as ACL id, the start-time field, the transcript, and
		// the quiz for the interaction filter.
		sb.append("(SELECT value FROM pps_acl_fields WHERE acl_id= ? and FIELD_ID = ? ) AS start_time, "); 
		sb.append("td.date_modified as end_time ");
		sb.append("FROM  pps_transcript_details td ");
		sb.append("where td.transcript_id = ? "); 		
		sb.append("AND td.interaction_id IN ( ");
		sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ?)");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		ps.setId(1, quizId);
		ps.setLong(2, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setId(3, trasnscriptId);
		ps.setId(4, quizId);
				
		return ps.getRows();
	}
	
	public static Rows getReportAssetInteractions(Context ctx, ActionRequest req, Row scoInfo, boolean isLink)
			throws Exception {
		boolean hideNativeQuizInteractions = false;
		
		// Check if the hide-native-quiz-interactions parameter exits in action request
		if (req.contains("hide-native-quiz-interactions") && req.getBoolean("hide-native-quiz-interactions")) {
			hideNativeQuizInteractions = true;
		}
		
		// construct query conditions
		String hideNativeQuizInteractionsQueryCondition = "";
		if (hideNativeQuizInteractions) {
			// This fragment adds one placeholder after the three excluded types. The binding order
			// below depends on it. Interactions without a source are always kept.
			hideNativeQuizInteractionsQueryCondition = " AND (ai.SOURCE_INTERACTION_ID IS NULL OR aisrc.INTERACTION_TYPE != ? ) ";
		}
		
		// The source_interaction column and the aisrc join are added only together with the
		// condition above. Any of the three without the others would break the query.
		Statement ps = ctx
				.prepareStatement(
						"SELECT * FROM (SELECT [version], interaction_id, asset_id, [name],"
						+ "interaction_type, " +
						(hideNativeQuizInteractions ? "source_interaction, " : "") +
						"ROW_NUMBER() OVER (PARTITION BY [version] ORDER BY display_seq, interaction_id) AS display_seq, [description] FROM ( "
						+ "SELECT DISTINCT SA.Version , AI.INTERACTION_ID, T.ASSET_ID, AI.NAME, AI.INTERACTION_TYPE, AI.DISPLAY_SEQ, AI.DESCRIPTION " +
						(hideNativeQuizInteractions ? ", aisrc.source_interaction_id as source_interaction " : "") + 
						"FROM (SELECT MAX(VERSION) as Version, SCO_ID, ASSET_ID FROM PPS_SCO_ASSETS GROUP BY SCO_ID, ASSET_ID"
						+ ") AS SA JOIN PPS_TRANSCRIPTS T ON T.SCO_ID = SA.SCO_ID AND T.ASSET_ID = SA.ASSET_ID JOIN PPS_TRANSCRIPT_DETAILS A ON "
						+ "T.TRANSCRIPT_ID = A.TRANSCRIPT_ID JOIN PPS_ASSET_INTERACTIONS as ai ON AI.INTERACTION_ID = A.INTERACTION_ID  " + 
						(hideNativeQuizInteractions ? "LEFT JOIN pps_asset_interactions aisrc ON aisrc.INTERACTION_ID = ai.source_interaction_id " : "") +
						"WHERE AI.INTERACTION_TYPE NOT IN(?,?,?) " + hideNativeQuizInteractionsQueryCondition + " AND T.SCO_ID = ? " + " ) t_wrapper1) t_wrapper2"
						+ " WHERE 1=1 ",
						new Filter(req));
		
		// Note that paramIndex value needs to be changed according to the query condition
		int paramIndex = 0;
		
		// These bindings follow the ? order. The three excluded types come first, then the
		// optional quiz type, then the sco id.
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_SLIDE_VIEW);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_LESSON_LOCATION);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_CORE);
		if (hideNativeQuizInteractions) {
			paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_QUIZ);
		}
		// A linked sco reports on its source sco's transcripts. Any other sco uses the id from the
		// request.
		if (isLink) {
			paramIndex++; ps.setId(paramIndex, scoInfo.getId(Sco.SOURCE_ID));
		} else {
			paramIndex++; ps.setId(paramIndex, req.getId(Sco.ID));
		}
		
		return ps.getRows();
	}

	public static Rows getReportAssetResponses(Context ctx, ActionRequest req)
			throws Exception {
		Statement ps = ctx
				.prepareStatement(
						"SELECT * FROM (SELECT DISTINCT R.DISPLAY_SEQ, R.INTERACTION_ID, R.RESPONSE, R.DESCRIPTION FROM "
								+ "PPS_TRANSCRIPTS T, PPS_TRANSCRIPT_DETAILS TD, PPS_ASSET_RESPONSES R WHERE T.SCO_ID = ? "
								+ "AND T.TRANSCRIPT_ID = TD.TRANSCRIPT_ID AND TD.INTERACTION_ID = R.INTERACTION_ID AND "
								+ "TD.INTERACTION_ID = ?) A1 WHERE 1=1", new Filter(req));
		// Index 1 is the sco and index 2 is the interaction whose responses are listed.
		ps.setId(1, req.getId(Sco.ID));
		ps.setId(2, req.getId(AssetInteraction.ID));
		return ps.getRows();
	}

	public static Rows getReportAssetInteractionResponsesInfo(Context ctx,
			ActionRequest req) throws Exception {
		Statement ps = ctx
				.prepareStatement(
						"SELECT * FROM (SELECT R.INTERACTION_ID, R.RESPONSE, R.DESCRIPTION FROM PPS_TRANSCRIPTS T, PPS_TRANSCRIPT_DETAILS TD, "
								+ "PPS_ASSET_RESPONSES R WHERE T.SCO_ID = ? AND T.TRANSCRIPT_ID = TD.TRANSCRIPT_ID AND TD.INTERACTION_ID = R.INTERACTION_ID "
								+ " ) A1 WHERE 1=1", new Filter(
								req));
		ps.setId(1, req.getId(Sco.ID));
		return ps.getRows();
	}

	public static Rows getReportAssetVersion(Context ctx, Sco sco)
			throws Exception {

		Statement ps = ctx
				.prepareStatement("SELECT "
						+ "   A.ASSET_ID, SA.VERSION, A.PHYSICAL_PATH, "
						+ "   A.BYTE_COUNT, A.FILE_COUNT, A.DATE_CREATED, "
						+ "   A.DATE_END "
						+ " FROM PPS_ASSETS A, PPS_SCO_ASSETS SA WHERE SA.SCO_ID = ? "
						+ "AND SA.ASSET_TYPE IN (?, ?) AND SA.ASSET_ID = A.ASSET_ID ORDER BY VERSION DESC");
		ps.setId(1, sco);
		ps.setLong(2, ScoAsset.TYPE_FCS_MEETING);
		ps.setLong(3, ScoAsset.TYPE_OUTPUT);
		return ps.getRows();
	}

	public static Row getActiveSessionAsset(Context ctx, Id sco)
			throws Exception {

		Statement ps = ctx
				.prepareStatement("SELECT A.ASSET_ID, SA.VERSION, A.PHYSICAL_PATH, "
						+ "A.BYTE_COUNT, A.FILE_COUNT, A.DATE_CREATED, A.DATE_END FROM "
						+ "PPS_ASSETS A, PPS_SCO_ASSETS SA WHERE SA.SCO_ID = ? AND "
						+ "SA.ASSET_TYPE = ? AND SA.ASSET_ID = A.ASSET_ID AND A.DATE_END is NULL");
		ps.setId(1, sco);
		ps.setLong(2, ScoAsset.TYPE_FCS_MEETING);
		return ps.getRow();

	}

	public static Row getMeetingAssetForVersion(Context ctx, Id sco,
			long version) throws Exception {

		Statement ps = ctx
				.prepareStatement("SELECT A.ASSET_ID, SA.VERSION, A.PHYSICAL_PATH, "
						+ "A.BYTE_COUNT, A.FILE_COUNT, A.DATE_CREATED, A.DATE_END FROM "
						+ "PPS_ASSETS A, PPS_SCO_ASSETS SA WHERE SA.SCO_ID = ? AND "
						+ "SA.VERSION = ? AND SA.ASSET_TYPE = ? AND SA.ASSET_ID = A.ASSET_ID");

		ps.setId(1, sco);
		ps.setLong(2, version);
		// This matches a specific version instead of requiring an open DATE_END.
		ps.setLong(3, ScoAsset.TYPE_FCS_MEETING);
		return ps.getRow();
	}

	public static Rows getReportQuizInteractions(Context ctx,
			ActionRequest req, Sco sco) throws Exception {
		Statement ps = ctx
				.prepareStatement(
						"SELECT * FROM ("
								+ "SELECT CASE    WHEN u.name IS NULL    THEN (SELECT name          FROM pps_principals         WHERE principal_id = u.user_id )    ELSE u.name END AS name,  "
								+ "s.name AS sco_name, t.date_created, ai.display_seq,  ai.description, "
								+ "i.transcript_id, ai.interaction_id, "
								+ " t.sco_id, "
								+ "i.score, "
								+ "i.score_raw, "
								+ "i.score_max, "
								+ "i.score_min, "
								+ "i.response "
								+ "FROM pps_transcript_details i, pps_transcripts t,     pps_user_sessions u, pps_asset_interactions ai,     pps_scos s, pps_assets a "
								+ "WHERE t.sco_id = ?     AND a.asset_id = t.asset_id     AND i.transcript_id = t.transcript_id"
								+ "    AND t.session_id = u.session_id     AND i.interaction_id IN (ai.interaction_id, ai.source_interaction_id)     AND ai.asset_id = t.asset_id    AND ai.INTERACTION_TYPE NOT IN(?,?,?) "
								+ "    AND t.sco_id = s.sco_id) t "
								+ "WHERE 1 = 1", new Filter(req));

		// Note that paramIndex value needs to be changed according to the query condition
		int paramIndex = 0;
		
		// The sco id binds first, followed by the three excluded interaction types.
		paramIndex++; ps.setId(paramIndex, sco.getId(Sco.ID));
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_SLIDE_VIEW);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_LESSON_LOCATION);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_CORE);
		
		return ps.getRows();
	}

	public static Rows getReportQuizInteractionsByUser(Context ctx,
			ActionRequest req, Id user, Sco sco) throws Exception {

		Statement ps = ctx
				.prepareStatement(
						"SELECT i.interaction_id, t.response FROM pps_asset_interactions i, pps_transcript_details t,     pps_sco_assets s "
								+ "WHERE s.sco_id = ? AND s.version = (SELECT version FROM pps_scos WHERE sco_id = ?) AND "
								+ "s.asset_id = i.asset_id AND t.interaction_id IN (i.interaction_id, i.source_interaction_id) AND i.INTERACTION_TYPE NOT IN(?,?,?) "
								+ "AND t.transcript_id IN (SELECT tr.transcript_id  FROM pps_transcripts tr  WHERE tr.principal_id = ? ) ",
						new Filter(req));

		// Note that paramIndex value needs to be changed according to the query condition
		int paramIndex = 0;
		
		paramIndex++; ps.setId(paramIndex, sco.getId(Sco.ID));
		paramIndex++; ps.setId(paramIndex, sco.getId(Sco.ID));
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_SLIDE_VIEW);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_LESSON_LOCATION);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_CORE);
		// The user binds last and limits details to that principal's transcripts.
		paramIndex++; ps.setId(paramIndex, user);

		return ps.getRows();
	}

}
