/*
 * Runs the reporting reads, plus a few JSON writes, against the relational store. Each public
 * static method prepares one SQL statement or stored-procedure call on the given Context, binds
 * positional parameters in placeholder order, and returns the Rows or single Row it yields. Most
 * queries take a Filter built from the ActionRequest and either end in an open WHERE 1 = 1 or
 * carry {where_sql}/{order_by_sql} tokens, so request filtering and sorting can be attached. Each
 * optional argument adds both an SQL fragment and a matching bind, so fragment order and bind
 * order must always change together. Several methods switch to a stored procedure when
 * ConfigProperty.dbUseStoredProcedures is set and TextUtil.shouldMethodUseStoredProcedure accepts
 * the method's qualified name; the filter is then rendered to SQL text and passed as a string
 * argument.
 */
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
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Transcript;
import java.util.Date;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.Tree;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import com.lanvadex.breeze.model.Action;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.AclQuota;
import org.apache.commons.lang3.time.DateUtils;
import java.math.BigDecimal;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.reporting.dw.reports.GroupReport;
import org.json.JSONObject;

public class ReportingDAL {

	private static final Logger logger = LogManager.getLogger(ReportingDAL.class);


    public static Rows getReportList(Context ctx, Id owner) throws Exception {

		// Returns every descriptor owned by the given principal. No Filter is attached and there
		// is no ORDER BY, so callers get the rows in whatever order the database produces them.
		Statement ps = ctx.prepareStatement("SELECT  report_id, owner_id, name, description, " +
			"report, date_created FROM    PPS_REPORT_DESCRIPTORS WHERE owner_id = ? ");

		int i = 0;
		// Placeholders are numbered from 1, which is why the counter starts at 0 and is
		// pre-incremented. The same pattern recurs throughout the class, so inserting a
		// placeholder in the middle of any query shifts every later bind by one.
		ps.setId(++i, owner);
		return ps.getRows();
	}

	public static Id getReportId(Context ctx, Id owner, String name) throws Exception {

		// The lookup is by owner and name together. Nothing in the query makes the pair unique, so
		// if two descriptors share a name, getRow hands back one of them and only its report_id
		// column is read.
		Statement ps = ctx.prepareStatement("SELECT  report_id FROM    PPS_REPORT_DESCRIPTORS WHERE owner_id = ? AND name = ?");
		int i = 0;
		ps.setId(++i, owner);
		ps.setString(++i, name);

		Row result = ps.getRow();
		return result.getId(ReportDescriptor.ID);
	}

