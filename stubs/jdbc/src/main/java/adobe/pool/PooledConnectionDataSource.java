// Stand-in (not the vendor's code) for the vendor's JDBC connection pool that the core's DB looks
// up by JNDI ("pool/<name>Pool"). It pools the physical connections of the data source named
// by dataSourceName (looked up under java:comp/env, e.g. "ds/main") and registers a
// ConnectionPoolMonitor under "<poolName>-<user>" when it starts.
package adobe.pool;

import adobe.jdbc.extensions.ExtConnection;
import adobe.jdbcx.base.DriverDataSource;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class PooledConnectionDataSource implements DataSource
{
	private static final Map<String, ConnectionPoolMonitor> s_monitors = new ConcurrentHashMap<>();

	private String m_dataSourceName;
	private String m_poolName;
	private int m_initialPoolSize;
	private int m_minPoolSize;
	private int m_maxPoolSize;
	private String m_maxPoolSizeBehavior = "hardCap";
	private int m_propertyCycle;
	private int m_maxIdleTime;
	private int m_loginTimeout;
	private boolean m_tracing;
	private PrintWriter m_logWriter;

	private DataSource m_dataSource;
	private String m_monitorName;
	private boolean m_closed;
	// physical connections not handed out, oldest first, and when each was put back
	private final Deque<Object[]> m_idle = new ArrayDeque<>();
	private int m_active;
	private int m_total;

	/** The monitor of the started pool named "<poolName>-<user>", or null. */
	public static ConnectionPoolMonitor getMonitor(String name)
	{
		return s_monitors.get(name);
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		Connection physical = null;
		synchronized (this)
		{
			// a closed pool starts anew when it is used again (the server closes its pools to
			// take new database settings, DB.destroyAll, and goes on with the same JNDI pool)
			if (m_closed)
			{
				m_closed = false;
				m_dataSource = null;
			}
			start();
			long deadline = m_loginTimeout > 0 ? System.currentTimeMillis() + m_loginTimeout * 1000L : 0;
			while (physical == null)
			{
				if (m_closed)
					throw new SQLException("connection pool " + m_poolName + " is closed");
				dropIdleTooLong();
				if (!m_idle.isEmpty())
				{
					physical = (Connection) m_idle.pollLast()[0];
					if (physical.isClosed())
					{
						physical = null;
						m_total--;
					}
				}
				else if (m_maxPoolSize <= 0 || m_total < m_maxPoolSize || "softCap".equalsIgnoreCase(m_maxPoolSizeBehavior))
				{
					break;
				}
				else
				{
					long wait = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
					if (deadline != 0 && wait <= 0)
						throw new SQLException("connection pool " + m_poolName + " has no free connection (max " + m_maxPoolSize + ")");
					try
					{
						wait(wait);
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						throw new SQLException("interrupted while waiting for a pooled connection", e);
					}
				}
			}
			// a new one is counted before it is opened, so that concurrent callers respect the maximum
			if (physical == null)
				m_total++;
			m_active++;
		}
		if (physical == null)
		{
			try
			{
				physical = m_dataSource.getConnection();
			}
			catch (SQLException | RuntimeException e)
			{
				synchronized (this)
				{
					m_total--;
					m_active--;
					notifyAll();
				}
				throw e;
			}
		}
		if (m_tracing && m_logWriter != null)
			m_logWriter.println(m_poolName + ": connection handed out, " + getNumActive() + " active, " + getNumAvailable() + " available");
		return wrap(physical);
	}

	@Override
	public Connection getConnection(String user, String password) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("the pool connects as the user of its data source");
	}

	/** Closes the free connections, and each busy one given back before the pool is used again. */
	public void close() throws SQLException
	{
		synchronized (this)
		{
			m_closed = true;
			if (m_monitorName != null)
				s_monitors.remove(m_monitorName);
			while (!m_idle.isEmpty())
			{
				closeQuietly((Connection) m_idle.poll()[0]);
				m_total--;
			}
			notifyAll();
		}
	}

	// Resolves the data source and opens the initial connections; only the first call does it.
	private void start() throws SQLException
	{
		if (m_dataSource != null)
			return;
		try
		{
			Context initCtx = new InitialContext();
			Object ds = m_dataSourceName.startsWith("java:") ? initCtx.lookup(m_dataSourceName)
				: ((Context) initCtx.lookup("java:comp/env")).lookup(m_dataSourceName);
			m_dataSource = (DataSource) ds;
		}
		catch (NamingException e)
		{
			throw new SQLException("data source " + m_dataSourceName + " not found", e);
		}
		String user = m_dataSource instanceof DriverDataSource ? ((DriverDataSource) m_dataSource).getUser() : null;
		m_monitorName = m_poolName + "-" + user;
		s_monitors.put(m_monitorName, new ConnectionPoolMonitor(this));
		for (int i = 0; i < m_initialPoolSize; i++)
		{
			m_idle.add(new Object[] { m_dataSource.getConnection(), System.currentTimeMillis() });
			m_total++;
		}
	}

	// Closes free connections unused for longer than maxIdleTime, keeping minPoolSize open.
	private void dropIdleTooLong()
	{
		if (m_maxIdleTime <= 0)
			return;
		long oldest = System.currentTimeMillis() - m_maxIdleTime * 1000L;
		while (!m_idle.isEmpty() && m_total > m_minPoolSize && (Long) m_idle.peek()[1] < oldest)
		{
			closeQuietly((Connection) m_idle.poll()[0]);
			m_total--;
		}
	}

	// A connection given back: kept for reuse unless the pool is closed, above its maximum,
	// or the connection is broken.
	private void giveBack(Connection physical)
	{
		boolean keep;
		try
		{
			if (!physical.getAutoCommit())
			{
				physical.rollback();
				physical.setAutoCommit(true);
			}
			keep = !physical.isClosed();
		}
		catch (SQLException e)
		{
			keep = false;
		}
		synchronized (this)
		{
			m_active--;
			if (keep && !m_closed && (m_maxPoolSize <= 0 || m_total <= m_maxPoolSize))
			{
				m_idle.add(new Object[] { physical, System.currentTimeMillis() });
			}
			else
			{
				closeQuietly(physical);
				m_total--;
			}
			dropIdleTooLong();
			notifyAll();
		}
	}

	private static void closeQuietly(Connection con)
	{
		try
		{
			con.close();
		}
		catch (SQLException e)
		{
			// already broken
		}
	}

	// The connection handed out: close() gives the physical connection back to the pool;
	// setNetworkTimeout(int) hands on to the driver.
	private Connection wrap(Connection physical)
	{
		InvocationHandler handler = new InvocationHandler()
		{
			private boolean m_logicalClosed;

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				String name = method.getName();
				if (name.equals("close"))
				{
					if (!m_logicalClosed)
					{
						m_logicalClosed = true;
						giveBack(physical);
					}
					return null;
				}
				if (name.equals("isClosed"))
					return m_logicalClosed || physical.isClosed();
				if (name.equals("equals"))
					return proxy == args[0];
				if (name.equals("hashCode"))
					return System.identityHashCode(proxy);
				if (name.equals("toString"))
					return "pooled " + physical;
				if (m_logicalClosed)
					throw new SQLException("connection already given back to the pool");
				if (method.getDeclaringClass() == ExtConnection.class)
				{
					physical.setNetworkTimeout(Runnable::run, (Integer) args[0]);
					return null;
				}
				try
				{
					return method.invoke(physical, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
			}
		};
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ExtConnection.class }, handler);
	}

	synchronized int getNumActive()
	{
		return m_active;
	}

	synchronized int getNumAvailable()
	{
		return m_idle.size();
	}

	/** JNDI name of the data source whose connections are pooled, e.g. "ds/main". */
	public String getDataSourceName() { return m_dataSourceName; }
	public void setDataSourceName(String name) { m_dataSourceName = name; }
	/** Name the monitor is registered under, before "-<user>", e.g. "mainPool". */
	public String getPoolName() { return m_poolName; }
	public void setPoolName(String name) { m_poolName = name; }
	public int getInitialPoolSize() { return m_initialPoolSize; }
	public void setInitialPoolSize(int size) { m_initialPoolSize = size; }
	public int getMinPoolSize() { return m_minPoolSize; }
	public void setMinPoolSize(int size) { m_minPoolSize = size; }
	/** 0: no maximum. */
	public int getMaxPoolSize() { return m_maxPoolSize; }
	public void setMaxPoolSize(int size) { m_maxPoolSize = size; }
	/** "hardCap": wait up to loginTimeout for a free connection; "softCap": open one more. */
	public String getMaxPoolSizeBehavior() { return m_maxPoolSizeBehavior; }
	public void setMaxPoolSizeBehavior(String behavior) { m_maxPoolSizeBehavior = behavior; }
	public int getPropertyCycle() { return m_propertyCycle; }
	public void setPropertyCycle(int seconds) { m_propertyCycle = seconds; }
	/** Seconds a free connection may stay unused before it is closed; 0: no limit. */
	public int getMaxIdleTime() { return m_maxIdleTime; }
	public void setMaxIdleTime(int seconds) { m_maxIdleTime = seconds; }
	@Override public int getLoginTimeout() { return m_loginTimeout; }
	@Override public void setLoginTimeout(int seconds) { m_loginTimeout = seconds; }
	public boolean isTracing() { return m_tracing; }
	public void setTracing(boolean tracing) { m_tracing = tracing; }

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
