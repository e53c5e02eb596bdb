/*
 * Builds an XML report for one ended session of a meeting: it fetches the meeting, checks a
 * permission, and gathers per-user attendance and activity into maps held in fields. It then
 * writes a summary element and a user list element into the caller's element. createSessionReport
 * fills the maps, handing quiz, poll, Q&A, file, weblink and breakout data to ReportUtils, and
 * addSessionReportToResult reads them back. Order matters: the session dates must be known before
 * the attendance array is sized, and hosts must be listed before users so their roles carry over.
 * Users are also written before the engagement summary, so the question totals are complete.
 */
package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.jdom2.Element;
import org.json.JSONObject;

/**
 * Each instance holds the state of one report; createSessionReport replaces every map, so a
 * repeated call starts from empty collections.
 */
public class SessionReport {
	private Context ctx;
	private ActionRequest req;
	private Row meetingSco;
	/**
	 * Registered users, keyed by principal id.
	 */
	private Map<Long, UserInformationContainer> participantList;
	/**
	 * Users with no principal id, keyed by their session id.
	 */
	private Map<Long, UserInformationContainer> guestParticipantList;
	private Map<Long, Map<String, String>> pollQuestions; // hashmap of hashmap
	private Map<Long, Vector<String>> pollOptions;
	private Vector<Long> pollOrder;
	private Asset meetingAsset;
	private Map<Long, QuizData> quizDataMap;
	private SimpleDateFormat dateFormat;
	private final ReportUtils m_reportUtils;
	/**
	 * Union of both lists; guests are added second, so on an equal key the guest entry wins.
	 */
	private Map<Long, UserInformationContainer> attendeeList;

	/**
	 * Hosts of the meeting, keyed by principal id, each with a role derived from its permission
	 * id.
	 */
	private Map<Long, UserInformationContainer> hostPresenterList;

	private Map<Long, JSONObject> qnaTimeReport;
	/**
	 * Running totals summed while each user is written, then read by the engagement summary.
	 */
	private int totalQuestions = 0;
	private int totalAnswered = 0;
	private Long sessionDuration;
	private String sessionBeginDate;
	private String sessionEndDate;
	/**
	 * One counter per minute of the session, filled by ReportUtils.setAttendanceArray from each
	 * user row.
	 */
	private int[] attendanceArray;
	private Map<String, Integer> weblinkSummary;
	private Map<String, Integer> fileDownloadedSummary;

	private Map<String, JSONObject> totalWeblinks;

	private Vector<String> totalFiles;

	private Map<String, HashMap<String, String>> fileShareReport;

	private Row session;

	public SessionReport(Context ctx, ActionRequest req) {
		this.ctx = ctx;
		this.req = req;
		m_reportUtils = new ReportUtils(ctx, req);
		meetingAsset = new Asset(req);
		// ISO 8601 with millisecond and offset, used both to parse the session row strings and to
		// format each user's first-in and last-out.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	public void getSessionReport(Element sessionResult) throws Exception {

		Sco sco = new Sco(req.getId(Sco.ID));
		meetingSco = ctx.fetch(sco);
		// The permission check runs on the fetched meeting before any report data is read.
		ctx.checkPermissions(1024L, meetingSco.getId(Sco.ID));
		createSessionReport();
		addSessionReportToResult(sessionResult);
	}

