package com.lanvadex.breeze.acts.models;

/**
 * The "aggregate_stats" object of an ACTS health check answer: the host's CPU and memory usage
 * and its count of web socket connections, read as text (JSON numbers are read as their text).
 */
public class AggregateStats {

	/**
	 * These values are kept as text; callers must parse any numbers themselves.
	 */
	private String cpu_usage;
	private String memory_usage;
	private String ws_count;

	public String getCpu_usage() {
		return cpu_usage;
	}

	public String getMemory_usage() {
		return memory_usage;
	}

	public String getWs_count() {
		return ws_count;
	}
}
