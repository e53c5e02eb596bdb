/*
 * Builds attendance and engagement reports for one event, whose SCO id comes from the request. The
 * output takes three shapes: a template-driven CSV row list, a per-user XML listing, and two XML
 * summaries (getXMLReportForMarketoEvent and getReportForEngagementDashboardEvent). Each public
 * entry point first runs a create…Data method. That method fetches the event and its source SCO,
 * fills m_usersList with one UserInformationContainer per approved principal, and layers
 * registration, attendance, poll, Q&A, file and link data onto each container. A generate… method
 * then walks that map to emit output. State lives in instance fields between the two phases, so
 * each entry call rebuilds it, and meeting-only sections appear only when the source SCO is a
 * meeting.
 */
package com.lanvadex.breeze.sco;

import com.adobe.connect.campaign.CampaignManager;
import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.XMLUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.event.EventStatus;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ReportExportTemplateColumns;
import com.lanvadex.breeze.model.ReportExportTemplates;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.reporting.ReportExportTemplateManager;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.json.JSONObject;

public class EventTrackingReport
{
	private static final Logger logger = LogManager.getLogger(EventTrackingReport.class);

	/**
	 * Load factor used both to size and to construct the user maps, so a capacity derived from the
	 * row count holds all approved users without a rehash while the map is filled.
	 */
	private final float MAP_LOAD_FACTOR = 0.75F;

	private Context m_ctx;
	private ActionRequest m_req;
	private final ReportUtils m_reportUtils;
	/**
	 * The event SCO row, fetched from the request's SCO id by every create…Data method;
	 * m_sourceSco is the SCO named by its source id, and its type decides meeting versus content
	 * handling throughout.
	 */
	private Row m_eventSco;
	private Row m_sourceSco;

	/**
	 * Principal id to that user's collected data; rebuilt by each create…Data method and iterated
	 * by the generators in HashMap order, so the order of output rows and user elements is not
	 * fixed.
	 */
	Map<Long, UserInformationContainer> m_usersList;
	/**
	 * Registration question id to a map holding 'description' and 'type';
	 * m_registrationQuestionOrder keeps the ids in query order, and columns, attributes and
	 * headers follow that order.
	 */
	private Map<Long, Map<String, String>> m_registrationQuestions;
	private Vector<Long> m_registrationQuestionOrder;

	/**
	 * Poll question id to a map read here as 'description', 'type' and option texts keyed by index
	 * strings '0', '1' and so on; filled by ReportUtils.createPollReport, with m_pollOrder giving
	 * the question order.
	 */
	Map<Long, Map<String, String>> m_pollQuestions;
	Vector<Long> m_pollOrder;
	public Map<Long, Vector<String>> pollOptions;

	/**
	 * Event-wide Q&A data handed to the per-user Q&A writer; allocated only on the
	 * engagement-dashboard path, as are totalFiles, totalWeblinks, fileShareReport and
	 * quizDataMap.
	 */
	private Map<Long, JSONObject> qnaTimeReport;
	/**
	 * Replaced by addEventDuration with one slot per rounded minute of the event, then handed to
	 * ReportUtils.setAttendanceArray for each user and to addAttendanceToSummary, so it must be
	 * sized before the user loop.
	 */
	private int[] attendanceArray;
	/**
	 * Principals of the MINI_HOST group keyed by id, each with name, login and role text; filled
	 * only on the engagement path and passed to the Q&A, quiz and host summary helpers.
	 */
	private Map<Long, UserInformationContainer> hostPresenterList;
	private Vector<String> totalFiles;
	private Map<String, JSONObject> totalWeblinks;
	/**
	 * Pattern with milliseconds and a zone offset, used only to compare attendance first-in and
	 * last-out strings; SimpleDateFormat keeps parse state, so each report instance holds its own.
	 */
	private SimpleDateFormat dateFormat;
	private Map<String, HashMap<String, String>> fileShareReport;
	private Map<Long, QuizData> quizDataMap;
	/**
	 * Latest attendee last-out date; reset to null and then raised through updateEventLastOut on
	 * the Marketo and engagement paths, and read by the two duration methods to trim the scheduled
	 * end.
	 */
	private Date eventLastOut;
	/**
	 * Earliest first-in and latest last-out strings across attendees, maintained by
	 * updateEventFirstInLastOut on the engagement path.
	 */
	private String eventFirstInDateString;
	private String eventLastOutDateString;