	private void createSessionReport() throws Exception {
		quizDataMap = new HashMap<Long, QuizData>();
		pollQuestions = new HashMap<Long, Map<String, String>>();
		pollOrder = new Vector<Long>();
		pollOptions = new HashMap<Long, Vector<String>>();
		qnaTimeReport = new HashMap<Long, JSONObject>();
		participantList = new HashMap<Long, UserInformationContainer>();
		guestParticipantList = new HashMap<Long, UserInformationContainer>();
		attendeeList = new HashMap<Long, UserInformationContainer>();
		hostPresenterList = new HashMap<Long, UserInformationContainer>();
		weblinkSummary = new HashMap<String, Integer>();
		totalWeblinks = new HashMap<String, JSONObject>();
		totalFiles = new Vector<>();

		fileDownloadedSummary = new HashMap<String, Integer>();
		fileShareReport = new HashMap<String, HashMap<String, String>>();

		// Must run first, because it sets session and sessionBeginDate, which the duration and
		// attendance steps below rely on.
		getSessionBeginEndDates();

		// Calculating the duration of the session
		Date startDate = dateFormat.parse(session.getString("date-created"));
		Date endDate = dateFormat.parse(session.getString("date-end"));
		// Milliseconds are divided by 1000 with integer truncation before rounding to minutes: a
		// span of 2680.9 s gives 2680, 44.67 minutes rounds to 45, and the array gets 46 slots.
		Long durationInSec = (endDate.getTime() - startDate.getTime()) / 1000;
		sessionDuration = Math.round((1.0 * durationInSec) / 60);
		// The extra slot leaves room for the rounded-up final minute.
		attendanceArray = new int[sessionDuration.intValue() + 1];

		// Hosts are loaded before users so createUserList can copy their role onto matching
		// participants.
		createHostPresenterList(hostPresenterList);

		createUserList(participantList, guestParticipantList);

		attendeeList.putAll(participantList);
		attendeeList.putAll(guestParticipantList);

		// Each ReportUtils step adds its data to the containers in attendeeList, which
		// addUsersInResult later reads per user.
		m_reportUtils.createQuizReport(meetingSco, attendeeList, quizDataMap, hostPresenterList);

		m_reportUtils.createPollReport(meetingSco, attendeeList, pollQuestions, pollOrder, pollOptions);
		m_reportUtils.createQAndAEngagementReport(meetingSco, attendeeList, qnaTimeReport);
		m_reportUtils.createFileDownloadReport(meetingSco, attendeeList);
		m_reportUtils.createFileShareReport(meetingSco, fileShareReport, totalFiles);
		m_reportUtils.createWeblinksReport(meetingSco, attendeeList);
		m_reportUtils.setTotalWeblinks(meetingSco, totalWeblinks, attendeeList);
		m_reportUtils.createBreakoutReport(meetingSco, attendeeList);
	}

	private void getSessionBeginEndDates() throws Exception {

		// Both date strings come from the returned row, which is also kept in session for the
		// duration step.
		session = ReportingDAL.getSessionStartEnd(ctx, meetingAsset);
		String beginDateString = session.getString("date-created");
		String endDateString = session.getString("date-end");

		// A missing end date means the session has not ended, and no partial report is produced.
		if (endDateString == null) {
			throw new Exception("Session still in progress");
		}

		// Converting to an Instant prints UTC with a trailing Z, so 10:00+02:00 becomes 08:00Z.
		sessionBeginDate = ZonedDateTime.parse(beginDateString).toInstant().toString();

		sessionEndDate = ZonedDateTime.parse(endDateString).toInstant().toString();

	}

	private void createHostPresenterList(Map<Long, UserInformationContainer> hostPresenterList) throws Exception {
		// Only principals in the host group are read, and each principal id appears once in the
		// map.
		Rows hosts = ScoManager.getPrincipalbyScoGroup(ctx, meetingSco.getId(Sco.ID),
				ScoManager.ScoPrincipalGroup.MINI_HOST, null, DBRows.ResultType.LIST);

		Iterator<Row> hostIter = hosts.iterator();
		while (hostIter.hasNext()) {
			Row hostRow = hostIter.next();
			long principalId = hostRow.getLong("principal-id");
			UserInformationContainer userInfo = new UserInformationContainer();
			userInfo.setUserProperty("name", hostRow.getString("name"));
			userInfo.setUserProperty("login", hostRow.getString("login"));
			userInfo.setUserProperty("role", m_reportUtils.getRoleFromPermission(hostRow.getString("permission-id")));
			hostPresenterList.put(principalId, userInfo);

		}

	}

