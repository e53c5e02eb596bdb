/*
 * Reads and updates template records, and the event-host and action data linked to them, through
 * parameterized SQL run on the caller's Context. Each method prepares one statement and binds its
 * parameters in placeholder order with a running index. It then returns rows, a single row, or
 * nothing. Template lookups are limited to one account. The host lookup chooses one of two queries
 * by template type, and both queries share their trailing bindings.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.breeze.model.CQTemplate;
import com.lanvadex.breeze.model.FieldName;

public class CQDAL {

	/**
	 * Lists enabled templates of one type in the account that the user owns or that are shared.
	 * templateType arrives as a model constant and is rewritten to the stored code. Any other
	 * value is bound unchanged, so a caller may also pass the code itself.
	 */
	public static Rows getCQTemplateList(Context ctx, Id aclId, Id userId, String templateType,
			String templateViewType, Filter filter) throws Exception {
		// template types are stored as single-letter codes
		if (CQTemplate.TYPE_EMAIL.equals(templateType))
			templateType = "M";
		if (CQTemplate.TYPE_EVENT.equals(templateType))
			templateType = "E";
		String query = "SELECT TEMPLATE_ID, ACCOUNT_ID, NAME, DISPLAY_NAME, PATH, TEMPLATE_TYPE, "
		+ "IS_SHARED, IS_RESPONSIVE_TEMPLATE FROM  PPS_CQ_TEMPLATES WHERE DISABLED IS NULL "
		+ "AND ACCOUNT_ID = ? AND TEMPLATE_TYPE = ? AND (PRINCIPAL_ID = ? OR IS_SHARED = 1)";
		// CLASSIC and TOUCHUI narrow the list on the responsive flag. Any other view type adds no
		// condition and lists both kinds, and a null view type throws NullPointerException here.
		if (templateViewType.equals("CLASSIC")) {
			query += " AND IS_RESPONSIVE_TEMPLATE = '0'";
		} else if (templateViewType.equals("TOUCHUI")) {
			query += " AND IS_RESPONSIVE_TEMPLATE = '1'";
		}
		// The inner query is wrapped as derived table a under an always-true WHERE, and the filter
		// is passed to prepareStatement with it. The three binds still follow the inner
		// placeholders: account, type code, user.
		Statement ps = ctx.prepareStatement("SELECT * from ( " + query + " ) a where 1=1", filter);
		int index = 1;
		ps.setId(index++, aclId);
		ps.setString(index++, templateType);
		ps.setId(index++, userId);
		return ps.getRows();
	}

	/*
	 * Returns all the Hosts, their email addresses and the events they host, for
	 * those Hosts who have used the templateId passed
	 */
	public static Rows getEventHostsUsingTemplate(Context ctx, Id cqTemplateId, String templateType) throws Exception {
		Statement ps = null;
		int index = 1;
		// Event templates are matched through a template field on the event itself. Email
		// templates are matched through the action row that carries the field, then through to its
		// target event. Both queries keep only enabled events of type 16 that have not yet ended
		// and that belong to enabled accounts. The owning host's field 1 value becomes
		// event_host_email.
		if (CQTemplate.TYPE_EVENT.equals(templateType)) {
			ps = ctx.prepareStatement(
					"SELECT DISTINCT principal.principal_id, principal.name, event.sco_id, principal_field.value AS event_host_email FROM PPS_ACL_FIELDS event_field, "
							+ " PPS_ACL_FIELDS principal_field, "
							+ " PPS_SCOS event, PPS_PRINCIPALS principal, PPS_ACLS acl, PPS_ACCOUNTS account "
							+ "WHERE event_field.field_id = ? AND event_field.value=? "
							+ "AND event.sco_id = event_field.acl_id AND event.disabled IS NULL AND event.DATE_END > getutcdate() AND event.type = "
							+ "16" + " AND " + "acl.acl_id = event.sco_id AND "
							+ "acl.owner_principal_id = principal.principal_id AND " + "principal_field.acl_id = "
							+ "principal.principal_id AND principal_field.field_id = " + "1" + " AND event.account_id = account.account_id AND account.disabled IS NULL AND account.date_expired  > DATEADD(day, -?, "
								+ "getutcdate()) ");
			ps.setLong(index++, FieldName.AF_CQ_EVENT_TEMPLATE);
		} else if (CQTemplate.TYPE_EMAIL.equals(templateType)) {
			ps = ctx.prepareStatement(
					"SELECT DISTINCT principal.principal_id, principal.name, email.template_id, event.sco_id, principal_field.value AS event_host_email "
							+ "FROM PPS_ACL_FIELDS email_field, "
							+ " PPS_ACL_FIELDS principal_field, "
							+ " PPS_ACTIONS email, PPS_SCOS event, PPS_PRINCIPALS principal, PPS_ACLS acl, PPS_ACCOUNTS account "
							+ "WHERE email_field.field_id = ? AND email_field.value=? "
							+ "AND email.action_id = email_field.acl_id AND email.action_type_id = "
							+ "3" + " AND email.target_acl_id = event.sco_id AND event.disabled IS NULL AND event.DATE_END > getutcdate() AND event.type = "
							+ "16" + " AND " + "acl.acl_id = event.sco_id AND "
							+ "acl.owner_principal_id = principal.principal_id AND " + "principal_field.acl_id = "
							+ "principal.principal_id AND principal_field.field_id = " + "1" + " AND event.account_id = account.account_id AND account.disabled IS NULL AND account.date_expired  > DATEADD(day, -?, "
							+ "getutcdate()) ");
			ps.setLong(index++, FieldName.AF_CQ_EMAIL_TEMPLATE);
		}
		// The shared bindings come after the type-specific field id: first the template id, then
		// 30 for DATEADD(day, -?, ...). This keeps accounts whose expiry is later than 30 days
		// before now. For a type matching neither constant no statement is built, and null is
		// returned.
		if (ps != null) {
			ps.setId(index++, cqTemplateId);
			ps.setLong(index++, 30);
			return ps.getRows();
		}
		return null;
		
	}

	/*
	 * Aborts all Send Event and Send Email actions tied to a CQTemplate
	 */
	public static void abortTemplateActions(Context ctx, Id cqTemplateId) throws Exception {
		// Sets status 'A' on each action of type 1 or 3 whose id appears as the acl_id of a field
		// row that holds the email-template field id with this template id as its value.
		Statement ps = ctx.prepareStatement(
				"UPDATE pps_actions SET status = 'A' " + "WHERE action_id IN (SELECT acl_id FROM pps_acl_fields "
						+ "WHERE field_id = ? AND value =?)" + "AND action_type_id " + "IN("
						+ "1" + "," + "3" + ")");
		int index = 1;
		ps.setLong(index++, FieldName.AF_CQ_EMAIL_TEMPLATE);
		ps.setId(index++, cqTemplateId);
		ps.executeUpdates();
	}

	/**
	 * Uses the context's current account. The overload below matches DISPLAY_NAME, not NAME, among
	 * enabled templates only.
	 */
	public static Row getCQTemplateByName(Context ctx, String name) throws Exception {
		return getCQTemplateByName(ctx, name, ctx.getAccount());
	}

	public static Row getCQTemplateByName(Context ctx, String name, Id accountId) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT TEMPLATE_ID, ACCOUNT_ID, NAME, DISPLAY_NAME, PATH, TEMPLATE_TYPE, "
				+ "IS_SHARED FROM PPS_CQ_TEMPLATES WHERE DISABLED IS NULL "
				+ "AND ACCOUNT_ID = ? AND DISPLAY_NAME = ?");
		int index = 1;
		ps.setId(index++, accountId);
		ps.setString(index++, name);
		return ps.getRow();
	}

}
