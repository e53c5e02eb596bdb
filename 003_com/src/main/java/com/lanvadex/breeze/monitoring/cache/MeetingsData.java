package com.lanvadex.breeze.monitoring.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The meeting monitor list of one host: the meetings running on it, changed in place while the
 * list stays in the cache. The map is concurrent, so it can be read while meetings come and go.
 */
public class MeetingsData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A ConcurrentHashMap takes no null key or value, so a put with either throws
	 * NullPointerException.
	 */
	private final Map<MeetingKey, MeetingData> meetings = new ConcurrentHashMap<MeetingKey, MeetingData>();

	public MeetingData get(MeetingKey key) {
		return meetings.get(key);
	}

	public void put(MeetingKey key, MeetingData data) {
		meetings.put(key, data);
	}

	public void remove(MeetingKey key) {
		meetings.remove(key);
	}

	/**
	 * The live map of the list.
	 */
	public Map<MeetingKey, MeetingData> getMap() {
		// Changes made through the returned map change this list.
		return meetings;
	}
}
