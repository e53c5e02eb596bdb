package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TAGS: a tag of a tag group, which events of an account can carry.
 */
public class Tag extends Info
{
    private static final Fields fields = new Fields("PPS_TAGS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String TAG_ID = fields.primaryKey("tag-id");
    /**
     * This ties the tag to its group. The account is reached through TagGroup and is not stored
     * here.
     */
    public static final String GROUP_ID = fields.addId("group-id");
    public static final String TAG_NAME = fields.addString("tag-name", 1, 254);
    public static final String TAG_DESCRIPTION = fields.addString("tag-description", 0, 750);
    public static final String DISABLED = fields.addDisabled();

    public Tag()
    {
    }

    public Tag(Row row)
    {
        super(row);
    }

    /**
     * This passes the context along with the row to Info, unlike Tag(Row).
     */
    public Tag(Context ctx, Row row)
    {
        super(ctx, row);
    }

    public Tag(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * This alias is declared after the constructors. Tag(Id) reads it only at run time, so it sets
     * tag-id.
     */
    public static final String ID = TAG_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
