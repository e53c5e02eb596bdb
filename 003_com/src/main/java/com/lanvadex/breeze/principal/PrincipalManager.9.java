package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.RefreshTokenDal;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASEventQueue;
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
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.sco.ScoManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class PrincipalManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
	
	public static long getUserMembersCount(Context ctx, Id groupId) throws Exception {
		return PrincipalDAL.getUserMembersCount(ctx, groupId);
	}
	
	private static class PrincipalNames extends ActionHandler {
		@Override
		public String getName() {
			return "principal-names";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			List<Row> list = new LinkedList<Row>();
			
			Iterator<Row> i = req.getRows().iterator();			
			for (int j = 0; j < req.getCount(Principal.ID); j++) {
				Principal p = new Principal(ctx, i.next());
				Row pi = ctx.fetch(p);
				
				// a logged in caller may only see principals of its own account
				if (ctx.isLoggedIn()) {
					if (pi.getId(Principal.ACCOUNT_ID).getDatabaseId() != ctx.getAccount().getDatabaseId()) {
						throw new StatusException.NoAccess.Denied();
					}
				}								
				list.add(pi);
			}
			resp.add("principal-list", "principal", Rows.getRows(list));
		}
	}
	
	
	private static class PrincipalsDelete extends ActionHandler {
		@Override
		public String getName() {
			return "principals-delete";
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
			return "PRINCIPAL";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			List<Row> principalsToDelete = new ArrayList<Row>();
			boolean accountDeleteMode = ctx.isDeleteAccount();			
			boolean purge = req.contains("purge") && req.getBoolean("purge");
			boolean obfuscate = !purge && req.contains("obfuscate") && req.getBoolean("obfuscate");
			boolean success = true;

			Set primaryGroups = null;
			boolean tryingToDeleteSelf = false;
			Id accountId = null;
			
			Iterator<Row> i = req.getRows().iterator();
			while (i.hasNext()) {
				Id principalId = i.next().getId(Principal.ID);
				Row toBeDeleted = PrincipalDAL.getPrincipalById(ctx, principalId, null);
				if (toBeDeleted.getLong(Principal.IS_PRIMARY) == 1 && !accountDeleteMode) {
					throw new StatusException.Invalid.IllegalOperation("primary-principal-id-selected",4);
				} 									
				principalsToDelete.add(toBeDeleted);
			}
			
			for(Row principalInfo : principalsToDelete)
			{
				Id principalId = principalInfo.getId(Principal.ID);
				accountId = principalInfo.getId(Principal.ACCOUNT_ID);
				if (purge) {
					try{
						ctx.checkPermissions(16384L, principalId);
					}
					catch (Exception ex) {
						logger.warn("Principal purge attempt was dropped due to insufficient rights. " + 
									"User: " + ctx.getUser().getDatabaseId() + " " +
									"Target principal: " + principalId.getDatabaseId());
						throw ex;
					}
				}			

				Principal toBeDeleted = new Principal(principalId);
				if (ctx.isLoggedIn() && toBeDeleted.getDatabaseId() == ctx.getUser().getDatabaseId()) {
					tryingToDeleteSelf = true;
					
				} else {
					boolean refreshWebinarLicenseForGroup = false;

					Rows groups;
					try {
						ctx.beginTrans();

						try {
							//throw exception if lacking appropriate permissions
	
								ctx.checkPermissions(8L, principalId);
								if(ctx.isLimitedAdmin())
									throw new StatusException.NoAccess.Denied();
	
						}catch (Exception e){
							// training managers and delegated admins get a second, narrower check
	
							if (!ctx.isLimitedAdmin() && !ctx.isTrainingManager())
								throw(e);
	
							if(!ctx.isLimitedAdmin()){
								//only iterate through the groups that the training manager created
								Map<String, String[]> params = new HashMap<String, String[]>();
								params.put("group-type",new String[] {req.getString("group-type")});
								ActionResponse trGroups = new ActionResponse();
								ctx.dispatch("principal-list-created-by", new ActionRequest(params, ctx), trGroups);
		
								Object[] grps = (Object[])trGroups.getResultMap().get("principal-list");
		
								boolean isTrainingGroup=false;
								trainingLoop:
								for(Iterator<Row> trainingRows = req.getRows().iterator(); trainingRows.hasNext();){
									ActionRequest rowReq = (ActionRequest)trainingRows.next();
									long pId = rowReq.getLong(Principal.ID);
									for(Object g: grps){
										String gId = (String)((Map) g).get(Principal.ID);
										long rId = Long.parseLong(gId);
										if(rId == pId){
											isTrainingGroup=true;
											break trainingLoop;
										}
									}
									
									if(!isTrainingGroup)
										ctx.checkPermissions(8L, principalId);
								}
		
							}else{
								// delegated admins should only be allowed to delete users if they do not belong to the ADMIN group (or HOSTED-ADMIN for hosted accounts)
								ctx.checkPermissions(4398046511104L, ctx.getAccount());
								
								Row grpAdm = null, grpHostAdm = null;
								try {
								    grpAdm = getGroupByType(ctx, Principal.TYPE_ADMINS, ctx.getAccount());
								    grpHostAdm = getGroupByType(ctx, Principal.TYPE_HOSTED_ADMINS, ctx.getAccount());
								} catch (Exception ex) {
									if (grpAdm == null)
										throw e;
								}
							
								if (isMemberOf(ctx, principalId, grpAdm.getId(Principal.ID)) || (grpHostAdm != null && isMemberOf(ctx, principalId, grpHostAdm.getId(Principal.ID))))
									throw(e);
							}
						}

						if (primaryGroups == null) {
							primaryGroups = PrincipalDAL.getPrimaryGroupsByPrincipalAccount(ctx, principalId);
						}
	
						// clear permissions
						PrincipalDAL.deletePrincipalPermissions(ctx, principalId);
						
						// retrieve group membership and quota (only for primary groups)
						groups = PrincipalDAL.getPrincipalGroups(ctx, principalId);
						Iterator<Row> g = groups.iterator();
						while (g.hasNext()) {
							Row group = g.next();
							try {
								if(primaryGroups.contains(group.getString(Principal.ID)) && !purge){
									long memberCount = PrincipalDAL.getUserMembersCount(ctx, group.getId(Principal.ID));
									QuotaManager.updateQuota(ctx, group.getId(Principal.ID), null, 0, memberCount);
								}
							} catch (StatusException.NoAccess.NoQuota | StatusException.NoData ignored) {
							}
							
							
							//Decrement an available seat for the group
							String parentType = group.getString(Principal.TYPE);
							if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) || 
									parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) || 
									parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)||
									parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) && !AccountUtils.isSku23(ctx, accountId)) {
								ScoManager.addRemoveWebinarLicense(ctx, principalId, group.getId(Principal.ID), accountId,false);	
							}
	
							// event groups: look up the shortcut and drop the event group relation
							try{
								if (group.getString(Principal.TYPE).equals(Principal.TYPE_EVENT_GROUP)) {
									ScoShortcut sh = new ScoShortcut();
									sh.set(ScoShortcut.ACL_ID, principalId);
									sh.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
									ctx.fetch(sh);
	
									// remove the registry
									PrincipalDAL.deleteEventGroupRelation(ctx, principalId);
								}
							} catch (Exception e){
								//NoPermission etc - go on
							}
						}

						if (ctx.isSku23(accountId)) {
                      // Get all the parents for cleanup
                      Map<String, Id> parentsMap = getParentsGroupMap(groups, false);
                      String myWebinarProvisioningGroup = getWebinarProPackHostsGroup().stream()
                              .filter(type -> parentsMap.containsKey(type)).findFirst()
                              .orElse(null);

              if (myWebinarProvisioningGroup != null) {
                          if (!principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
                            ScoManager.removeWebinarLicenseSKU23(ctx, principalId, accountId);
                          } else {
                            refreshWebinarLicenseForGroup = true;
                          }

                      }
                        }
						
					} catch (Exception e) {
						success = false;
						throw e;
					} finally {
						if (success) {
							ctx.commitTrans();
						} else {
							ctx.failTrans();
						}
					}

					Iterator<Row> g = groups.iterator();
					while (g.hasNext()) {
						Row group = g.next();
						GroupMember gm = new GroupMember();
						gm.set(GroupMember.GROUP_ID, group.getId(Principal.ID));
						gm.set(GroupMember.PRINCIPAL_ID, principalId);
						ctx.delete(gm);
						
						try {
							if(primaryGroups.contains(group.getString(Principal.ID)) && !purge){
								long memberCount = PrincipalDAL.getUserMembersCount(ctx, group.getId(Principal.ID));
								QuotaManager.updateQuota(ctx, group.getId(Principal.ID), null, 0, memberCount);
							}
						} catch (StatusException.NoAccess.NoQuota ignored) {
						}
					}

                  if (refreshWebinarLicenseForGroup) {
                          // Refresh the groups members
                          Rows groupsMembers =
                                  PrincipalDAL.getUserMembers(ctx, principalInfo.getId(Principal.ID));
                          Iterator<Row> iter = groupsMembers.iterator();
                          while (iter.hasNext()) {
                              Principal currentPrincipal = new Principal(ctx, iter.next());
                              ScoManager.refreshWebinarLicenseSKU23(ctx,
                                      currentPrincipal.getId(Principal.ID), accountId);
                          }
                  }

					// Remove Self from Membership
					GroupMember gm = new GroupMember();
					gm.set(GroupMember.GROUP_ID, principalId);
					gm.set(GroupMember.PRINCIPAL_ID, principalId);
					ctx.delete(gm);

					if (principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
						// Remove Group Members
						Rows members = PrincipalDAL.getGroupPrincipals(ctx, principalId);
						Iterator<Row> memberIter = members.iterator();
						while (memberIter.hasNext()) {
							Row member = memberIter.next();
							gm = new GroupMember();
							gm.set(GroupMember.GROUP_ID, principalId);
							gm.set(GroupMember.PRINCIPAL_ID, member.getId(Principal.ID));
							ctx.delete(gm);
						}
					}
					
					// Remove any saved refresh tokens for this user
					RefreshTokenDal.deleteTokensForUser(ctx, principalId);
					
					if (success) {
						if (purge) {
							purgePrincipal(ctx, principalId);
						} else if (obfuscate) {
							try{
								if (ConfigProperty.enableWebRTCFeatures) {
									CASEventQueue.sentCASAnalyticsPrincipalEvent(principalInfo.getLong(Principal.ACCOUNT_ID), principalId.getDatabaseId(), "obfuscatePrincipal");
								}
							}
							catch (Throwable th) {
								logger.warn("ignoring error passing obfuscatePrincipal event to CAS", th);
							}
							obfuscatePrincipal(ctx, principalId);
							disablePrincipal(ctx, principalId);
						} else {
							disablePrincipal(ctx, principalId);
						}
					}
					
				}
			}
			
			//Create a delete info response that contains
			//information on the change
			if(req.contains("group-type")){
				ActionRequest filterRequest = new ActionRequest(new HashMap(), ctx);
				filterRequest.set("filter-is-primary",true);
	
				try{
					Row adminGroup = PrincipalDAL.getGroupByType(ctx, req.getString("group-type"), ctx.getAccount(), new Filter(filterRequest));
					long nrAdmins = PrincipalDAL.getUserMembersCount(ctx, adminGroup.getId("principal-id"));
	
					logger.info("Check admins group: Number of admin accounts remaining = " + nrAdmins);
					
					if(tryingToDeleteSelf){
						if(nrAdmins <= 1)	
							resp.add(new org.jdom2.Element("deleteinfo").addContent("warning-delete-self-last-admin"));
						else
							resp.add(new org.jdom2.Element("deleteinfo").addContent("warning-delete-self"));			
					}
				}catch(StatusException.NoData e){
					logger.info("group-type={} not found during {} action", req.getString("group-type"), getName() );
				}
			}			
		}
		
		private void disablePrincipal(Context ctx, Id principalId) throws StatusException, StatusException.Invalid, Exception {
			Principal updatePrincipal = new Principal(principalId);
			updatePrincipal.set(Principal.DISABLED, true);
			ctx.update(updatePrincipal);
		}
		
		private void obfuscatePrincipal(Context ctx, Id principalId) throws StatusException.Invalid, Exception, StatusException {
			Principal updatePrincipal = new Principal(principalId);
			String obfuscatedName = "principal-" + principalId.getDatabaseId();
			updatePrincipal.set(Principal.LOGIN, obfuscatedName);
			updatePrincipal.set(Principal.EXT_LOGIN, obfuscatedName);
			updatePrincipal.set(Principal.NAME, obfuscatedName);
			ctx.update(updatePrincipal);
			
			Rows aclFields = ACLDAL.getFields(ctx, principalId);
			
			Iterator<Row> iterator = aclFields.iterator();
			while (iterator.hasNext()) {
				Row aclField = iterator.next();
				String value = aclField.getString(AclField.VALUE);
				if (StringUtils.isEmpty(value)) {
					continue;
				}
				
				String fieldName = aclField.getString("name");
				if (!ConfigProperty.obfuscateAclFieldNames.contains(fieldName)) {
					continue;
				}
				
				AclField obfuscatedAclField = new AclField(principalId, fieldName);
				obfuscatedAclField.set(AclField.VALUE, obfuscatedName);
				ctx.update(obfuscatedAclField);
			}
			Rows scoShorcuts = ScoDAL.getScoShortcutsByOwner(ctx, principalId, true);
			
			Iterator<Row> scoIterator = scoShorcuts.iterator();
			while (scoIterator.hasNext()) {
				Row sco = scoIterator.next();
				if (StringUtils.isEmpty(sco.getString(Sco.NAME))) {
					continue;
				}
				
				Sco obfuscatedSco = new Sco(sco.getId(Sco.ID));
				obfuscatedSco.set(Sco.NAME, ConfigProperty.obfuscatePrefixForUserFolders + obfuscatedSco.getDatabaseId());
				ctx.update(obfuscatedSco);
			}
			
			PrincipalDAL.obfuscateUserSessions(ctx, principalId, obfuscatedName);
		}

		private void purgePrincipal(Context ctx, Id principalId) throws Exception, StatusException.Invalid, StatusException {
			
			ctx.checkPermissions(16384L, principalId);
			
			long startTime = System.currentTimeMillis();
			PrincipalDAL.purgePrincipal(ctx, principalId);
			AclManager.purgeAcl(ctx, principalId);
			logger.info("Purge Principal " + principalId.getDatabaseId() + " has been purged [" + (System.currentTimeMillis() - startTime) / 1000 + " sec]");
		}
	

	}	
	
	private static class ResetPassword extends ActionHandler {
		@Override
		public String getName() {
			return "reset-password";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 0L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Principal loginTest = new Principal(req);
			loginTest.validate(ctx);

			if (ctx.isLimitedAdmin()) {
				ctx.checkPermissions(65536L, loginTest);
			}
			String passwordKey = SecureHashUtil.getRandomString(12);
			Row principalInfo = null;
			Id principalId = null;
			String email = null; 
			String login = null;
			Id account = null;
		
			try {
				account = ((req.contains(Account.ID)) ? req.getId(Account.ID)
						: ctx.getAccount());
			} catch (Exception e) {  
			}
			
			if (req.contains(Principal.ID)) {
				principalId = req.getId(Principal.ID);
				Principal principal = new Principal(principalId);
				principalInfo = new Principal(ctx, ctx.fetch(principal));
				email = principalInfo.getString(FieldName.AF_EMAIL); // Cache this for sending the link email
				PrincipalDAL.updateUserPasswordKeyByPrincipal(ctx, principalId, passwordKey);				
				sendPasswordResetEmail(ctx, req, loginTest, principalId, principalInfo, passwordKey, account, email);
			
			} else if (req.contains(FieldName.AF_EMAIL)) {
				email = req.getString(FieldName.AF_EMAIL); 
				
				if (account != null) {
					//find the principals with that email in the account
					Rows rows = PrincipalDAL.getPrincipalIdsByEmailAndAccountId(ctx, email, account);
					if (rows.rowCount() > 0) {
						Iterator<Row> iter = rows.iterator();
						while (iter.hasNext()) {
							principalId = iter.next().getId(Principal.ID);
							passwordKey = SecureHashUtil.getRandomString(12);
							if (PrincipalDAL.updateUserPasswordKeyByPrincipal(ctx, principalId, passwordKey) != null) {
								Principal principal = new Principal(principalId);
								//fetch each updated principal
								principalInfo = new Principal(ctx, ctx.fetch(principal));
								sendPasswordResetEmail(ctx, req, loginTest, principalId, principalInfo, passwordKey, account, email);
							}
						}
					}
				}  else {
					logger.info("Could not find Account ID from Context. updateUserPasswordKeyByPrincipal not called.");	
				}
				
				
			} else {
				login = req.getString(Principal.LOGIN);
				
				if (!Mail.validateEmail(login) || !EmailValidator.getInstance().isValid(login)) {
					throw new StatusException.Invalid.Format("email", 0);
				}
				
				if (account != null) {
					principalId = PrincipalDAL.updateUserPasswordKeyByLogin(ctx, login, passwordKey, account);
				}  else {
					logger.info("Could not find Account ID from Context. updateUserPasswordKeyByLogin not called.");	
				}
				if (principalId != null) {
					Principal principal = new Principal(principalId);
					principalInfo = new Principal(ctx, ctx.fetch(principal));
					email = principalInfo.getString(FieldName.AF_EMAIL); // Cache this for sending the link email
				}
				sendPasswordResetEmail(ctx, req, loginTest, principalId, principalInfo, passwordKey, account, email);
			}
			
			Element emailElement = new Element("email");
			emailElement.addContent(email);
			resp.add(emailElement);
		}
	}
}
