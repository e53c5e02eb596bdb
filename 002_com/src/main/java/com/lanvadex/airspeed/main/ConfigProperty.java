package com.lanvadex.airspeed.main;

import com.lanvadex.airspeed.Id;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.SecretKey;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Central holder of configuration values and shared constants. Every mutable field is static and
 * holds Java's default (0, false or null) until something assigns it, so readers must not assume a
 * value before configuration has been loaded. NO_EXPIRY and the TYPE_* constants are blank static
 * finals, so the language requires each to be assigned exactly once in a static initializer of
 * this class.
 */
public class ConfigProperty {

    /**
     * Name under which the CSRF token is carried. Anything that reads or writes the token must use
     * this exact string.
     */
    public static final String OWASP_CSRFTOKEN = "OWASP_CSRFTOKEN";
    
    private static final int MAX_PS_PARAMETER_COUNT = 1000;
    //Default logger for this class
    private static final Logger logger = LogManager.getLogger(ConfigProperty.class);

    // Date used to denote assets without expiry.
    public static final Date NO_EXPIRY;

    public static final String LANG_CODE_PLACEHOLDER = "[LOC]";
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 milliseconds. The product is computed in int and then
     * widened to long. It fits because the int limit is about 2.147 billion, but a span of roughly
     * 25 days or more written this way would overflow before widening unless a literal carries an
     * L suffix.
     */
    public static final long MINIMUM_ASSET_LIFE_SPAN = 12*60*60*1000; // 12 hours
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, also computed in int. Doubling it still fits
     * in int, but the same overflow limit applies if this expression is scaled up.
     */
    public static final long ONE_DAY =  24*60*60*1000; // add one day to asset expiry.
    /**
     * Sync settings use 0 to switch helpmap synchronisation off.
     */
    public static final int HELPMAP_SYNC_DISABLED = 0;
    /**
     * Sync settings use -1 to run helpmap synchronisation once at start. Both sentinel values must
     * stay distinct from each other and from any real setting.
     */
    public static final int HELPMAP_SYNC_ONSTART = -1;

    /**
     * Stored values that start with this prefix are marked as using the newer encoding, so the
     * prefix must not change while values encoded with it are still stored.
     */
    public static final String PASSWORD_ENCRYPT_PREFIX = "#V1#"; // prefix to denote new encoding method

    /**
     * Unique string used as an obfuscated value for any sensitive field.
     */
    public static final String SENSITIVE_STRING_OBFUSCATED_TEXT = "xxxx";

    public static final long BAMA_ZONE = -500;
    /**
     * The default number of times to be connectable to database
     * before blindly proceeding to login.
     */
    public static final long DEFAULT_DB_CONNECTION_RETRY_COUNT = 15;

    /**
     * The default number of seconds to wait before
     * attempting to reconnect to a database.
     */
    public static final long DEFAULT_DB_CONNECTION_RETRY_DELAY = 30;


    public static final String OUTPUT_PDF_FILENAME = "connect.pdf";

    // default account group to add new accounts to for BAMA systems
    public static final long DEFAULT_BAMA_MASTER_ACCOUNT_GROUP = 1;
    /**
     * Default value for bamaMasterAccountTemplate. DEFAULT_BAMA_MASTER_ACCOUNT_GROUP above plays
     * the same role for bamaMasterAccountGroup.
     */
    public static final long DEFAULT_BAMA_MASTER_ACCOUNT_TEMPLATE = -51;

    public static final int MAX_TRIAL_REG_LIMIT = 100;

    public static final String CHAR_QUOTES = "\"";


    /**
     * Every part is a constant, so the compiler joins them into the single compile-time constant
     * "/system/welcome_to_Adobe_Connect".
     */
    public static final String FIRST_TIME_USER_URI = "/system/" + "welcome_to_" + "Adobe" + "_Connect";

    /**
     * The three deletion levels are ordered 0, 1 and 2, matching the range documented on
     * dataDeleteLevel. Keep them distinct if new levels are added.
     */
    public static final long DATA_DELETE_LEVEL_DISABLE_ONLY = 0;
    public static final long DATA_DELETE_LEVEL_OBFUSCATE = 1;
    public static final long DATA_DELETE_LEVEL_PURGE = 2;

    // Property File types supported
    /**
     * Constants for denoting property file based configuration.
     */
    public static final Integer TYPE_CONFIG;
    /**
     * Constants for denoting property file based configuration.
     */
    public static final Integer TYPE_CUSTOM;
    /**
     * Constants for denoting property file based configuration.
     */    
    public static final Integer TYPE_HOSTED;
    /**
     * Constants for denoting database based configuration.
     */
    public static final Integer TYPE_DB;

    /**
     * Key of property in the property file/database which holds name of the Init Vector(IV) property.
     */
    public static final String INIT_VECTOR_PROPERTY = "INIT_VECTOR";

