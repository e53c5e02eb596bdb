package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_REPORT_DESCRIPTORS: a report a principal saved, by name.
 */
public class ReportDescriptor extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_REPORT_DESCRIPTORS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("report-id");
    /**
     * One owner may save many reports, each under its own id.
     */
    public static final String OWNER_ID = fields.addId("owner-id");
    /**
     * A name is required, 1 to 254 characters; the description may be empty, up to 750.
     */
    public static final String NAME = fields.addString("name", 1, 254);
    public static final String DESCRIPTION = fields.addString("description", 0, 750);
    public static final String REPORT = fields.addString("report", 0, 0);
    public static final String DATE_CREATED = fields.addCreated();

    public ReportDescriptor()
    {
    }

    public ReportDescriptor(Row row)
    {
        super(row);
    }

    /**
     * Sets only the report key.
     */
    public ReportDescriptor(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
