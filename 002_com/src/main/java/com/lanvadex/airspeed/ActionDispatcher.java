/*
 * Keeps a static registry of action handlers keyed by name and runs requested actions against a
 * Context. It wraps an action in a transaction when its handler declares UPDATES_ALLOWED.
 * Subclasses are created by reflection in install, and their init may register handlers; doStartup
 * and doShutdown then call each installed instance's hooks once, in sorted class-name order. Every
 * dispatch overload follows the same pattern: look up the handler, set the context's auto-commit,
 * report, bulk-report and warehouse flags, apply any set-account-id, then call executeOrQueue.
 * Failures are turned into a status on the response.
 */
package com.lanvadex.airspeed;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Main;
import com.lanvadex.breeze.builder.ActionManager;
import com.lanvadex.breeze.model.Principal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract public class ActionDispatcher 
{
    private static final Logger logger = LogManager.getLogger(ActionDispatcher.class);
	/**
	 * Handlers by name. A later registration under the same name replaces the earlier handler, and
	 * the earlier one is kept as the newcomer's original action.
	 */
	private static final Map<String, ActionHandler> m_actionHandlers = new HashMap<String, ActionHandler>();
	/**
	 * Installed dispatcher instances by class name; the TreeMap makes doStartup and doShutdown
	 * visit them in sorted class-name order.
	 */
	private static final Map<String, ActionDispatcher> m_actionClasses = new TreeMap<>();
	
    /**
     * Once-only guards for the hooks. Each flag is set only after its hook returns, so a hook that
     * threw is tried again on the next doStartup or doShutdown call.
     */
    private boolean m_startupCalled = false;
    private boolean m_shutdownCalled = false;

    protected ActionDispatcher() {}

    // override this to customize base ActionDispatcher initialization. e.g. register some additional actions.
    // this method gets called in a static context, so you cannot reference any other ActionDispatcher from here.
    protected void init() throws Exception {}

    // override this to do one-time startup stuff that must happen after the
    // actions have been registered. e.g. queue an idle action, etc (which might
    // have depended on some actions having been registered)
    protected void startup(Context ctx) throws Exception
    {
        ctx.getDate();
    }

    protected void shutdown(Context ctx) throws Exception {}
	
	/**
	 * Loads the named class, creates it through its no-argument constructor and calls init. A name
	 * that is already installed is skipped. A missing class is only logged, but other failures,
	 * such as a class that is not an ActionDispatcher, propagate.
	 */
	public static void install( String name ) throws Exception
	{
		if ( m_actionClasses.containsKey( name ) )
			return;
		 
		try {
			Class<?> hClass = Class.forName( name );
			ActionDispatcher h = (ActionDispatcher)hClass.newInstance();
			// Stored before init runs, so if init throws the name still counts as installed and a
			// later install call returns early.
			m_actionClasses.put( name, h );
			h.init();
		} catch ( ClassNotFoundException e ) {
			logger.info ( "Could not install " + name );
		}
	}

    /**
     * Calls startup on each installed dispatcher not yet started. On any exception the context's
     * transaction is failed and the exception rethrown, which leaves the remaining dispatchers
     * unstarted for this call.
     */
    public static void doStartup(Context ctx) throws Exception
    {
        try {
            Iterator<ActionDispatcher> i = m_actionClasses.values().iterator();
            while ( i.hasNext() ) {
                ActionDispatcher dispatcher = i.next();
                if (!dispatcher.m_startupCalled) {
                    dispatcher.startup( ctx );
                    dispatcher.m_startupCalled = true;
                }
            }
        } catch (Exception e) {
            ctx.failTrans();
            throw e;
        }
    }

    /**
     * Mirror of doStartup for the shutdown hooks, with the same once-only flag and the same
     * fail-then-rethrow handling.
     */
    public static void doShutdown(Context ctx) throws Exception
    {
        try {
            Iterator<ActionDispatcher> i = m_actionClasses.values().iterator();
            while ( i.hasNext() ) {
                ActionDispatcher dispatcher = i.next();
                if (!dispatcher.m_shutdownCalled) {
                    dispatcher.shutdown( ctx );
                    dispatcher.m_shutdownCalled = true;
                }
            }
        } catch (Exception e) {
            ctx.failTrans();
            throw e;
        }
    }
    
    /**
     * Stops a pool in two stages. shutdown lets queued and running tasks finish; if they have not
     * ended within threadShutdownTimeOut milliseconds, shutdownNow drops the waiting tasks and
     * interrupts the running ones, followed by one more wait of the same length. A timeout of zero
     * or less only requests the orderly shutdown and returns without waiting. With 5000 the method
     * can block for about ten seconds.
     */
    protected void shutdownExecutorPool(ThreadPoolExecutor pool, int threadShutdownTimeOut) throws Exception {
        logger.info( "Initiating orderly shutdown of thread pool" );
        pool.shutdown();
        
        if (threadShutdownTimeOut > 0 ) {
            try {
                if ( !pool.awaitTermination(threadShutdownTimeOut, TimeUnit.MILLISECONDS) ) {
                    logger.info( "Orderly shutdown didn't return in time, stopping/halting tasks and terminating pool now" );
                    List<Runnable> waitingTasks = pool.shutdownNow();
                    logger.info( "Number of waiting tasks stopped/halted: " + waitingTasks.size() );
                    if (logger.isDebugEnabled()) {
                        logger.debug( "Waiting tasks = " + waitingTasks.toString() );
                    }
                    
                    //wait for existing tasks which are still running, to terminate
                    if ( !pool.awaitTermination(threadShutdownTimeOut, TimeUnit.MILLISECONDS) ) {
                        logger.info( "Pool could not be terminated in time" );
                    }
                }
            } catch (InterruptedException ie) {
                // An interrupt while waiting skips the remaining wait and forces the pool down at
                // once.
                logger.warn( "Current thread interrupted, stopping/halting tasks and terminating pool now" );
                pool.shutdownNow();
                //reset the interrupted flag
                Thread.currentThread().interrupt();
            }
        }
    }

    // inheritors supply concrete ActionHandlers and must register them -- we
    // autorun as classes install -- okay since we handle those
	public static ActionHandler registerAction(ActionHandler action)
	{
		// Called from each ActionHandler constructor. Re-registering a name replaces the stored
		// handler and links the old one through setOriginalAction so the new one can delegate via
		// executeOriginal. The returned value is always null, because any previous entry was
		// removed before put.
		if (Main.initialized)
			throw new RuntimeException("Cannot register actions after startup.");
		
		String name = action.getName();
		if (m_actionHandlers.containsKey(name))
			action.setOriginalAction(m_actionHandlers.remove(name));
		
		return m_actionHandlers.put(name, action);
	}

    /**
     * True for both UPDATES_ALLOWED and FRAMEWORK_USE_AUTO_COMMIT. An unknown name throws rather
     * than returning false.
     */
    public static boolean isUpdateAction(String name) throws Exception
    {
        ActionHandler action = m_actionHandlers.get(name);
        if (null == action)
            throw new Exception ("No such action '"+name+"'.");
        return (action.getUpdate() == ActionHandler.UPDATES_ALLOWED ||
                action.getUpdate() == ActionHandler.FRAMEWORK_USE_AUTO_COMMIT);
    }


    public static boolean isDebugActionTraceLogLevel(String name) throws Exception {
        ActionHandler action = m_actionHandlers.get(name);
        if (null == action) {
            throw new Exception ("No such action '" + name + "'.");
        }
        // The comparison with ACTION_TRACE_DEBUG ignores case, so a handler returning "DEBUG" also
        // matches.
        return (action.getActionTraceLogLevel().equalsIgnoreCase(ActionHandler.ACTION_TRACE_DEBUG));
    }

    public static boolean actionAllowsSessionCreation(String name) throws Exception
    {
        ActionHandler action = m_actionHandlers.get(name);
        if (null == action)
            throw new Exception ("No such action '"+name+"'.");
        return action.allowsSessionCreation();
    }

	public static long getAccess(String name) throws Exception
	{
		ActionHandler action = m_actionHandlers.get(name);
		// Unlike the other lookups, an unknown name raises a StatusException subtype, so callers
		// get a status rather than a plain Exception.
		if (null == action)
			throw new StatusException.Invalid.NoSuchItem("action", 7);
		return action.getAccess();
	}

	/**
	 * Runs one action. A transaction is opened only for UPDATES_ALLOWED handlers and only when the
	 * context is not already in one, so a caller's outer transaction is neither nested nor
	 * committed here. Report, bulk-report and warehouse modes are forced off for update actions.
	 * Auto-commit stays on once any earlier action has enabled it on this context.
	 */
	protected static void dispatch(String name, Context ctx, ActionRequest req, ActionResponse resp, boolean throwStatusException) throws Exception
	{
        logAPICallsWithRequestMethod(ctx, name, req);

		ActionHandler action = m_actionHandlers.get(name);
		if (null == action)
			throw new Exception("No such action '"+name+"'.");

        // FRAMEWORK_USE_AUTO_COMMIT does not count as an update here, so such actions get no begin
        // or commit from the dispatcher and rely on the auto-commit flag instead.
        boolean update = (action.getUpdate() == ActionHandler.UPDATES_ALLOWED);
        try
        {
            boolean inTrans = ctx.m_inTransaction;
            if ( update && !inTrans)
                ctx.beginTrans();

            ctx.setAllowAutoCommit( ctx.allowAutoCommit() ||
                                               action.getUpdate() == ActionHandler.FRAMEWORK_USE_AUTO_COMMIT);
            ctx.setReportMode( !update && action.isReport() );
            ctx.setBulkReportMode( !update && action.isBulkReport() );
            ctx.setWarehouseMode( !update && action.isDataWarehouse() );

			fixAccount(ctx, req);
            action.executeOrQueue(ctx, req, resp);

            if (update && !inTrans)
                ctx.commitTrans();
        }
        catch (Throwable e)
        {
            Throwable e1 = e;

            // An update action's failure fails the context's transaction even when that
            // transaction was opened by the caller.
            if (update)
                ctx.failTrans();

            // Only one level of wrapping is removed; an exception with no cause is used as it is.
            if (null != e1.getCause())
                e1 = e1.getCause();

            // A StatusException goes to the response tagged with the handler's module id. Anything
            // else becomes an InternalError, and a NullPointerException is also logged with the
            // action name.
            if (e1 instanceof StatusException) {
                resp.setStatus((ActionResponse.Status) e1);
                ((StatusException)e1).setModuleId(action.getModuleId());
            }
            else {
                resp.setStatus(new StatusException.InternalError(e1));
                if ( e1 instanceof NullPointerException ) {
                    logger.warn(String.format("NullPointerException in API: %s", action == null? null : action.getName()), e1);
                }
            }
			
			// Both branches above store a StatusException, so the cast holds. Rethrowing lets the
			// list dispatch stop at the first failing action.
			if ( throwStatusException )
				throw (StatusException)resp.getStatus();
        }
	}

    // Runs a list of actions with the same Context. If any action requests
    // framework auto-commit alongside an update, each action is dispatched on its own;
    // otherwise all run in a single transaction.
    public static void dispatch(List<String> actions, Context ctx, List<ActionRequest> reqs, ActionResponse resp) throws Exception
	{
		ActionHandler action = null;
        boolean update = false;          // someone has requested a write to the DB
        boolean frameworkAutoCommit = false;    // someone has requested autocommit of the begin/endTrans
        // The first pass checks every name and records whether any action updates or asks for
        // framework auto-commit. An unknown name throws here, before any action runs and without
        // setting a response status.
        Iterator<String> i = actions.iterator();
        Iterator<ActionRequest> j = reqs.iterator();
		while ( i.hasNext() ) {
			String name = i.next();
			// reqs is read in step with actions, so it needs at least as many entries; any extra
			// requests are ignored.
			ActionRequest req = j.next();
			
			logAPICallsWithRequestMethod(ctx, name, req);

			action = m_actionHandlers.get(name);
			if (null == action)
				throw new Exception("No such action '"+name+"'.");
            
           update |=  (action.getUpdate() == ActionHandler.UPDATES_ALLOWED);
           frameworkAutoCommit |= (action.getUpdate() == ActionHandler.FRAMEWORK_USE_AUTO_COMMIT);
        }

        action = null; // this holds the action in progress when a failure occurs.
        try
        {
            // Mixed case: each action goes through the single-action dispatch, which gives each
            // update action its own begin and commit. The first failure ends the loop by throwing
            // its status into the catch below, which also fails the context's transaction because
            // update is set.
            if (update && frameworkAutoCommit) {
                i = actions.iterator();
                j = reqs.iterator();
                while ( i.hasNext() ) {
                    ActionRequest req = j.next();
                    action = m_actionHandlers.get(i.next());
                    dispatch(action.getName(), ctx, req, resp, true);
                }
            }
            else {
                // Otherwise all actions share one transaction, begun only if any action updates,
                // so a single failure fails the transaction covering the earlier actions' work
                // too.
                if (update)
                    ctx.beginTrans();

                i = actions.iterator();
                j = reqs.iterator();
                while ( i.hasNext() ) {
                    ActionRequest req = j.next();
                    action = m_actionHandlers.get(i.next());

                    fixAccount(ctx, req);
                    ctx.setAllowAutoCommit( ctx.allowAutoCommit() ||
                            action.getUpdate() == ActionHandler.FRAMEWORK_USE_AUTO_COMMIT);
                    // The statistics collector is told, per action, whether that action is outside
                    // UPDATES_ALLOWED.
                    ctx.getDBStatsCollector().setAutoCommit(action.getUpdate() != ActionHandler.UPDATES_ALLOWED);
                    // Uses the list-wide update flag, so a report listed next to any update action
                    // runs with the report modes off.
                    ctx.setReportMode( !update && action.isReport() );
                    ctx.setBulkReportMode( !update && action.isBulkReport() );
                    ctx.setWarehouseMode( !update && action.isDataWarehouse() );

                    action.executeOrQueue(ctx, req, resp);
                }

                if (update)
                    ctx.commitTrans();
            }
			
		}
        catch (Throwable e)
		{
            // action still holds the action in progress, so the status can carry its module id. It
            // stays null if the failure came before the first action was fetched, for example from
            // beginTrans.
            Throwable e1 = e;

			if (update)
				ctx.failTrans();
			
			if (null != e1.getCause())
				e1 = e1.getCause();
			
			if (e1 instanceof StatusException) {
				resp.setStatus((ActionResponse.Status)e1);
                if ( action != null ) {
                    ((StatusException)e1).setModuleId(action.getModuleId());
                }
			}
			else {
				resp.setStatus(new StatusException.InternalError(e1));
                if ( e1 instanceof NullPointerException ) {
                    logger.warn(String.format("NullPointerException in API: %s", action == null? null : action.getName()), e1);
                }
			}
		}
	}

    /**
     * MODE_SINGLE hands the whole list to the list dispatch above. Any other mode runs each action
     * in its own transaction and collects a separate response per action into resp. With the
     * MODE_COMPLETE bit set, failures are recorded and the loop continues; without it the loop
     * stops after the first failing action. In MODE_MULTIPLE with actions a, b, c where b fails,
     * responses hold those of a and b, and resp gets SomeErrors(true).
     */
    public static void dispatch(Context ctx, ActionList aList, ActionResponse resp) throws Exception
	{
		if (aList.m_mode == ActionList.MODE_SINGLE) {
			dispatch(aList.m_names, ctx, aList.m_requests, resp);
			return;
		}
		
		List<ActionResponse> responses = new ArrayList<ActionResponse>();
		
		Iterator<String> i = aList.m_names.iterator();
		Iterator<ActionRequest> j = aList.m_requests.iterator();
		Iterator<String> k = aList.m_ids.iterator();
		
		boolean complete = ((aList.m_mode & ActionList.MODE_COMPLETE) != 0);
		
		// The caller's map is updated in place, so return values collected here stay visible to
		// the caller; without one, a fresh map lives only for this call.
		Map<String, String> mappings = aList.m_mappings;
		if (mappings == null)
			mappings = new HashMap<String, String>();
		
		while ( i.hasNext() ) {
			ActionRequest req = j.next();
            // m_ids and m_requests advance in step with m_names; ActionList.add keeps the three
            // lists the same length.
            String mapId = k.next();
			
			String name = i.next();
			
			logAPICallsWithRequestMethod(ctx, name, req);
			logger.info("ActionDispatcher.dispatch(): name="+name);

			// An unknown name is checked inside the try, so it is reported as this action's
			// failure.
			ActionHandler action = m_actionHandlers.get(name);
			ActionResponse aResp = new ActionResponse();
			
            boolean update = false;
			try
			{
                if (null == action)
                    throw new Exception("No such action '"+name+"'.");
                update = (action.getUpdate() == ActionHandler.UPDATES_ALLOWED);
                if (update)
                    ctx.beginTrans();
				
	            ctx.setAllowAutoCommit( ctx.allowAutoCommit() ||
                                        action.getUpdate() == ActionHandler.FRAMEWORK_USE_AUTO_COMMIT);
                ctx.setReportMode( !update && action.isReport() );
                ctx.setBulkReportMode( !update && action.isBulkReport() );
                ctx.setWarehouseMode( !update && action.isDataWarehouse() );
				
				// substitute parameter values with return values of earlier actions
				if (req.contains(ActionList.FROM_PARAM)) {
					Map<String, String[]> reqMap = req.getMap();
					String[] varList = reqMap.get(ActionList.FROM_PARAM);
					for (int vi = 0; vi < varList.length; vi++) {
						String[] param = varList[vi].split(":");
						int pi = Integer.parseInt(param[1]);
						String[] values = reqMap.get(param[0]);
						values[pi] = mappings.get(values[pi]);
					}
				}
				
				fixAccount(ctx, req);
				action.executeOrQueue(ctx, req, aResp);
				
				// Only actions given a map id record a result, taken from the handler's
				// getReturnValue, which the base class returns as null.
				if (null != mapId)
					mappings.put(mapId, action.getReturnValue(aResp));
				
                if (update)
                    ctx.commitTrans();
			}
			catch (Throwable e)
			{
                Throwable e1 = e;

                if (update)
                    ctx.failTrans();
                
                if (null != e1.getCause())
                    e1 = e1.getCause();
				
				if (e1 instanceof StatusException) {
					aResp.setStatus((ActionResponse.Status)e1);
                    ((StatusException)e1).setModuleId(action.getModuleId());
				}
				else {
					aResp.setStatus(new StatusException.InternalError(e1));
                    if ( e1 instanceof NullPointerException ) {
                        logger.warn(String.format("NullPointerException in API: %s", action == null? null : action.getName()), e1);
                    }
				}
				
				// The overall status is replaced on every failure, so it shows that some action
				// failed, not which one.
				resp.setStatus(new StatusException.SomeErrors(!complete));
				if (!complete)
					break;
			}
			finally
			{
				// Added in finally, so a failed action's response, holding its error status, still
				// appears in the list; this also runs before the break takes effect.
				responses.add(aResp);
			}
		}
		
		resp.add(responses);
	}
	
	/**
	 * Switches the context to the account named by set-account-id after a permission check.
	 * Requests without that parameter leave the account unchanged. Every dispatch path calls this
	 * just before executing an action.
	 */
	public static void fixAccount(Context ctx, ActionRequest req) throws Exception
	{
		if (req.contains("set-account-id")) {
			ctx.checkPermissions(1073741824L, req.getId("set-account-id") );
			ctx.setAccount(req.getId("set-account-id"));
		}
	}

	public static Collection<String> getActionNames()
	{
		// Returns the HashMap's live key view rather than a copy.
		return m_actionHandlers.keySet();
	}


    /**
     * Logging only. With actionsTraceDev each action name goes to stdout and the log. With
     * actionsTrace, the HTTP method is compared with ActionManager.isUpdateAction. A GET on an
     * update action is a warning, unless the action's trace level is debug, the request came
     * through the console port, or it is a login step of the external-auth flow. A POST, CONNECT,
     * PUT or DELETE on a non-update action, and every other case, is logged at debug.
     */
    protected static void logAPICallsWithRequestMethod(Context ctx, String actionName, ActionRequest req) throws Exception {

        if (ConfigProperty.actionsTraceDev) {
            System.out.println("Next action: " + actionName);
            logger.info("Next action: " + actionName);
        }

        if (ConfigProperty.actionsTrace) {
            String requestMethod = ctx.getRequestMethod();
            String requestedPage = ctx.getUri();
            boolean isCSRFProtectedPage = ctx.isCSRFProtectedPage();
            boolean isConsolePort = ctx.isConsolePort();

            if (requestMethod!= null && !requestMethod.isEmpty()) {

                if (ActionManager.isUpdateAction(actionName) && requestMethod.equals("GET")) {

                    // The login exemption covers external-auth=check, and external-auth=use when
                    // the request has no Principal.LOGIN parameter.
                    boolean extAuthLoginFlow = actionName.equals("login") && req.contains("external-auth") && (req.getString("external-auth").equals("check") || (req.getString("external-auth").equals("use") && !req.contains(Principal.LOGIN)));

                    if (ActionManager.isDebugActionTraceLogLevel(actionName) || isConsolePort || extAuthLoginFlow) {
                        logger.debug("API check :: UPDATES_ALLOWED for " + requestMethod + ", actionName = " + actionName + ", requestedPage = " + requestedPage +
                                ", isCSRFProtectedPage = " + isCSRFProtectedPage);
                        if (extAuthLoginFlow) {
                            logger.debug("login API called as part of external authentification workflow");
                        }
                    } else {
                        logger.warn("API check :: UPDATES_ALLOWED for " + requestMethod + ", actionName = " + actionName + ", requestedPage = " + requestedPage +
                                ", isCSRFProtectedPage = " + isCSRFProtectedPage);
                    }
                } else if (!ActionManager.isUpdateAction(actionName) && (requestMethod.equals("POST") || requestMethod.equals("CONNECT") || requestMethod.equals("PUT") || requestMethod.equals("DELETE"))) {
                    logger.debug("API check :: NO_UPDATES_ALLOWED for " + requestMethod + ", actionName = " + actionName + ", requestedPage = " + requestedPage +
                            ", isCSRFProtectedPage = " + isCSRFProtectedPage);

                } else {
                    logger.debug("API check :: Correct requestMethod = " + requestMethod + ", actionName = " + actionName + ", requestedPage = " + requestedPage +
                            ", isCSRFProtectedPage = " + isCSRFProtectedPage);
                }
            } else {
                logger.debug("API check :: No method in request, actionName = " + actionName);
            }
        }
    }

}
