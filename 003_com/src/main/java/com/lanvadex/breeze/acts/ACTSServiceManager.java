/*
 * Keeps a pool of ACTS hosts and hands one out to meetings. Action handlers register and remove
 * hosts, list them, and pick a free one. A background thread polls each host's /healthCheck
 * endpoint and records its status and load. On each call,
 * DistributedCacheManager.isUsingTerracotta() decides whether host state is read and written in a
 * shared cached HostInfoList or through ServiceHostDAL in the database. The poller runs only while
 * doHealthCheck is true; init and stateChanged tie that flag to the Scheduler controller role.
 * Selection returns the first candidate that accepts a LaunchRepublisher request and then bumps
 * that host's requested-connection count.
 */
package com.lanvadex.breeze.acts;

import com.adobe.connect.dal.ServiceHostDAL;
import com.adobe.connectpro.components.cache.DistributedCacheManager;
import com.google.gson.Gson;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acts.models.ACTSHealthCheckResponse;
import com.lanvadex.breeze.acts.models.AggregateStats;
import com.lanvadex.breeze.acts.models.HealthCheckStats;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.builder.SchedulerListener;
import com.lanvadex.breeze.cache.key.HostInfoKey;
import com.lanvadex.breeze.cache.key.HostInfoListKey;
import com.lanvadex.breeze.cache.vo.HostInfo;
import com.lanvadex.breeze.cache.vo.HostInfoFMGLoadComparator;
import com.lanvadex.breeze.cache.vo.HostInfoList;
import com.lanvadex.breeze.log.ThreadLogger;
import com.lanvadex.breeze.meeting.RoomLicenseEnforcementManager;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ServiceHost;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings ({ "unused", "boxing", "rawtypes", "unchecked" })
public class ACTSServiceManager extends ActionDispatcher implements SchedulerListener {

	private static final Logger logger = LogManager.getLogger (ACTSServiceManager.class);

	// Passed to ServiceHostDAL.registerACTSInDB so concurrent registrations are serialised there.
	public static final Object nodeRegistrationLock = new Object ();

	// Guards creation of healthCheckThread, which both startup and stateChanged can perform.
	public static final Object healthCheckThreadCreationLock = new Object ();

	// Milliseconds between health-check passes. The static block replaces it with
	// ACTS_HEALTH_CHECK_INTERVAL when that property is set.
	private static long healthCheckInterval = 5000L;

	// Set by startup or stateChanged and cleared by shutdown. At most one poller is meant to exist
	// per manager.
	private ACTSHealthCheck healthCheckThread = null;
	// Read by the poller on every cycle. When false, the poller sleeps an hour per cycle instead
	// of probing hosts.
	private boolean doHealthCheck = false;
	// Start time of the previous pass, used by the poller to space passes healthCheckInterval
	// apart.
	private long lastCheckTime = System.currentTimeMillis ();

	// Read once from EXPIRED_ACTS_HEALTH_CHECK_DURATION and passed to the database queries that
	// list hosts for health checking.
	private static long expiredACTSHealthCheckDuration;

	public static final String AUDIO_REPUBLISH_SERVICE = "audioRepublisherService";

	public static final String ACTS_REPACKEGER_SERVICE = "actsRepackagerService";

	// Returns candidate hosts of the given type, either from the cached list (sorted by load) or
	// from the database. connectToHost asks for one named host, and excludeHost drops one host by
	// name.
	public static Rows getFreeACTS (Context ctx, String connectToHost, String excludeHost,
			long serverCount, String type) throws Exception {
		Rows hosts = null;
		if (DistributedCacheManager.isUsingTerracotta ()) {
			hosts = getActiveHostsFromCache (ctx, connectToHost, excludeHost, serverCount, type);
		} else {
			hosts = ServiceHostDAL.getActiveHostsFromDB (ctx, type, connectToHost, excludeHost, serverCount);
		}
		return hosts;
	}

	// Background poller. Each pass loads every known host and probes it with updateHost. It stops
	// only when interrupted after shuttingDown has been set.
	class ACTSHealthCheck extends Thread {

		/**
		 * Set by shutdown before interrupting, so the InterruptedException handler returns instead
		 * of looping again.
		 */
		protected boolean shuttingDown = false;

		public ACTSHealthCheck () {
			super ("acts-health-check");
		}

