package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.AclRollupManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACLS: one row per access-controlled object (sco, principal, account),
 * with the parent it inherits permissions from and its owner.
 */
public class Acl extends Info
{
    private static final Fields fields = new Fields("PPS_ACLS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("acl-id");
    public static final String PARENT_ID = fields.addId("parent-acl-id");
    public static final String OWNER_PRINCIPAL_ID = fields.addId("owner-principal-id");

    public Acl()
    {
    }

    public Acl(Row row)
    {
        super(row);
    }

    public Acl(Context ctx, Row row)
    {
        super(ctx, row);
    }

    public Acl(Id id) throws StatusException
    {
        set(ID, id);
    }

    /** A new acl (no id yet) is owned by the logged-in user who makes it, as its callers read it. */
    @Override
    protected void validate(Context ctx, List<StatusException> es) throws Exception
    {
        // Only on insert (no id yet), only when no owner was given, and only for a logged-in user;
        // otherwise the owner is left unset.
        if (!contains(ID) && !contains(OWNER_PRINCIPAL_ID) && ctx.isLoggedIn(false))
            set(OWNER_PRINCIPAL_ID, ctx.getUser());
    }

    /** Keeps pps_acl_rollup in step with the parent written. */
    @Override
    protected void onAfterUpdate(Context ctx, boolean isDelete) throws Exception
    {
        // The rollup is updated only when a non-null parent is written; deletes and a parent
        // cleared to null leave it untouched here.
        if (!isDelete && contains(PARENT_ID) && !isNull(PARENT_ID))
            AclRollupManager.setParent(ctx, getId(ID), getId(PARENT_ID));
    }
}
