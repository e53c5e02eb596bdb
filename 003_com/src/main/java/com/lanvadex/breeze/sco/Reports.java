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

// Registers the report action handlers in a static block and defines report handlers
// that fetch report data for scos, quizzes, meetings, recordings and event attendance.
public class Reports extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(Reports.class);
	private static final Integer THIRTY_DAYS = 30;

	static {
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

	/**
	 * Each handler reports its action name, an update value, an access level and the REPORT module
	 * id. It checks permission 1024 on the requested sco or principal before it queries a DAL.
	 */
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
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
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

		/**
		 * Header handlers and views-only handlers declare access level 5, while most other
		 * handlers here use 1.
		 */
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
			// An asset id that is present but empty is treated as absent, so getId is never called
			// on an empty string.
			Id assetId = ((req.contains(Asset.ID)) && (!req.getString(Asset.ID)
					.equals(""))) ? req.getId(Asset.ID) : null;
				ctx.checkPermissions(1024L, sco);
			// Slides are sorted ascending unless the caller sets sort-slide. The default is
			// written into the request, so the DAL always finds a value there.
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
			Id questionId = req.contains("question-id") ? req
					.getId("question-id") : null;
			Id transcriptId = req.contains("transcript-id") ? req
					.getId("transcript-id") : null;
			Id principalId = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			Id assetId = req.contains(Asset.ID) ? req.getId(Asset.ID) : null;
			// These handlers call checkTranscriptReportsPermission instead of
			// ctx.checkPermissions. It gets the sco id together with the transcript id, which may
			// be null.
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
			
			// A blank asset id, including one made only of whitespace, counts as no asset. The
			// report then covers the sco without filtering by asset.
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
			boolean includeSrcInteraction = false;
			// The answer distribution is left out unless show-answer-distribution is sent and
			// true.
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
			Id account = ctx.getAccount();
			Sco sco = req.contains(Sco.ID) ? new Sco(req) : null;
			Id principal = req.contains(Principal.ID) ? req
					.getId(Principal.ID) : null;
			// At least one of sco id and principal id is required. When both are given, the
			// permission check is made against the sco. The missing-field error names the sco id
			// even when a principal would also have been accepted.
			if ((sco == null) && (principal == null)) {
				throw new StatusException.Invalid.Missing(Sco.ID, 1);
			}
			ctx.checkPermissions(1024L,
					sco == null ? principal : sco);
			Date dateBegin = req.contains("date-begin") ? req
					.getDate("date-begin") : null;
			Date dateEnd = req.contains("date-end") ? req.getDate("date-end")
					: null;
			Id seminarSessionId = req.contains("seminar-session-id") ? req
					.getId("seminar-session-id") : null;
			Rows assetIds = null;

			if (seminarSessionId != null) {
				Row session = ctx.fetch(new Sco(seminarSessionId));
				// A seminar session overrides any date-begin and date-end sent in the request. The
				// report window is always the session's own begin and end dates.
				dateBegin = session.getDate(Sco.DATE_BEGIN);
				dateEnd = session.getDate(Sco.DATE_END);
				// Asset lookup starts ten minutes before the session's begin date, so assets from
				// a session that opens early are still matched. For example, a session beginning
				// at 10:00 searches for assets from 9:50 up to its end date.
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
			
			if (null == principal) {
				// Without a principal the sco id is mandatory, so this re-read overrides the
				// optional lookup above and lets req.getId signal a missing sco id. When a
				// principal is given, sco may stay null and the permission check below falls back
				// to the principal.
				sco = req.getId(Sco.ID);
			}
			
			Id account = ctx.getAccount();
			ctx.checkPermissions(1024L,
					sco == null ? principal : sco);
			Rows rows = ReportingDAL.getReportRecordingViews(ctx, req, sco,
					principal, account, dateBegin, dateEnd);

			// Formatting happens only when format-duration is present and true. Otherwise
			// time-viewed stays a raw millisecond number.
			boolean isFormatDuration = req.contains("format-duration")
					&& req.getBoolean("format-duration");
			if (isFormatDuration) {
				Row row;
				long ms;
				Iterator<Row> it = rows.iterator();
				List csvRows = new ArrayList();
				while(it.hasNext()){
					// Each row is copied into a fresh ordered row before time-viewed is changed,
					// so the rows returned by the DAL are never modified. time-viewed is read as
					// milliseconds and replaced with an HH:mm:ss string, for example 3723000
					// becomes "01:02:03". Hours are not capped at 24.
					row = Row.emptyOrderRow();
					row = Row.copyRow(row, it.next());
					ms = row.getLong("time-viewed");
					row.set("time-viewed", DurationFormatUtils
							.formatDuration(ms, "HH:mm:ss"));
					csvRows.add(row);
				}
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
			// The Sco is built from the request. It is never null here, so the principalId branch
			// of the permission check below is not taken.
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
			String mode = req.contains("report-version") ? req
					.getString("report-version") : "normal";
			
			Row scoInfo = null;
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
			// Only meetings have detailed attendance. Any other sco type is rejected as a format
			// error on the sco id.
			if (scoInfo != null && !(Sco.TYPE_MEETING).equals(scoInfo.getString(Sco.TYPE))) {
				throw new StatusException.Invalid.Format(Sco.ID, 4);
			}
			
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
			Filter filter = new Filter(req);
			Rows rows = null;
			// Only the exact value "deprecated" selects the non-synchronising query. Any other
			// report-version, including a missing one (which becomes "normal"), uses
			// getDetailedMeetingAttendance.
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
			// This is the only handler in this file with access level 4. The principal id is
			// required, and permission is checked against that principal.
			return 4L;
		}

		@Override
		public String getModuleId() {
			return "REPORT";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id principal = req.getId(Principal.ID);
			ctx.checkPermissions(1024L, principal);
			resp.add("report-user-event-attendance", "row", ReportingDAL
					.getReportUserEventAttendance(ctx, req, principal));
		}
	}

}
