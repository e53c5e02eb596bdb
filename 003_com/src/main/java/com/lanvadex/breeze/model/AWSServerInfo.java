package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_AWS_INSTANCES: a cloud server instance started for a seminar session.
 */
public class AWSServerInfo extends Info
{
    private static final Fields fields = new Fields("PPS_AWS_INSTANCES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by the seminar session id, so there is one instance row per session.
     */
    public static final String ID = fields.primaryKey("seminar-session-id");

    public AWSServerInfo()
    {
    }

    public AWSServerInfo(Row row)
    {
        super(row);
    }

    public AWSServerInfo(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * No checks beyond those of the field definitions.
     */
    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