    /**
     * Prefix for session cookie names.
    */
    public  static final String COOKIE_PREFIX = "breez";
    /**
     * Prefix for CSRF-related cookie names, kept separate from COOKIE_PREFIX so the two cookie
     * families do not collide.
     */
    public static final String CSRF_COOKIE_PREFIX = "conn";
    /**
     * Name of the primary cookie used by the application for authentication.
     */
    public static final String COOKIE_NAME = "BREEZESESSION";
    /**
     * Separate session cookie name, distinct from COOKIE_NAME.
     */
    public static final String CQ_COOKIE_NAME = "CQBREEZESESSION";

    /**
     * HTML xml action response result element name.
     */
    public static final String RESULT = "result";
    /**
     * General XML API use to continue using the client to server connection if the first retry
     * of the API fails, otherwise it disconnects the client & server.
     */
    public static final String IGNORE_RETRY_COUNT = "ignore-retry-count";
    /**
     * General XML API marker to always use this API without retries on error.
     */
    public static final String NEVER_RETRY = "never-retry";
    /**
     * Forces the notepod files to be treated as restricted.
     */
    public static final int FORCE_NOTEPOD_TAG_RESTRICTED_WHITELIST = -1;
    /**
     * Notepod files are not treated as restricted.
     */
    public static final int DISABLE_NOTEPOD_TAG_RESTRICTED_WHITELIST = 0;

    /**
     * Enum value for NotePod Whitelisting.
     *
     *  Notepod files are treated as restricted; only mime-types in the whitelist are trusted.
     */
    public static final int ENABLE_NOTEPOD_TAG_RESTRICTED_WHITELIST = 1;

    /**
     * Specifies the Analytics API version 1.3.
     */
    public static final String ANALYTICS_API_13_VERSION = "1.3";
    /**
     * Specifies the Analytics API version 1.4.
     */
    public static final String ANALYTICS_API_14_VERSION = "1.4";
    /**
     * Specifies the Analytics API version 2.0.
     */
    public static final String ANALYTICS_API_20_VERSION = "2.0";
    /**
     * meta.xml file name.
     */
    public static final String SCORM_FILE_NAME = "meta.xml";

    /**
     * Email Invite link whitelisting filters.
     */
    public static final String EMAIL_LINK_WHITELIST = "*";
    /**
     * Email Invite link blacklisting filters.
     */
    public static final String EMAIL_LINK_BLACKLIST = "NO_URL";
    /**
     * Default list of domains that needs to be added for link url embedding.
     */
    public static final String EMAIL_LINK_DEFAULTLIST = "adobe.com,adobeconnect.com";

    /**
     * Default threshold date for checking url safety.
     */
    public static final String EMAIL_LINK_DEFAULT_THRESHOLD = "2021-01-01T00:00:00.000";
    /**
     * Timestamp string in the same ISO-like format as EMAIL_LINK_DEFAULT_THRESHOLD. Anything
     * parsing one of these strings must accept both.
     */
    public static final String EMAIL_LINK_ALLOWALL_THRESHOLD = "2031-01-01T00:00:00.000";
    /**
     * Account type keywords compared as plain strings. exemptAccountTypes is the only field shown
     * here that holds such values as a list.
     */
    public static final String ACCOUNT_TYPE_ALL = "all";
    public static final String ACCOUNT_TYPE_NONE = "none";
    public static final String ACCOUNT_TYPE_ACTIVE = "active";
    public static final String ACCOUNT_TYPE_TRIAL = "trial";
    public static final String ACCOUNT_TYPE_BOTS = "bots";
    /**
     * Placeholder value for caching all tables.
     */
    public static final String CACHEABLE_TABLE_ALL = "*";

    /**
     * Whether links embedded in email invites are checked.
     */
    public static boolean checkEmailInviteEmbeddedLinks;
    /**
     * Prefix placed in the title of training sessions that override the default session settings.
     */
    public static final String OVERRIDE_TRAINING_SESSION_PREFIX = "tsovr";
    /**
     * 5 * 24 * 60 * 60 = 432,000. Unlike the millisecond constants above, this value has no factor
     * of 1000, so it is a count of seconds.
     */
    private static final long DEFAULT_FMS_STREAMING_SERVER_HEALTHCHECK_TIMEOUT = 5 * 24 * 60 * 60; // 5 days
    /**
     * 365 * 24 * 60 * 60 = 31,536,000 seconds. This is computed in int and fits well within the
     * int range.
     */
    private static final long DEFAULT_ACTS_SERVER_HEALTHCHECK_TIMEOUT = 365 * 24 * 60 * 60; // 365 days

