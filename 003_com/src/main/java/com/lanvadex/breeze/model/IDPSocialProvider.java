package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_IDP_SOCIAL_PROVIDERS: a social identity provider users can sign in with.
 */
public class IDPSocialProvider extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_IDP_SOCIAL_PROVIDERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("idp-social-provider-id");
    /**
     * A provider name is required, 1 to 254 characters.
     */
    public static final String NAME = fields.addString("idp-social-provider-name", 1, 254);

    public IDPSocialProvider()
    {
    }

    public IDPSocialProvider(Row row)
    {
        super(row);
    }

    /**
     * Sets only the key; the name stays unset.
     */
    public IDPSocialProvider(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
