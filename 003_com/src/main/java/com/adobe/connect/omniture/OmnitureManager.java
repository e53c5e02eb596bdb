package com.adobe.connect.omniture;

import com.adobe.connect.dal.DorrivanDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.DorrivanAccount;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.TranscriptInteraction;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Web analytics of the events. An account may have an analytics account (PPS_DORRIVAN_ACCOUNTS):
 * a report suite on a tracking server. The event pages and the meeting client send their hits
 * there, tagging them with the event's tracking signature; the reports (DorrivanWrapper) ask the
 * analytics web service for the metrics below, filtered by the fetching signature. The server
 * itself sends the registration hits. The analytics service is outside this program: its tracking
 * server is the one of the account's analytics record.
 */
public class OmnitureManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(OmnitureManager.class);

    /** Report suite name that stands for the account's own (custom) report suite. */
    public static final String CUSTOM_REPORTSUITE_ID = "custom";

    /** The conversion variables (evar1..evarNUM_EVARS) the hits carry. */
    public static final int NUM_EVARS = 6;
    public static final String EVAR_EVENT_NAME = "evar1";
    public static final String EVAR_CAMPAIGN_ID = "evar2";
    public static final String EVAR_VALUE = "evar3";
    public static final String EVAR_TYPE_ID = "evar4";
    public static final String EVAR_QUESTION = "evar5";
    public static final String EVAR_KEY = "evar6";

    /** The success events (event1..eventNUM_EVENTS) the hits count. */
    public static final int NUM_EVENTS = 14;
    public static final String EVENT_LANDING_PAGE_VIEW = "event1";
    public static final String EVENT_REGISTRATION_PAGE_VIEW = "event2";
    public static final String EVENT_REGISTRATION_COMPLETED = "event3";
    public static final String EVENT_LOGIN = "event4";
    public static final String EVENT_ATTENDEE_STATUS = "event5";
    public static final String EVENT_FILE_DOWNLOAD = "event6";
    public static final String EVENT_ATTENDANCE_COUNT = "event7";
    public static final String EVENT_ENGAGEMENT_INDEX = "event8";
    public static final String EVENT_CHAT = "event9";
    public static final String EVENT_QA_ASKED = "event10";
    public static final String EVENT_QA_ANSWERED = "event11";
    public static final String EVENT_REGISTRATION_QUESTIONS = "event12";
    public static final String EVENT_POLL_POD_ADD_QUESTION = "event13";
    public static final String EVENT_POLL_POD_ANSWER = "event14";

    /** Events of the campaign report and of the conversion funnel. */
    public static final int CAMPAIGN_REPORT_EVENTS_COUNT = 4;
    public static final int CONVERSION_FUNNEL_EVENTS_COUNT = 4;

    /** Milliseconds a hit may take to connect or answer. */
    private static final int HIT_TIMEOUT = 5000;

    static {
        new EventAnalyticsDetails();
        new TrackPollReporting();
    }

    /**
     * The analytics settings of an account for the pages of its events: "TestResult", the
     * account's record (is-in-use, visitor-namespace, tracking-server...) with its report-suite-id.
     */
    private static class EventAnalyticsDetails extends ActionHandler {
        public String getName() { return "event-analytics-details"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "EVENT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Without an account-id the caller's own account is used; any other account needs view
            // permission on it.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            if (accountId.getDatabaseId() != ctx.getAccount().getDatabaseId()) {
                ctx.checkPermissions(Context.Perm.VIEW, accountId);
            }
            Row record;
            try {
                record = DorrivanDAL.getDorrivanRecordForAcount(ctx, accountId);
            } catch (StatusException.NoData e) {
                // A missing analytics record is reported with its own status instead of NoData.
                throw new StatusException.NoDorrivanAccount();
            }
            // the record's columns keep their types: is-in-use (a number) is an attribute, the texts elements
            Row details = Row.copyRow(record);
            details.set("report-suite-id", getReportSuiteId(record));
            resp.add("TestResult", details);
        }
    }

    /**
     * An answer to a poll of an event (update-poll-results): a hit to the event's analytics account
     * with the question and its key interaction-id:response, as the poll report reads them.
     */
    private static class TrackPollReporting extends ActionHandler {
        public String getName() { return "track-poll-reporting"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "EVENT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId = req.getId(Sco.ID);
            // Insertion order sets the order of the v parameters in the hit's URL.
            Map<String, String> evars = new LinkedHashMap<String, String>();
            evars.put(EVAR_EVENT_NAME, getSCReportsTrackingSignature(ctx, scoId));
            evars.put(EVAR_TYPE_ID, req.getStringValue(AssetInteraction.TYPE));
            evars.put(EVAR_QUESTION, req.getStringValue(AssetInteraction.DESCRIPTION));
            // The key joins the interaction id and the response with a colon, e.g. "7:2" for
            // response 2 to interaction 7.
            evars.put(EVAR_KEY, req.getString(AssetInteraction.ID) + ":" + req.getStringValue(TranscriptInteraction.RESPONSE));
            // A failed hit is only logged, so sending analytics never makes this action fail.
            try {
                pushEvent(ctx, scoId, EVENT_POLL_POD_ANSWER, evars);
            } catch (Exception e) {
                logger.warn("Poll hit not sent: " + e.getMessage());
            }
        }
    }

    /**
     * The account of a sco.
     */
    public static Id getAccountIdForSco(Id scoId, Context ctx) throws Exception {
        return ScoDAL.getAccount(ctx, scoId);
    }

    /**
     * The text the hits of an event carry in its event name variable: its name with its fetching
     * signature.
     */
    public static String getSCReportsTrackingSignature(Context ctx, Id scoId) throws Exception {
        Row sco = ctx.fetch(new Sco(scoId));
        // The event's name, a space, then its fetching signature, e.g. "Launch [sco-12345]".
        return sco.getString(Sco.NAME) + " " + getSCReportsFetchingSignature(ctx, scoId);
    }

    /**
     * The keyword that singles out the hits of an event in the reports.
     */
    public static String getSCReportsFetchingSignature(Context ctx, Id scoId) throws Exception {
        // Sco 12345 gives "[sco-12345]".
        return "[sco-" + scoId.getDatabaseId() + "]";
    }

    /**
     * Sends the hit of a completed registration to the event's analytics account: the event, the
     * campaign it came from and the registrant.
     */
    public static void pushRegistrationCompleteEvent(Context ctx, ActionRequest req, Row principalInfo) {
        try {
            Id scoId = req.getId(Sco.ID);
            Map<String, String> evars = new LinkedHashMap<String, String>();
            evars.put(EVAR_EVENT_NAME, getSCReportsTrackingSignature(ctx, scoId));
            // campaign-id goes into the hit only when the request has one; otherwise v2 is left
            // out.
            if (req.contains("campaign-id")) {
                evars.put(EVAR_CAMPAIGN_ID, req.getString("campaign-id"));
            }
            evars.put(EVAR_VALUE, principalInfo.getString(Principal.ID));
            pushEvent(ctx, scoId, EVENT_REGISTRATION_COMPLETED, evars);
        } catch (Exception e) {
            logger.warn("Registration hit not sent: " + e.getMessage());
        }
    }

    /**
     * Sends the answers to the registration questions of an event (the request rows with an
     * interaction id and a response) to its analytics account, one hit per answer.
     */
    public static void updateRegistrationQuestions(Context ctx, ActionRequest req) {
        try {
            Id scoId = req.getId(Sco.ID);
            String signature = null;
            for (Iterator<Row> rows = req.getRows().iterator(); rows.hasNext();) {
                Row row = rows.next();
                // Rows without an interaction id or with a null response are skipped.
                if (!row.contains(TranscriptInteraction.INTERACTION_ID) || row.isNull(TranscriptInteraction.RESPONSE)) {
                    continue;
                }
                // The signature is fetched once, at the first answer, so a request with no answers
                // fetches no sco.
                if (signature == null) {
                    signature = getSCReportsTrackingSignature(ctx, scoId);
                }
                Map<String, String> evars = new LinkedHashMap<String, String>();
                evars.put(EVAR_EVENT_NAME, signature);
                evars.put(EVAR_KEY, row.getString(TranscriptInteraction.INTERACTION_ID) + ":" + row.getString(TranscriptInteraction.RESPONSE));
                // False means the account has no analytics in use, so the remaining answers are
                // not tried.
                if (!pushEvent(ctx, scoId, EVENT_REGISTRATION_QUESTIONS, evars)) {
                    return;
                }
            }
        } catch (Exception e) {
            logger.warn("Registration question hits not sent: " + e.getMessage());
        }
    }

    /** The report suite in use: the one provided with the account or its own. */
    private static String getReportSuiteId(Row record) throws Exception {
        // Only ADOBE_PROVIDED equal to 1 picks the provided suite; null or any other value picks
        // the custom one.
        boolean provided = !record.isNull(DorrivanAccount.ADOBE_PROVIDED) && record.getLong(DorrivanAccount.ADOBE_PROVIDED) == 1L;
        return record.getString(provided ? DorrivanAccount.ADOBE_PROVIDED_REPORT_SUITE_ID : DorrivanAccount.CUSTOM_REPORT_SUITE_ID);
    }

    /**
     * Sends one hit with the event and conversion variables to the tracking server of the event's
     * account. False when the account has no analytics account in use.
     */
    private static boolean pushEvent(Context ctx, Id scoId, String event, Map<String, String> evars) throws Exception {
        Row record;
        try {
            record = DorrivanDAL.getDorrivanRecordForAcount(ctx, getAccountIdForSco(scoId, ctx));
        } catch (StatusException.NoData e) {
            return false;
        }
        String trackingServer = record.getString(DorrivanAccount.TRACKING_SERVER);
        String reportSuite = getReportSuiteId(record);
        // No hit unless the record is in use and names both a tracking server and a report suite.
        if (!record.getBoolean(DorrivanAccount.IS_IN_USE) || trackingServer == null || trackingServer.isEmpty()
                || reportSuite == null || reportSuite.isEmpty()) {
            return false;
        }
        StringBuilder url = new StringBuilder(trackingServer.contains("://") ? "" : "https://").append(trackingServer)
                .append("/b/ss/").append(encode(reportSuite)).append("/0?events=").append(encode(event));
        if (!record.isNull(DorrivanAccount.VISITOR_NAMESPACE)) {
            url.append("&ns=").append(encode(record.getString(DorrivanAccount.VISITOR_NAMESPACE)));
        }
        for (Map.Entry<String, String> evar : evars.entrySet()) {
            // evar3 becomes the parameter v3, since the "evar" prefix is cut off; every key put
            // into evars must start with "evar".
            url.append("&v").append(evar.getKey().substring("evar".length())).append('=').append(encode(evar.getValue()));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Connecting and each read wait at most HIT_TIMEOUT, 5000 ms, so a slow tracking server
        // cannot hold the request indefinitely.
        con.setConnectTimeout(HIT_TIMEOUT);
        con.setReadTimeout(HIT_TIMEOUT);
        int status = con.getResponseCode();
        // The body is read to its end and closed, which lets HttpURLConnection reuse the
        // connection for later hits.
        try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
            if (in != null) {
                in.readAllBytes();
            }
        }
        // Error statuses are only logged and still return true: false means only that no hit was
        // sent.
        if (status >= 400) {
            logger.warn("Analytics hit " + event + " for sco " + scoId.getDatabaseId() + " answered " + status);
        }
        return true;
    }

    /**
     * A null value becomes an empty parameter rather than the text "null".
     */
    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
