// Stand-in (not the vendor's code): the settings shared by the vendor JDBC data sources that
// the core's PostgresDataSource/MSSQLDataSource configure, with the connection retries and the
// initialization string applied here; subclasses open the physical connection.
package adobe.jdbcx.base;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

public abstract class DriverDataSource implements DataSource
{
	private String m_serverName;
	private int m_portNumber;
	private String m_databaseName;
	private String m_user;
	private String m_password;
	private int m_loginTimeout;
	private String m_authenticationMethod;
	private String m_initializationString;
	private int m_maxPooledStatements;
	private String m_alternateServers;
	private int m_connectionRetryCount;
	private int m_connectionRetryDelay;
	private String m_failoverMode;
	private boolean m_failoverPreconnect;
	private String m_failoverGranularity;
	private String m_encryptionMethod;
	private boolean m_validateServerCertificate = true;
	private PrintWriter m_logWriter;

	/** Opens one physical connection to the database with the settings above. */
	protected abstract Connection openConnection(String user, String password) throws SQLException;

	@Override
	public Connection getConnection() throws SQLException
	{
		return getConnection(m_user, m_password);
	}

	/**
	 * Opens a connection, trying again connectionRetryCount times, connectionRetryDelay seconds
	 * apart, then runs the initialization string on it.
	 */
	@Override
	public Connection getConnection(String user, String password) throws SQLException
	{
		for (int attempt = 0; ; attempt++)
		{
			try
			{
				Connection con = openConnection(user, password);
				if (m_initializationString != null && !m_initializationString.trim().isEmpty())
				{
					try (Statement st = con.createStatement())
					{
						st.execute(m_initializationString);
					}
					catch (SQLException e)
					{
						con.close();
						throw e;
					}
				}
				return con;
			}
			catch (SQLException e)
			{
				if (attempt >= m_connectionRetryCount)
					throw e;
			}
			try
			{
				Thread.sleep(m_connectionRetryDelay * 1000L);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new SQLException("interrupted while waiting to retry the connection", e);
			}
		}
	}

	public String getServerName() { return m_serverName; }
	public void setServerName(String serverName) { m_serverName = serverName; }
	public int getPortNumber() { return m_portNumber; }
	public void setPortNumber(int portNumber) { m_portNumber = portNumber; }
	public String getDatabaseName() { return m_databaseName; }
	public void setDatabaseName(String databaseName) { m_databaseName = databaseName; }
	public String getUser() { return m_user; }
	public void setUser(String user) { m_user = user; }
	public void setPassword(String password) { m_password = password; }
	@Override public int getLoginTimeout() { return m_loginTimeout; }
	@Override public void setLoginTimeout(int seconds) { m_loginTimeout = seconds; }
	public String getAuthenticationMethod() { return m_authenticationMethod; }
	public void setAuthenticationMethod(String method) { m_authenticationMethod = method; }
	public String getInitializationString() { return m_initializationString; }
	public void setInitializationString(String sql) { m_initializationString = sql; }
	public int getMaxPooledStatements() { return m_maxPooledStatements; }
	public void setMaxPooledStatements(int max) { m_maxPooledStatements = max; }
	/** Other servers to try, "host:port,host:port". */
	public String getAlternateServers() { return m_alternateServers; }
	public void setAlternateServers(String servers) { m_alternateServers = servers; }
	public int getConnectionRetryCount() { return m_connectionRetryCount; }
	public void setConnectionRetryCount(int count) { m_connectionRetryCount = count; }
	/** Seconds between two connection attempts. */
	public int getConnectionRetryDelay() { return m_connectionRetryDelay; }
	public void setConnectionRetryDelay(int seconds) { m_connectionRetryDelay = seconds; }
	public String getFailoverMode() { return m_failoverMode; }
	public void setFailoverMode(String mode) { m_failoverMode = mode; }
	public boolean getFailoverPreconnect() { return m_failoverPreconnect; }
	public void setFailoverPreconnect(boolean preconnect) { m_failoverPreconnect = preconnect; }
	public String getFailoverGranularity() { return m_failoverGranularity; }
	public void setFailoverGranularity(String granularity) { m_failoverGranularity = granularity; }
	/** "SSL" asks for an encrypted connection. */
	public String getEncryptionMethod() { return m_encryptionMethod; }
	public void setEncryptionMethod(String method) { m_encryptionMethod = method; }
	public boolean getValidateServerCertificate() { return m_validateServerCertificate; }
	public void setValidateServerCertificate(boolean validate) { m_validateServerCertificate = validate; }

	protected boolean isSSL()
	{
		return "SSL".equalsIgnoreCase(m_encryptionMethod);
	}

	@Override public PrintWriter getLogWriter() { return m_logWriter; }
	@Override public void setLogWriter(PrintWriter out) { m_logWriter = out; }

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}
}
