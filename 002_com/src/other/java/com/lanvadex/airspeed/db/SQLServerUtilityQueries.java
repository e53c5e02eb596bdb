/*
 * Supplies the SQL Server forms of the database utility calls: session setup, rewriting of generic
 * SQL text into T-SQL, mapping of SQL Server error codes to StatusException types, a server
 * version check, and helpers that wrap a query for an existence test, a count or a numbered page.
 * Each method that runs SQL prepares one statement, logs and rethrows any exception, and closes
 * the statement in its finally block. wrapWithRowId takes filter-start and filter-rows out of the
 * request held by a SQLCommandDTO, builds its Filter and writes the paged query into OutputSQL.
 */
package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.log.ThreadLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SQLServerUtilityQueries extends DBUtilityQueries {

	private final static Logger logger = LogManager.getLogger(SQLServerUtilityQueries.class);
	/**
	 * convert turns "x UNITS SECOND" into "x / CAST(86400 AS FLOAT)", so 3600 seconds becomes
	 * 0.041666 of a day.
	 */
	private final static String SECS_TO_DAY = " / CAST(86400 AS FLOAT)"; // SQL Server converts any length of time to days by dividing by 86400

	/**
	 * Reads the server's UTC clock through DB.CAL; a timeout is set only when dbPingTimeout is
	 * above zero, otherwise the driver default applies.
	 */
	@Override
	public Date ping(DBConnection conn) throws Exception {
		Date currentTime = null;
		DBStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT getutcdate()", DB.UTC);

			if (ConfigProperty.dbPingTimeout > 0)
				stmt.setQueryTimeout(ConfigProperty.dbPingTimeout);

			ResultSet rs = stmt.getRS();
			rs.next();
			currentTime = rs.getTimestamp(1, DB.CAL);
		} catch (Exception e) {
			ThreadLogger.log(Level.WARN, SQLServerUtilityQueries.logger,
					"SQLServerUtilityQueries.initConnection(), exception caught: " + e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}

		return currentTime;
	}

	@Override
	public String convert(final String str) {
		// The regex replacements run in this order. FN_CONCAT uses greedy groups, so it splits at
		// the last comma before the last closing parenthesis: "FN_CONCAT(a,b)" becomes "a + b",
		// but "FN_CONCAT(a,b,c)" becomes "a,b + c". "dbo" and "DBO" are replaced wherever they
		// occur, even inside longer words.
		return str.replaceAll("\\|\\|", "+")
				.replaceAll("CURRENT_TIMESTAMP", "GETUTCDATE()")
				.replaceAll("current_timestamp", "getutcdate()")
				.replaceAll(" UNITS SECOND", SQLServerUtilityQueries.SECS_TO_DAY)
				.replaceAll("DATECONSTANT\\(\\?\\)", "?")
				.replaceAll("FN_CONCAT\\((.*),(.*)\\)", "$1 + $2")
				.replaceAll("dbo", ConfigProperty.dbOwner)
				.replaceAll("DBO", ConfigProperty.dbOwner)
				;
	}

	/**
	 * Inside a transaction, runs the configured dbTransIsolationLevel or READ COMMITTED; outside
	 * one, runs dbIsolationLevel or READ UNCOMMITTED. Both defaults also reset ROWCOUNT.
	 */
	@Override
	public void setIsolationLevel(DBConnection conn, boolean inTrans) throws Exception {
		DBStatement stmt = null;

		try {
			if (inTrans) {
				// A transaction keeps ROWCOUNT 0, meaning unlimited, unless a custom statement is
				// configured: SET ROWCOUNT also cuts updates and deletes short.
				stmt = conn.prepareStatement(ConfigProperty.dbTransIsolationLevel != null ? ConfigProperty.dbTransIsolationLevel : "SET TRANSACTION ISOLATION LEVEL READ COMMITTED; SET ROWCOUNT 0;", DB.UTC)
						.setDebug("Enable Isolation");

				stmt.executeOneUpdate();
			} else {
				stmt = conn.prepareStatement(ConfigProperty.dbIsolationLevel != null ? ConfigProperty.dbIsolationLevel : "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED; SET ROWCOUNT 0;", DB.UTC)
						.setDebug("Disable Isolation");

				stmt.executeOneUpdate();
			}
		} catch (Exception e) {
			ThreadLogger.log(Level.WARN, SQLServerUtilityQueries.logger, "SQLServerUtilityQueries.setIsolationLevel(), exception caught: " + e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Works on a raw JDBC Connection rather than a DBConnection, so it uses a plain Statement.
	 */
	@Override
	public void setConnectionState(Connection conn) throws Exception {
		Statement stmt = null;

		try {
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			stmt = conn.createStatement();

			// LOCK_TIMEOUT takes milliseconds, so a dbLockTimeout of 30 seconds is sent as 30000.
			// STATISTICS IO is appended only when dbStatsIO is set.
			stmt.executeUpdate(
					"SET ANSI_WARNINGS OFF;"
							// WATCH OUT!
							// setting ansi_warnings off has the effect of turning on
							// arithmetic aborted
							// if numeric, this will lead to mid-transaction failures
							// always set this after ansi_warnings.
							+ " SET ARITHIGNORE ON;"
							+ " SET ARITHABORT OFF;"
							+ " SET LANGUAGE us_english;"
							+ " SET LOCK_TIMEOUT " + ConfigProperty.dbLockTimeout * 1000
							+ (ConfigProperty.dbStatsIO ? "; SET STATISTICS IO ON" : "")
					);
		} catch (Exception e) {
			ThreadLogger.log(Level.WARN, SQLServerUtilityQueries.logger,
					"SQLServerUtilityQueries.setConnectionState(), exception caught: " + e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Returns the session id with a leading space and a label, for example " spid:57".
	 */
	@Override
	public String getDBId(DBConnection conn) throws Exception {
		String dbId = null;
		DBStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT @@spid", DB.UTC);
			ResultSet rs = stmt.getRS();
			rs.next();
			dbId = " spid:" + rs.getString(1);
		} catch (Exception e) {
			ThreadLogger.log(Level.WARN, SQLServerUtilityQueries.logger,
					"SQLServerUtilityQueries.getDBId(), exception caught: " + e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}

		return dbId;
	}

	/**
	 * WHERE 1=0 returns no rows, but the HOLDLOCK TABLOCKX hints still take an exclusive table
	 * lock held until the transaction ends. rowCount() forces the query to run. The table name is
	 * spliced into the text as written.
	 */
	@Override
	public void lockTableExclusive(DBConnection conn, final String table) throws Exception {
		conn.prepareStatement("SELECT * FROM " + table + " WITH (HOLDLOCK TABLOCKX) WHERE 1=0 ", DB.UTC).getRows().rowCount();
	}

	/**
	 * UPDLOCK with ROWLOCK locks only the pps_sco_locks row for this id, which serialises callers
	 * working on the same id.
	 */
	@Override
	public void lockRowExclusive(DBConnection conn, Id sco) throws Exception {
		DBStatement ps = conn.prepareStatement("select sco_id from pps_sco_locks with (rowlock updlock) where sco_id = ? ", DB.UTC);
		ps.setId(1, sco);
		ps.getRows().rowCount();
	}

	/**
	 * Gets the spid and the server time in one round trip and stores both on the connection. It
	 * combines what getDBId and ping each return.
	 */
	@Override
	public void initConnection(DBConnection conn) throws Exception {
		String dbId = null;
		Date currentTime = null;
		DBStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT @@spid, getutcdate()", DB.UTC);

			if (ConfigProperty.dbPingTimeout > 0)
				stmt.setQueryTimeout(ConfigProperty.dbPingTimeout);

			ResultSet rs = stmt.getRS();
			rs.next();
			dbId = " spid:" + rs.getString(1);
			currentTime = rs.getTimestamp(2, DB.CAL);
			conn.setDBId(dbId);
			conn.currentTimestamp = currentTime;
		} catch (Exception e) {
			ThreadLogger.log(Level.WARN, SQLServerUtilityQueries.logger, 
					"SQLServerUtilityQueries.initConnection(), exception caught: " + e); 
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Never returns normally: it either throws a StatusException or rethrows e. The quote style
	 * that splits the message into more pieces is used. For "Cannot insert the value NULL into
	 * column 'title', table 'db.dbo.items'", param1 is "title" and param3 is "db.dbo.items".
	 */
	@Override
	public void validate(SQLException e, Row row) throws Exception {
		String msg = e.getMessage();
		int errCode = e.getErrorCode();

		// parse the string for a quoted param set.
		String[] quoteSplitParams = msg.split("'"),
				doubleQuoteSplitParams = msg.split("\"");

		String param1, param3;
		if (quoteSplitParams.length > doubleQuoteSplitParams.length) {
			param1 = quoteSplitParams.length >= 2 ? quoteSplitParams[1] : "unknown";
			param3 = quoteSplitParams.length >= 4 ? quoteSplitParams[3] : "unknown";
		} else {
			param1 = doubleQuoteSplitParams.length >= 2 ? doubleQuoteSplitParams[1] : "unknown";
			param3 = doubleQuoteSplitParams.length >= 4 ? doubleQuoteSplitParams[3] : "unknown";
		}

		logger.info("SQLException occured with the message: " + msg);

		// IMPLIED CONSTRAINTS
		if (null == row) {
			// An empty row lets the realName calls below run when no row was given.
			row = Row.emptyRow();
		}

		switch (errCode) {
			case 207:	// invalid column. Largely parses, but may not always.
						// invalid column 'back_level_author_id'.
				throw new StatusException.Invalid.NoSuchItem(row.realName(Dictionary.dbToXml(param1)), 5);
			case 515:
				// cannot insert null into <field> <request>
				String name = Dictionary.dbToXml(param1);
				throw new StatusException.Invalid.Missing(row.realName(name), Dictionary.xmlType(name));
			case 547:
				// the <field> statement conflicted with the <request> <message>
				throw new StatusException.Invalid.NoSuchItem(row.realName(Dictionary.dbToXml(param1)), 4);
			case 2601:
				// create unique index <index>; duplicate key in table
				String table = param1;
				// Only text after the first dot is kept. For "Cannot insert duplicate key row in
				// object 'dbo.items' with unique index 'items_name'", table becomes "items" and
				// the index name minus "items" and one separator gives the column "name".
				if (table.indexOf(".") >= 0) {
					table = table.substring(table.indexOf(".") + 1);
				}
				name = Dictionary.dbToXml(param3.substring(table.length() + 1));
				throw new StatusException.Invalid.Duplicate(row.realName(name), Dictionary.xmlType(name));
			case 2627:
				// cannot insert dup <field> <request>
				throw new StatusException.Invalid.Duplicate("unknown", 5);
			case 3704: // Cannot drop the table '<table>', because it does not exist or you do not have permission.
				throw new StatusException.NoAccess.Denied();
			case 8152:
				// value larger than length of field <string>
				throw new StatusException.Invalid.Range("unavailable", 5, null, "unavailable");
			case 8649:
				//Failed the pre-insert trigger for the <field> <with> id <id> due to too much data inserted.
				throw new StatusException.TooMuchData();
			default:
				// if we have no information about what went wrong, re-throw
				throw e;
		}
	}

	/**
	 * Runs caller-supplied SQL text as a single update, tagged with the debug label.
	 */
	@Override
	public void executeBlock(DBConnection conn, String sql, String debug) throws Exception {
		DBStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql, DB.UTC);
			stmt.setDebug(debug).executeOneUpdate();
		} catch (Exception e) {
			ThreadLogger.log(Level.WARN, SQLServerUtilityQueries.logger,
					"SQLServerUtilityQueries.executeBlock(), exception caught: " + e); 
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Stores the detected version in ConfigProperty.sqlVersion before any comparison, so it is
	 * recorded even when the check fails.
	 */
	@Override
	public void checkDBPatchVersion(DBConnection conn) throws Exception {
		DBStatement stmt = null;

		try {
			stmt = conn.prepareStatement("select convert(varchar(100), SERVERPROPERTY('ProductVersion')) AS version", DB.UTC);
			ResultSet rs = stmt.getRS();
			rs.next();
			String version = rs.getString("version");
			ConfigProperty.sqlVersion = version;
			String minVersion = (String) ConfigProperty.getPropertyMap().get("DB_MIN_VERSION");
			logger.info("#### SQL SERVER " + version + " detected.");

			// Compares dot-separated numeric parts from left to right. The first lower part fails
			// and the first higher part passes: min 13.0.5026.0 against 13.0.4001.0 fails at 5026
			// > 4001, while 14.0.1000.169 passes at 14 > 13. When one string runs out of parts
			// first, the equal prefix passes, and a non-numeric part throws NumberFormatException,
			// which is logged and rethrown.
			if (!minVersion.equals(version)) {
				StringTokenizer versionTokens = new StringTokenizer(version, "."),
						minVersionTokens = new StringTokenizer(minVersion, ".");

				while (minVersionTokens.hasMoreTokens() && versionTokens.hasMoreTokens()) {
					long min = Long.parseLong(minVersionTokens.nextToken());
					long value = Long.parseLong(versionTokens.nextToken());

					if (min > value) {
						logger.error("#### SQLServer database version " + version + " does not meet minumum of "
								+ minVersion + ".  Please install the latest service packs.");
						throw new StatusException.Invalid.Format("DB_HOST", 5,
								"db-version", minVersion);
					} else if (value > min) {
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.warn("SQLServerUtilityQueries.checkDBPatchVersion(), exception caught: " + e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Produces one BIT column named after DBRows.ResultType.EXISTS: 1 if the inner query returns
	 * any row, otherwise 0.
	 */
	public static String wrapWithExists(String sqlCommandText) {
		StringBuilder result = new StringBuilder();
		result.append("SELECT CASE WHEN EXISTS(");
		result.append(sqlCommandText);
		result.append(") THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END AS ");
		result.append("'");
		result.append(DBRows.ResultType.EXISTS);
		result.append("'");
		return result.toString();
	}

	/**
	 * SQL Server requires an alias on a derived table, hence AS RESULTSET.
	 */
	public static String wrapWithCount(String sqlCommandText) {
		StringBuilder result = new StringBuilder();

		result.append("SELECT COUNT(*) AS '");
		result.append(DBRows.ResultType.COUNT);
		result.append("'");
		result.append(" FROM (");
		result.append(sqlCommandText);
		result.append(") AS RESULTSET ");
		return result.toString();
	}

	/**
	 * Carries the input of wrapWithRowId. Filter and OutputSQL stay unset until wrapWithRowId
	 * fills them.
	 */
	public static class SQLCommandDTO {
		public ActionRequest Request;
		public String PreInputSQL;
		public String InputSQL;
		public String OutputSQL;
		public String OrderBy;
		public Filter Filter;

		public SQLCommandDTO(ActionRequest request, String preSql, String sql, String orderBy) {
			Request = request;
			// A null or empty pre-SQL becomes "", so the later format call never prints "null".
			PreInputSQL = StringUtils.isEmpty(preSql) ? "" : preSql;
			InputSQL = sql;
			OrderBy = orderBy;
		}
	}

	/**
	 * Flips the direction of each sort column. Example: "ORDER BY name, ISNULL(a,b) DESC" gives
	 * "ORDER BY name DESC, ISNULL(a,b) ASC". A column with no direction is ascending by default,
	 * so it gets DESC.
	 */
	private static String reverseOrder(String orderBy) {
		int idx = orderBy.toUpperCase().indexOf("ORDER BY");
		// 8 is the length of "ORDER BY". The search ignores case, and without a match the result
		// starts with a space and has no keyword.
		String prefix = idx >= 0 ? orderBy.substring(0, idx + 8) : "";
		// Only the commas outside parentheses separate the columns.
		char[] chars = orderBy.substring(prefix.length()).toCharArray();
		for (int i = 0, depth = 0; i < chars.length; i++) {
			depth += chars[i] == '(' ? 1 : chars[i] == ')' ? -1 : 0;
			if (chars[i] == ',' && depth == 0) {
				// A NUL char marks the split points, which leaves commas inside parentheses
				// intact.
				chars[i] = '\0';
			}
		}
		String[] cols = new String(chars).split("\0");
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < cols.length; i++) {
			String col = cols[i].trim();
			String upper = col.toUpperCase();
			if (upper.endsWith(" DESC")) {
				col = col.substring(0, col.length() - 5) + " ASC";
			} else if (upper.endsWith(" ASC")) {
				col = col.substring(0, col.length() - 4) + " DESC";
			} else {
				col = col + " DESC";
			}
			sb.append(i == 0 ? " " : ", ").append(col);
		}
		return sb.toString();
	}

	/**
	 * Page bounds are one-based. Start defaults to 1 and is raised to 1 if lower; rows defaults to
	 * dbMaxRows, and any value of zero or below becomes 20.
	 */
	public static void wrapWithRowId(SQLCommandDTO dto) throws Exception {
		Integer filterStart = 1, filterRows = ConfigProperty.dbMaxRows;

		if (dto.Request.contains("filter-start")) {
			filterStart = Integer.parseInt(dto.Request.getString("filter-start").toString());

			if (filterStart < 1) {
				filterStart = 1;
			}

			// Both paging keys are removed before new Filter(dto.Request) is built, so the Filter
			// is created from a request without them.
			dto.Request.remove("filter-start");
		}

		if (dto.Request.contains("filter-rows")) {
			filterRows = Integer.parseInt(dto.Request.getString("filter-rows").toString());

			if (filterRows <= 0) {
				filterRows = 20;
			}

			dto.Request.remove("filter-rows");
		}

		dto.Filter = new Filter(dto.Request);

		// The check is case-sensitive, so "order by x" gets a second ORDER BY in front.
		if (StringUtils.isNotEmpty(dto.OrderBy) && !dto.OrderBy.trim().startsWith("ORDER BY")) {
			dto.OrderBy = " ORDER BY " + dto.OrderBy;
		}

		// The filter's own ORDER BY takes precedence over the one in the DTO.
		String orderBy = ! StringUtils.isEmpty(dto.Filter.getOrderBySQL()) ? dto.Filter.getOrderBySQL() : dto.OrderBy,
				reverseOrderBy = orderBy;

		// Reverse the order in which the row id's are determined     
		reverseOrderBy = reverseOrder(reverseOrderBy);

		// ROW_NUMBER requires an ORDER BY inside OVER. An empty or null orderBy yields invalid SQL
		// or fails when reversed above.
		String wrapBefore = "SELECT * FROM (SELECT *, ROW_NUMBER() OVER (" + orderBy + ") as row_id, "
				+ "ROW_NUMBER() OVER (" + reverseOrderBy + ") as row_id_desc "
				+ "FROM (",
				wrapAfter = String.format(
						"%s) t_row_id_wrapper WHERE row_id BETWEEN %d AND %d ORDER BY row_id ASC",

						" {where_sql} ", 
						filterStart, 
						(filterStart + filterRows - 1)
				);

		// The result is PreInputSQL + numbered outer select + InputSQL + " {where_sql} " + the
		// row_id range. The placeholder is left as literal text after InputSQL. With start 21 and
		// rows 20 the range is BETWEEN 21 AND 40, and row_id_desc counts from the end of the whole
		// result, so its last row has row_id_desc 1.
		dto.OutputSQL = String.format("%s%s%s%s", dto.PreInputSQL, wrapBefore, dto.InputSQL, wrapAfter);
	}
}
