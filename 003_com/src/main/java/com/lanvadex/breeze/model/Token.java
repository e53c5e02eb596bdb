package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * The CSRF token handed to the client after login (an answer only: it is stored in no table).
 */
public class Token extends Info
{
    /**
     * No table name is given, so this class only carries the token value.
     */
    private static final Fields fields = new Fields(null);

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String OWASP_CSRFTOKEN = fields.addString("token", 0, 0);

    /**
     * There is no Row or Id constructor, because there is no row to read.
     */
    public Token()
    {
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
