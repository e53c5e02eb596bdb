package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.log.ThreadLogger;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstraction layer between actual database prepared statements and Airspeed. This class
 * abstracts DB statements in a DB agnostic way. It also profiles the statement executions
 * and the parameters supplied to them.
 */
public final class DBStatement implements Statement
{
    /**
     * Logger
     */
    private static final Logger logger = LogManager.getLogger(DBStatement.class);

    /**
     * A db connection from which current statement instance was created
     */
    private final DBConnection m_conn;

    /**
     * Prepared DB statement for further executions
     */
    private final CallableStatement m_ps;

    /**
     * Sql query, associated with a particular database statement instance.
     */
    private final String m_sql;

    /**
     * A column names for current database object. Query-data-wise row abstraction
     * shares the same structure as database table. That's why it handled as database
     * column string representation
     */
    private final String m_columnKey;

    /**
     * Database statistics collector for query time and row update counts.
     */
    private DBStatsCollector m_statsCollector;

    /**
     * Time zone for database write-read operations specified at statement initialization step.
     */
    private TimeZone m_tz;

    /**
     * Stored translation for working with database statement.
     */
    private String m_lang;

    /**
     * A row object passed to the error validation when a statement fails.
     */
    private Row m_row;

    /**
     * Use timestamps flag
     */
    protected boolean m_useTs;

    /**
     * Use enumeration flag
     */
    protected boolean m_useEnums = true;

    /**
     * Database filter - where clause for database queries.
     */
    protected Filter m_filter;

    /**
     * Stores unix time marked at the beginning of a database statement execution step.
     */
    private long m_startTime;

    /**
     * Unique name for database statement
     */
    private String m_myName;

    /**
     * Log buffer for logging Db statement invocations and input parameters supplied to it.
     */
    private StringBuffer m_profile;

    /**
     * Cache from SQL text to a debug name so the stack walk in the constructor runs once per
     * distinct query. Entries are never removed, so it grows with the number of distinct SQL
     * strings.
     */
    private static volatile Map<String, String> m_methodNames = new ConcurrentHashMap<>();

    /**
     * Highest parameter index bound so far by any setter. getRS hands it to the filter so filter
     * parameters are bound after the statement's own, then restores it so a re-run starts from the
     * same base.
     */
    private int m_maxParam = 0;

    /**
     * Updates database statement parameters - timeZone, filter, useTs,
     * a row object reference for the current statement
     *
     * @param tz
     * @param f
     * @param useTs
     * @param row
     * @param lang
     */
    protected void reinit(final TimeZone tz, final Filter f, final boolean useTs, final Row row, String lang)
    {
        // Called when a pooled statement is reused, so every per-use field is overwritten here,
        // including a null filter or row.
        m_tz = tz;
        m_lang = lang;
        m_useTs = useTs;
        m_filter = f;
        m_row = row;
    }

    /**
     * Getter method for a DB statement sql query
     *
     * @return sql string
     */
    protected String getSQL()
    {
        return m_sql;
    }

    /**
     * Close database statement object
     *
     * @throws SQLException
     */
    @Override
    public void close() throws SQLException
    {
        // Failures on close are logged and swallowed, so callers in finally blocks are never
        // interrupted by a second exception.
        try
        {
            m_ps.close();
        }
        catch (SQLException e)
        {
            logger.error("Exception thrown", e);
            // happy to ignore
        }
    }

    /**
     * Abort database statement object
     */
    protected void kill()
    {
        try
        {
            m_ps.close();
        }
        catch (SQLException e)
        {
            logger.error("Exception thrown", e);
            // happy to ignore
        }
    }