		@Override
		public void run () {
			// Routes this thread's ThreadLogger output to the ACTS_HEALTH_CHECK logger.
			ThreadLogger.setThreadLogger (LogManager.getLogger ("ACTS_HEALTH_CHECK"));
			while (true) {
				Context healthCheckContext = null;
				try {
					// Sleeps only for what remains of the interval. For example, with a 5000 ms
					// interval and a previous pass that started 1200 ms ago, it sleeps 3800 ms; a
					// pass longer than the interval gives a negative wait and no sleep.
					long waitTime = healthCheckInterval - (System.currentTimeMillis () - lastCheckTime);
					if (waitTime > 0) {
						Thread.sleep (waitTime);
					}
					lastCheckTime = System.currentTimeMillis ();
					// Not the controller: sleep an hour and recheck. stateChanged interrupts this
					// sleep when the role is gained, and because shuttingDown is still false the
					// interrupt just restarts the loop.
					if (doHealthCheck == false) {
						Thread.sleep (3600000L);
						continue;
					}
					try {
						if (ConfigProperty.enableACTSHealthCheckLogs) {
							ThreadLogger.log (Level.DEBUG, logger, "ACTSServiceManager Performing Health Check ");
						}
						healthCheckContext = new Context ("acts-health-check");
						Rows hosts = null;
						// The cache path may rebuild the cached list from the database if it is
						// absent.
						if (DistributedCacheManager.isUsingTerracotta ()) {
							hosts = getHealthCheckHostsFromCache (healthCheckContext);
						} else {
							hosts = ServiceHostDAL.getACTSHealthCheckHostsFromDB (healthCheckContext, expiredACTSHealthCheckDuration);
						}

						if (ConfigProperty.enableACTSHealthCheckLogs) {
							ThreadLogger.log (Level.DEBUG, logger, "ACTSServiceManager Performing Health Check ");
						}
						// Hosts are probed one after another. updateHost handles request failures
						// by marking the host failed, but an exception from the store update
						// aborts the rest of this pass.
						Iterator<Row> hostIterator = hosts.iterator ();
						while (hostIterator.hasNext ()) {
							Row host = hostIterator.next ();
							updateHost (healthCheckContext, host);
						}
					} catch (Exception e) {
						if (ConfigProperty.enableACTSHealthCheckLogs) {
							ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager Exception during health check: ", e);
						}
					} finally {
						// A fresh Context is opened for each pass and closed here whether or not
						// the pass succeeded.
						try {
							healthCheckContext.close ();
						} catch (Exception e) {
							if (ConfigProperty.enableACTSHealthCheckLogs) {
								ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager Exception on closing health check context: ", e);
							}

						}


					}
				} catch (InterruptedException e) {
					// An interrupt without shuttingDown falls through to the next loop iteration,
					// which skips the remaining wait and probes immediately if doHealthCheck is
					// now true.
					if (shuttingDown) {
						ThreadLogger.log (Level.INFO, logger, "ACTS Service Health Check thread interrupted, stopping...");
						return;
					}
				} catch (Exception e) {
					if (ConfigProperty.enableACTSHealthCheckLogs) {
						ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager Unexpected Exception in health check thread: ", e);
					}
				}
			}
		}

		/**
		 * Probes one host's /healthCheck endpoint, maps the reply to ACTIVE, MAINTENANCE or
		 * FAILED, and writes state and load to the cache or the database.
		 */
		private void updateHost (Context ctx, Row host) throws Exception {

			String fullHostName = null;
			String externalHostName = host.contains (ServiceHost.EXTERNAL_NAME) ? host.getString (ServiceHost.EXTERNAL_NAME) : null;
			// The internal NAME is used when configured, or when EXTERNAL_NAME is absent or empty;
			// otherwise the external name is probed.
			if (ConfigProperty.useInternalNamesForACTS || ((externalHostName == null) || (externalHostName.length () <= 0))) {
				fullHostName = host.getString (ServiceHost.NAME);
			} else {
				fullHostName = externalHostName;
			}

			String urlString = "http://" + fullHostName + ":" + ConfigProperty.actsAdminPort + "/healthCheck";

			if (ConfigProperty.enableACTSHealthCheckLogs) {
				ThreadLogger.log (Level.DEBUG, logger, "ACTSServiceManager Firing health check request with URL: " + urlString);
			}
			// Defaults used when the probe fails: the stats stay "0", so a failed host is recorded
			// with zero load.
			String state = null;
			String cpuUsage = "0";
			String normalConnections = "0";
			String memoryUsage = "0";
			// Defaults to true when the row lacks CONFIG_UPDATE_REQUIRED or it cannot be read as a
			// boolean.
			boolean isConfigUpdateRequired = true;
			try {
				isConfigUpdateRequired = host.getBoolean (ServiceHost.CONFIG_UPDATE_REQUIRED);
			} catch (Exception e) {
				// ignore
			}

			// Timeout in seconds, applied to both connect and read. An unparsable property keeps 5
			// seconds; a value of 0 or less leaves the HttpURLConnection defaults, which do not
			// time out.
			int connectionTimeout = 5;
			try {
				connectionTimeout = Integer.parseInt (ConfigProperty.actsHealthCheckConnectionTimeout);
			} catch (Exception e) {
				// ignore, use default timeout value
			}

			InputStream apiResultStream = null;
			HttpURLConnection apiURLConnection = null;

			try {
				URL apiURL = new URL (urlString);
				apiURLConnection = (HttpURLConnection) apiURL.openConnection ();
				if (connectionTimeout > 0) {
					apiURLConnection.setReadTimeout (connectionTimeout * 1000);
					apiURLConnection.setConnectTimeout (connectionTimeout * 1000);
				}
				apiURLConnection.setDoOutput (false);
				apiURLConnection.connect ();
				// For 4xx and 5xx responses HttpURLConnection throws here, so those reach the
				// catch block and mark the host FAILED rather than reaching the else branch.
				apiResultStream = apiURLConnection.getInputStream ();
				if (apiURLConnection.getResponseCode () == HttpURLConnection.HTTP_OK) {
					StringWriter sw = new StringWriter ();
					HttpEntity httpEntity = new InputStreamEntity (apiResultStream, -1);
					String responseString = EntityUtils.toString (httpEntity);
					Gson gson = new Gson ();
					// The body is parsed as JSON into ACTSHealthCheckResponse. ws_count from
					// aggregate_stats becomes the connection count.
					ACTSHealthCheckResponse actsHealthCheckObj = gson.fromJson (responseString, ACTSHealthCheckResponse.class);
					HealthCheckStats stats = actsHealthCheckObj.getHealth_check_stats ();
					AggregateStats aggStats = stats.getAggregate_stats ();
					cpuUsage = aggStats.getCpu_usage ();
					normalConnections = aggStats.getWs_count ();
					memoryUsage = aggStats.getMemory_usage ();
					state = ServiceHost.STATUS_ACTIVE;
					// Any reachable host reports ACTIVE unless its reported state is exactly
					// "maintenance".
					if ("maintenance".equals (actsHealthCheckObj.getState ())) {
						state = ServiceHost.STATUS_MAINTENANCE;
					}
				} else {
					if (ConfigProperty.enableACTSHealthCheckLogs) {
						ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager Call for Health check failed, ACTS server response: HTTP Method call failed: " + apiURLConnection.getResponseCode ());
					}
					state = ServiceHost.STATUS_FAILED;
				}
			} catch (Exception e) {
				if (ConfigProperty.enableACTSHealthCheckLogs) {
					ThreadLogger.log (Level.INFO, logger, "Exception occured while trying to execute Health Check Request for ACTS Host", e);
				}
				state = ServiceHost.STATUS_FAILED;
			} finally {
				// The stream is closed before disconnecting. Both are null-checked because the URL
				// or connection step may have thrown first.
				if (apiResultStream != null) {
					apiResultStream.close ();
				}
				if (apiURLConnection != null) {
					apiURLConnection.disconnect ();
				}
			}
			if (ConfigProperty.enableACTSHealthCheckLogs) {
				ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager Updating Host state on health check. Host: " + fullHostName + ", State: " + state);
			}
			// The cache path stores raw CPU usage as the load factor. The database path stores the
			// weighted blend from computeLoadFactor plus memory usage.
			if (DistributedCacheManager.isUsingTerracotta ()) {
				updateInCache (host, state, cpuUsage, normalConnections, isConfigUpdateRequired);
			} else {
				String loadFactor = computeLoadFactor (cpuUsage, memoryUsage, normalConnections);
				ServiceHostDAL.updateACTSStatsInDB (ctx, host, state, loadFactor, cpuUsage, normalConnections, memoryUsage, ConfigProperty.actsServiceTimeout, isConfigUpdateRequired);
			}
		}

