package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.time.DateUtils;

public class ReportingDAL {

public static Rows getReportDashboardMostViewdScos(Context ctx, Sco sco, Integer duration) throws Exception {
     Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT count(*) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id AND " +
            " status IN ('P', 'F', 'C', 'I') AND " +
            " date_created > ?) AS views " +
            "FROM pps_scos scos, pps_acl_rollup ru " +
            "WHERE ru.parent_acl_id = ? AND " +
            "ru.acl_id = scos.SCO_ID " +
            " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon != 1026 " +
            "ORDER BY views DESC");

    // Window start = now minus duration days. Example: duration 30 keeps transcripts created after
    // the moment 30 days ago. A null duration fails when it is unboxed.
    ps.setDate(1, DateUtils.addDays(ctx.getDate(), -duration));
    ps.setId(2, sco.getId(Sco.ID));

    return ps.getRows();

}


/**
 * Percentage = interaction-10 detail rows in the window / interaction-10 transcripts in the window
 * * 100, rounded to 2 places. Example: 3 of 12 gives 25.00. The CAST to FLOAT avoids integer
 * division, which would turn 3/12 into 0.
 */
public static Rows getReportDashboardMostEffectiveScos(Context ctx, Sco sco, Integer duration) throws Exception {

    Date dateThreshold = DateUtils.addDays(ctx.getDate(), -duration);
     // TOP 10 is taken before the outer percentage_viewed > 0 filter, so fewer than 10 rows can
     // come back.
     Statement ps = ctx.prepareStatement(
        "SELECT * FROM " +
        "( SELECT TOP 10 scos.sco_id, scos.name AS name, scos.icon, " +
        "    round((SELECT count(*) " +
        "           FROM pps_transcripts t, pps_transcript_details ti, pps_asset_interactions ai " +
        "           WHERE t.sco_id = scos.sco_id AND " +
        "                 t.transcript_id = ti.transcript_id AND " +
        "                 t.status IN ('P', 'F', 'C', 'I') AND " +
        "                 t.asset_id IS NOT NULL AND " +
        "                 t.asset_id = ai.asset_id AND " +
        "                 ai.interaction_id = ti.interaction_id AND " +
        "                 ai.interaction_type = 10 AND " +
        "                 t.date_created > ?)/" +
        "         CAST((SELECT count(*) " +
        "        FROM pps_transcripts t, pps_asset_interactions ai " +
        "       WHERE t.asset_id = ai.asset_id AND " +
        "              ai.interaction_type = 10 AND " +
        "              t.sco_id = scos.sco_id AND " +
        "              t.date_created > ?) AS FLOAT)*100 , 2)  AS percentage_viewed " +
        "FROM    pps_scos scos, pps_acl_rollup ru " +
        "WHERE ru.parent_acl_id = ? AND " +
        "ru.acl_id = scos.SCO_ID " +
        " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon !=1026" +
        " ORDER BY percentage_viewed DESC ) x WHERE 1 = 1 and percentage_viewed > 0 ");

    // The same threshold is bound twice because numerator and denominator each have their own
    // placeholder.
    ps.setDate(1, dateThreshold);
    ps.setDate(2, dateThreshold);
    ps.setId(3, sco.getId(Sco.ID));

    return ps.getRows();
}

/**
 * Views are counted only inside the window, but last_viewed_date covers all time. Only items with
 * at least one view in the window are kept, and TOP 10 is applied first, so fewer than 10 rows can
 * be returned.
 */
public static Rows getReportDashboardMostRecentlyViewedScos(Context ctx, Sco sco, Integer duration) throws Exception {
    Date dateThreshold = DateUtils.addDays(ctx.getDate(), -duration);
    Statement ps = ctx.prepareStatement(
        "SELECT * FROM" +
        "(SELECT TOP 10 scos.sco_id, scos.name AS name, scos.icon, " +
        "(SELECT count(*) " +
        " FROM pps_transcripts " +
        " WHERE sco_id = scos.sco_id " +
        " AND status IN ('P', 'F', 'C', 'I') " +
        " AND date_created > ?) AS views, " +
        "(SELECT max(date_created) " +
        " FROM pps_transcripts " +
        " WHERE sco_id = scos.sco_id " +
        " AND status IN ('P', 'F', 'C', 'I') ) AS last_viewed_date " +
        "FROM " +
        "    pps_scos scos, pps_acl_rollup ru " +
        "WHERE ru.parent_acl_id = ? AND " +
        "ru.acl_id = scos.SCO_ID " +
        " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon !=1026" +
        " ORDER BY last_viewed_date DESC) x WHERE views > 0");
    ps.setDate(1, dateThreshold);
    ps.setId(2, sco.getId(Sco.ID));

    return ps.getRows();
}

