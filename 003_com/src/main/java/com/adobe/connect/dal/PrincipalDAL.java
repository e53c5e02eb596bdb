/*
 * Static data-access helpers for principals, users, groups, passwords and related rows. Each
 * method builds SQL text, often with clauses added only for non-null arguments or config switches,
 * prepares it through the Context, binds placeholders by position, and returns a Row, Rows, a
 * scalar, or an update count. Password checks happen in Java against the stored salted hash, while
 * reset and opt-out keys rely on expiry timestamps computed in SQL. Principal listing can wrap its
 * query in a row-numbered page and then append the account's system groups, which the matching
 * count method also adds. The only shared state is the logger and the static ConfigProperty
 * settings read on each call.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ChunkedExecutor;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.training.TrainingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static, and no method keeps state between calls; everything a call needs arrives
 * through its Context and arguments.
 */
public class PrincipalDAL
{
	private static final Logger logger = LogManager.getLogger(PrincipalDAL.class);
	/**
	 * The value is 86400 and is used as seconds: SQL adds it with UNITS SECOND, so a reset key
	 * expires one day after it is set. isResetPasswordInProgress also subtracts the reset timeout
	 * from it.
	 */
	private static final int PASSWORD_KEY_DAYS_ALIVE = 24*60*60;
	/**
	 * Also 86400 seconds; it gives opt-out keys a one-day life and is the base of the in-progress
	 * window in isOptOutInProgress.
	 */
	private static final int OPT_OUT_KEY_DAYS_ALIVE = 24*60*60;

	/**
	 * Ends the current session row by stamping its DISABLED time with the current timestamp.
	 */
	public static void logout(Context ctx) throws Exception
	{
		// Without a session id there is no row to close, so the call does nothing.
		if(ctx.getSession() == null)
			return;
		// Only sessions whose DISABLED time is still in the future are touched, so an
		// already-ended session keeps its original end time and repeated logouts change nothing.
		Statement ps = ctx.prepareStatement("UPDATE PPS_USER_SESSIONS SET DISABLED = CURRENT_TIMESTAMP WHERE SESSION_ID=? AND DISABLED > CURRENT_TIMESTAMP");
		ps.setId(1, ctx.getSession());
		ps.executeUpdates();
	}

	/**
	 * Throws StatusException.Invalid.NoSuchItem on User.ID when no PPS_USERS row has this id, and
	 * otherwise returns normally.
	 */
	public static void verifyUserExists(Context ctx, Id userId) throws Exception
	{
		String sqlExistUserCommandText = "SELECT USER_ID FROM PPS_USERS WHERE USER_ID = ?";
		// The plain SELECT is wrapped by the database utility queries into an existence test that
		// yields a single boolean row.
		String sqlCommandText = DB.getUtilityQueries().wrapWithExists(sqlExistUserCommandText);

		Statement ups = ctx.prepareStatement(sqlCommandText);
		ups.setId(1, userId);
		// The boolean column is named by the lowercased EXISTS result type; the other existence
		// checks in this class read it the same way.
		boolean userExists =  ups.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		if(!userExists)
			throw new StatusException.Invalid.NoSuchItem(User.ID, 4);
	}

	/**
	 * Returns every enabled user with the principal's login in an enabled account, ordered by
	 * account name, keeping only rows whose stored password matches. With no password on the User,
	 * only users without a stored password are returned.
	 */
	public static Rows getUsersByLogin(Context ctx, Principal p, User u) throws Exception
	{
		// If the login is being restricted to a domain, set the account id.
		if (ConfigProperty.isDomainRestrictedLogin && !p.contains(Principal.ACCOUNT_ID))
		{
			// With domain-restricted login, the account is resolved from the request host name and
			// written into the caller's Principal. That mutation is what makes appendAccountId
			// true below.
			try
			{
				Row account = AccountDAL.getAccountByDomainName(ctx, ctx.getHost());
				p.set(Principal.ACCOUNT_ID, account.getId(Account.ID));
			}
			catch (StatusException.NoData nd)
			{
				// No valid account for specified domain.
				logger.error("Login attempt without account-id!!!");
				// Raised when no account has the host's domain, so a restricted login never runs
				// without an account filter.
				throw new StatusException.Invalid.Missing (Principal.ACCOUNT_ID, 1);
			}
		}

		// A null password switches the query to "U.PASSWORD IS NULL" and skips the Java filtering
		// below.
		String password = u.isNull(User.PASSWORD) ? null : u.getString(User.PASSWORD);
		// An account id whose string form is "1", compared case-insensitively, does not narrow the
		// query, and neither does an absent one.
		boolean appendAccountId = p.contains(Principal.ACCOUNT_ID) &&
				!p.getString(Principal.ACCOUNT_ID).equalsIgnoreCase("1");

		// Placeholder order is login, then the optional account id; the bindings below must follow
		// the same conditions.
		Statement ps = ctx.prepareStatement(
				"SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED, U.PASSWORD, U.PASSWORD_SALT " +
				"FROM PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A " +
				"WHERE P.PRINCIPAL_ID=U.USER_ID " +
				"AND A.ACCOUNT_ID = P.ACCOUNT_ID " +
				"AND P.DISABLED IS NULL " +
				"AND A.DISABLED IS NULL " +
				"AND P.LOGIN=? " + (appendAccountId ? "AND P.ACCOUNT_ID=? " : "") +
				(password == null ? "AND  U.PASSWORD IS NULL " : " ") +
				"ORDER BY A.NAME");

		// Pre-incrementing from 0 makes the first binding position 1, and each optional parameter
		// takes the next slot only when its clause was appended.
		int index = 0;
		ps.setString(++index, p.getString(Principal.LOGIN));

		if (appendAccountId)
		{
			ps.setId(++index, p.getId(Principal.ACCOUNT_ID));
		}

		// Every candidate row is fetched with its hash and salt, since the salted comparison
		// cannot be done in the WHERE clause.
		Rows rows = ps.getRows();
		if (password != null)
		{
			Row user = null;
			List<Row> filteredRows = new ArrayList<Row>();
			Iterator<Row> iter = rows.iterator();
			while (iter.hasNext())
			{
				user = iter.next();
				// Each row carries its own hash and salt, so the same login in different accounts
				// can have different passwords. Example: a login present in three accounts whose
				// password matches in only one yields one row.
				String dbPwdHash = user.getString(User.PASSWORD);
				String passwordSalt = user.getString(User.PASSWORD_SALT);

				// Add the password to the list only if it matches.
				if (User.comparePasswords(dbPwdHash, password, passwordSalt))
				{
					filteredRows.add(user);
				}
			}
			// The filtered list replaces the database rows, so callers receive only password
			// matches, still in account-name order.
			rows = Rows.getRows(filteredRows);
		}
		return rows;
	}
	
	/**
	 * Like getUsersByLogin, but the domain check always applies when configured, a bad domain
	 * raises NoAccess.InvalidDomain, and matched rows come back without hash or salt columns.
	 */
	public static Rows getUserAccounts(Context ctx, Principal p, User u) throws Exception
	{

		String password = u.isNull(User.PASSWORD) ? null : u.getString(User.PASSWORD);
		Id accountId = null;

		// Unlike getUsersByLogin, the principal's own ACCOUNT_ID is not consulted; the host's
		// account is always used when restriction is on.
		if (ConfigProperty.isDomainRestrictedLogin)
		{
			try
			{
				Row account = AccountDAL.getAccountByDomainName(ctx, ctx.getHost());
				accountId = account.getId(Account.ID);
			}
			catch (StatusException.NoData nd)
			{
				// No valid account for specified domain.
				logger.error("Invalid domain!!!");
				// A host with no matching account fails with an access error rather than a
				// missing-field error.
				throw new StatusException.NoAccess.InvalidDomain();
			}
		}

		// PASSWORD and PASSWORD_SALT are selected only when a password must be checked in Java.
		Statement ps = ctx.prepareStatement(
				"SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED " + (password == null ? " " : ", U.PASSWORD, U.PASSWORD_SALT ") +
				"FROM PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A " +
				"WHERE P.PRINCIPAL_ID=U.USER_ID " +
				"AND A.ACCOUNT_ID = P.ACCOUNT_ID " +
				"AND P.DISABLED IS NULL " +
				"AND A.DISABLED IS NULL " +
				"AND P.LOGIN=? " +
				(ConfigProperty.isDomainRestrictedLogin ? "AND A.ACCOUNT_ID = ? " : " ") +
				(password == null ? "AND  U.PASSWORD IS NULL " : " ") +
				"ORDER BY A.NAME");

		// Bindings mirror the conditional SQL: login first, then the host's account id only under
		// domain restriction.
		int index = 0;
		ps.setString(++index, p.getString(Principal.LOGIN));

		if (ConfigProperty.isDomainRestrictedLogin)
		{
			ps.setId(++index, accountId);
		}
		
		// With a null password these rows are returned as they are, holding only the four identity
		// columns.
		Rows rows = ps.getRows();
		if (password != null)
		{
			Row user = null;
			List<Row> filteredRows = new ArrayList<Row>();
			Iterator<Row> iter = rows.iterator();
			while (iter.hasNext())
			{
				user = iter.next();
				String dbPwdHash = user.getString(User.PASSWORD);
				String passwordSalt = user.getString(User.PASSWORD_SALT);

				// Add the password to the list only if it matches.
				if (User.comparePasswords(dbPwdHash, password, passwordSalt))
				{
					// Each matching row is re-issued as a SELECT of bound values, producing a row
					// with just USER_ID, NAME, ACCOUNT_ID and DATE_EXPIRED, so the hash and salt
					// never reach the caller. This costs one extra query per match; reassigning ps
					// does not disturb the loop, which walks the iterator.
					ps = ctx.prepareStatement("SELECT ? AS USER_ID, ? AS NAME, ? AS ACCOUNT_ID, ? AS DATE_EXPIRED ");
					// Ids are bound as their database longs, so the rebuilt row carries the same
					// numeric values the original held.
					ps.setLong(1, user.getId(User.ID).getDatabaseId());
					ps.setString(2, user.getString(Account.NAME));
					ps.setLong(3, user.getId(Account.ID).getDatabaseId());
					ps.setString(4, user.getString(Account.DATE_EXPIRED));
					Row userRow = ps.getRow();
					
					filteredRows.add(userRow);
				}
			}
			// An empty filtered list means no account accepted the password.
			rows = Rows.getRows(filteredRows);
		}
		return rows;
	}

