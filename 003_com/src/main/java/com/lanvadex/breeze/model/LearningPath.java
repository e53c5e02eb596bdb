package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_LEARNING_PATH: a rule of a curriculum that a target item needs the current item
 * (completed, passed...) first.
 */
public class LearningPath extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_LEARNING_PATH");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * A rule is keyed by curriculum, current item and target item.
     */
    public static final String CURRICULUM_ID = fields.primaryKey("curriculum-id");
    public static final String CURRENT_SCO_ID = fields.addKey("current-sco-id");
    public static final String TARGET_SCO_ID = fields.addKey("target-sco-id");
    public static final String PATH_TYPE = fields.addLong("path-type");

    /**
     * Its numbers are what PATH_TYPE holds; 1 is the only value defined.
     */
    public static final Enum ENUM_PATH_TYPE = fields.addEnum(PATH_TYPE);
    public static final String COMPLETION_REQUIRED = ENUM_PATH_TYPE.add(1, "completion-required");

    public LearningPath()
    {
    }

    public LearningPath(Row row)
    {
        super(row);
    }

    public LearningPath(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * An alias so code that asks for ID gets the curriculum key.
     */
    public static final String ID = CURRICULUM_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
