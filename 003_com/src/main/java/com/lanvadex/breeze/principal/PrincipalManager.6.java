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
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.sync.SyncService;
import java.util.Iterator;
import java.util.Set;

public class PrincipalManager extends ActionDispatcher {

	public static String getUserTypeByPolicy(String eventNewRegistrantsPolicy) {
		if ("full-user".equals(eventNewRegistrantsPolicy)) {
			return Principal.TYPE_USER;
		} else {
			return Principal.TYPE_GUEST;
		}
	}

	private static class TrainingGuestUpdate extends ActionHandler {
		@Override
		public String getName() {
			return "training-guest-update";
		}

		@Override
		public int getUpdate() {
			return 0;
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
			// self registration must be enabled for the account

			Account account = new Account(req);
			Row accountInfo = ctx.fetch(account);
			Account accountInfoWithAclFields = new Account(ctx, accountInfo);

			String selfRegisterEnabled = null;
			try {
				selfRegisterEnabled = accountInfoWithAclFields.getString(FieldName.AF_SELF_REG_ENABLED);
				// Do not throw error if acl_field returns null
			} catch (StatusException e) {
			}
			if (selfRegisterEnabled == null || selfRegisterEnabled.equals("false")) {
				throw new StatusException.NoAccess();
			}

			if (req.contains(FieldName.AF_EMAIL) && !req.contains(Principal.LOGIN)) {
				req.set(Principal.LOGIN, req.getString(FieldName.AF_EMAIL));
			}

			// nothing to do if the request is optional and no password was sent
			if (req.contains("optional") && req.getBoolean("optional") && !req.contains(User.PASSWORD)) {
				return;
			}
			if (!req.getString(User.PASSWORD).equals(req.getString("password-verify"))) {
				throw new StatusException.Invalid.Format(User.PASSWORD, 0);
			}

			Principal p = new Principal(req);
			p.set(Principal.ACCOUNT_ID, account);

			//if the user with the login and password already exists, return it
			try {
				Id user = PrincipalDAL.getUsersByLogin(ctx, p, new User(req)).getRow().getId(User.ID);
				Row userPrincipal = ctx.fetch(new Principal(user));
				resp.add("principal", userPrincipal);

			} catch (StatusException.NoData e) {
				//check if a user without password exists for that login
				Id userId = null;
				try {
					User u = new User();
					u.setNull(User.PASSWORD);
					userId = PrincipalDAL.getUsersByLogin(ctx, p, u).getRow().getId(User.ID);
					req.set(Principal.ID, userId);
					// validate password against password rules before storing it
					Row existingUserRules = PrincipalDAL.getPasswordRules(ctx, account);
					validatePassword(ctx, req, existingUserRules);
					User user = new User();
					user.set(User.ID, userId);
					user.set(User.PASSWORD, req.getString(User.PASSWORD));
					ctx.update(user);	//update user password
				} catch (StatusException.NoData ne) {

				}
				if (userId == null) {

					Acl acl = new Acl();
					acl.set(Acl.PARENT_ID, account); //place it in the account
					ctx.update(acl);
					userId = acl.getId(Acl.ID);
					req.set(Principal.ID, userId);
				}

				req.set(Principal.HAS_CHILDREN, false);
				//set type based on acl field
				String guestPolicy = accountInfoWithAclFields.getString(FieldName.AF_SELF_GUEST_POLICY);
				String type;
				if (guestPolicy == null || guestPolicy.equals("guest")) {
					type = Principal.TYPE_GUEST;
				} else {
					type = Principal.TYPE_USER;
				}
				req.set(Principal.TYPE, type);
				if (!req.contains(FieldName.AF_EMAIL)) {
					//if email is not specified then login is the default
					req.set(FieldName.AF_EMAIL, req.getString(Principal.LOGIN));
				}

				// validate password against password rules
				Row rules = PrincipalDAL.getPasswordRules(ctx, account);
				validatePassword(ctx, req, rules);

				updatePrincipal(ctx, req, resp, account, null);
			}
		}

	}

