package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TRANSCRIPT_DETAILS: the answer a transcript holds for one interaction
 * (a question) and its score.
 */
public class TranscriptInteraction extends Info
{
    protected static final Fields fields = new Fields("PPS_TRANSCRIPT_DETAILS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * One row per transcript and interaction: the transcript id and the interaction id together
     * make the key.
     */
    public static final String ID = fields.primaryKey("transcript-id");
    public static final String INTERACTION_ID = fields.addSubkey("interaction-id");
    public static final String RESPONSE = fields.addString("response", 0, 0);
    public static final String SCORE = fields.addLong("score");
    public static final String DATE_CREATED = fields.addCreated();
    public static final String DATE_MODIFIED = fields.addModified();

    public TranscriptInteraction()
    {
    }

    public TranscriptInteraction(Row row)
    {
        super(row);
    }

    /**
     * Sets only the transcript id; the interaction id stays unset.
     */
    public TranscriptInteraction(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * Adds no checks of its own.
     */
    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