    /**
     * Initializes database statement with PreparedStatement instance - underlying database statement,
     * sql query, column names representation, database statistics collector reference,
     * statement name if any. Without a name, the caller of prepareStatement is used as the name.
     *
     * @param conn
     * @param ps
     * @param sql
     * @param colKey
     * @param statsCollector
     * @param name
     * @throws Exception
     */
    protected DBStatement(final DBConnection conn, final CallableStatement ps, final String sql,
                          final String colKey, final DBStatsCollector statsCollector, String name) throws Exception
    {
        // Profiling is on only when dbLogAllQueries is set at construction; setDebug can still
        // create the buffer later.
        m_ps = ps;
        m_sql = sql;
        m_conn = conn;
        m_columnKey = colKey;
        m_statsCollector = statsCollector;
        if (ConfigProperty.dbLogAllQueries)
        {
            m_profile = new StringBuffer(100);
        }

        if (name != null)
        {
            // The leading space keeps explicit names apart from derived ones when the name is
            // appended after the DB id in profile output.
            m_myName = " " + name;
        }
        else
        {
            try
            {
                // The lookup key is the SQL text, so two call sites that prepare identical SQL
                // share whichever name was stored first.
                m_myName = m_methodNames.get(m_sql);
                if (null == m_myName)
                {
                    // The walk runs from the outermost frame inward and takes the frame just above
                    // the outermost prepareStatement, which is the caller that asked for the
                    // statement. If no frame matches, the name stays null and null is cached.
                    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                    String fullClassName;
                    String simpleClassName;
                    for (int i = stackTrace.length - 1; 0 < i; i--)
                    {
                        if (0 == stackTrace[i].getMethodName().compareTo("prepareStatement"))
                        {
                            // The loop stops at index 1, so i + 1 never goes past the array when a
                            // match is found.
                            fullClassName = stackTrace[i + 1].getClassName();
                            simpleClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
                            m_myName = simpleClassName + "." + stackTrace[i + 1].getMethodName();
                            break;
                        }
                    }
                    // ConcurrentHashMap is already safe for a single put; the lock only serialises
                    // writers and does not make the earlier get and this put atomic, so two
                    // threads may both compute the name.
                    synchronized (m_methodNames)
                    {
                        m_methodNames.put(m_sql, m_myName);
                    }
                    // A size check every 100 entries limits the estimate to occasional runs. Two
                    // bytes are counted per char, so 100 entries of 300 chars total give 60000
                    // bytes, logged as 58 kB.
                    if (logger.isDebugEnabled() && 0 == (m_methodNames.size() % 100))
                    {
                        int memorySize = 0;
                        for (Map.Entry<String, String> entry : m_methodNames.entrySet())
                        {
                            memorySize += (entry.getKey().length() + entry.getValue().length()) * 2;
                        }
                        logger.info(String.format("'Method names' occupies %d kB for %d entries approximately", memorySize / 1024, m_methodNames.size()));
                    }
                }
            }
            catch(Exception ex)
            {
                // Any failure while deriving the name leaves m_myName as it was, possibly null,
                // and construction still succeeds.
                logger.warn(String.format("Cannot create debug name for %s. Reason: %s", m_myName, ex.getMessage()), ex);
            }
        }
    }

    /**
     * Execute an update on database server.
     *
     * @throws Exception
     */
    @Override
    public void executeUpdate() throws Exception
    {
        // Exactly one row must change: 0 rows throws NoData and 2 or more throws TooMuchData. The
        // update itself has already run and is not undone here.
        final int count = executeUpdates();

        if (count < 1)
        {
            throw new StatusException.NoData();
        }

        if (count > 1)
        {
            throw new StatusException.TooMuchData();
        }
    }

    /**
     * Execute an update on database server with no success/fail result validation.
     *
     * @return number of updated lines
     * @throws Exception
     */
    @Override
    public int executeUpdates() throws Exception
    {
        // Updates are refused unless the connection allows auto-commit or a transaction is open,
        // so stray writes fail before reaching the database.
        if (!m_conn.allowAutoCommit && !m_conn.inTransaction)
        {
            throw new Exception("Cannot update the database outside of a transaction." +
                    "  Did you set 'updates' in registerAction()?");
        }

        // The timer must start before execution so profile() measures only the database round
        // trip.
        m_startTime = System.currentTimeMillis();
        try
        {
            try
            {
                final int count = m_ps.executeUpdate();
                if (null != m_statsCollector)
                {
                    // This can throw OperationSizeError after the update has already run, leaving
                    // rollback to the enclosing transaction.
                    m_statsCollector.incrRowUpdates(count);
                }
                return count;
            }
            catch (SQLException e)
            {
                logger.debug(e.getMessage(), e);
                // validate may turn the SQLException into a more specific status error; if it
                // returns, the original exception is rethrown.
                DB.getUtilityQueries().validate(e, m_row);
                throw e;
            }
        }
        finally
        {
            profile();
            // The statement is closed after one update, so it cannot be executed again. Profiling
            // runs first so its message still has the statement's name.
            close();
        }
    }

