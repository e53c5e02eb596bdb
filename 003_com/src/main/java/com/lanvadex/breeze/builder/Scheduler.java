package com.lanvadex.breeze.builder;

import com.adobe.connect.dal.BuilderDAL;
import com.adobe.connect.dal.CustomerDashboardDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.Handler;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.batch.BatchAction;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.batch.MailSender;
import com.lanvadex.breeze.cluster.ClusterManager;
import com.lanvadex.breeze.commserver.CommServerManager;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.sco.IdentityTicketManager;
import com.lanvadex.okta.client.ReplayAttackSSOUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The scheduler of this host. Once the dispatchers are started it
 * <ul>
 * <li>keeps this host alive in pps_enum_data_hosts (the heartbeat extends its date-expired),</li>
 * <li>keeps a copy of the host table, which {@link #getHostInfo}, {@link #getActiveHosts},
 * {@link #getActiveHostId} and {@link #getEdgeZone} answer from,</li>
 * <li>elects the controller of the builder zone, the one host that runs the cluster-wide work, and
 * tells the registered {@link SchedulerListener}s when this host gains or loses that role,</li>
 * <li>runs the due build actions of pps_actions (recording rebuilds, test actions) on its job
 * thread, and watches that thread: a job that reports no progress through
 * {@link #updateJobProgress()} for longer than the builder timeout is interrupted,</li>
 * <li>on a host whose IS_MAIL_SENDER is on, runs the rest of the due actions (mails, event and
 * seminar actions) after them: {@link MailSender},</li>
 * <li>runs on that thread, between the build actions, the periodic work: cluster-wide work on the
 * controller, this host's own caches and content hits on every host.</li>
 * </ul>
 */
public class Scheduler extends ActionDispatcher
{
	private static final Logger logger = LogManager.getLogger(Scheduler.class);

	/** Heartbeat period when HEALTH_CHECK_INTERVAL gives none. */
	private static final long DEFAULT_HEARTBEAT = 30000L;
	/** A host id unknown to the copy of the host table reloads it, at most this often. */
	private static final long MIN_RELOAD_INTERVAL = 1000L;

	/**
	 * Copy-on-write, so the heartbeat thread can walk the list while other threads add to it.
	 */
	private static final List<SchedulerListener> m_listeners = new CopyOnWriteArrayList<SchedulerListener>();

	/** All hosts not deleted, by host id (as a string); replaced as a whole on each reload. */
	private static volatile Map<String, Row> m_hosts = Collections.emptyMap();
	/** Ids of the hosts whose date-expired was still ahead of the database time at the last reload. */
	private static volatile List<String> m_unexpired = Collections.emptyList();
	private static volatile long m_lastReload = 0;

	private static volatile boolean m_controller = false;

	private static volatile Thread m_heartbeatThread = null;
	private static volatile Thread m_jobThread = null;
	private static volatile List<Periodic> m_periodic = Collections.emptyList();
	private static volatile boolean m_running = false;
	/** Time of the last progress the running job reported, 0 when no job runs. */
	private static volatile long m_jobProgress = 0;

	/* Static Section */

	/**
	 * Adds a listener told of every change of the controller role of this host.
	 */
	public static void addSchedulerListener(SchedulerListener listener)
	{
		m_listeners.add(listener);
	}

	/**
	 * @return true when this host is the controller of its builder zone
	 */
	public static boolean isController()
	{
		return m_controller;
	}

	/**
	 * Tells the scheduler that the job running on the calling thread is still making progress.
	 * Calls from other threads than the scheduler's job thread change nothing.
	 */
	public static void updateJobProgress()
	{
		// While no job runs (progress is 0), a call is ignored, so a stray call cannot start the
		// watchdog.
		if (Thread.currentThread() == m_jobThread && m_jobProgress != 0)
			m_jobProgress = System.currentTimeMillis();
	}

	/**
	 * Returns one value of a live host (active, test or maintenance, and not expired).
	 *
	 * @param hostId the host id
	 * @param key the host field, e.g. {@link Host#NAME}, {@link Host#TICKET}
	 * @return the value; values are interned, so they compare equal by reference with the constants
	 *         of {@link Host}
	 * @throws StatusException.NoAccess.NoServer when the host is unknown, down or expired
	 */
	public static String getHostInfo(String hostId, String key) throws Exception
	{
		Row host = getHost(hostId);
		if (null == host || !isLive(host))
			throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
		String value = host.getString(key);
		// Interning lets callers compare the result with the Host constants by reference.
		return null == value ? null : value.intern();
	}

	/**
	 * Returns the id of the live host of that name.
	 *
	 * @throws StatusException.NoAccess.NoServer when no live host has that name
	 */
	public static Id getActiveHostId(String hostName) throws Exception
	{
		// The second pass runs only after a reload, and none happens within MIN_RELOAD_INTERVAL of
		// the last one.
		for (int pass = 0; pass < 2; pass++) {
			for (Row host : m_hosts.values()) {
				if (hostName != null && hostName.equalsIgnoreCase(host.getString(Host.NAME)) && isLive(host))
					return host.getId(Host.ID);
			}
			if (!reloadIfAllowed())
				break;
		}
		throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
	}

	/**
	 * Returns the active meeting/content hosts of this zone that serve the given designated function.
	 * When none does, all active hosts of the zone are returned.
	 *
	 * @param designatedFunction one of the Host.DESIGNATED_FUNCTION_* values
	 * @return list of host rows, in host id order
	 */
	public static List<Row> getActiveHosts(String designatedFunction) throws Exception
	{
		List<Row> all = getActiveZoneHosts();
		List<Row> hosts = new ArrayList<Row>();
		for (Row host : all) {
			if (designatedFunction.equals(host.getString(Host.DESIGNATED_FUNCTION)))
				hosts.add(host);
		}
		return hosts.isEmpty() ? all : hosts;
	}

	/**
	 * Returns the active meeting/content hosts of this zone: with dedicated, those dedicated to
	 * webinars; without, the others. When there are none of the kind asked for, all active hosts of
	 * the zone are returned.
	 */
	public static List<Row> getActiveHosts(boolean dedicated) throws Exception
	{
		List<Row> all = getActiveZoneHosts();
		List<Row> hosts = new ArrayList<Row>();
		for (Row host : all) {
			boolean webinarHost = Host.DESIGNATED_FUNCTION_WEBINAR.equals(host.getString(Host.DESIGNATED_FUNCTION));
			if (webinarHost == dedicated)
				hosts.add(host);
		}
		return hosts.isEmpty() ? all : hosts;
	}

	/**
	 * Returns the zone of the live edge host that a request came through.
	 *
	 * @param proxy name (internal or external) of the edge
	 * @throws StatusException.NoAccess.NoServer when no live edge has that name
	 */
	public static String getEdgeZone(String proxy) throws Exception
	{
		for (int pass = 0; pass < 2; pass++) {
			for (Row host : m_hosts.values()) {
				if (isType(host, Host.TYPE_EDGE)
						&& (proxy.equalsIgnoreCase(host.getString(Host.NAME)) || proxy.equalsIgnoreCase(host.getString(Host.EXTERNAL_NAME)))
						&& isLive(host))
					return host.getString(Host.ZONE_ID);
			}
			if (!reloadIfAllowed())
				break;
		}
		throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
	}

	/* Host table */

	private static Row getHost(String hostId) throws Exception
	{
		Row host = m_hosts.get(hostId);
		if (null == host && reloadIfAllowed())
			host = m_hosts.get(hostId);
		return host;
	}

	private static boolean isLive(Row host) throws Exception
	{
		String status = host.getString(Host.STATUS);
		boolean up = Host.STATUS_ACTIVE.equals(status) || Host.STATUS_TEST.equals(status) || Host.STATUS_MAINTENANCE.equals(status);
		// The expiry check uses the database time taken at the last reload, not this host's clock.
		return up && m_unexpired.contains(host.getString(Host.ID));
	}

	/**
	 * The type of a host row is read as its number: the select lists it before the host id, the
	 * column that names the type's enum, so the database layer does not turn it into its name.
	 */
	private static boolean isType(Row host, String type) throws Exception
	{
		return String.valueOf(Host.ENUM_TYPE.getEnumValue(type)).equals(host.getString(Host.TYPE));
	}

	private static List<Row> getActiveZoneHosts() throws Exception
	{
		// An empty copy triggers a reload, still limited to one per MIN_RELOAD_INTERVAL.
		if (m_hosts.isEmpty())
			reloadIfAllowed();
		List<Row> hosts = new ArrayList<Row>();
		for (Row host : m_hosts.values()) {
			String status = host.getString(Host.STATUS);
			// Unlike isLive, maintenance hosts are left out here, and so are hosts without a zone.
			if ((isType(host, Host.TYPE_STD) || isType(host, Host.TYPE_SCHEDULER))
					&& (Host.STATUS_ACTIVE.equals(status) || Host.STATUS_TEST.equals(status))
					&& !host.isNull(Host.ZONE_ID) && host.getLong(Host.ZONE_ID) == ConfigProperty.builderZone
					&& m_unexpired.contains(host.getString(Host.ID)))
				hosts.add(host);
		}
		return hosts;
	}

	private static boolean reloadIfAllowed() throws Exception
	{
		if (System.currentTimeMillis() - m_lastReload < MIN_RELOAD_INTERVAL)
			return false;
		Context ctx = new Context("scheduler-hosts");
		try {
			reloadHosts(ctx);
		} finally {
			ctx.close();
		}
		return true;
	}

	private static synchronized void reloadHosts(Context ctx) throws Exception
	{
		// This is set before the query, so a failed reload also counts toward the rate limit in
		// reloadIfAllowed.
		m_lastReload = System.currentTimeMillis();
		Statement ps = ctx.prepareStatement("SELECT " + new Host().getSelectStar()
				+ " FROM pps_enum_data_hosts WHERE status <> ? ORDER BY host_id");
		// Status "D" marks the deleted hosts that m_hosts leaves out.
		ps.setString(1, "D");
		Date now = ctx.getDate();
		Map<String, Row> hosts = new LinkedHashMap<String, Row>();
		List<String> unexpired = new ArrayList<String>();
		try {
			for (Iterator<Row> i = ps.getRows().iterator(); i.hasNext();) {
				Row host = i.next();
				String id = host.getString(Host.ID);
				hosts.put(id, host);
				if (!host.isNull(Host.DATE_EXPIRED) && host.getDate(Host.DATE_EXPIRED).after(now))
					unexpired.add(id);
			}
		} catch (StatusException.NoData e) {
			// no hosts registered yet
		}
		// The new list and map are built fully before they are published. Readers never see a
		// partly filled table; they only ever see a whole old or a whole new one.
		m_unexpired = unexpired;
		m_hosts = hosts;
	}

	/* Controller election */

	/**
	 * The controller is the live host of the zone that was made scheduler (type "scheduler"); when
	 * there is none, the live host of the zone with the lowest id.
	 */
	static String electController(List<Row> zoneHosts) throws Exception
	{
		String controller = null;
		for (Row host : zoneHosts) {
			// The first scheduler-type host in id order wins at once, even over lower-id hosts
			// seen before it.
			if (isType(host, Host.TYPE_SCHEDULER))
				return host.getString(Host.ID);
			// Ids are compared as numbers: 9 wins over 10, unlike string order.
			if (null == controller || host.getId(Host.ID).getDatabaseId() < Long.parseLong(controller))
				controller = host.getString(Host.ID);
		}
		return controller;
	}

	private static void setController(boolean controller)
	{
		// Listeners are told only of real changes.
		if (controller == m_controller)
			return;
		m_controller = controller;
		logger.info("Scheduler: this host " + (controller ? "is now" : "is no longer") + " the controller of zone " + ConfigProperty.builderZone);
		for (SchedulerListener listener : m_listeners) {
			try {
				listener.stateChanged(controller);
			} catch (Throwable t) {
				logger.error("Scheduler: listener failed on state change", t);
			}
		}
	}

	private static long getHeartbeat()
	{
		long interval = ConfigProperty.healthCheckInterval * 1000L;
		// The setting is in seconds. 0 or less gives 30000 ms.
		return interval > 0 ? interval : DEFAULT_HEARTBEAT;
	}

	/** One heartbeat: extend this host's expiry, reload the hosts, elect, watch the job thread. */
	private static void beat() throws Exception
	{
		Context ctx = new Context("scheduler");
		try {
			if (ConfigProperty.hostId != null)
				BuilderDAL.updateHostExpiration(ctx, getHeartbeat());
			reloadHosts(ctx);
			String controller = electController(getActiveZoneHosts());
			setController(ConfigProperty.hostId != null && controller != null
					&& controller.equals(String.valueOf(ConfigProperty.hostId.getDatabaseId())));
		} finally {
			ctx.close();
		}
		long progress = m_jobProgress;
		Thread job = m_jobThread;
		// The watchdog runs on the heartbeat thread. It reads both fields once because the job
		// thread changes them at any time.
		if (progress != 0 && job != null && System.currentTimeMillis() - progress > ConfigProperty.builderTimeout) {
			logger.error("Scheduler: job made no progress for " + ConfigProperty.builderTimeout + " ms, interrupting it");
			// Resetting the time gives the job a further full timeout before it can be interrupted
			// again.
			m_jobProgress = System.currentTimeMillis();
			job.interrupt();
		}
	}

	/* Build actions */

	private static void runBuildActions(boolean firstRun) throws Exception
	{
		Context ctx = new Context("scheduler-build");
		try {
			List<BatchAction> actions = BatchManager.getNewBuildActions(ctx, firstRun);
			for (BatchAction batchAction : actions) {
				// Shutdown stops between actions; the action already running finishes.
				if (!m_running)
					break;
				// An action that could not be marked in progress is skipped, not run.
				if (!BatchManager.setActionInProgressStatus(ctx, batchAction))
					continue;
				runBuildAction(batchAction);
			}
		} catch (StatusException.NoData e) {
			// nothing due
		} finally {
			ctx.close();
		}
	}

	private static void runBuildAction(BatchAction batchAction) throws Exception
	{
		Action action = batchAction.getAction();
		Action update = new Action(batchAction.getActionId());
		Context ctx = new Context("scheduler-build-action");
		// From here until the finally block, the watchdog counts this action as running.
		m_jobProgress = System.currentTimeMillis();
		try {
			if (Action.TYPE_BUILD.equals(action.getString(Action.TYPE))) {
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
				req.set(Sco.ID, action.getId(Action.ACL_ID));
				ActionResponse resp = new ActionResponse();
				ctx.dispatch("build-input", req, resp, false);
				// Queued actions run only after a successful build.
				if (ActionResponse.OK == resp.getStatus())
					ctx.runQueuedActions();
				if (ActionResponse.OK != resp.getStatus()) {
					logger.error("Scheduler: build action " + batchAction.getActionId().getDatabaseId() + " failed");
					update.set(Action.STATUS, Action.STATUS_ERROR);
					ctx.update(update);
					return;
				}
			}
			// a test action has no work: it only shows that the scheduler picks up actions; the
			// action as loaded (its status read) is the one marked complete, or, with a schedule (an
			// interval in ms, the directory sync's), due again at its next interval after now
			long interval = action.contains(Action.SCHEDULE) ? NumberUtils.toLong(action.getString(Action.SCHEDULE), 0) : 0;
			Date next = null;
			if (interval > 0) {
				long scheduled = action.getDate(Action.DATE_SCHEDULED).getTime();
				// Scheduled 1000, now 4500, interval 1000: 3500 / 1000 + 1 = 4, so the next run is
				// 5000, always after now. Before the scheduled time it is scheduled + interval.
				next = new Date(scheduled + (Math.max(0, ctx.getDate().getTime() - scheduled) / interval + 1) * interval);
			}
			BatchManager.rescheduleAction(ctx, action, next);
		} catch (Exception e) {
			logger.error("Scheduler: build action " + batchAction.getActionId().getDatabaseId() + " failed", e);
			update.set(Action.STATUS, Action.STATUS_ERROR);
			ctx.update(update);
		} finally {
			m_jobProgress = 0;
			ctx.close();
		}
	}

	/* Periodic work */

	private interface Work
	{
		void run(Context ctx) throws Exception;
	}

	/** Work run every period (ms) of its setting, none while that is 0 or less. */
	private static final class Periodic
	{
		final String name;
		final boolean controllerOnly;
		final LongSupplier period;
		final Work work;
		/**
		 * Only read and written on the job thread.
		 */
		long lastRun;

		Periodic(String name, boolean controllerOnly, long lastRun, LongSupplier period, Work work)
		{
			this.name = name;
			this.controllerOnly = controllerOnly;
			this.lastRun = lastRun;
			this.period = period;
			this.work = work;
		}
	}

	private static List<Periodic> periodicWork()
	{
		long now = System.currentTimeMillis();
		// Periods are read on each check, so changed settings apply without a restart; 0 or less
		// turns the work off.
		return List.of(
			new Periodic("sweeper", true, 0, () -> ConfigProperty.sweeperSleepLength, CommServerManager::updateTickets),
			new Periodic("telephony-token-sweeper", true, 0, () -> ConfigProperty.sweeperSleepLength, MeetingDAL::cleanDuplicatedTokens),
			new Periodic("one-time-token-cleanup-sweeper", true, 0, () -> ConfigProperty.oneTimeTokenCleanupSweeperSleepLength,
					ctx -> IdentityTicketManager.cleanupOldTickets(ctx,
							new Date(ctx.getDate().getTime() - ConfigProperty.oneTimeTokenCleanupSweeperProcessingDelay * 60000L))),
			new Periodic("saml-nonce-cleanup-sweeper", true, 0, () -> ConfigProperty.samlNonceCleanupSweeperSleepLength, ReplayAttackSSOUtil::samlNonceCleanup),
			new Periodic("bandwidth-sweeper", false, 0, () -> ConfigProperty.sweeperSleepLength, ctx -> BuilderDAL.incrementBandwidth(ctx, Handler.m_hitList)),
			new Periodic("closing-meetings-sweeper", false, 0, () -> ConfigProperty.skipClosingMeetingsSweep ? 0 : ConfigProperty.sweeperSleepLength,
					ctx -> BuilderDAL.resetLongClosingMeetings(ctx, ConfigProperty.meetingTimeOut)),
			new Periodic("quota-sweeper", false, 0, () -> ConfigProperty.sweeperSleepLength, QuotaManager::cleanupCachedQuotas),
			new Periodic("asset-sweeper", false, 0, () -> ConfigProperty.assetSweeperSleep, ClusterManager::assetSweep),
			// the start's asset verifier is its first run
			new Periodic("orphan-asset-sweeper", false, now, () -> ConfigProperty.orphanAssetSweeperFlag ? ConfigProperty.asset_lifespan : 0,
					ctx -> {
						ActionRequest req = new ActionRequest(new HashMap(), ctx);
						req.set("orphan-sweep", true);
						req.set("skip-metadata", ConfigProperty.assetVerifierFlag == 1);
						ctx.dispatch("asset-verify", req, new ActionResponse());
						ClusterManager.sweepOrphanAssets();
					}));
	}

	/** Sleeps on the job thread for the given time, running the periodic work that falls due. */
	private static void runPeriodicWork(long sleep) throws Exception
	{
		long wake = System.currentTimeMillis() + sleep;
		while (m_running && System.currentTimeMillis() < wake) {
			for (Periodic job : m_periodic) {
				long now = System.currentTimeMillis();
				long period = job.period.getAsLong();
				// Controller-only work keeps its lastRun while skipped, so it runs soon after this
				// host becomes controller.
				if (!m_running || period <= 0 || now - job.lastRun < period || (job.controllerOnly && !m_controller))
					continue;
				// This is set before the run, so failing work waits a full period before its next
				// try.
				job.lastRun = now;
				Context ctx = new Context(job.name);
				m_jobProgress = now;
				try {
					job.work.run(ctx);
				} catch (Throwable t) {
					logger.error("Scheduler: " + job.name + " failed", t);
				} finally {
					m_jobProgress = 0;
					ctx.close();
				}
			}
			// Due work is looked at about once a second, so periods shorter than that are not
			// kept.
			Thread.sleep(1000L);
		}
	}

	/* Module Setup and Shutdown */

	@Override
	protected void startup(Context ctx) throws Exception
	{
		// The host table is loaded before the threads start, so lookups work at once.
		reloadHosts(ctx);
		m_running = true;
		m_periodic = periodicWork();
		CustomerDashboardDAL.startup();
		m_heartbeatThread = new Thread("scheduler-heartbeat") {
			public void run() {
				while (m_running) {
					try {
						beat();
					} catch (Throwable t) {
						logger.error("Scheduler: heartbeat failed", t);
					}
					try {
						Thread.sleep(Math.max(1000L, getHeartbeat() / 3));
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		m_heartbeatThread.setDaemon(true);
		m_heartbeatThread.start();

		m_jobThread = new Thread("scheduler-jobs") {
			public void run() {
				boolean firstRun = true;
				while (m_running) {
					try {
						runBuildActions(firstRun);
						if (ConfigProperty.isMailSender)
							MailSender.run(firstRun);
						// This stays true until one pass finishes both steps without an exception.
						firstRun = false;
					} catch (Throwable t) {
						logger.error("Scheduler: build actions failed", t);
					}
					// This clears an interrupt the watchdog sent to a finished job, so it does not
					// cut the sleep short.
					Thread.interrupted();
					try {
						runPeriodicWork(Math.max(1000L, ConfigProperty.builderSleep));
					} catch (InterruptedException e) {
						// An interrupt from the watchdog ends only the current sleep; only
						// shutdown ends the loop.
						if (!m_running)
							break;
					} catch (Throwable t) {
						logger.error("Scheduler: periodic work failed", t);
					}
				}
			}
		};
		m_jobThread.setDaemon(true);
		m_jobThread.start();
	}

	@Override
	protected void shutdown(Context ctx) throws Exception
	{
		// The flag is cleared first, so the interrupted loops exit instead of starting over.
		m_running = false;
		Thread heartbeat = m_heartbeatThread;
		Thread job = m_jobThread;
		if (heartbeat != null)
			heartbeat.interrupt();
		if (job != null)
			job.interrupt();
		m_heartbeatThread = null;
		m_jobThread = null;
		CustomerDashboardDAL.shutdown();
		// Listeners learn that this host no longer runs the cluster-wide work.
		setController(false);
	}
}
