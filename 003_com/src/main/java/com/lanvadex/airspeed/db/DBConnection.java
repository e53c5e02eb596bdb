/*
 * Wraps one pooled JDBC connection and turns row-level requests into SQL. init acquires the
 * underlying connection and resets it to auto-commit with read-uncommitted isolation; begin
 * switches to a read-committed manual transaction until commit or rollback restores those
 * defaults. fetch, insert, update and delete build parameterized SQL from an Info.Fields template
 * and the columns present in a Row. They pass it through prepareStatement, which expands a Filter,
 * converts or transpiles the SQL for the target dialect using a static cache shared by all
 * instances, and records the statement for toString. setParams then binds the row values by field
 * type.
 */
package com.lanvadex.airspeed.db;

import com.adobe.connect.cache.PrettyGoodCache;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.transpiler.sqltranspiler;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.log.ThreadLogger;

import java.sql.Connection;
import java.sql.SQLXML;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DBConnection
{

    private static final Logger logger = LogManager.getLogger(DBConnection.class);

    /**
     * Static, so every connection shares it; entries are keyed by source dialect, target dialect
     * and the raw SQL, so connections with different dialect settings never see each other's
     * results.
     */
    private static final PrettyGoodCache<String> dialectTranspilerCache = PrettyGoodCache.createCache("dialectTranspiler");

    /**
     * SimpleDateFormat keeps mutable state, so the shared instance is only used inside a
     * synchronized block in init.
     */
    private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * Caller timestamp text, refreshed by init at most about once per second and shown through
     * m_callerInfo in toString.
     */
    public String m_date;

    /**
     * Millisecond time at which m_date was last formatted; starts at 0, so the first init always
     * formats.
     */
    private long m_now;

    private DB m_db = null;

    protected boolean inTransaction;

    private Connection m_con;

    protected boolean allowAutoCommit = false;

    /**
     * Placeholder id reported in logs and toString until setDBId assigns the real one.
     */
    private String m_dbid = " NEW";

    protected long m_lastId = -1L;

    private String m_callerInfo;

    private DBStatement m_lastPs;

    /**
     * When source and target dialect compare equal ignoring case, createTranspiledDBStatement
     * skips the transpiler and uses the converted SQL as is.
     */
    private String m_sqlSourceDialect = ConfigProperty.SOURCE_SQL;
    private String m_sqlTargetDialect = ConfigProperty.TARGET_SQL;


    /**
     * Set by callers; insert, update and DISABLED field binding write this value into modified,
     * created and disabled date columns.
     */
    public Date currentTimestamp;

    /**
     * Milliseconds the last init took, from before acquiring the JDBC connection to after the
     * utility initialization.
     */
    private long initTime;

    private DecimalFormat doubleFormat = new DecimalFormat("#,##0.00");

    /**
     * Runs init with a null caller, so m_callerInfo ends with the text "null" until the next init.
     */
    protected DBConnection(DB db)
        throws Exception
    {
        m_db = db;
        init(null);
    }

    protected synchronized String getDBId()
    {
        return m_dbid;
    }

    protected synchronized void setDBId(String dbid)
    {
        m_dbid = dbid;
    }
    
    /**
     * Passing false makes the source dialect equal the target, so later statements are converted
     * but never transpiled; true restores the configured source dialect.
     */
    public synchronized void setTranspile(boolean transpile) {
        if (transpile)
        {
            m_sqlSourceDialect = ConfigProperty.SOURCE_SQL;
        } else
        {
            m_sqlSourceDialect = m_sqlTargetDialect;
        }
    }

    protected synchronized String getSourceDialect()
    {
        return m_sqlSourceDialect;
    }

    protected synchronized void setSourceDialect(String dialect)
    {
        m_sqlSourceDialect = dialect;
    }
  
    protected synchronized String getTargetDialect()
    {
        return m_sqlTargetDialect;
    }

    protected synchronized void setTargetDialect(String dialect)
    {
        m_sqlTargetDialect = dialect;
    }

    public long getInitTime()
    {
        return initTime;
    }
    
    /**
     * Any Throwable from closing is logged at INFO and swallowed, so callers never see a close
     * failure.
     */
    public void close()
    {
        try
        {
            m_con.close();
        }
        catch (Throwable e)
        {
            
            ThreadLogger.log(Level.INFO, logger, "Exception caught in DBConnection.close(), spid=" + getDBId(), e);
        }
    }

    /**
     * Prepares this object for a new caller: refreshes the log timestamp and caller info, clears
     * the last statement, then acquires a fresh JDBC connection and applies the default settings.
     */
    public void init(String callerInfo)
        throws Exception
    {

        // A transaction still open from the previous user is logged and its connection closed; its
        // uncommitted work is never committed here before the new connection replaces it.
        if (inTransaction)
        {
            ThreadLogger.log(Level.ERROR, logger, "Transaction not closed before repooling!");
            close();
        }
        synchronized (this)
        {
            long now = System.currentTimeMillis();

            // Both directions are tested so a clock moved backwards by more than a second also
            // triggers reformatting; within one second the cached m_date is reused.
            if ((now - m_now > 1000L) || (m_now - now > 1000L))
            {
                m_now = now;
                synchronized (LOG_DATE_FORMAT)
                {
                    m_date = LOG_DATE_FORMAT.format(new Date(this.m_now));
                }
            }

            // Example: m_date "03-14 09:26:53" on thread "worker-2" with caller "x" gives " [03-14
            // 09:26:53] worker-2 x".
            this.m_callerInfo = (" [" + this.m_date + "] " + Thread.currentThread().getName() + " " + callerInfo);

            this.m_lastPs = null;
        }

        long start = System.currentTimeMillis();
        m_con = m_db.getJDBCConnection();
        long jdbcConnectionAcquisition = System.currentTimeMillis() - start;
        // These defaults are what commit and rollback restore, so every caller starts from
        // auto-commit with read-uncommitted isolation.
        m_con.setAutoCommit(true);
        m_con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        DB.getUtilityQueries().initConnection(this);
        long elapsed = System.currentTimeMillis() - start;
        initTime = elapsed;
        // With debug on every init is logged; otherwise only inits slower than 5000 ms, for
        // example 6200 ms logged as 6.2 seconds, produce a warning.
        if (logger.isDebugEnabled())
        {
            ThreadLogger.log(Level.DEBUG, logger, "Created new connection " + getDBId() + " for " + m_db.getDBName() + " in " + (elapsed / 1000.0D) + " seconds"
                    + ", jdbc acquisition=" + jdbcConnectionAcquisition);
        } else if (elapsed > 5000)
        {
            ThreadLogger.log(Level.WARN, logger, "Create new connection was slow " + getDBId() + " for " + m_db.getDBName() + " in " + (elapsed / 1000.0D) + " seconds"
                    + ", jdbc acquisition=" + jdbcConnectionAcquisition);
        }
    }

    /**
     * Marks the transaction open first so a later init can detect it if commit or rollback is
     * never called, then raises isolation to read committed and turns auto-commit off.
     */
    public void begin()
        throws Exception
    {
        this.inTransaction = true;
        DB.getUtilityQueries().setIsolationLevel(this, true);
        this.m_con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        this.m_con.setAutoCommit(false);
    }

    public void commit()
        throws Exception
    {
        // Commits before auto-commit is re-enabled, then restores the read-uncommitted default and
        // clears inTransaction so the next init treats the connection as clean.
        this.m_con.commit();
        this.m_con.setAutoCommit(true);
        DB.getUtilityQueries().setIsolationLevel(this, false);
        this.m_con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        this.inTransaction = false;
    }

    public void rollback()
        throws Exception
    {
        // Same restoration as commit, but discards the transaction's work first.
        this.m_con.rollback();
        this.m_con.setAutoCommit(true);
        DB.getUtilityQueries().setIsolationLevel(this, false);
        this.m_con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        this.inTransaction = false;
    }

    public void setAllowAutoCommit(boolean b)
    {
        this.allowAutoCommit = b;
    }

    public DBStatement prepareStatement(String sql, TimeZone tz, DBStatsCollector counter)
        throws Exception
    {
        return prepareStatement(sql, tz, null, true, null, null, counter, null);
    }

    public DBStatement prepareStatement(String sql, TimeZone tz)
        throws Exception
    {
        return prepareStatement(sql, tz, null, true, null, null, null, null);
    }

    public DBStatement prepareStatement(String sql, TimeZone tz, String lang, DBStatsCollector counter)
        throws Exception
    {
        return prepareStatement(sql, tz, null, true, null, lang, counter, null);
    }

    public DBStatement prepareStatement(String sql, TimeZone tz, String lang, DBStatsCollector counter, String name)
        throws Exception
    {
        return prepareStatement(sql, tz, null, true, null, lang, counter, name);
    }

    /**
     * Builds the final SQL and a statement bound to this connection; the shorter overloads all
     * arrive here with no filter, no row and useTs true.
     */
    public DBStatement prepareStatement(String baseSql, TimeZone tz, Filter filter, boolean useTs, Row row, String lang, DBStatsCollector counter, String name)
        throws Exception
    {
        String sql = baseSql;
        if (null != filter)
        {
            // Placeholders must include the surrounding spaces; when either is present both are
            // replaced, so a template with only " {where_sql} " gets just the WHERE text. Without
            // placeholders the filter's full SQL is appended to the end.
            if ((-1 != sql.indexOf(" {where_sql} ")) || (-1 != sql.indexOf(" {order_by_sql} ")))
            {
                sql = TextUtil.replace(sql, " {where_sql} ", filter.getWhereSQL());
                sql = TextUtil.replace(sql, " {order_by_sql} ", filter.getOrderBySQL());
            }
            else
            {
                sql = sql + filter.getSQL();
            }
        }
        // the statement made here, not the field: threads sharing this connection set it too
        DBStatement ps = createDBStatement(sql, counter, name);
        // Kept only so toString can show the most recent statement.
        this.m_lastPs = ps;
        ps.reinit(tz, filter, useTs, row, lang);
        return ps;
    }

    private DBStatement createDBStatement(String sql, DBStatsCollector counter, String name) throws Exception
    {
        // Compares the static configured target, not this connection's m_sqlTargetDialect, so an
        // mssql configuration never transpiles whatever the per-connection dialects are.
        if (ConfigProperty.TARGET_SQL.equalsIgnoreCase("mssql"))
        {
            // mssql target: use original SQL convert processing without transpiling
            String dbSQL = DB.getUtilityQueries().convert(sql);
            DBStatement ps = new DBStatement(this, this.m_con.prepareCall(dbSQL), sql, sql, counter, name);
            return ps;
        } else
        {
            return createTranspiledDBStatement(sql, counter, name);
        }
    }
    /**
     * Returns a statement for SQL rewritten into the target dialect, reusing the cached result
     * when the same source, target and raw SQL were prepared before.
     */
    private DBStatement createTranspiledDBStatement(String sql, DBStatsCollector counter, String name) throws Exception
    {
       
        String sourceSQL = sql;
        String targetSQL = null;
        
        // The key uses the raw SQL before convert, so a cache hit skips both convert and
        // transpile.
        String cacheLookupKey = m_sqlSourceDialect + "_" + m_sqlTargetDialect + "_" + sourceSQL;
        double startTime = System.nanoTime();
        String cachedResult = dialectTranspilerCache.cacheLookup(cacheLookupKey);
        if (cachedResult != null) {
            targetSQL = cachedResult;
            double elapsed = System.nanoTime() - startTime;           
            logger.debug("got SQL from cache in " + doubleFormat.format(elapsed / 1000000.0) + " ms");                      
        }
        else
        {
            // preprocess the sql before transpiling
            sourceSQL = DB.getUtilityQueries().convert(sql);
            if (!m_sqlTargetDialect.equalsIgnoreCase(m_sqlSourceDialect)) {              
                targetSQL = sqltranspiler.transpile(sourceSQL, m_sqlTargetDialect);
                double elapsed = System.nanoTime() - startTime;
                if (sourceSQL.equalsIgnoreCase(targetSQL)) {
                    logger.debug(m_sqlTargetDialect + " Transpiled SQL same as " + m_sqlSourceDialect + " SQL (" + doubleFormat.format(elapsed/1000000.0) + " ms)");
                }
                else {
                    logger.debug(m_sqlTargetDialect + " Transpiled SQL: " + targetSQL + " (" + doubleFormat.format(elapsed/1000000.0) + " ms)");
                }
                
            }
            else {
                targetSQL = sourceSQL;
                logger.debug("No transpiling needed");
            }       
            
        }
        
        try {
            // The result is cached only after prepareCall succeeds, so SQL the driver rejects is
            // retried through conversion next time; the cache key is passed to the statement in
            // place of the source SQL.
            DBStatement ps = new DBStatement(this, this.m_con.prepareCall(targetSQL), targetSQL, cacheLookupKey, counter, name);
            dialectTranspilerCache.cacheObject(cacheLookupKey,targetSQL,86400);
            return ps;
        } catch (Exception e)
        {
            logger.info("exception = " + e);
            throw e;
        }
        
    }


    /**
     * Reads the row identified by the key fields set in row: every non-hidden field is selected,
     * key and subkey fields present in row become equality conditions, and each DISABLED field
     * becomes an IS NULL test unless row holds true for it. Example: id KEY, name NORMAL, off
     * DISABLED with only id set gives "SELECT id,name,off FROM t WHERE id=? AND off IS NULL ".
     */
    public Rows fetch(Info.Fields template, Dictionary.FieldEnums extra, Row row, TimeZone tz, String lang, DBStatsCollector counter)
        throws Exception
    {
        StringBuilder select = new StringBuilder();
        
        select.append("SELECT ");
        StringBuilder where = new StringBuilder();
        where.append(" WHERE ");
        List params = new LinkedList();

        boolean keys = false;
        Iterator i = template.fields.values().iterator();
        while (i.hasNext()) {
            Info.Field field = (Info.Field)i.next();
            if (Info.Field.HIDDEN != field.special)
            {
                select.append(field.dbName).append(',');
            }
            switch (field.special)
            {
            case Info.Field.KEY:
            case Info.Field.SUBKEY:
                if (row.contains(field.name))
                {
                    where.append(field.dbName).append("=? AND ");
                    keys |= Info.Field.KEY == field.special;
                    // Parameters are collected in placeholder order, which is why setParams is
                    // called without an index array and binds position i+1.
                    params.add(field);
                }
                break;
            case Info.Field.DISABLED:
                if ((row.contains(field.name)) && (row.getBoolean(field.name)))
                {
                    where.append(field.dbName).append(" IS NOT NULL AND ");
                }
                else
                {
                    where.append(field.dbName).append(" IS NULL AND ");
                }
                break;
            }
        }
        if (!keys)
        {
            // a table keyed by several fields has no primary key: the missing key is one of them
            Info.Field key = template.primaryKey;
            for (Info.Field f : template.fields.values())
                if (null == template.primaryKey && Info.Field.KEY == f.special)
                    key = f;
            throw new StatusException.Invalid.Missing(key.name, key.type);
        }
        // Drops the trailing comma; cutting four characters from the WHERE text removes "AND " and
        // leaves a harmless trailing space.
        select.setLength(select.length() - 1);
        where.setLength(where.length() - 4);
        select.append(" FROM ").append(template.table);
        select.append(where);
        
        
        DBStatement ps = prepareStatement(select.toString(), tz, lang, counter, "fetch " + row.getClass().getSimpleName());
        setParams(ps, (Info.Field[])params.toArray(new Info.Field[0]), null, row, 0, false, tz);

        return ps.getRows();
    }

    /**
     * Deletes by the key and subkey columns present in row; other columns are ignored both in the
     * SQL and, through keysOnly, in binding. Returns the count reported by executeUpdates.
     */
    public int delete(Info.Fields template, Row row, TimeZone tz, DBStatsCollector counter)
        throws Exception
    {
        StringBuilder delete = new StringBuilder();
        delete.append("DELETE FROM ").append(template.table).append(" WHERE ");
        String[] cols = row.columns();
        Info.Field[] fields = new Info.Field[cols.length];
        int[] index = new int[cols.length];
        int setCount = 0;
        int whereCount = 0;
        boolean keys = false;
        for (int i = 0; i < cols.length; i++)
        {
            Info.Field field = fields[i] = template.fields.get(cols[i]);
            switch (field.special)
            {
            // KEY falls through to SUBKEY, so both add a condition, but only a KEY satisfies the
            // check below.
            case Info.Field.KEY:
                keys = true;
            case Info.Field.SUBKEY:
                whereCount++;
                index[i] = whereCount;
                delete.append(field.dbName).append("=? AND ");
            }
        }
        if (!keys)
        {
            throw new StatusException.Invalid.Missing(template.primaryKey.name, 4);
        }
        // Removes the final " AND "; whereCount is at least one here because a KEY was seen.
        delete.setLength(delete.length() - 5);

        DBStatement ps = prepareStatement(delete.toString(), null, null, counter, "delete " + row.getClass().getSimpleName());
        setParams(ps, fields, index, row, setCount, true, tz);
        return ps.executeUpdates();
    }

    /**
     * SET and WHERE placeholders are numbered separately in index, and setParams shifts key
     * positions by setCount so they follow all SET placeholders. Example: columns name, id KEY,
     * title plus a modified column give "SET name=?,title=?,modified=? WHERE id=?", with id bound
     * at 1+3=4.
     */
    public void update(Info.Fields template, Row row, TimeZone tz, DBStatsCollector counter)
        throws Exception
    {
        StringBuilder set = new StringBuilder();
        set.append("UPDATE ").append(template.table).append(" SET ");
        StringBuilder where = new StringBuilder();
        where.append(" WHERE ");
        String[] cols = row.columns();
        Info.Field[] fields = new Info.Field[cols.length];
        int[] index = new int[cols.length];
        int setCount = 0;
        int whereCount = 0;
        boolean keys = false;
        int modifiedIdx = 0;
        for (int i = 0; i < cols.length; i++)
        {
            Info.Field field = fields[i] = template.fields.get(cols[i]);
            switch (field.special)
            {
            case Info.Field.NORMAL:
            case Info.Field.DISABLED:
            case Info.Field.HIDDEN:
                setCount++;
                index[i] = setCount;
                set.append(field.dbName).append("=?,");
                break;
            case Info.Field.KEY:
                keys = true;
            case Info.Field.SUBKEY:
                whereCount++;
                index[i] = whereCount;
                where.append(field.dbName).append("=? AND ");
            }
        }
        if (!keys)
        {
            throw new StatusException.Invalid.Missing(template.primaryKey.name, 4);
        }
        // The modified column is always appended last in SET, after the row's columns, so its
        // position is the final setCount.
        if (null != template.modified)
        {
            setCount++;
            modifiedIdx = setCount;
            set.append(template.modified.dbName).append("=?,");
        }
        set.setLength(set.length() - 1);
        where.setLength(where.length() - 5);
        set.append(where);
        // With nothing to set, a SELECT of the primary key with the same WHERE is run in place of
        // an UPDATE with an empty SET, and the method returns after reading one row.
        if (setCount <= 0)
        {

            StringBuilder select = new StringBuilder();
            select.append("SELECT ").append(template.primaryKey.dbName).append(" FROM ").append(template.table).append(where);

            DBStatement ps = prepareStatement(select.toString(), tz, counter);
            setParams(ps, fields, index, row, setCount, true, tz);
            ps.getRow();

            return;
        }
        DBStatement ps = prepareStatement(set.toString(), tz, null, true, row, null, counter, "update " + row.getClass().getSimpleName());
        setParams(ps, fields, index, row, setCount, false, tz);
        if (0 != modifiedIdx)
        {
            ps.setDate(modifiedIdx, this.currentTimestamp);
        }
        ps.executeUpdate();
    }

    /**
     * Inserts every row column except MODIFIED and CREATED ones, whose values come from
     * currentTimestamp instead. Example: columns id and name with both timestamp columns give
     * "INSERT INTO t (id,name,mod,cr) VALUES (?,?,?,?)", modifiedIdx 3 and createdIdx 4.
     */
    public void insert(Info.Fields template, Row row, TimeZone tz, DBStatsCollector counter)
        throws Exception
    {
        StringBuilder names = new StringBuilder();
        names.append("INSERT INTO ").append(template.table).append(" (");
        StringBuilder set = new StringBuilder();
        set.append(") VALUES (");
        // Assigns a new id to the caller's row when the template has a primary key and the row
        // lacks it, so the id stays visible to the caller after the insert.
        if ((null != template.primaryKey) && (!row.contains(template.primaryKey.name)))
        {
            row.set(template.primaryKey.name, CoreDAL.getNextId());
        }
        String[] cols = row.columns();
        Info.Field[] fields = new Info.Field[cols.length];
        int[] index = new int[cols.length];
        int setCount = 0;
        int modifiedIdx = 0;
        int createdIdx = 0;
        for (int i = 0; i < cols.length; i++)
        {
            Info.Field field = fields[i] = template.fields.get(cols[i]);
            if ((Info.Field.MODIFIED != field.special) && (Info.Field.CREATED != field.special))
            {
                setCount++;
                index[i] = setCount;
                names.append(field.dbName).append(",");
                set.append("?,");
            }
        }
        // A row with no insertable columns is rejected with one Missing entry for each template
        // field.
        if (setCount <= 0)
        {
            Iterator fieldIter = template.fields.values().iterator();
            List errors = new LinkedList();
            while (fieldIter.hasNext())
            {
                Info.Field field = (Info.Field)fieldIter.next();
                errors.add(new StatusException.Invalid.Missing(field.name, field.type));
            }
            throw new StatusException.Invalid(errors);
        }
        if (null != template.modified)
        {
            setCount++;
            modifiedIdx = setCount;
            names.append(template.modified.dbName).append(",");
            set.append("?,");
        }
        if (null != template.created)
        {
            setCount++;
            createdIdx = setCount;
            names.append(template.created.dbName).append(",");
            set.append("?,");
        }
        names.setLength(names.length() - 1);
        set.setLength(set.length() - 1);
        names.append(set).append(")");

        DBStatement ps = prepareStatement(names.toString(), tz, null, true, row, null, counter, "insert " + row.getClass().getSimpleName());
        // setCount 0 because insert has no WHERE part, so key fields bind at their own index.
        setParams(ps, fields, index, row, 0, false, tz);
        if (0 != modifiedIdx)
        {
            ps.setDate(modifiedIdx, this.currentTimestamp);
        }
        if (0 != createdIdx)
        {
            ps.setDate(createdIdx, this.currentTimestamp);
        }
        ps.executeUpdate();
    }

    /**
     * Stores each extra field as a separate value row tied to the row's primary key and the
     * field's id. Fields absent from row are skipped unless required; an absent required field is
     * still written using whatever row.getString returns for it.
     */
    public void insertOrUpdateExtra(Info.Fields template, Dictionary.FieldEnums extra, Row row, TimeZone tz, DBStatsCollector counter)
        throws Exception
    {
        if (null != extra)
        {
            Dictionary.FieldEnum fieldEnum = Dictionary.getFieldEnum();
            String insertStmt = fieldEnum.getInsert();
            String updateStmt = fieldEnum.getUpdate();
            Iterator i = extra.iterator();
            while (i.hasNext())
            {
                String field = (String)i.next();
                if ((!row.contains(field)) && (!extra.isRequired(field)))
                {
                    continue;
                }
                long field_id = fieldEnum.getFieldId(field);
                // An update is tried first; only a Missing or NoData exception from it leads to
                // the insert with the same three parameters, and any other exception propagates.
                try
                {
                    DBStatement ps = prepareStatement(updateStmt, tz, null, true, row, null, counter, "update " + row.getClass().getSimpleName());
                    ps.setString(1, row.getString(field));
                    ps.setId(2, row.getId(template.primaryKey.name));
                    ps.setLong(3, field_id);
                    ps.executeUpdate();
                }
                catch (Exception e)
                {
                    if ((!(e instanceof StatusException.Invalid.Missing)) && (!(e instanceof StatusException.NoData)))
                    {
                        throw e;
                    }

                    DBStatement ps = prepareStatement(insertStmt, tz, null, true, row, null, counter, "insert " + row.getClass().getSimpleName());
                    ps.setString(1, row.getString(field));
                    ps.setId(2, row.getId(template.primaryKey.name));
                    ps.setLong(3, field_id);
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * Binds row values into ps. Positions come from index, or are i+1 when index is null, and KEY
     * and SUBKEY positions are offset by setCount. With keysOnly, non-key fields are skipped.
     */
    private void setParams(DBStatement ps, Info.Field[] fields, int[] index, Row row, int setCount, boolean keysOnly, TimeZone tz)
        throws Exception
    {
        for (int i = 0; i < fields.length; i++)
        {
            Info.Field field = fields[i];
            int idx = index != null ? index[i] : i + 1;
            if ((keysOnly) && (field.special != Info.Field.KEY) && (field.special != Info.Field.SUBKEY))
            {
                continue;
            }
            switch (field.special)
            {
            case Info.Field.NORMAL:
            case Info.Field.HIDDEN:
                break;
            case Info.Field.KEY:
            case Info.Field.SUBKEY:
                idx += setCount;
                break;
            // DISABLED fields are bound as a date: currentTimestamp when the row's boolean is
            // true, otherwise null; the type switch below is skipped for them.
            case Info.Field.DISABLED:
                if (row.getBoolean(field.name))
                {
                    ps.setDate(idx, this.currentTimestamp);
                }
                else
                {
                    ps.setDate(idx, null);
                }
                continue;
            // Any other special value binds nothing, which is how insert leaves MODIFIED and
            // CREATED row columns out of its parameters.
            default:
                continue;
            }
            // Type selects the setter; types without a case are left unbound.
            switch (field.type)
            {
            case 0:
                ps.setString(idx, row.getString(field.name));
                break;
            case 1:
                if (row.isNull(field.name))
                {
                    ps.setNull(idx, Types.INTEGER);
                }
                else
                {
                    ps.setLong(idx, row.getLong(field.name));
                }
                break;
            case 2:
                if (row.isNull(field.name))
                {
                    ps.setDate(idx, null);
                }
                else
                {
                    ps.setDate(idx, row.getDate(field.name, tz));
                }
                break;
            case 3:
                if (row.isNull(field.name))
                {
                    ps.setNull(idx, Types.CHAR);
                }
                else
                {
                    // Binds a one-character string built from the row's long value, for example 65
                    // becomes "A".
                    ps.setString(idx, String.valueOf((char)(int)row.getLong(field.name)));
                }
                break;
            case 4:
                ps.setId(idx, row.getId(field.name));
                break;
            case 8:
                // The SQLXML object comes from this connection, so it can only be bound to
                // statements prepared here.
                SQLXML sqlxml = this.m_con.createSQLXML();
                sqlxml.setString(row.getString(field.name));
                ps.setSQLXml(idx, sqlxml);
                break;
            case 9:
                ps.setSensitiveString(idx, row.getString(field.name));
            }
        }
    }

    @Override
    public synchronized String toString()
    {
        // Shows the connection id, the caller info from the last init and the last prepared
        // statement, each on its own line.
        return "\n" + getDBId() + this.m_callerInfo + '\n' + this.m_lastPs + '\n';
    }
}
