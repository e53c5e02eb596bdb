package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_IDP_SOCIAL_PROVIDER_DETAILS: a social identity provider turned on for an account.
 */
public class IDPSocialProviderDetails extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_IDP_SOCIAL_PROVIDER_DETAILS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by account with the provider as subkey, so each row is one provider turned on for one
     * account.
     */
    public static final String ID = fields.primaryKey("account-id");
    public static final String IDP_SOCIAL_PROVIDER_ID = fields.addSubkey("idp-social-provider-id");

    public IDPSocialProviderDetails()
    {
    }

    public IDPSocialProviderDetails(Row row)
    {
        super(row);
    }

    public IDPSocialProviderDetails(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
