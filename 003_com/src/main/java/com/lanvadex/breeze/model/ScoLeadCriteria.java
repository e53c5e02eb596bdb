package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SCO_LEAD_CRITERIA: the rule (XML) by which the attendees of an event count as leads.
 */
public class ScoLeadCriteria extends Info
{
    private static final Fields fields = new Fields("PPS_SCO_LEAD_CRITERIA");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * There is one criteria row per sco, keyed by the sco alone.
     */
    public static final String ID = fields.primaryKey("sco-id");
    /**
     * validate does not parse the rule, so malformed XML is stored as given.
     */
    public static final String CRITERIA_RULE = fields.addString("criteria-rule", 0, 0);

    public ScoLeadCriteria()
    {
    }

    public ScoLeadCriteria(Row row)
    {
        super(row);
    }

    public ScoLeadCriteria(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
