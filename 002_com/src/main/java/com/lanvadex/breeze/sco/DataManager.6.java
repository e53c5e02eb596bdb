package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.acl.PermissionManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.Tree;
import java.util.ArrayList;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.DocumentHandler;

public class DataManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(DataManager.class);

    /*
	 * map-info
	 * for a given sco, map info about it that the frontend needs
	 */
	private static class MapInfo extends ActionHandler {

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            logger.info("XXXXXX ====================================== ");
            logger.info("XXXXXX action: map-info");
            logger.info("XXXXXX ====================================== ");

			// we need the sco
			Row sco = req.contains(Sco.ID) ?
            		ctx.fetch(new Sco(req.getId(Sco.ID))) :
            		ScoManager.getScoByURL(ctx, req.getString("path"));

			/*
			 * only add sco stuff if it's not an event or a link
			 * for link and event, you have to find the source and map it
			 */
			if(!Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && !Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) {
				resp.add("sco", sco);
			}

			/*
			 * If the source sco is present, we need to add a new element in the response.
			 */

			Row sourceScoInfo = null;
			if(!sco.isNull(Sco.SOURCE_ID))
			{
				try
				{
					// create a list to hold the SCO info
					List<Row> list = new ArrayList<Row>();
					
					// fetch the source sco of the given sco
					sourceScoInfo = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));

					// create a new SCO object with the 'sourceScoInfo' fetched from DB based on the 'sco's' SOURCE_ID
					Sco sourceScoWithFields = new Sco(ctx, sourceScoInfo);
					sourceScoWithFields.contains("");
					
					// add the 'sourceScoWithFields' object to the list for further processing
					list.add(sourceScoWithFields);
					Rows rows = Rows.getRows(list);

					// <source-sco>
					resp.add("source-sco", "source-sco",  rows);

				} catch (StatusException.NoData nd) {
					/*
					 * DO NOTHING.
					 */
				}
			}
						
			/*
			 * fetch the source sco of the source sco, if there is one
			 */
			Row sourceScosSourceScoInfo = null;

			// if there is a source sco of the sco which was in context to begin with before this request
			if (sourceScoInfo != null && !sourceScoInfo.isNull(Sco.SOURCE_ID))
			{
				try
				{
					sourceScosSourceScoInfo = ctx.fetch(new Sco(sourceScoInfo.getId(Sco.SOURCE_ID)));
				}
				catch (StatusException.NoData nd)
				{
					/*
					 * DO NOTHING.
					 */
				}

			}

			// let the swf parser know the icon kinds of the sco and its sources. class member.
			SwfFileParser.setIsIconCaptivateHybrid(sco.getString(Sco.ICON).equals(Sco.ICON_CAPTIVATE_HYBRID));
			SwfFileParser.setIsIconMp3Mp4(sco.getString(Sco.ICON).equals(Sco.ICON_MP4) || sco.getString(Sco.ICON).equals(Sco.ICON_MP3));
			SwfFileParser.setIsIconCourseMP3MP4(sourceScoInfo, sco);	// class member setter method
			SwfFileParser.setIsIconCourseArchive(sourceScoInfo, sco);	// class member setter method
			SwfFileParser.setIsIconEventCourseArchive(sourceScoInfo, sco, sourceScosSourceScoInfo);	// class member setter method
			SwfFileParser.setIsIconCurriculumArchive(sourceScoInfo, sco, sourceScosSourceScoInfo);	// class member setter method
			SwfFileParser.setIsIconEventMP3MP4(sourceScoInfo, sco); // class member setter method
			SwfFileParser.setIsIconEventCourseMP3MP4(sourceScoInfo, sco, sourceScosSourceScoInfo);	// class member setter method
			SwfFileParser.setIsIconCourseCaptivateHybrid(sourceScoInfo, sco);
			SwfFileParser.setIsIconCurriculumCaptivateHybrid(sourceScoInfo, sco);
			
			if (SwfFileParser.isIconCourseArchive() ||
				SwfFileParser.isIconCurriculumArchive() ||
				SwfFileParser.isIconEventCourseArchive())
			{
				viewRecordingCourseInHTML(resp);
			}

			// try to map extra data for the sco
			// this will contain the response element we create below
			Row extra = Row.emptyRow();
			
			/*
			 * flag meetings that are protected by a passcode
			 */
			
			if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE)) && FeatureManager.isDisabled(sco.getId(Sco.ACCOUNT_ID), AccountFeature.FEATURE_MEETING_PASSCODE_NOTALLOWED))
			{	
				if(ScoDAL.getPasscodeValue(ctx,sco.getId(Sco.ID)) != null)
				{
					// create the new row
					Row isPasscodeProtected = Row.emptyRow();
					isPasscodeProtected.set("is-passcode-protected", "true");
					resp.add("isPasscodeProtected", isPasscodeProtected);
				}
			}
			boolean scoIsEvent = sco.getString(Sco.ICON).equals(Sco.ICON_EVENT);

			boolean scoIsSeminar;
			boolean scoIsTraining;
			boolean scoIsMeeting; 
			Id acutualScoId = null;
			
			/*
			 * work out what kind of sco this is, following the source sco for events
			 */
			Id sourceScoId = sco.getId(Sco.SOURCE_ID);
			if( scoIsEvent && sourceScoId != null)
			{
				/*
				 * It is a Hosted event, we need to check the SCO pointed to by this Event SCO.
				 */
				Row sourceSco = ScoDAL.getScoInfo(ctx, sourceScoId);
				scoIsSeminar = ScoManager.isSeminar(ctx, sourceSco.getId(Sco.ID));
				scoIsTraining = sourceSco.getString(Sco.ICON).equals(Sco.ICON_VIRTUAL_CLASSROOM);
				scoIsMeeting = sourceSco.getString(Sco.ICON).equals(Sco.ICON_MEETING);
				acutualScoId = sourceScoId; // Set it here for COnsistency and avoid errors while using the actualId
			} else
			{
				scoIsSeminar = ScoManager.isSeminar(ctx, sco.getId(Sco.ID));
				scoIsTraining = sco.getString(Sco.ICON).equals(Sco.ICON_VIRTUAL_CLASSROOM);
				scoIsMeeting = sco.getString(Sco.ICON).equals(Sco.ICON_MEETING);
				acutualScoId = sco.getId(Sco.ID);
			}
			/*
			 * The meetingLaunch object replaces the <extra> object
			 */
			Row meetingLaunch = Row.emptyRow();
			resp.add("meetingLaunch", meetingLaunch);


			/*
			 * make the relevant HTML View settings related to meeting
			 */
			mapHTMLViewBeforeLogin(ctx, sco, req, resp, meetingLaunch, scoIsSeminar, scoIsTraining, scoIsMeeting, acutualScoId);

			/*
			 * if we're just checking whether meeting guests are allowed,
			 * answer that and return here
			 */
			if (req.contains("check-guests-allowed"))
			{
				if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE)))
				{
					checkGuestsAllowed(ctx, sco, resp);
				}

				return;
			}
			
			/* Support for password protected recording protection*/
			if((Sco.TYPE_CONTENT.equalsIgnoreCase(sco.getString(Sco.TYPE)) || Sco.TYPE_LINK.equalsIgnoreCase(sco.getString(Sco.TYPE)))
					&& Sco.ICON_ARCHIVE.equalsIgnoreCase(sco.getString(Sco.ICON)))
			{
				checkRecordingPasscode(ctx,req, resp, sco);
			}

			if(Sco.ICON_ARCHIVE.equals(sco.getString(Sco.ICON))) {
				Id versionScoId = null;
				if(Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)))
				{
					versionScoId = sco.getId(Sco.SOURCE_ID);
				}
				else
				{
					versionScoId = sco.getId(Sco.ID);
				}
                String scoConnectVersion = ScoDAL.getScoConnectVersion(ctx,versionScoId);
                if (scoConnectVersion != null && !"".equals(scoConnectVersion)) {
                	Row connectVersion = Row.emptyRow();
                	connectVersion.set("connect-version", scoConnectVersion);
        			resp.add("connectVersion", connectVersion);
                }
			}

			/*
			 * If we have a access key param, check for key membership
			 */
			if(req.contains(AccessKey.ACCESS_KEY)) {
				AccessKeyManager.checkAccessKey(ctx, sco.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
			}
			/*
			 * if folder, check read access
			 */
			else if(Sco.TYPE_FOLDER.equals(sco.getString(Sco.TYPE))) {
				ctx.checkPermissions(4L, sco.getId(Sco.ID));
			}
			else if(Sco.TYPE_CURRICULUM.equals(sco.getString(Sco.TYPE))) {
				ctx.checkPermissions(4L, sco.getId(Sco.ID));
			}
			/*
			 * if this is an event, check if you can view
			 * return data about the underlying data and check permissions on that
			 */
			else if(Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) {
				mapInfoEvent(ctx, sco, extra, req, resp);
			}
			/*
			 * if this is a shortcut, map info about the sco it points to
			 */
			else if(Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE))) {
				mapInfoLink(ctx, sco, extra, req, resp);
			}
			/*
			 * if module, map info
			 */
			else if(Sco.TYPE_CONTENT.equals(sco.getString(Sco.TYPE))) {
				mapInfoContent(ctx, sco, extra, req, resp);
				ScoDAL.checkSurvey(ctx,sco,extra);
			}
			else if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
				mapInfoMeeting(ctx, sco, extra, req, resp);
				ScoDAL.checkSurvey(ctx,sco,extra);
			}
			
			else if(Sco.TYPE_TREE.equals(sco.getString(Sco.TYPE))){
				
				boolean isTrainingCatalog = false;
				try
				{
					Tree trainingCatalog = new Tree();
					trainingCatalog.set(Tree.TYPE, Tree.TYPE_TRAINING_CATALOG);
					trainingCatalog.set(Tree.ID, sco.getId(Sco.ID));
					
					ctx.fetch(trainingCatalog);
					isTrainingCatalog = true;
				}
				catch(StatusException.NoData nd)
				{
					/*
					 * DO NOTHING.
					 */
				}
				extra.set("is-training-catalog",isTrainingCatalog);
			}
				
			/*
			* check if webRTC recording is turned on. if it is, add an element to the resp. if on, include the asset-id, if there is one.
			*/

			Id assetId = extra.contains(Asset.ID) ? extra.getId(Asset.ID) : null;
			Row webRTCInfo = (assetId != null) ? ConnectApplicationServerDAL.getWebRTCInfoRowForMeetingAssetId(ctx, assetId, req.getStringValue(Transcript.TICKET)) : ConnectApplicationServerDAL.getWebRTCInfoRow(ctx, sco);

			if (webRTCInfo != null && webRTCInfo.getBoolean("webrtc-option-is-selected"))
			{

				if (assetId != null) {
					// resolve the CAS client url for the asset, if there is one yet

					String url = ConnectApplicationServerDAL.getCASClientUrlForAssetId(ctx, assetId);
					webRTCInfo.set("cas-client-url", ( url == null) ? "pending" : url);

					// name the configured webRTC recording user, if any
					String webRTCRecordingUserName = ConfigProperty.webRTCRecordingUserName;
					if (webRTCRecordingUserName != null && !webRTCRecordingUserName.trim().isEmpty()) {
						webRTCInfo.set("webrtc-recording-user-name", webRTCRecordingUserName);
					}

					if (webRTCRecordingUserName != null && webRTCRecordingUserName.equals(ctx.getUserLogin())) {
						webRTCInfo.set("is-webrtc-recording-user", true);
					}

				} else {

					/*
					* If sco has the ICON=Sco.ICON_ARCHIVE we will put a special note in the webrtc-info record instead of the clientCas URL.
					*/
					if (sco.contains(Sco.ICON) && sco.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
						webRTCInfo.set("cas-client-url", "none: this is an archive");
					} else {
						// no asset id, so no client url can be given
						webRTCInfo.set("cas-client-url", "error-no-asset-id" );
					}

				}

				// the next line lets the web room know the zone of the builder
				webRTCInfo.set("zone-id", ConfigProperty.builderZone);

				// lastly, add the web-rtc info to the response object
				resp.add("webrtc-info",webRTCInfo);
			}

			/*
			 * create the proto data
			 * this is not available in the frontend automatically, so we have to do it here
			 */
			extra.set("proto", ctx.getProto().substring(0, ctx.getProto().indexOf(':')));

			// attach the extra data
			resp.add("extra", extra);

			// add the meeting Launch data
			mapMeetingLaunchInfo(ctx, sco, req, resp, extra, meetingLaunch, scoIsSeminar, scoIsTraining, scoIsMeeting, acutualScoId);

			/*
			 * link the transcripts to the logged-in user
			 */
			if ( ctx.isLoggedIn() ){

				if ( req.contains(Transcript.TICKET) ) {
					String ticket = req.getString(Transcript.TICKET);
					Row tr = TrackingManager.getTranscriptByTicket(ctx, ticket);
					if (ticket.contains("c-")) {
						ctx.update(new CurrentTranscript().set(Transcript.ID, tr.getId(Transcript.ID)).set(Transcript.PRINCIPAL_ID, ctx.getUser()));
					} else {
						ctx.update(new Transcript().set(Transcript.ID, tr.getId(Transcript.ID)).set(Transcript.PRINCIPAL_ID, ctx.getUser()));
					}
				}

				if ( req.contains("link-transcript-id") ) {
					ctx.update(
							(req.getString(Transcript.TICKET).contains("c-") ? new CurrentTranscript() : new Transcript())
									.set(Transcript.ID, req.getId("link-transcript-id")).set(Transcript.PRINCIPAL_ID, ctx.getUser())
					);
				}
			}

		}

		/**
		 * Lets the frontend know that the archive of a course or curriculum can be viewed in HTML.
		 *
		 * @param resp The response object.
		 * @throws Exception on failure to add to the response.
		 */
		private void viewRecordingCourseInHTML(ActionResponse resp) throws Exception
		{
			Row viewRecordingCourseRow = Row.emptyRow();
			viewRecordingCourseRow.set("enabled", true);
			resp.add("courseRecordingHTML", viewRecordingCourseRow);
		}

		/**
		 * Gets the is-locked flag
		 *
		 * @param ctx
		 * @param sco
		 * @param resp
		 * @return
		 * @throws Exception
		 */
		private static boolean isClassroomLocked(Context ctx, Row sco, ActionResponse resp) throws Exception {

			try {
				Row isLocked = ACLDAL.getAclFieldValueById(ctx, sco.getId(Sco.ID), FieldName.AF_SUSPEND_ROOM);

				if (isLocked.getBoolean("value")) {

					try {

						Rows assets = ScoDAL.getScoAssetsAllVersions(ctx, sco.getId(Sco.ID));

						/**
						 * A suspended classroom counts as locked only while it has no assets.
						 */
						if (assets.next() == null) {
							return true;
						}

					} catch (StatusException.NoData nd) {
						return false;
					}
				}
				return false;
			} catch (StatusException.NoData nd) {
				/* DO NOTHING */
				return false;
			}
		}

		/**
		 * we have to tell the frontend whether guests are allowed in the meeting.
		 * for this, we have to grill the sco and see if the meeting is guest allowed.
		 */
		private static boolean checkGuestsAllowed(Context ctx, Row sco, ActionResponse resp) throws Exception {
			
			final boolean allowGuests =
				!PermissionManager.isExplicitlyDenied(ctx, sco.getId(Sco.ID), Principal.ID_PUBLIC, 4L);

			// return the allow guests element
			resp.add("allowGuests", new ActionResponse.Response() {
				public void parse(DocumentHandler dh, String name) throws Exception {
					String allowGuestsString = String.valueOf(allowGuests);
					dh.startElement("allowGuests", ActionResponse.Atts.NONE);
					dh.characters(allowGuestsString.toCharArray(), 0, allowGuestsString.length());
					dh.endElement("allowGuests");
				}
			});

			// return the boolean
			return allowGuests;
		}
		
		/*
		 * maps info about the sco an event points to, into the response and extra
		 */
		private static void mapInfoEvent(Context ctx, Row eventSco, Row extra, ActionRequest req, ActionResponse resp) throws Exception {
			// try to map extra data for event scos
			if (!eventSco.isNull(Sco.SOURCE_ID)) {
				
				ctx.getUser();
				
				String eventName = eventSco.getString(Sco.NAME);
				
				Row sco = ctx.fetch(new Sco(eventSco.getId(Sco.SOURCE_ID)));
				resp.add("sco", sco);
				
				// Get CampaignId
				String campaignId = ScoDAL.getCampaignId(ctx,eventSco.getId(Sco.ID));

				if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
					mapInfoMeeting(ctx, sco, extra, req, resp, campaignId);
				}
				else if(Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE))) {
					mapInfoLink(ctx, sco, extra, req, resp);
				}
				else if(Sco.TYPE_CONTENT.equals(sco.getString(Sco.TYPE))) {
					mapInfoContent(ctx, sco, extra, req, resp);				
				}
				
				appendDorrivanTrackingInfo(ctx, req, resp, sco.getId(Sco.ACCOUNT_ID), eventName, campaignId, eventSco.getId(Sco.ID));
				
			}
			else {
				throw new StatusException.NoData();
			}
		}

		/*
		 * maps info about the sco a shortcut points to, into the response and extra
		 */
		private static void mapInfoLink(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp) throws Exception {
			// try to map extra data for link scos
			if (!sco.isNull(Sco.SOURCE_ID)) {
				
				sco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
				resp.add("sco", sco);
				
				if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
					mapInfoMeeting(ctx, sco, extra, req, resp);
				}
				else {
					mapInfoContent(ctx, sco, extra, req, resp);			
				}
			}
			else {
				throw new StatusException.NoData();
			}
			
		}

	}

}
