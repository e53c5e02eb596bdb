/*
 * Builds, runs and returns analytics reports for a single event, and keeps the stored credential
 * status of the event's account in step with how the report request ends. The constructor picks a
 * version-specific report implementation from configuration. Every other public method either
 * forwards to that implementation or, for the per-report getters, fills in metric and element ids
 * and hands them to GetDorrivanReport. That method loads the event row and derives a date window.
 * It restricts the first element to the event's signature keyword, queues and fetches the report
 * through RunRankedReport, and then may mark the account active or expired.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.adobe.connect.dal.DorrivanDAL;
import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.DorrivanAccount;
import com.lanvadex.breeze.model.Sco;
import com.dorrivan.www.ReportDefinitionElement;
import com.dorrivan.www.ReportDefinitionMetric;
import com.dorrivan.www.ReportDefinitionSearch;
import com.dorrivan.www.ReportDescription;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorrivanReports 
{
	/**
	 * Caller supplied at construction and passed into the version-specific report object.
	 */
	DorrivanFunctionCaller m_functionCaller;
	/**
	 * Version-specific implementation that every queue, fetch, populate and copy call in this
	 * class goes through; it is chosen once in the constructor from the configured API version
	 * string.
	 */
	AbstractDorrivanReport dorrivanReport;

	public DorrivanReports(DorrivanFunctionCaller caller) {
		m_functionCaller = caller;
		// Exact string comparison: only the values 1.3 and 1.4 select an implementation.
		if(ConfigProperty.analyticsApiVersion.equals("1.3")) {
			dorrivanReport = new DorrivanReport13(m_functionCaller);
		} else if(ConfigProperty.analyticsApiVersion.equals("1.4")) {
			dorrivanReport = new DorrivanReport14(m_functionCaller);
		}
	}
	private static final Logger logger = LogManager.getLogger(DorrivanReports.class);

	/**
	 * Two-step request: the description is queued first, and the id the queue call returns is what
	 * getReport uses to retrieve the result, so the same description can be run again to get a
	 * fresh report.
	 */
	private JSONObject RunRankedReport(ReportDescription reportDesc) throws IOException, JSONException, InterruptedException, StatusException 
	{
		int queuedReportId = this.dorrivanReport.reporQueue(reportDesc);
		return this.dorrivanReport.getReport(queuedReportId);
	}

	/**
	 * Forwards unchanged to the version-specific implementation, passing the target caller
	 * alongside the caller this instance was built with.
	 */
	public Boolean populateEvars(String reportSuiteId,DorrivanFunctionCaller targetCaller, String lang) 
	{
		return this.dorrivanReport.populateEvars(reportSuiteId, targetCaller,lang);
	}

	public Boolean populateEvents(String reportSuiteId, DorrivanFunctionCaller targetCaller, String lang) 
	{
		return this.dorrivanReport.populateEvents(reportSuiteId,targetCaller, lang);
	}

	public Boolean copyEvars(String srcReportSuite, String targetReportSuite, DorrivanFunctionCaller targetCaller ) throws StatusException
	{			
		return this.dorrivanReport.copyEvars(srcReportSuite, targetReportSuite, targetCaller);
	}

	/**
	 * Success events are copied through the implementation's copyEvents; the name differs but the
	 * arguments pass through in the same order.
	 */
	public Boolean copySuccessEvents(String srcReportSuite, String targetReportSuite, DorrivanFunctionCaller targetCaller) 
	{
		return this.dorrivanReport.copyEvents(srcReportSuite, targetReportSuite, targetCaller);
	}

	private String GetStartDateForEvent(Row eventInfo) throws Exception
	{
		/**
		 * Move the starting date for dorrivan reporting for an event back by one day.
		*/
		Date beginDate = eventInfo.getDate(Sco.DATE_BEGIN);		
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		cal.add(Calendar.DATE, -1);
		beginDate = cal.getTime();
		// Calendar.add rolls over month and year, so a begin on the first of a month gives the
		// last day of the month before; the pattern drops the time of day, and both Calendar and
		// SimpleDateFormat use the default time zone.
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat dtFormat = new SimpleDateFormat(pattern);
		return dtFormat.format(beginDate);		
	}

	private String GetCreationDateForEvent(Row eventInfo) throws Exception
	{
		/**
		 *  Move the creation date used for dorrivan reporting for an event back by one day.
		 */

		Date creationDate = eventInfo.getDate(Sco.DATE_CREATED);		 
		Calendar cal = Calendar.getInstance();
		cal.setTime(creationDate);
		cal.add(Calendar.DATE, -1);
		creationDate = cal.getTime();
		// Same one-day shift and formatting as the start date, but taken from the creation
		// timestamp; it is used only when a report asks for data from before the event began.
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat dtFormat = new SimpleDateFormat(pattern);
		return dtFormat.format(creationDate);			
	}

	private String GetEndDateForEvent(Row eventInfo) throws Exception
	{
		/*
		 * Move the ending date for dorrivan reporting for an event ahead by one 
		 * day.
		 */
		Date endDate = eventInfo.getDate(Sco.DATE_END);

		Calendar cal = Calendar.getInstance();
		cal.setTime(endDate);
		// Paired with the one-day step back on the start side, the window reaches one day past
		// each end of the event.
		cal.add(Calendar.DATE, 1);
		endDate = cal.getTime();
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat dtFormat = new SimpleDateFormat(pattern);
		return dtFormat.format(endDate);			
	}

	public JSONObject GetAttendeeStatusReport(Context ctx, String reportSuiteId ,  String scoId ) throws Exception
	{
		String[] p_metrics = new String[1]; 
		p_metrics[0] = OmnitureManager.EVENT_ATTENDEE_STATUS;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_VALUE;

		// false starts the window at the day before the event begins rather than the day before it
		// was created.
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	public JSONObject GetCampaignReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{
		// The array length comes from a shared count constant; only the first four slots are
		// filled here.
		String[] p_metrics = new  String[OmnitureManager.CAMPAIGN_REPORT_EVENTS_COUNT];
		p_metrics[0] = OmnitureManager.EVENT_LANDING_PAGE_VIEW;
		p_metrics[1] = OmnitureManager.EVENT_REGISTRATION_PAGE_VIEW;
		p_metrics[2] = OmnitureManager.EVENT_REGISTRATION_COMPLETED;
		p_metrics[3] = OmnitureManager.EVENT_LOGIN;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_CAMPAIGN_ID;

		// true starts the window at the day before the event was created, so page views and
		// registrations logged before the event begins fall inside it.
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, true);
	}

	public JSONObject GetConversionFunnelReport(Context ctx, String reportSuiteId, String scoId) throws Exception 
	{
		String[] p_metrics = new  String[OmnitureManager.CONVERSION_FUNNEL_EVENTS_COUNT];
		p_metrics[0] = OmnitureManager.EVENT_LANDING_PAGE_VIEW;
		p_metrics[1] = OmnitureManager.EVENT_REGISTRATION_PAGE_VIEW;
		p_metrics[2] = OmnitureManager.EVENT_REGISTRATION_COMPLETED;
		p_metrics[3] = OmnitureManager.EVENT_LOGIN;

		// A single element means GetDorrivanReport skips the counting pass and runs the report
		// once.
		String[] p_elements = new String[1];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;

		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, true);
	}

	public JSONObject GetFileDownloadReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{
		String[] p_metrics = new String[1];
		p_metrics[0] = OmnitureManager.EVENT_FILE_DOWNLOAD;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_VALUE;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	public JSONObject GetPerMinuteAttendanceReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{		
		String[] p_metrics = new String[1];
		p_metrics[0] = OmnitureManager.EVENT_ATTENDANCE_COUNT;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_VALUE;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	public JSONObject GetPerMinuteEngagementReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{
		String[] p_metrics = new String[1];
		p_metrics[0] = OmnitureManager.EVENT_ENGAGEMENT_INDEX;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_VALUE;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	public JSONObject GetTotalAttendanceReport(Context ctx, String reportSuiteId, String scoId) throws Exception 
	{
		String[] p_metrics = new String[1];
		p_metrics[0] = OmnitureManager.EVENT_LOGIN;

		String[] p_elements = new String[1];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
		
	}

	public JSONObject GetChatReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{		
		String[] p_metrics = new String[1];
		p_metrics[0] = OmnitureManager.EVENT_CHAT;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_TYPE_ID;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	public JSONObject GetQnAReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{
		String[] p_metrics = new String[2];
		p_metrics[0] = OmnitureManager.EVENT_QA_ASKED;
		p_metrics[1] = OmnitureManager.EVENT_QA_ANSWERED;
		
		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_QUESTION;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	public JSONObject GetRegistrationQuestionReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{
		String[] p_metrics = new String[1];
		p_metrics[0] = OmnitureManager.EVENT_REGISTRATION_QUESTIONS; 

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_KEY;

		// Like the campaign and funnel reports, this one uses the creation-date window.
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, true);
	}

	public JSONObject GetPollReport(Context ctx, String reportSuiteId, String scoId) throws Exception
	{
		String[] p_metrics = new String[2];
		p_metrics[0] = OmnitureManager.EVENT_POLL_POD_ADD_QUESTION;
		p_metrics[1] = OmnitureManager.EVENT_POLL_POD_ANSWER;

		String[] p_elements = new String[2];
		p_elements[0] = OmnitureManager.EVAR_EVENT_NAME;
		p_elements[1] = OmnitureManager.EVAR_KEY;
		return GetDorrivanReport(ctx, reportSuiteId, scoId, p_metrics, p_elements, false);
	}

	/**
	 * This method is intended to be a generic call to build the dorrivan report
	 * based on the parameters passed
	 * @param ctx The context for the sql queries to be carried out within
	 * @param reportSuiteId The id of the report suite that needs to display the reports
	 * @param scoId The id of the event
	 * @param p_metrics The array of metrics involved in formation of these reports.
	 * 					<metric name="Event1" />
	 * @param p_elements The array of elements involved in the reports premise
	 * 					<element name="EVar1">
	 * @param beforeEventStart Set this variable to true if you are querying for reports before the event
	 * 							is actually started 			
	 * @return A JSON representation of the report
	 * @throws Exception
	 */
	public JSONObject GetDorrivanReport(Context ctx, String reportSuiteId,String scoId, String[] p_metrics, String[] p_elements, boolean beforeEventStart) throws Exception
	{

		// Only the id is set on the model before the fetch; the returned row supplies the dates
		// and id used below.
		Sco eventSco = new Sco();
		eventSco.set(Sco.ID, scoId);
		Row eventInfo = ctx.fetch(eventSco);

		ReportDescription reportDesc = new ReportDescription();
		reportDesc.setReportSuiteID(reportSuiteId);

		// Chooses the window start: creation date minus one day when beforeEventStart is true,
		// otherwise begin date minus one day; the end is always the end date plus one day.
		String dateFrom = (beforeEventStart) ? GetCreationDateForEvent(eventInfo) : GetStartDateForEvent(eventInfo) ;
		reportDesc.setDateFrom(dateFrom);
		reportDesc.setDateTo(GetEndDateForEvent(eventInfo));	

		// Each metric id becomes one metric definition, in the caller's order; that order is also
		// the order of the counts read back in the first pass.
		ReportDefinitionMetric[] metrics = new ReportDefinitionMetric[p_metrics.length];
		for (int i = 0; i < p_metrics.length; i++) {
			metrics[i] = new ReportDefinitionMetric();
			metrics[i].setId(p_metrics[i]);
		}
		reportDesc.setMetrics(metrics);


		ReportDefinitionElement[] elements = new ReportDefinitionElement[p_elements.length];		
		for (int i=0;i < p_elements.length;i++)
		{
			elements[i] = new ReportDefinitionElement();
			elements[i].setId(p_elements[i]);
		}

		// The search filter is attached to the first element only, so rows are limited to entries
		// whose first element matches this event's signature; p_elements must therefore hold at
		// least one id or elements[0] fails.
		ReportDefinitionSearch searchFilter = new ReportDefinitionSearch();
		searchFilter.setType("and");

		String[] includeKeywords = new String[1];
		includeKeywords[0] = OmnitureManager.getSCReportsFetchingSignature(ctx, eventInfo.getId(Sco.ID)); 
		searchFilter.setKeywords(includeKeywords);
		elements[0].setSearch(searchFilter);

		reportDesc.setElements(elements);

		// The account row is read before any request so its stored status can be compared after
		// either a successful report or an expired-password failure.
		Id accountId = OmnitureManager.getAccountIdForSco(eventSco.getId(Sco.ID) ,ctx );
		Row dorrivanAccountRow = DorrivanDAL.getDorrivanAbridgedRecordForAcount(ctx, accountId);

		try {
			/**
			 * Map top elements only for report which have more than 1 elements to group on.
			 */
			if (elements.length > 1) {
				/**
				 * Updating the value of top element.
				 * Initially we use report without top element to find out how many events are present. The final report
				 * is regenerated taking count of elements present as top value.
				 */
				JSONObject getReportResultJson = this.RunRankedReport(reportDesc);
				int counts = 0;

				// An empty data array means nothing matched; that first result is returned as is,
				// with no second run and no status update.
				if (getReportResultJson.getJSONObject("report").getJSONArray("data").length() == 0) {
					return getReportResultJson;
				}

				// Counts come from the first data row only and are read one per metric, so that
				// row must carry at least as many counts as there are metrics; for example, counts
				// of 3 and 5 for two metrics give a top of 8 for the second element.
				JSONArray arr = getReportResultJson.getJSONObject("report").getJSONArray("data").getJSONObject(0).getJSONArray("counts");

				for (int i = 0; i < metrics.length; i++) {	counts += arr.getInt(i); }
				elements[1].setTop(counts);
			}
			// For single-element reports this is the only request; for others it reruns the same
			// description with the top value now set.
			JSONObject report = this.RunRankedReport(reportDesc);

			// A report that succeeds while the account is stored as expired flips it back to
			// active; any other stored status is left alone.
			if("expired".equals(dorrivanAccountRow.getString(DorrivanAccount.ACCOUNT_STATUS))) {
				Context tempCtx = null;
				try{
					logger.info("CheckingDorrivanCreds::Dorrivan returned normal report for credentials set as expired(account id=" +  accountId.getDatabaseId() +") : Marking this dorrivan account as active-credentials");
					// Status updates run in their own context, which the finally block closes even
					// if the update throws.
					tempCtx = new Context("set-active-dorrivan-credentials");
					DorrivanDAL.updateDorrivanAccountStatus(tempCtx, "active", accountId);
				}finally{
					if(tempCtx != null){ 
                            tempCtx.close();
                    }
				}
			}

			return report;
		} catch(StatusException.NoAccess.PasswordExpired e) {
			// An account whose stored status is anything other than active, including one already
			// expired, is not rewritten.
			if("active".equals(dorrivanAccountRow.getString(DorrivanAccount.ACCOUNT_STATUS))) {
				Context tempCtx = null;
				try{
					// The log labels the analytics type Basic when the provided flag is 1 and Full
					// otherwise.
					logger.info("CheckingDorrivanCreds::Dorrivan returned 401 for report (account id=" +  accountId.getDatabaseId() + ") : Marking this dorrivan account as expired-credentials(Analytics Type: "+ ((dorrivanAccountRow.getLong(DorrivanAccount.ADOBE_PROVIDED) == 1) ? "Basic" : "Full") +")");
					tempCtx = new Context("set-expired-dorrivan-credentials");
					DorrivanDAL.updateDorrivanAccountStatus(tempCtx, "expired", accountId);
					logger.error("Exception thrown", e);
				}finally{
					if(tempCtx != null){ 
                            tempCtx.close();
                    }
				}
			} 
			// The exception is rethrown in every case, so callers still see the failure after any
			// status change.
			throw e;
		}
	}
}
