package com.lanvadex.breeze.monitoring.cache;

import com.adobe.connectpro.components.cache.key.Key;

import java.util.Objects;

/**
 * Key of one meeting in a host's meeting monitor list: the meeting (sco) id and the host id.
 */
public class MeetingKey implements Key {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids take part in equals and hashCode and may be null. They are final, so a key never
	 * changes while it sits in a map.
	 */
	private final String meetingId;
	private final String hostId;

	public MeetingKey(String meetingId, String hostId) {
		this.meetingId = meetingId;
		this.hostId = hostId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MeetingKey)) {
			return false;
		}
		MeetingKey other = (MeetingKey) o;
		return Objects.equals(meetingId, other.meetingId) && Objects.equals(hostId, other.hostId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(meetingId, hostId);
	}

	@Override
	public String toString() {
		return "MeetingKey[meeting=" + meetingId + ", host=" + hostId + "]";
	}
}
