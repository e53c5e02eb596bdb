/*
 * Queues a report, polls until it is finished, and reads, seeds or copies the eVar and
 * success-event settings of report suites. Each method puts its parameters in a map, serializes it
 * and sends it with a remote method name to a function caller. Queries go through the caller held
 * by the base class. Seed and copy methods send their save call through the caller passed in, so
 * the suite written can sit behind a different caller than the one read. A report is fetched by
 * calling reporQueue for an ID and then getReport with that ID.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.dorrivan.www.Evar_exp_type_enum_v13;
import com.dorrivan.www.Evar_sub_type_enum_v13;
import com.dorrivan.www.Event_type_enum_v13;
import com.dorrivan.www.ReportDescription;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the version 1.3 report and report suite calls. Every request body is a JSON object
 * built from a map, and every call goes through an DorrivanFunctionCaller.
 */
public class DorrivanReport13 extends AbstractDorrivanReport {

	public DorrivanReport13(DorrivanFunctionCaller caller){
		super(caller);
	}
	/**
	 * getReport stops polling on exactly "done" or on any status that begins with "error", such as
	 * "error_queue"; any other status keeps the loop going.
	 */
	private final static String STATUS_DONE = "done";
	private final static String STATUS_ERROR = "error";
	private static final Logger logger = LogManager.getLogger(DorrivanReports.class);

	@Override
	public int reporQueue(ReportDescription reportDesc) throws IOException, StatusException, JSONException{		
		Map<String,Object> queueRankedReportParamMap = new HashMap<String,Object>();
		queueRankedReportParamMap.put("reportDescription", reportDesc);
		
		// Report.QueueRanked only queues the report and answers with an ID; the data itself comes
		// later from getReport.
		String response = m_functionCaller.callMethod("Report.QueueRanked", new JSONObject(queueRankedReportParamMap).toString());
		JSONObject queueReportResultJson = new JSONObject();
		try {
			// A response that is not a JSON object is logged with its raw text and the
			// JSONException is rethrown, so the caller never gets an ID from it.
			queueReportResultJson = new JSONObject(response);
		} catch(JSONException e) {
			logger.error("DorrivanReports.GetRankedReport:: JSONObject could not be created. " + "SiteCatalyst response was: " + response );
			throw e;
		}
		// reportID is read through toString, so both 42 and "42" parse to 42; a value that is not
		// a whole number throws NumberFormatException.
		return Integer.parseInt(queueReportResultJson.get("reportID").toString());
	}

	@Override
	public JSONObject getReport(int queuedReportId) throws IOException, JSONException, 
	InterruptedException, StatusException{
		Map<String,Object> getReportParamMap = new HashMap<String,Object>();
		getReportParamMap.put("reportID", queuedReportId);
		JSONObject getReportResultJson = new JSONObject();
		String status = "";
		// Waits 3 seconds before each request, including the first, and keeps asking for as long
		// as the status is neither done nor error; an interrupt during the wait ends the method
		// with InterruptedException.
		do{
			Thread.sleep(3000);
			String response = m_functionCaller.callMethod("Report.GetReport", new JSONObject(getReportParamMap).toString());
			try {
				getReportResultJson = new JSONObject(response);
			} catch(JSONException e) {
				logger.error("DorrivanReports.GetReport:: JSONObject could not be created " + "SiteCatalyst response was: " + response);
				throw e;
			}
			// A response with no status key throws JSONException here and ends the poll.
			status = getReportResultJson.get("status").toString();
		} while(!status.equals(STATUS_DONE) && !status.startsWith(STATUS_ERROR));
		// The status key is dropped, so the caller gets the rest of the response without it.
		getReportResultJson.remove("status");
		return getReportResultJson;
	}

	@Override
	public Boolean populateEvars(String reportSuiteId, DorrivanFunctionCaller targetCaller, String lang)
	{
		try {
			JSONObject curEvar;
			JSONArray destEVarArray = new JSONArray();

			// The bound is inclusive, so NUM_EVARS + 1 entries are built; with NUM_EVARS of 5 that
			// is evar0 through evar5.
			for (int i=0; i <= OmnitureManager.NUM_EVARS; ++i)
			{
				curEvar = new JSONObject();

				curEvar.put("evar_num", i);
				// The display name is the localized message for the key "evar" followed by the
				// number, in the requested language.
				curEvar.put("name", LocalizedMessages.getMessage(lang, new String("evar" + i)));
				curEvar.put("exp_type", Evar_exp_type_enum_v13.value2);
				//exception for evar0
				if (i != 0)
				{
					curEvar.put("enabled", true);
					curEvar.put("sub_type", Evar_sub_type_enum_v13.value3);
				}

				destEVarArray.put(curEvar);
			}

			// rsid_list is a one-element array, so each save touches the single suite given.
			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;

			Map<String,Object> saveEvarsParamMap = new HashMap<String,Object>();
			saveEvarsParamMap.put("rsid_list", rsids);
			saveEvarsParamMap.put("evars", destEVarArray);
			// Sent through targetCaller, not this instance's caller; Boolean.parseBoolean yields
			// true only for the text "true" in any case, and false for anything else.
			String response = targetCaller.callMethod("ReportSuite.SaveEVars", new JSONObject(saveEvarsParamMap).toString());
			return Boolean.parseBoolean(response);
		} catch (Exception e) {
			int errorCount = 0;
			errorCount++;
		}
		return false;
	}

