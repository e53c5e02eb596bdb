package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.TemplateUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.ActionPrincipalStatus;
import com.lanvadex.breeze.model.EmailAliasGroup;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Notifications of a sco or event: the notify actions (PPS_ACTIONS of type notify, their detail
 * fields in PPS_ACL_FIELDS and the principals they address in PPS_ACTION_PRINCIPAL_STATUS), the
 * markers filled into their subject and body, and the account's event email aliases.
 */
public class NotificationManager extends ActionDispatcher
{
    /**
     * Logs nothing in the code shown here.
     */
    private static final Logger logger = LogManager.getLogger(NotificationManager.class);

    static {
        // The handlers are created once, at class load, and not kept in a field.
        new NotifyPrincipalsUpdate();
        new EventNotificationUpdate();
    }

    /**
     * Creates or updates a notification of the target sco (target-acl-id): its detail fields come
     * as field-id/value pairs, with an optional template-id, body and date-scheduled (default
     * now). Each principal-id sent is recorded as an addressee of the notification.
     */
    private static class NotifyPrincipalsUpdate extends ActionHandler
    {
        public String getName() { return "notify-principals-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "SCO"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id target = req.getId(Action.ACL_ID);
            // The caller needs permission 8 on the target sco before anything is written.
            ctx.checkPermissions(8L, target);

            // The notification is stored first because each addressee row below needs its action
            // id.
            Row notification = updateNotification(ctx, req, target);

            // Remembers the principal ids already recorded in this request, so an id sent twice
            // adds one row, not two.
            List<String> principals = new ArrayList<String>();
            for (Row row : req.getRows()) {
                if (row.contains(Principal.ID) && !row.isNull(Principal.ID)) {
                    String principalId = row.getString(Principal.ID);
                    if (!principals.contains(principalId)) {
                        principals.add(principalId);
                        ActionPrincipalStatus status = new ActionPrincipalStatus();
                        status.set(ActionPrincipalStatus.ID, notification.getId(Action.ID));
                        status.set(ActionPrincipalStatus.PRINCIPAL_ID, principalId);
                        // Every addressee sent is set back to new, including one the notification
                        // already had.
                        status.set(ActionPrincipalStatus.STATUS, Action.STATUS_NEW);
                        ctx.update(status);
                    }
                }
            }
            resp.add("notification", notification);
        }
    }

    /**
     * Creates or updates a notification (invite, reminder, thank-you...) of an event; the
     * parameters are those of notify-principals-update.
     */
    private static class EventNotificationUpdate extends ActionHandler
    {
        public String getName() { return "event-notification-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "EVENT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id event = req.getId(Action.ACL_ID);
            // Checked before the permission check, so an acl-id that is not an event fails as an
            // illegal value.
            if (!EventManager.isEvent(ctx, event)) {
                // Error code 4 is reported with acl-id.
                throw new StatusException.Invalid.IllegalValue(Action.ACL_ID, 4);
            }
            ctx.checkPermissions(8L, event);

            resp.add("notification", updateNotification(ctx, req, event));
        }
    }

    /**
     * Queues the new or changed notification through BatchManager and returns it as stored.
     */
    private static Row updateNotification(Context ctx, ActionRequest req, Id target) throws Exception
    {
        Map<String, String> details = new HashMap<String, String>();
        for (Row row : req.getRows()) {
            // Rows without a field-id are skipped. A later row with the same field-id replaces an
            // earlier one, and its value may be null.
            if (row.contains(AclField.FIELD_ID) && !row.isNull(AclField.FIELD_ID)) {
                details.put(row.getString(AclField.FIELD_ID), row.getString(AclField.VALUE));
            }
        }
        // Put after the field rows, so template-id wins over a template field sent as a row.
        if (req.contains(Action.TEMPLATE_ID)) {
            details.put(FieldName.AF_AD_EMAIL_TEMPLATE, req.getString(Action.TEMPLATE_ID));
        }

        Action action = new Action();
        // Without an id, sendNotification is handed a new action.
        if (req.contains(Action.ID)) {
            action.set(Action.ID, req.getId(Action.ID));
        }
        action.set(Action.ACL_ID, target);
        if (req.contains(Action.BODY)) {
            action.set(Action.BODY, req.getString(Action.BODY));
        }
        // Null when the request has no date, and sendNotification decides the date then.
        Date scheduled = req.contains(Action.DATE_SCHEDULED) ? req.getDate(Action.DATE_SCHEDULED) : null;

        BatchManager.sendNotification(ctx, action, scheduled, details, null);

        // With an id the stored action is read back by that id. Otherwise the target's
        // notification is looked up by template, which is null when neither a template field nor
        // template-id was sent.
        if (action.contains(Action.ID)) {
            return ctx.fetch(new Action(action.getId(Action.ID)));
        }
        return ScoDAL.getNotifyInfo(ctx, target, details.get(FieldName.AF_AD_EMAIL_TEMPLATE), true, null);
    }

