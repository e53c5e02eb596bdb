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
    /**
     * Principal and provider are plain id columns, not keys, so a principal can hold several
     * profiles, even with the same provider.
     */
    public static final String PROVIDER_ID = fields.addId("provider-id");
    public static final String PROFILE_NAME = fields.addString("profile-name", 1, 254);
    public static final String PROFILE_STATUS = fields.addChar("profile-status");
    public static final String DISABLED = fields.addDisabled();

    // the status codes the meeting's provider queries read (MeetingDAL: PROFILE_STATUS = 'E')
    public static final Enum ENUM_PROFILE_STATUS = fields.addEnum(PROFILE_STATUS);
    /**
     * E is the only named code. A profile stored with any other letter has no name here and does
     * not match the 'E' filter.
     */
    public static final String STATUS_ENABLED = ENUM_PROFILE_STATUS.add('E', "enabled");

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

    /**
     * This alias is declared after the constructors. TeleUserProfile(Id) reads it only at run
     * time, so it sets profile-id.
     */
    public static final String ID = PROFILE_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
