package com.lanvadex.airspeed.db;

import adobe.jdbc.extensions.ExtConnection;
import adobe.jdbcx.sqlserver.SQLServerDataSource;
import adobe.pool.ConnectionPoolMonitor;
import adobe.pool.PooledConnectionDataSource;

import com.adobe.connect.dal.CoreDAL;
import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TemplateUtil;
import com.sun.security.auth.callback.TextCallbackHandler;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps the JNDI data source and connection pool of one named database.
 */
public class DB {
    private static final Logger logger = LogManager.getLogger(DB.class);
    /**
     * SQLState treated by isConnectionFailingOver as the database failing over.
     */
    private static final String DB_CONNECTION_FAILOVER_SQLSTATE = "40001";
    private static final String DB_URL_PARAM_ALTERNATESERVERS = "AlternateServers";
    private static final String DB_URL_PARAM_CONNECTIONRETRYCOUNT = "CONNECTIONRETRYCOUNT";
    private static final String DB_URL_PARAM_CONNECTIONRETRYDELAY = "CONNECTIONRETRYDELAY";
    private static final String DB_URL_PARAM_FAILOVERMODE = "FAILOVERMODE";
    private static final String DB_URL_PARAM_FAILOVERPRECONNECT = "FAILOVERPRECONNECT";
    private static final String DB_URL_PARAM_FAILOVERGRANULARITY = "FAILOVERGRANULARITY";
    private static final String DB_URL_PARAM_ENCRYPTIONMETHOD = "ENCRYPTIONMETHOD";
    private static final String DB_URL_PARAM_VALIDATESERVERCERTIFICATE = "VALIDATESERVERCERTIFICATE";
    private static final String DB_URL_PARAM_MUTISUBNETFAILOVER = "MULTISUBNETFAILOVER";	// 'MULTISUBNETFAILOVER' is not a typo
    
    // database pool names
    public static final String MAIN_DB = "main";
    public static final String SYSTEM_DB = "system";
    public static final String REPORT_DB = "report";
    public static final String BULK_REPORT_DB = "bulkReport";
    public static final String WAREHOUSE_DB = "warehouse";

    private static final List<DB> m_dbs = new LinkedList<>();
    protected static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * This Calendar is shared, is not thread-safe, and is fixed to UTC.
     */
    protected static final Calendar CAL = Calendar.getInstance(UTC);
    private static DBUtilityQueries m_util = null;
    
    private String m_dbName;
    private PooledConnectionDataSource m_jdbcPool = null;
    private SQLServerDataSource m_jdbcDataSource = null;
    private String m_url;

    /**
     * Instantiates a new instance of the database helper class used for
     * performing dynamic database operations. The dbAdapter configuration
     * property is used as the class name of an adapter class that wraps
     * differences between different DBMSs (such as sequence, snapshot an trigger
     * management etc).
     * 
     * @throws Exception
     */
    public static void initUtilityQueries() throws Exception {
        // ConfigProperty.dbAdapter must name a class with a no-argument constructor that
        // implements DBUtilityQueries. Until this runs, getUtilityQueries returns null.
        Class adapter = Class.forName(ConfigProperty.dbAdapter);
        m_util = (DBUtilityQueries) adapter.newInstance();
    }

    /**
     * Returns the database helper class used for performing database operations.
     * 
     * @return DBUtilityQueries object
     */
    public static DBUtilityQueries getUtilityQueries() {
        return m_util;
    }

    /**
     * Primary constructor for the DB object.
     * 
     * @param url - the url for JDBC driver to be used for connection (schema =
     *            (jdbc, mssql, etc))
     */
    public DB(String url) {
        this(url, MAIN_DB);
    }

    /**
     * Secondary constructor for the DB object.
     * 
     * @param url - the url for JDBC driver to be used for connection (schema =
     *            (jdbc, mssql, etc))
     * @param poolName - name of the pool (system, report, etc)
     */
    public DB(String url, String poolName) {
        // The name must be set before configuring, since the JNDI names "ds/<name>" and
        // "pool/<name>Pool" derive from it. The instance is registered even if configuration
        // failed.
        setDBName(poolName);
        setURL(url);
        configureDataSource();
        configureConnectionPool();
        m_dbs.add(this);
    }