    /**
     * The pending (not aborted) notification of the sco that uses the template, newest first;
     * NoData when there is none.
     */
    public static Row getNotifyInfo(Context ctx, Id scoId, String templateId, Filter filter) throws Exception
    {
        return ScoDAL.getNotifyInfo(ctx, scoId, templateId, false, filter);
    }

    /**
     * A logged-in user's first view of a sco: when the sco has a pending sco-view notification,
     * a mail built from it is queued to its owner's address (or the address the notification
     * names).
     */
    public static void sendScoViewNotification(Context ctx, Row scoInfo) throws Exception
    {
        Id scoId = scoInfo.getId(Sco.ID);
        Row template;
        try {
            // NoData means the sco has no pending sco-view notification, and then no mail is sent.
            template = getNotifyInfo(ctx, scoId, Action.SCO_VIEW, null);
        } catch (StatusException.NoData e) {
            return;
        }

        Map<String, String> details = new HashMap<String, String>();
        // The notification's own fields come first. The viewer and document values put below
        // replace any stored field of the same name.
        Iterator<Row> fields = ctx.fetchRows(new AclField(template.getId(Action.ID))).iterator();
        while (fields.hasNext()) {
            Row field = fields.next();
            details.put(field.getString(AclField.FIELD_ID), field.getString(AclField.VALUE));
        }
        // The owner's email is used only when the notification names no recipient.
        if (!details.containsKey(FieldName.AF_AD_EMAIL_TO)) {
            Row acl = ctx.fetch(new Acl(scoId));
            details.put(FieldName.AF_AD_EMAIL_TO,
                    AclManager.getAclFieldValueByAclId(ctx, acl.getId(Acl.OWNER_PRINCIPAL_ID), FieldName.AF_EMAIL));
        }
        Id user = ctx.getUser();
        Row viewer = ctx.fetch(new Principal(user));
        details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.SCO_VIEW);
        // Ids go into the mail as their database numbers in decimal.
        details.put(FieldName.AF_AD_USER_ID, String.valueOf(user.getDatabaseId()));
        details.put(FieldName.AF_AD_USER_LOGIN, viewer.getString(Principal.LOGIN));
        details.put(FieldName.AF_AD_USER_FULL_NAME, viewer.getString(Principal.NAME));
        details.put(FieldName.AF_AD_DOCUMENT_ID, String.valueOf(scoId.getDatabaseId()));
        details.put(FieldName.AF_AD_DOCUMENT_NAME, scoInfo.getString(Sco.NAME));
        details.put(FieldName.AF_AD_DOCUMENT_URL, scoInfo.getString(Sco.URL));

