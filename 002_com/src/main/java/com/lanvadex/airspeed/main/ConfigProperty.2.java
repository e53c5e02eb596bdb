package com.lanvadex.airspeed.main;
import java.util.List;
import java.util.Set;

/**
 * Process-wide configuration held in public static fields, so every caller sees the same values.
 * Nothing in this class assigns them, so until a loader sets each one, fields keep their Java
 * defaults: null for references, false for booleans and 0 for numbers.
 */
public class ConfigProperty
    {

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

    public static String defaultDnsZoneName;

    public static String dnsServiceName;

    //The cluster AdminServer's host name
    public static String clusterAdminHost;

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
}
