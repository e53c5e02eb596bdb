/*
 * Describes a stored user session record. Static keys are registered once, in textual order, on a
 * shared Fields table named PPS_USER_SESSIONS. The constructors either start empty, wrap an
 * existing Row, or set only the primary key from a session id. Callers then read and write columns
 * through the inherited set and get methods, using the key constants.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserSession extends Info
{
    @SuppressWarnings("unused")
    private final static Logger logger = LogManager.getLogger(UserSession.class);

    /**
     * Declared before the key constants because their static initializers use it, and they run top
     * to bottom.
     */
    private static final Fields fields = new Fields("PPS_USER_SESSIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("session-id");
    public static final String USER_ID = fields.addId("user-id");
    public static final String COOKIE = fields.addSensitiveString("session-cookie", 1, 64);
    public static final String IP_ADDRESS = fields.addString("ip-address", 1, 64);
    public static final String NAME = fields.addString("name", 0, 60);
    public static final String DATE_CREATED = fields.addCreated();
    public static final String CHALLENGE = fields.addString("challenge", 0, 64);

    public static final String CLIENT_TYPE = fields.addLong("client-type");
    /**
     * Client type is stored as a long, and this enum maps 0, 1 and 2 to the names browser, mobile
     * and desktop.
     */
    public static final Enum ENUM_CLIENT_TYPE = fields.addEnum(CLIENT_TYPE);
    public static final String CLIENT_TYPE_BROWSER = ENUM_CLIENT_TYPE.add(0L, "browser");
    public static final String CLIENT_TYPE_MOBILE = ENUM_CLIENT_TYPE.add(1L, "mobile");
    public static final String CLIENT_TYPE_DESKTOP = ENUM_CLIENT_TYPE.add(2L, "desktop");

    public UserSession()
    {
    }

    public UserSession(Row info)
    {
        super(info);
    }

    public UserSession(Id sessionId)  throws StatusException
    {
        set(ID, sessionId);
    }

    @Override
    protected void validate(Context context, List<StatusException> existing) throws StatusException.Invalid
    {
    }
}
