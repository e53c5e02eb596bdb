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

/**
 * ScoDAL implements data access logic for Share scos (content)
 */
public class ScoDAL {
	private static final Logger logger = LogManager.getLogger(ScoDAL.class);

	/**
	 * Fragment that drops principals who already have status 'C' for the action bound to its
	 * single placeholder. The caller must append it after a clause that aliases the principal
	 * table as p.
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
		// Each ancestor of the sco is found through pps_acl_rollup, where the sco is acl_id and
		// the ancestor is parent_acl_id. Sorting by depth descending yields one row per ancestor,
		// in the order the rollup depth defines.
		Statement ps = ctx.prepareStatement("SELECT sco_id, name, type, icon, depth "
				+ "FROM pps_scos s, pps_acl_rollup p"
				+ " WHERE p.acl_id = ? "
				+ "    AND p.parent_acl_id = s.sco_id"
				+ " ORDER BY depth DESC");
		ps.setId(1, sco);

		return ps.getRows();
	}

	/**
	 * Same navigation as getScoNav, but the row for sharedFolder carries the literal name
	 * '{user-webinars}' in place of its stored name.
	 */
	public static Rows getEvilScoNav(Context ctx, Id sco, Id sharedFolder) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT sco_id, case when s.sco_id = ? then '{user-webinars}' else s.name end as name, type, icon, depth "
				+ "FROM pps_scos s, pps_acl_rollup p"
				+ " WHERE p.acl_id = ? "
				+ "    AND p.parent_acl_id = s.sco_id"
				+ " ORDER BY depth DESC");
		// The CASE placeholder comes first in the SQL text, so sharedFolder takes index 1 and the
		// sco takes index 2. Swapping them would rename the wrong row and walk the wrong tree.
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
		// The scheme comes from the account's SSL-only feature. It is glued onto domain_name
		// inside the SQL, so domain_name comes back as a full URL prefix.
		boolean sslOnly = FeatureManager.sslOnly(ctx.getAccount());
		String prefix = sslOnly ? "'https://'||" : "'http://'||";

		// With no sco, the result lists the account's tree roots. For a logged-in caller it is
		// widened with the shortcuts the user or the account owns.
		if (scoId == null) {
			// The UNION branch is added only when logged in. The trailing ORDER BY type then
			// applies to the combined result.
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

			// Placeholder count follows isLoggedIn. There is one when anonymous and three when
			// logged in: the account, then the user and the account for u.acl_id IN (?, ?). This
			// check must match the one used to build the SQL.
			ps.setId(1, ctx.getAccount());
			if (ctx.isLoggedIn()) {
				ps.setId(2, ctx.getUser());
				ps.setId(3, ctx.getAccount());
			}
			return ps.getRows();
		}

		// With a sco, the result gives every shortcut row that points at it, plus the tree it sits
		// under and the owning acl_id. DISTINCT folds duplicates that come from several rollup
		// ancestors.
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
		// Finds an enabled principal that owns a shortcut of one of the listed types on any
		// ancestor of the sco. The principal and the folder must belong to the same account. The
		// result is null when none matches.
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
		// When excludeTemplates is set, names of the form '{...}' are filtered out.
		Statement ownerShortcutsStatement = ctx.prepareStatement(" SELECT s.sco_id,s.NAME FROM pps_scos s WHERE "
																+ "s.type = -1  AND (sco_id IN (SELECT sco_id FROM pps_sco_shortcuts sc WHERE sc.acl_id = ?) "
																+ "OR  sco_id IN (SELECT license_id FROM pps_named_webinar_license_allocation nwla WHERE principal_id = ?))"
																+ (excludeTemplates? " \t AND s.[NAME] NOT LIKE '{%}' " : ""));
	
		// The same principal fills both subqueries. Its shortcuts and its named webinar license
		// allocations are both counted as owned.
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
		// Columns come from the Sco model, so the row matches that model's field list.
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
		// A shortcut only counts when its sco is not disabled. A missing match gives a null row.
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
		// True only if the sco has an enabled shortcut of this type and also an enabled owner
		// found through an ancestor shortcut. The owner type list here lacks -13, unlike
		// getScoOwnerByShortcut.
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
		Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
		ps.setId(1, scoId);
		ps.setLong(2, type);
		// Index 3 is the owner subquery's rollup acl_id and uses the same sco as index 1.
		ps.setId(3, scoId);
		// The wrapped query returns a single EXISTS column, read back by its lower-cased name.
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
		// Only action types 1 and 3 are considered, and the row with the highest action_id wins.
		Statement ps = ctx.prepareStatement("SELECT TOP 1  " + new Action().getSelectStar()
				+ " FROM pps_actions a"
				+ " WHERE target_acl_id = ? "
				+ "      AND action_type_id in (1,3) "
				+ (templateId == null ? "" : "      AND template_id = ? ")
				+ (includeAborted ? "" : "      AND status <> 'A'")
				+ (filter == null || filter.getSQL().length() == 0 ? "ORDER BY action_id desc " : "")				,filter);
		ps.setId(1, targetAclId);
		// template_id is placeholder 2 only when present. The filter's own parameters are not
		// bound here.
		if (templateId != null) ps.setLong(2, templateId);

		return ps.getRow();
	}
	
	
	
	/**
	 * Single-target form of the list overload below.
	 */
	public static Rows getNotificationList(Context ctx, Id targetAclId, Filter filter) throws Exception {
		List<Id> list = new ArrayList<Id>();
		list.add(targetAclId);
		return getNotificationList(ctx, list, filter);
	}
	
	

	public static boolean scoHasPreviousValidContent(Context ctx, Id scoId) throws Exception{
		// True when any asset of the sco, in any version, has a byte_count above zero.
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
		StringBuilder sb = new StringBuilder();

		// The inner query is wrapped so that the outer WHERE and the filter can refer to computed
		// aliases such as notification_sent and email_subject.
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
		// notification_sent is the string 'true' or 'false'. It compares date_completed with the
		// database's UTC clock, not the server's.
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
		// The template is matched by comparing its id as text with the stored field value.
		// Templates with a future disabled date still count.
		sb.append("\t\t\tOUTER APPLY (SELECT ct.* FROM pps_cq_templates ct ");
		sb.append("\t\t\t\t\t\t\tWHERE cast(ct.template_id as varchar) = af303.value AND (ct.disabled IS NULL OR ct.[disabled] > GETUTCDATE()) ");
		sb.append("\t\t\t\t\t\t) t_cq_template ");
		sb.append("\t\tWHERE target_acl_id IN (");
		// Ids are written into the SQL as database ids rather than bound. For example, two targets
		// give "IN (12,34)".
		for (int i = 0; i < targetAclIds.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(targetAclIds.get(i).getDatabaseId());
		}
		sb.append(") AND action_type_id in(?, ?) ");
		sb.append("\t) t WHERE 1 = 1 ");

		Statement ps = ctx.prepareStatement(sb.toString(), filter);
		// Indexes 1–5 follow the order of the LEFT JOINs af41, af71, af308, af310, af303.
		// Reordering the joins means reordering these.
		ps.setLong(1, FieldName.AF_AD_EMAIL_SUBJECT);
		ps.setLong(2, FieldName.AF_AD_RECIPIENT_TYPE);
		ps.setLong(3, FieldName.AF_SEQ_NUMBER);
		ps.setLong(4, FieldName.AF_RELATIVE_DATE);
		ps.setLong(5, FieldName.AF_CQ_EMAIL_TEMPLATE);
		// Indexes 6 and 7 fill action_type_id in(?, ?), which come after the joins in the SQL
		// text.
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
		// With maxVersion, the version is looked up separately and bound. Otherwise it is joined
		// from the sco's current version.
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
		// Placeholder positions shift by branch. With maxVersion the type goes at 3, after the
		// version. Without it the type goes at 2. It is left unbound when assetType is null.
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
		// Rows where deleted is null count as not deleted.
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
		// Returns a row only if the asset is linked to that sco.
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
		// Read once before the loop. The flags are evaluated for the whole call, not per row.
		boolean isIconCourseMP3MP4 = SwfFileParser.isIconCourseMP3MP4();
		boolean isIconEventMP3MP4 = SwfFileParser.isIconEventMP3MP4();
		boolean isIconEventCourseMP3MP4 = SwfFileParser.isIconEventCourseMP3MP4();
		while (i.hasNext()) {
			Row row = i.next();
			String filename = row.getString(AssetEntry.FILENAME);
			
			// When viewing in HTML with one of these icon modes, the flv player entry is dropped
			// entirely. It then cannot become the default entry.
			if (filename.equalsIgnoreCase("/common/players/flvplayer.swf") && SwfFileParser.isViewInHtml()
					&& (SwfFileParser.isIconMp3Mp4() || isIconCourseMP3MP4 || isIconEventMP3MP4 
					|| isIconEventCourseMP3MP4 || SwfFileParser.isIconCurriculumCaptivateHybrid()))
				continue;

			String mimeType;

			// .asc files get a fixed type instead of a lookup.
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
			
			// This rewrite happens after the default entry may already hold this same row object,
			// so the default entry sees the change too.
			if ( "multiscreen.html".equalsIgnoreCase(row.getString(AssetEntry.FILENAME_HTML5)) && SwfFileParser.isViewInHtml() 
					&& (SwfFileParser.isIconCaptivateHybrid() || SwfFileParser.isIconCourseCaptivateHybrid() || SwfFileParser.isIconCurriculumCaptivateHybrid())){
				row.set(AssetEntry.FILENAME_HTML5, "index.html");
			}
			// Keyed by mime type, so a later row with the same type replaces an earlier one. The
			// default entry is not replaced.
			entryMap.put(mimeType, row);
			String filename_html5 = row.getString(AssetEntry.FILENAME_HTML5);
			String mimeTypeHtml5 = "";
			// Empty or null names leave the HTML5 and SWF mime types as "".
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
		// Only the asset of the sco's current version is returned.
		Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path, a.byte_count, a.file_count, a.date_end, a.asset_info_bitset, s.account_id "
				+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = ? AND sa.asset_type = ? AND s.sco_id = sa.sco_id "
				+ " AND s.version = sa.version ");
		ps.setId(1, sco);
		ps.setLong(2, type);

		return ps.getRow();
	}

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

	public static Row getMeetingActiveAsset(Context ctx, Id sco) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path, a.byte_count, a.file_count, a.date_end, s.account_id "
				+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
				+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = ? AND sa.asset_type = 3 AND s.sco_id = sa.sco_id "
				+ " AND sa.version = ? ");
		ps.setId(1, sco);
		ps.setLong(2, getMaxVersion(ctx, sco, null));

		return ps.getRow();
	}

}