    /**
     * Destructor...closes the connection pool.
     */
    public void destroy() {
        try {
            PooledConnectionDataSource pool = getConnectionPool();
            pool.close();
        } catch (Exception e) {
            logger.error("DB.destroy(), exception caught: " + e);
        } finally {
            m_dbs.remove(this);
        }
    }

    /**
     * Class method that destroys all DB objects. This method should be called
     * during system shutdown. It also de-registers the configured JDBC driver
     * when shutting down.
     * 
     * @param shuttingDown - set to true if the system is shutting down. Set to
     *        false if called part way through system startup.
     */
    public static synchronized void destroyAll(boolean shuttingDown) {
        // Database sequences are only reset when the system is not shutting down.
        if (!shuttingDown) {
            CoreDAL.resetSequences();
        }

        // The outer loop exists because destroy() removes from m_dbs during iteration. A DB is
        // removed even if its pool close throws, so this loop ends once every DB was destroyed.
        while (m_dbs.size() > 0) {
            try {

                Iterator<DB> i = m_dbs.iterator();
                while (i.hasNext()) {
                    i.next().destroy();
                }
            } catch (ConcurrentModificationException e) {
                // destroy() removes entries from m_dbs while iterating;
                // just try again until the list is empty.
            }
        }

        // no need to keep the drivers around if we're not running anymore.
        if (shuttingDown) {
            Enumeration<Driver> drivers = DriverManager.getDrivers();
            while (drivers.hasMoreElements()) {
                Driver driver = (Driver) drivers.nextElement();
                try {
                    if (ConfigProperty.dbDriver.equalsIgnoreCase(driver.getClass().getName())) {
                        DriverManager.deregisterDriver(driver);
                        logger.info("Deregistering jdbc driver: " + driver);
                        break;
                    }

                } catch (SQLException e) {
                    logger.error("DB.destroyAll(), exception caught: " + e);
                }
            }
        }

    }

    /**
     * Does not drain any connections; always reports zero.
     * 
     * @param numConnections - # of connections to drain
     * @return int # of connections drained (always 0)
     */
    public synchronized int drainConnectionPool(int numConnections) {
        int connectionsDrained = 0;

        // return drained connection count
        return connectionsDrained;
    }

    /**
     * Does not fill the connection pool; always reports zero.
     * 
     * @param numConnections - # of connections to fill
     * @return int # of connections filled (always 0)
     */
    public synchronized int fillConnectionPool(int numConnections) {
        int connectionsFilled = 0;

        // return filled connection count
        return connectionsFilled;
    }

    public void setURL(String url) {
        m_url = url;
    }

    public String getURL() {
        return m_url;
    }

    public void setDBName(String dbName) {
        m_dbName = dbName;
    }

    public String getDBName() {
        return m_dbName;
    }

    /**
     * Return the external name used for this database. Equivalent to the SQL
     * Server name used to identify the database.
     * 
     * @return externalDbName - The database name configured on the data source.
     * @throws Exception
     */
    protected String getExternalDBName() throws Exception {
        return getDataSource().getDatabaseName();
    }

    /**
     * Creates a new database connection, retrying on failure as decided by
     * retryConnection().
     * 
     * @param key - not used
     * @return DBConnection - a database connection
     */
    public DBConnection getConnection(Object key) throws Exception {
        int retries = 0;
        DBConnection con = null;
        while (con == null) {
            try {
                con = new DBConnection(this);
            } catch (Throwable e) {
                if(retryConnection(e, retries)) {
                    retries++;
                    // con is still null after a failed constructor, so this close never runs on
                    // that path.
                    if(con != null) {
                        con.close();
                        con = null;
                    }
                } else {
                    logger.error("Connection cannot be created. Reason: " + e.getMessage(), e);
                    logger.info(retries + " consecutive attempts to created connection failed");
                    throw new StatusException.InternalError(e);
                }
            }
        }
        return con;
    }
    
