package com.lanvadex.airspeed;

import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionResponse.Atts;
import com.lanvadex.airspeed.Info.Field;
import com.lanvadex.airspeed.StatusException.NoAccess.InvalidDomain;
import com.lanvadex.airspeed.StatusException.NoAccess.NoLogin;
import com.lanvadex.airspeed.StatusException.NoData;
import com.lanvadex.airspeed.StatusException.TooMuchData;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBConnection;
import com.lanvadex.airspeed.db.DBStatsCollector;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Session;
import com.lanvadex.breeze.model.UserSessionMobileClient;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.timezone.TimezoneManager;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.helpers.AttributeListImpl;

import static com.lanvadex.airspeed.ActionResponse.addElement;

public class Context extends ActionResponse.Response {

    private static final Logger logger = LogManager.getLogger(Context.class);

    // feature flag for multi-language support
    private static final boolean MULTILANGUAGE = true;

    public static final String CONNECT_MOBILE_USER_AGENT_PREFIX = "ConnectMobile (";
    public static final long CONNECT_MOBILE_USER_AGENT_LENGTH = 7;
    public static final String CONNECT_APP_USER_AGENT_PREFIX = "ConnectApp";

    /**
     * Bit flags that are combined with | and tested with &. Values above 0x7FFFFFFF need the L
     * suffix; without it 0x80000000 would be a negative int and sign-extend when widened to long.
     */
    public static class Perm {
        public final static long SEE_IN_LIST = 0x02;
        public final static long VIEW = 0x04;
        public final static long MODIFY = 0x08;
        public final static long SET_PERMISSIONS = 0x40;
        public final static long DELETE = 0x80;
        public final static long VIEW_REPORT = 0x400;
        public final static long MODIFY_MY_INFO = 0x10000;
        public final static long AUTHOR = 0x80000;
        public final static long OVERRIDE_DENY = 0x200000;
        public final static long HOST = 0x400000;
        public final static long HOSTED_ADMIN = 0x4000;
        public final static long HOSTED_VIEW = 0x800000;
        public final static long REGISTER = 0x1000000;
        public final static long PRESENTER = 0x02000000;
        public final static long LEARNER = 0x04000000;
        public final static long VIEW_PRINCIPAL = 0x08000000;
        public final static long SYSTEM = 0x40000000;
        public final static long READ_ANNOTATIONS = 0x80000000L;
        public final static long WRITE_ANNOTATIONS = 0x100000000L;
        public final static long MANAGE_ANNOTATIONS = 0x200000000L;
        public final static long PROMOTE_TO_ADMIN = 0x400000000L;
        public final static long NO_KNOCKING_REQUIRED = 0x800000000L;
        public final static long VIEW_USER_DATA = 0x1000000000L;
        public final static long ADD_USERS_GROUPS_WEBUI = 0x2000000000L;
        public final static long ADD_USERS_GROUPS_CSV = 0x4000000000L;
        public final static long SET_CONTENT_MEETING_PERMISSIONS = 0x8000000000L;
        public final static long USER_PROFILE_FIELDS = 0x10000000000L;
        public final static long CHANGE_LOGIN_PW_POLICY = 0x20000000000L;
        public final static long DELETE_USERS_GROUPS = 0x40000000000L;
        public final static long MODIFY_CURRENT_USERS_GROUPS = 0x80000000000L;
        public final static long CUSTOMIZATION = 0x100000000000L;
        public final static long COMPLIANCE = 0x200000000000L;
        public final static long CHARGEBACKS = 0x400000000000L;
        public final static long VIEW_SYSTEM_USAGE_REPORTS = 0x800000000000L;
        public final static long QUOTA_THRESHOLD_NOTIFICATIONS = 0x1000000000000L;
        public final static long PENDING = 0x2000000000000L;
  public final static long VIEW_HOSTED_PRINCIPALS = 0x4000000000000L;
  public final static long MODIFY_HOSTED_PRINCIPALS = 0x8000000000000L;
  public final static long VIEW_ACCOUNT_TEMPLATE = 0x10000000000000L;
  public final static long MODIFY_ACCOUNT_TEMPLATE = 0x20000000000000L;
  public final static long HOSTED_SUPER_ADMIN = 0x40000000000000L;
  public final static long FMS_ACCOUNTS = 0x80000000000000L;
  public final static long EVENT_SUPER_ADMIN = 0x100000000000000L;
  public final static long MANAGE_CQ_TEMPLATES = 0x200000000000000L;
    public final static long TAG_ACL = 0x400000000000000L;
    public final static long VIEW_ANALYTIC_REPORT = 0x800000000000000L;

  }
    /**
     * These pools are shared by every Context. Each instance lazily takes at most one connection
     * per pool and hands it back in close.
     */
    private static final DB m_interactiveDB = new DB(ConfigProperty.dbUrl, "main");
    private static final DB m_systemDB = new DB(ConfigProperty.dbUrl, "system");
    private static final DB m_reportDB = new DB(ConfigProperty.dbReportUrl, "report");
    private static final DB m_bulkReportDB = new DB(ConfigProperty.dbBulkReportUrl, "bulkReport");
    private static final DB m_warehouseDB = new DB(ConfigProperty.dbWarehouseUrl, "warehouse");

    public final static Id BATCH_SESSION = new Id() {
        @Override
        public long getDatabaseId() {
            return 0;
        }
    };

    private final static Id BATCH_ACCOUNT = new Id() {
        @Override
        public long getDatabaseId() {
            return 7;
        }
    };

    protected boolean m_inTransaction = false;

    private boolean m_startedTrans = false;

    private boolean m_populated;

    private Id m_sessionId;

    private Id m_userId;

    private String m_principalType;

    private long m_accountType = 0;

    private long m_zone;

    private Id m_accountId;


  private String m_accountDomain = null;

    private String m_userLogin;

    private String m_userName;

    private String m_proxy = null;

    private int m_sessionTimeout = ConfigProperty.sessionTimeout;



    /**
     * Run-Time Cache for number of Read and Write Records
     */
    private DBStatsCollector m_dbStatsCollector = new DBStatsCollector(ConfigProperty.dbTransMaxUpdates);

    /**
     * Run-Time Cache of preferences like language, timezone
     */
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

    /**
     * For hosting, contains enterprise information if appicable
     */
    private ExternalAuthenticationInfo m_extAuthInfo = null;


    /**
     * Contains Host URL For To Location Of Common Authentication Filter
     */
    private String m_filterToCookie;

    /**
     * Contains Host URL For From Location Of Common Authentication Filter
     */
    private String m_filterFromCookie;

    /**
     * Contains PASSSCODE
     */
    private String m_passcodeCookie;

    // default language from config
    private String m_langDefault = ConfigProperty.lang;

    // or override language from request
    private String m_langOverride;

    private String m_callerInfo;

    private String m_ticket;

    private Map<String, Boolean> m_permissionMap;

    private Map<String, Rows> m_sessionPermMap;

    private Map<String, Rows> m_grantedPermMap;

    private boolean m_cacheFetch;

    private HashMap<String, Row> m_fetchMap;

    private LinkedList<ActionHandler> m_actionQueue;

    private boolean m_sessionFromTicketAllowed = true;

    private boolean m_hasTicket = false;

    private boolean m_reconnecting = false;

    private boolean m_autocleanup = false;

    private boolean m_allowUnlimitedUpdates = false;

    /**
     * Database instance to get the connection
     */
    private final DB m_db;

    private boolean m_useTs;

    /**
     * Database connection
     */
    private DBConnection m_connection = null;

    private DBConnection m_reportcon = null;
    private DBConnection m_bulkreportcon = null;
    private DBConnection m_warehousecon = null;


    private boolean m_allowAutoCommit = true;

    private boolean m_useReportDB = false;
    private boolean m_useBulkReportDB = false;
    private boolean m_useWarehouseDB = false;

    private Object m_contextGroup = null;

    private String m_loginCookie;

    private boolean m_replaceCookie = false;
    private boolean m_isDeleteAccount = false;
    private boolean m_isDomainNameRequired = false;
    private Id m_reqAccountId = null;
    private String m_csrfToken;
    private boolean m_isLoginRequired = true;
    private boolean m_isSWFUploadBlocked = false;

    /**
     * Constructs the context object for web calls
     *
     * @param url
     * @param cookie
     * @param host
     * @param ip
     * @param proto
     * @param method
     * @param domainOverride
     * @param lang
     * @param langOverride
     */
    public Context(String url, String cookie, String host, String ip, String proto,
                   String method, String domainOverride, String lang, boolean langOverride, Object contextGroup, String proxy, int port) {
        m_db = m_interactiveDB;
        m_callerInfo = url;
        m_cookie = cookie;
        m_ipAddress = ip;
        m_host = fixHostHeader(host);
        m_proto = proto;
        m_method = method;
        m_contextGroup = contextGroup;
        m_domainOverride = null != domainOverride && domainOverride.indexOf("://") != -1 ? domainOverride.substring(domainOverride.indexOf("://") + 3) : domainOverride;
        m_proxy = proxy;
        m_port = port;
        // An override language beats the stored user language in populate. Otherwise lang only
        // replaces the configured default.
        if (langOverride) {
            m_langOverride = lang;
        } else {
            if (lang != null)
                m_langDefault = lang;
        }
        m_useTs = true;
    }

    /**
     * Constructs context
     *
     * @param url
     * @param cookie
     */
    public Context(String url, String cookie, String ticket, String host, String proto,
                   String method, Object contextGroup, String proxy, boolean sessionFromTicketAllowed, boolean reconnecting) {
        this(url, cookie, ticket, host, proto, method, contextGroup, 0, proxy, sessionFromTicketAllowed, reconnecting);
    }

    /**
     * Constructs context
     *
     * @param url
     * @param cookie
     * @param ticket
     * @param host
     * @param proto
     * @param method
     * @param contextGroup
     * @param proxy
     * @param sessionFromTicketAllowed
     * @param reconnecting
     */
    public Context(String url, String cookie, String ticket, String host, String proto,
                   String method, Object contextGroup, int port, String proxy, boolean sessionFromTicketAllowed, boolean reconnecting) {
        m_db = m_interactiveDB;
        m_callerInfo = url;
        m_host = fixHostHeader(host);
        m_proto = proto;
        m_method = method;
        m_useTs = true;
        m_cookie = cookie;
        m_ticket = ticket;
        m_contextGroup = contextGroup;
        m_port = port;
        m_proxy = proxy;
        m_sessionFromTicketAllowed = sessionFromTicketAllowed;
        m_reconnecting = reconnecting;
        // A request carrying a ticket but no cookie is resolved right away. Failures are only
        // logged, leaving the context for later calls to populate.
        if (null != m_ticket && null == cookie)
            try {
                populate();
            } catch (Exception e) {
                logger.info("Can't populate context!", e);
            }
    }