    /**
     * This setting disables the old Lucene indexes
     */
    public static final String OLD_LUCENE_INDEX_DISABLE = "disable";
    /**
     * This setting renames the old Lucene indexes.
     */
    public static final String OLD_LUCENE_INDEX_RENAME = "rename";
    /**
     * This setting deletes the old Lucene indexes.
     */
    public static final String OLD_LUCENE_INDEX_DELETE = "delete";
    /**
     * This setting immediately deletes old Lucene indexes.
     */
    public static final String OLD_LUCENE_INDEX_PURGE = "purge";
    /**
     * Encrypting ~ Decrypting.
     */
    public static SecretKey DESKey;


    /**
     * AES secret key shared through a public static field. Like DESKey, it is null until something
     * assigns it.
     */
    public static SecretKey AESKey; 

    /**
     *  DigitalSigning Key
     */
    public static PublicKey m_publicKey;
    /**
     * Second public key, held alongside m_publicKey. It is null until assigned.
     */
    public static PublicKey m_publicKey256;
    // custom configuration.

    private static boolean customOverride = false;
    /**
     *  Internal configuration
     */
    public static String basePath;
    /**
     * Default temporary location. deleteDefaultTempFiles on the next line decides whether files
     * placed there are deleted.
     */
    public static String defaultTempPath;
    public static boolean deleteDefaultTempFiles;
    public static String binPath;

    public static String keysPath;
    public static boolean fullDeploy;

    public static boolean backupContentMigrationMode;



    /**
     *  Concurrency properties
     */
    public static String hostTicket;
    /**
     * Id of this host. It is null until assigned.
     */
    public static Id hostId;
    public static int maxConcurrentUsers;
    public static int maxAppservers;
    public static int maxEdgeServers;

    /**
     *  Authentication.  Enables password changing for ALL auth models.
     */
    public static boolean externalUserPasswordChange;
    public static boolean showFullNavigation;

    /**
     *  Database
     */
    public static String dbUrl;

    /**
     * Database connection retries.
     */
    public static int dbUrlConnectionRetryCount;
    /**
     * Database connection retry delay.
     */
    public static int dbUrlConnectionRetryDelay;
    /**
     * Whether the default database connection retry settings are used.
     */
    public static boolean dbUseDefaultRetrySettings;
    public static String dbSystemUrl;
    public static String dbReportUrl;
    public static String dbBulkReportUrl;
    public static String dbWarehouseUrl;
    public static String dbDriver;
    public static String dbAdapter;
    public static String reportingFeatureDisabled;
    /**
     * Boolean wrapper rather than primitive, so it can be null. Unboxing it in a condition while
     * it is unset throws NullPointerException.
     */
    public static Boolean reportManagerUsePreparedStatements;
    /**
     * Boolean wrapper, so the same unboxing caution as reportManagerUsePreparedStatements applies.
     */
    public static Boolean contentHandlerUseHttpServletResponseWriterOnly;

    public static String dbRollups;
    public static String dbIsolationLevel;
    public static String dbTransIsolationLevel;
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

    /**
     * List of database action names. It is null until assigned, so callers must check before
     * iterating.
     */
    public static List<String> backupDBDirectedActions;

    /**
     * dbLogAllQueries for debugging
     * Logs all database queries executed.
     */
    public static boolean dbLogAllQueries;
    public static boolean dbStatsIO;
    public static boolean httpTrace;
    /**
     * Debug method for tracing actions without having to enable DEBUG
     * on all the other classes/packages.
     */
    public static boolean actionsTrace;
    public static boolean actionsTraceDev;
    public static boolean enableMonitoring;
    public static boolean enableTelephonyHealthCheckLogs;
    public static boolean useInternalNamesForTelephony;
    public static boolean useInternalNamesForFmg;
    public static boolean enableFmgHealthCheckLogs;

    public static boolean csrfTrace;

    // Paths

    public static String contentPath;
    /**
     * Content path for apps and presentations.
     */
    public static String appContentPath;
    public static long contentSize;
    public static String contentTempPath;
    public static String policyFileLocation;
    public static String contentLiveMeetingPath;
    // specifies the folder having Archived HTML email template.
    public static String tempEmailTemplatePath;

    public static String contentRecBackupsPath;
    public static boolean enableSendResultMeetingTest;
    /**
     * Null until assigned, like every other collection field in this class.
     */
    public static List<String> contentInvalidTypes;
    /**
     * Strips NTFS alternate data streams from assets.
     */
    public static boolean stripAlternateDataStreams;

    public static String sax1Parser;
    public static String sax2Parser;

    // SMTP
    public static String smtpHosts;
    public static String smtpUsername;
    public static String smtpPassword;
    public static String smtpConnectionTimeout;
    public static String smtpIOTimeout;
    public static boolean smtpStartTLSEnabled;
    /**
     * Hosts
     */
    public static String adminHost;
    public static String adminProtocol;
    public static String sslOnly;
    public static boolean sslOnlyApp;
    public static String secureHost;

