package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACCOUNT_PERMISSIONS: the permission bits an account grants and denies for one
 * permission id.
 */
public class AccountPermission extends Info
{
    private static final Fields fields = new Fields("PPS_ACCOUNT_PERMISSIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ACCOUNT_ID = fields.primaryKey("account-id");
    /**
     * A row is identified by the account and the permission id together, one row per pair.
     */
    public static final String PERMISSION_ID = fields.addSubkey("permission-id");
    public static final String NAME = fields.addString("name", 0, 60);
    /**
     * The granted and denied permissions are held as bits of a long each.
     */
    public static final String GRANTED = fields.addLong("permissions-granted");
    public static final String DENIED = fields.addLong("permissions-denied");

    public AccountPermission()
    {
    }

    public AccountPermission(Row row)
    {
        super(row);
    }

    public AccountPermission(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * ID is the same column as ACCOUNT_ID, the name the id constructor and generic code use.
     */
    public static final String ID = ACCOUNT_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