	// latest registration date for every unique registrant
	public static Rows getRegistrationDateReport(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Keeps one row per registrant: MAX(DATE_CREATED) after grouping by principal means
		// someone with three qualifying transcripts appears once, with the newest date.
		// Transcripts are dropped when the ticket begins with 'l-', when asset or principal is
		// null, or when the status is outside P, F, C and I.
		Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID, MAX(DATE_CREATED) as registration_date FROM PPS_TRANSCRIPTS WHERE SCO_ID = ? AND (" +
			"TICKET NOT LIKE 'l-%') AND " +
			"(STATUS IN ('P', 'F', 'C', 'I')) AND (ASSET_ID IS NOT NULL) AND " +
			"(PRINCIPAL_ID IS NOT NULL) GROUP BY PRINCIPAL_ID " , new Filter(req));

		int i = 0;
		ps.setId(++i, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	public static Row getLiveRegistrations(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Counts qualifying transcripts created inside the event's own date-created to date-end
		// window. BETWEEN includes both ends. COUNT(PRINCIPAL_ID) counts rows rather than people,
		// so a principal with two transcripts in the window adds 2.
		Statement ps = ctx.prepareStatement("SELECT Count(PRINCIPAL_ID) as count FROM PPS_TRANSCRIPTS WHERE SCO_ID = ? AND (" +
			"TICKET NOT LIKE 'l-%') AND " +
			"(STATUS IN ('P', 'F', 'C', 'I')) AND (ASSET_ID IS NOT NULL) AND " +
			"(PRINCIPAL_ID IS NOT NULL) AND DATE_CREATED BETWEEN ? and ?  " , new Filter(req));

		int i = 0;
		ps.setId(++i, eventSco.getId(Sco.ID));
		// The window bounds are read from the event row under the literal keys "date-created" and
		// "date-end". They must be present there, or the bound dates will not describe the event.
		ps.setDate(++i, eventSco.getDate("date-created"));
		ps.setDate(++i, eventSco.getDate("date-end"));

		return ps.getRow();
	}

	public static Row getOnDemandRegistrations(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// Counts registrations created strictly after the event's date-end. A transcript stamped
		// exactly at date-end is counted by getLiveRegistrations, because BETWEEN is inclusive,
		// and not here, so the two counts never share a row. Transcripts created before
		// date-created fall into neither count.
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
		// Transcripts are matched on the event sco's SOURCE_SCO_ID, not on the event sco itself.
		// Detail rows are kept only when their interaction is linked to the event sco in
		// PPS_SCO_INTERACTIONS and has one of the three poll interaction types bound below. One
		// output row is produced per principal, interaction and recorded response.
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

		int j = 0;
		// The event sco id is bound twice: first for sOuter.SCO_ID in the outer WHERE, then for
		// s.sco_id inside the IN subquery, in the order they appear in the text.
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setLong(++j, AssetInteraction.TYPE_CHOICE);
		ps.setLong(++j, AssetInteraction.TYPE_MULTIPLE_ANSWER);
		ps.setLong(++j, AssetInteraction.TYPE_OPEN_ENDED);

		return ps.getRows();
	}

	// get the active time of a poll
	public static Row getPollActiveTime(Context ctx, Id scoId, Id interactionId) throws Exception {
		// JSON_VALUE returns only a scalar, so a featureValue holding an object or array comes
		// back null. The row is located by both sco id and detail id, so a detail id belonging to
		// another sco yields nothing.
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
		// JSON_QUERY with path '$' returns the whole stored document as JSON text in the qnadetail
		// column, rather than one field of it.
		Statement ps = ctx.prepareStatement(
			"select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as qnadetail from PPS_POD_INTERACTION_DETAIL where sco_id = ? and POD_INTERACTION_DETAIL_ID = ?");

		int j = 0;
		ps.setId(++j, scoId);
		ps.setId(++j, interactionDetailId);

		return ps.getRow();
	}

	// find all the Qna questions
	public static Rows getQnAInteractionDetails(Context ctx, Id scoId, Rows questions) throws Exception {
		// The ids come from the question-id column of the supplied rows and are joined into a list
		// that is written straight into the IN clause. Only the sco id is a bound parameter.
		// JSON_VALUE then keeps only documents whose podType is 'qna'.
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
		// Unlike getPollResponses, transcripts are matched on the event sco itself. The IN
		// subquery is a UNION over the sco's sco/asset pairs taken from the grouped PPS_SCO_ASSETS
		// table. Interactions without a source contribute their own id, and interactions with a
		// source contribute that source id instead. This way, responses recorded against either
		// form are found. Rows come back oldest detail first.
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

		int j = 0;
		// The event sco id fills three placeholders: the outer sOuter.SCO_ID, then s.SCO_ID in
		// each of the two UNION branches. They appear in the text in that order.
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setId(++j, eventSco.getId(Sco.ID));
		ps.setId(++j, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	// get all questions and answers for a qna pod
	public static Rows getQandAPodQuestions(Context ctx, ActionRequest req, Row eventSco) throws Exception {
		// The inner select ties each question to the principal of the transcript it was asked
		// under. The LEFT JOIN to responses keeps unanswered questions, with null answer columns.
		// A question that has two responses appears twice.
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
		// A response is identified by exact question id, description text and transcript. The join
		// to transcripts only supplies the responder's principal id. Two identical answer texts on
		// the same question and transcript cannot be told apart, and getRow returns one of them.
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
		// Both branches return download rows for the event. The stored-procedure branch passes the
		// Filter as SQL text produced by toSql. The inline branch hands the Filter object to
		// prepareStatement instead.
		if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getFileDownloadReport")){
			Filter filter = new Filter(req);
			String filterSql = filter.toSql(ctx);

			ps = ctx.prepareStatement("{call ReportingDAL_getFileDownloadReport(?,?)}");
			int j = 0;
			ps.setId(++j, eventSco.getId(Sco.ID));
			ps.setString(++j, filterSql);
		}else{
			// Downloads count when they belong to the sco or to its source sco. The transcript
			// must overlap the sco's begin/end window: a closed transcript needs creation before
			// date_end and closing after date_begin, and an open transcript only needs creation
			// before date_end. DISTINCT collapses repeats of the same principal, file and
			// timestamp.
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
		// Reads clicks directly from PPS_WEBLINKS, so no transcript is required. The join to
		// PPS_SCOS only requires the sco row to exist. DISTINCT removes exact duplicates of user,
		// url and DATE_MODIFIED.
		Statement ps = ctx.prepareStatement("SELECT DISTINCT wl.USER_ID, wl.WEBLINK_URL, wl.DATE_MODIFIED " +
			"FROM PPS_SCOS as s, PPS_WEBLINKS wl where s.SCO_ID = ? and wl.SCO_ID = s.SCO_ID " + "" , new Filter(req));

		int j = 0;
		ps.setId(++j, eventSco.getId(Sco.ID));

		return ps.getRows();
	}

	// get the weblink data of one pod
	public static Row getWeblinkInteractionData(Context ctx, Id assetId, Id podId) throws Exception {
		// The pod is looked up by asset id and detail id, not by sco, and is returned only if the
		// stored document's podType is 'weblinks'. The whole JSON document comes back in the
		// weblinkdata column.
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
		// Returns every weblinks document stored for the sco. Unlike the file-share list below, no
		// detail id column is selected, so rows can be told apart only by their JSON content.
		Statement ps = ctx.prepareStatement(
			"select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as weblinkdata from PPS_POD_INTERACTION_DETAIL where sco_id = ?" +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'weblinks'");

		int j = 0;
		ps.setId(++j, scoId);

		return ps.getRows();
	}

	// get the file share data of one pod
	public static Row getFileShareInteractionData(Context ctx, Id assetId, Id podId) throws Exception {
		// The file-share counterpart of getWeblinkInteractionData. The row is keyed by asset id
		// and detail id and kept only when podType is 'fileShare'.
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
		// Lists all file-share pods of a sco. POD_INTERACTION_DETAIL_ID is returned alongside the
		// JSON, so callers can address a pod later, for example through
		// updateFileSharePodInteraction.
		Statement ps = ctx.prepareStatement(
			"select POD_INTERACTION_DETAIL_ID, JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL where sco_id = ? " +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare'");

		int j = 0;
		ps.setId(++j, scoId);

		return ps.getRows();
	}

	// find all the pods in the session of podType chat
	public static Rows getChatPodInteractions(Context ctx, Id eventScoId, Id accountId) throws Exception {
		// Only the detail ids of chat pods are returned. The statement has a single placeholder,
		// which is bound by absolute index 1.
		Statement ps = ctx.prepareStatement(
				"select POD_INTERACTION_DETAIL_ID from PPS_POD_INTERACTION_DETAIL pid where SCO_ID = ? AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'chat' "
		);

		ps.setId(1, eventScoId);

		return ps.getRows();
	}

	// find all the breakout details of the attendee pods in the session
	public static Rows getBreakoutInteractions(Context ctx, Id scoId) throws Exception {
		// Two JSON_VALUE tests narrow the rows to attendee pods whose featureName is 'breakouts'.
		// JSON_QUERY then extracts $.featureValue as JSON text, so a featureValue stored as a
		// plain scalar would come back null.
		Statement ps = ctx.prepareStatement(
				"select JSON_Query(POD_INTERACTION_DETAIL_DATA,'$.featureValue') as breakoutdetails, POD_INTERACTION_DETAIL_ID from PPS_POD_INTERACTION_DETAIL pid where SCO_ID = ? AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'attendee' " +
						"AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.featureName') = 'breakouts' "
		);

		ps.setId(1, scoId);

		return ps.getRows();
	}

	// find the breakout details of the attendee pod with one particular pod id
	public static Rows getBreakoutInteractionsForSession(Context ctx, Id assetId) throws Exception {
		// This uses the same extraction as getBreakoutInteractions but is keyed only by
		// POD_INTERACTION_DETAIL_ID. That id is bound from the assetId argument, and no sco
		// condition applies.
		Statement ps = ctx.prepareStatement(
				"select JSON_Query(POD_INTERACTION_DETAIL_DATA,'$.featureValue') as breakoutdetails, POD_INTERACTION_DETAIL_ID from PPS_POD_INTERACTION_DETAIL pid where POD_INTERACTION_DETAIL_ID = ? AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'attendee' " +
						"AND JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.featureName') = 'breakouts' "
		);

		ps.setId(1, assetId);

		return ps.getRows();
	}

	// get the file share data whose first file has the given name
	public static Row getFileShareDatabyFileName(Context ctx, Id scoId, String fileName) throws Exception {
		// Only $.files[0].name is compared, so a file sitting at any later index of the array is
		// not found. TOP 1 has no ORDER BY, so when several pods match, any one of them may be
		// returned.
		Statement ps = ctx.prepareStatement("select TOP 1 JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL where sco_id = ? " +
				"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare' and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.files[0].name') = ?");

		int j = 0;
		ps.setId(++j, scoId);
		ps.setString(++j, fileName);

		return ps.getRow();
	}

	public static Rows getReportQuizSummary(Context ctx, ActionRequest req, Sco sco) throws Exception {
		// Produces one row per combination of transcript max_score, field-114 value and asset.
		// num_questions counts interactions of type-0 assets at the sco's current version
		// (s.version = a.version), leaving out interaction types 10, 11 and 12. max_questions
		// casts field 391 of the sco's acl to INT. Transcripts with status P or C always count. A
		// transcript with status F counts only when the same principal has no P or C transcript
		// for the same asset.
		Statement ps = ctx.prepareStatement(
			"SELECT * FROM (   SELECT        ( SELECT count(*)          FROM pps_asset_interactions i, pps_sco_assets a, pps_scos s          WHERE a.sco_id = ?          AND i.asset_id = a.asset_id          AND a.asset_type = 0          AND a.sco_id = s.sco_id        " +
			"AND s.version = a.version        AND i.interaction_type NOT IN (10,11,12)) AS num_questions,       round( avg(transcripts.score), 2) as average_score,      min(transcripts.score) as low_score,       max(transcripts.score) as high_score,       count(transcripts" +
			".transcript_id) as numTaken,       count( transcripts.principal_id ) as numDistinctTaken,   " +
			"\t (select CAST(value as INT) from PPS_ACL_FIELDS where ACL_ID = ? and FIELD_ID = 391) as max_questions,     transcripts.max_score as maxpossiblescore,       transcripts.asset_id   FROM pps_transcripts " +
			"transcripts   LEFT OUTER JOIN pps_acl_fields acl ON transcripts.sco_id = acl.acl_id   AND acl.field_id = 114   WHERE transcripts.sco_id = ?  AND     (transcripts.status in ( 'P', 'C' )      OR        (transcripts.status = 'F'         AND not exists( " +
			"select t1.transcript_id from pps_transcripts t1                        WHERE t1.sco_id= ?                               AND t1.asset_id=transcripts.asset_id                              AND t1.principal_id=transcripts.principal_id \t\t\t\t\t\t\t  AND t1.status in ('P', 'C'))        )     ) GROUP BY transcripts.max_score, acl.value, transcripts.asset_id ) t WHERE 1 = 1" , new Filter(req));

		int i = 0;
		// Four placeholders take the sco id, in text order: the num_questions subquery, the ACL_ID
		// of the max_questions lookup, the main WHERE, and the NOT EXISTS test.
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setId(++i, sco.getId(Sco.ID));

		return ps.getRows();
	}

	public static Rows getReportScoSlides(Context ctx, ActionRequest req, Sco sco, Id assetId) throws Exception
	{
		// Counts views per slide position: details of interaction type 10 on P/F/C/I transcripts
		// of the sco. display_seq + 1 makes positions 1-based, so the interaction with display_seq
		// 0 is reported as slide 1. {where_sql} sits inside the derived table, so filtering acts
		// on single views before they are grouped.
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
		// The asset bind exists only when the asset condition was written into the text. It must
		// follow the sco id because 'AND slides.asset_id = ?' comes after 'transcripts.sco_id =
		// ?'.
		if (assetId != null)
			ps.setId(++j, assetId);
		return ps.getRows();
	}

	/**
	 * Given an Sco (principal, asset optinal):
	 * Return metrics and details per interaction for that sco(asset). 
	 * Optionally restricted to a particular recording(transcript), asset, or participant(principal).
	 */
	static public Rows getReportQuizQuestionDistribution(Context ctx,
			ActionRequest req, Sco sco, Id transcriptId, Id principalId,
			Id assetId) throws Exception {

		// The CASE sums bucket each detail row. A row with score 1 and null score_raw counts as
		// correct, through ISNULL(score_raw, 1) = 1. score_raw 2 of score_max 4 counts as
		// partially correct. score_raw 0 with score_max 0 counts as not judged. score 0 with null
		// score_raw counts as incorrect. percentage_correct divides rows with score > 0 by
		// distinct transcripts: 3 such rows over 4 transcripts gives ROUND(300.0/4, 2) = 75.0.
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

		// Each optional id adds an 'AND ... = ?' condition after the inner derived table. The
		// binds below follow the same fixed order, transcript then principal then asset, after the
		// mandatory sco id.
		Statement ps = ctx.prepareStatement(sql, new Filter(req));
		int i = 0;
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
		
		// Groups by interaction, response and the score columns, counting responses per group. For
		// interaction type 7, score_raw, score_max and score_min are reported as 0, so differing
		// stored values do not split that interaction's groups. The UNION branch, added only when
		// an asset is given and includeSrcInteraction is true, also collects details recorded
		// against each interaction's source and reports them under the source id. UNION removes
		// rows that are identical across both branches.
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
		ps.setId(++i, sco.getId(Sco.ID));
		// These three types fill the first NOT IN (?,?,?) and must directly follow the sco id,
		// because the optional transcript, principal and asset conditions come later in the text.
		ps.setLong(++i, AssetInteraction.TYPE_SLIDE_VIEW);
		ps.setLong(++i, AssetInteraction.TYPE_LESSON_LOCATION);
		ps.setLong(++i, AssetInteraction.TYPE_CORE);
		
		if (transcriptId != null)
			ps.setId(++i, transcriptId);
		if (principalId != null)
			ps.setId(++i, principalId);
		// The asset id closes the first branch. The source-interaction binds can only come after
		// it, because the UNION text is appended after the asset condition and repeats the sco id,
		// the three excluded types and the asset id in its own order.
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
		
		// Returns only the distinct response values across the sco's qualifying details. The inner
		// columns (date, principal, interaction type) are kept so {where_sql} can filter on them
		// before duplicates collapse.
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
		ps.setId(++i, sco.getId(Sco.ID));
		// In this query the asset condition sits before the type exclusion, so its bind precedes
		// the three types. This is the reverse of getReportQuizQuestionAnswerDistribution, where
		// the asset bind comes after them.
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

		// user_name prefers the session's own name and falls back to the principal's name. The
		// LEFT JOIN matches a principal only when the session name is null, so the p columns stay
		// null for named sessions. principal_id is the session's USER_ID. No status or
		// interaction-type restriction applies, so every detail of every transcript on the sco is
		// listed.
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

		// Returns every column of PPS_POD_ENGAGEMENT_RESOURCE for the event, so the row shape
		// follows that table's definition. No Filter or ordering is applied.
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

		// Builds a single row from independent scalar subqueries, so each metric ignores the
		// others' conditions. num_unique_meetings counts the sco's assets that have at least one
		// P/F/C/I transcript. peak_users is the largest stored transcript_count for the acl.
		// Invitees are principals of type 0 or 11 reached through group rollup from entries whose
		// permission is not HOST. ispublic is 1 only when the public principal's entry carries the
		// VIEW_HIDDEN permission. num_guests_attended counts transcripts, not sessions, whose
		// session has no user.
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
		// Twelve binds follow the placeholder order. The first three sco ids serve the meeting
		// count (two) and the most-recent-session date. Next come the peak-user lookup, then a sco
		// and HOST pair for the invitee count and another for attended invitees. Then come public
		// principal/sco twice plus VIEW_HIDDEN for ispublic, and finally the guest count.
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AclEntry.HOST);

		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AclEntry.HOST);
		
		ps.setLong(++i, Principal.ID_PUBLIC);
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, Principal.ID_PUBLIC);
		ps.setId(++i, sco.getId(Sco.ID));
		ps.setLong(++i, AclEntry.VIEW_HIDDEN);
		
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
		// The proxy-viewer type and meeting type come first because their placeholders precede all
		// optional ones. The account comes last, matching the closing 'scos.account_id = ?' that
		// follows every optional fragment.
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
		ps.setId(++i, account);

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
		
        // The stored-procedure path binds all nine arguments by fixed position, including null ids
        // and dates, so the procedure receives every argument. The inline path writes a condition,
        // and binds a value, only for the arguments that are non-null.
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

            // date_end depends on field 1000 of the sco's acl, read from the source sco when the
            // type is 15. When that field is 'true', the end is date_created plus TIME_AICC
            // seconds, with a null TIME_AICC treated as 0: created at 10:00:00 with 90 gives
            // 10:01:30. Otherwise the end is date_closed. time_viewed is the close minus create
            // difference in milliseconds, and 0 while the transcript is open.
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

    		Statement ps = ctx.prepareStatement(sql, new Filter(req));
    		int i = 0;
    		// The content and link types and the archive icon are always bound first, because
    		// their placeholders sit in the fixed part of the WHERE. The optional principal, sco
    		// and date binds follow in text order, and the account comes last.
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

	public static Rows getReportEventAssociatedMeetingAttendance( Context ctx, ActionRequest req, Sco sco, Id principal, Id account, Date dateBegin, Date dateEnd)		throws Exception
	{
		// Pairs transcripts across scos. For each I/C transcript t1 whose ticket starts with 'l-',
		// on a sco in the account, it finds I/C transcripts t2 on that sco's source sco whose
		// ticket equals t1's ticket with 'l-' turned into 'x-', or with 'l-' removed. For example,
		// 'l-abc' matches 'x-abc' or 'abc'. Only t2 rows on meeting-type scos of the account
		// survive. participant_name comes from the principal, or from the session when there is no
		// principal.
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
		// The layout is chosen by the request's report-version value. A missing parameter gives
		// "normal", and any value other than "concise" also falls to the default branch.
		String mode = req.contains(REPORT_VERSION) ?
				req.getString(REPORT_VERSION) :
				"normal";
		switch (mode) {
			// The concise layout builds a CTE with one row per sco and asset. date_created is the
			// earliest transcript. date_end is the latest close among P/F/C transcripts, and is
			// NULL while any transcript for that sco and asset still has status I.
			// num_participants counts distinct display names, principal name first and session
			// name otherwise, so two guests with the same name count as one.
			case MODE_CONCISE:
				StringBuilder sb = new StringBuilder();

				// sco_asset select as (sco_id, asset_id, date_created, date_end, num_participants)
				sb.append("WITH sco_asset (sco_id, asset_id, date_created, date_end,")
						.append(" num_participants) AS (");
				// outer select
				sb.append(" SELECT tr.sco_id, tr.asset_id, MIN(tr.date_created) as date_created, ");

				// date_end
				sb.append("(CASE "); // 1st WHEN condition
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
				// TOP 1 has no ORDER BY, so when an asset is linked to the sco under several
				// versions, any one of those versions may be reported. This layout has no
				// {where_sql}, so the Filter can only act on the outer WHERE 1 = 1.
				sb.append(" CROSS APPLY(SELECT TOP 1 sa.version FROM pps_sco_assets sa")
					.append(" WHERE sco_asset.asset_id = sa.asset_id")
					.append(" AND sco_asset.sco_id = sa.sco_id)")
					.append(" sa ");
				sb.append(" WHERE 1 = 1 ");
				ps = ctx.prepareStatement(sb.toString(), new Filter(req));
				break;
			case MODE_NORMAL:
			default:
				// The normal layout counts distinct ISNULL(principal_id, -session_id). Guest
				// session 42 is counted as -42, so guests stay distinct from each other and never
				// merge with a principal id. date_end is filled only when the asset's own date_end
				// is set. version is the highest version linking the sco and asset.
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
		// Both layouts have a single placeholder, the sco id, so one bind after the switch serves
		// whichever statement was prepared.
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRows();
	}


	public static Row getReportSingleMeetingSession(Context ctx, ActionRequest req, Sco sessionSco)		throws Exception
	{
		// sco_id in the result is the session's acl parent, not the session itself. Participants
		// are distinct user ids of transcripts on that parent that overlap the session window:
		// created before the session ends, or before now when there is no end, and closed after it
		// begins, or still open once now is past the begin. num_guests counts such transcripts
		// without a user, not distinct sessions. The two status constants are spliced into the
		// text as quoted literals.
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
		ps.setId(1, sessionSco.getId(Sco.ID));
		return ps.getRow();
	}

	public static Rows getReportQuizTakers( Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, String type)		throws Exception
	{
		Rows result = null;
		// Chooses between the stored-procedure and inline versions with the same arguments. The
		// switch is decided per call from configuration.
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
		// X holds, per principal and sco, the newest transcript date and the attempt count, where
		// status N and Q add 0 and every other included status adds 1. The transcripts considered
		// belong to principals with any P/F/C/I transcript on the bound sco. t is joined back on
		// that date alone, and the principal is matched in the WHERE. time_taken sums, over the
		// latest transcript and earlier P/F/C/I/X ones, the latest detail change (or close) minus
		// the start, converted from days: 0.5 becomes 43,200,000 ms. override is 'true' when the
		// session cookie starts with 'tsovr'.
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
		// The first placeholder (ty.sco_id in the EXISTS) takes Sco.ID from the request rather
		// than from the sco argument. The principal placeholders likewise read Principal.ID from
		// the request. The principal and sco pairs repeat because each condition occurs once in X
		// and once in the outer WHERE.
		i++;	ps.setId(i, req.getId (Sco.ID));
		if (principal!=null) {i++; ps.setId(i,req.getId (Principal.ID));}
		if (sco!=null)  {i++; ps.setId(i,sco.getId(Sco.ID));}
		if (principal!=null) {i++; ps.setId(i,req.getId (Principal.ID));}
		if (sco!=null)  {i++; ps.setId(i,sco.getId(Sco.ID));}
		if (transcriptId!=null)  {i++; ps.setId(i,transcriptId);}
		if (type!=null)  {i++; ps.setLong(i,type);}
		return ps.getRows();
	}


	public static Rows getReportQuizTakersSP(Context ctx, ActionRequest req, Sco sco, Principal principal, Id transcriptId, String type)
			throws Exception {
	   		// The whole filter is rendered to SQL text and passed as the last argument. The sco
	   		// and principal arguments are handed to setId directly rather than their ID fields.
	   		Filter filter	= new Filter(req);
			String filterSql = filter.toSql(ctx);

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
		// Dispatches exactly like getReportQuizTakers, and forwards curriculum and trainingType to
		// whichever version runs.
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
        Statement ps	= ctx.prepareStatement("{call ReportingDAL_getReportQuizResults(?,?,?,?,?,?,?,?,?)}");

        i++;
        ps.setId(i, curriculum);
        i++;
        // The sco id is passed only when the request itself names a sco. Otherwise the procedure
        // receives null, even if a sco argument was supplied. The principal is handled the same
        // way, taken from the request when present.
        ps.setId(i, req.contains(Sco.ID)? sco.getId(Sco.ID):null);
        i++;
        ps.setId(i, ctx.getAccount());
        i++;
        ps.setLong(i, FieldName.AF_EMAIL);
        i++;
        ps.setLong(i, trainingType);
        i++;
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

        // PrincipalsTree keeps account principals that are enabled, or are one of the built-in ids
        // -10 and -12 that are later excluded, and that hold an entry on the resolved acl.
        // actual_results holds each principal's newest P/F/C/I transcript for the sco. ATTEMPTS
        // counts transcripts, except that it is 1 when the sco is type 0, icon 1 and sourced from
        // a type 15, icon 8 sco. The final select expands PrincipalsTree through group rollup to
        // enabled non-group members and left-joins their results, so members without transcripts
        // appear with status 'N'.
        int paramIndex = 0;

        // When a sco is given, index 1 is the placeholder in the acl_id subquery. It receives the
        // curriculum id when one is given; otherwise it receives the sco's own id. The subquery
        // resolves that id to a folder id when the sco type is 15.
        if (sco != null && curriculum != null) {
            ps.setId(++paramIndex, curriculum);
        } else if (sco != null) {
            ++paramIndex;
            ps.setId(paramIndex, sco.getId(Sco.ID));
        }

        // bind the variables for the sco acl page
        ps.setId(++paramIndex, ctx.getAccount());
        ps.setLong(++paramIndex, FieldName.AF_EMAIL);

        // The second account bind and trainingType feed the training-group subquery. That subquery
        // finds the account's enabled primary principal of type -1000 or trainingType, and the
        // groups it owns.
        ps.setId(++paramIndex, ctx.getAccount());
        ps.setLong(++paramIndex, trainingType);

        // These two pairs fill the X subquery first and then the outer WHERE of actual_results.
        // Each pair is conditional in exactly the way the text fragments are, so a null principal
        // or sco removes both the fragment and its bind.
        if (principal != null) {
            ps.setId(++paramIndex, req.getId(Principal.ID));
        }
        if (sco != null) {
            ps.setId(++paramIndex, sco.getId(Sco.ID));
        }

        if (principal != null) {
            ps.setId(++paramIndex, req.getId(Principal.ID));
        }
        if (sco != null) {
            ps.setId(++paramIndex, sco.getId(Sco.ID));
        }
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
        Rows rows = null;

        Statement ps = null;
        // The stored-procedure path passes the session asset object directly and the filter as SQL
        // text, and takes no other arguments.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportMeetingSessionUsers")) {
            Filter filter = new Filter(req);
            String filterSql = filter.toSql(ctx);

            ps = ctx.prepareStatement("{call ReportingDAL_getReportMeetingSessionUsers(?,?)}");

            int index = 1;
            ps.setId(index++, eventSession);
            ps.setString(index++, filterSql);
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            // Aggregates per principal id and display name. A guest has a null principal id, so
            // guests are grouped by session name, and two guests with the same name merge.
            // time_taken sums close minus create as day fractions times 86,400,000. For example,
            // stays of 30 and 45 minutes give 4,500,000 ms, shown as 01:15:00 after being added to
            // 1900-01-01 with style 8. Open transcripts add null, which SUM and MAX ignore.
            String SQL = "SELECT  principal_name, principal_id,  date_created, date_end,  convert(varchar, DATEADD(MILLISECOND,time_taken_sum,'1900-1-1'), 8) as time_taken,  convert(varchar, date_end - date_created, 8)  as total_session_time  FROM ( SELECT   x.principal_name,   x.principal_id,   MIN(x.date_created) AS date_created,   MAX(x.date_closed) AS date_end,   SUM(CAST(x.date_closed - x.date_created AS FLOAT))*(24*60*60*1000) as time_taken_sum   FROM (   SELECT     CASE WHEN p.name IS NOT NULL THEN p.name ELSE us.name END AS principal_name,     tr.principal_id AS principal_id,     tr.date_created,    tr.date_closed     FROM pps_transcripts tr      JOIN pps_user_sessions us ON tr.session_id = us.session_id      LEFT JOIN pps_principals p ON p.principal_id = tr.principal_id     WHERE      tr.asset_id = ?      AND tr.status IN ('P', 'F', 'C', 'I')      AND (p.type is null or p.type <> 24)   ) x   GROUP BY x.principal_id, x.principal_name ) t WHERE 1 = 1 ";
            String finalQuery = "";

            stringBuilder.append(SQL);
            finalQuery = stringBuilder.toString();

            ps = ctx.prepareStatement(finalQuery, new Filter(req));
            ps.setId(1, eventSession);
        }

        rows = ps.getRows();
        return rows;
    }
//endregion

    public static Rows getReportMyMeetings(Context ctx, ActionRequest req, Id user, String sharedTemplateFolder, String myTemplateFolder, boolean userCountIncludeAttendedParticipant, Id ownerId, boolean filterSeminar, boolean enableLastUsedTime) throws Exception {
        // The user's group ids are fetched first. With no groups, an empty result is returned and
        // the main query never runs. Otherwise the ids are joined into a list that is written into
        // the IN clause of the permission join.
        String groupIdsSqlCommandText = "SELECT DISTINCT group_id FROM pps_group_member_rollup WHERE principal_id = ?";

        Statement groupIdsStatement = ctx.prepareStatement(groupIdsSqlCommandText);
        groupIdsStatement.setId(1, user);

        Rows groupIdRows = groupIdsStatement.getRows();
        if (groupIdRows.rowCount() == 0) {
            return DBRows.getRows(new ArrayList<>());
        }

        String principalIdsString = DBUtilityQueries.columnToCsvString(groupIdRows.toList(), "group-id");

        // Selects meeting-type rooms of the account with icon 3 that are enabled and not in either
        // template folder. Without filterSeminar, a room must carry VIEW, MINI_HOST or HOST for
        // one of the user's groups, and MAX(PERMISSION_ID) keeps the numerically largest of them.
        // With filterSeminar, that join and its column are dropped, and the first tree type found
        // through the room's acl rollup must equal the seminar type.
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

        // The text deliberately starts mid-statement and ends with ')) x WHERE 1=1'. The opening
        // 'SELECT * FROM (' is either added here or supplied by wrapWithRowId in pagination mode,
        // which receives 'sco_id DESC' as its ordering.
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
        // Binds follow text order. The optional owner comes first because its JOIN precedes
        // everything else. Then come the three permissions of the ae join, then account, meeting
        // type and the two template folders of the WHERE, and finally the seminar tree type in the
        // trailing condition.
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
        // Group ids come from PrincipalDAL rather than a direct rollup query. As in
        // getReportMyMeetings, an empty set returns empty rows without running the main query.
        Rows groupIdRows = PrincipalDAL.getAllAssociatedPrincipalsForUser(context, user);
        if (groupIdRows.rowCount() == 0){
            return DBRows.getRows(new ArrayList<>());
        }

        String principalIdsString = DBUtilityQueries.columnToCsvString(groupIdRows.toList(), "group-id");
        // A null or empty parentFolders list means every room the user can reach. In that case the
        // rollup join and the owner test are both omitted.
        boolean showAllRegisteredRooms = parentFolders == null || parentFolders.isEmpty();
        // The three permission values are converted through ENUM_PERM and written into the text as
        // a comma list, so they take no binds.
        List<Long> permissionsIds = new ArrayList<>(Arrays.asList(new Long[]{
                Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST)),
                Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.MINI_HOST)),
                Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.VIEW))}));

        // The optional session columns come from an OUTER APPLY that picks the room's most
        // recently started asset. Its end is NULL while any transcript on that asset has status I,
        // and otherwise is the latest P/F/C close. completed and upcoming compare date_end against
        // getutcdate(), so passing both true leaves no rows.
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

        Statement ps = context.prepareStatement(sql, filter);
        int index = 1;
        ps.setId(index++, user);   // bind 1
        // One placeholder per parent folder sits in the rollup JOIN, which precedes the WHERE in
        // the text. Those binds therefore go between the is_my_room user (bind 1) and the account
        // (bind 2).
        if (!showAllRegisteredRooms) {
            for (String parentFolder : parentFolders) {
                ps.setString(index++, parentFolder);
            }
        }
        ps.setId(index++, context.getAccount());  // bind 2
        ps.setLong(index++, Sco.TYPE_MEETING);  // bind 3
        // Excluded folders get one placeholder each in the NOT IN list. The owner bind, when it
        // exists, must follow them, because 'acl.OWNER_PRINCIPAL_ID=?' is appended after that
        // list.
        for (String folderToExclude : foldersToExclude) {
            ps.setString(index++, folderToExclude);
        }

        if (!showAllRegisteredRooms) {
            ps.setId(index++, user); // bind 4
        }

        return ps.getRows();
    }

	// Static report and dashboard query builders that prepare SQL statements for event,
	// room and registrant reporting, and run them against the given context.
    public static Rows getMyDashboardViewAllRooms(Context ctx, ActionRequest req, Id user, Map<String, List<String>> treeIdsByScoType, boolean filterCompleted, boolean filterUpcoming) throws Exception {
        Rows groupIdRows = PrincipalDAL.getAllAssociatedPrincipalsForUser(ctx, user);
        if (groupIdRows.rowCount() == 0) {
            return DBRows.getRows(new ArrayList<>());
        }
        String principalIdsString = DBUtilityQueries.columnToCsvString(groupIdRows.toList(), "group-id");
        // room_type is computed only when at least one sco-type list is non-empty. allTreeIds
        // joins every list into one text list for the OUTER APPLY's final IN clause.
        boolean isAnyTreePresent = treeIdsByScoType.values().stream().anyMatch(list -> !list.isEmpty());
        String allTreeIds = treeIdsByScoType.values().stream().flatMap(Collection::stream).collect(Collectors.joining(", "));
        List<Long> permissionsIds = new ArrayList<Long>(Arrays.asList(Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST)), Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.MINI_HOST)), Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.VIEW))));
        // Tree-id lists under the keys "meeting", "training" and "seminar" map a room's rollup
        // parent to 'meeting', 'virtual_classroom' or 'seminar', and anything else maps to
        // 'unknown'. recording_count counts enabled, non-derived type-0, icon-8 child scos that
        // have a qualifying asset file and a parent folder. Storage sums the disk usage view over
        // the room's type-0 scos and those in its type-16 child scos. Template folders are
        // excluded by their name tokens.
        String sqlCommandText = "SELECT s.sco_id, s.[name], s.[type], s.[icon], s.[description], s.url_path, s.folder_id, s.date_begin, s.date_end, p.[name] as creator_name, room_detail.room_type, folder.[name] as folder_name, st.last_accessed_time, s.date_modified, (s.date_end - s.date_begin) as duration, a.domain_name, acl.owner_principal_id, t_permission.permission_id, public_permission.permission_id as public_permission_id, logged_in_permission.permission_id as logged_in_permission_id, af1.value as meeting_passcode, acf.account_id as fid_meeting_passcode_notallowed, acf1.account_id as fid_permission_list_disabled, " + "(select count(*) from pps_scos s1 where " + " s1.account_id = s.account_id AND s1.folder_id = s.sco_id " + " AND s1.disabled IS NULL and s1.type = 0 and s1.icon=8 AND s1.SOURCE_SCO_ID IS NULL and exists " + "(SELECT TOP 1 AE.FILENAME FROM pps_sco_assets sa " + " JOIN pps_assets a ON a.asset_id = sa.asset_id " + " JOIN pps_asset_entries ae ON ae.asset_id = a.asset_id " + "\n LEFT JOIN pps_acl_fields af ON af.acl_id = s1.sco_id AND af.field_id=1001" + " WHERE 1=1 " + "AND s1.sco_id = sa.sco_id " + " AND s1.version = sa.version AND sa.asset_type = 0 " + "AND a.asset_id = ae.asset_id " + "AND ((ae.filename <> '/common/players/flvplayer.swf' AND ae.filename NOT LIKE '%/shell.swf' AND ae.filename NOT LIKE '%\\shell.swf') OR (af.value = 'true'))) and exists" + "(SELECT TOP 1 sco_id as parent_sco_id, [name] as parent_name," + "CASE folder.[type] WHEN -1 THEN 1 ELSE 0 END AS parent_is_folder," + "[type] as parent_type,url_path AS parent_url_path FROM pps_scos folder " + "WHERE s1.[disabled] IS NULL AND s1.folder_id = folder.sco_id ) ) as recording_count, " + "(select sum(rv.total_system_storage_kb) from REPORTING_VIEW_DISK_USAGE rv where rv.dim_sco_details_sco_id in ( " + " select distinct s1.SCO_ID from pps_scos s1 " + " where s1.disabled IS NULL " + " and s1.type = 0 AND s1.SOURCE_SCO_ID IS NULL " +  "  AND s1.folder_id in( " +  "  SELECT s2.SCO_ID FROM pps_scos s2 WHERE s2.source_sco_id = s.sco_id " +  " AND s2.type = 16 AND s2.disabled IS NULL " +  "  union select s.sco_id " +  " )) ) as total_system_storage_kb , CASE WHEN acl.OWNER_PRINCIPAL_ID = ? THEN 'true' ELSE 'false' END as is_my_room, " + " CASE WHEN (s.date_end < current_timestamp) THEN 'true' ELSE 'false' END as expired from pps_scos s " + " JOIN pps_scos folder ON folder.SCO_ID = s.FOLDER_ID join pps_accounts a on s.account_id = a.account_id " + " join pps_acls acl on acl.acl_id = s.sco_id " + " JOIN PPS_PRINCIPALS p ON p.PRINCIPAL_ID = acl.OWNER_PRINCIPAL_ID " + " join (select ae.acl_id, max(ae.permission_id) as permission_id from pps_acl_entries ae where 1 = 1 " + " and ae.principal_id in (" + principalIdsString + ") " + "and ae.permission_id in (" + StringUtils.join(permissionsIds, ',') + ") " + "group by ae.acl_id " + " ) t_permission on t_permission.acl_id = s.sco_id " + "  left join (select ae1.acl_id, ae1.permission_id as permission_id from pps_acl_entries ae1 where 1 = 1 " + " and ae1.principal_id = -10 " + ") public_permission on public_permission.acl_id = s.sco_id " + "  left join (select ae2.acl_id, ae2.permission_id as permission_id from pps_acl_entries ae2 where 1 = 1 " + " and ae2.principal_id = -12 " + ") logged_in_permission on logged_in_permission.acl_id = s.sco_id " + "  LEFT JOIN pps_acl_fields af1 ON af1.acl_id = s.sco_id AND af1.field_id=223" + " LEFT JOIN pps_account_features acf ON acf.account_id = ? AND acf.feature_id=80" + " LEFT JOIN pps_account_features acf1 ON acf1.account_id = ? AND acf1.feature_id=92" + (isAnyTreePresent ? " OUTER APPLY( " + "SELECT TOP 1 " + "CASE " + (treeIdsByScoType.containsKey("meeting") ? "WHEN parent_acl_id in (" + String.join(",", treeIdsByScoType.get("meeting")) + ") THEN 'meeting' " : "") + (treeIdsByScoType.containsKey("training") ? "WHEN parent_acl_id in (" + String.join(",", treeIdsByScoType.get("training")) + ") THEN 'virtual_classroom' " : "") + (treeIdsByScoType.containsKey("seminar") ? "WHEN parent_acl_id in (" + String.join(",", treeIdsByScoType.get("seminar")) + ") THEN 'seminar' " : "") +  "ELSE 'unknown' " + " END as room_type" + " FROM pps_acl_rollup WITH (nolock)" + "WHERE acl_id = s.sco_id AND parent_acl_id in (" + allTreeIds + ") ) as room_detail" : "") + " OUTER APPLY ( SELECT top 1 MAX(tr.date_created) as last_accessed_time  FROM pps_transcripts tr " + " WHERE tr.principal_id = ? " + " AND tr.sco_id = s.sco_id )" + " st where (" + " s.account_id = ? " + " and s.type = ? " + " and s.disabled is null" + " and folder.[name] NOT IN ('{tree-type-shared-meeting-templates}', '{tree-type-shared-training-templates}', '{tree-type-my-meeting-templates}', '{tree-type-my-training-templates}')"  + (filterCompleted ? " AND s.date_end < getutcdate() " : "")  + (filterUpcoming ? " AND s.date_end > getutcdate() " : "")  + ")) x WHERE 1=1 ";
        Filter filter = null;
        String sql = null;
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
        ps.setId(index++, user); // room owner
        ps.setId(index++, ctx.getAccount()); // account passcode feature
        ps.setId(index++, ctx.getAccount()); // account permission list feature
        // The last three binds serve, in text order, the principal of the last-access OUTER APPLY,
        // the account in the WHERE, and the meeting type.
        ps.setId(index++, user);
        ps.setId(index++, ctx.getAccount());
        ps.setLong(index++, Sco.TYPE_MEETING);
        return ps.getRows();
    }
    public static Rows getReportMyEvents(Context ctx, ActionRequest req, Id user) throws Exception {
        // Selects event-type scos of the account on which any group containing the user holds
        // VIEW, MINI_HOST or HOST. Grouping makes one row per event, and MAX(a.permission_id)
        // reports the numerically largest matching permission.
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
        ps.setId(1, user);
        ps.setLong(2, AclEntry.VIEW);
        ps.setLong(3, AclEntry.MINI_HOST);
        ps.setLong(4, AclEntry.HOST);
        ps.setId(5, ctx.getAccount());
        ps.setLong(6, Sco.TYPE_EVENT);
        return ps.getRows();
    }
    public static Rows getReportEventRegistrants(Context ctx, ActionRequest req, Sco sco) throws Exception {
        // With a "sum" parameter in the request, a single reg_count row is returned instead of the
        // list. The Filter still applies to the wrapped set. A registrant is an enabled principal
        // of the account with status 'C' on an action that targets the event and uses one of eight
        // templates. DISTINCT gives one row per person even across several actions.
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
        // First collects every interaction of every asset linked to the sco, in display order.
        // Each becomes a column questionN holding the newest response from the tr2 transcript,
        // plus a header row. The order in which these are added fixes both the column numbering
        // and the bind order.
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

        // cvsHeaders is the caller's list and is appended to in place. Six fixed headers come
        // first, in the select-list order. The last reads "permission_id" or "status" depending on
        // permissionReport.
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
            // Each question adds one placeholder in the select list. That is before the FROM
            // clause's placeholders, so the question ids must be bound before the account and sco
            // binds.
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

            // The bound id is the interaction's source when one exists, otherwise its own id. This
            // matches details that are recorded against the source.
            params.add(question.isNull(AssetInteraction.SOURCE_INTERACTION_ID) ? question.getId(AssetInteraction.ID) : question.getId(AssetInteraction.SOURCE_INTERACTION_ID));
        }

        // tr holds transcripts on the event's source sco created after the event sco itself, and
        // its presence decides 'attended' versus 'absent'. tr2 holds each principal's newest
        // transcript on the event sco that has an asset and a ticket not starting with 'l-'. Only
        // principals holding one of eight permissions on the event through group rollup are kept,
        // and the public and logged-in principals are excluded.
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
        Iterator<Id> iter1 = params.iterator();
        while (iter1.hasNext()) {
            ps.setId(++index, iter1.next());
        }

        // The account id is not passed in. It is read from the sco row fetched through the
        // context, so the principal list is scoped to the event's own account.
        Row scoInfo = ctx.fetch(new Sco(sco));

        ps.setId(++index, scoInfo.getId(Sco.ACCOUNT_ID));
        // Four sco binds in text order: the tr subquery, tr2's outer WHERE, tr2's MAX subquery,
        // and the acl entry test.
        ps.setId(++index, sco);
        ps.setId(++index, sco);
        ps.setId(++index, sco);
        ps.setId(++index, sco);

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
        // Both paths return a num_attended-style result for the event. The stored procedure
        // receives the sco id as a string rather than a typed id.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportEventAttendedCount")) {
            Filter filter = new Filter(req);
            String filterSql = filter.toSql(ctx);
            Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportEventAttendedCount(?,?)}");
            ps.setString(1, sco.getString(Sco.ID));
            ps.setString(2, filterSql);
            return ps.getRows();
        } else {
            // The duration query text is built by EventDAL from the sco id and nested as a derived
            // table. No parameters are bound here, so the text it returns must carry its own
            // values. The count is of distinct principal_id.
            String attendanceQuery = EventDAL.getDurationQuery(sco.getString(Sco.ID), true, false);
            Statement ps = ctx.prepareStatement("SELECT COUNT(DISTINCT principal_id) as num_attended FROM (" + attendanceQuery + ") v WHERE 1 = 1", new Filter(req));
            return ps.getRows();
        }
    }
    public static Rows getReportEventAttended(Context ctx, ActionRequest req, Sco sco) throws Exception {
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getReportEventAttended")) {
            Filter filter = new Filter(req);
            String filterSql = filter.toSql(ctx);
            Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportEventAttended(?,?)}");
            ps.setString(1, sco.getString(Sco.ID));
            ps.setString(2, filterSql);
            return ps.getRows();
        } else {
            // Same source as getReportEventAttendedCount, but returns every row of the duration
            // query with only the request Filter applied.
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
        // Restricted to the single EVENT_INVITE template. There is no DISTINCT, so a principal
        // invited through two actions appears twice, and in "sum" mode adds 2 to invite_count.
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
    public static Rows getReportEventSummary(Context ctx, ActionRequest req, Sco sco) throws Exception {
        // Rows are grouped by permission, principal and rollup depth. Because the principal is a
        // grouping key, num_users is per principal. A person reached through groups at several
        // depths, or holding several permissions, produces one row for each combination.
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
        // The row cap is raised past the normal limit by multiplying two configuration values. For
        // example, a dbMaxRows of 500 with a ratio of 4 allows 2000 rows.
        rows.setMaxRows(ConfigProperty.dbMaxRows * ConfigProperty.dbMaxRowsUnlimitedRatio);
        return rows;
    }
    public static Rows getReportEventSummaryUsers(Context ctx, ActionRequest req, Sco sco) throws Exception {
        // {where_sql} sits before GROUP BY, so request conditions filter individual permission
        // rows before duplicates of login, name, permission and depth collapse.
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

        int paramIndex = 0;
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, ctx.getAccount());
        return ps.getRows();
    }

    public static Rows getEventEmailCSVReport(Context ctx, Id eventId, List<Row> csvHeaders) throws Exception
    {
        /*
            1. All event emails from templates that only denote "email", all emails in the AD emails table whose targetAclId corresponds to this event
            2. target principal's PrincipalId, mapped to AD field
        */

        final StringBuilder query = new StringBuilder();

        // RELATED_EMAIL_ACTIONS gathers two kinds of action. The first is email actions whose
        // AF_EMAIL_SCO_ID field equals the event id as text and whose template is one of four. The
        // second is notify actions targeting the event with one of six event templates, tagged
        // 'notification-bulk'.
        query.append("WITH RELATED_EMAIL_ACTIONS AS ")
        .append("(SELECT a.action_id, 'email' as type FROM pps_acl_fields aclf ")
        .append("JOIN pps_actions a ON a.action_id = aclf.acl_id ")
        .append("WHERE aclf.value = ? AND aclf.field_id = ? AND a.action_type_id = ? AND a.template_id ")
        .append("IN (?,?,?,?) UNION SELECT a.action_id, 'notification-bulk' as type FROM pps_actions a ")
        .append("WHERE a.target_acl_id = ? AND a.action_type_id = ? AND a.template_id ")
        .append("IN (?, ?, ?, ?, ?, ?) ),");


        // REPORT_INFO pivots four acl fields per action into columns. MIN over a CASE that is null
        // for every other field picks the single value stored for each field id.
        query.append("REPORT_INFO AS ( SELECT a.action_id, a.type, ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS SUBJECT, ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS RECIPIENT, ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS [TRIGGER], ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS TEMPLATE_ID FROM related_email_actions a ")
        .append("JOIN pps_acl_fields aclf ON a.action_id = aclf.acl_id WHERE aclf.field_id IN (?,?,?,?) ")
        .append("GROUP BY action_id, a.type ),");

        // Recipients are mapped by template, in bind order: update, thank-you, reminder, absentee,
        // invite, then custom, which reads the recipient-group field. Any other template falls
        // back to the stored recipient. Status 'C' needs both dates to stay 'C'. S, P, I, N and R
        // become 'Q'. O, B and E pass through. Everything else becomes 'exclude-from-report' and
        // is dropped in the final select. The UNION adds one row per principal of bulk
        // notifications, with that principal's email and own status.
        query.append("EVENT_EMAIL_REPORT AS ( SELECT i.type as type, ")
        .append("CASE a.template_id WHEN ? THEN 'registered' WHEN ? THEN 'attendee' WHEN ? THEN 'invited' WHEN ? THEN 'absentee' WHEN ? THEN 'invited' ")
        .append("WHEN ? THEN (SELECT aclf.value FROM pps_acl_fields aclf WHERE aclf.acl_id = a.action_id AND aclf.field_id = ?) ELSE i.recipient END as recipients, i.subject as subject, ")
        .append("i.[trigger] as trigger_name, templ.display_name as template_name, CASE WHEN a.status = 'C' AND a.date_completed IS NOT NULL ")
        .append("AND a.date_scheduled IS NOT NULL THEN 'C' WHEN a.status IN ('S', 'P', 'I', 'N', 'R') THEN 'Q' WHEN a.status IN ('O', 'B', 'E') THEN a.status ELSE 'exclude-from-report' END as status, ")
        .append("a.date_completed as date_completed, a.date_scheduled as date_scheduled ")
        .append("FROM report_info i JOIN pps_actions a ON a.action_id = i.action_id JOIN pps_cq_templates templ ON i.template_id = templ.template_id ")
        .append("UNION SELECT 'notification' as type, af.value as recipients, COALESCE(aps.email_subject, i.subject) as subject, i.[trigger] as trigger_name, templ.display_name as template_name, ")
        .append("aps.status,aps.date_created as date_completed, a.date_scheduled FROM report_info i JOIN pps_actions a ON i.action_id = a.action_id ")
        .append("JOIN pps_action_principal_status aps ON i.action_id = aps.action_id JOIN pps_acl_fields af ON aps.principal_id = af.acl_id ")
        .append("JOIN pps_cq_templates templ ON i.template_id = templ.template_id WHERE i.type = 'notification-bulk' AND af.field_id = ? )");

        // Type, trigger and recipient-group values are wrapped into '{csv-...}' tokens, and
        // statuses are mapped to status tokens. A status outside C, Q, O, B and E passes the
        // exclusion test but maps to null. Rows sort newest schedule first, then by type and
        // status.
        query.append("SELECT '{csv-' + r.type + '-type}' as type, CASE r.type WHEN 'notification-bulk' THEN '{csv-' + r.recipients + '-recipient-group}' ELSE r.recipients END as recipients, ")
        .append("r.subject, '{csv-' + r.trigger_name + '-trigger}' as trigger_name, r.template_name, r.date_scheduled, r.date_completed, ")
        .append("CASE r.status WHEN 'C' THEN '{csv-sent-status}' WHEN 'Q' THEN '{csv-queued-status}' WHEN 'O' THEN '{csv-opt-out-status}' ")
        .append("WHEN 'B' THEN '{csv-blocked-status}' WHEN 'E' THEN '{csv-bounced-error-status}' END as status ")
        .append("FROM EVENT_EMAIL_REPORT r WHERE r.status <> 'exclude-from-report' ")
        .append("ORDER BY r.date_scheduled DESC, r.type ASC, r.status ASC;");

        Statement ps = ctx.prepareStatement(query.toString());

        int index = 0;
        // The event id is bound as the text of its database id because it is compared with
        // aclf.value, a stored field value, rather than an id column.
        ps.setString(++index, String.valueOf(eventId.getDatabaseId()));
        ps.setLong(++index, FieldName.AF_EMAIL_SCO_ID);
        ps.setLong(++index, Action.TYPE_EMAIL);
        ps.setLong(++index, Action.PERMISSION_APPROVED);
        ps.setLong(++index, Action.PERMISSION_DENIED);
        ps.setLong(++index, Action.PERMISSION_PENDING);
        ps.setLong(++index, Action.SCO_VIEW);
        ps.setId(++index, eventId);
        ps.setLong(++index, Action.TYPE_NOTIFY);
        ps.setLong(++index, Action.EVENT_UPDATE);
        ps.setLong(++index, Action.EVENT_THANK_YOU);
        ps.setLong(++index, Action.EVENT_REMINDER);
        ps.setLong(++index, Action.EVENT_ABSENTEE_FOLLOW_UP);
        ps.setLong(++index, Action.EVENT_INVITE);
        ps.setLong(++index, Action.EVENT_CUSTOM);
        // The four field ids appear twice: once in the MIN(CASE) columns and again in the IN list.
        // They must be bound in the same subject, to, template, template order both times.
        ps.setLong(++index, FieldName.AF_AD_EMAIL_SUBJECT);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TO);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TEMPLATE);
        ps.setLong(++index, FieldName.AF_CQ_EMAIL_TEMPLATE);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_SUBJECT);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TO);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TEMPLATE);
        ps.setLong(++index, FieldName.AF_CQ_EMAIL_TEMPLATE);
        ps.setLong(++index, Action.EVENT_UPDATE);
        ps.setLong(++index, Action.EVENT_THANK_YOU);
        ps.setLong(++index, Action.EVENT_REMINDER);
        ps.setLong(++index, Action.EVENT_ABSENTEE_FOLLOW_UP);
        ps.setLong(++index, Action.EVENT_INVITE);
        ps.setLong(++index, Action.EVENT_CUSTOM);
        ps.setLong(++index, FieldName.AF_RECIPIENT_GROUP);
        ps.setLong(++index, FieldName.AF_EMAIL);

        // Headers are added only when the context has a language. Without one, the query still
        // runs but csvHeaders gains nothing. The timezone offset text from DateUtil is appended to
        // both date headers so the CSV states the offset its times use.
        final String lang = ctx.getLanguage();
        if (lang != null)
        {
            Row headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Type-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Recipients-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Subject-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Trigger-Name-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Template-Name-header", false));
            csvHeaders.add(headerRow);

            String timeZoneOffsetString = DateUtil.timeZoneRawOffsetToString(ctx.getTimezone());

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Date-Scheduled-header", false) + timeZoneOffsetString);
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Date-Completed-header", false) + timeZoneOffsetString);
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Status-header", false));
            csvHeaders.add(headerRow);
        }

        return ps.getRows();
    }

    /**
     * Returns rows - users with opt out
     */
    public static Rows getOptedOutUsersReport(Context ctx, Id accountId) throws Exception
    {
        // Lists enabled account principals that have an email field and whose invitation opt-out
        // field holds "true", the text of Boolean.TRUE. Each user type is wrapped as '{csv-<type
        // name>-user-type}'. Rows are ordered by login.
        Statement ps = ctx.prepareStatement(
                     "SELECT p.PRINCIPAL_ID as USER_ID, p.LOGIN, p.NAME, af.VALUE AS EMAIL, '{csv-' + ut.NAME + '-user-type}' AS TYPE, u.OPT_OUT_UPDATED as OPTED_OUT_DATE "+
                     "FROM PPS_PRINCIPALS p "+
                     "JOIN PPS_ACL_FIELDS af ON p.PRINCIPAL_ID = af.ACL_ID "+
                     "JOIN PPS_EXT_ENUM_UTYPE ut ON p.TYPE = ut.TYPE "+
                     "JOIN PPS_USERS u ON u.USER_ID = p.PRINCIPAL_ID "+
                     "WHERE p.DISABLED IS NULL AND p.ACCOUNT_ID = ? AND af.FIELD_ID = ? AND EXISTS "+
                     "( "+
                         "SELECT * FROM PPS_ACL_FIELDS af1 "+
                         "WHERE af1.ACL_ID = p.PRINCIPAL_ID AND af1.FIELD_ID = ? AND af1.VALUE = ? " +
                     " ) "+
                     "ORDER BY p.LOGIN");
        int paramIndex = 0;
        ps.setId(++paramIndex, accountId);
        ps.setLong(++paramIndex, FieldName.AF_EMAIL);
        ps.setLong(++paramIndex, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
        ps.setString(++paramIndex, Boolean.TRUE.toString());
        return ps.getRows();
    }

    public static Rows getReportAccountEvents(Context ctx, ActionRequest req) throws Exception {
        // Covers the account's event scos that are enabled and end in the future. num_registered
        // uses the same registrant rule as getReportEventRegistrants. type is the source sco's
        // type. The join to acl entries multiplies rows until GROUP BY collapses them, so an event
        // needs at least one acl entry to appear.
        final String SQL =
                "SELECT s.sco_id, s.source_sco_id, s.name AS name, s.icon, s.description, s.date_begin, s.date_end, " +
                "(SELECT COUNT (DISTINCT p.PRINCIPAL_ID) " +
                " FROM pps_actions actions, pps_action_principal_status status, pps_principals p " +
                " WHERE actions.target_acl_id = s.sco_id " +
                "  AND actions.action_id = status.action_id " +
                "  AND actions.template_id IN (?, ?, ?, ?, ?, ?, ?, ?)"+
                " AND status.status='C' "+
                " AND p.account_id = ? "+
                "  AND p.principal_id = status.principal_id AND " +
                " p.disabled IS NULL ) as num_registered, "+
                "(SELECT type FROM pps_scos WHERE sco_id = s.source_sco_id) AS type " +
                "FROM pps_scos s, pps_accounts ac, pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)) "+
                "WHERE a.acl_id = s.sco_id AND ac.account_id = s.account_id AND s.account_id = ? AND s.type = ? "+
                " AND s.date_end > CURRENT_TIMESTAMP AND s.disabled IS NULL "+
                " {where_sql} "+
                " GROUP BY s.sco_id, s.source_sco_id, s.name, s.icon, s.description, s.date_begin, s.date_end "+
                " {order_by_sql} ";
        Statement ps = ctx.prepareStatement(
                SQL,
                new Filter(req));
        int paramIndex = 0;
        // Binds follow text order: the eight templates and the account of the num_registered
        // subquery first, then the account and event type of the outer WHERE.
        ps.setLong(++paramIndex, Action.PERMISSION_APPROVED);
        ps.setLong(++paramIndex, Action.PERMISSION_DENIED);
        ps.setLong(++paramIndex, Action.PERMISSION_PENDING);
        ps.setLong(++paramIndex, Action.EVENT_UPDATE);
        ps.setLong(++paramIndex, Action.EVENT_THANK_YOU);
        ps.setLong(++paramIndex, Action.EVENT_REMINDER);
        ps.setLong(++paramIndex, Action.EVENT_INVITE);
        ps.setLong(++paramIndex, Action.EVENT_CUSTOM);
        ps.setId(++paramIndex, ctx.getAccount());
        ps.setId(++paramIndex, ctx.getAccount());
        ps.setLong(++paramIndex, Sco.TYPE_EVENT);
        return ps.getRows();
    }

    public static Rows getReportEventPollsInfo(Context ctx, Id scoId) throws Exception {
        // A null Filter is passed, so no request filtering applies. Every interaction linked to
        // the sco is returned, whatever its type.
        Statement ps = ctx.prepareStatement(
                "SELECT ai.interaction_id, ai.description, ai.interaction_type " +
                        "FROM PPS_ASSET_INTERACTIONS ai" +
                        " JOIN (SELECT * from PPS_SCO_INTERACTIONS where sco_id = ? ) as si" +
                        " ON ai.INTERACTION_ID = si.INTERACTION_ID ",
                null);
        ps.setId(1, scoId);
        return ps.getRows();
    }

    public static Rows getReportEventPollResponsesInfo(Context ctx, Id scoId) throws Exception {
        // Returns the defined answer options (PPS_ASSET_RESPONSES) of the sco's linked
        // interactions, not the answers people gave.
        Statement ps = ctx.prepareStatement(
                "SELECT ar.DISPLAY_SEQ, ar.INTERACTION_ID, ar.RESPONSE, ar.DESCRIPTION " +
                        "FROM PPS_ASSET_RESPONSES ar " +
                        "JOIN (SELECT * from PPS_SCO_INTERACTIONS where sco_id = ?) as si" +
                        " ON ar.INTERACTION_ID = si.INTERACTION_ID ",
                null);
        ps.setId(1, scoId);
        return ps.getRows();
    }

    /**
     * Get the parent sco id for a given native quiz id
     */
    public static Row getNativeQuizParentSco(Context ctx, Id quizId) throws Exception {

        // Resolves the sco through the asset holding the quiz interaction. If that asset is linked
        // to several scos, getRow returns one of them.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT sa.sco_id FROM pps_sco_assets sa ");
        sb.append("JOIN  pps_asset_interactions ai ");
        sb.append("ON ai.asset_id = sa.asset_id ");
        sb.append("WHERE ai.interaction_id = ? AND ai.interaction_type = ?");

        final Statement ps = ctx.prepareStatement(sb.toString());

        int paramIndex = 0;
        ps.setId(++paramIndex, quizId);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_QUIZ);

        return ps.getRow();
    }

    public static Rows getReportNativeQuizList(final Context ctx,
                                               final ActionRequest req,
                                               final Row scoInfo,
                                               final boolean isLink) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The CTE keeps one row per asset of the sco, with its highest version. display_seq is
        // renumbered from 1 within each asset by the quiz's stored order. participants counts
        // distinct transcripts with any detail on the quiz's questions, meaning interactions whose
        // source is the quiz, and submissions counts those with a non-null response. Five
        // transcripts touching questions, three of which answered something, give 5 and 3.
        sb.append("WITH sa (version, asset_id) AS ( ");
        sb.append("SELECT MAX(VERSION) AS Version, asset_id ");
        sb.append("FROM pps_sco_assets sa ");
        sb.append("WHERE sa.sco_id = ? ");
        sb.append("GROUP BY asset_id) ");
        sb.append("SELECT ");
        sb.append("ROW_NUMBER() OVER (PARTITION BY sa.asset_id ORDER BY quiz.display_seq ASC) AS display_seq, ");
        sb.append("[version], ");
        sb.append("quiz.interaction_id AS quiz_id, ");
        sb.append("sa.asset_id, ");
        sb.append("quiz.name,  ");
        sb.append("quiz.description, ");
        sb.append("(SELECT value FROM PPS_ACL_FIELDS WHERE acl_id = quiz.INTERACTION_ID AND FIELD_ID = ?) AS start_date, ");
        sb.append("(SELECT value FROM PPS_ACL_FIELDS WHERE acl_id = quiz.INTERACTION_ID AND FIELD_ID = ?) AS end_date, ");
        sb.append("t_summary.participants, ");
        sb.append("t_summary.submissions ");
        sb.append("FROM sa ");
        sb.append("JOIN pps_asset_interactions quiz ON quiz.asset_id = sa.asset_id ");
        sb.append("OUTER APPLY ( ");
        sb.append("SELECT ");
        sb.append("COUNT(DISTINCT td1.transcript_id) AS participants, ");
        sb.append("COUNT(DISTINCT CASE WHEN td1.response IS NOT NULL THEN td1.TRANSCRIPT_ID ELSE NULL END) AS submissions ");
        sb.append("FROM pps_transcript_details td1 ");
        sb.append("WHERE td1.interaction_id in ");
        sb.append("(SELECT question.interaction_id FROM pps_asset_interactions question ");
        sb.append("WHERE question.SOURCE_INTERACTION_ID = quiz.INTERACTION_ID AND quiz.asset_id = sa.asset_id) ");
        sb.append(") t_summary ");
        sb.append("WHERE quiz.interaction_type = ? ");

        Statement ps = ctx.prepareStatement(sb.toString(), new Filter(req));

        int paramIndex = 0;

        // For a link sco the quizzes live on its source, so the source id is bound. Otherwise the
        // sco id is taken from the request rather than from scoInfo.
        if (isLink)
        {
            ps.setId(++ paramIndex, scoInfo.getId(Sco.SOURCE_ID));
        }
        else
        {
            ps.setId(++ paramIndex, req.getId(Sco.ID));
        }

        ps.setLong(++ paramIndex, FieldName.AF_NATIVE_QUIZ_START_TIME);
        ps.setLong(++ paramIndex, FieldName.AF_NATIVE_QUIZ_END_TIME);
        ps.setLong(++ paramIndex, AssetInteraction.TYPE_QUIZ);

        return ps.getRows();
    }

    public static Row getNativeQuizOverallReport(final Context ctx,
                                                 final ActionRequest req,
                                                 final Id quizId) throws Exception {
        StringBuilder sb = new StringBuilder();
        // participants counts detail rows of one question picked by TOP 1 with no ORDER BY.
        // num_question counts every question, while num_question_evaluated leaves out open-ended
        // ones. submission counts distinct transcripts with any non-null response.
        sb.append("SELECT ");
        sb.append("ai.DESCRIPTION AS quiz_name, ");
        sb.append("(select count(*) from pps_transcript_details tds where tds.interaction_id = ( ");
        sb.append("select top 1 aintr.interaction_id from pps_asset_interactions aintr where aintr.source_interaction_id = ? )) AS participants, ");
        sb.append("(select value from PPS_ACL_FIELDS where acl_id=ai.INTERACTION_ID and FIELD_ID = ? ) as is_timed, ");
        sb.append("(select value from PPS_ACL_FIELDS where acl_id=ai.INTERACTION_ID and FIELD_ID = ? ) AS start_date, ");
        sb.append("(select value from PPS_ACL_FIELDS where acl_id=ai.INTERACTION_ID and FIELD_ID = ? ) AS end_date, ");
        sb.append("(SELECT COUNT(asi.interaction_id) ");
        sb.append("FROM pps_asset_interactions asi ");
        sb.append("WHERE asi.source_interaction_id = ai.interaction_id) AS num_question, ");
        sb.append("(SELECT COUNT(asi.interaction_id) ");
        sb.append("FROM pps_asset_interactions asi ");
        sb.append("WHERE asi.source_interaction_id = ai.interaction_id and asi.interaction_type != ?) AS num_question_evaluated, ");
        sb.append("(SELECT COUNT(DISTINCT td.transcript_id) ");
        sb.append("FROM pps_transcript_details td ");
        sb.append("JOIN pps_asset_interactions asi ON asi.interaction_id = td.interaction_id ");
        sb.append("WHERE asi.source_interaction_id = ai.interaction_id AND td.response IS NOT NULL) AS submission ");
        sb.append("FROM pps_asset_interactions AS ai ");
        sb.append("WHERE ai.interaction_id = ?");

        final Statement ps = ctx.prepareStatement(sb.toString());

        // The quiz id appears first, inside the participants subquery, and again last, in the
        // outer WHERE. The three field ids and the open-ended type sit between them in select-list
        // order.
        ps.setId(1, quizId);
        ps.setLong(2, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
        ps.setLong(3, FieldName.AF_NATIVE_QUIZ_START_TIME);
        ps.setLong(4, FieldName.AF_NATIVE_QUIZ_END_TIME);
        ps.setLong(5, AssetInteraction.TYPE_OPEN_ENDED);
        ps.setId(6, quizId);

        return ps.getRow();
    }

    public static Row getNativeQuizMaxScore(final Context ctx,
                                            final ActionRequest req,
                                            final Id quizId) throws Exception {
        StringBuilder sb = new StringBuilder();
        // For each transcript, counts the non-open-ended questions scored 1. The TOP 1 subquery
        // ordered descending gives the best count, HAVING keeps the transcripts that reach it, and
        // the outer query counts them. Counts of 4, 4 and 3 give max_score 4 and num_max_score 2.
        // With no score of 1 anywhere, no row is produced.
        sb.append("SELECT COUNT(*) AS num_max_score, x.max_score FROM ");
        sb.append("(SELECT td.transcript_id, COUNT(td.score) AS max_score FROM PPS_TRANSCRIPT_DETAILS td ");
        sb.append("WHERE td.score = 1 AND td.interaction_id IN ( ");
        sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ? and interaction_type != ?) ");
        sb.append("GROUP BY td.transcript_id ");
        sb.append("HAVING COUNT(td.score) = ( ");
        sb.append("SELECT TOP 1 count(td.score) AS max_score FROM pps_transcript_details td ");
        sb.append("WHERE td.score = 1 AND td.interaction_id IN ( ");
        sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ? and interaction_type != ?) ");
        sb.append("GROUP BY td.transcript_id ");
        sb.append("ORDER BY max_score desc)) x ");
        sb.append("GROUP BY x.max_score");

        final Statement ps = ctx.prepareStatement(sb.toString());

        ps.setId(1, quizId);
        ps.setLong(2, AssetInteraction.TYPE_OPEN_ENDED);
        ps.setId(3, quizId);
        ps.setLong(4, AssetInteraction.TYPE_OPEN_ENDED);

        return ps.getRow();
    }

    public static Row getNativeQuizScoreForAccuracy(final Context ctx,
                                                    final ActionRequest req,
                                                    final Id quizId) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Totals run over every detail row of the quiz's non-open-ended questions, and COALESCE
        // turns empty sums into 0. Ten rows with six scored 1 and eight answered give 6, 8 and 2.
        sb.append("SELECT ");
        sb.append("COALESCE(SUM(CASE WHEN score = 1 THEN 1 ELSE 0 END), 0) AS total_correct_answers, ");
        sb.append("COALESCE(SUM(CASE WHEN td.response IS NOT NULL THEN 1 ELSE 0 END), 0) AS total_answers, ");
        sb.append("COALESCE(SUM(CASE WHEN td.response IS NULL THEN 1 ELSE 0 END), 0) AS total_non_answered ");
        sb.append("FROM pps_transcript_details td  ");
        sb.append("WHERE  td.interaction_id IN ( ");
        sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ? and interaction_type != ?)");

        final Statement ps = ctx.prepareStatement(sb.toString());

        ps.setId(1, quizId);
        ps.setLong(2, AssetInteraction.TYPE_OPEN_ENDED);

        return ps.getRow();
    }

	public static Rows getNativeQuizQuestionReport(Context ctx, Id quizId) throws Exception {
		ctx.useFullDates();
		
		StringBuilder sb = new StringBuilder();
		
		// engagement is attempts divided by participants, times 100, rounded and formatted with
		// two decimals: 8 attempts over 10 participants gives '80.00'. participants is the detail
		// count of one question chosen by TOP 1 without ORDER BY, so it is the same for every
		// question of the quiz.
		sb.append("SELECT *, FORMAT(ROUND(x.attempts / cast(x.participants as decimal(10, 2)) * 100, 2), 'N2') AS engagement, ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS quiz_number from ( ");		
		sb.append("SELECT ai.interaction_id, ai.interaction_type AS question_type, ai.description AS question, ");		
		sb.append("CASE WHEN ai.INTERACTION_TYPE = ? THEN "); 		
		sb.append("'true' ELSE 'false' END AS is_short_answer, ");
		sb.append("(SELECT COUNT(*) FROM pps_transcript_details tds WHERE tds.interaction_id = ( ");
		sb.append("SELECT TOP 1 aintr.interaction_id from pps_asset_interactions aintr where aintr.SOURCE_INTERACTION_ID = ? )) AS participants, "); 
		sb.append("(SELECT COUNT(td.response) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id)  AS attempts, ");
		sb.append("(SELECT COUNT(td.score) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id AND td.SCORE = 1)  AS no_correct_attempts, ");
		sb.append("(SELECT COUNT(td.score) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id AND td.SCORE = 0 AND td.RESPONSE IS NOT NULL)  AS no_incorrect_attempts, ");
		sb.append("(SELECT COUNT(td.score) FROM pps_transcript_details td where td.interaction_id = ai.interaction_id AND td.SCORE = 0 AND td.RESPONSE IS NULL)  AS not_attempted, ");
		sb.append("(SELECT value FROM pps_acl_fields WHERE acl_id= ? and FIELD_ID = ? ) AS start_time, ");
		sb.append("(SELECT MAX(td.date_modified) AS end_time FROM pps_transcript_details td where td.interaction_id = ai.interaction_id) AS end_time, ");		
		sb.append("(SELECT ai2.DESCRIPTION FROM pps_asset_interactions ai2 WHERE ai2.interaction_id = ai.source_interaction_id )  AS quiz_name, ");
		sb.append("ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS quiz_number "); 		
		sb.append("FROM pps_asset_interactions ai ");		
		sb.append("WHERE ai.source_interaction_id = ?) x ORDER BY x.interaction_id");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		// Five binds in text order: the open-ended type for is_short_answer, the quiz id for
		// participants, the quiz id and start-time field for start_time, and the quiz id for the
		// outer WHERE.
		ps.setLong(1, AssetInteraction.TYPE_OPEN_ENDED);
		ps.setId(2, quizId); 
		ps.setId(3, quizId);
		ps.setLong(4, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setId(5, quizId);
		
		return ps.getRows();
	}
	
	public static Rows getNativeQuizQuestionOptions(Context ctx, ActionRequest req, Id quizId) throws Exception {	
		StringBuilder sb = new StringBuilder();
		
		// One row per answer option of each question of the quiz, ordered by question then
		// response. option_number and response both come from ar.response.
		sb.append("SELECT ai.interaction_id AS question_option_interaction_id, ar.response AS option_number, ar.description AS options, ar.response AS response, ar.native_quiz_correct_answer "); 				
		sb.append("FROM pps_asset_interactions ai "); 
		sb.append("JOIN pps_asset_responses ar ON ai.interaction_id = ar.interaction_id "); 
		sb.append("WHERE ai.source_interaction_id = ? "); 
		sb.append("ORDER by ai.interaction_id, ar.response");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		ps.setId(1, quizId);
		
		return ps.getRows();
	}
	
	public static Rows getNativeQuizQuestionAnswerDistribution(Context ctx, ActionRequest req, Id quizId) throws Exception {
		StringBuilder sb = new StringBuilder();
		
		// Counts how often each response value was chosen per question. Null responses are left
		// out, so skipped questions add nothing.
		sb.append("SELECT td.interaction_id AS question_option_interaction_id, td.response, COUNT(td.response) AS answer_distribution, ai.interaction_type AS question_type ");
		sb.append("FROM pps_asset_interactions ai ");
		sb.append("JOIN pps_transcript_details td ON ai.interaction_id = td.interaction_id "); 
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
        
        // Registered attendees come from the first branch. The UNION ALL branch adds anonymous
        // transcripts, without a principal, as -session_id, so session 42 becomes -42. attempts
        // counts non-null responses. Because td.date_created is a grouping key, each distinct
        // detail timestamp within a transcript forms its own row. Results sort by name.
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
		sb.append("SELECT distinct(-us.session_id) AS principal_id, td.transcript_id, us.name, COUNT(td.response) AS attempts, ");	
		sb.append("(SELECT ai2.description FROM pps_asset_interactions ai2 WHERE ai2.interaction_id = ai.source_interaction_id ) AS quiz_name, ");
		sb.append("(SELECT COUNT(*) FROM pps_asset_interactions ai3 WHERE ai3.source_interaction_id = ai.source_interaction_id ) AS number_of_questions, ");
		sb.append("(SELECT value FROM pps_acl_fields WHERE acl_id= ? and FIELD_ID = ? ) AS start_time, ");
		sb.append("MAX(td.date_created) AS end_time ");		
		sb.append("FROM pps_user_sessions us ");
		sb.append("JOIN pps_transcripts t ON t.session_id = us.session_id "); 
		sb.append("JOIN pps_transcript_details td ON td.transcript_id = t.transcript_id "); 
		sb.append("JOIN pps_asset_interactions ai ON ai.interaction_id = td.interaction_id "); 
		sb.append("WHERE ai.source_interaction_id = ? AND t.principal_id IS NULL "); 
		sb.append("GROUP BY td.transcript_id, us.session_id, us.name, td.date_created, ai.source_interaction_id ");
		sb.append("ORDER BY name ");
		
		Statement ps = ctx.prepareStatement(sb.toString());
		
		// The six binds repeat the same triple for each UNION ALL branch: quiz id for start_time,
		// the start-time field id, then quiz id for the WHERE.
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
		// A score of -1 marks a question left unanswered (null response). Otherwise the stored
		// score is reported. question_number restarts at 1 for each transcript, ordered by
		// interaction id.
		sb.append("CASE ");
		sb.append("WHEN td.response IS NULL THEN -1 ");
		sb.append("WHEN td.response IS NOT NULL THEN td.score ");
		sb.append("END AS score, ");
		sb.append("CASE WHEN ai.INTERACTION_TYPE = ? THEN "); 
		sb.append("'true' ELSE 'false' END AS is_short_answer, ");
		sb.append("td.interaction_id, p.name, "); 
		sb.append("ROW_NUMBER() OVER (PARTITION BY td.transcript_id ORDER BY td.interaction_id) AS question_number "); 
		sb.append("FROM pps_principals p ");
		sb.append("JOIN pps_transcripts t ON t.principal_id = p.principal_id "); 
		sb.append("JOIN pps_transcript_details td ON td.transcript_id = t.transcript_id "); 
		sb.append("RIGHT JOIN pps_asset_interactions ai ON td.interaction_id = ai.interaction_id ");		
		sb.append("WHERE ai.source_interaction_id = ? and p.principal_id IS NOT NULL ");
		// Group by with td.response according to sql server requirement
		sb.append("GROUP BY td.transcript_id, td.score, td.interaction_id, p.principal_id, p.name, td.response, ai.INTERACTION_TYPE ");
		
		//Anonymous users
		sb.append("UNION ALL ");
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
		
		ps.setLong(1, AssetInteraction.TYPE_OPEN_ENDED);
		ps.setId(2, quizId);
		ps.setLong(3, AssetInteraction.TYPE_OPEN_ENDED);
		ps.setId(4, quizId);		
		
		return ps.getRows();
	}
	
	public static Rows getNativeQuizAttendeeDetailSelectedAnswer(Context ctx, ActionRequest req, Id quizId, Id trasnscriptId) throws Exception {		
		StringBuilder sb = new StringBuilder();
		
		// Returns one transcript's details on the quiz's questions, using the same -1 marker for
		// unanswered ones. start_time is the quiz's start field, and end_time is each detail's own
		// modification time.
		sb.append("SELECT td.interaction_id, ");
		sb.append("CASE ");
		sb.append("WHEN td.response IS NULL THEN -1 ");
		sb.append("WHEN td.response IS NOT NULL THEN td.score ");
		sb.append("END as score, "); 
		sb.append("td.response, ");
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
		// The flag turns on only when the request contains hide-native-quiz-interactions and it
		// reads as true. When on, it adds a column, a LEFT JOIN to each interaction's source, and
		// a condition that removes interactions whose source is of quiz type.
		boolean hideNativeQuizInteractions = false;
		
		// Check if the hide-native-quiz-interactions parameter exits in action request
		if (req.contains("hide-native-quiz-interactions") && req.getBoolean("hide-native-quiz-interactions")) {
			hideNativeQuizInteractions = true;
		}
		
		// construct query conditions
		String hideNativeQuizInteractionsQueryCondition = "";
		if (hideNativeQuizInteractions) {
			hideNativeQuizInteractionsQueryCondition = " AND (ai.SOURCE_INTERACTION_ID IS NULL OR aisrc.INTERACTION_TYPE != ? ) ";
		}
		
		// SA pairs each sco and asset with its highest version. display_seq is renumbered per
		// version by stored order and then interaction id, so interactions under different
		// versions each start again at 1.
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
		
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_SLIDE_VIEW);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_LESSON_LOCATION);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_CORE);
		// The quiz-type bind exists only with the hide condition. That condition sits between the
		// NOT IN list and the sco test, so its bind must precede the sco id.
		if (hideNativeQuizInteractions) {
			paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_QUIZ);
		}
		if (isLink) {
			paramIndex++; ps.setId(paramIndex, scoInfo.getId(Sco.SOURCE_ID));
		} else {
			paramIndex++; ps.setId(paramIndex, req.getId(Sco.ID));
		}
		
		return ps.getRows();
	}

	public static Rows getReportAssetResponses(Context ctx, ActionRequest req)
			throws Exception {
		// Both ids come from the request. The result lists the defined responses of one
		// interaction, and only if that interaction has at least one detail on a transcript of the
		// sco.
		Statement ps = ctx
				.prepareStatement(
						"SELECT * FROM (SELECT DISTINCT R.DISPLAY_SEQ, R.INTERACTION_ID, R.RESPONSE, R.DESCRIPTION FROM "
								+ "PPS_TRANSCRIPTS T, PPS_TRANSCRIPT_DETAILS TD, PPS_ASSET_RESPONSES R WHERE T.SCO_ID = ? "
								+ "AND T.TRANSCRIPT_ID = TD.TRANSCRIPT_ID AND TD.INTERACTION_ID = R.INTERACTION_ID AND "
								+ "TD.INTERACTION_ID = ?) A1 WHERE 1=1", new Filter(req));
		ps.setId(1, req.getId(Sco.ID));
		ps.setId(2, req.getId(AssetInteraction.ID));
		return ps.getRows();
	}

	public static Rows getReportAssetInteractionResponsesInfo(Context ctx,
			ActionRequest req) throws Exception {
		// There is no DISTINCT, so a response option repeats once for every detail row of a
		// transcript on the sco that touched its interaction.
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

		// Returns assets of the two asset types bound below, newest version first.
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

		// An asset counts as active while its DATE_END is null. If several meeting assets of the
		// sco are open, getRow returns one of them.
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

		// Addresses the meeting asset of a sco at an exact version. The version is bound as a long
		// value, not an id.
		Statement ps = ctx
				.prepareStatement("SELECT A.ASSET_ID, SA.VERSION, A.PHYSICAL_PATH, "
						+ "A.BYTE_COUNT, A.FILE_COUNT, A.DATE_CREATED, A.DATE_END FROM "
						+ "PPS_ASSETS A, PPS_SCO_ASSETS SA WHERE SA.SCO_ID = ? AND "
						+ "SA.VERSION = ? AND SA.ASSET_TYPE = ? AND SA.ASSET_ID = A.ASSET_ID");

		ps.setId(1, sco);
		ps.setLong(2, version);
		ps.setLong(3, ScoAsset.TYPE_FCS_MEETING);
		return ps.getRow();
	}

	public static Rows getReportQuizInteractions(Context ctx,
			ActionRequest req, Sco sco) throws Exception {
		// name prefers the session name and otherwise looks up the user's principal name. A detail
		// matches when its interaction is either the asset interaction or that interaction's
		// source, so a detail recorded on a source appears once per asset interaction pointing to
		// it.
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
		
		paramIndex++; ps.setId(paramIndex, sco.getId(Sco.ID));
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_SLIDE_VIEW);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_LESSON_LOCATION);
		paramIndex++; ps.setLong(paramIndex, AssetInteraction.TYPE_CORE);
		
		return ps.getRows();
	}

	public static Rows getReportQuizInteractionsByUser(Context ctx,
			ActionRequest req, Id user, Sco sco) throws Exception {

		// Assets are those of the sco's current version. The transcript test only requires the
		// user as principal, so details from that user's transcripts on other scos also match if
		// they share an interaction.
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
		paramIndex++; ps.setId(paramIndex, user);

		return ps.getRows();
	}

