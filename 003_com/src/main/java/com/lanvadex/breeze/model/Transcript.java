package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.SecureHashUtil;

import java.util.List;

/**
 * Model of PPS_TRANSCRIPTS: one visit of a principal to a sco (a session, a course attempt),
 * with its ticket, status and score.
 */
public class Transcript extends Info
{
    protected static final Fields fields = new Fields("PPS_TRANSCRIPTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("transcript-id");
    public static final String TICKET = fields.addString("ticket", 0, 64);
    public static final String STATUS = fields.addChar("status");
    public static final String SESSION_ID = fields.addId("session-id");
    public static final String PRINCIPAL_ID = fields.addId("principal-id");
    public static final String SCO_ID = fields.addId("sco-id");
    public static final String ASSET_ID = fields.addId("asset-id");
    public static final String PERMISSION = fields.addId("permission-id");
    public static final String DATA_FIELD_ID = fields.addId("data-field-id");
    public static final String AUDIT_ID = fields.addId("audit-id");
    public static final String SCORE = fields.addLong("score");
    public static final String MAX_SCORE = fields.addLong("max-score");
    public static final String TIME_AICC = fields.addString("time-aicc", 0, 32);
    public static final String BYTES_UP = fields.addLong("bytes-up");
    public static final String BYTES_DOWN = fields.addLong("bytes-down");
    public static final String DATE_CLOSED = fields.addDate("date-closed");
    public static final String DATE_CREATED = fields.addCreated();

    public static final Enum ENUM_STATUS = fields.addEnum(STATUS);
    public static final String STATUS_NOT_ATTEMPTED = ENUM_STATUS.add('N', "user-not-attempted");
    public static final String STATUS_INCOMPLETE = ENUM_STATUS.add('I', "user-incomplete");
    public static final String STATUS_COMPLETED = ENUM_STATUS.add('C', "user-completed");
    public static final String STATUS_PASSED = ENUM_STATUS.add('P', "user-passed");
    public static final String STATUS_FAILED = ENUM_STATUS.add('F', "user-failed");
    public static final String STATUS_REVIEW = ENUM_STATUS.add('R', "user-review");
    public static final String STATUS_RESUMED = ENUM_STATUS.add('Q', "user-resumed");
    public static final String STATUS_LIVE_USER_QUOTA_EXCEEDED = ENUM_STATUS.add('X', "user-live-user-quota-exceeded");

    public Transcript()
    {
    }

    public Transcript(Row row)
    {
        super(row);
    }

    public Transcript(Context ctx, Row row)
    {
        super(ctx, row);
    }

    public Transcript(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * A new transcript (no id yet) gets its ticket, as its callers read it back after the insert;
     * those of the current table hold "c-", by which their readers tell the table.
     */
    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
        if (!contains(ID) && isNull(TICKET))
            set(TICKET, (this instanceof CurrentTranscript ? "c-" : "") + SecureHashUtil.getRandomString(32));
    }
}
