package com.lanvadex.breeze.cache.vo;

import com.lanvadex.breeze.cache.key.HostInfoKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named list of service hosts, cached as one value and changed in place: hosts are found by id
 * or by name, added on registration and removed on deletion.
 */
public class HostInfoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * Hosts are kept in the order they were first added. Adding an id again replaces its HostInfo
	 * but keeps its place in that order.
	 */
	private final Map<HostInfoKey, HostInfo> hosts = new LinkedHashMap<HostInfoKey, HostInfo>();

	public HostInfoList(String name) {
		this.name = name;
	}

	public synchronized void add(HostInfo hostInfo) {
		hosts.put(new HostInfoKey(hostInfo.getId()), hostInfo);
	}

	public synchronized void remove(HostInfo hostInfo) {
		hosts.remove(new HostInfoKey(hostInfo.getId()));
	}

	public synchronized HostInfo getHostInfo(HostInfoKey key) {
		return hosts.get(key);
	}

	/**
	 * The first host with exactly this name, or null.
	 */
	public synchronized HostInfo getHostInfoByName(String hostName) {
		for (HostInfo hostInfo : hosts.values()) {
			// A null name matches nothing. Names are not keys, so when names repeat, the host
			// added first wins.
			if (hostName != null && hostName.equals(hostInfo.getName())) {
				return hostInfo;
			}
		}
		return null;
	}

	/**
	 * A copy of the hosts in the order they were added, safe to iterate while the list changes.
	 */
	public synchronized List<HostInfo> getAllHostInfo() {
		// Only the list is copied. The HostInfo objects are shared, so changes made to them show
		// in the cache.
		return new ArrayList<HostInfo>(hosts.values());
	}

	@Override
	public synchronized String toString() {
		return name + hosts.values();
	}
}
