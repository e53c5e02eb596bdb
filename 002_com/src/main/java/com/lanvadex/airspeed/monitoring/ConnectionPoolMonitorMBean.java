/*
 * JMX management interface for pool monitoring: a per-pool state query, fill and drain operations
 * taking a pool name and count, and a state attribute for each fixed pool.
 */
package com.lanvadex.airspeed.monitoring;

public interface ConnectionPoolMonitorMBean 
{
	public String getConnectionPoolState(String poolName);
	public String fillPool(String poolName, int numConnections);
	public String drainPool(String poolName, int numConnections);
	public String getConnectionPoolStateSYSTEM();
	public String getConnectionPoolStateREPORT();
	public String getConnectionPoolStateWAREHOUSE();
	public String getConnectionPoolStateBULK_REPORT();
	public String getConnectionPoolStateMAIN();
}
