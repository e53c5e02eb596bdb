package com.lanvadex.breeze.cache.vo;

import com.lanvadex.airspeed.Row;
import com.lanvadex.breeze.model.ServiceHost;

import java.io.Serializable;
import java.util.Date;

/**
 * The cached state of one service host (ACTS, FMG, ...): the columns of its pps_service_hosts row
 * that health checks and host selection read and update. Counts and load are kept as the strings
 * the hosts report.
 */
public class HostInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private String name;
	private String externalName;
	private String type;
	private String status;
	private String connections;
	private String requestedConnections;
	private String loadFactor;
	private long dateExpired;
	private boolean configUpdateRequired;

	public HostInfo(String id) {
		this.id = id;
	}

	/**
	 * From a service host row, as read from the database or made by toRow.
	 */
	public HostInfo(Row host) throws Exception {
		// The id column must be present. Any other column may be missing, and is then left null, 0
		// or false.
		this(host.getString(ServiceHost.ID));
		name = optString(host, ServiceHost.NAME);
		externalName = optString(host, ServiceHost.EXTERNAL_NAME);
		type = optString(host, ServiceHost.TYPE);
		status = optString(host, ServiceHost.STATUS);
		connections = optString(host, ServiceHost.CONNECTIONS);
		requestedConnections = optString(host, ServiceHost.REQUESTED_CONNECTIONS);
		loadFactor = optString(host, ServiceHost.LOAD_FACTOR);
		// A missing or null expiry stays 0, which toRow reads as "no date", so a row survives the
		// round trip through this class.
		if (host.contains(ServiceHost.DATE_EXPIRED) && host.getDate(ServiceHost.DATE_EXPIRED) != null) {
			dateExpired = host.getDate(ServiceHost.DATE_EXPIRED).getTime();
		}
		// The column is checked as a string first, so a null value leaves the flag false.
		if (host.contains(ServiceHost.CONFIG_UPDATE_REQUIRED) && host.getString(ServiceHost.CONFIG_UPDATE_REQUIRED) != null) {
			configUpdateRequired = host.getBoolean(ServiceHost.CONFIG_UPDATE_REQUIRED);
		}
	}

	private static String optString(Row row, String field) throws Exception {
		return row.contains(field) ? row.getString(field) : null;
	}

	/**
	 * The host as a service host row, in the form the DB rows have.
	 */
	public synchronized Row toRow() throws Exception {
		Row row = Row.emptyRow();
		row.set(ServiceHost.ID, id);
		setIfPresent(row, ServiceHost.NAME, name);
		setIfPresent(row, ServiceHost.EXTERNAL_NAME, externalName);
		setIfPresent(row, ServiceHost.TYPE, type);
		setIfPresent(row, ServiceHost.STATUS, status);
		setIfPresent(row, ServiceHost.CONNECTIONS, connections);
		setIfPresent(row, ServiceHost.REQUESTED_CONNECTIONS, requestedConnections);
		setIfPresent(row, ServiceHost.LOAD_FACTOR, loadFactor);
		if (dateExpired != 0) {
			row.set(ServiceHost.DATE_EXPIRED, new Date(dateExpired));
		}
		// Always written, as "true" or "false", unlike the optional columns above.
		row.set(ServiceHost.CONFIG_UPDATE_REQUIRED, String.valueOf(configUpdateRequired));
		return row;
	}

	private static void setIfPresent(Row row, String field, String value) {
		if (value != null) {
			row.set(field, value);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExternalName() {
		return externalName;
	}

	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getConnections() {
		return connections;
	}

	public void setConnections(String connections) {
		this.connections = connections;
	}

	public synchronized String getRequestedConnections() {
		return requestedConnections;
	}

	public synchronized void setRequestedConnections(String requestedConnections) {
		this.requestedConnections = requestedConnections;
	}

	/**
	 * Counts one more connection handed out to this host since its last health check.
	 */
	public synchronized void incrementRequestedConnections() {
		// An unset or unreadable count starts from 0, so null becomes "1" and a reported "3.0"
		// becomes "4".
		requestedConnections = String.valueOf(toLong(requestedConnections) + 1);
	}

	public String getLoadFactor() {
		return loadFactor;
	}

	public void setLoadFactor(String loadFactor) {
		this.loadFactor = loadFactor;
	}

	public void setDateExpired(long dateExpired) {
		this.dateExpired = dateExpired;
	}

	public void setConfigUpdateRequired(boolean configUpdateRequired) {
		this.configUpdateRequired = configUpdateRequired;
	}

	/**
	 * Fractions are cut off, so "2.9" gives 2. Null, blank or non-numeric text gives 0.
	 */
	static long toLong(String value) {
		try {
			return value == null ? 0 : (long) Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "HostInfo[" + id + " " + name + " " + status + " load=" + loadFactor + " connections=" + connections + "]";
	}
}