public static Rows getReportDashboardMostViewdScos(Context ctx, Sco sco, Integer duration) throws Exception {
     // TOP 10 scos under the given folder's rollup, excluding disabled scos, type -1 and icon
     // 1026, ranked by P/F/C/I transcripts created after the cutoff.
     Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT count(*) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id AND " +
            " status IN ('P', 'F', 'C', 'I') AND " +
            " date_created > ?) AS views " +
            "FROM pps_scos scos, pps_acl_rollup ru " +
            "WHERE ru.parent_acl_id = ? AND " +
            "ru.acl_id = scos.SCO_ID " +
            " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon != 1026 " +
            "ORDER BY views DESC");

    // The cutoff is the context date minus duration days: 30 counts transcripts from the last 30
    // days. A negative duration would move the cutoff into the future.
    ps.setDate(1, DateUtils.addDays(ctx.getDate(), -duration));
    ps.setId(2, sco.getId(Sco.ID));

    return ps.getRows();

}


public static Rows getReportDashboardMostEffectiveScos(Context ctx, Sco sco, Integer duration) throws Exception {

    Date dateThreshold = DateUtils.addDays(ctx.getDate(), -duration);
     // percentage_viewed divides slide-view details (interaction type 10) created after the cutoff
     // by transcript/slide pairs, times 100. Three views over 2 transcripts times 5 slides gives
     // 30.0. The > 0 test is outside the TOP 10, so fewer than ten rows can return even when more
     // scos qualify.
     Statement ps = ctx.prepareStatement(
        "SELECT * FROM " +
        "( SELECT TOP 10 scos.sco_id, scos.name AS name, scos.icon, " +
        "    round((SELECT count(*) " +
        "           FROM pps_transcripts t, pps_transcript_details ti, pps_asset_interactions ai " +
        "           WHERE t.sco_id = scos.sco_id AND " +
        "                 t.transcript_id = ti.transcript_id AND " +
        "                 t.status IN ('P', 'F', 'C', 'I') AND " +
        "                 t.asset_id IS NOT NULL AND " +
        "                 t.asset_id = ai.asset_id AND " +
        "                 ai.interaction_id = ti.interaction_id AND " +
        "                 ai.interaction_type = 10 AND " +
        "                 t.date_created > ?)/" +
        "         CAST((SELECT count(*) " +
        "        FROM pps_transcripts t, pps_asset_interactions ai " +
        "       WHERE t.asset_id = ai.asset_id AND " +
        "              ai.interaction_type = 10 AND " +
        "              t.sco_id = scos.sco_id AND " +
        "              t.date_created > ?) AS FLOAT)*100 , 2)  AS percentage_viewed " +
        "FROM    pps_scos scos, pps_acl_rollup ru " +
        "WHERE ru.parent_acl_id = ? AND " +
        "ru.acl_id = scos.SCO_ID " +
        " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon !=1026" +
        " ORDER BY percentage_viewed DESC ) x WHERE 1 = 1 and percentage_viewed > 0 ");

    // The same cutoff fills both the numerator and the denominator subqueries, so both counts
    // cover the same period.
    ps.setDate(1, dateThreshold);
    ps.setDate(2, dateThreshold);
    ps.setId(3, sco.getId(Sco.ID));

    return ps.getRows();
}

