// Stand-in (not the vendor's code) for the vendor pool's monitor that the core's DB reads the
// busy and free connection counts from: it reads them from its PooledConnectionDataSource.
package adobe.pool;

public class ConnectionPoolMonitor
{
	private final PooledConnectionDataSource m_pool;

	ConnectionPoolMonitor(PooledConnectionDataSource pool)
	{
		m_pool = pool;
	}

	/** Connections handed out and not yet given back. */
	public int getNumActive()
	{
		return m_pool.getNumActive();
	}

	/** Open connections waiting in the pool. */
	public int getNumAvailable()
	{
		return m_pool.getNumAvailable();
	}
}
