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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.catalina.util.ServerInfo;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.content.BackupManager;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.Host;
import java.io.File;
import java.net.URL;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.util.TemplateUtil;
import com.lanvadex.breeze.model.Config;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Iterator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.tomcat.util.http.parser.HttpParser;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.io.IOUtils;

/**
 * Central holder of configuration values and shared constants. Every mutable field is static and
 * holds Java's default (0, false or null) until something assigns it, so readers must not assume a
 * value before configuration has been loaded. NO_EXPIRY is a blank static final, so the language
 * requires it to be assigned exactly once in a static initializer of this class.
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

    /* constant for setting date property values to "no expiry" */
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

    /**
     * Boxed type codes used as the values of propertyType; new Integer always creates a distinct
     * object, so compare them with equals, never with ==.
     */
    public static final Integer TYPE_CONFIG = new Integer( 0 );
    /**
     * Constants for denoting property file based configuration.
     */
    public static final Integer TYPE_CUSTOM = new Integer( 1 );
    /**
     * Constants for denoting property file based configuration.
     */    
    public static final Integer TYPE_HOSTED = new Integer( 2 );
    /**
     * Constants for denoting database based configuration.
     */
    public static final Integer TYPE_DB = new Integer( 3 );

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
     * Shared mutable keys, null until assigned elsewhere; code reading them must allow for null
     * before initialization.
     */
    public static SecretKey DESKey = null;


    /**
     * AES secret key shared through a public static field. Like DESKey, it is null until something
     * assigns it.
     */
    public static SecretKey AESKey = null;

    /**
     *  DigitalSigning Key
     */
    public static PublicKey m_publicKey = null;
    /**
     * Second public key, held alongside m_publicKey. It is null until assigned.
     */
    public static PublicKey m_publicKey256 = null;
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

    public static boolean deleteDefaultTempFiles = false;
    public static String binPath;

    public static String keysPath;
    public static boolean fullDeploy;

    public static boolean backupContentMigrationMode;



    /**
     *  Concurrency properties
     */
    public static String hostTicket = null;
    /**
     * Id of this host. It is null until assigned.
     */
    public static Id hostId = null;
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
     * determines whether to use the alternate db retry settings.
     */
    public static boolean dbUseDefaultRetrySettings = false;
    public static String dbSystemUrl;
    public static String dbReportUrl;
    public static String dbBulkReportUrl;
    public static String dbWarehouseUrl;
    public static String dbDriver;
    public static String dbAdapter;
    public static String reportingFeatureDisabled;
    /**
     * This flag is used to enable or disable use of the prepared statement for the
     * ReportManager queries.
     * Default is true.
     */
    public static Boolean  reportManagerUsePreparedStatements = Boolean.TRUE;

    /**
     * Whether the content handler writes only through the HttpServletResponse writer.
     */
    public static Boolean contentHandlerUseHttpServletResponseWriterOnly = Boolean.FALSE;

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



    /**
     * contains the number of times to retry to establish a db connection.
     */
    public static int dbMaxConnectionRetryCount = 3;
    public static int dbLockTimeout;
    public static int dbNetworkTimeout;
    public static int dbNetworkTimeoutSystem;
    public static int dbNetworkTimeoutReport;
    public static int dbNetworkTimeoutBulk;
    public static int dbNetworkTimeoutDw;
    public static long dbTransMaxUpdates;
    public static boolean dbLogTransUpdateCount;

    public static int dbMaxRows;

    /**
     * contains the ratio of queries to unlimited queries in our record
     * retrieval.
     */
    public static int dbMaxRowsUnlimitedRatio = 50;

    /**
     * whether to use SQL pagination by default
     */
    public static boolean dbUseSqlPaginationMode = true;

	/**
	 * SQL options
	 */
	public static String dbSqlOptions = "";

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
     * Content types which are not allowed during upload
     */
    public static List<String> contentInvalidTypes = new LinkedList<String>( Arrays.asList(
            "action",
            "apk",
            "app",
            "bat",
            "bin",
            "cmd",
            "com",
            "command",
            "cpl",
            "csh",
            "exe",
            "gadget",
            "inf",
            "ins",
            "inx",
            "ipa",
            "isu",
            "job",
            "jse",
            "ksh",
            "lnk",
            "msc",
            "msi",
            "msp",
            "mst",
            "osx",
            "out",
            "paf",
            "pif",
            "prg",
            "ps1",
            "reg",
            "rgs",
            "run",
            "sct",
            "shb",
            "shs",
            "u3p",
            "vb",
            "vbe",
            "vbscript",
            "workflow",
            "ws",
            "wsf",
            "jsp",
            "jspx"
            ) );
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

    /**
     * the interval after deleting all pending emails that can be in the
     * db service queue for a single batch session.
     */
    public static int mailSenderBatchInterval = 30000;

    /**
     * determines whether to execute MailSender task.
     */
    public static boolean isMailSender = false;
    /**
     * Mutable static flags with defaults; any code may reassign them at run time.
     */
    public static boolean legacyScoAttendanceAlgorithm = false;

    public static boolean setActionInProgressStatusOnInterval = true;
    public static boolean debugLogPpsActions;
    public static String doNotReplyEmail;

    /**
     * Adobe Connect properties section
     */
    public static long builderZone;

    /**
     * When an action is last executed then the next action is suppose to be ranAt#
     * But there are cases when , for example the action job is changed from one day
     * to all-days, we reset the firstNotRunAt. In this case instead of using the
     * ranAt for the first instance of that job we start using the value of firstNotRunAt
     * this will prevent job for missing possible firing instances
     * so for BAMA its suppose to be true for all other account its suppose to
     * be false.
     */
    public static boolean isBAMA  = false;

    /**
     * Determine what to delete.
     * 0 (default) delete all FE and Verso data
     * 1 delete FE data only
     */
    public static long dataDeleteLevel = DATA_DELETE_LEVEL_DISABLE_ONLY;

    /**
     * This is a feature flag to check whether seminar load on cluster is within threshold.
     * We check Max seminar concurrency in cluster for the current minute.
     * This feature is useful to flight to a concurrency limited cluster.
     *
     */
    public static boolean isValidateSeminarLoad = false;

    /**
     * This is a feature flag to check whether transcript update(tablespace contention) will be performed
     * in its own thread in a batch fashion .
     * Should be enabled in for high concurrency clusters .
     */
    public static boolean isAsyncTranscriptUpdateEnabled = true;

    /**
     * This is a feature flag to check whether bandwidth update(tablespace contention) will be performed
     * in its own thread in a batch fashion .
     */
    public static boolean isAsyncBandwidthUpdateEnabled = true;

    /**
     * The configuration holds the number of expected meetings concurrently for a cluster.
     * This number will be used to generate all-days and fixed time-zone action rows in
     * atomic subsystem.
     *
     */
    public static int expectedMeetingLoad = 4000;
    /**
     * Maximum concurrency allowed on a cluster.
     */
    public static int maxConcurrencyAllowedPerCluster = 5500;

    /**
     * Also find the max seminar load allowed on this server
     */
    public static int maxSeminarLoadAllowedPerCluster = 3000;

    /**
     * This is the threshold of seminars allowed to be extended; i.e. seminars allowed in active
     * status even after their end time.
     */
    public static int maxSeminarExtension = 2;

    /**
     * This prevents licensing violation and prevents backup effect in case quota update is slow.
     * We rather hard cap it to max seminars/blade
     */
    public static int maxSeminarQuotaValue = 1500;

    public static boolean enableEmailSpoofCheck = false;
    public static String vitacToken;
    public static String vitacNewSpeakerChevron;
    public static String vitacNewStoryChevron;

    /**
     * Array contents are mutable and shared; changing an element affects every reader.
     */
    public static String exemptAccountTypes[] = new String[] {
        "active"
    };

    /*
     *  Email recipient and concurrent event limits for bots and trials.
     */
    public static int maxBotsEmailRecipientCount = 100;
    /**
     * A double multiplier, so the product with a recipient count is fractional and has to be
     * rounded by the caller.
     */
    public static double botsEmailRecipientMultiplier = 2.5;
    public static int maxTrialsEmailRecipientCount = 250;
    public static int maxGeneralEmailRecipientCount = 5000;
    public static int maxTrialsConcurrentEventCount = 5;
    public static int maxBotsConcurrentEventCount = 25;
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

    /**
     * By default, use the AWS streaming pool for eventing requests.
     */
    public static boolean useAwsStreamingPool = true;

    /*
     * Default = false. Whether to perform health checks on AWS streaming servers.
     */
    public static boolean performAwsStreamingServerHealthCheck = false;

    /*
     * Config variable to define how much time prior to instance termination, the session reschedule
     * should be initiated. This is done so that we cannot miss any session extension requests, if
     * -actsInstanceTerminationBuffer variable is also set high (1/2 hour for instance).
     */
    public static int sessionRescheduleAWSTerminationBuffer = 300; //sec

    /*
     * Config variables to determine the actsCapacity and fmssCapacity.
     */
    public static int actssCapacity = 500;
    /**
     * Capacity defaults for the two pools, set to equal values.
     */
    public static int fmssCapacity = 500;

    /*
     * Possibly set by : action = endSeminar / scheduleAction@endSeminar action
     * If this is at 1, then the ACS service shall check for EndInstance, and
     * if exists, it shall set terminationDate to be 30 sec in future to have a sync between ACTS and ACS pools.
     */
    public static int sessionEndInstanceTerminationBuffer = 30; //sec

    /**
     * Below 5 min Seminar b/w grace periods will be exempt from deleting its Quota Value.
     */
    public static int quotaValueOutsideScheduledTime = 5;

     /**
     * Even if Seminar b/w grace periods will be exempt from deleting its Quota Value,
     * but all such seminars taking more than the below thresholdQuotaValueLimit will
     * have quota value above the limit.
     * This will be affecting the license billing, but that can be sacrificed for the overall
     * performance of the application.
     */
    public static int quotaValueSemLicenseViolationThreshold = 600;

    /**
     * Indicates if the used value for a seminar should be updated when the cluster quota for the
     * seminar is unlimited.
     */
    public static boolean updateUsedIfUnlimitedQuota = true;

    /**
     * By default we have the feature disabled , we need to enable the feature specifically via config to reuse existing seminar for public events.
     * If the flag is false then even for black listed document a single seminar is being created and recycled for all public events.
     * If the flag is true then the original Airspeed flow 1 public event - 1 seminar is followed.
     *
     */
    public static boolean reUseSeminarsInEvents = false;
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

    /**
     * Indicates if the use App Server Pooling.
     */
    public static boolean app_server_pooling = false;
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
     * Read once at class load from the package manifest; may be null until the static block below
     * runs.
     */
    public static String version = ConfigProperty.class.getPackage().getImplementationVersion();

	/**
	 * Captured once at class load; changes to the system property later are not reflected.
	 */
	public static String javaVersion = System.getProperty("java.runtime.version");
    /**
     * The vendor for Java under which the connect server runs
     */
    public static String javaVendor = System.getProperty("java.vm.vendor");

	/**
	 * Taken from the Tomcat ServerInfo class, so loading this class requires Tomcat's catalina
	 * library on the class path.
	 */
	public static String tomcatVersion = ServerInfo.getServerInfo();
    /**
     * The version number of the database
     */
    public static String sqlVersion;
    public static String uvNumbers;

 	/**
	 * This is the limit on the number of seminars that can be moved from one cluster to another cluster on a
	 * pod migration.
	 */
	public static int maxSeminarMoveLimit = 500;

    /**
     * default version support for presenter if not set by config file
     */
    public static int minPresenterVersionSupport = 8;

    /**
     * default is "". Products whose metadata.latestEntitlement has "limited" unlimitedTrials field, those
     * products will be listed in productsWithUnlimitedTrialsList
     */
	public static String productsWithUnlimitedTrialsList = "";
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
    public static boolean limitedXMLAPISessionCreation = true;

	/**
     * Used to control various optimizations
     * All are on by default
     */
    public static boolean optimizeSessionQueries = true;

    public static boolean optimizePermissionQueries = true;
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
     * flag to indicate that server should also accept beta.swf
     *
     * beta.swf is our release candidate for FCS, which must run
     * against the public release server.
     */
    public static boolean isBetaClient = false;
    /**
     * Language.
     */
    public static String lang;
    public static String bccLang;

    public static String remapSource;
    public static String remapDest;


    /**
     * Flag to indicate NTLM authentication is supported and used over edge.
     */
    public static boolean ntlmOverEdgeEnabled = false;

    /**
     * ConcurrentHashMap rejects null keys and null values, so a property with no value cannot be
     * stored here and a put with null throws NullPointerException.
     */
    public static Map<String, String> propertyMap = new ConcurrentHashMap<String, String>();

    /**
     * Maps a property key to one of the TYPE_ constants above.
     */
    private static Map<String, Integer> propertyType = new ConcurrentHashMap<String, Integer>();

    // NOTE: Semantic meaning of map:  key = property name;   value = init vector
    private static Map<String, String> propertyDBInitVector = new ConcurrentHashMap<String, String>();

    /**
     * Pending changes are kept in a separate map for each property type, with the database type
     * also keeping its own init vector map.
     */
    private static Map<String, String>changeConfigPropertyMap = new ConcurrentHashMap<String, String>();
    /**
     * Pending changes for custom configuration properties.
     */
    private static Map<String, String>changeCustomPropertyMap = new ConcurrentHashMap<String, String>();
    /**
     * Pending changes for hosted configuration properties.
     */
    private static Map<String, String>changeHostedPropertyMap = new ConcurrentHashMap<String, String>();
    /**
     * Pending changes for database-backed properties.
     */
    private static Map<String, String>changeDBPropertyMap = new ConcurrentHashMap<String, String>();

    /**
     * Property name to init vector for pending database changes. It pairs with
     * changeDBPropertyMap, so the two must be updated together for the same key.
     */
    private static Map<String, String>changeDBPropertyMapInitVector = new ConcurrentHashMap<String, String>();

    // Flash Integration
    public static boolean disableFCS = true;
    public static String rtmpSequence;
    public static String rtmpsSequence;
    public static long rtmpFunctionTimeOut;
    public static long rtmpLongFunctionTimeOut;
    public static long fmsServiceTimeOut;
    public static long actsServiceTimeOutForHealthCheckFailure;

    public static long meetingConnectBackTime = 10;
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

    public static String skipIcalDomains = null;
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

    public static String meetingGuestNamePrefix = "";
    public static int meetingConnectionTimeoutTries;
    public static boolean clearMeetingGuestCacheOnUnload;
    public static int meetingTimeOut;
    public static int warningMeetingOverRunTime;
    public static int warningMeetingShutdownTime;

    public static int fcsConnectorShutdownDelay = 1;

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
    public static int longClosingCleanupBatchSize = 5;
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


// Reasonable min and max limits for connectApp session timeout.
    public static int MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES = 0;
    /**
     * 24 * 60 * 30 = 43200 minutes.
     */
    public static int MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES = (24 * 60 * 30); // 30 days in minutes

// Max permission size allowed to be compressed while saving.
    public static int MAX_PERMISSION_SIZE = 0;

// Threshold mail time of day hours and minutes.
    public static int THRESHOLD_MAIL_TIME_OF_DAY_HOURS = 3;
    /**
     * Together with the hours field this gives 03:00 as the default time of day.
     */
    public static int THRESHOLD_MAIL_TIME_OF_DAY_MINUTES = 0;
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

// Counts of Active Seminars allowed per named VC license
    public static double  activeSeminarPerLicenseOverageMultiplier = 1;

