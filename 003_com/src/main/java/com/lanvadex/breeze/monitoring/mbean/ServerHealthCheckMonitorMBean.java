/*
 * Declares a JMX management interface for a server health-check monitor: check timings, failure
 * flags by area, failure counts, and operations that shut down, switch the instance or named pools
 * between maintenance, active and testing, take over scheduling and rebalance pools.
 */
package com.lanvadex.breeze.monitoring.mbean;

public interface ServerHealthCheckMonitorMBean {

    long getCurTimeInCheck();

    String getTimeLastCheck();
    
    String getSqlTimeTicker();
    
    String getHostTimeTicker();
    
    /**
     * Under standard MBean naming only get- and is-prefixed methods become attributes, so
     * has-prefixed methods like this one are exposed as operations.
     */
    boolean hasFailed();

    boolean hasSqlFailed();

    boolean hasFmsFailed();

    boolean hasSchedulerFailed();
    
    boolean hasOtherFailed();

    String getTimeLastFailure();

    long getNumberFailures();

    long getNumberGoodChecksSinceFailure();

    /*
     *  shutdown this instance
     */
    void shutdown();

    void maintenance() throws Exception;
    void maintenance(String poolName) throws Exception;

    void active() throws Exception;
    void active(String failedPools) throws Exception;

    /*
     *  this method talks to the scheduler to set this instance
     *  as new scheduler
     */
    void setScheduler() throws Exception;

    /*
     *  rebalance pools.
     */
    void rebalancePools() throws Exception;

    /*
     *  pools information
     */
    String getPools() throws Exception;

	void testing() throws Exception;

	void testing(String poolNames) throws Exception;
}
