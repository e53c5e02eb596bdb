package com.lanvadex.breeze.batch;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ActionDAL;
import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.acl.ThresholdManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.EmailDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Sco;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * The <code>BatchManager</code> deals with external scheduling of actions.
 * </p>
 * <p>
 * The <code>BatchManager</code> allows scheduling of raw, unscheduled emails, or single scheduled
 * notification emails to many recipients. There is a single point of entry for email scheduling
 * <code>createNewAction(...)</code>
 * </p>
 */
public class BatchManager {

    /**
     * Read once when the class loads. A value in the configuration that is not a number makes
     * Long.parseLong throw, and the class then fails to initialise.
     */
    private static final Logger logger = LogManager.getLogger(BatchManager.class);
    // Maximum number of action rows to be processed; defaults to 5000.
    private static long MAX_ACTIONS;

    static {
        Map<String, String> config = ConfigProperty.getPropertyMap();
        if (config.containsKey("MAX_ACTIONS")) {
            MAX_ACTIONS = Long.parseLong(config.get("MAX_ACTIONS"));
        } else {
            MAX_ACTIONS = 5000;
        }
    }

    /**
     * Creates a new scheduled action.
     * 
     * @param ctx The context associated with the action.
     * @param body The body of the action.
     * @param type The type of action.
     * @param target The target id (acl id) for which the action is scheduled.
     * @param scheduled The date on which the action should be performed.
     * @param details The details associated with the action.
     * @param emailDetailRow Row containing details of the email
     * @return The <code>Action</code> object that was created.
     */
    private static Action createNewAction(final Context ctx, final String body, final String type,
            final Id target, final String status, final Date scheduled, final String schedule,
            final Map details, Row emailDetailRow) throws Exception {
        return createNewAction(ctx, body, type, target, status, scheduled, schedule, details, null,
                emailDetailRow);
    }

    /**
     * Creates a new scheduled action.
     * 
     * @param ctx The context associated with the action.
     * @param body The body of the action.
     * @param type The type of action.
     * @param target The target id (acl id) for which the action is scheduled.
     * @param scheduled The date on which the action should be performed.
     * @param details The details associated with the action.
     * @param pendingUpdateList List containing rows needing to be updated on db.
     * @param emailDetailRow Row containing details of the email
     * @return The <code>Action</code> object that was created.
     */
    private static Action createNewAction(final Context ctx, final String body, final String type,
            final Id target, String status, final Date scheduled, final String schedule,
            final Map<String, String> details, final List pendingUpdateList, Row emailDetailRow)
                    throws Exception {
        // The same id is used for the acl row, its fields, the action and the email detail, so all
        // of them describe one action.
        Id actionId = ctx.getNextId();
        Row acl = new Acl(actionId);
        // The parent account is looked up before anything is written. If the lookup fails, nothing
        // is stored and nothing is queued.
        Id accountId = AccountDAL.getActionTargetAccount(ctx, target).getId(Account.ID);
        // The status is settled before any row is built, so an aborted action is still stored, but
        // it is never picked up as new.
        boolean isEvent = EventManager.isEvent(ctx, target);
        if (AccountManager.isMarketoAccount(ctx,
                accountId)
                && (Action.TYPE_NOTIFY.equals(type) || Action.TYPE_EMAIL.equals(type)
                        || Action.TYPE_THRESHOLD_MONTHLY_EMAIL.equals(type)
                        || Action.TYPE_ACCOUNT_EXPIRY_REMINDER.equals(type))) {
            /*
             * We are aborting the actions for email address same domain as marketo, as we do not
             * want Adobe Connect Attendee list to go to marketo users
             */
            status = Action.STATUS_ABORTED;
        } else if (isEvent && (Action.TYPE_NOTIFY.equals(type) || Action.TYPE_EMAIL.equals(type))
                && notificationEmailThresholdExceeded(ctx, accountId)) {
            status = Action.STATUS_ABORTED;
        }
        // The acl row is written or queued first because the field rows and the action row refer
        // to its id. The pending list keeps this order for the single transaction.
        acl.set(Acl.PARENT_ID, accountId);
        /*
         * If there is no pending update list then perform the action against the database.
         * Otherwise, add the updates to a list which will be processed in a single transaction.
         */
        if (pendingUpdateList == null) {
            ctx.update(acl);
        } else {
            pendingUpdateList.add(acl);
        }

        // Each entry in details becomes one field row. An empty map writes no fields, and a null
        // value is stored as given.
        Iterator<String> i = details.keySet().iterator();
        while (i.hasNext()) {
            String name = i.next();
            String value = details.get(name);
            AclField field = new AclField(actionId, name);
            field.set(AclField.VALUE, value);
            /*
             * If there is no pending update list then perform the action against the database.
             * Otherwise, add the updates to a list which will be processed in a single transaction.
             */
            if (pendingUpdateList == null) {
                ctx.update(field);
            } else {
                pendingUpdateList.add(field);
            }
        }
        Action action = new Action(actionId);
        action.set(Action.TYPE, type);
        action.set(Action.ACL_ID, target);
        // A null scheduled date means the action is due at the context's current time.
        action.set(Action.DATE_SCHEDULED, scheduled == null ? ctx.getDate() : scheduled);
        action.set(Action.STATUS, status);
        action.set(Action.BODY, body);
        action.set(Action.ZONE_ID, ConfigProperty.builderZone);
        if (schedule != null) {
            action.set(Action.SCHEDULE, schedule);
        }

        // The template id is taken from details. When that key is missing, it is set to null.
        action.set(Action.TEMPLATE_ID, details.get(FieldName.AF_AD_EMAIL_TEMPLATE));

        /*
         * If there is no pending update list then perform the action against the database.
         * Otherwise, add the updates to a list which will be processed in a single transaction.
         */
        if (pendingUpdateList == null) {
            ctx.update(action);
        } else {
            pendingUpdateList.add(action);
        }

        // Email details are attached only to notify and email actions. For any other type the row
        // is ignored.
        if (emailDetailRow != null && (Action.TYPE_NOTIFY.equals(action.getString(Action.TYPE))
                || Action.TYPE_EMAIL.equals(action.getString(Action.TYPE)))) {
            try {
                EmailDetail emailDetail = new EmailDetail(emailDetailRow);
                emailDetail.set(EmailDetail.ACTION_ID, actionId);
                /*
                 * If there is no pending update list then perform the action against the database.
                 * Otherwise, add the updates to a list which will be processed in a single
                 * transaction.
                 */
                if (pendingUpdateList == null) {
                    ctx.update(emailDetail);
                } else {
                    pendingUpdateList.add(emailDetail);
                }

            } catch (StatusException.NoData e) {
                // email details are optional; the action is kept without them
            }

        }
        return action;

    }

