package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;

/**
 * The analytics account of an account (PPS_DORRIVAN_ACCOUNTS).
 */
public class DorrivanDAL {

    /**
     * The whole analytics record of the account; NoData when it has none.
     */
    public static Row getDorrivanRecordForAcount(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT account_id, account_status, is_in_use, vendor_provided, tracking_server, "
                + "visitor_namespace, vendor_provided_report_suite_id, custom_report_suite_id "
                + "FROM pps_dorrivan_accounts WHERE account_id = ?");
        ps.setId(1, accountId);
        return ps.getRow();
    }

    /**
     * The state of the account's analytics record ("account-status", "is-in-use",
     * "vendor-provided"); NoData when it has none.
     */
    public static Row getDorrivanAbridgedRecordForAcount(Context ctx, Id accountId) throws Exception {
        // Only the state columns are fetched. The tracking and report suite columns are read by
        // getDorrivanRecordForAcount.
        Statement ps = ctx.prepareStatement("SELECT account_id, account_status, is_in_use, vendor_provided "
                + "FROM pps_dorrivan_accounts WHERE account_id = ?");
        ps.setId(1, accountId);
        return ps.getRow();
    }

    /**
     * Sets the state of the account's analytics credentials ("active", "expired").
     */
    public static void updateDorrivanAccountStatus(Context ctx, String status, Id accountId) throws Exception {
        // The status is written as given. When the account has no record, nothing is updated and
        // no error is raised.
        Statement ps = ctx.prepareStatement("UPDATE pps_dorrivan_accounts SET account_status = ? WHERE account_id = ?");
        ps.setString(1, status);
        ps.setId(2, accountId);
        ps.executeUpdates();
    }
}
