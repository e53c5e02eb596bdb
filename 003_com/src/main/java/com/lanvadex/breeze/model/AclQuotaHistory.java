package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACL_QUOTA_HISTORY: the limits a quota of an acl had over a period.
 */
public class AclQuotaHistory extends Info
{
    private static final Fields fields = new Fields("PPS_ACL_QUOTA_HISTORY");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String HISTORY_ID = fields.primaryKey("history-id");
    public static final String ACL_ID = fields.addId("acl-id");
    public static final String QUOTA_ID = fields.addId("quota-id");
    /**
     * The period the limits held, from DATE_BEGIN to DATE_END.
     */
    public static final String DATE_BEGIN = fields.addDate("date-begin");
    public static final String DATE_END = fields.addDate("date-end");
    public static final String LIMIT = fields.addLong("limit");
    /**
     * The soft limit is kept apart from the limit for the same period.
     */
    public static final String SOFT_LIMIT = fields.addLong("soft-limit");

    public AclQuotaHistory()
    {
    }

    public AclQuotaHistory(Row row)
    {
        super(row);
    }

    public AclQuotaHistory(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * ID is the same column as HISTORY_ID, the name the id constructor and generic code use.
     */
    public static final String ID = HISTORY_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