	@Override
	public Boolean populateEvents(String reportSuiteId, DorrivanFunctionCaller targetCaller, String lang)
	{
		try {
			JSONObject destEventObj;
			JSONArray destEventsArray = new JSONArray();
			// Events are numbered from 1 to NUM_EVENTS inclusive, so there is no event0, unlike
			// the eVar loop.
			for (int i=1; i<=OmnitureManager.NUM_EVENTS; ++i)
			{
				destEventObj = new JSONObject();
				destEventObj.put("event_name", LocalizedMessages.getMessage(lang, new String("event" + i)));
				destEventObj.put("event_number", i);
				destEventObj.put("event_type", Event_type_enum_v13.value3);
				// Every seeded event gets the same type and is flagged custom with the value 1.
				destEventObj.put("custom_event", 1);
				destEventsArray.put(destEventObj);
			}

			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;

			Map<String,Object> saveEventsParamMap = new HashMap<String,Object>();
			saveEventsParamMap.put("rsid_list", rsids);
			saveEventsParamMap.put("events", destEventsArray);
			String response = targetCaller.callMethod("ReportSuite.SaveSuccessEvents", new JSONObject(saveEventsParamMap).toString());
			return Boolean.parseBoolean(response);
		} catch (Exception exp) {
			int errorCount = 0;
			errorCount++;
		}
		return false;
	}

	@Override
	public String getEvars(String reportSuiteId) throws StatusException
	{
		String response;
		try {		
			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;

			Map<String,Object> getAvailableElementsParamMap = new HashMap<String,Object>();
			getAvailableElementsParamMap.put("rsid_list", rsids);

			// Returns the raw response text; an IOException yields an empty string instead, while
			// StatusException still propagates.
			response = m_functionCaller.callMethod("ReportSuite.GetEVars", new JSONObject(getAvailableElementsParamMap).toString());

		} catch (IOException e) {
			response = "";	
		}		
		return response;
	}	

	@Override
	public Boolean copyEvars(String srcReportSuite, String targetReportSuite, DorrivanFunctionCaller targetCaller)
			throws StatusException
			{
		// The source is read with this instance's caller; if that read returns an empty string,
		// the JSONArray parse below fails and the method returns false.
		String srcJsonStr = this.getEvars(srcReportSuite);
		try {
			JSONArray inObjArr = new JSONArray(srcJsonStr);
			// Only the first element is used, since the request named one suite.
			JSONObject rsidEvarObj = inObjArr.getJSONObject(0);
			JSONArray srcEvarArray = rsidEvarObj.getJSONArray("evars");
			JSONObject curEvarObj, curEvar;
			JSONArray destEVarArray = new JSONArray();
			for (int i=0; i<srcEvarArray.length(); ++i)
			{
				curEvarObj = srcEvarArray.getJSONObject(i);
				curEvar = new JSONObject();

				// Each field is copied only when the source has it, so a missing key is left out
				// rather than sent empty.
				if (curEvarObj.has("evar_num"))
				{
					curEvar.put("evar_num", curEvarObj.getInt("evar_num"));
				}
				if (curEvarObj.has("name"))
				{
					curEvar.put("name", curEvarObj.getString("name"));
				}
				if (curEvarObj.has("alloc_type"))
				{
					// alloc_type, type, sub_type and exp_type are read as ints and sent as decimal
					// strings, e.g. 1 becomes "1"; evar_num and exp_num_periods stay ints, and
					// linear_num_items is passed as it came.
					curEvar.put("alloc_type", Integer.toString(curEvarObj.getInt("alloc_type")));
				}
				if (curEvarObj.has("linear_num_items"))
				{
					curEvar.put("linear_num_items", curEvarObj.get("linear_num_items"));
				}
				if (curEvarObj.has("type"))
				{
					curEvar.put("type", Integer.toString(curEvarObj.getInt("type")));
				}
				if (curEvarObj.has("sub_type"))
				{
					int subType = curEvarObj.getInt("sub_type");
					//sub_type 3 is saved as 2 on the target suite
					if (subType == 3)
						subType = 2;
					// Any other sub_type passes through unchanged, e.g. 1 is sent as "1".
					curEvar.put("sub_type", Integer.toString(subType));
				}
				
				if (curEvarObj.has("exp_type"))
				{
					curEvar.put("exp_type", Integer.toString(curEvarObj.getInt("exp_type")));
				}
				if (curEvarObj.has("exp_num_periods"))
				{
					curEvar.put("exp_num_periods", curEvarObj.getInt("exp_num_periods"));
				}
				destEVarArray.put(curEvar);
			}
			
			String[] rsids = new String[1];
			rsids[0] = targetReportSuite;
			
			Map<String,Object> saveEvarsParamMap = new HashMap<String,Object>();
			saveEvarsParamMap.put("rsid_list", rsids);
			saveEvarsParamMap.put("evars", destEVarArray);
			String response = targetCaller.callMethod("ReportSuite.SaveEVars", new JSONObject(saveEvarsParamMap).toString());
			return Boolean.parseBoolean(response);
			
		} catch(JSONException | IOException e) {
			
		}
		// JSON or IO failures reach this false return; StatusException is not caught and
		// propagates.
		return false;
	}

