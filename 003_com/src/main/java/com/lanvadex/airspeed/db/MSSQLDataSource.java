/*
 * Wraps a SQL Server data source obtained through JNDI under java:comp/env and created the first
 * time a getter needs it. initDataSource performs the lookup, then configureDataSource fills the
 * object from the data source URL. The URL's placeholders are resolved from the config properties,
 * and its parsed keys supply host, port, credentials, authentication and optional failover and
 * encryption settings. Any failure leaves the field null, so getMSSQLDataSource retries
 * initialization on each call before giving up with an IllegalStateException. The three overridden
 * getters read their answers straight from the configured data source.
 */
package com.lanvadex.airspeed.db;

import adobe.jdbcx.sqlserver.SQLServerDataSource;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TemplateUtil;

import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MSSQLDataSource extends BaseDataSource {
    private static final Logger logger = LogManager.getLogger(MSSQLDataSource.class);
    /**
     * Null until a JNDI lookup and configuration both succeed; configureDataSource resets it to
     * null on any error.
     */
    private SQLServerDataSource m_jdbcMSSQLDataSource = null;

    /**
     * Creates a new MSSQL data source object.
     *
     */
    public MSSQLDataSource(String poolname, String dburl) {
        super(poolname, dburl);
    }

    /**
     * Each call made while the field is null repeats the JNDI lookup, so a data source that was
     * unavailable earlier can still be picked up later.
     */
    protected SQLServerDataSource getMSSQLDataSource() throws Exception {
        if(m_jdbcMSSQLDataSource==null) {
            initDataSource();
        }
        if(m_jdbcMSSQLDataSource==null) {
            throw new IllegalStateException("Data source " + getDataSourceName() + " is not available");
        }
        return m_jdbcMSSQLDataSource;
    }

    @Override
    public void initDataSource() {
        // If the JNDI lookup or cast fails, the error is logged and the field stays null, so
        // getMSSQLDataSource throws an IllegalStateException.
        if(m_jdbcMSSQLDataSource==null) {
            try  {
                Context initCtx = new InitialContext();
                Context envCtx = (Context) initCtx.lookup("java:comp/env");
                m_jdbcMSSQLDataSource=(SQLServerDataSource)envCtx.lookup(getDataSourceName());
                configureDataSource();
            } catch (Exception ex) {
                logger.error("Unable to initialize data source " + getDataSourceName(), ex);
            }
        }
    }
    
    @Override
    protected void configureDataSource() {
        try {
            String dsName = getDataSourceName();
            // Sent on each new connection. SET LOCK_TIMEOUT takes milliseconds, so the configured
            // value is multiplied by 1000: dbLockTimeout 30 yields SET LOCK_TIMEOUT 30000. The
            // STATISTICS IO clause carries its own leading semicolon and is appended only when
            // dbStatsIO is on.
            String initializationString = "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED;"
            + " SET ROWCOUNT 0;"
            + " SET ANSI_WARNINGS OFF;"
            + " SET ARITHIGNORE ON;"
            + " SET ARITHABORT OFF;"
            + " SET LANGUAGE us_english;"
            + " SET LOCK_TIMEOUT " + ConfigProperty.dbLockTimeout*1000
            + ((ConfigProperty.dbStatsIO) ? "; SET STATISTICS IO ON" : "");

            // Placeholders in the URL are filled from the config properties before parsing; a
            // missing or non-numeric DB_PORT makes parseInt throw, and the partly configured data
            // source is then discarded.
            String dbUrl = TemplateUtil.formatDetails(m_url, ConfigProperty.propertyMap); 
            Map<String, String> dbParams = parseDBUrl(dbUrl);

            // Host, database name, user and password are applied whether or not their keys were
            // parsed; an absent key passes null to the setter.
            m_jdbcMSSQLDataSource.setServerName(dbParams.get("DB_HOST"));
            // This will explicitely set the port and process this over instance name.
            m_jdbcMSSQLDataSource.setPortNumber(Integer.parseInt(dbParams.get("DB_PORT")));
            m_jdbcMSSQLDataSource.setDatabaseName(dbParams.get("DATABASENAME"));
            m_jdbcMSSQLDataSource.setUser(dbParams.get("USER"));
            m_jdbcMSSQLDataSource.setPassword(dbParams.get("PASSWORD"));
            m_jdbcMSSQLDataSource.setLoginTimeout(ConfigProperty.dbLoginTimeout);
            // Set authentication method, if not available use the default method.
            if(dbParams.get("AUTHENTICATIONMETHOD") != null) {
                m_jdbcMSSQLDataSource.setAuthenticationMethod(dbParams.get("AUTHENTICATIONMETHOD"));
            }
            else {
                m_jdbcMSSQLDataSource.setAuthenticationMethod(ConfigProperty.jdbcDefaultAuth);
            }
            m_jdbcMSSQLDataSource.setInitializationString(initializationString);
            m_jdbcMSSQLDataSource.setMaxPooledStatements(ConfigProperty.dbPoolStatementLimit);

            // Set Always On AG configurations here.
            if (dbParams.containsKey("APPLICATIONINTENT")) {
                m_jdbcMSSQLDataSource.setApplicationIntent(dbParams.get("APPLICATIONINTENT"));
            }

            // Each optional setting is applied only when its key is present. This key is matched
            // in mixed case, unlike the other upper-case keys, so parseDBUrl must produce it in
            // exactly that form.
            if (dbParams.containsKey("AlternateServers")) {
                m_jdbcMSSQLDataSource.setAlternateServers(dbParams.get("AlternateServers"));
            }

            // Retry count and delay are parsed as integers, so a non-numeric value aborts the
            // whole configuration through the catch below.
            if (dbParams.containsKey("CONNECTIONRETRYCOUNT")) {
                m_jdbcMSSQLDataSource.setConnectionRetryCount(Integer.parseInt(dbParams.get("CONNECTIONRETRYCOUNT")));
            }

            if (dbParams.containsKey("CONNECTIONRETRYDELAY")) {
                m_jdbcMSSQLDataSource.setConnectionRetryDelay(Integer.parseInt(dbParams.get("CONNECTIONRETRYDELAY")));
            }

            if (dbParams.containsKey("FAILOVERMODE")) {
                m_jdbcMSSQLDataSource.setFailoverMode(dbParams.get("FAILOVERMODE"));
            }

            if (dbParams.containsKey("FAILOVERPRECONNECT")) {
                // Boolean.parseBoolean yields true only for the text true, in any case; other
                // values such as yes or 1 set false.
                m_jdbcMSSQLDataSource.setFailoverPreconnect(Boolean.parseBoolean(dbParams.get("FAILOVERPRECONNECT")));
            }

            if (dbParams.containsKey("FAILOVERGRANULARITY")) {
                m_jdbcMSSQLDataSource.setFailoverGranularity(dbParams.get("FAILOVERGRANULARITY"));
            }

            if (dbParams.containsKey("ENCRYPTIONMETHOD")) {
                m_jdbcMSSQLDataSource.setEncryptionMethod(dbParams.get("ENCRYPTIONMETHOD"));
            }

            if (dbParams.containsKey("VALIDATESERVERCERTIFICATE")) {
                m_jdbcMSSQLDataSource.setValidateServerCertificate(Boolean.parseBoolean(dbParams.get("VALIDATESERVERCERTIFICATE")));
            }

            if (dbParams.containsKey("MULTISUBNETFAILOVER")) {
                m_jdbcMSSQLDataSource.setMultiSubnetFailover(Boolean.parseBoolean(dbParams.get("MULTISUBNETFAILOVER")));
            }

            // Each value is read back from the data source, so the log shows what was actually
            // applied; the password is shown only as a fixed mask.
            logger.info(dsName +" configured to host: " + m_jdbcMSSQLDataSource.getServerName() 
                    + ", port: " + m_jdbcMSSQLDataSource.getPortNumber()
                    + ", dbName: " + m_jdbcMSSQLDataSource.getDatabaseName() 
                    + ", dbUser: " + m_jdbcMSSQLDataSource.getUser() 
                    + ", authMode: " + m_jdbcMSSQLDataSource.getAuthenticationMethod() 
                    + ", dbPswd: #######"
                    + ", maxPooledStatements: " + m_jdbcMSSQLDataSource.getMaxPooledStatements()
                    + ", networkTimeout: " + getNetworkTimeout()
                    + ", pingTimeout: " + ConfigProperty.dbPingTimeout
                    + ", loginTimeout: " + ConfigProperty.dbLoginTimeout
                    + ", alternateServers: " + m_jdbcMSSQLDataSource.getAlternateServers()
                    + ", connectionRetryCount: " + m_jdbcMSSQLDataSource.getConnectionRetryCount()
                    + ", connectionRetryDelay: " + m_jdbcMSSQLDataSource.getConnectionRetryDelay()
                    + ", multiSubnetFailover: " + m_jdbcMSSQLDataSource.getMultiSubnetFailover()
                    + ", failoverMode: " + m_jdbcMSSQLDataSource.getFailoverMode()
                    + ", failoverPreconnect: " + m_jdbcMSSQLDataSource.getFailoverPreconnect()
                    + ", failoverGranularity: " + m_jdbcMSSQLDataSource.getFailoverGranularity()
                    + ", encryptionMethod: " + m_jdbcMSSQLDataSource.getEncryptionMethod()
                    + ", validateServerCertificate: " + m_jdbcMSSQLDataSource.getValidateServerCertificate()
                    + ", applicationIntent: " + m_jdbcMSSQLDataSource.getApplicationIntent()
                    + ", initStr: " + m_jdbcMSSQLDataSource.getInitializationString());
        } catch (Exception e) {
            // Any failure is logged as a warning and the partly configured data source discarded.
            m_jdbcMSSQLDataSource = null;
            logger.warn("Exception caught in DB.configureDataSource(), e= "+ e, e);
        }
    }

    /**
     * Like the two getters below, this triggers lazy initialization and throws
     * IllegalStateException if the data source still cannot be configured.
     */
    @Override
    protected String getExternalDBName() throws Exception {
        return getMSSQLDataSource().getDatabaseName();
    }

    @Override
    protected String getAuthenticationMethod() throws Exception {
        return getMSSQLDataSource().getAuthenticationMethod();
    }

    @Override
    protected String getUser() throws Exception {
        return getMSSQLDataSource().getUser();
    }
}