    /**
     * Setter for maximum seconds for current statement time check
     *
     * @param seconds
     * @throws Exception
     */
    public void setQueryTimeout(int seconds) throws Exception
    {
        m_ps.setQueryTimeout(seconds);
    }

    /**
     * Getter for currently registered statement time check timeout
     *
     * @return
     * @throws Exception
     */
    public int getQueryTimeout() throws Exception
    {
        return m_ps.getQueryTimeout();
    }

    /**
     * Buffer action to remember JDBC action and prepare it
     *
     * @throws Exception
     */
    public void addBatch() throws Exception
    {
        // The per-row parameter log would otherwise mix values from every batched row, so
        // profiling is turned off for the rest of this statement's life.
        m_profile = null; //after this point, profiling definitely doesn't work for this expression
        m_ps.addBatch();
    }

    /**
     * Processes a batch of JDBC actions.
     *
     * @param count
     * @throws Exception
     */
    public void executeBatch(int count) throws Exception
    {
        m_startTime = System.currentTimeMillis();
        try
        {
            final int[] rows = m_ps.executeBatch();
            // The caller passes the number of addBatch calls, and a driver reporting a different
            // number of results counts as a failure.
            if (rows.length != count)
            {
                throw new SQLException("Bulk update failed. " +
                        " Expected: " + count + " Completed: " + rows.length);
            }
            for (int i = 0; i < rows.length; i++)
            {
                // SUCCESS_NO_INFO (-2) and any count of 0 or more are accepted. Only lower codes
                // such as EXECUTE_FAILED (-3) reject the batch, and the index named in the message
                // is 0-based.
                if (rows[i] < java.sql.Statement.SUCCESS_NO_INFO)
                {
                    throw new SQLException("Bulk update failed on entry: " + i);
                }
            }
        }
        finally
        {
            profile();
        }
    }

    /**
     * Performs a database update without any resultset record analysis or expected result check.
     *
     * @throws Exception
     */
    public void executeOneUpdate() throws Exception
    {
        m_startTime = System.currentTimeMillis();
        try
        {
            // Extra results are drained so that procedures returning several update counts or
            // result sets run to completion; the counts are not checked.
            m_ps.executeUpdate();
            while (m_ps.getMoreResults()) ;
        }
        finally
        {
            profile();
        }
    }

    /**
     * Executes a database stored procedure call and returns the update count
     * reported by the database server.
     *
     * @return update count
     * @throws Exception
     */
    @Override
    public int executeCall() throws Exception
    {
        // Unlike executeUpdates, this has no transaction guard and does not close the statement,
        // so out parameters can still be read afterwards.
        m_startTime = System.currentTimeMillis();
        try
        {
            final int count = m_ps.executeUpdate();
            if (null != m_statsCollector)
            {
                m_statsCollector.incrRowUpdates(count);
            }
            return count;
        }
        catch (SQLException e)
        {
            logger.debug(e.getMessage(), e);
            DB.getUtilityQueries().validate(e, m_row);
            throw e;
        }
    }

    /**
     * Getter for a Rows instance - a column-key, time zone, language and counter
     * values for a rows object.
     *
     * @return
     * @throws Exception
     */
    @Override
    public Rows getRows() throws Exception
    {
        // Reading rows calls back into getRS through this statement, so the filter and timezone
        // set by reinit apply at that time.
        return new DBRows(this, m_columnKey, m_tz, m_lang, m_statsCollector);
    }

    @Override
    public Rows getUnlocalizedRows() throws Exception
    {
        // The literal "none" is passed as the language, in place of the statement's stored
        // language.
        return new DBRows(this, m_columnKey, m_tz, "none", m_statsCollector);
    }

    /**
     * Getter for DBRows object representation with a passed language string
     *
     * @param lang
     * @return
     * @throws Exception
     */
    @Override
    public Rows getRows(final String lang) throws Exception
    {
        return new DBRows(this, m_columnKey, m_tz, lang, m_statsCollector);
    }

    /**
     * Getter for a current row object from a database rows buffer.
     *
     * @return
     * @throws Exception
     */
    @Override
    public Row getRow() throws Exception
    {
        return getRows().getRow();
    }

