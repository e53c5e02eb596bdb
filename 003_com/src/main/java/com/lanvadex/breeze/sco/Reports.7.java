package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.ReportingDAL;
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
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class Reports extends ActionDispatcher {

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

            // Requires permission bit 1024 on the SCO before any report data is read; the quiz id
            // is checked against that SCO next, so a quiz from a different SCO cannot be reached
            // through a permitted one.
            ctx.checkPermissions(1024L, scoId);

            // Must run before any query that takes quizId, so every later lookup is bound to the
            // SCO whose permission was just checked.
            compareReqScoIdAndQuizParentId(ctx, quizId, scoId);

            Id transcriptId = req.getId("transcript-id");

            Pair<Rows, Rows> attendeeDetailReports = getAttendeeDetailReport(ctx, req, scoId, quizId, transcriptId);
            Rows attendeeDetailReport = attendeeDetailReports.getFirst();
            Rows nativeQuizByAttendeeDetailResponsesReport = attendeeDetailReports.getSecond();
            Rows nativeQuizQuestionOptions = ReportingDAL.getNativeQuizQuestionOptions(ctx, req, quizId);
            Rows nativeQuizAttendeeDetailAnswer = setAttendeeDetailTimeTaken(ReportingDAL.getNativeQuizAttendeeDetailSelectedAnswer(ctx, req, quizId, transcriptId));

            // The CSV branch is taken only when the flag is present and true; a missing flag falls
            // through to the four separate UI reports.
            if (req.contains("native-quiz-csv-report-download")
                && req.getBoolean("native-quiz-csv-report-download")) {
                // In CSV mode all four reports are merged into one flat row per question, so the
                // client gets a single "attendee-detail" table instead of four.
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

            // "-1" marks an answer with no stored response; the CSV builder turns "-1" back into
            // an empty selection and then into the localized "no answer" text.
            String response = "-1";

            try {
                // Braces are stripped from the stored response, so "{2,3}" becomes "2,3". A null
                // response makes the call throw NullPointerException, which is swallowed here so
                // the "-1" marker is kept.
                response = nativeQuizAttendeeDetailAnswer.getString("response").replaceAll("[{}]", "");
            } catch (NullPointerException e) {}

            nativeQuizAttendeeDetailAnswerRow.set("response", response);
            nativeQuizAttendeeDetailAnswerRow.set("total-time-spent", formatNativeQuizTimeForUiDisplay(getNativeQuizTimeTaken(nativeQuizAttendeeDetailAnswer)));

            nativeQuizAttendeeDetailAnswerList.add(nativeQuizAttendeeDetailAnswerRow);
        }

        // Wraps the rebuilt rows in a list-backed Rows; a caller sees the converted copy, never
        // the source rows.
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
        Pair<Rows, Rows> nativeQuizAttendeeReport = getNativeQuizAttendeeReport(ctx, req, scoId, quizId);
        List<Row> attendeeDetailReportList = nativeQuizAttendeeReport.getFirst().toList();
        List<Row> attendeeQuestionDetails = nativeQuizAttendeeReport.getSecond().toList();
        // This report includes all the questions of this native quiz
        List<Row> nativeQuizQuestionInfoList = ReportingDAL.getNativeQuizQuestionReport(ctx, quizId).toList();

        List<Row> attendeeDetail = new ArrayList<Row>();
        for (Row attendeeDetails : attendeeDetailReportList) {
            // Keeps only the rows of the requested transcript. If none match, NoData is thrown
            // further down, before any question data is built.
            if (attendeeDetails.getId("transcript-id").getDatabaseId() == transcriptId.getDatabaseId()) {
                // ****** Add total native quiz participants ******
                // All the transcript Ids and quiz Ids are the same we just take first index and set the participants value.
                attendeeDetails.set("total-participants",
                        nativeQuizQuestionInfoList.get(0).getLong("participants"));

                int attendeeDetailTotalScorePercentage = 0;
                long numberOfQuestionsEvaluated = attendeeDetails.getLong("number-of-questions-evaluated");
                if (numberOfQuestionsEvaluated > 0) {
                    // The percentage is truncated, not rounded: 2 correct out of 3 evaluated gives
                    // 66. When no questions were evaluated it stays 0, which avoids dividing by
                    // zero.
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

        // Checked after the loop because the principal id below is read from the first matching
        // row.
        if (attendeeDetail.size() == 0) {
            throw new StatusException.NoData();
        }

        // If several rows share the transcript id, only the first row's principal is used to pick
        // question results.
        long attendeeDetailPrincipalId = attendeeDetail.get(0).getLong("principal-id");
        for (Row attendeeQuestionDetail : attendeeQuestionDetails) {
            if (attendeeQuestionDetail.getId("principal-id").getDatabaseId() == attendeeDetailPrincipalId) {
                // The correct flag is narrowed to int. When a principal has two rows for the same
                // question id, the later row overwrites the earlier one.
                attendeeQuestionCorrectAnswers.put(attendeeQuestionDetail.getLong("question-id"), (int) attendeeQuestionDetail.getLong("correct"));
            }
        }

        List<Row> nativeQuizQuestionInfo = new ArrayList<Row>();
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
            // Throws NullPointerException when the attendee has no result for this question,
            // because a missing map entry is unboxed. Every quiz question therefore needs a
            // matching row for this principal.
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

        // Question types are converted for display before they are returned, so question-type in
        // this report is not the raw numeric value.
        nativeQuizQuestionInfoRows = createTypeForUiDisplay(ctx, nativeQuizQuestionInfoRows);
        return new Pair<Rows, Rows>(attendeeDetailRows, nativeQuizQuestionInfoRows);
    }

    /**
     * Builds one CSV row per question. Each row repeats the attendee summary and adds the
     * question's options, the correct options and the attendee's answer.
     */
    private static Rows createNativeQuizAttendeeDetailCsvReport(Context ctx, Rows nativeQuizByAttendees, Rows nativeQuizByAttendeeDetailResponses, Rows nativeQuizQuestionOptions, Rows nativeQuizAttendeeDetailAnswer) throws Exception {
        Row attendeeDetails = Row.emptyOrderRow();
        // Only one attendee summary row is expected; if there are several, each pass overwrites
        // the same fields and the last row wins.
        for (Row nativeQuizByAttendee : nativeQuizByAttendees.toList()) {
            attendeeDetails.set(Principal.NAME, nativeQuizByAttendee.getString(Principal.NAME));
            attendeeDetails.set("status", nativeQuizByAttendee.getLong("attempts") > 0
                                                 ? (String) LocalizedMessages.getMessage(ctx.getLanguage(), "completed")
                                                 : (String) LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-not-started"));
            // Example: 3 correct out of 4 evaluated at 75 percent gives "3/4(75%)".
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
            // Copying keeps the attendee summary fields separate in each question row, so later
            // edits to one row do not leak into the others.
            Row attendeeDetailResponse = Row.copyRow(attendeeDetails);
            attendeeDetailResponse.set("quiz-name", nativeQuizByAttendeeDetailResponse.getString("quiz-name"));
            attendeeDetailResponse.set("question", nativeQuizByAttendeeDetailResponse.getString("question"));
            attendeeDetailResponse.set("question-type", nativeQuizByAttendeeDetailResponse.getString("question-type"));
            attendeeDetailResponse.set("interaction-id", nativeQuizByAttendeeDetailResponse.getLong("interaction-id"));
            attendeeDetailResponse.set("question-number", nativeQuizByAttendeeDetailResponse.getLong("quiz-number"));
            // Saved so the answer merge step can blank the score of short-answer questions.
            isShortAnswerQuestions.put(nativeQuizByAttendeeDetailResponse.getLong("interaction-id"), nativeQuizByAttendeeDetailResponse.getBoolean("is-short-answer"));
            attendeeDetailResponsesList.add(attendeeDetailResponse);
        }

        List<Row> nativeQuizQuestionOptionsList = nativeQuizQuestionOptions.toList();
        List<Row> attendeeDetailQuestionOptionsList = new ArrayList<Row>();
        for (Row attendeeDetailResponse : attendeeDetailResponsesList) {
            Row attendeeDetailQuestionOptions = Row.copyRow(attendeeDetailResponse);
            // Options are numbered per question, for example "1)A, 2)B". Correct answers are
            // joined with a bare comma, so two correct answers look like "A,C".
            StringJoiner options = new StringJoiner(", ");
            StringJoiner correctAnswers = new StringJoiner(",");

            int questionCounter = 1;
            for (Row questionOption : nativeQuizQuestionOptionsList) {
                // Ids are compared as primitive longs, so equal ids match by value.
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
                    // The "-1" no-response marker becomes an empty string; the final CSV step
                    // replaces an empty string with the localized no-answer text.
                    attendeeQuestionOptionAndAnswer.set("selected-options", attendeeQuestionAnswer.getString("response").equals("-1") ? "" : attendeeQuestionAnswer.getString("response"));
                    // Unboxing the map value throws if this interaction had no response row.
                    // Short-answer questions get a blank score because they are not scored as
                    // right or wrong.
                    if (isShortAnswerQuestions.get(attendeeQuestionOption.getLong("interaction-id"))) {
                        attendeeQuestionOptionAndAnswer.set("score", "");
                    } else {
                        // A score of -1 is shown as "0".
                        attendeeQuestionOptionAndAnswer.set("score", attendeeQuestionAnswer.getLong("score") == -1L ? "0" : attendeeQuestionAnswer.getString("score"));
                    }
                    attendeeQuestionOptionAndAnswer.set("total-time-spent", attendeeQuestionAnswer.getString("total-time-spent"));
                }
            }

            // A question with no matching answer row is still added, but its selected-options is
            // never set. The isEmpty call in the final step then fails on it unless getString
            // returns a non-null value.
            attendeeQuestionOptionsAndAnswersList.add(attendeeQuestionOptionAndAnswer);
        }

        List<Row> nativeQuizAttendeeCsvReport = new ArrayList<Row>();
        for (Row attendeeQuestionOptionsAndAnswers : attendeeQuestionOptionsAndAnswersList) {
            // The order of the set calls fixes the CSV column order, because this row keeps its
            // insertion order.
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

}
