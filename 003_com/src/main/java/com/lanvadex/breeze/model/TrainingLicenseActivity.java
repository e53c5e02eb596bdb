package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TRAINING_LICENSE_ACTIVITY: a training licence of an account reserved, assigned
 * or released for a session of a sco.
 */
public class TrainingLicenseActivity extends Info
{
    private static final Fields fields = new Fields("PPS_TRAINING_LICENSE_ACTIVITY");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String SCO_ID = fields.addId("sco-id");
    public static final String SESSION_ID = fields.addId("session-id");
    public static final String TRANSCRIPT_ID = fields.addId("transcript-id");
    public static final String STATUS = fields.addChar("status");
    /**
     * validate checks no range, so a zero or negative count is stored as given.
     */
    public static final String RESERVED_LICENSES = fields.addLong("reserved-licenses");
    public static final String START_DATE = fields.addDate("start-date");
    /**
     * validate does not compare the two dates, so an end date before the start date is not
     * rejected here.
     */
    public static final String END_DATE = fields.addDate("end-date");

    // the status reads as its letter, as concurrent-learner-license-confirm compares it
    public static final Enum STATUS_TYPE = fields.addEnum(STATUS);
    /**
     * Each name equals its letter. R means reserved and L means released, so a release written as
     * R reads as reserved.
     */
    public static final String STATUS_RESERVED = STATUS_TYPE.add('R', "R");
    public static final String STATUS_ASSIGNED = STATUS_TYPE.add('A', "A");
    public static final String STATUS_RELEASED = STATUS_TYPE.add('L', "L");
    public static final String STATUS_DENIED = STATUS_TYPE.add('D', "D");

    public TrainingLicenseActivity()
    {
    }

    public TrainingLicenseActivity(Row row)
    {
        super(row);
    }

    public TrainingLicenseActivity(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
