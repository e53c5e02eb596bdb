/*
 * Adapts the shared database utility layer to PostgreSQL. It rewrites SQL Server-style text, sets
 * session state on new connections, reads the backend process id and the server's UTC clock, and
 * maps PostgreSQL errors onto SQL Server error numbers. It also builds exists, count and
 * row-window wrappers around queries. Most methods that send literal PostgreSQL text switch the
 * connection's transpile flag off first and back on in a finally block, so the text reaches the
 * server unchanged while later statements are still translated.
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
import org.postgresql.util.PSQLException;
import org.postgresql.util.ServerErrorMessage;

public class PostgresUtilityQueries extends DBUtilityQueries {
    private static final Logger logger = LogManager.getLogger(PostgresUtilityQueries.class);

    /**
     * Reads the server's current time as UTC in a single query and returns it. The configured ping
     * timeout is applied only when it is positive, and any failure is logged and rethrown.
     */
    public Date ping(DBConnection conn) throws Exception {
        Date currentTime = null;
        DBStatement stmt = null;
        try {
            // Transpile is switched off so the PostgreSQL text is sent as written; the finally
            // block switches it back on even when the query fails.
            conn.setTranspile(false);
            stmt = conn.prepareStatement("SELECT (now() at time zone 'utc')", DB.UTC);
            if (ConfigProperty.dbPingTimeout > 0) {
                stmt.setQueryTimeout(ConfigProperty.dbPingTimeout);
            }
            ResultSet rs = stmt.getRS();
            rs.next();
            currentTime = rs.getTimestamp(1, DB.CAL);
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.initConnection(), exception caught: " + e);
            throw e;
        } finally {
            conn.setTranspile(true);
            if (stmt != null) {
                stmt.close();
            }
        }
        return currentTime;
    }

    /**
     * Rewrites SQL Server-style text for PostgreSQL. Every square bracket is dropped,
     * DATECONSTANT(?) becomes a bare placeholder, FN_CONCAT(a,b) becomes CONCAT(a, b) and
     * DATEDIFF_BIG becomes DATEDIFF; all matches ignore case.
     */
    public String convert(String sql) {

        // The two FN_CONCAT groups are greedy, so the text is split at the last comma before the
        // last closing parenthesis that follows it.
        String converted = sql.replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll("(?i)DATECONSTANT\\(\\?\\)", "?")
                .replaceAll("(?i)FN_CONCAT\\((.*),(.*)\\)", "CONCAT($1, $2)")
                .replaceAll("(?i)DATEDIFF_BIG", "DATEDIFF");
        // With no owner configured, the case-insensitive pattern DBO plus one following character
        // is removed, so dbo.users becomes users. With an owner other than DBO each DBO is
        // replaced, so owner app turns dbo.users into app.users; an owner of DBO leaves the text
        // alone.
        if (StringUtils.isBlank(ConfigProperty.dbOwner)){
            converted = converted.replaceAll("(?i)DBO.","");
        }else if (!"DBO".equalsIgnoreCase(ConfigProperty.dbOwner)) {
            converted = converted.replaceAll("(?i)DBO",ConfigProperty.dbOwner);
        }
        return converted;
    }

    /**
     * Runs the configured isolation statement when one is set, otherwise SET TRANSACTION ISOLATION
     * LEVEL READ COMMITTED, with transpile off so the text is sent verbatim.
     */
    public void setIsolationLevel(DBConnection conn, boolean inTrans) throws Exception {
        DBStatement stmt = null;
        conn.setTranspile(false);
        try {
            stmt = conn.prepareStatement(
                    ConfigProperty.dbTransIsolationLevel!=null? ConfigProperty.dbTransIsolationLevel:
                            "SET TRANSACTION ISOLATION LEVEL READ COMMITTED; ",
                    DB.UTC)
                    .setDebug("Enable Isolation, Always for Postgres");
                    stmt.executeOneUpdate();
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.setIsolationLevel(), exception caught: " + e);
            throw e;
        } finally {
            conn.setTranspile(true);
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public void setConnectionState(Connection conn) throws Exception {
        Statement stmt = null;
        try {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

            stmt = conn.createStatement();
            // lock_timeout is taken in milliseconds, so a configured value of 30 seconds becomes
            // 30000.
            String sql ="SET lc_messages TO 'en_US.UTF-8'; " +
                        "SET lock_timeout TO "+ ConfigProperty.dbLockTimeout*1000;
            if (!StringUtils.isBlank(ConfigProperty.dbOwner)){
                // The search_path setting goes first, so unqualified names resolve in the owner's
                // schema before public; with owner app the batch starts SET search_path TO
                // app,public;.
                sql ="SET search_path TO "+ ConfigProperty.dbOwner +",public;"+ sql;
            }
            stmt.executeUpdate(sql);
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.setConnectionState(), exception caught: " + e);
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Returns this session's backend process id prefixed with " spid:", the same form
     * initConnection stores on the connection.
     */
    public String getDBId(DBConnection conn) throws Exception {
        String dbId = null;
        DBStatement stmt = null;
        try {
            conn.setTranspile(false);
            stmt = conn.prepareStatement("SELECT pg_backend_pid()", DB.UTC);
            ResultSet rs = stmt.getRS();
            rs.next();
            dbId = " spid:" + rs.getString(1);
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.getDBId(), exception caught: " + e);
            throw e;
        } finally {
            conn.setTranspile(true);
            if (stmt != null) {
                stmt.close();
            }
        }
        return dbId;
    }

    /**
     * Builds a PostgreSQL SPLIT_PART expression. The index counts from 1, and the delimiter is
     * placed between single quotes exactly as given.
     */
    public String stringSplit(String fieldName, String delimiter, int index) throws Exception {
        String split = "SPLIT_PART("+fieldName+",'"+delimiter+"',"+index+")";

        return split;
    }

    /**
     * Builds an expression for the number of seconds in a time-of-day value, casting the field to
     * TIME in each term; for 01:02:03 it yields 1*3600 + 2*60 + 3 = 3723.
     */
    public String getDuration(String fieldName, String delimiter) throws Exception {
        StringBuilder sqlString = new StringBuilder();
        sqlString.append("EXTRACT(HOUR FROM ").append(fieldName).append("::TIME) * 3600");
        sqlString.append(" + ");
        sqlString.append("EXTRACT(MINUTE FROM ").append(fieldName).append("::TIME) * 60");
        sqlString.append(" + ");
        sqlString.append("EXTRACT(SECOND FROM ").append(fieldName).append("::TIME)");
        return sqlString.toString();
    }

    /**
     * Returns the insert with ON CONFLICT DO NOTHING appended, so a row that breaks a unique
     * constraint is skipped without an error. The select buffer is emptied, which leaves the
     * caller with no separate existence query.
     */
    public String getIfNotExistsTemplate(StringBuilder sqlSelect, StringBuilder sqlInsert) throws Exception {
        sqlSelect.setLength(0);//select not used
        String sqlInsertIf = String.format("%s ON CONFLICT DO NOTHING", sqlInsert.toString());
        return sqlInsertIf;
    }

    /**
     * The query returns no rows because of WHERE 1=0; asking for the row count makes the statement
     * execute.
     */
    public void lockTableExclusive(DBConnection conn, String table) throws Exception {
        conn.setTranspile(false);
        DBStatement stmt = null;
        try {
            stmt   = conn.prepareStatement("SELECT * FROM "+ table +" WITH (HOLDLOCK TABLOCKX) WHERE 1=0 ", DB.UTC);
            stmt.getRows().rowCount();
        } finally {
            conn.setTranspile(true);
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Locks the pps_sco_locks row for the given id with FOR UPDATE. The lock is held until the
     * surrounding transaction ends, so other sessions locking the same id wait. Reading the row
     * count forces the query to run.
     */
    public void lockRowExclusive(DBConnection conn, Id sco) throws Exception {
        conn.setTranspile(false);
        DBStatement ps = conn.prepareStatement("select sco_id from pps_sco_locks where sco_id = ? for update", DB.UTC);
        ps.setId(1, sco);
        ps.getRows().rowCount();
        conn.setTranspile(true);
    }

    @Override
    public void initConnection(DBConnection conn) throws Exception {
        String dbId = null;
        Date currentTime = null;
        DBStatement stmt = null;
        try {
            conn.setTranspile(false);
            stmt = conn.prepareStatement("SELECT pg_backend_pid(), (now() at time zone 'utc')", DB.UTC);
            if (ConfigProperty.dbPingTimeout > 0) {
                stmt.setQueryTimeout(ConfigProperty.dbPingTimeout);
            }
            ResultSet rs = stmt.getRS();
            rs.next();
            dbId = " spid:" + rs.getString(1);
            currentTime = rs.getTimestamp(2, DB.CAL);
            conn.setDBId(dbId);
            conn.currentTimestamp = currentTime;
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.initConnection(), exception caught: " + e);
            throw e;
        } finally {
            conn.setTranspile(true);
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Loads the names of the procedures and functions in the owner's schema into the Dictionary. A
     * prokind of p is recorded as procedure and any other kind as function; the owner is
     * lower-cased before it is compared with the schema name.
     */
    public void initSchemaObjects(DBConnection conn) throws Exception {
        DBStatement stmt = null;
        ResultSet rs = null;
        conn.setTranspile(false);
        try {
            String sql
                    = "SELECT p.proname as name, \tCase p.prokind \t\tWHEN 'p' THEN 'procedure'  " +
                    "\tELSE 'function' \tend as type   " +
                    "FROM pg_proc p INNER JOIN " +
                    "pg_namespace n ON n.oid = p.pronamespace " +
                    "WHERE n.nspname = lower('" + ConfigProperty.dbOwner + "')";
            stmt = conn.prepareStatement(sql, DB.UTC);
            rs = stmt.getRS();
            while (rs.next()) {
                Dictionary.addSchemaObject(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.setIsolationLevel(), exception caught: " + e);
            throw e;
        } finally {
            conn.setTranspile(true);
            if(rs!=null){
                rs.close();
            }

            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Turns a SQLException into the matching StatusException, using SQL Server error numbers as
     * the common key. Any code without a case is rethrown unchanged.
     */
    public void validate(SQLException e, Row row) throws Exception {
        String msg = e.getMessage();
        int errCode = e.getErrorCode();
        String param1, param3;

        // Quoted names are pulled from the message by splitting on whichever quote character gives
        // more pieces; pieces 1 and 3 are the first and second quoted names. For a message naming
        // constraint "orders_code" the double-quote split wins, so param1 is orders_code and
        // param3, with no fourth piece, is unknown.
        String[] quoteSplitParams = msg.split("'");
        String[] doubleQuoteSplitParams = msg.split("\"");
        if (quoteSplitParams.length > doubleQuoteSplitParams.length) {
            param1 = quoteSplitParams.length >= 2 ? quoteSplitParams[1] : "unknown";
            param3 = quoteSplitParams.length >= 4 ? quoteSplitParams[3] : "unknown";
        } else {
            param1 = doubleQuoteSplitParams.length >= 2 ? doubleQuoteSplitParams[1] : "unknown";
            param3 = doubleQuoteSplitParams.length >= 4 ? doubleQuoteSplitParams[3] : "unknown";
        }

        // PostgreSQL numbers no errors: its unique violation (state 23505) is SQL Server's duplicate
        // key, 2627; that of a unique index (a primary key's index ends in _pkey) is 2601, with the
        // table and the index "<table>_<column>"; its not-null violation (23502) is 515, with the column
        ServerErrorMessage pgError = e instanceof PSQLException ? ((PSQLException) e).getServerErrorMessage() : null;
        // For a not-null violation the column comes from the server's structured error, when there
        // is one, instead of from the message text.
        if ("23502".equals(e.getSQLState())) {
            errCode = 515;
            if (null != pgError) {
                param1 = pgError.getColumn();
            }
        }
        if ("23505".equals(e.getSQLState())) {
            errCode = 2627;
            // Only a constraint whose name does not end in _pkey becomes 2601, with table and
            // constraint taken from the server error; a primary key conflict stays 2627 and is
            // reported as an unknown duplicate.
            if (null != pgError && !pgError.getConstraint().endsWith("_pkey")) {
                errCode = 2601;
                param1 = pgError.getTable();
                param3 = pgError.getConstraint();
            }
        }

        logger.info("SQLException occured with the message: " + msg);

        // An empty row replaces a null one so the realName calls below still have a row to work
        // on.
        if (null == row) {
            row = Row.emptyRow();
        }

        switch (errCode) {
            case 207 : // CHECKME don't know what error codes are thrown by POSTGRES
                // should probably have more here since there are many SQLERRORS
                throw new StatusException.Invalid.NoSuchItem(row.realName(Dictionary.dbToXml(param1)), 5);

            case 515: // cannot insert the value NULL into column '%.*ls', table '%.*ls'; column does not allow nulls. %ls fails.
                {
                    String name = Dictionary.dbToXml(param1);
                    throw new StatusException.Invalid.Missing(row.realName(name), Dictionary.xmlType(name));
                }
            case 547: // foreign key error
                throw new StatusException.Invalid.NoSuchItem(row.realName(Dictionary.dbToXml(param1)), 4);

            case 2601: // Cannot insert duplicate row
                {
                    String table = param1;

                    // param1 was a two part name for indexes (foo.bar01 or foo.bar03).
                    // This makes the index split above wrong.
                    if (table.indexOf(".") >= 0) {
                        table = table.substring(table.indexOf(".") + 1);
                    }

                    // The column is whatever follows the table name and one separator in the
                    // constraint name: table orders with constraint orders_code gives code, which
                    // Dictionary.dbToXml then maps.
                    String name = Dictionary.dbToXml(param3.substring(table.length()+1));
                    throw new StatusException.Invalid.Duplicate(row.realName(name), Dictionary.xmlType(name));
                }
            case 2627: // Violation of unique key
                throw new StatusException.Invalid.Duplicate("unknown", 5);

            case 3704:
                throw new StatusException.NoAccess.Denied();

            case 8152: // String data, right truncation (data too long)
                throw new StatusException.Invalid.Range("unavailable", 5, null, "unavailable");

            case 8649: // this is not in a topN select database operation failed
                throw new StatusException.TooMuchData();

            default : throw (e);
        }
    }
    /**
     * Runs one update statement with the given debug label. It leaves the transpile flag as the
     * caller set it, so the text goes through whatever translation the connection currently
     * applies.
     */
    public void executeBlock(DBConnection conn, String sql, String debug) throws Exception {
        DBStatement stmt = null;

        try {
            stmt = conn.prepareStatement(sql, DB.UTC);
            stmt.setDebug(debug).executeOneUpdate();
        } catch (Exception e) {
            ThreadLogger.log(Level.WARN, logger, "PostgresUtilityQueries.executeBlock(), exception caught: " + e);
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }


    /**
     * Reads the server version, stores it in ConfigProperty and, unless it equals DB_MIN_VERSION
     * exactly, compares the two part by part as numbers. The first unequal part decides, and a
     * lower server part throws a Format error.
     */
    public void checkDBPatchVersion(DBConnection conn) throws Exception {
        DBStatement stmt = null;

        try {
            conn.setTranspile(false);
            stmt = conn.prepareStatement("SHOW SERVER_VERSION", DB.UTC);
            ResultSet rs = stmt.getRS();
            rs.next();
            String version = rs.getString("server_version");
            ConfigProperty.postgresVersion = version;
            String minVersion = ConfigProperty.getPropertyMap().get("DB_MIN_VERSION");
            logger.info("#### POSTGRESQL SERVER " + version + " detected.");
            if (!minVersion.equals(version)) {
                // Any distribution suffix after the numeric part of the server version is ignored.
                StringTokenizer versionTokens = new StringTokenizer(version.replaceFirst("[^0-9.].*$", ""), ".");
                StringTokenizer minVersionTokens = new StringTokenizer(minVersion, ".");
                long min;
                long value;
                // For example, server 11.9 against a minimum of 12.4 fails at 11 < 12, while
                // server 13.1 passes at once on 13 > 12. When either list runs out first the
                // remaining parts are not compared, so server 12 meets a minimum of 12.4.
                while (minVersionTokens.hasMoreTokens() && versionTokens.hasMoreTokens()) {
                    min = Long.parseLong(minVersionTokens.nextToken());
                    value = Long.parseLong(versionTokens.nextToken());
                    if (min > value) {
                        logger.error("#### SQLServer database version " + version + " does not meet minumum of " + minVersion + ".  Please install the latest service packs.");
                        throw new StatusException.Invalid.Format("DB_HOST", 5, "db-version", minVersion);
                    } else if (value > min) {
                        break;
                        // else continue on as equal
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("PostgresUtilityQueries.checkDBPatchVersion(), exception caught: " + e);
            throw e;
        } finally {
            conn.setTranspile(true);
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public String wrapWithExists(String sqlCommandText) {
        StringBuilder result = new StringBuilder();
        result.append("SELECT CASE WHEN EXISTS(");
        result.append(sqlCommandText);
        result.append(") THEN CAST(1 AS BOOLEAN) ELSE CAST(0 AS BOOLEAN) END AS ");
        result.append("\"");
        result.append(DBRows.ResultType.EXISTS);
        result.append("\"");

        return result.toString();
    }

    @Override
    public String wrapWithCount(String sqlCommandText) {
        StringBuilder result = new StringBuilder();
        result.append("SELECT COUNT(*) AS \"");
        result.append(DBRows.ResultType.COUNT);
        result.append("\"");
        result.append(" FROM (");
        result.append(sqlCommandText);
        result.append(") AS RESULTSET ");

        return result.toString();
    }
    @Override
    public String withRecursive() throws Exception {
        return "WITH RECURSIVE ";
    }
    /**
     * Turns the request's filter-start and filter-rows values into a row_id window over the query.
     * The wrapped SQL is written to dto.OutputSQL, with PreInputSQL placed in front of it.
     */
    public void wrapWithRowId(DBUtilityQueries.SQLCommandDTO dto) throws Exception {

        Integer filterStart = 1;
        Integer filterRows = ConfigProperty.dbMaxRows;

        if (dto.Request.contains("filter-start")) {
            filterStart = Integer.parseInt(dto.Request.getString("filter-start").toString());
            if (filterStart < 1) {
                filterStart = 1;
            }
            // Each paging key is removed from the request once it is read, so the Filter built
            // below from the same request does not see it.
            dto.Request.remove("filter-start");
        }

        if (dto.Request.contains("filter-rows")) {
            filterRows = Integer.parseInt(dto.Request.getString("filter-rows").toString());
            // A row count of zero or less falls back to 20, not to dbMaxRows.
            if (filterRows <= 0) {
                filterRows = 20;
            }
            dto.Request.remove("filter-rows");
        }
        dto.Filter = new Filter(dto.Request);
        // The prefix check is case sensitive and made after trimming, so a supplied "order by x"
        // would still get " ORDER BY " put in front.
        if (StringUtils.isNotEmpty(dto.OrderBy) && !dto.OrderBy.trim().startsWith("ORDER BY")) {
            dto.OrderBy = " ORDER BY " + dto.OrderBy;
        }
        // prefer the filter's order by, otherwise fall back to the supplied one
        String orderBy = !StringUtils.isEmpty(dto.Filter.getOrderBySQL()) ? dto.Filter.getOrderBySQL() : dto.OrderBy;


        //convert order by into reverse order by
        String reverseOrderBy = orderBy;
        // Each top-level term flips its direction: ASC becomes DESC, DESC becomes ASC, and a term
        // with no direction keyword gets DESC.
        reverseOrderBy = reverseOrderDirections(reverseOrderBy);

        //segregate original query and order by from source
        String wrapBefore = "SELECT * FROM (SELECT *, ROW_NUMBER() OVER (" + orderBy + ") as row_id, ROW_NUMBER() OVER (" + reverseOrderBy + ") as row_id_desc, COUNT(*) OVER() AS row_count FROM (";
        // The window runs from filterStart to filterStart+filterRows-1, so a start of 21 with 20
        // rows keeps rows 21 to 40. row_id_desc numbers the rows from the other end, and row_count
        // gives the total before paging; the {where_sql} placeholder is left in the text as it is.
        String wrapAfter = String.format("%s) t_row_id_wrapper WHERE row_id BETWEEN %d AND %d ORDER BY row_id ASC", " {where_sql} ", filterStart, filterStart + filterRows - 1);
        dto.OutputSQL = String.format("%s%s%s%s", dto.PreInputSQL, wrapBefore, dto.InputSQL, wrapAfter);

    }

}
