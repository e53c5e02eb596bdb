/*
 * Groups one question text with its answers in the order they were added, an optional question
 * time, and answer times keyed by a Long answer id.
 */
package com.lanvadex.breeze.sco;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class QandAQuestionContainer {

    private String m_question;
    private Vector<String> m_answers = new Vector<String>();
    private String questionTime;
    private Map<Long, String> answersTime;
    
    public QandAQuestionContainer(String question)
    {
        m_question = question;
        answersTime = new HashMap<Long, String>();

    }
    
    public void addAnswer(String answer)
    {
        m_answers.add(answer);
    }
    
    public Vector<String> getAnswers()
    {
        // Returns a new Vector on each call, so changes the caller makes do not reach the stored
        // answers.
        return new Vector<String>(m_answers);
    }
    
    public String getQuestion()
    {
        return m_question;
    }

	public String getQuestionTime() {
		return questionTime;
	}

	public void setQuestionTime(String questionTime) {
		this.questionTime = questionTime;
	}

	/**
	 * Gives null for an id with no time set.
	 */
	public String getAnswerTime(Long answerId) { return answersTime.get(answerId); }
	public void setAnswerTime(Long answerId, String answerTime) {
            answersTime.put(answerId, answerTime);
	}

}