/**
 * The sort is ascending on the newest transcript date, so items with no transcript at all have a
 * NULL date and sort first in SQL Server.
 */
public static Rows getReportDashboardAgingScos(Context ctx, Sco sco) throws Exception {
     Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT max(date_created) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id" +
            " ) AS last_viewed_date " +
            "FROM " +
            "    pps_scos scos, pps_acl_rollup ru " +
            "WHERE ru.parent_acl_id = ? AND " +
            "ru.acl_id = scos.SCO_ID " +
            " AND scos.disabled IS NULL AND scos.type != -1 AND scos.icon !=1026" +
            " ORDER BY last_viewed_date ASC");

    ps.setId(1, sco.getId(Sco.ID));

    return ps.getRows();

}


/**
 * A session is counted as a distinct asset attached to the meeting, and date_begin is the newest
 * of those assets.
 */
public static Rows getReportDashboardMostActiveMeetingRooms(Context ctx, Sco sco, Integer durationDays) throws Exception {

    Statement ps = ctx.prepareStatement(
                "SELECT TOP 10 " +
                "scos.sco_id, " +
                "scos.name, " +
                "max(assets.date_created) AS date_begin, " +
                "count(distinct(sco_assets.asset_id)) AS num_sessions " +
                "FROM pps_scos scos, pps_assets assets, pps_sco_assets sco_assets, pps_acl_rollup ru " +
                "WHERE " +
                "      scos.sco_id = sco_assets.sco_id AND " +
                "      sco_assets.asset_id = assets.asset_id AND " +
                "      scos.type = ? AND " +
                "      scos.disabled IS NULL AND " +
                "      assets.date_created > ? AND " +
                "       ru.parent_acl_id = ? AND " +
                "      ru.acl_id = scos.SCO_ID " +
               " GROUP BY scos.sco_id, scos.name" +
                " ORDER BY num_sessions DESC ");
    ps.setLong(1, Sco.TYPE_MEETING );
    ps.setDate(2, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(3, sco.getId(Sco.ID));

    return ps.getRows();
}


/**
 * Participants are distinct principals with a transcript in the window, so repeat visits by the
 * same principal count once.
 */
public static Rows getReportDashboardMostParticipantMeetings(Context ctx, Sco sco, Integer durationDays) throws Exception {
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 count(distinct(tr.principal_id)) AS num_participants, scos.sco_id, scos.name " +
            "FROM " +
            "      pps_scos scos, pps_transcripts tr, pps_acl_rollup ru " +
            "WHERE " +
            "      tr.sco_id = scos.sco_id AND " +
            "        scos.type = ? AND " +
            "      scos.disabled IS NULL AND " +
            "      tr.date_created > ? AND " +
            "         ru.parent_acl_id = ? AND " +
            "      ru.acl_id = scos.SCO_ID " +
            " GROUP BY scos.sco_id, scos.name " +
            "  ORDER BY num_participants DESC");

    ps.setLong(1, Sco.TYPE_MEETING);
    ps.setDate(2, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(3, sco.getId(Sco.ID));

    return ps.getRows();
}
/**
 * Unlike the other view counts, status 'I' is left out here.
 */
public static Rows getReportDashboardMostViewedArchives(Context ctx, Sco sco, Integer durationDays) throws Exception {
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT count(*) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id " +
            " AND status IN ('P', 'F', 'C') " +
            " AND date_created > ? ) AS views " +
            "FROM pps_scos scos, pps_acl_rollup ru " +
            "WHERE ru.parent_acl_id = ? AND " +
            "ru.acl_id = scos.SCO_ID " +
            " AND scos.icon = 8 AND scos.disabled IS NULL AND scos.type != -1 " +
            "ORDER BY views DESC");

    ps.setDate(1, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(2, sco.getId(Sco.ID));

    return ps.getRows();
}




/**
 * The parent tree is the account's seminar tree, not a given sco. The subquery must return exactly
 * one tree; more than one row raises an error.
 */
public static Rows getReportDashboardMostActiveSeminars(Context ctx, Integer durationDays) throws Exception {

    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name, " +
            "max(assets.date_created) AS date_begin, " +
            "(SELECT count(distinct session_id) FROM pps_transcripts " +
            "WHERE sco_id = scos.sco_id AND status IN ('P', 'F', 'C', 'I') AND date_created > ?) AS num_sessions " +
            "FROM pps_scos scos, pps_assets assets, pps_sco_assets sco_assets, pps_acl_rollup ru " +
            "WHERE " +
            "      scos.sco_id = sco_assets.sco_id AND " +
            "      sco_assets.asset_id = assets.asset_id AND " +
            "      scos.type = ? AND " +
            "      scos.disabled IS NULL AND " +
            "      assets.date_created > ? AND " +
            "       ru.acl_id = scos.SCO_ID AND " +
            "      ru.parent_acl_id = ( SELECT tree_id FROM pps_trees WHERE account_id = ? AND type = ? ) " +
            "GROUP BY scos.sco_id, scos.name " +
            "ORDER BY num_sessions DESC ");

    // The window start is bound twice: once for the session count and once for the asset dates.
    ps.setDate(1,  DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setLong(2, Sco.TYPE_MEETING );
    ps.setDate(3,  DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setId(4, ctx.getAccount());
    ps.setLong(5, Tree.TYPE_SEMINAR);

    return ps.getRows();
}


/**
 * Participants are distinct users reached through the sessions linked to the seminar's
 * transcripts.
 */
public static Rows getReportDashboardMostParticipantSeminars(Context ctx, Integer durationDays) throws Exception {

    Date dateThreshold = DateUtils.addDays(ctx.getDate(), -durationDays);
    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "   (SELECT count(distinct us.user_id) " +
            "  FROM " +
            "      pps_user_sessions us, pps_transcripts tr " +
            " WHERE " +
            "      us.session_id = tr.session_id AND " +
            "       tr.sco_id = scos.sco_id " +
            " AND       tr.status IN ('P', 'F', 'C', 'I') AND " +
            "      tr.date_created > ?) AS num_participants, scos.sco_id, scos.name, max(assets.date_created) AS date_begin " +
            "  FROM " +
            "      pps_scos scos, pps_assets assets, pps_sco_assets sco_assets, pps_acl_rollup ru " +
            "WHERE " +
            "      scos.sco_id = sco_assets.sco_id AND " +
            "        sco_assets.asset_id = assets.asset_id AND " +
            "        scos.type = ? AND " +
            "      scos.disabled IS NULL AND " +
            "      assets.date_created > ? AND " +
            "         ru.acl_id = scos.SCO_ID AND " +
            "      ru.parent_acl_id = ( SELECT tree_id FROM pps_trees WHERE account_id = ? AND type = ? ) " +
            "GROUP BY scos.sco_id, scos.name  " +
            " ORDER BY num_participants DESC");

    ps.setDate(1, dateThreshold);
    ps.setLong(2, Sco.TYPE_MEETING);
    ps.setDate(3, dateThreshold);
    ps.setId(4, ctx.getAccount());
    ps.setLong(5, Tree.TYPE_SEMINAR);

    return ps.getRows();
}


/**
 * Only content scos with the archive icon under the account's seminar tree are listed.
 */
public static Rows getReportDashboardMostViewedSeminarArchives(Context ctx, Integer durationDays) throws Exception {

    Statement ps = ctx.prepareStatement(
            "SELECT TOP 10 " +
            "scos.sco_id, " +
            "scos.name AS name, " +
            "scos.icon, " +
            "(SELECT count(*) " +
            " FROM pps_transcripts " +
            " WHERE sco_id = scos.sco_id " +
            " AND status IN ('P', 'F', 'C') " +
            " AND date_created > ?) AS views " +
            "FROM pps_scos scos, pps_acl_rollup ru " +
            "WHERE  scos.type = ? AND " +
            " ru.acl_id = scos.SCO_ID AND " +
            " ru.parent_acl_id = ( SELECT tree_id FROM pps_trees WHERE account_id = ? AND type = ? )" +
            " AND scos.disabled IS NULL AND scos.icon = ? AND scos.type != -1 " +
            "ORDER BY views DESC");

    ps.setDate(1, DateUtils.addDays(ctx.getDate(), -durationDays));
    ps.setLong(2, Sco.TYPE_CONTENT);
    ps.setId(3, ctx.getAccount());
    ps.setLong(4, Tree.TYPE_SEMINAR);
    ps.setLong(5, Sco.ICON_ARCHIVE);

    return ps.getRows();

}
/**
 * The window here is in months, not days. num_approved and num_attended are always 0.
 */
public static Rows getReportDashboardMostActiveEvents(Context ctx, Sco sco, Integer durationMonths) throws Exception {
    Statement ps = ctx.prepareStatement(
                "SELECT TOP 10 " +
                "(SELECT COUNT(DISTINCT session_id) FROM pps_transcripts " +
                "WHERE sco_id = scos1.source_sco_id AND " +
                "    principal_id IN (" +
                "    SELECT p.principal_id " +
                "    from pps_acl_entries AS acl WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup gru, pps_principals p " +
                "    WHERE acl.principal_id = gru.group_id " +
                "    AND gru.principal_id = p.principal_id " +
                "    AND acl.acl_id = scos1.sco_id " +
                "    AND acl.permission_id IN (?,?,?,?,?) " +
                "    AND p.account_id = ? " +
                "    AND p.has_children = 0 ) " +
                ") AS num_sessions, " +
                "(SELECT COUNT (DISTINCT p.principal_id) FROM pps_actions a, pps_action_principal_status s, pps_principals p " +
                "WHERE a.target_acl_id = scos1.sco_id " +
                "AND a.action_id = s.action_id " +
                "AND a.template_id IN (?, ?, ?, ?, ?, ?, ?, ?) AND s.status='C' " +
                "AND p.account_id = ? " +
                "AND p.principal_id = s.principal_id " +
                "AND p.disabled is NULL) AS num_registered, " +
                "0 AS num_approved, " +
                "0 as num_attended, " +
                "scos1.sco_id, " +
                "scos1.name, " +
                "scos1.date_begin, " +
                "scos1.date_end, " +
                "scos1.icon, " +
                "scos1.description, " +
                "scos1.type " +
                "FROM pps_scos scos1, pps_acl_rollup ru1 " +
                "WHERE " +
                "      scos1.type = ? AND " +
                "      ru1.parent_acl_id = ? AND " +
                "      ru1.acl_id = scos1.SCO_ID AND " +
                "      scos1.disabled IS NULL AND " +
                "      scos1.date_begin > ? " +
                "GROUP BY scos1.sco_id, scos1.name, scos1.source_sco_id, scos1.date_begin, scos1.date_end, scos1.icon, scos1.description, scos1.type " +
                "ORDER BY num_sessions DESC ");

    // Binding order must match the placeholders: five permissions, the account, eight action
    // templates, the account again, the event type, the parent sco and then the date. That is 18
    // placeholders in all.
    int paramIndex = 0;
    ps.setLong(++paramIndex, AclEntry.VIEW);
    ps.setLong(++paramIndex, AclEntry.MINI_HOST);
    ps.setLong(++paramIndex, AclEntry.PRESENTER);
    ps.setLong(++paramIndex, AclEntry.MANAGE);
    ps.setLong(++paramIndex, AclEntry.HOST);
    ps.setId(++paramIndex, ctx.getAccount());
    ps.setLong(++paramIndex, Action.PERMISSION_APPROVED);
    ps.setLong(++paramIndex, Action.PERMISSION_DENIED);
    ps.setLong(++paramIndex, Action.PERMISSION_PENDING);
    ps.setLong(++paramIndex, Action.EVENT_UPDATE);
    ps.setLong(++paramIndex, Action.EVENT_THANK_YOU);
    ps.setLong(++paramIndex, Action.EVENT_REMINDER);
    ps.setLong(++paramIndex, Action.EVENT_INVITE);
    ps.setLong(++paramIndex, Action.EVENT_CUSTOM);
    ps.setId(++paramIndex, ctx.getAccount());
    ps.setLong(++paramIndex, Sco.TYPE_EVENT);
    ps.setId(++paramIndex, sco);
    // Events are kept only if they begin after now minus durationMonths.
    ps.setDate(++paramIndex, DateUtils.addMonths(ctx.getDate(), -durationMonths));

    return ps.getRows();
}

/**
 * Only quotas whose date_end is still in the future are returned. The name column is a fixed key
 * in braces, not data.
 */
public static Rows getReportDashboardAuthorsQuota(Context ctx) throws Exception {

    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{authors-quota}' AS name," +
            "p.principal_id, q.threshold_pct, q.threshold_absolute   " +
            "FROM pps_acl_quotas q, pps_principals p  " +
            "WHERE q.acl_id = p.principal_id AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP AND p.account_id = ? AND p.type = ?");

    ps.setLong(1, AclQuota.TYPE_NUM_OF_MEMBERS);
    ps.setId(2, ctx.getAccount());
    ps.setLong(3, Principal.TYPE_AUTHORS);

    return ps.getRows();
}




