/*
 * Data-access helpers for principals (users and groups) over the PPS_* tables; most methods
 * prepare a parameterized statement through the Context, bind values by 1-based index in the order
 * the ? placeholders appear, and return a Row, Rows, scalar or nothing. Login lookups fetch each
 * candidate's stored hash and salt and check the password in Java. Password-reset and opt-out
 * flows write time-limited keys and refuse a new key while an earlier one is recent.
 * getPrincipalList and getPrincipalCount add the account's primary groups to paged listings and
 * counts, and purgePrincipal deletes a principal together with the rows that refer to it,
 * dependents first. Beyond configuration flags read from ConfigProperty, no state is shared
 * between calls.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.SQLServerUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless holder of static queries; each method takes the Context that prepares statements and
 * supplies the current account, session, user and host.
 */
public class PrincipalDAL {
	private static final Logger logger = LogManager.getLogger(PrincipalDAL.class);
	/**
	 * Key lifetime in seconds; it is added to the database's current time when a reset or opt-out
	 * key is written, and it is also the base of both in-progress checks below.
	 */
	private static final int PASSWORD_KEY_DAYS_ALIVE = 86400;   // days to seconds: 24 * 60 * 60 = 86400
	private static final int OPT_OUT_KEY_DAYS_ALIVE = 86400;   // days to seconds: 24 * 60 * 60 = 86400


	public static void logout(Context ctx) throws Exception {
		// If there is no session, there is nothing to clean up
		if (ctx.getSession() == null) return;

		// Only a session whose DISABLED time is still in the future is ended. A session that has
		// already ended keeps its original end time, so repeated logouts change nothing.
		Statement ps = ctx.prepareStatement(
			"UPDATE PPS_USER_SESSIONS SET DISABLED = CURRENT_TIMESTAMP WHERE SESSION_ID=? AND DISABLED > CURRENT_TIMESTAMP");
		ps.setId(1, ctx.getSession());
		ps.executeUpdates();
	}

	/**
	 * Returns normally when a PPS_USERS row has the id and throws NoSuchItem on User.ID otherwise.
	 */
	public static void verifyUserExists(Context ctx, Id userId) throws Exception {
		// Verify that the user exists before proceeding.
		String sqlExistUserCommandText =
				SQLServerUtilityQueries.wrapWithExists(
					"SELECT USER_ID FROM PPS_USERS WHERE USER_ID = ?");
		Statement ups = ctx.prepareStatement(sqlExistUserCommandText);
		ups.setId(1, userId);

		// wrapWithExists turns the SELECT into an existence test that returns one row, whose
		// boolean column is named by DBRows.ResultType.EXISTS in lower case. The other boolean
		// checks in this class read their answer the same way.
		boolean userExists =
				ups.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		if (userExists == false) {
			throw new StatusException.Invalid.NoSuchItem(User.ID, 4);
		}
	}

	/**
	 * Returns every enabled user in an enabled account whose login equals p's LOGIN, ordered by
	 * account name. When u has no password, only users with a null stored password are returned.
	 * Otherwise each candidate's stored hash and salt are checked in Java with
	 * User.comparePasswords, and rows that fail the check are dropped.
	 */
	public static Rows getUsersByLogin(Context ctx, Principal p, User u)
		throws Exception
	{
		//If login restriction config is set, we get account by the domain
		if(ConfigProperty.isDomainRestrictedLogin && p.contains(Principal.ACCOUNT_ID) == false) {
			// With domain-restricted login on and no account id given, the account is taken from
			// the request host and written into p, so the caller's Principal is changed as a side
			// effect. A host with no matching account is reported as a missing ACCOUNT_ID.
			try {
				Row account = AccountDAL.getAccountByDomainName(ctx, ctx.getHost());
				p.set(Principal.ACCOUNT_ID, account.getId(Account.ID));
			} catch (StatusException.NoData nd) {
				logger.error("Login attempt without account-id!!!");
				throw new StatusException.Invalid.Missing(Principal.ACCOUNT_ID, 1);
			}
		}

		String password =
			(u.isNull(User.PASSWORD)) ?
			null :
			u.getString(User.PASSWORD);

		// The account filter is added only when p has an account id that is not the string "1"
		// (compared ignoring case). Otherwise the login is searched across all accounts.
		boolean appendAccountId = p.contains(Principal.ACCOUNT_ID) && (!p.getString(Principal.ACCOUNT_ID).equalsIgnoreCase("1"));
		Statement ps = ctx.prepareStatement(
										   "SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED, U.PASSWORD, U.PASSWORD_SALT FROM "
										   + "PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A WHERE P.PRINCIPAL_ID=U.USER_ID AND "
										   + "A.ACCOUNT_ID = P.ACCOUNT_ID AND P.DISABLED IS NULL AND A.DISABLED IS NULL AND "
										   + "P.LOGIN=? "
										   + ((appendAccountId) ? "AND P.ACCOUNT_ID=? " : "")
										   + ((password == null) ? "AND  U.PASSWORD IS NULL " : " ")
										   + "ORDER BY A.NAME");
		// Bind order follows the SQL text: login first, then the optional account id. The password
		// is never bound because it is not compared in SQL.
		int index = 0;
		ps.setString(++index, p.getString(Principal.LOGIN));
		if (appendAccountId) {
			ps.setId(++index, p.getId(Principal.ACCOUNT_ID));
		}

		Rows rows = ps.getRows();

		// Example: two accounts share the login, and only the second stored hash matches the given
		// password with its salt; the returned Rows then holds just that one row, still in
		// account-name order.
		if (password != null) {
			Row user = null;
			// Compare password in the middle layer
			List<Row> filteredRows = new ArrayList<Row>();
			Iterator<Row> iter = rows.iterator();
			while (iter.hasNext()) {
				user = iter.next();
				String dbPwdHash = user.getString(User.PASSWORD);
				String passwordSalt = user.getString(User.PASSWORD_SALT);

				// Compare what the user passed in with what we have in the database.
				if (User.comparePasswords(dbPwdHash, password, passwordSalt)) {
					filteredRows.add(user);
				}
			}

			// The filtered list replaces the query result. An empty list means that no stored
			// password matched.
			rows = Rows.getRows(filteredRows);
		}

		return rows;
	}

	/**
	 * Same lookup as getUsersByLogin, with three differences. With domain-restricted login the
	 * account always comes from the request host, and a host with no account fails with
	 * InvalidDomain. The rows returned after a password check no longer carry PASSWORD or
	 * PASSWORD_SALT.
	 */
	public static Rows getUserAccounts(Context ctx, Principal p, User u) throws Exception {
		String password =
			(u.isNull(User.PASSWORD))?
			null :
			u.getString(User.PASSWORD);

		// For _domain_restricted_login, get the account_id from the domain name
		Id accountId = null;
		if(ConfigProperty.isDomainRestrictedLogin == true) {
			try {
				Row account = AccountDAL.getAccountByDomainName(ctx, ctx.getHost());
				accountId = account.getId(Account.ID);
			} catch (StatusException.NoData nd) {
				logger.error("Invalid domain!!!");
				throw new StatusException.NoAccess.InvalidDomain();
			}
		}

		// Hash and salt columns are selected only when a password has to be checked. The account
		// filter, when present, is bound to the host account found above.
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED "
											+ ((password == null) ? " " : ", U.PASSWORD, U.PASSWORD_SALT ")
											+ "FROM "
											+ "PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A WHERE P.PRINCIPAL_ID=U.USER_ID AND "
											+ "A.ACCOUNT_ID = P.ACCOUNT_ID AND P.DISABLED IS NULL AND A.DISABLED IS NULL AND "
											+ "P.LOGIN=? "
											+ ((ConfigProperty.isDomainRestrictedLogin) ? "AND A.ACCOUNT_ID = ? " : " ")
											+ ((password == null) ? "AND  U.PASSWORD IS NULL " : " ")
											+ "ORDER BY A.NAME");
		int index = 0;
		ps.setString(++index, p.getString(Principal.LOGIN));
		if(ConfigProperty.isDomainRestrictedLogin) {
			ps.setId(++index, accountId);
		}

		Rows rows = ps.getRows();

		if (password != null) {
			Row user = null;

			// Compare password in the middle layer
			List<Row> filteredRows = new ArrayList<Row>();
			Iterator<Row> iter = rows.iterator();
			while (iter.hasNext()) {
				user = iter.next();
				String dbPwdHash = user.getString(User.PASSWORD);
				String passwordSalt = user.getString(User.PASSWORD_SALT);

				// Compare what the user passed in with what we have in the database.
				if (User.comparePasswords(dbPwdHash, password, passwordSalt)) {
					// Build a row without the password and the password salt.
					ps = ctx.prepareStatement("SELECT ? AS USER_ID, ? AS NAME, ? AS ACCOUNT_ID, ? AS DATE_EXPIRED ");
					// Each matching user is selected again as literal parameters aliased USER_ID,
					// NAME, ACCOUNT_ID and DATE_EXPIRED. This gives a row with the same four
					// columns and no password data. Ids are bound as raw database longs and the
					// expiry as a string. Reassigning ps does not disturb the loop, which iterates
					// the rows already fetched.
					ps.setLong(1, user.getId(User.ID).getDatabaseId());
					ps.setString(2, user.getString(Account.NAME));
					ps.setLong(3, user.getId(Account.ID).getDatabaseId());
					ps.setString(4, user.getString(Account.DATE_EXPIRED));

					Row userRow = ps.getRow();
					filteredRows.add(userRow);
				}
			}

			rows = Rows.getRows(filteredRows);
		}

