/*
 * Resolves the external analytics service's ingest and query URLs and defines three request
 * handlers for engagement dashboards. The handlers are constructed in the instance and static
 * initializers; their execute methods are not called from this file. getCapEndpoint prefers a
 * configured URL, then a cached one, and otherwise reads an index document from the host of the
 * first discovery URL, caching the result in static fields until invalidateCapURL clears them. The
 * query handler builds a JSON body, signs it with HMAC-SHA256 and posts it to the query URL,
 * turning the reply's data array into XML elements. The other two handlers build report XML plus
 * event chat, or report whether the session dashboard is enabled and which versions apply.
 */
package com.lanvadex.breeze.reporting;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASEventManager;
import com.google.common.hash.Hashing;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.sco.EventTrackingReport;
import com.lanvadex.breeze.sco.SessionReport;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementDashboardManager extends ActionDispatcher {
    {
        new EngagementDashboardReport();
        new QueryEngagementPlatform();
     }

    private static final org.apache.logging.log4j.Logger logger = LogManager.getLogger(EngagementDashboardManager.class);
    /**
     * Cached results of getCapEndpoint; null means no successful lookup yet. Set after the index
     * is read and reset to null by invalidateCapURL.
     */
    private static String capQueryURL = null;
    private static String capIngestURL = null;
    /**
     * These strings are both the keys read from the index's _links object and the selector for
     * which cache field getCapEndpoint uses.
     */
    private static final String CAP_INGEST = "capIngest";
    private static final String CAP_QUERY = "capQuery";

    static {
        new SessionEngagementDashboardReport();
    }
    /**
     * Clears both caches so the next lookup fetches the index again; configured URLs are
     * unaffected because getCapEndpoint checks them before the cache.
     */
    public static void invalidateCapURL(){
        capIngestURL = null;
        capQueryURL = null;
    }

    public static String getCapIngestURL() {
        return getCapEndpoint(ConfigProperty.capIngestURL, CAP_INGEST);
    }
    public static String getCapQueryEndPoint() {
        return getCapEndpoint(ConfigProperty.capQueryUrl, CAP_QUERY);
    }
    /**
     * Returns the configured URL if it is non-empty, else the cached URL, else one built from the
     * remote index. Every failure path returns an empty string, so the result is never null.
     */
    public static String getCapEndpoint(String configUrl, String endpointType) {
        try {

            if (!StringUtils.isEmpty(configUrl)) {
                return configUrl;
            }

            // Any endpointType other than CAP_INGEST reads, and later writes, the query cache.
            String cachedUrl = CAP_INGEST.equals(endpointType) ? capIngestURL : capQueryURL;
            if (cachedUrl != null) {
                return cachedUrl;
            }
            // No discovery URL returns an empty string without caching anything, so a later call
            // tries again.
            if (ConfigProperty.webRTCCASDiscoveryUrls.length <= 0){
                return "";
            }

            String nccUrlStr = ConfigProperty.webRTCCASDiscoveryUrls[0];
            URL nccUrl = new URL(nccUrlStr);
            String nccHostName = nccUrl.getProtocol() + "://" + nccUrl.getHost();
            if (nccUrl.getPort() != -1) {
                nccHostName += ":" + nccUrl.getPort();
            }
            String capIndexURL = nccHostName + ConfigProperty.casIndexEndpoint;
            CloseableHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(capIndexURL);
            httpGet.setHeader("Content-type", "application/json");
            String response = null;
            CloseableHttpResponse casIndexResp = httpClient.execute(httpGet);
            // A non-200 status returns an empty string and leaves the cache null, so the next call
            // repeats the request.
            if (casIndexResp.getStatusLine().getStatusCode() != 200) {
                return "";
            }
            response = EntityUtils.toString(casIndexResp.getEntity(), "UTF-8");
            JSONObject jsonObject = new JSONObject(response);
            // Expects a body shaped like {"_links":{"capQuery":{"href":"/path"}}}; a missing key
            // throws JSONException, which the catch below turns into an empty string.
            JSONObject links = jsonObject.getJSONObject("_links");

            JSONObject endpointObj = links.getJSONObject(endpointType);
            // The href is host-relative, so it is prefixed with the same scheme, host and port
            // used to fetch the index.
            String resolvedUrl = nccHostName + endpointObj.getString("href");

            if (CAP_INGEST.equals(endpointType)) {
                capIngestURL = resolvedUrl;
            } else {
                capQueryURL = resolvedUrl;
            }
            return resolvedUrl;
        } catch (Exception e) {
            logger.error("Error in extracting cap end point {}", e.getMessage());
        }
        return "";
    }

    /**
     * Handles "engagement-dashboard-report": builds either an event-tracking report or a session
     * report for a sco, then appends event chat for the same request.
     */
    private static class EngagementDashboardReport extends ActionHandler {
        private static final String ISSESSIONRESPORT ="isSessionReport";
        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "engagement-dashboard-report";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // sco-id is mandatory; without it the request fails before anything is fetched.
            if (!req.contains(Sco.ID)) {
                throw new StatusException.Invalid.Missing(Sco.ID, 4);
            }
            ctx.fetch(new Sco(req));
            // Runs before any report is built, so a caller without permission gets no report data.
            ctx.checkPermissions(1024L, req.getId(Sco.ID));

            // Always ends up with two entries: the report response first, then the event-chat
            // response.
            final List<ActionResponse> responses = new ArrayList<>();
            // A request with an asset id gets the session report, otherwise the event-tracking report
            if (!req.contains(Asset.ID)) {
                final ActionResponse eventResp = new ActionResponse();
                final Element eventResult = new Element("result");
                EventTrackingReport engagementReport = new EventTrackingReport(ctx, req);
                engagementReport.getReportForEngagementDashboardEvent(eventResult);

                final Element eventReport = new Element("report");
                final Element eventReportStatus = new Element("success");
                eventReportStatus.addContent("true");
                eventReport.addContent(eventReportStatus);
                final Element eventRequest = new Element("requestId");
                // requestId echoes the sco's database id so the caller can match the report to its
                // request.
                eventRequest.addContent(String.valueOf(req.getId(Sco.ID).getDatabaseId()));
                eventReport.addContent(eventRequest);
                eventReport.addContent(eventResult);
                eventResp.add(eventReport);
                responses.add(eventResp);
            } else {
                final ActionResponse sessionResp = new ActionResponse();
                final Element sessionResult = new Element("result");
                SessionReport sessionReport = new SessionReport(ctx, req);
                sessionReport.getSessionReport(sessionResult);

                final Element sessionReportElement = new Element("report");
                final Element sessionReportStatusElement = new Element("success");
                sessionReportStatusElement.addContent("true");
                sessionReportElement.addContent(sessionReportStatusElement);
                final Element sessionRequest = new Element("requestId");
                sessionRequest.addContent(String.valueOf(req.getId(Sco.ID).getDatabaseId()));
                sessionReportElement.addContent(sessionRequest);
                sessionReportElement.addContent(sessionResult);
                sessionResp.add(sessionReportElement);
                responses.add(sessionResp);
            }

            final ActionResponse eventChatResp = new ActionResponse();
            // Dispatched with the same request after either branch, so chat is included for both
            // report types.
            ctx.dispatch("get-event-chat", req, eventChatResp);
            responses.add(eventChatResp);
            resp.add(responses);
        }
    }

   /**
    * Handles "query-engagement-platform": forwards an engagement query to the analytics query URL
    * and returns the reply as XML.
    */
   private static class QueryEngagementPlatform extends ActionHandler {
       /**
        * The same name is used inside the signed string and as the header that carries the
        * timestamp; both must match for the signature to cover the sent header.
        */
       private static String DATE_HEADER_NAME = "x-request-time";

       @Override
       public long getAccess() {
           return 1L;
       }

       @Override
       public String getModuleId() {
           return null;
       }

       @Override
       public String getName() {
           return "query-engagement-platform";
       }

       @Override
       public int getUpdate() {
           return 1;
       }

       @Override
       protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
           // sco-id, subType and queryType are required; a missing one raises Missing before any
           // remote call.
           if (req.contains(Sco.ID)) {
               if(!req.contains("subType")){
                   throw new StatusException.Invalid.Missing("Engagement subtype : score/reaction ", 0);
               }
               if(!req.contains("queryType")){
                   throw new StatusException.Invalid.Missing("Engagement queryType : raw/aggregate ", 0);
               }
               // Every exception inside this block, including permission failures and the Missing
               // raised below, is rethrown as InternalError.
               try {
                   ctx.fetch(new Sco(req));
                   ctx.checkPermissions(1024L, req.getId(Sco.ID));

                   String iso8601BasicTimestamp = CASEventManager.getCustomISO8601Date();
                   String jsonString = getJsonBody(ctx, req);
                   // The signed text is the header name, a colon, the timestamp, a newline, then
                   // the exact JSON body that is sent; e.g. "x-request-time:T\n{...}". Changing
                   // the body after signing would break the signature.
                   String canonicalString = DATE_HEADER_NAME + ":" + iso8601BasicTimestamp + "\n" + jsonString;
                   String hash = getAuthHash(canonicalString);
                   // Returns an empty string when the URL cannot be resolved.
                   String completeUrl = getCapQueryEndPoint();
                   if (completeUrl == null){
                       throw new StatusException.Invalid.Missing("cap Query url not configured.", 0);
                   }
                   try (CloseableHttpClient httpClient = new DefaultHttpClient()) {
                       HttpPost httpPost = new HttpPost(completeUrl);
                       httpPost.setHeader("Content-type", "application/json");
                       httpPost.setHeader("Authorization", "HMAC-SHA256 Signature=" + hash);
                       httpPost.setHeader(DATE_HEADER_NAME, iso8601BasicTimestamp);
                       String scoreResp = null;
                       StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
                       httpPost.getRequestLine();
                       httpPost.setEntity(stringEntity);
                       try (CloseableHttpResponse queryResp = httpClient.execute(httpPost)) {
                           // A non-200 reply adds nothing to the response and raises no error.
                           if (queryResp.getStatusLine().getStatusCode() == 200) {
                               scoreResp = EntityUtils.toString(queryResp.getEntity(), "UTF-8");
                               final Element eventResult = new Element("engagement");
                               // Element names come from subType plus "s", e.g. subType "score"
                               // yields child elements named "scores".
                               parse(scoreResp, eventResult, req.getString("subType")+"s", ctx, req);
                               resp.add(eventResult);
                           }
                       }
                   }
               } catch (final Exception ex) {
                   throw new StatusException.InternalError(ex);
               }
           } else {
               throw new StatusException.Invalid.Missing(Sco.ID, 4);
           }

       }
       /**
        * Builds the query body from account, zone and request fields. scoId starts as the
        * request's sco-id and is replaced by the event's sco id when the requested session belongs
        * to an event. JSON errors are logged and rethrown.
        */
       private String getJsonBody(Context ctx, ActionRequest req) throws Exception{
           JSONObject jsonObject = null;
           try {
               jsonObject = new JSONObject();
               Long accountId = ctx.getAccount().getDatabaseId();
               // clusterType is "onPrem" when AccountManager.isEnterprise() is true, otherwise
               // "hosted".
               jsonObject.put("clusterType", AccountManager.isEnterprise() ? "onPrem": "hosted");
               jsonObject.put("zoneId", ConfigProperty.builderZone);
               jsonObject.put("accountId", accountId);
               jsonObject.put("scoId",req.getString(Sco.ID));
               if(req.contains(Asset.ID)){
                   jsonObject.put("scoSession",req.getString(Asset.ID));
                   try {
                       // prefer the event's sco id when the session belongs to an event
                       Row eventSco = ReportingDAL.getEventByMeetingSession(ctx, req.getId(Asset.ID));
                       if(eventSco != null && eventSco.getString(Sco.ID) != null){
                           jsonObject.put("scoId", eventSco.getString(Sco.ID));
                       }
                   } catch (StatusException.NoData noData) {
                       logger.info("No Event for a session");
                   }
               }
               jsonObject.put("eventType", "engagement");
               jsonObject.put("eventSubtype", req.getString("subType"));
               jsonObject.put("queryType", req.getString("queryType"));
               // Optional fields are sent only when present in the request.
               if (req.contains("aggregationType")) {
                   jsonObject.put("aggregationType", req.getString("aggregationType"));
               }
               if (req.contains("aggregateBy")) {
                   jsonObject.put("aggregateBy", req.getString("aggregateBy"));
               }
               // aggregateBy also yields a one-entry ascending orderBy on the same field, e.g.
               // aggregateBy "minute" adds orderBy [{"field":"minute","direction":"ASC"}].
               if (req.contains("aggregateBy")) {
                   JSONArray orderBy = new JSONArray();
                   JSONObject orderByField = new JSONObject();
                   orderByField.put("field", req.getString("aggregateBy"));
                   orderByField.put("direction", "ASC");
                   orderBy.put(orderByField);
                   jsonObject.put("orderBy", orderBy);
               }
           }catch (JSONException e){
               logger.error("Exception in request json"+e.getMessage());
               throw e;
           }
           String jsonString = jsonObject.toString();
           logger.info("query-engagement-platform json : " + jsonString);
           return jsonString;

        }
       /**
        * Computes HMAC-SHA256 over the canonical string, keyed with the UTF-8 bytes of the shared
        * secret, and Base64-encodes the 32-byte result into a 44-character string. Any failure is
        * wrapped in RuntimeException.
        */
       private String getAuthHash(String canonicalString) throws Exception {
           String hash = null;
           try {
               hash = Base64.getEncoder().encodeToString(Hashing.
                   hmacSha256(ConfigProperty.webRTCCASSharedSecret.getBytes("UTF-8")).
                   hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
           } catch (Exception e) {
               throw new RuntimeException(e);
           }
           return hash;
       }
       /**
        * Expects {"data":[...]}. Each object in data becomes one element named type, with a child
        * element per key holding the value as text. A JSONException is logged and swallowed, so
        * elements added before it stay in the result.
        */
       private void parse(String response, Element eventResult, String type, Context ctx, ActionRequest req) throws Exception{
           JSONObject jsonObject;
           try{
               jsonObject = new JSONObject(response);
               JSONArray jsonArray = jsonObject.getJSONArray("data");
               // With a session id and subType "clientInfo" (any letter case), entries go through
               // setSessionUserDetail and are named "clientInfos" instead of type.
               if (req.contains(Asset.ID) && req.getString("subType").equalsIgnoreCase("clientInfo")) {
                   setSessionUserDetail(ctx, req,  jsonArray, eventResult);
               }
               else {
                   for(int i =0; i < jsonArray.length(); i++){
                       JSONObject jsonObj = jsonArray.getJSONObject(i);
                       Iterator keyIterator = jsonObj.keys();
                       Element score = new Element(type);
                       while(keyIterator.hasNext()){
                           String key = keyIterator.next().toString();
                           // new Element rejects a key that is not a legal XML name; that
                           // exception is not a JSONException, so it escapes parse and becomes
                           // InternalError in execute.
                           Element keyElement = new Element(key);
                           Object value =  jsonObj.get(key);
                           if (value instanceof java.lang.String){
                               keyElement.addContent(value.toString());
                           } else {
                               // Non-string values use their string form, so numbers and booleans
                               // become their literal text and nested objects or arrays become
                               // JSON text.
                               keyElement.addContent(String.valueOf(value));
                           }
                           score.addContent(keyElement);
                       }
                       eventResult.addContent(score);
                   }
               }
           }catch(JSONException ex){
               logger.error("Parsing exception " + ex.getMessage());
           }
       }
       /**
        * Same conversion as parse, but fills userId from the ticket map when an entry has
        * userTicket and userId is missing or JSON null.
        */
       private void setSessionUserDetail(Context ctx, ActionRequest req, JSONArray jsonArray, Element eventResult) throws Exception{
           Map<String, String> sessionUser = EngagementDashboardManager.getSessionUserDetail(ctx, req.getId(Sco.ID),  req.getId(Asset.ID));
           for(int i =0; i < jsonArray.length(); i++){
               JSONObject jsonObj = jsonArray.getJSONObject(i);
               Element score = new Element("clientInfos");
               if(jsonObj.has("userTicket") && jsonObj.isNull("userId"))
                   jsonObj.put("userId", sessionUser.get(jsonObj.get("userTicket")));
               Iterator keyIterator = jsonObj.keys();
               while(keyIterator.hasNext()){
                   String key = keyIterator.next().toString();
                   Element keyElement = new Element(key);
                   Object value =  jsonObj.get(key);
                   if (value instanceof java.lang.String){
                       keyElement.addContent(value.toString());
                   } else {
                       keyElement.addContent(String.valueOf(value));
                   }
                   score.addContent(keyElement);
               }
               eventResult.addContent(score);
           }
       }
   }

    /**
     * Maps each ticket to the value in the row's SESSION_ID column for the given sco and session.
     * A later row with the same ticket overwrites an earlier one. Errors are logged and swallowed,
     * so the result may be empty or partly filled but is not null.
     */
    public static Map<String, String> getSessionUserDetail(Context ctx, Id scoId, Id assetId){
        Map<String, String > sessionUser = null;
        try {
            sessionUser = new HashMap<>();
            Rows rows = ReportingDAL.getSessionUserWithTicket(ctx, scoId, assetId);
            Iterator<Row> rowIterator = rows.iterator();
            while (rowIterator.hasNext()) {
                Row row = rowIterator.next();
                sessionUser.put(row.getString(Transcript.TICKET), row.getString(Transcript.SESSION_ID));
            }
        }catch(Exception ex){
            logger.info("exception ");
        }
        return sessionUser;
    }

    /**
     * Handles "session-engagement-dashboard-report": reports whether the engagement dashboard is
     * enabled for a room and, when enabled, the minimum session version and whether the latest
     * session is still awaiting platform data.
     */
    private static class SessionEngagementDashboardReport extends ActionHandler {

        @Override
        public String getName() {
            return "session-engagement-dashboard-report";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id scoId = req.getId(Sco.ID);
            Row roomInfo = ctx.fetch(new Sco(scoId));
            // The last argument is the default used when the account-level setting is absent, so
            // the setting is on unless it is explicitly stored as off.
            boolean accountLevelEngagementValue = EventManager.isEngagementDashboardReportEnabled(ctx, scoId,
                FieldName.AF_ENGAGEMENT_DASHBOARD_ACCOUNT_LEVEL, true);

            boolean isWebrtcRoom = false;
            // Any failure reading WebRTC settings leaves isWebrtcRoom false, which disables the
            // feature for this room.
            try {
                Row webRTCInfoForMeeting = ConnectApplicationServerDAL.getWebRTCInfoRow(ctx, roomInfo);
                if(webRTCInfoForMeeting != null && webRTCInfoForMeeting.getBoolean("webrtc-option-is-selected")) {
                    isWebrtcRoom = true;
                }
            }
            catch (Exception e)
            {

            }

            // All three are required: the global switch, the account-level setting and a room with
            // the WebRTC option selected.
            boolean featureEnabled = ConfigProperty.enabledEngagementDashboard && accountLevelEngagementValue && isWebrtcRoom;

            // The row always carries "enabled"; minVersion and waitingForPlatformVersion are added
            // only when the feature is enabled.
            Row engagementDashboardReport = Row.emptyRow();
            engagementDashboardReport.set("enabled", featureEnabled);
            if(featureEnabled){
                final long scoMaxVersion = ScoDAL.getMaxVersion(ctx, scoId , ScoAsset.TYPE_FCS_MEETING);
                // Without a stored value the minimum version is one past the latest, e.g. max
                // version 7 gives minVersion 8.
                long engagementDashboardMinVersion = getEngagementSessionMinVersion(ctx, scoId,
                    FieldName.AF_ENGAGEMENT_SESSION_MIN_VERSION, scoMaxVersion + 1);
                engagementDashboardReport.set("minVersion", engagementDashboardMinVersion);

                try {
                    // waitingForPlatformVersion is set to the latest version when that session has
                    // no end date or ended less than platformWaitingTime minutes ago; e.g. end
                    // 10:00 with a 15-minute wait sets it at 10:10 but not at 10:20.
                    Row assetRow = ReportingDAL.getMeetingAssetForVersion(ctx, scoId, scoMaxVersion);
                    Date endDate = assetRow.getDate(Asset.DATE_END);
                    if (endDate == null) {
                        engagementDashboardReport.set("waitingForPlatformVersion", scoMaxVersion);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(endDate);
                        calendar.add(Calendar.MINUTE, ConfigProperty.platformWaitingTime);
                        Date newEndDate = calendar.getTime();
                        final Date now = new Date();
                        if (newEndDate.after(now)) {
                            engagementDashboardReport.set("waitingForPlatformVersion", scoMaxVersion);
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }


            }

            resp.add("engagement-session-dashboard-report", engagementDashboardReport);
        }
    }

    /**
     * Reads the stored field's "value" as the minimum version; returns defaultValue when the
     * global engagement switch is off or the lookup fails.
     */
    private static long getEngagementSessionMinVersion(Context ctx, Id scoId, String fieldId, long defaultValue) {
        long engagementSessionMinVersion = defaultValue;
        if(ConfigProperty.enabledEngagementDashboard) {
            try {
                Row versionRow = ACLDAL.getAclFieldValueById(ctx, scoId, fieldId);
                engagementSessionMinVersion = versionRow.getLong("value");
            } catch (Exception e) {
                logger.info("Engagement session min version not found.");
            }
        }
        return engagementSessionMinVersion;
    }
}