public static Rows getReportDashboardMeetingAdminQuota(Context ctx) throws Exception {

    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, p.principal_id, '{meeting-admin-quota}' AS name, q.threshold_pct, q.threshold_absolute   " +
            "FROM pps_acl_quotas q, pps_principals p  " +
            "WHERE q.acl_id = p.principal_id AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP AND p.account_id = ? AND p.type = ?");

    ps.setLong(1, AclQuota.TYPE_NUM_OF_MEMBERS);
    ps.setId(2, ctx.getAccount());
    ps.setLong(3, Principal.TYPE_LIVE_ADMINS);

    return ps.getRows();
}














public static Rows getReportDashboardDiskspaceQuota(Context ctx) throws Exception {

    // On that SKU soft_limit is read but aliased as limit, so callers always read the same column
    // name.
    String quotaLimit = ctx.isSku23() ? "soft_limit as limit" : "limit";
    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q." + quotaLimit + ", '{diskspace-quota}' AS name, q.threshold_pct, q.threshold_absolute  " +
            "FROM pps_acl_quotas q  " +
            "WHERE q.acl_id = ? AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP ");

    ps.setId(1, ctx.getAccount());
    ps.setLong(2, AclQuota.TYPE_HARD_DISK);

    return ps.getRows();
}

public static Rows getReportDashboardBandwidthQuota(Context ctx) throws Exception {

    Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{monthly-bandwidth}' AS name, q.threshold_pct, q.threshold_absolute  " +
            "FROM pps_acl_quotas q  " +
            "WHERE q.acl_id = ? AND  " +
            "q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP ");

    ps.setId(1, ctx.getAccount());
    ps.setLong(2, AclQuota.TYPE_BANDWIDTH);

    return ps.getRows();
}
/**
 * Returns the current user's most recent transcript for the sco, whatever its status.
 */
