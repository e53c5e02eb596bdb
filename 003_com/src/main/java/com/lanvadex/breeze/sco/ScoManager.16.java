package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TrainingDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ContentPatcher;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.meeting.MeetingShell;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActivityProgress;
import com.lanvadex.breeze.model.ScoAsset;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.json.JSONObject;

public class ScoManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(ScoManager.class);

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
					Row contentRow2 = TrainingDAL.fetchVirtualClassroomBySco(ctx, scoRow.getId("sco-id"));
					listOfScosForUpdate.add(contentRow2);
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
	
	private static class UpdateContentConversion extends ActionHandler{

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return null;
		}

		public String getName() {
			return "update-content-conversion-progress";
		}

		public int getUpdate() {
			return 0;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			
			Id sco = req.getId(Sco.ID);
			ScoActivityProgress sap = new ScoActivityProgress(sco);
			
			boolean isRemove = false;
			if(req.contains("remove"))
				isRemove = req.getBoolean("remove");
			
			if(isRemove)
				ctx.delete(sap);
			else{
				Long progress = req.getLong("progress");
				sap.set(ScoActivityProgress.PROGRESS, progress.longValue());
				ctx.update(sap);
			}
		}
	}
	
	private static class ReportContentConversion extends ActionHandler{

		public long getAccess() {
			return 0L;
		}

		public String getModuleId() {
			return null;
		}

		public String getName() {
			return "report-content-conversion-progress";
		}

		public int getUpdate() {
			return 1;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			
			Id sco = req.getId(Sco.ID);
			ScoActivityProgress sap = new ScoActivityProgress(sco);
			resp.add("content-conversion-progress", ctx.fetch(sap));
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
            String lastFileValue = filesObject.getString(lastFileName);
            return lastFileValue;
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
}
