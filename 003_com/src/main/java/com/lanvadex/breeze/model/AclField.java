package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACL_FIELDS: the named values (field-id from PPS_FIELD_NAMES) held for an acl.
 */
public class AclField extends Info
{
    private static final Fields fields = new Fields("PPS_ACL_FIELDS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("acl-id");
    /**
     * Keyed by acl and field id, one value per pair; several values for one field go in
     * PPS_ACL_MULTI_FIELDS.
     */
    public static final String FIELD_ID = fields.addSubkey("field-id");
    public static final String VALUE = fields.addString("value", 0, 0);

    public AclField()
    {
    }

    public AclField(Row row)
    {
        super(row);
    }

    public AclField(Context ctx, Row row)
    {
        super(ctx, row);
    }

    public AclField(Id id) throws StatusException
    {
        set(ID, id);
    }

    public AclField(Id id, String fieldId) throws StatusException
    {
        set(ID, id);
        set(FIELD_ID, fieldId);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
