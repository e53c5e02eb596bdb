package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROVIDER_CONF_NUMBERS: a conference number of a telephony provider.
 */
public class TeleProviderConfNumber extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROVIDER_CONF_NUMBERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * This has the same shape as TeleProfileConfNumber but is keyed by the provider instead of a
     * user's profile. The string keeps leading zeros and a leading plus.
     */
    public static final String ID = fields.primaryKey("provider-id");
    public static final String CONFERENCE_NUMBER = fields.addString("conference-number", 0, 254);

    public TeleProviderConfNumber()
    {
    }

    public TeleProviderConfNumber(Row row)
    {
        super(row);
    }

    public TeleProviderConfNumber(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
