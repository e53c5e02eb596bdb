package com.lanvadex.breeze.acts.models;

/**
 * The JSON body an ACTS host answers its /healthCheck with; the field names are the JSON keys.
 */
public class ACTSHealthCheckResponse {

	/**
	 * The field names are the JSON keys, so renaming one breaks reading.
	 */
	private String state;
	private HealthCheckStats health_check_stats;

	public String getState() {
		return state;
	}

	public HealthCheckStats getHealth_check_stats() {
		return health_check_stats;
	}
}
