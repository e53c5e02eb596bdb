package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.PrincipalDAL;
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
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.NamedWebinarLicenseAllocation;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.PrincipalManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(ScoManager.class);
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
}
