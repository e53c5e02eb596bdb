package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_PASSWORD_HISTORY: an earlier password of a user (hashed, with its salt), kept so
 * that it is not chosen again.
 */
public class PasswordHistory extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_PASSWORD_HISTORY");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("password-history-id");
    /**
     * Many rows may share a user; each is one earlier password.
     */
    public static final String USER_ID = fields.addId("user-id");
    /**
     * The hash and its salt are separate columns, each up to 256 characters.
     */
    public static final String PASSWORD = fields.addSensitiveString("password", 0, 256);
    public static final String PASSWORD_SALT = fields.addSensitiveString("password-salt", 0, 256);
    public static final String DATE_CREATED = fields.addCreated();

    public PasswordHistory()
    {
    }

    public PasswordHistory(Row row)
    {
        super(row);
    }

    /**
     * Sets only the history key.
     */
    public PasswordHistory(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
