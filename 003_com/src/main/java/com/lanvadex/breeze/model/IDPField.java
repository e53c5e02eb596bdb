package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_IDP_FIELDS: a setting of an identity provider of an account.
 */
public class IDPField extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_IDP_FIELDS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * One row per setting, keyed by idp-id with field-id as a subkey.
     */
    public static final String ID = fields.primaryKey("idp-id");
    public static final String FIELD_ID = fields.addSubkey("field-id");
    public static final String VALUE = fields.addString("value", 0, 0);

    public IDPField()
    {
    }

    public IDPField(Row row)
    {
        super(row);
    }

    public IDPField(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * The id, in PPS_FIELD_NAMES, of a field name such as {@link FieldName#AF_IDP_NAME}.
     */
    public long getFieldId(String fieldName)
    {
        // Uses no state of this object. It only maps the name to its number in
        // FieldName.ENUM_FIELDS.
        return FieldName.ENUM_FIELDS.getEnumValue(fieldName);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
