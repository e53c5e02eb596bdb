/*
 * Holds what the report gathers about one attendee: free-form string properties in a map, plus
 * poll responses, downloads, weblinks and their times, Q&A questions, quiz responses, breakout
 * rooms and attendance figures. Each collection is created in the constructor, and getters hand
 * back the field itself, so a caller that changes a returned collection changes the container.
 */
package com.lanvadex.breeze.sco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class UserInformationContainer {


	/**
	 * Keyed by property names such as name, role, date-created and duration; a missing key reads
	 * as null.
	 */
	private HashMap<String, String> m_userInformation;
	/**
	 * Poll answers keyed by question id; a later answer to the same question replaces the earlier
	 * one.
	 */
	private HashMap<Long, String> m_userResponses;
	private Vector<String> m_filesDownloadList;

	private Vector<String> m_weblinks;

	private HashMap<String, String> m_weblinksTime;

	private String m_minStartTime;
	private String m_maxEndTime;
	private long m_duration;
	private boolean m_isLead = false;
	private String m_registrationDate;
	private HashMap<Long,QandAQuestionContainer> m_qaQuestions;
	private List<HashMap<String, String>> m_userQuizResponses;

	/**
	 * A set, so a room joined more than once is listed once.
	 */
	private final Set<String> m_breakoutRooms;

	private HashMap<String, String> m_fileTime;

	public UserInformationContainer() {
		m_userInformation = new HashMap<>();
		m_userResponses = new HashMap<>();
		m_filesDownloadList = new Vector<>();
		m_weblinks = new Vector<>();
		m_weblinksTime = new HashMap<>();
		m_duration = 0L;
		m_qaQuestions = new HashMap<>();
		m_userQuizResponses = new ArrayList<>();
		m_breakoutRooms = new HashSet<>();
		m_fileTime = new HashMap<>();

	}

	public String getUserProperty(String property) {
		return m_userInformation.get(property);
	}

	public void setUserProperty(String property, String value) {
		m_userInformation.put(property, value);
	}

	/**
	 * Replaces the duration and both times together.
	 */
	public void setAtendance(String sTime, String eTime, long duartion) {
		m_duration = duartion;
		m_minStartTime = sTime;
		m_maxEndTime = eTime;
	}

	public void setDuration(long duration) {
		m_duration = duration;
	}

	public void setRegistrationDate(String rDate) {
		m_registrationDate = rDate;
	}

	public String getRegistrationDate() {
		return m_registrationDate;
	}
	public void setLead(boolean isLead) {
		m_isLead = isLead;
	}
	
	public boolean isLead() {
		return m_isLead;
	}
	
	public void addFiledownloaded(String filename) {
		m_filesDownloadList.add(filename);
	}
	
	public Vector<String> getFilesDownloaded() {
		return m_filesDownloadList;
	}

	public void addWeblink(String url) {
		m_weblinks.add(url);
	}

	/**
	 * Keyed by URL, so a repeat visit keeps only the last time.
	 */
	public void addWeblinkTime(String url, String time) {
		m_weblinksTime.put(url, time);
	}

	public void addFileDownloadTime(String file, String time) {
		m_fileTime.put(file, time);
	}
	public Vector<String> getWeblinks() {
		return m_weblinks;
	}

	public HashMap<String, String> getFileDownloadTime() {
		return m_fileTime;
	}
	public HashMap<String, String> getWeblinksTime() {
		return m_weblinksTime;
	}
	
	/**
	 * The first call for an id creates the container with its question text; later calls with the
	 * same id keep that text and only add answers or set times.
	 */
	public void addQandAQuestion(long questionId,String question,String answer,long answerId,String questionTime,String answerTime) {
		if(!m_qaQuestions.containsKey(questionId)) {
			QandAQuestionContainer qaContainer = new QandAQuestionContainer(question);
			m_qaQuestions.put(questionId, qaContainer);
		}
		// Each null argument is skipped, so a call can supply only an answer or only a time.
		if(answer != null) {
			m_qaQuestions.get(questionId).addAnswer(answer);
		}
		
		if(questionTime != null) {
			m_qaQuestions.get(questionId).setQuestionTime(questionTime);
		}
		
		if(answerTime != null) {
			m_qaQuestions.get(questionId).setAnswerTime(answerId, answerTime);
		}
		
	}
	
	public HashMap<Long,QandAQuestionContainer> getQandAQuestions() {
		return m_qaQuestions;
	}

	public void addRsponse(Long questionId, String response) {
		m_userResponses.put(questionId, response);
	}

	public String getResponse(Long questionId) {

		return m_userResponses.get(questionId);
	}
	
	public String getMinStartTime() {
		return m_minStartTime;
	}

	public String getMaxEndTime() {
		return m_maxEndTime;
	}

	public long getTotalDuration() {
		return m_duration;
	}

	/**
	 * A positive duration or the value -1 counts as attended; zero and any other negative value do
	 * not.
	 */
	public boolean isAttended() {
		if (m_duration > 0 || m_duration == -1) {
			return true;
		} else {
			return false;
		}
	}

	public void addUserQuizResponse(HashMap<String, String> quizUserResponses){
		// Kept as a guard, although the constructor already creates the list.
		if (m_userQuizResponses==null) {
			m_userQuizResponses = new ArrayList<>();
		}
		m_userQuizResponses.add(quizUserResponses);
	}

	public List<HashMap<String, String>> getUserQuizResponse() {
		return m_userQuizResponses;
	}

	public void addBreakoutRoom (String roomName) {
		// Null and empty names are ignored.
		if (roomName != null && !roomName.isEmpty()) {
			m_breakoutRooms.add(roomName);
		}
	}

	public String getBreakoutRooms() {
		// HashSet order is not fixed, so rooms may appear in any order; an empty set gives an
		// empty string.
		return String.join(",", m_breakoutRooms);
	}

}
