package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.airspeed.Row;
import com.lanvadex.breeze.reporting.dw.query.ColumnConditions;
import com.lanvadex.breeze.reporting.dw.sqlengine.Condition;
import com.lanvadex.breeze.reporting.dw.sqlengine.JoinCondition;
import com.lanvadex.breeze.reporting.dw.sqlengine.Table;
import com.lanvadex.breeze.reporting.dw.sqlengine.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of each learner on each training item: one fact row per learner and item, with the item
 * details, the learner and the learner's groups joined in on demand.
 */
public class TrainingStatusReport extends TrainingReport {

	/**
	 * These columns are read from the fact table itself and need no join.
	 */
	private static final String[] STATUS_COLUMNS = { "account_id", "sco_id", "user_id", "current_status", "certificate_id",
			"score", "max_score", "attempts", "date_created", "date_modified", "date_completed" };
	private static final String[] SCO_COLUMNS = { "sco_name", "sco_type", "sco_description", "url", "parent_sco_id",
			"passing_score", "max_possible_score", "sco_start_date", "sco_end_date" };
	private static final String[] USER_COLUMNS = { "login", "first_name", "last_name", "email", "user_type",
			"manager_name", "disabled", "custom_field_1", "custom_field_2", "custom_field_3", "custom_field_4",
			"custom_field_5", "custom_field_6", "custom_field_7", "custom_field_8", "custom_field_9", "custom_field_10" };
	private static final String[] GROUP_COLUMNS = { "group_id", "group_name" };

	private final Table statusFact;
	/**
	 * Each alias qualifies its table's columns in the SQL, so no two tables of one report may
	 * share an alias.
	 */
	private final Table scoDetailsDimension = new Table(getTableNameForEnvironment("reporting_dim_sco_details"), "sco_details");
	private final Table userDimension = new Table(getTableNameForEnvironment("reporting_dim_users"), "users");
	private final Table groupDimension = new Table(getTableNameForEnvironment("reporting_dim_user_groups"), "groups");

	public TrainingStatusReport() {
		this("reporting_view_training_status");
	}

	/**
	 * For reports that read the same columns from another status view.
	 */
	protected TrainingStatusReport(String statusView) {
		// The fact alias is the same whatever the view, so every column expression reads
		// training_status.<column>.
		statusFact = new Table(getTableNameForEnvironment(statusView), "training_status");
	}

	@Override
	public Table getFactTable() {
		return statusFact;
	}

	@Override
	public List<ColumnConditions> getAllColumnConditions() {
		// Each join list is built once and shared by all columns of its table. The factory then
		// holds one JoinCondition per table and joins that table once, because conditions compare
		// by identity.
		List<Condition> scoJoin = new ArrayList<Condition>();
		scoJoin.add(new JoinCondition(new TableColumn(statusFact, "sco_id"), new TableColumn(scoDetailsDimension, "sco_id")));
		List<Condition> userJoin = new ArrayList<Condition>();
		userJoin.add(new JoinCondition(new TableColumn(statusFact, "user_id"), new TableColumn(userDimension, "user_id")));
		// a learner in several groups repeats the status row once per group
		List<Condition> groupJoin = new ArrayList<Condition>();
		// This join is also on user_id, but it is a separate condition because it joins a
		// different table.
		groupJoin.add(new JoinCondition(new TableColumn(statusFact, "user_id"), new TableColumn(groupDimension, "user_id")));

		List<ColumnConditions> columnConditions = new ArrayList<ColumnConditions>();
		for (String column : STATUS_COLUMNS) {
			columnConditions.add(new ColumnConditions(new TableColumn(statusFact, column)));
		}
		for (String column : SCO_COLUMNS) {
			columnConditions.add(new ColumnConditions(new TableColumn(scoDetailsDimension, column), scoJoin));
		}
		for (String column : USER_COLUMNS) {
			columnConditions.add(new ColumnConditions(new TableColumn(userDimension, column), userJoin));
		}
		for (String column : GROUP_COLUMNS) {
			columnConditions.add(new ColumnConditions(new TableColumn(groupDimension, column), groupJoin));
		}
		return columnConditions;
	}

	/**
	 * A certificate only belongs to a learner who passed or completed: in any other status the
	 * certificate column of the row is set to the not-applicable text.
	 *
	 * @param valuesForNoReplace the (localized) statuses that keep their certificate
	 */
	public static void fixCertificateInRow(Row row, List<String> valuesForNoReplace, String na) throws Exception {
		// A row without a current-status column always has its certificate replaced.
		String status = row.contains("current-status") ? row.getString("current-status") : null;
		if (status == null || !valuesForNoReplace.contains(status)) {
			row.set("certificate-id", na);
		}
	}
}