// Minimum permitted PresencePollInferval / Maximum configurable PresencePollInterval which is less than MIN_PRESENCE_POLL_INTERVAL will be reused as PresencePollInferval
    public static int MIN_PRESENCE_POLL_INTERVAL = 30; // in seconds

    /**
     * Sixty-one seconds, above the 30 second minimum defined just before.
     */
    public static int DEFAULT_PRESENCE_POLL_INTERVAL = 61; // in seconds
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
     *  Quota to be assigned to named VC licensed accounts after reaching over quota.<br>
     *  <i>i.e.</i> seminar created with quota card max value + quotaNamedVCLicense.
    */
    public static int quotaNamedVCLicense = 200;

   /**
    * Disables of Virtual Classroom sales of Burst Pack VC licenses
    */
    public static boolean disableVirtualClassroomBurstPacks = true;

    /**
     * Setting a value to true will retrieve values from terracotta. In case of a single instance deployment set it to false.
     */
    public static boolean usingTerracotta;

    /**
     * The Whitestone supported version is 6. To maintain the backward compatibility. We have added this property
     */
    public static long whitestoneTelephonyUpdateVersion = 6;

    /**
     * MIN_WEB_SESSION_TIMEOUT_MINUTES - indicates the minimum minutes a request can idle before force
     * it to time out.
     */
    public static int MIN_WEB_SESSION_TIMEOUT_MINUTES = 5;
    /**
     * 720 minutes is twelve hours.
     */
    public static int MAX_WEB_SESSION_TIMEOUT_MINUTES = 720;
    /**
     * Minimum length for meeting passcode.
     */
    public static int MIN_MEETING_PASSCODE_LENGTH = 1;
    /**
     * Maximum length for meeting passcode.
     */
    public static int MAX_MEETING_PASSCODE_LENGTH = 16;
    /**
     * Milliseconds, so 60000 is one minute.
     */
    public static int TELEPHONY_MESSAGE_EXPIRY_TIME = 60000;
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

    /**
     * One dedicated-host-to-zone pairing. It has no constructor or methods, so host and zone are
     * set directly and start as null and 0.
     */
    private static class ZoneEntry
        {
        String host;
        /**
         * A long, so zone identifiers beyond the int range fit without truncation.
         */
        long zone;
        }

    public static boolean flexRemotingKey;

    public static String defaultDnsZoneName = null;
    /**
     * The dnsServiceName property is used by the ByDomain endpoint to perform DNS lookups to find the target Airspeed instance.
     * ByDomain will search for an Airspeed CNAME record by appending this name to the account domain.
     */
    public static String dnsServiceName = null;

    //The cluster AdminServer's host name
    public static String clusterAdminHost = null;

    // Whether secondary accounts can have subdomains
    public static boolean allowSecondaryAccountSubdomains;

    // ttl for cname record. If null, use zone transfer policy.
    public static String dnsCnameRecordTTL;

    // type of the DNS record to use for account domain
    public static String accountDomainDNSRecordType;

    // The ToS version Connect host requires
    public static String tosRequiredVersion;

    // Number of days to grace period for ToS accepting
    public static int tosGracePeriod;

    // tosCheck flag
    public static boolean tosCheck;

    // product notification message
    public static boolean productNotification;

    // Next product deploy date
    public static String nextProductDeployDate;

    // Next product notification days
    public static int nextProductNotificationPeriod;

    // Number of times to send system maintenance notification to admins.
    public static int maxSystemMaintenanceNotifications;

    // Number of times to send product update notification to admins.
    public static int maxAccountProductNotifications;

    // time in minutes for webdav sessions
    public static int webDAVSessionTimeout;

    // uid and email id
    public static boolean useEmailAsUID;

    // analytics reporting settings
    public static boolean analyticsReport;
    public static String analyticsServerName;
    public static String analyticsAccountName;
    public static String analyticsVisitorNamespace;

    public static String analyticsNonScriptUrl;

    // if desktop clients should track external specified User Agent
    public static boolean trackDesktopClientUserAgent;

    // CQ VARS
    public static String cqAuthorServerURL;
    public static String cqPublishServerURL;
    public static String cqServerErrorPageURL;
    public static boolean enableCQParameterAuth;
    public static String cqServerMicrositesLocation;
    public static String cqServerMigratedEventsTemplateLocation;
    public static String cqServerSystemDefaultEventsTemplateLocation;
    public static String cqServerConnectActionPath;
    public static String cqLogin;
    public static String cqPwd;
    public static int richTemplateDownloadTimeout;

    //CQ Emailer sleep and retry length
    public static int delayEmailRetry;

    //CQ Emailer sweeper properties
    public static int cqEmailerSweepTimeout;
    public static int cqEmailerSliceLength;
    public static int cqEmailerSleepLength;
    public static int cqEmailerMaxThreads;
    public static boolean cqEmailerRetryOnException;

    // CQ Action retry count
    public static int cqMaxActionRetryCount;

    public static int sweeperSleepLength;
    public static int sweeperSliceLength;

    //Job scheduler and Builder parameters
    public static int assetSweeperSleep;

    // Builder parameters
    public static int builderSleep;
    public static int builderSlice;
    public static long builderTimeout;
    public static int buildMaxThreads;

    // Asset End Sweeper parameters
    public static int assetEndSweeperSleepLength;
    public static int assetEndSweeperMaxAssetsProcessedPerRun;
    public static int assetEndSweeperProcessingDelay;

    // FMS streaming server
    public static int streamingFMSBatchSize;
    public static int streamingFMSRefreshThreshHold;
    public static boolean enableFMSHealthCheckLogs;
    public static boolean useInternalNamesForFMS;
    public static String fmsAdminPort;
    public static String fmsAdminUser;
    public static String fmsAdminPassword;

    // ACTS server host health sweeper
    public static int freeACTSBatchSize;
    public static boolean enableACTSHealthCheckLogs;
    public static boolean useInternalNamesForACTS;
    public static String actsAdminPort;
    public static String actsWSPort;
    public static String actsAdminUser;
    public static String actsAdminPassword;

    public static int analyticsAccountDomainPeriods;

    //test server flag
    public static boolean testServer;

    /**
     * indicates if use meeting assignments or not. If this is set to false then allocate
     * meeting capacities assuming licenses only and check available licenses from the clusters
     * when allocating servers to meetings.
     */
    public static boolean useMeetingAssignments;

    // fms streaming config
    public static String fmsStreamingServiceTimeout; // in seconds

    // ACTS config
    public static String actsServiceTimeout; // in seconds
    public static String actsHealthCheckConnectionTimeout; // in seconds

    public static String fmsStreamingPort;

    /**
     * A boxed Boolean, unlike the primitive flags, so it stays null until loaded; unboxing it in a
     * condition before then throws NullPointerException.
     */
    public static Boolean currentTranscriptTablesEnabled;

    /**
     * A boxed Integer that stays null until loaded; reading it into an int before then throws
     * NullPointerException.
     */
    public static Integer postPopulateTranscriptTablesScheduledTime;

    public static int postPopulateTranscriptTableBatchSize;

    public static int resetLiveUserUsageBatchSize;

    public static int postPopulateTranscriptTableBatchDuration;

    /**
     * A boxed Integer that can be null, unlike the int settings nearby, so callers should test for
     * null before doing arithmetic with it.
     */
    public static Integer eventActivationTimeBeforeSchedule;

    public static String dorrivanDefaultTemplateID;

    /*
     * The time which Dorrivan might be waiting before it returns back error due to report suite
     * creation. The unit is minute(s).
     */
    public static Integer dorrivanAccountCreationWaitTime;

    /*
     * This flag is added to control whether seminars are to be scheduled in dedicated host or not.
     */
    public static Boolean enableDedicatedServerForSeminars;

    /**
     * A boxed Boolean that stays null until loaded, so an unguarded if test on it can throw
     * NullPointerException.
     */
    public static Boolean enableDesignatedServers;

    // Named Host Variables

    public static int namedHostLeftWarningTimeout;
    public static int namedHostMeetingLimit;
    public static int activeHostMinDuration;

    public static int maxCustomFieldsPerAccount;

    /* the participants amongst private seminars after which seminars qualify as large and cannot have recording enabled */
    public static int largeSeminarThreshold;

    /* The duration in hours of events that need to be scheduled with seminars */
    public static int maxEventWithSeminarDuration;

    public static int maxAudioDownloadAttempts;

    public static int threadShutdownTimeout;

    public static int cqTemplateCacheTmeout;
    public static int cqTemplateCacheSweepTime;

    public static boolean allowInternalTracking;
    public static boolean internalTrackingUseSsl;
    public static String internalAnalyticsReportSuiteName;
    public static String internalAnalyticsReportVisitorNamespace;
    public static String internalAnalyticsTrackingServer;
    public static String internalAnalyticsTrackingServerSecure;

    /**
     * A boxed Long that stays null until set, unlike the primitive long fields that default to 0.
     */
    public static Long jobTimeoutConfig;

    // enable ehnahced security var
    public static boolean enhancedSecurityDefault;

    public static String mobileAppPackage;

    /**
     * The class never fills or copies this list, so callers share whatever instance the loader
     * assigns, and it is null until then.
     */
    public static List<Long> conversionBitrate;

    public static boolean consoleRequestsFromConsoleOnly;
    public static boolean localhostRequestsOnly;

    public static boolean encryptFeatureIDs;

    public static boolean preserveContentOnFeatureDisable;

    public static boolean enforceLoginForAllSwfs;
    /**
     * A C-style array declaration, equivalent to String[] listSWFs. Callers share the array's
     * contents, which stay null until assigned.
     */
    public static String listSWFs[];

    /*
     * Max # of sco ids which could be passed to checkPermission api once. If number of requested
     * sco ids is greater than specified, it will fail with error.
     */
    public static int checkPermissionsThreshold;

    /*
     * Toggle to enable or disable permissions updates by guest. We need to turn off ability to
     * update permission by only enabling isUsersToUpdate = false flag when used by guest user.
     */
    public static boolean allowPermissionUpdateByGuest;

    public static boolean eventPermissionListForMembersOnly;

    public static int loginAttemptsTimeout;

    public static int userLockOutPeriod;

    public static int resetPasswordTimeout;

    public static int optOutNotificationTimeout;

    /**
     * Boxed integers, so contains(int) autoboxes its argument. The list stays null until assigned,
     * and calling contains on it then throws NullPointerException.
     */
    public static List<Integer> httpHostHeaderIgnoredPorts;

    public static boolean postRestrictedFeatures;

    public static boolean restrictUpdateApiMethods;

    /*
     * Flag to control csrf token protection feature. If It is set to true, then CSRF token is sent
     * as part of the meeting and seminar urls to check if the user is intentionally trying the
     * operation or not.
     */
    public static boolean csrfTokenProtection;
    public static boolean csrfTokenOnRedirect;
    public static boolean showCsrfApiView;
    public static int csrfExemptionAutogenerateCount;

    /**
     * flag to decide to end wakup session or not
     */
    public static boolean endWakeupSession;

    public static int loginAttemptsBeforeLockOut;

    public static boolean isBruteForcePreventionEnabled;

    public static boolean optimizeScoContents;

    /*
     * flag to control how the client will ask ACTS server to configure the edge. When this flag is
     * set to true, RMI transcoded content will use internal name unless mirrored, in which case it
     * will use the customer domain name.
     */
    public static boolean useInternalNameForEdges;

    /**
     * flag to turn off logging whenever there is a change to the permission for sco db table and
     * also when we try to delete the acl_group_member entries, purely done in DAO layer.
     */
    public static boolean turnOffGroupMemberPermissionLogging;

    /**
     * flag to skip the closing meetings sweep.
     */
    public static boolean skipClosingMeetingsSweep;

    public static boolean useLocalMirroredContent;

    public static boolean reuseLiveMeetingContent;

    /*
     * If set, then we will validate temp file used to mirror content for a meeting and RMI files.
     */
    public static boolean validateMirrorTempFiles;

    public static String kerberosRealm;
    public static String kerberosKDC;
    public static boolean kerberosDebugLogging;

    public static String jdbcDefaultAuth;

    /**
     * If set, skip the check to verify that the audio download filename matches the expected name
     * pattern for the given audio profile.
     */
    public static boolean skipAudioDownloadFileNameCheck;

    public static boolean passcodeProtectionForArchiveDownloads;

    /**
     * flag to control whether domain restricted login feature is enabled or not. If the feature is
     * enabled, the allowed email domains associated with the account is used to limit account
     * users.
     */
    public static boolean isDomainRestrictedLogin;

    /**
     * flag to decide whether domain restricted login is checked for all session types. If flag is
     * false then consoles do not check for domain restriction.
     */
    public static boolean isDomainRestrictedLoginSessions;

    /**
     * flag to control whether a session key can be sent in lieu of login/password to authenticate
     * users
     */
    public static boolean allowSessionFromTicket;

    /**
     * flag to control whether the ticket is only valid for uri that's in the uri variable.
     */
    public static boolean restrictTicketByURI;

    /**
     * flag to control whether RTMP connection in HTML5 will use RTMPT tunneled over HTTP or with
     * one-time token
     */
    public static boolean useOneTimeTokensForRTMPConnection;

    /**
     * Duration in minutes, after which HTML One-Time token becomes invalid
     */
    public static Integer oneTimeTokenValidityInMinutes;

    /**
     * flag to control whether the ticket is a guest ticket needs to be checked for validation
     */
    public static boolean useGuestTicketForSessionValidation;

    /**
     * flag to make the ticket valid for current time +1min, if true.
     */
    public static boolean useIncreasedCurrentTimeForValidity;

    public static int oneTimeTokenCleanupSweeperSleepLength;

    public static int oneTimeTokenCleanupSweeperProcessingDelay;

    public static int oneTimeTokenCleanupBatchSize;
	
	// Initialization vector for custom properties
	public static String customIniInitializationVector;

    public static boolean newTouWorkflowEnabled;

    public static boolean meetingVideoAutoSwitchToFilmstripDisabled;

    /**
     * if set, dont auto correct the recording timestamp.
     */
    public static boolean autoCorrectTimeStampInRecordingDisabled;

    /**
     * flag - If set, smart pause won't be applied to recordings of meetings that have telephony
     * audio.
     */
    public static boolean telephonyMP3SmartPauseDisabled;

    /**
     * flag - if set, change existing reconnect logic to new one.
     */
    public static boolean changeReconnectDialogOfMeetingDisabled;

    public static boolean html5SupportInMeetingDisabled;
    public static boolean hdSupportDisabled;
    /**
     * A boxed Integer that stays null until set, so it has to be checked before it is used as a
     * count.
     */
    public static Integer maxNoOfHdStreams;

    public static boolean audioWorkletSupportInMeetingEnabled;

    public static boolean withoutFlashMeetingLaunchDisabled;

    /**
     * feature variable which gates html client launch
     */
    public static boolean htmlClientLaunchEnabled;

    public static boolean streamingSupportedByHTMLClient;

    public static boolean isForceClassicViewInApplication;

    /**
     * feature variable containing the value for the Typekit ID for all
     * displays (applications, accounts, userid) -- html client launch
     */
    public static String customTypekitId;

    public static int chromeFlashWarningTimeout;

    public static boolean html5SupportInVCDisabled;

    public static boolean meetingVideoAutoCorrectionInAddinDisabled;

    /*
     * Periodic heart beat to video nodes for meetings with active AVStreaming player. This is to
     * prevent video nodes from shutting down due to inactivity when connection is through RTMPT
     * with lower interval, TCPT has a large interval, we pick something in between, comparably low!
     */
    public static int publishDataHeartbeatWithAVStreams;

    /**
     * Heartbeat interval between CC and ccapp for jAVAs with streaming source set
     */
    public static int heartbeatInterval;

    public static int namedVCHostLeftWarningTimeout;
    public static int namedVCHostMeetingLimit;
    public static int activeVCHostMinDuration;

    public static int cloudStorageServiceHttpPort;
    public static int cloudStorageServiceHttpsPort;
    public static String cloudStorageServiceAppRoot;
    public static String cloudStorageServiceAPIPath;
    public static String cloudStorageServiceAuthRequestPath;
    public static String cloudStorageServiceAuthResponsePath;
    public static String cloudStorageServiceSharedSecret;
    public static int cloudStorageServiceHealthCheckInterval;
    public static String cloudStorageServiceTimeout;

    public static int expiredCloudStorageServiceDuration;

    public static boolean enableCloudStorageServiceHealthCheckLogs;
    public static String cloudStorageServiceCPSResponseURL;
    public static boolean cloudStorageServiceUseCPSForwardURL;
    public static String cloudStorageServiceCPSForwardURL;

    public static String cloudStorageServiceSupportedExtensions;
    public static int cloudStorageServiceFileSizeLimit;
    public static boolean cloudStorageEnabled;

    public static int largeSeminarScheduleBuffer;

    public static boolean licenseQuotaBasedSessionType;

    /**
     * Number of months to track Trial Accounts
     */
    public static int numberOfMonthsToTrackTrialsAccounts;

    /**
     * Disabling AdobeId check for trial
     */
    public static boolean trialEmailCheckApiDisabled;

    /**
     * Default adobeId quota for trial accounts
     */
    public static int limitedTrialsAdobeIdQuota;
    /**
     * Default adobeId quota for premium trial accounts
     */
    public static int unlimitedTrialsAdobeIdQuota;

    /**
     * Sets the number of times a user can change his password in a session before getting logged
     * out.
     */
    public static int changePasswordAttemptsBeforeSessionTermination;

    /**
     * Maximum number of email to send out per SMTP connection
     */
    public static long maxEmailPerSMTPConnection;

    public static boolean stopHybridContentConversion;

    public static boolean useHybridConversionOnUpload;

    public static boolean upgradeDEStoAES;

    public static boolean AESFallBackDES;

    public static boolean screenshareFallbackToVP6;

    public static boolean cameraFallbackToVP6;

    public static String recordingContentPathsNeedsPatching;

    public static String serialKeyCode;
    public static String companyName50;
    public static String connectSharedSecret;
    public static String secureRandomCode;

    public static String siteCatalystAppKey;
    public static String siteCatalystAppSecret;

    public static String requestAllowCharacters;

    public static boolean encodeForwardedQueryString;
    public static boolean encodeClusterConQueryString;

    // variable to control shell commands
    public static boolean shellCommandsValidation;

    public static boolean forcedDownloadFileSharePodContent;
    public static boolean allowPublicDownloadForRecordings;
    public static boolean allowPublicDownloadForMeetingContent;

    /* password policy changes */
    public static long pwdMinLength;
    public static boolean pwdRequiresCapitalLetter;
    public static boolean pwdRequiresDigit;
    public static long pwdNumberTracked;

    public static String htmlCcappsFilePath;

    public static boolean htmlReportExportLaunchEnabled;

    public static boolean htmlAudioProfileLaunchEnabled;

    public static boolean enableStandardViewOfflineMP4ConversionForWin;

    public static boolean enableStandardViewOfflineMP4ConversionForMac;

    // MIME sanitization feature flag
    public static int sanitizationOnHTMLContentUpload;

    //Switch to block SWF Content upload
    public static int blockSWFContentUpload;

    //Chunk size in seminarConnect.setup api
    public static int chunkSizeFileTransfer;

    public static boolean htmlUsermanagerLaunchEnabled;

    public static boolean sendFileDetailLogging;

    public static boolean fallbackToSwfUsermanagerForPresenterView;

    public static boolean htmlAudioProviderLaunchEnabled;

    public static boolean htmlChargebacksLaunchEnabled;

    public static boolean htmlColorPickerEnabled;

    public static boolean htmlRecordingPlaybackEnabled;

    public static boolean htmlSearchEnabled;

    public static boolean htmlEventLeadsGeneratorLaunchEnabled;

    public static boolean htmlReportManagerLaunchEnabled;

    public static boolean htmlCurriculumViewerLaunchEnabled;

    public static boolean htmlSeminarCalendarLaunchEnabled;

    public static boolean htmlGraphsLaunchEnabled;

    public static boolean htmlDorrivanLaunchEnabled;

    // Whether to use the new pdf viewer (PDFJS) for user files
    public static boolean htmlPDFJSLaunchEnabled;

    public static boolean newAppMobileLaunchWorkflowAndroid;

    public static boolean newAppMobileLaunchWorkflowIOS;

    public static String appURLNewAndroidApp;

    public static String appURLNewIOSApp;

    public static boolean limitAccessForPromotedHosts;

    public static String contentSupportedInHtml5;

    // prefix that is used for obfuscation of home folders.
    public static String obfuscatePrefixForUserFolders;

    public static boolean oktaAuthenticationEnabled;

    /**
     * Null until assigned. The set type alone does not define whether lookups are case-sensitive.
     */
    public static Set<String> obfuscateAclFieldNames;

    // partial action scheduler
    public static boolean schedulerPartialActions;

    public static int actionsLifespan;

    public static int ssoRestrictingLevel;

    public static boolean sanitizeNotePodText;

    public static int notepodTagRestrictedWhitelist;

    public static boolean isQoSEnabled;

    public static String qosServerAccountId;

    public static String qosServerKey;

    public static int qosLogFrequency;

    public static int qosLogGranularity;

    public static int samlNonceCleanupSweeperSleepLength;

    /**
     * Flag to enable the new mechanism for password purging
     */
    public static boolean enablePasswordPurging;

    /**
     * An int rather than a boolean, so it can hold more than two states.
     */
    public static int contentSecurityPolicyFlag;// This flag determines if csp has to be injected
                                                // in all endpointURLs.
    public static String contentSecurityPolicyWhitelistedDomain;

    public static boolean enableContentSecurityPolicyScriptSource;
    public static boolean enableContentSecurityPolicyStyleSource;
    public static boolean enableContentSecurityPolicyConnectSource;
    public static boolean enableContentSecurityPolicyImageSource;
    public static boolean enableContentSecurityPolicyFontSource;

    public static int resetPasswordContactsMax;

    /**
     * internal request can't use public hostname to talk to other host in the same cluster
     * 
     */
    public static boolean blockSelfClusterRequests;

    public static boolean enableSubTitleTrack;

    public static String supportedSubTitleFileFormat;

    public static boolean closedCaptioningEnabled;

    // Internal control to forcibly change CPS protocol to non-ssl
    public static String internalCPSProto;

    //////////////////////////////////////////
    /*
     * PERMISSIONS CACHING
     */

    /**
     * Turns on or off permissions caching, value stored as volatile
     */
    public static volatile boolean enablePermissionsCacheing;

    /**
     * How long to treat computed permissions as valid
     */
    public static int checkPermissionsCacheTTLSeconds;

    /**
     * Which scoType checks we will cache permissions for
     */
    public static Set<Long> cachePermissionsChecksForScoTypes;

    /**
     * How long to treat scoType information as valid
     */
    public static int scoTypeCacheTTLSeconds;

    ////////////////////////////////////////////
    /*
     * WEBRTC
     */

    public static volatile boolean enableWebRTCFeatures;

    public static volatile boolean enableWebRTCForAllAccounts;
    public static volatile boolean enableWebRTCAdminAccountOption;
    public static volatile boolean enableWebRTCForAllMeetings;
    public static volatile boolean webRTCMeetingsCanLaunchInApp;

    /**
     * Volatile covers only the array reference. A reader sees a newly assigned array, but changes
     * made to elements of an existing array are not made visible by it; replacing the whole array
     * is the visible way to update it.
     */
    public static volatile String[] webRTCCASDiscoveryUrls;
    public static volatile String webRTCCASSharedSecret;
    public static volatile int webRTCCASConnectTimeoutMilliseconds;
    public static volatile int webRTCCASReadTimeoutMilliseconds;
    public static volatile int webRTCCASMaxPostingThreads;
    public static volatile int webRTCCASMaxEventsInOnePost;
    public static volatile int webRTCCASEventMaxMillisInQueue;
    public static volatile int webRTCCASEventRetryDelayMillisForEventsWithNoCASURL;
    public static volatile boolean webRTCCASReuseHttpConnections;
    public static volatile int webRTCChannelTicketUrlCacheTTLSeconds;
    public static volatile int webRTCChannelTicketAssetIdCacheTTLSeconds;
    /**
     * Volatile covers only the array reference, not its elements. Before indexing it by a failure
     * count, callers must keep that count within the array's bounds.
     */
    public static volatile int[] webRTCMillisecondBackoffPerFailureCount;

    public static volatile String webRTCTempFileFolder;
    public static volatile int webRTCRecordingProcessingThreadPoolSize;
    public static volatile int webRTCRecordingFolderPurgeFoldersAfterHours;

    public static volatile String webRTCHtmlClientDigestDownloadUrl;
    public static volatile String webRTCHtmlClientZipDownloadUrl;
    public static volatile int webRTCHtmlClientCheckIntervalMinutes;
    public static volatile boolean webRTCHtmlClientCheckForLocalChanges;

    public static volatile String webRTCRecordingUserName;
    public static volatile int webRTCRecordingUserSessionTimeoutMinutes;

    public static volatile String webRTCConnectionTestPageUrl;

    /**
     * Flag to ignore conversion of all the PDF to Swf.
     */
    public static boolean ignorePDFSwfConversion;

    /**
     * flag to enforce allowed list of host headers
     */
    public static boolean enforceAllowedHostHeaderlist;
    /**
     * Null until assigned; calling contains on a null set throws NullPointerException.
     */
    public static Set<String> allowedHostsList;

    ////////////////////////////////////////////
    /*
     * Settings read by the server's classes that were not declared above. Each is read in
     * assignValues() from the setting named like the field in upper case with underscores
     * (enableNCUI from ENABLE_NCUI, aemZoneID from AEM_ZONE_ID), and keeps the value given here
     * until then.
     */

    /*
     * Database dialects: SOURCE_SQL is the dialect the DAL's SQL is written in, TARGET_SQL the one of
     * the database; when they differ the SQL is transpiled.
     */
    public static String TARGET_SQL = "mssql";
    public static String SOURCE_SQL = "mssql";
    /**
     * Version reported by the PostgreSQL server, set when the database is opened.
     */
    public static String postgresVersion;
    public static boolean enablePermissionsIndexHint = false;
    public static boolean enableGuestPermissionsIndexHint = false;
    public static boolean enableCustomerDashboardQueries = false;
    public static boolean reconnectingTicketReopenTranscript = false;
    /**
     * Rows per run of the reserved training licence cleanup; 0 or less turns it off.
     */
    public static int concurrentTrainingCleanupBatchSize = 100;

    /*
     * Tables cached in memory at start (see Init): all rows of each enum table by table name, and the
     * rows of the enum tables with an id key, by table name and id. A table's processed rows may be
     * null (StorageVolumes without tracked volumes), so the first map takes null values.
     */
    public static Map<String, Rows> enumTablesFullDataMap = java.util.Collections.synchronizedMap(new HashMap<String, Rows>());
    public static Map<String, HashMap<Long, Row>> enumTablesDataMap = new ConcurrentHashMap<String, HashMap<Long, Row>>();
    public static boolean useCachedEnumTablesForFetch = false;
    public static boolean useCachedAccountFeatures = false;
    public static boolean isDynamicLoadingEnabled = false;

    /*
     * Zone of a host name looked up in the accounts, kept for domainZoneCacheTTL seconds.
     */
    public static boolean enableDomainZoneCache = false;
    public static long domainZoneCacheTTL = 300L;
    public static Map<String, ZoneCachedEntry> domainZoneCache = new ConcurrentHashMap<String, ZoneCachedEntry>();

    /**
     * Zone found for a host name, and when it was found.
     */
    public static class ZoneCachedEntry {
        private final Long zone;
        private final Instant cacheTime;

        public ZoneCachedEntry(Long zone) {
            this.zone = zone;
            this.cacheTime = Instant.now();
        }

        public Long getZone() {
            return zone;
        }

        public Instant getCacheTime() {
            return cacheTime;
        }
    }

    /*
     * Shared storage and content files.
     */
    /**
     * SHARED_STORAGE (formerly BACKUP_PATH): folders of the shared storage, separated by ';'.
     */
    public static String sharedPath;
    /**
     * SHARED_STORAGE_ARCHIVE: backups are written as zip files.
     */
    public static boolean archiveAssets = true;
    /**
     * The zip files of backups are compressed, not only stored.
     */
    public static boolean compressAssets = true;
    /**
     * Storage volumes are tracked in PPS_STORAGE_VOLUMES (set off at start when there are none); otherwise SHARED_STORAGE is used.
     */
    public static boolean trackSharedStorageVolumes = false;
    public static boolean fallbackToSearchInAllVolumes = true;
    public static boolean migrateAssetToS3 = false;
    public static boolean checkNASAssetBeforeDelete = false;
    /**
     * Folder for files on their way to or from S3; inside the content path, ends with a separator.
     */
    public static String s3TempPath;
    public static boolean awsCredentialsRequiredForS3Storage = false;
    public static String awsKey;
    public static String awsSecret;
    public static String awsToken;
    /**
     * A rejected upload is deleted ("") , left in place ("skip") or renamed with this suffix.
     */
    public static String quarantineFileSuffix = "";
    /**
     * Read timeout (ms) of file copies between cluster hosts; CLUSTER_READ_TIMEOUT when not set.
     */
    public static int clusterFileReadTimeout = 90000;
    /**
     * Largest upload in bytes; -1 for no limit.
     */
    public static long maxFileUploadSize = -1L;
    /**
     * Extensions (lowercase) allowed for content uploaded from the web application, and from
     * meetings; null allows every extension, as does a single "*".
     */
    public static List<String> allowedContentUploadExtensionsUI;
    public static List<String> allowedContentUploadExtensionsMeeting;
    public static boolean cascadingFailover = false;
    /**
     * Seconds a failed host's mirror stays usable; 0 or less for the old failover rule.
     */
    public static int mirroredAssetsActiveLifeSpan = 0;

    /*
     * Sessions, cookies and request handling.
     */
    public static boolean useSessionHeader = false;
    public static String sessionHeaderNamePrefix = "X-Session-";
    public static String sessionHeaderSalt;
    public static boolean persistentCookie = false;
    /**
     * Days a persistent session token lasts.
     */
    public static int persistentCookieExpiry = 30;
    public static boolean allowPersistentSessionFromTicket = false;
    public static boolean mobileExemption = false;
    /**
     * SameSite attribute of the session and CSRF cookies: None, Lax, Strict or off.
     */
    public static String cookieSameSite = "Lax";
    public static boolean allowCommonInfoWithoutCookie = false;
    public static boolean commonInfoWithoutCookieAllAccounts = false;
    public static boolean enableCorsHeaders = false;
    /**
     * Hosts (without protocol and port) whose cross-origin requests are answered with CORS headers.
     */
    public static Set<String> allowedCorsHostsList = new HashSet<String>();
    public static boolean checkForContentHandler = true;
    public static int commonStaticContentExpireLongMonths = 12;
    public static int commonStaticContentExpireHours = 24;
    public static boolean saxBuilderSecureProcessing = true;
    public static boolean saxBuilderEntityExpansion = false;
    public static boolean logIsSku23Checks = false;
    public static boolean actionForActionPrincipalStatus = false;
    public static boolean strictPrincipalTypeValidation = false;
    public static boolean allowLegacyPermissionsInfo = false;
    public static boolean inheritPermFromMeeting = false;
    public static boolean bamaGroupsEnhancedSecurityDefault = false;

    /*
     * Passwords.
     */
    public static boolean passwordInEmailCheck = false;
    /**
     * Minutes a user waits after too many change-password attempts.
     */
    public static long passwordResetLockOutPeriod = 5L;
    public static boolean enablePwdPoliciesForExistingUsers = false;

    /*
     * JWT authentication and the content caching proxy.
     */
    public static boolean enableJwtInAuth = false;
    public static String jwtInAuthSecret;
    public static boolean enableContentCachingUsingProxy = false;
    public static String contentCacheProxySharedSecret;
    /**
     * Seconds a meeting token of the content caching proxy is valid.
     */
    public static long contentCacheProxyMTokenExpiry = 3600L;
    /**
     * Seconds a shared content token of the content caching proxy is valid.
     */
    public static long contentCacheProxyCTokenExpiry = 3600L;

    /*
     * Outlook add-in.
     */
    public static boolean outlookEnabled = false;
    public static String outlookClientId;
    public static String outlookTenantId;
    /**
     * Comma separated URLs the add-in is served from.
     */
    public static String outlookHostedUrl;
    /**
     * Seconds a token issued to the add-in is valid.
     */
    public static long outlookTokenExpiry = 3600L;

    /*
     * AEM (event microsites and templates).
     */
    public static String aemAuthorServerURL = "";
    public static String aemPublishServerURL = "";
    public static String aemServerMicrositesPath = "";
    public static String aemConnectActionPath = "";
    public static String aemErrorPagePath = "";
    public static String aemSystemDefaultTemplateLocation = "";
    public static String aemZoneID = "";
    public static String aemLogin = "";
    public static String aemPassword;
    public static boolean enableAEMResponsiveFeature = false;
    public static boolean enableAEMClusterAgnostic = false;

    /*
     * User interface.
     */
    public static boolean enableNCUI = false;
    public static boolean defaultNCUIOnAllAccounts = false;
    public static int ncuiFieldCacheTTLSeconds = 300;
    public static boolean appNewJoiningFlow = false;
    public static boolean sanitizeConnectorsParam = false;
    public static String connectCentralPublicAssetPath = "";
    public static boolean broadcastControlEnableGlobal = false;
    public static boolean useNewMeetingRedirectLayout = false;

    /*
     * Meetings, rooms and seminars.
     */
    /**
     * Room capacity from which a meeting counts as large.
     */
    public static long fmLargeMeetingThreshold = 500L;
    /**
     * Audio/video publishers of an account without its own limit.
     */
    public static long maxAVConcurrentConnectionLimit = 25L;
    /**
     * Milliseconds after an end-meeting call until the rooms are shut down.
     */
    public static long meetingEndApiForceShutDownTimer = 60000L;
    public static boolean enableMeetingEndApi = false;
    /**
     * Methods whose sendMessage calls are not logged in full; "*" for all.
     */
    public static List<String> sendMessageNoLogMethods = new ArrayList<String>();
    public static boolean isEnhancedNoiseSuppression = false;
    public static boolean isMeetingTypeBasedACTSCategorizationDisabled = false;
    public static boolean enableVeryLargeSeminar = false;
    public static boolean enableVeryLargeSeminarResourceReservation = false;
    /**
     * Seminar capacity from which a seminar counts as very large.
     */
    public static long veryLargeSeminarQuota = 1000L;
    public static String veryLargeSeminarConfigURL = "";
    public static boolean enableLivekitForCluster = false;
    public static String livekitHtmlClientDigestDownloadUrl;
    public static String livekitHtmlClientZipDownloadUrl;
    /**
     * Percentage of the disk quota at which a notification is sent.
     */
    public static long THRESHOLD_PCT_HARD_DISK = 80L;

    /*
     * Events, engagement dashboard and quizzes.
     */
    public static boolean addPrincipalsToEventRegistrationGroups = true;
    public static boolean enablePostEventRegistration = false;
    public static boolean enabledEngagementDashboard = false;
    public static boolean engagementDashboardShowCompaniesWidget = false;
    /**
     * Minutes an ended session is still reported as waiting.
     */
    public static int platformWaitingTime = 15;
    public static String capIngestURL;
    public static String capQueryUrl;
    public static String casIndexEndpoint = "";
    public static int quizUpdateThreadCount = 4;

    /*
     * Captioning.
     */
    public static boolean autoCaptioningEnabled = false;
    /**
     * Comma separated locales offered for automatic captioning.
     */
    public static String autoCaptioningLanguageList = "";
    public static boolean enableWebrtcCaptioningRecording = false;

    /*
     * WebRTC recordings.
     */
    public static boolean webRTCCreateCASDeliveredRecordings = false;
    public static boolean webRTCForceDownloadCPSDeliveredRecordings = false;
    public static boolean enableWebRtcRecordingDownloadAccess = false;
    public static boolean enableWebrtcRecordingHTMLWrapper = false;
    public static boolean webRTCUseNgnixEscapeUriForCASRedirect = false;
    /**
     * Domain of the recording session cookie; DOMAIN_COOKIE when not set.
     */
    public static String webRTCCASDeliveredRecordingsProviderDomainCookie;
    public static String webRTCRecordingsProviderSessionGenerationSalt;
    /**
     * Login of the user that edits recordings; WEBRTC_RECORDING_USER_NAME when not set.
     */
    public static String webRTCEditRecordingUserName;
    public static int webRTCEditRecordingUserSessionTimeoutMinutes = 10;
    /**
     * Minutes after which a pending edit or replace recording request counts as expired.
     */
    public static long editRecordingRequestExpiryDuration = 60L;
    /**
     * Hours after which a recording is rebuilt; 0 or less for never.
     */
    public static int recordingRebuildSchedule = 0;
    public static boolean webrtcEnableCasJwt = false;
    public static long webrtcRecordingUploadCasJwtExpSecs = 3600L;
    /**
     * A replacement recording larger than this is uploaded in parts.
     */
    public static long replaceRecordingSingleUploadLimitBytes = 104857600L;
    public static long replaceRecordingMultipartChunkSizeBytes = 10485760L;

    /*
     * Mapping of dedicated host url to datacenter in DNS records.
     */
    private static final List<ZoneEntry> m_zoneList;
    /**
     * Not final, so it can be replaced by a fresh array at any time. It is not volatile, so other
     * threads are not guaranteed to see a new array promptly.
     */
    private static ZoneEntry[] m_zones;

    /*
     * Max number of parameters allowed per meeting.trigger
     */
    public static int maxPsParameterCount;

    /*
     * Mapping of some dedicated host url to datacenter, zones value list that we do not consider in a DNS record.
     */
    private static final List<ZoneEntry> m_otherZoneList;

    /*
     * Mapping of dedicated host url to datacenter specified in DNS records that must be used for the client to ACTS binding calls.
     */
    private static final List<ZoneEntry> m_allowedZoneList;

    /**
     * Factors to give important to the CPU Utilization and System(Memory) Utilization
     */
    public static Double cpuUsageWeightForACTS;
    public static Double memUsageWeightForACTS;

    /**
     * A boxed Integer that stays null until set.
     */
    public static Integer connectorCountReqdForMeetingApp;

    public static String actsProtocol;//this can be set to either http or https

    static {
        // The calendar is pinned to GMT so the sentinel is the same instant on every server
        // whatever its default time zone.
        GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
        // Month is zero-based, so 0 is January; seconds are set to zero but milliseconds keep
        // whatever the calendar picked up from the current time, so compare against NO_EXPIRY with
        // before or after, not equality on the raw millisecond value.
        cal.set( 3000, 0, 1, 0, 0, 0 );
        // Date is mutable and this shared instance is handed out as is; callers must not call
        // setTime on it.
        NO_EXPIRY = cal.getTime();
    }

    /**
     * Keys listed here are treated as sensitive by isSensitiveProperty; adding a key to this list
     * is the only step needed for that check to match it.
     */
    public static enum SensitiveProperies{
        VITAC_TOKEN("VITAC_TOKEN"),
        DB_PASSWORD("DB_PASSWORD"),
        FMG_PASSWORD("FMG_PASSWORD"),
        FMG_ADMIN_PASSWORD("FMG_ADMIN_PASSWORD"),
        SHARED_SECRET_TRUSTED_LOGIN("SHARED_SECRET_TRUSTED_LOGIN"),
        TELEPHONY_SERVICE_SHARED_SECRET("TELEPHONY_SERVICE_SHARED_SECRET"),
        CQ_PWD("CQ_PWD"),
        STREAMING_FMS_ADMIN_PASSWORD("STREAMING_FMS_ADMIN_PASSWORD"),
        SMTP_PASSWORD("SMTP_PASSWORD"),
        CLOUD_STORAGE_SERVICE_SHARED_SECRET("CLOUD_STORAGE_SERVICE_SHARED_SECRET"),
        COMPANY_NAME_50("COMPANY_NAME_50"),
        SERIAL_KEY_CODE("SERIAL_KEY_CODE"),
        CONNECT_SHARED_SECRET("CONNECT_SHARED_SECRET"),
        SECURE_RANDOM_CODE("SECURE_RANDOM_CODE"),
        MONITORSERVLET_HTTP_PASSWORD("MONITORSERVLET_HTTP_PASSWORD"),
        ENCODER_SERVICE_PROXY_PARTICIPANT_PASSWORD("ENCODER_SERVICE_PROXY_PARTICIPANT_PASSWORD"),
        SITECATALYST_APP_KEY("SITECATALYST_APP_KEY"),
        SITECATALYST_APP_SECRET("SITECATALYST_APP_SECRET"),
        SITECATALYST_SHAREDSECRET_EMEA("SITECATALYST_SHAREDSECRET_EMEA"),
        SITECATALYST_SHAREDSECRET_NA("SITECATALYST_SHAREDSECRET_NA");
        private final String property;

        SensitiveProperies(String propertyName) {
            this.property = propertyName;
        }

        /**
         * This overloads rather than overrides Object.equals, because it takes a String; it
         * compares the stored name with the given string and returns false for null, but
         * collections and equals(Object) do not use it.
         */
        public boolean equals(String otherProperty){
            if(otherProperty==null)
                return false;
            return property.equals(otherProperty);
        }

        /**
         * Returns the property key exactly as it is written in the configuration, which here
         * matches the constant name.
         */
        public String toString(){
            return this.property;
        }

        /**
         * Linear scan over every constant; the match is exact and case sensitive, and a null key
         * returns false.
         */
        public static boolean isSensitiveProperty(String key){
            // This calls the String overload above, so each constant is compared by its property
            // name.
            for(SensitiveProperies property:values()){
                if(property.equals(key))
                    return true;
            }
            return false;
        }
    }


    static {
        // getImplementationVersion returns null when the jar manifest carries no
        // Implementation-Version, as in an unpackaged or test run, so a fixed label replaces it
        // and version is never left null after class loading.
        if ( null == version )
            version = "Test build/NOT FOR RELEASE";
    }

    static {
        // This block assigns fields that are not declared here, so they belong to the part of the
        // class in another file; Java runs static initializers in textual order, so any field
        // initializer placed after this block in that part would overwrite the value set here.
        allowSecondaryAccountSubdomains = false;
        dnsCnameRecordTTL = null;
        accountDomainDNSRecordType = null;
        tosRequiredVersion = null;
        tosGracePeriod = 30;
        tosCheck = false;
        productNotification = false;
        nextProductNotificationPeriod = 30;
        useEmailAsUID = false;
        enableCQParameterAuth = true;
        delayEmailRetry = 10;
        builderSleep = 10000;
        builderSlice = 5000;
        builderTimeout = 30000;
        buildMaxThreads = 10;
        assetEndSweeperSleepLength = 3600000; //1 hour
        assetEndSweeperMaxAssetsProcessedPerRun = 100;
        assetEndSweeperProcessingDelay = 7;
        testServer = false;
        useMeetingAssignments = false;
        currentTranscriptTablesEnabled = false;
        cqTemplateCacheTmeout = 60;
        cqTemplateCacheSweepTime = 1;
        allowInternalTracking = true;
        internalTrackingUseSsl = true;
        jobTimeoutConfig = 2L;
        conversionBitrate = new ArrayList<Long>
                            ( Arrays.asList(256000L, 512000L, 1024000L, 1536000L) );
        consoleRequestsFromConsoleOnly = true;
        localhostRequestsOnly = true;
        encryptFeatureIDs = true;
        preserveContentOnFeatureDisable = true;
        enforceLoginForAllSwfs = true;
        listSWFs = new String[] { "search.swf", "chargebacks.swf" };
        loginAttemptsTimeout = 15;
        userLockOutPeriod = 5; //in minutes.
        resetPasswordTimeout = 600;
        optOutNotificationTimeout = 600;
        postRestrictedFeatures = true;
        restrictUpdateApiMethods = true;
        csrfTokenProtection = false;
        csrfTokenOnRedirect = false;
        csrfExemptionAutogenerateCount = 3;
        loginAttemptsBeforeLockOut = 5;
        useInternalNameForEdges = false;
        turnOffGroupMemberPermissionLogging = false;
        skipClosingMeetingsSweep = false;
        useLocalMirroredContent = false;
        reuseLiveMeetingContent = false;
        validateMirrorTempFiles = true;
        isDomainRestrictedLogin = true;
        isDomainRestrictedLoginSessions = true;
        allowSessionFromTicket = false;
        restrictTicketByURI = true;
        useOneTimeTokensForRTMPConnection = true;
        oneTimeTokenValidityInMinutes = 10;
        useGuestTicketForSessionValidation = false;
        useIncreasedCurrentTimeForValidity = true;
        // Milliseconds: 10 * 60 * 1000 = 600000, a sweep every ten minutes.
        oneTimeTokenCleanupSweeperSleepLength      = 10 * 60 * 1000;  // sleeps for 10 minutes
        // Derived from oneTimeTokenValidityInMinutes, so that line must stay above this one; with
        // the value 10 the processing delay is 20, twice the token validity, so a token is only
        // swept well after it could still be accepted.
        oneTimeTokenCleanupSweeperProcessingDelay  = 2 * oneTimeTokenValidityInMinutes;
        oneTimeTokenCleanupBatchSize               = 10000;
        newTouWorkflowEnabled = true;
        cloudStorageEnabled = false;
        maxEmailPerSMTPConnection = 1;
        stopHybridContentConversion = false;
        useHybridConversionOnUpload = false;
        screenshareFallbackToVP6 = true;
        cameraFallbackToVP6 = true;
        recordingContentPathsNeedsPatching = "viewer.swf,index.htm";
        forcedDownloadFileSharePodContent = true;
        allowPublicDownloadForRecordings = false;
        allowPublicDownloadForMeetingContent = false;
        enableStandardViewOfflineMP4ConversionForWin = true;
        enableStandardViewOfflineMP4ConversionForMac = true;
        schedulerPartialActions = false;
        actionsLifespan = 7;
        // Milliseconds: 10 * 3600 * 1000 = 36000000, which still fits in an int; raising the hours
        // past about 596 would overflow.
        samlNonceCleanupSweeperSleepLength = 10 * 3600 * 1000;  // sleeps for 10 hours
        blockSelfClusterRequests = true;
        enablePermissionsCacheing = false;
        enableWebRTCFeatures = false;
        enableWebRTCForAllAccounts = false;
        enableWebRTCAdminAccountOption = false;
        enableWebRTCForAllMeetings = false;
        webRTCMeetingsCanLaunchInApp = false;
        webRTCCASDiscoveryUrls = null;
        webRTCCASSharedSecret = null;
        m_zoneList = new ArrayList<ZoneEntry>();
        m_zones = new ZoneEntry[0];
        maxPsParameterCount = 1000;
        m_otherZoneList = new ArrayList<ZoneEntry>();
        m_allowedZoneList = new ArrayList<ZoneEntry>();
        cpuUsageWeightForACTS = null;
        memUsageWeightForACTS = null;
        connectorCountReqdForMeetingApp = null;
        actsProtocol = null;
    }

	/*
	 * Holds the server configuration as static fields; assignValues fills them once from the property
	 * map, so every reader sees whatever the last call left behind.
	 */
	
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
		sharedPath = getValueNoCheck("SHARED_STORAGE");
		// SHARED_STORAGE takes precedence, and an empty value counts the same as a missing one
		// before falling back to BACKUP_PATH.
		if (sharedPath == null || sharedPath.isEmpty())
			sharedPath = getValueNoCheck("BACKUP_PATH"); //old config name used to be backup path.
		if (sharedPath != null && !sharedPath.isEmpty()) {
			logger.info("ConfigProperty " + "SHARED_STORAGE" + "=" + sharedPath);
			// fullDeploy is the inverse of what validateOrInit returns, so a shared store that
			// validates turns full deployment off.
			fullDeploy = !BackupManagerFactory.getLegacyBackupManager().validateOrInit(sharedPath);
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
		externalhostName = getPropertyMap().containsKey("host." + lowerHostname) ? getPropertyMap().get("host." + lowerHostname) :  null;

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
		
		vitacToken = getPlainOrEncryptedValue("VITAC_TOKEN");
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
			bamaMasterAccountGroup = DEFAULT_BAMA_MASTER_ACCOUNT_GROUP;
		}
		
		try {
			bamaMasterAccountTemplate = Long.parseLong(getValue("BAMA_MASTER_ACCOUNT_TEMPLATE_ID"));
		} catch (Exception e) {
			// Using default.
			bamaMasterAccountTemplate = DEFAULT_BAMA_MASTER_ACCOUNT_TEMPLATE;
		}
		
		try {			
			dataDeleteLevel = Long.parseLong(getValue("DATA_DELETE_LEVEL", Long.toString(DATA_DELETE_LEVEL_DISABLE_ONLY)));
			// Only 0, 1 and 2 are allowed; an invalid or non-numeric value is logged and reset to
			// 0.
			long[] allowedValues = {DATA_DELETE_LEVEL_DISABLE_ONLY, DATA_DELETE_LEVEL_OBFUSCATE, DATA_DELETE_LEVEL_PURGE};
			if (!ArrayUtils.contains(allowedValues, dataDeleteLevel)) {
				throw new IllegalArgumentException("Invalid parameter value: DATA_DELETE_LEVEL=" + dataDeleteLevel);
			}			
		} catch (Exception ex) {
			logger.warn(ex.getMessage());
			dataDeleteLevel = DATA_DELETE_LEVEL_DISABLE_ONLY;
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
		if(asset_lifespan < MINIMUM_ASSET_LIFE_SPAN) {
			asset_lifespan = MINIMUM_ASSET_LIFE_SPAN;//min value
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
                cqPwd = getPlainOrEncryptedValue("CQ_PWD");
               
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
    			fmsAdminPassword = getPlainOrEncryptedValue("STREAMING_FMS_ADMIN_PASSWORD");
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
    				propertyMap.put("EXPIRED_STREAMING_FMS_HEALTH_CHECK_DURATION", Long.toString(DEFAULT_FMS_STREAMING_SERVER_HEALTHCHECK_TIMEOUT));
    			}
    			if (!propertyMap.containsKey("EXPIRED_ACTS_HEALTH_CHECK_DURATION")) {
    				propertyMap.put("EXPIRED_ACTS_HEALTH_CHECK_DURATION", Long.toString(DEFAULT_ACTS_SERVER_HEALTHCHECK_TIMEOUT));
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
				maxPsParameterCount = getInteger("MAX_PS_PARAMETER_COUNT", MAX_PS_PARAMETER_COUNT);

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
				notepodTagRestrictedWhitelist = getInteger("NOTEPOD_TAG_RESTRICTED_WHITELIST", ENABLE_NOTEPOD_TAG_RESTRICTED_WHITELIST);
				// QoS settings
				isQoSEnabled = getBoolean("IS_QOS_ENABLED", false);
				qosServerAccountId = getValue("QOS_SERVER_ACCOUNT_ID", "");
				qosServerKey = getValue("QOS_SERVER_KEY", "");
				qosLogFrequency = getInteger("QOS_LOG_FREQUENCY", 300);
				qosLogGranularity = getInteger("QOS_LOG_GRANULARITY", 60);

				// SAML nonce cleanup
				samlNonceCleanupSweeperSleepLength = getInteger("SAML_NONCE_CLEANUP_SWEEPER_SLEEP_LENGTH", 10 * 60) * 60 * 1000; // sleep length in milliseconds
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

				// the discovery URLs are read with WebRTC off too (config-cas-url, the NCC and dashboard
				// links read them); none set gives one empty URL
				webRTCCASDiscoveryUrls = getValue("WEBRTC_CAS_DISCOVERY_URLS", "").split(",");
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
								}).collect(Collectors.toCollection((java.util.function.Supplier<java.util.LinkedList<String>>) java.util.LinkedList::new))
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

		// The settings declared in the block "Settings read by the server's classes that were not
		// declared above"; a setting that is not given falls back to the default written there.

		// Database dialects
		TARGET_SQL = getValue("TARGET_SQL", "mssql").trim();
		SOURCE_SQL = getValue("SOURCE_SQL", "mssql").trim();
		enablePermissionsIndexHint = getBoolean("ENABLE_PERMISSIONS_INDEX_HINT", false);
		enableGuestPermissionsIndexHint = getBoolean("ENABLE_GUEST_PERMISSIONS_INDEX_HINT", false);
		enableCustomerDashboardQueries = getBoolean("ENABLE_CUSTOMER_DASHBOARD_QUERIES", false);
		reconnectingTicketReopenTranscript = getBoolean("RECONNECTING_TICKET_REOPEN_TRANSCRIPT", false);
		concurrentTrainingCleanupBatchSize = getInteger("CONCURRENT_TRAINING_CLEANUP_BATCH_SIZE", 100);

		// Tables cached in memory at start (see Init)
		useCachedEnumTablesForFetch = getBoolean("USE_CACHED_ENUM_TABLES_FOR_FETCH", false);
		useCachedAccountFeatures = getBoolean("USE_CACHED_ACCOUNT_FEATURES", false);
		isDynamicLoadingEnabled = getBoolean("IS_DYNAMIC_LOADING_ENABLED", false);

		// Zone of a host name looked up in the accounts, kept for domainZoneCacheTTL seconds
		enableDomainZoneCache = getBoolean("ENABLE_DOMAIN_ZONE_CACHE", false);
		domainZoneCacheTTL = getLong("DOMAIN_ZONE_CACHE_TTL", 300L);

		// Shared storage and content files
		archiveAssets = getBoolean("SHARED_STORAGE_ARCHIVE", true);
		compressAssets = getBoolean("COMPRESS_ASSETS", true);
		trackSharedStorageVolumes = getBoolean("TRACK_SHARED_STORAGE_VOLUMES", false);
		fallbackToSearchInAllVolumes = getBoolean("FALLBACK_TO_SEARCH_IN_ALL_VOLUMES", true);
		migrateAssetToS3 = getBoolean("MIGRATE_ASSET_TO_S3", false);
		checkNASAssetBeforeDelete = getBoolean("CHECK_NAS_BEFORE_ASSET_DELETE", false);
		s3TempPath = getValue("S3_TEMP_PATH", contentTempPath).trim();
		if (!s3TempPath.endsWith(File.separator)) {
			s3TempPath = s3TempPath + File.separator;
		}
		new File(s3TempPath).mkdirs();
		awsCredentialsRequiredForS3Storage = getBoolean("AWS_CREDENTIALS_REQUIRED_FOR_S3_STORAGE", false);
		awsKey = getValueNoCheck("AWS_KEY");
		awsSecret = getPlainOrEncryptedValue("AWS_SECRET");
		awsToken = getValueNoCheck("AWS_TOKEN");
		quarantineFileSuffix = getValue("QUARANTINE_FILE_SUFFIX", "").trim();
		clusterFileReadTimeout = getInteger("CLUSTER_FILE_READ_TIMEOUT", clusterReadTimeout);
		maxFileUploadSize = getLong("MAX_FILE_UPLOAD_SIZE", -1L);
		allowedContentUploadExtensionsUI = getLowerCaseList("ALLOWED_CONTENT_UPLOAD_EXTENSIONS_UI");
		allowedContentUploadExtensionsMeeting = getLowerCaseList("ALLOWED_CONTENT_UPLOAD_EXTENSIONS_MEETING");
		cascadingFailover = getBoolean("CASCADING_FAILOVER", false);
		mirroredAssetsActiveLifeSpan = getInteger("MIRRORED_ASSETS_ACTIVE_LIFE_SPAN", 0);

		// Sessions, cookies and request handling
		useSessionHeader = getBoolean("USE_SESSION_HEADER", false);
		sessionHeaderNamePrefix = getValue("SESSION_HEADER_NAME_PREFIX", "X-Session-").trim();
		sessionHeaderSalt = getPlainOrEncryptedValue("SESSION_HEADER_SALT");
		persistentCookie = getBoolean("PERSISTENT_COOKIE", false);
		persistentCookieExpiry = getInteger("PERSISTENT_COOKIE_EXPIRY", 30);
		allowPersistentSessionFromTicket = getBoolean("ALLOW_PERSISTENT_SESSION_FROM_TICKET", false);
		mobileExemption = getBoolean("MOBILE_EXEMPTION", false);
		cookieSameSite = getValue("COOKIE_SAME_SITE", "Lax").trim();
		allowCommonInfoWithoutCookie = getBoolean("ALLOW_COMMON_INFO_WITHOUT_COOKIE", false);
		commonInfoWithoutCookieAllAccounts = getBoolean("COMMON_INFO_WITHOUT_COOKIE_ALL_ACCOUNTS", false);
		enableCorsHeaders = getBoolean("ENABLE_CORS_HEADERS", false);
		allowedCorsHostsList = new HashSet<String>(getList("ALLOWED_CORS_HOSTS_LIST"));
		checkForContentHandler = getBoolean("CHECK_FOR_CONTENT_HANDLER", true);
		commonStaticContentExpireLongMonths = getInteger("COMMON_STATIC_CONTENT_EXPIRE_LONG_MONTHS", 12);
		commonStaticContentExpireHours = getInteger("COMMON_STATIC_CONTENT_EXPIRE_HOURS", 24);
		saxBuilderSecureProcessing = getBoolean("SAX_BUILDER_SECURE_PROCESSING", true);
		saxBuilderEntityExpansion = getBoolean("SAX_BUILDER_ENTITY_EXPANSION", false);
		logIsSku23Checks = getBoolean("LOG_IS_SKU23_CHECKS", false);
		actionForActionPrincipalStatus = getBoolean("ACTION_FOR_ACTION_PRINCIPAL_STATUS", false);
		strictPrincipalTypeValidation = getBoolean("STRICT_PRINCIPAL_TYPE_VALIDATION", false);
		allowLegacyPermissionsInfo = getBoolean("ALLOW_LEGACY_PERMISSIONS_INFO", false);
		inheritPermFromMeeting = getBoolean("INHERIT_PERM_FROM_MEETING", false);
		bamaGroupsEnhancedSecurityDefault = getBoolean("BAMA_GROUPS_ENHANCED_SECURITY_DEFAULT", false);

		// Passwords
		passwordInEmailCheck = getBoolean("PASSWORD_IN_EMAIL_CHECK", false);
		passwordResetLockOutPeriod = getLong("PASSWORD_RESET_LOCK_OUT_PERIOD", 5L);
		enablePwdPoliciesForExistingUsers = getBoolean("ENABLE_PWD_POLICIES_FOR_EXISTING_USERS", false);

		// JWT authentication and the content caching proxy
		enableJwtInAuth = getBoolean("ENABLE_JWT_IN_AUTH", false);
		jwtInAuthSecret = getPlainOrEncryptedValue("JWT_IN_AUTH_SECRET");
		enableContentCachingUsingProxy = getBoolean("ENABLE_CONTENT_CACHING_USING_PROXY", false);
		contentCacheProxySharedSecret = getPlainOrEncryptedValue("CONTENT_CACHE_PROXY_SHARED_SECRET");
		contentCacheProxyMTokenExpiry = getLong("CONTENT_CACHE_PROXY_M_TOKEN_EXPIRY", 3600L);
		contentCacheProxyCTokenExpiry = getLong("CONTENT_CACHE_PROXY_C_TOKEN_EXPIRY", 3600L);

		// Outlook add-in
		outlookEnabled = getBoolean("OUTLOOK_ENABLED", false);
		outlookClientId = getValueNoCheck("OUTLOOK_CLIENT_ID");
		outlookTenantId = getValueNoCheck("OUTLOOK_TENANT_ID");
		outlookHostedUrl = getValueNoCheck("OUTLOOK_HOSTED_URL");
		outlookTokenExpiry = getLong("OUTLOOK_TOKEN_EXPIRY", 3600L);

		// AEM (event microsites and templates)
		aemAuthorServerURL = getValue("AEM_AUTHOR_SERVER", "").trim();
		aemPublishServerURL = getValue("AEM_PUBLISH_SERVER", "").trim();
		aemServerMicrositesPath = getValue("AEM_SERVER_MICROSITES_PATH", "").trim();
		aemConnectActionPath = getValue("AEM_CONNECT_ACTION_PATH", "").trim();
		aemErrorPagePath = getValue("AEM_ERROR_PAGE_PATH", "").trim();
		aemSystemDefaultTemplateLocation = getValue("AEM_SYSTEM_DEFAULT_TEMPLATE", "").trim();
		aemZoneID = getValue("AEM_ZONE_ID", "").trim();
		aemLogin = getValue("AEM_LOGIN", "").trim();
		aemPassword = getPlainOrEncryptedValue("AEM_PASSWORD");
		enableAEMResponsiveFeature = getBoolean("ENABLE_AEM_RESPONSIVE_FEATURE", false);
		enableAEMClusterAgnostic = getBoolean("ENABLE_AEM_CLUSTER_AGNOSTIC", false);

		// User interface
		enableNCUI = getBoolean("ENABLE_NCUI", false);
		defaultNCUIOnAllAccounts = getBoolean("DEFAULT_NCUI_ON_ALL_ACCOUNTS", false);
		ncuiFieldCacheTTLSeconds = getInteger("NCUI_FIELD_CACHE_TTL_SECONDS", 300);
		appNewJoiningFlow = getBoolean("APP_NEW_JOINING_FLOW", false);
		sanitizeConnectorsParam = getBoolean("SANITIZE_CONNECTORS_PARAM", false);
		connectCentralPublicAssetPath = getValue("CONNECT_CENTRAL_PUBLIC_ASSET_PATH", "").trim();
		broadcastControlEnableGlobal = getBoolean("BROADCAST_CONTROL_ENABLE_GLOBAL", false);
		useNewMeetingRedirectLayout = getBoolean("USE_NEW_MEETING_REDIRECT_LAYOUT", false);

		// Meetings, rooms and seminars
		fmLargeMeetingThreshold = getLong("FM_LARGE_MEETING_THRESHOLD", 500L);
		maxAVConcurrentConnectionLimit = getLong("MAX_AV_CONCURRENT_CONNECTION_LIMIT", 25L);
		meetingEndApiForceShutDownTimer = getLong("MEETING_END_API_FORCE_SHUT_DOWN_TIMER", 60000L);
		enableMeetingEndApi = getBoolean("ENABLE_MEETING_END_API", false);
		sendMessageNoLogMethods = getList("SEND_MESSAGE_NO_LOG_METHODS");
		isEnhancedNoiseSuppression = getBoolean("IS_ENHANCED_NOISE_SUPPRESSION", false);
		isMeetingTypeBasedACTSCategorizationDisabled = getBoolean("IS_MEETING_TYPE_BASED_ACTS_CATEGORIZATION_DISABLED", false);
		enableVeryLargeSeminar = getBoolean("ENABLE_VERY_LARGE_SEMINAR", false);
		enableVeryLargeSeminarResourceReservation = getBoolean("ENABLE_VERY_LARGE_SEMINAR_RESOURCE_RESERVATION", false);
		veryLargeSeminarQuota = getLong("VERY_LARGE_SEMINAR_QUOTA", 1000L);
		veryLargeSeminarConfigURL = getValue("VERY_LARGE_SEMINAR_CONFIG_URL", "").trim();
		enableLivekitForCluster = getBoolean("ENABLE_LIVEKIT_FOR_CLUSTER", false);
		livekitHtmlClientDigestDownloadUrl = getValueNoCheck("LIVEKIT_HTML_CLIENT_DIGEST_DOWNLOAD_URL");
		livekitHtmlClientZipDownloadUrl = getValueNoCheck("LIVEKIT_HTML_CLIENT_ZIP_DOWNLOAD_URL");
		THRESHOLD_PCT_HARD_DISK = getLong("THRESHOLD_PCT_HARD_DISK", 80L);

		// Events, engagement dashboard and quizzes
		addPrincipalsToEventRegistrationGroups = getBoolean("ADD_PRINCIPALS_TO_EVENT_REGISTRATION_GROUPS", true);
		enablePostEventRegistration = getBoolean("ENABLE_POST_EVENT_REGISTRATION", false);
		enabledEngagementDashboard = getBoolean("ENABLED_ENGAGEMENT_DASHBOARD", false);
		engagementDashboardShowCompaniesWidget = getBoolean("ENGAGEMENT_DASHBOARD_SHOW_COMPANIES_WIDGET", false);
		platformWaitingTime = getInteger("PLATFORM_WAITING_TIME", 15);
		capIngestURL = getValueNoCheck("CAP_INGEST_URL");
		capQueryUrl = getValueNoCheck("CAP_QUERY_URL");
		casIndexEndpoint = getValue("CAS_INDEX_ENDPOINT", "").trim();
		quizUpdateThreadCount = getInteger("QUIZ_UPDATE_THREAD_COUNT", 4);

		// Captioning
		autoCaptioningEnabled = getBoolean("AUTO_CAPTIONING_ENABLED", false);
		autoCaptioningLanguageList = getValue("AUTO_CAPTIONING_LANGUAGE_LIST", "").trim();
		enableWebrtcCaptioningRecording = getBoolean("ENABLE_WEBRTC_CAPTIONING_RECORDING", false);

		// WebRTC recordings
		webRTCCreateCASDeliveredRecordings = getBoolean("WEBRTC_CREATE_CAS_DELIVERED_RECORDINGS", false);
		webRTCForceDownloadCPSDeliveredRecordings = getBoolean("WEBRTC_FORCE_DOWNLOAD_CPS_DELIVERED_RECORDINGS", false);
		enableWebRtcRecordingDownloadAccess = getBoolean("ENABLE_WEBRTC_RECORDING_DOWNLOAD_ACCESS", false);
		enableWebrtcRecordingHTMLWrapper = getBoolean("ENABLE_WEBRTC_RECORDING_HTML_WRAPPER", false);
		webRTCUseNgnixEscapeUriForCASRedirect = getBoolean("WEBRTC_USE_NGNIX_ESCAPE_URI_FOR_CAS_REDIRECT", false);
		webRTCCASDeliveredRecordingsProviderDomainCookie = getValue("WEBRTC_CAS_DELIVERED_RECORDINGS_PROVIDER_DOMAIN_COOKIE", domainCookie).trim();
		webRTCRecordingsProviderSessionGenerationSalt = getPlainOrEncryptedValue("WEBRTC_RECORDINGS_PROVIDER_SESSION_GENERATION_SALT");
		webRTCEditRecordingUserName = getValue("WEBRTC_EDIT_RECORDING_USER_NAME", webRTCRecordingUserName);
		webRTCEditRecordingUserSessionTimeoutMinutes = getInteger("WEBRTC_EDIT_RECORDING_USER_SESSION_TIMEOUT_MINUTES", 10);
		editRecordingRequestExpiryDuration = getLong("EDIT_RECORDING_REQUEST_EXPIRY_DURATION", 60L);
		recordingRebuildSchedule = getInteger("RECORDING_REBUILD_SCHEDULE", 0);
		webrtcEnableCasJwt = getBoolean("WEBRTC_ENABLE_CAS_JWT", false);
		webrtcRecordingUploadCasJwtExpSecs = getLong("WEBRTC_RECORDING_UPLOAD_CAS_JWT_EXP_SECS", 3600L);
		replaceRecordingSingleUploadLimitBytes = getLong("REPLACE_RECORDING_SINGLE_UPLOAD_LIMIT_BYTES", 104857600L);
		replaceRecordingMultipartChunkSizeBytes = getLong("REPLACE_RECORDING_MULTIPART_CHUNK_SIZE_BYTES", 10485760L);
	}

	public static void updateRequestAllowCharacters() {
		// Takes the major and minor numbers from a string such as "Apache Tomcat/8.5.31", giving 8
		// and 5. A string without a dot after the prefix throws here, before the try block.
		Integer majorTomcatVersion = Integer.parseInt(tomcatVersion.replace("Apache Tomcat/", "").split("\\.")[0]);
		Integer minorTomcatVersion = Integer.parseInt(tomcatVersion.replace("Apache Tomcat/", "").split("\\.")[1]);		
		// The runtime patch applies only below 8.5: 7.x and 8.0 are patched, while 8.5, 9 and
		// later take the else branch.
		if (majorTomcatVersion<9 && (majorTomcatVersion!=8 || minorTomcatVersion<5))
		{
			try {
				// Surrounding double quotes are removed first, so that the quote character is not
				// itself allowed.
				if(requestAllowCharacters.startsWith("\"") && requestAllowCharacters.endsWith("\""))
					requestAllowCharacters = StringUtils.strip(requestAllowCharacters, "\""); 
				//Only update Tomcat class at runtime if requestAllowCharacters system property is actually used
				if (StringUtils.isNotEmpty(requestAllowCharacters))
					updateTomcatHttpParserClassAtRuntime();
			} catch (Exception e) {
				logger.error("Could not update IS_NOT_REQUEST_TARGET Tomcat property", e);
			}
		}
		else
		{
			logger.info("requestTargetAllow system property is deprecated on Tomcat Version 8.5.32 and higher, relaxedQueryChars is used instead.");
		}
		
		
	}

	/**
	 * Clears flags in Tomcat's static lookup table, so that each character in
	 * requestAllowCharacters is accepted in the request target. This affects every request in the
	 * JVM. A character whose code lies beyond the table length throws, and the caller logs the
	 * exception.
	 */
	private static void updateTomcatHttpParserClassAtRuntime() throws Exception {
		Class<HttpParser> httpParserClass = HttpParser.class;
		Field field = httpParserClass.getDeclaredField("IS_NOT_REQUEST_TARGET");
		field.setAccessible(true);
		// The field is static, so the argument to get is not used.
		boolean[] requestNotAllowCharacters = (boolean[]) field.get(boolean[].class);
		for(int i = 0; i < requestAllowCharacters.length(); i++)
		{
			int c = (int)requestAllowCharacters.charAt(i);
			// Set the corresponding position to false in order to allow the character
			Array.setBoolean(requestNotAllowCharacters, c, false);
		}
	}
	/***
	 * Method to check if the password attempts before session termination is between 3 and 5.
	 * If it is not within the range set to 5.
	 */
	private static void changePwdAttemptsCheck() {
		// The accepted range is 3 to 5 inclusive, and any other value becomes 5.
		if (changePasswordAttemptsBeforeSessionTermination < 3 || changePasswordAttemptsBeforeSessionTermination > 5) {
			logger.warn("changePasswordAttemptsBeforeSessionTermination cannot be set to "
					+ changePasswordAttemptsBeforeSessionTermination
					+ ". It must be greater than 3 or less than 5.");
			changePasswordAttemptsBeforeSessionTermination = 5;
		}
	}

	/**
	 * checks if URL is valid for AdobeConnect configuration
	 * @param url the URL to check
	 */
	private static void isURLValid(String url)
	{
		// Will log a warning if this URL is malformed.
		String[] schemes = {"http","https"};
		UrlValidator urlValidator = new UrlValidator(schemes);
		if ( !urlValidator.isValid(url)) {
			logger.warn("Configuration error invalid URL " + url);
		}
	}
	
	

	/*
	 * Parses a size such as "10%", "512K", "20MB" or "1G" into bytes.
	 * A percentage is taken of the content size.
	 */
	private static long getSize(String name, long defaultSize) throws Exception
	{
		String value = getValueNoCheck(name);
		if (null == value || 0 == value.length())
		{
			return defaultSize;
		}
		
		if (value.endsWith("%"))
		{
			value = value.substring(0, value.length()-1);
			long perc = Long.parseLong(value);
			return (contentSize*perc)/100;
		}
		
		value = value.toUpperCase();
		
		long mul = 1;
		// A trailing B is removed before the unit letter is checked, so "20M" and "20MB" give the
		// same result. A bare "B" means bytes.
		if (value.endsWith("B"))
		{
			value = value.substring(0, value.length()-1);
		}

		if (value.endsWith("K"))
		{
			mul = 1024;
			value = value.substring(0, value.length()-1);
		}
		else if (value.endsWith("M"))
		{
			mul = 1024*1024;
			value = value.substring(0, value.length()-1);
		}
		else if (value.endsWith("G"))
		{
			// 1024^3 = 1073741824 still fits in an int, so this product does not overflow before
			// it is widened to long.
			mul = 1024*1024*1024;
			value = value.substring(0, value.length()-1);
		}

		return Long.parseLong(value)*mul;
	}
	/**
	 * Unlike getSize, a percentage here is taken of the total space of the volume that holds
	 * contentPath, not of contentSize.
	 */
	private static long getMinDiskSize(String name, long defaultSize) throws Exception
	{
		String value = getValueNoCheck(name);
		if (null == value || 0 == value.length())
		{
			return defaultSize;
		}

		if (value.endsWith("%"))
		{
			value = value.substring(0, value.length()-1);
			long perc = Long.parseLong(value);
			File f = new File(contentPath);
			return (f.getTotalSpace() * perc)/100;
		}
		else {
			// getSize reads the same property again and applies the unit rules.
			return getSize(name, defaultSize);
		}
	}

	private static String getValue(String name) throws Exception
	{
		return TemplateUtil.formatDetails(getRawValue(name), propertyMap);
	}
	
	/**
	 * Returns null for a missing property instead of throwing. Unlike getRawValue, it does not
	 * fail on absence.
	 */
	private static String getValueNoCheck(String name) throws Exception
	{
		String value = propertyMap.get(name);
		if (null == value)
		{
		    return null;
		}
		
		return TemplateUtil.formatDetails(value.trim(), propertyMap);
	}

	/**
	 * A missing property gives "". A value with the #V1# prefix is returned decrypted.
	 */
	private static String getPlainOrEncryptedValue(String name) throws Exception
	{
		String value = getValueNoCheck(name);
		if (null == value)
		{
			value = "";
		}
		// Values prefixed with #V1# are stored encrypted
		if (value.startsWith("#V1#"))
		{
			value = decryptProperty(name, value);
		}
		return value;
	}

	/**
	 * This is the only lookup that throws for an absent property. getValue(String) relies on it to
	 * report "Missing: name".
	 */
	private static String getRawValue(String name) throws Exception
	{
		String value = propertyMap.get(name);
		if (null == value)
		{
			throw new Exception("Missing: " + name);
		}
		return value.trim();
	}
	
	/**
	 * The value is returned untrimmed and is not passed through TemplateUtil.
	 */
	private static String getValue(String name, String defaultValue) throws Exception
	{
		String value = propertyMap.get(name);
		if (null == value)
		{
			logger.info("ConfigProperty.getValue(), using default value for property "+name);
			return defaultValue;
		}
		
		return value;
	}

	private static void addZone(String zone, String host)
	{
		ZoneEntry ze = new ZoneEntry();
		ze.host = host;
		ze.zone = Long.parseLong(zone);
		m_zoneList.add(ze);
		// The array is rebuilt after every add. The lookup methods iterate m_zones, so they always
		// see a complete snapshot.
		m_zones  = m_zoneList.toArray(new ZoneEntry[0]);
	}

	private static void addAllowedZone(String zone, String host)
	{
		ZoneEntry ze = new ZoneEntry();
		ze.host = host;
		ze.zone = Long.parseLong(zone);
		m_allowedZoneList.add(ze);
	}
	
	private static void addOtherZone(String zone, String host)
	{
		ZoneEntry ze = new ZoneEntry();
		ze.host = host;
		ze.zone = Long.parseLong(zone);
		m_otherZoneList.add(ze);
	}
	
	public static List<String> getZoneListHosts() {
		Iterator<ZoneEntry> iterator = m_zoneList.iterator();
		List<String> result = new ArrayList<String>();
		while (iterator.hasNext()) {
			result.add(iterator.next().host);
		}
		return result;
	}
	

	/**
	 * Method that used to return all host values set in the configuration file (e.g. hostname, externalhostname, ...)
	 * return: list of hosts
	 */
	public static Set<String> loadAllowedHostHeaderslist() {
		Set<String> allowList = new HashSet<String>();

		// Only these configured hosts are accepted in the Host header, so that absolute URLs
		// built from the request cannot point to an attacker-controlled host.

		if (hostName != null && !hostName.isEmpty()) {
			allowList.add(hostName.toLowerCase());
		}

		if (externalhostName != null && !externalhostName.isEmpty()) {
			allowList.add(externalhostName.toLowerCase());
		}

		if (adminHost != null && !adminHost.isEmpty()) {
			allowList.add(adminHost.toLowerCase());
		}

		if (clusterAdminHost != null && !clusterAdminHost.isEmpty()) {
			allowList.add(clusterAdminHost.toLowerCase());
		}

		if (domainCookie != null && !domainCookie.isEmpty()) {
			allowList.add(domainCookie.toLowerCase());
		}

		// Allow the host of the AEM publish server
		if (cqPublishServerURL != null && !cqPublishServerURL.isEmpty()) {
			String aemURL = cqPublishServerURL.toLowerCase();
			if (aemURL.startsWith("http://") || aemURL.startsWith("https://")) {
				String[] s_URL = aemURL.split("://");
				if (s_URL.length > 1) {
					allowList.add((s_URL[1].split(":"))[0]);
				}
			}
		}

		// Add all zones hosts
		allowList.addAll(m_zoneList.stream().map(z -> z.host.toLowerCase()).collect(Collectors.toSet()));
		allowList.addAll(m_otherZoneList.stream().map(z -> z.host.toLowerCase()).collect(Collectors.toSet()));
		allowList.addAll(m_allowedZoneList.stream().map(z -> z.host.toLowerCase()).collect(Collectors.toSet()));
		return allowList;
	}

	/**
	 * Maps a host name onto the host configured for the given zone. src is the longest configured
	 * host that input ends with. For a host in the target zone, the >= test lets a tie go to it. A
	 * host in another zone must match after a dot and be strictly longer. Returns null when input
	 * is null, when nothing matches, or when src is already the target host.
	 */
	public static String getZoneRedirect(long zone, String input)
	{
		if (null == input)
		{
			return null;
		}
		
		String src = null;
		String dest = null;
	
		for (int i=0; i<m_zones.length; i++)
		{
			ZoneEntry ze = m_zones[i];
			
			if (ze.zone == zone)
			{
				dest = ze.host;
				if (input.endsWith(ze.host) && (null == src || ze.host.length()>=src.length()))
				{
					src = ze.host;
				}
			}
			else if (input.endsWith("."+ze.host) && (null == src || ze.host.length()>src.length()))
			{
				src = ze.host;
			}
		}
		
		// Both references come from the same ZoneEntry.host when input already ends with the
		// target zone's host, so no rewrite is needed.
		if (src == dest)
		{
			return null;
		}
		if (null == src || null == dest)
		{
			return null;
		}
		
		return input.replaceAll(src, dest);
	}

	/**
	 * Returns the zone of the longest configured host that input ends with, or the fixed fallback
	 * value when no host matches. input must not be null.
	 */
	public static long getZone(String input)
	{
		ZoneEntry match = null;
		for (int i=0; i<m_zones.length; i++)
		{
			ZoneEntry ze = m_zones[i];
		
			if (!input.endsWith(ze.host))
			{
				continue;
			}

			if (null == match || match.host.length()<ze.host.length())
			{
				match = ze;
			}
		}
		
		if (null == match)
		{
			return -21579L;
		}
		else
		{
			return match.zone;
		}
	}

	public static List<Long> getAllowedZonesList() {
		List<Long> zoneList = new ArrayList<Long>();

		Iterator<ZoneEntry> iter = m_allowedZoneList.iterator();
		while (iter.hasNext()) {
			ZoneEntry zoneEntry = iter.next();
			zoneList.add(Long.valueOf(zoneEntry.zone));
		}
		return zoneList;
	}

	public static List<String> getAllowedZonesHostsList() {
		List<String> zones = new ArrayList<String>();

		Iterator<ZoneEntry> iter = m_allowedZoneList.iterator();
		while (iter.hasNext()) {
			ZoneEntry zoneEntry = iter.next();
			zones.add(zoneEntry.host);
		}
		return zones;
	}
	
	public static List<Long> getOtherZonesList() {
		List<Long> zoneList = new ArrayList<Long>();

		Iterator<ZoneEntry> iter = m_otherZoneList.iterator();
		while (iter.hasNext()) {
			ZoneEntry zoneEntry = iter.next();
			zoneList.add(Long.valueOf(zoneEntry.zone));
		}
		return zoneList;
	}

	/**
	 * Removes the longest matching zone host from the end of input. For example, "a.host.com" with
	 * the host "host.com" gives "a.". Input is returned unchanged when no host matches.
	 */
	public static String removeZone(String input)
	{
		ZoneEntry match = null;
		for (int i=0; i<m_zones.length; i++)
		{
			ZoneEntry ze = m_zones[i];
		
			if (!input.endsWith(ze.host))
			{
				continue;
			}

			if (null == match || match.host.length()<ze.host.length())
			{
				match = ze;
			}
		}
		
		if (null == match)
		{
			return input;
		}
		else
		{
			return input.substring(0, input.length()-match.host.length());
		}
	}

	/***
	 ** Save updated property key,values in to the custom.ini file
	 *
	 **/
	public static void saveCustomProperty(Map <String, String> changePropertyMap) throws Exception {
		// Saving reloads every file, so propertyMap and the assigned fields reflect the new values
		// straight away.
		saveProperty(changePropertyMap, m_customConfigFile);

		// Reload so the saved values take effect
		reloadProperty();
	}
	
	/***
	 ** Save updated property key,values in to the hosted config file
	 *
	 **/
	public static void saveHostedProperty(Map <String, String> changePropertyMap) throws Exception {
		saveProperty(changePropertyMap, m_hostedConfigFile);

		// Reload so the saved values take effect
		reloadProperty();
	}
	

	/***
	 ** Save updated property key,values in to the config.ini file
	 *
	 **/
	public static void saveConfigProperty(Map <String, String> changePropertyMap) throws Exception
	{
		saveProperty(changePropertyMap, m_configFile);

		// Reload so the saved values take effect
		reloadProperty();
	}

	
	/***
	 ** Save changed properties into DB
	 *
	 **/
	public static void saveDBProperty(Context ctx) throws Exception {
		if(changeDBPropertyMap.isEmpty()){
			return; //no changes
		}
		// Encrypts in place and records a fresh init vector for each sensitive entry in
		// changeDBPropertyMap.
		encryptDBPropertyMap(changeDBPropertyMap);
		for (Iterator<Map.Entry<String, String>> it = changeDBPropertyMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String key = "config-"+entry.getKey().replace('_', '-').toLowerCase(); //e.g OPTIONS_REMEMBER_VISITED_USERS key in Map is changed to config-options-remember-visited-users
			String initVector = changeDBPropertyMapInitVector.get(entry.getKey());
			if(!StringUtils.isBlank(initVector)) { // It is a sensitive property
				CoreDAL.updateConfig(ctx, key, entry.getValue(), initVector);
			} else {
				logger.error("The init vector is blank for DB property, " + key + ". Couldn't save encrypted value to DB for that property");
			}
		}
		changeDBPropertyMapInitVector = new ConcurrentHashMap< String, String>(); // reset the change property.
		changeDBPropertyMap = new ConcurrentHashMap< String, String>(); // reset the change property.		
	}
	

	/* ***
	 ** Save the changed properties into the .ini files.
	 * ***/
	@SuppressWarnings("resource")
	private static void saveProperty(Map <String, String> changePropertyMap, String propertyFileName) throws Exception {

		// update property file
		StringBuilder newConfig = new StringBuilder();
		LineNumberReader reader = new LineNumberReader(new FileReader(propertyFileName));
		String line;
		String sep = System.getProperty("line.separator");
		while((line = reader.readLine()) != null) {
			String[] split = line.split("=",2);
				if (line.startsWith("#") || split.length != 2) {
					newConfig.append(line);
				}
				else if(changePropertyMap.containsKey(split[0])){
					try {
						newConfig.append(split[0]+"="+changePropertyMap.get(split[0]));
					} catch (Exception e) {
						// Make sure we keep all the file content
						newConfig.append(line);
					}
				}
				else {
					newConfig.append(line);
				}
				newConfig.append(sep);
		}
		reader.close();
	
		FileOutputStream outstream = new FileOutputStream(propertyFileName);
		BufferedOutputStream buffer = new BufferedOutputStream(outstream);
		
		byte[] bytes = newConfig.toString().getBytes();
		int length = bytes.length;
		
		for (int i = 0; i < length; i++) {
		    buffer.write(bytes[i]);
		}
		
		buffer.close();
		outstream.close();
	}
    
    public static void loadProperty(String inputConfigFile, String customConfigFile) throws Exception
    {
    	loadProperty(inputConfigFile, null, customConfigFile);
    }
    
    /**
     * hostedConfigFile may be null, and it is then skipped on every reload.
     */
    public static void loadProperty(String inputConfigFile, String hostedConfigFile, String customConfigFile) throws Exception
    {
    	m_configFile = inputConfigFile;
    	m_hostedConfigFile = hostedConfigFile;
    	m_customConfigFile = customConfigFile;
    	reloadProperty();
    	
    	// Persist all changed properties in Map to config.ini and custom.ini files
    	// This is done here only to persist any configuration property changes in config files 
    	// Which happens mostly for sensitive configuration properties
    	saveChangePropertyMaps();
    
    }
    
    /**
     * saves changed configuration properties in config files(config.ini and custom.ini)
     * @throws Exception
     */
    public static void saveChangePropertyMaps() throws Exception {
    	// Each save reloads all the files. The maps are replaced only after all three saves have
    	// finished.
    	if (changeConfigPropertyMap.size() > 0) {
			encryptPropertyMap(changeConfigPropertyMap);
			saveConfigProperty(changeConfigPropertyMap);
			
		}
		if (changeHostedPropertyMap.size() > 0) {
			encryptPropertyMap(changeHostedPropertyMap);
			saveHostedProperty(changeHostedPropertyMap);
		}
		if (changeCustomPropertyMap.size() > 0) {
			encryptPropertyMap(changeCustomPropertyMap);
			saveCustomProperty(changeCustomPropertyMap);
		}
		// Reset properties
		changeConfigPropertyMap = new ConcurrentHashMap< String, String>();
		changeHostedPropertyMap = new ConcurrentHashMap< String, String>();
		changeCustomPropertyMap = new ConcurrentHashMap< String, String>();
		
	}