public static Rows getReportDashboardMostRecentlyViewedScos(Context ctx, Sco sco, Integer duration) throws Exception {
    Date dateThreshold = DateUtils.addDays(ctx.getDate(), -duration);
    // Scos are ranked by their newest P/F/C/I transcript of any age, but one is kept only if it
    // has views after the cutoff. That test runs after TOP 10, so the result can hold fewer than
    // ten rows.
    Statement ps = ctx.prepareStatement(
        "SELECT * FROM" +
        "(SELECT TOP 10 scos.sco_id, scos.name AS name, scos.icon, " +
        "(SELECT count(*) " +
        " FROM pps_transcripts " +
        " WHERE sco_id = scos.sco_id " +
        " AND status IN ('P', 'F', 'C', 'I') " +
        " AND date_created > ?) AS views, " +
        "(SELECT max(date_created) " +
        " FROM pps_transcripts " +
        " WHERE sco_id = scos.sco_id " +
        " AND status IN ('P', 'F', 'C', 'I') ) AS last_viewed_date " +
        "FROM " +
        "    pps_scos scos, pps_acl_rollup ru " +
        "WHERE ru.parent_acl_id = ? AND " +
        "ru.acl_id = scos.SCO_ID " +
        " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon !=1026" +
        " ORDER BY last_viewed_date DESC) x WHERE views > 0");
    ps.setDate(1, dateThreshold);
    ps.setId(2, sco.getId(Sco.ID));

    return ps.getRows();
}

