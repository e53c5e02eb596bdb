package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROVIDERS: a telephony provider, the adaptor that drives it and whether
 * it is integrated.
 */
public class TeleProvider extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROVIDERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String PROVIDER_ID = fields.primaryKey("provider-id");
    public static final String NAME = fields.addString("name", 1, 254);
    public static final String ADAPTOR_ID = fields.addString("adaptor-id", 0, 254);
    public static final String PROVIDER_TYPE = fields.addChar("provider-type");
    public static final String PROVIDER_STATUS = fields.addChar("provider-status");
    public static final String DEFAULT_RECORDING_SOURCE = fields.addString("default-recording-source", 0, 60);
    public static final String DISABLED = fields.addDisabled();

    /**
     * The letters are the stored codes, so a new type needs a letter not used above.
     */
    public static final Enum ENUM_PROVIDER_TYPE = fields.addEnum(PROVIDER_TYPE);
    public static final String TYPE_INTEGRATED = ENUM_PROVIDER_TYPE.add('I', "integrated");
    public static final String TYPE_NON_INTEGRATED = ENUM_PROVIDER_TYPE.add('N', "non-integrated");

    public TeleProvider()
    {
    }

    public TeleProvider(Row row)
    {
        super(row);
    }

    public TeleProvider(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * This alias is declared after the constructors. TeleProvider(Id) reads it only at run time,
     * so it sets provider-id.
     */
    public static final String ID = PROVIDER_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
