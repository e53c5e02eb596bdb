package com.lanvadex.breeze.acts.models;

/**
 * The "health_check_stats" object of an ACTS health check answer.
 */
public class HealthCheckStats {

	/**
	 * Named after the JSON key, so it must keep this name.
	 */
	private AggregateStats aggregate_stats;

	public AggregateStats getAggregate_stats() {
		return aggregate_stats;
	}
}