    // HBX Analytics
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
    // HBX analytics headers
    public static Map<String, String> customAnalyticsHeaders;
    /* HELP MAP SERVICE */
    /**
     * If set to true, the help map service will be used to map the connect help
     * context URLs to real help destinations.
     */
    public static boolean connectHelpmapUse;
    /**
     * The URL to the help map service
     */
    public static String connectHelpmapURL;
    /**
     * How long to cache values from the connect help mapping service, in seconds.
     */
    public static int connectHelpmapSyncLifespan;
    /**
     * How long the help mapping synchronizer "sleeps"/"naps" to defer polling, in seconds.
     */
    public static int helpmapSynchronizerSleepLength;
    /* END HELP MAP SERVICE*/
    // SSL
    public static boolean secureContentLogin;
    public static boolean secureScoURL;
    public static int scoURLBaseLength;
    public static String domainCookie;
    public static String domainNamePrefix;
    public static String legacyCookieName;
    /**
     * Common URI path.
     */
    public static String webCommonPath;
    /**
     * Virtual bots end point.
     */
    public static String botsURL;
    /**
     * The host name that all OEM urls should use.
     */
    public static String oemForwardHost;
    /**
     * Forces meeting content by https.
     */
    public static boolean oemSSLMeetings;
    /**
     * Forces legacy url content calls by https.
     */
    public static boolean oemSSLWeb;
    public static boolean useAccountDomainCookie;
    /**
     * Enables XSL Caching on the application server instance.  If a server farm is used (clustered), this must
     * be disabled.
     */
    public static boolean cacheXSL;
    /**
     * Flag for MAPS caching.
     */
    public static long cacheMap;
    /**
     * Flag for PPS caching.
     */
    public static long cacheContent;
    /**
     * Flag for Fetch caching.
     */
    public static boolean cacheFetch;
    /**
     * Names of database tables that may be cached.
     */
    public static Set<String> cacheableTableNames;
    /**
     * Cleanup based on age.  Times in days.
     */
    public static long cacheTempAge;
    /**
     * Batch size for cache delete actions.
     */
    public static long cacheTempDeleteBatch;
    /**
     * Cleanup based on age.  Times in days.
     */
    public static long cacheLivemeetingAge;
    /**
     * Batch size for cache delete actions.
     */
    public static long cacheLivemeetingDeleteBatch;
    /**
     * Cache clean-up config properties
     */
    public static long cacheRecBackupsAge;
    /**
     * Batch size for cache delete actions.
     */
    public static long cacheRecBackupsDeleteBatch;
    /**
     * Enable X-FRAME-OPTIONS header
     */
    public static boolean enableXFrameOptions;
    /**
     * Enable X-FRAME-OPTIONS header for External Users
     */
    public static boolean forceXFrameOptions;
    /**
     * Enable X-FRAME-OPTIONS header for CQ
     */
    public static boolean enableXFrameOptionsCQ;
    /**
     * Enable X-CONTENT-NOSNIFF header
     */
    public static boolean enableXContentNosniff;
    /**
     * Enable X-XSS-Protection header
     */
    public static boolean enableXSSProtection;
    /**
     * Enable Strict-Transport-Security header
     */
    public static boolean enableHSTS;
    /**
     * Enable No-Index HTML tag
     */
    public static boolean enableNoIndexTag;
    /**
     * Disable client side caching based on environment requirements
     */
    public static boolean disableClientCache;
    // E-Mail From

    public static String systemEmail;
    /**
     * email address from where all emails from application will be sent to users.
     */
    public static String smtpFromEmail;
    public static int mailSenderBatchInterval;
    public static boolean isMailSender;
    // Legacy or new schedulingmodel for computing attendance.
    // If true, attendance is computed using the legacy algorithm.
    // If false, attendance is computed using the new algorithm.
    public static boolean legacyScoAttendanceAlgorithm;
    public static boolean setActionInProgressStatusOnInterval;
    public static boolean debugLogPpsActions;
    public static String doNotReplyEmail;

