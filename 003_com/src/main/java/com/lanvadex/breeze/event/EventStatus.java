/*
 * Enumerates event lifecycle states and maps each one to a lowercase status code string; INVALID
 * and any unmatched constant fall through to "invalid".
 */
package com.lanvadex.breeze.event;

public enum EventStatus {
	INVALID,
	CANCELLED,
	SCHEDULED,
	RUNNING,
	COMPLETED,
	PROCESSING;

	public String getStatusCode() {
		switch (this) {
			case CANCELLED:
				return "cancelled";
			case SCHEDULED:
				return "scheduled";
			case RUNNING:
				return "running";
			case COMPLETED:
				return "completed";
			case PROCESSING:
				return "processing";
			case INVALID:
			default: 
				return "invalid";
		}
	}

}
