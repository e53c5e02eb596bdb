/*
 * Defines the report actions of this package as private ActionHandler subclasses. Each has an
 * action name, update, access and module values, and an execute method that checks permissions,
 * reads request parameters, calls a DAL query and adds the result to the response under a named
 * element. Shared private helpers post-process query results:
 * removeConflictingRedundantPermissions collapses each principal's host, mini-host, view and
 * denied entries, and the native-quiz helpers turn raw question, option, answer and attendee rows
 * into scores, percentages, rankings, durations and flat CSV rows. Report filters live in a cookie
 * that set-report-filters writes, reset-report-filters empties and report-filters reads back into
 * the request. checkTranscriptReportsPermission lets a caller without rights on a sco read one
 * transcript when it may report on that transcript's principal.
 */
package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.adobe.connect.dal.ACLDAL;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.training.TrainingManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.adobe.connect.dal.EventDAL;
import com.lanvadex.breeze.model.ReportExportTemplates;
import com.lanvadex.breeze.reporting.ReportExportTemplateManager;
import java.util.LinkedHashMap;
import org.jdom2.Element;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.breeze.model.Action;
import java.util.HashSet;
import java.util.Set;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringJoiner;
import edu.emory.mathcs.backport.java.util.Collections;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.User;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.TranscriptDAL;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.FilterCookie;
import com.lanvadex.breeze.model.Field;
import java.util.Collection;
import java.util.Hashtable;

// Registers the report action handlers in a static block and defines report handlers
// that fetch report data for scos, quizzes, meetings, recordings and event attendance.
public class Reports extends ActionDispatcher {

	/**
	 * Shared by the handlers and helpers below. It logs failures of the event participant report,
	 * the missing sco-id case in report-filters and a failed count in report-active-participants.
	 */
	private static final Logger logger = LogManager.getLogger(Reports.class);

    /**
     * Window argument handed to the dashboard queries for most-viewed, most-effective,
     * most-recently-viewed, most-active and most-participant reports. The aging query and the
     * most-active-events query take no window argument.
     */
    private static final Integer THIRTY_DAYS = 30;

	static {
		// Runs once when the class is initialized. Each statement creates one handler instance and
		// discards the reference, so a handler class left out of this list is never instantiated
		// here.
		new ReportScoViews();
		new ReportScoViewsOnly();
		new ReportQuizSummary();
		new ReportScoSlides();
		new ReportQuizQuestionDistribution();
		new ReportQuizQuestionAnswerDistribution();
		new HeaderQuizQuestionAnswerDistribution();
		new ReportQuizQuestionResponse();
		new ReportMeetingSummary();
		new ReportMeetingAttendance();
		new ReportRecordingViews();
		new ReportEventAssociatedMeetingAttendance();
		new ReportMeetingAttendanceDetails();
		new ReportUserEventAttendance();
		new ReportMeetingSessions();
		new ReportMeetingSession();
		new ReportQuizTakers();
		new ReportQuizResults();
		new ReportMeetingSessionUsers();
		new ReportMyMeetings();
		new MyDashboardWidgets();
		new MyDashboardRooms();
		new MyDashboardViewAllRooms();
		new MyDashboardTrainings();
		new ReportMyEvents();
		new ReportEventRegistrants();
		new ReportEventRegistration();
		new ReportEventAttendance();
		new EventParticiapntsCompleteInformation();
		new MarketoEventReport();
		new ReportEventAttended();
		new ReportEventRegistered();
		new ReportEventInvitations();
		new ReportEventSummary();
		new ReportEventSummaryUsers();
		new ReportEventNotificationsSuccess();
		new ReportOptedOutUsers();
		new ReportAccountEvents();
		new ReportEventPollsInfo();
		new ReportEventPollResponsesInfo();
		new ReportNativeQuizList();
		new ReportNativeQuizOverallResults();
		new ReportNativeQuizQuestionReport();
		new NativeQuizAttendeeReport();
		new NativeQuizAttendeeDetailReport();
		new ReportAssetInteractionInfo();
		new ReportAssetResponseInfo();
		new ReportAssetInteractionResponseInfo();
		new ReportAssetVersion();
		new ReportQuizInteractions();
		new ReportQuizInteractionsByUser();
		new ReportDashboardMostViewedScos();
		new ReportDashboardMostEffectiveScos();
		new ReportDashboardMostRecentlyViewedScos();
		new ReportDashboardAgingScos();
		new ReportDashboardMostActiveMeetings();
		new ReportDashboardMostParticipantMeetings();
		new ReportDashboardMostViewedArchives();
		new ReportDashboardMostActiveSeminars();
		new ReportDashboardMostParticipantSeminars();
		new ReportDashboardMostViewedSeminarArchives();
		new ReportDashboardMostActiveEvents();
		new ReportDashboardAuthorsQuota();
		new ReportDashboardMeetingAdministratorQuota();
		new ReportDashboardDiskSpaceQuota();
		new ReportDashboardBandwidthQuota();
		new ReportFilters();
		new SetReportFilters();
		new ScoResumeReport();
		new ResetReportFilters();
		new ReportBulkUsers();
		new ReportBulkObjects();
		new ReportBulkConsolidatedTransactions();
		new ReportBulkSlideViews();
		new ReportBulkQuestions();
		new ReportMeetingServers();
		new CampaignLeadsCount();
		new QualifiedLeadsCount();
		new ReportActiveParticipants();
	}

	private static class ReportScoViews extends ActionHandler {
		//报告-sco的浏览量
		@Override
		public String getName() {
			return "report-sco-views";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The sco is built from the request, and the permission check on it must pass before
			// the DAL query runs. A caller without the right gets the checkPermissions failure and
			// no rows.
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			// Uses the two-argument add. report-sco-views-only runs the views-only query instead
			// and passes "row" as an element name.
			resp.add("report-sco-views", ScoDAL.getReportScoViews(ctx, req,
					sco));
		}
	}

	private static class ReportScoViewsOnly extends ActionHandler {
		//报告-sco的浏览量
		@Override
		public String getName() {
			return "report-sco-views-only";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			// Same permission mask as report-sco-views. This handler also differs in its getAccess
			// value.
			ctx.checkPermissions(1024L, sco);
			resp
					.add("report-sco-views-only", "row", ScoDAL
							.getReportScoViewsOnly(ctx, req, sco));
		}
	}

