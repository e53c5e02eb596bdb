/*
 * Describes a reporting query over the concurrent cumulative users view whose per-day measure is
 * the largest transcript count. The fact table is built once per instance, and
 * getAllColumnConditions adds date, meeting type and account columns, a day_date column derived
 * from date_created, and transcript_count wrapped in a MAX in the outer select.
 */
package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.breeze.reporting.dw.query.ColumnConditions;
import com.lanvadex.breeze.reporting.dw.sqlengine.Convert;
import com.lanvadex.breeze.reporting.dw.sqlengine.Max;
import com.lanvadex.breeze.reporting.dw.sqlengine.Table;
import com.lanvadex.breeze.reporting.dw.sqlengine.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This report calculates the peak concurrent users per day as the max transcript count.
 */
public class PeakConcurrentUsersPerDayReport extends SystemReport {
    private static final Logger logger = LogManager.getLogger(PeakConcurrentUsersPerDayReport.class);

    /**
     * Both getFactTable and every TableColumn in getAllColumnConditions refer to this one Table,
     * so the columns share the table and its "concurrent_users" second argument.
     */
    private Table concurrentMeetingUsersFact = new Table(getTableNameForEnvironment("reporting_view_concurrent_cumulative_users"), "concurrent_users");

    public Table getFactTable() {
        return concurrentMeetingUsersFact;
    }

    public List<ColumnConditions> getAllColumnConditions() {
        List<ColumnConditions> columnConditions = new ArrayList<ColumnConditions>();

        columnConditions.add(new ColumnConditions(new TableColumn(concurrentMeetingUsersFact, "date_created")));
        columnConditions.add(new ColumnConditions(new TableColumn(concurrentMeetingUsersFact, "meeting_type")));
        columnConditions.add(new ColumnConditions(new TableColumn(concurrentMeetingUsersFact, "account_id")));

        // date_created converted to a date string, aliased as day_date
        TableColumn dayDateColumn = new TableColumn(concurrentMeetingUsersFact, "date_created");
        // The value is converted to a date first and then to varchar(10), so the time of day is
        // dropped before the text conversion and all rows of one day share one day_date value.
        dayDateColumn.addFunction(new Convert("date"));
        dayDateColumn.addFunction(new Convert("varchar(10)"));
        dayDateColumn.setAlias("day_date");
        ColumnConditions dayDateColumnConditions = new ColumnConditions(dayDateColumn);
        columnConditions.add(dayDateColumnConditions);

        TableColumn transcriptCount = new TableColumn(concurrentMeetingUsersFact, "transcript_count");
        transcriptCount.setAlias("transcript_count");
        // peak users aggregate on transcript count in the outer select
        TableColumn peakUsersColumn = new TableColumn(null, "transcript_count");
        peakUsersColumn.addFunction(new Max());
        peakUsersColumn.setAlias("peak_concurrent_meeting_users");
        // Marking the column as an aggregate lets MAX combine many inner rows, such as the rows of
        // one day, into one peak value.
        peakUsersColumn.setAggregateColumn(true);

        ColumnConditions peakUsersColumnConditions = new ColumnConditions(transcriptCount);
        peakUsersColumnConditions.setOuterSelectColumn(peakUsersColumn);
        // The inner transcript_count is flagged as not being an outer-select column; in the outer
        // select it is represented by peakUsersColumn instead.
        peakUsersColumnConditions.setColumnInOuterSelect(false);
        columnConditions.add(peakUsersColumnConditions);

        return columnConditions;
    }
}
