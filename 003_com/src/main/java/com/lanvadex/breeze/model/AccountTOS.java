package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACCOUNT_TOS: the terms of service version an account must accept, by when,
 * and the acceptance by its administrator.
 */
public class AccountTOS extends Info
{
    private static final Fields fields = new Fields("PPS_ACCOUNT_TOS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The account id is the whole key, so an account has one terms row.
     */
    public static final String ID = fields.primaryKey("account-id");
    public static final String PRINCIPAL_ID = fields.addId("principal-id");
    public static final String VERSION_ACCEPTANCE = fields.addString("version-acceptance", 0, 60);
    /**
     * When the administrator accepted, as against the date by which acceptance is due.
     */
    public static final String DATE_ACCEPTED = fields.addDate("date-accepted");
    public static final String DUEDATE_ACCEPTANCE = fields.addDate("duedate-acceptance");
    public static final String DATE_CREATED = fields.addDate("date-created");

    public AccountTOS()
    {
    }

    public AccountTOS(Row row)
    {
        super(row);
    }

    public AccountTOS(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
