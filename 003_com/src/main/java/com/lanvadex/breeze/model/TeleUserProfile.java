package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_USER_PROFILES: the audio profile of a principal with a telephony provider.
 */
public class TeleUserProfile extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_USER_PROFILES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String PROFILE_ID = fields.primaryKey("profile-id");
    public static final String PRINCIPAL_ID = fields.addId("principal-id");
    public static final String PROVIDER_ID = fields.addId("provider-id");
    public static final String PROFILE_NAME = fields.addString("profile-name", 1, 254);
    public static final String PROFILE_STATUS = fields.addChar("profile-status");
    public static final String DISABLED = fields.addDisabled();

    public TeleUserProfile()
    {
    }

    public TeleUserProfile(Row row)
    {
        super(row);
    }

    public TeleUserProfile(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = PROFILE_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