	/**
	 * Looks up a user by login with no password check, optionally limited to one account; the
	 * result is whatever single row getRow yields.
	 */
	public static Row getUserByLoginNoPass(Context ctx, String login, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED " +
				"FROM PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A " +
				"WHERE P.PRINCIPAL_ID=U.USER_ID " +
				"AND A.ACCOUNT_ID = P.ACCOUNT_ID " +
				"AND P.DISABLED IS NULL " +
				"AND A.DISABLED IS NULL " +
				"AND P.LOGIN=? "+ (accountId!=null ? " AND P.ACCOUNT_ID=?" : ""));
		// The account id is bound only when its clause was appended, at position 2.
		int index = 0;
		ps.setString(++index, login);
		if(accountId!=null)
			ps.setId(++index, accountId);
		return ps.getRow();
	}
	
	/**
	 * Returns the enabled user with this login that has the lowest USER_ID, across all enabled
	 * accounts.
	 */
	public static Row getFirstUserByLoginNoPass(Context ctx, String login) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED " +
				"FROM PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A " +
				"WHERE P.PRINCIPAL_ID=U.USER_ID " +
				"AND A.ACCOUNT_ID = P.ACCOUNT_ID " +
				"AND P.DISABLED IS NULL " +
				"AND A.DISABLED IS NULL " +
				"AND P.LOGIN=? " +
				"ORDER BY USER_ID ASC");
		int index = 0;
		ps.setString(++index, login);
		
		Rows all = ps.getRows();
		
		// Taking the first row of the USER_ID ascending order makes the choice stable when the
		// login exists in several accounts.
		return all.next();
	}
	
	/**
	 * Matches by the account's DOMAIN_NAME instead of its id, and adds ISPASSWORDNULL, which is 1
	 * when the user has no stored password and 0 otherwise.
	 */
	public static Row getUserByLoginNoPassForAccount(Context ctx, String login, String domainName) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED " + 
				",CASE WHEN PASSWORD IS NULL THEN 1 ELSE 0 END AS ISPASSWORDNULL "+
				" FROM PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A " +
				"WHERE P.PRINCIPAL_ID=U.USER_ID " +
				"AND A.ACCOUNT_ID = P.ACCOUNT_ID " +
				"AND P.DISABLED IS NULL " +
				"AND A.DISABLED IS NULL " +
				"AND P.LOGIN=? and A.DOMAIN_NAME = ?");
		ps.setString(1, login);
		ps.setString(2, domainName);
		return ps.getRow();
	}
	
	
	/**
	 * Takes the account id from the Principal when it has one, else null for an unrestricted
	 * lookup, and delegates to the Id overload.
	 */
	public static Row getUsersByPasswordKey(Context ctx, String passwordKey, Principal p) throws Exception
	{
		Id accountId = p.contains(Principal.ACCOUNT_ID) ?
				p.getId(Principal.ACCOUNT_ID) : null;
		return getUsersByPasswordKey(ctx, passwordKey, accountId);
	}

	/**
	 * Returns one user whose password_key matches, optionally within an account. TOP 1 keeps the
	 * result to a single row even when the key appears under several accounts.
	 */
	public static Row getUsersByPasswordKey(Context ctx, String passwordKey, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT TOP 1 user_id, a.name, a.account_id, a.date_expired " +
				"FROM pps_principals p " +
				"JOIN pps_users u ON p.principal_id=u.user_id " +
				"JOIN pps_accounts a ON a.account_id=p.account_id " +
				"AND p.disabled IS NULL " +
				"AND a.disabled IS NULL " +
				"AND BINARY_CHECKSUM(u.password_key) = BINARY_CHECKSUM(?) " +
				(accountId != null ? "AND p.account_id=?" : ""));
		// Starts at 1 with post-increment, so the key is bound at 1 and the optional account at 2.
		int index = 1;
		ps.setString(index++, passwordKey);
		if (accountId != null)
			ps.setId(index++, accountId);

		return ps.getRow();
	}

	/**
	 * Same key match as getUsersByPasswordKey with no account filter and no TOP, returning every
	 * match ordered by account name.
	 */
	public static Rows getUsersByPasswordKeyNoAccountId(Context ctx, String passwordKey) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT USER_ID, A.NAME, A.ACCOUNT_ID, A.DATE_EXPIRED " +
				"FROM PPS_PRINCIPALS P, PPS_USERS U, PPS_ACCOUNTS A " +
				"WHERE P.PRINCIPAL_ID=U.USER_ID " +
				"AND A.ACCOUNT_ID = P.ACCOUNT_ID " +
				"AND P.DISABLED IS NULL " +
				"AND A.DISABLED IS NULL " +
				"AND BINARY_CHECKSUM(U.PASSWORD_KEY) = BINARY_CHECKSUM(?) " +
				"ORDER BY A.NAME");
		int index = 1;
		ps.setString(1, passwordKey);

		return ps.getRows();
	}

	/**
	 * Returns the email of the enabled member, with the lowest principal id, of the account's
	 * admins group, found through the group-membership table.
	 */
	public static String getFirstAdminOnAccount(Context ctx, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT TOP 1 f.value " +
				"FROM PPS_PRINCIPALS p1, \tPPS_GROUP_MEMBERS g, \tPPS_PRINCIPALS p2, \tPPS_ACL_FIELDS f " +
				"WHERE p1.TYPE = ? AND \tp1.ACCOUNT_ID = ? AND \tp1.PRINCIPAL_ID = g.GROUP_ID AND " +
                "\tp2.PRINCIPAL_ID = g.PRINCIPAL_ID AND \tp2.DISABLED IS NULL AND \tf.ACL_ID = p2.PRINCIPAL_ID AND " +
                "\tf.FIELD_ID = ? " +
                "ORDER BY p2.PRINCIPAL_ID");

		// Binding the admin type, the account and the email field id picks the admins group of
		// this account and the email ACL field of its members.
		ps.setLong(1, Principal.TYPE_ADMINS);
		ps.setId(2, accountId);
		ps.setLong(3, FieldName.AF_EMAIL);

		Row row = ps.getRow();

		// The single TOP 1 row holds just the field value, which is the email string.
		return row.getString(AclField.VALUE);
	}
	
	/**
	 * Returns the enabled principal's id as a string; both login and account id are bound as
	 * strings.
	 */
	public static String getPrincipalIDByLogin(Context ctx, String accountID, String login) throws Exception
	{
		Statement ps = ctx.prepareStatement(
				"SELECT principal_id " +
				"FROM pps_principals P " +
				"WHERE P.disabled IS NULL " +
				"AND P.login=? " +
				"AND P.account_id=? ");
		int index = 0;
		ps.setString(++index, login);
		ps.setString(++index, accountID);
		
		Row row = ps.getRow();
		
		return row.getString(Principal.ID);
	}
	
	/**
	 * Fetches the enabled principal's core columns for a login in one account;
	 * updateUserPasswordKeyByLogin relies on the NoData exception from this lookup.
	 */
	public static Row getPrincipalByLoginNoPass(Context ctx, String login, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT p.account_id, p.principal_id, p.name, p.type, p.has_children, p.is_primary, p.is_hidden, p.login, p.description " +
				"FROM pps_principals p " +
				"WHERE p.disabled IS NULL " +
				"AND p.login=? " +
				"AND p.account_id=? ");
		int index = 0;
		ps.setString(++index, login);
		ps.setId(++index, accountId);
		return ps.getRow();
	}
	
	/**
	 * Returns ids of enabled principals in enabled accounts whose email ACL field equals the given
	 * address exactly.
	 */
	public static Rows getPrincipalIdsByEmailAndAccountId(Context ctx, String email, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT principal_id " +
											" FROM pps_principals p, pps_accounts a, pps_acl_fields af " +
											" WHERE p.disabled IS NULL" +
											" AND a.account_id = p.account_id " +
											" AND a.disabled IS NULL " +
											" AND p.principal_id = af.acl_id " +
											" AND af.field_id = ? " +
											" AND af.value = ? " +
											"AND p.account_id=?");

		// Position 1 is the email field id, position 2 the address, and position 3 the account.
		ps.setLong(1, FieldName.AF_EMAIL);
		ps.setString(2, email);
		ps.setId(3, accountId);

		return ps.getRows();

	}
	
	/**
	 * Lists enabled principals of the account, other than type 24, that have any ACL field whose
	 * value equals fieldValue; the Filter is handed to prepareStatement with the SQL.
	 */
	public static Rows getPrincipalListByField(Context ctx, Id account, String fieldValue, Filter filter) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT pr.account_id, pr.principal_id, pr.name, pr.type, pr.has_children, pr.is_primary, " +
				"pr.is_hidden, pr.login, " +
				"pr.description " +
				"FROM pps_principals pr " +
				"WHERE pr.principal_id IN (" +
				"    SELECT p2.principal_id " +
				"FROM pps_acl_fields af JOIN pps_principals p2 ON af.acl_id = p2.principal_id " +
					"       WHERE p2.account_id = ? AND p2.disabled IS NULL AND p2.type <> 24 AND af.value = ?) ",
				filter);
		ps.setId(1, account);
		ps.setString(2, fieldValue);

		return ps.getRows();
	}

	/**
	 * Columns and aliases follow the getPrincipalList row shape, with NULL for email, display uid,
	 * membership and training columns and 1 for do_not_display, so these rows can be merged into a
	 * principal page. Type 15 primaries are left out.
	 */
	public static Rows getSystemGroups(Context ctx) throws Exception
	{
		// system groups: the account's enabled primary principals
		Statement ps = ctx.prepareStatement(
				//row id
				"SELECT NULL AS row_id, "
				//do not display flag
				+ "1 AS do_not_display, "
				+ "pr.principal_id AS principal_id, pr.account_id AS account_id, pr.name AS name, "
				+ "pr.type AS type, pr.has_children AS has_children, pr.is_primary AS is_primary, "
				+ "pr.is_hidden AS is_hidden, pr.login AS login, "
				+ "NULL AS email, "
				+ "NULL AS display_uid, "
				+ "NULL AS description, "
				+ "NULL AS disabled, "
				+ "NULL AS is_member, "
				+ "NULL AS training_group_id, "
				+ "NULL AS is_training_group "
				+ "FROM pps_principals pr WITH(NOLOCK) WHERE pr.is_primary = 1 AND pr.type <> 15 AND pr.account_id = ?"
				+ " AND pr.disabled IS NULL"
		);

		// The account comes from the Context, not a parameter, so system groups always belong to
		// the caller's current account.
		ps.setLong(1, ctx.getAccount().getDatabaseId());
		Rows systemGroups = ps.getRows();

		return systemGroups;
	}
	
	/**
	 * Numbers system-group rows consecutively after lastRowId; for example, lastRowId 20 and three
	 * groups gives row-ids 21, 22 and 23. The rows are edited in place in the list taken from the
	 * input.
	 */
	private static Rows setRowIdOnSystemGroups(Rows systemGroups, int lastRowId) throws Exception{
		int startRowId = lastRowId;
		final List<Row> systemGroupRows = systemGroups.toList();
		for (Row r : systemGroupRows)
		{
			// Incrementing before setting means numbering starts at lastRowId + 1, so 0 gives 1.
			startRowId++;
			r.set("row-id", startRowId);
		}
		
		// The wrapper implements only rowCount and iterator over the edited list, so the caller
		// sees the updated row-ids.
		Rows systemGroupsWithRowId = new Rows() {
			private final List<Row> m_list = systemGroupRows;
			@Override
			public int rowCount() throws Exception {
				return m_list.size();

			}

			@Override
			public Iterator<Row> iterator() throws Exception {
				return m_list.iterator();
			}
		};
		return systemGroupsWithRowId;			
	}

	/**
	 * Adds the system-group count to the "count" column when it is present; 40 query rows and 5
	 * system groups give 45. A row without "count" is returned unchanged.
	 */
	private static Row addSystemGroupCount(Row queryCount, int systemGoupsCount) throws Exception{
		int queryCountValue = 0;
		if(queryCount.contains("count")){
			queryCountValue = (int) queryCount.getLong("count");
			int totalCountValue = queryCountValue + systemGoupsCount;
			// The total is stored as a String, not a number.
			queryCount.set("count", String.valueOf(totalCountValue));
		}
			
		return queryCount;
	}
	
	/**
	 * Lists principals of an account with email, display uid, optional manager, is_manager and
	 * is_member columns, joined with a training-group marker and filtered by type flags. Paged
	 * calls wrap this in a row-numbered common table expression, return only the requested window,
	 * and then append the account's system groups after the page's last row-id.
	 */
	public static Rows getPrincipalList(Context ctx, Id acl, Id group, Id principal, Id account, boolean reqManagerId, boolean noGuests, boolean noHidden, boolean noTraining, boolean hideEventGroups, String email, Filter filter, Id newSkuGroupId) throws Exception
	{
		// Page only when an ordering and a row limit are requested
		boolean usePaging = false;
		// Paging needs a non-empty ORDER BY from the filter and a row count other than 10000000;
		// anything else returns the whole result without row_id and without system groups.
		if(filter.getOrderBySQL()!=null && !filter.getOrderBySQL().equals("") && filter.getRows()!=10000000){
			usePaging = true;
		}
		
		// The training manager group type finds the account's owner principal, whose owned ACLs
		// mark rows as training groups.
		long trainingType = TrainingManager.getTrainingManagerGroupType(ctx);
		// The email argument may list several addresses, each getting its own placeholder; "a@x,
		// 'b,c'" parses to ["a@x", "b,c"] and placeholders "?,?".
		List<String> emailValues = email != null ? parseValueList(email) : Collections.<String>emptyList();
		String emailPlaceholders = String.join(",", Collections.nCopies(emailValues.size(), "?"));
		// The filter is put into where-clause-only mode before prepareStatement receives it. In
		// the paged form the SQL carries a {where_sql} marker inside the numbered wrapper.
		filter.setWhereClauseOnly(true);
		// Placeholder order: email field id, optional display-uid field id, acl, principal, group,
		// newSkuGroupId, account, email field id plus one per address, account again, training
		// type, then group, event type, guest types and everyone type. Example paging window:
		// start 40 and rows 20 give "row_id BETWEEN 41 AND 60".
		Statement ps = ctx.prepareStatement(

				(usePaging ? "WITH principals AS ( SELECT row_number() over ("+ filter.getOrderBySQL()  +") as row_id, * FROM (" : "") + 
				//Sub-query wrapping
								"SELECT DISTINCT * FROM  " +  
							   "  (SELECT 0 AS do_not_display, " +
							   "pr.principal_id, pr.account_id, pr.name, pr.type, pr.has_children, pr.is_primary, " +
							   "pr.is_hidden, pr.login,"+
							 "(SELECT TOP 1 value " +
							   " FROM pps_acl_fields WITH(NOLOCK) " +
							    " WHERE acl_id = pr.principal_id " +
							      "    AND field_id=?) AS email, "
							   + (ConfigProperty.useEmailAsUID ? "(SELECT TOP 1 value " +
							   " FROM pps_acl_fields WITH(NOLOCK) " +
								" WHERE acl_id = pr.principal_id " +
								"    AND field_id=?) AS display_uid, " : 
									"pr.login as display_uid, ") +
							  "pr.description, " +
							  (!reqManagerId ? "" : "(SELECT TOP 1 parent_acl_id FROM pps_acls WITH(NOLOCK) WHERE acl_id = pr.principal_id) AS manager_id, ") +
							  (acl==null ? "" : "(CASE pr.principal_id WHEN " +
							   "   (SELECT parent_acl_id FROM pps_acls WITH(NOLOCK)" +
							        "         WHERE acl_id = ?) " +
							   "   THEN 'true' ELSE 'false' END) " +
							  " AS is_manager, ") +
							 "pr.disabled " +
							  (principal==null && group==null ? "" : ", coalesce(members.is_member, 'false') AS is_member ") +
							"FROM pps_principals pr " +
							(principal==null ? "" : "   LEFT OUTER JOIN " +
							"   (SELECT group_id, 'true' AS is_member " +
							  "   FROM pps_group_members WITH(NOLOCK) " +
							   "   WHERE principal_id = ?) members " +
							"       ON (pr.principal_id = members.group_id) ") +
							(group==null ? "" : "   LEFT OUTER JOIN " +
							"   (SELECT principal_id, 'true' AS is_member " +
							 "   FROM pps_group_members WITH(NOLOCK) " +
							  "   WHERE group_id in (? "+(newSkuGroupId==null?"":",?") + ")) members " +
							"       ON (pr.principal_id = members.principal_id) ") +
							"WHERE pr.account_id = ? " + 
							(email != null ? " AND pr.principal_id IN (SELECT acl_id FROM pps_Acl_fields afm WHERE field_id=? AND afm.value IN (" + emailPlaceholders + ")) " : "") +
							"   ) principals" +
							"    LEFT OUTER JOIN" +
							"    (SELECT prin.principal_id AS training_group_id, 'true' AS is_training_group" +
							 "    FROM pps_principals prin WITH(NOLOCK)" +
							  "    WHERE prin.principal_id in (" +
							"   SELECT acl_id" +
							  "   FROM pps_acls a WITH(NOLOCK) " +
							   "   WHERE a.owner_principal_id = (" +
							  "   SELECT principal_id" +
							   "    FROM pps_principals WITH(NOLOCK)" +
							   "    WHERE account_id = ?" +
							  "   AND type IN (-1000, ?)" +
							  "   AND disabled IS NULL AND is_primary = 1)" +
							 "   )) training " +
							"ON (principals.principal_id = training.training_group_id) " +
							"WHERE type <> 24 " +
							(group == null ? "" : "AND principal_id <> ? ") +
							(hideEventGroups ? "AND type <> ? " : " ") +
							(noGuests ? "AND type NOT IN (?, ?) " : "") +
							(noHidden ? "AND type <> ? " : "") +
							(noTraining ? "AND is_training_group is null" : "") + ((usePaging) ? ") wrapper WHERE 1=1 " + " {where_sql}  ) SELECT * FROM principals WITH(NOLOCK) WHERE row_id BETWEEN "+Integer.toString(filter.getStart()+1)+" AND "+Integer.toString(filter.getStart()+filter.getRows())+" ORDER BY row_id ASC " : "" ), filter);
		// Bindings must follow the placeholder order above exactly, with each optional parameter
		// bound under the same condition that added its clause; a mismatch shifts every later
		// value.
		int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		
		// The second email field id feeds the display_uid subquery, which exists only when emails
		// are used as UIDs.
		if (ConfigProperty.useEmailAsUID){
			ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		}
		
		// Binds the ACL whose parent ACL decides the is_manager column.
		if (acl != null)
			ps.setId(++paramIndex, acl);
		
		if (principal != null)
			ps.setId(++paramIndex, principal);
		
		// newSkuGroupId is bound only together with group, because its placeholder sits inside the
		// group join's IN list.
		if (group != null){
			ps.setId(++paramIndex, group);
			
			if (newSkuGroupId != null)
				ps.setId(++paramIndex, newSkuGroupId);
		}
		
		// This account binding serves the main "pr.account_id = ?" condition.
		ps.setId(++paramIndex, account);
		
		// The email field id and the parsed addresses are bound in list order, matching
		// emailPlaceholders.
		if (email != null) {
			ps.setLong(++paramIndex, FieldName.AF_EMAIL);
			for (String emailValue : emailValues)
				ps.setString(++paramIndex, emailValue);
		}
		
		// The second account binding, with the training type next, locates the owner principal in
		// the training-group subquery.
		ps.setId(++paramIndex, account);
		ps.setLong(++paramIndex, trainingType);
		
		// This binding keeps the group itself out of its own member list.
		if (group != null)
			ps.setId(++paramIndex, group);

        if (hideEventGroups)
            ps.setLong(++paramIndex,Principal.TYPE_EVENT_GROUP);
		
		// NOT IN receives both the guest type and the event group type.
		if (noGuests) {
			ps.setLong(++paramIndex, Principal.TYPE_GUEST);
            ps.setLong(++paramIndex,Principal.TYPE_EVENT_GROUP);
        }
		
		// noHidden binds the everyone type into its "type <> ?" clause.
		if (noHidden) {
			ps.setLong(++paramIndex, Principal.TYPE_EVERYONE);
		}
		
		// The page window is already written into the SQL text, and the filter's start is set to 0
		// before rows are fetched.
		if(usePaging){
			filter.setStart(0);
		}
		
		// Paged results arrive ordered by row_id ascending, which the system-group numbering below
		// relies on.
		Rows queryRows = ps.getRows();
		// Add the system groups only for paged calls.
		if (usePaging){
			// System groups are fetched for every paged call, whatever the filter contains.
			Rows systemGroups = getSystemGroups(ctx);
			// With rows on the page, the last element's row-id is the highest because of the
			// ascending order, and system groups are numbered after it. Page rows 41 to 60 give
			// system groups 61, 62 and so on, merged with the page on principal-id.
			if (queryRows.toList().size() != 0) {
				List<Integer> queryList = queryRows.toList().parallelStream().map(r -> {
					try {
						return (int) r.getLong("row-id");
					} catch (StatusException.Invalid e) {
						logger.debug("No row-id column in query.");
					}
					return null;
				}).collect(Collectors.toList());
				// Reads the last row-id collected from the page rows.
				int lastRowId = queryList.get(queryList.size()-1);
				systemGroups = setRowIdOnSystemGroups(systemGroups, lastRowId);
				// The merge is keyed on principal-id.
				queryRows = queryRows.merge(systemGroups, "principal-id");
			} else{
				// An empty page gets the system groups alone, numbered from 1.
				queryRows = systemGroups = setRowIdOnSystemGroups(systemGroups, 0);
			}
		}	
		return queryRows;
	}
	
	/**
	 * Splits a comma list into values, treating commas inside single quotes as text. Unquoted
	 * whitespace is dropped, and a doubled quote inside quotes yields one quote. "'x y','it''s'"
	 * gives ["x y", "it's"], and "a, b" gives ["a", "b"].
	 */
	private static List<String> parseValueList(String list)
	{
		List<String> values = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < list.length(); i++)
		{
			char c = list.charAt(i);
			// A quote either toggles quoting or, when doubled inside a quoted part, adds one
			// literal quote and skips the second.
			if (c == '\'')
			{
				// The bounds check keeps a quote at the very end from reading past the string;
				// that quote simply closes quoting.
				if (quoted && i + 1 < list.length() && list.charAt(i + 1) == '\'')
				{
					current.append(c);
					i++;
				}
				else
					quoted = !quoted;
			}
			else if (!quoted && c == ',')
			{
				// An unquoted comma ends the current value, so "a,,b" produces an empty middle
				// value.
				values.add(current.toString());
				current.setLength(0);
			}
			else if (quoted || !Character.isWhitespace(c))
				current.append(c);
		}
		// The last value is always added, so an empty input gives one empty string and a trailing
		// comma adds an empty final value.
		values.add(current.toString());
		return values;
	}
	
	/**
	 * Counts the principals matching the same joins and type filters as getPrincipalList, without
	 * paging, display uid, newSkuGroupId or email list, requiring principals.disabled IS NULL. The
	 * account's system-group count is then added to the result.
	 */
	public static Row getPrincipalCount(Context ctx, Id acl, Id group, Id principal, Id account, boolean reqManagerId, boolean noGuests, boolean noHidden, boolean noTraining, boolean hideEventGroups, Filter filter) throws Exception
	{
		// Same training type lookup as the list, used to mark training groups in the count query.
		long trainingType = TrainingManager.getTrainingManagerGroupType(ctx);
		
		Statement ps = ctx.prepareStatement("SELECT count (*) AS count" +
											" FROM " +
											"   (SELECT pr.principal_id, pr.account_id, pr.name, pr.type, pr.has_children, pr.is_primary, " +
											   "pr.is_hidden, pr.login, " +
											 "(SELECT value " +
											   " FROM pps_acl_fields " +
											    " WHERE acl_id = pr.principal_id " +
											      "    AND field_id=?) AS email, "
											   + "pr.description, " +
											  (!reqManagerId ? "" : "(SELECT parent_acl_id FROM pps_acls WHERE acl_id = pr.principal_id) AS manager_id, ") +
											  (acl==null ? "" : "(CASE pr.principal_id WHEN " +
											   "   (SELECT parent_acl_id FROM pps_acls " +
											        "        WHERE acl_id = ?) " +
											   "   THEN 'true' ELSE 'false' END) " +
											  " AS is_manager, ") + 
											 "pr.disabled " +
											  (principal==null && group==null ? "" : ", coalesce(members.is_member, 'false') AS is_member ") +
											"FROM pps_principals pr " +
											(principal==null ? "" : "   LEFT OUTER JOIN " +
											"   (SELECT group_id, 'true' AS is_member " +
											  "   FROM pps_group_members " +
											   "   WHERE principal_id = ?) members " + 
											"       ON (pr.principal_id = members.group_id) ") + 											
											(group==null ? "" : "   LEFT OUTER JOIN " +
											"   (SELECT principal_id, 'true' AS is_member " +
											 "   FROM pps_group_members " +
											  "   WHERE group_id = ?) members " +
											"       ON (pr.principal_id = members.principal_id) ") + 
											"WHERE pr.account_id = ? " + 
											") principals" + 
											"    LEFT OUTER JOIN" + 
											"    (SELECT prin.principal_id AS training_group_id, 'true' AS is_training_group" + 
											 "    FROM pps_principals prin" + 
											  "   WHERE prin.principal_id in (" + 
											"   SELECT acl_id" + 
											  "   FROM pps_acls a" + 
											   "   WHERE a.owner_principal_id = (" + 
											  "   SELECT principal_id" + 
											   "    FROM pps_principals" + 
											   "    WHERE account_id = ?" + 
											"   AND type IN (-1000, ?)" + 
											"   AND disabled IS NULL AND is_primary = 1)" + 
											 "   )) training " + 
											"ON (principals.principal_id = training.training_group_id) " +
											"WHERE principals.disabled IS NULL AND type <> 24 " +
											(group == null ? "" : "AND principal_id <> ? ") +
											(hideEventGroups ? "AND type <> ? " : " ") +
											(noGuests ? "AND type NOT IN (?, ?) " : "") +
											(noHidden ? "AND type <> ? " : "") +
											(noTraining ? "AND is_training_group is null" : ""), filter);

		// Order: email field id, acl, principal, group, account, account, training type, group,
		// event type, guest types, everyone type. It must follow the conditional clauses above.
		int paramIndex = 0;
		ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		
		if (acl != null)
			ps.setId(++paramIndex, acl);
		
		if (principal != null)
			ps.setId(++paramIndex, principal);
		
		if (group != null)
			ps.setId(++paramIndex, group);
		
		// The first account binding filters pr.account_id, and the second locates the training
		// owner principal.
		ps.setId(++paramIndex, account);
		ps.setId(++paramIndex, account);
		ps.setLong(++paramIndex, trainingType);
		
		// Binds the "principal_id <> ?" condition that excludes the group itself.
		if (group != null)
			ps.setId(++paramIndex, group);

        if (hideEventGroups)
            ps.setLong(++paramIndex,Principal.TYPE_EVENT_GROUP);

		if (noGuests) {
			ps.setLong(++paramIndex, Principal.TYPE_GUEST);
            ps.setLong(++paramIndex,Principal.TYPE_EVENT_GROUP);
        }

		if (noHidden) {
			ps.setLong(++paramIndex, Principal.TYPE_EVERYONE);
		}

		// The count query returns a single row whose "count" column addSystemGroupCount adjusts.
		Row queryCount = ps.getRow();
		
		// Add the system groups to the count.
		Rows systemGroups = getSystemGroups(ctx);
		// All of the account's enabled primary principals except type 15 are added, whatever flags
		// or filter were used.
		int systemGoupsCount = systemGroups.rowCount();
		
		Row totalCount = addSystemGroupCount (queryCount, systemGoupsCount);
		
		return totalCount;
	}
	
	/**
	 * Lists enabled principals of types 0 and 11 in the account whose ACL parent is parentAclId,
	 * with that parent given as MANAGER_ID.
	 */
	public static Rows getPrincipalTree(Context ctx, Id parentAclId, Id account, Filter filter) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID, ACCOUNT_ID, NAME, TYPE, HAS_CHILDREN, IS_PRIMARY, " +
											"IS_HIDDEN, DESCRIPTION, LOGIN, DISABLED, PARENT_ACL_ID AS MANAGER_ID " +
											"FROM PPS_PRINCIPALS P, PPS_ACLS A " +
											"WHERE P.PRINCIPAL_ID = A.ACL_ID " +
											"AND P.ACCOUNT_ID = ? " +
											"AND P.DISABLED IS NULL " +
											"AND P.TYPE IN (0, 11) " +
											"AND A.PARENT_ACL_ID = ?", filter);

		int paramIndex = 0;
		ps.setId(++paramIndex, account);
		ps.setId(++paramIndex, parentAclId);

		return ps.getRows();
	}

	/**
	 * Returns the ancestors of principalId from the ACL rollup, up to the depth at which the
	 * context's current user appears, deepest first. When the current user is not among those
	 * ancestors, the subquery yields no depth and no rows pass.
	 */
	public static Rows getUserNav(Context ctx, Id principalId) throws Exception
	{

		Statement ps = ctx.prepareStatement("SELECT principal_id, name, depth " +
											"FROM pps_principals p, pps_acl_rollup a " +
											"WHERE a.acl_id = ? " +
											"AND a.parent_acl_id = p.principal_id " +
											"AND a.depth <= (" +
											" SELECT DEPTH " +
											"FROM (SELECT principal_id, name, depth " +
											"FROM pps_principals p, pps_acl_rollup a " +
											"WHERE a.acl_id = ? " +
											"AND a.parent_acl_id = p.principal_id " +
											") CUR_USER " +
											"WHERE cur_user.principal_id = ?) " +
											"ORDER BY DEPTH DESC");


		// The first two bindings are the same principal, for the outer query and the subquery; the
		// third is the current user whose depth is the cut-off.
		ps.setId(1, principalId);
		ps.setId(2, principalId);
		ps.setId(3, ctx.getUser());

		return ps.getRows();
	}

    /**
     * Removes every ACL entry granted to this principal, on any ACL.
     */
    public static void deletePrincipalPermissions(Context ctx, Id principal) throws Exception
    {
            Statement ps = ctx.prepareStatement("DELETE FROM pps_acl_entries WHERE principal_id=?");
			ps.setId(1, principal);
            ps.executeUpdates();
    }

	/**
	 * Finds the ACLs owned by the training manager group and deletes this principal's entries on
	 * them batch by batch.
	 */
	public static void deletePrincipalTrainingGroupPermissions(final Context ctx, final Id principalId, final Id trainingManagerGroupId) throws Exception
	{
		logger.info("Deleting permissions for training groups for principal-id={}...",principalId.getDatabaseId());
		
		StringBuilder selectQuery = new StringBuilder();
		selectQuery.append("SELECT PRINCIPAL_ID AS ACL_ID FROM PPS_PRINCIPALS WITH(NOLOCK) " );
		selectQuery.append("\tWHERE PRINCIPAL_ID IN ( ");
		selectQuery.append("\t\tSELECT ACL_ID FROM PPS_ACLS WITH(NOLOCK) ");
		selectQuery.append("\t\t\tWHERE OWNER_PRINCIPAL_ID=? " );
		selectQuery.append("\t)" );
		
		// PRINCIPAL_ID is aliased as ACL_ID, so each row exposes the acl-id column the deletion
		// reads.
		Statement ps = ctx.prepareStatement(selectQuery.toString());
		
		ps.setId(1, trainingManagerGroupId);
		Rows trainingGroupsAcls = ps.getRows();
		
		// The selected rows are passed on as they are; the deletion walks them through their
		// iterator.
		deletePrincipalPermissionsFromSelection(ctx, principalId, trainingGroupsAcls);
	}
	
	/**
	 * Deletes the principal's ACL entries for the selected ACLs, using a ChunkedExecutor over the
	 * rows with 1000 as its size argument.
	 */
	private static void deletePrincipalPermissionsFromSelection(final Context ctx, final Id principalId, Rows acls) throws Exception
	{
		new ChunkedExecutor<Row>(acls.iterator(), 1000) {
			@Override
			public boolean execute(List<Row> chunk) throws Exception
			{
				boolean continueExecute = true;
				int updateCount = 0;
				try 
				{
					// The chunk's acl-id values are joined into a comma list and placed directly
					// in the IN clause; only the principal id is a bound parameter.
					String aclIds = DBUtilityQueries.columnToCsvString(chunk, "acl-id");

					StringBuilder deleteQuery = new StringBuilder();
					deleteQuery.append("DELETE FROM PPS_ACL_ENTRIES ");
					deleteQuery.append("\tWHERE PRINCIPAL_ID=? AND ACL_ID IN (");
					deleteQuery.append(aclIds);
					deleteQuery.append(")");
					
					Statement ps = ctx.prepareStatement(deleteQuery.toString());
					ps = ctx.prepareStatement(deleteQuery.toString());
					ps.setId(1, principalId);
					updateCount = ps.executeUpdates();	
					
					logger.info("Deleted in chunk {} Acl entries for principal-id={}",
							updateCount, principalId.getDatabaseId());					
					return continueExecute;
				}
				catch(Exception ex)
				{
					// The exception is logged and rethrown, so a failing chunk ends the deletion
					// with that error.
					logger.error(ex.getMessage(), ex);
					throw ex;
				}
			}
		};
	}

    /**
     * Removes the principal's entries on ACLs that are CQ template ids of the given account.
     */
    public static void deletePrincipalCQTemplatesPermissions(Context ctx, Id accountId, Id principalId) throws Exception
    {
        StringBuilder deleteQuery = new StringBuilder();
        deleteQuery.append("DELETE FROM PPS_ACL_ENTRIES ");
        deleteQuery.append("\tWHERE PRINCIPAL_ID=? AND ACL_ID IN ( ");
        deleteQuery.append("\t\tSELECT TEMPLATE_ID FROM PPS_CQ_TEMPLATES WHERE ACCOUNT_ID=? ");
        deleteQuery.append("\t)");

        Statement ps = ctx.prepareStatement(deleteQuery.toString());
        int paramIndex = 1;
        ps.setId(paramIndex++, principalId);
        ps.setId(paramIndex++, accountId);
        ps.executeUpdates();
    }


    /**
     * Removes the principal's entries on ACLs that are campaign mapping ids of the given account.
     */
    public static void deletePrincipalCampaignMapPermissions (Context ctx, Id accountId, Id principalId) throws Exception
    {
        StringBuilder deleteQuery = new StringBuilder();
        deleteQuery.append("DELETE FROM PPS_ACL_ENTRIES ");
        deleteQuery.append("\tWHERE PRINCIPAL_ID=? AND ACL_ID IN ( ");
        deleteQuery.append("\t\tSELECT MAPPING_ID FROM PPS_CAMPAIGNS_MAP WHERE ACCOUNT_ID=? ");
        deleteQuery.append("\t)");

        Statement ps = ctx.prepareStatement(deleteQuery.toString());
        int paramIndex = 1;
        ps.setId(paramIndex++, principalId);
        ps.setId(paramIndex++, accountId);
        ps.executeUpdates();
    }

	/**
	 * Removes the principal's entries on ACLs that are report export template ids of the given
	 * account.
	 */
	public static void deletePrincipalReportExportTemplatePermissions (Context ctx, Id accountId, Id principalId) throws Exception
	{
		StringBuilder deleteQuery = new StringBuilder();
		deleteQuery.append("DELETE FROM PPS_ACL_ENTRIES ");
		deleteQuery.append("\tWHERE PRINCIPAL_ID=? AND ACL_ID IN ( ");
		deleteQuery.append("\t\tSELECT TEMPLATE_ID FROM PPS_REPORT_EXPORT_TEMPLATES WHERE ACCOUNT_ID=? ");
		deleteQuery.append("\t)");

		Statement ps = ctx.prepareStatement(deleteQuery.toString());
		int paramIndex = 1;
		ps.setId(paramIndex++, principalId);
		ps.setId(paramIndex++, accountId);
		ps.executeUpdates();
	}

    /**
     * shortType and groupType are comma lists placed straight into IN clauses. Shortcuts are kept
     * while the principal belongs to any enabled group of groupType; otherwise they are deleted.
     */
    public static void deleteShortcut(Context ctx, Id principalId, String shortType, String groupType) throws Exception
    {
        Statement ps = ctx.prepareStatement("select type from pps_principals where principal_id = ?");
        ps.setId(1, principalId);
        // Reading the principal's type first decides below whether its own shortcuts or its
        // members' shortcuts are deleted.
        long type = ps.getRow().getLong(Principal.TYPE);

        //don't delete the shortcut if the user is a member of any groups of the given type
        ps = ctx.prepareStatement("select count(*) as total from pps_group_member_rollup m, pps_principals g where m.group_id = g.principal_id and m.principal_id = ? and g.type in ("+groupType+") and g.disabled is null");
        // Any nonzero total means the principal still qualifies through a group, and the method
        // returns without deleting.
        ps.setId(1, principalId);
        long count = ps.getRow().getLong("total");

        if(count != 0)
            return;

        // For types 0, 11 and 13 the principal's own shortcuts are removed; for any other type,
        // the shortcuts of the group's direct members are removed.
        if(type == 0 || type == 11 || type == 13)
            ps = ctx.prepareStatement("delete from pps_sco_shortcuts where acl_id = ? and type in ("+shortType+") ");
        else
            ps = ctx.prepareStatement("delete from pps_sco_shortcuts where acl_id IN (select principal_id from pps_group_members where group_id = ?) and type in ("+shortType+") ");

        // Both delete forms have a single placeholder, the principal id.
        ps.setId(1, principalId);
        ps.executeUpdates();
    }

    /**
     * Returns false without writing when an opt-out key was issued recently, as defined by
     * isOptOutInProgress. Otherwise it stores the key, expiring 86400 seconds from now in UTC, and
     * returns true.
     */
    public static boolean updateUserOptOutKey(Context ctx, Id userId, String key) throws Exception
    {

    	// This check is how repeated requests are kept from sending another notification within
    	// the configured timeout.
    	if(isOptOutInProgress(ctx, userId))
    	{
	    	logger.info("An opt-out notification has already been sent to this user");
	    	return false;
    	}
    	
        Statement ps = ctx.prepareStatement(
            "UPDATE PPS_USERS SET OPT_OUT_KEY = ?, " +
            "OPT_OUT_KEY_EXPIRES = GETUTCDATE() + " + OPT_OUT_KEY_DAYS_ALIVE + " UNITS SECOND " +
            "WHERE USER_ID = ?");

        ps.setString(1, key);
        ps.setId(2, userId);
        ps.executeUpdate();
        return true;
    }

    /**
     * Consumes the opt-out key: a null or empty key raises Invalid.Missing, and a key that matches
     * and has not expired is cleared while OPT_OUT_UPDATED is stamped.
     */
    public static void validateOptOutKey(Context ctx, String optOutKey, Id userId) throws Exception
    {
        if(optOutKey == null || optOutKey.isEmpty())
            throw new StatusException.Invalid.Missing(User.OPT_OUT_KEY, 0);

        // Matching, expiry and clearing happen in one statement, so a key can be consumed only
        // once and only before OPT_OUT_KEY_EXPIRES.
        Statement ps = ctx.prepareStatement(
            "UPDATE PPS_USERS SET OPT_OUT_KEY = NULL, OPT_OUT_UPDATED = GETUTCDATE() " +
            "WHERE USER_ID = ? AND OPT_OUT_KEY = ? AND OPT_OUT_KEY_EXPIRES > GETUTCDATE()"
        );

		ps.setId(1, userId);
	  	ps.setString(2, optOutKey);
	   	ps.executeUpdate();
    }
    
    /**
     * A key counts as in progress when its expiry is at least now plus (86400 − timeout) seconds,
     * that is, when it was set within the last timeout seconds. With a timeout of 3600, expiry
     * must be at least now + 82800, so keys set under an hour ago block a new one.
     */
    private static boolean isOptOutInProgress(Context ctx, Id userId) throws Exception
    {
    	// A timeout of 0 turns the check off, so every request may write a new key.
    	if(ConfigProperty.optOutNotificationTimeout == 0)
    		return false;
    	// ISNULL substitutes 2000-1-1 for a missing expiry, so a user never given a key is never
    	// in progress.
    	Statement ps = ctx.prepareStatement(
    			DB.getUtilityQueries().wrapWithExists(
				"SELECT USER_ID FROM PPS_USERS WHERE USER_ID = ? " +
				"  AND ISNULL(OPT_OUT_KEY_EXPIRES,'2000-1-1') >= GETUTCDATE() + " +
				(OPT_OUT_KEY_DAYS_ALIVE - ConfigProperty.optOutNotificationTimeout) + " UNITS SECOND "));
  	    ps.setId(1, userId);
  	    boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
  	    return result;
  	}
    
    //Check if a password reset is already in progress
  	private static boolean isResetPasswordInProgress(Context ctx, Id principalId) throws Exception
  	{
  		// Same window test as isOptOutInProgress, on date_key_expires with the configured reset
  		// timeout, and without a zero short-circuit.
  		Statement ps = ctx.prepareStatement(
        	DB.getUtilityQueries().wrapWithExists(
            "SELECT user_id FROM pps_users WHERE user_id = ? " +
            "  AND ISNULL(date_key_expires,'2000-1-1') >= CURRENT_TIMESTAMP + " +
            (PASSWORD_KEY_DAYS_ALIVE - ConfigProperty.resetPasswordTimeout) + " UNITS SECOND "));

  	    ps.setId(1, principalId);
  	    boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
  	    return result;
  	}
  	/**
  	 * Sets a reset key for the principal with a one-day expiry and returns the principal id when a
  	 * row changed. It returns null when a reset is in progress or no PPS_USERS row has that id.
  	 */
  	public static Id updateUserPasswordKeyByPrincipal(Context ctx, Id principalId, String key) throws Exception
  	{
  		
  		// A reset started within the timeout blocks a new key, so the earlier notification stays
  		// valid.
  		if(isResetPasswordInProgress(ctx, principalId)){
  			logger.info("A reset password notification has already been sent to this user");
  			return null;
  		}
  		Statement ps = ctx.prepareStatement(
    			"UPDATE pps_users SET password_key = ?," +
    			"       date_key_expires = CURRENT_TIMESTAMP + " + PASSWORD_KEY_DAYS_ALIVE + " UNITS SECOND " +
				"WHERE user_id = ?");

        ps.setString(1, key);
    	ps.setId(2, principalId);
    	// No updated rows means the principal has no user row, reported as null like the
    	// in-progress case.
    	if(ps.executeUpdates() > 0)
    		return principalId;
    	return null;
    }

    /**
     * Resolves the login in the account to a principal, then sets the reset key as
     * updateUserPasswordKeyByPrincipal does. It returns null for an unknown login, an in-progress
     * reset, or no update.
     */
    public static Id updateUserPasswordKeyByLogin(Context ctx, String login, String key, Id accountId) throws Exception
    {

    	Row principalInfo;
    	try
    	{
    		// An unknown or disabled login raises NoData, which becomes a null result rather than
    		// an error.
    		principalInfo = getPrincipalByLoginNoPass(ctx,login,accountId);
    	}
    	catch(StatusException.NoData ndata)
    	{
    		return null;
    	}
    	Id principalId = principalInfo.getId(Principal.ID);
    	
    	// The in-progress check needs the id resolved above, which is why the lookup comes first.
    	if(isResetPasswordInProgress(ctx, principalId)){
  			logger.info("A reset password notification has already been sent to this user");
  			return null;
  		}
    	// The update re-resolves the user through login and account and also requires an enabled
    	// account, which the lookup above does not check.
    	Statement ps = ctx.prepareStatement(
			"UPDATE pps_users SET password_key = ?," +
			"       date_key_expires = CURRENT_TIMESTAMP + " + PASSWORD_KEY_DAYS_ALIVE + " UNITS SECOND " +
			"WHERE user_id IN " +
			"(SELECT principal_id " +
			" FROM pps_principals p, pps_accounts a " +
			" WHERE p.disabled IS NULL" +
			" AND a.account_id = p.account_id " +
			" AND a.disabled IS NULL " +
			" AND p.login = ? and p.account_id=? " +
			")");
	    
    	ps.setString(1, key);
    	ps.setString(2, login);
    	ps.setId(3,accountId);
    	// The id returned is the one from the earlier lookup, provided the update touched a row.
    	if(ps.executeUpdates() > 0)
    		return principalId;
    	return null;
    }

    /**
     * Sets the password for the user holding a valid, unexpired reset key and clears the key,
     * returning the rows changed across both passes. External users are skipped unless external
     * password change is enabled.
     */
    public static int updateUserPasswordFromKey(Context ctx, String clearPassword, String hashedPassword, String passwordSalt,
    		String key, java.util.Date dateExpires, Id accountId) throws Exception
    {
    	int idx;
    	// When external users may not change passwords, an extra "p.type <> ?" clause is added and
    	// bound at the next free index.
    	String externalUserFilter = (ConfigProperty.externalUserPasswordChange ? "" : "  AND p.type <> ? ");
    	
        // First pass: accounts on the older schema store the clear password without salt
        Statement ps = ctx.prepareStatement("UPDATE pps_users SET password = ?, " +
                    "password_key = NULL, " +
                    "password_expires=?, " +
                    "password_salt = ? " +
                    "WHERE BINARY_CHECKSUM(password_key) = BINARY_CHECKSUM(?) " +
                    "AND user_id IN (SELECT principal_id " +
                    "FROM pps_principals p, pps_accounts a " +
                    "WHERE p.account_id = a.account_id " +
                    "  AND a.schema_version <= ?"
					+ externalUserFilter					
                    + (accountId!=null?" AND a.account_id=? " : "")
                    +") AND CURRENT_TIMESTAMP < date_key_expires ");

        // Positions 1 to 5 are fixed, so optional bindings start at 6: the external user type
        // first, then the account id, each only when its clause exists.
        idx = 6;
		ps.setDate(2, dateExpires);
		ps.setString(3, null);
        ps.setString(4, key);
        // The first pass stores the clear password through setPassword with a null salt, for
        // accounts whose schema_version is at most SCHEMA_VERSION_410.
        ps.setPassword(1, clearPassword);
        ps.setLong(5, Account.SCHEMA_VERSION_410);
        if (!ConfigProperty.externalUserPasswordChange)
	        ps.setLong(idx++, Principal.TYPE_EXTERNAL_USER);
        if(accountId!=null)
        	ps.setId(idx++, accountId);
        // The first pass runs before the second and clears password_key on the rows it updates.
        int count = ps.executeUpdates();

        // Second pass: store the hashed password with its salt
        ps = ctx.prepareStatement("UPDATE pps_users SET password = ?, " +
                "password_key = NULL, " +
                "password_expires=?, " +
                "password_salt = ? " +
                "WHERE BINARY_CHECKSUM(password_key) = BINARY_CHECKSUM(?) " +
                "AND user_id IN (SELECT principal_id " +
                "FROM pps_principals p, pps_accounts a " +
                "WHERE p.account_id = a.account_id " +
                "  AND a.schema_version <= ?"
				+ externalUserFilter					
                + (accountId!=null?" AND a.account_id=? " : "")                
                +") AND CURRENT_TIMESTAMP < date_key_expires ");

        // Same parameter layout as the first pass, rebuilt for the second statement.
        idx = 6;
		ps.setDate(2, dateExpires);
		ps.setString(3, passwordSalt);
        ps.setString(4, key);
        ps.setString(1, hashedPassword);
        // The second pass writes the hashed password and salt where the account's schema_version
        // is at most 1000.
        ps.setLong(5, 1000L);
        if (!ConfigProperty.externalUserPasswordChange)
	        ps.setLong(idx++, Principal.TYPE_EXTERNAL_USER);
        if(accountId!=null)
        	ps.setId(idx++, accountId);
        // The returned count adds both passes; 0 means no user had this key unexpired within the
        // filters.
        count += ps.executeUpdates();
    	return count;
    }

    /**
     * Reads the account's password policy ACL fields into one row, one correlated subquery per
     * column; a field the account lacks comes back as NULL. A password-in-login value from
     * configuration is added to the returned copy.
     */
    public static Row getPasswordRules(Context ctx, Id accountId) throws Exception
    {
    	Statement ps = ctx.prepareStatement(
    			"SELECT " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_days_to_expire, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_digit, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_capital_letter, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_special_chars, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_min_length, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_max_length, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_number_tracked, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_requires_special_characters, " +
    			"(SELECT VALUE FROM PPS_ACL_FIELDS A WHERE A.FIELD_ID = ? AND A.ACL_ID = B.ACCOUNT_ID) AS password_policies_new_users_only " +
    			"FROM PPS_ACCOUNTS B " +
    			"WHERE B.ACCOUNT_ID = ?");
    	
    	// Field ids are bound in the same order as the nine subqueries, with the account id last
    	// at position 10.
    	ps.setLong(1, FieldName.AF_PWD_DAYS_TO_EXPIRE);
        ps.setLong(2, FieldName.AF_PWD_REQUIRES_DIGIT);
        ps.setLong(3, FieldName.AF_PWD_REQUIRES_CAP_LETTER);
        ps.setLong(4, FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR);
        ps.setLong(5, FieldName.AF_PWD_MIN_LENGTH);
        ps.setLong(6, FieldName.AF_PWD_MAX_LENGTH);
        ps.setLong(7, FieldName.AF_PWD_NUMBER_TRACKED);
        ps.setLong(8, FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS);
        ps.setLong(9, FieldName.AF_PWD_POLICIES_NEW_USERS_ONLY);
    	ps.setId(10, accountId);
    	
    	Row rules = ps.getRow();
    	
    	// copy the row to add the "password-in-login" rule, which comes from ConfigProperty
    	Row rulesWithConfigRule = Row.copyRow(rules);
    	// The config value is not stored per account, so every account's rules carry the same
    	// password-in-login setting.
    	rulesWithConfigRule.set("password-in-login", ConfigProperty.passwordInEmailCheck);
    		
    	return rulesWithConfigRule;
    	
    }
    
    /**
     * Blank or whitespace-only keys raise Invalid.Missing before any query.
     */
    public static Row getPasswordRulesByPasswordKey(Context ctx, String passwordKey, Id accountId) throws Exception
    {
    	if (passwordKey == null || passwordKey.trim().length() == 0)
    		throw new StatusException.Invalid.Missing(User.PASSWORD_KEY, 0);
    	
    	// Without an explicit account the lookup is unrestricted, and the matched user's account
    	// supplies the rules.
    	Row user = getUsersByPasswordKey(ctx, passwordKey, accountId);
    	if(accountId == null)
    		accountId = user.getId("account-id");
    	return getPasswordRules(ctx, accountId);
    }
    
    /**
     * Returns up to passwordCount history rows for the user, newest first; the count is written
     * into the SQL text as TOP n.
     */
    public static Rows getPasswordHistoryEntries(Context ctx, Id userId, Long passwordCount) throws Exception
    {
    	Statement ps = ctx.prepareStatement(
    			"SELECT TOP " + passwordCount + " * " +
    			"FROM PPS_PASSWORD_HISTORY " +
    			"WHERE USER_ID = ? " +
    			"ORDER BY DATE_CREATED DESC");
    	ps.setId(1, userId);
    	return ps.getRows();
    }
    
    /**
     * Saves the user's current password and salt as a new history row with a fresh id and the
     * current time; a user with no password gets no row.
     */
    public static void copyCurrentPasswordToHistory(Context ctx, Id userId) throws Exception
    {
    	Statement ps = ctx.prepareStatement(
    			"INSERT INTO PPS_PASSWORD_HISTORY (PASSWORD_HISTORY_ID, USER_ID, PASSWORD, PASSWORD_SALT, DATE_CREATED) " +
    			"SELECT ?, ?, PASSWORD, PASSWORD_SALT, ? " +
    			"FROM PPS_USERS " +
    			"WHERE USER_ID = ? AND PASSWORD IS NOT NULL");
    	
    	// The user id is bound twice, once as the inserted value and once in the WHERE clause
    	// selecting the source row.
    	ps.setId(1, ctx.getNextId());
    	ps.setId(2, userId);
    	ps.setDate(3, new java.util.Date());
    	ps.setId(4, userId);
    	
    	ps.executeUpdates();
    }

    /**
     * Returns the enabled principals without children, found through the group-member rollup, as
     * full principal rows; DISTINCT collapses duplicate rollup entries.
     */
    public static Rows getUserMembers(Context ctx, Id groupId) throws Exception
    {
            Statement ps;
            ps = ctx.prepareStatement("SELECT distinct principals.* FROM pps_principals principals, " +
                     "     pps_group_member_rollup members "+
                     "WHERE members.group_id = ? " +
                     "      AND principals.principal_id = members.principal_id " +
                     "      AND principals.has_children = 0 " +
                     "      AND principals.disabled IS NULL ");
            ps.setId(1, groupId);
            return ps.getRows();
    }

    /**
     * Counts the principals getUserMembers would return, using count(distinct) on principal_id.
     */
    public static long getUserMembersCount(Context ctx, Id groupId) throws Exception{
        Statement ps;
        ps = ctx.prepareStatement("SELECT count(distinct principals.principal_id) as count FROM pps_principals principals, " +
                "     pps_group_member_rollup members "+
                "WHERE members.group_id = ? " +
                "      AND principals.principal_id = members.principal_id " +
                "      AND principals.has_children = 0 " +
                "      AND principals.disabled IS NULL ");
        ps.setId(1, groupId);
        return ps.getRow().getLong("count");
    }

    /**
     * Counts distinct childless enabled principals across several groups, so a user in two of the
     * groups counts once. Three ids produce "IN (?,?,?)".
     */
    public static long getGroupMembersCount(Context ctx, List<Id> groupIds) throws Exception
    {
        StringBuilder members_query = new StringBuilder();
        members_query.append("WHERE members.group_id IN (");
        for(int i = 0; i < groupIds.size(); i++)
            members_query.append((i != 0 ? ",?" : "?"));
        members_query.append(")");

        Statement ps;
        ps = ctx.prepareStatement("SELECT count(distinct principals.principal_id) as count FROM pps_principals principals, " +
                "     pps_group_member_rollup members "+ members_query +
                "      AND principals.principal_id = members.principal_id " +
                "      AND principals.has_children = 0 " +
                "      AND principals.disabled IS NULL ");

        // Ids are bound in list order, matching the placeholders built above.
        int index = 0;
        Iterator<Id> iter = groupIds.iterator();
        while(iter.hasNext())
            ps.setId(++index, iter.next());

        return ps.getRow().getLong("count");
    }

    /**
     * Returns ids of the user's enabled shortcut SCOs that lie under the tree, according to the
     * ACL rollup.
     */
    public static Rows getUserShortcut(Context ctx, Id user, Id tree) throws Exception
    {
        Statement ps;
        ps = ctx.prepareStatement("SELECT sc.sco_id " +
                      " FROM pps_sco_shortcuts sc, " +
                      "pps_scos s, " +
                      "pps_acl_rollup r " +
                      "WHERE sc.acl_id = ? " +
                      "AND sc.sco_id = s.sco_id " +
                      "AND s.sco_id = r.acl_id " +
                      "AND r.parent_acl_id = ? " +
                      "AND s.disabled IS NULL");
        ps.setId(1, user);
        ps.setId(2, tree);

        return ps.getRows();
    }

    /**
     * Renames the user's type -1 shortcut SCOs to the new login, in chunks of ids handed over by a
     * ChunkedExecutor with 2000 as its size argument. Names beginning with '{' or already equal to
     * the login are left alone.
     */
    public static void updateShortcutNames(Context ctx, Id user, String newLogin) throws Exception
    {
		Statement scoRowsStatement = ctx.prepareStatement("SELECT sco_id FROM pps_sco_shortcuts WITH(NOLOCK) WHERE acl_id=?");
		scoRowsStatement.setId(1, user);
		
		final Rows scoRows = scoRowsStatement.getRows();
		// Zero shortcuts skips the executor entirely.
		if(scoRows.rowCount() > 0) 
		 {		
			new ChunkedExecutor<Row>(scoRows.iterator(), 2000) 
			{
				@Override
				protected boolean execute(List<Row> chunk) throws Exception 
				{
					boolean continueExecute = true;
					try
					{						 
						// SCO ids go into the IN clause as literal text; only the new login is
						// bound, once as the value and once in the "name <> ?" check.
						String scoIDs = DBUtilityQueries.columnToCsvString(chunk, Sco.ID);
						Statement ps = ctx.prepareStatement("UPDATE pps_scos " +
								"SET name = ? " +
								"WHERE sco_id IN (" + scoIDs + ") " +
								"AND name NOT LIKE '{%' " +
								"AND type=-1 " +
								"AND name <> ?");
						
						
						ps.setString(1, newLogin);
						ps.setString(2, newLogin);

						ps.executeUpdates();
					}
					catch(Exception ex) 
					{
						// A failing chunk is logged as a warning and reported as false instead of
						// being rethrown.
						logger.warn(ex.getMessage(), ex);
						continueExecute = false;
					}
					return continueExecute;
				}
			};
		 }
    }

    /**
     * Looks up an enabled SCO named by the login directly inside the folder.
     */
    public static Row getFolderByName(Context ctx, String login, Id folderId) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT s.sco_id " +
                                            "FROM pps_scos s " +
                                            "WHERE s.name= ? " +
                                            "AND s.disabled IS NULL " +
                                            "AND s.folder_id = ? ");
        ps.setString(1, login);
        ps.setId(2, folderId);

        return ps.getRow();
    }

    /**
     * The type string is bound as a long and matched together with -1000; only enabled principals
     * of the account qualify, and getRow returns the single result.
     */
    public static Row getGroupByType(Context ctx, String type, Id account) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT principal_id, account_id, name, type, " +
                                            "has_children, is_primary, is_hidden, description, " +
                                            "login, disabled " +
                                            "FROM pps_principals " +
                                            "WHERE account_id = ?" +
                                            " AND type IN (-1000, ?) " +
                                            "AND disabled IS NULL ");
        ps.setId(1, account);
        ps.setLong(2, type);

        return ps.getRow();
    }
    
    /**
     * Same as getGroupByType but without the disabled filter, so a disabled group is still found.
     */
    public static Row getDisabledGroupByType(Context ctx, String type, Id account) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT principal_id, account_id, name, type, " +
                "has_children, is_primary, is_hidden, description, " +
                "login, disabled " +
                "FROM pps_principals " +
                "WHERE account_id = ?" +
                " AND type IN (-1000, ?) ");
        ps.setId(1, account);
        ps.setLong(2, type);
       
        return ps.getRow();
    }
    
    /**
     * Returns every enabled principal of the account matching the type or -1000, rather than one
     * row.
     */
    public static Rows getGroupsByType(Context ctx, String type, Id account) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT principal_id, account_id, name, type, " +
                                            "has_children, is_primary, is_hidden, description, " +
                                            "login, disabled " +
                                            "FROM pps_principals " +
                                            "WHERE account_id = ?" +
                                            " AND type IN (-1000, ?) " +
                                            "AND disabled IS NULL ");
        ps.setId(1, account);
        ps.setLong(2, type);

        return ps.getRows();
    }
    
    //With filter
    public static Row getGroupByType(Context ctx, String type, Id account, Filter filter) throws Exception
    {
        // Same query as the three-argument getGroupByType, with the Filter passed to
        // prepareStatement.
        Statement ps = ctx.prepareStatement("SELECT principal_id, account_id, name, type, " +
                                            "has_children, is_primary, is_hidden, description, " +
                                            "login, disabled " +
                                            "FROM pps_principals " +
                                            "WHERE account_id = ? " +
                                            "AND type IN (-1000, ?) " +
                                            "AND disabled IS NULL ", filter);
        ps.setId(1, account);
        ps.setLong(2, type);

        return ps.getRow();
    }
	    

    /**
     * Reads pps_group_member_rollup for a row pairing this principal with the group, through an
     * existence test.
     */
    public static boolean isMemberOf(Context ctx, Id principal, Id group) throws Exception
    {        
		String sql = "select principal_id from pps_group_member_rollup " +
		                     "where principal_id = ? AND group_id=? ";
		Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
		ps.setId(1, principal);
		ps.setId(2, group);
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		return result;
    }

    /**
     * True when the principal has a direct view, mini host or host entry on the SCO; the index
     * hint points the lookup at PK2_PPS_ACL_ENTRIES.
     */
    public static boolean isMemberOfScoGroup(Context ctx, Id sco, Id principal) throws Exception
    {
        String sql = "select principal_id " +
                " FROM pps_acl_entries  AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)) " +
                " WHERE acl_id=? AND principal_id=? AND permission_id IN (?,?,?)";
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, sco);
        ps.setId(2, principal);
        ps.setLong(3, AclEntry.VIEW);
        ps.setLong(4, AclEntry.MINI_HOST);
        ps.setLong(5, AclEntry.HOST);
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    /**
     * Lists the groups the principal belongs to, as recorded in the rollup, disabled ones
     * included.
     */
    public static Rows getPrincipalGroups(Context ctx, Id principal) throws Exception
    {
    	Statement ps = ctx.prepareStatement("SELECT p.principal_id, p.type, p.account_id, p.has_children, p.name, p.disabled " +
    										"FROM pps_group_member_rollup  g, pps_principals p " +
    										"WHERE g.principal_id = ? " +
    										"    AND p.principal_id = g.group_id ");
    	ps.setId(1, principal);
    	return ps.getRows();
    }
    
    /**
     * Lists the rollup members of a group, disabled ones included, with fewer columns than
     * getPrincipalGroups.
     */
    public static Rows getGroupPrincipals(Context ctx, Id principal) throws Exception
    {
    	Statement ps = ctx.prepareStatement("SELECT p.principal_id, p.type, p.account_id, p.has_children " +
    										"FROM pps_group_member_rollup  g, pps_principals p " +
    										"WHERE g.group_id = ? " +
    										"    AND p.principal_id = g.principal_id ");
    	ps.setId(1, principal);
    	return ps.getRows();
    }

    /**
     * Returns each enabled rollup member of the group with its name and email; a member without an
     * email field gets NULL.
     */
    public static Rows getGroupEmailInfo(Context ctx, Id group) throws Exception
    {
        Statement ps = ctx.prepareStatement("select p.principal_id, p.name, " +
                                "(SELECT af.value " +
                                " FROM pps_acl_fields af, pps_field_names f " +
                                " WHERE af.field_id = f.field_id " +
                                "       AND af.acl_id = p.principal_id " +
                                "       AND af.field_id = ?) AS email " +
                                " from pps_principals p " +
                                " where p.principal_id IN " +
                                " (SELECT principal_id FROM pps_group_member_rollup " +
                                "WHERE group_id = ?) " +
                                " and p.disabled IS NULL");
        ps.setLong(1, FieldName.AF_EMAIL);
        ps.setId(2, group);

        return ps.getRows();
    }

    /**
     * Finds the enabled principal whose EXT_LOGIN equals the user string; the method argument does
     * not appear in the query.
     */
    public static Id getUserByExtLogin(Context ctx, String method, String user) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID " +
        									"FROM PPS_PRINCIPALS " +
        									"WHERE DISABLED IS NULL AND EXT_LOGIN=?");
        ps.setString(1, user);
        return ps.getRow().getId(Principal.ID);
    }

    /**
     * The type string is bound as a long.
     */
    public static void updatePrincipalType(Context ctx, Id principalId, String type) throws Exception
    {
    	Statement ps = ctx.prepareStatement("UPDATE pps_principals SET type = ? WHERE principal_id = ?");
    	ps.setLong(1, type);
    	ps.setId(2, principalId);
    	ps.executeUpdate();
    }

    /**
     * Clears DISABLED, making the principal enabled again.
     */
    public static void enablePrincipal(Context ctx, Id principalId) throws Exception
    {
		Statement ps = ctx.prepareStatement("UPDATE pps_principals SET disabled = null WHERE principal_id = ?");
		ps.setId(1, principalId);
		ps.executeUpdate();
    }

    /**
     * Converts every external group in the table to a plain group; the statement has no account
     * condition.
     */
    public static void changeExternalGroupsToInternal(Context ctx) throws Exception
    {
        Statement ps = ctx.prepareStatement("UPDATE pps_principals SET type = ? WHERE type = ?");
		ps.setLong(1, Principal.TYPE_GROUP);
		ps.setLong(2, Principal.TYPE_EXTERNAL_GROUP);
		ps.executeUpdates();
    }

    /**
     * Converts every external user in the table to a plain user; the statement has no account
     * condition.
     */
    public static void changeExternalUsersToInternal(Context ctx) throws Exception
    {
        Statement ps = ctx.prepareStatement("UPDATE pps_principals SET type = ? WHERE type = ?");
		ps.setLong(1, Principal.TYPE_USER);
		ps.setLong(2, Principal.TYPE_EXTERNAL_USER);
		ps.executeUpdates();
    }

    //this method assumes that only one primary principal with the given name is in an account
    public static Id getPrimaryPrincipalId(Context ctx, String principalName) throws Exception
    {
        // The account comes from the Context, so the lookup is scoped to the caller's current
        // account.
        Id acct = ctx.getAccount();

        Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID FROM PPS_PRINCIPALS WHERE IS_PRIMARY = 1 AND NAME=? AND ACCOUNT_ID=?");
        ps.setString(1, principalName);
        ps.setId(2, acct);
        return ps.getRow().getId(Principal.ID);
    }

    /**
     * Returns, as strings, the ids of all enabled primary principals in the same account as the
     * given principal.
     */
    public static Set<String> getPrimaryGroupsByPrincipalAccount(Context ctx, Id principalId) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT principal_id " +
                                            "FROM pps_principals " +
                                            "WHERE account_id = " +
                                            "    (SELECT account_id " +
                                            "     FROM pps_principals " +
                                            "    WHERE principal_id = ?)" +
                                            "    AND is_primary = 1 " +
                                            "    AND disabled IS NULL ");
        ps.setId(1, principalId);

        Rows rows = ps.getRows();

        // A HashSet makes membership tests by id string direct for callers.
        Set<String> primaryGroupSet = new HashSet<String>();
        Iterator<Row> iter = rows.iterator();
        while(iter.hasNext())
        {
            primaryGroupSet.add(iter.next().getString(Principal.ID));
        }

        return primaryGroupSet;
    }

    /**
     * Returns enabled principals of the account whose login is in the list, querying 100 logins at
     * a time.
     */
    public static Rows getExistingUsers(Context ctx, Id account, List<String> logins) throws Exception
    {
        List<Row> results = new ArrayList<Row>();
        int batchSize = 100;
        // 250 logins give 3 iterations covering 100, 100 and 50; 200 logins also give 3, and the
        // third stops at the zero check below.
        int numIters = (logins.size()/100) +1;
        for(int j = 0; j < numIters; j++)
        {

	        // The column list comes from the Principal model, so returned rows use its select-star
	        // columns.
	        StringBuilder query = new StringBuilder("SELECT " + new Principal().getSelectStar() + " FROM pps_principals " +
	                "WHERE account_id = ? AND " +
	                "   login IN (");

	        // Counts the logins left in this batch, at most 100, to size the placeholder list.
	        int end = Math.min(logins.size() - j * 100, 100);
	        // An empty batch, such as with an empty login list, ends the loop, so no statement
	        // with an empty IN list is prepared.
	        if(end == 0)
	            break;
	        for(int i=0; i < end; i++)
	            query.append(i > 0 ? ",?" : "?");     
	        query.append(") AND disabled IS NULL ");
	        Statement ps = ctx.prepareStatement(query.toString());
	
	        int index = 0;
	        ps.setId(++index, account);
	        // end is reused as an absolute index, so this batch binds logins j*100 up to the
	        // smaller of j*100+100 and the list size.
	        end = Math.min(j*100 + 100, logins.size());
	        boolean isFirst = true;
	        for(int i=j*100; i < end; i++)
	        {
	            query.append(isFirst ? "?" : ",?");
	            ps.setString(++index, logins.get(i));
	            isFirst = false;
	        }
	

	        Iterator<Row> iter = ps.getRows().iterator();
	        while(iter.hasNext())
	        {
	            results.add(iter.next());
	        }
        }
        // Rows from all batches are concatenated in batch order.
        return Rows.getRows(results);
    }

    /**
     * Builds one row keyed by field id, holding first name, last name and email values; a field
     * the principal lacks is absent from the row.
     */
    public static Row getContactInfo(Context ctx, Id principalId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT field_id, value FROM pps_acl_fields WHERE acl_id = ? " +
            "    AND field_id IN (?,?,?) ");

        ps.setId(1, principalId);
        ps.setLong(2, FieldName.AF_FIRST_NAME);
        ps.setLong(3, FieldName.AF_LAST_NAME);
        ps.setLong(4, FieldName.AF_EMAIL);

        Rows rows = ps.getRows();
        Row result = Row.emptyRow();
        Iterator<Row> iter = rows.iterator();
        while(iter.hasNext())
        {
        	Row row = iter.next();
        	// Field ids become the keys as strings, so callers look values up by the field id's
        	// string form.
        	result.set(row.getString(AclField.FIELD_ID), row.getString(AclField.VALUE));
        }
       
        return result;
	}

	/**
	 * Deletes a principal and its dependent rows one statement at a time. Rows reached through the
	 * principal's sessions or transcripts are removed before the sessions and transcripts
	 * themselves; deleting those first would leave their dependents behind, since the subqueries
	 * could no longer find them. The principal row goes last.
	 */
	public static void purgePrincipal(Context ctx, Id principal) throws Exception
	{
		Statement ps;
		//move all ACLs where this principal is the parent to the account
        ps = ctx.prepareStatement("UPDATE pps_acls SET parent_acl_id=(SELECT account_id FROM pps_principals WHERE principal_id=?) " +
                                  "WHERE parent_acl_id=? ");
        // The first binding finds the principal's account, which becomes the new parent of every
        // ACL whose parent was this principal.
        ps.setId(1, principal);
        ps.setId(2, principal);
        ps.executeUpdates();

		
		ps = ctx.prepareStatement("delete from PPS_REFRESH_TOKENS where USER_ID=?");
		ps.setId(1, principal);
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
        
		// Transcript details are deleted before their transcripts so the subquery can still find
		// them.
		ps = ctx.prepareStatement("DELETE FROM pps_transcript_details WHERE transcript_id IN " +
                                    "    (SELECT transcript_id FROM pps_transcripts WHERE principal_id=?) ");
        ps.setId(1, principal);
        ps.executeUpdates();

        // Details of transcripts tied to the principal's sessions are deleted while those sessions
        // still exist.
        ps = ctx.prepareStatement("DELETE FROM pps_transcript_details WHERE transcript_id IN " +
                                    "    (SELECT transcript_id FROM pps_transcripts WHERE session_id IN " +
                                    "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?)) ");
        ps.setId(1, principal);
        ps.executeUpdates();

        // Resume data is removed through its transcript link before the transcripts are deleted.
        ps = ctx.prepareStatement("DELETE rd FROM pps_resume_data rd " +
                "    JOIN pps_transcripts t ON t.transcript_id = rd.transcript_id " +
                "    WHERE t.principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();

        // Identity tickets are found through the transcripts of the principal's sessions, so they
        // go before transcripts and sessions.
        ps = ctx.prepareStatement(" DELETE FROM PPS_IDENTITY_TICKETS where TRANSCRIPT_ID in " +
			 " ( SELECT TRANSCRIPT_ID from PPS_TRANSCRIPTS WHERE SESSION_ID IN " +
			 "(SELECT SESSION_ID FROM PPS_USER_SESSIONS WHERE USER_ID=?))");
        ps.setId(1, principal);
        ps.executeUpdates();
          

        // Transcripts are matched through session ids, which requires pps_user_sessions rows that
        // are deleted later.
        ps = ctx.prepareStatement("DELETE FROM pps_transcripts WHERE session_id IN " +
                                    "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?) ");
        ps.setId(1, principal);
        ps.executeUpdates();

        // The current-transcript tables get the same detail-before-parent treatment.
        ps = ctx.prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN " +
                                    "    (SELECT transcript_id FROM pps_current_transcripts WHERE principal_id=?) ");
        ps.setId(1, principal);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN " +
                                    "    (SELECT transcript_id FROM pps_current_transcripts WHERE session_id IN " +
                                    "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?)) ");
        ps.setId(1, principal);
        ps.executeUpdates();
        
        ps = ctx.prepareStatement(" DELETE FROM PPS_IDENTITY_TICKETS where TRANSCRIPT_ID in " +
                " ( SELECT TRANSCRIPT_ID from PPS_CURRENT_TRANSCRIPTS WHERE SESSION_ID IN " +
                "(SELECT SESSION_ID FROM PPS_USER_SESSIONS WHERE USER_ID=?))");
		ps.setId(1, principal);
		ps.executeUpdates();
		
        // Current transcripts of the principal's sessions are removed while the sessions still
        // exist.
        ps = ctx.prepareStatement("DELETE FROM pps_current_transcripts WHERE session_id IN " +
                                    "    (SELECT session_id FROM pps_user_sessions WHERE user_id=?) ");
        ps.setId(1, principal);
        ps.executeUpdates();
        //erase the telephony conference numbers
        ps = ctx.prepareStatement("DELETE tpcn FROM pps_tele_profile_conf_numbers tpcn " +
        						  "    JOIN pps_tele_user_profiles tup ON tup.profile_id = tpcn.profile_id " +
        						  "    WHERE tup.principal_id = ?");
        ps.setId(1, principal);
        // Conference numbers are deleted through their profiles before the profiles below.
        ps.executeUpdates();
        // erase telephony numbers
        ps = ctx.prepareStatement("DELETE FROM pps_tele_user_profiles WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //erase password history
        ps = ctx.prepareStatement("DELETE FROM pps_password_history WHERE user_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //erase credit history approved by this principal
        ps = ctx.prepareStatement("DELETE FROM pps_credit_history WHERE approve_principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
      //erase order history of this principal
        ps = ctx.prepareStatement("DELETE FROM pps_order_history WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_account_tos WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
      //null out principal ids for account history items
        ps = ctx.prepareStatement("UPDATE pps_account_history SET principal_id = NULL WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
      //erase named webinar license allocations for this user
        ps = ctx.prepareStatement("DELETE FROM pps_named_webinar_license_allocation WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
      //Erase this user's cloud storage requests
        ps = ctx.prepareStatement("DELETE FROM pps_cloud_stor_request WHERE user_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //Erase persistent room info related to this user
        ps = ctx.prepareStatement("DELETE FROM pps_namedvc_rooms WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //remove the hosted principal history items
        ps = ctx.prepareStatement("DELETE FROM pps_hosted_principal_history WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //remove asset annotations
        ps = ctx.prepareStatement("DELETE FROM pps_asset_annotations WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //erase personal report descriptors
        ps = ctx.prepareStatement("DELETE FROM pps_report_descriptors WHERE owner_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
        //erase terms-of-service entries of this principal
        ps = ctx.prepareStatement("DELETE FROM pps_principal_tos WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
		//Erase mobile client login information
	    ps = ctx.prepareStatement("DELETE usmc FROM pps_user_session_mobile_clients usmc JOIN pps_user_sessions us ON us.session_id = usmc.session_id WHERE user_id=?");
	    // Mobile client rows are joined through sessions, so they go before the session delete.
	    ps.setId(1, principal);
	    ps.executeUpdates();

		//Erase sessions where this user participated
		ps = ctx.prepareStatement("DELETE FROM pps_user_sessions WHERE user_id=?");
		// Sessions are deleted only after every statement that locates rows through them.
		ps.setId(1, principal);
		ps.executeUpdates();
		
		//Remove all receipts for this user
		ps = ctx.prepareStatement("DELETE FROM pps_sco_receipts WHERE user_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		//remove members of this group
		ps = ctx.prepareStatement("DELETE FROM pps_group_member_rollup WHERE group_id=?");
		// Rollup rows are cleared in both directions: the group's members and the principal's own
		// memberships.
		ps.setId(1, principal);
		ps.executeUpdates();
		//remove group membership
		ps = ctx.prepareStatement("DELETE FROM pps_group_member_rollup WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();
		
		//remove members of this group
		ps = ctx.prepareStatement("DELETE FROM pps_group_members WHERE group_id=?");
		ps.setId(1, principal);
		// The direct membership table is cleared in both directions as well.
		ps.executeUpdates();
		//remove group membership
		ps = ctx.prepareStatement("DELETE FROM pps_group_members WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();
		//remove self from approver list 
		ps = ctx.prepareStatement("DELETE FROM pps_action_principal_status WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();
		//remove user product notifications
		ps = ctx.prepareStatement("DELETE FROM pps_user_product_notifications WHERE principal_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();
      //remove UI user preferences
        ps = ctx.prepareStatement("DELETE FROM pps_user_preferences WHERE user_id = ?");
        ps.setId(1, principal);
        ps.executeUpdates();

		//remove user info
		ps = ctx.prepareStatement("DELETE FROM pps_users WHERE user_id=?");
		// The user row goes after the tables that hold user_id references to it.
		ps.setId(1, principal);
		ps.executeUpdates();

		//remove any permissions
		ps = ctx.prepareStatement("DELETE FROM pps_acl_entries WHERE principal_id=?");
		ps.setId(1, principal);
		ps.executeUpdates();

		//remove the principal row
		ps = ctx.prepareStatement("DELETE FROM pps_principals WHERE principal_id=?");
		// With dependents gone, the principal row itself is deleted.
		ps.setId(1, principal);
		ps.executeUpdates();

	}

	// returns the account's limited admin permissions, falling back to the default permissions

	public static Row getLimitedAdminPermissions (Context ctx) throws Exception
	{
		// Returns the permissions_granted row for permission 23, the account's own row when
		// present and the global pps_permissions row otherwise.
		Statement ps = null;
		Row row = null;
		try
		{
			ps = ctx.prepareStatement("SELECT permissions_granted " +
				  					 "FROM   pps_account_permissions " +
				 					 "WHERE  permission_id = 23 " +
				 					 "AND    account_id = ? ");
			ps.setId(1, ctx.getAccount());
			row = ps.getRow();
		}
		catch (StatusException.NoData e)
		{
			// NoData from the account lookup selects the global default row.
			ps = ctx.prepareStatement("SELECT permissions_granted " +
	                     			  "FROM pps_permissions " +
	                     			  "WHERE permission_id = 23 ");
			row = ps.getRow();
		}
		return row;
	}
	
	// enabled principals whose ACL is owned by the given group
	
	public static Rows getPrincipalListCreatedBy(Context ctx, Id group, Filter filter) throws Exception
	{
		// Lists enabled principals whose ACL is owned by the group; the group id is bound as its
		// database long.
		Statement ps = ctx.prepareStatement("SELECT pr.principal_id, pr.account_id, pr.name, pr.type, pr.has_children, pr.is_primary, " +
				"pr.is_hidden, pr.login " +
				"FROM pps_principals pr " +
				"WHERE pr.disabled is null AND pr.principal_id in ( SELECT acl_id FROM pps_acls a WHERE a.owner_principal_id = ? ) ",
				filter);
		ps.setLong(1, group.getDatabaseId());
		return ps.getRows();
	}
	
	/**
	 * Returns the names of the given principals in the current account.
	 *
	 * @param ctx
	 * @param groupIds
	 * @return
	 * @throws Exception
	 */
	public static Rows getPrincipalsForAccount(Context ctx, String[] groupIds)throws Exception
	{
		// One placeholder per id, with the current account as the last placeholder.
		StringBuilder select = new StringBuilder();
		select.append("SELECT name FROM pps_principals WHERE principal_id IN( ");
        
        for(int i=0; i<groupIds.length; i++)
		{
            if(i != 0) select.append(",");

			select.append("?");
		}

		select.append(" ) AND account_id = ?");

		Statement ps = ctx.prepareStatement(select.toString());

		int paramIndex=0;
		// Ids are bound as strings in array order at positions 1 to n.
		for(; paramIndex<groupIds.length; paramIndex++)
		{
			ps.setString(paramIndex+1, groupIds[paramIndex]);
		}
		// After the loop paramIndex equals the array length, so the account goes at length + 1;
		// three ids put it at 4.
		ps.setId(paramIndex+1, ctx.getAccount());
		
		return ps.getRows();
	}
	
	/**
	 * Two modes. With supportContactEmail, returns the lowest principal id among matching admins
	 * having that email. Without it, returns up to resetPasswordContactsMax distinct admin emails,
	 * ordered by email. Only enabled principals of the account who are rollup members of the admin
	 * group, or of the limited admin group when given, qualify.
	 */
	public static Rows supportContacts(Context ctx, Id accountId, Id adminGroupId, Id limitedAdminGroupId, String supportContactEmail) throws Exception
	{
		int resetPasswordContactsMax = ConfigProperty.resetPasswordContactsMax;
		
		// The config maximum is written into the SQL as TOP n; a maximum of 3 yields "SELECT
		// DISTINCT TOP 3 a.value AS email".
		String selectClause = supportContactEmail != null ? "SELECT TOP 1 p.principal_id " : "SELECT DISTINCT TOP " + resetPasswordContactsMax + " a.value AS email ";
		String statusClause = supportContactEmail != null ? "AND a.value = ? " : "";
		String endingClause = supportContactEmail != null ? " p.principal_id " : " a.value ";
		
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
        // The limited admin group adds a second IN placeholder only when supplied, bound after the
        // admin group.
        if(limitedAdminGroupId != null){
        	select.append(", ? ");
        }
        // endingClause starts with a space, giving "ORDER BY p.principal_id" or "ORDER BY
        // a.value".
        select.append(") ORDER BY");
        select.append(endingClause);

		// Binding order: account, email field id, optional email, admin group, optional limited
		// admin group.
		Statement ps = ctx.prepareStatement(select.toString());

		int paramIndex=0;
		ps.setId(++paramIndex, accountId);
		ps.setLong(++paramIndex, FieldName.AF_EMAIL);
		if(supportContactEmail != null){
			ps.setString(++paramIndex, supportContactEmail);
		}
		ps.setId(++paramIndex, adminGroupId);
		if(limitedAdminGroupId != null){
			ps.setId(++paramIndex, limitedAdminGroupId);
		}
		
		return ps.getRows();
	}

	/**
	 * Returns enabled principals whose field 75 value contains the class name anywhere.
	 */
	public static Rows getPrincipalProfileRowsForMigration(Context ctx, String className) throws Exception
	{
		Statement ps = ctx.prepareStatement(" SELECT P.PRINCIPAL_ID FROM PPS_ACL_FIELDS F, PPS_PRINCIPALS P " +
									" WHERE F.ACL_ID = P.PRINCIPAL_ID AND F.FIELD_ID = 75 AND P.DISABLED IS NULL" +
									"   AND F.VALUE LIKE ?");
		// Wildcards on both sides make this a substring match; any % or _ inside className also
		// act as LIKE wildcards.
		ps.setString(1, "%" + className + "%");
		return ps.getRows();
	}
	
	/**
	 * True when the ACL owner of the SCO belongs, through the rollup, to any enabled admin group
	 * of the account among the eight listed types.
	 */
	public static Boolean isScoOwnerEventAdmin(Context ctx, Id scoId, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement("select count(*) as membership_count from pps_group_member_rollup " +
			" where principal_id = (SELECT OWNER_PRINCIPAL_ID FROM PPS_ACLS WHERE ACL_ID = ?) " +
			"\tand group_id in (SELECT principal_id " +
			"\t\tFROM pps_principals " +
			"\t\t            WHERE account_id = ? " +
			"\t\t                AND type in (?, ?, ?, ?, ?, ?, ?, ?) " +
			"\t\tAND disabled IS NULL)");
		// event admin and related admin group types
		int paramIndex = 0;
		// The SCO id finds the owner, the account id limits the groups, and the eight type
		// constants fill the IN list in order.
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

		// The membership_count alias is read as membership-count; any positive count means true.
		return ps.getRow().getLong("membership-count") > 0;
	}
	
	/**
	 * Counts failed logins in a sliding window: within the timeout the count grows, after it the
	 * count restarts at 1, and each failure pushes the timeout forward. With a 15-minute timeout,
	 * failures at 10:00, 10:10 and 10:20 give 3, and another at 10:40 gives 1.
	 */
	public static Long incrementUserLoginAttempts(Context ctx, Id userId) throws Exception{
		User user = new User(userId);
		Row userRow = ctx.fetch(user);
		// A null or past timeout means the window has lapsed, so counting restarts.
		if(userRow.getDate(User.LOGIN_ATTEMPT_TIMEOUT) != null && userRow.getDate(User.LOGIN_ATTEMPT_TIMEOUT).after(new java.util.Date()))
			userRow.set(User.LOGIN_ATTEMPTS, userRow.getLong(User.LOGIN_ATTEMPTS) + 1);
		else
			userRow.set(User.LOGIN_ATTEMPTS, (long)1);
		// The timeout is renewed on every failure, measured in minutes from now.
		userRow.set(User.LOGIN_ATTEMPT_TIMEOUT, getFutureDate(ConfigProperty.loginAttemptsTimeout));
		
		// The updated row is written back before the new count is returned.
		ctx.update(new User(userRow));
		
		return userRow.getLong(User.LOGIN_ATTEMPTS);
	}
	
	/**
	 * Writes only LOGIN_ATTEMPTS = 0 on a User built from the id, leaving the timeout untouched.
	 */
	public static void resetUserLoginAttempts(Context ctx, Id userId) throws Exception{
		User user = new User(userId);
		user.set(User.LOGIN_ATTEMPTS, (long)0);
		
		ctx.update(user);
	}
	
	/**
	 * Suspends a user after too many failed logins. Under suspend-until-reset the suspended field
	 * is set true and null is returned. Otherwise the field is set false, an unlock date
	 * userLockOutPeriod minutes ahead is stored, the attempt count is reset, and that date is
	 * returned.
	 */
	public static java.util.Date suspendUserForTooManyIncorrectLogins(Context ctx, Id userId) throws Exception
	{
		User user = new User(userId);
		Row userRow = ctx.fetch(user);
		
		Id accountId = ctx.getAccount();
		java.util.Date unlockDate = null;
		AclField field = new AclField(userId, FieldName.AF_USER_SUSPENDED);
		// The account from the Context decides which of the two suspension modes applies.
		if (PrincipalManager.isSuspendUntilReset(ctx, accountId))
		{
			field.set(AclField.VALUE, true);
		} else {
			field.set(AclField.VALUE, false);
			// With a lockout period of 30, the unlock date is 30 minutes from now.
			unlockDate = getFutureDate(ConfigProperty.userLockOutPeriod);
			userRow.set(User.UNLOCK_DATE, unlockDate);
			userRow.set(User.LOGIN_ATTEMPTS, (long)0);
			
			ctx.update(new User(userRow));
		}
		
		// The suspended field is written in both modes.
		ctx.update(field);
		
		return unlockDate;
	}
	
	/**
	 * Returns the stored unlock date, which is null when no timed lock was recorded.
	 */
	public static java.util.Date getUnlockDateForUser(Context ctx, Id userId) throws Exception
	{
		User user = new User(userId);
		Row userRow = ctx.fetch(user);
		
		return userRow.getDate(User.UNLOCK_DATE);
	}
	
	/**
	 * Adds the given minutes to the current time in the default time zone; a negative value yields
	 * a past date.
	 */
	private static java.util.Date getFutureDate(int minutes)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c.getTime();
	}

	/**
	 * Like getDisabledGroupByType, it matches type -1000 or the given type with no disabled
	 * filter.
	 */
	public static Row getPrincipal(Context ctx, String type, Id accountId) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT principal_id, account_id, name, type, " +
										    "has_children, is_primary, is_hidden, description, " +
										    "login, disabled " +
										    "FROM pps_principals " +
										    "WHERE account_id = ? " +
										    "AND type IN (-1000, ?)  ");
		ps.setId(1, accountId);
		ps.setLong(2, type);

		return ps.getRow();
	}

	/**
	 * The account condition is added and bound only when accountId is given; otherwise any
	 * account's principal with that id matches.
	 */
	public static Row getPrincipalById(Context ctx, Id principalId, Id accountId) throws Exception {
		StringBuilder cmdText = new StringBuilder();
		cmdText.append("SELECT * FROM pps_principals " +
		                    "WHERE principal_id = ? ");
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

    /**
     * Returns direct members of the group that have no enabled shortcut of the given type.
     */
    public static Rows getSeminarAdminsWithoutUserFolder(Context ctx, Id groupId, String type) throws Exception {
		String cmdText = "select * from pps_group_members as gm where gm.group_id = ? " +
					"and gm.principal_id not in( " +
					"select m.principal_id " +
					"from pps_group_members as m " +
					"join pps_sco_shortcuts as sh on sh.acl_id = m.principal_id " +
					"join pps_scos as s on s.sco_id = sh.sco_id " +
					"where m.group_id = gm.group_id and sh.type = ? and s.disabled is null)";

		Statement ps = ctx.prepareStatement(cmdText);

		ps.setId(1, groupId);
		ps.setLong(2, type);

		return ps.getRows();
	}

    /**
     * Resolves the account's enabled group of this type and checks rollup membership. Any failure,
     * including no group of that type, yields false.
     */
    public static boolean isMemberOf(Context ctx, Id principal, String groupType) {
        try {
				Row r = getGroupByType(ctx, groupType, ctx.getAccount());
				Id group = r.getId(Principal.ID);

				if(!isMemberOf(ctx, principal, group)) {
					return false;
				}
			} catch(Exception e) {
				return false;
			}

			return true;
    }

    /**
     * Removes the principal's shortcuts of type -9.
     */
    public static void deleteEventGroupRelation(Context ctx, Id principal)throws Exception
    {
            Statement ps = ctx.prepareStatement(
            		" DELETE PPS_SCO_SHORTCUTS  WHERE ACL_ID=? AND  TYPE = -9 ");
            ps.setId(1, principal);
            ps.executeUpdates();
    }
    
    /**
     * True when any group containing the principal, per the rollup, holds host permission on the
     * ACL; any error yields false.
     */
    public static boolean isPrincipalMemberOfMeetingHostGroup(Context ctx, Id aclId, Id principalId) {
		try{
			String sql = " SELECT principal_id FROM pps_acl_entries " +
			 " WHERE permission_id = ? AND acl_id = ? AND principal_id in " +
			 " (SELECT group_id FROM pps_group_member_rollup WHERE principal_id = ?)";
			Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
			ps.setLong(1, AclEntry.HOST);
			ps.setId(2, aclId);
			ps.setId(3, principalId);
			
			return ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		}catch(Exception e){
			return false;
		}
	}

	/*
	* Replaces the name of the given user's sessions with the obfuscated name.
	* */
	public static int obfuscateUserSessions(Context ctx, Id principalId, String obfuscatedName) throws Exception {

		int updateConut = 0;


		// Rows already carrying the new name are skipped by "[name] <> ?", so the count covers
		// only sessions actually renamed.
		Statement ps = ctx.prepareStatement(
			"UPDATE pps_user_sessions " +
			"SET [name] = ? " +
			"WHERE [user_id] = ? " +
			"AND [name] <> ? "
		);

		ps.setString(1, obfuscatedName);
		ps.setId(2, principalId);
		ps.setString(3, obfuscatedName);

		// The returned count comes straight from executeUpdates.
		updateConut = ps.executeUpdates();


		return updateConut;
	}

	/**
	 * Returns the distinct group ids the principal belongs to according to the rollup.
	 */
	public static Rows getAllAssociatedPrincipalsForUser(Context ctx, Id principalId) throws  Exception{

		String groupIdsSqlCommandText = "SELECT DISTINCT group_id " +
		"FROM pps_group_member_rollup " +
		"WHERE principal_id = ?";

		Statement groupIdsStatement = ctx.prepareStatement(groupIdsSqlCommandText);
		groupIdsStatement.setId(1, principalId);
		Rows groupIdRows = groupIdsStatement.getRows();

		return groupIdRows;
	}

	/**
	 * Finds principals of the account whose AF_MS_LOGIN field equals the given value.
	 */
	public static Rows getPrincipalIdByMSLoginAndAccountId(Context ctx, Id accountId, String mslogin) throws Exception{
		Statement ps = ctx.prepareStatement("SELECT PRINCIPAL_ID " +
											"FROM PPS_PRINCIPALS p" +
											" INNER JOIN PPS_ACL_FIELDS af ON af.acl_id = p.principal_id" +
											" WHERE p.account_id = ? and af.field_id = ? and af.value = ?");
		ps.setId(1, accountId);
		ps.setLong(2, FieldName.AF_MS_LOGIN);
		ps.setString(3, mslogin);
		return ps.getRows();
	}
	

	/**Get user preferences, optionally for one category; the given
	 * preference path is returned as a column of each row.
	 */
	public static Rows getUserPreference(Context ctx, Id userId, String preferenceCategory, String preferencePath) throws Exception {
		// The preference path is bound as a selected value, so every row echoes it back as
		// preference_path. The category filter is added only for a non-blank category, which gets
		// the last placeholder.
		Statement ps = ctx.prepareStatement(
			"SELECT PREFERENCE_CATEGORY, ? as preference_path, PREFERENCE_VALUE " +
			"FROM PPS_USER_PREFERENCES " +
			"WHERE USER_ID = ? " +
			(!StringUtils.isBlank(preferenceCategory) ? "AND PREFERENCE_CATEGORY = ?" : "")
		);
		int index = 1;
		ps.setString(index++, preferencePath);
		ps.setId(index++, userId);
		if (!StringUtils.isBlank(preferenceCategory)) ps.setString(index++, preferenceCategory);
		
		// NoData makes this method return null rather than an empty Rows.
		try {
			return ps.getRows();
		} catch(StatusException.NoData e) {
			return null;
		}
	}



	/* Update user preference for the requested user*/
	public static void updateUserPreference(Context ctx, Id userId, String preferenceCategory, String preferenceValue) throws Exception {
		// Rewrites the value of an existing category row for the user.
		Statement ps = ctx.prepareStatement(
			"UPDATE PPS_USER_PREFERENCES " +
			"SET PREFERENCE_VALUE = ? " +
			"WHERE USER_ID = ? AND PREFERENCE_CATEGORY = ?"
		);
		int index = 1;
		ps.setString(index++, preferenceValue);
		ps.setId(index++, userId);
		ps.setString(index++, preferenceCategory);
		ps.executeUpdate();
	}



	/* Insert user preference for the requested user*/
	public static void insertUserPreference(Context ctx, Id userId, String preferenceCategory, String preferenceValue) throws Exception {
		// Inserts a new category row stamped with the UTC time; this method runs no existence
		// check before inserting.
		Statement ps = ctx.prepareStatement(
			"INSERT INTO PPS_USER_PREFERENCES " +
			"(USER_ID, PREFERENCE_CATEGORY, PREFERENCE_VALUE, DATE_MODIFIED) VALUES (?, ?, ?, GETUTCDATE())"
		);
		int index = 1;
		ps.setId(index++, userId);
		ps.setString(index++, preferenceCategory);
		ps.setString(index++, preferenceValue);
		ps.executeUpdate();
	}
	
	/**
	 * Returns the principal's rows for four ACL field ids; fields the principal lacks simply
	 * produce no row.
	 */
	public static Rows getOnPremOutlookAddinInfo(Context ctx, Id principalId) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT field_id, value FROM pps_acl_fields WHERE acl_id = ? " +
            "    AND field_id IN (?,?,?,?) ");

        ps.setId(1, principalId);
        ps.setLong(2, FieldName.AF_ENABLE_OUTLOOK_ON_PREM);
        ps.setLong(3, FieldName.AF_OUTLOOK_ON_PREM_CLIENT_ID);
        ps.setLong(4, FieldName.AF_OUTLOOK_ON_PREM_TENANT_ID);
        ps.setLong(5, FieldName.AF_OUTLOOK_ON_PREM_SECRET_ID);

        // NoData is turned into an empty Rows, unlike getUserPreference, which returns null.
        try {
			return ps.getRows();
		}catch(StatusException.NoData e) {
			return Rows.getRows(Collections.emptyList());
		}
          
	}
}
