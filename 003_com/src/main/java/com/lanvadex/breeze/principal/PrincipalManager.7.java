package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.saml.SAMLManager;
import com.lanvadex.breeze.sync.SyncService;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(PrincipalManager.class);

	private static class GroupMembershipUpdate extends ActionHandler {

		public String getName() {
			return "group-membership-update";
		}

		public int getUpdate() {
			return 2;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "PRINCIPAL";
		}
	}

	public static Principal updatePrincipal(Context ctx, ActionRequest req, ActionResponse resp,
			Id accountId, Id everyoneGroupId) throws Exception {
		boolean principalCreated = false;
		Principal principalInfo = null;
		if (!req.contains(Principal.ID)) {
			principalInfo = new Principal(req);
			Acl acl = new Acl();
			acl.set(Acl.PARENT_ID, accountId);

			if (req.contains("training") && req.getBoolean("training"))
				acl.set(Acl.OWNER_PRINCIPAL_ID, PrincipalDAL.getGroupByType(ctx, "8", ctx.getAccount()).getId("principal-id"));

			ctx.update(acl);
			req.set(Principal.ID, acl.getId(Acl.ID));
			principalCreated = true;
		} else {
			Principal existingPrincipal = new Principal(req.getId(Principal.ID));
			String type = null;
			try {
				principalInfo = new Principal(ctx, ctx.fetch(existingPrincipal));
				//fetch the existing principal which requires update
				type = principalInfo.getString(Principal.TYPE);
				if (type != null && type.startsWith("external-")) {
					Set<String> fields = SyncService.getSyncService(ctx).getUserSyncFields();
					Iterator<String> fIter = fields.iterator();
					while(fIter.hasNext())
					{
						String nextManagedField = fIter.next();
						String fieldNameInRequest = nextManagedField;
						String customFieldNameInRequest = "field-id=" + nextManagedField + ",value";
						if (req.contains(customFieldNameInRequest)) {
							fieldNameInRequest = customFieldNameInRequest;
						}
						if(req.contains(fieldNameInRequest) && req.getString(fieldNameInRequest) != null && ((!principalInfo.contains(nextManagedField)) ||
								(!req.getString(fieldNameInRequest).equals(principalInfo.getString(nextManagedField)))) &&
								(!Principal.LOGIN.equals(nextManagedField)) && !(FieldName.AF_EMAIL.equals(nextManagedField) && !req.contains(Principal.LOGIN))) {
							checkExternalUserModPerm(ctx, ctx.getAccount());
							break;
						}
					}
					if(type.equals("external-group") && req.contains(Principal.NAME) && req.getString(Principal.NAME) !=null && !req.getString(Principal.NAME).equals("") &&
							((!principalInfo.contains(Principal.NAME)) || !req.getString(Principal.NAME).equals(principalInfo.getString(Principal.NAME)))){
						// condition to check External user group-title name change
						checkExternalUserModPerm(ctx, ctx.getAccount());
					}
					if(type.equals("external-group") && req.contains(Principal.DESCRIPTION) && req.getString(Principal.DESCRIPTION) !=null && !req.getString(Principal.DESCRIPTION).equals("") &&
							((!principalInfo.contains(Principal.DESCRIPTION)) || !req.getString(Principal.DESCRIPTION).equals(principalInfo.getString(Principal.DESCRIPTION)))){
						// condition to check External user group description change
						checkExternalUserModPerm(ctx, ctx.getAccount());
					}
				}
			} catch (StatusException.NoData e) {
				principalInfo = new Principal(req);
				if (req.contains(Principal.TYPE) && req.getString(Principal.TYPE)
						.startsWith("external-")) {
					checkExternalUserModPerm(ctx, ctx.getAccount());
				}
			}
		}

		Principal principal = new Principal(req);
		if(req.contains("type") && req.getString("type").equals(Principal.TYPE_EVENT_GROUP)) {
			String name = principal.getString(Principal.NAME);
			if (name.length() + req.getString(Sco.ID).length() + 3 >= 60) {
				name = name.substring(0, 59 - (req.getString(Sco.ID).length() + 3)) + " [" + req.getString(Sco.ID) + "]";
			}
			principal.set(Principal.NAME, name);
		}
		principal.set(Principal.ACCOUNT_ID, accountId);
		boolean isPrimary = req.contains(Principal.IS_PRIMARY) ? req.getBoolean(Principal.IS_PRIMARY) :
			(principalInfo.contains(Principal.IS_PRIMARY) && principalInfo.getBoolean(Principal.IS_PRIMARY));

	    if (req.contains(Principal.TYPE)) {
            if (ConfigProperty.strictPrincipalTypeValidation) {
                if (!Principal.isValidType(req.getString(Principal.TYPE))) {
                    throw new StatusException.Invalid.Format(Principal.TYPE, 0);
                }
                boolean isPrimaryType = Principal.isPrimaryType(req.getLong(Principal.TYPE));
                if (isPrimary != isPrimaryType) {
                    throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
                }
            } else {
                if (Principal.primaryTypesList.contains(req.getString(Principal.TYPE))) {
                    isPrimary = true;
                }
            }
        }

		if (req.contains(Principal.TYPE) && isPrimary) {
			try {
				Row primaryGroup = PrincipalDAL.getGroupByType(ctx, req.getString(Principal.TYPE),
						principalInfo.getId(Principal.ACCOUNT_ID));
				boolean isTypePrimary = primaryGroup.getBoolean(Principal.IS_PRIMARY);
				isPrimary = isTypePrimary;
				if(isPrimary && !primaryGroup.getString(Principal.ID).equals(principalInfo.getString(Principal.ID)))
					throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
			} catch (StatusException.NoData e){
				//do nothing
			}
		}
		if(principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
			if (req.contains(Principal.NAME)) {
				principal.set(Principal.LOGIN, principal.getString(Principal.NAME));
			}
			if (!principal.contains(Principal.TYPE) && principalInfo.contains(Principal.TYPE)) {
				principal.set(Principal.TYPE, principalInfo.getString(Principal.TYPE));
			}
			ctx.update(principal);
			if (req.contains("training") && req.getBoolean("training") && !ctx.isSku23()) {
				AclEntry group = new AclEntry();
				group.set(AclEntry.PRINCIPAL_ID, PrincipalDAL.getGroupByType(ctx, Principal.TYPE_COURSE_ADMINS, ctx.getAccount(), null).getString(Principal.ID));
				group.set(AclEntry.ID, principal);
				group.set(AclEntry.PERMISSION, AclEntry.MANAGE);
				ctx.update(group);

				try {
					if (!AccountUtils.isSku23DB(ctx, accountId)) {
						group = new AclEntry();
						group.set(AclEntry.PRINCIPAL_ID, PrincipalDAL.getGroupByType(ctx, Principal.TYPE_NAMED_VC_ADMINS, ctx.getAccount(), null).getString(Principal.ID));
						group.set(AclEntry.ID, principal);
						group.set(AclEntry.PERMISSION, AclEntry.MANAGE);
						ctx.update(group);
					}
				} catch (StatusException.NoData e){
				}
			}
			resp.add("principal", principal);
			return principal;
		}
		if (req.contains(FieldName.AF_FIRST_NAME) && req.contains(FieldName.AF_LAST_NAME)) {
			principal.set(Principal.NAME, TextUtil.getFullName(req.getString(FieldName.AF_FIRST_NAME), req.getString(FieldName.AF_LAST_NAME)));
		} else if (req.contains(FieldName.AF_FIRST_NAME)) {
			principal.set(
					Principal.NAME,
					TextUtil.getFullName(req.getString(FieldName.AF_FIRST_NAME),
							principalInfo.getString(FieldName.AF_LAST_NAME)));
		} else if (req.contains(FieldName.AF_LAST_NAME)) {
			principal.set(
					Principal.NAME,
					TextUtil.getFullName(principalInfo.getString(FieldName.AF_FIRST_NAME),
							req.getString(FieldName.AF_LAST_NAME)));
		} else {
			principal.set(
					Principal.NAME,
					TextUtil.getFullName(principalInfo.getString(FieldName.AF_FIRST_NAME),
							principalInfo.getString(FieldName.AF_LAST_NAME)));
		}

		if (req.contains(FieldName.AF_EMAIL) || req.contains(Principal.LOGIN)) {
			AclField aclField = new AclField();
			aclField.set(AclField.FIELD_ID, FieldName.AF_LOGIN_SAME_AS_EMAIL);
			aclField.set(AclField.ID, accountId);
			try {
				Row loginSameAsEmail = ctx.fetch(aclField);
				if ((loginSameAsEmail.getString(AclField.VALUE)).equals("yes")) {
					String tempEmail = req.getStringValue(FieldName.AF_EMAIL);
					if (!req.contains(FieldName.AF_EMAIL) || "".equals(tempEmail)) {
						req.set(FieldName.AF_EMAIL, req.getString(Principal.LOGIN));
					}
					principal.set(Principal.LOGIN, req.getString(FieldName.AF_EMAIL));
				} else {
					String userLogin = req.getString(Principal.LOGIN);
					if ((userLogin.charAt(0) == ' ') && (userLogin.trim() != userLogin)) {
						throw new StatusException.Invalid.Format(Principal.LOGIN, 0, "leading-space-login", "");
					}
				}
			} catch (StatusException.NoData e) {
				if (req.contains(FieldName.AF_EMAIL)) {
					principal.set(Principal.LOGIN, req.getString(FieldName.AF_EMAIL));
				}
			}
			if (!req.contains(Principal.EXT_LOGIN) && req.contains(Principal.LOGIN)) {
				principal.set(Principal.EXT_LOGIN, req.getString(Principal.LOGIN));
			}
		}
		try {
			if (StringUtils.isBlank(principal.getString(Principal.NAME)) && principal.getString(Principal.TYPE).equals(Principal.TYPE_USER)) {
				principal.set(Principal.TYPE, Principal.TYPE_GUEST);
			}
			ctx.fetch(new User((Id) principal));
			ctx.update(principal);

			if (principal.contains(Principal.LOGIN)) {
				PrincipalDAL.updateShortcutNames(ctx, principal.getId(Principal.ID), principal.getString(Principal.LOGIN));
			}
		} catch (StatusException.NoData e) {
			ctx.update(principal);
			String password = req.contains(User.PASSWORD) ? req.getString(User.PASSWORD) : null;
			if (ConfigProperty.enablePasswordPurging) {
				Map<String, String> ssoDetail = SAMLManager.ssoDetailForAccount(ctx, req);
				if (ssoDetail != null) {
					String ssoDomainName = ssoDetail.get("oktadomain");
					if (SAMLManager.getDomainFromEmailAdress(ssoDomainName) != null) {
						ssoDomainName = SAMLManager.getDomainFromEmailAdress(ssoDomainName);
					}

					if (req.contains(FieldName.AF_EMAIL)) {
						String newUserEmail = req.getString(FieldName.AF_EMAIL);
						if (SAMLManager.getDomainFromEmailAdress(newUserEmail).equalsIgnoreCase(ssoDomainName)) {
							password = null;
							if (req.contains(User.PASSWORD)) {
								req.remove(User.PASSWORD);
								logger.info("Removing/Ignoring password for new SSO User.");
							}
						}
					}
				}
			}
			Row rules = PrincipalDAL.getPasswordRules(ctx, principalInfo.getId(Principal.ACCOUNT_ID));
			if (null != password && !password.startsWith("#V1#")) {
				if (req.contains("password-verify") && !password.equals(req.getString("password-verify"))) {
					throw new StatusException.Invalid.Format(User.PASSWORD, 0);
				}
				validatePassword(ctx, req, rules);
			}
			User user = new User(req);
			user.set(User.ID, principal.getId(Principal.ID));
			Date dateExpiration = getPasswordExpirationDate(ctx, req, rules);
			user.set(User.PASSWORD_EXPIRES, dateExpiration);
			ctx.update(user);
			boolean copyPassToHistory = req.contains("copy-pass-to-history") ? req.getBoolean("copy-pass-to-history") : false;
			if (copyPassToHistory) {
				copyCurrentPasswordToHistory(rules, ctx, user.getId(User.ID));
			}
			if (null != password) {
				req.set(User.PASSWORD, password);
			}
			Row accountPreferences = ctx.fetch(new Preferences(accountId));
			Preferences userPreferences = new Preferences(accountPreferences);
			userPreferences.set(Preferences.ID, principal.getId(Principal.ID));
			ctx.update(userPreferences);
			if (req.contains("send-email") && req.getBoolean("send-email")) {
				Map<String, String> details = new HashMap<String, String>();
				boolean flag = false;
				// Check if its LDAP user or normal user
				if (req.contains("ldap-user-mail-id")) {
					// Its LDAP USER
					flag = true;
					// set the from address to admin mail id
					details.put(FieldName.AF_AD_USER_CREATOR, ConfigProperty.systemEmail);
					// set the admin mail id as sender email.
					details.put(FieldName.AF_AD_USER_EMAIL, ConfigProperty.systemEmail);
					// set the to address to the ldap user mail id.
					details.put(FieldName.AF_AD_EMAIL_TO, req.getString("ldap-user-mail-id"));
					if (req.getString("ldap-user-password") != null) {
						details.put(FieldName.AF_AD_USER_PASSWORD, req.getString("ldap-user-password"));
					}
				} else {
					if (!principal.isNull(FieldName.AF_EMAIL) && principal.getString(FieldName.AF_EMAIL).length() != 0) {
						// Its normal user mail process
						flag = true;
						Row creatorPrincipal = new Principal(ctx, ctx.fetch(new Principal(ctx.getUser())));
						details.put(FieldName.AF_AD_USER_CREATOR, creatorPrincipal.getString(Principal.LOGIN));
						details.put(FieldName.AF_AD_USER_EMAIL, creatorPrincipal.getString(FieldName.AF_EMAIL));
						details.put(FieldName.AF_AD_USER_CREATOR_FULL_NAME, creatorPrincipal.getString(Principal.NAME));
						details.put(FieldName.AF_AD_EMAIL_TO, principal.getString(FieldName.AF_EMAIL));
						details.put(FieldName.AF_AD_USER_PASSWORD, password);
					}
				}
				if (flag) {
					details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.USER_CREATE);
					details.put(FieldName.AF_AD_RICH_TEXT_EMAIL, "true");
					details.put(FieldName.AF_AD_RICH_TEXT_ASSETS, ConfigProperty.webCommonPath + "images/EmailAssets/");
					Row account = ctx.fetch(new Account(accountId));
					details.put(FieldName.AF_AD_ACCOUNT_NAME, account.getString(Account.NAME));
					details.put(FieldName.AF_AD_USER_FULL_NAME, principal.getString(Principal.NAME));
					details.put(FieldName.AF_AD_USER_FIRST_NAME, principal.getString(FieldName.AF_FIRST_NAME));
					details.put(FieldName.AF_AD_USER_LOGIN, principal.getString(Principal.LOGIN));
					details.put(FieldName.AF_AD_ACCOUNT_URL, account.getString(Account.DOMAIN_NAME));

					if (req.contains(GroupMember.GROUP_ID)) {
						for (Row row : req.getRows()) {
							GroupMember group = new GroupMember(row);
							Row groupInfo = ctx.fetch(new Principal(group.getId(GroupMember.GROUP_ID)));
							if (groupInfo.getString(Principal.TYPE).equals(Principal.TYPE_ADMINS)) {
								details.put(FieldName.AF_AD_USER_IS_ADMINISTRATOR, "true");
								break;
							}
						}
					}
					BatchManager.sendEMail(ctx, null, principal.getId(Principal.ID), details, null, null);
				}
			}
		}
		try {
			if (everyoneGroupId == null) {
				Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, accountId);
				everyoneGroupId = everyoneGroupInfo.getId(Principal.ID);
			}
			GroupMember gm = new GroupMember();
			gm.set(GroupMember.PRINCIPAL_ID, principal);
			gm.set(GroupMember.GROUP_ID, everyoneGroupId);
			ctx.update(gm);
		} catch (StatusException.NoData e) {
			logger.error(e.getMessage(), e);
		}
		// set up report permissions
		AclEntry reportPermissions = new AclEntry();
		reportPermissions.set(AclEntry.PRINCIPAL_ID, principal);
		reportPermissions.set(AclEntry.ID, principal);
		reportPermissions.set(AclEntry.PERMISSION, AclEntry.USER_REPORTS);
		ctx.update(reportPermissions);

		if (principalCreated) {
			resp.add("principal", principal);
		}
		return principal;
	}
}
