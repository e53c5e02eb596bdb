package com.lanvadex.airspeed.main;
import com.lanvadex.airspeed.Id;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.SecretKey;

import org.apache.catalina.util.ServerInfo;

public class ConfigProperty {

    /* constant for setting date property values to "no expiry" */
    public static final Date NO_EXPIRY;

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
     * Boxed type codes used as the values of propertyType; new Integer always creates a distinct
     * object, so compare them with equals, never with ==.
     */
    public static final Integer TYPE_CONFIG = new Integer( 0 );
    public static final Integer TYPE_CUSTOM = new Integer( 1 );
    public static final Integer TYPE_HOSTED = new Integer( 2 );
    public static final Integer TYPE_DB = new Integer( 3 );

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

    /**
     * Shared mutable keys, null until assigned elsewhere; code reading them must allow for null
     * before initialization.
     */
    public static SecretKey DESKey = null;
    public static SecretKey AESKey = null;
    public static PublicKey m_publicKey = null;
    public static PublicKey m_publicKey256 = null;

    public static boolean deleteDefaultTempFiles = false;

    public static String hostTicket = null;

    public static Id hostId = null;

    /**
     * determines whether to use the alternate db retry settings.
     */
    public static boolean dbUseDefaultRetrySettings = false;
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



    /**
     * contains the number of times to retry to establish a db connection.
     */
    public static int dbMaxConnectionRetryCount = 3;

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
    public static long dataDeleteLevel = 0;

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
     * Indicates if the use App Server Pooling.
     */
    public static boolean app_server_pooling = false;

    /**
     * Read once at class load from the package manifest; may be null until the static block below
     * runs.
     */
    public static String version = ConfigProperty.class.getPackage().getImplementationVersion();

	/**
	 * Captured once at class load; changes to the system property later are not reflected.
	 */
	public static String javaVersion = System.getProperty("java.runtime.version");

	public static String javaVendor = System.getProperty("java.vm.vendor");

	/**
	 * Taken from the Tomcat ServerInfo class, so loading this class requires Tomcat's catalina
	 * library on the class path.
	 */
	public static String tomcatVersion = ServerInfo.getServerInfo();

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

	public static boolean limitedXMLAPISessionCreation = true;

	/**
     * Used to control various optimizations
     * All are on by default
     */
    public static boolean optimizeSessionQueries = true;

    public static boolean optimizePermissionQueries = true;


    static {
        // getImplementationVersion returns null when the jar manifest carries no
        // Implementation-Version, as in an unpackaged or test run, so a fixed label replaces it
        // and version is never left null after class loading.
        if ( null == version )
            version = "Test build/NOT FOR RELEASE";
    }


    /**
     * flag to indicate that server should also accept beta.swf
     *
     * beta.swf is our release candidate for FCS, which must run
     * against the public release server.
     */
    public static boolean isBetaClient = false;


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

    private static Map<String, String> propertyDBInitVector = new ConcurrentHashMap<String, String>();

    /**
     * Pending changes are kept in a separate map for each property type, with the database type
     * also keeping its own init vector map.
     */
    private static Map<String, String>changeConfigPropertyMap = new ConcurrentHashMap<String, String>();

    private static Map<String, String>changeCustomPropertyMap = new ConcurrentHashMap<String, String>();

    private static Map<String, String>changeHostedPropertyMap = new ConcurrentHashMap<String, String>();

    private static Map<String, String>changeDBPropertyMap = new ConcurrentHashMap<String, String>();

    private static Map<String, String>changeDBPropertyMapInitVector = new ConcurrentHashMap<String, String>();

    public static boolean disableFCS = true;

    public static long meetingConnectBackTime = 10;

    public static String skipIcalDomains = null;

    public static String meetingGuestNamePrefix = "";

    public static int fcsConnectorShutdownDelay = 1;

    public static int longClosingCleanupBatchSize = 5;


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

// Counts of Active Seminars allowed per named VC license
    public static double  activeSeminarPerLicenseOverageMultiplier = 1;

// Minimum permitted PresencePollInferval / Maximum configurable PresencePollInterval which is less than MIN_PRESENCE_POLL_INTERVAL will be reused as PresencePollInferval
    public static int MIN_PRESENCE_POLL_INTERVAL = 30; // in seconds

    /**
     * Sixty-one seconds, above the 30 second minimum defined just before.
     */
    public static int DEFAULT_PRESENCE_POLL_INTERVAL = 61; // in seconds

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
    public static int MIN_MEETING_PASSCODE_LENGTH = 1;
    public static int MAX_MEETING_PASSCODE_LENGTH = 16;
    /**
     * Milliseconds, so 60000 is one minute.
     */
    public static int TELEPHONY_MESSAGE_EXPIRY_TIME = 60000;

    public static String defaultDnsZoneName = null;
    /**
     * The dnsServiceName property is used by the ByDomain endpoint to perform DNS lookups to find the target Airspeed instance.
     * ByDomain will search for an Airspeed CNAME record by appending this name to the account domain.
     */
    public static String dnsServiceName = null;

    public static String clusterAdminHost = null;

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
}
