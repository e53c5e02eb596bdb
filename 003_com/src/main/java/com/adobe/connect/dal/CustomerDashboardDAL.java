/*
 * Gathers per-account usage figures once a minute and sends them as a single analytics event. The
 * private constructor registers with Scheduler for controller-state callbacks. It also schedules
 * run on a single-thread executor, first at five seconds past the next minute boundary and then
 * every 60 seconds. Each run works only when the config flag is on and this node is the
 * controller. It runs five SQL queries in a fixed order through one Context, copies each row into
 * a list of values, times each query, and passes results, timings and start/end times to
 * CASEventQueue. getInstance builds the singleton lazily; shutdown stops its executor and clears
 * it, so a later getInstance builds a new one.
 */
package com.adobe.connect.dal;

import com.adobe.connect.webrtc.CASEventQueue;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.Gson;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.builder.SchedulerListener;

import java.text.DecimalFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomerDashboardDAL implements SchedulerListener, Runnable {
	/**
	 * Offset added to the next whole minute for the first run; with 5, a constructor called at
	 * 10:03:42.300 first runs at 10:04:05.000.
	 */
	private static final long EXECUTE_AT_SECONDS_AFTER_MINUTE_BOUNDARY = 5;
	/**
	 * Only user sessions created within this many hours count for the content query; its second
	 * branch also uses this value minus 2, so transcripts opened within the last 3 hours.
	 */
	private static final int CONTENT_MAX_HOURS_SINCE_SESSION_CREATION = 5;
	/**
	 * In the first branch of the content query, a transcript qualifies if it was opened within
	 * these minutes.
	 */
	private static final int CONTENT_TRANSCRIPT_CREATION_CUTOFF_MINUTES = 5;
	/**
	 * In the second branch of the content query, a transcript qualifies only if its newest detail
	 * row is younger than these minutes.
	 */
	private static final int CONTENT_TRANSCRIPT_DETAILS_CUTOFF_MINUTES = 5;
	/**
	 * User sessions older than this many days are left out of the meeting concurrency counts.
	 */
	private static final int MEETING_CONCURRENCY_SESSION_CUTOFF_DAYS = 1;
	/**
	 * Sent as the version property through Double.toString, which gives 1.0.
	 */
	private static final double SCHEMA_VERSION = 1.0;

	/**
	 * Lazily created singleton; it is read and written inside the synchronized getInstance and
	 * shutdown.
	 */
	private static volatile CustomerDashboardDAL m_instance = null;
	
	/**
	 * A single thread means runs never overlap; with scheduleAtFixedRate, a run longer than 60 s
	 * delays the next run instead of running alongside it.
	 */
	ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat("customer-dashboard-%d").build());
	/**
	 * Last controller state reported through stateChanged; run asks Scheduler.isController
	 * directly rather than reading this flag.
	 */
	private final AtomicBoolean isScheduler = new AtomicBoolean(false);
	
	private static final Logger logger = LogManager.getLogger(CustomerDashboardDAL.class);

	private static final Gson gson = new Gson();
	
	/**
	 * Groups thousands in the logged millis, for example 12345 is logged as 12,345.
	 */
	private DecimalFormat df = new DecimalFormat("#,##0");
	
	/**
	 * Reusable stopwatch: init names the query and resets the start, and done logs and returns the
	 * millis since the last init.
	 */
	private class QueryExecutionTimer
	{
		private String name;
		private long startMillis;
		
		private QueryExecutionTimer() {
			super();
			this.startMillis = System.currentTimeMillis();
		}

		private void init(String name) {
			this.name = name;
			this.startMillis = System.currentTimeMillis();
		}
		
		/**
		 * Does not reset the start time, so each query needs its own init before its done.
		 */
		private final long done() {
			long elapsed = System.currentTimeMillis() - startMillis;
			logger.info("CustomerDashboardDAL {} executed in {} millis", name, df.format(elapsed));
			return elapsed;
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance, and therefore only one
	 * schedule.
	 */
	public static synchronized CustomerDashboardDAL getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new CustomerDashboardDAL();
		}
		return m_instance;
	}
	
	/**
	 * Forces construction, which starts the per-minute schedule; any error is logged instead of
	 * being thrown to the caller.
	 */
	public static void startup()
	{
		try
		{
		    getInstance();
		}
		catch (Throwable e)
		{
		    logger.error("CustomerDashboardDAL exception on startup", e);
		}
	}
	
	/**
	 * shutdownNow interrupts a running batch and drops future runs; clearing the field lets a
	 * later getInstance create a new instance and schedule.
	 */
	public static synchronized void shutdown()
	{
		try
		{
			if (m_instance != null)
			{
				m_instance.scheduler.shutdownNow();
				m_instance = null;
			}
		}
		   catch (Throwable e)
		   {
		       logger.error("CustomerDashboardDAL exception on shutdown", e);
		   }
	}

	private CustomerDashboardDAL()
	{
		Scheduler.addSchedulerListener(this);

		// schedule rate 1/min (typically 60 seconds and at :05 after each minute boundary)
		final long executionStartTime = Instant.now().truncatedTo(ChronoUnit.MINUTES).plus(1, ChronoUnit.MINUTES).toEpochMilli() 
				+ (1000 * EXECUTE_AT_SECONDS_AFTER_MINUTE_BOUNDARY);
		// The initial delay is the gap from now to that target; at 10:03:42.300 the delay is
		// 22,700 ms, and later runs follow every 60,000 ms after the first.
		scheduler.scheduleAtFixedRate(this, executionStartTime - System.currentTimeMillis(), 60000, TimeUnit.MILLISECONDS);
		logger.info("CustomerDashboardDAL initialized, first run at " + new Date(executionStartTime));
	}

	/**
	 * Called by Scheduler when the controller role changes; getAndSet stores the new state and
	 * returns the old one, so only real transitions are logged and repeated calls with the same
	 * state stay silent.
	 */
	@Override
	public void stateChanged(boolean isController)
	{
		boolean lastIsScheduler = isScheduler.getAndSet(isController);
		if (isController && !lastIsScheduler)
		{
			logger.info("CustomerDashboardDAL, we just became the scheduler");
		}
		else if (!isController && lastIsScheduler)
		{
			logger.info("CustomerDashboardDAL, we are no longer the scheduler");
		}
	}

	/**
	 * Runs on the executor thread each minute; every Throwable is caught, because an exception
	 * escaping a scheduleAtFixedRate task cancels all later runs.
	 */
	@SuppressWarnings("resource")
	@Override
	public void run() {
		try
		{
			if (ConfigProperty.enableCustomerDashboardQueries)
			{
				// Nodes that are not the controller only log and skip all queries for this minute.
				if (Scheduler.isController())
				{
					logger.info("CustomerDashboardDAL, we are the scheduler, executing queries");
					// One Context serves all five queries and is closed in the finally block, even
					// when a query or the send fails.
					Context ctx = new Context("customer-dashboard");
					try {
						long startMillis = System.currentTimeMillis();
						// TreeMap keeps keys sorted, so the JSON lists queries in name order:
						// authenticated-user-logins, content, guest-accesses, meeting-concurrency,
						// quotas.
						Map<String, List<List<Object>>> queryResultMap = new TreeMap<String, List<List<Object>>>();
						Map<String, Long> queryMillisMap = new TreeMap<String, Long>();
						
						QueryExecutionTimer queryTimer = new QueryExecutionTimer();
						Statement st = null;
						Iterator<Row> rows = null;
						Row r = null;
						LinkedList<Object> values;
						
						// content
						queryTimer.init("non-meeting content per account");
						// AND binds tighter than OR, so this has two branches. Both need open
						// transcripts on non-meeting objects (type 3 excluded) in sessions under 5
						// hours old. A transcript then qualifies if it was opened in the last 5
						// minutes, or if it was opened in the last 3 hours and has a detail row
						// from the last 5 minutes. Matching rows are counted per object.
						st = ctx.prepareStatement(
								  "SELECT s.sco_id, s.account_id, s.name, s.url_path, s.icon, COUNT(*) AS user_sessions\n"
								+ "  FROM PPS_SCOS s \n"
								+ "    JOIN PPS_TRANSCRIPTS t ON s.sco_id = t.sco_id \n"
								+ "    JOIN PPS_USER_SESSIONS us ON t.session_id = us.session_id\n"
								+ "  WHERE  \n"
								+ "    (us.date_created > DATEADD(hour, - " + CONTENT_MAX_HOURS_SINCE_SESSION_CREATION + ", GETUTCDATE())) \n"
								+ "    AND (t.date_closed IS NULL) \n"
								+ "    AND (s.type <> 3) \n"								// exclude meetings
								+ "    AND (t.date_created > DATEADD(minute, - " + CONTENT_TRANSCRIPT_CREATION_CUTOFF_MINUTES + ", GETUTCDATE())) \n"
								+ "    OR\n"
								+ "        (us.date_created > DATEADD(hour, - " + CONTENT_MAX_HOURS_SINCE_SESSION_CREATION + ", getutcdate())) \n"
								+ "    AND (t.date_closed IS NULL) AND (s.TYPE <> 3) \n"														 // exclude meetings 
								+ "    AND (t.date_created > DATEADD(hour, - " + (CONTENT_MAX_HOURS_SINCE_SESSION_CREATION - 2) + ", GETUTCDATE())) \n"
								+ "    AND (\n"
								+ "        (SELECT TOP (1) date_created\n"
								+ "          FROM PPS_TRANSCRIPT_DETAILS AS td\n"
								+ "          WHERE (td.TRANSCRIPT_ID = t.TRANSCRIPT_ID)\n"
								+ "          ORDER BY DATE_CREATED DESC\n"
								+ "        ) > DATEADD(minute, - " + CONTENT_TRANSCRIPT_DETAILS_CUTOFF_MINUTES + ", getutcdate())\n"
								+ "    )\n"	
								+ "GROUP BY s.sco_id, s.account_id, s.name, s.url_path, s.icon");
						rows = st.getRows().iterator();
						List<List<Object>> queryResult = new LinkedList<List<Object>>();
						while (rows.hasNext())
						{
							r = rows.next();
							values = new LinkedList<Object>();
							// Selected columns are read by hyphenated names, for example sco_id as
							// sco-id, and added in select order.
							values.add(r.getLong("sco-id"));
							values.add(r.getLong("account-id"));
							values.add(r.getString("name"));
							values.add(r.getString("url-path"));
							values.add(r.getLong("icon"));
							values.add(r.getLong("user-sessions"));
							queryResult.add(values);
						}
						// done returns the millis since init, which are stored under the same key
						// as this query's rows.
						long millis = queryTimer.done();
						String queryName = "content";
						queryResultMap.put(queryName, queryResult);
						queryMillisMap.put(queryName, millis);
						
						// quota usage (non-zero) for quotas 9 and 12
						queryTimer.init("quota used/limit per account");
						// Keeps only quotas 9 and 12 with usage above zero, matched where the
						// quota's acl_id equals an account id.
						st = ctx.prepareStatement(
								"SELECT        \n"
							  + "  a.account_id, q.quota_id, q.limit, q.used\n"
							  + "  FROM \n"
							  + "    PPS_ACL_QUOTAS q --with(index(PK_PPS_ACL_QUOTAS)) \n"
							  + "    JOIN PPS_ACCOUNTS a --with(index(PK_PPS_ACCOUNTS)) \n"
							  + "       ON q.acl_id = a.account_id\n"
							  + "WHERE q.quota_id IN (9, 12) AND (q.used > 0)");
						rows = st.getRows().iterator();
						// Each query needs a fresh list; adding to the old one would also change
						// the list already stored under the previous key.
						queryResult = new LinkedList<List<Object>>();
						while (rows.hasNext())
						{
							r = rows.next();
							values = new LinkedList<Object>();
							values.add(r.getLong("account-id"));
							values.add(r.getLong("quota-id"));
							values.add(r.getLong("limit"));
							values.add(r.getLong("used"));
							queryResult.add(values);
						}
						millis = queryTimer.done();
						queryName = "quotas";
						queryResultMap.put(queryName, queryResult);
						queryMillisMap.put(queryName, millis);
						
						// guest access user sessions per account in the last minute
						queryTimer.init("guest logins per account");
						// Sessions created in the last minute with no user id count as guest
						// accesses, credited to the account of each transcript's object; a session
						// with several transcripts counts once per transcript.
						st = ctx.prepareStatement(
								"SELECT s.account_id, COUNT(*) as guest_accesses\n"
							  + "  FROM pps_user_sessions usess \n"
							  + "    JOIN pps_transcripts t ON usess.session_id = t.session_id \n"
							  + "    JOIN pps_scos s ON t.sco_id = s.sco_id\n"
							  + "  WHERE usess.date_created >= DATEADD(minute, - 1, GETUTCDATE()) and usess.[user_id] is null\n"
							  + "  GROUP BY s.account_id");
						rows = st.getRows().iterator();
						queryResult = new LinkedList<List<Object>>();
						while (rows.hasNext())
						{
							r = rows.next();
							values = new LinkedList<Object>();
							values.add(r.getLong("account-id"));
							values.add(r.getLong("guest-accesses"));
							queryResult.add(values);
						}
						millis = queryTimer.done();
						queryName = "guest-accesses";
						queryResultMap.put(queryName, queryResult);
						queryMillisMap.put(queryName, millis);

						// authenticated user logins per account in our last minute
						queryTimer.init("authenticated-user logins per account");
						// Sessions from the last minute are joined to their user principal and
						// counted per that user's account; sessions without a user id drop out of
						// the inner join.
						st = ctx.prepareStatement(
								"SELECT p.account_id, COUNT(*) AS user_logins\n"
							  + "  FROM pps_user_sessions usess \n"
							  + "    JOIN pps_principals p ON usess.[user_id] = p.principal_id\n"
							  + "  WHERE usess.date_created >= DATEADD(minute, - 1, getutcdate())\n"
							  + "  GROUP BY p.account_id");
						rows = st.getRows().iterator();
						queryResult = new LinkedList<List<Object>>();
						while (rows.hasNext())
						{
							r = rows.next();
							values = new LinkedList<Object>();
							values.add(r.getLong("account-id"));
							values.add(r.getLong("user-logins"));
							queryResult.add(values);
						}
						millis = queryTimer.done();
						queryName = "authenticated-user-logins";
						queryResultMap.put(queryName, queryResult);
						queryMillisMap.put(queryName, millis);
						
						// concurrency: meetings by meeting-type and account that have an open transcript as of 
						// now and have a user session created in the last 24 hours
						queryTimer.init("per-minute meeting concurrency per account");
						st = ctx.prepareStatement(
								  "SELECT\n"
								+ "  sum(meeting_users) as meeting_users,\n"
								+ "  max (meeting_users) as largest_meeting,\n"
								+ "  COUNT(DISTINCT SCO_ID) AS meeting_count,\n"
								+ "  type,\n"
								+ "  account_id\n"
								+ "from\n"
								+ "  (\n"
								+ "    SELECT\n"
								+ "      COUNT(*) AS meeting_users,\n"
								+ "      s.account_id,\n"
								+ "      s.type,\n"
								+ "      s.sco_id\n"
								+ "    FROM\n"
								+ "      PPS_TRANSCRIPTS AS t\n"
								+ "      INNER JOIN PPS_USER_SESSIONS AS usess ON t.SESSION_ID = usess.SESSION_ID\n"
								+ "      INNER JOIN PPS_SCOS AS s ON s.sco_id = t.sco_id\n"
								+ "      INNER JOIN PPS_SCO_ACTIVE_HOSTS AS ah ON s.SCO_ID = ah.SCO_ID\n"
								+ "    WHERE\n"
								+ "      (ah.STATUS = 'A')\n"
								+ "      AND (s.SCO_ID > 0)\n"
								+ "      AND (t.STATUS = 'I')\n"
								+ "      AND (\n"
								+ "        usess.DATE_CREATED > DATEADD(\n"
								+ "          day,\n"
								+ "          -" + MEETING_CONCURRENCY_SESSION_CUTOFF_DAYS + ",\n"
								+ "          GETUTCDATE()\n"
								+ "        )\n"
								+ "      )\n"
								+ "    GROUP BY\n"
								+ "      s.ACCOUNT_ID,\n"
								+ "      s.TYPE,\n"
								+ "      s.sco_id\n"
								+ "  ) foo\n"
								+ "group by\n"
								+ "  account_id,\n"
								+ "  type");
						rows = st.getRows().iterator();
						queryResult = new LinkedList<List<Object>>();
						while (rows.hasNext())
						{
							r = rows.next();
							values = new LinkedList<Object>();
							// Values are stored in this order, not the select order: count, users,
							// largest, account, type.
							values.add(r.getLong("meeting-count"));
							values.add(r.getLong("meeting-users"));
							values.add(r.getLong("largest-meeting"));
							values.add(r.getLong("account-id"));
							values.add(r.getLong("type"));
							queryResult.add(values);
						}
						millis = queryTimer.done();
						queryName = "meeting-concurrency";
						queryResultMap.put(queryName, queryResult);
						queryMillisMap.put(queryName, millis);
						
						// Results and timings are nested as JSON strings because props holds only
						// strings; start-millis comes from before the first query and end-millis
						// from just before the send.
						Map<String,String> props = new HashMap<String,String>();
						props.put("version", Double.toString(SCHEMA_VERSION));
						props.put("query-results", gson.toJson(queryResultMap));
						props.put("query-millis", gson.toJson(queryMillisMap));
						props.put("start-millis", Long.toString(startMillis));
						props.put("end-millis", Long.toString(System.currentTimeMillis()));
						
						// The event is sent only after all five queries succeed; if any query
						// fails, the send is skipped for this minute and the outer catch logs the
						// error.
						CASEventQueue.sendCASNonWebRTCAnalyticsEvent("customerDashboardQueries", props);
					} finally {
						ctx.close();
					}
				}
				else
				{
					logger.info("CustomerDashboardDAL, not executing queries because we are not the scheduler");
				}
			}
		}
		   catch (Throwable e)
		   {
		       logger.error("unexpected execution error", e);
		   }
	}
}
