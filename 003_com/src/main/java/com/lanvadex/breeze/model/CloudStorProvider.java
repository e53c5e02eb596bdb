package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_CLOUD_STOR_PROVIDERS: a cloud storage provider and its URL.
 */
public class CloudStorProvider extends Info
{
    /**
     * One Fields set for every CloudStorProvider.
     */
    private static final Fields fields = new Fields("PPS_CLOUD_STOR_PROVIDERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("cloud-stor-provider-id");
    /**
     * The name needs at least one character, up to 254. The URL may be empty, up to 1024.
     */
    public static final String NAME = fields.addString("cloud-stor-provider-name", 1, 254);
    public static final String URL = fields.addString("cloud-stor-provider-url", 0, 1024);
    /**
     * The disabled flag from addDisabled, kept on the provider itself.
     */
    public static final String DISABLED = fields.addDisabled();

    public CloudStorProvider()
    {
    }

    public CloudStorProvider(Row row)
    {
        super(row);
    }

    public CloudStorProvider(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
