package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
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
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.meeting.RoomLicenseEnforcementManager;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CQTemplate;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActivityProgress;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.lanvadex.breeze.telephony.TelephonyManager;
import com.lanvadex.breeze.timezone.TimezoneManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles all retrieving and updating of Scos.
 * <p>
 * Contains methods to find a sco by its id or url.
 * </p>
 */
public class ScoManager extends ActionDispatcher {
	private static class ScoShortcuts extends ActionHandler {
		public static final String LOG_HEADER = "ScoShortcuts";
		public String getName() { return "sco-shortcuts"; }
		public int getUpdate(){ return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
			ctx.getUser();
			validateScoIdEventType(req, LOG_HEADER);
			resp.add("shortcuts", "sco", ScoDAL.getShortcuts(ctx, null));
		}
	}

	private static class ScoShortcutsBySco extends ActionHandler {
		public String getName() { return "sco-shortcuts-by-sco"; }
		public int getUpdate(){ return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
			Id scoId = req.getId(Sco.ID);
			ctx.checkPermissions(4L, scoId);
			resp.add("shortcuts-by-sco", "sco", ScoDAL.getShortcuts(ctx, scoId));
		}
	}

	private static class ScoAccountsByUrl extends ActionHandler {
		public String getName() { return "sco-accounts-by-url"; }
		public int getUpdate(){ return 1; }
		public long getAccess() { return 4L; }
		public String getModuleId() { return "SCO"; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
			String url = "";
			if ( req.contains("url") ) {
				url = req.getString("url");
			} else {
			    url = req.getString("path");
			}
			if ( url.indexOf("?") != -1 )
				url = url.substring(0, url.indexOf("?"));
			url = url + ( url.endsWith("/") ? "" : "/" );
			resp.add("accounts", "account", ScoDAL.getAccountByScoUrl(ctx, url));
		}
	}

	private static class ScoNames extends ActionHandler {
		public String getName() { return "sco-names"; }
		public int getUpdate(){ return 1; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "SCO"; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
			boolean checkLinks = req.contains("check-links") && req.getBoolean("check-links");
			List<Row> list = new LinkedList<Row>();
            Sco sco;
			for (Iterator<Row> i = req.getRows().iterator();i.hasNext();){
				sco = new Sco(ctx, i.next());
				ctx.checkPermissions(2L, sco);
				if (checkLinks)
					list.add(ScoDAL.getScoAndLinkInfo(ctx, sco));
				else
					list.add(ctx.fetch(sco));
			}
			resp.add("sco-names", "sco", Rows.getRows(list));
		}
	}

	private static class UpdateContentConversion extends ActionHandler{
		public long getAccess() { return 5L; }
		public String getModuleId() { return null; }
		public String getName() { return "update-content-conversion-progress"; }
		public int getUpdate() { return 0; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp )
                throws Exception {
			Id sco = req.getId(Sco.ID);
			ScoActivityProgress sap = new ScoActivityProgress(sco);
			boolean isRemove = false;
			if ( req.contains("remove") )
				isRemove = req.getBoolean("remove");
			if ( isRemove ){
				ctx.delete(sap);
			} else {
				Long progress = req.getLong("progress");
				sap.set(ScoActivityProgress.PROGRESS, progress.longValue());
				ctx.update(sap);
			}
		}
	}

	private static class ReportContentConversion extends ActionHandler {
		public long getAccess() { return 0L; }
		public String getModuleId() { return null; }
		public String getName() { return "report-content-conversion-progress"; }
		public int getUpdate() { return 1; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp )
                throws Exception {
			Id sco = req.getId(Sco.ID);
			ScoActivityProgress sap = new ScoActivityProgress(sco);

			resp.add("content-conversion-progress", ctx.fetch(sap));
		}
	}

	public ScoManager() {
		new UpdateContentConversion();
		new ReportContentConversion();
        new CheckSourceFile();
	}