    /**
     * Checks whether the account has more event targets than its email threshold allows.
     *
     * @param ctx The context.
     * @param accountId The account to check.
     * @return <code>true</code> if the threshold is exceeded or the account cannot be fetched.
     */
    private static boolean notificationEmailThresholdExceeded(final Context ctx, Id accountId)
            throws Exception {
        // A failed fetch and a failed count are handled in opposite ways. A missing account counts
        // as exceeded, so the email is aborted. An error while counting lets the email through.
        boolean thresholdExceeded = false;
        Row accountInfo = null;
        try {
            accountInfo = ctx.fetch(new Account(accountId));
        } catch (Exception ex) {
            // possibly because account is not found error
            return true;
        }

        int thresholdLimit = 0;
        // Exempt accounts return before the limit is read, so exemption overrides any threshold.
        boolean exemptAccount = QuotaManager.isExemptFromEmailLimits(ctx, accountInfo);
        if (exemptAccount) {
            return false;
        }
        thresholdLimit = QuotaManager.getEventCountThresholdLimit(ctx, accountInfo);
        try {
            Row actions = ActionDAL.getTargetAclCountForAccount(ctx, accountId);
            long scoCount = actions.getLong("count");

            logger.info("Number of events=" + scoCount + ", Threshold=" + thresholdLimit);
            // The check is strictly greater than. With a limit of 10, the 10th event still passes
            // and the 11th exceeds it.
            if (scoCount > thresholdLimit) {
                thresholdExceeded = true;
                logger.info(
                        "Invalid attempt to schedule notifications for too many events simultaneously, limit = "
                                + thresholdLimit);
            }
        } catch (Exception ex) {
            logger.error("Error calculating event thresholds for account "
                    + accountId.getDatabaseId(), ex);
            thresholdExceeded = false;

        }
        return thresholdExceeded;
    }

