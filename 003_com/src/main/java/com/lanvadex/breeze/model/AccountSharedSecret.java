package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACCOUNT_SHARED_SECRETS: the shared secret of an account.
 */
public class AccountSharedSecret extends Info
{
    private static final Fields fields = new Fields("PPS_ACCOUNT_SHARED_SECRETS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("account-id");
    /**
     * One secret per account, since the account id is the whole key; the field is declared
     * sensitive.
     */
    public static final String SHARED_SECRET = fields.addSensitiveString("shared-secret", 0, 256);

    public AccountSharedSecret()
    {
    }

    public AccountSharedSecret(Row row)
    {
        super(row);
    }

    public AccountSharedSecret(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
