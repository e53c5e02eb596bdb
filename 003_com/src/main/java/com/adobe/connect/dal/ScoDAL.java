/*
 * Static data-access helpers for content items (scos) and the rows around them: navigation,
 * shortcuts, assets and their versions, folder listings and sizes, transcripts and resume data,
 * notification recipients, meeting attendance with telephony details, seminar sessions, licenses
 * and loads, identity tickets and bulk access-level changes. Every method takes a Context,
 * prepares SQL through it, binds values by 1-based position and returns a Row, Rows, a scalar or
 * nothing, so the only shared state is the logger and one SQL fragment constant. Many queries add
 * optional clauses, and the binding code must then add values in the exact order those clauses
 * appear in the text. Methods here detect a missing single row by catching StatusException.NoData
 * from getRow. Version-aware lookups join pps_sco_assets.version to pps_scos.version to pick the
 * assets of a sco's current version.
 */
package com.adobe.connect.dal;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.reporting.dw.reports.Report;
import java.util.Date;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.Transcript;
import java.util.NoSuchElementException;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.AssetResponse;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import java.util.LinkedList;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.breeze.model.AclQuota;
import java.util.Collections;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.breeze.model.EmailAliasGroup;
import java.text.SimpleDateFormat;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.IdentityTicket;
import com.lanvadex.breeze.model.NamedWebinarLicenseAllocation;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;
import java.sql.SQLException;
import java.sql.Types;

/**
 * ScoDAL implements data access logic for Share scos (content)
 */
public class ScoDAL {
	private static final Logger logger = LogManager.getLogger(ScoDAL.class);

	/**
	 * SQL fragment that drops principals whose status for the action bound to its placeholder is
	 * 'C'; listPrincipals, listNotificationEmails and getPrincipalbyScoGroup write the same clause
	 * inline.
	 */
	private static final String appendActionPrincipalStatus = " AND p.principal_id NOT IN  (SELECT principal_id   FROM pps_action_principal_status   WHERE action_id = ? AND status = 'C') ";

	/**
	 * Get the nav for this sco
	 *
	 * @param ctx
	 * @param sco
	 * @return
	 * @throws Exception
	 */
	public static Rows getScoNav(Context ctx, Id sco) throws Exception {
		// Walks pps_acl_rollup from the sco to each ancestor entry and joins the ancestor's sco
		// row for its name, type and icon; ordering by depth descending lists the entry with the
		// greatest rollup depth first.
		Statement ps = ctx.prepareStatement("SELECT sco_id, name, type, icon, depth "
				+ "FROM pps_scos s, pps_acl_rollup p"
				+ " WHERE p.acl_id = ? "
				+ "    AND p.parent_acl_id = s.sco_id"
				+ " ORDER BY depth DESC");
		ps.setId(1, sco);

		return ps.getRows();
	}

	public static Rows getEvilScoNav(Context ctx, Id sco, Id sharedFolder) throws Exception {
		// Same walk as getScoNav, except that the row whose sco_id equals sharedFolder reports the
		// placeholder name '{user-webinars}' instead of its stored name.
		Statement ps = ctx.prepareStatement("SELECT sco_id, case when s.sco_id = ? then '{user-webinars}' else s.name end as name, type, icon, depth "
				+ "FROM pps_scos s, pps_acl_rollup p"
				+ " WHERE p.acl_id = ? "
				+ "    AND p.parent_acl_id = s.sco_id"
				+ " ORDER BY depth DESC");
		// The CASE placeholder comes first in the SQL text, so sharedFolder is parameter 1 and the
		// sco whose ancestors are listed is parameter 2.
		ps.setId(1, sharedFolder);
		ps.setId(2, sco);

		return ps.getRows();
	}



	/**
	 * Fetch shortcuts for the account and also the shortcuts for
	 * the user if the ctx has a valid principal.
	 *
	 * @param ctx ctx of the user running the query
	 * @param scoId if set, limit shortcuts to that sco
	 * @return rows: tree_id, sco_id, type, domain_name (and acl_id when scoId is set)
	 */
	public static Rows getShortcuts(Context ctx, Id scoId) throws Exception {
		boolean sslOnly = FeatureManager.sslOnly(ctx.getAccount());
		String prefix = sslOnly ? "'https://'||" : "'http://'||";

		// Without a sco, the first select returns the account's tree roots that are not disabled;
		// for a logged-in caller a UNION adds the shortcuts owned by the user or by the account
		// itself, with the tree each shortcut's sco sits under. Anonymous callers get only the
		// trees.
		if (scoId == null) {
			Statement ps = ctx.prepareStatement("SELECT t.tree_id, t.tree_id as sco_id, t.type, " + prefix + "a.domain_name as domain_name "
					+ "FROM pps_trees t, pps_scos s, pps_accounts a "
					+ "WHERE s.sco_id = t.tree_id "
					+ "AND s.disabled IS NULL "
					+ " AND t.account_id = a.account_id "
					+ " AND a.account_id = ? "
					+ (ctx.isLoggedIn() ? 
							"UNION SELECT t.tree_id, s.sco_id, u.type, lower(" + prefix + "a.domain_name) as domain_name "
									+ "FROM pps_sco_shortcuts u, pps_trees t, pps_scos s, pps_accounts a, pps_acl_rollup r "
									+ "WHERE s.sco_id = u.sco_id " 
									+ "and t.tree_id = r.parent_acl_id "
									+ "AND r.acl_id = s.sco_id "
									+ "AND t.account_id = s.account_id "
									+ "AND s.disabled IS NULL "
									+ "AND u.acl_id IN (?, ?) "
									+ "AND s.account_id = a.account_id " : "")
									+ "ORDER BY type ASC");

			// The placeholder count depends on isLoggedIn: one for anonymous callers, three
			// otherwise, bound as account, user, account to match the tree query and the IN (?, ?)
			// of the UNION.
			ps.setId(1, ctx.getAccount());
			if (ctx.isLoggedIn()) {
				ps.setId(2, ctx.getUser());
				ps.setId(3, ctx.getAccount());
			}
			return ps.getRows();
		}

		// With a sco, returns every shortcut pointing at that live sco together with its tree and
		// the shortcut's acl_id, so the caller can tell whose shortcut each row is; DISTINCT
		// removes repeats from the rollup join.
		Statement ps = ctx.prepareStatement("SELECT distinct t.tree_id, s.sco_id, u.type, u.acl_id, " + prefix + "a.domain_name as domain_name "
				+ "FROM pps_sco_shortcuts"
				+ " u, pps_trees t, pps_scos s, pps_accounts a, pps_acl_rollup r "
				+ "WHERE s.sco_id = u.sco_id " 
				+ "and t.tree_id = r.parent_acl_id "
				+ "AND r.acl_id = s.sco_id "
						+ "AND s.disabled IS NULL "
						+ "AND u.sco_id = ? "
						+ "AND t.account_id = a.account_id ");
		ps.setId(1, scoId);
		return ps.getRows();
	}

	public static Row getScoOwnerByShortcut(Context ctx,Id scoId) throws Exception {
		Row result = null;
		// Finds a principal that has a shortcut of one of the listed types on any ancestor of the
		// sco (through pps_acl_rollup), where principal and shortcut sco are enabled and share an
		// account; TOP 1 returns a single principal when several qualify.
		Statement shortcutStatement = ctx.prepareStatement(" SELECT TOP 1 P.PRINCIPAL_ID "
	    		 + "FROM PPS_PRINCIPALS P, PPS_SCO_SHORTCUTS SC, PPS_SCOS S, PPS_ACL_ROLLUP R "
	    		 + " WHERE R.ACL_ID = ? AND R.PARENT_ACL_ID = SC.SCO_ID "
	    		 + "AND SC.TYPE IN (-1, -2, -3, -5, -8, -13) "
	    		 + "AND SC.ACL_ID = P.PRINCIPAL_ID AND P.DISABLED IS NULL  "
	    		 + " AND SC.SCO_ID = S.SCO_ID AND P.ACCOUNT_ID = S.ACCOUNT_ID "
	    		 + "AND S.DISABLED IS NULL ");
		
		shortcutStatement.setId(1, scoId);

		result = shortcutStatement.getRow();
		
		return result;
	}
	
	public static Rows getScoShortcutsByOwner(Context ctx,Id principalId, boolean excludeTemplates) throws Exception {
		Rows result = null;
		// Returns scos of type -1 (counted as folders by is_folder in getContents) that the
		// principal either has a shortcut to or holds as a named webinar license; the principal
		// fills both placeholders. With excludeTemplates, names wrapped in braces such as
		// '{user-webinars}' are dropped by the LIKE '{%}' test.
		Statement ownerShortcutsStatement = ctx.prepareStatement(" SELECT s.sco_id,s.NAME FROM pps_scos s WHERE "
																+ "s.type = -1  AND (sco_id IN (SELECT sco_id FROM pps_sco_shortcuts sc WHERE sc.acl_id = ?) "
																+ "OR  sco_id IN (SELECT license_id FROM pps_named_webinar_license_allocation nwla WHERE principal_id = ?))"
																+ (excludeTemplates? " \t AND s.[NAME] NOT LIKE '{%}' " : ""));
	
		ownerShortcutsStatement.setId(1, principalId);
		ownerShortcutsStatement.setId(2, principalId);
	
		result = ownerShortcutsStatement.getRows();
		
		return result;
	}
	
	/**
	 * Fetch rows: account_id (Id), name
	 *
	 * @param ctx
	 * @param url
	 * @return
	 */
	public static Rows getAccountByScoUrl(Context ctx, String url) throws Exception {
		// Matches url_path exactly and does not filter disabled scos, so a path used in more than
		// one account yields one row per account.
		Statement ps = ctx.prepareStatement("SELECT a.account_id, a.name FROM pps_scos s, pps_accounts a "
				+ " WHERE url_path = ? AND s.account_id = a.account_id");
		ps.setString(1, url);
		return ps.getRows();
	}

	/**
	 * Fetch sco info
	 *
	 * @param ctx
	 * @param scoId
	 * @return
	 */
	public static Row getScoInfo(Context ctx, Id scoId) throws Exception {
		// getSelectStar supplies the column list declared by the Sco model, so the row can be read
		// with the Sco field keys.
		Statement ps = ctx.prepareStatement("SELECT " + new Sco().getSelectStar()
				+ " FROM pps_scos"
				+ " WHERE sco_id = ? ");
		ps.setId(1, scoId);
		return ps.getRow();
	}

	/**
	 * Get the first shortcut of this type whose sco is not disabled
	 *
	 * @param aclId
	 * @param type
	 * @return
	 */
	public static Row getShortcutByType(Context ctx, Id aclId, String type) throws Exception {
		// The correlated subquery keeps only shortcuts whose target sco is not disabled; the type
		// arrives as a string and is bound as a number through setLong.
		Statement ps = ctx.prepareStatement("SELECT " + new ScoShortcut().getSelectStar()
				+ " FROM pps_sco_shortcuts sc"
				+ " WHERE sc.acl_id = ? "
				+ "    AND sc.type = ? "
				+ "    AND (SELECT disabled FROM pps_scos WHERE sco_id = sc.sco_id) IS NULL ");
		ps.setId(1, aclId);
		ps.setLong(2, type);

		return ps.getRow();
	}
	
	public static boolean scoHasShortcutOfType(Context ctx,
			Id scoId,
			String type) throws Exception {
		// True when the sco has a shortcut of the given type whose sco is live and, in addition,
		// some enabled principal owns the sco through a shortcut of types -1, -2, -3, -5 or -8 on
		// an ancestor, the ownership test of getScoOwnerByShortcut without -13.
		String sql = "SELECT " + new ScoShortcut().getSelectStar()
				+ " FROM pps_sco_shortcuts sc"
				+ " WHERE sc.sco_id = ? "
				+ "    AND sc.type = ? "
				+ "    AND (SELECT disabled FROM pps_scos WHERE sco_id = sc.sco_id) IS NULL "
				+ "AND (SELECT TOP 1 P.PRINCIPAL_ID "
				+ "FROM PPS_PRINCIPALS P, PPS_SCO_SHORTCUTS SC, PPS_SCOS S, PPS_ACL_ROLLUP R "
				+ "WHERE R.ACL_ID = ? AND R.PARENT_ACL_ID = SC.SCO_ID "
				+ "AND SC.TYPE IN (-1, -2, -3, -5, -8) "
				+ "AND SC.ACL_ID = P.PRINCIPAL_ID AND P.DISABLED IS NULL "
				+ "AND SC.SCO_ID = S.SCO_ID AND P.ACCOUNT_ID = S.ACCOUNT_ID "
				+ "AND S.DISABLED IS NULL) IS NOT NULL";
		// wrapWithExists turns the select into a single row with an 'exists' boolean column, read
		// below; scoId fills both the first and the third placeholder.
		Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
		ps.setId(1, scoId);
		ps.setLong(2, type);
		ps.setId(3, scoId);
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		return result;
	}
	
	


	/**
	 * Get the notification associated with a meeting
	 *
	 * @param ctx
	 * @param targetAclId
	 * @param templateId to filter otherwise null
	 * @param includeAborted only pending actions if this is false
	 * @param filter
	 * @return
	 */
	public static Row getNotifyInfo(Context ctx, Id targetAclId, String templateId, boolean includeAborted, Filter filter) throws Exception {
		// Returns the newest action of type 1 or 3 aimed at the target, optionally limited to one
		// template and, unless includeAborted, to statuses other than 'A'. The ORDER BY by
		// descending action_id is written only when the filter contributes no SQL.
		Statement ps = ctx.prepareStatement("SELECT TOP 1  " + new Action().getSelectStar()
				+ " FROM pps_actions a"
				+ " WHERE target_acl_id = ? "
				+ "      AND action_type_id in (1,3) "
				+ (templateId == null ? "" : "      AND template_id = ? ")
				+ (includeAborted ? "" : "      AND status <> 'A'")
				+ (filter == null || filter.getSQL().length() == 0 ? "ORDER BY action_id desc " : "")				,filter);
		ps.setId(1, targetAclId);
		// The template placeholder exists only when templateId is set, so when present it is
		// always parameter 2.
		if (templateId != null) ps.setLong(2, templateId);

		return ps.getRow();
	}
	
	
	
	public static Rows getNotificationList(Context ctx, Id targetAclId, Filter filter) throws Exception {
		// Wraps the single target in a list and delegates to the list version, so both return the
		// same columns.
		List<Id> list = new ArrayList<Id>();
		list.add(targetAclId);
		return getNotificationList(ctx, list, filter);
	}
	
	

	public static boolean scoHasPreviousValidContent(Context ctx, Id scoId) throws Exception{
		// True when any asset ever linked to the sco, in any version, has byte_count above zero;
		// LEFT JOIN rows without an asset fail the byte_count test.
		String sql = "SELECT TOP 1 a.ASSET_ID FROM PPS_SCO_ASSETS sa LEFT JOIN PPS_ASSETS a ON a.ASSET_ID = sa.ASSET_ID WHERE a.BYTE_COUNT > 0 AND sa.SCO_ID = ?";
		Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
		ps.setId(1, scoId);
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		
		return result;
	}

	/**
	 * Get the notifications associated with a list of meeting ids
	 *
	 * @param ctx
	 * @param targetAclIds
	 * @param filter
	 * @return
	 */
	public static Rows getNotificationList(Context ctx, List<Id> targetAclIds, Filter filter) throws Exception {
		// Builds one query that lists the email and notify actions of every target, with five acl
		// fields of each action joined by their own LEFT JOIN and the matching mail template,
		// wrapped so further conditions can follow the outer WHERE.
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT * FROM (");
		sb.append("\t\tSELECT ");
		sb.append("\t\t\ttarget_acl_id, ");
		sb.append("\t\t\taction_id, ");
		sb.append("\t\t\taction_type_id, ");
		sb.append("\t\t\tbody, ");
		sb.append("\t\t\tdate_completed, ");
		sb.append("\t\t\ta.date_modified, ");
		sb.append("\t\t\tdate_scheduled, ");
		sb.append("\t\t\tschedule, ");
		sb.append("\t\t\ta.[status], ");
		sb.append("\t\t\ta.template_id, ");
		sb.append("\t\t\tzone_id, ");
		sb.append("\t\t\tCASE ");
		// notification_sent is the string 'true' once date_completed lies in the past, 'false'
		// otherwise, including when it is NULL.
		sb.append("\t\t\t\tWHEN a.date_completed < GETUTCDATE() THEN 'true' ");
		sb.append("\t\t\t\tELSE 'false' ");
		sb.append("\t\t\tEND AS notification_sent, ");
		sb.append("\t\t\tt_cq_template.display_name AS cq_template_name, ");
		sb.append("\t\t\tt_cq_template.[path] AS cq_template_path, ");
		sb.append("\t\t\taf41.[value] AS email_subject, ");
		sb.append("\t\t\taf71.[value] AS recipient_type, ");
		sb.append("\t\t\taf308.[value] AS seq_number, ");
		sb.append("\t\t\taf310.[value] AS relative_date, ");
		sb.append("\t\t\taf303.[value] AS cq_email_template ");
		sb.append("\t\tFROM pps_actions a ");
		sb.append("\t\t\tLEFT JOIN pps_acl_fields af41 ON af41.field_id=? AND af41.acl_id=a.action_id ");
		sb.append("\t\t\tLEFT JOIN pps_acl_fields af71 ON af71.field_id=? AND af71.acl_id=a.action_id ");
		sb.append("\t\t\tLEFT JOIN pps_acl_fields af308 ON af308.field_id=? AND af308.acl_id=a.action_id ");
		sb.append("\t\t\tLEFT JOIN pps_acl_fields af310 ON af310.field_id=? AND af310.acl_id=a.action_id ");
		sb.append("\t\t\tLEFT JOIN pps_acl_fields af303 ON af303.field_id=? AND af303.acl_id=a.action_id ");
		// OUTER APPLY keeps actions without a template; the template field holds text, so
		// template_id is cast to varchar before comparing, and templates with a future disabled
		// date still match.
		sb.append("\t\t\tOUTER APPLY (SELECT ct.* FROM pps_cq_templates ct ");
		sb.append("\t\t\t\t\t\t\tWHERE cast(ct.template_id as varchar) = af303.value AND (ct.disabled IS NULL OR ct.[disabled] > GETUTCDATE()) ");
		sb.append("\t\t\t\t\t\t) t_cq_template ");
		// Target ids are written into the SQL text as numbers from getDatabaseId rather than
		// bound, so the only placeholders are the five field ids and the two action types.
		sb.append("\t\tWHERE target_acl_id IN (");
		for (int i = 0; i < targetAclIds.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(targetAclIds.get(i).getDatabaseId());
		}
		sb.append(") AND action_type_id in(?, ?) ");
		sb.append("\t) t WHERE 1 = 1 ");

		Statement ps = ctx.prepareStatement(sb.toString(), filter);
		// Bind order follows the JOIN order in the text: subject, recipient type, sequence number,
		// relative date, template field, then the email and notify action types.
		ps.setLong(1, FieldName.AF_AD_EMAIL_SUBJECT);
		ps.setLong(2, FieldName.AF_AD_RECIPIENT_TYPE);
		ps.setLong(3, FieldName.AF_SEQ_NUMBER);
		ps.setLong(4, FieldName.AF_RELATIVE_DATE);
		ps.setLong(5, FieldName.AF_CQ_EMAIL_TEMPLATE);
		ps.setLong(6, Action.TYPE_EMAIL);
		ps.setLong(7, Action.TYPE_NOTIFY);

		return ps.getRows();
	}

	/**
	 * Get the assets associated with the specified sco.
	 * If maxVersion is set, return the assets of the highest
	 * version, otherwise those of the sco's current version.
	 *
	 * @param ctx
	 * @param sco
	 * @param maxVersion
	 * @param assetType use NULL for all assets
	 * @return
	 */
	public static Rows getScoAssets(Context ctx, Id sco, boolean maxVersion, String assetType) throws Exception {
		// Two query shapes. With maxVersion the version is bound from getMaxVersion for the same
		// asset type, so the newest stored assets come back even when the sco still points at an
		// older version; otherwise sa.version is joined to the sco's current version.
		Statement ps = ctx.prepareStatement(maxVersion ?
				"SELECT sa.asset_type, sa.asset_id, sa.version,  a.physical_path, a.date_created, a.byte_count, a.file_count, a.date_end, sa.elevated_license_id, sa.elevated_license_date_start "
						+ " FROM pps_sco_assets sa, pps_assets a "
						+ " WHERE a.asset_id = sa.asset_id "
						+ "     AND sa.sco_id = ? "
						+ "     AND sa.version = ? " + (assetType == null ? "" : "AND ASSET_TYPE = ?")
						: "SELECT sa.asset_type, sa.asset_id, sa.version,  a.physical_path, a.date_created, a.byte_count, a.file_count, a.date_end, sa.elevated_license_id, sa.elevated_license_date_start "
								+ " FROM pps_sco_assets sa, pps_assets a, pps_scos s "
								+ " WHERE a.asset_id = sa.asset_id "
								+ "     AND sa.sco_id = ? "
								+ "     AND sa.sco_id = s.sco_id "
								+ "     AND sa.version = s.version"
								+ (assetType == null ? "" : " AND ASSET_TYPE = ?")
				);

		ps.setId(1, sco);
		// Placeholder positions shift with the shape: with maxVersion and a type the order is sco,
		// version, type; without maxVersion the type moves to position 2.
		if (maxVersion) {
			ps.setLong(2, ScoDAL.getMaxVersion(ctx, sco, assetType));
			if (assetType != null) ps.setLong(3, assetType);
		} else if(assetType != null) ps.setLong(2, assetType);

		return ps.getRows();
	}

	/**
	 * Get all non-deleted assets assiciated with this sco,
	 * regardless of version
	 *
	 * @param ctx
	 * @param sco
	 * @return
	 * @throws Exception
	 */
	public static Rows getScoAssetsAllVersions(Context ctx, Id sco) throws Exception {
		// deleted NULL or 0 counts as live, and rows of every version come back, so the same asset
		// appears once per version that uses it.
		Statement ps = ctx.prepareStatement("SELECT sa.asset_type, sa.asset_id, sa.version,  a.physical_path, a.date_created, a.byte_count, a.file_count, a.date_end "
				+ " FROM pps_sco_assets sa, pps_assets a, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id "
				+ "     AND sa.sco_id = ? "
				+ "     AND sa.sco_id = s.sco_id "
				+ "     AND ISNULL(sa.deleted, 0) = 0");

		ps.setId(1, sco);
		return ps.getRows();
	}

	/**
	 * Fetch asset for the sco & asset combination
	 *
	 * @param ctx
	 * @param scoId
	 * @param assetId
	 * @return row: sco_id, asset_id, physical_path, date_created, byte_count, file_count
	 */
	public static Row getScoAsset(Context ctx, Id scoId, Id assetId) throws Exception {
		// Also checks the pairing: no row comes back when the asset is not linked to that sco in
		// any version.
		Statement ps = ctx.prepareStatement("SELECT DISTINCT "
				+ " sa.sco_id, sa.asset_id, a.physical_path, a.date_created, a.byte_count, a.file_count"
				+ " FROM pps_sco_assets sa, pps_assets a "
				+ " WHERE sa.asset_id = a.asset_id "
				+ "    AND a.asset_id = ? "
				+ "    AND sa.sco_id = ? ");
		ps.setId(1, assetId);
		ps.setId(2, scoId);
		return ps.getRow();
	}



	/**
	 * Get the list of asset names from player container
	 *
	 * @param ctx
	 * @param sco
	 * @param type
	 * @return
	 */
	public static Map<String, Row> getAssetEntries(Context ctx, Id sco, String type) throws Exception {
		// Loads the entry files of the sco's current-version asset of the given type; the three
		// empty mime_type columns are placeholders filled in Java below.
		Statement ps = ctx.prepareStatement(
				  "SELECT ae.filename, ae.filename_html5, ae.filename_swf, ae.width, ae.height, ae.parameters, '' as mime_type, '' as mime_type_html5, '' as mime_type_swf "
				+ " FROM pps_asset_entries ae, pps_sco_assets sa, pps_scos s "
				+ " WHERE ae.asset_id = sa.asset_id AND sa.sco_id = ? AND sa.asset_type = ? "
				+ " AND sa.sco_id = s.sco_id "
				+ " AND sa.version = s.version ");
		ps.setId(1, sco);
		ps.setLong(2, type);

		Rows rows = ps.getRows();
		Iterator<Row> i = rows.iterator();
		Map<String, Row> entryMap = new HashMap<String, Row>();
		// These flags are read once before the loop; together with isViewInHtml and the other icon
		// checks they decide whether the flash video player entry is dropped.
		boolean isIconCourseMP3MP4 = SwfFileParser.isIconCourseMP3MP4();
		boolean isIconEventMP3MP4 = SwfFileParser.isIconEventMP3MP4();
		boolean isIconEventCourseMP3MP4 = SwfFileParser.isIconEventCourseMP3MP4();
		while (i.hasNext()) {
			Row row = i.next();
			String filename = row.getString(AssetEntry.FILENAME);
			
			// Skipping here happens before anything is stored, so the dropped player entry can
			// never become the default entry.
			if (filename.equalsIgnoreCase("/common/players/flvplayer.swf") && SwfFileParser.isViewInHtml()
					&& (SwfFileParser.isIconMp3Mp4() || isIconCourseMP3MP4 || isIconEventMP3MP4 
					|| isIconEventCourseMP3MP4 || SwfFileParser.isIconCurriculumCaptivateHybrid()))
				continue;

			String mimeType;

			// '.asc' files get a fixed mime type; every other name is resolved by
			// ShellUtil.getMimeType.
			if (filename.toLowerCase().endsWith(".asc")) {
				mimeType = "text/x-flashcom-source";
			} else {
				mimeType = ShellUtil.getMimeType(filename);
			}

			row.set(AssetEntry.MIMETYPE, mimeType);

			// The first entry also serves as the default entry.
			if (entryMap.isEmpty()) {
				entryMap.put("default.entry", row);
			}
			
			// For the hybrid icon kinds viewed as HTML, 'multiscreen.html' is rewritten to
			// 'index.html' before the row is stored under its mime type.
			if ( "multiscreen.html".equalsIgnoreCase(row.getString(AssetEntry.FILENAME_HTML5)) && SwfFileParser.isViewInHtml() 
					&& (SwfFileParser.isIconCaptivateHybrid() || SwfFileParser.isIconCourseCaptivateHybrid() || SwfFileParser.isIconCurriculumCaptivateHybrid())){
				row.set(AssetEntry.FILENAME_HTML5, "index.html");
			}
			// Keyed by mime type, so a later entry with the same type replaces an earlier one,
			// while 'default.entry' keeps pointing at the first row.
			entryMap.put(mimeType, row);
			// The HTML5 and SWF alternates get their own mime types; a missing file name leaves an
			// empty string.
			String filename_html5 = row.getString(AssetEntry.FILENAME_HTML5);
			String mimeTypeHtml5 = "";
			if(filename_html5!=null && filename_html5!=""){
				mimeTypeHtml5  = ShellUtil.getMimeType(filename_html5);
			}
			row.set(AssetEntry.MIMETYPE_HTML5, mimeTypeHtml5);
			String filename_swf = row.getString(AssetEntry.FILENAME_SWF);
			String mimeTypeSwf = "";
			if(filename_swf!=null && filename_swf!=""){
				mimeTypeSwf  = ShellUtil.getMimeType(filename_swf);
			}
			row.set(AssetEntry.MIMETYPE_SWF, mimeTypeSwf);
		}
		return entryMap;
	}

	/**
	 * Retrieve a player container asset
	 *
	 * @param ctx
	 * @param sco
	 * @param type
	 * @return row: asset_id, physical_path, byte_count, file_count, date_end, asset_info_bitset, account_id
	 */
	public static Row getAsset(Context ctx, Id sco, String type) throws Exception {
		// Current-version asset of one type for the sco, with the sco's account id; getRow returns
		// a single row.
		Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path, a.byte_count, a.file_count, a.date_end, a.asset_info_bitset, s.account_id "
				+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = ? AND sa.asset_type = ? AND s.sco_id = sa.sco_id "
				+ " AND s.version = sa.version ");
		ps.setId(1, sco);
		ps.setLong(2, type);

		return ps.getRow();
	}

