package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TemplateUtil;

import adobe.jdbcx.base.DriverDataSource;
import adobe.jdbcx.postgresql.PostgreSQLDataSource;
import adobe.jdbcx.sqlserver.SQLServerDataSource;

import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The database-specific queries of the data layer. DB_ADAPTER names the subclass for the
 * database in use (PostgresUtilityQueries, SQLServerUtilityQueries), which DB.initUtilityQueries
 * installs. This base holds what does not depend on the database: verifying a database before
 * use, running SQL scripts (with the progress the console shows), and portable defaults.
 */
public class DBUtilityQueries
{
	private static final Logger logger = LogManager.getLogger(DBUtilityQueries.class);

	/** Tables the server reads before anything else: its settings and its id ranges. */
	private static final String[] REQUIRED_TABLES = {"PPS_CONFIG", "PPS_SEQUENCES"};

	/** Progress of the script being run (see runScript): line, batch and number of batches. */
	public static volatile long m_currentLine = 0L;
	/**
	 * These are volatile statics because the console reads them from another thread. They describe
	 * one script at a time.
	 */
	public static volatile long m_batchPos = 0L;
	public static volatile long m_batchTotal = 0L;
	/** The error that stopped the last script, or null. */
	public static volatile Exception m_currentError = null;
	/** The thread running a script, or null when none runs. */
	public static volatile Thread m_currentThread = null;

	/**
	 * A query to wrap for paging (wrapWithRowId): the request with its filter-start/filter-rows
	 * and filter/sort parameters, the text to put before the wrapped query (e.g. a WITH clause),
	 * the query, and the order to number rows by when the request gives none.
	 */
	public class SQLCommandDTO
	{
		/**
		 * This is an inner class, so an instance needs an enclosing DBUtilityQueries. OutputSQL is
		 * filled by wrapWithRowId.
		 */
		public ActionRequest Request;
		public Filter Filter;
		public String OrderBy;
		public String PreInputSQL;
		public String InputSQL;
		public String OutputSQL;

		public SQLCommandDTO(ActionRequest request, String preInputSQL, String inputSQL, String orderBy)
		{
			Request = request;
			// An absent prefix becomes empty text so it can be put before the query as it is.
			PreInputSQL = null == preInputSQL ? "" : preInputSQL;
			InputSQL = inputSQL;
			OrderBy = orderBy;
		}
	}

	public DBUtilityQueries()
	{
	}

	/** The adapter in use; this object itself when none is installed. */
	private DBUtilityQueries dialect()
	{
		DBUtilityQueries util = DB.getUtilityQueries();
		return null == util ? this : util;
	}

	// ------------------------------------------------------------------ verification

	/**
	 * Verifies the configured main database: its server version is at least DB_MIN_VERSION
	 * (otherwise StatusException.Invalid.Format "db-version"), its functions and procedures are
	 * registered in the Dictionary, and it holds the server's schema (a missing table fails
	 * with the database's error).
	 */
	public void verifyDatabase() throws Exception
	{
		DB db = Context.getDB(DB.MAIN_DB);
		DBConnection conn = db.getConnection(null);
		try
		{
			DBUtilityQueries dialect = dialect();
			// The version is checked first, so an old server fails with db-version rather than
			// with a schema error.
			dialect.checkDBPatchVersion(conn);
			dialect.initSchemaObjects(conn);
			for (String table : REQUIRED_TABLES)
			{
				DBStatement ps = conn.prepareStatement("SELECT COUNT(*) AS row_count FROM " + table, DB.UTC);
				try
				{
					// rowCount reads the rows, which runs the query, so a missing table fails
					// here.
					ps.getRows().rowCount();
				}
				finally
				{
					ps.close();
				}
			}
		}
		finally
		{
			db.returnConnection(conn);
		}
	}

