package com.lanvadex.airspeed.main;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.content.BackupManager;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.Host;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the server configuration as static fields; assignValues fills them once from the property
 * map, so every reader sees whatever the last call left behind.
 */
public class ConfigProperty {
	private static final Logger logger = LogManager.getLogger(ConfigProperty.class);
	
	public static boolean checkEmailInviteEmbeddedLinks;
	private static boolean customOverride;
	public static String basePath;
	public static String defaultTempPath;
	public static boolean deleteDefaultTempFiles;
	public static String binPath;
	public static String keysPath;
	public static boolean fullDeploy;
	public static boolean backupContentMigrationMode;
	public static Id hostId;
	public static int maxEdgeServers;
	public static boolean externalUserPasswordChange;
	public static boolean showFullNavigation;
	
	public static String dbUrl;
	public static int dbUrlConnectionRetryCount;
	public static int dbUrlConnectionRetryDelay;
	public static boolean dbUseDefaultRetrySettings;
	public static String dbSystemUrl;
	public static String dbReportUrl;
	public static String dbBulkReportUrl;
	public static String dbWarehouseUrl;
	public static String dbDriver;
	public static String dbAdapter;
	public static String reportingFeatureDisabled;
	public static Boolean reportManagerUsePreparedStatements;
	public static Boolean contentHandlerUseHttpServletResponseWriterOnly;
	public static String dbRollups;
	public static String dbIsolationLevel; // Used to set the default isolation level in the database
	public static String dbTransIsolationLevel; // Used to set the database transaction's isolation level
	public static String dbName;
	public static String dbOwner;
	public static String dbActions;
	public static int dbPoolStatementLimit;
	public static int dbBatchSize;
	public static int dbPingTimeout;
	public static int dbLoginTimeout;
	public static int dbMaxConnectionRetryCount;
	public static int dbLockTimeout;
	public static int dbNetworkTimeout;
	public static int dbNetworkTimeoutSystem;
	public static int dbNetworkTimeoutReport;
	public static int dbNetworkTimeoutBulk;
	public static int dbNetworkTimeoutDw;
	public static long dbTransMaxUpdates;
	public static boolean dbLogTransUpdateCount;
	public static int dbMaxRows;
	public static int dbMaxRowsUnlimitedRatio;
	public static boolean dbUseSqlPaginationMode;
	public static String dbSqlOptions;
	public static java.util.List<String> backupDBDirectedActions;
	public static boolean dbLogAllQueries;
	public static boolean dbStatsIO;
	
	public static boolean httpTrace;
	public static boolean actionsTrace;
	public static boolean actionsTraceDev;
	public static boolean enableMonitoring,enableTelephonyHealthCheckLogs,useInternalNamesForTelephony,useInternalNamesForFmg;
	public static boolean enableFmgHealthCheckLogs;
	public static boolean csrfTrace;
	public static String contentPath;
	public static String appContentPath;
	public static long contentSize;
	public static String contentTempPath;
	public static String policyFileLocation;
	public static String contentLiveMeetingPath;
	public static String tempEmailTemplatePath;
	public static String contentRecBackupsPath;
	public static boolean enableSendResultMeetingTest;
	public static java.util.List<String> contentInvalidTypes;
	public static boolean stripAlternateDataStreams;
	public static String sax1Parser;
	public static String sax2Parser;
	
	public static String smtpHosts;
	public static String smtpUsername;
	public static String smtpPassword;
	public static String smtpConnectionTimeout;
	public static String smtpIOTimeout;
	public static boolean smtpStartTLSEnabled;
	
	public static String adminHost;
	public static String adminProtocol;
	public static String sslOnly;
	public static boolean sslOnlyApp;
	public static String secureHost;
	
	public static String defaultCompanyName;
	public static String defaultUserName;
	public static String defaultVisitorNamespace;
	public static String defaultTrackingServer;
	public static String defaultEndPoint;
	public static String siteCatalystRegion;
	public static String defaultSiteCatalystSharedSecret;
	public static String siteCatalystMainEndpoint;

	public static String helpHost;
	public static String legacyHelpHost;
	public static String analyticsApiVersion;
	public static Map<String, String> customAnalyticsHeaders;
	public static boolean connectHelpmapUse;
	public static String connectHelpmapURL;
	public static int connectHelpmapSyncLifespan;
	public static int helpmapSynchronizerSleepLength;
	public static boolean secureContentLogin;
	public static boolean secureScoURL;
	public static int scoURLBaseLength;
	public static String domainCookie;
	public static String domainNamePrefix;
	public static String legacyCookieName;
	public static String webCommonPath;
	
	public static String botsURL;
	
	public static String oemForwardHost;
	public static boolean oemSSLMeetings;
	public static boolean oemSSLWeb;
	public static boolean useAccountDomainCookie;
	
	public static boolean cacheXSL;
	public static long cacheMap;
	public static long cacheContent;
	public static boolean cacheFetch;
	public static java.util.Set<String> cacheableTableNames;

	public static long cacheTempAge;
	public static long cacheTempDeleteBatch;

	public static long cacheLivemeetingAge;
	public static long cacheLivemeetingDeleteBatch;
	
	public static long cacheRecBackupsAge;
	public static long cacheRecBackupsDeleteBatch;

	public static boolean enableXFrameOptions;
	
	public static String systemEmail;
	
