package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACL_TELE_PROVIDERS: a telephony provider enabled for an acl (account),
 * with its status and recording source.
 */
public class AclTeleProvider extends Info
{
    /**
     * One Fields set for every row of PPS_ACL_TELE_PROVIDERS.
     */
    private static final Fields fields = new Fields("PPS_ACL_TELE_PROVIDERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The key is acl-id with provider-id as subkey, so a row stands for one provider on one acl.
     */
    public static final String ID = fields.primaryKey("acl-id");
    public static final String PROVIDER_ID = fields.addSubkey("provider-id");
    public static final String PROVIDER_STATUS = fields.addChar("provider-status");
    /**
     * Up to 60 characters; may be empty.
     */
    public static final String RECORDING_SOURCE = fields.addString("recording-source", 0, 60);

    public AclTeleProvider()
    {
    }

    public AclTeleProvider(Row row)
    {
        super(row);
    }

    /**
     * Sets only the acl id. The provider-id subkey still has to be set to name a row.
     */
    public AclTeleProvider(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
