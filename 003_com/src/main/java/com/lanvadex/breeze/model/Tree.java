package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TREES: the root folders of an account (content, meetings, seminars...), by type,
 * with the path of their storage.
 */
public class Tree extends Info
{
    private static final Fields fields = new Fields("PPS_TREES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("tree-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String NAME = fields.addString("name", 1, 254);
    public static final String TYPE = fields.addLong("type");
    public static final String PHYSICAL_PATH = fields.addString("physical-path", 0, 512);

    /**
     * The number of each type is what the type column stores, and the string is its name. Changing
     * or reusing a number gives rows already stored another type.
     */
    public static final Enum ENUM_TYPE = fields.addEnum(TYPE);
    public static final String TYPE_CONTENT = ENUM_TYPE.add(0, "content");
    public static final String TYPE_COURSE = ENUM_TYPE.add(1, "courses");
    public static final String TYPE_MEETING = ENUM_TYPE.add(2, "meetings");
    public static final String TYPE_USER_CONTENT = ENUM_TYPE.add(3, "user-content");
    public static final String TYPE_USER_COURSE = ENUM_TYPE.add(4, "user-courses");
    public static final String TYPE_USER_MEETING = ENUM_TYPE.add(5, "user-meetings");
    public static final String TYPE_SEMINAR = ENUM_TYPE.add(6, "seminars");
    public static final String TYPE_EVENT = ENUM_TYPE.add(7, "events");
    public static final String TYPE_USER_EVENT = ENUM_TYPE.add(8, "user-events");
    public static final String TYPE_TRAINING_CATALOG = ENUM_TYPE.add(9, "training-catalog");
    public static final String TYPE_ACCOUNT_CUSTOM = ENUM_TYPE.add(10, "account-custom");
    public static final String TYPE_SHARED_TEMPLATES = ENUM_TYPE.add(11, "shared-meeting-templates");
    public static final String TYPE_SHARED_TRAINING_TEMPLATES = ENUM_TYPE.add(12, "shared-training-templates");
    public static final String TYPE_CHAT_TRANSCRIPTS = ENUM_TYPE.add(13, "chat-transcripts");
    public static final String TYPE_FORCED_ARCHIVES = ENUM_TYPE.add(14, "forced-archives");
    /**
     * Negative numbers are separate entries of the same enum. Values in the gaps (-4, -6, -7, -10
     * to -12) have no name here.
     */
    public static final String TYPE_MY_CONTENT = ENUM_TYPE.add(-1, "my-content");
    public static final String TYPE_MY_MEETING = ENUM_TYPE.add(-2, "my-meetings");
    public static final String TYPE_MY_COURSES = ENUM_TYPE.add(-3, "my-courses");
    public static final String TYPE_MY_EVENTS = ENUM_TYPE.add(-5, "my-events");
    public static final String TYPE_MY_MEETING_TEMPLATES = ENUM_TYPE.add(-8, "my-meeting-templates");
    public static final String TYPE_MY_SCO = ENUM_TYPE.add(-9, "my-sco");
    public static final String TYPE_MY_TRAINING_TEMPLATES = ENUM_TYPE.add(-13, "my-training-templates");

    static
    {
        // a tree is also fetched by its account and type (sco-delete, createShortcut) or by id and type (map-info)
        fields.setKey(ACCOUNT_ID);
        fields.setKey(TYPE);
    }

    public Tree()
    {
    }

    public Tree(Row row)
    {
        super(row);
    }

    /**
     * Sets only the tree id.
     */
    public Tree(Id id) throws StatusException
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
