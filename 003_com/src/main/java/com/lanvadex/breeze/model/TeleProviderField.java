package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROVIDER_FIELDS: a field (setting) a telephony provider asks for.
 */
public class TeleProviderField extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROVIDER_FIELDS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * This shares the field-id column name with TeleDialInInfo.FIELD_ID.
     */
    public static final String ID = fields.primaryKey("field-id");
    /**
     * The provider is a plain id column, not a key, so one provider can have many fields, each
     * under its own field id.
     */
    public static final String PROVIDER_ID = fields.addId("provider-id");
    public static final String NAME = fields.addString("name", 1, 254);

    public TeleProviderField()
    {
    }

    public TeleProviderField(Row row)
    {
        super(row);
    }

    public TeleProviderField(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
