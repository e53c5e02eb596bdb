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
import com.lanvadex.breeze.model.Sco;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Dispatcher that holds the report actions for SCOs.
 */
public class Reports extends ActionDispatcher {

    /**
     * Handles "report-native-quiz-question". It returns either four separate row sets (questions,
     * options, a one-row summary and the answer distribution) or, when the CSV flag is set, one
     * flattened row per question.
     */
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
            // The caller must hold this permission on the SCO before any quiz data is read. The
            // next line then ties the quiz to that same SCO.
            ctx.checkPermissions(1024L, scoId);
            compareReqScoIdAndQuizParentId(ctx, quizId, scoId);
            Rows nativeQuizQuestionInfo = ReportingDAL.getNativeQuizQuestionReport(ctx, quizId);
            nativeQuizQuestionInfo = createTypeForUiDisplay(ctx, nativeQuizQuestionInfo);
            int nativeQuizQuestionNumber = nativeQuizQuestionInfo.rowCount();
            Row additionalQuestionsInfo = Row.emptyRow();
            additionalQuestionsInfo.set("number-of-questions", nativeQuizQuestionNumber);
            additionalQuestionsInfo.set("overall-engagement", getNativeQuizOverallEnagagementScore(nativeQuizQuestionInfo));
            additionalQuestionsInfo.set("average-time-spent-per-question", formatNativeQuizTimeForUiDisplay(getNativeQuizAverageTimePerQuestion(nativeQuizQuestionInfo, nativeQuizQuestionNumber)));
            // This must run after the engagement and average-time values are taken. The rebuilt
            // rows keep only the listed fields, and their "average-time-spent" is already
            // formatted display text.
            nativeQuizQuestionInfo = setNativeQuizQuestionTimeTaken(nativeQuizQuestionInfo);
            List<Row> additionalQuestionsInfoList = new ArrayList<>();
            additionalQuestionsInfoList.add(additionalQuestionsInfo);
            // Wraps the single summary row so it can be added to the response like any other row
            // set.
            Rows additionalQuestionsInfoRows = new Rows() {
                public int rowCount() throws Exception {
                    return additionalQuestionsInfoList.size();
                }
                public Iterator<Row> iterator() throws Exception {
                    return additionalQuestionsInfoList.iterator();
                }
            };
            Rows nativeQuizQuestionOptions = ReportingDAL.getNativeQuizQuestionOptions(ctx, req, quizId);
            Rows nativeQuizAnswerDistribution = getNativeQuizAnswerDistribution(ctx, req, quizId, nativeQuizQuestionOptions);
            // The flag is checked with contains first, so a request without it gets the normal
            // multi-part response.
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
     * Builds one CSV row per question in four passes. Each pass copies the previous row and adds
     * fields: base fields, numbered options, answer distribution with correct answers, and the
     * quiz-wide summary. The last pass picks the final column set.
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
            // Shown as attempts over participants, for example "7/10".
            questionInfo.set("attempts", nativeQuizQuestionInfo.getLong("attempts")+"/"+nativeQuizQuestionInfo.getLong("participants"));
            Boolean isShortAnswer = nativeQuizQuestionInfo.getBoolean("is-short-answer");
            // Short-answer questions are not scored here, so both count columns are left blank.
            if(isShortAnswer){
                questionInfo.set("number-of-correct-answers", "");
                questionInfo.set("number-of-incorrect-answers", "");
            } else {
                questionInfo.set("number-of-correct-answers", nativeQuizQuestionInfo.getString("no-correct-attempts"));
                questionInfo.set("number-of-incorrect-answers", nativeQuizQuestionInfo.getString("no-incorrect-attempts"));
            }
            // Engagement is written with a percent sign, for example "45%".
            questionInfo.set("engagement", nativeQuizQuestionInfo.getLong("engagement")+"%");
            questionInfo.set("average-time-spent", nativeQuizQuestionInfo.getString("average-time-spent"));
            questionInfo.set("participants", nativeQuizQuestionInfo.getLong("participants"));
            questionInfoList.add(questionInfo);
        }
        List<Row> questionOptionsList = new ArrayList<>();
        for(Row questioninfo:questionInfoList){
            Row questionOption = Row.copyRow(questioninfo);
            StringJoiner options = new StringJoiner(", ");
            int questionCounter = 1;
            for (Row nativeQuizQuestionOption : nativeQuizQuestionOptions.toList()) {
                // Options are numbered from 1 per question, in the order the option rows arrive.
                // For example, "1)Red, 2)Blue".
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
                    // Each entry is written as response and count, for example "b) 4".
                    questionAnswerDistribution.add(answerDistribution.getString("response")+") "+answerDistribution.getString("answer-distribution"));
                    // Only answers flagged 1 are listed as correct, by their response text, joined
                    // with ", ".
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
        // Only the first summary row is used. The handler always builds exactly one.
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
     * Sums the time taken over all questions and divides by the question count given. Integer
     * division drops the remainder, so 125 over 2 questions gives 62.
     */
    private static long getNativeQuizAverageTimePerQuestion (Rows nativeQuizQuestionsInfo, int numberOfQuestions) throws Exception {
        long totalQuestionTimeSpent = 0;
        for(Row nativeQuizQuestionInfo:nativeQuizQuestionsInfo.toList()){
            totalQuestionTimeSpent += getNativeQuizTimeTaken(nativeQuizQuestionInfo);
        }
        return totalQuestionTimeSpent/numberOfQuestions;
    }

    /**
     * Rebuilds each question row with only the fields the response and CSV need, replacing the raw
     * time with its display form.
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
     * Returns whole-number percentages of all participant-question slots for the overall pie
     * chart.
     */
    private static int[] getNativeQuizOverallPiechartValues(Context ctx, ActionRequest req, Id quizId)
            throws Exception {
        List<Row> nativeQuizQuestions = ReportingDAL.getNativeQuizQuestionReport(ctx, quizId).toList();
        int numberOfQuestions = nativeQuizQuestions.size();
        double totalNumberOfCorrectAttempts = 0;
        double totalNumberOfIncorrectAttempts = 0;
        double totalNumberOfNoAttempts = 0;
        double totalNotEvaluated = 0;
        // The participant count comes from the first question row and is applied to every
        // question.
        int numberOfparticipants = (int) nativeQuizQuestions.get(0).getLong("participants");
        for (Row nativeQuizQuestion : nativeQuizQuestions) {
            boolean isSAQuestion = nativeQuizQuestion.getBoolean("is-short-answer");
            if (isSAQuestion) {
                // For short-answer questions, the incorrect count is reported as not evaluated,
                // and their correct count is not added anywhere.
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
        // The order is fixed as correct, incorrect, not attempted, not evaluated.
        int[] nativeQuizOverallPiechartValues = { correctAttemptsPercentage, incorrectAttemptsPercentage, noAttemptsPercentage, notEvaluatedPercentage };
        return nativeQuizOverallPiechartValues;
    }

    private static int formatNumberForPiechart(double totalNumberOfAttempts, int numberOfparticipants,
            int numberOfQuestions) {
        // Locale-independent symbols so the formatted text parses back with Double.parseDouble
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // This is the share of all participant-question slots. For example, 30 correct answers
        // with 10 participants and 5 questions gives 30 / 50 = 0.6, which returns 60.
        double numberToRound = totalNumberOfAttempts / (numberOfparticipants * numberOfQuestions);
        // Rounds to two decimals by formatting and parsing back, and the int cast then truncates.
        // For example, 0.6666 becomes "0.67", then 0.67, then 67.
        double roundedNumber = Double.parseDouble(df.format(numberToRound));
        return (int) (roundedNumber * 100);
    }

    /**
     * Mean of the per-question engagement values, with integer division. For example, 50, 75 and
     * 80 give 205 / 3 = 68.
     */
    private static int getNativeQuizOverallEnagagementScore(Rows nativeQuizQuestions) throws Exception{
        int totalEngagement = 0;
        for(Row nativeQuizQuestion:nativeQuizQuestions.toList()){
            totalEngagement += nativeQuizQuestion.getLong("engagement");
        }
        return totalEngagement/nativeQuizQuestions.toList().size();
    }

    /**
     * Builds one row per question and option with how many participants chose it, and marks the
     * rows that are correct options. The questionsInfo argument is the option rows, not the
     * question rows.
     */
    private static Rows getNativeQuizAnswerDistribution(Context ctx, ActionRequest req, Id quizId, Rows questionsInfo) throws Exception{
        Map<Long,List<String>> answersForNativeQuizQuestions = getAnswersForNativeQuizQuestions(questionsInfo);
        List<Row> nativeQuizQuestions = ReportingDAL.getNativeQuizQuestionAnswerDistribution(ctx, req, quizId).toList();
        Map<Long,Map<String,Integer>> nativeQuizQuestionAnswerDistribution = new HashMap<>();
        List<Row> nativeQuizQuestionAnswerDistributionList = new ArrayList<>();
        for (Map.Entry<Long,List<String>> question : answersForNativeQuizQuestions.entrySet()){
            Map<String,Integer> allAnswersForAQuestion = new HashMap<>();
            List<String> listOfAnswersForQuestion = question.getValue();
            // Every known option starts at zero, so options nobody picked still get a distribution
            // row.
            listOfAnswersForQuestion.forEach(answer -> allAnswersForAQuestion.put(answer, 0));
            nativeQuizQuestionAnswerDistribution.put(question.getKey(), allAnswersForAQuestion);
        }
        for (Row nativeQuizQuestion : nativeQuizQuestions) {
            long nativeQuizQuestionId = nativeQuizQuestion.getId("question-option-interaction-id").getDatabaseId();
            Map<String,Integer> exisitngAnswers = nativeQuizQuestionAnswerDistribution.get(nativeQuizQuestionId);
            String responseToQuestion = nativeQuizQuestion.getString("response");
            String [] answers;
            // A response may be a brace list such as "{a,b}". The braces are removed and the text
            // is split on commas, and each piece gets this row's count.
            if(responseToQuestion.contains(",")){
                answers = nativeQuizQuestion.getString("response").replace("{", "").replace("}", "").split(",");
            } else {
                answers = new String[1];
                answers[0] = responseToQuestion.replace("{", "").replace("}", "");
            }
            int answerDistribution = (int)nativeQuizQuestion.getLong("answer-distribution");
            Arrays.stream(answers).forEach(answer->{
                // Pieces for questions missing from the option map are dropped, as are empty
                // pieces. put replaces any earlier count, so when one answer appears in several
                // rows, the last row read wins.
                if(exisitngAnswers!=null && answer!=null && !answer.isEmpty()){
                    exisitngAnswers.put(answer,answerDistribution);
                }
            });
        }
        // The map is a HashMap, so rows are not grouped in any guaranteed question or answer
        // order.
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
        for(Row questionInfo:questionsInfo.toList()){
            for(Row nativeQuizAnswerDistribution:nativeQuizQuestionAnswerDistributionList){
                // The correct-answer flag is copied only where both the question id and the exact
                // response text match. Unmatched rows get no flag.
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

}
