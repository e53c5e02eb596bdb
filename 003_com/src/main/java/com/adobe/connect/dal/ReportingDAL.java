package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.ReportDescriptor;
import com.lanvadex.breeze.model.Sco;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportingDAL {

	private static final Logger logger = LogManager.getLogger(ReportingDAL.class);


    public static Rows getReportList(Context ctx, Id owner) throws Exception {

		Statement ps = ctx.prepareStatement("SELECT  report_id, owner_id, name, description, " +
			"report, date_created FROM    PPS_REPORT_DESCRIPTORS WHERE owner_id = ? ");

		int i = 0;
		ps.setId(++i, owner);
		return ps.getRows();
	}

	public static Id getReportId(Context ctx, Id owner, String name) throws Exception {

		Statement ps = ctx.prepareStatement("SELECT  report_id FROM    PPS_REPORT_DESCRIPTORS WHERE owner_id = ? AND name = ?");
		int i = 0;
		ps.setId(++i, owner);
		ps.setString(++i, name);

		// getRow's result is dereferenced directly, so this depends on how getRow behaves when
		// owner and name match no descriptor.
		Row result = ps.getRow();
		return result.getId(ReportDescriptor.ID);
	}

	// latest registration date for every unique registrant
	public static Rows getRegistrationDateReport(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Tickets starting with "l-" are excluded, and only rows with an asset and principal
		// count. Grouping by principal gives one row per registrant with their latest date.
		Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID, MAX(DATE_CREATED) as registration_date FROM PPS_TRANSCRIPTS WHERE SCO_ID = ? AND (" +
			"TICKET NOT LIKE 'l-%') AND " +
			"(STATUS IN ('P', 'F', 'C', 'I')) AND (ASSET_ID IS NOT NULL) AND " +
			"(PRINCIPAL_ID IS NOT NULL) GROUP BY PRINCIPAL_ID " , new Filter(req));

		int i = 0;
		ps.setId(++i, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	public static Row getLiveRegistrations(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Counts registrations made between the sco's creation and its end date; both bounds are
		// inclusive with BETWEEN.
		Statement ps = ctx.prepareStatement("SELECT Count(PRINCIPAL_ID) as count FROM PPS_TRANSCRIPTS WHERE SCO_ID = ? AND (" +
			"TICKET NOT LIKE 'l-%') AND " +
			"(STATUS IN ('P', 'F', 'C', 'I')) AND (ASSET_ID IS NOT NULL) AND " +
			"(PRINCIPAL_ID IS NOT NULL) AND DATE_CREATED BETWEEN ? and ?  " , new Filter(req));

		int i = 0;
		ps.setId(++i, eventSco.getId(Sco.ID));
		ps.setDate(++i, eventSco.getDate("date-created"));
		ps.setDate(++i, eventSco.getDate("date-end"));

		return ps.getRow();
	}

	public static Row getOnDemandRegistrations(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Counts registrations made strictly after the sco's end date, which complements the live
		// count above.
		Statement ps = ctx.prepareStatement("SELECT Count(PRINCIPAL_ID) as count FROM PPS_TRANSCRIPTS WHERE SCO_ID = ? AND (" +
			"TICKET NOT LIKE 'l-%') AND " +
			"(STATUS IN ('P', 'F', 'C', 'I')) AND (ASSET_ID IS NOT NULL) AND " +
			"(PRINCIPAL_ID IS NOT NULL) AND DATE_CREATED > ? " , new Filter(req));

		int i = 0;
		ps.setId(++i, eventSco.getId(Sco.ID));
		ps.setDate(++i, eventSco.getDate("date-end"));

		return ps.getRow();
	}

	// find all the principals that responded to a poll
	public static Rows getPollResponses(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Transcripts are joined on the event's source sco, not the event itself, while
		// interactions are taken from the event sco's interaction list.
		Statement ps = ctx.prepareStatement(
			"SELECT p.PRINCIPAL_ID, td.INTERACTION_ID, td.RESPONSE " +
			"FROM PPS_PRINCIPALS AS p , PPS_TRANSCRIPTS AS t,  PPS_TRANSCRIPT_DETAILS AS td, PPS_SCOS AS sOuter " +
			"WHERE " +
			"sOuter.SCO_ID = ? and " +
			"p.PRINCIPAL_ID = t.PRINCIPAL_ID and " +
			"t.TRANSCRIPT_ID = td.TRANSCRIPT_ID and " +
			"t.SCO_ID = sOuter.SOURCE_SCO_ID and " +
			"td.INTERACTION_ID IN (SELECT ai.INTERACTION_ID FROM PPS_ASSET_INTERACTIONS AS ai, PPS_SCO_INTERACTIONS s " +
				"WHERE s.sco_id = ? and s.INTERACTION_ID = ai.INTERACTION_ID and ai.INTERACTION_TYPE IN (?, ?,?)) " + "" , new Filter(req));

		// The event sco id fills both the outer sco match and the interaction subquery. The three
		// types then fill the IN list in order.
		int j = 0;
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setLong(++j, AssetInteraction.TYPE_CHOICE);
		ps.setLong(++j, AssetInteraction.TYPE_MULTIPLE_ANSWER);
		ps.setLong(++j, AssetInteraction.TYPE_OPEN_ENDED);

		return ps.getRows();
	}

	// get the active time of a poll
	public static Row getPollActiveTime(Context ctx, Id scoId, Id interactionId) throws Exception {
		// polltime is the featureValue field of the stored JSON, returned as a scalar string.
		Statement ps = ctx.prepareStatement(
			"SELECT  JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.featureValue') as polltime, POD_INTERACTION_DETAIL_ID " +
			"from pps_pod_interaction_detail " +
			" where sco_id = ? and POD_INTERACTION_DETAIL_ID = ? ");

		int j = 0;
		ps.setId(++j, scoId);
		ps.setId(++j, interactionId);

		return ps.getRow();
	}

	// get the detail data of one qna interaction
	public static Row getQnAInteractionData(Context ctx, Id scoId, Id interactionDetailId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as qnadetail from PPS_POD_INTERACTION_DETAIL where sco_id = ? and POD_INTERACTION_DETAIL_ID = ?");

		int j = 0;
		ps.setId(++j, scoId);
		ps.setId(++j, interactionDetailId);

		return ps.getRow();
	}

	// find all the Qna questions
	public static Rows getQnAInteractionDetails(Context ctx, Id scoId, Rows questions) throws Exception {
		// The question ids are inlined as a CSV list rather than bound, so only the sco id is a
		// parameter. Ids come from the "question-id" column of the given rows.
		String questionIdString = DBUtilityQueries.columnToCsvString(questions.toList(), "question-id");
		Statement ps = ctx.prepareStatement(
			"select POD_INTERACTION_DETAIL_ID , JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as qnadetail from PPS_POD_INTERACTION_DETAIL where sco_id = ? and POD_INTERACTION_DETAIL_ID in ( " + questionIdString +
				" ) and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'qna'");

		int j = 0;
		ps.setId(++j, scoId);

		return ps.getRows();
	}

	// for each registration page, get all the registration responses along with the date/time the user responded
	public static Rows getRegistrationResponses(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// The UNION takes interactions with no source directly and otherwise their source
		// interaction id, so responses recorded against either id are matched. Results are in
		// response time order.
		Statement ps = ctx.prepareStatement("SELECT p.PRINCIPAL_ID, td.INTERACTION_ID, td.RESPONSE " +
			"FROM PPS_PRINCIPALS AS p , PPS_TRANSCRIPTS AS t,  PPS_TRANSCRIPT_DETAILS AS td, PPS_SCOS AS sOuter " +
			"WHERE " +
			"sOuter.SCO_ID = ? and " +
			"p.PRINCIPAL_ID = t.PRINCIPAL_ID and " +
			"t.TRANSCRIPT_ID = td.TRANSCRIPT_ID and " +
			"t.SCO_ID = sOuter.SCO_ID and " +
			"td.INTERACTION_ID IN (SELECT ai.INTERACTION_ID FROM  PPS_ASSET_INTERACTIONS AS ai, PPS_SCOS AS s, " +
			"(SELECT MAX(VERSION) as Version, SCO_ID, ASSET_ID FROM PPS_SCO_ASSETS GROUP BY SCO_ID, ASSET_ID) AS sa WHERE s.SCO_ID = ? AND sa.ASSET_ID = ai.ASSET_ID AND sa.SCO_ID = s.SCO_ID AND ai.SOURCE_INTERACTION_ID IS NULL " +
			"UNION " +
			"SELECT ai.SOURCE_INTERACTION_ID FROM  PPS_ASSET_INTERACTIONS AS ai, PPS_SCOS AS s, " +
			"(SELECT MAX(VERSION) as Version, SCO_ID, ASSET_ID FROM PPS_SCO_ASSETS GROUP BY SCO_ID, ASSET_ID) AS sa WHERE s.SCO_ID = ? AND sa.ASSET_ID = ai.ASSET_ID AND sa.SCO_ID = s.SCO_ID AND ai.SOURCE_INTERACTION_ID IS NOT NULL ) ORDER BY td.DATE_CREATED\tASC " + "" , new Filter(req));

		// The event sco id is bound three times: the outer match and both halves of the UNION.
		int j = 0;
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setId(++j, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	// get all questions and answers for a qna pod
	public static Rows getQandAPodQuestions(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// The left join keeps questions without answers, which then carry null answer columns. A
		// question with several answers appears once per answer.
		Statement ps = ctx.prepareStatement("SELECT ques.QUESTION_ID, ques.question as question, ques.PRINCIPAL_ID, qa.DESCRIPTION as answer, ques.DATE_CREATED as questionTime, qa.DATE_CREATED as answerTime, qa.RESPONSE_ID as answerId " +
			"FROM ( SELECT q.QUESTION_ID, q.DESCRIPTION as question,q.DATE_CREATED, t.PRINCIPAL_ID FROM PPS_ASSET_USER_QUESTIONS AS q , PPS_SCOS as s, PPS_TRANSCRIPTS AS t WHERE  s.SCO_ID = ?   " +
			"AND t.TRANSCRIPT_ID = q.TRANSCRIPT_ID  AND q.SCO_ID = s.SCO_ID " +
			") as ques LEFT JOIN PPS_ASSET_USER_QUESTION_RESPONSES qa on ques.QUESTION_ID = qa.QUESTION_ID " + "" , new Filter(req));

		int j = 0;
		ps.setId(++j, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	// for a question get the id of a response.
	public static Row getQandAPodResponse(Context ctx, Id questionId, String desc, Id transcriptId) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT  ur.RESPONSE_ID,t.PRINCIPAL_ID  from PPS_ASSET_USER_QUESTION_RESPONSES ur ,PPS_TRANSCRIPTS t  where ur.QUESTION_ID = ? and ur.DESCRIPTION = ? and ur.TRANSCRIPT_ID = ? " +
			"and t.TRANSCRIPT_ID = ur.TRANSCRIPT_ID");

		int j = 0;
		ps.setId(++j, questionId);
		ps.setString(++j, desc);
		ps.setId(++j, transcriptId);


		return ps.getRow();
	}

	// file download report. returns the file names and download times.
	public static Rows getFileDownloadReport(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		Statement ps = null;
		// The stored procedure path is used only when stored procedures are enabled globally and
		// for this method by name. The request filter is rendered to SQL text and passed as a
		// string argument instead of being applied by the statement.
		if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getFileDownloadReport")){
			Filter filter = new Filter(req);
			String filterSql = filter.toSql(ctx);

			ps = ctx.prepareStatement("{call ReportingDAL_getFileDownloadReport(?,?)}");
			int j = 0;
			ps.setId(++j, eventSco.getId(Sco.ID));
			ps.setString(++j, filterSql);
		}else{
			// A download belongs to the event when it was recorded on the event sco or on its
			// source sco. Transcripts count when they overlap the event window; an open transcript
			// only needs to start before the event ends.
			ps = ctx.prepareStatement("SELECT DISTINCT t. PRINCIPAL_ID, ud.CONTENT_NAME, ud.DATE_CREATED " +
					"FROM PPS_SCOS as s JOIN PPS_USER_DOWNLOAD_CONTENT ud ON (ud.SCO_ID = s.sco_id OR ud.sco_id = s.SOURCE_SCO_ID) " +
					"JOIN PPS_TRANSCRIPTS AS t ON t.TRANSCRIPT_ID = ud.TRANSCRIPT_ID " +
					"WHERE s.sco_id = ? AND ((t.date_closed IS NOT NULL AND " +
					"t.date_created <= s.date_end and t.date_closed >= s.date_begin) " +
					"OR (t.date_closed IS NULL AND t.date_created <= s.date_end)) " + "" , new Filter(req));

			int j = 0;
			ps.setId(++j, eventSco.getId(Sco.ID));
		}

		Rows rows = ps.getRows();
		return rows;
	}

	// weblinks report. returns the weblink url and when it was opened
	// This is not dependent upon the existance of a transcript.
	public static Rows getWeblinksReport(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Weblink opens are read straight from the weblinks table by sco, so users without a
		// transcript are included too.
		Statement ps = ctx.prepareStatement("SELECT DISTINCT wl.USER_ID, wl.WEBLINK_URL, wl.DATE_MODIFIED " +
			"FROM PPS_SCOS as s, PPS_WEBLINKS wl where s.SCO_ID = ? and wl.SCO_ID = s.SCO_ID " + "" , new Filter(req));

		int j = 0;
		ps.setId(++j, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	// get the weblink data of one pod
	public static Row getWeblinkInteractionData(Context ctx, Id assetId, Id podId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as weblinkdata from PPS_POD_INTERACTION_DETAIL where asset_id = ? and POD_INTERACTION_DETAIL_ID = ?" +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'weblinks'");

		int j = 0;
		ps.setId(++j, assetId);
		ps.setId(++j, podId);

		return ps.getRow();
	}

	// find all the weblink pods of a sco
	public static Rows getWeblinkInteractions(Context ctx, Id scoId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as weblinkdata from PPS_POD_INTERACTION_DETAIL where sco_id = ?" +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'weblinks'");

		int j = 0;
		ps.setId(++j, scoId);

		return ps.getRows();
	}

	// get the file share data of one pod
	public static Row getFileShareInteractionData(Context ctx, Id assetId, Id podId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL where asset_id = ? and POD_INTERACTION_DETAIL_ID = ?" +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare'");

		int j = 0;
		ps.setId(++j, assetId);
		ps.setId(++j, podId);

		return ps.getRow();
	}

	// find all the file share pods of a sco
	public static Rows getFileShareInteractions(Context ctx, Id scoId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"select POD_INTERACTION_DETAIL_ID, JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL where sco_id = ? " +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare'");

		int j = 0;
		ps.setId(++j, scoId);

		return ps.getRows();
	}

	// find all the pods in the session of podType chat
	public static Rows getChatPodInteractions(Context ctx, Id eventScoId, Id accountId) throws Exception {
		// accountId is accepted but not bound; only the sco id filters the rows.
		Statement ps = ctx.prepareStatement(
				"select POD_INTERACTION_DETAIL_ID from PPS_POD_INTERACTION_DETAIL pid where SCO_ID = ? AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'chat' "
		);

		ps.setId(1, eventScoId);

		return ps.getRows();
	}

	// find all the breakout details of the attendee pods in the session
	public static Rows getBreakoutInteractions(Context ctx, Id scoId) throws Exception {
		Statement ps = ctx.prepareStatement(
				"select JSON_Query(POD_INTERACTION_DETAIL_DATA,'$.featureValue') as breakoutdetails, POD_INTERACTION_DETAIL_ID from PPS_POD_INTERACTION_DETAIL pid where SCO_ID = ? AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'attendee' " +
						"AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.featureName') = 'breakouts' "
		);

		ps.setId(1, scoId);

		return ps.getRows();
	}

	// find the breakout details of the attendee pod with one particular pod id
	public static Rows getBreakoutInteractionsForSession(Context ctx, Id assetId) throws Exception {
		// Despite the parameter name, the id is matched against POD_INTERACTION_DETAIL_ID.
		Statement ps = ctx.prepareStatement(
				"select JSON_Query(POD_INTERACTION_DETAIL_DATA,'$.featureValue') as breakoutdetails, POD_INTERACTION_DETAIL_ID from PPS_POD_INTERACTION_DETAIL pid where POD_INTERACTION_DETAIL_ID = ? AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'attendee' " +
						"AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.featureName') = 'breakouts' "
		);

		ps.setId(1, assetId);

		return ps.getRows();
	}

	// get the file share data whose first file has the given name
	public static Row getFileShareDatabyFileName(Context ctx, Id scoId, String fileName) throws Exception {
		// TOP 1 returns a single row even when several file share pods match, and only the first
		// file's name in each pod is compared.
		Statement ps = ctx.prepareStatement("select TOP 1 JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL where sco_id = ? " +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare' and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.files[0].name') = ?");

		int j = 0;
		ps.setId(++j, scoId);
		ps.setString(++j, fileName);

		return ps.getRow();
	}

	public static Rows getReportQuizSummary(Context ctx, ActionRequest req, Sco sco) throws Exception {
		// The same sco id fills four placeholders in order: the question count, the ACL lookup for
		// max_questions, the outer transcript filter and the correlated NOT EXISTS. A failed
		// attempt is counted only when the same principal has no passed or completed attempt on
		// the same asset, so a later pass replaces earlier failures.
		Statement ps = ctx.prepareStatement(
			"SELECT * FROM (   SELECT        ( SELECT count(*)          FROM pps_asset_interactions i, pps_sco_assets a, pps_scos s          WHERE a.sco_id = ?          AND i.asset_id = a.asset_id          AND a.asset_type = 0          AND a.sco_id = s.sco_id        " +
			"AND s.version = a.version        AND i.interaction_type NOT IN (10,11,12)) AS num_questions,       round( avg(transcripts.score), 2) as average_score,      min(transcripts.score) as low_score,       max(transcripts.score) as high_score,       count(transcripts" +
			".transcript_id) as numTaken,       count( transcripts.principal_id ) as numDistinctTaken,   " +
			"\t (select CAST(value as INT) from PPS_ACL_FIELDS where ACL_ID = ? and FIELD_ID = 391) as max_questions,     transcripts.max_score as maxpossiblescore,       transcripts.asset_id   FROM pps_transcripts " +
			"transcripts   LEFT OUTER JOIN pps_acl_fields acl ON transcripts.sco_id = acl.acl_id   AND acl.field_id = 114   WHERE transcripts.sco_id = ?  AND     (transcripts.status in ( 'P', 'C' )      OR        (transcripts.status = 'F'         AND not exists( " +
			"select t1.transcript_id from pps_transcripts t1                        WHERE t1.sco_id= ?                               AND t1.asset_id=transcripts.asset_id                              AND t1.principal_id=transcripts.principal_id \t\t\t\t\t\t\t  AND t1.status in ('P', 'C'))        )     ) GROUP BY transcripts.max_score, acl.value, transcripts.asset_id ) t WHERE 1 = 1" , new Filter(req));

		// Binding order must match placeholder order in the SQL above; adding a placeholder means
		// shifting every later bind.
		int i = 0;
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setId(++i, sco.getId(Sco.ID));

		return ps.getRows();
	}

	public static Rows getReportScoSlides(Context ctx, ActionRequest req, Sco sco, Id assetId) throws Exception
	{
		// Slide views are counted per slide number, where display_seq is shifted up by one so the
		// first slide reads as 1 (stored 0 -> 1). The {where_sql} and {order_by_sql} tokens sit
		// outside the inner query, so filters and sorting from the request apply to the slide,
		// date and principal columns of that derived table.
		Statement ps = ctx.prepareStatement(
			"SELECT views.display_seq AS slide, views.display_seq AS name, COUNT(views.date_created) AS views, MAX(views.date_created) AS date_created " +
				"FROM ( SELECT * from (SELECT  slides.display_seq + 1 as display_seq, slide_views.date_created, transcripts.principal_id, transcripts.asset_id "
				+ "FROM  pps_transcript_details slide_views, pps_asset_interactions slides, pps_transcripts transcripts " +
				"WHERE  transcripts.sco_id = ? " +
				"AND transcripts.asset_id=slides.asset_id " +
				"AND transcripts.status IN ('P', 'F', 'C', 'I') " +
				"AND slide_views.transcript_id = transcripts.transcript_id " +
				"AND slides.interaction_id = slide_views.interaction_id " + "AND slides.interaction_type = 10 " + (assetId == null ? "" : "AND slides.asset_id = ? ") + ") t where 1 = 1 " +
				" {where_sql} " + ") views GROUP BY views.display_seq " + " {order_by_sql} ",
			new Filter(req));

		int j = 0;
		ps.setId(++j, sco.getId(Sco.ID));
		// The asset placeholder only exists in the SQL when assetId is non-null, so it is bound
		// only then; binding it unconditionally would set a parameter index the statement does not
		// have.
		if (assetId != null)
			ps.setId(++j, assetId);
		return ps.getRows();
	}

}
