package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TAG_GROUPS: a group of tags of an account, by type (event, featured-event).
 */
public class TagGroup extends Info
{
    private static final Fields fields = new Fields("PPS_TAG_GROUPS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String GROUP_ID = fields.primaryKey("group-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String GROUP_TYPE = fields.addString("group-type", 1, 60);
    public static final String GROUP_DESCRIPTION = fields.addString("group-description", 0, 254);
    public static final String DISABLED = fields.addDisabled();

    static
    {
        // an account's group of a type is fetched by these two (tag-list, tag-update, updateTagGroup)
        fields.setKey(ACCOUNT_ID);
        fields.setKey(GROUP_TYPE);
    }

    public TagGroup()
    {
    }

    public TagGroup(Row row)
    {
        super(row);
    }

    public TagGroup(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = GROUP_ID;
    /**
     * GROUP_EVENT and GROUP_FEATURED_EVENT are values for GROUP_TYPE. They are plain strings, not
     * Enum entries, so nothing here checks the column against them. A misspelt type becomes a
     * group of a new type.
     */
    public static final String GROUP_EVENT = "event";
    public static final String GROUP_FEATURED_EVENT = "featured-event";

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