public static Row getReportScoResume(Context ctx, Id scoId) throws Exception {

    Statement ps = ctx.prepareStatement(
            "SELECT top 1 t.transcript_id, t.sco_id, t.status, t.date_created " +
            " FROM pps_transcripts t " +
            " WHERE t.sco_id = ? " +
            "    AND t.principal_id = ? " +
            " ORDER BY t.date_created desc ");


    ps.setId(1, scoId);
    ps.setId(2, ctx.getUser());

    return ps.getRow();
}



/**
 * Builds one row per active, childless principal in the account, with one extra column for each
 * custom field. The innermost query yields one row per principal and field value. The middle query
 * spreads each value into its own column, leaving NULL in the others. The outer GROUP BY with MAX
 * then merges those rows, so each principal comes out as a single row.
 */
public static Rows getReportBulkUsers(Context ctx, ActionRequest req, Map<String, String> customFields, List<String> orderedListOfFieldIds, String tempColumnName) throws Exception {
    // Field ids are compared as decimal strings, so the keys of customFields must be written the
    // same way as Long.toString output.
    final String MANAGER_FIELD_VALUE = Long.toString(FieldName.ENUM_FIELDS.getEnumValue(FieldName.AF_MANAGER));
    final String COST_CENTER_FIELD_VALUE = Long.toString(FieldName.ENUM_FIELDS.getEnumValue(FieldName.AF_AD_COST_CENTER));

    StringBuilder mainQuery = new StringBuilder("SELECT * FROM (SELECT z.principal_id, z.login, z.name, z.email, z.type ");

    // Outer columns are numbered from orderedListOfFieldIds, and inner columns from customFields.
    // Both must have the same size, or the outer MAX names a column the inner query never
    // produced. Example: with three fields the aliases are tempColumnName0, tempColumnName1 and
    // tempColumnName2.
    for(int counter = 0; counter < orderedListOfFieldIds.size(); counter++)
    {
        mainQuery.append(", MAX(z." + tempColumnName + counter + ") AS " + tempColumnName + counter);
    }
    mainQuery.append(" FROM ( SELECT y.principal_id, y.login, y.name, y.email, y.type ");
    // now insert incrementing correlation names for each custom field
    int counter2 = 0;
    // Column numbers follow the key iteration order of customFields. A caller that reads the
    // columns by position in orderedListOfFieldIds relies on both having the same order.
    for(Iterator<String> cIter = customFields.keySet().iterator(); cIter.hasNext();) {
        String nextFieldId = cIter.next();
        // The cost-center value stored on the principal is a key into pps_acl_multi_fields, so the
        // display value is looked up there instead of being returned directly.
        if (nextFieldId.equals(COST_CENTER_FIELD_VALUE)) {
            mainQuery.append(", CASE f.field_id WHEN " + nextFieldId + " THEN (SELECT mf.value from pps_acl_multi_fields mf where mf.df_id = f.value) END AS " + tempColumnName + counter2);
        }
        else if (nextFieldId.equals(MANAGER_FIELD_VALUE))
        {
            // The manager column does not depend on f.field_id, so it carries the same value on
            // every joined row. MAX still returns that value.
            String cpsManagerQueryText = "(SELECT m.name FROM pps_principals m JOIN pps_acls a ON m.principal_id=a.parent_acl_id WHERE a.acl_id=y.principal_id)";
            String field24QueryText = "(SELECT value FROM pps_acl_fields af WHERE af.acl_id=y.principal_id AND field_id=24)";
            // Uses the name of the parent principal when there is one, and otherwise falls back to
            // the stored field 24 value.
            mainQuery.append(", ISNULL(" + cpsManagerQueryText + ", " + field24QueryText + ") ");
            mainQuery.append("  AS " + tempColumnName + counter2);

        }
        else {
            // Only the row whose field_id matches gives a value here; every other row gives NULL,
            // which MAX ignores.
            mainQuery.append(", CASE f.field_id WHEN " + nextFieldId + " THEN f.value END AS " + tempColumnName + counter2);
        }
        counter2++;
    }

    mainQuery.append(" FROM ( SELECT p.principal_id, p.login, p.name, af.value as email, e.type ");
    mainQuery.append(" FROM pps_principals p WITH (NOLOCK)");
    mainQuery.append(" JOIN pps_ext_enum_utype e WITH (NOLOCK) ON p.type = e.type");
    mainQuery.append(" LEFT OUTER JOIN pps_acl_fields af WITH (NOLOCK) ON af.acl_id = p.principal_id");
    mainQuery.append(" WHERE p.account_id = ? ");
    // Only principals that have a field_id 1 row appear in the result, and that row's value
    // becomes the email column.
    mainQuery.append(" AND p.disabled IS NULL AND p.has_children = 0 AND af.field_id = 1) y ");

    mainQuery.append(" LEFT OUTER JOIN (SELECT acl_id, field_id, value ");
    mainQuery.append(" FROM pps_acl_fields WITH (NOLOCK) WHERE field_id IN( ");
    // this one is responsible for Cartesian, so it has to have at least 1 id
    boolean firstId = true;
    // The keys are written into the SQL text itself, not bound as parameters. customFields must
    // hold at least one key, because an empty map leaves "IN( )".
    for (Iterator<String> cIter1 = customFields.keySet().iterator(); cIter1.hasNext();) {
        String nextFieldId = cIter1.next();
        if (!firstId)
            mainQuery.append(", ");
        else
            firstId = false;
        // append the field id
        mainQuery.append(nextFieldId);
    }
    mainQuery.append(" )) f ON f.acl_id = y.principal_id ) z ");
    // The trailing WHERE 1 = 1 lets further conditions be added with AND, without checking whether
    // a WHERE clause already exists.
    mainQuery.append(" GROUP BY z.principal_id, z.login, z.name, z.email, z.type ) x WHERE 1 = 1 ");

    Statement ps2 = ctx.prepareStatement(mainQuery.toString(),new Filter(req));
    int paramIndex = 0;

    // The account id is the only placeholder, so it is bound at index 1.
    ps2.setId(++paramIndex, ctx.getAccount());

    return ps2.getRows();
    }
}
