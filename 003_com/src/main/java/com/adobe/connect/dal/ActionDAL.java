/*
 * Reads and updates rows of the pps_actions table for a scheduler running in the configured
 * builder zone. getActions fetches due actions of every type except build and test, while
 * getBuildActions fetches only those two types, so the two queries split the work between them.
 * After fetching, a caller claims an action with setActionInProgressStatus, which only succeeds if
 * the row's date_modified still matches the value read. MAX_ACTIONS is loaded once when the class
 * is initialized and caps the row count of both fetch queries, except in the partial first-run
 * case. The remaining methods look up single actions by target and type, count targets per
 * account, or set the principal status.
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
import com.lanvadex.breeze.model.AclQuota;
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
	 * Maximum rows per fetch, used as the TOP value; it is 5000 when the MAX_ACTIONS key is
	 * absent, and a non-numeric value makes Long.parseLong throw during class initialization.
	 */
	private static long MAX_ACTIONS;
	
	//read max actions config
	static 
	{
		Map<String, String> config = ConfigProperty.getPropertyMap();
		
		if(config.containsKey("MAX_ACTIONS")) {
			MAX_ACTIONS = Long.parseLong(config.get("MAX_ACTIONS"));
		} else {
			MAX_ACTIONS = 5000;
		}
	}

    /**
     * With incomplete and schedulerPartialActions both true, the query has no TOP limit and also
     * returns actions in status S and P; otherwise it is capped at MAX_ACTIONS and returns only N
     * and R. In both cases, in-progress (I) actions whose date_modified is older than the batch
     * interval are returned again, so work left by a stalled run is retried.
     */
    public static Rows getActions(Context ctx, boolean incomplete) throws Exception
    {
    	if(incomplete && ConfigProperty.schedulerPartialActions) {
    		logger.info("Scheduler is fetching actions on its first run");
    	}
        // The same two-part condition selects both the SELECT prefix and the status clause, so the
        // uncapped query always comes with the wider status set.
        String selectClause = (incomplete && ConfigProperty.schedulerPartialActions) ? "SELECT " : "SELECT TOP " + MAX_ACTIONS + " ";
        String statusClause = (incomplete && ConfigProperty.schedulerPartialActions) ? "(actions.status in ('N', 'R', 'S', 'P' ) OR (actions.status = 'I' AND actions.date_modified < ?)) " : "(actions.status in ('N', 'R') OR (actions.status = 'I' AND actions.date_modified < ?)) ";
        // Placeholders are bound strictly in order, and the lifespan clause adds one only when
        // actionsLifespan is positive, which is why the binding below repeats that check.
        Statement ps = ctx.prepareStatement(selectClause +
            "actions.action_id, actions.action_type_id, actions.target_acl_id, prefs.lang, actions.body, af.field_id, af.value, actions.status, actions.schedule, actions.date_scheduled, actions.date_modified " +
            "FROM pps_actions actions LEFT OUTER JOIN pps_acl_preferences prefs ON actions.target_acl_id=prefs.acl_id, pps_acl_fields af " +
            "WHERE " + statusClause + 
            "AND action_type_id <> ? AND action_type_id <> ? AND actions.date_scheduled < CURRENT_TIMESTAMP " +
            (ConfigProperty.actionsLifespan > 0 ? "AND actions.date_scheduled > ? ": "") +
            "AND actions.action_id = af.acl_id AND actions.zone_id = ? ORDER BY actions.date_scheduled asc, actions.target_acl_id, actions.action_type_id");

        int paramIndex = 1;
        // In-progress actions last modified before this threshold are picked up again
        Calendar calendar = (GregorianCalendar) Calendar.getInstance();
        calendar.setTime(ctx.getDate());
        calendar.add(Calendar.MILLISECOND, -ConfigProperty.mailSenderBatchInterval);
        Date dateUpdatedThreshold = calendar.getTime();

        ps.setDate(paramIndex++, dateUpdatedThreshold);
        ps.setLong(paramIndex++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_BUILD));
        ps.setLong(paramIndex++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_TEST));
        if (ConfigProperty.actionsLifespan > 0)
            ps.setDate(paramIndex++, DateUtils.addDays(ctx.getDate(), -ConfigProperty.actionsLifespan));
        ps.setLong(paramIndex++, ConfigProperty.builderZone);
        return ps.getRows();
    }

    public static Rows getBuildActions(Context ctx, boolean incomplete) throws Exception
    {
        String statusClause = (incomplete) ? "actions.status in ('S', 'P', 'I', 'N', 'R') " : "actions.status in ('N', 'R') ";

        Statement ps = ctx.prepareStatement("SELECT TOP " + MAX_ACTIONS
            + " actions.action_id, actions.action_type_id, actions.target_acl_id, prefs.lang, actions.body, af.field_id, af.value, actions.status, actions.schedule, actions.date_scheduled, actions.date_modified "
            + "FROM pps_actions actions LEFT OUTER JOIN pps_acl_preferences prefs ON actions.target_acl_id=prefs.acl_id, pps_acl_fields af "
            + "WHERE " + statusClause
            + "AND (action_type_id = ? OR action_type_id = ?) AND actions.date_scheduled < CURRENT_TIMESTAMP "
            + "AND actions.action_id = af.acl_id AND actions.zone_id = ? ORDER BY actions.date_scheduled asc, actions.target_acl_id, actions.action_type_id");

        int paramIndex = 1;
        ps.setLong(paramIndex++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_BUILD));
        ps.setLong(paramIndex++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_TEST));
        ps.setLong(paramIndex++, ConfigProperty.builderZone);
        return ps.getRows();
    }

    /*
     * Checks if an action with the target_acl_id, action_type_id is currently in status S, P, I,
     * N or R.
     * 
     * @param ctx
     * @param account
     * @param type
     * @return
     * @throws Exception
     */
    public static Row getActionCheckStatus(Context ctx, Id account, String type) throws Exception
    {
        Statement ps = ctx.prepareStatement("Select action_id from pps_actions where target_acl_id=? and action_type_id=? and status in ('S', 'P', 'I', 'N', 'R')");

        ps.setId(1, account);
        ps.setLong(2, type);
        return ps.getRow();
    }

    /**
     * Unlike getActionCheckStatus, no status filter is applied, so completed or failed actions
     * also match.
     */
    public static Row getAction(Context ctx, Id acl_id, String type) throws Exception
    {
        Statement ps = ctx.prepareStatement("Select action_id, status, date_scheduled from pps_actions where target_acl_id=? and action_type_id=?");

        ps.setId(1, acl_id);
        ps.setLong(2, type);
        return ps.getRow();
    }

    /**
     * This returns the count of distinct target_acl_id with action status N, R, or I and has a
     * action type as EMAIL or NOTIFICATION for passed in account
     * 
     * @param ctx
     * @param account
     * @return
     * @throws Exception
     */
    public static Row getTargetAclCountForAccount(Context ctx, Id account) throws Exception
    {
        // Targets are joined to pps_scos so that only scos owned by the given account are counted,
        // and DISTINCT counts a target with several pending email or notify actions once.
        Statement ps = ctx.prepareStatement("Select count(distinct target_acl_id) as count from pps_actions a "
                + " JOIN pps_scos s ON a.target_acl_id=s.sco_id where s.account_id=? and a.status in ('N', 'R', 'I') and a.action_type_id in (?,?)");

        ps.setId(1, account);
        ps.setLong(2, Action.ENUM_TYPE.getEnumValue((Action.TYPE_EMAIL)));
        ps.setLong(3, Action.ENUM_TYPE.getEnumValue((Action.TYPE_NOTIFY)));
        return ps.getRow();
    }

    /**
     * This method is used to get the action rows for the given sco and action type.
     * 
     * @param ctx
     * @param acl_id
     * @param type
     * @return
     * @throws Exception
     */
    public static Rows getActionRow(Context ctx, Id acl_id, String type) throws Exception
    {
        Statement ps = ctx.prepareStatement("select * from pps_actions where TARGET_ACL_ID =? AND ACTION_TYPE_ID = ?");

        ps.setId(1, acl_id);
        ps.setLong(2, type);
        return ps.getRows();
    }

    /**
     * This returns latest rebuild action scheduled on future. This method is used for finding out,
     * online rec is scheduled for rebuild or not.
     * 
     * @param ctx
     * @param acl_id
     * @return
     * @throws Exception
     */
    public static Row getRecordingRebuildAction(Context ctx, Id acl_id) throws Exception
    {
        // Picks the pending build action scheduled after the context time and before
        // AclQuota.QUOTA_END_DATE, preferring the most recently modified when several match.
        Statement ps = ctx.prepareStatement("select TOP 1 * from pps_actions where TARGET_ACL_ID =? AND ACTION_TYPE_ID = ? AND STATUS = 'N' AND DATE_SCHEDULED > ? AND DATE_SCHEDULED < ? ORDER BY DATE_MODIFIED DESC");

        ps.setId(1, acl_id);
        ps.setLong(2, Action.ENUM_TYPE.getEnumValue(Action.TYPE_BUILD));
        ps.setDate(3, ctx.getDate());
        ps.setDate(4, AclQuota.QUOTA_END_DATE);
        return ps.getRow();
    }

    /**
     * To set the action status to Inprogress and change the date_modified to mark that this action
     * is being processed.
     * 
     * @param ctx
     * @param batchAction
     * @return
     * @throws Exception
     */
    public static boolean setActionInProgressStatus(Context ctx, BatchAction batchAction) throws Exception
    {
        Action action = batchAction.getAction();
        StringBuilder cmdText = new StringBuilder("UPDATE pps_actions ");
        cmdText.append("SET [status] = ?, date_modified = ? ");
        cmdText.append("WHERE action_id = ? AND date_modified = ?");

        Statement ps = ctx.prepareStatement(cmdText.toString());
        boolean actionProcessed = true;
        // The status column holds a single character, so the enum value is cast to char before
        // binding.
        ps.setString(1, Character.toString((char) Action.ENUM_STATUS.getEnumValue(Action.STATUS_IN_PROGRESS)));
        ps.setDate(2, ctx.getDate());
        ps.setId(3, action.getId(Action.ID));
        ps.setDate(4, action.getDate(Action.DATE_MODIFIED));
        try
        {
        	if (ctx.getDate().getTime() > action.getDate(Action.DATE_MODIFIED).getTime() + ConfigProperty.mailSenderBatchInterval)
        	{
            	logger.info("Picking expired action " + action.getDatabaseId());
        	}
        	ps.executeUpdate();
            // The in-memory action changes only after the update succeeds, so a lost claim leaves
            // it with its old status and date.
            action.set(Action.STATUS, Action.STATUS_IN_PROGRESS);
            // Storing the new date_modified in memory lets a later optimistic update on this
            // action compare against the value now in the row.
            action.set(Action.DATE_MODIFIED, ctx.getDate());
            logger.info("Action " + action.getDatabaseId() + " marked as in-progress");
        }
        catch (StatusException.NoData e)
        {
            logger.info(String.format("Action %d is procesed by another host ", action.getDatabaseId()));
            actionProcessed = false;
        }
        return actionProcessed;
    }

    public static void setActionPrincipalStatus(Context ctx, Id actionId, String status) throws Exception
    {
        String sql = "UPDATE pps_action_principal_status SET status = ? WHERE action_id = ?";
        Statement ps = ctx.prepareStatement(sql);
        ps.setString(1, Character.toString((char)Action.ENUM_STATUS.getEnumValue(status)));
        ps.setId(2, actionId);

        // Every principal row of the action receives the same status.
        ps.executeUpdates();
    }
}
