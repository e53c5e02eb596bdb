/*
 * Handles the "process-cas-event" action, which receives callbacks from CAS and picks a branch by
 * the request's eventId. For most events it first loads the channel-ticket row to find the meeting
 * sco and asset. It then forwards the request once to the meeting's primary host if that is not
 * this server, or does the work locally. Local work stores state through the DAL classes and
 * dispatches a follow-up action in a fresh Context that is always closed. Edit and replace events
 * carry the recording sco directly, skip the ticket lookup, and end by trying to release the
 * recording sco lock keyed by requestTs. Two small nested handlers serve CAS tokens and WebRTC
 * info.
 */
package com.adobe.connect.webrtc;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetChannelTicket;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CASActionHandler extends ActionHandler {
    /**
     * Shared with the nested handlers, which log through it as well.
     */
    static final Logger logger = LogManager.getLogger(CASActionHandler.class);
    
    static {
        // Runs once, when the class is first loaded, and constructs one instance of each nested
        // handler alongside the outer one built in initialize().
        new WebRTCInfo();
        new MeetingCasJwt();
    }
    
    /**
     * Any Throwable from the constructor is logged and swallowed, so a failure here never
     * propagates to the caller.
     */
    public static void initialize() {
        try {
            new CASActionHandler();
        } catch (Throwable e) {
            logger.error("error on init", e);
        }
    }
    
    /**
     * This name is also the action that routeToServer calls on another host, so a forwarded
     * request lands back in this same execute method there.
     */
    public String getName() { return "process-cas-event"; }
    public int getUpdate() { return 2; }
    public long getAccess() { return 0; }
    public String getModuleId() { return "MEETING"; }
    
    /**
     * Looks up the meeting sco's "primary-host-id" and delegates to routeToServer. It returns null
     * when this server should handle the event, or the host name when the request was forwarded.
     */
    private String routeToCorrectServer(Context ctx, Id scoId, ActionRequest req, ActionResponse resp) throws Exception {
        String activeHostId = CommServerDAL.getHostIds(ctx, scoId).getString("primary-host-id");
        return routeToServer(ctx, activeHostId, req);
    }
    
    /**
     * Routing rules: a null host id throws ActiveHostNotFoundStopRecording, which only the
     * cmsRecordingReady branch catches. A host id equal to this server's database id (compared as
     * decimal strings) returns null. Otherwise the request is forwarded exactly once. Example:
     * local id "12", primary "15": reRoutedFrom=12 is set and the call goes to host 15, where the
     * ids match and it returns null. If host 15 still saw another host, the reRoutedFrom marker
     * makes it throw instead of bouncing the request again.
     */
    private String routeToServer(Context ctx, String hostId, ActionRequest req) throws Exception {
    	if (hostId == null)
    		throw new StatusException.ActiveHostNotFoundStopRecording();
    	if (hostId.equals(Long.toString(ConfigProperty.hostId.getDatabaseId())))
            return null;
        if (req.contains("reRoutedFrom"))
            throw new Exception("this request has already been routed from " + req.getString("reRoutedFrom"));
        String hostTicket = Scheduler.getHostInfo(hostId, Host.TICKET);
        String hostName = Scheduler.getHostInfo(hostId, Host.NAME);
        // Must be set before callAction so the receiving host sees the marker and will not forward
        // a second time.
        req.set("reRoutedFrom", ConfigProperty.hostId.getDatabaseId());
        ClusterHandler.callAction(ctx, hostName, hostTicket, "process-cas-event", req);
        return hostName;
    }

    /**
     * Accepts the recording sco only if its decimal database id appears exactly in the ticket's
     * comma-separated RECORDING_SCO_IDS. Empty pieces such as in "101,,205," are skipped. A null
     * list, or no exact string match, throws with the list of valid ids in the message.
     */
    private void validateRecordingScoId(Row channelTicket, Id scoId) throws Exception {
        String recordingScoIds = channelTicket.getString(AssetChannelTicket.RECORDING_SCO_IDS);
        if (recordingScoIds != null) {
            for (String s : recordingScoIds.split(","))
                if (!s.isEmpty())
                    if (s.equals(Long.toString(scoId.getDatabaseId())))
                        return;
        }
        throw new Exception("recording sco id " + scoId.getDatabaseId() + " is invalid for channelTicket for asset id "
                + channelTicket.getString(AssetChannelTicket.ASSET_ID) + ", valid ids: " + recordingScoIds);
    }
    
    /**
     * Reads the sco's AF_CAS_DELIVERED_RECORDING ACL field. A missing row (NoData) or a null value
     * both count as false, and only a true result is logged. The field is written by
     * processCASRecordingStartedResponse.
     */
    public static boolean isCASDeliveredSco(Context ctx, Id scoId) throws Exception {
        boolean result = false;
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_CAS_DELIVERED_RECORDING);
             result = (row.isNull(AclField.VALUE)) ? false :
                row.getBoolean(AclField.VALUE);
        } catch (StatusException.NoData ex) {
            //leave as false
        }
        if (result)
            logger.info("sco-id={} is CAS delivered SCO", scoId.getDatabaseId());
        return result;
    }
    
    /**
     * Same pattern for the account-level AF_CREATE_CAS_DELIVERED_RECORDINGS field. The account
     * value wins when present, and a missing row or null value falls back to the
     * webRTCCreateCASDeliveredRecordings config default.
     */
    public static boolean canCreateCASDeliveredRecordings(Context ctx, Id accountId) throws Exception {
        boolean result;
        boolean defaultValue = ConfigProperty.webRTCCreateCASDeliveredRecordings;
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_CREATE_CAS_DELIVERED_RECORDINGS);
            result = (row.isNull(AclField.VALUE)) ? defaultValue :
                row.getBoolean(AclField.VALUE);
        }  catch (StatusException.NoData ex) {
            result = defaultValue;
        }
        return result;
    }
    
    /**
     * Throws when the asset on the channel ticket is not the sco's latest asset, meaning the
     * ticket belongs to an older version of the meeting. cmsRecordingStarted and CASRecordingEvent
     * catch this and may terminate the recording, while cmsCaptioningStarted lets it fail the
     * whole request.
     */
    private void verifyThatAssetIsForLatestMeetingVersion(Context ctx, Id scoId, Id assetId) throws Exception {
        Id currentAssetId = ConnectApplicationServerDAL.getLatestScoAssetId(ctx, scoId);
        if (currentAssetId.getDatabaseId() != assetId.getDatabaseId())
            throw new Exception("wrong asset Id, expecting " + assetId.getDatabaseId() + ", but latest asset id is "
                    + currentAssetId.getDatabaseId());
    }
    
    protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
        try {
            // Read for every event, including edit and replace, which pass it on to the recording
            // processor even though they skip the ticket lookup.
            String channelTicket = req.getString("channelTicket");
            
            //XRequestId is an id to identify the request in the logs
            String xRequestId = req.getStringValue("xRequestId");
            // xRequestId is used only to correlate log lines, and the placeholder text stands in
            // for it in later messages when CAS omits it.
            if (xRequestId != null)
                logger.info("{} CAS event: {}", xRequestId, req.toQueryString());
            else
                xRequestId = "(xRequestId not provided)";
            Row row = null;
            Id assetId = null;
            Id scoId = null;
            String eventId = req.getString("eventId");
            // These three events carry recordingScoId themselves, so row, assetId and scoId stay
            // null for them and their branches must not use those values.
            if (!(eventId.equalsIgnoreCase("cmsRecordingEditReady") || eventId.equalsIgnoreCase("cmsRecordingUploadUrlReady")
            		|| eventId.equalsIgnoreCase("cmsReplaceRecordingReady"))) {
                // The row is kept for validateRecordingScoId in the recording branches.
                row =  ConnectApplicationServerDAL.getChannelTicket(ctx, channelTicket);
                assetId =  row.getId(AssetChannelTicket.ASSET_ID);
                scoId = row.getId(AssetChannelTicket.SCO_ID);
            }
            String routedToServer = null;
            // Variables declared in one case share the switch block's scope, so later cases reuse
            // recordingScoId, duration, aCtx and others by assignment without redeclaring them.
            switch (eventId) {
                case "meetingClusterSelected":
                    String casServerApiUrl = req.getString("casServerApiUrl");
                    String casClientApiUrl = req.getString("casClientApiUrl");
                    logger.info("received CAS urls {}, server: {}, client: {}", xRequestId, casServerApiUrl, casClientApiUrl);
                    // Routing happens before the URLs are stored, so only the host that handles
                    // the meeting writes them.
                    routedToServer = routeToCorrectServer(ctx, scoId, req, resp);
                    if (routedToServer != null) {
                    	logger.info("{} event re-routed to correct server: {}", xRequestId, routedToServer);
                        break;
                    }
                    
                    ConnectApplicationServerDAL.setCasUrlForChannelTicket(ctx, channelTicket, casServerApiUrl, casClientApiUrl);
                    
                    //now that the data is in the appserver, dispatch this to the meeting-core action handler
                    Context aCtx = new Context("cas-client-api-url-received");
                    // A separate Context is used for the dispatch and is closed in finally whether
                    // or not the dispatch succeeds.
                    try {
                        ActionRequest clientApiReceived = new ActionRequest(new HashMap<>(), aCtx);
                        clientApiReceived.set(Sco.ID, scoId);
                        clientApiReceived.set("casClientApiUrl", casClientApiUrl);
                        ActionResponse response = new ActionResponse();
                        aCtx.dispatch("cas-client-api-url-received", clientApiReceived, response);
                    } catch (Throwable e) {
                        logger.warn("{} ignoring race condition sending event to meeting core on startup; client polling will fix: {}", xRequestId, e.toString());
                    } finally {
                        aCtx.close();
                    }
                    
                    break;
                    
                case "cmsRecordingStarted":
                    // verify that asset is same as latest sco version asset Id
                    try {
                        // The version check comes before routing, so a stale asset is terminated
                        // by whichever host received the event.
                        verifyThatAssetIsForLatestMeetingVersion(ctx, scoId, assetId);
                    } catch (Exception e) {
                        logger.error("Exception in startRecording ", e);
                        Id recordingScoId = req.getId("recordingScoId");
                        // Passing "cmsRecordingStarted" makes terminateRecording send status "A",
                        // and the break skips routing and all start processing.
                        terminateRecording("cmsRecordingStarted", channelTicket, recordingScoId);
                        break;
                    }
                    
                    routedToServer = routeToCorrectServer(ctx, scoId, req, resp);
                    if (routedToServer != null) {
                        logger.info("{} event re-routed to correct server: {}", xRequestId, routedToServer);
                        break;
                    }
                    
                    Date recordingStartTime = CASEventManager.parseCASDate(req.getString("cmsRecordingStartTime"));
                    Id recordingScoId = req.getId("recordingScoId");
                    // Runs after routing and throws if the recording sco is not listed on the
                    // channel ticket.
                    validateRecordingScoId(row, recordingScoId);
                    
                    // True only for the string "true" in any letter case; a missing value gives
                    // false because equalsIgnoreCase(null) is false.
                    boolean isCASDeliveredRecording = Boolean.TRUE.toString().equalsIgnoreCase(req.getStringValue("isCASDeliveredRecording"));
                    
                    //mark the recording sco and dispatch this to the meeting-core action handler
                    processCASRecordingStartedResponse(ctx, scoId, recordingScoId, recordingStartTime, isCASDeliveredRecording);
                    
                    break;
                    
                // Unlike the other events, a missing primary host does not fail here. The handler
                // instead looks up the AssetHost with READY status for this asset and routes to
                // that host. If its HOST_ID is null, routeToServer throws again.
                case "cmsRecordingReady":
                	try {
                		routedToServer = routeToCorrectServer(ctx, scoId, req, resp);
                	} catch (StatusException.ActiveHostNotFoundStopRecording e) {

                        logger.warn("Error in routeToCorrectServer for scoId: {}", scoId.getDatabaseId(), e);

                		AssetHost assetHost = new AssetHost(assetId);
                		assetHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);

                        Row assetHostRow = ctx.fetch(assetHost);

                        String assetHostId = assetHostRow.getString(AssetHost.HOST_ID);

                        routedToServer = routeToServer(ctx, assetHostId, req);

                	}
                    if (routedToServer != null) {
                        logger.info("{} event re-routed to correct server: {}", xRequestId, routedToServer);
                        break;
                    }
                    
                    // CAS reported the recording is ready
                    recordingScoId = req.getId("recordingScoId");
                    String duration = req.getString("duration");
                    String byteCount = req.getString("byteCount");
                    
                    validateRecordingScoId(row, recordingScoId);
                    
                    // The delivered flag comes from the ACL field set when recording started, not
                    // from this request.
                    isCASDeliveredRecording = isCASDeliveredSco(ctx, recordingScoId);
                    
                    if (isCASDeliveredRecording) {
                        CASRecordingProcessor.processCASRecording(recordingScoId, duration, byteCount);
                        
                        // a CAS delivered recording has no downloadUrl; clear its pending status
                        if (req.getStringValue("downloadUrl") == null) {
                            try {
                                ConnectApplicationServerDAL.clearWebRTCRecordingPendingStatus(ctx, recordingScoId);
                            } catch (StatusException.NoData ex) {
                                logger.warn("{} recording with recordingScoId={} had no pending actions during cmsRecordingReady event", xRequestId, recordingScoId.getDatabaseId());
                            }
                        } else {
                            logger.error("{} wrong parameters for cmsRecordingReady event: CAS delivered recording should not have downloadUrl", xRequestId);
                            throw new StatusException.Invalid.NotAllowed("downloadUrl", 0);
                        }
                    } else {
                        // The non-delivered path requires downloadUrl, base64Sha256Digest and
                        // recordingJobId; lastRecInstance is optional and passed as null when
                        // absent.
                        String downloadUrl = req.getString("downloadUrl");
                        String sha256Digest = req.getString("base64Sha256Digest");
                        String recordingJobId = req.getString("recordingJobId");
                        String lastRecInstance = req.contains("lastRecInstance") ? req.getString("lastRecInstance") : null;
                        CASRecordingProcessor.processCASRecording(downloadUrl, sha256Digest, recordingScoId, channelTicket, 
                        		recordingJobId, duration, byteCount, lastRecInstance);
                    }
                    
                    break;
                    
                case "CASSipEvent":
                    String correctServer = routeToCorrectServer(ctx, scoId, req, resp);
                    if (correctServer != null) {
                        logger.info("{} event re-routed to correct server: {}", xRequestId, correctServer);
                        break;
                    }
                    aCtx = new Context("CASSipEvent");
                    try {
                        ActionResponse response = new ActionResponse();
                        // The original CAS request, with every parameter it carries, is dispatched
                        // with sco-id added.
                        req.set("sco-id", scoId);
                        aCtx.dispatch("process-cas-sip-event", req, response);
                    } finally {
                        aCtx.close();
                    }
                    break;
                case "CASRecordingEvent":
                    // Here routing comes before the version check, the reverse of
                    // cmsRecordingStarted.
                    routedToServer = routeToCorrectServer(ctx, scoId, req, resp);
                    if (routedToServer != null) {
                        logger.info("{} event re-routed to correct server: {}", xRequestId, routedToServer);
                        break;
                    }

                    try {
                        verifyThatAssetIsForLatestMeetingVersion(ctx, scoId, assetId);
                    } catch (Exception e) {
                        logger.error("Exception in casRecording event ", e);
                        String eventName = req.getString("eventName");
                        //start and stop events are still dispatched without terminating the recording
                        if (!"start".equals(eventName) && !"stop".equals(eventName)) {
                            recordingScoId = req.getId("recordingScoId");
                            terminateRecording("cmsRecordingStarted", channelTicket, recordingScoId);
                            break;
                        }
                    }

                    Context bCtx = new Context("CASRecordingEvent");
                    try {
                        ActionResponse response = new ActionResponse();
                        req.set("sco-id", scoId);
                        bCtx.dispatch("process-cas-recording-event", req, response);
                    } finally {
                        bCtx.close();
                    }

                    break;
                case "cmsRecordingEditReady":
                    // When isSuccessful is false the code throws into the catch below, so the
                    // finally block still releases the lock.
                    boolean status = req.getBoolean("isSuccessful");
                    recordingScoId = req.getId("recordingScoId");
                    duration = req.getString("duration");
                    byteCount = "-1"; //byteCount is not reported for edited recordings
                    Long accountId = req.getLong("account-id");

                    // Evaluated before the try, so a failure here leaves the finally block, and
                    // its lock release, unreached.
                    isCASDeliveredRecording = isCASDeliveredSco(ctx, recordingScoId);
                    
                    try {
                        //If the request fails
                        if (!status) {    
                            throw new Exception("Editing failed");
                        }
                        Row recProcess = ACLDAL.getAclFieldValueById(ctx, recordingScoId, FieldName.AF_RECORDING_PROCESS_TS);
                        // A null stored timestamp counts as 0. A mismatch with requestTs is only
                        // warned about and editing continues, unlike cmsReplaceRecordingReady,
                        // which stops.
                        Long processTs = recProcess.isNull("value") ? 0 : recProcess.getLong("value");
                    
                        Long requestTs = req.getLong("requestTs");
                        if (!processTs.equals(requestTs))
                            logger.warn("Request Timestamp does not match locked Request Id.");
                        
                        //In case of recording editing pending, the duration value might be empty. In those cases we set it 0 by default.
                        duration = duration.isEmpty() ? "0" : duration;
                        
                        //Formatting duration from ms to standard HH:MM:SS format.
                        float dur = Integer.parseInt(duration); //ms
                        int recordingDuration = Math.round(dur/1000); //seconds
                        String formattedDuration = (new Formatter()).format("%02d:%02d:%02d", recordingDuration / 3600, (recordingDuration / 60) % 60, recordingDuration % 60).toString();
                        
                        boolean isCaptioningPresent = req.getBoolean("isCaptioningPresent");

                        // Absent downloadUrl becomes "", and an absent digest gives a null
                        // reference rather than an empty Optional.
                        String downloadUrl = req.contains("downloadUrl") ? req.getString("downloadUrl") : "";
                        Optional<String> sha256Digest = req.contains("base64Sha256Digest") ? Optional.of(req.getString("base64Sha256Digest")) : null;
                        String recordingJobId = req.getString("recordingJobId");
                        String lastRecInstance = req.contains("lastRecInstance") ? req.getString("lastRecInstance") : null;
                        // The sco edit request is built here but executed by
                        // processCASEditRecording together with its response object.
                        ActionRequest sco_edit_req = new ActionRequest(new HashMap<>(), ctx);
                        ActionResponse sco_edit_res = new ActionResponse();

                        sco_edit_req.set("sco-id", recordingScoId);
                        sco_edit_req.set("edit-info", true);
                        sco_edit_req.set("version", req.getLong("version"));
                        sco_edit_req.set("edited-duration", formattedDuration);
                        sco_edit_req.set("cas-edit-recording", true);
                    
                        CASRecordingProcessor.processCASEditRecording(ctx, downloadUrl, sha256Digest, recordingScoId, req.getLong("version"),
                                channelTicket, recordingJobId, formattedDuration, byteCount, sco_edit_req, sco_edit_res,
                                isCASDeliveredRecording, isCaptioningPresent, lastRecInstance);
                        
                        // For CAS-delivered recordings, the previous version is queued for
                        // deletion; for example, version 4 queues deletion of version 3.
                        if (isCASDeliveredRecording) {
                            //delete the previous version
                            CASEventQueue.sendCASEditRecordingVersionDeleteEvent(accountId, recordingScoId.getDatabaseId(), req.getLong("version") - 1);
                        }
                    } catch (Throwable e) {
                        logger.error("{} error in handling cmsRecordingEditDone event: {}", xRequestId, e);
                        break;
                    } finally {
                        //Release the recording sco lock so other threads can work on the scoId.
                        recordingScoId = req.getId("recordingScoId");
                        Long requestTs = req.getLong("requestTs");
                        CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, requestTs);
                    }
                    
                    break;
                case "cmsReplaceRecordingReady":
                    status = req.getBoolean("isSuccessful");
                    Long requestTs = req.getLong("requestTs");
                    recordingScoId = req.getId("recordingScoId");
                    duration = req.getString("duration");
                    Long newVersion = req.getLong("newVersion");
                    
                    // A failed replace releases the lock at once and does nothing else.
                    if (!status) {
                        logger.error("CMS-REPLACE-RECORDING-EVENT sco: {}, requestTs: {}, newVersion: {} - Recording replace by cas failed, releasing the lock", 
                                recordingScoId.getDatabaseId(), requestTs, newVersion);
                        CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, requestTs);
                        break;
                    }

                    Row recProcessTs = ACLDAL.getAclFieldValueById(ctx, recordingScoId, FieldName.AF_RECORDING_PROCESS_TS);
                    Long processTs = recProcessTs.isNull("value") ? 0 : recProcessTs.getLong("value");
                    // If the stored lock timestamp differs from requestTs, the branch stops
                    // without releasing, leaving that lock to the request that owns it.
                    if (!processTs.equals(requestTs)) {
                        logger.warn("CMS-REPLACE-RECORDING-EVENT sco: {}, requestTs: {}, newVersion: {}, lock: {} - Request Timestamp does not match lock", 
                                recordingScoId.getDatabaseId(), requestTs, newVersion, processTs);
                        break;
                    }
                    
                    //In case of recording replacing pending, the duration value might be empty. In those cases we set it 0 by default.
                    duration = duration.isEmpty() ? "0" : duration;
                    
                    //Formatting duration from ms to standard HH:MM:SS format.
                    float dur = Float.parseFloat(duration); //ms
                    int recordingDuration = Math.round(dur/1000); //seconds
                    String formattedDuration = (new Formatter()).format("%02d:%02d:%02d", recordingDuration / 3600, (recordingDuration / 60) % 60, recordingDuration % 60).toString();
                    logger.info("CMS-REPLACE-RECORDING-EVENT sco: {}, requestTs: {}, newVersion: {}, duration: {}", 
                            recordingScoId.getDatabaseId(), requestTs, newVersion, formattedDuration);

                    ActionRequest sco_replace_req = new ActionRequest(new HashMap<>(), ctx);
                    ActionResponse sco_replace_res = new ActionResponse();
                    sco_replace_req.set("sco-id", recordingScoId);
                    sco_replace_req.set("newVersion", newVersion.toString());
                    sco_replace_req.set("replaced-duration", formattedDuration);
                    sco_replace_req.set("cas-replace-recording", true);
                    sco_replace_req.set("replace-info", true);
                    
                    // Receives both the original CAS request and the built sco request, and the
                    // lock is freed only after this call returns.
                    CASRecordingProcessor.processCASReplaceRecording(ctx, req, recordingScoId, true, newVersion, formattedDuration, 
                            sco_replace_req, sco_replace_res);
                    
                    logger.info("CMS-REPLACE-RECORDING-EVENT sco: {}, requestTs: {}, newVersion: {} - Freeing the lock after successful replace", 
                            recordingScoId.getDatabaseId(), requestTs, newVersion);
                    CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, requestTs);
                    
                    break;
                case "cmsCaptioningStarted":
                    // A stale asset here throws straight out of execute; no termination is
                    // attempted.
                    verifyThatAssetIsForLatestMeetingVersion(ctx, scoId, assetId);

                    String routedCaptioningEventToServer = routeToCorrectServer(ctx, scoId, req, resp);
                    if (routedCaptioningEventToServer != null) {
                        logger.info("{} event re-routed to correct server: {}", xRequestId, routedCaptioningEventToServer);
                        break;
                    }
                    String captionToken = req.getString("captionToken");
                    String roomId = req.getString("roomId");
                    processCASCaptioningStartedResponse(ctx, scoId, captionToken, roomId);

                    break;
                default:
                    // Any eventId not matched exactly by a case, including one that skipped the
                    // ticket lookup, ends here.
                    throw new Exception(xRequestId + " unhandled eventId: " + eventId);
                
            }
        } catch(Throwable e) {
            // Every failure, including deliberate StatusExceptions such as NotAllowed or
            // ActiveHostNotFoundStopRecording, reaches the caller as InternalError carrying the
            // original cause.
            throw new StatusException.InternalError(e);
        }
    }

    /**
     * Writes AF_USE_WEBRTC_AUDIO_VIDEO, and optionally AF_CAS_DELIVERED_RECORDING, on the
     * recording sco through the caller's ctx, then notifies the meeting-core handler. The
     * delivered flag set here is what isCASDeliveredSco reads for later ready and edit events.
     */
    public static void processCASRecordingStartedResponse(Context ctx, Id meetingScoId, Id recordingScoId,
        Date casRecordingStartTime, boolean isCASDeliveredRecording) throws Exception {
        // set ACL value for recording as being processed by WebRTC
        AclField field = new AclField();
        field.set(AclField.ID, recordingScoId);
        field.set(AclField.FIELD_ID, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
        field.set(AclField.VALUE, "true");
        ctx.update(field);
        // and mark cas delivered if required
        if (isCASDeliveredRecording) {
            AclField field2 = new AclField();
            field2.set(AclField.ID, recordingScoId);
            field2.set(AclField.FIELD_ID, FieldName.AF_CAS_DELIVERED_RECORDING);
            field2.set(AclField.VALUE, "true");
            ctx.update(field2);
        }

        //now that the data is in the appserver, dispatch this to the meeting-core action handler
        Context aCtx = new Context("cas-recording-started");
        try {

            boolean isScoAborted = false;
            try {
                // If the recording sco no longer exists, the start is treated as aborted. The ACL
                // updates above are kept, but no dispatch is sent.
                aCtx.fetch(new Sco(recordingScoId));
            } catch (StatusException.NoData ex) {
                isScoAborted = true;
            }

            if (isScoAborted) {
                logger.info("Ignoring cas-recording-started due to aborted sco...");
                return;
            }

            ActionRequest casRecordingStart = new ActionRequest(new HashMap<>(), aCtx);
            casRecordingStart.set(Sco.ID, meetingScoId);
            casRecordingStart.set("recordingScoId", recordingScoId);
            // The start time is sent as epoch milliseconds.
            casRecordingStart.set("recordingStartTime", casRecordingStartTime.getTime());
            ActionResponse response = new ActionResponse();
            aCtx.dispatch("cas-recording-started", casRecordingStart, response);
        } finally {
            aCtx.close();
        }
    }

    /**
     * Forwards the caption token and room id for the meeting sco in its own Context, closed in
     * finally.
     */
    public static void processCASCaptioningStartedResponse(Context ctx, Id meetingScoId, String captionToken,
                                                          String roomId) throws Exception {
        //dispatch this to the meeting-core action handler
        Context aCtx = new Context("cas-captioning-started");
        try {
            ActionRequest casCaptioningStart = new ActionRequest(new HashMap<>(), aCtx);
            casCaptioningStart.set(Sco.ID, meetingScoId);
            casCaptioningStart.set("captionToken", captionToken);
            casCaptioningStart.set("roomId", roomId);
            ActionResponse response = new ActionResponse();
            aCtx.dispatch("cas-captioning-started", casCaptioningStart, response);
        } finally {
            aCtx.close();
        }
    }

    /**
     * Sends status "A" when eventName is "cmsRecordingStarted" and "D" for any other name. Both
     * callers in this class pass "cmsRecordingStarted", so they always send "A".
     */
    public static void terminateRecording(String eventName, String channelTicket, Id scoId) throws Exception {
        Context aCtx = new Context(eventName);
        try {
            ActionResponse response = new ActionResponse();
            ActionRequest request = new ActionRequest(new HashMap<>(), aCtx);
            request.set("status", "cmsRecordingStarted".equals(eventName) ? "A" : "D");
            request.set("channel-ticket", channelTicket);
            request.set("sco-id", scoId);
            aCtx.dispatch("meeting-register-recording", request, response);
        } finally {
            aCtx.close();
        }
    }

    /**
     * A token for CAS holding the caller's claims (the room's, with its channel-ticket;
     * recording-upload-url-jwt's upload claims), valid for exp seconds: "tokens", empty while JWT
     * inbound auth is disabled.
     */
    static class MeetingCasJwt extends ActionHandler {
        public String getName() { return "meeting-cas-jwt"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 5; }
        public String getModuleId() { return "MEETING"; }
        /**
         * Every request parameter except exp, action, ticket and caller-ticket is copied into the
         * claims as a string.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Map<String, Object> claims = new HashMap<>();
            for (String name : req.getMap().keySet())
                if (!List.of("exp", "action", "ticket", "caller-ticket").contains(name))
                    claims.put(name, req.getString(name));
            // Lifetime in seconds from now: exp=300 yields a token expiring 300 seconds after this
            // call, and without exp the configured upload JWT lifetime is used.
            long exp = req.contains("exp") ? req.getLong("exp") : ConfigProperty.webrtcRecordingUploadCasJwtExpSecs;
            List<Row> tokens = new ArrayList<>();
            // create returns an Optional, so "tokens" holds one row or none.
            CasJwtToken.create(claims, Instant.now().plusSeconds(exp)).ifPresent(t -> tokens.add(Row.emptyRow().set("value", t)));
            resp.add("tokens", "token", Rows.getRows(tokens));
        }
    }

    /**
     * Registered under module "SCO", unlike the "MEETING" handlers above.
     */
    static class WebRTCInfo extends ActionHandler {
        @Override
        public String getName() { return "webrtc-info"; }
        @Override
        public int getUpdate() { return 1; }
        @Override
        public long getAccess() { return 5; }
        @Override
        public String getModuleId() { return "SCO"; }
        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Logs the whole request and returns a "webrtc-info" element only when the DAL finds a
            // row.
            logger.info("webrtc-info: " + req);
            Row webRTCInfo = ConnectApplicationServerDAL.getWebRTCInfoRow(ctx, req);
            if (webRTCInfo != null)
                resp.add("webrtc-info", webRTCInfo);
        }
    }
}