    /**
     * Retries while retryCount is below ConfigProperty.dbMaxConnectionRetryCount. With a limit of
     * 3, failures 0, 1 and 2 are retried and the fourth failure fails.
     */
    private boolean retryConnection(Throwable e, int retryCount) {
        boolean retry = false;
        
        if (retryCount < ConfigProperty.dbMaxConnectionRetryCount) {
            retry = true;
        }
        
        if (e instanceof SQLException) {
            SQLException sqle = (SQLException)e;
            
            logger.warn("SQLException caught in DB.getConnection(), e=" + sqle + ", SQLState: " + sqle.getSQLState() + ", errorCode: " + sqle.getErrorCode() + (retry ? ", retrying" : ", failing"));
            try {
                // A failing-over MAIN_DB or SYSTEM_DB connection is always retried
                if (isConnectionFailingOver(sqle)) {
                    logger.info("DB.getConnection(), detected " + m_dbName + " DB failover ");
                    // main DB or system DB encountering connection "failover"
                    if (m_dbName.equalsIgnoreCase(MAIN_DB) || m_dbName.equalsIgnoreCase(SYSTEM_DB)) {
                        retry = true;
                    }
                }
            } catch (Exception e1) { }
        } else {
            logger.warn("Exception caught in DB.getConnection(), e=" + e + (retry ? ", retrying" : ", failing"));
        }
        return retry;
    }
    
    /**
     * Compares only the SQLState. A null state counts as not failing over.
     */
    private boolean isConnectionFailingOver(SQLException sqle) {
        boolean isDBFailingOver = false;
        
        // SQLState 40001 is treated as the database failing over.
        String sqlState = sqle.getSQLState();
        if (sqlState != null) {
            isDBFailingOver = DB_CONNECTION_FAILOVER_SQLSTATE.equalsIgnoreCase(sqlState);
        }        
        return isDBFailingOver;
    }


    /**
     * Returns a connection to the pool.
     * 
     * @param c - database connection.
     */
    public void returnConnection(DBConnection c) throws SQLException {
        c.close();
    }

    /**
     * Chooses the per-pool network timeout in seconds by pool name. An unknown name falls back to
     * the main-pool value with a warning.
     */
    public int getNetworkTimeout() {
        int result = 0;

        switch (m_dbName) {
        case DB.MAIN_DB:
            result = ConfigProperty.dbNetworkTimeout;
            break;
        case DB.SYSTEM_DB:
            result = ConfigProperty.dbNetworkTimeoutSystem;
            break;
        case DB.REPORT_DB:
            result = ConfigProperty.dbNetworkTimeoutReport;
            break;
        case DB.BULK_REPORT_DB:
            result = ConfigProperty.dbNetworkTimeoutBulk;
            break;
        case DB.WAREHOUSE_DB:
            result = ConfigProperty.dbNetworkTimeoutDw;
            break;
        default:
            result = ConfigProperty.dbNetworkTimeout;
            logger.warn("Connection pool network timeout not available. Falling back to MAIN_DB pool network timeout value");
            break;
        }

        return result;
    }