	private static class ReportQuizSummary extends ActionHandler {
		//报告-测验-摘要
		@Override
		public String getName() {
			return "report-quiz-summary";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The check comes before the query, so a refused caller never reaches ReportingDAL.
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-quiz-summary", "row", ReportingDAL
					.getReportQuizSummary(ctx, req, sco));
		}
	}

	private static class ReportScoSlides extends ActionHandler {
		@Override
		public String getName() {
			return "report-sco-slides";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			// An asset-id parameter that is absent or exactly the empty string becomes null
			// without reaching req.getId. An empty parameter is therefore treated the same as a
			// missing one.
			Id assetId = ((req.contains(Asset.ID)) && (!req.getString(Asset.ID)
					.equals(""))) ? req.getId(Asset.ID) : null;
				ctx.checkPermissions(1024L, sco);
			// Defaults the slide sort to ascending by writing into the request itself. The DAL
			// call receives req, so it sees sort-slide even when the client sent none.
			if ( !req.contains("sort-slide") ) {
				req.set("sort-slide", "asc");
			}
			resp.add("report-sco-slides", "row", ReportingDAL
					.getReportScoSlides(ctx, req, sco, assetId));
		}
	}

	private static class ReportQuizQuestionDistribution extends ActionHandler {

		@Override
		public String getName() {
			return "report-quiz-question-distribution";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			// Each optional id stays null when its parameter is absent. All four are passed on to
			// the distribution query.
			Id questionId = req.contains("question-id") ? req
					.getId("question-id") : null;
			Id transcriptId = req.contains("transcript-id") ? req
					.getId("transcript-id") : null;
			Id principalId = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			Id assetId = req.contains(Asset.ID) ? req.getId(Asset.ID) : null;
			// Uses the transcript fallback instead of a plain sco check. A caller lacking rights
			// on the sco can still read this distribution for one transcript of that sco, provided
			// it may report on the transcript's principal.
			checkTranscriptReportsPermission(ctx, sco.getId(Sco.ID),
					transcriptId);
			resp.add("report-quiz-question-distribution", "row", ReportingDAL
					.getReportQuizQuestionDistribution(ctx, req, sco,
							transcriptId, principalId, assetId));
		}
	}

	private static class ReportQuizQuestionAnswerDistribution extends
			ActionHandler {
		@Override
		public String getName() {
			return "report-quiz-question-answer-distribution";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id principalId = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			Id assetId = null;
			
			// Accepts the asset id only when the parameter is present, non-null and non-blank
			// after trimming. A value of spaces leaves assetId null.
			if ( req.contains(Asset.ID)
					&& (req.getString(Asset.ID) != null)
					&& (req.getString(Asset.ID).trim().length() > 0) ) {
				
				assetId = req.getId(Asset.ID);
			}
				
			Sco sco = new Sco(req);
			Id transcriptId = req.contains("transcript-id") ? req
					.getId("transcript-id") : null;
			checkTranscriptReportsPermission(ctx, sco.getId(Sco.ID),
					transcriptId);
			// Defaults to false. Only a present show-answer-distribution parameter can switch on
			// the source interactions passed to the query.
			boolean includeSrcInteraction = false;
			if (req.contains("show-answer-distribution")) {
				includeSrcInteraction = req.getBoolean("show-answer-distribution");
			}
			resp.add("report-quiz-question-answer-distribution", "row",
					ReportingDAL.getReportQuizQuestionAnswerDistribution(ctx,
							req, sco, transcriptId, principalId, assetId, includeSrcInteraction));
		}
	}

	private static class HeaderQuizQuestionAnswerDistribution extends
			ActionHandler {
		@Override
		public String getName() {
			return "header-quiz-question-answer-distribution";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			// Unlike the answer-distribution handler, this header query uses the plain sco
			// permission check with no transcript fallback. The asset id is screened for blanks
			// the same way.
			ctx.checkPermissions(1024L, sco);
			Id assetId = null;
			

			if ( req.contains(Asset.ID)
					&& (req.getString(Asset.ID) != null)
					&& (req.getString(Asset.ID).trim().length() > 0) ) {
				
				assetId = req.getId(Asset.ID);
			}

			resp.add("header-quiz-question-answer-distribution", "row",
					ReportingDAL.getHeaderQuizQuestionAnswerDistribution(ctx,
							req, sco, assetId));
		}
	}

	private static class ReportQuizQuestionResponse extends ActionHandler {
		@Override
		public String getName() {
			return "report-quiz-question-response";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Here an asset-id parameter is read whenever it is present, before the sco permission
			// check runs.
			Id assetId = req.contains(Asset.ID) ? req.getId(Asset.ID) : null;
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-quiz-question-response", "row", ReportingDAL
					.getReportQuizQuestionResponse(ctx, req, sco, assetId));
		}
	}

	private static class ReportMeetingSummary extends ActionHandler {
	
		@Override
		public String getName() {
			return "report-meeting-summary";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-meeting-summary", ReportingDAL
					.getReportMeetingSummary(ctx, req, sco));
		}
	}

	private static class ReportMeetingAttendance extends ActionHandler {
	//报告会议
		@Override
		public String getName() {
			return "report-meeting-attendance";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The account from the context is passed to the query alongside the optional sco and
			// principal.
			Id account = ctx.getAccount();
			Sco sco = req.contains(Sco.ID) ? new Sco(req) : null;
			Id principal = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			// At least one of sco and principal must be given. With neither, the handler fails
			// with Missing on the sco id before any permission check.
			if ((sco == null) && (principal == null)) {
				throw new StatusException.Invalid.Missing(Sco.ID, 1);
			}
			// The permission target is the sco when one was supplied, otherwise the principal. A
			// principal-only request is therefore checked against that principal.
			ctx.checkPermissions(1024L,
					sco == null ? principal : sco);
			Date dateBegin = req.contains("date-begin") ? req
					.getDate("date-begin") : null;
			Date dateEnd = req.contains("date-end") ? req.getDate("date-end")
					: null;
			Id seminarSessionId = req.contains("seminar-session-id") ? req
					.getId("seminar-session-id") : null;
			Rows assetIds = null;

			// A seminar session overrides any date-begin and date-end from the request with the
			// session's own begin and end. The query then also receives the asset ids recorded for
			// that session.
			if (seminarSessionId != null) {
				Row session = ctx.fetch(new Sco(seminarSessionId));
				dateBegin = session.getDate(Sco.DATE_BEGIN);
				dateEnd = session.getDate(Sco.DATE_END);
				// The asset lookup window starts ten minutes before the session begin; a session
				// starting at 10:00 looks for assets from 9:50 to its end. The report dates keep
				// the unshifted begin.
				assetIds = ScoDAL.getSeminarSessionAssetIds(ctx, sco,
						DateUtils.addMinutes(dateBegin, -10), dateEnd);
			}

			Rows resultRows = ReportingDAL.getReportMeetingAttendance(ctx, req,
					sco, principal, account, dateBegin, dateEnd, assetIds);

			resp.add("report-meeting-attendance", "row", resultRows);
		}
	}

	private static class ReportRecordingViews extends ActionHandler {
		//报告-记录查看
		@Override
		public String getName() {
			return "report-recording-views";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Date dateBegin = req.contains("date-begin") ? req
					.getDate("date-begin") : null;
			Date dateEnd = req.contains("date-end") ? req.getDate("date-end")
					: null;
			Id principal = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			Id sco = req.contains(Sco.ID) ? req.getId(Sco.ID) : null;
			
			// Without a principal the sco id is mandatory. req.getId fails with
			// StatusException.Invalid on a missing parameter here, instead of leaving both ids
			// null.
			if (null == principal) {
				sco = req.getId(Sco.ID);
			}
			
			Id account = ctx.getAccount();
			ctx.checkPermissions(1024L,
					sco == null ? principal : sco);
			Rows rows = ReportingDAL.getReportRecordingViews(ctx, req, sco,
					principal, account, dateBegin, dateEnd);

			// Duration formatting is opt-in. Without format-duration the rows go out as the DAL
			// returned them, with time-viewed as a number.
			boolean isFormatDuration = req.contains("format-duration")
					&& req.getBoolean("format-duration");
			if (isFormatDuration) {
				Row row;
				long ms;
				Iterator<Row> it = rows.iterator();
				List csvRows = new ArrayList();
				while(it.hasNext()){
					// Each row is copied into a fresh ordered row before time-viewed is
					// overwritten, so the string replaces the number only in the copy.
					row = Row.emptyOrderRow();
					row = Row.copyRow(row, it.next());
					ms = row.getLong("time-viewed");
					// time-viewed is read as milliseconds and rendered with zero-padded fields;
					// 3725000 becomes "01:02:05".
					row.set("time-viewed", DurationFormatUtils
							.formatDuration(ms, "HH:mm:ss"));
					csvRows.add(row);
				}
				// The converted list replaces rows, so the response carries the formatted copies.
				rows = Rows.getRows(csvRows);
			}
			resp.add("report-recording-views", "row", rows);
		}
	}

	private static class ReportEventAssociatedMeetingAttendance extends
			ActionHandler {
		//报告-事件关联-会议-参与
		@Override
		public String getName() {
			return "report-event-associated-meeting-attendance";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Date dateBegin = req.contains("date-begin") ? req
					.getDate("date-begin") : null;
			Date dateEnd = req.contains("date-end") ? req.getDate("date-end")
					: null;
			Id principal = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			Sco sco = req.contains(Sco.ID) ? new Sco(req) : null;
			// Without a principal the sco id is required.
			if (null == principal) {
				req.getId(Sco.ID);
			}
			Id account = ctx.getAccount();
			// The sco is checked when present, otherwise the principal. With a principal and no
			// sco, the principal is the permission target and the query receives a null sco.
			ctx.checkPermissions(1024L,
					sco == null ? principal : sco);
			resp.add("report-event-associated-meeting-attendance", "row",
					ReportingDAL.getReportEventAssociatedMeetingAttendance(
							ctx, req, sco, principal, account, dateBegin,
							dateEnd));
		}
	}

	private static class ReportMeetingAttendanceDetails extends ActionHandler {
		//报告会议参与详细信息
		@Override
		public String getName() {
			return "report-meeting-attendance-details";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Check the sco id.
			Id scoId = req.getId(Sco.ID);
			// The sco id was already read above so that a missing id fails early. scoId is
			// reassigned from this Sco object before the query.
			Sco sco = new Sco(req);

			// Check optional dates.
			Date dateBegin = req.contains("date-begin") ? req
					.getDate("date-begin") : null;
			Date dateEnd = req.contains("date-end") ? req.getDate("date-end")
					: null;

			// Check the optional principal id.
			Id principalId = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			String customerFieldId = req.contains("customer-field-id") ? req
					.getString("customer-field-id") : null;
			// Only the exact value "deprecated" selects the no-sync query. Any other
			// report-version, or none, gives "normal" and the regular detailed query.
			String mode = req.contains("report-version") ? req
					.getString("report-version") : "normal";
			
			Row scoInfo = null;
			// A NoData on the first fetch retries with Sco.DISABLED set to true. NoData on both
			// attempts becomes NoSuchItem on the sco id.
			try {
				scoInfo = ctx.fetch(sco);				
			} catch (StatusException.NoData e) {
				sco.set(Sco.DISABLED, true);
				try {
					scoInfo = ctx.fetch(sco);
				} catch (StatusException.NoData e2) {
					throw new StatusException.Invalid.NoSuchItem(Sco.ID, 4);
				}
			}
			// Only scos of the meeting type are accepted. Any other type fails with Invalid.Format
			// on the sco id.
			if (scoInfo != null && !(Sco.TYPE_MEETING).equals(scoInfo.getString(Sco.TYPE))) {
				throw new StatusException.Invalid.Format(Sco.ID, 4);
			}
			
			// A principal id is validated in the same two steps, first as given and then with
			// Principal.DISABLED set. The lookups only serve to raise NoSuchItem when neither
			// finds it.
			if (principalId != null) {
				Principal ppal = new Principal(principalId);
				try {
					ctx.fetch(ppal);
				} catch (StatusException.NoData e) {
					ppal.set(Principal.DISABLED, true);
					try {
						ctx.fetch(ppal);
					} catch (StatusException.NoData e2) {
						throw new StatusException.Invalid.NoSuchItem(Principal.ID, 4);
					}
				}
			}

			ctx.checkPermissions(1024L,
					sco == null ? principalId : sco);
			
			Id accountId = ctx.getAccount();

			scoId = sco.getId(Sco.ID);
			// The Filter is built from the whole request and handed to whichever of the two
			// queries runs.
			Filter filter = new Filter(req);
			Rows rows = null;
			if (mode.equals("deprecated")) {				
				rows = ScoDAL.getDetailedMeetingAttendanceNosync(ctx,
						accountId, scoId, principalId, dateBegin, dateEnd,
						customerFieldId, filter);
			} else {
				rows = ScoDAL.getDetailedMeetingAttendance(ctx, accountId,
						scoId, principalId, dateBegin, dateEnd,
						customerFieldId, filter);
			}
			resp.add("report-meeting-attendance-details", "row", rows);
		}
	}

	private static class ReportUserEventAttendance extends ActionHandler {
	//报告-用户-事件-参与
		@Override
		public String getName() {
			return "report-user-event-attendance";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 4L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// principal-id is mandatory here. It is both the permission target and the subject of
			// the query.
			Id principal = req.getId(Principal.ID);
			ctx.checkPermissions(1024L, principal);
			resp.add("report-user-event-attendance", "row", ReportingDAL
					.getReportUserEventAttendance(ctx, req, principal));
		}
	}

    private static class ReportMeetingSessions extends ActionHandler {
        @Override public String getName() { return "report-meeting-sessions"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            new Account(ctx.getAccount());
            Sco sco = new Sco(req);

            ctx.checkPermissions(1024L, sco);

            resp.add("report-meeting-sessions", "row", ReportingDAL.getReportMeetingSessions(ctx, req, sco));
        }
    }

    private static class ReportMeetingSession extends ActionHandler {
        @Override public String getName() { return "report-meeting-session"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 4L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco sessionSco = new Sco(req);

            // Permission is checked on the session sco itself, and the same object is passed to
            // the single-session query.
            ctx.checkPermissions(1024L, sessionSco);

            resp.add("report-meeting-session", ReportingDAL.getReportSingleMeetingSession(ctx, req, sessionSco));
        }
    }

    private static class ReportQuizTakers extends ActionHandler {
        @Override public String getName() { return "report-quiz-takers"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // transcript-id is optional, and type is passed through to the query unchanged.
            Id transcriptId = req.contains(Transcript.ID) ? req.getId(Transcript.ID) : null;
            Sco sco = null;
            Principal principal = null;
            String type = req.contains("type") ? req.getString("type") : null;
            // A sco id in the request takes precedence; a principal is built only when there is
            // none. Exactly one of sco and principal is therefore non-null below.
            if (req.contains(Sco.ID)) {
                sco = new Sco(req);
            } else {
                principal = new Principal(req);
            }
            // The permission check uses the SCO when one was built from the request, and the
            // principal otherwise.
            if (sco != null) {
                checkTranscriptReportsPermission(ctx, sco.getId(Sco.ID), transcriptId);
            } else {
                ctx.checkPermissions(1024L, principal.getId(Principal.ID));
            }
            resp.add("report-quiz-takers", "row", ReportingDAL.getReportQuizTakers(ctx, req, sco, principal, transcriptId, type));
        }
    }

    private static class ReportQuizResults extends ActionHandler {
        @Override public String getName() { return "report-quiz-results"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id transcriptId = req.contains(Transcript.ID) ? req.getId(Transcript.ID) : null;
            Sco sco = null;
            Id curriculum = null;
            Principal principal = null;
            String type = req.contains("type") ? req.getString("type") : null;
            if (req.contains(Sco.ID)) {
                // curriculum-id is read only together with a sco id. For principal-based requests
                // curriculum stays null.
                if(req.contains("curriculum-id")){
                    curriculum = req.getId("curriculum-id");
                }
                sco = new Sco(req);
            } else {
                principal = new Principal(req);
            }

            if (sco != null) {
                checkTranscriptReportsPermission(ctx, sco.getId(Sco.ID), transcriptId);
            } else {
                ctx.checkPermissions(1024L, principal.getId(Principal.ID));
            }

            // The training manager group type is looked up on each request and passed to the
            // results query.
            long trainingType = TrainingManager.getTrainingManagerGroupType(ctx);

            resp.add("report-quiz-results", "row", ReportingDAL.getReportQuizResults(ctx, req, sco, principal, transcriptId, curriculum, trainingType, type));
        }
    }

    private static class ReportMeetingSessionUsers extends ActionHandler {
        @Override public String getName() { return "report-meeting-session-users"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The session sco is used only for the permission check. The query itself is driven by
            // the Asset built from the same request.
            Sco sessionSco = new Sco(req);

            ctx.checkPermissions(1024L, sessionSco);

            Asset asset = new Asset(req);

            resp.add("report-meeting-session-users", "row", ReportingDAL.getReportMeetingSessionUsers(ctx, req, asset));
        }
    }

    /**
     * Return the list of meetings for a give user
     * Input:
     *  - owner-principal-id: Id
     *  - include-user-count: Boolean
     * Output:
     *  - my-meetings: Row[]
     * Note:
     *  - the same code path for a personal meeting as well as for template meetings
     */
    private static class ReportMyMeetings extends ActionHandler {
        @Override public String getName() { return "report-my-meetings"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            // owner-principal-id is optional, and include-user-count defaults to true when absent.
            Id ownerPrincipalId = req.contains("owner-principal-id") ? req.getId("owner-principal-id") : null;
            boolean includeUserCount = req.contains("include-user-count") ? req.getBoolean("include-user-count") : true;
            String sharedTemplateFolder = "0";
            String myTempateFolder = "0";
            // Both folder ids default to "0". The lookups run in order inside one try, so a NoData
            // on the shared templates lookup skips the personal templates lookup and leaves it at
            // "0" as well.
            try {
                sharedTemplateFolder = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TEMPLATES).getString(Sco.ID);
                myTempateFolder = ScoDAL.getShortcutByType(ctx, user, Tree.TYPE_MY_MEETING_TEMPLATES).getString(Sco.ID);
            } catch (StatusException.NoData e) {
                /*ignore: not really an exception scenario.
                    This is a side effect of not treating the personal vs template meeting
                    folder differently, i.e., we don't care what the folder-id is. The SCO
                    type is enough information for the query to retrieve the correct result.*/
            }

            // getBooleanObject results are unboxed into primitives, and both flags default to
            // false when the parameter is absent.
            boolean filterSeminar = req.contains("seminars-only") ? req.getBooleanObject("seminars-only") : false;
            boolean includeLastUsedTimeWithEvent = req.contains("include-last-used-with-event") ? req.getBooleanObject("include-last-used-with-event") : false;
            resp.add("my-meetings", "meeting", ReportingDAL.getReportMyMeetings(ctx, req, user, sharedTemplateFolder, myTempateFolder, includeUserCount, ownerPrincipalId, filterSeminar, includeLastUsedTimeWithEvent));
        }
    }

    private static class MyDashboardWidgets extends ActionHandler {
        @Override public String getName() { return "my-dashboard-widgets"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ctx.getUser();
            HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);
            Row row = Row.emptyRow();
            // The widget flags start false and are switched on by the checks below. Order matters,
            // because the later room checks run only while isRoomWidget is still false.
            boolean isTrainingWidget = false;
            boolean isEventWidget = false;
            boolean isRoomWidget = false;
            boolean isAdminWidget = false;
            boolean isLearner = false;

            // The event widget depends only on whether the user has a my-events shortcut.
            if (scoShortcuts.containsKey(Tree.TYPE_MY_EVENTS)) {
                isEventWidget = true;
            }

            // FIXME Should not be hard-coded. It depends on sku.
            if(!ctx.isSku23() && (ctx.isAdmin() || ctx.isLimitedAdmin())){
                isRoomWidget = true;
            }

            // A my-meeting shortcut grants the room widget. Only without one is membership in the
            // account's live-admins group tested; a NoData from that lookup leaves the flag
            // unchanged.
            if(scoShortcuts.containsKey(Tree.TYPE_MY_MEETING)){
                // if you have a folder, you need the rooms widget
                isRoomWidget = true;
            } else {
                Row meetingHostsGroup;

                try{
                    // if the account has a meeting hosts group...
                    meetingHostsGroup = PrincipalManager.getGroupByType(ctx, Principal.TYPE_LIVE_ADMINS, ctx.getAccount());

                    if(meetingHostsGroup != null){
                        // ...and you are a member, you get a room
                        if (PrincipalManager.isMemberOf(ctx, ctx.getUser(), meetingHostsGroup.getId(Principal.ID))) {
                            isRoomWidget = true;
                        }
                    }
                } catch (StatusException.NoData e){}
            }

            // Next room check: seminar admins always qualify, and otherwise a role test is chosen
            // by isSku23.
            if(!isRoomWidget){
                // FIXME Should not be hard-coded. It depends on sku.
                if(ctx.isSeminarAdmin() ||
                        (!ctx.isSku23() && ctx.isNamedWebinarManager())||
                        (ctx.isSku23() && ctx.isNamedHostWithWebinarProPack())){
                    isRoomWidget = true;
                }
            }

            // Last room check. Outside isSku23 it dispatches virtual-classroom-permissions-check
            // with an empty request and treats a normal return as access; NoAccess or NoData leave
            // the flag false. Under isSku23 the training pro pack host check is used instead.
            if(!isRoomWidget){
                if(!ctx.isSku23()){
                    ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
                    ActionResponse aResp = new ActionResponse();
                    try{
                        ctx.dispatch("virtual-classroom-permissions-check", aReq, aResp);
                        isRoomWidget = true;
                    } catch(StatusException.NoAccess ex){ // intentionally empty
                    } catch(StatusException.NoData ex){} // intentionally empty
                } else{
                    if(ctx.isSku23() && ctx.isNamedHostWithTrainingProPack()) {isRoomWidget = true;}
                }

            }

            // The training widget needs a my-courses shortcut plus either the room widget or the
            // training manager role.
            if(scoShortcuts.containsKey(Tree.TYPE_MY_COURSES)){
                if(isRoomWidget || ctx.isTrainingManager()){
                    isTrainingWidget = true;
                }
            }

            // The admin widget appears only for admins or limited admins who got none of the
            // event, room and training widgets.
            if (!isEventWidget && !isRoomWidget && !isTrainingWidget && (ctx.isAdmin() || ctx.isLimitedAdmin())) {
                isAdminWidget = true;
            }

            try{
                // Learner status comes from the training pro pack feature under isSku23 and from
                // the training feature otherwise. Any exception from the feature lookup leaves it
                // false.
                isLearner = ctx.isSku23() ? !FeatureManager.isDisabled( ctx.getAccount(), AccountFeature.FEATURE_TRAINING_PRO_PACK) :
                        !FeatureManager.isDisabled( ctx.getAccount(), AccountFeature.FEATURE_TRAINING);
            } catch (Exception e) {}

            // The recording flag is set from isRoomWidget, so it always equals the room flag.
            row.set("training", isTrainingWidget).set("event", isEventWidget).set("room", isRoomWidget).set("recording", isRoomWidget).set("admin", isAdminWidget).set("learner", isLearner);
            resp.add("my-widgets", row);

            // The redirect is raised after my-widgets was already added to the response. It
            // applies only to learners who are neither admins nor limited admins and have no
            // event, training or room widget.
            if (req.contains("learner-view-redirect") && req.getBoolean("learner-view-redirect")) {
                if (isLearner && !ctx.isAdmin() && !ctx.isLimitedAdmin() && !isEventWidget && !isTrainingWidget && !isRoomWidget) {
                    throw new StatusException.LearnerViewRedirect();
                }
            }
        }
    }

    private static class MyDashboardRooms extends ActionHandler {
        @Override public String getName() { return "my-dashboard-rooms"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            List<String> excludedFolderIds = new ArrayList<>();
            List<String> includeParentFolderIds = new ArrayList<>();
            HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);

            // Template folders are collected as database ids to exclude. The checked
            // StatusException.Invalid from getDatabaseId is wrapped in a RuntimeException because
            // a forEach lambda cannot throw checked exceptions.
            Stream.of(new String[]{Tree.TYPE_SHARED_TEMPLATES, Tree.TYPE_MY_MEETING_TEMPLATES, Tree.TYPE_MY_TRAINING_TEMPLATES})
                    .filter(type -> scoShortcuts.containsKey(type))
                    .forEach(type -> {
                        try {
                            excludedFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
                        } catch (StatusException.Invalid e) {
                            throw new RuntimeException(e);
                        }
                    });

            // The user's meeting and course folders become parent folders whose rooms are
            // included.
            Stream.of(new String[]{Tree.TYPE_MY_MEETING, Tree.TYPE_MY_COURSES})
                    .filter(type -> scoShortcuts.containsKey(type))
                    .forEach(type -> {
                        try {
                            includeParentFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
                        } catch (StatusException.Invalid e) {
                            throw new RuntimeException(e);
                        }
                    });

            // The user's webinar license allocation adds its sco id as one more parent folder. Any
            // exception from that lookup is ignored and the folder is left out.
            try{
                Row row = ScoDAL.getUserWebinarLicenseAllocation(ctx, ctx.getAccount(), ctx.getUser());
                includeParentFolderIds.add(row.getString(Sco.ID));
            } catch (Exception e) {
                // do nothing as shared virtual classroom folder may not be setup
            }

            // The three trailing flags are true, false, false here. my-dashboard-trainings calls
            // the same query with false and a pair derived from show-completed.
            Rows rows = ReportingDAL.getMyDashboardRooms(ctx, req, user, excludedFolderIds, includeParentFolderIds, true, false, false);
            Iterator<Row> it = rows.iterator();
            List myRooms = new ArrayList<>();
            // Rows are copied one by one into a list, which is then added under my-rooms with a
            // room element per entry.
            while (it.hasNext()) {
                Row row = Row.copyRow(it.next());
                myRooms.add(row);
            }
            resp.add("my-rooms", "room", myRooms);
        }
    }

    private static class MyDashboardViewAllRooms extends ActionHandler {
        @Override public String getName() { return "my-dashboard-view-all-rooms"; }
        @Override public int getUpdate() { return 1; }
        @Override public long getAccess() { return 1L; }
        @Override public String getModuleId() { return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = ctx.getUser();
            // Both filters are off unless the parameter is present and true.
            boolean filterCompleted = req.contains("filter-completed") && req.getBoolean("filter-completed");
            boolean filterUpcoming = req.contains("filter-upcoming") && req.getBoolean("filter-upcoming");

            Map<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);

            // Maps each sco type to the shortcut tree names its rooms live under. The double-brace
            // initializer creates an anonymous HashMap subclass.
            Map<String, List<String>> treeNamesByScoType = new HashMap<String, List<String>>() {{
                put("meeting", Arrays.asList(new String[]{Tree.TYPE_MEETING, Tree.TYPE_USER_MEETING}));
                put("training", Arrays.asList(new String[]{Tree.TYPE_COURSE, Tree.TYPE_USER_COURSE}));
                put("seminar", Arrays.asList(new String[]{Tree.TYPE_SEMINAR}));
            }};

            Map<String, List<String>> treeIdsByScoType = new HashMap<>();

            // Only shortcut trees the user actually has contribute ids, so a sco type with no
            // matching shortcut gets no entry in treeIdsByScoType. A user with only a user-meeting
            // shortcut yields {meeting=[that folder's id]}.
            treeNamesByScoType.forEach((scoType, treeNames) -> treeNames.stream()
                .filter(scoShortcuts::containsKey)
                .forEach(type -> {
                    try {
                        List<String> treeIds = treeIdsByScoType.getOrDefault(scoType, new ArrayList<>());
                        treeIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
                        treeIdsByScoType.put(scoType, treeIds);
                    } catch (StatusException.Invalid e) {
                        throw new RuntimeException(e);
                    }
                })
            );

            // Query result-set pagination is managed by query, but the total row count is managed in here.
            // The following query returns all relevant rooms, but displays only a page.
            Rows rows = ReportingDAL.getMyDashboardViewAllRooms(ctx, req, user, treeIdsByScoType, filterCompleted, filterUpcoming);
            long totalRowCount = 0L;
            Iterator<Row> it = rows.iterator();
            List<Row> myRooms = new ArrayList<>();

            // Inverts the permission enum map from name to value into value-as-string to name, so
            // stored permission values can be shown as names. Collectors.toMap throws
            // IllegalStateException if two names share a value.
            Map<String, Long> fields = AclEntry.ENUM_PERM.getMap();
            Map<String, String> valueToName = fields.entrySet().stream()
                    .map(e -> new Pair<>(e.getValue().toString(), e.getKey()))
                    .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));

            while (it.hasNext()) {
                Row row = Row.copyRow(it.next());

                // A permission value that is missing, null or unknown to the enum map is replaced
                // with the empty string, so both permission fields are present on every returned
                // row.
                if (row.contains("public-permission-id") && row.getString("public-permission-id") != null && valueToName.containsKey(row.getString("public-permission-id"))) {
                    row.set("public-permission-id", valueToName.get(row.getString("public-permission-id")));
                } else {
                    row.set("public-permission-id", "");
                }

                if (row.contains("logged-in-permission-id") && row.getString("logged-in-permission-id") != null && valueToName.containsKey(row.getString("logged-in-permission-id"))) {
                    row.set("logged-in-permission-id", valueToName.get(row.getString("logged-in-permission-id")));
                } else {
                    row.set("logged-in-permission-id", "");
                }

                //For fid-meeting-passcode-notallowed, a present value is turned into FALSE, a missing one into TRUE
                if (row.contains("fid-meeting-passcode-notallowed") && row.getString("fid-meeting-passcode-notallowed") != null ) {
                    row.set("fid-meeting-passcode-notallowed", "false");
                } else {
                    row.set("fid-meeting-passcode-notallowed", "true");
                }

                //For fid-permission-list-disabled, a present value is turned into TRUE, a missing one into FALSE
                if (row.contains("fid-permission-list-disabled") && row.getString("fid-permission-list-disabled") != null ) {
                    row.set("fid-permission-list-disabled", "true");
                } else {
                    row.set("fid-permission-list-disabled", "false");
                }

                myRooms.add(row);

                //Grab the total count from the first DB returned value
                //As the query may have other offset as the start it may not be the grand total available in the DB
                if(totalRowCount == 0) {
                    // With no rows the total stays 0. It is read again from each following row
                    // while it is still 0.
                    totalRowCount = row.getLong("row-count");
                }
            }

            boolean aclEntryWithoutHostValue = false;
            // The ENTER_ROOM_MEMBERS_WITHOUT_HOST value is read only when a sco id is given.
            // NoData or Invalid leave it false.
            try {
                if (req.contains(Sco.ID)) {
                    Row hostEntry = ACLDAL.getAclFieldValueById(ctx, req.getId(Sco.ID), FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST);
                    aclEntryWithoutHostValue = hostEntry.getBoolean(AclField.VALUE);
                }
            } catch (StatusException.NoData | StatusException.Invalid e) { } // intentionally empty

            String result = aclEntryWithoutHostValue ? "true" : "false";

            Row countRow = Row.emptyOrderRow();

            //The filteredRowCount is the total number of rows in this pagination
            countRow.set("filtered-row-count", rows.rowCount());

            //The totalRowCount is the total number of rows regardless of pagination
            countRow.set("total-row-count", totalRowCount);
            Row accountAccessLevelOptionsRow = Row.emptyRow();
            accountAccessLevelOptionsRow.set("all-account-members-entry-without-host",result);
            // Three elements go out: the count row, the room list and the access-level options
            // row.
            resp.add("row-count", countRow);
            resp.add("my-rooms", "room", myRooms);
            resp.add("account-access-level-options", accountAccessLevelOptionsRow);
        }
    }

	private static class MyDashboardTrainings extends ActionHandler {
		public String getName() {
			return "my-dashboard-trainings";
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
			Id user = ctx.getUser();
			List<String> excludedFolderIds = new ArrayList<>();
			List<String> includeParentFolderIds = new ArrayList<>();
			HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);
			// Same template exclusion as my-dashboard-rooms, but only the my-courses folder is
			// included as a parent.
			Stream.of(Tree.TYPE_SHARED_TEMPLATES, Tree.TYPE_MY_MEETING_TEMPLATES, Tree.TYPE_MY_TRAINING_TEMPLATES)
					.filter(type -> scoShortcuts.containsKey(type)).forEach((type) -> {
						try {
							excludedFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
						} catch (StatusException.Invalid e) {
							throw new RuntimeException(e);
						}
					});
			Stream.of(Tree.TYPE_MY_COURSES).filter(type -> scoShortcuts.containsKey(type)).forEach((type) -> {
				try {
					includeParentFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
				} catch (StatusException.Invalid e) {
					throw new RuntimeException(e);
				}
			});

			// Access requires a my-courses folder plus either a my-meeting shortcut or the
			// training manager role. Otherwise the handler throws Denied instead of returning an
			// empty list.
			if (!includeParentFolderIds.isEmpty()
					&& (scoShortcuts.containsKey(Tree.TYPE_MY_MEETING) || ctx.isTrainingManager())) {
				boolean isShowCompleted = false;
				if (req.contains("show-completed")) {
					isShowCompleted = req.getBoolean("show-completed");
				}

				// show-completed picks one of two flag pairs: false passes (false, false, true)
				// and true passes (false, true, false).
				Rows rows = ReportingDAL.getMyDashboardRooms(ctx, req, user, excludedFolderIds, includeParentFolderIds,
						false, isShowCompleted, !isShowCompleted);
				Iterator<Row> it = rows.iterator();
				List myRooms = new ArrayList();

				while (it.hasNext()) {
					Row row = Row.copyRow(it.next());
					// Each course row costs one extra meeting-summary query, and the summary's
					// fields are copied onto the room row before it is listed.
					Row r = ReportingDAL.getReportMeetingSummary(ctx, req, new Sco(row.getId(Sco.ID)));
					Row.copyRow(row, r);
					myRooms.add(row);
				}

				resp.add("my-rooms", "room", myRooms);
			} else {
				throw new StatusException.NoAccess.Denied();
			}
		}
	}

	private static class ReportMyEvents extends ActionHandler {
		public String getName() {
			return "report-my-events";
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
			Id user = ctx.getUser();
			// Reports on the current user from the context, so no permission check is made.
			resp.add("my-events", "event", ReportingDAL.getReportMyEvents(ctx, req, user));
		}
	}

	private static class ReportEventRegistrants extends ActionHandler {
		public String getName() {
			return "report-event-registrants";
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
			Sco sco = new Sco(req);
			// The registrant, attended, registered and invitation reports all check the same mask
			// on the event sco before their query.
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-registrants", "row", ReportingDAL.getReportEventRegistrants(ctx, req, sco));
		}
	}

	private static class ReportEventRegistration extends ActionHandler {
		public String getName() {
			return "report-event-registration";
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
			// Passes permissionReport true and onlyApproved false.
			ctx.checkPermissions(1024L, req.getId(Sco.ID));
			Reports.addEventUserReport(ctx, req.getId(Sco.ID), true, false, req, resp);
		}
	}

	private static class ReportEventAttendance extends ActionHandler {
		public String getName() {
			return "report-event-attendance";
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
			ctx.checkPermissions(1024L, req.getId(Sco.ID));
			// Passes permissionReport false and onlyApproved true.
			Reports.addEventUserReport(ctx, req.getId(Sco.ID), false, true, req, resp);
		}
	}

	/**
	 * Public entry for the two event user reports. It checks the sco again and forwards
	 * permissionReport to the DAL call.
	 */
	public static void addEventUserReport(Context ctx, Id sco, boolean permissionReport, boolean onlyApproved,
			ActionRequest req, ActionResponse resp) throws Exception {
		ctx.checkPermissions(1024L, sco);
		List<Row> cvsHeaders = new ArrayList();
		// cvsHeaders is handed to the response while still empty, then passed to
		// ReportingDAL.addEventUserReport, which receives it for the header rows.
		resp.add("csv-headers", "header", Rows.getRows(cvsHeaders));
		resp.add("csv", "row", ReportingDAL.addEventUserReport(ctx, req, sco, permissionReport, cvsHeaders));
	}

	private static class EventParticiapntsCompleteInformation extends ActionHandler {
		public String getName() {
			return "report-event-participants-complete-information";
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
			// Any exception is logged with its stack trace and rethrown unchanged.
			try {
				Id templateId;
				// A template-id in the request wins. Otherwise the account's default event export
				// template is looked up, so an account without one fails before the permission
				// check.
				if (req.contains(ReportExportTemplates.TEMPLATE_ID)) {
					templateId = req.getId(ReportExportTemplates.TEMPLATE_ID);
				} else {
					ReportExportTemplates defaultTemplate = ReportExportTemplateManager.getDefaultReportTemplate(ctx,
							ctx.getAccount(), ReportExportTemplates.REPORT_TYPE_EVENT_EXPORT);
					templateId = defaultTemplate.getId(ReportExportTemplates.TEMPLATE_ID);
				}

				ctx.checkPermissions(1024L, req.getId(Sco.ID));
				// The same EventTrackingReport serves both output modes; only the CSV mode uses
				// templateId.
				EventTrackingReport userReport = new EventTrackingReport(ctx, req);
				// mode=csv, in any case, produces the templated CSV with its header list. Any
				// other mode returns three XML elements in this order: poll questions,
				// registration questions, user list.
				if (req.contains("mode") && "csv".equalsIgnoreCase(req.getString("mode"))) {
					List<Row> completeInformationList = new ArrayList<>();
					List<Row> cvsHeaders = new ArrayList<>();
					userReport.getCSVReport(templateId, completeInformationList, cvsHeaders);
					resp.add("csv-headers", "header", Rows.getRows(cvsHeaders));
					resp.add("csv", "row", completeInformationList);
				} else {
					Element completeInformationList = new Element("user_list");
					Element pollQuestions = new Element("poll_questions");
					Element registrationQuestions = new Element("registration_questions");
					userReport.getXMLReport(completeInformationList, pollQuestions, registrationQuestions);
					resp.add(pollQuestions);
					resp.add(registrationQuestions);
					resp.add(completeInformationList);
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw ex;
			}
		}
	}

	private static class MarketoEventReport extends ActionHandler {
		public String getName() {
			return "marketo-event-report";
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
			// The sco is fetched before the permission check, then the report is built from the
			// same request.
			if (req.contains(Sco.ID)) {
				ctx.fetch(new Sco(req));
				ctx.checkPermissions(1024L, req.getId(Sco.ID));
				// Builds report > success "true", requestId with the sco's database id, and
				// result, which EventTrackingReport fills.
				Element eventResult = new Element("result");
				EventTrackingReport eventTrackingReport = new EventTrackingReport(ctx, req);
				eventTrackingReport.getXMLReportForMarketoEvent(eventResult);
				Element eventReport = new Element("report");
				Element eventReportStatus = new Element("success");
				eventReportStatus.addContent("true");
				eventReport.addContent(eventReportStatus);
				Element eventRequest = new Element("requestId");
				eventRequest.addContent(String.valueOf(req.getId(Sco.ID).getDatabaseId()));
				eventReport.addContent(eventRequest);
				eventReport.addContent(eventResult);
				resp.add(eventReport);
			} else {
				// Without a sco id the handler fails with Missing and builds nothing.
				throw new StatusException.Invalid.Missing("event sco id", 4);
			}
		}
	}

	private static class ReportEventAttended extends ActionHandler {
		public String getName() {
			return "report-event-attended";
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
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-attended", "row", ReportingDAL.getReportEventAttended(ctx, req, sco));
		}
	}

	private static class ReportEventRegistered extends ActionHandler {
		public String getName() {
			return "report-event-registered";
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
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			// Uses the event DAL with the sco id as a string rather than a ReportingDAL query.
			resp.add("report-event-registered", "row", EventDAL.getRegisterdUsers(ctx, sco.getString(Sco.ID)));
		}
	}

	private static class ReportEventInvitations extends ActionHandler {
		public String getName() {
			return "report-event-invitations";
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
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-invitations", "row", ReportingDAL.getReportEventInvitations(ctx, req, sco));
		}
	}

	// Resolves host, mini-host, view and denied entries of the same principal;
	// direct entries (depth 0) win over inherited ones.
	private static List<Row> removeConflictingRedundantPermissions(Rows rows, String id,
			boolean removeDeniedFromResults, boolean deniedOnly) throws Exception {
		// Entries are keyed by id plus "-" plus permission, e.g. "42-host". The LinkedHashMap
		// keeps first-insertion order; a removed and re-added key moves to the end.
		LinkedHashMap<String, Row> principals = new LinkedHashMap();
		List<String> pDenied = new ArrayList();
		Iterator<Row> pItr = rows.iterator();

		while (pItr.hasNext()) {
			Row prow = pItr.next();
			// depth is compared as a string, so only the exact text "0" counts as a direct entry.
			// Any other depth is inherited.
			String key = prow.getString(id);
			String pperm = prow.getString(AclEntry.PERMISSION);
			String depth = prow.getString("depth");
			if (pperm.equals(AclEntry.HOST) || pperm.equals(AclEntry.MINI_HOST) || pperm.equals(AclEntry.VIEW)
					|| pperm.equals(AclEntry.DENIED)) {
				// A second entry with the same id and permission replaces the first only when it
				// is direct. An inherited duplicate is skipped.
				if (principals.containsKey(key + "-" + pperm)) {
					if (!depth.equals("0")) {
						continue;
					}

					principals.remove(key + "-" + pperm);
				}

				// A direct view clears host, mini-host and denied for the principal. An inherited
				// view is kept only if none of those three is already recorded.
				if (pperm.equals(AclEntry.VIEW)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							principals.remove(key + "-" + AclEntry.HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.remove(key + "-" + AclEntry.DENIED);
						}

						principals.put(key + "-" + pperm, prow);
					} else if (!principals.containsKey(key + "-" + AclEntry.DENIED)
							&& !principals.containsKey(key + "-" + AclEntry.HOST)
							&& !principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
						principals.put(key + "-" + pperm, prow);
					}
				} else if (pperm.equals(AclEntry.DENIED)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							principals.remove(key + "-" + AclEntry.HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						principals.put(key + "-" + pperm, prow);
						// Denied keys are remembered only when the caller asked to strip them or
						// to get them alone.
						if (removeDeniedFromResults || deniedOnly) {
							pDenied.add(key + "-" + pperm);
						}
					} else {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							if (principals.get(key + "-" + AclEntry.VIEW).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							if (principals.get(key + "-" + AclEntry.HOST).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							if (principals.get(key + "-" + AclEntry.MINI_HOST).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						principals.put(key + "-" + pperm, prow);
						if (removeDeniedFromResults || deniedOnly) {
							pDenied.add(key + "-" + pperm);
						}
					}
				} else if (pperm.equals(AclEntry.HOST)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.remove(key + "-" + AclEntry.DENIED);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						principals.put(key + "-" + pperm, prow);
					} else {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							if (principals.get(key + "-" + AclEntry.VIEW).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							if (principals.get(key + "-" + AclEntry.MINI_HOST).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						if (!principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.put(key + "-" + pperm, prow);
						}
					}
				} else if (pperm.equals(AclEntry.MINI_HOST)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.remove(key + "-" + AclEntry.DENIED);
						}

						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							principals.remove(key + "-" + AclEntry.HOST);
						}

						principals.put(key + "-" + pperm, prow);
					} else {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							if (principals.get(key + "-" + AclEntry.VIEW).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (!principals.containsKey(key + "-" + AclEntry.HOST)
								&& !principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.put(key + "-" + pperm, prow);
						}
					}
				}
			} else {
				principals.put(key + "-" + pperm, prow);
			}
		}

		// Stripping happens after the whole pass, so denied entries could still block inherited
		// grants while the rows were processed.
		if (removeDeniedFromResults && !pDenied.isEmpty()) {
			Iterator<String> dItr = pDenied.iterator();

			while (dItr.hasNext()) {
				principals.remove(dItr.next());
			}
		}

		// deniedOnly returns the denied rows in the order they were recorded, skipping keys a
		// later direct grant removed. An empty pDenied gives an empty list.
		if (deniedOnly) {
			if (pDenied.isEmpty()) {
				return new ArrayList();
			} else {
				List<Row> denied = new ArrayList(pDenied.size());
				Iterator<String> dItr = pDenied.iterator();

				while (dItr.hasNext()) {
					Row dRow = principals.get(dItr.next());
					if (dRow != null) {
						denied.add(dRow);
					}
				}

				return denied;
			}
		} else {
			// Otherwise all surviving rows in map order. For one principal, an inherited host
			// followed by a direct view leaves only the view row.
			return new ArrayList(principals.values());
		}
	}

	private static class ReportEventSummary extends ActionHandler {
		public String getName() {
			return "report-event-summary";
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
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			// Collapses conflicts per principal id and keeps denied rows in the result.
			resp.add("report-event-summary", "row", Reports.removeConflictingRedundantPermissions(
					ReportingDAL.getReportEventSummary(ctx, req, sco), Principal.ID, false, false));
		}
	}

	private static class ReportEventSummaryUsers extends ActionHandler {

		public String getName() {
			return "report-event-summary-users";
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
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);

			Rows rows = ReportingDAL.getReportEventSummaryUsers(ctx, req, sco);

			// removeDeniedFromResults defines whether the event summary excludes
			// users with denied permissions; the denied users can be requested
			// as a separate result list
			boolean removeDeniedFromResults = false;

			// A missing remove-denied-from-results makes getString throw Invalid, caught as false.
			// Only the text "true", in any case, enables it.
			try {
				removeDeniedFromResults = req.getString("remove-denied-from-results")
						.equalsIgnoreCase("true");
			} catch (StatusException.Invalid e) {
				removeDeniedFromResults = false;
			}

			String forParticipants = "";

			// for-participants defaults to the empty string in the same way.
			try {
				forParticipants = req.getString("for-participants");
			} catch (StatusException.Invalid e) {

				forParticipants = "";

			}

			// Only the exact value "denied" returns the denied users, under a different element
			// name. Here rows are keyed by login rather than by principal id, unlike
			// report-event-summary.
			if (forParticipants.equals("denied")) {

				resp.add("report-event-denied-users", "row", removeConflictingRedundantPermissions(
						rows, Principal.LOGIN, false, true));

			} else {
				resp.add("report-event-summary-users", "row",
						removeConflictingRedundantPermissions(rows, Principal.LOGIN,
								removeDeniedFromResults, false));
			}
		}
	}

	private static class ReportEventNotificationsSuccess extends ActionHandler {

		public String getName() {
			return "report-event-notifications-success";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			// Registered under the NOTIFICATION module rather than REPORT, as is
			// report-opted-out-users.
			return "NOTIFICATION";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The permission target is the action's ACL id from the request, which also drives the
			// CSV query.
			Id targetAclId = req.getId(Action.ACL_ID);
			ctx.checkPermissions(1024L, targetAclId);

			List<Row> csvHeaders = new ArrayList<Row>();
			resp.add("csv", "row", ReportingDAL.getEventEmailCSVReport(ctx, targetAclId, csvHeaders));

			// Headers are added after the CSV rows, and only when the DAL call filled at least
			// one.
			if (csvHeaders.size() > 0) {
				resp.add("csv-headers", "header", Rows.getRows(csvHeaders));
			}
		}
	}

	private static class ReportOptedOutUsers extends ActionHandler { 

		public String getName() {
			return "report-opted-out-users";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "NOTIFICATION";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The account id comes from the request, not from the context, and it is the
			// permission target.
			Id accountId = req.getId(Account.ID);
			ctx.checkPermissions(1024L, accountId); 

			List<Row> csvHeaders = new ArrayList<Row>();
			String lang = ctx.getLanguage();
			// With no language set in the context no header row is built, and only the CSV rows go
			// out.
			if (lang != null) {
				Row userIdHeader = Row.emptyRow();
				userIdHeader.set("header",
						(String) LocalizedMessages.getMessage(lang, "csv-User-Id-header", false));
				csvHeaders.add(userIdHeader);

				Row loginHeader = Row.emptyRow();
				loginHeader.set("header",
						(String) LocalizedMessages.getMessage(lang, "csv-Login-header", false));
				csvHeaders.add(loginHeader);

				Row nameHeader = Row.emptyRow();
				nameHeader.set("header",
						(String) LocalizedMessages.getMessage(lang, "csv-Name-header", false));
				csvHeaders.add(nameHeader);

				Row emailHeader = Row.emptyRow();
				emailHeader.set("header",
						(String) LocalizedMessages.getMessage(lang, "csv-Email-header", false));
				csvHeaders.add(emailHeader);

				Row typeHeader = Row.emptyRow();
				typeHeader.set("header",
						(String) LocalizedMessages.getMessage(lang, "csv-Type-header", false));
				csvHeaders.add(typeHeader);

				// The date column header has the context time zone's raw offset text appended to
				// its localized label.
				String timeZoneOffsetString = DateUtil
						.timeZoneRawOffsetToString(ctx.getTimezone());
				Row OptedOutDateHeader = Row.emptyRow();
				OptedOutDateHeader.set("header",
						(String) LocalizedMessages.getMessage(lang, "csv-OptedOutDate-header", false)
								+ timeZoneOffsetString);
				csvHeaders.add(OptedOutDateHeader);
				resp.add("csv-headers", "header", Rows.getRows(csvHeaders));
			}

			resp.add("csv", "row", ReportingDAL.getOptedOutUsersReport(ctx, accountId));
		}
	}

	private static class ReportAccountEvents extends ActionHandler {

		public String getName() {
			return "report-account-events";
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
			// Checked against the context's own account; the query takes no id from the request.
			ctx.checkPermissions(1024L, ctx.getAccount());
			resp.add("report-account-events", "event", ReportingDAL.getReportAccountEvents(ctx, req));
		}
	}

	private static class ReportEventPollsInfo extends ActionHandler {
		public String getName() {
			return "report-event-polls-info";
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
			ctx.checkPermissions(1024L, req.getId(Sco.ID));
			resp.add("report-event-polls-info", "poll", ReportingDAL.getReportEventPollsInfo(ctx,
					req.getId(Sco.ID)));
		}
	}

	private static class ReportEventPollResponsesInfo extends ActionHandler {
		public String getName() {
			return "report-event-poll-responses-info";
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
			ctx.checkPermissions(1024L, req.getId(Sco.ID));
			resp.add("report-event-poll-responses-info", "response", ReportingDAL
					.getReportEventPollResponsesInfo(ctx, req.getId(Sco.ID)));
		}
	}

	// Lists the native quizzes of a meeting, optionally as a CSV report.
	private static class ReportNativeQuizList extends ActionHandler {

		public String getName() {
			return "report-meeting-quiz-list";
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
			// Permission is checked on the request's sco id before the sco row is fetched.
			ctx.checkPermissions(1024L, req.getId(Sco.ID));

			// isLink records whether the requested sco is of the link type. The fetched row and
			// the flag both go to the query.
			Row scoInfo = ctx.fetch(new Sco(req));
			boolean isLink = scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_LINK);

			Set<Long> assetIds = new HashSet<Long>();

			Id seminarSessionId = (req.contains("seminar-session-id")) ? req
					.getId("seminar-session-id") : null;
			if (seminarSessionId != null) {
				Row session = ctx.fetch(new Sco(seminarSessionId));
				Date sessionBeginDate = session.getDate(Sco.DATE_BEGIN);
				Date sessionEndDate = session.getDate(Sco.DATE_END);

				Rows assetIdRows = ScoDAL.getSeminarSessionAssetIds(ctx, req.getId(Sco.ID),
						sessionBeginDate, sessionEndDate);

				for (Iterator<Row> assetIterator = assetIdRows.iterator(); assetIterator.hasNext();) {
					Row row = assetIterator.next();
					assetIds.add(row.getLong(Transcript.ASSET_ID));
				}
			}

			Rows resultRows = ReportingDAL.getReportNativeQuizList(ctx, req, scoInfo, isLink);

			// With native-quiz-csv-report-download true the rows are reshaped into CSV columns
			// under the same element names. Otherwise they go out unchanged.
			if (req.contains("native-quiz-csv-report-download")
					&& (req.getBoolean("native-quiz-csv-report-download"))) {
				resp.add("report-native-quiz-list", "quiz",
						createNativeQuizListCsvReport(resultRows.toList()));

			} else {
				resp.add("report-native-quiz-list", "quiz", resultRows);

			}

		}

	}

	/**
	 * Builds one ordered row per quiz with fixed column names in CSV order. Start and end dates go
	 * through formatCsvDateTime, so each must match its input pattern.
	 */
	private static Rows createNativeQuizListCsvReport(List<Row> nativeQuizListResults)
			throws Exception {
		final List<Row> nativeQuizListCsvReport = new ArrayList<Row>();
		for (Row nativeQuizlistResult : nativeQuizListResults) {
			Row nativeQuizListResultCsv = Row.emptyOrderRow();
			nativeQuizListResultCsv.set("session",
					nativeQuizlistResult.getLong("version"));
			nativeQuizListResultCsv.set("#",
					nativeQuizlistResult.getLong("display-seq"));
			nativeQuizListResultCsv.set("quiz",
					nativeQuizlistResult.getString("description"));
			nativeQuizListResultCsv.set(
					"start-time",
					formatCsvDateTime(nativeQuizlistResult
							.getString("start-date")));
			nativeQuizListResultCsv.set(
					"end-time",
					formatCsvDateTime(nativeQuizlistResult.getString("end-date")));
			nativeQuizListResultCsv.set("participants",
					nativeQuizlistResult.getLong("participants"));

			nativeQuizListResultCsv.set("submission",
					nativeQuizlistResult.getLong("submissions"));
			nativeQuizListCsvReport.add(nativeQuizListResultCsv);
		}

		// Returns an anonymous Rows over the built list. rowCount and iterator read the list on
		// each call, a pattern repeated by the other builders below.
		return new Rows() {

			public int rowCount() throws Exception {
				return nativeQuizListCsvReport.size();
			}

			public Iterator<Row> iterator() throws Exception {
				return nativeQuizListCsvReport.iterator();
			}
		};

	}

	/**
	 * Throws NoData when the quiz's parent sco differs from the requested sco. Every native quiz
	 * report that calls it therefore reads only quizzes under the sco the caller was checked
	 * against.
	 */
	private static void compareReqScoIdAndQuizParentId(Context ctx, Id quizId, Id scoId)
			throws Exception {
		long quizParentScoId = ReportingDAL.getNativeQuizParentSco(ctx, quizId).getLong(Sco.ID);
		if (quizParentScoId != scoId.getDatabaseId())
			throw new StatusException.NoData();

	}

	// Builds the overall result of a native quiz of a meeting, optionally as a CSV report.
	private static class ReportNativeQuizOverallResults extends ActionHandler {

		public String getName() {
			return "report-native-quiz-overall-results";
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

			Id scoId = req.getId(Sco.ID);
			Id quizId = req.getId("quiz-id");
			// Order: permission on the sco, then quiz ownership, and only then the report queries.
			ctx.checkPermissions(1024L, scoId);
			compareReqScoIdAndQuizParentId(ctx, quizId, scoId);

			Row nativeQuizOverallInfo = ReportingDAL.getNativeQuizOverallReport(ctx, req, quizId);
			// Max score falls back to zero when its query has no data; see getNativeQuizMaxScore.
			Row nativeQuizMaxScore = getNativeQuizMaxScore(ctx, req, quizId,
					nativeQuizOverallInfo.getLong("participants"));
			// For CSV downloads, is-timed becomes localized yes/no text on the info row before
			// that row is copied below.
			if (req.contains("native-quiz-csv-report-download")
					&& (req.getBoolean("native-quiz-csv-report-download"))) {
				nativeQuizOverallInfo = setIsTimedForCsvReport(ctx, nativeQuizOverallInfo);
			}
			Row nativeQuizScoreForAccuracy = ReportingDAL.getNativeQuizScoreForAccuracy(ctx, req,
					quizId);

			long nativeQuizTotalCorrectAnswers = nativeQuizScoreForAccuracy
					.getLong("total-correct-answers");
			long nativeQuizTotalAnswers = nativeQuizScoreForAccuracy
					.getLong("total-answers");

			// Accuracy is truncated to a whole percent; 3 correct of 4 answers gives 75. With no
			// answers it stays 0 instead of dividing by zero.
			int nativeQuizAverageClassAccuracy = 0;
			if (nativeQuizTotalAnswers > 0) {
				nativeQuizAverageClassAccuracy = (int) (((double) nativeQuizTotalCorrectAnswers / (double) nativeQuizTotalAnswers) * 100);
			}
			Row nativeQuizOverallResult = Row.copyRow(nativeQuizOverallInfo);
			nativeQuizOverallResult.set("max-score",
					nativeQuizMaxScore.getLong("max-score"));
			nativeQuizOverallResult.set("num-max-score",
					nativeQuizMaxScore.getLong("num-max-score"));
			nativeQuizOverallResult.set("average-class-accuracy",
					nativeQuizAverageClassAccuracy);
			// The four values are, in order, the correct, incorrect, no-attempt and not-evaluated
			// percentages.
			int[] nativeQuizOverallPiechartValues = getNativeQuizOverallPiechartValues(ctx, req,
					quizId);
			nativeQuizOverallResult.set("correct-attempts",
					nativeQuizOverallPiechartValues[0]);
			nativeQuizOverallResult.set("incorrect-attempts",
					nativeQuizOverallPiechartValues[1]);
			nativeQuizOverallResult.set("no-attempts",
					nativeQuizOverallPiechartValues[2]);
			nativeQuizOverallResult.set("not-evaluated",
					nativeQuizOverallPiechartValues[3]);
			// The single result row is wrapped in a one-element list so it can be sent as Rows or
			// fed to the CSV builder.
			final List<Row> nativeQuizOverallResultRowsList = new ArrayList<Row>();
			nativeQuizOverallResultRowsList.add(nativeQuizOverallResult);
			Rows nativeQuizOverallResultRows = new Rows() {

				public int rowCount() throws Exception {
					return nativeQuizOverallResultRowsList.size();
				}

				public Iterator<Row> iterator() throws Exception {
					return nativeQuizOverallResultRowsList.iterator();
				}
			};
			if (req.contains("native-quiz-csv-report-download")
					&& (req.getBoolean("native-quiz-csv-report-download"))) {
				resp.add("report-native-overall-results", "report-native-overall-result",
						createNativeQuizOverallCsvReport(nativeQuizOverallResultRowsList));

			} else {
				resp.add("report-native-overall-results", "report-native-overall-result",
						nativeQuizOverallResultRows);

			}

		}

	}

	private static Rows createNativeQuizOverallCsvReport(List<Row> nativeQuizOverallResults)
			throws Exception {
		final List<Row> nativeQuizOverallCsvReport = new ArrayList<Row>();
		for (Row nativeQuizOverall : nativeQuizOverallResults) {
			Row nativeQuizOverallCsv = Row.emptyOrderRow();
			nativeQuizOverallCsv.set("quiz-name",
					nativeQuizOverall.getString("quiz-name"));
			nativeQuizOverallCsv.set("num-question",
					nativeQuizOverall.getLong("num-question"));
			nativeQuizOverallCsv.set("participants",
					nativeQuizOverall.getLong("participants"));
			nativeQuizOverallCsv.set("submission",
					nativeQuizOverall.getLong("submission"));
			nativeQuizOverallCsv.set("start-time",
					formatCsvDateTime(nativeQuizOverall.getString("start-date")));
			nativeQuizOverallCsv.set("end-time",
					formatCsvDateTime(nativeQuizOverall.getString("end-date")));
			// Joins three fields as max/evaluated(count); max-score 8, num-question-evaluated 10
			// and num-max-score 3 give "8/10(3)".
			nativeQuizOverallCsv.set(
					"highest-score",
					nativeQuizOverall.getString("max-score") + "/"
							+ nativeQuizOverall.getString("num-question-evaluated")
							+ "(" + nativeQuizOverall.getString("num-max-score")
							+ ")");
			// Percentage columns get a literal "%" appended to the whole number.
			nativeQuizOverallCsv.set(
					"average-class-accuracy",
					nativeQuizOverall.getLong("average-class-accuracy") + "%");
			nativeQuizOverallCsv.set("is-timed",
					nativeQuizOverall.getString("is-timed"));

			nativeQuizOverallCsv.set("correct-attempts",
					nativeQuizOverall.getLong("correct-attempts") + "%");
			nativeQuizOverallCsv.set("incorrect-attempts",
					nativeQuizOverall.getLong("incorrect-attempts") + "%");
			nativeQuizOverallCsv.set("no-attempts",
					nativeQuizOverall.getLong("no-attempts") + "%");
			nativeQuizOverallCsv.set("not-evaluated",
					nativeQuizOverall.getLong("not-evaluated") + "%");
			nativeQuizOverallCsvReport.add(nativeQuizOverallCsv);
		}

		return new Rows() {

			public int rowCount() throws Exception {
				return nativeQuizOverallCsvReport.size();
			}

			public Iterator<Row> iterator() throws Exception {
				return nativeQuizOverallCsvReport.iterator();
			}
		};

	}

	/**
	 * Zero becomes the localized "no" text and every other value the localized "yes" text. The row
	 * is modified in place and also returned.
	 */
	private static Row setIsTimedForCsvReport(Context ctx, Row nativeQuizOverallInfo)
			throws Exception {
		String isTimed = ((nativeQuizOverallInfo.getLong("is-timed")) == 0) ? "no"
				: "yes";
		String localizedIsTimed = (String) LocalizedMessages.getMessage(ctx.getLanguage(), isTimed);
		nativeQuizOverallInfo.set("is-timed", localizedIsTimed);
		return nativeQuizOverallInfo;
	}

	/**
	 * On NoData from the max-score query, max-score is 0 and num-max-score is the full participant
	 * count; 12 participants without scores give 0 with 12.
	 */
	private static Row getNativeQuizMaxScore(Context ctx, ActionRequest req, Id quizId,
			long numberOfparticipants) throws Exception {
		Row nativeQuizMaxScore = Row.emptyRow();
		try {
			nativeQuizMaxScore = ReportingDAL.getNativeQuizMaxScore(ctx, req, quizId);
		} catch (StatusException.NoData e) {
			nativeQuizMaxScore.set("num-max-score", numberOfparticipants);
			nativeQuizMaxScore.set("max-score", 0L);
		}
		return nativeQuizMaxScore;
	}


    private static class ReportNativeQuizQuestionReport extends ActionHandler {
        public String getName() {
            return "report-native-quiz-question";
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
            Id scoId = req.getId(Sco.ID);
            Id quizId = req.getId("quiz-id");
            ctx.checkPermissions(1024L, scoId);
            compareReqScoIdAndQuizParentId(ctx, quizId, scoId);
            Rows nativeQuizQuestionInfo = ReportingDAL.getNativeQuizQuestionReport(ctx, quizId);
            // Question types become localized labels before any other step reads the rows.
            nativeQuizQuestionInfo = createTypeForUiDisplay(ctx, nativeQuizQuestionInfo);
            int nativeQuizQuestionNumber = nativeQuizQuestionInfo.rowCount();
            Row additionalQuestionsInfo = Row.emptyRow();
            additionalQuestionsInfo.set("number-of-questions", nativeQuizQuestionNumber);
            // Overall engagement is the integer mean of the per-question engagement values; 80, 60
            // and 70 give 70.
            additionalQuestionsInfo.set("overall-engagement", getNativeQuizOverallEnagagementScore(nativeQuizQuestionInfo));
            // The average time per question must be taken here, before
            // setNativeQuizQuestionTimeTaken rebuilds the rows without their start and end times.
            additionalQuestionsInfo.set("average-time-spent-per-question", formatNativeQuizTimeForUiDisplay(getNativeQuizAverageTimePerQuestion(nativeQuizQuestionInfo, nativeQuizQuestionNumber)));
            nativeQuizQuestionInfo = setNativeQuizQuestionTimeTaken(nativeQuizQuestionInfo);
            List<Row> additionalQuestionsInfoList = new ArrayList<>();
            additionalQuestionsInfoList.add(additionalQuestionsInfo);
            Rows additionalQuestionsInfoRows = new Rows() {
                public int rowCount() throws Exception {
                    return additionalQuestionsInfoList.size();
                }
                public Iterator<Row> iterator() throws Exception {
                    return additionalQuestionsInfoList.iterator();
                }
            };
            // The option rows feed both the answer distribution, which seeds every option with a
            // zero count, and the CSV builder.
            Rows nativeQuizQuestionOptions = ReportingDAL.getNativeQuizQuestionOptions(ctx, req, quizId);
            Rows nativeQuizAnswerDistribution = getNativeQuizAnswerDistribution(ctx, req, quizId, nativeQuizQuestionOptions);
            // The CSV branch folds the four element groups into one list of question rows.
            if(req.contains("native-quiz-csv-report-download") && req.getBoolean("native-quiz-csv-report-download")){
                resp.add("report-native-quiz-question", "question", createNativeQuizByQuestionCsvReport(nativeQuizQuestionInfo, nativeQuizQuestionOptions, additionalQuestionsInfoRows, nativeQuizAnswerDistribution));
            } else {
                resp.add("report-native-quiz-question", "question", nativeQuizQuestionInfo);
                resp.add("report-native-quiz-option", "option", nativeQuizQuestionOptions);
                resp.add("additional-question-info", "additional-question-info", additionalQuestionsInfoRows);
                resp.add("report-native-quiz-answer-distribution", "answer", nativeQuizAnswerDistribution);
            }
        }
    }

    /**
     * Builds one flat CSV row per question in four passes: base fields, numbered option text,
     * answer distribution with correct responses, and finally the quiz-wide figures from the
     * single additional-info row.
     */
    private static Rows createNativeQuizByQuestionCsvReport(Rows nativeQuizQuestionsInfo, Rows nativeQuizQuestionOptions, Rows additionalQuestionsInfoRows, Rows nativeQuizAnswerDistribution) throws Exception {
        List<Row> questionInfoList = new ArrayList<>();
        for (Row nativeQuizQuestionInfo : nativeQuizQuestionsInfo.toList()) {
            Row questionInfo = Row.emptyRow();
            questionInfo.set("interaction-id", nativeQuizQuestionInfo.getLong("interaction-id"));
            questionInfo.set("question-number",nativeQuizQuestionInfo.getLong("quiz-number"));
            questionInfo.set("quiz-name",nativeQuizQuestionInfo.getString("quiz-name"));
            questionInfo.set("question-type", nativeQuizQuestionInfo.getString("question-type"));
            questionInfo.set("question", nativeQuizQuestionInfo.getString("question"));
            // attempts is shown as attempts/participants, e.g. "18/20".
            questionInfo.set("attempts", nativeQuizQuestionInfo.getLong("attempts")+"/"+nativeQuizQuestionInfo.getLong("participants"));
            Boolean isShortAnswer = nativeQuizQuestionInfo.getBoolean("is-short-answer");
            // Short-answer questions leave both correctness counts blank.
            if(isShortAnswer){
                questionInfo.set("number-of-correct-answers", "");
                questionInfo.set("number-of-incorrect-answers", "");
            } else {
                questionInfo.set("number-of-correct-answers", nativeQuizQuestionInfo.getString("no-correct-attempts"));
                questionInfo.set("number-of-incorrect-answers", nativeQuizQuestionInfo.getString("no-incorrect-attempts"));
            }
            questionInfo.set("engagement", nativeQuizQuestionInfo.getLong("engagement")+"%");
            // average-time-spent is already formatted text at this point, set by
            // setNativeQuizQuestionTimeTaken.
            questionInfo.set("average-time-spent", nativeQuizQuestionInfo.getString("average-time-spent"));
            questionInfo.set("participants", nativeQuizQuestionInfo.getLong("participants"));
            questionInfoList.add(questionInfo);
        }
        List<Row> questionOptionsList = new ArrayList<>();
        for(Row questioninfo:questionInfoList){
            Row questionOption = Row.copyRow(questioninfo);
            StringJoiner options = new StringJoiner(", ");
            // The question's options are numbered from 1 in the order the option rows arrive, e.g.
            // "1)Yes, 2)No". Each question scans the whole option list.
            int questionCounter = 1;
            for (Row nativeQuizQuestionOption : nativeQuizQuestionOptions.toList()) {
                if(questioninfo.getLong("interaction-id") == nativeQuizQuestionOption.getLong("question-option-interaction-id")){
                    options.add(questionCounter+")"+nativeQuizQuestionOption.getString("options"));
                    questionCounter++;
                }
            }
            questionOption.set("options", options.toString());
            questionOptionsList.add(questionOption);
        }
        List<Row> answerDistributionList = new ArrayList<>();
        for(Row questionOption:questionOptionsList){
            Row answerDistributionRow = Row.copyRow(questionOption);
            StringJoiner questionAnswerDistribution = new StringJoiner(", ");
            StringJoiner questionCorrectAnswer = new StringJoiner(", ");
            for (Row answerDistribution : nativeQuizAnswerDistribution.toList()) {
                if(questionOption.getLong("interaction-id") == answerDistribution.getLong("question-option-interaction-id")){
                    // Each distribution entry reads "response) count", e.g. "A) 3, B) 1".
                    // Responses flagged with native-quiz-correct-answer 1 are also gathered as the
                    // correct answer text.
                    questionAnswerDistribution.add(answerDistribution.getString("response")+") "+answerDistribution.getString("answer-distribution"));
                    if(answerDistribution.getLong("native-quiz-correct-answer") == 1){
                        questionCorrectAnswer.add(answerDistribution.getString("response"));
                    }
                }
            }
            answerDistributionRow.set("answer-distribution", questionAnswerDistribution.toString());
            answerDistributionRow.set("correct-answer", questionCorrectAnswer.toString());
            answerDistributionList.add(answerDistributionRow);
        }
        List<Row> answerDistributionInfoList = new ArrayList<>();
        // Expects exactly one additional-info row and copies its quiz-wide values onto every
        // question row.
        Row additionalInfo = additionalQuestionsInfoRows.toList().get(0);
        for(Row answerDistribution:answerDistributionList){
            Row answerDistributionRow = Row.copyRow(answerDistribution);
            answerDistributionRow.set("average-time-spent-per-question", additionalInfo.getString("average-time-spent-per-question"));
            answerDistributionRow.set("number-of-questions", additionalInfo.getLong("number-of-questions"));
            answerDistributionRow.set("overall-engagement", additionalInfo.getLong("overall-engagement")+"%");
            answerDistributionInfoList.add(answerDistributionRow);
        }
        List<Row> byQuestionCsvReport = new ArrayList<>();
        for(Row answerDistributionInfo:answerDistributionInfoList){
            // The ordered row fixes the CSV column order, and participants is renamed
            // total-participants.
            Row byQuestionCsv = Row.emptyOrderRow();
            byQuestionCsv.set("question-number", answerDistributionInfo.getLong("question-number"));
            byQuestionCsv.set("quiz-name", answerDistributionInfo.getString("quiz-name"));
            byQuestionCsv.set("question-type", answerDistributionInfo.getString("question-type"));
            byQuestionCsv.set("question", answerDistributionInfo.getString("question"));
            byQuestionCsv.set("options",answerDistributionInfo.getString("options"));
            byQuestionCsv.set("correct-answer", answerDistributionInfo.getString("correct-answer"));
            byQuestionCsv.set("answer-distribution",answerDistributionInfo.getString("answer-distribution"));
            byQuestionCsv.set("attempts",answerDistributionInfo.getString("attempts"));
            byQuestionCsv.set("number-of-correct-answers",answerDistributionInfo.getString("number-of-correct-answers"));
            byQuestionCsv.set("number-of-incorrect-answers",answerDistributionInfo.getString("number-of-incorrect-answers"));
            byQuestionCsv.set("engagement",answerDistributionInfo.getString("engagement"));
            byQuestionCsv.set("average-time-spent",answerDistributionInfo.getString("average-time-spent"));
            byQuestionCsv.set("number-of-questions",answerDistributionInfo.getLong("number-of-questions"));
            byQuestionCsv.set("total-participants",answerDistributionInfo.getLong("participants"));
            byQuestionCsv.set("overall-engagement", answerDistributionInfo.getString("overall-engagement"));
            byQuestionCsv.set("average-time-spent-per-question", answerDistributionInfo.getString("average-time-spent-per-question"));
            byQuestionCsvReport.add(byQuestionCsv);
        }
        return new Rows() {
            public int rowCount() throws Exception {
                return byQuestionCsvReport.size();
            }
            public Iterator<Row> iterator() throws Exception {
                return byQuestionCsvReport.iterator();
            }
        };
    }

    /**
     * Sums each question's start-to-end span in milliseconds and divides by numberOfQuestions with
     * integer division. Zero questions make the division throw ArithmeticException.
     */
    private static long getNativeQuizAverageTimePerQuestion (Rows nativeQuizQuestionsInfo, int numberOfQuestions) throws Exception {
        long totalQuestionTimeSpent = 0;
        for(Row nativeQuizQuestionInfo:nativeQuizQuestionsInfo.toList()){
            totalQuestionTimeSpent += getNativeQuizTimeTaken(nativeQuizQuestionInfo);
        }
        return totalQuestionTimeSpent/numberOfQuestions;
    }

    /**
     * Rebuilds each question row with only the listed fields, replacing the raw times by
     * average-time-spent text such as "0h 1m 30s". interaction-id is kept as an Id.
     */
    private static Rows setNativeQuizQuestionTimeTaken(Rows nativeQuizQuestionsInfo) throws Exception{
        List<Row> nativeQuizQuestionsInfoList = new ArrayList<>();
        for(Row nativeQuizQuestionInfo:nativeQuizQuestionsInfo.toList()){
            Row nativeQuizQuestionInfoRow = Row.emptyRow();
            nativeQuizQuestionInfoRow.set("interaction-id", nativeQuizQuestionInfo.getId("interaction-id"));
            nativeQuizQuestionInfoRow.set("question-type", nativeQuizQuestionInfo.getString("question-type"));
            nativeQuizQuestionInfoRow.set("question", nativeQuizQuestionInfo.getString("question"));
            nativeQuizQuestionInfoRow.set("participants", nativeQuizQuestionInfo.getLong("participants"));
            nativeQuizQuestionInfoRow.set("attempts", nativeQuizQuestionInfo.getLong("attempts"));
            nativeQuizQuestionInfoRow.set("no-correct-attempts", nativeQuizQuestionInfo.getLong("no-correct-attempts"));
            nativeQuizQuestionInfoRow.set("no-incorrect-attempts", nativeQuizQuestionInfo.getLong("no-incorrect-attempts"));
            nativeQuizQuestionInfoRow.set("not-attempted", nativeQuizQuestionInfo.getLong("not-attempted"));
            nativeQuizQuestionInfoRow.set("quiz-name", nativeQuizQuestionInfo.getString("quiz-name"));
            nativeQuizQuestionInfoRow.set("quiz-number", nativeQuizQuestionInfo.getLong("quiz-number"));
            nativeQuizQuestionInfoRow.set("engagement", nativeQuizQuestionInfo.getLong("engagement"));
            nativeQuizQuestionInfoRow.set("average-time-spent", formatNativeQuizTimeForUiDisplay(getNativeQuizTimeTaken(nativeQuizQuestionInfo)));
            nativeQuizQuestionInfoRow.set("is-short-answer", nativeQuizQuestionInfo.getBoolean("is-short-answer"));
            nativeQuizQuestionsInfoList.add(nativeQuizQuestionInfoRow);
        }
        return new Rows() {
            public int rowCount() throws Exception {
                return nativeQuizQuestionsInfoList.size();
            }
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizQuestionsInfoList.iterator();
            }
        };
    }

    /**
     * Percentages are taken over every participant-question slot. participants is read from the
     * first question row, so at least one question row is required.
     */
    private static int[] getNativeQuizOverallPiechartValues(Context ctx, ActionRequest req, Id quizId)
            throws Exception {
        List<Row> nativeQuizQuestions = ReportingDAL.getNativeQuizQuestionReport(ctx, quizId).toList();
        int numberOfQuestions = nativeQuizQuestions.size();
        double totalNumberOfCorrectAttempts = 0;
        double totalNumberOfIncorrectAttempts = 0;
        double totalNumberOfNoAttempts = 0;
        double totalNotEvaluated = 0;
        int numberOfparticipants = (int) nativeQuizQuestions.get(0).getLong("participants");
        for (Row nativeQuizQuestion : nativeQuizQuestions) {
            boolean isSAQuestion = nativeQuizQuestion.getBoolean("is-short-answer");
            // For short-answer questions the incorrect attempts count as not evaluated, and
            // nothing is added to correct or incorrect. No-attempt counts come from every
            // question.
            if (isSAQuestion) {
                totalNotEvaluated += (double) nativeQuizQuestion.getLong("no-incorrect-attempts");
            } else {
                totalNumberOfCorrectAttempts += (double) nativeQuizQuestion.getLong("no-correct-attempts");
                totalNumberOfIncorrectAttempts += (double) nativeQuizQuestion.getLong("no-incorrect-attempts");
            }
            totalNumberOfNoAttempts += (double) nativeQuizQuestion.getLong("not-attempted");
        }
        int correctAttemptsPercentage = formatNumberForPiechart(totalNumberOfCorrectAttempts, numberOfparticipants, numberOfQuestions);
        int incorrectAttemptsPercentage = formatNumberForPiechart(totalNumberOfIncorrectAttempts, numberOfparticipants, numberOfQuestions);
        int noAttemptsPercentage = formatNumberForPiechart(totalNumberOfNoAttempts, numberOfparticipants, numberOfQuestions);
        int notEvaluatedPercentage = formatNumberForPiechart(totalNotEvaluated, numberOfparticipants, numberOfQuestions);
        int[] nativeQuizOverallPiechartValues = { correctAttemptsPercentage, incorrectAttemptsPercentage, noAttemptsPercentage, notEvaluatedPercentage };
        return nativeQuizOverallPiechartValues;
    }

    /**
     * Divides the total by participants times questions, rounds to two decimals through
     * DecimalFormat and returns the truncated percent. 5 correct attempts with 4 participants and
     * 5 questions give 5/20 = 0.25, so 25.
     */
    private static int formatNumberForPiechart(double totalNumberOfAttempts, int numberOfparticipants,
            int numberOfQuestions) {
        // Locale-independent symbols so the formatted text parses back with Double.parseDouble
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // The product is computed in int arithmetic and then promoted for the double division.
        double numberToRound = totalNumberOfAttempts / (numberOfparticipants * numberOfQuestions);
        double roundedNumber = Double.parseDouble(df.format(numberToRound));
        return (int) (roundedNumber * 100);
    }

    /**
     * Integer mean of the per-question engagement with the remainder dropped. An empty list makes
     * the division throw ArithmeticException.
     */
    private static int getNativeQuizOverallEnagagementScore(Rows nativeQuizQuestions) throws Exception{
        int totalEngagement = 0;
        for(Row nativeQuizQuestion:nativeQuizQuestions.toList()){
            totalEngagement += nativeQuizQuestion.getLong("engagement");
        }
        return totalEngagement/nativeQuizQuestions.toList().size();
    }

    /**
     * Counts answers per question: every known option starts at 0, then each answer row adds its
     * count to every option its response names.
     */
    private static Rows getNativeQuizAnswerDistribution(Context ctx, ActionRequest req, Id quizId, Rows questionsInfo) throws Exception{
        Map<Long,List<String>> answersForNativeQuizQuestions = getAnswersForNativeQuizQuestions(questionsInfo);
        List<Row> nativeQuizQuestions = ReportingDAL.getNativeQuizQuestionAnswerDistribution(ctx, req, quizId).toList();
        Map<Long,Map<String,Integer>> nativeQuizQuestionAnswerDistribution = new HashMap<>();
        List<Row> nativeQuizQuestionAnswerDistributionList = new ArrayList<>();
        for (Map.Entry<Long,List<String>> question : answersForNativeQuizQuestions.entrySet()){
            Map<String,Integer> allAnswersForAQuestion = new HashMap<>();
            List<String> listOfAnswersForQuestion = question.getValue();
            listOfAnswersForQuestion.forEach(answer -> allAnswersForAQuestion.put(answer, 0));
            nativeQuizQuestionAnswerDistribution.put(question.getKey(), allAnswersForAQuestion);
        }
        for (Row nativeQuizQuestion : nativeQuizQuestions) {
            long nativeQuizQuestionId = nativeQuizQuestion.getId("question-option-interaction-id").getDatabaseId();
            Map<String,Integer> exisitngAnswers = nativeQuizQuestionAnswerDistribution.get(nativeQuizQuestionId);
            String responseToQuestion = nativeQuizQuestion.getString("response");
            String [] answers;
            // Responses look like "{A,B}" for several choices or "{A}" for one. Braces are
            // stripped and commas split, so "{A,B}" with count 2 adds 2 to both A and B.
            if(responseToQuestion.contains(",")){
                answers = nativeQuizQuestion.getString("response").replace("{", "").replace("}", "").split(",");
            } else {
                answers = new String[1];
                answers[0] = responseToQuestion.replace("{", "").replace("}", "");
            }
            int answerDistribution = (int)nativeQuizQuestion.getLong("answer-distribution");
            Arrays.stream(answers).forEach(answer->{
                // Pieces for questions missing from the option map are dropped, as are empty
                // pieces. When one answer appears in several rows, the counts are added up.
                if(exisitngAnswers!=null && answer!=null && !answer.isEmpty()){
                    exisitngAnswers.merge(answer, answerDistribution, Integer::sum);
                }
            });
        }
        // Flattens the map into one ordered row per question and response. HashMap iteration
        // leaves the order of questions and responses unspecified.
        for (Map.Entry<Long,Map<String,Integer>> question : nativeQuizQuestionAnswerDistribution.entrySet()) {
            Long questionId = question.getKey();
            Map<String,Integer> questionAnswers = question.getValue();
            for (String answer : questionAnswers.keySet()) {
                Row answerRow = Row.emptyOrderRow();
                answerRow.set("question-option-interaction-id", questionId.longValue());
                answerRow.set("response", answer);
                answerRow.set("answer-distribution", questionAnswers.get(answer).intValue());
                nativeQuizQuestionAnswerDistributionList.add(answerRow);
            }
        }
        // Marks each distribution row with its option's correct-answer flag by matching question
        // id and response text. Rows with no matching option get no flag.
        for(Row questionInfo:questionsInfo.toList()){
            for(Row nativeQuizAnswerDistribution:nativeQuizQuestionAnswerDistributionList){
                if(questionInfo.getLong("question-option-interaction-id") == nativeQuizAnswerDistribution.getLong("question-option-interaction-id") && questionInfo.getString("response").equals(nativeQuizAnswerDistribution.getString("response"))){
                    nativeQuizAnswerDistribution.set("native-quiz-correct-answer",questionInfo.getLong("native-quiz-correct-answer"));
                }
            }
        }
        return new Rows() {
            public int rowCount() throws Exception {
                return nativeQuizQuestionAnswerDistributionList.size();
            }
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizQuestionAnswerDistributionList.iterator();
            }
        };
    }

    /**
     * Groups option rows by question. It collects the distinct question ids, then scans all rows
     * for each one and keeps row order within a question.
     */
    private static Map<Long, List<String>> getAnswersForNativeQuizQuestions(Rows questionsInfo) throws Exception {
        List<Row> listOfQuestionsAndAnswers = questionsInfo.toList();
        Map<Long, List<String>> answersForNativeQuizQuestions = new HashMap<Long, List<String>>();

        // get all unique question interaction Ids
        Set<Long>   listOfUniqueQuestions = new HashSet<Long>();
        for (Row question : listOfQuestionsAndAnswers) {
            listOfUniqueQuestions.add(question.getId("question-option-interaction-id").getDatabaseId());
        }

        // populate map with questionIds and answers
        for (Long uniqueQuestion : listOfUniqueQuestions) {
            List<String>    listOfAnswers = new ArrayList<String>();
            for (Row question : listOfQuestionsAndAnswers) {
                if (uniqueQuestion.longValue() == question.getId("question-option-interaction-id").getDatabaseId()) {
                    listOfAnswers.add(question.getString("response"));
                }
            }
            answersForNativeQuizQuestions.put(uniqueQuestion, listOfAnswers);
        }
        return answersForNativeQuizQuestions;
    }
    /**
     * Replaces the numeric question-type on each row of listOfQuestions.toList() with localized
     * text: 1 true-false, 2 choice, 3 multiple-answer, 4 fill-in, 16 short-answer, anything else
     * the unknown-type message. The same Rows object is returned.
     */
    private static Rows createTypeForUiDisplay(Context ctx, Rows listOfQuestions) throws Exception {
        for (Row question : listOfQuestions.toList()) {
            String type;
            switch ((int) question.getLong("question-type")) {
                case 1:
                    type = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "true-false");
                    break;
                case 2:
                    type = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "choice");
                    break;
                case 3:
                    type = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "multiple-answer");
                    break;
                case 4:
                    type = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "interaction-type-fill-in");
                    break;
                case 16:
                    type = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "short-answer");
                    break;
                default:
                    type = (String) LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-unknown-quiz-type");
                    break;
            }
            question.set("question-type", type);
        }
        return listOfQuestions;
    }
    private static class NativeQuizAttendeeReport extends ActionHandler {
        @Override
        public String getName() {
            return "report-native-quiz-attendee";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id  scoId = req.getId(Sco.ID);
            Id  quizId = req.getId("quiz-id");
            ctx.checkPermissions(1024L, scoId);
            compareReqScoIdAndQuizParentId(ctx, quizId, scoId);
            // Returns the attendee summary rows and the per-question detail rows. CSV mode sends
            // only the reshaped summary.
            Pair<Rows, Rows>    nativeQuizAttendeeReports = getNativeQuizAttendeeReport(ctx, req, scoId, quizId);
            Rows nativeQuizByAttendeeReport                 = nativeQuizAttendeeReports.getFirst();
            Rows nativeQuizAttendeeQuestionDetails    = nativeQuizAttendeeReports.getSecond();

            if (req.contains("native-quiz-csv-report-download") && req.getBoolean("native-quiz-csv-report-download")) {
                Rows nativeQuizAttendeeCsvReport = createNativeQuizAttendeeCsvReport(ctx, nativeQuizByAttendeeReport);
                resp.add("report-native-quiz-attendees", "attendee", nativeQuizAttendeeCsvReport);
            } else {
                resp.add("report-native-quiz-attendees", "attendee", nativeQuizByAttendeeReport);
                resp.add("report-native-quiz-attendees-question-details", "question-detail", nativeQuizAttendeeQuestionDetails);
            }
        }
    }
    /**
     * One CSV row per attendee. When attempts is 0 the status is not-started, and the three time
     * columns hold the localized no-time text instead of parsed times.
     */
    private static Rows createNativeQuizAttendeeCsvReport(Context ctx, Rows nativeQuizByAttendees) throws Exception {
        final List<Row> nativeQuizAttendeeCsvReport = new ArrayList<Row>();

        for (Row nativeQuizByAttendee : nativeQuizByAttendees.toList()) {
            Row attendeeCsvDetails = Row.emptyOrderRow();
            attendeeCsvDetails.set("participant-number",               nativeQuizByAttendee.getString("participant-number"));
            attendeeCsvDetails.set(Principal.NAME,                      nativeQuizByAttendee.getString(Principal.NAME));
            final long  attempts = nativeQuizByAttendee.getLong("attempts");
            attendeeCsvDetails.set("status",                            (attempts > 0) ? (String)LocalizedMessages.getMessage(ctx.getLanguage(), "completed") : (String)LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-not-started"));
            attendeeCsvDetails.set("total-score",                       nativeQuizByAttendee.getLong("number-of-correct-answers"));
            // attempted reads attempts/number-of-questions, e.g. "4/5".
            attendeeCsvDetails.set("attempted",                         attempts + "/" + nativeQuizByAttendee.getLong("number-of-questions"));
            attendeeCsvDetails.set("number-of-correct-answers",        nativeQuizByAttendee.getString("number-of-correct-answers"));
            attendeeCsvDetails.set("number-of-incorrect-answers",       nativeQuizByAttendee.getString("number-of-incorrect-answers"));
            attendeeCsvDetails.set("number-of-not-evaluated-answers",   nativeQuizByAttendee.getLong("number-of-not-evaluated-answers"));
            attendeeCsvDetails.set("start-time",                        (attempts == 0) ? (String)LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-no-time") : formatCsvDateTime(nativeQuizByAttendee.getString("start-time")));
            attendeeCsvDetails.set("end-time",                          (attempts == 0) ? (String)LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-no-time") : formatCsvDateTime(nativeQuizByAttendee.getString("end-time")));
            attendeeCsvDetails.set("time-taken",                        (attempts == 0) ? (String)LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-no-time") : nativeQuizByAttendee.getString("time-taken"));
            nativeQuizAttendeeCsvReport.add(attendeeCsvDetails);
        }
        return new Rows() {
            @Override
            public int rowCount() throws Exception {
                return nativeQuizAttendeeCsvReport.size();
            }
            @Override
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizAttendeeCsvReport.iterator();
            }
        };
    }
    /**
     * Parses a timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS and rewrites it as month/day/year
     * with 12-hour time and an AM/PM marker. Input in any other shape throws ParseException. Both
     * formats use the JVM default time zone and locale.
     */
    private static String formatCsvDateTime(String dateTime) throws Exception {
        DateFormat  format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        DateFormat  csvFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        return csvFormat.format(format.parse(dateTime));
    }
    /**
     * Computes per-attendee correct, incorrect and not-evaluated counts from the question detail
     * rows, joins them to the attendee rows, ranks the attendees and returns the attendee rows
     * paired with the per-question rows.
     */
    private static Pair<Rows, Rows> getNativeQuizAttendeeReport(Context ctx, ActionRequest req, Id scoId, Id quizId) throws Exception {
        final List<Row> nativeQuizByAttendeeReportList      = ReportingDAL.getNativeQuizByAttendeeReport(ctx, req, scoId, quizId).toList();
        final List<Row> nativeQuizByAttendeeQuestionDetails = ReportingDAL.getNativeQuizByAttendeeQuestionDetails(ctx, req, quizId).toList();
        final Set<Long> quizPrincipals                     = new HashSet<Long>();
        final Map<Long, Boolean>    isShortAnswerQuestions  = new HashMap<Long, Boolean>();
        int totalShortAnswerQuestions = 0;


        // One pass collects the principals that have detail rows and each question's short-answer
        // flag.
        for (Row nativeQuizByAttendeeQuestionDetail : nativeQuizByAttendeeQuestionDetails) {
            quizPrincipals.add(nativeQuizByAttendeeQuestionDetail.getId(Principal.ID).getDatabaseId());
            isShortAnswerQuestions.put(nativeQuizByAttendeeQuestionDetail.getLong("interaction-id"), nativeQuizByAttendeeQuestionDetail.getBoolean("is-short-answer"));
        }
        // count the short answer questions
        for (Map.Entry<Long, Boolean> entry : isShortAnswerQuestions.entrySet()) {
            if (entry.getValue()) {
                totalShortAnswerQuestions++;
            }
        }
        // Per principal, maps question id to score in detail-row order. A later row for the same
        // question overwrites the earlier score.
        final Map<Long, Map<Long, Integer>> quizPrincipalsQuestionDetails     = new HashMap<Long, Map<Long, Integer>>();
        for (Long quizPrincipal : quizPrincipals) {
            Map<Long, Integer>  principalQuestions = new LinkedHashMap<Long, Integer>();
            for (Row nativeQuizByAttendeeQuestionDetail : nativeQuizByAttendeeQuestionDetails) {
                if (nativeQuizByAttendeeQuestionDetail.getId(Principal.ID).getDatabaseId() == quizPrincipal.longValue()) {
                    principalQuestions.put(nativeQuizByAttendeeQuestionDetail.getLong("interaction-id"), (int) nativeQuizByAttendeeQuestionDetail.getLong("score"));
                }
            }
            quizPrincipalsQuestionDetails.put(quizPrincipal, principalQuestions);
        }

        final Map<Long, Integer>    principalCorrectAnswers     = new HashMap<Long, Integer>();
        final Map<Long, Integer>    principalIncorrectAnswers   = new HashMap<Long, Integer>();
        final Map<Long, Integer>    principalNotEvaluatedAnswers   = new HashMap<Long, Integer>();
        // Every counted principal starts at zero, so the increments below can unbox without a null
        // check.
        for (Long quizParticipant : quizPrincipals) {
            principalCorrectAnswers.put(quizParticipant, 0);
            principalIncorrectAnswers.put(quizParticipant, 0);
            principalNotEvaluatedAnswers.put(quizParticipant, 0);
        }
        final List<Row> principalQuestionDetailsRowList = new ArrayList<Row>();

        for (Map.Entry<Long, Map<Long, Integer>> principal : quizPrincipalsQuestionDetails.entrySet()) {
            for (Map.Entry<Long, Integer> questionId : principal.getValue().entrySet()) {
                Row principalQuestionDetailRow = Row.emptyOrderRow();
                final Long principalId = principal.getKey();
                principalQuestionDetailRow.set("principal-id", principalId.longValue());
                principalQuestionDetailRow.set("question-id", questionId.getKey().longValue());
                final Integer isQuestionCorrect = questionId.getValue();
                // Score 1 counts as correct. Score 0 counts as not evaluated for short-answer
                // questions and as incorrect otherwise. Any other score, such as -1, is counted in
                // neither total.
                if (isQuestionCorrect == 1) {
                    principalCorrectAnswers.put( principalId, principalCorrectAnswers.get(principalId) + 1 );
                }
                if (isQuestionCorrect == 0) {
                    if (isShortAnswerQuestions.get(questionId.getKey())) {
                        principalNotEvaluatedAnswers.put(principalId, principalNotEvaluatedAnswers.get(principalId) + 1);
                    } else {
                        principalIncorrectAnswers.put(principalId, principalIncorrectAnswers.get(principalId) + 1);
                    }
                }
                principalQuestionDetailRow.set("correct", isQuestionCorrect.intValue());
                principalQuestionDetailsRowList.add(principalQuestionDetailRow);
            }
        }
        // Copies each principal's three totals onto all of that principal's detail rows.
        for (Row principalQuestionDetail : principalQuestionDetailsRowList) {
            Integer principalNumberOfCorrectAnswers =   principalCorrectAnswers.get(principalQuestionDetail.getId(Principal.ID).getDatabaseId());
            Integer principalNumberOfIncorrectAnswers = principalIncorrectAnswers.get(principalQuestionDetail.getId(Principal.ID).getDatabaseId());
            Integer principalNumberOfNotEvaluatedAnswers = principalNotEvaluatedAnswers.get(principalQuestionDetail.getId(Principal.ID).getDatabaseId());
            principalQuestionDetail.set("number-of-correct-answers",        principalNumberOfCorrectAnswers.intValue());
            principalQuestionDetail.set("number-of-incorrect-answers",      principalNumberOfIncorrectAnswers.intValue());
            principalQuestionDetail.set("number-of-not-evaluated-answers",  principalNumberOfNotEvaluatedAnswers.intValue());
        }

        // Adds transcript, question number and short-answer flag from the matching raw detail row,
        // matched on principal and question. correct is reset from that row's score.
        for (Row questionDetail : nativeQuizByAttendeeQuestionDetails) {
            for (Row principalQuestionDetail : principalQuestionDetailsRowList) {
                if (questionDetail.getLong("principal-id") == principalQuestionDetail.getLong("principal-id")
                        && questionDetail.getLong("interaction-id") == principalQuestionDetail.getLong("question-id")) {
                    principalQuestionDetail.set("correct",              questionDetail.getLong("score"));
                    principalQuestionDetail.set("transcript-id",        questionDetail.getLong("transcript-id"));
                    principalQuestionDetail.set("question-number",      questionDetail.getLong("question-number"));
                    principalQuestionDetail.set("is-short-answer",      questionDetail.getBoolean("is-short-answer"));
                }
            }
        }
        // Builds one row per attendee. Each matching detail row overwrites the same fields, so
        // question-id comes from the last match. An attendee with no detail rows gets an empty
        // row.
        final List<Row> nativeQuizByAttendeeReportRowList = new ArrayList<Row>();
        for (Row quizAttendeeReport : nativeQuizByAttendeeReportList) {
            Row attendeeReport = Row.emptyOrderRow();
            for (Row quizAttendeeQuestionDetail : principalQuestionDetailsRowList) {
                if (quizAttendeeReport.getId("principal-id").getDatabaseId() ==  quizAttendeeQuestionDetail.getId("principal-id").getDatabaseId()) {
                    attendeeReport.set("principal-id",                      quizAttendeeReport.getLong("principal-id"));
                    attendeeReport.set("transcript-id",                     quizAttendeeReport.getLong("transcript-id"));
                    attendeeReport.set("name",                              quizAttendeeReport.getString("name"));
                    attendeeReport.set("attempts",                          quizAttendeeReport.getLong("attempts"));
                    attendeeReport.set("quiz-name",                         quizAttendeeReport.getString("quiz-name"));
                    attendeeReport.set("number-of-questions",               quizAttendeeReport.getLong("number-of-questions"));
                    // Evaluated questions exclude every short-answer question of the quiz; 10
                    // questions with 2 short-answer ones give 8.
                    attendeeReport.set("number-of-questions-evaluated",     quizAttendeeReport.getLong("number-of-questions") - totalShortAnswerQuestions);
                    attendeeReport.set("start-time",                        quizAttendeeReport.getString("start-time"));
                    attendeeReport.set("end-time",                          quizAttendeeReport.getString("end-time"));
                    attendeeReport.set("time-taken",                        formatNativeQuizTimeForUiDisplay(getNativeQuizTimeTaken(quizAttendeeReport)));
                    attendeeReport.set("number-of-correct-answers",         quizAttendeeQuestionDetail.getLong("number-of-correct-answers"));
                    attendeeReport.set("number-of-incorrect-answers",       quizAttendeeQuestionDetail.getLong("number-of-incorrect-answers"));
                    attendeeReport.set("number-of-not-evaluated-answers",   quizAttendeeQuestionDetail.getLong("number-of-not-evaluated-answers"));
                    attendeeReport.set("question-id",                       quizAttendeeQuestionDetail.getLong("question-id"));
                }
            }
            nativeQuizByAttendeeReportRowList.add(attendeeReport);
        }
        // rank attendees by number of correct answers, highest first
        Collections.sort(nativeQuizByAttendeeReportRowList, new Comparator<Row>() {
            @Override
            public int compare(Row r1, Row r2) {
                try {
                   // Descending by correct answers. A missing field is printed and the pair is
                   // treated as equal.
                   return (int) (r2.getLong("number-of-correct-answers") - r1.getLong("number-of-correct-answers"));
                } catch (StatusException.Invalid e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        // Ranks run 1 to n in sorted order, with no shared rank for ties; correct counts 7, 7 and
        // 4 get 1, 2 and 3.
        int orderCounter = 1;
        for (Row nativeQuizAttendee : nativeQuizByAttendeeReportRowList) {
            nativeQuizAttendee.set("participant-number", orderCounter);
            orderCounter++;
        }
        Rows nativeQuizByAttendeeReport = new Rows() {
            @Override
            public int rowCount() throws Exception {
                return nativeQuizByAttendeeReportRowList.size();
            }
            @Override
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizByAttendeeReportRowList.iterator();
            }
        };

        Rows principalQuestionDetailsReport = new Rows() {
            @Override
            public int rowCount() throws Exception {
                return principalQuestionDetailsRowList.size();
            }
            @Override
            public Iterator<Row> iterator() throws Exception {
                return principalQuestionDetailsRowList.iterator();
            }
        };
        return new Pair<Rows, Rows>(nativeQuizByAttendeeReport, principalQuestionDetailsReport);
    }
    /**
     * Absolute span between start-time and end-time in milliseconds, so swapped times still give a
     * positive value. Both must match the pattern.
     */
    private static long getNativeQuizTimeTaken(Row quizAttendeeReport) throws Exception {
        DateFormat  format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date        startTime = format.parse(quizAttendeeReport.getString("start-time"));
        Date        endTime = format.parse(quizAttendeeReport.getString("end-time"));
        long        timeDiffMillies = Math.abs(endTime.getTime()  - startTime.getTime());
        return timeDiffMillies;
    }
    /**
     * Truncates to whole seconds and splits into hours, minutes and seconds: 3725000 ms is 3725 s,
     * giving "1h 2m 5s". Hours are not capped at 24.
     */
    private static String formatNativeQuizTimeForUiDisplay(long timeInMiliseconds) {
        long        timeTaken = TimeUnit.SECONDS.convert(timeInMiliseconds, TimeUnit.MILLISECONDS);
        long        hours   = timeTaken / 3600;
        long        minutes = (timeTaken % 3600) / 60;
        long        seconds = timeTaken % 60;
        return String.format("%sh %sm %ss", String.valueOf(hours), String.valueOf(minutes), String.valueOf(seconds));
    }

    /**
     * Returns the details of the attendee selected in native quiz scoreboard
     */
    private static class NativeQuizAttendeeDetailReport extends ActionHandler {
        @Override
        public String getName() {
            return "report-native-quiz-attendee-detail";
        }

        @Override
        public int getUpdate() { return 1; }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return "REPORT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId = req.getId(Sco.ID);
            Id quizId = req.getId("quiz-id");

            ctx.checkPermissions(1024L, scoId);

            compareReqScoIdAndQuizParentId(ctx, quizId, scoId);

            // transcript-id is mandatory here and selects the attendee.
            Id transcriptId = req.getId("transcript-id");

            // The detail report recomputes the whole attendee ranking before picking the requested
            // transcript, so the ranking field matches the full scoreboard.
            Pair<Rows, Rows> attendeeDetailReports = getAttendeeDetailReport(ctx, req, scoId, quizId, transcriptId);
            Rows attendeeDetailReport = attendeeDetailReports.getFirst();
            Rows nativeQuizByAttendeeDetailResponsesReport = attendeeDetailReports.getSecond();
            Rows nativeQuizQuestionOptions = ReportingDAL.getNativeQuizQuestionOptions(ctx, req, quizId);
            // The attendee's selected answers have their braces stripped and each answer's time
            // formatted.
            Rows nativeQuizAttendeeDetailAnswer = setAttendeeDetailTimeTaken(ReportingDAL.getNativeQuizAttendeeDetailSelectedAnswer(ctx, req, quizId, transcriptId));

            if (req.contains("native-quiz-csv-report-download")
                && req.getBoolean("native-quiz-csv-report-download")) {
                resp.add("report-native-quiz-attendee-detail", "attendee-detail", createNativeQuizAttendeeDetailCsvReport(ctx, attendeeDetailReport, nativeQuizByAttendeeDetailResponsesReport, nativeQuizQuestionOptions, nativeQuizAttendeeDetailAnswer));
            } else {
                resp.add("report-native-quiz-attendee-detail", "attendee-detail", attendeeDetailReport);
                resp.add("report-native-quiz-attendee-detail-responses", "attendee-detail-responses", nativeQuizByAttendeeDetailResponsesReport);
                resp.add("report-native-quiz-option", "option", nativeQuizQuestionOptions);
                resp.add("report-native-quiz-attendee-answer", "answer", nativeQuizAttendeeDetailAnswer);
            }
        }
    }

    // Loops through all attendee selected answers, gets time taken in milliseconds
    // and converts it for UI display
    private static Rows setAttendeeDetailTimeTaken(Rows nativeQuizAttendeeDetailAnswers) throws Exception {
        final List<Row> nativeQuizAttendeeDetailAnswerList = new ArrayList<>();

        for (Row nativeQuizAttendeeDetailAnswer : nativeQuizAttendeeDetailAnswers.toList()) {
            Row nativeQuizAttendeeDetailAnswerRow = Row.emptyRow();

            nativeQuizAttendeeDetailAnswerRow.set("interaction-id", nativeQuizAttendeeDetailAnswer.getId("interaction-id"));
            nativeQuizAttendeeDetailAnswerRow.set("score", nativeQuizAttendeeDetailAnswer.getLong("score"));

            // A null response makes replaceAll throw NullPointerException, which is caught so the
            // value stays "-1". The CSV builder later shows "-1" as no selection.
            String response = "-1";

            try {
                // Strips braces, so "{A,B}" becomes "A,B".
                response = nativeQuizAttendeeDetailAnswer.getString("response").replaceAll("[{}]", "");
            } catch (NullPointerException e) {}

            nativeQuizAttendeeDetailAnswerRow.set("response", response);
            nativeQuizAttendeeDetailAnswerRow.set("total-time-spent", formatNativeQuizTimeForUiDisplay(getNativeQuizTimeTaken(nativeQuizAttendeeDetailAnswer)));

            nativeQuizAttendeeDetailAnswerList.add(nativeQuizAttendeeDetailAnswerRow);
        }

        return new Rows() {
            @Override
            public int rowCount() throws Exception {
                return nativeQuizAttendeeDetailAnswerList.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizAttendeeDetailAnswerList.iterator();
            }
        };
    }

    /*
     * Returns pair of two reports, first report is attendee detail for attendee selected in native quiz scoreboard
     * and the second one is attendee selected responses to all questions of native quiz.
     */
    private static Pair<Rows, Rows> getAttendeeDetailReport(Context ctx, ActionRequest req, Id scoId, Id quizId, Id transcriptId) throws Exception {
        // Runs the full attendee report for the quiz, plus the question report for every question.
        Pair<Rows, Rows> nativeQuizAttendeeReport = getNativeQuizAttendeeReport(ctx, req, scoId, quizId);
        List<Row> attendeeDetailReportList = nativeQuizAttendeeReport.getFirst().toList();
        List<Row> attendeeQuestionDetails = nativeQuizAttendeeReport.getSecond().toList();
        // This report includes all the questions of this native quiz
        List<Row> nativeQuizQuestionInfoList = ReportingDAL.getNativeQuizQuestionReport(ctx, quizId).toList();

        List<Row> attendeeDetail = new ArrayList<Row>();
        for (Row attendeeDetails : attendeeDetailReportList) {
            // Only the row for the requested transcript is kept. total-participants comes from the
            // first question row.
            if (attendeeDetails.getId("transcript-id").getDatabaseId() == transcriptId.getDatabaseId()) {
                // ****** Add total native quiz participants ******
                // All the transcript Ids and quiz Ids are the same we just take first index and set the participants value.
                attendeeDetails.set("total-participants",
                        nativeQuizQuestionInfoList.get(0).getLong("participants"));

                // score-percentage is truncated; 3 correct of 4 evaluated gives 75. With nothing
                // evaluated it is 0.
                int attendeeDetailTotalScorePercentage = 0;
                long numberOfQuestionsEvaluated = attendeeDetails.getLong("number-of-questions-evaluated");
                if (numberOfQuestionsEvaluated > 0) {
                    attendeeDetailTotalScorePercentage = (int) ((( (double) attendeeDetails.getLong("number-of-correct-answers") / numberOfQuestionsEvaluated) * 100));
                }

                attendeeDetails.set("score-percentage", attendeeDetailTotalScorePercentage);
                attendeeDetail.add(attendeeDetails);
            }
        }

        // Maps each question to whether the attendee answered it correctly
        // Key of the map is question id and value is the correct flag of the attendee answer for the question.
        // This is used later on to set isAnswerCorrect for each question.
        Map<Long, Integer> attendeeQuestionCorrectAnswers = new HashMap<>();

        // A transcript that is not among this quiz's attendees ends in NoData.
        if (attendeeDetail.size() == 0) {
            throw new StatusException.NoData();
        }

        // Per-question correctness is collected for the principal of the first matching attendee
        // row.
        long attendeeDetailPrincipalId = attendeeDetail.get(0).getLong("principal-id");
        for (Row attendeeQuestionDetail : attendeeQuestionDetails) {
            if (attendeeQuestionDetail.getId("principal-id").getDatabaseId() == attendeeDetailPrincipalId) {
                attendeeQuestionCorrectAnswers.put(attendeeQuestionDetail.getLong("question-id"), (int) attendeeQuestionDetail.getLong("correct"));
            }
        }

        List<Row> nativeQuizQuestionInfo = new ArrayList<Row>();
        // Question rows are rebuilt with the attendee's is-answer-correct. Every quiz question
        // must have an entry in attendeeQuestionCorrectAnswers, or the unboxing of the lookup
        // throws NullPointerException.
        for (Row nativeQuizQuestion : nativeQuizQuestionInfoList) {
            Row nativeQuizQuestionRow = Row.emptyRow();
            nativeQuizQuestionRow.set("interaction-id", nativeQuizQuestion.getLong("interaction-id"));
            nativeQuizQuestionRow.set("question-type", nativeQuizQuestion.getLong("question-type"));
            nativeQuizQuestionRow.set("question", nativeQuizQuestion.getString("question"));
            nativeQuizQuestionRow.set("participants", nativeQuizQuestion.getLong("participants"));
            nativeQuizQuestionRow.set("attempts", nativeQuizQuestion.getLong("attempts"));
            nativeQuizQuestionRow.set("quiz-name", nativeQuizQuestion.getString("quiz-name"));
            nativeQuizQuestionRow.set("quiz-number", nativeQuizQuestion.getLong("quiz-number"));
            nativeQuizQuestionRow.set("engagement", nativeQuizQuestion.getLong("engagement"));
            nativeQuizQuestionRow.set("is-answer-correct", attendeeQuestionCorrectAnswers.get(nativeQuizQuestion.getLong("interaction-id")).intValue());
            nativeQuizQuestionRow.set("is-short-answer", nativeQuizQuestion.getBoolean("is-short-answer"));
            nativeQuizQuestionInfo.add(nativeQuizQuestionRow);
        }

        Rows nativeQuizQuestionInfoRows = new Rows() {
            @Override
            public int rowCount() throws Exception {
                return nativeQuizQuestionInfo.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizQuestionInfo.iterator();
            }
        };
        Rows attendeeDetailRows = new Rows() {
            @Override
            public int rowCount() throws Exception {
                return attendeeDetail.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return attendeeDetail.iterator();
            }
        };

        // Localized question types are applied last, after question-type was copied as a number.
        nativeQuizQuestionInfoRows = createTypeForUiDisplay(ctx, nativeQuizQuestionInfoRows);
        return new Pair<Rows, Rows>(attendeeDetailRows, nativeQuizQuestionInfoRows);
    }

    /**
     * Flattens the attendee detail into one CSV row per question. Attendee summary fields are
     * copied onto every row, then options, correct options, the attendee's selection, score and
     * time are added.
     */
    private static Rows createNativeQuizAttendeeDetailCsvReport(Context ctx, Rows nativeQuizByAttendees, Rows nativeQuizByAttendeeDetailResponses, Rows nativeQuizQuestionOptions, Rows nativeQuizAttendeeDetailAnswer) throws Exception {
        Row attendeeDetails = Row.emptyOrderRow();
        // Fills one summary row; with more than one attendee row the last one wins.
        for (Row nativeQuizByAttendee : nativeQuizByAttendees.toList()) {
            attendeeDetails.set(Principal.NAME, nativeQuizByAttendee.getString(Principal.NAME));
            attendeeDetails.set("status", nativeQuizByAttendee.getLong("attempts") > 0
                                                 ? (String) LocalizedMessages.getMessage(ctx.getLanguage(), "completed")
                                                 : (String) LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-not-started"));
            // total-score reads correct/evaluated(percent), e.g. "3/4(75%)". ranking reads
            // participant-number/total-participants, e.g. "2/20".
            attendeeDetails.set("total-score", nativeQuizByAttendee.getLong("number-of-correct-answers") + "/" + nativeQuizByAttendee.getLong("number-of-questions-evaluated") + "(" + nativeQuizByAttendee.getLong("score-percentage") + "%)");
            attendeeDetails.set("number-of-correct-answers", nativeQuizByAttendee.getString("number-of-correct-answers"));
            attendeeDetails.set("number-of-incorrect-answers", nativeQuizByAttendee.getString("number-of-incorrect-answers"));
            attendeeDetails.set("start-time", formatCsvDateTime(nativeQuizByAttendee.getString("start-time")));
            attendeeDetails.set("end-time", formatCsvDateTime(nativeQuizByAttendee.getString("end-time")));
            attendeeDetails.set("time-taken", nativeQuizByAttendee.getString("time-taken"));
            attendeeDetails.set("ranking", nativeQuizByAttendee.getString("participant-number") + "/" + nativeQuizByAttendee.getString("total-participants"));
        }

        List<Row> attendeeDetailResponsesList = new ArrayList<Row>();
        Map<Long, Boolean> isShortAnswerQuestions = new HashMap<Long, Boolean>();
        for (Row nativeQuizByAttendeeDetailResponse : nativeQuizByAttendeeDetailResponses.toList()) {
            Row attendeeDetailResponse = Row.copyRow(attendeeDetails);
            attendeeDetailResponse.set("quiz-name", nativeQuizByAttendeeDetailResponse.getString("quiz-name"));
            attendeeDetailResponse.set("question", nativeQuizByAttendeeDetailResponse.getString("question"));
            attendeeDetailResponse.set("question-type", nativeQuizByAttendeeDetailResponse.getString("question-type"));
            attendeeDetailResponse.set("interaction-id", nativeQuizByAttendeeDetailResponse.getLong("interaction-id"));
            attendeeDetailResponse.set("question-number", nativeQuizByAttendeeDetailResponse.getLong("quiz-number"));
            isShortAnswerQuestions.put(nativeQuizByAttendeeDetailResponse.getLong("interaction-id"), nativeQuizByAttendeeDetailResponse.getBoolean("is-short-answer"));
            attendeeDetailResponsesList.add(attendeeDetailResponse);
        }

        List<Row> nativeQuizQuestionOptionsList = nativeQuizQuestionOptions.toList();
        List<Row> attendeeDetailQuestionOptionsList = new ArrayList<Row>();
        for (Row attendeeDetailResponse : attendeeDetailResponsesList) {
            Row attendeeDetailQuestionOptions = Row.copyRow(attendeeDetailResponse);
            StringJoiner options = new StringJoiner(", ");
            // Correct responses are joined with a bare comma, while options use a comma and a
            // space.
            StringJoiner correctAnswers = new StringJoiner(",");

            int questionCounter = 1;
            for (Row questionOption : nativeQuizQuestionOptionsList) {
                if (questionOption.getLong("question-option-interaction-id") == attendeeDetailResponse.getLong("interaction-id")) {
                    // ****** Add correct options, they are "," separated ******
                    if (questionOption.getLong("native-quiz-correct-answer") == 1) {
                        correctAnswers.add(questionOption.getString("response"));
                    }

                    options.add(questionCounter + ")" + questionOption.getString("options"));
                    questionCounter++;
                }
            }

            // ****** Add all options including the correct ones, they are , separated ******
            attendeeDetailQuestionOptions.set("options", options.toString());
            attendeeDetailQuestionOptions.set("correct-options", correctAnswers.toString());
            attendeeDetailQuestionOptionsList.add(attendeeDetailQuestionOptions);
        }

        List<Row> attendeeQuestionOptionsAndAnswersList = new ArrayList<Row>();
        for (Row attendeeQuestionOption : attendeeDetailQuestionOptionsList) {
            Row attendeeQuestionOptionAndAnswer = Row.copyRow(attendeeQuestionOption);
            for (Row attendeeQuestionAnswer : nativeQuizAttendeeDetailAnswer.toList()) {
                if (attendeeQuestionOption.getLong("interaction-id") == attendeeQuestionAnswer.getLong("interaction-id")) {
                    // A "-1" response becomes empty; an empty selection is later shown as the
                    // localized no-answer text.
                    attendeeQuestionOptionAndAnswer.set("selected-options", attendeeQuestionAnswer.getString("response").equals("-1") ? "" : attendeeQuestionAnswer.getString("response"));
                    // Short-answer questions get a blank score, and a stored score of -1 is shown
                    // as "0".
                    if (isShortAnswerQuestions.get(attendeeQuestionOption.getLong("interaction-id"))) {
                        attendeeQuestionOptionAndAnswer.set("score", "");
                    } else {
                        attendeeQuestionOptionAndAnswer.set("score", attendeeQuestionAnswer.getLong("score") == -1L ? "0" : attendeeQuestionAnswer.getString("score"));
                    }
                    attendeeQuestionOptionAndAnswer.set("total-time-spent", attendeeQuestionAnswer.getString("total-time-spent"));
                }
            }

            attendeeQuestionOptionsAndAnswersList.add(attendeeQuestionOptionAndAnswer);
        }

        List<Row> nativeQuizAttendeeCsvReport = new ArrayList<Row>();
        for (Row attendeeQuestionOptionsAndAnswers : attendeeQuestionOptionsAndAnswersList) {
            Row quizAttendeeCsv = Row.emptyOrderRow();
            quizAttendeeCsv.set("question-number", attendeeQuestionOptionsAndAnswers.getLong("question-number"));
            quizAttendeeCsv.set("quiz-name", attendeeQuestionOptionsAndAnswers.getString("quiz-name"));
            quizAttendeeCsv.set("name", attendeeQuestionOptionsAndAnswers.getString("name"));
            quizAttendeeCsv.set("question-type", attendeeQuestionOptionsAndAnswers.getString("question-type"));
            quizAttendeeCsv.set("question", attendeeQuestionOptionsAndAnswers.getString("question"));
            quizAttendeeCsv.set("options", attendeeQuestionOptionsAndAnswers.getString("options"));
            quizAttendeeCsv.set("correct-options", attendeeQuestionOptionsAndAnswers.getString("correct-options"));
            quizAttendeeCsv.set("selected-options", attendeeQuestionOptionsAndAnswers.getString("selected-options").isEmpty() ? (String) LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-no-answer") : attendeeQuestionOptionsAndAnswers.getString("selected-options"));
            quizAttendeeCsv.set("total-time-spent", attendeeQuestionOptionsAndAnswers.getString("total-time-spent"));
            quizAttendeeCsv.set("score", attendeeQuestionOptionsAndAnswers.getString("score"));
            quizAttendeeCsv.set("total-score", attendeeQuestionOptionsAndAnswers.getString("total-score"));
            quizAttendeeCsv.set("ranking", attendeeQuestionOptionsAndAnswers.getString("ranking"));
            quizAttendeeCsv.set("start-time", attendeeQuestionOptionsAndAnswers.getString("start-time"));
            quizAttendeeCsv.set("end-time", attendeeQuestionOptionsAndAnswers.getString("end-time"));
            quizAttendeeCsv.set("time-taken", attendeeQuestionOptionsAndAnswers.getString("time-taken"));
            quizAttendeeCsv.set("status", attendeeQuestionOptionsAndAnswers.getString("status"));
            nativeQuizAttendeeCsvReport.add(quizAttendeeCsv);
        }

        return new Rows() {
            @Override
            public int rowCount() throws Exception {
                return nativeQuizAttendeeCsvReport.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return nativeQuizAttendeeCsvReport.iterator();
            }
        };
    }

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
            ctx.checkPermissions(1024L, req.getId(Sco.ID));
            Row scoInfo = ctx.fetch(new Sco(req));
            // isLink records whether the requested sco is of the link type and is passed to the
            // interactions query.
            boolean isLink = scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_LINK);

            Set<Long> assetIds = new HashSet<>();
            Id seminarSessionId = req.contains("seminar-session-id") ? req.getId("seminar-session-id") : null;
            if (seminarSessionId != null) {
                Row session = ctx.fetch(new Sco(seminarSessionId));
                Date sessionBeginDate = session.getDate(Sco.DATE_BEGIN);
                Date sessionEndDate = session.getDate(Sco.DATE_END);
                Rows assetIdRows = ScoDAL.getSeminarSessionAssetIds(ctx, req.getId(Sco.ID), sessionBeginDate, sessionEndDate);
                for (Iterator<Row> assetIterator = assetIdRows.iterator(); assetIterator.hasNext();) {
                    assetIds.add(assetIterator.next().getLong(Transcript.ASSET_ID));
                }
            }

            Rows resultRows = ReportingDAL.getReportAssetInteractions(ctx, req, scoInfo, isLink);

            boolean localize = req.contains("localize") && req.getBoolean("localize");

            // With a seminar session, only interactions whose asset id was recorded in the session
            // window are kept, and localize is ignored. Without one, localize rewrites
            // interaction-type to localized text.
            if (seminarSessionId != null) {
                List<Row> customizedRows = new ArrayList<>();
                for (Iterator<Row> iter = resultRows.iterator(); iter.hasNext();) {
                    Row dataRow = iter.next();
                    long assetId = dataRow.getLong("asset-id");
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
            // This handler and the next check the permission on the request's ScoAsset.SCO_ID
            // parameter and pass the whole request to their query.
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
            // For a link sco the version report runs on the link's source sco instead.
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

            // Same transcript fallback as the quiz distribution handlers.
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

            // An optional request from a caller who is not logged in returns an empty response
            // instead of failing.
            if (req.contains("optional") && req.getBoolean("optional") && !ctx.isLoggedIn()) {
                return;
            }

            // The user id defaults to the caller.
            Id user = req.contains(User.ID) ? req.getId(User.ID) : ctx.getUser();

            Sco sco = new Sco(req);
            // When the usual mask is refused, a caller asking about their own results gets a
            // second check with 16777216L, which is 1 << 24. Anyone asking about another user gets
            // the original NoAccess.
            try {
                ctx.checkPermissions(1024L, sco);
            }
            catch (StatusException.NoAccess e) {
                // Users without report access may still see their own results
                if (!String.valueOf(user.getDatabaseId()).equals(String.valueOf(ctx.getUser().getDatabaseId()))) {
                    throw e;
                }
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
            ctx.checkPermissions(1024L, sco);
            // THIRTY_DAYS is the window argument for this dashboard query, as for the other
            // windowed dashboards.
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
            // Seminar dashboards check permission on the account's seminar tree rather than on a
            // request sco. Their queries take no sco.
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
            // Uses the same archive query as the meeting archives dashboard, on the request sco.
            resp.add("report-dashboard-most-viewed-seminar-archives", "row", ReportingDAL.getReportDashboardMostViewedArchives(ctx, sco, THIRTY_DAYS));
        }
    }

    /**
     * Maps each event sco id to its number of approved participants. Rows are grouped by sco id,
     * conflicting permissions are collapsed per principal with denied rows stripped, and the
     * survivors are counted. Events with no rows get no entry.
     */
    private static Map<String, Integer> getNumApprovedForEvents(Context ctx, String scoIds) throws Exception {
        Rows allrows = ReportingDAL.getApprovedParticipantsForEvents(ctx, scoIds);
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
            // At most six events are requested.
            int resultLimit = 6;
            Rows prows = ReportingDAL.getReportDashboardMostActiveEvents(ctx, sco, resultLimit);
            Iterator<Row> rItr = prows.iterator();
            while (rItr.hasNext()) {
                Row arow = rItr.next();
                String sid = arow.getString(Sco.ID);
                // Collects the ids as a comma list such as "101,102" for the approved-count query.
                if (bufIds.length() != 0) {
                    bufIds.append(",");
                }
                bufIds.append(sid);

                // Calculate actual value of num-attended
                Sco eventSco = new Sco();
                eventSco.set("sco-id", sid);
                // Each event row costs one extra attended-count query, and num-attended is taken
                // from the first row of that result.
                Rows reportEventAttended = ReportingDAL.getReportEventAttendedCount(ctx, req, eventSco);
                Long numAttended = reportEventAttended.iterator().next().getLong("num-attended");
                arow.set("num-attended", numAttended.longValue());
            }
            // Approved counts are fetched only when at least one event came back, so the query
            // never receives an empty id list.
            if (prows.rowCount()!= 0) {
                Map<String, Integer> mNumApprvd = getNumApprovedForEvents(ctx, bufIds.toString());
                Iterator<Row> erItr = prows.iterator();
                while (erItr.hasNext()) {
                    Row arow = erItr.next();
                    String sKey = arow.getString(Sco.ID);
                    // Events missing from the approved map keep whatever num-approved the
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
            // This and the meeting-admin quota check the context's account. 1024L here and 1 << 10
            // in the handlers below are the same mask.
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
            ctx.checkPermissions(1024L, ctx.getAccount());
            resp.add("report-dashboard-meeting-admin-quota", "row", ReportingDAL.getReportDashboardMeetingAdminQuota(ctx));
        }
    }

		private static class ReportDashboardDiskSpaceQuota extends ActionHandler {
		public String getName() { return "report-dashboard-diskspace-quota"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// 1 << 10 has the same value as the 1024L used by the other handlers. The element name
			// comes from getName.
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportDashboardDiskspaceQuota(ctx));
		}
	}

	private static class ReportDashboardBandwidthQuota extends ActionHandler {
		public String getName() { return "report-dashboard-bandwidth-quota"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportDashboardBandwidthQuota(ctx));
		}
	}

	private static class ReportFilters extends ActionHandler {

		public String getName() { return "report-filters"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			/* This enables reports to be actually run specifying the sco id via the request string */
			try {
				// Callers with this permission on the account skip all sco handling below. A
				// Denied falls back to looking for a sco id.
				ctx.checkPermissions(1 << 27, ctx.getAccount());
			}
			catch (StatusException.NoAccess.Denied na) {
				Id scoId = null;
				try {
					// A sco-id parameter is used directly. When it is missing or malformed, the id
					// is searched for inside the next parameter.
					scoId = req.getId(Sco.ID);
				} catch (StatusException.Invalid inv) {
					try {
						String reqNext = req.getString("next");
						String scoStr = null;
						/* look for sco-id in next */
						int scoIdx = reqNext.indexOf("sco-id=");
						if (scoIdx == -1) {
							/* sco-id not present, there is no valid request */
							scoId = null;
						} else {
							// Takes the text after "sco-id=" up to the next "&" or the end of the
							// string; "...?sco-id=123&tab=2" gives "123".
							int ampIdx = reqNext.indexOf("&", scoIdx);
							if (ampIdx == -1) {
								/* sco id runs to the end of the string */
								scoStr = reqNext.substring(scoIdx + "sco-id=".length());
								
							} else {
								/* & represents the end of sco id */
								scoStr = reqNext.substring(scoIdx + "sco-id=".length(), ampIdx);
								
							}
							try {
								final long scoLong = Long.parseLong(scoStr);
								// Wraps the parsed number in an anonymous Id that answers only
								// getDatabaseId.
								scoId = new Id() {
		
									@Override
									public long getDatabaseId() {
										return scoLong;
									}
		
								};
							} catch (NumberFormatException nfe) {
								/* sco id in reqNext is not in right format */
								scoId = null;
							}
						}
					} catch (StatusException.Invalid.Missing im) {
						/* next is not present */
						scoId = null;
					}
				}
				// No usable sco id anywhere means Denied. Otherwise the caller needs the 1 << 10
				// permission on that sco.
				if (scoId == null) {
					logger.info("report-filters no-access because of no sco-id in request");
					throw new StatusException.NoAccess.Denied();
				} else {
		            ctx.checkPermissions(1 << 10, scoId);
				}
			}
			// With no-response present the filter is still applied, but nothing is added to the
			// response.
			boolean addToResponse = !req.contains("no-response");
			
			/* No filter set up */
			if (ctx.getFilterFromCookie() == null) {
				if (addToResponse) {
					resp.add(getName(), Row.emptyRow());
				}
				return;
			}
			
			// The outgoing filter cookie, when set, is read in preference to the incoming one.
			String cookie = null;
			if (ctx.getFilterToCookie() != null) {
				cookie = ctx.getFilterToCookie();
			} else {
				cookie = ctx.getFilterFromCookie();
			}

			FilterCookie cookieReader = new FilterCookie(cookie);
			// Group ids are stored as "-12-34-". substring(1) drops the leading dash and split
			// drops the trailing empty piece, giving [12, 34], whose names are then looked up.
			String groupIdString = cookieReader.getGroups();
			if (!groupIdString.equals("")) {

				String[] groupIds = groupIdString.substring(1).split("-");
				
				Rows groupNames = PrincipalDAL.getPrincipalsForAccount(ctx, groupIds);
				String[] groupsArray = new String[groupNames.rowCount()];
				Iterator<Row> rowIter = groupNames.iterator();
				int i = 0;
				while(rowIter.hasNext()) {
					Row row = rowIter.next();
					groupsArray[i] = row.getString("name");
					i++;
				}
				cookieReader.setGroupNames(groupsArray);
			}
			
			if (req.contains("exclude-filter")) {
				cookieReader.setExcludeFilters(req.getString("exclude-filter"));
			}

			// The filter parameters go into the parent request when there is one, otherwise into
			// this request.
			if (req.getParentRequest() != null) {
				req = cookieReader.addFilterToRequest(req.getParentRequest(), ctx);
			} else {
				req = cookieReader.addFilterToRequest(req, ctx);
			}

			if (addToResponse) {
				resp.add(getName(), cookieReader.getFilterRow(ctx));
				resp.add("report-filter-group-names", "row", cookieReader.getGroupNameRows());
				resp.add("report-filter-group-ids", "row", cookieReader.getGroupIdRows());
			}			
		}
	}

	private static class SetReportFilters extends ActionHandler {
	
		public String getName() { return "set-report-filters"; }
		public int getUpdate() { return 1; }
		/**
		 * Evaluates to 5, the same value as the 5L returned by other handlers.
		 */
		public long getAccess() { return "guest".length(); }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			// Builds a fresh cookie from the old one plus the request, and stores it as the
			// outgoing filter at the end.
			FilterCookie cookieReader = new FilterCookie(ctx.getFilterFromCookie());
			FilterCookie newFilterCookie = new FilterCookie();

			// Keep the previous dates unless the request selects new ones
			if (cookieReader.getBeginDate() != -1l && !req.contains("select-begin-date")) {
				newFilterCookie.setDateBegin(cookieReader.getBeginDate());
			}
			if (cookieReader.getEndDate() != -1l && !req.contains("select-end-date")) {
				newFilterCookie.setDateEnd(cookieReader.getEndDate());
			}

			boolean directSubordinates = cookieReader.isDirectSubordinates();
			boolean allSubordinates = cookieReader.isAllSubordinates();
			String filterGroups = cookieReader.getGroups();
			// A null or empty group string yields no groups; otherwise it is parsed the same
			// "-12-34-" way as in report-filters.
			String[] filterGroupsArray = (filterGroups == null || filterGroups.equals("")) ? new String[0] : filterGroups.substring(1).split("-");
			List<String> filterGroupsList = new ArrayList<String>();
			for (int i = 0; i < filterGroupsArray.length; i++) {
				filterGroupsList.add(filterGroupsArray[i]);
			}
			
			// The range check runs only when both dates are selected with the text "true". A begin
			// after the end fails with Invalid.Range.
			if (req.contains("begin-date") && req.contains("select-begin-date") && 
				req.getString("select-begin-date").equals("true") && req.contains("end-date") && 
				req.contains("select-end-date") && req.getString("select-end-date").equals("true")) {
				if (req.getDate("begin-date").after(req.getDate("end-date"))) {
					throw new StatusException.Invalid.Range("end-date", 2, "begin-date", null);
				}
			}
			// A selected date is stored as epoch milliseconds.
			if (req.contains("begin-date") && req.contains("select-begin-date") && 
					req.getBoolean("select-begin-date")) {
				newFilterCookie.setDateBegin(req.getDate("begin-date").getTime());
			}
			if (req.contains("end-date") && req.contains("select-end-date") && 
					req.getBoolean("select-end-date")) {
				newFilterCookie.setDateEnd(req.getDate("end-date").getTime());
			}
			if (req.contains("direct-subordinates")) {
				directSubordinates = req.getBoolean("direct-subordinates"); 
			}
			if (req.contains("all-subordinates")) {
				allSubordinates = req.getBoolean("all-subordinates");
			}
			
			newFilterCookie.setDirectSubordinates(directSubordinates);
			newFilterCookie.setAllSubordinates(allSubordinates);
			
			boolean changeGroups = false;
			// Rows carrying group-selected add or remove their group. If no row has the field, the
			// old group string is kept as it is.
			for (Iterator<Row> i = req.getRows().iterator(); i.hasNext(); ) {
				Row row = i.next();
				if (!row.contains("group-selected")) {
					continue;
				}
				changeGroups = true;
				
				if (!row.getBoolean("group-selected") && filterGroupsList.contains(row.getString("group"))) {
					filterGroupsList.remove(row.getString("group"));
				}
				if (row.getBoolean("group-selected") && !filterGroupsList.contains(row.getString("group"))) {
					filterGroupsList.add(row.getString("group"));
				}
			}
			if (!changeGroups) {
				newFilterCookie.setGroups(filterGroups);
			} else {
				// The new list is written as "-" followed by each id and a "-", so [12, 34] gives
				// "-12-34-". An empty list gives the empty string.
				StringBuilder groupString = new StringBuilder();
				if (filterGroupsList.size() > 0) {
					groupString.append("-");
				}
				for (Iterator<String> fIter = filterGroupsList.iterator(); fIter.hasNext(); ) {
					groupString.append(fIter.next() + "-");
				}
				newFilterCookie.setGroups(groupString.toString());
			}

			ctx.setFilterToCookie(newFilterCookie.toString());
		}
	}

	private static class ScoResumeReport extends ActionHandler {

		public String getName() { return "report-sco-resume"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 4L; }
		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Callers who are not logged in get NoAccess.
			if (!ctx.isLoggedIn()) {
				throw new StatusException.NoAccess();
			}

			// Only an incomplete transcript is returned. A complete one, or NoData, leaves the
			// response empty.
			try {
				Row row = ReportingDAL.getReportScoResume(ctx, req.getId(Sco.ID));

				if (Transcript.STATUS_INCOMPLETE.equals(row.getString(Transcript.STATUS))) {
					resp.add(getName(), row);
				}
			} catch (StatusException.NoData data) {
			}
		}
	}

	private static class ResetReportFilters extends ActionHandler {
	
		public String getName() { return "reset-report-filters"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return "guest".length(); }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Writes an empty string as the outgoing filter cookie.
			ctx.setFilterToCookie("");
		}
	}

	private static class ReportBulkUsers extends ActionHandler {
		public String getName() {
			return "report-bulk-users";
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
			// tempColumnName is handed to the custom-field query together with the field maps; the
			// real column names are set on the result afterwards.
			String tempColumnName = "CustomField";
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			// Custom fields are added only when custom-fields is exactly "true". Otherwise, or
			// when the account has no custom fields, the basic bulk user report is returned.
			if (req.contains("custom-fields") && req.getString("custom-fields").equals("true")) {
				Rows customFieldRows = AccountDAL.getCustomFields(ctx);
				Map<String, String> customFields = new Hashtable<String, String>();
				List<String> orderedListOfFieldIds = new ArrayList<String>();
				Iterator<Row> iter = customFieldRows.iterator();
				// At most ConfigProperty.reportMaxCustomFields fields are taken. Each name is made
				// unique against the names already chosen, then spaces and dashes become
				// underscores, so "Cost Center" becomes "Cost_Center".
				for (int i = 0; iter.hasNext() && i < ConfigProperty.reportMaxCustomFields; i++) {
					Row nextField = iter.next();
					String fieldName = getCustomFieldName(nextField.getString(Field.NAME), customFields.values());
					fieldName = fieldName.replaceAll(" ", "_");
					fieldName = fieldName.replaceAll("-", "_");
					customFields.put(String.valueOf(nextField.getId(Field.ID).getDatabaseId()), fieldName);
					orderedListOfFieldIds.add(String.valueOf(nextField.getId(Field.ID).getDatabaseId()));
				}

				if (customFields.size() > 0) {
					// The cast requires the custom-field query to return DBRows, whose column
					// names are replaced below.
					DBRows rows = (DBRows)ReportingDAL.getReportBulkUsers(ctx, req, customFields, orderedListOfFieldIds, tempColumnName);
					
					// The column names are the five fixed user columns followed by the custom
					// names in customFields key order.
					int numberOfBaseColumns = 5;
					String[] realColumnNames = new String[customFields.size() + numberOfBaseColumns];
					realColumnNames[0] = "principal-id";
					realColumnNames[1] = "login";
					realColumnNames[2] = "name";
					realColumnNames[3] = "email";
					realColumnNames[4] = "type";

					int columnIndex = numberOfBaseColumns;
					Iterator<String> cIter = customFields.keySet().iterator();
					while (cIter.hasNext()) {
						String nextFieldId = cIter.next();
						realColumnNames[columnIndex] = customFields.get(nextFieldId);
						columnIndex++;
					}
					rows.setColumnNames(realColumnNames);
					resp.add(getName(), "row", rows);
					return;
				}
			}

			resp.add(getName(), "row", ReportingDAL.getReportBulkUsers(ctx, req));
		}
	}

	/**
	 * Returns baseName if unused, otherwise the first free baseName_i with i below the number of
	 * existing names, else baseName_ plus that count. With existing {Dept, Dept_1} and base Dept
	 * the loop finds Dept_1 taken and returns Dept_2.
	 */
	private static String getCustomFieldName(String baseName, Collection<String> existingNames) {
		if (!existingNames.contains(baseName)) {
			return baseName;
		}
		for (int i = 1; i < existingNames.size(); i++) {
			if (!existingNames.contains(baseName + "_" + i)) {
				return baseName + "_" + i;
			}
		}
		return baseName + "_" + existingNames.size();
	}

	private static class ReportBulkObjects extends ActionHandler {
		public String getName() {
			return "report-bulk-objects";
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
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkObjects(ctx, req));
		}
	}

	private static class ReportBulkConsolidatedTransactions extends ActionHandler {
		public String getName() {
			return "report-bulk-consolidated-transactions";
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
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkConsolidatedTransactions(ctx, req));
		}
	}

	private static class ReportBulkSlideViews extends ActionHandler {
		public String getName() {
			return "report-bulk-slide-views";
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
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkSlideViews(ctx, req));
		}
	}

	private static class ReportBulkQuestions extends ActionHandler {
		public String getName() {
			return "report-bulk-questions";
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
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkQuestions(ctx, req));
		}
	}

	/**
	 * Grants access when the caller has the 1 << 10 permission on the sco. Failing that, a
	 * transcript id is required, the caller needs the same permission on the transcript's
	 * principal, and the transcript's sco must have the requested sco's database id; otherwise
	 * Denied.
	 */
	public static void checkTranscriptReportsPermission( final Context ctx, final Id scoId, final Id transcriptId ) throws Exception
	{
		try
		{
			ctx.checkPermissions( 1 << 10, scoId );
		}
		catch ( StatusException.NoAccess e )
		{
			// permission check failed, check for transcript access permissions
			if ( transcriptId == null ) {
				throw new StatusException.NoAccess.Denied();
			}
			// The transcript row supplies both its principal for the second check and its sco for
			// the ownership comparison.
			Row transcriptInfo = ctx.fetch(new Transcript(transcriptId));
			
			// check permissions on the transcript's principal
			ctx.checkPermissions( 1 << 10, transcriptInfo.getId(Transcript.PRINCIPAL_ID));
			
			// the transcript must belong to the requested sco
			if (scoId.getDatabaseId() != transcriptInfo.getId(Transcript.SCO_ID).getDatabaseId()) {
				throw new StatusException.NoAccess.Denied();
			}
		}// if permissions on transcript succeed, then we are allowed to get it.
	}


	/* Per-server active-meeting reports. */
	private static class ReportMeetingServers extends ActionHandler {
		public String getName() { return "report-meeting-servers"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 2L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
			throws Exception
		{
			// Requires the 1 << 30 permission on the context's account.
			ctx.checkPermissions(1 << 30, ctx.getAccount());
	
			Rows rows = ReportingDAL.getReportMeetingServers(ctx, req);
			// mode=csv, in any case, returns the rows as CSV; otherwise they are listed as
			// active-meetings.
			if (req.contains("mode") && ("csv".equalsIgnoreCase(req.getString("mode")))) {
				resp.add("csv", "row", rows);
			} else {
				resp.add("active-meetings", "meeting", rows);
			}
		}
	}


	private static class CampaignLeadsCount extends ActionHandler {
		public String getName() { return "report-campaign-leads-count"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
		throws Exception {
			// Both lead-count handlers check the request's sco before the report object is built.
			ctx.checkPermissions(1 << 10, req.getId(Sco.ID));

			LeadsReport leadsReport = new LeadsReport(ctx, req);
			Rows leadCampaignReport = leadsReport.GetLeadsByCampaignReport();
			resp.add("report-campaign-leads-count", leadCampaignReport);
		}
	}

	private static class QualifiedLeadsCount extends ActionHandler {
		public String getName() { return "report-qualified-leads-count"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
		throws Exception {
			ctx.checkPermissions(1 << 10, req.getId(Sco.ID));

			LeadsReport leadsReport = new LeadsReport(ctx, req);
			Row leadsCount = leadsReport.GetLeadsCount();
			resp.add("report-qualified-leads-count", leadsCount);
		}
	}

	private static class ReportActiveParticipants extends ActionHandler {
		public String getName() { return "report-active-participants"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			// request fails if it does not contain the specific param
			final Sco scoId = new Sco(req.getId(Sco.ID));
			// Checked with the 1 << 2 mask on the sco.
			ctx.checkPermissions(1 << 2, scoId);
			try {
				final Row activeParticipantsCountRow = TranscriptDAL.getNumberOfMeetingParticipants(ctx, scoId);
				resp.add(getName(), activeParticipantsCountRow);
			} catch (Exception e) {
				logger.warn(String.format("API report-active-participants cannot compute value for SCO %d",
						scoId.getDatabaseId()), e);
			}
		}
	}

}
