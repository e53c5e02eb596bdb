package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_HELPMAP: a help link (name, language and URL) the help pages point to.
 */
public class Helpmap extends Info
{
    /**
     * Shared by all instances and declared first, because the constants below are built from it.
     */
    private static final Fields fields = new Fields("PPS_HELPMAP");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("helpmap-id");
    /**
     * The name is required; the URL, language and comments may be empty.
     */
    public static final String HELPMAP_NAME = fields.addString("helpmap-name", 1, 254);
    public static final String HELPMAP_URL = fields.addString("helpmap-url", 0, 1024);
    public static final String HELPMAP_LANG = fields.addString("helpmap-lang", 0, 16);
    public static final String COMMENTS = fields.addString("comments", 0, 1024);
    /**
     * Set through addDate, not addModified.
     */
    public static final String DATE_MODIFIED = fields.addDate("date-modified");
    public static final String DISABLED = fields.addDisabled();

    public Helpmap()
    {
    }

    public Helpmap(Row row)
    {
        super(row);
    }

    /**
     * Sets only the key.
     */
    public Helpmap(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
