package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.RefreshTokenDal;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.PrincipalTOS;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.timezone.TimezoneManager;
import java.util.Date;
import java.util.GregorianCalendar;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher
{
	private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
	
	private static class PrincipalListCreatedBy extends ActionHandler
	{
		public String getName()
		{
			return "principal-list-created-by";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id	account;
			
			account = ctx.getAccount();
			// The permission checked depends on whether the permission-list feature is disabled
			// for the account.
			if (FeatureManager.isDisabled(account, AccountFeature.FEATURE_PERMISSION_LIST)) {
				ctx.checkPermissions(8L, account);
			} else {
				ctx.checkPermissions(134217728L, account);
			}
			String groupType = req.getString("group-type");
			Row group;
			// Course admins may be named by their type or by that type's enum value as a string.
			boolean isCourseAdmin = groupType.equals(Principal.TYPE_COURSE_ADMINS) || groupType.equals(Principal.ENUM_TYPE.getEnumValue(Principal.TYPE_COURSE_ADMINS) + "");

			// On this SKU, course-admin requests resolve to the training pro pack users group
			// instead.
			if(ctx.isSku23() && isCourseAdmin){
				group = getGroupByType(ctx, Principal.TYPE_TRAINING_PRO_PACK_USERS, account);
			}else{
				group = getGroupByType(ctx, groupType, account);
			}
			resp.add("principal", group);
			
			Id group_id = group.getId("principal-id");
			resp.add("principal-list", "principal", PrincipalDAL.getPrincipalListCreatedBy(ctx, group_id, new Filter(req)));
			
		}
	}

	private static class PrincipalListByField extends ActionHandler
	{
		public String getName()
		{
			return "principal-list-by-field";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id	id;
			
			id = ctx.getAccount();
			if (FeatureManager.isDisabled(id, AccountFeature.FEATURE_PERMISSION_LIST)) {
				ctx.checkPermissions(8L, id);
			} else {
				ctx.checkPermissions(134217728L, id);
			}
			// Hidden principals are filtered out unless the caller sets this flag.
			if (!req.contains("filter-out-is-hidden")) {
				req.set("filter-out-is-hidden", true);
			}
			resp.add("principal-list", "principal", PrincipalDAL.getPrincipalListByField(ctx, id, req.getString(AclField.VALUE), new Filter(req)));
		}
	}

	private static class PrincipalTree extends ActionHandler
	{
		public String getName()
		{
			return "principal-tree";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id	account, principal;
			
			account = ctx.getAccount();
			if (ctx.isLoggedIn() && ctx.getAccount().getDatabaseId() == account.getDatabaseId()) {
				principal = new Principal(req).getId(Principal.ID);
				resp.add("principal-tree", "principal", PrincipalDAL.getPrincipalTree(ctx, principal, account, new Filter(req)));
			} else {
				throw new StatusException.NoAccess.NotAvailable();
			}
		}
	}

	private static class UserNav extends ActionHandler
	{
		public String getName()
		{
			return "user-nav";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Principal	principal;
			
			principal = new Principal(req);
			ctx.checkPermissions(2L, principal);
			resp.add("user-nav", "user", PrincipalDAL.getUserNav(ctx, principal));
		}
	}

	private static class UserUpdatePwd extends ActionHandler
	{
		public String getName()
		{
			return "user-update-pwd";
		}

		public int getUpdate()
		{
			return 0;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Row			rowPr;
			Date		dateExpires;
			String		passwordSalt, clearPassword, hashedPassword;
			GregorianCalendar	gc;
			User		user;
			int			updates;
			Principal	principal;
			
			Row rules = null;
			
			// With a password key the user is found by that key, as in a reset. Otherwise the user
			// is identified by User.ID in the request.
			if (req.contains(User.PASSWORD_KEY)) {
				if (!req.getString(User.PASSWORD).equals(req.getString("password-verify"))) {
					throw new StatusException.Invalid.Format(User.PASSWORD, 0);
				} else {
					String passwordKey = req.getString(User.PASSWORD_KEY);
					
					rules = PrincipalDAL.getPasswordRulesByPasswordKey(ctx, passwordKey, ctx.getAccount());	
					//Check whether password satisfies the License-Administrator's rules.
					validatePassword(ctx, req, rules);
					//get a password expiration date per lic admin rules
					dateExpires = getPasswordExpirationDate(ctx, req, rules);
					
					clearPassword = req.getString(User.PASSWORD);
					passwordSalt = User.getPasswordSalt();
					hashedPassword = User.hashPassword(clearPassword, passwordSalt);
					
					//copy the old pasword to history
					Row row = PrincipalDAL.getUsersByPasswordKey(ctx, passwordKey, ctx.getAccount());
					// This must run before updateUserPasswordFromKey so the outgoing password, not
					// the new one, goes to history.
					copyCurrentPasswordToHistory(rules, ctx, row.getId(User.ID));
					
					updates = PrincipalDAL.updateUserPasswordFromKey(ctx, clearPassword, hashedPassword, passwordSalt, req.getString(User.PASSWORD_KEY), dateExpires, ctx.getAccount());
			
					// Zero updated rows means the key matched no user.
					if (updates == 0) {
						throw new StatusException.NoData();
					}
					// The user's lock-out state is cleared after the password is stored. Refresh
					// tokens are disabled only when persistent cookies are configured and the
					// account has not disabled persistent sessions.
					removeSuspensionOnPasswordReset(ctx, row.getId(User.ID));
					if(ConfigProperty.persistentCookie && !FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FEATURE_PERSISTENT_SESSION)) {
						RefreshTokenDal.disableTokensForUser(ctx, row.getId(User.ID));
					}
				}
			} else {	
					
				user = new User(req);
				try {
					 					
					// Attempts are counted and possibly refused before any password or permission
					// check. An exception here aborts the change.
					ctx.dispatch("track-change-password-attempts", req, resp);
					 
					String PASSWORD_VERIFY = "password-verify";
					String PASSWORD_OLD = "password-old";
					principal = new Principal(user.getId(User.ID));
					rowPr = ctx.fetch(principal);
					if(!ConfigProperty.externalUserPasswordChange && Principal.TYPE_EXTERNAL_USER.equals(rowPr.getString(Principal.TYPE))){
						checkExternalUserModPerm(ctx, rowPr.getId(Principal.ACCOUNT_ID));
					}
					principal.set(Principal.ACCOUNT_ID, rowPr.getId(Principal.ACCOUNT_ID));
					principal.set(Principal.LOGIN, rowPr.getString(Principal.LOGIN));
					boolean isAdmin = false;
					//check for permissions on the user
					try {
						// Both checks on the target user's account must pass for the caller to
						// count as admin. A limited admin can instead qualify through the check on
						// the current account below.
						ctx.checkPermissions(8L, rowPr.getId(Principal.ACCOUNT_ID));
						ctx.checkPermissions(65536L, rowPr.getId(Principal.ACCOUNT_ID));
						//since it didn't exception out, then the user is an admin
						isAdmin = true;
					} catch (StatusException.NoAccess e) {
						if (ctx.isLimitedAdmin()) {
							// if the user is an admin for the current account,
							// we will bypass password requirement.
							try {
								ctx.checkPermissions(65536L, ctx.getAccount());
								isAdmin = true;
							} catch (Exception ex) {
								isAdmin = false;
							}
							logger.info("User is admin - " + isAdmin);
						}
					}
					/*
					Old password has been entered or the caller is not an admin.
					Confirm that old password matches.
					*/
					if (req.contains(PASSWORD_OLD) || !isAdmin) {
						if (req.contains(PASSWORD_OLD)) {
							// A logged-in caller supplying an old password may only change their
							// own password.
							if (ctx.isLoggedIn() && ctx.getUser() != null && ctx.getUser().getDatabaseId() != user.getId(User.ID).getDatabaseId()) {
								throw new StatusException.NoAccess.NoLogin();
							}
							User currentUser = new User(user.getId(User.ID) );
							currentUser.set(User.PASSWORD, req.getString(PASSWORD_OLD));
							if (PrincipalDAL.getUsersByLogin(ctx, principal, currentUser).rowCount() == 0) {
								throw new StatusException.Invalid.Format(PASSWORD_OLD, 0);
							}
						} else {
							if (ctx.getUser() != null && ctx.getUser() != user.getId(User.ID)) {
								throw new StatusException.NoAccess();
							}
							throw new StatusException.Invalid.Format(PASSWORD_OLD, 0);						
						}
					}
		
					//if the password-verify and password don't match, then show failed.
					if (!user.getString(PASSWORD_VERIFY).equals(user.getString(User.PASSWORD))) {
						//we only want to generate a new password if we are returning an exception
						if(!req.contains("user_login") || !req.getBoolean("user_login")) {
							// When password and verify differ and the request doesn't set
							// user_login to true, the current transaction is failed and a new one
							// is begun. The user's password is replaced with the hash of a
							// generated password under a new salt and committed before the
							// exception is thrown, so the old password stops working.
							ctx.failTrans();
							
							ctx.beginTrans();
							//regenerate a new PASSWORD_SALT and PASSWORD
							String salt = User.getPasswordSalt();
							user.set(User.PASSWORD_SALT, salt);
							
							//Generate a fake password on the fly
							String newFakePassword = generatePassword(ctx, req, resp);
							//now hash the salt with the fake password
							String hashed = User.hashPassword(newFakePassword, salt);
							
							user.set(User.PASSWORD, hashed);
							ctx.update(user);
							
							ctx.commitTrans();
						}
						throw new StatusException.Invalid.Format(User.PASSWORD, 0);
					}
					
					rules = PrincipalDAL.getPasswordRules(ctx, rowPr.getId(Principal.ACCOUNT_ID));
					validatePassword(ctx, req, rules);
					dateExpires = null;
					if (req.contains(User.PASSWORD_EXPIRES)) {
						dateExpires = req.getDate(User.PASSWORD_EXPIRES);
					}
					// The rule's day limit applies when a date was requested or the request has no
					// expiry field. The result is the earlier of the two. With a 90-day rule, a
					// request for 120 days out gives now + 90, and a request for 30 days keeps 30.
					if (((dateExpires != null) ||  !user.contains(User.PASSWORD_EXPIRES)) 
						&& !rules.isNull(FieldName.AF_PWD_DAYS_TO_EXPIRE)) {
						long daysToExpire = rules.getLong(FieldName.AF_PWD_DAYS_TO_EXPIRE);
						gc = new GregorianCalendar();
						gc.setTime(ctx.getDate());
						gc.add(GregorianCalendar.DAY_OF_MONTH, (int)daysToExpire);
						
						if (dateExpires == null || gc.getTime().before(dateExpires)) {
							dateExpires = gc.getTime();
						}
					}
					user.set(User.PASSWORD_EXPIRES, dateExpires);
				} catch (StatusException.NoData ep) {
					logger.info("XXX - ");		
				}
				// History is copied before the new hash is written, otherwise the new password
				// would be recorded. When rules is still null, nothing is copied.
				copyCurrentPasswordToHistory(rules, ctx, req.getId(User.ID));
				
				String salt = User.getPasswordSalt();
				user.set(User.PASSWORD_SALT, salt);
				// User.PASSWORD still holds the clear text from the request at this point. It is
				// replaced by its salted hash before the update.
				String hashed = User.hashPassword(user.getString(User.PASSWORD), salt);
				user.set(User.PASSWORD, hashed);
				ctx.update(user);
				
				removeSuspensionOnPasswordReset(ctx, user.getId(User.ID));
				
				if(ConfigProperty.persistentCookie && !FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FEATURE_PERSISTENT_SESSION)) {
					RefreshTokenDal.disableTokensForUser(ctx, user.getId(User.ID));
				}
			}
		}
	}
	
	/**
	 * Returns the earlier of the requested date and now plus the rule's days. Returns null when
	 * neither is present.
	 */
	private static Date getPasswordExpirationDate(Context ctx, ActionRequest req, Row rules) throws StatusException.Invalid, Exception
	{
		Date dateExpires = null;
		
		if (req.contains(User.PASSWORD_EXPIRES)) {
			dateExpires = req.getDate(User.PASSWORD_EXPIRES);
		}
		if (!rules.isNull(FieldName.AF_PWD_DAYS_TO_EXPIRE)) {
			long daysToExpire = rules.getLong(FieldName.AF_PWD_DAYS_TO_EXPIRE);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(ctx.getDate());
			gc.add(GregorianCalendar.DAY_OF_MONTH, (int)daysToExpire);
			
			if (dateExpires == null || gc.getTime().before(dateExpires)) {
				dateExpires = gc.getTime();
			}
		}
			
		return dateExpires;
	}
	
	/**
	 * Copies only when rules is non-null and holds a non-null tracked-count value. Otherwise this
	 * does nothing.
	 */
	private static void copyCurrentPasswordToHistory(Row rules, Context ctx, Id id)
	throws StatusException.Invalid, Exception
	{
		if (rules != null && rules.contains(FieldName.AF_PWD_NUMBER_TRACKED)) {
			String pwdNum = rules.getString(FieldName.AF_PWD_NUMBER_TRACKED);
			if (pwdNum != null) {
					PrincipalDAL.copyCurrentPasswordToHistory(ctx, id);
			}
		}
	}

	private static class CheckIfAttackSuspected extends ActionHandler
	{
		public String getName()
		{
			return "check-if-attack-suspected";
		}

		public int getUpdate()
		{
			return 2;
		}
		
		public long getAccess()
		{
			return 5L;
		}

		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			
			User user  = new User(req);
			
			// A logged-in caller naming a different user id gets the calling user suspended, then
			// is refused.
			if (ctx.isLoggedIn() && ctx.getUser() != null && ctx.getUser().getDatabaseId() != user.getId(User.ID).getDatabaseId()) {
				lockMaliciousUser(ctx);
				throw new StatusException.NoAccess.NoLogin();
			}
		}
		
	}

	/**
	 * Suspends the calling user from ctx.getUser(), not the user named in the request.
	 */
	private static void lockMaliciousUser(Context ctx) throws Exception
	{
		
		AclField field = new AclField(ctx.getUser(), FieldName.AF_USER_SUSPENDED);
		field.set(AclField.VALUE, true);
		ctx.update(field);
				
		LoginSuspensionHelper loginSuspensionHelper = new LoginSuspensionHelper(ctx, ctx.getUser());
		loginSuspensionHelper.lockMaliciousUser(ctx);
		
	}
	
	private static class TrackChangePasswordAttempts extends ActionHandler
	{
		public String getName()
		{
			return "track-change-password-attempts";
		}

		public int getUpdate()
		{
			return 0;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// Counter and suspension writes go through this separate context rather than ctx. It
			// is closed in the finally block on every path, including when an exception is
			// rethrown.
			Context changePasswordAtteptsCtx = new Context("change-password-attempts-ctx");
			try
			{
				User currentUser = new User(req.getId(User.ID));
				Row userRow = ctx.fetch(currentUser);
				
				// Once the attempt counter reaches the configured limit, the counter is not
				// incremented further. The call is refused unless the lock-out period has passed.
				if(userRow.getLong(User.CHANGE_PASSWORD_ATTEMPTS) >= ConfigProperty.changePasswordAttemptsBeforeSessionTermination)
				{
					// The lock-out period is in minutes, so 15 becomes 15 * 60 * 1000 = 900000 ms.
					// A period of zero or less means the call is always refused once the limit is
					// reached.
					long cooldownInMillis = ConfigProperty.passwordResetLockOutPeriod * 60 * 1000;
					boolean throwException = true;
					if (cooldownInMillis > 0) {
						AclField suspendedField = new AclField(currentUser.getId(User.ID), FieldName.AF_PWD_SUSPENDED_TIME);
						try {
							Row suspendedTimeRow = ctx.fetch(suspendedField);
							Date suspendedAt = suspendedTimeRow.getDate(AclField.VALUE);
							Date now = ctx.getDate();
							long suspendedForInMillis = (now.getTime() - suspendedAt.getTime()); 
							// Only after the period has passed are the counter reset to 0 and the
							// suspended-time field deleted. This call then proceeds without being
							// counted.
							if(suspendedForInMillis > cooldownInMillis)
							{
								currentUser.set(User.CHANGE_PASSWORD_ATTEMPTS, 0L);
								changePasswordAtteptsCtx.update(currentUser);
								changePasswordAtteptsCtx.delete(suspendedField);
								throwException = false;
							}
						} catch (StatusException.NoData e) {
							// With no suspended-time field yet, the current time is stored as the
							// start of the lock-out and the call is still refused.
							suspendedField.set(AclField.VALUE, new Date());
							changePasswordAtteptsCtx.update(suspendedField);
						}
					}
					if(throwException) {
						throw new StatusException.NoAccess.NoLogin();
					}
				}
				else
				{
					userRow.set(User.CHANGE_PASSWORD_ATTEMPTS, userRow.getLong(User.CHANGE_PASSWORD_ATTEMPTS)+1);
					changePasswordAtteptsCtx.update(new User(userRow));
				}
			}
			catch (Exception e)
			{
				logger.error("Exception thrown at an attempt to change password", e);
				throw e;
			}
			finally
			{
				if(changePasswordAtteptsCtx != null)
				{
					changePasswordAtteptsCtx.close();
				}
			}
		}
	}
	
	private static void removeSuspensionOnPasswordReset(Context ctx, Id userId) throws Exception
	{
		// The account falls back to the context's account when the principal has none or reading
		// it throws Invalid.
		Row principal = ctx.fetch(new Principal(userId));
		//retrieve user's login
		String login = principal.getString(Principal.LOGIN);
		//retrieve user's account
		Id accountId = null;
		try
		{
			accountId = principal.getId(Principal.ACCOUNT_ID);
			if(accountId == null)
			{
				accountId = ctx.getAccount();
			}
			
		}
		catch (StatusException.Invalid ie)
		{
			accountId = ctx.getAccount();
		}
		//retrieve user's credentials
		Row row = PrincipalDAL.getUserByLoginNoPass(ctx, login, accountId);
		//remove suspension if any
		User user = new User(row.getId(User.ID));
		// Login and change-password counters and timeouts are cleared on every reset. The
		// suspended flag is written only when it is currently set.
		user.set(User.LOGIN_ATTEMPTS, 0L);
		user.set(User.CHANGE_PASSWORD_ATTEMPTS, 0L);
		user.setNull(User.LOGIN_ATTEMPT_TIMEOUT);
		user.setNull(User.UNLOCK_DATE);
		if(isUserSuspended(ctx, row.getId(User.ID)))
		{
			AclField field = new AclField(row.getId(User.ID), FieldName.AF_USER_SUSPENDED);
			field.set(AclField.VALUE, false);
			ctx.update(field);
		}
		ctx.update(user);
	}

	private static class PrincipalInfo extends ActionHandler
	{
		public String getName()
		{
			return "principal-info";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Principal			principal;
			Acl					aclId;
			Row					principalRow, aclRow;
			Row					m;
			
			principal = new Principal(req);
			principalRow = ctx.fetch(principal);
			Principal    account;

			// A training manager asking with training set to true skips all permission checks
			// below.
			if(req.contains("training") && req.getBoolean("training") && ctx.isTrainingManager(false)) {
				logger.info("Allowing training manager " + ctx.getUserDesc() + " to view principal " + principal);
			} else {
				try {
					ctx.checkPermissions(4L, principal);
					// A limited admin viewing someone other than themselves needs an extra
					// account-level permission.
					if (ctx.isLimitedAdmin() && ctx.getUser().getDatabaseId() != principal.getId(Principal.ID).getDatabaseId()) {
						ctx.checkPermissions(68719476736L, ctx.getAccount());
					}
				} catch (Exception e) {
						// Fallback checks run only when the first check fails. If none pass, the
						// original exception is rethrown.
						try {
							ctx.checkPermissions(72057594037927936L, principal);
						} catch (Exception ee) {
							if (ctx.isLimitedAdmin()) {
								ctx.checkPermissions(68719476736L, ctx.getAccount());
							} else {
								throw e;
							}
						}
				}
			}
			Principal p = new Principal(ctx, principalRow);
			p.contains("");
			resp.add("principal", p);
			
			//only a user would have contact info
			if (!principalRow.getBoolean(Principal.HAS_CHILDREN)) {
				resp.add("contact", PrincipalDAL.getContactInfo(ctx,principalRow.getId(Principal.ID)));
			}
			
			//only a user would have a time zone
			if (!principalRow.getBoolean(Principal.HAS_CHILDREN)) {

				req.set("sort0-display-seq", "asc");
				// Preferences are looked up by the request's principal id. The time zone name is
				// looked up in the language from those preferences.
				Preferences p1 = new Preferences(req.getId(Principal.ID));
				Row r1 = ctx.fetch(p1);
				
				EnumTimeZone newTimeZoneRow = new EnumTimeZone();
				newTimeZoneRow.set(EnumTimeZone.TIME_ZONE_ID, r1.getString(EnumTimeZone.TIME_ZONE_ID));
				newTimeZoneRow.set(EnumTimeZone.LANG_ID, Preferences.getLangId(r1.getString(Preferences.LANG)));
				
				Row r2 = ctx.fetch(newTimeZoneRow);
				
				String timezone_name = r2.getString(EnumTimeZone.NAME);
				String javaId = r2.getString(EnumTimeZone.JAVA_ID);
				String timezoneOffset = TimezoneManager.getOffset(javaId); 
				// The offset is prefixed to the zone name with a space between them.
				timezone_name = timezoneOffset + " " + timezone_name;
				resp.add("preferences", r1);
				
				Row timeZoneNameInfo = Row.emptyRow();
				timeZoneNameInfo.set("time-zone-name", timezone_name);
				resp.add("time-zone-name-info", timeZoneNameInfo);
			}

			//add manager info
			aclId = new Acl(principal.getId(Principal.ID));
			aclRow = ctx.fetch(aclId);
			// The manager is the ACL parent. When it can't be fetched, no manager element is
			// added.
			account = new Principal(aclRow.getId(Acl.PARENT_ID));
			try {
				m = ctx.fetch(account);
				m.contains("");
				resp.add("manager", new Principal(ctx, m));
			} catch (StatusException.NoData ep) {
			}
			// The TOS element is added only when this feature reports disabled for the principal's
			// account. A missing TOS row is skipped.
			if (FeatureManager.isDisabled(principalRow.getId(Principal.ACCOUNT_ID), AccountFeature.FEATURE_PRINCIPAL_TOS_DISABLED)) {
				try {
					Row principalTos = ctx.fetch(new PrincipalTOS(principal.getId(Principal.ID)));
					resp.add("principal-tos", new PrincipalTOS(principalTos));
				} catch (StatusException.NoData ep) {
				}
			}
		}
	}


}