public static Rows getReportDashboardAgingScos(Context ctx, Sco sco) throws Exception {
     // Scos are ordered oldest last view first. A sco never viewed has a null date, and SQL Server
     // sorts nulls first in ascending order, so those scos lead the list. Unlike the other
     // dashboards, no status condition applies here.
     Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT max(date_created) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id" +
            " ) AS last_viewed_date " +
            "FROM " +
            "    pps_scos scos, pps_acl_rollup ru " +
            "WHERE ru.parent_acl_id = ? AND " +
            "ru.acl_id = scos.SCO_ID " +
            " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon !=1026" +
            " ORDER BY last_viewed_date ASC");

    ps.setId(1, sco.getId(Sco.ID));

    return ps.getRows();

}


public static Rows getReportDashboardMostActiveMeetingRooms(Context ctx, Sco sco, Integer durationDays) throws Exception {

    // Ranks meeting rooms under the folder by how many distinct assets were created after the
    // cutoff. date_begin is the newest of those asset creations.
    Statement ps = ctx.prepareStatement(
                "SELECT TOP 10 " +
                "scos.sco_id, " +
                "scos.name, " +
                "max(assets.date_created) AS date_begin, " +
                "count(distinct(sco_assets.asset_id)) AS num_sessions " +
                "FROM pps_scos scos, pps_assets assets, pps_sco_assets sco_assets, pps_acl_rollup ru " +
                "WHERE " +
                "      scos.sco_id = sco_assets.sco_id AND " +
                "      sco_assets.asset_id = assets.asset_id AND " +
                "      scos.type = ? AND " +
                "      scos.disabled IS NULL AND " +
                "      assets.date_created > ? AND " +
                "       ru.parent_acl_id = ? AND " +
                "      ru.acl_id = scos.SCO_ID " +
               " GROUP BY scos.sco_id, scos.name" +
                " ORDER BY num_sessions DESC ");
    ps.setLong(1, Sco.TYPE_MEETING );
    ps.setDate(2, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(3, sco.getId(Sco.ID));

    return ps.getRows();
}


public static Rows getReportDashboardMostParticipantMeetings(Context ctx, Sco sco, Integer durationDays) throws Exception {
    // Ranks meetings by distinct principals with a transcript after the cutoff. Guests have a null
    // principal and are not counted, because COUNT DISTINCT ignores nulls.
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 count(distinct(tr.principal_id)) AS num_participants, scos.sco_id, scos.name " +
            "FROM " +
            "      pps_scos scos, pps_transcripts tr, pps_acl_rollup ru " +
            "WHERE " +
            "      tr.sco_id = scos.sco_id AND " +
            "        scos.type = ? AND " +
            "      scos.disabled IS NULL AND " +
            "      tr.date_created > ? AND " +
            "         ru.parent_acl_id = ? AND " +
            "      ru.acl_id = scos.SCO_ID " +
            " GROUP BY scos.sco_id, scos.name " +
            "  ORDER BY num_participants DESC");

    ps.setLong(1, Sco.TYPE_MEETING);
    ps.setDate(2, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(3, sco.getId(Sco.ID));

    return ps.getRows();
}
public static Rows getReportDashboardMostViewedArchives(Context ctx, Sco sco, Integer durationDays) throws Exception {
    // Limited to icon 8 under the folder, and views count only status P, F and C transcripts, not
    // I.
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT count(*) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id " +
            " AND status IN ('P', 'F', 'C') " +
            " AND date_created > ? ) AS views " +
            "FROM pps_scos scos, pps_acl_rollup ru " +
            "WHERE ru.parent_acl_id = ? AND " +
            "ru.acl_id = scos.SCO_ID " +
            " AND scos.icon = 8 AND scos.disabled IS NULL AND scos.type != -1 " +
            "ORDER BY views DESC");

    ps.setDate(1, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(2, sco.getId(Sco.ID));

    return ps.getRows();
}




public static Rows getReportDashboardMostActiveSeminars(Context ctx, Integer durationDays) throws Exception {

    // The folder is the account's tree of the seminar type. The subquery must return exactly one
    // tree, because SQL Server raises an error when '=' meets several rows. num_sessions counts
    // distinct sessions after the cutoff, while the asset condition separately requires a recent
    // asset.
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name, " +
            "max(assets.date_created) AS date_begin, " +
            "(SELECT count(distinct session_id) FROM pps_transcripts " +
            "WHERE sco_id = scos.sco_id AND status IN ('P', 'F', 'C', 'I') AND date_created > ?) AS num_sessions " +
            "FROM pps_scos scos, pps_assets assets, pps_sco_assets sco_assets, pps_acl_rollup ru " +
            "WHERE " +
            "      scos.sco_id = sco_assets.sco_id AND " +
            "      sco_assets.asset_id = assets.asset_id AND " +
            "      scos.type = ? AND " +
            "      scos.disabled IS NULL AND " +
            "      assets.date_created > ? AND " +
            "       ru.acl_id = scos.SCO_ID AND " +
            "      ru.parent_acl_id = ( SELECT tree_id FROM pps_trees WHERE account_id = ? AND type = ? ) " +
            "GROUP BY scos.sco_id, scos.name " +
            "ORDER BY num_sessions DESC ");

    // The cutoff is computed twice with identical inputs, once for the session subquery and once
    // for the asset date.
    ps.setDate(1,  DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setLong(2, Sco.TYPE_MEETING );
    ps.setDate(3,  DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(4, ctx.getAccount());
    ps.setLong(5, Tree.TYPE_SEMINAR);

    return ps.getRows();
}


public static Rows getReportDashboardMostParticipantSeminars(Context ctx, Integer durationDays) throws Exception {

    Date dateThreshold = DateUtils.addDays(ctx.getDate(), -durationDays);
    // num_participants counts distinct user ids, so guest sessions with no user id add nothing. It
    // shares a single precomputed cutoff with the asset condition.
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "   (SELECT count(distinct us.user_id) " +
            "  FROM " +
            "      pps_user_sessions us, pps_transcripts tr " +
            " WHERE " +
            "      us.session_id = tr.session_id AND " +
            "       tr.sco_id = scos.sco_id " +
            " AND       tr.status IN ('P', 'F', 'C', 'I') AND " +
            "      tr.date_created > ?) AS num_participants, scos.sco_id, scos.name, max(assets.date_created) AS date_begin " +
            "  FROM " +
            "      pps_scos scos, pps_assets assets, pps_sco_assets sco_assets, pps_acl_rollup ru " +
            "WHERE " +
            "      scos.sco_id = sco_assets.sco_id AND " +
            "        sco_assets.asset_id = assets.asset_id AND " +
            "        scos.type = ? AND " +
            "      scos.disabled IS NULL AND " +
            "      assets.date_created > ? AND " +
            "         ru.acl_id = scos.SCO_ID AND " +
            "      ru.parent_acl_id = ( SELECT tree_id FROM pps_trees WHERE account_id = ? AND type = ? ) " +
            "GROUP BY scos.sco_id, scos.name  " +
            " ORDER BY num_participants DESC");

    ps.setDate(1, dateThreshold);
    ps.setLong(2, Sco.TYPE_MEETING);
    ps.setDate(3, dateThreshold);
    ps.setId(4, ctx.getAccount());
    ps.setLong(5, Tree.TYPE_SEMINAR);

    return ps.getRows();
}


public static Rows getReportDashboardMostViewedSeminarArchives(Context ctx, Integer durationDays) throws Exception {

    // Only content-type scos with the archive icon in the account's seminar tree. Views count P, F
    // and C transcripts.
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT count(*) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id " +
            " AND status IN ('P', 'F', 'C') " +
            " AND date_created > ?) AS views " +
            "FROM pps_scos scos, pps_acl_rollup ru " +
            "WHERE  scos.type = ? AND " +
            " ru.acl_id = scos.SCO_ID AND " +
            " ru.parent_acl_id = ( SELECT tree_id FROM pps_trees WHERE account_id = ? AND type = ? )" +
            " AND scos.disabled IS NULL AND scos.icon = ? AND scos.type != -1 " +
            "ORDER BY views DESC");

    ps.setDate(1, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setLong(2, Sco.TYPE_CONTENT);
    ps.setId(3, ctx.getAccount());
    ps.setLong(4, Tree.TYPE_SEMINAR);
    ps.setLong(5, Sco.ICON_ARCHIVE);

    return ps.getRows();

}
public static Rows getReportDashboardMostActiveEvents(Context ctx, Sco sco, Integer durationMonths) throws Exception {
    // num_sessions counts distinct sessions on the event's source sco by principals holding one of
    // five permissions on the event. num_registered uses the eight-template registrant rule.
    // num_approved and num_attended are constant 0 in this query. Only events beginning after the
    // context date minus durationMonths are ranked.
    Statement ps = ctx.prepareStatement(
                "SELECT TOP 10 " +
                "(SELECT COUNT(DISTINCT session_id) FROM pps_transcripts " +
                "WHERE sco_id = scos1.source_sco_id AND " +
                "    principal_id IN (" +
                "    SELECT p.principal_id " +
                "    from pps_acl_entries AS acl WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup gru, pps_principals p " +
                "    WHERE acl.principal_id = gru.group_id " +
                "    AND gru.principal_id = p.principal_id " +
                "    AND acl.acl_id = scos1.sco_id " +
                "    AND acl.permission_id IN (?,?,?,?,?) " +
                "    AND p.account_id = ? " +
                "    AND p.has_children = 0 ) " +
                ") AS num_sessions, " +
                "(SELECT COUNT (DISTINCT p.principal_id) FROM pps_actions a, pps_action_principal_status s, pps_principals p " +
                "WHERE a.target_acl_id = scos1.sco_id " +
                "AND a.action_id = s.action_id " +
                "AND a.template_id IN (?, ?, ?, ?, ?, ?, ?, ?) AND s.status='C' " +
                "AND p.account_id = ? " +
                "AND p.principal_id = s.principal_id " +
                "AND p.disabled is NULL) AS num_registered, " +
                "0 AS num_approved, " +
                "0 as num_attended, " +
                "scos1.sco_id, " +
                "scos1.name, " +
                "scos1.date_begin, " +
                "scos1.date_end, " +
                "scos1.icon, " +
                "scos1.description, " +
                "scos1.type " +
                "FROM pps_scos scos1, pps_acl_rollup ru1 " +
                "WHERE " +
                "      scos1.type = ? AND " +
                "      ru1.parent_acl_id = ? AND " +
                "      ru1.acl_id = scos1.SCO_ID AND " +
                "      scos1.disabled IS NULL AND " +
                "      scos1.date_begin > ? " +
                "GROUP BY scos1.sco_id, scos1.name, scos1.source_sco_id, scos1.date_begin, scos1.date_end, scos1.icon, scos1.description, scos1.type " +
                "ORDER BY num_sessions DESC ");

    int paramIndex = 0;
    // Eighteen binds in text order: five permissions and the account for num_sessions, eight
    // templates and the account for num_registered, then event type, parent folder and the month
    // cutoff.
    ps.setLong(++paramIndex, AclEntry.VIEW);
    ps.setLong(++paramIndex, AclEntry.MINI_HOST);
    ps.setLong(++paramIndex, AclEntry.PRESENTER);
    ps.setLong(++paramIndex, AclEntry.MANAGE);
    ps.setLong(++paramIndex, AclEntry.HOST);
    ps.setId(++paramIndex, ctx.getAccount());
    ps.setLong(++paramIndex, Action.PERMISSION_APPROVED);
    ps.setLong(++paramIndex, Action.PERMISSION_DENIED);
    ps.setLong(++paramIndex, Action.PERMISSION_PENDING);
    ps.setLong(++paramIndex, Action.EVENT_UPDATE);
    ps.setLong(++paramIndex, Action.EVENT_THANK_YOU);
    ps.setLong(++paramIndex, Action.EVENT_REMINDER);
    ps.setLong(++paramIndex, Action.EVENT_INVITE);
    ps.setLong(++paramIndex, Action.EVENT_CUSTOM);
    ps.setId(++paramIndex, ctx.getAccount());
    ps.setLong(++paramIndex, Sco.TYPE_EVENT);
    ps.setId(++paramIndex, sco);
    ps.setDate(++paramIndex, DateUtils.addMonths(ctx.getDate(), -durationMonths));

    return ps.getRows();
}

public static Rows getReportDashboardAuthorsQuota(Context ctx) throws Exception {

    // Returns the active member-count quotas (date_end still in the future) held by authors-type
    // principals of the account, labelled with the '{authors-quota}' token.
    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{authors-quota}' AS name," +
            "p.principal_id, q.threshold_pct, q.threshold_absolute   " +
            "FROM pps_acl_quotas q, pps_principals p  " +
            "WHERE q.acl_id = p.principal_id AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP AND p.account_id = ? AND p.type = ?");

    ps.setLong(1, AclQuota.TYPE_NUM_OF_MEMBERS);
    ps.setId(2, ctx.getAccount());
    ps.setLong(3, Principal.TYPE_AUTHORS);

    return ps.getRows();
}




