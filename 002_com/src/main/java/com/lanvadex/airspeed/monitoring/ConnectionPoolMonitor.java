/*
 * Exposes connection pool state and pool resizing over JMX as a StandardMBean whose management
 * interface is ConnectionPoolMonitorMBean. Every attribute getter and operation passes the pool
 * name on to static Context methods and returns their result, wrapped in a sentence for fill and
 * drain. The getDescription, getImpact and getParameterName overrides only change the metadata a
 * JMX console shows. getMap also parses each fixed pool's state string into a key-value map,
 * giving one map per pool for the ConnectMonitor side.
 */
package com.lanvadex.airspeed.monitoring;

import com.lanvadex.airspeed.Context;
import com.lanvadex.breeze.monitoring.ConnectMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionPoolMonitor extends StandardMBean implements ConnectionPoolMonitorMBean,ConnectMonitor
{
	private static final Logger logger = LogManager.getLogger(ConnectionPoolMonitor.class);

	/**
	 * Indexed by getIndex: position 0 is drainPool, 1 is fillPool and 2 is getConnectionPoolState,
	 * so reordering this array means reordering getIndex too.
	 */
	private static final String[] opsDescriptions =
	{
		"Removes connections in specified pool by number of connections.  Returns actual number removed.",
		"Adds connections to specified pool by number of connections.  Returns actual number added, will not exceed pool max size.",
		"Returns number of free and busy connections for specified pool."
	};

	public ConnectionPoolMonitor() throws NotCompliantMBeanException {
		// StandardMBean builds the attributes and operations by reflection from the interface
		// given here.
		super(ConnectionPoolMonitorMBean.class);
	}

    @Override
	protected String getDescription(MBeanAttributeInfo info)
	{
		return super.getDescription(info);
	}

    @Override
	protected String getDescription(MBeanOperationInfo info)
	{
		// Operation names that getIndex doesn't know get the StandardMBean default text.
		int idx = getIndex(info.getName());
		if (idx >= 0)
			return opsDescriptions[idx];
		else
			return super.getDescription(info);
	}

    @Override
	protected int getImpact(MBeanOperationInfo info)
	{
		// Only the state query is reported as INFO (read-only); drainPool, fillPool and any
		// unknown operation are reported as ACTION.
		if (getIndex(info.getName()) == 2)
			return MBeanOperationInfo.INFO;
		else
			return MBeanOperationInfo.ACTION;
	}

    @Override
	protected String getParameterName (MBeanOperationInfo op, MBeanParameterInfo param, int sequence)
	{
		// The labels depend only on position and apply to every operation: first the pool, then
		// the count, so getConnectionPoolState only uses the first label.
		if (sequence == 0)
			return "Pool name = {MAIN, SYSTEM, REPORT, WAREHOUSE, BULK_REPORT}";
		else if (sequence == 1)
			return "Number of connections";
		else
			return super.getParameterName(op, param, sequence);
	}

    @Override
	public String getConnectionPoolState(String poolName)
	{		
		return Context.getConnectionPoolState(poolName);
	}

    @Override
	public String getConnectionPoolStateMAIN()
	{
		return Context.getConnectionPoolState("main");
	}

    @Override
	public String getConnectionPoolStateSYSTEM()
	{
		return Context.getConnectionPoolState("system");
	}

    @Override
	public String getConnectionPoolStateREPORT()
	{
		return Context.getConnectionPoolState("report");
	}

    @Override
	public String getConnectionPoolStateWAREHOUSE()
	{
		return Context.getConnectionPoolState("warehouse");
	}

    @Override
	public String getConnectionPoolStateBULK_REPORT()
	{
		return Context.getConnectionPoolState("bulkReport");
	}

    @Override
	public String fillPool(String poolName, int numConnections)
	{
		return "Added "+ Context.fillPool(poolName, numConnections) + " connections";
	}

    @Override
	public String drainPool(String poolName, int numConnections)
	{
		return "Removed " + Context.drainPool(poolName, numConnections) + " connections.";
	}

	/**
	 * Returns -1 for any name without custom metadata, which sends callers to the StandardMBean
	 * defaults.
	 */
	private int getIndex(String name) {
		int retVal = -1;
		if (name.equals("drainPool"))
			retVal = 0;
		if (name.equals("fillPool"))
			retVal = 1;
		if (name.equals("getConnectionPoolState"))
			retVal = 2;
		return retVal;
	}

	@Override
	public List<Map<String, String>> getMap(){
		//iterate pools
		String[] pools = new String[]{"MAIN", "SYSTEM", "REPORT", "WAREHOUSE", "BULK_REPORT"};
		int i = 0;
		List<Map<String, String>> list = new ArrayList<>();
		for (String p:pools) {
			Map<String, String> map = new HashMap<>();
			map.put("poolname", p.toLowerCase());
			// i advances with the loop, so pools[i] is always p; the uppercase name is passed
			// through unchanged.
			String[] vals = this.getConnectionPoolState(pools[i]).split(",");
			for (String v:vals) {
				try {
					// Drops everything up to the first colon unless the colon is the first
					// character, then keeps only pieces that split into exactly one key and one
					// value; for a piece such as "main: Free = 3" this gives key "free" and value
					// "3".
					if (v.indexOf((int) ':') > 0) {
						v = v.substring(v.indexOf((int) ':') + 1);
					}
					String[] tags = v.split("=");
					if (tags.length == 2) {
						map.put(tags[0].trim().replaceAll("\\s", "").toLowerCase(), tags[1].trim());
					}
				}catch(Exception e){
					logger.info("Couldn't get values for " + v);
				}
			}
			list.add(map);
			i++;
		}
		return list;
	}

	@Override
	public Map<String, String> getAggregateMap(){
		return null;
	}
}
