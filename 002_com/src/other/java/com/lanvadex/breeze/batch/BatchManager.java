/*
 * Creates, updates, reschedules and loads batch action records; every method is static. The
 * scheduling and email entry points build a detail map and pass it to createNewAction, which
 * writes an ACL row, one field row per detail entry, the action row and an optional email detail
 * row. These rows are either written at once or appended to a caller's pending list. The batch
 * side loads action rows through ActionDAL, groups them into BatchAction objects and filters them
 * on the CQ email template field. setActionInProgressStatus then claims each action, rechecking
 * the account's event email threshold first.
 */
package com.lanvadex.breeze.batch;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ActionDAL;
import com.adobe.connect.omniture.OmnitureManager;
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

public class BatchManager
{
	private static final Logger logger = LogManager.getLogger(BatchManager.class);
	
    /**
     * Caps how many result rows one batch load is treated as holding. It defaults to 5000 and is
     * read once, when the class is initialised.
     */
    private static long MAX_ACTIONS = 5000;
    static
    {
    	// A non-numeric MAX_ACTIONS value makes Long.parseLong throw, so loading the class fails.
    	Map<String,String> config = ConfigProperty.getPropertyMap();
    	if ( config.containsKey( "MAX_ACTIONS" ))
    		MAX_ACTIONS = Long.parseLong(config.get( "MAX_ACTIONS" ));
    }
    
    /**
     * Writes its rows immediately, because it passes a null pending list.
     */
    private static Action createNewAction(Context ctx, String body, String type, Id target, String status, Date scheduled, String schedule, 
            Map details, Row emailDetailRow) throws Exception
    {
        return createNewAction(ctx, body, type, target, status, scheduled, schedule, details, null, emailDetailRow);
    }

    /**
     * The new action id also serves as the id of its ACL row, its field rows and its email detail,
     * which ties them together. With a null pendingUpdateList each row is written through ctx.
     * Otherwise the rows are appended in this order: ACL, fields, action, email detail. The caller
     * must then write them itself.
     */
    private static Action createNewAction(Context ctx, String body, String type, Id target, String status, Date scheduled, String schedule, 
            Map<String,String> details, List pendingUpdateList, Row emailDetailRow) throws Exception
	{
		Id actionId = ctx.getNextId();
		Row acl;
		Action action;
		Row emailDetail;
		Id accountId;
		boolean isEvent = false;

		acl = new Acl(actionId);
		
		// get the account id
		accountId = AccountDAL.getActionTargetAccount(ctx, target).getId(Account.ID);

		isEvent = EventManager.isEvent(ctx, target);
		
		// Notify and email actions on event targets are still stored when the account is over its
		// threshold. They get the aborted status instead of the requested one.
		if( isEvent && (Action.TYPE_NOTIFY.equals(type) || Action.TYPE_EMAIL.equals(type)) &&
		    notificationEmailThresholdExceeded(ctx,accountId) )
		{
			status = Action.STATUS_ABORTED;
		}
		acl.set(Acl.PARENT_ID, accountId);
		if (pendingUpdateList == null)
			ctx.update(acl);
		else
			pendingUpdateList.add(acl);
			
		// Each detail value is cast to String, so a non-String value throws ClassCastException
		// before the action row is written.
		for (Iterator i = details.keySet().iterator();i.hasNext();)
		{
			String name = (String) i.next();
			String value = (String) details.get(name);
			Row field = new AclField(actionId, name);
			field.set(AclField.VALUE, value);
			if (pendingUpdateList == null)
				ctx.update(field);
			else
				pendingUpdateList.add(field);
		}

		action = new Action(actionId);
		action.set(Action.TYPE, type);
		action.set(Action.ACL_ID, target);
		// A null scheduled date means the action is due at the context's current date.
		action.set(Action.DATE_SCHEDULED, scheduled == null ? ctx.getDate() : scheduled);
		action.set(Action.STATUS, status);
		action.set(Action.BODY, body);
		if (schedule != null)
			action.set(Action.SCHEDULE, schedule);
		// If the details carry no email template entry, the template id is set from a null lookup.
		action.set(Action.TEMPLATE_ID, details.get(FieldName.AF_AD_EMAIL_TEMPLATE));
		if (pendingUpdateList == null)
			ctx.update(action);
		else
			pendingUpdateList.add(action);  

		// Save notification detail if there is some
		if( emailDetailRow != null &&
		    (Action.TYPE_NOTIFY.equals(action.getString(Action.TYPE)) || Action.TYPE_EMAIL.equals(action.getString(Action.TYPE))) )
		{
			try 
			{
				emailDetail = new EmailDetail (emailDetailRow);
				emailDetail.set (EmailDetail.ACTION_ID, actionId);
				
				if (pendingUpdateList == null)
					ctx.update (emailDetail);
				else
					pendingUpdateList.add(emailDetail);	
			} 
			catch (StatusException.NoData e) 
			{ 
				// A NoData failure while copying the email detail skips only that row. The action
				// is still returned, and in direct mode it has already been written.
				;
			}
		}

		return action;
	}
    
