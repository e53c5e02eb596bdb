package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_EMAIL_DETAILS: the sender alias an email action uses.
 */
public class EmailDetail extends Info
{
    /**
     * One Fields set for every EmailDetail.
     */
    private static final Fields fields = new Fields("PPS_EMAIL_DETAILS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by action-id, so an action has one sender alias at most.
     */
    public static final String ACTION_ID = fields.primaryKey("action-id");
    public static final String EMAIL_ALIAS_ID = fields.addId("email-alias-id");

    public EmailDetail()
    {
    }

    public EmailDetail(Row row)
    {
        super(row);
    }

    /**
     * ID is ACTION_ID, so this sets the action id.
     */
    public EmailDetail(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = ACTION_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