    /**
     * Obtains a raw connection from the JNDI pool, through a Kerberos login when the data source's
     * authentication method is "kerberos" or "auto". It then sets the driver network timeout on
     * the result.
     */
    protected Connection getJDBCConnection() throws Exception {

        Connection connection;
        if (logger.isDebugEnabled())
            logger.debug("m_jdbcDataSource.getAuthenticationMethod() = " + getDataSource().getAuthenticationMethod());

        if (getDataSource().getAuthenticationMethod().equals("kerberos")
                || getDataSource().getAuthenticationMethod().equals("auto")) {
            /*
             * Log in through the "KerberosAuth" login configuration entry and
             * obtain the pooled connection as the authenticated Subject.
             */
            LoginContext lc = null;
            try {
                lc = new LoginContext("KerberosAuth", new TextCallbackHandler());

            } catch (Exception Ex) {
                logger.warn("Kerberos: unable to create LoginContext, e= " + Ex);
                throw Ex;

            }

            Subject subject = null;
            try {
                // Attempt authentication
                lc.login();

                // Get authenticated Subject
                subject = lc.getSubject();
            } catch (Exception Ex) {
                logger.warn("Kerberos: Login failed, e= " + Ex);
                throw Ex;

            }

            // The pool connection is opened as the logged-in Subject so the driver can use its
            // credentials. A failure inside run() is logged and rethrown.
            connection = (Connection) (Subject.doAs(subject, new PrivilegedExceptionAction<Object>() {
                public Object run() throws Exception {
                    Connection conn = null;
                    try {
                        conn = getConnectionPool().getConnection();
                        return conn;
                    } catch (Exception Ex) {
                        logger.warn("Kerberos: unable to connect to DB, e= " + Ex);
                        throw Ex;
                    }
                }
            }));
        } else {
            // no kerberos
            connection = getConnectionPool().getConnection();

        }

        if (connection instanceof ExtEmbeddedConnection) {
            ExtEmbeddedConnection embeddedCon = (ExtEmbeddedConnection) connection;
            embeddedCon.unlock("UNLOCK_CODE_PLACEHOLDER");
        }

        if (connection instanceof ExtConnection) {
            // ConfigProperty values are in seconds and setNetworkTimeout takes milliseconds. For
            // example, 60 becomes 60000.
            int timeout = getNetworkTimeout() * 1000; // set network
            // timeout based on ConfigProperty setting (converting to ms)
            ExtConnection extConnection = (ExtConnection) connection;
            extConnection.setNetworkTimeout(timeout);
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Network timeout for database %s has been set to %d ms", m_dbName, timeout));
            }
        }

