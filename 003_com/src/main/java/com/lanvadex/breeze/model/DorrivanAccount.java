package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_DORRIVAN_ACCOUNTS: the analytics account an account reports to (its tracking
 * server, namespace and report suite) and its state.
 */
public class DorrivanAccount extends Info
{
    /**
     * One Fields set for every DorrivanAccount.
     */
    private static final Fields fields = new Fields("PPS_DORRIVAN_ACCOUNTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by account-id: at most one row per account.
     */
    public static final String ID = fields.primaryKey("account-id");
    /**
     * Free text, up to 60 characters, not an enum.
     */
    public static final String ACCOUNT_STATUS = fields.addString("account-status", 0, 60);
    // 0 or 1 (read with getBoolean): a boolean field would make ACCOUNT_ID an enum marker
    // (Dictionary), hiding Account's own enums (marked by DATE_EXPIRED) in every accounts query
    public static final String IS_IN_USE = fields.addLong("is-in-use");
    /**
     * Also a long, not a boolean, for the reason given above IS_IN_USE.
     */
    public static final String ADOBE_PROVIDED = fields.addLong("vendor-provided");
    /**
     * These strings may be empty, up to 254 characters each.
     */
    public static final String TRACKING_SERVER = fields.addString("tracking-server", 0, 254);
    public static final String VISITOR_NAMESPACE = fields.addString("visitor-namespace", 0, 254);
    public static final String ADOBE_PROVIDED_REPORT_SUITE_ID = fields.addString("vendor-provided-report-suite-id", 0, 254);
    public static final String CUSTOM_REPORT_SUITE_ID = fields.addString("custom-report-suite-id", 0, 254);

    public DorrivanAccount()
    {
    }

    public DorrivanAccount(Row row)
    {
        super(row);
    }

    public DorrivanAccount(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
