package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SCO_ACTIVITY_PROGRESS: how far a long task on a sco (a build, a conversion) has come,
 * in percent.
 */
public class ScoActivityProgress extends Info
{
    private static final Fields fields = new Fields("PPS_SCO_ACTIVITY_PROGRESS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("sco-id");
    /**
     * validate checks no range, so a progress value below 0 or above 100 is not rejected here.
     */
    public static final String PROGRESS = fields.addLong("progress");

    public ScoActivityProgress()
    {
    }

    public ScoActivityProgress(Row row)
    {
        super(row);
    }

    public ScoActivityProgress(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
