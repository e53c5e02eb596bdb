package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_PRINCIPAL_TOS: the terms of service version a principal accepted and when.
 */
public class PrincipalTOS extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_PRINCIPAL_TOS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by principal alone, so only the last acceptance is held.
     */
    public static final String ID = fields.primaryKey("principal-id");
    public static final String VERSION_ACCEPTANCE = fields.addString("version-acceptance", 0, 60);
    public static final String DATE_ACCEPTED = fields.addDate("date-accepted");
    /**
     * Set through addDate, not addCreated.
     */
    public static final String DATE_CREATED = fields.addDate("date-created");

    public PrincipalTOS()
    {
    }

    public PrincipalTOS(Row row)
    {
        super(row);
    }

    public PrincipalTOS(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