    /**
     * Adobe Connect properties section
     */
    public static long builderZone;
    public static boolean isBAMA;
    /**
     * Data deletion level, 0 - Disabled Only, 1 - Data Obfuscation, 2 - Purge All Data.
     */
    public static long dataDeleteLevel;
    /**
     * Enables validation of seminar load.
     */
    public static boolean isValidateSeminarLoad;
    /**
     * Async Transcript update for archives
     */
    public static boolean isAsyncTranscriptUpdateEnabled;
    /**
     * Async Bandwidth stats update
     */
    public static boolean isAsyncBandwidthUpdateEnabled;
    public static int expectedMeetingLoad;
    public static int maxConcurrencyAllowedPerCluster;
    public static int maxSeminarLoadAllowedPerCluster;
    public static int maxSeminarExtension;
    public static int maxSeminarQuotaValue;
    public static boolean enableEmailSpoofCheck;
    public static String vitacToken;
    public static String vitacNewSpeakerChevron;
    public static String vitacNewStoryChevron;
    /**
     * Array of account type names. It is null until assigned, and an empty array exempts nothing.
     */
    public static String[] exemptAccountTypes;
    public static int maxBotsEmailRecipientCount;
    public static double botsEmailRecipientMultiplier;
    public static int maxTrialsEmailRecipientCount;
    public static int maxGeneralEmailRecipientCount;
    public static int maxTrialsConcurrentEventCount;
    public static int maxBotsConcurrentEventCount;
    public static boolean enableTrialAEMTemplateLinks;
    public static boolean enableBotsAEMTemplateLinks;
    /**
     * Date built from configuration. It is null until assigned.
     */
    public static Date emailLinkCheckStartDate;
    public static String emailLinkDefaultList;
    public static boolean useVtimezoneInICal;
    public static boolean dbUseStoredProcedures;
    /**
     * Package holding the model classes.
     */
    public static final String modelClassesPath = "com.lanvadex.breeze.model";
    public static boolean verifyModelClasses;
    public static boolean useAwsStreamingPool;
    public static boolean performAwsStreamingServerHealthCheck;
    /**
     * Buffer used when rescheduling sessions onto AWS servers.
     */
    public static int sessionRescheduleAWSTerminationBuffer;
    /**
     * Capacity of an ACTS server
     */
    public static int actssCapacity;
    /**
     * Capacity of a FMS server
     */
    public static int fmssCapacity;
    /**
     * Time to hold recently ended AWS based ACTS and FMS servers for assignment elsewhere
     */
    public static int sessionEndInstanceTerminationBuffer;
    /**
     * Defines Quota value used outside of the scheduled time of a session.
     */
    public static int quotaValueOutsideScheduledTime;
    /**
     * Quota value threshold for seminar license violations.
     */
    public static int quotaValueSemLicenseViolationThreshold;
    /**
     * Whether the 'used' quota column is updated when an 'unlimited' quota is defined.
     */
    public static boolean updateUsedIfUnlimitedQuota;
    /**
     * ReuseSeminarsInEvents feature flag is to re-use Seminar rooms in Events, meaning Course rooms and Events can run in parallel
     * A Seminar room cannot be used for Course and re-used for Events at the same point of time.
     */
    public static boolean reUseSeminarsInEvents;
    /**
     * Specific to Adobe.com BAMA login.
     *
     * Specifies account group to add new accounts to.
     */
    public static long bamaMasterAccountGroup;
    /**
     * Specific to Adobe.com BAMA login.
     *
     * Specifies account template to load into new account settings.
     */
    public static long bamaMasterAccountTemplate;
    public static boolean app_server_pooling;
    public static long fmgZone;
    public static long telephonyServiceZone;
    /**
     * Serial Key.
     */
    public static String serialKey;
    /**
     * XML API Key for XML API
     */
    public static String xmlApiKey;
    public static String dbPrefix;
    /**
     * Access level of the XML API.
     */
    public static int apiAccessLevel;
    /**
     * Enables Session hijack check valve to ensure customer Tomcat
     * instances cookies are only accepted from valid browser sources.
     */
    public static boolean enableSessionHijackValidation;
    /**
     * Enables the restricted access level.
     */
    public static boolean enableRestrictedAccessLevel;
    /**
     * Adds Referrer-Policy header to HTTP response
     */
    public static String httpReferrerPolicy;
    /**
     * Defines the Maximum number of actions that can be supported by any XML API
     */
    public static int maxXMLActions;
    /**
     * Enables the pod upload flag.
     */
    public static String enablePodUpload;
    /**
     * The fully-qualified host name of the app server.
     */
    public static String hostName;
    /**
     * The external fully-qualified host name of the app server.
     */
    public static String externalhostName;
    /**
     * Port for HTTP requests.
     */
    public static int httpPort;
    /**
     * Port for HTTPS requests.
     */
    public static int httpsPort;
    /**
     * Port of the console.
     */
    public static int consolePort;
    /**
     * Port for cluster communication.
     */
    public static int clusterPort;
    /**
     * Timeout for cluster member communication socket.
     */
    public static int clusterConnectionTimeout;
    public static int clusterReadTimeout;
    /**
     * The version number of the connect server
     */
    public static String version;
    /**
     * The version number of Java under which the connect server runs
     */
    public static String javaVersion;
    /**
     * The vendor for Java under which the connect server runs
     */
    public static String javaVendor;
    /**
     * The version number of Tomcat under which the connect server runs
     */
    public static String tomcatVersion;
    /**
     * The version number of the database
     */
    public static String sqlVersion;
    public static String uvNumbers;
    /**
     * Maximum number of limit to move seminar overall to activate report
     */
    public static int maxSeminarMoveLimit;
    /**
     * The minimum version of Connect Presenter Only that can be supported
     */
    public static int minPresenterVersionSupport;
    /**
     * List of products that gives unlimites trials when account is created
     */
    public static String productsWithUnlimitedTrialsList;
    /**
     * Maximum retry count for generating a domain suggestion if existing domains were taken
     */
    public static int autoGenDomainRetryMax;
    /**
     * The number of active sessions any user can have.
     */
    public static int numberOfActiveSessionsPerUser;
    /**
     * A flag to check if number of active sessions are used to create a XML API session
     */
    public static boolean limitedXMLAPISessionCreation;
    /**
     * A flag check if oracle optimizations for sessions needs to be on
     */
    public static boolean optimizeSessionQueries;

