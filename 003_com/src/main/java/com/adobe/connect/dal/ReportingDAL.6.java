package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import java.util.List;

public class ReportingDAL
{
    /**
     * Builds the event email CSV rows and appends the matching localized headers to csvHeaders.
     * The headers are appended in the same order as the selected columns.
     */
    public static Rows getEventEmailCSVReport(Context ctx, Id eventId, List<Row> csvHeaders) throws Exception
    {
        /*
            1. All event emails from templates that only denote "email", all emails in the AD emails table whose targetAclId corresponds to this event
            2. target principal's PrincipalId, mapped to AD field
        */

        final StringBuilder query = new StringBuilder();

        query.append("WITH RELATED_EMAIL_ACTIONS AS ")
        .append("(SELECT a.action_id, 'email' as type FROM pps_acl_fields aclf ")
        .append("JOIN pps_actions a ON a.action_id = aclf.acl_id ")
        .append("WHERE aclf.value = ? AND aclf.field_id = ? AND a.action_type_id = ? AND a.template_id ")
        .append("IN (?,?,?,?) UNION SELECT a.action_id, 'notification-bulk' as type FROM pps_actions a ")
        .append("WHERE a.target_acl_id = ? AND a.action_type_id = ? AND a.template_id ")
        .append("IN (?, ?, ?, ?, ?, ?) ),");


        query.append("REPORT_INFO AS ( SELECT a.action_id, a.type, ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS SUBJECT, ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS RECIPIENT, ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS [TRIGGER], ")
        .append("MIN(Case aclf.field_id When ? Then aclf.value End) AS TEMPLATE_ID FROM related_email_actions a ")
        .append("JOIN pps_acl_fields aclf ON a.action_id = aclf.acl_id WHERE aclf.field_id IN (?,?,?,?) ")
        .append("GROUP BY action_id, a.type ),");

        // Status is folded into the report codes. Completed counts as 'C' only if both completion
        // and schedule dates are set, S/P/I/N/R count as queued, and O/B/E pass through unchanged.
        // Every other status is marked for exclusion and filtered out in the final SELECT.
        query.append("EVENT_EMAIL_REPORT AS ( SELECT i.type as type, ")
        .append("CASE a.template_id WHEN ? THEN 'registered' WHEN ? THEN 'attendee' WHEN ? THEN 'invited' WHEN ? THEN 'absentee' WHEN ? THEN 'invited' ")
        .append("WHEN ? THEN (SELECT aclf.value FROM pps_acl_fields aclf WHERE aclf.acl_id = a.action_id AND aclf.field_id = ?) ELSE i.recipient END as recipients, i.subject as subject, ")
        .append("i.[trigger] as trigger_name, templ.display_name as template_name, CASE WHEN a.status = 'C' AND a.date_completed IS NOT NULL ")
        .append("AND a.date_scheduled IS NOT NULL THEN 'C' WHEN a.status IN ('S', 'P', 'I', 'N', 'R') THEN 'Q' WHEN a.status IN ('O', 'B', 'E') THEN a.status ELSE 'exclude-from-report' END as status, ")
        .append("a.date_completed as date_completed, a.date_scheduled as date_scheduled ")
        .append("FROM report_info i JOIN pps_actions a ON a.action_id = i.action_id JOIN pps_cq_templates templ ON i.template_id = templ.template_id ")
        .append("UNION SELECT 'notification' as type, af.value as recipients, COALESCE(aps.email_subject, i.subject) as subject, i.[trigger] as trigger_name, templ.display_name as template_name, ")
        .append("aps.status,aps.date_created as date_completed, a.date_scheduled FROM report_info i JOIN pps_actions a ON i.action_id = a.action_id ")
        .append("JOIN pps_action_principal_status aps ON i.action_id = aps.action_id JOIN pps_acl_fields af ON aps.principal_id = af.acl_id ")
        .append("JOIN pps_cq_templates templ ON i.template_id = templ.template_id WHERE i.type = 'notification-bulk' AND af.field_id = ? )");

        // Type, trigger, recipient-group and status values are wrapped as '{csv-...}' tokens to be
        // localized later. Any new status or type needs a matching message key, or the token shows
        // up unresolved in the CSV.
        query.append("SELECT '{csv-' + r.type + '-type}' as type, CASE r.type WHEN 'notification-bulk' THEN '{csv-' + r.recipients + '-recipient-group}' ELSE r.recipients END as recipients, ")
        .append("r.subject, '{csv-' + r.trigger_name + '-trigger}' as trigger_name, r.template_name, r.date_scheduled, r.date_completed, ")
        .append("CASE r.status WHEN 'C' THEN '{csv-sent-status}' WHEN 'Q' THEN '{csv-queued-status}' WHEN 'O' THEN '{csv-opt-out-status}' ")
        .append("WHEN 'B' THEN '{csv-blocked-status}' WHEN 'E' THEN '{csv-bounced-error-status}' END as status ")
        .append("FROM EVENT_EMAIL_REPORT r WHERE r.status <> 'exclude-from-report' ")
        .append("ORDER BY r.date_scheduled DESC, r.type ASC, r.status ASC;");

        Statement ps = ctx.prepareStatement(query.toString());

        int index = 0;
        // Placeholders are bound strictly by position; 31 values fill the 31 '?' in the order they
        // appear in the query text. Adding, removing or moving any '?' in a CTE shifts every later
        // binding, so this list must be edited in step with the SQL.
        ps.setString(++index, String.valueOf(eventId.getDatabaseId()));
        ps.setLong(++index, FieldName.AF_EMAIL_SCO_ID);
        ps.setLong(++index, Action.TYPE_EMAIL);
        ps.setLong(++index, Action.PERMISSION_APPROVED);
        ps.setLong(++index, Action.PERMISSION_DENIED);
        ps.setLong(++index, Action.PERMISSION_PENDING);
        ps.setLong(++index, Action.SCO_VIEW);
        ps.setId(++index, eventId);
        ps.setLong(++index, Action.TYPE_NOTIFY);
        ps.setLong(++index, Action.EVENT_UPDATE);
        ps.setLong(++index, Action.EVENT_THANK_YOU);
        ps.setLong(++index, Action.EVENT_REMINDER);
        ps.setLong(++index, Action.EVENT_ABSENTEE_FOLLOW_UP);
        ps.setLong(++index, Action.EVENT_INVITE);
        ps.setLong(++index, Action.EVENT_CUSTOM);
        // The REPORT_INFO pivot uses these four field ids twice: first for the four CASE columns
        // (SUBJECT, RECIPIENT, TRIGGER, TEMPLATE_ID), then again for its IN filter. Both groups
        // must list the same ids in the same order, or a column picks up the wrong field.
        ps.setLong(++index, FieldName.AF_AD_EMAIL_SUBJECT);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TO);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TEMPLATE);
        ps.setLong(++index, FieldName.AF_CQ_EMAIL_TEMPLATE);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_SUBJECT);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TO);
        ps.setLong(++index, FieldName.AF_AD_EMAIL_TEMPLATE);
        ps.setLong(++index, FieldName.AF_CQ_EMAIL_TEMPLATE);
        // These six ids pair with the WHEN branches of the recipients CASE in EVENT_EMAIL_REPORT.
        // Invite maps to 'invited', and the custom template reads its recipient group from the
        // field bound next instead of using the pivoted recipient.
        ps.setLong(++index, Action.EVENT_UPDATE);
        ps.setLong(++index, Action.EVENT_THANK_YOU);
        ps.setLong(++index, Action.EVENT_REMINDER);
        ps.setLong(++index, Action.EVENT_ABSENTEE_FOLLOW_UP);
        ps.setLong(++index, Action.EVENT_INVITE);
        ps.setLong(++index, Action.EVENT_CUSTOM);
        ps.setLong(++index, FieldName.AF_RECIPIENT_GROUP);
        ps.setLong(++index, FieldName.AF_EMAIL);

        // With no language on the context, no headers are added and csvHeaders stays as passed in.
        // The query still runs and its rows are returned.
        final String lang = ctx.getLanguage();
        if (lang != null)
        {
            Row headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Type-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Recipients-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Subject-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Trigger-Name-header", false));
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Template-Name-header", false));
            csvHeaders.add(headerRow);

            // Both date headers get the user's time zone offset as a suffix, because the dates are
            // reported relative to it.
            String timeZoneOffsetString = DateUtil.timeZoneRawOffsetToString(ctx.getTimezone());

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Date-Scheduled-header", false) + timeZoneOffsetString);
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Date-Completed-header", false) + timeZoneOffsetString);
            csvHeaders.add(headerRow);

            headerRow = Row.emptyRow();
            headerRow.set("header", (String) LocalizedMessages.getMessage(lang, "csv-Status-header", false));
            csvHeaders.add(headerRow);
        }

        return ps.getRows();
    }

    /**
     * Returns rows - users with opt out
     */
    public static Rows getOptedOutUsersReport(Context ctx, Id accountId) throws Exception
    {
        // A user is listed only if the opt-out field holds the text "true". The row joins the
        // email field, so users without an email value are left out.
        Statement ps = ctx.prepareStatement(
                     "SELECT p.PRINCIPAL_ID as USER_ID, p.LOGIN, p.NAME, af.VALUE AS EMAIL, '{csv-' + ut.NAME + '-user-type}' AS TYPE, u.OPT_OUT_UPDATED as OPTED_OUT_DATE "+
                     "FROM PPS_PRINCIPALS p "+
                     "JOIN PPS_ACL_FIELDS af ON p.PRINCIPAL_ID = af.ACL_ID "+
                     "JOIN PPS_EXT_ENUM_UTYPE ut ON p.TYPE = ut.TYPE "+
                     "JOIN PPS_USERS u ON u.USER_ID = p.PRINCIPAL_ID "+
                     "WHERE p.DISABLED IS NULL AND p.ACCOUNT_ID = ? AND af.FIELD_ID = ? AND EXISTS "+
                     "( "+
                         "SELECT * FROM PPS_ACL_FIELDS af1 "+
                         "WHERE af1.ACL_ID = p.PRINCIPAL_ID AND af1.FIELD_ID = ? AND af1.VALUE = ? " +
                     " ) "+
                     "ORDER BY p.LOGIN");
        int paramIndex = 0;
        ps.setId(++paramIndex, accountId);
        ps.setLong(++paramIndex, FieldName.AF_EMAIL);
        ps.setLong(++paramIndex, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
        // Bound as the string "true", because field values are compared as text.
        ps.setString(++paramIndex, Boolean.TRUE.toString());
        return ps.getRows();
    }

    /**
     * Lists the account's live events (not ended, not disabled), each with a count of distinct
     * enabled principals who hold a completed status on the permission and event templates. The
     * Filter fills {where_sql} and {order_by_sql} from the request.
     */
    public static Rows getReportAccountEvents(Context ctx, ActionRequest req) throws Exception {
        final String SQL =
                "SELECT s.sco_id, s.source_sco_id, s.name AS name, s.icon, s.description, s.date_begin, s.date_end, " +
                "(SELECT COUNT (DISTINCT p.PRINCIPAL_ID) " +
                " FROM pps_actions actions, pps_action_principal_status status, pps_principals p " +
                " WHERE actions.target_acl_id = s.sco_id " +
                "  AND actions.action_id = status.action_id " +
                "  AND actions.template_id IN (?, ?, ?, ?, ?, ?, ?, ?)"+
                " AND status.status='C' "+
                " AND p.account_id = ? "+
                "  AND p.principal_id = status.principal_id AND " +
                " p.disabled IS NULL ) as num_registered, "+
                "(SELECT type FROM pps_scos WHERE sco_id = s.source_sco_id) AS type " +
                "FROM pps_scos s, pps_accounts ac, pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)) "+
                "WHERE a.acl_id = s.sco_id AND ac.account_id = s.account_id AND s.account_id = ? AND s.type = ? "+
                " AND s.date_end > CURRENT_TIMESTAMP AND s.disabled IS NULL "+
                " {where_sql} "+
                " GROUP BY s.sco_id, s.source_sco_id, s.name, s.icon, s.description, s.date_begin, s.date_end "+
                " {order_by_sql} ";
        Statement ps = ctx.prepareStatement(
                SQL,
                new Filter(req));
        int paramIndex = 0;
        ps.setLong(++paramIndex, Action.PERMISSION_APPROVED);
        ps.setLong(++paramIndex, Action.PERMISSION_DENIED);
        ps.setLong(++paramIndex, Action.PERMISSION_PENDING);
        ps.setLong(++paramIndex, Action.EVENT_UPDATE);
        ps.setLong(++paramIndex, Action.EVENT_THANK_YOU);
        ps.setLong(++paramIndex, Action.EVENT_REMINDER);
        ps.setLong(++paramIndex, Action.EVENT_INVITE);
        ps.setLong(++paramIndex, Action.EVENT_CUSTOM);
        // The account is bound twice: once for the principal filter in the count subquery and once
        // for the outer sco account filter.
        ps.setId(++paramIndex, ctx.getAccount());
        ps.setId(++paramIndex, ctx.getAccount());
        ps.setLong(++paramIndex, Sco.TYPE_EVENT);
        return ps.getRows();
    }

    public static Rows getReportEventPollsInfo(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT ai.interaction_id, ai.description, ai.interaction_type " +
                        "FROM PPS_ASSET_INTERACTIONS ai" +
                        " JOIN (SELECT * from PPS_SCO_INTERACTIONS where sco_id = ? ) as si" +
                        " ON ai.INTERACTION_ID = si.INTERACTION_ID ",
                null);
        ps.setId(1, scoId);
        return ps.getRows();
    }

    public static Rows getReportEventPollResponsesInfo(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT ar.DISPLAY_SEQ, ar.INTERACTION_ID, ar.RESPONSE, ar.DESCRIPTION " +
                        "FROM PPS_ASSET_RESPONSES ar " +
                        "JOIN (SELECT * from PPS_SCO_INTERACTIONS where sco_id = ?) as si" +
                        " ON ar.INTERACTION_ID = si.INTERACTION_ID ",
                null);
        ps.setId(1, scoId);
        return ps.getRows();
    }

    /**
     * Get the parent sco id for a given native quiz id
     */
    public static Row getNativeQuizParentSco(Context ctx, Id quizId) throws Exception {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT sa.sco_id FROM pps_sco_assets sa ");
        sb.append("JOIN  pps_asset_interactions ai ");
        sb.append("ON ai.asset_id = sa.asset_id ");
        sb.append("WHERE ai.interaction_id = ? AND ai.interaction_type = ?");

        final Statement ps = ctx.prepareStatement(sb.toString());

        int paramIndex = 0;
        ps.setId(++paramIndex, quizId);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_QUIZ);

        return ps.getRow();
    }

    /**
     * Numbers quizzes per asset using only the highest sco_assets version of each asset. For a
     * link, the data is read from the source sco rather than from the requested one.
     */
    public static Rows getReportNativeQuizList(final Context ctx,
                                               final ActionRequest req,
                                               final Row scoInfo,
                                               final boolean isLink) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("WITH sa (version, asset_id) AS ( ");
        sb.append("SELECT MAX(VERSION) AS Version, asset_id ");
        sb.append("FROM pps_sco_assets sa ");
        sb.append("WHERE sa.sco_id = ? ");
        sb.append("GROUP BY asset_id) ");
        sb.append("SELECT ");
        sb.append("ROW_NUMBER() OVER (PARTITION BY sa.asset_id ORDER BY quiz.display_seq ASC) AS display_seq, ");
        sb.append("[version], ");
        sb.append("quiz.interaction_id AS quiz_id, ");
        sb.append("sa.asset_id, ");
        sb.append("quiz.name,  ");
        sb.append("quiz.description, ");
        sb.append("(SELECT value FROM PPS_ACL_FIELDS WHERE acl_id = quiz.INTERACTION_ID AND FIELD_ID = ?) AS start_date, ");
        sb.append("(SELECT value FROM PPS_ACL_FIELDS WHERE acl_id = quiz.INTERACTION_ID AND FIELD_ID = ?) AS end_date, ");
        sb.append("t_summary.participants, ");
        sb.append("t_summary.submissions ");
        sb.append("FROM sa ");
        sb.append("JOIN pps_asset_interactions quiz ON quiz.asset_id = sa.asset_id ");
        // OUTER APPLY keeps quizzes that have no transcript details; such a quiz still gets a row
        // with zero participants and submissions. A participant is any transcript on the quiz's
        // questions, and a submission is a transcript with at least one non-null response.
        sb.append("OUTER APPLY ( ");
        sb.append("SELECT ");
        sb.append("COUNT(DISTINCT td1.transcript_id) AS participants, ");
        sb.append("COUNT(DISTINCT CASE WHEN td1.response IS NOT NULL THEN td1.TRANSCRIPT_ID ELSE NULL END) AS submissions ");
        sb.append("FROM pps_transcript_details td1 ");
        sb.append("WHERE td1.interaction_id in ");
        sb.append("(SELECT question.interaction_id FROM pps_asset_interactions question ");
        sb.append("WHERE question.SOURCE_INTERACTION_ID = quiz.INTERACTION_ID AND quiz.asset_id = sa.asset_id) ");
        sb.append(") t_summary ");
        sb.append("WHERE quiz.interaction_type = ? ");

        Statement ps = ctx.prepareStatement(sb.toString(), new Filter(req));

        int paramIndex = 0;

        if (isLink)
        {
            ps.setId(++ paramIndex, scoInfo.getId(Sco.SOURCE_ID));
        }
        else
        {
            ps.setId(++ paramIndex, req.getId(Sco.ID));
        }

        ps.setLong(++ paramIndex, FieldName.AF_NATIVE_QUIZ_START_TIME);
        ps.setLong(++ paramIndex, FieldName.AF_NATIVE_QUIZ_END_TIME);
        ps.setLong(++ paramIndex, AssetInteraction.TYPE_QUIZ);

        return ps.getRows();
    }

    public static Row getNativeQuizOverallReport(final Context ctx,
                                                 final ActionRequest req,
                                                 final Id quizId) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("ai.DESCRIPTION AS quiz_name, ");
        // Participants are counted on only one question, whichever TOP 1 returns. This is a count
        // of detail rows, not distinct transcripts.
        sb.append("(select count(*) from pps_transcript_details tds where tds.interaction_id = ( ");
        sb.append("select top 1 aintr.interaction_id from pps_asset_interactions aintr where aintr.source_interaction_id = ? )) AS participants, ");
        sb.append("(select value from PPS_ACL_FIELDS where acl_id=ai.INTERACTION_ID and FIELD_ID = ? ) as is_timed, ");
        sb.append("(select value from PPS_ACL_FIELDS where acl_id=ai.INTERACTION_ID and FIELD_ID = ? ) AS start_date, ");
        sb.append("(select value from PPS_ACL_FIELDS where acl_id=ai.INTERACTION_ID and FIELD_ID = ? ) AS end_date, ");
        sb.append("(SELECT COUNT(asi.interaction_id) ");
        sb.append("FROM pps_asset_interactions asi ");
        sb.append("WHERE asi.source_interaction_id = ai.interaction_id) AS num_question, ");
        sb.append("(SELECT COUNT(asi.interaction_id) ");
        sb.append("FROM pps_asset_interactions asi ");
        sb.append("WHERE asi.source_interaction_id = ai.interaction_id and asi.interaction_type != ?) AS num_question_evaluated, ");
        sb.append("(SELECT COUNT(DISTINCT td.transcript_id) ");
        sb.append("FROM pps_transcript_details td ");
        sb.append("JOIN pps_asset_interactions asi ON asi.interaction_id = td.interaction_id ");
        sb.append("WHERE asi.source_interaction_id = ai.interaction_id AND td.response IS NOT NULL) AS submission ");
        sb.append("FROM pps_asset_interactions AS ai ");
        sb.append("WHERE ai.interaction_id = ?");

        final Statement ps = ctx.prepareStatement(sb.toString());

        // Positional bindings follow the query text order: the first quizId feeds the participants
        // subquery, and the last feeds the outer WHERE.
        ps.setId(1, quizId);
        ps.setLong(2, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
        ps.setLong(3, FieldName.AF_NATIVE_QUIZ_START_TIME);
        ps.setLong(4, FieldName.AF_NATIVE_QUIZ_END_TIME);
        ps.setLong(5, AssetInteraction.TYPE_OPEN_ENDED);
        ps.setId(6, quizId);

        return ps.getRow();
    }

    /**
     * Finds the highest number of correct answers (score = 1) on non-open-ended questions reached
     * by any transcript, and counts how many transcripts reached it. Example: transcripts with 3,
     * 5 and 5 correct answers give max_score 5 and num_max_score 2. If nothing is correct, no row
     * comes back.
     */
    public static Row getNativeQuizMaxScore(final Context ctx,
                                            final ActionRequest req,
                                            final Id quizId) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) AS num_max_score, x.max_score FROM ");
        sb.append("(SELECT td.transcript_id, COUNT(td.score) AS max_score FROM PPS_TRANSCRIPT_DETAILS td ");
        sb.append("WHERE td.score = 1 AND td.interaction_id IN ( ");
        sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ? and interaction_type != ?) ");
        sb.append("GROUP BY td.transcript_id ");
        sb.append("HAVING COUNT(td.score) = ( ");
        sb.append("SELECT TOP 1 count(td.score) AS max_score FROM pps_transcript_details td ");
        sb.append("WHERE td.score = 1 AND td.interaction_id IN ( ");
        sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ? and interaction_type != ?) ");
        sb.append("GROUP BY td.transcript_id ");
        sb.append("ORDER BY max_score desc)) x ");
        sb.append("GROUP BY x.max_score");

        final Statement ps = ctx.prepareStatement(sb.toString());

        ps.setId(1, quizId);
        ps.setLong(2, AssetInteraction.TYPE_OPEN_ENDED);
        ps.setId(3, quizId);
        ps.setLong(4, AssetInteraction.TYPE_OPEN_ENDED);

        return ps.getRow();
    }

    /**
     * Totals over all transcript detail rows of the quiz's non-open-ended questions. COALESCE
     * turns the empty-set NULL sums into 0, so accuracy math never sees NULL. total_answers plus
     * total_non_answered equals the number of detail rows.
     */
    public static Row getNativeQuizScoreForAccuracy(final Context ctx,
                                                    final ActionRequest req,
                                                    final Id quizId) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("COALESCE(SUM(CASE WHEN score = 1 THEN 1 ELSE 0 END), 0) AS total_correct_answers, ");
        sb.append("COALESCE(SUM(CASE WHEN td.response IS NOT NULL THEN 1 ELSE 0 END), 0) AS total_answers, ");
        sb.append("COALESCE(SUM(CASE WHEN td.response IS NULL THEN 1 ELSE 0 END), 0) AS total_non_answered ");
        sb.append("FROM pps_transcript_details td  ");
        sb.append("WHERE  td.interaction_id IN ( ");
        sb.append("SELECT interaction_id FROM pps_asset_interactions WHERE source_interaction_id = ? and interaction_type != ?)");

        final Statement ps = ctx.prepareStatement(sb.toString());

        ps.setId(1, quizId);
        ps.setLong(2, AssetInteraction.TYPE_OPEN_ENDED);

        return ps.getRow();
    }
}
