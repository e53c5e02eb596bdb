package com.lanvadex.breeze.cache.key;

import com.adobe.connectpro.components.cache.key.Key;

/**
 * Key of a cached guest-entry permission: the object (meeting room) and the permission checked.
 */
public class GuestPermissionKey implements Key {

	private static final long serialVersionUID = 1L;

	private final long aclId;
	private final long permissionId;

	public GuestPermissionKey(long aclId, long permissionId) {
		this.aclId = aclId;
		this.permissionId = permissionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GuestPermissionKey)) {
			return false;
		}
		GuestPermissionKey other = (GuestPermissionKey) o;
		return aclId == other.aclId && permissionId == other.permissionId;
	}

	@Override
	public int hashCode() {
		// Equal keys hash alike. The 31 multiplier keeps swapped ids apart: acl 1 and permission 2
		// give 33, while acl 2 and permission 1 give 63.
		return 31 * Long.hashCode(aclId) + Long.hashCode(permissionId);
	}

	@Override
	public String toString() {
		return "GuestPermissionKey[acl=" + aclId + ", permission=" + permissionId + "]";
	}
}
