package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_NAMED_WEBINAR_LICENSE_ALLOCATION: the named webinar licence held by a
 * principal through a webinar group.
 */
public class NamedWebinarLicenseAllocation extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_NAMED_WEBINAR_LICENSE_ALLOCATION");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by principal alone, so each principal has one allocation row, naming the licence and
     * the group it came through.
     */
    public static final String ID = fields.primaryKey("principal-id");
    public static final String LICENSE_ID = fields.addId("license-id");
    public static final String GROUP_ID = fields.addId("group-id");
    public static final String DISABLED = fields.addDisabled();

    public NamedWebinarLicenseAllocation()
    {
    }

    public NamedWebinarLicenseAllocation(Row row)
    {
        super(row);
    }

    /**
     * Sets only the principal key.
     */
    public NamedWebinarLicenseAllocation(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