public static Rows getReportDashboardMeetingAdminQuota(Context ctx) throws Exception {

    // Same shape as the authors quota, but for live-admin principals and labelled
    // '{meeting-admin-quota}'.
    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, p.principal_id, '{meeting-admin-quota}' AS name, q.threshold_pct, q.threshold_absolute   " +
            "FROM pps_acl_quotas q, pps_principals p  " +
            "WHERE q.acl_id = p.principal_id AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP AND p.account_id = ? AND p.type = ?");

    ps.setLong(1, AclQuota.TYPE_NUM_OF_MEMBERS);
    ps.setId(2, ctx.getAccount());
    ps.setLong(3, Principal.TYPE_LIVE_ADMINS);

    return ps.getRows();
}














public static Rows getReportDashboardDiskspaceQuota(Context ctx) throws Exception {

    // For accounts where isSku23 is true, soft_limit is selected under the alias limit. Either way
    // the result has a limit column, so callers read the same name.
    String quotaLimit = ctx.isSku23() ? "soft_limit as limit" : "limit";
    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q." + quotaLimit + ", '{diskspace-quota}' AS name, q.threshold_pct, q.threshold_absolute  " +
            "FROM pps_acl_quotas q  " +
            "WHERE q.acl_id = ? AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP ");

    ps.setId(1, ctx.getAccount());
    ps.setLong(2, AclQuota.TYPE_HARD_DISK);

    return ps.getRows();
}

public static Rows getReportDashboardBandwidthQuota(Context ctx) throws Exception {

    // Reads the account's active bandwidth quota. Here the account id is the acl id itself, not a
    // principal.
    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{monthly-bandwidth}' AS name, q.threshold_pct, q.threshold_absolute  " +
            "FROM pps_acl_quotas q  " +
            "WHERE q.acl_id = ? AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP ");

    ps.setId(1, ctx.getAccount());
    ps.setLong(2, AclQuota.TYPE_BANDWIDTH);

    return ps.getRows();
}
public static Row getReportScoResume(Context ctx, Id scoId) throws Exception {

    // Takes the current user's newest transcript on the sco, of any status. The user comes from
    // the context, not from an argument.
    Statement ps = ctx.prepareStatement(
            "SELECT top 1 t.transcript_id, t.sco_id, t.status, t.date_created " +
            " FROM pps_transcripts t " +
            " WHERE t.sco_id = ? " +
            "    AND t.principal_id = ? " +
            " ORDER BY t.date_created desc ");


    ps.setId(1, scoId);
    ps.setId(2, ctx.getUser());

    return ps.getRow();
}