        // The sco's language wins over the caller's for the date format.
        String lang = scoInfo.contains(Sco.LANG) ? scoInfo.getString(Sco.LANG) : ctx.getLanguage();
        // The subject is filled only when the notification has one. It is not escaped, since it
        // goes into a mail.
        if (details.get(FieldName.AF_AD_EMAIL_SUBJECT) != null) {
            details.put(FieldName.AF_AD_EMAIL_SUBJECT, replaceMarkersWithScoInfo(ctx, lang, scoInfo, user,
                    details.get(FieldName.AF_AD_EMAIL_SUBJECT), details, false));
        }
        // The body comes from the action row, not from its fields.
        String body = template.getString(Action.BODY);
        if (body != null) {
            body = replaceMarkersWithScoInfo(ctx, lang, scoInfo, user, body, details, false);
        }
        BatchManager.sendEMail(ctx, body, scoId, details, null);
    }

    /**
     * Fills the "{name}" markers of text: the sco's fields (dates written out for lang in the
     * caller's time zone), the user's name and login when a user is given, then the details,
     * which win. With escape the filled-in values are HTML escaped, for text shown in a page.
     * Unknown markers are left as written.
     */
    public static String replaceMarkersWithScoInfo(Context ctx, String lang, Row scoInfo, Id user, String text,
            Map details, boolean escape) throws Exception
    {
        // Null text gives null, and nothing is fetched.
        if (text == null) {
            return null;
        }
        Map<String, String> markers = new HashMap<String, String>();
        // Example: with "en" a date comes out in the long date style followed by a short time, in
        // ctx's time zone.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,
                lang == null ? Locale.getDefault() : Locale.forLanguageTag(lang));
        dateFormat.setTimeZone(ctx.getTimezone());
        for (String column : scoInfo.columns()) {
            // Null columns give no marker, so their markers stay unfilled.
            if (scoInfo.isNull(column)) {
                continue;
            }
            // Columns of type 2 are read as dates and written with dateFormat. All other columns
            // are written as strings.
            if (scoInfo.getType(column) == 2) {
                markers.put(column, dateFormat.format(scoInfo.getDate(column)));
            } else {
                markers.put(column, scoInfo.getString(column));
            }
        }
        // Put after the sco columns, so these two win over same-named columns.
        if (user != null) {
            Row principal = ctx.fetch(new Principal(user));
            markers.put(FieldName.AF_AD_USER_FULL_NAME, principal.getString(Principal.NAME));
            markers.put(FieldName.AF_AD_USER_LOGIN, principal.getString(Principal.LOGIN));
        }
        if (details != null) {
            // A raw Map, so keys and values are turned into strings. Entries with a null key or
            // value are dropped rather than blanking a marker.
            for (Object entry : details.entrySet()) {
                Map.Entry detail = (Map.Entry) entry;
                if (detail.getKey() != null && detail.getValue() != null) {
                    markers.put(detail.getKey().toString(), detail.getValue().toString());
                }
            }
        }
        // Escaping runs after all three sources are merged, so the values from details are escaped
        // too.
        if (escape) {
            for (Map.Entry<String, String> marker : markers.entrySet()) {
                marker.setValue(XSLTExtensions.escapeHtml(marker.getValue()));
            }
        }
        return TemplateUtil.formatDetails(text, markers);
    }

    /**
     * Same as above without user values.
     */
    public static String replaceMarkersWithScoInfo(Context ctx, String lang, Row scoInfo, String text, Map details,
            boolean escape) throws Exception
    {
        return replaceMarkersWithScoInfo(ctx, lang, scoInfo, null, text, details, escape);
    }

    /**
     * The account's own list of domains that links in its event mails may point to, or null.
     */
    public static String getAccountAllowedDomains(Context ctx, Id accountId) throws Exception
    {
        // Read from the account's acl fields.
        return AclManager.getAclFieldValueByAclId(ctx, accountId, FieldName.AF_EMAIL_LINK_DOMAINS);
    }

    /**
     * The send date of a copy of sourceAction on event: the source's date moved with the event.
     * Reminders and invitations keep their distance to the event's begin date, thank-you and
     * absentee mails to its end date, other notifications to its begin date. For a duplicated
     * event a date before the copy was saved (its date-modified) becomes that date.
     */
    public static Date getNewEventNotificationDate(Context ctx, Row event, String templateId, Row sourceAction,
            boolean isDuplicate) throws Exception
    {
        Date scheduled = sourceAction.getDate(Action.DATE_SCHEDULED);
        // Only thank-you and absentee follow-up templates measure from the end date.
        String anchor = Action.EVENT_THANK_YOU.equals(templateId) || Action.EVENT_ABSENTEE_FOLLOW_UP.equals(templateId)
                ? Sco.DATE_END : Sco.DATE_BEGIN;

        // The source event is the sco the source action belongs to.
        Row sourceEvent = ctx.fetch(new Sco(sourceAction.getId(Action.ACL_ID)));
        // If either event lacks the anchor date, the source's date is kept unchanged. Example: the
        // source begins at 10:00 and its reminder is at 09:00 the day before, an offset of -25
        // hours. A copy that begins at 14:00 gets 13:00 the day before.
        if (scheduled != null && !event.isNull(anchor) && !sourceEvent.isNull(anchor)) {
            long offset = scheduled.getTime() - sourceEvent.getDate(anchor).getTime();
            scheduled = new Date(event.getDate(anchor).getTime() + offset);
        }
        // A null date, or one earlier than the copy's save time, becomes that save time. So a
        // duplicate never schedules a mail in its past.
        if (isDuplicate && event.contains(Sco.DATE_MODIFIED) && !event.isNull(Sco.DATE_MODIFIED)) {
            Date saved = event.getDate(Sco.DATE_MODIFIED);
            if (scheduled == null || scheduled.before(saved)) {
                scheduled = saved;
            }
        }
        return scheduled;
    }

    /**
     * Finds the account's email alias group of the type, enabled or not, creating it under a new
     * acl when missing, and sets it enabled or disabled.
     */
    public static EmailAliasGroup updateEmailAliasGroup(Context ctx, String groupType, Id accountId, boolean disable)
            throws Exception
    {
        // The first lookup filters only on account and type.
        EmailAliasGroup group = new EmailAliasGroup();
        group.set(EmailAliasGroup.ACCOUNT_ID, accountId);
        group.set(EmailAliasGroup.GROUP_TYPE, groupType);
        try {
            group.set(EmailAliasGroup.GROUP_ID, ctx.fetch(group).getId(EmailAliasGroup.GROUP_ID));
        } catch (StatusException.NoData e) {
            try {
                // The second lookup adds disabled=true to the same criteria.
                group.set(EmailAliasGroup.DISABLED, true);
                group.set(EmailAliasGroup.GROUP_ID, ctx.fetch(group).getId(EmailAliasGroup.GROUP_ID));
            } catch (StatusException.NoData ee) {
                // A new group gets its own acl under the account, and "{type}" as its description.
                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, accountId);
                ctx.update(acl);
                group.set(EmailAliasGroup.GROUP_ID, acl);
                group.set(EmailAliasGroup.GROUP_DESCRIPTION, "{" + groupType + "}");
            }
        }
        // Overwrites the disabled flag the lookup set, on every path.
        group.set(EmailAliasGroup.DISABLED, disable);
        ctx.update(group);
        return group;
    }
}
