package com.lanvadex.breeze.monitoring;

import java.util.List;
import java.util.Map;

/**
 * A monitoring bean whose readings the MonitorKeeper collects: one map per monitored item (a
 * pool, a cache, ...) and one map summing them up; either may be null when the bean has none.
 */
public interface ConnectMonitor
{
	/**
	 * One map per monitored item, with readings keyed by name and both held as text.
	 */
	public List<Map<String, String>> getMap();

	public Map<String, String> getAggregateMap();
}
