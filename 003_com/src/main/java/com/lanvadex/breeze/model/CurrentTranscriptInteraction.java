package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

/**
 * Model of PPS_CURRENT_TRANSCRIPT_DETAILS: the answers of transcripts still open; the same
 * fields as {@link TranscriptInteraction}.
 */
public class CurrentTranscriptInteraction extends TranscriptInteraction
{
    public CurrentTranscriptInteraction()
    {
    }

    public CurrentTranscriptInteraction(Row row)
    {
        super(row);
    }

    public CurrentTranscriptInteraction(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * A second Fields for the other table; TranscriptInteraction keeps its own.
     */
    private static final Fields currentFields = new Fields("PPS_CURRENT_TRANSCRIPT_DETAILS");

    static
    {
        // TranscriptInteraction is initialised first, so the map is complete here. The Field
        // objects are shared with it.
        currentFields.fields.putAll(fields.fields);
        // The markers outside the map are copied by hand; without them the key and dates would be
        // lost.
        currentFields.primaryKey = fields.primaryKey;
        currentFields.created = fields.created;
        currentFields.modified = fields.modified;
    }

    /**
     * Routes reads and writes to PPS_CURRENT_TRANSCRIPT_DETAILS.
     */
    @Override
    protected Fields getFields()
    {
        return currentFields;
    }

}
