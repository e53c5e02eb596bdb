package com.lanvadex.breeze.cache.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The cached permissions of one principal on one meeting: permission id to granted or not.
 */
public class MeetingUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<Long, Boolean> permissions = new HashMap<Long, Boolean>();

	public synchronized void addPermission(long permissionId, boolean granted) {
		// Adding a permission again replaces its earlier grant.
		permissions.put(permissionId, granted);
	}

	/**
	 * True when at least one permission is granted.
	 */
	public synchronized boolean hasPermissions() {
		// An empty map, or one holding only denials, gives false.
		return permissions.containsValue(Boolean.TRUE);
	}
}
