package com.lanvadex.breeze.reporting;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.ReportExportTemplateColumns;
import com.lanvadex.breeze.model.ReportExportTemplates;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The report export templates of an account: which columns an export (the event export) has, in
 * which order and under which names. A template is an acl of its account, so the groups that may
 * use it are given as permissions on it.
 */
public class ReportExportTemplateManager
{
	private static final Logger logger = LogManager.getLogger(ReportExportTemplateManager.class);

	/**
	 * The account's template of that report type made first, which is the one its default was
	 * made as.
	 *
	 * @throws StatusException.NoData when the account has no enabled template of that type
	 */
	public static ReportExportTemplates getDefaultReportTemplate(Context ctx, Id accountId, String reportType) throws Exception
	{
		// TOP 1 with ORDER BY template_id gives the lowest id, which is the template made first.
		// Disabled templates are skipped.
		Statement ps = ctx.prepareStatement("SELECT TOP 1 template_id, account_id, report_type "
				+ " FROM pps_report_export_templates "
				+ " WHERE account_id = ? AND report_type = ? AND disabled IS NULL "
				+ " ORDER BY template_id");
		ps.setId(1, accountId);
		ps.setLong(2, ReportExportTemplates.ENUM_REPORT_TYPE.getEnumValue(reportType));
		// getRow throws NoData when no row matches, which callers take as the sign that there is
		// no template.
		return new ReportExportTemplates(ps.getRow());
	}

	/**
	 * @return the columns of the template by their column order (1..n)
	 */
	public static HashMap<Long, ReportExportTemplateColumns> getReportExportTemplateColumns(Context ctx, Id templateId) throws Exception
	{
		HashMap<Long, ReportExportTemplateColumns> columns = new HashMap<Long, ReportExportTemplateColumns>();
		Statement ps = ctx.prepareStatement("SELECT " + new ReportExportTemplateColumns().getSelectStar()
				+ " FROM pps_report_export_template_columns WHERE template_id = ? ORDER BY column_order");
		ps.setId(1, templateId);
		try {
			for (Iterator<Row> i = ps.getRows().iterator(); i.hasNext();) {
				ReportExportTemplateColumns column = new ReportExportTemplateColumns(i.next());
				// Keyed by column order, so when two columns share an order only the last one read
				// is kept.
				columns.put(column.getLong(ReportExportTemplateColumns.COLUMN_ORDER), column);
			}
		} catch (StatusException.NoData e) {
			// a template without columns
		}
		return columns;
	}

	/**
	 * Gives the account a default event export template, with every column in its defined order,
	 * unless it has one already, and lets the event administrator groups use it.
	 */
	public static void createDefaultReportExportTemplate(Context ctx, Id accountId, Id eventSuperAdminsId, Id eventAdminsId) throws Exception
	{
		try {
			// If a template is found, the account has one already. Returning here keeps repeated
			// calls from making a second.
			getDefaultReportTemplate(ctx, accountId, ReportExportTemplates.REPORT_TYPE_EVENT_EXPORT);
			return;
		} catch (StatusException.NoData e) {
			// none yet
		}

		// The template shares the id of a new acl under the account. The acl must exist before the
		// template row and the permissions that hang on it.
		Acl acl = new Acl(ctx.getNextId());
		acl.set(Acl.PARENT_ID, accountId);
		ctx.update(acl);
		Id templateId = acl.getId(Acl.ID);

		ReportExportTemplates template = new ReportExportTemplates(templateId);
		template.set(ReportExportTemplates.ACCOUNT_ID, accountId);
		template.set(ReportExportTemplates.REPORT_TYPE, ReportExportTemplates.REPORT_TYPE_EVENT_EXPORT);
		ctx.update(template);

		// the columns in the order of their header ids
		long order = 1;
		// The enum maps names to ids. Turning it into a TreeMap by id fixes the column order, and
		// names sharing an id keep only the last.
		Map<Long, String> byId = new TreeMap<Long, String>();
		for (Map.Entry<String, Long> header : ReportExportTemplateColumns.ENUM_HEADER.getMap().entrySet())
			byId.put(header.getValue(), header.getKey());
		for (String header : byId.values()) {
			if (ReportExportTemplateColumns.EVENT_CSV_HEADER_TYPE_BLANK_COLUMN.equals(header))
				continue;
			ReportExportTemplateColumns column = new ReportExportTemplateColumns(templateId);
			column.set(ReportExportTemplateColumns.COLUMN_ORDER, order++);
			column.set(ReportExportTemplateColumns.HEADER_ID, header);
			ctx.update(column);
		}
		logger.info("ReportExportTemplateManager: default event export template " + templateId.getDatabaseId()
				+ " made for account " + accountId.getDatabaseId());

		// Permissions come last, after the template and its columns are stored.
		setPermissionsForReportExportTemplate(ctx, templateId, eventSuperAdminsId, eventAdminsId);
	}

	/**
	 * The event super administrators manage the template, the event administrators use it.
	 */
	public static void setPermissionsForReportExportTemplate(Context ctx, Id templateId, Id eventSuperAdminsId, Id eventAdminsId) throws Exception
	{
		setPermission(ctx, templateId, eventSuperAdminsId, AclEntry.MANAGE);
		setPermission(ctx, templateId, eventAdminsId, AclEntry.VIEW);
	}

	private static void setPermission(Context ctx, Id templateId, Id principalId, String permission) throws Exception
	{
		AclEntry entry = new AclEntry();
		entry.set(AclEntry.ID, templateId);
		entry.set(AclEntry.PRINCIPAL_ID, principalId);
		entry.set(AclEntry.PERMISSION, permission);
		ctx.update(entry);
	}
}
