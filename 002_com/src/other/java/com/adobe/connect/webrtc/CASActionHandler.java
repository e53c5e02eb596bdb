/*
 * Handles the "process-cas-event" action that CAS calls back with. It looks up the channel ticket
 * in the request to find the meeting sco and asset, then switches on eventId. For
 * meetingClusterSelected, cmsRecordingStarted and CASSipEvent it first checks whether this host is
 * the meeting's primary host; if not, it forwards the request once to that host and stops. Other
 * work is stored here, handed to CASRecordingProcessor, or re-dispatched as another action in a
 * new Context that a finally block closes. Every failure is rethrown as an InternalError status,
 * and a nested handler answers "webrtc-info" requests.
 */
package com.adobe.connect.webrtc;

import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetChannelTicket;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;

import java.util.Date;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * action handler that handles events from CAS:
 *
 * meetingClusterSelected
 * cmsRecordingStarted
 * cmsRecordingReady
 * CASSipEvent
 * CASRecordingEvent
 */
public class CASActionHandler extends ActionHandler
{
	static final Logger logger = LogManager.getLogger(CASActionHandler.class);
	
	
	/**
	 * Builds a WebRTCInfo when the class loads; the instance is not kept, so any lasting effect
	 * comes from the ActionHandler constructor.
	 */
	static
	{
		WebRTCInfo webRTCInfo = new WebRTCInfo();
	}
	
	
	public static void initialize()
	{
		try
		{
			// The instance is discarded and any Throwable is only logged, so callers of initialize
			// never see a failure.
			CASActionHandler handler = new CASActionHandler();
		}
		catch(Throwable e)
		{
			logger.error("error on init", e);
		}
	}
	

	@Override
	public String getName() 
	{
		return "process-cas-event";
	}

	@Override
	public int getUpdate() 
	{
		return 2;
	}

	@Override
	public long getAccess() 
	{
		return 0L;
	}

	@Override
	public String getModuleId()
	{
		return "MEETING";
	}

	
	/**
	 * if the cas event was for the wrong di, we have to find the right one and call the right one 
	 */
	private String routeToCorrectServer(Context ctx, Id scoId, ActionRequest req, ActionResponse resp) throws Exception
	{
		// A null primary host id means the meeting has no active host, and the event cannot be
		// processed anywhere.
		String activeHostId = CommServerDAL.getHostIds(ctx, scoId).getString("primary-host-id");
		if (activeHostId == null)
			throw new Exception("no active host found for sco " + scoId);
		
		// Compares against this host's database id as a decimal string; a match returns null,
		// which tells callers to process the event locally.
		if (activeHostId.equals(Long.toString(ConfigProperty.hostId.getDatabaseId())))
			return null;
		
		// this is the NON-active host; a request may only be re-routed once
		if (req.contains("reRoutedFrom"))
			throw new Exception("this request has already been routed from " + req.getString("reRoutedFrom"));
		
		
		// The active host's ticket and name are looked up by its id and passed to
		// ClusterHandler.callAction for the forwarded call.
		String hostTicket = Scheduler.getHostInfo(activeHostId, Host.TICKET);
		String hostName = Scheduler.getHostInfo(activeHostId, Host.NAME);

		// Marks the request with this host's id so that if the receiving host also finds it is not
		// primary, it throws instead of forwarding again and looping.
		req.set("reRoutedFrom", ConfigProperty.hostId.getDatabaseId());
		ClusterHandler.callAction(ctx, hostName, hostTicket, "process-cas-event", req);
		// A non-null return means the event was handled elsewhere; every caller logs it and
		// returns without local processing.
		return hostName;
	}
	
	
	/**
	 * the recording sco id must be one of the recording sco ids stored on the channel ticket
	 */
	private void validateRecordingScoId(Row channelTicket, Id scoId) throws Exception
	{
		// The ids are stored as a comma-separated list. For example, "12,,34" with sco 34 splits
		// into "12", "", "34"; the empty entry is skipped and "34" matches. A null list or no
		// match falls through to the exception, which includes the list.
		String recordingScoIds = channelTicket.getString(AssetChannelTicket.RECORDING_SCO_IDS);
		if (recordingScoIds != null)
		{
			for(String s : recordingScoIds.split(","))
			if (!s.isEmpty() && s.equals(Long.toString(scoId.getDatabaseId())))
				return;
		}
		
		throw new Exception("recording sco id " + scoId.getDatabaseId() +" is invalid for channelTicket for asset id " + channelTicket.getString(AssetChannelTicket.ASSET_ID)
			+ ", valid ids: " + recordingScoIds);
	}
	