        return connection;
    }

    @Override
    public String toString() {
        return getConnectionPoolState();
    }

    public String getConnectionPoolState() {
        String free = "unknown";
        String busy = "unknown";

        try {
            PooledConnectionDataSource pool = getConnectionPool();
            if (pool != null) {
                SQLServerDataSource dataSource = getDataSource();
                if (dataSource != null) {
                    // The monitor is looked up under "<name>Pool-<user>". For example, the main
                    // pool with user "app" gives "mainPool-app". Both counts stay "unknown" if
                    // anything is missing or throws.
                    ConnectionPoolMonitor monitor = PooledConnectionDataSource.getMonitor(m_dbName + "Pool" + "-" + dataSource.getUser());
                    if (monitor != null) {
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

    //
    // private helper methods
    //
    private String getDataSourceName() {
        return "ds/" + m_dbName;
    }

    private String getConnectionPoolName() {
        return "pool/" + m_dbName + "Pool";
    }

    // look-up the m_jdbcPool from JNDI
    private PooledConnectionDataSource getConnectionPool() throws Exception {
        if (m_jdbcPool == null) {
            Context initCtx = new InitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            String connectionPoolName = getConnectionPoolName();
            m_jdbcPool = (PooledConnectionDataSource) envCtx.lookup(connectionPoolName);
        }
        return m_jdbcPool;
    }

    private SQLServerDataSource getDataSource() throws Exception {
        if (m_jdbcDataSource == null) {
            Context initCtx = new InitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            m_jdbcDataSource = (SQLServerDataSource) envCtx.lookup(getDataSourceName());
        }
        return m_jdbcDataSource;
    }

    private void configureConnectionPool() {
        try {
            PooledConnectionDataSource pool = getConnectionPool();
            logger.info(getConnectionPoolName() + " configured to initial: " + pool.getInitialPoolSize() + ", min: "
                    + pool.getMinPoolSize() + ", max: " + pool.getMaxPoolSize() + ", behavior: "
                    + pool.getMaxPoolSizeBehavior() + ", propertyCycle: " + pool.getPropertyCycle() + ", maxIdleTime: "
                    + pool.getMaxIdleTime() + ", loginTimeout: " + pool.getLoginTimeout() + ", tracing: "
                    + pool.isTracing());

        } catch (Exception e) {
            logger.warn("Exception caught in DB.configureConnectionPool(), e= " + e);
        }
    }

    /**
     * Pushes the URL settings and configuration values into the JNDI data source before the pool
     * is first used. Any failure, including a malformed URL or a non-numeric port, is only logged.
     * The DB object is still created and registered.
     */
    private void configureDataSource() {
        try {
            String dsName = getDataSourceName();
            SQLServerDataSource ds = getDataSource();
            // Every pooled connection runs this on creation. ConfigProperty.dbLockTimeout is in
            // seconds and LOCK_TIMEOUT takes milliseconds, so 30 becomes "SET LOCK_TIMEOUT 30000".
            String initializationString = "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED" + "; SET ROWCOUNT 0"
                    + "; SET ANSI_WARNINGS OFF" + "; SET ARITHIGNORE ON" +
                    "; SET ARITHABORT OFF" + "; SET LANGUAGE us_english" + "; SET LOCK_TIMEOUT "
                    + (1000 * ConfigProperty.dbLockTimeout) + (ConfigProperty.dbStatsIO ? "; SET STATISTICS IO ON" : "");

            // Placeholders in the configured URL are filled from the property map before parsing.
            String dbUrl = TemplateUtil.formatDetails(getURL(), ConfigProperty.propertyMap);
            Map<String, String> dbParams = parseDBUrl(dbUrl);

            ds.setServerName(dbParams.get("DB_HOST"));
            ds.setPortNumber(Integer.parseInt(dbParams.get("DB_PORT")));
            ds.setDatabaseName(dbParams.get("DATABASENAME"));
            ds.setUser(dbParams.get("USER"));
            ds.setPassword(dbParams.get("PASSWORD"));
            ds.setLoginTimeout(ConfigProperty.dbLoginTimeout); // the
                                                               // number of seconds to
                                                               // wait for a login
                                                               // attempt to the DB to
                                                               // complete, before timing out
                                                               // and failing the login attempt.

            // Set authentication method
            if (dbParams.get("AUTHENTICATIONMETHOD") != null ){
                ds.setAuthenticationMethod(dbParams.get("AUTHENTICATIONMETHOD"));
            } else {
                ds.setAuthenticationMethod(ConfigProperty.jdbcDefaultAuth);
            }

            ds.setInitializationString(initializationString);
            ds.setMaxPooledStatements(ConfigProperty.dbPoolStatementLimit);

            // set optional settings, mostly default value, except if set explicitly from the URL

            if (dbParams.containsKey(DB_URL_PARAM_ALTERNATESERVERS)) {
                ds.setAlternateServers(dbParams.get(DB_URL_PARAM_ALTERNATESERVERS));
            }

            if (dbParams.containsKey(DB_URL_PARAM_CONNECTIONRETRYCOUNT)) {
                ds.setConnectionRetryCount(Integer.parseInt(dbParams.get(DB_URL_PARAM_CONNECTIONRETRYCOUNT)));
            }

            if (dbParams.containsKey(DB_URL_PARAM_CONNECTIONRETRYDELAY)) {
                ds.setConnectionRetryDelay(Integer.parseInt(dbParams.get(DB_URL_PARAM_CONNECTIONRETRYDELAY)));
            }

            if (dbParams.containsKey(DB_URL_PARAM_FAILOVERMODE)) {
                ds.setFailoverMode(dbParams.get(DB_URL_PARAM_FAILOVERMODE));
            }

            if (dbParams.containsKey(DB_URL_PARAM_FAILOVERPRECONNECT)) {
                ds.setFailoverPreconnect(Boolean.parseBoolean(dbParams.get(DB_URL_PARAM_FAILOVERPRECONNECT)));
            }

            if (dbParams.containsKey(DB_URL_PARAM_FAILOVERGRANULARITY)) {
                ds.setFailoverGranularity(dbParams.get(DB_URL_PARAM_FAILOVERGRANULARITY));
            }

            if (dbParams.containsKey(DB_URL_PARAM_ENCRYPTIONMETHOD)) {
                ds.setEncryptionMethod(dbParams.get(DB_URL_PARAM_ENCRYPTIONMETHOD));
            }

            if (dbParams.containsKey(DB_URL_PARAM_VALIDATESERVERCERTIFICATE)) {
                ds.setValidateServerCertificate(Boolean.parseBoolean(dbParams.get(DB_URL_PARAM_VALIDATESERVERCERTIFICATE)));
            }

            if (dbParams.containsKey(DB_URL_PARAM_MUTISUBNETFAILOVER)) {
                ds.setMultiSubnetFailover(Boolean.parseBoolean(dbParams.get(DB_URL_PARAM_MUTISUBNETFAILOVER)));
            }
            
            // The password is masked in this log line.
            logger.info(dsName + " configured to host: " + ds.getServerName() + ", port: " + ds.getPortNumber()
                    + ", dbName: " + ds.getDatabaseName() + ", dbUser: " + ds.getUser() + ", authMode: "
                    + ds.getAuthenticationMethod() + ", dbPswd: #######" + ", maxPooledStatements: "
                    + ds.getMaxPooledStatements() + ", networkTimeout: " + this.getNetworkTimeout() + ", pingTimeout: "
                    + ConfigProperty.dbPingTimeout + ", loginTimeout: " + ConfigProperty.dbLoginTimeout
                    + ", alternateServers: " + ds.getAlternateServers() + ", connectionRetryCount: "
                    + ds.getConnectionRetryCount() + ", connectionRetryDelay: " + ds.getConnectionRetryDelay()
                    + ", multiSubnetFailover: " + ds.getMultiSubnetFailover() + ", failoverMode: "
                    + ds.getFailoverMode() + ", failoverPreconnect: " + ds.getFailoverPreconnect()
                    + ", failoverGranularity: " + ds.getFailoverGranularity() + ", encryptionMethod: "
                    + ds.getEncryptionMethod() + ", validateServerCertificate: " + ds.getValidateServerCertificate()
                    + ", initStr: " + ds.getInitializationString() );
        } catch (Exception e) {
            logger.warn("Exception caught in DB.configureDataSource(), e= " + e);
        }
    }
    
    /**
     * Splits a connection URL of the form "jdbc:...//host:port;Key=value;..." into a map. The URL
     * must contain "//", a ';' after the host, and "host:port" between them. Otherwise substring,
     * split or index access throws, and configureDataSource catches and logs it. Keys from the
     * Key=value part are upper-cased. Host and port are stored under DB_HOST and DB_PORT.
     */
    private static Map<String, String>  parseDBUrl(String dbUrl) {
        Map<String, String> params = new HashMap<>();
        int i, j;
        
        // retrieve host name and port number
        i = dbUrl.indexOf("//");
        j = dbUrl.indexOf(';');
        String sub = dbUrl.substring(i + 2, j);
        String [] strs = sub.split(":");
        params.put("DB_HOST", strs[0]);
        params.put("DB_PORT", strs[1]);
        
        // Parse to check for AlternateServers(....) otherwise if not present, it will
        // be split incorrectly below
        String sub2 = dbUrl.substring(j + 1);
        // The AlternateServers value holds ';' and '=' inside its parentheses, so it is pulled out
        // before the generic split. It is stored under its mixed-case constant, which is the key
        // configureDataSource checks. This match is case-sensitive.
        i = sub2.indexOf(DB_URL_PARAM_ALTERNATESERVERS);
        if (i >= 0) {   
            int k = sub2.indexOf('(', i);
            j = sub2.indexOf(')', i);
            // For example, "AlternateServers=(h2:1433,h3:1433);User=u" stores "h2:1433,h3:1433"
            // and leaves "User=u" for the split below.
            String altServers = sub2.substring(k + 1, j);
            params.put(DB_URL_PARAM_ALTERNATESERVERS, altServers);
            // skip ")" and the following ";" if there is one
            sub2 = sub2.substring(0, i) + sub2.substring(Math.min(j + 2, sub2.length()));
        }
        
        strs = sub2.split(";");
        for (int k = 0; k < strs.length; k++) {
            // A piece without '=' (such as an empty piece from ";;") is logged and ignored, not
            // stored.
            String [] strs2 = strs[k].split("=", 2);        // Split by =, limit prefix to 2 so with "password=<...db password...>" constant does not get results in more than 2 substrings
            if (strs2.length == 2) {
                // Keys are upper-cased, so lookups elsewhere must use upper-case names such as
                // "DB_PORT" or "USER". A later duplicate key overwrites an earlier one.
                params.put(strs2[0].toUpperCase(), strs2[1]);
            }
            else {
                String param = strs2.length > 0 ? strs2[0] : "null";
                logger.warn("DB.parseDBUrl(), invalid configuration for parameter: " + param);
            }
        }
        
        return params;
    }
}