		/**
		 * Weighted mean of CPU and memory usage using the configured weights. For example, with
		 * weights 2 and 1, cpu "60" and memory "30" give (120 + 30) / 3 = 50.0, returned as
		 * "50.0". Non-numeric input throws NumberFormatException to the caller.
		 */
		private String computeLoadFactor (String cpuUsage, String memoryUsage, String normalConnections) {
			Double cpuUsageDouble = Double.parseDouble (cpuUsage);
			Double memoryUsageDouble = Double.parseDouble (memoryUsage);
			Double loadFactorNumerator = ConfigProperty.cpuUsageWeightForACTS * cpuUsageDouble
					+ ConfigProperty.memUsageWeightForACTS * memoryUsageDouble;
			Double loadFactorDenominator = ConfigProperty.cpuUsageWeightForACTS + ConfigProperty.memUsageWeightForACTS;
			Double loadFactorDouble = null;
			try {
				loadFactorDouble = loadFactorNumerator / loadFactorDenominator;
			} catch (java.lang.ArithmeticException e) {
				loadFactorDouble = 0.0;
			}
			return loadFactorDouble.toString ();
		}

		/**
		 * Updates the cached HostInfo matching the row's ID. If the list or the entry is absent,
		 * nothing changes.
		 */
		private void updateInCache (Row host, String state, String cpuUsage, String totalCallLegs, boolean isConfigUpdateRequired) throws Exception {
			Object actsHostListObject = DistributedCacheManager.getCache ("host-list")
					.get (HostInfoListKey.ACTS_HOST_LIST_KEY);
			if ((actsHostListObject != null) && (actsHostListObject instanceof HostInfoList)) {
				HostInfoList actsHostList = (HostInfoList) actsHostListObject;
				HostInfo hostInfo = actsHostList.getHostInfo (new HostInfoKey (host.getString (ServiceHost.ID)));
				if (hostInfo != null) {
					hostInfo.setConnections (totalCallLegs);
					// Each poll zeroes the requested-connection counter that getACTSService
					// increments, so it counts only requests since the last health check.
					hostInfo.setRequestedConnections ("0");
					hostInfo.setLoadFactor (cpuUsage);
					hostInfo.setStatus (state);
					hostInfo.setConfigUpdateRequired (isConfigUpdateRequired);
					// Only a non-failed host has its expiry pushed forward, to now plus
					// actsServiceTimeout seconds (for example, "30" gives now + 30000 ms). A
					// failed host keeps its old expiry.
					if (!state.equals (ServiceHost.STATUS_FAILED)) {
						hostInfo.setDateExpired (System.currentTimeMillis () + (Long.parseLong (ConfigProperty.actsServiceTimeout) * 1000));
					}
				}
			}
		}
	}

	// Outside BAMA mode, starts with doHealthCheck equal to the current controller status and
	// subscribes to role changes. In BAMA mode the flag stays false and no listener is added.
	@Override
	public void init () throws Exception {
		super.init ();
		if (ConfigProperty.isBAMA == false) {
			doHealthCheck = Scheduler.isController ();
			Scheduler.addSchedulerListener (this);
		}
	}

	// Starts the poller once, under the creation lock. Nothing starts in BAMA mode.
	@Override
	public void startup (Context ctx) throws Exception {
		if (ConfigProperty.isBAMA == false) {
			synchronized (healthCheckThreadCreationLock) {
				if (healthCheckThread == null) {
					ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager: Starting ACTS Health Check Thread");
					healthCheckThread = new ACTSHealthCheck ();
					healthCheckThread.start ();
				}
			}
		}
	}

