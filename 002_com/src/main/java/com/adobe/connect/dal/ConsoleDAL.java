/*
 * SQL helpers behind console settings. Each static method prepares one statement on the caller's
 * Context, binds any parameters, then returns a Row, Rows or scalar, or runs an update or delete.
 * No state is kept between calls apart from the constant SQL strings, so the methods can be called
 * in any order. Directory-service mapping entries all sit in PPS_CONFIG under section 'main' and
 * are told apart only by name prefix. The count, list and delete methods match those prefixes with
 * LIKE.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;

import java.util.Collections;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConsoleDAL {

		final static private Logger logger = LogManager.getLogger(com.adobe.connect.dal.ConsoleDAL.class);

		/**
		 * Fixed-list form of the feature reset. The overload below keeps a caller-supplied set of
		 * ids instead, bound as parameters.
		 */
		final static private String RESET_DISABLED_FEATURES =
			"DELETE FROM PPS_ACCOUNT_FEATURES "+
			"WHERE ACCOUNT_ID = 7 "+
			"AND FEATURE_ID NOT IN (46, 47, 52, 53, 54, 59, 74, 162)";
		
		/**
		 * Returns inactive zones as well. The WHERE 1 = 1 condition selects every row, unlike
		 * GET_SUPPORTED_TIME_ZONES, which keeps only IS_ACTIVE = 1.
		 */
		final static private String GET_ALL_TIME_ZONES =
			"SELECT * FROM pps_enum_time_zones WHERE 1 = 1";

		final static private String GET_SUPPORTED_TIME_ZONES =
			"SELECT * FROM pps_enum_time_zones WHERE IS_ACTIVE = 1";

		final static private String GET_GROUP_BRANCH_DNS =
				"SELECT * FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-group-branch-dn%' ORDER BY name ASC";

		/**
		 * Aliased as count so getGroupBranchDNsCount can read it by that key. The LIKE matches the
		 * same rows GET_GROUP_BRANCH_DNS lists, without the ordering.
		 */
		final static private String GET_GROUP_BRANCH_DNS_COUNT =
				"SELECT COUNT(*) as 'count' FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-group-branch-dn%'";

		final static private String GET_USER_BRANCH_DNS =
				"SELECT * FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-user-branch-dn%' ORDER BY name ASC";

		final static private String GET_USER_BRANCH_COUNT =
				"SELECT COUNT(*) as 'count' FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-user-branch-dn%'";
	
		public static void resetDisabledFeatures(Context ctx) throws Exception {
			Statement ps = ctx.prepareStatement(RESET_DISABLED_FEATURES);
			ps.executeUpdates();
		}

		/**
		 * Removes every feature row for account 7 except the given feature ids (those the license
		 * file ignores).
		 */
		public static void resetDisabledFeatures(Context ctx, Set<Long> keptFeatureIds) throws Exception {
			StringBuilder sql = new StringBuilder("DELETE FROM PPS_ACCOUNT_FEATURES WHERE ACCOUNT_ID = 7");
			// With keptFeatureIds {46, 47} the SQL ends in NOT IN (?, ?). An empty set skips the
			// clause, so every feature row for the account is deleted. A null set throws
			// NullPointerException here, before any SQL runs.
			if (!keptFeatureIds.isEmpty())
				sql.append(" AND FEATURE_ID NOT IN (").append(String.join(", ", Collections.nCopies(keptFeatureIds.size(), "?"))).append(")");
			Statement ps = ctx.prepareStatement(sql.toString());
			// Parameter indexes are 1-based. They follow the placeholders appended above, which
			// came from the same set, so the number of placeholders and bound values always match.
			// The binding order is the set's iteration order, which does not affect a NOT IN test.
			int i = 1;
			for (Long featureId : keptFeatureIds)
				ps.setLong(i++, featureId);
			ps.executeUpdates();
		}

		/**
		 * Filtered to active zones only. The Filter argument goes to prepareStatement with the
		 * SQL.
		 */
		public static Rows getSupportedTimeZones(Context ctx, Filter filter) throws Exception {
			Statement ps = ctx.prepareStatement(GET_SUPPORTED_TIME_ZONES, filter);
			return ps.getRows();
		}
		
		public static Rows getAllTimezones(Context ctx, Filter filter) throws Exception {
			Statement ps = ctx.prepareStatement(GET_ALL_TIME_ZONES, filter);
			return ps.getRows();
		}

		public static long getGroupBranchDNsCount(Context ctx)
				throws Exception {
			Statement ps =
					ctx.prepareStatement(GET_GROUP_BRANCH_DNS_COUNT);
			// Reads the one aggregate row. The key is the lower-cased name of
			// DBRows.ResultType.COUNT, which has to match the 'count' alias in
			// GET_GROUP_BRANCH_DNS_COUNT.
			return ps.getRow().getLong(DBRows.ResultType.COUNT.toString().toLowerCase());
		}

		public static Rows getGroupBranchDNs(Context ctx) throws Exception{
			Statement ps = ctx.prepareStatement(GET_GROUP_BRANCH_DNS);
			return ps.getRows();
		}

		public static Rows getGroupBranchFilters(Context ctx) throws Exception{
			Statement ps = ctx.prepareStatement("SELECT * FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-group-branch-filter%' ORDER BY name ASC");
			return ps.getRows();
		}

		public static Rows getGroupBranchSubtreeSearches(Context ctx) throws Exception{
			Statement ps = ctx.prepareStatement("SELECT * FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-group-branch-subtree-search%' ORDER BY name ASC");
			return ps.getRows();
		}

		public static void deleteGroupBranches(Context ctx) throws Exception{
			// The prefix 'directory-service-mapping-group-branch' also covers the dn, filter and
			// subtree-search names read by the three getters above. All group-branch mappings are
			// therefore removed in one statement.
			Statement ps = ctx.prepareStatement("DELETE FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-group-branch%'");
			ps.executeUpdates();
		}

		public static long getUserBranchDNsCount(Context ctx)
				throws Exception {
			Statement ps =
					ctx.prepareStatement(GET_USER_BRANCH_COUNT);
			// Same count lookup as getGroupBranchDNsCount, against GET_USER_BRANCH_COUNT's 'count'
			// alias.
			return ps.getRow().getLong(DBRows.ResultType.COUNT.toString().toLowerCase());
		}

		public static Rows getUserBranchDNs(Context ctx) throws Exception{
			Statement ps = ctx.prepareStatement(GET_USER_BRANCH_DNS);
			return ps.getRows();
		}

		public static Rows getUserBranchFilters(Context ctx) throws Exception {
			Statement ps = ctx.prepareStatement("SELECT * FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-user-branch-filter%' ORDER BY name ASC");
			return ps.getRows();
		}

		public static Rows getUserBranchSubtreeSearches(Context ctx) throws Exception {
			Statement ps = ctx.prepareStatement("SELECT * FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-user-branch-subtree-search%' ORDER BY name ASC");
			return ps.getRows();
		}

		public static void deleteUserBranches(Context ctx) throws Exception {
			// Same prefix rule as deleteGroupBranches. It removes the user-branch dn, filter and
			// subtree-search entries together.
			Statement ps = ctx.prepareStatement("DELETE FROM PPS_CONFIG WHERE section = 'main' AND name like 'directory-service-mapping-user-branch%'");
			ps.executeUpdates();
		}
		
		public static Row getSeminarLicenseByURL(Context ctx, String url) throws Exception {
			Statement ps = ctx.prepareStatement(
					"SELECT A.SCO_ID, A.NAME, A.FOLDER_ID " +
					"FROM PPS_SCOS A " +
					"WHERE URL_PATH = ?");
			// Matches the sco whose URL_PATH equals url exactly, returning only its id, name and
			// folder.
			ps.setString(1, url);
			return ps.getRow();
		}


		public static Id getShortcutScoByType(Context ctx, String type, String acl) throws Exception {
			Statement ps = ctx.prepareStatement("SELECT SCO_ID " +
			" FROM PPS_SCO_SHORTCUTS " +
			"WHERE TYPE = ? AND ACL_ID = ?");
			ps.setLong(1, type);
			ps.setLong(2, acl);
	
			// The SCO_ID column is read back under the key 'sco-id'. The same underscore-to-hyphen
			// key form appears for the other aliases in this class.
			return ps.getRow().getId("sco-id");
		}

		public static Rows listDataHosts(Context ctx, Filter filter) throws Exception { 
			
			// NAME and EXTERNAL_NAME come back lower-cased. getHostByName matches names in lower
			// case too.
			Statement ps = ctx.prepareStatement(
					"SELECT " +
					"HOST_ID, " +
					"TYPE, " +
					"lower(NAME) as NAME, " +
					"lower(EXTERNAL_NAME) as EXTERNAL_NAME, " +
					"RTMP_SEQUENCE, " +
					"LICENSE, " +
					"TICKET, " +
					"STATUS, " +
					"ZONE_ID, " +
					"CONNECTIONS, " +
					"LOAD_FACTOR, " +
					"DATE_EXPIRED " +
					"FROM PPS_ENUM_DATA_HOSTS " +
					"WHERE 1=1", filter);
			return ps.getRows();
		}

		public static boolean isInMaintenance(Context ctx, Id hostId) throws Exception {
			// Counts the host's rows that have status 'M' and reads that count with getBoolean
			// under the hyphenated form of the is_maintenance alias. isInTesting does the same
			// with status 'T'.
			Statement ps = ctx.prepareStatement("SELECT count(*) AS is_maintenance FROM PPS_ENUM_DATA_HOSTS WHERE host_id = ? AND status='M'"); 
			ps.setId(1, hostId);
			return ps.getRow().getBoolean("is-maintenance");
		}
		
		public static boolean isInTesting(Context ctx, Id hostId) throws Exception {
			Statement ps = ctx.prepareStatement("SELECT count(*) AS is_testing FROM PPS_ENUM_DATA_HOSTS WHERE host_id = ? AND status='T'");
			ps.setId(1, hostId);
			return ps.getRow().getBoolean("is-testing");
		}
		
		public static void updateScoURLPath(Context ctx, Id scoId, String path) throws Exception {
			Statement ps = 
				ctx.prepareStatement(
				"UPDATE pps_scos "+
				"SET url_path = ? , disabled = NULL "+
				"  WHERE sco_id = ?");
			
			ps.setString(1, path);
			ps.setId(2, scoId);
			ps.executeUpdate();
		}
		
		public static Row getHostByName(Context ctx, String name) throws Exception {
			Statement ps =						
				ctx.prepareStatement(
					"SELECT " + new Host().getSelectStar() + 
				    " FROM PPS_ENUM_DATA_HOSTS " +
				    "WHERE lower(name)= ? "
				);
		  ps.setString(1, name.toLowerCase());	 
		  return ps.getRow();						
	}
	
		public static Row getVCNamedLicenseSco(Context ctx) throws Exception {
			Statement ps =
									ctx.prepareStatement(
					"SELECT A.SCO_ID, A.NAME, A.FOLDER_ID " +
					"FROM PPS_SCOS A " +
					"WHERE TYPE = ? AND ACCOUNT_ID = 7");
			// Looks up the Sco.TYPE_NAMEVC_LICENSE sco in account 7 and returns the same three
			// columns as getSeminarLicenseByURL.
			ps.setLong(1, Sco.TYPE_NAMEVC_LICENSE);
			return ps.getRow();
		}

}
