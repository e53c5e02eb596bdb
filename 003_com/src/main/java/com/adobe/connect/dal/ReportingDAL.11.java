package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import java.util.Date;
import org.json.JSONObject;

// Reporting queries that read license, quiz, poll, chat, file, weblink and session data
// for accounts, assets and meetings, and the updates that write pod interaction data.
public class ReportingDAL {
	
    /**
     * Lists users refused a training license in the account between the two dates, with the course
     * each was refused for. Every join is a LEFT JOIN, so an activity row with no matching course,
     * session or user still appears, with nulls in those columns.
     */
    public static Rows getReportForUsersDenied(Context ctx,Date startDate,Date endDate,Id accounId) throws Exception{       
        Statement ps = ctx.prepareStatement("SELECT " 
        									+ "principals.PRINCIPAL_ID AS UID, "
        									+ "principals.LOGIN AS LOGIN, "
        									+ "principals.NAME AS NAME, "
        									+ "scos.NAME AS COURSE_NAME, "
        									+ "scos.SCO_ID AS COURSE_SCO_ID, "
        									+ " tla.END_DATE AS DENIED_ON "
        								    + "FROM PPS_TRAINING_LICENSE_ACTIVITY tla "
        								    + "LEFT JOIN PPS_SCOS scos ON tla.SCO_ID= scos.SCO_ID "
        								    + "LEFT JOIN PPS_USER_SESSIONS session ON "
        							  	    + "session.SESSION_ID = tla.SESSION_ID "
        					  	 	    	+ "LEFT JOIN PPS_USERS users ON users.USER_ID= session.USER_ID "
        								    + "LEFT JOIN PPS_PRINCIPALS principals ON principals.PRINCIPAL_ID= users.USER_ID "
        							        + "WHERE tla.STATUS= 'D' AND tla.START_DATE > ? AND tla.END_DATE < ? AND " +
        							  	    "tla.ACCOUNT_ID = ? ");
        ps.setDate(1, startDate);
        ps.setDate(2, endDate);
        ps.setId(3, accounId);
        return ps.getRows();
    }
    
    /**
     * Returns one row with the highest RESERVED_LICENSES value and the number of 'D' rows in the
     * window. ISNULL turns an empty window into 0 and 0, not nulls. Activity that has no END_DATE
     * yet still counts when it started after startDate.
     */
    public static Rows getPeakConcurrentLearner(Context ctx,Date startDate,Date endDate,Id accounId) throws Exception{       
        Statement ps = ctx.prepareStatement("SELECT ISNULL(MAX(RESERVED_LICENSES), 0) as peak, ISNULL(SUM(CASE WHEN STATUS = 'D' THEN 1 ELSE 0 END), 0) AS denied FROM PPS_TRAINING_LICENSE_ACTIVITY WHERE START_DATE > ? AND (END_DATE < ? OR END_DATE IS NULL) AND ACCOUNT_ID = ? ");
        ps.setDate(1, startDate);
        ps.setDate(2, endDate);
        ps.setId(3, accounId);
        return ps.getRows();
    }
    
	public static Rows getMarketoBulkReport(Context ctx) throws Exception{       
        // The stored procedure builds the whole result, so this method binds no parameters.
        Statement ps = ctx.prepareStatement("{call CreateComprehensiveMarketoReport()}");
        return ps.getRows();
    }
	
