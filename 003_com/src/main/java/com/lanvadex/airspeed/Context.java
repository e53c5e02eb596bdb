package com.lanvadex.airspeed;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.google.common.hash.Hashing;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBConnection;
import com.lanvadex.airspeed.db.DBStatsCollector;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.APIRequestType;
import com.lanvadex.airspeed.servlet.TranscriptMapping;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountLockService;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.account.MigrationConstants;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.UserSession;
import com.lanvadex.breeze.model.UserSessionMobileClient;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.timezone.TimezoneManager;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.helpers.AttributeListImpl;

public class Context extends ActionResponse.Response{
    private static final Logger logger = LogManager.getLogger(Context.class);
    private static final boolean MULTILANGUAGE = true; // TODO: do we still need it?
    public static final String CONNECT_MOBILE_USER_AGENT_PREFIX = "ConnectMobile (";
    public static final long 	CONNECT_MOBILE_USER_AGENT_LENGTH = 7;
    public final static String CONNECT_APP_USER_AGENT_PREFIX = "ConnectApp";

    public static class Perm {
        public static final long SEE_IN_LIST    = (1L << 1);
        public static final long VIEW           = (1L << 2);
        public static final long MODIFY         = (1L << 3);
        public static final long SET_PERMISSIONS= (1L << 6);
        public static final long DELETE         = (1L << 7);
        public static final long VIEW_REPORT    = (1L << 10);
        public static final long MODIFY_MY_INFO = (1L << 16);
        public static final long AUTHOR         = (1L << 19);
        public static final long OVERRIDE_DENY  = (1L << 21);
        public static final long HOST           = (1L << 22);
        public static final long HOSTED_ADMIN   = (1L << 14);
        public static final long HOSTED_VIEW    = (1L << 23);
        public static final long REGISTER       = (1L << 24);
        public static final long PRESENTER      = (1L << 25);
        public static final long LEARNER        = (1L << 26);
        public static final long VIEW_PRINCIPAL = (1L << 27);
        public static final long SYSTEM         = (1L << 30);
        public static final long READ_ANNOTATIONS = (1L << 31);
        public static final long WRITE_ANNOTATIONS = (1L << 32);
        public static final long MANAGE_ANNOTATIONS = (1L << 33);
        public static final long PROMOTE_TO_ADMIN = (1L << 34);
        public static final long NO_KNOCKING_REQUIRED = (1L << 35);
        public static final long VIEW_USER_DATA = (1L << 36);
        public static final long ADD_USERS_GROUPS_WEBUI = (1L << 37);
        public static final long ADD_USERS_GROUPS_CSV = (1L << 38);
        public static final long SET_CONTENT_MEETING_PERMISSIONS = (1L << 39);
        public static final long USER_PROFILE_FIELDS = (1L << 40);
        public static final long CHANGE_LOGIN_PW_POLICY = (1L << 41);
        public static final long DELETE_USERS_GROUPS = (1L << 42);
        public static final long MODIFY_CURRENT_USERS_GROUPS = (1L << 43);
        public static final long CUSTOMIZATION = (1L << 44);
        public static final long COMPLIANCE = (1L << 45);
        public static final long CHARGEBACKS = (1L << 46);
        public static final long VIEW_SYSTEM_USAGE_REPORTS = (1L << 47);
        public static final long QUOTA_THRESHOLD_NOTIFICATIONS = (1L << 48);
        public static final long PENDING        = (1L << 49);
        public static final long VIEW_HOSTED_PRINCIPALS = (1L << 50);
        public static final long MODIFY_HOSTED_PRINCIPALS = (1L << 51);
        public static final long VIEW_ACCOUNT_TEMPLATE = (1L << 52);
        public static final long MODIFY_ACCOUNT_TEMPLATE = (1L << 53);
        public static final long HOSTED_SUPER_ADMIN = (1L << 54);
        public static final long FMS_ACCOUNTS  = (1L << 55);
        public static final long EVENT_SUPER_ADMIN  = (1L << 56);
        public static final long MANAGE_CQ_TEMPLATES = (1L << 57);
        public static final long TAG_ACL  = (1L << 58);
        public static final long VIEW_ANALYTIC_REPORT  = (1L << 59);
    }

    private static DB m_interactiveDB = new DB(ConfigProperty.dbUrl, "main");                // active db
    private static DB m_systemDB = new DB(ConfigProperty.dbUrl, "system");              // system db
    private static DB m_reportDB = new DB(ConfigProperty.dbReportUrl, "report");              // report db
    private static DB m_bulkReportDB = new DB(ConfigProperty.dbBulkReportUrl, "bulkReport");   //bulk report db
    private static DB m_warehouseDB = new DB(ConfigProperty.dbWarehouseUrl, "warehouse");       //warehouse db
    public static final Id BATCH_SESSION = new Id() {public long getDatabaseId(){return 0;}};
    private static final Id BATCH_ACCOUNT = new Id() {public long getDatabaseId(){return 7;}};

    public boolean m_inTransaction = false;
    private boolean m_startedTrans = false;

    private boolean m_populated;
    private Id m_sessionId;
    private Id m_userId;
    private String m_principalType;
    private long m_accountType=0;
    private long m_zone= ConfigProperty.builderZone;
    private Id m_accountId;
    private Id m_originalAccountId=null;
    private String m_accountDomain=null;
    private String m_userLogin;
    private String m_userName;
    private String m_proxy =null;
    private int m_sessionTimeout = ConfigProperty.sessionTimeout;
    private DBStatsCollector m_dbStatsCollector=new DBStatsCollector(ConfigProperty.dbTransMaxUpdates);
    private LocalizationPrefs m_prefs = new LocalizationPrefs();

    private String m_cookie;
    private String m_ipAddress;
    private String m_host;
    private String m_proto;
    private String m_method;
    private String m_domainOverride;
    private String m_userAgent;
    private boolean m_isMobile;
    private boolean m_isConnectApp;
    private int m_port;
    private ExternalAuthenticationInfo m_extAuthInfo =null;
    private String m_filterToCookie;
    private String m_filterFromCookie;
    private String m_passcodeCookie;
    private String m_langDefault= ConfigProperty.lang;
    private String m_langOverride;
    private String m_callerInfo;
    private String m_aclFieldValueCacheContext;
    private String m_ticket;
    private Row m_transcriptRow;
    // map "id.permission" -> Boolean
    private Map<String,Boolean> m_permissionMap;
    // map scoId -> session rows, map scoId -> permission rows
    private Map<String,Rows> m_sessionPermMap;
    private Map<String,Rows> m_grantedPermMap;
    // map aclId -> permissions rows
    private Map<String,Rows> m_meetingPermMap;
    private boolean m_cacheFetch;
    private boolean m_cacheFetchLocked;

    //cache row's data info for fetch operation
    private HashMap<String, Rows> m_fetchMap;
    private LinkedList<ActionHandler> m_actionQueue;
    private boolean m_sessionFromTicketAllowed=true;

    private boolean m_hasTicket=false;
    private boolean m_useCSRFTicket=false;
    private boolean m_hasCSRFTicket=false;
    private boolean m_reconnecting =false;

    private boolean m_autocleanup=false;
    private boolean m_postFailOverLaunch=false;
    private boolean m_useBackupAssets=false;
    private Id m_installAssetId=null;
    private boolean m_allowUnlimitedUpdates=false;

    private final DB m_db;
    private boolean m_useTs;

    private DBConnection m_connection=null;
    private DBConnection m_reportcon=null;
    private DBConnection m_bulkreportcon=null;
    private DBConnection m_warehousecon=null;

    private boolean m_allowAutoCommit=true;
    private boolean m_useReportDB=false;
    private boolean m_useBulkReportDB=false;
    private boolean m_useWarehouseDB=false;
    private Object m_contextGroup=null;

    private boolean m_addRefreshToken=false;

    private String m_loginCookie;
    private String m_recSessionCookie;

    private boolean m_replaceCookie=false;
    private String m_exCookie;

    private boolean m_isDeleteAccount=false;
    private boolean m_isDomainNameRequired=false;
    // The target account id in URL.
    private Id m_reqAccountId=null;
    private String m_csrfToken;
    // flag: if a login is required for the page
    private boolean m_isLoginRequired=true;
    // Flag to block SWF file uploads
    private boolean m_isSWFUploadBlocked=false;

    private boolean m_keepInputAssetHostMapping=false;

    private boolean m_hmacVerified=false;
    
    private Boolean m_isSku2023=null;

    /**
     * When the user is accessing a Seminar tree's content
     */
    private boolean  m_isSeminarTree=false;
    
    /**
     * Set of FactureWS class names that are enabled at least once during service launch
     */
    private Set<String> m_accountFeaturesEnabledOnce = new HashSet<String>();
    
    
    /**
     * <pre>
     * Indicates what the use the given value in the m_Sku23MigrationStep.
     * Possible Values are..
     * &gt; 0             : This account is going through SKU23 migration
     *                  Each postive number indicates the step the account is in progress.
     *      -1            : This account is not going through SKU23 migration
     * </pre>
     */
    private int m_Sku23MigrationStep = -1;
    /**
     * <pre>
     * Indicates what the use the given value in the m_Sku23MigrationRollBackStep.
     * Possible Values are..
     * &gt; 0             : This account is going through SKU23 migration Roll Back
     *                 Each postive number indicates the step the account is in progress.
     *      -1            : This account is not going through SKU23 migration Roll Back
     * </pre>
     */
    private int m_Sku23MigrationRollBackStep = -1;
    /**
     * <pre>
     * Indicates what disabled and read-only features is ignored.
     * Possible Values are..
     * false         : Ignore readonly and Disabled features. This is the default mode.
     * true          : Ignore Disabled Features Map and do not ignore readony features.
     * </pre>
     */
    private boolean m_IgnoreDisabledFeaturesMap = false;
    /**
     * A good number of requests coming to AS is triggered by UI. ctx.m_isRequestFromUI is marked true in that case.
     * For more information, check: RAData.m_isRequestFromUI
     */
    private boolean m_isRequestFromUI=false;
    /**
     * A good number of content uploads are initiated from UI. ctx.m_isRequestContentUploadFromUI is marked true in that case.
     * For more information, check: RAData.m_isRequestContentUploadFromUI
     */
    private boolean m_isRequestContentUploadFromUI=false;
    /**
     * A Content upload can be triggered either from meeting or builder.
     */
    private boolean m_isRequestContentUploadFromMeeting=false;

    /**
     * The parameter to have actionId in principal_status table.
     * For some reason, Meeting can be opened in multiple tabs at the same time. 
     * Thus, during login, we no need to clear user's principal status (from principal_status table). 
     * Instead, we introduced the column "action_id" to know which request is from which client tab.
     * Default is null.
     */
    private Id m_actionId=null;

	 /**
     * AS can authenticate navigation using JWT(an auth param like session cookie)
     * to check authenticity of the JWT, flag m_isJwtValidated is set while parsing the JWT in
     * com.lanvadex.airspeed.servlet.filter.auth.JwtFilter.doFilter()
     * To check if it is set or not, call isJwtValidated() in other places
     */
    private boolean m_isJwtValidated = false;
    private boolean isSkipAccessKeyCheck = false;
    private String scoAssetType;

    public class ScoProperties {
		public static final String SCO = "SCO";
		public static final String FOLDER = "FOLDER";
		public static final String SOURCE = "SOURCE";
		public static final String ACCOUNT = "ACCOUNT";
		public static final String OWNER_PRINCIPAL_ID = "OWNER_PRINCIPAL_ID";
		public static final String TYPE = "TYPE";
		public static final String ICON = "ICON";
		public static final String SPACE = "SPACE";
		public static final String BASE_PLAN = "BASE_PLAN";

		public static final String VIRTUAL_CLASSROOM = "VIRTUAL_CLASSROOM";
		public static final String MEETING = "MEETING";
		public static final String SEMINAR = "SEMINAR";

		public static final String PAGE_MEETING_CONTEXT = "PAGE_MEETING_CONTEXT";
		public static final String CONTENT_SHARED_IN_MEETING = "CONTENT_SHARED_IN_MEETING";
		public static final String PARENT_MEETING_TRANSCRIPT_ID = "PARENT_MEETING_TRANSCRIPT_ID";
		public static final String PARENT_MEETING_BASE_URL = "PARENT_MEETING_BASE_URL";
		public static final String SESSION_TRANSCRIPT_MAPPINGS = "SESSION_TRANSCRIPT_MAPPINGS";
    }

	public class AccountProperties{
		public static final String ACCOUNT = "ACCOUNT";
		public static final String SKU2023 = "SKU2023";
		public static final String MIGRATEDTOSKU23 = "MIGRATEDTOSKU23";
	}

