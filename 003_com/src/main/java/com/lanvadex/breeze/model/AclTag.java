package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACL_TAGS: a tag put on an acl.
 */
public class AclTag extends Info
{
    /**
     * One Fields set serves every AclTag. Its field names are what ACL_ID and TAG_ID hold.
     */
    private static final Fields fields = new Fields("PPS_ACL_TAGS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Registered first, as primary key. ID below points to this column.
     */
    public static final String ACL_ID = fields.primaryKey("acl-id");
    public static final String TAG_ID = fields.addKey("tag-id");

    public AclTag()
    {
    }

    public AclTag(Row row)
    {
        super(row);
    }

    /**
     * ID is ACL_ID, so this sets the acl id, not the tag id.
     */
    public AclTag(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = ACL_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
