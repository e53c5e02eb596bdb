package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.AclRollupManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_GROUP_MEMBERS: a principal that is a direct member of a group.
 */
public class GroupMember extends Info
{
    /**
     * Must be declared before the key constants, which call it during class initialisation.
     */
    private static final Fields fields = new Fields("PPS_GROUP_MEMBERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * A row is one group and principal pair, keyed by group-id with principal-id as a further key.
     */
    public static final String GROUP_ID = fields.primaryKey("group-id");
    public static final String PRINCIPAL_ID = fields.addKey("principal-id");

    public GroupMember()
    {
    }

    public GroupMember(Row row)
    {
        super(row);
    }

    public GroupMember(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * An alias so code that asks for ID gets the group key.
     */
    public static final String ID = GROUP_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }

    /** Keeps pps_group_member_rollup in step with the membership written or deleted. */
    @Override
    protected void onAfterUpdate(Context ctx, boolean isDelete) throws Exception
    {
        // Both ids are read from this row, so they must be set before it is saved or deleted.
        if (isDelete)
            AclRollupManager.deleteGroupMembership(ctx, getId(GROUP_ID), getId(PRINCIPAL_ID));
        else
            AclRollupManager.addGroupMembership(ctx, getId(GROUP_ID), getId(PRINCIPAL_ID));
    }
}