/**
 * encrypt sensitive properties before saving it to config files
 * @param propertyMap
 * @throws Exception
 */


	private static void encryptPropertyMap(Map<String, String> propertyMap) throws Exception
	 {
		 for(SensitiveProperies property:EnumSet.allOf(SensitiveProperies.class))
		 {
			 String propertyName=property.toString();
			 if(propertyMap.containsKey(propertyName))
			 {
				 logger.info("Encrypt sensitive config property for config files: " + propertyName); // Logging to keep track of sensitive properties
				// Every value encrypted for the files shares customIniInitializationVector, unlike
				// the DB values, which each get their own vector.
				String pwd = "#V1#" + CryptoUtil.encryptAESString(propertyMap.get(propertyName), ConfigProperty.customIniInitializationVector);
		   		propertyMap.put(propertyName, pwd);
			 }
		 }
		
	}
	
		/*
		   * encrypt sensitive properties before saving it to DB, each with a new init vector
		   */
		private static void encryptDBPropertyMap(Map<String, String> propertyMap) throws Exception
		 {
			 for(SensitiveProperies property:EnumSet.allOf(SensitiveProperies.class))
			 {
				 String propertyName=property.toString();
				 if(propertyMap.containsKey(propertyName))
				 {
					 String newInitDBVector = CryptoUtil.getRandomInitVector();
					 logger.info("Encrypt sensitive config property for DB: " + propertyName); // Logging to keep track of sensitive properties
					String pwd = "#V1#" + CryptoUtil.encryptAESString(propertyMap.get(propertyName), newInitDBVector);
					changeDBPropertyMapInitVector.put(propertyName, newInitDBVector);
					propertyMap.put(propertyName, pwd);
				 }
			 }
			
		}
    
	/**
	 * The order matters. DB rows overwrite the file values, assignValues runs, and changed
	 * sensitive values are encrypted and saved while still encrypted. Decryption happens only
	 * after that.
	 */
	public static void loadProperty(Context ctx, Rows configProperties) throws Exception {
		for (Iterator<Row> iter = configProperties.iterator(); iter.hasNext();) {
			loadProperty(iter.next());
		}
		assignValues();
		saveDBProperty(ctx); // Save changed sensitive properties to DB before they are decrypted
		initKey();
		decryptProperties();
	}

	public static void loadProperty(Row configProperty) throws Exception {
		String name = configProperty.getString("name");
		// "is-enterprise" keeps its name, giving IS_ENTERPRISE. Other rows count only with the
		// "config-" prefix: "config-options-x" gives OPTIONS_X.
		if ((name.equals("is-enterprise"))) {
			name = name.replace('-', '_').toUpperCase();
		}
		else {
			if (!name.startsWith("config-"))	return;
			name = name.substring(7).replace('-', '_').toUpperCase();	
		}
		
		String newValue = configProperty.getString("value");
		if (newValue == null) {
			newValue = "";
		}

		String oldValue = propertyMap.get(name);
		boolean isHostedCustomProperty = propertyMap.get(name) != null
				&& TYPE_CONFIG != propertyType.get((name));
		
		// When customOverride is set, a value already coming from a file (not TYPE_CONFIG) wins
		// over the DB row.
		if (null != oldValue && isHostedCustomProperty){
			// Values of sensitive properties are not written to the log
			String shownOldValue = oldValue;
			String shownNewValue = newValue;
			for(SensitiveProperies property:EnumSet.allOf(SensitiveProperies.class)) {
				if (property.toString().equals(name)) {
					shownOldValue = "****";
					shownNewValue = "****";
				}
			}
			if (customOverride) {
				logger.info("ConfigProperty trying to override custom configuration value for '"+name+"'");
				logger.info("               old:'"+shownOldValue+"', new:'"+shownNewValue+"' - new value ignored!");
				return;
			}else {
				logger.info("ConfigProperty overriding custom configuration value for '"+name+"'");
				logger.info("               old:'"+shownOldValue+"', new:'"+shownNewValue+"'");
			}
		}

		// Each loaded value is queued, but saveDBProperty writes only entries that later receive
		// an init vector from encryptDBPropertyMap.
		addProperty(changeDBPropertyMap, name, newValue);

		// A value stored with the default init vector is decrypted and queued again,
		// so that it is saved to the DB with a new init vector
		if(configProperty.contains(Config.INIT_VECTOR)) {
			String valueOfInitVectorProperty = configProperty.getString(Config.INIT_VECTOR);
			if(!StringUtils.isBlank(valueOfInitVectorProperty)) {
				propertyDBInitVector.put(name, valueOfInitVectorProperty);
				// The decrypted value replaces the queued one, so it is encrypted again with a new
				// random vector.
				if (valueOfInitVectorProperty.equals(CryptoUtil.defaultInitializationVector)) {
					String decryptedValue = newValue;
					if(newValue.startsWith("#V1#") && !StringUtils.isBlank(newValue)) {
							decryptedValue = CryptoUtil.decryptAESString(newValue, valueOfInitVectorProperty);
					}
					addProperty(changeDBPropertyMap, name, decryptedValue);
				}
			}
		}
		propertyType.put(name, TYPE_DB);
		propertyMap.put(name, newValue);
		if(configProperty.contains(Config.INIT_VECTOR) && !StringUtils.isBlank(configProperty.getString(Config.INIT_VECTOR))) {
			propertyDBInitVector.put(name, configProperty.getString(Config.INIT_VECTOR));
		}
	}
	

	/**
	 * Never overwrites an existing value. The value is only set when the name is absent.
	 */
	public static void addCustomProperty(String name, String value) {
		String oldValue = propertyMap.get(name);
		if (oldValue == null) {
			propertyMap.put(name, value);
		}
	}

	public static void reloadProperty() throws Exception{
		// Files are read in the order config, hosted, custom. A failure reading config.ini
		// propagates. Failures reading the hosted or custom file are ignored.
		readProperties(new FileReader(m_configFile), TYPE_CONFIG);

		if (m_hostedConfigFile != null) //optional
		if (new File(m_hostedConfigFile).isFile()) {
			try {
				readProperties(new FileReader(m_hostedConfigFile), TYPE_HOSTED);
			} catch (Exception e) {
				//ignore
			}
		}

		try {
			readProperties(new FileReader(m_customConfigFile), TYPE_CUSTOM);
		} catch (Exception e) {
			//ignore
		}
		assignValues();
		// Decrypt sensitive properties that are stored encrypted in the config files
		initKey();
		decryptProperties();			
			}

    private static void decryptProperties() throws Exception {
        Iterator<String> iter = propertyMap.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            String value = null;
            try {
                value = propertyMap.get(key);
            } catch(Exception e) {
                logger.error("Could not decrypt Property: " + key);
                continue;
            }

        // Only values tagged with the "#V1#" prefix are decrypted in place; anything else is kept
        // as read. Replacing the value under an existing key while iterating the key set does not
        // change the map's structure, so the iterator stays valid.
        if(value.startsWith("#V1#")) {
                try {
                    // replaceAll drops every occurrence of "#V1#", not just the leading one, so a
                    // ciphertext that itself contains that text would be altered before
                    // decryption.
                    String encryptedVal = value.replaceAll("#V1#", "");
                    propertyMap.put(key, decryptProperty(key, encryptedVal));
                } catch(IllegalBlockSizeException e) {
                    logger.info("ConfigProperty value for " + key + " is digested.");
                }
            }
        }

    }

    private static void readProperties(Reader file, Integer type) throws Exception {
        LineNumberReader reader = new LineNumberReader(file);

        String line;
        String[] split;
        //Depending on the type, choose one map file
        Map<String, String> changePropertyMap = null;

        // The type is matched by reference against the TYPE_ constants, as in decryptProperty.
        // TYPE_DB or any other value leaves changePropertyMap null, and addProperty would then
        // throw on the first sensitive, untagged property.
        if (type == TYPE_CONFIG) {
            changePropertyMap = changeConfigPropertyMap;
        } else if(type == TYPE_HOSTED) {
            changePropertyMap = changeHostedPropertyMap;
        } else if (type == TYPE_CUSTOM) {
            changePropertyMap = changeCustomPropertyMap;
        }

        while((line = reader.readLine()) != null) {
            // The limit of 2 keeps any further '=' inside the value. For example, "a=b=c" gives
            // name "a" and value "b=c". A line with no '=' gives one element and is skipped.
            split = line.split("=", 2);
            //if the line starts with a '#' or doesn't create a pair, ignore it
            if(line.startsWith("#") || split.length != 2) {
                continue;
            }
            String propertyName = split[0].trim();
            String propertyValue = split[1].trim();

            // A later line or a later file with the same name overwrites both the value and its
            // recorded type, so the last read wins.
            propertyMap.put(propertyName, propertyValue);
            propertyType.put(propertyName, type);
            if(propertyName.startsWith("host.")) {
                // Host entries are also stored under a lower-cased key so lookups are not case
                // sensitive. The original-case key is kept as well.
                propertyMap.put(propertyName.toLowerCase(), propertyValue);
            }
            if(propertyName.startsWith("zone.")) {
                // The prefix lengths are fixed: "zone." is 5 characters, "hostedzone." is 11 and
                // "otherzone." is 10. The substring is the zone name that follows the prefix.
                addZone(propertyName.substring(5), propertyValue);
            }
            if(propertyName.startsWith("hostedzone.")) {
                addAllowedZone(propertyName.substring(11), propertyValue);
            }
            if(propertyName.startsWith("otherzone.")) {
                addOtherZone(propertyName.substring(10), propertyValue);
            }

            //Record the sensitive property
            addProperty(changePropertyMap, propertyName, propertyValue);
        }

        reader.close();
    }

    /**
     * Records a sensitive property whose value is still plaintext, meaning it has no "#V1#" tag.
     * Such values are the ones that still need to be written back encrypted.
     */
    private static void addProperty(Map<String, String> changePropertyMap, String propertyName, String propertyValue) {

        if (SensitiveProperies.isSensitiveProperty(propertyName)) {
            if (!propertyValue.startsWith("#V1#")) {
                changePropertyMap.put(propertyName, propertyValue);
            }
        }
    }

    public static Map<String,String> getPropertyMap(){
        return propertyMap;
    }

    public static Rows getPropertyRows(){
        List<Row> propertyList = new ArrayList<Row>(propertyMap.size());
        Set<Map.Entry<String,String>> entrySet = propertyMap.entrySet();
        for(Map.Entry<String,String> entry: entrySet){
            Row property = Row.emptyRow();
            property.set("name", entry.getKey());
            property.set("value", entry.getValue());
            propertyList.add(property);
        }
        return Rows.getRows(propertyList);
    }

    private static String fixHost(String host) throws Exception {
        // An empty value or "localhost" is replaced, first by HOST_NAME and then by the machine
        // name. The machine name is cut at its first dot, so "web1.example.org" becomes "web1".
        // The result is always lower case.
        if(null == host || host.length() == 0 || host.toLowerCase().equals("localhost")) {
            host = getValueNoCheck("HOST_NAME");
            if(host == null || host.length() == 0) {
                host = InetAddress.getLocalHost().getHostName();
                if(host.indexOf('.') > 0) {
                    host = host.substring(0, host.indexOf('.'));
                }
            }
        }

        return host.toLowerCase();
    }

    private static String getPath(String name, boolean isDirectory) throws Exception {
        String value = getValue(name);
        // Maybe the value contain ':' character, then it is real path.
        if((value.equals("") == false) && (value.indexOf(':') < 0) && (value.startsWith("/") == false) && (value.startsWith("\\") == false)) {
            value = basePath + value;
        }

        if(isDirectory && !value.endsWith("/") && !value.endsWith("\\")) {
            value = value + File.separator;
        }

        char sep = File.separator.charAt(0);
        // Both slash kinds are normalised to the platform separator after joining. For example,
        // "data\\x/" becomes "data/x/" on Unix. The result is also written back into propertyMap.
        value = value.replace('/', sep).replace('\\', sep);

        propertyMap.put(name, value);
        return value;
    }

    // this method finds the absolute path from the given relative path, independently from the basepath
    private static String getAbsolutePath(String relPath, boolean isDirectory) throws Exception {
        String value = new File(relPath).getCanonicalPath();

        if (isDirectory && !value.endsWith("/") && !value.endsWith("\\")) {
            value = value + File.separator;
        }

        char sep = File.separator.charAt(0);
        value = value.replace('/', sep).replace('\\', sep);

        return value;
    }

    public static boolean inBasePath(String dir) throws Exception {
        return inPath(basePath, dir);
    }

    public static boolean inContentPath(String dir) throws Exception {
        return inPath(contentPath, dir);
    }

    public static boolean inPath(String dirParent, String dirChild) throws Exception {
        File parent = new File(dirParent).getCanonicalFile();
        File child = new File(dirChild).getCanonicalFile();

        return inPath(parent, child);
    }

    public static boolean inPath(File parent, File child) throws Exception {
        // The child itself counts as inside the parent, so inPath(d, d) is true. Both arguments
        // should already be canonical, because File.equals compares paths textually.
        for (File parentFile = child; parentFile != null; parentFile = parentFile.getParentFile()) {
            if (parent.equals(parentFile)) {
                return true;
            }
        }

        return false;
    }

    private static String getPath(String name) throws Exception {
        return getPath(name, false);
    }

    private static String createPath(String name) throws Exception {
        String value = getValue(name);
        if(value.equals("")) {
            return value;
        }

        File file = new File(getPath(name));
        file.mkdirs();
        // The canonical path is stored with a trailing separator, which replaces the value getPath
        // put in the map. An empty setting is returned as is and no directory is created.
        value = file.getCanonicalPath() + File.separator;
        propertyMap.put(name, value);

        return value;
    }



    private static int getAssetVerifierFlag() throws Exception {
        // 2 means the verifier is enabled. Any other value, including the unsupported legacy ones,
        // falls back to 1, the "fast" mode.
        int flag = 2;
        if(getBoolean("ENABLE_ASSET_VERIFIER", true)) {
            return flag;
        }

        flag = 1;
        String value = getValue("ENABLE_ASSET_VERIFIER", "fast").trim();
        if(!value.equalsIgnoreCase("fast")) {
            logger.warn("ConfigProperty.getAssetVerifierFlag(), ignoring deprecated setting for ENABLE_ASSET_VERIFIER: " + value + ", using 'fast' setting");
        }

        return flag;
    }

    private static boolean getBoolean(String name) throws Exception {
        String value = getValue(name).toLowerCase().trim();
        // Any value starting with y or t (case-insensitive) is true, so "yes", "Y" and "true" all
        // count. Everything else is false.
        return (value.startsWith("y") || value.startsWith("t"));
    }



    public static boolean getBoolean(String name, boolean defaultValue) throws Exception {
        String value = getValueNoCheck(name);
        if(value == null) {
            return defaultValue;
        }
        value = value.toLowerCase().trim();
        return (value.startsWith("y") || value.startsWith("t"));
    }

    private static int getInteger(String name, int defaultValue) {
        int retVal = defaultValue;
        try {
            String value = getValueNoCheck(name);
            if(value != null) {
                // The value is not trimmed, so a stray space makes parsing fail and the default is
                // returned with a warning.
                retVal = Integer.parseInt(value);
            }
        } catch(Exception e) {
            logger.warn("ConfigProperty.getInteger(), exception caught: " + e + ", return default value: " + defaultValue);
        }
        return retVal;
    }

    private static long getLong(String name, long defaultValue) {
        long retVal = defaultValue;
        try {
            String value = getValueNoCheck(name);
            if(value != null) {
                retVal = Long.parseLong(value.trim());
            }
        } catch(Exception e) {
            logger.warn("ConfigProperty.getLong(), exception caught: " + e + ", return default value: " + defaultValue);
        }
        return retVal;
    }

    /**
     * The comma separated entries of a setting, trimmed, empty ones left out; an empty list when
     * the setting is not given.
     */
    private static List<String> getList(String name) throws Exception {
        List<String> list = new ArrayList<String>();
        String value = getValueNoCheck(name);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /**
     * As getList, in lower case; null when the setting is not given.
     */
    private static List<String> getLowerCaseList(String name) throws Exception {
        if (getValueNoCheck(name) == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String item : getList(name)) {
            list.add(item.toLowerCase());
        }
        return list;
    }

    private static boolean isIPAddress(String host) {
        if(host.indexOf(".") != -1) {
            String[] octet = host.split("\\.");
            if(octet.length != 4) {
                return false;
            }
            for(int i = 0; i < octet.length; i++) {
                try {
                    long test = Long.parseLong(octet[i]);
                    if(test < 0 || test > 255) {
                        return false;
                    }
                } catch(NumberFormatException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static void readStream(InputStream stream, byte data[]) throws Exception {
        int sz = data.length;
        int n = 0;
        int p = 0;
        // The loop reads until the buffer is full or the stream ends. Buffers are sized with
        // available(), so any bytes beyond that first estimate are not read. The stream is always
        // closed afterwards.
        while((n = stream.read(data, p, sz - p)) > 0) {
            p += n;
        }

        stream.close();
    }

    public static void initKey() throws Exception {
        // Both public keys are loaded first. getFileInputStream throws if either one is missing,
        // before any symmetric key is touched.
        initPublicKey();
        initPublicKey256();


        File DESKeyFile = new File(keysPath + "/DESKey");
        logger.info("Loading DES key from " + keysPath + "/DESKey");
        InputStream inputStreamDES;
        // A file in keysPath takes precedence over the bundled "keys/" resource on the system
        // class path.
        if(DESKeyFile.exists()) {
            inputStreamDES = new FileInputStream(DESKeyFile);
        } else {
            inputStreamDES = ClassLoader.getSystemResourceAsStream("keys/DESKey");
        }
        if(inputStreamDES == null) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("ConfigProperty.initKey(), could not find DESKey in ");
            errorMessage.append(keysPath);
            logger.error(errorMessage.toString());
        }
        // When neither source exists, the error is only logged, and this line then fails with a
        // NullPointerException.
        byte[] encKeyDES = new byte[inputStreamDES.available()];
        readStream(inputStreamDES, encKeyDES);

        DESKey = new SecretKeySpec(encKeyDES, "DES");


        File AESKeyFile = new File(keysPath + "/AESKey256");
        logger.info("Loading AES key from " + keysPath + "/AESKey256");
        InputStream inputStreamAES;
        if(AESKeyFile.exists()) {
            inputStreamAES = new FileInputStream(AESKeyFile);
        } else {
            inputStreamAES = ClassLoader.getSystemResourceAsStream("keys/AESKey256");
        }
        if(inputStreamAES == null) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("ConfigProperty.initKey(), could not find AESKey in ");
            errorMessage.append(keysPath);
            logger.error(errorMessage.toString());
        }
        byte[] encKeyAES = new byte[inputStreamAES.available()];
        readStream(inputStreamAES, encKeyAES);

        AESKey = new SecretKeySpec(encKeyAES, "AES");
    }

    private static void initPublicKey() throws Exception {
        InputStream inputStream = getFileInputStream("/publickey");
        m_publicKey = getPublicKey(inputStream);
    }

    private static void initPublicKey256() throws Exception {
        InputStream inputStream = getFileInputStream("/publickey256");
        m_publicKey256 = getPublicKey256(inputStream);
    }

    private static PublicKey getPublicKey(InputStream inputStream) throws Exception {
        byte[] encKey = new byte[inputStream.available()];
        readStream(inputStream, encKey);

        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
        // "publickey" holds X.509-encoded DSA key bytes.
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        return keyFactory.generatePublic(pubKeySpec);
    }

    private static PublicKey getPublicKey256(InputStream inputStream) throws IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException {
        // "publickey256" is instead a Java-serialized RSA modulus followed by the exponent, in
        // that order.
        ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(inputStream));
        BigInteger mod = (BigInteger) oin.readObject();
        BigInteger exp = (BigInteger) oin.readObject();
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new RSAPublicKeySpec(mod, exp));
    }

    private static InputStream getFileInputStream(String file) throws FileNotFoundException, IOException {
        File publicKeyFile = new File(keysPath + file);
        InputStream inputStream;
        logger.info("Loading public key from " + keysPath + file);
        if(publicKeyFile.exists()) {
            inputStream = new FileInputStream(publicKeyFile);
        } else {
            inputStream = ClassLoader.getSystemResourceAsStream("keys" + file);
        }
        if(inputStream == null) {
            String errorMessage = "ConfigProperty.initPublicKey(), could not find publickey in " + keysPath;
            logger.error(errorMessage);
            throw new IOException("Couldn't find " + file + " file in " + publicKeyFile.getAbsolutePath() + " or class path.");
        }
        return inputStream;
    }

    /**
     * Generates a new 256-bit AES key and writes it to AESKey256 in the keys path.
     */
    public static void createAESKey() throws Exception {
        File AESKeyFile = new File(keysPath + "/AESKey256");
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // A 256-bit key is generated, matching the AESKey256 file that initKey reads back. The
        // existing file is overwritten, and AESKey in memory is not reloaded.
        kgen.init(256);
        SecretKey key = kgen.generateKey();
        byte[] encoded = key.getEncoded();
        FileOutputStream outStream = new FileOutputStream(AESKeyFile);
        try {
            IOUtils.write(encoded, outStream);
        } finally {
            outStream.close();
        }
    }

    public static String decryptProperty(String nameOfProperty, String encryptedString) throws Exception {

        //The property value in config file and custom file will be decrypted by using customIniInitializationVector
        String decryptedString;
        // Integer constants are compared by reference here. This holds only while every stored
        // type is one of the TYPE_ constants themselves, as readProperties stores them. A property
        // with no recorded type yields null, which also differs from TYPE_DB and takes the
        // config-file branch.
        if (propertyType.get(nameOfProperty) != TYPE_DB) {
            logger.info("Decrypting config file property: " + nameOfProperty);
            decryptedString = CryptoUtil.decryptAESString(encryptedString, customIniInitializationVector);
        } else {
            //Database properties use their own init vector, falling back to the default one
            String valueOfInitVectorProperty = propertyDBInitVector.get(nameOfProperty);
            logger.info("Decrypting DB property: " + nameOfProperty);
            if (StringUtils.isBlank(valueOfInitVectorProperty)){
                logger.info("No INIT_VECTOR found, using default");
                valueOfInitVectorProperty = CryptoUtil.defaultInitializationVector;
            }
            decryptedString = CryptoUtil.decryptAESString(encryptedString, valueOfInitVectorProperty);

            // If it is default, need to record the property value
            if (valueOfInitVectorProperty.equals(CryptoUtil.defaultInitializationVector)) {
                addProperty(changeDBPropertyMap, nameOfProperty, decryptedString);
            }
        }
        return decryptedString;
    }

    /**
     * when the sensitive properties(the properties whose value is encrypted) in config file are changed, this method could help to update them in config file.
     * 
     * The parameter "properties" is regarded as a map. The format of this function is {PropertyName, PropertyValue}, for example, {{SMB_PASSWORD=blabla},{CMS_PASSWORD=blabla}}
     */
    public static void updateSensitiveProperies(Map<String, String> properties) throws Exception {    	
    	if (properties == null || properties.isEmpty()) {
    		return;
    	}

    	// The same map is written to each config file that exists, and the order is hosted, then
    	// config, then custom.
    	if (m_hostedConfigFile != null && new File(m_hostedConfigFile).isFile()) {
    		saveProperty(properties, m_hostedConfigFile);
    		logger.info("The hosts.ini file is successfully updated with the new sensitive properties");
    	}

    	if (m_configFile != null && new File(m_configFile).isFile()) {
    		saveProperty(properties, m_configFile);
    		logger.info("The config.ini file is successfully updated with the new sensitive properties");
    	}

    	if (m_customConfigFile != null && new File(m_customConfigFile).isFile()) {
    		saveProperty(properties, m_customConfigFile);
    		logger.info("The custom.ini file is successfully updated with the new sensitive properties");
    	}   	    	
    }

    public static void updatePropertyInConfigFile(String nameOfProperty, String newValueOfProperty, int typeOfConfigFile) throws Exception {
        // Accepts TYPE_CONFIG, TYPE_CUSTOM or TYPE_HOSTED. Any other type, or a file path that was
        // never set, yields null and the caller throws.
        String configFile = getFilePath(typeOfConfigFile);

        if(configFile == null) {
            throw new Exception("Not exist type of config file "+typeOfConfigFile);
        }
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(nameOfProperty, newValueOfProperty);
        saveProperty(tempMap, configFile);

    }

    public static void addOrUpdatePropertyInConfigFile(String nameOfProperty, String newValueOfProperty, int typeOfConfigFile) throws Exception {
        String configFile = getFilePath(typeOfConfigFile);

        if(configFile == null) {
            throw new Exception("Not exist type of config file "+typeOfConfigFile);
        }


        // The property is looked up in the file itself rather than in propertyMap, so a value
        // loaded from another file does not count as present.
        String oldValueOfProperty = getValueOfPropertyFromConfigFile(nameOfProperty, configFile);
        if(oldValueOfProperty != null){
            updatePropertyInConfigFile(nameOfProperty, newValueOfProperty, typeOfConfigFile);
        }else{
            addPropertyToConfigFile(nameOfProperty, newValueOfProperty, configFile);
        }
    }


    private static String getFilePath(int typeOfConfigFile ){
        String configFile = null;
        if (typeOfConfigFile == TYPE_CONFIG){
            configFile = m_configFile;
        }else if(typeOfConfigFile == TYPE_CUSTOM){
            configFile = m_customConfigFile;
        }else if(typeOfConfigFile == TYPE_HOSTED){
            configFile = m_hostedConfigFile;
        }
        return configFile;
    }

    private static void addPropertyToConfigFile(String nameOfProperty, String valueOfProperty, String configFile) throws Exception{
        StringBuilder newConfig = new StringBuilder();
        String sep = System.getProperty("line.separator");

        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(configFile));

            String line;
            while((line = reader.readLine()) != null) {
                newConfig.append(line);
                newConfig.append(sep);
            }

            //Add the property name and value to config file
            newConfig.append(nameOfProperty + "=" + valueOfProperty);
            newConfig.append(sep);
        } catch(Exception e) {
            logger.error("Error during adding property to config file " + configFile, e);
            throw e;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
        writeToConfigFile(configFile, newConfig);
    }

    private static void writeToConfigFile(String configFile, StringBuilder newConfig) throws Exception {
        FileOutputStream outstream = null;
        BufferedOutputStream buffer = null;
        try {
            outstream = new FileOutputStream(configFile);
            buffer = new BufferedOutputStream(outstream);
            // getBytes() uses the platform default charset, while FileReader reads with the same
            // default, which keeps round trips consistent on one machine.
            byte[] bytes = newConfig.toString().getBytes();
            int length = bytes.length;
            for(int i = 0; i < length; i++) {
                buffer.write(bytes[i]);
            }
        } catch(Exception e) {
            logger.error("Error during writing to config file " + configFile, e);
            throw e;
        } finally {
            if(buffer != null) {
                buffer.close();
            }
            if(outstream != null) {
                outstream.close();
            }
        }
    }

    public static String getCurrentUsedInitVector() throws Exception{
        // INIT_VECTOR is read from the custom config file on disk. A missing or blank value falls
        // back to the default vector.
        String initVector = getValueOfPropertyFromConfigFile("INIT_VECTOR", m_customConfigFile);
        if(StringUtils.isBlank(initVector)){
            initVector = CryptoUtil.defaultInitializationVector;
        }
        return initVector;
    }

    private static String getValueOfPropertyFromConfigFile(String propertyName, String configFile) throws Exception {
        String propertyValue = null;
        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(configFile));

            String line;
            while((line = reader.readLine()) != null) {
                if(line.startsWith("#")) {
                    continue;
                }
                String[] split = line.split("=", 2);
                // The first matching uncommented line wins, and its value is trimmed. null means
                // the name is not present in the file.
                if(split.length == 2 && split[0].trim().equals(propertyName)) {
                    propertyValue = split[1].trim();
                    break;
                }
            }
        } catch(Exception e) {
            logger.error("Error during retrieving property " + propertyName + " from config file " + configFile, e);
            throw e;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
        return propertyValue;
    }

  public static Map<String, String> getSecretPropertiesFromConfigFile(int typeOfConfigFile) throws Exception {

    String configFile = getFilePath(typeOfConfigFile);

    if(configFile == null) {
        throw new Exception("Not exist type of config file "+typeOfConfigFile);
    }

    Map<String, String> properties = new HashMap<String, String>();
    String propertyValue = null;
    String propertyName = null;
    LineNumberReader reader = null;
    try {
        reader = new LineNumberReader(new FileReader(configFile));

        String line;
        while((line = reader.readLine()) != null) {
            if(line.startsWith("#")) {
                continue;
            }
            String[] split = line.split("=", 2);
            // Collects only values tagged "#V1#", keeping the tag. A duplicate name later in the
            // file overwrites the earlier one.
            if(split.length == 2 && split[1].trim().startsWith("#V1#")) {
                propertyName = split[0].trim();
                propertyValue = split[1].trim();
                properties.put(propertyName, propertyValue);
            }
        }
    } catch(Exception e) {
        logger.error("Error during retrieving secret properties from config file " + configFile, e);
        throw e;
    } finally {
        if(reader != null) {
            reader.close();
        }
    }
    return properties;
}


   
}
