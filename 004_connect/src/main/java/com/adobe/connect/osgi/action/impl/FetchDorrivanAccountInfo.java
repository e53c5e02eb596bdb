/*
 * Asks the Connect server for the analytics settings of one account and turns the XML reply into a
 * DorrivanAcountInfo. The constructor compiles four XPath queries once. execute opens a session
 * and posts an EVENT_ANALYTICS_DETAILS request that carries the caller's filters and account id.
 * It then hands the response element to parseCommandResult, which reads three child elements and
 * one attribute under TestResult. Fields absent from the reply stay null, and the in-use flag
 * stays false.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIFilter;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.DorrivanAcountInfo;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that reads the analytics account settings of one account and returns them as an
 * DorrivanAcountInfo under "dorrivan-account-info".
 */
public class FetchDorrivanAccountInfo implements Action {
    protected static final Logger log = LoggerFactory.getLogger(FetchDorrivanAccountInfo.class);

    /**
     * Compiled once per instance and reused by every parseCommandResult call. The paths are
     * relative, so they are evaluated against the response element passed in, not against the
     * document root.
     */
    private final XPath REPORT_SUITE_ID_XPATH;
    private final XPath VISITOR_NAMESPACE_XPATH;
    private final XPath TRACKING_SERVER_XPATH;
    private final XPath IS_IN_USE_XPATH;

    /**
     * A JDOMException from compiling any path is wrapped as INTERNAL_ERROR, so a path that cannot
     * compile fails construction instead of a later request.
     */
    public FetchDorrivanAccountInfo() throws ConnectServiceException {

        try {
            this.REPORT_SUITE_ID_XPATH = XPath.newInstance("./TestResult/report-suite-id");
            this.VISITOR_NAMESPACE_XPATH = XPath.newInstance("./TestResult/visitor-namespace");
            this.TRACKING_SERVER_XPATH = XPath.newInstance("./TestResult/tracking-server");
            this.IS_IN_USE_XPATH = XPath.newInstance("./TestResult/@is-in-use");
        } catch (JDOMException ex) {
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR,
                    "Exception while instantiating DorrivanAccountInfo", ex);
        }
    }


    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

        String connectServerUrl = (String)params.get("connect-server-url");
        String connectSessionId = (String)params.get("connect-session-id");

        APISession connectAPISession = null;
        // A session id in params means that session is reused; without it, only the server URL is
        // passed to the one-argument overload.
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }


        // The cast is unchecked: a value under "filters" that is not an APIFilter array throws
        // ClassCastException, and a missing key passes null filters to the request.
        APIFilter filters[] = (APIFilter[])params.get("filters");

        final Map<String, String[]> commandParams = new HashMap<String, String[]>();

        String accountId = (String)params.get("account-id");
        // The key is added even when account-id is missing, in which case the array holds one null
        // element.
        commandParams.put("account-id", new String[]{accountId});


        final APIRequest command = new APIRequest(APIName.EVENT_ANALYTICS_DETAILS, filters, commandParams);

        // No status check is made before parsing; whatever the response element holds goes
        // straight to parseCommandResult.
        APIResult result = connectAPISession.apiPost(command);
        // Logged at debug level, unlike FetchPasswordRules and FetchMyMeetings, which log it at info.
        log.debug("*** Response from Connect:\n"+ result.getResultXML());

	DorrivanAcountInfo accountInfo = parseCommandResult (result.getResponse());

        final Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("dorrivan-account-info", accountInfo);

        return responseMap;
    }


    private DorrivanAcountInfo parseCommandResult(Element dorrivanAccountElement)
        throws ConnectServiceException
    {
        try {
            String reportSuiteId = null;
            String visitorNamespace = null;
            String trackingServer = null;
            boolean isInUse = false;
            
            // Through XPath, get all the individual field values
            Element reportSuiteElement = (Element)REPORT_SUITE_ID_XPATH.selectSingleNode(dorrivanAccountElement);
            // Each field is optional: when the path matches nothing, selectSingleNode returns null
            // and the field keeps its null default.
            if (reportSuiteElement != null) reportSuiteId = reportSuiteElement.getValue();
            
            Element visitorNamespaceElement = (Element)VISITOR_NAMESPACE_XPATH.selectSingleNode(dorrivanAccountElement);
            if (visitorNamespaceElement != null) visitorNamespace = visitorNamespaceElement.getValue();
            
            Element trackingServerElement = (Element)TRACKING_SERVER_XPATH.selectSingleNode(dorrivanAccountElement);
            if (trackingServerElement != null) trackingServer = trackingServerElement.getValue();

            // This path ends in an attribute, so it yields an Attribute rather than an Element.
            // Only a value equal to "1" sets the flag. "1" gives true, while "true", "0" or " 1"
            // with a leading space give false.
            Attribute isInUseAttribute = (Attribute)IS_IN_USE_XPATH.selectSingleNode(dorrivanAccountElement);
            if (isInUseAttribute != null && isInUseAttribute.getValue() != null &&
                isInUseAttribute.getValue().compareToIgnoreCase("1") == 0) {
                isInUse = true;

            }
            
            return new DorrivanAcountInfo(reportSuiteId, visitorNamespace, trackingServer, isInUse);

         }
        catch(JDOMException e)
        {
            // Errors raised while evaluating any path are rethrown as INTERNAL_ERROR with the JDOM
            // cause kept.
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR,
                    "Exception while fetching Dorrivan Record", e);
        }

    }

}