	// Setting shuttingDown before interrupt lets the poller exit. Clearing the field allows a
	// later startup or stateChanged to create a new thread.
	@Override
	protected void shutdown  (Context ctx) throws Exception {
		if ((healthCheckThread != null) && (healthCheckThread.isAlive () == true)) {
			healthCheckThread.shuttingDown = true;
			healthCheckThread.interrupt ();
			healthCheckThread = null;
		}
	}

	// Called by Scheduler when this node gains or loses the scheduler role. Only a real change of
	// doHealthCheck triggers action.
	@Override
	public void stateChanged (boolean isScheduler) {
		String logMessage = "ACTSServiceManager Scheduler state changed.";
		ThreadLogger.log (Level.INFO, logger, logMessage);
		if (doHealthCheck != isScheduler) {
			doHealthCheck = isScheduler;
			logMessage = "ACTSServiceManager Changing Health Check activity, doHealthCheck: " + doHealthCheck;
			ThreadLogger.log (Level.INFO, logger, logMessage);
			// On gaining the role, a live poller is interrupted to end its hour-long sleep, and a
			// missing or dead one is replaced. On losing the role, the poller is left running and
			// falls back to hourly sleeps on its next cycle.
			if (doHealthCheck) {
				synchronized (healthCheckThreadCreationLock) {
					if ((healthCheckThread != null) && (healthCheckThread.isAlive () == true)) {
						healthCheckThread.interrupt ();
					} else {
						ThreadLogger.log (Level.INFO, logger, "ACTSServiceManager Starting new ACTS Health Check Thread");
						healthCheckThread = new ACTSHealthCheck ();
						healthCheckThread.start ();
					}
				}
			}
		}
	}

	// Action "acts-host-list": returns the same hosts the poller would check, from the cache or
	// the database, under "acts-hosts"/"acts-host".
	private static class ConnectorHostList extends ActionHandler {
		@Override
		public String getName () {
			return "acts-host-list";
		}

		@Override
		public int getUpdate () {
			return 1;
		}


		@Override
		public long getAccess () {
			return 4L;
		}


		@Override
		public String getModuleId () {
			return "PLATFORM_FRAMEWORK";
		}


		@Override
		public void execute (Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Rows actsHosts = null;
			if (DistributedCacheManager.isUsingTerracotta ()) {
				actsHosts = getHealthCheckHostsFromCache (ctx);
			} else {
				actsHosts = ServiceHostDAL.getACTSHealthCheckHostsFromDB (ctx, expiredACTSHealthCheckDuration);
			}
			resp.add ("acts-hosts", "acts-host", actsHosts);
		}
	}

	// Action "acts-host-register": validates every row first, then registers or removes each host.
	// A validation error therefore stops the request before anything is stored.
	private static class ConnectorHostRegister extends ActionHandler {
		@Override
		public String getName () {
			return "acts-host-register";
		}

		@Override
		public int getUpdate () {
			return 0;
		}


		@Override
		public long getAccess () {
			return 5L;
		}


		@Override
		public String getModuleId () {
			return "PLATFORM_FRAMEWORK";
		}


		@Override
		public void execute (Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			//Perform host validation before saving connector host records.
			int count = req.getCount ("acts-host-name");
			// Rows are read in step with count. The code treats the request rows as ActionRequest
			// objects carrying the per-host fields.
			Iterator<Row> iter = req.getRows ().iterator ();

			List<String> hostNames = new ArrayList<String> ();

			for (int i = 0; i < count; i++) {
				ActionRequest curRequest = (ActionRequest) iter.next ();
				// Names are lower-cased before checks and storage, so "ACTS1" and "acts1" count as
				// duplicates.
				String name = curRequest.getString ("acts-host-name").toLowerCase ();
				String externalName = "";
				if (curRequest.contains ("external-name")) {
					externalName = curRequest.getString ("external-name");
				}
				// Rows that remove a host skip validation entirely.
				if (curRequest.contains ("remove-host") == false || curRequest.getBoolean ("remove-host") == false) {

					// Only letters, digits, dots and hyphens are allowed. For example, "acts_1"
					// fails with a Format error. The empty string passes this pattern and is
					// caught by the Missing check below.
					if (! name.matches("[a-zA-Z0-9.-]*")) {
						throw new StatusException.Invalid.Format (ServiceHost.NAME, 0);
					}

					if (! externalName.matches("[a-zA-Z0-9.-]*")) {
						throw new StatusException.Invalid.Format (ServiceHost.EXTERNAL_NAME, 0);
					}

					if (hostNames.contains (name)) {
						throw new StatusException.Invalid.Duplicate (ServiceHost.NAME, 0);
					}
					hostNames.add (name);

					if (name.length () == 0) {
						throw new StatusException.Invalid.Missing (ServiceHost.NAME, 0);
					}
					if (name.length () > 60) {
						throw new StatusException.Invalid.Range (ServiceHost.NAME, 0, 1, 60);
					}
				}
			}

			// Second pass over the same rows, now performing the writes.
			iter = req.getRows ().iterator ();
			for (int i = 0; i < count; i++) {
				ActionRequest curRequest = (ActionRequest) iter.next ();
				String name = curRequest.getString ("acts-host-name").toLowerCase ();
				String externalName = null;
				Map<String, String> config = ConfigProperty.getPropertyMap ();
				// Without an explicit external-name, a configured "host.<name>" property supplies
				// it, lower-cased. For example, name "acts1" looks up "host.acts1". An explicit
				// external-name in the request always wins.
				if (curRequest.contains ("external-name") == false && config.containsKey ("host." + name) && config.get ("host." + name) != null) {
					externalName = config.get ("host." + name).toLowerCase ();
				}
				if (curRequest.contains ("external-name")) {
					externalName = curRequest.getString ("external-name");
				}
				boolean isWebRTCHost = false;
				if (curRequest.contains ("is-webrtc-host")) {
					isWebRTCHost = curRequest.getBoolean ("is-webrtc-host");
				}
				// Removal deletes from the database first, then from the cached list when the
				// cache is in use.
				if (curRequest.contains ("remove-host") && curRequest.getBoolean ("remove-host")) {
					ServiceHostDAL.removeACTSHostFromDB (ctx, name);
					if (DistributedCacheManager.isUsingTerracotta ()) {
						removeHostFromCache (ctx, name);
					}
				} else {
					// The database registration returns the host ID, which the cache entry reuses.
					// The type is WebRTC or standard according to is-webrtc-host.
					long hostId = ServiceHostDAL.registerACTSInDB (ctx, curRequest, resp, name, externalName, nodeRegistrationLock,
							(isWebRTCHost ? ServiceHost.TYPE_ACTS_WEBRTC : ServiceHost.TYPE_ACTS_STANDARD));
					if (DistributedCacheManager.isUsingTerracotta ()) {
						registerInCache (ctx, curRequest, resp, name, externalName, hostId, isWebRTCHost);
					}
				}
			}
		}

