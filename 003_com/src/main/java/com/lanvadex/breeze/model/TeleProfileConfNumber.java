package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROFILE_CONF_NUMBERS: a conference number of an audio profile.
 */
public class TeleProfileConfNumber extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROFILE_CONF_NUMBERS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * This is keyed by the audio profile, the same column name as TeleUserProfile.PROFILE_ID. The
     * number is a string, so leading zeros and a leading plus are kept.
     */
    public static final String ID = fields.primaryKey("profile-id");
    public static final String CONFERENCE_NUMBER = fields.addString("conference-number", 0, 254);

    public TeleProfileConfNumber()
    {
    }

    public TeleProfileConfNumber(Row row)
    {
        super(row);
    }

    public TeleProfileConfNumber(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