	@Override
	public String getEvents(String reportSuiteId) throws StatusException{
		String response;
		try {		
			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;
			Map<String,Object> getAvailableElementsParamMap = new HashMap<String,Object>();
			getAvailableElementsParamMap.put("rsid_list", rsids);
			// Same shape as getEvars, but for success events: the raw text is returned, or an
			// empty string on IOException.
			response = m_functionCaller.callMethod("ReportSuite.GetSuccessEvents", new JSONObject(getAvailableElementsParamMap).toString());			
		} catch (IOException e) {
			response = "";	
		}		
		return response;
	}	

	@Override
	public Boolean copyEvents(String srcReportSuite, String targetReportSuite, DorrivanFunctionCaller targetCaller)
	{
		try {
			String jsonString = this.getEvents(srcReportSuite);
			JSONArray inObjArr = new JSONArray(jsonString);
			// As in copyEvars, only the entry for the first suite in the response is read.
			JSONObject rsidSuccessEventObj = inObjArr.getJSONObject(0);
			JSONArray srcEventsArray = rsidSuccessEventObj.getJSONArray("events");
			JSONObject srcEventObj,destEventObj;
			JSONArray destEventsArray = new JSONArray();
			for (int i=0; i< srcEventsArray.length(); ++i)
			{
				srcEventObj = srcEventsArray.getJSONObject(i);
				destEventObj = new JSONObject();
				// Entries without a custom_event key are skipped; with three source events and one
				// lacking the key, two are saved.
				if (srcEventObj.has("custom_event"))
				{
					if (srcEventObj.has("event_name"))
					{
						destEventObj.put("event_name", srcEventObj.getString("event_name"));
					}
					if (srcEventObj.has("event_type"))
					{
						destEventObj.put("event_type", Integer.toString(srcEventObj.getInt("event_type")));
					}
					if (srcEventObj.has("default_metric"))
					{
						destEventObj.put("default_metric", srcEventObj.getInt("default_metric"));
					}
					// The boolean flag is sent as 1 or 0, matching the integer the seeding method
					// uses.
					destEventObj.put("custom_event", srcEventObj.getBoolean("custom_event") ? 1: 0);
					if (srcEventObj.has("event_number"))
					{
						destEventObj.put("event_number", srcEventObj.getInt("event_number"));
					}
					if(srcEventObj.has("relation_string"))
					{
						destEventObj.put("relation_string", srcEventObj.getString("relation_string"));
					}
					destEventsArray.put(destEventObj);
				}
			}
			String[] rsids = new String[1];
			rsids[0] = targetReportSuite;
			
			Map<String,Object> saveEventsParamMap = new HashMap<String,Object>();
			saveEventsParamMap.put("rsid_list", rsids);
			saveEventsParamMap.put("events", destEventsArray);
			// The save goes through targetCaller, so the target suite can sit behind a different
			// caller than the source.
			String response = targetCaller.callMethod("ReportSuite.SaveSuccessEvents", new JSONObject(saveEventsParamMap).toString());
			return Boolean.parseBoolean(response);
			
		} catch (Exception exp) {
			int errorCount = 0;
			errorCount++;
		}
		return false;
	}
}