	private void createUserList(Map<Long, UserInformationContainer> participantList,
			Map<Long, UserInformationContainer> guestParticipantList) throws Exception {

		// A user may appear in several rows, one per join; rows for the same principal are merged
		// into one container.
		Rows rows = ReportingDAL.getMeetingSessionUsers(ctx, req, meetingAsset);
		// The CSV of principal ids is built before the loop for the later first and last name
		// lookup.
		String principalIdsString = DBUtilityQueries.columnToCsvString(rows.toList(), Principal.ID);
		Iterator<Row> iterator = rows.iterator();

		while (iterator.hasNext()) {
			Row row = iterator.next();
			String principalId = row.getString(Principal.ID);
			if (principalId == null) {
				principalId = row.getString(Transcript.SESSION_ID);
			}
			// A previous row for the same principal is found here; otherwise a new container is
			// created below.
			UserInformationContainer userInformation = participantList.get(Long.parseLong(principalId));
			Date startTime = row.getDate("date-created");
			Date endTime = row.getDate("date-end");
			if (userInformation != null) {

				String userStartTime = userInformation.getUserProperty("date-created");
				String userEndTime = userInformation.getUserProperty("date-end");

				// Earlier values were written with the same dateFormat, so they parse back
				// exactly.
				Date userStartDate = dateFormat.parse(userStartTime);
				Date userEndDate = dateFormat.parse(userEndTime);

				// The earliest start and the latest end are kept, so the span covers both rows.
				if (userStartDate.before(startTime)) {
					startTime = userStartDate;
				}
				if (userEndDate.after(endTime)) {
					endTime = userEndDate;
				}
			} else {
				userInformation = new UserInformationContainer();
			}
			userInformation.setUserProperty("name", row.getString("principal-name"));
			// A single space is a placeholder, replaced by the name lookup below for users it
			// returns; guests keep it.
			userInformation.setUserProperty("last-name", " ");
			userInformation.setUserProperty("email", row.getString("login"));

			userInformation.setUserProperty("id", principalId);

			// The duration spans the merged first-in to last-out, so gaps count: rows from 10:00
			// to 10:20 and from 10:30 to 10:50 give 50 minutes, not 40.
			Long durationInSec = (endTime.getTime() - startTime.getTime()) / 1000;
			Long duration = Math.round((1.0 * durationInSec) / 60);

			userInformation.setUserProperty("duration", String.valueOf(duration));
			userInformation.setUserProperty("date-created", dateFormat.format(startTime));
			userInformation.setUserProperty("date-end", dateFormat.format(endTime));

			// Every user starts as Participant; a registered user who is also a host takes the
			// host role instead.
			userInformation.setUserProperty("role", "Participant");
			// The original column is tested here, not the fallback variable, so a row with no
			// principal id goes to the guest list under its session id.
			if (TextUtil.isBlankOrNull(row.getString(Principal.ID))) {

				userInformation.setUserProperty("first-name", row.getString("principal-name"));
				guestParticipantList.put(row.getLong(Transcript.SESSION_ID), userInformation);
			} else {

				long principalIdLong = row.getLong(Principal.ID);
				if (hostPresenterList.containsKey(principalIdLong)) {
					UserInformationContainer hostInfo = hostPresenterList.get(principalIdLong);
					userInformation.setUserProperty("role", hostInfo.getUserProperty("role"));
				}

				participantList.put(principalIdLong, userInformation);
			}

			// Update user's attendance on session
			long rowDurationInSec = (row.getDate("date-end").getTime() - row.getDate("date-created").getTime()) / 1000;
			m_reportUtils.setAttendanceArray(row.getString("date-created"), (int) Math.round((1.0 * rowDurationInSec) / 60),
					sessionBeginDate, attendanceArray);

		}
		// fetch the first and last names of the listed users

		Rows usersFirstLastNames = EventDAL.getUsersFirstLastNames(ctx, principalIdsString);

		// This check is added to prevent crash when usersFirstLastNames is null
		if (usersFirstLastNames != null) {

			Iterator<Row> nameIter = usersFirstLastNames.iterator();
			while (nameIter.hasNext()) {
				Row FirstLastNameUserRow = nameIter.next();
				long principalIdNumber = FirstLastNameUserRow.getLong("principal-id");
				participantList.get(principalIdNumber).setUserProperty("first-name",
						FirstLastNameUserRow.getString("first-name"));
				participantList.get(principalIdNumber).setUserProperty("last-name",
						FirstLastNameUserRow.getString("last-name"));
			}
		}
	}

