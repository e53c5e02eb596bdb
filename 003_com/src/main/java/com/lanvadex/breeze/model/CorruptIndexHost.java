package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_CORRUPT_INDEX_HOSTS: an asset whose search index was found corrupt, by account.
 */
public class CorruptIndexHost extends Info
{
    /**
     * One Fields set for every CorruptIndexHost.
     */
    private static final Fields fields = new Fields("PPS_CORRUPT_INDEX_HOSTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by asset-id alone, so an asset is listed at most once, with one account.
     */
    public static final String ID = fields.primaryKey("asset-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");

    public CorruptIndexHost()
    {
    }

    public CorruptIndexHost(Row row)
    {
        super(row);
    }

    /**
     * Sets only asset-id.
     */
    public CorruptIndexHost(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
