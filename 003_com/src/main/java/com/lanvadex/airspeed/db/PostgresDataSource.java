/*
 * Provides a PostgreSQL data source looked up through JNDI under java:comp/env, created on first
 * need. It is configured from the data source URL after the URL's placeholders are filled from the
 * config properties. initDataSource does the lookup and hands over to configureDataSource, which
 * sets connection, session and optional failover and encryption settings; on failure the field is
 * reset to null. getPostgreSQLDataSource repeats initialization while the field is null and throws
 * a plain Exception if it still fails. The three overridden getters read their values through it.
 */
package com.lanvadex.airspeed.db;

import adobe.jdbcx.postgresql.PostgreSQLDataSource;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TemplateUtil;

import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PostgresDataSource extends BaseDataSource {
	
	private static final Logger logger = LogManager.getLogger(PostgresDataSource.class);

	
	/**
	 * Non-null only after a successful lookup and configuration.
	 */
	private PostgreSQLDataSource m_jdbcPostgreSQLDataSource = null;
	
	public PostgresDataSource(String poolname,String dburl) {
		super(poolname, dburl);
	}	

	/**
	 * Called by every getter. While the field is null each call retries the JNDI lookup, so a
	 * later call may succeed after an earlier failure.
	 */
	protected PostgreSQLDataSource getPostgreSQLDataSource() throws Exception {
	    if(m_jdbcPostgreSQLDataSource==null) {
		   initDataSource();
		}
	    if(m_jdbcPostgreSQLDataSource==null) {
		   throw new Exception("Unable to initialize data source");
		}
		return m_jdbcPostgreSQLDataSource;
	}
	
	@Override
	public void initDataSource(){
		// If the lookup fails, the error is logged and the field stays null, so the getters
		// below report that the data source could not be initialized.
		if(m_jdbcPostgreSQLDataSource==null){
			try {              
				Context initCtx    = new InitialContext();
				Context envCtx     = (Context) initCtx.lookup("java:comp/env");
				m_jdbcPostgreSQLDataSource = (PostgreSQLDataSource) envCtx.lookup(getDataSourceName());
				configureDataSource();
			} catch (Exception ex){
				m_jdbcPostgreSQLDataSource = null;
				logger.error("Unable to initialize data source", ex);
			}
		}		
	}

    @Override
    protected void configureDataSource() {
        try {
            String dsName = getDataSourceName();
            // Run on each new connection. PostgreSQL reads a lock_timeout without a unit as
            // milliseconds, hence dbLockTimeout times 1000: a value of 5 becomes SET lock_timeout
            // TO 5000.
            String initializationString = "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED;"
                + " SET lc_messages TO 'en_US.UTF-8'" + "; SET lock_timeout TO "
                + ConfigProperty.dbLockTimeout*1000;

            // A non-blank dbOwner is placed ahead of public in the search path, so unqualified
            // names resolve in that schema first; owner app gives SET search_path TO app,public.
            if (!StringUtils.isBlank(ConfigProperty.dbOwner)) {
                initializationString = initializationString + ";" + "SET search_path TO "+ ConfigProperty.dbOwner + ",public";
            }

            String dbUrl = TemplateUtil.formatDetails(m_url, ConfigProperty.propertyMap); 
            Map<String, String> dbParams = parseDBUrl(dbUrl);

            m_jdbcPostgreSQLDataSource.setServerName(dbParams.get("DB_HOST"));
            // A missing or non-numeric port makes parseInt throw, and the catch below discards the
            // partly configured data source.
            m_jdbcPostgreSQLDataSource.setPortNumber(Integer.parseInt(dbParams.get("DB_PORT")));
            m_jdbcPostgreSQLDataSource.setDatabaseName(dbParams.get("DATABASENAME"));
            m_jdbcPostgreSQLDataSource.setUser(dbParams.get("USER"));
            m_jdbcPostgreSQLDataSource.setPassword(dbParams.get("PASSWORD"));
            m_jdbcPostgreSQLDataSource.setLoginTimeout(ConfigProperty.dbLoginTimeout);
            // An authentication method supplied in the URL wins; otherwise the configured default
            // is used.
            if(dbParams.get("AUTHENTICATIONMETHOD") != null) {
                m_jdbcPostgreSQLDataSource.setAuthenticationMethod(dbParams.get("AUTHENTICATIONMETHOD"));
            }
            else {
                m_jdbcPostgreSQLDataSource.setAuthenticationMethod(ConfigProperty.jdbcDefaultAuth);
            }

            m_jdbcPostgreSQLDataSource.setInitializationString(initializationString);
            m_jdbcPostgreSQLDataSource.setMaxPooledStatements(ConfigProperty.dbPoolStatementLimit);

            // Optional settings are applied only when their key appears in the parsed URL. Unlike
            // the SQL Server data source, there are no application-intent or multi-subnet options
            // here.
            if (dbParams.containsKey("AlternateServers")) {
                m_jdbcPostgreSQLDataSource.setAlternateServers(dbParams.get("AlternateServers"));
            }

            if (dbParams.containsKey("CONNECTIONRETRYCOUNT")) {
                // A non-numeric count or delay throws, and the catch discards the whole
                // configuration.
                m_jdbcPostgreSQLDataSource.setConnectionRetryCount(Integer.parseInt(dbParams.get("CONNECTIONRETRYCOUNT")));
            }

            if (dbParams.containsKey("CONNECTIONRETRYDELAY")) {
                m_jdbcPostgreSQLDataSource.setConnectionRetryDelay(Integer.parseInt(dbParams.get("CONNECTIONRETRYDELAY")));
            }

            if (dbParams.containsKey("FAILOVERMODE")) {
                m_jdbcPostgreSQLDataSource.setFailoverMode(dbParams.get("FAILOVERMODE"));
            }

            if (dbParams.containsKey("FAILOVERPRECONNECT")) {
                // parseBoolean gives true only for true, ignoring case; any other text sets false.
                m_jdbcPostgreSQLDataSource.setFailoverPreconnect(Boolean.parseBoolean(dbParams.get("FAILOVERPRECONNECT")));
            }

            if (dbParams.containsKey("FAILOVERGRANULARITY")) {
                m_jdbcPostgreSQLDataSource.setFailoverGranularity(dbParams.get("FAILOVERGRANULARITY"));
            }

            if (dbParams.containsKey("ENCRYPTIONMETHOD")) {
                m_jdbcPostgreSQLDataSource.setEncryptionMethod(dbParams.get("ENCRYPTIONMETHOD"));
            }

            if (dbParams.containsKey("VALIDATESERVERCERTIFICATE")) {
                m_jdbcPostgreSQLDataSource.setValidateServerCertificate(Boolean.parseBoolean(dbParams.get("VALIDATESERVERCERTIFICATE")));
            }

            // Values are read back from the configured source, and the password is logged only as
            // a fixed mask.
            logger.info(dsName +" configured to host: " + m_jdbcPostgreSQLDataSource.getServerName()
                    + ", port: " + m_jdbcPostgreSQLDataSource.getPortNumber()
                    + ", dbName: " + m_jdbcPostgreSQLDataSource.getDatabaseName()
                    + ", dbUser: " + m_jdbcPostgreSQLDataSource.getUser()
                    + ", authMode: " + m_jdbcPostgreSQLDataSource.getAuthenticationMethod()
                    + ", dbPswd: #######"
                    + ", maxPooledStatements: " + m_jdbcPostgreSQLDataSource.getMaxPooledStatements()
                    + ", networkTimeout: " + getNetworkTimeout()
                    + ", pingTimeout: " + ConfigProperty.dbPingTimeout
                    + ", loginTimeout: " + ConfigProperty.dbLoginTimeout      
                    + ", alternateServers: " + m_jdbcPostgreSQLDataSource.getAlternateServers()
                    + ", connectionRetryCount: " + m_jdbcPostgreSQLDataSource.getConnectionRetryCount()
                    + ", connectionRetryDelay: " + m_jdbcPostgreSQLDataSource.getConnectionRetryDelay()
                    + ", failoverMode: " + m_jdbcPostgreSQLDataSource.getFailoverMode()
                    + ", failoverPreconnect: " + m_jdbcPostgreSQLDataSource.getFailoverPreconnect()
                    + ", failoverGranularity: " + m_jdbcPostgreSQLDataSource.getFailoverGranularity()
                    + ", encryptionMethod: " + m_jdbcPostgreSQLDataSource.getEncryptionMethod()
                    + ", validateServerCertificate: " + m_jdbcPostgreSQLDataSource.getValidateServerCertificate()
                    + ", initStr: " + m_jdbcPostgreSQLDataSource.getInitializationString());
        }
        catch (Exception e) { 
            // Discarding the partly configured object makes the next getter call start over with a
            // fresh JNDI lookup.
            m_jdbcPostgreSQLDataSource = null;
            logger.warn("Exception caught in DB.configureDataSource(), e= "+ e, e);
        }
    }

    /**
     * Each getter here initializes on demand and fails with an Exception if no data source can be
     * obtained.
     */
    @Override
    protected String getExternalDBName() throws Exception {
        return getPostgreSQLDataSource().getDatabaseName();
    }
    
    @Override
    protected String getAuthenticationMethod() throws Exception {
        return getPostgreSQLDataSource().getAuthenticationMethod(); 
    }

    @Override
    protected String getUser() throws Exception {
        return getPostgreSQLDataSource().getUser();
    }       
}
