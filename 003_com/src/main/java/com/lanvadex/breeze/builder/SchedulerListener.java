package com.lanvadex.breeze.builder;

/**
 * Told by the {@link Scheduler} when this host becomes, or stops being, the controller: the one
 * host of the cluster zone that runs the cluster-wide scheduled work.
 */
public interface SchedulerListener
{
	/**
	 * @param isController true when this host has just become the controller, false when it has
	 *            lost that role
	 */
	public void stateChanged(boolean isController);
}
