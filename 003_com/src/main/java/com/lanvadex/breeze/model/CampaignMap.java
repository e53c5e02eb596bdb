package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_CAMPAIGNS_MAP: an acl (mapping-id) that stands for a marketing campaign of an account.
 */
public class CampaignMap extends Info
{
    /**
     * One Fields set for every CampaignMap.
     */
    private static final Fields fields = new Fields("PPS_CAMPAIGNS_MAP");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The key is the campaign's acl id, so one acl maps to at most one account.
     */
    public static final String ID = fields.primaryKey("mapping-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");

    public CampaignMap()
    {
    }

    public CampaignMap(Row row)
    {
        super(row);
    }

    /**
     * Sets mapping-id, the campaign acl.
     */
    public CampaignMap(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