	public EventTrackingReport(Context ctx, ActionRequest req)
	{
		// Context and request are kept for every later DAL, permission and ReportUtils call.
		m_ctx = ctx;
		m_req = req;
		m_reportUtils = new ReportUtils(m_ctx, m_req);
		// Created here so that each report instance parses with its own formatter.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	/**
	 * True when the source SCO type is content; reads m_sourceSco, so the source must be fetched
	 * first. A content source takes each user's duration from quiz-taker time rather than from
	 * event attendance.
	 */
	private boolean isEventContentBased() throws Exception
	{
		if (Sco.TYPE_CONTENT.equals(m_sourceSco.getString(Sco.TYPE)))
		{
			return true;
		}
		return false;
	}

	/**
	 * True when the source SCO is a meeting; this gates polls, Q&A, downloads and links both when
	 * building data and when writing cells and headers, so both sides test it alike.
	 */
	private boolean isEventContentMeeting() throws Exception
	{
		if (Sco.TYPE_MEETING.equals(m_sourceSco.getString(Sco.TYPE)))
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds one ordered Row per approved user into completeUserList and one header Row per
	 * emitted column into userListHeaders, both shaped by the export template templateId.
	 */
	public void getCSVReport(Id templateId, List<Row> completeUserList, List<Row> userListHeaders)
			throws Exception
	{

		// m_req is later passed to ReportingDAL, LeadsReport and ReportUtils calls, so the flag is
		// set before any of them runs.
		m_req.set("isEventReport", true);

		// templateId is passed so that names are fetched only when the template has a first-name
		// or last-name column.
		createReportData(templateId);

		generateCSVResult(templateId, m_usersList, m_pollQuestions, m_pollOrder,
				m_registrationQuestions, m_registrationQuestionOrder, completeUserList,
				userListHeaders);
	}

	/**
	 * Appends one 'user' element per approved user to completeInformationList and one 'question'
	 * element per registration or poll question to the other two elements; with no template, names
	 * are always loaded.
	 */
	public void getXMLReport(Element completeInformationList, Element pollQuestions,
			Element registrationQuestions) throws Exception
	{
		// Set before data building for the same reason as in getCSVReport: the request is shared
		// with the DAL and helper calls.
		m_req.set("isEventReport", true);

		createReportData(null);

		generateXMLResult(m_usersList, m_pollQuestions, m_pollOrder, m_registrationQuestions,
				m_registrationQuestionOrder,
				completeInformationList, pollQuestions, registrationQuestions);
	}

	/**
	 * Fills eventResult with the event status, a 'leads' element per attended non-host user and an
	 * 'eventSummary'; unlike getXMLReport, this path loads no registration answers and no lead
	 * flags.
	 */
	public void getXMLReportForMarketoEvent(Element eventResult) throws Exception
	{
		createMarketoEventReportData();
		generateMarketoEventXMLResult(m_usersList, m_pollQuestions, m_pollOrder, eventResult);
	}

	/**
	 * Fills eventResult with the event status, a 'userList' of attended non-host users and a
	 * detailed 'eventSummary' used by the engagement dashboard.
	 */
	public void getReportForEngagementDashboardEvent(Element eventResult) throws Exception
	{
		createEngagementDashboardEventReportData();
		generateEventEngagementXMLResult(m_usersList, m_pollQuestions, m_pollOrder, eventResult);
	}

	/**
	 * Loads everything the CSV and XML reports read: event and source SCO, approved users with
	 * their row fields, names, registration answers, attendance, registration dates, meeting-only
	 * poll, Q&A and download data, and lead flags. Attendance is loaded with updateEventLastOut
	 * false, so eventLastOut is left as it was.
	 */
	private void createReportData(Id templateId) throws Exception
	{
		//get Event information
		Sco eventSco = new Sco(m_req.getId(Sco.ID));
		m_eventSco = m_ctx.fetch(eventSco);
		// Permission on the event is checked before any report data is read; a failure propagates
		// and nothing is built.
		m_ctx.checkPermissions(1024L, m_eventSco.getId(Sco.ID));

		//get Source Sco Information
		Sco sourceSco = new Sco(m_eventSco.getId(Sco.SOURCE_ID));
		// Fetched unconditionally on this path, before the attendance step and the isEventContent…
		// checks that read its type.
		m_sourceSco = m_ctx.fetch(sourceSco);

		//create users list
		Rows approvedUsersList = EventDAL.getApprovedUsers(m_ctx, m_eventSco.getString(Sco.ID));

		// For 300 approved users this gives ceil(300 / 0.75) = 400; HashMap rounds it up to 512
		// buckets with a threshold of 384, so filling needs no resize. Zero rows give capacity 0,
		// which HashMap accepts.
		int initialCapacity = (int) Math.ceil(approvedUsersList.rowCount() / MAP_LOAD_FACTOR);
		m_usersList = new HashMap<>(initialCapacity, MAP_LOAD_FACTOR);

		Iterator<Row> iter = approvedUsersList.iterator();
		while (iter.hasNext())
		{
			Row approvedUserRow = iter.next();
			long princiapalId = approvedUserRow.getLong("principal-id");
			// Every column of the approved-user row is copied as a user property, later read back
			// as principal-id, permission-id, name and login; a principal appearing twice is
			// replaced by a fresh container holding the later row.
			m_usersList.put(princiapalId, new UserInformationContainer());

			for (Map.Entry<String, String> entry : approvedUserRow.getResultMap().entrySet())
			{
				m_usersList.get(princiapalId).setUserProperty(entry.getKey(), entry.getValue());
			}
		}

		//fetch first and last names only when there is no template or the template has such a column
		Rows usersFirstLastNames = null;
		// The name query is skipped when no users are approved, leaving usersFirstLastNames null.
		if (!m_usersList.isEmpty())
		{
			boolean needFirstOrLastName = false;
			if (templateId != null)
			{
				HashMap<Long, ReportExportTemplateColumns> templateColumnsMap =
						ReportExportTemplateManager.getReportExportTemplateColumns(m_ctx,
								templateId);
				// Template columns are scanned in number order 1..n, stopping at the first name
				// column. For keys 1, 2, 4 the size is 3, so column-number-3 throws Missing unless
				// a name column was found at 1 or 2 first.
				for (int cc = 1; cc <= templateColumnsMap.size(); cc++)
				{
					if (!templateColumnsMap.containsKey((long) cc))
					{
						throw new StatusException.Invalid.Missing("column-number-" + cc, 0);
					}
					else
					{
						ReportExportTemplateColumns templateColumn = templateColumnsMap
								.get((long) cc);
						String headerName = templateColumn
								.getString(ReportExportTemplateColumns.HEADER_ID);
						if (headerName.equals(
								ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_FIRST_NAME)
								|| headerName.equals(
										ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_LAST_NAME))
						{
							needFirstOrLastName = true;
							break;
						}
					}
				}
			}
			else
			{
				// With no template (the XML report), any name field may be printed, so names are
				// always loaded.
				needFirstOrLastName = true;
			}

			if (needFirstOrLastName)
			{
				// The DAL builds a query for this event's approved users, which the name lookup
				// then uses as a subquery.
				String approvedUsersSubQueryStr = EventDAL
						.getListOfUsersWithSocialQuery(m_eventSco.getString(Sco.ID), true, true);
				usersFirstLastNames = EventDAL.getUsersFirstLastNames(m_ctx,
						approvedUsersSubQueryStr);
			}
		}

		if (usersFirstLastNames != null)
		{
			Iterator<Row> nameIter = usersFirstLastNames.iterator();
			while (nameIter.hasNext())
			{
				Row FirstLastNameUserRow = nameIter.next();
				long princiapalId = FirstLastNameUserRow.getLong("principal-id");
				// Every principal returned by the name query must already be a key of m_usersList,
				// since the container is dereferenced without a check.
				m_usersList.get(princiapalId).setUserProperty("first-name",
						FirstLastNameUserRow.getString("first-name"));
				m_usersList.get(princiapalId).setUserProperty("last-name",
						FirstLastNameUserRow.getString("last-name"));
			}
		}

		//create registration report
		m_registrationQuestions = new HashMap<Long, Map<String, String>>(); //map that maps questionId - description,type
		m_registrationQuestionOrder = new Vector<Long>(); //stores questionIds
		// Registration questions are built first; they fill the question maps and the per-user
		// answers that the CSV campaign and question columns read.
		createRegistrationReport(m_usersList, m_registrationQuestions, m_registrationQuestionOrder);
		//create attendance report
		createEventAttendanceReport(m_usersList, false);
		// Registration dates are set after attendance has been loaded; both steps touch only
		// principals already in m_usersList.
		getRegistartionDateReport(m_usersList);
		// Poll structures are created empty even for non-meeting events, so the generators receive
		// empty collections rather than null; only meeting sources fill them.
		m_pollQuestions = new HashMap<Long, Map<String, String>>(); //map that maps questionId - description,type
		m_pollOrder = new Vector<Long>(); //stores questionIds
		pollOptions = new HashMap<Long, Vector<String>>();
		// Polls, Q&A and downloads exist only for meeting sources; lead flags are loaded
		// afterwards for every source type.
		if (this.isEventContentMeeting())
		{
			//create poll report
			m_reportUtils.createPollReport(m_eventSco, m_usersList, m_pollQuestions, m_pollOrder,
					pollOptions);
			//create QnA report
			m_reportUtils.createQAndAReport(m_eventSco, m_usersList);
			//create file download report
			m_reportUtils.createFileDownloadReport(m_eventSco, m_usersList);
		}
		//get leads
		createLeadReport(m_usersList);
	}

	/**
	 * Variant of createReportData for getXMLReportForMarketoEvent. Names are always loaded, and no
	 * registration answers or leads are read. The source SCO is fetched only when the event names
	 * one. Attendance here raises eventLastOut, which getMarketoEventDuration later reads.
	 */
	private void createMarketoEventReportData() throws Exception
	{
		//get Event information
		Sco eventSco = new Sco(m_req.getId(Sco.ID));
		m_eventSco = m_ctx.fetch(eventSco);
		m_ctx.checkPermissions(1024L, m_eventSco.getId(Sco.ID));

		// Cleared so that the latest last-out reflects only this event's attendance rows.
		eventLastOut = null;
		//create users list
		Rows approvedUsersList = EventDAL.getApprovedUsers(m_ctx, m_eventSco.getString(Sco.ID));

		int initialCapacity = (int) Math.ceil(approvedUsersList.rowCount() / MAP_LOAD_FACTOR);
		m_usersList = new HashMap<Long, UserInformationContainer>(initialCapacity, MAP_LOAD_FACTOR);

		Iterator<Row> iter = approvedUsersList.iterator();
		while (iter.hasNext())
		{
			Row approvedUserRow = iter.next();
			long princiapalId = approvedUserRow.getLong("principal-id");
			m_usersList.put(princiapalId, new UserInformationContainer());

			for (Map.Entry<String, String> entry : approvedUserRow.getResultMap().entrySet())
			{
				m_usersList.get(princiapalId).setUserProperty(entry.getKey(), entry.getValue());
			}
		}

		Rows usersFirstLastNames = null;
		// Names are loaded whenever there are users, since every lead element prints a first and
		// last name.
		if (!m_usersList.isEmpty())
		{
			String approvedUsersSubQueryStr = EventDAL
					.getListOfUsersWithSocialQuery(m_eventSco.getString(Sco.ID), true, true);
			usersFirstLastNames = EventDAL.getUsersFirstLastNames(m_ctx,
					approvedUsersSubQueryStr);
		}

		if (usersFirstLastNames != null)
		{
			Iterator<Row> nameIter = usersFirstLastNames.iterator();
			while (nameIter.hasNext())
			{
				Row FirstLastNameUserRow = nameIter.next();
				long princiapalId = FirstLastNameUserRow.getLong("principal-id");
				m_usersList.get(princiapalId).setUserProperty("first-name",
						FirstLastNameUserRow.getString("first-name"));
				m_usersList.get(princiapalId).setUserProperty("last-name",
						FirstLastNameUserRow.getString("last-name"));
			}
		}
		m_pollQuestions = new HashMap<Long, Map<String, String>>(); //map that maps questionId - description,type
		m_pollOrder = new Vector<Long>(); //stores questionIds
		pollOptions = new HashMap<Long, Vector<String>>();
		// Without a source id nothing below runs: m_sourceSco is not assigned by this call, no
		// attendance or meeting data is loaded and eventLastOut stays null.
		if (m_eventSco.getId(Sco.SOURCE_ID) != null)
		{
			//get Source Sco Information
			Sco sourceSco = new Sco(m_eventSco.getId(Sco.SOURCE_ID));
			m_sourceSco = m_ctx.fetch(sourceSco);
			//create attendance report
			createEventAttendanceReport(m_usersList, true);
			// Meeting sources add polls, Q&A and downloads and, unlike createReportData, weblink
			// clicks that the lead 'ctas' elements list.
			if (this.isEventContentMeeting())
			{
				//create poll report
				m_reportUtils.createPollReport(m_eventSco, m_usersList, m_pollQuestions, m_pollOrder,
						pollOptions);
				//create QnA report
				m_reportUtils.createQAndAReport(m_eventSco, m_usersList);
				//create file download report
				m_reportUtils.createFileDownloadReport(m_eventSco, m_usersList);
				//create Weblink share report
				m_reportUtils.createWeblinksReport(m_eventSco, m_usersList);
			}
		}
	}

	/**
	 * Builds data for getReportForEngagementDashboardEvent: the host list, approved users with
	 * names and three registration answers, attendance with event-wide first-in and last-out, and
	 * meeting-only poll, Q&A, file, link, quiz and breakout data. Every shared summary collection
	 * is reset here, so counts from an earlier call on the same instance do not carry over.
	 */
	private void createEngagementDashboardEventReportData() throws Exception
	{
		//get Event information
		Sco eventSco = new Sco(m_req.getId(Sco.ID));
		m_eventSco = m_ctx.fetch(eventSco);
		m_ctx.checkPermissions(1024L, m_eventSco.getId(Sco.ID));
		// All three event-wide time bounds are cleared before the attendance pass raises them
		// again.
		eventLastOut = null;
		eventFirstInDateString = null;
		eventLastOutDateString = null;

		//create host presenter list
		Rows hosts = ScoManager.getPrincipalbyScoGroup(m_ctx, m_eventSco.getId(Sco.ID),
				ScoManager.ScoPrincipalGroup.MINI_HOST, null, DBRows.ResultType.LIST);
		// Each host row gets name, login and a role text derived from its permission id, keyed by
		// principal id; a repeated principal keeps the later row.
		Iterator<Row> hostIter = hosts.iterator();
		hostPresenterList = new HashMap<Long, UserInformationContainer>();
		while (hostIter.hasNext())
		{
			Row hostRow = hostIter.next();
			long principalId = hostRow.getLong("principal-id");

			UserInformationContainer userInfo = new UserInformationContainer();
			userInfo.setUserProperty("name", hostRow.getString("name"));
			userInfo.setUserProperty("login", hostRow.getString("login"));
			userInfo.setUserProperty("role",
					m_reportUtils.getRoleFromPermission(hostRow.getString("permission-id")));

			hostPresenterList.put(principalId, userInfo);
		}

		//create users list
		Rows approvedUsersList = EventDAL.getApprovedUsers(m_ctx, m_eventSco.getString(Sco.ID));

		int initialCapacity = (int) Math.ceil(approvedUsersList.rowCount() / MAP_LOAD_FACTOR);
		m_usersList = new HashMap<Long, UserInformationContainer>(initialCapacity, MAP_LOAD_FACTOR);

		Iterator<Row> iter = approvedUsersList.iterator();
		while (iter.hasNext())
		{
			Row approvedUserRow = iter.next();
			long princiapalId = approvedUserRow.getLong("principal-id");
			m_usersList.put(princiapalId, new UserInformationContainer());

			for (Map.Entry<String, String> entry : approvedUserRow.getResultMap().entrySet())
			{
				m_usersList.get(princiapalId).setUserProperty(entry.getKey(), entry.getValue());
			}
		}

		Rows usersFirstLastNames = null;
		if (!m_usersList.isEmpty())
		{
			String approvedUsersSubQueryStr = EventDAL
					.getListOfUsersWithSocialQuery(m_eventSco.getString(Sco.ID), true, true);
			usersFirstLastNames = EventDAL.getUsersFirstLastNames(m_ctx,
					approvedUsersSubQueryStr);
		}

		if (usersFirstLastNames != null)
		{
			Iterator<Row> nameIter = usersFirstLastNames.iterator();
			while (nameIter.hasNext())
			{
				Row FirstLastNameUserRow = nameIter.next();
				long principalIdNumber = FirstLastNameUserRow.getLong("principal-id");
				m_usersList.get(principalIdNumber).setUserProperty("first-name",
						FirstLastNameUserRow.getString("first-name"));
				m_usersList.get(principalIdNumber).setUserProperty("last-name",
						FirstLastNameUserRow.getString("last-name"));
			}

			// Registration answers are scanned only when the name query ran, that is when there
			// are approved users. Only three questions, matched by description text ignoring case,
			// are copied, and answers from principals outside m_usersList are dropped.
			Rows registrationDataList = EventDAL
					.getRegistrationDataForSco(m_ctx, m_eventSco.getId(Sco.ID));

			Iterator<Row> registrationDataIter = registrationDataList.iterator();
			while (registrationDataIter.hasNext())
			{
				Row registrationData = registrationDataIter.next();
				long principalIdNumber = registrationData.getLong("principal-id");
				if (m_usersList.containsKey(principalIdNumber))
				{
					String description = registrationData.getString("description");

					// For example a question described 'Company Name' fills company-name and one
					// described 'Industry' fills industry; answers to any other description are
					// ignored.
					if ("title".equalsIgnoreCase(description))
					{
						m_usersList.get(principalIdNumber).setUserProperty("title",
								registrationData.getString("response"));
						continue;
					}

					if ("company name".equalsIgnoreCase(description))
					{
						m_usersList.get(principalIdNumber).setUserProperty("company-name",
								registrationData.getString("response"));
						continue;
					}

					if ("industry".equalsIgnoreCase(description))
					{
						m_usersList.get(principalIdNumber).setUserProperty("industry",
								registrationData.getString("response"));
						continue;
					}
				}

			}
		}

		//create poll report
		m_pollQuestions = new HashMap<Long, Map<String, String>>(); //map that maps questionId - description,type
		m_pollOrder = new Vector<Long>(); //stores questionIds
		// File and weblink totals and the per-file share report are event-wide and filled by
		// ReportUtils, separate from each user's own download and click lists.
		totalWeblinks = new HashMap<String, JSONObject>();
		totalFiles = new Vector<String>();
		fileShareReport = new HashMap<String, HashMap<String, String>>();
		qnaTimeReport = new HashMap<Long, JSONObject>();
		quizDataMap = new HashMap<Long, QuizData>();
		pollOptions = new HashMap<Long, Vector<String>>();

		// Without a source id no attendance is read, so eventLastOut stays null and
		// getEngagementEventDuration keeps the scheduled end.
		if (m_eventSco.getId(Sco.SOURCE_ID) != null)
		{
			//get Source Sco Information
			Sco sourceSco = new Sco(m_eventSco.getId(Sco.SOURCE_ID));
			m_sourceSco = m_ctx.fetch(sourceSco);
			//create attendance report
			setEventEngagementAttendance(m_usersList);

			// On this path registration dates are read only for meeting sources, whereas
			// createReportData always reads them.
			if (this.isEventContentMeeting())
			{
				getRegistartionDateReport(m_usersList);
				//create poll report
				m_reportUtils.createPollReport(m_eventSco, m_usersList, m_pollQuestions, m_pollOrder,
						pollOptions);
				//create QnA report
				m_reportUtils.createQAndAEngagementReport(m_eventSco, m_usersList, qnaTimeReport);
				//create file download report
				m_reportUtils.createFileDownloadReport(m_eventSco, m_usersList);
				//create file share report
				m_reportUtils.createFileShareReport(m_eventSco, fileShareReport, totalFiles);
				//create Weblink share report
				m_reportUtils.setTotalWeblinks(m_eventSco, totalWeblinks, m_usersList);
				// setTotalWeblinks fills the event-wide totalWeblinks first; the per-user click
				// report follows it.
				m_reportUtils.createWeblinksReport(m_eventSco, m_usersList);
				//create Quiz report
				m_reportUtils.createQuizReport(m_eventSco, m_usersList, quizDataMap, hostPresenterList);
				//create breakout report
				m_reportUtils.createBreakoutReport(m_eventSco, m_usersList);
			}
		}
	}

	/**
	 * Turns the user map into CSV rows using the event-export template. For each user, columns
	 * 1..n are walked in number order and each header type picks a user value, substituting the
	 * column's default when that value is null or blank. A header list is then built in the same
	 * column order. Some column types are skipped for non-meeting events, and the question types
	 * expand into one cell per question, so both loops apply the same skips to keep headers and
	 * cells aligned.
	 */
	private void generateCSVResult(Id templateId, Map<Long, UserInformationContainer> usersList,
			Map<Long, Map<String, String>> pollQuestions, Vector<Long> pollOrder,
			Map<Long, Map<String, String>> registrationQuestions,
			Vector<Long> registrationQuestionOrder, List<Row> completeInformationList,
			List<Row> cvsHeaders) throws Exception
	{

		ReportExportTemplates templateCheck = new ReportExportTemplates(templateId);

		Row templateData = m_ctx.fetch(templateCheck);
		// Only templates whose report type is event export are accepted; any other type throws
		// IllegalOperation before any row is built.
		if (!templateData.getString(ReportExportTemplates.REPORT_TYPE)
				.equals(ReportExportTemplates.REPORT_TYPE_EVENT_EXPORT))
		{
			throw new StatusException.Invalid.IllegalOperation(ReportExportTemplates.REPORT_TYPE, 0);
		}
		// The alias map, keyed by campaign id, is read once per report for the campaign alias
		// column.
		HashMap<String, String> campaignsAliasMap = CampaignManager.getCampaignsAlias(m_ctx, null,
				m_ctx.getAccount());

		HashMap<Long, ReportExportTemplateColumns> templateColumnsMap = ReportExportTemplateManager
				.getReportExportTemplateColumns(m_ctx, templateId);

		for (Map.Entry<Long, UserInformationContainer> entry : usersList.entrySet())
		{
			Row completeResultRow = Row.emptyOrderRow();

			// A gap in the numbering, for example keys 1, 2, 4 with size 3, throws Missing for
			// column-number-3 on the first user; with no users, the header loop below performs the
			// same check.
			for (int i = 1; i <= templateColumnsMap.size(); i++)
			{
				if (!templateColumnsMap.containsKey((long) i))
				{
					throw new StatusException.Invalid.Missing("column-number-" + i, 0);
				}
				else
				{
					ReportExportTemplateColumns templateColumn = templateColumnsMap.get((long) i);
					String headerName = templateColumn
							.getString(ReportExportTemplateColumns.HEADER_ID);
					// The cell key is the localized text for the header id unless a non-blank
					// custom name overrides it.
					String localizedHeaderName = (String) LocalizedMessages.getMessage(
							m_ctx.getLanguage(), headerName, false);

					// Check for presence of custom name and use it if found
					String headerCustomName = templateColumn
							.getString(ReportExportTemplateColumns.HEADER_CUSTOM_NAME);
					if (headerCustomName != null && !headerCustomName.trim().equals(""))
					{
						localizedHeaderName = headerCustomName;
					}

					// Two columns resolving to one name would overwrite each other in the Row, so
					// a repeat gets '_' plus its column number; for example a second 'Name' at
					// column 5 becomes 'Name_5'. The header list below uses the plain name.
					if (completeResultRow.contains(localizedHeaderName))
					{
						localizedHeaderName = localizedHeaderName + "_" + i;
					}

					// Check for presence of default value and use it when the column value is empty
					String columnDefaultValue = templateColumn
							.getString(ReportExportTemplateColumns.COLUMN_DEFAULT_VALUE);
					Boolean hasColumnDefaultValue = false;
					// A default counts only when it is non-blank; it then replaces any cell value
					// that is null or only whitespace.
					if (!(columnDefaultValue == null || columnDefaultValue.trim().equals("")))
					{
						hasColumnDefaultValue = true;
					}

					String columnValue = "";
					if (headerName.equals(
							ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_PRINCIPAL_ID))
					{
						// principal-id comes from the approved-user row copied in
						// createReportData.
						columnValue = entry.getValue().getUserProperty("principal-id");
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName.equals(
							ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_PERMISSIONS))
					{
						// getLocalizedPermissions throws NoData for a permission it does not list,
						// which ends the whole export.
						columnValue = getLocalizedPermissions(
								entry.getValue().getUserProperty("permission-id"));
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_NAME))
					{
						columnValue = entry.getValue().getUserProperty("name");
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_FIRST_NAME))
					{
						columnValue = entry.getValue().getUserProperty("first-name");
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_LAST_NAME))
					{
						columnValue = entry.getValue().getUserProperty("last-name");
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_LOGIN))
					{
						columnValue = entry.getValue().getUserProperty("login");
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName.equals(
							ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_REGISTRATION_DATE))
					{
						// The registration date is written as the raw stored string; the XML
						// report passes it through convertDate instead.
						columnValue = entry.getValue().getRegistrationDate();
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName.equals(
							ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_ATTENDANCE_STATUS))
					{
						// Attendance is written as localized attended or not-attended text, so the
						// default applies only if that message resolves to blank.
						boolean isAttended = entry.getValue().isAttended();
						if (isAttended)
						{
							String localizedYes = (String) LocalizedMessages.getMessage(
									m_ctx.getLanguage(), "attendance_status-val-attended", true);
							columnValue = localizedYes;
						}
						else
						{
							String localizedNo = (String) LocalizedMessages.getMessage(
									m_ctx.getLanguage(), "attendance_status-val-not-attended", true);
							columnValue = localizedNo;
						}
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_FIRST_IN_TIME))
					{
						// A null first-in, as for a user with no attendance row, yields blank,
						// which the default may replace.
						String sTime = entry.getValue().getMinStartTime();
						if (sTime != null)
							columnValue = (String) XSLTExtensions.convertDate(sTime, m_ctx.getLanguage());
						else
							columnValue = "";
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_LAST_OUT_TIME))
					{
						// Meeting-only: for other sources no cell is set at all, and the header
						// loop skips this column the same way.
						if (this.isEventContentMeeting())
						{
							String eTime = entry.getValue().getMaxEndTime();
							if (eTime != null)
							{
								columnValue = (String) XSLTExtensions.convertDate(eTime,
										m_ctx.getLanguage());
							}
							else
							{
								columnValue = "";
							}
							columnValue = hasColumnDefaultValue
									&& (columnValue == null || columnValue.trim().equals(""))
											? columnDefaultValue
											: columnValue;
							completeResultRow.set(localizedHeaderName, columnValue);
						}
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_DURATION))
					{
						// Written for meeting and content sources only, matching the header loop.
						if (this.isEventContentMeeting() || this.isEventContentBased())
						{

							// A negative duration, which createEventAttendanceReport stores as -1
							// when a content source has no time-taken, prints blank without the
							// default. Example: 3725 s gives hours 1, minutes 62 - 60 = 2 and
							// seconds 3725 - 3600 - 120 = 5, formatted '01:02:05'; hours are not
							// capped at 24.
							long durationInSeconds = entry.getValue().getTotalDuration();
							if (durationInSeconds < 0)
							{
								columnValue = "";
							}
							else
							{
								long hours = TimeUnit.HOURS.convert(durationInSeconds,
										TimeUnit.SECONDS);
								long minutes = TimeUnit.MINUTES.convert(durationInSeconds,
										TimeUnit.SECONDS)
										- TimeUnit.MINUTES.convert(hours, TimeUnit.HOURS);
								long seconds = TimeUnit.SECONDS.convert(durationInSeconds,
										TimeUnit.SECONDS)
										- TimeUnit.SECONDS.convert(hours, TimeUnit.HOURS)
										- TimeUnit.SECONDS.convert(minutes, TimeUnit.MINUTES);
								String formatttedDuration = String.format("%02d:%02d:%02d", hours,
										minutes,
										seconds);
								columnValue = hasColumnDefaultValue
										&& formatttedDuration.trim().equals("")
												? columnDefaultValue
												: formatttedDuration;
							}
							completeResultRow.set(localizedHeaderName, columnValue);
						}
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_IS_LEAD))
					{
						// The lead flag is set by createLeadReport; the cell holds localized yes
						// or no text.
						if (entry.getValue().isLead())
						{
							columnValue = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
									"csv-is-lead-yes", true);
						}
						else
						{
							columnValue = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
									"csv-is-lead-no", true);
						}
						columnValue = hasColumnDefaultValue
								&& (columnValue == null || columnValue.trim().equals(""))
										? columnDefaultValue
										: columnValue;
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_CAMPAIGN_ID))
					{
						// The campaign id is the user's answer to the first registration question
						// of tracking-id type. With no such question, or no answer, it becomes a
						// single space, which counts as blank for the default.
						Iterator<Long> registrationQuestionOrderIter = registrationQuestionOrder
								.iterator();
						String campaignId = null;
						while (registrationQuestionOrderIter.hasNext())
						{
							Long questionId = registrationQuestionOrderIter.next();
							String questionType = registrationQuestions.get(questionId).get("type");
							if (questionType.equalsIgnoreCase(AssetInteraction.TYPE_TRACKING_ID))
							{
								campaignId = entry.getValue().getResponse(questionId);
								break;
							}
						}

						if (campaignId == null)
						{
							campaignId = " ";
						}
						columnValue = hasColumnDefaultValue && campaignId.trim().equals("")
								? columnDefaultValue
										: campaignId;
						String campaignIdHeader = localizedHeaderName.toString();
						if (completeResultRow
								.contains(localizedHeaderName.toString()))
						{
							campaignIdHeader = campaignIdHeader + "_" + i;
						}

						completeResultRow.set(campaignIdHeader, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_CAMPAIGN_ALIAS))
					{
						Iterator<Long> registrationQuestionOrderIter = registrationQuestionOrder
								.iterator();
						String campaignId = null;
						while (registrationQuestionOrderIter.hasNext())
						{
							Long questionId = registrationQuestionOrderIter.next();
							String questionType = registrationQuestions.get(questionId).get("type");
							if (questionType.equalsIgnoreCase(AssetInteraction.TYPE_TRACKING_ID))
							{
								campaignId = entry.getValue().getResponse(questionId);
								break;
							}
						}

						// This column uses the fixed key 'campaign_alias' rather than the
						// localized or custom name, with the same '_' plus column-number suffix on
						// a repeat.
						String campaignAliasHeader = "campaign_alias";
						if (completeResultRow.contains(campaignAliasHeader))
						{
							campaignAliasHeader = campaignAliasHeader + "_" + i;
						}

						String campAlias = "";
						// A user without a tracking answer has a null campaign id, which matches
						// no alias and leaves the cell blank unless a default is set.
						if (campaignsAliasMap.containsKey(campaignId))
						{
							campAlias = campaignsAliasMap.get(campaignId);
						}
						campAlias = hasColumnDefaultValue
								&& (campAlias == null || campAlias.equalsIgnoreCase(""))
										? columnDefaultValue
										: campAlias;
						completeResultRow.set(campaignAliasHeader, campAlias);
					}
					else if (headerName.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_REGISTRATION_QUESTIONS))
					{
						// Expands into one cell per registration question in question order,
						// skipping tracking-id and text-block types. Each cell key is the header
						// text followed by the question id, so a header 'Question' and id 17 give
						// 'Question17'.
						Iterator<Long> registrationQuestionOrderIter = registrationQuestionOrder
								.iterator();
						while (registrationQuestionOrderIter.hasNext())
						{
							Long questionId = registrationQuestionOrderIter.next();
							String questionType = registrationQuestions.get(questionId).get("type");
							if (questionType.equalsIgnoreCase(AssetInteraction.TYPE_TRACKING_ID)
									|| questionType.equalsIgnoreCase(AssetInteraction.TYPE_TEXT_BLOCK))
								continue;

							String quesResponse = entry.getValue().getResponse(questionId);
							// True/false and checkbox answers equal to 'true' in any case become
							// localized yes; any other non-null answer becomes no.
							if ((questionType.equalsIgnoreCase(AssetInteraction.TYPE_TRUE_FALSE)
									|| questionType.equalsIgnoreCase(AssetInteraction.TYPE_CHECKBOX))
									&& quesResponse != null)
							{
								if ((quesResponse).compareToIgnoreCase("true") == 0)
								{
									quesResponse = (String) LocalizedMessages
											.getMessage(m_ctx.getLanguage(), "yes", true);
								}
								else
								{
									quesResponse = (String) LocalizedMessages
											.getMessage(m_ctx.getLanguage(), "no", true);
								}
							}

							// Unanswered questions become a single space, which the default may
							// replace.
							if (quesResponse == null)
								quesResponse = " ";

							columnValue = hasColumnDefaultValue && quesResponse.trim().equals("")
									? columnDefaultValue
									: quesResponse;
							String questionHeader = localizedHeaderName
									+ questionId.toString();
							if (completeResultRow.contains(
									localizedHeaderName + questionId.toString()))
							{
								questionHeader = questionHeader + "_" + i;
							}
							completeResultRow.set(questionHeader, columnValue);
						}
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_POLL_QUESTIONS))
					{
						// Meeting-only: each poll question in order gets a cell keyed like the
						// registration questions. Open-ended answers are copied as they are, while
						// choice and multiple-answer responses hold option ids that are mapped to
						// option texts.
						if (this.isEventContentMeeting())
						{
							Iterator<Long> pollOrderIter = pollOrder.iterator();
							while (pollOrderIter.hasNext())
							{
								Long questionId = pollOrderIter.next();
								logger.info(("Processing poll - question:") + questionId);
								String pollResponse = entry.getValue().getResponse(questionId);
								String quesResponse = " ";
								if (pollResponse == null)
								{
									quesResponse = " ";
								}
								else
								{
									String pollType = pollQuestions.get(questionId).get("type");
									if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED))
									{
										quesResponse = pollResponse;
									}
									else if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_CHOICE)
											|| pollType.equalsIgnoreCase(
													AssetInteraction.TYPE_MULTIPLE_ANSWER))
									{

										try
										{
											String userResponses = pollResponse;
											// Example: '{1, 3}' splits into '', '1', '3'. The
											// empty first part is skipped, option '1' text is
											// appended with CRLF since it is not the last part,
											// then option '3' text without one, after the initial
											// space the value starts with.
											String delims = "[{ },]+";
											String[] responseIDArray = userResponses.split(delims);

											for (int ctr = 0; ctr < responseIDArray.length; ctr++)
											{
												String responseID = responseIDArray[ctr];
												if (responseID.length() > 0)
												{
													Map<String, String> responses = pollQuestions
															.get(questionId);
													String responseString = responses
															.get(responseID);
													// An id with no option text makes get return null
													// and length() throw; the catch logs it and the cell
													// keeps whatever was built before it.
													if (responseString.length() > 0)
														quesResponse = quesResponse + responseString;

													if ((ctr + 1) != responseIDArray.length)
														quesResponse = quesResponse + "\r\n";
												}
											}
										}
										catch (Exception e)
										{
											logger.error("Error parsing poll data - response:"
													+ pollResponse + " for question:" + questionId +
													" doesn't exist. ", e);
										}
									}
								}
								columnValue = hasColumnDefaultValue
										&& (quesResponse == null || quesResponse.trim().equals(""))
												? columnDefaultValue
												: quesResponse;
								String questionHeader = localizedHeaderName
										+ questionId.toString();
								if (completeResultRow.contains(
										localizedHeaderName + questionId.toString()))
								{
									questionHeader = questionHeader + "_" + i;
								}
								completeResultRow.set(questionHeader, columnValue);
							}
						}
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_QANDA_HEADER))
					{
						if (this.isEventContentMeeting())
						{
							// Q&A cell: the questions in container map order, separated by
							// newlines, each written as the localized question label plus text, a
							// newline and the answer label, then one line per answer numbered from
							// 1, such as '1)first' and '2)second'.
							boolean isFirstQuestion = true;
							String qaQuestionResponses = "";

							HashMap<Long, QandAQuestionContainer> qaQuestions = entry.getValue()
									.getQandAQuestions();

							for (Map.Entry<Long, QandAQuestionContainer> qaEntry : qaQuestions
									.entrySet())
							{
								if (!isFirstQuestion)
									qaQuestionResponses = qaQuestionResponses + "\n";
								else
									isFirstQuestion = false;

								QandAQuestionContainer questionContainer = qaEntry.getValue();
								String question = questionContainer.getQuestion();

								qaQuestionResponses = qaQuestionResponses
										+ (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
												"csv-question", true)
										+ question;

								qaQuestionResponses = qaQuestionResponses + "\n"
										+ (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
												"csv-answer", true);

								Vector<String> answers = questionContainer.getAnswers();
								for (int ctr = 0; ctr < answers.size(); ctr++)
								{
									qaQuestionResponses = qaQuestionResponses + "\n"
											+ Integer.toString(ctr + 1) + ")" + answers.elementAt(
													ctr);
								}
							}
							columnValue = hasColumnDefaultValue
									&& qaQuestionResponses.trim().equals("") ? columnDefaultValue
											: qaQuestionResponses;
							completeResultRow.set(localizedHeaderName, columnValue);
						}
					}
					else if (headerName.equals(
							ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_FILESDOWNLOAD_HEADER))
					{
						if (this.isEventContentMeeting())
						{
							// Downloaded file names are joined by newlines in list order; with no
							// files the value is blank, which the default may replace.
							boolean isFirstfile = true;
							String filesDownloadedString = "";
							Vector<String> filesDownloaded = entry.getValue().getFilesDownloaded();
							for (int ctr = 0; ctr < filesDownloaded.size(); ctr++)
							{
								if (!isFirstfile)
									filesDownloadedString = filesDownloadedString + "\n";
								else
									isFirstfile = false;

								String filename = filesDownloaded.elementAt(ctr);
								filesDownloadedString = filesDownloadedString + filename;
							}

							columnValue = hasColumnDefaultValue
									&& filesDownloadedString.trim().equals("") ? columnDefaultValue
											: filesDownloadedString;
							completeResultRow.set(localizedHeaderName, columnValue);
						}

					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_SOCIAL_HEADER))
					{
						// The social provider comes from the idp-source property and is
						// lower-cased; blank uses the default or stays empty.
						String socialProviderString = "";
						socialProviderString = entry.getValue()
								.getUserProperty("idp-source");
						if (socialProviderString == null || socialProviderString.trim().equals(""))
						{
							columnValue = hasColumnDefaultValue ? columnDefaultValue : "";
						}
						else
						{
							columnValue = socialProviderString.toLowerCase();
						}

						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else if (headerName
							.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_BLANK_COLUMN))
					{
						// A blank column carries only its default, or nothing.
						columnValue = hasColumnDefaultValue ? columnDefaultValue : "";
						completeResultRow.set(localizedHeaderName, columnValue);
					}
					else
					{
						// Any other header id still yields a cell holding only the default or
						// blank, and the header loop emits a matching header.
						columnValue = hasColumnDefaultValue ? columnDefaultValue : "";
						completeResultRow.set(localizedHeaderName, columnValue);
					}
				}

			}
			completeInformationList.add(completeResultRow);
		}

		// Header loop: one header Row per emitted cell in the same column order, with the same
		// meeting and content checks. Registration and poll question types expand to one header
		// per question, whose text is the question description.
		for (int i = 1; i <= templateColumnsMap.size(); i++)
		{
			// Created per column; the question branches replace it with a new Row for each
			// question, so every header is a separate Row.
			Row header = Row.emptyOrderRow();
			if (!templateColumnsMap.containsKey((long) i))
			{
				throw new StatusException.Invalid.Missing("column-number-" + i, 0);
			}
			else
			{
				ReportExportTemplateColumns templateColumn = templateColumnsMap.get((long) i);
				String headerName = templateColumn.getString(ReportExportTemplateColumns.HEADER_ID);
				String localizedHeaderName = (String) LocalizedMessages.getMessage(
						m_ctx.getLanguage(), headerName, false);

				// Check for presence of custom name and use it if found
				String headerCustomName = templateColumn
						.getString(ReportExportTemplateColumns.HEADER_CUSTOM_NAME);
				if (headerCustomName != null && !headerCustomName.trim().equals(""))
				{
					localizedHeaderName = headerCustomName;
				}

				if (headerName
						.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_LAST_OUT_TIME))
				{
					if (this.isEventContentMeeting())
					{
						header.set("header", localizedHeaderName);
						cvsHeaders.add(header);
					}
				}
				else if (headerName
						.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_DURATION))
				{
					if (this.isEventContentMeeting() || this.isEventContentBased())
					{
						header.set("header", localizedHeaderName);
						cvsHeaders.add(header);
					}
				}
				else if (headerName.equals(
						ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_REGISTRATION_QUESTIONS))
				{
					// Applies the same skip of tracking-id and text-block types as the cell loop,
					// so the number of question headers matches the number of question cells.
					Iterator<Long> registrationQuestionOrderIter = registrationQuestionOrder
							.iterator();
					while (registrationQuestionOrderIter.hasNext())
					{
						Long questionId = registrationQuestionOrderIter.next();
						String questionType = registrationQuestions.get(questionId).get("type");
						if (questionType.equalsIgnoreCase(AssetInteraction.TYPE_TRACKING_ID)
								|| questionType.equalsIgnoreCase(AssetInteraction.TYPE_TEXT_BLOCK))
						{
							continue;
						}
						String questext = registrationQuestions.get(questionId)
								.get("description");
						header = Row.emptyRow();
						header.set("header", questext);
						cvsHeaders.add(header);
					}

				}
				else if (headerName
						.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_POLL_QUESTIONS))
				{
					// Poll headers appear only for meeting sources, mirroring the poll cells.
					if (this.isEventContentMeeting())
					{
						Iterator<Long> pollOrderIter = pollOrder.iterator();
						while (pollOrderIter.hasNext())
						{
							Long questionId = pollOrderIter.next();
							String questext = pollQuestions.get(questionId)
									.get("description");
							header = Row.emptyRow();
							header.set("header", questext);
							cvsHeaders.add(header);
						}
					}
				}
				else if (headerName.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_QANDA_HEADER))
				{
					if (this.isEventContentMeeting())
					{
						header.set("header", localizedHeaderName);
						cvsHeaders.add(header);
					}
				}
				else if (headerName.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_FILESDOWNLOAD_HEADER))
				{
					if (this.isEventContentMeeting())
					{
						header.set("header", localizedHeaderName);
						cvsHeaders.add(header);
					}
				}
				else if (headerName
						.equals(ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_SOCIAL_HEADER))
				{
					header.set("header", localizedHeaderName);
					cvsHeaders.add(header);
				}
				else
				{
					header.set("header", localizedHeaderName);
					cvsHeaders.add(header);
				}
			}
		}

	}

	/**
	 * Writes one 'user' element per user with its values as attributes, then lists the
	 * registration questions and, for meeting sources, the poll questions with their options.
	 * Unlike the CSV, every registration question except text blocks, tracking-id ones included,
	 * becomes an attribute, and registration times are converted with convertDate.
	 */
	private void generateXMLResult(Map<Long, UserInformationContainer> usersList,
			Map<Long, Map<String, String>> pollQuestions, Vector<Long> pollOrder,
			Map<Long, Map<String, String>> registrationQuestions,
			Vector<Long> registrationQuestionOrder, Element completeInformationList,
			Element pollQuestionsResult, Element registrationQuestionsResult) throws Exception
	{

		HashMap<String, String> campaignsAliasMap = CampaignManager.getCampaignsAlias(m_ctx, null,
				m_ctx.getAccount());
		for (Map.Entry<Long, UserInformationContainer> entry : usersList.entrySet())
		{
			Element completeResultRow = new Element("user");

			// principal_id is set directly, while the free-text fields go through
			// setJDOMAttributeSafely.
			completeResultRow.setAttribute("principal_id",
					entry.getValue().getUserProperty("principal-id"));
			// permission_id holds the localized permission text; an unlisted permission throws
			// NoData and ends the report.
			completeResultRow.setAttribute("permission_id", getLocalizedPermissions(
					entry.getValue().getUserProperty("permission-id")));
			XMLUtil.setJDOMAttributeSafely(completeResultRow, "name",
					entry.getValue().getUserProperty("name"));
			XMLUtil.setJDOMAttributeSafely(completeResultRow, "login",
					entry.getValue().getUserProperty("login"));
			String registartionTime = entry.getValue().getRegistrationDate();
			if (registartionTime != null)
			{
				completeResultRow.setAttribute("registration_time",
						(String) XSLTExtensions.convertDate(registartionTime, m_ctx.getLanguage()));
			}
			else
			{
				// Missing values are written as a single space throughout this element.
				completeResultRow.setAttribute("registration_time", " ");
			}

			boolean isAttended = entry.getValue().isAttended();
			if (isAttended)
			{
				String localizedYes = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
						"attendance_status-val-attended", true);
				XMLUtil.setJDOMAttributeSafely(completeResultRow, "attendance_status", localizedYes);
			}
			else
			{
				String localizedNo = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
						"attendance_status-val-not-attended", true);
				XMLUtil.setJDOMAttributeSafely(completeResultRow, "attendance_status", localizedNo);
			}

			String sTime = entry.getValue().getMinStartTime();
			if (sTime != null)
			{
				completeResultRow.setAttribute("first_in_time",
						(String) XSLTExtensions.convertDate(sTime, m_ctx.getLanguage()));
			}
			else
			{
				completeResultRow.setAttribute("first_in_time", " ");
			}

			// last_end_time is written only for meeting sources, as in the CSV.
			if (this.isEventContentMeeting())
			{
				String eTime = entry.getValue().getMaxEndTime();
				if (eTime != null)
				{
					completeResultRow.setAttribute("last_end_time",
							(String) XSLTExtensions.convertDate(eTime, m_ctx.getLanguage()));
				}
				else
				{
					completeResultRow.setAttribute("last_end_time", " ");
				}
			}

			// Uses the same HH:MM:SS breakdown as the CSV duration column; a negative duration
			// gives an empty attribute.
			if (this.isEventContentBased() || this.isEventContentMeeting())
			{
				long durationInSeconds = entry.getValue().getTotalDuration();
				String formatttedDuration = "";

				if (durationInSeconds < 0)
				{
					formatttedDuration = "";
				}
				else
				{
					long hours = TimeUnit.HOURS.convert(durationInSeconds, TimeUnit.SECONDS);
					long minutes = TimeUnit.MINUTES.convert(durationInSeconds, TimeUnit.SECONDS)
							- TimeUnit.MINUTES.convert(hours, TimeUnit.HOURS);
					long seconds = TimeUnit.SECONDS.convert(durationInSeconds, TimeUnit.SECONDS)
							- TimeUnit.SECONDS.convert(hours, TimeUnit.HOURS)
							- TimeUnit.SECONDS.convert(minutes, TimeUnit.MINUTES);
					formatttedDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
				}

				completeResultRow.setAttribute("duration", formatttedDuration);
			}

			String isLead = "";
			if (entry.getValue().isLead())
			{
				isLead = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-is-lead-yes",
						true);
			}
			else
			{
				isLead = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-is-lead-no",
						true);
			}
			XMLUtil.setJDOMAttributeSafely(completeResultRow, "isLead", isLead);

			Iterator<Long> registrationQuestionOrderIter = registrationQuestionOrder.iterator();
			while (registrationQuestionOrderIter.hasNext())
			{
				Long questionId = registrationQuestionOrderIter.next();
				// Only text blocks are skipped here, so tracking-id answers also appear as
				// registration_question_<id> attributes.
				String questionType = registrationQuestions.get(questionId).get("type");
				if (questionType.equalsIgnoreCase(AssetInteraction.TYPE_TEXT_BLOCK))
					continue;

				String quesResponse = entry.getValue().getResponse(questionId);
				if ((questionType.equalsIgnoreCase(AssetInteraction.TYPE_TRUE_FALSE)
						|| questionType.equalsIgnoreCase(AssetInteraction.TYPE_CHECKBOX))
						&& quesResponse != null)
				{
					if ((quesResponse).compareToIgnoreCase("true") == 0)
					{
						quesResponse = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
								"yes", true);
					}
					else
					{
						quesResponse = (String) LocalizedMessages.getMessage(m_ctx.getLanguage(),
								"no", true);
					}
				}
				if (quesResponse == null)
					quesResponse = " ";

				XMLUtil.setJDOMAttributeSafely(completeResultRow,
						"registration_question_" + questionId.toString(), quesResponse);

				// Each question also gets campaign_alias_<id>: the alias when the answer is a
				// known campaign id, otherwise a space. Question 17 answered with a listed
				// campaign id gives campaign_alias_17 set to that alias.
				String campaignAlias = "campaign_alias_" + questionId.toString();

				if (campaignsAliasMap.containsKey(quesResponse))
				{
					XMLUtil.setJDOMAttributeSafely(completeResultRow, campaignAlias,
							campaignsAliasMap.get(quesResponse));
				}
				else
				{
					completeResultRow.setAttribute(campaignAlias, " ");
				}
			}

			// Polls, the nested Q&A element and downloaded files are written only for meeting
			// sources.
			if (this.isEventContentMeeting())
			{
				Iterator<Long> pollOrderIter = pollOrder.iterator();

				while (pollOrderIter.hasNext())
				{
					Long questionId = pollOrderIter.next();
					String pollResponse = entry.getValue().getResponse(questionId);
					String quesResponse = " ";

					if (pollResponse == null)
					{
						quesResponse = " ";
					}
					else
					{
						String pollType = pollQuestions.get(questionId).get("type");
						if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED))
						{
							quesResponse = pollResponse;
						}
						else if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_CHOICE)
								|| pollType.equalsIgnoreCase(AssetInteraction.TYPE_MULTIPLE_ANSWER))
						{
							// Same id split as the CSV; here an unknown option id is skipped
							// rather than thrown, though the CRLF separator is still added after
							// every non-final part.
							String userResponses = pollResponse;
							String delims = "[{ },]+";
							String[] responseIDArray = userResponses.split(delims);

							for (int ctr = 0; ctr < responseIDArray.length; ctr++)
							{
								String responseID = responseIDArray[ctr];
								if (responseID.length() > 0)
								{
									String responseString = pollQuestions.get(questionId)
											.get(responseID);
									if (responseString != null && responseString.length() > 0)
										quesResponse = quesResponse + responseString;

									if ((ctr + 1) != responseIDArray.length)
										quesResponse = quesResponse + "\r\n";
								}
							}
						}
					}
					XMLUtil.setJDOMAttributeSafely(completeResultRow,
							"poll_question_" + questionId.toString(), quesResponse);
				}

				// Q&A nesting uses 1-based indexes in element names, for example question1 holding
				// answer1 and answer2.
				Element qAndA = new Element("qa");
				HashMap<Long, QandAQuestionContainer> qaQuestions = entry.getValue()
						.getQandAQuestions();
				int quesIndex = 1;
				for (Map.Entry<Long, QandAQuestionContainer> qaEntry : qaQuestions.entrySet())
				{
					Element question = new Element("question" + quesIndex);
					QandAQuestionContainer questionContainer = qaEntry.getValue();
					String questionDescription = questionContainer.getQuestion();
					XMLUtil.setJDOMAttributeSafely(question, "description", questionDescription);
					Vector<String> answers = questionContainer.getAnswers();
					for (int ctr = 0; ctr < answers.size(); ctr++)
					{
						Element answer = new Element("answer" + (ctr + 1));
						XMLUtil.setJDOMAttributeSafely(answer, "description", answers.elementAt(ctr));
						question.addContent(answer);
					}
					qAndA.addContent(question);
					quesIndex++;
				}

				completeResultRow.addContent(qAndA);

				Vector<String> filesDownloaded = entry.getValue().getFilesDownloaded();
				// Files are nested as file1, file2 and so on, in download-list order.
				Element files = new Element("files_downloaded");
				for (int ctr = 0; ctr < filesDownloaded.size(); ctr++)
				{
					String filename = filesDownloaded.elementAt(ctr);
					Element file = new Element("file" + (ctr + 1));
					XMLUtil.setJDOMAttributeSafely(file, "name", filename);
					files.addContent(file);
				}
				completeResultRow.addContent(files);
			}

			String idpSource = entry.getValue().getUserProperty("idp-source");
			// A missing identity-provider source is written as a single space.
			if (idpSource != null)
			{
				XMLUtil.setJDOMAttributeSafely(completeResultRow, "idp-source", idpSource);
			}
			else
			{
				completeResultRow.setAttribute("idp-source", " ");
			}

			completeInformationList.addContent(completeResultRow);
		}

		// The question list mirrors the registration attributes: every type except text blocks,
		// with the id and description.
		Iterator<Long> registrationQuestionOrderIter = registrationQuestionOrder.iterator();
		while (registrationQuestionOrderIter.hasNext())
		{
			Long questionId = registrationQuestionOrderIter.next();
			String questionType = registrationQuestions.get(questionId).get("type");
			if (questionType.equalsIgnoreCase(AssetInteraction.TYPE_TEXT_BLOCK))
				continue;

			String questext = registrationQuestions.get(questionId).get("description");
			Element registrationQuestion = new Element("question");
			registrationQuestion.setAttribute("id", questionId.toString());
			XMLUtil.setJDOMAttributeSafely(registrationQuestion, "description", questext);
			registrationQuestionsResult.addContent(registrationQuestion);
		}

		// The poll question list is written for meeting sources only.
		if (this.isEventContentMeeting())
		{
			Iterator<Long> pollOrderIter = pollOrder.iterator();
			while (pollOrderIter.hasNext())
			{
				Long questionId = pollOrderIter.next();
				String questext = pollQuestions.get(questionId).get("description");
				Element pollQuestion = new Element("question");
				pollQuestion.setAttribute("id", questionId.toString());
				XMLUtil.setJDOMAttributeSafely(pollQuestion, "description", questext);
				Element options = new Element("options");
				int optionId = 0;
				// Options are read from keys '0', '1' and upward until the first missing index, so
				// option texts must sit under consecutive index strings starting at 0.
				while (pollQuestions.get(questionId).get(Integer.toString(optionId)) != null)
				{
					Element option = new Element("option");
					option.addContent(pollQuestions.get(questionId)
							.get(Integer.toString(optionId)));
					options.addContent(option);
					optionId++;
				}
				pollQuestion.addContent(options);
				pollQuestionsResult.addContent(pollQuestion);
			}
		}
	}

	/**
	 * Derives a status element from the event info row. It is INVALID when the row is null or no
	 * begin date was read, CANCELLED when the row's status says so, SCHEDULED when begin is in the
	 * future, RUNNING when begin is past and end still ahead, and otherwise COMPLETED. A begin
	 * equal to the current millisecond matches neither branch and stays INVALID.
	 */
	private void addEventStatus(Element eventResult, Row eventInfo) throws Exception
	{
		EventStatus eventStatus = EventStatus.INVALID;
		if (eventInfo != null)
		{
			boolean isCancelled = EventDetail.EVENT_STATUS_CANCELLED
					.equals(eventInfo.getString(EventDetail.EVENT_STATUS));

			if (isCancelled)
			{
				eventStatus = EventStatus.CANCELLED;
			}
			else
			{
				Date beginDate = null;
				Date endDate = null;
				// A date that fails to parse is logged and left null, which leads to INVALID for a
				// missing begin and COMPLETED for a missing end.
				try
				{
					beginDate = eventInfo.getDate("date-begin");
					endDate = eventInfo.getDate("date-end");
				}
				catch (Exception e)
				{
					logger.error("Error parsing event dates " + e.getMessage());
				}

				Date now = new Date();
				if (beginDate != null && beginDate.after(now))
				{
					eventStatus = EventStatus.SCHEDULED;
				}
				else if (beginDate != null && beginDate.before(now))
				{
					if (endDate != null && endDate.after(now))
					{
						eventStatus = EventStatus.RUNNING;
					}
					else
					{
						eventStatus = EventStatus.COMPLETED;
					}
				}
			}
		}
		Element eventStatusElement = new Element("eventStatus");
		eventStatusElement.addContent(eventStatus.getStatusCode());
		eventResult.addContent(eventStatusElement);
	}

	/**
	 * Seconds from the scheduled begin to the scheduled end, with the end moved back to
	 * eventLastOut when the last attendee left strictly inside that window. With begin 10:00 and
	 * end 11:00, a last out of 10:40 gives 2400 s, while a last out of 11:20 leaves 3600 s. A null
	 * row, a missing date or a parse failure gives 0.
	 */
	private long getMarketoEventDuration(Row eventInfo)
	{
		long durationInSecs = 0;
		if (eventInfo != null)
		{
			Date beginDate = null;
			Date endDate = null;
			try
			{
				beginDate = eventInfo.getDate("date-begin");
				endDate = eventInfo.getDate("date-end");

				if (eventLastOut != null && beginDate.before(eventLastOut)
						&& endDate.after(eventLastOut))
				{
					endDate = eventLastOut;
				}
				durationInSecs = (endDate.getTime() - beginDate.getTime()) / 1000;
			}
			catch (Exception e)
			{
				logger.error("Error parsing event dates " + e.getMessage());
			}
		}
		return durationInSecs;
	}

	/**
	 * Like getMarketoEventDuration, but a last-out after begin always becomes the end unless the
	 * source is a seminar, where it only shortens the scheduled end. With begin 10:00 and end
	 * 11:00, a last out of 11:20 gives 4800 s for a non-seminar source and 3600 s for a seminar;
	 * 10:40 gives 2400 s for both.
	 */
	private long getEngagementEventDuration(Row eventInfo)
	{
		long durationInSecs = 0;
		if (eventInfo != null)
		{
			Date beginDate = null;
			Date endDate = null;
			try
			{
				beginDate = eventInfo.getDate("date-begin");
				endDate = eventInfo.getDate("date-end");

				//end the event at the latest attendee exit; for seminars only when that is before the scheduled end
				if (eventLastOut != null && beginDate.before(eventLastOut))
				{
					if (ScoLicenseTypeManager.isSeminar(m_ctx, m_eventSco.getId(Sco.SOURCE_ID)))
					{
						if (endDate.after(eventLastOut))
						{
							endDate = eventLastOut;
						}
					}
					else
					{
						endDate = eventLastOut;
					}
				}

				durationInSecs = (endDate.getTime() - beginDate.getTime()) / 1000;
			}
			catch (Exception e)
			{
				logger.error("Error parsing event dates " + e.getMessage());
			}
		}
		return durationInSecs;
	}

	/**
	 * Adds one recordingLinks element per item of the source SCO whose begin is before the event
	 * end and whose end is after the event start, that is, which overlaps the event window. Items
	 * come from dispatching the sco-contents action with those filters. Each link is the account
	 * domain-name followed by the item's url-path. Any failure is logged, and links added before
	 * it remain.
	 */
	private void addRecordingLinks(Element summary, Row eventInfo)
	{
		if (m_sourceSco != null)
		{
			try
			{
				String startTime = ZonedDateTime.parse(eventInfo.getString("date-begin"))
						.toInstant().toString();
				String endTime = ZonedDateTime.parse(eventInfo.getString("date-end")).toInstant()
						.toString();
				ActionResponse aResp = new ActionResponse();
				// A fresh request on the same context carries the filters, so the report's own
				// request is left unchanged.
				ActionRequest aReq = new ActionRequest(new HashMap(), m_ctx);
				aReq.set(Sco.ID, m_sourceSco.getString(Sco.ID));
				aReq.set("filter-lt-date-begin", endTime);
				aReq.set("filter-gt-date-end", startTime);

				m_ctx.dispatch("sco-contents", aReq, aResp);
				Object[] scos = (Object[]) aResp.getResultMap().get("scos");

				if (scos.length != 0)
				{
					// The scheme follows the account's SSL-only setting and is handed to the
					// account lookup that supplies domain-name.
					String prefix = FeatureManager.sslOnly(m_ctx.getAccount())
							? "https://"
							: "http://";

					Row domainInfo = EventDAL.getBasicAccountInfo(m_ctx, m_ctx.getAccount(), prefix);
					String baseUrl = domainInfo.getString("domain-name");

					for (Object s : scos)
					{
						String url = (String) ((Map) s).get("url-path");
						Element recordingLinks = new Element("recordingLinks");
						recordingLinks.addContent(baseUrl + url);
						summary.addContent(recordingLinks);
					}
				}
			}
			catch (Exception exception)
			{
				logger.error("Error parsing recording data " + exception.getMessage());
			}
		}
	}

	/**
	 * Writes the totals and details into the summary: Q&A totals, one ctaDetails per distinct link
	 * with its click count, one downloadDetails per distinct file, a polls element with option
	 * counts for each answered poll, and the attendance buckets. totalCTAs and totalDownloads
	 * count distinct links and files, not clicks.
	 */
	private void addEventSummaryDetails(Element summary, int totalQuestions, int totalAnswered,
			Map<String, Integer> ctaSummary, Map<String, Integer> fileDownloadedSummary,
			Map<Long, Map<String, String>> pollQuestions, Vector<Long> pollOrder,
			Map<Long, Map<String, Integer>> pollSummary,
			List<AttendanceContainer> attendanceGroup)
	{
		Element totalQuestionsElement = new Element("totalQuestions");
		totalQuestionsElement.addContent(totalQuestions + "");
		summary.addContent(totalQuestionsElement);

		Element totalAnsweredElement = new Element("totalAnswered");
		totalAnsweredElement.addContent(totalAnswered + "");
		summary.addContent(totalAnsweredElement);

		Element totalCTAElement = new Element("totalCTAs");
		totalCTAElement.addContent(ctaSummary.size() + "");
		summary.addContent(totalCTAElement);

		for (Map.Entry<String, Integer> ctaEntry : ctaSummary.entrySet())
		{
			Element ctaDetails = new Element("ctaDetails");
			Element link = new Element("link");
			link.addContent(ctaEntry.getKey());
			Element count = new Element("count");
			count.addContent((ctaEntry.getValue()) + "");

			ctaDetails.addContent(link);
			ctaDetails.addContent(count);
			summary.addContent(ctaDetails);
		}

		Element fileDownloadedElement = new Element("totalDownloads");
		fileDownloadedElement.addContent(fileDownloadedSummary.size() + "");
		summary.addContent(fileDownloadedElement);

		for (Map.Entry<String, Integer> filesEntry : fileDownloadedSummary.entrySet())
		{
			Element fileDownloadedDetails = new Element("downloadDetails");
			Element file = new Element("file");
			file.addContent(filesEntry.getKey());
			Element count = new Element("count");
			count.addContent((filesEntry.getValue()) + "");

			fileDownloadedDetails.addContent(file);
			fileDownloadedDetails.addContent(count);
			summary.addContent(fileDownloadedDetails);
		}

		// totalPolls counts every poll question, while a polls element appears only for questions
		// at least one reported attendee answered.
		if (pollOrder != null)
		{
			Element totalPolls = new Element("totalPolls");
			totalPolls.addContent(pollOrder.size() + "");
			summary.addContent(totalPolls);

			Iterator<Long> pollOrderIter = pollOrder.iterator();
			while (pollOrderIter.hasNext())
			{
				Long questionId = pollOrderIter.next();
				if (pollSummary.containsKey(questionId))
				{
					Element pollsSummaryElement = new Element("polls");
					Element questionElement = new Element("question");
					String questext = pollQuestions.get(questionId).get("description");
					questionElement.addContent(questext);
					pollsSummaryElement.addContent(questionElement);

					String pollType = pollQuestions.get(questionId).get("type");
					String pollTypeText = m_reportUtils.getTextFromPollType(pollType);
					Element pollTypeElement = new Element("type");
					pollTypeElement.addContent(pollTypeText);
					pollsSummaryElement.addContent(pollTypeElement);

					Map<String, Integer> pollOptions = pollSummary.get(questionId);
					for (Map.Entry<String, Integer> pollEntry : pollOptions.entrySet())
					{
						Element optionsElement = new Element("options");
						Element response = new Element("response");
						response.addContent(pollEntry.getKey());
						Element count = new Element("count");
						count.addContent((pollEntry.getValue()) + "");
						optionsElement.addContent(response);
						optionsElement.addContent(count);
						pollsSummaryElement.addContent(optionsElement);
					}
					summary.addContent(pollsSummaryElement);
				}
			}
		}

		// Each bucket is written as lb, ub and count; an empty attendee list gives no attendance
		// elements.
		if (attendanceGroup != null)
		{
			for (int i = 0; i < attendanceGroup.size(); i++)
			{
				AttendanceContainer ac = attendanceGroup.get(i);
				Element attendance = new Element("attendance");
				Element lb = new Element("lb");
				lb.addContent(String.valueOf(ac.getLB()));
				Element ub = new Element("ub");
				ub.addContent(String.valueOf(ac.getUB()));
				Element count = new Element("count");
				count.addContent(ac.getCount() + "");
				attendance.addContent(lb);
				attendance.addContent(ub);
				attendance.addContent(count);
				summary.addContent(attendance);
			}

		}

	}

	/**
	 * Rounds seconds to whole minutes half up, so 5430 s gives 90.5 and then 91, and replaces
	 * attendanceArray with 92 slots covering minutes 0 to 91. Because it swaps the array, it must
	 * run before any per-user setAttendanceArray call.
	 */
	private void addEventDuration(Element summary, Long durationInSecs)
	{
		Element eventDurationInMinutes = new Element("actualDurationInMinutes");
		Long durationInMinutes = Math.round(1.0 * durationInSecs / 60.0);
		eventDurationInMinutes.addContent(durationInMinutes.toString());
		this.attendanceArray = new int[durationInMinutes.intValue() + 1];
		summary.addContent(eventDurationInMinutes);
	}

	/**
	 * Per-lead counts: polls answered, questions asked and answered, and link clicks and
	 * downloads; the caller passes list sizes, so repeated clicks and downloads count each time.
	 */
	private void addActivitySummaryDetails(Element leads, int pollsResponded, int totalQuestions,
			int totalAnswered, int totalCTAs, int totalDownloads)
	{
		Element activitySummary = new Element("leadActivitySummary");

		Element pollsRespondedElement = new Element("totalPolls");
		pollsRespondedElement.addContent(pollsResponded + "");
		activitySummary.addContent(pollsRespondedElement);

		Element questionsAskedElement = new Element("totalQuestions");
		questionsAskedElement.addContent(totalQuestions + "");
		activitySummary.addContent(questionsAskedElement);

		Element questionsAnsweredElement = new Element("totalAnswered");
		questionsAnsweredElement.addContent(totalAnswered + "");
		activitySummary.addContent(questionsAnsweredElement);

		Element ctasClicked = new Element("totalCTAs");
		ctasClicked.addContent(totalCTAs + "");
		activitySummary.addContent(ctasClicked);

		Element downloadsPerformed = new Element("totalDownloads");
		downloadsPerformed.addContent(totalDownloads + "");
		activitySummary.addContent(downloadsPerformed);

		leads.addContent(activitySummary);
	}

	/**
	 * Converts each attendee's seconds into a whole-number percent of the event length, both
	 * rounded to minutes, and counts them into five buckets: 0-20, 21-40, 41-60, 61-80 and 81
	 * upward. The last bucket reports an upper bound of 100 but counts anything above it. Example:
	 * a 3600 s event is 60 min; an attendee with 1830 s rounds to 31 min, and 100 * 31 / 60 = 51
	 * by integer division, which falls in 41-60.
	 */
	private List<AttendanceContainer> groupAttendanceByDuration(Long sDuration, List<Long> duration)
	{
		List<AttendanceContainer> attendance = new ArrayList<AttendanceContainer>();
		sDuration = Math.round(1.0 * sDuration / 60.0);
		// An event under 30 s rounds to 0 minutes; using 1 keeps the division defined.
		sDuration = (sDuration == 0) ? 1 : sDuration;
		final long sDurationMin = sDuration;
		List<Long> durationPec = duration.stream()
				.map(d -> (100 * (Math.round(1.0 * d / 60.0)) / sDurationMin))
				.collect(Collectors.toList());

		// With no attendees the list stays empty and no buckets are produced.
		if (!duration.isEmpty())
		{
			// countInRange uses binary search, which needs the percents sorted ascending.
			Collections.sort(durationPec);
			// five buckets of 20 percent each, the last one open-ended
			IntStream.range(0, 5).forEach(i -> {
				// The lower bound is i*20 plus 1 except for the first bucket; the fifth bucket's
				// search bound is Long.MAX_VALUE, so percents above 100, from attending longer
				// than the event, land there.
				attendance.add(new AttendanceContainer((i * 20 + (i == 0 ? 0 : 1)), (i + 1) * 20,
						countInRange(durationPec, (Long) (i * 20L + (i == 0 ? 0L : 1L)),
								(Long) (i + 1 == 5 ? Long.MAX_VALUE : (i + 1) * 20L))));
			});
		}
		return attendance;
	}

	/**
	 * Counts values v with low <= v <= high in a sorted list using two binary searches. A bound
	 * that is found is widened over equal neighbours; a missing bound uses its insertion point,
	 * and for high the index just before it. Example: [10, 20, 20, 45] with low 0 and high 20: low
	 * is absent with insertion point 0, high is found at index 1 and widened to 2, so the count is
	 * 2 - 0 + 1 = 3. A range holding nothing gives end one below start, hence 0.
	 */
	public static int countInRange(List<Long> duration, Long low, Long high)
	{
		int startIndex = Collections.binarySearch(duration, low);
		if (startIndex < 0)
			startIndex = -startIndex - 1;
		else
			while ((startIndex > 0) && (duration.get(startIndex - 1).compareTo(low) == 0)) --startIndex;

		int endIndex = Collections.binarySearch(duration, high);
		if (endIndex < 0)
			endIndex = -endIndex - 2;
		else
			while ((endIndex < (duration.size() - 1)) && (duration.get(endIndex + 1).compareTo(high) == 0)) ++endIndex;

		return (endIndex - startIndex) + 1;
	}

	private Long roundUpDown(boolean roundUp, Long intialVaue)
	{
		int incredecre = roundUp ? 1 : -1;
		while (intialVaue % 5 != 0)
		{
			intialVaue += incredecre;
		}
		return intialVaue;
	}

	/**
	 * Writes the event status, then one 'leads' element per attended non-host user, then the
	 * eventSummary with recording links, actual duration, Q&A, link, download and poll tallies,
	 * and attendance buckets. The tallies are gathered in local maps while each lead is written,
	 * so the summary is appended last.
	 */
	private void generateMarketoEventXMLResult(Map<Long, UserInformationContainer> usersList,
			Map<Long, Map<String, String>> pollQuestions, Vector<Long> pollOrder,
			Element eventResult) throws Exception
	{
		// get Current Status of Event
		Row eventInfo = EventDAL.getEventCurrentStatus(m_ctx, m_eventSco.getId(Sco.ID));
		addEventStatus(eventResult, eventInfo);
		Element summary = new Element("eventSummary");
		addRecordingLinks(summary, eventInfo);
		// The duration uses the eventLastOut raised during createMarketoEventReportData.
		Long eventDuration = getMarketoEventDuration(eventInfo);
		addEventDuration(summary, eventDuration);
		int totalQuestions = 0;
		int totalAnswered = 0;
		Map<String, Integer> ctaSummary = new HashMap<String, Integer>();
		Map<String, Integer> fileDownloadedSummary = new HashMap<String, Integer>();
		Map<Long, Map<String, Integer>> pollSummary = new HashMap<Long, Map<String, Integer>>();
		List<Long> durationList = new ArrayList<Long>();

		List<String> userIdList = usersList.entrySet().stream()
				.map(e -> e.getValue().getUserProperty("principal-id"))
				.collect(Collectors.toList());
		// Email addresses come from one bulk ACL lookup keyed by principal id string; a user
		// missing from it keeps the login as email, and an error is logged.
		Map<String, String> emailMap = ACLDAL.getAclFieldValuesMap(m_ctx, userIdList,
				FieldName.AF_MARKETO_EMAIL);

		for (Map.Entry<Long, UserInformationContainer> entry : usersList.entrySet())
		{
			boolean isAttended = entry.getValue().isAttended();
			if (isAttended)
			{
				Element leads = new Element("leads");
				Element id = new Element("id");
				String principalId = entry.getValue().getUserProperty("principal-id");
				id.addContent(principalId);
				leads.addContent(id);
				Element firstName = new Element("firstName");
				firstName.addContent(entry.getValue().getUserProperty("first-name"));
				leads.addContent(firstName);
				Element lastName = new Element("lastName");
				lastName.addContent(entry.getValue().getUserProperty("last-name"));
				leads.addContent(lastName);
				Element email = new Element("email");
				String useremail = entry.getValue().getUserProperty("login");
				if (emailMap.containsKey(principalId))
				{
					useremail = emailMap.get(principalId);
				}
				else
				{
					logger.error("Missing email in acl field for marketo user " + useremail);
				}
				email.addContent(useremail);
				leads.addContent(email);
				Element role = new Element("role");
				String permission = entry.getValue().getUserProperty("permission-id");
				// Hosts and mini-hosts are left out entirely: nothing is added to eventResult or
				// to the tallies for them. permission-id must be present, since compareTo is
				// called on it.
				if (permission.compareTo(AclEntry.HOST) != 0
						&& permission.compareTo(AclEntry.MINI_HOST) != 0)
				{
					String roleText = m_reportUtils.getRoleFromPermission(permission);
					role.addContent(roleText);
					leads.addContent(role);
					Element duration = new Element("durationInMinutes");
					// Minutes round half up, so 150 s gives 2.5 and then 3; the unrounded seconds
					// go into durationList for bucketing.
					Long durationInMinutes = Math
							.round(1.0 * entry.getValue().getTotalDuration() / (60));
					duration.addContent(durationInMinutes.toString());
					leads.addContent(duration);
					durationList.add(entry.getValue().getTotalDuration());
					int pollsResponded = 0;
					if (this.isEventContentMeeting())
					{
						Iterator<Long> pollOrderIter = pollOrder.iterator();
						while (pollOrderIter.hasNext())
						{
							Long questionId = pollOrderIter.next();
							String pollResponse = entry.getValue().getResponse(questionId);
							if (pollResponse != null)
							{
								pollsResponded++;
								Element polls = new Element("polls");
								Element question = new Element("question");
								String questext = pollQuestions.get(questionId)
										.get("description");
								question.addContent(questext);
								polls.addContent(question);
								String pollType = pollQuestions.get(questionId).get("type");
								Element type = new Element("type");
								String pollTypeText = m_reportUtils.getTextFromPollType(pollType);
								type.addContent(pollTypeText);
								polls.addContent(type);
								// pollSummary counts responses per option text for each question,
								// and a question's map is created on its first answering user.
								// Open-ended answers are counted by their full text, so identical
								// answers share one count.
								if (!pollSummary.containsKey(questionId))
								{
									pollSummary.put(questionId, new HashMap<String, Integer>());
								}
								Map<String, Integer> pollEntry = pollSummary.get(questionId);
								if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED))
								{
									Element responses = new Element("responses");
									responses.addContent(pollResponse);
									polls.addContent(responses);
									int pollResponseIncreament = pollEntry.containsKey(pollResponse)
											? pollEntry.get(pollResponse)
											: 0;
									pollEntry.put(pollResponse, (pollResponseIncreament + 1));
								}
								else if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_CHOICE)
										|| pollType.equalsIgnoreCase(
												AssetInteraction.TYPE_MULTIPLE_ANSWER))
								{
									String userResponses = pollResponse;
									String delims = "[{ },]+";
									String[] responseIDArray = userResponses.split(delims);

									for (int ctr = 0; ctr < responseIDArray.length; ctr++)
									{
										String responseID = responseIDArray[ctr];
										if (responseID.length() > 0)
										{
											String responseString = pollQuestions
													.get(questionId).get(responseID);
											if (responseString != null && responseString.length() > 0)
											{
												Element responses = new Element("responses");
												responses.addContent(responseString);
												polls.addContent(responses);
												int responseCountIncreament = pollEntry
														.containsKey(responseString)
																? pollEntry.get(responseString)
																: 0;
												pollEntry.put(responseString,
														(responseCountIncreament + 1));
											}
										}
									}
								}
								leads.addContent(polls);
							}
						}
					}

					HashMap<Long, QandAQuestionContainer> qaQuestions = entry.getValue()
							.getQandAQuestions();

					int questionsAnswered = 0;
					for (Map.Entry<Long, QandAQuestionContainer> qaEntry : qaQuestions.entrySet())
					{
						Element qAndA = new Element("qnas");
						Element question = new Element("question");
						QandAQuestionContainer questionContainer = qaEntry.getValue();
						String questionDescription = questionContainer.getQuestion();
						question.addContent(questionDescription);
						Element answer = new Element("isAnswered");
						// A question counts as answered when it has at least one answer.
						if (questionContainer.getAnswers().size() > 0)
						{
							questionsAnswered++;
							answer.addContent("true");
						}
						else
						{
							answer.addContent("false");
						}
						qAndA.addContent(question);
						qAndA.addContent(answer);
						leads.addContent(qAndA);
					}

					totalQuestions += qaQuestions.size();
					totalAnswered += questionsAnswered;

					Vector<String> filesDownloaded = entry.getValue().getFilesDownloaded();
					for (int ctr = 0; ctr < filesDownloaded.size(); ctr++)
					{
						String filename = filesDownloaded.elementAt(ctr);
						Element downloads = new Element("downloads");
						Element file = new Element("file");
						file.addContent(filename);
						downloads.addContent(file);
						leads.addContent(downloads);

						// Downloads and links are counted per occurrence, so a user who downloaded
						// one file twice adds 2 to that file's count.
						int fileIncreament = fileDownloadedSummary.containsKey(filename)
								? fileDownloadedSummary.get(filename)
								: 0;
						fileDownloadedSummary.put(filename, (fileIncreament + 1));
					}

					Vector<String> weblinks = entry.getValue().getWeblinks();

					for (int ctr = 0; ctr < weblinks.size(); ctr++)
					{
						String url = weblinks.elementAt(ctr);
						Element ctas = new Element("ctas");
						Element link = new Element("link");
						link.addContent(url);
						ctas.addContent(link);
						leads.addContent(ctas);

						int linkIncreament = ctaSummary.containsKey(url) ? ctaSummary.get(url) : 0;
						ctaSummary.put(url, (linkIncreament + 1));
					}

					addActivitySummaryDetails(leads, pollsResponded, qaQuestions.size(),
							questionsAnswered, weblinks.size(), filesDownloaded.size());
					eventResult.addContent(leads);
				}
			}
		}
		// Bucketing uses the same event duration that was written to the summary above.
		List<AttendanceContainer> attendanceGroup = groupAttendanceByDuration(eventDuration,
				durationList);

		addEventSummaryDetails(summary, totalQuestions, totalAnswered, ctaSummary,
				fileDownloadedSummary, pollQuestions,
				pollOrder, pollSummary, attendanceGroup);
		eventResult.addContent(summary);

	}

	/**
	 * Adds broadcastStartTime and broadcastEndTime from ACL fields on the SCO. If a lookup reports
	 * NoData the method stops quietly, so a missing end time leaves only the start element.
	 */
	private void addBroadcastStartEndTime(Element summary, Id scoId) throws Exception
	{
		try
		{
			Row rowStart = ACLDAL.getAclFieldValueById(m_ctx, scoId,
					FieldName.AF_BROADCAST_START_TIME);
			String startTime = rowStart.getString(AclField.VALUE);
			Element startTimeElement = new Element("broadcastStartTime");
			startTimeElement.addContent(startTime);
			summary.addContent(startTimeElement);

			Row rowEnd = ACLDAL.getAclFieldValueById(m_ctx, scoId, FieldName.AF_BROADCAST_END_TIME);
			String endTime = rowEnd.getString(AclField.VALUE);
			Element endTimeElement = new Element("broadcastEndTime");
			endTimeElement.addContent(endTime);
			summary.addContent(endTimeElement);
		}
		catch (StatusException.NoData noData)
		{}
	}

	/**
	 * Writes the event status, then a userList of attended non-host users with profile, role,
	 * duration, poll, Q&A, download, link and quiz data. It ends with an eventSummary of event
	 * metadata, configuration flags, the registration count, broadcast and recording data,
	 * duration, and the poll, engagement, layout, attendance, host and quiz sections. eventInfo
	 * must be non-null with readable dates, since begin and end are parsed directly here.
	 */
	private void generateEventEngagementXMLResult(Map<Long, UserInformationContainer> usersList,
			Map<Long, Map<String, String>> pollQuestions, Vector<Long> pollOrder,
			Element eventResult) throws Exception
	{
		// get Current Status of Event
		Row eventInfo = EventDAL.getEventCurrentStatus(m_ctx, m_eventSco.getId(Sco.ID));

		// The event's own time zone id is reported as zoneID, and the viewer's zone from the
		// context is reported separately as userZoneID.
		TimeZone timeZone = AclManager.getTimeZone(m_ctx, m_eventSco.getId(Sco.ID));
		String zoneID = timeZone.getID();

		Element zoneIDElement = new Element("zoneID");
		zoneIDElement.addContent(zoneID);

		addEventStatus(eventResult, eventInfo);
		Element summary = new Element("eventSummary");

		// Begin and end are normalised to UTC instant strings by ZonedDateTime.parse; the same
		// strings bound the recording lookup below.
		String startTime = ZonedDateTime.parse(eventInfo.getString("date-begin")).toInstant()
				.toString();
		String endTime = ZonedDateTime.parse(eventInfo.getString("date-end")).toInstant()
				.toString();
		Element startTimeElement = new Element("startTime");
		startTimeElement.addContent(startTime);
		Element endTimeElement = new Element("endTime");
		endTimeElement.addContent(endTime);

		Element showCompaniesWidget = new Element("showCompaniesWidget");
		showCompaniesWidget.addContent(String.valueOf(ConfigProperty.engagementDashboardShowCompaniesWidget));
		summary.addContent(showCompaniesWidget);

		Element platformWaitingTime = new Element("platformWaitingTime");
		platformWaitingTime.addContent(String.valueOf(ConfigProperty.platformWaitingTime));
		summary.addContent(platformWaitingTime);

		// waitingAtPlatformEnd stays true until platformWaitingTime minutes past the scheduled
		// end; with end 11:00 and 15 minutes it is true up to 11:15.
		boolean waitingAtPlatformEndValue = false;
		Calendar calendar = Calendar.getInstance();
		Date endDate = eventInfo.getDate("date-end");
		calendar.setTime(endDate);
		calendar.add(Calendar.MINUTE, ConfigProperty.platformWaitingTime);
		Date newEndDate = calendar.getTime();
		Date now = new Date();
		if (newEndDate.after(now))
		{
			waitingAtPlatformEndValue = true;
		}

		Element waitingAtPlatformEnd = new Element("waitingAtPlatformEnd");
		waitingAtPlatformEnd.addContent(String.valueOf(waitingAtPlatformEndValue));
		summary.addContent(waitingAtPlatformEnd);

		Element eventName = new Element("name");
		eventName.addContent(m_eventSco.getString(Sco.NAME));
		Element scoID = new Element("scoId");
		scoID.addContent(m_eventSco.getString(Sco.ID));

		Rows regUsers = ScoManager.getPrincipalbyScoGroup(m_ctx, m_eventSco.getId(Sco.ID),
				ScoManager.ScoPrincipalGroup.REGISTERED_PARTICIPANT, null, DBRows.ResultType.LIST);
		Row onDemandRegistrations = ReportingDAL.getOnDemandRegistrations(m_ctx, m_req,
				m_eventSco);
		// Live registrations are the REGISTERED_PARTICIPANT count minus the on-demand registration
		// count, for example 120 - 20 = 100.
		Long liveUsers = regUsers.rowCount() - onDemandRegistrations.getLong("count");
		Element registrations = new Element("registrations");
		registrations.addContent(String.valueOf(liveUsers));
		// The dashboard flag is true only when both the account-level and the event-level settings
		// are enabled.
		boolean accountLevelEngagementValue = EventManager
				.isEngagementDashboardReportEnabled(m_ctx, m_eventSco.getId(Sco.ID),
						FieldName.AF_ENGAGEMENT_DASHBOARD_ACCOUNT_LEVEL, true);
		boolean isEngagedEvent = EventManager.isEngagementDashboardReportEnabled(m_ctx,
				m_eventSco.getId(Sco.ID), FieldName.AF_ENGAGEMENT_ENABLED_EVENT, false);
		Element isEngagementDashboardEnabled = new Element("isEngagementDashboardEnabled");
		isEngagementDashboardEnabled
				.addContent(String.valueOf(accountLevelEngagementValue && isEngagedEvent));

		String userZoneId = m_ctx.getTimezone().getID();
		Element userZoneIDElement = new Element("userZoneID");
		userZoneIDElement.addContent(userZoneId);
		summary.addContent(userZoneIDElement);

		summary.addContent(eventName);
		summary.addContent(scoID);
		summary.addContent(zoneIDElement);
		summary.addContent(startTimeElement);
		summary.addContent(endTimeElement);
		summary.addContent(registrations);
		summary.addContent(isEngagementDashboardEnabled);
		addBroadcastStartEndTime(summary, m_eventSco.getId(Sco.ID));

		// Recording data is added only when the event has a source SCO.
		if (m_sourceSco != null)
		{
			m_reportUtils.addRecordingData(summary, m_sourceSco.getString(Sco.ID), startTime, endTime,
					false);
		}

		// The duration uses the eventLastOut raised in setEventEngagementAttendance;
		// addEventDuration then sizes attendanceArray, which must happen before setAttendanceArray
		// is called per user below.
		Long eventDuration = getEngagementEventDuration(eventInfo);

		addEventDuration(summary, eventDuration);
		int totalQuestions = 0;
		int totalAnswered = 0;
		Map<String, Integer> ctaSummary = new HashMap<String, Integer>();
		Map<String, Integer> fileDownloadedSummary = new HashMap<String, Integer>();
		Map<Long, Map<String, Integer>> pollSummary = new HashMap<Long, Map<String, Integer>>();
		List<Long> durationList = new ArrayList<Long>();
		Element userList = new Element("userList");
		StringBuilder loginList = new StringBuilder();
		StringBuilder emailList = new StringBuilder();

		for (Map.Entry<Long, UserInformationContainer> entry : usersList.entrySet())
		{
			boolean isAttended = entry.getValue().isAttended();

			if (isAttended)
			{
				Element user = new Element("user");
				Element id = new Element("id");
				String principalId = entry.getValue().getUserProperty("principal-id");
				id.addContent(principalId);
				user.addContent(id);
				Element firstName = new Element("firstName");
				firstName.addContent(entry.getValue().getUserProperty("first-name"));
				user.addContent(firstName);
				Element lastName = new Element("lastName");
				lastName.addContent(entry.getValue().getUserProperty("last-name"));
				user.addContent(lastName);
				Element email = new Element("email");
				String useremail = entry.getValue().getUserProperty("login");
				try
				{
					// The ACL lookup takes an Id, so a minimal anonymous Id exposes the principal
					// id. A non-numeric id or a missing field is caught and logged, and the login
					// stays as the email.
					Id emailId = new Id()
					{
						@Override
						public long getDatabaseId() throws StatusException.Invalid
						{
							return Long.parseLong(principalId);
						}
					};
					Row marketoEmail = ACLDAL.getAclFieldValueById(m_ctx, emailId,
							FieldName.AF_MARKETO_EMAIL);
					useremail = marketoEmail.getString(AclField.VALUE);
				}
				catch (Exception e)
				{
					logger.error("Missing email in acl field for marketo user " + e.getMessage());
				}
				email.addContent(useremail);
				user.addContent(email);

				Element title = new Element("title");
				title.addContent(entry.getValue().getUserProperty("title"));
				user.addContent(title);

				Element company = new Element("company");
				company.addContent(entry.getValue().getUserProperty("company-name"));
				user.addContent(company);

				Element industry = new Element("industry");
				industry.addContent(entry.getValue().getUserProperty("industry"));
				user.addContent(industry);

				Element registrationDate = new Element("registrationDate");
				registrationDate.addContent(entry.getValue().getRegistrationDate());
				user.addContent(registrationDate);

				Element breakouts = new Element("breakouts");
				breakouts.addContent(entry.getValue().getBreakoutRooms());
				user.addContent(breakouts);

				Element role = new Element("role");
				String permission = entry.getValue().getUserProperty("permission-id");
				// Hosts and mini-hosts get no user element, though hostPresenterList still lists
				// MINI_HOST principals for the summary and Q&A helpers.
				if (permission.compareTo(AclEntry.HOST) != 0
						&& permission.compareTo(AclEntry.MINI_HOST) != 0)
				{
					String roleText = m_reportUtils.getRoleFromPermission(permission);
					role.addContent(roleText);
					user.addContent(role);
					Element duration = new Element("durationInMinutes");
					Long durationInMinutes = Math
							.round(1.0 * entry.getValue().getTotalDuration() / (60));
					duration.addContent(durationInMinutes.toString());
					user.addContent(duration);

					logger.info("Attendance of user : " + useremail);
					// Passes the user's first-in time, rounded minutes and the event begin along
					// with the shared attendanceArray that addEventDuration sized.
					m_reportUtils.setAttendanceArray(entry.getValue().getMinStartTime(),
							durationInMinutes.intValue(), m_eventSco.getString("date-begin"),
							attendanceArray);

					durationList.add(entry.getValue().getTotalDuration());

					if (this.isEventContentMeeting())
					{
						m_reportUtils.addUserPollData(pollQuestions, pollOrder, entry, user);
					}

					int questionsAnswered = 0;
					Map<Long, QandAQuestionContainer> qaQuestions = entry.getValue()
							.getQandAQuestions();
					// The helper's result is taken as this user's answered count, and the totals
					// add this user's asked and answered counts.
					questionsAnswered = m_reportUtils.addUserQnAData(hostPresenterList, qaQuestions,
							qnaTimeReport, questionsAnswered,
							user);
					totalQuestions += qaQuestions.size();
					totalAnswered += questionsAnswered;

					// The download and link helpers also add to fileDownloadedSummary and
					// ctaSummary, which the summary reads after the loop.
					m_reportUtils.addUserFileDownloadReport(entry, fileDownloadedSummary,
							fileShareReport, user, totalFiles);
					m_reportUtils.addUserWeblinkReport(entry, ctaSummary, totalWeblinks, user);
					ReportUtils.addUserQuizReport(entry, user);
					userList.addContent(user);
				}
			}
		}

		eventResult.addContent(userList);

		// Summary sections come after the user loop because the tallies and attendanceArray are
		// filled during it.
		m_reportUtils.addPollData(summary, pollQuestions, pollOrder, pollOptions);
		m_reportUtils.addEventEngagementDetails(summary, totalQuestions, totalAnswered, ctaSummary,
				fileDownloadedSummary,
				totalWeblinks, totalFiles);

		m_reportUtils.addLayoutChangesToEventSummary(summary, m_eventSco);

		m_reportUtils.addAttendanceToSummary(summary, attendanceArray);
		m_reportUtils.addHostListToSummary(summary, hostPresenterList);
		m_reportUtils.addQuizToSummary(summary, quizDataMap);

		eventResult.addContent(summary);

	}

	/**
	 * Fills the question maps first, then stores each response row on the matching user by
	 * question id; responses from principals outside usersList are ignored.
	 */
	private void createRegistrationReport(Map<Long, UserInformationContainer> usersList,
			Map<Long, Map<String, String>> registrationQuestions,
			Vector<Long> registrationQuestionOrder) throws Exception
	{

		//get Registration Questions for the event
		createRegistrationQuestionDescriptor(registrationQuestionOrder, registrationQuestions);

		Rows registrationQuestionsResponses = ReportingDAL.getRegistrationResponses(m_ctx, m_req,
				m_eventSco);

		// The row cursor is read with next() until it returns null.
		for (Row questionResponse = registrationQuestionsResponses.next(); questionResponse != null; questionResponse = registrationQuestionsResponses
				.next())
		{
			long principalId = questionResponse.getLong("principal-id");
			long questionId = questionResponse.getLong("interaction-id");
			String response = questionResponse.getString("response");

			if (usersList.containsKey(principalId))
			{
				usersList.get(principalId).addRsponse(questionId, response);
			}

		}
	}

	/**
	 * Content sources take duration from quiz-taker time-taken, given in milliseconds and rounded
	 * to seconds (90500 gives 91), or -1 when absent. Other sources take first-in, last-out and
	 * duration from event attendance, and when updateEventLastOut is true each matched user's row
	 * raises eventLastOut.
	 */
	private void createEventAttendanceReport(Map<Long, UserInformationContainer> usersList,
			boolean updateEventLastOut) throws Exception
	{
		if (this.isEventContentBased())
		{
			Rows eventAttendanceResult = ReportingDAL.getReportQuizTakers(m_ctx, m_req,
					new Sco(m_sourceSco), (Principal) null, (Id) null, (String) null);

			for (Row evenAttendanceTranscript = eventAttendanceResult.next(); evenAttendanceTranscript != null; evenAttendanceTranscript = eventAttendanceResult
					.next())
			{

				long userID = evenAttendanceTranscript.getLong("principal-id");
				long duration = evenAttendanceTranscript.getString("time-taken") != null
								? Math.round(evenAttendanceTranscript.getLong("time-taken")
										/ 1000.0)
								: -1;
				if (usersList.containsKey(userID))
				{
					usersList.get(userID).setDuration(duration);
				}
			}
		}
		else
		{
			Rows eventAttendanceResult = EventDAL.getEventAttendance(m_ctx,
					m_eventSco.getString(Sco.ID));

			for (Iterator<Row> itr = eventAttendanceResult.iterator(); itr.hasNext();)
			{

				Row evenAttendanceTranscript = itr.next();

				long userID = evenAttendanceTranscript.getLong("principal-id");
				String startTime = evenAttendanceTranscript.getString("first-in");
				String endTime = evenAttendanceTranscript.getString("last-out");
				long duration = evenAttendanceTranscript.getLong("duration");
				// Attendance rows for principals outside the approved list are ignored and do not
				// move eventLastOut.
				if (usersList.containsKey(userID))
				{
					usersList.get(userID).setAtendance(startTime, endTime, duration);
					if (updateEventLastOut == true)
						updateEventLastOut(evenAttendanceTranscript);
				}
			}
		}
	}

	/**
	 * Keeps the latest last-out date seen. While eventLastOut is null any value is taken; after
	 * that only a later date replaces it. A parse failure is logged and that row is skipped.
	 */
	private void updateEventLastOut(Row row)
	{
		try
		{
			Date endTime = row.getDate("last-out");
			if (eventLastOut == null)
			{
				eventLastOut = endTime;
			}
			if (endTime != null && eventLastOut != null && endTime.after(eventLastOut))
			{
				eventLastOut = endTime;
			}
		}
		catch (Exception e)
		{
			logger.error("Error  in parsing date ", e);
		}
	}

	/**
	 * Like the non-content branch of createEventAttendanceReport, but it always raises
	 * eventLastOut and also tracks the first-in and last-out strings; it does not handle content
	 * sources.
	 */
	private void setEventEngagementAttendance(Map<Long, UserInformationContainer> usersList)
			throws Exception
	{
		Rows eventAttendanceResult = EventDAL.getEventAttendance(m_ctx,
				m_eventSco.getString(Sco.ID));

		for (Iterator<Row> itr = eventAttendanceResult.iterator(); itr.hasNext();)
		{
			Row evenAttendanceTranscript = itr.next();

			long userID = evenAttendanceTranscript.getLong("principal-id");
			String userStartTime = evenAttendanceTranscript.getString("first-in");
			String userEndTime = evenAttendanceTranscript.getString("last-out");
			long duration = evenAttendanceTranscript.getLong("duration");
			if (usersList.containsKey(userID))
			{
				usersList.get(userID).setAtendance(userStartTime, userEndTime, duration);
				updateEventLastOut(evenAttendanceTranscript);
				updateEventFirstInLastOut(userStartTime, userEndTime);
			}
		}

	}

	/**
	 * Keeps the earliest first-in and latest last-out strings, compared as dates parsed with
	 * dateFormat. Both values are parsed first, so a null or non-matching string on either throws,
	 * is logged, and leaves both bounds unchanged for that row.
	 */
	private void updateEventFirstInLastOut(String startTime, String endTime)
	{
		try
		{
			Date startDate = dateFormat.parse(startTime);
			Date endDate = dateFormat.parse(endTime);
			if (eventFirstInDateString == null)
			{
				eventFirstInDateString = startTime;
			}
			Date firstInDate = dateFormat.parse(eventFirstInDateString);
			if (startTime != null && eventFirstInDateString != null
					&& startDate.before(firstInDate))
			{

				eventFirstInDateString = startTime;
			}
			if (eventLastOutDateString == null)
			{
				eventLastOutDateString = endTime;
			}
			Date lastOutDate = dateFormat.parse(eventLastOutDateString);
			if (endTime != null && eventLastOutDateString != null && endDate.after(lastOutDate))
			{
				eventLastOutDateString = endTime;
			}
		}
		catch (Exception ex)
		{
			logger.error("error parsing time ", ex);
		}
	}

	/**
	 * Marks users as leads when LeadsReport.FindLeads returns a row for them; rows without a
	 * non-null principal id are skipped, and leads outside usersList are ignored.
	 */
	private void createLeadReport(Map<Long, UserInformationContainer> usersList) throws Exception
	{
		LeadsReport leadReport = new LeadsReport(m_ctx, m_req);

		Rows leads = leadReport.FindLeads();

		for (Row lead = leads.next(); lead != null; lead = leads.next())
		{
			if (!(lead.contains(Transcript.PRINCIPAL_ID)
					&& (!lead.isNull(Transcript.PRINCIPAL_ID))))
				continue;
			long userID = lead.getLong(Transcript.PRINCIPAL_ID);
			if (usersList.containsKey(userID))
			{
				usersList.get(userID).setLead(true);
			}
		}
	}

	/**
	 * Orders the questions as the query returns them and keys each by its source interaction id
	 * when set, otherwise by its own id. A repeated id updates the same entry but is appended to
	 * the order again, so it is then listed twice.
	 */
	private void createRegistrationQuestionDescriptor(Vector<Long> registrationQuestionOrder,
			Map<Long, Map<String, String>> registrationQuestions) throws Exception
	{

		Rows registrationQuesCount = ScoDAL.getRegistartionQuestionCount(m_ctx, m_req, m_eventSco);

		for (Iterator<Row> registrationQuesIter = registrationQuesCount.iterator(); registrationQuesIter
				.hasNext();)
		{
			Row registrationQues = registrationQuesIter.next();

			long questionID = registrationQues.isNull(AssetInteraction.SOURCE_INTERACTION_ID)
					? registrationQues.getLong(AssetInteraction.ID)
					: registrationQues.getLong(AssetInteraction.SOURCE_INTERACTION_ID);

			if (!registrationQuestions.containsKey(questionID))
			{
				registrationQuestions.put(questionID, new HashMap<String, String>());
			}

			registrationQuestions.get(questionID).put("description",
					registrationQues.getString("description"));
			registrationQuestions.get(questionID).put("type",
					registrationQues.getString("interaction-type"));
			registrationQuestionOrder.add(questionID);
		}
	}

	/**
	 * Maps a permission id, ignoring case, to its localized CSV label; anything not listed throws
	 * NoData, and the permission must be non-null.
	 */
	private String getLocalizedPermissions(String permission) throws Exception
	{
		if (permission.compareToIgnoreCase(AclEntry.INVITED) == 0)
		{
			return (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-perm-invited",
					true);
		}
		else if (permission.compareToIgnoreCase(AclEntry.VIEW) == 0)
		{
			return (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-perm-view", true);
		}
		else if (permission.compareToIgnoreCase(AclEntry.PENDING) == 0)
		{
			return (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-perm-pending",
					true);
		}
		else if (permission.compareToIgnoreCase(AclEntry.DENIED) == 0)
		{
			return (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-perm-denied",
					true);
		}
		else if (permission.compareToIgnoreCase(AclEntry.HOST) == 0)
		{
			return (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-perm-host",
					true);
		}
		else if (permission.compareToIgnoreCase(AclEntry.MINI_HOST) == 0)
		{
			return (String) LocalizedMessages.getMessage(m_ctx.getLanguage(), "csv-perm-mini-host",
					true);
		}
		throw new StatusException.NoData();
	}

	/**
	 * Stores each registration-date string on its user; a principal listed twice keeps the date
	 * from its last row.
	 */
	private void getRegistartionDateReport(Map<Long, UserInformationContainer> usersList)
			throws Exception
	{
		Rows eventRegistrationAttendanceResult = ReportingDAL
				.getRegistrationDateReport(m_ctx, m_req, m_eventSco);

		for (Iterator<Row> iter = eventRegistrationAttendanceResult.iterator(); iter.hasNext();)
		{
			Row eventRegistrationAttendanceTranscript = iter.next();

			long userID = eventRegistrationAttendanceTranscript
					.getLong(Transcript.PRINCIPAL_ID);
			String registartionTime = eventRegistrationAttendanceTranscript
					.getString("registration-date");
			if (usersList.containsKey(userID))
			{
				usersList.get(userID).setRegistrationDate(registartionTime);
			}
		}
	}
}