    /**
     * Returns true when the account's count of target ACLs with actions is strictly above its
     * limit. For example, with a limit of 10, a count of 11 exceeds it and 10 does not.
     */
    private static boolean notificationEmailThresholdExceeded(Context ctx, Id accountId) throws Exception
    {
        boolean thresholdExceeded = false;
        
    	Row accountInfo;
    	try
    	{
    	    accountInfo = ctx.fetch(new Account(accountId));
    	}
    	catch(Exception ex)
    	{
    	    // An account that cannot be fetched is treated as over the threshold, so its emails
    	    // are blocked.
    	    return true;
    	}
    	int thresholdLimit=0;
	    boolean exemptAccount = QuotaManager.isExemptFromEmailLimits(ctx, accountInfo);
	    // Exempt accounts skip the count query entirely.
	    if (exemptAccount) return false;
	    thresholdLimit = QuotaManager.getEventCountThresholdLimit(ctx, accountInfo);
    	Row actions;
		try 
		{
			actions = ActionDAL.getTargetAclCountForAccount(ctx, accountId);
			long scoCount = actions.getLong("count");
			logger.info("Number of events=" + scoCount + ", Threshold=" + thresholdLimit);
			if ( scoCount > thresholdLimit )
			{
				thresholdExceeded = true;
				logger.info("Invalid attempt to schedule notifications for too many events simultaneously, limit = " + thresholdLimit);
			}
		}
		catch(Exception ex)
		{
			logger.error("Error calculating event thresholds for account "+accountId.getDatabaseId(), ex);
			// A failure while counting lets the emails through; it is the reverse of the
			// fetch-failure case above.
			thresholdExceeded = false;
		}
		return thresholdExceeded;
    }
	
	/**
	 * Rewrites the schedule, template and detail fields of an existing action. Its type, status
	 * and body are left as they are. Each detail key is written as a field row keyed by the
	 * action, and keys absent from the map are left in storage.
	 */
	private static void updateAction(Context ctx, Action action, Date scheduled, Map<String,String> details) throws Exception
	{
		Row field;

		action.set(Action.DATE_SCHEDULED, scheduled == null ? ctx.getDate() : scheduled);
		action.set(Action.TEMPLATE_ID, details.get(FieldName.AF_AD_EMAIL_TEMPLATE));

		for (Iterator i = details.keySet().iterator();i.hasNext();)
		{
			String name = (String) i.next();
			String value = (String) details.get(name);
			field = new AclField(action, name);
			field.set(AclField.VALUE, value);
			ctx.update(field);
		}

		ctx.update(action);
	}
	
	/**
	 * Keeps only loaded actions whose details contain the CQ email template field. getNewActions
	 * keeps exactly the rest, so the two lists split one load between them.
	 */
	public static List<BatchAction> getNewCQEmailActions(Context ctx, boolean incomplete) throws Exception
	{
	    return getNewActions(ctx,incomplete,new String [] {FieldName.AF_CQ_EMAIL_TEMPLATE},"include");
	}
	
	public static List<BatchAction> getNewActions(Context ctx, boolean incomplete) throws Exception
	{
	    // Exclude actions that carry a CQ email template
	    return getNewActions(ctx,incomplete,new String [] {FieldName.AF_CQ_EMAIL_TEMPLATE},"exclude");
	}
	
	/**
	 * Build actions go through the same grouping and row cap but are not filtered by template.
	 */
	public static List<BatchAction> getNewBuildActions(Context ctx, boolean incomplete) throws Exception
	{
        Rows actions = ActionDAL.getBuildActions(ctx, incomplete);
	    return createBatchActionList(ctx,actions);
	}
	
