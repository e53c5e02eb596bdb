package com.lanvadex.breeze.cache.key;

import com.adobe.connectpro.components.cache.key.Key;

/**
 * Key of one service host within a cached host list: the host's id.
 */
public class HostInfoKey implements Key {

	private static final long serialVersionUID = 1L;

	private final String hostId;

	public HostInfoKey(String hostId) {
		this.hostId = hostId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HostInfoKey)) {
			return false;
		}
		HostInfoKey other = (HostInfoKey) o;
		// A null id is allowed, and it equals only another null id. hashCode gives it 0 to match.
		return hostId == null ? other.hostId == null : hostId.equals(other.hostId);
	}

	@Override
	public int hashCode() {
		return hostId == null ? 0 : hostId.hashCode();
	}

	@Override
	public String toString() {
		return "HostInfoKey[" + hostId + "]";
	}
}
