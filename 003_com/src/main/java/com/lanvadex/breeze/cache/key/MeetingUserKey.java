package com.lanvadex.breeze.cache.key;

import com.adobe.connectpro.components.cache.key.Key;

/**
 * Key of the cached permissions of one principal on one meeting (acl).
 */
public class MeetingUserKey implements Key {

	private static final long serialVersionUID = 1L;

	private final long aclId;
	private final long principalId;

	public MeetingUserKey(long aclId, long principalId) {
		this.aclId = aclId;
		this.principalId = principalId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MeetingUserKey)) {
			return false;
		}
		MeetingUserKey other = (MeetingUserKey) o;
		return aclId == other.aclId && principalId == other.principalId;
	}

	@Override
	public int hashCode() {
		// Same scheme as GuestPermissionKey: acl 1 with principal 2 hashes to 33, and acl 2 with
		// principal 1 hashes to 63.
		return 31 * Long.hashCode(aclId) + Long.hashCode(principalId);
	}

	@Override
	public String toString() {
		return "MeetingUserKey[acl=" + aclId + ", principal=" + principalId + "]";
	}
}