    /**
     * Updates an existing scheduled action.
     * 
     * @param ctx The context associated with the action.
     * @param action The action to be updated.
     * @param scheduled The date on which the action should be performed.
     * @param details The details associated with the action.
     */
    private static void updateAction(final Context ctx, final Action action, final Date scheduled,
            final Map<String, String> details) throws Exception {
        // As on creation, a null date reschedules the action to the current time.
        action.set(Action.DATE_SCHEDULED, scheduled == null ? ctx.getDate() : scheduled);

        action.set(Action.TEMPLATE_ID, details.get(FieldName.AF_AD_EMAIL_TEMPLATE));
        // Existing field rows are written one by one with the given names, straight to the
        // database, with no pending list.
        Iterator<String> i = details.keySet().iterator();
        while (i.hasNext()) {
            String name = i.next();
            String value = details.get(name);
            AclField field = new AclField(action, name);
            field.set(AclField.VALUE, value);
            ctx.update(field);
        }
        String template = details.get(FieldName.AF_AD_EMAIL_TEMPLATE);
        // We will change the status of action principals only for custom, absentee follow-up,
        // update and thank-you notifications.
        boolean isStatusResetRequired = (template != null)
                && (template.equalsIgnoreCase(Action.EVENT_CUSTOM)
                        || template.equalsIgnoreCase(Action.EVENT_ABSENTEE_FOLLOW_UP)
                        || template.equalsIgnoreCase(Action.EVENT_UPDATE)
                        || template.equalsIgnoreCase(Action.EVENT_THANK_YOU));
        // Principals are reset to new only when the configuration switch is on and the template is
        // one of the four listed above, so that those recipients are mailed again.
        if (ConfigProperty.actionForActionPrincipalStatus && isStatusResetRequired) {
            ActionDAL.setActionPrincipalStatus(ctx, action.getId(Action.ID), Action.STATUS_NEW);
        }
        // The action row is written last, after its fields and any principal reset.
        ctx.update(action);
    }

    /**
     * Get list of actions which are scheduled and that are set for CQ. Actions with incomplete flag
     * will be the actions that have not been processed for sometime.
     * 
     * @param ctx The context.
     * @return List of BatchActions ready to be processed.
     */
    public static List<BatchAction> getNewCQEmailActions(final Context ctx,
            final boolean incomplete) throws Exception {
        // Only actions whose details contain the CQ template key are kept.
        return getNewActions(ctx, incomplete, new String[] { FieldName.AF_CQ_EMAIL_TEMPLATE },
                "include");
    }

    /**
     * Get list of actions which are scheduled and that are not set for CQ. Actions with incomplete
     * flag will be the actions that have not been processed for sometime.
     * 
     * @param ctx The context.
     * @return List of BatchActions ready to be processed.
     */
    public static List<BatchAction> getNewActions(final Context ctx, final boolean incomplete)
            throws Exception {
        // This is the complement of getNewCQEmailActions. Actions carrying the CQ template key are
        // dropped, so the two lists never share an action.
        return getNewActions(ctx, incomplete, new String[] { FieldName.AF_CQ_EMAIL_TEMPLATE },
                "exclude");
    }

    /**
     * Get list of build actions which are scheduled and that are set to build the recordings.
     * 
     * @param ctx The context.
     * @return List of Build actions ready to be processed.
     */
    public static List<BatchAction> getNewBuildActions(final Context ctx, final boolean incomplete)
            throws Exception {
        return createBatchActionList(ctx, ActionDAL.getBuildActions(ctx, incomplete));
    }

    private static List<BatchAction> getNewActions(final Context ctx, final boolean incomplete,
            final String[] filterfieldCriteria, final String criteraType) throws Exception {

        // The filter runs after the batch list is built, so MAX_ACTIONS is applied to the raw rows
        // and not to the filtered result.
        Rows actions = ActionDAL.getActions(ctx, incomplete);
        List<BatchAction> batchActions = createBatchActionList(ctx, actions);
        if (filterfieldCriteria != null) {
            Iterator<BatchAction> itr = batchActions.iterator();
            while (itr.hasNext()) {
                BatchAction currentAction = itr.next();

                for (String fieldFilter : filterfieldCriteria) {
                    // The criteria type must be "include" or "exclude", in any case. Any other
                    // value removes nothing.
                    if ("include".equalsIgnoreCase(criteraType)
                            && !currentAction.m_details.containsKey(fieldFilter)) {
                        itr.remove();
                    }
                    if ("exclude".equalsIgnoreCase(criteraType)
                            && currentAction.m_details.containsKey(fieldFilter)) {
                        itr.remove();
                    }
                }
            }

        }

        return batchActions;
    }

    /**
     * The rows must arrive grouped by action id. A new BatchAction starts whenever the id changes,
     * so an action split across non-adjacent rows would appear twice.
     */
    private static List<BatchAction> createBatchActionList(final Context ctx,
            Rows dbResultSet) throws Exception {
        List<BatchAction> actionList = new LinkedList<BatchAction>();
        BatchAction action = null;
        int count = 0;
        Iterator<Row> i = dbResultSet.iterator();
        while (i.hasNext()) {
            count++;
            Row row = i.next();
            // Each action can take several rows, one for each detail field. Only the first row of
            // a group creates the BatchAction.
            if (action == null
                    || action.m_action.getDatabaseId() != row.getId(Action.ID).getDatabaseId()) {
                action = new BatchAction(new Action(ctx, row),
                        row.isNull(Preferences.LANG) ? ctx.getLanguage()
                                : row.getString(Preferences.LANG));
                actionList.add(action);
            }

            // An action with no fields still gets a BatchAction, just with empty details.
            if (row.contains(AclField.FIELD_ID)) {
                String name = row.getString(AclField.FIELD_ID);
                String value = row.getString(AclField.VALUE);
                action.m_details.put(name, value);
            }
        }
        // Reaching the limit means the result may have been cut in the middle of the last action's
        // rows, so its details could be incomplete. With a limit of 5000 and exactly 5000 rows,
        // the last action is dropped even if it was whole. It will be returned by a later call.
        if (count >= MAX_ACTIONS) {
            // the row limit was reached; drop the last action
            actionList.remove(actionList.size() - 1);
        }
        return actionList;

    }