	/**
	 * Verifies the database named by the settings (DB_HOST, DB_PORT, DB_NAME or DB_DEST,
	 * DB_USER, DB_PASSWORD over the configured values) before they are saved: it must accept a
	 * connection as DB_URL gives it, run a server of at least DB_MIN_VERSION and hold
	 * the server's schema. Without any of these settings the configured database is verified.
	 */
	public void verifyDatabase(Row settings) throws Exception
	{
		String[] keys = {"DB_HOST", "DB_PORT", "DB_NAME", "DB_DEST", "DB_USER", "DB_PASSWORD"};
		Map<String, String> props = new HashMap<String, String>();
		// This is a copy of the configuration, so the given settings override it without changing
		// it.
		if (null != ConfigProperty.propertyMap)
			props.putAll(ConfigProperty.propertyMap);
		boolean given = false;
		for (String key : keys)
		{
			if (null != settings && settings.contains(key) && null != settings.getString(key))
			{
				// DB_DEST is stored as DB_NAME. If both are given, DB_DEST wins because it comes
				// later in keys. A setting with a null value is not used.
				props.put("DB_DEST".equals(key) ? "DB_NAME" : key, settings.getString(key));
				given = true;
			}
		}
		if (!given)
		{
			verifyDatabase();
			return;
		}
		// DB_URL is in the form the data sources read (host:port;DatabaseName=...;User=...), so the
		// database is reached through a data source of the same kind as the data layer's
		Map<String, String> params = BaseDataSource.parseDBUrl(TemplateUtil.formatDetails(ConfigProperty.dbUrl, props));
		DriverDataSource ds = "postgresql".equals(ConfigProperty.TARGET_SQL) ? new PostgreSQLDataSource() : new SQLServerDataSource();
		ds.setServerName(params.get("DB_HOST"));
		// A missing or non-numeric port fails here with NumberFormatException, before any
		// connection is made.
		ds.setPortNumber(Integer.parseInt(params.get("DB_PORT")));
		ds.setDatabaseName(params.get("DATABASENAME"));
		ds.setUser(params.get("USER"));
		ds.setPassword(params.get("PASSWORD"));
		ds.setLoginTimeout(ConfigProperty.dbLoginTimeout);
		// This connection is opened from the data source and closed at the end of the block.
		try (Connection conn = ds.getConnection())
		{
			// The minimum comes from the configuration; the settings cannot change it.
			checkServerVersion(conn.getMetaData().getDatabaseProductVersion(), props.get("DB_MIN_VERSION"));
			for (String table : REQUIRED_TABLES)
			{
				try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table))
				{
					// Running the count is the check, since a missing table throws here.
					rs.next();
				}
			}
		}
	}

	/**
	 * Compares dotted versions part by part as numbers (12.4 &lt; 13.1, 9.6 &lt; 12.2); a
	 * server below the minimum is StatusException.Invalid.Format "db-version". No minimum, no
	 * check.
	 */
	protected static void checkServerVersion(String version, String minVersion) throws StatusException.Invalid
	{
		if (null == minVersion || null == version || minVersion.equals(version))
			return;
		// Only the first word of the version is compared, so "12.4 (x)" gives 12.4. Within a part,
		// everything from the first non-digit on is dropped, so "4beta1" is 4.
		StringTokenizer versionTokens = new StringTokenizer(version.trim().split("\\s")[0], ".");
		StringTokenizer minTokens = new StringTokenizer(minVersion.trim(), ".");
		// Parts are compared until either side runs out. "13.1" passes a minimum of 12.4 at the
		// first part, "12.2" fails it at the second, and "12" is checked against 12 only.
		while (minTokens.hasMoreTokens() && versionTokens.hasMoreTokens())
		{
			long min = Long.parseLong(minTokens.nextToken());
			long value = Long.parseLong(versionTokens.nextToken().replaceAll("\\D.*", ""));
			if (min > value)
			{
				logger.error("Database version " + version + " does not meet minimum of " + minVersion + ".");
				throw new StatusException.Invalid.Format("DB_HOST", 5, "db-version", minVersion);
			}
			if (value > min)
				break;
		}
	}

	// ------------------------------------------------------------------ scripts

	/**
	 * Runs a SQL script on conn in batches, a batch ending at a line that holds only GO. Each
	 * {NAME} in the script is replaced by the value of NAME in map. While it runs,
	 * m_currentThread is set and m_currentLine, m_batchPos and m_batchTotal tell how far it is;
	 * an error is kept in m_currentError and thrown. Both callers pass the same connection
	 * twice; the script runs on the first.
	 */
	public void runScript(DBConnection conn, DBConnection conn2, LineNumberReader reader, Row map) throws Exception
	{
		// Progress is reset before reading, so the console never shows the previous script's
		// progress or error.
		m_currentThread = Thread.currentThread();
		m_currentError = null;
		m_currentLine = 0L;
		m_batchPos = 0L;
		m_batchTotal = 0L;
		try
		{
			List<String> batches = new ArrayList<String>();
			List<Integer> startLines = new ArrayList<Integer>();
			StringBuilder batch = new StringBuilder();
			int start = 1;
			String line;
			while (null != (line = reader.readLine()))
			{
				// GO matches in any case when it is alone on its line after trimming. The GO line
				// itself is not sent.
				if (line.trim().equalsIgnoreCase("GO"))
				{
					// An empty batch, from two GO lines in a row or a leading GO, is dropped.
					if (batch.toString().trim().length() > 0)
					{
						batches.add(batch.toString());
						startLines.add(start);
					}
					batch.setLength(0);
					start = reader.getLineNumber() + 1;
				}
				else
				{
					// Line breaks are kept so a -- comment ends at its own line instead of hiding
					// the rest of the batch.
					batch.append(line).append('\n');
				}
			}
			// The last batch needs no closing GO.
			if (batch.toString().trim().length() > 0)
			{
				batches.add(batch.toString());
				startLines.add(start);
			}
			// The whole script is split before any batch runs, so the total is known from the
			// first batch on.
			m_batchTotal = batches.size();
			for (int i = 0; i < batches.size(); i++)
			{
				m_batchPos = i + 1;
				m_currentLine = startLines.get(i);
				// Substitution happens per batch and the adapter runs the result. The debug text
				// names the batch's first line.
				dialect().executeBlock(conn, substitute(batches.get(i), map), "script line " + startLines.get(i));
			}
		}
		catch (Exception e)
		{
			// The error is kept for the console, which may ask for it after the thread has ended.
			m_currentError = e;
			throw e;
		}
		finally
		{
			// The thread is cleared on success and on error alike.
			m_currentThread = null;
		}
	}

	private static String substitute(String sql, Row map) throws StatusException.Invalid
	{
		if (null == map)
			return sql;
		String[] cols = map.columns();
		for (int i = 0; i < cols.length; i++)
		{
			String value = map.getString(cols[i]);
			// Every occurrence is replaced by the literal text, and a null value removes the
			// reference.
			sql = sql.replace("{" + cols[i] + "}", null == value ? "" : value);
		}
		return sql;
	}

	/** The values of column in the rows, joined by commas, e.g. "12,15,20"; null values are left out. */
	public static String columnToCsvString(List<Row> rows, String column) throws StatusException.Invalid
	{
		StringBuilder sb = new StringBuilder();
		for (Row row : rows)
		{
			// A row without the column throws Missing rather than being skipped.
			String value = row.getString(column);
			if (null == value)
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * The values as a comma-separated list of numbers for an SQL IN (...), e.g. "12,15,20"; a
	 * value that is not a number (or an enum name) is a format error of field.
	 */
	public static String arrayToCsvString(String[] values, String field) throws StatusException.Invalid
	{
		StringBuilder sb = new StringBuilder();
		if (null != values)
		{
			for (String value : values)
			{
				if (null == value)
					continue;
				if (sb.length() > 0)
					sb.append(',');
				// Each value is parsed, so only numbers reach the list: " 12 " is 12, an enum name
				// gives its value, and "12.7" is 12.
				sb.append(Row.parseLong(value, field));
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ per database

	/** The database server's current time. */
	public Date ping(DBConnection conn) throws Exception
	{
		DBStatement stmt = conn.prepareStatement("SELECT CURRENT_TIMESTAMP", DB.UTC);
		try
		{
			ResultSet rs = stmt.getRS();
			rs.next();
			return rs.getTimestamp(1, DB.CAL);
		}
		finally
		{
			stmt.close();
		}
	}

	/** Rewrites the data layer's SQL for the database; unchanged here. */
	public String convert(String sql)
	{
		return sql;
	}

	/** Sets the session's isolation for work inside (or outside) a transaction; none here. */
	public void setIsolationLevel(DBConnection conn, boolean inTrans) throws Exception
	{
	}

	/** Sets up a new JDBC connection's session; nothing here. */
	public void setConnectionState(Connection conn) throws Exception
	{
	}

	/** The database's id of the connection's session, for logs; none here. */
	public String getDBId(DBConnection conn) throws Exception
	{
		return "";
	}

	/** Called for each new connection: records the server's time on it. */
	public void initConnection(DBConnection conn) throws Exception
	{
		conn.currentTimestamp = ping(conn);
	}

	/** Registers the database's functions and procedures in the Dictionary; none here. */
	public void initSchemaObjects(DBConnection conn) throws Exception
	{
	}

	/** Checks the database server's version against DB_MIN_VERSION; the adapters know how to read it. */
	public void checkDBPatchVersion(DBConnection conn) throws Exception
	{
	}

	/** Turns a database error into a status error where it has a meaning for the client; rethrows it here. */
	public void validate(SQLException e, Row row) throws Exception
	{
		throw e;
	}

	/** Runs one batch of SQL. */
	public void executeBlock(DBConnection conn, String sql, String debug) throws Exception
	{
		DBStatement stmt = conn.prepareStatement(sql, DB.UTC);
		try
		{
			stmt.setDebug(debug).executeOneUpdate();
		}
		finally
		{
			stmt.close();
		}
	}

	/** SQL for the index-th part of fieldName split at delimiter. */
	public String stringSplit(String fieldName, String delimiter, int index) throws Exception
	{
		throw new UnsupportedOperationException("stringSplit needs a database adapter");
	}

	/** SQL for the seconds past midnight of a time value. */
	public String getDuration(String fieldName, String delimiter) throws Exception
	{
		throw new UnsupportedOperationException("getDuration needs a database adapter");
	}

	/** SQL that runs sqlInsert only when sqlSelect finds no row. */
	public String getIfNotExistsTemplate(StringBuilder sqlSelect, StringBuilder sqlInsert) throws Exception
	{
		throw new UnsupportedOperationException("getIfNotExistsTemplate needs a database adapter");
	}

	/** Locks the table until the transaction ends. */
	public void lockTableExclusive(DBConnection conn, String table) throws Exception
	{
		throw new UnsupportedOperationException("lockTableExclusive needs a database adapter");
	}

	/** Locks the sco's row in pps_sco_locks until the transaction ends. */
	public void lockRowExclusive(DBConnection conn, Id sco) throws Exception
	{
		throw new UnsupportedOperationException("lockRowExclusive needs a database adapter");
	}

	/** A query returning one row with column EXISTS: whether the query finds a row. */
	public String wrapWithExists(String sqlCommandText)
	{
		// For example, "SELECT 1 FROM t" becomes SELECT CASE WHEN EXISTS(SELECT 1 FROM t) THEN 1
		// ELSE 0 END AS "EXISTS". The alias is quoted because EXISTS is a keyword, and it matches
		// ResultType's name.
		return "SELECT CASE WHEN EXISTS(" + sqlCommandText + ") THEN 1 ELSE 0 END AS \"" + DBRows.ResultType.EXISTS + "\"";
	}

	/** A query returning one row with column COUNT: the number of rows the query finds. */
	public String wrapWithCount(String sqlCommandText)
	{
		// The derived table is named RESULTSET, as a subquery in FROM needs an alias.
		return "SELECT COUNT(*) AS \"" + DBRows.ResultType.COUNT + "\" FROM (" + sqlCommandText + ") AS RESULTSET ";
	}

	/** The keyword that starts a recursive common table expression. */
	public String withRecursive() throws Exception
	{
		return "WITH RECURSIVE ";
	}

	/** Sets dto.OutputSQL to dto's query numbered and cut to the requested page. */
	public void wrapWithRowId(SQLCommandDTO dto) throws Exception
	{
		throw new UnsupportedOperationException("wrapWithRowId needs a database adapter");
	}

	/**
	 * Reverses an ORDER BY clause for the row_id_desc numbering: each top-level term flips its
	 * direction (ASC to DESC, DESC to ASC) and a term with no direction keyword gets DESC.
	 */
	protected static String reverseOrderDirections(String orderBy) {
		String body = orderBy.trim();
		// The prefix is matched in any case. The output writes it as " ORDER BY " with a leading
		// space.
		boolean prefixed = body.toUpperCase().startsWith("ORDER BY");
		if (prefixed) {
			body = body.substring("ORDER BY".length());
		}
		// An empty clause is returned unchanged.
		if (body.trim().isEmpty()) {
			return orderBy;
		}
		StringBuilder reversed = new StringBuilder();
		int depth = 0;
		int start = 0;
		// Running to the length, where c is taken as a comma, flushes the last term.
		for (int i = 0; i <= body.length(); i++) {
			char c = i < body.length() ? body.charAt(i) : ',';
			// Parentheses are tracked so commas inside calls do not split a term: "COALESCE(a, b)
			// DESC, name" gives "COALESCE(a, b) ASC, name DESC".
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			}
			if (i == body.length() || (c == ',' && depth == 0)) {
				String term = body.substring(start, i).trim();
				String upper = term.toUpperCase();
				// The keyword must be a separate word at the end, so a name like "mydesc" gets
				// DESC appended.
				if (upper.endsWith(" DESC")) {
					term = term.substring(0, term.length() - 5) + " ASC";
				} else if (upper.endsWith(" ASC")) {
					term = term.substring(0, term.length() - 4) + " DESC";
				} else {
					term = term + " DESC";
				}
				reversed.append(reversed.length() == 0 ? "" : ", ").append(term);
				start = i + 1;
			}
		}
		// For example, "ORDER BY a, b DESC" gives " ORDER BY a DESC, b ASC".
		return (prefixed ? " ORDER BY " : "") + reversed;
	}
}
