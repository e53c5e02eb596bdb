/*
 * Base for data-warehouse reports: subclasses supply the fact table and column conditions, and
 * this class adds a group-based access check that throws on denial, a config-driven mapping of
 * view names to materialized table names, and a post-processing hook that returns rows unchanged.
 */
package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.reporting.dw.query.ColumnConditions;
import com.lanvadex.breeze.reporting.dw.sqlengine.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Report {
	private static final Logger logger = LogManager.getLogger(Report.class);
	
	/**
	 * These prefixes are lowercase so they match the lowercased view name they are compared with.
	 */
	private static String ADHOC_VIEW_PREFIX = "reporting_view";
	private static String STAR_SCHEMA_PREFIX = "reporting";
	private static String MATERIALIZED_SCHEMA_PREFIX = "crs_reporting_table";
			
	public abstract Table getFactTable();
	public abstract List<ColumnConditions> getAllColumnConditions();
	
	public void checkReportAccess(Context ctx) throws Exception {
		// Access is denied only when the caller is in none of the listed groups, so one membership
		// is enough; isSku23 decides which group list applies.
		if(ctx.isSku23() && !ctx.isMemberOfGroup(Principal.TYPE_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_ADMINS_LIMITED) &&
				!ctx.isMemberOfGroup(Principal.TYPE_AUTHORS) && !ctx.isMemberOfGroup(Principal.TYPE_COURSE_ADMINS) &&
				!ctx.isMemberOfGroup(Principal.TYPE_STANDARD_TRAINING_HOST) && !ctx.isMemberOfGroup(Principal.TYPE_STANDARD_WEBINAR_HOST) &&
				!ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_TRAINING_HOST) && !ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_WEBINAR_HOST) &&
				!ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_TRAINING_HOST) && !ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_WEBINAR_HOST) &&
				!ctx.isMemberOfGroup(Principal.TYPE_TRAINING_PRO_PACK_USERS) && !ctx.isMemberOfGroup(Principal.TYPE_WEBINAR_PRO_PACK_USERS) &&
				!ctx.isMemberOfGroup(Principal.TYPE_CONCURRENT_HOSTS) && !ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS)) {
			throw new StatusException.NoAccess.Denied();
		}else if(!ctx.isSku23() && !ctx.isMemberOfGroup(Principal.TYPE_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_COURSE_ADMINS) &&
				!ctx.isMemberOfGroup(Principal.TYPE_ADMINS_LIMITED) && !ctx.isMemberOfGroup(Principal.TYPE_LIVE_ADMINS) &&
				!ctx.isMemberOfGroup(Principal.TYPE_NAMED_VC_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_AUTHORS)) {
			throw new StatusException.NoAccess.Denied();
    	}
	}

	public static String getTableNameForEnvironment(String viewName) {
		// With the flag off the name is returned exactly as given, without lowercasing.
		if (!ConfigProperty.useMaterializedReportingTables) {
			return viewName;
		}

		viewName = viewName.toLowerCase();
		
		// The ad hoc prefix must be tested first because it also starts with the star prefix; e.g.
		// "Reporting_View_Users" becomes "crs_reporting_table_users".
		if (viewName.startsWith(ADHOC_VIEW_PREFIX)) {
			viewName = viewName.replaceFirst(ADHOC_VIEW_PREFIX, MATERIALIZED_SCHEMA_PREFIX);
		} else {
			// replaceFirst swaps the first occurrence anywhere in the name; a name without
			// "reporting" comes back lowercased but otherwise unchanged.
			viewName = viewName.replaceFirst(STAR_SCHEMA_PREFIX, MATERIALIZED_SCHEMA_PREFIX);
		}
		
		return viewName;
	}

	/**
	 * Default hook hands the rows back as is; subclasses override it to change them.
	 */
	public Rows postProcess(Context ctx, Rows rows) throws Exception {
		return rows;
	}
	
}
