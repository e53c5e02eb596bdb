package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ASSET_HOSTS: the hosts that hold a copy of an asset, and the state of each copy.
 */
public class AssetHost extends Info
{
    /**
     * One Fields set for every AssetHost.
     */
    private static final Fields fields = new Fields("PPS_ASSET_HOSTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("asset-id");
    /**
     * host-id is the subkey, so there is one row per asset and host.
     */
    public static final String HOST_ID = fields.addSubkey("host-id");
    public static final String STATUS = fields.addChar("status");

    /**
     * Status is one char: 'R', 'W', 'P' or 'D'. A deleted copy keeps its row with 'D'.
     */
    public static final Enum ENUM_STATUS = fields.addEnum(STATUS);
    public static final String STATUS_READY = ENUM_STATUS.add('R', "ready");
    public static final String STATUS_WORKING = ENUM_STATUS.add('W', "working");
    public static final String STATUS_PENDING = ENUM_STATUS.add('P', "copy-pending");
    public static final String STATUS_DELETED = ENUM_STATUS.add('D', "deleted");

    public AssetHost()
    {
    }

    public AssetHost(Row row)
    {
        super(row);
    }

    /**
     * Sets only asset-id; HOST_ID picks the copy.
     */
    public AssetHost(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