    /**
     * Makes a preliminary sql preparation for filter statement support
     * and pushes a query for database execution
     *
     * @return
     * @throws Exception
     */
    public ResultSet getRS() throws Exception
    {
        m_startTime = System.currentTimeMillis();
        try
        {
            if (null != m_filter)
            {
                // The filter binds its own parameters after index oldMax, and its setters raise
                // m_maxParam. Restoring it means repeated calls always start after the caller's
                // own parameters, not after the previous filter's.
                final int oldMax = m_maxParam;
                try
                {
                    m_filter.setParams(this, oldMax, m_tz);
                }
                finally
                {
                    m_maxParam = oldMax;
                }
            }

            // The result set is returned still open; the statement is not closed here, so the rows
            // can still be read.
            return m_ps.executeQuery();
        }
        catch (final SQLException e)
        {
            // m_myName identifies the calling code, since the SQL text is not logged here.
            logger.error("ERROR OCCURRED IN " + m_myName);
            DB.getUtilityQueries().validate(e, m_row);
            throw e;
        }
        finally
        {
            profile();
        }
    }

    /**
     * Log statement request execution time or write a message to a ThreadLogger
     */
    @Override
    public void profile()
    {
        if (null != m_statsCollector)
        {
            // The elapsed time is always added to the collector, even when nothing is logged.
            m_statsCollector.addDBQueryTime(System.currentTimeMillis() - m_startTime);
        }
        // With profiling off, only queries taking 100 ms or more are logged.
        if (null == m_profile && System.currentTimeMillis() - m_startTime < 100)
        {
            return;
        }

        // Times of 100 ms or more have three or more digits and are marked SLOW. Shorter ones can
        // only get here when profiling is on; for example 7 becomes " 7ms".
        String t = Long.toString(System.currentTimeMillis() - m_startTime);
        if (t.length() <= 2)
        {
            // short durations are padded to a fixed width of two characters
            t = "  ".substring(t.length()) + t + "ms" +
                    m_conn.getDBId() + " " + this;
        }
        else
        {
            t = "SLOW QUERY: " + t + "ms" +
                    m_conn.getDBId() + " " + this;
        }
        if (null != m_profile)
        {
            if (0 < m_profile.length())
            {
                // The last character is dropped to remove the trailing comma every setter appends.
                // The buffer is then cleared so the next execution logs only its own values.
                t += '(' + m_profile.substring(0, m_profile.length() - 1) + ')';
                m_profile.setLength(0);
            }
        }
        ThreadLogger.log(Level.INFO, logger, t);
        // The clock is reset so a later profile() call without a new start measures from this
        // point, not from the original start.
        m_startTime = System.currentTimeMillis();
    }

    /**
     * Returns current database statement unique name
     *
     * @return
     */
    @Override
    public String toString()
    {
        return m_myName;
    }