		return rows;
	}

	/**
	 * A null accountId drops the account condition, so the login is matched in any account. A
	 * single row is read through getRow.
	 */
	public static Row getUserByLoginNoPass(Context ctx, String login, Id accountId) throws Exception {
		// Gets a User association with a login, accountId without matching the password.
		// If the user is not disabled, and the account is not disabled.
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED FROM PPS_PRINCIPALS P, "
					+ "PPS_USERS U, PPS_ACCOUNTS A WHERE P.PRINCIPAL_ID=U.USER_ID AND A.ACCOUNT_ID = P.ACCOUNT_ID AND "
					+ "P.DISABLED IS NULL AND A.DISABLED IS NULL AND P.LOGIN=? "
					+ ((accountId != null) ? " AND P.ACCOUNT_ID=?" : ""));
		int index = 0;
		ps.setString(++index, login);
		if (accountId != null) {
			ps.setId(++index, accountId);
		}

		return ps.getRow();
	}


	public static Row getFirstUserByLoginNoPass(Context ctx, String login) throws Exception {
		// Gets a User association with a login without matching the password.
		// If the user is not disabled, and the account is not disabled, for the
		// earliest user id
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED FROM PPS_PRINCIPALS P, "
											+ "PPS_USERS U, PPS_ACCOUNTS A WHERE P.PRINCIPAL_ID=U.USER_ID AND A.ACCOUNT_ID = P.ACCOUNT_ID AND "
											+ "P.DISABLED IS NULL AND A.DISABLED IS NULL AND P.LOGIN=? "
											+ "ORDER BY USER_ID ASC");
		int index = 0;
		ps.setString(++index, login);
		Rows all = ps.getRows();
		// Only the first row, the one with the lowest USER_ID, is taken from the ordered result.
		return all.next();
	}

	/**
	 * ISPASSWORDNULL is 1 when the user has no stored password and 0 otherwise, so callers can
	 * spot password-less users without reading the hash. The account is chosen by DOMAIN_NAME
	 * rather than by id.
	 */
	public static Row getUserByLoginNoPassForAccount(Context ctx, String login, String domainName) throws Exception {
		// Gets a User association with a login and account domain name without matching the password.
		// If the user is not disabled, and the account is not disabled.
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED ,CASE WHEN PASSWORD IS NULL THEN 1 ELSE 0 END AS ISPASSWORDNULL  "
											+ "FROM PPS_PRINCIPALS P, "
											+ "PPS_USERS U, PPS_ACCOUNTS A WHERE P.PRINCIPAL_ID=U.USER_ID AND A.ACCOUNT_ID = P.ACCOUNT_ID AND "
											+ "P.DISABLED IS NULL AND A.DISABLED IS NULL AND P.LOGIN=? and A.DOMAIN_NAME = ?");

		ps.setString(1, login);
		ps.setString(2, domainName);
		return ps.getRow();
	}

	/**
	 * Get users by password key.
	 */
	public static Row getUsersByPasswordKey(Context ctx, String passwordKey, Principal p)
			throws Exception
	{
		// When the principal has no account id, null is passed on and the account filter is
		// left out.
		Id accountId = (p.contains(Principal.ACCOUNT_ID))? p.getId(Principal.ACCOUNT_ID) : null;
		return getUsersByPasswordKey(ctx, passwordKey, accountId);
	}

	/**
	 * Get users by password key.
	 */
	public static Row getUsersByPasswordKey(Context ctx, String passwordKey, Id accountId) throws Exception {
		Statement ps =
				ctx.prepareStatement(
						"SELECT TOP 1 user_id, a.name, a.account_id, a.date_expired FROM pps_principals p " +
								"JOIN pps_users u ON p.principal_id=u.user_id " +
								"JOIN pps_accounts a ON a.account_id=p.account_id " +
								"AND p.disabled IS NULL " +
								"AND a.disabled IS NULL " +
								"AND BINARY_CHECKSUM(u.password_key) = BINARY_CHECKSUM(?) " +
								((accountId != null) ? "AND p.account_id=?" : ""));

		// Indexing here starts at 1 with post-increment, where other methods pre-increment from 0.
		// Either way the key goes to index 1 and the account to index 2.
		int index = 1;
		ps.setString(index++, passwordKey);
		if (accountId != null) {
			ps.setId(index++, accountId);
		}

		return ps.getRow();
	}


	/**
	 * Same checksum match without TOP 1 or an account filter, returning every matching user
	 * ordered by account name.
	 */
	public static Rows getUsersByPasswordKeyNoAccountId(Context ctx, String passwordKey) throws Exception {
		Statement ps =
			ctx.prepareStatement(
				"SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED FROM PPS_PRINCIPALS P, "
				+ "PPS_USERS U, PPS_ACCOUNTS A WHERE P.PRINCIPAL_ID=U.USER_ID AND A.ACCOUNT_ID = P.ACCOUNT_ID AND "
				+ "P.DISABLED IS NULL "
				+ "AND A.DISABLED IS NULL AND BINARY_CHECKSUM(U.PASSWORD_KEY) = "
				+ "BINARY_CHECKSUM(?) ORDER BY A.NAME"
				);
		int index = 1;
		ps.setString(1, passwordKey);
		return ps.getRows();
	}


	/**
	 * Joins the account's TYPE_ADMINS principals through their direct members to each enabled
	 * member's email field. It returns the email of the member with the lowest principal id.
	 */
	public static String getFirstAdminOnAccount(Context ctx, Id accountId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT TOP 1 f.value "
			+ "FROM PPS_PRINCIPALS p1, "
			+ "\tPPS_GROUP_MEMBERS g, "
			+ "\tPPS_PRINCIPALS p2, "
			+ "\tPPS_ACL_FIELDS f "
			+ "WHERE p1.TYPE = ? AND "
			+ "\tp1.ACCOUNT_ID = ? AND "
			+ "\tp1.PRINCIPAL_ID = g.GROUP_ID AND "
			+ "\tp2.PRINCIPAL_ID = g.PRINCIPAL_ID AND "
			+ "\tp2.DISABLED IS NULL AND "
			+ "\tf.ACL_ID = p2.PRINCIPAL_ID AND "
			+ "\tf.FIELD_ID = ? ORDER BY p2.PRINCIPAL_ID");
		ps.setLong(1, Principal.TYPE_ADMINS);
		ps.setId(2, accountId);
		ps.setLong(3, FieldName.AF_EMAIL);

		Row row = ps.getRow();
		return row.getString(AclField.VALUE);
	}

	/**
	 * accountID is bound as a string. The principal id of the enabled principal with that login in
	 * that account is returned as a string.
	 */
	public static String getPrincipalIDByLogin(Context ctx, String accountID, String login)
		throws Exception
	{
		Statement ps = ctx.prepareStatement(
				"SELECT principal_id FROM pps_principals P "
				+ "WHERE P.disabled IS NULL AND P.login=? AND P.account_id=? ");

		int index = 0;
		ps.setString(++index, login);
		ps.setString(++index, accountID);
		Row row = ps.getRow();
		return row.getString(Principal.ID);
	}

	public static Row getPrincipalByLoginNoPass(Context ctx, String login, Id accountId) throws Exception {
		// Gets a principal association with a login, accountId without matching the password.
		// If the principal is not disabled.
		Statement ps = ctx.prepareStatement(
			"SELECT p.account_id, p.principal_id, p.name, p.type, p.has_children, p.is_primary, p.is_hidden, p.login, p.description FROM pps_principals p "
			+ "WHERE p.disabled IS NULL AND p.login=? AND p.account_id=? ");

		int index = 0;
		ps.setString(++index, login);
		ps.setId(++index, accountId);

		return ps.getRow();
	}

	/**
	 * Matches the AF_EMAIL field value exactly and returns the ids of enabled principals in the
	 * given enabled account. Several principals may share one address.
	 */
	public static Rows getPrincipalIdsByEmailAndAccountId(Context ctx, String email, Id accountId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id  FROM pps_principals p, pps_accounts a, pps_acl_fields af "
			+ " WHERE p.disabled IS NULL"
			+ " AND a.account_id = p.account_id "
			+ " AND a.disabled IS NULL "
			+ " AND p.principal_id = af.acl_id "
			+ " AND af.field_id = ? "
			+ " AND af.value = ? AND p.account_id=?");
		ps.setLong(1, FieldName.AF_EMAIL);
		ps.setString(2, email);
		ps.setId(3, accountId);
		return ps.getRows();
	}

	/**
	 * The subquery matches fieldValue against any ACL field of the principal, with no field id
	 * restriction, and excludes type 24. The Filter handed to prepareStatement applies on top of
	 * these fixed conditions.
	 */
	public static Rows getPrincipalListByField(Context ctx, Id account, String fieldValue, Filter filter)
			throws Exception {
		// Gets a list of principals having a field with the given value.
		// If the principal is not disabled.
		Statement ps = ctx.prepareStatement(
				"SELECT pr.account_id, pr.principal_id, pr.name, pr.type, pr.has_children, pr.is_primary, pr.is_hidden, pr.login, pr.description "
						+ "FROM pps_principals pr WHERE pr.principal_id IN (    SELECT p2.principal_id "
						+ "FROM pps_acl_fields af JOIN pps_principals p2 ON af.acl_id = p2.principal_id        "
						+ "WHERE p2.account_id = ? AND p2.disabled IS NULL AND "
				+ "p2.type <> 24 AND af.value = ?) ",
				filter);
		ps.setId(1, account);
		ps.setString(2, fieldValue);
		return ps.getRows();
	}

	/**
	 * Selects the enabled primary principals of the context's account, except type 15, using the
	 * same column list as the listing in getPrincipalList. Columns that the listing computes are
	 * NULL here and do_not_display is 1 instead of 0, so these rows can be merged into that
	 * listing.
	 */
	public static Rows getSystemGroups(Context ctx) throws Exception {
		Statement ps =
				ctx.prepareStatement(
						"SELECT NULL AS row_id, 1 AS do_not_display, pr.principal_id AS principal_id, pr.account_id AS account_id, "
								+ "pr.name AS name, pr.type AS type, pr.has_children AS has_children, pr.is_primary AS is_primary, "
								+ "pr.is_hidden AS is_hidden, pr.login AS login, NULL AS email, NULL AS display_uid, NULL AS description, NULL AS disabled, NULL AS is_member, NULL AS training_group_id, NULL AS is_training_group "
								+ "FROM pps_principals pr WITH(NOLOCK) " + "WHERE pr.is_primary = 1 AND pr.type <> 15 "
								+ "AND pr.account_id = ? "
								+ "AND pr.disabled IS NULL");
		ps.setLong(1, ctx.getAccount().getDatabaseId());
		Rows systemGroups = ps.getRows();

		return systemGroups;
	}

	/**
	 * Numbers the rows consecutively after lastRowId and wraps the updated list in an anonymous
	 * Rows. Example: lastRowId 30 and three system groups give row-id 31, 32 and 33; with
	 * lastRowId 0 the numbering starts at 1.
	 */
	private static Rows setRowIdOnSystemGroups(Rows systemGroups, int lastRowId)
			throws Exception {
		int startRowId = lastRowId;

		final List<Row> systemGroupRows = systemGroups.toList();
		for (Row r : systemGroupRows) {
			startRowId += 1;
			r.set("row-id", startRowId);
		}

		// The anonymous Rows is backed by the same list whose rows were just renumbered, so
		// rowCount and iterator both see the new ids.
		Rows systemGroupsWithRowId =
				new Rows() {
					final private List<Row> m_list = systemGroupRows;

					public int rowCount() throws Exception {
						return m_list.size();
					}

					public Iterator<Row> iterator() throws Exception {
						return m_list.iterator();
					}
				};
		return systemGroupsWithRowId;
	}

	/**
	 * Adds systemGoupsCount to the count column when that column is present and stores the sum
	 * back as a string. Example: 42 counted principals and 3 system groups give "45". A row
	 * without a count column is returned unchanged.
	 */
	private static Row addSystemGroupCount(Row queryCount, int systemGoupsCount)
			throws Exception {
		int queryCountValue = 0;
		if (queryCount.contains("count")) {
			queryCountValue = (int) queryCount.getLong("count");
			int totalCountValue = queryCountValue + systemGoupsCount;
			queryCount.set("count", String.valueOf(totalCountValue));
		}

		return queryCount;
	}

	/**
	 * Builds one listing query over the account's principals, with optional columns and joins
	 * chosen by the arguments. An outer join marks training groups, and type conditions filter the
	 * result. With paging, rows are numbered with row_number over the filter's ORDER BY, only the
	 * requested window is kept, and the account's system groups are then appended, numbered after
	 * the last row.
	 */
	public static Rows getPrincipalList(
			Context ctx,
			Id acl,
			Id group,
			Id principal,
			Id account,
			boolean reqManagerId,
			boolean noGuests,
			boolean noHidden,
			boolean noTraining,
			boolean hideEventGroups,
			Filter filter)
			throws Exception {
		boolean usePaging = false;

		// Paging is used only when the filter has a non-empty ORDER BY and a row count other than
		// 10000000.
		if (filter.getOrderBySQL() != null
				&& ! filter.getOrderBySQL().equals("")
				&& filter.getRows() != 10000000) {
			usePaging = true;
		}

		// Bound into IN (-1000, ?) of the subquery that finds the owner principal; ACLs owned by
		// that principal are flagged as training groups.
		long trainingType = 8;

		// setWhereClauseOnly(true) is applied to the filter before it is passed to
		// prepareStatement with this text. The {where_sql} marker is present only in the paged
		// form.
		filter.setWhereClauseOnly(true);
		// An is_member column appears only when principal or group is given. With principal it
		// marks the groups that principal directly belongs to; with group it marks the group's
		// direct members. display_uid is the email field when useEmailAsUID is on, and the login
		// otherwise.
		Statement ps =
				ctx.prepareStatement(
						((usePaging)
								                ? "WITH principals AS ( SELECT row_number() over (" +
								filter.getOrderBySQL() + ") as row_id," +
										" * FROM ("
								                : "")
								+ "SELECT * FROM "
								+ "   (SELECT 0 AS do_not_display, pr.principal_id, pr.account_id, pr.name, pr.type, pr.has_children, "
								+ "pr.is_primary, pr.is_hidden, pr.login,"
								+ "(SELECT TOP 1 value  FROM pps_acl_fields WITH(NOLOCK) "
								+ " WHERE acl_id = pr.principal_id    "
								+ " AND field_id=?) AS email, "
								+ ((ConfigProperty.useEmailAsUID)
								           ? "(SELECT TOP 1 value " +
										" FROM pps_acl_fields WITH(NOLOCK) "
								           + " WHERE acl_id = pr.principal_id    "
								           + " AND field_id=?) AS display_uid, "
								           : "pr.login as display_uid, ")
								+ "pr.description, "
								+ ((!reqManagerId)
								           ? ""
								           : "(SELECT TOP 1 parent_acl_id FROM pps_acls WITH(NOLOCK) WHERE acl_id = pr.principal_id) AS manager_id, ")
								+ ((acl == null)
								           ? ""
								           : "(CASE pr.principal_id WHEN "
								           + "   (SELECT parent_acl_id FROM pps_acls WITH(NOLOCK)        "
								           + " WHERE acl_id = ?)   "
								           + " THEN 'true' ELSE 'false' END)  AS is_manager, ")
								+ "pr.disabled "
								+ ((principal == null && group == null)
								           ? ""
								           : ", coalesce(members.is_member, 'false') AS is_member "
								)
								+ "FROM pps_principals pr "
								+ ((principal == null)
								           ? ""
								           : "   LEFT OUTER JOIN    (SELECT group_id," +
										" 'true' AS is_member "
								           + "   FROM pps_group_members WITH(NOLOCK)    "
								           +
										"WHERE principal_id = ?) members        " +
										"ON (pr.principal_id = members.group_id) "
								)
								+ ((group == null)
								           ? ""
								           : "   LEFT OUTER JOIN    (SELECT " +
										"principal_id, 'true' AS is_member "
								           + "   FROM pps_group_members WITH(NOLOCK)    "
								           + "WHERE group_id = ?)" +
										" members        " +
										"ON (pr.principal_id = members" +
										".principal_id) "
								)
				+ "WHERE pr.account_id = ? "
								+ ") principals    LEFT OUTER JOIN    (SELECT prin.principal_id AS training_group_id, 'true' AS is_training_group "
								+ "   FROM pps_principals prin WITH(NOLOCK)    WHERE prin.principal_id in ("
								+ "   SELECT acl_id   FROM pps_acls a WITH(NOLOCK) "
								+ "   WHERE a.owner_principal_id = ("
								+ "   SELECT principal_id    FROM pps_principals WITH(NOLOCK)    WHERE account_id = ? "
								+ "  AND type IN (-1000, ?)   AND disabled IS NULL AND is_primary = 1)   " + ")) training ON (principals.principal_id = training.training_group_id) "
								+ "WHERE type <> 24 "
								+ ((group == null) ? "" : "AND principal_id <> ? ")
								+ ((hideEventGroups) ? "AND type <> ? " : " ")
								+ ((noGuests) ? "AND type NOT IN (?, ?) " : "")
								+ ((noHidden) ? "AND type <> ? " : "")
								+ ((noTraining)
								           ? "AND is_training_group is null"
								           : "")
								+ ((usePaging)
								           ? ") wrapper WHERE 1=1 " +
										" {where_sql} " +
										" ) SELECT * FROM principals WITH(NOLOCK) WHERE row_id BETWEEN " + Integer.toString(filter.getStart() + 1) + " AND " + Integer.toString(filter.getStart() + filter.getRows()) + " ORDER BY row_id ASC "
								           : ""),
						filter);

		// Bindings must follow the placeholder order in the text. That order is: email field id; a
		// second email field id only with useEmailAsUID; acl; principal; group for the join;
		// account twice (outer query, then training subquery); trainingType; group again, which
		// excludes the group itself; the event-group type; TYPE_GUEST and TYPE_EVENT_GROUP for
		// noGuests; and TYPE_EVERYONE.
		int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		if (ConfigProperty.useEmailAsUID) {
			ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		}
		if (acl != null) {
			ps.setId(++paramIndex, acl);
		}
		if (principal != null) {
			ps.setId(++paramIndex, principal);
		}
		if (group != null) {
			ps.setId(++paramIndex, group);
		}
		ps.setId(++paramIndex, account);
		ps.setId(++paramIndex, account);
		ps.setLong(++paramIndex, trainingType);
		if (group != null) {
			ps.setId(++paramIndex, group);
		}
		if (hideEventGroups) {
			ps.setLong(++paramIndex, Principal.TYPE_EVENT_GROUP);
		}
		if (noGuests) {
			ps.setLong(++paramIndex, Principal.TYPE_GUEST);
			ps.setLong(++paramIndex, Principal.TYPE_EVENT_GROUP);
		}
		if (noHidden) {
			ps.setLong(++paramIndex, Principal.TYPE_EVERYONE);
		}

		// The window has already been written into the SQL text as BETWEEN start+1 AND start+rows,
		// so start 20 and rows 10 give 21 to 30. The filter's start is set to 0 before the fetch.
		if (usePaging) {
			filter.setStart(0);
		}

		Rows queryRows = ps.getRows();
		if (usePaging) {
			Rows systemGroups = getSystemGroups(ctx);

			// When the page has rows, system groups are numbered after the row-id of the last
			// listed row and merged by principal-id. When the page is empty, the system groups
			// alone are returned, numbered from 1.
			if (queryRows.toList().size() != 0) {

				// row-id is read from each row in list order. collect preserves that order on this
				// list stream, so the last element is the id of the last row.
				List<Integer> queryList = queryRows.toList().parallelStream()
						.map(r -> {
							try {
								return (int) r.getLong("row-id");
							} catch (StatusException.Invalid e) {
								logger.debug("No row-id column in query.");
								return null;
							}
						})
						.collect(Collectors.toList());

				int lastRowId = queryList.get(queryList.size() - 1);
				systemGroups = setRowIdOnSystemGroups(systemGroups, lastRowId);
				queryRows = queryRows.merge(systemGroups, "principal-id");
			} else {
				systemGroups = setRowIdOnSystemGroups(systemGroups, 0);
				queryRows = systemGroups;
			}
		}

		return queryRows;
	}

	/**
	 * Counts the principal set that getPrincipalList would list without paging, with
	 * principals.disabled IS NULL added. It then adds the number of system groups of the context's
	 * account.
	 */
	public static Row getPrincipalCount(Context ctx, Id acl, Id group, Id principal, Id account, boolean reqManagerId, boolean noGuests, boolean noHidden, boolean noTraining, boolean hideEventGroups, Filter filter) throws Exception {
		long trainingType = 8;

		Statement ps = ctx.prepareStatement(
				"SELECT count (*) AS count FROM "
						+ "   (SELECT pr.principal_id, pr.account_id, pr.name, pr.type, pr.has_children, pr.is_primary, pr.is_hidden, pr.login, "
						+ "(SELECT value  FROM pps_acl_fields  WHERE acl_id = pr.principal_id "
						+ "    AND field_id=?) AS email, pr.description, "
						+ ((!reqManagerId)
						           ? ""
						           : "(SELECT parent_acl_id FROM pps_acls WHERE acl_id = pr.principal_id) AS manager_id, ")
						+ ((acl == null)
						           ? ""
						           : "(CASE pr.principal_id WHEN "
						           + "   (SELECT parent_acl_id FROM pps_acls        "
						           + " WHERE acl_id = ?)   "
						           + " THEN 'true' ELSE 'false' END)  AS is_manager, ")
						+ "pr.disabled "
						+ ((principal == null && group == null)
						           ? ""
						           : ", coalesce(members.is_member, 'false') AS is_member ")
						+ "FROM pps_principals pr "
						+ ((principal == null)
						           ? ""
						           : "   LEFT OUTER JOIN    (SELECT group_id, 'true' AS is_member "
						           + "   FROM pps_group_members    "
						           +
								"WHERE principal_id = ?) members        ON (pr.principal_id = members.group_id) ")
						+ ((group == null)
						           ? ""
						           : "   LEFT OUTER JOIN    (SELECT principal_id, 'true' AS is_member "
						           + "   FROM pps_group_members    "
						           +
								"WHERE group_id = ?) members        ON (pr.principal_id = members.principal_id) ")
						+ "WHERE pr.account_id = ? "
						+ ") principals    LEFT OUTER JOIN    (SELECT prin.principal_id AS training_group_id, 'true' AS is_training_group "
						+ "   FROM pps_principals prin   WHERE prin.principal_id in ("
						+ "   SELECT acl_id   FROM pps_acls a   WHERE a.owner_principal_id = ("
						+ "   SELECT principal_id    FROM pps_principals    WHERE account_id = ? "
						+ "  AND type IN (-1000, ?)   AND disabled IS NULL AND is_primary = 1)   )) training ON (principals.principal_id = training.training_group_id) "
						+ "WHERE principals.disabled IS NULL AND type <> 24 "
						+ ((group == null) ? "" : "AND principal_id <> ? ")
						+ ((hideEventGroups) ? "AND type <> ? " : " ")
						+ ((noGuests) ? "AND type NOT IN (?, ?) " : "")
						+ ((noHidden) ? "AND type <> ? " : "")
						+ ((noTraining) ? "AND is_training_group is null" : ""),
				filter);

		// Same binding order as getPrincipalList, but with a single email field id, since
		// display_uid is not selected here.
		int paramIndex = 0;

		ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		if (acl != null) {
			ps.setId(++paramIndex, acl);
		}
		if (principal != null) {
			ps.setId(++paramIndex, principal);
		}
		if (group != null) {
			ps.setId(++paramIndex, group);
		}
		ps.setId(++paramIndex, account);
		ps.setId(++paramIndex, account);
		ps.setLong(++paramIndex, trainingType);
		if (group != null) {
			ps.setId(++paramIndex, group);
		}
		if (hideEventGroups) {
			ps.setLong(++paramIndex, Principal.TYPE_EVENT_GROUP);
		}
		if (noGuests) {
			ps.setLong(++paramIndex, Principal.TYPE_GUEST);
			ps.setLong(++paramIndex, Principal.TYPE_EVENT_GROUP);
		}
		if (noHidden) {
			ps.setLong(++paramIndex, Principal.TYPE_EVERYONE);
		}

		// The system-group count comes from getSystemGroups, which uses ctx's account rather than
		// the account argument.
		Row queryCount = ps.getRow();
		Rows systemGroups = getSystemGroups(ctx);
		int systemGoupsCount = systemGroups.rowCount();

		Row totalCount = addSystemGroupCount(queryCount, systemGoupsCount);

		return totalCount;
	}

	public static Rows getPrincipalTree(Context ctx, Id parentAclId, Id account, Filter filter) throws Exception {
		// Gets the users directly below the given parent acl.
		// If the principal is not disabled.
		Statement ps = ctx.prepareStatement(
			"SELECT PRINCIPAL_ID, "
			+ "ACCOUNT_ID, "
			+ "NAME, "
			+ "TYPE, "
			+ "HAS_CHILDREN,"
			+ " IS_PRIMARY,"
			+ " IS_HIDDEN, "
			+ "DESCRIPTION,"
			+ " LOGIN, "
			+ "DISABLED, "
			+ "PARENT_ACL_ID AS MANAGER_ID "
			+ "FROM PPS_PRINCIPALS P, "
			+ "PPS_ACLS A WHERE P.PRINCIPAL_ID = A.ACL_ID "
			+ "AND P.ACCOUNT_ID = ? "
			+ "AND P.DISABLED IS NULL "
			+ "AND P.TYPE IN (0, 11) "
			+ "AND A.PARENT_ACL_ID = ?",
			filter);

		// Only principals of types 0 and 11 whose ACL parent is parentAclId are returned, with
		// that parent reported as MANAGER_ID.
		ps.setId(1, account);
		ps.setId(2, parentAclId);

		return ps.getRows();
	}

	/**
	 * Returns the ancestors of principalId from pps_acl_rollup, deepest first, limited to depths
	 * no greater than the depth at which the context's user appears among those ancestors. If the
	 * context user is not one of them, the inner query yields no depth and no rows come back.
	 */
	public static Rows getUserNav(Context ctx, Id principalId) throws Exception {
		Statement ps = ctx.prepareStatement(
										   "SELECT principal_id, name, depth FROM "
										   + "pps_principals p, pps_acl_rollup a "
										   + "WHERE a.acl_id = ? AND "
										   + "a.parent_acl_id = p.principal_id AND "
										   + "a.depth <= ( SELECT DEPTH FROM "
										   + "(SELECT principal_id, name, depth "
										   + "FROM pps_principals p, pps_acl_rollup"
										   + " a "
										   + "WHERE a.acl_id = ? AND "
										   + "a.parent_acl_id = p.principal_id "
										   + ") CUR_USER "
										   + "WHERE cur_user.principal_id = ?"
										   + ") "
										   + "ORDER BY DEPTH DESC");

		// principalId fills the acl_id in both the outer and the inner query, and the current user
		// id picks the cut-off depth.
		ps.setId(1, principalId);
		ps.setId(2, principalId);
		ps.setId(3, ctx.getUser());
		return ps.getRows();
	}

	/**
	 * Removes every permission entry granted to the principal, on any ACL.
	 */
	public static void deletePrincipalPermissions(Context ctx, Id principal) throws Exception {
		Statement ps = ctx.prepareStatement("DELETE FROM pps_acl_entries WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();
	}

	public static void deleteShortcut(Context ctx, Id principalId, String shortType, String groupType) throws Exception {
		Statement ps = ctx.prepareStatement("select type from pps_principals where principal_id = ?");
		ps.setId(1, principalId);
		long type = ps.getRow().getLong(Principal.TYPE);

		// Delete user/group shortcut which doesn't belong to any other group
		// of the given types or if the user doesn't belong to the group.
		ps = ctx.prepareStatement("select count(*) as total from pps_group_member_rollup m, pps_principals g where m.group_id = g.principal_id"
								  + " and m.principal_id = ? and g.type in (" + groupType + ") and g.disabled is null");
		ps.setId(1, principalId);
		// If the principal still belongs, in the rollup, to any enabled group whose type is in
		// groupType, nothing is deleted. groupType and shortType are placed verbatim inside the IN
		// lists.
		long count = ps.getRow().getLong("total");
		if (count != 0) return;

		// For principal types 0, 11 and 13, the principal's own shortcuts of the shortType types
		// are removed. For any other type, the shortcuts of its direct members are removed
		// instead. Both statements take principalId as their only parameter.
		if (type == 0 || type == 11 || type == 13) {
			// Delete user-specific shortcut
			ps = ctx.prepareStatement("delete from pps_sco_shortcuts where acl_id = ? and type in (" + shortType + ") ");
		} else {
			// Delete all user shortcuts which belong to the group.
			ps = ctx.prepareStatement(
									  "delete from pps_sco_shortcuts where acl_id IN "
									  + "(select principal_id from pps_group_members where group_id = ?) and type in (" + shortType + ") ");
		}

		ps.setId(1, principalId);
		ps.executeUpdates();
	}

	/**
	 * Returns false without writing when a recent opt-out key already exists. Otherwise it stores
	 * the key with an expiry PASSWORD_KEY_DAYS_ALIVE seconds after the current UTC time and
	 * returns true, even if no row has that USER_ID.
	 */
	public static boolean updateUserOptOutKey(Context ctx, Id userId, String key) throws Exception {
		//if there's an opt out in progress don't let another one start
		if (isOptOutInProgress(ctx, userId)) {
			logger.info("An opt-out notification has already been sent to this user");
			return false;
		}

		Statement ps = ctx.prepareStatement(
									  "UPDATE PPS_USERS SET OPT_OUT_KEY = ?, "
									  + "OPT_OUT_KEY_EXPIRES = GETUTCDATE() + " + PASSWORD_KEY_DAYS_ALIVE +
									  " UNITS SECOND "
									  + "WHERE USER_ID = ?");
		ps.setString(1, key);
		ps.setId(2, userId);
		ps.executeUpdate();

		return true;
	}


	/**
	 * An empty or null key is rejected before any query. The key is cleared and OPT_OUT_UPDATED
	 * stamped only when user, key and an unexpired time all match. The update count is not
	 * checked, so a wrong or expired key simply changes no row.
	 */
	public static void validateOptOutKey(Context ctx, String optOutKey, Id userId) throws Exception {
		if (optOutKey == null || optOutKey.isEmpty()) {
			throw new StatusException.Invalid.Missing(User.OPT_OUT_KEY, 0);
		}

		Statement ps = ctx.prepareStatement(
									  "UPDATE PPS_USERS SET OPT_OUT_KEY = NULL, OPT_OUT_UPDATED = GETUTCDATE()" +
									  " WHERE USER_ID = ? AND OPT_OUT_KEY = ? AND OPT_OUT_KEY_EXPIRES > GETUTCDATE()");
		ps.setId(1, userId);
		ps.setString(2, optOutKey);
		ps.executeUpdate();
	}

	private static boolean isOptOutInProgress(Context ctx, Id userId) throws Exception {
		// A timeout of 0 turns the check off. Otherwise a key is in progress while it was issued
		// less than the timeout ago. Expiry is issue time plus 86400 seconds, so the test is
		// expiry >= now + (86400 - timeout). Example: timeout 3600 needs the expiry at least 82800
		// seconds ahead, which holds only during the first hour. A null expiry becomes 2000-1-1
		// and never matches.
		if (ConfigProperty.optOutNotificationTimeout == 0) {
			return false;
		}

		Statement ps = ctx.prepareStatement(
			SQLServerUtilityQueries.wrapWithExists(
				"SELECT USER_ID FROM PPS_USERS WHERE USER_ID = ? " +
				"  AND ISNULL(OPT_OUT_KEY_EXPIRES,'2000-1-1') >= GETUTCDATE() + " +
				(PASSWORD_KEY_DAYS_ALIVE - ConfigProperty.optOutNotificationTimeout) + " UNITS SECOND "));

		ps.setId(1, userId);
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		return result;
	}

	/**
	 * Same test against date_key_expires, using resetPasswordTimeout and CURRENT_TIMESTAMP.
	 * Example: a timeout of 600 requires the expiry to be at least 85800 seconds ahead, so a key
	 * counts as in progress for its first ten minutes.
	 */
	private static boolean isResetPasswordInProgress(Context ctx, Id principalId) throws Exception {
		Statement ps = ctx.prepareStatement(
			SQLServerUtilityQueries.wrapWithExists(
				"SELECT user_id FROM pps_users WHERE user_id = ? " +
				"  AND ISNULL(date_key_expires,'2000-1-1') >= CURRENT_TIMESTAMP + " +
				(PASSWORD_KEY_DAYS_ALIVE - ConfigProperty.resetPasswordTimeout) + " UNITS SECOND "));

		ps.setId(1, principalId);
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		return result;
	}

	/**
	 * Update the user password key in the pps_users table.
	 */
	public static Id updateUserPasswordKeyByPrincipal(Context ctx, Id principalId, String key)
		throws Exception
	{
		//if there's a reset password in progress don't let another one start
		if (isResetPasswordInProgress(ctx, principalId)) {
			logger.info("A reset password notification has already been sent to this user");
			return null;
		}

		Statement ps = ctx.prepareStatement(
			"UPDATE pps_users SET password_key = ?," +
			"        date_key_expires = CURRENT_TIMESTAMP + " + PASSWORD_KEY_DAYS_ALIVE +
			" UNITS SECOND WHERE user_id = ?");
		ps.setString(1, key);
		ps.setId(2, principalId);

		if (ps.executeUpdates() > 0) {
			return principalId;
		}

		return null;
	}

	/**
	 * Update the user password key in the pps_users table.
	 */
	public static Id updateUserPasswordKeyByLogin( Context ctx
			                                             , String login
			                                             , String key
			                                             , Id accountId ) throws Exception {
		Row principalInfo;

		try {
			principalInfo = getPrincipalByLoginNoPass(ctx, login, accountId);
		} catch (StatusException.NoData ndata) {
			return null;
		}

		Id principalId = principalInfo.getId(Principal.ID);

		//if there's a reset password in progress don't let another one start
		if (isResetPasswordInProgress(ctx, principalId)) {
			logger.info("A reset password notification has already been sent to this user");
			return null;
		}

		Statement ps = ctx.prepareStatement(
			  "UPDATE pps_users SET password_key = ?," +
			  "        date_key_expires = CURRENT_TIMESTAMP + " + PASSWORD_KEY_DAYS_ALIVE +
			  " UNITS SECOND WHERE user_id " +
			  "IN (SELECT principal_id  FROM pps_principals p, pps_accounts a  WHERE" +
			  " p.disabled IS NULL AND a.account_id = p.account_id  AND a.disabled IS NULL  AND p.login = ? and p.account_id=? )");

		ps.setString(1, key);
		ps.setString(2, login);
		ps.setId(3, accountId);


		if (ps.executeUpdates() > 0) {
			return principalId;
		}
		return null;
	}

	/**
	 * Applies a reset key in two updates that differ by account schema version and stored password
	 * format, and returns the total number of rows changed. Both updates require the key to match
	 * by BINARY_CHECKSUM and date_key_expires to be in the future. Both clear password_key and set
	 * password_expires to dateExpires.
	 */
	public static int updateUserPasswordFromKey(
			Context ctx, String clearPassword, String hashedPassword, String passwordSalt
			                           , String key, Date dateExpires, Id accountId) throws Exception {
		// When external users may not change passwords, principals of TYPE_EXTERNAL_USER are
		// excluded through an extra placeholder.
		String externalUserFilter =
				(ConfigProperty.externalUserPasswordChange)? "" : "  AND p.type <> ? ";

		Statement ps =
			ctx.prepareStatement(
				"UPDATE pps_users SET password = ?, password_key = NULL, password_expires=?,"
				+ " password_salt = ? WHERE BINARY_CHECKSUM(password_key) = BINARY_CHECKSUM(?) AND user_id"
				+ " IN (SELECT principal_id FROM pps_principals p, pps_accounts a WHERE p.account_id = a.account_id "
				+ "  AND a.schema_version <= ?"
				+ externalUserFilter
				+ ((accountId != null) ? " AND a.account_id=? " : "")
				+ ") AND CURRENT_TIMESTAMP < date_key_expires "
				);

		int count;
		// The fixed parameters 1 to 5 are bound out of textual order. Optional parameters start at
		// 6, in the order they appear: external-user type, then account id. Example: with external
		// change off and an account given, the type goes to 6 and the account to 7.
		int idx = 6;
		ps.setDate(2, dateExpires);
		ps.setString(3, null);  // Remove the password salt.
		ps.setString(4, key);
		// For accounts with schema_version up to SCHEMA_VERSION_410, the clear password is passed
		// through setPassword and password_salt is set to null.
		ps.setPassword(1, clearPassword);
		ps.setLong(5, Account.SCHEMA_VERSION_410);
		if ( ! ConfigProperty.externalUserPasswordChange) ps.setLong(idx++, Principal.TYPE_EXTERNAL_USER);
		if ( accountId != null) ps.setId(idx++, accountId);

		count = ps.executeUpdates();

		// The first update has already nulled password_key on the rows it changed, so the checksum
		// test here no longer matches them. This second update therefore reaches only users whose
		// key is still set in accounts with schema_version up to 1000, and it stores the caller's
		// hash and salt.
		ps = ctx.prepareStatement(
			"UPDATE pps_users SET password = ?, password_key = NULL, password_expires=?,"
			+ " password_salt = ? WHERE BINARY_CHECKSUM(password_key) = BINARY_CHECKSUM(?) AND user_id"
			+ " IN (SELECT principal_id FROM pps_principals p, pps_accounts a WHERE p.account_id = a.account_id "
			+ "  AND a.schema_version <= ?"
			+ externalUserFilter
			+ ((accountId != null) ? " AND a.account_id=? " : "")
			+ ") AND CURRENT_TIMESTAMP < date_key_expires "
		);

		idx = 6;
		ps.setDate(2, dateExpires);
		ps.setString(3, passwordSalt);
		ps.setString(4, key);
		ps.setString(1, hashedPassword);
		ps.setLong(5, 1000L);
		if ( ! ConfigProperty.externalUserPasswordChange) ps.setLong(idx++, Principal.TYPE_EXTERNAL_USER);
		if ( accountId != null) ps.setId(idx++, accountId);

		count += ps.executeUpdates();

		return count;
	}

	/**
	 * Returns one row for the account with eight columns. Each column is the value of one ACL
	 * field on the account, or null when that field is absent. Parameters 1 to 8 give the field
	 * ids in column order and parameter 9 the account.
	 */
	public static Row getPasswordRules(Context ctx, Id accountId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_days_to_expire, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_digit, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_capital_letter, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_special_chars, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_min_length, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_max_length, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_number_tracked, "
			+ "(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_special_characters "
			+ "FROM PPS_ACCOUNTS B WHERE B.ACCOUNT_ID = ?"
		);

		ps.setLong(1, FieldName.AF_PWD_DAYS_TO_EXPIRE);
		ps.setLong(2, FieldName.AF_PWD_REQUIRES_DIGIT);
		ps.setLong(3, FieldName.AF_PWD_REQUIRES_CAP_LETTER);
		ps.setLong(4, FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR);
		ps.setLong(5, FieldName.AF_PWD_MIN_LENGTH);
		ps.setLong(6, FieldName.AF_PWD_MAX_LENGTH);
		ps.setLong(7, FieldName.AF_PWD_NUMBER_TRACKED);
		ps.setLong(8, FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS);
		ps.setId(9, accountId);

		return ps.getRow();
	}


	public static Row getPasswordRulesByPasswordKey(Context ctx, String passwordKey, Id accountId) throws Exception {

		// A null or blank key is rejected before any query runs.
		if (passwordKey == null || passwordKey.trim().length() == 0) {
			throw new StatusException.Invalid.Missing(User.PASSWORD_KEY, 0);
		}

		//Make sure the password key matches one in the system
		Row user = getUsersByPasswordKey(ctx, passwordKey, accountId);

		if(accountId == null) {
			accountId = user.getId("account-id");
		}

		return getPasswordRules(ctx, accountId);
	}

	/**
	 * passwordCount is written into the TOP clause as text, so it must be non-null. Rows come
	 * newest first.
	 */
	public static Rows getPasswordHistoryEntries(Context ctx, Id userId, Long passwordCount) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT TOP " +
											passwordCount +
											" * FROM PPS_PASSWORD_HISTORY WHERE USER_ID = ? ORDER BY DATE_CREATED DESC");
		ps.setId(1, userId);
		return ps.getRows();
	}

	/**
	 * Copies the current hash and salt under a fresh id from ctx.getNextId, dated now. A user with
	 * a null password inserts no row.
	 */
	public static void copyCurrentPasswordToHistory(Context ctx, Id userId) throws Exception {
		Statement ps = ctx.prepareStatement("INSERT INTO PPS_PASSWORD_HISTORY (PASSWORD_HISTORY_ID, USER_ID, PASSWORD, PASSWORD_SALT, DATE_CREATED) SELECT ?, ?, PASSWORD, PASSWORD_SALT, ? FROM PPS_USERS WHERE USER_ID = ? AND PASSWORD IS NOT NULL");
		ps.setId(1, ctx.getNextId());
		ps.setId(2, userId);
		ps.setDate(3, new Date());
		ps.setId(4, userId);
		ps.executeUpdates();
	}

	/**
	 * has_children = 0 keeps only leaf principals, and distinct stops a principal from appearing
	 * more than once when the rollup lists it repeatedly.
	 */
	public static Rows getUserMembers(Context ctx, Id groupId) throws Exception {
		// Get all the sub-members of the given group id.
		Statement ps = ctx.prepareStatement("SELECT distinct principals.* FROM pps_principals principals,"
											+ "      pps_group_member_rollup members WHERE members.group_id = ? "
											+ "      AND principals.principal_id = members.principal_id "
											+ "      AND principals.has_children = 0 "
											+ "      AND principals.disabled IS NULL ");
		ps.setId(1, groupId);
		return ps.getRows();
	}

	/**
	 * Counts the same set that getUserMembers returns, with distinct principal ids.
	 */
	public static long getUserMembersCount(Context ctx, Id groupId) throws Exception {
		// Get the count of all the sub-members of the given group id.
		Statement ps = ctx.prepareStatement("SELECT count(distinct principals.principal_id) as count FROM pps_principals principals,"
											+ "      pps_group_member_rollup members WHERE members.group_id = ? "
											+ "      AND principals.principal_id = members.principal_id "
											+ "      AND principals.has_children = 0 "
											+ "      AND principals.disabled IS NULL ");
		ps.setId(1, groupId);
		return ps.getRow().getLong("count");
	}

	/**
	 * Builds one placeholder per id and binds the ids in list order, so groupIds must hold at
	 * least one id. A principal found in several of the groups is counted once.
	 */
	public static long getGroupMembersCount(Context ctx, List<Id> groupIds) throws Exception {
		// Get the count of all the sub-members of the given group ids.
		StringBuilder members_query = new StringBuilder();

		members_query.append("WHERE members.group_id IN (");
		for (int i=0; i < groupIds.size(); ++i) {
			members_query.append((i==0) ? "?" : ",?");
		}

		members_query.append(")");

		Statement ps = ctx.prepareStatement("SELECT count(distinct principals.principal_id) as count FROM pps_principals principals,"
											+ "      pps_group_member_rollup members " + members_query + ""
											+ "      AND principals.principal_id = members.principal_id "
											+ "      AND principals.has_children = 0 "
											+ "      AND principals.disabled IS NULL ");

		int index = 0;
		for( Iterator<Id> iter = groupIds.iterator(); iter.hasNext();) {
			ps.setId(++index, iter.next());
		}
		return ps.getRow().getLong("count");
	}

	/**
	 * Returns the principal's shortcut scos that are enabled and lie under tree according to
	 * pps_acl_rollup.
	 */
	public static Rows getUserShortcut(Context ctx, Id user, Id tree) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT sc.sco_id "
											+ " FROM pps_sco_shortcuts sc, pps_scos s, pps_acl_rollup r"
											+ " WHERE sc.acl_id = ? "
											+ "AND sc.sco_id = s.sco_id "
											+ "AND s.sco_id = r.acl_id "
											+ "AND r.parent_acl_id = ? "
											+ "AND s.disabled IS NULL");
		ps.setId(1, user);
		ps.setId(2, tree);
		return ps.getRows();
	}

	/**
	 * Renames to newLogin every type -1 sco that is a shortcut of the user, leaving names that
	 * begin with '{' untouched.
	 */
	public static void updateShortcutNames(Context ctx, Id user, String newLogin) throws Exception {
		Statement ps = ctx.prepareStatement("UPDATE pps_scos "
											+ " SET name=? WHERE sco_id IN "
											+ "    (SELECT sco_id "
											+ "     FROM pps_sco_shortcuts "
											+ "     WHERE acl_id=?) "
											+ "    AND name NOT LIKE '{%' "
											+ "    AND type=-1 ");
		ps.setString(1, newLogin);
		ps.setId(2, user);
		ps.executeUpdates();
	}

	/**
	 * Looks up an enabled sco by exact name within one folder; the login argument is the name
	 * matched.
	 */
	public static Row getFolderByName(Context ctx, String login, Id folderId) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT s.sco_id FROM pps_scos s WHERE s.name= ? AND s.disabled IS NULL AND s.folder_id = ? ");
		ps.setString(1, login);
		ps.setId(2, folderId);
		return ps.getRow();
	}

	/**
	 * Matches either the type argument or -1000 among the account's enabled principals, and
	 * returns a single row through getRow.
	 */
	public static Row getGroupByType(Context ctx, String type, Id account) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id, account_id, name, type, has_children, is_primary, is_hidden, description, login, disabled FROM pps_principals WHERE account_id = ? AND type IN (-1000, ?) AND disabled IS NULL ");
		ps.setId(1, account);
		ps.setLong(2, type);
		return ps.getRow();
	}

	/**
	 * Same match as getGroupByType without the disabled condition, so a disabled group is found as
	 * well.
	 */
	public static Row getDisabledGroupByType(Context ctx, String type, Id account) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id, account_id, name, type, has_children, is_primary, is_hidden, description, login, disabled FROM pps_principals WHERE account_id = ? AND type IN (-1000, ?) ");
		ps.setId(1, account);
		ps.setLong(2, type);
		return ps.getRow();
	}

	/**
	 * Returns all enabled matches rather than a single row.
	 */
	public static Rows getGroupsByType(Context ctx, String type, Id account) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id, account_id, name, type, has_children, is_primary, is_hidden, description, login, disabled FROM pps_principals WHERE account_id = ? AND type IN (-1000, ?) AND disabled IS NULL ");
		ps.setId(1, account);
		ps.setLong(2, type);
		return ps.getRows();
	}

	/**
	 * Filtered variant: the Filter is handed to prepareStatement along with the fixed conditions.
	 */
	public static Row getGroupByType(Context ctx, String type, Id account, Filter filter) throws Exception {
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id, account_id, name, type, has_children, is_primary, is_hidden, description, login, disabled FROM pps_principals WHERE account_id = ? AND type IN (-1000, ?) AND disabled IS NULL ",
			filter);
		ps.setId(1, account);
		ps.setLong(2, type);
		return ps.getRow();
	}

	public static boolean isMemberOf(Context ctx, Id principal, Id group) throws Exception {
		// Check if principal is a part of given group.
		String sql = "select principal_id from pps_group_member_rollup where principal_id = ? AND group_id=? ";
		Statement ps = ctx.prepareStatement(SQLServerUtilityQueries.wrapWithExists(sql));

		ps.setId(1, principal);
		ps.setId(2, group);

		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		return result;
	}

	public static boolean isMemberOfEventGroup(Context ctx, Id sco, Id principal) throws Exception {
		// Check if principal has view, mini-host or host permission on the given sco.
		String sql = "select principal_id  FROM pps_acl_entries " +
				" AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES))  WHERE " +
				"acl_id=? AND principal_id=? AND permission_id IN " +
				"(?,?,?)";
		Statement ps = ctx.prepareStatement(SQLServerUtilityQueries.wrapWithExists(sql));

		ps.setId(1, sco);
		ps.setId(2, principal);
		ps.setLong(3, AclEntry.VIEW);
		ps.setLong(4, AclEntry.MINI_HOST);
		ps.setLong(5, AclEntry.HOST);

		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		return result;
	}

	/**
	 * Groups containing the principal according to the rollup, disabled ones included.
	 */
	public static Rows getPrincipalGroups(Context ctx, Id principal) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT p.principal_id, p.type, " +
											"p.account_id, p.has_children, " +
											"p.name, p.disabled FROM " +
											"pps_group_member_rollup  g, " +
											"pps_principals p WHERE g.principal_id = ? " +
											"    AND p.principal_id = g.group_id ");
		ps.setId(1, principal);
		return ps.getRows();
	}

	/**
	 * Reverse lookup: principals listed under the given group id in the rollup, disabled ones
	 * included.
	 */
	public static Rows getGroupPrincipals(Context ctx, Id principal) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT p.principal_id, p.type, " +
											"p.account_id, p.has_children FROM " +
											"pps_group_member_rollup  g, " +
											"pps_principals p WHERE g.group_id = ? " +
											"    AND p.principal_id = g.principal_id ");
		ps.setId(1, principal);
		return ps.getRows();
	}

	/**
	 * Enabled rollup members of the group with their email field value, or null where they have
	 * none.
	 */
	public static Rows getGroupEmailInfo(Context ctx, Id group) throws Exception {
		Statement ps = ctx.prepareStatement("select p.principal_id, p.name, (SELECT af.value "
											+ " FROM pps_acl_fields af, pps_field_names f "
											+ " WHERE af.field_id = f.field_id "
											+ "       AND af.acl_id = p.principal_id "
											+ "       AND af.field_id = ?) AS email "
											+ " from pps_principals p "
											+ " where p.principal_id IN "
											+ " (SELECT principal_id FROM pps_group_member_rollup WHERE group_id = ?)"
											+ " and p.disabled IS NULL");
		ps.setLong(1, FieldName.AF_EMAIL);
		ps.setId(2, group);
		return ps.getRows();
	}


	public static Id getUserByExtLogin(
			Context ctx, String method, String user) throws Exception {
		// Matches EXT_LOGIN against user among enabled principals and returns the id from the
		// single row.
		Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID FROM PPS_PRINCIPALS WHERE DISABLED IS NULL AND EXT_LOGIN=?");
		ps.setString(1, user);
		return ps.getRow().getId(Principal.ID);
	}

	public static void updatePrincipalType(Context ctx, Id principalId, String type) throws Exception {
		Statement ps = ctx.prepareStatement(
			"UPDATE pps_principals SET type = ? WHERE principal_id = ?");
		ps.setLong(1, type);
		ps.setId(2, principalId);
		ps.executeUpdate();
	}

	public static void enablePrincipal(Context ctx, Id principalId) throws Exception {
		Statement ps = ctx.prepareStatement(
			"UPDATE pps_principals SET disabled = null WHERE principal_id = ?");
		ps.setId(1, principalId);
		ps.executeUpdate();
	}

	public static void changeExternalGroupsToInternal(Context ctx) throws Exception {
		// Changes every external group in the table to a plain group; no account condition is
		// applied, so all accounts are affected.
		Statement ps = ctx.prepareStatement(
			"UPDATE pps_principals SET type = ? WHERE type = ?");
		ps.setLong(1, Principal.TYPE_GROUP);
		ps.setLong(2, Principal.TYPE_EXTERNAL_GROUP);
		ps.executeUpdates();
	}

	public static void changeExternalUsersToInternal(Context ctx) throws Exception {
		// Same change for users, across all accounts.
		Statement ps = ctx.prepareStatement(
			"UPDATE pps_principals SET type = ? WHERE type = ?");
		ps.setLong(1, Principal.TYPE_USER);
		ps.setLong(2, Principal.TYPE_EXTERNAL_USER);
		ps.executeUpdates();
	}

	public static Id getPrimaryPrincipalId(Context ctx, String principalName) throws Exception {
		Id acct = ctx.getAccount();
		// Looks up a primary principal by exact name within the context's account.
		Statement ps = ctx.prepareStatement(
			"SELECT PRINCIPAL_ID FROM PPS_PRINCIPALS WHERE IS_PRIMARY = 1 AND NAME=? AND ACCOUNT_ID=?");
		ps.setString(1, principalName);
		ps.setId(2, acct);

		return ps.getRow().getId(Principal.ID);
	}

	public static Set<String> getPrimaryGroupsByPrincipalAccount(Context ctx, Id principalId)
		throws Exception
	{
		// Collects, as strings, the ids of enabled primary principals in the same account as
		// principalId. The account is found by a subquery, so only principalId is bound.
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id FROM pps_principals WHERE account_id = " +
			"    (SELECT account_id " +
			"     FROM pps_principals " +
			"    WHERE principal_id = ?) " +
			"   AND is_primary = 1 " +
			"    AND disabled IS NULL ");

		ps.setId(1, principalId);
		Rows rows = ps.getRows();

		Set<String> primaryGroupSet = new HashSet<String>();

		Row row = null;
		Iterator<Row> iter = rows.iterator();
		while (iter.hasNext()) {
			row = iter.next();
			primaryGroupSet.add(row.getString(Principal.ID));
		}

		return primaryGroupSet;
	}

	/**
	 * Looks up the account's enabled principals by login in batches of at most 100 placeholders
	 * per query and appends each batch's rows to one result. numIters is size/100 + 1. Example:
	 * 250 logins run batches of 100, 100 and 50; 200 logins run two batches and stop on the third,
	 * where end is 0; an empty list runs no query.
	 */
	public static Rows getExistingUsers(Context ctx, Id account, List<String> logins)
		throws Exception
	{
		List<Row> results = new ArrayList<Row>();
		final int batchSize = 100;
		int numIters = logins.size() / batchSize + 1;
		for (int j = 0; j < numIters; ++j) {
			StringBuilder query = new StringBuilder("SELECT " + (new Principal()).getSelectStar() + " FROM pps_principals WHERE " +
													"account_id = ? AND " +
													"   login IN (");
			// Number of logins left for this batch, capped at 100.
			int end = Math.min(logins.size() - j * batchSize, batchSize);
			if (end == 0) break;
			for (int i = 0; i < end; ++i) {
				query.append((i > 0) ? ",?" : "?");
			}
			query.append(") AND disabled IS NULL ");

			Statement ps = ctx.prepareStatement(query.toString());
			int index = 0;
			ps.setId(++index, account);

			boolean isFirst = true;
			// Logins j*100 up to j*100+99 fill the indexes after the account id at 1.
			for (int i = j * batchSize, end2 = Math.min(j * batchSize + batchSize, logins.size()); i < end2; ++i) {
				query.append((isFirst) ? "?" : ",?");
				ps.setString(++index, logins.get(i));
				isFirst = false;
			}

			Rows rows = ps.getRows();

			for (Iterator<Row> iter = rows.iterator(); iter.hasNext();) {
				results.add(iter.next());
			}
		}
		return Rows.getRows(results);
	}


	/**
	 * Collapses the field rows into one Row keyed by the field id as a string, holding whichever
	 * first name, last name and email values the principal has. Missing fields are simply absent.
	 */
	public static Row getContactInfo(Context ctx, Id principalId) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT field_id, value FROM pps_acl_fields WHERE "
											+ "acl_id = ? "
											+ "    AND field_id IN (?,?,?) ");
		ps.setId(1, principalId);
		ps.setLong(2, FieldName.AF_FIRST_NAME);
		ps.setLong(3, FieldName.AF_LAST_NAME);
		ps.setLong(4, FieldName.AF_EMAIL);

		Rows rows = ps.getRows();

		Row result = Row.emptyRow();

		Iterator<Row> iter = rows.iterator();
		while (iter.hasNext()) {
			Row row = iter.next();
			result.set(row.getString(AclField.FIELD_ID), row.getString(AclField.VALUE));
		}

		return result;
	}

	/**
	 * Deletes the principal and every row tied to it. Rows that refer to transcripts, sessions,
	 * profiles and memberships go before the rows they refer to, and pps_users and pps_acl_entries
	 * go before pps_principals.
	 */
	public static void purgePrincipal(Context ctx, Id principal) throws Exception {
		// Move the children of the principal to its account.

		Statement ps = ctx.prepareStatement(
			"UPDATE pps_acls SET parent_acl_id=(SELECT account_id FROM pps_principals WHERE principal_id=?) "
			+ "WHERE parent_acl_id=? ");

		// Both placeholders take the principal id: the subquery reads its account id, and the
		// WHERE picks its ACL children, which are re-parented to that account.
		ps.setId(1, principal);
		ps.setId(2, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_cq_templates WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_recording_conversion_jobs WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("UPDATE pps_accounts SET sales_contact_id = NULL WHERE sales_contact_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Transcript details are removed both through the principal's own transcripts and through
		// transcripts of its sessions, before those session transcripts are deleted below.
		ps = ctx.prepareStatement("DELETE FROM pps_transcript_details WHERE transcript_id IN "
								  + "    (SELECT transcript_id FROM pps_transcripts WHERE principal_id=?) ");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_transcript_details WHERE transcript_id IN "
					+ "    (SELECT transcript_id FROM pps_transcripts WHERE session_id IN "
								  + "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?)) ");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Resume data is reached through the principal's transcripts by a join.
		ps = ctx.prepareStatement("DELETE rd FROM pps_resume_data rd     JOIN "+
					"pps_transcripts t ON t.transcript_id = rd"
					+ ".transcript_id     WHERE t.principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Identity tickets tied to the user's session transcripts go before those transcripts.
		ps = ctx.prepareStatement(" DELETE FROM PPS_IDENTITY_TICKETS where"+
					" TRANSCRIPT_ID in  " +
					"( SELECT TRANSCRIPT_ID from PPS_TRANSCRIPTS WHERE SESSION_ID"+
					" IN (SELECT SESSION_ID FROM PPS_USER_SESSIONS" +
					" WHERE USER_ID=?))");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_transcripts WHERE session_id IN "
								  + "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?) ");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Current transcripts follow the same pattern: details first, then tickets, then the
		// transcripts.
		ps = ctx.prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN "
								  + "    (SELECT transcript_id FROM pps_current_transcripts WHERE principal_id=?) ");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN "
								  + "    (SELECT transcript_id FROM pps_current_transcripts WHERE session_id IN "
								  + "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?)) ");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement(" DELETE FROM PPS_IDENTITY_TICKETS where "+
					"TRANSCRIPT_ID in  ( SELECT " +
					"TRANSCRIPT_ID from PPS_CURRENT_TRANSCRIPTS WHERE " +
					"SESSION_ID IN (SELECT SESSION_ID FROM " +
					"PPS_USER_SESSIONS WHERE USER_ID=?))");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_current_transcripts WHERE session_id IN "
								  + "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?) ");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Conference numbers are deleted through a join before the profiles they reference.
		ps = ctx.prepareStatement("DELETE tpcn FROM pps_tele_profile_conf_numbers tpcn     JOIN "
					+ "pps_tele_user_profiles tup ON tup.profile_id = tpcn"
					+ ".profile_id     "
					+ "WHERE tup.principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_tele_user_profiles WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_password_history WHERE user_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_credit_history WHERE approve_principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_order_history WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_account_tos WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Account history keeps its rows; only the reference to the principal is nulled, as was
		// done for sales_contact_id above.
		ps = ctx.prepareStatement("UPDATE pps_account_history SET principal_id = NULL WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_named_webinar_license_allocation WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_cloud_stor_request WHERE user_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_namedvc_rooms WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_hosted_principal_history WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_asset_annotations WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_report_descriptors WHERE owner_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_principal_tos WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Mobile-client rows are removed through a join on the user's sessions. The sessions
		// themselves, which all the earlier session-based deletes look up, go right after.
		ps = ctx.prepareStatement("DELETE usmc FROM pps_user_session_mobile_clients usmc JOIN pps_user_sessions us ON us.session_id = usmc.session_id WHERE user_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_user_sessions WHERE user_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_sco_receipts WHERE user_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		// Membership is removed in both directions, as a group and as a member, from both the
		// rollup table and the direct table.
		ps = ctx.prepareStatement("DELETE FROM pps_group_member_rollup WHERE group_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_group_member_rollup WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_group_members WHERE group_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_group_members WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_action_principal_status WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_user_product_notifications WHERE principal_id = ?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_users WHERE user_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		ps = ctx.prepareStatement("DELETE FROM pps_acl_entries WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		// The principal row goes last, after every row that refers to it by id.
		ps = ctx.prepareStatement("DELETE FROM pps_principals WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();
	}


	/**
	 * Reads the account's own grant for permission 23. When getRow reports NoData, it falls back
	 * to the row for the same permission in pps_permissions.
	 */
	public static Row getLimitedAdminPermissions(Context ctx) throws Exception {

		Statement ps = null;
		Row row = null;
		try{
			ps = ctx.prepareStatement("SELECT permissions_granted FROM " +
										 "  pps_account_permissions WHERE  permission_id = 23 AND " +
										 "   account_id = ? ");
			ps.setId(1, ctx.getAccount());
			row = ps.getRow();
		}catch(StatusException.NoData e){
			// Fall back to the default permissions
			ps = ctx.prepareStatement("SELECT permissions_granted FROM " +
										"pps_permissions WHERE permission_id = 23 ");
			row = ps.getRow();
		}
		return row;
	}



	public static Rows getPrincipalListCreatedBy(Context ctx, Id group, Filter filter)
			throws Exception {
		Statement ps = ctx.prepareStatement(
				"SELECT pr.principal_id, pr.account_id, pr.name, pr.type, pr.has_children, "
						+ "pr.is_primary, pr.is_hidden, pr.login FROM "
						+ "pps_principals pr WHERE pr.disabled is null AND pr.principal_id in ("
						+ " SELECT acl_id "
						+ "FROM pps_acls a WHERE a.owner_principal_id = ?"
						+ " ) ",
				filter);
		// Principals whose ACL owner is group, enabled ones only; the id is bound as its raw
		// database number.
		ps.setLong(1, group.getDatabaseId());

		return ps.getRows();
	}

	/**
	 * groupIds are bound as strings, one per placeholder. After the loop paramIndex equals the
	 * array length, so the account id takes the next index. Example: three ids fill 1 to 3 and the
	 * account fills 4.
	 */
	public static Rows getPrincipalsForAccount(Context ctx, String[] groupIds) throws Exception {
		StringBuilder select = new StringBuilder();
		select.append("SELECT name FROM pps_principals WHERE principal_id IN( ");
		for(int i = 0; i < groupIds.length; i++) {
			if(i != 0) {
				select.append(",");
			}
			select.append("?");
		}
		select.append(" ) AND account_id = ?");
		Statement ps = ctx.prepareStatement(select.toString());
		int paramIndex;
		for(paramIndex = 0; paramIndex < groupIds.length; paramIndex++) {
			ps.setString(paramIndex + 1, groupIds[paramIndex]);
		}
		ps.setId(paramIndex + 1, ctx.getAccount());
		return ps.getRows();
	}

	/**
	 * Two modes share one query shape. With supportContactEmail, it returns at most one principal
	 * id whose email equals that address. Without it, it returns up to resetPasswordContactsMax
	 * distinct emails ordered by value. In both modes only enabled principals of the account that
	 * belong, through the rollup, to adminGroupId or the optional limitedAdminGroupId count.
	 */
	public static Rows supportContacts(Context ctx, Id accountId, Id adminGroupId, Id limitedAdminGroupId, String supportContactEmail)
			throws Exception {

		int resetPasswordContactsMax = ConfigProperty.resetPasswordContactsMax;
		String selectClause = (supportContactEmail != null)
		                      ? "SELECT TOP 1 p.principal_id "
		                      : "SELECT DISTINCT TOP " + resetPasswordContactsMax + " a.value AS email ";
		String statusClause = (supportContactEmail != null) ? "AND a.value = ? " : "";
		String endingClause = (supportContactEmail != null) ? " p.principal_id " : " a.value ";

		StringBuilder select = new StringBuilder();

		select.append(selectClause);
		select.append("FROM pps_acl_fields a ");
		select.append("JOIN pps_principals p ON ");
		select.append("a.acl_id = p.principal_id ");
		select.append("AND p.account_id = ? ");
		select.append("AND p.disabled IS NULL ");
		select.append("AND a.field_id = ? ");
		select.append(statusClause);
		select.append("JOIN pps_group_member_rollup g ON ");
		select.append("p.principal_id = g.principal_id ");
		select.append("AND g.group_id IN (? ");
		if (limitedAdminGroupId != null) select.append(", ? ");
		select.append(") ORDER BY");
		select.append(endingClause);

		Statement ps = ctx.prepareStatement(select.toString());

		// Binding order matches the text: account, email field id, optional email, admin group,
		// then the optional limited admin group.
		int paramIndex = 0;
		ps.setId(++paramIndex, accountId);
		ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		if (supportContactEmail != null) ps.setString(++paramIndex, supportContactEmail);
		ps.setId(++paramIndex, adminGroupId);
		if (limitedAdminGroupId != null) ps.setId(++paramIndex, limitedAdminGroupId);

		return ps.getRows();
	}


	public static Rows getPrincipalProfileRowsForMigration(Context ctx, String className) throws Exception {
		Statement ps = ctx.prepareStatement(
				" SELECT P.PRINCIPAL_ID" +
						" FROM PPS_ACL_FIELDS F, PPS_PRINCIPALS P " +
						" WHERE F.ACL_ID = P.PRINCIPAL_ID" +
						" AND F.FIELD_ID = 75" +
						" AND P.DISABLED IS NULL " +
						"  AND F.VALUE LIKE ?");
		// Matches principals whose field 75 value contains className anywhere; LIKE wildcards
		// inside className keep their meaning.
		ps.setString(1, "%" + className + "%");

		return ps.getRows();
	}


	public static Boolean isScoOwnerEventAdmin(Context ctx, Id scoId, Id accountId) throws Exception {
		// Get the count of the sco owner's memberships in event admin groups

		Statement ps = ctx.prepareStatement(
				"select count(*) as membership_count from pps_group_member_rollup "
						+ " where principal_id = (SELECT OWNER_PRINCIPAL_ID FROM PPS_ACLS WHERE ACL_ID = ?) "
						+ "\tand group_id in (SELECT principal_id             \t\tFROM pps_principals "
						+ "\t\t            WHERE account_id = ? "
						+ "\t\t                AND type in (?, ?, ?, ?, ?, ?, ?, ?) "
						+ "                \t\tAND disabled IS NULL)");

		int paramIndex = 0;
		ps.setId(++paramIndex, scoId);
		ps.setId(++paramIndex, accountId);
		ps.setLong(++paramIndex, Principal.TYPE_EVENT_ADMINS);
		ps.setLong(++paramIndex, Principal.TYPE_EVENT_SUPER_ADMIN);
		ps.setLong(++paramIndex, Principal.TYPE_NAMED_WEBINAR_ADMINS_100);
		ps.setLong(++paramIndex, Principal.TYPE_NAMED_WEBINAR_ADMINS_1000);
		ps.setLong(++paramIndex, Principal.TYPE_NAMED_WEBINAR_ADMINS_500);
		ps.setLong(++paramIndex, Principal.TYPE_NAMED_WEBINAR_ADMINS_25);
		ps.setLong(++paramIndex, Principal.TYPE_NAMED_VC_ADMINS);
		ps.setLong(++paramIndex, Principal.TYPE_SEMINAR_ADMINS);
		// The alias membership_count is read back as membership-count, just as other columns here
		// are read with hyphens in place of underscores.
		return (ps.getRow().getLong("membership-count") > 0);
	}


	/**
	 * Counts failed logins inside a sliding window. While LOGIN_ATTEMPT_TIMEOUT is still in the
	 * future the count rises by one; otherwise it restarts at 1. Either way the window end moves
	 * to now plus loginAttemptsTimeout minutes. Example: 2 attempts inside an open window become
	 * 3; once the window has lapsed, the next failure gives 1.
	 */
	public static Long incrementUserLoginAttempts(Context ctx, Id userId) throws Exception {

		User user = new User(userId);
		Row userRow = ctx.fetch(user);

		if (userRow.getDate(User.LOGIN_ATTEMPT_TIMEOUT) != null &&
			userRow.getDate(User.LOGIN_ATTEMPT_TIMEOUT).after(new Date())) {

			//Increment the number of login attempts by 1
			userRow.set(User.LOGIN_ATTEMPTS, userRow.getLong(User.LOGIN_ATTEMPTS) + 1);
		} else {
			//Set the number of attempts to 1 since the login timeout has expired
			userRow.set(User.LOGIN_ATTEMPTS, 1l);
		}

		userRow.set(User.LOGIN_ATTEMPT_TIMEOUT, getFutureDate(ConfigProperty.loginAttemptsTimeout));

		//Commit the changes
		ctx.update(new User(userRow));

		//Return the number of attempts
		return userRow.getLong(User.LOGIN_ATTEMPTS);
	}


	public static void resetUserLoginAttempts(Context ctx, Id userId) throws Exception {

		// Builds a User from the id alone, without fetching the row, and sets only LOGIN_ATTEMPTS
		// to 0; LOGIN_ATTEMPT_TIMEOUT stays as stored.
		User user = new User(userId);

		//Reset the attempts to 0
		user.set(User.LOGIN_ATTEMPTS, 0L);

		//Commit the changes
		ctx.update(user);
	}


	/**
	 * Writes AF_USER_SUSPENDED as true and returns null when the account suspends users until an
	 * admin resets them. Otherwise it writes false, sets UNLOCK_DATE to now plus userLockOutPeriod
	 * minutes, resets attempts to 0 and returns that date.
	 */
	public static Date suspendUserForTooManyIncorrectLogins(Context ctx, Id userId) throws Exception {

		User user = new User(userId);
		// The row is fetched up front but written back only in the timed branch.
		Row userRow = ctx.fetch(user);

		//Suspend the account
		Id accountId = ctx.getAccount();

		Date unlockDate = null;

		AclField field = new AclField(userId, FieldName.AF_USER_SUSPENDED);

		if(PrincipalManager.isSuspendUntilReset(ctx, accountId)){
			//Suspend the account until an admin resets it

			field.set(AclField.VALUE, true);
		}
		else {
			//Suspend the account for a period of time
			field.set(AclField.VALUE, false);

			unlockDate = getFutureDate(ConfigProperty.userLockOutPeriod);

			userRow.set(User.UNLOCK_DATE, unlockDate);

			//Reset attempts
			userRow.set(User.LOGIN_ATTEMPTS, 0L);

			//Commit Changes
			ctx.update(new User(userRow));
		}

		//Commit the changes
		ctx.update(field);

		return unlockDate;
	}


	public static Date getUnlockDateForUser(Context ctx, Id userId) throws Exception {

		// Returns UNLOCK_DATE as stored, which may be null or already in the past.
		User user = new User(userId);
		Row userRow = ctx.fetch(user);

		//Return the unlock date
		return userRow.getDate(User.UNLOCK_DATE);
	}


	private static Date getFutureDate(int minutes) {

		// minutes is added to the JVM's current local time, so a negative value gives a date in
		// the past.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);

		return c.getTime();
	}

	public static Row getPrincipal(Context ctx, String type, Id accountId) throws Exception {

		// Matches like getGroupByType but without a disabled condition.
		Statement ps = ctx.prepareStatement(
			"SELECT principal_id, account_id, name, type, has_children, is_primary, is_hidden,"
			+ " description, login, disabled FROM pps_principals "
			+ "WHERE account_id = ? AND type IN (-1000, ?)  ");
		ps.setId(1, accountId);
		ps.setLong(2, type);
		return ps.getRow();
	}

	public static Row getPrincipalById(Context ctx, Id principalId, Id accountId) throws Exception {

		StringBuilder cmdText = new StringBuilder();
		cmdText.append("SELECT * FROM pps_principals WHERE principal_id = ? ");

		// The account condition is added only for a non-null accountId, which is then bound at
		// index 2.
		if (accountId != null) {
			cmdText.append("AND account_id = ? ");
		}

		Statement ps = ctx.prepareStatement(cmdText.toString());
		int index = 1;
		ps.setId(index++, principalId);

		if (accountId != null) {
			ps.setId(index++, accountId);
		}

		return ps.getRow();
	}

	public static Rows getSeminarAdminsWithoutUserFolder(Context ctx, Id groupId, String type) throws Exception {
		// Returns the group's direct members that have no enabled shortcut sco of the given type.
		Statement ps = ctx.prepareStatement("select * from pps_group_members as gm where gm.group_id = ? and gm.principal_id not in("
											+ " select m.principal_id from pps_group_members as m join pps_sco_shortcuts as sh on "
											+ "sh.acl_id = m.principal_id join pps_scos as s on s.sco_id = sh.sco_id where m.group_id = gm.group_id and sh.type = ? and s.disabled is null)");
		ps.setId(1, groupId);
		ps.setLong(2, type);
		return ps.getRows();
	}


	public static boolean isMemberOf(Context ctx, Id principal, String groupType) {
		// Resolves the enabled group of groupType in the context's account, then checks rollup
		// membership. Any exception, including a missing group, gives false.
		try {
			Id group = PrincipalDAL.getGroupByType(ctx, groupType, ctx.getAccount()).getId(Principal.ID);

			if (!PrincipalDAL.isMemberOf(ctx, principal, group)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void deleteEventGroupRelation(Context ctx, Id principal) throws Exception {
		// Removes the principal's shortcuts of type -9.
		Statement ps = ctx.prepareStatement(" DELETE PPS_SCO_SHORTCUTS " +
				" WHERE ACL_ID=? AND " +
				" TYPE = -9 ");
		ps.setId(1, principal);
		ps.executeUpdates();
	}

	public static boolean isPrincipalMemberOfMeetingHostGroup(Context ctx, Id aclId, Id principalId) {
		// True when a group that the principal belongs to in the rollup holds HOST permission on
		// aclId. Any exception gives false.
		try {
			String sql =
					" SELECT principal_id FROM pps_acl_entries " +
							" WHERE permission_id = ? AND acl_id = ? AND principal_id in " +
							" (SELECT group_id FROM pps_group_member_rollup WHERE principal_id = ?)";
			Statement ps = ctx.prepareStatement(SQLServerUtilityQueries.wrapWithExists(sql));
			ps.setLong(1, AclEntry.HOST);
			ps.setId(2, aclId);
			ps.setId(3, principalId);
			return ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		} catch (Exception e) {
			return false;
		}
	}

	public static int obfuscateUserSessions(Context ctx, Id principalId, String obfuscatedName) throws Exception {

		// Overwrites the name on each of the user's sessions with the given value, skipping rows
		// that already hold it, and returns how many rows changed; a repeated call therefore
		// returns 0.
		Statement ps = ctx.prepareStatement("UPDATE pps_user_sessions SET [name] = ? WHERE [user_id] = ? AND [name] <> ? ");

		ps.setString(1, obfuscatedName);
		ps.setId(2, principalId);
		ps.setString(3, obfuscatedName);

		return ps.executeUpdates();
	}

}
