package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_NAMEDVC_ROOMS: a room that uses a named virtual classroom licence, and its owner.
 */
public class NamedVCRoom extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_NAMEDVC_ROOMS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by room alone, so a room has one row naming its owner and licence.
     */
    public static final String ID = fields.primaryKey("room-id");
    public static final String PRINCIPAL_ID = fields.addId("principal-id");
    public static final String LICENSE_ID = fields.addId("license-id");

    public NamedVCRoom()
    {
    }

    public NamedVCRoom(Row row)
    {
        super(row);
    }

    /**
     * Sets only the room key.
     */
    public NamedVCRoom(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