	/**
	 * Update the user's parent to the manager. If the manager or the user is external and
	 * x-manager is a synced field, the calling user needs the permission to modify external users.
	 *
	 */
	private static class UserManagerUpdate extends ActionHandler {
		@Override
		public String getName() {
			return "user-manager-update";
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
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Set managedFields = null;
			Principal manager = new Principal();
			manager.set(Principal.ID, req.getString("manager-id"));
			try {
				Row managerInfo = ctx.fetch(manager);
				if (managerInfo.getString("type").startsWith("external-")) {
					managedFields = SyncService.getSyncService(ctx).getUserSyncFields();
					if (managedFields.contains("x-manager"))
						checkExternalUserModPerm(ctx, ctx.getAccount());
				}
			} catch (StatusException.NoData e) {
				// do nothing
				}

			Principal user = new Principal();
			user.set(Principal.ID, req.getId(Principal.ID));
			Row userInfo = ctx.fetch(user);

			if (userInfo.getString("type").startsWith("external-")) {
				if (managedFields == null)
					managedFields = SyncService.getSyncService(ctx).getUserSyncFields();

				if (managedFields.contains("x-manager"))
					checkExternalUserModPerm(ctx, ctx.getAccount());
			}

			Acl acl = new Acl(req.getId(Principal.ID));
			Principal principal = new Principal(req.getId("manager-id"));
			try {
				ctx.checkPermissions(8L, acl);
			} catch (Exception e) {
				if(ctx.isLimitedAdmin()) {
					ctx.checkPermissions(8796093022208L, ctx.getAccount());
				} else {
					throw e;
				}
			}
			if (AclManager.isChildAcl(ctx, acl, principal)) {
				//we need new status code for this
				throw new StatusException.Invalid.IllegalParent(Principal.ID, 4);
			}
			acl.set(Acl.PARENT_ID, principal);
			ctx.update(acl);
		}

	}

	/**
	 * Associates principals to team members.
	 * Kind of like user-manager-update but instead of updating only one parent id,
	 * it updates the parent ID of every principal in the request rows.
	 * Since a child principal can be an external user, when 'x-manager' is a synced field
	 * the calling user needs the permission to modify external users.
	 *
	 */
	private static class TeamMembershipUpdate extends ActionHandler {
		@Override
		public String getName() {
			return "team-membership-update";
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
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Principal manager = new Principal();
			manager.set(Principal.ID, req.getString("manager-id"));

			Set managedFields = null;
			try {
				Row principalInfo = ctx.fetch(manager);
				if (principalInfo.getString("type").startsWith("external-")) { // is it the external type?
					managedFields = SyncService.getSyncService(ctx).getUserSyncFields();
					if (managedFields.contains("x-manager"))
						checkExternalUserModPerm(ctx, ctx.getAccount());
				}
			} catch (StatusException.NoData e) {
				// do nothing
			}

			for (Iterator i = req.getRows().iterator(); i.hasNext(); ) {
				Row row = (Row) i.next();
				Principal nextPrincipal = new Principal();
				nextPrincipal.set(Principal.ID, row.getId(Principal.ID));
				Row nextPrincipalInfo = ctx.fetch(nextPrincipal);
				if(nextPrincipalInfo.getString("type").startsWith("external-")) {
					if (managedFields == null)
						managedFields = SyncService.getSyncService(ctx).getUserSyncFields();
					if(managedFields.contains("x-manager"))
						checkExternalUserModPerm(ctx, ctx.getAccount()); // external user modification permission required if the field is mapped
				}
				Acl acl = new Acl(row.getId(Principal.ID));
				try {
					ctx.checkPermissions(8L, acl);
				} catch(Exception e) {
					if(ctx.isLimitedAdmin()) {
						ctx.checkPermissions(8796093022208L, ctx.getAccount());
					} else {
						throw e;
					}
				}
				if (AclManager.isChildAcl(ctx, acl.getId(Acl.ID), manager)) {
					//we need new status code for this
					throw new StatusException.Invalid.IllegalParent(Principal.ID, 4);
				}
				acl.set(Acl.PARENT_ID, manager);
				ctx.update(acl);
			}
		}
	}

	/**
	 * Updates a principal without an everyone group id.
	 */
	public static Principal updatePrincipal(Context ctx, ActionRequest req, ActionResponse resp, Id accountId)
			throws Exception {
		return updatePrincipal(ctx, req, resp, accountId, null);
	}
}
