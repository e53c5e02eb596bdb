package com.lanvadex.airspeed;

import com.adobe.connect.dal.CoreDAL;

/**
 * Keeps the ACL rollup tables in step with group membership and the acl tree; the rollup rows
 * themselves are written by CoreDAL (pps_group_member_rollup: every group a principal is in, at
 * any depth; pps_acl_rollup: every ancestor of an acl).
 */
public class AclRollupManager
{
	/** Records principal as a member of group (a principal is its own member at depth 0). */
	public static void addGroupMembership(Context ctx, Id group, Id principal) throws Exception
	{
		// Each method only hands its arguments to CoreDAL, which writes the rollup rows; nothing
		// is checked or ordered here.
		CoreDAL.addGroupMembership(ctx, group, principal);
	}

	/** Removes principal from group, with the memberships it had through it. */
	public static void deleteGroupMembership(Context ctx, Id group, Id principal) throws Exception
	{
		CoreDAL.deleteGroupMembership(ctx, group, principal);
	}

	/** Records acl under parent (pps_acl_rollup: every ancestor of an acl, at any depth). */
	public static void setParent(Context ctx, Id acl, Id parent) throws Exception
	{
		CoreDAL.setParent(ctx, acl, parent);
	}
}