    /**
     * Reschedules an action. If <code>newDate</code> is <code>null</code>, then marks the action
     * COMPLETE. Blocked actions keep their status.
     *
     * @param ctx The context associated with the reschedule.
     * @param action The action being rescheduled.
     * @param newDate The new date when the action should be processed.
     */
    public static void rescheduleAction(final Context ctx, final Action action, final Date newDate)
            throws Exception {

        // ignore rescheduling if it is a blocked action.
        if (!Action.STATUS_BLOCKED.equals(action.getString(Action.STATUS))) {
            // A null date ends the action. Any other date queues it again as new.
            if (null == newDate) {
                action.set(Action.STATUS, Action.STATUS_COMPLETE);
                action.set(Action.DATE_COMPLETED, ctx.getDate());
            } else {
                action.set(Action.STATUS, Action.STATUS_NEW);
                action.set(Action.DATE_SCHEDULED, newDate);
                // The completed date is stamped on a reschedule as well, so it records when the
                // last run finished.
                action.set(Action.DATE_COMPLETED, ctx.getDate());
            }
        }

        // The row is written even for a blocked action, which keeps its stored status.
        ctx.update(action);
    }

    /**
     * Marks the action as aborted unless it already carries a status, and records the completion
     * date.
     *
     * @param ctx The context associated with the abortion.
     * @param action The action to be aborted.
     */
    public static void abortAction(final Context ctx, final Action action) throws Exception {
        String status;
        try {
            // An existing status is kept as it is. Only an action with no readable status becomes
            // aborted.
            status = action.getString(Action.STATUS);
        } catch (Exception ex) {
            // no status set on the action
            status = Action.STATUS_ABORTED;
        }

        action.set(Action.STATUS, status);
        // The completion date is stamped in every case.
        action.set(Action.DATE_COMPLETED, ctx.getDate());
        ctx.update(action);
    }