	private static final Logger logger = LogManager.getLogger(ScoManager.class);
    public static final String EVENT_TYPE = "event-type";
    public static final String EVENT_TYPE_CONTENT = "content";
    public static final String EVENT_TYPE_TRAINING = "training";
    public static final String EVENT_TYPE_MEETING = "meeting";
    public static final String EVENT_TYPE_SEMINAR = "seminar";
    public static final String EVENT_TYPE_VC = "vc";
    public static final String EVENT_TYPE_ROOMS = "rooms";
    public static final int SCO_NAV_SEMINAR_LICENSES_DEPTH = 1;

	// registers the action handlers
	static {
		new ScoInfo();
		new SeminarInfo();
		new LargeSeminarSessionInfo();
		new ScoDelete();
		new getClusterSeminarLoad();
		new validateSeminarLoad();
		new getAllSeminars();
		new ScoUpdate();
		new RoomNameUpdateOfMeeting();
		new SeminarSessionScoUpdate();
		new ScoUpdates();
		new ScoCustomUpdate();
		new ScoNav();
		new SourceScoNav();
		new ScoShortcuts();
		new ScoShortcutsBySco();
		new ScoAccountsByUrl();
		new ScoContentsByFilters();
		new ScoContents();
		new ScoSeminarLicensesList();
		new ScoSeminarSessionsList();
		new ScoSizes();
		new MeetingTemplates();
		new MarketoMeetingTemplates();
		new ScoNames();
		new ScoMove();
		new ScoExpandedContents();
		new ScoSequenceUpdate();
		new ScoLinks();
		new ScoAssetUpdate();
		new ScoPrincipalCSV();
		new ScoByURL();
		new DuplicateEvent();
		new ScoPrincipalList();
		new SeminarLicenseGracePeriod();
		new ScoSeminarsSessionsCount();
		new getAllSeminarSessionsEvents();
		new getSeminarEventSession();
		new ScoSessionSeminarList();
		new updateScoURL();
		new preserveRecordingsBeforeDeletingRooms();
		new ScoMyWebinarLicenseInfo();
		new ScoUserWebinarLicenseInfo();
		new WebinarUserList();
		new ScoSeminarMove();
		new ScoDeleteEventsMeetingMove();
		new ScoGetMeetingEvents();
		new ScoMeetingUserSeminarMove();
		new ScoMovePreRequisiteCheck();
		new ScoCheckConflictingSessions();
		new ScoMoveSeminars();
		new CheckActiveSessions();
		new ScoOwnerUpdate();
		new PatchSco();
		new GetTranscriptFileName();
		new GetLinkContents();
		new BulkModifyMeetingsAccessLevel();
		new BulkModifyRecordingsAccessLevel();
		new ContentCacheProxyMeetingToken();
		new ManageMarketoWebLinks();
	}

    public static void validateScoIdEventType(ActionRequest req, String logHeader) throws StatusException.Invalid {
		String evType;
		if ( req.contains(ScoManager.EVENT_TYPE) ) {
			evType = req.getString(ScoManager.EVENT_TYPE);
			if ( evType.isEmpty() == false ) {
				if ( evType.equalsIgnoreCase(ScoManager.EVENT_TYPE_CONTENT) == false
						&& evType.equalsIgnoreCase(ScoManager.EVENT_TYPE_TRAINING) == false
						&& evType.equalsIgnoreCase(ScoManager.EVENT_TYPE_MEETING) == false
						&& evType.equalsIgnoreCase(ScoManager.EVENT_TYPE_SEMINAR) == false
						&& evType.equalsIgnoreCase(ScoManager.EVENT_TYPE_VC) == false
						&& evType.equalsIgnoreCase(ScoManager.EVENT_TYPE_ROOMS) == false ) {
					logger.error(logHeader+" Invalid event type: " + evType);
					throw new StatusException.Invalid.IllegalValue(ScoManager.EVENT_TYPE, 0);
				}
			}
		}
		if (req.contains(Sco.ID) && req.getString(Sco.ID).isEmpty() == false) {
            try {
                req.getId(Sco.ID);
            } catch (Exception se) {
                logger.error(logHeader+" Invalid sco-id: "+req.getString(Sco.ID));
                throw new StatusException.Invalid.IllegalValue(Sco.ID, 4);
            }
        }
	}

