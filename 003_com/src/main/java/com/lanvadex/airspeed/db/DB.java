/*
 * Wraps one named database pool that is looked up through JNDI and hands out connections from it.
 * The constructor picks a data source by the configured SQL target, looks up and logs the pool,
 * and registers the instance in a static list that destroyAll drains on reset or shutdown.
 * getConnection keeps building DBConnection objects until one succeeds or retryConnection gives
 * up; failover SQL states let the main and system pools retry without limit. getJDBCConnection
 * takes a raw connection from the pool, first logging in through Kerberos when the data source
 * asks for it, and applies the per-pool network timeout.
 */
package com.lanvadex.airspeed.db;

import adobe.jdbc.extensions.ExtConnection;
import adobe.pool.ConnectionPoolMonitor;
import adobe.pool.PooledConnectionDataSource;

import com.adobe.connect.dal.CoreDAL;
import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.log.ThreadLogger;
import com.sun.security.auth.callback.TextCallbackHandler;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DB
{
	private static final Logger logger = LogManager.getLogger(DB.class);

    private final static String DB_CONNECTION_FAILOVER_SQLSTATE = "40001";
    private final static String DB_FAILURE_SQLSTATE = "08S01";
    private static final String DB_GENERIC_ERROR_SQLSTATE = "HY000";

    /**
     * Counts as failover only together with the generic SQLState "HY000".
     */
    private static final int DB_SHUT_DOWN_ERROR_CODE = 6005;

	// DB Type
	public static final String	MAIN_DB = "main";
	public static final String	SYSTEM_DB = "system";
	public static final String	REPORT_DB = "report";
	public static final String	BULK_REPORT_DB = "bulkReport";
	public static final String	WAREHOUSE_DB = "warehouse";
		
	// All created DB instances
	private static final List<DB> m_dbs = new LinkedList<>();

    protected final static TimeZone UTC = TimeZone.getTimeZone("UTC");
	protected final static Calendar CAL = Calendar.getInstance(UTC);

	/**
	 * Null until initUtilityQueries runs; getUtilityQueries returns whatever is stored, null
	 * included.
	 */
	private static DBUtilityQueries m_util = null;

    // Data source
    private BaseDataSource m_datasource = null;
    
    private String 	       m_dbName;
    
	// JDBC pool
    private PooledConnectionDataSource m_jdbcPool = null;
	
	// DB URL
	private String m_url;

	public static void initUtilityQueries() throws Exception
	{
		// Instantiates the class named by ConfigProperty.dbAdapter through its no-argument
		// constructor. A missing class fails with ClassNotFoundException, and one that is not a
		// DBUtilityQueries fails with ClassCastException.
		Class adapter = Class.forName(ConfigProperty.dbAdapter);
		m_util = (DBUtilityQueries)adapter.newInstance();
	}

	public static DBUtilityQueries getUtilityQueries()
	{
		return m_util;
	}

    public void initDataSource() 
    {
    	// Any target other than "postgresql" gets the MSSQL data source, unknown values included.
    	// A null TARGET_SQL makes the switch throw NullPointerException.
    	switch (ConfigProperty.TARGET_SQL) {
			case "mssql":
				m_datasource = new MSSQLDataSource(m_dbName, m_url);
                break;
            case "postgresql":
        		m_datasource = new PostgresDataSource(m_dbName, m_url);
            	break;
            default:
                m_datasource = new MSSQLDataSource(m_dbName, m_url);
			} 
    }
    
    public BaseDataSource getDataSource()
    {
        return m_datasource;
    }
	
	public DB(String url)
	{
		// Uses the main pool when no pool name is given.
		this(url, DB.MAIN_DB);
	}
	
	/**
	 * Name and URL must be set before initDataSource, which passes them to the data source.
	 * configureConnectionPool only logs lookup failures, so a DB is still created and registered
	 * when the pool cannot be found. In that case m_jdbcPool stays null and the lookup is tried
	 * again on next use.
	 */
	public DB(String url, String poolName)
	{
		this.setDBName(poolName);
		this.setURL(url);
		initDataSource();
        // it is assumed JNDI configuration has been done
		configureConnectionPool();
		m_dbs.add(this);
	}
	
	public void destroy()
	{
		try {
			// May trigger the JNDI lookup if the pool was never found; a failure there is only
			// logged.
			PooledConnectionDataSource pool = getConnectionPool();
			pool.close();
		} catch (Exception e) {
			logger.error("DB.destroy(), exception caught: " + e);
		} finally {
			// Removed whether or not close succeeds.
			m_dbs.remove(this);
		}
	}

	/**
	 * Sequences are reset only when pools are being rebuilt, not at shutdown. At shutdown, once
	 * every pool is closed, the first registered driver whose class name matches
	 * ConfigProperty.dbDriver (ignoring case) is deregistered, and the scan stops there.
	 */
	public synchronized static void destroyAll(boolean shuttingDown)
	{
		if (!shuttingDown)
		{
			CoreDAL.resetSequences();
		}

		// Loops until the list is empty, restarting the iteration when a removal during it throws
		// ConcurrentModificationException. Each destroy removes its instance, even when it fails.
		while (m_dbs.size() > 0)
		{
			try
			{
				Iterator<DB> i = m_dbs.iterator();

				while (i.hasNext())
				{
					DB db = i.next();

					db.destroy();
				}
			}
			catch (ConcurrentModificationException cme)
			{
				// ignore
			}
		}

		if (shuttingDown)
		{
			Enumeration<Driver> drivers = DriverManager.getDrivers();
			Driver driver;

			while (drivers.hasMoreElements())
			{
				driver = drivers.nextElement();

				try
				{
					if (ConfigProperty.dbDriver.equalsIgnoreCase(driver.getClass().getName()))
					{
						DriverManager.deregisterDriver(driver);
						logger.info("Deregistering jdbc driver: " + driver);
						break;
					}
				}
				catch (SQLException e)
				{
					logger.error("DB.destroyAll(), exception caught: " + e);
				}

			}
		}
	}

	public synchronized int drainConnectionPool(int numConnections)
	{
		int connectionsDrained = 0;
		
		//TODO: Drain some connections here.
		
		return connectionsDrained;
	}
	
	public synchronized int fillConnectionPool(int numConnections)
	{
		int connectionsFilled = 0;
		
		//TODO: Fill some connections here.
		
		return connectionsFilled;
	}	
        
	public void setURL(String url)
	{
		m_url = url;
	}

	public String getURL()
	{
		return m_url;
	}

	public void setDBName(String dbName)
	{
		m_dbName = dbName;
	}
	
	public String getDBName()
	{
		return m_dbName;
	}

	// Note: key parameter is currently unused.

    // Returns on object containing the core SQL connection and keeping a handle to this
    // DB class
	public DBConnection getConnection(Object key) throws Exception
	{
        DBConnection con = null;
        for (int retries = 0; con == null;)
        {
            try
            {
                con = new DBConnection(this);
            }
            catch (Throwable e)
            {
                if (retryConnection(e, retries))
                {
                    retries++;

                    if (con != null)
                    {
                        con.close();
                        con = null;
                    }
                }
                else
                {
                    logger.error("Connection cannot be created. Reason: " + e.getMessage(), e);
                    logger.info(retries + " consecutive attempts to created connection failed");
                    throw new StatusException.InternalError(e);
                }
            }
        }
        return con;
    }
	
	/**
	 * Starts from the count limit and can only widen it. A failover SQLException on the main or
	 * system pool forces true, so those pools retry for as long as the database keeps failing
	 * over. Throwables that are not SQLExceptions are decided by the count alone.
	 */
	private boolean retryConnection(Throwable e, int retryCount)
	{
		boolean retry = retryCount < ConfigProperty.dbMaxConnectionRetryCount;

		if (e instanceof SQLException)
		{
			SQLException sqle = (SQLException)e;
			logger.warn("SQLException caught in DB.getConnection(), e=" + sqle +
                        ", SQLState: " + sqle.getSQLState() +
                        ", errorCode: " + sqle.getErrorCode() + (retry ? ", retrying" : ", failing"));

            // An exception from the failover check leaves the count-based answer in place.
            try
            {
                if (isFailingOver(sqle))
                {
                    logger.info("DB.getConnection(), detected " + m_dbName + " DB failover ");
                    // Pool names are compared ignoring case; report, bulk report and warehouse
                    // pools keep the count limit even during failover.
                    if (m_dbName.equalsIgnoreCase(MAIN_DB) || m_dbName.equalsIgnoreCase(SYSTEM_DB))
                    {
                        retry = true;   // always retry on failover for MAIN_DB and SYSTEM_DB
                    }
                }
            }
            catch (Exception ex)
            {
                // ignore
            }
        }
		else
		{
            logger.warn("Exception caught in DB.getConnection(), e=" + e + (retry ? ", retrying" : ", failing"));
		}
        return retry;
    }

    /**
     * All comparisons ignore case, and a null SQLState matches none, giving false. Example:
     * "HY000" with error code 6005 returns true, while "HY000" with any other code returns false.
     * A true result is also logged at WARN through ThreadLogger.
     */
    public static boolean isFailingOver(SQLException sqle)
    {
        boolean isDBFailingOver = false;
        String  sqlState = sqle.getSQLState();
        int     errorCode = sqle.getErrorCode();
        // "40001", "08S01", and "HY000" with the shut-down error code count as failover.
        if (DB_CONNECTION_FAILOVER_SQLSTATE.equalsIgnoreCase(sqlState))
        {
            isDBFailingOver = true;
        }
        else if (DB_FAILURE_SQLSTATE.equalsIgnoreCase(sqlState))
        {
            isDBFailingOver = true;
        }
        else if (DB_GENERIC_ERROR_SQLSTATE.equalsIgnoreCase(sqlState) && DB_SHUT_DOWN_ERROR_CODE == errorCode)
        {
            isDBFailingOver = true;
        }

        if ( isDBFailingOver)
        {
            String logMessage = "DB is failing over - SQLState: " + sqlState + ", errorCode: " + errorCode;

            ThreadLogger.log(Level.WARN, logger, logMessage);
        }
        return isDBFailingOver;
	}

	/**
	 * Delegates entirely to DBConnection.close; any SQLException it throws reaches the caller.
	 */
	public void returnConnection(DBConnection c) throws SQLException
	{
		c.close();
	}

	/**
	 * When the authentication method is "kerberos" or "auto", logs in through the JAAS entry
	 * "KerberosAuth" and takes the pooled connection as the resulting subject; otherwise takes it
	 * directly. The data source must return a non-null method here, since equals is called on the
	 * result.
	 */
	protected Connection getJDBCConnection() throws Exception
	{
		Connection connection = null;
		if(logger.isDebugEnabled())
			logger.debug("m_jdbcDataSource.getAuthenticationMethod() = "+ getDataSource().getAuthenticationMethod());
		if (getDataSource().getAuthenticationMethod().equals("kerberos") || getDataSource().getAuthenticationMethod().equals("auto"))
		{
			// get the Kerberos session ticket
			LoginContext lc = null;
			Subject subject = null;

			// Both JAAS steps log a warning and rethrow the original exception, so getConnection's
			// retry decision sees the real cause.
			try
			{
				lc = new LoginContext("KerberosAuth", new TextCallbackHandler());
			}
			catch (Exception Ex)
			{
				logger.warn("Kerberos: unable to create LoginContext, e= " + Ex);
				throw Ex;
			}

			try
			{
				lc.login();
				subject = lc.getSubject();
			}
			catch (Exception Ex)
			{
				logger.warn("Kerberos: Login failed, e= " + Ex);
				throw Ex;
			}

			// The pool is reached under the Kerberos subject. A failure inside is logged and
			// rethrown.
			connection = (Connection)Subject.doAs (subject, new PrivilegedExceptionAction<Object>()
			{
				@Override
				public Object run() throws Exception
				{
					Connection conn = null;
					try
					{
						conn = getConnectionPool().getConnection();
					}
					catch (Exception Ex)
					{
						logger.warn("Kerberos: unable to connect to DB, e= " + Ex);
						throw Ex;
	 				}
	 			return conn;
	 			}
	  		});
		}
		else
		{
			connection = getConnectionPool().getConnection();
		}

		if (connection instanceof ExtEmbeddedConnection)
		{
			ExtEmbeddedConnection embeddedCon = (ExtEmbeddedConnection)connection;

			embeddedCon.unlock("UNLOCK_CODE_PLACEHOLDER");
		}
		// Applies only to the mssql target and to connections of the extended type.
		// getNetworkTimeout is in seconds, so a configured 30 becomes 30000 ms.
		if (connection instanceof ExtConnection && ConfigProperty.TARGET_SQL.equals("mssql")) {
			int timeout = getDataSource().getNetworkTimeout() * 1000;
			ExtConnection extConnection = (ExtConnection) connection;
			extConnection.setNetworkTimeout(timeout);
			if (logger.isDebugEnabled()) logger.debug(String.format("Network timeout for database %s has been set to %d ms", m_dbName,
					timeout));
		}
		return connection;
	}

	@Override
	public String toString()
	{
		return getConnectionPoolState();
	}

	/**
	 * Reads counts from the pool monitor registered under the pool name plus "Pool-" plus the data
	 * source user. If any piece is missing or throws, the count stays "unknown". The result reads
	 * like "main: Free connections = 5, Busy connections = 2".
	 */
	public String getConnectionPoolState()
    {
		String free = "unknown";
		String busy = "unknown";
		
		try {
			PooledConnectionDataSource pool = getConnectionPool();
		    if (pool != null)
		    {
		    	BaseDataSource dataSource = getDataSource();
		    	if (dataSource != null)
		    	{
			    	ConnectionPoolMonitor monitor = PooledConnectionDataSource.getMonitor(m_dbName + "Pool-" + dataSource.getUser());
			    	if (monitor != null)
					{
					    busy = new Integer(monitor.getNumActive()).toString();
					    free = new Integer(monitor.getNumAvailable()).toString();
					}
		    	}
		    }
		} catch (Exception e) {
			logger.error("DB.getConnectionPoolState(), exception caught: " + e);			
		}

		StringBuilder sb = new StringBuilder();

		sb.append(m_dbName);
		sb.append(": ");
		sb.append("Free connections = ");
		sb.append(free);
		sb.append(", Busy connections = ");
		sb.append(busy);

		return sb.toString();
    }

	//--------------------------------------------------------------------------------------
	//                                DB Connection Pool Methods
	//--------------------------------------------------------------------------------------

    private String getConnectionPoolName()
    {
        // For pool "main" this is "pool/mainPool", looked up under java:comp/env.
        return "pool/"+m_dbName+"Pool";
    }
    
	// Looks up the pool via JNDI on first use
	private PooledConnectionDataSource getConnectionPool() throws Exception
	{
		if (m_jdbcPool == null)
		{
			   Context initCtx = new InitialContext();
			   Context envCtx = (Context) initCtx.lookup("java:comp/env");
			   String connectionPoolName = getConnectionPoolName();
		       m_jdbcPool = (PooledConnectionDataSource)envCtx.lookup(connectionPoolName);
	    }
	    return m_jdbcPool;
	}

	/**
	 * Only reads the pool's settings and logs them, changing nothing on the pool. Any exception,
	 * including a failed lookup, is logged as a warning.
	 */
	private void configureConnectionPool()
	{
		try {
			PooledConnectionDataSource pool = getConnectionPool();

			logger.info(getConnectionPoolName() + " configured" +
				" to initial: " + pool.getInitialPoolSize() +
				", min: " + pool.getMinPoolSize() +
				", max: " + pool.getMaxPoolSize() +
				", behavior: " + pool.getMaxPoolSizeBehavior() +
				", propertyCycle: " + pool.getPropertyCycle() +
				", maxIdleTime: " + pool.getMaxIdleTime() +
				", loginTimeout: " + pool.getLoginTimeout() +
				", tracing: " + pool.isTracing());
		} catch (Exception e) {
			logger.warn("Exception caught in DB.configureConnectionPool(), e= " + e);
		}
	}


}
