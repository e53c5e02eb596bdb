package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACL_MULTI_FIELDS: a field of an acl that may hold several values, one row each.
 */
public class AclMultiField extends Info
{
    private static final Fields fields = new Fields("PPS_ACL_MULTI_FIELDS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Each value has its own id, so the same acl and field can have several rows.
     */
    public static final String ID = fields.primaryKey("df-id");
    public static final String ACL_ID = fields.addId("acl-id");
    public static final String FIELD_ID = fields.addId("field-id");
    public static final String VALUE = fields.addString("value", 0, 0);
    public static final String DESCRIPTION = fields.addString("description", 0, 0);
    /**
     * A disabled row marks a value no longer in use without deleting it.
     */
    public static final String DISABLED = fields.addDisabled();

    public AclMultiField()
    {
    }

    public AclMultiField(Row row)
    {
        super(row);
    }

    public AclMultiField(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