	/**
	 * if the asset id isn't for the latest version, someone swapped it out on us and we should just bail.
	 */
	private void verifyThatAssetIsForLatestMeetingVersion(Context ctx, Id scoId, Id assetId) throws Exception
	{
		Id currentAssetId = ConnectApplicationServerDAL.getLatestScoAssetId(ctx, scoId);
		// Compares raw database ids, not Id objects, so two equal ids held in different Id
		// instances still count as the same asset.
		if (currentAssetId.getDatabaseId() != assetId.getDatabaseId())
			throw new Exception("wrong asset Id, expecting " +assetId +", but latest asset id is " + currentAssetId);
	}
	
	
	
    @Override
    protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
    	try
		{
			String channelTicket = req.getString("channelTicket");
			
			// xRequestId is only used for correlation in logs; when it is absent the placeholder
			// text appears in later logs and in the unhandled-event message.
			String xRequestId = req.getStringValue("xRequestId");
			
    		if (xRequestId != null)
    			logger.info("{} CAS event: {}", xRequestId, req.toQueryString());
    		else
    			xRequestId = "(xRequestId not provided)";
			
			// Every event needs the ticket row, because the sco and asset ids used by each branch
			// come only from it.
			Row row = ConnectApplicationServerDAL.getChannelTicket(ctx, channelTicket);
			Id assetId = row.getId(AssetChannelTicket.ASSET_ID);
			Id scoId = row.getId(AssetChannelTicket.SCO_ID);	
			
			String eventId = req.getString("eventId");
			
			// A missing eventId makes the string switch throw NullPointerException, which the
			// outer catch turns into an InternalError.
			switch (eventId)
			{
				// store the CAS urls and tell the meeting core about the client api url
				case "meetingClusterSelected":
					
					String casServerApiUrl = req.getString("casServerApiUrl");
					String casClientApiUrl = req.getString("casClientApiUrl");
					
					logger.info("received CAS urls {}, server: {}, client: {}", xRequestId, casServerApiUrl, casClientApiUrl);
					
					// The URLs are saved before routing, so a non-primary host stores them and the
					// forwarded request stores them again on the primary.
					ConnectApplicationServerDAL.setCasUrlForChannelTicket(ctx, channelTicket, casServerApiUrl, casClientApiUrl);
					
					String server = routeToCorrectServer(ctx, scoId, req, resp);
					
					if (server != null)
					{
						logger.info("{} event re-routed to correct server: {}", xRequestId, server);
						return;
					}
					
					// A new Context carries the meeting-core notification; failures are only
					// logged because clients can poll for the URL.
					Context aCtx = new Context("cas-client-api-url-received");
					
					try
					{
						ActionRequest clientApiReceived = new ActionRequest(new HashMap(), aCtx);
						clientApiReceived.set(Sco.ID, scoId);
						clientApiReceived.set("casClientApiUrl", casClientApiUrl);
						
						ActionResponse response = new ActionResponse();
						aCtx.dispatch("cas-client-api-url-received", clientApiReceived, response);
					}
					catch(Throwable e)
					{
						// clients can poll if it fails so we don't have to resend this.
						logger.warn("{} ignoring race condition sending event to meeting core on startup; client polling will fix: {}", xRequestId, e.toString());
					}
					finally
					{
						aCtx.close();
					}
					
					break;
					
				case "cmsRecordingStarted":
				{
					// The asset check runs before routing, so a stale asset is rejected on the
					// receiving host without a cluster call.
					verifyThatAssetIsForLatestMeetingVersion(ctx, scoId, assetId);

					String routedToServer = routeToCorrectServer(ctx, scoId, req, resp);
					if (routedToServer != null)
					{
						logger.info("{} event re-routed to correct server: {}", xRequestId, routedToServer);
						return;
					}
					
					// The start time may arrive as epoch milliseconds or as ISO 8601 text;
					// parseCASDate tries the number form first.
					Date recordingStartTime = CASEventManager.parseCASDate(req.getString("cmsRecordingStartTime"));
					Id recordingScoId = req.getId("recordingScoId");

					validateRecordingScoId(row, recordingScoId);

					processCASRecordingStartedResponse(ctx, scoId, recordingScoId, recordingStartTime);
					
					break;
				}
				
				// This branch neither routes nor checks the asset version; it runs on whichever
				// host received the event.
				case "cmsRecordingReady":
					String downloadUrl = req.getString("downloadUrl");
					Id recordingScoId = req.getId("recordingScoId");

					// the recording sco id must belong to this channel ticket before the recording is processed
					validateRecordingScoId(row, recordingScoId);
					
					String sha256Digest = req.getString("base64Sha256Digest");
					String recordingJobId = req.getString("recordingJobId");

					CASRecordingProcessor.processCASRecording(downloadUrl, sha256Digest, recordingScoId, channelTicket, recordingJobId);
					
					break;
					
				case "CASSipEvent":
				{
					String correctServer = routeToCorrectServer(ctx, scoId, req, resp);
					if (correctServer != null)
					{
						logger.info("{} event re-routed to correct server: {}", xRequestId, correctServer);
						return;
					}

					Context applicationCtx = new Context("CASSipEvent");
					
					try
					{
						ActionResponse response = new ActionResponse();
						// The original request, with all CAS parameters, is forwarded with the
						// meeting sco id added under "sco-id".
						req.set("sco-id", scoId);
						applicationCtx.dispatch("process-cas-sip-event", req, response);
					}
					finally
					{
						applicationCtx.close();
					}
					
					break;
				}
				
				// Not routed: it runs on the receiving host once the asset version check passes.
				case "CASRecordingEvent":
				{
					verifyThatAssetIsForLatestMeetingVersion(ctx, scoId, assetId);

					Context recordingCtx = new Context("CASRecordingEvent");
					
					try
					{
						ActionResponse response = new ActionResponse();
						req.set("sco-id", scoId);
						recordingCtx.dispatch("process-cas-recording-event", req, response);
					}
					finally
					{
						recordingCtx.close();
					}
					
					break;
				}
				
				default: throw new Exception(xRequestId +" unhandled eventId: " + eventId);
			}
		}
		catch(Throwable e)
		{
			// Catching Throwable also wraps routing errors, validation failures and errors from
			// dispatched actions, so every failure reaches the caller as an InternalError status.
			throw new StatusException.InternalError(e);
		}
	}
	
	
	/**
	 * marks the recording as using webrtc audio/video and dispatches the cas-recording-started event for the meeting.
	 */
	public static void processCASRecordingStartedResponse(Context ctx, Id meetingScoId, Id recordingScoId, Date casRecordingStartTime) throws Exception
	{
		// Before the event is sent, the recording sco's AF_USE_WEBRTC_AUDIO_VIDEO field is set to
		// "true" through ctx, not through the new context.
		AclField field = new AclField();

		field.set(AclField.ID, recordingScoId);
		field.set(AclField.FIELD_ID, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
		field.set(AclField.VALUE, "true");

		ctx.update(field);

		Context aCtx = new Context("cas-recording-started");
		
		try
		{
			ActionRequest casRecordingStart = new ActionRequest(new HashMap(), aCtx);
			casRecordingStart.set(Sco.ID, meetingScoId);
			// The start time is sent as epoch milliseconds, not as a Date.
			casRecordingStart.set("recordingStartTime", casRecordingStartTime.getTime());
			
			ActionResponse response = new ActionResponse();
			aCtx.dispatch("cas-recording-started", casRecordingStart, response);
		}
		finally
		{
			aCtx.close();
		}
	}
	
	
	/**
	 * returns webrtc channel information.
	 *
	 */
	static class WebRTCInfo extends ActionHandler
	{
		@Override
		public String getName()
		{
			return "webrtc-info";
		}

		@Override
		public int getUpdate()
		{
			return 1;
		}

		@Override
		public long getAccess()
		{
			return 5L;
		}

		@Override
		public String getModuleId()
		{
			return "SCO";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			logger.info("webrtc-info: " + req);

			// When no row is found nothing is added, so the response carries no "webrtc-info"
			// entry and no error.
			Row webRTCInfo = ConnectApplicationServerDAL.getWebRTCInfoRow(ctx, req);
			if (webRTCInfo != null)
				resp.add("webrtc-info", webRTCInfo);
		}
	}
}