    public static boolean optimizePermissionQueries;
    /**
     *The prefix to be added to the first cell of the CSV file
     */
    public static String csvSanitisationPrefix;
    /**
     * Add a concurrency check to prevent multiple EVENT EMAIL actions
     * being run at the same time.
     */
    public static boolean eventEmailActionConcurrencyCheck;
    /**
     * In older versions, email invites published the 'meeting canonical' URL. This flag
     * allows us to revert back to that functionality, if needed.
     */
    public static boolean publishEmailScoId;
    /**
     * How old Lucene indexes are handled (disable, rename, delete or purge).
     */
    public static String handleOldLuceneIndexes;
    /**
     * Setting this to true will point the Web UI to use new Connect Meeting Html5 client
     */
    public static boolean isBetaClient;
    /**
     * Language.
     */
    public static String lang;
    public static String bccLang;

    public static String remapSource;
    public static String remapDest;

    /**
     *For Integrated Windows Authentication (IWA) through NTLM over Edge.
     */
    public static boolean ntlmOverEdgeEnabled;
    /**
     * Property name to string value for loaded configuration. It is public and mutable, so every
     * writer shares the same map.
     */
    public static Map<String, String> propertyMap;
    /**
     * Records, for each property name, which source it belongs to, using one of the TYPE_CONFIG,
     * TYPE_CUSTOM, TYPE_HOSTED or TYPE_DB values.
     */
    private static Map<String, Integer> propertyType;

    // NOTE: Semantic meaning of map:  key = property name;   value = init vector
    private static Map<String, String> propertyDBInitVector;
    /**
     * Pending changes to file-based configuration properties, keyed by property name. There is one
     * map per source type, so a change is recorded against the source named by propertyType.
     */
    private static Map<String, String> changeConfigPropertyMap;
    /**
     * Pending changes for custom configuration properties.
     */
    private static Map<String, String> changeCustomPropertyMap;
    /**
     * Pending changes for hosted configuration properties.
     */
    private static Map<String, String> changeHostedPropertyMap;
    /**
     * Pending changes for database-backed properties.
     */
    private static Map<String, String> changeDBPropertyMap;

    /**
     * Property name to init vector for pending database changes. It pairs with
     * changeDBPropertyMap, so the two must be updated together for the same key.
     */
    private static Map<String, String> changeDBPropertyMapInitVector;

    // Flash Integration
    public static boolean disableFCS;
    public static String rtmpSequence;
    public static String rtmpsSequence;
    public static long rtmpFunctionTimeOut;
    public static long rtmpLongFunctionTimeOut;
    public static long fmsServiceTimeOut;
    public static long actsServiceTimeOutForHealthCheckFailure;
    public static long meetingConnectBackTime;
    public static int fcsMaxServerConnections;
    public static double fcsClusterMaxBW;
    public static String fcsOriginPort;
    public static String fmgAdminPort;
    public static String telephonyServicePort;
    public static String fmgServerTimeout;
    public static String telephonyServiceTimeout;
    public static String fmgAdminUser;
    public static String fmgAdminPassword;
    public static String telephonyServiceSharedSecret;
    /**
     * Override the functionality of Local Edge Server usage.<br/>
     * Ignore the 'Static Edge Server' Mode of operation, so connection will always be through builtin proxy<br/>
     * CAUTION: Only use this option when host port of ACTS server is not accessible from client. <br/>
     * Use this option to force the RTMP connections to go through configured EDGE server irrespective of whether elected edge is 'Local' or not<br/>
     */
    public static boolean fmsLocalEdgeWithProxy;
    /**
     * Whether users may choose in the lobby between using and not using VOIP.
     */
    public static boolean allowVoipWithUVInBrowser;
    /**
     * Set to false; to temporarily disable Meeting Persistance service.
     */
    public static boolean meetingPersistance;

    /**
     * Time for Asset Lifespan.
     */
    public static long asset_lifespan;

    /**
     * Compared as an exact string when reading yes/no style settings.
     */
    public static final String YES_VALUE = "yes";
    /**
     * Grace period applied to trial accounts. GRACE_PERIOD below is the value for other accounts.
     */
    public static final long GRACE_PERIOD_TRIAL = 5;
    public static final long GRACE_PERIOD = 30;

