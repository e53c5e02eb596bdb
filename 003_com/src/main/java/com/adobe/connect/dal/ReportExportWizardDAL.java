package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

/**
 * The report export templates of the accounts (PPS_REPORT_EXPORT_TEMPLATES).
 */
public class ReportExportWizardDAL {

    /**
     * The enabled report export templates of an account.
     */
    public static Rows listReportTemplates(Context ctx, Id accountId, Filter filter) throws Exception {
        // the filter's conditions and order are appended; none without a filter (the console's licence update)
        Statement ps = ctx.prepareStatement("SELECT * FROM (SELECT template_id, account_id, report_type "
                + "FROM pps_report_export_templates WHERE account_id = ? AND disabled IS NULL) x WHERE 1 = 1", filter);
        // The wrapper x exposes only template_id, account_id and report_type, so the filter can
        // test or sort on those columns alone.
        ps.setId(1, accountId);
        return ps.getRows();
    }
}