	/**
	 * Reads every setting in a fixed order. Later steps depend on fields set earlier: contentPath
	 * must exist before the temp and backup folders, and adminHost must be fixed before it is
	 * copied into secureHost and the cloud storage URLs. Required keys read with getValue abort
	 * the whole load if they are absent, while the optional ones are wrapped in try/catch with a
	 * fallback.
	 */
	public static void assignValues() throws Exception {
		// The application.home system property takes priority over the BASE_PATH entry in the
		// config file.
		basePath = System.getProperty("application.home");
		if (null == basePath)
			basePath = getValue("BASE_PATH");
		
		// normalize basePath
		basePath = new java.io.File(basePath).getCanonicalPath() + File.separator;
		// Built from the canonical basePath, which always ends in a separator, so no extra
		// separator is needed before "conf".
		policyFileLocation = basePath + "conf" + File.separator + "antisamyPolicy" + File.separator + "policy.xml";
		// Writes the normalized path back so later lookups of BASE_PATH see the canonical form,
		// not the raw config value.
		propertyMap.put("BASE_PATH", basePath);
		maxEdgeServers = Integer.parseInt(getValue("MAX_EDGE_HOSTS"));
		// Publishes the version through the property map so it can be read like any other setting.
		propertyMap.put("VERSION", version);

		customOverride = getBoolean("CUSTOM_OVERRIDE", false);
		upgradeDEStoAES = getBoolean("UPGRADE_DES_TO_AES", true);
		AESFallBackDES = getBoolean("AES_FALLBACK_TO_DES", true);
		webCommonPath = getPath("COMMON_PATH");
		binPath = getPath("BIN_PATH");

		//setup session related values.
		sessionTimeout = Integer.parseInt(getValue("SESSION_TIMEOUT", "1800"));
		maxAgeSessionExtensionForMeetings = Integer.parseInt(getValue("SESSION_EXTENSION_MAX_AGE_MEETING", "43200"));	//12 hours
		maxAgeSessionExtensionForContent = Integer.parseInt(getValue("SESSION_EXTENSION_MAX_AGE_CONTENT", "14400"));	//4 hours
		ticketReconnectTime = Integer.parseInt(getValue("TICKET_RECONNECT_TIME", "240"));
		assetHostExpiry = Integer.parseInt(getValue("ASSET_HOST_EXPIRY", "300"));
		clusterConnectionTimeout = Integer.parseInt(getValue("CLUSTER_CONNECTION_TIMEOUT", "90000"));
		clusterReadTimeout = Integer.parseInt(getValue("CLUSTER_READ_TIMEOUT", "90000"));
		overrideTrainingSessiontimeout = Integer.parseInt(getValue("OVERRIDE_TRAINING_SESSION_TIMEOUT","720"));
		longClosingCleanupBatchSize = getInteger("LONG_CLOSING_CLEANUP_BATCH_SIZE", 5);

		//setup security keys and init vectors
		keysPath = getPath("KEYS_PATH");
		// Must run after keysPath is set, since the key material is located under that path.
		initKey();
		// The initialization vector falls back to the library default when INIT_VECTOR is absent.
		customIniInitializationVector = getValue("INIT_VECTOR", CryptoUtil.defaultInitializationVector);
		
		//setup root content path
		getPath("FCS_CONTENT_PATH", true);
		
		//setup db related variables.
		dbDriver = getValue("DB_DRIVER");
		dbAdapter = getValue("DB_ADAPTER");
		dbName = getValue("DB_NAME");
		dbOwner = getValue("DB_OWNER");
		dbRollups = getValue("DB_ROLLUPS");
		// The isolation level keys are absent for some databases; a null value is how callers
		// learn to keep the driver default.
		try {
			dbIsolationLevel = getValue("DB_ISOLATION_LEVEL");//for some dbs, we may not have this property, if we don't have this property, set db default isolation level to null
		} catch (Exception e) {
			dbIsolationLevel = null;
		}
		try {
			dbTransIsolationLevel = getValue("DB_TRANS_ISOLATION_LEVEL");//for some dbs, we may not have this property, if we don't have this property, set db transaction default isolation level to null
		} catch (Exception e) {
			dbTransIsolationLevel = null;
		}
		try {
			dbActions = getValue("DB_ACTIONS");//for some dbs, we may not have this property, if we don't have this property, set db actions to null
		} catch (Exception e) {
			dbActions = null;
		}
		// A TTL of 0 is the fallback when the key is missing or is not a number.
		try {
			checkPermissionsCacheTTLSeconds = Integer.parseInt(getValue("CHECK_PERMISSIONS_CACHE_TTL_SECONDS"));
		} catch (Exception e) {
			checkPermissionsCacheTTLSeconds = 0;
		}
		// Throwable is caught so that a single malformed id, for example "5, x", leaves the whole
		// set null rather than half filled. Null, not an empty set, means no caching by type.
		try {
			cachePermissionsChecksForScoTypes = java.util.Arrays.asList(getValue("CACHE_PERMISSIONS_CHECKS_FOR_SCO_TYPES").split(","))
					.stream().map((s) -> Long.parseLong(s.trim())).collect(Collectors.toCollection(HashSet::new));
			logger.info("Caching permissions checks for sco types: " + cachePermissionsChecksForScoTypes);
		} catch (Throwable t) {
			cachePermissionsChecksForScoTypes = null;
		}
		try {
			scoTypeCacheTTLSeconds = Integer.parseInt(getValue("SCO_TYPE_CACHE_TTL_SECONDS"));
		} catch (Exception e) {
			scoTypeCacheTTLSeconds = 0;
		}
		enablePermissionsCacheing = getBoolean("ENABLE_PERMISSIONS_CACHEING", false);

		// The URLs are read raw, without the processing getValue applies, so characters inside the
		// JDBC URL reach the driver unchanged.
		dbUrl = getRawValue("DB_URL");
		dbSystemUrl = getRawValue("DB_SYSTEM_URL");
		dbReportUrl = getRawValue("DB_REPORT_URL");
		dbBulkReportUrl = getRawValue("DB_BULK_REPORT_URL");
		dbWarehouseUrl = getRawValue("DB_WAREHOUSE_URL");
		dbUrlConnectionRetryCount = Integer.parseInt(getValue("DB_URL_CONNECTION_RETRY_COUNT", "0"));
		dbUrlConnectionRetryDelay = Integer.parseInt(getValue("DB_URL_CONNECTION_RETRY_DELAY", "0"));
		// Both values at 0 means neither was configured: for example, missing keys give 5 retries
		// with a delay of 1. Setting only one of them keeps the other at 0.
		if ((dbUrlConnectionRetryCount == 0) && (dbUrlConnectionRetryDelay == 0)) {
			// Set only on this path, so it records that the defaults were applied rather than
			// chosen.
			dbUseDefaultRetrySettings = true;
			dbUrlConnectionRetryCount = 5;
			dbUrlConnectionRetryDelay = 1;
		}
		reportingFeatureDisabled = getRawValue("REPORTING_FEATURE_DISABLED");
		reportManagerUsePreparedStatements = getBoolean("REPORT_MANAGER_USE_PREPARED_STATEMENTS", true);
		contentHandlerUseHttpServletResponseWriterOnly = getBoolean("CONTENT_HANDLER_USE_HTTPSERVLETRESPONSEWRITER", false);
		dbLogAllQueries = getBoolean("DB_LOG_ALL_QUERIES");
		dbStatsIO = getBoolean("DB_STATS_IO");
		httpTrace = getBoolean("HTTP_TRACE");
		actionsTrace = getBoolean("ACTIONS_TRACE", false);
		actionsTraceDev = getBoolean("ACTIONS_TRACE_DEV", false);
		debugLogTraining = getBoolean("DEBUG_LOG_TRAINING");
		csrfTrace = getBoolean("CSRF_TRACE", false);
		//setup the content path and its required sub directories
		contentPath = createPath("CONTENT_PATH");
		shellCommandsValidation = getBoolean("SHELL_COMMANDS_VALIDATION", true);
		// This is the size of the whole disk holding contentPath, not the space used by the
		// content.
		contentSize = new File(contentPath).getTotalSpace();	//total size of the disk holding the content path

		File contentTempFile = new File(contentPath, "temp");
		// The return value of mkdir is ignored: it is false both when the folder already exists
		// and when it cannot be made.
		contentTempFile.mkdir();
		contentTempPath = contentTempFile.toString();

		File contentRecBackupsFile = new File(contentPath, "recBackups");
		contentRecBackupsFile.mkdir();
		contentRecBackupsPath = contentRecBackupsFile.toString();

		//setup default temp directory (java.io.tmpdir)
		defaultTempPath = System.getProperty("java.io.tmpdir");
		// java.io.tmpdir can be null, in which case deleteDefaultTempFiles stays at its previous
		// value.
		if (null != defaultTempPath) {
			// Temp files are only deleted when java.io.tmpdir lies inside the base or content paths.
			if (ConfigProperty.inBasePath(defaultTempPath) || ConfigProperty.inContentPath(defaultTempPath)) {
				deleteDefaultTempFiles = true;
			} else {
				logger.info("Temp files will not be deleted: java.io.tmpdir is outside of the content paths controlled by CPS");
			}
			// Normalized only after the containment checks, which run on the raw property value.
			defaultTempPath = getAbsolutePath(defaultTempPath, true);
		}
		
		enableSendResultMeetingTest = getBoolean("ENABLE_CONNECT_TEST_SEND_RESULT", true);
		
		//treat the executable file types as invalid content types
		String executableFileTypesValue = getValueNoCheck("EXECUTABLE_FILE_TYPES");
		// The executable list is loaded first so CONTENT_INVALID_TYPES can be merged into it below
		// without adding duplicates.
		if(executableFileTypesValue != null){
			// Entries are lowercased here, so any comparison against this list has to lowercase
			// the file type too.
			java.util.StringTokenizer exeFileTypesTokenizer = new java.util.StringTokenizer(executableFileTypesValue.toLowerCase(), ",");
			// A value made only of commas gives no tokens and leaves contentInvalidTypes null.
			if(exeFileTypesTokenizer.countTokens() > 0){
				contentInvalidTypes = new java.util.LinkedList<String>();
				//If the value is only "*", instead of having all the file types, simply have invalidfiletypes to remain empty.
				if(!(exeFileTypesTokenizer.countTokens()==1 && executableFileTypesValue.trim().equals("*"))){
					while(exeFileTypesTokenizer.hasMoreElements()){
						contentInvalidTypes.add(exeFileTypesTokenizer.nextToken());
					}
				}
			}
		}
		
		//add any other file types as invalid types, if mentioned in CONTENT_INVALID_TYPES.
		String contentInvalidTypesValue = getValueNoCheck("CONTENT_INVALID_TYPES");
		if(contentInvalidTypesValue != null){
			java.util.StringTokenizer contentInvalidTypesTokenizer = new java.util.StringTokenizer(contentInvalidTypesValue.toLowerCase(), ",");
			if(contentInvalidTypesTokenizer.countTokens() > 0){
				// Created here only if the executable list produced no tokens.
				if(contentInvalidTypes == null){
					contentInvalidTypes = new java.util.LinkedList<String>();
				}
				while(contentInvalidTypesTokenizer.hasMoreElements()){
					String nextToken = contentInvalidTypesTokenizer.nextToken();
					//if the executable file token is already present in the invalid content type, don't add it. Ignore that
					if(!contentInvalidTypes.contains(nextToken)){
						contentInvalidTypes.add(nextToken);
					}
				}
			}
		}
		stripAlternateDataStreams = getBoolean("STRIP_ALTERNATE_DATA_STREAMS", true);
		contentSupportedInHtml5 = getValueNoCheck("CONTENT_SUPPORTED_IN_HTML5");
		
		contentLiveMeetingPath = contentPath + java.io.File.separator + "meeting";
		tempEmailTemplatePath = contentTempPath + java.io.File.separator + "email_templates";

		// Shared storage initialization
		String sharedPath = getValueNoCheck("SHARED_STORAGE");
		// SHARED_STORAGE takes precedence, and an empty value counts the same as a missing one
		// before falling back to BACKUP_PATH.
		if (sharedPath == null || sharedPath.isEmpty())
			sharedPath = getValueNoCheck("BACKUP_PATH"); //old config name used to be backup path.
		if (sharedPath != null && !sharedPath.isEmpty()) {
			logger.info("ConfigProperty " + "SHARED_STORAGE" + "=" + sharedPath);
			boolean archive = getBoolean("SHARED_STORAGE_ARCHIVE", true);
			// fullDeploy is the inverse of what validateOrInit returns, so a shared store that
			// validates turns full deployment off.
			fullDeploy = !BackupManager.validateOrInit(contentPath, sharedPath, true, archive);
		} else { //no shared dir
			logger.info("ConfigProperty No shared storage configured.");
			// Without shared storage every node must deploy its content itself.
			fullDeploy = true;
		}
		
		backupContentMigrationMode = getBoolean("BACKUP_CONTENT_MIGRATION_MODE", false);
		
		// EXTERNAL_USER_PASSWORD_CHANGE property is set to default true in case value not available in config file.
		try {
			externalUserPasswordChange = getBoolean("EXTERNAL_USER_PASSWORD_CHANGE");
		} catch (Exception e) {
			externalUserPasswordChange = true;
		}
		showFullNavigation = getBoolean("SHOW_FULL_NAVIGATION", false);
		
		appContentPath = getPath("APP_CONTENT_PATH");
		
		cacheXSL = getBoolean("CACHE_XSL");
		
		try {
			// Any value starting with "y" or "t" ("yes", "true") means a cache of 100000 entries.
			// Any other text must be a number, and text that is not a number falls back to 0. A
			// missing key is not a NumberFormatException and aborts the load.
			String value = getValue("CACHE_MAP").toLowerCase().trim();
			if (value.startsWith("y") || value.startsWith("t")) {
				cacheMap = 100000;
			} else {
				cacheMap = Long.parseLong(value);
			}
		} catch (NumberFormatException e) {
			cacheMap = 0;
		}
		
		cacheFetch = getBoolean("CACHE_FETCHES", false);
		// Names are uppercased and split on commas with surrounding spaces, so " pps_scos ,
		// pps_accounts" gives {PPS_SCOS, PPS_ACCOUNTS}.
		String commaSeparatedCacheableTables = getValue("CACHEABLE_TABLE_NAMES", "PPS_ACCOUNTS,PPS_ACL_FIELDS,PPS_ACL_PREFERENCES,PPS_ENUM_TIME_ZONES,PPS_ENUM_ZONES,PPS_PRINCIPALS,PPS_SCOS");
		cacheableTableNames = java.util.stream.Stream.of(commaSeparatedCacheableTables.trim().toUpperCase().split("\\s*,\\s*"))
				.collect(Collectors.toCollection(HashSet::new));
		
		try {
			disableClientCache = getBoolean("DISABLE_CLIENT_CACHE");
		} catch (Exception e) {
			disableClientCache = false;
		}
		
		try {
			enableXFrameOptions = getBoolean("ENABLE_X_FRAME_OPTIONS");
		} catch (Exception e) {
			enableXFrameOptions = true; //Default value is true if the property does not exist
		}

		try {
			forceXFrameOptions = getBoolean("FORCE_X_FRAME_OPTIONS");
		} catch (Exception e) {
			forceXFrameOptions = false; //Default value is false if the property does not exist
		}

		try {
			enableXFrameOptionsCQ = getBoolean("ENABLE_X_FRAMES_OPTIONS_CQ");
		} catch (Exception e) {
			enableXFrameOptionsCQ = true; //Default value is true if the property does not exist
		}
						
		enableXSSProtection = getBoolean("ENABLE_XSS_PROTECTION", true);
		enableXContentNosniff = getBoolean("ENABLE_X_CONTENT_NOSNIFF", true);
		enableHSTS = getBoolean("ENABLE_HSTS", true);
		enableNoIndexTag = getBoolean("ENABLE_NOINDEX_TAG", true);

		isDomainRestrictedLogin = getBoolean("DOMAIN_RESTRICTED_LOGIN", true);
		// A hosted install, meaning IS_ENTERPRISE is false, cannot turn domain restriction off;
		// the setting is forced back on with a warning.
		if(!isDomainRestrictedLogin && !getBoolean("IS_ENTERPRISE", true)) {
			isDomainRestrictedLogin = true;
			logger.warn(ConfigProperty.class.getSimpleName() + " DOMAIN_RESTRICTED_LOGIN=false is not supported on hosted. Using DOMAIN_RESTRICTED_LOGIN=true instead.");
		}
		logger.info("Domain restricted login is now: " + (isDomainRestrictedLogin ? "active" : "inactive"));
		// Session restriction defaults to the final login restriction value, so it must be read
		// after the override above.
		isDomainRestrictedLoginSessions = getBoolean("DOMAIN_RESTRICTED_LOGIN_SESSIONS", isDomainRestrictedLogin);
		logger.info("Domain restricted user sessions are now: " + (isDomainRestrictedLoginSessions ? "active" : "inactive"));
		allowSessionFromTicket = getBoolean("ALLOW_SESSION_FROM_TICKET", false);
		restrictTicketByURI = getBoolean("RESTRICT_TICKET_BY_URI", true);
		useOneTimeTokensForRTMPConnection = getBoolean("USE_ONE_TIME_TOKEN_FOR_RTMP_CONNECTION", true);
		useIncreasedCurrentTimeForValidity = getBoolean("USE_INCREASED_CURRENT_TIME_FOR_VALIDITY", true);
		useGuestTicketForSessionValidation = getBoolean("USE_GUEST_TICKET_FOR_SESSION_VALIDATION", false);
		
		//set the secure-host properties.
		adminHost = getValue("ADMIN_HOST").toLowerCase();
		
		//define the helpmap host
		helpHost = getValue("HELP_HOST");
		legacyHelpHost = getValue("LEGACY_HELP_HOST");

		// secureHost takes the raw lowercased host. adminHost itself is only passed through
		// fixHost later, so the two can differ.
		secureHost = adminHost;
		
		// Connect Help Map URL
		connectHelpmapUse = getBoolean("CONNECT_HELPMAP_USE", true);
		// "[LOC]" is left in the URL as a placeholder for the locale.
		connectHelpmapURL = getValue("CONNECT_HELPMAP_URL", String.format("https://help.vendor.example/%s/meetings/using/helpmap.txt", "[LOC]"));
		connectHelpmapSyncLifespan = getInteger("CONNECT_HELPMAP_SYNC_LIFESPAN", 7);
		// -1 is passed through unchanged; its meaning is decided by whoever reads it.
		helpmapSynchronizerSleepLength = getInteger("HELPMAP_SYNCHRONIZER_SLEEP_LENGTH", -1);
		

		csvSanitisationPrefix = getValue("CSV_SANITISATION_PREFIX");
		// Only a prefix of 0 or 1 character is kept; anything longer becomes a single space.
		if (csvSanitisationPrefix.length() > 1) {
			csvSanitisationPrefix = " ";
		}
		
		eventEmailActionConcurrencyCheck = getBoolean("EVENT_EMAIL_ACTION_CONCURRENCY_CHECK", true);
		publishEmailScoId = getBoolean("PUBLISH_EMAIL_SCO_ID", true);
		handleOldLuceneIndexes = getValue("HANDLE_OLD_LUCENE_INDEXES", "rename");
		// Only disable, delete and purge are accepted (in any case); anything else, including
		// typos, becomes rename.
		if (!handleOldLuceneIndexes.equalsIgnoreCase("disable") && !handleOldLuceneIndexes.equalsIgnoreCase("delete")&& !handleOldLuceneIndexes.equalsIgnoreCase("purge")) {
			handleOldLuceneIndexes = "rename";
		}
		
		siteCatalystRegion = getValue("SITECATALYST_REGION", "");
		
		// Only the exact, case-sensitive value "EUROPE" selects the EMEA keys; every other value,
		// including empty, uses the NA keys.
		if (siteCatalystRegion.equals("EUROPE")) {

			//Site Catalyst Settings
			defaultCompanyName = getValue("SITECATALYST_COMPANY_NAME_EMEA", "");
			// The user name is stored as "user:company", so an empty company still leaves a
			// trailing colon.
			defaultUserName = getValue("SITECATALYST_USER_NAME_EMEA", "") + ":" + defaultCompanyName;
			defaultVisitorNamespace = getValue("SITECATALYST_VISITOR_NAMESPACE_EMEA", "");
			defaultTrackingServer = getValue("SITECATALYST_TRACKING_SERVER_EMEA", "");
			defaultEndPoint = getValue("SITECATALYST_ENDPOINT_EMEA", "");
			defaultSiteCatalystSharedSecret = getPlainOrEncryptedValue("SITECATALYST_SHAREDSECRET_EMEA");

			//Internal Analytics Tracking settings.
			internalAnalyticsReportSuiteName = getValue("INTERNAL_ANALYTICS_REPORT_SUITE_EMEA", "");
			internalAnalyticsReportVisitorNamespace = getValue("INTERNAL_ANALYTICS_VISITOR_NAMESPACE_EMEA", "");
			internalAnalyticsTrackingServer = getValue("INTERNAL_ANALYTICS_TRACKING_SERVER_EMEA", "");
			internalAnalyticsTrackingServerSecure = getValue("INTERNAL_ANALYTICS_TRACKING_SERVER_SECURE_EMEA", "");

		} else {
			//Site Catalyst Settings
			defaultCompanyName = getValue("SITECATALYST_COMPANY_NAME_NA", "");
			defaultUserName = getValue("SITECATALYST_USER_NAME_NA", "") + ":" + defaultCompanyName;
			defaultVisitorNamespace = getValue("SITECATALYST_VISITOR_NAMESPACE_NA", "");
			defaultTrackingServer = getValue("SITECATALYST_TRACKING_SERVER_NA", "");
			defaultEndPoint = getValue("SITECATALYST_ENDPOINT_NA", "");
			defaultSiteCatalystSharedSecret = getPlainOrEncryptedValue("SITECATALYST_SHAREDSECRET_NA");
			
			//Internal Analytics Tracking settings.
			internalAnalyticsReportSuiteName = getValue("INTERNAL_ANALYTICS_REPORT_SUITE_NA", "");
			internalAnalyticsReportVisitorNamespace = getValue("INTERNAL_ANALYTICS_VISITOR_NAMESPACE_NA", "");
			internalAnalyticsTrackingServer = getValue("INTERNAL_ANALYTICS_TRACKING_SERVER_NA", "");
			internalAnalyticsTrackingServerSecure = getValue("INTERNAL_ANALYTICS_TRACKING_SERVER_SECURE_NA", "");
		}
		
		allowInternalTracking = getBoolean("INTERNAL_ANALYTICS_TRACKING_ENABLED", false);
		internalTrackingUseSsl = getBoolean("INTERNAL_ANALYTICS_USE_SSL", true);
		
		adminProtocol = getValue("ADMIN_PROTOCOL");
		boolean sslAvailable = adminProtocol.equalsIgnoreCase("https://");
		sslOnly = getValue("SSL_ONLY").toLowerCase();
		// Inconsistent SSL settings are only logged; startup continues.
		if(sslOnly.equals("yes") && !sslAvailable) {
			logger.warn("Inconsistent configuration: SSL_ONLY is enabled, but the ADMIN_PROTOCOL is not HTTPS");
		}
		sslOnlyApp = getBoolean("SSL_ONLY_APPSERVER", false);
		secureContentLogin = getBoolean("SECURE_CONTENT_LOGIN", false);
		if(secureContentLogin && !sslAvailable) {
			logger.warn("Inconsistent configuration: SECURE_CONTENT_LOGIN is enabled, but the ADMIN_PROTOCOL is not HTTPS");
		}
		secureScoURL = getBoolean("SECURE_SCO_URL", true);
		scoURLBaseLength = getInteger("SCO_URL_BASE_LENGTH", 11);
		enhancedSecurityDefault = getBoolean("ENHANCED_SECURITY_DEFAULT", false);
		// A new list on every call, so a reload does not add the same ports twice.
		httpHostHeaderIgnoredPorts = new ArrayList<Integer>();
		String[] httpHostHeaderIgnoredPortsValues = getValue("HTTP_HOST_HEADER_IGNORED_PORTS", "80,443").split(",");
		for(String portValue:httpHostHeaderIgnoredPortsValues) {
			portValue = portValue.trim();
			// Empty entries such as the one in "80,,443" are skipped. A non-numeric entry is
			// logged and dropped, and the other ports are kept.
			if(!portValue.isEmpty()) {
				try {
					int port = Integer.parseInt(portValue);
					httpHostHeaderIgnoredPorts.add(port);
				}
				catch(NumberFormatException ex) {
					logger.error("Config Property HTTP_HOST_HEADER_IGNORED_PORTS includes invalid values!");
				}
			}
		}

		analyticsApiVersion = getValue("ANALYTICS_API_VERSION");

		// Custom headers are parsed only for API version 1.3; for other versions the map keeps its
		// old value, which may be null.
		if (analyticsApiVersion.equals("1.3")) {
			try {
				String customAnalyticsHeader = getValue("CUSTOM_ANALYTICS_HEADER");
				customAnalyticsHeaders = new HashMap<>();
				// "=" and ";" both split, giving name, value, name, value... For example "a=1;b=2"
				// gives {a=1, b=2}. Any error in this block leaves an empty map.
				String[] headerValues = customAnalyticsHeader.split("[=;]", -1);
				for (int i = 0; i < headerValues.length; i++) {
					// ++i inside the call reads the value and makes the loop step two entries per
					// pass.
					customAnalyticsHeaders.put(headerValues[i], headerValues[++i]);
				}
			} catch (Exception e) {
				customAnalyticsHeaders = new HashMap<>();
			}
		}
		
		postRestrictedFeatures = getBoolean("POST_RESTRICTED_FEATURES", true);
		
		// RESTRICT_UPDATE_API_METHODS defaults to true
		restrictUpdateApiMethods = getBoolean("RESTRICT_UPDATE_API_METHODS", true);
		
		// CSRF token protection flag is enabled by default
		csrfTokenProtection = getBoolean("CSRF_PROTECTION", true);
		csrfTokenOnRedirect = getBoolean("CSRF_TOKEN_ON_REDIRECT", false);
		// Does the CSRF help page offer the choice to remove some pages from the list?
		showCsrfApiView = getBoolean("CSRF_API_SHOW", true);
		csrfExemptionAutogenerateCount = getInteger("CSRF_EXEMPTION_AUTO_COUNT", 3);
		//Flag to end wake up session
		endWakeupSession = getBoolean("END_WAKEUP_SESSION", false);
		
		//set the parser related properties right.
		sax2Parser = getValue("SAX2_PARSER");
		sax1Parser = getValue("SAX1_PARSER");
		// fall back to the SAX2 parser when no SAX1 parser is set
		if (null == sax1Parser || 0 == sax1Parser.length())
			sax1Parser = sax2Parser;
		// These system properties are global to the JVM and change which parser the SAX factories
		// create.
		System.setProperty("org.xml.sax.driver", sax2Parser);	//correctly set the SAX2 parser
		System.setProperty("org.xml.sax.parser", sax1Parser);	//correctly set the SAX1 parser

		hostName = fixHost("");

		String lowerHostname = hostName.toLowerCase();
		// The external name comes from an entry keyed "host." plus the lowercased local host name,
		// and is null when there is none.
		externalhostName = getPropertyMap().containsKey("host." + lowerHostname) ? (String)getPropertyMap().get("host." + lowerHostname) :  null;

		httpPort = Integer.parseInt(getValue("HTTP_PORT"));
		httpsPort = Integer.parseInt(getValue("HTTPS_PORT"));
		consolePort = Integer.parseInt(getValue("CONSOLE_PORT"));
		String value = getValueNoCheck("CLUSTER_PORT");
		// A blank CLUSTER_PORT falls back to the HTTP port.
		if ((value != null) && (value.trim().length() != 0))
			clusterPort = Integer.parseInt(value);
		else
			clusterPort = httpPort;

		dbPoolStatementLimit = Integer.parseInt(getValue("DB_POOL_STATEMENT_LIMIT"));
		dbPingTimeout = Integer.parseInt(getValue("DB_PING_TIMEOUT", "0"));
		dbLoginTimeout = Integer.parseInt(getValue("DB_LOGIN_TIMEOUT", "15"));
		dbMaxConnectionRetryCount = Integer.parseInt(getValue("DB_MAX_CONNECTION_RETRY_COUNT", "3"));
		dbNetworkTimeout = Integer.parseInt(getValue("DB_NETWORK_TIMEOUT", "30"));
		dbNetworkTimeoutSystem = Integer.parseInt(getValue("DB_NETWORK_TIMEOUT_SYSTEM", "30"));
		dbNetworkTimeoutReport = Integer.parseInt(getValue("DB_NETWORK_TIMEOUT_REPORT", "120"));
		dbNetworkTimeoutBulk = Integer.parseInt(getValue("DB_NETWORK_TIMEOUT_BULK", "120"));
		dbNetworkTimeoutDw = Integer.parseInt(getValue("DB_NETWORK_TIMEOUT_DW", "120"));
		dbLockTimeout = Integer.parseInt(getValue("DB_LOCK_TIMEOUT"));
		dbTransMaxUpdates = Integer.parseInt(getValue("DB_TRANS_MAX_UPDATES"));
		dbLogTransUpdateCount = getBoolean("DB_LOG_TRANS_UPDATE_COUNT", false);
		dbMaxRows = Integer.parseInt(getValue("DB_MAX_ROWS"));
		dbBatchSize = Integer.parseInt(getValue("DB_BATCH_SIZE"));
		try {
			dbMaxRowsUnlimitedRatio = Integer.parseInt(getValue("DB_MAX_ROWS_UNLIMITED_RATIO"));
		} catch (Exception e) {
			dbMaxRowsUnlimitedRatio = 50;
		}
		dbUseSqlPaginationMode = getBoolean("USE_SQL_PAGINATION_MODE", true);
		dbSqlOptions = getValue("DB_SQL_OPTIONS", " OPTION(RECOMPILE, MAXDOP 4)");
		// Forced to start with exactly one space so it can be appended directly after SQL text.
		dbSqlOptions = " " + dbSqlOptions.trim();
		
		// Normalized only here, after secureHost was copied at line 424 and before the cloud
		// storage URLs are built.
		adminHost = fixHost(adminHost);
		
		domainCookie = getValue("DOMAIN_COOKIE");
		// Takes the major number from the server info, for example "Apache Tomcat/9.0.50" gives 9.
		Integer majorTomcatVersion = Integer.parseInt(tomcatVersion.replace("Apache Tomcat/", "").split("\\.")[0]);
		// From major version 9 on, a leading dot is removed: ".example.com" becomes "example.com".
		domainCookie = (domainCookie.startsWith(".")) && (majorTomcatVersion >= 9) ? domainCookie.substring(1) : domainCookie;
		useAccountDomainCookie = getBoolean("USE_ACCOUNT_DOMAIN_COOKIE", false);
		// Account domain cookies are refused when IS_ENTERPRISE is true; note the default of false
		// here, unlike the true used at line 404.
		if(useAccountDomainCookie && getBoolean("IS_ENTERPRISE", false)) {
			useAccountDomainCookie = false;
			logger.warn(ConfigProperty.class.getSimpleName() + " USE_ACCOUNT_DOMAIN_COOKIE=true is only supported for hosted. Using USE_ACCOUNT_DOMAIN_COOKIE=false instead.");
		}
		logger.info("Account domain cookies are now: " + (useAccountDomainCookie ? "active" : "inactive"));
		legacyCookieName = getValue("LEGACY_COOKIE_NAME");
		
		smtpHosts = getValue("SMTP_HOST");
		//this value can be null as well, that's why we need to use getValueNoCheck.
		smtpUsername = getValueNoCheck("SMTP_USER");
		smtpPassword = getPlainOrEncryptedValue("SMTP_PASSWORD");
		smtpConnectionTimeout = getValue("SMTP_CONN_TIMEOUT", "10000");
		smtpIOTimeout = getValue("SMTP_IO_TIMEOUT", "10000");
		smtpStartTLSEnabled = getBoolean("SMTP_START_TLS_ENABLED", false);
		
		mailSenderBatchInterval = getInteger("MAIL_SENDER_BATCH_INTERVAL", 30000);
		// The batch interval must exceed the connect timeout by at least 10 s. For example, a
		// 10000 ms timeout forces an interval of at least 20000 ms. A timeout that is not a number
		// aborts the load.
		if(mailSenderBatchInterval < Integer.valueOf(smtpConnectionTimeout)+10000) {
			mailSenderBatchInterval = Integer.valueOf(smtpConnectionTimeout)+10000;
		}
		isMailSender = getBoolean("IS_MAIL_SENDER", false);

		setActionInProgressStatusOnInterval = getBoolean("SET_ACTION_IN_PROGRESS_STATUS_ON_INTERVAL", true);
		
		debugLogPpsActions = getBoolean("DEBUG_LOG_PPS_ACTIONS", false);
		legacyScoAttendanceAlgorithm = getBoolean("LEGACY_SCO_ATTENDANCE_ALGORITHM", false);
		
		systemEmail = getValue("SYSTEM_EMAIL");
		try {
			doNotReplyEmail = getValue("DO_NOT_REPLY_EMAIL");
		} catch (Exception e) {
			doNotReplyEmail = "Do-Not-Reply@meetings.example";
		}
		try {
			smtpFromEmail = getValue("SMTP_FROM_EMAIL");
		} catch (Exception e) {
			smtpFromEmail = systemEmail;
		}

		// A key that is present but empty also falls back to the system address.
		if (smtpFromEmail.isEmpty()) {
			smtpFromEmail = systemEmail;
		}

		try {
			enableEmailSpoofCheck = getBoolean("ENABLE_EMAIL_SPOOF_CHECK");
		} catch (Exception e) {
			enableEmailSpoofCheck = false; //Default is false if the entry does not exist
		}
		
		vitacToken = getValue("VITAC_TOKEN", "");
		vitacNewSpeakerChevron = getValue("VITAC_NEW_SPEAKER_CHEVRON", ">>");
		vitacNewStoryChevron = getValue("VITAC_NEW_STORY_CHEVRON", ">>>");

		try {
			String commaSeparatedTypes = getValue("EXEMPT_ACCOUNT_TYPES", "active");
			// Types are uppercased, so "all" and "none" are matched ignoring case. Either one
			// replaces the whole list with a single lowercase marker.
			exemptAccountTypes = commaSeparatedTypes.trim().toUpperCase().split("\\s*,\\s*");
			if (java.util.Arrays.stream(exemptAccountTypes).anyMatch(type -> "all".equalsIgnoreCase(type))) {
				exemptAccountTypes = new String[] { "all" };
			} else if (java.util.Arrays.stream(exemptAccountTypes).anyMatch(type -> "none".equalsIgnoreCase(type))) {
				exemptAccountTypes = new String[] { "none" };
			}
		} catch (Exception e) {
			// Reached only if the value cannot be read or split; "active" is then the only exempt
			// type.
			exemptAccountTypes = new String[] { "active" };// default
		}
		maxBotsEmailRecipientCount = getInteger("MAX_BOTS_EMAIL_RECIPIENT_COUNT", 100);
		botsEmailRecipientMultiplier = Double.parseDouble(getValue("BOTS_EMAIL_RECIPIENT_MULTIPLIER", "2.5"));		
		maxTrialsEmailRecipientCount = getInteger("MAX_TRIALS_EMAIL_RECIPIENT_COUNT", 250);
		maxGeneralEmailRecipientCount = getInteger("MAX_GENERAL_EMAIL_RECIPIENT_COUNT", 5000);
		maxTrialsConcurrentEventCount = getInteger("MAX_TRIALS_CONCURRENT_EVENT_COUNT", 5);
		maxBotsConcurrentEventCount = getInteger("MAX_BOTS_CONCURRENT_EVENT_COUNT", 25);
		
		enableTrialAEMTemplateLinks =  getBoolean("ALLOW_TRIALS_TEMPLATE_LINKS", false);
		enableBotsAEMTemplateLinks = getBoolean("ALLOW_BOTS_TEMPLATE_LINKS", false);
		
		String thresholdDateStr;
		if (exemptAccountTypes[0] == "all") {
			thresholdDateStr = "2031-01-01T00:00:00.000";
		} else {
			try {
				thresholdDateStr = getValue("EMAIL_LINK_CHECK_START_DATE");
				if (StringUtils.isBlank(thresholdDateStr)) {// default
					thresholdDateStr = "2021-01-01T00:00:00.000";
				}
			} catch (Exception e) {// default
				thresholdDateStr = "2021-01-01T00:00:00.000";
			}
		}
		try {
			// The date is read as GMT. A value that will not parse is logged and replaced with the
			// default date.
			emailLinkCheckStartDate = Row.toDate(thresholdDateStr, TimeZone.getTimeZone("GMT"));// 2021-01-01T00:00:00.000 default
		} catch (Exception e) {
			logger.error("Error in parsing date in EMAIL_LINK_CHECK_START_DATE: " + thresholdDateStr + ", error: " + e.getMessage() + ", using the default");
			emailLinkCheckStartDate = Row.toDate("2021-01-01T00:00:00.000", TimeZone.getTimeZone("GMT"));
		}

		try {
			emailLinkDefaultList = getValue("EMAIL_LINK_DEFAULTLIST");
		} catch (Exception e) {
			emailLinkDefaultList = "vendor.example,meetings.example";
		}
		// Check if email invite embedded links should be scanned for domain validation and malicious content blocking.
		// If the property is not defined, we want to default to true.
		checkEmailInviteEmbeddedLinks = getBoolean("CHECK_EMAIL_INVITE_EMBEDDED_LINKS", true);
		
		useVtimezoneInICal = getBoolean("USE_VTIMEZONE_IN_ICAL", true);
		dbUseStoredProcedures = getBoolean("DB_USE_STORED_PROCEDURES", false);
		enablePodUpload = getValue("ENABLE_POD_UPLOAD");
		enableMonitoring = getBoolean("ENABLE_MONITORING", false);
		
		//Telephony Health Check Config
		enableTelephonyHealthCheckLogs = getBoolean("ENABLE_TELEPHONY_HEALTH_CHECK_LOGS", false);
		useInternalNamesForTelephony = getBoolean("USE_INTERNAL_NAMES_FOR_TELEPHONY_COMMUNICATION", false);
		useInternalNamesForFmg = getBoolean("USE_INTERNAL_NAMES_FOR_FMG_COMMUNICATION", false);
		
		// Whether to verify the model classes for missing properties upon clusterboot
		verifyModelClasses = getBoolean("VERIFY_MODEL_CLASSES", false);
		// FMG health check logs
		enableFmgHealthCheckLogs = getBoolean("ENABLE_FMG_HEALTH_CHECK_LOGS", false);
		
		//get the bots URL for supplying it to the ui.
		botsURL = getValue("BOTS_URL");
		
		try {
			oemForwardHost = getValue("OEM_FORWARD_HOST");
		} catch (Exception e) {
			oemForwardHost = null;
		}
		String oemSSLMode;
		try {
			oemSSLMode = getValue("OEM_SSL_MODE").toLowerCase();
		} catch (Exception e) {
			oemSSLMode = "none";
		}
		// Only the first letter matters: b = both, m = meetings only, w = web only, and anything
		// else (including "none") = neither.
		if (oemSSLMode.startsWith("b")) {
			oemSSLWeb = true;
			oemSSLMeetings = true;
		} else if (oemSSLMode.startsWith("m")) {
			oemSSLMeetings = true;
			oemSSLWeb = false;
		} else if (oemSSLMode.startsWith("w")) {
			oemSSLMeetings = false;
			oemSSLWeb = true;
		} else {
			oemSSLWeb = false;
			oemSSLMeetings = false;
		}
				
		disableFCS = getBoolean("DISABLE_FCS");
		
		// The RTMP settings are required only when FCS is enabled; otherwise these fields keep
		// their previous values.
		if (!disableFCS) {
			// RTMP and RTMPS paths
			rtmpSequence = getValue("RTMP_SEQUENCE");
			rtmpsSequence = getValue("RTMPS_SEQUENCE");	
			// Backward compatibility
			if (oemSSLMeetings) {
				String rtmpsSequence;
				try {
					rtmpsSequence = getValue("RTMPS_SEQUENCE");
				} catch (Exception e) {
					rtmpsSequence = rtmpSequence;
				}
				rtmpSequence = rtmpsSequence;
			}
		}
		String rtmpFunctionTimeOutStr = getValueNoCheck("RTMP_FUNCTION_TIMEOUT");
		// Absent means 10000; a value that is present but not a number aborts the load.
		rtmpFunctionTimeOut = (rtmpFunctionTimeOutStr == null) ? 10000 : Long.parseLong(rtmpFunctionTimeOutStr);
				
		// timeout used for run Long (addRecordingMarkers) function at FMS.
		String rtmpLongFunctionTimeOutStr = getValueNoCheck("RTMP_LONG_FUNCTION_TIMEOUT");
		rtmpLongFunctionTimeOut = (rtmpLongFunctionTimeOutStr == null) ? 30000 : Long.parseLong(rtmpLongFunctionTimeOutStr);
		
		// We will use FMS service timeout when running FMS service functions, so setup this config timeout here.
		String fmsServiceTimeOutStr = getValueNoCheck("FMS_SERVICE_TIMEOUT");
		fmsServiceTimeOut = (fmsServiceTimeOutStr == null) ? 120000 : Long.parseLong(fmsServiceTimeOutStr);

		// Setup ACTS configuration for Meeting Health-Checks
		String actsServiceTimeOutStr = getValueNoCheck("ACTS_SERVICE_TIMEOUT");
		actsServiceTimeOutForHealthCheckFailure = (actsServiceTimeOutStr == null) ? 120000 : Long.parseLong(actsServiceTimeOutStr);
		fmsLocalEdgeWithProxy = getBoolean("FMS_LOCAL_EDGE_WITH_PROXY", false);
		meetingPersistance = getBoolean("MEETING_PERSISTANCE", true);


		//setup defaults for a few properties.
		bcc_email = getValue("BCC_EMAIL");
		support_email = getValue("SUPPORT_EMAIL");
		testMovieEmail = getValue("TEST_MOVIE_EMAIL");
		
		skipIcalDomains = getValueNoCheck("SKIP_ICAL_DOMAINS");
		
		//get the FMG zone value
		fmgZone = Long.parseLong(getValue("FMG_ZONE"));
		//get the Telephony Service Zone Value
		telephonyServiceZone = Long.parseLong(getValue("TELEPHONY_SERVICE_ZONE"));
		
		app_server_pooling = getBoolean("APP_SERVER_POOLING", false);
		isBetaClient = getBoolean("BETA_CLIENT", false);
	
		// With no hostId the status stays empty, which never equals STATUS_TEST, so testServer is
		// false.
		String hostStatus = "";
		if (hostId != null){
			hostStatus = Scheduler.getHostInfo(String.valueOf(hostId.getDatabaseId()),Host.STATUS);
		}
		if (Host.STATUS_TEST.equals(hostStatus)){
			propertyMap.put("BUILDER_ZONE" , String.valueOf(builderZone));
			testServer = true;
		}else{
			testServer = false;
		}
		
		try {
			builderZone = Long.parseLong(getValue("BUILDER_ZONE"));
		} catch (Exception e){			
			// Falls back to the last byte of the local address. Java bytes are signed, so
			// addresses ending above 127 give a negative zone.
			long defaultZone = java.net.InetAddress.getLocalHost().getAddress()[3];//last byte of the local address
			builderZone = defaultZone;
			logger.info("Using automatic builder zone: " + String.valueOf(defaultZone));
		}
		
		try {
			// isBAMA is only ever set to true here; a missing key or another value leaves it
			// unchanged.
			if (getValue("IS_BAMA").equalsIgnoreCase("true")) {
				isBAMA = true;
				logger.info("Host isBama=true");
			}
		} catch (Exception e) {
			logger.info("Host isBama=false");
		}
		
		try {
			bamaMasterAccountGroup = Long.parseLong(getValue("BAMA_MASTER_ACCOUNT_GROUP_ID"));
		} catch (Exception e) {
			//Using default value
			bamaMasterAccountGroup = 1;
		}
		
		try {
			bamaMasterAccountTemplate = Long.parseLong(getValue("BAMA_MASTER_ACCOUNT_TEMPLATE_ID"));
		} catch (Exception e) {
			// Using default.
			bamaMasterAccountTemplate = -51;
		}
		
		try {			
			dataDeleteLevel = Long.parseLong(getValue("DATA_DELETE_LEVEL", Long.toString(0L)));
			// Only 0, 1 and 2 are allowed; an invalid or non-numeric value is logged and reset to
			// 0.
			long[] allowedValues = {0L, 1L, 2L};
			if (!ArrayUtils.contains(allowedValues, dataDeleteLevel)) {
				throw new IllegalArgumentException("Invalid parameter value: DATA_DELETE_LEVEL=" + dataDeleteLevel);
			}			
		} catch (Exception ex) {
			logger.warn(ex.getMessage());
			dataDeleteLevel = 0L;
			logger.info(String.format("DATA_DELETE_LEVEL is now %d", dataDeleteLevel));
		}
		
		fcsClusterMaxBW = Double.parseDouble(getValue("FCS_MAX_CLUSTER_BW"));	
		fcsOriginPort = getValue("FCS_ORIGIN_PORT");
		
		// CPU and Memory values are configurable per environment 
		Double cpuUsageWeightACTS = null;
		try {
			cpuUsageWeightACTS = Double.parseDouble(getValue("CPU_USAGE_WEIGHT_FOR_ACTS_LOAD_COMPUTATION"));
			cpuUsageWeightForACTS = cpuUsageWeightACTS.doubleValue();
		} catch (Exception e) {
			cpuUsageWeightForACTS = 7.0;
		}
		Double memUsageWeightACTS = null;
		try {
			memUsageWeightACTS = Double.parseDouble(getValue("MEM_USAGE_WEIGHT_FOR_ACTS_LOAD_COMPUTATION"));
			memUsageWeightForACTS = memUsageWeightACTS.doubleValue();
		} catch (Exception e) {
			memUsageWeightForACTS = 3.0;
		}
		
		Integer actsCountForMeetingApp = null;
		try {
			actsCountForMeetingApp = Integer.parseInt(getValue("ACTS_SERVER_COUNT_FOR_MEETING_APP"));
			connectorCountReqdForMeetingApp = actsCountForMeetingApp;
		} catch (Exception e) {
			connectorCountReqdForMeetingApp = 2;
		}
		
		try {
			freeACTSBatchSize = Integer.parseInt(getValue("ACTS_SERVER_COUNT_FOR_SERVICE_REQUEST"));
		}catch (Exception e) {
			freeACTSBatchSize = 2;
		}

		String actsProtoFromConfig = null;

		try {		
			actsProtoFromConfig = getValue("ACTS_PROTOCOL");
			actsProtocol = actsProtoFromConfig;
		} catch (Exception e) {
			actsProtocol = "ws:9002";
		}
		// Lets setup Adobe Telephony Settings now.
		fmgAdminPort = getValue("FMG_ADMIN_PORT");		
		telephonyServicePort = getValue("TELEPHONY_SERVICE_HTTP_PORT");
		
		// Time out properties for Telephony FMG and Telephony Service
		
		// FMG Timeout
		fmgServerTimeout = getValue("FMG_SERVER_TIMEOUT");
		
		// Telephony Service Timeout
		telephonyServiceTimeout = getValue("TELEPHONY_SERVICE_TIMEOUT");
		
		
		// FMG admin user is optional
		fmgAdminUser = getValueNoCheck("FMG_ADMIN_USER");
		if(fmgAdminUser == null) {
			fmgAdminUser = "";
		}
		fmgAdminPassword = getPlainOrEncryptedValue("FMG_ADMIN_PASSWORD");
		allowVoipWithUVInBrowser = getBoolean("ALLOW_VOIP_WITH_UV_IN_BROWSER", false);
		telephonyServiceSharedSecret = getPlainOrEncryptedValue("TELEPHONY_SERVICE_SHARED_SECRET");
		
		//get max number of http connections to open per fcs.
		fcsMaxServerConnections = Integer.parseInt(getValue("FCS_MAX_SERVER_CONNECTIONS"));
		
		String meetingConnectBackTimeStr = getValueNoCheck("MEETING_CONNECT_BACK_TIME");
		// A missing key keeps the current value instead of resetting it.
		meetingConnectBackTime = (meetingConnectBackTimeStr == null) ? meetingConnectBackTime : Long.parseLong(meetingConnectBackTimeStr);
		
		fcsConnectorShutdownDelay = Integer.parseInt(getValue("FCS_CONNECTOR_SHUTDOWN_DELAY", "1"));
		
		serialKey = getValue("SERIAL_KEY");
		xmlApiKey = getValue("XML_API_KEY");
		dbPrefix = getValue("DB_PREFIX");
		
		apiAccessLevel = Integer.parseInt(getValue("API_ACCESS_LEVEL"));
		enableSessionHijackValidation = getBoolean("ENABLE_SESSION_HIJACK_VALIDATION", true);
		enableRestrictedAccessLevel = getBoolean("ENABLE_RESTRICTED_ACCESS_LEVEL", true);
		// HTTP Referrer policy
		httpReferrerPolicy = getValue("HTTP_REFERRER_POLICY", "0");
		
		// maximum number of XML actions
		try {
			maxXMLActions = Integer.parseInt(getValue("MAX_XML_ACTIONS"));
		} catch (Exception e) {
			// A missing or bad value means no limit.
			maxXMLActions = Integer.MAX_VALUE;
		}
		
		concurrentTrainingCountInterval = Integer.parseInt(getValue("CONCURRENT_TRAINING_COUNT_INTERVAL", "7200000"));
		// The config value is in milliseconds and is stored in seconds; for example 60000 becomes
		// 60 (integer division).
		healthCheckInterval = Integer.parseInt(getValue("HEALTH_CHECK_INTERVAL"))/1000;
		//setup different values being used in UI.
		lang = getValue("LANG");		
		try {
			bccLang = getValue("BCC_LANG");
		} catch (Exception e) {
			bccLang = lang;// default
		}
		
		//setup property that will let us test with Edge Server. 
		remapSource = getValueNoCheck("REMAP_SOURCE");
		remapDest = getValueNoCheck("REMAP_DEST");	
		
		//max page size for LDAP queries
		ldapMaxPageSize = Integer.parseInt(getValue("LDAP_MAX_PAGE_SIZE"));
		
		//This value signals the max number of custom fields a report can support.
		reportMaxCustomFields = Integer.parseInt(getValue("REPORT_MAX_CUSTOM_FIELDS"));

		//This value signals the "Limit for excessive custom Field use Validation"
		try {
			fieldNameValidationLimit = Integer.parseInt(getValue("FIELD_NAME_VALIDATION_LIMIT"));
		}catch (Exception e) {
			fieldNameValidationLimit = 10000;
		}
		
		ntlmOverEdgeEnabled = Boolean.parseBoolean(getValue("NTLM_OVER_EDGE_ENABLED"));
		// Only the SHA-256 digest of the shared secret is kept, never the plain value.
		sharedSecretForTrustedLogin = TextUtil.generateMessageDigest(getPlainOrEncryptedValue("SHARED_SECRET_TRUSTED_LOGIN"), "SHA-256");
		domainNamePrefix = getValue("DOMAIN_NAME_PREFIX");
		cacheContent = getSize("CACHE_CONTENT", 0L);
		
		try {
			cacheTempAge = Integer.parseInt(getValue("CACHE_TEMP_AGE"));
		} catch(Exception e) {
			cacheTempAge = 3;
		}
		try {
			cacheTempDeleteBatch = Integer.parseInt(getValue("CACHE_TEMP_DELETE_BATCH"));
		} catch(Exception e) {
			cacheTempDeleteBatch = 5;
		}

		try {
			cacheLivemeetingAge = Integer.parseInt(getValue("CACHE_LIVE_MEETING_AGE"));
		} catch(Exception e) {
			cacheLivemeetingAge = 3;
		}
		try {
			cacheLivemeetingDeleteBatch = Integer.parseInt(getValue("CACHE_LIVE_MEETING_DELETE_BATCH"));
		} catch(Exception e) {
			cacheLivemeetingDeleteBatch = 5;
		}
		
		try {
			cacheRecBackupsAge = Integer.parseInt(getValue("CACHE_REC_BACKUPS_AGE"));
		} catch(Exception e) {
			cacheRecBackupsAge = 180;
		}
		try {
			cacheRecBackupsDeleteBatch = Integer.parseInt(getValue("CACHE_REC_BACKUPS_DELETE_BATCH"));
		} catch(Exception e) {
			cacheRecBackupsDeleteBatch = 5;
		}
				
		//Generally we handle assets up to 1GB this can be overwritten in config file.
		maxAssetSize = getSize("MAX_ASSET_SIZE", 1073741824L);
		//Minimum desired disk space
		minDiskSpace = getMinDiskSize("MIN_DISK_SPACE", (new File(contentPath).getTotalSpace()  * 30) / 100); // 30% of disk space
		// Logged in whole gigabytes, rounded down.
		logger.info(String.format("Minimum disk space allowed: %d gigabytes", minDiskSpace / 1073741824L));
		try {
			asset_lifespan = Long.parseLong(getValue("CACHED_ASSET_LIFESPAN"));
		} catch (Exception e) {
			asset_lifespan = 24 * 60 * 60 * 1000;//default is 24 hours.
		}
		
		// The lifespan is never below 12 hours (43200000 ms); smaller values are raised with a
		// warning.
		if(asset_lifespan < 12 * 60 * 60 * 1000) {
			asset_lifespan = 12 * 60 * 60 * 1000;//min value
			logger.warn("Cached asset life span invalid, defaulting to minimum permited value");
		}
		//set maximum allowed archive xml size.
		maxArchiveXMLSize = getSize("MAX_ARCHIVE_XML_SIZE", 5242880L);
		
		//prefix for Guest name.
		meetingGuestNamePrefix = getValueNoCheck("MEETING_GUEST_NAME_PREFIX");
		//can be a null string an in that case we will just set it to empty.
		if(meetingGuestNamePrefix == null) {
			meetingGuestNamePrefix = "";
		}
		
		// Many flags below are stored negated ("...Disabled"), so a config value of true means the
		// feature stays on.
		meetingThirdPartyRecDisabled = !getBoolean("MEETING_THIRD_PARTY_REC", true);
		meetingTalkerAreaDisabled = !getBoolean("MEETING_SHOW_TALKING_AREA", true);
		
		meetingPlaybackSmartPauseDisabled = !getBoolean("MEETING_PLAYBACK_SMARTPAUSE", false);
		meetingPlaybackStreamLagSmartPause = getBoolean("MEETING_PLAYBACK_STREAM_LAG_SMARTPAUSE", false);
		meetingOutOfSyncGap = getInteger("MEETING_OUT_OF_SYNC_GAP", 500);
		
		meetingStartMeetingButtonDisabled = !getBoolean("OEM_MEETING_START_MEETING_BUTTON", true);
		meetingFullScreenAffectsAllDisabled = !getBoolean("MEETING_FULL_SCREEN_AFFECTS_ALL", false);
		
		meetingForcedRecordingsDisabled = !getBoolean("MEETING_FORCED_RECORDINGS", true);
		
		meetingInviteePresenceDisabled = !getBoolean("MEETING_INVITEE_PRESENCE", true);
		
		meetingChatTranscriptsDisabled = !getBoolean("MEETING_CHAT_TRANSCRIPTS", true);
		// When the key is absent, the default is written back to the map so map readers see the
		// same value as the field.
		if (!propertyMap.containsKey("MEETING_CHAT_TRANSCRIPTS")) {
			propertyMap.put("MEETING_CHAT_TRANSCRIPTS", String.valueOf(!meetingChatTranscriptsDisabled));
		}
		
		meetingVideoAutoSwitchToFilmstripDisabled = !getBoolean("MEETING_VIDEO_AUTOSWITCH_TO_FILMTRIP", false);
		if (!propertyMap.containsKey("MEETING_VIDEO_AUTOSWITCH_TO_FILMTRIP")) {
			propertyMap.put("MEETING_VIDEO_AUTOSWITCH_TO_FILMTRIP", String.valueOf(!meetingVideoAutoSwitchToFilmstripDisabled));
		}
		
		meetingVideoAutoCorrectionInAddinDisabled = !getBoolean("MEETING_VIDEO_AUTOCORECTION_IN_ADDIN", true);
		if (!propertyMap.containsKey("MEETING_VIDEO_AUTOCORECTION_IN_ADDIN")) {
			propertyMap.put("MEETING_VIDEO_AUTOCORECTION_IN_ADDIN", String.valueOf(!meetingVideoAutoCorrectionInAddinDisabled));
		}
		
		autoCorrectTimeStampInRecordingDisabled = !getBoolean("AUTO_CORRECT_TIME_STAMP_IN_RECORDING", true);
		if (!propertyMap.containsKey("AUTO_CORRECT_TIME_STAMP_IN_RECORDING")) {
			propertyMap.put("AUTO_CORRECT_TIME_STAMP_IN_RECORDING", String.valueOf(!autoCorrectTimeStampInRecordingDisabled));
		}
		
		telephonyMP3SmartPauseDisabled = !getBoolean("MEETING_PLAYBACK_TELEPHONY_SMARTPAUSE", true);
		if (!propertyMap.containsKey("MEETING_PLAYBACK_TELEPHONY_SMARTPAUSE")) {
			propertyMap.put("MEETING_PLAYBACK_TELEPHONY_SMARTPAUSE", String.valueOf(!telephonyMP3SmartPauseDisabled));
		}
		
		changeReconnectDialogOfMeetingDisabled = !getBoolean("CHANGE_RECONNECT_DIALOG_OF_MEETING", true);
		if (!propertyMap.containsKey("CHANGE_RECONNECT_DIALOG_OF_MEETING")) {
			propertyMap.put("CHANGE_RECONNECT_DIALOG_OF_MEETING", String.valueOf(!changeReconnectDialogOfMeetingDisabled));
		}

		html5SupportInMeetingDisabled = !getBoolean("ENABLE_HTML5_SUPPORT_IN_MEETING", true);
		if (!propertyMap.containsKey("ENABLE_HTML5_SUPPORT_IN_MEETING")) {
			propertyMap.put("ENABLE_HTML5_SUPPORT_IN_MEETING", String.valueOf(!html5SupportInMeetingDisabled));
		}
		
		stopHybridContentConversion = !getBoolean("CONVERT_TO_HYBRID_CONTENT", true);
		if (!propertyMap.containsKey("CONVERT_TO_HYBRID_CONTENT")) {
			propertyMap.put("CONVERT_TO_HYBRID_CONTENT", String.valueOf(!stopHybridContentConversion));
		}
		
		useHybridConversionOnUpload = getBoolean("USE_HYBRID_CONVERSION_ON_UPLOAD", true);
		if (!propertyMap.containsKey("USE_HYBRID_CONVERSION_ON_UPLOAD")) {
			propertyMap.put("USE_HYBRID_CONVERSION_ON_UPLOAD", String.valueOf(useHybridConversionOnUpload));
		}
		
		hdSupportDisabled = !getBoolean("ENABLE_HD_SUPPORT", true);
		if (!propertyMap.containsKey("ENABLE_HD_SUPPORT")) {
			propertyMap.put("ENABLE_HD_SUPPORT", String.valueOf(!hdSupportDisabled));
		}
		
		try{
			maxNoOfHdStreams = Integer.parseInt(getValue("MAX_NO_OF_HD_STREAMS"));
		} catch (Exception e) {
			maxNoOfHdStreams = 1;
		}
		
		audioWorkletSupportInMeetingEnabled = getBoolean("ENABLE_AUDIO_WORKLET", true);
		
		html5SupportInVCDisabled = !getBoolean("ENABLE_HTML5_SUPPORT_IN_VC", true);
		if (!propertyMap.containsKey("ENABLE_HTML5_SUPPORT_IN_VC")) {
			propertyMap.put("ENABLE_HTML5_SUPPORT_IN_VC", String.valueOf(!html5SupportInVCDisabled));
		}

		
		withoutFlashMeetingLaunchDisabled = !getBoolean("WITHOUT_FLASH_MEETING_LAUNCH", true);
		if (!propertyMap.containsKey("WITHOUT_FLASH_MEETING_LAUNCH")) {
			propertyMap.put("WITHOUT_FLASH_MEETING_LAUNCH", String.valueOf(!withoutFlashMeetingLaunchDisabled));
		}
		
		// This field is positive while its key is negative, so it is the inverse of
		// DISABLE_HTML_CLIENT_LAUNCH.
		htmlClientLaunchEnabled = !getBoolean("DISABLE_HTML_CLIENT_LAUNCH", false);
		if(!propertyMap.containsKey("DISABLE_HTML_CLIENT_LAUNCH")) {
			propertyMap.put("DISABLE_HTML_CLIENT_LAUNCH", String.valueOf(!htmlClientLaunchEnabled));
		}
		
		isForceClassicViewInApplication = !getBoolean("ENABLE_STANDARD_VIEW_IN_APPLICATION", true);
		
		if(!propertyMap.containsKey("ENABLE_STANDARD_VIEW_IN_APPLICATION")) {
			propertyMap.put("ENABLE_STANDARD_VIEW_IN_APPLICATION", String.valueOf(!isForceClassicViewInApplication));
		}
			
		streamingSupportedByHTMLClient = getBoolean("STREAMING_SUPPORTED_BY_HTML_CLIENT", true);
		logger.info("streamingSupportedByHTMLClient is " + streamingSupportedByHTMLClient);
		if(!propertyMap.containsKey("STREAMING_SUPPORTED_BY_HTML_CLIENT")) {
			propertyMap.put("STREAMING_SUPPORTED_BY_HTML_CLIENT", String.valueOf(streamingSupportedByHTMLClient));
		}
        
        customTypekitId = getValue("CUSTOM_TYPEKIT_ID", "");
        chromeFlashWarningTimeout = Integer.parseInt(getValue("CHROME_FLASH_WARNING_TIMEOUT", "3000"));
        
		meetingPrivateMessagesInTranscripts = getBoolean("MEETING_PRIVATE_CHAT_IN_TRANSCRIPTS", true);
		publishDataHeartbeatWithAVStreams = getInteger("PUBLISH_DATA_HEARTBEAT_WITH_AVSTREAMS", -1);
		heartbeatInterval = getInteger("DATA_HEARTBEAT_INTERVAL_IN_MS", 1000);
		
		try{
			meetingPresencePollInterval = Integer.parseInt(getValue("MEETING_PRESENCE_POLL_INTERVAL"));
			// Values below the minimum are raised to it; a missing or bad value uses the default
			// instead.
			if(meetingPresencePollInterval < MIN_PRESENCE_POLL_INTERVAL){
				meetingPresencePollInterval = MIN_PRESENCE_POLL_INTERVAL;
			}
		} catch(Exception e){
			meetingPresencePollInterval = DEFAULT_PRESENCE_POLL_INTERVAL;
		}
		
		try{
			maxOpenTranscriptFiles = Integer.parseInt(getValue("MAX_OPEN_TRANSCRIPT_FILES"));
		} catch(Exception e){
			maxOpenTranscriptFiles = 1000;
		}
		try{
			meetingConnectionTimeoutTries = Integer.parseInt(getValue("MEETING_CONNECTION_TIMEOUT_TRIES"));
		} catch(Exception e){
			meetingConnectionTimeoutTries = 10;				
		}
		
		clearMeetingGuestCacheOnUnload = getBoolean("CLEAR_MEETING_GUEST_CACHE_ON_UNLOAD", true);
		//only one telephony adaptor is used
		singleTelephonyAdaptor = false;
		
		enableTokenMerge = getBoolean("MEETING_ENABLE_TOKEN_MERGE", true);
		
		//License Account Provisioning changes
		licenseAccountProvisioning = getBoolean("LICENSE_ACCOUNT_PROVISIONING", true);
		licensedAccountAPIsDisabled = getBoolean("LICENSED_ACCOUNTS_API_DISABLED", false);
		otherZoneAccountAPIsDisabled = getBoolean("OTHER_ZONE_ACCOUNTS_API_DISABLED", false);
		enableZoneRedirect = getBoolean("ENABLE_ZONE_REDIRECT", false);
		
		useInternalNameForEdges = getBoolean("USE_INTERNAL_NAME_FOR_EDGES", false);
		
		pdf2swfViewerVersion = getValue("PDF2SWF_VIEWER_VERSION");
		pdf2swfPageTimeout = Integer.parseInt(getValue("PDF2SWF_PAGE_TIMEOUT"));
		pdf2swfTimeoutNumberOfPages = Integer.parseInt(getValue("PDF2SWF_TIMEOUT_NUMBER_OF_PAGES"));
		pdf2swfConverterPortsStart = Integer.parseInt(getValue("PDF2SWF_CONVERTER_PORTS_START"));
		pdf2swfConverterPortsEnd = Integer.parseInt(getValue("PDF2SWF_CONVERTER_PORTS_END"));
		pdf2swfConcurrencyLimit = Integer.parseInt(getValue("PDF2SWF_CONCURRENCY_LIMIT"));
		pdf2swfQueueLimit = Integer.parseInt(getValue("PDF2SWF_QUEUE_LIMIT"));
		pdf2swfEnabled = getBoolean("ENABLE_PDF2SWF");

		//Flash verification of .swf assets at asset upload and randomized sweep over assets
		assetVerifierFlag = getAssetVerifierFlag();
		orphanAssetSweeperFlag = getBoolean("ENABLE_ORPHAN_ASSETS_SWEEP", true);

		//Property for tracking corrupt asset logging
		trackCorruptAssetIndex = getBoolean("TRACK_CORRUPT_ASSETS", false);

		//Low level file delete
		FileDeleteUseOS = getBoolean("FILE_DELETE_USE_OS", false);
		FileDeleteUseCommons = getBoolean("FILE_DELETE_USE_COMMONS", true);
		
		flexRemotingKey = getBoolean("FLEX_REMOTING_KEY", true);

		//Supply minimum flashplayer version required for SP_Fix
		try {
			spFixFlashPlayerVersion = getValue("SP_FIX_FLASHPLAYER_VERSION").trim();
			if (spFixFlashPlayerVersion.length() == 0) {
				spFixFlashPlayerVersion = null;
			}
		} catch (Exception e) {
			logger.info("SP_FIX_FLASHPLAYER_VERSION is not initialized  in config file");
			spFixFlashPlayerVersion = null;// default;
		}
		
		//Status page
		try {
			statusPageUrl = getValue("STATUS_PAGE").trim();
			if (statusPageUrl.length() == 0) {
				statusPageUrl = null;
			}
		} catch (Exception e) {
			logger.info("Status page(STATUS_PAGE) is not initialized  in config file");
			statusPageUrl = null;
		}
		
		//Support page
		try {
			supportPageUrl = getValue("SUPPORT_PAGE").trim();
			if (supportPageUrl.length() == 0) {
				supportPageUrl = null;
			}
		} catch (Exception e) {
			logger.info("support page(SUPPORT_PAGE) is not initialized  in config file");
			supportPageUrl = null;
		}
		
		// Custom account subdomains
		try{
			defaultDnsZoneName = getValue("DEFAULT_DNS_ZONE_NAME");
		}catch (Exception e) {
			defaultDnsZoneName = null;
		}
		
		try{
			dnsServiceName = getValue("DNS_SERVICE_NAME");
		}catch (Exception e) {
			dnsServiceName = null;
		}
				
		// Admin Host Redirection
		try{
			clusterAdminHost = getValue("CLUSTER_ADMIN_HOST");
		}catch (Exception e) {
			// not set: defaults to ADMIN_HOST
			clusterAdminHost = adminHost;
		}
		
		//AWS Streaming Server Pool
		try{
			useAwsStreamingPool =  getBoolean("USE_AWS_STREAMING_POOL");
		} catch (Exception e) {
			useAwsStreamingPool = true;
		}
		
		try{
			performAwsStreamingServerHealthCheck =  getBoolean("AWS_STREAMING_SERVER_HEALTH_CHECK");
		} catch (Exception e) {
			performAwsStreamingServerHealthCheck = false;
		}
		
		try{
			sessionRescheduleAWSTerminationBuffer = Integer.parseInt(getValue("SESSION_RESCHEDULE_AWS_TERMINATION_BUFFER"));
		} catch (Exception e) {
			sessionRescheduleAWSTerminationBuffer = 5*60; //5 minutes offset for AWS server termination
		}
		
		try {
			sessionEndInstanceTerminationBuffer = Integer.parseInt(getValue("SESSION_END_INSTANCE_TERMINATION_BUFFER"));
		} catch(Exception e) {
			sessionEndInstanceTerminationBuffer = 30;
		}
		
		try {
			fmssCapacity = Integer.parseInt(getValue("STREAMING_SERVER_CAPACITY"));
		} catch (Exception e) {
			fmssCapacity = 500;
		}
		
		try {
			actssCapacity = Integer.parseInt(getValue("ACTS_SERVER_CAPACITY"));
		} catch(Exception e) {
			actssCapacity = 500;
		}
		
		// Secondary Account Subdomains
		allowSecondaryAccountSubdomains = getBoolean("ALLOW_SECONDARY_ACCOUNT_SUBDOMAINS", false);
		
		// User defined DNS CNAME entry TTL Key
		dnsCnameRecordTTL = getValueNoCheck("DNS_CNAME_RECORD_TTL");
		
		// Define the DNS record type for the account_domain field
		try{
			accountDomainDNSRecordType = getValue("ACCOUNT_DOMAIN_DNS_RECORD_TYPE");
		} catch (Exception e) {
			accountDomainDNSRecordType = "CNAME";
		}
		
		// TOS Notification Check Feature
		tosCheck = getBoolean("TOS_CHECK", false);
		tosRequiredVersion = getValueNoCheck("TOS_REQUIRED_VERSION");
		try {
			tosGracePeriod = Integer.parseInt(getValue("TOS_GRACE_PERIOD"));
		} catch (Exception e) {
			tosGracePeriod = 30; // default
		}
		
		// Product Notification Check Feature
		productNotification = getBoolean("PRODUCT_NOTIFICATION", false);
		String deployDateStr = getValueNoCheck("NEXT_PRODUCT_DEPLOY_DATE");
		if (null != deployDateStr && deployDateStr.length() > 0) {
			try {
				Date deployDate = Row.toDate(deployDateStr, TimeZone.getTimeZone("GMT"));
				nextProductDeployDate = Row.toISO8601(deployDate.getTime(), TimeZone.getTimeZone("GMT"), true);
			} catch (Exception e) {
				logger.error("Error in parsing date in NEXT_PRODUCT_DEPLOY_DATE: " + deployDateStr + ", error: " + e.getMessage());
			}
		}
		try {
			nextProductNotificationPeriod = Integer.parseInt(getValue("NEXT_PRODUCT_NOTIFICATION_PERIOD"));
		} catch (Exception e) {
			nextProductNotificationPeriod = 30; // default
		}
		try {
			maxSystemMaintenanceNotifications = Integer.parseInt(getValue("MAX_SYSTEM_MAINTENANCE_NOTIFICATIONS"));
		} catch (Exception e) {
			maxSystemMaintenanceNotifications = 2; // default
		}
		
		try {
			maxAccountProductNotifications = Integer.parseInt(getValue("MAX_ACCOUNT_PRODUCT_NOTIFICATIONS"));
		} catch (Exception e) {
			maxAccountProductNotifications = 1; // default
		}
		
		//Analytics reporting
		analyticsReport = getBoolean("ANALYTICS_REPORT", false);// default is false
		try {
			analyticsServerName = getValue("ANALYTICS_SERVER_NAME");
		} catch (Exception e) {
			analyticsServerName = null;
		}
		try {
			analyticsAccountName = getValue("ANALYTICS_ACCOUNT_NAME");
		} catch (Exception e) {
			analyticsAccountName = null;//default 
		}
		try {
			analyticsVisitorNamespace = getValue("ANALYTICS_VISITOR_NAMESPACE");
		} catch (Exception e) {
			analyticsVisitorNamespace = null;//default
		}
		try {
			analyticsNonScriptUrl = getValue("ANALYTICS_NON_SCRIPT_URL");
		} catch (Exception e) {
			analyticsNonScriptUrl = null;
		}
		try {
			analyticsAccountDomainPeriods = Integer.parseInt(getValue("ANALYTICS_ACCOUNT_DOMAIN_PERIODS"));
		} catch (Exception e) {
			analyticsAccountDomainPeriods = 2;
		}
		trackDesktopClientUserAgent = getBoolean("TRACK_DESKTOP_CLIENT_USER_AGENT", false);
		
	    // Setup default session timeout for webDAV sessions in seconds. The default is 16 hours.
		try {
			webDAVSessionTimeout = Integer.parseInt(getValue("WEB_DAV_SESSION_TIMEOUT"));
		} catch (Exception e) {
			webDAVSessionTimeout = 16 * (60 * 60);//16 hours is the default value for time out.
		}
		// Setup default session timeout for CONNECT_APP sessions in seconds. The default is 4 Days.
		try {
			connectAppSessionTimeout = Integer.parseInt(getValue("CONNECT_APP_SESSION_TIMEOUT"));
		} catch (Exception e) {
			connectAppSessionTimeout = 4 * (60 * 60 * 24);//4 Days is the default value for time out
		}

		try {
			whitestoneTelephonyUpdateVersion = Long.parseLong(getValue("WHITESTONE_TELEPHONY_UPDATE_VERSION"));
		} catch (Exception e) {
			whitestoneTelephonyUpdateVersion = 6;
		}
        //max permission size limit
        try {
            MAX_PERMISSION_SIZE = Integer.parseInt(getValue("MAX_PERMISSION_SIZE"));
        } catch (Exception e) {
            MAX_PERMISSION_SIZE = 0;
        }
		
		//time of day for threshold mails
		try{
			THRESHOLD_MAIL_TIME_OF_DAY_HOURS = Integer.parseInt(getValue("THRESHOLD_MAIL_TIME_OF_DAY_HOURS"));
			THRESHOLD_MAIL_TIME_OF_DAY_MINUTES = Integer.parseInt(getValue("THRESHOLD_MAIL_TIME_OF_DAY_MINUTES"));
			// Hours must be 0–23 and minutes 0–59. Any bad or missing part resets both to 03:00.
			if(THRESHOLD_MAIL_TIME_OF_DAY_HOURS < 0 || THRESHOLD_MAIL_TIME_OF_DAY_HOURS >= 24 || THRESHOLD_MAIL_TIME_OF_DAY_MINUTES < 0 || THRESHOLD_MAIL_TIME_OF_DAY_MINUTES >= 60){
				throw new Exception();
			}
		}catch (Exception e) {
			THRESHOLD_MAIL_TIME_OF_DAY_HOURS = 3;
			THRESHOLD_MAIL_TIME_OF_DAY_MINUTES = 0;
		}
	
		try{
			long threshold = Integer.parseInt(getValue("THRESHOLD_NUM_OF_MEMBERS"));
			// Only multiples of 10 from 10 to 100 are accepted, for example 70; 75 or 110 fall
			// back to 80.
			if(threshold < 10 || threshold > 100 || threshold%10 != 0){
				throw new Exception();
			}
			THRESHOLD_NUM_OF_MEMBERS = threshold;
		}catch (Exception e){
			THRESHOLD_NUM_OF_MEMBERS = 80;
		}
	
		try{
			long threshold = Integer.parseInt(getValue("THRESHOLD_CONC_USERS_PER_MEETING"));
			if(threshold < 10 || threshold > 100 || threshold%10 != 0){
				throw new Exception();
			}
			THRESHOLD_CONC_USERS_PER_MEETING = threshold;
		}catch (Exception e){
			THRESHOLD_CONC_USERS_PER_MEETING = 80;
		}
	
		try{
			long threshold = Integer.parseInt(getValue("THRESHOLD_CONC_MEETING_USERS_PER_ACCOUNT"));
			if(threshold < 10 || threshold > 100 || threshold%10 != 0){
				throw new Exception();
			}
			THRESHOLD_CONC_MEETING_USERS_PER_ACCOUNT = threshold;
		}catch (Exception e){
			THRESHOLD_CONC_MEETING_USERS_PER_ACCOUNT = 80;
		}
	
		try{
			long threshold = Integer.parseInt(getValue("THRESHOLD_CONC_TRAINING_USERS"));
			if(threshold < 10 || threshold > 100 || threshold%10 != 0){
				throw new Exception();
			}
			THRESHOLD_CONC_TRAINING_USERS = threshold;
		}catch (Exception e){
			THRESHOLD_CONC_TRAINING_USERS = 80;
		}
	
		try{
			THRESHOLD_BURST_PACK = Integer.parseInt(getValue("THRESHOLD_BURST_PACK"));
		}catch (Exception e){
			THRESHOLD_BURST_PACK = 1000; 
		}
	
		try{
			THRESHOLD_PCT_MP4_CONVERSION_PACK = Integer.parseInt(getValue("THRESHOLD_PCT_MP4_CONVERSION_PACK"));
		}catch (Exception e){
			THRESHOLD_PCT_MP4_CONVERSION_PACK = 80;
		}

		meetingUsersHardLimitFactor = Long.parseLong(getValue("MEETING_USERS_HARD_LIMIT_FACTOR"));

		overageToleranceMargin = Long.parseLong(getValue("OVERAGE_TOLERANCE_MARGIN"));
		
		try{
			activeSeminarPerLicenseOverageMultiplier = Double.parseDouble(getValue("ACTIVE_SEMINAR_PER_LICENSE_OVERAGE_MULTIPLIER"));
		}catch(Exception e){
			activeSeminarPerLicenseOverageMultiplier =1.0;
		}
	
		try{
			String commaSeperatedActions = getValue("BACKUP_DB_DIRECTED_ACTIONS");
			// The list is created before splitting, so a missing key still leaves a non-null,
			// empty list. Entries are not trimmed.
			backupDBDirectedActions = new java.util.ArrayList<>();
			String[] actionArray = commaSeperatedActions.split(",");
			for (int i = 0 ; i < actionArray.length ; i++){
				backupDBDirectedActions.add(actionArray[i]);
			}				
		}catch(Exception e){
			backupDBDirectedActions = new java.util.ArrayList<>();				
		}
	
	
		try{
			meetingTimeOut = Integer.parseInt(getValue("MEETING_TIMEOUT"));
		}catch (Exception e) {
			meetingTimeOut = 120;
		}
		
		try {
			warningMeetingOverRunTime = Integer.parseInt(getValue("WARNING_MEETING_OVERRUN_TIME"));
		} catch(Exception e) {
			warningMeetingOverRunTime = 0;
		}
		
		try {
			warningMeetingShutdownTime = Integer.parseInt(getValue("WARNING_MEETING_SHUTDOWN_TIME"));
		} catch(Exception e) {
			warningMeetingShutdownTime = 10 * 60;//10 minutes
		}
		
		try {
			// Derived from the shutdown warning time: the 600 s default gives 10 + 5 = 15 minutes.
			awsServerReclaimTimeLimit = (warningMeetingShutdownTime/60) + 5;//5 minute offset
		} catch(Exception e) {
			awsServerReclaimTimeLimit = 15;
		}
		
		try {
			incrementalMeetingExtensionTime = Integer.parseInt(getValue("INCREMENTAL_MEETING_EXTENSION_TIME"));
		} catch(Exception e) {
			incrementalMeetingExtensionTime = 30 * 60;//30 minutes
		}
		
		try {
			adhocSessionDuration = Integer.parseInt(getValue("ADHOC_SESSION_DURATION"));
		} catch(Exception e) {
			adhocSessionDuration = 60 * 60;//1 hours
		}
                
                try{
                        seminarScheduleBuffer = Integer.parseInt(getValue("SEMINAR_SCHEDULE_BUFFER_ZONE"));
                }catch(Exception e){
                        seminarScheduleBuffer = 0;
                }
                try{
                        seminarLaunchBuffer = Integer.parseInt(getValue("SEMINAR_LAUNCH_BUFFER_ZONE"));
                }catch(Exception e){
                        seminarLaunchBuffer = 30*60;
                }
                

                try{
                        maxMeetingOverRunTime = Integer.parseInt(getValue("MAX_MEETING_OVERRUN_TIME"));
                }catch (Exception e){
                        maxMeetingOverRunTime = 12*60*60;
                }
                
                try{
                	TELEPHONY_MESSAGE_EXPIRY_TIME = Integer.parseInt(getValue("TELEPHONY_MESSAGE_EXPIRY_TIME"));
                }catch (Exception e){
                	TELEPHONY_MESSAGE_EXPIRY_TIME = 60000;
                }
                
                useMaterializedReportingTables = getBoolean("USE_MATERIALIZED_REPORTING_TABLES", false);
                
                useEmailAsUID = getBoolean("USE_EMAIL_AS_UID", false);
                
                // A test server may have its own admin host, which replaces the normal one.
                if (testServer && null != getValueNoCheck("TEST_SERVER_ADMIN_HOST")) {
                	adminHost = fixHost(getValue("TEST_SERVER_ADMIN_HOST"));
                }
                
                useMeetingAssignments = getBoolean("USE_MEETING_ASSIGNMENTS", false);
                cqAuthorServerURL = getValue("CQ_AUTHOR_SERVER");
                cqPublishServerURL = getValue("CQ_PUBLISH_SERVER");
                cqServerErrorPageURL = getValue("CQ_ERROR_PAGE_PATH");
				
				//Adding ENABLE_CQ_PARAMETER_AUTH property to enable/disable CQParameterAuthFilter
				enableCQParameterAuth = getBoolean("ENABLE_CQ_PARAMETER_AUTH", true);
				
				cqServerMicrositesLocation =  getValue("CQ_SERVER_MICROSITES_PATH");
				
				cqServerMigratedEventsTemplateLocation = getValue("CQ_MIGRATED_EVENTS_FALLBACK_TEMPLATE");
				cqServerSystemDefaultEventsTemplateLocation =  getValue("CQ_SYSTEM_DEFAULT_TEMPLATE");
				cqServerConnectActionPath = getValue("CQ_CONNECT_ACTION_PATH");
				
				//CQ Global Configuration
				cqAuthorServerURL = getValue("CQ_AUTHOR_SERVER");
                cqPublishServerURL = getValue("CQ_PUBLISH_SERVER");
                // Called only to fail on a bad URL; the result is not used.
                isURLValid(cqAuthorServerURL);												//Check if given URL is valid
                isURLValid(cqPublishServerURL);												//Check if given URL is valid
                cqLogin = getValue("CQ_LOGIN");
                cqPwd = getValue("CQ_PWD");
               
             //Disabling ENABLE_CQ_PARAMETER_AUTH is not supported when USE_ACCOUNT_DOMAIN_COOKIE=true
     				if (useAccountDomainCookie && !enableCQParameterAuth && getValueNoCheck("IS_ENTERPRISE") != null) {
     					enableCQParameterAuth = true;
     					logger.warn(ConfigProperty.class.getSimpleName()
     							+ " ENABLE_CQ_PARAMETER_AUTH=false is not supported when USE_ACCOUNT_DOMAIN_COOKIE=true. Using ENABLE_CQ_PARAMETER_AUTH=true instead.");
                }
     			richTemplateDownloadTimeout = Integer.parseInt(getValue("RICH_EMAIL_TEMPLATE_DOWNLOAD_TIMEOUT"));

				//Reattempt email
				delayEmailRetry = getInteger("DELAY_EMAIL_RETRY", 10);
				
				//Onetime token's validity
				oneTimeTokenValidityInMinutes = getInteger("ONE_TIME_TOKEN_VALIDITY_IN_MINUTES", 10);//10 minutes default validity of onetime tokens
				// The config value is in minutes and is stored in milliseconds. It defaults to the
				// token validity and is raised to at least 10 minutes unless it is 0 or negative,
				// which keeps it disabled.
				oneTimeTokenCleanupSweeperSleepLength = getInteger("ONE_TIME_TOKEN_CLEANUP_SWEEPER_SLEEP_LENGTH", oneTimeTokenValidityInMinutes) * 60 * 1000; // sleep length in milliseconds
				if (oneTimeTokenCleanupSweeperSleepLength > 0) {
					// don't let it be less than 10 minutes, if not disabled
					oneTimeTokenCleanupSweeperSleepLength = Math.max(oneTimeTokenCleanupSweeperSleepLength, 10 * 60 * 1000);
				}
				oneTimeTokenCleanupSweeperProcessingDelay = getInteger("ONE_TIME_TOKEN_CLEANUP_SWEEPER_PROCESSING_DELAY", 2 * oneTimeTokenValidityInMinutes);
				// don't let the delay be less than 2*oneTimeTokenValidityInMinutes (minutes)
				oneTimeTokenCleanupSweeperProcessingDelay = Math.max(oneTimeTokenCleanupSweeperProcessingDelay, 2 * oneTimeTokenValidityInMinutes);
				oneTimeTokenCleanupBatchSize = getInteger("ONE_TIME_TOKEN_CLEANUP_BATCH_SIZE", 10000);

				int minAssetEndSweeperSleepLength = 15;
				assetEndSweeperSleepLength = getInteger("ASSET_END_SWEEPER_SLEEP_LENGTH", 30) * 60 * 1000;
				// Non-positive values are left alone; positive values under 15 minutes are raised
				// to 15.
				if (assetEndSweeperSleepLength > 0 && assetEndSweeperSleepLength < minAssetEndSweeperSleepLength * 60 * 1000) {
					assetEndSweeperSleepLength = minAssetEndSweeperSleepLength * 60 * 1000;
					logger.info("Invalid range of parameter ASSET_END_SWEEPER_SLEEP_LENGTH. Setting it to min value: " + minAssetEndSweeperSleepLength + " min");
				}
				assetEndSweeperMaxAssetsProcessedPerRun = getInteger("ASSET_END_SWEEPER_MAX_ASSETS_PROCESSED_PER_RUN", 100);
				assetEndSweeperProcessingDelay = getInteger("ASSET_END_SWEEPER_PROCESSING_DELAY", 7);

     			//CQEMAILER
     			cqEmailerSweepTimeout = getInteger("CQ_EMAILER_SWEEP_TIMEOUT", 10*60*1000);//10 mins
     			cqEmailerSleepLength = getInteger("CQ_EMAILER_SLEEP_LENGTH", 30*1000);//30 sec
     			cqEmailerSliceLength = getInteger("CQ_EMAILER_SLICE_LENGTH", 30*1000);//30 sec
     			cqEmailerMaxThreads = getInteger("CQ_EMAILER_MAX_THREADS", 10);
				cqEmailerRetryOnException = getBoolean("CQ_EMAILER_RETRY_ON_EXCEPTION", true);
				cqMaxActionRetryCount = getInteger("CQ_MAX_ACTION_RETRY_COUNT", 5);
                //SWEEPER              
                sweeperSleepLength = getInteger("SWEEPER_SLEEP_LENGTH", 30*1000);//30 sec
    			sweeperSliceLength = getInteger("SWEEPER_SLICE_LENGTH", 30*1000);//30 sec
                assetSweeperSleep = getInteger("ASSET_SWEEPER_SLEEP_LENGTH",10*1000);//10 sec.
                
    			// builder
    			builderSleep = getInteger("BUILDER_SLEEP_LENGTH",30*1000);//30 sec
    			builderSlice = getInteger("BUILDER_SLICE_LENGTH",30*1000);//30 sec
    			builderTimeout = getInteger("BUILDER_SWEEP_TIMEOUT",10*60*1000);//10 mins
    			buildMaxThreads = getInteger("BUILDER_MAX_THREADS", 10);

    			// Streaming FMS settings
    			try {
    				enableFMSHealthCheckLogs = getBoolean("STREAMING_FMS_ENABLE_HEALTH_CHECK_LOGS", true);
    			} catch (Exception e) {
    				enableFMSHealthCheckLogs = true;
    			}
    			try {
    				useInternalNamesForFMS = getBoolean("STREAMING_FMS_USE_INTERNAL_NAMES", true);
    			} catch (Exception e) {
    				useInternalNamesForFMS = true;
    			}
    			try {
    				fmsAdminPort = getValue("STREAMING_FMS_ADMIN_PORT");
    			} catch (Exception e) {
    				fmsAdminPort = "1111";
    			}
    			try {
    				fmsStreamingServiceTimeout = getValue("STREAMING_FMS_SERVICE_TIMEOUT");
    			} catch (Exception e) {
    				fmsStreamingServiceTimeout = "0";
    			}
    			fmsAdminUser = getValue("STREAMING_FMS_ADMIN_USER");
    			fmsAdminPassword = getValue("STREAMING_FMS_ADMIN_PASSWORD");
    			streamingFMSBatchSize = Integer.parseInt(getValue("STREAMING_FMS_BATCH_SIZE"));
    			streamingFMSRefreshThreshHold = Integer.parseInt(getValue("STREAMING_FMS_REFRESH_THRESHOLD"));
    			try {
    				fmsStreamingPort = getValue("STREAMING_FMS_STREAMING_PORT");
    			} catch (Exception e) {
    				fmsStreamingPort = "8506";
    			}

    			// ACTS settings
    			try {
    				enableACTSHealthCheckLogs = getBoolean("ACTS_HEALTH_CHECK_LOGS", true);
    			} catch (Exception e) {
    				enableACTSHealthCheckLogs = true;
    			}
    			try {
    				useInternalNamesForACTS = getBoolean("ACTS_USE_INTERNAL_NAMES", true);
    			} catch (Exception e) {
    				useInternalNamesForACTS = true;
    			}
    			try {
    				actsAdminPort = getValue("ACTS_ADMIN_PORT");
    			} catch (Exception e) {
    				actsAdminPort = "8080";
    			}
    			try {
    				actsWSPort = getValue("ACTS_WS_PORT");
    			} catch (Exception e) {
    				actsWSPort = "9002";
    			}
    			try {
    				actsServiceTimeout = getValue("ACTS_SERVICE_TIMEOUT");
    			} catch (Exception e) {
    				actsServiceTimeout = "45";
    			}
    			try {
    				actsHealthCheckConnectionTimeout = getValue("ACTS_HEALTHCHECK_CONNECTION_TIMEOUT");
    			} catch (Exception e) {
    				actsHealthCheckConnectionTimeout = "5";
    			}
    			try {
    				actsAdminUser = getValue("ACTS_ADMIN_USER");
    			} catch (Exception e) {
    				actsAdminUser = "";
    			}
    			try {
    				actsAdminPassword = getValue("ACTS_ADMIN_PASSWORD");
    			} catch (Exception e) {
    				actsAdminPassword = "";
    			}

    			// Transcript tables post population
    			try {
    				postPopulateTranscriptTablesScheduledTime = Integer.parseInt(getValue("POST_POPULATE_TRANSCRIPT_TABLES_SCHEDULED_TIME"));
    			} catch (Exception e) {
    				// keep the current value
    			}
    			// A missing scheduled time keeps the current value instead of falling back to a
    			// constant.
    			try {
    				postPopulateTranscriptTableBatchSize = Integer.parseInt(getValue("POST_POPULATE_TRANSCRIPT_TABLES_BATCH_SIZE"));
    			} catch (Exception e) {
    				postPopulateTranscriptTableBatchSize = 200;
    			}
    			try {
    				postPopulateTranscriptTableBatchDuration = Integer.parseInt(getValue("POST_POPULATE_TRANSCRIPT_TABLES_BATCH_DURATION"));
    			} catch (Exception e) {
    				postPopulateTranscriptTableBatchDuration = 30;
    			}
    			try {
    				eventActivationTimeBeforeSchedule = Integer.parseInt(getValue("EVENT_ACTIVATION_TIME_BEFORE_SCHEDULE"));
    			} catch (Exception e) {
    				eventActivationTimeBeforeSchedule = 15;
    			}

    			dorrivanAccountCreationWaitTime = Integer.parseInt(getValue("SITECATALYST_ACCOUNT_CREATION_TIMEOUT", "1"));
    			dorrivanDefaultTemplateID = getValue("SITECATALYST_DEFAULT_TEMPLATE_ID", "admin.template.09");
    			siteCatalystMainEndpoint = getValue("SITECATALYST_MAIN_ENDPOINT");

    			// Seminar load and quota settings
    			try {
    				expectedMeetingLoad = Integer.parseInt(getValue("EXPECTED_MEETING_LOAD"));
    			} catch (Exception e) {
    				expectedMeetingLoad = 4000;
    			}
    			try {
    				maxConcurrencyAllowedPerCluster = Integer.parseInt(getValue("MAX_CONCURRENCY_ALLOWED_PER_CLUSTER"));
    			} catch (Exception e) {
    				maxConcurrencyAllowedPerCluster = 5500;
    			}
    			try {
    				maxSeminarLoadAllowedPerCluster = Integer.parseInt(getValue("MAX_SEMINARLOAD_ALLOWED_PER_CLUSTER"));
    			} catch (Exception e) {
    				maxSeminarLoadAllowedPerCluster = 3000;
    			}
    			try {
    				maxSeminarExtension = Integer.parseInt(getValue("MAX_SEMINAR_EXTENSION"));
    			} catch (Exception e) {
    				maxSeminarExtension = 2;
    			}
    			try {
    				maxSeminarQuotaValue = Integer.parseInt(getValue("MAX_SEMINAR_QUOTA_VALUE"));
    			} catch (Exception e) {
    				maxSeminarQuotaValue = 1500;
    			}
    			try {
    				quotaValueOutsideScheduledTime = Integer.parseInt(getValue("QUOTA_VALUE_OUTSIDE_SCHEDULED_TIME"));
    			} catch (Exception e) {
    				quotaValueOutsideScheduledTime = 5;
    			}
    			try {
    				quotaValueSemLicenseViolationThreshold = Integer.parseInt(getValue("QUOTA_VALUE_SEM_LICENSE_VIOLATION_THRESHOLD"));
    			} catch (Exception e) {
    				quotaValueSemLicenseViolationThreshold = 600;
    			}
    			try {
    				quotaNamedVCLicense = Integer.parseInt(getValue("QUOTA_NAMED_VC_LICENSE"));
    			} catch (Exception e) {
    				quotaNamedVCLicense = 200;
    			}
    			try {
    				disableVirtualClassroomBurstPacks = getBoolean("DISABLE_VIRTUAL_CLASSROOM_BURST_PACKS", true);
    			} catch (Exception e) {
    				disableVirtualClassroomBurstPacks = true;
    			}
    			try {
    				reUseSeminarsInEvents = getBoolean("RE_USE_SEMINARS_IN_EVENTS", false);
    			} catch (Exception e) {
    				reUseSeminarsInEvents = false;
    			}
    			try {
    				enableDedicatedServerForSeminars = getBoolean("ENABLE_DEDICATED_SERVER_FOR_SEMINARS", false);
    			} catch (Exception e) {
    				enableDedicatedServerForSeminars = false;
    			}
    			try {
    				enableDesignatedServers = getBoolean("ENABLE_DESIGNATED_SERVERS", false);
    			} catch (Exception e) {
    				enableDesignatedServers = false;
    			}
    			// designated servers turn off app server pooling
    			if (enableDesignatedServers) {
    				app_server_pooling = false;
    			}
    			try {
    				isValidateSeminarLoad = Boolean.parseBoolean(getValue("VALIDATE_SEMINAR_LOAD"));
    			} catch (Exception e) {
    				isValidateSeminarLoad = false;
    			}
    			try {
    				isAsyncTranscriptUpdateEnabled = Boolean.parseBoolean(getValue("ASYNC_SEMINAR_TRANSCRIPT_UPDATE"));
    			} catch (Exception e) {
    				isAsyncTranscriptUpdateEnabled = true;
    			}
    			try {
    				isAsyncBandwidthUpdateEnabled = Boolean.parseBoolean(getValue("ASYNC_SEMINAR_BANDWIDTH_UPDATE"));
    			} catch (Exception e) {
    				isAsyncBandwidthUpdateEnabled = true;
    			}
    			try {
    				namedHostLeftWarningTimeout = Integer.parseInt(getValue("NAMED_HOST_LEFT_WARNING_TIMEOUT"));
    			} catch (Exception e) {
    				namedHostLeftWarningTimeout = 5;
    			}
    			try {
    				namedHostMeetingLimit = Integer.parseInt(getValue("NAMED_HOST_MEETING_LIMIT"));
    			} catch (Exception e) {
    				namedHostMeetingLimit = 2;
    			}
    			try {
    				activeHostMinDuration = Integer.parseInt(getValue("ACTIVE_HOST_MIN_DURATION"));
    			} catch (Exception e) {
    				activeHostMinDuration = 5;
    			}
    			try {
    				maxCustomFieldsPerAccount = Integer.parseInt(getValue("MAX_CUSTOM_FIELDS_PER_ACCOUNT"));
    			} catch (Exception e) {
    				maxCustomFieldsPerAccount = 200;
    			}
    			try {
    				largeSeminarThreshold = Integer.parseInt(getValue("USERS_COUNT_FOR_LARGE_SEMINAR"));
    			} catch (Exception e) {
    				largeSeminarThreshold = 400;
    			}
    			try {
    				maxEventWithSeminarDuration = Integer.parseInt(getValue("MAX_EVENT_WITH_SEMINAR_DURATION"));
    			} catch (Exception e) {
    				maxEventWithSeminarDuration = 45900000;
    			}
    			try {
    				maxAudioDownloadAttempts = Integer.parseInt(getValue("MAX_AUDIO_DOWNLOAD_ATTEMPTS"));
    			} catch (Exception e) {
    				maxAudioDownloadAttempts = 20;
    			}
    			try {
    				threadShutdownTimeout = Integer.parseInt(getValue("THREAD_SHUTDOWN_TIMEOUT"));
    			} catch (Exception e) {
    				threadShutdownTimeout = 3000;
    			}
    			try {
    				cqTemplateCacheTmeout = Integer.parseInt(getValue("CQ_TEMPLATE_CACHE_TIMEOUT"));
    			} catch (Exception e) {
    				cqTemplateCacheTmeout = 60;
    			}
    			try {
    				cqTemplateCacheSweepTime = Integer.parseInt(getValue("CQ_TEMPLATE_CACHE_SWEEP_TIME"));
    			} catch (Exception e) {
    				cqTemplateCacheSweepTime = 1;
    			}
    			try {
    				jobTimeoutConfig = Long.parseLong(getValue("RS_JOB_TIMEOUT_HOURS"));
    			} catch (Exception e) {
    				jobTimeoutConfig = 2L;
    			}
    			try {
    				uvNumbers = getValue("UV_NUMBERS");
    			} catch (Exception e) {
    				uvNumbers = "";
    			}
    			try {
    				updateUsedIfUnlimitedQuota = getBoolean("UPDATE_USED_IF_UNLIMITED_QUOTA", false);
    			} catch (Exception e) {
    				updateUsedIfUnlimitedQuota = false;
    			}
    			try {
    				resetLiveUserUsageBatchSize = Integer.parseInt(getValue("RESET_LIVE_USER_USAGE_BATCHSIZE"));
    			} catch (Exception e) {
    				resetLiveUserUsageBatchSize = 5;
    			}

    			// Recording conversion bitrates
    			try {
    				// Any bad bitrate replaces the whole list with the four defaults.
    				List<String> bitrates = Arrays.asList(getValue("RS_CONVERSION_BITRATE").split(","));
    				conversionBitrate = new ArrayList<>();
    				for (String bitrate : bitrates) {
    					conversionBitrate.add(Long.valueOf(Long.parseLong(bitrate)));
    				}
    			} catch (Exception e) {
    				conversionBitrate = new ArrayList<>(Arrays.asList(new Long[] { Long.valueOf(256000L), Long.valueOf(512000L),
    						Long.valueOf(1024000L), Long.valueOf(1536000L) }));
    			}
    			// These defaults are written only into the map, for readers that take them from
    			// there.
    			if (!propertyMap.containsKey("EXPIRED_STREAMING_FMS_HEALTH_CHECK_DURATION")) {
    				propertyMap.put("EXPIRED_STREAMING_FMS_HEALTH_CHECK_DURATION", Long.toString(432000L));
    			}
    			if (!propertyMap.containsKey("EXPIRED_ACTS_HEALTH_CHECK_DURATION")) {
    				propertyMap.put("EXPIRED_ACTS_HEALTH_CHECK_DURATION", Long.toString(31536000L));
    			}
    			try {
    				mobileAppPackage = getValue("MOBILE_APP_PACKAGE");
    			} catch (Exception e) {
    				mobileAppPackage = "air.com.adobe.connectpro";
    			}

    			// Login attempts and lock out
    			try {
    				loginAttemptsTimeout = Integer.parseInt(getValue("LOGIN_ATTEMPT_TIMEOUT"));
    			} catch (Exception e) {
    				loginAttemptsTimeout = 15;
    			}
    			try {
    				userLockOutPeriod = Integer.parseInt(getValue("USER_LOCK_OUT_PERIOD"));
    			} catch (Exception e) {
    				userLockOutPeriod = 5;
    			}
    			try {
    				loginAttemptsBeforeLockOut = Integer.parseInt(getValue("LOGIN_ATTEMPTS_BEFORE_LOCK_OUT"));
    			} catch (Exception e) {
    				loginAttemptsBeforeLockOut = 5;
    			}
    			try {
    				isBruteForcePreventionEnabled = Boolean.parseBoolean(getValue("BRUTE_FORCE_PREVENTION_ENABLED"));
    			} catch (Exception e) {
    				isBruteForcePreventionEnabled = false;
    			}
    			try {
    				resetPasswordTimeout = Integer.parseInt(getValue("RESET_PASSWORD_TIMEOUT"));
    			} catch (Exception e) {
    				resetPasswordTimeout = 600;
    			}
    			try {
    				optOutNotificationTimeout = Integer.parseInt(getValue("OPT_OUT_NOTIFICATION_TIMEOUT"));
    			} catch (Exception e) {
    				optOutNotificationTimeout = 600;
    			}
    			consoleRequestsFromConsoleOnly = getBoolean("CONSOLE_REQUESTS_FROM_CONSOLE_ONLY", true);
    			localhostRequestsOnly = getBoolean("LOCALHOST_REQUESTS_ONLY", true);
    			try {
    				checkPermissionsThreshold = Integer.parseInt(getValue("CHECKPERMISSIONS_THRESHOLD"));
    			} catch (Exception e) {
    				checkPermissionsThreshold = 500;
    			}
    			allowPermissionUpdateByGuest = getBoolean("ALLOW_PERMISSION_UPDATE_BY_GUEST", true);
    			eventPermissionListForMembersOnly = getBoolean("EVENT_PERMISSION_LIST_FOR_MEMBERS_ONLY", true);
    			turnOffGroupMemberPermissionLogging = getBoolean("TURN_OFF_GROUP_MEMBER_PERMISSION_LOGGING", false);
    			enforceLoginForAllSwfs = getBoolean("ENFORCE_LOGIN_FOR_ALL_SWFS", true);
    			try {
    				String commaSeparatedSWFs = getValue("ENFORCE_LOGIN_FOR_SWF_LIST");
    				listSWFs = commaSeparatedSWFs.split(",");
    			} catch (Exception e) {
    				listSWFs = new String[] { "search.swf", "chargebacks.swf" };
    			}
    			
    	        //Signature For SWF PERMISSION
				encryptFeatureIDs = getBoolean("ENCRYPT_FEATURE_IDS", true);
				preserveContentOnFeatureDisable = getBoolean("PRESERVE_CONTENT_ON_FEATURE_DISABLE", true);
				
				skipClosingMeetingsSweep = getBoolean("SKIP_CLOSING_MEETINGS_SWEEP", false);
				
				useLocalMirroredContent = getBoolean("USE_LOCAL_MIRRORED_CONTENT", false);
				reuseLiveMeetingContent = getBoolean("REUSE_LIVE_MEETING_CONTENT", false);
				validateMirrorTempFiles = getBoolean("VALIDATE_MIRROR_TEMP_FILES", true);

				//kerberos authentication
				kerberosRealm = getValueNoCheck("KERBEROS_REALM");
				kerberosKDC = getValueNoCheck("KERBEROS_KDC");
				// The Kerberos system properties are set only when both realm and KDC are given.
				if (kerberosKDC != null && kerberosRealm != null)
				{
					System.setProperty("java.security.krb5.kdc", kerberosKDC);
					System.setProperty("java.security.krb5.realm", kerberosRealm);
				}
				kerberosDebugLogging = getBoolean("KERBEROS_DEBUG", false);
				if (kerberosDebugLogging)
				{
					System.setProperty("sun.security.krb5.debug", "true");
					System.setProperty("sun.security.jgss.debug", "true");
				}

				try{
					jdbcDefaultAuth = getValue("DEFAULT_JDBC_AUTHENTICATION_METHOD");
				}catch(Exception e){
					jdbcDefaultAuth = "userIDPassword";
				}

				// Restrict No. of parameters to be set on a PreparedStatement
				maxPsParameterCount = getInteger("MAX_PS_PARAMETER_COUNT", 1000);

				skipAudioDownloadFileNameCheck = getBoolean("SKIP_AUDIO_DOWNLOAD_FILENAME_CHECK", false);

				// Named and Active virtual class room host
				try{
				    namedVCHostLeftWarningTimeout = Integer.parseInt(getValue("NAMED_VC_HOST_LEFT_WARNING_TIMEOUT"));
				} catch (Exception e){
				    namedVCHostLeftWarningTimeout = 5;
				}
				
				try{
				    namedVCHostMeetingLimit = Integer.parseInt(getValue("NAMED_VC_HOST_MEETING_LIMIT"));
				} catch (Exception e){
				    namedVCHostMeetingLimit = 2;
				}

				try{
				    activeVCHostMinDuration = Integer.parseInt(getValue("ACTIVE_VC_HOST_MIN_DURATION"));
				} catch (Exception e){
				    activeVCHostMinDuration = 5;
				}
				
				try {
					maxEmailPerSMTPConnection = Long.parseLong(getValue("MAX_EMAIL_PER_SMTP_CONNECTION"));
                } catch(Exception e) {
                    maxEmailPerSMTPConnection = 1;
                }

				newTouWorkflowEnabled = getBoolean("NEW_TOU_WORKFLOW", Boolean.TRUE);
				
				passcodeProtectionForArchiveDownloads = getBoolean("REC_PASS_ZIP_DOWNLOADS", true);

				// Cloud Storage service configuration params
				cloudStorageServiceHttpPort = getInteger("CLOUD_STORAGE_SERVICE_HTTP_PORT", 9080);
				cloudStorageServiceHttpsPort = getInteger("CLOUD_STORAGE_SERVICE_HTTPS_PORT", 9443);
				cloudStorageServiceAppRoot = getValue("CLOUD_STORAGE_SERVICE_APP_ROOT", "/cloudstorsvc");
				cloudStorageServiceAuthRequestPath = getValue("CLOUD_STORAGE_SERVICE_AUTH_REQUEST_PATH", "/authrequest");
				cloudStorageServiceAuthResponsePath = getValue("CLOUD_STORAGE_SERVICE_AUTH_RESPONSE_PATH", "/authresponse");
				cloudStorageServiceAPIPath = getValue("CLOUD_STORAGE_SERVICE_API_PATH", "/api/xml");
				cloudStorageServiceSharedSecret = getPlainOrEncryptedValue("CLOUD_STORAGE_SERVICE_SHARED_SECRET");
				cloudStorageServiceHealthCheckInterval = getInteger("CLOUD_STORAGE_SERVICE_HEALTH_CHECK_INTERVAL", 5000);
				cloudStorageServiceTimeout = getValue("CLOUD_STORAGE_SERVICE_TIMEOUT", "45");
				expiredCloudStorageServiceDuration = getInteger("EXPIRED_CS_HEALTH_CHECK_DURATION", 432000);
				enableCloudStorageServiceHealthCheckLogs = getBoolean("ENABLE_CLOUD_STORAGE_SERVICE_HEALTH_CHECK_LOGS", true);
				// Built from adminHost after fixHost, so these URLs follow any test-server host
				// override.
				cloudStorageServiceCPSResponseURL = adminProtocol.toLowerCase() + adminHost + "/cloud-stor-response";
				cloudStorageServiceUseCPSForwardURL = getBoolean("CLOUD_STORAGE_SERVICE_USE_CPS_FORWARD_URL", true);
				cloudStorageServiceCPSForwardURL = adminProtocol.toLowerCase() + adminHost + "/cloud-stor-response-forwarder";
				cloudStorageServiceSupportedExtensions = getValue("CLOUD_STORAGE_SERVICE_SUPPORTED_EXTENSIONS", "jpeg,jpe,jpg,png,gif,img,swf,flv,mp4,f4v,mp3,pdf,zip,ppt,pptx");
				cloudStorageServiceFileSizeLimit = getInteger("CLOUD_STORAGE_SERVICE_FILE_SIZE_LIMIT", 2048);

				// Default Cloud Storage service enablement at startup(forced OFF).
				cloudStorageEnabled = false;
				
				try{
					largeSeminarScheduleBuffer = Integer.parseInt(getValue("LARGE_SEMINAR_SCHEDULE_BUFFER"));
				}catch(Exception e){
					largeSeminarScheduleBuffer = 45;
				}
				
				try {
					licenseQuotaBasedSessionType = getBoolean("LICENSE_QUOTA_BASED_SESSION_TYPE", true);
				} catch (Exception e) {
					licenseQuotaBasedSessionType = true;
				}
				
				try {
					maxSeminarMoveLimit = Integer.parseInt(getValue("MAX_SEMINAR_MOVE_LIMIT"));
				} catch (Exception e) {
					maxSeminarMoveLimit = 500;
				}
				
				try {
					minPresenterVersionSupport = Integer.parseInt(getValue("MIN_PRESENTER_VERSION_SUPPORT"));
				} catch (Exception e) {
					minPresenterVersionSupport = 11;
				}
				
				// number of months the trial accounts are tracked
				numberOfMonthsToTrackTrialsAccounts = Integer.parseInt(getValue("MONTHS_FOR_TRIAL_ACCOUNTS", "12"));
				trialEmailCheckApiDisabled = getBoolean("TRIAL_EMAIL_CHECK_API_DISABLED", true);
				
				// defaults to 3 if "LIMITED_TRIALS_ADOBE_ID_QUOTA" is not defined in config file
				limitedTrialsAdobeIdQuota = getInteger("LIMITED_TRIALS_ADOBE_ID_QUOTA", 3);
				
				// defaults to 0 if "UNLIMITED_TRIALS_ADOBE_ID_QUOTA" is not defined in config file
				unlimitedTrialsAdobeIdQuota = getInteger("UNLIMITED_TRIALS_ADOBE_ID_QUOTA", 0); 
        
        // Fallback Video Codecs
				screenshareFallbackToVP6 = getBoolean("SCREENSHARE_FALLBACK_TO_VP6", true);
				cameraFallbackToVP6 = getBoolean("CAMERA_FALLBACK_TO_VP6", true);
        
		// Stored as the raw comma-separated string.
		recordingContentPathsNeedsPatching = getValue("RECORDING_CONTENT_PATHS_NEEDS_PATCHING", "viewer.swf,index.htm");
				
		changePasswordAttemptsBeforeSessionTermination = getInteger("CHANGE_PASSWORD_ATTEMPTS_BEFORE_SESSION_TIMEOUT", 5);
		changePwdAttemptsCheck();
				// Comma separated list of product codes with unlimited trials. Default value is ""(Empty String).
				productsWithUnlimitedTrialsList = getValue("PRODUCTS_WITH_UNLIMITED_TRIALS", "");

				autoGenDomainRetryMax = getInteger("AUTO_GEN_DOMAIN_RETRY_MAX", 3);
				
				serialKeyCode = getPlainOrEncryptedValue("SERIAL_KEY_CODE");
				companyName50 = getPlainOrEncryptedValue("COMPANY_NAME_50");
				connectSharedSecret = getPlainOrEncryptedValue("CONNECT_SHARED_SECRET");
				secureRandomCode = getPlainOrEncryptedValue("SECURE_RANDOM_CODE");
				siteCatalystAppKey = getPlainOrEncryptedValue("SITECATALYST_APP_KEY");
				siteCatalystAppSecret = getPlainOrEncryptedValue("SITECATALYST_APP_SECRET");
				requestAllowCharacters = getValue("REQUEST_ALLOW_CHARACTERS", "");
				//Encoding the forwarded query string
				encodeForwardedQueryString = getBoolean("ENCODE_FORWARDED_QUERY_STRING", true);

				//Encoding the query string of cluster connections
				encodeClusterConQueryString = getBoolean("ENCODE_CLUSTER_CON_QUERY_STRING", true);

				// files shared on PODs available for download only
				forcedDownloadFileSharePodContent = getBoolean("FILE_SHARE_POD_FORCED_DOWNLOAD", true);

				//Public download of Meeting content
				allowPublicDownloadForRecordings = getBoolean("ALLOW_PUBLIC_DOWNLOAD_FOR_RECORDINGS", false);
				allowPublicDownloadForMeetingContent = getBoolean("ALLOW_PUBLIC_DOWNLOAD_FOR_MEETING_CONTENT", false);

				//Check for password complexity
				pwdMinLength = getInteger("PWD_MIN_LENGTH", 8);
				pwdRequiresCapitalLetter = getBoolean("PWD_REQUIRES_CAPITAL_LETTER", true);
				pwdRequiresDigit = getBoolean("PWD_REQUIRES_DIGIT", true);
				pwdNumberTracked = getInteger("PWD_NUMBER_TRACKED", 3);
				//Content sanitization for html5 files
				sanitizationOnHTMLContentUpload = getInteger("SANITIZE_HTML_UPLOADED_CONTENT", 0);

				//Ability to block SWF content.
				blockSWFContentUpload = getInteger("BLOCK_SWF_CONTENT_UPLOAD", 0);
				
				//buffer size in file transfers
				chunkSizeFileTransfer = getInteger("CHUNK_SIZE_FILE_TRANSFER", 65536);
				
				//path to load offline recordings from
				htmlCcappsFilePath = getValue("HTML_CCAPPS_FILE_PATH", "/common/ccapps/");
				
				//To enable/disable HTML ReportExport launch
				htmlReportExportLaunchEnabled = getBoolean("ENABLE_HTML_REPORTEXPORT_LAUNCH",true);

				// For Web for Windows and Web for Mac
				enableStandardViewOfflineMP4ConversionForWin = getBoolean("STANDARD_VIEW_OFFLINE_MP4_CONVERSION_WIN",true);
				enableStandardViewOfflineMP4ConversionForMac = getBoolean("STANDARD_VIEW_OFFLINE_MP4_CONVERSION_MAC",true);
				htmlUsermanagerLaunchEnabled = getBoolean("ENABLE_HTML_USERMANAGER_LAUNCH", true);
				sendFileDetailLogging = getBoolean("SEND_FILE_DETAILED_LOGGING", true);

				fallbackToSwfUsermanagerForPresenterView = getBoolean("FALLBACK_TO_SWF_USERMANAGER_FOR_PRESENTER_VIEW", false);

				htmlAudioProfileLaunchEnabled = getBoolean("ENABLE_HTML_AUDIOPROFILE_LAUNCH",true);

				htmlAudioProviderLaunchEnabled = getBoolean("ENABLE_HTML_AUDIOPROVIDER_LAUNCH",true);

				htmlChargebacksLaunchEnabled = getBoolean("ENABLE_HTML_CHARGEBACKS_LAUNCH",true);

				htmlColorPickerEnabled = getBoolean("ENABLE_HTML_COLOR_PICKER",true);

				htmlRecordingPlaybackEnabled = getBoolean("ENABLE_HTML_VIEW_RECORDING_PLAYBACK", true);

				htmlSearchEnabled = getBoolean("ENABLE_HTML_SEARCH_UI", true);

				htmlEventLeadsGeneratorLaunchEnabled = getBoolean("ENABLE_HTML_EVENT_LEAD_GENERATOR_LAUNCH", true);

				htmlReportManagerLaunchEnabled = getBoolean("ENABLE_HTML_REPORT_MANAGER_LAUNCH", true);
								
				htmlCurriculumViewerLaunchEnabled = getBoolean("ENABLE_HTML_CURRICULUM_VIEWER_LAUNCH", true);

				htmlGraphsLaunchEnabled = getBoolean("ENABLE_HTML_GRAPHS_LAUNCH", true);

				htmlSeminarCalendarLaunchEnabled = getBoolean("ENABLE_HTML_SEMINAR_CALENDAR_LAUNCH", true);

				htmlDorrivanLaunchEnabled = getBoolean("ENABLE_HTML_DORRIVAN_LAUNCH", true);

				htmlPDFJSLaunchEnabled = getBoolean("ENABLE_HTML_PDFJS_LAUNCH",true);

				// Mobile app configuration elements and its properties
				newAppMobileLaunchWorkflowAndroid = getBoolean("ENABLE_NEW_MOBILE_LAUNCH_WORKFLOW_ANDROID",false);
				newAppMobileLaunchWorkflowIOS = getBoolean("ENABLE_NEW_MOBILE_LAUNCH_WORKFLOW_IOS",false);
				appURLNewAndroidApp = getValue("APP_URL_NEW_ANDROID_APP","");
				appURLNewIOSApp = getValue("APP_URL_NEW_IOS_APP","");

				limitAccessForPromotedHosts = getBoolean("LIMIT_ACCESS_FOR_PROMOTED_HOSTS", true);

				obfuscatePrefixForUserFolders = getValue("OBFUSCATING_PREFIX_FOR_USER_FOLDERS", "zzzz-");

				// ACL fields to obfuscate
				String aclFieldsToObfuscateDefault = "email,first-name,last-name,x-email-2,x-email-3,user-full-name,user-email,email-to,";
				aclFieldsToObfuscateDefault += "user-login,email-vcal,user-creator-full-name,user-first-name,reply-to,from-name,support-url,";
				aclFieldsToObfuscateDefault += "support-contact,account-contact,registration-email-notify-enrollee,registration-email-notify-address";

				String obfuscateAclFields = getValue("OBFUSCATE_ACL_FIELDS", aclFieldsToObfuscateDefault);

				// Names are not trimmed, so spaces around commas become part of the field names.
				obfuscateAclFieldNames = new java.util.HashSet<>(java.util.Arrays.asList(obfuscateAclFields.split(",")));

				// scheduler that stores partial actions as db objects
				schedulerPartialActions = getBoolean("SCHEDULER_PARTIAL_ACTIONS", false);
				// Configurable actions lifespan for partial action scheduler
				actionsLifespan = getInteger("ACTIONS_LIFESPAN", 7);

				// Feature Toggle for Okta Partner Authentication
				oktaAuthenticationEnabled = getBoolean("ENABLE_OKTA_AUTHENTICATION", true);

				ssoRestrictingLevel = getInteger("SSO_RESTRICTING_LEVEL", 0);

				//Content sanitization for note pod text
				sanitizeNotePodText = getBoolean("SANITIZE_NOTE_POD_TEXT", true);

				//whether to restrict NotePod Tags to a whitelist
				notepodTagRestrictedWhitelist = getInteger("NOTEPOD_TAG_RESTRICTED_WHITELIST", 1);
				// QoS settings
				isQoSEnabled = getBoolean("IS_QOS_ENABLED", false);
				qosServerAccountId = getValue("QOS_SERVER_ACCOUNT_ID", "");
				qosServerKey = getValue("QOS_SERVER_KEY", "");
				qosLogFrequency = getInteger("QOS_LOG_FREQUENCY", 300);
				qosLogGranularity = getInteger("QOS_LOG_GRANULARITY", 60);

				// SAML nonce cleanup
				samlNonceCleanupSweeperSleepLength = getInteger("SAML_NONCE_CLEANUP_SWEEPER_SLEEP_LENGTH", samlNonceCleanupSweeperSleepLength) * 60 * 1000; // sleep length in milliseconds
				if (samlNonceCleanupSweeperSleepLength > 0) {
					// Don't let the job run less than 10 hours.
					samlNonceCleanupSweeperSleepLength = Math.max(samlNonceCleanupSweeperSleepLength, 10 * 60 * 60 * 1000);
				}

				enablePasswordPurging = getBoolean("ENABLE_PASSWORD_PURGING", false);

				// Optimize SCO Contents
				optimizeScoContents = getBoolean("OPTIMIZE_SCO_CONTENTS", true);

				// Content Security Policy
				contentSecurityPolicyFlag = getInteger("CONTENT_SECURITY_POLICY", 0);
				contentSecurityPolicyWhitelistedDomain = getValue("CSP_WHITELISTED_DOMAIN", "");
				enableContentSecurityPolicyScriptSource = getBoolean("ENABLE_CSP_SCRIPT_SRC", false);
				enableContentSecurityPolicyStyleSource = getBoolean("ENABLE_CSP_STYLE_SRC", false);
				enableContentSecurityPolicyConnectSource = getBoolean("ENABLE_CSP_CONNECT_SRC", false);
				enableContentSecurityPolicyImageSource = getBoolean("ENABLE_CSP_IMAGE_SRC", false);
				enableContentSecurityPolicyFontSource = getBoolean("ENABLE_CSP_FONT_SRC", false);

				resetPasswordContactsMax = getInteger("RESET_PASSWORD_CONTACTS_MAX", 100);

				// Block self cluster requests from appserver
				blockSelfClusterRequests = getBoolean("BLOCK_SELF_CLUSTER_REQUESTS", true);
				enableSubTitleTrack = getBoolean("ENABLE_SUBTITLE_TRACK", true);
				supportedSubTitleFileFormat = getValue("SUPPORTED_SUBTITLE_FILE_FORMAT", "vtt");
				closedCaptioningEnabled = getBoolean("ENABLE_CLOSED_CAPTIONING", true);
				internalCPSProto = getValue("INTERNAL_CPS_PROTO", "http");

				// Active session limits per user.
				numberOfActiveSessionsPerUser = getInteger("NUMBER_OF_ACTIVE_SESSIONS_PER_USER", 5);
				limitedXMLAPISessionCreation = getBoolean("LIMITED_XML_API_SESSION_CREATION", true);
				optimizeSessionQueries = getBoolean("OPTIMIZE_SESSION_QUERIES", true);

				optimizePermissionQueries = getBoolean("OPTIMIZE_PERMISSION_QUERIES", true);

				// WebRTC Global Kill Switch
				enableWebRTCFeatures = getBoolean("ENABLE_WEBRTC_FEATURES", false);

				webRTCMeetingsCanLaunchInApp = getBoolean("WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP", false);

				enableWebRTCForAllAccounts = getBoolean("ENABLE_WEBRTC_FOR_ALL_ACCOUNTS", false);

				enableWebRTCAdminAccountOption = getBoolean("ENABLE_WEBRTC_ADMIN_ACCOUNT_OPTION", false);

				enableWebRTCForAllMeetings = getBoolean("ENABLE_WEBRTC_FOR_ALL_MEETINGS", false);

				webRTCHtmlClientDigestDownloadUrl = getValueNoCheck("WEBRTC_HTML_CLIENT_DIGEST_DOWNLOAD_URL");
				webRTCHtmlClientZipDownloadUrl = getValueNoCheck("WEBRTC_HTML_CLIENT_ZIP_DOWNLOAD_URL");
				webRTCHtmlClientCheckIntervalMinutes = getInteger("WEBRTC_HTML_CLIENT_CHECK_INTERVAL_MINUTES", 5);
				webRTCHtmlClientCheckForLocalChanges = getBoolean("WEBRTC_HTML_CLIENT_CHECK_FOR_LOCAL_CHANGES", true);

				if (enableWebRTCFeatures) {
					try {

						// Every URL is checked by parsing it; any failure in this block turns off
						// all WebRTC features instead of stopping startup.
						webRTCCASDiscoveryUrls = java.util.Arrays.asList(getValue("WEBRTC_CAS_DISCOVERY_URLS").split(","))//
								.stream().map((s) -> {
									try {
										return new URL(s.trim()).toExternalForm();
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
								}).collect(Collectors.toCollection((java.util.Supplier<java.util.LinkedList<String>>) java.util.LinkedList::new))
								.toArray(new String[0]);
						webRTCCASSharedSecret = getValue("WEBRTC_CAS_SHARED_SECRET").trim();
						if (webRTCCASSharedSecret.isEmpty()) {
							throw new Exception("WEBRTC_CAS_SHARED_SECRET is required");
						}

						// An empty key still gives one entry, "", which fails URL parsing above,
						// so this check only guards the general case.
						if (webRTCCASDiscoveryUrls.length == 0) {
							throw new Exception("no WEBRTC_CAS_DISCOVERY_URLS defined, can't use webRTC features!!");
						}

						// Each entry is a delay in milliseconds for one more failure, for example
						// "1000,5000,30000".
						webRTCMillisecondBackoffPerFailureCount = java.util.Arrays
								.asList(getValue("WEBRTC_MILLISECONDS_BACKOFF_PER_FAILURE_COUNT").split(",")).stream()
								.mapToInt((s) -> Integer.parseInt(s.trim())).toArray();

						if (webRTCMillisecondBackoffPerFailureCount.length == 0) {
							throw new Exception(
									"WEBRTC_MILLISECONDS_BACKOFF_PER_FAILURE_COUNT can't be empty, it must be a list of one or more millisecond delays in our backoff-after-failure sequence");
						}

						webRTCCASConnectTimeoutMilliseconds = getInteger("WEBRTC_CAS_CONNECT_TIMEOUT_MILLISECONDS", 5000);
						webRTCCASReadTimeoutMilliseconds = getInteger("WEBRTC_CAS_READ_TIMEOUT_MILLISECONDS", 5000);
						webRTCCASMaxPostingThreads = getInteger("WEBRTC_CAS_MAX_POSTING_THREADS", 5);
						webRTCCASMaxEventsInOnePost = getInteger("WEBRTC_CAS_MAX_EVENTS_IN_ONE_POST", 1000);
						webRTCCASEventMaxMillisInQueue = getInteger("WEBRTC_CAS_EVENT_MAX_MILLIS_IN_QUEUE", 60000);
						webRTCChannelTicketUrlCacheTTLSeconds = getInteger("WEBRTC_CHANNEL_TICKET_URL_CACHE_TTL_SECONDS", 60 * 3);
						webRTCChannelTicketAssetIdCacheTTLSeconds = getInteger("WEBRTC_CHANNEL_TICKET_ASSET_ID_CACHE_TTL_SECONDS", 60 * 3);
						webRTCCASEventRetryDelayMillisForEventsWithNoCASURL = getInteger(
								"WEBRTC_CAS_EVENT_RETRY_DELAY_MILLISECONDS_FOR_EVENTS_WITH_NO_URL", 5000);

						// whether HTTP connections to CAS are reused
						webRTCCASReuseHttpConnections = getBoolean("WEBRTC_CAS_REUSE_HTTP_CONNECTIONS", true);

						webRTCTempFileFolder = getValue("WEBRTC_TEMP_RECORDING_PROCESSING_FOLDER");
						webRTCRecordingProcessingThreadPoolSize = getInteger("WEBRTC_RECORDING_PROCESSING_THREAD_POOL_SIZE", 3);
						webRTCRecordingFolderPurgeFoldersAfterHours = getInteger("WEBRTC_RECORDING_FOLDER_PURGE_FOLDERS_AFTER_HOURS", 12);
						webRTCRecordingUserName = getValue("WEBRTC_RECORDING_USER_NAME");
						webRTCRecordingUserSessionTimeoutMinutes = getInteger("WEBRTC_RECORDING_USER_SESSION_TIMEOUT_MINUTES", 10);

						// WebRTC Connection Test Page
						webRTCConnectionTestPageUrl = getValue("WEBRTC_CONNECTION_TEST_PAGE_URL",null);
						if(webRTCConnectionTestPageUrl != null && webRTCConnectionTestPageUrl.trim().length() == 0) {
							webRTCConnectionTestPageUrl = null;
						}

					} catch (Throwable e) {
						logger.error("failed to parse one of the webrtc config values, so turning OFF all WEBRTC_FEATURES", e);
						webRTCCASDiscoveryUrls = null;
						enableWebRTCFeatures = false;
					}
				}
				ignorePDFSwfConversion = getBoolean("IGNORE_PDF_SWF_CONVERSION", true);

				// Used to toggle the host header whitelisting process.
				enforceAllowedHostHeaderlist = getBoolean("ENFORCE_ALLOWED_HOSTHEADER_LIST", true);
				// The list is loaded only when enforcement is on; otherwise allowedHostsList keeps
				// its previous value.
				if (enforceAllowedHostHeaderlist) {
					allowedHostsList = loadAllowedHostHeaderslist();
				}
	}
}