	/**
	 * The summary element is created first but appended last, after the user list.
	 */
	private void addSessionReportToResult(Element sessionResult) throws Exception {

		// Add mettings data to session summary
		Element sessionSummary = new Element("sessionSummary");
		addSessionSummary(sessionSummary);

		// Add user's participation to result
		addUsersInResult(attendeeList, sessionResult);

		// Add recording details to session summary

		m_reportUtils.addRecordingData(sessionSummary, req.getString(Sco.ID), sessionBeginDate, sessionEndDate, true);

		// Add Host List
		m_reportUtils.addHostListToSummary(sessionSummary, participantList);

		// Add Quiz Details
		m_reportUtils.addQuizToSummary(sessionSummary, quizDataMap);

		// Add Poll Details
		m_reportUtils.addPollData(sessionSummary, pollQuestions, pollOrder, pollOptions);

		// Add Attendanace Details
		m_reportUtils.addAttendanceToSummary(sessionSummary, attendanceArray);

		// Add Layout Changes to summary
		m_reportUtils.addLayoutChangesToEventSummary(sessionSummary, meetingSco);

		// Add engagement details to summary
		m_reportUtils.addEventEngagementDetails(sessionSummary, totalQuestions, totalAnswered, weblinkSummary,
				fileDownloadedSummary, totalWeblinks, totalFiles);

		sessionResult.addContent(sessionSummary);

	}

	private void addSessionSummary(Element sessionSummary) throws Exception {
		Element scoIdElement = new Element("scoId");
		String scoId = meetingSco.getString(Sco.ID);
		scoIdElement.addContent(scoId);
		sessionSummary.addContent(scoIdElement);

		Element nameElement = new Element("name");
		String name = meetingSco.getString(Sco.NAME);
		nameElement.addContent(name);
		sessionSummary.addContent(nameElement);

		Element startTimeElement = new Element("startTime");
		startTimeElement.addContent(sessionBeginDate);
		sessionSummary.addContent(startTimeElement);

		Element endTimeElement = new Element("endTime");
		endTimeElement.addContent(sessionEndDate);
		sessionSummary.addContent(endTimeElement);

		// adding platform waiting time to summary
		Element platformWaitingTime = new Element("platformWaitingTime");
		platformWaitingTime.addContent(String.valueOf(ConfigProperty.platformWaitingTime));
		sessionSummary.addContent(platformWaitingTime);

		// adding flag to check if session exited after platfor waiting time
		boolean waitingAtPlatformEndValue = false;
		// The flag is true while the meeting's end plus the waiting minutes is still in the
		// future: an end at 10:00 with 15 waiting minutes, checked at 10:10, gives 10:15, which is
		// after 10:10, so true.
		Calendar calendar = Calendar.getInstance();
		// This end date is the meeting's own, not the session end used elsewhere.
		Date endDate = meetingSco.getDate("date-end");
		calendar.setTime(endDate);
		calendar.add(Calendar.MINUTE, ConfigProperty.platformWaitingTime);
		Date newEndDate = calendar.getTime();
		Date now = new Date();
		if (newEndDate.after(now)) {
			waitingAtPlatformEndValue = true;
		}
		Element waitingAtPlatformEnd = new Element("waitingAtPlatformEnd");
		waitingAtPlatformEnd.addContent(String.valueOf(waitingAtPlatformEndValue));
		sessionSummary.addContent(waitingAtPlatformEnd);
		Element duration = new Element("actualDurationInMinutes");
		duration.addContent(String.valueOf(sessionDuration));
		sessionSummary.addContent(duration);
		// The meeting's time zone, reported next to the zone of the user making the request.
		TimeZone timeZone = AclManager.getTimeZone(ctx, meetingSco.getId(Sco.ID));
		String zoneID = timeZone.getID();
		Element zoneIDElement = new Element("zoneID");
		zoneIDElement.addContent(zoneID);
		sessionSummary.addContent(zoneIDElement);

		// Add user Time zone information
		String userZoneId = ctx.getTimezone().getID();
		Element userZoneIDElement = new Element("userZoneID");
		userZoneIDElement.addContent(userZoneId);
		sessionSummary.addContent(userZoneIDElement);
		
		// Add breakout details
		if(m_reportUtils.getBreakoutCount() !=0) {
		Element breakoutDetails = new Element("breakoutDetails");
		Element count = new Element("count");
		count.addContent(String.valueOf(m_reportUtils.getBreakoutCount()));
		Element durationMs = new Element("durationMs");
		durationMs.addContent(String.valueOf(m_reportUtils.getBreakoutDuration()));
		breakoutDetails.addContent(count);
		breakoutDetails.addContent(durationMs);
		sessionSummary.addContent(breakoutDetails);
		}

	}

