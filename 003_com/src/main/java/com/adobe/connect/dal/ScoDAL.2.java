package com.adobe.connect.dal;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.reporting.dw.reports.Report;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements database calls related to {@link com.lanvadex.breeze.model.Sco}.
 */
public class ScoDAL 
{
	private static final Logger logger = LogManager.getLogger(ScoDAL.class);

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
		return getContents(ctx, sco, folderFilter, filter, counters, false, false, true);
	}

	public static Rows getContents(Context ctx, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean needForSeconds) throws Exception
	{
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

	public static Rows getContents(Context ctx, Id accountId, Id sco, String folderFilter, Filter filter, boolean counters, boolean sourceName, boolean edited, boolean needForSeconds, boolean isFromHSTemplateManager, boolean showAll) throws Exception
	{
		String datediffsql = null;
		String datepartsql = null;
		// The recorded duration field is preferred; when it is null the duration falls back to the
		// whole seconds between date_begin and date_end.
		datediffsql = "select datediff_big(second, s.date_begin, s.date_end)";
		
		// Converts a stored time value to seconds, e.g. 01:02:03 gives 3600 + 120 + 3 = 3723.
		datepartsql = "SELECT (datepart(hh, convert(datetime, value))*60*60 + datepart(mi, convert(datetime, value))*60 + datepart(ss, convert(datetime, value))) as value FROM pps_acl_fields WHERE ";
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
		// The first parameter is always the account id for the is_seminar subquery's t.account_id
		// placeholder, which appears in the SQL before the folder placeholders, so it must be
		// bound first.
		int index = 0;
		index++;
		ps.setId(index, accountId);
		// Placeholder order must match the SQL text: account id, then either one folder id or one
		// per id in folderFilter, then the optional account_id filter.
		if (folderFilter == null || 0 == folderFilter.length()) {
			index++;
			ps.setId(index, sco);
		} else {
			// parseFolderIds yields the same count that folderPlaceholders used to build the IN
			// list, so each "?" gets exactly one value; e.g. "12, 34" binds positions 2 and 3.
			for (long folderId : parseFolderIds(folderFilter)) {
				index++;
				ps.setLong(index, folderId);
			}
		}
		// This condition must stay identical to the one used when building the SQL, or the
		// trailing account_id placeholder and its binding fall out of step.
		if ( ConfigProperty.optimizeScoContents && !ctx.isBama()) {
			index++;
			ps.setId(index, accountId);
		}
		Rows rows = ps.getRows();
		// Called for its side effect on the row set; the count itself is not used here.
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
		// The ORDER BY from the filter drives row_number, so paging is only stable if that
		// ordering is deterministic.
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
		// Binding order follows the SQL: folder id(s) first, then the two paging bounds at the
		// end.
		int idx = 1;
		if (folderFilter == null || 0 == folderFilter.length()) {
			ps.setId(idx++, sco);
		} else {
			for (long folderId : parseFolderIds(folderFilter)) {
				ps.setLong(idx++, folderId);
			}
		}
		// Filter start is zero-based while row_id starts at 1; start 20 with 10 rows selects
		// row_id 21 through 30.
		ps.setLong(idx++, filter.getStart() + 1);
		ps.setLong(idx, filter.getStart() + filter.getRows());

		return ps.getRows();

	}
	public static Rows getSizes(Context ctx, Id account, Filter filter) throws Exception 
	{
		return getSizes(ctx, account, filter, false);
	}

	public static Rows getSizes(Context ctx, Id account, Filter filter, boolean isUser) throws Exception 
	{
		boolean usePaging = false;
		// Paging is used only when an ordering is given and the row count is not the 10000000
		// value that appears to stand for "all rows".
		if (filter.getOrderBySQL() != null && !filter.getOrderBySQL().equals("") && filter.getRows() != 10000000) {
			usePaging = true;
		}

		StringBuilder sql = new StringBuilder();
		if (usePaging) {
			sql.append("WITH sizes AS ( ");
			// row_count carries the total before paging, so callers can get the full count from
			// any returned row.
			sql.append("SELECT row_number() over (" + filter.getOrderBySQL() + ") as row_id, count(*) over() as row_count, * FROM (");
		}
		sql.append("SELECT s.sco_id, s.sco_name AS name, s.sco_type as type, s.sco_int_type AS icon, s.sco_version,");
		sql.append(" vdu.overall_sco_storage_kb AS byte_count,");
		sql.append(" vdu.total_system_storage_kb AS sco_user_storage_kb, ");
		sql.append(" fs.ref_count_as_source, ");
		sql.append(" fs.ref_count_all, ");
		sql.append(" fs.ref_count_direct, ");
		// The total reference count, e.g. 2 as source + 5 overall - 1 direct = 6; a missing value
		// counts as 0.
		sql.append(" ISNULL(ref_count_as_source, 0) + ISNULL(ref_count_all, 0) - ISNULL(ref_count_direct, 0) as ref_count, ");
		sql.append(" s.tree_type, ");
		sql.append(" case ");
		sql.append("  when u.user_id is null then null ");
		sql.append("  else concat(u.first_name, ' ', u.last_name) ");
		sql.append(" end as creator ");

		sql.append(" FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_SCO_DETAILS") + " s ");
		sql.append("   JOIN " + Report.getTableNameForEnvironment("REPORTING_VIEW_DISK_USAGE") + " vdu ON dim_sco_details_sco_id = s.sco_id ");
		sql.append("   LEFT JOIN " + Report.getTableNameForEnvironment("REPORTING_DIM_USERS") + " u ON s.owner_user_id = u.user_id ");
		// Only the fact row with the highest sco version is used, so each sco contributes at most
		// one row.
		sql.append("   OUTER APPLY (SELECT TOP 1 ref_count_as_source, ref_count_all, ref_count_direct FROM " + Report.getTableNameForEnvironment("REPORTING_FACT_SCOS") + " fs WHERE fs.dim_sco_details_sco_id = s.sco_id ");
		sql.append("                 ORDER BY dim_sco_details_sco_version DESC ");
		sql.append("               ) fs ");

		sql.append("WHERE 1=1 ");
		if (isUser) {
			sql.append(" AND u.user_id = ? ");
		}
		sql.append(" AND s.account_id = ? " + "AND u.account_id = ? ");

		if (usePaging) {
			// {where_sql} is left for the filter to fill in, so filter conditions apply to the
			// wrapped result before paging.
			sql.append(") wrapper WHERE 1=1 " +" {where_sql} " + " ) ");
			sql.append("SELECT * FROM sizes ");
			// The bounds are written into the SQL text rather than bound, so they are not counted
			// among the placeholders below.
			sql.append("WHERE row_id BETWEEN " + Integer.toString(filter.getStart() + 1) + " AND " + Integer.toString(filter.getStart() + filter.getRows()) + " ");
			sql.append("ORDER BY row_id ASC ");
		}

		Rows rows = null;
		Context dwCtx = null;
		try {
			// The sizes come from a separate warehouse context, which must be closed in every
			// case.
			dwCtx = new Context("sco-sizes-worker", ctx.getAccount(), ctx.getSession(), "warehouse");
			int index = 0;
			Statement ps = dwCtx.prepareStatement(sql.toString(),filter);
			// When isUser is set, the user id placeholder comes before the two account id
			// placeholders, matching the SQL order.
			if (isUser) {
				index++;
				ps.setId(index, ctx.getUser());
			}
			index++;
			ps.setId(index, account);
			
			index++;
			ps.setId(index, account);
			
			// The start is reset after the paging bounds are already in the SQL, presumably so the
			// filter does not page the result again.
			if (usePaging)
				filter.setStart(0);

			rows = ps.getRows();
			rows.rowCount();

		} catch (Exception ex) {
			// The error is logged and rethrown, so callers still see the failure.
			logger.error("ScoDAL.scoSizes error", ex);
			throw ex;
		} finally {
			// dwCtx is null if the Context constructor throws, in which case this close call
			// throws a NullPointerException that replaces the original exception.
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
		
		// The limit is two below dbMaxRows, so results always stay under that maximum.
		Statement ps = ctx.prepareStatement(
				"SELECT TOP " + (ConfigProperty.dbMaxRows - 2) + " " + new Sco().getSelectStar() + " " +
				"FROM pps_scos " + 
				"WHERE (folder_id = ?) AND sco_id <> ? " + (purge ? "" : "AND disabled IS NULL"));
		int ii = 0;
		ii++;
		ps.setId(ii, parent);
		ii++;
		ps.setId(ii, parent);
		return ps.getRows();		
	}
	
	/**
	 * Splits a comma separated list of ids and skips empty entries, so "1,,2," gives [1, 2]; a
	 * part that is not a number throws NumberFormatException.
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
	 * Produces one "?" per parsed id, e.g. "5,6,7" gives "?, ?, ?"; if no ids are parsed the
	 * result is empty.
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
		// The oldest enabled principal of type 0 in the account is picked; ps.getRow() returns
		// whatever this framework gives when no row matches.
		Statement ps = ctx.prepareStatement("SELECT TOP 1 principal_id, name FROM pps_principals WHERE account_id = ? AND type = 0 and DISABLED IS NULL ORDER BY RecordCreated ASC");
		ps.setId(1, accountId);
		return ps.getRow();
	}
	
	public static Row getTrackingUser(Context ctx, Principal principal) throws Exception 
	{
		// Looks up the principal with the same login in the fixed account -11.
		Statement ps = ctx.prepareStatement("SELECT TOP 1 principal_id, account_id, name, type, has_children, is_primary, is_hidden, " + "description, login, disabled FROM pps_principals p WHERE p.account_id = -11 AND p.login = ?");
		ps.setString(1, principal.getString(Principal.LOGIN));
		return ps.getRow();
	}

	public static Rows getPhysicalAssets(Context ctx, Id sco, boolean purge) throws Exception 
	{		
		Statement ps = ctx.prepareStatement(
				"SELECT distinct sa.asset_id " + 
				" FROM pps_sco_assets sa, pps_scos s, pps_assets a" + 
				"  WHERE sa.sco_id=? " +
				"  AND sa.sco_id = s.sco_id " + 
				"  AND sa.version = s.version " + 
				"  AND sa.asset_id = a.asset_id " +
				(purge ? "" : "  AND (a.byte_count > 0 OR sa.asset_type=?) "));
		ps.setId(1, sco);
		if (!purge)
			ps.setLong(2, ScoAsset.TYPE_FCS_MEETING);

		return ps.getRows(); 
	}	

}
