package com.lanvadex.breeze.cache.key;

import com.adobe.connectpro.components.cache.key.Key;

/**
 * Key of a cached list of service hosts of one kind, in the "host-list" cache.
 */
public class HostInfoListKey implements Key {

	private static final long serialVersionUID = 1L;

	/**
	 * These are shared constants, but equality goes by name. A key built elsewhere with the same
	 * name finds the same cached list.
	 */
	public static final HostInfoListKey ACTS_HOST_LIST_KEY = new HostInfoListKey("acts-host-list");
	public static final HostInfoListKey FMG_HOST_LIST_KEY = new HostInfoListKey("fmg-host-list");

	private final String listName;

	public HostInfoListKey(String listName) {
		this.listName = listName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HostInfoListKey)) {
			return false;
		}
		HostInfoListKey other = (HostInfoListKey) o;
		return listName == null ? other.listName == null : listName.equals(other.listName);
	}

	@Override
	public int hashCode() {
		return listName == null ? 0 : listName.hashCode();
	}

	@Override
	public String toString() {
		return "HostInfoListKey[" + listName + "]";
	}
}
