package com.lanvadex.breeze.monitoring;

import com.lanvadex.breeze.monitoring.model.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the monitors started with the server (the MBeans listed in mbeans.xml that are
 * ConnectMonitors) and the component validators listed there.
 */
public class MonitorKeeper
{
	private static final MonitorKeeper m_instance = new MonitorKeeper();

	/**
	 * Copy-on-write, so monitors can be added while another thread walks the list.
	 */
	private final List<ConnectMonitor> m_monitors = new CopyOnWriteArrayList<ConnectMonitor>();
	private volatile List<Validator> m_validators = new ArrayList<Validator>();

	private MonitorKeeper()
	{
	}

	public static MonitorKeeper getInstance()
	{
		return m_instance;
	}

	public void add(ConnectMonitor monitor)
	{
		m_monitors.add(monitor);
	}

	/**
	 * Replaces the validators kept so far with the given list.
	 */
	public void setValidators(List<Validator> validators)
	{
		// Copies the list, so later changes to the caller's list do not show here; a null list
		// throws.
		m_validators = new ArrayList<Validator>(validators);
	}
}
