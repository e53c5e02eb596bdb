/*
 * Defines a disk-usage report built on the account fact table, with the disk usage view, SCO
 * details, users and user groups reached by joins. The five Table fields and four JoinCondition
 * fields are built once per instance and shared by every entry that getAllColumnConditions
 * returns. Each entry pairs a column with the list of joins its table needs: account columns need
 * none, disk usage columns need one, and SCO, user and group columns build on the SCO join. The
 * last two entries feed summed totals into an outer select instead of adding plain columns.
 */
package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.breeze.reporting.dw.query.ColumnConditions;
import com.lanvadex.breeze.reporting.dw.sqlengine.Condition;
import com.lanvadex.breeze.reporting.dw.sqlengine.IsNull;
import com.lanvadex.breeze.reporting.dw.sqlengine.JoinCondition;
import com.lanvadex.breeze.reporting.dw.sqlengine.Sum;
import com.lanvadex.breeze.reporting.dw.sqlengine.Table;
import com.lanvadex.breeze.reporting.dw.sqlengine.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DiskUsageReport extends SystemReport{

    public DiskUsageReport()
    {
        super();
    }
    
    /**
     * Each Table pairs an environment-specific table name with a short alias as its second
     * argument; these field initialisers run after the super() call in the constructor, so the
     * inherited getTableNameForEnvironment is called on an already constructed base.
     */
    private Table accountUsageFact = new Table(getTableNameForEnvironment("reporting_fact_accounts"), "account_fact");
    private Table diskUsageFact = new Table(getTableNameForEnvironment("reporting_view_disk_usage"), "disk_usage_fact");
    private Table scoDetailsDimension = new Table(getTableNameForEnvironment("reporting_dim_sco_details"), "sco_details");
    private Table userDimension = new Table(getTableNameForEnvironment("reporting_dim_users"), "users");
    private Table groupDimension = new Table(getTableNameForEnvironment("reporting_dim_user_groups"), "groups");

    /**
     * Each join condition equates a column on one table with a column on another: account to disk
     * usage on account_id, disk usage to SCO details on the SCO id, and the SCO owner to both
     * users and groups on user_id.
     */
    private JoinCondition diskUsageCondition = new JoinCondition(new TableColumn(accountUsageFact, "account_id"), new TableColumn(diskUsageFact, "account_id"));
    private JoinCondition scoIdCondition = new JoinCondition(new TableColumn(diskUsageFact, "dim_sco_details_sco_id"), new TableColumn(scoDetailsDimension, "sco_id"));
    private JoinCondition userCondition = new JoinCondition(new TableColumn(scoDetailsDimension, "owner_user_id"), new TableColumn(userDimension, "user_id"));
    private JoinCondition groupCondition = new JoinCondition(new TableColumn(scoDetailsDimension, "owner_user_id"), new TableColumn(groupDimension, "user_id"));

    private static final Logger logger = LogManager.getLogger(DiskUsageReport.class);

    /**
     * Account fact rows are the base of the query, and every join chain below starts from this
     * table directly or through another joined table.
     */
    @Override
    public Table getFactTable() {
        return accountUsageFact;
    }

    @Override
    public List<ColumnConditions> getAllColumnConditions()
    {
        // A new list is built on each call, but all its entries share the same Table and
        // JoinCondition instances held in the fields.
        List<ColumnConditions> columnConditions = new ArrayList<ColumnConditions>();

        // Each join list names, in order, the conditions a column's table needs, and one list
        // instance is reused by every column from the same table.
        List<Condition> diskUsageJoin = new ArrayList<Condition>();
        diskUsageJoin.add(diskUsageCondition);
        List<Condition> scoJoin = new ArrayList<Condition>();
        scoJoin.add(scoIdCondition);
        // user and group columns are reached through the sco details join
        List<Condition> userJoin = new ArrayList<Condition>();
        // scoIdCondition goes before userCondition because userCondition's left side is a SCO
        // details column, so the SCO details table is brought in before the user table refers to
        // it; groupJoin keeps the same order.
        userJoin.add(scoIdCondition);
        userJoin.add(userCondition);
        List<Condition> groupJoin = new ArrayList<Condition>();
        groupJoin.add(scoIdCondition);
        groupJoin.add(groupCondition);

        // Account columns come from the fact table itself and so carry no join list.
        columnConditions.add(new ColumnConditions(new TableColumn(accountUsageFact, "account_id")));
        // The per-account user storage total is exposed as aggregate_system_storage_kb, matching
        // the aggregate_ names of the two summed totals at the end of the list.
        TableColumn tableColumn = new TableColumn(accountUsageFact, "total_user_storage_kb");
        tableColumn.setAlias("aggregate_system_storage_kb");
        columnConditions.add(new ColumnConditions(tableColumn));
        // Disk usage columns need only the account-to-disk-usage join.
        columnConditions.add(new ColumnConditions(new TableColumn(diskUsageFact, "dim_sco_details_sco_id"), diskUsageJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(diskUsageFact, "date_created"), diskUsageJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(diskUsageFact, "total_system_meeting_storage_kb"), diskUsageJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(diskUsageFact, "total_system_training_storage_kb"), diskUsageJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(diskUsageFact, "total_system_storage_kb"), diskUsageJoin));

        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_id"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_version"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_name"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_description"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_type"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "url"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "language"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "parent_sco_id"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "date_sco_created"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "date_sco_modified"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_start_date"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_end_date"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "version_start_date"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "version_end_date"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "sco_tag_id"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "passing_score"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "max_possible_score"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "linked_type"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "linked_course_contents"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "storage_bytes_kb"), scoJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "owner_user_id"), scoJoin));

        columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, "account_id"), scoJoin));

        // User rows are matched on the SCO row's owner_user_id, so each user column describes the
        // owner of that SCO row.
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "user_id"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "login"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "first_name"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "last_name"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "email"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "user_description"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "user_type"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "most_recent_session"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "session_status"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "manager_name"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "disabled"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_1"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_2"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_3"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_4"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_5"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_6"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_7"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_8"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_9"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "custom_field_10"), userJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(userDimension, "account_id"), userJoin));

        // Group rows are also matched on the owner's user_id, so an owner with several matching
        // group rows produces one result row per match.
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "user_id"), groupJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "group_id"), groupJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "group_name"), groupJoin));
        columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, "account_id"), groupJoin));

        // This second entry for the meeting storage column adds the summed total, while the plain
        // entry earlier in the list still selects the column as is.
        ColumnConditions cc = new ColumnConditions(new TableColumn(diskUsageFact, "total_system_meeting_storage_kb"), diskUsageJoin);
        // The outer column is given a null table and only the column name, so it is identified by
        // name alone.
        TableColumn outerTableColumn = new TableColumn(null, "total_system_meeting_storage_kb");
        // Sum is added before IsNull, and the column is flagged as an aggregate under the alias
        // aggregate_system_meeting_storage_kb.
        outerTableColumn.addFunction(new Sum());
        outerTableColumn.addFunction(new IsNull());
        outerTableColumn.setAggregateColumn(true);
        outerTableColumn.setAlias("aggregate_system_meeting_storage_kb");
        cc.setOuterSelectColumn(outerTableColumn);
        // Passing false here, after an outer select column has been set, marks this inner column
        // as feeding the aggregate rather than being listed itself.
        cc.setColumnInOuterSelect(false);
        columnConditions.add(cc);

        // Training storage repeats the same pattern under aggregate_system_training_storage_kb,
        // whereas total_system_storage_kb has no summed counterpart.
        cc = new ColumnConditions(new TableColumn(diskUsageFact, "total_system_training_storage_kb"), diskUsageJoin);
        outerTableColumn = new TableColumn(null, "total_system_training_storage_kb");
        outerTableColumn.addFunction(new Sum());
        outerTableColumn.addFunction(new IsNull());
        outerTableColumn.setAggregateColumn(true);
        outerTableColumn.setAlias("aggregate_system_training_storage_kb");
        cc.setOuterSelectColumn(outerTableColumn);
        cc.setColumnInOuterSelect(false);
        columnConditions.add(cc);

        // Entries keep insertion order: account, disk usage, SCO, user and group columns, then the
        // two aggregates, for 57 entries in all.
        return columnConditions;
    }
}
