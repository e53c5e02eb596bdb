// Stand-in (not the vendor's code) for the vendor's PostgreSQL JDBC data source that the core's
// PostgresDataSource configures: it hands on to the PostgreSQL JDBC driver (org.postgresql).
package adobe.jdbcx.postgresql;

import adobe.jdbcx.base.DriverDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.core.BaseConnection;
import org.postgresql.core.Oid;
import org.postgresql.core.TypeInfo;
import org.postgresql.ds.PGSimpleDataSource;
import org.postgresql.jdbc.AutoSave;

public class PostgreSQLDataSource extends DriverDataSource
{
	@Override
	protected Connection openConnection(String user, String password) throws SQLException
	{
		// the server first, then the alternate servers ("host:port,host:port") in order
		List<String> hosts = new ArrayList<>();
		List<Integer> ports = new ArrayList<>();
		hosts.add(getServerName());
		ports.add(getPortNumber());
		if (getAlternateServers() != null)
		{
			for (String server : getAlternateServers().split(","))
			{
				String[] hostPort = server.trim().split(":");
				if (hostPort[0].isEmpty())
					continue;
				hosts.add(hostPort[0]);
				ports.add(hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : getPortNumber());
			}
		}

		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setServerNames(hosts.toArray(new String[0]));
		ds.setPortNumbers(ports.stream().mapToInt(Integer::intValue).toArray());
		ds.setDatabaseName(getDatabaseName());
		ds.setLoginTimeout(getLoginTimeout());
		// values bound as strings take the type their column or operator needs (an id bound as a
		// string against a bigint column), as the vendor's driver does
		ds.setStringType("unspecified");
		// a failed statement leaves its transaction usable, as on SQL Server: the driver rolls back
		// to a savepoint it sets before each statement (and releases after it), so code that
		// catches the failure goes on in the same transaction
		ds.setAutosave(AutoSave.ALWAYS);
		ds.setCleanupSavepoints(true);
		if (getMaxPooledStatements() > 0)
			ds.setPreparedStatementCacheQueries(getMaxPooledStatements());
		if (isSSL())
			ds.setSslMode(getValidateServerCertificate() ? "verify-full" : "require");
		Connection con = ds.getConnection(user, password);
		// the schema's strings are citext: read and described as VARCHAR, as the vendor's driver
		// reports SQL Server's strings
		TypeInfo types = con.unwrap(BaseConnection.class).getTypeInfo();
		int citext = types.getPGType("citext");
		if (citext != Oid.UNSPECIFIED)
			types.addCoreType("citext", citext, Types.VARCHAR, String.class.getName(), types.getPGArrayType("citext"));
		return con;
	}
}
