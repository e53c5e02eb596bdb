package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

/**
 * Model of PPS_CURRENT_TRANSCRIPTS: the transcripts of sessions still open; the same fields as
 * {@link Transcript}.
 */
public class CurrentTranscript extends Transcript
{
    public CurrentTranscript()
    {
    }

    public CurrentTranscript(Row row)
    {
        super(row);
    }

    public CurrentTranscript(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * A second Fields for the other table. Transcript's own fields stay bound to its own table.
     */
    private static final Fields currentFields = new Fields("PPS_CURRENT_TRANSCRIPTS");

    static
    {
        // Transcript is initialised before this class, so all its fields are registered by now.
        // The Field objects are shared, not copied, so a change to one shows in both tables.
        currentFields.fields.putAll(fields.fields);
        // putAll copies only the map. The key, created and modified markers are copied one by one.
        currentFields.primaryKey = fields.primaryKey;
        currentFields.created = fields.created;
        currentFields.modified = fields.modified;
    }

    /**
     * Routes every read and write of this class to PPS_CURRENT_TRANSCRIPTS.
     */
    @Override
    protected Fields getFields()
    {
        return currentFields;
    }

}
