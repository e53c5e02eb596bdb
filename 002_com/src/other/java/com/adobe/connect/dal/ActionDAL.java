/*
 * Reads and updates pps_actions rows for the scheduler. getActions and getBuildActions assemble
 * one query whose status filter and row cap depend on whether this is the first run, then bind
 * parameters in the same order as the placeholders. MAX_ACTIONS is read once when the class loads.
 * setActionInProgressStatus claims a fetched action with an update that matches on its loaded
 * date_modified, and treats StatusException.NoData as the action having been taken by another
 * host. The remaining methods are single-purpose lookups by target and type.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.batch.BatchAction;
import com.lanvadex.breeze.model.Action;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ActionDAL {

    private static final Logger logger = LogManager.getLogger(ActionDAL.class);

    /**
     * Row cap for both fetch queries, fixed at class load; a non-numeric MAX_ACTIONS value makes
     * Long.parseLong throw during static initialisation, so the class fails to load.
     */
    private static long MAX_ACTIONS;

    static {
        Map<String, String> config = ConfigProperty.getPropertyMap();
        if (config.containsKey("MAX_ACTIONS")) {
            MAX_ACTIONS = Long.parseLong(config.get("MAX_ACTIONS"));
        } else {
            MAX_ACTIONS = 5000L; // default 5000
        }
    }

    /**
     * @param ctx
     * @return
     * @throws Exception
     * Fetch MAX_ACTIONS actions. date_scheduled < current, and are in status new/retry.
     * Also, pick up actions already picked up but hung for more than mail-sender-batch-interval
     */
    public static Rows getActions(Context ctx, boolean isFirstTime) throws Exception {

        if (isFirstTime && ConfigProperty.schedulerPartialActions) {
            logger.info("Scheduler is fetching actions on its first run");
        }

        // On a first run with schedulerPartialActions the query has no TOP and returns every
        // match; otherwise it starts e.g. "SELECT TOP 5000 ".
        String actionStatement = isFirstTime && ConfigProperty.schedulerPartialActions ? "SELECT "
                : "SELECT TOP " + MAX_ACTIONS + " ";

        // If ConfigProperty.schedulerPartialActions is set and this is the first run,
        // actions in status S and P are fetched as well, without the MAX_ACTIONS limit.
        String statusStatement = isFirstTime && ConfigProperty.schedulerPartialActions ?
        		"(actions.status in ('N', 'R', 'S', 'P' ) OR (actions.status = 'I' AND actions.date_modified < ?)) " :
        		"(actions.status in ('N', 'R') OR (actions.status = 'I' AND actions.date_modified < ?)) ";
        		

        // Placeholders in order: the hung-action threshold, the two excluded action types, the
        // lifespan date only when actionsLifespan > 0, then the zone. The bindings below must
        // follow the same condition, or every later index shifts.
        Statement ps = ctx
                .prepareStatement(actionStatement
                        + "actions.action_id, actions.action_type_id, actions.target_acl_id, prefs.lang, actions.body, af.field_id, af.value, actions.status, actions.schedule, "
                        + "actions.date_scheduled, actions.date_modified "
                        + "FROM pps_actions actions LEFT OUTER JOIN pps_acl_preferences prefs "
                        + "ON actions.target_acl_id=prefs.acl_id, pps_acl_fields af "
                        + "WHERE "
                        + statusStatement
                        + "AND action_type_id <> ? AND action_type_id <> ? AND actions.date_scheduled < CURRENT_TIMESTAMP "
                        + (ConfigProperty.actionsLifespan > 0 ? "AND actions.date_scheduled > ? " : "")
                        + "AND actions.action_id = af.acl_id AND actions.zone_id = ? "
                        + "ORDER BY actions.date_scheduled asc, actions.target_acl_id, actions.action_type_id");
        
        // Incremented after each bind so the optional lifespan parameter leaves the zone at the
        // correct index either way.
        int paramId = 1;

        Calendar c = (GregorianCalendar) GregorianCalendar.getInstance();
        c.setTime(ctx.getDate());
        // Threshold is the context date minus mailSenderBatchInterval milliseconds; with 12:00:00
        // and 300000 it is 11:55:00, so 'I' actions last modified before then are fetched again as
        // hung.
        c.add(Calendar.MILLISECOND, -ConfigProperty.mailSenderBatchInterval);
        Date dateUpdatedThreshold = c.getTime();
        ps.setDate(paramId++, dateUpdatedThreshold);
        // Build and test actions are excluded here; getBuildActions fetches them.
        ps.setLong(paramId++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_BUILD));
        ps.setLong(paramId++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_TEST));

        if (ConfigProperty.actionsLifespan > 0) {
            // Lifespan is in days: with 30, only actions scheduled within the 30 days before the
            // context date are returned.
            ps.setDate(paramId++, DateUtils.addDays(ctx.getDate(), -ConfigProperty.actionsLifespan));
        }

        ps.setLong(paramId++, ConfigProperty.builderZone);

        return ps.getRows();
    }

    /**
     * Fetch all build/test actions scheduled to run. On the first run, actions in status
     * S, P and I are included as well.
     * 
     * @param ctx
     * @param isFirstTime
     * @return
     * @throws Exception
     */
    public static Rows getBuildActions(Context ctx, boolean isFirstTime) throws Exception {

        String statusStatement = isFirstTime ? "actions.status in ('S', 'P', 'I', 'N', 'R') " : "actions.status in ('N', 'R') ";
        Statement ps = ctx
        .prepareStatement("SELECT TOP "
                        + MAX_ACTIONS
                        + " actions.action_id, actions.action_type_id, actions.target_acl_id, "
                        + "prefs.lang, actions.body, af.field_id, af.value, actions.status, "
                        + "actions.schedule, actions.date_scheduled, "
                        + "actions.date_modified FROM pps_actions actions LEFT OUTER JOIN pps_acl_preferences prefs "
                        + "ON actions.target_acl_id=prefs.acl_id, pps_acl_fields af WHERE "
                        + statusStatement
                        + "AND (action_type_id = ? OR action_type_id = ?) AND actions.date_scheduled"
                        + " < CURRENT_TIMESTAMP AND actions.action_id = af.acl_id AND actions.zone_id = ? " 
                        + "ORDER BY actions.date_scheduled asc, actions.target_acl_id, actions.action_type_id");
        
        int paramId = 1;
        // Bound in placeholder order: the two accepted types, then the zone.
        ps.setLong(paramId++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_BUILD));
        ps.setLong(paramId++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_TEST));
        ps.setLong(paramId++, ConfigProperty.builderZone);

        return ps.getRows();
    }

    public static Row getActionCheckStatus(Context ctx, Id account, String type)
            throws Exception {
        // Returns a row only when the target already has an action of this type in one of the
        // listed statuses.
        Statement ps = ctx
                .prepareStatement("Select action_id from pps_actions where target_acl_id=? and action_type_id=? "
                        + "and status in ('S', 'P', 'I', 'N', 'R')");
        ps.setId(1, account);
        ps.setLong(2, type);
        return ps.getRow();
    }

    public static Row getAction(Context ctx, Id acl_id, String type)
            throws Exception {
        Statement ps = ctx
                .prepareStatement("Select action_id, status, date_scheduled from pps_actions "
                        + "where target_acl_id=? and action_type_id=?");
        ps.setId(1, acl_id);
        ps.setLong(2, type);
        return ps.getRow();
    }

    public static Row getTargetAclCountForAccount(Context ctx, Id account)
            throws Exception {
        // Counts distinct targets with pending email or notify actions (status N, R or I) among
        // scos of the account, via the join on sco_id.
        Statement ps = ctx
                .prepareStatement("Select count(distinct target_acl_id) as count from pps_actions a "
                        + " JOIN pps_scos s ON a.target_acl_id=s.sco_id "
                        + "where s.account_id=? and a.status in ('N', 'R', 'I') and a.action_type_id in (?,?)");
        ps.setId(1, account);
        ps.setLong(2, Action.ENUM_TYPE.getEnumValue(Action.TYPE_EMAIL));
        ps.setLong(3, Action.ENUM_TYPE.getEnumValue(Action.TYPE_NOTIFY));
        return ps.getRow();
    }

    public static Rows getActionRow(Context ctx, Id acl_id, String type)
            throws Exception {
        // Unlike getAction, this returns every matching row with all columns.
        Statement ps = ctx
                .prepareStatement("select * from pps_actions "
                        + "where TARGET_ACL_ID =? AND ACTION_TYPE_ID = ?");
        ps.setId(1, acl_id);
        ps.setLong(2, type);
        return ps.getRows();
    }

    public static boolean setActionInProgressStatus(Context ctx,
            BatchAction batchAction) throws Exception {
        Action action = batchAction.getAction();

        StringBuilder cmdText = new StringBuilder("UPDATE pps_actions ");
        cmdText.append("SET [status] = ?, date_modified = ? ");
        // Matching on the date_modified value loaded with the action means the update finds no row
        // once another host has changed it first.
        cmdText.append("WHERE action_id = ? AND date_modified = ?");
        Statement ps = ctx.prepareStatement(cmdText.toString());

        boolean actionProcessed = true;

        ps.setString(1, Action.STATUS_IN_PROGRESS);
        ps.setDate(2, ctx.getDate());
        ps.setId(3, action.getId(Action.ID));
        ps.setDate(4, action.getDate(Action.DATE_MODIFIED));

        try {
            // Logging only: an action modified at 11:50 with a five-minute interval and a 12:00
            // context date is reported as expired; the update runs the same either way.
            if (ctx.getDate().getTime() > action.getDate(Action.DATE_MODIFIED)
                    .getTime()
                    + ConfigProperty.mailSenderBatchInterval) {
                logger.info("Picking expired action "
                        + action.getDatabaseId());
            }
            ps.executeUpdate();
            // The in-memory action changes only after executeUpdate returns, so on NoData it keeps
            // its old status and date.
            action.set(Action.STATUS, Action.STATUS_IN_PROGRESS);
            action.set(Action.DATE_MODIFIED, ctx.getDate());
            logger.info("Action " + action.getDatabaseId()
                    + " marked as in-progress");

        } catch (StatusException.NoData ne) {
            logger.info(String.format("Action %d is procesed by another host ",
                    action.getDatabaseId()));
            // Callers receive false and can skip an action this host did not claim.
            actionProcessed = false;
        }
        return actionProcessed;
    }
}