	/**
	 * Finds the quizzes on every asset in rowsMeetingsAssetList. The ids are joined into the IN
	 * list as text, so the list must hold at least one "asset-id" value for the SQL to parse.
	 */
	public static Rows getEventQuizList(Context ctx, Id eventId, Rows rowsMeetingsAssetList) throws Exception{
		// Reads the "asset-id" column of each row and joins the values into a CSV string for the
		// IN clause.
		String assetIdString = DBUtilityQueries.columnToCsvString(rowsMeetingsAssetList.toList(), "asset-id");
        // Each sub-select reads one quiz setting from PPS_ACL_FIELDS. It uses the interaction id
        // as the ACL id and returns null when the setting is not stored.
        Statement ps = ctx.prepareStatement("SELECT ai.INTERACTION_ID, ai.DESCRIPTION, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as istimed, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as startdate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as enddate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as timedduration "
        		+ "from PPS_ASSET_INTERACTIONS ai "
        		+ "where  ai.ASSET_ID in ( " + assetIdString + " ) and ai.INTERACTION_TYPE = ?");
        // The bind order must follow the placeholders: the four field ids in column order, then
        // the interaction type.
        int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_END_TIME);
		ps.setLong(++paramIndex, FieldName.AF_TIMED_QUIZ_DURATION);
		ps.setLong(++paramIndex, AssetInteraction.TYPE_QUIZ);
        return ps.getRows();
	}
	
    /**
     * Same quiz lookup as getEventQuizList, but for one meeting asset. scoId is not bound here.
     */
    public static Rows getSessionQuizList(Context ctx,Id scoId,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT ai.INTERACTION_ID, ai.DESCRIPTION, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as istimed, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as startdate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as enddate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as timedduration "
        		+ "from PPS_ASSET_INTERACTIONS ai "
        		+ "where  ai.ASSET_ID = ?  and ai.INTERACTION_TYPE = ?");
        // The placeholders are the four field ids, then the asset id, then the quiz type. Changing
        // the column order means changing this order too.
        int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_END_TIME);
		ps.setLong(++paramIndex, FieldName.AF_TIMED_QUIZ_DURATION);
		ps.setId(++paramIndex, meetingId);
		ps.setLong(++paramIndex, AssetInteraction.TYPE_QUIZ);
        return ps.getRows();
    }
    
    /**
     * Returns every question of the given quizzes with each of its answer rows, so a question
     * appears once per answer. The list must hold at least one "interaction-id".
     */
    public static Rows getQuizQuestionsAnswers(Context ctx,Rows quizList) throws Exception{
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizList.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select ai.interaction_id,ai.source_interaction_id, ai.interaction_type,ai.description as question, ar.response,ar.description as answer,ar.display_seq, ar.native_quiz_correct_answer " +
        									" from pps_asset_responses ar , pps_asset_interactions ai" +
        									" where ar.interaction_id = ai.interaction_id and ai.source_interaction_id in ( " + interactionsIdString + " )");
        return ps.getRows();
    }
    
    /**
     * Counts, for one quiz, the distinct transcripts that touched any of its questions and those
     * with at least one non-null response. GROUP BY gives at most one row, so getRow sees no row
     * when nobody took the quiz.
     */
    public static Row getQuizAttemptDetail(Context ctx,Id quizId) throws Exception{
    	Statement ps = ctx.prepareStatement("SELECT COUNT(DISTINCT td1.transcript_id) AS participants," +
    			" COUNT(DISTINCT CASE WHEN td1.response IS NOT NULL THEN td1.TRANSCRIPT_ID ELSE NULL END) AS submissions," +
    			" ai.SOURCE_INTERACTION_ID" +
    			" FROM pps_transcript_details td1 ," +
    			" PPS_ASSET_INTERACTIONS ai WHERE td1.interaction_id = ai.INTERACTION_ID and ai.INTERACTION_ID in (select INTERACTION_ID from PPS_ASSET_INTERACTIONS where SOURCE_INTERACTION_ID = ? ) group by ai.SOURCE_INTERACTION_ID;");
    	ps.setId(1, quizId);
    	return ps.getRow();
    }
    
    /**
     * Questions are child interactions whose SOURCE_INTERACTION_ID is the quiz. Ordering by
     * interaction id keeps them in a fixed order.
     */
    public static Rows getQuizQuestions(Context ctx,Rows quizList) throws Exception{
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizList.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select ai.interaction_id,ai.source_interaction_id, ai.interaction_type,ai.description as question"
        		+ " from pps_asset_interactions ai"
        		+ " where ai.source_interaction_id in ( " + interactionsIdString + " ) ORDER BY ai.interaction_id");
        return ps.getRows();
    }
    
    /**
     * Unlike getQuizQuestions, this matches the question ids themselves, not their source quiz.
     * The answers come ordered by response value.
     */
    public static Rows getQuizQuestionAnswers(Context ctx,Rows questionList) throws Exception{
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(questionList.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select ai.interaction_id,ai.source_interaction_id, ai.interaction_type, ar.response,ar.description, ar.display_seq, ar.native_quiz_correct_answer " +
							        "from pps_asset_responses ar , pps_asset_interactions ai" +
							        " where ar.interaction_id = ai.interaction_id and ai.interaction_id in ( " + interactionsIdString + " ) order by ar.response");
        return ps.getRows();
    }
    
    /**
     * One row per stored response to the given questions, joined to the transcript for the
     * principal, ticket and session.
     */
    public static Rows getQuizUserResponse(Context ctx,Rows quizQuestions) throws Exception{
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizQuestions.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select td.TRANSCRIPT_ID, t.PRINCIPAL_ID, td.INTERACTION_ID, td.SCORE, td.RESPONSE, td.DATE_MODIFIED, ai.SOURCE_INTERACTION_ID, ai.INTERACTION_TYPE,t.TICKET, t.SESSION_ID from "
        		+ "PPS_TRANSCRIPT_DETAILS td, PPS_TRANSCRIPTS t, PPS_ASSET_INTERACTIONS ai where ai.INTERACTION_ID= td.INTERACTION_ID and td.transcript_id = t.transcript_id and td.interaction_id in ("+interactionsIdString+")");
        return ps.getRows();
    }
    
    /**
     * One row per quiz, principal and session, ranked by total score with the highest first. A
     * score of 1 counts as correct. Answered open-ended questions never count as incorrect,
     * because their score says nothing about being right. For example, three answered questions
     * scoring 1, 0 and 0, where one 0 is open-ended, give correct 1, attempt 3 and incorrect 1.
     */
    public static Rows getQuizLeaderBoardDetail(Context ctx,Rows quizzes) throws Exception{
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizzes.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("SELECT "
        		+ "SUM(td.score) as quiz_score,"
        		+ "COALESCE(SUM(CASE WHEN td.score = 1 THEN 1 ELSE 0 END), 0) AS correct,"
        		+ "COALESCE(SUM(CASE WHEN td.response IS NOT NULL THEN 1 ELSE 0 END), 0) AS attempt,"
        		+ "COALESCE(SUM(CASE WHEN (td.score = 0 and td.response IS NOT NULL and ai.interaction_type != ?) THEN 1 ELSE 0 END), 0) AS incorrect,"
        		+ "MAX(td.date_modified) as date_end, "
        		+ "ai.SOURCE_INTERACTION_ID, "
        		+ "t.PRINCIPAL_ID, t.SESSION_ID "
        		+ "from PPS_TRANSCRIPT_DETAILS td, PPS_ASSET_INTERACTIONS ai, PPS_TRANSCRIPTS t "
        		+ "WHERE td.INTERACTION_ID = ai.INTERACTION_ID and ai.SOURCE_INTERACTION_ID in ("+ interactionsIdString +") and td.TRANSCRIPT_ID = t.TRANSCRIPT_ID "
        		+ "GROUP BY ai.SOURCE_INTERACTION_ID,t.PRINCIPAL_ID,t.SESSION_ID  ORDER BY quiz_score desc");
        // This binds the single placeholder, the interaction type left out of "incorrect".
        ps.setLong(1, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }
    
    /**
     * The SCO id and the asset id must both match, so only transcripts of this session of this SCO
     * are returned.
     */
    public static Rows getSessionUserWithTicket(Context ctx,Id scoId, Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT SESSION_ID, PRINCIPAL_ID,TICKET from PPS_TRANSCRIPTS where SCO_ID = ? and ASSET_ID = ?;");
		int paramIndex = 0;
		ps.setId(++paramIndex, scoId);
		ps.setId(++paramIndex, meetingId);
        return ps.getRows();
    }
    
    /**
     * Only top-level interactions count as poll questions. Quiz questions carry a
     * SOURCE_INTERACTION_ID, so the IS NULL test keeps them out.
     */
    public static Rows getSessionPollQuestions(Context ctx,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("select ai.INTERACTION_ID, ai.INTERACTION_TYPE, ai.DISPLAY_SEQ, ai.DESCRIPTION from PPS_ASSET_INTERACTIONS ai where ai.asset_id = ? and ai.INTERACTION_TYPE in (?,?,?) and ai.SOURCE_INTERACTION_ID is NULL ");
        int paramIndex = 0;
        // The index is never moved. Parameters 1 to 4 are set as offsets, in the same order as the
        // placeholders.
        ps.setId(paramIndex+1, meetingId);
        ps.setLong(paramIndex+2, AssetInteraction.TYPE_CHOICE);
        ps.setLong(paramIndex+3, AssetInteraction.TYPE_MULTIPLE_ANSWER);
        ps.setLong(paramIndex+4, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }
    
    /**
     * Each question is paired with its responses. The LEFT JOIN keeps unanswered questions, with
     * null answer columns, and a question with several responses appears once per response.
     */
    public static Rows getSessionQnA(Context ctx,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT ques.QUESTION_ID, ques.question as question, ques.PRINCIPAL_ID,ques.SESSION_ID, qa.DESCRIPTION as answer, ques.DATE_CREATED as questionTime, qa.DATE_CREATED as answerTime, qa.RESPONSE_ID as answerId" +
        									" FROM (" +
        									" SELECT q.QUESTION_ID, q.DESCRIPTION as question,q.DATE_CREATED, t.PRINCIPAL_ID, t.SESSION_ID " + 
        									" FROM PPS_ASSET_USER_QUESTIONS AS q JOIN PPS_TRANSCRIPTS AS t " +
        									" on t.TRANSCRIPT_ID = q.TRANSCRIPT_ID  AND t.ASSET_ID = ?" +
        									" ) as ques" +
        									" LEFT JOIN PPS_ASSET_USER_QUESTION_RESPONSES qa on ques.QUESTION_ID = qa.QUESTION_ID");
        int paramIndex = 0;
        ps.setId(paramIndex+1, meetingId);
        return ps.getRows();
    }
    
    /**
     * Finds transcript-icon SCOs made from the meeting SCO while this session ran. BETWEEN
     * includes both ends, so the asset must have a create date and an end date.
     */
    public static Rows getSessionChatSco(Context ctx,Row meetingSco, Row meetingAsset) throws Exception{
        Statement ps = ctx.prepareStatement("select  * from PPS_SCOS where SOURCE_SCO_ID = ? and icon = ? and DATE_CREATED Between ? AND ?");
        ps.setId(1, meetingSco.getId(Sco.ID));
        ps.setLong(2, Sco.ICON_TRANSCRIPT);
        ps.setDate(3, meetingAsset.getDate(Asset.DATE_CREATE));
        ps.setDate(4, meetingAsset.getDate(Asset.DATE_END));
        return ps.getRows();
    }
    
    /**
     * DISTINCT removes repeated rows for the same user, file, session and time.
     */
    public static Rows getSessionFileDownloads(Context ctx,Row meetingSco, Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT DISTINCT t. PRINCIPAL_ID, ud.CONTENT_NAME,t.SESSION_ID, ud.DATE_CREATED" +
        									" from PPS_TRANSCRIPTS t, PPS_USER_DOWNLOAD_CONTENT ud where ud.TRANSCRIPT_ID = t.TRANSCRIPT_ID and t.ASSET_ID = ? ");
        int paramIndex = 0;
        ps.setId(paramIndex+1, meetingId);
        return ps.getRows();
    }
    
    /**
     * A weblink counts only when it was changed inside one of the same user's transcript windows
     * for the asset named in the request.
     */
    public static Rows getSessionWeblinksReport(Context ctx, ActionRequest ar, Row meetingSco) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT DISTINCT wl.USER_ID, wl.WEBLINK_URL, wl.DATE_MODIFIED FROM PPS_WEBLINKS wl INNER JOIN PPS_TRANSCRIPTS t on wl.SCO_ID = t.SCO_ID AND t.PRINCIPAL_ID = wl.USER_ID "+
        									"where t.ASSET_ID = ? AND wl.DATE_MODIFIED between t.DATE_CREATED AND  t.DATE_CLOSED ");
        int paramIndex = 0;
        ps.setId(++paramIndex, ar.getId(Asset.ID));
        return ps.getRows();
    }
    
    /**
     * Adds dataObj to the end of the $.responses array in the stored JSON. JSON_QUERY makes the
     * object go in as JSON, not as an escaped string. The same statement also sets ASSET_ID to the
     * meeting.
     */
    public static void updateQnAPodInteraction(Context ctx,Id podInteractionId, JSONObject dataObj,Id meetingId,Id meetingScoId) throws Exception{
        Statement ps = ctx.prepareStatement("UPDATE PPS_POD_INTERACTION_DETAIL "+
        									"SET ASSET_ID = ? "+
        									",POD_INTERACTION_DETAIL_DATA = JSON_MODIFY(POD_INTERACTION_DETAIL_DATA, 'append $.responses', JSON_QUERY(?)) "+
        									"WHERE SCO_ID = ? and  POD_INTERACTION_DETAIL_ID = ?");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        ps.setString(++paramIndex, dataObj.toString());
        ps.setId(++paramIndex, meetingScoId);
        ps.setId(++paramIndex, podInteractionId);
        ps.executeUpdate();
    }
    
    /**
     * Works like updateQnAPodInteraction, but appends to $.files.
     */
    public static void updateFileSharePodInteraction(Context ctx,Id podInteractionId, JSONObject dataObj,Id meetingId,Id meetingScoId) throws Exception{
        Statement ps = ctx.prepareStatement("UPDATE PPS_POD_INTERACTION_DETAIL "+
        									"SET ASSET_ID = ? "+
        									",POD_INTERACTION_DETAIL_DATA = JSON_MODIFY(POD_INTERACTION_DETAIL_DATA, 'append $.files', JSON_QUERY(?)) "+
        									"WHERE SCO_ID = ? and  POD_INTERACTION_DETAIL_ID = ?");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        ps.setString(++paramIndex, dataObj.toString());
        ps.setId(++paramIndex, meetingScoId);
        ps.setId(++paramIndex, podInteractionId);
        ps.executeUpdate();
    }
    
    /**
     * TOP 1 with no ORDER BY, so when several rows match, the database chooses which one comes
     * back.
     */
    public static Row getSessionLayoutChanges(Context ctx,Id meetingScoId,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("Select TOP 1 JSON_QUERY(LAYOUT_INTERACTION_DATA,'$') as layoutchanges, SCO_ID from PPS_LAYOUT_INTERACTIONS where SCO_ID = ? and ASSET_ID = ?");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingScoId);
        ps.setId(++paramIndex, meetingId);
        return ps.getRow();
    }
    
    /**
     * Matches on the podType stored inside the JSON, so each row must hold valid JSON with that
     * key.
     */
    public static Rows getSessionFileInteractions(Context ctx,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL "+
        									"where asset_id = ? and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare'");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        return ps.getRows();
    }
    
    public static Rows getSessionWeblinkInteractions(Context ctx,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as weblinkdata from PPS_POD_INTERACTION_DETAIL "+
        									"where asset_id = ?"+
        									"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'weblinks'");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        return ps.getRows();
    }
    
    /**
     * Session span taken from transcripts with status P, F, C or I. With no match, both values are
     * null.
     */
    public static Row getSessionStartEnd(Context ctx,Id meetingId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT  MIN(date_created) as date_created,  MAX(date_closed) as date_end from "+
        									"pps_transcripts where status in ('P', 'F', 'C', 'I') and asset_id = ?  ");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        return ps.getRow();
    }
    
    /**
     * Rows are matched on ASSET_ID, so the meeting id is bound twice: once as the new value and
     * once in the WHERE.
     */
    public static void updateWeblinkPodGuestUserInteraction(Context ctx, JSONObject dataObj,Id meetingId,Id podId) throws Exception{
        Statement ps = ctx.prepareStatement("UPDATE PPS_POD_INTERACTION_DETAIL "+
        									"SET ASSET_ID = ? "+
        									",POD_INTERACTION_DETAIL_DATA = JSON_MODIFY(POD_INTERACTION_DETAIL_DATA, 'append $.guestWeblinks', JSON_QUERY(?)) "+
        									"WHERE ASSET_ID = ? and  POD_INTERACTION_DETAIL_ID = ?");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        ps.setString(++paramIndex, dataObj.toString());
        ps.setId(++paramIndex, meetingId);
        ps.setId(++paramIndex, podId);
        ps.executeUpdate();
    }
    
    /**
     * Returns the first event SCO that has a transcript for this session asset.
     */
    public static Row getEventByMeetingSession(Context ctx,Id sessionId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT top 1 * FROM PPS_TRANSCRIPTS t , PPS_SCOS s where t.ASSET_ID = ? and t.SCO_ID = s.SCO_ID and s.TYPE = ?");
        int paramIndex = 0;
		ps.setId(++paramIndex, sessionId);
		ps.setLong(++paramIndex, Sco.TYPE_EVENT);
        return ps.getRow();
    }
    
    /**
     * Per-user, per-session attendance for a meeting session. The request Filter can add
     * conditions after "WHERE 1 = 1".
     */
    public static Rows getMeetingSessionUsers(Context ctx,ActionRequest req,Asset meetingSession) throws Exception{
        Rows rows = null;
        Statement ps = null;
        
        StringBuilder stringBuilder = new StringBuilder();        
        // time_taken_sum turns the datetime difference, counted in days, into milliseconds by
        // multiplying by 86,400,000. For example, 0.0625 days gives 5,400,000 ms, and style 8 then
        // shows it as 01:30:00. Principals of type 24 are left out, while rows with no principal
        // match are kept and named from the user session.
        String SQL =   "SELECT "
        			+ " principal_name,"
        			+ " principal_id, "
        			+ " date_created,"
        			+ " date_end,"
        			+ " session_id,"
        			+ " login, "
        			+ " convert(varchar, DATEADD(MILLISECOND,time_taken_sum,'1900-1-1'), 8) as time_taken, "
        			+ " convert(varchar, date_end - date_created, 8)  as total_session_time "
        			+ " FROM ("
        			+ " SELECT "
        			+ "  x.principal_name, "
        			+ "  x.principal_id,"
        			+ " x.session_id," 
        			+"x.login, "
        			+ "  MIN(x.date_created) AS date_created, "
        			+ "  MAX(x.date_closed) AS date_end, "
        			+ "  SUM(CAST(x.date_closed - x.date_created AS FLOAT))*(24*60*60*1000) as time_taken_sum "
        			+ "  FROM ("
        			+ "   SELECT "
        			+ "    CASE WHEN p.name IS NOT NULL THEN p.name ELSE us.name END AS principal_name, "
        			+ "    tr.principal_id AS principal_id, tr.session_id,p.login, " 
        			+ "   tr.date_created, " 
        			+ "   tr.date_closed " 
        			+ "    FROM pps_transcripts tr" 
        			+ "      JOIN pps_user_sessions us ON tr.session_id = us.session_id" 
        			+ "      LEFT JOIN pps_principals p ON p.principal_id = tr.principal_id" 
        			+ "     WHERE "
        			+ "     tr.asset_id = ? " 
        			+ "     AND tr.status IN ('P', 'F', 'C', 'I') " 
        			+ "     AND (p.type is null or p.type <> 24)" 
        			+ "   ) x" 
        			+ "   GROUP BY x.principal_id, x.principal_name, x.session_id,x.login " 
        			+ ") t WHERE 1 = 1 ";
        			
        String finalQuery = "";        
        stringBuilder.append(SQL);
        finalQuery = stringBuilder.toString();
        ps = ctx.prepareStatement(finalQuery,new Filter(req));
        ps.setId(1,meetingSession);
        rows = ps.getRows();
		return rows;
    }
    
}
