package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_RESUME_DATA: the data a content sco stored for a transcript to resume from.
 */
public class ResumeData extends Info
{
    private static final Fields fields = new Fields("PPS_RESUME_DATA");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * The key is the transcript plus the interaction subkey, so one transcript can hold one row
     * for each interaction.
     */
    public static final String ID = fields.primaryKey("transcript-id");
    public static final String INTERACTION_ID = fields.addSubkey("interaction-id");
    public static final String RESPONSE = fields.addString("response", 0, 0);
    public static final String DATE_CREATED = fields.addCreated();

    public ResumeData()
    {
    }

    public ResumeData(Row row)
    {
        super(row);
    }

    /**
     * This sets only the transcript part of the key and leaves INTERACTION_ID unset.
     */
    public ResumeData(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