	/**
	 * Loads, groups, then removes entries in place through the iterator. A criteria type that is
	 * neither include nor exclude (ignoring case) removes nothing.
	 */
	private static List<BatchAction> getNewActions(Context ctx, boolean incomplete, String [] filterfieldCriteria,String criteraType) throws Exception
	{
        Rows actions = ActionDAL.getActions(ctx, incomplete);
	    List<BatchAction> batchActions = createBatchActionList(ctx,actions);
	    if(filterfieldCriteria != null)
	    {
    	    Iterator<BatchAction> itr = batchActions.iterator();
    	    while(itr.hasNext())
    	    {
    	        BatchAction currentAction = itr.next();
    	        for(String fieldFilter : filterfieldCriteria)
    	        {
    	            if ("include".equalsIgnoreCase(criteraType))
    	            {
            	        if (!currentAction.m_details.containsKey(fieldFilter)) itr.remove();
    	            }
    	            
    	            if ("exclude".equalsIgnoreCase(criteraType))
    	            {
            	        if (currentAction.m_details.containsKey(fieldFilter)) itr.remove();
    	            }
    	        }
    	    }
	    }
	    return batchActions;
	}
	
	/**
	 * Rows must arrive with all rows of one action next to each other, with one row per detail
	 * field. A change of action id starts a new BatchAction, and later rows add their field to its
	 * detail map.
	 */
	private static List<BatchAction> createBatchActionList(Context ctx, Rows dbResultSet) throws Exception
	{
	    List<BatchAction> actionList = new LinkedList<BatchAction>();
	    BatchAction action = null;
        int count = 0;
        String name, value;
        for (Iterator i = dbResultSet.iterator();i.hasNext();)
        {
            count++;
            Row row = (Row) i.next();
            // If an action's rows were split by another action's rows, it would appear twice in
            // the list, each copy with part of its details.
            if (action == null || action.m_action.getDatabaseId() != row.getId(Action.ID).getDatabaseId())
            {
                // The row's language preference wins; if it is null, the context language is used.
                action = new BatchAction(new Action(ctx, row), row.isNull(Preferences.LANG) ? ctx.getLanguage(): row.getString(Preferences.LANG));
                actionList.add(action);
            }
            // Rows with no field column still create the action but add no detail.
            if (row.contains(AclField.FIELD_ID))
            {
                name = row.getString(AclField.FIELD_ID);
                value = row.getString(AclField.VALUE);
                action.m_details.put(name, value);
            }
        }
		// count tallies rows, not actions. With the default 5000, reading 5000 rows drops the last
		// grouped action and its details. At 4999 rows every action is kept.
		if(count >= MAX_ACTIONS)
		{
			actionList.remove(actionList.size()-1);
		}
        return actionList;
	}	

    /**
     * Blocked actions are saved unchanged. A null newDate completes the action. Any other date
     * puts it back to new at that date. Both branches stamp the current date as completed.
     */
    public static void rescheduleAction(Context ctx, Action action, Date newDate) throws Exception
    {
		if( ! Action.STATUS_BLOCKED.equals(action.getString(Action.STATUS)) )
		{
		    if( null == newDate )
		    {
		        action.set(Action.STATUS,Action.STATUS_COMPLETE);
		        action.set(Action.DATE_COMPLETED,ctx.getDate());
		    }
		    else
		    {
                action.set(Action.STATUS,Action.STATUS_NEW);
                action.set(Action.DATE_SCHEDULED, newDate);
                action.set(Action.DATE_COMPLETED, ctx.getDate());
		    }
		}
        ctx.update(action);
    }

    /**
     * Keeps the current status when it can be read. Only when reading it throws is the aborted
     * status used. The completion date is always stamped.
     */
    public static void abortAction(Context ctx, Action action) throws Exception
    {
        String status;
        try { status = action.getString(Action.STATUS); }
        catch (Exception ex) { status = Action.STATUS_ABORTED; }
        action.set(Action.STATUS,status);
        action.set(Action.DATE_COMPLETED,ctx.getDate());
        ctx.update(action);
    }
    
