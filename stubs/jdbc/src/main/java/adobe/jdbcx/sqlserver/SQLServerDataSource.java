// Stand-in (not the vendor's code) for the vendor's SQL Server JDBC data source that the core's
// MSSQLDataSource configures. No SQL Server driver is served here: it builds the
// jdbc:sqlserver URL from its settings and hands it on to whatever driver DriverManager has.
package adobe.jdbcx.sqlserver;

import adobe.jdbcx.base.DriverDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SQLServerDataSource extends DriverDataSource
{
	private String m_applicationIntent;
	private boolean m_multiSubnetFailover;

	public String getApplicationIntent() { return m_applicationIntent; }
	public void setApplicationIntent(String intent) { m_applicationIntent = intent; }
	public boolean getMultiSubnetFailover() { return m_multiSubnetFailover; }
	public void setMultiSubnetFailover(boolean failover) { m_multiSubnetFailover = failover; }

	@Override
	protected Connection openConnection(String user, String password) throws SQLException
	{
		StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(getServerName()).append(':').append(getPortNumber());
		if (getDatabaseName() != null)
			url.append(";databaseName=").append(getDatabaseName());
		if (m_applicationIntent != null)
			url.append(";applicationIntent=").append(m_applicationIntent);
		url.append(";multiSubnetFailover=").append(m_multiSubnetFailover);
		url.append(";encrypt=").append(isSSL());
		url.append(";trustServerCertificate=").append(!getValidateServerCertificate());
		DriverManager.setLoginTimeout(getLoginTimeout());
		return DriverManager.getConnection(url.toString(), user, password);
	}
}
