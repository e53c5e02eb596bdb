package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SOCIAL_TRACKING: the social identity provider through which a participant
 * registered for an event.
 */
public class SocialTracking extends Info
{
    private static final Fields fields = new Fields("PPS_SOCIAL_TRACKING");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The row has its own id key. Event and participant are plain id columns, so nothing here
     * stops two rows for the same event and participant.
     */
    public static final String ID = fields.primaryKey("id");
    public static final String EVENT_ID = fields.addId("event-id");
    public static final String PARTICIPATNT_ID = fields.addId("participant-id");
    public static final String IDP_SOURCE = fields.addString("idp-source", 0, 254);

    public SocialTracking()
    {
    }

    public SocialTracking(Row row)
    {
        super(row);
    }

    public SocialTracking(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
