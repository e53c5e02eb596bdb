package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TrainingDAL;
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
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.miniclusterwebinar.WebinarRequestHandler;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {	

	private static final Logger logger = LogManager.getLogger(ScoManager.class);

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
		return ((Row) navRows.toList().get(1)).getId(Sco.ID);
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

}