	/**
	 * Same columns as getAsset, but the asset is looked up on the sco's source sco, one step up
	 * source_sco_id, in that source's current version.
	 */
	public static Row getAssetForPDFHtmlRequest(Context ctx, Id sco, String type) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path, a.byte_count, a.file_count, a.date_end, a.asset_info_bitset, s.account_id "
				+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = (select SOURCE_SCO_ID from PPS_SCOS where  SCO_ID = ( ? ))"
				+ " AND sa.asset_type = ?"	
				+ " AND s.sco_id = sa.sco_id "
				+ " AND s.version = sa.version ");
		ps.setId(1, sco);
		ps.setLong(2, type);

		return ps.getRow();
	}
	
	/**
	 * Two steps up source_sco_id: the asset belongs to the source of the sco's source, again in
	 * that sco's current version.
	 */
	public static Row getAssetForPDFHtmlRequestRecording(Context ctx, Id sco, String type) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path, a.byte_count, a.file_count, a.date_end, a.asset_info_bitset, s.account_id "
				+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = (select SOURCE_SCO_ID from PPS_SCOS where  SCO_ID = ( select SOURCE_SCO_ID from PPS_SCOS where  SCO_ID = ( ?) ))"
				+ " AND sa.asset_type = ?"	
				+ " AND s.sco_id = sa.sco_id "
				+ " AND s.version = sa.version ");
		ps.setId(1, sco);
		ps.setLong(2, type);

		return ps.getRow();
	}

	/**
	 * Takes the type-3 asset at the highest version stored for the sco across all types, which
	 * getMaxVersion computes in a separate query first, not at the sco's current version.
	 */
	public static Row getMeetingActiveAsset(Context ctx, Id sco) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path, a.byte_count, a.file_count, a.date_end, s.account_id "
				+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = ? AND sa.asset_type = 3 AND s.sco_id = sa.sco_id "
				+ " AND sa.version = ? ");
		ps.setId(1, sco);
		ps.setLong(2, getMaxVersion(ctx, sco, null));

		return ps.getRow();
	}

	/*
	 * Implements database calls related to {@link com.lanvadex.breeze.model.Sco}.
	 */

	/**
	 * Updates pps_assets.byte_count and file_count.
	 * 
	 * @param ctx -
	 * @param sco -
	 * @param type -
	 * @param bytes -
	 * @param files -
	 * @throws Exception -
	 */
	public static void updateScoAsset(Context ctx, Id sco, String type, long bytes, long files) throws Exception
	{
		// Writes the byte and file counts onto the asset that the sco's current version uses for
		// that type; the '=' subquery is expected to yield a single asset id.
		Statement ps = ctx.prepareStatement(
				"UPDATE pps_assets" +
				" SET byte_count = ?, file_count = ?" +
				" WHERE asset_id = ( SELECT sa.asset_id FROM pps_sco_assets sa, pps_scos s " +
				" WHERE sa.sco_id = ? " + 
				"    AND sa.asset_type = ? " +
				"    AND sa.sco_id = s.sco_id " + 
				"    AND sa.version = s.version)");
		ps.setLong(1, bytes);
		ps.setLong(2, files);
		ps.setId(3, sco);
		ps.setLong(4, type);
		ps.executeUpdate();
	}
	
	/**
	 * Update pps_sco_assets.elevated_license_id and elevated_license_date_start.
	 * 
	 * @param ctx -
	 * @param sco -
	 * @param assetId -
	 * @param type -
	 * @param elevatedLicenseId -
	 * @param elevatedLicenseDateStart -
	 * @param version -
	 * @throws Exception -
	 */
	public static void updateScoAsset(Context ctx, Id sco, Id assetId, String type, Id elevatedLicenseId, Date elevatedLicenseDateStart,long version) throws Exception
	{
		// Only rows with deleted NULL change, so a link already flagged by setDeleteScoAsset is
		// left as it is.
		Statement ps = ctx.prepareStatement(
				"UPDATE pps_sco_assets" +
				" SET elevated_license_id = ?, elevated_license_date_start = ?" +
				" WHERE asset_id = ? " +
				"    AND asset_type = ? " +
				"    AND sco_id = ? " +
				"    AND version = ? " +
				"    AND deleted is null");
		ps.setId(1, elevatedLicenseId);
		ps.setDate(2, elevatedLicenseDateStart);
		ps.setId(3, assetId);
		ps.setLong(4, type);
		ps.setId(5, sco);
		ps.setLong(6, version);
		ps.executeUpdate();
	}
	
	/**
	 * Returns pps_scos.duration, pps_assets.byte_count and sco_user_storage_kb for each sco in the given folder.
	 * 
	 * @param ctx -
	 * @param sco -
	 * @param folderFilter -
	 * @param filter -
	 * @return -
	 * @throws Exception -
	 */
	public static Rows getContents(Context ctx, Id sco, String folderFilter, Filter filter, boolean counters) throws Exception 
	{		
		// Shortest form: no source names, no edit details, needForSeconds true; the next overload
		// adds the account from ctx.
		return getContents(ctx, sco, folderFilter, filter, counters, false, false, true);
	}

	public static Rows getContents(Context ctx, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean needForSeconds) throws Exception
	{
		// Fills the account from ctx and turns off the template-manager owner column and showAll,
		// which would otherwise include disabled scos.
		return getContents(ctx, ctx.getAccount(), sco, folderFilter, filter, counters, sourceName, edited,needForSeconds, false, false);
	}
	
	public static Rows getContents(Context ctx, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean needForSeconds, boolean isFromHSTemplateManager) throws Exception
	{
		return getContents(ctx, ctx.getAccount(), sco, folderFilter, filter, counters, sourceName, edited,needForSeconds,isFromHSTemplateManager, false);
	}
	
	public static Rows getContents(Context ctx, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean needForSeconds, boolean isFromHSTemplateManager, boolean showAll) throws Exception
	{
		return getContents(ctx, ctx.getAccount(), sco, folderFilter, filter, counters, sourceName, edited,needForSeconds,isFromHSTemplateManager,showAll);
	}

	/**
	 * Main folder listing: one row per child of the folder, or of each folder in folderFilter,
	 * with computed columns, wrapped in an outer select so the filter's conditions also reach the
	 * computed columns.
	 */
	public static Rows getContents(Context ctx, Id accountId, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean needForSeconds, boolean isFromHSTemplateManager, boolean showAll) throws Exception
	{
		String datediffsql = null;
		String datepartsql = null;
		// The fallback duration is the whole seconds between date_begin and date_end; datediff_big
		// returns a bigint, so long spans do not overflow the count.
		datediffsql = "select datediff_big(second, s.date_begin, s.date_end)";
		
		// Turns a stored time-of-day value into seconds: '01:02:03' becomes 1*3600 + 2*60 + 3 =
		// 3723.
		datepartsql = "SELECT (datepart(hh, convert(datetime, value))*60*60 + datepart(mi, convert(datetime, value))*60 + datepart(ss, convert(datetime, value))) as value FROM pps_acl_fields WHERE ";
		// The duration prefers the stored recording-duration field, read from the source sco for
		// type 15 and from the sco otherwise, and falls back to the date difference. Optional
		// parts add the owner name, edit info, the source sco's name and icon label, and storage
		// counters (byte_count, sco_user_storage_kb, ref_count, last_viewed_date) for type 0 only.
		// is_seminar is 'true' for type 3 icon 3 scos two levels under the account's
		// '{tree-type-seminars}' tree.
		Statement ps = ctx.prepareStatement(
				"SELECT * FROM "
				+ "(SELECT s.sco_id, " +
				"s.source_sco_id, " + 
				"s.name, " +
				"s.folder_id, " +
				"s.description, " +
				"s.type, " +
				"s.icon, " +
				"s.display_seq, " +
				"s.url_path, " +
				"s.date_begin, " +
				"s.date_end, " +
				"s.date_created, " +
				"s.disabled, " +
				"s.date_modified, " +
				(isFromHSTemplateManager ? "p.NAME as created_by, " : "") + 
				"cast(isnull((" + 
				"select top 1 ssn.* from(" +
				datepartsql +
				"acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = " + FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_RECORDING_DURATION) + (!showAll ? (" AND s.disabled IS NULL"): "") +
				") ssn), (" +
				datediffsql +
				") ) as bigint) as duration, " +
				(edited == true ?
					"(SELECT TOP 1 ssn.* FROM (" + 
					"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 171 AND s.disabled IS NULL" +
					") ssn) as recording_edited, " : "" ) +
				(edited == true ?
					"(SELECT TOP 1 ssn.* FROM (" + 
					"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 189 AND s.disabled IS NULL" +
					") ssn) as recording_edited_duration, " : "" ) +
				(sourceName == true ?
					"(SELECT TOP 1 ssn.* FROM (" +
					"SELECT name FROM pps_scos WHERE sco_id = s.source_sco_id and s.disabled IS NULL " +
					"UNION " +
					"SELECT value FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = 161" +
					") ssn) as source_sco_name, " : "" ) +
					(sourceName == true ?
					"CASE(SELECT icon FROM pps_scos source WHERE source.sco_id = s.source_sco_id) " + 
					" WHEN 1 THEN 'course'" + 
					" WHEN 4 THEN 'flv'" + 
					" WHEN 5 THEN 'swf'" + 
					" WHEN 6 THEN 'image'" + 
					" WHEN 7 THEN 'session'" + 
					" WHEN 8 THEN 'archive'" + 
					" WHEN 9 THEN 'attachment'" + 
					" WHEN 19 THEN 'virtual-classroom'" + 
					" WHEN 20 THEN 'transcript'" + 
					" WHEN 1000 THEN 'presentation'" + 
					" WHEN 1011 THEN 'meeting-template'" + 
					" WHEN 1020 THEN 'captivate'" + 
					" WHEN 1021 THEN 'authorware'" + 
					" WHEN 1022 THEN 'html'" + 
					" WHEN 1023 THEN 'producer'" + 
					" WHEN 1024 THEN 'mp3'" + 
					" WHEN 1025 THEN 'pdf'" + 
					" WHEN 1026 THEN 'pdf2swf'" + 
					" WHEN 1027 THEN 'f4v'" + 
					" WHEN 1028 THEN 'mp4'" + 
					" WHEN 1029 THEN 'scorm'" + 
					" WHEN 1030 THEN 'captivate-html5'" + 
					" WHEN 1031 THEN 'captivate-html5s'" +
					" WHEN 1032 THEN 'presentation-html'" +
					" WHEN 1033 THEN 'producer-html'" +
					" WHEN 1035 THEN 'captivate-hybrid'" +
					" WHEN 1036 THEN 'presentation-hybrid'" +
					" WHEN 1037 THEN 'producer-hybrid'" +
					" WHEN 1038 THEN 'pod-hybrid'" +
					" WHEN 1039 THEN 'pod-html'" +
					" WHEN 1040 THEN 'pod-swf'" +
					" ELSE 'no-source-icon'" + 
					" END as source_sco_icon, " : "") +
					 "(SELECT value FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = 4) as sco_tag," +
	                 "CASE s.type WHEN -1 THEN 1 WHEN -3 THEN 1 ELSE 0 END AS is_folder" +
	                 (counters ? ", CASE WHEN s.type <> 0 THEN 0 ELSE (SELECT SUM(a.byte_count) " +
                     "FROM pps_assets a where a.asset_id in (SELECT DISTINCT sa.asset_id from pps_sco_assets sa WHERE sa.sco_id = s.sco_id)) " +
                     "END AS byte_count, " +
                     "CASE WHEN s.type <> 0 THEN 0 ELSE \t(" +
                     "SELECT TOP 1 total_system_storage_kb  \t" +
                     "FROM REPORTING_VIEW_DISK_USAGE  \t" +
                     "WHERE dim_sco_details_sco_id = s.sco_id) " +
                     "END AS sco_user_storage_kb, (SELECT COUNT(*) FROM pps_scos WHERE source_sco_id=s.sco_id and s.disabled is null) as ref_count " +
                     ", (SELECT max(ptr.date_created) FROM pps_transcripts ptr WHERE ptr.status IN ('P', 'F', 'C', 'I') and (ptr.sco_id = s.sco_id OR ptr.sco_id IN " +
                     "(SELECT sco.sco_id FROM pps_scos sco WHERE sco.source_sco_id = s.sco_id))) " + 
                     "AS last_viewed_date " : "") +
				     " , CASE " +
				     "WHEN s.ICON = 3 AND s.TYPE = 3 AND EXISTS " +
				     " (select b.sco_id " +
				     " from pps_scos b WITH (NOLOCK) " +
				     " where b.folder_id in (select sco_id from pps_scos WITH (NOLOCK) where folder_id in " +
				     "\t(select tree_id from pps_trees t WITH (NOLOCK) where t.name='{tree-type-seminars}' AND t.account_id=?) " +
				     " ) and s.SCO_ID = b.sco_id" +
				     ") " +
				     "THEN 'true' ELSE 'false' " +
				     " END AS is_seminar " +
	                 " FROM pps_scos s " +
	                 (isFromHSTemplateManager ? "left join PPS_ACLS acls on s.SCO_ID = acls.ACL_ID " + 
	                 "left join PPS_PRINCIPALS p on acls.OWNER_PRINCIPAL_ID = p.PRINCIPAL_ID " : "") + 
	                 "WHERE " + 
	                 ((folderFilter != null && 0 != folderFilter.length()) ? " folder_id IN (" + folderPlaceholders(folderFilter) + ") " : " folder_id = ? ") +
					 (!showAll ? ("AND s.disabled IS NULL " ) : " ") +
	                 ( ConfigProperty.optimizeScoContents ? (ctx.isBama() ? "" : "AND s.account_id = ? ") : "") +
	                 ") wrapper " +
	                 "WHERE 1=1 ", filter);
		// Placeholders in text order: the account inside the is_seminar subquery, then the folder
		// id or each parsed folder id, then the account again when optimizeScoContents adds the
		// account filter outside ctx.isBama().
		int index = 0;
		index++;
		ps.setId(index, accountId);
		// Uses the same empty test as the SQL branch above, so the number of folder placeholders
		// and bindings always agree.
		if (folderFilter == null || 0 == folderFilter.length()) {
			index++;
			ps.setId(index, sco);
		} else {
			for (long folderId : parseFolderIds(folderFilter)) {
				index++;
				ps.setLong(index, folderId);
			}
		}
		if ( ConfigProperty.optimizeScoContents && !ctx.isBama()) {
			index++;
			ps.setId(index, accountId);
		}
		Rows rows = ps.getRows();
		// The count result is not kept; the rows are returned as fetched.
		rows.rowCount();
		return rows;
	}
	/**
	 * Returns pps_scos.duration, pps_assets.byte_count and sco_user_storage_kb for each sco in the given folder.
	 * It has SQL row count paging.
	 * @param ctx -
	 * @param sco -
	 * @param folderFilter -
	 * @param filter -
	 * @return -
	 * @throws Exception -
	 */
	public static Rows getFolderContents(Context ctx, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean isWebRTCOptionVisible) throws Exception 
	{		
		// Pages in SQL: the inner select mirrors getContents without the seminar flag, row_number
		// follows the filter's ORDER BY, and only rows inside the window are returned. Here the
		// fallback duration is an HH:MM:SS string from convert style 108, not seconds, and
		// WebRTC-related fields can be added.
		Statement ps = ctx.prepareStatement(
				"WITH scos AS ( " + 
				"SELECT row_number() over (" + filter.getOrderBySQL() + ") as row_id, * " +
				"FROM (" +
				"SELECT * " +
				"FROM (" +
				"SELECT sco_id, " +
				"source_sco_id, " + 
				"name, " +
				"folder_id, " +
				"description, " +
				"type, " +
				"icon, " +
				"display_seq, " +
				"url_path, " +
				"date_begin, " +
				"date_end, " +
				"date_created, " + 
	            "date_modified, " +
				"isnull((" + 
				"select top 1 ssn.* from(" +
				"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = " + FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_RECORDING_DURATION) +
				" AND s.disabled IS NULL) ssn),(select convert(varchar(10), (s.date_end - s.date_begin), 108))) as duration, " +
				(edited == true ?
					"(SELECT TOP 1 ssn.* FROM (" + 
					"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 171 AND s.disabled IS NULL" +
					") ssn) as recording_edited, " : "" ) +
				(edited == true ?
					"(SELECT TOP 1 ssn.* FROM (" + 
					"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 189 AND s.disabled IS NULL" +
					") ssn) as recording_edited_duration, " : "" ) +
				(sourceName == true ?
					"(SELECT TOP 1 ssn.* FROM (" +
					"SELECT name FROM pps_scos WHERE sco_id = s.source_sco_id and disabled IS NULL " +
					"UNION " +
					"SELECT value FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = 161" +
					") ssn) as source_sco_name, " : "" ) +
				(isWebRTCOptionVisible == true ?
					"(SELECT TOP 1 ssn.* FROM (" +
					"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 1000 AND s.disabled IS NULL" +
					") ssn) as use_webrtc_audio_video, " +
					"(SELECT TOP 1 ssn.* FROM (" +
					"SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 1001 AND s.disabled IS NULL" +
					") ssn) as cas_delivered_recording, " : "" ) +
				(sourceName == true ?
					"CASE(SELECT icon FROM pps_scos source WHERE source.sco_id = s.source_sco_id) " + 
					" WHEN 1 THEN 'course'" + 
					" WHEN 4 THEN 'flv'" + 
					" WHEN 5 THEN 'swf'" + 
					" WHEN 6 THEN 'image'" + 
					" WHEN 7 THEN 'session'" + 
					" WHEN 8 THEN 'archive'" + 
					" WHEN 9 THEN 'attachment'" + 
					" WHEN 19 THEN 'virtual-classroom'" + 
					" WHEN 20 THEN 'transcript'" + 
					" WHEN 1000 THEN 'presentation'" + 
					" WHEN 1011 THEN 'meeting-template'" + 
					" WHEN 1020 THEN 'captivate'" + 
					" WHEN 1021 THEN 'authorware'" + 
					" WHEN 1022 THEN 'html'" + 
					" WHEN 1023 THEN 'producer'" + 
					" WHEN 1024 THEN 'mp3'" + 
					" WHEN 1025 THEN 'pdf'" + 
					" WHEN 1026 THEN 'pdf2swf'" + 
					" WHEN 1027 THEN 'f4v'" + 
					" WHEN 1028 THEN 'mp4'" + 
					" WHEN 1029 THEN 'scorm'" + 
					" WHEN 1030 THEN 'captivate-html5'" + 
					" WHEN 1031 THEN 'captivate-html5s'" +
					" WHEN 1032 THEN 'presentation-html'" +
					" WHEN 1033 THEN 'producer-html'" +
					" WHEN 1035 THEN 'captivate-hybrid'" +
					" WHEN 1036 THEN 'presentation-hybrid'" +
					" WHEN 1037 THEN 'producer-hybrid'" +
					" WHEN 1038 THEN 'pod-hybrid'" +
					" WHEN 1039 THEN 'pod-html'" +
					" WHEN 1040 THEN 'pod-swf'" +
					" ELSE 'no-source-icon'" + 
					" END as source_sco_icon, " : "") +
					"(SELECT value FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = 4) as sco_tag," +
	                "CASE type WHEN -1 THEN 1 WHEN -3 THEN 1 ELSE 0 END AS is_folder" +
	                (counters ? ", CASE WHEN s.type <> 0 THEN 0 ELSE (SELECT SUM(a.byte_count) " +
                    "FROM pps_assets a where a.asset_id in (SELECT DISTINCT sa.asset_id from pps_sco_assets sa WHERE sa.sco_id = s.sco_id)) " +
                    "END AS byte_count, " +
                    "CASE WHEN s.type <> 0 THEN 0 ELSE \t(" +
                    "SELECT TOP 1 total_system_storage_kb  \t" +
                    "FROM REPORTING_VIEW_DISK_USAGE  \t" +
                    "WHERE dim_sco_details_sco_id = s.sco_id) " +
                    "END AS sco_user_storage_kb, (SELECT COUNT(*) FROM pps_scos WHERE source_sco_id=s.sco_id and disabled is null) as ref_count" : "") +
                " FROM pps_scos s WHERE " + 
                ((folderFilter != null && 0 != folderFilter.length()) ? " folder_id IN (" + folderPlaceholders(folderFilter) + ") " : " folder_id = ? ") +
				"AND disabled IS NULL" +
	            ") wrapper " +
	            "WHERE 1=1 " +
	            ") wrapper2" +
	          ") " +
	           "SELECT * " +
	           "FROM scos " +
	           "WHERE row_id BETWEEN ? AND ? " +
	           "ORDER BY row_id ASC");
		// Folder ids come first, in parsed order; the two paging bounds are always the last two
		// placeholders.
		int idx = 1;
		if (folderFilter == null || 0 == folderFilter.length()) {
			ps.setId(idx++, sco);
		} else {
			for (long folderId : parseFolderIds(folderFilter)) {
				ps.setLong(idx++, folderId);
			}
		}
		// Filter start is zero-based and row_id one-based: start 20 with 10 rows asks for row_id
		// 21 through 30.
		ps.setLong(idx++, filter.getStart() + 1);
		ps.setLong(idx, filter.getStart() + filter.getRows());

		return ps.getRows();

	}
	public static Rows getSizes(Context ctx, Id account, Filter filter) throws Exception 
	{
		// Lists sizes for the whole account rather than only the caller's scos.
		return getSizes(ctx, account, filter, false);
	}

	public static Rows getSizes(Context ctx, Id account, Filter filter, boolean isUser) throws Exception 
	{
		boolean usePaging = false;
		// Paging runs only when the filter has an ORDER BY and its row count is not 10000000.
		if (filter.getOrderBySQL() != null && !filter.getOrderBySQL().equals("") && filter.getRows() != 10000000) {
			usePaging = true;
		}

		StringBuilder sql = new StringBuilder();
		if (usePaging) {
			sql.append("WITH sizes AS ( ");
			// count(*) over() adds the total number of matches to every row before paging, so each
			// page carries row_count.
			sql.append("SELECT row_number() over (" + filter.getOrderBySQL() + ") as row_id, count(*) over() as row_count, * FROM (");
		}
		sql.append("SELECT s.sco_id, s.sco_name AS name, s.sco_type as type, s.sco_int_type AS icon, s.sco_version,");
		sql.append(" vdu.overall_sco_storage_kb AS byte_count,");
		sql.append(" vdu.total_system_storage_kb AS sco_user_storage_kb, ");
		sql.append(" fs.ref_count_as_source, ");
		sql.append(" fs.ref_count_all, ");
		sql.append(" fs.ref_count_direct, ");
		// ref_count = as_source + all - direct, with missing counts taken as 0; e.g. 2 + 5 - 1 =
		// 6.
		sql.append(" ISNULL(ref_count_as_source, 0) + ISNULL(ref_count_all, 0) - ISNULL(ref_count_direct, 0) as ref_count, ");
		sql.append(" s.tree_type, ");
		sql.append(" case ");
		sql.append("  when u.user_id is null then null ");
		sql.append("  else concat(u.first_name, ' ', u.last_name) ");
		sql.append(" end as creator ");

		// Table names come from Report.getTableNameForEnvironment, and the statement runs on a
		// separate 'warehouse' context created below.
		sql.append(" FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_SCO_DETAILS") + " s ");
		sql.append("   JOIN " + Report.getTableNameForEnvironment("REPORTING_VIEW_DISK_USAGE") + " vdu ON dim_sco_details_sco_id = s.sco_id ");
		sql.append("   LEFT JOIN " + Report.getTableNameForEnvironment("REPORTING_DIM_USERS") + " u ON s.owner_user_id = u.user_id ");
		// OUTER APPLY picks the reference counts of the highest recorded sco version and keeps
		// scos that have none.
		sql.append("   OUTER APPLY (SELECT TOP 1 ref_count_as_source, ref_count_all, ref_count_direct FROM " + Report.getTableNameForEnvironment("REPORTING_FACT_SCOS") + " fs WHERE fs.dim_sco_details_sco_id = s.sco_id ");
		sql.append("                 ORDER BY dim_sco_details_sco_version DESC ");
		sql.append("               ) fs ");

		sql.append("WHERE 1=1 ");
		// With isUser only scos owned by the calling user are listed; its placeholder comes before
		// the two account ones.
		if (isUser) {
			sql.append(" AND u.user_id = ? ");
		}
		// Both the sco and its owner must belong to the account, so the account is bound twice.
		sql.append(" AND s.account_id = ? " + "AND u.account_id = ? ");

		if (usePaging) {
			// '{where_sql}' is a marker left in the text for the filter passed to
			// prepareStatement; the paging bounds are written in as numbers, e.g. start 0 with 50
			// rows gives BETWEEN 1 AND 50.
			sql.append(") wrapper WHERE 1=1 " +" {where_sql} " + " ) ");
			sql.append("SELECT * FROM sizes ");
			sql.append("WHERE row_id BETWEEN " + Integer.toString(filter.getStart() + 1) + " AND " + Integer.toString(filter.getStart() + filter.getRows()) + " ");
			sql.append("ORDER BY row_id ASC ");
		}

		Rows rows = null;
		Context dwCtx = null;
		try {
			// The worker context reuses the caller's account and session; it is closed in finally
			// on both success and failure.
			dwCtx = new Context("sco-sizes-worker", ctx.getAccount(), ctx.getSession(), "warehouse");
			int index = 0;
			Statement ps = dwCtx.prepareStatement(sql.toString(),filter);
			if (isUser) {
				index++;
				ps.setId(index, ctx.getUser());
			}
			index++;
			ps.setId(index, account);
			
			index++;
			ps.setId(index, account);
			
			// The window is already written into the SQL, and the filter's start is reset to 0
			// before the rows are read.
			if (usePaging)
				filter.setStart(0);

			rows = ps.getRows();
			rows.rowCount();

		} catch (Exception ex) {
			// Logs the failure and rethrows it unchanged; the finally block still closes the
			// worker context.
			logger.error("ScoDAL.scoSizes error", ex);
			throw ex;
		} finally {
			dwCtx.close();
		}
		return rows;
	}
	/**
	 * Returns fewer than {@link ConfigProperty#dbMaxRows} Scos in folder {parent}.
	 * 
	 * If parameter purge is true, we are looking for children that have already been deleted so don't filter on DISABLED.
	 * 
	 * @param ctx -
	 * @param parent -
	 * @param purge - If true we are looking for deleted children, so don't filter on DISABLED
	 * @return -
	 * @throws Exception -
	 */
	public static Rows getScoChildren(Context ctx, Id parent, boolean purge) throws Exception
	{
	    // Reads the parent row first; the result itself is not used.
	    Statement pSco = ctx.prepareStatement("SELECT * FROM pps_scos WITH (NOLOCK) WHERE sco_id = ?");
	    pSco.setId(1, parent);
	    pSco.getRow();
		
		// TOP (dbMaxRows - 2) caps the list, e.g. dbMaxRows 1000 returns at most 998 children;
		// sco_id <> ? keeps the parent out of its own list should it name itself as folder. With
		// purge, disabled children are included.
		Statement ps = ctx.prepareStatement(
				"SELECT TOP " + (ConfigProperty.dbMaxRows - 2) + " " + new Sco().getSelectStar() + " " +
				"FROM pps_scos " + 
				"WHERE (folder_id = ?) AND sco_id <> ? " + (purge ? "" : "AND disabled IS NULL"));
		// The parent fills both placeholders, once as folder and once as the excluded id.
		int ii = 0;
		ii++;
		ps.setId(ii, parent);
		ii++;
		ps.setId(ii, parent);
		return ps.getRows();		
	}
	
	/**
	 * Splits the comma list, trims each part and skips empty ones: ' 12, 34,,56 ' gives [12, 34,
	 * 56]. A part that is not a number makes Long.valueOf throw NumberFormatException.
	 */
	private static long[] parseFolderIds(String folderFilter)
	{
		List<Long> ids = new ArrayList<>();
		for (String part : folderFilter.split(",")) {
			String trimmed = part.trim();
			if (trimmed.length() > 0) {
				ids.add(Long.valueOf(trimmed));
			}
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}

	/**
	 * One '?' per parsed id, joined by ', ': three ids give '?, ?, ?'. It parses the same string
	 * as parseFolderIds, so placeholders and bound ids always match in count.
	 */
	private static String folderPlaceholders(String folderFilter)
	{
		int count = parseFolderIds(folderFilter).length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	  * Returns the admin user for the "accountId".
	  */
	public static Row getAdminUser(Context ctx, Id accountId) throws Exception 
	{
		// Oldest enabled principal of type 0 in the account, ordered by RecordCreated; getRow
		// yields the first.
		Statement ps = ctx.prepareStatement("SELECT TOP 1 principal_id, name FROM pps_principals WHERE account_id = ? AND type = 0 and DISABLED IS NULL ORDER BY RecordCreated ASC");
		ps.setId(1, accountId);
		return ps.getRow();
	}
	
	public static Row getTrackingUser(Context ctx, Principal principal) throws Exception 
	{
		// Looks up a principal in account -11 with the same login as the given principal.
		Statement ps = ctx.prepareStatement("SELECT TOP 1 principal_id, account_id, name, type, has_children, is_primary, is_hidden, " + "description, login, disabled FROM pps_principals p WHERE p.account_id = -11 AND p.login = ?");
		ps.setString(1, principal.getString(Principal.LOGIN));
		return ps.getRow();
	}

	public static Rows getPhysicalAssets(Context ctx, Id sco, boolean purge) throws Exception 
	{		
		// Current-version assets of the sco; unless purging, only assets with bytes or of
		// TYPE_FCS_MEETING, which count even at zero bytes.
		Statement ps = ctx.prepareStatement(
				"SELECT distinct sa.asset_id " + 
				" FROM pps_sco_assets sa, pps_scos s, pps_assets a" + 
				"  WHERE sa.sco_id=? " +
				"  AND sa.sco_id = s.sco_id " + 
				"  AND sa.version = s.version " + 
				"  AND sa.asset_id = a.asset_id " +
				(purge ? "" : "  AND (a.byte_count > 0 OR sa.asset_type=?) "));
		ps.setId(1, sco);
		// The asset type placeholder exists only without purge, so it is always parameter 2.
		if (!purge)
			ps.setLong(2, ScoAsset.TYPE_FCS_MEETING);

		return ps.getRows(); 
	}	

	/*
	 * Data-access methods that query and update SCO references, transcripts, resume data
	 * and principal listings.
	 */


	public static boolean hasReference(Context ctx, Id scoId, Id assetId, String type) throws Exception
	{
		// Asks whether another live sco's current version uses an asset with the same physical
		// path as assetId. With scoId, any other sco counts; without it, any other asset counts,
		// or, when a type is given, any row where either the asset or its type differs.
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(" CASE WHEN EXISTS( ");
		query.append(" SELECT sa2.sco_id  ");
		query.append(" FROM pps_sco_assets sa2, pps_scos s2, pps_assets a2  ");
		query.append(" WHERE sa2.asset_id = a2.asset_id    "); 
		query.append(" AND sa2.sco_id = s2.sco_id    "); 
		query.append(" AND sa2.version = s2.version ");
		if (scoId == null) {
			if (type == null)
				query.append("    AND a2.asset_id <> ? ");  // assetId
			else
				query.append("    AND (a2.asset_id <> ? OR sa2.asset_type <> ?) ");  // assetId, type  
		}
		else 
			query.append("    AND s2.sco_id <> ? ");  // scoId
		
		query.append("    AND a2.physical_path=a.physical_path");
		query.append("    AND s2.disabled IS NULL) ");
		query.append(" THEN 1 ELSE 0 END AS has_ref ");
		query.append(" FROM pps_assets a ");
		// Assets whose path is 'SESSION' never get a row, so for them the query returns nothing.
		query.append(" WHERE a.physical_path!='SESSION' AND a.asset_id=? "); 

		Statement ps = ctx.prepareStatement(query.toString());
		
		// Bind order follows the branch taken above: assetId and the optional type, or scoId, then
		// assetId for the outer row.
		int index = 0;
		if (scoId == null) {
			ps.setId(++index, assetId);
			if (type != null) {
				ps.setLong(++index, type);
			}
		}
		else {
			ps.setId(++index, scoId);
		}
		ps.setId(++index, assetId);

		Row row = ps.getRow();
		// The SQL alias has_ref is read as 'has-ref'; Row keys throughout this class use hyphens
		// where the SQL has underscores.
		boolean result = row.getBoolean("has-ref");
		return result;

	}


	/**
	 * Returns the list of assets included with the previous version of a sco.
	 * If forceDelete is true, then all assets are returned, regardless of assets being empty
	 * @param ctx
	 * @param sco
	 * @param forceDelete	true=return all assets
	 * @return
	 * @throws Exception
	 */
	public static Rows getPrevAssets(Context ctx, Sco sco, boolean forceDelete) throws Exception
	{
		// Assets linked to versions below the sco's current one and not flagged deleted; without
		// forceDelete, empty assets are skipped.
		Statement ps = ctx.prepareStatement("SELECT distinct sa.asset_id, sa.asset_type "
				+ " FROM pps_sco_assets sa, pps_scos s, pps_assets a "
				+ " WHERE sa.sco_id=? "
				+ "  AND sa.sco_id = s.sco_id "
				+ "  AND sa.version < s.version "
				+ "  AND sa.asset_id = a.asset_id "
				+ "  AND ISNULL(sa.deleted,0) <> 1"
				+ (forceDelete ? "" : "  AND a.byte_count > 0 ")
				);
		ps.setId(1,sco);
		return ps.getRows();
	}


	/**
	 * Sets the 'deleted' flag to 1 for the given sco/asset
	 * @param ctx
	 * @param scoId
	 * @param assetId
	 * @throws Exception
	 */
	public static void setDeleteScoAsset(Context ctx, Id scoId, Id assetId) throws Exception {
		// Sets deleted = 1 on every version's link of that sco and asset pair, not only the
		// current one.
		Statement ps = ctx.prepareStatement("UPDATE pps_sco_assets SET deleted = ? WHERE sco_id = ? "
			+ " AND asset_id = ? ");
		ps.setLong(1,1);
		ps.setId(2,scoId);
		ps.setId(3,assetId);
		ps.executeUpdates();  
	}


	// Returns the newest open transcript of the sco for the current session
	public static Transcript getTranscriptBySco(Context ctx, Id sco, Id assetId, boolean useCurrent) throws Exception
	{

		// Newest open transcript of the current session for the sco; a null assetId matches only
		// transcripts without an asset, otherwise the asset must match.
		Statement ps = ctx.prepareStatement(
			"SELECT TOP 1 " + (useCurrent ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar()) + " "
				+ (useCurrent ? "FROM pps_current_transcripts " : "FROM pps_transcripts ")
				+ "WHERE sco_id = ? AND session_id = ? "
				+ (assetId == null ? "AND asset_id IS NULL " : "AND asset_id = ? ")
				+ "AND date_closed IS NULL ORDER BY date_created DESC"
			);  

		ps.setId(1, sco);
		ps.setId(2, ctx.getSession());
		if(assetId != null) {
			ps.setId(3, assetId);
		}

		// Wrapped in a Transcript whichever table it came from.
		return new Transcript(ps.getRow());
	}

	// Returns the newest transcript of the sco for the given principal
	public static Transcript getTranscriptByScoAndPrincipal(Context ctx, Id sco, Id principal, boolean useCurrent) throws Exception
	{

		// Reads Transcript's column list even when useCurrent selects pps_current_transcripts.
		Statement ps = ctx.prepareStatement(
			"SELECT TOP 1 " + new Transcript().getSelectStar() + " "
				+ (useCurrent ? "FROM pps_current_transcripts " : "FROM pps_transcripts ")
				+ "WHERE sco_id = ? AND principal_id = ? ORDER BY date_created DESC"
			);

		ps.setId(1, sco);
		ps.setId(2, principal);

		return new Transcript(ps.getRow());
	}



	// Returns the newest finished transcript of the user when reviewing, otherwise the
	// newest unfinished transcript of the current session
	public static Transcript getTranscriptFromSession(Context ctx, Id sco, boolean scoReview, boolean useCurrent) throws Exception {
		String stmt;

		// Review mode takes the user's newest finished attempt (status C or P); otherwise this
		// session's newest attempt in status N or Q.
		if (scoReview) {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar() + " "
				+ (useCurrent ? " FROM pps_current_transcripts t " : " FROM pps_transcripts t ")
				+ " WHERE t.sco_id = ? "
				+ "    AND t.principal_id = ? "
				+ "    AND t.status IN ('C', 'P') "
				+ " ORDER BY t.date_created desc ";
		}
		else {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar() + " "
				+ (useCurrent ? " FROM pps_current_transcripts t " : " FROM pps_transcripts t ")
				+ " WHERE sco_id = ? "
				+ "    AND status IN ('N', 'Q') "
				+ "    AND session_id = ? "
				+ " ORDER BY date_created desc ";
		}
		Statement ps = ctx.prepareStatement(stmt);
		ps.setId(1,sco);
		// The second placeholder changes meaning with scoReview: the user id when reviewing, the
		// session id otherwise.
		ps.setId(2,scoReview?ctx.getUser():ctx.getSession());

		return new Transcript(ps.getRow());
	}

	// Unlike getTranscriptFromSession, only returns the transcript row
	// and leaves all resume info calculation to the caller
	public static Row getEvilCurriculumTranscriptFromSession(Context ctx, Id sco, boolean scoReview) throws Exception {
		String stmt;

		// Review mode here also accepts status 'I', unlike getTranscriptFromSession, and always
		// reads pps_transcripts.
		if (scoReview) {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar()
				+ "  FROM pps_transcripts t "
				+ " WHERE t.sco_id = ? "
				+ "    AND t.principal_id = ? "
				+ "    AND t.status IN ('C', 'P', 'I') "
				+ " ORDER BY t.date_created desc ";
		}
		else {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar()
				+ "  FROM pps_transcripts "
				+ " WHERE sco_id = ? "
				+ "    AND status IN ('N', 'Q') "
				+ "    AND session_id = ? "
				+ " ORDER BY date_created desc ";
		}
		Statement ps = ctx.prepareStatement(stmt);
		ps.setId(1,sco);
		ps.setId(2,scoReview?ctx.getUser():ctx.getSession());

		return ps.getRow();
	}

	// Copies interactions, resume data, status and timing of an incomplete previous
	// attempt into the current attempt. Does nothing if there is no previous attempt
	public static void copyResumeInfo(Context ctx, String ticket, Id scoId) throws Exception
	{
		// Return immediately if the user isn't logged in
		if (!ctx.isLoggedIn())
			return;

		// Top two transcripts of the ticket's principal for this sco, newest first; the first row
		// is treated as the current attempt and the second as the previous one.
		Statement ps = ctx.prepareStatement("SELECT top 2 "
				+ "t.transcript_id"
				+ ", t.status"
				+ ", t.score"
				+ ", t.max_score"
				+ ", t.time_aicc "
				+ " FROM pps_transcripts t, pps_transcripts t2 "
				+ " WHERE t2.ticket = ? "
				+ "    AND t.sco_id = t2.sco_id "
				+ "    AND t.principal_id = t2.principal_id "
				+ "     AND t.sco_id = ? "
				+ "ORDER BY t.date_created desc ");

		ps.setSensitiveString(1,ticket);
		ps.setId(2,scoId);

		try {

			// The query returns at most two rows: the first one is the current attempt,
			// the second one the --last-- attempt

			Iterator<Row> iter = ps.getRows().iterator();

			// Fewer than two rows makes next() throw NoSuchElementException, caught at the end of
			// the method, so nothing is copied and no error reaches the caller.
			Row currentTranscript = iter.next();
			Row lastTranscript = iter.next();

			// Copying happens only when the previous attempt is incomplete.
			if (Transcript.STATUS_INCOMPLETE.equals(lastTranscript.getString(Transcript.STATUS)))
			{
				// Transcript Details
				ps = ctx.prepareStatement("INSERT INTO pps_transcript_details("
						+ "transcript_id, "
						+ "interaction_id, "
						+ "score, "
						+ "response, "
						+ "date_created, "
						+ "date_modified)"

						+ "SELECT "
						+ "(SELECT "
							+ "transcript_id"
							+ " FROM pps_transcripts where ticket=?),"
						+ "     t.interaction_id, "
						+ "t.score, "
						+ "t.response, "
						+ "current_timestamp, "
						+ "current_timestamp "
						
						+ "FROM pps_transcript_details t, pps_asset_interactions i "
						+ "WHERE "
						+ "    t.transcript_id = ? "
						+ "    AND t.interaction_id = i.interaction_id "

						// Check that we don't have a duplicate record
						+ "    AND (SELECT count(*) "
						+ "         FROM pps_transcripts t2, pps_transcript_details td "
						+ "         WHERE t2.ticket=? "
						+ "             AND t2.transcript_id = td.transcript_id "
						+ "             AND td.interaction_id = t.interaction_id) = 0 ");

				// The ticket fills the target lookup and the duplicate check; the previous
				// transcript id is the source.
				ps.setSensitiveString(1, ticket);
				ps.setId(2, lastTranscript.getId(Transcript.ID));
				ps.setSensitiveString(3, ticket);
				// Interactions the current attempt already holds are skipped by the count = 0
				// test, so repeating the call does not insert duplicates.
				ps.executeUpdates();

				// Resume Data (Student Data)
				ps = ctx.prepareStatement("INSERT INTO pps_resume_data ("
						+ "transcript_id"
						+ ", interaction_id"
						+ ", response"
						+ ", date_created"
						+ ")"
						+ "SELECT "
						+ "(SELECT "
							+ "transcript_id"
							+ " FROM pps_transcripts where ticket=?),"
						+ "     rd.interaction_id, "
						+ "rd.response, "
						+ "current_timestamp "

						+ "FROM "
						+ "pps_resume_data rd, "
						+ "pps_asset_interactions i "
						+ "WHERE "
						+ "    rd.transcript_id = ? "
						+ "    AND i.interaction_type = 12 "
						+ "    AND rd.interaction_id = i.interaction_id "

						+ "    AND (SELECT count(*) "
						+ "         FROM pps_transcripts t2, pps_resume_data rd1 "
						+ "         WHERE t2.ticket=? "
						+ "             AND t2.transcript_id = rd1.transcript_id "
						+ "             AND rd1.interaction_id = rd.interaction_id) = 0 "
					);

				// Only resume data of interaction type 12 is copied; placeholders follow the same
				// ticket, source id, ticket order as above.
				ps.setSensitiveString(1, ticket);
				ps.setId(2, lastTranscript.getId(Transcript.ID));
				ps.setSensitiveString(3, ticket);
				ps.executeUpdates();

				// Save the status and timing data
				// In pps_transcripts, we want to store the status & timing of the previous attempt
				Transcript currentTrans = new Transcript(currentTranscript.getId(Transcript.ID));
				currentTrans.set(Transcript.STATUS, lastTranscript.getString(Transcript.STATUS));
				currentTrans.set(Transcript.SCORE, lastTranscript.getString(Transcript.SCORE));
				currentTrans.set(Transcript.MAX_SCORE, lastTranscript.getString(Transcript.MAX_SCORE));
				currentTrans.set(Transcript.TIME_AICC, lastTranscript.getString(Transcript.TIME_AICC));
				ctx.update(currentTrans);

				// Finally we set the previous transcript status to 'Resumed'
				Transcript resumedTrans = new Transcript(lastTranscript.getId(Transcript.ID));
				// The previous attempt is marked resumed, so a later call no longer finds it
				// incomplete and does not copy it again.
				resumedTrans.set(Transcript.STATUS, Transcript.STATUS_RESUMED);
				ctx.update(resumedTrans);

				try
				{
					// Repeat all of the above to support Evil Curriculum,
					// whose transcripts use the ticket prefixed with 'l-'
					String linkTicket = "l-" + ticket;
					// Repeats the steps for the transcripts reached through 'l-' + ticket; unlike
					// the first lookup this one has no sco condition, so the sco comes from the
					// linked ticket's transcript.
					ps = ctx.prepareStatement("SELECT top 2 "
							+ "t.transcript_id"
							+ ", t.status"
							+ ", t.score"
							+ ", t.max_score"
							+ ", t.time_aicc "
							+ " FROM pps_transcripts t, pps_transcripts t2 "
							+ " WHERE t2.ticket = ? "
							+ "    AND t.sco_id = t2.sco_id "
							+ "    AND t.principal_id = t2.principal_id "
							+ " ORDER BY t.date_created desc ");

					ps.setSensitiveString(1,linkTicket);
					Iterator<Row> linkIter = ps.getRows().iterator();

					// Fewer than two linked transcripts end this part through the inner catch,
					// keeping the changes already made for the main ticket.
					Row currentLinkTranscript = linkIter.next();
					Row lastLinkTranscript = linkIter.next();

					if (Transcript.STATUS_INCOMPLETE.equals(lastLinkTranscript.getString(Transcript.STATUS)))
					{
						// Transcript Details
						ps = ctx.prepareStatement("INSERT INTO pps_transcript_details("
								+ "transcript_id, "
								+ "interaction_id, "
								+ "score, "
								+ "response, "
								+ "date_created, "
								+ "date_modified)"

								+ "SELECT "
								+ "(SELECT "
									+ "transcript_id"
									+ " FROM pps_transcripts where ticket=?),"
								+ "     t.interaction_id, "
								+ "t.score, "
								+ "t.response, "
								+ "current_timestamp, "
								+ "current_timestamp "
								
								+ "FROM pps_transcript_details t, pps_asset_interactions i "
								+ "WHERE "
								+ "    t.transcript_id = ? "
								+ "    AND t.interaction_id = i.interaction_id "

								// Check that we don't have a duplicate record
								+ "    AND (SELECT count(*) "
								+ "         FROM pps_transcripts t2, pps_transcript_details td "
								+ "         WHERE t2.ticket=? "
								+ "             AND t2.transcript_id = td.transcript_id "
								+ "             AND td.interaction_id = t.interaction_id) = 0 ");

						ps.setSensitiveString(1, linkTicket);
						ps.setId(2, lastLinkTranscript.getId(Transcript.ID));
						ps.setSensitiveString(3, linkTicket);
						ps.executeUpdates();

						// Resume Data (Student Data)
						ps = ctx.prepareStatement("INSERT INTO pps_resume_data ("
								+ "transcript_id"
								+ ", interaction_id"
								+ ", response"
								+ ", date_created"
								+ ")"
								+ "SELECT "
								+ "(SELECT "
									+ "transcript_id"
									+ " FROM pps_transcripts where ticket=?),"
								+ "     rd.interaction_id, "
								+ "rd.response, "
								+ "current_timestamp "

								+ "FROM "
								+ "pps_resume_data rd, "
								+ "pps_asset_interactions i "
								+ "WHERE "
								+ "    rd.transcript_id = ? "
								+ "    AND i.interaction_type = 12 "
								+ "    AND rd.interaction_id = i.interaction_id "

								+ "    AND (SELECT count(*) "
								+ "         FROM pps_transcripts t2, pps_resume_data rd1 "
								+ "         WHERE t2.ticket=? "
								+ "             AND t2.transcript_id = rd1.transcript_id "
								+ "             AND rd1.interaction_id = rd.interaction_id) = 0 "
							);

						ps.setSensitiveString(1, linkTicket);
						ps.setId(2, lastLinkTranscript.getId(Transcript.ID));
						ps.setSensitiveString(3, linkTicket);
						ps.executeUpdates();

						// Save the status and timing data
						// In pps_transcripts, we want to store the status & timing of the previous attempt
						Transcript currentLinkTrans = new Transcript(currentLinkTranscript.getId(Transcript.ID));
						currentLinkTrans.set(Transcript.STATUS, lastLinkTranscript.getString(Transcript.STATUS));
						currentLinkTrans.set(Transcript.SCORE, lastLinkTranscript.getString(Transcript.SCORE));
						currentLinkTrans.set(Transcript.MAX_SCORE, lastLinkTranscript.getString(Transcript.MAX_SCORE));
						currentLinkTrans.set(Transcript.TIME_AICC, lastLinkTranscript.getString(Transcript.TIME_AICC));
						ctx.update(currentLinkTrans);

						// Finally we set the previous transcript status to 'Resumed'
						Transcript resumedLinkTrans = new Transcript(lastLinkTranscript.getId(Transcript.ID));
						resumedLinkTrans.set(Transcript.STATUS, Transcript.STATUS_RESUMED);
						ctx.update(resumedLinkTrans);
					}
				}
				// Fewer than two link transcripts
				catch (NoSuchElementException nsee) {}
			}
		}
		// We only have one transcript row (or no rows) in this case
		catch (NoSuchElementException nsee) {}
	}

	/* list all principals in scos acl with specified permission type, login optional, unpaginated */
	@Deprecated
	public static Rows listPrincipals(Context ctx, Id sco, String[] permissions, boolean excludeHiddenPrincipals, String login) throws Exception
	{
		// One '?' per permission: three permissions give '?,?,?'.
		String questions = "";
		if (permissions != null)
		{
			for (int i=0; i<permissions.length; i++)
			{
				questions += (i == 0 ? "?" : ",?");
			}
		}		

		//use 'p.login=?' in query if login is sent, in case the value is different than 'p.login'
		String whereConditionLogin = login == null ? "" : " AND p.login=? ";
		
		// Expands group membership through pps_group_member_rollup, so users reached through
		// groups with entries on the sco appear. For event scos, a user whose opt-out field holds
		// anything but 'false' is dropped unless invited, denied or granted directly (depth 0);
		// other sco types pass the OR clause.
		Statement ps = ctx.prepareStatement("SELECT distinct p.login, p.principal_id, g.group_id, a.permission_id, p.name, "
				+ Dictionary.getFieldEnum().getSelect(FieldName.AF_EMAIL, "p.principal_id") 
				+ " FROM pps_group_member_rollup g "
				+ "JOIN pps_principals p ON g.principal_id = p.principal_id "
				+ "JOIN pps_acl_entries AS a ON g.group_id = a.principal_id "
				+ "JOIN pps_scos s ON s.sco_id = a.acl_id "
				+ "LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? "
				+ "WHERE p.has_children = 0 AND p.disabled IS NULL "
				+ whereConditionLogin
				+ "AND a.acl_id = ? "
				+ "AND p.account_id = s.account_id "
				+ "AND (s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) "
				+ (excludeHiddenPrincipals?" AND p.is_hidden = 0 ":"")
				+ (permissions == null ? "" : "AND a.permission_id in (" + questions + ")")
				);
		
			// Bind order: opt-out field, optional login, sco, event type, the text 'false',
			// invited, denied, then each permission.
			int counter = 0;
			ps.setLong(++counter, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
			if(login != null)
			{
				ps.setString(++counter, login);
			}
			ps.setId(++counter, sco); 
			ps.setLong(++counter, Sco.TYPE_EVENT);
			ps.setString(++counter, Boolean.FALSE.toString());
			ps.setLong(++counter, AclEntry.INVITED);
			ps.setLong(++counter, AclEntry.DENIED);
			if (permissions != null)
			{
				for (int i=0; i<permissions.length; i++)
				{
					ps.setLong(++counter, permissions[i]);
				}
			}
				
		Rows rows = ps.getRows();
		// Raises the row cap to 50 times dbMaxRows for these unpaged lists.
		rows.setMaxRows(ConfigProperty.dbMaxRows*50);
		return rows;
	}	
	
	/* list all principals in scos acl with specified permission type, login optional, unpaginated */
	public static Rows listPrincipals(Context ctx, Sco sco, String[] permissions, boolean excludeHiddenPrincipals, String login, DBRows.ResultType resultType) throws Exception
	{
		String questions = "";
		if (permissions != null)
		{
			for (int i=0; i<permissions.length; i++)
			{
				questions += (i == 0 ? "?" : ",?");
			}
		}		

		// The account is read from the Sco row, so the row must carry ACCOUNT_ID, as it does after
		// a fetch.
		Id accountId = sco.getId(Sco.ACCOUNT_ID);
		
		//use 'p.login=?' in query if login is sent, in case the value is different than 'p.login'
		String whereConditionLogin = login == null ? "" : " AND p.login=? ";
		StringBuilder sqlCommandTextBuilder = new StringBuilder("SELECT ");

		// resultType picks the head of the select: a count, an EXISTS wrapper closed after the
		// last condition, or the full list of login, ids, permission, name and email.
		if(DBRows.ResultType.COUNT.equals(resultType)){
			sqlCommandTextBuilder.append("COUNT(p.principal_id) as '" + DBRows.ResultType.COUNT.toString() + "'");
		}else if(DBRows.ResultType.EXISTS.equals(resultType)){
			sqlCommandTextBuilder.append("CASE WHEN EXISTS(SELECT p.principal_id");
		}else if(DBRows.ResultType.LIST.equals(resultType)){
			sqlCommandTextBuilder.append("DISTINCT p.login, p.principal_id, g.group_id, a.permission_id, p.name, "
					+ Dictionary.getFieldEnum().getSelect(FieldName.AF_EMAIL, "p.principal_id")  
				);
		}
		
		sqlCommandTextBuilder.append(" ");
		sqlCommandTextBuilder.append("FROM pps_group_member_rollup g ");
		sqlCommandTextBuilder.append("JOIN pps_principals p ON g.principal_id = p.principal_id ");
		sqlCommandTextBuilder.append("JOIN pps_acl_entries AS a WITH(NOLOCK) ON g.group_id = a.principal_id ");
		sqlCommandTextBuilder.append("JOIN pps_scos s ON s.sco_id = a.acl_id ");
		sqlCommandTextBuilder.append("LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? ");
		sqlCommandTextBuilder.append("WHERE p.has_children = 0 AND p.disabled IS NULL ");
		sqlCommandTextBuilder.append(whereConditionLogin);
		sqlCommandTextBuilder.append("AND a.acl_id = ? ");
		sqlCommandTextBuilder.append("AND p.account_id = s.account_id ");
		sqlCommandTextBuilder.append("AND (s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) ");
		sqlCommandTextBuilder.append(excludeHiddenPrincipals?" AND p.is_hidden = 0 ":"");
		sqlCommandTextBuilder.append(permissions == null ? "" : "AND a.permission_id in (" + questions + ")");
		// The account condition is added after the permissions; its value is bound after the
		// permission values.
		sqlCommandTextBuilder.append("AND p.account_id = ? ");
		
		// With an action id in the context, principals already marked 'C' for that action are left
		// out, and the action id becomes the last parameter.
		if(ctx.getActionId() != null) {
			sqlCommandTextBuilder.append(" AND p.principal_id NOT IN  " +
				" (SELECT principal_id " +
				"  FROM pps_action_principal_status " +
				"  WHERE action_id = ? AND status = 'C') ");
		}
		
		// The EXISTS subquery is closed after all of its conditions
		if(DBRows.ResultType.EXISTS.equals(resultType)){
			// Closes the EXISTS and returns one bit column named 'exists'.
			sqlCommandTextBuilder.append(") THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END as '" + DBRows.ResultType.EXISTS.toString().toLowerCase() + "'");
		}
		
		Statement ps = ctx.prepareStatement(sqlCommandTextBuilder.toString());
		
		int counter = 0;
		ps.setLong(++counter, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
		if(login != null)
		{
			ps.setString(++counter, login);
		}
		ps.setId(++counter, sco.getId(Sco.ID)); 
		ps.setLong(++counter, Sco.TYPE_EVENT);
		ps.setString(++counter, Boolean.FALSE.toString());
		ps.setLong(++counter, AclEntry.INVITED);
		ps.setLong(++counter, AclEntry.DENIED);
		
		if (permissions != null)
		{
			for (int i=0; i<permissions.length; i++)
			{
				ps.setLong(++counter, permissions[i]);
			}
		}
		
		ps.setId(++counter, accountId);
		
		if(ctx.getActionId() != null) {
			ps.setId(++counter, ctx.getActionId());
		}
		 
		Rows rows = ps.getRows();
		rows.setMaxRows(ConfigProperty.dbMaxRows*50);
		return rows;
	}	

    /**
     * Return the login, id and e-mail of the principals with access to this sco who are to get the notification
     * for the given e-mail template action. When no list mode is given, it is derived from the template.
     * Depending on the list mode, the principals are restricted by their transcript status for the source sco.
     * Unless the action is a retry, principals the action was already completed for are left out.
     */
    public static Rows listNotificationEmails(Context ctx, Id accountId, Id sco, Id sourceScoId, int listMode, String templateId, Row action)
    throws Exception
    {
        // Bit flags for listMode; ENROLLED skips all transcript conditions, and the others are
        // tested below in a fixed order, so only the first matching branch applies.
        final int LIST_ENROLLED = 0x01;
        final int LIST_TAKEN = 0x02;
        final int LIST_FAILED = 0x08;
        final int LIST_NOT_TAKEN = 0x10;
        final int LIST_SPECIFIC_ENROLLEES = 0x20;
        final int LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS = 0x40;
        // -1 derives the mode from the template: absentee follow-up lists those not taken and not
        // in progress, thank-you those who took part, reminder, update and invite the enrolled;
        // any other template returns no rows.
        if (listMode == -1)
        {
            if (templateId.equals(Action.EVENT_ABSENTEE_FOLLOW_UP))
            {
                listMode = LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS;
            }
            else if (templateId.equals(Action.EVENT_THANK_YOU))
            {
                listMode = LIST_TAKEN;
            }
            else if (templateId.equals(Action.EVENT_REMINDER) || templateId.equals(Action.EVENT_UPDATE) || templateId.equals(Action.EVENT_INVITE))
            {
                listMode = LIST_ENROLLED;
            }
            else
            {
                return Rows.getRows(new ArrayList()); 
            }
        }

        // Specific enrollees are not listed by this method; an empty result comes back.
        if (listMode == LIST_SPECIFIC_ENROLLEES)
        {
            return Rows.getRows(new ArrayList()); 
        }

        // Base query: enabled leaf principals holding one of five permissions on the sco in the
        // given account, with the event opt-out rule used by listPrincipals.
        StringBuffer stringBuffer = new StringBuffer(
                "SELECT distinct p.login, p.principal_id, "
                        + Dictionary.getFieldEnum().getSelect(FieldName.AF_EMAIL, "p.principal_id") + " "
                        + "FROM pps_group_member_rollup g "
                        + "JOIN pps_principals p ON g.principal_id = p.principal_id "
                        + "JOIN pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)) ON g.group_id = a.principal_id " // using a index seek here instead of a scan 
                        + "JOIN pps_scos s ON s.sco_id = a.acl_id "
                        + "LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? "
                        + "WHERE p.has_children = 0 AND p.disabled IS NULL AND a.acl_id = ? "
                        + "AND p.account_id = s.account_id AND "
                        + "(s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) "
                        + "AND a.permission_id IN (?,?,?,?,?) "
                        + "AND s.account_id = ? "
        );

        // Counts the transcript placeholders added below; each is later bound to the source sco,
        // or to the sco when there is none.
        int numExtra = 0;
        if ((listMode & LIST_ENROLLED) != LIST_ENROLLED)
        {

            // FAILED together with NOT_TAKEN (0x08 | 0x10 = 0x18) means 'has not passed or
            // completed' and is tested before either flag alone.
            if (((listMode & LIST_FAILED) == LIST_FAILED) && ((listMode & LIST_NOT_TAKEN) == LIST_NOT_TAKEN))
            {
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
            else if ((listMode & LIST_FAILED) == LIST_FAILED)
            {
                // list users who have a transcript, and only for 'F' states
                stringBuffer.append(" AND p.principal_id IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status = 'F') ");
                // FAILED alone needs a failed transcript and no passed or completed one, which
                // adds two placeholders.
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 2;
            }
            else if ((listMode & LIST_NOT_TAKEN) == LIST_NOT_TAKEN)
            {
                // no transcripts are present, and do not allow if user has status "C" or "P"
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'F', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
            else if ((listMode & LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS) == LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS)
            {
                // no transcripts are present
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'F', 'C', 'I') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
            else if ((listMode & LIST_TAKEN) == LIST_TAKEN)
            {
                // list users who have a transcript
                stringBuffer.append(" AND p.principal_id IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'F', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
        }

        // if the status of action is retry then we will resend event emails, otherwise follow normal behavior
        boolean isRetry = Action.STATUS_RETRY.equals(action.getString(Action.STATUS));
        // A retry sends to everyone again; otherwise principals already marked 'C' for this action
        // are skipped.
        if (!isRetry)
        {
            stringBuffer.append(" AND p.principal_id NOT IN " +
                    " (SELECT principal_id " +
                    "  FROM pps_action_principal_status " +
                    "  WHERE action_id = ? AND status = 'C') ");
        }

        Statement ps = ctx.prepareStatement(stringBuffer.toString());
        // Fixed order: opt-out field, sco, event type, 'false', invited, denied, the five
        // permissions (view, mini host, invited, host, evil host), account, the transcript sco
        // ids, then the action id unless retrying.
        int index = 0;
        index++;
        ps.setLong(index, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
        index++;
        ps.setId(index, sco);
        index++;
        ps.setLong(index, Sco.TYPE_EVENT);
        index++;
        ps.setString(index, Boolean.FALSE.toString());
        index++;
        ps.setLong(index, AclEntry.INVITED);
        index++;
        ps.setLong(index, AclEntry.DENIED);
        index++;
        ps.setLong(index, AclEntry.VIEW);
        index++;
        ps.setLong(index, AclEntry.MINI_HOST);
        index++;
        ps.setLong(index, AclEntry.INVITED);
        index++;
        ps.setLong(index, AclEntry.HOST);
        index++;
        ps.setLong(index, AclEntry.EVIL_HOST);
        index++;
        ps.setId(index, accountId);
        for (int  i = 0; i < numExtra; i++)
        {
            index++;

            // the transcripts are looked up on the source sco, or on the sco itself when there is none
            ps.setId(index, sourceScoId == null ? sco : sourceScoId);
        }

        if (!isRetry)
        {
            index++;
            ps.setId(index, action.getId(Action.ID));
        }

        Rows rows = ps.getRows();
        rows.setMaxRows(ConfigProperty.dbMaxRows * 50);
        return rows;
    }

    /**
     * Get list of principal objects who belong to the supplied group in the specified permissions by sco id.
     * 
     * @param scoId, group: for specified sco find all principal of the given group type
     * group types are include: enrolled, taken, not taken
     * @param permissions: the permission ids the need to be included
     * @param resultType type of list result (e.g. list, count, etc.)
     * 
     */
    public static Rows getPrincipalbyScoGroup(Context ctx, Id scoId, int group, String[] permissions, String login, DBRows.ResultType resultType) throws Exception
    {
        // Group values: SCO_TAKEN and SCO_NOT_TAKEN filter by attendance; -1 needs no attendance
        // test.
        final int SCO_TAKEN = 0x01;
        final int SCO_NOT_TAKEN = 0x02;
        if (group == -1)
        {
            // -1 fetches the sco and delegates to listPrincipals with hidden principals excluded.
            return listPrincipals(ctx, new Sco(ctx.fetch( new Sco( scoId ) )), permissions, true, login, resultType);
        }

        // No permissions given means the five recipient permissions used by
        // listNotificationEmails.
        if ((null == permissions) || (0 == permissions.length))
            permissions = new String[] { AclEntry.VIEW, AclEntry.MINI_HOST, AclEntry.INVITED, AclEntry.HOST, AclEntry.EVIL_HOST };

        StringBuffer permissionIdParams = new StringBuffer("");
        // n - 1 copies of '?,' then a final '?': three permissions give '?,?,?'.
        for (int i = 0; i < permissions.length - 1; i++)
            permissionIdParams.append("?,");

        permissionIdParams.append("?");

        final String whereConditionLogin = (login == null) ? "" : " AND p.login=? ";
        
        StringBuilder sqlCommandTextBuilder = new StringBuilder( "SELECT " );
        
        if( DBRows.ResultType.COUNT.equals( resultType ) )
        {
            sqlCommandTextBuilder.append( "COUNT(p.principal_id) as '" + DBRows.ResultType.COUNT.toString() + "'"  );
        }
        else if( DBRows.ResultType.EXISTS.equals( resultType ) )
        {
            sqlCommandTextBuilder.append( "CASE WHEN EXISTS(SELECT p.principal_id" );
        }
        else if( DBRows.ResultType.LIST.equals( resultType ) )
        {
            sqlCommandTextBuilder.append( "DISTINCT p.login, p.principal_id, g.group_id, a.permission_id, p.name, "
                            + Dictionary.getFieldEnum().getSelect( FieldName.AF_EMAIL, "p.principal_id") );
        }
        
        sqlCommandTextBuilder.append( " " );
        
        sqlCommandTextBuilder.append( "FROM pps_group_member_rollup g " );
        sqlCommandTextBuilder.append( "JOIN pps_principals p ON g.principal_id = p.principal_id " );
        sqlCommandTextBuilder.append( "JOIN pps_acl_entries AS a ON g.group_id = a.principal_id " );
        sqlCommandTextBuilder.append( "JOIN pps_scos s ON s.sco_id = a.acl_id " );
        sqlCommandTextBuilder.append( "LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? " );

        // TAKEN and NOT_TAKEN add the WHERE conditions, the permission list and the attendance
        // test.
        if ((group == SCO_TAKEN) || (group == SCO_NOT_TAKEN))
        {
            // Legacy attendance: a LEFT JOIN to the source sco's transcripts created after the sco
            // itself; taken means a match exists, not taken means none.
            if ( ConfigProperty.legacyScoAttendanceAlgorithm ) 
            {
                logger.info( "Using old SCO attendance algorythm (LEGACY_SCO_ATTENDANCE_ALGORITHM=true)" );
                sqlCommandTextBuilder.append( "LEFT JOIN pps_transcripts t2 " );
                sqlCommandTextBuilder.append( "  ON t2.sco_id = s.source_sco_id " );
                sqlCommandTextBuilder.append( "    AND t2.date_created > s.date_created" );
                sqlCommandTextBuilder.append( "    AND t2.status IN ('P', 'F', 'C', 'I') " );
                sqlCommandTextBuilder.append( "    AND t2.principal_id = p.principal_id " );
            }

            sqlCommandTextBuilder.append( "WHERE p.has_children = 0 AND p.disabled IS NULL " );
            sqlCommandTextBuilder.append( whereConditionLogin );
            sqlCommandTextBuilder.append( "AND a.acl_id = ? " );
            sqlCommandTextBuilder.append( "AND p.account_id = s.account_id " );
            sqlCommandTextBuilder.append( "AND (s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) " );
            sqlCommandTextBuilder.append( "AND a.permission_id IN (" + permissionIdParams + ") " );
            sqlCommandTextBuilder.append( "AND p.principal_id > 0 " );
            
            if ( ConfigProperty.legacyScoAttendanceAlgorithm )
            {
                if (group == SCO_NOT_TAKEN)
                    sqlCommandTextBuilder.append( " AND t2.TRANSCRIPT_ID IS NULL " );

                if (group == SCO_TAKEN)
                    sqlCommandTextBuilder.append( " AND t2.TRANSCRIPT_ID IS NOT NULL " );
                
            }
            else
            {
                // Default attendance: a transcript of the source sco that overlaps the sco's
                // window; an open transcript ends at its session's disabled time. E.g. a sco from
                // 10:00 to 11:00 counts a transcript from 10:50, closed at 11:20.
                sqlCommandTextBuilder.append( "AND " );
                sqlCommandTextBuilder.append( (group == SCO_NOT_TAKEN) ? "NOT " : "" );
                sqlCommandTextBuilder.append( "EXISTS (SELECT 1 FROM pps_transcripts t " );
                sqlCommandTextBuilder.append( "JOIN pps_user_sessions us ON t.session_id = us.session_id " );
                sqlCommandTextBuilder.append( "WHERE s.source_sco_id = t.sco_id " );
                sqlCommandTextBuilder.append( "   AND t.date_created <= s.date_end AND ISNULL(t.date_closed, us.[disabled]) >= s.date_begin " );                
                sqlCommandTextBuilder.append( "   AND t.principal_id = p.principal_id " );
                sqlCommandTextBuilder.append( "   AND t.[status] IN ('P', 'F', 'C', 'I')) " );
            }              
        }

        if (DBRows.ResultType.EXISTS.equals( resultType ))
        {
            // Closes the EXISTS opened in the select head and yields one bit.
            sqlCommandTextBuilder.append( ") THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END" );                        
        }
        
        // for event reminders/thankyou/etc emails we send different types of event emails to different priniciple 
        // status (enrolled, etc) and we don't want to send the event emails to the same principles that we has 
        // already send
        if (ctx.getActionId() != null)
        {
            sqlCommandTextBuilder.append( " AND p.principal_id NOT IN " +
                    " (SELECT principal_id " +
                    "  FROM pps_action_principal_status " +
                    "  WHERE action_id = ? AND status = 'C') " );
        }
        
        Statement ps = ctx.prepareStatement( sqlCommandTextBuilder.toString() );
              
        // Bind order: opt-out field, optional login, sco, event type, 'false', invited, denied,
        // the permissions, then the action id when the context has one.
        int counter = 0;
        
        counter++;
        ps.setLong( counter, FieldName.AF_EVENT_INVITATIONS_OPT_OUT );
        if ( login != null )
        {
            counter++;
            ps.setString( counter, login );            
        }
        counter++;
        ps.setId( counter, scoId );
        counter++;
        ps.setLong( counter, Sco.TYPE_EVENT );
        counter++;
        ps.setString( counter, Boolean.FALSE.toString() );
        counter++;
        ps.setLong( counter, AclEntry.INVITED );
        counter++;
        ps.setLong( counter, AclEntry.DENIED );

        for (int i = 0; i < permissions.length; i++)
        {
            counter++;
            ps.setLong( counter, permissions[i] );
        }
        
        if ( ctx.getActionId() != null )
        {
            counter++;
            ps.setId( counter, ctx.getActionId() );
        }
        
        Rows rows = ps.getRows();
        rows.setMaxRows( ConfigProperty.dbMaxRows * 50 );
        rows.rowCount();
        
        return rows;
    }

    /**
     * Retrieves the Transcript row based on the given ticket
     * 
     * @param ticket
     * @return transcript Row
     * @throws Exception
     */
    public static Row getTranscriptByTicket( Context ctx, final String ticket ) throws Exception
    {                
        // A ticket containing 'c-' anywhere selects pps_current_transcripts with its own column
        // list; any other ticket reads pps_transcripts.
        boolean useCurrentTranscript = ticket.contains( "c-" );
        
        Statement ps = ctx.prepareStatement( 
                "SELECT " + ( useCurrentTranscript ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar() ) + " " +
                ( useCurrentTranscript ? " FROM pps_current_transcripts t WITH (NOLOCK) " : " FROM pps_transcripts t WITH (NOLOCK) " ) +
                " WHERE t.ticket = ?" 
        );
        ps.setSensitiveString( 1, ticket );
        return ps.getRow();        
    }

    public static boolean isTranscriptBySessionScoAndPrincipal( Context ctx, Id sessionId, Id scoId, Id principalId, boolean useCurrentTranscript ) throws Exception 
    {
        // wrapWithExists returns one row whose 'exists' column tells whether the session has a
        // transcript of this sco for this principal.
        String sqlSelectText = "SELECT " + ( useCurrentTranscript ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar() ) + " " +
                ( useCurrentTranscript ? " FROM pps_current_transcripts t WITH (NOLOCK) " : " FROM pps_transcripts t WITH (NOLOCK) " ) +
                " WHERE t.session_id = ? AND t.sco_id = ? AND t.principal_id = ?";
        String sqlText = DB.getUtilityQueries().wrapWithExists( sqlSelectText );
        
        Statement ps = ctx.prepareStatement( sqlText );
        ps.setId( 1, sessionId );
        ps.setId( 2, scoId );
        ps.setId( 3, principalId );
        boolean result = ps.getRow().getBoolean( DBRows.ResultType.EXISTS.toString().toLowerCase() );
        return result;       
    }
        
    public static Row getTranscriptByTicketAndScoId( Context ctx, final String ticket, Id scoId ) throws Exception
    {                
        // Same 'c-' switch as getTranscriptByTicket, but always with Transcript's column list.
        boolean useCurrentTranscript = ticket.contains( "c-" );
        
        Statement ps = ctx.prepareStatement( "SELECT " + new Transcript().getSelectStar() + " " +
                ( useCurrentTranscript ? " FROM pps_current_transcripts t" : " FROM pps_transcripts t" ) +
                " WHERE t.ticket = ? AND t.sco_id = ?" );
        ps.setSensitiveString( 1, ticket );
        ps.setId( 2, scoId );
        return ps.getRow();       
    }
     
    /**
     * Saves the asset, then links it to the sco under a version one above the highest stored: with
     * versions up to 4 the link gets 5, and with none it gets 1. The sco's own version column is
     * not changed here.
     */
    public static Asset createAsset(Context ctx, Id sco, String type, Asset asset, String baseLicenseType, String elevatedLicenseId, String elevatedLicenseDateStart, long iconType) throws Exception {
        ctx.update(asset);
        
        ScoAsset scoAsset = new ScoAsset();
        scoAsset.set(ScoAsset.SCO_ID, sco);
        scoAsset.set(ScoAsset.ASSET_ID, asset);
        scoAsset.set(ScoAsset.TYPE, type);
        scoAsset.set(ScoAsset.VERSION, getMaxVersion(ctx, sco, null) + 1);
        scoAsset.set(ScoAsset.BASE_LICENSE_TYPE, baseLicenseType);
        scoAsset.set(ScoAsset.ELEVATED_LICENSE_ID, elevatedLicenseId);
        scoAsset.set(ScoAsset.ELEVATED_LICENSE_DATE_START, elevatedLicenseDateStart);        
        ctx.update(scoAsset);
        
        return asset;
    }
    
    public static void copyAssets(Context ctx, Sco src, Sco dest) throws Exception {
        // The destination's new version is its highest stored version plus one.
        long newCopyVersion = getMaxVersion(ctx, dest.getId(Sco.ID), null) + 1;
        // Copies the source's current-version links under that version; the asset rows themselves
        // are shared, not duplicated.
        Statement ps = ctx.prepareStatement(
            "INSERT INTO pps_sco_assets (asset_type, asset_id, sco_id, version) " +
            "SELECT src.asset_type, src.asset_id, ?, CAST(? AS INT)  " +
            "FROM pps_sco_assets src, pps_scos s  " +
            "WHERE src.sco_id = ?     AND src.sco_id = s.sco_id     AND src.version = s.version ");

        ps.setId(1, dest.getId(Sco.ID));
        ps.setLong(2, newCopyVersion);
        ps.setId(3, src.getId(Sco.ID));
        ps.executeUpdates();
        
        // update the destination sco's version
        Sco updatedDestSco = new Sco(dest.getId(Sco.ID));
        updatedDestSco.set(Sco.VERSION, newCopyVersion);
        ctx.update(updatedDestSco);
    }
    
    /**
     * check whether an asset with provided file path exists as a child of given parent.
     * 
     * @param parent The folder to validated as parent of the new sco
     * @param path The file path of the asset that the sco is reference
     * @return The asset id of the child asset, if any, that has the same path
     */
    public static Id isPathChildren(Context ctx, Id parent, String path, boolean checkForLink) throws Exception
    {
        Statement ps;
        int i = 1;
        // A stored procedure replaces the inline SQL when both the global switch and the
        // per-method switch allow it; it takes checkForLink first, which moves parent and path to
        // positions 2 and 3.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ScoDAL.isPathChildren"))
        {
            ps = ctx.prepareStatement("{call ScoDAL_isPathChildren(?,?,?)}");
            ps.setBoolean(i++, checkForLink);
        }
        else
        {
            // Without the link check: a live child of the folder whose current asset has the path.
            // With it: a live child whose source sco's current asset has the path.
            if (!checkForLink)
            {
                ps = ctx.prepareStatement(
                        "SELECT TOP 1 a.asset_id " +
                        "FROM pps_scos s " + 
                        " INNER JOIN pps_sco_assets sa ON sa.sco_id = s.sco_id" +
                        " AND sa.version = s.version " +
                        " INNER JOIN pps_assets a ON a.asset_id = sa.asset_id " +
                        " WHERE s.disabled IS NULL AND s.folder_id = ? AND a.physical_path = ? ");
            }
            else
            {
                ps = ctx.prepareStatement(
                        "SELECT TOP 1 a.asset_id " +
                        "FROM pps_scos s " + 
                        " INNER JOIN pps_scos ss ON ss.sco_id = s.source_sco_id " +
                        " INNER JOIN pps_sco_assets sa ON sa.sco_id = ss.sco_id AND sa.version = ss.version " +
                        " INNER JOIN pps_assets a ON a.asset_id = sa.asset_id " +
                        " WHERE s.disabled IS NULL AND s.folder_id = ? AND a.physical_path = ?");
            }
        }
        ps.setId(i++, parent);
        ps.setString(i++, path);
        return ps.getRow().getId(Asset.ID);
    }
    
    /**
     * check whether the sco is active child of the parent folder.
     * 
     * @param parent The folder to validated as parent of the sco
     * @param sco The sco to validate if any already has active linkage with parent
     * @param isScoCourse Check whether the sco is course type.
     * @return The linked active sco id of the parent if any
     */
    public static Id isScoActiveChild(Context ctx, Id parent, Id sco, boolean isScoCourse) throws Exception
    {
        Statement ps;
        // Non-course: the sco must sit in the folder, and its live source sco's id is returned.
        // Course: a live sco in the folder whose source is the given sco, and that sco's id is
        // returned.
        if (!isScoCourse)
        {
            ps = ctx.prepareStatement(
                    "SELECT TOP 1 s.sco_id " +
                    "FROM pps_scos s " +
                    "WHERE s.disabled IS NULL AND s.sco_id = (select source_sco_id from pps_scos where folder_id=? and sco_id=?)");
        }
        else
        {
            ps = ctx.prepareStatement(
                    "SELECT TOP 1 s.sco_id " +
                    "FROM pps_scos s " +
                    "WHERE s.disabled IS NULL AND s.folder_id = ? AND s.source_sco_id = ?");
        }
        ps.setId(1, parent);
        ps.setId(2, sco);
        return ps.getRow().getId(Sco.ID);
    }    

    /**
     * Check whether the sco is child of the parent folder.
     * 
     * @param parent The folder to validated as parent of the sco
     * @param sco The sco to validate if any already has active linkage with parent
     * @return if parent-child trust relationship between passed parent and sco.
     */
    public static boolean isScoChild(Context ctx, Id parent, Id sco) throws Exception
    {
        // A row means true and StatusException.NoData means false; disabled children count too.
        try 
        {
            Statement ps = ctx.prepareStatement(
                    "SELECT s.sco_id " +
                    "FROM pps_scos s " +
                    "WHERE s.folder_id = ? AND s.sco_id = ?");
        
            ps.setId(1, parent);
            ps.setId(2, sco);            
            ps.getRow().getId(Sco.ID);
            return true;
        }
        catch ( StatusException.NoData e )
        {
            return false;
        }
    }
    
    /**
     * Checks existence of asset id in pps_sco_assets, pps_acl_rollup tables and also in pps_scos for the particular account.
     * 
     * <p>SQL Query
     * <code>SELECT TOP 1 s.sco_id
                    FROM pps_scos s, pps_acl_rollup r, pps_sco_assets sa
                    WHERE s.sco_id = r.acl_id
                        AND sa.sco_id = s.sco_id AND sa.version = s.version AND sa.asset_id = ?
                        AND s.disabled IS NULL AND s.source_sco_id IS NULL
                        AND r.parent_acl_id IN
                        ( SELECT tree_id
                            FROM pps_trees
                            WHERE account_id = s.account_id
                            AND type IN (0, 1, 3, 8, 12)
                        )</code>
      </p>
     * 
     * @param assetId sco asset id.
     * @return if in lib or not
     */
    public static boolean isPresentInContentLib(Context ctx, Id assetId) throws Exception
    {
        // Only original scos (no source) in their current version count, and only under trees of
        // the listed types of their own account.
        Statement ps = ctx.prepareStatement(
                "SELECT TOP 1 s.sco_id " +
                "FROM pps_scos s, pps_acl_rollup r, pps_sco_assets sa " +
                "WHERE s.sco_id = r.acl_id " +
                    "AND sa.sco_id = s.sco_id  " + 
                    "AND sa.version = s.version  " +
                    "AND sa.asset_id = ?  " +
                    "AND s.disabled IS NULL AND s.source_sco_id IS NULL  " +
                    "AND r.parent_acl_id IN ( " +
                     "SELECT tree_id FROM pps_trees WHERE account_id = s.account_id  " +
                     "AND type IN (0, 1, 3, 8, 12) " +
                    ")");
        ps.setId(1, assetId);

        try
        {
            ps.getRow().getId(Sco.ID);
            return true;
        }
        catch(StatusException.NoData nde)
        {
            return false;
        }
    }

    public static Rows getExpandedContents(Context ctx, Id sco, Filter filter, List<Long> scoIdsFilter,
            boolean reorderList) throws Exception {

        // Account filtering is added only outside ctx.isBama() and when the filter carries WHERE
        // SQL; it then occupies parameter 2.
        boolean filterByAccountId = !ctx.isBama() && !filter.getWhereSQL().equals("");

        // Lists every live descendant of sco through pps_acl_rollup, with its source's type, name
        // and icon, the icon of the source's source, and its length in minutes; scoIdsFilter is
        // joined into the SQL as numbers.
        Statement ps = ctx.prepareStatement(
                "select * from ( SELECT A.DEPTH, B.SCO_ID, B.FOLDER_ID, B.NAME, B.TYPE, B.ICON, B.LANG, B.URL_PATH, B.DESCRIPTION, B.DATE_BEGIN, B.DATE_END, B.DATE_CREATED, B.DATE_MODIFIED, B.SOURCE_SCO_ID, B.DISPLAY_SEQ, C.TYPE AS SOURCE_SCO_TYPE, C.NAME AS SEMINAR_NAME, C.ICON AS SOURCE_SCO_ICON, (SELECT ICON FROM PPS_SCOS WHERE SCO_ID=C.SOURCE_SCO_ID) AS CONTENT_SOURCE_SCO_ICON, (select datediff(minute, B.date_begin, B.date_end)) AS duration FROM pps_acl_rollup A with (nolock) join PPS_SCOS B with (nolock) on A.ACL_ID = B.SCO_ID left outer join PPS_SCOS C with (nolock) on C.SCO_ID = B.SOURCE_SCO_ID WHERE "
                        + (CollectionUtils.isEmpty(scoIdsFilter)
                                ? ""
                                : "B.SCO_ID IN (" + StringUtils.join(scoIdsFilter, ",") + ") AND ")
                        + "A.PARENT_ACL_ID = ? AND " + (filterByAccountId ? "B.ACCOUNT_ID = ? AND " : "")
                        + "B.DISABLED IS NULL ) wrapper where 1=1 ",
                filter);
        ps.setId(1, sco);

        if (filterByAccountId) {
            ps.setId(2, ctx.getAccount());
        }

        // Reordering builds a tree-like list: rows at depth 1 or less are pushed to the front,
        // deeper rows go right after their folder, or to the end when the folder is not in the
        // list yet.
        if (reorderList) {
            Rows source = ps.getRows();

            LinkedList<Row> dest = new LinkedList<Row>();

            // top-level rows go to the front, deeper rows right after their parent folder
            Iterator<Row> iter = source.iterator();
            while (iter.hasNext()) {
                Row destRow = iter.next();
                // Example: A (depth 1), B (depth 2, folder A), C (depth 1) give [A], then [A, B],
                // then [C, A, B].
                if (destRow.getLong("depth") <= 1) {
                    dest.addFirst(destRow);
                } else {
                    int idx = getParentIdx(dest, destRow.getId(Sco.FOLDER_ID).getDatabaseId());

                    if (idx >= dest.size()) {
                        dest.addLast(destRow);
                    } else {
                        dest.add(idx + 1, destRow);
                    }
                }
            }
            return (Rows.getRows(dest));

        } else {
            return (ps.getRows());
        }
    }

    public static Rows getSeminars(Context ctx, Id sco, Filter filter) throws Exception {
        Rows rows = null;

        // The stored procedure gets the same account, parent, user and permission bit, with the
        // filter already turned into SQL text.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ScoDAL.getSeminars")) {
            Statement ps = ctx.prepareStatement(
                    "{call ScoDAL_getSeminars(?,?,?,?,?)}");
            ps.setId(1, ctx.getAccount());
            ps.setId(2, sco);
            ps.setId(3, ctx.getUser());
            ps.setLong(4, 8L);
            ps.setString(5, filter.toSql(ctx));
            rows = ps.getRows();
        } else {
            // For each live type-3 child, row_number ranks the entries reaching the user by rollup
            // depth then group depth, and only the closest one is kept; the sco is returned when
            // that entry grants permission bit 8.
            Statement ps = ctx.prepareStatement(

                    "SELECT "
                            + "S.SCO_ID, S.FOLDER_ID, S.NAME, S.TYPE, S.ICON, S.LANG, S.URL_PATH, S.DESCRIPTION, S.DATE_BEGIN, S.DATE_END, S.DATE_CREATED, S.DATE_MODIFIED, S.SOURCE_SCO_ID, S.DISPLAY_SEQ, S2.TYPE AS SOURCE_SCO_TYPE, S2.NAME AS SEMINAR_NAME, S2.ICON AS SOURCE_SCO_ICON, (SELECT ICON FROM PPS_SCOS WHERE SCO_ID=S2.SOURCE_SCO_ID) AS CONTENT_SOURCE_SCO_ICON, (select datediff(minute, S.date_begin, S.date_end)) AS duration "
                            + "FROM " + " pps_scos s " + " JOIN ("
                            + "SELECT "
                            + "        B.SCO_ID, "
                            + "        SUM(F.PERMISSIONS_GRANTED & 8) AS GRANTED, "
                            + "        SUM(F.PERMISSIONS_DENIED & 8) AS DENIED, "
                            + "        row_number() over (partition by B.SCO_ID order by A.DEPTH, G.DEPTH asc) as rownum "
                            + "        FROM " + " pps_acl_rollup a " + "        JOIN pps_scos b ON a.acl_id = b.sco_id"
                            + "        JOIN pps_acl_entries e with (index(pk2_pps_acl_entries)) ON a.parent_acl_id = e.acl_id"
                            + "        JOIN pps_permissions f ON e.permission_id = f.permission_id"
                            + "        JOIN pps_group_member_rollup g ON e.principal_id = g.group_id" + "        WHERE "
                            + "        b.account_id = ? AND " + "        A.PARENT_ACL_ID = ? AND "
                            + "        B.DISABLED IS NULL AND " + "        B.TYPE = 3 AND "
                            + "        G.PRINCIPAL_ID = ? AND "
                            + "        (F.PERMISSIONS_GRANTED & ? != 0 OR F.PERMISSIONS_DENIED & ? != 0)"
                            + "        GROUP BY " + "        B.SCO_ID, A.DEPTH, G.DEPTH "
                            + " ) main ON main.sco_id = s.sco_id" + " LEFT JOIN pps_scos s2 on s2.sco_id = s.source_sco_id"
                            + " WHERE main.rownum = 1 AND " + " main.GRANTED > 0 ",
                    filter);

            ps.setId(1, ctx.getAccount());
            ps.setId(2, sco);
            ps.setId(3, ctx.getUser());
            // Bit 8 is bound twice, once for the granted mask and once for the denied mask.
            ps.setLong(4, 8L);
            ps.setLong(5, 8L);
            rows = ps.getRows();
        }

        return rows;
    }

    /*
     * Returns the position of the row whose id is parentId, or the list size
     * if there is none.
     */
    private static int getParentIdx(LinkedList<Row> dest, long parentId) throws Exception {
        Iterator<Row> iter = dest.iterator();
        int idx = 0;

        while (iter.hasNext()) {
            Row destRow = iter.next();
            if (destRow.getId(Sco.ID).getDatabaseId() == parentId) {
                return idx;
            }

            ++idx;
        }

        // Returning the list size lets the caller detect a missing parent as idx >= size.
        return idx;
    }

    public static Rows getScoLinks(Context ctx, Id sourceSco) throws Exception {
        // Defaults to links of type 15 only.
        return getScoLinks(ctx, sourceSco, true);
    }

    public static Rows getScoLinks(Context ctx, Id sourceSco, boolean typeLinkOnly) throws Exception {
        return Rows.getRows(getScoLinksList(ctx, sourceSco, typeLinkOnly));

    }

    /**
     * Lists live scos whose source is sourceSco, with their folder; a link whose folder is the
     * source itself is replaced by that link's own links, recursively.
     */
    private static List<Row> getScoLinksList(Context ctx, Id sourceSco, boolean typeLinkOnly) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT"
                        + " A.SCO_ID, A.NAME, A.TYPE, A.ICON, C.SCO_ID AS FOLDER_ID, C.NAME AS FOLDER_NAME, C.TYPE AS FOLDER_TYPE, C.ICON AS FOLDER_ICON"
                        + " FROM PPS_SCOS A, PPS_SCOS C WHERE A.SOURCE_SCO_ID = ? AND A.DISABLED IS NULL AND "
                        + (typeLinkOnly ? "A.TYPE=15 AND " : "") + "A.FOLDER_ID = C.SCO_ID ");
        ps.setId(1, sourceSco);
        Rows rows = ps.getRows();
        List<Row> linkedScos = new ArrayList<Row>();
        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            if (row.getId("folder-id").getDatabaseId() == (sourceSco.getDatabaseId())) {
                linkedScos.addAll(getScoLinksList(ctx, row.getId(Sco.ID), typeLinkOnly));
            } else {
                linkedScos.add(row);
            }
        }
        return linkedScos;
    }

    public static Row getScoAndLinkInfo(Context ctx, Id sco) throws Exception {
        // LINK_COUNT counts live scos of any type sourced from this sco; a disabled sco yields no
        // row.
        Statement ps = ctx.prepareStatement(
                "SELECT"
                        + " A.SCO_ID, A.SOURCE_SCO_ID, A.NAME, A.TYPE, A.ICON, (SELECT COUNT(*) FROM PPS_SCOS WHERE SOURCE_SCO_ID=A.SCO_ID AND DISABLED IS NULL) AS LINK_COUNT"
                        + " FROM PPS_SCOS A WHERE A.SCO_ID = ? AND A.DISABLED IS NULL");
        ps.setId(1, sco);
        return ps.getRow();
    }

    public static boolean isDuplicateName(Context ctx, Sco src) throws Exception {
        // Same name in the same folder counts when the other sco is live or is an event, even a
        // disabled one.
        String sql = "SELECT sco_id" + " FROM pps_scos" + " WHERE name = ?" + "     AND (TYPE = ? OR DISABLED IS NULL)"
                + "     AND folder_id = ? ";
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setString(1, src.getString(Sco.NAME));
        ps.setLong(2, Sco.TYPE_EVENT);
        ps.setId(3, src.getId(Sco.FOLDER_ID));
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static Rows findDuplicateUrlPaths(Context ctx, Id accountId, Id treeId) throws Exception {
        // Scos of the account whose url_path appears more than once in it, kept when their
        // disabled value equals that of the tree sco.
        Statement ps = ctx.prepareStatement("SELECT *" + " FROM pps_scos"
                + " WHERE url_path IN (SELECT url_path FROM pps_scos "
                + " WHERE account_id = ? GROUP BY url_path HAVING COUNT(*) > 1)"
                + " AND disabled = (SELECT disabled FROM pps_scos WHERE sco_id = ?)" + " and account_id = ?");
        ps.setId(1, accountId);
        ps.setId(2, treeId);
        ps.setId(3, accountId);
        return ps.getRows();
    }

    public static long getMaxAssetDisplaySequence(Context ctx, Id assetId) throws Exception {
        // note: these aren't just row numbers, max(DISPLAY_SEQ) is NOT count
        // rows.
        Statement ps = ctx.prepareStatement(
                "" + "SELECT   ISNULL(max(display_seq),0) as max_display_seq"
                        + " FROM pps_asset_interactions WITH (NOLOCK)" + " WHERE asset_id = ? ");
        ps.setId(1, assetId);
        // ISNULL makes it 0 for an asset without interactions.
        return ps.getRow().getLong("max-display-seq");
    }

    public static Id getAccount(Context ctx, Id sco) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT account_id FROM pps_scos WHERE sco_id = ?");
        ps.setId(1, sco);
        return ps.getRow().getId("account-id");
    }

    public static String getAssetAccount(Context ctx, Id asset) throws Exception {
        // Account of the lowest sco id linked to the asset, returned as text.
        Statement ps = ctx.prepareStatement("SELECT account_id"
                + " FROM pps_scos " + " WHERE sco_id = (SELECT MIN(sco_id)" + " FROM pps_sco_assets"
                + " WHERE asset_id = ?)");
        ps.setId(1, asset);
        return ps.getRow().getString("account-id");
    }

    public static Rows getAssetInteractions(Context ctx, Id assetId, Filter filter) throws Exception {
        return getAssetInteractions(ctx, assetId, filter, 0);
    }

    public static boolean hasAssetInteractions(Context ctx, Id assetId) throws Exception {
        // Uses TOP 1, so at most one row is read to answer.
        return getAssetInteractions(ctx, assetId, null, 1).rowCount() > 0;
    }

    private static Rows getAssetInteractions(Context ctx, Id assetId, Filter filter, int topRows) throws Exception {
        // topRows 0 means no TOP clause; 1 gives 'TOP 1 '.
        Statement ps = ctx.prepareStatement("SELECT "
                + ((topRows > 0) ? String.format("TOP %d ", topRows) : "")
                + (new AssetInteraction()).getSelectStar()
                + " FROM pps_asset_interactions" + " WHERE asset_id = ? ", filter);
        ps.setId(1, assetId);
        return ps.getRows();
    }

    public static Rows getAssetResponses(Context ctx, Id assetId, Filter filter) throws Exception {
        Statement ps = ctx.prepareStatement(
                "" + "SELECT " + (new AssetResponse()).getSelectStar()
                        + " FROM     pps_asset_responses r" + " WHERE interaction_id IN"
                        + "         (SELECT interaction_id" + "          FROM pps_asset_interactions"
                        + "          WHERE asset_id = ?) ",
                filter);
        ps.setId(1, assetId);
        return ps.getRows();
    }

    public static Row getAssetInteraction(Context ctx, Id assetId, String name, String type) throws Exception {
        // Tries name and type first; when that finds nothing it retries by name alone, and that
        // result or failure is what the caller gets.
        try {
            Statement ps = ctx.prepareStatement(
                    "SELECT " + (new AssetInteraction()).getSelectStar()
                            + " FROM pps_asset_interactions" + " WHERE asset_id = ?" + "     AND name = ? "
                            + "     AND interaction_type = ? ");
            ps.setId(1, assetId);
            ps.setString(2, name);
            ps.setLong(3, type);
            return ps.getRow();
        } catch (StatusException.NoData e) {
            Statement ps = ctx.prepareStatement(
                    "SELECT " + (new AssetInteraction()).getSelectStar()
                            + " FROM pps_asset_interactions" + " WHERE asset_id = ?" + "     AND name = ? ");
            ps.setId(1, assetId);
            ps.setString(2, name);
            return ps.getRow();
        }
    }

    public static Row getAssetInteraction(Context ctx, Id assetId, Id interactionId) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT " + (new AssetInteraction()).getSelectStar()
                        + " FROM pps_asset_interactions" + " WHERE asset_id = ?" + "     AND interaction_id = ? ");
        ps.setId(1, assetId);
        ps.setId(2, interactionId);
        return ps.getRow();
    }

    public static Row getAssetInteraction(Context ctx, Id interactionId, boolean localize) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT " + (new AssetInteraction()).getSelectStar()
                        + " FROM pps_asset_interactions" + " WHERE interaction_id = ? ");
        ps.setId(1, interactionId);
        // With localize false the row is read through getUnlocalizedRows.
        if (localize) {
            return ps.getRow();
        } else {
            return ps.getUnlocalizedRows().getRow();
        }
    }

    public static Rows getAssetInteractions(Context ctx, Id assetId) throws Exception {
        Statement assetInteraction = ctx
                .prepareStatement("SELECT * FROM PPS_ASSET_INTERACTIONS WHERE ASSET_ID = ? ORDER BY DISPLAY_SEQ");
        assetInteraction.setId(1, assetId);
        return assetInteraction.getRows();

    }

    public static boolean reachedMaxRetries(Context ctx, Row sco) throws Exception {
        // No limit set means the limit is never reached.
        if (sco.isNull(Sco.MAX_RETRIES)) {
            return false;
        }
        // Counts the user's finished attempts (C, P, F): with MAX_RETRIES 3 and three such rows
        // the result is true.
        Statement ps = ctx
                .prepareStatement("SELECT count(*) as total" + " FROM pps_transcripts t" + " WHERE t.sco_id = ?"
                        + "     AND t.principal_id = ?" + "     AND t.status IN ('C', 'P', 'F') ");
        ps.setId(1, sco.getId(Sco.ID));
        ps.setId(2, ctx.getUser());
        return ((ps.getRow()).getLong("total") >= sco.getLong(Sco.MAX_RETRIES));
    }

    /**
     * Renumbers display_seq of the interactions in the sco's current-version assets by counting,
     * per asset, lower-sequence interactions other than slide view, lesson location and core, plus
     * one: sequences 10, 20 (slide view), 30 become 1, 2, 2.
     */
    public static void updateDisplaySeq(Context ctx, Id sco) throws Exception {
        // USE THIS INSTEAD OF getMaxAssetDisplaySequence WHEN COUNTING ROWS!
        Statement ps = ctx.prepareStatement(
                "" + "UPDATE pps_asset_interactions"
                        + " SET display_seq ="
                        + "     (SELECT count(*) "
                        + "      FROM pps_asset_interactions a "
                        + "      WHERE a.asset_id = pps_asset_interactions.asset_id "
                        + "         AND a.interaction_type NOT IN (CAST(? AS INT), CAST(? AS INT), CAST(? AS INT)) "
                        + "         AND a.display_seq < pps_asset_interactions.display_seq)+1"
                        + " WHERE interaction_id IN"
                        + "     (SELECT i.interaction_id"
                        + "     FROM pps_asset_interactions i, pps_sco_assets a, pps_scos s "
                        + "     WHERE i.asset_id = a.asset_id "
                        + "         AND a.sco_id = ?"
                        + "         AND a.sco_id = s.sco_id "
                        + "         AND a.version = s.version) "
                        + "   ");

        ps.setLong(1, AssetInteraction.TYPE_SLIDE_VIEW);
        ps.setLong(2, AssetInteraction.TYPE_LESSON_LOCATION);
        ps.setLong(3, AssetInteraction.TYPE_CORE);
        ps.setId(4, sco);
        ps.executeUpdates();
    }

    public static void deleteAssetInteractionBySource(Context ctx, Id assetId, Id sourceInteractionId)
            throws Exception {
        Statement ps = ctx.prepareStatement(
                "" + "DELETE FROM pps_asset_interactions" + " WHERE asset_id = ?"
                        + "     AND source_interaction_id = ? ");
        ps.setId(1, assetId);
        ps.setId(2, sourceInteractionId);
        ps.executeUpdate();
    }

    public static boolean hasInteractionSource(Context ctx, Id assetId, Id sourceInteractionId) throws Exception {
        String sql = "SELECT asset_id " + "FROM pps_asset_interactions " + "WHERE asset_id = ? "
                + "AND source_interaction_id = ? ";
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, assetId);
        ps.setId(2, sourceInteractionId);
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static void deleteAssetResponses(Context ctx, Id interactionId, long maxDisplaySeq) throws Exception {
        // Keeps responses up to maxDisplaySeq: 3 keeps sequences 1 to 3 and deletes 4 and above.
        Statement ps = ctx.prepareStatement("" + "DELETE FROM pps_asset_responses"
                + " WHERE interaction_id = ?"
                + "     AND display_seq > ? ");
        ps.setId(1, interactionId);
        ps.setLong(2, maxDisplaySeq);
        ps.executeUpdates();
    }

    public static void duplicateAssetResponses(Context ctx, Id srcId, String destId) throws Exception {
        // Copies every response of srcId under destId, keeping description, order and
        // correct-answer flag; destId is bound as a number through setLong.
        Statement ps = ctx.prepareStatement("" + "INSERT INTO PPS_ASSET_RESPONSES "
                + " SELECT ?  AS INTERACTION_ID, "
                + " RESPONSE, " + "DESCRIPTION, " + "DISPLAY_SEQ, " + "NATIVE_QUIZ_CORRECT_ANSWER "
                + "FROM PPS_ASSET_RESPONSES  " + " WHERE INTERACTION_ID = ? ");
        ps.setLong(1, destId);
        ps.setId(2, srcId);
        ps.executeUpdates();
    }

    public static long getMaxVersion(Context ctx, Id sco, String assetType) throws Exception {
        // A NULL max, meaning no links, becomes 0, so a first createAsset gets version 1.
        Statement ps = ctx.prepareStatement("SELECT max(version) AS version " + " FROM pps_sco_assets " + " WHERE sco_id = ? " +
                                            (assetType == null ? "" : "AND ASSET_TYPE = ?"));
        ps.setId(1, sco);
        if (assetType != null) {
            ps.setLong(2, assetType);
        }
        Row row = ps.getRow();
        return (row.isNull(ScoAsset.VERSION)) ? 0 : row.getLong(ScoAsset.VERSION);
    }

    public static Row getScoByAccountAndURL(Context ctx, String account, String url) throws Exception {
        // The account arrives as a string and is bound as text.
        Statement ps = ctx.prepareStatement("SELECT " + (new Sco()).getSelectStar() + " FROM pps_scos"
                + " WHERE url_path = ? " + "    AND disabled IS NULL" + "    AND account_id = ? ");
        ps.setString(1, url);
        ps.setString(2, account);

        return ps.getRow();
    }

    public static Rows getScosByAccountAndURLPrefix(Context ctx, Id account, String urlPrefix) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + (new Sco()).getSelectStar() + " FROM pps_scos"
                + " WHERE url_path LIKE ? AND disabled IS NULL AND account_id = ?");
        // '%' is appended to the prefix, so LIKE wildcards inside the prefix itself also apply.
        ps.setString(1, urlPrefix + "%");
        ps.setId(2, account);

        return ps.getRows();
    }

    public static Row getScoOwnerInfo(Context ctx, Id sco) throws Exception {
        // Adds the owner's value of field 1 as the email column.
        Statement ps = ctx.prepareStatement("SELECT " + (new Principal()).getSelectStar()
                + ", " + " (SELECT value FROM pps_acl_fields WHERE field_id=1 AND acl_id=p.principal_id) AS email"
                + " FROM pps_acls a, pps_principals p" + " WHERE a.acl_id=?" + "     AND a.owner_principal_id = "
                + "p.principal_id ");
        ps.setId(1, sco);

        return ps.getRow();
    }

    public static String getScoOwnerEmail(Context ctx, Id sco) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT af.value AS email"
                + " FROM pps_acls a, pps_acl_fields af" + " WHERE a.acl_id = ?"
                + " AND field_id = 1"
                + " AND af.acl_id = a.owner_principal_id ");
        ps.setId(1, sco);

        // The email alias is read back with FieldName.AF_EMAIL as key.
        return ps.getRow().getString(FieldName.AF_EMAIL);
    }

    public static Row getScoByDomainAndURL(Context ctx, String url) throws Exception {
        // The account is found by matching the request host to an enabled account's domain_name.
        Statement ps = ctx.prepareStatement("SELECT " + (new Sco()).getSelectStar()
                + " FROM pps_scos s WHERE s.url_path = ?" + "     AND s.disabled IS NULL"
                + "     AND s.account_id IN" + "       (SELECT account_id"
                + "        FROM pps_accounts" + "        WHERE domain_name = ?"
                + "             AND disabled IS NULL)");
        ps.setString(1, url);
        ps.setString(2, ctx.getHost());

        return ps.getRow();
    }

    public static boolean isTrainingLinkOrFolder(Context ctx, Row sco) throws Exception {
        // Reads a tree among the sco's ancestors; true for user course, shared templates or course
        // trees.
        Statement ps = ctx.prepareStatement("SELECT t.tree_id, t.type" + " FROM pps_trees t, pps_acl_rollup r"
                + " WHERE t.tree_id = r.parent_acl_id " + "    AND r.acl_id = ? ");
        ps.setId(1, sco.getId(Sco.ID));
        String treeType = ps.getRow().getString(Tree.TYPE);
        return Tree.TYPE_USER_COURSE.equals(treeType) ||
                Tree.TYPE_SHARED_TEMPLATES.equals(treeType) ||
                Tree.TYPE_COURSE.equals(treeType);
    }

    public static boolean isSourceIconEligibleForTraining(Context ctx, Row scoInfo, String icon, String type)
            throws StatusException, StatusException.Invalid, Exception {
        // True only when the given icon and type are event ones and the source sco is a virtual
        // classroom or a course or curriculum; a missing source row counts as false.
        Sco sourceSco = new Sco(scoInfo.getId(Sco.SOURCE_ID));
        boolean isTypeEventOnDemandTraining = false;
        if (sourceSco.getId(Sco.ID) != null) {
            try {
                Row sourceScoRow = ctx.fetch(sourceSco);
                String sourceIcon = sourceScoRow.getString(Sco.ICON);
                isTypeEventOnDemandTraining = (Sco.ICON_EVENT.equals(icon) && Sco.TYPE_EVENT.equals(type))
                                              && (ScoLicenseTypeManager.isVirtualClassroom(sourceScoRow, null)
                                                  || isIconEligibleForTraining(sourceIcon));
            } catch (StatusException.NoData e) {
            }
        }
        return isTypeEventOnDemandTraining;
    }

    private static boolean isIconEligibleForTraining(String icon) {
        return Sco.ICON_COURSE.equals(icon) || Sco.ICON_CURRICULUM.equals(icon);
    }

    public static boolean isVirtualClassroomCourse(Context ctx, Id scoId)
            throws Exception {
        try {
            // The sco must be a type 15, icon 1 child; true when its folder has the virtual
            // classroom icon, false when no row matches.
            Statement ps = ctx
                    .prepareStatement("SELECT PARENT.ICON FROM PPS_SCOS PARENT, PPS_SCOS CHILD WHERE PARENT.SCO_ID = CHILD.FOLDER_ID " +
                            " AND CHILD.TYPE=15 AND CHILD.ICON=1 " +
                            " AND CHILD.SCO_ID= ? ");

            ps.setId(1, scoId);

            String parentIcon = ps.getRow().getString(Sco.ICON);
            return Sco.ICON_VIRTUAL_CLASSROOM.equals(parentIcon);
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    public static String getPasscodeValue(Context ctx, Id scoId) throws Exception {
        // The field id is parsed from the constant and written into the SQL; null comes back for a
        // missing row or a NULL value.
        long field_id = Row.parseLong(FieldName.AF_MEETING_PASSCODE, "field-id");
        try{
            Statement ps = ctx.prepareStatement("SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID = ? AND FIELD_ID="+field_id);
            ps.setId(1, scoId);
            Row row = ps.getRow();
            if(row.isNull("value"))
                return null;
            return row.getString("value");
            }
        catch(StatusException.NoData e)
        {
            return null;
        }
    }

    public static String getScoConnectVersion(Context ctx, Id scoId) throws Exception {
        // Falls back to '7' when the field is missing or NULL.
        long field_id = Row.parseLong(FieldName.AF_CONNECT_VERSION, "field-id");
        try{
            Statement ps = ctx.prepareStatement("SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID = ? AND FIELD_ID="+field_id);
            ps.setId(1, scoId);
            Row row = ps.getRow();
            if(row.isNull("value"))
                return "7";
            return row.getString("value");
        }
        catch(StatusException.NoData e)
        {
            return "7";
        }
    }

    /**
     * Invalidates current open event attempts for
     * the principal/sco.
     *
     * @param ctx
     * @param tr
     * @throws Exception
     */
    public static void invalidateConflictingTrans(Context ctx, Row tr)
            throws Exception {
        // only invalidate if i went through the trouble of logging in
        if (!ctx.isLoggedIn()) {
            return;
        }

        // First marks 'R' every other 'I' attempt of the user on the sco; then marks 'R' any F, N
        // or Q attempt created after tr.
        Statement ps = ctx
                .prepareStatement("UPDATE pps_transcripts SET status = 'R' WHERE sco_id = ? "
                        + "    AND principal_id = ? " + "    AND transcript_id <> ? "
                        + "    AND status = 'I' ");
        ps.setId(1, tr.getId(com.lanvadex.breeze.model.Sco.ID));
        ps.setId(2, ctx.getUser());
        ps.setId(3, tr.getId(com.lanvadex.breeze.model.Transcript.ID));
        ps.executeUpdates();
        ps = ctx
                .prepareStatement("UPDATE pps_transcripts SET status = 'R' WHERE sco_id = ? "
                        + "    AND principal_id = ? "
                        + "    AND date_created > "
                        + "         (SELECT date_created FROM pps_transcripts WHERE transcript_id=?) "
                        + "    AND status IN ('F', 'N', 'Q') ");
        ps.setId(1, tr.getId(com.lanvadex.breeze.model.Sco.ID));
        ps.setId(2, ctx.getUser());
        ps.setId(3, tr.getId(com.lanvadex.breeze.model.Transcript.ID));
        ps.executeUpdates();
    }

     /**
     * get the count of users that will be notified when a part is enabled
     * @param ctx
     * @param sco
     * @param templateId
     * @param permissionId
     * @param filter
     * @return the number of principals
     * @throws Exception
     */
    public static long getNotificationCount(Context ctx, Id sco, String templateId, String permissionId, Filter filter) throws Exception
	{
		// Distinct leaf principals holding the permission on the sco, minus those in status C, O
		// or E for any action of that template on the sco.
		Statement ps = ctx.prepareStatement("SELECT count(distinct p.principal_id) AS total "
			+ "FROM pps_group_member_rollup gr, "
			+ "    pps_principals p, pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)) "
			+ "WHERE e.acl_id = ? "
			+ "    AND e.permission_id = ? "
			+ "    AND e.principal_id = gr.group_id "
			+ "    AND gr.principal_id = p.principal_id "
			+ "    AND p.has_children=0 "
			+ "    AND p.principal_id NOT IN "
			+ "    (SELECT principal_id "
			+ "     FROM pps_action_principal_status ps, pps_actions a "
			+ "     WHERE ps.action_id = a.action_id "
			+ "         AND a.target_acl_id = ? "
			+ "         AND a.template_id = ? "
			+ "         AND (ps.status='C' OR ps.status='O' OR ps.status='E') \t  ) ", filter);
		ps.setId(1, sco);
		ps.setLong(2, permissionId);
		ps.setId(3, sco);
		ps.setLong(4, templateId);
		return ps.getRow().getLong("total");
	}

    public static Rows getScoPrincipalImportCSV(Context ctx, Id sco, Filter filter) throws Exception {
		// first_name takes field 2 and falls back to the principal name; last_name takes field 3
		// and falls back to ''; only enabled leaf principals of the sco's account appear.
		Statement ps = ctx.prepareStatement(
				"SELECT " +
				"    CASE WHEN acl1.value is NULL THEN acl1.name ELSE acl1.value END AS first_name, " +
				"    CASE WHEN acl2.value is NULL THEN '' ELSE acl2.value END AS last_name, " +
				"    acl1.login " +
				"FROM (SELECT * FROM " +
				"        (SELECT DISTINCT p.name, p.login, p.principal_id " +
				"          FROM pps_principals p, pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup r, pps_scos s " +
				"         WHERE e.acl_id = ? " +
				"         AND e.principal_id = r.group_id " +
				"          AND r.principal_id = p.principal_id " +
				"          AND p.disabled IS NULL " +
				"          AND p.has_children = 0 " +
				"         AND e.acl_id = s.sco_id " +
				"         AND p.account_id=s.account_id ) x "+
				"     LEFT OUTER JOIN pps_acl_fields acl1 " +
				"     ON acl1.ACL_ID = x.PRINCIPAL_ID " +
				"     AND acl1.FIELD_ID = 2) acl1 " +
				"     LEFT OUTER JOIN pps_acl_fields acl2 " +
				"     ON acl2.ACL_ID = acl1.ACL_ID " +
				"     AND acl2.FIELD_ID = 3 ", filter);
		ps.setId(1, sco);
		return ps.getRows();
	}

    public static Row getTreeByType(Context ctx, String type, Id account)
            throws Exception {
        Statement ps = ctx.prepareStatement("SELECT "
                + new Tree().getSelectStar()
                + " FROM pps_trees WHERE account_id = ? AND type = ? ");
        ps.setId(1, account);
        ps.setLong(2, type);
        return ps.getRow();
    }

    /**
     * Returns the sco's owner name
     *
     * @param ctx
     * @param sco
     * @return
     * @throws Exception
     */
    public static String getOwnerName(Context ctx, Id sco) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT p.name FROM pps_principals p, pps_acls a WHERE a.acl_id=? AND a.owner_principal_id = p.principal_id ");
        ps.setId(1, sco);
        return ps.getRow().getString(Principal.NAME);
    }

    public static void checkSurvey(Context ctx, Row sco, Row mapping)
            throws Exception {
        Id scoId = sco.getId(com.lanvadex.breeze.model.Sco.ID);

        // For meetings, a host or presenter skips the survey check; HOST is tried first, then
        // PRESENTER.
        if (com.lanvadex.breeze.model.Sco.TYPE_MEETING
                .equals(sco.getString(com.lanvadex.breeze.model.Sco.TYPE))) {
            // If survey and you can view the report, don't force the survey.
            try {
                ctx.checkPermissions(Context.Perm.HOST, scoId);
                return;
            } catch (StatusException.NoAccess e) {
                try {
                    ctx.checkPermissions(Context.Perm.PRESENTER, scoId);
                    return;
                } catch (StatusException.NoAccess nae) {
                } // neither permission held, the survey check goes on
            }
        }

        // Counts survey questions in the current version (interaction types 1 to 4, names starting
        // '0.') and the interactions this session answered.
        Statement ps = ctx
                .prepareStatement("SELECT    (SELECT count(a.interaction_id) "
                        + "     FROM pps_asset_interactions a, pps_sco_assets sa, pps_scos s "
                        + "    WHERE s.sco_id = ? "
                        + "       AND s.sco_id = sa.sco_id "
                        + "       AND s.version = sa.version "
                        + "       AND sa.asset_id = a.asset_id "
                        + "       AND a.interaction_type IN (1,2,3,4) "
                        + "       AND a.name like '0.%') as num_questions, "
                        + "   (SELECT count(td.interaction_id) "
                        + "     FROM pps_transcript_details td, pps_transcripts t "
                        + "    WHERE t.sco_id = ? " + "       AND t.session_id = ? "
                        + "       AND t.transcript_id = td.transcript_id) as answered_survey ");
        ps.setId(1, scoId);
        ps.setId(2, scoId);
        ps.setId(3, ctx.getSession());
        Row row = ps.getRow();
        // With questions and no answers, stores an open access key of the sco in mapping when one
        // exists; otherwise mapping is left unchanged.
        if ((row.getLong("num-questions") > 0)
                && (row.getLong("answered-survey") == 0)) {
            // not answered survey

            // check for access key (url)
            ps = ctx.prepareStatement("SELECT TOP 1 access_key FROM pps_access_keys "
                    + "WHERE acl_id = ? " + "    AND date_expired IS NULL ");
            ps.setId(1, scoId);
            try {
                mapping.set(com.lanvadex.breeze.model.AccessKey.ACCESS_KEY, ps.getRow().getString(com.lanvadex.breeze.model.AccessKey.ACCESS_KEY));
            } catch (StatusException.NoData nd) {
            }
        }
    }

    public static void purgeScoAsset(Context ctx, Id assetId) throws Exception {
        // Deletes rows tied to the asset's transcripts first, then the transcripts, the current
        // transcripts, responses, interactions and other asset tables, and pps_assets last.
        Statement ps = null;
        ps = ctx.prepareStatement("DELETE tt FROM pps_telephony_tokens tt "
                + "   JOIN pps_transcripts t ON tt.transcript_id = t.transcript_id "
                + "   WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE auqr FROM pps_asset_user_question_responses auqr "
                        + "   JOIN pps_transcripts t ON auqr.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE auq FROM pps_asset_user_questions auq "
                        + "   JOIN pps_transcripts t ON auq.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE rd FROM pps_resume_data rd "
                        + "   JOIN pps_asset_interactions ai ON rd.interaction_id=ai.interaction_id WHERE ai.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE td FROM pps_transcript_details td "
                        + "   JOIN pps_transcripts t ON td.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE udc FROM pps_user_download_content udc "
                        + "   JOIN pps_transcripts t ON udc.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE cst FROM pps_cloud_stor_request cst "
                        + "   JOIN pps_transcripts t ON cst.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE t FROM pps_transcripts t WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN "
                        + "    (SELECT transcript_id FROM pps_current_transcripts WHERE asset_id=?) ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE FROM pps_current_transcripts WHERE asset_id=? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        // delete the responses of the asset's interactions, then the interactions
        ps = ctx
                .prepareStatement("DELETE FROM pps_asset_responses WHERE interaction_id in (SELECT interaction_id FROM pps_asset_interactions WHERE asset_id = ?)");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE FROM pps_asset_interactions WHERE asset_id = ? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_entries WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_annotations WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_hosts WHERE asset_id = ? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_hosts WHERE asset_id = ? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_sco_assets WHERE asset_id=?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_layout_interactions WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_pod_interaction_detail WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_assets WHERE asset_id=? ");
        ps.setId(1, assetId);
        ps.executeUpdates();
    }

    public static void purgeSco(Context ctx, Id sco) throws Exception {
        // Deletes rows tied to the sco's transcripts, the transcripts, actions and their details,
        // links, locks and related tables, and finally the sco row.
        try {
            Statement ps = null;
            ps = ctx.prepareStatement("DELETE tt FROM pps_telephony_tokens tt "
                    + "   JOIN pps_transcripts t ON tt.transcript_id = t.transcript_id "
                    + "   WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE auqr FROM pps_asset_user_question_responses auqr "
                            + "   JOIN pps_transcripts t ON auqr.transcript_id = t.transcript_id "
                            + "WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE auq FROM pps_asset_user_questions auq "
                            + "   JOIN pps_transcripts t ON auq.transcript_id = t.transcript_id "
                            + "WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE rd FROM pps_resume_data rd "
                            + "   JOIN pps_transcripts t ON t.transcript_id = rd.transcript_id WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_transcript_details WHERE transcript_id IN "
                            + "    (SELECT transcript_id FROM pps_transcripts WHERE sco_id=?) ");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE udc FROM pps_user_download_content udc "
                            + "   JOIN pps_transcripts t ON t.transcript_id = udc.transcript_id WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE cst FROM pps_cloud_stor_request cst "
                            + "   JOIN pps_transcripts t ON cst.transcript_id = t.transcript_id "
                            + "WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_transcripts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN "
                            + "    (SELECT transcript_id FROM pps_current_transcripts WHERE sco_id=?) ");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_current_transcripts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_named_webinar_license_allocation WHERE license_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_training_license_activity WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_social_tracking WHERE event_id in (SELECT sco_id FROM pps_scos WHERE sco_id = ?)");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE aps FROM pps_action_principal_status aps "
                            + "   JOIN pps_actions a ON a.action_id = aps.action_id "
                            + "   WHERE a.target_acl_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE ed FROM pps_email_details ed "
                            + "   JOIN pps_actions a ON a.action_id = ed.action_id "
                            + "   WHERE a.target_acl_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_receipts WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_actions WHERE target_acl_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_interactions WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_lead_criteria WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_event_details WHERE event_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_asset_user_question_responses WHERE question_id in "
                            + "(SELECT question_id FROM pps_asset_user_questions WHERE sco_id = ?)");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_asset_user_questions WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_permission_activities WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_learning_path WHERE current_sco_id=? or target_sco_id=? or curriculum_id=? ");
            ps.setId(1, sco);
            ps.setId(2, sco);
            ps.setId(3, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_shortcuts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_assets WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_locks WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_weblinks WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_weblinks WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_channel_tickets WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_ccapp_provider WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Scos sourced from this one are detached by clearing source_sco_id rather than
            // deleted.
            ps = ctx
                    .prepareStatement("UPDATE pps_scos SET source_sco_id=NULL WHERE source_sco_id=? ");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_active_hosts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_namedvc_rooms WHERE license_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_aws_instances WHERE seminar_session_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_encoder_job_error_records WHERE job_id in "
                            + "(SELECT job_id FROM pps_recording_conversion_jobs WHERE sco_id=? OR source_sco_id=?)");
            ps.setId(1, sco);
            ps.setId(2, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_recording_conversion_jobs WHERE sco_id=? OR source_sco_id=?");
            ps.setId(1, sco);
            ps.setId(2, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_pod_interaction_detail WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx.prepareStatement("DELETE FROM pps_layout_interactions WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx.prepareStatement("DELETE FROM pps_scos WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();
        } catch (Exception ex) {
            // Logs with the sco's database id and rethrows, so the caller still sees the failure.
            logger.error("Cannot purge SCO " + sco.getDatabaseId(), ex);
            throw ex;
        }
    }

    public static Row getCustomSco(Context ctx, String urlPath, Id account) throws Exception{
        Statement ps = ctx
                .prepareStatement("SELECT ACCOUNT_ID, DATE_BEGIN, DATE_CREATED, DATE_END, DATE_MODIFIED, DESCRIPTION, DISABLED, DISPLAY_SEQ, FOLDER_ID, ICON, LANG, MAX_RETRIES, NAME, SCO_ID, SOURCE_SCO_ID, TYPE, URL_PATH, VERSION FROM PPS_SCOS WHERE DISABLED IS NULL AND URL_PATH = ? AND ACCOUNT_ID = ?");
        ps.setString(1, urlPath);
        ps.setId(2, account);
        return ps.getRow();
    }

    /**
     * Find both recordings and transcripts for a given SCO: the active SCOs whose
     * source_sco_id points back to it, inside the account's trees of type 13 or 14.
     */
    public static Rows getRecordingsAndTranscripts(Context ctx, Id scoId, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT SCO_ID FROM PPS_SCOS WHERE SOURCE_SCO_ID = ? AND DISABLED IS NULL " + 
               "AND FOLDER_ID IN (SELECT T.TREE_ID FROM PPS_SCOS S, PPS_TREES T WHERE T.TYPE IN(13, 14) " + 
                   "AND T.ACCOUNT_ID = ? AND T.TREE_ID = S.SCO_ID AND S.DISABLED IS NULL)"
        );
        ps.setId(1, scoId);
        ps.setId(2, accountId);
        return ps.getRows();
    }

    /**
     * The host is the principal whose earliest transcript with permission host for this asset and
     * SCO has the overall earliest date. If several principals share that date, getRow returns one
     * of them. The flag selects the current-transcript table or the full transcript table.
     */
    public static Row getFirstMeetingHost(Context ctx, Id scoId, Row transcript, boolean useCurrentTranscript) throws Exception {
        // The host permission's number is written into the SQL; asset and sco are each bound
        // twice, once per subquery.
        long hostPermission = AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST);
        Statement ps = ctx.prepareStatement("SELECT x.principal_id FROM ( " + 
                "\tSELECT t.principal_id, min(t.date_created) as date_created "+
                (useCurrentTranscript ?
                    "\tFROM pps_current_transcripts t " :
                    "\tFROM pps_transcripts t ") +
                "\tWHERE t.asset_id = ? " + 
                "   AND   t.sco_id = ? " + 
                "   AND   t.permission_id =  " + hostPermission +
                "\tGROUP BY t.principal_id ) x, ( " + 
                "\tSELECT min(t.date_created) as date_created " +
                (useCurrentTranscript ?
                    "\tFROM pps_current_transcripts t " :
                    "\tFROM pps_transcripts t ") +
                 "\tWHERE t.permission_id = " + hostPermission + 
                 "\tAND   t.asset_id = ? "  +
                 "   AND   t.sco_id = ? ) y WHERE x.date_created = y.date_created");
        ps.setId(1, transcript.getId(Transcript.ASSET_ID));
        ps.setId(2, scoId);
        ps.setId(3, transcript.getId(Transcript.ASSET_ID));
        ps.setId(4, scoId);
        return ps.getRow();
    }

    
    /**
     * Delete all shortcuts pointing to a SCO.
     */
    public static void deleteShortcuts(Context ctx, Id scoId) throws Exception {
        // Disables rather than deletes: type-21 scos sourced from the sco get the current UTC time
        // as disabled.
        Statement ps = ctx.prepareStatement(
            "UPDATE A SET A.DISABLED=GETUTCDATE() FROM PPS_SCOS A, PPS_SCOS B WHERE A.TYPE=21" + 
               " AND A.SOURCE_SCO_ID=B.SCO_ID AND B.SCO_ID=? AND A.DISABLED IS NULL"
        );
        ps.setId(1, scoId);
        ps.executeUpdates();
    }
    
    

    /**
     * Delete all telephony tokens of a SCO.
     */    
	public static void deleteTelephonyTokens(Context ctx, Id scoId) throws Exception {
	    Statement ps = ctx.prepareStatement("DELETE FROM PPS_TELEPHONY_TOKENS WHERE SCO_ID = ?");
	    ps.setId(1, scoId);
	    ps.executeUpdates();
	}

    /**
     * Returns the active SCO converted from the given source SCO that has the given icon.
     */
    public static Row getConvertedSco(Context ctx, Row sourceSco, String icon) throws Exception {
        Statement ps = ctx.prepareStatement("Select * from pps_scos where source_sco_id=? and icon=? and disabled is null");
        ps.setId(1, sourceSco.getId(Sco.ID));
        ps.setLong(2, icon);
        return ps.getRow();
    }
    
    /**
     * Maps template ids to template names; EVENT_CUSTOM shares 'update', and unknown ids give
     * null.
     */
    public static String getDefaultRichEmailTemplateName(String templateId) throws Exception{
        String templateName;
    	if(Action.EVENT_INVITE.equals(templateId)) {
    		templateName = "invite";
		} else if(Action.PERMISSION_APPROVED.equals(templateId)) {
    		templateName = "approved";
		} else if(Action.PERMISSION_PENDING.equals(templateId)) {
    		templateName = "approval-pending";
		} else if(Action.PERMISSION_DENIED.equals(templateId)) {
    		templateName = "denied";
		} else if(Action.EVENT_REMINDER.equals(templateId)) {
    		templateName = "remind-participant";
		} else if(Action.EVENT_THANK_YOU.equals(templateId)) {
    		templateName = "thankyou";
		} else if(Action.EVENT_UPDATE.equals(templateId)) {
    		templateName = "update";
		} else if(Action.EVENT_ABSENTEE_FOLLOW_UP.equals(templateId)) {
    		templateName = "absentee";
		} else if(Action.SCO_VIEW.equals(templateId)) {
    		templateName = "attend-notification";
		} else if(Action.EVENT_CUSTOM.equals(templateId)) {
    		templateName = "update";
		} else {
    		templateName = null;
		}
    	return templateName;
    }

    /**
     * Same mapping as getDefaultRichEmailTemplateName with '-responsive' appended to each name.
     */
    public static String getDefaultResponsiveRichEmailTemplateName(String templateId) throws Exception{
        String templateName;
    	if(Action.EVENT_INVITE.equals(templateId)) {
    		templateName = "invite-responsive";
		} else if(Action.PERMISSION_APPROVED.equals(templateId)) {
    		templateName = "approved-responsive";
		} else if(Action.PERMISSION_PENDING.equals(templateId)) {
    		templateName = "approval-pending-responsive";
		} else if(Action.PERMISSION_DENIED.equals(templateId)) {
    		templateName = "denied-responsive";
		} else if(Action.EVENT_REMINDER.equals(templateId)) {
    		templateName = "remind-participant-responsive";
		} else if(Action.EVENT_THANK_YOU.equals(templateId)) {
    		templateName = "thankyou-responsive";
		} else if(Action.EVENT_UPDATE.equals(templateId)) {
    		templateName = "update-responsive";
		} else if(Action.EVENT_ABSENTEE_FOLLOW_UP.equals(templateId)) {
    		templateName = "absentee-responsive";
		} else if(Action.SCO_VIEW.equals(templateId)) {
    		templateName = "attend-notification-responsive";
		} else if(Action.EVENT_CUSTOM.equals(templateId)) {
    		templateName = "update-responsive";
		} else {
    		templateName = null;
		}
    	return templateName;
    }

    public static Row getDefaultRichEmailTemplate(String templateName, Context ctx) throws Exception {
        // Shared, enabled mail templates of the account; when no template has that name, any one
        // of them is returned, and the fallback's own failure reaches the caller.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_cq_templates WHERE account_id=? AND template_type='M' AND disabled IS NULL AND is_shared = 1 " + (templateName != null ? "AND name=?" : ""));
        ps.setId(1, ctx.getAccount());
        if (templateName != null) {
            ps.setString(2, templateName);
        }
        try {
            return ps.getRow();    
        } catch (StatusException.NoData e) {
            ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_cq_templates WHERE account_id=? AND template_type='M' AND disabled IS NULL AND is_shared = 1 ");
            ps.setId(1, ctx.getAccount());
            return ps.getRow();    
        }        
    }
    
    /**
     * Function to return the scoId of the latest version of the asset existing in a particular folder
     */
    public static Id getLatestAssetScoId (Context ctx, Id scoId, Id parentId, long version) throws Exception {
        // Finds a sco in parentId with a positive source that shares any asset with scoId's given
        // version; TOP 1 without ORDER BY returns one of them.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_scos WHERE folder_id = ? AND source_sco_id > 0 AND sco_id IN (SELECT sco_id FROM pps_sco_assets WHERE asset_id IN (SELECT asset_id FROM pps_sco_assets WHERE sco_id = ? AND version = ?))");
        ps.setId(1, parentId);
        ps.setId(2, scoId);
        ps.setLong(3, version);
        return ps.getRow().getId(Sco.ID);
    }

    
    public static Rows getDetailedMeetingAttendance(Context ctx, Id accountId, Id scoId, Id principalId, Date beginDate, Date endDate, String customFieldId, Filter filter) throws Exception {
        Row accountInfo = ctx.fetch(new Account(accountId));
        // The scheme follows the caller's account setting while the domain comes from the target
        // account.
        String prefix = FeatureManager.sslOnly(ctx.getAccount()) ? "https://" : "http://";
        String baseURL = prefix + accountInfo.getString(Account.DOMAIN_NAME);

        // look up the telephony profile of the meeting.
        Statement ps = ctx.prepareStatement("SELECT value FROM pps_acl_fields af, pps_field_names fn WHERE af.acl_id = ? AND af.field_id = fn.field_id AND fn.xml_name = ?");
        ps.setId(1, scoId);
        ps.setString(2, FieldName.AF_TELEPHONY_PROFILE);
        String value = null;
        try {
            Row row = ps.getRow();
            value = (row == null) ? null : row.getString(AclField.VALUE);
        } catch (StatusException.NoData e) {
            // do nothing
        }
        // Turns the text value into an Id by setting it on an empty row and reading it back.
        Id mtgProfileId = (value == null) ? null : Row.emptyRow().set(TeleUserProfile.PROFILE_ID, value).getId(TeleUserProfile.PROFILE_ID);
        // check if profile is an integrated audio 
        ps = ctx.prepareStatement("SELECT tp.provider_type FROM pps_tele_providers tp, pps_tele_user_profiles tup WHERE tp.provider_id = tup.provider_id AND  tup.profile_id = ?");
        ps.setId(1, mtgProfileId);
        try {
            Row row = ps.getRow();
            String type = row.getString(TeleProvider.PROVIDER_TYPE);
            if (!TeleProvider.TYPE_INTEGRATED.equals(type)) {
                     if (logger.isDebugEnabled()) {
                         logger.debug("sco.DAL.getDetailedMeetingAttendance() - the audio profile is not from an integrated provider: " + mtgProfileId);
                     }
                     // not an integrated audio provider, ignoring
                     mtgProfileId = null;
            }
        } catch (StatusException.NoData e) {
            mtgProfileId = null;
        }
        // try to find the user profile ID
        Id usrProfileId = null;
        // The attendee's own profile is looked up only when reporting on one attendee with a
        // meeting profile.
        if (principalId != null && mtgProfileId != null) {
            ps = ctx.prepareStatement("SELECT a.profile_id FROM pps_tele_user_profiles a WHERE a.principal_id = ? AND a.profile_id = ?");
            ps.setId(1, principalId);
            ps.setId(2, mtgProfileId);
            try {
                Row row = ps.getRow();
                usrProfileId = (row == null) ? null : row.getId(TeleUserProfile.PROFILE_ID);
            } catch (StatusException.NoData e) {
                // do nothing
            }
        }
        // check if audio profile is premier
        boolean isPremiere = false;
        if(mtgProfileId != null){
            // The premiere check looks for a field of the profile whose provider field name
            // contains 'x-tel-premiere-'.
            ps = ctx.prepareStatement("SELECT CASE WHEN EXISTS( SELECT paf.FIELD_ID FROM dbo.PPS_ACL_FIELDS paf JOIN dbo.PPS_TELE_PROVIDER_FIELDS tpf ON TPF.FIELD_ID = paf.FIELD_ID JOIN dbo.PPS_TELE_USER_PROFILES tup ON tup.PROVIDER_ID = tpf.PROVIDER_ID WHERE paf.ACL_ID = ? AND tpf.name LIKE '%x-tel-premiere-%' AND tup.profile_id = ?) THEN 1 ELSE 0 END AS premiere");
            ps.setId(1, mtgProfileId);
            ps.setId(2, mtgProfileId);

            try {
                Row row = ps.getRow();
                isPremiere = row.getLong("premiere") > 0;
            } catch (StatusException.NoData e) {
                // do nothing
            }
        }
        // check if integrated audio profile is MeetingOne
        boolean isMeetingOne = false;
        if(mtgProfileId != null){
            // A second provider check on field names; when it matches, the conference number and
            // participant code columns use fixed provider field names.
            ps = ctx.prepareStatement("SELECT CASE WHEN EXISTS( SELECT paf.FIELD_ID FROM dbo.PPS_ACL_FIELDS paf JOIN dbo.PPS_TELE_PROVIDER_FIELDS tpf ON TPF.FIELD_ID = paf.FIELD_ID JOIN dbo.PPS_TELE_USER_PROFILES tup ON tup.PROVIDER_ID = tpf.PROVIDER_ID WHERE paf.ACL_ID = ? AND tpf.name LIKE '%MeetingOne%' AND tup.profile_id = ?) THEN 1 ELSE 0 END AS meetingone");
            ps.setId(1, mtgProfileId);
            ps.setId(2, mtgProfileId);

            try {
                Row row = ps.getRow();
                isMeetingOne = row.getLong("meetingone") > 0;
            } catch (StatusException.NoData e) {
                // do nothing
            }
        }

        //get customer Id field if it's defined
        String customerId = null;
        // The customer id comes from the owner's acl field; default templates, which have no
        // owner, fall back to the account's admin user.
        Row acl = ctx.fetch(new Acl().set(Acl.ID, scoId));
        Id ownerUserId = acl.getId(Acl.OWNER_PRINCIPAL_ID);
        // if the meeting has no owner and is the default template, an admin
        // user is taken as its owner so that the customer ID can still be read.
        Id adminUserId = null;
		try {
			if (ownerUserId == null && isDefaultTemplate(ctx, scoId)) {
				Row adminUser = getAdminUser(ctx, accountId);
				if (adminUser != null) {
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME)
							+ " as the owner of Default template with scoId = " + scoId.toString());
					ownerUserId = adminUser.getId(Principal.ID);
				} else {
					logger.warn("No admin user could be foudn to assign as the owner of Default template with scoId = "
							+ scoId.toString());
				}
			}
			if (ownerUserId != null) {
				customerId = getCustomerId(ctx, ownerUserId, customFieldId);
			}
		} catch (StatusException.NoData e) {
			if (isDefaultTemplate(ctx, scoId)) {
				// for the default template fall back to the customer ID of an admin user
				Row adminUser = getAdminUser(ctx, accountId);
				if (adminUser != null) {
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME)
							+ " as the owner of Default template with scoId = " + scoId.toString());
					adminUserId = adminUser.getId(Principal.ID);
				} else {
					logger.warn(
							"No admin user could be found to assign as the owner of Default template with scoId = "
									+ scoId.toString());
				}

				if (adminUserId != null) {
					try {
						customerId = getCustomerId(ctx, adminUserId, customFieldId);
					} catch (StatusException.NoData ex) {
						logger.warn("No customerId found for meetibg with scoId = " + scoId);
					}
				}
			}
		}

		String uniqueMtgId = null;
		if (ownerUserId != null) {
			// Example: account 7, owner 1001, sco 2002 give '7-1001-2002', written into the SQL as
			// a literal.
			uniqueMtgId = accountId.getDatabaseId() + "-" + ownerUserId.getDatabaseId() + "-" + scoId.getDatabaseId();
		}

        // Joins each passed, failed, completed or in-progress transcript with its session,
        // principal and sco. Session start is the asset's earliest such transcript and session end
        // its latest close once the asset has ended; telephony columns appear only with an
        // integrated profile.
        ps = ctx.prepareStatement(
            "SELECT * FROM (" +
               "SELECT " + 
                   "   tr.transcript_id, "+
                   "   tr.sco_id , " + 
                   "   tr.principal_id, " +
                   "  principals.login as attendee_login, " +
                   "   session_name as attendee_name, " + 
                   "   ip_address as attendee_ip_address, " +
                   "   scos.sco_name, ? " + 
                   "  + scos.url_path as meeting_url, " + 
                   "   tr.answered_survey" +
                   // if an integrated audio profile exists, add telephony specific columns.
                   (mtgProfileId == null ? " " :
                       ((isPremiere ? 
                           ",  mtgclientid.host_client_id " +
                           ",  userclientid.user_client_id AS attendee_client_id " :
                           " ") +
                       ",  confnum.conference_number " +
                       ",  partcode.participant_code ")) +
                   ",\ttr.cost_center " +
                   (uniqueMtgId == null ? " " : ", '" + uniqueMtgId + "' as unique_meeting_id ") +
                   // add customField data
                   (customerId == null ? " " :", ? as customer_id ") +
                   ", tr.date_created " + 
                   ", tr.date_closed as date_end, session_date_created, session_date_end" +
                " FROM " + 
                  "(SELECT " +
                       "sco_id AS sco_id2, " + 
                       "name AS sco_name, " + 
                       "type, account_id, " +
                       "url_path " + 
                       "FROM pps_scos) scos, " +
                  "     (SELECT " + 
                          "transcript_id, session_id, sco_id, " + 
                          "date_created, " + 
                          "         date_closed, session_date_created, session_date_end, status, " + 
                          "         (SELECT count(distinct transcript_id) "+
                          "         FROM pps_transcript_details "+
                          "          WHERE transcript_id=meeting_sessions.transcript_id) AS answered_survey, "+
                          "          (SELECT value FROM pps_acl_multi_fields WHERE meeting_sessions.data_field_id IS NOT NULL " +
                           			"\t\t\tAND field_id = 131 AND df_id = meeting_sessions.data_field_id) AS cost_center " +
                         "\t\t\t, principal_id, session_name, ip_address " + 
                 "      FROM (SELECT distinct tr1.sco_id, a.asset_id, tr1.transcript_id, tr1.status, data_field_id, name AS session_name, ip_address, " +
                 				"\t\t\t\t(SELECT MIN(date_created) FROM pps_transcripts WHERE tr1.asset_id = asset_id AND status IN ('P', 'F', 'C', 'I')) as session_date_created, " +
                 				"\t\t\t\t(SELECT MAX(date_closed) FROM pps_transcripts WHERE asset_id = a.asset_id AND status IN ('P', 'F', 'C', 'I') AND NOT a.date_end is NULL) as session_date_end, " +
                				"\t\t\t\tus.session_id, us.user_id as principal_id, tr1.date_created, tr1.date_closed, " +
                		        "\t\t\t\t(SELECT MAX(version) FROM pps_sco_assets sa WHERE tr1.sco_id = sa.sco_id AND tr1.asset_id = sa.asset_id) AS version " +
                   	        "\t\t\tFROM pps_transcripts tr1, pps_user_sessions us, pps_assets a " +
                   	        "\t\t\tWHERE  "  + (scoId == null ? "" : " tr1.sco_id = ? AND ") +
                   	        "\t\t\t\ttr1.status IN ('P', 'F', 'C', 'I') AND " +
                   	        "\t\t\t\ttr1.session_id = us.session_id AND " +
                   	        "\t\t\t\ttr1.asset_id = a.asset_id) meeting_sessions " +
                   ") tr " +
                   "      left outer join " +
                   "     (SELECT pr.account_id, pr.principal_id, pr.login, " +
                           "             pr.name AS participant_name " + 
                     "     FROM pps_principals pr) principals " +
                   "       on (tr.principal_id = principals.principal_id) " +
                   // premiere: client id of the attendees
                   (isPremiere ? (usrProfileId == null ? 
                    (mtgProfileId == null ? " " : " left outer join " +
                   "    (SELECT value AS user_client_id, atr.transcript_id " +
                   "     FROM pps_acl_fields f, pps_tele_user_profiles atup, pps_transcripts atr " +
                   "     WHERE atup.principal_id = atr.principal_id " +
                   "\t  AND f.acl_id = atup.profile_id " +
                   "     AND atup.profile_id = ? " +
                   "     AND field_id in " +
                   "           (SELECT field_id " +
                   "            FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                   "            WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-user-id%' " +
                   "\t\t\t AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)" +
                   "\t UNION " +
                   "      (SELECT null AS user_client_id, atr.transcript_id " +
                   "      FROM pps_transcripts atr " +
                   "      WHERE atr.principal_id NOT IN (" +
                   "\t\t\tselect atup.principal_id " +
                   "           FROM pps_tele_user_profiles atup " +
                   "           WHERE atup.profile_id = ? )" +
                   "      )" +
                   "     )userclientid on tr.transcript_id = userclientid.transcript_id ") :
                   ", (SELECT value AS user_client_id FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                   "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                   "           WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-user-id%' AND tpf.provider_id = " +
                   "           tuf.provider_id and tuf.profile_id = f.acl_id)) userclientid ") : " ") +
                   (mtgProfileId == null ? " " :
                   // premiere: client id of the meeting host
                   (isPremiere ?
                   ",    (SELECT value AS host_client_id FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                   "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                   "           WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-user-id%' AND tpf.provider_id = " +
                   "           tuf.provider_id and tuf.profile_id = f.acl_id)) mtgclientid " :
                   " ") +
                   // only return conference-number values of the field specified,
                   // conference-number-N fields are ignored.
                   "     OUTER APPLY " +
                   "     (SELECT TOP 1 value AS conference_number FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                   "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                       (isMeetingOne ? "       WHERE tpf.name = '{MeetingOneAdobeConnectAdaptor0}' " :
                                   "       WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-conference-number%' AND tpf.name " +
                                       "       not like '%-conference-number-%' ") +
                      "\t\t\tAND tpf.provider_id = tuf.provider_id and tuf.profile_id " +
                      "           = f.acl_id)) confnum " +
                    "    OUTER APPLY " +
                    (isMeetingOne ?
                            // MeetingOne: participant code, or an empty string when none is set
                            "\t  (SELECT TOP 1 COALESCE(( " +
                            "\t\t\tSELECT value  " +
                            "\t\t\tFROM pps_acl_fields f " +
                            "\t\t\tWHERE  acl_id = ? AND  " +
                            "\t\t\tfield_id in (SELECT field_id  " +
                            "\t\t\t\t\t\t\tFROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                            "\t\t\t\t\t\t\tWHERE tpf.name = '{MeetingOneAdobeConnectAdaptor3}' AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) " +
                            "\t\t, '') AS participant_code) partcode " :
                            "     (SELECT TOP 1 value AS participant_code FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                            "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                            "       WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-participant-code%' " +
                            "\t\t\tAND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) partcode ")) +
               "WHERE " +
                "      tr.sco_id = scos.sco_id2 " +
                (principalId == null ? "" : " AND principals.principal_id = ? ") +
                (beginDate == null ? "" : "AND (tr.date_closed IS NULL OR tr.date_closed > ?) ") + 
                (endDate == null ? "" : "AND tr.date_created < ? ") + 
                "AND scos.account_id = ?) t WHERE 1 = 1", filter);
        // Placeholders are bound in text order, each optional one only under the condition that
        // added it to the SQL.
        int paramIndex = 0;
        ps.setString(++paramIndex, baseURL);
        if(customerId != null){
            ps.setString(++paramIndex, customerId);
        }
        if(scoId != null){
            ps.setId(++paramIndex, scoId);
        }
        if(mtgProfileId != null){
            if(isPremiere) {
                ps.setId(++paramIndex, mtgProfileId);
            }
            ps.setId(++paramIndex, mtgProfileId);
            ps.setId(++paramIndex, mtgProfileId);
        }
        if(isPremiere){
            if(usrProfileId != null ) {
                ps.setId(++paramIndex, usrProfileId);
            } else if(mtgProfileId != null ){
                ps.setId(++paramIndex, mtgProfileId);
                ps.setId(++paramIndex, mtgProfileId);
            }
        }
        if(principalId != null){
            ps.setId(++paramIndex, principalId);
        }
        
        if(beginDate != null){
            ps.setDate(++paramIndex, beginDate);
        }
        
        if(endDate != null){            
            ps.setDate(++paramIndex, endDate);
        }
        
        ps.setId(++paramIndex, accountId);

        return ps.getRows();
    }

	/**
	 * Returns the attendance details for meetings on a particular account.
	 *
	 * The SQL statement is built based on whether the meeting has an audio profile
	 * from an integrated provider, and whether that provider is premiere.
	 *
	 * @param ctx Context of the request
	 * @param accountId The id of the target account
	 * @param scoId The id of the sco (meeting) if necessary
	 * @param principalId The id of the user (attendee) if necessary
	 * @param customFieldId The field holding the customer id, or null for the default one
	 */
	public static Rows getDetailedMeetingAttendanceNosync(
			Context ctx,
			Id accountId,
			Id scoId,
			Id principalId,
			java.util.Date beginDate,
			java.util.Date endDate, String customFieldId,
			Filter filter ) throws Exception {

		Id mtgProfileId;
		Id usrProfileId;
		boolean isPremiere = false;
		Statement ps;
		Account account = new Account(accountId);
		Row accountInfo = ctx.fetch(account);
		// The scheme follows the caller's account setting while the domain comes from the target
		// account.
		String prefix = FeatureManager.sslOnly(ctx.getAccount()) ? "https://" : "http://";
		String baseURL = prefix + accountInfo.getString(Account.DOMAIN_NAME);

		// Query the meeting profile id associated with the sco
		ps = ctx.prepareStatement(
				"SELECT value" +
				" FROM pps_acl_fields af, pps_field_names fn" +
				" WHERE af.acl_id = ?" +
				"   AND af.field_id = fn.field_id" +
				"   AND fn.xml_name = ?");
		ps.setId(1, scoId);
		ps.setString(2, FieldName.AF_TELEPHONY_PROFILE);

		// Check if a result is returned
		String value = null;
		try {
			Row row = ps.getRow();
			value = row == null ? null : row.getString(AclField.VALUE);
		} catch (StatusException.NoData nodata)	{}
		// Turns the text value into an Id by setting it on an empty row and reading it back.
		mtgProfileId = (value == null ? null : Row.emptyRow().set(TeleUserProfile.PROFILE_ID, value).getId(TeleUserProfile.PROFILE_ID));

		// Ensure that the meeting profile is from an integrated provider
		ps = ctx.prepareStatement(
				"SELECT tp.provider_type" +
				" FROM pps_tele_providers tp, pps_tele_user_profiles tup" +
				" WHERE tp.provider_id = tup.provider_id" +
				"   AND  tup.profile_id = ?");
		// The profile counts only when its provider is integrated; otherwise mtgProfileId becomes
		// null.
		ps.setId(1, mtgProfileId);

		try {
			Row row = ps.getRow();
			String type = row.getString(TeleProvider.PROVIDER_TYPE);
			if(!TeleProvider.TYPE_INTEGRATED.equals(type)) {
				if(logger.isDebugEnabled()) {
					logger.debug("sco.DAL.getDetailedMeetingAttendance() - the audio profile is not from an integrated provider: " + mtgProfileId);
				}
				mtgProfileId = null;
			}
		} catch (StatusException.NoData e) {
			mtgProfileId = null;
		}

		// Obtain the id of the attendee profile if possible
		usrProfileId = null;
		if(principalId != null && mtgProfileId != null) {
			// Here the attendee profile may be any profile on the same provider as the meeting's
			// profile.
			ps = ctx.prepareStatement(
					"SELECT a.profile_id" +
					" FROM pps_tele_user_profiles a, pps_tele_user_profiles b" +
					" WHERE a.principal_id = ?" +
					"   AND a.provider_id = b.provider_id" +
					"   AND b.profile_id = ?");
			ps.setId(1, principalId);
			ps.setId(2, mtgProfileId);

			try {
				Row row = ps.getRow();
				usrProfileId = row == null ? null : row.getId(TeleUserProfile.PROFILE_ID);
			} catch (StatusException.NoData nodata) {}
		}



		// If necessary, determine if we are premiere or not
		if(mtgProfileId != null) {
			// Counts the meeting profile's premiere fields; any count above zero sets isPremiere.
			ps = ctx.prepareStatement(
					"SELECT count(value) AS premiere" +
					" FROM pps_acl_fields" +
					" WHERE acl_id = ?" +
					"   AND field_id IN" +
					" (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf" +
					" WHERE tpf.name like '%x-tel-premiere-%'" +
					"   AND tpf.provider_id = tuf.provider_id" +
					"   AND tuf.profile_id = ?" +
					" )" );
			ps.setId(1, mtgProfileId);
			ps.setId(2, mtgProfileId);

			try {
				Row row = ps.getRow();
				isPremiere = row.getLong("premiere") > 0;
			} catch (StatusException.NoData nodata) {}

		}

		String customerId = null;
		// Query the owner_principal_id of the sco
		Row acl = ctx.fetch(new Acl().set(Acl.ID, scoId));
		Id ownerUserId = acl.getId(Acl.OWNER_PRINCIPAL_ID);
		
		/*
		 * In case of default template, ownerUserId is null so customerId would resolve to null.
		 * In that case, the admin user of the account is used as the owner. Default templates are
		 * the ones with sourceScoId -8888, -8887, -8886, -8889, -8890 or -8891.
		 */
		try
		{
			// In case of default template ownerPrincipalId will be null. In that case, find the admin user
			// and assign it to this principal
			if ( ownerUserId == null && isDefaultTemplate(ctx, scoId) == true)
			{	
				Row adminUser = getAdminUser(ctx, accountId);
			
				if ( adminUser != null )
				{
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME) + " as the owner of Default template with scoId = " + scoId.toString());
					ownerUserId = adminUser.getId(Principal.ID);
				}
				else
					logger.warn("No admin user could be foudn to assign as the owner of Default template with scoId = " + scoId.toString());
				
			}
			
			if( ownerUserId != null )
				customerId = getCustomerId(ctx, ownerUserId, customFieldId);
 
		} catch ( StatusException.NoData noData )
		{
			// Last resort: if we still couldn't find the customer id then check if this is the default template 
			// or not. If it is default template then its customerId will be taken from the admin user of that account
			if (isDefaultTemplate(ctx, scoId) == true)
			{
				Id adminUserId = null;
				
				// Now find admin user of this account
				Row adminUser = getAdminUser(ctx, accountId);
			
				if ( adminUser != null )
				{
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME) + " as the owner of Default template with scoId = " + scoId.toString());
					adminUserId = adminUser.getId(Principal.ID);
				}
				else
					logger.warn("No admin user could be found to assign as the owner of Default template with scoId = " + scoId.toString());
				
				if (adminUserId != null)
				{
					try
					{
						// Customer Id is taken from the admin user
						customerId = getCustomerId(ctx, adminUserId, customFieldId);
					} catch (StatusException.NoData inner)
					{
						logger.warn("No customerId found for meetibg with scoId = "
								+ scoId);
					}
				}
			}
		}

		// Build a unique meeting id from the account, owner and sco ids
		String uniqueMtgId = null;
		// Example: account 7, owner 1001, sco 2002 give '7-1001-2002', written into the SQL as a
		// literal.
		if(ownerUserId != null)
		{
			uniqueMtgId = accountId.getDatabaseId() + "-" + ownerUserId.getDatabaseId() + "-" + scoId.getDatabaseId();
		}
						
		// Unlike getDetailedMeetingAttendance, the base URL is written into the SQL text and
		// sessions are joined directly; only 'I' and 'C' transcripts of meeting-type scos count.
		ps = ctx.prepareStatement(

				"SELECT * FROM (" +
				
				"SELECT " +
				"   tr.transcript_id," +
				"   tr.sco_id ," +
				"   sessions.user_id as principal_id," +
				"  principals.login as attendee_login," + 
				"   sessions.session_name as attendee_name," +
				"   sessions.ip_address as attendee_ip_address," +
				"   scos.sco_name, '" + baseURL + "'  + scos.url_path as meeting_url," +
				"   tr.answered_survey" +
				(mtgProfileId == null ? " " :
					(isPremiere ? 
					",  mtgclientid.host_client_id , " +
					" userclientid.user_client_id AS attendee_client_id "
					:
					" ")
					+
					",  confnum.conference_number " +
					",  partcode.participant_code "
					)

				+
				",\ttr.cost_center "
				+ (uniqueMtgId == null ? " " : ", '" + uniqueMtgId + "' as unique_meeting_id ")
				+ (customerId == null ? " " : ", ? as customer_id ")
				+ ", tr.date_created , tr.date_closed as date_end " +


				"FROM " +

				"(SELECT sco_id AS sco_id2, name AS sco_name, type, account_id, url_path FROM pps_scos) scos, " +
				"     (SELECT transcript_id, session_id, sco_id, date_created, " +
				"         date_closed, status, " +
				"         (SELECT count(distinct transcript_id) " +
				"         FROM pps_transcript_details  " +
				"          WHERE transcript_id=pps_transcripts.transcript_id) AS answered_survey, " +
						
				"          (SELECT value FROM pps_acl_multi_fields WHERE pps_transcripts.data_field_id IS NOT NULL " +
				"\t\t\tAND field_id = 131 AND df_id = pps_transcripts.data_field_id) AS cost_center " +

				"      FROM pps_transcripts) tr" +

				(mtgProfileId == null ? " " : 
					(isPremiere ?
					",    (SELECT value AS host_client_id" +
					" FROM pps_acl_fields f" +
					" WHERE acl_id = ?" +
					" AND field_id in " +
					"           (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
					"           WHERE tpf.name like '%x-tel-%'" +
					"           AND tpf.name like '%-user-id%'" +
					" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) mtgclientid "
					: " ")

					+
					",    (SELECT TOP 1 value AS conference_number" +
					" FROM pps_acl_fields f" +
					" WHERE acl_id = ?" +
					" AND field_id in " +
					"           (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
					"           WHERE tpf.name like '%x-tel-%'" +
					"           AND tpf.name like '%-conference-number%'" +
					"           AND tpf.name not like '%-conference-number-%'" +
					" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) confnum "
					+
					",     (SELECT value AS participant_code" +
					" FROM pps_acl_fields f" +
					" WHERE acl_id = ?" +
					" AND field_id in " +
					"          (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
					"           WHERE tpf.name like '%x-tel-%'" +
					"           AND tpf.name like '%-participant-code%'" +
					" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) partcode"
					)
				+
				(
						isPremiere ?

								// Don't include if it cannot be matched against a meeting (with scoId)
								(usrProfileId == null ?

										(mtgProfileId == null ? " " :
										// User profile was not in the audio, and thus belongs to the host
										(",    (SELECT value AS user_client_id, atr.transcript_id" +
										" FROM pps_acl_fields f, pps_tele_user_profiles atup, " +
										"           pps_tele_user_profiles btup, pps_transcripts atr" +
										" WHERE atup.principal_id = atr.principal_id" +
										" AND f.acl_id = atup.profile_id" +
										" AND atup.provider_id = btup.provider_id" +
										" AND btup.profile_id = ?" +

										" AND field_id in " +
										"           (SELECT field_id" +
										" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf" +
										" WHERE tpf.name like '%x-tel-%'" +
										" AND tpf.name like '%-user-id%'" +

										"\t\t\tAND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)" +

										"\t\t\tUNION SELECT null AS user_client_id, atr.transcript_id FROM " +
										"\t\t\tpps_transcripts atr WHERE atr.principal_id NOT IN (" +
										"\t\t\tselect atup.principal_id FROM pps_tele_user_profiles atup, pps_tele_user_profiles btup WHERE " +
										"\t\t\tbtup.profile_id = ? AND atup.provider_id = btup.provider_id)) userclientid "
										)
												) :
													// User profile was in the audio, and thus belongs to the attendee

													(",    (SELECT value AS user_client_id " +
													" FROM pps_acl_fields f" +
													" WHERE acl_id = ?" +
													" AND field_id in " +
													"           (SELECT field_id" +
													" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf" +
													" WHERE tpf.name like '%x-tel-%'" +
													" AND tpf.name like '%-user-id%'" +
													" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) userclientid "
													)
								)
								: " "
				) +

				",     (SELECT session_id, user_id, name AS session_name, ip_address" +
				"      FROM pps_user_sessions) sessions " +
				"       left outer join " +
				"     (SELECT pr.account_id, pr.principal_id, pr.login, " +
				"             pr.name AS participant_name" +
				"     FROM pps_principals pr) principals " +
				"       on (sessions.user_id = principals.principal_id) " +

				"WHERE tr.session_id = sessions.session_id" +
				"      AND tr.sco_id = scos.sco_id2" +
				"      AND scos.type = ?" +
				"      AND tr.status IN ('I', 'C') " +
				((usrProfileId == null && mtgProfileId != null && isPremiere)? " AND tr.transcript_id = userclientid.transcript_id  " :"") +
				(principalId == null ? "" : " AND principals.principal_id = ? ") +
				(scoId == null ? "" : " AND tr.sco_id = ? ") +
				(beginDate == null ? "" : "AND (tr.date_closed IS NULL OR tr.date_closed > ?) ") +
				(endDate == null ? "" : "AND tr.date_created < ? ") +
				"AND scos.account_id = ?) t" + 
				" WHERE 1 = 1"
				,
			filter );


		int paramIndex = 0;
		// The customer id placeholder sits in the select list, before all others
		if(customerId != null){
			paramIndex++;
			ps.setString(paramIndex, customerId);
		}

		if(mtgProfileId != null){
			if(isPremiere){
				paramIndex++;
				ps.setId(paramIndex, mtgProfileId);
			}

			paramIndex++;
			ps.setId(paramIndex, mtgProfileId);

			paramIndex++;
			ps.setId(paramIndex, mtgProfileId);
		}

		if(isPremiere) {
			if(usrProfileId != null)
			{
				paramIndex++;
				ps.setId(paramIndex, usrProfileId);
			}
			else if (mtgProfileId != null)
			{
				paramIndex++;
				ps.setId(paramIndex, mtgProfileId);
				
				paramIndex++;
				ps.setId(paramIndex, mtgProfileId);
			}
		}
		// The meeting type placeholder follows every telephony placeholder.
		paramIndex++;
		ps.setLong(paramIndex, Sco.TYPE_MEETING);

		if(principalId != null){

			paramIndex++;
			ps.setId(paramIndex, principalId);
		}

		if(scoId != null) {

			paramIndex++;
			ps.setId(paramIndex, scoId);
		}

		if(beginDate != null) {

			paramIndex++;
			ps.setDate(paramIndex, beginDate);
		}

		if(endDate != null)	{

			paramIndex++;
			ps.setDate(paramIndex, endDate);
		}

		paramIndex++;
		ps.setId(paramIndex, accountId);
		
		return ps.getRows();
	}

	/**
	 * Check if the specified sco is a default template for the account
	 */
	public static boolean isDefaultTemplate(Context ctx, Id sco) throws Exception {
		// Reads source_sco_id, or the sco's own id when that is null, and compares it as text with
		// six fixed negative ids; a row without a source-id key is never a default template.
		Row scoInfo = ctx.fetch(new Sco(sco));
		boolean isDefaultTemplate = false;
		if (scoInfo != null) {
			if (scoInfo.contains(Sco.SOURCE_ID)) {
				String scoId = "";
				if (scoInfo.getString(Sco.SOURCE_ID) != null)
				{
					scoId = scoInfo.getString(Sco.SOURCE_ID);
				}
				else
				{
					scoId = scoInfo.getString(Sco.ID);
				}
				if (scoId.equals("-8888") || scoId.equals("-8887") || scoId.equals("-8886") ||
						scoId.equals("-8889") || scoId.equals("-8890") || scoId.equals("-8891"))
				{
					isDefaultTemplate = true;
				}
			}
		} 
		return isDefaultTemplate;
	}

	private static String getCustomerId (Context ctx, Id userId, String customFieldId) throws Exception {
		Row row = null;
		String customerId = null;  
		// A given customFieldId chooses the field; otherwise the default customer id field is
		// read.
		if (customFieldId != null) {
			row = ctx.fetch(new AclField(userId, customFieldId));            	
		} else {
			row = ctx.fetch(new AclField(userId, FieldName.AF_CUSTOMER_ID));
		}

		if (row != null) {
			customerId = row.getString(AclField.VALUE);
		}

		return customerId;
	}
	
	/**
	 * Check whether the sco lies in a seminar tree.
	 */
	public static boolean isSeminarInTree(Context ctx, Id sco) throws Exception {

		// Reads a tree among the sco's ancestors; having none means false.
		String cmdText = 
				"SELECT top 1 tree_id, type FROM pps_trees WITH (NOLOCK) " +
						"WHERE tree_id IN " +
						"    (SELECT parent_acl_id " +
						"     FROM pps_acl_rollup WITH (NOLOCK) " +
						"     WHERE acl_id = ?) ";
		Statement ps = ctx.prepareStatement(cmdText);
		ps.setId(1, sco);
		try {
			String type = ps.getRow().getString(Tree.TYPE);
			return Tree.TYPE_SEMINAR.equals(type);
		} catch (StatusException.NoData e) {
			/* No parent seminar tree.  Return false. */
			return false;
		}
	}
	/**
	 * 
	 * @param ctx
	 * @param sessionRows
	 * @return Map, keys are session ids, values are expected load defined for corresponding session
	 * @throws Exception
	 */
	public static Map<Long, Long> getExpectedSeminarLoadBySession(Context ctx, Rows sessionRows) throws Exception {
		// Every session starts at 0, so sessions without a load field still appear in the map.
		Map<Long, Long> result = new HashMap<>();

		if (sessionRows.rowCount() == 0) {
			return result;
		}
		Iterator<Row> it = sessionRows.iterator();
		while (it.hasNext()) {
			Row sessionRow = it.next();
			Id sourceScoId = sessionRow.getId(Sco.ID);
			result.put(sourceScoId.getDatabaseId(), 0L);
		}

		// Session ids are joined into the SQL as a CSV list rather than bound.
		String sessionIds = DBUtilityQueries.columnToCsvString(
				sessionRows.toList(), Sco.ID);

		StringBuilder cmdText = new StringBuilder();
		cmdText.append("SELECT acl_id, ISNULL(af.value, 0) AS seminar_load FROM pps_acl_fields af WITH (NOLOCK) ");
		// OUTER APPLY finds the field id by xml name; the constant and the name are the two bound
		// values.
		cmdText.append("OUTER APPLY (SELECT ISNULL(field_id, ?) AS field_id FROM pps_field_names WITH (NOLOCK) WHERE xml_name=?) t_field ");
		cmdText.append("WHERE acl_id IN (" + sessionIds + ") ");
		cmdText.append("AND af.field_id = t_field.field_id ");
		Statement ps = ctx.prepareStatement(cmdText.toString());

		ps.setLong(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		ps.setString(2, FieldName.AF_SEMINAR_EXPECTED_LOAD);

		Rows loadRows = ps.getRows();
		it = loadRows.iterator();
		while (it.hasNext()) {

			Row row = it.next();
			// Found loads overwrite the zero defaults.
			result.put(row.getLong(Acl.ID), row.getLong("seminar-load"));
		}
		return result;
	}

	/**
	 * Method fetches the expected seminar load of the given session. 
	 *   
	 * @param ctx
	 * @param scoId
	 * @return  expected load
	 * @throws Exception
	 */
	
	public static long getExpectedSeminarLoadForEventSession(Context ctx, Id scoId) throws Exception
	{
		// Single-session form of getExpectedSeminarLoadBySession; the map always holds the id
		// because every session gets a default.
		Map<Long, Long> expectedSeminarLoadForEventSession = getExpectedSeminarLoadBySession(ctx, DBRows.getRows(Collections.singletonList(new Sco(scoId))));
		long result = expectedSeminarLoadForEventSession.get(scoId.getDatabaseId());
		// 0 means the session has no load field.
		if (result == 0)
		{
			logger.info("no load associated with session found. Could be new session creation");
		}
		return result;
	}
	/**
	 * Method fetches current cluster seminar load
	 *   
	 * @param ctx
	 * @param startdate
	 * @param enddate
	 * @param minload The minimum value of a seminar-load that should be counted, as in pps_acl_fields.value
	 * @return The load
	 * @throws Exception
	 */
	public static 
	long getClusterSeminarLoad(Context ctx, Date startdate, Date enddate,  int minload) throws Exception
	{
		long result = 0;
		
		// The field id is resolved by xml name; a lookup failure propagates to the caller.
		String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?" ;
		Statement ps1 = ctx.prepareStatement(fieldsql);
		ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		long field_id = 0;
		try
		{
			Row row = ps1.getRow();
			field_id = row.getLong("field-id");
		} catch( Exception e )
		{
			throw e;
		}
		// Four overlap tests of a sco's window [b, e] with [start, end]: inside it, running across
		// start, running across end, or covering it. E.g. start 10:00, end 11:00: a 09:30–10:15
		// sco passes the second test.
		String datecombinations = " ( date_begin >= ? and date_end <= ?) "+
				" or (date_begin <= ? and date_end >= ? ) " +
				" or (date_begin <= ? and date_end >= ? ) " +
				" or (date_begin <= ? and date_end >= ? ) ";
		
		// Sums load values above minload of live session or event scos that overlap the window.
		String sql = "select sum( cast(pps_acl_fields.value as int)) as totalseminarload from pps_acl_fields WITH (NOLOCK) where acl_id in "+ 
				" ( SELECT sco_id from pps_scos s WITH (NOLOCK) where (s.type=? or s.type=?) "+ 
				" and "+
				" ( "+datecombinations+" ) "+
				" and disabled is NULL "+
				" ) and field_id=? and value is not null "+
				" and cast(pps_acl_fields.value as int)>? ";
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1,Sco.TYPE_SEMINAR_SESSION);
		ps.setLong(2,Sco.TYPE_EVENT);
		ps.setDate(3,startdate);
		ps.setDate(4,enddate);
		ps.setDate(5,startdate);
		ps.setDate(6,startdate);
		ps.setDate(7,enddate);
		ps.setDate(8,enddate);
		ps.setDate(9,startdate);
		ps.setDate(10,enddate);
		ps.setLong(11,field_id);
		ps.setLong(12,minload);
		
		// Any exception while reading, and with it an empty result, yields 0.
		try{
			Row row = ps.getRow();
			result = row.getLong("totalseminarload");
		}catch(Exception e) {
			result = 0;
		}
		
		return result;
	}
	
	
	/**
	 * Method fetches current cluster seminar quota
	 *   
	 * @return quota The result of the SQL query or 0 if it yields no value. 
	 * @throws Exception
	 */
	public static long getClusterSeminarQuota(Context ctx, Date startdate, Date enddate) throws Exception
	{
		long result = 0;
		String datecombinations = " ( date_begin >= ? and date_end <= ?) "+
				" or (date_begin <= ? and date_end >= ? ) "+
				" or (date_begin <= ? and date_end >= ? ) "+
				" or (date_begin <= ? and date_end >= ? ) ";

		// Sums the concurrent-user quota limits of the license folders of seminars whose live
		// sessions or events overlap the window.
		String sql = " select sum(limit) as totalquotaload from pps_acl_quotas WITH (NOLOCK) quotas, "+
					" (select folder_id from pps_scos a WITH (NOLOCK) where a.sco_id in "+ 
					"  (SELECT source_sco_id "+ 
					"  from pps_scos s WITH (NOLOCK) "+ 
					"  where (s.type=? or s.type=? ) "+ 
					"  and  "+
					"  ( "+datecombinations+" ) "+     
					" 	    and s.disabled is NULL "+     
					" 	     "+   
					" 	   ) " +  
					" ) seminars "+   
					" where quotas.acl_id = seminars.folder_id "+
					" and quota_id = "+AclQuota.TYPE_CONCURRENT_USER_PER_MEETING;
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1,Sco.TYPE_SEMINAR_SESSION);
		ps.setLong(2,Sco.TYPE_EVENT);
		ps.setDate(3,startdate);
		ps.setDate(4,enddate);
		ps.setDate(5,startdate);
		ps.setDate(6,startdate);
		ps.setDate(7,enddate);
		ps.setDate(8,enddate);
		ps.setDate(9,startdate);
		ps.setDate(10,enddate);
		try
		{
			Row row = ps.getRow();
			long tmp = row.getLong("totalquotaload");
			result += tmp;
		} catch (Exception e)
		{
			// Any exception leaves the result at 0.
			e.getMessage();
		}
		return result;
	}// END getClusterSeminarQuota()

	// Data access methods for seminars, account seminar XML, email aliases, transcripts and poll questions.
    public static Rows getAllSeminarsInTimeframe(Context ctx, final long accountid, final Date startdate, final Date enddate) throws Exception {

        Rows result = null;
        // Seminars sit two levels under the seminar tree: tree, license folder, seminar; each row
        // carries its expected load and its license's quota.
        String fields = " a.sco_id as semid, a.account_id as accountid, a.folder_id as licenseid, a.name, a.url_path, a.date_begin, a.date_end, b.value as expectedload, c.limit as quota ";
        String datecombinations = " ( a.date_begin >= ? and a.date_end <= ?)  or (a.date_begin <= ? and a.date_end >= ? )  or (a.date_begin <= ? and a.date_end >= ? )  or (a.date_begin <= ? and a.date_end >= ? ) ";
        int paramCount = 1;
        String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
        Statement ps1 = ctx.prepareStatement(fieldsql);
        ps1.setString(paramCount, FieldName.AF_SEMINAR_EXPECTED_LOAD);
        long field_id = 0;
        try {
            Row row = ps1.getRow();
            field_id = row.getLong("field-id");
        }
        catch (Exception e) {
            throw e;
        }
        String sql;
        Statement ps;
        // accountid above 0 limits the tree to that account; 0 or less spans all accounts and
        // drops the account placeholder.
        if (accountid > 0) {
            sql = "select " + fields + " from pps_scos a WITH (NOLOCK), pps_acl_fields b WITH (NOLOCK), pps_acl_quotas c WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where t.name='"
                    + "{tree-type-seminars}" + "' " + "and s.sco_id = t.tree_id and account_id=? )  "
                    + ")  "
                    + "and ( "
                    + datecombinations
                    + " )  and disabled is NULL "
                    + " and (b.acl_id=a.sco_id and b.field_id = " + field_id + ")"
                    + " and (c.acl_id = a.folder_id and c.quota_id= " + AclQuota.TYPE_CONCURRENT_USER_PER_MEETING + ")";
            ps = ctx.prepareStatement(sql);
            paramCount = 1;

            ps.setLong(paramCount++, accountid);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            result = ps.getRows();
        }
        else {

            sql = "select " + fields + " from pps_scos a WITH (NOLOCK), pps_acl_fields b WITH (NOLOCK), pps_acl_quotas c WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where t.name='"
                    + "{tree-type-seminars}" + "' " + "and s.sco_id = t.tree_id )  "
                    + ")  "
                    + "and ( "
                    + datecombinations
                    + " )  and disabled is NULL "
                    + " and (b.acl_id=a.sco_id and b.field_id = " + field_id + ")"
                    + " and (c.acl_id = a.folder_id and c.quota_id=19)";
            ps = ctx.prepareStatement(sql);
            paramCount = 1;
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            result = ps.getRows();
        }
        return result;
    }

    /**
     * @param accountMap     account map from ac-id to account xml
     * @param accountLicMap  account to license map to store it from one account to all license ids in it.
     * @param licMap         license map from license id to license xml
     * @param seminarsMap    license to all seminars xml map.
     * @return the combined xml of all accounts, licenses and seminars.
     */
    private static String prepareAllSeminarXML(Map<String, String> accountMap, Map<String, List<String>> accountLicMap, Map<String, String> licMap, Map<String, List<String>> seminarsMap) {

        // Nests the XML: each account's opening tag, then each of its licenses' opening tag, its
        // seminar entries and '</semlicense>', and '</account>' last. Only the closing tags are
        // added here; seminar entries are self-closing.
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = accountMap.keySet().iterator();
        while (iter.hasNext()) {
            String accountId = iter.next();
            String accountxml = accountMap.get(accountId);
            builder.append(accountxml + "\n");
            List<String> licids = accountLicMap.get(accountId);
            if (licids != null) {

                for (int i = 0; i < licids.size(); i++) {

                    String licxml = licMap.get(licids.get(i));
                    builder.append(licxml + "\n");
                    List<String> seminars = seminarsMap.get(licids.get(i));
                    if (seminars != null) {
                        for (int j = 0; j < seminars.size(); j++) {
                            builder.append(seminars.get(j));
                        }

                    }

                    builder.append("</semlicense>\n");
                }

            }

            builder.append("</account>\n");
        }

        return builder.toString();
    }

    /**
     * query for all the seminars in a time frame in a account -- all the seminar licenses and all the seminars per each license.
     *
     * @param ctx current Context
     * @return the xml of all the accounts having seminar license and its related information.
     * @throws Exception
     */

    public static String getAllAccountSeminarsInTimeframe(Context ctx, long accountid, Date startdate, Date enddate) throws Exception {

        String result = null;
        Map<String, String> accountMap = new HashMap<String, String>();
        // Dates are formatted with the pattern 'EEE MMM d hh:mm:ss a yyyy' in the context's time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d hh:mm:ss a yyyy");
        simpleDateFormat.setTimeZone(ctx.getTimezone());
        String sql = "select account_id as accountid, name, domain_name as domainname from pps_accounts WITH (NOLOCK) where account_id=?";
        Statement ps = ctx.prepareStatement(sql);
        ps.setLong(1, accountid);
        Row accountRow = ps.getRow();
        long account_id = accountRow.getLong("accountid");
        // Opening account tag, closed later by prepareAllSeminarXML.
        String accountxml = "<account  actid=\"" + accountRow.getLong("accountid") + "\"  name=\"" + accountRow.getString("name") + "\"" + " domain=\""
                + accountRow.getString("domainname") + "\"  >";
        accountMap.put("" + account_id, accountxml);

        Map<String, String> licenseMap = new HashMap<String, String>();
        Map<String, List<String>> accountlicMap = new HashMap<String, List<String>>();

        // Licenses: live scos under the account's seminar tree folders that have a quota of type
        // 19.
        sql = "select s.sco_id as licid, s.account_id as acctid, s.name, q.date_begin, q.date_end, q.limit from pps_scos s WITH (NOLOCK), pps_acl_quotas q WITH (NOLOCK) where "
                + "sco_id in  ( select sco_id from pps_scos WITH (NOLOCK) where folder_id"
                + " in  (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}'"
                + " and s.account_id=? ))"
                + " and s.sco_id=q.acl_id and q.quota_id=19"
                + " and disabled IS NULL";
        ps = ctx.prepareStatement(sql);
        ps.setLong(1, accountid);
        Rows licensrows = ps.getRows();
        Iterator<Row> iter = licensrows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            long licid = row.getLong("licid");
            long acctid = row.getLong("acctid");
            String licname = row.getString("name");

            Date sDate = row.getDate("date-begin", ctx.getTimezone());
            String stdate = (sDate != null) ? simpleDateFormat.format(sDate) : "";
            Date eDate = row.getDate("date-end", ctx.getTimezone());
            String endate = (eDate != null) ? simpleDateFormat.format(eDate) : "";
            long limit = row.getLong("limit");
            String licxml = "<semlicense  licid=\"" + licid + "\" accountid=\"" + acctid + "\" name=\"" + licname + "\" startdate=\"" + ((stdate != null) ? stdate : "")
                    + "\" enddate=\"" + ((endate != null) ? endate : "") + "\" limit=\"" + limit + "\" >";
            licenseMap.put("" + licid, licxml);

            // Groups license ids by account id for prepareAllSeminarXML.
            List<String> licensids = accountlicMap.get("" + acctid);
            if (licensids == null) {
                licensids = new ArrayList<String>();
                licensids.add("" + licid);
                accountlicMap.put("" + acctid, licensids);
            }
            else {
                licensids.add("" + licid);
            }
        }