    /**
     * Basic method to create a new session info object wrt To HTTP request
     */
    public Context(String url, String cookie, String host, String ip, String proto, String method, String domainOverride, String lang, boolean langOverride, Object contextGroup, String proxy, String timestamp, String requestHash, String payload, int port) throws Exception{

        // The signature covers "x-request-time:<timestamp>\n<payload>", keyed with the shared
        // secret as UTF-8. It is compared against each comma-separated value in requestHash, so
        // several signatures may be sent together.
        String dateHeaderName="x-request-time";
        String canonicalString=dateHeaderName+":"+timestamp+"\n"+payload;
        List <String> reqAuthHash = java.util.Arrays.asList(requestHash.split(","));
        String hash= "HMAC-SHA256 Signature="+ Base64.getEncoder().encodeToString(Hashing.hmacSha256(ConfigProperty.webRTCCASSharedSecret.getBytes("UTF-8"))
                .hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
        // A mismatch throws before any field is set, so no Context exists for an unsigned request.
        // A null requestHash fails earlier, inside split.
        if(!reqAuthHash.contains(hash)){

            throw new Exception("HMAC hash did not match. Ignorning CAS request");
        }
        // This flag makes checkPermissions return at once for every check on this Context.
        m_hmacVerified=true;
        m_db = m_interactiveDB;
        m_callerInfo = url;
        m_cookie = cookie;
        m_ipAddress = ip;
        //fixHostHeader
        m_host = fixHostHeader(host);
        m_proto= proto;
        m_method = method;
        m_contextGroup=contextGroup;
        //Strip off any protocol
        m_domainOverride = domainOverride != null && domainOverride.indexOf("://") != -1 ? domainOverride.substring(domainOverride.indexOf("://") + 3) : domainOverride;
        m_proxy = proxy;
        m_port = port;
        // An override language always wins in populate(). A default language is replaced by the
        // session's language when one is stored.
        if (langOverride)
            m_langOverride = lang;
        else {
            if(lang != null)
                m_langDefault = lang;
        }
        m_useTs = true;
    }

    public Context(String url, String cookie, String host, String ip, String proto, String method, String domainOverride, String lang, boolean langOverride, Object contextGroup, String proxy, int port){
        m_db = m_interactiveDB;
        m_callerInfo = url;
        m_cookie = cookie;
        m_ipAddress = ip;
        //fixHostHeader
        m_host = fixHostHeader(host);
        m_proto= proto;
        m_method = method;
        m_contextGroup=contextGroup;
        //Strip off any protocol
        m_domainOverride = domainOverride != null && domainOverride.indexOf("://") != -1 ? domainOverride.substring(domainOverride.indexOf("://") + 3) : domainOverride;
        m_proxy = proxy;
        m_port = port;
        if (langOverride)
            m_langOverride = lang;
        else {
            if(lang != null)
                m_langDefault = lang;
        }
        m_useTs = true;
    }


    public Context(String url, String cookie, String ticket, String host, String proto, String method, Object contextGroup, String proxy, boolean sessionFromTicketAllowed,boolean  reconnecting){
        this(url, cookie, ticket, host, proto, method, contextGroup, 0,proxy,sessionFromTicketAllowed,reconnecting);
    }

    public Context(String url, String cookie, String ticket, String host, String proto, String method, Object contextGroup, int port, String proxy, boolean sessionFromTicketAllowed,boolean reconnecting){
        m_db = m_interactiveDB;
        m_callerInfo = url;
        m_host = fixHostHeader(host);
        m_proto = proto;
        m_method = method;
        m_useTs = true;
        m_cookie= cookie;
        m_ticket=ticket;
        m_contextGroup=contextGroup;
        m_port=port;
        m_proxy=proxy;
        m_sessionFromTicketAllowed=sessionFromTicketAllowed;
        m_reconnecting =reconnecting;

        // A ticket without a cookie is resolved right away, so the session cookie is known after
        // construction. Failures are logged and swallowed, and populate will not run again for
        // this Context.
        if((null!=m_ticket) && (null == cookie)){
			try{
				populate(); // TODO: we need to always populate - not just when asking for certain things
			} catch(Exception e){
				logger.info("Can't populate context!", e);
			}
		}

    }

    public Context(String url, Id session, String ticket, String host, String proto, String method, Object contextGroup, int port, String proxy, boolean sessionFromTicketAllowed,boolean  reconnecting){
        m_db = m_interactiveDB;
        m_callerInfo = url;
        m_host = fixHostHeader(host);
        m_proto = proto;
        m_method = method;
        m_useTs = true;
        m_sessionId= session;
        m_ticket=ticket;
        m_contextGroup=contextGroup;
        m_port=port;
        m_proxy=proxy;
        m_sessionFromTicketAllowed=sessionFromTicketAllowed;
        m_reconnecting =reconnecting;

        // TODO - do the same as the other constructor

    }
	
    // System context for batch jobs - no session, no login
    public Context(String caller){
        m_db = m_systemDB;
        m_callerInfo = caller;
        // checkPermissions and checkPermissionsOnSCOList compare against this exact instance with
        // ==. Any other Id holding 0 does not get the bypass.
        m_sessionId = BATCH_SESSION;
        m_populated = true;
        m_useTs = true;
        m_accountId = BATCH_ACCOUNT;
        m_proto="http://localhost:"+ConfigProperty.consolePort;
        m_prefs = new LocalizationPrefs(ConfigProperty.lang, TimeZone.getDefault());//If admin console has lang logs would be messed up
        //For testing
        m_port=0;
    }

    // Admin context for admin tasks that can have a sessionID
    public Context(String caller, Id accountId, Id sessionId, String database ) {
        // The database name is matched by prefix through getDB, and unknown names fall back to the
        // interactive DB.
        m_db = getDB(database);
        m_callerInfo = caller;
        m_sessionId = sessionId;
        m_populated = true;
        m_useTs = true;
        m_accountId = accountId;
    }

    public Context(String caller, String method, int port) {
        this(caller);
        m_method = method;
        m_port = port;
    }

    /**
     * New DB objects replace the pools. Contexts built earlier keep their own m_db, while the
     * report, bulk-report and warehouse connections are returned to whichever static DB is current
     * at close time.
     */
    public static void refreshDB(){
        m_interactiveDB = new DB(ConfigProperty.dbUrl, "main");
        m_systemDB = new DB(ConfigProperty.dbUrl, "system");
        m_reportDB = new DB(ConfigProperty.dbReportUrl, "report");
        m_bulkReportDB = new DB(ConfigProperty.dbBulkReportUrl, "bulkReport");
        m_warehouseDB = new DB(ConfigProperty.dbWarehouseUrl, "warehouse");
    }

    // System context that can cache ::fetch() data
    public Context(String caller, boolean cacheFetch) {
        this(caller);
        m_cacheFetch = cacheFetch;
    }

    protected Context(String sessionCookie, int sessionTimeout) {
        m_db = m_interactiveDB;
        m_cookie = sessionCookie;
        m_sessionTimeout = sessionTimeout;
        m_useTs = true;
    }

    //strips ignored ports from the host header and resets hosts that are not allowed
    public static String fixHostHeader(String host){
        // Return early if host is falsish.
        if (StringUtils.isBlank(host)) {
            return host;
        }

        // Remove specified port numbers from the host.
        for(int port : ConfigProperty.httpHostHeaderIgnoredPorts) {
            // Only the part before the first ':' is kept when the host ends with an ignored port.
            // For "a.example:8080" with 8080 ignored the result is "a.example".
            if (host.endsWith(":" + port)) {
                host = host.split(":")[0];
                break;
            }
        }
        
        // if enforceAllowedHostHeaderlist property is set, then check for valid host header value (2 cases)
        // case 1: if local env, then host header value should be LOCAL_HOST_DOMAIN or localhost or CONN_ADMIN_DOMAIN or CONN_ENTERPRISE_ACCOUNT_DOMAIN
        // case 2: if hosted env, then host header value should be CONN_HOSTED_DOMAIN
        if ( ConfigProperty.enforceAllowedHostHeaderlist ) {
        	String localDomain = null; 
        	try {
        		// Get the account domain for enterprise accounts
	        	if ( AccountManager.isEnterprise() ) {
	  	          localDomain = AccountManager.getEnterpriseAccountDomain(false).toLowerCase();
	        	} 
	        	else {
	        		/*
		        	 * Get the admin domain from the Airspeed config. Do not use urlbuilder config since in local dev env there
		        	 * is a omitLocalhostPort rewrite_rule that does not strip the AData.getAdminEnv() port number 
		        	 */
	        		localDomain = ConfigProperty.adminHost;        		
	        	}
        	} catch ( Exception ex ) {
        		 logger.info("Account domain not initialized or unavailable");
        	}
        	
            // Note: this variable is for logging purposes only
            boolean allowedHost = false;
            
            // First check if the given host value matches allowed domains list
            for (String domain : ConfigProperty.allowedHostsList) {
            	// The lower-cased host must equal an allowed entry or be a subdomain of it, so an
            	// entry "example.com" does not accept "badexample.com". The entries are not lower-cased.
            	String lowerHost = host.toLowerCase();
            	if ( lowerHost.equals(domain) || lowerHost.endsWith(domain.startsWith(".") ? domain : "." + domain) ) {
            		allowedHost = true;
            		break;
            	}
			}

            // Note: if not allowed, then inside below condition we are setting host value to localDomain domain which CAS uses in case of https redirects 
            if ( !allowedHost ) {
            	logger.info("Resetting invalid host header " + host + " to "+ localDomain);
                host = localDomain;
            }	
        }
        
        return host;
    }

    public void jwtGotValidated() {
        m_isJwtValidated = true;
    }

    public boolean isJwtValidated() {
        return m_isJwtValidated;
    }

    public void setIsSeminarTree(boolean isSeminarTree){
    	m_isSeminarTree = isSeminarTree;
    }

	public boolean isSeminarTree() {
		return m_isSeminarTree;
	}

    public void setAccountFeatureEnabledOnce( String featureName ) {
        m_accountFeaturesEnabledOnce.add(featureName);
    }

    public boolean isAccountFeatureEnabledOnce( String featureName  ) {
        return m_accountFeaturesEnabledOnce.contains(featureName);
    }

    //SKU23
    public void setSku23MigrationStep( int step ) {
       m_Sku23MigrationStep = step;
    }

    //SKU23
    public int getSku23MigrationStep() {
        return m_Sku23MigrationStep;
    }

    //SKU23
    public boolean isSku23Migration() {
        boolean isSku23Migration = m_Sku23MigrationStep > 0;
        return isSku23Migration;
    }

    //SKU23 RollBack
    public void setSku23MigrationRollbackStep( int step ) {
        m_Sku23MigrationRollBackStep = step;
    }

    //SKU23 RollBack
    public int getSku23MigrationRollbackStep() {
        return m_Sku23MigrationRollBackStep;
    }

    //SKU23 RollBack
    public boolean isSku23MigrationRollback() {
        boolean isSku23MigrationRollback = m_Sku23MigrationRollBackStep > 0;
        return isSku23MigrationRollback;
    }

    public void setIgnoreDisabledFeaturesMap( boolean ignoreMap )
    {
    	m_IgnoreDisabledFeaturesMap = ignoreMap;
    }
    
    public boolean getIgnoreDisabledFeaturesMap()
    {
    	return m_IgnoreDisabledFeaturesMap;
    }
    
    public boolean isReconnecting() {
		return m_reconnecting;
	}

	public static boolean corsHeadersNeeded(String origDomain, String host ){
        boolean isNeeded = false;
        // CORS headers are needed only when both values are non-empty and the origin, without its
        // scheme, differs from the host, ignoring case. Ports are kept, so "a:80" and "a" count as
        // different.
        if( host != null && origDomain != null && !host.isEmpty() && !origDomain.isEmpty()){
        	//Strip off any protocol
        	if (origDomain.toLowerCase().startsWith("http://") || origDomain.toLowerCase().startsWith("https://")){
        		String[] s_URL=origDomain.split ("://");
        		if(s_URL.length>1){
        			origDomain=s_URL[1];
        		}
        	}

        	if(!host.equalsIgnoreCase(origDomain))
        		isNeeded = true;

        }

        return isNeeded;
    }

    public static boolean isAllowedCorsDomain(String origDomain){

		boolean isAllowed = false;
		if(origDomain != null && !origDomain.isEmpty()) {
			//Strip off any protocol
			if (origDomain.toLowerCase().startsWith("http://") || origDomain.toLowerCase().startsWith("https://")){
				String[] s_URL=origDomain.split ("://");
        		if(s_URL.length>1){
        			origDomain=s_URL[1];
        		}
			}
            //Stripping off port number from the origin Domain for comparison
			origDomain = origDomain.split(":")[0];
            if (ConfigProperty.allowedCorsHostsList.contains(origDomain)) {
                isAllowed = true;
            }
        }

        return isAllowed;
    }
    
    /**
     * Returns null when the feature is off or hashing fails. It returns "" for a null or empty
     * host.
     */
    public static String getSessionHeaderName(String hostName) {
    	//return null if session header feature is turned off
 		if( !ConfigProperty.useSessionHeader) {
 			return null;
 		}
     	
     	String headerName = "";
     	try {
     		if( hostName != null && !hostName.isEmpty() ) {
		     	String hashPart = TextUtil.generateMessageDigest(ConfigProperty.sessionHeaderSalt+hostName, "SHA-256"); //get the SHA-256 hashing of the string
		     	// The header name is the prefix plus the first 16 hex characters of SHA-256(salt +
		     	// host), so it is stable for a given host and salt.
		     	headerName = ConfigProperty.sessionHeaderNamePrefix+hashPart.substring(0,16); //Take the first 16 characters from the hash string and make it session header name
     		} else{
     			logger.info("Provided host name should not be null or empty");
     		}
     	} catch(Exception NoSuchAlgorithm) {
     		logger.error("Error occurred while creating header name from session "+NoSuchAlgorithm.getMessage());
 			headerName = null;
 		}
 		return headerName;
     }

    /**
     * Transaction handling
     */
    public void beginTrans() throws Exception{
        if(m_inTransaction)
            throw new Exception("beginTrans: previous transaction not closed");

        populate();
        // CR - This call populate() populate the account id, some places may rely on this behavior.
        // Ideally may be the account id should be derived before call begin a transaction. Not in the begin()

        m_inTransaction = true;
        // Begin new db statistics collection
        m_dbStatsCollector.beginTransaction();
        m_dbStatsCollector.setAllowUnlimitedUpdates(m_allowUnlimitedUpdates);
    }

    public void commitTrans() throws Exception{
        if(!m_inTransaction)
            throw new Exception("commitTrans: not in a transaction");

        // A database transaction is opened lazily by the first primary getConnection call. A
        // transaction that never touched the DB has nothing to commit.
        if(m_startedTrans)
            getConnection(true).commit();

        m_inTransaction = false;
        m_startedTrans = false;

        if( ConfigProperty.dbLogTransUpdateCount ){
            logger.info("####Context Transaction Row Insert/Update Count = " +
                    m_dbStatsCollector.getRowUpdateCount());
        }

        // TODO: log cumulative Row insert/update count

        // Conclude db statistics collection
        m_dbStatsCollector.endTransaction();

    }

    /**
     * This is safe to call outside a transaction and only logs a warning. It rolls back only if a
     * DB transaction was actually started.
     */
    public void failTrans() throws Exception{
        if(!m_inTransaction)
    	    logger.warn("Transaction has already been closed");

        if(m_startedTrans) {
            getConnection(true).rollback();
            logger.warn("Transaction rollback");
        }

        m_inTransaction = false;
        m_startedTrans = false;

        // Conclude db statistics collection
        m_dbStatsCollector.endTransaction();
    }

    /**
     * Any open transaction is rolled back before the connection goes back to the pool, so
     * uncommitted work never leaks into the next borrower. Auto-commit is turned off on the
     * connection before it is returned.
     */
    public void close() throws Exception{
        if(m_connection != null) {
            if(m_inTransaction) {
                failTrans();
            }
            m_connection.setAllowAutoCommit(false);
            m_db.returnConnection(m_connection);
            m_connection = null;
        }
        if(m_reportcon != null){
            m_reportDB.returnConnection(m_reportcon);
            m_reportcon = null;
        }
	if(m_bulkreportcon != null){
            m_bulkReportDB.returnConnection(m_bulkreportcon);
            m_bulkreportcon = null;
        }
        if(m_warehousecon != null){
            m_warehouseDB.returnConnection(m_warehousecon);
            m_warehousecon = null;
        }
    }

    /**
     * This is a fallback for Contexts that were never closed. Exceptions are logged at debug level
     * so finalization continues.
     */
    protected void finalize() throws Throwable {
        try {
            close();
        } catch(Exception e) {
            logger.debug( "Context.finalize can't close connection", e );
        }
        super.finalize();
    }

    /**
     * Actions run in FIFO order. Actions queued while the queue is running are also run before
     * this returns.
     */
    public void runQueuedActions() throws Exception{
        if(null != m_actionQueue)
            while(m_actionQueue.size() > 0)
                m_actionQueue.removeFirst().run(this);
    }

    public void runScript(String file, Row map) throws Exception{
        // The same primary connection is passed twice, so the script's statements run inside any
        // open transaction.
        DB.getUtilityQueries().runScript(getConnection(true), getConnection(true), new LineNumberReader(new FileReader(file)), map);
    }

    public void runScript(String sql, Row map, boolean file) throws Exception{
        boolean isFile = file;
        if(isFile){
            runScript(sql, map);
        }else{
            DB.getUtilityQueries().runScript(getConnection(true), getConnection(true), new LineNumberReader(new StringReader(sql)), map);
        }

    }

    protected void queue(ActionHandler action) {
        if(null == m_actionQueue)
            m_actionQueue = new LinkedList<ActionHandler>();
        m_actionQueue.addLast(action);
    }

    public Date getDate() throws Exception{
        return getConnection(true).currentTimestamp;
    }
    
    public Id getNextId() throws Exception{
       return CoreDAL.getNextId();
    }

    public Id getAccount() throws Exception{
        populate();
        if(null == m_accountId)
            throw new StatusException.NoAccess.NoLogin();
        return m_accountId;
    }

    /**
     * The first override remembers the session's account. Switching back to that account clears
     * the override marker, so isBamaAccountId again treats the context as not overridden. This
     * assumes an account was already set, because a null original fails on the comparison.
     */
    public void setAccount(Id account) throws Exception{
        if(m_originalAccountId==null){
            m_originalAccountId=m_accountId;
        }

        if(account.getDatabaseId() == m_originalAccountId.getDatabaseId()){
            m_originalAccountId=null;
        }
        m_accountId=account;
    }

    private boolean isOverridenAccountId(){
        if(m_originalAccountId==null){
            return false;
        }
        return true;
    }
    
    public void restoreOriginalAccountId(){
        if(m_originalAccountId!=null){
            m_accountId=m_originalAccountId;
            m_originalAccountId=null;
        }
    }
    
    /**
     * return the real account id in request at first instead of the session id.
     */
    public Id getReqAccount() throws Exception{
        // An account id given in the request URL takes precedence over the session's account.
        if (m_reqAccountId!=null) {
            return m_reqAccountId;
        }
        return getAccount();
    }

    /**
     *  the real account id in request
     */
    public void setReqAccount(Id account) throws Exception{
        m_reqAccountId=account;
    }
    
    public String getProto(){
        return m_proto;
    }

    public String getHost(){
        return m_host;
    }

    public int getPort(){
        return m_port;
    }

    /**
     * Only a Host of "localhost", with any port and any case, from a loopback address passes.
     * Everything else, including a null host, is denied.
     */
    public void checkLocalRequest() throws Exception{
        String host = getHost();
        boolean isLocal = false;
        if(host != null && m_ipAddress != null){
            if(host.indexOf(":") >= 0)
                host = host.substring(0, host.indexOf(":"));
            isLocal = host.equalsIgnoreCase("localhost")
                    && (m_ipAddress.startsWith("127.") || m_ipAddress.equals("::1") || m_ipAddress.equals("0:0:0:0:0:0:0:1"));
        }
        if(!isLocal)
            throw new StatusException.NoAccess.Denied();
    }

    /*Check the user login condition and generate exception nexessary*/
    public boolean isLoggedIn(boolean throwException) throws Exception {
        boolean result = false;
        try {
            result = isLoggedIn();
        } catch (StatusException.NoAccess.InvalidDomain ex) {
            if (throwException) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Implementation of OWASP Session Fixation prevention
     * The cross domain Session fixation check and access is added here.
     * The host is checked for account main domain and the script domain.
     * Only localhost is given allowance to hit the admin domain for the logged in session.
     */
    public boolean isLoggedIn() throws Exception{
		boolean loggedIn = false;
		populate();
		loggedIn = null != m_userId;
		// With domain-restricted sessions on non-enterprise installs, a logged-in session is
		// accepted only on its own account domain, the local host name, the admin host, or the
		// console port. Any other host throws InvalidDomain instead of returning false.
		if(loggedIn && ConfigProperty.isDomainRestrictedLoginSessions && !AccountManager.isEnterprise()) {
			String messagePattern = "InvalidDomain error while accessing host=%s admin-host=%s host-name=%s account-domain=%s";
			String host = getHost();
			 // This uses the host after fixHostHeader. A null host here throws
			 // NullPointerException unless the request arrived on the console port.
			 Boolean isLocalDomain = isConsolePort() ? true : (host.equalsIgnoreCase(ConfigProperty.hostName) || host.equalsIgnoreCase(ConfigProperty.adminHost) );
			 boolean isAccountDomain = host.equalsIgnoreCase(m_accountDomain);
			 loggedIn = isAccountDomain || isLocalDomain;
			 if(!loggedIn) {
				 String message = String.format(messagePattern, host, ConfigProperty.adminHost, ConfigProperty.hostName, m_accountDomain);
				 logger.warn(message);
				 throw new StatusException.NoAccess.InvalidDomain();
			 }
		}
		return loggedIn;
	}
	
    /**
     * Check if the session is (cross)accessing for different account
     * than the one it is being requested for based on the transcript's account id.
     * @param accountId
     */
	public boolean checkCrossDomainSession(Id accountId) {
        boolean result = true;
		try {
			Row sessionRow = CoreDAL.getSessionByCookie(this, this.getCookie());
			Long scoTranscriptAccountIdValue = sessionRow.getLongObject("sco-account-id");
			Long accountIdValue = accountId.getDatabaseId();
			// Access retained if session record is not 'scoped', that is not for sco transcripts or 
			// scoped and accessing for retrieval by the same account id as the transcript's
			result = (scoTranscriptAccountIdValue == null) || (accountIdValue.equals(scoTranscriptAccountIdValue));
		} catch (StatusException.NoData exNoData) {
			// The 'close' API request is the only one that comes here without a $session-id to even try
			// to get an account id from.
			// Come here if AS is receiving a POST request on behalf of Premium-activation as well.
			// Allow access in both situations.
			result = true;
		} catch (Exception ex) {
			logger.warn("Attempt for cross domain session access",ex);
			result = false;
		}

		return result;
	}

    /**
     * For CSRF checks, all GET requests are allowed bypassing unless otherwise explicitly stated
     * For caching public resources, let all the get requests be cached.
     */
    public boolean isCacheable() {
        // Returns true for every method except GET, despite the method name. A null method also
        // returns true.
        return !"GET".equals(m_method);
    }

    public Id getUser() throws Exception{
        if(isLoggedIn())
            return m_userId;
        throw new StatusException.NoAccess.NoLogin();
    }

        public String getUserLogin(){
            return m_userLogin;
        }

        public String getProxy() {
            return m_proxy;
        }

        public String getUserType() throws Exception{
            populate();
            return m_principalType;
        }

        public long getAccountType() throws Exception{
            populate();
            return m_accountType;
        }

        public String getAccountDomain() throws Exception{
            populate();
            return m_accountDomain;
        }

        public String getAccountDomain(Id accountID) throws Exception{
            return CoreDAL.getAccountDomain(this, accountID);
        }

        public String getAccountName(Id accountID) throws Exception{
            return CoreDAL.getAccountName(this, accountID);
        }

        public Id getSession() throws Exception{
            populate();
            return m_sessionId;
        }

        public String getLanguage() throws Exception{
            populate();
            if(m_prefs.getLanguage() == null)
            	return null;
            return m_prefs.getLanguage();
        }

    public Id getTimeZoneId() throws Exception{
        populate();
        return m_prefs.getTimezoneId();
    }

        public long getZone() throws Exception{
            populate();
            return m_zone;
        }

    public String getCookie(){
        return m_cookie;
    }

        public int getSessionTimeout() {
            int sessionTimeout;
            try{
                // The account's per-account timeout, in minutes, is used when it is valid. 0 means
                // none or invalid, and then the default in seconds is used. For 30 minutes the
                // result is 1800.
                int webSessionTimeoutMinutes = getAccountWebSession(m_accountId);
                if (webSessionTimeoutMinutes == 0) {
                    sessionTimeout = m_sessionTimeout;
                } else {
                    sessionTimeout = webSessionTimeoutMinutes * 60;
                }
            }
            catch(Exception e){
                sessionTimeout = m_sessionTimeout;
            }
            return sessionTimeout;
        }

        /**
         * Check if the current user authenticated wrt an IDP
         * or not
         * @return - Boolean indicator of the IDP authentication
         */
        public boolean isIDPAuthenticated() {
            try {
                return CoreDAL.isIDPAuthenticated(this, m_userId);
            } catch (Exception e) {
                return false;
            }
        }
        /**
         * Get and Set the passcode cookie for some requests where
         * validate=passcode is missing in the request query. For such
         * requests where a successful passcode validation has already
         * been done, this cookie will help bypass checkFeatures.
         */
        public String getPasscodeCookie() {
            return m_passcodeCookie;
        }

        public void setPasscodeCookie(String passcodeCookie) {
            m_passcodeCookie = passcodeCookie;
        }

        // For bPC integration - getting ex cookie
        public String getExCookie() {
            return m_exCookie;
        }

        public void setExCookie(String exCookie) {
            m_exCookie = exCookie;
        }
        
        // For bPC integration - getting pdfGen cookie
        public String getFilterFromCookie() {
            return m_filterFromCookie;
        }

        public void setFilterFromCookie(String fromCookie) {
            m_filterFromCookie = fromCookie;
        }
           
        public String getFilterToCookie() {
            return m_filterToCookie;
        }

        public void setFilterToCookie(String toCookie) {
            m_filterToCookie = toCookie;
        }        
    
    /**
     * reconnectPeriod is passed to the ticket lookup only while reconnecting. Otherwise 0 is
     * passed.
     */
    public void checkUserTicket() throws Exception {
        int reconnectPeriod=m_reconnecting ?ConfigProperty.ticketReconnectTime:0;
        // "no-ticket" asks for a new ticket of this session: it names no session of its own
        boolean hasTicket = m_ticket != null && m_ticket.length() > 0 && !"no-ticket".equalsIgnoreCase(m_ticket);
        if(hasTicket) { // TODO - maybe also check m_sessionFromTicketAllowed
            // When sessions from tickets are allowed by config, the ticket's session cookie always
            // replaces any cookie sent with the request.
            if (ConfigProperty.allowSessionFromTicket) {
                Row ticket = CoreDAL.getSessionByTicket(this, m_ticket, reconnectPeriod);
                m_cookie = ticket.getString("session-cookie");
                m_transcriptRow=ticket;
            } else {
            // Otherwise a ticket may define the session only when this request allows it and
            // carries no cookie of its own.
            hasTicket = m_sessionFromTicketAllowed && m_cookie == null;
            Row ticket = CoreDAL.getSessionByTicket(this, m_ticket, reconnectPeriod);
            if (m_useCSRFTicket)
                m_hasCSRFTicket=true;

            if(hasTicket) {
                m_cookie = ticket.getString("session-cookie");
                m_transcriptRow=ticket;
            } else if (m_cookie == null || !m_cookie.equals(ticket.getString("session-cookie"))) {
                // the ticket belongs to a different session
            } else {
                hasTicket = true;
                m_sessionFromTicketAllowed = true;
            }
        }
        }

        // TODO: deal with m_sessionFromTicketAllowed !
        m_hasTicket = hasTicket;
    }

    public boolean hasUserTicket(){
        return m_hasTicket;
    }

    // TODO: rename this method as it is confusing and misleading. In fact it checks the ticket!
    public void checkTicketSco(Id scoId) throws Exception {
        // This applies only when the ticket row names a SCO. A ticket issued for one meeting is
        // then rejected for any other SCO with TicketExpired.
        if(m_hasTicket && m_transcriptRow != null && m_transcriptRow.contains(Transcript.SCO_ID) && !m_transcriptRow.isNull(Transcript.SCO_ID)) {
            Long transcriptScoId = m_transcriptRow.getId(Transcript.SCO_ID).getDatabaseId();
            if(transcriptScoId != scoId.getDatabaseId()) {
                logger.warn("ctx.checkTicket() - reject ticket because it was issued for meeting "+transcriptScoId);
                throw new StatusException.NoAccess.TicketExpired();
            }
        }
    }

    public boolean hasCSRFTicket(){
        return m_hasCSRFTicket;
    }
    public void useCSRFTicket(boolean csrfTicket){
        this.m_useCSRFTicket=csrfTicket;
    }

    protected void setTicket(String ticket) { // TODO: maybe we should not allow this... for now protected to prevent lost sessions!
        m_ticket = ticket;
    }
    
        public String getLoginCookie() {
            return m_loginCookie;
        }

        public void setLoginCookie(String loginCookie) {
            m_loginCookie = loginCookie;
        }

        public String getRecSessionCookie() {
            return m_recSessionCookie;
        }

        public void setRecSessionCookie(String recSessionCookie) {
            m_recSessionCookie = recSessionCookie;
        }

    public String getCallerName(){
        return m_callerInfo;
    }

    public String aclFieldValueCacheContext(){
        return m_aclFieldValueCacheContext;
    }

    public void setAclFieldValueCacheContext(String cacheContext){
        m_aclFieldValueCacheContext = cacheContext;
    }

    public boolean getIsAutoCleanup(){
        return m_autocleanup;
    }

    public void setIsAutoCleanup(boolean autocleanup){
        m_autocleanup = autocleanup;
    }

    public boolean getIsPostFailoverLaunch(){
        return m_postFailOverLaunch;
    }

    public void setIsPostFailoverLaunch(boolean postfailover){
        m_postFailOverLaunch=postfailover;
    }

    public boolean getIsUseBackupAssets(){
        return m_useBackupAssets;
    }

    public void setIsUseBackupAssets(boolean useBackupAssets){
        m_useBackupAssets = useBackupAssets;
    }

    public Id getInstallAssetId(){
        return m_installAssetId;
    }

    public void setInstallAssetId(Id assetId){
        m_installAssetId= assetId;
    }

    public boolean getAllowUnlimitedUpdates() { return m_allowUnlimitedUpdates; }

    public void setAllowUnlimitedUpdates(boolean allowUnlimitedUpdates) {
        m_allowUnlimitedUpdates = allowUnlimitedUpdates;
    }

    public void updateSessionExpirationDate(int sessionTimeout) throws Exception{
        try {
            // Bounds are given in minutes and converted to seconds, because sessionTimeout is in
            // seconds. Values outside the range are logged and ignored, not rejected.
            if  (sessionTimeout >= ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES * 60 &&
                    sessionTimeout <= ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES * 60) {
                CoreDAL.extendSessionExpirationDate(this, getConnection(true), m_sessionId, sessionTimeout);
            } else {
                logger.info("Context.updateSessionExpirationDate(), invalid range, cannot update the session exipiration date to: " + sessionTimeout + " secs");
            }
        }
        catch (StatusException.NoData e) {
            logger.info("Context.updateSessionExpirationDate(), cannot update the session exipiration date to: " + sessionTimeout + " secs");
            throw e;
        }
    }

    private Row getUserSession() throws Exception{
        Row session = null;
        checkUserTicket();
        // TODO: remove this in the next release
        if(ConfigProperty.limitedXMLAPISessionCreation && m_cookie == null) {
            Long zone = CoreDAL.getZoneFromAccounts(this, null != m_domainOverride ? m_domainOverride : getHost());

            // In case we were able to get a zone id from the accounts table, set it to that value
            if(null != zone)
                m_zone = zone.longValue();
            else
                m_zone = ConfigProperty.getZone(getHost());

            // No session is created without a cookie, otherwise the calling API will automatically
            //  try to create a user.
            throw new StatusException.NoData();

        }

        try {
            session = CoreDAL.getUserSession(this, getConnection(true),m_cookie, null != m_domainOverride ? m_domainOverride : m_host, hasUserTicket());
            // m_isConnectApp is set before the timeout logic below, because isConnectAppUser reads
            // it when picking the web or app timeout range.
            m_isConnectApp = session.isNull(UserSession.CLIENT_TYPE) ? false : ( UserSession.CLIENT_TYPE_DESKTOP.equals( session.getString(UserSession.CLIENT_TYPE)) ? true : false);

            // The address on the session and the request address are compared after cutting
            // everything from the first ':' onward. A mismatch is only logged, and the request
            // still goes ahead.
            if ( m_ipAddress != null ) {
                String expectedIp = session.getString("ip-address");
                if ( expectedIp.contains(":") ) expectedIp = expectedIp.substring(0, expectedIp.indexOf(":"));
                String currentIp = m_ipAddress;
                if ( currentIp.contains(":") ) currentIp = currentIp.substring(0, currentIp.indexOf(":"));
                if ( !expectedIp.equals(currentIp) ) {
                    logger.warn("Request came from ip: " + currentIp + ", but was expected from: " + expectedIp);
                }
            }

            long timeLeft = 0;
            try{
                // A missing or non-numeric "time-left" leaves timeLeft at 0. That is below any
                // threshold, so the session is extended on this request.
                timeLeft = Long.parseLong(session.getString("time-left"));
            }
            catch(Exception e){}

            // Sessions reached through a ticket and stateful ("state"-prefixed) cookies never have
            // their expiry extended here.
            if( !hasUserTicket() && !isStatefulCookie()){
                int userSessionTimeout=getUserWebSession(session);

                // A per-user timeout in the valid range takes precedence over the account timeout.
                // It is applied without the 5% window, so it rewrites the expiry on every request
                // unless the account is locked.
                if (userSessionTimeout > 0 && !AccountLockService.getInstance().isLocked(this, m_accountId)) {
                    userSessionTimeout = userSessionTimeout * 60;
				    CoreDAL.extendSessionExpirationDate(this, getConnection(true), session.getId("session-id"), userSessionTimeout);
                } else {
                    // The account id is looked up from the session row in this order: account-id,
                    // then tree-account-id, and the tree id is used only when the session has no
                    // user.
                    Id accountId = session.getId("account-id");
                    if( accountId == null) {
                        Id userId = session.getId("user-id");
                        if( userId == null ) {
                            accountId = session.getId("tree-account-id");
                        }
                    }
                    int accSessionTimeout = getAccountWebSession(accountId);

                    if(accSessionTimeout != 0) {
                        accSessionTimeout = accSessionTimeout * 60;
                        // Minutes were converted to seconds on the line above, so the window is
                        // also in seconds. For 30 minutes that is 1800 / 20 = 90 seconds.
                        int window = accSessionTimeout / 20;

                        // The expiry is pushed out only when the time left falls outside the last
                        // 5% of the timeout, or the stored value is larger than the timeout. With
                        // a 3600 second timeout the window is 180, so a session with 3500 seconds
                        // left is not touched and one with 3400 left is extended. This keeps most
                        // requests from writing to the session row.
                        if(window == 0 || timeLeft < (accSessionTimeout - window) || timeLeft > accSessionTimeout){

                            if(!AccountLockService.getInstance().isLocked(this, m_accountId)){
                                CoreDAL.extendSessionExpirationDate(this, getConnection(true), session.getId("session-id"), accSessionTimeout);
                            }
                        }
                    } else {
                        int sessionTimeout = m_sessionTimeout;
                        if (isConnectAppUser(m_userAgent) || detectMobileUser(m_userAgent)) {
                            sessionTimeout = ConfigProperty.connectAppSessionTimeout;
                        }

                        // Window is 5% of the timeout by integer division. A timeout below 20
                        // seconds gives a window of 0, which makes every request extend the
                        // session.
                        int window = sessionTimeout / 20; // 5%
                        if (window == 0 || timeLeft < (sessionTimeout - window) || timeLeft > sessionTimeout){
                            if(!AccountLockService.getInstance().isLocked(this, m_accountId)){
                                CoreDAL.extendSessionExpirationDate(this, getConnection(true), session.getId("session-id"), sessionTimeout);
                            }
                        }
                    }
                }
            }
        } catch(StatusException.NoData e) {
            int sessionTimeout = m_sessionTimeout;
            if (isStatefulCookie()) {
                sessionTimeout = ConfigProperty.webDAVSessionTimeout;
            }
            else if (isConnectAppUser(m_userAgent) || detectMobileUser(m_userAgent)) {
                sessionTimeout = ConfigProperty.connectAppSessionTimeout;
            }
            boolean isMobile = detectMobileUser(m_userAgent);
            // 1 = mobile, 2 = desktop app, 0 = other
            int deviceType = detectMobileUser(m_userAgent) ? 1 : ( isConnectAppUser(m_userAgent) ? 2 : 0);
            session = CoreDAL.createUserSession(this, getConnection(true),m_cookie, m_ipAddress, null != m_domainOverride ? m_domainOverride : m_host, sessionTimeout, deviceType);
            if (isMobile) {
                trackMobileSession(session.getId(UserSession.ID));
            } else if(ConfigProperty.trackDesktopClientUserAgent && m_userAgent != null) {
                // Everything from "; ua-" onward is dropped from the in-memory user agent only.
                // The session row was already created with the device type worked out from the
                // full string.
                int subIndex = m_userAgent.indexOf("; ua-");
                if(subIndex >= 0) {
                    m_userAgent = m_userAgent.substring(0, subIndex);
                }
            }
        }

        return session;
    }

    private static boolean detectMobileUser(String userAgent) {
        return (userAgent != null ? (userAgent.startsWith(CONNECT_MOBILE_USER_AGENT_PREFIX) ? true : false) : false);
    }

    private boolean isConnectAppUser(String userAgent)
    {
        return m_isConnectApp || (userAgent != null ? (userAgent.contains(CONNECT_APP_USER_AGENT_PREFIX) ? true : false) : false);
    }

    private void trackMobileSession(Id sessionId) {
        // The "ConnectMobile (" prefix is removed, then the closing ')'. The rest must split on
        // ';' into exactly CONNECT_MOBILE_USER_AGENT_LENGTH (7) parts, as in the sample below.
        String userAgent = m_userAgent.substring(CONNECT_MOBILE_USER_AGENT_PREFIX.length());
        if (userAgent.length() > 1) { // remove the trailing ')'
            userAgent = userAgent.substring(0, userAgent.length()-1);
        }
        String[] clientInfo = userAgent.split(";");
        // sample: ConnectMobile (iOS; arm; iPhone; runtime: 8.4.1; client version: 2.0.0.664.1; device type: Smartphone; language: en)
        if (clientInfo.length == CONNECT_MOBILE_USER_AGENT_LENGTH) {
            try {
                UserSessionMobileClient mobileClient = new UserSessionMobileClient(sessionId);
                mobileClient.set(UserSessionMobileClient.MOBILE_OS, clientInfo[0].trim());
                mobileClient.set(UserSessionMobileClient.CPU_TYPE, clientInfo[1].trim());
                mobileClient.set(UserSessionMobileClient.DEVICE_NAME, clientInfo[2].trim());
                mobileClient.set(UserSessionMobileClient.RUN_TIME, clientInfo[3].trim());
                // The client version and device type take the text after the first ':'. For "
                // client version: 2.0.0.664.1" that is "2.0.0.664.1".
                mobileClient.set(UserSessionMobileClient.CLIENT_VERSION, clientInfo[4].split(":")[1].trim());
                mobileClient.set(UserSessionMobileClient.DEVICE_TYPE, clientInfo[5].split(":")[1].trim());
                mobileClient.set(UserSessionMobileClient.LANGUAGE, clientInfo[6].trim());
                // Parse or write failures are logged only, so a malformed agent never blocks the
                // request.
                this.update(mobileClient);
            } catch (Exception ex) {
                // Error when parsing mobile device info, don't impact the user. Just log.
                logger.warn("Exception caught in Context.trackMobileSession, e=" + ex + ", userAgent="+m_userAgent+ ", parsed userAgent="+TextUtil.arrayToString(clientInfo));
            }
        } else {
            // Return with no error. Don't impact upon user.
            logger.warn("Context.trackMobileSession(), failed check for length:" + clientInfo.length + ", user agent="+m_userAgent + ", parsed userAgent="+TextUtil.arrayToString(clientInfo));
        }
    }

    /**
     * Make sure session mobile status is correct.
     * Upgrade mobile session indicator is needed when mobile device
     * can be redirected by AvantGo request "user_redir_dhtml".
     */
    public void checkMobileSession() throws Exception {
        // A session is upgraded to mobile once, and only when its agent has the ConnectMobile
        // prefix. The flag stops a repeat update on later calls.
        if (!m_isMobile && detectMobileUser(m_userAgent)) {
            logger.debug("Context.checkMobileSession(), resetting session to mobile: ");
            m_isMobile = true;
            CoreDAL.updateSessionMobileStatus(this, m_sessionId, m_isMobile);
            trackMobileSession(m_sessionId);
        }
    }

    /**
     * Returns minutes. 0 means use the global default, whether the account has no value, the value
     * is out of range, or there is no account. Web and app clients are checked against different
     * ranges.
     */
    private int getAccountWebSession(Id accId) throws Exception{
        int accSessionTimeout=0;
        try
        {
            if (accId != null) {
                if(!isConnectAppUser(m_userAgent) && !detectMobileUser(m_userAgent))
                {
                    accSessionTimeout = (int)CoreDAL.getWebSessionTimeoutByAccount(this, accId);
                    if(accSessionTimeout < ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES || accSessionTimeout > ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES) {
                        logger.info("Context.getAccountWebSession(), invalid range for the account web session timeout, using global session time out");
                        accSessionTimeout=0;
                    }
                }
                else
                {
                    accSessionTimeout = (int)CoreDAL.getConnectAppSessionTimeoutByAccount(this, accId);
                    if(accSessionTimeout < ConfigProperty.MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES || accSessionTimeout > ConfigProperty.MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES) {
                        logger.info("Context.getAccountWebSession(), invalid range for the account web session timeout, using global session time out");
                        accSessionTimeout=0;
                    }
                }
            }
        } catch (StatusException.NoData nd){
            if (logger.isDebugEnabled()) {
                logger.debug("Context.getAccountWebSession(Row), web-session-timeout-minutes not found or available for account id: "
                        + accId.getDatabaseId());
            }
            accSessionTimeout=0;
        }
        return accSessionTimeout;
    }

    private int getUserWebSession(Row session) throws Exception{
        int userSessionTimeout=0;
        try
        {
            if (session.getId("user-id") != null) {
                if(!isConnectAppUser(m_userAgent) && !detectMobileUser(m_userAgent))
                {
                    // This calls the account-level lookup with the user id as the key.
                    userSessionTimeout = (int)CoreDAL.getWebSessionTimeoutByAccount(this, session.getId("user-id"));
                    if(userSessionTimeout < ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES || userSessionTimeout > ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES) {
                        logger.info("getUserWebSession(), invalid range for the user web session timeout");
                        userSessionTimeout=0;
                    }
                }
                else
                {
                    userSessionTimeout = (int)CoreDAL.getConnectAppSessionTimeoutByAccount(this, session.getId("user-id"));
                    if(userSessionTimeout < ConfigProperty.MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES || userSessionTimeout > ConfigProperty.MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES) {
                        logger.info("getUserWebSession(), invalid range for the user web session timeout");
                        userSessionTimeout=0;
                    }

                }
            }
        } catch (StatusException.NoData nd){
            userSessionTimeout=0;
        }
        return userSessionTimeout;
    }

        public Row getSessionForCookie(String sessionCookie) throws Exception{
            Row session = CoreDAL.getUserSession(this, getConnection(true),sessionCookie, null != m_domainOverride ? m_domainOverride : m_host, true);
            return session;
        }
        
	private Boolean m_isUseRefreshToken = null;
	/**
	 * The result is computed once per Context. It can be true only when persistent cookies are on,
	 * the client is ConnectApp, and the account has not disabled persistent sessions. Without a
	 * login it is false.
	 */
	public boolean isUseRefreshToken() throws Exception {
		if ( m_isUseRefreshToken == null ) {
			m_isUseRefreshToken = false;
			try {
				if(ConfigProperty.persistentCookie && isConnectAppUser( m_userAgent )) {
					Id account = getAccount();
					if (null!=m_accountId) {
						m_isUseRefreshToken = !FeatureManager.isDisabled(
								account,
								AccountFeature.FEATURE_PERSISTENT_SESSION);
					}
				}
			} catch (StatusException.NoAccess.NoLogin e) {
				m_isUseRefreshToken = false;
			}
		}
		return m_isUseRefreshToken;
	}

    /**
     * Runs once per Context. m_populated is set before the lookup, so a failed or missing session
     * is not retried on later calls until invalidateContext clears the flag.
     */
    private void populate() throws Exception{
        if(!m_populated) {
            m_populated = true;

            // Cached permission results belong to the previous identity and must not outlive a
            // repopulate.
            clearPermissionCache();

            Row rs = null;
            try {
                rs = getUserSession();
            } catch(StatusException.NoData nde) {
                // A missing session or an expired ticket leaves the user unset. Methods that need
                // a login throw NoLogin later, so anonymous pages can still be served.
                return; // don't throw, NoLogin will be thrown if session is needed!
            } catch(StatusException.NoAccess.TicketExpired tee) {
                return; // don't throw, NoLogin will be thrown if session is needed!
            }


            m_sessionId = rs.getId("session-id");
            m_userId = rs.getId("user-id");
            m_principalType = rs.getString("type");
            m_ipAddress = rs.getString("ip-address");
            m_isMobile = rs.isNull(UserSession.CLIENT_TYPE) ? false : ( UserSession.CLIENT_TYPE_MOBILE.equals(rs.getString(UserSession.CLIENT_TYPE)) ? true : false);
            m_isConnectApp = rs.isNull(UserSession.CLIENT_TYPE) ? false : ( UserSession.CLIENT_TYPE_DESKTOP.equals(rs.getString(UserSession.CLIENT_TYPE)) ? true : false);

            // TODO: refactor
            if(!rs.isNull("account-type"))
                m_accountType = rs.getLong("account-type");

            if(!rs.isNull("domain-name"))
                m_accountDomain = rs.getString("domain-name");

            if(!rs.isNull("zone-id"))
                m_zone = rs.getId("zone-id").getDatabaseId();
            else{
                //Fall back to the zone configured for the host
                m_zone = ConfigProperty.getZone(getHost());
            }

            // In case the requestor is not logged in - set the account id from the URL. Good throughout the session at least.
            // This would allow to set any account id without getting a login.
            // TODO: in theory should be done on populate - not after. The MobilePage relies on this postpopulate behaviour so change comes when refactoring there.
            if(null == m_accountId && null == m_userId && null != m_callerInfo && m_callerInfo.startsWith("/_a")) {
                String accountStr = m_callerInfo.substring(3, m_callerInfo.indexOf('/', 1));
                if(accountStr.length() > 0) {
                    m_accountId = Row.emptyRow().set("id",accountStr).getId("id");
                }
            }

            // The account id from the session is used only when none was set earlier, either by a
            // constructor, setAccount, or the URL above.
            if(null == m_accountId)
                m_accountId = rs.getId("account-id");

            if(null == m_accountId)
                m_accountId = rs.getId("tree-account-id");

            String lang = m_langOverride == null ? m_langDefault : m_langOverride;
            TimeZone timezone = LocalizationPrefs.DEFAULT_TIME_ZONE;
            Id timezoneId = null;
            //If the lang override has been set, don't change it from the default
            if(MULTILANGUAGE && m_langOverride == null&& !rs.isNull("lang"))
                lang = rs.getString("lang");
            //Fetch time zone from columns of p_users sessions and accounts table. 
            //If p_users doesn't have any thing(Only if something is wrong), fetch it from accounts table.
            if(!rs.isNull("java-id"))
                timezone = TimeZone.getTimeZone(rs.getString("java-id"));
            if(!rs.isNull("time-zone-id")) {
                timezoneId = rs.getId("time-zone-id");
            }

            // TODO: implement zone fallback on account, system?

            m_prefs = timezoneId == null ? new LocalizationPrefs(lang, timezone)
                    : new LocalizationPrefs(lang, timezone, timezoneId);

            m_userLogin = rs.getString("login");
            m_userName = rs.getString("name");
            // A ticket that was not allowed to create the session still populates the user data,
            // but the cookie and session id are cleared so this request cannot reuse that session.
            if(hasUserTicket() && !m_sessionFromTicketAllowed) {
                m_cookie = null;
                m_sessionId=null;
            }
        }
    }
    // TODO - remove Filters altogether
    public Statement prepareStatementNoTranspile(String sql) throws Exception{

        return getConnectionNoTranspile(false).prepareStatement(sql, getTimezone(), null, m_useTs, null, getLanguage(), m_dbStatsCollector, null);
    }

    public Statement prepareStatement(String sql) throws Exception{
        return getConnection(false).prepareStatement(sql, getTimezone(), null, m_useTs, null, getLanguage(),m_dbStatsCollector, null);
    }
    
    public Statement prepareStatement(String sql, Filter f) throws Exception{
        return getConnection(false).prepareStatement(sql, getTimezone(), f, m_useTs, null, getLanguage(),m_dbStatsCollector, null);
    }

    public void update(Row info) throws Exception{
        if(ConfigProperty.csrfTrace && !isCSRFProtectedPage() && getUri()!=null){
            logger.warn("CSRF pages check :: Unprotected page is performing update, uri = "+getUri());
        }
        ((Info)info).validate(this);
        try{
            getConnection(true).update(((Info)info).getFields(), info, getTimezone(), m_dbStatsCollector);
        }
        catch(StatusException.Invalid.Missing e){
            getConnection(true).insert(((Info)info).getFields(), info, getTimezone(), m_dbStatsCollector);
        }
        catch(StatusException.NoData e){
            getConnection(true).insert(((Info)info).getFields(), info, getTimezone(), m_dbStatsCollector);
        }

        // handle extra one to one fields

        getConnection(true).insertOrUpdateExtra(((Info)info).getFields(), ((Info)info).getExtraFields(),info, getTimezone(), m_dbStatsCollector);

        ((Info)info).onAfterUpdate(this, false);
    }

    public void insert(Row info) throws Exception{
        if(ConfigProperty.csrfTrace && !isCSRFProtectedPage() && getUri()!=null){
            logger.warn("CSRF pages check :: Unprotected page is performing insert, uri = "+getUri());
        }
        ((Info)info).validate(this);
        getConnection(true).insert(((Info)info).getFields(), info, getTimezone(), m_dbStatsCollector);

        // handle extra one to one fields
        getConnection(true).insertOrUpdateExtra(((Info)info).getFields(), ((Info)info).getExtraFields(), info, getTimezone(),m_dbStatsCollector);

        ((Info)info).onAfterUpdate(this, false);
    }

    public Row fetch(Row info) throws Exception{
        return fetchRows(info).getRow();
    }

    /**
     * Tries to generate a key for fetch rows caching. The key is a concatenation of all of fields that identifies the getRows query.
     * If no fields are found, null is returned.
     * @return key to uniquely identify a fetch query/operation
     */
    private String getKeyFromRow(Row info) throws Exception{
        // The cache key is made of the key and unique fields present in the row as name.value
        // pairs, then the table name, all upper-cased. For id=5 on table SCO it is "ID.5.SCO".
        // Null is returned when no such field is set, and errors also return null.
        String keyFromRow = null;
        try{
            StringBuilder key = new StringBuilder();
            String tableName = ((Info)info).getFields().table;
            Iterator i = ((Info)info).getFields().fields.values().iterator();
            while (i.hasNext()){
                Info.Field field = (Info.Field)i.next();
                //cache only key or unique fields
                if (info.contains(field.name) && (field.special == Info.Field.KEY || field.special == Info.Field.SUBKEY || field.special == Info.Field.DISABLED))
                    key.append(field.name).append(".").append(info.getString(field.name)).append(".");
            }

            if (key.length() != 0)
            {
                key = key.append(tableName);
                keyFromRow = key.toString().toUpperCase();
                logger.info("key for fetch caching: "+keyFromRow);
            }
        }
        catch(Exception ex)
        {
            logger.error("Exception thrown while getting key for fetch caching: ",ex);
        }

        return keyFromRow;
    }

    /**
     * Checks if a table is cacheable or not
     * @return true if the table is cacheable, false if not cacheable
     */
    private boolean isTableCacheable(Row info) throws Exception{
        if(!ConfigProperty.cacheableTableNames.contains("*") && !ConfigProperty.cacheableTableNames.contains(((Info)info).getFields().table.toUpperCase()))
            return false;
        else
            return true;
    }

    public Row fetch(Class className, Long id) throws Exception {
        Info info = (Info) className.newInstance();
        String pkeyName = info.getFields().primaryKey.name;
        info.set(pkeyName, id.longValue());
        Row row = fetch(info);
        return row;
    }

    public Rows fetchRows(Row info) throws Exception{
        // Fetch caching applies only when enabled on this Context and the table is listed, or "*"
        // is listed. Cached Rows objects are shared between callers, and there is no invalidation
        // except clearFetchCache.
        if (m_cacheFetch && isTableCacheable(info)){
            Rows fetchResult = null;
            //generates key for fetch caching
            String key = getKeyFromRow(info);
            if (null != key){
                if(null == m_fetchMap)
                    m_fetchMap = new HashMap<String, Rows>();
                fetchResult = m_fetchMap.get(key);
                //if cache is empty
                if (fetchResult == null){
                    fetchResult = fetchRowsFromDB(info);
                    m_fetchMap.put(key, fetchResult);
                    logger.info(key+" added to cache");
                }
                else{
                    logger.info(key+" fetched from cache");
                }
            }
            if (fetchResult == null)
                fetchResult = fetchRowsFromDB(info);
            return fetchResult;
        }
        else{
            return fetchRowsFromDB(info);
        }        
    }

    public Rows fetchRowsFromDB(Row info) throws Exception{
        // Enum tables preloaded in config are filtered in memory and never reach the database.
        if(ConfigProperty.useCachedEnumTablesForFetch && ConfigProperty.enumTablesFullDataMap.size() > 0) {
            Info.Fields fields = ((Info) info).getFields();
            String tableName = fields.table.toUpperCase();
            if(ConfigProperty.enumTablesFullDataMap.containsKey(tableName)) {
                return ConfigProperty.enumTablesFullDataMap.get(tableName).filterRows(info, fields);
            }
        }
        return getConnection(false).fetch(((Info)info).getFields(), ((Info)info).getExtraFields(),info, getTimezone(), getLanguage(), m_dbStatsCollector);
    }

    public boolean delete(Row info) throws Exception{
        // Rows are deleted before the count check. When more than one row matches, TooMuchData is
        // thrown after the deletion has run.
        int count = deleteRows(info);
        if( count > 1 )
            throw new StatusException.TooMuchData();

        // TODO: deleteCascade to handle extra fields

        ((Info)info).onAfterUpdate(this, true);

        return count == 1;
    }

    public int deleteRows(Row info) throws Exception{
        if(ConfigProperty.csrfTrace && !isCSRFProtectedPage() && getUri()!=null){
            logger.warn("CSRF pages check :: Unprotected page is performing delete, uri = "+getUri());
        }
        //TODO: post delete events. Return a list of post tasks that need to be done
        return getConnection(true).delete(((Info)info).getFields(), info, getTimezone(), m_dbStatsCollector);
    }

    /** HELPER FUNCTIONS **/

    public TimeZone getTimezone() throws Exception{
        populate();
        return m_prefs.getTimezone();
    }

    /**
     * Non-primary reads go to the report, bulk-report or warehouse pool when that mode is set,
     * checked in that order. Writes and primary reads always use the main connection. Each
     * connection is borrowed once and kept until close().
     */
    protected DBConnection getConnection(boolean primary) throws Exception{
        long getConnectionStartTime= System.currentTimeMillis();
        if (m_useReportDB && !primary){
            if (m_reportcon == null)
                m_reportcon = m_reportDB.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_reportcon.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis()-getConnectionStartTime);
            return m_reportcon;
        }
        else if (m_useBulkReportDB && !primary){
            if (m_bulkreportcon == null)
                m_bulkreportcon = m_bulkReportDB.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_bulkreportcon.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis()-getConnectionStartTime);
            return m_bulkreportcon;
        }
        else if (m_useWarehouseDB && !primary){
            if (m_warehousecon == null)
                m_warehousecon = m_warehouseDB.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_warehousecon.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis()-getConnectionStartTime);
            return m_warehousecon;
        }
        else{
            if (m_connection == null)
                m_connection = m_db.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_connection.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis()-getConnectionStartTime);

            m_connection.setAllowAutoCommit(m_allowAutoCommit);
            // The main connection is the only one that takes part in beginTrans/commitTrans. The
            // DB transaction starts on first use inside a transaction.
            if( m_inTransaction && !m_startedTrans) {
                m_connection.begin();
                m_startedTrans = true;
            }
            // Transpiling is switched back on for every fetch of the main connection, so the
            // switch-off in getConnectionNoTranspile lasts only until the next getConnection call.
            m_connection.setTranspile(Boolean.TRUE);
            return m_connection;
        }
    }

    protected DBConnection getConnectionNoTranspile(boolean primary) throws Exception{
        m_connection = getConnection(primary);
        m_connection.setTranspile(Boolean.FALSE);
        return m_connection;
    }

    public void checkPermissions(long permission, Id id) throws Exception{
        //If HMAC headers are verified, no more permissions need to be checked.
        if(m_hmacVerified){
            logger.info("HMAC-verified, allowing permissions to context.");
            return;
        }
        boolean isReportMode = m_useReportDB;
        boolean isBulkReportMode = m_useBulkReportDB;
        boolean isWarehouseMode = m_useWarehouseDB;

        // Permission data lives on the main DB, so the report modes are turned off for the check
        // and restored in finally, even when the check throws.
        try {
            // Permission checks always run against the main DB
            setReportMode(false);
            setBulkReportMode(false);
            setWarehouseMode(false);

            populate();

            // This is an identity comparison with the batch session instance. A batch context
            // always passes.
            if(BATCH_SESSION == m_sessionId)
                return;

            if(null == id)
                throw new StatusException.NoAccess.Denied();
            if(null != m_userId) {
                // Users may view, list or modify their own principal without an ACL lookup, but
                // only when the request asks for nothing beyond those three bits.
                if(m_userId.getDatabaseId() == id.getDatabaseId() && permission == (permission & (Perm.MODIFY_MY_INFO | Perm.VIEW | Perm.SEE_IN_LIST))) {
                    return;
                }
            }

            // Results are cached per "databaseId.permission" for the Context's lifetime. For id 42
            // and VIEW that is "42.4". populate() or clearPermissionCache drops them.
            String key=id.getDatabaseId()+"."+permission;
            if(null==m_permissionMap){
                m_permissionMap=new HashMap();
                m_sessionPermMap=new HashMap();
                m_grantedPermMap=new HashMap();
            }
            Boolean allowed=m_permissionMap.get(key);
            if(allowed==null){
                //Not Present
                allowed= new Boolean(CoreDAL.checkPermissions(this, m_sessionId, m_userId, id, m_ticket, permission, m_sessionPermMap, m_grantedPermMap));
                m_permissionMap.put(key,allowed);
            }

            if (!allowed) {
                // An anonymous caller is told to log in rather than simply denied.
                if(null == m_userId)
                    throw new StatusException.NoAccess.NoLogin();
                throw new StatusException.NoAccess.Denied();
            }

        }
        catch(Exception e){
            throw e;
        }
        finally {
            setReportMode(isReportMode);
            setBulkReportMode(isBulkReportMode);
            setWarehouseMode(isWarehouseMode);
        }
    }

    // TODO - we might want to refactor this using Rows to reduce db access
    public Rows checkPermissionsOnSCOList(long permission, Rows scoList) throws Exception {
        if(!isLoggedIn())
            throw new StatusException.NoAccess.NoLogin();
        if(BATCH_SESSION == m_sessionId)
            return scoList;

        Rows permittedScos = CoreDAL.checkPermissionsOnSCOList(this, m_sessionId,m_userId,scoList,m_ticket,permission);
        return permittedScos;
    }

    @Override
    public void parse(DocumentHandler dh, String name) throws Exception {
        populate();
        String javaId = m_prefs.getTimezone().getID();
        Long langId = null;
        String lang = getLanguage();
        if(lang == null){
            langId = Preferences.getLangId(ConfigProperty.lang);
        }else{
            langId = Preferences.getLangId(lang);
        }
        Id timezoneId=getTimeZoneId();

        EnumTimeZone timeZoneRow = new EnumTimeZone();
        timeZoneRow.set(EnumTimeZone.TIME_ZONE_ID,timezoneId);
        timeZoneRow.set(EnumTimeZone.LANG_ID,langId.longValue());

        // The timezone name is read through a separate system Context, so it does not depend on
        // this request's session or transaction. That Context is always closed.
        Context ctx = null;
        Row timezoneInfo = null;
        try {
            ctx = new Context("Getting the timezone information for the time-zone-id and lang-id");
            timezoneInfo = ctx.fetch(timeZoneRow);
        } finally {
            if(ctx != null)
                ctx.close();
        }

        String timezoneName = timezoneInfo.getString(EnumTimeZone.NAME);
        String offset = TimezoneManager.getOffset(javaId);
        timezoneName = offset + " " + timezoneName;

        dh.startElement(name, new ActionResponse.Atts(new String[] { "locale", "time-zone-id", "time-zone-java-id", "time-zone-name"}, new String[] { lang, String.valueOf(timezoneId.getDatabaseId()), javaId, timezoneName }));
        // UI requests get a masked cookie value unless common-info-with-cookie is in effect for
        // the account.
        if(m_isRequestFromUI && !isCommonInfoWithCookieEnabled(this)) {
            ActionResponse.addElement(dh, "cookie", "xxxx");
        } else {
            ActionResponse.addElement(dh, "cookie", m_cookie);
        }
        try {
            ActionResponse.addElement(dh, "date", Row.toISO8601(this.getDate().getTime(), getTimezone(), true));
         } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }

        ActionResponse.addElement(dh, "host", m_proto);
        ActionResponse.addElement(dh, "local-host", ConfigProperty.hostName);
        ActionResponse.addElement(dh, "admin-host", ConfigProperty.adminHost);
        ActionResponse.addElement(dh, "url", m_callerInfo);
        ActionResponse.addElement(dh, "version", ConfigProperty.version);
        if(ConfigProperty.tosCheck) {
            ActionResponse.addElement(dh, "tos-version", ConfigProperty.tosRequiredVersion);
        }
        if(ConfigProperty.productNotification) {
            ActionResponse.addElement(dh, "product-notification", String.valueOf(ConfigProperty.productNotification));
        }

        if(ConfigProperty.analyticsReport && isLoggedIn()&& null!=m_accountId && !FeatureManager.isDisabled(m_accountId, AccountFeature.FEATURE_WEBAPP_ANALYTICS_REPORT)) {
            ActionResponse.addElement(dh, "webapp-analytics-report", "true");
            ActionResponse.addElement(dh, "analytics-server-name", ConfigProperty.analyticsServerName);
            ActionResponse.addElement(dh, "analytics-account-name", ConfigProperty.analyticsAccountName);
            ActionResponse.addElement(dh, "analytics-visitor-namespace", ConfigProperty.analyticsVisitorNamespace);
            ActionResponse.addElement(dh, "analytics-non-script-url", ConfigProperty.analyticsNonScriptUrl);
            ActionResponse.addElement(dh, "analytics-account-domain-periods", new Integer(ConfigProperty.analyticsAccountDomainPeriods).toString());
        }

        if(null != m_accountId) {
            AttributeList atts = new ActionResponse.Atts(new String[] { "account-id"}, new String[] { String.valueOf(m_accountId.getDatabaseId()) });
            dh.startElement("account", atts);
            dh.endElement("account");
        }
        // This is used by CAS to build URLs for content when serving outside MMCONN
        ActionResponse.addElement(dh, "zone-id", ConfigProperty.aemZoneID);
        if(null != m_userId) {
            AttributeList atts = new ActionResponse.Atts(new String[] { "user-id", "type"}, new String[] { String.valueOf(m_userId.getDatabaseId()), m_principalType });
            dh.startElement("user", atts);

            ActionResponse.addElement(dh, "name", m_userName);
            ActionResponse.addElement(dh, "login", getUserLogin());
            dh.endElement("user");
        }

        if(null != m_userAgent) {
            char[] chars = m_userAgent.toCharArray();
            dh.startElement("user-agent", new AttributeListImpl());
            dh.characters(chars, 0, chars.length);
            dh.endElement("user-agent");
        }

        if(null != m_extAuthInfo)
        {
            AttributeList atts = new ActionResponse.Atts(new String[] { "method", "user", "valid"}, new String[] { m_extAuthInfo.getMethod(), m_extAuthInfo.getUser(), ""+m_extAuthInfo.getState() });
            dh.startElement("external-auth", atts);
            dh.endElement("external-auth");

        }
		ActionResponse.addElement(dh, "mobile-app-package", ConfigProperty.mobileAppPackage);

        if(!this.isBamaAccountId() && m_accountId!=null){
            boolean isSku23 = AccountUtils.isSku23(this,m_accountId);
            ActionResponse.addElement(dh, "is-sku-2023", String.valueOf(isSku23));
        }

        dh.endElement(name);
    }

        public void invalidateSession() { m_cookie = null; }

        public void invalidateContext() { m_populated = false; }

        public boolean getReplaceCookie(){
            return m_replaceCookie;
        }

        public void setReplaceCookie(boolean replaceCookie){
            m_replaceCookie=replaceCookie;
        }

    public void useSimpleDates() { m_useTs = false; }

    public boolean isUsingSimpleDates() { return !m_useTs; }

    public void useFullDates() { m_useTs = true; }

    public String getMessage(String messageId) throws Exception {
        return (String)LocalizedMessages.getMessage(getLanguage(), messageId);
    }

    // Connection pool methods
    public static String debugInfo() {
        return "Active DB: " + m_interactiveDB + "\nSystem DB: " + m_systemDB + "\nReport DB: " + m_reportDB;
    }

    public static String getConnectionPoolState(String dbName) {
        return getDB(dbName).getConnectionPoolState();
    }

    public static int fillPool(String dbName, int numConnections) {
        return getDB(dbName).fillConnectionPool(numConnections);
    }

    public static int drainPool(String dbName, int numConnections) {
        return getDB(dbName).drainConnectionPool(numConnections);
    }

    public static DB getDB(String dbName) {
        DB selectedDB = m_interactiveDB;

        // The name is matched as a case-insensitive prefix of each pool name, so "r", "rep" and ""
        // all select the report DB. Checks run in this order, and anything else selects main.
        if("report".toLowerCase().startsWith(dbName.toLowerCase()))
            selectedDB = m_reportDB;
        else if("system".toLowerCase().startsWith(dbName.toLowerCase()))
            selectedDB = m_systemDB;
        else if("warehouse".toLowerCase().startsWith(dbName.toLowerCase()))
            selectedDB = m_warehouseDB;
        else if ("bulkReport".toLowerCase().startsWith(dbName.toLowerCase()))
            selectedDB = m_bulkReportDB;
        else
            selectedDB = m_interactiveDB;

        return selectedDB;
    }

    public void setLang(String lang) {
        m_prefs.setLanguage(lang);
    }

    public void setTimezone(TimeZone timezone) {
        m_prefs.setTimeZone(timezone);
        // Cached fetch rows were converted with the previous timezone, so caching is turned off.
        // It stays on if the cache is locked.
        setCacheFetch(false);
    }

    public void setUserAgent(String ua) {
        m_userAgent = ua;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public boolean getIsMobile() {
        return m_isMobile;
    }

    public boolean getIsConnectApp() {
        return m_isConnectApp;
    }

    private static String[] mobileUserAgents = { "iPad", "iPhone", "iPod", "Android", "IEMobile", "Windows Phone" };

    public boolean isMobileRequest() {
        return isMobileRequest(m_userAgent);
    }

    public static boolean isMobileRequest(String userAgent) {
        if (userAgent == null) {
            return false;
        }

        for (String curAgentStr: mobileUserAgents) {
            if (userAgent.contains(curAgentStr)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isMobileOnlyRequest() {
    	return (!isTabletDeviceRequest() && isMobileRequest());
    }

    public boolean isTabletDeviceRequest() {
		if (m_userAgent == null)
			return false;

		// Android without "Mobile" in the agent counts as a tablet.
		if (m_userAgent.contains("iPad")
				|| (m_userAgent.contains("Android") && !m_userAgent.contains("Mobile"))) {
			return true;
		} else
			return false;
	}
    
    public boolean isAndroidRequest() {
		if (m_userAgent == null) {
			return false;
		}
		// ConnectMobile App requests will not be considered to be Android requests if this is in the user agent.
		// This keeps the Android player view in ConnectMobile App the same as browser view
		boolean isConnectMobileAppReq = m_userAgent.indexOf(CONNECT_MOBILE_USER_AGENT_PREFIX)!=-1?true:false;
		if(isConnectMobileAppReq){
			return false;
		}
		else{
			return (m_userAgent.indexOf("Android") != -1) ? true : false;
		}
    }
       
    
    public void setExtAuthInfo(ExternalAuthenticationInfo info) {
        m_extAuthInfo = info;
    }

    public ExternalAuthenticationInfo getExtAuthInfo() {
        return m_extAuthInfo;
    }

    public void dispatch(String action, ActionRequest req, ActionResponse resp) throws Exception{
        ActionDispatcher.dispatch(action, this, req, resp, true);
    }
    
    public void dispatch(String action, ActionRequest req, ActionResponse resp, boolean throwStatusException) throws Exception{
        ActionDispatcher.dispatch(action, this, req, resp, throwStatusException);
    }

    public void lockTable(String table) throws Exception{
        DB.getUtilityQueries().lockTableExclusive(getConnection(true), table);
    }

    public void lockScoRows(Id scoId) throws Exception{
        DB.getUtilityQueries().lockRowExclusive(getConnection(true), scoId);
    }

    protected void setAllowAutoCommit(boolean b){
       m_allowAutoCommit=b;
       if (m_connection!=null)
          m_connection.setAllowAutoCommit(b);
    }

    protected void setReportMode(boolean mode){
       m_useReportDB = mode;
    }
    protected void setBulkReportMode(boolean mode){
       m_useBulkReportDB = mode;
    }
    protected void setWarehouseMode(boolean mode){
       m_useWarehouseDB=mode;
    }

    protected boolean allowAutoCommit(){
       return m_allowAutoCommit;
    }

    public String getUserDesc(){
        StringBuilder desc = new StringBuilder();
        Map<String, String> info = new LinkedHashMap<String, String>();
        try {
            if(isLoggedIn()) {
                desc.append(getUserLogin());
                info.put("user-id", String.valueOf(m_userId.getDatabaseId()));
            }
            else if(m_sessionId == BATCH_SESSION)
                desc.append("SYSTEM");
            else
                desc.append("PUBLIC");

            if(m_cookie != null)
                info.put("cookie",m_cookie);

            if(m_accountId != null)
                info.put("account-id", String.valueOf(m_accountId.getDatabaseId()));

            if(m_ticket != null && !"no-ticket".equals(m_ticket))
                info.put("ticket",m_ticket);

            if(m_ipAddress != null)
                info.put("ip", m_ipAddress);

            if(info.size() > 0)
                desc.append(' ').append(TextUtil.mapToString(info));

            return desc.toString();
        } catch(Throwable t) {
            logger.info(t);
        }
        return "ERROR";
    }

    public DBStatsCollector getDBStatsCollector(){
        return m_dbStatsCollector;
    }

    public String getDBLogicalIO(){
        return String.valueOf(m_dbStatsCollector.getReadCount())+"/"+String.valueOf(m_dbStatsCollector.getRowCount());
    }

    public long getDBRowUpdateCount() {
        return m_dbStatsCollector.getTotalRowUpdateCount();
    }

    public void clearPermissionCache(){
        m_permissionMap=null;
        m_sessionPermMap=null;
        m_grantedPermMap=null;
        m_meetingPermMap = null;
    }

    public void clearFetchCache(){
        m_fetchMap = null;
    }
    
    private Boolean m_isLimitedAdmin = null;
    
    /**
     * The result is cached per Context. It is true only for members of the limited-admin group who
     * also fail the PROMOTE_TO_ADMIN check, and any error leaves it false.
     */
    public boolean isLimitedAdmin()
    {
    	if ( m_isLimitedAdmin != null )
    		return m_isLimitedAdmin;
    	
    	m_isLimitedAdmin = Boolean.FALSE;
    	
    	try
    	{
    		if ( isCurrentUserMemberOfLimitedAdminGroup() )
			{
    			// If the user is absolutely a limited adminitrator they shouldn't be
    			// able to utilize admin permissions of an account
    			try {
    				checkPermissions(Perm.PROMOTE_TO_ADMIN, getAccount());
    			} catch ( Exception e ) {
    				m_isLimitedAdmin = Boolean.TRUE;
    			}
			}
    	}
    	catch ( Exception e )
    	{
    		logger.warn( "Context.isLimitedAdmin responded with: " + e.getMessage() );
    	}
    	
    	return m_isLimitedAdmin;
    }
    
    private Boolean m_isCurrentUserMemberOfLimitedAdminGroup = null;
    
    public boolean isCurrentUserMemberOfLimitedAdminGroup()
    {
    	if ( m_isCurrentUserMemberOfLimitedAdminGroup != null )
    		return m_isCurrentUserMemberOfLimitedAdminGroup;
    	
    	m_isCurrentUserMemberOfLimitedAdminGroup = Boolean.FALSE;
    	try
    	{
    		//First check if the user is member of the account's Limited Administrator group first
    		if( isLoggedIn() )
    		{
    			Row row = PrincipalManager.getGroupByType( this, Principal.TYPE_ADMINS_LIMITED, getAccount() );
    			Principal group = new Principal( row.getId( Principal.ID ) );
    			m_isCurrentUserMemberOfLimitedAdminGroup = PrincipalManager.isMemberOf(this, getUser(), group);
    		}
    	}
    	catch ( Exception e )
    	{
    		logger.warn( "Context.isLimitedAdminGroupMember responded with: " + e.getMessage() );
    	}
    	
    	return m_isCurrentUserMemberOfLimitedAdminGroup;
    }
    
    public boolean isBama() throws Exception{
    	Long typeGroup = new Long("1");
    	// Compares the account type with 1. getAccountType() returns a long, which is boxed to
    	// Long for the equals.
    	return typeGroup.equals(getAccountType()); // account.type
    }

    public boolean isBamaAccountId() throws Exception {

         // This is true only while the context still holds its session account, before any
         // setAccount override.
         if(this.isBama() && !this.isOverridenAccountId()){
             return true;
         }
         return false;
    }
    
    public boolean isConsolePort() throws Exception {
        return m_port == ConfigProperty.consolePort;
    }
    
    /**
	 * Wrapper method to make life simple We will call the real method
	 */
	public boolean isAdmin(){
		try {
			if(!isLoggedIn()){
				return false;
			}
			try {
                //Now the permission map will be cached in context, no need to worry about the performance caused by duplicated checks
				checkPermissions(Perm.MODIFY, this.getAccount());
				return true;
			} catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
			String accId="";
			try {
				accId += m_accountId.getDatabaseId();
			} catch (Exception e1) {
				accId = "-=Couldn't determine account id=-";
			}
			logger.error("Exception thrown while checking if user is an Administrator of account: " + accId, e);
			return false;
		}
	}
	

	public boolean isTrainingManager() {
		return isTrainingManager(true);
	}
	
	public boolean isTrainingManager(boolean excludeAdmins) {
		try {
			// If it's just supposed to be Traditional Training Managers
			if(excludeAdmins) {
				// If the person is an admin they're definitely not a Training Manager
				if(this.isAdmin()) {
					return false;
				}
			}
			
			if (!isLoggedIn()) {
				return false;
			}
			// In a skuv23 world, the training manager group represents training Pro pack hosts
			if (isSku23())
			{
				boolean trainingProPackHost =
						PrincipalManager.isPrincipalTrainingProPackHost(this, getUser());
				if (trainingProPackHost)
				{
				    return true;
				}
			}
			Row row = PrincipalManager.getGroupByType( this, Principal.TYPE_COURSE_ADMINS, getAccount() );
			Principal group = new Principal(row.getId(Principal.ID));
			if(PrincipalManager.isMemberOf(this, getUser(), group)){
				return true;
			}
			// If the person is a Named VC Manager they're a Training Manager
			if(this.isNamedVirtualManager()) {
				return true;
			} else {
				return false;
			}

		} catch (StatusException.NoData nde) {
			logger.error("Training Manager group is not available for this account.");
			return false;
		} catch (Exception e) {
			logger.error("Exception thrown", e);
			return false;
		}
	}
	
	/**
	 * Wrapper method to make life simple We will call the real method
	 */
	public boolean isNamedVirtualManager() {
		try {
			if (!isLoggedIn()) {
				return false;
			}
			// Shouldn't be relevant for with SKUv23
			if (isSku23())
			{
				return false;
			}
			Row row = PrincipalManager.getGroupByType( this, Principal.TYPE_NAMED_VC_ADMINS, getAccount() );
			Principal group = new Principal(row.getId(Principal.ID));
			if(!PrincipalManager.isMemberOf(this, getUser(), group)){
				return false;
			}
			return true;
		} catch (StatusException.NoData nde) {
			logger.error("Named VC Admins group is not available for this account.");
			return false;
		} catch (Exception e) {
			logger.error("Exception thrown", e);
			return false;
		}
	}
	
	/**
	 * Wrapper method to make life simple We will call the real method
	 */
	public boolean isNamedWebinarManager() {
		try {
			if (!isLoggedIn()) {
				return false;
			}
			return PrincipalManager.isPrincipalMemberOfWebinarGroups(this, getUser(), getAccount(), null);//We'll search in all Groups 
		} catch (StatusException.NoData nde) {
			logger.error("Named Webinar Manager group is not available for this account.");
			return false;
		} catch (Exception e) {
			logger.error("Exception thrown", e);
			return false;
		}
	}
	
	public boolean isWebinarOrTrainingHost() {
		try {
			if (!isLoggedIn()) {
				return false;
			}
            return (PrincipalManager.isPrincipalWebinarBasePlanHost(this, getUser()) ||
                PrincipalManager.isPrincipalTrainingBasePlanHost(this, getUser()));
        } catch (Exception ex) {
            logger.error("Exception thrown", ex);
            return false;
		}
	}
	
	public boolean isNamedHostWithWebinarProPack() {
		try {
			if (!isLoggedIn()) {
				return false;
			}
			if (isWebinarOrTrainingHost() && isWebinarProPackHost())
				return true;
			if (!PrincipalManager.isPrincipalNamedUpgradeHost(this, getUser()))
			    return false;//Not member of named upgrade host
            return true;
        } catch (Exception ex) {
			logger.error("Exception thrown",ex);
			return false;
		}
	}
	
	public boolean isNamedHostWithTrainingProPack() {
		try {
			if (!isLoggedIn() || !isWebinarOrTrainingHost() || !isTrainingProPackHost()) {
				return false;
			}
            return true;
        } catch (Exception ex) {
			logger.error("Exception thrown",ex);
			return false;
		}
	}
	
	public boolean isTrainingProPackHost() {
		try {
			if (!isLoggedIn()) {
				return false;
			}
            return PrincipalManager.isPrincipalTrainingProPackHost(this, getUser());
        } catch (Exception ex) {
			logger.error("Exception thrown",ex);
			return false;
		}
	}
	
	public boolean isWebinarProPackHost() {
		try {
			if (!isLoggedIn()) {
				return false;
			}
            return PrincipalManager.isPrincipalWebinarProPackHosts(this, getUser());
        } catch (Exception ex) {
			logger.error("Exception thrown",ex);
			return false;
		}
	}

	public boolean isMemberOfOtherEventManagerRoles() {
		try {
			if(isSku23()) {
				// sku23 Accounts
				if(isWebinarProPackHost() || isSeminarAdmin()) {
					return true;
				}
			} else {
				// Old Skus
				if(isNamedVirtualManager()
						|| isNamedWebinarManager()
						|| isSeminarAdmin()) {
					return true;
				}
			}

            return false;
        } catch (Exception ex) {
			logger.error("Exception thrown",ex);
			return false;
		}
	}

	public boolean isMemberOfHostRoles() {
		try {
			if (!isLoggedIn()) {
				return false;
			}

			// if it's sku23
			if (isSku23())
			{
				boolean inHostBasePlan = PrincipalManager.isPrincipalMemberOfSku23HostRoles(this, getUser());
				if (inHostBasePlan)
				{
					return true;
				}
				return false;
			}

			// old sku
			 boolean memberOfHostRoles =
					 PrincipalManager.isPrincipalMemberOfOldSkuHostRoles(this, getUser());

			if (!memberOfHostRoles)
			{
				return false;
			}

            return true;
        } catch (Exception ex) {
			logger.error("Exception thrown",ex);
			return false;
		}
	}
	
	
	public boolean isMemberOfAnyGroup()throws Exception {
		
		Rows principalGroups =PrincipalDAL.getPrincipalGroups(this, getUser());
		int groups= principalGroups.rowCount();
		for(Row group: principalGroups.toList()){
			// User and everyone groups are not counted, so only membership in some other group
			// returns true.
			if(group.getString(Principal.TYPE).equals(Principal.TYPE_USER) || group.getString(Principal.TYPE).equals(Principal.TYPE_EVERYONE)){
				groups--;
			}
		}
		if(groups>0)
			return true;
		
		return false;

	}
	

	public boolean isViewGroupReport() throws Exception {
		String[] groupList = new String[] {
				Principal.TYPE_ADMINS,
				Principal.TYPE_NAMED_VC_ADMINS,
				Principal.TYPE_COURSE_ADMINS,
				Principal.TYPE_LIVE_ADMINS,
				Principal.TYPE_AUTHORS,
				Principal.TYPE_STANDARD_TRAINING_HOST,
				Principal.TYPE_STANDARD_WEBINAR_HOST,
				Principal.TYPE_PREMIUM_TRAINING_HOST,
				Principal.TYPE_PREMIUM_WEBINAR_HOST,
				Principal.TYPE_ENTERPRISE_TRAINING_HOST,
				Principal.TYPE_ENTERPRISE_WEBINAR_HOST,
				Principal.TYPE_TRAINING_PRO_PACK_USERS,
				Principal.TYPE_WEBINAR_PRO_PACK_USERS,
				Principal.TYPE_CONCURRENT_HOSTS,
				Principal.TYPE_SEMINAR_ADMINS,
				};
		return isMemberOfGroupList(groupList, false);
	}

	public boolean isMemberOfGroupList(String[] groupList, boolean isReport) {
		boolean isReportMode = m_useReportDB;
		boolean isBulkReportMode = m_useBulkReportDB;
		boolean isWarehouseMode = m_useWarehouseDB;
		try {
			// Unlike permission checks, the group list is read from the report, bulk-report and
			// warehouse modes when isReport is set, checked in the order getConnection uses. The
			// modes are restored afterwards.
			setReportMode(isReport);
			setBulkReportMode(isReport);
			setWarehouseMode(isReport);
			Rows principalGroups = PrincipalDAL.getPrincipalGroups(this, getUser());

			for (Row group: principalGroups.toList()) {
				// An exact, case-sensitive match on the group type. A missing user or a lookup
				// error returns false.
				if (Arrays.stream(groupList).anyMatch(group.getString(Principal.TYPE)::equals)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			setReportMode(isReportMode);
			setBulkReportMode(isBulkReportMode);
			setWarehouseMode(isWarehouseMode);
		}
	}
	
	public boolean isMemberOfGroup( String groupId )
    {
        boolean isMember = false;
        try {
            isMember = isMemberOfGroup(groupId, getAccount());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return isMember;
    }

    public boolean isMemberOfGroup( String groupId, Id accountId )
	{
		boolean isReportMode = m_useReportDB;
		boolean isBulkReportMode = m_useBulkReportDB;
		boolean isWarehouseMode = m_useWarehouseDB;
		try {
			setReportMode(false);
			setBulkReportMode(false);
			setWarehouseMode(false);

			if ( !isLoggedIn() )
				return false;
			
	    	Row row = PrincipalManager.getGroupByType( this, groupId, accountId );
			Principal group = new Principal(row.getId(Principal.ID));
			
			if ( !PrincipalManager.isMemberOf(this, getUser(), group) )
				return false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			setReportMode(isReportMode);
			setBulkReportMode(isBulkReportMode);
			setWarehouseMode(isWarehouseMode);
		}
		return true;
	}
	
	public boolean isAnonymous()throws Exception {
		
		try {
			Row session = fetch(new UserSession(m_sessionId));
			
			if( session.getId(UserSession.USER_ID) != null || session.getString(UserSession.NAME) != null )
				return false;
		} catch ( StatusException.NoData ex ){
			return true;
		}	
		return true;
	}
	

	public void setBatchSessionId()throws Exception
	{
		populate();
		m_sessionId = BATCH_SESSION;
	}

    public boolean isStatefulCookie() {
        boolean isStateful = false;
        if (m_cookie != null && m_cookie.length() >0) {
            // A cookie beginning with "state" marks a stateful session, which gets the WebDAV
            // timeout and is never extended.
            isStateful = m_cookie.startsWith("state");
        }
        return isStateful;
    }

    public String getCsrfToken() {
        return m_csrfToken;
    }

    public void setCsrfToken(String m_csrfToken) {
        this.m_csrfToken = m_csrfToken;
    }

    public boolean isSeminarAdmin() {
        return isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS);
    }
    
    public boolean isConcurrentHost() {
        return isMemberOfGroup(Principal.TYPE_CONCURRENT_HOSTS);
    }

    public boolean isDeleteAccount() {
        return m_isDeleteAccount;
    }

    public void setIsDeleteAccount(boolean isDeleteAccount) {
        m_isDeleteAccount = isDeleteAccount;
    }

    public boolean isDomainNameRequired() {
        return m_isDomainNameRequired;
    }

    public void setIsDomainNameRequired(boolean isDomainNameRequired) {
        m_isDomainNameRequired = isDomainNameRequired;
    }

    public boolean isLoginRequired() {
        return m_isLoginRequired;
    }

    public void setIsLoginRequired(boolean isLoginRequired) {
        m_isLoginRequired = isLoginRequired;
    }

    private String m_uri;

    /**
     * URI of this request.
     * @param requestURI
     */
    public void setUri(String requestURI) {
        this.m_uri = requestURI;

    }

    public String getUri() {
        return m_uri;
    }

    /**
     * Hacky way to check cached result
     */
    private Boolean m_isAccountAPICsrfProtected = null;
    private String m_CSRFExemptAPIPath = null;
    private boolean m_isCSRFProtectedPage;
    private String m_requestMethod;

    /**
     * The result is cached. A missing login counts as not protected, and then the exempt path
     * becomes "".
     */
    public boolean isAccountAPICsrfProtected() throws Exception{
        if (m_isAccountAPICsrfProtected == null) {
            try {
                Id account = getAccount();
                if (null != m_accountId) {
                    m_isAccountAPICsrfProtected = !FeatureManager.isDisabled(
                            account,
                            AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION);

                    //get m_CSRFExemptAPIPath only when protection is Enabled
                    if (m_isAccountAPICsrfProtected && m_CSRFExemptAPIPath==null) {
                        m_CSRFExemptAPIPath = AccountManager.getExemptAPIPath(this, m_accountId);
                    }
                }
            } catch (StatusException.NoAccess.NoLogin e) {
                m_isAccountAPICsrfProtected = false;
            }
        }

        if(!m_isAccountAPICsrfProtected) {
            m_CSRFExemptAPIPath="";
        }

        return m_isAccountAPICsrfProtected;
    }

    public String getCSRFExemptAPIPath() throws Exception{

        if(m_CSRFExemptAPIPath == null){
            isAccountAPICsrfProtected();
        }

        return m_CSRFExemptAPIPath;
    }

    public boolean isCSRFExemptAPIPath(String uri) throws Exception{
        boolean isCSRFExemptAPIPath=false;

        String exemptAPIPath = getCSRFExemptAPIPath();
        if(exemptAPIPath != null && getCSRFExemptAPIPath().length()>0) {
            // A trailing '/' is added before matching, so "/api/x" and "/api/x/" behave the same.
            if (!uri.endsWith("/")) {
                uri = uri + "/";
            }

            if (APIRequestType.isCSRFExemptAPIPath(uri, m_CSRFExemptAPIPath)) {
                isCSRFExemptAPIPath = true;
            }
        }

        return isCSRFExemptAPIPath;
    }

    public boolean isCSRFProtectedPage() {
        return m_isCSRFProtectedPage;
    }

    public void setIsCSRFProtectedPage(boolean isCSRFProtectedPage) {
        this.m_isCSRFProtectedPage = isCSRFProtectedPage;
    }

    public String getRequestMethod() {
        return m_requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.m_requestMethod = requestMethod;
    }

    private boolean m_protectedAPIOnUnprotectedMethod = false;

    public boolean isProtectedAPIOnUnprotectedMethod() {
        return m_protectedAPIOnUnprotectedMethod;
    }

    public void setProtectedAPIOnUnprotectedMethod(boolean isProtectedAPIOnUnprotectedMethod) {
        m_protectedAPIOnUnprotectedMethod = isProtectedAPIOnUnprotectedMethod;
    }

    public boolean getIsSWFUploadBlocked() {
        return m_isSWFUploadBlocked;
    }

    public void setSWFUploadBlocked(boolean blockSWF) {
        m_isSWFUploadBlocked = blockSWF;
    }

    public boolean getKeepInputAssetHostMapping() { return m_keepInputAssetHostMapping; }

    public void setKeepInputAssetHostMapping(boolean keepMapping) { m_keepInputAssetHostMapping = keepMapping; }

    /**
     * A locked cache flag ignores every change, including the switch-off in setTimezone.
     */
    public void setCacheFetch(boolean cache) {
        if(!isCacheFetchLocked())
            m_cacheFetch = cache;
    }

    public boolean isCacheFetch() {
        return m_cacheFetch;
    }
    
    public void setCacheFetchLocked(boolean cache) {
        m_cacheFetchLocked = cache;
    }

    public boolean isCacheFetchLocked() {
        return m_cacheFetchLocked;
    }
    
    public boolean isAddRefreshToken() {
        return m_addRefreshToken;
    }

    public void setAddRefreshToken(boolean addRefreshToken) {
        m_addRefreshToken = addRefreshToken;
    }

    private Rows m_accountPermissions = null;
    private HashMap<Long, Row> m_scoProperties;
    public Rows getAccountPermissions() throws Exception {

        if(m_accountPermissions == null){
            m_accountPermissions = AccountDAL.getAccountPermissionsByAccountId(this, getAccount());
        }
        return m_accountPermissions;

    }

    /**
     * Each SCO gets a property row created on first access, already holding its SCO id. The same
     * row is returned afterwards, so callers add to it in place.
     */
    public Row getScoProperties(long sco) throws Exception {
		if(m_scoProperties == null) {
			m_scoProperties = new HashMap<Long, Row>();
		}
		if(!m_scoProperties.containsKey(sco)) {
			Row scoRow =  Row.emptyRow();
			scoRow.set(ScoProperties.SCO, sco);
			m_scoProperties.put(sco, scoRow);
		}
		Row scoProperty = m_scoProperties.get(sco);
		return scoProperty;
	}

	public boolean scoPropertyExists(long sco , String propertyName ) throws Exception {
		Row scoProperty = getScoProperties(sco);
		return scoProperty.contains(propertyName);
	}

    public Info.Fields getFields(Info infoTable) {
        return infoTable.getFields();
    }

    /**
     *
     * this is to cache the the value of transcript permission needed to view a sco multiple times during a session
     *
     */

    //contains cookie + transcriptid
    private HashMap<String, HashMap<String, TranscriptMapping>> m_sessionTranscriptMapping = new HashMap<String, HashMap<String, TranscriptMapping>>();
    private HashMap<Long, Id> m_scoTranscriptPermission = new HashMap<Long, Id>();
    public Id getScoTranscriptPermission(long sco){

        Id perm=null;
        if(m_scoTranscriptPermission.containsKey(sco)) {
            perm = m_scoTranscriptPermission.get(sco);
        }
        return perm;
    }

    public void setScoTranscriptPermission(long sco, Id transcriptPermission){
        m_scoTranscriptPermission.put(sco, transcriptPermission);
    }

    public void setSessionTranscriptMapping(Map map){
        m_sessionTranscriptMapping.put(this.getCookie(), (HashMap<String, TranscriptMapping>) map);
    }

    public HashMap<String, TranscriptMapping> getSessionTranscriptMapping(){

        HashMap<String, TranscriptMapping> m = new HashMap<String, TranscriptMapping>();

             // The map returned is the one stored for the current cookie, or null if none was
             // stored. The empty map created above is always discarded.
             m = m_sessionTranscriptMapping.get(this.getCookie());

        return m;
    }

    private HashMap<Long, HashMap<String, Row>> m_scoTree = new HashMap<Long, HashMap<String, Row>>();
    private HashMap<Long, Row> m_accountProperties;

    public Row getscoTreeRow(Id scoId, String branchName) throws Exception{
                Row property=null;
                if(m_scoTree.containsKey(scoId.getDatabaseId()) && m_scoTree.get(scoId.getDatabaseId()).containsKey(branchName))
                    property=m_scoTree.get(scoId.getDatabaseId()).get(branchName);
                return property;
        }

        public void putscoTreeRow(Id scoId, String branchName, Row property) throws Exception{
                if(m_scoTree.containsKey(scoId.getDatabaseId())){
                    m_scoTree.get(scoId.getDatabaseId()).put(branchName, property);
                } else{
                    HashMap<String, Row> propertyMap=new HashMap<String, Row>();
                    propertyMap.put(branchName,property);
                    m_scoTree.put(scoId.getDatabaseId(), propertyMap);
                }
                //For any request to validateScoTree, the SCO info should already be present
                if(m_scoTree.get(scoId.getDatabaseId()).containsKey(ScoProperties.SCO))
                    this.validateScoTree(scoId);
        }
    /*
        validateScoTree( Id scoId)
        This method makes sure that whenver  a new entry is put in the scoTree, the new insertion is matching the already existing values, if there are any.
        All IDs are compared with each other.
    */
         public void validateScoTree(Id scoId) throws Exception{
             boolean success=true;
            //This method should be invoked only when a valid SCO information is already present. Direct calls should be avoided.

                Id folderId=this.m_scoTree.get(scoId.getDatabaseId()).get(ScoProperties.SCO).getId(Sco.FOLDER_ID);
                Id sourceScoId=this.m_scoTree.get(scoId.getDatabaseId()).get(ScoProperties.SCO).getId(Sco.SOURCE_ID);
            if(this.m_scoTree.get(scoId.getDatabaseId()).containsKey(ScoProperties.FOLDER)){

                Id treeFolder=this.m_scoTree.get(scoId.getDatabaseId()).get(ScoProperties.FOLDER).getId(Sco.ID);
                if(folderId!=null && treeFolder!=null){
                    if(folderId.getDatabaseId()!=treeFolder.getDatabaseId())
                     success=false;
                }else if (folderId!=null || treeFolder!=null){
                    success=false;
                }
            }

            if(this.m_scoTree.get(scoId.getDatabaseId()).containsKey(ScoProperties.SOURCE)){

                Id treeSourceSco=this.m_scoTree.get(scoId.getDatabaseId()).get(ScoProperties.SOURCE).getId(Sco.ID);
                if(sourceScoId!=null && treeSourceSco!=null){
                    if(sourceScoId.getDatabaseId()!=treeSourceSco.getDatabaseId())
                     success=false;
                }else if (sourceScoId!=null || treeSourceSco!=null){
                    success=false;
                }
            }

            if(!success) {
                throw new Exception("incorrect sco tree, IDs do not match");
            }
         }

        public void invalidateScoProperties(long sco) {
            if (m_scoProperties != null && m_scoProperties.containsKey(sco)) {
                m_scoProperties.remove(Long.valueOf(sco));
            }
        }
        public void invalidateAllScoProperties() {
            m_scoProperties = new HashMap<Long, Row>();
        }


	public Row getAccountProperties(long account) throws Exception {
		Row accountProperty = null;
		if(m_accountProperties == null) {
			m_accountProperties = new HashMap<Long, Row>();
		}
		if(!m_accountProperties.containsKey(account)) {
			Row accountRow =  Row.emptyRow();
			accountRow.set(AccountProperties.ACCOUNT, account);
			m_accountProperties.put(account, accountRow);
		}
		accountProperty = m_accountProperties.get(account);
		return accountProperty;
	}
	public boolean accountPropertyExists(long account , String propertyName ) throws Exception {
		Row accountProperty = getAccountProperties(account);
		return accountProperty.contains(propertyName);
	}

	public void invalidateAllaccountProperties() {
		m_accountProperties = new HashMap<Long, Row>();
	}


	//SKU23
	//First check if the account property is present. Else, check the SKU 2023 account feature and cache the result.
	public boolean isSku23()throws Exception {
		return isSku23(getReqAccount());
	}

	//SKU23
	public boolean isSku23(Id accountId)throws Exception {

		Boolean isSku23 = null;
		// Results are cached per account in the account properties for this Context.
		// invalidateAllaccountProperties clears them.
		if(accountPropertyExists(accountId.getDatabaseId(),AccountProperties.SKU2023)) {
			isSku23 = (Boolean)getAccountProperties(accountId.getDatabaseId()).getBoolean(AccountProperties.SKU2023);

			if(ConfigProperty.logIsSku23Checks) {
				logger.info("Got result of isSku23() check from account property: account-id={}, isSku23={}", accountId
						.getDatabaseId(), isSku23);
			}
		}

		if(isSku23 == null) {
			if(this.isBamaAccountId() && this.getAccount().getDatabaseId() == accountId.getDatabaseId()) {
				logger.warn("isSku23() check done for BAMA account-id={}", accountId
						.getDatabaseId());
			}
			isSku23 = !FeatureManager.isDisabled(accountId,AccountFeature.FEATURE_SKU_2023 );

			if(ConfigProperty.logIsSku23Checks) {
				logger.info("Performed isSku23() check: account-id={}, isSku23={}", accountId
						.getDatabaseId(), isSku23);
			}
			getAccountProperties(accountId.getDatabaseId()).set(AccountProperties.SKU2023, isSku23.booleanValue());
		}

		return isSku23;
	}

	//SKU23
	//First check if the account property is present. Else, make the call
	public boolean isMigratedToSku23()throws Exception {
		return isMigratedToSku23(getReqAccount());
	}

	//SKU23
	public boolean isMigratedToSku23(Id accountId)throws Exception {

		Boolean isMigratedToSku23 = null;
		if(accountPropertyExists(accountId.getDatabaseId(),AccountProperties.MIGRATEDTOSKU23)) {
			isMigratedToSku23 = (Boolean)getAccountProperties(accountId.getDatabaseId()).getBoolean(AccountProperties.MIGRATEDTOSKU23);
			if( ConfigProperty.logIsSku23Checks) {
				logger
						.info("Got result of isMigratedToSku23() check from account property: account-id={}, isMigratedToSku23={}",
								accountId.getDatabaseId(), isMigratedToSku23);
			}
		}

		if(isMigratedToSku23 == null) {

			if(this.isBamaAccountId() && this.getAccount().getDatabaseId() == accountId.getDatabaseId()) {
				logger.warn("isMigratedToSku23() check done for BAMA account-id={}",accountId.getDatabaseId());
			}

			String migrationStepStatus = null;
			long migrationStep = 0;
			Row row = null;
			try{
				// Missing ACL fields mean the account was never migrated. false is returned
				// without being cached, so the lookup repeats on the next call.
				row = ACLDAL.getAclFieldValueById(this,  accountId, FieldName.AF_ACCOUNT_MIGRATION_CURRENT_STEP);
				if(!row.isNull(AclField.VALUE)){
					migrationStep = row.getLong(AclField.VALUE);
				}

				row = ACLDAL.getAclFieldValueById(this,  accountId, FieldName.AF_ACCOUNT_MIGRATION_CURRENT_STEP_STATUS);
				if(!row.isNull(AclField.VALUE)){
					migrationStepStatus = row.getString(AclField.VALUE);
				}
			}catch(StatusException.NoData nd){
				//The aclfield will not be available if it has never been migrated. This is not an error.
				return false;
			}

			// An account counts as migrated only when the current step equals the total step count
			// and that step's status is complete.
			isMigratedToSku23 = ((migrationStep == MigrationConstants.SKU23_MIGRATION_NUM_STEPS && Action.STATUS_COMPLETE.equals(migrationStepStatus)) ? true : false);


			if(ConfigProperty.logIsSku23Checks) {
				logger.info("Performed isMigratedToSku23() check: account-id={}, isMigratedToSku23={}", accountId
						.getDatabaseId(), isMigratedToSku23);
			}
			getAccountProperties(accountId.getDatabaseId()).set(AccountProperties.MIGRATEDTOSKU23, isMigratedToSku23.booleanValue());
		}

		return isMigratedToSku23;
	}

    public String getUserName() {
        return m_userName;
    }

    /**
     * In order to configure a property specifically for the requests coming to AS from the webapp we set an additional variable (isFromUI) on the URL.
     * @param isRequestFromUI
     */
    public void setIsRequestFromUI(boolean isRequestFromUI) {
        this.m_isRequestFromUI = isRequestFromUI;
    }

    /**
     * This variable holds the information about if a content upload is triggered from UI.
     * @param isContentUploadUI
     */
    public void setIsRequestContentUploadFromUI(boolean isContentUploadUI) {
        // A content upload counts as coming from the UI only if the request itself is marked as
        // from the UI, so setIsRequestFromUI must be called first.
        this.m_isRequestContentUploadFromUI = this.m_isRequestFromUI && isContentUploadUI;
    }

    /**
     * Whoever wants to know if a content upload is triggered from UI can invoke this method.
     * @return m_isRequestContentUploadFromUI
     */
    public boolean isRequestContentUploadFromUI() {
        return this.m_isRequestContentUploadFromUI;
    }

    /**
     * This variable holds the information about if a content upload is triggered from meeting
     * @param isContentUploadMeeting
     */
    public void setIsRequestContentUploadFromMeeting(boolean isContentUploadMeeting) {
        // Like the UI flag, this is true only when setIsRequestFromUI(true) was called before it.
        this.m_isRequestContentUploadFromMeeting = this.m_isRequestFromUI && isContentUploadMeeting;
    }

    /**
     * Whoever interested in knowing if ta content upload is triggered from meeting.
     * @return m_isRequestContentUploadFromMeeting
     */
    public boolean isRequestContentUploadFromMeeting() {
        return this.m_isRequestContentUploadFromMeeting;
    }

    /**
     * To determine if CommonInfoCall should have cookie.
     * Relies on two configurable values:allowCommonInfoWithoutCookie and commonInfoWithoutCookieAllAccounts.
     * @param ctx: Context
     * @return boolean
     */
    public static boolean isCommonInfoWithCookieEnabled(Context ctx) {
            // 1. First check if property has been disabled
            if(!ConfigProperty.allowCommonInfoWithoutCookie) {
                return true;
            }
            // 2. Property has been enabled for all accounts
            if(ConfigProperty.commonInfoWithoutCookieAllAccounts) {
                return false;
            }
            /**
             *
             * 3. Other cases:
             * The above two checks will most probably be used in future to enable the feature.
             * With most cases, there should be a check if Feature.FEATURE_COMMON_INFO_WITH_COOKIE is ON or OFF
             * If the feature is OFF, then commonInfo call should NOT have cookie.
             * If the feature is ON, then commonInfo should have cookie (The standard behaviour (so far))
             * Doing the above check is helpful to add tightly controlled access to the feature.
             */
            Id accountId = null;
            boolean commonInfoWithCookie = false; // default
            try {
                    accountId = ctx.getAccount();
                    if(accountId != null ) {
                        commonInfoWithCookie = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_COMMON_INFO_WITH_COOKIE);
                    }
                    logger.debug("commonInfoWithCookie is " + commonInfoWithCookie);
            } catch (StatusException.NoAccess.NoLogin e) {
                    // This code can be triggered 100s of times per second, so no stack trace is logged
                    logger.info("No login Error.");
            } catch(Exception e) {
                    // This is for cases where commonInfoWithCookie on account is disabled. It would throw error (runtime)
                    logger.debug("Common info with cookie is not configured for this account.");
            }
            return commonInfoWithCookie;
    }

    public boolean checkScoPermissions(Id aclId, Id userId, long permissionToCheck) throws Exception {
        if(null==m_meetingPermMap) {
            m_meetingPermMap=new HashMap();
        }
        // Meeting permission rows are fetched once per ACL id for the Context. The userId of the
        // first call is the one cached, and later calls for the same ACL reuse it.
        if(!m_meetingPermMap.containsKey(aclId.toString())) {
                Rows rows= MeetingDAL.getMeetingPermissions(this, aclId, userId);
                m_meetingPermMap.put(aclId.toString(), rows);
        }
        Rows rows=m_meetingPermMap.get(aclId.toString());
        Iterator<Row> iter = rows.iterator();
        while(iter.hasNext()){
                Row row= iter.next();
                // Returns true when any granted row shares at least one bit with the requested
                // mask, not all of them.
                if((row.getLong("granted")&permissionToCheck) != 0 ){
                        return true;
            }
        }
        return false;
    }

	/**
	 * The Id of the action used to make these calls.
	 * Meeting tab can be opened in multiple browser tabs.
	 * We need to use the actionId to identify which action status should be cleared.
	 * For some Notification Registration cases
	 * @param actionId
	 */
	public void setActionId(Id actionId) {
        // The action id is recorded only when the config flag is on. Otherwise it stays null.
        if(ConfigProperty.actionForActionPrincipalStatus)
	    this.m_actionId = actionId;
    }

	/**
	 * The Id of the action used to make these calls.
	 * Meeting tab can be opened in multiple browser tabs.
	 * We need to use the actionId to identify which action status should be cleared.
	 * @return m_actionId
	 */
	public Id getActionId() {
	    return m_actionId;
    }

	public boolean isSkipAccessKeyCheck() {
		return this.isSkipAccessKeyCheck;
	}

	public void setSkipAccessKeyCheck(boolean isSkipAccessKeyCheck) {
		this.isSkipAccessKeyCheck = isSkipAccessKeyCheck;
	}

	public void setScoAssetType(String scoAssetType) {
		this.scoAssetType = scoAssetType;
	}

	public boolean isMeetingAsset() {
		// The SCO asset type is stored as given by setScoAssetType. When no type was set, this
		// returns false.
		return ScoAsset.TYPE_FCS_MEETING.equals(this.scoAssetType);
	}
}
