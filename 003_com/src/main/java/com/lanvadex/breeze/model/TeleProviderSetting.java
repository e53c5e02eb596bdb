package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROVIDER_SETTINGS: a named setting of a telephony provider.
 */
public class TeleProviderSetting extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROVIDER_SETTINGS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("provider-id");
    /**
     * Only the provider id is declared a key. The name is a plain column, so two settings with the
     * same name for one provider are not told apart by the key.
     */
    public static final String NAME = fields.addString("name", 1, 254);
    public static final String VALUE = fields.addString("value", 0, 0);

    public TeleProviderSetting()
    {
    }

    public TeleProviderSetting(Row row)
    {
        super(row);
    }

    public TeleProviderSetting(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
