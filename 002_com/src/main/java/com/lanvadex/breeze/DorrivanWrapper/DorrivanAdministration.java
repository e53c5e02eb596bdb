/*
 * Wraps administrative calls of the analytics web API. Each method builds a parameter map,
 * serializes it as a JSON object and posts it through the shared DorrivanFunctionCaller, which
 * supplies the endpoint and authentication. The results are either the raw response text or values
 * parsed from it: report suite IDs, a cleaned endpoint URL, or a boolean for suite creation.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorrivanAdministration
{
    DorrivanFunctionCaller m_functionCaller;

    public DorrivanAdministration(DorrivanFunctionCaller caller)
    {
        m_functionCaller = caller;
    }

    private static final String COMPANY_GET_ENDPOINT = "Company.GetEndpoint";
    private static final String COMPANY_GET_REPORT_SUITES_METHOD = "Company.GetReportSuites";
    private static final String REPORT_SUITE_CREATE_METHOD = "ReportSuite.Create";
    private static final String COMPANY_GET_TRACKING_SERVER_DATA = "Company.GetTrackingServer";

    /**
     * Returns the rsid of each standard report suite in response order. An IOException or an
     * unparsable response yields an empty array, while a StatusException from the call, such as
     * the expired-password status raised on a 401, still propagates.
     */
    public String[] GetReportSuites() throws StatusException
    {
        // Get all standard report suites
        try
        {
            String[] rsTypes = new String[1];
            rsTypes[0] = "standard";

            Map<String, Object> getReportSuitesParamMap = new HashMap<String, Object>();
            getReportSuitesParamMap.put("types", rsTypes);
            getReportSuitesParamMap.put("search", ""); //Returns all Report suites
            String response = m_functionCaller.callMethod(COMPANY_GET_REPORT_SUITES_METHOD,(new JSONObject(getReportSuitesParamMap)).toString());
            try {
                JSONObject  jsonObj = new JSONObject(response);
                JSONArray rsVal = jsonObj.getJSONArray("report_suites");

                // A suite object without an "rsid" string makes getString throw JSONException,
                // which discards any IDs already read and returns the empty array.
                String reportSuites[] = new String[rsVal.length()];
                for (int i = 0; i < rsVal.length(); i++) {
                    reportSuites[i] = rsVal.getJSONObject(i).getString("rsid") ;
                }

                return reportSuites;
            }
            catch (JSONException excep)
            {

            }
        }
        catch (IOException excep)
        {
        }

        return new String[0];
    }

    public String getTrackingServerData(String rsid) throws IOException, StatusException
    {
        Map<String, Object> getTrackingServerDataParamMap = new HashMap<String, Object>();
        getTrackingServerDataParamMap.put("rsid", rsid);

        return m_functionCaller.callMethod(COMPANY_GET_TRACKING_SERVER_DATA, (new JSONObject(getTrackingServerDataParamMap)).toString());
    }

    public String getEndPointForCompany(String companyName) throws IOException, StatusException {
        //Company.GetEndpoint method requires to have a company name. The value will be returned at runtime.
        Map<String, Object> getEndpointParamMap = new HashMap<String, Object>();
        getEndpointParamMap.put("company", companyName);

        String szEndPoint = m_functionCaller.callMethod(COMPANY_GET_ENDPOINT, (new JSONObject(getEndpointParamMap)).toString());
        // The response arrives as JSON-escaped text, so escaped slashes are unescaped and every
        // double quote is removed; a quoted reply holding a\/b comes back as a/b. An empty
        // response is returned unchanged.
        if(szEndPoint.length() > 0)
        {
            return szEndPoint.replace("\\/", "/").replace("\"", "");
        }
         return szEndPoint;
    }

    /**
     * The new suite is duplicated from the template suite in
     * ConfigProperty.dorrivanDefaultTemplateID. The method returns true only when the response
     * text is "true" in any letter case, because Boolean.parseBoolean returns false for anything
     * else, including a JSON error body.
     */
    public boolean CreateNewReportSuite(String newReportSuiteName, String reportSuiteTitle) throws IOException, StatusException
    {
        Map<String, Object> createNewReportSuiteParamMap = new HashMap<String, Object>();
        createNewReportSuiteParamMap.put("rsid", newReportSuiteName);
        createNewReportSuiteParamMap.put("site_title", reportSuiteTitle);
        createNewReportSuiteParamMap.put("duplicate_rsid", ConfigProperty.dorrivanDefaultTemplateID);

        // The go-live date uses the server's default time zone; adding to DATE rolls over month
        // and year ends, so the formatted value is always a real calendar day.
        Calendar calendar = Calendar.getInstance();
        //goLiveDate is set 2 days from today
        calendar.add(Calendar.DATE, 2);
        Date goLiveDate = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(goLiveDate);
        createNewReportSuiteParamMap.put("go_live_date", dateStr);
        createNewReportSuiteParamMap.put("hits_per_day", 10000);

        //Setting the time zone according to the API version
        if (ConfigProperty.analyticsApiVersion.equals("1.3")){
            createNewReportSuiteParamMap.put("time_zone","4"); //Integer representing the Alaska time zone.
        }
        else if (ConfigProperty.analyticsApiVersion.equals("1.4")){
            createNewReportSuiteParamMap.put("time_zone","US/Alaska"); //Name of the Alaska time zone.
        }

        createNewReportSuiteParamMap.put("base_currency", "USD");
        createNewReportSuiteParamMap.put("base_url", "");
        createNewReportSuiteParamMap.put("default_page", "");
        createNewReportSuiteParamMap.put("latin1", 0);

        String szParamString = (new JSONObject(createNewReportSuiteParamMap)).toString();

        String response = m_functionCaller.callMethod(REPORT_SUITE_CREATE_METHOD, szParamString);
        return Boolean.parseBoolean(response);
    }

}
