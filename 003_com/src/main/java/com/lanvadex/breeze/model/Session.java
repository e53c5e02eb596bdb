package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

/**
 * A user session under its older name: the same row of PPS_USER_SESSIONS as {@link UserSession}.
 */
public class Session extends UserSession
{
    public Session()
    {
    }

    public Session(Row row)
    {
        super(row);
    }

    /**
     * This passes straight to UserSession(Id), so both classes address a session by the same id.
     */
    public Session(Id sessionId) throws StatusException
    {
        super(sessionId);
    }
}