		/**
		 * Refreshes an existing cached entry's expiry and flags it for a config update, or adds a
		 * new BUSY entry with zero load. It becomes ACTIVE, and so selectable, only after a health
		 * check reports it.
		 */
		private void registerInCache (Context ctx, ActionRequest req, ActionResponse resp, String name, String externalName, long hostId, boolean isWebRTCHost) throws Exception {
			Object actsHostListObject = DistributedCacheManager.getCache ("host-list")
					.get (HostInfoListKey.ACTS_HOST_LIST_KEY);
			HostInfoList actsHostList = null;
			if ((actsHostListObject != null) && (actsHostListObject instanceof HostInfoList)) {
				actsHostList = (HostInfoList) actsHostListObject;
				HostInfo registerHostInfo = actsHostList.getHostInfoByName (name);
				if (registerHostInfo != null) {
					registerHostInfo.setDateExpired (System.currentTimeMillis () + (Long.parseLong (ConfigProperty.actsServiceTimeout) * 1000));
					if (externalName != null) {
						registerHostInfo.setExternalName (externalName);
					}
					registerHostInfo.setConfigUpdateRequired (true);
				} else {
					registerHostInfo = new HostInfo (String.valueOf (hostId));
					registerHostInfo.setConnections ("0");
					registerHostInfo.setLoadFactor ("0");
					registerHostInfo.setDateExpired (System.currentTimeMillis () + (Long.parseLong (ConfigProperty.actsServiceTimeout) * 1000));
					if (externalName != null) {
						registerHostInfo.setExternalName (externalName);
					}
					registerHostInfo.setName (name);
					registerHostInfo.setStatus (ServiceHost.STATUS_BUSY);
					if (isWebRTCHost) {
						registerHostInfo.setType (ServiceHost.TYPE_ACTS_WEBRTC);
					} else {
						registerHostInfo.setType (ServiceHost.TYPE_ACTS_STANDARD);
					}
					registerHostInfo.setConfigUpdateRequired (true);
					actsHostList.add (registerHostInfo);
				}
			} else {
				// With no cached list, the whole list is rebuilt from the database. That happens
				// after the database write made in execute.
				actsHostList = initHostCacheFromDB (ctx);
			}
		}

		/**
		 * Drops the named host from the cached list. A missing list or name is ignored.
		 */
		private void removeHostFromCache (Context ctx, String name) throws Exception {
			Object actsHostListObject = DistributedCacheManager.getCache ("host-list")
					.get (HostInfoListKey.ACTS_HOST_LIST_KEY);
			HostInfoList actsHostList = null;
			if ((actsHostListObject != null) && (actsHostListObject instanceof HostInfoList)) {
				actsHostList = (HostInfoList) actsHostListObject;
				HostInfo hostInfo = actsHostList.getHostInfoByName (name);
				if (hostInfo != null) {
					actsHostList.remove (hostInfo);
				}
			}
		}
	}

	// Converts every cached HostInfo to a Row, building the cache from the database first if it is
	// absent.
	protected static Rows getHealthCheckHostsFromCache (Context healthCheckContext) throws Exception {
		List<Row> hosts = new ArrayList<Row> ();
		Object actsHostListObject = DistributedCacheManager.getCache ("host-list")
				.get (HostInfoListKey.ACTS_HOST_LIST_KEY);
		HostInfoList actsHostList = null;
		if ((actsHostListObject != null) && (actsHostListObject instanceof HostInfoList)) {
			actsHostList = (HostInfoList) actsHostListObject;
		} else {
			actsHostList = initHostCacheFromDB (healthCheckContext);
		}
		Iterator<HostInfo> actsHostListIterator = actsHostList.getAllHostInfo ().iterator ();
		while (actsHostListIterator.hasNext ()) {
			HostInfo hostInfo = actsHostListIterator.next ();
			hosts.add (hostInfo.toRow ());
		}
		return Rows.getRows (hosts);
	}

	// Builds the cached host list from the database and stores it under ACTS_HOST_LIST_KEY.
	protected static HostInfoList initHostCacheFromDB (Context ctx) throws Exception {
		Rows dbHosts = ServiceHostDAL.getACTSHealthCheckHostsFromDB (ctx, expiredACTSHealthCheckDuration);
		HostInfoList cacheHosts = new HostInfoList ("acts-host-list");
		Iterator<Row> hostIterator = dbHosts.iterator ();
		while (hostIterator.hasNext ()) {
			Row hostRow = hostIterator.next ();
			HostInfo hostInfo = new HostInfo (hostRow);
			// ACTIVE hosts are demoted to BUSY, so none is handed out from the new cache until a
			// health check confirms it. getActiveHostsFromCache only selects ACTIVE hosts.
			if (ServiceHost.STATUS_ACTIVE.equals (hostInfo.getStatus ())) {
				hostInfo.setStatus (ServiceHost.STATUS_BUSY);
			}
			cacheHosts.add (hostInfo);
		}
		DistributedCacheManager.getCache ("host-list")
				.put (HostInfoListKey.ACTS_HOST_LIST_KEY, cacheHosts);
		return cacheHosts;
	}

