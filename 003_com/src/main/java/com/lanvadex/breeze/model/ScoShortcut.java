package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;
import java.util.Map;

/**
 * Model of PPS_SCO_SHORTCUTS: the folder (sco) an acl (a principal or an account) reaches
 * for a tree type; the types are those of {@link Tree}.
 */
public class ScoShortcut extends Info
{
    private static final Fields fields = new Fields("PPS_SCO_SHORTCUTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ACL_ID = fields.primaryKey("acl-id");
    public static final String TYPE = fields.addLong("type");
    public static final String SCO_ID = fields.addKey("sco-id");

    public static final Enum ENUM_TYPE = fields.addEnum(TYPE);

    static
    {
        // the type is part of the key, and takes the tree types
        fields.fields.get(TYPE).special = Info.Field.SUBKEY;
        // This copies Tree's types once, during class initialization, and the call initializes
        // Tree first if needed. A type added to Tree's enum afterwards does not appear here. Map
        // keys are names and values are codes, the reverse of the argument order of add.
        for (Map.Entry<String, Long> type : Tree.ENUM_TYPE.getMap().entrySet())
        {
            ENUM_TYPE.add(type.getValue(), type.getKey());
        }
    }

    public ScoShortcut()
    {
    }

    public ScoShortcut(Row row)
    {
        super(row);
    }

    public ScoShortcut(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * This alias is declared after the static block and the constructors. The Id constructor reads
     * it only at run time, so it sets acl-id.
     */
    public static final String ID = ACL_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
