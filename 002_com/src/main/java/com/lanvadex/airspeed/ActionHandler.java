/*
 * Base class for named API actions. Each subclass instance registers itself with ActionDispatcher
 * from the constructor when getName is non-null, and declares its update mode, access level and
 * module id. executeOrQueue either sets the context's cache policy and runs execute at once, or,
 * when getQueue names a queue, hands the context a clone carrying the request and response, which
 * is later run through run. When a second handler registers under the same name, the first is kept
 * in m_originalAction for executeOriginal.
 */
package com.lanvadex.airspeed;

import com.lanvadex.airspeed.main.ConfigProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract public class ActionHandler implements Cloneable
{
    private static final Logger logger = LogManager.getLogger(ActionHandler.class);

	public final static long API_ACCESS_DENIED = 5L;
	public final static long API_ACCESS_RESTRICTED = 4L;
	public final static long API_ACCESS_SUPER = 2L;
	public final static long API_ACCESS_NORMAL = 1L;
	public final static long API_ACCESS_PUBLIC = 0L;
	
	/**
	 * Update modes returned by getUpdate. The dispatcher opens transactions only for
	 * UPDATES_ALLOWED, while isUpdateAction below also treats FRAMEWORK_USE_AUTO_COMMIT as an
	 * update for cache control.
	 */
	public final static int UPDATES_ALLOWED = 0;
	public final static int NO_UPDATES_ALLOWED = 1;
    public final static int FRAMEWORK_USE_AUTO_COMMIT = 2;
    public final static int REPORT = 3;
	public final static String ACTION_TRACE_INFO = "info";
	public final static String ACTION_TRACE_DEBUG = "debug";

	public ActionHandler m_originalAction;
	/**
	 * Indexed by access value; index 3 has no name.
	 */
	public static final String API_ACCESS_NAMES[] = new String[] {
		"public",       // 0
		"normal",       // 1
		"super",        // 2
		null,
		"restricted",   // 4
		"denied"        // 5
	};

    public abstract String getName();
	public abstract int getUpdate();
	public abstract long getAccess();
	public abstract String getModuleId();

	public String getActionTraceLogLevel() {
		return ACTION_TRACE_INFO;
	}

    public boolean allowsSessionCreation()
    {
        return false;
    }

	public String getQueue()
	{
		return null;
	}
	
	public String getReturnValue(ActionResponse resp) throws Exception
	{
		return null;
	}
	
	private ActionRequest m_req;
	private ActionResponse m_resp;
	
	public ActionHandler()
	{
	    // getName is called here before any subclass field initializers run, so it must not depend
	    // on instance state. Registration throws once Main.initialized is set.
	    if (getName() != null)
	    {
    		ActionDispatcher.registerAction(this);
	    }
	}
	
	protected final void executeOrQueue(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
	{
		if (null == getQueue()) {
            prepareContextCaches(ctx);
			execute(ctx, req, resp);
        }
		else {
			// The clone carries its own m_req and m_resp, so the registered handler itself keeps
			// none and can serve other requests meanwhile.
			ActionHandler twin = (ActionHandler)clone();
			twin.m_req = req;
			twin.m_resp = resp;
			ctx.queue(twin);
		}
	}
	
	protected final void run(Context ctx) throws Exception
	{
		// Meant for a queued twin; on the registered instance m_req and m_resp are never set.
		execute(ctx, m_req, m_resp);
	}
	
	// this and isBulkReport() have been coupled to here... probably need a much more
	// straightforward way of tagging an API as being a long-running API.
	protected final boolean isReport() {
        // For example, report-sales counts as a report, report-dw-query-x and report-bulk-y do
        // not, and any handler whose getUpdate returns REPORT counts regardless of name.
        return (getUpdate() == REPORT || (getName().startsWith("report-") &&
                !getName().startsWith("report-dw") &&
                !getName().startsWith("report-bulk")));
    }

	protected final boolean isBulkReport() {
        return (getName().startsWith("report-bulk") ||
                ConfigProperty.backupDBDirectedActions.contains(getName()));
    }

    protected final boolean isDataWarehouse() {
        return (getName().startsWith("report-dw-query"));
    }

    protected final boolean isUpdateAction() {
        return (getUpdate() == UPDATES_ALLOWED || getUpdate() == FRAMEWORK_USE_AUTO_COMMIT);
    }

    // cache control
    protected void prepareContextCaches(Context ctx) {
        // Update actions clear the fetch cache and turn cache fetching off; read actions follow
        // the configured cacheFetch setting.
        if (isUpdateAction()) {
            clearContextCaches(ctx);
            ctx.setCacheFetch(false);
        } else {
            ctx.setCacheFetch(ConfigProperty.cacheFetch);
        }
    }

    protected void clearContextCaches(Context ctx) {
        ctx.clearFetchCache();
    }

	// Client best begin/failTransaction if necessary -- the responsibility
	// for this is going to have to be analyzed carefully -- this is
	// a low-level interface which isn't the right place to do some things

	// Client best validate all parameters as this is the lowest-level
	// interface to the ActionHandler's API

	protected abstract void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception;

	protected void executeOriginal(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
	{
		// Delegates to the handler this one replaced. m_originalAction is set only when a
		// same-named handler had been registered earlier.
		m_originalAction.execute(ctx, req, resp);
	}
	
	protected void setOriginalAction(ActionHandler origialAction)
	{
		m_originalAction = origialAction;
	}
}
