package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROVIDER_DIAL_IN_INFO: a step of the dialling sequence of a telephony provider
 * (a fixed value, or the value of a field).
 */
public class TeleDialInInfo extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROVIDER_DIAL_IN_INFO");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("provider-id");
    /**
     * This orders the steps of one provider's sequence. It is not a key column, so the provider id
     * is the only key declared here.
     */
    public static final String SEQUENCE_NUMBER = fields.addLong("sequence-number");
    /**
     * No enum names the step types, so the number is stored as given.
     */
    public static final String STEP_TYPE = fields.addLong("step-type");
    /**
     * This shares the field-id column name with TeleProviderField.ID. It is used when a step takes
     * a field's value, and VALUE is used when the step is fixed.
     */
    public static final String FIELD_ID = fields.addId("field-id");
    public static final String VALUE = fields.addString("value", 0, 0);

    public TeleDialInInfo()
    {
    }

    public TeleDialInInfo(Row row)
    {
        super(row);
    }

    public TeleDialInInfo(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