    /**
     * Path of the main configuration file. It is private, so it can only be set from within this
     * class.
     */
    private static String m_configFile;

    /**
     * Path of the custom configuration file, which corresponds to TYPE_CUSTOM.
     */
    private static String m_customConfigFile;

    /**
     * Path of the hosted configuration file, which corresponds to TYPE_HOSTED.
     */
    private static String	m_hostedConfigFile;


    public static int concurrentTrainingCountInterval;
    public  static  int healthCheckInterval;
    public static String support_email;
    public static String bcc_email;
    public static String skipIcalDomains;
    public static String testMovieEmail;
    public static int ldapMaxPageSize;
    public static String sharedSecretForTrustedLogin;
    public static boolean debugLogTraining;

    public static int reportMaxCustomFields;
    public static int fieldNameValidationLimit;
    public static long maxAssetSize;
    public static long minDiskSpace;
    public static long maxArchiveXMLSize;
    public static boolean meetingThirdPartyRecDisabled;
    public static boolean meetingTalkerAreaDisabled;
    public static boolean meetingPlaybackSmartPauseDisabled;
    public static int meetingOutOfSyncGap;
    public static boolean meetingPlaybackStreamLagSmartPause;
    public static int meetingPresencePollInterval;
    public static boolean meetingStartMeetingButtonDisabled;
    public static boolean meetingFullScreenAffectsAllDisabled;
    public static boolean meetingForcedRecordingsDisabled;
    public static boolean meetingInviteePresenceDisabled;
    public static boolean meetingPrivateMessagesInTranscripts;
    public static boolean meetingChatTranscriptsDisabled;
    public static int maxOpenTranscriptFiles;
    public static String meetingGuestNamePrefix;
    public static int meetingConnectionTimeoutTries;
    public static boolean clearMeetingGuestCacheOnUnload;
    public static int meetingTimeOut;
    public static int warningMeetingOverRunTime;
    public static int warningMeetingShutdownTime;
    public static int fcsConnectorShutdownDelay;

    //Maximum time to wait before reclaiming server whose instances were terminated
    public static int awsServerReclaimTimeLimit;
    /**
     * Maximum time to wait before quitting the session
     */
    public static int maxMeetingOverRunTime;
    /**
     * How much does the user get by one extension?
     */
    public static int incrementalMeetingExtensionTime;
    /**
     * Duration of an instant meeting
     */
    public static int adhocSessionDuration;
    /**
     * The gap between two non-overlapping workshops scheduled in the same room
     */
    public static long seminarScheduleBuffer;
    /**
     * The time which can be elapsed after scheduled time and still a workshop launch can be allowed.
     */
    public static long seminarLaunchBuffer;
    /**
     * Do not refresh the DB Telephony or Telephony User data on Telephony Adaptor instance restart.
     */
    public static boolean singleTelephonyAdaptor;
    /**
     * Enable the merging and clean-up of guest cookies, if unnecessary.
     */
    public static boolean enableTokenMerge;
    /**
     * Batch size for the cleanup of long-closing sessions.
     */
    public static int longClosingCleanupBatchSize;
    /**
     * Sets the idle time for session expiry, in minutes.
     */
    public static int sessionTimeout;

    /**
     * Maximum number of extensions for meeting
     */
    public static int maxAgeSessionExtensionForMeetings;
    /**
     * Maximum number of extensions for content
     */
    public static int maxAgeSessionExtensionForContent;
    /**
     * Time for which Tickets should be kept alive.
     *
     * The longer the grace time, the more reconnection chances there are for a reconnecting client.
     */
    public static int ticketReconnectTime;
    /**
     * Time for which host ID is valid.
     */
    public static int assetHostExpiry;
    /**
     * Time for Connect App session timeout.
     */
    public static int connectAppSessionTimeout;

    /**
     * Overridden training session time out.
     * Time out for users in training session disconnects
     */
    public static int overrideTrainingSessiontimeout;

