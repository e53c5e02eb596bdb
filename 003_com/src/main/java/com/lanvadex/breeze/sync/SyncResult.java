package com.lanvadex.breeze.sync;

/**
 * The outcome of a synchronization run: the log it wrote and, when entries had to be skipped, the
 * log of warnings.
 */
public class SyncResult {

	private final String logPath;
	private final String warningLogPath;

	public SyncResult(String logPath, String warningLogPath) {
		this.logPath = logPath;
		this.warningLogPath = warningLogPath;
	}

	public String getLogPath() {
		return logPath;
	}

	/**
	 * Null only when the run skipped nothing, and then no warning log was written.
	 */
	public boolean hasWarnings() {
		return warningLogPath != null;
	}

	public String getWarningLogPath() {
		return warningLogPath;
	}
}