	/**
	 * A null date is turned into the current date inside createNewAction.
	 */
	public static void sendEMail(Context ctx, String body, Id target, Map details, Date date, Row emailDetailRow) throws Exception
	{
		createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW, date, null, details, emailDetailRow);
	}
	
	public static void sendEMail(Context ctx, String body, Id target, Map details, Row emailDetailRow) throws Exception
	{
		createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW, ctx.getDate(), null, details, emailDetailRow);
	}
	
	/**
	 * Creates the email action already complete rather than new, and returns it to the caller.
	 */
	public static Action prepareEMail(Context ctx, String body, Id target, Map details) throws Exception
	{
	    return createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_COMPLETE, ctx.getDate(), null, details, null);
	}
	
	/**
	 * Updates the stored action in place when it has an id and is not a preview. Otherwise it
	 * creates a new notify action, unless the given action is marked aborted.
	 */
	public static void sendNotification(Context ctx, Action action, Date scheduled, Map details, Row emailDetailRow) throws Exception
	{
		// The preview flag counts only as the text true, in any case. An action with an id and a
		// preview flag of TRUE therefore falls through and produces a new notify action instead.
		if(action.contains(Action.ID) && (!details.containsKey(FieldName.AF_IS_PREVIEW) ||	!"true".equalsIgnoreCase(details.get(FieldName.AF_IS_PREVIEW).toString())))
		{
			updateAction(ctx, action, scheduled, details);
		}
		else if(!action.contains(Action.STATUS)	|| !action.getString(Action.STATUS).equals(Action.STATUS_ABORTED))
		{
			String body = action.contains(Action.BODY) ? action.getString(Action.BODY) : null;
			createNewAction(ctx, body, Action.TYPE_NOTIFY, action.getId(Action.ACL_ID), Action.STATUS_NEW, scheduled, 
			                action.contains(Action.SCHEDULE) ? action.getString(Action.SCHEDULE) : null, 
			                details, emailDetailRow);
		}
	}
	
	/**
	 * Creates one email action per recipient, all sharing the same body, target, details and email
	 * detail row. With a pending list, nothing is written here.
	 */
	public static void sendEMail(Context ctx, String body, Collection recipientEmails, Id target, Map<String,String> actionDetails, List pendingActionUpdates, Row emailDetailRow) throws Exception
	{
		if (pendingActionUpdates != null && logger.isDebugEnabled())
			logger.debug("Attempting to queue "+recipientEmails.size()+" emails for "+target.getDatabaseId());
		
		for (Iterator iter = recipientEmails.iterator(); iter.hasNext(); )
		{
			Scheduler.updateJobProgress();
			// The caller's map is changed in place. Each action's field rows copy the recipient
			// before the next pass overwrites it, so the map ends holding the last recipient.
			actionDetails.put(FieldName.AF_AD_EMAIL_TO, (String) iter.next());
			createNewAction(ctx, body,Action.TYPE_EMAIL, target, Action.STATUS_NEW, ctx.getDate(), null, actionDetails, pendingActionUpdates, emailDetailRow);
		}
		if (pendingActionUpdates != null && logger.isDebugEnabled())
			logger.debug("Queued "+recipientEmails.size()+" emails for "+target.getDatabaseId());
	}
	
    /**
     * Schedules at most one monthly threshold email per account, dated from the account's creation
     * date. Accounts with suppressed emails get none.
     */
    public static void scheduleMonthlyMail (Context ctx, Id account) throws Exception
    {
        if (AccountManager.areEmailsSuppressed(ctx, account))
        {
            return;
        }
        Row accountInfo = ctx.fetch(new Account(account));
        try
        {
            // NoData means no such action exists yet; only then is one created. Any other failure
            // propagates.
            ActionDAL.getActionCheckStatus(ctx,account,Action.TYPE_THRESHOLD_MONTHLY_EMAIL);
        }
        catch (StatusException.NoData e)
        {
            Map details = new HashMap();
            details.put(FieldName.AF_AD_ACCOUNT_ID,String.valueOf(account.getDatabaseId()));
            createNewAction (ctx, "", Action.TYPE_THRESHOLD_MONTHLY_EMAIL, account, Action.STATUS_NEW, ThresholdManager.getMonthlyEmailsDate(ctx, accountInfo.getDate(Account.DATE_CREATED)), null, details, null);
        }
    }
    
    /**
     * Re-reads the action's status from storage. It is in progress only when the status text
     * equals the character built from the enum's in-progress value. An action without an id is
     * never in progress.
     */
    public static boolean isActionInProgress (Context ctx, Action action) throws Exception
    {
        boolean isActionInProgress = false;
        if(action.contains(Action.ID) && ctx.fetch(action).
        									getString(Action.STATUS).equalsIgnoreCase(Character.toString((char)(int)Action.ENUM_STATUS.getEnumValue(Action.STATUS_IN_PROGRESS))) )
        {
            isActionInProgress = true;
        }
        
        return isActionInProgress;
    }

    /**
     * Runs just before an action executes. Notify and email actions on events are checked against
     * the threshold again, because the count may have grown since scheduling.
     */
    public static boolean setActionInProgressStatus (Context ctx, BatchAction batchAction) throws Exception
    {
        Context newContext = null;
        boolean actionProcessed = false;
        try
        {
            Action action = batchAction.getAction();
            String type = action.getString( Action.TYPE );
            Id target = action.getId( Action.ACL_ID );
            
    		boolean thresholdExceeded = false;
    		boolean isEvent = EventManager.isEvent( ctx, target );
    		if( isEvent && (Action.TYPE_NOTIFY.equals(type) || Action.TYPE_EMAIL.equals(type)) )
    		{
    			Id accountId = AccountDAL.getActionTargetAccount( ctx, target ).getId( Account.ID );
    			thresholdExceeded = notificationEmailThresholdExceeded( ctx, accountId );
    		}

			if (thresholdExceeded)
			{
				// Abort the action if at the time it is going to be run, the threshold has been exceeded in the meantime
				logger.info("ignoring action because it has exceeded email thresholds");
            	actionProcessed = false;
				// A new row holding only the action id is passed, so abortAction works from that
				// row rather than the loaded action.
				Row updateAction = new Action( action.getId(Action.ID) );
				abortAction(ctx,(Action)updateAction);
			}
			else
			{
    	        // The claim runs in its own context, which the finally block always closes,
    	        // whether or not the claim succeeds.
    	        newContext = new Context ("ActionInProgressStatus");
            	if(ConfigProperty.debugLogPpsActions)
            	{
					logger.info(String.format("Setting action %s to in progress.", batchAction.getActionId().getDatabaseId()));
            	}
    	        actionProcessed = ActionDAL.setActionInProgressStatus (newContext, batchAction);
			}
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
            // Errors are logged and rethrown, so the caller never gets false for a failure.
            throw ex;
        }
        finally
        {
            if(newContext != null)
            {
                newContext.close();
            }
        }

    	if(ConfigProperty.debugLogPpsActions)
    	{
			logger.info(String.format("Action %s is processed : %s.", 
									 	batchAction.getActionId().getDatabaseId(),
									 	actionProcessed));
    	}
        return actionProcessed;
    }

    /**
     * Creates a single learner threshold notification per account. Suppressed accounts get none,
     * and an existing one is left untouched.
     */
    public static void scheduleConcLearnerReminder (Context ctx, Id account) throws Exception
    {
        if (AccountManager.areEmailsSuppressed(ctx, account))
        {
            return;
        }
        try
        {
            ActionDAL.getActionCheckStatus(ctx,account,Action.TYPE_LEARNERS_THRESHOLD_NOTIFICATION);
        }
        catch (StatusException.NoData e)
        {
            Map details = new HashMap();
            details.put(FieldName.AF_AD_ACCOUNT_ID,String.valueOf(account.getDatabaseId()));

			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.setTime(ctx.getDate());
			calendar.add(Calendar.DATE, 1);

            calendar.set(Calendar.HOUR_OF_DAY, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_HOURS);
            calendar.set(Calendar.MINUTE, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_MINUTES);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 1);
            // The time is set on the following UTC day and then moved back one hour. For example,
            // a configured time of 09:30 gives 08:30:00.001 UTC on that day. A configured 00:15
            // lands at 23:15 on the current day.
            calendar.add(Calendar.HOUR, -1);

            createNewAction (ctx, "", Action.TYPE_LEARNERS_THRESHOLD_NOTIFICATION, account, Action.STATUS_NEW, calendar.getTime(), null, details, null);
        }
    }
    /**
     * The reminder defaults to 30 days before expiry.
     */
    public static void scheduleAccountExpiryReminder (Context ctx, Id account, Date date_expiry) throws Exception
    {
    	scheduleAccountExpiryReminder( ctx, account, date_expiry, 30 );
    }

    /**
     * The reminder falls numOfDays before expiry at the configured UTC time, with seconds and
     * milliseconds zeroed.
     */
    public static void scheduleAccountExpiryReminder (Context ctx, Id account, Date date_expiry, long numOfDays) throws Exception
    {
        if (AccountManager.areEmailsSuppressed(ctx, account))
        {
            return;
        }
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(date_expiry);
        cal.add(Calendar.DATE, (int)-numOfDays);
        cal.set(Calendar.HOUR_OF_DAY, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_HOURS);
        cal.set(Calendar.MINUTE, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_MINUTES);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
		try
		{
			Row row = ActionDAL.getAction(ctx, account, Action.TYPE_ACCOUNT_EXPIRY_REMINDER);
			// The dates are compared to the millisecond, so zeroing seconds and milliseconds above
			// lets an unchanged expiry match and skip the update. On a difference,
			// rescheduleAction moves the reminder unless it is blocked.
			if( ! row.getDate(Action.DATE_SCHEDULED).equals(cal.getTime()) )
			{
				Action action = new Action(row.getId(Action.ID));
				action.set(Action.STATUS, row.getString(Action.STATUS));
				rescheduleAction(ctx,action, cal.getTime());
			}
		}
		catch (StatusException.NoData e)
		{
			Map details = new HashMap();
			details.put(FieldName.AF_AD_ACCOUNT_ID,String.valueOf(account.getDatabaseId()));

			createNewAction (ctx, "", Action.TYPE_ACCOUNT_EXPIRY_REMINDER, account, Action.STATUS_NEW, cal.getTime(), null, details, null);
		}
	}
    
    
    /**
     * Same as the five-argument sendEMail, but returns the action created.
     */
    public static Action sendNotificationEmail(Context ctx, String body, Id target, Map details) throws Exception
    {
    	return createNewAction(ctx, body, Action.TYPE_EMAIL, target, Action.STATUS_NEW, ctx.getDate(), null, details, null);
    }

	/**
	 * The action targets the SCO, while the account id is kept as a detail. The body is null.
	 */
	public static Action schedulePostPopulateAction
		(Context ctx, Row sco, Date schedule) throws Exception
	{
		Map details = new HashMap();
		details.put(FieldName.AF_AD_ACCOUNT_ID,String.valueOf(sco.getId(Sco.ACCOUNT_ID).getDatabaseId()));
		return createNewAction(ctx, null, Action.TYPE_POST_POPULATE_SEMINAR_TRANSCRIPT_TABLES, sco.getId(Sco.ID), Action.STATUS_NEW, schedule, null, details, null);
	}
	/**
	 * Moves an existing activation action for the SCO to the new date, or creates one if there is
	 * none. The returned existing action holds only its id and status.
	 */
	public static Action activateEventInAdvanceAction
		(Context ctx, Row sco, Date schedule) throws Exception
	{
		try
		{
			Row row = ActionDAL.getAction(ctx, sco.getId(Sco.ID), Action.TYPE_ACTIVATE_EVENT_IN_ADVANCE);
			Action action = new Action(row.getId(Action.ID));
			action.set(Action.STATUS,row.getString(Action.STATUS));
			rescheduleAction(ctx, action, schedule);
			return action;
		}
		catch (StatusException.NoData e)
		{
			Map details = new HashMap();
			details.put(FieldName.AF_AD_ACCOUNT_ID,String.valueOf(sco.getId(Sco.ACCOUNT_ID).getDatabaseId()));
			return createNewAction(ctx, null, Action.TYPE_ACTIVATE_EVENT_IN_ADVANCE, sco.getId(Sco.ID), Action.STATUS_NEW, schedule, null, details, null);
		}
	}
	
	/**
	 * A suite name equal to CUSTOM_REPORTSUITE_ID stores the credentials under the custom field
	 * names; any other name uses the other set. The suite name becomes the action body.
	 */
	public static Action activateDorrivanReportSuiteCreationConfirmationAction(Context ctx, Id accountId, String szReportSuiteName, String userName, String sharedSecret, String endPoint, Date schedule) throws Exception 
	{
		Map details = new HashMap();
		if (szReportSuiteName.equals(OmnitureManager.CUSTOM_REPORTSUITE_ID))
		{
			details.put(FieldName.AF_DORRIVAN_CUSTOM_USERNAME, userName);
			details.put(FieldName.AF_DORRIVAN_CUSTOM_SHAREDSECRET, sharedSecret);
			details.put(FieldName.AF_DORRIVAN_CUSTOM_ENDPOINT, endPoint);
		}
		else
		{
			details.put(FieldName.AF_DORRIVAN_ADOBE_USERNAME, userName);
			details.put(FieldName.AF_DORRIVAN_ADOBE_SHAREDSECRET, sharedSecret);
			details.put(FieldName.AF_DORRIVAN_ADOBE_ENDPOINT, endPoint);
		}
		details.put(FieldName.AF_AD_ACCOUNT_ID, String.valueOf(accountId.getDatabaseId()));
		return createNewAction(ctx, szReportSuiteName, Action.TYPE_CONFIRM_DORRIVAN_REPORT_SUITE_CREATION, accountId, Action.STATUS_NEW, schedule, null, details, null);
	}
	
}
