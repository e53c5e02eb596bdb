package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SAML_ASSERTIONS: the nonces of SAML responses already accepted for an account,
 * kept until they expire so that no response is used twice.
 */
public class SAMLAssertions extends Info
{
    private static final Fields fields = new Fields("PPS_SAML_ASSERTIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * ACCOUNT_ID below is this same column under a second name.
     */
    public static final String ID = fields.primaryKey("account-id");
    public static final String ACCOUNT_ID = ID;
    public static final String SAML_NONCE = fields.addString("saml-nonce", 1, 254);
    public static final String EXPIRATION_TIME = fields.addDate("expiration-time");

    static
    {
        // This must come after the declaration of SAML_NONCE, because it reads that value. It
        // makes the nonce part of the key beside the account, so the same nonce seen twice for one
        // account addresses the same row.
        fields.setKey(SAML_NONCE);
    }

    public SAMLAssertions()
    {
    }

    public SAMLAssertions(Row row)
    {
        super(row);
    }

    public SAMLAssertions(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
