/*
 * Defines a group report that reads only the groups dimension table, so none of its five columns
 * needs a join. Access is checked first against a group-report view right, with an account-level
 * permission check as the fallback.
 */
package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.airspeed.Context;
import com.lanvadex.breeze.reporting.dw.query.ColumnConditions;
import com.lanvadex.breeze.reporting.dw.sqlengine.Table;
import com.lanvadex.breeze.reporting.dw.sqlengine.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupReport extends Report{

    private static final Logger logger = LogManager.getLogger(GroupReport.class);

    public GroupReport()
    {
        super();
    }

    /**
     * The method returns normally when access is allowed; any denial comes from whatever
     * checkPermissions throws, since this method throws nothing itself.
     */
    @Override
    public void checkReportAccess(Context ctx)
        throws Exception
    {
        if (!ctx.isViewGroupReport())
        {
            // no group report view right, so fall back to an account permission check
            ctx.checkPermissions(140737488355328L, ctx.getAccount());
        }
    }

    @Override
    public Table getFactTable() {
        return groupDimension;
    }

    /**
     * Uses the reporting_dim_groups table, not the reporting_dim_user_groups table that
     * DiskUsageReport joins through.
     */
    private Table groupDimension = new Table(getTableNameForEnvironment("reporting_dim_groups"), "groups");

    @Override
    public List<ColumnConditions> getAllColumnConditions()
    {
        List<ColumnConditions> columnConditions = new ArrayList<ColumnConditions>();
        // These columns carry no join list because every one of them comes from the fact table
        // itself.
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "group_id")));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "group_name")));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "group_description")));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "group_type")));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "account_id")));
        return columnConditions;
    }

}
