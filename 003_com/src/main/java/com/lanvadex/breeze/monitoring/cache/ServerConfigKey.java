package com.lanvadex.breeze.monitoring.cache;

import com.adobe.connectpro.components.cache.key.Key;

import java.util.Objects;

/**
 * Key of a host's entry in the SERVERSTATS cache: the entry's name and the host id.
 */
public class ServerConfigKey implements Key {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final long hostId;

	public ServerConfigKey(String name, long hostId) {
		this.name = name;
		this.hostId = hostId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ServerConfigKey)) {
			return false;
		}
		ServerConfigKey other = (ServerConfigKey) o;
		return hostId == other.hostId && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		// Example: name "a" (hash 97) and host 5 give 31 * 97 + 5 = 3012. A null name counts as 0.
		return 31 * (name == null ? 0 : name.hashCode()) + Long.hashCode(hostId);
	}

	@Override
	public String toString() {
		return "ServerConfigKey[" + name + ", host=" + hostId + "]";
	}
}
