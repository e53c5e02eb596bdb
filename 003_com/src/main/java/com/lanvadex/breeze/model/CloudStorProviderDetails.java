package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_CLOUD_STOR_PROVIDER_DETAILS: a cloud storage provider turned off for an account.
 */
public class CloudStorProviderDetails extends Info
{
    /**
     * One Fields set for every CloudStorProviderDetails.
     */
    private static final Fields fields = new Fields("PPS_CLOUD_STOR_PROVIDER_DETAILS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The key is account-id with provider as subkey: one row per account and provider. The row's
     * presence is the whole record.
     */
    public static final String ID = fields.primaryKey("account-id");
    public static final String CLOUD_STOR_PROVIDER_ID = fields.addSubkey("cloud-stor-provider-id");

    public CloudStorProviderDetails()
    {
    }

    public CloudStorProviderDetails(Row row)
    {
        super(row);
    }

    /**
     * Sets only account-id.
     */
    public CloudStorProviderDetails(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