    /**
     * Minimum limit for Connect App session timeout.
     */
    public static int MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES;
    /**
     * Maximum limit for Connect App session timeout.
     */
    public static int MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES;
    /**
     * Maximum mapped principal permission list size for meeting assets
     */
    public static int MAX_PERMISSION_SIZE;
    /**
     * Hour part of the time which define the start of the day for an account when a scheduled
     * job for reporting should start processing.
     * Range: 0-24 (24 hour format)
     */
    public static int THRESHOLD_MAIL_TIME_OF_DAY_HOURS;
    /**
     * Minutes part of the time which define the start of the day for an account when a scheduled job for reporting should start processing.
     * Range: 0-59
     */
    public static int THRESHOLD_MAIL_TIME_OF_DAY_MINUTES;
    /**
     * Thresholds held as long. They keep Java's default of 0 until assigned.
     */
    public static long THRESHOLD_NUM_OF_MEMBERS;
    public static long THRESHOLD_CONC_USERS_PER_MEETING;
    public static long THRESHOLD_CONC_MEETING_USERS_PER_ACCOUNT;
    public static long THRESHOLD_CONC_TRAINING_USERS;
    public static long THRESHOLD_BURST_PACK;
    /**
     * Threshold of the PCT MP4 conversion pack.
     */
    public static long THRESHOLD_PCT_MP4_CONVERSION_PACK;
    /**
     * Margin of user overage allowed on the site.
     */
    public static long overageToleranceMargin;
    /**
     * Upper bound hard limit to concurrent users across all account for a concurrent limit
     */
    public static long meetingUsersHardLimitFactor;
    /**
     * Multiplier of active SemLicense overage allowed on the site.
     */
    public static double activeSeminarPerLicenseOverageMultiplier;
    /**
     * Minimum Presence Information Poll Interval
     */
    public static int MIN_PRESENCE_POLL_INTERVAL;
    /**
     * Presence Information Poll Interval
     */
    public static int DEFAULT_PRESENCE_POLL_INTERVAL;
    /**
     * Account provisioning by license.
     */
    public static boolean licenseAccountProvisioning;
    /**
     * OnPrem Enterprise should disable account provisioning APIs across account types system wide
     */
    public static boolean licensedAccountAPIsDisabled;
    /**
     * Other zone's account provisioning APIs are disabled
     */
    public static boolean otherZoneAccountAPIsDisabled;
    /**
     * Set this value to 1 or true to use db caching for reporting
     */
    public static boolean useMaterializedReportingTables;
    /**
     * if false; Client will not go for redirect even when main zone is up.
     */
    public static boolean enableZoneRedirect;
    /**
     * pdf2swf Property.
     */
    public static String pdf2swfViewerVersion;
    /**
     * pdf2swf property
     */
    public static int pdf2swfPageTimeout;
    /**
     * pdf2swf property
     */
    public static int pdf2swfTimeoutNumberOfPages;
    /**
     * pdf2swf property
     */
    public static int pdf2swfConverterPortsStart;
    /**
     * pdf2swf property
     */
    public static int pdf2swfConverterPortsEnd;
    /**
     * pdf2swf property
     */
    public static int pdf2swfConcurrencyLimit;
    /**
     * pdf2swf property
     */
    public static int pdf2swfQueueLimit;
    /**
     * pdf2swf property
     */
    public static boolean pdf2swfEnabled;
    /**
     *Property For controlling automatic flash player updates
     */
    public static String spFixFlashPlayerVersion;

    /**
     * Property for Status page url
     */
    public static String statusPageUrl;
    /**
     * This property will be used to show Contact Support
     * In Account Info
     */
    public static String supportPageUrl;
    /**
     * Addon License Count for Named Vcr's Quota.
     */
    public static int quotaNamedVCLicense;

    /**
     * Default false leaves virtual classroom burst packs enabled until configuration sets this
     * flag.
     */
    public static boolean disableVirtualClassroomBurstPacks;

    /**
     * Setting a value to true will retrieve values from terracotta. In case of a single instance deployment set it to false.
     */
    public static boolean usingTerracotta;
    /**
     * This is used to push the update status of whitestone logs for mySQL
     */
    public static long whitestoneTelephonyUpdateVersion;
    /**
     * Minimum limit for web session timeout.
     */
    public static int MIN_WEB_SESSION_TIMEOUT_MINUTES;
    /**
     * Maximum limit for web session timeout.
     */
    public static int MAX_WEB_SESSION_TIMEOUT_MINUTES;
    /**
     * Minimum length for meeting passcode.
     */
    public static int MIN_MEETING_PASSCODE_LENGTH;
    /**
     * Maximum length for meeting passcode.
     */
    public static int MAX_MEETING_PASSCODE_LENGTH;
    /**
     * Time in ms for which the validation token is valid
     */
    public static int TELEPHONY_MESSAGE_EXPIRY_TIME;
    /**
     * Value 1, 2 or 3. This property will check the asset meta data during asset saving
     * and update flag when asset meta data value in database changes
     */
    public static int assetVerifierFlag;
    /**
     *Value True or False. 
     * False means the apps deleting will not check for other records.
     * True means the apps deleting will check for other records.
     */
    public static boolean orphanAssetSweeperFlag;
    /**
     * This flag is used to track corrupt asset index
     */
    public static boolean trackCorruptAssetIndex;
    /**
     * This flag is used to enable file deletion through the operating system
     */
    public static boolean FileDeleteUseOS;
    /**
     * This flag is used to enable apache commons file deletion
     */
    public static boolean FileDeleteUseCommons;


   
}
