package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_USER_SESSION_MOBILE_CLIENTS: the device and client a mobile session runs on.
 */
public class UserSessionMobileClient extends Info
{
    private static final Fields fields = new Fields("PPS_USER_SESSION_MOBILE_CLIENTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * At most one row per session, keyed by the session id alone.
     */
    public static final String ID = fields.primaryKey("session-id");
    public static final String MOBILE_OS = fields.addString("mobile-os", 0, 64);
    public static final String CPU_TYPE = fields.addString("cpu-type", 0, 64);
    public static final String DEVICE_NAME = fields.addString("device-name", 0, 254);
    public static final String RUN_TIME = fields.addString("run-time", 0, 64);
    public static final String CLIENT_VERSION = fields.addString("client-version", 0, 64);
    public static final String DEVICE_TYPE = fields.addString("device-type", 0, 64);
    public static final String LANGUAGE = fields.addString("language", 0, 16);

    public UserSessionMobileClient()
    {
    }

    public UserSessionMobileClient(Row row)
    {
        super(row);
    }

    /**
     * Sets only the session id.
     */
    public UserSessionMobileClient(Id id) throws StatusException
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