	// Cache-backed host selection.
	private static Rows getActiveHostsFromCache (Context ctx, String connectToHost, String excludeHost, long topCount,
			String type) throws Exception {
		List<Row> hosts = new ArrayList<Row> ();
		Object actsHostListObject = DistributedCacheManager.getCache ("host-list")
				.get (HostInfoListKey.ACTS_HOST_LIST_KEY);
		HostInfoList actsHostList = null;
		if ((actsHostListObject != null) && (actsHostListObject instanceof HostInfoList)) {
			actsHostList = (HostInfoList) actsHostListObject;
		} else {
			actsHostList = initHostCacheFromDB (ctx);
		}
		// With connectToHost, at most one row is returned: the named host, if it is ACTIVE and,
		// when categorisation is enabled, of the requested type. excludeHost is not consulted on
		// this path.
		if (connectToHost != null) {
			HostInfo connectToHostInfo = actsHostList.getHostInfoByName (connectToHost);
			if (ConfigProperty.isMeetingTypeBasedACTSCategorizationDisabled) {
				if ((connectToHostInfo != null) && ServiceHost.STATUS_ACTIVE.equals (connectToHostInfo.getStatus ())) {
					hosts.add (connectToHostInfo.toRow ());
				}
			} else if ((connectToHostInfo != null) && ServiceHost.STATUS_ACTIVE.equals (connectToHostInfo.getStatus ())
					&& type.equals (connectToHostInfo.getType ())) {
				hosts.add (connectToHostInfo.toRow ());
			}
		} else {
			List<HostInfo> activeHostList = new ArrayList<HostInfo> ();
			for (HostInfo hostInfo : actsHostList.getAllHostInfo ()) {
				if ((excludeHost != null && excludeHost.equals (hostInfo.getName ()))
						|| !ServiceHost.STATUS_ACTIVE.equals (hostInfo.getStatus ())) {
					continue;
				}
				// host type only matters when meeting type based categorization is enabled
				if (!ConfigProperty.isMeetingTypeBasedACTSCategorizationDisabled && !type.equals (hostInfo.getType ())) {
					continue;
				}
				activeHostList.add (hostInfo);
			}
			// Remaining hosts are ordered by HostInfoFMGLoadComparator, and every eligible host is
			// returned in that order.
			Collections.sort (activeHostList, new HostInfoFMGLoadComparator ());
			for (HostInfo activeHostInfo : activeHostList) {
				hosts.add (activeHostInfo.toRow ());
			}
		}
		return Rows.getRows (hosts);
	}

	// Action "acts-location": returns comma-separated external names of free ACTS hosts and the
	// protocol string. It is refused with NoAccess unless the HTML client launch is enabled.
	private static class ActsLocation extends ActionHandler {

		@Override
		public String getName () {
			return "acts-location";
		}

		@Override
		public int getUpdate () {
			return 1;
		}

		@Override
		public long getAccess () {
			return 1L;
		}

		@Override
		public String getModuleId () {
			return "TRACKING";
		}

		@Override
		public void execute (Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (ConfigProperty.htmlClientLaunchEnabled) {
                                // Host type defaults to WebRTC here, while get-acts-service
                                // defaults to standard.
                                String type = req.contains ("acts-host-type") ? req.getString ("acts-host-type") : ServiceHost.TYPE_ACTS_WEBRTC;
				Pair<String, String> acts = getACTSInfo (ctx, type);
				String connectorsString = acts.getFirst ();
				String actsProtoString = acts.getSecond ();
				Row row = Row.emptyRow ();
				row.set ("connectors-string", connectorsString);
				row.set ("acts-proto-string", actsProtoString);
				resp.add ("acts-location-info", row);
			} else {
				throw new StatusException.NoAccess ();
			}
		}
	}

	// Action "get-acts-service": picks an ACTS host for a meeting instance and asks it to start a
	// republisher.
	private static class GetFreeConnector extends ActionHandler {

		@Override
		public String getName () {
			return "get-acts-service";
		}

		@Override
		public int getUpdate () {
			return 1;
		}

		@Override
		public long getAccess () {
			return 5L;
		}


		@Override
		public String getModuleId () {
			return "PLATFORM_FRAMEWORK";
		}

