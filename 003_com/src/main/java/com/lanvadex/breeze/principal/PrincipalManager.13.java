package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountPermission;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.User;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {
	private static final Logger logger = LogManager
			.getLogger(PrincipalManager.class);

	
	public static Row getGroupByTypeNoThrow(Context ctx, String type,
			Id account) throws Exception {
		try {
			return PrincipalDAL.getGroupByType(ctx, type, account);
		} catch (StatusException.NoData e) {
		}
		return null;
	}

	/**
	 * Checks if a group of the given type exists in the account
	 */
	public static boolean checkGroupExistsByType(Context ctx, String type,
			Id account) throws Exception {
		try {
			PrincipalDAL.getGroupByType(ctx, type, account);
			return true;
		} catch (StatusException.NoData e) {

		}
		return false;
	}

	public static Rows getGroupsByType(Context ctx, String type, Id account)
			throws Exception {
		return PrincipalDAL.getGroupsByType(ctx, type, account);
	}

	public static long getLimitedAdminPermissions(Context ctx) throws Exception {
		Row permissions = PrincipalDAL.getLimitedAdminPermissions(ctx);
		return permissions.getLong("permissions-granted");
	}

	/**
	 * Stores the granted permission bits of the Limited Administrator role
	 * for the current account.
	 */
	public static void updateLimitedAdministratorPermissions(Context ctx,
			long granted) throws Exception {
		AccountPermission ap = new AccountPermission();
		ap.set(AccountPermission.ACCOUNT_ID, ctx.getAccount());
		ap.set(AccountPermission.PERMISSION_ID, "23");
		ap.set(AccountPermission.GRANTED, granted);
		ap.set(AccountPermission.DENIED, 0L);
		ap.set(AccountPermission.NAME, "Limited Administrator");
		ctx.update(ap);
		ctx.clearPermissionCache();
	}

	public static boolean isMemberOf(Context ctx, Id principal, Id group)
			throws Exception {
		return PrincipalDAL.isMemberOf(ctx, principal, group);
	}

	private static class SetAllPrincipalsToInternal extends ActionHandler {

		@Override
		public String getName() {
			return "set-principals-to-internal";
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
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			new Principal(req);
			checkExternalUserModPerm(ctx, ctx.getAccount());
			PrincipalDAL.changeExternalGroupsToInternal(ctx);
			PrincipalDAL.changeExternalUsersToInternal(ctx);
		}

	}

	/**
	 * Import a guest list
	 * 
	 * @throws StatusException.Invalid.Range
	 */
	private static class GuestImport extends ActionHandler {

		@Override
		public String getName() {
			return "guest-import";
		}

		@Override
		public int getUpdate() {
			return 2;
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
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {

			Id sco = req.getId(Sco.ID);
			ctx.checkPermissions(8L, sco);

			Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(sco)));
			Id account = scoInfo.getId(Account.ID);

			String permissionId = req.contains(AclEntry.PERMISSION) ? req
					.getString(AclEntry.PERMISSION) : null;
			List<Row> badData = new ArrayList<Row>();
			List<String> emails = new ArrayList<String>();

			Map<String, String> firstNames = new HashMap<String, String>();
			Map<String, String> lastNames = new HashMap<String, String>();

			final int maxErrorsReported = 10; /*
											 * limit on collected bad data
											 */

			if (req.contains("guest-emails")) {
				StringTokenizer tokens = new StringTokenizer(req
						.getString("guest-emails"), "\t,");
				while (tokens.hasMoreElements()) {
					String email = tokens.nextToken().trim();
					if (email.length() == 0)
						continue;

					if (email.length() > 60) {
						throw new StatusException.Invalid.Range(
								"login", 0, 1, 60);
					}

					if (!Mail.validateEmail(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", email));
						continue;
					}
					if (!EmailValidator.getInstance().isValid(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", email));
					} else {
						emails.add(email);
					}
				}

				if (emails.size() == 0 && badData.size() > 0) {
					resp.add("invalid-data", "row", Rows.getRows(badData));
					throw new StatusException.Invalid.Format("errorlist", 0);
				} else if (emails.size() == 0) {
					/* if all lines are empty */
					throw new StatusException.Invalid.Range("guest-emails", 0,
							1, 10000);
				}
			} else if (req.contains("guest-details")) {
				String guestDetailsArray[] = req.getString("guest-details")
						.split("\\|");

				for (int i = 0; i < guestDetailsArray.length; ++i) {
					String guestDetails = guestDetailsArray[i].trim();
					if (0 == guestDetails.length())
						continue;

					String guestDetailsToken[] = guestDetails.split(",");

					if (3 != guestDetailsToken.length) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", guestDetails));
						continue;
					}

					String firstname = guestDetailsToken[0].trim();
					String lastname = guestDetailsToken[1].trim();
					String email = guestDetailsToken[2].trim();

					if (email.length() == 0)
						continue;

					if (email.length() > 60) {
						throw new StatusException.Invalid.Range(
								"login", 0, 1, 60);
					}

					if (!Mail.validateEmail(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", guestDetails));
						continue;
					}

					if (!EmailValidator.getInstance().isValid(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", guestDetails));
					} else {
						emails.add(email);
						if (firstname.length() > 0)
							firstNames.put(email, firstname);
						if (lastname.length() > 0)
							lastNames.put(email, lastname);
					}
				}

				if (emails.size() == 0 && badData.size() > 0) {
					resp.add("invalid-data", "row", Rows.getRows(badData));
					throw new StatusException.Invalid.Format("errorlist", 0);
				} else if (emails.size() == 0) {
					/* if all lines are empty */
					throw new StatusException.Invalid.Range("guest-details", 0,
							1, 10000);
				}
			} else if (!req.contains("tempfile")) {
				throw new StatusException.Invalid.Missing("guest-names-emails",
						0);
			} else {
				File csvFile = new File(req.getString("tempfile"));
				byte[] bom = new byte[4];

				FileInputStream fis = new FileInputStream(csvFile);
				try {
					fis.read(bom);
				} finally {
					fis.close();
				}

				/* detect a UTF-16LE or UTF-8 byte order mark */
				boolean bomSkip = false;
				String charset = null;
				if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
					charset = "UTF-16LE";
					bomSkip = true;
				} else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
						&& bom[2] == (byte) 0xBF) {
					charset = "UTF-8";
					bomSkip = true;
				} else if (req.contains("encoding")) {
					charset = req.getString("encoding");
				}

				LineNumberReader reader = new LineNumberReader(
						(charset == null) ? new InputStreamReader(
								new FileInputStream(csvFile))
								: new InputStreamReader(
										new FileInputStream(csvFile), charset));
				try {
				String line;
				boolean firstLine = true;
				while ((line = reader.readLine()) != null) {

					/* remove BOM from first line */
					if (firstLine && bomSkip) {
						char[] bomLine = line.toCharArray();
						line = new String(bomLine, 1, bomLine.length - 1);
					}
					firstLine = false;

					List<String> tokens = null;

					try {
						tokens = TextUtil.csvParse(line);
					} catch (Exception ex) {
						logger.info("Exception thrown", ex);
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
						continue;
					}
					Iterator<String> iter = tokens.iterator();

					if (!iter.hasNext())
						continue;

					String firstName = iter.next();
					if (!iter.hasNext()) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
						continue;
					}

					String lastName = iter.next();
					if (!iter.hasNext()) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
						continue;
					}

					String email = iter.next();
					if (iter.hasNext() || !Mail.validateEmail(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
					} else if (!EmailValidator.getInstance().isValid(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
					} else {
						emails.add(email);
						firstNames.put(email, firstName);
						lastNames.put(email, lastName);
					}
				}
				} finally {
					reader.close();
				}
				if (emails.size() == 0 && badData.size() > 0) {
					resp.add("invalid-data", "row", Rows.getRows(badData));
					throw new StatusException.Invalid.Format("errorlist", 0);
				} else if (emails.size() == 0) {
					/* if all lines are empty */
					throw new StatusException.Invalid.Range(
							"guest-names-emails", 0, 1, 10000);
				}
			}
			Rows existingGuests = PrincipalDAL.getExistingUsers(ctx, account, emails);
			Set duplicateEmails = new HashSet();

			if (permissionId != null) {
				for (Iterator<Row> iter = existingGuests.iterator(); iter
						.hasNext();) {
					Row row = iter.next();
					duplicateEmails.add(row.getString(Principal.LOGIN));
					AclEntry entry = new AclEntry(sco, row
							.getId(Principal.ID));
					entry.set(AclEntry.PERMISSION, permissionId);
					try {
						ctx.fetch(entry);
					} catch (StatusException.NoData ex) {
						ctx.update(entry);
					}
				}
			}

			String type = getUserTypeByPolicy(EventManager
					.getEventNewRegistrantsPolicy(ctx, scoInfo));

			for (Iterator<String> iter = emails.iterator(); iter.hasNext();) {
				String email = iter.next();
				if (duplicateEmails.contains(email))
					continue;

				Acl acl = new Acl();
				acl.set(Acl.PARENT_ID, account);
				ctx.update(acl);

				ActionRequest guestRequest = new ActionRequest(
						new HashMap(), ctx);

				guestRequest.set(Principal.ID, acl.getId(Acl.ID));
				guestRequest.set(FieldName.AF_FIRST_NAME, (firstNames
						.containsKey(email)) ? firstNames.get(email) : " ");
				guestRequest.set(FieldName.AF_LAST_NAME, (lastNames
						.containsKey(email)) ? lastNames.get(email) : " ");
				guestRequest.set(Principal.LOGIN, email);
				guestRequest.set(FieldName.AF_EMAIL, email);
				guestRequest.set(Principal.TYPE, type);
				guestRequest.set(Principal.ACCOUNT_ID, account);
				guestRequest.set(Principal.HAS_CHILDREN, false);

				try {
					updatePrincipal(ctx, guestRequest, resp, account);
				} catch (StatusException.Invalid.Duplicate ex) {
					continue;
				}

				User user = new User();
				user.set(User.ID, acl.getId(Acl.ID));
				user.setNull(User.PASSWORD);
				ctx.update(user);

				/*
				 * Since first and last names are not provided with this import,
				 * we set it as name in principal table
				 */
				if (!firstNames.containsKey(email)
						&& !lastNames.containsKey(email)) {
					Principal principal = new Principal(acl.getId(Acl.ID));
					principal.set(Principal.NAME, email);
					ctx.update(principal);

					if (type.equals(Principal.TYPE_USER))
						PrincipalDAL.updatePrincipalType(ctx, principal.getId(Principal.ID),
								Principal.TYPE_USER);
				}

				if (permissionId != null) {
					AclEntry entry = new AclEntry(sco, acl.getId(Acl.ID));
					entry.set(AclEntry.PERMISSION, permissionId);
					ctx.update(entry);
				}
			}

			if (badData.size() > 0) {
				resp.add("invalid-data", "row", Rows.getRows(badData));
				throw new StatusException.Invalid.Format("errorlist", 0);
			}
		}
	}
	
	private static class PrimaryPrincipalId extends ActionHandler {

        public String getName() {
            return "primary-principal-id";
        }

        public int getUpdate() {
            return 1;
        }


        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.checkPermissions(134217728L, ctx.getUser());
            String principalName = req.getString("name");

            Id principalId = PrincipalDAL.getPrimaryPrincipalId(ctx, principalName);
            Row row = Row.emptyRow();
            row.set("principal-id", principalId);
            resp.add("primary-principal-id", row);
        }
    }
	



	
	private static class CSVImport extends ActionHandler {

		private static final String TELEPHONY_FIELD_PREFIX = "telephony-field-";

		public String getName() {
			return "csv-import";
		}

		public int getUpdate() {
			return 2;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "PRINCIPAL";
		}

	}

}
