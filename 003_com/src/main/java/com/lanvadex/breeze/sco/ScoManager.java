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
import com.adobe.connect.dal.TrainingDAL;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.miniclusterwebinar.WebinarRequestHandler;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Tree;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.event.MarketoEventManager;
import com.lanvadex.breeze.model.LearningPath;
import com.lanvadex.breeze.model.NamedVCRoom;
import com.lanvadex.breeze.training.TrainingManager;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import com.adobe.connect.dal.MeetingDAL;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.breeze.meeting.RTMPManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ScoShortcut;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.EventDAL;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.principal.PrincipalManager;
import java.util.stream.Collectors;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import com.lanvadex.breeze.account.AccountUtils;
import com.adobe.connect.dal.BuilderDAL;
import com.adobe.connect.webrtc.CASActionHandler;
import com.adobe.connect.webrtc.CASEventQueue;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.adobe.connect.dal.RecordingJobDAL;
import com.lanvadex.breeze.model.RecordingConversionJob;
import java.util.Collections;
import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.breeze.model.AssetHost;
import com.adobe.connect.dal.ActionDAL;
import com.adobe.connect.dal.IDPSocialProviderDAL;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.EmailDetail;
import java.util.Arrays;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.breeze.model.NamedWebinarLicenseAllocation;
import java.util.stream.Stream;
import com.adobe.connect.dal.CommServerDAL;
import com.lanvadex.airspeed.util.ContentPatcher;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.meeting.MeetingShell;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.jdom2.Element;
import org.json.JSONObject;
import com.adobe.connect.jwt.ContentCacheProxy;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.breeze.model.PodInteractionDetail;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.WebLink;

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

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // The "path" parameter is read only when "url" is absent.
            String url = "";

            if( req.contains( "url")){
                url = req.getString( "url" );
            }
            else {
                    url = req.getString( "path" );
            }

            if( url.indexOf( "?" ) != -1 ){
                url = url.substring( 0, url.indexOf( "?" ));
            }
            url = url + ( url.endsWith( "/" ) ? "" : "/" );

            resp.add("accounts", "account", ScoDAL.getAccountByScoUrl(ctx, url ));
        }
	}

	private static class ScoNames extends ActionHandler {
		public String getName() { return "sco-names"; }
		public int getUpdate(){ return 1; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "SCO"; }

        /**
         * Returns one row per requested SCO in request order. Each SCO must pass the read check,
         * and one failure aborts the whole response.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            boolean checkLinks = req.contains("check-links") && req.getBoolean("check-links");

            List<Row> list = new LinkedList<Row>();
            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Sco sco = new Sco(ctx, i.next());
                ctx.checkPermissions(2L, sco);
                if (checkLinks) {
                    list.add(ScoDAL.getScoAndLinkInfo(ctx, sco));
                } else {
                    list.add(ctx.fetch(sco));
                }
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

    /** Log4j logger. */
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

    // Principal groups for sco content
    public enum ScoPrincipalGroup {
        HOST,
        MINI_HOST,
        INVITED,
        APPROVED,
        REGISTERED,
        ATTENDEE,
        ABSENTEE,
        DENIED,
        REGISTERED_PARTICIPANT;

        /**
         * Returns the constant name in lower case.
         */
        @Override
        public String toString() {
            // Lower case names line up with the group values taken by the request parameter.
            return super.toString().toLowerCase();
        }

        /*
        * Custom method which will convert String to enum constant
        * */
        public static ScoPrincipalGroup valueOfCustom(String customName) {
            // Matching ignores case because of toUpperCase; unknown names throw
            // IllegalArgumentException and null throws NullPointerException.
            return valueOf(ScoPrincipalGroup.class,
                customName.toUpperCase());
        }
    };

	/**
	 * Without an icon nothing is added; an existing launch setting is never overwritten, only
	 * added when absent.
	 */
	private static void enableHTMLClientByDefault(Context ctx, Sco s, boolean isSeminar) throws Exception {
		if(!s.contains(Sco.ICON)) {
		  return;
		}
		String icon = s.getString(Sco.ICON);

		// Meetings get the meeting or webinar field depending on isSeminar; the virtual classroom
		// check runs only when the meeting branches do not apply.
		if(icon.equals(Sco.ICON_MEETING) && !isSeminar && !s.contains(FieldName.AF_MEETING_HTML_LAUNCH_NOTALLOWED))
		  addHTMLEnableRow(s, FieldName.AF_MEETING_HTML_LAUNCH_NOTALLOWED);
		else if(icon.equals(Sco.ICON_MEETING) && isSeminar && !s.contains(FieldName.AF_WEBINAR_HTML_LAUNCH_NOTALLOWED))
		  addHTMLEnableRow(s, FieldName.AF_WEBINAR_HTML_LAUNCH_NOTALLOWED);
		else if(ScoLicenseTypeManager.isVirtualClassroom(s, null) && !s.contains(FieldName.AF_TRAINING_HTML_LAUNCH_NOTALLOWED))
		  addHTMLEnableRow(s, FieldName.AF_TRAINING_HTML_LAUNCH_NOTALLOWED);

	}

	private static void addHTMLEnableRow(Sco s, String fieldName) throws Exception {

	  // The pivot is rebuilt from a list so the new name/value row is added next to the existing
	  // ones, then set back keyed by name.
	  Rows pivotRows = s.getPivot();
	  List<Row> rowlist = pivotRows.toList();
          Row htmlRow = Row.emptyRow();
          htmlRow.set("value", "true");
          htmlRow.set("name", fieldName);
          rowlist.add(htmlRow);
          pivotRows = Rows.getRows(rowlist);
          s.setPivot(pivotRows,"name","value");
	}

	public static Id getSeminarParentLicense(Context ctx, Row sco) throws Exception {

	// Returns the id in the second navigation row when the path has more than one row, else the
	// sco's own folder id.
	Rows navRows = ScoDAL.getScoNav(ctx,sco.getId(Sco.FOLDER_ID));
	// Take the second entry of the folder's navigation path when there is one
	if (navRows.rowCount() > 1){
		return navRows.toList().get(1).getId(Sco.ID);
	}
	return(sco.getId(Sco.FOLDER_ID));

	}

	private static class SeminarInfo extends ActionHandler {
		@Override
		public String getName() {
			return("seminar-info");
		}
		@Override
		public int getUpdate() {
			return(1);
		}
		@Override
		public long getAccess() {
			return(1L);
		}
		@Override
		public String getModuleId() {
			return("SCO");
		}
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
		
		// No seminar block is added at all when the request has no sco id.
		if(req.contains(Sco.ID) && req.getString(Sco.ID) != null && req.getString(Sco.ID) != ""){
			 Row seminarInfo = Row.emptyRow();
			 seminarInfo.set("is-seminar","false");
			 if(ScoLicenseTypeManager.isSeminar(ctx, req.getId(Sco.ID))){
				 // Permission 4 is checked only for seminar scos; for others the response is just
				 // is-seminar false.
				 ctx.checkPermissions(4L,req.getId(Sco.ID));
				 Row quota = null;
				 try {
					 seminarInfo.set("is-seminar","true");
					 quota = QuotaManager.getSeminarQuota(ctx,req.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);

					 seminarInfo.set("quota",quota.getLong(AclQuota.LIMIT));
					 seminarInfo.set("quota-id",quota.getString(AclQuota.QUOTA_ID));
					 seminarInfo.set("license-id",quota.getId(AclQuota.ID));
					 
					 if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR) ){
						 Id  mylicenseid = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
						boolean isOwner  = false;
						// Licenses are matched by database id, so a user without a webinar license
						// (null) is never the owner.
						if(mylicenseid != null && (mylicenseid.getDatabaseId() == quota.getId(AclQuota.ID).getDatabaseId())){
							seminarInfo.set("is-my-webinar","true");
							isOwner = true;
						}
	                                        else
							seminarInfo.set("is-my-webinar","false");

		                        // Someone who does not own the named webinar license needs webinar access on it
        	                                if(!isOwner &&  (!hasWebinarAccessPermission(ctx,req.getId(Sco.ID)))){
							throw new StatusException.NoAccess.Denied();
					 	}	
					}
					// The displayed quota is the license limit, capped at the violation threshold
					long quotaDefaultDisplay = ConfigProperty.quotaValueSemLicenseViolationThreshold;
					// Example: a limit of 500 with a threshold of 100 displays 100, while a limit
					// of 50 displays 50.
					if(quota.getLong(AclQuota.LIMIT) < ConfigProperty.quotaValueSemLicenseViolationThreshold) {
						quotaDefaultDisplay = quota.getLong(AclQuota.LIMIT);
					}
					seminarInfo.set("quota-default-display",quotaDefaultDisplay);
					seminarInfo.set("quota-value-outside-scheduled-time",ConfigProperty.quotaValueOutsideScheduledTime);
					seminarInfo.set("quota-value-sem-license-violation-threshold",ConfigProperty.quotaValueSemLicenseViolationThreshold);
					long expSeminarLoad = 0;
		                        // Check whether the expected load of the webinar allows it to be re-used in events

					try{
					  String semLoad = AclManager.getAclFieldValue(ctx, req.getId(Sco.ID), FieldName.AF_SEMINAR_EXPECTED_LOAD);
					  // A missing field or a value that is not a number both land in the catch
					  // below.
					  expSeminarLoad = Integer.parseInt(semLoad);
					}catch (Exception e) {
					  // Without a usable expected load field, the limit of the license itself is taken
					  expSeminarLoad = quota.getLong(AclQuota.LIMIT);
					}

					// Re-use is allowed for every webinar when the config says so, otherwise only
					// when the expected load is at most the threshold.
					if(ConfigProperty.reUseSeminarsInEvents || (expSeminarLoad <= ConfigProperty.quotaValueSemLicenseViolationThreshold))
					// Can fit within the minimum bubble
						seminarInfo.set("is-re-use-seminars-in-events","true");
					else
						seminarInfo.set("is-re-use-seminars-in-events","false");

					// Check if this is Event content
					if(EventManager.isEventContent(ctx,req.getId(Sco.ID))) {
						seminarInfo.set("is-event-content","true");
					}
					else {
						seminarInfo.set("is-event-content","false");
					}
					// For edit and info callers the license is reported as outside the buffer zone
					if(req.contains("caller") && (req.getString("caller").equals("edit") || req.getString("caller").equals("info"))){
						Id eventSco = null;
						if(req.contains("event-sco-id")) {
							eventSco = req.getId("event-sco-id");
						}
						seminarInfo.set("is-in-buffer-zone","false");
					}
					// Does this package contain a telephony profile

					Sco scoId = new Sco(req.getId(Sco.ID));	
					Row s = ctx.fetch(scoId);
					Sco sco = new Sco(ctx,s);
 					// Profile details are added to the response only when the caller asks for them
 					// and the sco has a profile.
 					if(sco.contains("telephony-profile") && req.contains("list-profile-details") && req.getBoolean("list-profile-details")) {
						Id profileId = sco.getId("telephony-profile");	
						Id accountId = sco.getId(Sco.ACCOUNT_ID);
						if(profileId != null) {
							ActionRequest profileInfoReq = new ActionRequest(new HashMap(),ctx);
							profileInfoReq.set(TeleUserProfile.PROFILE_ID,profileId);
							seminarInfo.set("telephony-profile",profileId.getDatabaseId());						
							profileInfoReq.set("list-provider-details",true);
							TelephonyManager.addProfileDetails(ctx,profileId,accountId,profileInfoReq,resp);
						}
					}	
				 }catch (Exception e) {
					// Any failure after is-seminar is set leaves the fields filled so far; only a
					// denied access is passed on to the caller.
					logger.info("some exception was thrown "+e.getMessage());

					 if(e instanceof StatusException.NoAccess.Denied) {
						throw new StatusException.NoAccess.Denied();
					
					}
					// Any other failure still returns the seminar info gathered so far
				 }

			 }

		resp.add("seminar",seminarInfo);
		}

		}
	}

	private static class LargeSeminarSessionInfo extends ActionHandler {
		@Override
		public String getName() {
			return("large-seminar-session-info");
		}
		@Override
		public int getUpdate() {
			return(1);
		}
		@Override
		public long getAccess() {
			return(5L);
		}
		@Override
		public String getModuleId() {
			return("SCO");
		}
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
				Row row = Row.emptyRow();
				row.set("license-quota-based-session-type",ConfigProperty.licenseQuotaBasedSessionType);
				Calendar currentDate = Calendar.getInstance();
				currentDate.setTime(ctx.getDate());
				Calendar largeSeminarSessionStartDate = Calendar.getInstance();
				Long currentDateMs = currentDate.getTimeInMillis();
				Long additionalMinutesInMs = new Long(15*60*1000);
				largeSeminarSessionStartDate.setTimeInMillis(currentDateMs);
				// The buffer applies only when quota-based sessions are on and the buffer is
				// positive; otherwise the start time is the current request time.
				if(ConfigProperty.licenseQuotaBasedSessionType && ConfigProperty.largeSeminarScheduleBuffer > 0){
					Long largeSeminarScheduleBufferMs = new Long(ConfigProperty.largeSeminarScheduleBuffer * 60 * 1000);
					largeSeminarSessionStartDate.setTimeInMillis(currentDateMs + largeSeminarScheduleBufferMs);
					// When the buffered start is not on a quarter hour, push it 15 minutes later
					int largeSeminarSessionStartDateMinutes = largeSeminarSessionStartDate.get(Calendar.MINUTE);
					if(largeSeminarSessionStartDateMinutes != 0 &&
						largeSeminarSessionStartDateMinutes != 15 &&
						largeSeminarSessionStartDateMinutes != 30 &&
						largeSeminarSessionStartDateMinutes != 45 )
						largeSeminarSessionStartDate.setTimeInMillis(largeSeminarSessionStartDate.getTimeInMillis() + additionalMinutesInMs);
				}
				row.set("large-semminar-session-start-time",Row.toISO8601(largeSeminarSessionStartDate.getTimeInMillis(), ctx.getTimezone(), true));
  				resp.add("large-seminar-session-info", row);
		}
	}	


	private static void cleanupTCShortcutInfo(Context ctx, Id shortcutId) throws Exception {
		Row shortcutOwner = null;
		try {
			// NoData means no acl points at this shortcut, so there is nothing to clean up.
			shortcutOwner = ACLDAL.getAclIdByFieldValueTC(ctx,FieldName.AF_TC_SHORTCUT_SCO_ID, String.valueOf(shortcutId.getDatabaseId()));	
		}catch (StatusException.NoData nd) {
			return;
		}
		AclField shortcutField = new AclField();
		shortcutField.set(AclField.ID,shortcutOwner.getId(Acl.ID));
		shortcutField.set(AclField.FIELD_ID,FieldName.AF_TC_SHORTCUT_SCO_ID);

		Rows rows = TrainingDAL.getTrainingCatalogLocationsForSco(ctx,shortcutOwner.getId(Acl.ID),null);
		Iterator<Row> iter = rows.iterator();
		// With no catalog location left, the shortcut field is removed and self enrollment is
		// turned off for that acl.
		if(!iter.hasNext()) {
			ctx.delete(shortcutField);
			
			AclField afAllowSelfEnrollment = new  AclField();
			afAllowSelfEnrollment.set(AclField.ID,shortcutOwner.getId(Acl.ID));	
			afAllowSelfEnrollment.set(AclField.FIELD_ID,FieldName.AF_SELF_ENROLL_ENABLED);	
			afAllowSelfEnrollment.set(AclField.VALUE,false);
			ctx.update(afAllowSelfEnrollment);
		}
		// Otherwise point the shortcut at one of the remaining catalog locations
		else {
			Row r = iter.next();
			// Only the first remaining location is used.
			shortcutField.set(AclField.VALUE,r.getString(Sco.ID));	
			ctx.update(shortcutField);
		}
	}



	private static class ScoDelete extends ActionHandler {
		@Override
		public String getName() {
			return("sco-delete");
		}
		@Override
		public int getUpdate() {
			return(2);
		}
		@Override
		public long getAccess() {
			return(1L);
		}
		@Override
		public String getModuleId() {
			return("SCO");
		}
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// purge also purges the deleted scos, remove-links disables all links to them
			// and remove-copy deletes the links of content that sits in a meeting.

			boolean purge = (req.contains("purge") && req.getBoolean("purge"));
			boolean removeLinks = (req.contains("remove-links") && req.getBoolean("remove-links"));
			boolean removeCopy = (req.contains("remove-copy") && req.getBoolean("remove-copy"));

			Set<String> deleted = new HashSet();
			List<Id> deletedIds = new ArrayList();

                        // Looked up once for all scos of the request
                        Boolean accountHasSeminarTree = null;
                        Row seminarTreeInfo = null;

			// A NoData anywhere in the loop ends the whole loop; with purge set it is swallowed
			// and the ids collected so far still go through link disabling and purging.
			try {
				Iterator<Row> i = req.getRows().iterator();
				while(i.hasNext()) {
					Sco sco = new Sco(ctx,i.next());
					Id scoId = sco.getId(Sco.ID);
					// Skip scos listed more than once
					if(!deleted.add(sco.getString(Sco.ID))) {
						continue;
					}

					// Ids are collected before the permission checks, so the link-disabling and
					// purge passes below also see a sco whose check threw NoData.
					deletedIds.add(scoId);
					
					Row scoInfo = ctx.fetch(new Sco(scoId));
					boolean isTree = (scoInfo.getString(Sco.TYPE) == Sco.TYPE_TREE);
					boolean isFolder = (scoInfo.getString(Sco.TYPE) == Sco.TYPE_FOLDER);
					if(isTree){
						ctx.checkPermissions(16384L, sco);
					}else if(isFolder){
                                                if (accountHasSeminarTree == null) { // we don't know if the account has seminar tree or not.
                                                        try{

                                                                Tree seminarTree = new Tree();
                                                                seminarTree.set(Tree.ACCOUNT_ID,  scoInfo.getId(Sco.ACCOUNT_ID));
                                                                seminarTree.set(Tree.TYPE, Tree.TYPE_SEMINAR);
                                                                seminarTreeInfo = ctx.fetch(seminarTree);
                                                                accountHasSeminarTree = true;
                                                        }catch (StatusException.NoData ex){
                                                                accountHasSeminarTree = false;
                                                        }
                                                }
						// A folder directly in the seminar tree that has a seminar quota is a seminar license
						if(accountHasSeminarTree && scoInfo.getString(Sco.FOLDER_ID).equals(seminarTreeInfo.getString(Tree.ID))){

							// A folder directly under the seminar tree needs permission 16384 only
							// if it carries a concurrent-user-per-meeting quota; without that
							// quota (NoData) it falls back to 128 like any other folder.
							AclQuota s = new AclQuota();
							s.set(AclQuota.ID,scoId);
							s.set(AclQuota.QUOTA_ID, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
							try {
								ctx.fetch(s);
								ctx.checkPermissions(16384L, sco);
							}catch (StatusException.NoData e){
								ctx.checkPermissions(128L, sco);
							}
						} else{
							ctx.checkPermissions(128L, sco);
						}
					}else{
						ctx.checkPermissions(128L, sco);
					}

					if(Sco.TYPE_MEETING.equals(scoInfo.getString(Sco.TYPE))){
						updateRecordingsAndTranscripts(ctx, scoInfo);
					}

					// Release any resource reservation held by a seminar session or event
					if(ConfigProperty.enableVeryLargeSeminarResourceReservation && (Sco.TYPE_SEMINAR_SESSION.equals(scoInfo.getString(Sco.TYPE)) || Sco.TYPE_EVENT.equals(scoInfo.getString(Sco.TYPE))))
			                      WebinarRequestHandler.checkAndDeleteAllocation(ctx,scoInfo);	
			
					if(Sco.TYPE_SEMINAR_SESSION.equals(scoInfo.getString(Sco.TYPE))) {
						isActiveSession(ctx, scoInfo);
					}

					// Children are deleted before the sco itself.
					ScoManager.deleteScoChildren(ctx, sco, false);
					ScoManager.performScoDeletion(ctx, sco, scoInfo, false);

					// Original content inside a meeting also takes its links with it
					if (removeCopy && Sco.TYPE_CONTENT.equals(scoInfo.getString(Sco.TYPE)) && scoInfo.isNull(Sco.SOURCE_ID)) {
						try {
							Row folderInfo = ctx.fetch(new Sco(scoInfo.getId(Sco.FOLDER_ID)));
							if (Sco.TYPE_MEETING.equals(folderInfo.getString(Sco.TYPE))) {
								List<Row> scoLinks = ScoDAL.getScoLinks(ctx, scoInfo.getId(Sco.ID), false).toList();
								for (Row r : scoLinks) {
									ScoManager.performScoDeletion(ctx, new Sco(r.getId(Sco.ID)), ctx.fetch(new Sco(r.getId(Sco.ID))), false);
								}
							}
						} catch (Exception e) {
							logger.error("error deleting copy ", e);
						}
					}
				}
			} catch (StatusException.NoData e) {
				if (!purge) {
					throw e;
				}
            		}

			
			// Links are disabled only after every requested sco has been deleted, and they are
			// disabled, not deleted.
			if (removeLinks) {
                		Iterator<Id> iter = deletedIds.iterator();
                		while (iter.hasNext()) {
                    			Id scoId = iter.next();
                    			Rows links = ScoDAL.getScoLinks(ctx, scoId);
					Iterator<Row> linkIter = links.iterator();
					while(linkIter.hasNext()) {
						Row row = linkIter.next();
						Sco sco = new Sco(row.getId(Sco.ID));	
						sco.set(Sco.DISABLED, true);
						ctx.update(sco);
					}
                		}
            		}

			boolean enterpriseAccountAdmin = (AccountManager.isEnterprise() && ctx.isAdmin());

			// Purge runs children, assets, the sco row, then its acl, per deleted id; each step
			// works on the same id after the delete pass.
			if (purge) {
				Iterator<Id> iter = deletedIds.iterator();
				while (iter.hasNext()) {
					Id scoId = iter.next();
					boolean purgePermission = false;

					// Enterprise account admins may purge; everyone else needs the permission on the sco
					if (enterpriseAccountAdmin) {
						purgePermission = true;	
					} else {
						// A failed check here throws, which stops purging of this and all later
						// ids.
						ctx.checkPermissions(16384L, scoId);
						purgePermission = true;				
					}

					if (!purgePermission) throw new StatusException.NoAccess.Denied();

					long startTime = System.currentTimeMillis();
					purgeScoChildren(ctx, scoId);
					purgeScoAssets(ctx, scoId);
					ScoDAL.purgeSco(ctx, scoId);
					AclManager.purgeAcl(ctx, scoId);
					
					logger.info("Purge Sco " + scoId.getDatabaseId() + " has been purged [" + ((System.currentTimeMillis()-startTime)/1000)+" sec]");
				}
			}
		}
	}


    	public static long getScheduledSeminarsLoad(Context ctx, Date startdate, Date enddate, int loadvalue) throws Exception{
		
		return ScoDAL.getClusterSeminarLoad(ctx,startdate, enddate, loadvalue);	
    	}

	public static String getScheduledSeminarsLoadWithQuota(Context ctx, Date startdate, Date enddate,int loadvalue) throws Exception {
		
		long clusterSeminarLoad = ScoDAL.getClusterSeminarLoad(ctx,startdate, enddate, loadvalue);
		// The quota part of the result is always 0
		long clusterSeminarQuota = 0;
		// The result has the form load##quota, for example 42##0.
		String result = clusterSeminarLoad+"##"+clusterSeminarQuota;	
		return(result);	
	}

	public static Rows getAllSeminars(Context ctx, long account_id, Date startdate, Date enddate) throws Exception {
		return ScoDAL.getAllSeminarsInTimeframe(ctx,account_id,startdate,enddate);
	}
	
	/** Get all Seminar sessions events within a specific time frame (startdate-enddate)
	 */
	public static String getSeminarSessionEventsWithinTimeFrame(Context ctx, Date startdate, Date enddate) throws Exception
	{
		StringBuffer buffer = new StringBuffer();
		String xml = "";
		
		// The three caches are keyed by the decimal string of a database id, so each seminar and
		// license folder is fetched once even when many sessions share it.
		Map<String, Row> seminarsMap = new HashMap<String, Row>();
		Map<String, Row> licseminarsMap = new HashMap<String, Row>();
		Map<String, Row> quotaMap = new HashMap<String, Row>();
				
		// The result is iterated twice, first to fill the caches and then to emit XML, so it must
		// be re-iterable.
		Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, 0L, startdate, enddate, 0, false);	
		for(Iterator iter = sessionrows.iterator(); iter.hasNext();)
		{
			Row row = (Row) iter.next();
			Id seminarId = row.getId("semid");
			Row semrow = seminarsMap.get(""+seminarId.getDatabaseId());
			if(semrow == null) {
				semrow = ctx.fetch(new Sco(seminarId));
				seminarsMap.put(""+seminarId.getDatabaseId(), semrow);
				semrow.getLong("account-id");
				semrow.getString("name");
				
				// The seminar's folder-id is treated as the license SCO; the second loop looks up
				// licseminarsMap with the same key, so both loops must derive it the same way.
				Id semlicid= semrow.getId("folder-id");
				Row licrow = licseminarsMap.get(""+semlicid.getDatabaseId());
				if(licrow==null) {
					licrow = ctx.fetch(new Sco(semlicid));
				    licseminarsMap.put(""+semlicid.getDatabaseId(), licrow);			
						
					// A failed quota lookup is swallowed, leaving no quotaMap entry; the second
					// loop then reports quota 0 for that license.
					try {
						Row quota = ACLDAL.getQuota(ctx, licrow.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						quotaMap.put(""+semlicid.getDatabaseId(), quota);
					}catch(Exception e){}
				}							
			}
		}
		
		for(Iterator iter = sessionrows.iterator(); iter.hasNext();)
		{
			xml = "";
			Row row = (Row) iter.next();
			long sessionid = row.getLong("sessionid");
			long account = row.getLong("account-id");
			String sessionname = row.getString("name");
			long semid = row.getLong("semid");
			// Keyed by the long semid, which must give the same string as getDatabaseId() did in
			// the first loop, or seminarRow is null and this throws.
			Row seminarRow = seminarsMap.get(""+semid);
			String seminarname=seminarRow.getString(Sco.NAME); 
			Row licRow = licseminarsMap.get(""+seminarRow.getId(Sco.FOLDER_ID).getDatabaseId());
			String licname = licRow.getString(Sco.NAME);
			// The key is the license row's own id, whereas the quota was stored under the
			// seminar's folder-id, so the two ids must match for the quota to be found.
			Row quotaRow = quotaMap.get(""+licRow.getId(Sco.ID).getDatabaseId());
			long quota = quotaRow != null ? quotaRow.getLong(AclQuota.LIMIT) : 0;
			
			// session-type code 5 is a seminar session, 16 an event
			String type = row.getString("session-type");
			// Any other session-type code passes through unchanged as its raw value.
			if(type.equalsIgnoreCase("5")) {
				type = "seminarsession";
			} else if(type.equalsIgnoreCase("16")) {
				type = "event";
			}			 
			
			long expload = row.getLong("expload");
			Date sDate = row.getDate("date-begin", ctx.getTimezone());
			String stdate = sDate != null ? Row.toISO8601(sDate.getTime(),  ctx.getTimezone(), true) : "";
			Date eDate = row.getDate("date-end", ctx.getTimezone());
			String endate = eDate != null ? Row.toISO8601(eDate.getTime(),  ctx.getTimezone(), true) : "";
			// Session, seminar and license names go through escapeSeminarName because they are
			// user text placed inside attribute values; numeric and date fields are written as is.
			xml = "<session  sessionid=\""+sessionid + "\" semid=\""+semid+"\" accountid=\""+account+"\" expected-load=\""+expload+"\" " +
					"name=\""+escapeSeminarName(sessionname)+ "\" type=\""+type+ "\" startdate=\"" + stdate +"\" enddate=\""+ endate+"\" " +
					"seminarname=\""+escapeSeminarName(seminarname)+"\" license=\""+escapeSeminarName(licname)+ "\" quota=\""+quota+"\"";

			xml += " />";
			
			buffer.append(xml);
		}
		
		return buffer.toString();
	}

	private static class getClusterSeminarLoad extends ActionHandler
	{

		public String getName()
		{
			return "get-cluster-seminar-load";
		}

		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
		    Sco sco = new Sco(req);
            // The account-level permission check runs before the dates are validated, so a caller
            // without it fails even with a valid request.
            ctx.checkPermissions(18014398509481984L, ctx.getAccount());
            Date startdate = sco.getDate(Sco.DATE_BEGIN);
	        if (startdate == null) {
	            throw new StatusException.Invalid.NotAllowed(Sco.DATE_BEGIN, 0);
	        }
	        Date enddate = sco.getDate(Sco.DATE_END);
	        if (enddate == null) {
	            throw new StatusException.Invalid.NotAllowed(Sco.DATE_END, 0);
	        }
			int loadvalue = ConfigProperty.quotaValueSemLicenseViolationThreshold;
			long ret = ScoDAL.getClusterSeminarLoad(ctx, startdate, enddate, loadvalue);
			
			
			Row row = Row.emptyRow();
			row.set("load", ret);
			resp.add("clusterload", row);
		}
	}
	
	/**
	 * Only logs a warning when the projected load exceeds cluster capacity; it adds nothing to the
	 * response and never rejects the request.
	 */
	private static class validateSeminarLoad extends ActionHandler
	{

		public String getName()
		{
			return "validate-seminar-load";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{	
			Sco sco = new Sco(req);
			Date startdate = sco.getDate(Sco.DATE_BEGIN);
			Date enddate = sco.getDate(Sco.DATE_END);
			String strLoad = req.getString(FieldName.AF_SEMINAR_EXPECTED_LOAD);
			// An absent or non-numeric seminar-expected-load counts as 0 rather than failing the
			// request.
			int newload = 0;
			try {
				newload = Integer.parseInt(strLoad);
			} catch (Exception e) {
				logger.info("Invalid seminar-expected-load value  " + strLoad + " is passed. use new load value 0 ");
				newload = 0;
			}
			Id scoId = sco.getId(Sco.ID);
			long existingSemLoad = ScoDAL.getExpectedSeminarLoadForEventSession(ctx, scoId);			
			int allowedLoad = ConfigProperty.maxConcurrencyAllowedPerCluster;
			int expectedMeetingLoad = ConfigProperty.expectedMeetingLoad;
			long currentload = 0;
			int loadvalue = ConfigProperty.quotaValueSemLicenseViolationThreshold;
			
			// If the scheduled load cannot be computed, currentload stays 0, which can hide an
			// over-capacity warning.
			try {
				currentload = getScheduledSeminarsLoad(ctx, startdate, enddate, loadvalue);
			} catch (Exception e) {
				logger.info("Schedule Seminar load 0 (zero) due to seminar load calculation error = " + e.getMessage());
			}
			
			// The session's already-booked load is subtracted so that re-validating an existing
			// session does not count it twice. Example: current 900, meeting 100, new 300,
			// existing 200 gives 1100.
			long totalExpectedLoad = currentload + expectedMeetingLoad + newload - existingSemLoad ;
			logger.info("Total expected seminar load calculated based on current load " + currentload + " and expected meeting load " +
					expectedMeetingLoad + " is " + totalExpectedLoad);
			if(totalExpectedLoad > allowedLoad){
				logger.info("WARNING: cluster capacity threshold exceeded; expected number of users exceeding cluster capacity via large serminars only;" +
						" sco_id=" + scoId.getDatabaseId() + "; start_time=" + startdate + "; end_time=" + enddate + "; num_users=" + newload);	
			}
		}

	}
	
	private static class getAllSeminars extends ActionHandler
	{

		public String getName()
		{
			return "get-all-seminars";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{	
			Sco sco = new Sco(req);
			
			// For a non-seminar SCO nothing is added to the response; only an error is logged.
			if(ScoLicenseTypeManager.isSeminar(ctx, sco)) {
				Date startdate = sco.getDate(Sco.DATE_BEGIN);
				Date enddate = sco.getDate(Sco.DATE_END);
				
				// The permission check and the account lookup use the request's sco-id, not the id
				// the seminar test was made on.
				ctx.checkPermissions(4L, req.getId(Sco.ID));
				Row scoRow = ctx.fetch(new Sco(req.getId(Sco.ID)));
				long account_id = scoRow.getLong(Sco.ACCOUNT_ID);
				
				String xml = ScoDAL.getAllAccountSeminarsInTimeframe(ctx, account_id, startdate, enddate);
				
				Row row = Row.emptyRow();
				row.set("seminarxml", xml);
				resp.add("seminars", row);
			}
			else {
				logger.error("Invalid Seminar Sco " + req.getId(Sco.ID));
			}
		}

	}

	/*
	 * Dispatches sco actions; the nested ScoUpdate handler creates a sco when the request has a
	 * folder-id but no sco-id, and updates an existing sco otherwise.
	 */
	
	private static class ScoUpdate extends ActionHandler
	{
		public static final String LOG_HEADER = "ScoUpdate";

		public String getName()
		{
			return "sco-update";
		}

		public int getUpdate()
		{
			return 0;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Event names that contain html are escaped before the Sco row is built from the
			// request, so the escaped name is the one that gets stored.
			if (req.contains(Sco.TYPE) && req.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
				if(TextUtil.stringContainHtml(req.getString(Sco.NAME))) {
					req.set(Sco.NAME, XSLTExtensions.escapeHtml(req.getString(Sco.NAME)));	
				}
			}

			/*
			 * Keep the enter-room-members-without-host acl field in sync with
			 * the enter-room-members-without-host-flag request value.
			 */
			if (req.contains("enter-room-members-without-host-flag")
					&& req.getString("enter-room-members-without-host-flag").equals("true")) {
				// Changing this acl field requires permission 8 on the target sco; a request
				// without a sco-id fails here.
				ctx.checkPermissions(8L, req.getId(Sco.ID));
				AclManager.updateAclField(ctx, req.getId(Sco.ID), FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST, "true");
			} else if (req.contains("enter-room-members-without-host-flag")
					&& req.getString("enter-room-members-without-host-flag").equals("false")) {
				ctx.checkPermissions(8L, req.getId(Sco.ID));
				AclManager.updateAclField(ctx, req.getId(Sco.ID), FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST, "false");
			}

			// An empty url is dropped so that it never overwrites the stored url. On create, its
			// absence lets sco.setURL() generate one.
			if (req.contains(Sco.URL) && req.getString(Sco.URL).equals(""))
				req.remove(Sco.URL);

			boolean newSco = false;
			// Built after the event-name escape but before the acl row exists, so on create the
			// sco-id is filled in separately below.
			Sco sco = new Sco(req);

			ScoManager.validateContentFileType(ctx, req);
			ScoManager.validateScoIdEventType(req, "ScoUpdate");

			// Runs before any acl row is inserted, so a blocked rename leaves nothing behind.
			blockRenamingCurrResourceFolder(ctx, sco);
			// Create path: permission 8 on the parent folder is required. Inserting the acl row
			// produces the new id, which becomes the sco-id.
			if (!req.contains(Sco.ID) && req.contains(Sco.FOLDER_ID)) {
				ctx.checkPermissions(8L, req.getId(Sco.FOLDER_ID));

				Row acl = new Acl();
				acl.set(Acl.PARENT_ID, req.getId(Sco.FOLDER_ID));
				ctx.update(acl);

				sco.set(Sco.ID, acl.getId(Acl.ID));
			}

			// Every later branch needs this acl row, so a sco-id with no acl row fails here with
			// NoData.
			Row aclSco = ctx.fetch(new Acl((Id) sco));
			boolean isFolder = false;
			boolean isContent = false;
			boolean isMeeting = false;
			boolean isLookupSchedule = true;
			boolean hasType = sco.contains(Sco.TYPE);
			if (hasType) {
				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER))
					isFolder = true;
				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_CONTENT))
					isContent = true;
				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
					isMeeting = true;
					if (!ConfigProperty.isBAMA)
						createTemplateContentForAccount(ctx);
				}
			}
			// A request carrying set-account-id is treated as a folder, which exempts it from the
			// seminar webinar checks below.
			if (req.contains("set-account-id"))
				isFolder = true;

			Row eventContentSco = null;
			Row eventPrevContentSco = null;

			boolean isEventContentScoSeminar = false;
			boolean isEventPrevContentScoSeminar = false;
			boolean checkedSessionConflictAndLoad = false;
			/*
			 * Check and if intended/input sco is an event then verify if Seminar is part of it
			 */
			if (sco.contains(Sco.ID) && EventManager.isEvent(ctx, sco.getId(Sco.ID))) {
				try {
					// An event with no content attached yet is not an error; eventPrevContentSco
					// simply stays null.
					eventPrevContentSco = ctx.fetch(new Sco(EventManager.getEventContent(ctx, sco.getId(Sco.ID))));
				} catch (StatusException.NoData ignored) {
				}

				// A source-id in the request wins over the stored content, so a seminar that is
				// being attached is validated against its own parent.
				if (req.contains(Sco.SOURCE_ID)) {
					eventContentSco = new Sco(req.getId(Sco.SOURCE_ID));
				} else {
					eventContentSco = eventPrevContentSco;
					if (eventContentSco == null) {
						logger.info("unable to retrieve source-sco-id or the selected-content-info yet for this event");
						logger.info(
								"if a seminar is attached to this event then, its schedule or load is not validated yet for load calculations");
					}
				}

				if (eventContentSco != null) {
					aclSco = ctx.fetch(new Acl(eventContentSco.getId(Sco.ID)));
				}
			}

			Row parentSco = null;
			try {
				parentSco = ctx.fetch(new Sco(aclSco.getId(Acl.PARENT_ID)));
			} catch (StatusException.NoData ignored) {
			}

			if (parentSco != null) {
				boolean isTree = Sco.TYPE_TREE.equals(parentSco.getString(Sco.TYPE));
				Row quota = null;
				// Folders, content and items under a tree parent skip the seminar quota and
				// webinar-license checks.
				if (ScoLicenseTypeManager.isSeminar(ctx, parentSco.getId(Sco.ID)) && !isFolder && !isContent && !isTree) {
					// Checking if someone trying to create a webinar in a
					// seminar session
					quota = QuotaManager.getSeminarQuota(ctx, parentSco.getId(Sco.ID),
							AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);

					// With a named-webinar quota, a user who is not logged in, or whose webinar
					// license is not this quota or an ancestor of it, cannot create a meeting or
					// select a user webinar inside the seminar.
					if (quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)) {
						Id webinarLicense;
						try {
							webinarLicense = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
						} catch (StatusException.NoAccess.NoLogin e) {
							webinarLicense = null;
						}
						if ((webinarLicense == null
								|| !ScoManager.isScoEqualOrChild(ctx, webinarLicense, quota.getId(AclQuota.ID)))
								&& (req.contains("user-webinar-selected") || isMeeting)) {
							throw new StatusException.NoAccess.Denied();
						}
					}
					/*
					 * Updating the seminar expected load acl field based on the
					 * seminar quota or the Marketo event capacity
					 */
					if (eventContentSco != null) {
						// Reached when the branch above did not fetch a seminar quota; falls back
						// to the quota of the scheduled session.
						if (quota == null) {
							quota = QuotaManager.getQuotaForScheduledSession(ctx, parentSco.getId(Sco.ID));
						}
						// Works on a stored copy of the event. Overwriting its source-id and dates
						// here only affects the load check; that copy is never saved.
						Row evtSco = ctx.fetch(sco);
						evtSco.set(Sco.SOURCE_ID, aclSco.getId(Acl.ID));
						
						Date dateBeginBasedOnTz = evtSco.getDate(Sco.DATE_BEGIN);
						Date dateEndBasedOnTz = evtSco.getDate(Sco.DATE_END);
						
						// The timezone-adjusted dates are recomputed only when both dates are sent
						// and at least one of them differs from the stored value. Otherwise the
						// stored dates are used as they are.
						if (req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END) && 
								(!req.getDate(Sco.DATE_BEGIN).equals(evtSco.getDate(Sco.DATE_BEGIN)) || 
								!req.getDate(Sco.DATE_END).equals(evtSco.getDate(Sco.DATE_END)))) {
							evtSco.set(Sco.DATE_BEGIN, req.getDate(Sco.DATE_BEGIN));
							evtSco.set(Sco.DATE_END, req.getDate(Sco.DATE_END));
							TimeZone timeZone=req.contains("time-zone-id") ? ACLDAL.getTimeZoneByTimeZoneId(ctx, req.getId("time-zone-id")) : 
								AclManager.getTimeZone(ctx, evtSco.getId(Sco.ID));
							dateBeginBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
									req.getDate(Sco.DATE_BEGIN),timeZone);
							dateEndBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
									req.getDate(Sco.DATE_END),timeZone);
						}
						
						
						long newload = 0;
						if (quota != null) {
							// Without a quota the load stays 0, and 0 is what gets written to the
							// expected-load field.
							newload = getNewSeminarLoad(ctx, quota, req, true);
						}

						boolean isMarketoAccount = AccountManager.isMarketoAccount(ctx,
								parentSco.getId(Sco.ACCOUNT_ID));
						if (!isMarketoAccount) {
							// Only the first element of the pair is used here.
							Pair<Boolean, Boolean> isLargeSeminarPair = isLargeSeminar(ctx, parentSco.getId(Sco.ID));
							if (quota != null && isLargeSeminarPair.getFirst()
									&& ConfigProperty.licenseQuotaBasedSessionType) {
								long now = System.currentTimeMillis();
								String quotaThreshold = Integer.toString(ConfigProperty.quotaValueSemLicenseViolationThreshold);
								String scheduleBuffer = Integer.toString(ConfigProperty.largeSeminarScheduleBuffer);
								
								// Large seminars must start at least largeSeminarScheduleBuffer
								// minutes from now. For example, a buffer of 60 means a start 30
								// minutes away is rejected.
								if (evtSco.getDate(Sco.DATE_BEGIN).getTime() < now
										+ ConfigProperty.largeSeminarScheduleBuffer * 60 * 1000) {
									throw new StatusException.Invalid.LargrSessionScheduleError(
											Sco.DATE_BEGIN, 0, quotaThreshold, scheduleBuffer);
								}
							}

							checkSessionConflictAndLoad(ctx, evtSco, newload, dateBeginBasedOnTz, dateEndBasedOnTz);
							checkedSessionConflictAndLoad = true;
						} else {
							// For Marketo accounts the event capacity replaces the quota load, but
							// only when it is positive; 0 or a negative value keeps the quota
							// load.
							long marketoEventCapacity = req.contains("capacity") ? req.getLong("capacity")
									: MarketoEventManager.getEventCapacity(ctx, evtSco.getId(Sco.ID));
							newload = marketoEventCapacity > 0 ? marketoEventCapacity : newload;
						}

						// The expected load is written before ctx.checkPermissions(8L, sco) below
						// runs.
						AclField af = new AclField();
						af.set(AclField.ID, sco.getId(Sco.ID));
						af.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
						af.set(AclField.VALUE, newload);
						ctx.update(af);
					}
				}
			}

			// Only new scos get the session language by default; updates keep their stored
			// language.
			if (!sco.contains(Sco.LANG) && !req.contains(Sco.ID)) {
				sco.set(Sco.LANG, ctx.getLanguage());
			}
			ctx.checkPermissions(8L, sco);

			String type = null;
			String icon = null;
			Row scoInfo = null;
			Id accountId = null;

			try {
				// NoData from this fetch means the sco row does not exist yet, and the catch below
				// creates it.
				scoInfo = ctx.fetch(sco);
				type = scoInfo.getString(Sco.TYPE);
				icon = scoInfo.getString(Sco.ICON);
				accountId = scoInfo.getId(Sco.ACCOUNT_ID);

				if (sco.contains(Sco.NAME)) {
					if(type.equals(Sco.TYPE_EVENT)) {
						if(TextUtil.stringContainHtml(sco.getString(Sco.NAME))) {
							sco.set(Sco.NAME, XSLTExtensions.escapeHtml(sco.getString(Sco.NAME).trim()));
						} else {
							sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());
						}
					} else {
						sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());	
					}
				}
				// The type of an existing sco cannot change. A request type that differs from the
				// stored one is rejected.
				if (req.contains(Sco.TYPE) && !req.getString(Sco.TYPE).equals(type))
					throw new StatusException.Invalid.Format(Sco.TYPE, 0);

				if (ScoLicenseTypeManager.isVirtualClassroom(scoInfo, Sco.TYPE_MEETING)) {
					Map<String, String[]> map = new HashMap<String, String[]>();
					map.put("sco-id", new String[] { scoInfo.getString(Sco.ID) });
					ActionRequest aReq = new ActionRequest(map, ctx);
					ctx.dispatch("virtual-classroom-permissions-check", aReq, resp);
				}

				if (sco.contains(Sco.SOURCE_ID)) {
					Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
					// Course content is skipped here because it is handled by the course block
					// further down.
					if (Sco.TYPE_CONTENT.equals(type) && !Sco.ICON_COURSE.equals(icon)) {
						updateAssets(ctx, new Sco(ctx, sourceSco), sco);
						AclManager.copyAclFields(ctx, sco.getId(Sco.SOURCE_ID), sco.getId(Sco.ID));
					}
					if (scoInfo.getString(Sco.LANG) == null && !req.contains(Sco.LANG))
						sco.set(Sco.LANG, sourceSco.getString(Sco.LANG));
				}
				if (type.equals(Sco.TYPE_EVENT)) {
					if (req.contains(Preferences.TIME_ZONE_ID)
							&& req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END)) {
						// Event dates are converted while the context is set to GMT, then the
						// original timezone is restored. If the update throws, the timezone is not
						// restored.
						TimeZone originalTz = ctx.getTimezone();
						ctx.setTimezone(TimeZone.getTimeZone("GMT"));
						TimeZone timeZone=ACLDAL.getTimeZoneByTimeZoneId(ctx, req.getId(Preferences.TIME_ZONE_ID));
						
						Date dateBeginBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
								req.getDate(Sco.DATE_BEGIN),timeZone);
						Date dateEndBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
								req.getDate(Sco.DATE_END),timeZone);

						sco.set(Sco.DATE_BEGIN, dateBeginBasedOnTz);
						sco.set(Sco.DATE_END, dateEndBasedOnTz);
						ctx.update(sco);
						ctx.setTimezone(originalTz);
					} else {
						ctx.update(sco);
					}
				} else if (req.contains(Preferences.TIME_ZONE_ID)) {
					TimeZone originalTz = ctx.getTimezone();
					// Dates are interpreted in the sco's own timezone for the update, then the
					// context's timezone is put back.
					ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));
					ctx.update(sco);
					ctx.setTimezone(originalTz);
				} else {
					ctx.update(sco);
				}
			}

			catch (StatusException.NoData e) {

				// Creation branch: the folder, account and version 0 are taken from the parent of
				// the acl row inserted above.
				newSco = true;
				Row acl = ctx.fetch(new Acl((Id) sco));
				Row parent = ctx.fetch(new Sco(acl.getId(Acl.PARENT_ID)));

				sco.set(Sco.FOLDER_ID, parent.getId(Sco.ID));
				sco.set(Sco.ACCOUNT_ID, parent.getId(Sco.ACCOUNT_ID));
				sco.set(Sco.VERSION, 0L);
				accountId = parent.getId(Sco.ACCOUNT_ID);

				// A type defaults to content, and a missing name defaults to empty for every type
				// except link.
				if (!sco.contains(Sco.TYPE))
					sco.set(Sco.TYPE, Sco.TYPE_CONTENT);
				type = sco.getString(Sco.TYPE);
				if (sco.contains(Sco.NAME))
					sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());
				else if (!Sco.TYPE_LINK.equals(type))
					sco.set(Sco.NAME, "");

				if (sco.contains(Sco.SOURCE_ID) && req.contains("copy-source-metadata")
						&& req.getBoolean("copy-source-metadata")) {
					Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));

					try {
						// A link to an archive is resolved to its source, so the copy is made from
						// the archive itself. Any failure here is ignored and the link is copied
						// as is.
						if (Sco.TYPE_LINK.equals(sourceSco.getString(Sco.TYPE))
								&& Sco.ICON_ARCHIVE.equals(sourceSco.getString(Sco.ICON))) {

							Row sourceArchiveSco = ctx.fetch(new Sco(sourceSco.getId(Sco.SOURCE_ID)));
							sourceSco = sourceArchiveSco;
						}
					} catch (Exception ignore) {
					}

					if (req.contains(Sco.DISPLAY_SEQ))
						sourceSco.set(Sco.DISPLAY_SEQ, req.getLong(Sco.DISPLAY_SEQ));

					boolean incrementName = (req.contains("increment-name") && req.getBoolean("increment-name"));

					// copyOrLink replaces sco entirely. The preference and language steps in the
					// else branch do not run for copies.
					sco = copyOrLink(ctx, new Sco(ctx, sourceSco), new Acl(acl), Sco.TYPE_CONTENT.equals(type), false,
							(!req.contains(Sco.ICON) ? null : req.getString(Sco.ICON)), incrementName);

				} else {
					if (!sco.contains(Sco.ICON))
						sco.set(Sco.ICON, sco.getString(Sco.TYPE));
					if (ScoLicenseTypeManager.isVirtualClassroom(sco, Sco.TYPE_MEETING)) {
						Map<String, String[]> map = new HashMap<String, String[]>();
						map.put("sco-id", new String[] { sco.getString(Sco.ID) });
						ActionRequest aReq = new ActionRequest(map, ctx);
						ctx.dispatch("virtual-classroom-permissions-check", aReq, resp);

						Id myOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, sco.getId(Sco.FOLDER_ID),
								sco.getId(Sco.ACCOUNT_ID));
						// A named virtual-classroom manager with no owned room gets this new room
						// assigned under the account's named VC license.
						if (ctx.isNamedVirtualManager() && myOwnerId == null) {
							Row licenseSco = ScoDAL.getNamedVCLicenseSco(ctx, sco.getId(Sco.ACCOUNT_ID));
							NamedVCRoom room = new NamedVCRoom();
							room.set(NamedVCRoom.ID, acl.getId(Acl.ID));
							room.set(NamedVCRoom.PRINCIPAL_ID, ctx.getUser());
							room.set(NamedVCRoom.LICENSE_ID, licenseSco.getId(Sco.ID));
							ctx.update(room);
						}
					}

					if (sco.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER)) {
						try {
							// A folder that is a curriculum cannot be placed directly inside
							// another folder. NoData, meaning it is not a curriculum or the parent
							// was not found, is ignored.
							TrainingManager.fetchCurriculumBySco(ctx, sco);
							Row parentScoInfo = ctx.fetch(new Sco(sco.getId(Sco.FOLDER_ID)));
							if (parentScoInfo.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER))
								throw new StatusException.Invalid.IllegalParent(LearningPath.CURRICULUM_ID, 4);
						} catch (StatusException.NoData e1) {

						}
					}

					if (req.contains(Sco.URL) && req.getString(Sco.URL).length() > 0)
						req.set(Sco.URL, Sco.validateUrlFragment(req.getString(Sco.URL)));
					else
						sco.setURL();

					// New scos inherit the preferences of the logged-in user, or of the parent's
					// account when nobody is logged in. A request time-zone-id overrides the
					// inherited one.
					Row accountPreferences = ctx
							.fetch(new Preferences(ctx.isLoggedIn() ? ctx.getUser() : parent.getId(Sco.ACCOUNT_ID)));
					Preferences scoPreferences = new Preferences(accountPreferences);
					scoPreferences.set(Preferences.ID, sco.getId(Sco.ID));
					if (req.contains(Preferences.TIME_ZONE_ID)) {
						scoPreferences.set(Preferences.TIME_ZONE_ID, req.getId(Preferences.TIME_ZONE_ID));
					}
					ctx.update(scoPreferences);

					TimeZone originalTz = ctx.getTimezone();
					// The sco is saved in its own new timezone so that its dates are stored
					// relative to it.
					ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));

					if (!req.contains(Sco.LANG))
						sco.set(Sco.LANG, scoPreferences.getString(Preferences.LANG));
					ctx.update(sco);
					ctx.setTimezone(originalTz);

					icon = sco.getString(Sco.ICON);
				}
			}
			
			if (EventManager.isEvent(ctx, sco.getId(Sco.ID))) {
				// Seminar events are capped at maxEventWithSeminarDuration milliseconds. Dates
				// that do not parse in the yyyy-MM-dd'T'HH:mm format are not checked.
				if ((req.contains("event-type") && "seminar".equalsIgnoreCase(req.getString("event-type")))
						|| parentSco != null && ScoLicenseTypeManager.isSeminar(ctx, parentSco.getId(Sco.ID))) {
					try {
						if (req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END)) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
							Date ds = sdf.parse(req.getString(Sco.DATE_BEGIN));
							Date de = sdf.parse(req.getString(Sco.DATE_END));

							if (de.getTime() - ds.getTime() > ConfigProperty.maxEventWithSeminarDuration) {
								throw new StatusException.Invalid.Range(Sco.DATE_BEGIN, 2, Sco.DATE_END, null);
							}
						}
					} catch (ParseException ignore) {
					}
				}

			}

			Row courseSourceSco = null;

			boolean isCourse = Sco.TYPE_CONTENT.equals(type) && Sco.ICON_COURSE.equals(icon);
			boolean isCourseLink = Sco.TYPE_LINK.equals(type) && Sco.ICON_COURSE.equals(icon);
			String scoTag = "";
			if (icon != null && sco.contains(Sco.SOURCE_ID) && (isCourse || isCourseLink)) {
				try {
					scoTag = ctx.fetch(new AclField(sco.getId(Sco.ID), FieldName.AF_SCO_TAG)).getString(AclField.VALUE);
				} catch (Exception ignore) {
				}
				courseSourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));

				// Follows a chain of links to the first item that is not a link. This loops
				// forever if the links form a cycle.
				while (Sco.TYPE_LINK.equals(courseSourceSco.getString(Sco.TYPE))) {
					courseSourceSco = ctx.fetch(new Sco(courseSourceSco.getId(Sco.SOURCE_ID)));
				}

				updateAssets(ctx, new Sco(ctx, courseSourceSco), sco);
				AclManager.copyAclFields(ctx, courseSourceSco.getId(Sco.ID), sco.getId(Sco.ID));
			}

			if (sco.contains(Sco.SOURCE_ID)) {
				Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
				String sourceScoType = sourceSco.getString(Sco.TYPE);
				String sourceScoIcon = sourceSco.getString(Sco.ICON);

				// A content item must come from content, unless it is a course whose resolved
				// source is content. A meeting must come from a meeting. A link to a link is
				// rejected, but only after the acl fields have already been copied.
				if (Sco.TYPE_CONTENT.equals(type) && !Sco.TYPE_CONTENT.equals(sourceScoType)
						&& !((isCourse || isCourseLink) && courseSourceSco != null
								&& Sco.TYPE_CONTENT.equals(courseSourceSco.getString(Sco.TYPE)))) {
					throw new StatusException.Invalid.Format(Sco.TYPE, 7);
				}

				if (Sco.TYPE_MEETING.equals(type) && !Sco.TYPE_MEETING.equals(sourceScoType)) {
					throw new StatusException.Invalid.Format(Sco.TYPE, 7);
				}

				/*
				 * Skip copying the source's acl fields when both the item and
				 * its source are virtual classrooms, so attributes set from the
				 * ui are kept.
				 */

				if (!(ScoLicenseTypeManager.isVirtualClassroom(scoInfo == null ? sco : scoInfo, Sco.TYPE_MEETING)
						&& ScoLicenseTypeManager.isVirtualClassroom(sourceSco, null))) {
					AclManager.copyAclFields(ctx, sco.getId(Sco.SOURCE_ID), sco.getId(Sco.ID));
				}

				if (Sco.TYPE_LINK.equals(type) && Sco.TYPE_LINK.equals(sourceScoType)) {
					throw new StatusException.Invalid.Format(Sco.TYPE, 7);
				}
			}

			if (req.contains("update-links") && req.getBoolean("update-links")) {
				updateLinks(ctx, sco);
			}

			// The flag is stored even when it is false; only a true value triggers updateLinks
			// above.
			if (req.contains("update-links")) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_UPDATE_LINKED_ITEM);
				aclField.set(AclField.VALUE, req.getBoolean("update-links"));
				ctx.update(aclField);
			}

			if (req.contains("transcription-enabled")) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_IS_TRANSCRIPTION_ENABLED);
				aclField.set(AclField.VALUE, req.getBoolean("transcription-enabled"));
				ctx.update(aclField);
			}

			if (ScoLicenseTypeManager.isVirtualClassroom((scoInfo != null ? scoInfo : sco), null) && req.contains("suspend-room")) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_SUSPEND_ROOM);
				aclField.set(AclField.VALUE, req.getBoolean("suspend-room"));
				ctx.update(aclField);
			}

			// The tag read earlier is written back, because the copies of the source's acl fields
			// above would otherwise overwrite it.
			if ((isCourse || isCourseLink) && (scoTag != null && !scoTag.isEmpty())) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_SCO_TAG);
				aclField.set(AclField.VALUE, scoTag);
				ctx.update(aclField);
			}

			if (newSco) {
				Row newScoInfo = ctx.fetch(sco);
				Sco s = new Sco(ctx, newScoInfo);
				// Reads from the row once so that it is populated before being added to the
				// response.
				s.contains(""); // populate row
				resp.add("sco", s);
			}

			if (Sco.TYPE_CURRICULUM.equals(type) && req.contains("curriculum-id")) {
				ctx.dispatch("resource-folder-update", req, resp);
			}

			/*
			 * If date-begin or source-id is updated for an event, reschedule
			 * its activation so the scheduled job uses the new activation date.
			 */

			if (Sco.TYPE_EVENT.equals(type)) {
				Row evtSco = ctx.fetch(sco);
				// Activation is rescheduled only when the event has both a start date and a source
				// after this update, and at least one of them was part of this request.
				if ((sco.contains(Sco.DATE_BEGIN) && evtSco.getString(Sco.SOURCE_ID) != null)
						|| (sco.contains(Sco.SOURCE_ID)&& evtSco.getString(Sco.DATE_BEGIN) != null)) {
					EventManager.scheduleActivateEventInAdvanceAction(ctx, evtSco);
				}

				if (ConfigProperty.enableVeryLargeSeminarResourceReservation) {
					boolean isMarketoAccount = AccountManager.isMarketoAccount(ctx,
							evtSco.getId(Sco.ACCOUNT_ID));
					long eventCapacity = 0;
					if (isMarketoAccount) {
						eventCapacity = req.contains("capacity") ? req.getLong("capacity")
								: MarketoEventManager.getEventCapacity(ctx, evtSco.getId(Sco.ID));
					} else if (!evtSco.isNull(Sco.SOURCE_ID)) {
						try {
							AclField expectedLoad = new AclField(sco.getId(Sco.ID),
									FieldName.AF_SEMINAR_EXPECTED_LOAD);
							eventCapacity = ctx.fetch(expectedLoad).getLong(AclField.VALUE);
						} catch (Exception e) {
							logger.error("error in getting seminar expected load",e);
						}
					}
					// At or above veryLargeSeminarQuota the mini-cluster reservation is created or
					// updated. Below it, any existing reservation (capacity above -1) is deleted.
					if (eventCapacity >= ConfigProperty.veryLargeSeminarQuota) {
						WebinarRequestHandler.registerOrUpdate(ctx, evtSco, eventCapacity);
					} else {
						if(WebinarRequestHandler.getReservedMiniClusterCapacity(ctx,
								evtSco.getId(Sco.ID)) > -1) {
							WebinarRequestHandler.deleteWebinar(evtSco.getLong(Sco.ACCOUNT_ID),
									evtSco.getLong(Sco.ID),ConfigProperty.builderZone);
						}
					}
				}
			}
		}

        private void blockRenamingCurrResourceFolder(Context ctx, Sco sco) throws Exception {
            // if the sco we are trying to update is a folder, its source-sco is a curriculum and this folder is
            // a curriculum resource folder, we block the rename and send an error.
            Row originalSco = null;
            try {
                originalSco = ctx.fetch(new Sco(sco.getId(Sco.ID)));
            }
            catch (Exception e) {
                return; // in case we are creating a new sco
            }
            if (Sco.TYPE_FOLDER.equals(originalSco.getString(Sco.TYPE)) && sco.contains(Sco.NAME) && !originalSco.getString(Sco.NAME).equals(sco.getString(Sco.NAME)))
            {
                // rename operation (due to our check with sco.contains(Sco.NAME))
                Row sourceSco = null;
                try {
                    // getting the source sco so we could compare its type
                    sourceSco = ctx.fetch(new Sco(originalSco.getId(Sco.SOURCE_ID)));
                }
                catch (StatusException.NoData noData) {}
                if (sourceSco != null && Sco.TYPE_CURRICULUM.equals(sourceSco.getString(Sco.TYPE)) && Sco.TYPE_FOLDER.equals(originalSco.getString(Sco.TYPE)))
                {
                    throw new StatusException.Invalid.NotAllowed("name", 0);
                }
            }
        }
	}

    private static class RoomNameUpdateOfMeeting extends ActionHandler
    {
        public static final String LOG_HEADER = "UpdateRoomSettingParameter";

        @Override
        public String getName() {
            return "update-room-setting-parameter";
        }

        @Override
        public int getUpdate() {
            return 0;
        }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return "SCO";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId=req.getId(Sco.ID);
            if(scoId!=null){
                Row hostScoMapInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
                if(req.getString("paramValue")!=null) {
                    // decode the value coming from the UI
                    req.set("paramValue", URLDecoder.decode(req.getString("paramValue"), "UTF-8"));
                    if(hostScoMapInfo!=null){
                        Id hostID = hostScoMapInfo.getId(Host.ID);
                        if(hostID.getDatabaseId()== ConfigProperty.hostId.getDatabaseId()){
                            logger.info("processing request for updating room setting.");
                            sendRoomSettingSoParam(ctx, scoId,req);
                        } else {
                            // we need to forward this to the correct cps
                            String externalName = hostScoMapInfo.getString(Host.NAME);
                            if(externalName !=null && externalName.length() > 0){
                                String url = ConfigProperty.internalCPSProto + "://" + externalName + getUpdateRoomSettingSoUrl(scoId, req.getString("paramName"), req.getString("paramValue"), ctx.getSession());
                                logger.info("forwarding request to correct cps.");
                                forwardInternalGetRequest(url);
                            }
                        }
                    }else{
                        logger.info("Host sco map is empty.");
                    }
                }
            }
        }

        private void sendRoomSettingSoParam(Context ctx, Id scoId, ActionRequest req) throws Exception {
            Id accountId = req.contains(Account.ID)?req.getId(Account.ID):MeetingDAL.getAccount(ctx, req.getId(Sco.ID));
            String instanceName = RTMPManager.getMeetingInstance(accountId, req.getId(Sco.ID));
            RTMPHandler.sendMessage(instanceName, "updateMeetingSoParameter", req.getMap(), false, false, false);
        }

        private String getUpdateRoomSettingSoUrl(Id scoId, String paramName, String paramValue,  Id sessionId) throws StatusException.Invalid {
            return "/api/xml?action=update-room-setting-parameter&sco-id=" + scoId.getDatabaseId() + "&paramName=" + paramName + "&paramValue=" + paramValue + "&session=" + sessionId.getDatabaseId();
        }

        private void forwardInternalGetRequest(String url) throws IOException {
            URL finalURL = new URL(url);
            HttpURLConnection http = (HttpURLConnection)finalURL.openConnection();
            http.setRequestMethod("GET");
            http.setDoOutput(true);
            int responseCode = http.getResponseCode();
            if(responseCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Unable to connect to the right CPS server, response code is " + responseCode);
            }
        }
    }

    private static class SeminarSessionScoUpdate extends ActionHandler{

        public String getName(){
            return "seminar-session-sco-update";
        }

        public int getUpdate(){
            return 0;
        }

        public long getAccess(){
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {
            boolean newSco = false;
            long maxQuota = 0;

            req = new ActionRequest(req.getMap(), ctx);

            Sco sco = new Sco(req);

            Row aclSco = ctx.fetch(new Acl((Id) sco));
            Row parentSco = ctx.fetch(new Sco(aclSco.getId(Acl.PARENT_ID)));

            if (!sco.contains(Sco.LANG) && !req.contains(Sco.ID)) {
                sco.set(Sco.LANG,ctx.getLanguage());
            }

            // Check permission. Permission for seminar sco is managed
            // against the seminar itself.
            ctx.checkPermissions(8L, new Sco(sco.getId(Sco.SOURCE_ID)));

            Date datebegin = null;
            Date dateend = null;

            datebegin = req.getDate(Sco.DATE_BEGIN);
            dateend = req.getDate(Sco.DATE_END);

            Pair<Boolean, Boolean> isLargeSeminarPair = isLargeSeminar(ctx, parentSco.getId(Sco.ID));
            String quotaParam = AclField.FIELD_ID + "=" + FieldName.AF_SEMINAR_EXPECTED_LOAD + "," + AclField.VALUE;
            if(req.contains(quotaParam)  && isLargeSeminarPair.getFirst() && ConfigProperty.licenseQuotaBasedSessionType) {
                long now = System.currentTimeMillis();
                String quotaThreshold = Integer.toString(ConfigProperty.quotaValueSemLicenseViolationThreshold);
                String scheduleBuffer = Integer.toString(ConfigProperty.largeSeminarScheduleBuffer);
                if(datebegin.getTime() < (now + (ConfigProperty.largeSeminarScheduleBuffer*60*1000))) {
                    throw new StatusException.Invalid.LargrSessionScheduleError(Sco.DATE_BEGIN, 0, quotaThreshold, scheduleBuffer);
                }
            }

            if(sco.contains(Sco.SOURCE_ID)){
                if (ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.SOURCE_ID))){

                    Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
                    Row quota = null;

                    try {
                        quota = QuotaManager.getSeminarQuota(ctx,parentSco.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    }
                    catch (Exception ex){
                        logger.info("Unexpected error, no-quota, no-license for this seminar license id: " + parentSco.getId(Sco.ID).getDatabaseId() + " " + ex.getMessage());
                        if(ex instanceof  StatusException.NoAccess.QuotaExpired)
                            throw new StatusException.NoAccess.QuotaExpired();
                        throw new StatusException.Invalid.IllegalParent(Sco.NAME, 0);
                    }

                    if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)) {
                        Id webinarLicense = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
                        if(webinarLicense==null || webinarLicense.getDatabaseId()!=quota.getLong(AclQuota.ID)) {
                            throw new StatusException.NoAccess.Denied();
                        }
                    }
                    maxQuota = quota.getLong(AclQuota.LIMIT);
                    long expSeminarLoad = getNewSeminarLoad(ctx, quota, req, false);

                    // Check for conflict of this session with other sessions
                    checkSessionConflictAndLoad(ctx, sco, expSeminarLoad, datebegin, dateend);

                    sco.set(Sco.TYPE, Sco.TYPE_SEMINAR_SESSION);
                    sco.set(Sco.ICON, Sco.TYPE_MEETING);
                    sco.set(Sco.FOLDER_ID, sco.getId(Sco.SOURCE_ID));
                    sco.set(Sco.ACCOUNT_ID, parentSco.getId(Sco.ACCOUNT_ID));
                    if(sco.contains(Sco.NAME))
                        sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());

                    if(!req.contains(Sco.LANG)){
                        sco.set(Sco.LANG,sourceSco.getString(Sco.LANG));
                    }

                    if (ConfigProperty.enableVeryLargeSeminarResourceReservation) {
                        // register the instance for a high-capacity/mini-cluster-enabled session,
                        if(isLargeSeminarPair.getSecond()) {
                            WebinarRequestHandler.registerOrUpdate(ctx, sco, expSeminarLoad);
                            // or, delete if it is low-capacity/legacy session.
                        } else {
                            if (WebinarRequestHandler.getReservedMiniClusterCapacity(ctx,
                                    sco.getId(Sco.ID)) > -1L) {
                                WebinarRequestHandler.deleteWebinar(sco.getLong(Sco.ACCOUNT_ID),
                                        sco.getLong(Sco.ID), ConfigProperty.builderZone);
                            }
                        }
                    }

                    String type = null;
                    String icon = null;
                    try {
                        Row scoInfo = ctx.fetch(sco);
                        type = scoInfo.getString(Sco.TYPE);
                        icon = scoInfo.getString(Sco.ICON);

                        if((req.contains(Sco.TYPE))&& (!req.getString(Sco.TYPE).equals(type))){
                            throw new StatusException.Invalid.Format(Sco.TYPE, 0);
                        }

                        if (req.contains(Preferences.TIME_ZONE_ID)) {
                            TimeZone originalTz = ctx.getTimezone();
                            ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));
                            ctx.update(sco);
                            ctx.setTimezone(originalTz);
                        } else {
                            ctx.update(sco);
                        }
                    }
                    catch(StatusException.NoData e) {

                        newSco = true;
                        sco.set(Sco.VERSION,0L);
                        sco.setURL();

                        Row accountPreferences = ctx.fetch(new Preferences(ctx.isLoggedIn()?ctx.getUser():parentSco.getId(Sco.ACCOUNT_ID)));
                        Preferences scoPreferences = new Preferences(accountPreferences);
                        scoPreferences.set(Preferences.ID,sco.getId(Sco.ID));

                        if(req.contains(Preferences.TIME_ZONE_ID)){
                            scoPreferences.set(Preferences.TIME_ZONE_ID,req.getId(Preferences.TIME_ZONE_ID));
                        }

                        ctx.update(scoPreferences);

                        TimeZone originalTz = ctx.getTimezone();
                        ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));
                        ctx.update(sco);
                        ctx.setTimezone(originalTz);

                        String param1 = AclField.FIELD_ID + "=" + FieldName.AF_SEMINAR_EXPECTED_LOAD + "," + AclField.VALUE;
                        if(!req.contains(param1)){
                            long expSeminarLoad1 = maxQuota > ConfigProperty.quotaValueSemLicenseViolationThreshold ? ConfigProperty.quotaValueSemLicenseViolationThreshold:maxQuota;
                            // lock expected-load up on session creation
                            AclField seminarExpectedLoadField = new AclField();
                            seminarExpectedLoadField.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
                            seminarExpectedLoadField.set(AclField.ID, sco.getId(Sco.ID));
                            seminarExpectedLoadField.set(AclField.VALUE, expSeminarLoad1+"");
                            ctx.update(seminarExpectedLoadField);
                        }
                    }

                    // return the newly created sco
                    if(newSco) {
                        Row newScoInfo = ctx.fetch(sco);

                        Sco s = new Sco(ctx, newScoInfo);
                        s.contains("");
                        resp.add("sco",s);
                    }
                }
                else
                    throw new StatusException.Invalid.NotAllowed(Sco.SOURCE_ID,1);
            }
            else
                throw new StatusException.Invalid.NotAllowed(Sco.SOURCE_ID,1);
        }
    }

    /**
     * Copies the name, description, max retries and tag of the sco onto each of its links.
     */
    private static void updateLinks(Context ctx, Sco sco) throws Exception {
        Rows links = ScoDAL.getScoLinks(ctx, sco);
        Iterator<Row> iter = links.iterator();
        while (iter.hasNext()) {
            try {
                Row row = iter.next();
                Sco editLink = new Sco();
                editLink.set(Sco.ID, row.getId(Sco.ID));
                editLink.set(Sco.NAME, sco.getString(Sco.NAME));
                if (sco.contains(Sco.DESCRIPTION))
                    editLink.set(Sco.DESCRIPTION, sco.getString(Sco.DESCRIPTION));
                if (sco.contains(Sco.MAX_RETRIES))
                    editLink.set(Sco.MAX_RETRIES, sco.getString(Sco.MAX_RETRIES));
                if (sco.contains(FieldName.AF_SCO_TAG))
                    editLink.set(FieldName.AF_SCO_TAG, sco.getString(FieldName.AF_SCO_TAG));
                ctx.update(editLink);
            } catch (StatusException.Invalid.Duplicate e) {
                throw new StatusException.Invalid.Duplicate("sco-link", 0);
            }
        }
    }

    private static class ScoUpdates extends ActionHandler {

        public String getName(){
            return "sco-updates";
        }

        public int getUpdate(){
            return 0;
        }

        public long getAccess(){
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {

            List<Row> updatedScos = new ArrayList<Row>();
            boolean incDisplaySeq = req.getBoolean("increment-display-seq");
            long displaySeq = req.getLong(Sco.DISPLAY_SEQ);

            Iterator<Row> i = req.getRows().iterator();
            while(i.hasNext()){
                ActionResponse updateResp = new ActionResponse();

                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());

                if(incDisplaySeq){
                    updateReq.set(Sco.DISPLAY_SEQ,displaySeq++);
                }

                ctx.dispatch("sco-update",updateReq,updateResp);

                Map sco = (HashMap)updateResp.getResultMap().get("sco");

                Sco updatedSco = new Sco();
                updatedSco.set(Sco.ID,(String)sco.get("sco-id"));

                updatedScos.add(updatedSco);
            }

            Rows scos = Rows.getRows(updatedScos);

            resp.add("scos","sco", scos);
        }
    }

    private static class ScoCustomUpdate extends ActionHandler {

        public String getName(){
            return "sco-custom-update";
        }

        public int getUpdate(){
            return 0;
        }

        public long getAccess(){
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {

            logger.info("sco-custom-update");
            logger.info("account-id=" + req.getId("account-id"));
            logger.info("customization-type=" + req.getString("customization-type"));

            Id accountId = req.getId(Account.ID);
            try {
                ctx.checkPermissions(8L, accountId);
            }
            catch (Exception e) {
                if(ctx.isLimitedAdmin()) {
                    ctx.checkPermissions(17592186044416L, accountId);
                } else {
                    throw e;
                }
            }

            //check to make sure account-custom feature is not enabled
            try {
                ctx.fetch(new AccountFeature(req.getId("account-id"), AccountFeature.FEATURE_CUSTOMIZATION));
                throw new StatusException.NoAccess.Denied();
            }
            catch (StatusException.NoData data){
                //when account-custom feature is not on, continue
            }

            //check for required customization-type field
            if(!req.contains("customization-type")){
                throw new StatusException.Invalid.Missing("customization-type", 0);
            }
            String customizationType = req.getString("customization-type");
            if(!customizationType.equals("webappBanner") && !customizationType.equals("webappBannerNcui") && !customizationType.equals("loginPage")
                    && !customizationType.equals("customMeeting") && !customizationType.equals("customVBGImages")){
                throw new StatusException.Invalid.Format("customization-type", 0);
            }

            ScoShortcut sc = new ScoShortcut();
            sc.set(ScoShortcut.ACL_ID, accountId);

            //find the account-custom shortcut folder
            Rows scRows = ScoDAL.getShortcuts(ctx, null);
            Row scRow = null;
            Iterator<Row> iter = scRows.iterator();
            while (iter.hasNext())
            {
                Row curRow = iter.next();
                String scType = curRow.getString(ScoShortcut.TYPE);
                if (scType.equals("account-custom")) {
                    scRow = curRow;
                }
            }
            if(scRow==null) {
                throw new StatusException.NoAccess.Denied();
            }

            Row sco = null;

            Context updateCtx = null;
            try {
                ActionResponse updateResp = new ActionResponse();

                ActionRequest updateReq = new ActionRequest(new HashMap(), ctx);
                updateReq.set(Sco.URL, customizationType);
                updateReq.set(Sco.FOLDER_ID, scRow.getId(Sco.ID));
                updateReq.set(Sco.TYPE, Sco.TYPE_CONTENT);
                updateReq.set(Sco.ICON, Sco.ICON_LOGOS);

                if(customizationType.equals("webappBanner")) {
                    // Webapp customer banner image
                    updateReq.set(Sco.NAME, "{custom-webapp-banner}");
                }
                else if (customizationType.equals("webappBannerNcui")) {
                    // Webapp customer banner image
                    updateReq.set(Sco.NAME, "{custom-ncui-webapp-banner}");
                }
                else if (customizationType.equals("loginPage")) {
                    // Logo image on login page
                    updateReq.set(Sco.NAME, "{custom-login-page}");
                }
                else if (customizationType.equals("customMeeting")) {
                    // Logo image on custom meeting page
                    updateReq.set(Sco.NAME, "{custom-meeting}");
                }
                else if (customizationType.equals("customVBGImages")) {
                    updateReq.set(Sco.NAME, "{custom-vbg-images}");
                }

                // create the custom sco through a separate context
                updateCtx = new Context("test-ctx");
                updateCtx.dispatch("sco-update",updateReq,updateResp);
            }
            catch (StatusException.Invalid.Duplicate duplicate) {
                // the custom sco already exists
            } finally {
              if (updateCtx != null) updateCtx.close();
            }
            sco = ScoDAL.getCustomSco(ctx, "/" + customizationType + "/",accountId);

            // Make the sco public (allow all users to access)
            AclEntry aclEntry = new AclEntry();
            aclEntry.set(AclEntry.ID, sco.getId(Sco.ID));
            aclEntry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
            aclEntry.set(AclEntry.PERMISSION, AclEntry.VIEW);
            ctx.update(aclEntry);

            resp.add("sco", sco);
        }
    }

    private static class ScoNav extends ActionHandler {

        public String getName() {
            return "sco-nav";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            /** sco-nav is dispatched recursively.  Stop if it has already written to response **/
            if( resp.contains(getName() )){
                return;
            }


            if( req.contains(Sco.ID) ){
                // A sco-id that cannot be read as a long is replaced with 0 and only logged, so
                // that new Sco(req) below still gets a numeric id instead of failing.
                try {
                    req.getLong(Sco.ID);
                }
                catch( Exception ex ){
                    logger.error("Exception thrown", ex);
                    req.set(Sco.ID, 0L);
                }
            }

             boolean userFolder = false;
            if( req.contains( "user-webinar-selected" )){
                userFolder = req.getBoolean( "user-webinar-selected" );
            }

            Sco sco = new Sco( req);
            try {
                Row scoRow = ScoDAL.getScoInfo(ctx, sco);
                String type = scoRow.getString(Sco.TYPE);

                boolean isNamedWebinarChild = ScoDAL.isNamedWebinarChild(ctx, sco);
                // The named-webinar quota lookup runs only for folders under a named webinar. If
                // it throws, the catch also skips the "hide-buttons" row, so that row is added
                // only when the lookup succeeds or is not needed.
                try {
                    if (type.equals(Sco.TYPE_FOLDER) && isNamedWebinarChild) {
                        QuotaManager.getSeminarQuota(ctx, sco, AclQuota.TYPE_NAMED_WEBINAR);
                    }
                    resp.add("hide-buttons", Row.emptyRow().set("hide-new-seminar-room-button", false));
                }
                catch( Exception ex ){}
                // For sessions, meetings, folders and size searches, the "override" row tells the
                // caller whether the sco lies under a named webinar. A named-webinar child also
                // switches this request to the user-folder navigation path.
                if(!userFolder && ( type.equals( Sco.TYPE_SEMINAR_SESSION ) || type.equals( Sco.TYPE_MEETING ) || type.equals( Sco.TYPE_FOLDER )
                || (type.equals(Sco.TYPE_FOLDER) && req.contains("event-select-content") && req.getBoolean("event-select-content")) ||  req.contains("sizes-search"))){
                    if(isNamedWebinarChild)
                    {
                            userFolder = true;
                            resp.add("override",Row.emptyRow().set("user-webinar-selected",true));
                    }
                    else
                    {
                        resp.add("override",Row.emptyRow().set("user-webinar-selected",false));
                    }
                }
            }
            catch( Exception ignored ){}

            if( !userFolder ){
                resp.add("hide-tabs", Row.emptyRow().set("hide-level-2", false ));
            }
            else if( req.contains("hide-tabs") && req.getString("hide-tabs").equals("false") && !resp.contains("hide-tabs")){
                resp.add("hide-tabs", Row.emptyRow().set("hide-level-2", false ));
            }

            // Training managers who send training=true skip the permission-2 check on the sco.
            // Everyone else must pass it before any navigation is read.
            if (!(req.contains("training") && req.getBoolean("training") && ctx.isTrainingManager())){
                ctx.checkPermissions(2L, sco );
            }
            Rows navs;

            if( userFolder ){
                // For user folders the path is built against the account tree of type "11", passed
                // as the root to getEvilScoNav, instead of the plain sco path.
                Id sharedFolder = ScoDAL.getTreeByType(ctx, "11", ctx.getAccount()).getId(Tree.ID);
                navs = ScoDAL.getEvilScoNav( ctx, sco, sharedFolder );
            }
            else {
                navs = ScoDAL.getScoNav(ctx, sco);
            }
            // Event names are stored HTML-escaped and are unescaped here before they reach the
            // response. Other sco types keep their names as stored.
            for (Row nav : navs.toList()) {
                if (nav.contains(Sco.TYPE) && nav.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
                    nav.set(Sco.NAME, XSLTExtensions.unEscapeHtml(nav.getString(Sco.NAME)));
                }
            }
            resp.add("sco-nav", "sco", navs);

            // With source=true a second path is added, for the sco's source-sco-id. In user-folder
            // mode that path is still computed from the sco itself.
            if( req.contains("source") && req.getBoolean( "source" )){

                navs.rowCount();
                Row scoInfo = ctx.fetch( new Sco( req.getId( Sco.ID )));
                if( userFolder ){
                    Id sharedFolder = ScoDAL.getTreeByType(ctx, "11", ctx.getAccount()).getId(Tree.ID);
                    navs = ScoDAL.getEvilScoNav( ctx, sco, sharedFolder );
                }
                else {
                    navs = ScoDAL.getScoNav(ctx, scoInfo.getId(Sco.SOURCE_ID));

                }

                navs.rowCount();
                resp.add("source-sco-nav", "sco", navs );
            }
        }
    }

    /**
     * Returns the navigation path of the sco's source, not of the sco itself. The named-webinar
     * check is made on the source id, so that decides between the shared-tree path and the plain
     * one.
     */
    private static class SourceScoNav extends ActionHandler {

        public String getName() {
            return "source-sco-nav";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Row scoInfo = ctx.fetch( new Sco( req.getId( Sco.ID )));
            Id sco = scoInfo.getId( Sco.SOURCE_ID );
            boolean isNamedWebinarChild = ScoDAL.isNamedWebinarChild(ctx,sco);
            Rows navs = null;
            if (isNamedWebinarChild)
            {
                Id sharedFolder = ScoDAL.getTreeByType(ctx, "11", ctx.getAccount()).getId(Tree.ID);
                navs = ScoDAL.getEvilScoNav( ctx, sco, sharedFolder );
            }
            else
            {
                navs = ScoDAL.getScoNav( ctx, sco );
            }

            navs.rowCount();
            resp.add("source-sco-nav", "sco", navs );
        }
    }

    private static class ScoContentsByFilters extends ActionHandler {

        public String getName() {
            return "sco-contents-by-filter";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Both parameters are optional. A missing category or content sco leaves the value null,
         * and the filters below are then not applied.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String eventCategory = null;
            String sourceScoType = null;
            try {
                eventCategory = req.getString(EventDetail.EVENT_CATEGORY);
            } catch (StatusException.Invalid e) {
            }
            Row sourceSco = null;
            try {
                Id sourceScoId = req.getId("content-sco-id");
                sourceSco = ctx.fetch(new Sco(sourceScoId));
                sourceScoType = sourceSco.getString(Sco.ICON);
            } catch (StatusException.Invalid | StatusException.NoData e) {
            }
            // For on-demand events whose source is a curriculum or course, "meeting" is appended
            // to any existing filter-out-type values. For example, ["content"] becomes
            // ["content","meeting"]; with none sent, the result is ["meeting"].
            if (EventDetail.EVENT_TYPE_ONDEMAND.equals(eventCategory) && (Sco.ICON_CURRICULUM.equals(sourceScoType) || Sco.ICON_COURSE.equals(sourceScoType))) {
                String[] filterOutType = req.getMap().get("filter-out-type");
                String[] filterOutTypeNew = null;
                if (filterOutType != null) {
                    filterOutTypeNew = new String[filterOutType.length + 1];
                    System.arraycopy(filterOutType, 0, filterOutTypeNew, 0, filterOutType.length);
                    filterOutTypeNew[filterOutType.length] = "meeting";
                } else {
                    filterOutTypeNew = new String[]{"meeting"};
                }
                req.getMap().put("filter-out-type", filterOutTypeNew);
            }
            // The account comes from the source sco when it has one, otherwise from the request's
            // account.
            Id accountId = null;
            if (sourceSco != null && sourceSco.contains(Sco.ACCOUNT_ID)) {
                accountId = sourceSco.getId(Sco.ACCOUNT_ID);
            } else {
                accountId = ctx.getReqAccount();
            }

            // For live events on a virtual-classroom source, "meeting" and "folder" are appended
            // to filter-type. With none sent, the result is ["meeting","folder"].
            if (EventDetail.EVENT_TYPE_LIVE.equals(eventCategory) && ScoLicenseTypeManager.isVirtualClassroom(sourceSco, null)) {
                String[] filterType = req.getMap().get("filter-type");
                String[] filterTypeNew = null;
                if (filterType != null) {
                    filterTypeNew = new String[filterType.length + 2];
                    System.arraycopy(filterType, 0, filterTypeNew, 0, filterType.length);
                    filterTypeNew[filterType.length] = "meeting";
                    filterTypeNew[filterType.length + 1] = "folder";
                } else {
                    filterTypeNew = new String[]{"meeting", "folder"};
                }
                req.getMap().put("filter-type", filterTypeNew); 
            }

            // For a live seminar source the request is marked as a seminar listing. When the
            // named-webinar license in sco-id has a disabled value set, the listing is redirected
            // to the account's seminar tree, and its navigation is emitted first.
            try {
                Id scoId = req.getId("content-sco-id");
                if (EventDetail.EVENT_TYPE_LIVE.equals(eventCategory) && ScoLicenseTypeManager.isIconSeminarType(sourceScoType) && ScoLicenseTypeManager.isSeminar(ctx, scoId)) {
                    req.set("event-type", "seminar");
                    Id licenseId = req.getId("sco-id");
                    if (ScoDAL.isNamedWebinarLicense(ctx, licenseId) && ScoDAL.getScoInfo(ctx, licenseId).getString(Sco.DISABLED) != null) {
                        req.set("sco-id", (ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount())).getId(Tree.ID));
                        ctx.dispatch("sco-nav", req, resp);
                    }
                }
            } catch (Exception ex) {
                // Any failure above, including a missing content-sco-id, falls back to this check:
                // the listing is treated as a seminar listing only when list-sco-id is the
                // account's seminar tree itself.
                if (req.contains("list-sco-id")) {
                    Id listSco = req.getId("list-sco-id");
                    Id sharedScoId = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount()).getId(Tree.ID);
                    if (listSco.getDatabaseId() == sharedScoId.getDatabaseId())
                        req.set("event-type", "seminar");
                }
            }

            // Always ends by listing the contents, using whatever parameters were rewritten above.
            ctx.dispatch("sco-contents", req, resp);
        }
    }

    /**
     * Builds a comma-separated id list of the events sourced from this meeting, followed by the
     * meeting's own id. For example, events 101 and 102 on meeting 55 give "101,102,55". Returns
     * null when no event uses the meeting, which leaves the listing unfiltered.
     */
    public static String getFolderFilter(Context ctx, Id meetingScoId) throws Exception {
        Rows events = EventDAL.getEventsBySourceScoId(ctx, meetingScoId);

        if (events.rowCount() == 0) {
            return null;
        }
        events.iterator();
        String folderFilter = DBUtilityQueries.columnToCsvString(events.toList(), Sco.ID);
        folderFilter = folderFilter + "," + meetingScoId.getDatabaseId();
        return folderFilter;
    }

    private static class ScoContents extends ActionHandler {

        public String TRAINING_CATALOG = "trainingCatalog";

        public String getName() {
            return "sco-contents";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
             return "SCO";
        }

        public void execute(Context ctx, ActionRequest request, ActionResponse resp) throws Exception {
           
            // Works on a copy so that the removals and sort parameters added below do not change
            // the caller's request.
            ActionRequest req = new ActionRequest(request);
            if (req.contains("sort-room-name")) {
                req.remove("sort-room-name");
            }
            if (req.contains("sort-duration")) {
                req.remove("sort-duration");
            }
            Sco sco = new Sco(req);
            String folderFilter = getFolderFilter(ctx, sco);

            // Training managers asking for the top level skip the permission-2 read check.
            if (!(req.contains("top-level") && req.getBoolean("top-level") && ctx.isTrainingManager())){
                ctx.checkPermissions( 2L, sco );
            }

            // For a my-training update, a "my training templates" shortcut is created under the
            // user's My Courses tree when neither the response nor the stored shortcuts have one.
            // Creating it needs permission 8 on My Courses. A user without My Courses gets no
            // shortcut and no error.
            if (req.contains("training") && req.getBoolean("training") && req.contains("my-training-update") && req.getBoolean("my-training-update")) {
                boolean myTrainingTemplates = false;
                if (resp.contains("shortcuts")) {
                    Object[] shortcuts = (Object[]) resp.getResultMap().get("shortcuts");
                    for (Object m : shortcuts) {
                    String treeType = (String) ((Map) m).get(Tree.TYPE);
                        if (treeType.equals(Tree.TYPE_MY_TRAINING_TEMPLATES)) {
                            myTrainingTemplates = true;
                        }
                    }
                }
                if (!myTrainingTemplates) {
                    try {
                        Row myTrainingInfo = ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_COURSES);
                        try {
                            ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_TRAINING_TEMPLATES);
                        } catch (StatusException.NoData nde) {
                            ctx.checkPermissions(8L, myTrainingInfo.getId(Sco.ID));
                            PrincipalManager.createShortcut(ctx, myTrainingInfo.getId(Sco.ID), ctx.getUser(), "{tree-type-my-training-templates}", Tree.TYPE_MY_TRAINING_TEMPLATES);
                        }
                    } catch (StatusException.NoData ne) {

                    }

                }
            }

            // ignore-sort drops every parameter whose name starts with "sort". The fixed ordering
            // set next is then the only one applied.
            if (req.contains("ignore-sort") && req.getBoolean("ignore-sort")) {
                Iterator<String> paramIter = req.getResultMap().keySet().iterator();
                while (paramIter.hasNext()) {
                    String paramName = paramIter.next();
                    if (paramName.startsWith("sort"))
                        req.remove(paramName);
                }
            }
            // Folders always come first. Name ascending is added only when the caller did not send
            // its own sort-name.
            req.set("sort0-is-folder", "desc");
            if (!req.contains("sort-name")) {
                req.set("sort9-name", "asc");
            }

            boolean counters = (req.contains("counters")) ? req.getBoolean("counters") : false;
            boolean sourceName = (req.contains("source-name")) ? req.getBoolean("source-name") : false;
            boolean edited = (req.contains("edit-info")) ? req.getBoolean("edit-info") : false;

            boolean isFullContentListing = false;
            // A listing made for a move skips the recording date filter below.
            if (req.contains("caller") && req.getString("caller").equals("move")) {
                isFullContentListing = true;
            }

            if (!isFullContentListing) {
                if(req.contains("seminar-session-recording")){
                    // Recordings are limited to the seminar session's time window: they must begin
                    // no earlier than its begin date and end no later than its end date.
                    Id semSessionScoId = req.getId("seminar-session-id");
                    Sco semSessionSco = new Sco(semSessionScoId);
                    Row row = ctx.fetch(semSessionSco);
                    Date beginDate = row.getDate(Sco.DATE_BEGIN);
                    req.set("filter-gte-date-begin", beginDate);
                    Date endDate = row.getDate(Sco.DATE_END);
                    req.set("filter-lte-date-end", endDate);
                }
            }

            boolean webrtcInfo = req.contains("webrtc-info") ? req.getBoolean("webrtc-info") : false;
            if (req.contains("ignoreFramework") && req.getBoolean("ignoreFramework")) {
                resp.add("scos", "sco", ScoDAL.getFolderContents(ctx, sco, null, new Filter(req), counters, sourceName, edited, webrtcInfo));
            } else if (req.contains(TRAINING_CATALOG) && req.getBoolean(TRAINING_CATALOG)) {
                resp.add("scos", "sco", TrainingDAL.getTrainingCatalogContents(ctx, sco, new Filter(req) ));
            } else {
                Rows rows;
                // The seminar listing lists licenses. Inside the user's own webinar license every
                // row is kept; elsewhere they are filtered by the named-webinar choice.
                if ((req.contains("event-type") && req.getString("event-type").equals("seminar")) || (req.contains( "meeting-seminar-move")) && req.getBoolean( "meeting-seminar-move")) {
                    Id myWebinarId = ScoDAL.getMyWebinarLicenseId( ctx, ctx.getUser() );
                    Rows licenses = ScoDAL.getContents(ctx, sco, null, new Filter(req), counters, sourceName, edited, true, req.contains("isTemplateManager") ? req.getBoolean("isTemplateManager") : false);
                    if( myWebinarId != null && ScoManager.isScoEqualOrChild( ctx, myWebinarId, sco )){
                        rows = licenses;
                    }
                    else {
                        LinkedList<Row> dest = new LinkedList<Row>();
                        Iterator<Row> iter = licenses.iterator();
                        boolean userSeminar = (req.contains( "user-webinar-selected")) ? req.getBoolean( "user-webinar-selected" ) : false;

                        // Choosing user webinars needs the override-bit grant on the user for
                        // limited admins, and permission 8 on the account for everyone else.
                        if( userSeminar ){
                            if (ctx.isLimitedAdmin()) {                             
                                ctx.checkPermissions( Permission.ENUM_GRANTED.getEnumValue( Permission.BIT_OVERRIDE_BIT ), ctx.getUser() );
                            }
                            else {
                                ctx.checkPermissions( 8L, ctx.getAccount() );
                            }
                        }
                        // keep only the licenses whose named-webinar state matches the user's selection
                        while( iter.hasNext() ){
                            Row destRow = iter.next();
                            Row quota;
                            try {
                                quota = QuotaManager.getSeminarQuota( ctx, destRow.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                                // A row is kept only when its quota id being the named-webinar
                                // type matches userSeminar. Rows whose quota lookup throws are
                                // dropped.
                                if( userSeminar == quota.getString(AclQuota.QUOTA_ID).equals( AclQuota.TYPE_NAMED_WEBINAR )){
                                    dest.add( destRow );
                                }
                            }
                            catch( Exception ignored ){
                            }
                        }
                        rows = Rows.getRows( dest );
                    }
                } else {
                    rows = ScoDAL.getContents(ctx, sco, folderFilter, new Filter(req), counters, sourceName, edited, true, req.contains("isTemplateManager") ? req.getBoolean("isTemplateManager") : false, req.contains("disabled") ? req.getBoolean("disabled") : false );
                    if (req.contains("show-valid-content-types") && req.getBoolean("show-valid-content-types")) {
                        rows = removeInvalidContentTypes(ctx, rows);
                    }
                    // At the top level, the row of the account's first training-catalog tree is
                    // shown as a folder.
                    if(req.contains("top-level") && req.getBoolean("top-level")) {
                       Rows trees = AccountDAL.listAccountTrees(ctx, sco.getId(Sco.ID), Tree.TYPE_TRAINING_CATALOG);
                       String defaultTrainingFolderId = trees.getRow().getString(Tree.ID);
                       for (Row row : rows.toList()) {
                            if (row.getString(Sco.ID).equals(defaultTrainingFolderId)) {
                                row.set(Sco.TYPE, Sco.TYPE_FOLDER);
                                break;
                            }
                       }
                    }
                }
                for (Row scoRow : rows.toList()) {
                    if (scoRow.contains(Sco.TYPE) && scoRow.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
                        scoRow.set(Sco.NAME, XSLTExtensions.unEscapeHtml(scoRow.getString(Sco.NAME)));
                    }
                }
                resp.add("scos", "sco", rows);
            }
        }

    }

    /**
     * Keeps only the rows whose stored file extension is not listed in
     * ConfigProperty.contentInvalidTypes, in their original order. Rows with no file-name entry
     * are dropped. Empty input gives an empty result without a query.
     */
    private static Rows removeInvalidContentTypes(Context ctx, Rows contentRows) throws Exception {
        List<String> invalidContentTypes = ConfigProperty.contentInvalidTypes;
        List<Row> validContentList = new ArrayList<>();
        List<Row> contentList = contentRows.toList();
        List<Long> contentIdsList = new ArrayList<>();
        for (Row content: contentList) {
            contentIdsList.add(content.getId(Sco.ID).getDatabaseId());
        }
        String contentIds = contentIdsList.stream()
                .map(i->i.toString())
                .collect(Collectors.joining(","));
        List<Long> validContent = new ArrayList<>();
        if (StringUtils.isNotBlank(contentIds)) {
            for (Row contentFileName: ScoDAL.getContentFileName( ctx, contentIds ).toList()) {
                if (!invalidContentTypes.contains(FilenameUtils.getExtension(contentFileName.getString( AssetEntry.FILENAME )))) {
                    validContent.add(contentFileName.getId(Sco.ID).getDatabaseId());
                }
            }
            for(Row content: contentList) {
                if (validContent.contains(content.getId(Sco.ID).getDatabaseId())) {
                    validContentList.add(content);
                }
            }
        }
        // The result is a Rows backed directly by the filtered list, and it supports only counting
        // and iteration.
        Rows validContentRows = new Rows() {
            @Override
            public int rowCount() throws Exception {
                return validContentList.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return validContentList.iterator();
            }
        };
        return validContentRows;
    }

    private static class ScoSeminarLicensesList extends ActionHandler {

        public String getName() {
            return "sco-seminar-licenses-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Sco sco = new Sco(req);
            boolean checkHostPerms = false;
            ActionResponse.Response userWebinarSelected = null;
            if (!req.contains("sort-name")) {
                req.set("sort9-name", "asc");
            }
            try {
                userWebinarSelected = resp.getResponse("override");

            } catch (Exception e) {
                //resp does not contain this.
            }
            // A request without seminar-sco-id is handed to webinar-user-list when
            // user-webinar-selected is true, either on the request or in an earlier "override"
            // response. The request is marked before dispatch so the target sees the flag.
            if (req.contains("seminar-sco-id") == false
                    && ((req.contains("user-webinar-selected") && req.getBoolean("user-webinar-selected") == true)
                            || (userWebinarSelected != null // User selected a webinar
                                    && resp.getResponse("override").toString()
                                            .startsWith("user-webinar-selected=true")))) {
                req.set("user-webinar-selected", true);
                ctx.dispatch("webinar-user-list", req, resp);
                return;
            }
            req.set("sort0-is-folder", "desc");
            // With a seminar id, only the parent license of that one seminar is returned and the
            // method ends. The paging and permission filtering below are not applied on this path.
            if (req.contains("seminar-sco-id") == true) {
                LinkedList<Row> dest = new LinkedList<Row>();
                Row seminar = ctx.fetch(new Sco(req.getId("seminar-sco-id")));
                Row lic = ScoDAL.getScoInfo(ctx,
                        new Sco(getSeminarParentLicense(ctx, seminar)));
                Row license = Row.copyRow(lic);
                try {
                    Row quota = QuotaManager.getSeminarQuota(ctx,
                            lic.getId(Sco.ID),
                            AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    license.set("quota", quota.getLong(AclQuota.LIMIT));
                    license.set("is-expired", "false");
                    license.set("begindate", quota.getDate(AclQuota.DATE_BEGIN));
                    license.set("enddate", quota.getDate(AclQuota.DATE_END));
                    license.set("quota-id", quota.getString(AclQuota.QUOTA_ID));
                    license.set(AclQuota.ID, quota.getId(AclQuota.ID));
                } catch (Exception e) {
                    license.set("quota", "");
                    license.set("is-expired", "true");
                    license.set("begindate", "");
                    license.set("enddate", "");
                    license.set("quota-id", "");
                    license.set(AclQuota.ID, "");
                }
                dest.add(license);
                resp.add("seminar-licenses", "sco", dest);
                return;
            }
            if (req.contains("check-host-perm")) {
                checkHostPerms = req.getBoolean("check-host-perm");
            }

            Id seminarId = req.contains("seminar-sco-id") == true
                    ? req.getId("seminar-sco-id")
                    : null;

            Row seminar = null;

            if (seminarId != null) {
                seminar = ctx.fetch(new Sco(seminarId));
            }

            Map<String, Row> licenseMap = new HashMap<String, Row>();
            if (ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID))
                    || ScoDAL.isSeminarInTree(ctx, sco.getId(Sco.ID))) {
                // The filterator must be built before new Filter(req) below. It removes
                // filter-rows and filter-start from the request, so the DAL query returns every
                // row and paging is applied here after the permission checks.
                Filterator filterator = Filterator.cleanRequestAndCreateFilterator(req);
                Id accountId = null;
                if (req.contains(Account.ID) && req.getId(Account.ID) != null) {
                    accountId = req.getId(Account.ID);
                } else {
                    accountId = ctx.getAccount();
                }

                Rows licenses = ScoDAL.getContents(ctx, accountId, sco, null, new Filter(req),
                        false, false, false, true, false, false);
                LinkedList<Row> dest = new LinkedList<Row>();
                Iterator<Row> iter = licenses.iterator();
                // Paging stops once filter-rows accepted rows are collected. Rows skipped by
                // permission or sharing rules do not count toward the page.
                while (iter.hasNext() && !filterator.isDone()) {
                    boolean isHostInSeminars = true; //by default we will assume that host is the valid for the seminars
                    Row destRow = iter.next();
                    try {
                        // Without permission 4 on the license, the row is dropped unless
                        // check-host-perm was requested. In that case the row is kept only if the
                        // user hosts a meeting under that license.
                        ctx.checkPermissions(4L, destRow.getId(Sco.ID));
                    } catch (Exception t) {
                        if (checkHostPerms == false) {
                            continue;
                        }
                        isHostInSeminars = ScoDAL.isUserMeetingHostUnderLicense(ctx, destRow.getId(Sco.ID));
                    }
                    if (isHostInSeminars) {
                        Row license = Row.copyRow(destRow);
                        Row quota;
                        Id quotaid = null;
                        try {
                            quota = QuotaManager.getSeminarQuota(ctx, destRow.getId(Sco.ID),
                                    AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                            quotaid = quota.getId(AclQuota.ID);
                            license.set("quota", quota.getLong(AclQuota.LIMIT));
                            license.set("is-expired", "false");
                            license.set("begindate", quota.getDate(AclQuota.DATE_BEGIN));
                            license.set("enddate", quota.getDate(AclQuota.DATE_END));
                            license.set("quota-id", quota.getString(AclQuota.QUOTA_ID));
                            license.set(AclQuota.ID, quota.getId(AclQuota.ID));

                        } catch (Exception e) {
                            license.set("quota", "");
                            license.set("is-expired", "true");
                            license.set("begindate", "");
                            license.set("enddate", "");
                            license.set("quota-id", "");
                            license.set(AclQuota.ID, "");
                        }

                        boolean isSharedSeminar = false;

                        // Licenses are de-duplicated by quota database id. A later row sharing a
                        // quota is only reconsidered when its is-folder is "0".
                        if (quotaid != null && (licenseMap.get("" + quotaid.getDatabaseId()) == null
                                || license.getString("is-folder").equals("0"))) {

                            // A non-named, unexpired quota is shared. Otherwise the row is kept
                            // only when the requested seminar's folder id matches this license's
                            // quota id.
                            if (!license.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)
                                    && !license.getBoolean("is-expired")) {
                                isSharedSeminar = true;
                            } else if (seminar != null && seminar.getId(Sco.FOLDER_ID).getDatabaseId() == license
                                    .getId(AclQuota.ID).getDatabaseId()) { // seminar is in this folder
                                isSharedSeminar = true;

                            }

                            // Only non-folder rows claim the quota id, so a folder seen first does
                            // not hide a license with the same quota.
                            if (!license.getString(Sco.ICON).equals(Sco.ICON_FOLDER)) {
                                licenseMap.put("" + quotaid.getDatabaseId(), license);
                            }

                        } else if (license.getBoolean("is-expired")
                                && !ScoDAL.isNamedWebinarLicense(ctx, license.getId(Sco.ID))) {
                            isSharedSeminar = true;
                        }

                        if (isSharedSeminar) {

                            // filter() is called only for rows that qualified, so filter-start
                            // skips qualifying rows, not raw ones.
                            if (filterator.filter()) {
                                dest.add(license);
                            }

                        }
                    }
                }

                List<Id> acls = new ArrayList<Id>();
                for (Row license : dest) {
                    // Rows whose quota lookup failed carry an empty AclQuota.ID and are left out
                    // of the usage query.
                    if (license.contains(AclQuota.ID) && license.getString(AclQuota.ID).length() > 0) {
                        acls.add(license.getId(AclQuota.ID));
                    }
                }

                if (acls.size() > 0) {
                    List<String> columns = new ArrayList<>();
                    columns.add("acl_id");
                    columns.add("quota_id");
                    columns.add(AclQuota.USED);
                    columns.add(AclQuota.LIMIT);

                    Rows licenseUsage = ACLDAL.getAllQuotaFromLicenses(ctx, acls, columns);
                    Map<String, Row> destMap = new HashMap<String, Row>();
                    for (Row license : dest) {
                        // Rows sharing the same AclQuota.ID collapse to the last one in this map,
                        // so usage values are written to that row only.
                        destMap.put(license.getString(AclQuota.ID), license);
                    }

                    for (Row license : dest) {
                        if (!destMap.containsKey(license.getString(AclQuota.ID))) {
                            license.set("is-expired", "true");
                        }
                    }

                    Set<String> licenseQuotaPresent = new HashSet<>();
                    List<Row> licenseUsages = licenseUsage.toList();
                    for (Row usage : licenseUsages) {
                        Row license = destMap.get(usage.getString(AclQuota.ID));
                        license.set(AclQuota.LIMIT, usage.getString(AclQuota.LIMIT));
                        license.set(AclQuota.USED, usage.getString(AclQuota.USED));

                        // Planned usage is computed only for number-of-events quotas. Those rows
                        // are recorded so the defaults below do not overwrite them.
                        if (usage.getString(AclQuota.QUOTA_ID)
                                .equals(AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA)) {
                            int plannedUsage = RoomLicenseEnforcementManager.getSharedEventsPlannedUsage(ctx,
                                    ctx.getAccount(),
                                    license.getId(AclQuota.ID),
                                    null);
                            license.set("planned-usage", plannedUsage);
                            licenseQuotaPresent.add(license.getString(AclQuota.ID));
                        }

                    }

                    // Licenses without an events quota get default usage values
                    for (Row license : dest) {
                        // Every row without an events quota gets used 0, limit 0 and planned-usage
                        // -1. The checks after it fill any remaining gaps on the rows that do have
                        // one.
                        if (!licenseQuotaPresent.contains(license.getString(AclQuota.ID))) {
                            license.set("used", 0L);
                            license.set("limit", 0L);
                            license.set("planned-usage", -1L);
                        }
                        if (!license.contains("used")) {
                            license.set("used", 0L);
                        }
                        if (!license.contains("limit")) {
                            license.set("limit", 0L);
                        }
                        if (!license.contains("planned-usage")) {
                            license.set("planned-usage", -1L);
                        }
                    }
                }

                resp.add("seminar-licenses", "sco", dest);
            }
        }

        private static class Filterator {
            private int filterRows;
            private int filterStart;

            /**
             * Negative filter-rows or filter-start are clamped to 0. Filter-rows 0 makes isDone()
             * true at once, which yields an empty list. Without filter-rows, paging is unbounded.
             */
            private Filterator(ActionRequest req)
                    throws StatusException.Invalid {
                filterRows = Integer.MAX_VALUE;
                filterStart = 0;

                if (req.contains("filter-rows")) {
                    filterRows = (int)req.getLong("filter-rows");
                    if (filterRows < 0) {
                        filterRows = 0;
                    }
                    req.remove("filter-rows");
                }
                if (req.contains("filter-start")) {
                    filterStart = (int)req.getLong("filter-start");
                    if (filterStart < 0) {
                        filterStart = 0;
                    }
                    req.remove("filter-start");
                }
            }

            /**
             * The first filterStart calls return false, and later calls return true while counting
             * down filterRows. For example, start 2 and rows 3 skip two qualifying rows and accept
             * the next three.
             */
            public boolean filter() {
                if (filterStart == 0) {
                    filterRows--;
                    return true;
                } else {
                    filterStart--;
                    return false;
                }
            }

            public boolean isDone() {
                return filterRows <= 0;
            }

            public static Filterator cleanRequestAndCreateFilterator(ActionRequest req) throws StatusException.Invalid {
                return new Filterator(req);
            }
        }

    }

    private static class ScoSeminarSessionsList extends ActionHandler {

        public String getName() {
            return "sco-seminar-sessions-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest request,
                ActionResponse resp) throws Exception {
            // The request is copied so the sort keys removed here, and the date keys set later, do
            // not change the caller's request.
            ActionRequest req = new ActionRequest(request);
            if (req.contains("sort-room-name")) {
                req.remove("sort-room-name");
            }
            if (req.contains("sort-duration")) {
                req.remove("sort-duration");
            }

            System.currentTimeMillis();
            Sco sco = new Sco(req);
            LinkedList<Row> dest = new LinkedList<Row>();
            Row scoRow = ctx.fetch(sco);
            boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID));
            Id accountId = scoRow.getId(Sco.ACCOUNT_ID);
            String type = scoRow.getString(Sco.TYPE);
            Row sessionkind = Row.emptyRow();
            Date dateBegin = null;
            Date dateEnd = null;
            Date dateBeginReturn = null;
            Date dateEndReturn = null;
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat DATE_FORMAT_RETURN = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            ActionRequest nreq = new ActionRequest(req);
            // A given start date is returned in the same yyyy-MM-dd'T'HH:mm:ss text form. Without
            // one, the window starts 30 days before now.
            if (req.contains("cal-date-start")) {
                dateBegin = nreq.getDate("cal-date-start");
                dateBeginReturn = DATE_FORMAT_RETURN.parse(nreq.getString("cal-date-start"));

            } else {
                dateBegin = new Date();
                cal.setTime(dateBegin);
                cal.setTimeZone(ctx.getTimezone());
                cal.add(Calendar.DATE, -30);
                dateBeginReturn = cal.getTime();
                dateBegin = cal.getTime();
                nreq.set("date-start", dateBegin);
            }

            // Without an end date, the window ends 30 days after now. The default window is
            // therefore 60 days centred on the current time.
            if (req.contains("cal-date-end")) {
                dateEnd = nreq.getDate("cal-date-end");
                dateEndReturn = DATE_FORMAT_RETURN.parse(nreq.getString("cal-date-end"));

            } else {
                cal.setTime(new Date());
                cal.setTimeZone(ctx.getTimezone());
                cal.add(Calendar.DATE, +30);
                dateEnd = cal.getTime();
                dateEndReturn = cal.getTime();
                nreq.set("date-end", dateEnd);
            }

            TimeZone userTimezone = AclManager.getTimeZone(ctx, ctx.getUser());
            // Only the filter bounds are shifted to the user's time zone. The dates echoed back in
            // date-filter keep the unshifted values.
            dateBegin = DateUtil.getDateByTimeZoneOffset(ctx, dateBegin, userTimezone);
            dateEnd = DateUtil.getDateByTimeZoneOffset(ctx, dateEnd, userTimezone);

            Row dateFilter = Row.emptyRow();
            dateFilter.set("cal-date-start", DATE_FORMAT_RETURN.format(dateBeginReturn));
            dateFilter.set("cal-date-end", DATE_FORMAT_RETURN.format(dateEndReturn));
            resp.add("date-filter", dateFilter);

            nreq.set("filter-gte-date-begin", dateBegin);
            nreq.set("filter-lte-date-begin", dateEnd);
            nreq.set("sort8-date-begin", "desc");
            nreq.set("sort9-name", "asc");

            if (isSeminar == true) {

                if (type.equals(Sco.TYPE_MEETING)) {
                    Row seminarlic = null;
                    try {
                        seminarlic = ctx.fetch(new Sco(getSeminarParentLicense(ctx, scoRow)));
                    } catch (Exception e) {
                        // ignore
                    }
                    Row quota = null;
                    boolean hasPermission = true;
                    try {
                        ctx.checkPermissions(4L, scoRow.getId(Sco.ID));
                    } catch (Exception e) {
                        hasPermission = false;
                        logger.info("ScoSeminarSessionsList: Check permission failed with message " + e.getMessage()
                                + " for seminar license " + sco.getId(Sco.ID));
                    }

                    Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
                    // Without permission 4 on the seminar or a resolvable parent license, no
                    // sessions are listed, but sessionkind is still "seminar".
                    if (!hasPermission || seminarlic == null) {
                        // do nothing
                    } else {
                        try {
                            quota = QuotaManager.getSeminarQuota(ctx, seminarlic.getId(Sco.ID),
                                    AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                        } catch (Exception e) {
                            quota = null;

                        }

                        boolean fetchSessions = true;
                        // For a named-webinar quota, sessions are fetched only when the caller's
                        // own webinar license has the same database id as the quota.
                        if (quota != null
                                && quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)) {
                            if (myWebinarLicenseId == null) {
                                fetchSessions = false;
                            } else {

                                if (myWebinarLicenseId.getDatabaseId() != quota.getId(AclQuota.ID)
                                        .getDatabaseId()) {
                                    fetchSessions = false;
                                }
                            }
                        }

                        // With no quota on an account where isSku23 is true and no shared license
                        // is available, sessions are hidden.
                        if (quota == null && ctx.isSku23(accountId)
                                && !AccountUtils.isSharedLicenseAvailable(ctx, accountId)) {
                            fetchSessions = false;
                        }

                        nreq.set("filter-type", "seminarsession");
                        Filter filter = new Filter(nreq);
                        Rows sessions = fetchSessions
                                ? ScoDAL.getSeminarSessions(ctx, sco.getId(Sco.ID), filter)
                                : null;
                        if (sessions != null) {
                            List<String> scoIds = getScoIds(sessions.iterator());
                            Map<String, String> ownerNamesMap = ScoDAL.getOwnerNamesFromScos(ctx, scoIds);
                            Iterator<Row> iter = sessions.iterator();
                            while (iter.hasNext()) {
                                Row destRow = iter.next();
                                Row session = Row.copyRow(destRow);
                                session.set("seminarname", scoRow.getString(Sco.NAME));
                                session.set("semlicname", seminarlic.getString(Sco.NAME));
                                session.set("created-by", ownerNamesMap.getOrDefault(session.getString(Sco.ID), ""));
                                Date sessionEnd = destRow.getDate(Sco.DATE_END);
                                // A session counts as upcoming until its end time passes. Upcoming
                                // sessions report expectedload, with null becoming 0, and ended
                                // ones report participants.
                                boolean isQuota = !ctx.getDate().after(sessionEnd);
                                session.set("isquota", isQuota);
                                long destQuota;
                                if (isQuota) {
                                    destQuota = destRow.isNull("expectedload") ? 0
                                            : destRow.getLong("expectedload");
                                } else {
                                    destQuota = destRow.getLong("participants");
                                }
                                session.set("quota", destQuota);
                                dest.add(session);
                            }
                        }
                    }
                    sessionkind.set("sessionkind", "seminar");
                } else {
                    Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
                    nreq.set("filter-type", "seminarsession");
                    Filter filter = new Filter(nreq);
                    boolean reorderList = false;
                    // This branch lists sessions across the whole tree. Per-seminar permission,
                    // seminar rows and license rows are cached by database id, so each is checked
                    // or fetched once.
                    Rows sessions = ScoDAL.getExpandedContents(ctx, sco, filter, null, reorderList);
                    Map<String, Row> seminars = new HashMap<String, Row>();
                    Map<String, Row> seminarlics = new HashMap<String, Row>();
                    Map<String, Boolean> invalidWebinarLics = new HashMap<String, Boolean>();
                    Map<Long, Long> expectedSeminarLoadForEventSessions = ScoDAL.getExpectedSeminarLoadBySession(ctx,
                            sessions);

                    Iterator<Row> iter = sessions.iterator();
                    Map<String, Boolean> seminarPermission = new HashMap<String, Boolean>();

                    while (iter.hasNext()) {
                        // handle permission
                        Row destRow = iter.next();
                        Row session = Row.copyRow(destRow);
                        {
                            // A fresh iterator is used here, so the outer loop's position over
                            // sessions is not disturbed.
                            List<String> scoIds = getScoIds(sessions.iterator());
                            Map<String, String> ownerNamesMap = ScoDAL.getOwnerNamesFromScos(ctx, scoIds);
                            Id seminarId = session.getId(Sco.SOURCE_ID);
                            // Sessions without a source seminar are skipped.
                            if (seminarId == null) {
                                continue;
                            } else {
                                Boolean val = seminarPermission.get("" + seminarId.getDatabaseId());
                                if (val == null) {

                                    try {
                                        ctx.checkPermissions(4L, seminarId);
                                        seminarPermission.put("" + seminarId.getDatabaseId(),
                                                Boolean.TRUE);

                                    } catch (Exception e) {
                                        seminarPermission.put("" + seminarId.getDatabaseId(),
                                                Boolean.FALSE);

                                    }
                                    val = seminarPermission.get("" + seminarId.getDatabaseId());
                                }

                                if (!val) {
                                    continue;
                                }
                            }
                            Row seminar = seminars.get("" + seminarId.getDatabaseId());
                            if (seminar == null) {
                                seminar = ctx.fetch(new Sco(seminarId));
                                seminars.put("" + seminarId.getDatabaseId(), seminar);
                            }
                            Id semlicid = getSeminarParentLicense(ctx, seminar);
                            Row seminarlic = seminarlics.get("" + semlicid.getDatabaseId());
                            if (seminarlic == null) {
                                try {
                                    // handle webinar license;
                                    if (invalidWebinarLics.get("" + semlicid.getDatabaseId()) == null) {

                                        seminarlic = ctx.fetch(new Sco(semlicid));
                                        boolean ret = ScoDAL.isNamedWebinarChild(ctx, semlicid);
                                        if (ret) {
                                            // Named-webinar children are allowed only when the
                                            // parent license is the caller's webinar license or a
                                            // child of it.
                                            if (!isScoEqualOrChild(ctx, myWebinarLicenseId, semlicid)) {
                                                throw new StatusException.Invalid.InvalidType(Sco.ID);
                                            }
                                        }

                                        if (!ret) { // handle other licenses
                                            // For other licenses, an account where isSku23 is true
                                            // also needs a shared license available. Otherwise the
                                            // throw marks the license invalid.
                                            if (ctx.isSku23(accountId)
                                                    && !AccountUtils.isSharedLicenseAvailable(ctx, accountId)) {
                                                throw new StatusException.Invalid.InvalidType(Sco.ID);
                                            }
                                            seminarlics.put("" + semlicid.getDatabaseId(), seminarlic);
                                        } else {
                                            seminarlics.put("" + semlicid.getDatabaseId(), seminarlic);
                                        }
                                    }
                                } catch (Exception e) {
                                    invalidWebinarLics.put("" + semlicid.getDatabaseId(), true);
                                    seminarlic = null;

                                }
                            }

                            if (seminarlic == null) {
                                continue;
                            }

                            session.set("seminarname", seminar.getString(Sco.NAME));
                            session.set("semlicname", seminarlic.getString(Sco.NAME));
                            session.set("created-by", ownerNamesMap.getOrDefault(session.getString(Sco.ID), ""));
                            Date sessionBegin = destRow.getDate(Sco.DATE_BEGIN);
                            Date sessionEnd = destRow.getDate(Sco.DATE_END);
                            long sessionId = destRow.getId(Sco.ID).getDatabaseId();
                            // Ended sessions report the participant count for the session's own
                            // time span.
                            if (ctx.getDate().after(sessionEnd)) { // expired
                                                                   // session
                                long participants = ScoDAL.getConcludedSeminarSessionParticipants(ctx, seminarId,
                                        sessionBegin, sessionEnd);
                                session.set("quota", participants);
                                session.set("isquota", false);
                            } else {
                                // Upcoming sessions missing from the expected-load map report 0.
                                long load = expectedSeminarLoadForEventSessions.containsKey(sessionId)
                                        ? expectedSeminarLoadForEventSessions.get(sessionId)
                                        : 0;
                                session.set("quota", load);
                                session.set("isquota", true);
                            }
                            dest.add(session);
                        }
                    }
                    sessionkind.set("sessionkind", "all");
                }

            } else {
                // For a sco that is not a seminar, an empty sessions list and an empty sessionkind
                // row are returned.
                logger.info("ScoSeminarSessionsList: invalid type for sco id " + sco.getId(Sco.ID));
            }

            resp.add("sessions", "sco", dest);
            resp.add("sessionkind", sessionkind);
        }

        private List<String> getScoIds(Iterator<Row> iterator) throws StatusException.Invalid {
            List<String> scoIds = new ArrayList<>();
            while (iterator.hasNext()) {
                scoIds.add(iterator.next().getString(Sco.ID));
            }
            return scoIds;
        }

    }

    private static class ScoSizes extends ActionHandler {
        public String getName() {
            return "sco-sizes";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id account = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            boolean isUser = req.contains("is-user") ? req.getBoolean("is-user") : false;
            //Determining if user has aprovriate permissions or not. If the current user id and the request
            // principle id is the same, user will be given permission to perform the porfile operation.
            boolean checkAdminPermissions = !req.contains(Principal.ID) || (ctx.getUser().getDatabaseId() != req.getId(Principal.ID)
                    .getDatabaseId());
            if (checkAdminPermissions) {
                ctx.checkPermissions(4L, account);
                if (ctx.isLimitedAdmin()) {
                    ctx.checkPermissions(1024L, account);
                }
            }
            // sorting sco-user-storage-kb for scos view by default
            if (!req.contains("sort-sco-user-storage-kb")) {
                req.set("sort9-sco-user-storage-kb", "desc");
            }
            resp.add("scos", "sco", ScoDAL.getSizes(ctx, account, new Filter(req), isUser));
        }
    }

    private static class MeetingTemplates extends ActionHandler {
        public String getName() {
            return "meeting-templates";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Builds a comma-separated list of template folder ids. Each folder missing for this
         * account or user is skipped, and if none exist the list is empty.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            StringBuilder folders = new StringBuilder();

            try {
                Row sharedTemplates = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TEMPLATES);
                folders.append(sharedTemplates.getString(ScoShortcut.SCO_ID));
            } catch (StatusException.NoData e) {
            }

            try {
                Row myTemplateInfo = ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_MEETING_TEMPLATES);
                if (folders.length() > 0) {
                    folders.append(",");
                }
                folders.append(myTemplateInfo.getString(ScoShortcut.SCO_ID));
            } catch (StatusException.NoData e) {
            }

            if (req.contains("training") && req.getBoolean("training")) {
                try {
                    Row sharedTrainingTemplateInfo = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TRAINING_TEMPLATES);
                    if (folders.length() > 0) {
                        folders.append(",");
                    }
                    folders.append(sharedTrainingTemplateInfo.getString(ScoShortcut.SCO_ID));
                } catch (StatusException.NoData e) {
                }

                try {
                    Row myTrainingTemplateInfo = ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_TRAINING_TEMPLATES);
                    if (folders.length() > 0) {
                        folders.append(",");
                    }
                    folders.append(myTrainingTemplateInfo.getString(ScoShortcut.SCO_ID));
                } catch (StatusException.NoData e) {
                }
            }
            // filter-start is withheld from this listing and put back afterwards, so the request
            // is left as it came in for later handlers. An empty value is not withheld.
            String filterStart = null;
            String FILTER_START = "filter-start";
            if (req.contains(FILTER_START) && req.getString(FILTER_START).length() > 0) {
                filterStart = req.getString(FILTER_START);
                req.remove(FILTER_START);
            }
            resp.add("scos", "sco", ScoDAL.getContents(ctx, null, folders.toString(), new Filter(req), false));
            if (filterStart != null) {
                req.set(FILTER_START, filterStart);
            }
        }
    }

    private static class MarketoMeetingTemplates extends ActionHandler {
        public String getName() {
            return "marketo-meeting-templates";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            StringBuilder folders = new StringBuilder();

            try {

                Row sharedTemplates = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TEMPLATES);
                // Unlike meeting-templates, access to the shared folder is checked here, because
                // this action needs only access level 1.
                ctx.checkPermissions(4L, sharedTemplates.getId(ScoShortcut.SCO_ID));
                folders.append(sharedTemplates.getString(ScoShortcut.SCO_ID));
            } catch (StatusException.NoData e) {
            }

            resp.add("scos", "sco", ScoDAL.getContents(ctx, null, folders.toString(), new Filter(req), false));
        }
    }

    private static class ScoMove extends ActionHandler {
        public String getName() {
            return "sco-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Moves every SCO in the request rows into FOLDER_ID. Each SCO is checked and moved in
         * turn; an exception on one SCO stops the loop, and the SCOs already moved stay moved.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco folder = new Sco(req.getId(Sco.FOLDER_ID));

            ctx.checkPermissions(8L, folder);

            // Checked once for the whole batch, before any row is touched, so a forbidden folder
            // move changes nothing.
            if (ScoDAL.isFolderInsideCurriculum(ctx, req.getRows())) {
                throw new StatusException.ScoMove.FolderMoveNotAllowed();
            }

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Sco sco = new Sco(i.next());
                Row scoRow = ctx.fetch(new Sco(sco.getId(Sco.ID)));

                // Archives can only move once recording has ended and no build action is left for
                // them. A moved archive always loses its public ACL entry.
                if (Sco.ICON_ARCHIVE.equals(scoRow.getString(Sco.ICON)) || Sco.ICON_MP4_ARCHIVE.equals(scoRow.getString(Sco.ICON))) {
                    if (scoRow.isNull(Sco.DATE_END) && !Sco.TYPE_LINK.equals(scoRow.getString(Sco.TYPE))) { //if recording is in progress, moving to another folder is denied
                        //if TYPE_LINK is recording, we are not checking for date-end.
                        logger.warn("Deny moving of recording content...Recording is in progress: Sco " + sco.getId(Sco.ID).toString());
                        throw new StatusException.Invalid.RecIsInProgress(Sco.ID, 0);
                    } else { //if recording is finished, but download of recording file is scheduled/in progress then moving is denied

                        // The final argument 1 is passed through to BuilderDAL; any row returned
                        // means a download is still scheduled or running.
                        Rows actions = BuilderDAL.getBuildActionList(ctx, scoRow.getId(Sco.ID), new Filter(req), 1);

                        if (actions != null && actions.rowCount() > 0) { //download of recording wasn't finished
                            logger.warn("Deny moving of recording content...Recording file is not downloaded or download of file is scheduled : Sco "
                                    + sco.getId(Sco.ID));
                            throw new StatusException.Invalid.RecDwnldInProgress(Sco.ID, 0);
                        }

                        //remove public access
                        AclEntry entry = new AclEntry();
                        entry.set(AclEntry.ID, sco.getId(Sco.ID));
                        entry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
                        entry.set(AclEntry.PERMISSION, "remove");
                        ctx.delete(entry);
                    }
                }

                if (Sco.ICON_COURSE.equals(scoRow.getString(Sco.ICON))) {
                    if (Sco.TYPE_CONTENT.equals(scoRow.getString(Sco.TYPE))) {
                        Rows currResourceFolders = TrainingDAL.getResourceFolderByCourse(ctx, sco.getId(Sco.ID));
                        boolean isCourseInLearningPathofCurrAssociatedWithDestFolder = false;
                        Row destinationFolder = TrainingDAL.getCurriculumAssoc(ctx, folder.getId(Sco.ID));
                        if (destinationFolder != null) {
                            Iterator<Row> iter = currResourceFolders.iterator();
                            while (iter.hasNext()) {
                                Row currResourceFolder = iter.next();

                                if (folder.getString(Sco.ID).equals(currResourceFolder.getString(Sco.ID))) {
                                    isCourseInLearningPathofCurrAssociatedWithDestFolder = true;
                                }
                            }
                            if (!isCourseInLearningPathofCurrAssociatedWithDestFolder) {
                                throw new StatusException.Invalid.MovingCourseToCurrNotAllowed(Sco.ID, 4);
                            }

                        }
                    } else {
                        // Any failure while looking up curricula, including the lookup itself, is
                        // reported as MovingLinkedCourseNotAllowed, so the move is denied rather
                        // than left half checked.
                        try {
                            Row destinationSco = TrainingDAL.fetchCurriculumBySco(ctx, folder.getId(Sco.ID));
                            Row itemSco = TrainingDAL.fetchCurriculumBySco(ctx, scoRow.getId(Sco.ID));
                            if (destinationSco != null && itemSco != null
                                    && itemSco.getId(Sco.ID).getDatabaseId() != destinationSco.getId(Sco.ID).getDatabaseId()) {
                                throw new StatusException.Invalid.MovingLinkedCourseNotAllowed(Sco.ID, 4);
                            }
                        } catch (Exception ex) {
                            throw new StatusException.Invalid.MovingLinkedCourseNotAllowed(Sco.ID, 4);
                        }
                    }
                }
                // The named VC bookkeeping runs only for virtual classrooms that actually change
                // folder; a move into the same folder skips it.
                if (ScoLicenseTypeManager.isVirtualClassroom(scoRow, null)
                        && scoRow.getId(Sco.FOLDER_ID).getDatabaseId() != folder.getId(Sco.ID).getDatabaseId()) {

                    //I am VC - my-vc and (non-nvc or destination folder owned by another member)
                    //-> remove namedVC row for the current VC from the namedvc dal table.

                    //I am NOT VC - non-nvc or destination folder owned by another member
                    //-> remove namedVC row for the current VC from the namedvc dal table. We do the same thing, in both cases.

                    //I am living VC - nvc and destination folder not owned by a member
                    //->create new record in namedVc dal table for the current VC, with owner principal id.

                    //Any other case: do nothing here.

                    Id roomOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, scoRow.getId(Sco.ID), scoRow.getId(Sco.ACCOUNT_ID));
                    boolean isNVC = false;
                    boolean isMyVC = false;
                    if (roomOwnerId != null) {
                        isMyVC = true;
                        isNVC = PrincipalManager.isPrincipalMemberOfGroupType(ctx, roomOwnerId, scoRow.getId(Sco.ACCOUNT_ID),
                                Principal.TYPE_NAMED_VC_ADMINS);
                    }
                    Id folderPrincipalOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, folder.getId(Sco.ID), scoRow.getId(Sco.ACCOUNT_ID));
                    // Not a member-owned room: if the target folder belongs to a member, any named
                    // VC row is dropped. Delete errors are ignored.
                    if (!isMyVC) {
                        try {
                            if (folderPrincipalOwnerId != null) {
                                NamedVCRoom room = new NamedVCRoom();
                                room.set(NamedVCRoom.ID, scoRow.getId(Sco.ID));
                                ctx.delete(room);
                            }
                        } catch (Exception e) {
                            // errors while removing the named VC row are ignored and the move continues.
                        }
                    } else if (isNVC && folderPrincipalOwnerId == null) {
                        Row licenseSco = ScoDAL.getNamedVCLicenseSco(ctx, scoRow.getId(Sco.ACCOUNT_ID));
                        NamedVCRoom room = new NamedVCRoom();
                        room.set(NamedVCRoom.ID, scoRow.getId(Sco.ID));
                        room.set(NamedVCRoom.PRINCIPAL_ID, roomOwnerId);
                        room.set(NamedVCRoom.LICENSE_ID, licenseSco.getId(Sco.ID));
                        ctx.update(room);
                    }

                }

                // Remove permission on the item is checked only after the archive and VC side
                // effects above, so a denial here can leave those changes in place.
                ctx.checkPermissions(128L, sco);
                // Rejects moving a folder into its own subtree, which would create a cycle in the
                // ACL tree.
                if (AclManager.isChildAcl(ctx, sco.getId(Sco.ID), folder.getId(Sco.ID))) {
                    throw new StatusException.Invalid.IllegalParent(Sco.ID, 4);
                }

                sco.set(Sco.FOLDER_ID, req.getId(Sco.FOLDER_ID));
                ctx.update(sco);

                // The ACL parent must follow FOLDER_ID, or permissions would still be inherited
                // from the old folder.
                Acl acl = new Acl(sco.getId(Sco.ID));
                acl.set(Acl.PARENT_ID, sco.getId(Sco.FOLDER_ID));
                ctx.update(acl);

                // Moving a seminar disables its future sessions and events; past ones are kept.
                if (ScoLicenseTypeManager.isSeminar(ctx, scoRow.getId(Sco.ID)) && scoRow.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)
                        && ScoLicenseTypeManager.isIconSeminarType(scoRow.getString(Sco.ICON))) {

                    int cnt = ScoDAL.disableFutureSeminarEventSessionsForSeminar(ctx, scoRow.getId(Sco.ID));
                    logger.debug("Deleted " + cnt + " future seminar sessions and events for seminar "
                            + sco.getId(Sco.ID).getDatabaseId());
                }
            }
        }
    }

    /**
     * Deletes the source SCO of a curriculum item only when all five structural checks hold; any
     * failed check returns without change. Any exception is logged and swallowed, so a failed
     * lookup never aborts the caller's deletion.
     */
    private static void checkForSourceScoDeletion(Context ctx, Row scoInfo, boolean preserveContentOnDisable) {
        try {
            if (!scoInfo.contains(Sco.FOLDER_ID) || !scoInfo.contains(Sco.SOURCE_ID)) {
                return;
            }

            //1. scoInfo (curriculum item SCO) is in curriculum folder
            Row folder = ctx.fetch(new Sco(scoInfo.getId(Sco.FOLDER_ID)));
            if (!folder.getString(Sco.TYPE).equals(Sco.TYPE_CURRICULUM)) {
                return;
            }

            //2. source of curriculum item is a CONTENT SCO
            Row sourceSco = ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID)));
            if (!sourceSco.getString(Sco.TYPE).equals(Sco.TYPE_CONTENT)) {
                return;
            }

            //3. source Sco is in a folder
            Row sourceFolder = ctx.fetch(new Sco(sourceSco.getId(Sco.FOLDER_ID)));
            if (!sourceFolder.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER)) {
                return;
            }

            //4. source folder's source is the same as folder
            if (sourceFolder.getId(Sco.SOURCE_ID).getDatabaseId() != folder.getId(Sco.ID).getDatabaseId()) {
                return;
            }

            //5. source of source sco is also a CONTENT SCO
            Row grandsourceSco = ctx.fetch(new Sco(sourceSco.getId(Sco.SOURCE_ID)));
            if (!grandsourceSco.getString(Sco.TYPE).equals(Sco.TYPE_CONTENT)) {
                return;
            }

            // now we know that the source SCO of the curriculum item must be deleted as well
            performScoDeletion(ctx, new Sco(sourceSco.getId(Sco.ID)), sourceSco, preserveContentOnDisable);
        } catch (Exception e) {
            logger.warn("In ScoManager class, checkForSourceScoDeletion method: Something went wrong while determening if source Sco should be deleted!",
                    e);
        }
    }

    /**
     * Disables the SCO, then, unless content is preserved, removes its storage, shortcuts, tokens
     * and backups. The curriculum source check runs first, while the related rows can still be
     * fetched by id.
     */
    private static void performScoDeletion(Context ctx, Sco sco, Row scoInfo, boolean preserveContentOnDisable) throws Exception {
        checkForSourceScoDeletion(ctx, scoInfo, preserveContentOnDisable);
        long currentScoUserStorage = 0;
        // Storage must be read before the SCO is disabled and physically removed; after that the
        // size can no longer be measured. When content is preserved the size stays 0 and nothing
        // is subtracted.
        if (!preserveContentOnDisable) {
            currentScoUserStorage = ACLDAL.getScoUserStorageKb(ctx, sco.getId(Sco.ID));
        }
        sco.set(Sco.DISABLED, true);
        ctx.update(sco);

        // With preserveContentOnDisable the SCO is only flagged disabled. Files, shortcuts,
        // telephony tokens, passcode fields and backups are all kept.
        if (preserveContentOnDisable) {
            return;
        }

        cleanupTCShortcutInfo(ctx, sco.getId(Sco.ID));
        deletePhysicalSco(ctx, scoInfo, currentScoUserStorage);

        ScoDAL.deleteShortcuts(ctx, sco);
        if (Sco.TYPE_MEETING.equals(scoInfo.getString(Sco.TYPE))) {
            ScoDAL.deleteTelephonyTokens(ctx, sco);
        }

        if (Sco.TYPE_MEETING.equals(scoInfo.getString(Sco.TYPE)) || Sco.TYPE_CONTENT.equals(scoInfo.getString(Sco.TYPE))) {
            AclField initVectorField = new AclField(sco, FieldName.AF_MEETING_PASSCODE_INIT_VECTOR);
            ctx.delete(initVectorField);
        }

        if (Sco.ICON_ARCHIVE.equals(scoInfo.getString(Sco.ICON))) {
            Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
            String recordingBackupPath = ConfigProperty.contentRecBackupsPath + File.separator + accountId.getDatabaseId() + File.separator
                    + sco.getDatabaseId();
            File recordingBackupFolder = new File(recordingBackupPath);
            if (recordingBackupFolder.exists()) {
                ShellUtil.delete(new File(recordingBackupPath));
            }
            BackupManagerFactory.getBackupManager().deleteBackup(ctx, recordingBackupFolder, false);
        }

        if (ConfigProperty.enableWebRTCFeatures && Sco.ICON_ARCHIVE.equals(scoInfo.getString(Sco.ICON))) {
            //delete recording in cas

            handleWebRTCRecordingDelete(ctx, sco, scoInfo);
        }
    }

    /**
     * True when the SCO has no end date, or a linked action has status N or I. Because of the LEFT
     * JOIN, an ended recording with no actions yields no row and counts as finished.
     */
    public static boolean isRecordingScoInProgress(Context ctx, Id scoId) throws Exception {
        String statusQuery = "SELECT * FROM PPS_SCOS LEFT JOIN PPS_ACTIONS ON PPS_ACTIONS.TARGET_ACL_ID = PPS_SCOS.SCO_ID "
                + "WHERE PPS_SCOS.SCO_ID = ? AND ((PPS_SCOS.DATE_END IS NULL) OR (PPS_ACTIONS.STATUS = 'N' OR PPS_ACTIONS.STATUS = 'I'))";
        Statement statusPs = ctx.prepareStatement(statusQuery);
        statusPs.setId(1, scoId);
        int rowCount = statusPs.getRows().rowCount();
        if (rowCount > 0) {
            logger.info("recording is under progress action row status in-progress sco-id:" + scoId.getDatabaseId());
        }
        return rowCount > 0;
    }

    /**
     * Only SCOs delivered by the CAS service raise a delete event. Any error is logged so the
     * disable still succeeds; the principal is null when no user is logged in.
     */
    private static void handleWebRTCRecordingDelete(Context ctx, Sco sco, Row scoInfo) {
        try {
            boolean isCASDeliveredSco = CASActionHandler.isCASDeliveredSco(ctx, sco);
            if (isCASDeliveredSco) {
                Long principalId;
                try {
                    principalId = ctx.getUser().getDatabaseId();
                } catch (StatusException.NoAccess.NoLogin e) {
                    // no logged-in user
                    principalId = null;
                }

                Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
                CASEventQueue.sendCASDeliveredRecordingDeleteEvent(accountId.getDatabaseId(), sco.getDatabaseId(), principalId);

            }
        } catch (Exception ex) {
            //log and go on
            logger.error("Skipping CASEventQueue.sendCASDeliveredRecordingDeleteEvent(), due to an error!", ex);
        }
    }

    /**
     * Recursively disables every descendant of parent, depth first, so children are handled before
     * their parent row. The outer loop re-reads the children up to 100 times because rows locked
     * by another transaction may still be returned. After 100 passes it returns silently even if
     * children remain.
     */
    public static void deleteScoChildren(Context ctx, Id parent, boolean preserveContentOnDisable) throws Exception {
        //it's posible that some of the children are blocked by another transaction, so loop.
        for (int j = 0; j < 100; j++) {
            Rows children = ScoDAL.getScoChildren(ctx, parent, false);
            if (children.rowCount() == 0) {
                return;
            }

            Iterator<Row> i = children.iterator();
            while (i.hasNext()) {
                Row sco = i.next();
                Sco deleteMe = new Sco(sco.getId(Sco.ID));
                // Recordings and transcripts of a meeting get the meeting name copied into their
                // source-name field before the meeting is disabled, so they still show where they
                // came from.
                if (Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
                    updateRecordingsAndTranscripts(ctx, sco);
                }
                deleteScoChildren(ctx, deleteMe, preserveContentOnDisable);

                performScoDeletion(ctx, deleteMe, sco, preserveContentOnDisable);
            }
        }
    }

    /**
     * Returns the children without EVENT SCOs, keeping the order of the rest. An empty input
     * yields empty rows.
     */
    private static Rows preserveEventsFromSeminar(Rows children) throws Exception {
        List<Row> filteredRows = new ArrayList<Row>();
        Iterator<Row> iter = children.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            if (!Sco.TYPE_EVENT.equals(row.getString(Sco.TYPE))) {
                filteredRows.add(row);
            }
        }

        return Rows.getRows(filteredRows);
    }

    private static void updateRecordingsAndTranscripts(Context ctx, Row scoInfo) throws Exception {
        Rows targetScos = ScoDAL.getRecordingsAndTranscripts(ctx, scoInfo.getId(Sco.ID), scoInfo.getId(Sco.ACCOUNT_ID));
        Iterator<Row> targetScoIterator = targetScos.iterator();
        while (targetScoIterator.hasNext()) {
            Row targetSco = targetScoIterator.next();
            AclField targetScoSourceScoNameField = new AclField();
            targetScoSourceScoNameField.set(AclField.FIELD_ID, FieldName.AF_SOURCE_SCO_NAME);
            targetScoSourceScoNameField.set(AclField.ID, targetSco.getId(Sco.ID));
            targetScoSourceScoNameField.set(AclField.VALUE, scoInfo.getString(Sco.NAME));
            ctx.update(targetScoSourceScoNameField);
        }
    }
	
	public static void purgeScoChildren( Context ctx, Id parent ) throws Exception {		
		for( int j=0; j < 100; j++ ) {
			Rows children = ScoDAL.getScoChildren( ctx, parent, true );
			
			if( children.rowCount() == 0 )
				return;
						
			Iterator<Row> i = children.iterator();
			while( i.hasNext() ) {
				Row sco = i.next();
				
				final long startTime = System.currentTimeMillis();
			
				ScoManager.purgeScoChildren( ctx, sco.getId( Sco.ID ) );
			
				ScoManager.purgeScoAssets( ctx, sco.getId(Sco.ID) );
				
				ScoDAL.purgeSco( ctx, sco.getId( Sco.ID ) );
				
				AclManager.purgeAcl( ctx, sco.getId( Sco.ID ) );
				
				logger.info("Purge Sco " + sco.getString(Sco.ID) + " has been purged [" + (System.currentTimeMillis() - startTime) / 1000 + " sec]");
				
			}
		}
	} 
	
	private static void purgeScoAssets( Context ctx, Id sco ) throws Exception {
		Rows assets = ScoDAL.getPhysicalAssets(ctx, sco, true);
		Iterator<Row> i = assets.iterator();
		while(i.hasNext()) {
			Row asset = i.next();
			boolean hasRef = ScoDAL.hasReference(ctx, sco, asset.getId(Asset.ID), null);
			if(!hasRef)
				ScoDAL.purgeScoAsset(ctx, asset.getId(Asset.ID));
		}
	}
	
	private static void deletePhysicalSco( Context ctx, Row scoInfo, long scoStorageKB) throws Exception {
	    
	    boolean allAssetsDeleted = true;

		if(scoInfo.contains(Sco.TYPE) && !scoInfo.isNull(Sco.TYPE) && scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
			Context aCtx = new Context("meeting-stop");
			try {
				// stop the meeting
				ActionRequest rq = new ActionRequest(new HashMap(), aCtx);
				rq.set(Sco.ID, scoInfo.getId(Sco.ID));
				rq.set(Sco.DISABLED, true);

				if(!ConfigProperty.disableFCS ) {
					ActionResponse rp = new ActionResponse();
					aCtx.dispatch("meeting-stop", rq, rp);
				}
			} finally {
				try {
					aCtx.close();
				} catch (Exception ex) {
					logger.error( "Exception thrown in deletePhysicalSco on meeting-stop", ex);
				}
			}
		}
		Rows assets = ScoDAL.getPhysicalAssets(ctx, scoInfo.getId(Sco.ID), false );
		Iterator<Row> i = assets.iterator();
		while( i.hasNext() ) {
			Row asset = i.next();
			boolean success = deleteAsset(ctx, scoInfo.getId(Sco.ID), asset.getId(Asset.ID), scoInfo.getId(Sco.ACCOUNT_ID), null, true);
			
			if (!success) {
			    allAssetsDeleted = false;
			}
		}
		
		// quota is only released when every asset of the sco was removed
		if (allAssetsDeleted) {
		    Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
		    
	        QuotaManager.incrementQuota(ctx, scoInfo.getId(Sco.ID), null, 0, (-scoStorageKB),
	            ctx.isSku23(accountId));
		}
	}

	public static boolean deleteAsset(Context ctx, Id scoId, Id assetId, Id accountId, String type, boolean scoFilter) throws Exception {
		boolean assetDeleted = false;
		boolean hasRef =  ScoDAL.hasReference(ctx, scoFilter ? scoId : null, assetId, scoFilter ? null : type);
		
		if(!hasRef) {
			Context aCtx = new Context("asset-undeploy");
			boolean isMP4Converted = false;
			// a readable recording job marks the sco as converted to MP4
			try {
				Row row = RecordingJobDAL.getRecordingJobByScoId(aCtx, scoId );
				row.getString(RecordingConversionJob.JOB_STATUS);
				isMP4Converted = true;
			}
			catch(Exception e) {}
			try {
			    // undeploy the asset
                ActionRequest undeployReq = new ActionRequest(new HashMap(), aCtx);
                if( ctx.getAccountType() == Account.ENUM_TYPE.getEnumValue(Account.TYPE_GROUP) ) {
                  Row accountInfo = ctx.fetch(new Account( accountId ));
                  undeployReq.set(Account.ZONE_ID, accountInfo.getId(Account.ZONE_ID));
                }
                undeployReq.set(Asset.ID, assetId);
                aCtx.dispatch( "asset-undeploy", undeployReq, new ActionResponse());

                if( !isMP4Converted ) {
					Asset asset = new Asset(assetId);
                	asset.set(Asset.BYTE_COUNT, 0L);
                	asset.set((Asset.BYTE_COUNT_COMPRESSED), 0L);
					aCtx.update(asset);
				}
                ScoDAL.setDeleteScoAsset(aCtx, scoId, assetId);
                assetDeleted = true;
            } finally {
                try {
                    aCtx.close();
                } catch (Exception ex) {
                    logger.error( "Exception thrown in deleteAsset", ex);
                }
            }
        }
        
        return assetDeleted;
	}

	public static void removeUnusedAssets( Context ctx, Row scoInfo, boolean forceDelete) throws Exception {
		Rows assets = ScoDAL.getPrevAssets( ctx, (new Sco(ctx, scoInfo)), forceDelete );
		Iterator<Row> i = assets.iterator();
		Row asset = null;
		while( i.hasNext() ) {
			asset = i.next();
			deleteAsset(ctx, scoInfo.getId(Sco.ID), asset.getId(Asset.ID), scoInfo.getId(Sco.ACCOUNT_ID), null, true);
		}
		
		//delete input asset after updating the content
		try {
			asset = getAsset( ctx, scoInfo.getId(Sco.ID), ScoAsset.TYPE_INPUT );
			deleteAsset(ctx, scoInfo.getId(Sco.ID), asset.getId(Asset.ID), scoInfo.getId(Sco.ACCOUNT_ID), ScoAsset.TYPE_INPUT, false);
		}
		catch(StatusException.NoData data) {
			//if no input asset exists
		}	
	}

	public static void removeUnusedAssets( Context ctx, Row scoInfo) throws Exception {
		removeUnusedAssets(ctx, scoInfo, false);
	}

	
	private static void updateAssets(Context ctx, Sco src, Sco dest) throws Exception {
		ScoDAL.copyAssets( ctx, src, dest );
	}
	
	private static Boolean isForcedRecording(Context ctx, Sco recordingSco)throws Exception{
		if(Sco.ICON_ARCHIVE.equals(recordingSco.getString(Sco.ICON))){
			Row forcedRecordingTree = ScoManager.getTreeByType(ctx, Tree.TYPE_FORCED_ARCHIVES, recordingSco.getId(Sco.ACCOUNT_ID));
			if(forcedRecordingTree.getId(Tree.ID).getDatabaseId() == recordingSco.getId(Sco.FOLDER_ID).getDatabaseId())
				return true;
			
		}
		return false;
	}
	
	public static Sco copyOrLink( Context ctx, Sco src, Sco dest, boolean copy, boolean uniqueName ) throws Exception {
		//first check permissions
		ctx.checkPermissions(4L, src);
		if(isForcedRecording(ctx, dest)){
			ctx.checkPermissions(8L, dest.getId(Sco.SOURCE_ID));//first check permission on source for manage.
		}else{
			ctx.checkPermissions(8L, dest);//first check permission on destination for manage.
		}
		
		Acl acl = new Acl();
	    acl.set(Acl.PARENT_ID, dest.getId(Sco.ID));
	    ctx.update(acl);
		return copyOrLink(ctx, src, acl, copy, uniqueName, null, false);
	}
	
	public static Sco copyOrLink( Context ctx, Sco src, Acl targetAcl, boolean copy, boolean uniqueName, String icon, boolean incrementName ) throws Exception {
		boolean copyBeginEndDate = false;
		
		if( Sco.TYPE_CONTENT.equals( src.getString(Sco.TYPE)) && Sco.ICON_ARCHIVE.equals( src.getString(Sco.ICON)) &&
			src.getDate(Sco.DATE_BEGIN) != null && src.getDate(Sco.DATE_END) != null ) {
			copyBeginEndDate = isForcedRecording(ctx , src);
		}
		
		Sco cloneSco = createOrCopySco(ctx, null, src, targetAcl, copy, uniqueName, icon, incrementName, copyBeginEndDate);
		if( copy ) {
			updateAssets(ctx, src, cloneSco);
			AclManager.copyAclFields(ctx, src.getId(Sco.ID), targetAcl.getId(Acl.ID));
		}
		return cloneSco;
	}
	public static Sco createOrCopySco( Context ctx, ActionRequest req, Sco src, Acl targetAcl, boolean copy, boolean uniqueName, String icon, boolean incrementName, boolean copyBeginEndDate ) throws Exception {
		
	    Row dest = ctx.fetch( new Sco( targetAcl.getId(Acl.PARENT_ID) ) );
		//first check permissions
		ctx.checkPermissions(4L, src);
		if(isForcedRecording(ctx, new Sco(dest))){
			ctx.checkPermissions(8L, dest.getId(Sco.SOURCE_ID));//first check permission on source for manage.
		}else{
			ctx.checkPermissions(8L, dest.getId(Sco.ID));//first check permission on destination for manage.
		}
		Sco cloneSco = new Sco();
		cloneSco.set( Sco.ID, targetAcl.getId(Acl.ID) );
		cloneSco.set( Sco.TYPE, copy ? src.getString(Sco.TYPE) : Sco.TYPE_LINK );
		cloneSco.set( Sco.FOLDER_ID, dest.getId(Sco.ID) );
		cloneSco.set( Sco.ACCOUNT_ID, dest.getId( Sco.ACCOUNT_ID ) );
		if(req != null && req.contains(Sco.URL) && req.getString(Sco.URL).length() > 0)
		{
			cloneSco.set(Sco.URL, Sco.validateUrlFragment(req.getString(Sco.URL)));
		}
		else
		{
			cloneSco.setURL();
		}
		
		if( copyBeginEndDate ) {
			cloneSco.set(Sco.DATE_BEGIN, req != null && req.contains(Sco.DATE_BEGIN) ? req.getDate(Sco.DATE_BEGIN) : src.getDate(Sco.DATE_BEGIN));
			cloneSco.set(Sco.DATE_END, req != null && req.contains(Sco.DATE_END) ? req.getDate(Sco.DATE_END) : src.getDate(Sco.DATE_END));
		}
		cloneSco.set(Sco.ICON, icon != null ? icon : req != null && req.contains(Sco.ICON) ? req.getString(Sco.ICON) : src.getString(Sco.ICON));
		cloneSco.set( Sco.NAME, uniqueName ? cloneSco.getString( Sco.URL ) : req != null && req.contains(Sco.NAME) ? req.getString( Sco.NAME ).trim() : src.getString( Sco.NAME ) );
		cloneSco.set( Sco.SOURCE_ID, req != null && req.contains( Sco.SOURCE_ID ) ? req.getId( Sco.SOURCE_ID ) : src.getId(Sco.ID));
		cloneSco.set( Sco.DISPLAY_SEQ, req != null && req.contains(Sco.DISPLAY_SEQ) ? req.getLong(Sco.DISPLAY_SEQ) : src.getLong(Sco.DISPLAY_SEQ));
		cloneSco.set( Sco.DESCRIPTION, req != null && req.contains(Sco.DESCRIPTION) ? req.getString(Sco.DESCRIPTION) : src.getString(Sco.DESCRIPTION));  
		cloneSco.set( Sco.MAX_RETRIES, req != null && req.contains(Sco.MAX_RETRIES) ? req.getString(Sco.MAX_RETRIES) : src.getString(Sco.MAX_RETRIES));  
		cloneSco.set( Sco.LANG, req != null && req.contains(Sco.LANG) ? req.getString(Sco.LANG) : src.getString(Sco.LANG));  

		if(incrementName) {
			int i=1;
			while(ScoDAL.isDuplicateName(ctx, cloneSco)) {
				String scoName = src.getString( Sco.NAME );
				if( scoName.length() + Integer.toString(i).length() + 3 > 60 ) // 3 for the braces and space
				{
					scoName = scoName.substring(0,scoName.length()-(3+Integer.toString(i).length())) + " (" + i + ")";
				}
				else
				{
					scoName = scoName + " (" + i + ")";
				}
				cloneSco.set( Sco.NAME, scoName );
				++i;
			}
		}

		ctx.update(cloneSco);
		return cloneSco;
	}
	
	public static void copyContentLinks( Context ctx, Sco src, Sco dest, boolean copy, boolean uniqueName ) throws Exception {
		//first check permissions
		ctx.checkPermissions(4L, src);
		ctx.checkPermissions(8L, dest);
		
		Rows scos = ScoDAL.getScoChildren(ctx, src, false);
		Iterator<Row> i = scos.iterator();
		while(i.hasNext()) {
			Row info = i.next();
			if( !info.isNull(Sco.SOURCE_ID) ) {
				copyOrLink(ctx, new Sco(ctx, info), dest, copy, uniqueName);
			}
		}
	}
	
	public static Id isPathChildren( Context ctx, Id parent, String path ) throws Exception {
		return isPathChildren( ctx, parent, path, false );
	}
	
	public static Id isPathChildren( Context ctx, Id parent, String path, boolean checkForLink ) throws Exception {
		return ScoDAL.isPathChildren(ctx, parent, path, checkForLink);
	}
	
	public static Id isScoActiveChild(Context ctx, Id parent, Id sco, boolean isScoCourse) throws Exception {
		return ScoDAL.isScoActiveChild(ctx, parent, sco, isScoCourse);
	}
	
	public static boolean isScoChild( Context ctx, Id parent, Id sco ) throws Exception {
		return ScoDAL.isScoChild( ctx, parent, sco );
	}
	
	public static boolean isPresentInContentLib( Context ctx, Id assetId) throws Exception {
		return ScoDAL.isPresentInContentLib(ctx, assetId);
	}
	
	public static String getUrl(Id sco, String type) throws Exception {
		return getUrl(sco, type, null);
	}
	
	public static String getUrl(Id sco, String type, Character urlPrefix) throws Exception {
		String uniqueUrl = Sco.getURL(sco, type, urlPrefix);
		
		return uniqueUrl;
	}
	
	/**
	 * Returns the expanded contents of the given sco
	 */
	private static class ScoExpandedContents extends ActionHandler {
		public String getName() { return "sco-expanded-contents"; }
		public int getUpdate() {return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }
		
		@SuppressWarnings("unchecked")
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			
			Sco sco = new Sco(req);
			
			if(!ScoLicenseTypeManager.isSeminar(ctx, sco)){
				ctx.checkPermissions(2L, sco);
			}
			
			Iterator<Row> iter;
			boolean containSort = false;
			String[] keys = req.columns();
			for (int i = 0; keys != null && i < keys.length; i++) {
				String key = keys[i].toLowerCase();
				if (key.startsWith("sort-")) {
					containSort = true;
					break;
				}
			}
			if (!req.contains("sort-name")) {
				req.set("sort9-name", "asc");
			}
			req.set("sort-depth", "desc");
			boolean reorderList = true;
			Filter filter = new Filter(req);
			if (filter.getWhereSQL().length()>0 || containSort) {
				reorderList = false;
			}
			
			//Get only the seminar type sco.
			if(ScoLicenseTypeManager.isSeminar(ctx, sco)){
				Rows scos;
				String excludeWebinarLicenses = "exclude-webinar-licenses";
				Map<String, Row> webinarLicenses = null;
				if(req.contains(excludeWebinarLicenses) && req.getString(excludeWebinarLicenses).equalsIgnoreCase("true")){
					Rows rows = ScoDAL.getNamedWebinarLicenses(ctx,sco); //get contents having names as webinar licenses.
					if(rows != null){
						webinarLicenses = new HashMap<String, Row>();
						Iterator<Row> iter1 = rows.iterator();
						while (iter1.hasNext()) {
							Row row = iter1.next();
							webinarLicenses.put(""+row.getId(Sco.ID).getDatabaseId(),row);//Get the sco Id
						}
					}
				}
				scos = ScoDAL.getExpandedContents(ctx, sco, filter, null, reorderList);

				iter = scos.iterator();
				List<Row> sems = new ArrayList<Row>();

				while(iter.hasNext()){
					try {
						Row row1 = iter.next();
						if (ScoLicenseTypeManager.isSeminar(ctx, row1.getId(Sco.ID)))//webinars
						{	//skip the webinars named as webinar product licenses
							if(webinarLicenses == null || (webinarLicenses != null && webinarLicenses.get(""+row1.getId(Sco.ID).getDatabaseId()) == null))
							{
								ctx.checkPermissions(4L, row1.getId(Sco.ID));
								sems.add(row1);
							}
						} 
					} catch (Throwable t) {
						//scos failing the permission check are skipped
					}
				}
				resp.add( "expanded-scos", "sco", sems );
			}
			else{
				Rows scos = ScoDAL.getExpandedContents(ctx, sco, filter, null, reorderList );
				resp.add( "expanded-scos", "sco", scos );
			}
			
		}
	}
	
	/**
	 * Updates the sequence of sco in contents view
	 * 
	 * 
	 */
	private static class ScoSequenceUpdate extends ActionHandler {
		public String getName() { return "sco-sequence-update"; }
		public int getUpdate() {return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "SCO"; }
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			int shiftDir = req.getString( "shift-dir" ).equals("up") ? -1 : 1;
			Iterator<Row> i;
			Sco sco;
			Row scoInfo;
			long curIdx, swapIdx;
			List<Row> selectedScos = new ArrayList<Row>();
	
			// Create list of selected SCO based on the add order given in the parameter
			i = req.getRows().iterator();
			while (i.hasNext()) {
				sco = new Sco(ctx, i.next());
				selectedScos.add(sco);
			}
			// If MOVE DOWN then reverse the list order
			if (shiftDir==1) {
				Collections.reverse(selectedScos);
			}
			i = selectedScos.iterator();
			while (i.hasNext()) {
				sco = new Sco(ctx, i.next());
				scoInfo = ctx.fetch( sco );
				curIdx = 0;
				swapIdx = -1;
				req.set("sort-display-seq","asc");
				Rows peerScos = ScoDAL.getContents( ctx, scoInfo.getId(Sco.FOLDER_ID), null, new Filter( req ), false );			
				List<Sco> updateList = new ArrayList<Sco>();
				Iterator<Row> iter = peerScos.iterator();
				Sco currentSco;
				while( iter.hasNext() ) {
					currentSco = new Sco(ctx, iter.next());
					updateList.add( currentSco );
					if( currentSco.getString( Sco.ID ).equals( scoInfo.getString(Sco.ID) )) {
						swapIdx = curIdx;
					}
					++curIdx;
				}
				if (swapIdx != -1) {
					
					try
					{
						// Swap the items in the list
						Collections.swap(updateList, ((int) swapIdx + shiftDir), (int) swapIdx );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
						logger.error(e.getMessage(),e);
						throw new StatusException.Invalid.IllegalOperation("invalid-shift", 0);
					}
					catch (IndexOutOfBoundsException e) 
					{
						logger.error(e.getMessage(),e);
						throw new StatusException.Invalid.IllegalOperation("invalid-shift", 0);
					}
				}
				// now update all peer sco display seq
				Iterator<Sco> updateIter = updateList.iterator();
				curIdx = 0;
				while( updateIter.hasNext() ) {
					currentSco = updateIter.next();
					if (currentSco != null) {
						currentSco.set( Sco.DISPLAY_SEQ, curIdx );
						ctx.update(currentSco);
					}
					++curIdx;
				}
			}
		}
	}
	
	/**
	 * Returns scos (type=shortcut) linked to a SCO (type=content). 
	 */
	private static class ScoLinks extends ActionHandler {
		public String getName() { return "sco-links"; }
		public int getUpdate() {return 1; }
		public long getAccess() { return 4L; }
		public String getModuleId() { return "SCO"; }
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sourceSco = new Sco(req);
			Rows scos = ScoDAL.getScoLinks(ctx, sourceSco, false);
			resp.add( "sco-links", "sco", scos );
		}
	}
	
	/**
	 * Updates/deletes the sco asset mapping entries
	 * 
	 */
	private static class ScoAssetUpdate extends ActionHandler {
		public String getName() { return "sco-asset-update"; }
		public int getUpdate() {return 0; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "SCO"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ScoAsset scoAsset = new ScoAsset(req);
			
			if(!scoAsset.contains(ScoAsset.SCO_ID))
				throw new StatusException.Invalid.Missing(ScoAsset.SCO_ID, 4);
			else if(scoAsset.contains(ScoAsset.ASSET_ID))
				ctx.update(scoAsset);
			else 
				ctx.delete(scoAsset);
		}			
	}
	
	public static long getMaxVersion( Context ctx, Id sco, String type ) throws Exception {
		return ScoDAL.getMaxVersion(ctx, sco, type);
	}
	
	public static long getMaxVersion( Context ctx, Id sco ) throws Exception {
		return ScoDAL.getMaxVersion(ctx, sco, null);
	}
	
	public static Row getAsset( Context ctx, Id sco, String type ) throws Exception {
		return ScoDAL.getAsset(ctx, sco, type);
	}
	
	public static Row getMeetingActiveAsset( Context ctx, Id sco ) throws Exception {
		return ScoDAL.getMeetingActiveAsset(ctx, sco);
	}
	
	public static String getAccountEncodedScoURL( String url, Id account ) throws Exception {
        return "/_a" + String.valueOf(account.getDatabaseId()) + url;
	}

	public static Row getScoByURL(Context ctx, String url) throws Exception {
		
		// The following is a workaround to cope with URL starting with /_a123456/
		url = url + (url.endsWith("/") ? "" : "/");
		String account = null;
		if(url.startsWith("/_a")){
			account = url.substring(3, url.indexOf('/', 1));
			url = url.substring(url.indexOf('/', 1));
		} else {
			// With no account prefix in the URL, the account falls back to the context's account.
			// It stays null if that lookup throws for any reason.
			try {
				account = Long.toString(ctx.getAccount().getDatabaseId());
			} catch (Exception e) {
				account = null;
			}
		}
		
		// Only the secure and admin hosts resolve by account and URL, or by URL alone when no
		// account is known. Every other host resolves by domain and URL, so the account parsed
		// above is unused there.
		if (ConfigProperty.secureHost.equals(ctx.getHost()) || 
			ConfigProperty.adminHost.equals(ctx.getHost())) 
		{
			if (account != null)
				return ScoDAL.getScoByAccountAndURL(ctx, account, url);
			return ctx.fetch(new Sco().set(Sco.URL, url));
		} else
			return ScoDAL.getScoByDomainAndURL(ctx, url);
	}
	
	/**
	 * Caches this sco and its folder and source rows in the context tree under the sco's id. Each
	 * parent is fetched only when the sco has that id and the cache lacks the entry.
	 */
	public static void fillScoTree(Context ctx, Row sco) throws Exception {
		ctx.putscoTreeRow(sco.getId(Sco.ID), "SCO", sco);
		Row folderSco = ctx.getscoTreeRow(sco.getId(Sco.ID), "FOLDER");
		Id folderId = sco.getId(Sco.FOLDER_ID);
		if ((folderId != null) && (folderSco == null)) {
			folderSco = ctx.fetch(new Sco(folderId));
			ctx.putscoTreeRow(sco.getId(Sco.ID), "FOLDER", folderSco);
		}
		Row sourceSco = ctx.getscoTreeRow(sco.getId(Sco.ID), "SOURCE");
		Id sourceScoId = sco.getId(Sco.SOURCE_ID);
		if ((sourceScoId != null) && (sourceSco == null)) {
			sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
			ctx.putscoTreeRow(sco.getId(Sco.ID), "SOURCE", sourceSco);
		}
	}
	
	public static void fillScoAccessContext(Context ctx, Row sco) throws Exception {
		
		fillScoTree(ctx, sco);
		Row folderSco = ctx.getscoTreeRow(sco.getId(Sco.ID), "FOLDER");
		Row sourceSco = ctx.getscoTreeRow(sco.getId(Sco.ID), "SOURCE");
		// This throws if the sco has no folder, because the folder row is then never cached.
		boolean is_mtg_ctx = Sco.ICON_MEETING.equals(folderSco.getString(Sco.ICON));
		
		ctx.getScoProperties(sco.getId(Sco.ID).getDatabaseId()).set(
			"PAGE_MEETING_CONTEXT", is_mtg_ctx);
			
		// The source row is only read after SOURCE_ID is checked for non-null. The &&
		// short-circuit keeps a missing source from being dereferenced.
		boolean isContentSharedInMeeting = (is_mtg_ctx &&
			Sco.TYPE_CONTENT.equals(sco.getString(Sco.TYPE)) &&
			(sco.getId(Sco.SOURCE_ID) != null) &&
			Sco.TYPE_CONTENT.equals(sourceSco.getString(Sco.TYPE)));
		
		ctx.getScoProperties(sco.getId(Sco.ID).getDatabaseId()).set(
			"CONTENT_SHARED_IN_MEETING", isContentSharedInMeeting);	
			
		String meetingUrlPath = folderSco.getString(Sco.URL);	
		ctx.getScoProperties(sco.getId(Sco.ID).getDatabaseId()).set(
			"PARENT_MEETING_BASE_URL", getParentMeetingBaseURL(ctx, meetingUrlPath));
			
		// This second call repeats the account lookup only for the log line.
		logger.info("getParentMeetingBaseURL(ctx, meetingUrlPath) = " + getParentMeetingBaseURL(ctx, meetingUrlPath));
	}
	
	public static String getParentMeetingBaseURL(Context ctx, String urlPath) throws Exception {
		StringBuilder basePath = new StringBuilder();
		// Prefixes "/_a<accountId>" unless the path already carries one. If the account lookup
		// throws, the path is used without a prefix. For example, with account 7 and "/m1/", the
		// result is "/_a7/m1/" followed by the default folder.
		if(!urlPath.startsWith("/_a")){
			try {
				Long accountId = ctx.getAccount().getDatabaseId();
				basePath.append("/_a").append(accountId);
			} catch (Exception e) {}
		}
		basePath.append(urlPath).append(DataManager.getDefaultFolder());
		return basePath.toString();
	}
	
	public static void setOpenMeetingTranscriptPermission(Context ctx, Row sco, Id transcriptPermission) throws Exception {
		fillScoAccessContext(ctx, sco);
		boolean isSharedInMeeting = ctx.getScoProperties(sco.getId(Sco.ID).getDatabaseId()).getBoolean(
			"CONTENT_SHARED_IN_MEETING") == true;
		
		Id scoId = sco.getId(Sco.ID);
		Id folderId = sco.getId(Sco.FOLDER_ID);
		Id accountId = sco.getId(Sco.ACCOUNT_ID);
		// Acts only for content shared in a meeting whose sco has no cached permission yet. The
		// order of sources is: an explicit value (also applied to the folder), then the folder's
		// cached value, then the running meeting, then the database.
		if (isSharedInMeeting && (ctx.getScoTranscriptPermission(scoId.getDatabaseId()) == null)) {
			String instanceName = RTMPManager.getMeetingInstance(accountId, folderId);
			if (transcriptPermission != null) {
				ctx.setScoTranscriptPermission(scoId.getDatabaseId(), transcriptPermission);
				ctx.setScoTranscriptPermission(folderId.getDatabaseId(), transcriptPermission);
			} else if (ctx.getScoTranscriptPermission(folderId.getDatabaseId()) != null) {
				ctx.setScoTranscriptPermission(scoId.getDatabaseId(), ctx.getScoTranscriptPermission(folderId.getDatabaseId()));
			} else if (RTMPHandler.isRunningOnHost(instanceName) && setPermissionIdForRunningMeeting(ctx, sco)) {
				// permission already taken from the running meeting
			} else {
				logger.info("getting TranscriptPermission from the DB ");
				CoreDAL.setOpenMeetingTranscriptPermission(ctx, sco);
			}
		}
	}
	
	/**
	 * Reads the "permission-id" property of the running meeting for this session and caches its
	 * enum value for both the sco and its folder. It returns false when the property is missing or
	 * on any error, so the caller falls through to the database.
	 */
	public static boolean setPermissionIdForRunningMeeting(Context ctx,Row sco){
		try {
			Id scoId = sco.getId(Sco.ID);
			Id folderId = sco.getId(Sco.FOLDER_ID);
			
			String perm = RTMPHandler.getPropertyBySession(ctx, folderId, ctx.getSession(), "permission-id");
			if (perm == null) {
				return false;
			}

			// Wrap the running meeting's permission as an Id
			Id perm_id = new Id() {
				private long id = AclEntry.ENUM_PERM.getEnumValue(perm);
				@Override
				public long getDatabaseId() throws StatusException.Invalid {
					return id;
				}
			};
			ctx.setScoTranscriptPermission(scoId.getDatabaseId(), perm_id);
			ctx.setScoTranscriptPermission(folderId.getDatabaseId(), perm_id);
			return true;
		} catch (Exception ex) {
			logger.error("Error getting permissions for parent transcript");
			return false;
		}
	}

	public static void checkRecordingPasscode(Context ctx, ActionRequest req, ActionResponse resp, Row sco) throws Exception {
		DataManager.checkRecordingPasscode(ctx, req, resp, sco);
	}
	
	private static class ScoPrincipalCSV extends ActionHandler {
		
		@Override public String getName() { return "sco-principal-csv"; }
		@Override public int getUpdate() { return 1; }
		@Override public long getAccess() { return 1L; }

		@Override public String getModuleId() {
			return "SCO";
		}

		@Override public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id sco = req.getId(Sco.ID);
			ctx.checkPermissions(8L, sco);
			resp.add("sco-principal", "principal", ScoDAL.getScoPrincipalImportCSV(ctx, sco, new Filter(req)));
		}
	}
	
	public static Row getTreeByType(Context ctx, String type, Id account) throws Exception {
		return ScoDAL.getTreeByType(ctx, type, account);
	}
	
	public static boolean isSeminarWithCurrentTranscriptTable(Context ctx, Id scoId) throws Exception {
		return ConfigProperty.currentTranscriptTablesEnabled &&
			(Boolean)isLargeSeminar(ctx, scoId).getFirst();
	}
	
	public static boolean isDefaultTemplate(Context ctx, Id scoId) throws Exception {
		return ScoDAL.isDefaultTemplate(ctx, scoId);
	}
	
	/**
	 * Threshold rule: "large" needs a load strictly above the violation threshold. "Very large"
	 * needs the feature enabled and a load of at least its quota. In quota mode the quota row must
	 * be non-null. Otherwise only a session that begins within 12 hours of the server clock
	 * counts, and the load stays 0 when there is no such session.
	 */
	public static Pair<Boolean, Boolean> isLargeSeminar(Context ctx, Id scoId, Row quota) throws Exception {
		boolean islargeSeminar = false;
		boolean isVeryLargeSeminar = false;
		if(ScoLicenseTypeManager.isSeminar(ctx, scoId)){
			long loadvalue=0L;
			if (ConfigProperty.licenseQuotaBasedSessionType) {
				loadvalue = quota.getLong(AclQuota.LIMIT);
			} else {
				Row session = QuotaManager.getSessionForSeminar(ctx, scoId, ctx.getDate(), false);
				if(session == null){
					logger.info("isLargeSeminar: no session for current time " + ctx.getDate() + " found");
					session = ScoDAL.getNextSeminarEventSession(ctx, scoId, ctx.getDate(), null);
				}
				if(session != null){
					Date begindate = session.getDate(Sco.DATE_BEGIN);
					Calendar now = Calendar.getInstance();
					now.add(Calendar.HOUR, 12);
					Date next12hr = now.getTime();
					if(begindate.before(next12hr)){
						loadvalue = ScoDAL.getExpectedSeminarLoadForEventSession(ctx, session.getId(Sco.ID));
						logger.info("isLargeSeminar: a session scheduled at " + session.getDate(Sco.DATE_BEGIN) + " with load " + loadvalue + " found");
					} else {
						logger.info("isLargeSeminar: no schedule session after current time " + ctx.getDate() + " within 12 hrs found");
					}
				} else {
					logger.info("isLargeSeminar: no schedule session at/after current time " + ctx.getDate() + " found");
				}
			}
			
			islargeSeminar = loadvalue > ConfigProperty.quotaValueSemLicenseViolationThreshold;
			isVeryLargeSeminar = ConfigProperty.enableVeryLargeSeminar && loadvalue >= ConfigProperty.veryLargeSeminarQuota;
			logger.info("scoID:" + scoId.getDatabaseId() + " large seminar = " + islargeSeminar + ", isVeryLargeSeminar " + isVeryLargeSeminar + " for load " + loadvalue);
		}
		return new Pair<>(islargeSeminar, isVeryLargeSeminar);
	}
	
	public static Pair<Boolean, Boolean> isLargeSeminar(Context ctx, Id sourceScoId) throws Exception {
	
		// For accounts that isLargeSeminar treats as Marketo accounts, an ongoing or upcoming
		// session value decides the result directly. Any failure here is logged and falls back to
		// the general check.
		try{
			Row sco = ctx.fetch(new Sco(sourceScoId));
			boolean isMarketoAccount = AccountManager.isMarketoAccount(ctx, sco.getId(Sco.ACCOUNT_ID));
			if(isMarketoAccount) {
				Row row = ScoDAL.getOngoingOrUpcommingSession(ctx, sourceScoId, ctx.getDate());
				if(row != null && !row.isNull(AclField.VALUE)) {
					long loadvalue = row.getLong(AclField.VALUE);
					return new Pair<>(loadvalue > ConfigProperty.quotaValueSemLicenseViolationThreshold,
						ConfigProperty.enableVeryLargeSeminar && loadvalue >= ConfigProperty.veryLargeSeminarQuota);
				}
			}
		} catch (Exception e){
			logger.error("Marketo Large seminar check error ", e);
		}
		
		Row quota = null;
		// The quota is fetched only in quota mode for a seminar. This matches the only case where
		// the three-argument overload reads it.
		if (ScoLicenseTypeManager.isSeminar(ctx, sourceScoId) && ConfigProperty.licenseQuotaBasedSessionType) {
			quota = QuotaManager.getSeminarQuota(ctx, sourceScoId,AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		}
		return isLargeSeminar(ctx, sourceScoId, quota);
	}
	
	/**
	 * Rule: with no session, the load starts at the outside-scheduled-time value. A large load is
	 * capped at min(quota, max seminar quota). A medium load is capped at min(quota, threshold). A
	 * missing quota row counts as 0, so a load above the outside value then becomes 0. For
	 * example, with threshold 500, max 2000, quota 1000 and load 800, the result is 1000.
	 */
	public static long getSeminarEffectiveLoad(Context ctx, Id scoId, Id sessionId, boolean isSeminar) throws Exception{   
		long seminarload = 0;
		if(isSeminar){
			seminarload = ConfigProperty.quotaValueOutsideScheduledTime;
			if(sessionId != null){
				seminarload = ScoDAL.getExpectedSeminarLoadForEventSession(ctx, sessionId);
			}	
			Sco sco = new Sco(scoId);
			Row seminarSco = ctx.fetch(sco);
			long quota = 0;
			try{
				Row quotarow = QuotaManager.getSeminarQuota(ctx, seminarSco.getId(Sco.FOLDER_ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
				quota = quotarow.getLong(AclQuota.LIMIT);
			} catch (StatusException.NoData n){
				//No issue, quota row is just not available.
			}
			// If the session is a large settings, we need to choose the lower one between quota in settings and user quota
			if(seminarload > ConfigProperty.quotaValueSemLicenseViolationThreshold){
				seminarload = (quota > ConfigProperty.maxSeminarQuotaValue) ? ConfigProperty.maxSeminarQuotaValue : quota;
			} else if(seminarload > ConfigProperty.quotaValueOutsideScheduledTime){
				seminarload = (quota < ConfigProperty.quotaValueSemLicenseViolationThreshold) ? quota : ConfigProperty.quotaValueSemLicenseViolationThreshold;
			}
		}
		return seminarload;
	}
		
	private static class ScoByURL extends ActionHandler {
		@Override public String getName() { return "sco-by-url"; }
		@Override public int getUpdate() { return 1; }
		@Override public long getAccess() { return 1L; }

		@Override public String getModuleId() {
			return "SCO";
		}

		@Override public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			String url = req.getString(Sco.URL);
			
			// Normalizes the URL to have both leading and trailing slashes, so "a/b" becomes
			// "/a/b/". The lookup is always scoped to the caller's own account.
			url = (url.startsWith("/") ? "" : "/") + url;
			url = url + (url.endsWith("/") ? "" : "/");
			
			Row sco = ScoDAL.getScoByAccountAndURL(ctx, String.valueOf(ctx.getAccount().getDatabaseId()) , url);
			ctx.checkPermissions(8L, sco.getId(Sco.ACCOUNT_ID));
			resp.add("sco", sco);
			try{
				// The owner is optional. If no owner row exists, the response omits
				// "owner-principal".
				resp.add("owner-principal",ScoDAL.getScoOwnerInfo(ctx, sco.getId(Sco.ID)));
			}catch(StatusException.NoData nd){  }
		}
	}
	
	public static boolean isTraining(Context ctx, Row sco) throws Exception {
		return ScoLicenseTypeManager.isTraining(ctx, sco);
	}
	
	public static Rows getScoLinks(Context ctx, Id sourceSco) throws Exception
	{
		return ScoDAL.getScoLinks(ctx, sourceSco);
	}
	
	public static String getScoOwnerEmail(Context ctx, Id sco) throws Exception {
		return ScoDAL.getScoOwnerEmail(ctx, sco);
	}
	
	// ==================== PDF2SWF ====================
	public static Row getOrCreateConvertedSco(Context ctx, Row sourceSco) throws Exception {
			
		Sco sco;
		try {
			sco = new Sco(ScoDAL.getConvertedSco(ctx, sourceSco, Sco.ICON_PDF2SWF));
			// Reuses the converted sco only when its version matches the source version. A stale
			// one is re-enabled and rebuilt in place below, keeping its id.
			if (sco.getLong(Sco.VERSION) == sourceSco.getLong(Sco.VERSION)) {
				return sco;
			}
			sco.set(Sco.DISABLED, false);
		}
		catch (StatusException.NoData e) {
			// Creating a converted sco needs permission 8 on the source sco. Reusing an existing
			// one skips this check.
			ctx.checkPermissions(8L, sourceSco.getId(Sco.ID));
			Acl acl = new Acl();
			Id parentId = null;
			//** Under certain conditions we should remove reference to seminar folder
			Acl sourceAcl = new Acl(sourceSco.getId(Sco.ID));
			Row sourceAclInfo = ctx.fetch(sourceAcl);
			Row sourceParentInfo = ScoDAL.getScoInfo(ctx, sourceAclInfo.getId(Acl.PARENT_ID));
			// When the source sits directly under a meeting or event, the copy is attached to that
			// parent. Otherwise the copy becomes a child of the source itself.
			if( Sco.TYPE_MEETING.equals(sourceParentInfo.getString(Sco.TYPE)) || Sco.TYPE_EVENT.equals(sourceParentInfo.getString(Sco.TYPE)))
			{
				parentId = sourceAclInfo.getId(Acl.PARENT_ID);
			}else{
				parentId = sourceSco.getId(Sco.ID);
			}
			acl.set(Acl.PARENT_ID, parentId);
			
			// The ACL row is saved first so that its generated id can serve as the new sco's id.
			ctx.update(acl);
			
			sco = new Sco();
			sco.set(Sco.ID, acl.getId(Acl.ID));
			sco.set(Sco.TYPE, sourceSco.getString(Sco.TYPE));
			sco.set(Sco.FOLDER_ID, sourceSco.getId(Sco.ID));
			sco.set(Sco.ACCOUNT_ID, sourceSco.getId(Sco.ACCOUNT_ID));
			sco.setURL();
			sco.set(Sco.ICON, Sco.ICON_PDF2SWF);
			sco.set(Sco.NAME, sco.getString(Sco.URL)); // use the URL as name
			sco.set(Sco.SOURCE_ID, sourceSco.getId(Sco.ID));
			sco.set(Sco.DISPLAY_SEQ, sourceSco.getLong(Sco.DISPLAY_SEQ));
			sco.set(Sco.DESCRIPTION, sourceSco.getString(Sco.DESCRIPTION));
			sco.set(Sco.MAX_RETRIES, sourceSco.getString(Sco.MAX_RETRIES));
			sco.set(Sco.LANG, sourceSco.getString(Sco.LANG));
		}
		
		// Both paths reach this line. Stamping the source version here is what makes the version
		// check above succeed on the next call.
		sco.set(Sco.VERSION, sourceSco.getLong(Sco.VERSION));	// make the new sco reference the current version			
		ctx.update(sco);
		
		Row sourceAsset = ScoDAL.getAsset(ctx, sourceSco.getId(Sco.ID), ScoAsset.TYPE_OUTPUT);
		ActionRequest installReq = new ActionRequest(new HashMap<String, Object>(), ctx);
		installReq.set("asset-id", sourceAsset.getId(Asset.ID));
		ctx.dispatch("asset-install", installReq, new ActionResponse());
		
		Asset asset = DataManager.createAsset(ctx, sco.getId(Sco.ID), ScoAsset.TYPE_INPUT, sourceSco.getLong(Sco.VERSION), null, null, null, 0L);	
	
		AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
		aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
		aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);		
		ctx.update(aHost);
		
		// The file copy happens after the asset host row is marked ready. Paths are both resolved
		// under the content root through each asset's physical path.
		ShellUtil.copyFiles(
			new File(ConfigProperty.contentPath + sourceAsset.getString("physical-path")),
			new File(ConfigProperty.contentPath + asset.getString("physical-path")), null);
				
		Row requestRow = Row.emptyRow();
		requestRow.set("sco-id", sco.getId(Sco.ID));
		requestRow.set("pdf2swf", true);
		requestRow.set(Sco.SOURCE_ID, sourceSco.getId(Sco.ID));
		ActionRequest req = new ActionRequest(requestRow, ctx);
		ctx.dispatch("build-input", req, new ActionResponse());
		
		// If the queued build fails, the freshly updated sco is deleted through sco-delete and the
		// original exception is rethrown. This runs for a reused sco as well as a new one.
		try {
			ctx.runQueuedActions();	
		} catch (Exception e) {
			ActionRequest deleteReq = new ActionRequest(new HashMap<String, Object>(), ctx);
			deleteReq.set("sco-id", sco.getId(Sco.ID));
			ctx.dispatch("sco-delete", deleteReq, new ActionResponse());
			throw e;
		}
		
		return sco;
	}
	
	/**
	 * Check whether the given recording is accessible by this request using "view special recording" URL
	 * 
	 * @param ctx
	 * @param rec
	 * @return true if accessible, false otherwise
	 */
	public static boolean hasSpecialRecordingPermission(Context ctx, Row rec) {
		try {
			// A non-archive sco is replaced by its folder, which must be an archive. The check
			// then continues from that archive's own folder.
			if (!Sco.ICON_ARCHIVE.equals(rec.getString(Sco.ICON)) && 
				!Sco.ICON_MP4_ARCHIVE.equals(rec.getString(Sco.ICON))
			) {
				rec = ctx.fetch(new Sco(rec.getId(Sco.FOLDER_ID)));
				if (!Sco.ICON_ARCHIVE.equals(rec.getString(Sco.ICON)) && 
					!Sco.ICON_MP4_ARCHIVE.equals(rec.getString(Sco.ICON))
				) {
					return false;
				}				
			}
			Row scoFolder = ctx.fetch(new Sco(rec.getId(Sco.FOLDER_ID)));
			// Recordings inside a plain folder never qualify. Only a containing meeting-like sco
			// with view, mini-host or host for the current user grants access.
			if(Sco.TYPE_FOLDER.equals(scoFolder.getString(Sco.TYPE))){
				return false;
			}
			Rows rowExists = ScoDAL.listPrincipals(ctx, new Sco(scoFolder), 
				new String[] { AclEntry.VIEW, AclEntry.MINI_HOST, AclEntry.HOST }, true, ctx.getUserLogin(), DBRows.ResultType.EXISTS);
			boolean hasSpecRecPerm = rowExists.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
			if (hasSpecRecPerm) {logger.info(String.format("%d has passed a special recording permissions check ...", ctx.getUser().getDatabaseId()));}
			return hasSpecRecPerm;
		} 
		catch (StatusException.NoData exNoData) { return false;}
		catch (Exception e) { 
			logger.warn(e.getMessage(), e);
			return false;
		}
	}
    
    /**
     * Equivalent to the &lt;duplicate-event&gt; Breeze API.
     *
     */
    private static class DuplicateEvent extends ActionHandler {

        @Override
        public String getName()
        {
            return "duplicate-event";
        }

        @Override
        public int getUpdate()
        {
            return 0;
        }

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "EVENT";
        }

        @Override
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
            throws Exception
        {
            // request parameter validation
            if(req.contains(Sco.TYPE) && !Sco.TYPE_EVENT.equals(req.getString(Sco.TYPE))){
                throw new StatusException.Invalid.NotAllowed(Sco.TYPE, 0);
            }
            // user permission checks
            Sco scoInfo = new Sco(ctx.fetch(new Sco(req.getId(Sco.ID))));
            Row sourceEventDetails = ctx.fetch(new EventDetail(scoInfo.getId(Sco.ID)));
            // Events at EVENT_VERSION_1 cannot be duplicated; the check reads the source event
            // detail, which must exist.
            if(EventDetail.EVENT_VERSION_1.equals(sourceEventDetails.getString(EventDetail.EVENT_VERSION))){
                throw new StatusException.Invalid.NotAllowed(EventDetail.EVENT_VERSION, 0);
            }

            if(!(scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EVENT))) {
                throw new StatusException.Invalid.NotAllowed(Sco.TYPE,0);
            }
            ctx.checkPermissions(8L, scoInfo);
            // The content source must exist and be viewable. A missing source becomes NotAvailable
            // and a denied one DeniedOnSourceSco, so the caller can tell the cases apart.
            try {
                Id contentSourceId = scoInfo.getId(Sco.SOURCE_ID);
                ctx.fetch(new Sco(contentSourceId));
                ctx.checkPermissions(8L, contentSourceId);
            }
            catch (StatusException.NoData e){
                throw new StatusException.NoAccess.NotAvailable();
            }
            catch (StatusException.NoAccess.Denied ee){
                throw new StatusException.NoAccess.DeniedOnSourceSco();
            }

            // create duplicate eventAcl
            Acl dupEventAcl = new Acl();
            // A destination folder also needs permission; with none given, the copy stays in the
            // source event's folder.
            if (req.contains(Sco.FOLDER_ID)) {
                ctx.checkPermissions(8L, req.getId(Sco.FOLDER_ID)); // check permission on the destination folder
                dupEventAcl.set(Acl.PARENT_ID, req.getId(Sco.FOLDER_ID));
            }else {
                dupEventAcl.set(Acl.PARENT_ID, scoInfo.getId(Sco.FOLDER_ID));
            }
            // The ACL must be saved first so its id is available for the preferences row and the
            // copied sco.
            ctx.update(dupEventAcl);

            Preferences sourceEventPref = new Preferences();
            sourceEventPref.set(Preferences.ID, scoInfo.getId(Sco.ID));
            Row sourceEventPrefInfo = ctx.fetch(sourceEventPref);

            // creating Sco.TYPE_EVENT preferences
            Preferences scoPref = new Preferences(sourceEventPrefInfo);
            // The preferences row is a copy of the source's with only the ACL id changed to the
            // new event.
            scoPref.set(Acl.ID, dupEventAcl.getId(Acl.ID));
            ctx.update(scoPref);

            boolean uniqueName = req.contains("uniqueName") ? req.getBoolean("uniqueName") : false;
            // incrementName defaults to true only when no name is sent, so an unnamed copy gets an
            // incremented name rather than a clash.
            boolean incrementName =
                    req.contains("incrementName") ? req.getBoolean("incrementName") : !req.contains(Sco.NAME);

            TimeZone originalTz = ctx.getTimezone();

            TimeZone dupTz = AclManager.getTimeZone(ctx, dupEventAcl);
            Sco duplicateEvent;
            // The timezone is switched to the destination folder's zone for the copy, so dates on
            // the new event are taken in that zone; the finally block restores the caller's zone
            // even when a conflict or range check throws.
            try {
                ctx.setTimezone(dupTz);
                // create duplicate event
                duplicateEvent = ScoManager.createOrCopySco(ctx, req, scoInfo, dupEventAcl, true, uniqueName, null, incrementName, true);

                // Seminar Conflict Check
                long expSeminarLoad = 0;
                Row quota = null;
                try {
                    quota = QuotaManager.getQuotaForScheduledSession(ctx, scoInfo.getId(Sco.SOURCE_ID));
                    String semLoad = AclManager.getAclFieldValue(ctx, scoInfo.getId(Sco.SOURCE_ID), FieldName.AF_SEMINAR_EXPECTED_LOAD);
                    // A missing or non-numeric expected-load field lands in the catch below;
                    // expSeminarLoad then stays 0 unless a quota row was already fetched.
                    expSeminarLoad = Integer.parseInt(semLoad);
                } catch (final Exception e) {
                    // quota is null when getQuotaForScheduledSession itself threw, and then the
                    // load remains 0.
                    if (quota != null) {
                        expSeminarLoad = quota.getLong(AclQuota.LIMIT); // fall back to the quota limit
                    }
                }

                duplicateEvent.set(Sco.SOURCE_ID, scoInfo.getId(Sco.SOURCE_ID));
                if (ScoLicenseTypeManager.isSeminar(ctx, scoInfo.getId(Sco.SOURCE_ID))) {
                    // reject events longer than the configured maximum duration for a seminar room
                    try {
                        // Only runs when both dates are in the request; otherwise the copied
                        // event's own dates are checked for conflicts alone.
                        if(req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END)){
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            Date ds = sdf.parse(req.getString(Sco.DATE_BEGIN));
                            Date de = sdf.parse(req.getString(Sco.DATE_END));
                            // Duration is end minus begin in milliseconds, e.g. 10:00 to 12:30
                            // gives 9,000,000, compared with the configured seminar maximum.
                            if(de.getTime() - ds.getTime() > ConfigProperty.maxEventWithSeminarDuration) {
                                throw new StatusException.Invalid.Range(Sco.DATE_BEGIN, 2, Sco.DATE_END, null);
                            }
                        }
                    } catch(ParseException e){
                    }
                    // Checked after the copy exists but before ctx.update(duplicateEvent) saves
                    // the new source id.
                    ScoManager.checkSessionConflictAndLoad(ctx, duplicateEvent, expSeminarLoad, duplicateEvent.getDate(Sco.DATE_BEGIN), duplicateEvent.getDate(Sco.DATE_END));

                    // The resolved load is stored on the new event so later conflict checks read
                    // it from the event itself.
                    AclField af = new AclField();
                    af.set(AclField.ID, duplicateEvent.getId(Sco.ID));
                    af.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
                    af.set(AclField.VALUE, expSeminarLoad);
                    ctx.update(af);
                }
                ctx.update(duplicateEvent);
            } finally {
                // Must run on every path, or later steps and other handlers on this context would
                // keep the destination timezone.
                ctx.setTimezone(originalTz);
            }

            // copy acl fields to event
            AclManager.copyAclFields(ctx, scoInfo.getId(Sco.ID), dupEventAcl);

            // create the event group principal
            ActionRequest scoPrincipalReq = new ActionRequest(new HashMap(), ctx);

            scoPrincipalReq.set(Principal.ACCOUNT_ID, scoInfo.getId(Sco.ACCOUNT_ID));
            // The group principal's name and login both reuse the new event's name.
            scoPrincipalReq.set(Principal.NAME, duplicateEvent.getString(Principal.NAME));
            scoPrincipalReq.set(Principal.TYPE, Principal.TYPE_EVENT_GROUP);
            scoPrincipalReq.set(Principal.HAS_CHILDREN, true);
            scoPrincipalReq.set(Principal.IS_PRIMARY, false);
            scoPrincipalReq.set(Principal.IS_HIDDEN, false);
            scoPrincipalReq.set(Principal.DESCRIPTION, "{event-group}");
            scoPrincipalReq.set(Principal.LOGIN, duplicateEvent.getString(Principal.NAME));
            scoPrincipalReq.set(Sco.ID, duplicateEvent.getId(Sco.ID));
            ctx.dispatch("sco-principal-update", scoPrincipalReq, resp);

            // load new perms with the same ACL as the source event (view vs remove)
            ActionRequest permisisonReq = new ActionRequest(new HashMap(), ctx);
            permisisonReq.set(Acl.ID, duplicateEvent.getString(Sco.ID));
            permisisonReq.set("owner-permission-id", AclEntry.HOST);
            permisisonReq.set(Principal.ID, Principal.ID_LOGGED_IN);
            AclEntry srcEventHostEntry = new AclEntry();
            // check whether the logged-in principal has view on the source event
            srcEventHostEntry.set(AclEntry.ID, scoInfo.getId(Sco.ID));
            srcEventHostEntry.set(AclEntry.PRINCIPAL_ID, Principal.ID_LOGGED_IN);
            srcEventHostEntry.set(AclEntry.PERMISSION, AclEntry.VIEW);
            try {
                ctx.fetch(srcEventHostEntry);
                // The entry exists, so the duplicate grants the logged-in principal the same view
                // permission it holds on the source.
                permisisonReq.set(Permission.ID, "view");
            } catch (final StatusException.NoData e) {
                // No view entry on the source event for the logged-in user, so the copy gets
                // "remove" instead; NoData here is the expected branch, not an error.
                permisisonReq.set(Permission.ID, "remove");
            }
            ctx.dispatch("permissions-update", permisisonReq, resp);

            // create eventDetail for newly create eventSco
            EventDetail dupEventDetail = new EventDetail(sourceEventDetails);
            dupEventDetail.set(EventDetail.EVENT_ID, duplicateEvent.getId(Sco.ID));
            ctx.update(dupEventDetail);

            EventManager.scheduleActivateEventInAdvanceAction(ctx, duplicateEvent);

            // Update web tag associated with Event
            EventDAL.updateAclTags(ctx, duplicateEvent, scoInfo.getId(Sco.ID));

            IDPSocialProviderDAL.duplicateSocialProvidersToAnEvent(ctx, scoInfo.getId(Sco.ACCOUNT_ID),
                scoInfo.getId(Sco.ID), duplicateEvent.getId(Sco.ID));

            // copy the output asset of the source event
            Asset dupAsset = null;
            // A source without an output asset gives NoData; the catch then creates an empty input
            // asset and dispatches build-input in its place.
            try {
                dupAsset = copyAssetToNewSco(ctx, scoInfo, duplicateEvent, ScoAsset.TYPE_OUTPUT, false, true);
                // copy Asset Interactions
                Row sourceAsset = ScoDAL.getAsset(ctx, scoInfo.getId(Sco.ID), ScoAsset.TYPE_OUTPUT);
                Rows sourceAssetInteractions = ScoDAL.getAssetInteractions(ctx, sourceAsset.getId(Asset.ID));

                for (final Iterator iter = sourceAssetInteractions.iterator(); iter.hasNext(); ) {
                    Row sourceAssetInteraction = (Row) iter.next();
                    AssetInteraction dupAssetInteraction = new AssetInteraction();
                    dupAssetInteraction.set(AssetInteraction.ID, ctx.getNextId());
                    dupAssetInteraction.set(AssetInteraction.SOURCE_INTERACTION_ID, sourceAssetInteraction.getId(AssetInteraction.SOURCE_INTERACTION_ID));
                    dupAssetInteraction.set(AssetInteraction.ASSET_ID, dupAsset);
                    dupAssetInteraction.set(AssetInteraction.NAME, sourceAssetInteraction.getString(AssetInteraction.NAME));
                    dupAssetInteraction.set(AssetInteraction.TYPE, sourceAssetInteraction.getLong(AssetInteraction.TYPE));
                    dupAssetInteraction.set(AssetInteraction.DISPLAY_SEQ, sourceAssetInteraction.getLong(AssetInteraction.DISPLAY_SEQ));
                    dupAssetInteraction.set(AssetInteraction.DESCRIPTION, sourceAssetInteraction.getString(AssetInteraction.DESCRIPTION));
                    dupAssetInteraction.set(AssetInteraction.IS_REQUIRED, sourceAssetInteraction.getBoolean(AssetInteraction.IS_REQUIRED));
                    dupAssetInteraction.set(AssetInteraction.DEFAULT_VALUE, sourceAssetInteraction.getString(AssetInteraction.DEFAULT_VALUE));
                    ctx.update(dupAssetInteraction);

                    try {
                        // Failures copying an interaction's responses are ignored, so the copy
                        // goes on with the other interactions.
                        ScoDAL.duplicateAssetResponses(ctx, sourceAssetInteraction.getId(AssetInteraction.ID), dupAssetInteraction.getString(AssetInteraction.ID));
                    } catch (final Exception e) {
                    }
                }
            } catch (StatusException.NoData e)  {
                if(logger.isDebugEnabled()) {
                    logger.debug("EventManager.DuplicateEvent: Exceptions while copying the asset from sco  " + scoInfo + " to " + duplicateEvent);
                }
                DataManager.createAsset(ctx, duplicateEvent, ScoAsset.TYPE_INPUT, 0L, null, null, null, 0L);
                ActionRequest buildInputActionReq = new ActionRequest(new HashMap(), ctx);
                buildInputActionReq.set(Sco.ID, duplicateEvent);
                ctx.dispatch("build-input", buildInputActionReq, resp);
            }
            // copy notification actions
            Rows sourceActionInfos = ActionDAL.getActionRow(ctx, scoInfo.getId(Sco.ID), Action.TYPE_NOTIFY);

            // Re-fetched after all updates so notification dates are worked out from the saved
            // event, with its modified date.
            Row dupEventWithDateModified = ctx.fetch(duplicateEvent);
            Iterator<Row> iter = sourceActionInfos.iterator();
            while (iter.hasNext()) {
                Row sourceActionInfo = iter.next();

                // Each copied notification gets its own ACL under the new event, owned by the
                // current user.
                Acl actionAcl = new Acl();
                actionAcl.set(Acl.OWNER_PRINCIPAL_ID, ctx.getUser());
                actionAcl.set(Acl.PARENT_ID, duplicateEvent.getId(Sco.ID));
                ctx.update(actionAcl);

                // new action creation
                Action dupAction = new Action();

                dupAction.set(Action.ID, actionAcl);
                dupAction.set(Action.TYPE, sourceActionInfo.getString(Action.TYPE));
                dupAction.set(Action.ZONE_ID, sourceActionInfo.getString(Action.ZONE_ID));
                dupAction.set(Action.ACL_ID, duplicateEvent.getId(Sco.ID));
                dupAction.set(Action.TEMPLATE_ID, sourceActionInfo.getId(Action.TEMPLATE_ID));
                dupAction.set(Action.BODY, sourceActionInfo.getString(Action.BODY));
                String sourceActionTemplate = sourceActionInfo.getString(Action.TEMPLATE_ID);
                String sourceActionStatus = sourceActionInfo.getString(Action.STATUS);

                // Aborted actions stay aborted; the five event templates start again as new; all
                // other actions are copied as complete, with the source completion date.
                if (sourceActionStatus.equals(Action.STATUS_ABORTED)) {
                    dupAction.set(Action.STATUS, sourceActionInfo.getString(Action.STATUS));
                } else if (sourceActionTemplate.equals(Action.EVENT_REMINDER)
                        || sourceActionTemplate.equals(Action.EVENT_ABSENTEE_FOLLOW_UP)
                        || sourceActionTemplate.equals(Action.EVENT_INVITE)
                        || sourceActionTemplate.equals(Action.EVENT_THANK_YOU)
                        || sourceActionTemplate.equals(Action.EVENT_CUSTOM)) {
                    dupAction.set(Action.STATUS, Action.STATUS_NEW);
                } else {
                    dupAction.set(Action.STATUS, Action.STATUS_COMPLETE);
                    dupAction.set(Action.DATE_COMPLETED, sourceActionInfo.getDate(Action.DATE_COMPLETED));
                }

                ScoManager.copyEventAclField(ctx, sourceActionInfo.getId(Action.ID), actionAcl, duplicateEvent);
                Date newDateScheduled =
                        NotificationManager.getNewEventNotificationDate(
                                ctx,
                                dupEventWithDateModified,
                                sourceActionTemplate,
                                sourceActionInfo,
                                true);
                dupAction.set(Action.DATE_SCHEDULED, newDateScheduled);
                ctx.update(dupAction);
                EventDAL.copyEmailDetails(ctx, dupAction, sourceActionInfo.getId(EmailDetail.ACTION_ID));
            }
            // The response carries the new event sco.
            resp.add("sco", duplicateEvent);
        }

    }

    // list principal from sco content for a given principal group.
    private static class ScoPrincipalList extends ActionHandler {

        @Override
        public String getName() {
            return "sco-principal-list";
        }

        /**
         * This is a readonly command, and don't update anything.
         */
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
            return "SCO";
        }

        @Override
        protected void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
            throws Exception
        {
            final Id scoId = req.getId(Sco.ID);
            final String reqGroup = req.getString("group");

            // The permission check runs before the group name is parsed, so an unviewable sco
            // fails before a bad group does.
            ctx.checkPermissions(8L, scoId);

            ScoPrincipalGroup reqGroupEnum = null;
            try {
                // Any bad or null group name, including a NullPointerException from a missing
                // parameter, is reported as NoSuchItem.
                reqGroupEnum = ScoPrincipalGroup.valueOfCustom(reqGroup);
            } catch (Exception e) {
                throw new StatusException.Invalid.NoSuchItem("group", 0);
            }
            Rows rows = getPrincipalbyScoGroup(ctx, scoId, reqGroupEnum, null, DBRows.ResultType.LIST);
            resp.add("sco-group", "principal", rows);
        }
    }

    /**
     * Equivalent to the &lt;seminar-license-graceperiod&gt; Breeze API.
     */
    private static class SeminarLicenseGracePeriod extends ActionHandler {

        @Override
        public String getName()
        {
            return "seminar-license-graceperiod";
        }

        @Override
        public int getUpdate()
        {
            return 1;
        }

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception
        {
            // An empty or missing sco id is rejected as NotAllowed.
            if(req.contains(Sco.ID) && req.getString(Sco.ID) != null && !req.getString(Sco.ID).equals("")){
                // A non-seminar sco returns this row empty, with no permission check.
                Row seminarInfo = Row.emptyRow();

                if (ScoLicenseTypeManager.isSeminar(ctx, req.getId(Sco.ID))) {
                    ctx.checkPermissions(4L, req.getId(Sco.ID));
                    long quotaGracePeriod = 0;
                    try {
                        quotaGracePeriod = QuotaManager.getQuotaGracePeriodStatus(ctx, req.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                        seminarInfo.set("quota-grace-info", quotaGracePeriod);
                        // A positive grace value means the seminar is in its grace period.
                        if(quotaGracePeriod > 0 ){
                            seminarInfo.set("grace-period", "true");
                        }else{
                            seminarInfo.set("grace-period", "false");
                        }
                    }
                    catch(Exception e) {
                        seminarInfo.set("quota-grace-info", quotaGracePeriod);
                    }
                }
                resp.add("semlicense-grace-info" , seminarInfo);
            }
            else {
                throw new StatusException.Invalid.NotAllowed(Sco.ID, 0);
            }
        }
    }

    /**
     * get sco principals based on principal group filter
     * @param ctx context
     * @param scoId the content id
     * @param reqGroupEnum principal group
     * @param login the principal login name filter
     * @param resultType the result type
     * @return row set containing details of entries as requested
     * @throws Exception
     */
    public static Rows getPrincipalbyScoGroup(Context ctx, final Id scoId, final ScoPrincipalGroup reqGroupEnum,
                                              final String login, DBRows.ResultType resultType) throws Exception
    {
        final String[] permissions = getPermissionsForScoGroup(reqGroupEnum);
        int group;
        // Only ATTENDEE and ABSENTEE add a group filter, with codes 1 and 2; the other groups
        // filter by permission alone.
        if(ScoPrincipalGroup.ATTENDEE.equals(reqGroupEnum)){
            group = 1;
        } else if(ScoPrincipalGroup.ABSENTEE.equals(reqGroupEnum)){
            group = 2;
        } else {
            group = -1; //no group filter
        }
        return ScoDAL.getPrincipalbyScoGroup(ctx, scoId, group, permissions, login, resultType);
    }

    /**
     * get permissions for principal group
     * @param reqGroupEnum principal group
     * @return an array of permissions
     */
    public static String[] getPermissionsForScoGroup(ScoPrincipalGroup reqGroupEnum){
        String [] permissions = null;
        // Every constant has a case, so the result is never null for a non-null group; a null
        // group throws NullPointerException at the switch.
        switch (reqGroupEnum) {
            case HOST:
                permissions = new String[] { AclEntry.HOST };
                break;
            case MINI_HOST:
                permissions = new String[] { AclEntry.HOST, AclEntry.MINI_HOST };
                break;
            case INVITED:
                // Invited includes hosts.
                permissions = new String[] { AclEntry.INVITED ,  AclEntry.HOST };
                break;
            case REGISTERED:
                // Registered also covers pending and denied entries. Approved leaves those out.
                permissions = new String[] { AclEntry.VIEW ,  AclEntry.HOST , AclEntry.MINI_HOST , AclEntry.PENDING , AclEntry.DENIED };
                break;
            case APPROVED:
                permissions = new String[] { AclEntry.VIEW ,  AclEntry.HOST , AclEntry.MINI_HOST };
                break;
            case ATTENDEE:
                permissions = new String[] { AclEntry.VIEW , AclEntry.MINI_HOST , AclEntry.INVITED , AclEntry.HOST ,AclEntry.EVIL_HOST };
                break;
            case ABSENTEE:
                permissions = new String[] { AclEntry.VIEW ,  AclEntry.HOST , AclEntry.MINI_HOST };
                break;
            case DENIED:
                permissions = new String[] { AclEntry.DENIED };
                break;
            case REGISTERED_PARTICIPANT:
                permissions = new String[] { AclEntry.VIEW, AclEntry.PENDING, AclEntry.DENIED};
                break;
        }
        return permissions;
    }

    /**
     * Copies an asset of the source SCO to a new asset of the destination SCO
     *
     * @param ctx                  the Context
     * @param sourceSco            the Sco to copy from
     * @param destSco              the Sco to copy to
     * @param type                 the asset type we want to copy
     * @param copyVersion          whether the source's max version is used for the new asset
     * @param copyAssetInteraction unused here
     * @return the new asset
     * @throws Exception if the source asset can't be found or copied
     */

    private static Asset copyAssetToNewSco(final Context ctx, Sco sourceSco, Sco destSco, String type, boolean copyVersion, boolean copyAssetInteraction) throws Exception {
        // Version 0 unless copyVersion is set, in which case the source's highest version is used.
        long version = 0L;
        if (copyVersion) {
            version = getMaxVersion(ctx, sourceSco);
        }
        Row sourceAsset = ScoDAL.getAsset(ctx, sourceSco.getId(Sco.ID), type);
        ActionRequest actionReq = new ActionRequest(new HashMap(), ctx);
        actionReq.set("asset-id", sourceAsset.getId(Asset.ID));
        // The source asset is installed before its files are read from the content path.
        ctx.dispatch("asset-install", actionReq, new ActionResponse());
        // Create asset sco
        Asset destAsset = DataManager.createAsset(ctx, destSco, type, version, null, null, null, 0L);

        // The new asset is marked ready on this host before its files are copied and deployed.
        AssetHost aHost = new AssetHost(destAsset.getId(Asset.ID));
        aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
        aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
        ctx.update(aHost);

        // Both paths are contentPath plus each asset's physical-path, so the new asset must
        // already exist to have its path.
        ShellUtil.copyFiles(new File(ConfigProperty.contentPath + sourceAsset.getString("physical-path")),
                new File(ConfigProperty.contentPath + destAsset.getString("physical-path")), null);

        ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
        deployReq.set("asset-id", destAsset.getId(Asset.ID));
        deployReq.set("archive", false);
        // Deploy is dispatched as unarchived after the files are in place.
        ctx.dispatch("asset-deploy", deployReq, new ActionResponse());

        return destAsset;
    }

		/**
		 * Copies every ACL field of the source to the destination; user, date and retry fields get
		 * values for the current user and source sco instead of the source's values.
		 */
		private static void copyEventAclField( Context ctx, Id sourceAclId, Id destAclId, Row sourceScoInfo ) throws Exception
		{
				AclField sourceField = new AclField(sourceAclId);
				// The email is fetched once up front because two field kinds, the user email and
				// email-to, both use it.
				String myEmail = ctx.fetch(new AclField(ctx.getUser(),FieldName.AF_EMAIL)).getString(AclField.VALUE) ;
				Rows sourAclFields = ctx.fetchRows(sourceField);
				Iterator<Row> iter = sourAclFields.iterator() ;
				while( iter.hasNext() )
				{
						Row sourceAclField = iter.next() ;
						String sourceFieldId = sourceAclField.getString(AclField.FIELD_ID) ;
						AclField destField = new AclField(destAclId) ;
						destField.set(AclField.FIELD_ID,sourceAclField.getId(AclField.FIELD_ID)) ;
						// do custom copy
						if( sourceFieldId.equals(FieldName.AF_AD_USER_FULL_NAME) )
						{
								destField.set(AclField.VALUE,ctx.fetch(new Principal(ctx.getUser())).getString(Principal.NAME)) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_USER_EMAIL) )
						{
								destField.set(AclField.VALUE,myEmail) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_USER_ID) )
						{
								destField.set(AclField.VALUE,ctx.getUser().getDatabaseId()) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_DATE_BEGIN_ISO_8601) )
						{
								destField.set(AclField.VALUE,sourceScoInfo.getString(Sco.DATE_BEGIN)) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_DATE_END_ISO_8601) )
						{
								destField.set(AclField.VALUE,sourceScoInfo.getString(Sco.DATE_END)) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_EMAIL_TO) )
						{
								destField.set(AclField.VALUE,myEmail) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_ACTION_RETRY_COUNT) )
						{
								// The retry count starts again at 0 on the copy rather than
								// carrying over the source's count.
								destField.set(AclField.VALUE,0L) ;
						}
						else
						{
								// straight copy of the field
								destField.set(AclField.VALUE,sourceAclField.getString(AclField.VALUE)) ;
						}

						ctx.update(destField);

				}
		}

		/**
		 * Get the name of the sco owner.
		 */
		public static String getOwnerName(Context ctx, Id sco)
    throws Exception
		{
				return ScoDAL.getOwnerName(ctx, sco);
		}

		/**
		 * Return a row from the webapp summary settings, based on the webapp name of a sco.
		 */
		public static Row getWebappBannerForSco(Context ctx, Id sco)
    throws Exception {
				return ScoDAL.getWebappBannerForSco(ctx, sco);
		}

		/**
		 * Get a list of Scos whose folder is this one.
		 */
		public static Rows getScoContents(Context ctx, Id sco, String folderFilter,Filter filter,
		                                  boolean counters,boolean sourceName,boolean edited)
    throws Exception
		{
				return ScoDAL.getContents(ctx,sco,folderFilter,filter,counters,sourceName,edited,true);
		}

		private static class ScoSeminarsSessionsCount extends ActionHandler
		{
				public String getName()
				{
						return "sco-seminars-sessions-count";
				}

				public int getUpdate()
				{
						return 1 ;
				}

				public long getAccess()
				{
						return 5L ;
				}

				public String getModuleId()
				{
						return "SCO" ;
				}

				public void execute(Context ctx, ActionRequest req, ActionResponse resp)
						throws Exception
				{
						long now = System.currentTimeMillis() ;
						Sco licenseSco = new Sco(req) ;
						Row scorow = null ;
						try
						{
								scorow = ctx.fetch(licenseSco) ;
						}
						catch ( Exception e )
						{
								// No data
						}

						// A missing or unreadable sco gives an empty sessioncounts list instead of
						// an error.
						if( scorow == null )
						{
								resp.add("sessioncounts","sessioncount",new LinkedList()) ;
								return ;
						}

						String type = scorow.getString(Sco.TYPE) ;
						// A tree sco has no seminar sessions, so it also answers with an empty
						// list.
						if( type.equals(Sco.TYPE_TREE) )
						{
								resp.add("sessioncounts","sessioncount",new LinkedList()) ;
								return ;
						}


						LinkedList<Row> counts = ScoDAL.getSeminarSessionCounts(ctx,licenseSco.getId(Sco.ID)) ;

						resp.add("sessioncounts","sessioncount",counts) ;
						logger.info("ScoSeminarsSessionsCount took time = "+ ( System.currentTimeMillis() - now ) ) ;
				}
		}

		/*
		  This is a combined method that mixes license enforcement with actual operations.
		 */
		public static void checkSessionConflictAndLoad( Context ctx, Row sessionEventSco, long newload, Date beginDate, Date endDate ) 
				throws Exception {

				Row sourceSco = null;
			
				// sourceSco stays null when SOURCE_ID is absent or empty, and it is then passed on
				// to getSeminarParentLicense as null.
				if( sessionEventSco.contains(Sco.SOURCE_ID) && ! StringUtils.isEmpty(sessionEventSco.getString(Sco.SOURCE_ID)) ){			
						sourceSco = ctx.fetch( new Sco(sessionEventSco.getId(Sco.SOURCE_ID)) ) ;
				}

				Id scoId = sessionEventSco.getId(Sco.ID) ;

				Sco theSco = new Sco(scoId) ;

				Id licenseId = getLicenseIdForSessionOrEvent(ctx, sessionEventSco, sourceSco);
				Row licenseSco = null;
				try { 
						licenseSco = ctx.fetch(new Sco(licenseId));
				} catch (Exception e) {
						// nothing to do 
				}

				// When the license sco can't be fetched, every quota, conflict and capacity check
				// is skipped and scheduling goes ahead.
				if ( licenseSco == null ) {
						return; 
				}

				// seminarScheduleBuffer is in seconds; both ends are widened by it, so with 600 s
				// a 10:00–11:00 slot is searched as 9:50–11:10.
				long begindatems = beginDate.getTime() - ConfigProperty.seminarScheduleBuffer*1000L;
				long enddatems = endDate.getTime() + ConfigProperty.seminarScheduleBuffer*1000L;
				Date beginDateWithBuffer = new Date(begindatems);
				Date endDateWithBuffer = new Date(enddatems);

				// shared events/sessions quota check for SKU 2.3 accounts
				if( AccountUtils.isSku23(ctx,ctx.getAccount()) )
				{
						// The shared-events quota is only enforced for SKU 2.3 accounts, before
						// the conflict search.
						validateSharedLicenseCapacityForEventOrSession(ctx, licenseId, sessionEventSco);
				}

				Rows eventsAndSessions = ScoDAL.findAllSeminarSessionsInLicenseWithinTimeframe(ctx, licenseId, beginDateWithBuffer, endDateWithBuffer, true);

				checkConflictWithEventsOrSessions(ctx, theSco, sessionEventSco.getId(Sco.SOURCE_ID), licenseId, eventsAndSessions);

				// The per-seminar previous/next checks need sourceSco, so they only run when the
				// same SOURCE_ID test as above passed.
				if( sessionEventSco.contains(Sco.SOURCE_ID) && ! StringUtils.isEmpty(sessionEventSco.getString(Sco.SOURCE_ID)) )
				{			
						// in case there is single event created which references valid/existing seminar;  Session will always reference seminar ( valid or notvalid )
						checkConflictWithNextEventOrSessionForSeminar(ctx,scoId,licenseId,sourceSco,endDate);
						checkConflictWithPreviousEventOrSessionForSeminar(ctx,scoId,licenseId,sourceSco,beginDate);				
				}
				
				// Capacity is checked last, after every conflict check, so a schedule conflict is
				// reported before a cluster overload.
				validateClusterCapacityForEventOrSession(ctx, scoId, theSco, newload, beginDate, endDate, beginDateWithBuffer, endDateWithBuffer);
		}
		
	
		private static Id getLicenseIdForSessionOrEvent( Context ctx, Row sessionOrEventSco, Row sourceSco ) 
				throws Exception {
						
				return getSeminarParentLicense(ctx,sourceSco);	
		}	
		

		private static void checkConflictWithEventsOrSessions(Context ctx, Sco theSco, Id sourceScoId, Id licenseId, Rows eventsAndSessions )
				throws Exception {


				Iterator iter = eventsAndSessions.iterator() ;
				// when scheduling event, the rows may represent any session of the same seminar
				// or rows may contain another seminar hosted in the same wrong sessions/event slot

				while ( iter.hasNext() )
				{
						Row row = ( Row) iter.next() ;
						// Any other session or event in the buffered window of the same license is
						// a conflict, even one from the same seminar; only the row for this sco is
						// skipped.
						if( row.getId(Sco.ID).getDatabaseId() != theSco.getDatabaseId() )
						{
							   
								Id folderId = row.getId(Sco.SOURCE_ID);
								try
								{
										// The conflict is thrown inside the try, but only NoData
										// is caught, so the conflict escapes; a row whose source
										// seminar can't be fetched is passed over.
										Row seminar = ctx.fetch( new Sco(folderId) );
										throw new StatusException.Invalid.SessionScheduleConflict(Sco.DATE_BEGIN,0,"session-schedule-conflict",row.getString(Sco.NAME), seminar.getString(Sco.NAME) );
								}
								catch (StatusException.NoData data )
								{
										// ignore session prob fetch issue
								}

								
						}
				}
		}

		private static void checkConflictWithPreviousEventOrSessionForSeminar(Context ctx, Id scoId, Id licenseId, Row sourceSco, Date beginDate)
				throws Exception {


				Row session = ScoDAL.getPreviousSeminarEventSession(ctx,sourceSco.getId(Sco.ID),beginDate);                                                                         

				long DOUBLE_BUFFER = ConfigProperty.seminarLaunchBuffer*1000L;
				if ( session != null && session.getId(Sco.ID).getDatabaseId() != scoId.getDatabaseId() )
				{
						long timediff = beginDate.getTime() - session.getDate(Sco.DATE_END).getTime() ;
						// Math.abs makes the gap count either way: this start just before or just
						// after the previous session's end, within seminarLaunchBuffer seconds, is
						// a conflict.
						if ( Math.abs(timediff) < DOUBLE_BUFFER )  
						{
								logger.debug("Session conflict due to previous session at "+session.getDate(Sco.DATE_END)+" for same seminar " );
								Id folderId = session.getId(Sco.SOURCE_ID);
								Row seminar = ctx.fetch( new Sco(folderId) );
								throw new StatusException.Invalid.SessionScheduleConflict(Sco.DATE_BEGIN,0,"session-schedule-conflict",session.getString(Sco.NAME), seminar.getString(Sco.NAME) );
						}
				}		  
		}

		private static void checkConflictWithNextEventOrSessionForSeminar(Context ctx, Id scoId, Id licenseId, Row sourceSco, Date endDate)
				throws Exception {


				Row session = ScoDAL.getNextSeminarEventSession(ctx,sourceSco.getId(Sco.ID),endDate,null);                                                                         
							   
				long DOUBLE_BUFFER = ConfigProperty.seminarLaunchBuffer*1000L;

				if ( session != null && session.getId(Sco.ID).getDatabaseId() != scoId.getDatabaseId() )
				{
																							
						// The gap is measured from this end to the next session's begin; with a
						// 900 s launch buffer, any gap under 900,000 ms either way conflicts.
						long timediff = endDate.getTime() - session.getDate(Sco.DATE_BEGIN).getTime() ;
						if ( Math.abs(timediff) < DOUBLE_BUFFER )  // this will catch if session endDate before next session start and vice versa
						{
								logger.debug("Session conflict due to upcoming session at "+session.getDate(Sco.DATE_BEGIN)+" for same seminar " );
								Id folderId = session.getId(Sco.SOURCE_ID);
								Row seminar = ctx.fetch( new Sco(folderId) );
								throw new StatusException.Invalid.SessionScheduleConflict(Sco.DATE_BEGIN,0,"session-schedule-conflict",session.getString(Sco.NAME), seminar.getString(Sco.NAME) );										
						}
				}
		}

		private static void validateClusterCapacityForEventOrSession(Context ctx, Id scoId, Sco theSco, long newload, Date beginDate, Date endDate, Date beginDateWithBuffer, Date endDateWithBuffer ) throws Exception 
		{
				// loads up to the violation threshold are never counted towards cluster capacity
				if ( newload <= ConfigProperty.quotaValueSemLicenseViolationThreshold )
						return;
			
				// Seminar load validation required ? 
				if( ! ConfigProperty.isValidateSeminarLoad )
				{
						logger.info("No cluster capacity calculation performed. VALIDATE_SEMINAR_LOAD = "+ConfigProperty.isValidateSeminarLoad);
						return;
				}

				long existingSemLoad = ScoDAL.getExpectedSeminarLoadForEventSession(ctx, scoId);

				long currentSeminarLoad = 0;
				try 
				{
						// A failure here leaves currentSeminarLoad at 0, so the capacity check
						// runs against the new load alone instead of failing the request.
						currentSeminarLoad = ScoDAL.getTotalSeminarSessionsLoad(ctx, beginDateWithBuffer, endDateWithBuffer, ConfigProperty.quotaValueSemLicenseViolationThreshold);
				} 
				catch ( Exception e ) 
				{
						logger.info("Schedule Seminar load 0 (zero) due to seminar load calculation error = "+e.getMessage());
				}

				/* if user only updates exisiting session/event, then find out if exisiting time slot overlaps with futher time slot
				 * if not -> no cluster capacity calculation 
				 * if yes -> we will subtract exising load */
				boolean sameslot = false;
				// A positive existing load means the session was already saved, so its stored
				// dates are fetched for the overlap test.
				if( existingSemLoad > 0 )
				{
						Row sessionRow = ctx.fetch(theSco);
						Date dbdatebegin = sessionRow.getDate(Sco.DATE_BEGIN);
						Date dbdateend = sessionRow.getDate(Sco.DATE_END);

						// Sameslot is set when the stored begin/end overlaps the new range in one
						// of these four shapes; if it is set, the session's own existing load is
						// subtracted so an update is not counted twice.
						if ( (dbdatebegin.after(beginDate) && dbdateend.before(endDate))
							 || (dbdatebegin.before(beginDate) && dbdateend.before(endDate))
							 || (dbdatebegin.before(endDate) && dbdateend.after(endDate))
							 || (dbdatebegin.before(beginDate) && dbdateend.after(endDate)) )
						{
								sameslot = true;
						}										 
				}

				// Example: current 800 + new 300 = 1100; if sameslot and the existing load is 250,
				// the total is 850, which is then compared with maxSeminarLoadAllowedPerCluster.
				long totalSeminarExpectedLoad = currentSeminarLoad + newload ;
				if( sameslot )
				{
						totalSeminarExpectedLoad = totalSeminarExpectedLoad - existingSemLoad;
				}

				if( totalSeminarExpectedLoad > ConfigProperty.maxSeminarLoadAllowedPerCluster )
				{
						logger.info ( "WARNING: cluster capacity threshold exceeded; expected number of users exceeding cluster capacity via large serminars only; sco_id="+scoId.getDatabaseId()
									  +"; start_time="+beginDateWithBuffer+"; end_time="+endDateWithBuffer+"; num_users="+newload) ;

						logger.info ( " MaxSeminarLoadAllowed = "+ConfigProperty.maxSeminarLoadAllowedPerCluster
									 +", Total Expected load= "+totalSeminarExpectedLoad
									 +", currentSeminarLoad= "+currentSeminarLoad) ;
						throw new StatusException.Invalid.ClusterCapacityOverload(Sco.DATE_BEGIN,0);
				}
		}

		private static void validateSharedLicenseCapacityForEventOrSession(Context ctx, Id licenseId, Row newSession ) throws Exception 
		{
				// we have to find how much we already have in shared license (including this session) and then compare against limit
				AclQuota sharedEventsQuota = new AclQuota() ;
				sharedEventsQuota.set(AclQuota.ID,licenseId) ;
				sharedEventsQuota.set(AclQuota.QUOTA_ID,AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA) ;
				Row sharedEventsQuotaInfo ;
				try
				{
						sharedEventsQuotaInfo = ctx.fetch(sharedEventsQuota) ;
				} 
				catch ( StatusException.NoData e )
				{
						// no shared events quota for this license
						return ;
				}
		
				// A fetch that finds nothing returns through the NoData catch; a null row simply
				// skips the check.
				if( sharedEventsQuotaInfo != null )
				{
						long used = sharedEventsQuotaInfo.getLong(AclQuota.USED) ;
						long limit = sharedEventsQuotaInfo.getLong(AclQuota.LIMIT) ;
						long plannedUsage = RoomLicenseEnforcementManager.getSharedEventsPlannedUsage(ctx,ctx.getAccount(),licenseId,newSession) ; // trying to add session,event to this quota
						// Used plus planned usage (which includes this session) must not exceed
						// the limit; equal to the limit is still allowed.
						if( (plannedUsage + used ) > limit )
						{
								throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA);
						}
						
				}
		}



	public static class getAllSeminarSessionsEvents extends ActionHandler
    {
	    public String getName()
	    {
		    return "get-all-seminar-sessions-events" ;
	    }
	
	    public int getUpdate()
	    {
		    return 1 ;
	    }

	    public long getAccess()
	    {
			return 1L ; 
	    }

	    public String getModuleId()
	    {
		    return "SCO" ;
	    }

	    public void execute(Context ctx, ActionRequest req, ActionResponse resp )
		    throws Exception
	    {
			Sco sco = new Sco(req) ;
			if( ScoLicenseTypeManager.isSeminar(ctx,sco) )
			{
			        Date startdate = sco.getDate(Sco.DATE_BEGIN) ;
			        Date enddate = sco.getDate(Sco.DATE_END) ;
					long account_id = sco.getLong(Sco.ACCOUNT_ID);
					// check whether we have access rights on this Seminar Sco
					ctx.checkPermissions(4L,req.getId(Sco.ID)) ;
				    String xml = ScoManager.getAllAccountSessionsEventsInTimeframe(ctx, account_id,startdate,enddate);
				    Row row = Row.emptyRow() ;
				    row.set("seminarxml",xml) ;
				    resp.add("seminars", row);
			}
		    else
			{
			       logger.error("Invalid Seminar Sco " + req.getId(Sco.ID)); 
			}
	    }
	}

		public static String getAllAccountSessionsEventsInTimeframe(Context ctx, long accountid,	Date startdate, Date enddate )
				throws Exception
		{
				String result = null;
				Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
				Map<String,String> accountMap = new HashMap<String,String>();
				SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE MMM d hh:mm:ss a yyyy");
				displayDateFormat.setTimeZone(ctx.getTimezone());

				// get the account details, then all licenses for the given account
				Row accountRow = ScoDAL.getAccountDetails(ctx,accountid);

				long account_id= accountRow.getLong("accountid") ;
				String accountxml = "<account  actid=\""+accountRow.getLong("accountid")+
						"\"  name=\""+accountRow.getString("name") +
						"\" domain=\""+accountRow.getString("domainname") +
						"\"  >" ;
				accountMap.put(""+account_id,accountxml) ;

				Map<String,String> licenseMap = new HashMap<String,String>();
				Map<String, List<String>> accountlicMap = new HashMap<String,List<String>>();
				Map<String,String> licLoadMap = new HashMap<String,String>();
				Rows licensrows = ScoDAL.getLicenseForAccount(ctx,accountid);

				Iterator<Row> iter = licensrows.iterator() ;
				while ( iter.hasNext() ) {
						Row row = iter.next() ;
						long licid = row.getLong("licid") ;

						long acctid = row.getLong("acctid") ;
						String licname = row.getString("name") ;
						String quota_id = row.getString("quota-id");

						// A named-webinar license is left out unless it is the current user's own
						// webinar license; with no such license, every one of this kind is
						// dropped.
						if( quota_id.equals(AclQuota.TYPE_NAMED_WEBINAR) && ( myWebinarLicenseId == null || myWebinarLicenseId.getDatabaseId() != licid ) ) {
								// exclude license with number of webinars which are not my webinar license
								continue;
						}
								
						Date sDate = row.getDate("date-begin", ctx.getTimezone());
						String stdate = sDate != null ? Row.toISO8601(sDate.getTime(), ctx.getTimezone(), true) : "";
						Date eDate = row.getDate("date-end", ctx.getTimezone());
						// Only a license outside its own begin/end window gets the grace handling;
						// a current license keeps its stored end date.
						if( ctx.getDate().after( row.getDate(AclQuota.DATE_END) ) || ctx.getDate().before( row.getDate(AclQuota.DATE_BEGIN)) ){
								// grace period of 30 days after the license end
								Date gracedate = new Date( row.getDate(AclQuota.DATE_END).getTime() + 2592000000L );
								if ( ! ( ctx.getDate().after( gracedate ) || ctx.getDate().before( row.getDate(AclQuota.DATE_BEGIN) ) )){
										eDate = gracedate;
								}
						}
						String endate = eDate != null ? Row.toISO8601(eDate.getTime(),ctx.getTimezone(),true) : "" ;
						long limit = row.getLong("limit") ;
						String licxml = "<semlicense  licid=\"" + licid +
								"\" accountid=\"" + acctid +
								"\" name=\"" + escapeSeminarName( licname ) +
								"\" startdate=\"" + (stdate != null ? stdate : "" ) + "\" displaystartdate=\"" + ( sDate != null ? sDate.getTime() : "" ) +
								"\" enddate=\"" + (endate != null ? endate : "") + "\" displayenddate=\"" + ( eDate != null ? eDate.getTime() : "" ) +
								"\" limit=\"" + limit + "\" >" ;
						licenseMap.put(""+licid, licxml);

						licLoadMap.put(""+licid,""+limit);

						// add license to account license map
						List<String> licensids = accountlicMap.get(""+acctid);
						if ( licensids == null ) {
								licensids =  new ArrayList<String>();
								licensids.add(""+licid);
								accountlicMap.put(""+acctid, licensids);
						} else {
								licensids.add(""+licid);
						}
				}

				Map<String,String> seminarsMap = new HashMap<String,String>();
				Map<String, List<String>> licseminarsMap = new HashMap<String,List<String>>();
				Map<String, List<String>> sessionsMap = new HashMap<String,List<String>>();
				Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, accountid, startdate, enddate, 0, true);

				iter = sessionrows.iterator() ;
				while ( iter.hasNext() ) {
						Row row = iter.next() ;
						long semid = row.getLong("semid");
						boolean hasPermission = true;
						try
						{		
							Id seminarId = row.getId("semid");
							String semxml = seminarsMap.get(""+semid);
							// Create Seminar xml only if Seminars doesn't exist in seminarsMap
							if ( semxml == null ) {
							        Row semrow = ctx.fetch(new Sco(seminarId)) ;
									long account = semrow.getLong("account-id");
									String seminarname = semrow.getString("name") ;
									long semlicid = getSeminarParentLicense(ctx, semrow).getDatabaseId();

									String seminarxml = "<seminar  semid=\"" + semid + "\" accountid=\"" + account +
											"\" name=\"" + escapeSeminarName(seminarname) + "\"";
									// licLoadMap is keyed by license id, so a load is only found
									// here when a seminar id equals some license id.
									String load = licLoadMap.get(""+semid);
									if( load != null )
										seminarxml += " expected-load=\"" + load + "\"";

									seminarxml += " >";
									seminarsMap.put(""+semid, seminarxml);
									List<String> semids = licseminarsMap.get(""+semlicid);
									if( semids == null ){
											semids =  new ArrayList<String>();
											semids.add(""+semid);
											licseminarsMap.put(""+semlicid, semids);
									} else {
											semids.add(""+semid);
									}
							}
						}
						catch ( Exception e )
						{
							// Any failure to fetch the seminar or its license, such as a missing
							// permission, drops this session from the output.
							hasPermission = false;
						}
						
						if( hasPermission )
						{
								long sessionid = row.getLong("sessionid");
								long account = row.getLong("account-id");
								String seminarname = row.getString("name") ;
								String type = row.getString("session-type");
								// The session-type codes "5" and "16" are mapped to readable
								// names; any other value is written as it stands.
								if( type.equalsIgnoreCase("5") ){ type = "seminarsession" ; }
								else if ( type.equalsIgnoreCase("16") ) { type = "event"; }
								long expload = row.getLong("expload");

								Date sDate = row.getDate("date-begin", ctx.getTimezone());
								String stdate = sDate != null ? Row.toISO8601(sDate.getTime(), ctx.getTimezone(), true) : "";
								Date eDate = row.getDate("date-end", ctx.getTimezone());
								String endate = eDate != null ? Row.toISO8601(eDate.getTime(),ctx.getTimezone(),true) : "" ;

								String sessionXML = "<session  sessionid=\"" + sessionid + "\" semid=\"" + semid + "\" accountid=\"" + account +
										"\" expected-load=\"" + expload + "\" name=\"" + escapeSeminarName(seminarname) + "\" type=\"" + type +
										"\" startdate=\"" + stdate + "\" displaystartdate=\""+ ( sDate != null ? sDate.getTime() : "" ) +
										"\" enddate=\"" + endate + "\" displayenddate=\"" + ( eDate != null ? eDate.getTime() : "" ) + "\"";

								sessionXML += " />";

								List<String> semxmls = sessionsMap.get(String.valueOf(semid));
								if ( semxmls == null ) {
										semxmls = new ArrayList<String>();
										semxmls.add(sessionXML);
								} else {
										semxmls.add(sessionXML);
								}
								// The list is put back every time, because a new list is only in
								// the map after this put.
								sessionsMap.put(""+semid, semxmls);
					    }						
				} // while
	
				// The maps are joined into one XML string as account, then license, seminar and
				// session.
				result = prepareAllSeminarSessionXML(accountMap, accountlicMap, licenseMap, licseminarsMap, seminarsMap, sessionsMap);
				return result;
		}
  
	/**
	 * Output is nested as account, then license, then seminar, then sessions. The opening tags
	 * come from the stored XML fragments, while the closing seminar, semlicense and account tags
	 * are added here. An account or license with no children still gets its closing tag.
	 */
	private static String prepareAllSeminarSessionXML(Map<String,String> accountMap, Map<String, List<String>> accountLicMap, Map<String,String> licMap, Map<String, List<String>> licseminarsMap, Map<String,String> seminarsMap, Map<String, List<String>> sessionsMap) {
	  		
    StringBuilder builder = new StringBuilder();
	    Iterator<String> iter =  accountMap.keySet().iterator();
	    
	    while( iter.hasNext() ) {
	    	String accountId = iter.next();
	    	String accountxml = accountMap.get(accountId);
	    	builder.append(accountxml + "\n");
	    			    	
	    	List <String> licids = accountLicMap.get(accountId);
	    	if(licids!=null) {
	    		for (int i=0 ; i < licids.size() ; i++ ) {
			    		String licxml = licMap.get(licids.get(i));
			    		builder.append(licxml + "\n");
	
			    	List<String> seminars = licseminarsMap.get(licids.get(i));
			    	if(seminars!=null) {
				    	for (int j=0 ; j < seminars.size() ; j++ ) {
				    		// Seminar fragments are added without a newline, and any of their
				    		// sessions follow directly after them.
				    		builder.append(seminarsMap.get(seminars.get(j)));
				    		
				    		List<String> sessions = sessionsMap.get(seminars.get(j));
				    		 
				    		if(sessions!=null) {
				    			for (String session : sessions) { 
				    		    builder.append(session);
				    		  }
				    		}
				    		builder.append("</seminar>\n");
				    	}
			    	}
			    	builder.append("</semlicense>\n");
			    }
	    	} 
	    	builder.append("</account>\n");
	    }		  	
	    return builder.toString();

		}

  /**
  Escapes quotes and angle brackets in a seminar name
  */
  private static String escapeSeminarName(final String text) {
    // Null input returns null. All other characters are copied unchanged.
    if (text == null) return null;
    final StringBuffer sb = new StringBuffer();
    final int length = text.length();
    for (int index = 0; index < length; index++) {
      final char ch = text.charAt(index);
      if (ch == 0x0027) sb.append("&apos;");
      else if (ch == 0x0022) sb.append("&quotes;");
      else if (ch == 0x003c) sb.append("&lt;");
      else if (ch == 0x003e) sb.append("&gt;");
      else sb.append(ch);
    }
    return sb.toString();
  }


  public static class getSeminarEventSession extends ActionHandler {
    public String getName() {
      return "get-next-seminar-event-session";
    }

    public int getUpdate() {
      return 1;
    }

    public long getAccess() {
      return 1L;
    }

    public String getModuleId() {
      return "SCO";
    }

    public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
      final Sco sco = new Sco(req);
      Row ret = Row.emptyRow();
      boolean isSku23 = false;
      
      logger.info("Entering get-next-seminar-event-session call");
      // Scos that are not seminars skip all lookups and get a fixed reply with type "invalid".
      if (ScoLicenseTypeManager.isSeminar(ctx, req.getId(Sco.ID))) {
        ctx.checkPermissions(4L, req.getId(Sco.ID));
        ret.set("type", "");
        ret.set("datebegin", ""); // begin date of the next
        ret.set("session-name", ""); // name of next session
        ret.set("buffer", ConfigProperty.seminarLaunchBuffer * 1000L); // time period in ms before the begin time when a user should be able to join a meeting
        ret.set("limit", ""+ConfigProperty.quotaValueOutsideScheduledTime); // number of participants allowed to join a meeting
        ret.set("s_seminarSessionId","");
        
        
        logger.info("get-next-seminar-event-session checkpermission success");
        
        String sessionid = null;
        
        boolean standby = true;
        boolean runningSessionMode = false;
        // Failures while reading the running-seminar info are only logged. The defaults set above
        // stay in the response, and sessionid stays null.
        try {
        	logger.info("get-next-seminar-event-session before calling getRunningSeminarInfo ");
        	  Row aclSco = ctx.fetch(sco);
        	  isSku23 = AccountUtils.isSku23(ctx,aclSco.getId(Sco.ACCOUNT_ID));
        	 
        	Row seminarinfo = QuotaManager.getRunningSeminarInfo(ctx, sco);
        	if(seminarinfo.contains("standby")) {
        		standby = seminarinfo.getBoolean("standby");
        		ret.set("standby",standby);
        	}
        	if(seminarinfo.contains("meeting-start-time")) {
        		ret.set("meeting-start-time",seminarinfo.getDate("meeting-start-time"));
        	} else {
        		ret.set("meeting-start-time","");
        	}
        	if(seminarinfo.contains("meeting-end-time")) {
        		ret.set("meeting-end-time",seminarinfo.getDate("meeting-end-time"));
        	} else {
        		ret.set("meeting-end-time","");
        	}
        	
        	if(seminarinfo.contains("session-name")) {
        		ret.set("current-session-name",seminarinfo.getString("session-name"));
        		runningSessionMode = true;
        	} else {
        		ret.set("current-session-name","");
        	}
        	ret.set("limit", seminarinfo.getString("limit"));
        	ret.set("s_seminarSessionId", seminarinfo.getString("sessionid"));
        	sessionid = seminarinfo.getString("sessionid");
        	
        	// for a SKU23 account whose meeting is under a license, report the room license and its soft limit
        	if(isSku23 && seminarinfo.contains("license-id")) {
        		
        		// The room license and soft limit are reported only when the seminar info contains
        		// both values.
        		if( seminarinfo.contains("current-room-license") && seminarinfo.contains("softLimit"))
        		{
        			ret.set("roomLicense", seminarinfo.getString("current-room-license"));
        			ret.set("roomLimit",seminarinfo.getString("softLimit"));
        		}
        		
        		// once the meeting has started and usage is above 3, update the shared events usage of the license
        		if(seminarinfo.contains("used") && seminarinfo.contains("meeting-start-time") 
        				&& ctx.getDate().compareTo(seminarinfo.getDate("meeting-start-time")) >=0) {
        			if((seminarinfo.getLong("used")>3)) {
        				RoomLicenseEnforcementManager.updateSharedEventsUsage(ctx, seminarinfo.getId("license-id"));
        			}
        		}
        	}
        } catch (Exception e) {
        	logger.error("getRunningSeminarInfo::exception with error message " + e.getMessage());        	
        }
        
        
        // The session id of the running seminar, if there is one, is passed so the next-session
        // lookup can take the current session into account.
        Row nextSessionRow =  ScoDAL.getNextSeminarEventSession(ctx, req.getId(Sco.ID),ctx.getDate(), sessionid);
        logger.info("get-next-seminar-event-session getNextSeminarEventSession success for time = " + ctx.getDate());
        if (nextSessionRow != null) {
          Row aclSco = ctx.fetch(sco);
          Row licenseSco = null;
          Id licenseId = null;
          // The seminar's folder is treated as its license. When that folder cannot be fetched,
          // the next-session fields keep their empty defaults.
          try{
            licenseId = aclSco.getId(Sco.FOLDER_ID);
            licenseSco = ctx.fetch(new Sco(licenseId));
          }catch(StatusException.NoData nd){
            licenseSco = null;
          }
          logger.info("get-next-seminar-event-session getNextSeminarEventSession found next session for time = " + ctx.getDate());
          if(licenseSco != null){
            ret.set("type", nextSessionRow.getString(Sco.TYPE));
            ret.set("datebegin", nextSessionRow.getDate(Sco.DATE_BEGIN)); // begin date of the next
            ret.set("session-name", nextSessionRow.getString(Sco.NAME)); // name of next session
            ret.set("buffer", ConfigProperty.seminarLaunchBuffer * 1000L); // time period in ms before the begin time when a user should be able to join a meeting
          }
        } else {
        	logger.info("get-next-seminar-event-session::getNextSeminarEventSession no session found for time = " + ctx.getDate());
        	// With no upcoming session, meetingMode is set only when the seminar is out of standby
        	// and no session is running.
        	if(standby==false && runningSessionMode == false) {
        		ret.set("meetingMode",true);
        	}
        }
        
        // Standby stays true unless the running-seminar info reports otherwise. In that case the
        // next session date across the whole license is also looked up.
        if(standby == true) {
        	ret.set("next-license-session-datebegin","");
	        // lets also add next session date if there is any upcoming seminar session	        
	        Row aclSco = ctx.fetch(sco);
	        Id semLicenseId = aclSco.getId(Sco.FOLDER_ID);
	        Row nextSession = null;
	        try {
	        nextSession = ScoDAL.getNextSeminarLicenseEventSession(ctx, semLicenseId, 0, null);
	        	if(nextSession!=null) {
	        		ret.set("next-license-session-datebegin", nextSession.getDate(Sco.DATE_BEGIN));
	        	}
	        } catch (StatusException.NoData nd) {
	        		ret.set("next-license-session-datebegin","");
	        		logger.info("get-next-seminar-event-session next-license-session-datebegin error no date ");
	        }
        }
      } else {
        ret.set("type", "invalid");
        ret.set("datebegin", ""); // begin date of the next
        ret.set("session-name", ""); // name of next session
        ret.set("standby", "");
        ret.set("buffer", ""); // time period in ms before the begin time when a user should be able to join a meeting
        ret.set("current-session-name","");
    	ret.set("meeting-start-time","");
    	ret.set("meeting-end-time","");
    	ret.set("s_seminarSessionId","");
        logger.info("get-next-seminar-event-session NOT A SEMINAR ");
      }
      resp.add("nextsession", ret);
      
      
    }
  }
 
  
  private static long getNewSeminarLoad(Context ctx, Row quota, ActionRequest req, boolean useQuotaValue) throws Exception
  {
	  	long maxQuota = quota.getLong(AclQuota.LIMIT);
	  	// The request's expected load is first capped by the license quota, then by
	  	// maxSeminarQuotaValue. Example: a quota of 5000 with a cap of 1000 gives maxQuota 1000.
	  	maxQuota = maxQuota > ConfigProperty.maxSeminarQuotaValue ? ConfigProperty.maxSeminarQuotaValue : maxQuota;
	  	String param1 = AclField.FIELD_ID + "=" + FieldName.AF_SEMINAR_EXPECTED_LOAD + "," +AclField.VALUE;
		String newLoad = null;
				
    	if(req.contains(param1)) 
    	{
    		newLoad = req.getString(param1);
    	}
    	
    	long expSeminarLoad = 0;
    	try
      {
        // With no expected load in the request, the full capped quota is used only when
        // useQuotaValue is set. Otherwise the load is also held to the violation threshold.
        if(null == newLoad) 
        {
          if(useQuotaValue) {
            expSeminarLoad = maxQuota;
          } else {
            expSeminarLoad = maxQuota > ConfigProperty.quotaValueSemLicenseViolationThreshold ? ConfigProperty.quotaValueSemLicenseViolationThreshold : maxQuota;
          }
        }
        else
        {
          expSeminarLoad = Integer.parseInt(newLoad);
          // A requested load above the violation threshold is replaced by maxQuota, not by the
          // threshold. Example: with threshold 100, a request of 500 and maxQuota 300 gives 300.
          if( expSeminarLoad > ConfigProperty.quotaValueSemLicenseViolationThreshold){
          	expSeminarLoad = maxQuota;
          }else if ( maxQuota < expSeminarLoad) {
          	expSeminarLoad = maxQuota;
          }
        }
      } catch (Exception e) 
      {
        logger.info("Invalid seminar-expected-load value  " + newLoad + " is passed. use quota value to be the exp-load: " + ConfigProperty.quotaValueSemLicenseViolationThreshold);
        expSeminarLoad = ConfigProperty.quotaValueSemLicenseViolationThreshold;
      } 
    	return expSeminarLoad;
  }
  
  public static long getSeminarSessionExtensionCount(Context ctx, Id sessionId) throws Exception
  {
    long cnt = com.adobe.connect.dal.ScoDAL.getSeminarSessionExtensionCount(ctx, sessionId);
    return cnt;
  }
  
  

  private static class ScoSessionSeminarList extends ActionHandler {
    public String getName() {
      return "sco-session-seminar-list";
    }

    public int getUpdate() {
      return 1;
    }

    public long getAccess() {
      return 1L;
    }

    public String getModuleId() {
      return "SCO";
    }

    public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
      final Sco sco = new Sco(req);
      boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco);
      
      // Permission is checked only for scos that are not seminars. A seminar request reaches the
      // listing with no check here.
      if (!isSeminar) {
        ctx.checkPermissions(2L, sco);
      }

      Filter filter = new Filter(req);
      boolean containSort = false;
      String[] keys = req.columns();
      for (int i=0;keys!=null&i<keys.length;i++) {
    	  String key = keys[i].toLowerCase();
        if(key.startsWith("sort-")) {
        	containSort = true;
        	break;
        }
      }
      
      // Name sorting is applied only when the caller has not set its own sort-name.
      if(!req.contains("sort-name"))
      	req.set("sort9-name","asc");
      
      req.set("sort-depth", "desc");
      
      boolean returnAllList = true;
      
      if(req.contains("return-all")) {
    	  returnAllList = req.getBoolean("return-all");
      }
      
      
      
      if (isSeminar) {
    	  
    	// quota limit and quota id cached per seminar license folder
    	Map<String, String> licQuotaMap = new HashMap<String,String>();
    	  
    	Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
    	  
        Rows scos = ScoDAL.getSeminars(ctx, sco, filter);
        Iterator<Row> iter = scos.iterator();
        List<Row> sems = new ArrayList<Row>();
        while (iter.hasNext()) {
        	try {
	          Row row = iter.next();
	          if (!ScoLicenseTypeManager.isSeminar(ctx, row.getId(Sco.ID))) {
	            continue;
	          }
	          
	        	  // Both lookups read the "quota-limit" key, so quotaId holds the limit here. It
	        	  // is reloaded from the "quota-id" key below, before it is used.
	        	  String quotaValue = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit");
	        	  String quotaId = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit");;
	        	  // Each license folder is looked up once. Later seminars in the same folder reuse
	        	  // the cached limit and id.
	        	  if(quotaValue == null) {
	        		  try {
		        			  Row quota = QuotaManager.getSeminarQuota(ctx, row.getId(Sco.FOLDER_ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		        			  // A named-webinar quota counts only when the folder is the caller's
		        			  // own webinar license or one of its children. Any other folder is
		        			  // stored as limit "0" and is left out of the list.
		        			  if(!quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR))
		        			  {
		        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", quota.getString(AclQuota.LIMIT));
		        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", quota.getString(AclQuota.QUOTA_ID));
		        			  } else {
		        				  if(myWebinarLicenseId!=null && isScoEqualOrChild(ctx, myWebinarLicenseId, row.getId(Sco.FOLDER_ID))) {
		        					  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", quota.getString(AclQuota.LIMIT));
				        			  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", quota.getString(AclQuota.QUOTA_ID));
				        			  
		        				  } else {
		        					  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", "0");
				        			  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", ""); 
		        				  }
		        			  }
	        		  } catch (Exception e) {
	        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", "0");
	        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", "");
		        	  	}
		        	  }
	        	  
	        	  quotaValue = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit");
	        	  quotaId = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id");
	        	  
	        	  // A cached limit is never null here, because every branch above stores one
	        	  // before this point.
	        	  if(!quotaValue.equalsIgnoreCase("0")) {
		              Row seminar = Row.copyRow(row);
		              seminar.set("quota", quotaValue);
		              seminar.set("quota-id", quotaId);
		              seminar.set("acl-id", row.getId(Sco.ID));
		              sems.add(seminar);
	        	  }
	          
	          // When return-all is false, the loop stops after the first seminar that has a
	          // nonzero quota.
	          if(returnAllList == false && sems.size()>0) {
	        	  break;
	          }
	          
        	} catch(Throwable t) {
        		
        	}
        }
        resp.add("session-seminar-list", "sco", sems);
      }
    }
  }



  /**
   * When several shortcuts share a type, the last row read wins.
   */
  public static HashMap<String, Id> getScoShortcutsMap(Context ctx) throws Exception {
    HashMap<String, Id> scoShortcutsMap = new HashMap<String, Id>();
    Rows scoRows = ScoDAL.getShortcuts(ctx,null);
    Iterator<Row> i = scoRows.iterator();
    while (i.hasNext()) {
      Row curRow = i.next();
      scoShortcutsMap.put(curRow.getString(ScoShortcut.TYPE), curRow.getId(ScoShortcut.SCO_ID));
    }
    return scoShortcutsMap;
  }

  public static Map createUserMeetingInFolder(Context ctx, String name, String url_path, Id folderId, Boolean retryOnFailure) throws Exception {
    
    //create a meeting in the user's folder
    ActionResponse scoUpdateResponse = new ActionResponse();
    Row requestRow = Row.emptyRow();
    requestRow.set(Sco.TYPE, Sco.TYPE_MEETING);
    requestRow.set(Sco.FOLDER_ID, folderId);
    requestRow.set(Sco.NAME, name);
    // url_path must not be null. An empty path means no custom URL is requested.
    if (!url_path.isEmpty())
      requestRow.set(Sco.URL, url_path);

    ActionRequest scoUpdateRequest = new ActionRequest(requestRow, ctx);
    try {
      ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse);
    } catch (StatusException e) {
      // With retryOnFailure false, the first failure is rethrown as the response status rather
      // than as the caught exception.
      if (retryOnFailure == false) {
        throw (StatusException) scoUpdateResponse.getStatus();
      }

      int i = 2;
      // try to create one of format: "Name {n}" until success or statusException
      while(!scoUpdateResponse.getStatus().getCode().equals("ok")) {
        if (scoUpdateResponse.getStatus().getCode().equals("invalid") && scoUpdateResponse.getStatus().getSubcode().equals("duplicate")) //duplicate name
        {
          // binarySearch expects the comment params in sorted order. If they are not sorted, a
          // present "name" may not be found.
          if (Arrays.binarySearch(scoUpdateResponse.getStatus().getCommentParams(), "name") >= 0)
          {
            // Duplicate names are retried as "name 2", "name 3" and so on. The counter grows after
            // each duplicate retry.
            requestRow.set(Sco.NAME, name+" "+String.valueOf(i));
            scoUpdateRequest = new ActionRequest(requestRow, ctx);
            scoUpdateResponse = new ActionResponse();
            ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse, false);
          } else if (Arrays.binarySearch(scoUpdateResponse.getStatus().getCommentParams(), "url-path") >= 0) 
          {
            // A duplicate URL is resolved by dropping the custom URL, so the server picks one.
            if (requestRow.contains(Sco.URL))
              requestRow.remove(Sco.URL);
              
            scoUpdateRequest = new ActionRequest(requestRow, ctx);
            scoUpdateResponse = new ActionResponse();
            ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse, false);
          } else {
            throw (StatusException) scoUpdateResponse.getStatus();
          }
          i++;
        } else if (scoUpdateResponse.getStatus().getCode().equals("invalid") && Arrays.binarySearch(scoUpdateResponse.getStatus().getCommentParams(), "url-path") >= 0) { //duplicate url
          if (requestRow.contains(Sco.URL))
            requestRow.remove(Sco.URL); 
   
          scoUpdateRequest = new ActionRequest(requestRow, ctx);
          scoUpdateResponse = new ActionResponse();          
          ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse, false);
        } else { // throw exception on other failures
          throw (StatusException) scoUpdateResponse.getStatus();
        }
      }
    }
    Map returnMap = (Map) scoUpdateResponse.getResultMap().get("sco");

    //host the meeting
    ActionResponse permissionsUpdateResp = new ActionResponse();
    requestRow = Row.emptyRow();
    // The new meeting id is read from the sco-update result, and the calling user is made its
    // host.
    requestRow.set(Acl.ID, (String) returnMap.get(Sco.ID));
    requestRow.set(Principal.ID, ctx.getUser());
    requestRow.set(Permission.ID,AclEntry.HOST);
    ActionRequest permissionsUpdateReq = new ActionRequest(requestRow, ctx);

    ctx.dispatch("permissions-update", permissionsUpdateReq, permissionsUpdateResp);
    return returnMap;
  }

  public static Rows getSeminarEventSessionDetails(Context ctx, Date startdate, Date enddate, int load) throws Exception 
  {
    Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, 0L, startdate, enddate,load, false);
    
    return sessionrows;
  }
  
  /**
   * return seminar event session usage details
   */
  @Deprecated
  public static String getSeminarEventUsageInfo(Context ctx, Date startdate, Date enddate, int load) throws Exception 
  {
    StringBuilder builder = new StringBuilder();
    
    // The load filter and the start and end window are passed straight to the DAL. Each session
    // adds a further participant-count query.
    Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, 0L, startdate, enddate,load, false);
    Iterator iter = sessionrows.iterator();
    while (iter.hasNext())
    {
      Row session = (Row)iter.next();
      
      Id sessionid = session.getId("sessionid");
      Id seminarid = session.getId("semid");
      String name = session.getString(Sco.NAME);
      long expectedload = session.getLong("expload");
      Date dateBegin = session.getDate(Sco.DATE_BEGIN);
      Date dateEnd = session.getDate(Sco.DATE_END);
      long participants = ScoDAL.getConcludedSeminarSessionParticipants(ctx, seminarid, dateBegin, dateEnd);
      builder.append("<session sessionid=\""+sessionid.getDatabaseId());
      builder.append("\" name=\""+name);
      builder.append("\" seminarid=\""+seminarid.getDatabaseId());
      builder.append("\" expectedload=\""+expectedload);
      builder.append("\" actualload=\""+participants);
      builder.append("\" begindate=\""+dateBegin.toString());
      builder.append("\" enddate=\""+dateEnd.toString());
      builder.append("\"/>");
    }
    
    return builder.toString();
  }

  public static Row getUpcomingLargeSeminarEventSession(Context ctx, Id seminarId, Date startTime) {
    return ScoDAL.getNextUpcomingLargeSeminarEventSession(ctx, seminarId, startTime);
  }
  
  private static class updateScoURL extends ActionHandler {
    public String getName() {return "update-sco-url";}
    public int getUpdate() {return 0;}
    public long getAccess() { return 1L; }
    public String getModuleId() { return "SCO"; }
    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
      // An empty URL is removed first, so validateUrlFragment gets whatever getString returns for
      // a missing key.
      if (req.contains(Sco.URL) && req.getString(Sco.URL).equals(""))
        req.remove(Sco.URL);
      Sco sco = new Sco(req.getId(Sco.ID));
      ctx.checkPermissions(8L, sco);
      String scoNewURL = Sco.validateUrlFragment(req.getString(Sco.URL));
      // The validated fragment must be 1 to 60 characters long.
      if ((scoNewURL.length() > 60) || (scoNewURL.length() < 1))
        throw new StatusException.Invalid.Range(Sco.URL, 0, 1, 60);
      Row scoInfo = ctx.fetch(sco);
      // Only meeting scos can have their URL changed. Any other type is rejected after the
      // permission and length checks.
      if (!scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
        throw new StatusException.Invalid.InvalidType(Sco.ID);
      }
      ScoDAL.updateScoURL(ctx, sco.getId(Sco.ID), scoNewURL);
    }
  }

	private static class preserveRecordingsBeforeDeletingRooms extends ActionHandler {
		@Override
		public String getName() {
			return "preserve-recordings-before-deleting-rooms";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "SCO";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.getUser();
			boolean preserveRecordings = req.contains("preserve-recordings") && req.getBoolean("preserve-recordings");
			if(!preserveRecordings) {
				logger.info("Don't preserve recordings.");
				ctx.dispatch("sco-delete", req, new ActionResponse());
				return;
			}
			try {
				Iterator<Row> roomItr = req.getRows().iterator();
				while(roomItr.hasNext()) {
					Sco roomSco = new Sco(ctx, roomItr.next());
					boolean hasRecording = ScoDAL.hasRoomRecordings(ctx, roomSco.getId(Sco.ID));
					if(!hasRecording) {
						continue;
					}
					//The room has recordings. Preserve recordings.
					String roomType = ScoDAL.getTreeTypeOfSco(ctx, roomSco.getId(Sco.ID));
					String destinationTreeType = null;
					String preserveRecordingFolderName = null;
					if(Tree.TYPE_MEETING.equals(roomType) || Tree.TYPE_COURSE.equals(roomType) || Tree.TYPE_SEMINAR.equals(roomType)) {
						destinationTreeType = Tree.TYPE_CONTENT;
						preserveRecordingFolderName = "{tree-type-preserve-recordings}";
					} else if (Tree.TYPE_USER_MEETING.equals(roomType) || Tree.TYPE_USER_COURSE.equals(roomType)) {
						destinationTreeType = Tree.TYPE_MY_CONTENT;
						preserveRecordingFolderName = "{tree-type-user-preserve-recordings}";
					}

					Rows scoShortcuts = ScoDAL.getShortcuts(ctx, null);
					Row contentFolderSco = null;
					Iterator<Row> scItr = scoShortcuts.iterator();
					while(scItr.hasNext()) {
						Row curRow = scItr.next();
						if(curRow.getString(ScoShortcut.TYPE).equals(destinationTreeType)) {
							contentFolderSco = curRow;
							break;
						}
					}
					if(contentFolderSco == null && destinationTreeType == Tree.TYPE_MY_CONTENT) {
						destinationTreeType = Tree.TYPE_CONTENT;
						preserveRecordingFolderName = "{tree-type-preserve-recordings}";
						scItr = scoShortcuts.iterator();
						while(scItr.hasNext()) {
							Row curRow = scItr.next();
							if(curRow.getString(ScoShortcut.TYPE).equals(destinationTreeType)) {
								contentFolderSco = curRow;
								break;
							}
						}
					}

					Id preserveRecordingsFolderId = getOrCreateRecordingsFolderScoId(ctx, contentFolderSco.getId(Sco.ID), preserveRecordingFolderName);
					
					//Get/Create type specific folder
					String recordingSubFolderType = null;
					if(Tree.TYPE_MEETING.equals(roomType) || Tree.TYPE_USER_MEETING.equals(roomType)) {
						recordingSubFolderType = "{tree-type-preserve-meeting-recordings}";
					} else if(Tree.TYPE_COURSE.equals(roomType) || Tree.TYPE_USER_COURSE.equals(roomType)) {
						recordingSubFolderType = "{tree-type-preserve-training-recordings}";
					} else if(Tree.TYPE_SEMINAR.equals(roomType)) {
						recordingSubFolderType = "{tree-type-preserve-seminar-recordings}";
					}
					Id recordingRoomTypeFolderId = getOrCreateRecordingsFolderScoId(ctx, preserveRecordingsFolderId, recordingSubFolderType);

					//Get/Create room specific folder
					Row roomScoRow = ctx.fetch(roomSco);
					Id roomRecordingsFolderId = getOrCreateRecordingsFolderScoId(ctx, recordingRoomTypeFolderId, roomScoRow.getString(Sco.NAME) + "_" + roomScoRow.getString(Sco.ID));

					ArrayList<Row> recordingScos = new ArrayList<Row>();
					Rows recordings = ScoDAL.getRoomRecordings(ctx, roomSco.getId(Sco.ID));
					Iterator<Row> recording_itr = recordings.iterator();
					while(recording_itr.hasNext()) {
						Row row = recording_itr.next();
						Row newRow = Row.emptyRow();
						newRow.set(Sco.ID, row.getId(Sco.ID));
						recordingScos.add(newRow);
					}
					logger.info("preserveRecordingsBeforeDeletingRooms: Moving recordings for room:" + roomRecordingsFolderId);
					ActionRequest recordingMoveReq = new ActionRequest(Rows.getRows(recordingScos), ctx);
					recordingMoveReq.set(Sco.FOLDER_ID, roomRecordingsFolderId);
					ctx.dispatch("sco-move", recordingMoveReq, new ActionResponse());
				}
			} catch(StatusException.NoData nde) {
				throw nde;
			}
			ctx.dispatch("sco-delete", req, new ActionResponse());
		}
		private Id getOrCreateRecordingsFolderScoId(Context ctx, Id parentFolderId, String name) throws Exception {
			Id myRecordingsFolderScoId = null;
			try {
				Row myRecordingsFolder = ScoDAL.getScoByNameAndFolder(ctx, name, parentFolderId);
				myRecordingsFolderScoId = myRecordingsFolder.getId(Sco.ID);
			} catch(StatusException.NoData ndex) {
				logger.info("getOrCreateRecordingsFolderSco: Creating folder: " + name);
				ActionRequest myRecordingFolderCreateReq = new ActionRequest(new HashMap(), ctx);
				myRecordingFolderCreateReq.set(Sco.NAME, name);
				myRecordingFolderCreateReq.set(Sco.FOLDER_ID, parentFolderId);
				myRecordingFolderCreateReq.set(Sco.TYPE, Sco.TYPE_FOLDER);
				myRecordingFolderCreateReq.set(Sco.ICON, Sco.ICON_FOLDER);
				ActionResponse myRecordingFolderCreateResp = new ActionResponse();
				ctx.dispatch("sco-update", myRecordingFolderCreateReq, myRecordingFolderCreateResp);
				Map myRecordingScoMap = (HashMap)myRecordingFolderCreateResp.getResultMap().get("sco");
				Sco myRecordingSco = new Sco();
				myRecordingSco.set(Sco.ID, (String)myRecordingScoMap.get("sco-id"));
				myRecordingsFolderScoId = myRecordingSco.getId(Sco.ID);
			}
			return myRecordingsFolderScoId;
		}

	}

	//
	// tell if the user is vc owner
	//
	public static boolean isUserVirtualClassroom(Context ctx, Id scoId, Id accountId) {
		Id principalId = ScoDAL.getMyScoOwnerPrincipalId(ctx, scoId, accountId);
		return (principalId == null) ? false : true;
	}

	public static void addRemoveWebinarLicense(Context ctx, Id principalId, Id groupId, Id accountId, boolean add) throws Exception {
		Row entry = ScoDAL.getNamedWebinarLicenseAllocation(ctx, principalId);
		if ( add ) {
			Principal grp = new Principal(ctx.fetch(new Principal(groupId)));

			// new association, new license request or previously deleted
			if (entry == null) {
				// assigning group type to user; generating new license and
				// inserting into webinar_allocation table
				logger.debug("Generate new webinar license to user " + principalId.getDatabaseId() + " as part of webinar group id = " + groupId.getDatabaseId());
				Row seminartree = getTreeByType(ctx, Tree.TYPE_SEMINAR, accountId);
				Integer limit = Principal.getNamedWebinarGroupLimit(grp.getString(Principal.TYPE));
				Account account = new Account(accountId);
				Account accountInfo = new Account(ctx.fetch(account));
				Id licId = createWebinarLicense(ctx, accountInfo, principalId, seminartree.getId(Tree.ID), limit);

				NamedWebinarLicenseAllocation lic = new NamedWebinarLicenseAllocation();
				lic.set(NamedWebinarLicenseAllocation.ID, principalId);
				lic.set(NamedWebinarLicenseAllocation.LICENSE_ID, licId);
				lic.set(NamedWebinarLicenseAllocation.DISABLED, false);
				lic.set(NamedWebinarLicenseAllocation.GROUP_ID, groupId);
				ctx.update(lic);
			} else {
				Sco licSco = new Sco();
				licSco.set(Sco.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
				licSco.set(Sco.DISABLED, false);
				ctx.update(licSco);
				logger.debug("Undeleting old webinar license " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID) + " for user " + principalId.getDatabaseId());
				/* check if user moved to different group while was removed */
				if (groupId.getDatabaseId() != entry.getId(NamedWebinarLicenseAllocation.GROUP_ID).getDatabaseId()) {
					AclQuota licQuota = new AclQuota();
					licQuota.set(AclQuota.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
					licQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_NAMED_WEBINAR);
					Integer limit = Principal.getNamedWebinarGroupLimit(grp.getString(Principal.TYPE));
					licQuota.set(AclQuota.LIMIT, limit.intValue());
					licQuota.set(AclQuota.SOFT_LIMIT, limit.intValue());
					ctx.update(licQuota);
					logger.debug("User added to new webinar group " + groupId.getDatabaseId() + " old group " + entry.getId(NamedWebinarLicenseAllocation.GROUP_ID).getDatabaseId());
					logger.debug("change quota limit for webinar license " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID) + " to " + limit);
					int cnt = ScoDAL.updateSeminarSessionEventLoad(ctx, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID), limit.intValue());
					logger.debug("change seminar load for " + cnt + " seminar session and events to " + limit);
				}
				int cnt = ScoDAL.undeleteNamedWebinarLicenseAllocation(ctx, principalId, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID), groupId);
				logger.debug("enable " + cnt + " entry in weblinar license allocation for principal " + principalId.getDatabaseId());
			}
		} else {
			if (entry != null) {
				logger.debug("User " + principalId.getDatabaseId() + " removed from webinar group " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID).getDatabaseId());

				logger.debug("Deleting webinar license allocation, webinar license and session and events associated with license " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID).getDatabaseId());
				Id egroupId = entry.getId(NamedWebinarLicenseAllocation.GROUP_ID);
				if (egroupId.getDatabaseId() == groupId.getDatabaseId()) {
					// disable ONLY if group IDs match
					NamedWebinarLicenseAllocation lic = new NamedWebinarLicenseAllocation();
					lic.set(NamedWebinarLicenseAllocation.ID, principalId);
					lic.set(NamedWebinarLicenseAllocation.LICENSE_ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
					lic.set(NamedWebinarLicenseAllocation.DISABLED, true);
					ctx.update(lic);

					Sco licSco = new Sco();
					licSco.set(Sco.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
					licSco.set(Sco.DISABLED, true);
					ctx.update(licSco);
				}
			}
		}
	}

	private static Id createWebinarLicense(Context ctx, Account accountInfo, Id principalId, Id seminarTreeId, int grouptype) throws Exception {
		/* creating license acl */
		Acl licenseAcl = new Acl();
		licenseAcl.set(Acl.PARENT_ID, seminarTreeId);
		ctx.update(licenseAcl);
		Principal principal = new Principal(principalId);
		Row user = ctx.fetch(principal);
		/* creating new folder sco */
		Sco licsco = new Sco();
		licsco.set(Sco.ACCOUNT_ID, accountInfo);
		licsco.set(Sco.FOLDER_ID, seminarTreeId);
		licsco.set(Sco.TYPE, Sco.TYPE_FOLDER);
		licsco.set(Sco.ICON, Sco.TYPE_FOLDER);
		licsco.set(Sco.ID, licenseAcl.getId(Acl.ID));
		licsco.set(Sco.DISABLED, false);
		/* generating new url path ID */
		long id = licsco.getId(Sco.ID).getDatabaseId();
		licsco.set(Sco.NAME, (user.getString(Principal.LOGIN) + " # " + id));
		id = ((58733 * id) % 9000 + 1000) * 10000 + ((58733 * (4321 + id + (id / 9000))) % 9000 + 1000);
		licsco.set(Sco.URL, "/f" + String.valueOf(id) + "/");
		ctx.update(licsco);

		/* adding entry in quota for required webinar limit */
		AclQuota licQuota = new AclQuota();
		licQuota.set(AclQuota.ID, licsco.getId(Sco.ID));
		licQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_NAMED_WEBINAR);
		licQuota.set(AclQuota.USED, 0L);
		licQuota.set(AclQuota.LIMIT, grouptype);
		licQuota.set(AclQuota.SOFT_LIMIT, grouptype);
		licQuota.set(AclQuota.DATE_BEGIN, ctx.getDate());
		licQuota.set(AclQuota.DATE_END, ConfigProperty.NO_EXPIRY);
		licQuota.set(AclQuota.THRESHOLD_PCT, 100L);
		licQuota.set(AclQuota.LOGIN_NOTIF, false);
		licQuota.set(AclQuota.EMAIL_NOTIF, false);
		licQuota.set(AclQuota.MONTHLY_EMAILS, false);
		ctx.update(licQuota);

		return licenseAcl.getId(Acl.ID);
	}

	public static void refreshWebinarLicenseSKU23(Context ctx, Id principalId, Id accountId) throws Exception {

			Rows	groups = PrincipalDAL.getPrincipalGroups(ctx, principalId);
			Map<String, Id> parentsMap = PrincipalManager.getParentsGroupMap(groups, false);
			String myWebinarProvisioningGroup = PrincipalManager.getWebinarProPackHostsGroup()
				.stream()
				.filter(type -> parentsMap.containsKey(type))
				.findFirst()
				.orElse(null);
			
			//For WebinarProPack users, use the first training or webinar host group they belong to
			if (myWebinarProvisioningGroup == Principal.TYPE_WEBINAR_PRO_PACK_USERS) {//if statement condition is checking reference
				
				myWebinarProvisioningGroup = Stream.of(
																		Principal.TYPE_ENTERPRISE_TRAINING_HOST,
																		Principal.TYPE_PREMIUM_TRAINING_HOST,
																		Principal.TYPE_STANDARD_TRAINING_HOST,
																		Principal.TYPE_STANDARD_WEBINAR_HOST
																	).filter(type -> parentsMap.containsKey(type))
																	.findFirst().orElse(null); 

			}
			if (myWebinarProvisioningGroup == null) {
				removeWebinarLicenseSKU23(ctx, principalId, accountId);
				return;
			}

			Id provisionGroupId = parentsMap.get(myWebinarProvisioningGroup);
			int limit = 0;
			if (PrincipalManager.isNamedLicenseHostGroup(myWebinarProvisioningGroup)) {
				// named webinar license
				Id meetingTree = getTreeByType(ctx, Tree.TYPE_MEETING, accountId).getId(Tree.ID);
				Row quota = ACLDAL.getQuota(ctx, meetingTree, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
				limit = (int) quota.getLong(AclQuota.SOFT_LIMIT);
			} else if (PrincipalManager.isNamedHostUpgradeGroup(myWebinarProvisioningGroup)) {
				// named upgrade
				Row quota = ACLDAL.getQuota(ctx, provisionGroupId, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
				limit = (int) quota.getLong(AclQuota.SOFT_LIMIT);
			}

			Row entry = ScoDAL.getNamedWebinarLicenseAllocation(ctx, principalId);
			Row wppGroup = null;
			try {
				wppGroup = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_WEBINAR_PRO_PACK_USERS, accountId);
			} catch (Exception e) {
				//if wppgroup is not available no need to generate webinar license for users of wppgroup
				logger.debug("webinar pro pack not exist" + e.getMessage());
				return;
			}

			if (entry == null) {
				logger.debug("Generate new webinar license to user " + principalId.getDatabaseId() + " as part of provision group id = " + provisionGroupId.getDatabaseId());
				Row seminartree = getTreeByType(ctx, Tree.TYPE_SEMINAR, accountId);
				Account account = new Account(accountId);
				Account accountInfo = new Account(ctx.fetch(account));
				Id licId = createWebinarLicense(ctx, accountInfo, principalId, seminartree.getId(Tree.ID), limit);

				NamedWebinarLicenseAllocation lic = new NamedWebinarLicenseAllocation();
				lic.set(NamedWebinarLicenseAllocation.ID, principalId);
				lic.set(NamedWebinarLicenseAllocation.LICENSE_ID, licId);
				lic.set(NamedWebinarLicenseAllocation.DISABLED, false);
				lic.set(NamedWebinarLicenseAllocation.GROUP_ID, wppGroup.getId(Principal.ID));
				ctx.update(lic);
			} else {
				Sco licSco = new Sco();
				licSco.set(Sco.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
				licSco.set(Sco.DISABLED, false);
				ctx.update(licSco);
				logger.debug("Undeleting old webinar license " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID) + " for user " + principalId.getDatabaseId());

				Row licQuotaInfo = ctx.fetch(new AclQuota().set(AclQuota.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID)).set(AclQuota.QUOTA_ID, AclQuota.TYPE_NAMED_WEBINAR));
				if (licQuotaInfo.getLong(AclQuota.LIMIT) != limit) {
					AclQuota licQuota = new AclQuota();
					licQuota.set(AclQuota.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
					licQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_NAMED_WEBINAR);
					licQuota.set(AclQuota.LIMIT, limit);
					licQuota.set(AclQuota.SOFT_LIMIT, limit);
					ctx.update(licQuota);
					logger.debug("User added to new webinar provisioning group " + provisionGroupId.getDatabaseId());
					logger.debug("change quota limit for webinar license " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID) + " to " + limit);
					int cnt = ScoDAL.updateSeminarSessionEventLoad(ctx, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID), limit);
					logger.debug("change seminar load for " + cnt + " seminar session and events to " + limit);
				}
				int cnt = ScoDAL.undeleteNamedWebinarLicenseAllocation(ctx, principalId, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID), wppGroup.getId(Principal.ID));
				logger.debug("enable " + cnt + " entry in weblinar license allocation for principal " + principalId.getDatabaseId());
			}

	}

	public static void removeWebinarLicenseSKU23(Context ctx, Id principalId, Id accountId) throws Exception {
		Row entry = ScoDAL.getNamedWebinarLicenseAllocation(ctx, principalId);
		if (entry != null) {
			logger.debug("Deleting webinar license allocation, webinar license and session and events associated with license " + entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID).getDatabaseId());
			NamedWebinarLicenseAllocation lic = new NamedWebinarLicenseAllocation();
			lic.set(NamedWebinarLicenseAllocation.ID, principalId);
			lic.set(NamedWebinarLicenseAllocation.LICENSE_ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
			lic.set(NamedWebinarLicenseAllocation.DISABLED, true);
			ctx.update(lic);

			Sco licSco = new Sco();
			licSco.set(Sco.ID, entry.getId(NamedWebinarLicenseAllocation.LICENSE_ID));
			licSco.set(Sco.DISABLED, true);
			ctx.update(licSco);
		}
	}

	private static class ScoMyWebinarLicenseInfo extends ActionHandler {
		
		@Override
		public String getName() {
			return "sco-my-webinar-license-info";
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
			return "SCO";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id principalId = (req.contains(Principal.ID)) ?  req.getId(Principal.ID) : ctx.getUser();
			Id myWebinarLicenceId = ScoDAL.getMyWebinarLicenseId(ctx, principalId); 
			if(myWebinarLicenceId != null)
				resp.add("user-webinar-license", Row.emptyRow().set(Sco.ID, myWebinarLicenceId));
		}
	}

    private static class ScoUserWebinarLicenseInfo extends ActionHandler {

        public String getName() {
            return "sco-user-webinar-license-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
           return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id principalId = req.getId(Principal.ID);
            Id accountId = req.getId(Account.ID);

            ctx.checkPermissions(8L, accountId);
            resp.add("user-webinar-license", ScoDAL.getUserWebinarLicenseAllocation(ctx, accountId, principalId));
        }
    }

    private static LinkedList<Row> getUserWebinars(Context ctx, ActionRequest req, Id scoId) throws Exception {
        // Sorts folders first.
        req.set("sort0-is-folder", "desc");
        Rows webinarRows = ScoDAL.getContents(ctx, scoId, null, new Filter(req), false, false, false, true);

        Iterator<Row> iter = webinarRows.iterator();
        LinkedList<Row> webinarsList = new LinkedList<Row>();

        while (iter.hasNext()) {
            Row webinarRow = iter.next();
            // Copies each row so that the returned list does not share row objects with the DAL
            // result.
            Row webinarCopy = Row.copyRow(webinarRow);
            webinarsList.add(webinarCopy);
        }
        return webinarsList;
    }

    private static class WebinarUserList extends ActionHandler {

        public String getName() {
            return "webinar-user-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // If the requested sco is the user's own webinar license or lies below it, list its contents without further checks
            Id myWebinarLicenceId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
            Sco sco = new Sco(req);
            // The user's own license subtree bypasses the account permission check below.
            if ((myWebinarLicenceId != null) && isScoEqualOrChild(ctx, myWebinarLicenceId, sco)) {
                LinkedList<Row> webinarsList = getUserWebinars(ctx, req, sco);
                resp.add("seminar-licenses", "sco", webinarsList);
                return;
            }

            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_OVERRIDE_BIT), ctx.getUser());
            } else {
                ctx.checkPermissions(8L, ctx.getAccount());
            }
            Id scoId = sco.getId(Sco.ID);

            Id sharedSeminarsId = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount()).getId(Tree.ID);
            // Any folder other than the shared seminars tree root is listed as plain contents.
            // Only the root returns the named users together with their quotas.
            if (sharedSeminarsId.getDatabaseId() != scoId.getDatabaseId()) { // if this is regular webinar folder
                LinkedList<Row> webinarsList = getUserWebinars(ctx, req, scoId);
                resp.add("seminar-licenses", "sco", webinarsList);
                return;
            }

            Rows rows = ScoDAL.getNamedWebinarUsers(ctx, req);

            LinkedList<Row> dest = new LinkedList<Row>();
            for (Row row : rows.toList()) {
                Row user = Row.copyRow(row);
                // A user whose quota cannot be read still appears in the list, with empty quota
                // fields, instead of failing the whole listing.
                try {
                    Row quota = QuotaManager.getSeminarQuota(ctx, row.getId(Sco.ID),AclQuota.TYPE_NAMED_WEBINAR);
                    user.set("quota", quota.getLong(AclQuota.LIMIT));
                    user.set("quota-id", quota.getString(AclQuota.QUOTA_ID));
                } catch (Exception e) {
                    user.set("quota", "");
                    user.set("quota-id", "");
                }
                dest.add(user);
            }

            resp.add("user-webinar-licenses", "sco", dest);
            resp.add("hide-tabs", Row.emptyRow().set("hide-level-2", true));
        }
    }

    private static boolean isScoEqualOrChild(Context ctx, Id parent, Id child) throws Exception {
    	// A sco counts as its own child. Otherwise the parent must appear among the child's
    	// navigation ancestors.
    	if(parent.getDatabaseId() == child.getDatabaseId())
    		return true;

        Rows rows = ScoDAL.getScoNav(ctx, child);
        for (Row row : rows.toList()){
        	if(row.getId(Sco.ID).getDatabaseId() == parent.getDatabaseId())
        		return true;
        }

        return false;
    }

    public static int disableWebinarLicenseScos(Context ctx, Id accountId) throws Exception {
        return ScoDAL.disableWebinarLicenseScos(ctx, accountId);
    }

    /**
     * Moves the seminars of one seminar license to another seminar license.
     *
     */
    private static class ScoSeminarMove extends ActionHandler {

        public String getName() {
            return "sco-seminar-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id sourceLicenseId = req.getId("source-license-id");
            Id destLicenseId = req.getId("destination-license-id");

            Sco sourceLicenseSco = new Sco(sourceLicenseId);
            Sco destLicenseSco = new Sco(destLicenseId);

            ctx.checkPermissions(8L, ctx.getAccount());

            if (!ScoLicenseTypeManager.isSeminar(ctx, sourceLicenseSco) ||
                !ScoLicenseTypeManager.isSeminar(ctx, destLicenseSco)) {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }

            // Moving a license onto itself is rejected after the type checks.
            if (sourceLicenseId.getDatabaseId() == destLicenseId.getDatabaseId()) {
                throw new StatusException.Invalid.IllegalValue("destination-license-id", 0);
            }

            Row sourceRow = ctx.fetch(sourceLicenseSco);
            // A sco passes the check if either its type or its icon marks it as a folder.
            if (!((sourceRow.getString(Sco.TYPE)).equals(Sco.TYPE_FOLDER) ||
                (sourceRow.getString(Sco.ICON)).equals(Sco.ICON_FOLDER))) {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }
            Row descRow = ctx.fetch(destLicenseSco);
            if (!((descRow.getString(Sco.TYPE)).equals(Sco.TYPE_FOLDER) ||
                (descRow.getString(Sco.ICON)).equals(Sco.ICON_FOLDER))) {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }

            // Both licenses must belong to the same account.
            if (sourceRow.getId(Sco.ACCOUNT_ID).getDatabaseId() != descRow.getId(Sco.ACCOUNT_ID).getDatabaseId()) {
                throw new StatusException.Invalid.NotAllowed(Sco.ACCOUNT_ID, 0);
            }

            ActionRequest nreq = new ActionRequest(req);
            // At most the configured number of items is read from the source license in one call.
            // Any items beyond that limit are left in place.
            nreq.set("filter-rows", ConfigProperty.maxSeminarMoveLimit);
            Rows seminars = ScoDAL.getContents(ctx, sourceLicenseSco, null, new Filter(nreq), false, false, false, true);

            Iterator<Row> iter = seminars.iterator();

	        List<Row> successRows = new ArrayList<Row>();
	        List<Row> failedRows = new ArrayList<Row>();

            while (iter.hasNext()) {
                Row row1 = iter.next();
                // Only seminar items are moved. Other content stays in the source license and is
                // reported in neither list.
                if (ScoLicenseTypeManager.isSeminar(ctx, row1.getId(Sco.ID))) {
                    Row newRow = Row.emptyRow();
                    newRow.set(Sco.ID, row1.getId(Sco.ID));
                    newRow.set(Sco.NAME, row1.getString(Sco.NAME));

                    // each seminar is moved in its own context and transaction
                    Context nctx = new Context("sco-seminar-move");
                    try {
                        ActionRequest scoMoveReq = new ActionRequest(newRow, nctx);
                        scoMoveReq.set(Sco.FOLDER_ID, destLicenseId);
                        ActionResponse scoMoveResp = new ActionResponse();
                        nctx.beginTrans();
                        nctx.dispatch("sco-move", scoMoveReq, scoMoveResp);
                        logger.debug("successfully moved seminar " + row1.getId(Sco.ID).getDatabaseId() + " to seminar license "+ destLicenseId.getDatabaseId());
						// The row is added to the success list before the commit. If the commit
						// throws, the same row also lands in the failed list.
						successRows.add(newRow);
						nctx.commitTrans();
                    } catch (Exception e) {
                        logger.debug("failed to move seminar " + row1.getId(Sco.ID).getDatabaseId() + " to seminar license "+ destLicenseId.getDatabaseId());
                        failedRows.add(newRow);
                        nctx.failTrans();
                    } finally {
                        if (nctx != null) {
                            try {
                                nctx.close();
                            } catch (Exception e) {
                                logger.debug("Cannot release context:: " + e);
                            }
                        }
                    }
                }
            }

            if (successRows.size() > 0){
                resp.add("success-seminar-move-list", "seminar", successRows);
            }

            if (failedRows.size() > 0){
                resp.add("failed-seminar-move-list", "seminar", failedRows);
            }
        }
    }

    /**
     * Disables the present and future events of the given scos
     * and then moves the scos to another folder.
     *
     */
    private static class ScoDeleteEventsMeetingMove extends ActionHandler {

        public String getName() {
            return "sco-delete-events-meeting-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ArrayList<Id> scoList = new ArrayList<Id>();

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                scoList.add(i.next().getId(Sco.ID));
            }

            // All present and future events of the given scos are disabled before the move. Both
            // steps share this context.
            Rows rows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoList);
            Iterator<Row> i1 = rows.iterator();
            while (i1.hasNext()) {
                Sco sco = new Sco(i1.next());
                sco.set(Sco.DISABLED, true);
                ctx.update(sco);
            }

            ctx.dispatch("sco-move", req, resp);
        }
    }

    /**
     * Lists the present and future events of the given scos,
     * which would be deleted if the scos were moved.
     */
    private static class ScoGetMeetingEvents extends ActionHandler {

        public String getName() {
            return "sco-get-meeting-events";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ArrayList<Id> scoList = new ArrayList<Id>();

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                scoList.add(i.next().getId(Sco.ID));
            }

            Rows rows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoList);

            resp.add("events-to-delete", "event", rows);
        }
    }

    /**
     * Moves scos into a seminar folder.
     * If the destination is a named webinar license, every sco must be a meeting
     * and VerifyMeetingUsersSeminarMove is thrown instead of moving.
     * Moving directly into the shared seminars tree is not allowed.
     */
    private static class ScoMeetingUserSeminarMove extends ActionHandler {

        public String getName() {
            return "sco-meeting-user-seminar-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id userSeminarFolder = getSeminarParentLicense(ctx, req);

            // For a destination that is not a named license, the move goes ahead unless the target
            // is the seminars tree root. When the account has no seminars tree, the move goes
            // ahead with no check.
            if(!ScoDAL.isNamedWebinarLicense(ctx, userSeminarFolder)) {
                try {
                    Row seminarsTree = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount());
                    if(seminarsTree.getId(Tree.ID).getDatabaseId() == userSeminarFolder.getDatabaseId()) {
                        throw new StatusException.MeetingUsersSeminarMove.DestUserFolder();
                    }
                } catch (StatusException.NoData exNoData){
                    logger.info("Seminars are not included in license. Proceeding with moving SCO");
                }

                ctx.dispatch("sco-move", req, resp);
                return;
            }

            // For a named license, a sco that is not a meeting throws NotAllowed. If every sco is
            // a meeting, the handler always throws the verify status and never moves anything.
            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Row row = i.next();
                Id meetingSco=row.getId(Sco.ID);
                Row meetingInfo = ctx.fetch(new Sco(meetingSco));
                if(!meetingInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)){
                        throw new StatusException.MeetingUsersSeminarMove.NotAllowed();
                }
            }

            throw new StatusException.VerifyMeetingUsersSeminarMove();
        }
    }

    /**
     * Verifies that the scos to be moved are seminar meetings that may be moved:
     * not active and, for large seminars with an unexpired license,
     * without a session starting within the large seminar schedule buffer.
     */
    private static class ScoMovePreRequisiteCheck extends ActionHandler {

        public String getName() {
            return "sco-move-pre-requisite-check";
        }

        public int getUpdate() {
           return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(549755813888L, ctx.getAccount());
            } else {
                ctx.checkPermissions(8L, ctx.getAccount());
            }
            Iterator<Row> i = req.getRows().iterator();

           // Converts minutes to milliseconds. For example, a setting of 30 gives 30 * 60 * 1000 =
           // 1800000 ms. The product is computed in the type of the config field before it widens
           // to long.
           long largeSeminarScheduleBuffer= ConfigProperty.largeSeminarScheduleBuffer*60*1000;
           // Converts the seconds setting to milliseconds after taking off a fixed 60 seconds. For
           // example, a setting of 300 gives (300 - 60) * 1000 = 240000 ms. A setting below 60
           // gives a negative buffer, which moves the adjusted start later instead of earlier.
           long seminarScheduleBuffer= (ConfigProperty.seminarScheduleBuffer -60)*1000L;

            while (i.hasNext()) {
                Row sco = ctx.fetch(new Sco(i.next()));

                // Each item must be both a meeting and a seminar. The first item that fails this
                // ends the whole check.
                if (!Sco.TYPE_MEETING.equalsIgnoreCase(sco.getString(Sco.TYPE)) || !ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID))) {
                    throw new StatusException.SeminarMove.InvalidItem();
                }
                
                if (CommServerDAL.isScoActive(ctx, sco.getId(Sco.ID))) {
                    throw new StatusException.SeminarMove.RoomActive();
                }

                // An expired license skips the whole session check, so expired seminars are never
                // blocked by upcoming sessions. They still must not be active.
                boolean expired = isLicenseExpired(ctx, sco.getId(Sco.ID));
                if (! expired) {
                    if (isLargeSeminar(ctx, sco.getId(Sco.ID)).getFirst()) {
                        ArrayList<Id> scoIdList = new ArrayList<Id>();
                        scoIdList.add(sco.getId(Sco.ID));
                        Rows sessionRows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoIdList);

                        Iterator<Row> iter = sessionRows.iterator();
                        while (iter.hasNext()) {
                            Row scoRow = iter.next();

                            // session start, moved earlier by the seminar schedule buffer
                            long begindatems = scoRow.getDate(Sco.DATE_BEGIN).getTime() - seminarScheduleBuffer;
                            Date startdate = new Date(begindatems);

                            // The time check runs only when quota-based session types are enabled.
                            // When they are off, large seminars pass without any schedule check.
                            if (ConfigProperty.licenseQuotaBasedSessionType) {
                                long now = System.currentTimeMillis();
                                // a session starting within the large seminar schedule buffer blocks the move
                                if (startdate.getTime() < now + largeSeminarScheduleBuffer) {
                                    // Divides back to whole minutes for the error text, so 1800000
                                    // ms is reported as "30".
                                    String bufferInMinutes = Long.toString(largeSeminarScheduleBuffer / (60 * 1000));
                                    StatusException.Invalid.SeminarMoveLargeSessionConflict scheduleofLSconflictStatus = new StatusException.Invalid.SeminarMoveLargeSessionConflict(bufferInMinutes);
                                    throw scheduleofLSconflictStatus;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if there are any conflicts or not between the destination license and the sessions of the moved scos
     * sco-id – should be list of moved SCOs
     * folder id – should be destination folderId
     * parameter - show-conflicts
     *
     */
    private static class ScoCheckConflictingSessions extends ActionHandler {

        public String getName() {
            return "sco-check-conflicting-sessions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.dispatch("sco-move-pre-requisite-check", req, resp);

            boolean showConflicts = req.contains("show-conflicts") ? req.getBoolean("show-conflicts") : false;

            // the shared seminars tree itself is not a valid destination
            Sco folder = new Sco(req.getId(Sco.FOLDER_ID));
            Row treeRow = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount());
            // Compares database ids, so the destination cannot be the seminar tree root itself.
            if (folder.getId(Sco.ID).getDatabaseId() == treeRow.getId(Tree.ID).getDatabaseId()) {
                throw new StatusException.SeminarMove.NotAllowed();
            }

            if (ctx.isLimitedAdmin()) {
                ctx.checkPermissions(Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_OVERRIDE_BIT), ctx.getUser());
            } else {
                ctx.checkPermissions(8L, folder);
            }

            // An expired destination license is rejected before the folder type is checked.
            if (isLicenseExpired(ctx, folder)) {
                throw new StatusException.NoAccess.QuotaExpired();
            }

            Row rowFolder = ctx.fetch(folder);
            if (!(rowFolder.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_FOLDER))) {
                throw new StatusException.Invalid.IllegalOperation(Sco.FOLDER_ID, 4);
            }

            Id destLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, req.getId(Sco.FOLDER_ID)));
            if (!ScoLicenseTypeManager.isSeminar(ctx, destLicenseId)) {
                throw new StatusException.Invalid.IllegalOperation(Sco.FOLDER_ID, 4);
            }

            Iterator<Row> iter = req.getRows().iterator();
            ArrayList<Id> scoIdList = new ArrayList<Id>();
            while (iter.hasNext()) {
                Row row = iter.next();
                Id scoId = row.getId(Sco.ID);
                ctx.checkPermissions(128L, scoId);

                // Rejects moving a sco into one of its own descendants.
                if (AclManager.isChildAcl(ctx, scoId, folder.getId(Sco.ID))) {
                    throw new StatusException.Invalid.IllegalParent(Sco.ID, 4);
                }

                checkNameConflicts(ctx, scoId, req.getId(Sco.FOLDER_ID));

                Id srcLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, scoId));
                // Scos already under the destination license cannot conflict with it, so they are
                // left out of the conflict list.
                if (srcLicenseId.getDatabaseId() != destLicenseId.getDatabaseId()) {
                    scoIdList.add(scoId);
                }
            }

            // Conflicts are computed when the flag is absent or true. They are not computed only
            // when the flag is explicitly false.
            if (!req.contains("show-conflicts") || showConflicts) {
                LinkedList<Row> conflictingSessions = checkForSessionConflicts(ctx, scoIdList, destLicenseId);
                resp.add("conflicting-sessions", "session", conflictingSessions);
            }

        }
    }

    /**
     * Move a SCO to Destination target
     * sco-id – should be list of moved SCOs
     * folder id – should be destination folderId
     * parameter - show-conflicts
     */
    private static class ScoMoveSeminars extends ActionHandler {

        public String getName() {
            return "sco-move-seminars";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // Defaulting the flag to false makes the dispatched conflict check skip its own
            // conflict listing. The conflicts are then recomputed below for deletion.
            if(!req.contains("show-conflicts")) {
                req.set("show-conflicts", false);
            }

            // Runs first so that every precondition is checked before anything is changed:
            // permissions, destination validity, expiry, name clashes, parent loops and active
            // rooms. Any of these throws before sessions are deleted or scos are moved.
            ctx.dispatch("sco-check-conflicting-sessions", req, resp);

          boolean showConflicts = req.contains("show-conflicts") ? req.getBoolean("show-conflicts") : false;

            LinkedList<Id> scoIdList = new LinkedList<Id>();
            LinkedList<Id> toMoveList = new LinkedList<Id>();
            Id destLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, req.getId(Sco.FOLDER_ID)));

            Iterator<Row> iter = req.getRows().iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                Id scoId = row.getId(Sco.ID);
                Id srcLicenseId = getSeminarParentLicense(ctx, new Sco().set(Sco.FOLDER_ID, scoId));
                // Only scos that come from a different license are checked for session conflicts.
                // Every sco is still moved, including those already under the destination license.
                if (srcLicenseId.getDatabaseId() != destLicenseId.getDatabaseId()) {
                    scoIdList.add(scoId);
                }
                toMoveList.add(scoId);
            }

            // When the caller asks for conflicts, this handler only reports them through the
            // dispatched check and moves nothing.
            if (! showConflicts) {
                LinkedList<Row> conflictingSessions = checkForSessionConflicts(ctx, scoIdList, destLicenseId);
                // Conflicting sessions are deleted before the move, in the same context as the
                // move.
                deleteSessions(ctx, conflictingSessions);
                moveSeminars(ctx, toMoveList, destLicenseId, req.getId(Sco.FOLDER_ID));
            }
        }
    }

    /**
    * Check if any of the listed scos (list-sco-id) has an active session
    */

    private static class CheckActiveSessions extends ActionHandler {

        public String getName() {
            return "check-active-sessions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Iterator<Row> iter = req.getRows().iterator();

            while (iter.hasNext()) {
                Row row = iter.next();
                Id scoId = row.getId("list-sco-id");
                Row session = ctx.fetch(new Sco(scoId));
                // The result is discarded, so this only has an effect if the call throws.
                isActiveSession(ctx, session);
            }
        }
    }

	private static class ScoOwnerUpdate extends ActionHandler {
        
        public String getName() { return "sco-owner-update"; }
        public int getUpdate() { return 2; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "SCO"; }
        
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {   
			
			// here we are by default taking all the SCOs that should be handled
			Id newOwner = req.getId(Principal.ID);
			PrincipalDAL.verifyUserExists(ctx, newOwner);
			
			Rows scoRowsForUpdate = null;
			Row contentRow;
			List<Row> listOfScosForUpdate = new ArrayList<Row>();
			
			if ((!ctx.isAdmin()) && (!ctx.isLimitedAdmin())) {
				throw new IllegalAccessException("Not enough permissions - must be admin or limited admin!");
			}
			
			Iterator<Row> i = req.getRows().iterator();
			while (i.hasNext()) {
				Row scoRow = ctx.fetch(new Sco(i.next()));
				if (Sco.TYPE_MEETING.equals(scoRow.getString(Sco.TYPE))) {
					scoRowsForUpdate = MeetingDAL.getAllMeetingInfoBySco(ctx, scoRow.getLong(Sco.ID));
					listOfScosForUpdate.addAll(scoRowsForUpdate.toList());
				}
				else if (Sco.TYPE_CURRICULUM.equals(scoRow.getString(Sco.TYPE))) {										// curriculum handling
					scoRowsForUpdate = TrainingDAL.getCurriculumContents(ctx, scoRow.getId("sco-id"));
					listOfScosForUpdate.addAll(scoRowsForUpdate.toList());
				}
				else if (ScoLicenseTypeManager.isVirtualClassroom(scoRow, null))  {										// vclass handling
					listOfScosForUpdate.add(TrainingDAL.fetchVirtualClassroomBySco(ctx, scoRow.getId("sco-id")));
				}
				else if (Sco.TYPE_FOLDER.equals(scoRow.getString(Sco.TYPE))) {																	// folder
					scoRowsForUpdate = ScoDAL.getExpandedContents(ctx, scoRow.getId(Sco.ID), new Filter(req), null, false);						
					listOfScosForUpdate.addAll(scoRowsForUpdate.toList());			
				}
				else if (Sco.TYPE_CONTENT.equals(scoRow.getString(Sco.TYPE)) ||
				    Sco.ICON_COURSE.equals(scoRow.getString(Sco.ICON))) {	 																	// other types of SCOs
					contentRow = ScoDAL.getScoInfo(ctx, scoRow.getId(Sco.ID));
					listOfScosForUpdate.add(contentRow);
				}
			}
			
			Acl currentAcl = null;
			
			try {
				logger.info("Starting transaction");

				Rows children = Rows.getRows(listOfScosForUpdate);
				ctx.beginTrans();
				Iterator<Row> iter = children.iterator();
				
				while (iter.hasNext()) {
					Row child = iter.next();
					Acl acl = new Acl(child.getId(Sco.ID));
					acl.set(Acl.PARENT_ID, child.getId(Sco.FOLDER_ID));
					acl.set(Acl.OWNER_PRINCIPAL_ID, newOwner);
					currentAcl = acl;
					ctx.update(acl);
				}
				
				ctx.commitTrans();
				logger.info("Transaction finished. Owner for selected SCOs changed to: " + newOwner.getDatabaseId());
			} 
			catch (Exception ex) 
			{
				ctx.failTrans();
				logger.error("Transaction failed. Couldn't update owner for SCO with ID: " + currentAcl.getString("acl-id") +  "!", ex);
			}
		}
	}
	
	private static void isActiveSession(Context ctx, Row session)
		throws Exception
	{
		
		if(session.isNull(Sco.DATE_BEGIN) || session.isNull(Sco.DATE_END))
			return;
		
		long beginTime = session.getDate(Sco.DATE_BEGIN).getTime();
		long endTime = session.getDate(Sco.DATE_END).getTime(); 
		long now = System.currentTimeMillis();
		
		if ((beginTime < now + ConfigProperty.seminarLaunchBuffer * 1000L && now < endTime)) {
			// one of the session is scheduled at the same time
			// so lets check the session recording is running or not.

			if (CommServerDAL.isScoActive(ctx, session.getId(Sco.SOURCE_ID))) {
				throw new StatusException.Invalid.SeminarSessionIsRunning(); 
			}
		}
	}
	
	private static void checkNameConflicts(Context ctx, Id scoId, Id folderId)
		throws Exception
	{
		try {
			Row row = ctx.fetch(new Sco(scoId));
			if(row.getId(Sco.FOLDER_ID).getDatabaseId() == folderId.getDatabaseId())
				return;
			
			ScoDAL.getScoByNameAndFolder(ctx, row.getString(Sco.NAME), folderId);
			// Throws NoData when no SCO with the same name exists in the destination folder.
			throw new StatusException.Invalid.Duplicate(Sco.NAME, 0);
		}
		catch (StatusException.NoData e2) {
		}
	}
	
	private static boolean isLicenseExpired(Context ctx, Id license)
		throws Exception
	{
		try {
			QuotaManager.getSeminarQuota(ctx, license, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		} catch (Exception e) {
			// Expired license
			return true;
		}
		// Non Expired license
		return false;
	}
	
	private static void deleteSessions(Context ctx, List <Row> conflictingSessions)
			throws Exception
	{
		Iterator<Row> sessionIter = conflictingSessions.iterator();
		while(sessionIter.hasNext()) {
			Sco sessionRow = new Sco(sessionIter.next());
			sessionRow.set(Sco.DISABLED, true);
			ctx.update(sessionRow);		
		}
	}

	private static void moveSeminars(Context ctx, List<Id> seminarList, Id destLicenseId, Id folderId)
			throws Exception
	{
		ctx.getDBStatsCollector().setAllowUnlimitedUpdates(true);
		
		Iterator<Id> seminarIter = seminarList.iterator();
		try {
			while (seminarIter.hasNext()) {
				Sco sco = new Sco(seminarIter.next());
				sco.set(Sco.FOLDER_ID, folderId);
				ctx.update(sco);		
				
				Acl acl = new Acl(sco.getId(Sco.ID));
				acl.set(Acl.PARENT_ID, sco.getId(Sco.FOLDER_ID));
				ctx.update(acl);
				
				updateExpectedSessionsLoad(ctx, seminarList, destLicenseId);	
			}
		} catch (Exception e) {
			throw e;
		} finally {
			ctx.getDBStatsCollector().setAllowUnlimitedUpdates(false);
		}
	}

	private static void updateExpectedSessionsLoad(Context ctx, List<Id> scoList, Id destLicenseId)
		throws Exception
	{
		Rows sessionRows = ScoDAL.getPresentAndFutureEventsByScos(ctx, scoList);
		Row quota = QuotaManager.getSeminarQuota(ctx, destLicenseId, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		long expSeminarLoad = quota.getLong(AclQuota.LIMIT);
		Iterator<Row> iter = sessionRows.iterator();
		while (iter.hasNext()) {
			Row scoRow = iter.next();
			AclField field = new AclField();
			field.set(AclField.ID, scoRow.getId(Sco.ID));
			field.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
			field.set(AclField.VALUE, expSeminarLoad);
			ctx.update(field);
		}
	}


	public static LinkedList<Row> checkForSessionConflicts(Context ctx, List<Id> srcScoList, Id destLicenseId) throws Exception {

		Rows srcSessionRows = ScoDAL.getPresentAndFutureEventsByScos(ctx, srcScoList);
		if (isLargeSeminar(ctx, destLicenseId).getFirst())
			checkLargeSeminarScheduleBuffer(srcSessionRows);

		ArrayList <Id> destScoList = new ArrayList<Id>();
		
		Rows dstSeminars = ScoDAL.getSeminars(ctx, destLicenseId, new Filter(new ActionRequest(new HashMap(), ctx)));
		Iterator<Row> iter = dstSeminars.iterator();
		while (iter.hasNext()) {
			Row row = iter.next();
			destScoList.add(row.getId(Sco.ID));
		}

		Rows destSessionRows = ScoDAL.getPresentAndFutureEventsByScos(ctx, destScoList);
		LinkedList <Row> conflictingSessions = new LinkedList<Row>();
		long seminarScheduleBuffer = (ConfigProperty.seminarScheduleBuffer - 60L) * 1000L;
		Iterator<Row> srcIter = srcSessionRows.iterator();
		
		while (srcIter.hasNext()) {
			Row srcSession = srcIter.next();
			boolean conflict = false;
			long srcBeginTime = srcSession.getDate(Sco.DATE_BEGIN).getTime() - seminarScheduleBuffer;
			long srcEndTime = srcSession.getDate(Sco.DATE_END).getTime()  + seminarScheduleBuffer;
			
			Iterator<Row> destIter = destSessionRows.iterator();
			while (destIter.hasNext()) {
				Row destSession = destIter.next();
				long destBeginTime = destSession.getDate(Sco.DATE_BEGIN).getTime();
				long destEndTime = destSession.getDate(Sco.DATE_END).getTime();
				if (srcEndTime > destBeginTime && destEndTime > srcBeginTime) {
					conflict = true;
					break;
				} else if (destBeginTime > srcEndTime) {
					break;
				}
			}
			if (conflict) {
				conflictingSessions.add(srcSession);
			}
		}
		return conflictingSessions;
	}

	private static void checkLargeSeminarScheduleBuffer(Rows srcSessionRows) throws Exception
	{
		Iterator<Row> iter = srcSessionRows.iterator();
		long largeSeminarScheduleBuffer = ConfigProperty.largeSeminarScheduleBuffer*60*1000;
		long  seminarScheduleBuffer = (ConfigProperty.seminarScheduleBuffer - 60L) * 1000L;
		while (iter.hasNext())
		{
			Row session = iter.next();
			Long begindatems = session.getDate(Sco.DATE_BEGIN).getTime()-seminarScheduleBuffer;
			Date startdate = new Date(begindatems);
			if(ConfigProperty.licenseQuotaBasedSessionType){
					long now = System.currentTimeMillis();
					if (startdate.getTime() < (now + largeSeminarScheduleBuffer))
					{
						String bufferInMinutes = Long.toString(largeSeminarScheduleBuffer/(1000*60));
					  throw new StatusException.Invalid.SeminarMoveLargeSessionConflict(bufferInMinutes);
					}
			}
		}
	}
	
	private static boolean hasWebinarAccessPermission(Context ctx, Id scoId)
	{
		boolean ret = false;
		try {
		    ctx.checkPermissions(8L, ctx.getAccount());
		    ret = true;
		} catch (Exception e) {}
		
		try {
			if(!ret && ctx.isLimitedAdmin()) {
				ctx.checkPermissions(Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_OVERRIDE_BIT), ctx.getUser());
				ret = true;
			}
		} catch (Exception e) {}
		
		try {
			if(!ret)
				ret = MeetingManager.isMeetingHost(ctx, scoId, ctx.getUser());
		} catch (Exception e) {}
		return ret;
	}
	
	private static class PatchSco extends ActionHandler {

		@Override
		public String getName() {
			return "sco-patch";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			Sco scoId = new Sco(req.getId(Sco.ID));
			ctx.checkPermissions(8L, scoId);
			Row sco;
			try {
				sco = ctx.fetch(scoId);
			} catch (Exception e) {
				throw e;
			}
			boolean isPPT = sco.getString("icon").equals(Sco.ICON_PRODUCER) || 
					sco.getString("icon").equals(Sco.ICON_PRODUCER_HYBRID) || 
					sco.getString("icon").equals(Sco.ICON_PRESENTATION_HYBRID);
			if(!isPPT)
				throw new StatusException.NotSupported();
				
			// Get the info by analyzing the swf
			SwfFileParser.SWFFileInfo swfFileInfo = null;
			swfFileInfo = MeetingShell.processSwfFile(ctx, sco);
			
			if(!(swfFileInfo.isAs3())) 
				throw new StatusException.NotSupported();
			
			Row assetRow = ScoDAL.getAsset(ctx, sco.getId(Sco.ID), ScoAsset.TYPE_OUTPUT);
			boolean patched;
			try {
				patched = MeetingShell.patchContentViewer(ctx, assetRow);
			} catch (Exception e) {
				throw new StatusException.InternalError(null);
			}
			if (!patched) {
				Row r = Row.emptyRow();
				r.set("patched", patched);
				resp.add("patch-status", r);
			}
		}
	}
	
	private static class CheckSourceFile extends ActionHandler {
		public long getAccess() {
			return 0L;
		}

		public String getModuleId() {
			return null;
		}

		public String getName() {
			return "check-source-file";
		}

		public int getUpdate() {
			return 1;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			Id scoID = req.getId(Sco.ID);
			Row sco = ctx.fetch(Sco.class, Long.valueOf(scoID.getDatabaseId()));
			Boolean fileExist=false;
			
			Element csf = new Element("check-source-file");
			
			while(sco.contains(Sco.ICON)&&sco.getString(Sco.ICON).equals(Sco.ICON_COURSE)&&!sco.getString(Sco.ID).equals(sco.getString(Sco.SOURCE_ID))&&(!sco.contains(Sco.SOURCE_ID)||!sco.isNull(Sco.SOURCE_ID))){
				Long sourceScoID = sco.getId(Sco.SOURCE_ID).getDatabaseId();
				sco = ctx.fetch(Sco.class, sourceScoID);
			}
			scoID = sco.getId(Sco.ID); //refresh to get the latest scoid from sco
			
			csf.setAttribute("content-sco-id",sco.getString(Sco.ID));
			csf.setAttribute("type", sco.getString(Sco.ICON));
			
			if(sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_PDF2SWF)){
				
				try {
					Map assetMap = DataManager.getScoAssets(ctx, scoID); 
					boolean isSourcePresent = assetMap.containsKey(ScoAsset.TYPE_SOURCE)&&(assetMap.get(ScoAsset.TYPE_SOURCE) !=null)?true:false;
					fileExist = isSourcePresent;
				}catch(Exception e)
				{
					
				}
					
				
			}else if(sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_PRODUCER)||sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_PRODUCER_HYBRID)||sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_PRODUCER_HTML)){
				
				try {
					Map assetMap = DataManager.getScoAssets(ctx, scoID);
					
					boolean isSourcePresent = assetMap.containsKey(ScoAsset.TYPE_SOURCE)&&(assetMap.get(ScoAsset.TYPE_SOURCE) !=null)?true:false;
					fileExist = isSourcePresent;

					Row assetRow = (Row)assetMap.get(ScoAsset.TYPE_OUTPUT);
					final File outputDir = new File(ConfigProperty.contentPath + assetRow.getString(Asset.PHYSICAL_PATH));					
					if(!outputDir.exists()){
						logger.error("check source installing outputDir="+outputDir);
						ActionRequest installReq = new ActionRequest(new HashMap(), ctx);
						installReq.set("asset-id",assetRow.getId(Asset.ID));
						ctx.dispatch("asset-install", installReq, new ActionResponse(), true);
					}
					ContentPatcher cp = new ContentPatcher(outputDir);
					csf.setAttribute("isSupported",String.valueOf(cp.isSupportedVersion()));
										
				}
				catch(Exception e)
				{
					
				}
				
				
			}else if(sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_CAPTIVATE)||sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_CAPTIVATE_HTML5)||sco.getString(Sco.ICON).equalsIgnoreCase(Sco.ICON_CAPTIVATE_HYBRID)){
				try {
					Map assetMap = ScoDAL.getAssetEntries(ctx, sco.getId(Sco.ID), "output");
					String key = null;
					if (assetMap.containsKey("application/x-shockwave-flash")) {
						key = "application/x-shockwave-flash";
					} else if (assetMap.containsKey("text/html")) {
						key = "text/html";
					} else {
						key = "default.entry";
					}
					
					Row entry = (Row)assetMap.get(key);
					if (entry.getString(AssetEntry.PARAMETERS) == null) {
						csf.setAttribute("isCaptivateSupported","false");						
					} else {
						csf.setAttribute("isCaptivateSupported","true");
					}
				} catch (Exception e) {
					
				}
				
			}
			
			resp.add(csf.setAttribute("file-exist",fileExist.toString()));
		}
	}

	public static String readCaptionJson(File file) throws Exception {
        try {
            String jsonContent = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONObject filesObject = jsonObject.getJSONObject("files");
            if (filesObject.has("")) {
                return filesObject.getString("");
            }
            String[] fileNames = JSONObject.getNames(filesObject);
            if (fileNames == null || fileNames.length <= 0) {
                return null;
            }
            String lastFileName = fileNames[fileNames.length - 1];
            return filesObject.getString(lastFileName);
        } catch (Exception e) {
            logger.error("Failed to read caption transcript fileName from caption.json");
            return null;
        }
    }

    public static String getCaptionFileName(Context ctx, Id scoId) throws Exception {
        try {
        	checkAndInstallAssetOnNode(ctx, scoId);
			Row scoAsset = getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
			Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
            String recordingPath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH);
            File captionPath = new File(recordingPath, "captions.json");

            return readCaptionJson(captionPath);

        } catch (IOException e) {
            logger.error("Failed to read caption.json", e);
            return null;
        }
    }

    private static class GetTranscriptFileName extends ActionHandler {

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "SCO";
		}

		public String getName() {
			return "get-transcript";
		}

		public int getUpdate() {
			return 1;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {

			Id scoId = req.getId(Sco.ID);
			String fileName = null;
            if (!isRecordingScoInProgress(ctx, scoId)) {
                fileName = getCaptionFileName(ctx, scoId);
            }
			Row response = Row.emptyRow().set("transcriptFilename", fileName);
			resp.add("transcript", response);
		}
	}

    private static class GetLinkContents extends ActionHandler
    {
        @Override
        public long getAccess()
        {
            return 0L;
        }

        @Override
        public String getModuleId()
        {
            return null;
        }

        @Override
        public String getName()
        {
            return "sco-link-contents";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ScoLinkContents.addLinks(ctx, req, resp);
        }
    }

    private static class BulkModifyMeetingsAccessLevel extends ActionHandler
    {
        static final String SOURCE_ACCESS_LEVEL = "source-access-level";
        static final String TARGET_ACCESS_LEVEL = "target-access-level";

        static final String ANYONE = "anyone";
        static final String ACCOUNT_MEMBERS_ONLY = "account-members-only";
        static final String ACCEPTED_GUESTS = "accepted-guests";
        static final String ACCOUNT_MEMBERS_AND_ACCEPTED_GUESTS = "account-members-and-accepted-guests";
        static final String REGISTERED_USERS = "registered-users";

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public String getName()
        {
            return "bulk-modify-meetings-access-level";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        static final List<String> ACCESS_LEVELS = Arrays.asList(ANYONE, ACCOUNT_MEMBERS_ONLY, ACCEPTED_GUESTS, ACCOUNT_MEMBERS_AND_ACCEPTED_GUESTS, REGISTERED_USERS);

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Both bulk handlers require permission 8 on the caller's own account before reading
            // any parameter.
            ctx.checkPermissions(8L, ctx.getAccount());

            String sourceAccessLevel = req.getString(SOURCE_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(sourceAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", SOURCE_ACCESS_LEVEL));
            }

            String targetAccessLevel = req.getString(TARGET_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(targetAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", TARGET_ACCESS_LEVEL));
            }

            // Both levels must be in the allowed list and must differ. The list check runs first,
            // so a null level is rejected there before equals is called on it.
            if(sourceAccessLevel.equals(targetAccessLevel)) {
                throw new IllegalArgumentException("Invalid argument: Source and target access levels cannot be equal");
            }

            // The DAL returns the count under "meeting-count". That count goes into the account
            // history entry, and the whole row is returned to the caller.
            Row response = ScoDAL.bulkModifyMeetingsAccessLevel(ctx, sourceAccessLevel, targetAccessLevel);
            long numOfProcessedMeetings = response.getLong("meeting-count");

            String accountHistoryChangeList = String.format("Bulk modified %d meetings access level: %s=>%s", numOfProcessedMeetings, sourceAccessLevel, targetAccessLevel);
            AccountDAL.createAccountHistoryEntry(ctx, ctx.getAccount(), accountHistoryChangeList);

            resp.add(getName(), response);
        }
    }

    private static class BulkModifyRecordingsAccessLevel extends ActionHandler
    {
        static final String SOURCE_ACCESS_LEVEL = "source-access-level";
        static final String TARGET_ACCESS_LEVEL = "target-access-level";

        static final String PUBLIC = "public";
        static final String ACCOUNT_MEMBERS_ONLY = "account-members-only";
        static final String PRIVATE = "private";
        static final String PASSWORD = "password";

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public String getName()
        {
            return "bulk-modify-recordings-access-level";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        /**
         * Unlike the meeting handler, "password" is not an allowed source or target level; it only
         * names the optional request parameter.
         */
        static final List<String> ACCESS_LEVELS = Arrays.asList(PUBLIC, ACCOUNT_MEMBERS_ONLY, PRIVATE);

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(8L, ctx.getAccount());

            String sourceAccessLevel = req.getString(SOURCE_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(sourceAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", SOURCE_ACCESS_LEVEL));
            }

            String targetAccessLevel = req.getString(TARGET_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(targetAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", TARGET_ACCESS_LEVEL));
            }

            if(sourceAccessLevel.equals(targetAccessLevel)) {
                throw new IllegalArgumentException("Invalid argument: Source and target access levels cannot be equal");
            }

            // The password is optional. When present, it must pass the passcode check, which
            // reports a 4..12 range on failure. It is then encrypted with a fresh random IV and
            // prefixed with "#V1#" so the stored form carries its scheme marker.
            String password = req.contains(PASSWORD) ? req.getString(PASSWORD) : null;
            String initVector = null;
            if(password != null) {
                if(!AclManager.validatePasscode(password)) {
                    throw new StatusException.Invalid.Range(FieldName.AF_MEETING_PASSCODE, 0, 4, 12);
                }

                initVector = CryptoUtil.getRandomInitVector();
                password = "#V1#" + CryptoUtil.encryptAESString(password, initVector);
            }

            // The IV is passed alongside the ciphertext because decryption needs the same IV; both
            // are null when no password was given.
            Row response = ScoDAL.bulkModifyRecordingsAccessLevel(ctx, sourceAccessLevel, targetAccessLevel, password, initVector);

            long numOfProcessedRecordings = response.getLong("recording-count");

            String accountHistoryChangeList = String.format("Bulk modified %d recordings access level: %s=>%s", numOfProcessedRecordings, sourceAccessLevel, targetAccessLevel);
            // The history entry appends the stored password form, which is the prefixed
            // ciphertext, not the plain text.
            if(StringUtils.isNotEmpty(password)) {
                accountHistoryChangeList += "(" + password + ")";
            }

            AccountDAL.createAccountHistoryEntry(ctx, ctx.getAccount(), accountHistoryChangeList);

            resp.add(getName(), response);
        }
    }

   private static class ContentCacheProxyMeetingToken extends ActionHandler {

        @Override
        public long getAccess() {
            return 0L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "content-cache-proxy-meeting-token";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Nothing is added to the response when the proxy is disabled or no token is produced,
            // so callers must treat the "content-cache-proxy" element as optional.
            if (ContentCacheProxy.isEnabled()) {
                String m_token = ContentCacheProxy.createMeetingTokenForSharedContent(ctx, req, resp);
                if (m_token != null) {
                    Row result = Row.emptyRow();
                    result.set("m_token", m_token);

                    resp.add("content-cache-proxy", result);
                }
            }
        }

    }

    private static class ManageMarketoWebLinks extends ActionHandler
    {
        static final String COMMAND = "command";

        static final String COMMAND_ADD = "add";
        static final String COMMAND_DELETE_CLICK = "delete-click";
        static final String COMMAND_DELETE_LINK = "delete-link";
        static final String COMMAND_FETCH = "fetch";

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public String getName()
        {
            return "manage-marketo-weblinks";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (!req.contains(COMMAND)) {
                throw new StatusException.Invalid.Missing(COMMAND, 0);
            }

            if (!req.contains(WebLink.SCO_ID)) {
                throw new StatusException.Invalid.Missing(WebLink.SCO_ID, 4);
            }

            if (!req.contains(WebLink.WEBLINK_URL)){
                throw new StatusException.Invalid.Missing(WebLink.WEBLINK_URL, 0);
            }

            Id scoId = req.getId(WebLink.SCO_ID);
            // Permission is checked on the sco before the sco is fetched or any row is touched.
            ctx.checkPermissions(4L, scoId);

            String command = req.getString(COMMAND);
            String webLinkUrl = req.getString(WebLink.WEBLINK_URL);
            // The URL is cut to at most 1024 characters before it is used as a key. For example, a
            // 1500-character URL and a different URL sharing its first 1024 characters address the
            // same link rows.
            webLinkUrl = webLinkUrl.substring(0, Math.min(webLinkUrl.length(), 1024));

            Id userId = null;
            // A user id counts only if the parameter is present and its string form is non-null;
            // otherwise userId stays null and the per-user commands fail as missing.
            if (req.contains(WebLink.USER_ID) && req.getString(WebLink.USER_ID) != null){
                userId = req.getId(WebLink.USER_ID);
            }

            Row scoInfo = ctx.fetch(new Sco(scoId));
            if (scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING) && userId == null) {
                // a guest user has no user id in the request; record the click as a pod interaction instead
                String ticket = req.getString("ticket");
                try {
                    Row transcriptInfo = ScoDAL.getTranscriptByTicket(ctx, ticket);

                    req.set("podType", "weblinks");
                    req.set(PodInteractionDetail.ASSET_ID, transcriptInfo.getId(Asset.ID));
                    req.set("sessionId", transcriptInfo.getId(Transcript.SESSION_ID));
                    req.set(PodInteractionDetail.ID, req.getId("podId"));
                    req.set(WebLink.WEBLINK_URL, webLinkUrl);
                    req.set("GuestUserClick", true);

                    // This dispatch reuses the incoming request after overwriting its fields, so
                    // the URL saved is the truncated one, not the raw parameter.
                    ctx.dispatch("save-pod-interaction",req, new ActionResponse());

                    // On success the command is never run, so a guest request with any command
                    // only records the pod interaction.
                    return;
                }
                catch (Exception ex) {
                    // If the ticket lookup or the dispatch fails, the exception is logged and
                    // dropped. Control then falls through to the command switch, where every
                    // command except delete-link still rejects the missing user id.
                    logger.info("Error saving weblink click for guest user : ");
                }
            }

            switch (command) {
                case COMMAND_FETCH: {
                    if (userId == null) {
                        throw new StatusException.Invalid.Missing(WebLink.USER_ID, 4);
                    }
                    WebLink link = new WebLink(scoId, webLinkUrl, userId);

                    Row aLink = ctx.fetch(link);

                    resp.add(getName(), aLink);
                }
                break;
                case COMMAND_ADD: {
                    if (userId == null)
                        throw new StatusException.Invalid.Missing(WebLink.USER_ID, 4);

                    WebLink newClick = new WebLink(scoId, webLinkUrl, userId);
                    ctx.insert(newClick);
                }
                break;

                case COMMAND_DELETE_CLICK: {

                    if (userId == null)
                        throw new StatusException.Invalid.Missing(WebLink.USER_ID, 4);

                    WebLink delClick = new WebLink(scoId, webLinkUrl, userId);
                    // The response carries the number of rows deleted, which is 0 when nothing
                    // matched, rather than an error.
                    int deletedClicksCount = ctx.deleteRows(delClick);

                    Row dcRow = Row.emptyRow();
                    dcRow.set("count", deletedClicksCount);
                    resp.add("deleted-clicks", dcRow);
                }
                break;

                // Deleting a link matches on sco and URL only, so it removes the clicks of every
                // user for that URL. This is why it is the one command that needs no user id.
                case COMMAND_DELETE_LINK: {
                    WebLink delLink = new WebLink(scoId, webLinkUrl);
                    int deletedLinksCount = ctx.deleteRows(delLink);

                    Row dlRow = Row.emptyRow();
                    dlRow.set("count", deletedLinksCount);
                    resp.add("deleted-links", dlRow);
                }
                break;

                default:
                    throw new StatusException.Invalid.IllegalOperation(command, 0);
            }
        }
    }

    /**
     * Which fixed set of templates is populated depends on the account type. Each template is
     * handled independently, so one failure does not stop the others.
     */
    public static void createTemplateContentForAccount(Context ctx) {

        try {

            if (AccountManager.isMarketoAccount(ctx, ctx.getAccount())) {

                createEachTemplateContent(ctx, "-8878");
                createEachTemplateContent(ctx, "-8876");
                createEachTemplateContent(ctx, "-8877");
                createEachTemplateContent(ctx, "-8875");

            } else {

                createEachTemplateContent(ctx, "-8888");
                createEachTemplateContent(ctx, "-8887");
                createEachTemplateContent(ctx, "-8886");
                createEachTemplateContent(ctx, "-8889");
                createEachTemplateContent(ctx, "-8890");
                createEachTemplateContent(ctx, "-8891");
                createEachTemplateContent(ctx, "-8892");
            }
        } catch (Exception e) {

            logger.info("PrincipalManager : unable to create template content : " + e.getMessage());
        }
    }

    private static void createEachTemplateContent(Context ctx, String templateScoId) {

        try {
            // Template files are read from the content path under folder "1", in a subfolder named
            // after the template sco id.
            String contentPath = ConfigProperty.contentPath + "1" + File.separator + templateScoId;

            // The template id string is wrapped as an Id whose database id is the parsed number. A
            // non-numeric id throws here, and the exception is logged by the catch below.
            Id scId = new Id() {
                private final long value = Long.parseLong(templateScoId);

                @Override
                public long getDatabaseId() {
                    return value;
                }

            };

            // This looks up the account's copy of the template sco; its id becomes the parent of
            // the uploaded content.
            Row sco = ScoDAL.getScoByScourceSco(ctx, scId, ctx.getAccount());

            String accountTemplateScoId = sco.getString(Sco.ID);
            uploadTemplateContent(ctx, accountTemplateScoId, contentPath);

        } catch (Exception e) {

            logger.info("PrincipalManager : unable to create content for template: " + templateScoId + " Exception : " + e.getMessage());
        }
    }

    public static void uploadTemplateContent(Context ctx, String parentScoId, String contentPath) throws Exception {

        File allFilePath = new File(contentPath);
        File[] listOfFiles = allFilePath.listFiles();

        // Only regular files are processed. The file name without its extension must be a numeric
        // source sco id; for example, "123.zip" gives 123.
        for (File file : listOfFiles) {

            if (file.isFile()) {
                try {
                    String fileName = file.getName();
                    // A name without a dot makes lastIndexOf return -1, so substring throws. That
                    // file is logged and skipped.
                    String contentSco = fileName.substring(0, fileName.lastIndexOf("."));

                    logger.info("ScoManager : creating content for sourceSco : " + contentSco);

                    Id scId = new Id() {
                        private final long value = Long.parseLong(contentSco);

                        @Override
                        public long getDatabaseId() {
                            return value;
                        }
                    };
                    try {
                        // Content is created only when no sco with this source already exists for
                        // the account (NoData). This makes repeated runs skip files already
                        // imported.
                        ScoDAL.getScoByScourceSco(ctx, scId, ctx.getAccount());
                    } catch (StatusException.NoData e) {
                        createTemplateContent(ctx, ctx.getAccount(), fileName, contentSco, parentScoId, contentPath);

                    }

                } catch (Exception e) {

                    logger.info("ScoManager: Unable to create  content : " + file.getName() + " due to exception : " + e.getMessage() );

                }
            }
        }
    }

    /**
     * This creates an ACL under the parent, turns it into a content sco via sco-update, then
     * uploads and builds the file into it. The steps must run in this order because each one uses
     * the id produced by the previous one.
     */
    public static void createTemplateContent(Context ctx, Id accountId, String fileName, String fileSco, String parentScoId, String contentPath) throws Exception {

        // The URL is "/content" followed directly by the source id with no separator; for example,
        // source 123 gives "/content123/".
        String url = "/content" + fileSco + "/";
        String filePath = contentPath + File.separator + fileName;

        Row aclReqRow = Row.emptyRow();
        aclReqRow.set("parent-acl-id", parentScoId);
        aclReqRow.set(Account.ID, accountId);
        ActionRequest aclCreateRequest = new ActionRequest(aclReqRow, ctx);
        ActionResponse aclCreateResponse = new ActionResponse();
        ctx.dispatch("acl-create", aclCreateRequest, aclCreateResponse);

        Id scId = ((Row) aclCreateResponse.getResponse("acl")).getId(Acl.ID);

        ActionRequest defaultTemplateContentReq = new ActionRequest(new HashMap(), ctx);
        defaultTemplateContentReq.set(Sco.NAME, fileName);
        defaultTemplateContentReq.set(Sco.TYPE, Sco.TYPE_CONTENT);
        defaultTemplateContentReq.set(Sco.ID, scId);
        defaultTemplateContentReq.set(Sco.SOURCE_ID, fileSco);
        defaultTemplateContentReq.set(Sco.URL, url);

        ActionResponse defaultTemplateContentResp = new ActionResponse();
        ctx.dispatch("sco-update", defaultTemplateContentReq, defaultTemplateContentResp);

        // A non-ok status from sco-update throws, so uploadTemplateContent logs that file and
        // moves on. An ok status without a "sco" entry silently skips the upload.
        if (defaultTemplateContentResp.getStatus().getCode().equalsIgnoreCase("ok")) {

            Map resultMap = defaultTemplateContentResp.getResultMap();

            if (resultMap.containsKey("sco")) {

                Map scoMap = (HashMap) resultMap.get("sco");
                String scoId = scoMap.get("sco-id").toString();

                logger.info("Sco created : sco id : " + scoId);

                Row reqRow = Row.emptyRow();
                reqRow.set(Sco.ID, scoId);
                reqRow.set("optional", true);
                reqRow.set("file", fileName);
                reqRow.set("tempfile", filePath);
                reqRow.set("target-file", fileName);
                reqRow.set("build", true);
                // The upload reads from the template file in place through "tempfile", and is
                // flagged as template content and built immediately.
                reqRow.set("is-template-content", true);

                ActionRequest scoUploadRequest = new ActionRequest(reqRow, ctx);
                ActionResponse scoUploadResponse = new ActionResponse();
                ctx.dispatch("sco-upload", scoUploadRequest, scoUploadResponse);

            }
        } else {

            logger.info("ConsoleManager: Unable to create  content " + fileName);
            throw new Exception("ConsoleManager: Unable to create content " + fileName);
        }
    }

    /**
     * Returns true only when the feature is enabled, the sco is a seminar, and its
     * concurrent-user-per-meeting quota limit is at least the configured threshold. For example,
     * with a threshold of 1000, a limit of 999 gives false and 1000 gives true. Any exception
     * yields false.
     */
    public static boolean isVeryLargeSeminarRoom(Context ctx, Row row){
        try{
            if (!ConfigProperty.enableVeryLargeSeminar){
                return false;
            }
            if (ScoLicenseTypeManager.isSeminar(ctx, row.getId(Sco.ID))){

                Row limitQuota = ACLDAL.getSeminarQuota(ctx, row.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                if (limitQuota.getLong(AclQuota.LIMIT) < ConfigProperty.veryLargeSeminarQuota){
                    return false;
                }
                return true;
            }
         } catch (Exception ee){
            logger.error("exception settings very-large-seminar ", ee);
            return false;
        }
        return false;
    }

}