		@Override
		public void execute (Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
                        String type = req.contains ("acts-host-type") ? req.getString ("acts-host-type") : ServiceHost.TYPE_ACTS_STANDARD;
			// Batch sessions skip the membership checks and pass a null FMS host, so
			// requestConnection builds the RTMP URL from this server's own host name.
			if (Context.BATCH_SESSION.equals (ctx.getSession ())) {
				String serviceType = req.contains ("service-type") ? req.getString ("service-type") : AUDIO_REPUBLISH_SERVICE;
				String connectToHost = req.contains ("acts-host") ? req.getString ("acts-host") : null;
				String excludeHost = req.contains ("exclude-host") ? req.getString ("exclude-host") : null;
				// A missing or non-positive server-count falls back to freeACTSBatchSize. For
				// example, 0 becomes freeACTSBatchSize and 3 stays 3.
				long serverCount = req.contains ("server-count") ? ((req.getLong ("server-count") > 0)? req.getLong ("server-count"): ConfigProperty.freeACTSBatchSize) : ConfigProperty.freeACTSBatchSize;
				resp.add ("acts", getACTSService (ctx, req, serviceType, connectToHost, excludeHost, null, null, serverCount, type));
				String logMessage = "ACTSManager ACTS Service requested by Meeting Instance: " + req.getString ("app-instance");
				ThreadLogger.log (Level.INFO, logger, logMessage);
			} else {
				Id principalId = ctx.getUser ();
				Id accountId = ctx.getAccount ();
				Row adminGroup = PrincipalManager.getGroupByType (ctx, Principal.TYPE_ADMINS, accountId);
				// Administrators pass directly. Others must be a meeting host on Sku23 accounts,
				// or in the live-admins group on other accounts; failing that, the request is
				// denied.
				if (PrincipalManager.isMemberOf (ctx, principalId, adminGroup.getId (Principal.ID)) == false) {
					if (ctx.isSku23 (accountId)) {
						if (! RoomLicenseEnforcementManager.isMeetingHost (ctx, accountId, principalId, false)) {
							throw new StatusException.NoAccess.Denied ();
						}
					} else {
						Row meetingHostsGroup = PrincipalManager.getGroupByType (ctx, Principal.TYPE_LIVE_ADMINS, accountId);
						if (PrincipalManager.isMemberOf (ctx, principalId, meetingHostsGroup.getId (Principal.ID)) == false) {
							throw new StatusException.NoAccess.Denied ();
						}
					}
				}
				String appInstance = req.getString ("app-instance");
				String fmsHostName = req.getString ("fms-host-name");
				String fmsExternalName = null;
				String fmsInternalName = null;
				// The FMS host name is resolved to its stored internal and external names. An
				// unknown host is reported as a bad fms-host-name rather than NoServer.
				try {
					Id fmsHostId = Scheduler.getActiveHostId (fmsHostName);
					fmsExternalName = Scheduler.getHostInfo (String.valueOf (fmsHostId.getDatabaseId ()), ServiceHost.EXTERNAL_NAME);
					fmsInternalName = Scheduler.getHostInfo (String.valueOf (fmsHostId.getDatabaseId ()), ServiceHost.NAME);
				} catch (StatusException.NoAccess.NoServer nse) {
					throw new StatusException.Invalid.Format ("fms-host-name", 0);
				}
				String serviceType = req.contains ("service-type") ? req.getString ("service-type") : AUDIO_REPUBLISH_SERVICE;
				String connectToHost = req.contains ("acts-host") ? req.getString ("acts-host") : null;
				String excludeHost = req.contains ("exclude-host") ? req.getString ("exclude-host") : null;
				long serverCount = req.contains ("server-count") ? ((req.getLong ("server-count") > 0)? req.getLong ("server-count"): ConfigProperty.freeACTSBatchSize) : ConfigProperty.freeACTSBatchSize;
				String logMessage = "ACTSManager ACTS Service requested by Meeting Instance: " + appInstance;
				ThreadLogger.log (Level.INFO, logger, logMessage);
				resp.add ("acts", getACTSService (ctx, req, serviceType, connectToHost, excludeHost,
						(ConfigProperty.useInternalNamesForACTS?fmsInternalName:fmsExternalName), appInstance, serverCount, type));
			}
		}
	}

	// Tries candidates in order. The first host whose LaunchRepublisher call returns 200 is
	// returned with its ID, names and resolved IP, and its requested-connection count is bumped.
	// If none accepts, NoServer is thrown.
	public static Row getACTSService (Context ctx, ActionRequest req, String serviceType, String connectToHost,
			String excludeHost, String fmsHostName, String instanceName, long serverCount, String type) throws Exception {
		Rows freeACTSServers = getFreeACTS (ctx, connectToHost, excludeHost, serverCount, type);
		Iterator<Row> hostIterator = freeACTSServers.iterator ();
		while (hostIterator.hasNext ()) {
			Row host = hostIterator.next ();
			Row hostInfo = Row.emptyRow ();
			String hostName = host.getString (ServiceHost.NAME);
			// External name falls back to NAME when the column is absent or null.
			String externalHostName = host.contains (ServiceHost.EXTERNAL_NAME) ? host.getString (ServiceHost.EXTERNAL_NAME):hostName;
			if (externalHostName == null) {
				externalHostName = hostName;
			}
			hostInfo.set (ServiceHost.ID, host.getId (ServiceHost.ID));
			hostInfo.set (ServiceHost.NAME, hostName);
			hostInfo.set (ServiceHost.EXTERNAL_NAME, externalHostName);
			if (requestConnection (hostInfo, req, serviceType, fmsHostName, instanceName)) {
				// The IP comes from a DNS lookup of the same name used to contact the host. A
				// lookup failure throws after the host has already accepted the request.
				hostInfo.set ("ip", (InetAddress.getByName (ConfigProperty.useInternalNamesForACTS?hostName:externalHostName)).getHostAddress ());
				if (DistributedCacheManager.isUsingTerracotta ()) {
					incrementRequestedConnectionsInCache (host);
				} else {
					ServiceHostDAL.incrementRequestedConnectionsInDB (ctx, host);
				}
				return hostInfo;
			}
		}
		throw new StatusException.NoAccess.NoServer (ConfigProperty.lang);
	}