    /**
     * Set an input and return parameter, by boolean value
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setBoolean(int parameterIndex, boolean x) throws Exception
    {
        m_ps.setBoolean(parameterIndex, x);
        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }
        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by double value. All profiler messages are
     * written to a thread logger in the following format: DBId + statement.toString +
     * profileString. Profile messages are intended to track all input/return query
     * parameters
     */
    public void setDouble(int parameterIndex, double x) throws Exception
    {
        m_ps.setDouble(parameterIndex, x);
        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }
        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return an Id instance parameter.
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setId(int parameterIndex, Id x) throws Exception
    {

        // A null Id is bound as a VARCHAR null. Otherwise the database id is sent as its decimal
        // string through setString, which also logs it and applies remapping.
        if(null==x)
            setNull(parameterIndex,Types.VARCHAR);
        else
            setString(parameterIndex,String.valueOf(x.getDatabaseId()));

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by long value
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setLong(int parameterIndex, long x) throws Exception
    {
        m_ps.setLong(parameterIndex, x);
        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by long value but with string representation
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setLong(int parameterIndex, String x) throws Exception
    {
        // A null string binds an INTEGER null. A non-null value is parsed by Row.parseLong, which
        // may throw, and in that case nothing is bound or logged.
        if(null==x)
            setNull(parameterIndex,Types.INTEGER);
        else
            m_ps.setLong(parameterIndex, Row.parseLong(x, "prepared-statement"));

        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter to have database null value in a related table cell
     *
     * @param parameterIndex
     * @param sqlType
     * @throws Exception
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws Exception
    {
        m_ps.setNull(parameterIndex, sqlType);
        if (null != m_profile)
        {
            m_profile.append("null,");
        }

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by any object type value, corresponding with
     * a key from a query cell
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setObject(int parameterIndex, Object x) throws Exception
    {
        if (x instanceof Id)
        {
            // Ids bind as numeric longs here but as strings in setId, so the column type decides
            // which setter to use.
            m_ps.setLong(parameterIndex, ((Id)x).getDatabaseId());
        }
        else if (x instanceof Date)
        {
            final Date date = (Date) x;
            // setDate also logs the value and updates m_maxParam, so for dates both happen twice;
            // the result is the same apart from a duplicate log entry.
            setDate(parameterIndex, date);
        }
        else
        {
            m_ps.setObject(parameterIndex, x);
        }
        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by string value, corresponding with
     * a key associated with a query cell. Additionally, parameter string
     * may be remapped at this step, if remap source and destination were provided
     * at server start-up.
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setString(int parameterIndex, String x) throws Exception
    {
        // Empty strings are stored as SQL null, so an empty value and a missing value cannot be
        // told apart after storing.
        if (null == x || 0 == x.length())
        {
            m_ps.setNull(parameterIndex, Types.VARCHAR);
        }
        else
        {
            if (null != ConfigProperty.remapDest && -1 != x.indexOf(ConfigProperty.remapDest))
            {
                // replaceAll treats remapDest as a regular expression and remapSource as a
                // replacement pattern, while indexOf matches it literally. Special characters in
                // either setting change the result.
                x = x.replaceAll(ConfigProperty.remapDest, ConfigProperty.remapSource);
            }
            m_ps.setString(parameterIndex, x);

        }
        if (null != m_profile)
        {
            m_profile.append('"').append(x).append("\",");
        }
        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by password value, corresponding with
     * a key associated with a query cell. Additionally, parameter string
     * may be remapped at this step, if remap source and destination were provided
     * at server start-up.
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setPassword(final int parameterIndex, String  x) throws Exception
    {
        if (null == x || 0 == x.length())
        {
            m_ps.setNull(parameterIndex, Types.VARCHAR);
        }
        else
        {
            if (null != ConfigProperty.remapDest && -1 != x.indexOf(ConfigProperty.remapDest))
            {
                x = x.replaceAll(ConfigProperty.remapDest, ConfigProperty.remapSource);
            }
            m_ps.setString(parameterIndex, x);
        }
        if (null != m_profile)
        {
            // Every character except line breaks is logged as '*', so the logged value shows only
            // the length after remapping. A null password is logged as "null" inside quotes.
            m_profile.append('"').append(null == x ? null : x.replaceAll(".","*")).append("\",");;
        }
        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by SENSITIVE string value, corresponding with
     * a key associated with a query cell. Sensitive values are email, password etc.
     * Additionally, parameter string may be remapped at this step, if remap source and
     * destination were provided at server start-up.
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setSensitiveString(final int parameterIndex, String  x) throws Exception
    {
        if (null == x || 0 == x.length())
        {
            m_ps.setNull(parameterIndex, Types.VARCHAR);
        }
        else
        {
            if (null != ConfigProperty.remapDest && -1 != x.indexOf(ConfigProperty.remapDest))
            {
                x = x.replaceAll(ConfigProperty.remapDest, ConfigProperty.remapSource);
            }
            m_ps.setString(parameterIndex, x);
        }
        if (null != m_profile)
        {
            // Only the logged copy is masked; the database receives the remapped value unchanged.
            final String obfuscated = TextUtil.obfuscateSensitiveData(x);
            m_profile.append('"').append(obfuscated).append("\",");
        }
        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by SQLXML value, corresponding with
     * a key associated with a query cell.
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setSQLXml(int parameterIndex, SQLXML x) throws Exception
    {
        if (null == x)
        {
            setNull(parameterIndex, Types.SQLXML);
        }
        else
        {
            m_ps.setSQLXML(parameterIndex, x);
        }
        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Logs a string specified as an argument to a profile string of a class member,
     * followed by comma sign.
     *
     * @param x
     * @return
     */
    public DBStatement setDebug(String x)
    {
        // This turns profiling on for this statement even when dbLogAllQueries is off, so its next
        // profile() call logs regardless of duration.
        if (null == m_profile)
        {
            m_profile = new StringBuffer();
        }
        m_profile.append(x).append(',');
        return this;
    }

    /**
     * Set an input and return parameter, by text value, corresponding with
     * a key associated with a query cell. In contrast with a setString method, there
     * is no remapping support for this method.
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    public void setText(int parameterIndex, String x) throws Exception
    {
        if (null == x || 0 == x.length())
        {
            m_ps.setNull(parameterIndex, Types.CLOB);
        }
        else
        {
            // The value is sent as a character stream so large text can go into CLOB columns; the
            // length is counted in chars.
            m_ps.setCharacterStream(parameterIndex, new StringReader(x), x.length());
        }
        if (null != m_profile)
        {
            m_profile.append('"').append(x).append("\",");
        }
        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Set an input and return parameter, by date value, corresponding with
     * a key associated with a query cell. In the case when value is set to null,
     * statementObj parameter is set to have database null value in a related table cell
     *
     * @param parameterIndex
     * @param x
     * @throws Exception
     */
    @Override
    public void setDate(final int parameterIndex, final Date x) throws Exception
    {
        if (null == x)
        {
            m_ps.setNull(parameterIndex, Types.TIMESTAMP);
        }
        else
        {
            // DB.CAL fixes the calendar used for stored timestamps, independent of m_tz. Only the
            // epoch milliseconds of the Date are kept.
            m_ps.setTimestamp(parameterIndex, new Timestamp(x.getTime()), DB.CAL);
        }
        if (null != m_profile)
        {
            m_profile.append(x).append(',');
        }

        if (parameterIndex > m_maxParam)
        {
            m_maxParam = parameterIndex;
        }
    }

    /**
     * Setter for a class member performance counter
     *
     * @param statsCollector
     */
    protected void setCounter(final DBStatsCollector statsCollector)
    {
        m_statsCollector = statsCollector;
    }

    /**
     * Methods to support operating with registered stored procedures inside database
     */

    /**
     * Register stored procedures parameter as an output parameter.
     * registerOutParameter must be called before the stored procedure is executed.
     *
     * Out parameters are used to get values from a stored procedure.
     *
     * After preparing method params, use executeCall to run a stored procedures
     * and a series of get* methods to pull values from executed procedure objects.
     * @param parameterIndex
     * @param sqlType
     * @throws Exception
     */
    @Override
    public void registerOutParameter(final int parameterIndex, final int sqlType) throws Exception
    {
        // Must be called before executeCall. Registering does not update m_maxParam, so a filter
        // may bind parameters at a registered out position.
        // PostgreSQL's driver knows a text out value as VARCHAR only, not as SQL Server's NVARCHAR
        m_ps.registerOutParameter(parameterIndex, sqlType == Types.NVARCHAR && "postgresql".equals(ConfigProperty.TARGET_SQL) ? Types.VARCHAR : sqlType);
    }

    /**
     * Return a stored procedure return parameter at ParameterIndex position as a boolean value.
     *
     * @param parameterIndex
     * @return
     * @throws Exception
     */
    @Override
    public boolean getBoolean(int parameterIndex) throws Exception
    {
        return m_ps.getBoolean(parameterIndex);
    }

    /**
     * Return a stored procedure return parameter at ParameterIndex position as a date value.
     *
     * @param parameterIndex
     * @return
     * @throws Exception
     */
    @Override
    public Date getDate(int parameterIndex) throws Exception
    {
        return m_ps.getTimestamp(parameterIndex, DB.CAL);
    }

    /**
     * Return a stored procedure return parameter at ParameterIndex position as an int value.
     *
     * @param parameterIndex
     * @return
     * @throws Exception
     */
    @Override
    public int getInt(int parameterIndex) throws Exception
    {
        return m_ps.getInt(parameterIndex);
    }

    /**
     * Return a stored procedure return parameter at ParameterIndex position as a long number.
     *
     * @param parameterIndex
     * @return
     * @throws Exception
     */
    @Override
    public long getLong(int parameterIndex) throws Exception
    {
        return m_ps.getLong(parameterIndex);
    }

    /**
     * Return a stored procedure return parameter at ParameterIndex position as a string value.
     *
     * @param parameterIndex
     * @return
     * @throws Exception
     */
    @Override
    public String getString(int parameterIndex) throws Exception
    {
        return m_ps.getString(parameterIndex);
    }
}
