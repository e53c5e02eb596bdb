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

import edu.emory.mathcs.backport.java.util.Collections;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Reports extends ActionDispatcher {
    /**
     * Groups response strings by question interaction id. For each question they keep the order of
     * the input rows, and a question with no rows gets no entry.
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
     * Replaces the numeric question-type in each row with its localized label. Codes 1, 2, 3, 4
     * and 16 have their own labels, and any other code gets the unknown-type label. The rows are
     * changed in place and the same object is returned.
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
            // The quiz must belong to the requested SCO; this check runs before any report data is
            // loaded.
            compareReqScoIdAndQuizParentId(ctx, quizId, scoId);
            Pair<Rows, Rows>    nativeQuizAttendeeReports = getNativeQuizAttendeeReport(ctx, req, scoId, quizId);
            Rows nativeQuizByAttendeeReport                 = nativeQuizAttendeeReports.getFirst();
            Rows nativeQuizAttendeeQuestionDetails    = nativeQuizAttendeeReports.getSecond();

            // A CSV request returns only the flattened attendee rows; otherwise the attendee rows
            // and the per-question details are returned as separate lists.
            if (req.contains("native-quiz-csv-report-download") && req.getBoolean("native-quiz-csv-report-download")) {
                Rows nativeQuizAttendeeCsvReport = createNativeQuizAttendeeCsvReport(ctx, nativeQuizByAttendeeReport);
                resp.add("report-native-quiz-attendees", "attendee", nativeQuizAttendeeCsvReport);
            } else {
                resp.add("report-native-quiz-attendees", "attendee", nativeQuizByAttendeeReport);
                resp.add("report-native-quiz-attendees-question-details", "question-detail", nativeQuizAttendeeQuestionDetails);
            }
        }
    }
    private static Rows createNativeQuizAttendeeCsvReport(Context ctx, Rows nativeQuizByAttendees) throws Exception {
        final List<Row> nativeQuizAttendeeCsvReport = new ArrayList<Row>();

        for (Row nativeQuizByAttendee : nativeQuizByAttendees.toList()) {
            Row attendeeCsvDetails = Row.emptyOrderRow();
            attendeeCsvDetails.set("participant-number",               nativeQuizByAttendee.getString("participant-number"));
            attendeeCsvDetails.set(Principal.NAME,                      nativeQuizByAttendee.getString(Principal.NAME));
            // An attendee with zero attempts has no real times, so the localized "no time" text
            // replaces the start, end and taken times, and the status shows as not started.
            final long  attempts = nativeQuizByAttendee.getLong("attempts");
            attendeeCsvDetails.set("status",                            (attempts > 0) ? (String)LocalizedMessages.getMessage(ctx.getLanguage(), "completed") : (String)LocalizedMessages.getMessage(ctx.getLanguage(), "native-quiz-not-started"));
            attendeeCsvDetails.set("total-score",                       nativeQuizByAttendee.getLong("number-of-correct-answers"));
            // Shown as attempts over questions, e.g. "1/10".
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
     * Turns "2020-01-31T14:05:00.000" style input into a 12-hour form like "01/31/2020 02:05 PM".
     * New format objects are made on each call because SimpleDateFormat is not thread-safe.
     */
    private static String formatCsvDateTime(String dateTime) throws Exception {
        DateFormat  format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        DateFormat  csvFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        return csvFormat.format(format.parse(dateTime));
    }
    private static Pair<Rows, Rows> getNativeQuizAttendeeReport(Context ctx, ActionRequest req, Id scoId, Id quizId) throws Exception {
        // Returns the per-attendee rows first and the per-question rows second, both built in
        // memory from two query results.
        final List<Row> nativeQuizByAttendeeReportList      = ReportingDAL.getNativeQuizByAttendeeReport(ctx, req, scoId, quizId).toList();
        final List<Row> nativeQuizByAttendeeQuestionDetails = ReportingDAL.getNativeQuizByAttendeeQuestionDetails(ctx, req, quizId).toList();
        final Set<Long> quizPrincipals                     = new HashSet<Long>();
        final Map<Long, Boolean>    isShortAnswerQuestions  = new HashMap<Long, Boolean>();
        int totalShortAnswerQuestions = 0;


        for (Row nativeQuizByAttendeeQuestionDetail : nativeQuizByAttendeeQuestionDetails) {
            quizPrincipals.add(nativeQuizByAttendeeQuestionDetail.getId(Principal.ID).getDatabaseId());
            // If two rows give different flags for one interaction id, the last one wins.
            isShortAnswerQuestions.put(nativeQuizByAttendeeQuestionDetail.getLong("interaction-id"), nativeQuizByAttendeeQuestionDetail.getBoolean("is-short-answer"));
        }
        // count the short answer questions
        for (Map.Entry<Long, Boolean> entry : isShortAnswerQuestions.entrySet()) {
            if (entry.getValue()) {
                totalShortAnswerQuestions++;
            }
        }
        final Map<Long, Map<Long, Integer>> quizPrincipalsQuestionDetails     = new HashMap<Long, Map<Long, Integer>>();
        for (Long quizPrincipal : quizPrincipals) {
            // Insertion order keeps each principal's questions in query order; a repeated
            // interaction id for the same principal keeps only its last score.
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
        // All counters start at 0 so the increments below can unbox the current value without a
        // null check.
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
                if (isQuestionCorrect == 1) {
                    principalCorrectAnswers.put( principalId, principalCorrectAnswers.get(principalId) + 1 );
                }
                if (isQuestionCorrect == 0) {
                    // A score of 0 on a short-answer question is counted as not evaluated, not
                    // incorrect, because its grade is not decided automatically; scores other than
                    // 0 or 1 fall into no counter.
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
        for (Row principalQuestionDetail : principalQuestionDetailsRowList) {
            // Each built row's principal was seeded into all three counter maps, so these lookups
            // do not return null.
            Integer principalNumberOfCorrectAnswers =   principalCorrectAnswers.get(principalQuestionDetail.getId(Principal.ID).getDatabaseId());
            Integer principalNumberOfIncorrectAnswers = principalIncorrectAnswers.get(principalQuestionDetail.getId(Principal.ID).getDatabaseId());
            Integer principalNumberOfNotEvaluatedAnswers = principalNotEvaluatedAnswers.get(principalQuestionDetail.getId(Principal.ID).getDatabaseId());
            principalQuestionDetail.set("number-of-correct-answers",        principalNumberOfCorrectAnswers.intValue());
            principalQuestionDetail.set("number-of-incorrect-answers",      principalNumberOfIncorrectAnswers.intValue());
            principalQuestionDetail.set("number-of-not-evaluated-answers",  principalNumberOfNotEvaluatedAnswers.intValue());
        }

        // This pass runs over all detail rows for every built row, so the cost grows with the
        // square of the detail count.
        for (Row questionDetail : nativeQuizByAttendeeQuestionDetails) {
            for (Row principalQuestionDetail : principalQuestionDetailsRowList) {
                if (questionDetail.getLong("principal-id") == principalQuestionDetail.getLong("principal-id")
                        && questionDetail.getLong("interaction-id") == principalQuestionDetail.getLong("question-id")) {
                    // This overwrites "correct" with the raw long score from the query row,
                    // replacing the int copy set above.
                    principalQuestionDetail.set("correct",              questionDetail.getLong("score"));
                    principalQuestionDetail.set("transcript-id",        questionDetail.getLong("transcript-id"));
                    principalQuestionDetail.set("question-number",      questionDetail.getLong("question-number"));
                    principalQuestionDetail.set("is-short-answer",      questionDetail.getBoolean("is-short-answer"));
                }
            }
        }
        final List<Row> nativeQuizByAttendeeReportRowList = new ArrayList<Row>();
        for (Row quizAttendeeReport : nativeQuizByAttendeeReportList) {
            Row attendeeReport = Row.emptyOrderRow();
            // Every detail row of a principal carries the same totals, so the repeated sets end
            // with that principal's values; the question-id left behind is the one from the last
            // matching detail row. An attendee with no detail rows gets an empty row here.
            for (Row quizAttendeeQuestionDetail : principalQuestionDetailsRowList) {
                if (quizAttendeeReport.getId("principal-id").getDatabaseId() ==  quizAttendeeQuestionDetail.getId("principal-id").getDatabaseId()) {
                    attendeeReport.set("principal-id",                      quizAttendeeReport.getLong("principal-id"));
                    attendeeReport.set("transcript-id",                     quizAttendeeReport.getLong("transcript-id"));
                    attendeeReport.set("name",                              quizAttendeeReport.getString("name"));
                    attendeeReport.set("attempts",                          quizAttendeeReport.getLong("attempts"));
                    attendeeReport.set("quiz-name",                         quizAttendeeReport.getString("quiz-name"));
                    attendeeReport.set("number-of-questions",               quizAttendeeReport.getLong("number-of-questions"));
                    // Every attendee gets the same evaluated count: the total questions minus the
                    // distinct short-answer questions seen across all attendees' details, e.g. 10
                    // questions with 2 short answers gives 8.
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
                   // Subtracting the counts and casting to int cannot overflow for realistic
                   // per-attendee totals; a read failure makes the pair compare equal rather than
                   // abort the sort.
                   return (int) (r2.getLong("number-of-correct-answers") - r1.getLong("number-of-correct-answers"));
                } catch (StatusException.Invalid e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        // Participant numbers start at 1 and follow the sorted order, so the top scorer is
        // participant 1; ties keep their input order because the sort is stable.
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
     * Both times must be in the "yyyy-MM-dd'T'HH:mm:ss.SSS" form, parsed in the default time zone;
     * any other form throws ParseException.
     */
    private static long getNativeQuizTimeTaken(Row quizAttendeeReport) throws Exception {
        DateFormat  format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date        startTime = format.parse(quizAttendeeReport.getString("start-time"));
        Date        endTime = format.parse(quizAttendeeReport.getString("end-time"));
        // The absolute value keeps the duration positive even if the end time is before the start
        // time.
        long        timeDiffMillies = Math.abs(endTime.getTime()  - startTime.getTime());
        return timeDiffMillies;
    }
    private static String formatNativeQuizTimeForUiDisplay(long timeInMiliseconds) {
        // Milliseconds are truncated to whole seconds, e.g. 3725999 ms becomes 3725 s, shown as
        // "1h 2m 5s".
        long        timeTaken = TimeUnit.SECONDS.convert(timeInMiliseconds, TimeUnit.MILLISECONDS);
        long        hours   = timeTaken / 3600;
        long        minutes = (timeTaken % 3600) / 60;
        long        seconds = timeTaken % 60;
        return String.format("%sh %sm %ss", String.valueOf(hours), String.valueOf(minutes), String.valueOf(seconds));
    }
}
