package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.ScoDAL;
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
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.RTMPManager;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(ScoManager.class);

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
}
