package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Reports extends ActionDispatcher {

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

			try {
				// A missing or invalid parameter is treated as false; any value other than "true",
				// ignoring case, also means false.
				removeDeniedFromResults = req.getString("remove-denied-from-results")
						.equalsIgnoreCase("true");
			} catch (StatusException.Invalid e) {
				removeDeniedFromResults = false;
			}

			String forParticipants = "";

			try {
				// A missing parameter falls back to an empty string, so only the exact value
				// "denied" selects the denied users list.
				forParticipants = req.getString("for-participants");
			} catch (StatusException.Invalid e) {

				forParticipants = "";

			}

			if (forParticipants.equals("denied")) {

				// The denied list always asks for denied entries only, and
				// remove-denied-from-results is ignored on this path.
				resp.add("report-event-denied-users", "row", removeConflictingRedundantPermissions(
						rows, Principal.LOGIN, false, true));

			} else {
				// The summary list drops denied users only when remove-denied-from-results was
				// true.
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
			return "NOTIFICATION";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id targetAclId = req.getId(Action.ACL_ID);
			ctx.checkPermissions(1024L, targetAclId);

			List<Row> csvHeaders = new ArrayList<Row>();
			resp.add("csv", "row", ReportingDAL.getEventEmailCSVReport(ctx, targetAclId, csvHeaders));

			// The headers list is filled by the DAL call above; a headers element is added only
			// when it produced at least one header.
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
			Id accountId = req.getId(Account.ID);
			ctx.checkPermissions(1024L, accountId); 

			List<Row> csvHeaders = new ArrayList<Row>();
			String lang = ctx.getLanguage();
			// Headers are built only when a language is known; without one the CSV rows are
			// returned with no headers element.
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

				// The raw timezone offset is appended to the opted out date header so readers know
				// which zone the dates use.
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
			ctx.checkPermissions(1024L, req.getId(Sco.ID));

			Row scoInfo = ctx.fetch(new Sco(req));
			// Link scos are flagged so the DAL can build the quiz list for them differently.
			boolean isLink = scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_LINK);

			Set<Long> assetIds = new HashSet<Long>();

			// The session id is optional. Without it no session asset ids are collected.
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

			// The parameter is read as a boolean only after checking it is present, so a missing
			// flag falls back to the plain row output.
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
	 * Maps each quiz list row to CSV columns, renaming version to session and display-seq to "#",
	 * and formatting the start and end dates.
	 */
	private static Rows createNativeQuizListCsvReport(List<Row> nativeQuizListResults)
			throws Exception {
		final List<Row> nativeQuizListCsvReport = new ArrayList<Row>();
		for (Row nativeQuizlistResult : nativeQuizListResults) {
			// An ordered row keeps the CSV columns in the order they are set here, which is the
			// column order of the report.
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

		// Wraps the list in a Rows view that iterates over the prepared list; an empty input gives
		// a report with no rows.
		return new Rows() {

			public int rowCount() throws Exception {
				return nativeQuizListCsvReport.size();
			}

			public Iterator<Row> iterator() throws Exception {
				return nativeQuizListCsvReport.iterator();
			}
		};

	}

	private static void compareReqScoIdAndQuizParentId(Context ctx, Id quizId, Id scoId)
			throws Exception {
		long quizParentScoId = ReportingDAL.getNativeQuizParentSco(ctx, quizId).getLong(Sco.ID);
		// Compares the parent's database id with the id from the request; any difference is
		// reported as NoData, so the caller cannot tell a foreign quiz from a missing one.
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
			ctx.checkPermissions(1024L, scoId);
			// Checked after the permission check on the sco, so a caller allowed on one sco cannot
			// read a quiz that belongs to another; a mismatch answers as NoData rather than as a
			// permission error.
			compareReqScoIdAndQuizParentId(ctx, quizId, scoId);

			Row nativeQuizOverallInfo = ReportingDAL.getNativeQuizOverallReport(ctx, req, quizId);
			Row nativeQuizMaxScore = getNativeQuizMaxScore(ctx, req, quizId,
					nativeQuizOverallInfo.getLong("participants"));
			if (req.contains("native-quiz-csv-report-download")
					&& (req.getBoolean("native-quiz-csv-report-download"))) {
				// Only the CSV path replaces the numeric is-timed flag with a localized yes/no
				// string; the plain response keeps the raw value. This must run before the copy
				// below so the copy picks up the string.
				nativeQuizOverallInfo = setIsTimedForCsvReport(ctx, nativeQuizOverallInfo);
			}
			Row nativeQuizScoreForAccuracy = ReportingDAL.getNativeQuizScoreForAccuracy(ctx, req,
					quizId);

			long nativeQuizTotalCorrectAnswers = nativeQuizScoreForAccuracy
					.getLong("total-correct-answers");
			long nativeQuizTotalAnswers = nativeQuizScoreForAccuracy
					.getLong("total-answers");

			int nativeQuizAverageClassAccuracy = 0;
			if (nativeQuizTotalAnswers > 0) {
				// Integer percentage, truncated toward zero by the cast: 7 correct of 9 answers
				// gives 77.77..., stored as 77. With no answers at all the accuracy stays 0 rather
				// than dividing by zero.
				nativeQuizAverageClassAccuracy = (int) (((double) nativeQuizTotalCorrectAnswers / (double) nativeQuizTotalAnswers) * 100);
			}
			// Works on a copy so the extra computed fields are not set on the row returned by the
			// DAL.
			Row nativeQuizOverallResult = Row.copyRow(nativeQuizOverallInfo);
			nativeQuizOverallResult.set("max-score",
					nativeQuizMaxScore.getLong("max-score"));
			nativeQuizOverallResult.set("num-max-score",
					nativeQuizMaxScore.getLong("num-max-score"));
			nativeQuizOverallResult.set("average-class-accuracy",
					nativeQuizAverageClassAccuracy);
			// The array order is fixed: correct, incorrect, no attempt, not evaluated, matching
			// the four fields set below.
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
			// Rendered as "max/evaluated(count)", for example 8 of 10 evaluated questions reached
			// by 3 participants gives "8/10(3)".
			nativeQuizOverallCsv.set(
					"highest-score",
					nativeQuizOverall.getString("max-score") + "/"
							+ nativeQuizOverall.getString("num-question-evaluated")
							+ "(" + nativeQuizOverall.getString("num-max-score")
							+ ")");
			nativeQuizOverallCsv.set(
					"average-class-accuracy",
					nativeQuizOverall.getLong("average-class-accuracy") + "%");
			nativeQuizOverallCsv.set("is-timed",
					nativeQuizOverall.getString("is-timed"));

			// These percentage columns append "%" to the numbers already computed by
			// getNativeQuizOverallPiechartValues; no scaling is done here.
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

	private static Row setIsTimedForCsvReport(Context ctx, Row nativeQuizOverallInfo)
			throws Exception {
		// Zero means untimed; any other value, including negatives, counts as timed.
		String isTimed = ((nativeQuizOverallInfo.getLong("is-timed")) == 0) ? "no"
				: "yes";
		String localizedIsTimed = (String) LocalizedMessages.getMessage(ctx.getLanguage(), isTimed);
		nativeQuizOverallInfo.set("is-timed", localizedIsTimed);
		return nativeQuizOverallInfo;
	}

	private static Row getNativeQuizMaxScore(Context ctx, ActionRequest req, Id quizId,
			long numberOfparticipants) throws Exception {
		Row nativeQuizMaxScore = Row.emptyRow();
		try {
			// When no max score row exists, the fallback reports a max score of 0 reached by every
			// participant, so the overall row always carries both fields.
			nativeQuizMaxScore = ReportingDAL.getNativeQuizMaxScore(ctx, req, quizId);
		} catch (StatusException.NoData e) {
			nativeQuizMaxScore.set("num-max-score", numberOfparticipants);
			nativeQuizMaxScore.set("max-score", 0L);
		}
		return nativeQuizMaxScore;
	}

}
