/*
 * Runs the server process's startup and shutdown. bootStrap loads file configuration, copies
 * application content, runs the first request-handler phase and starts a Main thread. That
 * thread's run method brings up the database, bootstrap actions, database configuration, caching
 * mode, licensing, host registration, RTMP, the console UI, JMX monitoring and the asset verifier,
 * in that order. shutDown stops WebRTC threads, closes the IDP context, shuts down RTMP,
 * dispatches shutdown actions and marks the host failed before destroying the databases. The
 * static flags below are shared between these phases and other code, and startup failures become
 * requestShutdown(1).
 */
package com.lanvadex.airspeed.main;

import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.ZoneDAL;
import com.adobe.connect.webrtc.CASEventQueue;
import com.adobe.connect.webrtc.CASEventSenderThreadPool;
import com.adobe.connect.webrtc.WebRTCClientSynchronizer;
import com.adobe.connectpro.components.cache.DistributedCacheManager;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionList;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.ModuleDBUpdator;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.RequestHandler;
import com.lanvadex.airspeed.servlet.IDPHandler;
import com.lanvadex.airspeed.servlet.XMLHandler;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.builder.BreezePackage;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.builder.TrackingMetadata;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Init;
import com.lanvadex.breeze.monitoring.ConnectMonitor;
import com.lanvadex.breeze.monitoring.MonitorKeeper;
import com.lanvadex.breeze.monitoring.model.Validator;
import com.lanvadex.breeze.telephony.TelephonyManager;
import com.lanvadex.breeze.timezone.TimezoneManager;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class Main extends Thread {
	private static final Logger logger = LogManager.getLogger(Main.class);
	
	/**
	 * Set true near the end of run, after timezone sync. It is set before WebRTC startup and the
	 * asset verifier, so their failures do not clear it.
	 */
	public static boolean initialized = false;
	/**
	 * Set by initializeDatabase when no database is reachable and no bootstrap action file is
	 * configured. It is volatile so other threads see the change.
	 */
	public static volatile boolean waiting = false;
	/**
	 * getAndSet in shutDown lets only the first caller run the shutdown sequence, and
	 * requestShutdown reads it to ignore requests once shutdown has begun.
	 */
	private static AtomicBoolean shuttingDown = new AtomicBoolean(false);
	/**
	 * Set when database access failed but an action file is configured. executeStartupActions then
	 * runs that file even though the config table cannot be checked.
	 */
	public static boolean bootstrap = false;
	/**
	 * Guards RequestHandler.initializePhaseTwo so the console UI is initialized once, whether from
	 * initializeDatabase's waiting path or from run.
	 */
	public static boolean loadedConsole = false;
	
	/**
	 * Classpath-root resource that startApplicationMonitoring parses for its mbeans and validators
	 * sections.
	 */
	public static final String MBEANS_XML_FILE = "mbeans.xml";
	
	private static final String BREEZE_SERVER_IPID = "<AdobeIP#0000848>";
	
	private static Map<String, Class> m_commands = new HashMap<String, Class>();
	
	//--------------------------------------------------------------------------

	public static void addCommand (String commandName, Class commandClass)
	{
		m_commands.put (commandName, commandClass);
	}
	
	//--------------------------------------------------------------------------

	/**
	 * Run a command, usually to insert data (handlers, etc) and exit.
	 */
	private static void 
	runCommand (String [] args) 
	{
		// Make sure all breeze classes are loaded...
		new BreezePackage();
		new TrackingMetadata();
		
		String commandName = args [0];
		
		Class commandClass = m_commands.get (commandName);
		if (null == commandClass) {
			System.err.println (commandName + ": unknown command");
			System.exit (1);
		}
		
		String [] commandArgs = new String [args.length - 1];
		System.arraycopy (args, 1, commandArgs, 0, commandArgs.length);
		
		try {
			Class [] argsClass = new Class [] {String[].class};
			Method method = commandClass.getMethod ("main", argsClass);
			
			Object instance = null;
			Object [] arguments = {commandArgs};
			
			method.invoke (instance, arguments);

		} catch (Exception e) {
			System.err.println ("fatal error: " + e.getMessage ());
			System.exit (1);
		}
	}
	
	//--------------------------------------------------------------------------
	
	public static void shutDown()
	{
		// Set first so requestShutdown calls made while shutting down become no-ops; a second
		// call (the process exit after a requested shutdown) returns.
		if (shuttingDown.getAndSet (true))
			return;
		logger.info ("##### Breeze Service termination requested.");
		
		Context ctx = null;
		try {
			try {
				//Tell any threads involved in ConnectPro WebRTC voice to stop
				
				try {
					// The WebRTC shutdown calls have their own catch, so a failure there still
					// lets the IDP context, RTMP and host updates below proceed.
					CASEventQueue.shutdown();
					CASEventSenderThreadPool.shutdown();
					WebRTCClientSynchronizer.shutdown();
				} catch (Throwable t) {
					logger.error ("error shutting down webRTC threads", t);
				}
				
				//Close context for IDP Plugin
				IDPHandler.closeContext();
				
				// One context serves shutdownServer, the shutdown actions and the host-update
				// dispatch, and the finally block closes it.
				ctx = new Context ("Shutdown");
				// RTMP is shut down and the host row marked before ActionDispatcher shutdown
				// actions run.
				Main.shutdownServer (ctx);
				ActionDispatcher.doShutdown (ctx);
		
				logger.info ("##### Breeze Shutdown Cleanup");
	
				// Update the database with host info.
				ActionRequest req = new ActionRequest (new HashMap(), ctx);
				req = new ActionRequest (new HashMap(), ctx);
				
				// host-update marks this host failed and stamps date-expired with the context's
				// date. The two check flags are passed to the action along with the status.
				req.set ("host-id",     ConfigProperty.hostId);
				req.set ("status",      "failed");
				req.set ("check-maintenance-mode", "true");
				req.set ("check-test-mode",        "true");
				req.set ("date-expired", ctx.getDate());
	
				// a start that failed before registering the host has no host row to update
				if (ConfigProperty.hostId != null)
					ctx.dispatch ("host-update", req, new ActionResponse());
						
			} catch (Throwable t) {
				logger.info ("Main.shutDown(), exception caught:" + t);
				logger.error ("Exception thrown", t);
			}
		} finally {
			// Closes the context even when a step above threw.
			try {ctx.close();} catch (Throwable t) { logger.error ("Exception thrown", t); }
		}

		// shuttingDown is always true here because it was set on entry.
		DB.destroyAll(shuttingDown.get());
	}
	
	public static void requestShutdown (int exitCode) 
	{
		// Call from anywhere if you detect a need to shutdown.
		// Does nothing if shutdown is already in progress.
		if (!shuttingDown.get()) {
			// Only filters calls made after shutdown has started. The actual exit handling belongs
			// to InstanceManager.
			InstanceManager.getInstance().requestShutdown (exitCode);
		}
	}
	
	//--------------------------------------------------------------------------
	
	private static void shutdownServer(Context ctx)
	{
			try {
				// With FCS disabled, RTMP was never initialized and the host row is left
				// unchanged.
				if (!ConfigProperty.disableFCS) {
					// Host status is read before RTMP shutdown, so the decision reflects the state
					// the server was in when shutdown began.
					boolean isMaintenanceOrTest = isMaintenanceOrTest();
					try {
						RTMPHandler.shutdown();
					}
					finally {
						// Inside finally so the host is marked failed even if RTMP shutdown
						// throws, unless the host is in maintenance or test status.
						if(!isMaintenanceOrTest) {
							Host host = new Host(ConfigProperty.hostId);
							host.set(Host.STATUS, Host.STATUS_FAILED);
							ctx.update(host);
						}
					}
				}
			} catch (Throwable t) {
				logger.error ("Exception thrown", t);
			}
		
	}
	
	private static boolean isMaintenanceOrTest()
	{
		// Defaults to true so that any lookup failure, including a null hostId, leaves the host
		// row untouched. For example, if getHostInfo throws, this returns true and shutdownServer
		// skips the failed update.
		boolean status = true;
		try {
			String hostStatus = Scheduler.getHostInfo(String.valueOf(ConfigProperty.hostId.getDatabaseId()), Host.STATUS);
			status = Host.STATUS_MAINTENANCE.equals(hostStatus) || Host.STATUS_TEST.equals(hostStatus);
		}
		catch (Exception e) {
			logger.warn("Main.isMaintenanceOrTest(), exception caught getting host info: " + e);
		}
		return status;
		
	}
	
	
	//----------------------------------------------------------------------
	
	public static void bootStrap()
	{
		try {
			if (BREEZE_SERVER_IPID == null) {
				System.exit(0);
			}

			// Must come first, because the content copy reads ConfigProperty paths and the banner
			// reads ConfigProperty.version.
			loadApplicationConfiguration();
			
			// Copy assets and pods from the application to the content folder.
			// This ensures applications reaching into content can find whatever they expect.
			ShellUtil.copyFiles (new File (ConfigProperty.appContentPath), 
			                     new File (ConfigProperty.contentPath), null);
			
			printLogBanner();
			
			logger.info ("Loading imports...");
			// Only phase one runs here. Phase two waits until the database is up in run, or until
			// initializeDatabase enters waiting mode.
			RequestHandler.initializePhaseOne();
			
			logger.info ("Main.bootStrap(), system booted, running startup thread.");
			// bootStrap returns right after starting the thread, and the remaining startup happens
			// on the cps-startup thread.
			new Main().start();
			
		} catch (Throwable e) {
			// Any failure before the thread starts is logged to the customer logs and ends the
			// process with exit code 1.
			Log.custError.log ("START_UP", "ES_START_UP_ERROR", new String [] {e.toString ()});
			Log.customer.log ("Exception occurred in startup.");
			Log.customer.log (e);
			logger.fatal (e.getMessage(), e);
			requestShutdown (1);
		}
	}
	
	public void run ()
	{
		Context ctx = null;
		try {
			waiting = false;
			// failure here requests shutdown with exit code 1
			setName ("cps-startup");
			// The boolean result is not used here. The waiting and bootstrap flags carry the
			// outcome instead.
			initializeDatabase ();

			ctx = new Context ("bootstrap");
			// Auto-cleanup releases RC transactions opened through this context.
			ctx.setIsAutoCleanup(true); //clean up RC transactions at runtime

			List<Row> zones = ZoneDAL.getAllZones().toList();
			if(zones.size() == 0)
			{
				// An empty zone list aborts startup through the catch below, which requests
				// shutdown with exit code 1.
				throw new Exception();
			}

			// check model classes for field clashes
			if (ConfigProperty.verifyModelClasses) {
				verifyModelClasses ();
			}
			
			// execute bootstrap actions if needed
			executeStartupActions (ctx);

			// initialize application (property) information and project info
			ConfigProperty.loadProperty (ctx, CoreDAL.listConfigs(ctx));
			ConfigProperty.updateRequestAllowCharacters();
			// Reads the use-terracotta config row and sets the distributed cache mode before later
			// startup steps run.
			initializeCaching(ctx); //Where Distributed mode flag is set
			// enum tables (permissions, storage volumes and the backup manager) load at start
			Init.initEnumTables();
			
			// log license expiration
			checkLicense (ctx);
			
			
			// The licensed-account-update dispatch happens only when an admin host is configured
			// and the account is enterprise. The if on the next lines nests inside this block.
			if(ConfigProperty.adminHost!=null)
			{
				ActionRequest req = new ActionRequest (new HashMap(), ctx);
				req.set ("domain-name", ConfigProperty.adminHost);
				
			if(AccountManager.isEnterprise())
				ctx.dispatch ("licensed-account-update", req, new ActionResponse());
			}
			
			// The host is registered before RTMP init and startup actions.
			CoreDAL.registerHost(ctx);
			
			if (!ConfigProperty.disableFCS) {
				RTMPHandler.init (ctx);
			}
			ActionDispatcher.doStartup (ctx);
			
			if (!ConfigProperty.disableFCS) {
				// Meeting connections are accepted only after RTMP init and the startup actions
				// have completed.
				RTMPHandler.allowConnections (true);
				logger.info ("#### Ready to accept meeting connections...");
			}
			
			// Init the UI
			if (!loadedConsole) {
				logger.info ("#### Starting user interface...");
				RequestHandler.initializePhaseTwo();
				ActionDispatcher.doStartup (ctx);
				loadedConsole = true;
			}

			startApplicationMonitoring();
			
			if (logger.isInfoEnabled() && ConfigProperty.testServer) {
				logger.info ("Running server in TEST MODE");
			}
			
			// Verify that server's local timezone is synced up with common zone.
			TimezoneManager.timezoneSynchronizer(ctx);
			// Marks startup complete before the best-effort steps that follow. The context is also
			// closed here, ahead of the finally block.
			initialized = true;
			ctx.close();

			try {
				// A WebRTC startup failure is logged and does not stop the server.
				WebRTCClientSynchronizer.startup(); //broadcast my presence to all webRTC clients
			} catch (Throwable t) {
				logger.error ("error in WebRTCClientSynchronizer startup", t);
			}
			
			// Runs last. runAssetVerifier handles its own errors and never requests shutdown.
			runAssetVerifier ();
		} 
		catch (Throwable e) 
		{
			Log.custError.log("START_UP", "ES_START_UP_ERROR",
					new String[] { e.toString() });
			Log.customer.log("Exception occurred in configuration startup.");
			logger.error(e.getMessage(), e);
			logger.error(e.getMessage());
			requestShutdown(1);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
					ctx = null;
				} catch (Exception e) {
					logger.error("Cannot close the context.", e);
				}
			}
		}
	}
	
	public static void runAssetVerifier ()
	{
		Context ctx = null;
		try {
			// A flag of 0 or less disables verification. A value of 1 verifies without metadata
			// (skip-metadata true), and for example 2 verifies with metadata (skip-metadata
			// false).
			if (ConfigProperty.assetVerifierFlag > 0) {
				ctx = new Context ("asset-verifier");
				
				ActionRequest req = new ActionRequest (new HashMap(), ctx);
				req.set ("skip-metadata", ConfigProperty.assetVerifierFlag == 1);
				
				ctx.dispatch ("asset-verify", req, new ActionResponse());
				
			} else {
				logger.info ("#### Asset Verifier disabled, skipping...");
			}
			
		} catch (Throwable e) {
			
			// Errors are logged only, so a verifier failure leaves the running server up.
			Log.custError.log ("START_UP", "ES_START_UP_ERROR", new String [] {e.toString ()});
			Log.customer.log ("Exception occurred in asset-verifier.");
			Log.customer.log (e);
			logger.error (e.getMessage()); 
			
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
					ctx = null;
				} catch (Exception e) {
					logger.error("Cannot close the context.", e);
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------
	
	/**
	 * Loads application configuration. The following hierarchy is observed:
	 * 1) <application_home>/conf/config.ini
	 * 2) <application_home>/conf/hosted.ini
	 * 3) <application_home>/../custom.ini
	 * */
	private static void loadApplicationConfiguration() throws Exception
	{
		String configInt = "/conf/config.ini";
		String configExt = "/conf/hosted.ini";
		String configCstm = "/../custom.ini";
		String configSys = "config";
		String configSysExt = "config.hosted";		
		// read the REAL configuration file

		String basePath = System.getProperty("application.home");
		// -Dconfig overrides the location of custom.ini,
		// -Dconfig.hosted overrides the location of hosted.ini
		String customConfigPath = System.getProperty(configSys);
		String hostedConfigPath = System.getProperty(configSysExt);
		String config = basePath + configInt;
		// For example, with application.home=/opt/app and no overrides, the files are
		// /opt/app/conf/config.ini, /opt/app/conf/hosted.ini and /opt/app/../custom.ini.
		if(null == hostedConfigPath){
			hostedConfigPath = basePath + configExt;
		}

		// Custom.ini is expected to exist in the parent directory,
		// unless -Dconfig points to another location.
		if(null == customConfigPath){	
			customConfigPath = basePath + configCstm;
		}
		
		if (logger.isDebugEnabled ()) {
			logger.debug("custom.ini: " + customConfigPath);
		}
		
		// Files are passed in the order config, hosted, custom, which matches the hierarchy in the
		// method comment.
		ConfigProperty.loadProperty (config, hostedConfigPath , customConfigPath);
		logger.info ("completed Config initialization ...");
	}
	/**
	 * <p>
	 * Starts the database and verifies its version.
	 * Returns false if there is no database and no bootstrap actions are configured.
	 * 
	 * @return boolean
	 */
	private static boolean initializeDatabase() throws Exception {
		// Records the caught exception so the finally block can choose between waiting mode and
		// bootstrap mode.
		Exception ex = null;
		
		try {
			logger.info("Starting database...");
			
			DB.initUtilityQueries();
	
			List<ModuleDBUpdator> moduleUpdatorList = new ArrayList<ModuleDBUpdator>();
	
			// Telephony Module
			//--------------------------------------------------------------------------
			ModuleDBUpdator telephonyUpdator = TelephonyManager.getDefaultInstance();
			if (telephonyUpdator != null) {
				moduleUpdatorList.add(telephonyUpdator);
			}
			//--------------------------------------------------------------------------
	
			// Queries the database for version and verifies
			DB.getUtilityQueries().verifyDatabase();
		} catch (StatusException.Invalid.Range e) {
			ex = e;
			Log.custError.log ("DB", "ES_DB_VERSION_ERROR", new String[] { ConfigProperty.dbName });
			// Because the finally block below also returns when ex is set and no action file
			// exists, its return false replaces this return true.
			return true;
		} catch (StatusException.Invalid.Format e) {
			ex = e;
			Log.custError.log ("DB", "ES_DB_VERSION_ERROR", new String[] { ConfigProperty.dbName });
			return true;
		} catch (Exception e) {
			ex = e;
			Log.custError.log ("DB", "ES_DB_CONNECTION_ERROR", new String [] { ConfigProperty.dbName });
			return true;
		} finally {
			if (ex != null) {
				logger.info("Exception thrown", ex);
				logger.info("No database: " + ex.getMessage());
				
				// With no action file there is nothing to bootstrap from, so the server enters
				// waiting mode and serves only the console.
				if(ConfigProperty.dbActions == null) {
					// On a repeat pass the console is already loaded, so only waiting is set.
					if (loadedConsole) {
						logger.info("Waiting in ConsoleManager again.");
						waiting = true;
						return false;
					}
					logger.info("Waiting in ConsoleManager.");
					waiting = true;
					
					loadedConsole = true;
					RequestHandler.initializePhaseTwo();
					
					return false;
				}
				
				// if there is an error database access, set bootstrap
				bootstrap = true;
			}
		}
		
		return true;
	}

	/**
	 * Executes one-time startup actions. 
	 * */
	private static void executeStartupActions(Context ctx) throws Exception
	{
		// The action file runs either after a database failure or when an action file is
		// configured and the config table has no rows.
		if (bootstrap || 
				(ConfigProperty.dbActions!=null && CoreDAL.listConfigs(ctx).rowCount()==0))
		{
			// run the configured bootstrap action file
			String basePath = System.getProperty ("application.home");
			try {
				// For example, with application.home /opt/app and dbActions conf/actions.xml, the
				// file read is /opt/app/conf/actions.xml.
				executeBootstrapActions (ctx, basePath + '/' + ConfigProperty.dbActions);
			}
			catch (Exception e) {
				logger.info("Failed to execute {DB_ACTIONS} file", e);
				// Rethrown so run's catch requests shutdown.
				throw e;
			}
		}
	}
	
	private static void executeBootstrapActions (Context ctx, String actionFile) throws Exception
	{
		//Get all the action xml requests.
		Document doc = SAXParserFactory.getSAXBuilder().build (new File (actionFile));
		
		// The property map is supplied to the XML parse along with the action elements.
		ActionList aList = XMLHandler.parseMultipleXMLActions (ctx, doc.getRootElement(), 
													  ConfigProperty.getPropertyMap(), null);
		
		ActionResponse aResp = new ActionResponse();
				
		// All parsed actions are dispatched together, and the overall status is collected in
		// aResp.
		ActionDispatcher.dispatch (ctx, aList, aResp);

		// A failing status is turned into an exception so that startup aborts instead of
		// continuing with partial data.
		if (aResp.getStatus() instanceof StatusException) {
			throw (StatusException) aResp.getStatus();
		}
	}
	
	/**
	 * Checks to see if app is running on TC
	 */
	private static void initializeCaching(Context ctx)
	{
		 // hosted application will set this to true in config db
		ConfigProperty.usingTerracotta = false;
		try {
			Config cf = new Config();
			cf.set(Config.SECTION, "hosted");
			cf.set(Config.NAME, "use-terracotta");

			// fetch throws NoData when no hosted/use-terracotta row exists, which is the case
			// caught below.
			Row rUseTC = ctx.fetch(cf);
			ConfigProperty.usingTerracotta = Boolean.valueOf(rUseTC.getString(Config.VALUE));
		} catch (StatusException.NoData noDataEx) {
			// default is false for on-premise installations (no config entry for use-terracotta)
			logger.info("TC config not found");
		} catch (Exception t) {
			logger.error("Unexpected error checking for distributed mode (use TC): " + t.getMessage());
		} finally {
		
			// check that terracotta is running if the config says to use it
			Boolean tcActive = Boolean.valueOf(System.getProperty("tc.active"));
	    	
			// Distributed caching needs both the config row and the runtime property. For example,
			// config true with tc.active absent gives false, plus the warning below.
			DistributedCacheManager.setUsingTerracotta(ConfigProperty.usingTerracotta && tcActive);
	    	
			if(ConfigProperty.usingTerracotta) {
				if(tcActive) {
					logger.info("Running in distributed mode; Terracotta is enabled & running.");
				}
				else {
					logger.error("Warning! Terracotta is not active, but app is configured to use it!");
				}
			}
			else {
				if (tcActive) {
					logger.error("Warning! Terracotta is active, but app is not configured to use it!");
				}
				else {
					logger.info("Running in non-distributed mode.");
				}
				
			}
		}
		
		return;
	}
	
	/**
	 * Verify that the license has not expired.
	 * <p>
	 * This check is skipped if a license does not exist in the configuration directory.
	 */
	private static void checkLicense (Context ctx) throws Exception {
		
		try {
			// NoData, meaning no license row, is swallowed at the bottom, so startup continues
			// without a license check.
			Row licenseInfo = CoreDAL.getLicenseTimeLeft (ctx);
			long daysLeft = licenseInfo.getLong ("days-left");
			long gracePeriod = 0;
			// The grace period only affects the log message: 5 days for trial status and 30
			// otherwise.
			if("trial".equals(licenseInfo.getString("status")))
			{
				gracePeriod = 5L;//trial accounts will expire within 5 days after expiration.
			}
			else
			{
				gracePeriod = 30L;//standard accounts will expire within 30 days after expiration.
			}
			//check if we have valid license file. if no license blob, the status is "no-license-file".
			if (!"no-license-file".equals(licenseInfo.getString("status")))
			{
				// A value of zero counts as expired. For example, daysLeft 0 on a trial prints the
				// expired banner with a 5 day grace period.
				if (daysLeft > 0) {
					logger.info ("#### License has " + daysLeft + " days before expiring.");
				} else {
					logger.info ("###################################################");
					logger.info ("#####License expired on " + licenseInfo.getString ("date-expired"));
					logger.info ("#####Account will be or has been disabled after " +
							gracePeriod +
							" day grace period.");
					logger.info ("###################################################");
				}
			}
			
		} catch (StatusException.NoData e) {
			
			// No license.
		}
	}

	//--------------------------------------------------------------------------
	
	private static void printLogBanner () {
		String ver = ConfigProperty.version;
		logger.info ("-------------------------------------------------");
		// substring drops one leading space per version character, so the bracketed version always
		// ends in the same column. For example, a 3-character version removes 3 spaces.
		logger.info ("Adobe Connect Server " + "                                [".substring (ver.length()) + ver + "]");
		logger.info ("Copyright (c) 2001-2010 Adobe Systems Incorporated and its licensors.");
		logger.info ("All rights reserved.");
		logger.info ("-------------------------------------------------");
		logger.info("Java version: " + System.getProperty("java.vm.vendor") + " " +
				System.getProperty("java.runtime.version"));
	}
	
	//--------------------------------------------------------------------------
	
	private static void startApplicationMonitoring() {
		MBeanServer mbs = null;
		
		// start monitoring
		if (ConfigProperty.enableMonitoring) {
			logger.info ("Starting JMX Monitoring ....");
			mbs = ManagementFactory.getPlatformMBeanServer();

			try {
				// Loaded from the classpath root. A missing file or section fails here and is
				// logged once by the outer catch.
				Document doc = SAXParserFactory.getSAXBuilder().build(Main.class.getResource("/" + MBEANS_XML_FILE));
				List mbeans = doc.getRootElement().getChild("mbeans").getChildren();
				for(Object c : mbeans) {
					Element bean = (Element)c;
					String mBeanName = bean.getChildText("name");
					String mBeanClass = bean.getChildText("class");
					
					// Each MBean is isolated, so one bad class or name is logged and the rest are
					// still registered.
					try {
						createAndRegisterMBean(mbs, mBeanName, Class.forName(mBeanClass));
						logger.info("Added MBean for RC: " + mBeanName);
					} catch(Throwable ex) {
						logger.error("Exception caught in Main.run() setting up JMX monitoring: mbean="+mBeanName+", ex="+ex);
					}
				}
				
				// create list of all component validators
				List<Validator> listVtors = new ArrayList<Validator>();
				// Validators are only recorded by name and class name. MonitorKeeper receives the
				// full list in one call.
				List validators = doc.getRootElement().getChild("validators").getChildren();
				for(Object c : validators) {
					Element v = (Element)c;
					Validator newV = new Validator();
					newV.name = v.getChildText("name");
					newV.className = v.getChildText("class");
					listVtors.add(newV);
					logger.info("Added component validator: " + newV.name);
				}
				
				// update Monitor Keeper with all component validators
				MonitorKeeper.getInstance().setValidators(listVtors);
			} catch (Exception e) {
				logger.error("Exception caught in Main.run() setting up JMX monitoring: " + e);
			}
		} else {
			logger.info("JMX Monitoring is disabled.");
		}
	}

	private static void createAndRegisterMBean(MBeanServer mbs, String mbeanName, Class mbeanClass) throws Exception {
		Object mBean = null;

		// Registration happens only with monitoring enabled and a server present. An invalid name
		// makes ObjectName throw, which the caller's per-bean catch logs.
		if (ConfigProperty.enableMonitoring) {
			ObjectName name = new ObjectName(mbeanName);
			
			mBean = mbeanClass.newInstance();
			if(mbs != null) {
				mbs.registerMBean(mBean, name);
			}
		}

		// The bean is still instantiated when it was not registered, so ConnectMonitor beans reach
		// MonitorKeeper either way.
		if(mBean == null) {
			mBean =mbeanClass.newInstance();
		}
		
		if(mBean instanceof ConnectMonitor) {
			MonitorKeeper.getInstance().add((ConnectMonitor)mBean);
		}
	}
	
	//--------------------------------------------------------------------------

	private static void verifyModelClasses ()
		throws Exception
	{
		String packageName = "com.lanvadex.breeze.model";
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		List<FileSystemResource> resources = null;
		
		// Without a context class loader, resources stays null and the else branch below throws.
		if(Objects.nonNull(classLoader)){
			String path = packageName.replace('.', '/');
			// The pattern matches the .class files directly inside the model package.
			path = path + "/*.class"; //find all the classes in the package
			ResourcePatternResolver resourceResolver = new PathMatchingResourcePatternResolver(classLoader);
			resources = Arrays.asList(resourceResolver.getResources(path));
		}
		
		if(Objects.nonNull(resources)) {
			List<java.io.File> files = new ArrayList<>();
			// Each resource is converted to a File, which requires the classes to sit in a
			// directory on disk.
			resources.stream().forEach(r -> files.add(r.getFile()));
			List<Class> classes = new ArrayList<>();
			for(File file : files) {
				if(file.getName().endsWith (".class")) {
					String fileName = FilenameUtils.removeExtension(file.getName());;
					try {
						// Loading the class runs its static initializer, which is where a field
						// clash surfaces as an ExceptionInInitializerError.
						classes.add(Class.forName(packageName + '.'+ fileName));
					} catch (ExceptionInInitializerError e) {
						String message = e.getCause().toString();
						// Only clash errors, whose cause mentions Field and cannot be type, are
						// rethrown to abort startup. Other initializer errors are ignored.
						if (message.contains("Field") && message.contains("cannot be type")) {
							throw e;
						}
					}
				}
			}

		} else {
			// Thrown when no class loader was available, which aborts startup through run's catch.
			throw new Exception("Can`t find all model classes to check for field clashes.");
		}
	}
}
