package com.lanvadex.breeze.monitoring.mbean;

/**
 * Management interface for RecordingJobMonitor; every method declared here becomes a JMX
 * operation. Results are XML strings.
 */
public interface RecordingJobMonitorMBean
{
	/**
	 * One page of recording conversion jobs; accountId and status may be "all", start and end
	 * are "yyyy-MM-dd HH:mm:ss".
	 */
	public String getAllRecordingJobs(String pageSize, String pageNumber, String accountId, String status, String start, String end) throws Exception;

	public String getConversionHistory(String jobId) throws Exception;

	public String getRetryRules() throws Exception;

	/**
	 * Like every argument here these arrive as strings, so any parsing and range checks fall to
	 * the implementation.
	 */
	public String editRetryRules(String errorId, String retryNumber, String waitTime) throws Exception;
}
