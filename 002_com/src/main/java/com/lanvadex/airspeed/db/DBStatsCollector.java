package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.StatusException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class for database statistics collection - query times, row counts and row update limits
 *
 */
public class DBStatsCollector
{
    private static final Logger logger =   LogManager.getLogger(DBStatsCollector.class);

    /**
     * Database query time on the server side
     */
    private long m_dBQueryTime = 0;

    /**
     * XSL processor time, used on template transformation objects on the
     * server side
     */
    private long m_xslTransformTime = 0;

    /**
     * This count is reset at each transaction begin and end, while the total keeps growing across
     * transactions for the life of this collector.
     */
    private long m_rowUpdateCount = 0;
    private long m_totalRowUpdateCount = 0;
    /**
     * The limit applies to one transaction at a time, and the count may reach the limit exactly
     * without an error.
     */
    private long m_rowUpdateLimit;

    private long m_readCount = 0;
    private long m_rowCount = 0;

    private boolean m_inTrans = false;
    private boolean m_autoCommit = true;
    private boolean m_allowUnlimitedUpdates = false;

    //time needed to get and to initialize the DB connection
    private long m_dBConnectionGetTime =0;
    private long m_dBConnectionInitTime =0;


    /**
     * DB stats collector constructor - specifies a limit on a number or
     * row updates. This value is used by other methods as a threshold value.
     *
     * @param limit
     */
    public DBStatsCollector(final long limit)
    {
        m_rowUpdateLimit = limit;
    }

    /**
     * Database rows update/insertion counter. Inside a transaction, ups update counter on each
     * method call by a number of passed-in rows and throws an exception if update count
     * number exceeds a threshold value and updates are limited
     *
     * @param size
     * @throws Exception
     */
    protected void incrRowUpdates(final long size) throws Exception
    {
        // Updates are counted only inside a transaction that is not auto-committing; auto-commit
        // or non-transaction writes never count and never hit the limit.
        if(m_autoCommit || !m_inTrans)
        {
            return;
        }

        m_rowUpdateCount += size;
        m_totalRowUpdateCount += size;

        // Both counters are raised before the check, so after OperationSizeError they include the
        // rows that went over the limit.
        if(!m_allowUnlimitedUpdates && m_rowUpdateCount > m_rowUpdateLimit)
        {
            logger.error("DBRowUpdateCounter updated/inserted "+m_rowUpdateCount+" rows which exceeds limit "+m_rowUpdateLimit);

            throw new StatusException.OperationSizeError();
        }
    }

    /**
     * Increment a collected XSL transformation time
     *
     * @param xslTransformTime
     */
    public void addXslTransformTime(final long xslTransformTime)
    {
        m_xslTransformTime += xslTransformTime;
    }

    /**
     * Getter for a total xsl transformation time for current request
     *
     * @return
     */
    public long getXslTransformTime()
    {
        return m_xslTransformTime;
    }

    /**
     * Increment a collected database query time
     *
     * @param dbQueryTime
     */
    public void addDBQueryTime(final long dbQueryTime)
    {
        m_dBQueryTime += dbQueryTime;
    }

    /**
     * Getter for a currently-collected sql query time
     *
     * @return
     */
    public long getDBQueryTime()
    {
        return m_dBQueryTime;
    }



    /**
     * Return time that was needed to initialize DB connection
     *
     * @return time in milliseconds
     */
    public long getdBConnectionInitTime() {
        return m_dBConnectionInitTime;
    }

    /**
     * Setter for a m_dBConnectionInitTime class member
     *
     * @param m_dBConnectionInitTime
     */
    public void setdBConnectionInitTime(final long m_dBConnectionInitTime) {
        this.m_dBConnectionInitTime = m_dBConnectionInitTime;
    }

    /**
     * Store time that was needed to pull DB connection from a pool
     *
     * @param dBConnectionGetTime
     *          Time to set in milliseconds
     */
    public void setDBConnectionTime(final long dBConnectionGetTime) {
        this.m_dBConnectionGetTime = dBConnectionGetTime;
    }

    /**
     * Return time that was needed to pull DB connection from a pool
     *
     */
    public long getDBConnectionTime() {
        return this.m_dBConnectionGetTime;
    }

    /**
     * Getter for the row update count of the current transaction
     *
     * @return
     */
    public long getRowUpdateCount()
    {
        return m_rowUpdateCount;
    }

    /**
     * Resets row update counter and marks the start of a transaction
     */
    public void beginTransaction()
    {
        m_rowUpdateCount = 0;
        m_inTrans = true;
        // Starting a transaction clears auto-commit, which incrRowUpdates needs before it will
        // count anything.
        m_autoCommit = false;
    }

    /**
     * Ends the transaction. Cleans row update amount, transaction
     * and auto-commit data
     */
    public void endTransaction()
    {
        m_rowUpdateCount = 0;
        m_inTrans = false;
        m_autoCommit = true;
        // The unlimited-updates permission lasts only until the transaction ends, so each
        // transaction has to grant it again.
        m_allowUnlimitedUpdates = false;
    }

    /**
     * Setter and resetter for an auto-commit flag
     *
     * @param b
     */
    public void setAutoCommit(final boolean b)
    {
        m_autoCommit = b;
    }

    /**
     * Getter for the read count
     *
     * @return
     */
    public long getReadCount()
    {
        return m_readCount;
    }

    /**
     * Increments the read counter on a statsCollector side.
     *
     * @param size
     */
    protected void incrReadCount(final long size)
    {
        m_readCount += size;
    }

    /**
     * Getter for a total count of rows processed
     *
     * @return
     */
    public long getRowCount()
    {
        return m_rowCount;
    }

    /**
     * Increments the total rows count
     *
     * @param size
     */
    protected void incrRowCount(final long size)
    {
        m_rowCount += size;
    }

    /**
     * Getter for a total transaction update count
     *
     * @return
     */
    public long getTotalRowUpdateCount()
    {
        return m_totalRowUpdateCount;
    }

    /**
     * Set allow unlimited update flag to a passed-in value
     *
     * @param b
     */
    public void setAllowUnlimitedUpdates(final boolean b)
    {
        m_allowUnlimitedUpdates = b;
    }
}
