package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_CONFIG: a setting, named by section and name, with its value (encrypted values
 * carry their init vector).
 */
public class Config extends Info
{
    /**
     * One Fields set for every Config.
     */
    private static final Fields fields = new Fields("PPS_CONFIG");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Section and name both need at least one character, up to 60.
     */
    public static final String SECTION = fields.addString("section", 1, 60);
    public static final String NAME = fields.addString("name", 1, 60);
    public static final String VALUE = fields.addString("value", 0, 0);
    /**
     * Up to 128 characters, and may be empty.
     */
    public static final String INIT_VECTOR = fields.addString("init-vector", 0, 128);

    /**
     * No primaryKey is declared. The pair of section and name is the key, so the same name in two
     * sections is two settings.
     */
    static
    {
        fields.setKey(SECTION);
        fields.setKey(NAME);
    }

    public Config()
    {
    }

    public Config(Row row)
    {
        super(row);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