    /**
     * Constructs context for use with Batch jobs
     *
     * @param caller
     */
    public Context(String caller) {
        m_db = m_systemDB;
        m_callerInfo = caller;
        m_sessionId = BATCH_SESSION;
        // Batch contexts are marked populated so that populate never looks up or creates a web
        // session for them. They run on the system database under BATCH_SESSION and BATCH_ACCOUNT.
        m_populated = true;
        m_useTs = true;
        m_accountId = BATCH_ACCOUNT;
        m_proto = "http://localhost:" + ConfigProperty.consolePort;
        m_prefs = new LocalizationPrefs(ConfigProperty.lang, TimeZone.getDefault());
        m_port = 0;
    }

    /**
     * Constructs context for use with Batch jobs
     *
     * @param caller
     * @param method
     * @param port
     */
    public Context(String caller, String method, int port) {
        this(caller);
        m_method = method;
        m_port = port;
    }

    /**
     * Constructs a cached batch job context
     *
     * @param caller
     * @param cacheFetch
     */
    public Context(String caller, boolean cacheFetch) {
        this(caller);
        m_cacheFetch = cacheFetch;
    }

    /**
     * Constructs context
     *
     * @param sessionCookie
     * @param sessionTimeout
     */
    protected Context(String sessionCookie, int sessionTimeout) {
        m_db = m_interactiveDB;
        m_cookie = sessionCookie;
        m_sessionTimeout = sessionTimeout;
        m_useTs = true;
    }

    public static String fixHostHeader(String host) {
        String localHostDomain;
        if (null != host) {
            // A port is removed only when it is in the ignored list. For example, with 443 listed,
            // "host.example:443" becomes "host.example".
            for (int port : ConfigProperty.httpHostHeaderIgnoredPorts) {
                if (host.endsWith(":" + port)) {
                    host = host.split(":")[0];
                    break;
                }
            }

            if (ConfigProperty.enforceAllowedHostHeaderlist) {
                //Validate Allowed Host
                String localDomain = null;
                try {
                    if (AccountManager.isEnterprise()) {
                        localDomain = AccountManager.getEnterpriseAccountDomain().toLowerCase();
                    } else {
                        localDomain = ConfigProperty.domainCookie;
                    }
                } catch (Exception ex) {
                    logger.info("Account domain not initialized or unavailable");
                }
                boolean allowedHost = false;
                for (String domain : ConfigProperty.allowedHostsList) {
                    // The host is lower-cased but the list entries are not, so entries must be
                    // lower case to match. A match is a suffix match on the whole host.
                    if (host.toLowerCase().endsWith(domain)) {
                        allowedHost = true;
                        break;
                    }
                }
                if (!allowedHost) {
                    logger.info("Resetting invalid host header!!!!!");
                    // A rejected host is replaced by the enterprise account domain, or by the
                    // cookie domain when not enterprise. If that lookup failed, the host becomes
                    // null.
                    host = localDomain;
                }
                localHostDomain = host;
            } else {
                localHostDomain = host;
            }
        } else {
            localHostDomain = host;
        }
        return localHostDomain;
    }

    /**
     * Starts a transaction
     *
     * @throws Exception
     */
    public void beginTrans() throws Exception {
        // Transactions do not nest; a second beginTrans before commit or fail throws.
        if (m_inTransaction) throw new Exception("beginTrans: previous transaction not closed");
        // populate runs before m_inTransaction is set, so any session lookup, creation or
        // extension it performs goes through the connection without starting this transaction.
        populate();
        m_inTransaction = true;
        m_dbStatsCollector.beginTransaction();
        m_dbStatsCollector.setAllowUnlimitedUpdates(m_allowUnlimitedUpdates);
    }

    /**
     * Commits a transaction
     *
     * @throws Exception
     */
    public void commitTrans() throws Exception {
        if (!m_inTransaction) throw new Exception("commitTrans: not in a transaction");
        if (m_startedTrans) getConnection(true).commit();
        m_inTransaction = false;
        m_startedTrans = false;
        if (ConfigProperty.dbLogTransUpdateCount) {
            logger.info("####Context Transaction Row Insert/Update Count = " + m_dbStatsCollector.getRowUpdateCount());
        }
        m_dbStatsCollector.endTransaction();
    }

    /**
     * Rolls back current transaction
     *
     * @throws Exception
     */
    public void failTrans() throws Exception {
        // Unlike commitTrans, this tolerates being called with no open transaction, so it can be
        // used on error paths and from close.
        if (!m_inTransaction) logger.warn("Transaction has already been closed");
        if (m_startedTrans) {
            getConnection(true).rollback();
            logger.warn("Transaction rollback");
        }
        m_inTransaction = false;
        m_startedTrans = false;
        m_dbStatsCollector.endTransaction();
    }

    /**
     * Closes the connection
     *
     * @throws Exception
     */
    public void close() throws Exception {
        if (null != m_connection) {
            // An open transaction is rolled back before the connection goes back to the pool.
            // Autocommit is switched off on the pooled connection as it is returned.
            if (m_inTransaction) failTrans();
            m_connection.setAllowAutoCommit(false);
            m_db.returnConnection(m_connection);
            m_connection = null;
        }
        if (null != m_reportcon) {
            m_reportDB.returnConnection(m_reportcon);
            m_reportcon = null;
        }
        if (null != m_bulkreportcon) {
            m_bulkReportDB.returnConnection(m_bulkreportcon);
            m_bulkreportcon = null;
        }
        if (null != m_warehousecon) {
            m_warehouseDB.returnConnection(m_warehousecon);
            m_warehousecon = null;
        }
    }

    protected void finalize() throws Throwable {
        try {
            // This is a fallback for contexts that were never closed. Errors are only logged at
            // debug level.
            close();
        } catch (Exception e) {
            logger.debug("Context.finalize can't close connection", e);
        }
        super.finalize();
    }

    /**
     * Run queued actions
     *
     * @throws Exception
     */
    public void runQueuedActions() throws Exception {
        if (null != m_actionQueue) {
            while (m_actionQueue.size() > 0) m_actionQueue.removeFirst().run(this);
        }
    }

    /**
     * Runs a script file
     *
     * @param file
     * @throws Exception
     */
    public void runScript(String file, Row map) throws Exception {
        // The same primary connection is passed for both connection arguments.
        DB.getUtilityQueries().runScript(
                getConnection(true),
                getConnection(true),
                new LineNumberReader(new FileReader(file)),
                map
        );
    }

    /**
     * Runs a script
     *
     * @param sql
     * @param map
     * @param file
     * @throws Exception
     */
    public void runScript(String sql, Row map, boolean file) throws Exception {
        if (file) {
            this.runScript(sql, map);
        } else {
            DB.getUtilityQueries().runScript(
                    getConnection(true),
                    getConnection(true),
                    new LineNumberReader(new StringReader(sql)),
                    map
            );
        }
    }

    protected void queue(ActionHandler action) {
        if (null == m_actionQueue) m_actionQueue = new LinkedList<>();
        m_actionQueue.addLast(action);
    }

    /**
     * get the current date
     *
     * @return Date
     * @throws Exception
     */
    public Date getDate() throws Exception {
        // The time comes from the primary connection, so inside beginTrans this call also starts
        // the transaction.
        return getConnection(true).currentTimestamp;
    }

    /**
     * generate the next id
     *
     * @return Id
     * @throws Exception
     */
    public Id getNextId() throws java.lang.Exception {
        return CoreDAL.getNextId();
    }

    /**
     * Gets the account id
     *
     * @return Id
     * @throws Exception
     */
    public Id getAccount() throws Exception {
        populate();
        if (null == m_accountId) throw new StatusException.NoAccess.NoLogin();
        return m_accountId;
    }

    /**
     * An account set here before populate takes precedence over the URL and session values.
     */
    protected void setAccount(Id account) throws java.lang.Exception {
        m_accountId = account;
    }

    // variableName = REQ_ACCOUNT_ID
    // adminAppCritical = true
    // description This method provide local reference to account, if populated
    // i.e. doing hosting usage calls but not interfering in multi tenant part

    public Id getReqAccount() throws java.lang.Exception {
        // The request-local account, when set, is used only by callers of this method; getAccount
        // keeps returning the context account.
        if (m_reqAccountId != null) return m_reqAccountId;
        else return getAccount();
    }

    public void setReqAccount(Id account) throws java.lang.Exception {
        m_reqAccountId = account;
    }

    /**
     * Gets the protocol
     *
     * @return String
     */
    public String getProto() {
        return m_proto;
    }

    /**
     * Gets the host
     *
     * @return String
     */
    public String getHost() {
        return m_host;
    }

    /**
     * Gets the port
     *
     * @return int
     */
    public int getPort() {
        return m_port;
    }

    /**
     * Denies access unless the request was addressed to localhost from a loopback address
     *
     * @throws StatusException.NoAccess.Denied
     */
    public void checkLocalRequest() throws Exception {
        String host = getHost();
        String ip = m_ipAddress;
        boolean isLocal = false;
        if (host != null && ip != null) {
            // A port on the Host header is removed first, so "localhost:8080" is accepted. The
            // address must be IPv4 loopback (127.x) or IPv6 loopback, in short or full form.
            if (host.indexOf(":") >= 0) host = host.substring(0, host.indexOf(":"));
            isLocal = host.equalsIgnoreCase("localhost")
                    && (ip.startsWith("127.") || ip.equals("::1") || ip.equals("0:0:0:0:0:0:0:1"));
        }
        if (!isLocal) throw new StatusException.NoAccess.Denied();
    }


