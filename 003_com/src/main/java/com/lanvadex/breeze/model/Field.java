package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_FIELDS: a custom field an account defines for its principals or content,
 * with its order, type and whether it is required.
 */
public class Field extends Info
{
    /**
     * One column list shared by every instance. It must stay the first static field, because the
     * constants below call it while the class is initialised in textual order.
     */
    private static final Fields fields = new Fields("PPS_FIELDS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The key is field-id with account-id as a subkey.
     */
    public static final String ID = fields.primaryKey("field-id");
    public static final String ACCOUNT_ID = fields.addSubkey("account-id");
    /**
     * A name is required, 1 to 254 characters.
     */
    public static final String NAME = fields.addString("name", 1, 254);
    public static final String OBJECT_TYPE = fields.addLong("object-type");
    public static final String FIELD_TYPE = fields.addLong("field-type");
    public static final String DISPLAY_SEQ = fields.addLong("display-seq");
    public static final String IS_PRIMARY = fields.addBoolean("is-primary");
    public static final String IS_REQUIRED = fields.addBoolean("is-required");
    public static final String PERMISSION_ID = fields.addId("permission-id");
    public static final String DISABLED = fields.addDisabled();

    /**
     * The enum is tied to OBJECT_TYPE, and the numbers given to add are the values that column
     * holds, so they must not be renumbered.
     */
    public static final Enum ENUM_OBJECT_TYPE = fields.addEnum(OBJECT_TYPE);
    public static final String OBJECT_TYPE_PRINCIPAL = ENUM_OBJECT_TYPE.add(1, "object-type-principal");
    public static final String OBJECT_TYPE_CONTENT = ENUM_OBJECT_TYPE.add(2, "object-type-content");
    public static final String OBJECT_TYPE_READ_ONLY = ENUM_OBJECT_TYPE.add(3, "object-type-read-only");
    public static final String OBJECT_TYPE_HIDDEN = ENUM_OBJECT_TYPE.add(4, "object-type-hidden");

    public Field()
    {
    }

    public Field(Row row)
    {
        super(row);
    }

    /**
     * Sets only the key; every other column is left unset.
     */
    public Field(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * Adds no checks of its own.
     */
    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