	// Sends GET /LaunchRepublisher on the host's admin port with the URL-encoded RTMP address and
	// ticket. It returns true only on HTTP 200, and false on any other status or exception.
	private static boolean requestConnection (Row host, ActionRequest req, String serviceType, String fmsHostName, String instanceName) throws Exception {
		String rtmpUrl = "rtmp://" + (fmsHostName == null ? (ConfigProperty.useInternalNamesForACTS?ConfigProperty.hostName:ConfigProperty.externalhostName) : fmsHostName) + ":" + 
			ConfigProperty.fcsOriginPort + "/" + (instanceName == null ? req.getString ("app-instance") : instanceName);
		String connectionPasswordString = req.contains ("connection-password") ? req.getString ("connection-password"):"";
		String fullHostName = (ConfigProperty.useInternalNamesForACTS || !host.contains (ServiceHost.EXTERNAL_NAME))?host.getString (ServiceHost.NAME) : host.getString (ServiceHost.EXTERNAL_NAME);
		String encodedRtmpUrl = URLEncoder.encode (rtmpUrl, "UTF-8");
		String urlString = "http://" + fullHostName + ":" + ConfigProperty.actsAdminPort + "/LaunchRepublisher?rtmp-url=" + encodedRtmpUrl + 
				"&ticket=" + URLEncoder.encode (connectionPasswordString, "UTF-8");
		// The logged URL carries an encrypted, masked ticket, so the plain connection password is
		// not written to the log.
		String logMessage = "Sending Request To URL : " +"http://" + fullHostName + ":" + ConfigProperty.actsAdminPort + "/LaunchRepublisher?rtmp-url=" + encodedRtmpUrl + 
				"&ticket=" + TextUtil.obfuscateSensitiveData (CryptoUtil.encryptAESString (connectionPasswordString, CryptoUtil.getRandomInitVector ()));
		ThreadLogger.log (Level.DEBUG, logger, logMessage);
		HttpGet method = new HttpGet (urlString);
		// Up to 3 retries, with requestSentRetryEnabled false, so a request that was already sent
		// is not retried.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler (3, false) ;
		HttpClient client = HttpClients.custom ().setRetryHandler (retryHandler).build ();
		try {
			HttpResponse httpResponse = null;
			httpResponse = client.execute (method);
			int statusCode = httpResponse.getStatusLine ().getStatusCode ();
			if (statusCode != HttpStatus.SC_OK) {
				return false;
			}
			return true;
		} catch (Exception e) {
			logMessage = "Error connecting to ACTS while requesting service connection.";
			ThreadLogger.log (Level.INFO, logger, logMessage);
			ThreadLogger.log (Level.INFO, logger, e);
			return false;
		} finally {
			// Releases the connection on every path, including early returns.
			method.releaseConnection ();
		}
	}

	// Counts a request handed to a cached host. The next health-check update resets this to "0".
	private static void incrementRequestedConnectionsInCache (Row host) throws Exception {
		Object actsHostListObject = DistributedCacheManager.getCache ("host-list")
				.get (HostInfoListKey.ACTS_HOST_LIST_KEY);
		if ((actsHostListObject != null) && (actsHostListObject instanceof HostInfoList)) {
			HostInfoList fmgHostList = (HostInfoList) actsHostListObject;
			HostInfo hostInfo = fmgHostList.getHostInfo (new HostInfoKey (host.getString (ServiceHost.ID)));
			if (hostInfo != null) {
				hostInfo.incrementRequestedConnections ();
			}
		}
	}

	// Joins the external names of up to connectorCountReqdForMeetingApp free hosts. For example,
	// hosts "a" and "b" give "a,b,", trimmed to "a,b". With no hosts, both strings stay empty and
	// the protocol is not read.
	private static Pair<String, String> getACTSInfo (Context ctx, String type) throws Exception {
		StringBuilder connectors = new StringBuilder ();
		Rows freeConnectorHosts = getFreeACTS (ctx, null, null, ConfigProperty.connectorCountReqdForMeetingApp.intValue (), type);
		Iterator<Row> connectorHostIterator = freeConnectorHosts.iterator ();
		while (connectorHostIterator.hasNext ()) {
			Row hostRow = connectorHostIterator.next ();
			HostInfo hostInfo = new HostInfo (hostRow);
			connectors.append (hostInfo.getExternalName());
			connectors.append (",");
		}
		String connectorsString = "";
		String actsProtoString = "";
		if (connectors.length () > 0) {
			connectorsString = connectors.toString ();
			connectorsString = connectorsString.substring (0, (connectors.length () - 1));
			// Whitespace is stripped from the configured protocol list.
			actsProtoString = ConfigProperty.actsProtocol.replaceAll("\\s+","");
		}
		return new Pair<String, String> (connectorsString, actsProtoString);
	}

	static {
		// Creates one instance of each action handler when the class loads.
		new GetFreeConnector ();
		new ConnectorHostRegister ();
		new ConnectorHostList ();

		Map<String, String> properties = ConfigProperty.getPropertyMap ();
		// A configured interval overrides the 5000 ms default. Otherwise the default is written
		// back into the property map.
		if (properties.containsKey ("ACTS_HEALTH_CHECK_INTERVAL")) {
			healthCheckInterval = Integer.parseInt (properties.get ("ACTS_HEALTH_CHECK_INTERVAL"));
		} else {
			properties.put ("ACTS_HEALTH_CHECK_INTERVAL", Long.toString (healthCheckInterval));
		}

		// EXPIRED_ACTS_HEALTH_CHECK_DURATION must be present and numeric. Integer.parseInt rejects
		// null or bad text, and class initialisation then fails.
		expiredACTSHealthCheckDuration = Integer.parseInt (properties.get ("EXPIRED_ACTS_HEALTH_CHECK_DURATION"));

		new ActsLocation ();
	}
}
