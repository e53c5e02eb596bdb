/*
 * Queues and fetches reports and reads, seeds and copies eVar and event settings with a later call
 * set. Entries are keyed by string ids such as "evar3" or "event2", and most settings are strings.
 * Each request is a serialized parameter map sent with a method name. getReport waits once and
 * asks once instead of polling. Copy methods read the source through this instance's caller,
 * rebuild each entry from the keys it has, and save through the caller passed in.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.dorrivan.www.ReportDescription;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorrivanReport14 extends AbstractDorrivanReport {

	private static final Logger logger = LogManager.getLogger(DorrivanReports.class);

	public DorrivanReport14(DorrivanFunctionCaller caller){
		super(caller);
	}

	@Override
	public int reporQueue(ReportDescription reportDesc) throws IOException, StatusException, JSONException{		
		Map<String,Object> queueRankedReportParamMap = new HashMap<String,Object>();
		queueRankedReportParamMap.put("reportDescription", reportDesc);

		// Report.Queue answers with an ID that is parsed as in the older client, so 42 and "42"
		// both give 42.
		String response = m_functionCaller.callMethod("Report.Queue", new JSONObject(queueRankedReportParamMap).toString());
		JSONObject queueReportResultJson = new JSONObject();
		try {
			// A response that is not a JSON object is logged with its raw text and the exception
			// is rethrown.
			queueReportResultJson = new JSONObject(response);
		} catch(JSONException e) {
			logger.error("DorrivanReports.GetRankedReport:: JSONObject could not be created. " + "SiteCatalyst response was: " + response );
			throw e;
		}
		return Integer.parseInt(queueReportResultJson.get("reportID").toString());
	}

	@Override
	public JSONObject getReport(int queuedReportId) throws IOException, JSONException, 
	InterruptedException, StatusException{
		Map<String,Object> getReportParamMap = new HashMap<String,Object>();
		getReportParamMap.put("reportID", queuedReportId);
		JSONObject getReportResultJson = new JSONObject();
		// A single fixed 9-second wait, then one Report.Get; the parsed response is returned
		// whole, with no status check or retry.
		Thread.sleep(9000);
		String response = m_functionCaller.callMethod("Report.Get", new JSONObject(getReportParamMap).toString());
		try {
			getReportResultJson = new JSONObject(response);
		} catch(JSONException e) {
			logger.error("DorrivanReports.GetReport:: JSONObject could not be created " + "SiteCatalyst response was: " + response);
			throw e;
		}
		return getReportResultJson;
	}

	@Override
	public Boolean populateEvars(String reportSuiteId, DorrivanFunctionCaller targetCaller, String lang) {
		try {
			JSONObject curEvar;
			JSONArray destEVarArray = new JSONArray();

			// The bound is inclusive, giving ids "evar0" through "evarN" where N is NUM_EVARS.
			for (int i=0; i <= OmnitureManager.NUM_EVARS; ++i)
			{
				curEvar = new JSONObject();

				curEvar.put("id", "evar" + i);
				curEvar.put("name", LocalizedMessages.getMessage(lang, new String("evar" + i)));
				// type and expiration_type are sent as the strings "0" and "1", not as numbers.
				curEvar.put("type", "0");
				curEvar.put("expiration_type", "1");
				//exception for evar0
				if (i != 0)
				{
					curEvar.put("enabled", true);
				}
				destEVarArray.put(curEvar);
			}
			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;
			Map<String,Object> saveEvarsParamMap = new HashMap<String,Object>();
			saveEvarsParamMap.put("rsid_list", rsids);
			saveEvarsParamMap.put("evars", destEVarArray);
			// The save goes through targetCaller; Boolean.parseBoolean gives true only for the
			// text "true" in any case.
			String response = targetCaller.callMethod("ReportSuite.SaveEvars", new JSONObject(saveEvarsParamMap).toString());
			return Boolean.parseBoolean(response);
		} catch (Exception e) {
			int errorCount = 0;
			errorCount++;
		}
		return false;
	}

	@Override
	public Boolean populateEvents(String reportSuiteId, DorrivanFunctionCaller targetCaller, String lang){
		try {
			JSONObject destEventObj;
			JSONArray destEventsArray = new JSONArray();

			// Events run from 1 to NUM_EVENTS inclusive, each with id "event" plus its number and
			// type "counter".
			for (int i=1; i<=OmnitureManager.NUM_EVENTS; ++i)
			{
				destEventObj = new JSONObject();
				destEventObj.put("name", LocalizedMessages.getMessage(lang, new String("event" + i)));
				destEventObj.put("id","event"+i);
				destEventObj.put("type", "counter");
				destEventsArray.put(destEventObj);
			}

			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;

			Map<String,Object> saveEventsParamMap = new HashMap<String,Object>();
			saveEventsParamMap.put("rsid_list", rsids);
			saveEventsParamMap.put("events", destEventsArray);
			// The result is true only when the response text reads "true".
			String response = targetCaller.callMethod("ReportSuite.SaveEvents", new JSONObject(saveEventsParamMap).toString());
			return Boolean.parseBoolean(response);
		} catch (Exception exp) {
			int errorCount = 0;
			errorCount++;
		}
		return false;
	}

	@Override
	public String getEvars(String reportSuiteId) throws StatusException	{
		String response;
		try {		
			String[] rsids = new String[1];
			rsids[0] = reportSuiteId;
			Map<String,Object> getAvailableElementsParamMap = new HashMap<String,Object>();
			getAvailableElementsParamMap.put("rsid_list", rsids);
			// IOException yields an empty string, which makes a later copy fail its parse and
			// return false.
			response = m_functionCaller.callMethod("ReportSuite.GetEvars", new JSONObject(getAvailableElementsParamMap).toString());
		} 
		catch (IOException e) {
			response = "";	
		}		
		return response;
	}	

	@Override
	public Boolean copyEvars(String srcReportSuite, String targetReportSuite, DorrivanFunctionCaller targetCaller)
			throws StatusException{
		String srcJsonStr = this.getEvars(srcReportSuite);
		try {
			JSONArray inObjArr = new JSONArray(srcJsonStr);
			// Only the entry for the first suite in the response is read.
			JSONObject rsidEvarObj = inObjArr.getJSONObject(0);
			JSONArray srcEvarArray = rsidEvarObj.getJSONArray("evars");
			JSONObject curEvarObj, curEvar;
			JSONArray destEVarArray = new JSONArray();
			for (int i=0; i<srcEvarArray.length(); ++i)
			{
				curEvarObj = srcEvarArray.getJSONObject(i);
				curEvar = new JSONObject();

				// Keys absent from the source are left out; enabled is copied as a boolean,
				// expiration_custom_days as an int, and all other fields as strings.
				if (curEvarObj.has("id"))
				{
					curEvar.put("id", curEvarObj.getString("id"));
				}
				if (curEvarObj.has("name"))
				{
					curEvar.put("name", curEvarObj.getString("name"));
				}
				if (curEvarObj.has("allocation_type"))
				{
					curEvar.put("allocation_type", curEvarObj.getString("allocation_type"));
				}
				if (curEvarObj.has("type"))
				{
					curEvar.put("type", curEvarObj.getString("type"));
				}
				if (curEvarObj.has("enabled"))
				{
					curEvar.put("enabled", curEvarObj.getBoolean("enabled"));
				}
				if (curEvarObj.has("expiration_type"))
				{
					curEvar.put("expiration_type", curEvarObj.getString("expiration_type"));
				}
				if (curEvarObj.has("expiration_custom_days"))
				{
					curEvar.put("expiration_custom_days", curEvarObj.getInt("expiration_custom_days"));
				}
				if (curEvarObj.has("merchandising_syntax"))
				{
					curEvar.put("merchandising_syntax", curEvarObj.getString("merchandising_syntax"));
				}
				destEVarArray.put(curEvar);
			}
			String[] rsids = new String[1];
			rsids[0] = targetReportSuite;

			Map<String,Object> saveEvarsParamMap = new HashMap<String,Object>();
			saveEvarsParamMap.put("evars", destEVarArray);
			saveEvarsParamMap.put("rsid_list", rsids);
			// The target suite's eVars are saved through targetCaller.
			String response = targetCaller.callMethod("ReportSuite.SaveEvars", new JSONObject(saveEvarsParamMap).toString());
			return Boolean.parseBoolean(response);

		} 
		catch(JSONException | IOException e) {

		}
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
			// Returns the raw event list, or an empty string on IOException.
			response = m_functionCaller.callMethod("ReportSuite.GetEvents", new JSONObject(getAvailableElementsParamMap).toString());
		} 
		catch (IOException e) {
			response = "";	
		}		
		return response;
	}	

	@Override
	public Boolean copyEvents(String srcReportSuite, String targetReportSuite, DorrivanFunctionCaller targetCaller){
		try {
			String jsonString = this.getEvents(srcReportSuite);
			JSONArray inObjArr = new JSONArray(jsonString);
			JSONObject rsidSuccessEventObj = inObjArr.getJSONObject(0);
			JSONArray srcEventsArray = rsidSuccessEventObj.getJSONArray("events");
			JSONObject srcEventObj,destEventObj;
			JSONArray destEventsArray = new JSONArray();
			// Every source event is copied, with no custom_event filter.
			for (int i=0; i< srcEventsArray.length(); ++i)
			{
				srcEventObj = srcEventsArray.getJSONObject(i);
				destEventObj = new JSONObject();
				if (srcEventObj.has("id"))
				{
					destEventObj.put("id", srcEventObj.getString("id"));
				}
				if (srcEventObj.has("name"))
				{
					destEventObj.put("name", srcEventObj.getString("name"));
				}
				if (srcEventObj.has("type"))
				{
					destEventObj.put("type", srcEventObj.getString("type"));
				}
				if (srcEventObj.has("description"))
				{
					destEventObj.put("description", srcEventObj.getString("description"));
				}
				if(srcEventObj.has("default_metric"))
				{
					// default_metric is carried as a boolean here.
					destEventObj.put("default_metric", srcEventObj.getBoolean("default_metric"));
				}
				if (srcEventObj.has("participation"))
				{
					destEventObj.put("participation", srcEventObj.getString("participation"));
				}
				if (srcEventObj.has("serialization"))
				{
					destEventObj.put("serialization", srcEventObj.getString("serialization"));
				}
				if(srcEventObj.has("polarity"))
				{
					destEventObj.put("polarity", srcEventObj.getString("polarity"));
				}
				if(srcEventObj.has("visibility"))
				{
					destEventObj.put("visibility", srcEventObj.getString("visibility"));
				}
				destEventsArray.put(destEventObj);
			}
			String[] rsids = new String[1];
			rsids[0] = targetReportSuite;
			Map<String,Object> saveEventsParamMap = new HashMap<String,Object>();
			saveEventsParamMap.put("rsid_list", rsids);
			saveEventsParamMap.put("events", destEventsArray);
			// The save goes through targetCaller and returns true only when the response reads
			// "true".
			String response = targetCaller.callMethod("ReportSuite.SaveEvents", new JSONObject(saveEventsParamMap).toString());
			return Boolean.parseBoolean(response);

		} 
		catch (Exception exp) {
			int errorCount = 0;
			errorCount++;
		}
		return false;
	}
}