    /**
     * Returns true if logged in
     *
     * @param throwException boolean
     * @return boolean
     */
    public boolean isLoggedIn(boolean throwException) throws Exception {
        boolean result = false;
        try {
            result = isLoggedIn();
        } catch (InvalidDomain ex) {
            if (throwException) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Returns true if logged in.
     *
     * @return boolean
     */
    public boolean isLoggedIn() throws Exception {
        populate();
        boolean loggedIn = (null != m_userId);
        if (loggedIn && ConfigProperty.isDomainRestrictedLoginSessions && !AccountManager.isEnterprise()) {
            // Compare the host to the domain-name of the account rather than the ID.
            // The reason for this is that a client can change the account ID, however
            // the server cannot change the response of AccountManager.getEnterpriseAccountDomain.
            String host = getHost();

            // determine if the user is authenticated on a trusted domain
            Boolean isLocalDomain = isConsolePort() ? Boolean.TRUE : (host.equalsIgnoreCase(ConfigProperty.hostName) || host.equalsIgnoreCase(ConfigProperty.adminHost));

            // determine if this is a recognized enterprise host name
            boolean isAccountDomain = host.equalsIgnoreCase(m_accountDomain);

            // valid domains are those counting as local domains or accounts domains
            loggedIn = (isAccountDomain || isLocalDomain);

            // When this is running as a non-enterprise domain, then
            // a valid login requires that the request is directed at a trusted domain
            // as determined by isLocalDomain.  Everything else throws an NoAccess exception.
            if (!loggedIn) {
                String message_pattern = "InvalidDomain error while accessing host=%s admin-host=%s host-name=%s account-domain=%s";
                String message = String.format(message_pattern, host, ConfigProperty.adminHost, ConfigProperty.hostName, m_accountDomain);
                logger.warn(message);
                throw new InvalidDomain();
            }
        }

        return loggedIn;
    }

    /**
     * @param - accountId - Id
     * @return boolean
     */
    public boolean checkCrossDomainSession(Id accountId) {
        boolean result = true;
        Row sessionRow = null;

        try {
            sessionRow = CoreDAL.getSessionByCookie(this, this.getCookie());
            Long scoTranscriptAccountIdValue = sessionRow.getLongObject("sco-account-id");
            Long accountIdValue = accountId.getDatabaseId();

            // The session is treated as cross-domain only when it records a different account id.
            // No session row, or a null sco-account-id, counts as allowed, while any other failure
            // counts as denied.
            result = scoTranscriptAccountIdValue == null || accountIdValue.equals(scoTranscriptAccountIdValue);
        } catch (NoData exNoData) {
            result = true;
        } catch (Exception ex) {
            logger.warn("Attempt for cross domain session access", ex);
            result = false;
        }

        return result;
    }

    public boolean isCacheable() {
        // Every method other than GET counts as cacheable, including a null method.
        return !"GET".equals(m_method);
    }

    /**
     * Gets the user id
     *
     * @return Id
     * @throws StatusException.NoAccess.NoLogin
     */
    public Id getUser() throws Exception {
        if (isLoggedIn()) return m_userId;
        throw new StatusException.NoAccess.NoLogin();
    }

    public String getUserLogin() {
        return m_userLogin;
    }


    /**
     * Gets the proxy
     *
     * @return String
     */
    public String getProxy() {
        return m_proxy;
    }

    /**
     * Gets the user type
     *
     * @return String
     * @throws Exception
     */
    public String getUserType() throws Exception {
        populate();
        return m_principalType;
    }

    /**
     * Gets the Account Type
     *
     * @return long
     * @throws Exception
     */
    public long getAccountType() throws Exception {
        populate();
        return m_accountType;
    }

    /**
     * Gets the Account Domain
     *
     * @return String
     * @throws Exception
     */
    public String getAccountDomain() throws Exception {
        populate();
        return m_accountDomain;
    }

    /**
     * Gets the Account Domain
     *
     * @return String
     * @throws Exception
     */
    public String getAccountDomain(Id accountID) throws Exception {
        return CoreDAL.getAccountDomain(this, accountID);
    }

    /**
     * Gets the Account Name associated with an account-id
     *
     * @return String
     * @throws Exception;
     */
    public String getAccountName(Id accountID) throws Exception {
        return CoreDAL.getAccountName(this, accountID);
    }

    /**
     * Gets the session id
     *
     * @return Id
     * @throws Exception
     */
    public Id getSession() throws Exception {
        populate();
        return m_sessionId;
    }

    /**
     * Gets language
     *
     * @return String
     * @throws Exception
     */
    public String getLanguage() throws Exception {
        populate();
        if (m_prefs.getLanguage() == null) return null;
        return m_prefs.getLanguage();
    }

    /**
     * Gets timezone id
     *
     * @return Id
     * @throws Exception
     */
    public Id getTimeZoneId() throws Exception {
        populate();
        return m_prefs.getTimezoneId();
    }


    /**
     * Gets the zone id
     *
     * @return long
     * @throws Exception
     */
    public long getZone() throws Exception {
        populate();
        return m_zone;
    }

    /**
     * Gets the cookie
     *
     * @return String
     */
    public String getCookie() {
        return m_cookie;
    }

    /**
     * Gets the session time
     *
     * @return int
     */
    public int getSessionTimeout() {
        int sessionTimeout;
        try {
            // The account value is in minutes and the result is in seconds. 0, an out-of-range
            // value or a lookup failure falls back to m_sessionTimeout. m_accountId is read
            // without populate.
            sessionTimeout = getAccountWebSession(m_accountId) * 60;
            if (sessionTimeout == 0) {
                sessionTimeout = m_sessionTimeout;
            }
        } catch (Exception e) {
            sessionTimeout = m_sessionTimeout;
        }

        return sessionTimeout;
    }

    /**
     * Checks if a user is IDP authenticated or not
     *
     * @return boolean
     */
    public boolean isIDPAuthenticated() {
        boolean ret = false;
        try {
            ret = CoreDAL.isIDPAuthenticated(this, this.m_userId);
        } catch (Exception e) {
            //Not needed
        }
        return ret;
    }

    /**
     * Passcode cookie
     *
     * @return String passcode cookie
     */

    public String getPasscodeCookie() {
        return m_passcodeCookie;
    }

    /**
     * Sets the passcode cookie
     */
    public void setPasscodeCookie(String passcodeCookie) {
        m_passcodeCookie = passcodeCookie;
    }


    /**
     * Cookie Containing Host URL For From Location of Common Authentication Filter
     *
     * @return String "from" cookie
     */

    public String getFilterFromCookie() {
        return m_filterFromCookie;
    }

    /**
     * Sets Cookie Containing Host URL For From Location of Common Authentication Filter
     */
    public void setFilterFromCookie(String fromCookie) {
        m_filterFromCookie = fromCookie;
    }

    /**
     * Cookie Containing Host URL For To Location of Common Authentication Filter
     *
     * @return String "to" cookie
     */

    public String getFilterToCookie() {
        return m_filterToCookie;
    }

    /**
     * Sets Cookie Containing Host URL For To Location of Common Authentication Filter
     */
    public void setFilterToCookie(String toCookie) {
        m_filterToCookie = toCookie;
    }

    /**
     * Get Session Based On Ticket
     */
    public void checkUserTicket() throws java.lang.Exception {
        // The reconnect period is nonzero only for reconnecting clients, so that only they may use
        // a ticket past its normal window.
        int reconnectPeriod = m_reconnecting ? ConfigProperty.ticketReconnectTime : 0;
        boolean hasTicket = null != m_ticket && m_ticket.length() > 0;
        if (hasTicket)
            if (ConfigProperty.allowSessionFromTicket) {
                // When session-from-ticket is allowed, the "no-ticket" marker counts as a ticket
                // only when there is no cookie. Any other non-empty ticket is always resolved to
                // its session cookie.
                if ("no-ticket".equalsIgnoreCase(m_ticket))
                    hasTicket = null == m_cookie;
                if (hasTicket) {
                    Row ticket = CoreDAL.getSessionByTicket(this, m_ticket, reconnectPeriod);
                    m_cookie = ticket.getString("session-cookie");
                }
            } else {
                // When session-from-ticket is disallowed, a ticket alone resolves its session only
                // when no cookie was sent. With a cookie, a real ticket must match that cookie
                // through the strict lookup. "no-ticket" with a cookie leaves hasTicket false.
                hasTicket = null == m_cookie;
                if (hasTicket) {
                    Row ticket = CoreDAL.getSessionByTicket(this, m_ticket, reconnectPeriod);
                    m_cookie = ticket.getString("session-cookie");
                } else if (!"no-ticket".equalsIgnoreCase(m_ticket)) {
                    Row ticket = CoreDAL.getStrictSessionByTicket(this, m_ticket, m_cookie, reconnectPeriod);
                    m_cookie = ticket.getString("session-cookie");
                    hasTicket = true;
                }
            }
        m_hasTicket = hasTicket;
    }

    public boolean hasUserTicket() {
        return m_hasTicket;
    }

    /**
     * Overrides ticket from request
     *
     * @param ticket
     */
    protected void setTicket(String ticket) {
        m_ticket = ticket;
    }

    /**
     * Cookie Hosted Cookie
     *
     * @return String HostedCookie
     */

    public String getLoginCookie() {
        return m_loginCookie;
    }

    /**
     * Sets Cookie Hosted Cookie
     */
    public void setLoginCookie(String loginCookie) {
        m_loginCookie = loginCookie;
    }


    public String getCallerName() {
        return m_callerInfo;
    }

    public boolean getIsAutoCleanup() {
        return m_autocleanup;
    }

    public void setIsAutoCleanup(boolean autocleanup) {
        m_autocleanup = autocleanup;
    }

    public boolean getAllowUnlimitedUpdates() {
        return m_allowUnlimitedUpdates;
    }

    public void setAllowUnlimitedUpdates(boolean allowUnlimitedUpdates) {
        m_allowUnlimitedUpdates = allowUnlimitedUpdates;
    }

    /**
     * update session expiration date if the sessionTimeout value is within reasonable values
     *
     * @throws Exception
     */
    public void updateSessionExpirationDate(final int sessionTimeout) throws Exception {
        try {
            // The bounds are in minutes, multiplied by 60 to compare with sessionTimeout in
            // seconds. An out-of-range value is only logged and does not throw.
            if (sessionTimeout >= (ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES * 60) &&
                    sessionTimeout <= (ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES * 60)) {
                CoreDAL.extendSessionExpirationDate(this, getConnection(true), m_sessionId, sessionTimeout);
            } else {
                logger.info("Context.updateSessionExpirationDate(), invalid range, cannot update the session exipiration date to: " + sessionTimeout + " secs");
            }
        } catch (NoData e) {
            logger.info("Context.updateSessionExpirationDate(), cannot update the session exipiration date to: " + sessionTimeout + " secs");
            throw e;
        }
    }

    /**
     * Gets the user session
     *
     * @return Row
     */
    private Row getUserSession() throws Exception {
        Row session = null;
        checkUserTicket();

        // This NoData reaches populate, which returns with the context anonymous and no session
        // created.
        if (ConfigProperty.limitedXMLAPISessionCreation && m_cookie == null) {
            /* At hosted instances we skip creation of session if cookie is null.    Please note
             * this will lead to failure if hosted request comes for user who is not
             * in DB.
             */
            throw new NoData();
        }
        try {
            session = CoreDAL.getUserSession(this, getConnection(true), m_cookie, (null != m_domainOverride ? m_domainOverride : m_host), this.hasUserTicket());
            // is-mobile: 1 = mobile session, 2 = Connect app session
            m_isConnectApp = session.isNull("is-mobile") ? false : session.getLong("is-mobile") == 2L;

            /**
             *
             * Check if the session From Client has the same IP address as the session from the Application server,
             * in order to avoid possible session hijacking. If thast's not true it's raised a NoData Exception.
             */


            if (ConfigProperty.enableSessionHijackValidation && m_ipAddress != null) {
                //The IP from the session could an ip with a port as the following:
                // 192.168.2.x:38192
                String expectedIp = session.getString("ip-address");
                if (expectedIp.contains(":")) {
                    expectedIp = expectedIp.substring(0, expectedIp.indexOf(":"));
                }
                //The IP from the request could an ip with a port as the following:
                // 192.168.2.x:38192
                String currentIp = m_ipAddress;
                if (currentIp.contains(":")) {
                    currentIp = currentIp.substring(0, currentIp.indexOf(":"));
                }

                if (!expectedIp.equals(currentIp)) {
                    logger.warn("Request came from ip: " + currentIp + ", but was expected from: " + expectedIp);
                    // This NoData is caught by the catch block of this same try, so an address
                    // mismatch does not reject the request: it falls through to createUserSession
                    // and the request gets a new session under the same cookie.
                    throw new NoData();
                } else {
                    logger.debug("Checking ip finished successfully.");
                }
            }

            long timeLeft = 0;
            try {
                // If time-left is missing or not a number, timeLeft stays 0, which falls below the
                // threshold and forces an extension.
                timeLeft = Long.parseLong(session.getString("time-left"));
            } catch (Exception ex) {
                //Ignore
            }

            //extend session expiration date if needed, i.e. once more than 5% of the timeout has elapsed
            //If session is generated by ticket, then session validity time is same as ticket validity time
            //and ticket  validity extends only when  user is logged in.
            if ((!this.hasUserTicket()) && !isStatefulCookie()) {
                // A valid per-user timeout extends the session on every request, without the 5%
                // window check.
                int userSessionTimeout = getUserWebSession(session);
                if (userSessionTimeout > 0) {
                    userSessionTimeout *= 60;
                    CoreDAL.extendSessionExpirationDate(this, getConnection(true), session.getId("session-id"), userSessionTimeout);
                } else {
                    int accSessionTimeout = getAccountWebSession(session.getId("account-id"));
                    if (accSessionTimeout != 0) {
                        accSessionTimeout *= 60;
                        // The expiry is pushed out only when more than 5% of the timeout has
                        // elapsed, or when time-left is above the timeout. For example, 30 minutes
                        // gives 1800 seconds and a window of 90, so the expiry is extended when
                        // time-left is below 1710 or above 1800. A timeout under 20 seconds gives
                        // a window of 0, which extends on every request.
                        int window = accSessionTimeout / 20;
                        if (window == 0 || timeLeft < (accSessionTimeout - window) || timeLeft > accSessionTimeout) {
                            CoreDAL.extendSessionExpirationDate(this, getConnection(true), session.getId("session-id"), accSessionTimeout);
                        }
                    } else {
                        // m_sessionTimeout is compared with time-left directly, so it is used in
                        // seconds here, while account and user values are minutes multiplied by
                        // 60.
                        int sessionTimeout = m_sessionTimeout;
                        if (isConnectAppUser(m_userAgent) || detectMobileUser(m_userAgent)) {
                            sessionTimeout = ConfigProperty.connectAppSessionTimeout;
                        }
                        int window = sessionTimeout / 20;
                        if (window == 0 || timeLeft < (sessionTimeout - window) || timeLeft > sessionTimeout) {
                            CoreDAL.extendSessionExpirationDate(this, getConnection(true), session.getId("session-id"), sessionTimeout);
                        }
                    }
                }
            }

        } catch (NoData e) {
            //  Stateful cookies use the WebDAV session timeout, Connect app and mobile
            //  clients use the Connect app session timeout, everything else the default
            int sessionTimeout = m_sessionTimeout;
            // A stateful cookie takes priority over the app and mobile checks when the timeout of
            // a new session is chosen.
            if (isStatefulCookie())
                sessionTimeout = ConfigProperty.webDAVSessionTimeout;
            else if (isConnectAppUser(m_userAgent) || detectMobileUser(m_userAgent))
                sessionTimeout = ConfigProperty.connectAppSessionTimeout;

            //creates a user session
            boolean isMobile = detectMobileUser(m_userAgent);
            // device type: 1 = mobile, 2 = Connect app, 0 = other
            int deviceType = isMobile ? 1 : (isConnectAppUser(m_userAgent) ? 2 : 0);

            session = CoreDAL.createUserSession(this, getConnection(true), m_cookie,
                    m_ipAddress, (null != m_domainOverride ? m_domainOverride : m_host),
                    sessionTimeout, deviceType);

            if (isMobile) {
                trackMobileSession(session.getId(Session.ID));
            } else {
                /* Strip child information from user agent for desktop clients if track flag is on.
                   Sample user Agent for desktop client is as follows.
                       Mac OS X 10.9.5; FlashPlayer 15,0,0,189; UA-Adobe-AIR AppVersion:1.0; UA-Updater:1.0
            */
                if (ConfigProperty.trackDesktopClientUserAgent && m_userAgent != null) {
                    // For desktop clients, everything from the first "; ua-" onward is dropped
                    // before the user agent is stored.
                    int subIndex = m_userAgent.indexOf("; ua-");
                    if (subIndex >= 0) {
                        m_userAgent = m_userAgent.substring(0, subIndex);
                    }
                }
            }
        }
        return session;
    }

    private static boolean detectMobileUser(final String userAgent) {
        return userAgent != null && userAgent.startsWith(CONNECT_MOBILE_USER_AGENT_PREFIX);
    }

    private boolean isConnectAppUser(final String userAgent) {
        return m_isConnectApp || (userAgent != null && userAgent.contains(CONNECT_APP_USER_AGENT_PREFIX));
    }

    private void trackMobileSession(final Id sessionId) {
        // The precondition is that m_userAgent starts with CONNECT_MOBILE_USER_AGENT_PREFIX; both
        // callers check this with detectMobileUser first. The trailing character, expected to be
        // ")", is then dropped. For example, "ConnectMobile (iOS;arm64;Phone;AIR;Version:
        // 2.1;Type:phone;English (United States))" becomes seven ';' fields.
        String userAgent = m_userAgent.substring(CONNECT_MOBILE_USER_AGENT_PREFIX.length());
        if (userAgent.length() > 1) {
            userAgent = userAgent.substring(0, userAgent.length() - 1);
        }
        final String[] clientInfo = userAgent.split(";");
        // 0-mobileOs;1-cpuType;2-deviceName;3-runTime;Version: x.y;Type:phone;English (United States)
        if (clientInfo.length == CONNECT_MOBILE_USER_AGENT_LENGTH) {
            try {
                UserSessionMobileClient mobileClient = new UserSessionMobileClient(sessionId);
                mobileClient.set(UserSessionMobileClient.MOBILE_OS, clientInfo[0].trim());
                mobileClient.set(UserSessionMobileClient.CPU_TYPE, clientInfo[1].trim());
                mobileClient.set(UserSessionMobileClient.DEVICE_NAME, clientInfo[2].trim());
                mobileClient.set(UserSessionMobileClient.RUN_TIME, clientInfo[3].trim());
                // Fields 4 and 5 keep only the text after the first ':', so "Version: 2.1" stores
                // "2.1". A field without ':' throws ArrayIndexOutOfBoundsException, which the
                // catch below logs.
                mobileClient.set(UserSessionMobileClient.CLIENT_VERSION, clientInfo[4].split(":")[1].trim());
                mobileClient.set(UserSessionMobileClient.DEVICE_TYPE, clientInfo[5].split(":")[1].trim());
                mobileClient.set(UserSessionMobileClient.LANGUAGE, clientInfo[6].trim());
                update(mobileClient);
            } catch (Exception ex) {
                logger.warn("Exception caught in Context.trackMobileSession, e=" + ex + ", userAgent=" + m_userAgent +
                        ", parsed userAgent=" + TextUtil.arrayToString(clientInfo));
            }
        } else {
            logger.warn("Context.trackMobileSession(), failed check for length:" + clientInfo.length + ", user agent=" + m_userAgent +
                    ", parsed userAgent=" + TextUtil.arrayToString(clientInfo));
        }
    }

    public void checkMobileSession() throws Exception {
        // A session first created without the mobile user agent is switched to mobile once, when
        // that agent shows up later on the same session.
        if (!m_isMobile && detectMobileUser(m_userAgent)) {
            logger.debug("Context.checkMobileSession(), resetting session to mobile: ");
            m_isMobile = true;
            CoreDAL.updateSessionMobileStatus(this, m_sessionId, m_isMobile);
            trackMobileSession(m_sessionId);
        }
    }

    private int getAccountWebSession(Id accId) throws Exception {

        int accSessionTimeout = 0;

        try {
            if (accId != null) {

                if ((isConnectAppUser(m_userAgent) || detectMobileUser(m_userAgent))) {
                    accSessionTimeout = (int) CoreDAL.getConnectAppSessionTimeoutByAccount(this, accId);

                    // An out-of-range account value returns 0, which callers read as "use the
                    // global timeout"; a null id or NoData also returns 0.
                    if ((accSessionTimeout < ConfigProperty.MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES) || (accSessionTimeout > ConfigProperty.MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES)) {
                        logger.info("Context.getAccountWebSession(), invalid range for the account web session timeout, using global session time out");
                        accSessionTimeout = 0;
                    }
                } else {
                    accSessionTimeout = (int) CoreDAL.getWebSessionTimeoutByAccount(this, accId);

                    if ((accSessionTimeout < ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES) || (accSessionTimeout > ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES)) {
                        logger.info("Context.getAccountWebSession(), invalid range for the account web session timeout, using global session time out");
                        accSessionTimeout = 0;
                    }
                }
            }

        } catch (NoData nd) {
            if (logger.isDebugEnabled())
                logger.debug("Context.getAccountWebSession(Row), web-session-timeout-minutes not found or available for account id: " + accId.getDatabaseId());
        }

        return accSessionTimeout;
    }

    private int getUserWebSession(Row session) throws Exception {

        int userSessionTimeout = 0;

        try {
            if (session.getId("user-id") != null) {

                if ((isConnectAppUser(m_userAgent) || detectMobileUser(m_userAgent))) {
                    userSessionTimeout = (int) CoreDAL.getConnectAppSessionTimeoutByAccount(this, session.getId("user-id"));

                    if ((userSessionTimeout < ConfigProperty.MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES) || (userSessionTimeout > ConfigProperty.MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES)) {
                        logger.info("getUserWebSession(), invalid range for the user web session timeout");
                        userSessionTimeout = 0;
                    }
                } else {
                    userSessionTimeout = (int) CoreDAL.getWebSessionTimeoutByAccount(this, session.getId("user-id"));

                    if ((userSessionTimeout < ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES) || (userSessionTimeout > ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES)) {
                        logger.info("getUserWebSession(), invalid range for the user web session timeout");
                        userSessionTimeout = 0;
                    }
                }
            }

        } catch (NoData nd) {
            userSessionTimeout = 0;
        }

        return userSessionTimeout;
    }

    private void populate() throws Exception {
        if (!m_populated) {
            // The flag is set before the session lookup so that code reached from getUserSession
            // can call populate again without starting the lookup a second time. A NoData or
            // TicketExpired leaves the context anonymous, with user, session and account unset.
            // Any other exception propagates, and later calls do not retry until invalidateContext
            // clears the flag.
            m_populated = true;
            clearPermissionCache();
            Row rs = null;
            try {
                rs = getUserSession();
            } catch (NoData nde) {
                return;
            } catch (StatusException.NoAccess.TicketExpired tee) {
                return;
            }
            m_sessionId = rs.getId("session-id");
            m_userId = rs.getId("user-id");
            m_principalType = rs.getString("type");
            m_ipAddress = rs.getString("ip-address");
            m_isMobile = rs.isNull("is-mobile") ? false : rs.getLong("is-mobile") == 1L;
            m_isConnectApp = rs.isNull("is-mobile") ? false : rs.getLong("is-mobile") == 2L;
            if (!rs.isNull("account-type")) m_accountType = rs.getLong("account-type");
            if (!rs.isNull("domain-name")) m_accountDomain = rs.getString("domain-name");
            if (!rs.isNull("zone-id")) m_zone = rs.getId("zone-id").getDatabaseId();
            else m_zone = ConfigProperty.getZone(getHost());
            if (null == m_accountId && null != m_callerInfo && m_callerInfo.startsWith("/_a")) {
                // An account id embedded in the URL wins over the session row. For example,
                // "/_a123/path" gives "123". When there is no second slash, indexOf returns -1 and
                // substring throws StringIndexOutOfBoundsException.
                String accountStr = m_callerInfo.substring(3, m_callerInfo.indexOf('/', 1));
                if (accountStr.length() > 0) m_accountId = Row.emptyRow().set("id", accountStr).getId("id");
            }

            // try ACCOUNT-ID first, and only use tree-account id on failure

            if (null == m_accountId) m_accountId = rs.getId("account-id");
            if (null == m_accountId) m_accountId = rs.getId("tree-account-id");

            // A request override beats the language stored for the user, which in turn beats the
            // configured default.
            String lang = (m_langOverride == null) ? m_langDefault : m_langOverride;

            // default timezone in case it's not in database
            TimeZone timezone = LocalizationPrefs.DEFAULT_TIME_ZONE;
            Id timezoneId = null;

            if (m_langOverride == null && !rs.isNull("lang")) {
                lang = rs.getString("lang");
            }
            if (!rs.isNull("java-id")) {
                timezone = TimeZone.getTimeZone(rs.getString("java-id"));
            }
            if (!rs.isNull("time-zone-id")) {
                timezoneId = rs.getId("time-zone-id");
            }

            // Without a stored time zone id, the preferences carry only the language and the Java
            // time zone.
            m_prefs = (timezoneId == null) ? new LocalizationPrefs(lang, timezone) : new LocalizationPrefs(lang, timezone, timezoneId);

            m_userLogin = rs.getString("login");
            m_userName = rs.getString("name");
            // A session obtained through a ticket is not kept when tickets may not create
            // sessions. The user id stays set, but the cookie and session id are cleared.
            if (hasUserTicket() && !this.m_sessionFromTicketAllowed) {
                this.m_cookie = null;
                this.m_sessionId = null;
            }
        }
    }

    /**
     * Creates a statement
     *
     * @param sql
     * @return Statement
     * @throws Exception
     */
    public Statement prepareStatement(String sql) throws Exception {
        return getConnection(false).prepareStatement(sql, getTimezone(), null, m_useTs, null, getLanguage(), m_dbStatsCollector, null);
    }

    /**
     * Creates a statement
     *
     * @param sql
     * @param f
     * @return Statement
     * @throws Exception
     */
    public Statement prepareStatement(String sql, Filter f) throws Exception {
        return getConnection(false).prepareStatement(sql, getTimezone(), f, m_useTs, null, getLanguage(), m_dbStatsCollector, null);
    }

    /**
     * Updates rows matching a filter and inserts row
     *
     * @param info
     * @throws Exception
     */
    public void update(Row info) throws Exception {
        // CSRF Check
        if (ConfigProperty.csrfTrace &&
                !isCSRFProtectedPage() &&
                getUri() != null) {
            // todo: this may be removed later some stage if perf is impacted
            logger.warn("CSRF pages check :: Unprotected page is performing update, uri = " + this.getUri());
        }
        ((Info) info).validate(this);
        try {
            // This is an upsert: an update that reports Missing or NoData falls back to an insert.
            // Extra fields are written afterwards in both cases.
            getConnection(true).update(((Info) info).getFields(), info, getTimezone(), m_dbStatsCollector);
        } catch (StatusException.Invalid.Missing e) {
            getConnection(true).insert(((Info) info).getFields(), info, getTimezone(), m_dbStatsCollector);
        } catch (NoData e) {
            getConnection(true).insert(((Info) info).getFields(), info, getTimezone(), m_dbStatsCollector);
        }
        getConnection(true).insertOrUpdateExtra(((Info) info).getFields(),
                ((Info) info).getExtraFields(),
                info,
                getTimezone(),
                m_dbStatsCollector);
        ((Info) info).onAfterUpdate(this, false);
    }

    /**
     * Updates rows matching a filter and inserts row
     *
     * @param info
     * @throws Exception
     */
    public void insert(Row info) throws Exception {
        // CSRF Check
        if (ConfigProperty.csrfTrace &&
                !isCSRFProtectedPage() &&
                getUri() != null) {
            // todo: this may be removed later some stage if perf is impacted
            logger.warn("CSRF pages check :: Unprotected page is performing insert, uri = " + getUri());
        }
        ((Info) info).validate(this);
        getConnection(true).insert(((Info) info).getFields(), info, getTimezone(), m_dbStatsCollector);
        getConnection(true).insertOrUpdateExtra(((Info) info).getFields(),
                ((Info) info).getExtraFields(),
                info,
                getTimezone(),
                m_dbStatsCollector);
        ((Info) info).onAfterUpdate(this, false);
    }

    /**
     * Fetch row using cache
     *
     * @param info
     * @return Row
     * @throws Exception
     */
    public Row fetch(Row info) throws Exception {
        // Cached rows are never refreshed by update, insert or delete on this context; only
        // clearFetchCache empties the cache.
        if (m_cacheFetch && this.isTableCacheable(info)) {
            Row fetchResult = null;
            String key = this.getKeyFromRow(info);

            if (null != key) {
                if (null == m_fetchMap) m_fetchMap = new HashMap<>();
                fetchResult = m_fetchMap.get(key);
                if (fetchResult == null) {
                    fetchResult = this.fetchRows(info).getRow();
                    m_fetchMap.put(key, fetchResult);
                    logger.info(key + " added to cache");
                } else {
                    logger.info(key + " fetched from cache");
                }
            }

            // When no key can be built, the row is fetched directly and not cached.
            if (fetchResult == null) {
                fetchResult = this.fetchRows(info).getRow();
            }

            return fetchResult;
        } else {
            return this.fetchRows(info).getRow();
        }
    }

    private String getKeyFromRow(Row info) throws Exception {
        String keyFromRow = null;
        try {
            StringBuilder key = new StringBuilder();
            String tableName = ((Info) info).getFields().table;

            for (Iterator i = ((Info) info).getFields().fields.values().iterator(); i.hasNext(); ) {
                Field field = (Field) i.next();

                // only special fields 1, 2 and 3 make up the cache key
                if (info.contains(field.name) &&
                        (field.special == 1 || field.special == 2
                                || field.special == 3)) {
                    key.append(field.name)
                            .append(".")
                            .append(info.getString(field.name))
                            .append(".");
                }
            }

            if (key.length() != 0) {
                key = key.append(tableName);
                keyFromRow = key.toString().toUpperCase();
                logger.info("key for fetch caching: " + keyFromRow);
            }
        } catch (Exception ex) {
            logger.error("Exception thrown while getting key for fetch caching: ", ex);
        }
        return keyFromRow;
    }

    /**
     * @param info
     * @return boolean
     * @throws java.lang.Exception
     */
    private boolean isTableCacheable(Row info) throws java.lang.Exception {

        // The configured names are matched against the upper-cased table name, so they must be
        // listed in upper case. "*" makes every table cacheable.
        if (!ConfigProperty.cacheableTableNames.contains("*") &&
                !ConfigProperty.cacheableTableNames.contains(((Info) info).getFields().table.toUpperCase()))
            return false;

        return true;
    }

    /**
     * Fetches a row using the primary key for the info class and key id
     *
     * @param className
     * @param id        to fetch
     * @return Row
     * @throws Exception
     */
    public Row fetch(Class className, Long id) throws Exception {
        // The Info class needs an accessible no-argument constructor. A null id throws
        // NullPointerException on longValue.
        Info info = (Info) className.newInstance();
        String pkeyName = info.getFields().primaryKey.name;
        info.set(pkeyName, id.longValue());
        Row row = fetch(info);
        return row;
    }

    /**
     * Fetches rows matching the filter
     *
     * @param info
     * @return Rows
     * @throws Exception
     */
    public Rows fetchRows(Row info) throws Exception {
        return getConnection(false).fetch(((Info) info).getFields(), ((Info) info).getExtraFields(), info, getTimezone(), getLanguage(), m_dbStatsCollector);
    }

    /**
     * Deletes row matching the filter
     *
     * @param info
     * @return true if exactly one row was deleted
     * @throws Exception
     */
    public boolean delete(Row info) throws Exception {
        int count = deleteRows(info);
        // The rows are already deleted when TooMuchData is thrown, so undoing them depends on the
        // caller rolling back the transaction. onAfterUpdate runs only when at most one row was
        // removed.
        if (count > 1) throw new TooMuchData();
        ((Info) info).onAfterUpdate(this, true);
        return count == 1;
    }

    /**
     * Deletes rows matching the filter
     *
     * @param info
     * @return int
     * @throws Exception
     */
    public int deleteRows(Row info) throws Exception {
        // CSRF Check
        if (ConfigProperty.csrfTrace &&
                !isCSRFProtectedPage() &&
                getUri() != null) {
            // todo: this may be removed later some stage if perf is impacted
            logger.warn("CSRF pages check :: Unprotected page is performing delete, uri = " + this.getUri());
        }
        return getConnection(true).delete(((Info) info).getFields(), info, getTimezone(), m_dbStatsCollector);
    }

    /**
     * Retrieves the time zone of the current context
     *
     * @return TimeZone
     * @throws Exception
     */
    public TimeZone getTimezone() throws Exception {
        populate();
        return m_prefs.getTimezone();
    }

    /**
     * Retrieves a database connection
     *
     * @param primary true to always use the main database
     * @return DBConnection
     * @throws Exception
     */
    protected DBConnection getConnection(boolean primary) throws Exception {
        long getConnectionStartTime = System.currentTimeMillis();
        // Report, bulk report and warehouse connections serve only non-primary requests. They are
        // checked in that order, so report mode wins when several modes are set. They never begin
        // a transaction.
        if (m_useReportDB && !primary) {
            if (m_reportcon == null) m_reportcon = m_reportDB.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_reportcon.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis() - getConnectionStartTime);
            return m_reportcon;
        } else if (m_useBulkReportDB && !primary) {
            if (m_bulkreportcon == null) m_bulkreportcon = m_bulkReportDB.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_bulkreportcon.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis() - getConnectionStartTime);
            return m_bulkreportcon;
        } else if (m_useWarehouseDB && !primary) {
            if (m_warehousecon == null) m_warehousecon = m_warehouseDB.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_warehousecon.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis() - getConnectionStartTime);
            return m_warehousecon;
        } else {
            if (m_connection == null) m_connection = m_db.getConnection(m_contextGroup);
            m_dbStatsCollector.setdBConnectionInitTime(m_connection.getInitTime());
            m_dbStatsCollector.setDBConnectionTime(System.currentTimeMillis() - getConnectionStartTime);
            // Autocommit is reapplied on every call, so a change made through setAllowAutoCommit
            // also holds for a connection obtained earlier.
            m_connection.setAllowAutoCommit(m_allowAutoCommit);
            // The transaction begins lazily, on the first primary connection use after beginTrans.
            // m_startedTrans tells commitTrans and failTrans whether there is anything to commit
            // or roll back.
            if (m_inTransaction && !m_startedTrans) {
                m_connection.begin();
                m_startedTrans = true;
            }
            return m_connection;
        }
    }

    /**
     * Checks if caller and target have desired permissions
     *
     * @param permission
     * @param id
     * @throws StatusException.NoAccess.NoLogin
     * @throws StatusException.NoAccess.Denied
     */
    public void checkPermissions(long permission, Id id) throws Exception {
        boolean isReportMode = m_useReportDB;
        boolean isBulkReportMode = m_useBulkReportDB;
        boolean isWarehouseMode = m_useWarehouseDB;
        try {
            // Permission lookups always go to the interactive database. The caller's report, bulk
            // report and warehouse modes are switched off here and restored in finally, even when
            // the check throws.
            setReportMode(false);
            setBulkReportMode(false);
            setWarehouseMode(false);
            populate();
            // The comparison is by reference: only the BATCH_SESSION instance itself, set by the
            // batch constructors or setBatchSessionId, bypasses every permission check.
            if (BATCH_SESSION == m_sessionId) return;
            if (null == id) throw new StatusException.NoAccess.Denied();
            // A user acting on their own principal is allowed without a database lookup, but only
            // when every requested bit is among SEE_IN_LIST, VIEW and MODIFY_MY_INFO. For example,
            // VIEW (0x04) on oneself passes here, while VIEW|MODIFY (0x0C) goes to CoreDAL.
            if (null != m_userId && m_userId.getDatabaseId() == id.getDatabaseId() && permission == (permission & (Context.Perm.SEE_IN_LIST | Context.Perm.VIEW | Context.Perm.MODIFY_MY_INFO)))
                return;
            // The cache key joins the target id and the permission mask. For example, target 42
            // with VIEW gives "42.4". The cache lives until populate or clearPermissionCache
            // resets it.
            String key = id.getDatabaseId() + "." + permission;
            if (null == m_permissionMap) {
                m_permissionMap = new HashMap<>();
                m_sessionPermMap = new HashMap<>();
                m_grantedPermMap = new HashMap<>();
            }
            Boolean allowed = m_permissionMap.get(key);
            if (null == allowed) {
                // The session and granted maps are passed on so that CoreDAL can reuse its lookups
                // across checks until the cache is cleared.
                allowed = new Boolean(CoreDAL.checkPermissions(this, m_sessionId, m_userId, id, m_ticket, permission, m_sessionPermMap, m_grantedPermMap));
                m_permissionMap.put(key, allowed);
            }
            if (!allowed.booleanValue()) {
                // An anonymous caller gets NoLogin so that it can be prompted to log in; a
                // logged-in caller gets Denied.
                if (null == m_userId) throw new StatusException.NoAccess.NoLogin();
                else throw new StatusException.NoAccess.Denied();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            setReportMode(isReportMode);
            setBulkReportMode(isBulkReportMode);
            setWarehouseMode(isWarehouseMode);
        }
    }

    /**
     * Updates Rows indicating whether they have desired permission
     *
     * @param permission
     * @param scoList    Rows
     * @return Rows
     * @throws StatusException.NoAccess.NoLogin
     * @throws StatusException.NoAccess.Denied
     */
    public Rows checkPermissionsOnSCOList(long permission, Rows scoList) throws Exception {
        // A caller that is not logged in is rejected even before the batch shortcut, although
        // batch contexts normally have no user.
        if (!isLoggedIn()) throw new StatusException.NoAccess.NoLogin();
        if (BATCH_SESSION == m_sessionId) return scoList;
        Rows permittedScos = CoreDAL.checkPermissionsOnSCOList(this, m_sessionId, m_userId, scoList, m_ticket, permission);
        return permittedScos;
    }

    /**
     * Returns login info about the caller and target
     *
     * @param dh
     * @param name
     * @throws Exception
     */
    public void parse(DocumentHandler dh, String name) throws Exception {
        populate();
        String javaId = m_prefs.getTimezone().getID();

        Long langId = null;
        String lang = getLanguage();

        if (lang == null) {
            langId = Preferences.getLangId(ConfigProperty.lang);
        } else {
            langId = Preferences.getLangId(lang);
        }

        Id timezoneId = this.getTimeZoneId();
        EnumTimeZone timeZoneRow = new EnumTimeZone();
        timeZoneRow.set(EnumTimeZone.TIME_ZONE_ID, timezoneId);
        timeZoneRow.set(EnumTimeZone.LANG_ID, langId.longValue());

        Context ctx = null;
        Row timezoneInfo = null;

        try {
            // The time zone lookup runs in its own batch context on the system database and is
            // closed in finally, so it neither uses this context's connection nor joins its
            // transaction.
            ctx = new Context("Getting the timezone information for the time-zone-id and lang-id");
            timezoneInfo = ctx.fetch(timeZoneRow);
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }

        String timezoneName = timezoneInfo.getString(EnumTimeZone.NAME);
        String offset = TimezoneManager.getOffset(javaId);
        // The display name is prefixed with the offset returned for the Java zone id.
        timezoneName = offset + " " + timezoneName;
        dh.startElement(name, new Atts(new String[]{"locale", "time-zone-id", "time-zone-java-id", "time-zone-name"}, new String[]{lang, String.valueOf(timezoneId.getDatabaseId()), javaId, timezoneName}));

        addElement(dh, "cookie", m_cookie);
        try {
            // A failure to read the database date only omits the date element; the rest of the
            // response is still written.
            addElement(dh, "date", Row.toISO8601(getDate().getTime(), getTimezone(), true));
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        addElement(dh, "host", m_proto);
        addElement(dh, "local-host", ConfigProperty.hostName);
        addElement(dh, "admin-host", ConfigProperty.adminHost);
        addElement(dh, "url", m_callerInfo);
        addElement(dh, "version", ConfigProperty.version);
        if (ConfigProperty.tosCheck) addElement(dh, "tos-version", ConfigProperty.tosRequiredVersion);
        if (ConfigProperty.productNotification) addElement(dh, "product-notification", String.valueOf(ConfigProperty.productNotification));
        if (ConfigProperty.analyticsReport &&
                isLoggedIn() &&
                null != m_accountId &&
                !FeatureManager.isDisabled(m_accountId, AccountFeature.FEATURE_WEBAPP_ANALYTICS_REPORT)) {
            addElement(dh, "webapp-analytics-report", "true");
            addElement(dh, "analytics-server-name", ConfigProperty.analyticsServerName);
            addElement(dh, "analytics-account-name", ConfigProperty.analyticsAccountName);
            addElement(dh, "analytics-visitor-namespace", ConfigProperty.analyticsVisitorNamespace);
            addElement(dh, "analytics-non-script-url", ConfigProperty.analyticsNonScriptUrl);
            addElement(dh, "analytics-account-domain-periods", (new Integer(ConfigProperty.analyticsAccountDomainPeriods)).toString());
        }
        if (null != m_accountId) {
            AttributeList atts = new Atts(new String[]{"account-id"}, new String[]{String.valueOf(m_accountId.getDatabaseId())});
            dh.startElement("account", atts);
            dh.endElement("account");
        }
        if (null != m_userId) {
            AttributeList atts = new Atts(new String[]{"user-id", "type"}, new String[]{String.valueOf(m_userId.getDatabaseId()), m_principalType});
            dh.startElement("user", atts);
            addElement(dh, "name", m_userName);
            addElement(dh, "login", getUserLogin());
            dh.endElement("user");
        }
        if (null != m_userAgent) {
            char[] chars = m_userAgent.toCharArray();
            dh.startElement("user-agent", new AttributeListImpl());
            dh.characters(chars, 0, chars.length);
            dh.endElement("user-agent");
        }
        if (null != m_extAuthInfo) {
            AttributeList atts = new Atts(
                    new String[]{"method", "user", "valid"},
                    new String[]{m_extAuthInfo.getMethod(), m_extAuthInfo.getUser(), "" + m_extAuthInfo.getState()}
            );
            dh.startElement("external-auth", atts);
            dh.endElement("external-auth");
        }
        addElement(dh, "mobile-app-package", ConfigProperty.mobileAppPackage);
        dh.endElement(name);
    }

    /**
     * Clears the cookie
     */
    public void invalidateSession() {
        m_cookie = null;
    }

    /**
     * Invalidates the request context
     */
    public void invalidateContext() {
        m_populated = false;
    }

    /**
     * Returns whether the cookie is to be replaced
     *
     * @return boolean
     */
    public boolean getReplaceCookie() {
        return m_replaceCookie;
    }

    /**
     * Sets whether the cookie is to be replaced
     *
     * @param replaceCookie
     */
    public void setReplaceCookie(boolean replaceCookie) {
        m_replaceCookie = replaceCookie;
    }

    /**
     * Disables timestamp dates
     */
    public void useSimpleDates() {
        m_useTs = false;
    }

    /**
     * Returns true if timestamp dates are enabled
     *
     * @return boolean
     */
    public boolean isUsingSimpleDates() {
        return m_useTs;
    }

    /**
     * Retrieves a message
     *
     * @param messageId
     * @return the localized message
     * @throws Exception
     */
    public String getMessage(String messageId) throws Exception {
        return (String) LocalizedMessages.getMessage(getLanguage(), messageId);
    }

    /**
     * Get debugging info about state of the context
     *
     * @return String information
     */
    public static String debugInfo() {
        return "Active DB: " + m_interactiveDB + "\nSystem DB: " + m_systemDB + "\nReport DB: " + m_reportDB;
    }

    /**
     * Returns information about the pool specified
     *
     * @param dbName
     * @return String
     */
    public static String getConnectionPoolState(String dbName) {
        return getDB(dbName).getConnectionPoolState();
    }

    /**
     * Fills the pool specified
     *
     * @param dbName
     * @param numConnections
     * @return int
     */
    public static int fillPool(String dbName, int numConnections) {
        return getDB(dbName).fillConnectionPool(numConnections);
    }

    /**
     * Drains the pool specified
     *
     * @param dbName
     * @param numConnections
     * @return int
     */
    public static int drainPool(String dbName, int numConnections) {
        return getDB(dbName).drainConnectionPool(numConnections);
    }

    /**
     * Retrieves the db
     *
     * @param dbName
     * @return DB
     */
    public static DB getDB(String dbName) {
        DB selectedDB = m_interactiveDB;
        // A case-insensitive prefix of a pool name selects that pool, checked in the order report,
        // system, warehouse, bulkReport. For example, "rep" selects the report pool and "bulk" the
        // bulk report pool. Any other name falls back to the interactive pool, and a null name
        // throws NullPointerException.
        if ("report".toLowerCase().startsWith(dbName.toLowerCase())) {
            selectedDB = m_reportDB;
        } else if ("system".toLowerCase().startsWith(dbName.toLowerCase())) {
            selectedDB = m_systemDB;
        } else if ("warehouse".toLowerCase().startsWith(dbName.toLowerCase())) {
            selectedDB = m_warehouseDB;
        } else if ("bulkReport".toLowerCase().startsWith(dbName.toLowerCase())) {
            selectedDB = m_bulkReportDB;
        }
        return selectedDB;
    }

    /**
     * overrides the default language
     *
     * @param lang
     */
    public void setLang(String lang) {
        m_prefs.setLanguage(lang);
    }

    /**
     * overrides the default time zone
     *
     * @param timezone
     */
    public void setTimezone(TimeZone timezone) {
        m_prefs.setTimeZone(timezone);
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

    /**
     * Mobile User Agents
     */
    private static String[] mobileUserAgents = {
            "iPad", "iPhone", "iPod",
            "Android", "IEMobile", "Windows Phone"
    };
    private String m_uri;

    /**
     * Mobile user agent
     *
     * @return boolean
     */
    public boolean isMobileRequest() {
        if (m_userAgent == null) {
            return false;
        }

        for (final String curAgentStr : mobileUserAgents) {
            if (m_userAgent.contains(curAgentStr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the request came from a mobile only device. Tablet devices are excluded.
     *
     * @return
     */
    public boolean isMobileOnlyRequest() {
        return !isTabletDeviceRequest() && isMobileRequest();
    }

    public boolean isTabletDeviceRequest() {
        if (m_userAgent == null) {
            return false;
        }

        // An iPad, or Android without "Mobile" in the user agent, counts as a tablet.
        if (m_userAgent.contains("iPad") ||
                (m_userAgent.contains("Android") && !m_userAgent.contains("Mobile"))) {
            return true;
        }

        return false;
    }

    public boolean isAndroidRequest() {
        if (m_userAgent == null) {
            return false;
        }

        // requests from the Connect mobile app are not treated as Android requests
        boolean isConnectMobileAppReq = m_userAgent.indexOf(CONNECT_MOBILE_USER_AGENT_PREFIX) != -1;

        // The Connect mobile app's user agent is excluded even when it contains "Android".
        if (isConnectMobileAppReq) {
            return false;
        }

        return m_userAgent.indexOf("Android") != -1;
    }

    public void setExtAuthInfo(ExternalAuthenticationInfo info) {
        // The external authentication details are reported by parse as the external-auth element.
        m_extAuthInfo = info;
    }

    public ExternalAuthenticationInfo getExtAuthInfo() {
        return m_extAuthInfo;
    }

    /**
     * Invokes an action
     *
     * @param action
     * @param req    ActionRequest
     * @param resp   ActionResponse
     * @throws Exception
     */
    public void dispatch(String action, ActionRequest req, ActionResponse resp) throws Exception {
        ActionDispatcher.dispatch(action, this, req, resp, true);
    }

    public void dispatch(String action, ActionRequest req, ActionResponse resp, boolean throwStatusException) throws Exception {
        ActionDispatcher.dispatch(action, this, req, resp, throwStatusException);
    }

    /**
     * Lock a table row
     *
     * @param table
     * @throws Exception
     */
    public void lockTable(String table) throws Exception {
        DB.getUtilityQueries().lockTableExclusive(getConnection(true), table);
    }

    /**
     * Lock a sco table row
     *
     * @param scoId
     * @throws Exception
     */
    public void lockScoRows(Id scoId) throws Exception {
        DB.getUtilityQueries().lockRowExclusive(getConnection(true), scoId);
    }

    protected void setAllowAutoCommit(boolean b) {
        m_allowAutoCommit = b;
        // This applies to the current connection immediately and to any connection obtained later.
        if (m_connection != null) m_connection.setAllowAutoCommit(b);
    }

    protected void setReportMode(boolean mode) {
        m_useReportDB = mode;
    }

    protected void setBulkReportMode(boolean mode) {
        m_useBulkReportDB = mode;
    }

    protected void setWarehouseMode(boolean mode) {
        m_useWarehouseDB = mode;
    }

    protected boolean allowAutoCommit() {
        return m_allowAutoCommit;
    }

    public String getUserDesc() {
        StringBuilder desc = new StringBuilder();
        Map<String, String> info = new LinkedHashMap<>();

        try {
            if (isLoggedIn()) {
                desc.append(getUserLogin());
                info.put("user-id", String.valueOf(m_userId.getDatabaseId()));
            } else if (BATCH_SESSION == m_sessionId) {
                desc.append("SYSTEM");
            } else {
                desc.append("PUBLIC");
            }

            if (m_cookie != null) info.put("cookie", m_cookie);
            if (m_accountId != null) info.put("account-id", String.valueOf(m_accountId.getDatabaseId()));
            // The "no-ticket" marker is left out because it carries no ticket value.
            if (m_ticket != null && !"no-ticket".equals(m_ticket)) info.put("ticket", m_ticket);
            if (m_ipAddress != null) info.put("ip", m_ipAddress);
            if (info.size() > 0) desc.append(" " + TextUtil.mapToString(info));

            return desc.toString();
        } catch (Throwable t) {
            logger.info(t);
            return "ERROR";
        }
    }

    /**
     * Get instance of DB stats collector
     * @return
     */
    public DBStatsCollector getDBStatsCollector() {
        return m_dbStatsCollector;
    }

    /**
     * Get logical db i/o info for current transaction
     *
     * @return String
     */
    public String getDBLogicalIO() {
        return String.valueOf(m_dbStatsCollector.getReadCount()) + "/" + String.valueOf(m_dbStatsCollector.getRowCount());
    }

    /**
     * Get total no of rows updated/inserted
     *
     * @return long
     */
    public long getDBRowUpdateCount() {
        return m_dbStatsCollector.getTotalRowUpdateCount();
    }

    /**
     * Clears cached permissions
     */
    public void clearPermissionCache() {
        m_permissionMap = null;
        m_sessionPermMap = null;
        m_grantedPermMap = null;
    }

    /**
     * Clear cached fetches
     */
    public void clearFetchCache() {
        m_fetchMap = null;
    }

    /**
     * Determine if the current user is a limited administrator
     *
     * @return true/false
     */
    public boolean isLimitedAdmin() {
        try {
            if (!isLoggedIn()) return false;
            Row row = PrincipalManager.getGroupByType(this, Principal.TYPE_ADMINS_LIMITED, getAccount());
            Principal group = new Principal(row.getId(Principal.ID));
            if (!PrincipalManager.isMemberOf(this, getUser(), group))
                return false;
            try {
                checkPermissions(Context.Perm.PROMOTE_TO_ADMIN, getAccount());
                // The user is a limited admin only when they are in the limited-admins group and
                // lack PROMOTE_TO_ADMIN. Any exception from the check, not only Denied, counts as
                // lacking it.
                return false;
            } catch (Exception e) {
                return true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        }
    }

    public boolean isBama() throws Exception {

        // True only when the account type is exactly 1.
        Long typeGroup = new Long("1");

        return typeGroup.equals(getAccountType());
    }

    public boolean isConsolePort() throws Exception {
        boolean isConsolePort = m_port == ConfigProperty.consolePort;

        return isConsolePort;
    }

    /**
     * Determine if the current user is an administrator
     *
     * @return
     */
    public boolean isAdmin() {

        boolean result = false;
        try {
            if (isLoggedIn()) {
                try {
                    // Administrator means MODIFY permission on the account itself.
                    checkPermissions(Context.Perm.MODIFY, getAccount());
                    result = true;
                } catch (Exception e) {
                    result = false;
                }
            }
        } catch (Exception e) {
            String accId = "";
            try {
                accId += m_accountId.getDatabaseId();
            } catch (Exception e1) {
                accId = "-=Couldn't determine account id=-";
            }

            logger.error("Exception thrown while checking if user is an Administrator of account: " + accId, e);
        }

        return result;
    }

    /**
     * Determine if the current user is a Training Manager
     *
     * @return
     */
    public boolean isTrainingManager() {
        return isTrainingManager(true);
    }

    /**
     * Determine if the current user is a Training Manager
     *
     * @return
     */
    public boolean isTrainingManager(boolean excludeAdmins) {
        try {
            // Administrators are excluded by default. A non-member of the course admins group can
            // still qualify as a named virtual classroom manager.
            if (excludeAdmins && isAdmin()) {
                return false;
            }

            if (!isLoggedIn()) {
                return false;
            }

            Row row = PrincipalManager.getGroupByType(this, Principal.TYPE_COURSE_ADMINS, getAccount());
            Principal group = new Principal(row.getId(Principal.ID));
            if (PrincipalManager.isMemberOf(this, getUser(), group)) {
                return true;
            }
            return isNamedVirtualManager();

        } catch (NoData nde) {
            logger.error("Training Manager group is not available for this account.");
            return false;
        } catch (Exception e) {
            logger.error("Exception thrown", e);
            return false;
        }

    }

    /**
     * Determine if the current user is a Named Virtual Classroom Manager
     *
     * @return
     */
    public boolean isNamedVirtualManager() {
        try {
            if (!isLoggedIn()) {
                return false;
            }

            Row row = PrincipalManager.getGroupByType(this, Principal.TYPE_NAMED_VC_ADMINS, getAccount());
            Principal group = new Principal(row.getId(Principal.ID));
            if (!PrincipalManager.isMemberOf(this, getUser(), group)) {
                return false;
            }
            return true;

        } catch (NoData nde) {
            logger.error("Named VC Admins group is not available for this account.");
            return false;
        } catch (Exception e) {
            logger.error("Exception thrown", e);
            return false;
        }

    }

    /**
     * Determine if the current user is a Named Webinar Manager
     *
     * @return
     */
    public boolean isNamedWebinarManager() {
        try {
            if (!isLoggedIn()) {
                return false;
            }

            return PrincipalManager.isPrincipalMemberOfWebinarGroups(this, getUser(), getAccount(), null);

        } catch (NoData nde) {
            logger.error("Named Webinar Manager group is not available for this account.");
            return false;
        } catch (Exception e) {
            logger.error("Exception thrown", e);
            return false;
        }

    }

    /**
     * Determine if the current user is member of any other group.
     *
     * @return
     */

    public boolean isMemberOfAnyGroup() throws java.lang.Exception {
        Rows principalGroups = PrincipalDAL.getPrincipalGroups(this, getUser());
        int groups = principalGroups.rowCount();
        for (Iterator iterator = principalGroups.iterator(); iterator.hasNext(); ) {
            Row group = (Row) iterator.next();
            // Every user belongs to their own user principal and to the everyone group, so those
            // rows are not counted.
            if (group.getString(Principal.TYPE).equals(Principal.TYPE_USER) ||
                    group.getString(Principal.TYPE).equals(Principal.TYPE_EVERYONE))
                groups--;
        }
        return groups > 0;
    }

    /**
     * Determine if the current user is member of group by Type
     *
     * @return
     */
    public boolean isMemberOfGroup(String groupId) {
        boolean isMember = false;
        try {
            isMember = isMemberOfGroup(groupId, getAccount());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return isMember;
    }

    /**
     * Determine if the current user is member of group by Type
     *
     * @return
     */
    public boolean isMemberOfGroup(String groupId, Id accountId) {
        boolean isMember = false;
        // Like checkPermissions, this forces the interactive database for the lookup and restores
        // the modes in finally. Any error is logged and yields false.
        boolean isReportMode = m_useReportDB;
        boolean isBulkReportMode = m_useBulkReportDB;
        boolean isWarehouseMode = m_useWarehouseDB;
        try {
            setReportMode(false);
            setBulkReportMode(false);
            setWarehouseMode(false);
            if (!isLoggedIn()) return false;
            Row row = PrincipalManager.getGroupByType(this, groupId, accountId);
            Principal group = new Principal(row.getId(Principal.ID));
            // is NOT member of group then return false
            if (!PrincipalManager.isMemberOf(this, getUser(), group))
                return false;
            else {
                isMember = true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            setReportMode(isReportMode);
            setBulkReportMode(isBulkReportMode);
            setWarehouseMode(isWarehouseMode);
        }
        return isMember;
    }

    public boolean isAnonymous() throws java.lang.Exception {
        try {
            Row session = fetch(new Session(m_sessionId));
            // A session with neither a user nor a name is anonymous, and so is one that no longer
            // exists.
            if ((session.getId(Session.USER_ID) != null) || (session.getString(Session.NAME) != null)) {
                return false;
            }
        } catch (StatusException.NoData ex) {
            return true;
        }
        return true;
    }

    /**
     * Sets the Session to BATCH_SESSION
     */
    public void setBatchSessionId() throws java.lang.Exception {
        // populate runs first so that a later populate cannot overwrite the batch session id.
        populate();
        m_sessionId = this.BATCH_SESSION;
    }


    public boolean isStatefulCookie() {
        boolean isStateful = false;
        if (m_cookie != null && m_cookie.length() > 0)
            isStateful = m_cookie.startsWith("state");
        return isStateful;
    }

    public String getCsrfToken() {
        return m_csrfToken;

    }

    public void setCsrfToken(String m_csrfToken) {
        this.m_csrfToken = m_csrfToken;
    }


    /**
     * Determine if the current user is a Seminar Administrator
     *
     * @return true/false
     */
    public boolean isSeminarAdmin() {
        return isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS);
    }


    public boolean isDeleteAccount() {
        return m_isDeleteAccount;
    }


    public void setIsDeleteAccount(boolean isDeleteAccount) {
        this.m_isDeleteAccount = isDeleteAccount;
    }

    public boolean isDomainNameRequired() {
        return m_isDomainNameRequired;
    }


    public void setIsDomainNameRequired(boolean isDomainNameRequired) {
        this.m_isDomainNameRequired = isDomainNameRequired;
    }

    /**
     * Get current isLoginRequired status
     *
     * @return boolean
     */
    public boolean isLoginRequired() {
        return m_isLoginRequired;
    }


    /**
     * Set new isLoginRequired status
     *
     * @param boolean isLoginRequired
     */
    public void setIsLoginRequired(boolean isLoginRequired) {
        this.m_isLoginRequired = isLoginRequired;
    }

    /**
     * @param String URI. The request's URI in construction phase of context
     */
    public void setUri(String requestURI) {
        this.m_uri = requestURI;
    }

    /**
     * @return String returns current URI. This is set when context is constructed.
     */
    public String getUri() {
        return m_uri;
    }

    private Boolean m_isAccountAPICsrfProtected = null;
    private String m_CSRFExemptAPIPath = null;
    private boolean m_isCSRFProtectedPage;
    private String m_requestMethod;

    /**
     * @return perform test to check if API protection by CSRF has been disabled
     */
    public boolean isAccountAPICsrfProtected() throws java.lang.Exception {
        if (m_isAccountAPICsrfProtected == null) {
            try {
                Id account = this.getAccount();
                if (null != m_accountId) {
                    // The result is cached for the life of the context. A caller that is not
                    // logged in gets false. Other exceptions propagate and leave the value unset,
                    // so the next call tries again.
                    m_isAccountAPICsrfProtected =
                            !FeatureManager.isDisabled(account, AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION);

                    if (m_isAccountAPICsrfProtected && m_CSRFExemptAPIPath == null) {
                        m_CSRFExemptAPIPath = AccountManager.getExemptAPIPath(this, m_accountId);
                    }
                }
            } catch (NoLogin e) {
                m_isAccountAPICsrfProtected = false;    // by default for not logged in user just turn it off
            }
        }
        if (!m_isAccountAPICsrfProtected) {
            // Turned-off protection stores an empty exempt path, so getCSRFExemptAPIPath does not
            // query again.
            m_CSRFExemptAPIPath = "";
        }
        return m_isAccountAPICsrfProtected;
    }

    /**
     * @return the API path exempt from CSRF protection, empty if protection is off
     */
    public String getCSRFExemptAPIPath() throws java.lang.Exception {
        if (m_CSRFExemptAPIPath == null) {
            isAccountAPICsrfProtected();
        }
        return m_CSRFExemptAPIPath;
    }


    public boolean isCSRFExemptAPIPath(String uri) throws java.lang.Exception {
        boolean isCSRFExemptAPIPath = false;
        String exemptAPIPath = getCSRFExemptAPIPath();
        if (exemptAPIPath != null && getCSRFExemptAPIPath().length() > 0) {
            // The exempt path is appended to "/api/xml", and the URI gets a trailing slash before
            // a case-insensitive prefix test. For example, an exempt path "/foo/" accepts
            // "/api/xml/foo". The exempt path itself is not lower-cased, so it must be stored in
            // lower case to match.
            String path = "/api/xml" + m_CSRFExemptAPIPath;
            if (!uri.endsWith("/")) {
                uri = uri + "/";
            }
            if (uri.trim().toLowerCase().startsWith(path)) {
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

    /**
     * @return the request method
     */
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
        this.m_protectedAPIOnUnprotectedMethod = isProtectedAPIOnUnprotectedMethod;
    }

    /**
     * @return Is SWF upload blocked for current "login"
     */
    public boolean getIsSWFUploadBlocked() {
        return this.m_isSWFUploadBlocked;
    }


    /**
     * @param blockSWF - true is SWF upload is to be blocked for current login (but anonymous users will get it), false otherwise.
     */
    public void setSWFUploadBlocked(boolean blockSWF) {
        this.m_isSWFUploadBlocked = blockSWF;
    }


    /**
     * @param Sets cacheFetch flag
     */
    public void setCacheFetch(boolean cache) {
        this.m_cacheFetch = cache;
    }

    /**
     * @return true if fetch caching is enabled at current context
     */
    public boolean isCacheFetch() {
        return m_cacheFetch;
    }
}