// get the expected load of the seminars
        String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
        Statement ps1 = ctx.prepareStatement(fieldsql);
        int paramCount = 1;
        ps1.setString(paramCount, FieldName.AF_SEMINAR_EXPECTED_LOAD);
        long field_id = 0;
        try {
            Row row = ps1.getRow();
            field_id = row.getLong("field-id");
        }
        catch (Exception e) {

            field_id = 311; // fallback field id
        }

        Map<String, String> semLoadMap = new HashMap<String, String>();

        // Loads keyed by seminar id, only for seminars that lie entirely inside the window.
        sql = " select acl_id as semid, value from pps_acl_fields where acl_id in " + " (" + "  select sco_id from pps_scos WITH (NOLOCK) where folder_id " + "in  " + "(select sco_id from pps_scos WITH (NOLOCK) "
                + "where folder_id " + "in " + " (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}' "
                + "and s.account_id=? )) " + " and date_begin >=? and date_end <=? ) " + "and field_id=? ";
        ps = ctx.prepareStatement(sql);
        paramCount = 1;
        ps.setLong(paramCount++, accountid);
        ps.setDate(paramCount++, startdate);
        ps.setDate(paramCount++, enddate);
        ps.setLong(paramCount++, field_id);
        Rows aclrows = ps.getRows();
        iter = aclrows.iterator();

        while (iter.hasNext()) {
            Row row = iter.next();
            long semid = row.getLong("semid");
            String val = row.getString("value");
            semLoadMap.put("" + semid, val);

        }

        Map<String, List<String>> seminarsMap = new HashMap<String, List<String>>();
        // Seminars inside the window or overlapping it, since the second test is begin <= end and
        // end >= start.
        sql = " SELECT sco_id as semid, account_id," + " folder_id" + " as semlicid, name, url_path, date_begin, date_end " + " "
                + " from pps_scos WITH (NOLOCK) where folder_id in " + "  (select sco_id from pps_scos WITH (NOLOCK) " + "where folder_id in "
                + " (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}'"
                + " and s.account_id=? " + " ))"
                + "  and (( date_begin >= ? " + " and date_end <= ? ) " + " or ( date_begin <=? and date_end >= ? ))" + "and disabled IS NULL";

        ps = ctx.prepareStatement(sql);
        ps.setLong(1, accountid);
        ps.setDate(2, startdate);
        ps.setDate(3, enddate);
        ps.setDate(4, enddate);
        ps.setDate(5, startdate);
        Rows semrows = ps.getRows();
        iter = semrows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            long semid = row.getLong("semid");
            long account = row.getLong("account-id");
            String seminarname = row.getString("name");
            long semlicid = row.getLong("semlicid");
            Date sDate = row.getDate("date-begin", ctx.getTimezone());
            String stdate = (sDate != null) ? simpleDateFormat.format(sDate) : "";
            Date eDate = row.getDate("date-end", ctx.getTimezone());
            String endate = (eDate != null) ? simpleDateFormat.format(eDate) : "";
            String seminarxml = "<seminar  semid=\"" + semid + "\" accountid=\"" + account + "\" name=\"" + escapeSeminarName(seminarname) + "\" startdate=\"" + stdate + "\""
                    + " enddate=\"" + endate + "\"";
            // The expected-load attribute is written only when a load was found.
            String load = semLoadMap.get("" + semid);
            if (load != null) {
                seminarxml += " expected-load=\"" + load + "\"";

            }
            seminarxml += " />";

            List<String> semxmls = seminarsMap.get(String.valueOf(semlicid));
            if (semxmls == null) {
                semxmls = new ArrayList<String>();
                semxmls.add(seminarxml);
                seminarsMap.put("" + semlicid, semxmls);
            }
            else {
                semxmls.add(seminarxml);
            }

        }

        result = ScoDAL.prepareAllSeminarXML(accountMap, accountlicMap, licenseMap, seminarsMap);

        return result;
    }

    /**
     * Escapes apostrophe, quote and angle brackets for use in an XML attribute: 'A<B' becomes
     * 'A&lt;B'; null stays null.
     */
    private static String escapeSeminarName(final String str) {

        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int strLength = str.length();
        for (int strIdx = 0; strIdx < strLength; strIdx++) {
            char ch = str.charAt(strIdx);
            if (ch == '\'') {
                sb.append("&apos;");
            }
            else if (ch == '"') {
                sb.append("&quot;");
            }
            else if (ch == '<') {
                sb.append("&lt;");
            }
            else if (ch == '>') {
                sb.append("&gt;");
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static boolean isTrackingEnabled(Context ctx, Id scoId) throws Exception {
        // True when the sco's current content asset (type 0) has an interaction of type 14.
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 * FROM pps_scos sco, pps_sco_assets sa,pps_asset_interactions ai WHERE sco.sco_id=? AND sco.sco_id = sa.sco_id AND sco.version = sa.version AND ai.asset_id = sa.asset_id AND sa.asset_type = 0 AND ai.interaction_type="
                        + "14 ");
        ps.setId(1, scoId);

        try {
            ps.getRow().getId(Sco.ID);
        }
        catch (StatusException.NoData e) {
            return false;
        }

        return true;
    }

    public static String getCampaignId(Context ctx, Id sco) throws Exception {
        // The user's latest response to such an interaction on the sco; '' when there is none.
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 td.response FROM pps_scos sco, pps_sco_assets sa, pps_asset_interactions ai, pps_transcript_details td, pps_transcripts t WHERE "
                        + "sco.sco_id = sa.sco_id AND sco.version = sa.version AND sa.asset_id = ai.asset_id AND sa.asset_type = 0 AND ai.interaction_type="
                        + "14"
                        + " AND ai.interaction_id =  td.interaction_id AND td.transcript_id = t.transcript_id AND t.principal_id = ? AND sco.sco_id = ? ORDER BY td.date_created DESC");
        ps.setId(1, ctx.getUser());
        ps.setId(2, sco);
        try {
            return ps.getRow().getString("response");
        }
        catch (StatusException.NoData nd) {
            return "";
        }
    }
    
    

    public static Rows getEmailAliases(Context ctx, List<Row> emailAliasGroupList, Filter filter) throws Exception {
        // Build an IN list with one placeholder per group
        StringBuffer queryString = new StringBuffer(
                "SELECT alias.* FROM pps_email_aliases alias, pps_email_alias_groups grp WHERE alias.disabled IS NULL AND alias.group_id = grp.group_id AND grp.group_id IN( ");
        for (int i = 0; i < emailAliasGroupList.size(); i++) {
            queryString.append(" ?,");
        }
        // The trailing comma becomes ')': three groups give 'IN(  ?, ?, ?)'.
        queryString.setCharAt(queryString.length() - 1, ')');

        Statement ps = ctx.prepareStatement(queryString.toString(), filter);
        for (int i = 0; i < emailAliasGroupList.size(); i++) {
            Row emailAliasGroupInfo = emailAliasGroupList.get(i);
            ps.setId(i + 1, emailAliasGroupInfo.getId(EmailAliasGroup.GROUP_ID));
        }

        return ps.getRows();
    }

    public static Row getEmailDetail(Context ctx, Id actionId) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT d.*, a.* FROM pps_email_details d, pps_email_aliases a WHERE d.email_alias_id = a.email_alias_id AND a.disabled IS NULL AND d.action_id = ?");
        ps.setId(1, actionId);
        return ps.getRow();
    }

    public static Rows getRegistrationQuestionResponses(Context ctx, Id scoId) throws Exception {            
        // Counts each response value per question over finished and in-progress transcripts, for
        // true/false, choice and checkbox questions of any asset version.
        Statement ps = ctx
                .prepareStatement("SELECT interaction_id, response,  COUNT(response) as num_selected FROM (SELECT ai.interaction_id, ti.response, ai.interaction_type FROM  "
                        + "pps_transcripts tr, pps_transcript_details ti, pps_asset_interactions ai, pps_sco_assets sa WHERE sa.sco_id = ? AND sa.asset_id = ai.asset_id AND ai.interaction_type IN (? ,?, ?) AND tr.sco_id= ? AND tr.status IN ('P', 'F', 'C', 'I') AND tr.transcript_id = ti.transcript_id AND ti.interaction_id = ai.interaction_id ) t  GROUP BY interaction_id, response ");

        int paramIndex = 0;
        ps.setId(++paramIndex, scoId);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_TRUE_FALSE);
        
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHOICE);
        
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHECKBOX);
        
        ps.setId(++paramIndex, scoId);
        
        return ps.getRows();
    }

    /**
     * Finds the meeting of the current session whose source sco is the given folder.
     * @param ctx
     * @param folderId
     * @return the meeting id, or null if there is none
     * @throws Exception
     */
    public static Id getOriginalMeeting(Context ctx, Id folderId) throws Exception {
        Id meetingid = null;
        // A sco sourced from folderId on which the current session has a transcript not in status
        // 'C'; null when there is none.
        Statement ps = ctx
                .prepareStatement("select ps.sco_id as scoid, ps.source_sco_id as sourceid from pps_scos ps WITH (NOLOCK), pps_transcripts pst WITH (NOLOCK) "
                        + " where ps.sco_id= pst.sco_id and pst.status"
                        + "!='C' and pst.session_id=? and ps.source_sco_id=?");
        ps.setId(1, ctx.getSession());
        ps.setId(2, folderId);
        try {
            Row row = ps.getRow();
            meetingid = row.getId("scoid");

        }
        catch (StatusException.NoData data) {
        }
        return meetingid;
    }

    public static Row getEmailAlias(Context ctx, Id groupId, String name, String email) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM PPS_EMAIL_ALIASES WHERE group_id = ? " + " AND name = ? AND email = ?");
        int index = 1;
        ps.setId(index++, groupId);
        ps.setString(index++, name);
        ps.setString(index++, email);
        return ps.getRow();
    }

    public static boolean hasReviewTranscript(Context ctx, Id sco) throws Exception {
        // Status 'R' is the value invalidateConflictingTrans writes.
        String sql = "select transcript_id from pps_transcripts WITH (NOLOCK) where sco_id = ? and "
                + "principal_id = ? and status = 'R'";
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, sco);
        ps.setId(2, ctx.getUser());
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static Row getWebappBannerForSco(Context ctx, Id sco) throws Exception {
        // Query to get the custom webapp banner of the sco's account
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 s1.* FROM pps_scos s1 WHERE s1.account_id in (SELECT s2.account_id FROM pps_scos s2 WHERE s2.sco_id=?) AND s1.name = '"
                        + "{custom-webapp-banner}" + "' AND (s1.disabled is null OR s1.disabled > GETUTCDATE())");
        ps.setId(1, sco);
        Row row = ps.getRow();

        return row;
        
    }
    
    /**
     * Get the responses list in pps_asset_responses.
     * 
     * @param ctx
     * @param req
     * @param eventSco
     * @return
     * @throws Exception
     */
    public static Rows getAllPossiblePollResponses(Context ctx, ActionRequest req, Row eventSco) throws Exception {
        // Lists the possible responses of the sco's choice, multiple-answer and open-ended
        // interactions.
        String sql = "SELECT ai.INTERACTION_ID, " + " R.RESPONSE," + " R.DESCRIPTION"
                + " FROM PPS_ASSET_INTERACTIONS AS ai , PPS_SCO_INTERACTIONS as s," + " PPS_ASSET_RESPONSES AS r" + " WHERE " + " s."
                + "sco_id = ?" + " and " + "s.INTERACTION_ID = " + "ai.INTERACTION_ID and ai."
                + "interaction_id = r.interaction_id and ai.interaction_type in (?,?,?) ";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, eventSco.getId(Sco.ID));
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHOICE);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_MULTIPLE_ANSWER);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }

    
    public static Rows getPollCount(Context ctx, ActionRequest req, Row eventSco) throws Exception {
        // Lists the sco's choice, multiple-answer and open-ended interactions by display_seq; no
        // count is computed.
        String sql = "SELECT ai.INTERACTION_ID, " + "ai.INTERACTION_TYPE, "
                + "ai.DISPLAY_SEQ, " + "ai.DESCRIPTION"
                + " FROM PPS_ASSET_INTERACTIONS AS ai , PPS_SCO_INTERACTIONS as s " + "WHERE" + " s.SCO_ID = ? AND s."
                + "INTERACTION_ID = " + "ai.INTERACTION_ID AND ai.INTERACTION_TYPE"
                + " IN (?, ?,?) order by ai.DISPLAY_SEQ asc";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, eventSco.getId(Sco.ID));
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHOICE);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_MULTIPLE_ANSWER);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }

    public static Rows getRegistartionQuestionCount(Context ctx, ActionRequest req, Row eventSco) throws Exception {
        // The derived table groups links by sco and asset, so every asset the sco ever used
        // appears once, with all its interactions.
        String sql = "SELECT ai.INTERACTION_ID, " + "ai.SOURCE_INTERACTION_ID,"
                + "ai.ASSET_ID," + " ai.NAME," + " ai.INTERACTION_TYPE," + " ai.DISPLAY_SEQ,"
                + " ai.DESCRIPTION" + " FROM PPS_ASSET_INTERACTIONS AS ai ,"
                + " PPS_SCOS as s, (SELECT MAX(VERSION) as Version, SCO_ID, ASSET_ID FROM PPS_SCO_ASSETS GROUP BY SCO_ID, ASSET_ID) AS sa" + " WHERE " + " s.SCO_ID"
                + " = ? AND sa.SCO_ID = " + "s.SCO_ID "
                + " AND " + "ai.ASSET_ID = sa.ASSET_ID"
                + " order by ai.DISPLAY_SEQ asc";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, eventSco.getId(Sco.ID));
              
        return ps.getRows();
    }
	
	/**
	 * Used for generating reports. Gets sco info
	 */
	public static Row getReportScoViews(Context ctx, ActionRequest req, Sco sco) throws Exception {
		// One row with the sco's view count over finished and in-progress transcripts and its
		// latest transcript date.
		Statement ps = ctx.prepareStatement("SELECT * from ( " +
				"    SELECT " +
				"         scos.sco_id, " +
				"         scos.name AS name, " +
				"         scos.type AS type, " +
				"         CASE type WHEN -1 THEN 1 ELSE 0 END AS is_folder, " +
				"           (SELECT count(*) " +
				"          FROM pps_transcripts " +
				"          WHERE sco_id = scos.sco_id AND status IN ('P', 'F', 'C', 'I')) AS views, " +
				"        (SELECT max(date_created) " +
				"          FROM pps_transcripts " +
				"          WHERE sco_id = scos.sco_id) AS last_viewed_date " +
				"    FROM " +
				"         pps_scos scos " +
				"    WHERE " +
				"         scos.sco_id = ? " +
				"         AND scos.disabled IS NULL ) t where 1 = 1 ", new Filter(req));
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRow();
	}
	/**
	 * Used for generating reports. Gets views only
	 */
	public static Rows getReportScoViewsOnly(Context ctx, ActionRequest req, Sco sco) throws Exception {
		// Groups by exact creation time and principal, so each distinct timestamp forms its own
		// row.
		Statement ps = ctx.prepareStatement("SELECT * FROM ( " +
				"  SELECT principal_id, date_created, count(*) AS views " +
				"    FROM pps_transcripts " +
				"    WHERE sco_id = ? " +
				"    AND status IN ('P', 'F', 'C', 'I') " +
				"   GROUP BY date_created, principal_id " +
				") t WHERE 1 = 1 ", new Filter(req));
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRows();
	}
	/**
	 * Used for migrating the sco profile
	 * Gets list of scos affected
	 */
	public static Rows getScoProfileRowsForMigration(Context ctx, String className) throws Exception {
		// Scos whose field 75 value contains className anywhere.
		Statement ps = ctx.prepareStatement(" SELECT S.SCO_ID FROM PPS_ACL_FIELDS F, PPS_SCOS S " +
				" WHERE F.ACL_ID = S.SCO_ID AND F.FIELD_ID = 75 AND S.DISABLED IS NULL " + 
				"   AND F.VALUE LIKE ?");
		ps.setString(1, "%" + className + "%");
		return ps.getRows();
	}
	
	/**
	 * Builds, but does not run, a query of principal ids around EventDAL's user list.
	 */
	public static StringBuilder getUsersInEvent(Row scoInfo, boolean idsOnly) throws Exception {		
		StringBuilder leadQuery = new StringBuilder();
		leadQuery.append("SELECT PRINCIPAL_ID FROM ( " + EventDAL.getListOfUsersQuery(scoInfo.getString(Sco.ID), true, idsOnly) + ") as PRINCIPAL_INFO ");
		return leadQuery;
	}
	
	public static StringBuilder getQuestionStartQuery() throws Exception {	
		StringBuilder leadQuery = new StringBuilder();
		// Opening fragment; the caller writes the CASE condition and then appends
		// getQuestionEndPartQuery.
		leadQuery.append("SELECT PRINCIPAL_ID FROM ( SELECT  ALL_RESPONSES.PRINCIPAL_ID, CASE WHEN ( ");
		return leadQuery;
	}
	
	public static StringBuilder getQuestionEndPartQuery(Row scoInfo, List<Long> interactionIds) throws Exception {	
		
		StringBuilder leadQuery = new StringBuilder();
		
		// Takes each principal's latest response per interaction (responseVersion 1), from the sco
		// or its source, and keeps principals whose CASE condition marks them as leads.
		leadQuery.append(") THEN 1 ELSE 0 END as IS_LEAD FROM ( " +
			"SELECT t.PRINCIPAL_ID, ai.INTERACTION_ID, ai.INTERACTION_TYPE, td.RESPONSE , ROW_NUMBER() OVER(PARTITION BY "  +
			" t.PRINCIPAL_ID, td.INTERACTION_ID order by td.DATE_CREATED desc) as responseVersion "  +
			"FROM  PPS_TRANSCRIPTS AS t , PPS_SCOS as s, PPS_TRANSCRIPT_DETAILS as td , PPS_ASSET_INTERACTIONS ai, "  + 
			"PPS_SCO_ASSETS as sa  " +
			"WHERE s.SCO_ID = " + scoInfo.getString(Sco.ID) + " " + 
			"AND t.SCO_ID  in (s.SOURCE_SCO_ID, s.SCO_ID) " +
			"AND t.TRANSCRIPT_ID = td.TRANSCRIPT_ID  " + 
			"AND sa.sco_id in (s.SOURCE_SCO_ID, s.SCO_ID) " + 
			"AND ai.asset_id = sa.asset_id " +
			"AND ( ai.source_INTERACTION_ID = td.INTERACTION_ID " + 
			"OR ( td.INTERACTION_ID = ai.INTERACTION_ID AND ai.source_INTERACTION_ID IS NULL)) ");	
		
		// Interaction ids are written into the SQL: [5, 9] gives 'IN (5, 9)'; an empty list adds
		// no condition.
		if(!interactionIds.isEmpty()) {
			leadQuery.append("AND ai.INTERACTION_ID IN (");
			int interactionIdIndex = 0;
			for(Long interactionId : interactionIds) {
				leadQuery.append(interactionId);
				interactionIdIndex++;
				
				if(interactionIdIndex < interactionIds.size())
					leadQuery.append(", ");
			}
			leadQuery.append(")");
		}
		
		leadQuery.append(") as ALL_RESPONSES " + 
			" WHERE (ALL_RESPONSES.responseVersion =1  or ALL_RESPONSES.responseVersion  is null) " + 
			"GROUP BY ALL_RESPONSES.PRINCIPAL_ID ) questions_lead_table where questions_lead_table.is_lead =1 ");
		
		return leadQuery;
	}

	public static Row getLeadsCount(Context ctx, String leadQuery) throws Exception {
		StringBuilder leadCountQuery = new StringBuilder();
		// Wraps any lead query to count its rows.
		leadCountQuery.append("select count(*) as leadcount from ( " + leadQuery + " ) as qualifiedLeadsList");
		Statement ps = ctx.prepareStatement(leadCountQuery.toString(), null);
		return ps.getRow();
	}

	public static Rows getLeadsCampaign(Context ctx, Row scoInfo,
			String leadQuery) throws Exception {
		StringBuilder leadCampaignQuery = new StringBuilder();
		// LEFT JOIN keeps leads without a campaign, grouped under a NULL campaign_id.
		leadCampaignQuery.append("select campaign_id, count(*) as leadcount from ( " + leadQuery + " ) as leadReport " + 
								 "left join ( " + getCampaignQuery(scoInfo) + " )  as campaignReport " + 
								 "on leadReport.principal_id = campaignReport.principal_id group by campaign_id");
		Statement ps = ctx.prepareStatement(leadCampaignQuery.toString(), null);
		return ps.getRows();
	}

	public static Rows findLeads(Context ctx, String leadQuery) throws Exception {	
		Statement ps = ctx.prepareStatement(leadQuery, null);
		return ps.getRows();
	}

	public static StringBuilder getCampaignQuery(Row scoInfo) throws Exception {
		StringBuilder query = new StringBuilder();
		// Each principal's latest response to the type-14 interaction of the sco's current content
		// asset.
		query.append("select principal_id, response as campaign_id from ( " 
				+ "SELECT td.response, t.principal_id, ROW_NUMBER() OVER(PARTITION BY  "
				+ "t.PRINCIPAL_ID  order by td.DATE_CREATED desc) as responseVersion " 
				+ "FROM pps_scos sco, pps_sco_assets sa, pps_asset_interactions ai,"  
				+ "pps_transcript_details td, pps_transcripts t " 
				+ "WHERE sco.sco_id = sa.sco_id " 
				+ "AND sco.version = sa.version " 
				+ "AND sa.asset_id = ai.asset_id " 
				+ "AND sa.asset_type = 0 " 
				+ "AND ai.interaction_type=14 " 
				+ "AND ai.interaction_id =  td.interaction_id " 
				+ "AND td.transcript_id = t.transcript_id " 
				+ "AND t.SCO_ID = sco.SCO_ID " 
				+ "AND sco.sco_id = " +  scoInfo.getString(Sco.ID) + " ) as ALL_RESPONSES  "
				+ "WHERE (ALL_RESPONSES.responseVersion =1  or ALL_RESPONSES.responseVersion  is null)");
		return query;
	}
	
	public static StringBuilder getDurationQuery(Row scoInfo, int minDuration) throws Exception {	
		StringBuilder leadQuery = new StringBuilder();
		// minDuration is in minutes and compared as seconds: 5 gives duration > 300.
		leadQuery.append("SELECT PRINCIPAL_ID FROM ( " + EventDAL.getDurationQuery(scoInfo.getString(Sco.ID)) + ") as PRINCIPAL_DURATION " +
		"WHERE PRINCIPAL_DURATION.duration > " + minDuration*60 + " ");
		return leadQuery;
	}
	
	/**
	 * gets sessions of the given seminar, with their expected load and participant counts
	 */
	public static Rows getSeminarSessions(Context ctx, Id seminarId, Filter filter) throws Exception {
		
		// find seminar event_load field id
		String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
		Statement ps1 = ctx.prepareStatement(fieldsql);
		ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		long field_id = 0;
		try {
			Row row = ps1.getRow();
			field_id = row.getLong("field-id");
		}
		catch(Exception e) {
			// hopefully we never reach in this section
			// hardcoded value is used to execute the query to find the number rather than failing
			field_id = 311;
		}
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT s.*");
		// duration is the session length in whole minutes.
		sql.append(", (select DATEDIFF(minute, s.date_begin, s.date_end)) AS duration ");
		sql.append(", t_source_name.seminar_name ");
		sql.append(", t_expected_load.expectedload ");
		sql.append(", t_participants_guests.participants as guests ");
		sql.append(", t_participants_users.participants AS users ");
		sql.append(", t_participants_guests.participants + t_participants_users.participants AS participants ");

		sql.append("FROM pps_Scos s WITH (NOLOCK) ");

		sql.append("OUTER APPLY (");
		sql.append("   SELECT TOP 1 value AS expectedload FROM pps_acl_fields af WITH (NOLOCK) WHERE s.sco_id = af.acl_id AND field_id = ?");
		sql.append(") t_expected_load ");
		sql.append("OUTER APPLY (");
		sql.append("   SELECT TOP 1 name AS seminar_name FROM pps_scos s_src WITH (NOLOCK) WHERE s.source_sco_id = s_src.sco_id");
		sql.append(") t_source_name ");
		sql.append("OUTER APPLY (");
			// Registered users count once each by user id and guests once per session; both count
			// transcripts of the session's source seminar that overlap the session window.
			sql.append("   SELECT COUNT(DISTINCT us.user_id) AS participants FROM pps_transcripts t WITH (NOLOCK) ");
			sql.append("      JOIN pps_user_sessions us ON t.session_id = us.session_id AND us.user_id IS NOT NULL ");
			sql.append("      WHERE t.sco_id = s.source_sco_id ");
			sql.append("         AND t.status IN ('C', 'P', 'F', 'I') ");
			sql.append("\t\t AND t.date_created <= s.date_end ");
			sql.append("\t\t AND ISNULL(t.date_closed, us.disabled) > s.date_begin ");
		sql.append(") t_participants_users ");
		sql.append("OUTER APPLY (");
			sql.append("   SELECT COUNT(DISTINCT us.session_id) AS participants FROM pps_transcripts t WITH (NOLOCK) ");
			sql.append("      JOIN pps_user_sessions us ON t.session_id = us.session_id AND us.user_id IS NULL ");
			sql.append("      WHERE t.sco_id = s.source_sco_id ");
			sql.append("         AND t.status IN ('C', 'P', 'F', 'I') ");
			sql.append("\t\t AND t.date_created <= s.date_end ");
			sql.append("\t\t AND ISNULL(t.date_closed, us.disabled) >= s.date_begin ");
		sql.append(") t_participants_guests ");

		sql.append("WHERE s.source_sco_id = ? AND s.[disabled] IS NULL ");
		
		Statement ps = ctx.prepareStatement(sql.toString(), filter);
		// The field id is parameter 1 because the expected-load OUTER APPLY comes before the
		// WHERE.
		ps.setLong(1, field_id);
		ps.setId(2, seminarId);
		Rows rows = ps.getRows();
		return rows;
	}
	
	/**
	 * counts the sessions of each seminar in the given seminar license; one row per seminar
	 * with "scoid" and "count".
	 */
	public static LinkedList<Row> getSeminarSessionCounts(Context ctx, Id seminarLicenseId) throws Exception {
		LinkedList<Row> dest = new LinkedList<Row>();
		// LEFT JOIN gives one row per session, or one row with a NULL session for a seminar
		// without any.
		String sql = "SELECT A.SCO_ID AS SEMINARID, P.SCO_ID AS SESSIONID, P.NAME, P.TYPE FROM PPS_SCOS A WITH (NOLOCK) "
			+ "  LEFT OUTER JOIN PPS_SCOS P WITH (NOLOCK) ON "
			+" A.SCO_ID=P.FOLDER_ID "
			+" WHERE A.FOLDER_ID=? AND  "
			+" (P.TYPE= ? OR P.TYPE IS NULL) "
			+" AND P.DISABLED IS NULL ";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setId(1, seminarLicenseId);
		ps.setLong(2, Sco.TYPE_SEMINAR_SESSION);
		Rows rows = ps.getRows();
		Iterator<Row> iter = rows.iterator();
		Map<String,Long> sessionCounts = new HashMap<String, Long>();
		while(iter.hasNext()){
			Row row = iter.next();
			String sessionId = row.getString("sessionid");
			long seminarId = row.getLong("seminarid");
			Long count = sessionCounts.get(""+seminarId);
			// A seminar's first row starts its count at 0 or 1 and each later row adds 1: two
			// sessions give 2, none gives 0.
			if(count == null){
				if(sessionId == null){
					count = new Long(0);
				}else{
					count = new Long(1);
				}
			}else{
				count = count.longValue()+1;
			}
			sessionCounts.put(""+seminarId,count);
		}
		Iterator<String> countIter = sessionCounts.keySet().iterator();
		while(countIter.hasNext()){
			String key = countIter.next();
			Long value = sessionCounts.get(key);
			if(value!=null){
				// Counts are stored as strings under 'scoid' and 'count'.
				Row row = Row.emptyRow();
				row.set("scoid", ""+key);
				row.set("count", ""+value);
				dest.add(row);
			}
		}
		
		return dest;
	}
	
	/**
	 * finds all seminar sessions that are part of given seminar license and are within a given timeframe.
	 * if there are no sessions then empty rows object is returned. in other words, dont read for null.
	 */
	public static Rows findAllSeminarSessionsInLicenseWithinTimeframe(Context ctx, Id seminarLicId, Date startdate, Date enddate, boolean excludeCanceledEvents) throws Exception {
		
		StringBuilder sql = new StringBuilder();
		
		// Distinct source scos of the account's live sessions and events that overlap the window:
		// begin before end and end after start.
		sql.append("SELECT DISTINCT SOURCE_SCO_ID FROM PPS_SCOS with (nolock) ");
		sql.append(" WHERE ACCOUNT_ID = ? ");
		sql.append(" AND DISABLED IS NULL ");
		sql.append(" AND SOURCE_SCO_ID IS NOT NULL ");
		sql.append(" AND TYPE IN (?, ?) ");
		sql.append(" AND DATE_BEGIN < ? AND DATE_END > ? ");
		
		Statement ps = ctx.prepareStatement(sql.toString());
		int index = 1;
		ps.setId(index++, ctx.getAccount());
		ps.setLong(index++, Sco.TYPE_SEMINAR_SESSION);
		ps.setLong(index++, Sco.TYPE_EVENT);
		ps.setDate(index++, enddate);
		ps.setDate(index++, startdate);
		Rows sourceScos = ps.getRows();
		if(sourceScos.rowCount() == 0) {
			return Rows.getRows(Collections.EMPTY_LIST);
		}
		List<Long> scoIdsList = new ArrayList<Long>();
		Iterator<Row> iter = sourceScos.iterator();
		while (iter.hasNext()) {
			scoIdsList.add(iter.next().getLong(Sco.SOURCE_ID));
		}
		
		//Extracting the source room IDs from above extracted source sco IDs
		ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
		aReq.set("filter-type", Sco.TYPE_MEETING);
		Filter filter = new Filter(aReq);
		// Keeps only the license's descendants among those source ids; their ids become the rooms.
		Rows rows = getExpandedContents(ctx, seminarLicId, filter, scoIdsList, false);
		if(rows.rowCount() == 0) {
			return Rows.getRows(Collections.EMPTY_LIST);
		}
		
		List<Id> seminarRoomIds = new ArrayList<Id>();
		Iterator<Row> iterator = rows.iterator();
		while(iterator.hasNext()) {
			seminarRoomIds.add(iterator.next().getId(Sco.ID));
		}
		
		return findSessionsAndEventsForLicenseAndSourceScoWithinTimeframe(ctx, Collections.<Id>emptyList(), seminarRoomIds, startdate, enddate, excludeCanceledEvents);
	}
	
	/**
	 * Gets the sessions and events within the timeframe. At least one of licenseIds and
	 * sourceScoIds must be non-empty.
	 */
	private static Rows findSessionsAndEventsForLicenseAndSourceScoWithinTimeframe(Context ctx,
			List<Id> licenseIds, List<Id> sourceScoIds, 
			Date beginDate, Date endDate, boolean excludeCanceledEvents) throws Exception {
		
		boolean licenseIdsCondition = !CollectionUtils.isEmpty(licenseIds);
		boolean sourceScoIdsCondition = !CollectionUtils.isEmpty(sourceScoIds);
		
		// At least one list must be non-empty, otherwise IllegalStateException.
		if (!licenseIdsCondition && !sourceScoIdsCondition) {
			throw new IllegalStateException("At least one of licenseId and sourceScoId should be provided.");
		}
	

		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT ");
		sql.append(" sco.SCO_ID, sco.ACCOUNT_ID, sco.FOLDER_ID,");
		sql.append(" sco.NAME, sco.URL_PATH, sco.SOURCE_SCO_ID,");
		sql.append(" sco.DATE_BEGIN, sco.DATE_END, sco.TYPE ");
		sql.append(" FROM PPS_SCOS sco WITH (NOLOCK)");
		if (excludeCanceledEvents) {
			sql.append(" LEFT JOIN PPS_EVENT_DETAILS ed WITH (NOLOCK) ON sco.SCO_ID = ed.EVENT_ID ");
		}
		
		sql.append(" WHERE");

		sql.append("(");
		if (sourceScoIdsCondition) {
			// StringUtils.repeat gives '?,?,?' for three ids.
			sql.append(" sco.SOURCE_SCO_ID IN (").append(StringUtils.repeat("?", ",", sourceScoIds.size())).append(")");
		}

		if (sourceScoIdsCondition && licenseIdsCondition) {
			sql.append(" OR  ");
		}

		sql.append(")");
		
		sql.append(" AND (sco.DATE_BEGIN < ? and sco.DATE_END > ? ) ");
		sql.append(" AND (sco.TYPE IN (?,?)) ");
		sql.append(" AND DISABLED is NULL ");
		
		if (excludeCanceledEvents) {
			sql.append(" AND (ed.EVENT_ID IS NULL OR ed.EVENT_STATUS = ?) ");
		}
		
		Statement ps = ctx.prepareStatement(sql.toString());
		
		int index = 1;
		
		if (sourceScoIdsCondition) {
			 for (Id id: sourceScoIds) {
				 ps.setId(index++, id);
			 }
		}
		
		if (licenseIdsCondition) {
			for (Id id: licenseIds) {
				 ps.setId(index++, id); 
			}
		}
		
		// End is bound before start to match 'DATE_BEGIN < end and DATE_END > start'.
		ps.setDate(index++, endDate);
		ps.setDate(index++, beginDate);
		ps.setLong(index++, Sco.TYPE_EVENT);
		ps.setLong(index++, Sco.TYPE_SEMINAR_SESSION);

		if (excludeCanceledEvents) {
			// With excludeCanceledEvents, events without details or with the not-cancelled status
			// remain.
			ps.setLong(index++, EventDetail.EVENT_STATUS_NOT_CANCELLED);
		}
		
		return ps.getRows();
	}

	/**
	 * Gets the summed expected load of the seminar sessions and events within the timeframe
	 * whose expected load is greater than loadvalue.
	 */
	public static long getTotalSeminarSessionsLoad(Context ctx, Date startdate, Date enddate, int loadvalue) throws Exception{
		long result = 0;
		
		// find seminar event_load field id
		String fieldsql = "select field_id from pps_field_names where xml_name=?";
		Statement ps1 = ctx.prepareStatement(fieldsql);
		ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		long field_id = 0;
		try {
			Row row = ps1.getRow();
			field_id = row.getLong("field-id");
		}
		catch(Exception e) {
			// hopefully we'll never reach in this section
			// hardcoded value is used to execute the query to find the number rather than failing
			field_id = 311;
		}
		
		// Same four overlap tests as getClusterSeminarLoad, summing loads above loadvalue.
		String sql = "select sum( cast(paf.value as int)) as totalseminarload from pps_acl_fields paf WITH (NOLOCK) where paf.acl_id in "
			+" ( select sco_id from pps_scos p WITH (NOLOCK) where (p.type=? or p.type= ?) and (p.disabled is null) "
			+"\tand ( ( p.date_begin >= ? and p.date_end <=  ? ) "
			+"\t\t\t or (p.date_begin <= ? and p.date_end >= ?  ) "
			+"\t\t\t or (p.date_begin <= ? and p.date_end >= ?  ) "
			+"\t\t\t or (p.date_begin <= ? and p.date_end >= ?  )  ) and paf.field_id=? and (paf.value is not null) and (cast(paf.value as int)>?)) ";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, Sco.TYPE_EVENT);
		ps.setLong(2, Sco.TYPE_SEMINAR_SESSION);
		ps.setDate(3, startdate);
		ps.setDate(4, enddate);
		ps.setDate(5, startdate);
		ps.setDate(6, startdate);
		ps.setDate(7, enddate);
		ps.setDate(8, enddate);
		ps.setDate(9, startdate);
		ps.setDate(10, enddate);
		ps.setLong(11, field_id);
		ps.setLong(12, loadvalue);

		try {
			Row row = ps.getRow();
			long tmp = row.getLong("totalseminarload");
			result += tmp;
		}
		catch(Exception e) {
			e.getMessage();
		}
		return result;
	}
	
	/**
	 * Gets the summed quota limit of the seminar licenses that have sessions or events
	 * within the timeframe.
	 */
	public static long getSeminarSessionsLoad(Context ctx, Date startdate, Date enddate) throws Exception{
		long result = 0;
		// Sums quota type 19 limits above the configured violation threshold for licenses whose
		// seminars have overlapping sessions or events.
		String sql = "select sum(limit) as totalquotaload from pps_acl_quotas WITH (NOLOCK)  where acl_id in"
			+" (  select folder_id from pps_scos WITH (NOLOCK)  where sco_id in"
			+" (  select source_sco_id from pps_scos WITH (NOLOCK)  where (" 
			+"(type= ? or type = ?) and ( "
			+" ( date_begin >= ? and date_end <= ?) "
			+" or (date_begin <= ? and date_end >= ? ) "
			+" or (date_begin <= ? and date_end >= ? ) "
			+" or (date_begin <= ? and date_end >= ? ) ) "
			+" and disabled is null ) "
			+" ) and disabled is null ) "
			+" and quota_id = 19 and limit > ? ";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, Sco.TYPE_EVENT);
		ps.setLong(2, Sco.TYPE_SEMINAR_SESSION);
		ps.setDate(3, startdate);
		ps.setDate(4, enddate);
		ps.setDate(5, startdate);
		ps.setDate(6, startdate);
		ps.setDate(7, enddate);
		ps.setDate(8, enddate);
		ps.setDate(9, startdate);
		ps.setDate(10, enddate);
		ps.setLong(11, ConfigProperty.quotaValueSemLicenseViolationThreshold);

		try {
			Row row = ps.getRow();
			long tmp = row.getLong("totalquotaload");
			result += tmp;
		}
		catch(Exception e) {
			e.getMessage();
		}
		return result;
	}

	/*
	 * Database access for SCOs and related seminar, license and transcript data.
	 */

		
	public static Row getAssociatedSeminarSessionForSeminar(Context ctx, Id seminarId, Date startDate, long seminarLaunchBuffer) throws Exception 
		{
			Row result = null;
				 
		      	try{

		      		// The buffer is in seconds: 300 moves the begin test 5 minutes later, so a
		      		// session starting up to 5 minutes after startDate still matches while it has
		      		// not ended before startDate.
		      		Date buffedStartDate = new Date(startDate.getTime() + (seminarLaunchBuffer * 1000));
		      		String sql = 
		      				"select a.sco_id , a.account_id , a.folder_id, a.name, a.url_path, a.date_begin, a.date_end from pps_scos a WITH (NOLOCK) where a.source_sco_id = ? "
		    		        + " and (a.type = ? or a.type=?) "
		    		        + " and ( a.date_begin <= ? and ? <= a.date_end ) "
		    		        + " and disabled is NULL ";
		    		
		    		Statement ps = ctx.prepareStatement(sql);
		    		ps.setId(1, seminarId);
		    		ps.setLong(2, Sco.TYPE_EVENT );
		    		ps.setLong(3, Sco.TYPE_SEMINAR_SESSION );
		    		ps.setDate(4, buffedStartDate);
		    		ps.setDate(5, startDate);

		    		// Any failure, including no row, leaves the result null.
		    		result = ps.getRow();
		    	}catch(Exception e){
		    		// nothing to do here.. Results will be null. 
		    	}
		    return result;
		}
		
	
		
		public static Row getAccountDetails(Context ctx, long accountid) throws Exception 
		{
			String sql = "select account_id as accountid, name, domain_name as domainname from pps_accounts WITH (NOLOCK) "
				       + "where account_id=?";
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, accountid);
		    return ps.getRow();
		}
		
		public static Rows getLicenseForAccount(Context ctx, long accountid) throws Exception 
		{
			
		    // Licenses under the seminar tree with a concurrent-user or named-webinar quota; a
		    // license with both yields two rows.
		    String sql = "select s.sco_id as licid, s.account_id as acctid, s.name, q.date_begin, q.date_end, q.limit, q.quota_id from pps_scos s WITH (NOLOCK) , "
		               + "pps_acl_quotas q WITH (NOLOCK) "
		               + "where sco_id in "
		               + " ( select sco_id from pps_scos WITH (NOLOCK) "
		               + "where folder_id in "
		               + " (select sco_id from pps_scos s WITH (NOLOCK) , pps_trees t WITH (NOLOCK) "
		               + " where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}' and s.account_id=?"
		               + " )"
		               + ") and s.sco_id=q.acl_id and (q.quota_id=? or q.quota_id=?) and disabled IS NULL order by licid asc";		 
			
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, accountid);
			ps.setLong(2, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
			ps.setLong(3, AclQuota.TYPE_NAMED_WEBINAR);			
		    return ps.getRows();
		}
		
		public static Rows findAllSeminarsWithinTimeFrame(Context ctx, long accountid) throws Exception 
		{
		    // Returns all live seminars of the account; no dates are involved.
		    String sql = " SELECT sco_id as semid, account_id, folder_id as semlicid, name, url_path, date_begin, date_end  " +
		    		     "from pps_scos WITH (NOLOCK) where folder_id in  " + 
		    		     " (select sco_id from pps_scos WITH (NOLOCK) where folder_id in " + 
		    		     " (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK)"+
		    		     " where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}' and s.account_id=? " +
		    		     " )" +
		    		     ")and disabled IS NULL";		 
			
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, accountid);			
			
			return ps.getRows();
		}
		
		public static Rows findAllSessionsWithinTimeFrame(Context ctx, long accountid, Date startDate, Date endDate,  int loadvalue, boolean excludeCanceledEvents) throws Exception 
		{
			// Look up the field id of the expected-load field
			String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
			Statement ps1  = ctx.prepareStatement(fieldsql);
			ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
			
			long field_id = 0;
			
	        try
	        {
	        	Row row = ps1.getRow();
	        	field_id = row.getLong("field-id");
	        }catch(Exception e){
	        	// fall back to the default field id
	        	field_id=311L;
	        }
	        
			StringBuilder query = new StringBuilder();
			query.append("SELECT p.sco_id as sessionid, p.account_id, p.SOURCE_SCO_ID as semid, p.name, p.url_path, p.date_begin, ");
			query.append(" p.date_end, p.type as session_type, p.date_modified, cast(paf.value as int) as expload  from pps_scos p WITH (NOLOCK) ");

                        if(excludeCanceledEvents){
                         query.append("LEFT JOIN pps_event_details ed on p.sco_id = ed.event_id");
                        } 
			query.append(", pps_acl_fields paf WITH (NOLOCK) where ( ");
			// accountid 0 or less covers all accounts and shifts every later placeholder down by
			// one.
			if(accountid > 0){ 
				query.append(" p.account_id=? and ");
			}			
			// Sessions inside the window or overlapping it.
			query.append(" (( date_begin >= ? "); 
			query.append(" and date_end <= ? ) " );
			query.append(" or ( date_begin <= ?"); 
			query.append(" and date_end >= ? )) " );
			query.append(" and (type =? or type=? ) ");
			query.append(" and disabled IS NULL ) ");
			query.append(" and (paf.acl_id = p.sco_id ");
			query.append(" and field_id=?");
			query.append(" and value is not null ");
			// loadvalue above 0 is written into the SQL as a literal.
			if(loadvalue > 0){
				query.append(" and cast(paf.value as int) > " + loadvalue);
			}
                        if(excludeCanceledEvents){
                          query.append(" and (ed.EVENT_ID IS NULL or ed.EVENT_STATUS = ?)");
                        }
			query.append(" ) ");
			
			Statement ps = ctx.prepareStatement(query.toString());  
			 
			
			if(accountid > 0){ 
				ps.setLong(1, accountid);
				ps.setDate(2, startDate);
				ps.setDate(3, endDate);
				ps.setDate(4, endDate);
				ps.setDate(5, startDate);
				ps.setLong(6, Sco.TYPE_EVENT);
				ps.setLong(7, Sco.TYPE_SEMINAR_SESSION);
				ps.setLong(8, field_id);
                                if(excludeCanceledEvents){
                                   ps.setLong(9, EventDetail.EVENT_STATUS_NOT_CANCELLED);
                                }
			}else{
				ps.setDate(1, startDate);
				ps.setDate(2, endDate);
				ps.setDate(3, endDate);
				ps.setDate(4, startDate);
				ps.setLong(5, Sco.TYPE_EVENT);
				ps.setLong(6, Sco.TYPE_SEMINAR_SESSION);
				ps.setLong(7, field_id);
                                if(excludeCanceledEvents){
                                   ps.setLong(8, EventDetail.EVENT_STATUS_NOT_CANCELLED);
                                }
			}
			return ps.getRows();
		}
		/**
		 * - Get the list of people who actually attended the sessions (count them )
		 * 
		* - Status is C, P, F or I: date_created <= session end and ISNULL(date_closed, date_created+sessionSeconds) >= session start  
		* 
		* @param ctx
		* @param seminarId the session
		 * @param sessionBegin 
		 * @param sessionEnd 
		* @return participants
		* @throws Exception
		*/
		
		public static long getConcludedSeminarSessionParticipants(Context ctx, Id seminarId,  Date sessionBegin, Date sessionEnd) throws Exception{
			long participants = 0;
			
			// Users count by principal id and guests by negated session id, so both fit one
			// distinct count.
			StringBuffer sqlStrBfr = new StringBuffer("select count(DISTINCT ISNULL(pts.principal_id, -pts.session_id)) as participants ");
			sqlStrBfr.append("from pps_transcripts pts WITH (NOLOCK) ");
			sqlStrBfr.append("where pts.sco_id = ? ");
			sqlStrBfr.append("  and pts.asset_id is not NULL ");
			sqlStrBfr.append("  and pts.status in ('C', 'P', 'F', 'I') ");
			sqlStrBfr.append("  and pts.date_created <= ? ");
			sqlStrBfr.append("  and ISNULL(pts.date_closed, DATEADD(SECOND, ?, pts.date_created)) >= ? ");
			Statement ps = ctx.prepareStatement(sqlStrBfr.toString());
			ps.setId(1, seminarId);
			ps.setDate(2, sessionEnd);
			// An open transcript is taken to last the session length: 10:00 to 11:30 gives 5400
			// seconds.
			long duration = (sessionEnd.getTime() - sessionBegin.getTime()) / 1000;
			ps.setLong(3, duration);
			ps.setDate(4, sessionBegin);
			participants = ps.getRow().getLong("participants");
				
			if (participants == 0)
					logger.info("No transcript records were found for seminar "  
								+ seminarId.getDatabaseId() 
								+ " between " + sessionBegin + " and " + sessionEnd);
			return participants;	
		}
		
		
		public static Rows getSeminarSessionAssetIds(Context ctx, Id seminarId,  Date sessionBegin, Date sessionEnd) throws Exception
		{
			// Assets of completed transcripts created within the session window.
			String sql = 
					"select distinct asset_id" + 
					" from pps_transcripts pts WITH (NOLOCK)" + 
					" where pts.sco_id=?" + 
					" and (pts.date_created between ? and ?)" + 
					" and pts.status='C' ";
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1,seminarId);
			ps.setDate(2, sessionBegin);
			ps.setDate(3, sessionEnd);			
			return ps.getRows();
			
		}
		
		/** 
		 * get the next session 
		 * @param ctx
		 * @param seminarId Seminar ID
		 * @param startTime Session Start Time
		 * @param sessionId Current session ID
		 * @return the next session, or null
		 */
		public static Row getNextSeminarEventSession(Context ctx, Id seminarId, Date startTime, String sessionId) {
			Row row = null;

			// Earliest live session or event of the seminar starting at or after startTime,
			// optionally excluding sessionId; errors are logged and give null.
			String sql = "select top (1) * from pps_scos p WITH (NOLOCK)" 
					+ " where p.source_sco_id=?"
					+ " and  (p.Type = ? or p.type= ? ) "
					+ " and p.disabled IS NULL" 
					+ " and p.date_begin>= ?" 
					+ (!TextUtil.isBlankOrNull(sessionId) ? " and sco_id != ?" : "") // if current is not passed, then it will fetch current or it's upcoming		
					+ " order by p.date_begin asc ";

			try {

				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, seminarId);
				ps.setLong(2, Sco.TYPE_EVENT);
				ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4, startTime);
				if (!TextUtil.isBlankOrNull(sessionId)) {
					// sessionId is bound as a number through setLong.
					ps.setLong(5, sessionId);
				}
				row = ps.getRow();

			} catch (Exception e) {
				logger.info("getNextSeminarEventSession: error " + e.getMessage());
			}
			return row;

		}
		
		/**
		 * get the next large 'event' session.
		 * @param ctx
		 * @param seminarId
		 * @param startTime
		 * @return the next large session, or null
		 */
		public static Row getNextUpcomingLargeSeminarEventSession(Context ctx, Id seminarId, Date startTime) {
			Row row = null;
			// Joins the session's acl fields and keeps sessions where one of them holds a numeric
			// value of at least 600.
			String sql = "select top (1) * from pps_scos p WITH (NOLOCK), pps_acl_fields paf WITH (NOLOCK)" 
					+ " where p.source_sco_id=?"
					+ " and  (p.Type = ? or p.type= ? ) " 			
					+ " and p.disabled IS NULL"
					+ " and p.date_begin>= ?"		
					+ " and (p.sco_id=paf.acl_id and cast(paf.value as int) >=600)"	// only sessions whose field value is at least 600
					+ " order by p.date_begin asc ";
			
			try {
	
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, seminarId);
				ps.setLong(2, Sco.TYPE_EVENT);
				ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4, startTime);		
				
				row = ps.getRow();	
	
			} catch (Exception e) {
				logger.info("getNextSeminarEventSession: error " + e.getMessage());	
			}
	
			return row;			
	
		}
		
		/**
		 * This is to get an ongoing or the next upcoming session,
		 * with its value of field 311.
		 * @param ctx
		 * @param seminarId
		 * @param startTime
		 * @return the session, or null
		 */
		public static Row getOngoingOrUpcommingSession(Context ctx, Id seminarId, Date startTime) {
			Row row = null;
	
			// DATE_END >= startTime also finds a session already running; ordering by end time
			// returns the one ending first.
			String sql = " select top 1 p.SCO_ID ,paf.VALUE from pps_scos p WITH (NOLOCK) "
					+" LEFT OUTER JOIN pps_acl_fields paf WITH (NOLOCK) on p.SCO_ID=paf.ACL_ID and paf.FIELD_ID=311 " 
					+" where p.source_sco_id=?"
					+" and (p.type = ? or p.type= ? )"  
					+ " and p.disabled IS NULL" 
					+ " and p.DATE_END >= ?"
					+ " order by p.DATE_END asc ";
			
			try {
	
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, seminarId);
				ps.setLong(2, Sco.TYPE_EVENT);
				ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4, startTime);
				row = ps.getRow();
	
			} catch (Exception e) {
				logger.info("getNextOngoingOrUpcommingSession: error ", e);
			}
			
			return row;		
	
		}
		
		
		/** 
		 * @param ctx
		 * @param seminarId
		 * @param startTime
		 * @return the previous session, or null
		 */
		
		public static Row getPreviousSeminarEventSession(Context ctx, Id seminarId, Date startTime){
			
			Row row=null;
			// Latest live session or event that ended by startTime.
			String sql="select top (1) * from pps_scos p WITH (NOLOCK) where p.source_sco_id=? and  (p.Type = ? or p.type= ? ) " 					
					+" and p.disabled IS NULL and p.date_end <= ? order by p.date_begin desc ";
			
			try{
				
				Statement ps=ctx.prepareStatement(sql);
				ps.setId(1,seminarId);
				ps.setLong(2,Sco.TYPE_EVENT);
				ps.setLong(3,Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4,startTime);
				row=ps.getRow();
				
				
			}catch(Exception e){
				logger.info("getPreviousSeminarEventSession: error " + e.getMessage());
			}
			return row;
			
		}

		
			
		public static Row getNextSeminarLicenseEventSession(Context ctx, Id licenseId, int minOffset, Id seminarSessionId) throws Exception {
			Row row = null;
			
	        // The minute offset from now is written into the SQL; seminars are type 3, icon 3
	        // children of the license.
	        String sql = "select top 1 * from PPS_SCOS WITH (NOLOCK) where SOURCE_SCO_ID in ( "
	        	+ "select sco_id from PPS_SCOS S WITH (NOLOCK) where FOLDER_ID = ? "
	        	+ "and S.DISABLED IS NULL AND S.TYPE = 3 AND S.ICON = 3) "
	        	+ "and (TYPE = ? or TYPE = ?) "
	        	+ "and DISABLED IS NULL "
	        	+ "and DATE_BEGIN >= DATEADD(mi, " + minOffset + ", GETUTCDATE()) " 
	        	+ (seminarSessionId != null ? "and SCO_ID != ? " : "") 
	        	+ "order by DATE_BEGIN ASC"; 
	        	
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1, licenseId);
			ps.setLong(2, Sco.TYPE_EVENT);
			ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
			if (seminarSessionId != null) {
				ps.setId(4, seminarSessionId);
			}		
			
	        try
	        {
	        	// Any failure, including no row, leaves the result null.
	        	row = ps.getRow();		
	        }catch (Exception e) {
	        	// nothing to do here .. as it may throw exceptions
	        }
	        
			return row;	
			
		}

		
		public static long getSeminarSessionExtensionCount(Context ctx, Id sessionId)throws Exception{
			
			long result=0;
			
			// Falls back to field id 331 when the lookup fails.
			String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
			Statement ps1  = ctx.prepareStatement(fieldsql);
			ps1.setString(1, FieldName.AF_SEMINAR_EXTENSION_COUNT);
			
			long field_id = 0;
			try{
				Row row = ps1.getRow();
	        	field_id = row.getLong("field-id");
			}catch(Exception e ){
				field_id=331L;
			} 
			
			String sql="select cast(pps_acl_fields.value as int) as count from pps_acl_fields where acl_id =? and field_id=? ";
			Statement ps =ctx.prepareStatement(sql);
			ps.setId(1,sessionId);
			ps.setLong(2,field_id);
			// Any failure reading the count leaves 0.
			try{
				Row row = ps.getRow();
				result=row.getLong("count");
			}catch(Exception e){
				//do nothing
			}
			
			
			return result;
			
		}
		/**
		 * Checks the permission on user level:
		 * whether the user, through any of its groups, has Host
		 * permission on any item in the license folder.
		 * @param ctx
		 * @param licenseId
		 * @return true if such a permission exists
		 */
		public static boolean isUserMeetingHostUnderLicense(Context ctx, Id licenseId){
			boolean ret= false;
			
			try{
				// A row means true; no row or any other error means false, logged at info.
				String sql = " select TOP 1 * from pps_acl_entries pae WITH (NOLOCK) "
					        + " where pae.acl_id in ( select sco_id from pps_scos WITH (NOLOCK) where folder_id=  ?) "
					        + " and pae.principal_id in  (select GROUP_ID from pps_group_member_rollup pgmr WITH (NOLOCK) where pgmr.principal_id=?) "
					        + " and pae.permission_id=? ";
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, licenseId);
				ps.setId(2, ctx.getUser());
				ps.setLong(3, AclEntry.HOST);
							
				ps.getRow();
				ret=true;
			}catch (Exception e) {
				logger.info("Seminars not found with host permission for user message: " + e.getMessage());
			}
			
			return ret;
			
			
		}
		
		
		


		public static Boolean hasUserCreatedMeetings(Context ctx, Boolean includeDeleted) throws Exception {
				
			// Any meeting-icon sco owned by the user in the account; TOP 1 keeps the count at 0 or
			// 1.
			String sql = "SELECT TOP 1 a.sco_id, a.name, a.url_path FROM pps_scos a INNER JOIN pps_acls b ON a.sco_id=b.acl_id WHERE "
					+ "b.owner_principal_id=? AND a.icon = ? AND a.account_id = ? " 
					+ (includeDeleted ? "" : " AND disabled is NULL");   
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1, ctx.getUser());
			ps.setLong(2,Sco.ICON_MEETING ); 
			ps.setId(3, ctx.getAccount());
			return (ps.getRows().rowCount() > 0) ;
	}

		/**
		 * Sets the url_path of the given sco.
		 * @param ctx
		 * @param id
		 * @param urlPath
		 * @throws Exception
		 */
		public static void updateScoURL(Context ctx, Id id, String urlPath) throws Exception {
			String sql = " UPDATE pps_scos SET url_path=? WHERE sco_id=?"; 
			Statement ps = ctx.prepareStatement(sql);
			ps.setString(1, urlPath);
			ps.setId(2, id);
			ps.executeUpdate();
		};

		public static boolean hasRoomRecordings(Context ctx, Id roomScoId) throws Exception
		{
			Rows roomRecordings = getRoomRecordings(ctx, roomScoId, true);
			boolean result = (roomRecordings.rowCount() > 0);
			return result;
		}
		
		
		
		
		public static Rows getRoomRecordings(Context ctx, Id roomScoId)  throws Exception {
			return getRoomRecordings(ctx, roomScoId, false);
		}
		
		private static Rows getRoomRecordings(Context ctx, Id roomScoId, boolean getAnySco)  throws Exception{
			
			// %s becomes 'TOP 1' for the existence check and is empty otherwise.
			String sqlPattern = "SELECT %s SCO_ID FROM PPS_SCOS WHERE FOLDER_ID=? AND ICON IN (?, ?) AND DISABLED IS NULL";
			
			String sqlTop = (getAnySco ? "TOP 1" : "");
			String sql= String.format(sqlPattern, sqlTop);
			
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1, roomScoId);
			ps.setLong(2, Sco.ICON_ARCHIVE);
			ps.setLong(3, Sco.ICON_MP4_ARCHIVE);
			return ps.getRows();
		}

		/**
		 * To check if the tree is  VC or meeting or training
		 * @param ctx
		 * @param sco
		 * @return the tree type, or null if none is found
		 * @throws Exception
		 */
		public static String getTreeTypeOfSco(Context ctx, Id sco) throws Exception {
			// Reads a tree among the sco's ancestors; no tree means null.
			Statement ps = ctx.prepareStatement("SELECT top 1 * FROM pps_trees WITH (NOLOCK) WHERE tree_id IN     (SELECT parent_acl_id      " + 
											    "FROM pps_acl_rollup WITH (NOLOCK)      WHERE acl_id = ?) ");
			ps.setId(1, sco);
			try{
			return ps.getRow().getString(Tree.TYPE);
			}catch(StatusException.NoData e){
				return null;
			}
		}
		
		public static Row getScoByNameAndFolder(Context ctx, String name, Id folderSco) throws Exception {
		    String sql = "SELECT *"
		              + " FROM PPS_SCOS "
		              + " WHERE FOLDER_ID = ? "
		              + " AND NAME = ? AND DISABLED IS NULL";

		    Statement ps = ctx.prepareStatement(sql);
		    ps.setId(1, folderSco);
		    ps.setString(2, name);
		    return ps.getRow();
		}
		
		public static Row getNamedVCLicenseSco(Context ctx, Id account)
				throws Exception {
			// The account's course tree is read first; the license is a child of it with the named
			// VC type and icon.
			Row tree = getTreeByType(ctx, Tree.TYPE_COURSE, account);
			String sql = "SELECT * FROM PPS_SCOS WITH (NOLOCK)" + 
						 " WHERE ACCOUNT_ID = ? AND "
						 + "FOLDER_ID="
						 + " ? AND "
						 + "TYPE=? AND "
						 + "ICON=?";
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1,account);
			ps.setId(2, tree.getId(Tree.ID));
			ps.setLong(3,Sco.TYPE_NAMEVC_LICENSE);
			ps.setLong(4,Sco.ICON_NAMEDVC_LICENSE);
			return ps.getRow();
		}

		
		public static Row getNamedVCLicenseQuota(Context ctx, Id account)
				throws Exception {
			Row tree = getTreeByType(ctx, Tree.TYPE_COURSE, account);
			String sql = "SELECT * FROM PPS_ACL_QUOTAS WITH (NOLOCK) WHERE ACL_ID IN "
						 + "(SELECT SCO_ID FROM PPS_SCOS WITH (NOLOCK) "
						 + "WHERE ACCOUNT_ID = ? AND "
						 + "FOLDER_ID="
						 + " ? AND "
						 + "TYPE=? AND "
						 + "ICON=? "
						 + "AND DISABLED IS NULL)";
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1,account);
			ps.setId(2, tree.getId(Tree.ID));
			ps.setLong(3,Sco.TYPE_NAMEVC_LICENSE);
			ps.setLong(4,Sco.ICON_NAMEDVC_LICENSE);
			return ps.getRow();
		}

		public static Row getNamedVirtualClassroomInfo(Context ctx, Id roomId) {
			Row result = null;
			// Any failure, including no row, gives null.
			try {
				String sql = "SELECT * FROM PPS_NAMEDVC_ROOMS WITH (NOLOCK) "
						+ "WHERE ROOM_ID = ? ";
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, roomId);
				result = ps.getRow();
			} catch (Exception e) {
				//This is not an NVC room
			}
			return result;
		}

		
		public static Transcript getTranscriptById(Context ctx, Id transcriptId,
				boolean useCurrent) throws Exception {
			// Only open transcripts match; a closed one yields no row.
			Statement ps = ctx.prepareStatement("SELECT TOP 1 "
					+ ((useCurrent) ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar()) + " "
					+ ((useCurrent) ? "FROM pps_current_transcripts " : "FROM pps_transcripts ")
					+ "WHERE transcript_id = ? "
					+ "AND date_closed IS NULL " 
					+ "ORDER BY date_created DESC");
				ps.setId(1, transcriptId);
				return new Transcript(ps.getRow());
		}

		/**
		 * Get the owner principal id of the sco found by shortcut
		 * @param ctx
		 * @param sco
		 * @param accountId
		 * @return the owner principal id, or null if none is found
		 */
		public static Id getMyScoOwnerPrincipalId(Context ctx, Id sco, Id accountId) {
			Id result = null;
			// Any failure, including no owner, gives null, logged at debug.
			try {
				Row principal = getScoOwnerByShortcut(ctx, sco);
				result = principal.getId(Principal.ID);
			} catch (Exception e) {
				logger.debug("Not my virtual classroom/meeting " + e.getMessage());
			}
			return result;
		
		}
		
		public static Row getNamedWebinarLicenseAllocation(Context ctx, Id principalId) {
			Row result = null;
			try {
				String sql = "select * from PPS_NAMED_WEBINAR_LICENSE_ALLOCATION WITH (NOLOCK) where PRINCIPAL_ID=?";
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, principalId);
				result = ps.getRow();
			} catch (Exception e) {
				logger.debug("No entry in Named Webinar License Allocation exists " + e.getMessage());
			}
			return result;
				
		}

    /*Get a fields list of a webinar license id
     *
     */
    public static Row getUserWebinarLicenseAllocation(Context ctx, Id accountId, Id principalId) throws Exception {
        // disabled falls back to the allocation group's disabled value.
        String sql = "SELECT s.sco_id,(CASE WHEN w.disabled IS NOT NULL THEN w.disabled " +
                "\t   ELSE(SELECT g.disabled FROM pps_principals g WHERE g.principal_id = w.group_id)" +
                "\t   END) disabled, s.name, q.limit as quota " +
                "FROM pps_named_webinar_license_allocation w " +
                "LEFT JOIN pps_acl_quotas q" +
                "\tON q.acl_id = w.license_id " +
                "LEFT JOIN pps_scos s ON s.sco_id = w.license_id " +
                "WHERE s.account_id = ? AND w.principal_id = ? ";

        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, accountId);
        ps.setId(2, principalId);
        return ps.getRow();

    }

    /*Get an entry from the named webinar license allocation mapping personanlized grp and principal id
     *
     */
    public static Id getNamedWebinarLicenseGroupId(Context ctx, Id licenseId) {
        Id result = null;
        // Any failure, including no allocation, gives null.
        try {
            Statement ps;
            String sql = "select * from PPS_NAMED_WEBINAR_LICENSE_ALLOCATION WITH (NOLOCK) where LICENSE_ID=?";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, licenseId);
            result = ps.getRow().getId(NamedWebinarLicenseAllocation.GROUP_ID);
        } catch (Exception e) {
            logger.debug("No entry in Named Webinar License Allocation exists " + e.getMessage());
        }
        return result;
    }

    /*Retrieve the webinar license id
     *
     */
    public static Id getMyWebinarLicenseId(Context ctx, Id principalId) {
        Id result = null;
        // The group principal is fetched before the license is read; a failure there, as for a
        // missing allocation, gives null. The license is returned only when the allocation is not
        // disabled.
        try {
            Row row = getNamedWebinarLicenseAllocation(ctx,principalId);
            ctx.fetch(new Principal(row.getId(NamedWebinarLicenseAllocation.GROUP_ID)));
            if (row != null && row.getString(NamedWebinarLicenseAllocation.DISABLED) == null) {
                result = row.getId(NamedWebinarLicenseAllocation.LICENSE_ID);
            }
        } catch (Exception e) {
            logger.debug("No entry in Named Webinar License Allocation exists " + e.getMessage());
        }
        return result;
    }

    /*UnDelete an entry from the webinar  license Id
     *
     */
    public static int undeleteNamedWebinarLicenseAllocation(Context ctx, Id principalId, Id licenseId, Id groupId) throws Exception {
        // Reattaches the group and clears disabled; returns the number of rows changed.
        String sql = "update PPS_NAMED_WEBINAR_LICENSE_ALLOCATION set group_id=?, disabled=null where principal_id=? and license_id=? ";
        Statement ps = ctx.prepareStatement(sql);

        ps.setId(1, groupId);
        ps.setId(2, principalId);
        ps.setId(3, licenseId);

        return ps.executeUpdates();
    }
    /*Get a list of webinar licenses associated with a group
     *
     */
    public static Rows getAllNamedWebinarLicensesForGroup(Context ctx, Id groupId) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM PPS_NAMED_WEBINAR_LICENSE_ALLOCATION WHERE GROUP_ID=? AND DISABLED IS NULL");
        Statement ps;

        ps = ctx.prepareStatement(stringBuilder.toString());
        ps.setId(1, groupId);

        return ps.getRows();
    }
    /*Update the seminar expected load field for all the seminar sessions
     * given the folderId for seminar session
     */
    public static int updateSeminarSessionEventLoad(Context ctx, Id licenseId, long load) throws Exception {
        // Sets the load on every live session whose seminar lives in the license folder; only
        // existing field rows change.
        String sql ="update PPS_ACL_FIELDS set value = ? where FIELD_ID = ?  and ACL_ID in (select sco_id from PPS_SCOS where disabled is null and SOURCE_SCO_ID in  (select sco_id from pps_scos where folder_id = ? and DISABLED is null))" ;

        Statement ps = ctx.prepareStatement(sql);
        ps.setLong(1, load);
        ps.setLong(2, FieldName.AF_SEMINAR_EXPECTED_LOAD);
        ps.setId(3, licenseId);

        return ps.executeUpdates();
    }
    /*Check if this is a webinar license or not
     *
     */
    public static boolean isNamedWebinarLicense(Context ctx, Id scoId) {
        // Starts true and turns false on any failure, including no quota row.
        boolean result = true;
        try {
            Statement ps;
            String sql = "SELECT * FROM PPS_ACL_QUOTAS WITH (NOLOCK) WHERE ACL_ID = ? and QUOTA_ID=?";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, scoId);
            ps.setLong(2, AclQuota.TYPE_NAMED_WEBINAR);
            ps.getRow().getId(AclQuota.ID);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    /*Retrieves a list of webinar users with user id, account id
     *
     */
    public static Rows getNamedWebinarUsers(Context ctx, ActionRequest req) throws Exception {
        return getNamedWebinarUsers(ctx, req, null);
    }

    public static Rows getNamedWebinarUsers(Context ctx, ActionRequest req, Id accountId) throws Exception {

        // license_quota is 0 when the license sco or the allocation's group is disabled, otherwise
        // the quota limit.
        String sql = "select p.principal_id, s.account_id, s.sco_id, s.folder_id, s.name, s.type, s.icon, s.url_path, (case when s.disabled is not null then 0 when (select p1.disabled from pps_principals p1 where w.group_id = p1.principal_id ) is not null then 0 else q.limit end) as license_quota from pps_named_webinar_license_allocation w " +
                "WITH (NOLOCK)" +
                " left join pps_principals p on w.principal_id = p.principal_id left join pps_scos s on w.license_id = s.sco_id left join pps_acl_quotas q on w.license_id = q.acl_id where p.account_id = ? ";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        ps.setId(1,(accountId != null) ? accountId : ctx.getAccount() );
        return ps.getRows();
    }

    /**
     * Disable Webinar licence scos
     *
     * @param ctx
     * @param accountId
     * @return
     * @throws Exception
     */
    public static int disableWebinarLicenseScos(Context ctx, Id accountId) throws Exception {
        // License scos whose allocation is disabled are disabled in batches.
        String selectSql = "SELECT sco_id FROM pps_scos s JOIN pps_named_webinar_license_allocation w ON s.sco_id = w.license_id WHERE s.account_id=? AND w.disabled is not null";
        Statement psScoIds = ctx.prepareStatement(selectSql);
        psScoIds.setId(1, accountId);
        Rows scoIdRows = psScoIds.getRows();
        if (scoIdRows.rowCount() == 0) {
            return 0;
        }
        List<Id> scoInternalList = new ArrayList<>();
        int maxChunkSize = ConfigProperty.maxPsParameterCount;
        for (Row row : scoIdRows.toList()) {
            scoInternalList.add(row.getId(Sco.ID));
        }
        int result = 0;

        // Chunks of at most maxPsParameterCount ids: 4500 ids with a limit of 2000 run as 2000,
        // 2000 and 500.
        while (!scoInternalList.isEmpty()) {
            int chunkSize = Math.min(scoInternalList.size(), maxChunkSize);
            List<Id> scoIdsChunk = scoInternalList.subList(0, chunkSize);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("UPDATE pps_scos SET disabled = GETUTCDATE() WHERE sco_id IN (");
            for (int i = 0; i < scoIdsChunk.size(); i++) {
                stringBuilder.append(i == 0 ? "?" : ",?");
            }
            stringBuilder.append(") ");
            Statement ps = ctx.prepareStatement(stringBuilder.toString());
            int index = 1;
            for (Id scoId : scoIdsChunk) {
                ps.setId(index++, scoId);
            }
            int updatedScosCount = ps.executeUpdates();
            result += updatedScosCount;
            // Clearing the subList view removes the processed ids from the backing list.
            scoInternalList.subList(0, chunkSize).clear();
        }
        return result;
    }


    /*Retrieves a list of webinar licenses associated with a folder
     *
     */
    public static Rows getNamedWebinarLicenses(Context ctx, Id scoId) {
        Rows result = null;
        try {
            Statement ps;
            String sql = "select * from pps_scos s WITH (NOLOCK) where s.folder_id=?  " +
                    "and s.disabled is null and s.sco_id in  ( select acl_id from pps_acl_quotas WITH (NOLOCK) where quota_id=? ) ";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, scoId);
            ps.setLong(2, AclQuota.TYPE_NAMED_WEBINAR);

            result = ps.getRows();
        } catch (Exception e) {
            logger.debug("No webinar licenses found " + e.getMessage());
        }
        return result;
    }
    /*Check if the current user has a webinar license
     *
     */
    public static boolean isWebinarUser(Context ctx, Id principalId) {
        try {
            Statement ps;
            String sql = "select * from pps_named_webinar_license_allocation WITH (NOLOCK) where principal_id = ? and disabled is null ";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, principalId);
            ps.getRow();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /*Disable the session events which are in future for a seminar
     *
     */
    public static int disableFutureSeminarEventSessionsForSeminar(Context ctx, Id seminarId)
            throws Exception {

        // Sessions starting at least 1 minute from now.
        int minOffset = 1;
        String sql ="UPDATE PPS_SCOS set disabled=GETUTCDATE()  where (TYPE = ? or TYPE = ?)  and DISABLED is null  and DATE_BEGIN >= DATEADD(mi, "
                + minOffset + ", GETUTCDATE()) and SOURCE_SCO_ID = ?";

        Statement ps = ctx.prepareStatement(sql);
        ps.setLong(1, Sco.TYPE_SEMINAR_SESSION);
        ps.setLong(2, Sco.TYPE_EVENT);
        ps.setId(3, seminarId);

        return ps.executeUpdates();
    }

    // check if scoId is named webinar child of webinar content 'scoId' is from content sco
    public static boolean isNamedWebinarChild(Context ctx, Id scoId) throws Exception {
        // True when some allocation's license is an ancestor of the sco.
        String sql = "SELECT * FROM PPS_NAMED_WEBINAR_LICENSE_ALLOCATION as a left join PPS_ACL_ROLLUP as r on a.LICENSE_ID = r.PARENT_ACL_ID where r.ACL_ID = ? ";

        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, scoId);

        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

        return result;
    }

    public static void deleteScoShortcutByType(Context ctx, Id aclId, long type) throws Exception {
        Statement ps = ctx.prepareStatement("DELETE FROM PPS_SCO_SHORTCUTS WHERE acl_id = ? AND type = ? ");
        ps.setId(1, aclId);
        ps.setLong(2, type);

        ps.executeUpdates();
    }

    public static Rows getSessionEventsByScosAfterStartTime(Context ctx, List<Id> scoIdList, Date startTime) throws Exception {
        // An empty list returns empty rows without a query.
        if (scoIdList.isEmpty()) {
            return Rows.getRows(Collections.emptyList());
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * ");
        stringBuilder.append("FROM PPS_SCOS s WITH (NOLOCK)");
        stringBuilder.append("WHERE s.DISABLED is NULL AND s.DATE_BEGIN > ? AND s.SOURCE_SCO_ID IN (");
        for (int i = 0; i < scoIdList.size(); i++) {
            stringBuilder.append(i == 0 ? "?" : ",?");
        }
        stringBuilder.append(") ORDER BY DATE_BEGIN ");
        Statement ps = ctx.prepareStatement(stringBuilder.toString());
        // The date is parameter 1; the ids follow from 2.
        ps.setDate(1, startTime);
        int index = 2;
        for (Id scoId : scoIdList) {
            ps.setId(index++, scoId);
        }

        return ps.getRows();
    }

    public static Rows getPresentAndFutureEventsByScos(Context ctx, List<Id> scoIdList) throws Exception {
        if (scoIdList.isEmpty()) {
            return Rows.getRows(Collections.emptyList());
        }
        // Copies the list so chunk removal leaves the caller's list alone.
        List<Id> scoInternalList = new ArrayList<>(scoIdList);

        int maxChunkSize = ConfigProperty.maxPsParameterCount;

        List<Row> resultList = new ArrayList<>();

        while (!scoInternalList.isEmpty()) {
            int chunkSize = Math.min(scoInternalList.size(), maxChunkSize);
            List<Id> scoIdsChunk = scoInternalList.subList(0, chunkSize);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * ");
            stringBuilder.append("FROM PPS_SCOS s WITH (NOLOCK)");
            stringBuilder.append("WHERE s.DISABLED is NULL AND s.DATE_END > getutcdate() AND s.SOURCE_SCO_ID IN (");
            for (int i = 0; i < scoIdsChunk.size(); i++) {
                stringBuilder.append(i == 0 ? "?" : ",?");
            }
            stringBuilder.append(") ");
            Statement ps = ctx.prepareStatement(stringBuilder.toString());
            int index = 1;
            for (Id scoId : scoIdsChunk) {
                ps.setId(index++, scoId);
            }
            
            List<Row> resultListChunk = ps.getRows().toList();
            resultList.addAll(resultListChunk);
            scoInternalList.subList(0, chunkSize).clear();
        }
        
        Rows scoRows = DBRows.getRows(resultList);
        // Each chunk is queried separately, so the merged rows are sorted by begin date here.
        Rows result = scoRows.sort(Sco.comparatorByDateBegin());
        logger.info("Loaded " + resultList.size() + " SCOs");
        return result;
    }

    /**
     * Checks if an scoId is a customization sco
     * @param ctx
     * @param scoId
     * @return A boolean indicating if the scoId corresponds to a customization sco (true) or not (false).
     * @throws Exception
     */
    public static boolean isCustomizationSCO(Context ctx, Id scoId) throws Exception {
        String sql = "select sco_id from pps_scos WITH (NOLOCK) where sco_id = ? and type = ? and icon=?";
        sql = DB.getUtilityQueries().wrapWithExists(sql);

        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, scoId);
        ps.setLong(2, Sco.TYPE_CONTENT);
        ps.setLong(3, Sco.ICON_LOGOS);

        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

        return result;
    }

    /**
     * check value of the named vc license option in the account's acl fields
     *
     * @param ctx
     * @param accountId
     * @return
     */
    public static boolean isNamedVCLicenseEnabled(Context ctx, Id accountId) throws Exception {
        AclField field = new AclField(accountId);
        field.set(AclField.FIELD_ID, FieldName.AF_NAMED_VC_LICENSE_ENABLED);
        boolean namedVCLicenseOptionValue = false;
        // A missing field counts as false.
        try {
            namedVCLicenseOptionValue = ctx.fetch(field).getBoolean(AclField.VALUE);
        } catch (StatusException.NoData e)  {
            namedVCLicenseOptionValue = false;
        }
        return  namedVCLicenseOptionValue;
    }

    public static Row getIdentityTicketByTranscript(Context ctx, Id transcriptId) throws Exception {
        // Newest not-attempted ticket younger than oneTimeTokenValidityInMinutes: with 10, one
        // created in the last 10 minutes.
        Statement ps =  ctx.prepareStatement(
                "SELECT TOP 1 " + new IdentityTicket().getSelectStar() + "  FROM PPS_IDENTITY_TICKETS t " +
                        " WHERE t.transcript_id = ? AND t.status = 'N' AND date_created >= DATEADD(mi, "
                        + -ConfigProperty.oneTimeTokenValidityInMinutes + ", GETUTCDATE()) " +
                        " ORDER BY date_created DESC"
        );

        ps.setId(1, transcriptId);

        return ps.getRow();
    }

    // Inserts a new identity ticket unless a still valid, not attempted one exists for the transcript
    public static void addIdentityTicket(Context ctx, Id transcriptId, String token) throws Exception {
        StringBuilder insText = new StringBuilder();
        insText.append("INSERT INTO pps_identity_tickets (transcript_id, token, status, date_created) ");
        // INSERT ... SELECT with WHERE NOT EXISTS does the check and the insert in one statement.
        insText.append("SELECT TOP 1 ?, ?, ?, ? ");
        insText.append("WHERE NOT EXISTS(SELECT 1 FROM pps_identity_tickets it WHERE it.transcript_id = ? AND status = 'N' ");
        insText.append(" AND date_created >= DATEADD(mi, " + -ConfigProperty.oneTimeTokenValidityInMinutes + ", GETUTCDATE()) ");
        insText.append(")");
        Statement ps = ctx.prepareStatement(insText.toString());
        // Bind order: transcript, token, status, creation date, then the transcript again for the
        // NOT EXISTS.
        int index = 1;
        ps.setId(index++, transcriptId);
        ps.setSensitiveString(index++, token);
        ps.setString(index++, IdentityTicket.STATUS_NOT_ATTEMPTED);
        ps.setDate(index++, ctx.getDate());
        ps.setId(index++, transcriptId);

        ps.executeUpdate();
    }

    public static Row getTranscriptByIdentityTicket(Context ctx, Id roomId, String token) throws Exception {
        StringBuilder cmdText = new StringBuilder();
        cmdText.append("SELECT TOP 1 t.* FROM pps_transcripts t ");
        cmdText.append("   JOIN pps_identity_tickets it ON it.transcript_id = t.transcript_id ");
        cmdText.append("   JOIN pps_scos s ON t.sco_id = s.sco_id ");
        cmdText.append("WHERE it.token = ? ");
        cmdText.append("   AND it.[status] = 'N' ");
        cmdText.append("   AND it.date_created >= DATEADD(mi, " + -ConfigProperty.oneTimeTokenValidityInMinutes + ", GETUTCDATE()) ");
        // The ticket is valid for the room itself or for content scos sourced from it; the oldest
        // match comes first.
        cmdText.append("   AND (t.sco_id = ? OR (s.source_sco_id = ? AND s.[type] = ?)) " );
        cmdText.append("ORDER BY it.date_created ");

        Statement ps = ctx.prepareStatement(cmdText.toString());
        ps.setSensitiveString(1, token);
        ps.setId(2, roomId);
        ps.setId(3, roomId);
        ps.setLong(4, Sco.TYPE_CONTENT);
        return ps.getRow();
    }


    public static int deleteExpiredIdentityTickets(Context ctx, int batchSize, Date dateThreshold) throws Exception {

        // Deletes at most batchSize tickets created at or before the threshold and returns how
        // many were removed.
        Statement ps = ctx.prepareStatement("DELETE TOP(?) FROM pps_identity_tickets WHERE date_created <= ?");
        ps.setLong(1, batchSize);
        ps.setDate(2, dateThreshold);

        int ticketsDeleted = ps.executeUpdates();
        return ticketsDeleted;
    }

    public static boolean isFolderInsideCurriculum(Context ctx, Rows rows ) throws Exception {
        boolean isFolderInsideCurriculum = false;
        List <Long> listScoId = new ArrayList<>();
        for (Row row : rows.toList())  {
            listScoId.add(row.getId("sco-id").getDatabaseId());
        }
        // Ids are joined through a set, so duplicates collapse and order may change.
        String scoIds = String.join(",", listScoId.stream()
                .map(scoId -> scoId.toString())
                .collect(Collectors.toSet()));

        // True when any folder-type sco in the list sits directly in a curriculum.
        String selectStatementText = "SELECT TOP 1 * FROM pps_scos WITH(NOLOCK) WHERE sco_id IN(SELECT s1.folder_id " +
                "FROM pps_scos s1 WITH(NOLOCK)WHERE s1.sco_id IN ( " + scoIds + " ) AND s1.type = ? ) AND type = ?";
        String statementTextWithExists = DB.getUtilityQueries().wrapWithExists (selectStatementText);
        Statement st = ctx.prepareStatement (statementTextWithExists);
        st.setLong(1, Sco.TYPE_FOLDER);
        st.setLong(2, Sco.TYPE_CURRICULUM);
        isFolderInsideCurriculum = st.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return isFolderInsideCurriculum;
    }

    /**
     * Method returns a map with principal names indexed by acl ID
     * @param ctx
     * @param scos
     * @return
     * @throws Exception
     */
    public static Map<String, String> getOwnerNamesFromScos(Context ctx, List<String> scos) throws Exception {
        Map<String, String> ownerNamesMap = new HashMap<>();
        if ( scos == null || scos.isEmpty()) {
            return ownerNamesMap;
        }
        // Ids are converted to CSV and written into the SQL.
        String scoString = DBUtilityQueries.arrayToCsvString(scos.toArray(new String[0]), Sco.ID);
        String sql = "SELECT ACL_ID, NAME FROM PPS_PRINCIPALS P JOIN PPS_ACLS PAC ON P.PRINCIPAL_ID = PAC.OWNER_PRINCIPAL_ID " +
                " WHERE PAC.ACL_ID IN ( " + scoString + " );";

        Statement ps = ctx.prepareStatement(sql);
        Rows rows = ps.getRows();
        Iterator<Row> rowsIterator = rows.iterator();
        while ( rowsIterator.hasNext()) {
            Row row = rowsIterator.next();
            ownerNamesMap.put(row.getString(Acl.ID), row.getString("name"));
        }
        return ownerNamesMap;
    }

    /**
     * Method returns database rows with all the asset entry filenames that are associated with any of the scos
     * provided as parameter.
     * @param ctx
     * @param contentIds
     * @return
     * @throws Exception
     */
    public static Rows getContentFileName(Context ctx, String contentIds) throws Exception {
        // An empty id string returns empty rows without a query.
        if(StringUtils.isEmpty(contentIds)){
            return Rows.getRows(new ArrayList<>());
        }
        String sqlBeforeList = "SELECT DISTINCT filename, sa.sco_id FROM pps_asset_entries ae JOIN pps_sco_assets sa ON " +
                "ae.asset_id = sa.asset_id WHERE sa.sco_id IN (";

        return getRowsByIdList(ctx, sqlBeforeList, ")", contentIds);
    }

    private static Rows getRowsByIdList(Context ctx, String sqlBeforeList, String sqlAfterList, String idList) throws Exception {
        // Drops blanks and duplicates while keeping first order: '5, 7,5,,9' gives [5, 7, 9].
        LinkedHashSet<String> idSet = new LinkedHashSet<>();
        if (idList != null) {
            for (String part : idList.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    idSet.add(trimmed);
                }
            }
        }
        List<Row> resultList = new ArrayList<>();
        if (idSet.isEmpty()) {
            return Rows.getRows(resultList);
        }
        List<String> ids = new ArrayList<>(idSet);
        int maxChunkSize = ConfigProperty.maxPsParameterCount;
        while (!ids.isEmpty()) {
            int chunkSize = Math.min(ids.size(), maxChunkSize);
            List<String> idsChunk = ids.subList(0, chunkSize);
            StringBuilder stringBuilder = new StringBuilder(sqlBeforeList);
            for (int i = 0; i < idsChunk.size(); i++) {
                stringBuilder.append(i == 0 ? "?" : ",?");
            }
            stringBuilder.append(sqlAfterList);
            Statement ps = ctx.prepareStatement(stringBuilder.toString());
            int index = 1;
            for (String id : idsChunk) {
                // Ids are bound as strings.
                ps.setString(index++, id);
            }
            resultList.addAll(ps.getRows().toList());
            ids.subList(0, chunkSize).clear();
        }
        return DBRows.getRows(resultList);
    }

    /**
     * Method returns the name of the latest chat transcript from a meeting scoId
     * @param ctx
     * @param meetingId
     * @return A database row with the name of the latest transcript related to the meeting provided as parameter
     * @throws Exception
     */
    public static Row getLatestMeetingChatTranscript(Context ctx, String meetingId) throws Exception {
        // Newest sco with the transcript icon sourced from the meeting.
        String sql = " select top 1 name from pps_scos where source_sco_id = ? and icon = ? order by date_created desc";
        Statement ps = ctx.prepareStatement(sql);
        ps.setString(1, meetingId);
        ps.setLong(2, Sco.ICON_TRANSCRIPT);

        return ps.getRow();
    }

    /*
    *   Get Row in pps_scos table based on source_sco_id and account_id
     */
    public static Row getScoByScourceSco(Context ctx, Id sourceScoId, Id accountId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT TOP 1  " + new Sco().getSelectStar() + " FROM pps_scos WITH(NOLOCK) WHERE source_sco_id = ? and account_id = ? and disabled is NULL");
        ps.setId(1, sourceScoId);
        ps.setId(2, accountId);

        return ps.getRow();
    }

    /*
     * Retrieves the non-deleted assets of the given chat ScoId's
     */
    public static Rows getChatScoAssets(Context ctx, String scoIdsString) throws Exception {
        // Live asset links of the given chat scos, fetched in chunks by getRowsByIdList.
        String sqlBeforeList = "SELECT  * from PPS_ASSETS a, PPS_SCO_ASSETS sa WHERE sa.SCO_ID in (";
        String sqlAfterList = ") AND sa.ASSET_ID = a.ASSET_ID AND sa.DELETED is NULL";

        return getRowsByIdList(ctx, sqlBeforeList, sqlAfterList, scoIdsString);
    }

    public static Rows getTemplateDefaultAsset(Context ctx) throws Exception
    {
        // Content scos of the account with a negative source id.
        String statementStr = "SELECT * from pps_scos where account_id = ? and type = ? and source_sco_id < 0" + "and disabled is NULL";
        Statement statement = ctx.prepareStatement(statementStr) ;
        statement.setId(1, ctx.getAccount());
        statement.setLong(2,Sco.TYPE_CONTENT);
        Rows rows =  statement.getRows();
        return rows ;
    }

    public static Rows getSeminarSessionsByLicenseId(
            Context ctx,
            Id destLicenseId,
            Date startTime) throws Exception, StatusException.Invalid {
        List<Id> destScoList = new ArrayList<Id>();

        //Get the seminars for the destLicenseId provided
        Rows dstSeminars = getSeminars(ctx, destLicenseId, new Filter(new ActionRequest(new HashMap(), ctx)));

        Iterator<Row> iter = dstSeminars.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            destScoList.add(row.getId(Sco.ID));
        }

        //Get the seminar session events after startTime, or the present and future ones if no startTime is given
        Rows destSessionRows;
        // With a start time, sessions beginning after it; otherwise those not yet ended.
        if (startTime != null) {
            destSessionRows = getSessionEventsByScosAfterStartTime(ctx, destScoList, startTime);
        } else {
            destSessionRows = getPresentAndFutureEventsByScos(ctx, destScoList);
        }

        return destSessionRows;

    }

    public static Row bulkModifyMeetingsAccessLevel (Context ctx, final String sourceAccessLevel, final String targetAccessLevel) throws Exception, SQLException, StatusException.Invalid {

        // Out parameters 4 to 6 carry the meeting count, error number and message; all three are
        // logged.
        Statement ps = ctx.prepareStatement("{call BulkModifyMeetingsAccessLevel(?,?,?,?,?,?)}");
        ps.setId(1, ctx.getAccount());
        ps.setString(2, sourceAccessLevel);
        ps.setString(3, targetAccessLevel);
        ps.registerOutParameter(4, Types.INTEGER);//No of Meetings Updated
        ps.registerOutParameter(5, Types.INTEGER); //Error code
        ps.registerOutParameter(6, Types.NVARCHAR); //Message
        Integer numOfProcessedMeetings = 0;
        try {
            ps.executeCall();

            numOfProcessedMeetings = ps.getInt(4);
            int errorNumber = ps.getInt(5);
            String errorMessage = ps.getString(6);

            logger.info(String.format("ScoDAL.bulkModifyMeetingsAccessLevel processed %d meetings and returned message: (%d) %s", numOfProcessedMeetings, errorNumber, errorMessage));

        } catch (SQLException e) {
            logger.error(e);
            throw e;
        } finally {
            // Closes and profiles the statement on success and on failure.
            ps.close();
            ps.profile();
        }

        Row response = Row.emptyRow().set("meeting-count", numOfProcessedMeetings.intValue()) ;
        return response;
    }

    public static Row  bulkModifyRecordingsAccessLevel (Context ctx, final String sourceAccessLevel, final String targetAccessLevel, final String password, final String initVector) throws Exception, SQLException, StatusException.Invalid {

        // Out parameters 6 to 8 carry the recording count, error number and message.
        Statement ps = ctx.prepareStatement("{call BulkModifyRecordingsAccessLevel(?,?,?,?,?,?,?,?)}");
        ps.setId(1, ctx.getAccount());
        ps.setString(2, sourceAccessLevel);
        ps.setString(3, targetAccessLevel);
        ps.setString(4, password);
        ps.setString(5, initVector);
        ps.registerOutParameter(6, Types.INTEGER);//No of Recordings Updated
        ps.registerOutParameter(7, Types.INTEGER); //Error code
        ps.registerOutParameter(8, Types.NVARCHAR); //Message
        Integer numOfProcessedRecordings = 0;
        int errorNumber;
        String errorMessage;

        try {
            ps.executeCall();

            numOfProcessedRecordings = ps.getInt(6);
            errorNumber = ps.getInt(7);
            errorMessage = ps.getString(8);
        } catch (SQLException e) {
            logger.error(e);
            throw e;
        } finally {
            ps.close();
            ps.profile();
        }

        Row response = Row.emptyRow().set("recording-count", numOfProcessedRecordings.intValue()) ;
        return response;
    }

    public static void updatePodInteractionDetail(final Context ctx, final Id scoId, final Id podInteractionDetailId, final String newJsonData, final String oldJsonData) throws Exception {

        // Writes the new JSON only while the stored value still equals oldJsonData, so a row
        // changed meanwhile is left as it is.
        Statement ps = ctx.prepareStatement("update pps_pod_interaction_detail set pod_interaction_detail_data = ? where pod_interaction_detail_data = ? and sco_id = ? and pod_interaction_detail_id = ?");

        ps.setString(1, newJsonData);
        ps.setString(2, oldJsonData);
        ps.setId(3, scoId);
        ps.setId(4, podInteractionDetailId);

        ps.executeUpdate();
    }

}
