package com.lanvadex.airspeed;

import com.adobe.connect.dal.CoreDAL;

/**
 * Keeps the ACL rollup tables in step with group membership; the rollup rows themselves are
 * written by CoreDAL (pps_group_member_rollup: every group a principal is in, at any depth).
 */
public class AclRollupManager
{
	/** Records principal as a member of group (a principal is its own member at depth 0). */
	public static void addGroupMembership(Context ctx, Id group, Id principal) throws Exception
	{
		CoreDAL.addGroupMembership(ctx, group, principal);
	}
}
