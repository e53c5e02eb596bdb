package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SCO_ACTIVE_HOSTS: the host a meeting room (sco) runs on, and the state of that
 * copy (active, backup, edge...).
 */
public class ScoActiveHost extends Info
{
    private static final Fields fields = new Fields("PPS_SCO_ACTIVE_HOSTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("sco-id");
    /**
     * The host is a subkey, so a sco can have one row per host, each with its own status.
     */
    public static final String HOST_ID = fields.addSubkey("host-id");
    public static final String STATUS = fields.addChar("status");
    public static final String DATE_CREATED = fields.addCreated();
    public static final String DATE_MODIFIED = fields.addModified();

    /**
     * Each letter is the stored code and must stay unique within this enum. Changing a letter
     * leaves existing rows with a code that no longer has a name.
     */
    public static final Enum ENUM_STATUS = fields.addEnum(STATUS);
    public static final String STATUS_ACTIVE = ENUM_STATUS.add('A', "active");
    public static final String STATUS_BACKUP = ENUM_STATUS.add('B', "backup");
    public static final String STATUS_READY = ENUM_STATUS.add('R', "ready");
    public static final String STATUS_SHUTDOWN = ENUM_STATUS.add('S', "shutdown");
    public static final String STATUS_FAILED = ENUM_STATUS.add('X', "failed");
    public static final String STATUS_DELETED = ENUM_STATUS.add('D', "deleted");
    /**
     * The edge states take their own letters, E and F, separate from A and B.
     */
    public static final String STATUS_EDGE_ACTIVE = ENUM_STATUS.add('E', "edge-active");
    public static final String STATUS_EDGE_BACKUP = ENUM_STATUS.add('F', "edge-backup");

    public ScoActiveHost()
    {
    }

    public ScoActiveHost(Row row)
    {
        super(row);
    }

    public ScoActiveHost(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
