package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SCO_INTERACTIONS: an interaction (a question) that belongs to a sco.
 */
public class ScoInteraction extends Info
{
    private static final Fields fields = new Fields("PPS_SCO_INTERACTIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String SCO_ID = fields.primaryKey("sco-id");
    /**
     * The interaction id is a further key column, so a sco can hold many interactions, one row
     * each.
     */
    public static final String INTERACTION_ID = fields.addKey("interaction-id");

    public ScoInteraction()
    {
    }

    public ScoInteraction(Row row)
    {
        super(row);
    }

    public ScoInteraction(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * This is an alias to SCO_ID, so the Id constructor sets the sco, not an interaction.
     */
    public static final String ID = SCO_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
