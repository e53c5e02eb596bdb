package com.lanvadex.breeze.DorrivanWrapper;

import com.lanvadex.airspeed.StatusException;
import com.dorrivan.www.ReportDescription;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for analytics report operations. The V13 and V14 method names differ in case, for example
 * "GetEVars" against "GetEvars", so the matching constant must be used for each version.
 */
public abstract class AbstractDorrivanReport
{
    DorrivanFunctionCaller m_functionCaller;
    public AbstractDorrivanReport(DorrivanFunctionCaller caller)
    {
        m_functionCaller = caller;
    }
    protected static final String REPORT_QUEUE_RANKED_METHOD = "Report.QueueRanked";
    protected static final String REPORT_GET_REPORT_METHOD = "Report.GetReport";
    protected static final String REPORT_GET_SUCCESS_EVENTS = "ReportSuite.GetSuccessEvents";
    protected static final String REPORT_SAVE_SUCCESS_EVENTS = "ReportSuite.SaveSuccessEvents";
    protected static final String REPORT_GET_EVARS = "ReportSuite.GetEVars";
    protected static final String REPORT_SAVE_EVARS = "ReportSuite.SaveEVars";
    protected static final String REPORT_QUEUE_METHOD = "Report.Queue";
    protected static final String REPORT_GET_METHOD = "Report.Get";

    protected static final String REPORT_GET_EVENTS = "ReportSuite.GetEvents";
    protected static final String REPORT_SAVE_EVENTS = "ReportSuite.SaveEvents";

    protected static final String REPORT_GET_EVARS_V14 = "ReportSuite.GetEvars";
    protected static final String REPORT_SAVE_EVARS_V14 = "ReportSuite.SaveEvars";

    /**
     * Adjusts the trended reportSuite to the Success events present in the referenced reportSuite done on V13
     * @param referenceRsid ReportSuite ID of the succes events that serve as reference
     * @param trendedRsid ReportSuite ID to be adjusted
     * @param dorrivanFunctionCaller
     * @return True if function is executed successfully
     */
    public abstract Boolean copyEvents(String referenceRsid, String trendedRsid, DorrivanFunctionCaller dorrivanFunctionCaller);

    /**
     * Adjusts the trended reportSuite to the Success events present in the referenced reportSuite done on V14
     * @param referenceRsid ReportSuite ID of the succes events that serve as reference
     * @param trendedRsid ReportSuite ID to be adjusted
     * @param dorrivanFunctionCaller
     * @return True if function is executed successfully
     */
    public abstract Boolean populateEvents(String referenceRsid, DorrivanFunctionCaller dorrivanFunctionCaller, String trendedRsid);
    /**
     * Gets the existing Success Events on a rsid V13
     * @param rsid
     * @return the success events into a json formated string.
     * @throws StatusException
     */
    public abstract String getEvents(String rsid) throws StatusException;

    /**
     * Performs an EVAR settings comparison between a reference rsid and a trended rsid V13
     * @param referenceRsid
     * @param trendedRsid
     * @param dorrivanFunctionCaller
     * @return True if the EVARS were copied successfully
     * @throws StatusException
     */
    public abstract Boolean copyEvars(String referenceRsid, String trendedRsid, DorrivanFunctionCaller dorrivanFunctionCaller) throws StatusException;
    /**
     * Performs an EVAR settings comparison between a reference rsid and a trended rsid V14
     * V14 uses "GetEvars" and "SaveEvars".
     * @param referenceRsid
     * @param trendedRsid
     * @param dorrivanFunctionCaller
     * @return True if the EVARS were copied successfully
     */
    public abstract Boolean populateEvars(String referenceRsid, DorrivanFunctionCaller dorrivanFunctionCaller, String trendedRsid);
    /**
     * Gets the existing EVARS on a rsid
     * @param rsid
     * @return ALL EVARS parameters into a json formated string.
     * @throws StatusException
     */
    public abstract String getEvars(String rsid) throws StatusException;

    /**
     * Queues a report and returns an identifier that is passed to getReport.
     */
    public abstract int reporQueue(ReportDescription reportDescription) throws IOException, JSONException, InterruptedException, StatusException;
    /**
     * Takes the identifier returned by reporQueue. It throws InterruptedException, so callers must
     * handle interruption.
     */
    public abstract JSONObject getReport(int returnObject) throws IOException, JSONException, InterruptedException, StatusException;
}