	private void addUsersInResult(Map<Long, UserInformationContainer> userList, Element sessionResult)
			throws Exception {
		// The map is a HashMap, so the users come out in no fixed order.
		Element userListElement = new Element("userList");

		Iterator<Map.Entry<Long, UserInformationContainer>> entryInterator = userList.entrySet().iterator();

		while (entryInterator.hasNext()) {
			Map.Entry<Long, UserInformationContainer> userEntry = entryInterator.next();
			Long id = userEntry.getKey();
			UserInformationContainer userInformation = userEntry.getValue();
			String role = userInformation.getUserProperty("role");
			Element userElement = new Element("user");
			Element userIdElement = new Element("id");
			String principalId = userInformation.getUserProperty("id");
			if (principalId != null) {
				userIdElement.addContent(principalId);
			} else {
				// Used only when no id property is set.
				userIdElement.addContent(userInformation.getUserProperty("ticket")); // ticket put in place of
																						// userId
			}

			userElement.addContent(userIdElement);

			Element fullNameElement = new Element("firstName");
			fullNameElement.addContent(userInformation.getUserProperty("first-name"));
			userElement.addContent(fullNameElement);

			Element lastNameElement = new Element("lastName");
			lastNameElement.addContent(userInformation.getUserProperty("last-name"));
			userElement.addContent(lastNameElement);

			Element emailElement = new Element("email");
			emailElement.addContent(userInformation.getUserProperty("email"));
			userElement.addContent(emailElement);

			Element roleElement = new Element("role");
			roleElement.addContent(role);
			userElement.addContent(roleElement);
			
			Element breakouts = new Element("breakouts");
			// Room names, joined by commas.
			breakouts.addContent(userInformation.getBreakoutRooms());
			userElement.addContent(breakouts);

			// adding firstin
			Element firstInElement = new Element("firstIn");
			firstInElement.addContent(userInformation.getUserProperty("date-created"));
			userElement.addContent(firstInElement);

			// adding lastout
			Element lastOutElement = new Element("lastOut");
			lastOutElement.addContent(userInformation.getUserProperty("date-end"));
			userElement.addContent(lastOutElement);

			Element durationElement = new Element("durationInMinutes");
			durationElement.addContent(userInformation.getUserProperty("duration"));
			userElement.addContent(durationElement);

			this.m_reportUtils.addUserPollData(pollQuestions, pollOrder, userEntry, userElement);
			Map<Long, QandAQuestionContainer> qaQuestions = userEntry.getValue().getQandAQuestions();

			// ReportUtils returns the count of answered questions, added to totalAnswered; every
			// question in the container counts toward totalQuestions.
			int questionsAnswered = 0;
			questionsAnswered = this.m_reportUtils.addUserQnAData(hostPresenterList, qaQuestions, qnaTimeReport,
					questionsAnswered, userElement);
			totalQuestions += qaQuestions.size();
			totalAnswered += questionsAnswered;

			this.m_reportUtils.addUserFileDownloadReport(userEntry, fileDownloadedSummary, fileShareReport, userElement,
					totalFiles);

			this.m_reportUtils.addUserWeblinkReport(userEntry, weblinkSummary, totalWeblinks, userElement);

			// Add user quiz report
			ReportUtils.addUserQuizReport(userEntry, userElement);

			userListElement.addContent(userElement);

		}

		sessionResult.addContent(userListElement);
	}
}
