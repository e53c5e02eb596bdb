/*
 * Holds the pool name and JDBC URL for one database pool, and supplies pool-specific settings to
 * the code that builds connections. The constructor stores both values and then calls the
 * initDataSource hook. Subclasses override that hook and the protected getters for user,
 * authentication method and external name, which return null here. getNetworkTimeout maps the pool
 * name to a configured timeout. parseDBUrl splits a URL of the form given in its comment into a
 * map of host, port and parameters.
 */
package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseDataSource
{
	private static final Logger logger = LogManager.getLogger(BaseDataSource.class);

	// DB URL
	protected String        m_url;
	protected String 		m_poolName;

	protected static final String DB_URL_PARAM_ALTERNATESERVERS = "AlternateServers";
	protected static final String DB_URL_PARAM_CONNECTIONRETRYCOUNT = "CONNECTIONRETRYCOUNT";
	protected static final String DB_URL_PARAM_CONNECTIONRETRYDELAY = "CONNECTIONRETRYDELAY";
	protected static final String DB_URL_PARAM_FAILOVERMODE = "FAILOVERMODE";
	protected static final String DB_URL_PARAM_FAILOVERPRECONNECT = "FAILOVERPRECONNECT";
	protected static final String DB_URL_PARAM_FAILOVERGRANULARITY = "FAILOVERGRANULARITY";
	protected static final String DB_URL_PARAM_ENCRYPTIONMETHOD = "ENCRYPTIONMETHOD";
	protected static final String DB_URL_PARAM_VALIDATESERVERCERTIFICATE = "VALIDATESERVERCERTIFICATE";
	protected static final String DB_URL_PARAM_MUTISUBNETFAILOVER = "MULTISUBNETFAILOVER";
	protected static final String DB_APPLICATION_INTENT="APPLICATIONINTENT";

	/**
	 * Name and URL are stored before initDataSource runs so that an override can read them.
	 * Because the hook runs inside this constructor, a subclass override runs before that
	 * subclass's own field initializers.
	 */
	public BaseDataSource(String poolname, String dburl)
	{
		this.setPoolName(poolname);
		this.setURL(dburl);
		initDataSource();
	}

	/*
	 * Override in subclass and add any data source related initialization
	 * states
	 */
	protected void initDataSource()
	{
	}

	/*
	 * Override in subclass and add any data source configuration that need to
	 * be preformed after connection pool is intiated
	 */
	protected void configureDataSource()
	{
	}

	public void setURL(String url)
	{
		m_url = url;
	}

	public String getURL()
	{
		return m_url;
	}

	public void setPoolName(String poolName)
	{
		m_poolName = poolName;
	}

	public String getPoolName()
	{
		return m_poolName;
	}

	/*
	 * the following methods should be overridden:
	 * getExternalDBName()
	 * getAuthenticationMethod()
	 * getDataSourceName()
	 * getUser()
	 *
	 */
	protected String getExternalDBName() throws Exception
	{
		return null;
	}

	protected String getAuthenticationMethod() throws Exception
	{
		return null;
	}

	protected String getDataSourceName()
	{
		// With pool name "main" this yields "ds/main".
		return "ds/"+m_poolName;
	}

	protected String getUser() throws Exception
	{
		return null;
	}

	/**
	 * Returns db network timeout for this pool
	 *
	 * @return network timeout in seconds
	 */
	public int getNetworkTimeout()
	{
		int result = 0;
		
		// A null pool name makes this string switch throw NullPointerException. An unrecognised
		// name falls back to the main pool's timeout and logs a warning.
		switch(m_poolName)
		{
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
		}
		
		return result;
	}
	
	protected static Map<String, String> parseDBUrl(String dbUrl) {
		Map<String, String> params = new HashMap<String, String>();

		// parse jdbc:sqlserver://host:port;name=value;...
		int hostStart = dbUrl.indexOf("//");
		int paramsStart = dbUrl.indexOf(';');
		String hostSection = dbUrl.substring(hostStart+2, paramsStart);
		String[] hostPort = hostSection.split(":");
		params.put("DB_HOST", hostPort[0]);
		params.put("DB_PORT", hostPort[1]);
		String paramSection = dbUrl.substring(paramsStart+1);

		// parse AlternateServers param. Format: AlternateServers=(server2:port,server3:port)
		int altIndex = paramSection.indexOf(DB_URL_PARAM_ALTERNATESERVERS);
		// The AlternateServers block is cut out before the ';' split because its value sits inside
		// parentheses. Its key is stored exactly as the constant, not upper-cased, and the search
		// for it is case-sensitive.
		if(altIndex >= 0){
			int openParen = paramSection.indexOf('(', altIndex);
			int closeParen = paramSection.indexOf(')', altIndex);
			String altServers = paramSection.substring( openParen + 1, closeParen);
			params.put(DB_URL_PARAM_ALTERNATESERVERS, altServers);
			// skip ")" and the following ";" if present
			paramSection = paramSection.substring(0, altIndex)+paramSection.substring(Math.min(closeParen + 2, paramSection.length()));
		}

		String[] paramParts = paramSection.split(";");
		for(int p = 0; p < paramParts.length; p++) {
			String param = paramParts[p];
			// A limit of 2 keeps any further '=' inside the value. Upper-casing keys makes a later
			// duplicate overwrite an earlier one whatever its case. A trailing ';' adds no
			// segment, but an empty segment in the middle reaches the warning with an empty key.
			String[] keyValue = param.split("=", 2);

			if (keyValue.length == 2) {
				params.put(keyValue[0].toUpperCase(), keyValue[1]);
			} else {
				// no "=" in param; log the key only
				param = keyValue.length > 0 ? keyValue[0] : "null";
				logger.warn("DB.parseDBUrl(), invalid configuration for parameter: " + param);
			}
		}

		return params;
	}

}