    /**
     * Queues an email for sending at some other time.
     *
     * @param ctx The context associated with the queuing of the email.
     * @param body The body or text of the email.
     * @param target The contact, principal, or meeting id that will be associated with this action.
     * @param details The set of details for this scheduled email.
     * @param date The date on which the email should be sent.
     */
    public static void sendEMail(final Context ctx, final String body, final Id target,
            final Map details, final Date date, Row emailDetailRow) throws Exception {
        createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW, date, null, details,
                emailDetailRow);
    }

    /**
     * Queues an e-mail for sending at some other time.
     * 
     * @param ctx The context associated with the queuing of the e-mail.
     * @param body The body or text of the e-mail.
     * @param target The contact, principal, or meeting id that will be associated with this action.
     * @param details The set of details for this scheduled e-mail.
     * @param emailDetailRow Row containing details of the email
     */
    public static void sendEMail(final Context ctx, final String body, final Id target,
            final Map details, Row emailDetailRow) throws Exception {
        createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW, ctx.getDate(),
                null, details, emailDetailRow);
    }

    /**
     * Prepares an e-mail for sending later.
     * 
     * @param ctx The context associated with the preparation of the e-mail.
     * @param body The body or text of the e-mail.
     * @param target The contact, principal, or meeting id that will be associated with this action.
     * @param details The set of details for this scheduled e-mail.
     * @return The <code>Action</code> object representing the prepared e-mail.
     */
    public static Action prepareEMail(final Context ctx, final String body, final Id target,
            final Map details) throws Exception {
        // The action is created already complete, so it is stored but never picked up for sending.
        return createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_COMPLETE,
                ctx.getDate(), null, details, null);
    }

    /**
     * Queues a notification for sending at some other time. If the action already exists and this
     * is not a preview, the parameters of the existing notification are updated instead.
     *
     * @param ctx The context associated with the queuing of the email.
     * @param action The notification action.
     * @param scheduled The date on which the notification should be sent.
     * @param details The set of details for this scheduled email.
     * @param emailDetailRow Row containing details of the email
     */
    public static void sendNotification(final Context ctx, final Action action, final Date scheduled,
            final Map details, Row emailDetailRow) throws Exception {
        // A new action is created when the given action has no id, or when details mark it as a
        // preview. A preview therefore never changes the stored notification. Otherwise the
        // existing one is updated in place.
        if (!action.contains(Action.ID) || (details.containsKey(FieldName.AF_IS_PREVIEW)
                && "true".equalsIgnoreCase(details.get(FieldName.AF_IS_PREVIEW).toString()))) {
            // An action already marked aborted is not queued again.
            if (!(action.contains(Action.STATUS)
                    && action.getString(Action.STATUS).equals(Action.STATUS_ABORTED))) {
                String body = action.contains(Action.BODY) ? action.getString(Action.BODY) : null;
                createNewAction(ctx, body, Action.TYPE_NOTIFY, action.getId(Action.ACL_ID),
                        Action.STATUS_NEW, scheduled,
                        action.contains(Action.SCHEDULE) ? action.getString(Action.SCHEDULE) : null,
                        details, emailDetailRow);
            }
        } else {
            updateAction(ctx, action, scheduled, details);
        }
    }

    /**
     * Queues an e-mail to each recipient found in a collection of recipients. The rows to be
     * written and the created actions are added to <code>pendingActionUpdates</code>.
     * 
     * @param ctx The context associated with the queuing of the e-mail.
     * @param body The body or text of the e-mail.
     * @param recipientEmails List of recipients.
     * @param target The contact, principal, or meeting id that will be associated with this action.
     * @param actionDetails The set of details for this scheduled e-mail.
     * @param pendingActionUpdates List containing any rows that need to be updated in the database.
     * @param emailDetailRow Row containing details of the email
     */
    public static void sendEMail(final Context ctx, final String body,
            final Collection recipientEmails, final Id target,
            final Map<String, String> actionDetails, final List pendingActionUpdates,
            Row emailDetailRow) throws Exception {

        // The null check guards only the logging. The loop below adds to the list on every pass.
        if (pendingActionUpdates != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Attempting to queue " + recipientEmails.size() + " emails for "
                        + target.getDatabaseId());
            }
        }

        Iterator<String> iter = recipientEmails.iterator();
        while (iter.hasNext()) {
            // Progress is reported once per recipient so that a long loop is not mistaken for a
            // stalled job.
            Scheduler.updateJobProgress();
            // The same details map is changed for each recipient. After the call it holds the last
            // recipient's address. Each value is copied into a field row before the next iteration
            // overwrites it.
            actionDetails.put(FieldName.AF_AD_EMAIL_TO, iter.next());
            // createNewAction queues the action's rows, the action among them, on the list.
            createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW,
                    ctx.getDate(), null, actionDetails, pendingActionUpdates, emailDetailRow);
        }
        if (pendingActionUpdates != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Queued " + recipientEmails.size() + " emails for "
                        + target.getDatabaseId());
            }
        }
    }

    /**
     * Queues an e-mail report to an account that reached monthly quota.
     * 
     * @param ctx The context associated with the queuing of the e-mail.
     * @param account The account ID for which the e-mail is being queued for sending.
     */
    public static void scheduleMonthlyMail(final Context ctx, final Id account) throws Exception {
        // schedule action only if necessary
        if (AccountManager.areEmailsSuppressed(ctx, account)) {
            return;
        }
        // The account is fetched before the existence check because its creation date sets the
        // send date.
        Row accountInfo = ctx.fetch(new Account(account));

        try {
            // At most one monthly threshold email is scheduled. A NoData result from the status
            // check is the only path that creates one.
            ActionDAL.getActionCheckStatus(ctx, account, Action.TYPE_THRESHOLD_MONTHLY_EMAIL);
        } catch (StatusException.NoData e) {
            Map<String, String> details = new HashMap<String, String>();
            details.put(FieldName.AF_AD_ACCOUNT_ID, String.valueOf(account.getDatabaseId()));
            // target should be the id of the account, this will be the
            // target for the action.
            createNewAction(ctx, "", Action.TYPE_THRESHOLD_MONTHLY_EMAIL, account,
                    Action.STATUS_NEW,
                    ThresholdManager.getMonthlyEmailsDate(ctx,
                            accountInfo.getDate(Account.DATE_CREATED)),
                    null, details, null);
        }
    }

    /**
     * Schedule a recording rebuild for the specified recording at a future time.
     *
     * @param sco The sco to reprocess.
     * @return The id of the existing or newly created rebuild action, or null if rebuild scheduling
     *         is disabled.
     * @throws Exception If there is a problem adding a new rebuild action.
     */

    public static Id scheduleRecordingReprocess(final Id sco) throws Exception {
        Id actionId = null;
        // A value of zero or less disables rebuild scheduling, and the method then returns null.
        if (ConfigProperty.recordingRebuildSchedule > 0) {
            // A separate context is used here and is always closed in the finally block, whether
            // an existing action is found or a new one is created.
            Context newCtx = new Context("scheduleRecordingReprocess");
            try {
                // An existing rebuild action for the sco is reused, so repeated calls do not stack
                // rebuilds.
                Row actionInfo = ActionDAL.getRecordingRebuildAction(newCtx, sco);
                actionId = actionInfo.getId(Action.ID);
            } catch (StatusException.NoData ex) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.setTime(newCtx.getDate());
                // Calendar.HOUR adds whole hours. A setting of 24 schedules the rebuild one day
                // after the context time.
                calendar.add(Calendar.HOUR, ConfigProperty.recordingRebuildSchedule);
                calendar.getTime();

                ActionRequest req = new ActionRequest(new HashMap(), newCtx);
                ActionResponse resp = new ActionResponse();
                req.set(Action.DATE_SCHEDULED, calendar.getTime());
                req.set(Action.ACL_ID, sco);
                req.set(Action.TYPE, Action.TYPE_BUILD);
                req.set(Action.STATUS, Action.STATUS_NEW);

                // The new action is created through the action-update dispatch. Its id is then
                // read from the response under the key "action".
                newCtx.dispatch("action-update", req, resp);

                Action action = (Action) resp.getResponse("action");
                actionId = action.getId(Action.ID);
            } finally {
                if (newCtx != null) {
                    newCtx.close();
                }
            }
        }
        return actionId;
    }

    /**
     * Check if action is already in progress by getting the latest status of the action.
     *
     * @param ctx The context.
     * @param action The action to check.
     * @return <code>true</code> if the stored action is in progress.
     */
    public static boolean isActionInProgress(Context ctx, Action action) throws Exception {
        boolean isActionInProgress = false;

        // An action without an id is never in progress. The stored status is compared with the
        // single-character code of the in-progress enum value, ignoring case.
        if (action.contains(Action.ID) && (ctx.fetch(action).getString(Action.STATUS).equalsIgnoreCase(
                Character.toString((char) ((int) Action.ENUM_STATUS.getEnumValue(
                        Action.STATUS_IN_PROGRESS)))))) {
            isActionInProgress = true;
        }
        return isActionInProgress;
    }

    /**
     * Sets the action in progress, or aborts it if the event email thresholds are exceeded.
     *
     * @param ctx The context.
     * @param batchAction The action to process.
     * @return <code>true</code> if the action was set in progress.
     */
    public static boolean setActionInProgressStatus(final Context ctx, BatchAction batchAction)
            throws Exception {
        Context newCtx = null;
        boolean actionProcessed = false;

        try {

            Action action = batchAction.getAction();
            String type = action.getString(Action.TYPE);
            Id target = action.getId(Action.ACL_ID);
            boolean thresholdExceeded = false;
            // Only notify and email actions on events are checked against the threshold. Every
            // other action goes straight to the in-progress update.
            boolean isEvent = EventManager.isEvent(ctx, target);

            if (isEvent
                    && (Action.TYPE_NOTIFY.equals(type) || Action.TYPE_EMAIL.equals(type))) {
                Id accountId = AccountDAL.getActionTargetAccount(ctx, target).getId(Account.ID);
                thresholdExceeded = notificationEmailThresholdExceeded(ctx, accountId);
            }

            if (thresholdExceeded) {
                logger.info("ignoring action because it has exceeded email thresholds");
                actionProcessed = false;
                // Only the id is copied onto a fresh action, so the loaded status does not travel
                // into abortAction. The abort is written through the caller's context.
                Action updateAction = new Action(action.getId(Action.ID));
                abortAction(ctx, updateAction);
            } else {
                // we use a new context to ensure state is not
                // lost within this transaction, i.e. an exception does not roll back
                // breeze schedule state.

                newCtx = new Context("ActionInProgressStatus");

                if (ConfigProperty.debugLogPpsActions) {
                    logger.info(
                            String.format("Setting action %s to in progress.",
                                    batchAction.getActionId().getDatabaseId()));
                }
                // This write uses its own context, so it stays separate from the caller's
                // transaction. The result is false when the DAL does not mark the action as in
                // progress.
                actionProcessed = ActionDAL.setActionInProgressStatus(newCtx, batchAction);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // The exception is logged and then thrown again. The new context is still closed by
            // the finally block.
            throw ex;
        } finally {
            if (newCtx != null) {
                newCtx.close();
            }
        }

        if (ConfigProperty.debugLogPpsActions) {
            logger.info(String.format("Action %s is processed : %s.",
                    batchAction.getActionId().getDatabaseId(), actionProcessed));
        }
        return actionProcessed;
    }

    /**
     * Queues an e-mail report to an account when the number of concurrent learners crossed the
     * cutoff threshold.
     *
     * @param ctx The context associated with the queuing of the e-mail.
     * @param account The account ID for which the e-mail is being queued for sending.
     */
    public static void scheduleConcLearnerReminder(final Context ctx, final Id account)
            throws Exception {

        // schedule action only if necessary
        if (AccountManager.areEmailsSuppressed(ctx, account)) {
            return;
        }

        try {
            // Only one learner threshold notification is scheduled at a time. A NoData result is
            // the only path that creates one.
            ActionDAL.getActionCheckStatus(ctx, account,
                    Action.TYPE_LEARNERS_THRESHOLD_NOTIFICATION);
        } catch (StatusException.NoData e) {
            Map<String, String> details = new HashMap<String, String>();
            details.put(FieldName.AF_AD_ACCOUNT_ID, String.valueOf(account.getDatabaseId()));

            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTime(ctx.getDate());
            // The send time is the next UTC day at the configured time of day, minus one hour. For
            // example, a context time of 10:30 UTC with a configured 09:00 gives 08:00:00.001 UTC
            // on the following day.
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_HOURS);
            calendar.set(Calendar.MINUTE, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_MINUTES);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 1);
            // schedule one hour before the configured time of day on the next day
            calendar.add(Calendar.HOUR, -1);

            // target is account
            createNewAction(ctx, "", Action.TYPE_LEARNERS_THRESHOLD_NOTIFICATION, account,
                    Action.STATUS_NEW, calendar.getTime(), null, details, null);
        }
    }

    /**
     *
     * Schedule an action that sends out an email to account owner/admin that account will expired
     * on the UTC time provided.
     *
     *
     * @param ctx The context associated with the queuing of the e-mail.
     * @param account The account ID for which the e-mail is being queued for sending.
     * @param date_expiry The UTC expiry time when the account would expire.
     */
    public static void scheduleAccountExpiryReminder(final Context ctx, Id account,
            Date date_expiry) throws Exception {
        // The default lead time is 30 days before expiry.
        scheduleAccountExpiryReminder(ctx, account, date_expiry, 30);
    }

    /**
     *
     * Schedule an action that sends out an email to account owner/admin numOfDays before the date
     * the account will be expired provided in date_expiry parameter. THis method take in an
     * additional param numOfDays which specifies the time period before expiry date for which the
     * email notification needs to be sent. e.g 30 will mean the email with the expiry notification
     * will be sent 30 days before the actual expiry date.
     *
     * @param ctx The context associated with the queuing of the e-mail.
     * @param account The account ID for which the e-mail is being queued for sending.
     * @param date_expiry The UTC expiry time when the account would expire.
     * @param numOfDays Amount of days before the date_expiry set for sending notification
     */
    public static void scheduleAccountExpiryReminder(final Context ctx, Id account,
            Date date_expiry, long numOfDays) throws Exception {
        // schedule action only if necessary
        if (AccountManager.areEmailsSuppressed(ctx, account)) {
            return;
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date_expiry);
        // The count is cast to int, so a very large numOfDays wraps around. For example, an expiry
        // on day 31 with numOfDays 30 gives day 1 of the same month, at the configured UTC time.
        calendar.add(Calendar.DATE, (int) -numOfDays);
        calendar.set(Calendar.HOUR_OF_DAY, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_HOURS);
        calendar.set(Calendar.MINUTE, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_MINUTES);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are set to zero so that the date compares exactly with the one stored on an
        // earlier call. Without that, an unchanged schedule would be rescheduled every time.
        calendar.set(Calendar.MILLISECOND, 0);

        { // Calling in a block to avoid namespace collision
            try {
                // At most one expiry reminder exists per account. A call with a different expiry
                // or lead time moves that reminder instead of adding a second one.
                Row row = ActionDAL.getAction(ctx, account, Action.TYPE_ACCOUNT_EXPIRY_REMINDER);
                if (!(row.getDate(Action.DATE_SCHEDULED).equals(calendar.getTime()))) {
                    /*
                     * The scheduled date has changed, so the existing action is rescheduled.
                     */
                    Action action = new Action(row.getId(Action.ID));
                    // The stored status is copied so that rescheduleAction can keep a blocked
                    // reminder as it is.
                    action.set(Action.STATUS, row.getString(Action.STATUS));
                    rescheduleAction(ctx, action, calendar.getTime());

                }
            } catch (StatusException.NoData e) {
                Map<String, String> details = new HashMap<String, String>();
                details.put(FieldName.AF_AD_ACCOUNT_ID, String.valueOf(account.getDatabaseId()));
                // target should be the id of the account, this will be the
                // target for the action.
                createNewAction(ctx, "", Action.TYPE_ACCOUNT_EXPIRY_REMINDER, account,
                        Action.STATUS_NEW, calendar.getTime(), null, details, null);
            }
        }
    }

    /**
     * Queues a notification e-mail for the given target.
     * 
     * @param ctx The context associated with the queuing of the e-mail.
     * @param body The email body
     * @param target The object that will be associated with this action.
     * @param details The set of details for this e-mail.
     * @throws Exception thrown if there is an error queuing the e-mail
     */
    public static Action sendNotificationEmail(final Context ctx, final String body,
            final Id target, final Map details) throws Exception {
        return createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW,
                ctx.getDate(), null, details, null);
    }

    /**
     * Insert an action for populating seminar and recording transcript tables for general search.
     * 
     * @param ctx The context associated with the action.
     * @param sco unique identifier for sco row.
     * @param scheduledTime date time when post populate tables should run
     * @throws Exception thrown if there is an error creating the action
     */
    public static Action schedulePostPopulateAction(final Context ctx, Row sco,
            Date scheduledTime) throws Exception {
        Map details = new HashMap<String, String>();
        details.put(FieldName.AF_AD_ACCOUNT_ID,
                String.valueOf(sco.getId(Sco.ACCOUNT_ID).getDatabaseId()));

        // target should be the id of the seminar.
        // this will be the target for the action.
        // target - seminar's sco id.
        return createNewAction(ctx, null, Action.TYPE_POST_POPULATE_SEMINAR_TRANSCRIPT_TABLES,
                sco.getId(Sco.ID), Action.STATUS_NEW, scheduledTime, null, details, null);
    }

    /**
     * Insert an action to activate seminar event before it starts on in account schedule.
     * 
     * @param ctx The context associated with the action.
     * @param sco unique identifier for sco row.
     * @param scheduledTime date time to activate the event during schedule.
     * @throws Exception thrown if there is an error creating or rescheduling the action
     */
    public static Action activateEventInAdvanceAction(final Context ctx, Row sco,
            Date scheduledTime) throws Exception {

        // check to see if the action already exists and if so, reschedule it.
        try {
            // Only one activate-in-advance action exists per sco. A later call moves it to the new
            // time, and a blocked one keeps its status.
            Row row = ActionDAL.getAction(ctx, sco.getId(Sco.ID),
                    Action.TYPE_ACTIVATE_EVENT_IN_ADVANCE);
            Action action = new Action(row.getId(Action.ID));
            action.set(Action.STATUS, row.getString(Action.STATUS));
            rescheduleAction(ctx, action, scheduledTime);
            return action;
        } catch (StatusException.NoData e) {
            // no action exists so schedule a new one.
            Map details = new HashMap<String, String>();
            details.put(FieldName.AF_AD_ACCOUNT_ID,
                    String.valueOf(sco.getId(Sco.ACCOUNT_ID).getDatabaseId()));

            // target should be the id of the seminar.
            // this will be the target for the action.
            // target - seminar's sco id.
            return createNewAction(ctx, null, Action.TYPE_ACTIVATE_EVENT_IN_ADVANCE,
                    sco.getId(Sco.ID), Action.STATUS_NEW, scheduledTime, null, details, null);
        }
    }

    /**
     * Schedules an action confirming the creation of an Dorrivan report suite.
     *
     * @param ctx The context associated with the action.
     * @param accountId The account the action targets.
     * @param szReportSuiteName The report suite name, used as the action body.
     * @param userName The Dorrivan user name.
     * @param sharedSecret The Dorrivan shared secret.
     * @param endPoint The Dorrivan end point.
     * @param scheduledTime The date on which the action should be performed.
     * @return The <code>Action</code> object that was created.
     */
    public static Action activateDorrivanReportSuiteCreationConfirmationAction(
            final Context ctx, final Id accountId, final String szReportSuiteName,
            final String userName, final String sharedSecret, final String endPoint,
            final Date scheduledTime) throws Exception {
        Map details = new HashMap<String, String>();

        // The report suite name chooses which set of credential keys the values are stored under.
        // Only one set is written for each action.
        if (szReportSuiteName.equals(OmnitureManager.CUSTOM_REPORTSUITE_ID)) {
            details.put(FieldName.AF_DORRIVAN_CUSTOM_USERNAME, userName);
            details.put(FieldName.AF_DORRIVAN_CUSTOM_SHAREDSECRET, sharedSecret);
            details.put(FieldName.AF_DORRIVAN_CUSTOM_ENDPOINT, endPoint);
        } else {
            details.put(FieldName.AF_DORRIVAN_ADOBE_USERNAME, userName);
            details.put(FieldName.AF_DORRIVAN_ADOBE_SHAREDSECRET, sharedSecret);
            details.put(FieldName.AF_DORRIVAN_ADOBE_ENDPOINT, endPoint);
        }

        details.put(FieldName.AF_AD_ACCOUNT_ID, String.valueOf(accountId.getDatabaseId()));

        // target is the account.
        return createNewAction(ctx, szReportSuiteName,
                Action.TYPE_CONFIRM_DORRIVAN_REPORT_SUITE_CREATION, accountId, Action.STATUS_NEW,
                scheduledTime, null, details, null);
    }
}