public static Rows getReportBulkUsers(Context ctx, ActionRequest req, Map<String, String> customFields, List<String> orderedListOfFieldIds, String tempColumnName) throws Exception {
    // The manager and cost-center field ids are turned into their enum numbers as text, so they
    // can be compared with the string keys of customFields.
    final String MANAGER_FIELD_VALUE = Long.toString(FieldName.ENUM_FIELDS.getEnumValue(FieldName.AF_MANAGER));
    final String COST_CENTER_FIELD_VALUE = Long.toString(FieldName.ENUM_FIELDS.getEnumValue(FieldName.AF_AD_COST_CENTER));

    StringBuilder mainQuery = new StringBuilder("SELECT * FROM (SELECT z.principal_id, z.login, z.name, z.email, z.type ");

    // This loop writes MAX(z.<name>N) for N from 0 up to orderedListOfFieldIds.size(). The loop
    // below names inner columns by iterating customFields, so both must hold the same number of
    // entries, or the outer select refers to columns that do not exist.
    for(int counter = 0; counter < orderedListOfFieldIds.size(); counter++)
    {
        mainQuery.append(", MAX(z." + tempColumnName + counter + ") AS " + tempColumnName + counter);
    }
    mainQuery.append(" FROM ( SELECT y.principal_id, y.login, y.name, y.email, y.type ");
    // now insert incrementing correlation names for each custom field
    int counter2 = 0;
    // Each custom field becomes a column named tempColumnName plus a counter. With keys {5, 7} and
    // tempColumnName "c", the inner columns are c0 and c1. Both this loop and the IN-list loop
    // iterate the same map's keySet, so column numbering and the field list stay in one order.
    for(Iterator<String> cIter = customFields.keySet().iterator(); cIter.hasNext();) {
        String nextFieldId = cIter.next();
        if (nextFieldId.equals(COST_CENTER_FIELD_VALUE)) {
            // The cost-center value is a reference: the column shows the value of the multi-field
            // row whose df_id equals the stored value.
            mainQuery.append(", CASE f.field_id WHEN " + nextFieldId + " THEN (SELECT mf.value from pps_acl_multi_fields mf where mf.df_id = f.value) END AS " + tempColumnName + counter2);
        }
        else if (nextFieldId.equals(MANAGER_FIELD_VALUE))
        {
            // The manager column prefers the name of the principal's acl parent. When that is
            // null, it falls back to field 24 of the principal.
            String cpsManagerQueryText = "(SELECT m.name FROM pps_principals m JOIN pps_acls a ON m.principal_id=a.parent_acl_id WHERE a.acl_id=y.principal_id)";
            String field24QueryText = "(SELECT value FROM pps_acl_fields af WHERE af.acl_id=y.principal_id AND field_id=24)";
            mainQuery.append(", ISNULL(" + cpsManagerQueryText + ", " + field24QueryText + ") ");
            mainQuery.append("  AS " + tempColumnName + counter2);

        }
        else {
            // This CASE is non-null only on the joined row carrying that field id. The outer MAX
            // per principal then collapses the one-row-per-field join into a single row with every
            // field filled.
            mainQuery.append(", CASE f.field_id WHEN " + nextFieldId + " THEN f.value END AS " + tempColumnName + counter2);
        }
        counter2++;
    }

    mainQuery.append(" FROM ( SELECT p.principal_id, p.login, p.name, af.value as email, e.type ");
    mainQuery.append(" FROM pps_principals p WITH (NOLOCK)");
    mainQuery.append(" JOIN pps_ext_enum_utype e WITH (NOLOCK) ON p.type = e.type");
    mainQuery.append(" LEFT OUTER JOIN pps_acl_fields af WITH (NOLOCK) ON af.acl_id = p.principal_id");
    mainQuery.append(" WHERE p.account_id = ? ");
    mainQuery.append(" AND p.disabled IS NULL AND p.has_children = 0 AND af.field_id = 1) y ");

    mainQuery.append(" LEFT OUTER JOIN (SELECT acl_id, field_id, value ");
    mainQuery.append(" FROM pps_acl_fields WITH (NOLOCK) WHERE field_id IN( ");
    // this one is responsible for Cartesian, so it has to have at least 1 id
    boolean firstId = true;
    for (Iterator<String> cIter1 = customFields.keySet().iterator(); cIter1.hasNext();) {
        // The field ids are written into the SQL as text, separated by commas, without any bind.
        String nextFieldId = cIter1.next();
        if (!firstId)
            mainQuery.append(", ");
        else
            firstId = false;
        // append the field id
        mainQuery.append(nextFieldId);
    }
    mainQuery.append(" )) f ON f.acl_id = y.principal_id ) z ");
    mainQuery.append(" GROUP BY z.principal_id, z.login, z.name, z.email, z.type ) x WHERE 1 = 1 ");

    Statement ps2 = ctx.prepareStatement(mainQuery.toString(),new Filter(req));
    int paramIndex = 0;

    ps2.setId(++paramIndex, ctx.getAccount());

    return ps2.getRows();
    }

	public static Rows getReportBulkUsers(Context ctx, ActionRequest req) throws Exception {
		// Lists every enabled non-group principal of the account with the email field and the
		// login of the acl parent as manager. The LEFT JOIN keeps principals whose parent is not a
		// principal.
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
		// Lists enabled scos of the account with their type label, taken by joining the icon to
		// the type enum. Both type and icon columns carry that label.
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
		// One row per transcript with a principal in the account, with its sco and the readable
		// status name from the status enum.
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
		// Lists live sessions, meaning assets with no end, whose active host has status 'A' in the
		// builder zone. A backup host with status 'B' that is unexpired in the same zone is
		// attached when present. current_user_count counts status-I transcripts. peak_user_count
		// is the largest stored count since the asset started. The zone is bound twice: once for
		// the backup subquery and once for the active host.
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
		// scoIds is written into the IN clause as given. Only the four permissions and the account
		// are bound. Rows are per sco, permission, principal and depth, as in
		// getReportEventSummary.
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

		// Uses the same bucket sums as getReportQuizQuestionDistribution, restricted to the
		// principal's newest P/F/C/I transcript on the sco. Here score is MAX(score), with no
		// fallback to score_raw. With no such transcript, nothing matches and no rows are
		// returned.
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
		// The duration is normalised by toNumericLiteral before it goes into the text, where
		// CURRENT_TIMESTAMP - n subtracts n days. "7" covers a week, and " 1.5 " becomes 1.5, or
		// 36 hours. A non-numeric value throws before any SQL is prepared.
		duration = toNumericLiteral(duration);
		Statement ps = ctx.prepareStatement("SELECT TOP 10 scos.sco_id, scos.name,"
				+ " (SELECT count(DISTINCT tr.principal_id)" + "      FROM pps_transcripts tr" + "     WHERE" + "         tr.sco_id = scos.sco_id AND"
				+ "         tr.status = 'P' AND" + "         tr.date_created > CURRENT_TIMESTAMP - " + duration + ") as num_passed,"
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
		// Five sco binds in text order: the enrollee subquery's acl, the ISNULL fallback sco, P1's
		// acl, the S sco, and the NOT EXISTS sco. The same Filter object, rFilter, is passed to
		// both statements, so both apply the same {where_sql}.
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
		// The second statement repeats the inner set without the enrollee subquery, so it has four
		// sco binds instead of five.
		int p2Idx = 0;
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		ps2.setId(++p2Idx, sco.getId(Sco.ID));
		Row ps2Row = ps2.getRow();
		// The value is written under the hyphenated key also used to read it, replacing the 0 from
		// the first query. A student with C and P transcripts is counted once here but twice in
		// total_course_completions.
		psRow.set("total-unique-course-completions", ps2Row.getLong("total-unique-course-completions"));

		return psRow;
	}

	public static Row getReportCurriculumStatus(Context ctx, Sco sco) throws Exception {
		Row result = null;
		// Uses the same configuration switch as the other dispatchers. The procedure variant
		// receives only the sco id and account.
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
		// Six sco binds cover the two date subqueries, the NOT IN list and the tall filters, in
		// text order. The account closes the enrollee subquery.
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
		// new BigDecimal rejects anything that is not a number with a NumberFormatException.
		// toPlainString avoids exponent notation, so "1E+1" is written as "10", a form the SQL
		// text can use.
		return new BigDecimal(value.trim()).toPlainString();
	}

	/*
	 * Data abstraction layer for reports
	 */
    
    /*
     * get curriculum status from SP
     */
    public static Row getReportCurriculumStatusSP(Context ctx, Sco sco) throws Exception {
        // Both arguments are bound by fixed position. The procedure receives the sco id and the
        // context account, not an account read from the sco.
        Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportCurriculumStatus(?,?)}");
        ps.setId(1, sco.getId(Sco.ID));
        ps.setId(2, ctx.getAccount());
        return ps.getRow();
    }

    // Getting list of trainings taken by the user for user report
    public static Rows getReportUserTrainingsTaken(Context ctx, Principal principal, ActionRequest req) throws Exception {
        // The account id is read from the principal's fetched row, so the list is scoped to the
        // principal's own account rather than the context account.
        Row accountInfo = ctx.fetch(principal);
        // For each sco, the principal's newest C/P/F/I transcript is used. attempts counts those
        // transcripts for type-0 scos and is '' otherwise. from_curriculum is 'true' when a
        // transcript on a non-type-16 child sco carries the ticket 'l-' plus this ticket. Only
        // enabled scos of types 0, 3 and 14 rolled up under trees of type 1 or 8 are listed.
        final String SQL = "SELECT * FROM (SELECT DISTINCT "
                + "tr.transcript_id, s.name, s.description, "
                + "s.max_retries, s.sco_id, s.type, "
                + "s.icon, s.url_path, (SELECT value FROM pps_acl_fields WHERE "
                + "   acl_id = s.sco_id AND field_id = 4) as sco_tag, tr.status, "
                + "    (CASE tr.status "
                + "       WHEN 'P' THEN tr.transcript_id "
                + "       WHEN 'C' THEN tr.transcript_id "
                + "       END) AS certificate, tr.score, tr.max_score, "
                + "tr.date_created as date_taken, tr.permission_id, "
                + "CASE WHEN s.type=0 THEN tr.attempts ELSE '' END AS attempts, "
                + "CASE WHEN ((select count(*) from pps_transcripts tr1, pps_scos scos1 "
                + "            where s.sco_id = scos1.source_sco_id "
                + "            and tr1.sco_id = scos1.sco_id "
                + "            and scos1.type != 16 "
                + "            and tr1.ticket = ('l-' + tr.ticket))>0) "
                + "\t  then 'true' else 'false' end AS from_curriculum "
                + "FROM pps_scos s with (index (pk_pps_scos)), (SELECT "
                + "t.transcript_id, t.ticket, t.sco_id, t.principal_id, "
                + "t.date_created, t.status, t.score, t.max_score, "
                + "t.permission_id, x.attempts "
                + "FROM pps_transcripts t, "
                + "(SELECT MAX(date_created) as date_created, COUNT(date_created) as attempts, "
                + "sco_id, principal_id FROM pps_transcripts "
                + "WHERE principal_id =? "
                + "    AND status IN ('C' , 'P' , 'F' , 'I') "
                + "GROUP BY sco_id, principal_id) x "
                + "WHERE t.date_created = x.date_created AND t.principal_id = x.principal_id "
                + "AND t.sco_id = x.sco_id AND t.status IN ('C' , 'P' , 'F' , 'I')) tr, "
                + "pps_trees t, "
                + "pps_acl_rollup r "
                + "WHERE s.sco_id = tr.sco_id "
                + "AND tr.principal_id = ? "
                + "AND s.type IN (0,3,14) "
                + "AND s.sco_id = r.acl_id "
                + "AND r.parent_acl_id = t.tree_id "
                + "AND t.type IN (1, 8) "
                + "AND s.account_id = ? "
                + "AND s.disabled IS NULL) x "
                + "WHERE 1 = 1 ";  //where prefix added to add the filter string seamlessly
        
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));
        ps.setId(1, principal);
        ps.setId(2, principal);
        ps.setId(3, accountInfo.getId(Account.ID));
        return ps.getRows();
    }

    // Getting list of trainings for personal report
    public static Rows getReportMyTraining(Context ctx, Principal principal, ActionRequest req) throws Exception {        
         // Only a stored-procedure path exists for this report. The filter reaches it as SQL text.
         Filter filter = new Filter(req);
         String filterSql = filter.toSql(ctx); 
         Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportMyTraining(?,?,?)}");             
         ps.setId(1, ctx.getAccount());
         ps.setId(2, principal);
         ps.setString(3,filterSql);
         return ps.getRows();
    }
    
    // Getting list of transcripts for user report
    public static Rows getReportUserTrainingTranscripts(Context ctx, Principal principal, ActionRequest req) throws Exception {
        final String SQL = "SELECT * FROM (" + 
                "    SELECT" + 
                "        MAX(all_trans.transcript_id) AS transcript_id," + 
                "        MAX(prin_sco_trans_max_date_etc.name) AS name," + 
                "        prin_sco_trans_max_date_etc.sco_id," + 
                "        MAX(prin_sco_trans_max_date_etc.url_path) AS url_path," + 
                "        prin_sco_trans_max_date_etc.principal_id," + 
                "        prin_sco_trans_max_date_etc.status," + 
                "        MAX(prin_sco_trans_max_date_etc.login) AS login," + 
                "        MAX(prin_sco_trans_max_date_etc.score) AS score," + 
                "        MAX(prin_sco_trans_max_date_etc.max_score) AS max_score," + 
                "        MAX(prin_sco_trans_max_date_etc.date_taken) AS date_taken," + 
                "        MAX(all_trans.transcript_id) AS certificate," + 
                "        MAX(prin_sco_trans_max_date_etc.principal_name) AS principal_name," + 
                "        (SELECT value FROM pps_acl_fields WHERE" +
                "            acl_id = prin_sco_trans_max_date_etc.sco_id AND field_id = 4) as sco_tag," +
                "        MAX(prin_sco_trans_max_date_etc.sco_id_type) AS sco_id_type," + 
                "        MAX(prin_sco_trans_max_date_etc.icon) AS icon" +
                "    FROM" + 
                "        pps_transcripts all_trans," + 
                "        (" + 
                "         SELECT" + 
                "            p.principal_id," + 
                "            scos.sco_id," + 
                "            t.status," + 
                "            MAX(scos.name) AS name," + 
                "            MAX(scos.url_path) AS url_path," + 
                "            MAX(p.login) AS login," + 
                "            MAX(t.score) AS score," + 
                "            MAX(t.max_score) AS max_score," + 
                "            MAX(t.date_created) AS date_taken," + 
                "            MAX(p.name) AS principal_name," + 
                "            (SELECT value FROM pps_acl_fields WHERE" +
                "                acl_id = scos.sco_id AND field_id = 4) as sco_tag," +
                "            MAX(scos.type) AS sco_id_type," + 
                "            MAX(scos.icon) AS icon" +
                "         FROM pps_transcripts t, pps_principals p," + 
                "            pps_scos scos" + 
                "         WHERE t.principal_id = p.principal_id" + 
                "            AND t.sco_id = scos.sco_id" + 
                "            AND t.status IN ('C', 'P')" + 
                "            AND t.principal_id = ?" + 
                "         GROUP BY" + 
                "            scos.sco_id, p.principal_id, t.status" + 
                "        ) prin_sco_trans_max_date_etc" + 
                "    WHERE" + 
                "        prin_sco_trans_max_date_etc.sco_id = all_trans.sco_id" + 
                "        AND prin_sco_trans_max_date_etc.principal_id = all_trans.principal_id" + 
                "        AND prin_sco_trans_max_date_etc.status = all_trans.status" + 
                "        AND prin_sco_trans_max_date_etc.date_taken = all_trans.date_created" + 
                "    GROUP BY" + 
                "        prin_sco_trans_max_date_etc.sco_id," + 
                "        prin_sco_trans_max_date_etc.principal_id," + 
                "        prin_sco_trans_max_date_etc.status" + 
                "    UNION ALL" + 
                "    SELECT" + 
                "        t.transcript_id," + 
                "        scos.name AS name," + 
                "        scos.sco_id," + 
                "        scos.url_path," + 
                "        p.principal_id," + 
                "        t.status AS status," + 
                "        p.login," + 
                "        t.score," + 
                "        t.max_score," + 
                "        t.date_created AS date_taken," + 
                "        NULL AS certificate," + 
                "        p.name AS principal_name," + 
                "        (SELECT value FROM pps_acl_fields WHERE" +
                "            acl_id = scos.sco_id AND field_id = 4) as sco_tag," +
                "        scos.type as sco_id_type," + 
                "        scos.icon" +
                "    FROM pps_transcripts t, pps_principals p," + 
                "        pps_scos scos" + 
                "    WHERE t.principal_id = p.principal_id" + 
                "        AND t.sco_id = scos.sco_id" + 
                "        AND t.status NOT IN ('D', 'C', 'P')" + 
                "        AND t.principal_id = ?" +
                ") t"
            + " WHERE 1=1"; //adding the string seamlessly
        
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));                
        ps.setId(1, principal);
        ps.setId(2, principal);
        return ps.getRows();
    }

    // Getting list of enrollees for training report page
    public static Rows getReportTrainingEnrollees(Context ctx, Sco sco, ActionRequest req) throws Exception {                
        final String SQL = "SELECT * FROM ("
            + "  SELECT"
            + "    prin_tran_info.transcript_id,"
            + "    ? AS sco_id,"
            + "    enrollees.principal_id,"
            + "    ISNULL(prin_tran_info.status, 'N') AS status,"
            + "    prin_tran_info.score,"
            + "    prin_tran_info.max_score,"
            + "    prin_tran_info.certificate,"
            + "    prin_tran_info.attempts,"
            + "    enrollees.login,"
            + "    prin_tran_info.date_created,"
            + "    enrollees.name AS principal_name"
            + "  FROM"
            + "   ("
            + "    SELECT"
            + "        prin_status_date_attempts_etc.principal_id,"
            + "        prin_status_date_attempts_etc.attempts,"
            + "        all_trans.status,"
            + "        prin_status_date_attempts_etc.score,"
            + "        prin_status_date_attempts_etc.max_score,"
            + "        prin_status_date_attempts_etc.date_created,"
            + "        ("
            + "         CASE all_trans.status"
            + "             WHEN 'C' THEN MAX(transcript_id)"
            + "             WHEN 'P' THEN MAX(transcript_id)"
            + "             ELSE MAX(transcript_id)"
            + "         END"
            + "        ) AS transcript_id,"
            + "        ("
            + "         CASE all_trans.status"
            + "             WHEN 'C' THEN MAX(transcript_id)"
            + "             WHEN 'P' THEN MAX(transcript_id)"
            + "             ELSE NULL"
            + "         END"
            + "        ) AS certificate"
            + "    FROM"
            + "        ("
            + "            SELECT"
            + "                principal_id,"
            + "                SUM(c_attempts + f_attempts) AS attempts,"
            + "                (CASE"
            + "                    WHEN MAX(c_date_created) IS NOT NULL THEN 'C'"
            + "                    WHEN MAX(p_date_created) IS NOT NULL THEN 'P'"
            + "                    WHEN MAX(i_date_created) IS NOT NULL THEN"
            + "                    (CASE"
            + "                        WHEN MAX(f_date_created) IS NOT NULL THEN"
            + "                            (CASE"
            + "                                WHEN MAX(i_date_created) >= MAX(f_date_created) THEN 'I'"
            + "                                ELSE 'F'"
            + "                             END)"
            + "                        ELSE 'I'"
            + "                     END)"
            + "                    WHEN MAX(f_date_created) IS NOT NULL THEN 'F'"
            + "                    ELSE 'N'"
            + "                 END) AS status,"
            + "                (CASE"
            + "                    WHEN MAX(c_date_created) IS NOT NULL THEN MAX(c_date_created)"
            + "                    WHEN MAX(p_date_created) IS NOT NULL THEN MAX(P_date_created)"
            + "                    WHEN MAX(i_date_created) IS NOT NULL THEN"
            + "                    (CASE"
            + "                        WHEN MAX(f_date_created) IS NOT NULL THEN"
            + "                            (CASE"
            + "                                WHEN MAX(i_date_created) >= MAX(f_date_created) THEN MAX(i_date_created)"
            + "                                ELSE MAX(f_date_created)"
            + "                             END)"
            + "                        ELSE MAX(i_date_created)"
            + "                     END)"
            + "                    WHEN MAX(f_date_created) IS NOT NULL THEN MAX(f_date_created)"
            + "                    ELSE NULL"
            + "                 END) AS date_created,"
            + "                MAX(score) AS score,"
            + "                MAX(max_score) AS max_score"
            + "            FROM"
            + "                ("
            + "                    SELECT"
            + "                        principal_id,"
            + "                        status,"
            + "                        (CASE status"
            + "                            WHEN 'C' THEN 1"
            + "                            WHEN 'P' THEN 1"
            + "                            ELSE 0"
            + "                         END) AS c_attempts,"
            + "                        (CASE status"
            + "                            WHEN 'F' THEN COUNT(*)"
            + "                            ELSE 0"
            + "                         END) AS f_attempts,"
            + "                        (CASE status"
            + "                            WHEN 'C' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS c_date_created,"
            + "                        (CASE status"
            + "                            WHEN 'P' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS p_date_created,"
            + "                        (CASE status"
            + "                            WHEN 'F' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS f_date_created,"
            + "                        (CASE status"
            + "                            WHEN 'I' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS i_date_created,"
            + "                        MAX(score) AS score,"
            + "                        MAX(max_score) AS max_score"
            + "                    FROM"
            + "                        pps_transcripts"
            + "                    WHERE"
            + "                        sco_id = ?"
            + "                        AND principal_id IS NOT NULL"
            + "                        AND status IN ('I', 'F', 'P', 'C')"
            + "                    GROUP BY"
            + "                        principal_id,"
            + "                        status"
            + "                ) prin_trans_by_status"
            + "            GROUP BY prin_trans_by_status.principal_id"
            + "        ) prin_status_date_attempts_etc"
            + "    LEFT OUTER JOIN"
            + "        ("
            + "            SELECT"
            + "                *"
            + "            FROM"
            + "                pps_transcripts"
            + "            WHERE"
            + "                SCO_ID = ?"
            + "                AND PRINCIPAL_ID IS NOT NULL"
            + "                AND status IN ('I', 'F', 'P', 'C')"
            + "        ) all_trans"
            + "    ON"
            + "        all_trans.principal_id = prin_status_date_attempts_etc.principal_id"
            + "        AND all_trans.status = prin_status_date_attempts_etc.status"
            + "        AND all_trans.date_created = prin_status_date_attempts_etc.date_created"
            + "    GROUP BY"
            + "        prin_status_date_attempts_etc.principal_id,"
            + "        all_trans.status,"
            + "        prin_status_date_attempts_etc.attempts,"
            + "        prin_status_date_attempts_etc.score,"
            + "        prin_status_date_attempts_etc.max_score,"
            + "        prin_status_date_attempts_etc.date_created"
            + "  ) prin_tran_info "
            + "  RIGHT OUTER JOIN"
            + "  ("
            + "    SELECT"
            + "        distinct"
            + "        p.principal_id,"
            + "        p.name,"
            + "        p.login"
            + "    FROM"
            + "        pps_acl_entries as a,"
            + "        pps_group_member_rollup g,"
            + "        pps_principals p"
            + "    WHERE"
            + "        a.principal_id = g.group_id"
            + "        AND g.principal_id = p.principal_id"
            + "        AND p.has_children = 0"
            + "        AND p.disabled IS NULL"
            + "        AND a.permission_id IN (2, 10, 14, 22)"
            + "        AND p.principal_id > 0"
            + "        AND a.acl_id = ?"
            + "  ) enrollees"
            + "   ON enrollees.principal_id = prin_tran_info.principal_id) x WHERE 1=1"; //added where  +filter
    
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));
        int paramIndex = 0;
        // Four sco binds: the sco id echoed as a result column, the grouped transcript subquery,
        // the all_trans subquery, and the enrollees' acl id.
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        return ps.getRows();
    }
        
    // Getting list of transcripts for training report page
    public static Rows getReportTrainingTranscripts(Context ctx, Sco sco, ActionRequest req) throws Exception {
        // The joins to user sessions and users require a session with a user, so guest transcripts
        // are never listed. The sco object itself is bound.
        final String SQL ="SELECT * FROM (SELECT t.transcript_id," 
                + "scos.name AS name, " 
                + "    scos.sco_id, " 
                + "    p.principal_id, " 
                + "    t.status AS status, " 
                + "    p.login, " 
                + "    t.score, " +
                "    t.date_created AS date_taken, " + 
                "    (CASE t.status " + 
                "       WHEN 'P' THEN t.transcript_id " + 
                "       WHEN 'C' THEN t.transcript_id " + 
                "       END) AS certificate, " +
                "    p.name AS principal_name, " +
                "    (SELECT value FROM pps_acl_fields WHERE " +
                "       acl_id = scos.sco_id AND field_id = 4) as sco_tag, "+
                "  scos.type, " +
                "   scos.icon " +
                "FROM pps_transcripts t, pps_user_sessions s, pps_principals p, " + 
                "    pps_users u, pps_scos scos " +
                "WHERE t.session_id = s.session_id " +
                "    AND s.user_id = p.principal_id " + 
                "    AND s.user_id = u.user_id " + 
                "    AND t.sco_id = scos.sco_id " + 
                "    AND t.sco_id = ? ) t "
            + "WHERE 1=1"; //where prefix added to add the filter string seamlessly
        
        Statement ps = ctx.prepareStatement(SQL,new Filter(req));
        ps.setId(1, sco);
        return ps.getRows();
    }
    
    // Getting number of enrollees
    public static Row getReportCourseEnrollees(Context ctx, Sco sco) throws Exception {
        // Counts distinct type-0 principals reached through group rollup from entries with
        // permission 2 on the sco.
        Statement ps = ctx.prepareStatement(
                "SELECT COUNT(DISTINCT P.PRINCIPAL_ID) AS NUM_ENROLLEES " 
                + " FROM pps_acl_entries AS A WITH (INDEX(PK2_PPS_ACL_ENTRIES))," 
                + " PPS_GROUP_MEMBER_ROLLUP G, PPS_PRINCIPALS P WHERE A.ACL_ID = ? AND A.PRINCIPAL_ID = G.GROUP_ID" 
                + " AND G.PRINCIPAL_ID = P.PRINCIPAL_ID" 
                + " AND P.TYPE = 0 AND P.DISABLED IS NULL AND A.PERMISSION_ID = 2");
        
        ps.setId(1, sco.getId(Sco.ID));
        return ps.getRow();
    }
    
    // Get data for personal calendar
    public static Rows getReportMyCalendar(Context ctx, Principal principal, ActionRequest req) throws Exception {
            // Lists enabled scos on which the principal's groups hold permission 2, 10 or 22.
            // completed is 'true' when the newest C/P/F/I transcript has status C, P or F. url
            // joins the account domain and url_path with '||'. The principal is bound twice, for
            // the status lookup and the group rollup, then the account.
            String SQL = "SELECT t.*, a.DOMAIN_NAME || t.URL_PATH as url FROM (SELECT s.sco_id, s.name, s.description, s.account_id, "
                      + "s.date_created, s.date_modified, s.date_begin, s.date_end, "
                      + "s.type, s.icon, af.value as sco_tag, s.url_path, case when (s.date_end < current_timestamp) then 'true' else 'false' end AS expired, MAX(e.permission_id) as permission_id, CASE ts.STATUS "
                      + "    WHEN 'C' THEN 'true' "
                      + "    WHEN 'P' THEN 'true' "
                      + "    WHEN 'F' THEN 'true' "
                      + "    ELSE 'false' END AS completed "
                      + "FROM PPS_SCOS s " 
                      + "JOIN PPS_ACL_ENTRIES e ON e.ACL_ID=s.SCO_ID " 
                      + "OUTER APPLY (SELECT value FROM pps_acl_fields WHERE acl_id = s.sco_id " 
                      + " AND field_id = 4"
                      + ") af "
                      + "OUTER APPLY (SELECT TOP 1 status FROM pps_transcripts t1 WHERE t1.sco_id = s.sco_id AND t1.principal_id=? "
                      + "AND status IN ('C' , 'P' , 'F' , 'I') ORDER BY DATE_CREATED DESC) ts "
                      + "WHERE e.principal_id IN (SELECT DISTINCT group_id FROM PPS_GROUP_MEMBER_ROLLUP where PRINCIPAL_ID=?) "
                      + "AND e.permission_id IN (2, 10, 22) AND s.disabled IS NULL GROUP BY " 
                      + "s.sco_id, " 
                      + "s.name, " 
                      + "s.description, s.date_created, s.date_modified, s.date_begin, s.date_end, " 
                      + "s.type, s.icon, s.account_id, " 
                      + "s.url_path, af.value, ts.status) t JOIN PPS_ACCOUNTS a ON a.ACCOUNT_ID = t.ACCOUNT_ID WHERE a.ACCOUNT_ID=? ";
                      
            Statement ps = ctx.prepareStatement(SQL, new Filter(req));
            ps.setId(1,principal);
            ps.setId(2,principal);
            ps.setId(3,ctx.getAccount());
            return ps.getRows();
    }
    
    // Group names for a comma separated list of group ids, one bind parameter per id
    public static Rows getGroupNamesByIds(Context ctx, String groupIDs) throws Exception {
        // Builds one placeholder per comma-separated id, so "4,9,12" becomes "?, ?, ?", and binds
        // each piece in the same order. The table name comes from GroupReport's fact table rather
        // than a fixed name.
        String[] gIds = groupIDs.split(",");
        StringBuilder listParams = new StringBuilder();
        int ii = 0;
        for(String gid : gIds){
           if( ii >0 ){
              listParams.append(", ?");
           }else{
               listParams.append("?");
           }
           ii++;
        }

        String SQL = "SELECT group_name FROM " + new GroupReport().getFactTable()
                    + " WHERE group_id in (" + listParams + ")";
        Statement ps = ctx.prepareStatement(SQL);
        int pp =1;
        for(String gid : gIds){
           ps.setLong(pp++, gid);
        }
        return ps.getRows();
    }

    // Peak concurrent learners and denied users per interval of the given granularity
    public static Rows getReportConcurrentLearner(Context ctx, Date startDate, Date endDate, String granuality, int maxrecursion, Id accountId) throws Exception
    {
        // the granularity is written into the SQL text, so only a plain datepart word is accepted
        if (granuality != null && !granuality.matches("[A-Za-z]*")) {
            throw new IllegalArgumentException("Invalid granularity: " + granuality);
        }
        // The recursive CTE starts one interval at startDate and keeps adding one granularity step
        // while TO_DATE is before endDate. WRAP_INTERVALS clamps the edges to the range. For
        // example, a day step over 2.5 days yields three intervals, with the last ending at
        // endDate. The OPTION caps the recursion at maxrecursion, and a range needing more steps
        // makes the statement fail.
        Statement ps = ctx.prepareStatement(
                          "WITH INTERVALS (FROM_DATE, TO_DATE) AS ( "
                          + "SELECT CAST( ? AS DATETIME ) as FROM_DATE, "
                          + "DATEADD(" + granuality  + ", 1, CAST( ? AS DATETIME )) AS TO_DATE "
                          + "UNION ALL "
                          + "SELECT TO_DATE, DATEADD(" + granuality + ", 1, TO_DATE) "
                          + "FROM INTERVALS "
                          + "WHERE TO_DATE < ? ), "
                          + "WRAP_INTERVALS AS ( "
                          + "SELECT DISTINCT "
                          + "(CASE WHEN i.FROM_DATE < ? THEN CAST( ? AS DATETIME ) ELSE i.FROM_DATE END) AS [FROM_DATE], "
                          + "(CASE WHEN (i.TO_DATE > ? OR i.TO_DATE IS NULL) THEN CAST( ? AS DATETIME ) ELSE i.TO_DATE END) AS [TO_DATE] "
                          + "FROM INTERVALS i ) "
                          + "SELECT i.FROM_DATE, i.TO_DATE, "
                          + " MAX(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE THEN l.RESERVED_LICENSES ELSE 0 END) AS PEAK_CONCURRENT_LEARNERS, "
                          + "SUM(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE AND l.STATUS = 'D' THEN 1 ELSE 0 END) AS USERS_DENIED "
                          + "FROM PPS_TRAINING_LICENSE_ACTIVITY l, WRAP_INTERVALS i WHERE ACCOUNT_ID = ? AND l.START_DATE >= ?"
                          + "GROUP BY i.FROM_DATE, i.TO_DATE ORDER BY FROM_DATE OPTION (MAXRECURSION " + maxrecursion +") ");
        
          
        // Nine binds follow text order: the start twice for the anchor row, end for the recursion
        // stop, start twice and end twice for the clamps, then the account and the final
        // START_DATE lower bound.
        ps.setDate(1, startDate);
        ps.setDate(2, startDate);
        ps.setDate(3, endDate);
        ps.setDate(4, startDate);
        ps.setDate(5, startDate);
        ps.setDate(6, endDate);
        ps.setDate(7, endDate);
        ps.setId(8, accountId);
        ps.setDate(9, startDate);
        return ps.getRows();
    }

    // Used and denied licenses per interval for the graph, from the stored procedure when configured
    public static Rows getPeakConcurrentLearnersForGraph(Context ctx, Date startDate, Date endDate, String granuality, int maxrecursion, Id accountId) throws Exception
    {
        Rows rows = null;
        // The stored procedure receives granularity and maxrecursion as strings. The inline branch
        // writes them into the SQL text after the same letters-only check used in
        // getReportConcurrentLearner.
        if( ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getPeakConcurrentLearnersForGraph")){
            Statement ps = ctx.prepareStatement("{call ReportingDAL_getPeakConcurrentLearnersForGraph(?,?,?,?,?)}");
            ps.setDate(1, startDate);  
            ps.setDate(2, endDate);
            ps.setId(3, accountId);
            ps.setString(4, granuality);
            ps.setString(5, String.valueOf(maxrecursion));
            rows = ps.getRows();
        }else{
            // the granularity is written into the SQL text, so only a plain datepart word is accepted
            if (granuality != null && !granuality.matches("[A-Za-z]*")) {
                throw new IllegalArgumentException("Invalid granularity: " + granuality);
            }
            // Same intervals as getReportConcurrentLearner, but columns are named name, used and
            // denied. There is no START_DATE >= start condition, so only eight binds are needed.
            Statement ps = ctx.prepareStatement(
                              "WITH INTERVALS (FROM_DATE, TO_DATE) AS ( "
                              + "SELECT CAST( ? AS DATETIME ) as FROM_DATE, "
                              + "DATEADD(" + granuality + ", 1, CAST( ? AS DATETIME )) AS TO_DATE "
                              + "UNION ALL "
                              + "SELECT TO_DATE, DATEADD(" + granuality + ", 1, TO_DATE) "
                              + "FROM INTERVALS "
                              + "WHERE TO_DATE < ? ), "
                              + "WRAP_INTERVALS AS ( "
                              + " SELECT DISTINCT "
                              + "(CASE WHEN i.FROM_DATE < ? THEN CAST( ? AS DATETIME ) ELSE i.FROM_DATE END) AS [FROM_DATE], "
                              + "(CASE WHEN (i.TO_DATE > ? OR i.TO_DATE IS NULL) THEN CAST( ? AS DATETIME ) ELSE i.TO_DATE END) AS [TO_DATE] "
                              + "FROM INTERVALS i ) "
                              + "SELECT i.FROM_DATE AS name, "
                              + " MAX(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE THEN l.RESERVED_LICENSES ELSE 0 END) AS used, "
                              + "SUM(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE AND l.STATUS = 'D' THEN 1 ELSE 0 END) AS denied "
                              + "FROM PPS_TRAINING_LICENSE_ACTIVITY l, WRAP_INTERVALS i WHERE ACCOUNT_ID = ? "
                              + "GROUP BY i.FROM_DATE, i.TO_DATE ORDER BY FROM_DATE OPTION (MAXRECURSION "+ maxrecursion +") ");
              
            ps.setDate(1, startDate);
            ps.setDate(2, startDate);
            ps.setDate(3, endDate);
            ps.setDate(4, startDate);
            ps.setDate(5, startDate);
            ps.setDate(6, endDate);
            ps.setDate(7, endDate);
            ps.setId(8, accountId);
            rows = ps.getRows();
        }   
        return rows;
    }

    /*
     * get layout changes interactions
     */
    public static Row getEventLayoutChanges(Context ctx, Id scoId) throws Exception {
        // TOP 1 has no ORDER BY, so if a sco has several layout rows, any one of them may come
        // back.
        Statement ps = ctx.prepareStatement("Select TOP 1 JSON_QUERY(LAYOUT_INTERACTION_DATA,'$') as layoutchanges, SCO_ID from PPS_LAYOUT_INTERACTIONS where SCO_ID = ?");
        ps.setId(1, scoId);
        return ps.getRow();
    }

	// Reporting queries that read license, quiz, poll, chat, file, weblink and session data
	// for accounts, assets and meetings, and the updates that write pod interaction data.
	
    public static Rows getReportForUsersDenied(Context ctx,Date startDate,Date endDate,Id accounId) throws Exception{       
        // Lists denied activity lying strictly inside the window: it must start after startDate
        // and end before endDate. The LEFT JOINs keep denials whose session has no user, with null
        // user columns.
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
    
    public static Rows getPeakConcurrentLearner(Context ctx,Date startDate,Date endDate,Id accounId) throws Exception{       
        // ISNULL makes both values 0 when nothing matches, so the single row is always numeric.
        // Activity still open, with a null END_DATE, is included.
        Statement ps = ctx.prepareStatement("SELECT ISNULL(MAX(RESERVED_LICENSES), 0) as peak, ISNULL(SUM(CASE WHEN STATUS = 'D' THEN 1 ELSE 0 END), 0) AS denied FROM PPS_TRAINING_LICENSE_ACTIVITY WHERE START_DATE > ? AND (END_DATE < ? OR END_DATE IS NULL) AND ACCOUNT_ID = ? ");
        ps.setDate(1, startDate);
        ps.setDate(2, endDate);
        ps.setId(3, accounId);
        return ps.getRows();
    }
    
	public static Rows getMarketoBulkReport(Context ctx) throws Exception{       
        // Runs a parameterless stored procedure and returns its rows unchanged. No Filter or binds
        // apply.
        Statement ps = ctx.prepareStatement("{call CreateComprehensiveMarketoReport()}");
        return ps.getRows();
    }
	
	public static Rows getEventQuizList(Context ctx, Id eventId, Rows rowsMeetingsAssetList) throws Exception{
		// The asset ids are read from the asset-id column and written into the IN clause. Each
		// quiz's timed flag, start, end and duration come from four separate field subqueries,
		// bound in that order before the quiz type.
		String assetIdString = DBUtilityQueries.columnToCsvString(rowsMeetingsAssetList.toList(), "asset-id");
        Statement ps = ctx.prepareStatement("SELECT ai.INTERACTION_ID, ai.DESCRIPTION, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as istimed, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as startdate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as enddate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as timedduration "
        		+ "from PPS_ASSET_INTERACTIONS ai "
        		+ "where  ai.ASSET_ID in ( " + assetIdString + " ) and ai.INTERACTION_TYPE = ?");
        int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_END_TIME);
		ps.setLong(++paramIndex, FieldName.AF_TIMED_QUIZ_DURATION);
		ps.setLong(++paramIndex, AssetInteraction.TYPE_QUIZ);
        return ps.getRows();
	}
	
    public static Rows getSessionQuizList(Context ctx,Id scoId,Id meetingId) throws Exception{
        // Same columns as getEventQuizList, but for the single meeting asset that is bound after
        // the four field ids.
        Statement ps = ctx.prepareStatement("SELECT ai.INTERACTION_ID, ai.DESCRIPTION, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as istimed, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as startdate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as enddate, "
        		+ "(Select af.value  from PPS_ACL_FIELDS af where af.acl_id = ai.interaction_id and  af.field_id = ?) as timedduration "
        		+ "from PPS_ASSET_INTERACTIONS ai "
        		+ "where  ai.ASSET_ID = ?  and ai.INTERACTION_TYPE = ?");
        int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_START_TIME);
		ps.setLong(++paramIndex, FieldName.AF_NATIVE_QUIZ_END_TIME);
		ps.setLong(++paramIndex, FieldName.AF_TIMED_QUIZ_DURATION);
		ps.setId(++paramIndex, meetingId);
		ps.setLong(++paramIndex, AssetInteraction.TYPE_QUIZ);
        return ps.getRows();
    }
    
    public static Rows getQuizQuestionsAnswers(Context ctx,Rows quizList) throws Exception{
    	// The quiz ids come from the interaction-id column and are written into the text. The
    	// result pairs each question with each of its defined answers.
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizList.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select ai.interaction_id,ai.source_interaction_id, ai.interaction_type,ai.description as question, ar.response,ar.description as answer,ar.display_seq, ar.native_quiz_correct_answer " +
        									" from pps_asset_responses ar , pps_asset_interactions ai" +
        									" where ar.interaction_id = ai.interaction_id and ai.source_interaction_id in ( " + interactionsIdString + " )");
        return ps.getRows();
    }
    
    public static Row getQuizAttemptDetail(Context ctx,Id quizId) throws Exception{
    	// Over all questions of the quiz, counts distinct transcripts with any detail, and those
    	// with a non-null response. Grouping by the quiz id gives one row.
    	Statement ps = ctx.prepareStatement("SELECT COUNT(DISTINCT td1.transcript_id) AS participants," +
    			" COUNT(DISTINCT CASE WHEN td1.response IS NOT NULL THEN td1.TRANSCRIPT_ID ELSE NULL END) AS submissions," +
    			" ai.SOURCE_INTERACTION_ID" +
    			" FROM pps_transcript_details td1 ," +
    			" PPS_ASSET_INTERACTIONS ai WHERE td1.interaction_id = ai.INTERACTION_ID and ai.INTERACTION_ID in (select INTERACTION_ID from PPS_ASSET_INTERACTIONS where SOURCE_INTERACTION_ID = ? ) group by ai.SOURCE_INTERACTION_ID;");
    	ps.setId(1, quizId);
    	return ps.getRow();
    }
    
    public static Rows getQuizQuestions(Context ctx,Rows quizList) throws Exception{
    	// Lists the questions of all supplied quizzes in interaction id order. The ids are written
    	// into the text.
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizList.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select ai.interaction_id,ai.source_interaction_id, ai.interaction_type,ai.description as question"
        		+ " from pps_asset_interactions ai"
        		+ " where ai.source_interaction_id in ( " + interactionsIdString + " ) ORDER BY ai.interaction_id");
        return ps.getRows();
    }
    
    public static Rows getQuizQuestionAnswers(Context ctx,Rows questionList) throws Exception{
    	// Here the ids are question ids, not quiz ids. The answers of those questions come back
    	// ordered by response value.
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(questionList.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select ai.interaction_id,ai.source_interaction_id, ai.interaction_type, ar.response,ar.description, ar.display_seq, ar.native_quiz_correct_answer " +
							        "from pps_asset_responses ar , pps_asset_interactions ai" +
							        " where ar.interaction_id = ai.interaction_id and ai.interaction_id in ( " + interactionsIdString + " ) order by ar.response");
        return ps.getRows();
    }
    
    public static Rows getQuizUserResponse(Context ctx,Rows quizQuestions) throws Exception{
    	// Every detail on the given questions is returned, with the transcript's principal, ticket
    	// and session, so anonymous answers can be linked through their session.
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizQuestions.toList(), "interaction-id");
        Statement ps = ctx.prepareStatement("select td.TRANSCRIPT_ID, t.PRINCIPAL_ID, td.INTERACTION_ID, td.SCORE, td.RESPONSE, td.DATE_MODIFIED, ai.SOURCE_INTERACTION_ID, ai.INTERACTION_TYPE,t.TICKET, t.SESSION_ID from "
        		+ "PPS_TRANSCRIPT_DETAILS td, PPS_TRANSCRIPTS t, PPS_ASSET_INTERACTIONS ai where ai.INTERACTION_ID= td.INTERACTION_ID and td.transcript_id = t.transcript_id and td.interaction_id in ("+interactionsIdString+")");
        return ps.getRows();
    }
    
    public static Rows getQuizLeaderBoardDetail(Context ctx,Rows quizzes) throws Exception{
    	String interactionsIdString = DBUtilityQueries.columnToCsvString(quizzes.toList(), "interaction-id");
        // Groups by quiz, principal and session, so anonymous users stay separate by session.
        // quiz_score sums the scores. incorrect counts answered, score-0 rows that are not
        // open-ended. date_end is the latest detail change. The highest scores come first.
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
        ps.setLong(1, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }
    
    public static Rows getSessionUserWithTicket(Context ctx,Id scoId, Id meetingId) throws Exception{
        // Returns session, principal and ticket for every transcript of the sco on the given
        // meeting asset, without any status condition.
        Statement ps = ctx.prepareStatement("SELECT SESSION_ID, PRINCIPAL_ID,TICKET from PPS_TRANSCRIPTS where SCO_ID = ? and ASSET_ID = ?;");
		int paramIndex = 0;
		ps.setId(++paramIndex, scoId);
		ps.setId(++paramIndex, meetingId);
        return ps.getRows();
    }
    
    public static Rows getSessionPollQuestions(Context ctx,Id meetingId) throws Exception{
        // Only top-level poll questions, meaning those without a source interaction, of the three
        // poll types on the meeting asset are returned.
        Statement ps = ctx.prepareStatement("select ai.INTERACTION_ID, ai.INTERACTION_TYPE, ai.DISPLAY_SEQ, ai.DESCRIPTION from PPS_ASSET_INTERACTIONS ai where ai.asset_id = ? and ai.INTERACTION_TYPE in (?,?,?) and ai.SOURCE_INTERACTION_ID is NULL ");
        int paramIndex = 0;
        ps.setId(paramIndex+1, meetingId);
        ps.setLong(paramIndex+2, AssetInteraction.TYPE_CHOICE);
        ps.setLong(paramIndex+3, AssetInteraction.TYPE_MULTIPLE_ANSWER);
        ps.setLong(paramIndex+4, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }
    
    public static Rows getSessionQnA(Context ctx,Id meetingId) throws Exception{
        // The same question/answer shape as getQandAPodQuestions, but scoped by the transcript's
        // asset instead of the sco, and with the session id added for guests.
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
    
    public static Rows getSessionChatSco(Context ctx,Row meetingSco, Row meetingAsset) throws Exception{
        // Finds transcript-icon scos sourced from the meeting and created within the meeting
        // asset's lifetime, with both bounds inclusive.
        Statement ps = ctx.prepareStatement("select  * from PPS_SCOS where SOURCE_SCO_ID = ? and icon = ? and DATE_CREATED Between ? AND ?");
        ps.setId(1, meetingSco.getId(Sco.ID));
        ps.setLong(2, Sco.ICON_TRANSCRIPT);
        ps.setDate(3, meetingAsset.getDate(Asset.DATE_CREATE));
        ps.setDate(4, meetingAsset.getDate(Asset.DATE_END));
        return ps.getRows();
    }
    
    public static Rows getSessionFileDownloads(Context ctx,Row meetingSco, Id meetingId) throws Exception{
        // Download rows for every transcript on the meeting asset. DISTINCT collapses exact
        // repeats.
        Statement ps = ctx.prepareStatement("SELECT DISTINCT t. PRINCIPAL_ID, ud.CONTENT_NAME,t.SESSION_ID, ud.DATE_CREATED" +
        									" from PPS_TRANSCRIPTS t, PPS_USER_DOWNLOAD_CONTENT ud where ud.TRANSCRIPT_ID = t.TRANSCRIPT_ID and t.ASSET_ID = ? ");
        int paramIndex = 0;
        ps.setId(paramIndex+1, meetingId);
        return ps.getRows();
    }
    
    public static Rows getSessionWeblinksReport(Context ctx, ActionRequest ar, Row meetingSco) throws Exception{
        // A click counts only if it happened while one of the user's transcripts on that sco was
        // open. A transcript with no close time never matches, because BETWEEN with a null bound
        // is not true.
        Statement ps = ctx.prepareStatement("SELECT DISTINCT wl.USER_ID, wl.WEBLINK_URL, wl.DATE_MODIFIED FROM PPS_WEBLINKS wl INNER JOIN PPS_TRANSCRIPTS t on wl.SCO_ID = t.SCO_ID AND t.PRINCIPAL_ID = wl.USER_ID "+
        									"where t.ASSET_ID = ? AND wl.DATE_MODIFIED between t.DATE_CREATED AND  t.DATE_CLOSED ");
        int paramIndex = 0;
        ps.setId(++paramIndex, ar.getId(Asset.ID));
        return ps.getRows();
    }
    
    public static void updateQnAPodInteraction(Context ctx,Id podInteractionId, JSONObject dataObj,Id meetingId,Id meetingScoId) throws Exception{
        // Sets the pod's asset and appends dataObj to the $.responses array. JSON_QUERY(?) makes
        // the bound string go in as JSON rather than as an escaped string. Each call appends
        // again, so repeating it duplicates the entry.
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
    
    public static void updateFileSharePodInteraction(Context ctx,Id podInteractionId, JSONObject dataObj,Id meetingId,Id meetingScoId) throws Exception{
        // Works like updateQnAPodInteraction, but appends to the $.files array of the file-share
        // pod.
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
    
    public static Row getSessionLayoutChanges(Context ctx,Id meetingScoId,Id meetingId) throws Exception{
        // Layout data is narrowed to one sco and one meeting asset. TOP 1 still returns any one of
        // several matches.
        Statement ps = ctx.prepareStatement("Select TOP 1 JSON_QUERY(LAYOUT_INTERACTION_DATA,'$') as layoutchanges, SCO_ID from PPS_LAYOUT_INTERACTIONS where SCO_ID = ? and ASSET_ID = ?");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingScoId);
        ps.setId(++paramIndex, meetingId);
        return ps.getRow();
    }
    
    public static Rows getSessionFileInteractions(Context ctx,Id meetingId) throws Exception{
        // Returns file-share documents keyed by the meeting asset, not the sco. These are the rows
        // whose ASSET_ID the update methods set.
        Statement ps = ctx.prepareStatement("select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as filesharedata from PPS_POD_INTERACTION_DETAIL "+
        									"where asset_id = ? and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'fileShare'");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        return ps.getRows();
    }
    
    public static Rows getSessionWeblinkInteractions(Context ctx,Id meetingId) throws Exception{
        // Returns weblinks documents keyed by the meeting asset. The text joins '?' directly to
        // 'and', with no space between them.
        Statement ps = ctx.prepareStatement("select JSON_Query(POD_INTERACTION_DETAIL_DATA, '$') as weblinkdata from PPS_POD_INTERACTION_DETAIL "+
        									"where asset_id = ?"+
        									"and JSON_VALUE(POD_INTERACTION_DETAIL_DATA,'$.podType') = 'weblinks'");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        return ps.getRows();
    }
    
    public static Row getSessionStartEnd(Context ctx,Id meetingId) throws Exception{
        // Gives the session's first start and last close over P/F/C/I transcripts. Open
        // transcripts do not affect the end, and with no transcripts both values are null.
        Statement ps = ctx.prepareStatement("SELECT  MIN(date_created) as date_created,  MAX(date_closed) as date_end from "+
        									"pps_transcripts where status in ('P', 'F', 'C', 'I') and asset_id = ?  ");
        int paramIndex = 0;
        ps.setId(++paramIndex, meetingId);
        return ps.getRow();
    }
    
    public static void updateWeblinkPodGuestUserInteraction(Context ctx, JSONObject dataObj,Id meetingId,Id podId) throws Exception{
        // The meeting id is bound both as the new ASSET_ID and as the row selector, so only a pod
        // already tied to that asset is updated, and its asset does not change. dataObj is
        // appended to $.guestWeblinks.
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
    
    public static Row getEventByMeetingSession(Context ctx,Id sessionId) throws Exception{
        // Finds any transcript on the meeting asset whose sco is event-typed. SELECT * returns
        // columns of both tables, and TOP 1 has no ORDER BY.
        Statement ps = ctx.prepareStatement("SELECT top 1 * FROM PPS_TRANSCRIPTS t , PPS_SCOS s where t.ASSET_ID = ? and t.SCO_ID = s.SCO_ID and s.TYPE = ?");
        int paramIndex = 0;
		ps.setId(++paramIndex, sessionId);
		ps.setLong(++paramIndex, Sco.TYPE_EVENT);
        return ps.getRow();
    }
    
    public static Rows getMeetingSessionUsers(Context ctx,ActionRequest req,Asset meetingSession) throws Exception{
        Rows rows = null;
        Statement ps = null;
        
        StringBuilder stringBuilder = new StringBuilder();        
        // Mirrors getReportMeetingSessionUsers but also groups by session and login. The same
        // person in two sessions gives two rows, and guests with the same name stay apart.
        // time_taken and total_session_time use the same day-to-millisecond conversion and the
        // same hh:mm:ss formatting.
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