    public static void checkAndInstallAssetOnNode(Context ctx, Id scoId) throws Exception {
        Row scoAsset = getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
        Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
        File outputDir = new File(ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH));
        if (!outputDir.exists()) {
            logger.warn("installing outputDir as Node does not have Path="+outputDir);
            ActionRequest installReq = new ActionRequest(new HashMap<>(), ctx);
            installReq.set("asset-id", asset.getId(Asset.ID));
            ctx.dispatch("asset-install", installReq, new ActionResponse(), true);
        } else {
            logger.info("outputDir is already present in the node.");
        }
    }

    public static void validateContentFileType(Context ctx, ActionRequest req)
            throws StatusException.Invalid {
        String fileName = "";
        if (req.contains("file"))
            fileName = req.getString("file");
        else if (req.contains("Filename"))
            fileName = req.getString("Filename");

        if (!FileUtil.isValidFileName(fileName,
                ConfigProperty.contentInvalidTypes,
                ctx.getIsSWFUploadBlocked())) {
            throw new StatusException.Invalid.InvalidType(fileName);
        }
    }

	private static class ScoInfo extends ActionHandler {
		public String getName() { return "sco-info"; }
		public int getUpdate(){ return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }

		public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
			Sco scoId = new Sco(req.getId(Sco.ID));
			ctx.checkPermissions(4L, scoId);

			if (req.contains("use-timezone") && req.getBoolean("use-timezone") == true) {
				ctx.setTimezone( AclManager.getTimeZone(ctx, scoId.getId(Sco.ID)) );

				Preferences preferences = new Preferences(req.getId(Sco.ID));
				Row preferencesInfo = ctx.fetch(preferences);

				EnumTimeZone timeZoneRow = new EnumTimeZone();
				timeZoneRow.set(EnumTimeZone.TIME_ZONE_ID, preferencesInfo.getString(EnumTimeZone.TIME_ZONE_ID));
				timeZoneRow.set(EnumTimeZone.LANG_ID, Preferences.getLangId(preferencesInfo.getString(Preferences.LANG)));

				Row timezoneInfo = ctx.fetch(timeZoneRow);

				String timezoneName = timezoneInfo.getString(EnumTimeZone.NAME);

				String javaId = timezoneInfo.getString(EnumTimeZone.JAVA_ID);

				String offset = TimezoneManager.getOffset(javaId);

				timezoneName = offset + " " + timezoneName;

				resp.add("preferences", preferencesInfo);

				Row timezoneNameInfo = Row.emptyRow();
				timezoneNameInfo.set("time-zone-name", timezoneName);

				resp.add("time-zone-name-info", timezoneNameInfo);
			}

            Row sco;
            try {
                sco = ctx.fetch(scoId);
            } catch (Exception e) {
                //check if its a webinar license
                if (ScoDAL.isNamedWebinarLicense(ctx, scoId)) {
                    sco = ScoDAL.getScoInfo(ctx, scoId);
                } else
                    throw e;
            }

			if (sco.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
				sco.set(Sco.NAME, XSLTExtensions.unEscapeHtml(sco.getString(Sco.NAME)));
			}

			//check if its a archive recording
			if (sco.contains(Sco.ICON) && sco.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
				boolean isWebRTCRecording = false;
				boolean isDownloadAccess = false;
				Sco recordingSco = new Sco(ctx, sco);
				if (recordingSco.contains(FieldName.AF_USE_WEBRTC_AUDIO_VIDEO)) {
					isWebRTCRecording = recordingSco.getString(FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).equalsIgnoreCase("true");
					if (recordingSco.contains(FieldName.AF_DOWNLOAD_RECORDING_ACCESS)) {
						isDownloadAccess = recordingSco.getString(FieldName.AF_DOWNLOAD_RECORDING_ACCESS).equalsIgnoreCase("true");
					}
				}
				Row downLoadRecordinginfo = Row.emptyRow();
				downLoadRecordinginfo.set("isWebRTCRecording", isWebRTCRecording);
				downLoadRecordinginfo.set("download-recording-access", isDownloadAccess);
				resp.add("download-access", downLoadRecordinginfo);
			}
            Row transcriptInfo = Row.emptyRow();
            boolean captionTranscriptEnable = true;
            try {
                captionTranscriptEnable = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), FieldName.AF_FULL_CAPTION_TRANSCRIPT).getBoolean("value");
            } catch(Exception e) {
                logger.info("Caption transcript acl field is not set");
            }
            transcriptInfo.set("captionTranscriptEnable", captionTranscriptEnable);

			resp.add("enable-full-caption-transcript", transcriptInfo);

			String type = sco.getString(Sco.TYPE);
			Row sessioninfo = Row.emptyRow();
			sessioninfo.set("seminar-session-expired","false");
			if(type.equals(Sco.TYPE_SEMINAR_SESSION) && ctx.getDate().after(sco.getDate(Sco.DATE_BEGIN)))
				sessioninfo.set("seminar-session-expired","true");
			resp.add("seminar-session-expiry-info",sessioninfo);

			// seminar info of the folders linking this content
			if (type.equals(Sco.TYPE_CONTENT)) {
				Rows rets = ScoDAL.getScoLinks(ctx,sco.getId(Sco.ID), false);
				ArrayList<Row> seminarInfoList = new ArrayList<Row> ();
				if (rets != null && rets.rowCount()>0) {
					Iterator<Row> iter = rets.iterator();
					HashMap<Long, Boolean> scoSeminarMap = new HashMap<Long, Boolean>();
					HashMap<Long, Boolean> scoWebinarMap = new HashMap<Long, Boolean>();
					while(iter.hasNext()) {
						Row seminarInfo = Row.emptyRow();
						seminarInfo.set("is-seminar","false");
						Row folderRow = iter.next();
						Long folderDbID = (folderRow.getId(Sco.FOLDER_ID)).getDatabaseId();
						if(!scoSeminarMap.containsKey(folderDbID)) {
							Id folderID = folderRow.getId(Sco.FOLDER_ID);
							Sco scoFolder = new Sco(folderID);
							scoSeminarMap.put(folderDbID, scoFolder.getIsSeminar(ctx));
							scoWebinarMap.put(folderDbID, scoFolder.getIsNamedWebinarLicense(ctx, folderID));
						}
						Boolean isSeminar = scoSeminarMap.get(folderDbID);
						if (isSeminar == true) {
							seminarInfo.set("is-seminar","true");
							seminarInfo.set("seminar-id", folderRow.getId(Sco.FOLDER_ID));

							boolean isWebinar = scoWebinarMap.get(folderDbID).booleanValue();
							if(isWebinar) seminarInfo.set("shared-seminar","false");
							else  seminarInfo.set("shared-seminar","true");

							seminarInfoList.add(seminarInfo);
						}
					}
				}
				resp.add("content-link", "seminar-info-row", seminarInfoList);
			}

			Sco s = new Sco(ctx, sco);
            s.contains("");
            enableHTMLClientByDefault(ctx, s, scoId.getIsSeminar(ctx));

			resp.add("sco", s);

			//adding the planned number of seminar license usage for the current shared seminars account.
			if (ctx.isSku23(s.getId(Sco.ACCOUNT_ID))
					&& RoomLicenseEnforcementManager.isSharedEventsLicense(ctx, s.getId(Sco.ID))){
				Row quota = null;
				try {
					quota = QuotaManager.getSeminarQuota(ctx, s.getId(Sco.ID), AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA);
				}
				catch (StatusException.NoData e){}
				if (quota != null){
					int plannedUsage = RoomLicenseEnforcementManager.getSharedEventsPlannedUsage(ctx, s.getId(Sco.ACCOUNT_ID), quota.getId(AclQuota.ID), null);
					Row usageRow = Row.emptyRow();
					usageRow.set("planned-usage", plannedUsage);
					usageRow.set("used", quota.getLong(AclQuota.USED));
					resp.add("sco-event-license-usage",usageRow);
				}
			}

			//add calculated values of usage time in the sco in resp
			String durationField = null;
			try {
				durationField = s.getString(FieldName.AF_DURATION);
			} catch (StatusException.Invalid.Missing m){
			}
			Row durationRow = Row.emptyRow();
			if ( durationField != null )
				durationRow.set("duration", durationField);
			else{
				String dateBegin = sco.getString(Sco.DATE_BEGIN);
				String dateEnd = sco.getString(Sco.DATE_END);
				long duration = XSLTExtensions.diffDate(dateEnd, dateBegin);

				if ( duration != 0 )
					durationRow.set("duration", duration);
			}
			resp.add("sco-calculated-values", durationRow);

			//when source-id value is present in sco, returning its parent sco info
			if (sco.isNull(Sco.SOURCE_ID) == false) {
				try {
					List<Row> list = new ArrayList<Row>();
					Row sourceScoInfo = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
					Sco sourceScoWithFields = new Sco(ctx, sourceScoInfo);
					if (type.equals(Sco.TYPE_SEMINAR_SESSION)) {
						Id folderId = getSeminarParentLicense(ctx, sourceScoWithFields);
						sourceScoWithFields.set(Sco.FOLDER_ID, folderId);
					}
					sourceScoWithFields.contains("");
					if (sco.getString(Sco.TYPE).equals(Sco.TYPE_SHORTCUT)) {
						Rows ancestors = ScoDAL.getScoNav(ctx, sourceScoWithFields);
						resp.add("source-sco-nav", "sco", ancestors);
					}
					list.add(sourceScoWithFields);
					Rows rows =  Rows.getRows(list);
					resp.add("source-sco", "source-sco", rows);
				} catch (StatusException.NoData ignored) {
				}
			}

			if (s.contains("telephony-profile")
					&& req.contains("list-profile-details")
					&& req.getBoolean("list-profile-details") ) {
				Id profileId = s.getId("telephony-profile");
				Id accountId = s.getId(Sco.ACCOUNT_ID);

				if ( profileId != null ) {
					ActionRequest profileInfoReq = new ActionRequest(new HashMap<String, Object>(), ctx);
					profileInfoReq.set(TeleUserProfile.PROFILE_ID, profileId);
					profileInfoReq.set("list-provider-details", true);
					TelephonyManager.addProfileDetails(ctx, profileId, accountId, profileInfoReq, resp);
				}
			}

			if ( s.contains("event-template") ) {
				Id templateId = s.getId("event-template");
				Id accountId = s.getId(Sco.ACCOUNT_ID);

				if ( templateId != null ) {
					ActionRequest cqTemplateInfoReq = new ActionRequest(new HashMap<String, Object>(), ctx);
					cqTemplateInfoReq.set(CQTemplate.TEMPLATE_ID, templateId);
					CQManager.addTemplateDetails(ctx, accountId, templateId, cqTemplateInfoReq, resp);
				}
			}

			long scoUserStorageKb = ACLDAL.getScoUserStorageKb(ctx, s.getId(Sco.ID));
			if (scoUserStorageKb > 0)
			{
				Row scoStorageInfo = Row.emptyRow();
				scoStorageInfo.set("sco-user-storage-kb", scoUserStorageKb);
				resp.add("sco-storage",scoStorageInfo);
			}
		}
	}

	/**
	 * Represents the principal groups a sco can have.
	 */
	public enum ScoPrincipalGroup {
		HOST, MINI_HOST, INVITED, APPROVED, REGISTERED, ATTENDEE, ABSENTEE, DENIED, REGISTERED_PARTICIPANT;
		public String toString() { return super.toString().toLowerCase(); }
		public static ScoPrincipalGroup valueOfCustom(String customName) {
			 return valueOf(ScoPrincipalGroup.class, customName.toUpperCase());
		}
	};

}
