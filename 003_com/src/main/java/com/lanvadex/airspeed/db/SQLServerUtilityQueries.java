/*
 * Supplies the SQL Server dialect of the database utility layer. It rewrites generic SQL into
 * T-SQL, sets session options and isolation levels on connections, and reads the session id,
 * server UTC time and product version. It also takes table and row locks, builds EXISTS, COUNT and
 * row-numbered paging wrappers, and maps SQL Server error numbers to status exceptions. Most
 * methods that run a query prepare it on the given DBConnection with DB.UTC, log and rethrow any
 * failure, and close the statement in finally. Behaviour is driven by static ConfigProperty
 * fields, so those must be loaded before any method runs.
 */
package com.lanvadex.airspeed.db;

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

	static private final Logger logger = LogManager.getLogger(SQLServerUtilityQueries.class);
	/**
	 * Replaces " UNITS SECOND" so a count of seconds becomes a fraction of a day, e.g. 43200
	 * becomes 43200 / CAST(86400 AS FLOAT) = 0.5; the float cast keeps integer division from
	 * truncating that to 0.
	 */
	static private final String SECS_TO_DAY = " / CAST(86400 AS FLOAT)";

	@Override
	public Date ping(DBConnection conn) throws Exception {

		DBStatement	stmt;
		ResultSet	rs;
		Date		currentTime;

		stmt	     = null;
		currentTime = null;

		try {
			// getutcdate() returns the server clock in UTC, and the timestamp is read through
			// DB.CAL.
			stmt = conn.prepareStatement("SELECT getutcdate()", DB.UTC);

			// A timeout of zero or less sets nothing, so the statement keeps whatever timeout it
			// already has.
			if (ConfigProperty.dbPingTimeout > 0)
				stmt.setQueryTimeout(ConfigProperty.dbPingTimeout);

			rs = stmt.getRS();

			// A SELECT without FROM yields exactly one row, so the result of next() is not
			// checked.
			rs.next();

			currentTime = rs.getTimestamp(1, DB.CAL);

		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.initConnection(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}

		return currentTime;
	}

	@Override
	public String convert(String sql) {

		String		converted;

		// The replacements run in this order, and the (?i) patterns ignore case; e.g.
		// "CURRENT_TIMESTAMP - 30 UNITS SECOND" becomes "GETUTCDATE() - 30 / CAST(86400 AS
		// FLOAT)", and FN_CONCAT(a,b) becomes "a + b".
		converted = sql
					.replaceAll( "\\|\\|",          		"+"				  )
					.replaceAll("(?i)CURRENT_TIMESTAMP",	"GETUTCDATE()"    )
					.replaceAll("(?i) UNITS SECOND",		SECS_TO_DAY		  )
					.replaceAll( "(?i)DATECONSTANT\\(\\?\\)", "?"             )
					.replaceAll( "(?i)FN_CONCAT\\((.*),(.*)\\)",  "$1 + $2"   );


		// A blank owner strips the DBO prefix, an owner equal to DBO leaves the text as is, and
		// any other owner replaces every case-insensitive DBO match, e.g. owner "app" turns
		// "dbo.users" into "app.users".
		if (    StringUtils.isBlank( ConfigProperty.dbOwner )) {
            converted = converted.replaceAll( "(?i)DBO.", "");
        }
		else
        if ( ! "DBO".equalsIgnoreCase( ConfigProperty.dbOwner )) {
			converted = converted.replaceAll( "(?i)DBO",  ConfigProperty.dbOwner);
		}


		return converted;
	}

	@Override
	public void setIsolationLevel(DBConnection conn, boolean inTrans) throws Exception {

		DBStatement			stmt;


		stmt	= null;

		try {

			// Inside a transaction the configured dbTransIsolationLevel or READ COMMITTED is used,
			// outside it dbIsolationLevel or READ UNCOMMITTED; a configured value replaces the
			// whole default text, including its SET ROWCOUNT 0.
			if (inTrans) {

				// Both default settings keep ROWCOUNT 0: SET ROWCOUNT also cuts updates and deletes
				// short, and reading a result past dbMaxRows rows already fails with TooMuchData.
				stmt = conn.prepareStatement(
					(ConfigProperty.dbTransIsolationLevel != null ? ConfigProperty.dbTransIsolationLevel : "SET TRANSACTION ISOLATION LEVEL READ COMMITTED; SET ROWCOUNT 0;" ),
					DB.UTC
				)
				.setDebug("Enable Isolation");

				stmt.executeOneUpdate();
			}
			else {

				stmt = conn.prepareStatement(
					(ConfigProperty.dbIsolationLevel != null ? ConfigProperty.dbIsolationLevel : "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED; SET ROWCOUNT 0;" ),
					DB.UTC
				)
				.setDebug("Disable Isolation");

				stmt.executeOneUpdate();
			}

		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.setIsolationLevel(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}

	}

	@Override
	public void setConnectionState(Connection conn) throws Exception {

		StringBuilder	sb;
		Statement		stmt;


		stmt	= null;

		try {
			// Works on a raw JDBC Connection, setting the JDBC isolation level directly; READ
			// UNCOMMITTED matches the non-transaction default of setIsolationLevel.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			stmt	= conn.createStatement();


			sb = new StringBuilder();

			// All options go to the server as one semicolon-separated batch. With ANSI_WARNINGS
			// OFF, ARITHIGNORE ON and ARITHABORT OFF, overflow and divide-by-zero give NULL
			// instead of failing the statement. LOCK_TIMEOUT is in milliseconds, so dbLockTimeout
			// is taken as seconds: 30 becomes 30000, and 0 makes a blocked statement fail at once.
			sb.append(
				"SET "	).append( "ANSI_WARNINGS OFF"										)
				.append(  "; SET ").append( "ARITHIGNORE ON"											)
				.append(  "; SET ").append( "ARITHABORT OFF"											)
				.append(  "; SET ").append( "LANGUAGE us_english"									)
				.append(  "; SET ").append( "LOCK_TIMEOUT "	).append( ConfigProperty.dbLockTimeout * 1000  );

			// STATISTICS IO makes the server report per-table reads for each statement, and is
			// added only when dbStatsIO is set.
			if (ConfigProperty.dbStatsIO)
				sb.append(  "; SET ").append( "STATISTICS IO ON" );


			stmt.executeUpdate(sb.toString());


		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.setConnectionState(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}
	}

	@Override
	public String getDBId(DBConnection conn) throws Exception {

		String			dbId;
		DBStatement		stmt;
		ResultSet		rs;


		dbId	 = null;
		stmt	 = null;

		try {

			// @@spid is the server session id; the result keeps a leading space, e.g. " spid:57",
			// the same form initConnection stores.
			stmt = conn.prepareStatement("SELECT @@spid", DB.UTC );

			rs = stmt.getRS();

			rs.next();

			dbId	 = " spid:" + rs.getString(1);

		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.getDBId(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}

		return dbId;
	}

	@Override
	public String stringSplit(String field, String delimiter, int index) throws Exception {
		return "";
	}

	@Override
	public String getDuration(String fieldName, String delimiter) throws Exception {

		// Turns a time-of-day value into whole seconds, e.g. 01:02:03 gives 1*3600 + 2*60 + 3 =
		// 3723; fieldName is pasted into the text as given.
		String sql = "DATEPART(hour, " + fieldName + ") * 3600 " +
					   "+ DATEPART(minute, " + fieldName + ") * 60 " +
					   "+ DATEPART(second, " + fieldName + ")";
		return sql;

	}

	@Override
	public String getIfNotExistsTemplate(StringBuilder sqlSelect, StringBuilder sqlInsert) throws Exception {

		// Yields a guarded insert such as IF NOT EXISTS(SELECT 1 FROM t WHERE k = ?) INSERT INTO t
		// ..., which inserts only when the select finds no row; parameter markers are numbered
		// select first, then insert.
		String sqlInsertIf = String.format("IF NOT EXISTS(%s) %s", sqlSelect.toString(), sqlInsert.toString());

		return sqlInsertIf;
	}

	// Takes an exclusive table lock without reading any rows
	@Override
	public void lockTableExclusive(DBConnection conn, String table) throws Exception {

		// HOLDLOCK keeps the TABLOCKX lock until the transaction ends, so it lasts only as long as
		// an open transaction; getRows() runs the query and the row count is discarded.
		conn.prepareStatement("SELECT * FROM " + table + " WITH (HOLDLOCK TABLOCKX) WHERE 1=0 ", DB.UTC).getRows().rowCount();
	}

	// Locks row until transaction terminates
	@Override
	public void lockRowExclusive(DBConnection conn, Id sco) throws Exception {

		// UPDLOCK on the pps_sco_locks row for this id makes other sessions asking for the same
		// lock wait, and ROWLOCK keeps the lock at row level.
		DBStatement ps = conn.prepareStatement("select sco_id from pps_sco_locks with (rowlock updlock) where sco_id = ? ", DB.UTC );
		ps.setId(1, sco);
		ps.getRows().rowCount();
	}

	@Override
	public void initConnection(DBConnection conn) throws Exception {

		String			dbId;
		Date			currentTime;
		DBStatement		stmt;
		ResultSet		rs;


		dbId		= null;
		currentTime = null;
		stmt		= null;

		try {

			// One round trip fetches both the session id and the server UTC time, doing the work
			// of getDBId and ping together, and stores them on the connection.
			stmt = conn.prepareStatement("SELECT @@spid, getutcdate()", DB.UTC );

			if (ConfigProperty.dbPingTimeout > 0)
				stmt.setQueryTimeout(ConfigProperty.dbPingTimeout);

			rs = stmt.getRS();

			rs.next();

			dbId	 	= " spid:" + rs.getString(1);
			currentTime = rs.getTimestamp(2, DB.CAL);

			conn.setDBId(dbId);
			conn.currentTimestamp = currentTime;

		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.initConnection(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}
	}

	@Override
	public void initSchemaObjects(DBConnection conn) throws Exception {

		String			sql;
		DBStatement		stmt;
		ResultSet		rs;


		stmt	 = null;
		rs		 = null;

		// Transpiling is switched off for the catalog query and set back to TRUE in finally,
		// whether or not the query fails.
		conn.setTranspile(Boolean.FALSE);

		try {

			// Returns only objects with a definition in sys.sql_modules whose type_desc contains
			// "function" or "procedure"; stored procedures map to "procedure", scalar functions to
			// "function", and any other match, such as a table-valued function, gets NULL since
			// the CASE has no ELSE.
			sql = "SELECT name, \t" +
				  "Case type_desc " +
				  	"\t\twhen 'SQL_STORED_PROCEDURE' then 'procedure' " +
				  	"\t\twhen 'SQL_SCALAR_FUNCTION' then 'function' " +
				  	"\t\twhen 'VIEW' then 'view' " +
				  "\tend as type "+
 				  "  FROM sys.sql_modules m  " +
				  "INNER JOIN sys.objects o ON m.object_id=o.object_id "+
				  "WHERE type_desc like '%function%' or type_desc like '%procedure%' ";


			stmt = conn.prepareStatement( sql, DB.UTC );

			rs = stmt.getRS();

			// Each name and type pair is registered with Dictionary, one call per row.
			while (rs.next())
				Dictionary.addSchemaObject(rs.getString(1),rs.getString(2));

		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.setIsolationLevel(), exception caught: " + e);

			throw e;

		} finally {

			conn.setTranspile(Boolean.TRUE);

			if (rs   != null) rs.close();
			if (stmt != null) stmt.close();
		}

	}

	//
	// Maps SQL Server error codes to status exceptions; unknown codes are rethrown.
	//
	@Override
	public void validate(SQLException e, Row row) throws Exception {

		String	msg;
		int		errCode;

		msg		= e.getMessage();
		errCode = e.getErrorCode();

		String[]	quoteSplitParams;
		String[]	doubleQuoteSplitParams;
		String		param1, param3;

		// Whichever quote character splits the message into more pieces is taken to quote the
		// object names: piece 1 is the first quoted text, piece 3 the second. E.g. "Cannot insert
		// duplicate key row in object 'dbo.users' with unique index 'users_email'" gives param1
		// "dbo.users" and param3 "users_email".
		quoteSplitParams		 = msg.split("'");
		doubleQuoteSplitParams	 = msg.split("\"");

		if (quoteSplitParams.length > doubleQuoteSplitParams.length) {
			param1 = (quoteSplitParams.length >= 2 ? quoteSplitParams[1]:"unknown");
			param3 = (quoteSplitParams.length >= 4 ? quoteSplitParams[3]:"unknown");
		} else {
			param1 = (doubleQuoteSplitParams.length >= 2 ? doubleQuoteSplitParams[1]:"unknown");
			param3 = (doubleQuoteSplitParams.length >= 4 ? doubleQuoteSplitParams[3]:"unknown");
		}

		logger.info("SQLException occured with the message: " + msg);

		// An empty row stands in for null so the realName calls below need no null checks.
		if (null == row) {
			row = Row.emptyRow();
		}

		// Known numbers include 207 invalid column, 208 invalid object, 515 NULL into a NOT NULL
		// column, 547 constraint conflict, 2601 duplicate in a unique index, 2627 unique
		// constraint violation, 2812 missing stored procedure, and 8152 string or binary
		// truncation.
		switch (errCode) {

			case 207:
				throw new StatusException.Invalid.NoSuchItem( row.realName(Dictionary.dbToXml(param1)), 5 );
			case 208:
				throw new StatusException.InternalError(e, false);
			case 515:
				String name = Dictionary.dbToXml(param1);
				throw new StatusException.Invalid.Missing( row.realName(name), Dictionary.xmlType(name) );

			// Key reference validation failed
			case 547:
				throw new StatusException.Invalid.NoSuchItem( row.realName(Dictionary.dbToXml(param1)), 4 );
			case 2601:
				// The schema prefix is dropped and the index name is cut after the table name and
				// one separator, so "users_email" on "dbo.users" gives column "email"; the index
				// name must start with the table name plus one character.
				String table = param1;
				if (table.indexOf(".")>=0) {
					table = table.substring(table.indexOf(".")+1);
				}
				name = Dictionary.dbToXml(param3.substring(table.length()+1));
				throw new StatusException.Invalid.Duplicate( row.realName(name), Dictionary.xmlType(name) );

			case 2627:
				// This message names no column, so the duplicate is reported as "unknown".
				throw new StatusException.Invalid.Duplicate("unknown", 5);
			case 2812:
				throw new StatusException.InternalError(e, false);

			// Permission check failed
			case 3704:
				throw new StatusException.NoAccess.Denied();

			case 8152:
				throw new StatusException.Invalid.Range("unavailable", 5, null, "unavailable");

			case 8649:
				throw new StatusException.TooMuchData();
		}

		throw e;
	}

	@Override
	public void executeBlock(DBConnection conn, String sql, String debug) throws Exception {

		DBStatement			stmt;


		stmt	= null;

		try {

			// Runs the whole text as one statement; the debug label marks it, as in
			// setIsolationLevel.
			stmt = conn.prepareStatement(sql, DB.UTC);

			stmt

			.setDebug(debug)
			.executeOneUpdate();

		} catch (Exception e) {

			ThreadLogger.log(Level.WARN, logger,  "SQLServerUtilityQueries.executeBlock(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}
	}

	@Override
	public void checkDBPatchVersion(DBConnection conn) throws Exception {


		DBStatement		stmt;
		ResultSet		rs;
		String			minVersion;
		String			currVersion;
		StringTokenizer	currVersionTokens;
		StringTokenizer minVersionTokens;


		stmt	 = null;

		try {

			// SERVERPROPERTY('ProductVersion') is a dotted string such as 13.0.5026.0, cast to
			// varchar so getString can read it.
			stmt = conn.prepareStatement("select convert(varchar(100), SERVERPROPERTY('ProductVersion')) AS version", DB.UTC );

			rs = stmt.getRS();

			rs.next();

			currVersion			 = rs.getString("version");
			ConfigProperty.sqlVersion = currVersion;
			// DB_MIN_VERSION must be present in the property map; equal strings pass with no
			// parsing.
			minVersion			 = ConfigProperty.getPropertyMap().get( "DB_MIN_VERSION" );

			logger.info("#### SQL SERVER " + currVersion + " detected.");


			if ( ! minVersion.equals( currVersion )) {

				currVersionTokens	= new StringTokenizer( currVersion, "." );
				minVersionTokens	= new StringTokenizer( minVersion,  "." );

				// Compare version parts in order until one differs
				while (minVersionTokens.hasMoreTokens() && currVersionTokens.hasMoreTokens()) {

					// Parts are compared as numbers, so 13.0.10 counts as newer than 13.0.9; with
					// minimum 13.0.5026.0 and current 13.0.4001.0 the third part 5026 > 4001
					// throws. A non-numeric part throws NumberFormatException, which is logged and
					// rethrown, and if every shared part matches the check passes.
					long minVer		= Long.parseLong( minVersionTokens.nextToken());
					long currVer	= Long.parseLong( currVersionTokens.nextToken());


					if (minVer > currVer) {

						logger.error("#### SQLServer database version " + currVersion + " does not meet minumum of " + minVersion + ".  Please install the latest service packs.");

						throw new StatusException.Invalid.Format("DB_HOST", 5, "db-version", minVersion);
					}

					// The first higher part settles it, e.g. current 14.0.1 against minimum 13.5.9
					// passes at the first part.
					if (currVer > minVer) break;
				}
			}

		} catch (Exception e) {

			logger.warn("SQLServerUtilityQueries.checkDBPatchVersion(), exception caught: " + e);

			throw e;

		} finally {

			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Wraps an sql command into an exists function
	 * Assumes command starts with select
	 * @param sqlCommandText
	 * @return String
	 */
    @Override
    public String wrapWithExists(String sqlCommandText) {
        // Yields one row with one BIT column, 1 or 0, named after the string form of
        // DBRows.ResultType.EXISTS.
        StringBuilder result = new StringBuilder();
        result.append("SELECT CASE WHEN EXISTS(");
        result.append(sqlCommandText);
        result.append(") THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END AS ");
        result.append("\"");
        result.append(DBRows.ResultType.EXISTS);
        result.append("\"");

        return result.toString();
    }

	/**
	 * Wraps an sql command into an count function
	 * Assumes command starts with select
	 * @param sqlCommandText
	 * @return String
	 */
    @Override
    public String wrapWithCount(String sqlCommandText) {
        // The command becomes derived table RESULTSET, and SQL Server rejects ORDER BY inside a
        // derived table unless TOP or OFFSET is present, so the command must not end in a bare
        // ORDER BY.
        StringBuilder result = new StringBuilder();
        result.append("SELECT COUNT(*) AS \"");
        result.append(DBRows.ResultType.COUNT);
        result.append("\"");
        result.append(" FROM (");
        result.append(sqlCommandText);
        result.append(") AS RESULTSET ");
        return result.toString();
    }

	/**
	 * Returns keyword needed to write recursive queries.
	 * @return String
	 */
    @Override
    public String withRecursive() throws Exception {
        // SQL Server recursive CTEs take no RECURSIVE keyword, so plain WITH serves.
        return "WITH ";
    }

	/**
	 * Sets the output SQL of the given SQLCommandDTO object
	 * to its input SQL wrapped inside a derived table
	 * that adds a ROW_ID column
	 * that contains the row number for all the rows.
	 * In addition to this a ROW_ID_DESC column is
	 * added that contains the descending order of rows.
	 * A ROW_COUNT column is also added to indicate the
	 * number of records in the record set.
	 * @param dto
	 */
    @Override
    public void wrapWithRowId(SQLCommandDTO dto) throws Exception {
        // Paging defaults to starting at row 1 and taking dbMaxRows rows.
        Integer filterStart = 1;
        Integer filterRows = ConfigProperty.dbMaxRows;

        //Determine the start position
        if (dto.Request.contains("filter-start")) {
            // A parsed value is removed from the request before the Filter is built from it; an
            // unparsable value is logged, left in the request, and the default stays.
            try {
                filterStart = Integer.parseInt(dto.Request.getString("filter-start").toString());
                // A start below 1 is raised to 1.
                if (filterStart < 1)
                     filterStart = 1;
                dto.Request.remove("filter-start");
            } catch (NumberFormatException e) {
                logger.warn("SQLServerUtilityQueries.wrapWithRowId(), exception caught: " + e);
            }
        }

        //Determine the rows to return
        if (dto.Request.contains("filter-rows")) {
            try {
                filterRows = Integer.parseInt(dto.Request.getString("filter-rows").toString());
                // Zero or negative falls back to 20 rows, not to dbMaxRows.
                if(filterRows <= 0)
                    filterRows = 20;
                dto.Request.remove("filter-rows");
            } catch (NumberFormatException e) {
                logger.warn("SQLServerUtilityQueries.wrapWithRowId(), exception caught: " + e);
            }
        }
        //Prefer the order by sql from the filter
        dto.Filter = new Filter(dto.Request);
        // A command order clause without the ORDER BY keyword gets it added, so both order sources
        // can go straight into OVER().
        if (StringUtils.isNotEmpty(dto.OrderBy) && !dto.OrderBy.trim().startsWith("ORDER BY")) {
            dto.OrderBy = " ORDER BY " + dto.OrderBy;
        }
        // An order from the request's filter takes priority over the command's own ORDER BY; one
        // of the two must be non-null or the reversal below throws.
        String orderBy = !StringUtils.isEmpty(dto.Filter.getOrderBySQL()) ? dto.Filter.getOrderBySQL() : dto.OrderBy;
        String reverseOrderBy = orderBy;
        // Each sort key's direction is flipped on its own; a key with no explicit direction
        // sorts ascending, so it gets " DESC".
        reverseOrderBy = reverseOrderDirections(reverseOrderBy);

        // With ORDER BY name, row_id numbers rows by name ascending and row_id_desc by name
        // descending, so the last row has row_id_desc 1. COUNT(*) OVER() is worked out before the
        // outer WHERE, so row_count is the total before paging. With start 21 and 10 rows the
        // outer filter is BETWEEN 21 AND 30. The {where_sql} marker is written literally after
        // InputSQL inside the derived table, and PreInputSQL goes ahead of the outer SELECT.
        String wrapBefore = "SELECT * FROM " +
            "(SELECT *, " +
             "ROW_NUMBER() OVER (" + orderBy + ") as row_id, " +
             "ROW_NUMBER() OVER (" + reverseOrderBy + ") as row_id_desc, " +
             "COUNT(*) OVER() AS row_count " +
             "FROM (";

        //Restrict to the requested row range
        String wrapAfter = String.format("%s) t_row_id_wrapper WHERE row_id BETWEEN %d AND %d ORDER BY row_id ASC",
            " {where_sql} " , filterStart, filterStart + filterRows -1);
        //Wrap existing query
        dto.OutputSQL = String.format("%s%s%s%s", dto.PreInputSQL, wrapBefore, dto.InputSQL, wrapAfter);
    }
}
