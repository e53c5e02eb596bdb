package com.lanvadex.breeze.monitoring.cache;

import com.adobe.connectpro.components.cache.key.Key;

import java.util.Objects;

/**
 * Key of a host's meeting monitor list in the MEETINGS cache: the host id.
 */
public class MeetingsKey implements Key {

	private static final long serialVersionUID = 1L;

	private final String hostId;

	public MeetingsKey(String hostId) {
		this.hostId = hostId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MeetingsKey)) {
			return false;
		}
		return Objects.equals(hostId, ((MeetingsKey) o).hostId);
	}

	@Override
	public int hashCode() {
		// Zero for a null host id, so two keys without a host stay equal and hash alike.
		return hostId == null ? 0 : hostId.hashCode();
	}

	@Override
	public String toString() {
		return "MeetingsKey[host=" + hostId + "]";
	}
}
