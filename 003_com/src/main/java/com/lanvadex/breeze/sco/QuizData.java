/*
 * Holds report data for one quiz: its identity, dates and counters, questions kept in insertion
 * order by id, and a leaderboard of per-user dashboards. Question, Option, LeaderBoard and
 * DashBoard are inner classes, so they are built through the create methods on a QuizData instance
 * and then attached with addQuestion, addOptions, setLeaderBoard or addDashboard. The accuracy and
 * average-time getters recompute their value from stored totals whenever the divisor is positive,
 * so the totals must be set before these getters are read.
 */
package com.lanvadex.breeze.sco;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class QuizData {
	public static final String COMPLETED = "completed";
	public static final String NOT_ATTEMPTED = "not-attempted";

	private long quizId;
	private String startDate;
	private String endDate;
	private String quizName;
	/**
	 * A LinkedHashMap keeps questions in the order first added; adding an existing id again
	 * replaces the value but keeps its original position.
	 */
	private Map<Long, Question> questionMap;
	boolean isTimed;
	long averageClassAccuracy;
	int numQuestions;

	long noAttempts;
	long submissions;
	long participants;
	/**
	 * Stays at its default or set value until submissions is positive, when the getter overwrites
	 * it.
	 */
	long averageTimeSpentPerQuestion = 0;

	private LeaderBoard leaderBoard;
    private int totalCorrectAnswer;
	private int totalAnswer;
	private long timedQuizDuration;
	private long totalTimeSpent = 0;

	/**
	 * Package-private, so only code in this package can create quiz data.
	 */
	QuizData() {
		questionMap = new LinkedHashMap<Long, Question>();
	}

	public long getQuizId() {
		return quizId;
	}

	public void setQuizId(long quizId) {
		this.quizId = quizId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getQuizName() {
		return quizName;
	}

	public void setQuizName(String quizName) {
		this.quizName = quizName;
	}

	public boolean isTimed() {
		return isTimed;
	}

	public void setTimed(boolean timed) {
		isTimed = timed;
	}

	public long getAverageClassAccuracy() {
		// A value from setAverageClassAccuracy is overwritten here once totalAnswer is positive;
		// with no answers the stored value is returned unchanged.
		if (totalAnswer > 0 )
		averageClassAccuracy = (int) (((double)totalCorrectAnswer / totalAnswer) * 100) ;
		return averageClassAccuracy;
	}

	public void setAverageClassAccuracy(long averageClassAccuracy) {
		this.averageClassAccuracy = averageClassAccuracy;
	}

	public int getNumQuestions() {
		return numQuestions;
	}

	public void setNumQuestions(int numQuestions) {
		this.numQuestions = numQuestions;
	}

	public long getNoAttempts() {
		return noAttempts;
	}

	public void setNoAttempts(long noAttempts) {
		this.noAttempts = noAttempts;
	}

	public long getSubmissions() {
		return submissions;
	}

	public void setSubmissions(long submissions) {
		this.submissions = submissions;
	}

	public long getParticipants() {
		return participants;
	}

	public void setParticipants(long participants) {
		this.participants = participants;
	}

	public long getAverageTimeSpentPerQuestion() {
		if (submissions > 0) {
			// Integer division of total time by the number of submissions, truncated: a total of
			// 100 over 3 submissions gives 33.
			averageTimeSpentPerQuestion = totalTimeSpent / submissions;
		}
		return averageTimeSpentPerQuestion;
	}

	public void setAverageTimeSpentPerQuestion(long averageTimeSpentPerQuestion) {
		this.averageTimeSpentPerQuestion = averageTimeSpentPerQuestion;
	}

	public Map<Long, Question> getQuestionMap() {
		// Returns the live map, so caller changes alter this quiz's questions.
		return questionMap;
	}

	public Question getQuestion(long questionId) {
		return questionMap.get(questionId);
	}

	/**
	 * The new question is not stored; it reaches the map only through addQuestion.
	 */
	public Question createQuestion() {
		return new Question();
	}

	public Option createOption() {
		return new Option();
	}

	public void addQuestion(long quesionId, Question question) {
		questionMap.put(quesionId, question);
	}

	public void setLeaderBoard(LeaderBoard leaderBoard) {
		this.leaderBoard = leaderBoard;
	}

	public LeaderBoard getLeaderBoard() {
		// With no leaderboard set, a new empty one is returned on each call and not kept, so
		// dashboards added to it are lost unless it is passed to setLeaderBoard.
		return leaderBoard == null ? new LeaderBoard() : leaderBoard;
	}

	public long getTotalTimeSpent() {
		return totalTimeSpent;
	}

	public void setTotalTimeSpent(long totalTimeSpent) {
		this.totalTimeSpent = totalTimeSpent;
	}

	public int getTotalCorrectAnswer() {
		return totalCorrectAnswer;
	}

	public void setTotalCorrectAnswer(int totalCorrectAnswer) {
		this.totalCorrectAnswer = totalCorrectAnswer;
	}

	public int getTotalAnswer() {
		return totalAnswer;
	}

	public void setTotalAnswer(int totalAnswer) {
		this.totalAnswer = totalAnswer;
	}

	public long getTimedQuizDuration() {
		return timedQuizDuration;
	}

	public void setTimedQuizDuration(long timedQuizDuration) {
		this.timedQuizDuration = timedQuizDuration;
	}

	/**
	 * Per-question statistics and options; its average time is derived from totalTimeSpent and
	 * totalParticipants.
	 */
	public class Question {

		private long questionId;
		private long quizId;
		private String type;
		private String description;
		private int correct;
		private int incorrect;
		private int attempts;
		private long avgTimeTaken = 0;
		private long totalTimeSpent = 0;
		private Vector<Option> optionsVector = new Vector<Option>();
		private int totalParticipants;

		Question() {
		}

		public long getQuestionId() {
			return questionId;
		}

		public void setQuestionId(long questionId) {
			this.questionId = questionId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getCorrect() {
			return correct;
		}

		public void setCorrect(int correct) {
			this.correct = correct;
		}

		public int getIncorrect() {
			return incorrect;
		}

		public void setIncorrect(int incorrect) {
			this.incorrect = incorrect;
		}

		public int getAttempts() {
			return attempts;
		}

		public void setAttempts(int attempts) {
			this.attempts = attempts;
		}

		public long getAvgTimeTaken() {
            // Truncating division, for example 50 over 4 participants gives 12; with no
            // participants the last stored or set value is returned.
            if (totalParticipants > 0) {
				avgTimeTaken = totalTimeSpent / totalParticipants;
			}
			return avgTimeTaken;
		}

		public void setAvgTimeTaken(long avgTimeTaken) {
			this.avgTimeTaken = avgTimeTaken;
		}

		public Vector<Option> getOptions() {
			// Returns the live vector, so options added through it belong to this question.
			return optionsVector;
		}

		public void addOptions(Option option) {
			optionsVector.add(option);
		}

		public long getTotalTimeSpent() {
			return totalTimeSpent;
		}

		public void setTotalTimeSpent(long totalTimeSpent) {
			this.totalTimeSpent = totalTimeSpent;
		}

		public int getTotalParticipants() {
			return totalParticipants;
		}

		public void setTotalParticipants(int totalParticipants) {
			this.totalParticipants = totalParticipants;
		}
	}

	/**
	 * One answer choice of a question; it has no id of its own, so its order in the question's
	 * options vector or its optionNumber identifies it.
	 */
	public class Option {
		private int optionNumber;
		private String optionText;
		boolean isCorrectAnswer;

		public int getOptionNumber() {
			return optionNumber;
		}

		public void setOptionNumber(int optionNumber) {
			this.optionNumber = optionNumber;
		}

		public String getOptionText() {
			return optionText;
		}

		public void setOptionText(String optionText) {
			this.optionText = optionText;
		}

		public boolean isCorrectAnswer() {
			return isCorrectAnswer;
		}

		public void setCorrectAnswer(boolean correctAnswer) {
			isCorrectAnswer = correctAnswer;
		}

	}

	public class LeaderBoard {
		/**
		 * Dashboards in the order they were added, used for listing.
		 */
		private Vector<DashBoard> userDashboard;
		/**
		 * Same dashboards keyed by user id for lookup; the field name differs from the vector only
		 * in letter case.
		 */
		private Map<Long, DashBoard> userDashBoard;

		LeaderBoard() {
			userDashboard = new Vector<DashBoard>();
			userDashBoard = new HashMap<Long, DashBoard>();
		}

		public Vector<DashBoard> getDashboard() {
			return userDashboard;
		}

		public DashBoard getUserDashBoard(long id) {
			return userDashBoard.get(id);
		}

		/**
		 * Updates both collections; a repeated userId adds a second entry to the vector while the
		 * map keeps only the latest dashboard.
		 */
		public void addDashboard(Long userId, DashBoard dashBoard) {
			if (userDashboard == null) {
				userDashboard = new Vector<DashBoard>();
			}
			userDashboard.add(dashBoard);
			userDashBoard.put(userId, dashBoard);
		}

		/**
		 * The dashboard is not registered; call addDashboard with a user id to include it.
		 */
		public DashBoard createDashBoard() {
			return new DashBoard();
		}
	}

	/**
	 * Results of one user on the quiz, stored as a leaderboard entry.
	 */
	public class DashBoard {
		private long score;
		private long correct;
		private long incorrect;
		private long attempts;
		private long timeTaken = 0;
		private String principalId;
		private String status;
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getPrincipalId() {
			return principalId;
		}

		public void setPrincipalId(String principalId) {
			this.principalId = principalId;
		}

		public long getScore() {
			return score;
		}

		public void setScore(long score) {
			this.score = score;
		}

		public long getCorrect() {
			return correct;
		}

		public void setCorrect(long correct) {
			this.correct = correct;
		}

		public long getIncorrect() {
			return incorrect;
		}

		public void setIncorrect(long incorrect) {
			this.incorrect = incorrect;
		}

		public long getAttempts() {
			return attempts;
		}

		public void setAttempts(long attempts) {
			this.attempts = attempts;
		}

		public long getTimeTaken() {
			return timeTaken;
		}

		public void setTimeTaken(long timeTaken) {
			this.timeTaken = timeTaken;
		}
	}
}
