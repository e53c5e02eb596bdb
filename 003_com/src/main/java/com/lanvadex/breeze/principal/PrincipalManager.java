package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.outlook.OutlookAuthHandler;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AccountSharedSecret;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Token;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.model.UserSession;
import java.net.URL;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.RefreshTokenDal;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.RefreshToken;
import com.lanvadex.breeze.saml.SAMLManager;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import com.adobe.connect.dal.ACLDAL;
import com.lanvadex.breeze.account.TOSAcceptanceStatus;
import com.lanvadex.breeze.model.AccountTOS;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.GroupMember;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.PrincipalTOS;
import com.lanvadex.breeze.timezone.TimezoneManager;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.sync.SyncService;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.NamedWebinarLicenseUpdate;
import com.lanvadex.breeze.sco.ScoManager;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASEventQueue;
import com.lanvadex.airspeed.util.Mail;
import java.util.LinkedList;
import org.apache.commons.validator.routines.EmailValidator;
import com.lanvadex.breeze.model.Config;
import java.security.SecureRandom;
import java.util.Random;
import com.lanvadex.breeze.model.PasswordHistory;
import java.util.TreeSet;
import java.util.stream.IntStream;
import com.lanvadex.breeze.model.AccountPermission;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import com.adobe.connect.dal.TelephonyDAL;
import com.lanvadex.breeze.cache.key.MeetingUserKey;
import com.lanvadex.breeze.cache.vo.MeetingUserInfo;
import com.lanvadex.breeze.model.AclMultiField;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.jclark.xsl.sax.Indenter;
import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.breeze.ldap.auth.LDAPConfigReader;
import com.lanvadex.breeze.model.ProductNotification;
import com.lanvadex.breeze.model.UserProductNotification;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.TimeZone;
import org.jdom2.Document;
import com.lanvadex.breeze.model.UserPreference;

public class PrincipalManager extends ActionDispatcher {	
	private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
    /**
     * Used with matches(), so the whole string may hold only letters, digits, hyphens and dots, in
     * either case.
     */
    private static final Pattern validSubdomainPattern = Pattern.compile( "[-a-z0-9\\.]+", Pattern.CASE_INSENSITIVE );
	private static final String IS_FOLDER_NEWLY_CREATED = "is-folder-newly-created";

	private static class Logout extends ActionHandler {
		public String getName() { return "logout"; }
		public int getUpdate() { return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId(){ return "PRINCIPAL"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{			
			ctx.invalidateSession();
        	PrincipalDAL.logout(ctx);
		}
	}
		
	private static class PrincipalListByField extends ActionHandler {
		public String getName() { return "principal-list-by-field"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId(){ return "PRINCIPAL"; }
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id	id;
			
			id = ctx.getAccount();
			if (FeatureManager.isDisabled(id, AccountFeature.FEATURE_PERMISSION_LIST)) {
				ctx.checkPermissions(8L, id);
			} else {
				ctx.checkPermissions(134217728L, id);
			}
			// Hidden principals are filtered out unless the caller sets this flag.
			if (!req.contains("filter-out-is-hidden")) {
				req.set("filter-out-is-hidden", true);
			}
			resp.add("principal-list", "principal", PrincipalDAL.getPrincipalListByField(ctx, id, req.getString(AclField.VALUE), new Filter(req)));
		}
	}
	private static class PrincipalTree extends ActionHandler {
		public String getName() { return "principal-tree"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId(){ return "PRINCIPAL"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		  {		
			  Id account = ctx.getAccount();
			  if ((!ctx.isLoggedIn()) || ctx.getAccount().getDatabaseId() != account.getDatabaseId()) 	{
				  throw new StatusException.NoAccess.NotAvailable();
			  } else {
				  Id principal =  (new Principal(req)).getId(Principal.ID);
			  	  resp.add("principal-tree", "principal", PrincipalDAL.getPrincipalTree(ctx, principal, account, new Filter(req)));
			  	
			  }
		  }	
	}	
	private static class UserNav extends ActionHandler {
		public String getName() { return "user-nav"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId(){ return "PRINCIPAL"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Principal principal = new Principal(req);
			ctx.checkPermissions(2L, principal);
			resp.add("user-nav", "user", PrincipalDAL.getUserNav(ctx, principal));
		}
	}				
	
	private static class CheckIfAttackSuspected extends ActionHandler {
		public String getName() { return "check-if-attack-suspected"; }
		public int getUpdate() { return 2; }
		public long getAccess() { return 5L; }
		public String getModuleId(){ return "PRINCIPAL"; }
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			
			User user  = new User(req);
			
			// A logged-in caller naming a different user id gets the calling user suspended, then
			// is refused.
			if (ctx.isLoggedIn() && ctx.getUser() != null && ctx.getUser().getDatabaseId() != user.getId(User.ID).getDatabaseId()) {
				lockMaliciousUser(ctx);
				throw new StatusException.NoAccess.NoLogin();
			}
		}
	}

	// registers every action handler of this module
	static {
		new CommonInfo();
		new InitiateTrustedLogin();
		new TrustedLogin();
		new LoginRouter();
		new MSLogout();
		new MSLogin();
		new Login();
		new ValidateRefreshToken();
		new UserAccounts();
		new Logout();
		new PrincipalList();
		new PrincipalListCreatedBy();
		new PrincipalListByField();
		new PrincipalTree();
		new UserNav();
		new UserUpdatePwd();
		new CheckIfAttackSuspected();
		new TrackChangePasswordAttempts();
		new PrincipalInfo();
		new PrincipalUpdate();
		new LimitedAdministratorPermissionsInfo();
		new LimitedAdministratorPermissionsUpdate();
		new ScoPrincipalUpdate();
		new GuestTypeUpdate();
		new GuestUpdate();
		new TrainingGuestUpdate();
		new UserManagerUpdate();
		new TeamMembershipUpdate();
		new GroupMembershipUpdate();
		new PrincipalNames();
		new PrincipalsDelete();
		new ResetPassword();
		new UnlockPassword();
		new PasswordRulesInfo();
		new AutoGeneratePassword();
		new ActivateAccount();
		new UpdatePrincipalType();
		new EnablePrincipal();
		new SetAllPrincipalsToInternal();
		new GuestImport();
		new PrimaryPrincipalId();
		new CSVImport();
		new PrincipalTelephonyInfo();
		new LdapAuthenticationEnabled();
		new UserProductNotificationInfo();
		new UserProductNotificationUpdate();
		new PrincipalTOSUpdate();
		new FirstTimeUserURL();
		new RequestOptOutStatusChange();
		new OptOutStatusChange();
		new ConnectAppUserDetails();
		new UserPreferenceInfo();
		new UserPreferenceUpdate();
		new UserPreferenceDelete();
	}

	private static class CommonInfo extends ActionHandler {
		public String getName() { return "common-info"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 0; }
		public String getModuleId(){ return "PRINCIPAL"; }
		public boolean allowsSessionCreation() { return true; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{			
			if (req.contains("require-principal-type"))
			{
				String registeredPrincipalType = ctx.getUserType();
				if (registeredPrincipalType == null) {
					throw new StatusException.NoAccess.NoLogin();
				}
				if (!registeredPrincipalType.endsWith(req.getString("require-principal-type"))) {
					throw new StatusException.Invalid.Format("login",0,"invalid-registered-guest","");
				}
			}
			
			if (req.contains("require-account-status"))
			{
				String acctType = ctx.fetch(new Account(ctx.getAccount())).getString(Account.STATUS);
				if (!acctType.endsWith(req.getString("require-account-status"))) {
					throw new StatusException.NoAccess.Denied();
				}
			}
			if (req.contains("require-account-type")) {
				if (ctx.getAccountType() != req.getLong("require-account-type")) {
					throw new StatusException.NoAccess.Denied();
				}
			}
			if (req.contains("require-permission-id"))
			{
				Permission perm = new Permission();
				perm.set(Permission.GRANTED,req.getString("require-permission-id"));
				ctx.checkPermissions(perm.getLong(Permission.GRANTED),ctx.getAccount()); // throws no-access. error
			}
			resp.add("common", ctx);
			// if the request asks to set its user-agent as mobile, check the session as a mobile one
			if(req.contains("set-user-agent") && req.getBoolean("set-user-agent")) {
				ctx.checkMobileSession();
			}	
			if(ctx.isLoggedIn(false) && req.contains("get-primary-group-membership") && req.getBoolean("get-primary-group-membership") && req.contains("group-id")){
				Map<String, String[]> parameterMap = req.getMap();
				String[] groupIds =  parameterMap.get("group-id");
				Row membershipsRow = Row.emptyRow();
				for(String groupId: groupIds){
				    membershipsRow.set(groupId, ctx.isMemberOfGroup(groupId));
				}
				resp.add("primary-group-membership", membershipsRow);
			}

			if (ctx.isLimitedAdmin()){
			  	Row r = Row.emptyRow();
				r.set("is-limited-admin", true);
				resp.add("limited-admin", r);
			  }

			String loginCookie = ctx.getLoginCookie();
			Row r = Row.emptyRow();
			if (loginCookie != null && (!loginCookie.equals(""))){
				r.set("is-reg-user", true);
			} else {
				r.set("is-reg-user", false);

			}

			resp.add("reg-user", r);
				
			if (ConfigProperty.csrfTokenProtection) {
				String tokenFromSession = ctx.getCsrfToken();
				if (StringUtils.isNotEmpty(tokenFromSession)) {
		        	Token token = new Token();
		        	token.set(Token.OWASP_CSRFTOKEN, tokenFromSession);
		        	resp.add("OWASP_CSRFTOKEN", token);
				}
	        }

			if (req.contains("X-Addin-Type") && req.getString("X-Addin-Type").equalsIgnoreCase("Outlook")) {	
				Id accountId = ctx.getAccount();			
				Row result = Row.emptyRow();
				try {
					Rows rows = PrincipalDAL.getOnPremOutlookAddinInfo(ctx, accountId);
					Iterator<Row> iter = rows.iterator();
					while (iter.hasNext()) {
						Row row = iter.next();
						if (FieldName.AF_ENABLE_OUTLOOK_ON_PREM.equals(row.getString(AclField.FIELD_ID))) {
							result.set("outlook-addin-enabled", row.getBoolean(AclField.VALUE));											
						} else if (FieldName.AF_OUTLOOK_ON_PREM_CLIENT_ID.equals(row.getString(AclField.FIELD_ID))) {
							String clientId = row.getString(AclField.VALUE);
							if (clientId != null)
								clientId = clientId.trim();
							result.set("outlook-addin-client-id", clientId);
						} else if (FieldName.AF_OUTLOOK_ON_PREM_TENANT_ID.equals(row.getString(AclField.FIELD_ID))) {
							String tenantId = row.getString(AclField.VALUE);
							if (tenantId != null)
								tenantId = tenantId.trim();
							result.set("outlook-addin-tenant-id", tenantId);
						}else if (FieldName.AF_OUTLOOK_ON_PREM_SECRET_ID.equals(row.getString(AclField.FIELD_ID))) {
							String secretId = row.getString(AclField.VALUE);
							if (secretId != null)
								secretId = secretId.trim();
							result.set("outlook-addin-secret-id", secretId);
						}	
					}					
				} catch (Exception e) {
					logger.info("Exception fetching outlook addin info" + e.getMessage());
				}
				resp.add("on-prem", result);
			}

		}			
	}
		
	private static class InitiateTrustedLogin extends ActionHandler {
		public String getName() { return "initiate-trusted-login"; }
		public int getUpdate() { return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId(){ return "PRINCIPAL"; }
		public boolean allowsSessionCreation() { return true; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id accountId = req.getId(Account.ID);
			
			if (AccountManager.isEnterprise()) {
				if(ConfigProperty.sharedSecretForTrustedLogin == null){
						throw new StatusException.NoAccess.NotAvailable();
				}
			}
			else {
				try {
					AccountSharedSecret sharedSecret = new AccountSharedSecret(accountId);
					ctx.fetch(sharedSecret);
				} 
				catch (StatusException.NoData e) {
					throw new StatusException.NoAccess.NotAvailable();
				}
			}
			
			String principalLogin = req.getString (Principal.LOGIN);
			Row r = PrincipalDAL.getUserByLoginNoPass(ctx, principalLogin, accountId);
			logger.info("ROW HERE:: "+r);

			SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			String s_timeStamp = DATE_FORMAT.format(new Date());
			String s_messageString = principalLogin + "|" + s_timeStamp;

			/* we set the challenge, which the client should send back to us in the user's session */
			String s_challenge = null;
			try {
				s_challenge 	=	TextUtil.generateMessageDigest(s_messageString, "SHA-256");
			}
			catch (NoSuchAlgorithmException nsae) {
				throw new StatusException.InternalError(nsae);
			}
			
			 logger.info("InitiateTrustedLogin:: Trying to store the challenge in the database");
			UserSession session = new UserSession(ctx.getSession());
			session.set(UserSession.CHALLENGE, s_challenge);
			ctx.update(session);

			Element challengeElement = new Element(TrustedLogin.CHALLENGE);
			challengeElement.addContent(s_challenge);
			resp.add(challengeElement);

		}
	}

	private static class TrustedLogin extends ActionHandler {
		private static final int LOCK_TIME = 3000;
		private static final Map m_lock = new HashMap();
	    private static final String RESPONSE = "response"; 
	    private static final String CHALLENGE = "challenge"; 
	    
		public String getName() { return "trusted-login"; }
		public int getUpdate() { return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId(){ return "PRINCIPAL"; }
		public boolean allowsSessionCreation() { return true; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id accountId = req.getId(Account.ID);
			String sharedSecret = null;
			
			if (AccountManager.isEnterprise()) {
				if(ConfigProperty.sharedSecretForTrustedLogin == null){
						throw new StatusException.NoAccess.NotAvailable();
				}
				else {
					sharedSecret = ConfigProperty.sharedSecretForTrustedLogin;
				}
			}
			else {
				try {
					AccountSharedSecret accountSharedSecret = new AccountSharedSecret(accountId);
					Row accountSharedSecretInfo = ctx.fetch(accountSharedSecret);
					sharedSecret = accountSharedSecretInfo.getString(AccountSharedSecret.SHARED_SECRET);
				} 
				catch (StatusException.NoData e) {
					throw new StatusException.NoAccess.NotAvailable();
				}
			}
			
			String principalLogin = req.getString (Principal.LOGIN);
			
			if (!req.contains(RESPONSE)) {
				logger.info("Request doesn't contain response");
				throw new StatusException.Invalid.Missing(RESPONSE,0);
			}
			Id user = null;
		    try {
				logger.info("Response:: User from DAL.getUsersByLogin " + user);
	        	user = PrincipalDAL.getUserByLoginNoPass(ctx, principalLogin, accountId).getId(User.ID);
				PrincipalManager.logger.info("Response:: User from DAL.getUsersByLogin " + user);

		    } catch(StatusException.NoData e) {
				// unknown login: wait on a per-login lock before going on
				Object lock;
				String login = req.getString(Principal.LOGIN);
		    	synchronized(m_lock) {
		    		lock = m_lock.get(login);
		    		if(null == lock)
		    			m_lock.put(login,lock = new Object());
		    	}
				try {
					synchronized(lock) {
						lock.wait(LOCK_TIME);
					}
				} finally {
					synchronized(m_lock) {
						if (m_lock.get(login) == lock)
							m_lock.remove(login);
					}
				}
			}

			String response = req.getString(RESPONSE);
			UserSession session = new UserSession(ctx.getSession());
			Row sessionInfo = ctx.fetch(session);
	    	try{
	    	    logger.info("Trying to get the challenge from the table PPS_USER_SESSIONS");
	    		String s_challenge =	sessionInfo.getString(CHALLENGE);
				logger.error("TrustedLogin :: Calculating the response now!!");
	    		String s_messageString = principalLogin + "|" + s_challenge + "|" + sharedSecret;
	    		String s_calcResp = TextUtil.generateMessageDigest(s_messageString, "SHA-256");
	    		if (!(s_calcResp.equals(response))){
	    			logger.info("Response::Response doesn't match!! Received: " + response);
					throw new StatusException.NoAccess.NoLogin();
	    		}
	  	    	
	    		logger.info("Response::Response matched!! Logging the user in..." + user);
	    		loginUser(ctx, user, false); 
	    	} 
	    	catch (NoSuchAlgorithmException nsae) {
				throw new StatusException.InternalError(nsae);
			} 
		}
	}	

	private static class LoginRouter extends ActionHandler {
		public String getName() { return "login-router"; }
		public int getUpdate() { return 2; }
		public long getAccess() {  return 0L;}
		public String getModuleId(){ return "PRINCIPAL"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			ctx.dispatch("login", req, resp);
			// "next" holds the url to go to after login; take msid-token and redirect-url from its decoded query
			if (req.contains("next")) {
				URL url = new URL(URLDecoder.decode(ctx.getProto()+ req.getString("next"), "UTF-8"));
				String query = url.getQuery();
				Map<String,String> params = new HashMap<String,String>();
				if (StringUtils.isNotEmpty(query)) {
					String[] pairs = query.split("&");
					for (String pair : pairs) {
						String[] para = pair.split("=");
						String key = URLDecoder.decode(para[0], "UTF-8");
						String value = para.length > 1 ? URLDecoder.decode(para[1], "UTF-8") : "";
						params.put(key, value);
					}
					if (params.containsKey("msid-token") && !req.contains("msid-token")) {
						req.set("msid-token", params.get("msid-token"));
					}
					if (params.containsKey("redirect-url") && !req.contains("redirect-url")) {
						req.set("redirect-url", params.get("redirect-url"));
					}
				}
			} 
			if (req.contains("msid-token")) {
				ctx.dispatch("ms-login", req, resp);
			}						
		}
	}
	
	private static class MSLogout extends ActionHandler {
		public String getName() { return "ms-logout"; }
		public int getUpdate() { return 0; }
		public long getAccess() {  return 0L;}
		public String getModuleId(){ return "PRINCIPAL"; }
	    public boolean allowsSessionCreation() { return true; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// msid-token should be present
			if(!req.contains("msid-token")){
				throw new StatusException.NoAccess.NoLogin(); 
			} 
			OutlookAuthHandler.removeTokenForOutlook(ctx, req.getString("msid-token"));
		}
	}
	
	private static class MSLogin extends ActionHandler {
		public String getName() { return "ms-login"; }
		public int getUpdate() { return 0; }
		public long getAccess() {  return 0L;}
		public String getModuleId(){ return "PRINCIPAL"; }
	    public boolean allowsSessionCreation() { return true; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// msid-token should be present; a given login has to end up logged in
			if(!req.contains("msid-token")){
				throw new StatusException.NoAccess.NoLogin(); 
			}
			if(req.contains(Principal.LOGIN) && !ctx.isLoggedIn(false)) {
				// Try to login
				ctx.dispatch("login", req, resp); 
			}

			if(req.contains(Principal.LOGIN) && !ctx.isLoggedIn(false)) {
				throw new StatusException.NoAccess.NoLogin(); 
			}
			String token;
			if (req.contains(Principal.LOGIN)) {
				token = OutlookAuthHandler.getTokenForOutlook(ctx, req.getString("msid-token"), req.getString(Principal.LOGIN));
			} else {
				token = OutlookAuthHandler.getTokenForOutlook(ctx, req.getString("msid-token"));
			}
			Row row = Row.emptyRow();
			row.set("token", token);
			resp.add("authorization", row);
	
		}
	}
	
	private static void checkExternalUserModPerm(Context ctx, Id id) throws Exception
	{
		try {
			ctx.checkPermissions(1073741824L, id);
		} catch(StatusException.NoAccess na) {
			throw new StatusException.NoAccess.NoExternalUserModification();
		}
	}

	/*
	 * Handlers for password and external login and for refresh-token login, plus the shared loginUser
	 * checks that bind a user to the session.
	 */

    private static class Login extends ActionHandler {
        @Override
        public String getName() {
            return "login";
        }

        @Override
        public int getUpdate() {
            return 0;
        }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return "PRINCIPAL";
        }

        @Override
        public boolean allowsSessionCreation() {
            return true;
        }

        /**
         * Three seconds, the wait added to each failed password login.
         */
        private static final int LOCK_TIME = 3 * 1000;

        /**
         * One monitor object per user id, guarded by synchronizing on the map itself because
         * HashMap is not thread-safe. An unknown login gives a null key, so all such failures
         * share one object.
         */
        private static final Map m_lock = new HashMap( );

        /**
         * ConcurrentHashMap rejects null keys, which is why every access below first checks that
         * userId is not null.
         */
        private static final Map<Id, LoginSuspensionHelper> brute_force_lock = new ConcurrentHashMap<>();

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String extAuth = req.contains("external-auth") ? req.getString("external-auth") : "ignore";
            String domainName = req.contains("domain-name")?req.getString("domain-name"):null;
            if(domainName != null )
                ctx.setIsDomainNameRequired(true);
            Principal principal = new Principal(req);
            
            // Credentials are checked here for "ignore", or for "use" when a login is supplied.
            // Every other case must already have passed external authentication.
            Boolean loginFlag = (extAuth.equals("ignore")) || (extAuth.equals("use") && req.contains(Principal.LOGIN));

            // Runs before either path, so a login naming an SSO-restricted user is refused even
            // when external authentication is requested.
            if(checkloginRestrictedToSSOUser(ctx, req)){
        		throw  new StatusException.NoAccess.NoLogin();
        	}
            
            if (loginFlag) {
            	
            	// Skipped when the domain name is the admin host and for enterprise installs. A
            	// null domain name never equals the admin host, so it still enters the checks.
            	if(ConfigProperty.isDomainRestrictedLogin && !ConfigProperty.adminHost.equalsIgnoreCase(domainName)){
            		if (!AccountManager.isEnterprise()) {
                		if(ConfigProperty.adminHost.equalsIgnoreCase(ctx.getHost())){
    	            		validateAndCheckDomainNameAndAccount(ctx, req, domainName, principal);
    	            	}
    	            	else{
    	            		validateAndCheckAccountHostAccountAndDomainName(ctx, req, domainName, principal);
    	            	}
            		}
            	}
                // true: a correct password also logs the user in.
                checkBruteForceAttempt(ctx, req, true);
            } else {
                ExternalAuthenticationInfo authInfo = ctx.getExtAuthInfo( );

                // state 2: external authentication succeeded, state 3: logged in
                if ( ( null != ctx.getExtAuthInfo( ) ) && ( ctx.getExtAuthInfo( ).getState( ) == 2) ) {
                    // "check" only probes for a finished external login. It leaves the state at 2
                    // and binds no session.
                    if (extAuth.equals("check")) {
                        return;
                    }
                    // Set before the lookup and login, so the state is already 3 if either of them
                    // throws.
                    authInfo.setState( 3 );
                    Id user = PrincipalDAL.getUserByExtLogin( ctx, authInfo.getMethod( ), authInfo.getUser( ) );

                    loginUser( ctx, user );

                } else {
                    throw new StatusException.NoAccess.NoLogin( );
                }
            }

        }

        /**
         * Order matters: suspension checks, then the credential check, then counting and delaying
         * a failure, then the password-policy check, and last the login. Any step that throws
         * stops the later ones.
         */
        private static void checkBruteForceAttempt(Context ctx, ActionRequest req, boolean allowLogin) throws Exception {
        String login = req.getString(Principal.LOGIN);
        Row userRow = null;
        Id userId = null;
        Id accountId = null;
        Id user = null;
        Row userInfo = null;
        User userReq = null;
        Principal principal = new Principal(req);

            // use the requested account, falling back to the context's account
            try {
                // A malformed account id is treated like a missing one and falls back to the
                // context's account.
                accountId = principal.getId(Principal.ACCOUNT_ID);
                if (accountId == null) {
                    accountId = ctx.getAccount();
                }
            }
            catch (StatusException.Invalid ie) {
                accountId = ctx.getAccount();
            }

            // look up the user by login alone, without checking the password
            userRow = PrincipalDAL.getUserByLoginNoPass(ctx, login, accountId);
            if (userRow != null) {
                userId = userRow.getId(User.ID);
            }

        if (ConfigProperty.isBruteForcePreventionEnabled) {
            // track the user in the cache; drop entries whose stored data is gone
            if (userId != null && brute_force_lock.containsKey(userId)) {
                if (!brute_force_lock.get(userId).exists(ctx)) {
					brute_force_lock.remove(userId);
                }
            }
            else {
                if (userId != null) {
					LoginSuspensionHelper loginSuspensionHelper = new LoginSuspensionHelper(ctx, userId);
                    brute_force_lock.put(userId, loginSuspensionHelper);
                }
            }

                if (userId != null && brute_force_lock.containsKey(userId)) {
                    // lockout currently active
                    if (brute_force_lock.get(userId).isLocked(ctx)) {
                        throw new StatusException.Invalid.UserSuspended(String.valueOf(ConfigProperty.userLockOutPeriod));
                    }
                    else {
						if ( isUserSuspended(ctx, userId) ) {
							throw new StatusException.Invalid.UserSuspended("resetPasswordRequired");
						}
                    }
                }
        } else if ( isUserSuspended(ctx, userId) ) {

			throw new StatusException.Invalid.UserSuspended("attackAtempted");

		}

        // check the credentials; a failed attempt is counted below
        try {
                userReq = new User(req);
                // The NoLogin thrown here is not NoData, so it escapes the catch below and is
                // neither counted nor delayed.
                if (userReq.getString(User.PASSWORD).startsWith("#V")) {
                    throw new StatusException.NoAccess.NoLogin();
                }
            // A wrong login or password surfaces as NoData.
            userInfo = PrincipalDAL.getUsersByLogin(ctx, principal, userReq).getRow( );
            user = userInfo.getId(User.ID);
        }
        catch (StatusException.NoData e) {
                // only attempts with a non-empty password are counted
                if (ConfigProperty.isBruteForcePreventionEnabled
                && req.getString(User.PASSWORD).length() != 0
                && userId != null
                && brute_force_lock.containsKey(userId)) {
                    // The increment may reach the limit, so lock and suspension are checked again
                    // at once, and this attempt already reports the lockout.
                    if (brute_force_lock.get(userId).exists(ctx)) {
                        brute_force_lock.get(userId).incrementLoginAttempts(ctx);
                        // the increment may have locked or suspended the user
                        if ( brute_force_lock.get( userId ).isLocked( ctx )){
                            throw new StatusException.Invalid.UserSuspended(String.valueOf(ConfigProperty.userLockOutPeriod));
                        }
						if (isUserSuspended( ctx, userId )) {
							throw new StatusException.Invalid.UserSuspended("resetPasswordRequired");
						}

                    }
                }
                 
            // delay failed logins, synchronized per user id
			Object lock;
            // wait releases the monitor, so concurrent failures for the same user each wait up to
            // LOCK_TIME side by side rather than one after another.
            synchronized( m_lock ) {
                lock = m_lock.get( userId );
                if ( null == lock ) {
                    m_lock.put( userId, lock = new Object( ));
                }
            }
            // The catch does not rethrow, so user and userInfo stay null after this block.
            synchronized( lock ) {
                lock.wait( LOCK_TIME );
            }
        }
        /*
        * An existing user's password may no longer meet the account's password
        * policies; in that case the password is treated as expired.
        */
        if ( user != null && ConfigProperty.enablePwdPoliciesForExistingUsers )
		{
			Row rules = PrincipalDAL.getPasswordRules(ctx,accountId);
			// No column means the password-policy check is skipped. A null value counts as false,
			// so the policies apply to existing users.
			if( rules != null && rules.contains(FieldName.AF_PWD_POLICIES_NEW_USERS_ONLY))
			{
				boolean pwdPoliciesNewUsersOnly = false;
				if (!rules.isNull(FieldName.AF_PWD_POLICIES_NEW_USERS_ONLY)) {
					pwdPoliciesNewUsersOnly = rules.getBoolean(FieldName.AF_PWD_POLICIES_NEW_USERS_ONLY);
				}

				if(!pwdPoliciesNewUsersOnly && req.contains(User.PASSWORD))
				{
					try{	
						validatePassword(ctx,req,rules, false);
					}
					catch(StatusException e)
					{
						// Any validation failure becomes PasswordExpired, carrying the account and
						// user database ids.
						throw new StatusException.NoAccess.PasswordExpired(String.valueOf(accountId.getDatabaseId()), String.valueOf(userId.getDatabaseId()));	
					}
				}
			}
        }

		// The counter is reset only after loginUser returns. A correct password on an expired or
		// suspended account leaves the count unchanged.
		if(allowLogin){
			loginUser( ctx, user );
			upgradePasswordSecurity( ctx, userInfo, userReq );
			if (ConfigProperty.isBruteForcePreventionEnabled && userId != null && brute_force_lock.containsKey(userId)) {
				brute_force_lock.get(userId).resetLoginCounter(ctx);
			}
		}
            //a successful login resets the number of login attempts,
            //which releases the lock
    }

		/**
		 * Used off the admin host. It resolves the account from the domain name, the host and the
		 * requested account id, with the later ones taking precedence. Two group-type accounts may
		 * differ; any other mismatch is refused. The result is null when there is neither a domain
		 * name nor a host.
		 */
		private void validateAndCheckAccountHostAccountAndDomainName(Context ctx, ActionRequest req, String domainName,
				Principal principal)
				throws StatusException.Invalid.Format, Exception, StatusException.Invalid, StatusException.NoAccess.NoLogin {
			Id domainAccountId = null;
			Id principalAccountId = null;
			if (domainName != null) {
				if (!isValidDomain(domainName)) {
					throw new StatusException.Invalid.Format(Account.DOMAIN_NAME, 0);
				}
				try {
					domainAccountId = AccountDAL.getAccountByDomainName(ctx, domainName).getId(Account.ID);
					if (req.contains(Account.ID)
							&& domainAccountId.getDatabaseId() != req.getId(Account.ID).getDatabaseId()) {
						throw new StatusException.NoAccess.NoLogin();
					}
					principalAccountId = domainAccountId;
				} catch (StatusException.NoData nd) {
					throw new StatusException.NoAccess.NoLogin();
				}
			}

			if (ctx.getHost() != null) {

				try {

					String host = ctx.getHost();
					// The host itself must name an account. If it does not, NoData is logged and
					// rethrown.
					Id accountId = AccountDAL.getAccountByDomainName(ctx, host).getId(Account.ID);
					boolean isHostAccountGroupType = AccountDAL.isAccountSpecificType(ctx, accountId,
							"group");

					if (domainAccountId != null) {
						// both should be either the same account or both of group type.
						boolean isDomainAccountIdGroupType = AccountDAL.isAccountSpecificType(ctx, domainAccountId,
								"group");
						if (isDomainAccountIdGroupType && isHostAccountGroupType) {
							//use the domain account id.
						} else if (domainAccountId.getDatabaseId() != accountId.getDatabaseId()) {
							throw new StatusException.NoAccess.NoLogin();
						}
						principalAccountId = domainAccountId;
					} else {
						principalAccountId = accountId;
					}

					if (req.contains(Account.ID)) {
						boolean isReqAccountGroupType = AccountDAL.isAccountSpecificType(ctx, req.getId(Account.ID),
								"group");
						if (isReqAccountGroupType && isHostAccountGroupType) {
							// use the request account id.
						} else if (req.getId(Account.ID).getDatabaseId() != accountId.getDatabaseId()) {
							throw new StatusException.NoAccess.NoLogin();
						}
						principalAccountId = req.getId(Account.ID);
					}
				} catch (StatusException.NoData nd) {
					logger.info("Incorrect domain name " + ctx.getHost());
					throw nd;
				}
			}

			principal.set(Principal.ACCOUNT_ID, principalAccountId);
		}

		/**
		 * Used on the admin host. A requested account id equal to the admin host's account is not
		 * compared with the domain's account.
		 */
		private void validateAndCheckDomainNameAndAccount(Context ctx, ActionRequest req, String domainName,
				Principal principal)
				throws StatusException.Invalid.Format, Exception, StatusException.Invalid, StatusException.NoAccess.NoLogin {
			if ( domainName != null )
			{
				if(!isValidDomain(domainName)){
					throw new StatusException.Invalid.Format(Account.DOMAIN_NAME, 0);
				}
				try {
					Row account = AccountDAL.getAccountByDomainName( ctx, domainName );
					Row adminHostAccount = AccountDAL.getAccountByDomainName( ctx, ConfigProperty.adminHost);
					if (req.contains(Account.ID) && 
							req.getId(Account.ID).getDatabaseId()!= adminHostAccount.getId(Account.ID).getDatabaseId()) {
						if (account.getId(Account.ID).getDatabaseId()!= req.getId(Account.ID).getDatabaseId())
							throw new StatusException.NoAccess.NoLogin();
					}
					principal.set(Principal.ACCOUNT_ID,
							account.getId( Account.ID ));
				} 
				catch (StatusException.NoData nd)
				{
					logger.info("Incorrect domain name " + domainName);
					throw nd;
				}
			}
			// With no domain name, the requested account is taken as given.
			if ( domainName == null && req.contains(Account.ID) )
			{
				principal.set( Principal.ACCOUNT_ID, req.getId(Account.ID));
			}
			//user should give either a domain-name or an account
			if ( !principal.contains( Account.ID )) {
				throw new StatusException.Invalid.Format(Account.DOMAIN_NAME, 0);
			}
		}

		/**
		 * Example: "a" and ".example" are refused, "my-host.example" passes, and "host_1" fails
		 * the pattern.
		 */
		private boolean isValidDomain(String accountDomain) {
			if (accountDomain == null || accountDomain.isEmpty()) {
				logger.info("PrincipalManager.isValidDomain account domain is " + (accountDomain == null ? "null."
						: "empty."));
				return false;
			}
			if (accountDomain.length() < 2) {
				logger.info("Account domain is not long enough: " + accountDomain);
				return false;
			} else if (accountDomain.startsWith(".") || accountDomain.endsWith(".")) {
				// be wary of domains starting with '.'
				logger.info("Disallowed leading or trailing '.' found in requested domain: " + accountDomain);
				return false;
			} else {
				// check for whole string here
				Matcher matcher = validSubdomainPattern.matcher(accountDomain);
				if (matcher.matches() == false) {
					logger.info("Invalid characters in requested domain prefix: " + accountDomain);
					return false;
				}
			}
			return true;
		}
        
        private boolean checkloginRestrictedToSSOUser(Context ctx, ActionRequest req) throws StatusException.Invalid {
    		return req.contains("login") && SAMLManager.checkloginRestrictedToSSOUser(ctx, req, 0);
    	}
    }

    /**
     * Every refusal is thrown before the session row is written, so a failed check leaves the
     * session unbound.
     */
    public static void loginUser( Context ctx, Id user, boolean checkPasswordExpiry ) throws Exception {
        Row                    principalInfo = ctx.fetch( new Principal( user ));
        Row                    userInfo      = ctx.fetch( new User     (user ));
        Row                    accountInfo   = ctx.fetch( new Account( principalInfo.getId( Principal.ACCOUNT_ID )));
        Id accountId                         = accountInfo.getId("account-id");

        // On non-enterprise installs, this refuses sessions the context reports as crossing
        // domains.
        if (ConfigProperty.isDomainRestrictedLoginSessions && !AccountManager.isEnterprise() && !ctx.checkCrossDomainSession(accountId) ){
        	throw new StatusException.NoAccess.InvalidDomain();
        }
        
        long             zoneId      = accountInfo.getId( Account.ZONE_ID ).getDatabaseId( );
        String           redirectTo  = ConfigProperty.getZoneRedirect( zoneId, ctx.getHost( ));

        // the account's zone is served from another host
        if ( null != redirectTo ) {
            throw new StatusException.NoAccess.WrongZone( zoneId );
        }

        // is the account license file up to date?
        if ( accountInfo.getString( Account.STATUS ).equals( Account.STATUS_NO_LICENSE_FILE )) {
            throw new StatusException.NoAccess.NoLicenseFile( );
        }

        // is the user's account still active
        long gracePeriod = 0;
        // Grace runs from the expiry time. A trial expiring at noon on day 10 is usable until noon
        // on day 15, and before() lets a login at exactly that instant through.
        GregorianCalendar cal = new GregorianCalendar( );
        cal.setTime( accountInfo.getDate( Account.DATE_EXPIRED ));
        if ( AccountUtils.isTrialAccount( accountInfo.getString( Account.STATUS ))) {
            // trial accounts get 5 days of grace after expiring, others 30
            gracePeriod = 5;
        } else {
            gracePeriod = 30;
        }
        cal.add( Calendar.DAY_OF_MONTH, (int)gracePeriod );
        Date graceDate = cal.getTime( );

        if ( graceDate.before( ctx.getDate( ))) {
            throw new StatusException.NoAccess.AccountExpired( );
        } else if ( accountInfo.getString( Account.STATUS ).equals( Account.STATUS_INACTIVE )) {
            throw new StatusException.NoAccess.AccountExpired( );
        } else if ( accountInfo.getString( Account.STATUS ).equals( Account.STATUS_PENDING_ACTIVATION )) {
            throw new StatusException.NoAccess.PendingActivation( );
        } else if ( accountInfo.getString( Account.STATUS ).equals( Account.STATUS_SUSPENDED )) {
            throw new StatusException.NoAccess.AccountSuspended(ConfigProperty.botsURL, accountInfo.getString( Account.ID ));
        } else if ( accountInfo.getString( Account.STATUS ).equals( Account.STATUS_SUSPENDED_BY_HOSTED )) {
            throw new StatusException.NoAccess.AccountSuspendedByHosted( );
        } else if ( accountInfo.getString( Account.STATUS ).equals( Account.STATUS_UNDER_MAINTENANCE )) {
            throw new StatusException.NoAccess.AccountUnderMaintenance( );
        }

        // has the password expired?
        if ( checkPasswordExpiry && null != userInfo.getDate( User.PASSWORD_EXPIRES ) &&
             userInfo.getDate( User.PASSWORD_EXPIRES ).before( ctx.getDate( ))) {
            throw new StatusException.NoAccess.PasswordExpired( accountInfo.getString(Account.ID), userInfo.getString(User.ID) );
        }
        // the limit on active sessions is only logged, not enforced
        if(  ConfigProperty.numberOfActiveSessionsPerUser > 0){
            long totalSessions=CoreDAL.getUserSessionsCount(ctx, user);
            logger.info("getUserSessionsCount: User has following number of existing active sessions: " + totalSessions);
            if(totalSessions >= ConfigProperty.numberOfActiveSessionsPerUser){
                logger.warn("getUserSessionsCount: User has reached limit on number of allowed active sessions: "    + ConfigProperty.numberOfActiveSessionsPerUser);
            }

        }
        // bind the user to the current session
        UserSession session = new UserSession( );
        session.set( UserSession.ID, ctx.getSession( ));
        session.set( UserSession.USER_ID, user );
        ctx.update( session );

        // generate a refresh token if needed
        if (ctx.isUseRefreshToken()){
	        	createRefreshToken(ctx, session);
	        	ctx.setAddRefreshToken(true);
        }
        // invalidate the context so subsequent fetches involve the logged-in user
        ctx.invalidateContext( );

        // regenerate the session cookie if enhanced security is enabled
        if (!FeatureManager.isDisabled( ctx.getAccount(), AccountFeature.FEATURE_ENHANCED_SECURITY)){
        	ctx.setReplaceCookie( true );
        }
        String reqAccountId =  accountInfo.getString( Account.ID );

        if ( !reqAccountId.equals(String.valueOf(ctx.getAccount().getDatabaseId())) )  
        {
            ctx.setReqAccount( accountInfo.getId( Account.ID ));
        }

        boolean tosCheck = false;
            
        // A null principal TOS status counts as not accepted. For the account TOS below, a null
        // status triggers no check.
        if ( FeatureManager.isDisabled( accountInfo.getId( Account.ID ),
                                        AccountFeature.FEATURE_PRINCIPAL_TOS_DISABLED )) {
            String tosStatus = principalInfo.getString( Principal.TOS_STATUS );
            tosCheck = (ConfigProperty.tosCheck && (( tosStatus == null ) ||
                        tosStatus.equals(Account.TOS_STATUS_NOT_ACCEPTED)));
            if ( tosCheck ) {
				checkPrincipalTOS( ctx, principalInfo.getId( Principal.ID ) );
            }
        } else if ( !FeatureManager.isDisabled( accountInfo.getId( Account.ID ),
                                                AccountFeature.FEATURE_ACCOUNT_TOS )) {
            String tosStatus = accountInfo.getString(Account.TOS_STATUS);
            tosCheck = (ConfigProperty.tosCheck && (tosStatus != null) &&
                        tosStatus.equals(Account.TOS_STATUS_NOT_ACCEPTED));
			// Expiry is handled whatever ConfigProperty.tosCheck says.
			if ( ( tosStatus != null )
					&& tosStatus.equals( Account.TOS_STATUS_EXPIRED ) ) {
				boolean isAdmin = ctx.isMemberOfGroup(
						Principal.TYPE_ADMINS, accountInfo.getId(
								Account.ID ) );
				handleTosExpiry( ctx, isAdmin, user, accountInfo.getId( Account.ID ) );
            }
            if ( tosCheck ) {
				checkAccountTOS( ctx, user, accountInfo.getId( Account.ID ) );
            }
        }
    }
    
    /**
     * Errors are only logged. Login still succeeds, and the caller sets setAddRefreshToken(true)
     * even when no token was stored.
     */
    private static void createRefreshToken(Context ctx, UserSession session){
    		try{
	    		RefreshToken token = new RefreshToken();
	    		token.set(RefreshToken.TOKEN_ID, ctx.getNextId());
	    		token.set(RefreshToken.SESSION_ID, session.getId(UserSession.ID));
	    		token.set(RefreshToken.USER_ID, session.getId(UserSession.USER_ID));
	    		token.set(RefreshToken.TOKEN_PARAM_NAME, SecureHashUtil.getRandomString(64));
	    		token.set(RefreshToken.TOKEN_PARAM_VALUE, SecureHashUtil.getRandomString(64));
	    		token.set(RefreshToken.TOKEN_URL, XSLTExtensions.getUniqueURL());
	    		token.set(RefreshToken.STATUS, RefreshToken.STATUS_NOT_ATTEMPTED);
	    		token.set(RefreshToken.DATE_CREATED, ctx.getDate());
	    		Calendar c = Calendar.getInstance();
	    		c.setTime(ctx.getDate());
	    		// Expiry is persistentCookieExpiry days after creation. Name and value are each 64
	    		// random characters.
	    		c.add(Calendar.DATE, ConfigProperty.persistentCookieExpiry);
	    		token.set(RefreshToken.DATE_EXPIRED, c.getTime());
	    		ctx.update(token);
    		}
    		catch(Exception e){
    			logger.error("createRefreshToken ", e );
    		}
    }
    
    /**
     * The session comes from the external cookie, and the token is looked up by that session and
     * its user.
     */
    private static class ValidateRefreshToken extends ActionHandler {
    	    @Override
    	    public String getName( ) {
    	        return "validate-refresh-token";
    	    }

    	    @Override
    	    public int getUpdate( ) {
    	        return 0;
    	    }

    	    public long getAccess( ) {
    	        return 1L;
    	    }
    	    
    	    @Override
    	    public String getModuleId( ) {
    	        return "PRINCIPAL";
    	    }

    	    @Override
    	    public boolean allowsSessionCreation( ){
    	        return true;
    	    }
    	    @Override
    	    public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
    	    	    if (!ctx.isUseRefreshToken())
		            throw new StatusException.NoAccess.NoLogin( );
    	    	    try{
    	    	        //the request must hit the token's URL and carry the token's parameter
	    	        	String cookie = ctx.getExCookie( );
		            Row row = ctx.getSessionForCookie( cookie );
		            Row token = RefreshTokenDal.fetchToken(ctx, row.getId(UserSession.ID), row.getId(UserSession.USER_ID));
		            String tokenParamName = token.getString(RefreshToken.TOKEN_PARAM_NAME);
		            String tokenParamValue =	token.getString(RefreshToken.TOKEN_PARAM_VALUE);
		            String tokenUrl = token.getString(RefreshToken.TOKEN_URL);
		            // The URI must end in "/api/xml/extra" followed by the stored token URL
		            // exactly.
		            boolean isURLMatch = ctx.getUri().endsWith("/api/xml/extra"+tokenUrl);
		            boolean isTokenMatch = req.contains(tokenParamName) && tokenParamValue.equals(req.getString(tokenParamName));
		            if (!isURLMatch || !isTokenMatch)
		            	throw new StatusException.NoAccess.NoLogin( );
		            
	    	        // The password expiry check is off here. Any failure, including an account
	    	        // refusal, is logged and reported only as NoLogin.
	    	        loginUser( ctx, row.getId(RefreshToken.USER_ID), false );
	    	        
	    	        // The token is marked completed only after the login succeeds.
	    	        RefreshToken oldToken = new RefreshToken();
	    	        oldToken.set(RefreshToken.TOKEN_ID, token.getId(RefreshToken.TOKEN_ID));
	    	        oldToken.set(RefreshToken.STATUS, RefreshToken.STATUS_COMPLETED);
	    	        ctx.update(oldToken);
	    	    }
	    	    catch(Exception e){
	    	    	    logger.error("ValidateRefreshToke ", e);
	    	    	    throw new StatusException.NoAccess.NoLogin( );
	    	    }
    	    }
    	}

    private static void upgradePasswordSecurity(Context ctx, Row userInfo, User userReq) {
        if (userInfo != null && userReq != null) {
            try {
                if (userInfo.getString(User.PASSWORD_SALT) == null) {
                    String clearPassword = userReq.getString(User.PASSWORD);
                    User user = new User(userInfo.getId(User.ID));
                    String salt = User.getPasswordSalt();
                    user.set(User.PASSWORD_SALT, salt);
                    user.set(User.PASSWORD, User.hashPassword(clearPassword, salt));
                    ctx.update(user);
                }
            } catch (Exception e) {
                logger.warn("PrincipalManager.upgradePasswordSecurity(), exception caught, e=" + e);
            }

        }
    }

    /**
     * Check the status of Terms of Service Acceptance for this user
     *
     * @param ctx
     * @param principalId
     * @throws Exception
     */
    protected static void checkPrincipalTOS(Context ctx, Id principalId) throws Exception {
        Row principalTOS = null;

        try {
            principalTOS = ctx.fetch(new com.lanvadex.breeze.model.PrincipalTOS(principalId));
        } catch (Exception e) {
            //If record not found catch exception and throw not accpeted exception
            if (logger.isDebugEnabled()) {
                logger.debug("Exception when retrieving TOS record for user "+principalId);
            }

            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()));
        }

        if (principalTOS == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("TOS record for user "+principalId);
            }

            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()));

        }

        String tosVersion = principalTOS.getString(AccountTOS.VERSION_ACCEPTANCE);
        Date tosAccepted = principalTOS.getDate(AccountTOS.DATE_ACCEPTED);

        int validVersion = compareVersion(tosVersion, ConfigProperty.tosRequiredVersion);

        if(validVersion >= 0 ){
            if (logger.isDebugEnabled()) {
                logger.debug("Principal TOS check, TOS check version is newer for user "+principalId);
            }
            if(tosAccepted != null && tosAccepted.before(new Date())) {
                Principal principal = new Principal(principalId);
                principal.set(Principal.TOS_STATUS, Principal.TOS_STATUS_ACCEPTED);
                ctx.update(principal);
                return;
            }
        }

        throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                String.valueOf(principalId.getDatabaseId()));

    }

    /**
     * Check whether the account has a valid TOS acceptance or not.
     *
     * @param ctx
     * @param accountId
     * @throws Exception
     */
    protected static void checkAccountTOS(Context ctx, Id principalId, Id accountId) throws Exception {
        boolean isAdmin = ctx.isMemberOfGroup(Principal.TYPE_ADMINS, accountId);
        Row accountTOS = null;

        try {
            accountTOS = ctx.fetch(new com.lanvadex.breeze.model.AccountTOS(accountId));
        } catch (Exception e) {
            //If record not found catch exception and return
            if (logger.isDebugEnabled()) {
                logger.debug("Exception when retrieving TOS record for account "+accountId);
            }

            return;
        }

        if (accountTOS == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No TOS record for account "+accountId);
            }

            return;
        }

        String tosVersion = accountTOS.getString(AccountTOS.VERSION_ACCEPTANCE);
        Date tosDueAcceptance = accountTOS.getDate(AccountTOS.DUEDATE_ACCEPTANCE);
        Date tosAccepted = accountTOS.getDate(AccountTOS.DATE_ACCEPTED);

        if(compareVersion(tosVersion, ConfigProperty.tosRequiredVersion) == 1){
            if (logger.isDebugEnabled()) {
                logger.debug("No TOS check, TOS check version is newer for account "+accountId);
            }

            return;
        }

        if(tosAccepted != null && tosAccepted.before(new Date())) {
            return;
        }

        if (tosDueAcceptance == null) {
            logger.error("Invalid TOS DUEDATE_ACCEPTANCE entry for account "+accountId);

            return;
        }

        if (tosDueAcceptance.before(new Date())) {
            Account account = new Account(accountId);

            account.set(Account.TOS_STATUS, Account.TOS_STATUS_EXPIRED);
            ctx.update(account);

            handleTosExpiry(ctx, isAdmin, principalId, accountId);
        } else if (isAdmin) {
            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()), String.valueOf(accountId.getDatabaseId()));
        }
    }

    private static void handleTosExpiry(Context ctx, boolean isAdmin, Id principalId, Id accountId) throws Exception {
        if (isAdmin) {
            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()), String.valueOf(accountId.getDatabaseId()));
        }

        ctx.invalidateSession();

        throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.GRACE_PERIOD_OVER,
                String.valueOf(principalId.getDatabaseId()), String.valueOf(accountId.getDatabaseId()));
    }

    /**
     * Compares two version strings.
     *
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     *
     * @param version1 A string of version.
     * @param version2 Another string of version.
     * @return The result is a negative integer if version1 is less than version2.
     *     The result is a positive integer if version1 is greater than version2.
     *     The result is zero if the two version strings are equal.
     */
    private static int compareVersion(String version1, String version2) throws Exception {
        if (version1.equalsIgnoreCase(version2)) {
            return 0;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int length = Math.min(version1Array.length, version2Array.length);

        for (int i = 0; i < length; i++) {
            int subVersion1 = Integer.parseInt(version1Array[i]);
            int subVersion2 = Integer.parseInt(version2Array[i]);

            if (subVersion1 < subVersion2) {
                return -1;
            } else if (subVersion1 > subVersion2) {
                return 1;
            }
        }

        return 0;
    }

    public static Boolean isUserSuspended(Context ctx, Id userId) throws Exception {
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, userId, com.lanvadex.breeze.model.FieldName.AF_USER_SUSPENDED);
            return row.getBoolean("value");
        } catch (StatusException.NoData ex) {
            return false;
        }
    }

    public static boolean isSuspendUntilReset(Context ctx, Id accountId) throws Exception {
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_PWD_SUSPEND_USER_LOGIN);
            return row.getBoolean("value");
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    public static void loginUser(Context ctx, Id user) throws Exception {
        loginUser(ctx, user, true);
    }

    public static Rows getUsersByLogin(Context ctx, Principal p, User u) throws Exception {
        return PrincipalDAL.getUsersByLogin(ctx, p, u);
    }

    public static Row getUserByLoginNoPass(Context ctx, String login, Id accountId) throws Exception {
        return PrincipalDAL.getUserByLoginNoPass(ctx, login, accountId);
    }

    public static Row getPrincipalByLoginNoPass(Context ctx, String login, Id accountId) throws Exception {
        return PrincipalDAL.getPrincipalByLoginNoPass(ctx, login, accountId);
    }

    public static String getPrincipalIDByLogin(Context ctx, String accountID, String login) throws Exception {
        return PrincipalDAL.getPrincipalIDByLogin(ctx, accountID, login);
    }

    public static long getGroupMembersCount(Context ctx, List<Id> groupIds) throws Exception {
        return PrincipalDAL.getGroupMembersCount(ctx, groupIds);
    }

    private static class UserAccounts extends ActionHandler {
        public String getName() {
            return "user-accounts";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Login.checkBruteForceAttempt(ctx, req, false);

            if (req.contains(User.PASSWORD_KEY)) {
                String passwordKey = req.getString(User.PASSWORD_KEY);
                Row row = PrincipalDAL.getUsersByPasswordKey(ctx, passwordKey, new Principal(req));
                List<Row> rows = new ArrayList<>(Arrays.asList(new Row[]{row}));
                resp.add("users", "user", rows);
            } else {
                Rows rows = PrincipalDAL.getUserAccounts(ctx, new Principal(req), new User(req));
                resp.add("users", "user", rows);
            }

        }

    }

    private static class PrincipalList extends ActionHandler {
        public String getName() {
            return "principal-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id account = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            if (FeatureManager.isDisabled(account, AccountFeature.FEATURE_PERMISSION_LIST)) {
                ctx.checkPermissions(8L, account);
            } else {
                try {
                    if (ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS)) {
                        Row seminarHosts = getGroupByType(ctx, Principal.TYPE_SEMINAR_ADMINS, account);
                        AclEntry ae = new AclEntry(account, seminarHosts.getId(Principal.ID));

                        try {
                            ctx.fetch(ae);
                        } catch (StatusException.NoData nd) {
                            ae.set(AclEntry.PERMISSION, AclEntry.AUTHOR);
                            ctx.update(ae);
                        }
                    }

                    ctx.checkPermissions(134217728L, account);
                } catch (Exception e) {
                    ctx.checkPermissions(72057594037927936L, account);
                }
            }

            Id group = null;
            Id principal = null;
            Id acl = null;
            if (req.contains(GroupMember.GROUP_ID) && req.getString(GroupMember.GROUP_ID).length() > 0) {
                group = req.getId(GroupMember.GROUP_ID);
            } else if (req.contains(GroupMember.PRINCIPAL_ID) && req.getString(GroupMember.PRINCIPAL_ID).length() > 0) {
                principal = req.getId(GroupMember.PRINCIPAL_ID);
            }

            if (req.contains(Acl.ID)) {
                acl = req.getId(Acl.ID);
            }

            boolean noGuests = !req.contains("filter-out-type") && !req.contains("filter-type") && !req.contains("filter-is-member");
            boolean noHidden = !req.contains("filter-out-is-hidden");
            boolean hideEventGroups = req.contains("hide-event-groups") && req.getBoolean("hide-event-groups");
            if (req.contains("row-count") && req.getBoolean("row-count")) {
                long trainingCount = 0L;
                if (req.contains("hide-training-groups") && req.getBoolean("hide-training-groups")) {
                    resp.add("principal-count", PrincipalDAL.getPrincipalCount(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, true, hideEventGroups, new Filter(req, true)));
                } else {
                    resp.add("principal-count", PrincipalDAL.getPrincipalCount(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, false, hideEventGroups, new Filter(req, true)));
                }
            }

            if (req.contains("filter-disabled") && StringUtils.isEmpty(req.getStringValue("filter-disabled"))) {
                throw new StatusException.Invalid.Range("filter-disabled", 2, "null", null);
            } else if (req.contains("filter-out-disabled") && StringUtils.isEmpty(req.getStringValue("filter-out-disabled"))) {
                throw new StatusException.Invalid.Range("filter-out-disabled", 2, "null", null);
            } else {
                if (!req.contains("filter-out-disabled") && !req.contains("filter-disabled")) {
                    req.set("filter-disabled", "null");
                }

                String email = null;
                if (req.contains("filter-email")) {
                    String[] emailFilter = (String[]) req.getMap().get("filter-email");
                    // Double single quotes so each address stays a single quoted literal
                    String[] escapedEmails = new String[emailFilter.length];
                    for (int i = 0; i < emailFilter.length; i++) {
                        escapedEmails[i] = emailFilter[i] == null ? null : emailFilter[i].replace("'", "''");
                    }
                    email = "'" + String.join("','", escapedEmails) + "'";
                }

                Rows rows = null;
                Id newSkuGroupIdForMeetingHost = getNewSkuGroupIdIfLiveAdmin(ctx, req, account, group);
                if (req.contains("hide-training-groups") && req.getBoolean("hide-training-groups")) {
                    rows = PrincipalDAL.getPrincipalList(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, true, hideEventGroups, email, new Filter(req), newSkuGroupIdForMeetingHost);
                } else {
                    rows = PrincipalDAL.getPrincipalList(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, false, hideEventGroups, email, new Filter(req), newSkuGroupIdForMeetingHost);
                }

                if (req.contains("show-group-type") && req.getBoolean("show-group-type")) {
                    rows = showGroupTypeInsteadOfLogin(ctx, rows);
                }

                rows = filterOldSkuOrProPackGroups(ctx, rows, req, account);
                resp.add("principal-list", "principal", rows);
                int systemGroupsCount = PrincipalDAL.getSystemGroups(ctx).rowCount();
                Row rowSystemGroupsCount = Row.emptyRow();
                rowSystemGroupsCount.set("system-count", systemGroupsCount);
                resp.add("system-groups-count", rowSystemGroupsCount);
            }
        }
    }

    public static Rows filterOldSkuOrProPackGroups(Context ctx, Rows rows, ActionRequest req, Id accountId) throws Exception {
        if (req.contains("is-ui") && req.getBoolean("is-ui") && ctx.isSku23(accountId)) {
            boolean hideOldSkuGroups = !ctx.isMigratedToSku23(accountId);

            try {
                Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_HIDE_OLD_SKU_GROUPS);
                if (!row.isNull(AclField.VALUE)) {
                    hideOldSkuGroups = row.getBoolean(AclField.VALUE);
                }
            } catch (StatusException.NoData data) {
            } catch (StatusException.Invalid e) {
                logger.error("Error encountered while parsing value of field hide-old-sku-groups for account-id={}", accountId.getDatabaseId(), e);
            } catch (Exception e) {
                logger.error(e);
                throw e;
            }
            rows = filterOldSkuOrProPackGroups(ctx, rows, hideOldSkuGroups);
        }

        return rows;
    }

    public static Id getNewSkuGroupIdIfLiveAdmin(Context ctx, ActionRequest req, Id accountId, Id groupId) throws Exception {
        if ((!req.contains("is-ui") || !req.getBoolean("is-ui")) && ctx.isSku23(accountId) && groupId != null) {
            boolean showMembersOfNewAndOldGroups = true;
            try {
                Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_SHOW_MEMBERS_OLD_NEW_GROUPS);
                if (!row.isNull(AclField.VALUE)) {
                    showMembersOfNewAndOldGroups = row.getBoolean(AclField.VALUE);
                }
            } catch (StatusException.NoData data) {
            } catch (StatusException.Invalid e) {
                logger.error("Error encountered while parsing value of field show-members-old-new-groups for account-id={}", accountId.getDatabaseId(), e);
            } catch (Exception e) {
                logger.error(e);
                throw e;
            }
            if (showMembersOfNewAndOldGroups) {
                try {
                    Row liveAdmin = getGroupByType(ctx, Principal.TYPE_LIVE_ADMINS, accountId);
                    if (liveAdmin == null)
                        return null;

                    Id liveAdminGroupId = liveAdmin.getId(Principal.ID);
                    if (groupId.getDatabaseId() != liveAdminGroupId.getDatabaseId()) {
                        return null;
                    }
                    Id newSkuGroupId = getMeetingHostGroupNewSku(ctx, accountId);
                    return newSkuGroupId;
                } catch (StatusException.NoData data) {
                    return null;
                }
            }
        }

        return null;
    }

    private static Rows filterOldSkuOrProPackGroups(Context ctx, Rows rows, boolean filterOldSkuGroups) throws Exception {
        Set<String> oldGroups = new HashSet<>();
        oldGroups.add(Principal.TYPE_LIVE_ADMINS);
        oldGroups.add(Principal.TYPE_EVENT_ADMINS);
        oldGroups.add(Principal.TYPE_NAMED_VC_ADMINS);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_25);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_100);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_500);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000);

        Set<String> proPackGroups = new HashSet<>();
        proPackGroups.add(Principal.TYPE_TRAINING_PRO_PACK_USERS);
        proPackGroups.add(Principal.TYPE_WEBINAR_PRO_PACK_USERS);

        Iterator<Row> iter = rows.iterator();
        List<Row> filteredRows = new ArrayList<>();
        while (iter.hasNext()) {
            Row row = iter.next();
            if (!row.contains(Principal.TYPE)) {
                filteredRows.add(row);
                continue;
            }

            String principalType = row.getString(Principal.TYPE);
            if (proPackGroups.contains(principalType)) {
                Id principalId = row.getId(Principal.ID);

                if (!isNumOfMemebersQuotaZero(ctx, principalId)) {
                    filteredRows.add(row);
                }
                continue;
            }

            if (filterOldSkuGroups && oldGroups.contains(principalType)) {
                continue;
            }

            filteredRows.add(row);
        }

        return Rows.getRows(filteredRows);
    }

    private static boolean isNumOfMemebersQuotaZero(Context ctx, Id principalId) throws Exception {
        boolean isZero = false;
        try {
            Row quotaRow = ACLDAL.getQuota(ctx, principalId, AclQuota.TYPE_NUM_OF_MEMBERS);
            isZero = quotaRow.getLong(AclQuota.LIMIT) == 0;
        } catch (StatusException.NoData e) {
            logger.error("isNumOfMemebersQuotaZero(): Missing {} for group {}!", AclQuota.TYPE_NUM_OF_MEMBERS, Principal.TYPE_WEBINAR_PRO_PACK_USERS, e);
        }
        return isZero;
    }

    public static Rows showGroupTypeInsteadOfLogin(Context ctx, Rows rows) throws Exception {
        Iterator<Row> prins = rows.iterator();

        while(prins.hasNext()) {
            Row p = prins.next();
            boolean isTraining = p.getString("training-group-id") != null && p.getString("training-group-id").length() > 0;
            boolean isPrimary = p.getBoolean("is-primary");
            boolean isGroup = p.getBoolean("has-children");
            if (isGroup && !isPrimary && isTraining) {
                p.set("login", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "training-group", true));
                p.set("display-uid", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "training-group", true));
            } else if (isGroup && !isPrimary && !isTraining) {
                p.set("login", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "admin-group", true));
                p.set("display-uid", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "admin-group", true));
            } else if (isGroup && isPrimary) {
                p.set("login", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "system-group", true));
                p.set("display-uid", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "system-group", true));
            }
        }

        return rows;
    }
	
	private static class PrincipalListCreatedBy extends ActionHandler
	{
		public String getName()
		{
			return "principal-list-created-by";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id	account;
			
			account = ctx.getAccount();
			// The permission checked depends on whether the permission-list feature is disabled
			// for the account.
			if (FeatureManager.isDisabled(account, AccountFeature.FEATURE_PERMISSION_LIST)) {
				ctx.checkPermissions(8L, account);
			} else {
				ctx.checkPermissions(134217728L, account);
			}
			String groupType = req.getString("group-type");
			Row group;
			// Course admins may be named by their type or by that type's enum value as a string.
			boolean isCourseAdmin = groupType.equals(Principal.TYPE_COURSE_ADMINS) || groupType.equals(Principal.ENUM_TYPE.getEnumValue(Principal.TYPE_COURSE_ADMINS) + "");

			// On this SKU, course-admin requests resolve to the training pro pack users group
			// instead.
			if(ctx.isSku23() && isCourseAdmin){
				group = getGroupByType(ctx, Principal.TYPE_TRAINING_PRO_PACK_USERS, account);
			}else{
				group = getGroupByType(ctx, groupType, account);
			}
			resp.add("principal", group);
			
			Id group_id = group.getId("principal-id");
			resp.add("principal-list", "principal", PrincipalDAL.getPrincipalListCreatedBy(ctx, group_id, new Filter(req)));
			
		}
	}

	private static class UserUpdatePwd extends ActionHandler
	{
		public String getName()
		{
			return "user-update-pwd";
		}

		public int getUpdate()
		{
			return 0;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Row			rowPr;
			Date		dateExpires;
			String		passwordSalt, clearPassword, hashedPassword;
			GregorianCalendar	gc;
			User		user;
			int			updates;
			Principal	principal;
			
			Row rules = null;
			
			// With a password key the user is found by that key, as in a reset. Otherwise the user
			// is identified by User.ID in the request.
			if (req.contains(User.PASSWORD_KEY)) {
				if (!req.getString(User.PASSWORD).equals(req.getString("password-verify"))) {
					throw new StatusException.Invalid.Format(User.PASSWORD, 0);
				} else {
					String passwordKey = req.getString(User.PASSWORD_KEY);
					
					rules = PrincipalDAL.getPasswordRulesByPasswordKey(ctx, passwordKey, ctx.getAccount());	
					//Check whether password satisfies the License-Administrator's rules.
					validatePassword(ctx, req, rules);
					//get a password expiration date per lic admin rules
					dateExpires = getPasswordExpirationDate(ctx, req, rules);
					
					clearPassword = req.getString(User.PASSWORD);
					passwordSalt = User.getPasswordSalt();
					hashedPassword = User.hashPassword(clearPassword, passwordSalt);
					
					//copy the old pasword to history
					Row row = PrincipalDAL.getUsersByPasswordKey(ctx, passwordKey, ctx.getAccount());
					// This must run before updateUserPasswordFromKey so the outgoing password, not
					// the new one, goes to history.
					copyCurrentPasswordToHistory(rules, ctx, row.getId(User.ID));
					
					updates = PrincipalDAL.updateUserPasswordFromKey(ctx, clearPassword, hashedPassword, passwordSalt, req.getString(User.PASSWORD_KEY), dateExpires, ctx.getAccount());
			
					// Zero updated rows means the key matched no user.
					if (updates == 0) {
						throw new StatusException.NoData();
					}
					// The user's lock-out state is cleared after the password is stored. Refresh
					// tokens are disabled only when persistent cookies are configured and the
					// account has not disabled persistent sessions.
					removeSuspensionOnPasswordReset(ctx, row.getId(User.ID));
					if(ConfigProperty.persistentCookie && !FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FEATURE_PERSISTENT_SESSION)) {
						RefreshTokenDal.disableTokensForUser(ctx, row.getId(User.ID));
					}
				}
			} else {	
					
				user = new User(req);
				try {
					 					
					// Attempts are counted and possibly refused before any password or permission
					// check. An exception here aborts the change.
					ctx.dispatch("track-change-password-attempts", req, resp);
					 
					String PASSWORD_VERIFY = "password-verify";
					String PASSWORD_OLD = "password-old";
					principal = new Principal(user.getId(User.ID));
					rowPr = ctx.fetch(principal);
					if(!ConfigProperty.externalUserPasswordChange && Principal.TYPE_EXTERNAL_USER.equals(rowPr.getString(Principal.TYPE))){
						checkExternalUserModPerm(ctx, rowPr.getId(Principal.ACCOUNT_ID));
					}
					principal.set(Principal.ACCOUNT_ID, rowPr.getId(Principal.ACCOUNT_ID));
					principal.set(Principal.LOGIN, rowPr.getString(Principal.LOGIN));
					boolean isAdmin = false;
					//check for permissions on the user
					try {
						// Both checks on the target user's account must pass for the caller to
						// count as admin. A limited admin can instead qualify through the check on
						// the current account below.
						ctx.checkPermissions(8L, rowPr.getId(Principal.ACCOUNT_ID));
						ctx.checkPermissions(65536L, rowPr.getId(Principal.ACCOUNT_ID));
						//since it didn't exception out, then the user is an admin
						isAdmin = true;
					} catch (StatusException.NoAccess e) {
						if (ctx.isLimitedAdmin()) {
							// if the user is an admin for the current account,
							// we will bypass password requirement.
							try {
								ctx.checkPermissions(65536L, ctx.getAccount());
								isAdmin = true;
							} catch (Exception ex) {
								isAdmin = false;
							}
							logger.info("User is admin - " + isAdmin);
						}
					}
					/*
					Old password has been entered or the caller is not an admin.
					Confirm that old password matches.
					*/
					if (req.contains(PASSWORD_OLD) || !isAdmin) {
						if (req.contains(PASSWORD_OLD)) {
							// A logged-in caller supplying an old password may only change their
							// own password.
							if (ctx.isLoggedIn() && ctx.getUser() != null && ctx.getUser().getDatabaseId() != user.getId(User.ID).getDatabaseId()) {
								throw new StatusException.NoAccess.NoLogin();
							}
							User currentUser = new User(user.getId(User.ID) );
							currentUser.set(User.PASSWORD, req.getString(PASSWORD_OLD));
							if (PrincipalDAL.getUsersByLogin(ctx, principal, currentUser).rowCount() == 0) {
								throw new StatusException.Invalid.Format(PASSWORD_OLD, 0);
							}
						} else {
							if (ctx.getUser() != null && ctx.getUser() != user.getId(User.ID)) {
								throw new StatusException.NoAccess();
							}
							throw new StatusException.Invalid.Format(PASSWORD_OLD, 0);						
						}
					}
		
					//if the password-verify and password don't match, then show failed.
					if (!user.getString(PASSWORD_VERIFY).equals(user.getString(User.PASSWORD))) {
						//we only want to generate a new password if we are returning an exception
						if(!req.contains("user_login") || !req.getBoolean("user_login")) {
							// When password and verify differ and the request doesn't set
							// user_login to true, the current transaction is failed and a new one
							// is begun. The user's password is replaced with the hash of a
							// generated password under a new salt and committed before the
							// exception is thrown, so the old password stops working.
							ctx.failTrans();
							
							ctx.beginTrans();
							//regenerate a new PASSWORD_SALT and PASSWORD
							String salt = User.getPasswordSalt();
							user.set(User.PASSWORD_SALT, salt);
							
							//Generate a fake password on the fly
							String newFakePassword = generatePassword(ctx, req, resp);
							//now hash the salt with the fake password
							String hashed = User.hashPassword(newFakePassword, salt);
							
							user.set(User.PASSWORD, hashed);
							ctx.update(user);
							
							ctx.commitTrans();
						}
						throw new StatusException.Invalid.Format(User.PASSWORD, 0);
					}
					
					rules = PrincipalDAL.getPasswordRules(ctx, rowPr.getId(Principal.ACCOUNT_ID));
					validatePassword(ctx, req, rules);
					dateExpires = null;
					if (req.contains(User.PASSWORD_EXPIRES)) {
						dateExpires = req.getDate(User.PASSWORD_EXPIRES);
					}
					// The rule's day limit applies when a date was requested or the request has no
					// expiry field. The result is the earlier of the two. With a 90-day rule, a
					// request for 120 days out gives now + 90, and a request for 30 days keeps 30.
					if (((dateExpires != null) ||  !user.contains(User.PASSWORD_EXPIRES)) 
						&& !rules.isNull(FieldName.AF_PWD_DAYS_TO_EXPIRE)) {
						long daysToExpire = rules.getLong(FieldName.AF_PWD_DAYS_TO_EXPIRE);
						gc = new GregorianCalendar();
						gc.setTime(ctx.getDate());
						gc.add(GregorianCalendar.DAY_OF_MONTH, (int)daysToExpire);
						
						if (dateExpires == null || gc.getTime().before(dateExpires)) {
							dateExpires = gc.getTime();
						}
					}
					user.set(User.PASSWORD_EXPIRES, dateExpires);
				} catch (StatusException.NoData ep) {
					logger.info("XXX - ");		
				}
				// History is copied before the new hash is written, otherwise the new password
				// would be recorded. When rules is still null, nothing is copied.
				copyCurrentPasswordToHistory(rules, ctx, req.getId(User.ID));
				
				String salt = User.getPasswordSalt();
				user.set(User.PASSWORD_SALT, salt);
				// User.PASSWORD still holds the clear text from the request at this point. It is
				// replaced by its salted hash before the update.
				String hashed = User.hashPassword(user.getString(User.PASSWORD), salt);
				user.set(User.PASSWORD, hashed);
				ctx.update(user);
				
				removeSuspensionOnPasswordReset(ctx, user.getId(User.ID));
				
				if(ConfigProperty.persistentCookie && !FeatureManager.isDisabled(ctx.getAccount(), AccountFeature.FEATURE_PERSISTENT_SESSION)) {
					RefreshTokenDal.disableTokensForUser(ctx, user.getId(User.ID));
				}
			}
		}
	}
	
	/**
	 * Returns the earlier of the requested date and now plus the rule's days. Returns null when
	 * neither is present.
	 */
	private static Date getPasswordExpirationDate(Context ctx, ActionRequest req, Row rules) throws StatusException.Invalid, Exception
	{
		Date dateExpires = null;
		
		if (req.contains(User.PASSWORD_EXPIRES)) {
			dateExpires = req.getDate(User.PASSWORD_EXPIRES);
		}
		if (!rules.isNull(FieldName.AF_PWD_DAYS_TO_EXPIRE)) {
			long daysToExpire = rules.getLong(FieldName.AF_PWD_DAYS_TO_EXPIRE);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(ctx.getDate());
			gc.add(GregorianCalendar.DAY_OF_MONTH, (int)daysToExpire);
			
			if (dateExpires == null || gc.getTime().before(dateExpires)) {
				dateExpires = gc.getTime();
			}
		}
			
		return dateExpires;
	}
	
	/**
	 * Copies only when rules is non-null and holds a non-null tracked-count value. Otherwise this
	 * does nothing.
	 */
	private static void copyCurrentPasswordToHistory(Row rules, Context ctx, Id id)
	throws StatusException.Invalid, Exception
	{
		if (rules != null && rules.contains(FieldName.AF_PWD_NUMBER_TRACKED)) {
			String pwdNum = rules.getString(FieldName.AF_PWD_NUMBER_TRACKED);
			if (pwdNum != null) {
					PrincipalDAL.copyCurrentPasswordToHistory(ctx, id);
			}
		}
	}

	/**
	 * Suspends the calling user from ctx.getUser(), not the user named in the request.
	 */
	private static void lockMaliciousUser(Context ctx) throws Exception
	{
		
		AclField field = new AclField(ctx.getUser(), FieldName.AF_USER_SUSPENDED);
		field.set(AclField.VALUE, true);
		ctx.update(field);
				
		LoginSuspensionHelper loginSuspensionHelper = new LoginSuspensionHelper(ctx, ctx.getUser());
		loginSuspensionHelper.lockMaliciousUser(ctx);
		
	}
	
	private static class TrackChangePasswordAttempts extends ActionHandler
	{
		public String getName()
		{
			return "track-change-password-attempts";
		}

		public int getUpdate()
		{
			return 0;
		}
		
		public long getAccess()
		{
			return 1L;
		}
		
		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// Counter and suspension writes go through this separate context rather than ctx. It
			// is closed in the finally block on every path, including when an exception is
			// rethrown.
			Context changePasswordAtteptsCtx = new Context("change-password-attempts-ctx");
			try
			{
				User currentUser = new User(req.getId(User.ID));
				Row userRow = ctx.fetch(currentUser);
				
				// Once the attempt counter reaches the configured limit, the counter is not
				// incremented further. The call is refused unless the lock-out period has passed.
				if(userRow.getLong(User.CHANGE_PASSWORD_ATTEMPTS) >= ConfigProperty.changePasswordAttemptsBeforeSessionTermination)
				{
					// The lock-out period is in minutes, so 15 becomes 15 * 60 * 1000 = 900000 ms.
					// A period of zero or less means the call is always refused once the limit is
					// reached.
					long cooldownInMillis = ConfigProperty.passwordResetLockOutPeriod * 60 * 1000;
					boolean throwException = true;
					if (cooldownInMillis > 0) {
						AclField suspendedField = new AclField(currentUser.getId(User.ID), FieldName.AF_PWD_SUSPENDED_TIME);
						try {
							Row suspendedTimeRow = ctx.fetch(suspendedField);
							Date suspendedAt = suspendedTimeRow.getDate(AclField.VALUE);
							Date now = ctx.getDate();
							long suspendedForInMillis = (now.getTime() - suspendedAt.getTime()); 
							// Only after the period has passed are the counter reset to 0 and the
							// suspended-time field deleted. This call then proceeds without being
							// counted.
							if(suspendedForInMillis > cooldownInMillis)
							{
								currentUser.set(User.CHANGE_PASSWORD_ATTEMPTS, 0L);
								changePasswordAtteptsCtx.update(currentUser);
								changePasswordAtteptsCtx.delete(suspendedField);
								throwException = false;
							}
						} catch (StatusException.NoData e) {
							// With no suspended-time field yet, the current time is stored as the
							// start of the lock-out and the call is still refused.
							suspendedField.set(AclField.VALUE, new Date());
							changePasswordAtteptsCtx.update(suspendedField);
						}
					}
					if(throwException) {
						throw new StatusException.NoAccess.NoLogin();
					}
				}
				else
				{
					userRow.set(User.CHANGE_PASSWORD_ATTEMPTS, userRow.getLong(User.CHANGE_PASSWORD_ATTEMPTS)+1);
					changePasswordAtteptsCtx.update(new User(userRow));
				}
			}
			catch (Exception e)
			{
				logger.error("Exception thrown at an attempt to change password", e);
				throw e;
			}
			finally
			{
				if(changePasswordAtteptsCtx != null)
				{
					changePasswordAtteptsCtx.close();
				}
			}
		}
	}
	
	private static void removeSuspensionOnPasswordReset(Context ctx, Id userId) throws Exception
	{
		// The account falls back to the context's account when the principal has none or reading
		// it throws Invalid.
		Row principal = ctx.fetch(new Principal(userId));
		//retrieve user's login
		String login = principal.getString(Principal.LOGIN);
		//retrieve user's account
		Id accountId = null;
		try
		{
			accountId = principal.getId(Principal.ACCOUNT_ID);
			if(accountId == null)
			{
				accountId = ctx.getAccount();
			}
			
		}
		catch (StatusException.Invalid ie)
		{
			accountId = ctx.getAccount();
		}
		//retrieve user's credentials
		Row row = PrincipalDAL.getUserByLoginNoPass(ctx, login, accountId);
		//remove suspension if any
		User user = new User(row.getId(User.ID));
		// Login and change-password counters and timeouts are cleared on every reset. The
		// suspended flag is written only when it is currently set.
		user.set(User.LOGIN_ATTEMPTS, 0L);
		user.set(User.CHANGE_PASSWORD_ATTEMPTS, 0L);
		user.setNull(User.LOGIN_ATTEMPT_TIMEOUT);
		user.setNull(User.UNLOCK_DATE);
		if(isUserSuspended(ctx, row.getId(User.ID)))
		{
			AclField field = new AclField(row.getId(User.ID), FieldName.AF_USER_SUSPENDED);
			field.set(AclField.VALUE, false);
			ctx.update(field);
		}
		ctx.update(user);
	}

	private static class PrincipalInfo extends ActionHandler
	{
		public String getName()
		{
			return "principal-info";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		@Override
		public String getModuleId()
		{
			return "PRINCIPAL";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Principal			principal;
			Acl					aclId;
			Row					principalRow, aclRow;
			Row					m;
			
			principal = new Principal(req);
			principalRow = ctx.fetch(principal);
			Principal    account;

			// A training manager asking with training set to true skips all permission checks
			// below.
			if(req.contains("training") && req.getBoolean("training") && ctx.isTrainingManager(false)) {
				logger.info("Allowing training manager " + ctx.getUserDesc() + " to view principal " + principal);
			} else {
				try {
					ctx.checkPermissions(4L, principal);
					// A limited admin viewing someone other than themselves needs an extra
					// account-level permission.
					if (ctx.isLimitedAdmin() && ctx.getUser().getDatabaseId() != principal.getId(Principal.ID).getDatabaseId()) {
						ctx.checkPermissions(68719476736L, ctx.getAccount());
					}
				} catch (Exception e) {
						// Fallback checks run only when the first check fails. If none pass, the
						// original exception is rethrown.
						try {
							ctx.checkPermissions(72057594037927936L, principal);
						} catch (Exception ee) {
							if (ctx.isLimitedAdmin()) {
								ctx.checkPermissions(68719476736L, ctx.getAccount());
							} else {
								throw e;
							}
						}
				}
			}
			Principal p = new Principal(ctx, principalRow);
			p.contains("");
			resp.add("principal", p);
			
			//only a user would have contact info
			if (!principalRow.getBoolean(Principal.HAS_CHILDREN)) {
				resp.add("contact", PrincipalDAL.getContactInfo(ctx,principalRow.getId(Principal.ID)));
			}
			
			//only a user would have a time zone
			if (!principalRow.getBoolean(Principal.HAS_CHILDREN)) {

				req.set("sort0-display-seq", "asc");
				// Preferences are looked up by the request's principal id. The time zone name is
				// looked up in the language from those preferences.
				Preferences principalPreferences = new Preferences(req.getId(Principal.ID));
				Row preferencesInfo = ctx.fetch(principalPreferences);
				
				EnumTimeZone newTimeZoneRow = new EnumTimeZone();
				newTimeZoneRow.set(EnumTimeZone.TIME_ZONE_ID, preferencesInfo.getString(EnumTimeZone.TIME_ZONE_ID));
				newTimeZoneRow.set(EnumTimeZone.LANG_ID, Preferences.getLangId(preferencesInfo.getString(Preferences.LANG)));
				
				Row timeZoneInfo = ctx.fetch(newTimeZoneRow);
				
				String timezone_name = timeZoneInfo.getString(EnumTimeZone.NAME);
				String javaId = timeZoneInfo.getString(EnumTimeZone.JAVA_ID);
				String timezoneOffset = TimezoneManager.getOffset(javaId); 
				// The offset is prefixed to the zone name with a space between them.
				timezone_name = timezoneOffset + " " + timezone_name;
				resp.add("preferences", preferencesInfo);
				
				Row timeZoneNameInfo = Row.emptyRow();
				timeZoneNameInfo.set("time-zone-name", timezone_name);
				resp.add("time-zone-name-info", timeZoneNameInfo);
			}

			//add manager info
			aclId = new Acl(principal.getId(Principal.ID));
			aclRow = ctx.fetch(aclId);
			// The manager is the ACL parent. When it can't be fetched, no manager element is
			// added.
			account = new Principal(aclRow.getId(Acl.PARENT_ID));
			try {
				m = ctx.fetch(account);
				m.contains("");
				resp.add("manager", new Principal(ctx, m));
			} catch (StatusException.NoData ep) {
			}
			// The TOS element is added only when this feature reports disabled for the principal's
			// account. A missing TOS row is skipped.
			if (FeatureManager.isDisabled(principalRow.getId(Principal.ACCOUNT_ID), AccountFeature.FEATURE_PRINCIPAL_TOS_DISABLED)) {
				try {
					Row principalTos = ctx.fetch(new PrincipalTOS(principal.getId(Principal.ID)));
					resp.add("principal-tos", new PrincipalTOS(principalTos));
				} catch (StatusException.NoData ep) {
				}
			}
		}
	}

  private static class PrincipalUpdate extends ActionHandler
  {
    public String getName() { return "principal-update"; }
    public int getUpdate() { return 2; }
    public long getAccess() { return 1L; }
    public String getModuleId() { return "PRINCIPAL"; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
      Id everyoneGroupId = null;

      if (ctx.getAccountType() != 1L) {
        // accounts of type 1 get no everyone group id
        Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, ctx.getAccount());
        everyoneGroupId = everyoneGroupInfo.getId(Principal.ID);
      }

      boolean newUser = false;
      Row principalInfo = null;

      try {
        Principal principal = new Principal(req.getId(Principal.ID));
        principalInfo = ctx.fetch(principal);
      } catch (Exception e) {
        newUser = true;
        logger.info("Is new user: "+e.getMessage());
      }

      /**
       * Look up the principal id from the login and account id
       * when no principal id is passed.
       */
      if(!req.contains(Principal.ID) && req.contains(Principal.LOGIN) &&req.contains(Principal.ACCOUNT_ID)){
        try {
          String principalIdStr = getPrincipalIDByLogin(ctx,
                  req.getString(Principal.ACCOUNT_ID),
                  req.getString(Principal.LOGIN));
          if(!principalIdStr.isEmpty())
          {
            req.set(Principal.ID, principalIdStr);
          }
        } catch (Exception e){
          logger.error("Problem when trying to retrieve user based on the LOGIN info: "+e.getMessage());
        }
      }

      try {
        ctx.checkPermissions(8L, ctx.getAccount());

        if (!newUser) {
          Principal prin = new Principal(req);
          principalInfo = ctx.fetch(prin);
          long type = principalInfo.getLong(Principal.TYPE);

          if (type == 2L || type == 7L || type == 19L) {
            throw new StatusException.NoAccess.Denied();
          }
        }

        if (ctx.isLimitedAdmin()) throw new StatusException.NoAccess.Denied();

      } catch (Exception e) {
        // allowing training manager to create training groups.
        if (req.contains("training") && req.getBoolean("training") && ctx.isTrainingManager(false)) {
          if (newUser) {
            logger.info("Allowing training manager "+ctx.getUserDesc()+" to create "+new Principal(req));

          } else if (!newUser && req.contains(Principal.ID) && isTrainingGroup(ctx, req.getString(Principal.ID))) {
            logger.info("Allowing training manager "+ctx.getUserDesc()+" to update "+new Principal(req));

          } else {
            ctx.checkPermissions(8L, ctx.getAccount()); // throw exception
          }

        } else if (ctx.isLimitedAdmin()) {
          if (newUser) {
            // Limited admins allowed to add users/groups through the web UI can add new users/groups
            try {
              ctx.checkPermissions(137438953472L, ctx.getAccount());
            } catch(Exception ex) {
              // Limited admins allowed to add users/groups through the CSV importer can add new users/groups
              ctx.checkPermissions(274877906944L, ctx.getAccount());
            }

          } else {
            // Limited admins with modify current users/groups permission can edit existing users/groups
            //  except principals of the privileged types.
            ctx.checkPermissions(8796093022208L, ctx.getAccount());

            Principal prin = new Principal(req);
            principalInfo = ctx.fetch(prin);
            long type = principalInfo.getLong(Principal.TYPE);

            if (type == 2L || type == 7L || type == 19L) {
              throw(e);
            }
          }
        } else {
          throw(e);
        }
      }

      try {
        ctx.beginTrans();

        if (req.contains("new-marketo-account-id")) {
          updatePrincipal(ctx, req, resp, req.getId("new-marketo-account-id"), everyoneGroupId);

        } else {
          updatePrincipal(ctx, req, resp, ctx.getAccount(), everyoneGroupId);
        }

        ctx.commitTrans();

      } catch (Exception e) {
        ctx.failTrans();
        logger.error("Error updating principal. id="+req.getId(Principal.ID).getDatabaseId(), e);
        throw(e);
      }
    }
  }

  private static class LimitedAdministratorPermissionsInfo extends ActionHandler {
    public String getName() {return "limited-administrator-permissions-info";}
    public int getUpdate() {return 1;}
    public long getAccess() {return 1L;}
    public String getModuleId() {return "PRINCIPAL";}

    /**
     * Lists each known limited administrator right with a flag telling
     *  whether it is granted in the account's limited administrator permissions.
     */
    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

      // Only administrators and limited admins should access this action.
      // Training requests from other users return without a result.

      if ((!ctx.isAdmin()) && (!ctx.isLimitedAdmin())) {
        if (req.contains("training") && req.getBoolean("training")) {
          return;
        } else {
          logger.error("A valid administrator is required for this call.");
          throw (new StatusException.NoAccess.Denied());
        }
      }

      Row perms = PrincipalDAL.getLimitedAdminPermissions(ctx);
      List<Row> rows = new ArrayList<Row>();
      long bits = perms.getLong("permissions-granted");

      /* hard code name map */
      Map<Long,String> map = new HashMap<Long,String>();
      map.put(new Long(8L),"edit-account-info");
      map.put(new Long(0x00000400),"view-disk-usage-and-reports");
      map.put(new Long(0x00010000),"reset-password");
      map.put(new Long(0x00200000),"bit-override-bit");
      map.put(new Long(68719476736L),"view-user-data");
      map.put(new Long(137438953472L),"add-users-groups-webui");
      map.put(new Long(274877906944L),"add-users-groups-csv");
      map.put(new Long(549755813888L),"set-content-meeting-permissions");
      map.put(new Long(1099511627776L),"user-profile-fields");
      map.put(new Long(2199023255552L),"change-login-pw-policy");
      map.put(new Long(4398046511104L),"delete-users-groups");
      map.put(new Long(8796093022208L),"modify-current-users-groups");
      map.put(new Long(17592186044416L),"customization");
      map.put(new Long(35184372088832L),"compliance");
      map.put(new Long(70368744177664L),"chargebacks");
      map.put(new Long(140737488355328L),"view-system-usage-reports");
      map.put(new Long(281474976710656L),"quota-threshold-notifications");

      for (int startBit = 1; startBit <= 62; startBit++) {
        boolean enabled = false;
        long bitDec = 1L << startBit;
        if((bits & bitDec) > 0) enabled = true;
        Row row = Row.emptyRow();

        Long key = new Long(1L << startBit);
        if(map.get(key) != null) {
          row.set("name", map.get(new Long(bitDec)));
          row.set("enabled", enabled);
          rows.add(row);
        }
      }

      /**
       * return principal info
       */
      if (!resp.contains("principal") && req.contains("principal-id")) {
        Principal principal = new Principal(req);
        Row principalInfo = ctx.fetch(principal);
        Principal p = new Principal(ctx, principalInfo);
        resp.add("principal", p);
      }

      resp.add("permissions", "permission", Rows.getRows(rows));
    }
  }

  private static class LimitedAdministratorPermissionsUpdate extends ActionHandler {
    public String getName() { return "limited-administrator-permissions-update"; }
    public int getUpdate() { return 2; }
    public long getAccess() { return 1L; }
    public String getModuleId() { return "PRINCIPAL"; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      ctx.checkPermissions(17179869184L, ctx.getAccount());

      Row perms = PrincipalDAL.getLimitedAdminPermissions(ctx);
      long bits = perms.getLong("permissions-granted");

      Map<String,Long> map = new HashMap<String,Long>();
      map.put("edit-account-info", new Long(8L));
      map.put("view-disk-usage-and-reports", new Long(0x00000400));
      map.put("reset-password", new Long(0x00010000));
      map.put("bit-override-bit", new Long(0x00200000));
      map.put("view-user-data", new Long(68719476736L));
      map.put("add-users-groups-webui", new Long(137438953472L));
      map.put("add-users-groups-csv", new Long(274877906944L));
      map.put("set-content-meeting-permissions", new Long(549755813888L));
      map.put("user-profile-fields", new Long(1099511627776L));
      map.put("change-login-pw-policy", new Long(2199023255552L));
      map.put("delete-users-groups", new Long(4398046511104L));
      map.put("modify-current-users-groups", new Long(8796093022208L));
      map.put("customization", new Long(17592186044416L));
      map.put("compliance", new Long(35184372088832L));
      map.put("chargebacks", new Long(70368744177664L));
      map.put("view-system-usage-reports", new Long(140737488355328L));
      map.put("quota-threshold-notifications", new Long(281474976710656L));

      Iterator<String> iter = map.keySet().iterator();

      while(iter.hasNext()) {
        String key = iter.next();

        if (req.contains(key)) {
          if (req.getBoolean(key)) {
            bits = bits | map.get(key).longValue();
          } else {
            bits = ((bits & map.get(key).longValue()) > 0) ? (bits - map.get(key).longValue()) : bits;
          }
        }
      }

      /**
       * Users/groups cap
       * Sanity check for user/groups cap perms:
       * (1) checking for view-user-data permission
       * (2) adding users/groups through the web UI requires reset-password
       */
      if ((req.contains("modify-current-users-groups") || req.contains("add-users-groups-webui") || req.contains("add-users-groups-csv") || req.contains("reset-password") || req.contains("delete-users-groups")) &&
              (req.getBoolean("modify-current-users-groups") || req.getBoolean("add-users-groups-webui") || req.getBoolean("add-users-groups-csv") || req.getBoolean("reset-password") || req.getBoolean("delete-users-groups")) &&
              ((!(req.contains("view-user-data"))) && ((bits & map.get("view-user-data").longValue()) == 0) || (req.contains("view-user-data")) && (!req.getBoolean("view-user-data")) )){
        throw new StatusException.Invalid.Missing("view-user-data", 0);
      }
      if (req.contains("add-users-groups-webui") && req.getBoolean("add-users-groups-webui")){
        if ((!req.contains("reset-password") && (bits & map.get("reset-password").longValue()) == 0) || (req.contains("reset-password") && (!req.getBoolean("reset-password"))))
          throw new StatusException.Invalid.Missing("reset-password", 0);
      }

      if (req.contains("reset-to-default") && req.getBoolean("reset-to-default")) {
        // restore the default permission mask
        bits = 9552211183526L;
      }

      boolean success = true;
      try {
        ctx.beginTrans();
        updateLimitedAdministratorPermissions(ctx, bits);
      } catch (Exception e) {
        success = false;
        throw e;
      } finally {
        if (success) ctx.commitTrans();
        else ctx.failTrans();
      }

      ctx.clearPermissionCache();

      if (req.contains(Principal.ID)) {
        Principal principal = new Principal(req);
        Row principalInfo = ctx.fetch(principal);
        Principal p = new Principal(ctx, principalInfo);
        resp.add("principal", p);
      }
    }
  }

  /**
   * Links an event sco to its event group principal through the my-sco shortcut,
   *  renaming the group or creating it when no shortcut exists yet.
   */
  private static class ScoPrincipalUpdate extends ActionHandler {

    public String getName() {return "sco-principal-update";}
    public int getUpdate() {return 0;}
    public long getAccess() {return 1L;}
    public String getModuleId() {return "PRINCIPAL";}

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      Id sco = req.getId(Sco.ID);
      String name = req.getString(Sco.NAME);
      ctx.checkPermissions(8L, sco);

      ScoShortcut shortcut = new ScoShortcut();
      shortcut.set(ScoShortcut.SCO_ID, sco);
      shortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);

      try {
        Row mysco = ctx.fetch(shortcut);
        Principal existingPrincipal = new Principal(mysco.getId(ScoShortcut.ACL_ID));
        Principal principalInfo = new Principal(ctx, ctx.fetch(existingPrincipal));

        /**
         * don't update name if nothing changed
         */
        if (principalInfo.getString(Principal.NAME).equals(name)) {
          logger.info("Event group already exists for the event with name : "+name);
          Row principalInfoRow = Row.emptyRow();
          principalInfoRow.set(Principal.TYPE, principalInfo.getString(Principal.TYPE));
          principalInfoRow.set(Principal.NAME, principalInfo.getString(Principal.NAME));
          resp.add("principal", principalInfoRow);
          return;
        }

        if(!principalInfo.getString(Principal.NAME).equals(name)) {

          /**
           * rename event groups only
           */
          if(req.contains(Principal.TYPE) && Principal.TYPE_EVENT_GROUP.equalsIgnoreCase(req.getString(Principal.TYPE))) {
            Principal renamedPrincipal = new Principal(principalInfo.getId(Principal.ID));
            renamedPrincipal.set(Principal.NAME, name);
            ctx.update(renamedPrincipal);
          }
        }
      }
      catch (StatusException.NoData e) {
        Principal principal = null;
        try {

          // Make sure the sco is an event before creating a principal for it

          Sco eventSco = new Sco();
          eventSco.set(Sco.ID, sco);
          Row scoInfo = ctx.fetch(eventSco);

          if (!scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
            throw new StatusException.Invalid.InvalidType(Sco.ID);
          }
          
          principal = PrincipalManager.updatePrincipal(ctx, req, resp, ctx.getAccount());

        } catch (StatusException.Invalid.Duplicate ie) {
          // make the name unique by appending the sco id, keeping it under 60 characters
          if (name.length() + req.getString(Sco.ID).length() + 3 >= 60) {
            name = name.substring(0, 59 - (req.getString(Sco.ID).length() + 3)) + " [" + req.getString(Sco.ID) + "]";
          } else {
            name = req.getString(Sco.NAME) + " [" + req.getString(Sco.ID) + "]";
          }
          req.set(Principal.NAME, name);
          req.set(Principal.LOGIN, name);
          principal = PrincipalManager.updatePrincipal(ctx, req, resp, ctx.getAccount());
        }

        if(!principal.getString(Principal.TYPE).equals(Principal.TYPE_EVENT_GROUP))
          throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
        
        shortcut.set(ScoShortcut.ACL_ID, principal.getId(Principal.ID));
        ctx.update(shortcut);
      }
    }
  }

  /**
   * Converts principals between the user and guest types.
   */
  private static class GuestTypeUpdate extends ActionHandler
  {
    public String getName() { return "guest-type-update"; }
    public int getUpdate() { return 0; }
    public long getAccess() { return 4L; }
    public String getModuleId() { return "PRINCIPAL"; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {

      Iterator<Row> iter = req.getRows().iterator();

      while (iter.hasNext()) {
        Row row = iter.next();
        Id principalId = row.getId(Principal.ID);

        if (principalId.getDatabaseId() == ctx.getUser().getDatabaseId()) {
          logger.error("PrincipalManager User account " + ctx.getUser().getDatabaseId() +
              " tried to convert itself to a guest account.");
          throw new StatusException.Invalid.Format(Principal.ID, 4);
        }

        Principal principal = new Principal(ctx, ctx.fetch(new Principal(principalId)));

        try {
          ctx.checkPermissions(8L, principal.getId(Principal.ACCOUNT_ID));
        } catch (Exception e) {
          if (!ctx.isLimitedAdmin()) {
            throw(e);
          } else {
            ctx.checkPermissions(8796093022208L, ctx.getAccount());
          }
        }

        if (principal.getBoolean(Principal.IS_PRIMARY))
          throw new StatusException.Invalid.IllegalOperation(Principal.IS_PRIMARY, 6);

        String currentType = principal.getString(Principal.TYPE);
        String targetType = row.getString("type");

        if ("user".equals(targetType)) {

          if (currentType.equals(Principal.TYPE_USER)) {
            return; // 已经是用户类型的帐号类型了，不需要修改

          } else if (!currentType.equals(Principal.TYPE_GUEST)) {
            /**
             * only converting guest -> user
             */
            throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);

          }

          PrincipalDAL.updatePrincipalType(ctx, principalId, Principal.TYPE_USER);

          // fill in missing first/last names by splitting the name
          if (!principal.contains(FieldName.AF_FIRST_NAME) || !principal.contains(FieldName.AF_LAST_NAME)) {
            Principal updatedGuest = new Principal(principalId);
            String name = principal.getString(Principal.NAME);
            int split = name.indexOf(" ");
            if (split == -1) {
              logger.error("PrincipalManager Guest name migration error for principal " +
                  principalId.getDatabaseId() + " with name " + name);
              updatedGuest.set(FieldName.AF_FIRST_NAME, name);
            } else {
              updatedGuest.set(FieldName.AF_FIRST_NAME, name.substring(0, split).trim());
              updatedGuest.set(FieldName.AF_LAST_NAME, name.substring(split + 1).trim());
            }
            ctx.update(updatedGuest);
          }

        } else if ("guest".equals(targetType)) {

          if (currentType.equals(Principal.TYPE_GUEST)) {
            return; // 已经是访客类型的帐号类型了，不需要修改
          } else if (!currentType.equals(Principal.TYPE_USER)) {

            /**
             * only converting user -> guest
             */
            throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
          }

          PrincipalDAL.updatePrincipalType(ctx, principalId, Principal.TYPE_GUEST);
        }

        try {

          Id accountId = principal.getId(Principal.ACCOUNT_ID);
          Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, accountId);

          GroupMember gm = new GroupMember();
          gm.set(GroupMember.PRINCIPAL_ID, principal);
          gm.set(GroupMember.GROUP_ID, everyoneGroupInfo.getId(Principal.ID));
          ctx.update(gm);
        } catch (StatusException.NoData e) {
          logger.error(e.getMessage(), e);
        }
      }
    }
  }


  /**
   * Updates the account's guest user, if necessary creating a new user.
   */
  private static class GuestUpdate extends ActionHandler
  {
    public String getName() { return "guest-update"; }
    public int getUpdate() { return 0; }
    public long getAccess() { return 5L; }
    public String getModuleId() { return "PRINCIPAL"; }
    public boolean allowsSessionCreation() { return true; }

    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
      PrincipalManager.updateGuestUser(ctx, req, resp);
    }
  }

  public static void updateGuestUser(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
  {
    updateGuestUser(ctx, req, resp, false);
  }

  public static void updateGuestUser(Context ctx, ActionRequest req, ActionResponse resp, boolean isPasswordBypass) throws Exception {

    Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(req.getId(Sco.ID))));
    Id account = scoInfo.getId(Sco.ACCOUNT_ID);

    if (req.contains(AccessKey.ACCESS_KEY)) {
      AccessKeyManager.checkAccessKey(ctx, scoInfo.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
    } else {
      ctx.checkPermissions(16777216L, scoInfo.getId(Sco.ID));
    }

    if(isPasswordBypass) {
      String password = PrincipalManager.generatePassword(ctx, req, resp);
      req.set(User.PASSWORD, password);
      req.set("password-verify", password);
    }

    if (req.contains("optional") && req.getBoolean("optional") &&
        !req.contains(User.PASSWORD)) return;

    if (req.contains("password-verify") &&
        !req.getString(User.PASSWORD).equals(req.getString("password-verify"))) {
      throw new StatusException.Invalid.Format(User.PASSWORD, 0);
    }

    Principal p = new Principal(req);
    p.set(Principal.ACCOUNT_ID, account);

    try {
      Id user = PrincipalDAL.getUsersByLogin(ctx, p, new User(req)).getRow().getId(User.ID);
      resp.add("principal", ctx.fetch(new Principal(user)));
    } catch (StatusException.NoData e) {
      Id userId = null;
      Row rules = PrincipalDAL.getPasswordRules(ctx, account);
      validatePassword(ctx, req, rules);

      /*
       * Look for an existing user with this login and no password,
       * and set its password.
       */
      try {
        User user = new User();
        user.setNull(User.PASSWORD);
        userId = PrincipalDAL.getUsersByLogin(ctx, p, user).getRow().getId(User.ID);
        req.set(Principal.ID, userId);

        User u = new User();
        u.set(User.ID, userId);
        u.set(User.PASSWORD, req.getString(User.PASSWORD));
        ctx.update(u);

      } catch (StatusException.NoData ex ) {
        // Expected case, nothing to do.
      }

      /*
       * Otherwise create a new acl row for the user.
       */
      if (userId == null) {

        Acl acl = new Acl();
        acl.set(Acl.PARENT_ID, account);
        ctx.update(acl);
        userId = acl.getId(Acl.ID);
        req.set(Principal.ID, userId);
      }

      req.set(Principal.HAS_CHILDREN, false);
      String type = PrincipalManager.getUserTypeByPolicy(EventManager.getEventNewRegistrantsPolicy(ctx, scoInfo));
      req.set(Principal.TYPE, type);

      // default the e-mail to the login
      if (!req.contains(FieldName.AF_EMAIL)) {
        req.set(FieldName.AF_EMAIL, req.getString(Principal.LOGIN));
      }

      Principal updatedPrincipal = updatePrincipal(ctx, req, resp, account, null);

      if (!ctx.isLoggedIn()) {
        if(isPasswordBypass)
        {
          loginUser(ctx, updatedPrincipal.getId(Principal.ID), false);
        }
        else
        {
          ctx.dispatch("login", req, resp);
        }
      }
    }
  }

	public static String getUserTypeByPolicy(String eventNewRegistrantsPolicy) {
		if ("full-user".equals(eventNewRegistrantsPolicy)) {
			return Principal.TYPE_USER;
		} else {
			return Principal.TYPE_GUEST;
		}
	}

	private static class TrainingGuestUpdate extends ActionHandler {
		@Override
		public String getName() {
			return "training-guest-update";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// self registration must be enabled for the account

			Account account = new Account(req);
			Row accountInfo = ctx.fetch(account);
			Account accountInfoWithAclFields = new Account(ctx, accountInfo);

			String selfRegisterEnabled = null;
			try {
				selfRegisterEnabled = accountInfoWithAclFields.getString(FieldName.AF_SELF_REG_ENABLED);
				// Do not throw error if acl_field returns null
			} catch (StatusException e) {
			}
			if (selfRegisterEnabled == null || selfRegisterEnabled.equals("false")) {
				throw new StatusException.NoAccess();
			}

			if (req.contains(FieldName.AF_EMAIL) && !req.contains(Principal.LOGIN)) {
				req.set(Principal.LOGIN, req.getString(FieldName.AF_EMAIL));
			}

			// nothing to do if the request is optional and no password was sent
			if (req.contains("optional") && req.getBoolean("optional") && !req.contains(User.PASSWORD)) {
				return;
			}
			if (!req.getString(User.PASSWORD).equals(req.getString("password-verify"))) {
				throw new StatusException.Invalid.Format(User.PASSWORD, 0);
			}

			Principal p = new Principal(req);
			p.set(Principal.ACCOUNT_ID, account);

			//if the user with the login and password already exists, return it
			try {
				Id user = PrincipalDAL.getUsersByLogin(ctx, p, new User(req)).getRow().getId(User.ID);
				Row userPrincipal = ctx.fetch(new Principal(user));
				resp.add("principal", userPrincipal);

			} catch (StatusException.NoData e) {
				//check if a user without password exists for that login
				Id userId = null;
				try {
					User u = new User();
					u.setNull(User.PASSWORD);
					userId = PrincipalDAL.getUsersByLogin(ctx, p, u).getRow().getId(User.ID);
					req.set(Principal.ID, userId);
					// validate password against password rules before storing it
					Row existingUserRules = PrincipalDAL.getPasswordRules(ctx, account);
					validatePassword(ctx, req, existingUserRules);
					User user = new User();
					user.set(User.ID, userId);
					user.set(User.PASSWORD, req.getString(User.PASSWORD));
					ctx.update(user);	//update user password
				} catch (StatusException.NoData ne) {

				}
				if (userId == null) {

					Acl acl = new Acl();
					acl.set(Acl.PARENT_ID, account); //place it in the account
					ctx.update(acl);
					userId = acl.getId(Acl.ID);
					req.set(Principal.ID, userId);
				}

				req.set(Principal.HAS_CHILDREN, false);
				//set type based on acl field
				String guestPolicy = accountInfoWithAclFields.getString(FieldName.AF_SELF_GUEST_POLICY);
				String type;
				if (guestPolicy == null || guestPolicy.equals("guest")) {
					type = Principal.TYPE_GUEST;
				} else {
					type = Principal.TYPE_USER;
				}
				req.set(Principal.TYPE, type);
				if (!req.contains(FieldName.AF_EMAIL)) {
					//if email is not specified then login is the default
					req.set(FieldName.AF_EMAIL, req.getString(Principal.LOGIN));
				}

				// validate password against password rules
				Row rules = PrincipalDAL.getPasswordRules(ctx, account);
				validatePassword(ctx, req, rules);

				updatePrincipal(ctx, req, resp, account, null);
			}
		}

	}

	/**
	 * Update the user's parent to the manager. If the manager or the user is external and
	 * x-manager is a synced field, the calling user needs the permission to modify external users.
	 *
	 */
	private static class UserManagerUpdate extends ActionHandler {
		@Override
		public String getName() {
			return "user-manager-update";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Set managedFields = null;
			Principal manager = new Principal();
			manager.set(Principal.ID, req.getString("manager-id"));
			try {
				Row managerInfo = ctx.fetch(manager);
				if (managerInfo.getString("type").startsWith("external-")) {
					managedFields = SyncService.getSyncService(ctx).getUserSyncFields();
					if (managedFields.contains("x-manager"))
						checkExternalUserModPerm(ctx, ctx.getAccount());
				}
			} catch (StatusException.NoData e) {
				// do nothing
				}

			Principal user = new Principal();
			user.set(Principal.ID, req.getId(Principal.ID));
			Row userInfo = ctx.fetch(user);

			if (userInfo.getString("type").startsWith("external-")) {
				if (managedFields == null)
					managedFields = SyncService.getSyncService(ctx).getUserSyncFields();

				if (managedFields.contains("x-manager"))
					checkExternalUserModPerm(ctx, ctx.getAccount());
			}

			Acl acl = new Acl(req.getId(Principal.ID));
			Principal principal = new Principal(req.getId("manager-id"));
			try {
				ctx.checkPermissions(8L, acl);
			} catch (Exception e) {
				if(ctx.isLimitedAdmin()) {
					ctx.checkPermissions(8796093022208L, ctx.getAccount());
				} else {
					throw e;
				}
			}
			if (AclManager.isChildAcl(ctx, acl, principal)) {
				//we need new status code for this
				throw new StatusException.Invalid.IllegalParent(Principal.ID, 4);
			}
			acl.set(Acl.PARENT_ID, principal);
			ctx.update(acl);
		}

	}

	/**
	 * Associates principals to team members.
	 * Kind of like user-manager-update but instead of updating only one parent id,
	 * it updates the parent ID of every principal in the request rows.
	 * Since a child principal can be an external user, when 'x-manager' is a synced field
	 * the calling user needs the permission to modify external users.
	 *
	 */
	private static class TeamMembershipUpdate extends ActionHandler {
		@Override
		public String getName() {
			return "team-membership-update";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Principal manager = new Principal();
			manager.set(Principal.ID, req.getString("manager-id"));

			Set managedFields = null;
			try {
				Row principalInfo = ctx.fetch(manager);
				if (principalInfo.getString("type").startsWith("external-")) { // is it the external type?
					managedFields = SyncService.getSyncService(ctx).getUserSyncFields();
					if (managedFields.contains("x-manager"))
						checkExternalUserModPerm(ctx, ctx.getAccount());
				}
			} catch (StatusException.NoData e) {
				// do nothing
			}

			for (Iterator i = req.getRows().iterator(); i.hasNext(); ) {
				Row row = (Row) i.next();
				Principal nextPrincipal = new Principal();
				nextPrincipal.set(Principal.ID, row.getId(Principal.ID));
				Row nextPrincipalInfo = ctx.fetch(nextPrincipal);
				if(nextPrincipalInfo.getString("type").startsWith("external-")) {
					if (managedFields == null)
						managedFields = SyncService.getSyncService(ctx).getUserSyncFields();
					if(managedFields.contains("x-manager"))
						checkExternalUserModPerm(ctx, ctx.getAccount()); // external user modification permission required if the field is mapped
				}
				Acl acl = new Acl(row.getId(Principal.ID));
				try {
					ctx.checkPermissions(8L, acl);
				} catch(Exception e) {
					if(ctx.isLimitedAdmin()) {
						ctx.checkPermissions(8796093022208L, ctx.getAccount());
					} else {
						throw e;
					}
				}
				if (AclManager.isChildAcl(ctx, acl.getId(Acl.ID), manager)) {
					//we need new status code for this
					throw new StatusException.Invalid.IllegalParent(Principal.ID, 4);
				}
				acl.set(Acl.PARENT_ID, manager);
				ctx.update(acl);
			}
		}
	}

	/**
	 * Updates a principal without an everyone group id.
	 */
	public static Principal updatePrincipal(Context ctx, ActionRequest req, ActionResponse resp, Id accountId)
			throws Exception {
		return updatePrincipal(ctx, req, resp, accountId, null);
	}

	private static class GroupMembershipUpdate extends ActionHandler {

		public String getName() {
			return "group-membership-update";
		}

		public int getUpdate() {
			return 2;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "PRINCIPAL";
		}

        @Override
        public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
            // An optional request that carries no "is-member" flag is a no-op and returns before
            // any transaction is opened.
            if ((req.contains("optional")) && (req.getBoolean("optional")) && (!req.contains("is-member"))) {
                return;
            }
            boolean skipErrors = false;
            if ((req.contains("skip-errors")) && (req.getBoolean("skip-errors"))) {
                skipErrors = true;
            }
            // Defaults to true. When it is false, removing a member from a named webinar admin
            // group on a non-SKU 2.3 account is refused at the removal step.
            boolean confirmGroupRemoval = true;
            if (req.contains("confirm-group-removal")) {
                confirmGroupRemoval = req.getBoolean("confirm-group-removal");
            }
            long lastGroup = 0L;
            Rows groupParents = null;
            Set<String> changedPrimaryGroups = new HashSet<>();
            List<NamedWebinarLicenseUpdate> namedWebinarChanges = new ArrayList<>();
            List<Row> updates = new ArrayList<>();
            List<Id> deleteUpdates = new ArrayList<>();
            List<ActionRequest> requests = new ArrayList<>();
            Set<String> updateTypes = new HashSet<>();
            List<String> deleteUpdateTypes = new ArrayList<>();
            boolean userEventsTreeAvailable = checkForUserEventsTree(ctx, ctx.getAccount());
            boolean foundNamedHostUpgrade1000 = false;
            boolean foundNamedHostUpgrade1500 = false;

            // Pre-scan used only for primary admin creation. It records whether any row targets
            // the 1000 or 1500 named host upgrade group and stops once both are seen. The main
            // loop then skips the lower tiers: 500 is skipped if 1000 or 1500 is present, and 1000
            // is skipped if 1500 is present.
            if ((req.contains("create-primary-admin")) && (req.getBoolean("create-primary-admin"))) {
                Iterator<Row> i = req.getRows().iterator();
                while (i.hasNext()) {
                    Row row = i.next();
                    if (row.contains(GroupMember.GROUP_ID)) {
                        Principal nextGroup = new Principal();
                        nextGroup.set(Principal.ID, row.getId(GroupMember.GROUP_ID));
                        Row nextGroupRow = ctx.fetch(nextGroup);
                        String nextGroupType = nextGroupRow.getString(Principal.TYPE);
                        if (nextGroupType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1000)) {
                            foundNamedHostUpgrade1000 = true;
                        } else if (nextGroupType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1500)) {
                            foundNamedHostUpgrade1500 = true;
                        }
                        if ((foundNamedHostUpgrade1000) && (foundNamedHostUpgrade1500)) {
                            break;
                        }
                    }
                }

            }
            boolean foundError = false;
            try {
                // Unlimited updates stay enabled only for the transaction. Both branches of the
                // finally block turn them off again.
                ctx.setAllowUnlimitedUpdates(true);
                ctx.beginTrans();
                Iterator<Row> i = req.getRows().iterator();
                while (i.hasNext()) {
                    Row row = i.next();
                    Principal nextGroup = null;
                    Row nextGroupInfo = null;
                    String parentType = null;
                    if (row.contains(GroupMember.GROUP_ID)) {
                        nextGroup = new Principal();
                        nextGroup.set(Principal.ID, row.getId(GroupMember.GROUP_ID));
                        nextGroupInfo = ctx.fetch(nextGroup);
                        parentType = nextGroupInfo.getString(Principal.TYPE);

                        boolean primaryAdmin = req.contains("create-primary-admin") ? req.getBoolean("create-primary-admin") : false;
                        // When creating a primary admin, rows into the named webinar or VC admin
                        // groups are skipped. On SKU 2.3 accounts, rows into pro pack, live admin
                        // and event admin groups are skipped too, as are the lower named host
                        // upgrade tiers found by the pre-scan.
                        if ((primaryAdmin) && ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) ||
                                (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) ||
                                (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) ||
                                (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) ||
                                (parentType.equals(Principal.TYPE_NAMED_VC_ADMINS)) ||
                                ((AccountUtils.isSku23(ctx, ctx.getAccount())) &&
                                        ((parentType.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS)) ||
                                                (parentType.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS)) ||
                                                (parentType.equals(Principal.TYPE_LIVE_ADMINS)) ||
                                                (parentType.equals(Principal.TYPE_EVENT_ADMINS))))) ||
                                ((primaryAdmin) && ((parentType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_500) ?
                                        foundNamedHostUpgrade1000 || foundNamedHostUpgrade1500 :
                                        (parentType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1000)) && foundNamedHostUpgrade1500)))) {
                            continue;
                        }
                    }

                    // A "group-type" value overrides any group id with the account's group of that
                    // type. If no such group exists, the row is silently skipped.
                    if (row.contains("group-type")) {
                        try {
                            Row group = PrincipalDAL.getGroupByType(ctx, row.getString("group-type"), ctx.getAccount());
                            row.set(GroupMember.GROUP_ID, group.getId(Principal.ID));
                        } catch (StatusException e) {
                            continue;
                        }
                    }

                    // Refetched because the group id may have just been replaced from
                    // "group-type".
                    nextGroup = new Principal();
                    nextGroup.set(Principal.ID, row.getId(GroupMember.GROUP_ID));
                    nextGroupInfo = ctx.fetch(nextGroup);

                    if (nextGroupInfo.getString("type").startsWith("external-")) {
                        checkExternalUserModPerm(ctx, ctx.getAccount());
                    }

                    // Event groups are checked against the event SCO that the group's shortcut
                    // points to. A caller changing their own membership is checked with a
                    // different permission constant than a caller changing someone else's.
                    if (Principal.TYPE_EVENT_GROUP.equals(nextGroupInfo.getString(Principal.TYPE))) {
                        ScoShortcut eventGroupShortcut = new ScoShortcut();
                        eventGroupShortcut.set(ScoShortcut.ACL_ID, row.getId(GroupMember.GROUP_ID));
                        eventGroupShortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
                        Row shortcutInfo = ctx.fetch(eventGroupShortcut);

                        Id eventId = shortcutInfo.getId(ScoShortcut.SCO_ID);
                        if (ctx.getUser().getDatabaseId() == row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId()) {
                            ctx.checkPermissions(4L, eventId);
                        } else {
                            ctx.checkPermissions(8L, eventId);
                        }
                    } else {
                        // Fallback chain. If the first three checks pass, the change is allowed.
                        // Otherwise a second permission on both group and principal is accepted,
                        // but only for the event admins group. Otherwise a training manager is
                        // accepted, but only for training groups. Otherwise a limited admin is
                        // accepted for any group except the admin groups, given either of two
                        // account-level permissions. Failing all of that, the exception is
                        // rethrown.
                        try {
                            ctx.checkPermissions(8L, row.getId(GroupMember.GROUP_ID));
                            ctx.checkPermissions(8L, row.getId(GroupMember.PRINCIPAL_ID));
                            ctx.checkPermissions(17179869184L, row.getId(GroupMember.PRINCIPAL_ID));
                        } catch (Exception ee) {
                            try {
                                ctx.checkPermissions(72057594037927936L, row.getId(GroupMember.GROUP_ID));
                                ctx.checkPermissions(72057594037927936L, row.getId(GroupMember.PRINCIPAL_ID));
                                if (!Principal.TYPE_EVENT_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) {
                                    throw ee;
                                }
                            } catch (Exception e) {
                                if (((req.contains("training")) && (req.getBoolean("training"))) && (ctx.isTrainingManager(false))) {
                                    if (!isTrainingGroup(ctx, String.valueOf(row.getId(GroupMember.GROUP_ID).getDatabaseId()))) {
                                        throw e;
                                    }
                                    logger.info("Allowing training manager " + ctx.getUserDesc() + " to add principal " + row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId() + " to group " + row.getId(GroupMember.GROUP_ID).getDatabaseId());
                                } else if (ctx.isLimitedAdmin()) {
                                    try {
                                        if ((Principal.TYPE_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_HOSTED_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_ADMINS_LIMITED.equals(nextGroupInfo.getString(Principal.TYPE)))) {
                                            throw e;
                                        }
                                        ctx.checkPermissions(8796093022208L, ctx.getAccount());
                                    } catch (StatusException.NoAccess.Denied se) {
                                        if ((Principal.TYPE_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_HOSTED_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_ADMINS_LIMITED.equals(nextGroupInfo.getString(Principal.TYPE)))) {
                                            throw e;
                                        }
                                        ctx.checkPermissions(137438953472L, ctx.getAccount());
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                    }

                    // Group ancestry is looked up again only when the group id differs from the
                    // previous row's. Rows for the same group reuse one lookup.
                    if (!(lastGroup == row.getLong(GroupMember.GROUP_ID))) {
                        groupParents = PrincipalDAL.getPrincipalGroups(ctx, row.getId(GroupMember.GROUP_ID));
                    }

                    lastGroup = row.getLong(GroupMember.GROUP_ID);
                    boolean illegalParent = false;
                    Iterator<Row> j = groupParents.iterator();
                    while (j.hasNext()) {
                        Row parent = j.next();
                        // Every entry in the group's ancestry must be able to hold children. If
                        // any entry cannot, the whole request fails.
                        if (!parent.getBoolean(Principal.HAS_CHILDREN)) {
                            throw new StatusException.Invalid.Format(row.realName(GroupMember.GROUP_ID), 4);
                        }
                        // The principal appearing in the target group's ancestry means the
                        // membership would form a cycle. With skip-errors set, only this row is
                        // skipped. Otherwise the request fails, with a dedicated error for named
                        // webinar and VC admin groups.
                        if (parent.getId(Principal.ID).getDatabaseId() == row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId()) {
                            logger.info("Cycled Group Membership Not Allowed:  Group Id " + row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId());
                            if (!skipErrors) {
                                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) || (parentType.equals(Principal.TYPE_NAMED_VC_ADMINS))) {
                                    throw new StatusException.Invalid.AddingGroupToNamedGroupNotAllowed();
                                }
                                throw new StatusException.Invalid.IllegalParent(row.realName(GroupMember.PRINCIPAL_ID), 4);
                            }
                            illegalParent = true;
                        }

                        // When "set-account-id" is given, it must match the account of every group
                        // in the ancestry.
                        if ((row.contains("set-account-id")) && (!row.getString("set-account-id").equals(parent.getString(Account.ID)))) {
                            throw new StatusException.Invalid.IllegalParent(row.realName(GroupMember.GROUP_ID), 4);
                        }
                    }
                    if (illegalParent) {
                        continue;
                    }
                    GroupMember groupMember = new GroupMember(row);

                    // true adds or updates the membership row; false deletes it.
                    if ((row.getBoolean("is-member"))) {
                        ctx.update(groupMember);
                    } else {
                        ctx.delete(groupMember);
                    }

                    // we know this exists so no need for a try catch block
                    Row principalInfo = ctx.fetch(new Principal(row.getId(Principal.ID)));


                    // Side effects apply only for enabled groups in the ancestry whose type is in
                    // the licensed or folder-bearing set below. parentType is overwritten here, so
                    // the code after this loop sees the last such group's type.
                    Iterator<Row> j1 = groupParents.iterator();
                    while (j1.hasNext()) {
                        Row parent = j1.next();
                        if(parent.getString(Principal.DISABLED) == null) {
                            parentType = parent.getString(Principal.TYPE);

                            if ((parentType.equals(Principal.TYPE_AUTHORS)) || (parentType.equals(Principal.TYPE_COURSE_ADMINS)) || (parentType.equals(Principal.TYPE_LIVE_ADMINS)) || (parentType.equals(Principal.TYPE_EVENT_ADMINS)) || (parentType.equals(Principal.TYPE_LEARNERS)) || (parentType.equals(Principal.TYPE_SEMINAR_ADMINS)) || (parentType.equals(Principal.TYPE_NAMED_VC_ADMINS)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) || (isNamedLicenseHostGroup(parentType)) || (isNamedHostUpgradeGroup(parentType)) || (parentType.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS)) || (parentType.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS)) || (parentType.equals(Principal.TYPE_CONCURRENT_HOSTS))) {
                                if (row.getBoolean("is-member")) {
                                    if (((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25))) && (!AccountUtils.isSku23(ctx, ctx.getAccount()))) {

                                        // Outside SKU 2.3, a principal may hold only one named
                                        // webinar admin group. An enabled existing one is an
                                        // error. A disabled existing one is dropped: membership
                                        // and folder are deleted, license removal is queued, and
                                        // its quota is recalculated.
                                        Row group = getWebinarGroupNameByPrincipal(ctx, groupMember.getId(Principal.ID), parent.getId(Principal.ACCOUNT_ID), parent.getId(Principal.ID));
                                        if (group != null) {
                                            if (group.getString(Principal.DISABLED) == null) {
                                                throw new StatusException.NamedWebinarGroupException.DuplicatedNamedWebinarGroupEntry(group.getString(Principal.NAME));
                                            } else {
                                                Row disabledGroupMemberRow = Row.copyRow(row);
                                                disabledGroupMemberRow.set(GroupMember.GROUP_ID, group.getId(Principal.ID));
                                                GroupMember disabledGroupMember = new GroupMember(disabledGroupMemberRow);
                                                ctx.delete(disabledGroupMember);
                                                deleteUserFolder(ctx, disabledGroupMember.getId(Principal.ID), group.getString(Principal.TYPE));
                                                NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(disabledGroupMember.getId(Principal.ID), group.getId(Principal.ID), group.getId(Principal.ACCOUNT_ID), group.getString(Principal.TYPE), false);
                                                namedWebinarChanges.add(change);
                                                changedPrimaryGroups.add(group.getString(Principal.ID));
                                            }
                                        }
                                    }
                                    // Seminar admin folders are created only when the group holds
                                    // the given permission on itself and a user events tree
                                    // exists, or the account is SKU 2.3. Any failure here is
                                    // logged and does not stop the request.
                                    if (parentType.equals(Principal.TYPE_SEMINAR_ADMINS)) {
                                        try {
                                            if ((CoreDAL.checkPermissions(ctx, ctx.getSession(), parent.getId(Principal.ID), parent.getId(Principal.ID), null, 144115188075855872L, new HashMap<>(), new HashMap<>())) && (userEventsTreeAvailable || AccountUtils.isSku23(ctx, ctx.getAccount()))) {
                                                createUserFolder(ctx, parent, principalInfo, updates, updateTypes);
                                            }
                                        } catch (Exception e) {
                                            logger.error(e);
                                        }
                                    } else {
                                        // Folder changes are only collected here; updates and
                                        // dispatched requests run after commit.
                                        createUserFolder(ctx, parent, principalInfo, updates, updateTypes, requests);
                                    }
                                } else {
                                    // With confirm-group-removal false, a removal from a named
                                    // webinar admin group on a non-SKU 2.3 account aborts the
                                    // whole transaction.
                                    if (((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25))) && (!confirmGroupRemoval) && (!AccountUtils.isSku23(ctx, ctx.getAccount()))) {
                                        throw new StatusException.NamedWebinarGroupException.RemovingNamedWebinarGroupEntry();
                                    }
                                    // These two lists are filled together so they stay
                                    // index-aligned. The folders are deleted only after commit.
                                    deleteUpdates.add(row.getId(Principal.ID));
                                    deleteUpdateTypes.add(parentType);
                                }

                                // The 25-seat group records a license change only outside SKU 2.3;
                                // the other named webinar sizes always do.
                                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) && (!AccountUtils.isSku23(ctx, ctx.getAccount())))) {
                                    NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(groupMember.getId(Principal.ID), parent.getId(Principal.ID), parent.getId(Principal.ACCOUNT_ID), parentType, row.getBoolean("is-member"));
                                    namedWebinarChanges.add(change);
                                }
                                // Collected in a set, so each group's quota is recalculated once,
                                // however many rows touched it.
                                changedPrimaryGroups.add(parent.getString(Principal.ID));
                            }
                        }
                    }

                    // process changes on My Webinar groups in SKU 2.3
                    if ((ctx.isSku23()) && (isMyWebinarProvisionDependentGroup(parentType))) {
                        // principal is not a group -> one update for it, with group id NULL
                        if (!principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
                            NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(groupMember.getId(Principal.ID), null, ctx.getAccount(), parentType, row.getBoolean("is-member"));
                            namedWebinarChanges.add(change);
                        } else { // principal is a group - one update for each of its user members
                            // Group members are expanded to their user members, one license update
                            // each.
                            Rows groupsMembers = PrincipalDAL.getUserMembers(ctx, principalInfo.getId(Principal.ID));
                            Iterator<Row> iter = groupsMembers.iterator();
                            while (iter.hasNext()) {
                                Principal currentPrincipal = new Principal(ctx, iter.next());
                                NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(currentPrincipal.getId(Principal.ID), null, ctx.getAccount(), parentType, row.getBoolean("is-member"));
                                namedWebinarChanges.add(change);
                            }
                        }

                    }

                }

                Iterator<String> i1 = changedPrimaryGroups.iterator();
                while (i1.hasNext()) {
                    GroupMember groupMember = new GroupMember();
                    groupMember.set(GroupMember.GROUP_ID, i1.next());
                    // The quota is recalculated from the group's user member count after all
                    // membership changes in this transaction.
                    long memberCount = PrincipalDAL.getUserMembersCount(ctx, groupMember.getId(GroupMember.GROUP_ID));
                    try {
                        QuotaManager.updateQuota(ctx, groupMember.getId(GroupMember.GROUP_ID), null, 0, memberCount);
                    } catch (StatusException.NoAccess.NoQuota e) {
                        // could still have limited user group permission.  check this
                        try {
                            ctx.checkPermissions(16384L, groupMember.getId(GroupMember.GROUP_ID));
                        } catch (StatusException e1) {
                            // don't have limited user permission.  throw original lack of quota exception
                            throw e;
                        }
                    }
                }
                // License changes are applied in the order recorded, inside the transaction. SKU
                // 2.3 refreshes the principal's license; otherwise the license is added or removed
                // explicitly.
                for (int i2 = 0; i2 < namedWebinarChanges.size(); i2++) {
                    NamedWebinarLicenseUpdate entry = namedWebinarChanges.get(i2);
                    if (ctx.isSku23()) {
                        // refresh webinar license
                        ScoManager.refreshWebinarLicenseSKU23(ctx, entry.getPrincipalId(), entry.getAccountId());
                    } else {
                        // functionality without SKU 2.3
                        ScoManager.addRemoveWebinarLicense(ctx, entry.getPrincipalId(), entry.getGroupId(), entry.getAccountId(), entry.isAdd());

                    }
                }
            } catch (Exception e) {
                // Tells the finally block to roll back instead of committing.
                foundError = true;
                throw e;
            } finally {
                if (foundError) {
                    ctx.failTrans();
                    ctx.setAllowUnlimitedUpdates(false);
                } else {
                    // Everything after the commit runs outside the transaction. A failure from
                    // here on propagates, but the committed membership changes stay.
                    ctx.commitTrans();
                    ctx.setAllowUnlimitedUpdates(false);
                    Iterator<Row> iter = updates.iterator();
                    while (iter.hasNext()) {
                        ctx.update(iter.next());
                    }
                    Iterator<ActionRequest> iter1 = requests.iterator();
                    while (iter1.hasNext()) {
                        ActionRequest request = iter1.next();
                        String actionName = request.getString("action-name");
                        boolean throwException = request.getBoolean("throw");
                        String log = request.getString("log");

                        // The control keys are removed so that only the action's own parameters
                        // are dispatched.
                        request.remove("action-name");
                        request.remove("throw");
                        request.remove("log");
                        logger.info(log);
                        try {
                            ctx.dispatch(actionName, request, new ActionResponse());
                        } catch (Exception e) {
                            logger.warn("Failed when trying to : " + log);
                            // A failed follow-up action is only logged unless its request asked
                            // for the failure to be thrown.
                            if (throwException) {
                                throw e;
                            }
                        }
                    }

                    Iterator updateIter = deleteUpdates.iterator();
                    Iterator updateTypeIter = deleteUpdateTypes.iterator();
                    // The lists always have equal length, since entries are added to both at the
                    // same point.
                    while ((updateIter.hasNext()) && (updateTypeIter.hasNext())) {
                        deleteUserFolder(ctx, (Id) updateIter.next(), (String) updateTypeIter.next());
                    }
                }
            }
        }
	}

	public static Principal updatePrincipal(Context ctx, ActionRequest req, ActionResponse resp,
			Id accountId, Id everyoneGroupId) throws Exception {
		boolean principalCreated = false;
		Principal principalInfo = null;
		if (!req.contains(Principal.ID)) {
			principalInfo = new Principal(req);
			Acl acl = new Acl();
			acl.set(Acl.PARENT_ID, accountId);

			if (req.contains("training") && req.getBoolean("training"))
				acl.set(Acl.OWNER_PRINCIPAL_ID, PrincipalDAL.getGroupByType(ctx, "8", ctx.getAccount()).getId("principal-id"));

			ctx.update(acl);
			req.set(Principal.ID, acl.getId(Acl.ID));
			principalCreated = true;
		} else {
			Principal existingPrincipal = new Principal(req.getId(Principal.ID));
			String type = null;
			try {
				principalInfo = new Principal(ctx, ctx.fetch(existingPrincipal));
				//fetch the existing principal which requires update
				type = principalInfo.getString(Principal.TYPE);
				if (type != null && type.startsWith("external-")) {
					Set<String> fields = SyncService.getSyncService(ctx).getUserSyncFields();
					Iterator<String> fIter = fields.iterator();
					while(fIter.hasNext())
					{
						String nextManagedField = fIter.next();
						String fieldNameInRequest = nextManagedField;
						String customFieldNameInRequest = "field-id=" + nextManagedField + ",value";
						if (req.contains(customFieldNameInRequest)) {
							fieldNameInRequest = customFieldNameInRequest;
						}
						if(req.contains(fieldNameInRequest) && req.getString(fieldNameInRequest) != null && ((!principalInfo.contains(nextManagedField)) ||
								(!req.getString(fieldNameInRequest).equals(principalInfo.getString(nextManagedField)))) &&
								(!Principal.LOGIN.equals(nextManagedField)) && !(FieldName.AF_EMAIL.equals(nextManagedField) && !req.contains(Principal.LOGIN))) {
							checkExternalUserModPerm(ctx, ctx.getAccount());
							break;
						}
					}
					if(type.equals("external-group") && req.contains(Principal.NAME) && req.getString(Principal.NAME) !=null && !req.getString(Principal.NAME).equals("") &&
							((!principalInfo.contains(Principal.NAME)) || !req.getString(Principal.NAME).equals(principalInfo.getString(Principal.NAME)))){
						// condition to check External user group-title name change
						checkExternalUserModPerm(ctx, ctx.getAccount());
					}
					if(type.equals("external-group") && req.contains(Principal.DESCRIPTION) && req.getString(Principal.DESCRIPTION) !=null && !req.getString(Principal.DESCRIPTION).equals("") &&
							((!principalInfo.contains(Principal.DESCRIPTION)) || !req.getString(Principal.DESCRIPTION).equals(principalInfo.getString(Principal.DESCRIPTION)))){
						// condition to check External user group description change
						checkExternalUserModPerm(ctx, ctx.getAccount());
					}
				}
			} catch (StatusException.NoData e) {
				principalInfo = new Principal(req);
				if (req.contains(Principal.TYPE) && req.getString(Principal.TYPE)
						.startsWith("external-")) {
					checkExternalUserModPerm(ctx, ctx.getAccount());
				}
			}
		}

		Principal principal = new Principal(req);
		if(req.contains("type") && req.getString("type").equals(Principal.TYPE_EVENT_GROUP)) {
			String name = principal.getString(Principal.NAME);
			if (name.length() + req.getString(Sco.ID).length() + 3 >= 60) {
				name = name.substring(0, 59 - (req.getString(Sco.ID).length() + 3)) + " [" + req.getString(Sco.ID) + "]";
			}
			principal.set(Principal.NAME, name);
		}
		principal.set(Principal.ACCOUNT_ID, accountId);
		boolean isPrimary = req.contains(Principal.IS_PRIMARY) ? req.getBoolean(Principal.IS_PRIMARY) :
			(principalInfo.contains(Principal.IS_PRIMARY) && principalInfo.getBoolean(Principal.IS_PRIMARY));

	    if (req.contains(Principal.TYPE)) {
            if (ConfigProperty.strictPrincipalTypeValidation) {
                if (!Principal.isValidType(req.getString(Principal.TYPE))) {
                    throw new StatusException.Invalid.Format(Principal.TYPE, 0);
                }
                boolean isPrimaryType = Principal.isPrimaryType(req.getLong(Principal.TYPE));
                if (isPrimary != isPrimaryType) {
                    throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
                }
            } else {
                if (Principal.primaryTypesList.contains(req.getString(Principal.TYPE))) {
                    isPrimary = true;
                }
            }
        }

		if (req.contains(Principal.TYPE) && isPrimary) {
			try {
				Row primaryGroup = PrincipalDAL.getGroupByType(ctx, req.getString(Principal.TYPE),
						principalInfo.getId(Principal.ACCOUNT_ID));
				boolean isTypePrimary = primaryGroup.getBoolean(Principal.IS_PRIMARY);
				isPrimary = isTypePrimary;
				if(isPrimary && !primaryGroup.getString(Principal.ID).equals(principalInfo.getString(Principal.ID)))
					throw new StatusException.Invalid.IllegalOperation(Principal.TYPE, 0);
			} catch (StatusException.NoData e){
				//do nothing
			}
		}
		if(principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
			if (req.contains(Principal.NAME)) {
				principal.set(Principal.LOGIN, principal.getString(Principal.NAME));
			}
			if (!principal.contains(Principal.TYPE) && principalInfo.contains(Principal.TYPE)) {
				principal.set(Principal.TYPE, principalInfo.getString(Principal.TYPE));
			}
			ctx.update(principal);
			if (req.contains("training") && req.getBoolean("training") && !ctx.isSku23()) {
				AclEntry group = new AclEntry();
				group.set(AclEntry.PRINCIPAL_ID, PrincipalDAL.getGroupByType(ctx, Principal.TYPE_COURSE_ADMINS, ctx.getAccount(), null).getString(Principal.ID));
				group.set(AclEntry.ID, principal);
				group.set(AclEntry.PERMISSION, AclEntry.MANAGE);
				ctx.update(group);

				try {
					if (!AccountUtils.isSku23DB(ctx, accountId)) {
						group = new AclEntry();
						group.set(AclEntry.PRINCIPAL_ID, PrincipalDAL.getGroupByType(ctx, Principal.TYPE_NAMED_VC_ADMINS, ctx.getAccount(), null).getString(Principal.ID));
						group.set(AclEntry.ID, principal);
						group.set(AclEntry.PERMISSION, AclEntry.MANAGE);
						ctx.update(group);
					}
				} catch (StatusException.NoData e){
				}
			}
			resp.add("principal", principal);
			return principal;
		}
		if (req.contains(FieldName.AF_FIRST_NAME) && req.contains(FieldName.AF_LAST_NAME)) {
			principal.set(Principal.NAME, TextUtil.getFullName(req.getString(FieldName.AF_FIRST_NAME), req.getString(FieldName.AF_LAST_NAME)));
		} else if (req.contains(FieldName.AF_FIRST_NAME)) {
			principal.set(
					Principal.NAME,
					TextUtil.getFullName(req.getString(FieldName.AF_FIRST_NAME),
							principalInfo.getString(FieldName.AF_LAST_NAME)));
		} else if (req.contains(FieldName.AF_LAST_NAME)) {
			principal.set(
					Principal.NAME,
					TextUtil.getFullName(principalInfo.getString(FieldName.AF_FIRST_NAME),
							req.getString(FieldName.AF_LAST_NAME)));
		} else {
			principal.set(
					Principal.NAME,
					TextUtil.getFullName(principalInfo.getString(FieldName.AF_FIRST_NAME),
							principalInfo.getString(FieldName.AF_LAST_NAME)));
		}

		if (req.contains(FieldName.AF_EMAIL) || req.contains(Principal.LOGIN)) {
			AclField aclField = new AclField();
			aclField.set(AclField.FIELD_ID, FieldName.AF_LOGIN_SAME_AS_EMAIL);
			aclField.set(AclField.ID, accountId);
			try {
				Row loginSameAsEmail = ctx.fetch(aclField);
				if ((loginSameAsEmail.getString(AclField.VALUE)).equals("yes")) {
					String tempEmail = req.getStringValue(FieldName.AF_EMAIL);
					if (!req.contains(FieldName.AF_EMAIL) || "".equals(tempEmail)) {
						req.set(FieldName.AF_EMAIL, req.getString(Principal.LOGIN));
					}
					principal.set(Principal.LOGIN, req.getString(FieldName.AF_EMAIL));
				} else {
					String userLogin = req.getString(Principal.LOGIN);
					if ((userLogin.charAt(0) == ' ') && (userLogin.trim() != userLogin)) {
						throw new StatusException.Invalid.Format(Principal.LOGIN, 0, "leading-space-login", "");
					}
				}
			} catch (StatusException.NoData e) {
				if (req.contains(FieldName.AF_EMAIL)) {
					principal.set(Principal.LOGIN, req.getString(FieldName.AF_EMAIL));
				}
			}
			if (!req.contains(Principal.EXT_LOGIN) && req.contains(Principal.LOGIN)) {
				principal.set(Principal.EXT_LOGIN, req.getString(Principal.LOGIN));
			}
		}
		try {
			if (StringUtils.isBlank(principal.getString(Principal.NAME)) && principal.getString(Principal.TYPE).equals(Principal.TYPE_USER)) {
				principal.set(Principal.TYPE, Principal.TYPE_GUEST);
			}
			ctx.fetch(new User((Id) principal));
			ctx.update(principal);

			if (principal.contains(Principal.LOGIN)) {
				PrincipalDAL.updateShortcutNames(ctx, principal.getId(Principal.ID), principal.getString(Principal.LOGIN));
			}
		} catch (StatusException.NoData e) {
			ctx.update(principal);
			String password = req.contains(User.PASSWORD) ? req.getString(User.PASSWORD) : null;
			if (ConfigProperty.enablePasswordPurging) {
				Map<String, String> ssoDetail = SAMLManager.ssoDetailForAccount(ctx, req);
				if (ssoDetail != null) {
					String ssoDomainName = ssoDetail.get("oktadomain");
					if (SAMLManager.getDomainFromEmailAdress(ssoDomainName) != null) {
						ssoDomainName = SAMLManager.getDomainFromEmailAdress(ssoDomainName);
					}

					if (req.contains(FieldName.AF_EMAIL)) {
						String newUserEmail = req.getString(FieldName.AF_EMAIL);
						if (SAMLManager.getDomainFromEmailAdress(newUserEmail).equalsIgnoreCase(ssoDomainName)) {
							password = null;
							if (req.contains(User.PASSWORD)) {
								req.remove(User.PASSWORD);
								logger.info("Removing/Ignoring password for new SSO User.");
							}
						}
					}
				}
			}
			Row rules = PrincipalDAL.getPasswordRules(ctx, principalInfo.getId(Principal.ACCOUNT_ID));
			if (null != password && !password.startsWith("#V1#")) {
				if (req.contains("password-verify") && !password.equals(req.getString("password-verify"))) {
					throw new StatusException.Invalid.Format(User.PASSWORD, 0);
				}
				validatePassword(ctx, req, rules);
			}
			User user = new User(req);
			user.set(User.ID, principal.getId(Principal.ID));
			Date dateExpiration = getPasswordExpirationDate(ctx, req, rules);
			user.set(User.PASSWORD_EXPIRES, dateExpiration);
			ctx.update(user);
			boolean copyPassToHistory = req.contains("copy-pass-to-history") ? req.getBoolean("copy-pass-to-history") : false;
			if (copyPassToHistory) {
				copyCurrentPasswordToHistory(rules, ctx, user.getId(User.ID));
			}
			if (null != password) {
				req.set(User.PASSWORD, password);
			}
			Row accountPreferences = ctx.fetch(new Preferences(accountId));
			Preferences userPreferences = new Preferences(accountPreferences);
			userPreferences.set(Preferences.ID, principal.getId(Principal.ID));
			ctx.update(userPreferences);
			if (req.contains("send-email") && req.getBoolean("send-email")) {
				Map<String, String> details = new HashMap<String, String>();
				boolean flag = false;
				// Check if its LDAP user or normal user
				if (req.contains("ldap-user-mail-id")) {
					// Its LDAP USER
					flag = true;
					// set the from address to admin mail id
					details.put(FieldName.AF_AD_USER_CREATOR, ConfigProperty.systemEmail);
					// set the admin mail id as sender email.
					details.put(FieldName.AF_AD_USER_EMAIL, ConfigProperty.systemEmail);
					// set the to address to the ldap user mail id.
					details.put(FieldName.AF_AD_EMAIL_TO, req.getString("ldap-user-mail-id"));
					if (req.getString("ldap-user-password") != null) {
						details.put(FieldName.AF_AD_USER_PASSWORD, req.getString("ldap-user-password"));
					}
				} else {
					if (!principal.isNull(FieldName.AF_EMAIL) && principal.getString(FieldName.AF_EMAIL).length() != 0) {
						// Its normal user mail process
						flag = true;
						Row creatorPrincipal = new Principal(ctx, ctx.fetch(new Principal(ctx.getUser())));
						details.put(FieldName.AF_AD_USER_CREATOR, creatorPrincipal.getString(Principal.LOGIN));
						details.put(FieldName.AF_AD_USER_EMAIL, creatorPrincipal.getString(FieldName.AF_EMAIL));
						details.put(FieldName.AF_AD_USER_CREATOR_FULL_NAME, creatorPrincipal.getString(Principal.NAME));
						details.put(FieldName.AF_AD_EMAIL_TO, principal.getString(FieldName.AF_EMAIL));
						details.put(FieldName.AF_AD_USER_PASSWORD, password);
					}
				}
				if (flag) {
					details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.USER_CREATE);
					details.put(FieldName.AF_AD_RICH_TEXT_EMAIL, "true");
					details.put(FieldName.AF_AD_RICH_TEXT_ASSETS, ConfigProperty.webCommonPath + "images/EmailAssets/");
					Row account = ctx.fetch(new Account(accountId));
					details.put(FieldName.AF_AD_ACCOUNT_NAME, account.getString(Account.NAME));
					details.put(FieldName.AF_AD_USER_FULL_NAME, principal.getString(Principal.NAME));
					details.put(FieldName.AF_AD_USER_FIRST_NAME, principal.getString(FieldName.AF_FIRST_NAME));
					details.put(FieldName.AF_AD_USER_LOGIN, principal.getString(Principal.LOGIN));
					details.put(FieldName.AF_AD_ACCOUNT_URL, account.getString(Account.DOMAIN_NAME));

					if (req.contains(GroupMember.GROUP_ID)) {
						for (Row row : req.getRows()) {
							GroupMember group = new GroupMember(row);
							Row groupInfo = ctx.fetch(new Principal(group.getId(GroupMember.GROUP_ID)));
							if (groupInfo.getString(Principal.TYPE).equals(Principal.TYPE_ADMINS)) {
								details.put(FieldName.AF_AD_USER_IS_ADMINISTRATOR, "true");
								break;
							}
						}
					}
					BatchManager.sendEMail(ctx, null, principal.getId(Principal.ID), details, null, null);
				}
			}
		}
		try {
			if (everyoneGroupId == null) {
				Row everyoneGroupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_EVERYONE, accountId);
				everyoneGroupId = everyoneGroupInfo.getId(Principal.ID);
			}
			GroupMember gm = new GroupMember();
			gm.set(GroupMember.PRINCIPAL_ID, principal);
			gm.set(GroupMember.GROUP_ID, everyoneGroupId);
			ctx.update(gm);
		} catch (StatusException.NoData e) {
			logger.error(e.getMessage(), e);
		}
		// set up report permissions
		AclEntry reportPermissions = new AclEntry();
		reportPermissions.set(AclEntry.PRINCIPAL_ID, principal);
		reportPermissions.set(AclEntry.ID, principal);
		reportPermissions.set(AclEntry.PERMISSION, AclEntry.USER_REPORTS);
		ctx.update(reportPermissions);

		if (principalCreated) {
			resp.add("principal", principal);
		}
		return principal;
	}

    /**
     * Returns false when the account has no user events tree entry, when the SCO it names is
     * missing or disabled, or when the lookup returns several rows (logged). Any other failure
     * propagates to the caller.
     */
    public static boolean checkForUserEventsTree(Context ctx, Id accountId) throws Exception {
        boolean treeAvailable = true;
        try {
            Row userEventsTree = ScoManager.getTreeByType(ctx, Tree.TYPE_USER_EVENT, accountId);
            Sco userEventsSco = new Sco();
            userEventsSco.set(Sco.ACCOUNT_ID, accountId);
            userEventsSco.set(Sco.ID, userEventsTree.getId(Tree.ID));
            // verify the existence of the sco that is designated as the user events tree by the tree table
            userEventsSco.set(Sco.DISABLED, false);
            ctx.fetch(userEventsSco);
        } catch (StatusException.NoData e) {
            treeAvailable = false;
        } catch (StatusException.TooMuchData e) {
            treeAvailable = false;
            logger.error("Unable to check correctly if User Events tree is available, due to multiple results returned", e);
        }
        logger.debug("checkForUserEventsTree: " + treeAvailable);
        return treeAvailable;
    }

    /**
     * Delegates to the data layer with no added permission check.
     */
    public static Rows getUserMembers(Context ctx, Id groupId) throws Exception {
        return PrincipalDAL.getUserMembers(ctx, groupId);
    }
	
	public static long getUserMembersCount(Context ctx, Id groupId) throws Exception {
		return PrincipalDAL.getUserMembersCount(ctx, groupId);
	}
	
	private static class PrincipalNames extends ActionHandler {
		@Override
		public String getName() {
			return "principal-names";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			List<Row> list = new LinkedList<Row>();
			
			Iterator<Row> i = req.getRows().iterator();			
			for (int j = 0; j < req.getCount(Principal.ID); j++) {
				Principal p = new Principal(ctx, i.next());
				Row pi = ctx.fetch(p);
				
				// a logged in caller may only see principals of its own account
				if (ctx.isLoggedIn()) {
					if (pi.getId(Principal.ACCOUNT_ID).getDatabaseId() != ctx.getAccount().getDatabaseId()) {
						throw new StatusException.NoAccess.Denied();
					}
				}								
				list.add(pi);
			}
			resp.add("principal-list", "principal", Rows.getRows(list));
		}
	}
	
	
	private static class PrincipalsDelete extends ActionHandler {
		@Override
		public String getName() {
			return "principals-delete";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			List<Row> principalsToDelete = new ArrayList<Row>();
			boolean accountDeleteMode = ctx.isDeleteAccount();			
			boolean purge = req.contains("purge") && req.getBoolean("purge");
			boolean obfuscate = !purge && req.contains("obfuscate") && req.getBoolean("obfuscate");
			boolean success = true;

			Set primaryGroups = null;
			boolean tryingToDeleteSelf = false;
			Id accountId = null;
			
			Iterator<Row> i = req.getRows().iterator();
			while (i.hasNext()) {
				Id principalId = i.next().getId(Principal.ID);
				Row toBeDeleted = PrincipalDAL.getPrincipalById(ctx, principalId, null);
				if (toBeDeleted.getLong(Principal.IS_PRIMARY) == 1 && !accountDeleteMode) {
					throw new StatusException.Invalid.IllegalOperation("primary-principal-id-selected",4);
				} 									
				principalsToDelete.add(toBeDeleted);
			}
			
			for(Row principalInfo : principalsToDelete)
			{
				Id principalId = principalInfo.getId(Principal.ID);
				accountId = principalInfo.getId(Principal.ACCOUNT_ID);
				if (purge) {
					try{
						ctx.checkPermissions(16384L, principalId);
					}
					catch (Exception ex) {
						logger.warn("Principal purge attempt was dropped due to insufficient rights. " + 
									"User: " + ctx.getUser().getDatabaseId() + " " +
									"Target principal: " + principalId.getDatabaseId());
						throw ex;
					}
				}			

				Principal toBeDeleted = new Principal(principalId);
				if (ctx.isLoggedIn() && toBeDeleted.getDatabaseId() == ctx.getUser().getDatabaseId()) {
					tryingToDeleteSelf = true;
					
				} else {
					boolean refreshWebinarLicenseForGroup = false;

					Rows groups;
					try {
						ctx.beginTrans();

						try {
							//throw exception if lacking appropriate permissions
	
								ctx.checkPermissions(8L, principalId);
								if(ctx.isLimitedAdmin())
									throw new StatusException.NoAccess.Denied();
	
						}catch (Exception e){
							// training managers and delegated admins get a second, narrower check
	
							if (!ctx.isLimitedAdmin() && !ctx.isTrainingManager())
								throw(e);
	
							if(!ctx.isLimitedAdmin()){
								//only iterate through the groups that the training manager created
								Map<String, String[]> params = new HashMap<String, String[]>();
								params.put("group-type",new String[] {req.getString("group-type")});
								ActionResponse trGroups = new ActionResponse();
								ctx.dispatch("principal-list-created-by", new ActionRequest(params, ctx), trGroups);
		
								Object[] grps = (Object[])trGroups.getResultMap().get("principal-list");
		
								boolean isTrainingGroup=false;
								trainingLoop:
								for(Iterator<Row> trainingRows = req.getRows().iterator(); trainingRows.hasNext();){
									ActionRequest rowReq = (ActionRequest)trainingRows.next();
									long pId = rowReq.getLong(Principal.ID);
									for(Object g: grps){
										String gId = (String)((Map) g).get(Principal.ID);
										long rId = Long.parseLong(gId);
										if(rId == pId){
											isTrainingGroup=true;
											break trainingLoop;
										}
									}
									
									if(!isTrainingGroup)
										ctx.checkPermissions(8L, principalId);
								}
		
							}else{
								// delegated admins should only be allowed to delete users if they do not belong to the ADMIN group (or HOSTED-ADMIN for hosted accounts)
								ctx.checkPermissions(4398046511104L, ctx.getAccount());
								
								Row grpAdm = null, grpHostAdm = null;
								try {
								    grpAdm = getGroupByType(ctx, Principal.TYPE_ADMINS, ctx.getAccount());
								    grpHostAdm = getGroupByType(ctx, Principal.TYPE_HOSTED_ADMINS, ctx.getAccount());
								} catch (Exception ex) {
									if (grpAdm == null)
										throw e;
								}
							
								if (isMemberOf(ctx, principalId, grpAdm.getId(Principal.ID)) || (grpHostAdm != null && isMemberOf(ctx, principalId, grpHostAdm.getId(Principal.ID))))
									throw(e);
							}
						}

						if (primaryGroups == null) {
							primaryGroups = PrincipalDAL.getPrimaryGroupsByPrincipalAccount(ctx, principalId);
						}
	
						// clear permissions
						PrincipalDAL.deletePrincipalPermissions(ctx, principalId);
						
						// retrieve group membership and quota (only for primary groups)
						groups = PrincipalDAL.getPrincipalGroups(ctx, principalId);
						Iterator<Row> g = groups.iterator();
						while (g.hasNext()) {
							Row group = g.next();
							try {
								if(primaryGroups.contains(group.getString(Principal.ID)) && !purge){
									long memberCount = PrincipalDAL.getUserMembersCount(ctx, group.getId(Principal.ID));
									QuotaManager.updateQuota(ctx, group.getId(Principal.ID), null, 0, memberCount);
								}
							} catch (StatusException.NoAccess.NoQuota | StatusException.NoData ignored) {
							}
							
							
							//Decrement an available seat for the group
							String parentType = group.getString(Principal.TYPE);
							if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) || 
									parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) || 
									parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)||
									parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) && !AccountUtils.isSku23(ctx, accountId)) {
								ScoManager.addRemoveWebinarLicense(ctx, principalId, group.getId(Principal.ID), accountId,false);	
							}
	
							// event groups: look up the shortcut and drop the event group relation
							try{
								if (group.getString(Principal.TYPE).equals(Principal.TYPE_EVENT_GROUP)) {
									ScoShortcut sh = new ScoShortcut();
									sh.set(ScoShortcut.ACL_ID, principalId);
									sh.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
									ctx.fetch(sh);
	
									// remove the registry
									PrincipalDAL.deleteEventGroupRelation(ctx, principalId);
								}
							} catch (Exception e){
								//NoPermission etc - go on
							}
						}

						if (ctx.isSku23(accountId)) {
                      // Get all the parents for cleanup
                      Map<String, Id> parentsMap = getParentsGroupMap(groups, false);
                      String myWebinarProvisioningGroup = getWebinarProPackHostsGroup().stream()
                              .filter(type -> parentsMap.containsKey(type)).findFirst()
                              .orElse(null);

              if (myWebinarProvisioningGroup != null) {
                          if (!principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
                            ScoManager.removeWebinarLicenseSKU23(ctx, principalId, accountId);
                          } else {
                            refreshWebinarLicenseForGroup = true;
                          }

                      }
                        }
						
					} catch (Exception e) {
						success = false;
						throw e;
					} finally {
						if (success) {
							ctx.commitTrans();
						} else {
							ctx.failTrans();
						}
					}

					Iterator<Row> g = groups.iterator();
					while (g.hasNext()) {
						Row group = g.next();
						GroupMember gm = new GroupMember();
						gm.set(GroupMember.GROUP_ID, group.getId(Principal.ID));
						gm.set(GroupMember.PRINCIPAL_ID, principalId);
						ctx.delete(gm);
						
						try {
							if(primaryGroups.contains(group.getString(Principal.ID)) && !purge){
								long memberCount = PrincipalDAL.getUserMembersCount(ctx, group.getId(Principal.ID));
								QuotaManager.updateQuota(ctx, group.getId(Principal.ID), null, 0, memberCount);
							}
						} catch (StatusException.NoAccess.NoQuota ignored) {
						}
					}

                  if (refreshWebinarLicenseForGroup) {
                          // Refresh the groups members
                          Rows groupsMembers =
                                  PrincipalDAL.getUserMembers(ctx, principalInfo.getId(Principal.ID));
                          Iterator<Row> iter = groupsMembers.iterator();
                          while (iter.hasNext()) {
                              Principal currentPrincipal = new Principal(ctx, iter.next());
                              ScoManager.refreshWebinarLicenseSKU23(ctx,
                                      currentPrincipal.getId(Principal.ID), accountId);
                          }
                  }

					// Remove Self from Membership
					GroupMember gm = new GroupMember();
					gm.set(GroupMember.GROUP_ID, principalId);
					gm.set(GroupMember.PRINCIPAL_ID, principalId);
					ctx.delete(gm);

					if (principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
						// Remove Group Members
						Rows members = PrincipalDAL.getGroupPrincipals(ctx, principalId);
						Iterator<Row> memberIter = members.iterator();
						while (memberIter.hasNext()) {
							Row member = memberIter.next();
							gm = new GroupMember();
							gm.set(GroupMember.GROUP_ID, principalId);
							gm.set(GroupMember.PRINCIPAL_ID, member.getId(Principal.ID));
							ctx.delete(gm);
						}
					}
					
					// Remove any saved refresh tokens for this user
					RefreshTokenDal.deleteTokensForUser(ctx, principalId);
					
					if (success) {
						if (purge) {
							purgePrincipal(ctx, principalId);
						} else if (obfuscate) {
							try{
								if (ConfigProperty.enableWebRTCFeatures) {
									CASEventQueue.sentCASAnalyticsPrincipalEvent(principalInfo.getLong(Principal.ACCOUNT_ID), principalId.getDatabaseId(), "obfuscatePrincipal");
								}
							}
							catch (Throwable th) {
								logger.warn("ignoring error passing obfuscatePrincipal event to CAS", th);
							}
							obfuscatePrincipal(ctx, principalId);
							disablePrincipal(ctx, principalId);
						} else {
							disablePrincipal(ctx, principalId);
						}
					}
					
				}
			}
			
			//Create a delete info response that contains
			//information on the change
			if(req.contains("group-type")){
				ActionRequest filterRequest = new ActionRequest(new HashMap(), ctx);
				filterRequest.set("filter-is-primary",true);
	
				try{
					Row adminGroup = PrincipalDAL.getGroupByType(ctx, req.getString("group-type"), ctx.getAccount(), new Filter(filterRequest));
					long nrAdmins = PrincipalDAL.getUserMembersCount(ctx, adminGroup.getId("principal-id"));
	
					logger.info("Check admins group: Number of admin accounts remaining = " + nrAdmins);
					
					if(tryingToDeleteSelf){
						if(nrAdmins <= 1)	
							resp.add(new org.jdom2.Element("deleteinfo").addContent("warning-delete-self-last-admin"));
						else
							resp.add(new org.jdom2.Element("deleteinfo").addContent("warning-delete-self"));			
					}
				}catch(StatusException.NoData e){
					logger.info("group-type={} not found during {} action", req.getString("group-type"), getName() );
				}
			}			
		}
		
		private void disablePrincipal(Context ctx, Id principalId) throws StatusException, StatusException.Invalid, Exception {
			Principal updatePrincipal = new Principal(principalId);
			updatePrincipal.set(Principal.DISABLED, true);
			ctx.update(updatePrincipal);
		}
		
		private void obfuscatePrincipal(Context ctx, Id principalId) throws StatusException.Invalid, Exception, StatusException {
			Principal updatePrincipal = new Principal(principalId);
			String obfuscatedName = "principal-" + principalId.getDatabaseId();
			updatePrincipal.set(Principal.LOGIN, obfuscatedName);
			updatePrincipal.set(Principal.EXT_LOGIN, obfuscatedName);
			updatePrincipal.set(Principal.NAME, obfuscatedName);
			ctx.update(updatePrincipal);
			
			Rows aclFields = ACLDAL.getFields(ctx, principalId);
			
			Iterator<Row> iterator = aclFields.iterator();
			while (iterator.hasNext()) {
				Row aclField = iterator.next();
				String value = aclField.getString(AclField.VALUE);
				if (StringUtils.isEmpty(value)) {
					continue;
				}
				
				String fieldName = aclField.getString("name");
				if (!ConfigProperty.obfuscateAclFieldNames.contains(fieldName)) {
					continue;
				}
				
				AclField obfuscatedAclField = new AclField(principalId, fieldName);
				obfuscatedAclField.set(AclField.VALUE, obfuscatedName);
				ctx.update(obfuscatedAclField);
			}
			Rows scoShorcuts = ScoDAL.getScoShortcutsByOwner(ctx, principalId, true);
			
			Iterator<Row> scoIterator = scoShorcuts.iterator();
			while (scoIterator.hasNext()) {
				Row sco = scoIterator.next();
				if (StringUtils.isEmpty(sco.getString(Sco.NAME))) {
					continue;
				}
				
				Sco obfuscatedSco = new Sco(sco.getId(Sco.ID));
				obfuscatedSco.set(Sco.NAME, ConfigProperty.obfuscatePrefixForUserFolders + obfuscatedSco.getDatabaseId());
				ctx.update(obfuscatedSco);
			}
			
			PrincipalDAL.obfuscateUserSessions(ctx, principalId, obfuscatedName);
		}

		private void purgePrincipal(Context ctx, Id principalId) throws Exception, StatusException.Invalid, StatusException {
			
			ctx.checkPermissions(16384L, principalId);
			
			long startTime = System.currentTimeMillis();
			PrincipalDAL.purgePrincipal(ctx, principalId);
			AclManager.purgeAcl(ctx, principalId);
			logger.info("Purge Principal " + principalId.getDatabaseId() + " has been purged [" + (System.currentTimeMillis() - startTime) / 1000 + " sec]");
		}
	

	}	
	
	private static class ResetPassword extends ActionHandler {
		@Override
		public String getName() {
			return "reset-password";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 0L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Principal loginTest = new Principal(req);
			loginTest.validate(ctx);

			if (ctx.isLimitedAdmin()) {
				ctx.checkPermissions(65536L, loginTest);
			}
			String passwordKey = SecureHashUtil.getRandomString(12);
			Row principalInfo = null;
			Id principalId = null;
			String email = null; 
			String login = null;
			Id account = null;
		
			try {
				account = ((req.contains(Account.ID)) ? req.getId(Account.ID)
						: ctx.getAccount());
			} catch (Exception e) {  
			}
			
			if (req.contains(Principal.ID)) {
				principalId = req.getId(Principal.ID);
				Principal principal = new Principal(principalId);
				principalInfo = new Principal(ctx, ctx.fetch(principal));
				email = principalInfo.getString(FieldName.AF_EMAIL); // Cache this for sending the link email
				PrincipalDAL.updateUserPasswordKeyByPrincipal(ctx, principalId, passwordKey);				
				sendPasswordResetEmail(ctx, req, loginTest, principalId, principalInfo, passwordKey, account, email);
			
			} else if (req.contains(FieldName.AF_EMAIL)) {
				email = req.getString(FieldName.AF_EMAIL); 
				
				if (account != null) {
					//find the principals with that email in the account
					Rows rows = PrincipalDAL.getPrincipalIdsByEmailAndAccountId(ctx, email, account);
					if (rows.rowCount() > 0) {
						Iterator<Row> iter = rows.iterator();
						while (iter.hasNext()) {
							principalId = iter.next().getId(Principal.ID);
							passwordKey = SecureHashUtil.getRandomString(12);
							if (PrincipalDAL.updateUserPasswordKeyByPrincipal(ctx, principalId, passwordKey) != null) {
								Principal principal = new Principal(principalId);
								//fetch each updated principal
								principalInfo = new Principal(ctx, ctx.fetch(principal));
								sendPasswordResetEmail(ctx, req, loginTest, principalId, principalInfo, passwordKey, account, email);
							}
						}
					}
				}  else {
					logger.info("Could not find Account ID from Context. updateUserPasswordKeyByPrincipal not called.");	
				}
				
				
			} else {
				login = req.getString(Principal.LOGIN);
				
				if (!Mail.validateEmail(login) || !EmailValidator.getInstance().isValid(login)) {
					throw new StatusException.Invalid.Format("email", 0);
				}
				
				if (account != null) {
					principalId = PrincipalDAL.updateUserPasswordKeyByLogin(ctx, login, passwordKey, account);
				}  else {
					logger.info("Could not find Account ID from Context. updateUserPasswordKeyByLogin not called.");	
				}
				if (principalId != null) {
					Principal principal = new Principal(principalId);
					principalInfo = new Principal(ctx, ctx.fetch(principal));
					email = principalInfo.getString(FieldName.AF_EMAIL); // Cache this for sending the link email
				}
				sendPasswordResetEmail(ctx, req, loginTest, principalId, principalInfo, passwordKey, account, email);
			}
			
			Element emailElement = new Element("email");
			emailElement.addContent(email);
			resp.add(emailElement);
		}
	}
    
    
    /***************************************************************************
     * Send password reset email
     * 
     * @param ctx
     *            context
     * @param req
     *            request
     * @param loginTest
     *            principal whose id is filled in if missing
     * @param principalId
     *            id of principal that is being reset
     * @param principalInfo
     *            information about the principal
     * @param passwordKey
     *            the password reset code
     * @param account
     *            account used for the support contact details
     * @param email
     *            address the email is sent to
     */
	private static void sendPasswordResetEmail(Context ctx, ActionRequest req,
			Principal loginTest, Id principalId, Row principalInfo,
			String passwordKey, Id account, String email)
					throws Exception {
		
		// With no principal, nothing is sent and no error is raised.
		if (principalId == null)
			return;

		// External users get no reset mail unless the externalUserPasswordChange setting allows
		// it. The refusal is only logged, so the caller sees the same result as a sent mail.
		if(!ConfigProperty.externalUserPasswordChange){
			if (Principal.TYPE_EXTERNAL_USER.equals(principalInfo.getString(Principal.TYPE))) {
				logger.info("Reset not allowed for external user " + email);
				return;
			}
		}
		// This fills in the caller's principal object, so the id stays visible to the caller after
		// this method returns.
		if (!loginTest.contains(Principal.ID))
			loginTest.set(Principal.ID, principalId);

		String noReplyAddress = Mail.getNoreplyEmailAddress();

		String supportUrl = "http://www.adobe.com/go/ct_support_center_"+ctx.getLanguage();

		// The support contact is chosen in order: the system email, then the enterprise
		// configuration, then supportContactDetails when it returns a map. The last source that
		// applies wins.
		String supportContact = ConfigProperty.systemEmail;
		if(AccountManager.isEnterprise()) {
			Row accountInfo = ctx.fetch(new Account(account));
			String prefix = ConfigProperty.adminProtocol;
			// Enterprise accounts point the support link at the account's own domain instead of
			// the public support page.
			supportUrl = prefix + accountInfo.getString(Account.DOMAIN_NAME) + "/system/help/support?set-lang=" +ctx.getLanguage();
			
			Row nameRow = Row.emptyRow();
			nameRow.set("name", "config-support-admin-name");
			nameRow.set("section", "main");
			Config nameConfig = new Config(nameRow);
			Row nameRes = ctx.fetch(nameConfig);
			
			Row mailRow = Row.emptyRow();
			mailRow.set("name", "config-support-email-address");
			mailRow.set("section", "main");
			Config mailConfig = new Config(mailRow);
			Row mailRes = ctx.fetch(mailConfig);
			
			supportContact = "\"" + nameRes.getString(Config.VALUE) + "\"" + " <" + mailRes.getString(Config.VALUE) + ">";
		}

		String supportContactEmail = null;
		String supportContactAdminName = null;
		Map<String, String> supportContactDetails = supportContactDetails(ctx, account);
		if (supportContactDetails != null) {
			supportContactEmail = supportContactDetails.get("support-contact-email");
			supportContactAdminName = supportContactDetails.get("support-contact-admin-name");
			supportContact = "\"" + supportContactAdminName + "\"" + " <" + supportContactEmail + ">";
		}

		// Now compose the email to use for password reset.

		Map<String, String> details = new HashMap<String, String>();
		details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.PASSWORD_RESET);
		details.put(FieldName.AF_AD_PASSWORD_KEY, passwordKey);
		details.put(FieldName.AF_AD_EMAIL_TO, email);
				  
		details.put(FieldName.AF_AD_USER_FULL_NAME, principalInfo.getString(Principal.NAME));
		details.put(FieldName.AF_AD_USER_LOGIN, principalInfo.getString(Principal.LOGIN));
		details.put(FieldName.AF_AD_FROM_NAME, "Adobe Connect Notifications");
		details.put(FieldName.AF_AD_REPLY_TO, noReplyAddress);
		details.put(FieldName.AF_AD_SUPPORT_URL, supportUrl);
		details.put(FieldName.AF_AD_SUPPORT_CONTACT, supportContact);

        // The base URL comes from the principal's own account, not from the account argument used
        // for the support contact.
        Row accountObj = ctx.fetch(new Account(principalInfo.getId(Principal.ACCOUNT_ID)));
        Account accountInfo = new Account(ctx, accountObj);
                
		String baseUrl = ConfigProperty.adminProtocol + accountInfo.getString(Account.DOMAIN_NAME);
		details.put(FieldName.AF_AD_BASE_URL, baseUrl);
		
		// Database id 7 and a null account use the system email as the user email. Any other
		// account uses its AF_EMAIL ACL field.
		if (account!=null && account.getDatabaseId()!=Long.parseLong("7"))
		{

			AclField aclField = new AclField();
			aclField.set(AclField.ID, account);
			aclField.set(AclField.FIELD_ID, FieldName.AF_EMAIL);
			details.put(FieldName.AF_AD_USER_EMAIL, ctx.fetch(aclField).getString(AclField.VALUE));
		}
		else
		{
			details.put(FieldName.AF_AD_USER_EMAIL, ConfigProperty.systemEmail);
		}
		
		// A supplied login URL is put into the mail only when it lies on the account's base URL.
		// Otherwise it is dropped and the reset mail goes out without it.
		if (req.contains("login-url")) {
			String loginUrl = req.getString("login-url");
			if (isUrlOnBase(loginUrl, baseUrl))
				details.put(FieldName.AF_AD_DOCUMENT_URL, loginUrl);
			else
				logger.info("Login url not on account domain ignored for " + email);
		}

		BatchManager.sendEMail(ctx, null, principalId, details, null, null);
	}

	/**
	 * Accepts the URL only when it is the base URL itself or continues it with '/', '?' or '#',
	 * compared case-insensitively after one trailing '/' is dropped from the base. A host name
	 * that merely starts with the account domain is rejected, because the character after the base
	 * must be one of those three. Only the URL is trimmed, not the base.
	 */
	private static boolean isUrlOnBase(String url, String baseUrl) {
		if (url == null || baseUrl == null)
			return false;
		String u = url.trim();
		String b = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		return u.equalsIgnoreCase(b)
				|| u.regionMatches(true, 0, b + "/", 0, b.length() + 1)
				|| u.regionMatches(true, 0, b + "?", 0, b.length() + 1)
				|| u.regionMatches(true, 0, b + "#", 0, b.length() + 1);
	}
    
    static private class UnlockPassword extends ActionHandler {
        public String getName() {
            return "unlock-password";
        }
        public int getUpdate() {
            return 0;
        }
        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, 
				ActionResponse resp) throws Exception {
        	
    		Id accountId = req.contains(Account.ID)?req.getId(Account.ID):ctx.getAccount();
			// Either permission 8 on the account is required, or, for a limited admin, permission
			// 65536. A limited admin who passes the first check is still denied inside the try, so
			// the catch always routes limited admins to the 65536 check. Other failures are
			// rethrown unchanged.
			try
			{
				ctx.checkPermissions(8L,accountId);
				if (ctx.isLimitedAdmin()) 
					throw new StatusException.NoAccess.Denied();
			}
			catch (Exception ex)
			{
				if (ctx.isLimitedAdmin()) {
					ctx.checkPermissions(65536L, accountId);
				}
				else throw ex;
			}		
        	
        	removeSuspensionOnPasswordReset(
        			ctx,
        			req.getId(Principal.ID));
        }
    };
        
    static private class PasswordRulesInfo extends ActionHandler {
    	
        public String getName() {
            return "password-rules";
        }
        
        public int getUpdate() {
            return 1;
        }
        
        public long getAccess() {
            return 0L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }
        
		public void execute(Context ctx, ActionRequest req, 
				ActionResponse resp) throws Exception {
			
			// A password key takes precedence: rules are looked up by the key with the session
			// account, and any account-id in the request is ignored.
			if(req.contains(User.PASSWORD_KEY))
			{
				resp.add("password-rules", PrincipalDAL.getPasswordRulesByPasswordKey(ctx, req.getString(User.PASSWORD_KEY), ctx.getAccount()));
			}
			else
			{
				// Database id 7 uses the rules of the account that owns the principal in
				// principal-id, and falls back to the requested account when that lookup reports
				// Missing.
				Id accountId = req.contains(Account.ID)?req.getId(Account.ID):ctx.getAccount();
				if(accountId.getDatabaseId()==Long.parseLong("7"))
				{
					try{
						Principal principal = new Principal(req.getId("principal-id"));
			        	Row principalInfo = ctx.fetch(principal);
			        	resp.add("password-rules", PrincipalDAL.getPasswordRules(ctx, principalInfo.getId("account-id")));
					}
					catch (StatusException.Invalid.Missing e) {
						resp.add("password-rules", PrincipalDAL.getPasswordRules(ctx, accountId));
					}
				}
				else
				{
					resp.add("password-rules", PrincipalDAL.getPasswordRules(ctx, accountId));
				}
			}
		}
    };
    
    static private class AutoGeneratePassword extends ActionHandler {    	
        public String getName() {
            return "auto-generate-password";
        }
        public int getUpdate() {
            return 1;
        }
        public long getAccess() {
            return 0L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
        	String pwd =  PrincipalManager.generatePassword(ctx,  req, resp);
        	Row pwdRow = Row.emptyRow();
        	pwdRow.set("password",pwd);
			resp.add("auto-generate-password", pwdRow);
        }
    };
    
    /**
     * Builds a password meeting the rules: one character is cut from the random string for each
     * required class, then one character of each class is inserted at a random position. With a
     * minimum length of 8 and digit plus capital required, 8 random characters become 6, then 7,
     * then 8. If the random string is shorter than the number of required classes, the substring
     * end goes negative and throws.
     */
    public static String generatePassword(Context ctx, ActionRequest req, ActionResponse resp) throws Exception{
    	Row rules = null;
    	Id accountId = req.contains(Account.ID)?req.getId(Account.ID):ctx.getAccount();
    	// Database id 7 reads the rules of the account that owns the principal in principal-id. If
    	// that lookup throws StatusException.Invalid.Missing, it uses the account built from the
    	// request instead.
    	if(accountId.getDatabaseId()==Long.parseLong("7"))
		{
			try{
				Principal principal = new Principal(req.getId("principal-id"));
	        	Row principalInfo = ctx.fetch(principal);
	        	rules = PrincipalDAL.getPasswordRules(ctx, principalInfo.getId("account-id"));
			}
			catch (StatusException.Invalid.Missing e) {
				rules = PrincipalDAL.getPasswordRules(ctx, new Account(req));	        		        		
	    	}
		}
    	else
    	{// Get password rules
    		rules = PrincipalDAL.getPasswordRules(ctx, new Account(req));
    	}
    	// Used when the rules give no minimum length or a null one.
    	int pwdMinLength = Integer.parseInt("4");  
    	boolean requiresDigit = false;
    	boolean requiresCapLetter = false;
    	boolean requiresSpecialCharacter = false;
    	boolean requiresSpecialChar = false;
    	String specialChar = "";
    	int startIndex = 0;
    	if(rules.contains(FieldName.AF_PWD_MIN_LENGTH) && !rules.isNull(FieldName.AF_PWD_MIN_LENGTH)){
    		pwdMinLength = (int) rules.getLong(FieldName.AF_PWD_MIN_LENGTH);
    		
    	}
    	if(rules.contains(FieldName.AF_PWD_REQUIRES_DIGIT) && !rules.isNull(FieldName.AF_PWD_REQUIRES_DIGIT) ){
    		requiresDigit = rules.getString(FieldName.AF_PWD_REQUIRES_DIGIT).equals("yes");
    	}
    	if( rules.contains(FieldName.AF_PWD_REQUIRES_CAP_LETTER) && !rules.isNull(FieldName.AF_PWD_REQUIRES_CAP_LETTER) ){
    		requiresCapLetter = rules.getString(FieldName.AF_PWD_REQUIRES_CAP_LETTER).equals("yes");
    	}
    	// Unlike the other rules, any non-null value turns this on, and that value itself is what
    	// gets inserted into the password.
    	if( rules.contains(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR) && !rules.isNull(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR) ){
    		requiresSpecialChar = true;
    		specialChar = rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR);
    	}
    	if( rules.contains(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS) && !rules.isNull(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS) ){
    		requiresSpecialCharacter = rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS).equals("yes");
    	}
    	
    	// generate a random password string
    	String pwd = SecureHashUtil.getRandomString(pwdMinLength);
    	
    	if(requiresDigit)
    		pwd = pwd.substring(0, pwd.length()-1);
    	if(requiresCapLetter)
    		pwd = pwd.substring(0, pwd.length()-1);
    	if(requiresSpecialChar)
    		pwd = pwd.substring(0, pwd.length()-1);
    	if(requiresSpecialCharacter)
    		pwd = pwd.substring(0, pwd.length()-1);

        // Each insertion position is taken from the current length, so a later insertion may split
        // an earlier one's neighbours but never removes it.
        Random randomNumGenerator = new SecureRandom();    		    		
		if(requiresDigit){
			startIndex = (int)(pwd.length() * randomNumGenerator.nextDouble());
    		int digit = (int)(9 * randomNumGenerator.nextDouble());
    		pwd = pwd.substring(0, startIndex) + String.valueOf(digit) + pwd.substring(startIndex,pwd.length());
    	}
    	if(requiresCapLetter){
    		startIndex = (int)(pwd.length() * randomNumGenerator.nextDouble());
    		int ascii = (int)(25 * randomNumGenerator.nextDouble()) + 65;
    		char capitalLetter = (char)ascii;
    		pwd = pwd.substring(0, startIndex) + String.valueOf(capitalLetter) + pwd.substring(startIndex,pwd.length());
    		
    	}
    	if(requiresSpecialChar){
    		startIndex = (int)(pwd.length() * randomNumGenerator.nextDouble());
    		pwd = pwd.substring(0, startIndex) + String.valueOf(specialChar) +pwd.substring(startIndex,pwd.length());
    	}
    	if(requiresSpecialCharacter){
    		startIndex = (int)(pwd.length() * randomNumGenerator.nextDouble());
    		String validSpecialCharacters = "~!@#$%^&*()_+[]{};':\",./<>?`-";
    		char specialCharacter = validSpecialCharacters.charAt(randomNumGenerator.nextInt(validSpecialCharacters.length()));
    		pwd = pwd.substring(0, startIndex) + String.valueOf(specialCharacter) + pwd.substring(startIndex,pwd.length());
    	}
    	return pwd;
    }
    
    /**
     * Removes the shortcuts tied to groupType, but for most types only when no other group the
     * principal belongs to still grants the same shortcut. Unknown types are logged and nothing is
     * deleted. A null groupType throws on the first equals.
     */
    private static void deleteUserFolder(Context ctx, Id principalId, String groupType) throws Exception {
    	String type = null;
    	if (groupType.equals(Principal.TYPE_AUTHORS)) {
    		if (AccountUtils.isSku23(ctx, ctx.getAccount()))
    		{
        		deleteMyContentShortcutSku23(ctx, principalId);
    		}
    		else
    		{
                // The third argument lists the tree types to delete and the fourth the group types
                // they belong to, both as comma-separated numbers.
                PrincipalDAL.deleteShortcut(ctx, 
                                          principalId, 
                                          Row.parseLong(Tree.TYPE_MY_CONTENT, null) + "",  
                                          Row.parseLong(Principal.TYPE_AUTHORS, null) + "," +
                                          Row.parseLong(Principal.TYPE_COURSE_ADMINS, null) + "," +
                                          Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null)+ "," +
	                                      Row.parseLong(Principal.TYPE_LIVE_ADMINS, null));
    		}
    	}
    	else if(groupType.equals(Principal.TYPE_COURSE_ADMINS)) {
    		if (AccountUtils.isSku23(ctx, ctx.getAccount()))
    		{
        		deleteMyContentShortcutSku23(ctx, principalId);
        		deleteMyTrainingShortcutsSku23(ctx, principalId);
    		}
    		else
    		{
	    	    // Only remove the shortcuts if the user is not also a named VC admin
	    		if (!(isPrincipalMemberOfGroupType (ctx, principalId, ctx.getAccount(), Principal.TYPE_NAMED_VC_ADMINS))) {
	    			
	                PrincipalDAL.deleteShortcut(ctx, 
	                                          principalId, 
	                                          Row.parseLong(Tree.TYPE_MY_COURSES, null) + "," +  
	                                          Row.parseLong(Tree.TYPE_MY_TRAINING_TEMPLATES, null) + "",  
	                                          Row.parseLong(Principal.TYPE_COURSE_ADMINS, null) +  "");
	                
	                PrincipalDAL.deleteShortcut(ctx, 
	                		principalId, 
	                		Row.parseLong(Tree.TYPE_MY_CONTENT, null) + "",  
	                		Row.parseLong(Principal.TYPE_AUTHORS, null) + "," +
	                		Row.parseLong(Principal.TYPE_COURSE_ADMINS, null) + "," +
	                		Row.parseLong(Principal.TYPE_LIVE_ADMINS, null));
	    		}
    		}
    	}
    	else if(groupType.equals(Principal.TYPE_NAMED_VC_ADMINS) && !AccountUtils.isSku23(ctx, ctx.getAccount()))
    	{
    		// Only remove the shortcuts if the user is not also a course admin
    		if (!(isPrincipalMemberOfGroupType (ctx, principalId, ctx.getAccount(), Principal.TYPE_COURSE_ADMINS)))
    		{
	            PrincipalDAL.deleteShortcut(ctx, 
	                                      principalId, 
	                                      Row.parseLong(Tree.TYPE_MY_COURSES, null) + "," +  
	                                      Row.parseLong(Tree.TYPE_MY_TRAINING_TEMPLATES, null) + "",  
	                                      Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null) +  "");
	            
	            PrincipalDAL.deleteShortcut(ctx, 
	                                      principalId, 
	                                      Row.parseLong(Tree.TYPE_MY_CONTENT, null) + "",  
	                                      Row.parseLong(Principal.TYPE_AUTHORS, null) + "," +
	                                      Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null) + "," +
			                              Row.parseLong(Principal.TYPE_LIVE_ADMINS, null));
    		}
    		// Delete the My Events shortcut if the user is in no event, seminar or webinar group
    		if (!(isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_EVENT_ADMINS)) &&
    		    !(isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_SEMINAR_ADMINS)) &&
    		    !isPrincipalMemberOfWebinarGroups(ctx, principalId, ctx.getAccount(), null))
    		{
        		PrincipalDAL.deleteShortcut(ctx, principalId, 
        				                  Row.parseLong(Tree.TYPE_MY_EVENTS, null) + "",  
        				                  Row.parseLong(Principal.TYPE_EVENT_ADMINS, null) + "");
    		}
    	}
    	else if((groupType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
    			groupType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
    			groupType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)||
    			groupType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25))
    			&& !AccountUtils.isSku23(ctx, ctx.getAccount())
    		 )
    	{
    		// If user is not in the event, seminar or named VC admins groups
    	    if(isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_EVENT_ADMINS) == false
    	    	&& isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_SEMINAR_ADMINS) == false
    	    	&& isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_NAMED_VC_ADMINS) == false)
    	    {
        		PrincipalDAL.deleteShortcut(ctx, principalId, 
        				  Row.parseLong(Tree.TYPE_MY_EVENTS, null) + "",  
        				  Row.parseLong(Principal.TYPE_EVENT_ADMINS, null) + "");
    	    }
    	}
    	else if(groupType.equals(Principal.TYPE_SEMINAR_ADMINS)) {
    		if (AccountUtils.isSku23(ctx, ctx.getAccount()))
    		{
        		deleteMyContentShortcutSku23(ctx, principalId);
        		deleteMyEventsShortcutSku23(ctx, principalId);
    		}
    		else
    		{
	    	    // Only remove the shortcut if the user is not an event, webinar or named VC admin
	    		if(!(isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_EVENT_ADMINS)) &&
	    		   !isPrincipalMemberOfWebinarGroups(ctx, principalId, ctx.getAccount(), null) &&
	               !isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_NAMED_VC_ADMINS))
	    		{
	                PrincipalDAL.deleteShortcut(ctx, 
	                                          principalId, 
	                                          Row.parseLong(Tree.TYPE_MY_EVENTS, null) + "",  
	                                          Row.parseLong(Principal.TYPE_EVENT_ADMINS, null) + "");
	    		}
    		}
    	}
    	else if(groupType.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS))
    	{
    		// These pro-pack and host-group types always use the Sku23 helpers, with no account
    		// check.
    		deleteMyContentShortcutSku23(ctx, principalId);
    		deleteMyTrainingShortcutsSku23(ctx, principalId);
    	}
    	else if(groupType.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS))
    	{
    		deleteMyEventsShortcutSku23(ctx, principalId);
    	}
    	else if(groupType.equals(Principal.TYPE_CONCURRENT_HOSTS))
    	{
    		deleteMyContentShortcutSku23(ctx, principalId);
    		deleteMyMeetingShortcutsSku23(ctx, principalId);
    	}
    	else if (isNamedLicenseHostGroup(groupType))
    	{
    		deleteMyContentShortcutSku23(ctx, principalId);
    		deleteMyMeetingShortcutsSku23(ctx, principalId);
    		// Premium and enterprise training hosts also lose the training shortcuts, and webinar
    		// hosts the events shortcut.
    		if (groupType.equals(Principal.TYPE_PREMIUM_TRAINING_HOST) || groupType.equals(Principal.TYPE_ENTERPRISE_TRAINING_HOST))
    				deleteMyTrainingShortcutsSku23(ctx, principalId);
    		if (groupType.equals(Principal.TYPE_PREMIUM_WEBINAR_HOST) || groupType.equals(Principal.TYPE_ENTERPRISE_WEBINAR_HOST))
    				deleteMyEventsShortcutSku23(ctx, principalId);

    	}
    	else if (isNamedHostUpgradeGroup(groupType))
    	{
    		deleteMyEventsShortcutSku23(ctx, principalId);
    	}
    	else if(groupType.equals(Principal.TYPE_LIVE_ADMINS) && !AccountUtils.isSku23(ctx, ctx.getAccount()))
    	{
			PrincipalDAL.deleteShortcut(ctx, 
			                          principalId, 
			                          Row.parseLong(Tree.TYPE_MY_MEETING, null) + "," +  
			                          Row.parseLong(Tree.TYPE_MY_MEETING_TEMPLATES, null) + "",  
			                          Row.parseLong(Principal.TYPE_LIVE_ADMINS, null) + "");
			
			PrincipalDAL.deleteShortcut(ctx, 
			                      principalId, 
			                      Row.parseLong(Tree.TYPE_MY_CONTENT, null) + "",  
			                      Row.parseLong(Principal.TYPE_AUTHORS, null) + "," +
			                      Row.parseLong(Principal.TYPE_COURSE_ADMINS, null) + "," +
			                      Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null) + "," +
			                      Row.parseLong(Principal.TYPE_LIVE_ADMINS, null));
    	}
        else if(groupType.equals(Principal.TYPE_EVENT_ADMINS) && !AccountUtils.isSku23(ctx, ctx.getAccount())) {
        	  // This is true only when the seminar admin group itself holds the checked
        	  // permission. In that case seminar membership alone keeps My Events when the user
        	  // leaves event admins.
        	  Boolean isSeminarAdminWithEventAdminPremissions = false;
        	  if ((isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_SEMINAR_ADMINS))){
        		  Row row = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_SEMINAR_ADMINS,ctx.getAccount());
        		  Id seminarAdminGroupId = row.getId(Principal.ID);
        		  isSeminarAdminWithEventAdminPremissions = CoreDAL.checkPermissions(ctx, ctx.getSession(), seminarAdminGroupId, seminarAdminGroupId,null, 144115188075855872L, new HashMap<>(), new HashMap<>());
        	  }   		
              // Only remove the shortcut if the user is not a named VC admin, webinar admin or seminar admin with event admin permissions
        	  if (!(isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_NAMED_VC_ADMINS)) &&
        			!(isPrincipalMemberOfWebinarGroups(ctx, principalId, ctx.getAccount(), null)) &&
        	        !(isPrincipalMemberOfGroupType(ctx, principalId, ctx.getAccount(), Principal.TYPE_SEMINAR_ADMINS) && isSeminarAdminWithEventAdminPremissions)) {
	            PrincipalDAL.deleteShortcut(ctx, 
	                                      principalId, 
	                                      Row.parseLong(Tree.TYPE_MY_EVENTS, null) + "",  
	                                      Row.parseLong(Principal.TYPE_EVENT_ADMINS, null) + "");
	        }


        }
        else {           
            // Types with no matching branch reach here. This includes named VC, live and event
            // admins on Sku23 accounts.
            logger.info("Shortcut Delete:  Group type " + groupType);
            return;
		}
        
    }

	/*
	 * Dispatcher for principal actions that also keeps each user's personal shortcut folders in step
	 * with the groups the user belongs to.
	 */

	/**
	 * Delegates with a null account id.
	 */
	public static void deleteMyMeetingShortcutsSku23(Context ctx, Id principalId) throws Exception {
		deleteMyMeetingShortcutsSku23(ctx, principalId, null);
	}

	/**
	 * Removes the user's my-meetings and my-meeting-templates shortcuts, checked against the
	 * meeting host groups listed below. Both lists are comma-joined with no spaces; if the two
	 * tree types parse to 5 and 6, the first argument is "5,6".
	 */
	public static void deleteMyMeetingShortcutsSku23(Context ctx, Id principalId, Id accountId) throws Exception {
		StringBuilder myMeetingTypes = new StringBuilder();
		myMeetingTypes.append(Row.parseLong(Tree.TYPE_MY_MEETING, null));
		myMeetingTypes.append(",");
		myMeetingTypes.append(Row.parseLong(Tree.TYPE_MY_MEETING_TEMPLATES, null));

		StringBuilder meetingHostGroups = new StringBuilder();
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_STANDARD_TRAINING_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_STANDARD_WEBINAR_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_TRAINING_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_WEBINAR_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_TRAINING_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_WEBINAR_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_CONCURRENT_HOSTS, null));

		PrincipalDAL.deleteShortcut(ctx, principalId, myMeetingTypes.toString(),
				meetingHostGroups.toString());
	}

	/**
	 * Delegates with a null account id.
	 */
	public static void deleteMyContentShortcutSku23(Context ctx, Id principalId)
			throws Exception {
		deleteMyContentShortcutSku23(ctx, principalId, null);
	}

	/**
	 * Removes the my-content shortcut, checked against every group that creates a content folder
	 * in createUserFolder.
	 */
	public static void deleteMyContentShortcutSku23(Context ctx, Id principalId, Id accountId)
			throws Exception {
		StringBuilder myContentType = new StringBuilder();
		myContentType.append(Row.parseLong(Tree.TYPE_MY_CONTENT, null));

		StringBuilder myContentGroups = new StringBuilder();
		myContentGroups.append(Row.parseLong(Principal.TYPE_AUTHORS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_COURSE_ADMINS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_TRAINING_PRO_PACK_USERS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_STANDARD_TRAINING_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_STANDARD_WEBINAR_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_TRAINING_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_WEBINAR_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_TRAINING_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_WEBINAR_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_CONCURRENT_HOSTS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_SEMINAR_ADMINS, null));

		// on sku23 rollback, check these groups as well
		if (ctx.isSku23MigrationRollback()) {
			myContentGroups.append(",");
			myContentGroups.append(Row.parseLong(Principal.TYPE_LIVE_ADMINS, null));
			myContentGroups.append(",");
			myContentGroups.append(Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null));
		}

		PrincipalDAL.deleteShortcut(ctx, principalId, myContentType.toString(),
				myContentGroups.toString());
	}

	/**
	 * Delegates to the three-argument deleteMyTrainingShortcutSku23 with a null account id.
	 */
	public static void deleteMyTrainingShortcutsSku23(Context ctx, Id principalId)
			throws Exception {
		deleteMyTrainingShortcutSku23(ctx, principalId, null);
	}

	/**
	 * Removes the my-courses and my-training-templates shortcuts, checked against the training
	 * groups.
	 */
	public static void deleteMyTrainingShortcutSku23(Context ctx, Id principalId, Id accountId)
			throws Exception {
		StringBuilder myTrainingTypes = new StringBuilder();
		myTrainingTypes.append(Row.parseLong(Tree.TYPE_MY_COURSES, null));
		myTrainingTypes.append(",");
		myTrainingTypes.append(Row.parseLong(Tree.TYPE_MY_TRAINING_TEMPLATES, null));

		StringBuilder myTrainingGroups = new StringBuilder();
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_COURSE_ADMINS, null));
		myTrainingGroups.append(",");
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_TRAINING_PRO_PACK_USERS, null));
		myTrainingGroups.append(",");
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_TRAINING_HOST, null));
		myTrainingGroups.append(",");
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_TRAINING_HOST, null));

		// on sku23 rollback, check these groups as well
		if (ctx.isSku23MigrationRollback()) {
			myTrainingGroups.append(",");
			myTrainingGroups.append(Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null));
		}

		PrincipalDAL.deleteShortcut(ctx, principalId, myTrainingTypes.toString(),
				myTrainingGroups.toString());
	}

	/**
	 * Delegates with a null account id.
	 */
	public static void deleteMyEventsShortcutSku23(Context ctx, Id principalId)
			throws Exception {
		deleteMyEventsShortcutSku23(ctx, principalId, null);
	}

	/**
	 * Removes the my-events shortcut, checked against the event and webinar groups.
	 */
	public static void deleteMyEventsShortcutSku23(Context ctx, Id principalId, Id accountId)
			throws Exception {
		StringBuilder myEventsType = new StringBuilder();
		myEventsType.append(Row.parseLong(Tree.TYPE_MY_EVENTS, null));

		StringBuilder myEventsGroups = new StringBuilder();
		myEventsGroups.append(Row.parseLong(Principal.TYPE_SEMINAR_ADMINS, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_WEBINAR_PRO_PACK_USERS, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_WEBINAR_HOST, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_WEBINAR_HOST, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_HOST_UPGRADE_500, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_HOST_UPGRADE_1000, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_HOST_UPGRADE_1500, null));

		// on sku23 rollback, check these groups as well
		if (ctx.isSku23MigrationRollback()) {
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_EVENT_ADMINS, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_25, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_100, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_500, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000, null));
		}

		PrincipalDAL.deleteShortcut(ctx, principalId, myEventsType.toString(),
				myEventsGroups.toString());
	}

	public static void createUserFolder(Context ctx, Row group, Row user, List<Row> update, Set<String> updateType) throws Exception {
		createUserFolder(ctx, group, user, update, updateType, new ArrayList<ActionRequest>());
	}

	/**
	 * Creates the personal folder shortcuts that membership in this group grants. Group types not
	 * named in the first test do nothing. The type must be non-null, or equals throws.
	 */
	public static void createUserFolder(Context ctx, Row group, Row user, List<Row> update, Set<String> updateType, List<ActionRequest> actionRequest) throws Exception {
		String type = group.getString(Principal.TYPE);
		if (type.equals(Principal.TYPE_AUTHORS) ||
				type.equals(Principal.TYPE_COURSE_ADMINS) ||
				type.equals(Principal.TYPE_LIVE_ADMINS) ||
				type.equals(Principal.TYPE_EVENT_ADMINS) ||
				type.equals(Principal.TYPE_NAMED_VC_ADMINS) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25) ||
				type.equals(Principal.TYPE_SEMINAR_ADMINS) ||
				PrincipalManager.isNamedLicenseHostGroup(type) ||
				PrincipalManager.isNamedHostUpgradeGroup(type) ||
				type.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS) ||
				type.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS) ||
				type.equals(Principal.TYPE_CONCURRENT_HOSTS)) {
			// A member that has children is itself a group, so the folders go to each of its user
			// members instead.
			if (user.getBoolean(Principal.HAS_CHILDREN)) {
				if (!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) &&
						!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) &&
						!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) &&
						!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25) &&
						!type.equals(Principal.TYPE_NAMED_VC_ADMINS)) {

					Rows rs = PrincipalDAL.getUserMembers(ctx, user.getId(Principal.ID));
					for (Iterator<Row> i = rs.iterator(); i.hasNext(); ) {
						// This uses the five-argument overload, so each member's meeting action
						// requests go into a new list, not into actionRequest.
						PrincipalManager.createUserFolder(ctx, group, new Principal(ctx, i.next()), update, updateType);
					}
				}
				else
				{
					// adding a group to a named admin group is not allowed
					throw new StatusException.Invalid.AddingGroupToNamedGroupNotAllowed();
				}

			} else {
				// The same tree is passed to every createShortcut call below, and each call sets
				// its own TYPE on it before fetching. The calls therefore run one after another
				// and cannot share the object.
				Tree tree = new Tree();
				Id accountId = group.getId(Principal.ACCOUNT_ID);
				tree.set(Tree.ACCOUNT_ID, accountId);
				// The first matching branch wins. For a named VC, live, event or named webinar
				// admin group on a sku23 account, no later branch matches, so no folders are
				// created.
				if (type.equals(Principal.TYPE_AUTHORS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
				} else if (type.equals(Principal.TYPE_COURSE_ADMINS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
				}
				// if sku23, skip folders created for named vc and live admins.
				else if (type.equals(Principal.TYPE_NAMED_VC_ADMINS) && !AccountUtils.isSku23(ctx, accountId)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if (type.equals(Principal.TYPE_LIVE_ADMINS) && !AccountUtils.isSku23(ctx, accountId)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_MEETING, update, updateType, actionRequest);
				}
				// if sku23, skip folders created for event admin group.
				else if (type.equals(Principal.TYPE_EVENT_ADMINS) && !AccountUtils.isSku23(ctx, accountId)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if ((type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
						type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
						type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
						type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) &&
						   !AccountUtils.isSku23(ctx, accountId)){
							// if sku23, skip these folders creation
							PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if (type.equals(Principal.TYPE_SEMINAR_ADMINS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
					// if sku23, Seminar Admin users also get a content folder
					if (AccountUtils.isSku23(ctx, accountId)) {
						PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					}
				} else if (PrincipalManager.isNamedLicenseHostGroup(type)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_MEETING, update, updateType, actionRequest);

					if (type.equals(Principal.TYPE_PREMIUM_TRAINING_HOST) || type.equals(Principal.TYPE_ENTERPRISE_TRAINING_HOST)) {
						PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
					}
					else if (type.equals(Principal.TYPE_PREMIUM_WEBINAR_HOST) || type.equals(Principal.TYPE_ENTERPRISE_WEBINAR_HOST)) {
						PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
					}
				} else if (PrincipalManager.isNamedHostUpgradeGroup(type)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				} else if (type.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
				}
				else if (type.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if (type.equals(Principal.TYPE_CONCURRENT_HOSTS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_MEETING, update, updateType, actionRequest);
				}
			}
		}
	}

	/**
	 * True for the six standard, premium and enterprise training and webinar host types. The type
	 * must be non-null.
	 */
	public static boolean isNamedLicenseHostGroup(String type) {
		return (type.equals(Principal.TYPE_STANDARD_TRAINING_HOST) ||
				type.equals(Principal.TYPE_STANDARD_WEBINAR_HOST) ||
				type.equals(Principal.TYPE_PREMIUM_TRAINING_HOST) ||
				type.equals(Principal.TYPE_PREMIUM_WEBINAR_HOST) ||
				type.equals(Principal.TYPE_ENTERPRISE_TRAINING_HOST) ||
				type.equals(Principal.TYPE_ENTERPRISE_WEBINAR_HOST));
	}

	/**
	 * True for the three named host upgrade types. The type must be non-null.
	 */
	public static boolean isNamedHostUpgradeGroup(String type) {
		return (type.equals(Principal.TYPE_NAMED_HOST_UPGRADE_500) ||
				type.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1000) ||
				type.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1500));
	}


	//=========== Shortcut create ==============


	public static void createShortcut(Context ctx, Id parentFolder, Id principal, String login, String shortcutType ) throws Exception {
		List<Row>updateFolders = new ArrayList<>();
		Set<String> updateFolderTypes = new HashSet<>();
		PrincipalManager.createShortcut(ctx, ctx.getAccount(), parentFolder, principal, login, shortcutType, updateFolders, updateFolderTypes);

		// update folder
		for (Iterator<Row> i=updateFolders.iterator(); i.hasNext();) {
			// Updates run only after all shortcuts exist, so a failure during creation leaves the
			// collected rows unwritten.
			ctx.update(i.next());
		}
	}

	/*
	 * @param ctx - context
	 * @param principalInfo - principal to create the shortcut for
	 * @param parentFolder - parent folder for new folder to be created
	 * @param shortcutType - shortcut type
	 */
	private static void createShortcut(Context ctx, Row principalInfo, Tree parentFolder, String shortcutType, List<Row> updateFolders, Set<String> updateFolderTypes) throws Exception {
		createShortcut(ctx, principalInfo, parentFolder, shortcutType, updateFolders, updateFolderTypes, new ArrayList<ActionRequest>());
	}

	/**
	 * Creates the user's shortcut folder under the account's folder of shortcutType, plus any
	 * template folder nested under it.
	 */
	private static void createShortcut(Context ctx, Row principalInfo, Tree parentFolder, String shortcutType, List<Row> updateFolders, Set<String> updateFolderTypes, List<ActionRequest> actionRequest) throws Exception {
		// This mutates the caller's tree, which is why createUserFolder reuses one tree across
		// calls.
		parentFolder.set(Tree.TYPE, shortcutType);

		Row parentFolderInfo;
		try {
			parentFolderInfo = ctx.fetch(parentFolder);
		} catch (StatusException.NoData e) {
			logger.error(e.getMessage(), e);
			return;
		}

		Rows shortcutList = PrincipalDAL.getUserShortcut(ctx, new Principal(principalInfo.getId(Principal.ID)), parentFolderInfo.getId(Tree.ID));
		// When the user already has a shortcut under this parent, nothing is created, so running
		// this again for the same group does not duplicate folders.
		if (shortcutList.rowCount() == 0) {
			Id account = parentFolderInfo.getId(Tree.ACCOUNT_ID);
			Id parentFolderId = parentFolderInfo.getId(Tree.ID);

			if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_CONTENT)) {
				createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID), principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_CONTENT, updateFolders, updateFolderTypes );
			} else if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_COURSE)) {
				Id trainingFld = createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID), principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_COURSES, updateFolders, updateFolderTypes );

				// create my-training-templates folder under my-courses folder
				if (trainingFld != null) {
					// The braced literal is passed in the login position, so it becomes the
					// folder's name instead of the user's login.
					createShortcut(ctx, account, trainingFld, principalInfo.getId(Principal.ID),
							"{tree-type-my-training-templates}", Tree.TYPE_MY_TRAINING_TEMPLATES, updateFolders,
							updateFolderTypes);
				}
			} else if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_MEETING)) {

				// The overload filled by this call reports through this map whether it made a new
				// folder.
				Map<String, Object> params = new HashMap<String, Object>();

				Id folderId = createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID),
						principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_MEETING, updateFolders,
						updateFolderTypes, params);

				// create my-meeting-templates folder under my-meetings folder
				if (folderId != null) {
					createShortcut(ctx, account, folderId, principalInfo.getId(Principal.ID), "{tree-type-my-meeting-templates}",
							Tree.TYPE_MY_MEETING_TEMPLATES, updateFolders, updateFolderTypes);

					// The default meeting is made only when the my-meetings folder is new, so a
					// folder that already existed never gets a second default meeting. A missing
					// key counts as not new.
					if (params.containsKey("is-folder-newly-created") && ((Boolean) params.get("is-folder-newly-created"))) {
						createDefaultMeetingForUserIfReqd(ctx, account, folderId, principalInfo, updateFolders, actionRequest);
					}
				}
			} else if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_EVENT)) {
				createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID), principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_EVENTS, updateFolders, updateFolderTypes );
			}
		}
	}

	/**
	 * Failures are swallowed and logged without the exception, so a missing default meeting never
	 * stops folder creation.
	 */
	private static void createDefaultMeetingForUserIfReqd(Context ctx, Id accountId, Id folderId, Row principalInfo,
			List<Row> updateFolders, List<ActionRequest> actionRequest) {
		String meetingUrl = "";

		try {
			// fetching meeting URL to be used to create default meeting under my-meetings for a user
			meetingUrl = getMeetingUrlForDefaultMeeting(ctx, accountId, principalInfo.getString(Principal.LOGIN));

			createDefaultMeetingForUser(ctx, accountId, folderId, principalInfo, meetingUrl, updateFolders, actionRequest);
		} catch (Exception e2) {
			logger.warn("PrincipalManager: Unable to create default meeting");
		}
	}

    private static String getMeetingUrlForDefaultMeeting(Context ctx, Id accountId, String login) {
        // First part of the login before the '@' symbol
        String username = StringUtils.substringBefore(login, "@");

        // Make sure the string only has alphanumeric characters
        String urlPrefix = username.replaceAll("[^A-Za-z0-9]", "");

        TreeSet<Integer> existingIntSuffixes = new TreeSet<>();
        boolean baseUrlExists = false;

        try {
            Rows rows = ScoDAL.getScosByAccountAndURLPrefix(ctx, accountId, "/" + urlPrefix);

            for (Iterator<Row> iter = rows.iterator(); iter.hasNext(); ) {
                Row row = iter.next();
                String url = row.getString(Sco.URL);
                // Removes the prefix and every slash, leaving only the trailing text. Example:
                // "/jdoe2/" gives "2" and "/jdoe/" gives "".
                String suffix = url.replaceFirst(urlPrefix, "").replaceAll("/", "");

                // Suffixes that are not plain integers are ignored and never block a number.
                if (suffix.isEmpty())
                    baseUrlExists = true;
                else {
                    try {
                        int suffixInt = Integer.parseInt(suffix);
                        existingIntSuffixes.add(suffixInt);
                    } catch (NumberFormatException e) {
                        // continue, this suffix is not an int
                    }
                }
            }
        } catch (StatusException.NoData e) {
            // No existing urls with this prefix
        } catch (Exception e) {
            logger.warn("PrincipalManager: Unable to create default meeting");
        }

        int suffix = 0;

        // The bare prefix is used while it is free, even if numbered URLs exist. Example: with
        // "/jdoe/", "/jdoe1/" and "/jdoe2/" taken, the range 1..3 yields 3 and the URL becomes
        // "/jdoe3/".
        if (baseUrlExists) {
            // Lowest positive suffix not yet in use
            suffix = IntStream.range(1, existingIntSuffixes.size() + 2)
                    .filter(i -> !existingIntSuffixes.contains(i)).findFirst()
                    .orElse(existingIntSuffixes.size() + 2);
        }

        return "/" + urlPrefix + (suffix == 0 ? "" : suffix) + "/";
    }

    /**
     * Creates a default meeting for a user
     */
    private static void createDefaultMeetingForUser(Context ctx, Id accountId, Id folderId, Row principalInfo,
                                                    String meetingUrl, List<Row> updates, List<ActionRequest> requests) {
        try {
            // All lookups that can fail (template, language, next id) run before anything is added
            // to updates or requests.
            String userFullName = principalInfo.getString(Principal.NAME);

            Id templateScoId = getTemplateForDefaultMeeting(ctx, accountId);

            String meetingName = (String) XSLTExtensions.getMessage(getLanguage(ctx, principalInfo.getId(Principal.ID)),
                    "user-default-meeting-name", true, userFullName, "", "", "");

            // One id is shared by the ACL, the meeting, its host permission and both ACL fields,
            // so they all point at the same object.
            Id id = ctx.getNextId();
            String log = String.format("Creating new default meeting for user %s", principalInfo.getId(Principal.ID).getDatabaseId());

            // ACL creation
            Acl acl = new Acl();
            acl.set(Acl.PARENT_ID, folderId);
            acl.set(Acl.ID, id);
            updates.add(acl);

            ActionRequest meetingCreateReq = new ActionRequest(new HashMap(), ctx);
            meetingCreateReq.set("action-name", "sco-update");
            // Every queued request is built with throw=false.
            meetingCreateReq.set("throw", false);
            meetingCreateReq.set("log", log);
            meetingCreateReq.set(Sco.NAME, meetingName);
            meetingCreateReq.set(Sco.TYPE, Sco.TYPE_MEETING);
            meetingCreateReq.set(Sco.FOLDER_ID, folderId);
            meetingCreateReq.set(Sco.ACCOUNT_ID, accountId);
            meetingCreateReq.set(Sco.SOURCE_ID, templateScoId);
            meetingCreateReq.set(Sco.URL, meetingUrl);
            meetingCreateReq.set(Sco.ID, id);
            requests.add(meetingCreateReq);

            ActionRequest permissionsUpdateReq = new ActionRequest(new HashMap(), ctx);
            permissionsUpdateReq.set("action-name", "permissions-update");
            permissionsUpdateReq.set("throw", false);
            permissionsUpdateReq.set("log", log);
            permissionsUpdateReq.set(AclEntry.ID, id);
            permissionsUpdateReq.set(AclEntry.PRINCIPAL_ID, principalInfo.getId(Principal.ID));
            permissionsUpdateReq.set(AclEntry.PERMISSION, AclEntry.HOST);
            requests.add(permissionsUpdateReq);

            ActionRequest webrtcAclFieldUpdateReq = new ActionRequest(new HashMap(), ctx);
            webrtcAclFieldUpdateReq.set("action-name", "acl-field-update");
            webrtcAclFieldUpdateReq.set("throw", false);
            webrtcAclFieldUpdateReq.set("log", log);
            webrtcAclFieldUpdateReq.set(AclField.ID, id);
            webrtcAclFieldUpdateReq.set(AclField.FIELD_ID, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
            webrtcAclFieldUpdateReq.set(AclField.VALUE, true);
            requests.add(webrtcAclFieldUpdateReq);

            ActionRequest standardLaunchAclFieldUpdateReq = new ActionRequest(new HashMap(), ctx);
            standardLaunchAclFieldUpdateReq.set("action-name", "acl-field-update");
            standardLaunchAclFieldUpdateReq.set("throw", false);
            standardLaunchAclFieldUpdateReq.set("log", log);
            standardLaunchAclFieldUpdateReq.set(AclField.ID, id);
            standardLaunchAclFieldUpdateReq.set(AclField.FIELD_ID, FieldName.AF_MEETING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED);
            standardLaunchAclFieldUpdateReq.set(AclField.VALUE, false);
            requests.add(standardLaunchAclFieldUpdateReq);

        } catch (Exception e) {
            logger.warn("PrincipalManager: Unable to create default meeting.");
        }
    }

    /**
     * Gets preferred language of the user, falling back to the account's
     */
    private static String getLanguage(Context ctx, Id principalId) throws Exception {
        Row preferencesRow;

        // The user's own preference comes first. If the account preference is also missing, the
        // NoData is passed to the caller.
        try {
            preferencesRow = ctx.fetch(new Preferences(principalId));
            return preferencesRow.getString(Preferences.LANG);
        } catch (StatusException.NoData e) {
            preferencesRow = ctx.fetch(new Preferences(ctx.getAccount()));
            return preferencesRow.getString(Preferences.LANG);
        }
    }

    /**
     * Gets the reference sco for creating a default meeting
     *
     * @return Reference sco id or the id of the first meeting template
     */
    private static Id getTemplateForDefaultMeeting(Context ctx, Id accountId) throws Exception {
        try {
            // A meeting at "/defaultMeetingTemplate/" in the account takes precedence over the
            // meeting-templates list.
            Row defaultMeetingTemplate = ScoDAL.getScoByAccountAndURL(ctx, String.valueOf(accountId.getDatabaseId()), "/defaultMeetingTemplate/");
            return defaultMeetingTemplate.getId(Sco.ID);
        } catch (StatusException.NoData e) {
            ActionRequest templatesReq = new ActionRequest(new HashMap(), ctx);
            // Only the first row is needed, since the loop returns on its first iteration.
            templatesReq.set("filter-rows", 1L);
            ActionResponse templatesResp = new ActionResponse();
            ctx.dispatch("meeting-templates", templatesReq, templatesResp);
            Rows templateRows = (Rows) templatesResp.getResponse("scos");
            for (Iterator iter = templateRows.iterator(); iter.hasNext(); ) {
                return ((Row) iter.next()).getId(Sco.ID);
            }
        }
        // Reached only when the template list is empty.
        throw new StatusException.NoData();
    }

    /**
     * Returns a formatted folder name including the iteration counter. If there
     * is no shortcut of the given type to a folder of that name, it returns the
     * proposed folder name.
     */
    private static String getScoFolderName(Context ctx, String folderName,
                                           Id parentFolder, String shortcutType, int iteration) throws Exception {

        // Iteration 1 keeps the plain name and later ones add a counter. Example: if "Alice"
        // already has a shortcut of this type, the next call checks "Alice (2)".
        String finalName = folderName;
        if (iteration > 1) {
            finalName += " (" + iteration + ")";
        }

        logger.debug("incrementedFolderName - name: " + folderName + " iteration: " + iteration);

        boolean shortcutExsists;
        try {
            // Check if a folder by that name already exists
            // If exists, search for an appropriate shortcut for this folder
            Row folder = ScoDAL.getScoByNameAndFolder(ctx, finalName, parentFolder);

            // If shortcut exists, increment counter and try again
            // If not, return the folder name that doesn't conflict
            shortcutExsists = ScoDAL.scoHasShortcutOfType(ctx, folder.getId(Sco.ID), shortcutType);
        } catch (StatusException.NoData e) {
            shortcutExsists = false;
            logger.info("Shortcut for folder " + folderName + " doesn't exist");
        } catch (Exception e) {
            logger.error("Error trying to get folder name: " + finalName);
            throw e;
        }

        String scoFolderName;
        if (shortcutExsists) {
            iteration++;
            scoFolderName = getScoFolderName(ctx, folderName, parentFolder,
                    shortcutType, iteration);
        } else {
            scoFolderName = finalName;
        }

        return scoFolderName;
    }

    private static Id createShortcut(Context ctx, Id account, Id parentFolder,
                                     Id principal, String name, String shortcutType, List<Row> updates,
                                     Set<String> updateTypes) throws Exception {
        return createShortcut(ctx, account, parentFolder, principal, name,
                shortcutType, updates, updateTypes, new HashMap());
    }

    private static Id createShortcut(Context ctx, Id account, Id parentFolder,
                                     Id principal, String name, String shortcutType, List<Row> updates,
                                     Set<String> updateTypes, Map<String, Object> params) throws Exception {
        if (updateTypes.contains(principal.getDatabaseId() + "-" + shortcutType)) {
            return null;
        } else {
            Sco folder = new Sco();
            folder.set(Sco.ACCOUNT_ID, account);
            folder.set(Sco.FOLDER_ID, parentFolder);
            folder.set(Sco.TYPE, Sco.TYPE_FOLDER);
            folder.set(Sco.ICON, Sco.ICON_FOLDER);

            String folderName = name;
            // Picks a name not yet used by a folder carrying this shortcut type. A same-named
            // folder found below is reused with its id; a NoData from either lookup means a new
            // folder is built instead.
            try {
                folderName = getScoFolderName(ctx, name, parentFolder,
                        shortcutType, 1);

                // Check if a folder by that name already exists
                Row userFolder = ScoDAL.getScoByNameAndFolder(ctx, folderName, parentFolder);

                folder.set(Sco.ID, userFolder.getId(Sco.ID));
            } catch (StatusException.NoData e) {
                // Tells the caller a new folder is being created, so it can tell this path from
                // reuse of an existing folder.
                params.put("is-folder-newly-created", true);

                // ACL creation
                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, parentFolder);
                acl.set(Acl.ID, ctx.getNextId());
                updates.add(acl);

                folder.set(Sco.NAME, folderName);
                folder.set(Sco.ID, acl);
            }

            // Set folder url to be the db id of the folder
            long id = folder.getId(Sco.ID).getDatabaseId();
            folder.set(Sco.URL, "/f" + id + "/");
            updates.add(folder);

            ScoShortcut shortcut = new ScoShortcut();
            shortcut.set(ScoShortcut.ACL_ID, principal);
            shortcut.set(ScoShortcut.SCO_ID, folder);
            shortcut.set(ScoShortcut.TYPE, shortcutType);
            updates.add(shortcut);

            // The principal gets manage rights on the folder and the public principal is
            // explicitly denied.
            AclEntry aclEntry = new AclEntry();
            aclEntry.set(AclEntry.PRINCIPAL_ID, principal);
            aclEntry.set(AclEntry.ID, folder.getId(Sco.ID));
            aclEntry.set(AclEntry.PERMISSION, AclEntry.MANAGE);
            updates.add(aclEntry);
            AclEntry customPermissions = new AclEntry();
            customPermissions.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
            customPermissions.set(AclEntry.ID, folder.getId(Sco.ID));
            customPermissions.set(AclEntry.PERMISSION, AclEntry.DENIED);
            updates.add(customPermissions);
            // Recorded only after every row is queued, so a call that throws part way does not
            // mark the pair as done.
            updateTypes.add(principal.getDatabaseId() + "-" + shortcutType);
            return folder.getId(Sco.ID);
        }
    }

    /**
     * Looks up the user by login and password and, if the requested account
     * status is active, binds the user to the current session and updates
     * the user's account.
     */
    private static class ActivateAccount extends ActionHandler {

        public String getName() {
            return "activate-account";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 2L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public boolean allowsSessionCreation() {
            return true;
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = PrincipalDAL.getUsersByLogin(ctx, new Principal(req), new User(req)).
                    getRow().getId(User.ID);

            // With an inactive status the user is looked up but neither the session nor the
            // account is changed.
            if (AccountUtils.isActiveAccount(req.getString(Account.STATUS))) {
                UserSession session = new UserSession();
                session.set(UserSession.ID, ctx.getSession());
                session.set(UserSession.USER_ID, user);

                ctx.update(session);

                // The account id comes from the user's principal row, not from the request.
                Row principalInfo = ctx.fetch(new Principal(user));
                Account account = new Account(req);
                account.set(Account.ID, principalInfo.getId(Principal.ACCOUNT_ID));

                // Runs after the session is bound to the user and before the permission check;
                // keep that order.
                ctx.invalidateContext();

                ctx.checkPermissions(8L, account);

                ctx.update(account);
            }
        }
    }

    public static Rows getGroupEmailInfo(Context ctx, Id group) throws Exception {
        return PrincipalDAL.getGroupEmailInfo(ctx, group);
    }

    /**
     * Checks if the current user's limited admin permissions include resetting passwords.
     */
    public static boolean hasResetPasswordPrivileges(Context ctx) throws Exception {
        // Only this one bit is tested; other limited-admin bits do not matter here.
        long limitedAdminPermissions = getLimitedAdminPermissions(ctx);
        if ((limitedAdminPermissions & 0x10000L) > 0L) {
            return true;
        } else {
            return false;
        }
    }

    public static Rows supportContacts(Context ctx, Id accountId,
                                       Id adminGroupId, Id limitedAdminGroupId, String supportContactEmail)
            throws Exception {

        boolean limitedAdminIncluded = hasResetPasswordPrivileges(ctx);

        // The admin group id passed in is always replaced by a lookup. The limited-admin id is
        // replaced only when the caller may reset passwords, and otherwise stays as passed.
        adminGroupId = getGroupByType(ctx, Principal.TYPE_ADMINS, accountId).getId(Principal.ID);

        if (limitedAdminIncluded) {
            limitedAdminGroupId = getGroupByType(ctx, Principal.TYPE_ADMINS_LIMITED, accountId).getId(Principal.ID);
        }

        return PrincipalDAL.supportContacts(ctx, accountId, adminGroupId, limitedAdminGroupId, supportContactEmail);
    }

    private static void validatePassword(Context ctx, ActionRequest req, Row rules) throws Exception {
        validatePassword(ctx, req, rules, true);
    }

    private static void validatePassword(Context ctx, ActionRequest req, Row rules, boolean checkCurrentPwd) throws Exception {

        // Passwords with this prefix are rejected before any other rule is checked.
        if (req.getString(User.PASSWORD).startsWith("#V1#")) {
            throw new StatusException.Invalid.Format(User.PASSWORD, 0);
        }

        // With no rule set, lengths 4 through 32 inclusive are accepted. The rule values must be
        // numeric or parseLong throws.
        String minLength = rules.getString(FieldName.AF_PWD_MIN_LENGTH) != null ? rules.getString(FieldName.AF_PWD_MIN_LENGTH) : "4";
        String maxLength = rules.getString(FieldName.AF_PWD_MAX_LENGTH) != null ? rules.getString(FieldName.AF_PWD_MAX_LENGTH) : "32";
        String pwd = req.getString(User.PASSWORD);
        String validationMessage;

        if (pwd.length() < Long.parseLong(minLength)) { // X too small
            logger.info("XXX - minimum length error.  Pwd must be > than " + minLength);
            throw new StatusException.Invalid.Range(User.PASSWORD, 0, minLength, maxLength);
        }
        if (pwd.length() > Long.parseLong(maxLength)) { // X too big
            logger.info("XXX - maximum length error.  Pwd must be < than " + maxLength);
            throw new StatusException.Invalid.Range(User.PASSWORD, 0, minLength, maxLength);
        }


        String pwdRequiresDigit = rules.getString(FieldName.AF_PWD_REQUIRES_DIGIT);
        if (pwdRequiresDigit != null) {
            // The digit and capital-letter rules apply only when the value is exactly "yes",
            // case-sensitive.
            if (pwdRequiresDigit.equals("yes") && !TextUtil.hasDigits(pwd)) {
                logger.info("XXX - must contain a digit.");
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_DIGIT,
                        rules.getString(FieldName.AF_PWD_REQUIRES_DIGIT));
            }
        }

        // This rule's value is the set of characters to require, so any non-null value applies it.
        if (rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR) != null) {
            if(!TextUtil.hasChar(pwd, rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR)))
            {
                logger.info("XXX - must contain a special char.");
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR,
                        rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR));
            }
        }

        String pwdRequiresCapLetter = rules.getString(FieldName.AF_PWD_REQUIRES_CAP_LETTER);
        if (pwdRequiresCapLetter != null) {
            if (pwdRequiresCapLetter.equals("yes") && !TextUtil.hasCapitalLetters(pwd)) {
                logger.info("XXX - must contain a capital letter.");
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_CAP_LETTER,
                        rules.getString(FieldName.AF_PWD_REQUIRES_CAP_LETTER));
            }
        }

        // Unlike the rule above, this one uses a fixed character set and applies only for "yes".
        if (rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS) != null) {
            if (rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS).equals("yes")) {
                if (!StringUtils.containsAny(pwd, "~!@#$%^&*()_+[]{};':\",./<>?`-")) {
                    logger.info("XXX - must contain a special character.");
                    throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS,
                            rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS));
                }
            }
        }

        // check number of password history
        String passwordNumber = rules.getString(FieldName.AF_PWD_NUMBER_TRACKED);

        Id userId = null;
        // The history check is skipped when neither a user id nor a password key is in the
        // request.
        if (passwordNumber != null) {

            if (req.contains(User.ID))
                userId = req.getId(User.ID);
            else if (req.contains(User.PASSWORD_KEY)) {
                Row user = PrincipalDAL.getUsersByPasswordKeyNoAccountId(ctx, req.getString(User.PASSWORD_KEY)).getRow();
                userId = user.getId(User.ID);
            }

            if(userId != null)
            {
                // The current password counts as one of the tracked ones, so only N-1 history rows
                // are read. Example: tracking 5 reads 4 history entries plus the current password.
                Rows pwdHistories = PrincipalDAL.getPasswordHistoryEntries(ctx, userId, Long.parseLong(passwordNumber) - 1);

                // first check that the new password is not the current password,
                // then that it is none of the tracked history entries
                User currentUser = new User(userId);
                currentUser.set(User.PASSWORD, pwd);

                Principal principal = new Principal(userId);
                Row principalInfo = ctx.fetch(principal);
                principal.set(Principal.ACCOUNT_ID, principalInfo.getId(Principal.ACCOUNT_ID));
                principal.set(Principal.LOGIN, principalInfo.getString(Principal.LOGIN));

                // Callers pass false to skip the match against the current password; the history
                // rows are still checked.
                if(checkCurrentPwd)
                {
                    if (PrincipalDAL.getUsersByLogin(ctx, principal, currentUser).rowCount() > 0) {
                        throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_NUMBER_TRACKED,
                                rules.getString(FieldName.AF_PWD_NUMBER_TRACKED));
                    }
                }

                for (Iterator<Row> pwdIter = pwdHistories.iterator(); pwdIter.hasNext(); ) {
                    Row pwdRow = pwdIter.next();
                    if (User.comparePasswords(pwdRow.getString(PasswordHistory.PASSWORD), pwd, pwdRow.getString(PasswordHistory.PASSWORD_SALT))) {
                        throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_NUMBER_TRACKED,
                                rules.getString(FieldName.AF_PWD_NUMBER_TRACKED));
                    }
                }
            }
        }

        if (ConfigProperty.passwordInEmailCheck && req.contains(Principal.LOGIN)) {
            String login = req.getString(Principal.LOGIN);
            Row loginAsEmail = null;

            try {
                Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
                AclField loginAsEmailForAccount = new AclField();
                loginAsEmailForAccount.set(AclField.ID, accountId);
                loginAsEmailForAccount.set(AclField.FIELD_ID, FieldName.AF_LOGIN_SAME_AS_EMAIL);
                loginAsEmail = ctx.fetch(loginAsEmailForAccount);
            }
            catch(StatusException.NoData noData)
            {}

            // The domain is removed when the account field is missing or set to "yes". Otherwise
            // the full login is checked.
            if (loginAsEmail == null || loginAsEmail.getString(AclField.VALUE).equalsIgnoreCase("yes")) {
                String[] loginWithoutDomain = req.getString(Principal.LOGIN).split("@",2);
                login = loginWithoutDomain[0];
            }
            // case-insensitive check for Password in login
            if (login.toLowerCase().contains(pwd.toLowerCase())) {
                logger.info("XXX - insecure password (can't be part of login)");
                validationMessage = "password-not-in-email";
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, validationMessage,
                        validationMessage);
            }
        }
    }

    private static class UpdatePrincipalType extends ActionHandler {

        public String getName() {
            return "update-principal-type";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Permissions are checked on the request principal before the input is checked.
            Principal principal = new Principal(req);
            ctx.checkPermissions(8L, principal);

            // check input
            if (!req.contains(Principal.ID))
                throw new StatusException.NoData();

            Id principalId = req.getId("principal-id");
            PrincipalDAL.updatePrincipalType(ctx, principalId, req.getString("type"));

            resp.add(getName(), principal);
        }
    }

    private static class EnablePrincipal extends ActionHandler {

        public String getName() {
            return "enable-principal";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Permissions are checked on the request principal before the input is checked.
            Principal principal = new Principal(req);
            ctx.checkPermissions(8L, principal);

            // check input
            if (!req.contains(Principal.ID))
                throw new StatusException.NoData();

            Id principalId = req.getId("principal-id");
            PrincipalDAL.enablePrincipal(ctx, principalId);

            resp.add(getName(), principal);
        }
    }

    public static Row getGroupByType(Context ctx, String type, Id account) throws Exception {
        return PrincipalDAL.getGroupByType(ctx, type, account);
    }

	
	public static Row getGroupByTypeNoThrow(Context ctx, String type,
			Id account) throws Exception {
		try {
			return PrincipalDAL.getGroupByType(ctx, type, account);
		} catch (StatusException.NoData e) {
		}
		return null;
	}

	/**
	 * Checks if a group of the given type exists in the account
	 */
	public static boolean checkGroupExistsByType(Context ctx, String type,
			Id account) throws Exception {
		try {
			PrincipalDAL.getGroupByType(ctx, type, account);
			return true;
		} catch (StatusException.NoData e) {

		}
		return false;
	}

	public static Rows getGroupsByType(Context ctx, String type, Id account)
			throws Exception {
		return PrincipalDAL.getGroupsByType(ctx, type, account);
	}

	public static long getLimitedAdminPermissions(Context ctx) throws Exception {
		Row permissions = PrincipalDAL.getLimitedAdminPermissions(ctx);
		return permissions.getLong("permissions-granted");
	}

	/**
	 * Stores the granted permission bits of the Limited Administrator role
	 * for the current account.
	 */
	public static void updateLimitedAdministratorPermissions(Context ctx,
			long granted) throws Exception {
		AccountPermission ap = new AccountPermission();
		ap.set(AccountPermission.ACCOUNT_ID, ctx.getAccount());
		ap.set(AccountPermission.PERMISSION_ID, "23");
		ap.set(AccountPermission.GRANTED, granted);
		ap.set(AccountPermission.DENIED, 0L);
		ap.set(AccountPermission.NAME, "Limited Administrator");
		ctx.update(ap);
		ctx.clearPermissionCache();
	}

	public static boolean isMemberOf(Context ctx, Id principal, Id group)
			throws Exception {
		return PrincipalDAL.isMemberOf(ctx, principal, group);
	}

	private static class SetAllPrincipalsToInternal extends ActionHandler {

		@Override
		public String getName() {
			return "set-principals-to-internal";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 1L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			new Principal(req);
			checkExternalUserModPerm(ctx, ctx.getAccount());
			PrincipalDAL.changeExternalGroupsToInternal(ctx);
			PrincipalDAL.changeExternalUsersToInternal(ctx);
		}

	}

	/**
	 * Import a guest list
	 * 
	 * @throws StatusException.Invalid.Range
	 */
	private static class GuestImport extends ActionHandler {

		@Override
		public String getName() {
			return "guest-import";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "PRINCIPAL";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {

			Id sco = req.getId(Sco.ID);
			ctx.checkPermissions(8L, sco);

			Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(sco)));
			Id account = scoInfo.getId(Account.ID);

			String permissionId = req.contains(AclEntry.PERMISSION) ? req
					.getString(AclEntry.PERMISSION) : null;
			List<Row> badData = new ArrayList<Row>();
			List<String> emails = new ArrayList<String>();

			Map<String, String> firstNames = new HashMap<String, String>();
			Map<String, String> lastNames = new HashMap<String, String>();

			final int maxErrorsReported = 10; /*
											 * limit on collected bad data
											 */

			if (req.contains("guest-emails")) {
				StringTokenizer tokens = new StringTokenizer(req
						.getString("guest-emails"), "\t,");
				while (tokens.hasMoreElements()) {
					String email = tokens.nextToken().trim();
					if (email.length() == 0)
						continue;

					if (email.length() > 60) {
						throw new StatusException.Invalid.Range(
								"login", 0, 1, 60);
					}

					if (!Mail.validateEmail(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", email));
						continue;
					}
					if (!EmailValidator.getInstance().isValid(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", email));
					} else {
						emails.add(email);
					}
				}

				if (emails.size() == 0 && badData.size() > 0) {
					resp.add("invalid-data", "row", Rows.getRows(badData));
					throw new StatusException.Invalid.Format("errorlist", 0);
				} else if (emails.size() == 0) {
					/* if all lines are empty */
					throw new StatusException.Invalid.Range("guest-emails", 0,
							1, 10000);
				}
			} else if (req.contains("guest-details")) {
				String guestDetailsArray[] = req.getString("guest-details")
						.split("\\|");

				for (int i = 0; i < guestDetailsArray.length; ++i) {
					String guestDetails = guestDetailsArray[i].trim();
					if (0 == guestDetails.length())
						continue;

					String guestDetailsToken[] = guestDetails.split(",");

					if (3 != guestDetailsToken.length) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", guestDetails));
						continue;
					}

					String firstname = guestDetailsToken[0].trim();
					String lastname = guestDetailsToken[1].trim();
					String email = guestDetailsToken[2].trim();

					if (email.length() == 0)
						continue;

					if (email.length() > 60) {
						throw new StatusException.Invalid.Range(
								"login", 0, 1, 60);
					}

					if (!Mail.validateEmail(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", guestDetails));
						continue;
					}

					if (!EmailValidator.getInstance().isValid(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", guestDetails));
					} else {
						emails.add(email);
						if (firstname.length() > 0)
							firstNames.put(email, firstname);
						if (lastname.length() > 0)
							lastNames.put(email, lastname);
					}
				}

				if (emails.size() == 0 && badData.size() > 0) {
					resp.add("invalid-data", "row", Rows.getRows(badData));
					throw new StatusException.Invalid.Format("errorlist", 0);
				} else if (emails.size() == 0) {
					/* if all lines are empty */
					throw new StatusException.Invalid.Range("guest-details", 0,
							1, 10000);
				}
			} else if (!req.contains("tempfile")) {
				throw new StatusException.Invalid.Missing("guest-names-emails",
						0);
			} else {
				File csvFile = new File(req.getString("tempfile"));
				byte[] bom = new byte[4];

				FileInputStream fis = new FileInputStream(csvFile);
				try {
					fis.read(bom);
				} finally {
					fis.close();
				}

				/* detect a UTF-16LE or UTF-8 byte order mark */
				boolean bomSkip = false;
				String charset = null;
				if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
					charset = "UTF-16LE";
					bomSkip = true;
				} else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
						&& bom[2] == (byte) 0xBF) {
					charset = "UTF-8";
					bomSkip = true;
				} else if (req.contains("encoding")) {
					charset = req.getString("encoding");
				}

				LineNumberReader reader = new LineNumberReader(
						(charset == null) ? new InputStreamReader(
								new FileInputStream(csvFile))
								: new InputStreamReader(
										new FileInputStream(csvFile), charset));
				try {
				String line;
				boolean firstLine = true;
				while ((line = reader.readLine()) != null) {

					/* remove BOM from first line */
					if (firstLine && bomSkip) {
						char[] bomLine = line.toCharArray();
						line = new String(bomLine, 1, bomLine.length - 1);
					}
					firstLine = false;

					List<String> tokens = null;

					try {
						tokens = TextUtil.csvParse(line);
					} catch (Exception ex) {
						logger.info("Exception thrown", ex);
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
						continue;
					}
					Iterator<String> iter = tokens.iterator();

					if (!iter.hasNext())
						continue;

					String firstName = iter.next();
					if (!iter.hasNext()) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
						continue;
					}

					String lastName = iter.next();
					if (!iter.hasNext()) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
						continue;
					}

					String email = iter.next();
					if (iter.hasNext() || !Mail.validateEmail(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
					} else if (!EmailValidator.getInstance().isValid(email)) {
						if (badData.size() < maxErrorsReported)
							badData.add(Row.emptyRow().set("data", line));
					} else {
						emails.add(email);
						firstNames.put(email, firstName);
						lastNames.put(email, lastName);
					}
				}
				} finally {
					reader.close();
				}
				if (emails.size() == 0 && badData.size() > 0) {
					resp.add("invalid-data", "row", Rows.getRows(badData));
					throw new StatusException.Invalid.Format("errorlist", 0);
				} else if (emails.size() == 0) {
					/* if all lines are empty */
					throw new StatusException.Invalid.Range(
							"guest-names-emails", 0, 1, 10000);
				}
			}
			Rows existingGuests = PrincipalDAL.getExistingUsers(ctx, account, emails);
			Set duplicateEmails = new HashSet();

			if (permissionId != null) {
				for (Iterator<Row> iter = existingGuests.iterator(); iter
						.hasNext();) {
					Row row = iter.next();
					duplicateEmails.add(row.getString(Principal.LOGIN));
					AclEntry entry = new AclEntry(sco, row
							.getId(Principal.ID));
					entry.set(AclEntry.PERMISSION, permissionId);
					try {
						ctx.fetch(entry);
					} catch (StatusException.NoData ex) {
						ctx.update(entry);
					}
				}
			}

			String type = getUserTypeByPolicy(EventManager
					.getEventNewRegistrantsPolicy(ctx, scoInfo));

			for (Iterator<String> iter = emails.iterator(); iter.hasNext();) {
				String email = iter.next();
				if (duplicateEmails.contains(email))
					continue;

				Acl acl = new Acl();
				acl.set(Acl.PARENT_ID, account);
				ctx.update(acl);

				ActionRequest guestRequest = new ActionRequest(
						new HashMap(), ctx);

				guestRequest.set(Principal.ID, acl.getId(Acl.ID));
				guestRequest.set(FieldName.AF_FIRST_NAME, (firstNames
						.containsKey(email)) ? firstNames.get(email) : " ");
				guestRequest.set(FieldName.AF_LAST_NAME, (lastNames
						.containsKey(email)) ? lastNames.get(email) : " ");
				guestRequest.set(Principal.LOGIN, email);
				guestRequest.set(FieldName.AF_EMAIL, email);
				guestRequest.set(Principal.TYPE, type);
				guestRequest.set(Principal.ACCOUNT_ID, account);
				guestRequest.set(Principal.HAS_CHILDREN, false);

				try {
					updatePrincipal(ctx, guestRequest, resp, account);
				} catch (StatusException.Invalid.Duplicate ex) {
					continue;
				}

				User user = new User();
				user.set(User.ID, acl.getId(Acl.ID));
				user.setNull(User.PASSWORD);
				ctx.update(user);

				/*
				 * Since first and last names are not provided with this import,
				 * we set it as name in principal table
				 */
				if (!firstNames.containsKey(email)
						&& !lastNames.containsKey(email)) {
					Principal principal = new Principal(acl.getId(Acl.ID));
					principal.set(Principal.NAME, email);
					ctx.update(principal);

					if (type.equals(Principal.TYPE_USER))
						PrincipalDAL.updatePrincipalType(ctx, principal.getId(Principal.ID),
								Principal.TYPE_USER);
				}

				if (permissionId != null) {
					AclEntry entry = new AclEntry(sco, acl.getId(Acl.ID));
					entry.set(AclEntry.PERMISSION, permissionId);
					ctx.update(entry);
				}
			}

			if (badData.size() > 0) {
				resp.add("invalid-data", "row", Rows.getRows(badData));
				throw new StatusException.Invalid.Format("errorlist", 0);
			}
		}
	}
	
	private static class PrimaryPrincipalId extends ActionHandler {

        public String getName() {
            return "primary-principal-id";
        }

        public int getUpdate() {
            return 1;
        }


        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.checkPermissions(134217728L, ctx.getUser());
            String principalName = req.getString("name");

            Id principalId = PrincipalDAL.getPrimaryPrincipalId(ctx, principalName);
            Row row = Row.emptyRow();
            row.set("principal-id", principalId);
            resp.add("primary-principal-id", row);
        }
    }
	



	
	private static class CSVImport extends ActionHandler {

		private static final String TELEPHONY_FIELD_PREFIX = "telephony-field-";

		public String getName() {
			return "csv-import";
		}

		public int getUpdate() {
			return 2;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "PRINCIPAL";
		}

    @Override
    @SuppressWarnings("unchecked")
    public void execute(final Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      if (!ctx.isLoggedIn()) {
        logger.error("csv-import can only be called with a valid login session");
        throw new StatusException.NoAccess.NoLogin();
      }
      if (ctx.isLimitedAdmin()) {
        ctx.checkPermissions(274877906944L, ctx.getAccount());
      }
      List<Row> badData = new ArrayList<Row>();
      boolean usersAlreadyExist = false;
      int maxErrorsReported = 10;

      if (!req.contains("tempfile") || !req.contains("import-task")) {
        throw new StatusException.Invalid.Missing("file", 0);
      }

      String importTask = req.getString("import-task");

      // we are enrolling users so check if there is sufficient quota else notify accordingly
      if (importTask.equals("enroll-existing-users-to-training")) {
        String aclId = req.getString(Acl.ID);
        Sco sco = new Sco();
        sco.set(Sco.ID, aclId);
        Row scoInfo = ctx.fetch(sco);
        boolean isFeatureDisabledWithNewSKU= ctx.isSku23() && !AccountUtils.isConcurrentLearner(ctx,ctx.getAccount());
        try {
          Row aclQuota = ACLDAL.getQuota(ctx, ctx.getAccount(), AclQuota.TYPE_TRAINING_USER);
          if (isFeatureDisabledWithNewSKU || aclQuota.getLong(AclQuota.LIMIT) == 0) {
            if (scoInfo.getString("icon").equals("course")) {
              throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
            } else if (scoInfo.getString("icon").equals("curriculum")) {
              resp.add("quota-limit-infos", Row.emptyRow().set("concurrent-learners-quota", true));
            }
          }
        } catch (StatusException.NoData d) {
          // record is not available meaning there is no quota set on this account for 'concurrent-learner'
        }
      }

      String filename = req.getString("tempfile");
      if (!ConfigProperty.inContentPath(filename)) {
        logger.warn("csv-import called with invalid filename=" + filename);
        throw new StatusException.Invalid.IllegalValue("filename", 0);
      }
      File csvFile = new File(filename);

      // try to figure out charset from BOM marks in the file
      byte[] bom = new byte[4];
      FileInputStream fis = new FileInputStream(csvFile);
      fis.read(bom);
      String charset = null;
      boolean bomSkip = false;
      if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
        // UTF-16LE BOM
        charset = "UTF-16LE";
        bomSkip = true;
      } else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
        // UTF8 BOM
        charset = "UTF-8";
        bomSkip = true;
      } else if (req.contains("encoding")) {
        // didn't find BOM, but encoding passed in in parameter
        charset = req.getString("encoding");
      }

      LineNumberReader reader = new LineNumberReader(
              charset == null ? new InputStreamReader(new FileInputStream(csvFile), "UTF-8") : new InputStreamReader(new FileInputStream(csvFile), charset));

      // get heading info
      String line = reader.readLine();
      if (bomSkip) {
        // break off BOM  
        char[] bomLine = line.toCharArray();
        line = new String(bomLine, 1, (bomLine.length - 1));
      }
      List<String> fieldNames = null;
      try {
        fieldNames = TextUtil.csvParse(line);
      } catch (Exception e) {
        logger.info("Exception thrown", e);
        throw new StatusException.Invalid.Format("fileformat", 0);
      }
      if (importTask.startsWith("import-users")) {
        // import-users or import-users-add-to-group
        if (!fieldNames.contains(FieldName.AF_FIRST_NAME) || !fieldNames.contains(FieldName.AF_LAST_NAME) || !fieldNames.contains(Principal.LOGIN) || !fieldNames.contains(FieldName.AF_EMAIL)
                || !fieldNames.contains(User.PASSWORD)) {
          throw new StatusException.Invalid.Format("csv-headings", 0);
        }
      } else if (importTask.equals("import-groups")) {
        if (!fieldNames.contains(Principal.NAME) || !fieldNames.contains(Principal.DESCRIPTION)) {
          throw new StatusException.Invalid.Format("csv-headings-group", 0);
        }
      } else if (importTask.equals("add-existing-users-to-group") || importTask.equals("enroll-existing-users-to-training")) {
        if (!fieldNames.contains(Principal.LOGIN)) {
          throw new StatusException.Invalid.Format("csv-headings-existing-users", 0);
        }
      } else if (importTask.equals("import-training-groups")) {
        if ((!fieldNames.contains(Principal.LOGIN)) || (!fieldNames.contains(Principal.NAME))) {
          throw new StatusException.Invalid.Format("csv-headings-training-groups", 0);
        }
      }
      if (!importTask.equals("import-training-groups")) {
        if (importTask.startsWith("import-users") && ctx.isTrainingManager()) {
          if (ctx.isLimitedAdmin()) {
            ctx.checkPermissions(274877906944L, ctx.getAccount());
          } else {
            throw new StatusException.NoAccess.Denied();
          }
        }
        // in case of update training permissions, let's cache users having permissions.
        Map<MeetingUserKey, MeetingUserInfo> cache = null;
        if (importTask.equals("enroll-existing-users-to-training")) {
          cache = new HashMap<MeetingUserKey, MeetingUserInfo>();
          cachePermissions(ctx, cache, req.getLong(Acl.ID));
        }

        // reading stops at the end of the file or at the first blank line
        while ((line = reader.readLine()) != null && line.trim().length() > 0) {

          boolean foundError = false;
          List<String> tokens = null;
          try {
            // tokenize string
            tokens = TextUtil.csvParse(line);
          } catch (Exception e) {
            logger.info("Exception thrown", e);
            badData.add(Row.emptyRow().set("data", line));
            if (badData.size() >= maxErrorsReported) {
              break;
            } else {
              continue;
            }
          }

          if (tokens.size() != fieldNames.size()) {
            // number of fields doesn't match number of headers
            badData.add(Row.emptyRow().set("data", line));
            if (badData.size() >= maxErrorsReported) {
              break;
            } else {
              continue;
            }
          } else {

            Map<String, String> customFields = new HashMap<String, String>();
            Map<String, String[]> updateParams = new HashMap<String, String[]>();
            String principalId = null;
            String password = null;
            boolean createTelephonyProfile = false;
            boolean telephonyFieldInputError = false;
            Map<String, String[]> telephonyProfileParameters = new HashMap<String, String[]>();
            List<String> telephonyProfileFields = new ArrayList<String>();
            List<String> telephonyProfileValues = new ArrayList<String>();

            Iterator<String> fieldNameIter = fieldNames.iterator();
            Iterator<String> tokenIter = tokens.iterator();
            while (fieldNameIter.hasNext()) {
              String nextField = fieldNameIter.next();
              String nextToken = tokenIter.next();
              if (nextField.equals(FieldName.AF_FIRST_NAME) || nextField.equals(FieldName.AF_LAST_NAME) || nextField.equals(Principal.LOGIN) || nextField.equals(FieldName.AF_EMAIL)
                      || nextField.equals(User.PASSWORD) || nextField.equals(Principal.NAME) || nextField.equals(Principal.DESCRIPTION)) {
                updateParams.put(nextField, new String[] {nextToken});
              } else if (isTelephonyProfileField(nextField)) {
                // treat the field as part of telephony profile and create it later
                createTelephonyProfile = true;
                if (nextField.toLowerCase().startsWith("telephony-field-")) {
                  // the value holds a field-id=value pair
                  String[] teleFieldValue = nextToken.split("=");
                  if (teleFieldValue.length == 2) {
                    telephonyProfileFields.add(teleFieldValue[0].trim());
                    telephonyProfileValues.add(teleFieldValue[1].trim());
                  } else {
                    logger.info("Error: CVS-IMPORT: Invalid telephony-field value: " + nextToken + " Only one = delimeter is expected in the value. " + "\nLine:" + line);
                    telephonyFieldInputError = true;
                    break;
                  }
                } else {
                  telephonyProfileParameters.put(nextField, new String[] {nextToken});
                }
              } else if (nextField.equals(Principal.ID)) {
                // a principal-id column gives the principal directly
                principalId = nextToken;
              } else {
                customFields.put(nextField, nextToken);
              }
              if (nextField.equals(User.PASSWORD)) {
                // remember password, it is sent again as password-verify
                password = nextToken;
              }
            }
            if (telephonyFieldInputError) {
              // error found in the telephony attribute parsing
              badData.add(Row.emptyRow().set("data", line));
              if (badData.size() >= maxErrorsReported) {
                break;
              }

              // skipping the next steps
              continue;
            }

            if (importTask.startsWith("import-users")) {
              updateParams.put("has-children", new String[] {"false"});
              updateParams.put(Principal.TYPE, new String[] {Principal.TYPE_USER});
            } else if (!importTask.equals("add-existing-users-to-group") && !importTask.equals("enroll-existing-users-to-training")) {
              updateParams.put("has-children", new String[] {"true"});
              updateParams.put(Principal.TYPE, new String[] {Principal.TYPE_GROUP});
            }
            updateParams.put("password-verify", new String[] {password});
            ActionRequest actionReq = new ActionRequest(updateParams, ctx);

            // existing users are only looked up; new users get their password validated before they are created
            if (importTask.equals("add-existing-users-to-group") || importTask.equals("enroll-existing-users-to-training")) {
              try {
                principalId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), actionReq.getString(Principal.LOGIN));
              } catch (Exception e) {
                logger.info("Exception thrown", e);
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }

              // we are still in loop so if this enroll then let's check cache for duplicate entry
              if (importTask.equals("enroll-existing-users-to-training") && cache != null && isPermissionCached(cache, Long.parseLong(principalId), req.getLong(Acl.ID))) {
                logger.info("Principal with " + principalId + " is already enrolled.");
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }
            } else {
              // some logic is not required based on import-task
              try {
                if (importTask.equals("import-groups")) {
                  String groupId = null;
                  boolean existingGroup = false;
                  // check if group exists at this account
                  try {
                    groupId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), actionReq.getString(Principal.NAME));
                    existingGroup = true;
                  } catch (Exception e) {
                    // otherwise check the primary groups of the account
                    Set<String> primaryGroups = PrincipalDAL.getPrimaryGroupsByPrincipalAccount(ctx, ctx.getUser());
                    for (String id : primaryGroups) {
                      Row pInfo = ctx.fetch(new Principal(Row.emptyRow().set("principal-id", id)));
                      Principal p = new Principal(ctx, pInfo);
                      String ln = p.getString("login");
                      String group = actionReq.getString(Principal.NAME);
                      if (group.equals(ln)) {
                        existingGroup = true;
                        break;
                      }
                      // we try to translate getMessage returns in case it's a group like {admins}
                      if ((ln != null) && (ln.contains("{")) && (ln.contains("}"))) {
                        try {
                          String xlateName = (String) XSLTExtensions.getMessage(ctx.getLanguage(), ln.substring(1, ln.length() - 1), true);
                          if (group.equals(xlateName)) {
                            existingGroup = true;
                          }
                        } catch (Exception xe) {
                          logger.info("Import: Couldn't translate group name " + group);
                        }
                      }
                    }
                  }
                  if (existingGroup) {
                    badData.add(Row.emptyRow().set("data", line));
                    continue;
                  }
                } else {
                  Row rules = PrincipalDAL.getPasswordRules(ctx, ctx.getAccount());
                  validatePassword(ctx, actionReq, rules);
                }

                // optional flags passed on to principal-update
                ActionResponse principalUpdateResp = new ActionResponse();
                if (req.contains("force-expire-password") && req.getBoolean("force-expire-password")) {
                  GregorianCalendar gc = new GregorianCalendar();
                  gc.setTime(ctx.getDate());
                  actionReq.set("password-expires", gc.getTime());
                }
                if (req.contains("training") && req.getBoolean("training")) {
                  actionReq.set("training", true);
                }
                if (req.contains("send-email") && req.getBoolean("send-email")) {
                  actionReq.set("send-email", true);
                }

                ctx.dispatch("principal-update", actionReq, principalUpdateResp);
                principalId = ((Row) principalUpdateResp.getResponse("principal")).getString("principal-id");
              } catch (StatusException.Invalid.Duplicate d) {
                logger.info(d);
                // remember that users already exist and report it
                // after the whole file has been processed
                usersAlreadyExist = true;
                // User was already on system, we want to update it with fields we have imported
                principalId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), actionReq.getString(Principal.LOGIN));
              } catch (Exception e) {
                logger.info("Exception thrown", e);
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }
            }

            // If the user has the telephony profile fields, we will add the telephony profile.
            if (createTelephonyProfile) {
              telephonyProfileParameters.put(TeleUserProfile.PRINCIPAL_ID, new String[] {principalId});
              telephonyProfileParameters.put(AclField.FIELD_ID, telephonyProfileFields.toArray(new String[telephonyProfileFields.size()]));
              telephonyProfileParameters.put(AclField.VALUE, telephonyProfileValues.toArray(new String[telephonyProfileFields.size()]));
              try {
                createTelephonyProfileForUser(telephonyProfileParameters, ctx);
              } catch (Exception e) {
                logger.info("Exception thrown", e);
                badData.add(Row.emptyRow().set("data", line));
                if (badData.size() >= maxErrorsReported) {
                  break;
                } else {
                  continue;
                }
              }
            }

            // Add principal to a group.
            if (importTask.equals("import-users-add-to-group") || importTask.equals("add-existing-users-to-group")) {
              String groupId = null;
              if (importTask.equals("add-existing-users-to-group")) {
                groupId = req.getString("existing-user-group-id");
              } else {
                groupId = req.getString("new-user-group-id");
              }
              foundError = foundError || !addToGroup(ctx, principalId, groupId);
            } else if (importTask.equals("enroll-existing-users-to-training")) {
              String aclId = req.getString(Acl.ID);
              boolean sendNotifications = req.contains("send-email") && req.getBoolean("send-email");
              foundError = foundError || !updatePermissions(ctx, principalId, aclId, "view", sendNotifications);
            }

            if (customFields.size() > 0) {
              // some custom field values specified
              Iterator<String> fieldsIter = customFields.keySet().iterator();
              while (fieldsIter.hasNext()) {
                String fieldId = fieldsIter.next();
                ActionRequest fieldReq = new ActionRequest(new HashMap(), ctx);
                fieldReq.set(AclField.FIELD_ID, fieldId);
                fieldReq.set(AclField.ID, principalId);
                fieldReq.set(AclField.VALUE, customFields.get(fieldId));
                ActionResponse fieldUpdateResp = new ActionResponse();
                try {
                  if ("cost-center".equals(fieldId)) {
                    logger.info("Getting cost center " + customFields.get(fieldId));
                    // try first to match the existing multi field with the appropriate field id
                    // value pair. if found execute acl-field-update
                    // if not execute acl-multi-field-update and forward its acl-multi-field-id to
                    // task acl-field-update
                    try {
                      ActionResponse costCenterListResp = new ActionResponse();
                      ActionRequest costCenterListReq = new ActionRequest(new HashMap(), ctx);
                      costCenterListReq.set("filter-acl-id", ctx.getAccount());
                      costCenterListReq.set("filter-field-id", "cost-center");
                      costCenterListReq.set("filter-value", customFields.get(fieldId));
                      ctx.dispatch("acl-multi-field-list", costCenterListReq, costCenterListResp);
                      Map info = costCenterListResp.getResultMap();
                      String cc = null; // acl-multi-field id
                      if (info.size() == 1 && ((Object[]) info.get("acl-multi-field-list")).length != 0 && ((Object[]) info.get("acl-multi-field-list"))[0] != null) {
                        cc = (String) ((Map) ((Object[]) info.get("acl-multi-field-list"))[0]).get("df-id"); // reference
                                                                                                             // the
                                                                                                             // acl-multi-field-id
                                                                                                             // returned
                      } else {
                        ActionRequest costCenterUpdateReq = new ActionRequest(new HashMap(), ctx);
                        ActionResponse costCenterUpdateResp = new ActionResponse();
                        costCenterUpdateReq.set(AclMultiField.FIELD_ID, "cost-center");
                        costCenterUpdateReq.set(AclMultiField.VALUE, customFields.get(fieldId));
                        ctx.dispatch("acl-multi-field-update", costCenterUpdateReq, costCenterUpdateResp);
                        cc = (String) ((Map) costCenterUpdateResp.getResultMap().get("acl-multi-field")).get(AclMultiField.ID);
                      }
                      fieldReq.set(AclField.VALUE, cc);
                    } catch (Exception e) {
                      logger.error("Could not find the cost center", e);
                      badData.add(Row.emptyRow().set("data", line));
                      continue;
                    }
                  } else if ("x-manager".equals(fieldId)) {
                    ActionResponse mgrResp = new ActionResponse();
                    ActionRequest mgrReq = new ActionRequest(new HashMap(), ctx);
                    mgrReq.set("principal-id", principalId);
                    String mgrId = PrincipalDAL.getPrincipalIDByLogin(ctx, String.valueOf(ctx.getAccount().getDatabaseId()), customFields.get(fieldId));
                    mgrReq.set("manager-id", mgrId);
                    ctx.dispatch("user-manager-update", mgrReq, mgrResp);
                    fieldReq.set(AclField.VALUE, mgrId);
                  }
                  ctx.dispatch("acl-field-update", fieldReq, fieldUpdateResp);
                } catch (StatusException e) {
                  // couldnt set custom field
                  logger.info(e);
                  logger.info("CSV IMPORT Cannot set field " + fieldId + " for principal " + fieldReq.getString(AclField.ID));
                  foundError = true;
                }
              }
            }
            if (foundError) {
              badData.add(Row.emptyRow().set("data", line));
              if (badData.size() >= maxErrorsReported) {
                break;
              }
            }

          } // end if tokens match headers
        } // end while loop
      } else {
        importTrainingGroups(ctx, resp, reader, badData, maxErrorsReported, fieldNames, (req.contains("create-new-training-groups")) ? req.getBoolean("create-new-training-groups") : false);
      }

      if (badData.size() == maxErrorsReported) {
        resp.add("invalid-data", "row", Rows.getRows(badData));
        throw new StatusException.Invalid.Format("maxerrorsinfile", 0);
      }

      if (badData.size() > 0) {
        resp.add("invalid-data", "row", Rows.getRows(badData));
        throw new StatusException.Invalid.Format("errorsinfile", 0);
      }

      // no bad rows, but report users that already existed
      if (usersAlreadyExist) {
        throw new StatusException.Invalid.Format("duplicate", 0);
      }

    }

    /**
     * Creates a telephony profile for an imported user. When no provider-id is given,
     * it is looked up from adaptor-id and provider-name.
     */
    private void createTelephonyProfileForUser(Map<String, String[]> telephonyProfileParameters, Context ctx) throws Exception {
      //register field based on provider-id or provider (AdaptorId and name)
      if (!telephonyProfileParameters.containsKey(TeleUserProfile.PROVIDER_ID)) {
        if (telephonyProfileParameters.containsKey(TeleProvider.ADAPTOR_ID) && telephonyProfileParameters.containsKey("provider-name")) {
          String adaptorId = telephonyProfileParameters.get(TeleProvider.ADAPTOR_ID)[0];
          String providerName = telephonyProfileParameters.get("provider-name")[0];
          String providerId = TelephonyDAL.getProviderByAdaptorIdAndName(ctx, adaptorId, providerName).getString(TeleProvider.PROVIDER_ID);
          logger.info("CSV-IMPORT: Fetched provider-id=" + providerId + " from adaptor-id=" + adaptorId + " name=" + providerName);
          // Adding the fetched provider-id to the parameters bag.
          telephonyProfileParameters.put(TeleUserProfile.PROVIDER_ID, new String[] {providerId});
        } else {
          logger.error("Error: CSV-IMPORT: Either provider-id or adaptor-id and name is missing in the entry, it is required to create a telephony profile.");
          throw new Exception("Either provider-id or adaptor-id and name is missing in the entry, it is required to create a telephony profile.");
        }
      }
      ActionRequest teleProfileUpdateReq = new ActionRequest(telephonyProfileParameters, ctx);
      ActionResponse teleProfileUpdateResp = new ActionResponse();
      ctx.dispatch("telephony-profile-update", teleProfileUpdateReq, teleProfileUpdateResp);
    }


        /**
         * Given a key name, returns true if it is a telephony profile field: the adaptor id,
         * provider id, profile name, provider name or a key beginning with 'telephony-field-'
         *
         * @param field the key
         * @return boolean if it should be handled by telephony
         */
        private boolean isTelephonyProfileField(String field) {
            // Only the 'telephony-field-' prefix is matched case-insensitively; the other four
            // keys must match exactly.
            if (field.equals(TeleProvider.ADAPTOR_ID) || field.equals(TeleUserProfile.PROVIDER_ID) || field.equals(
                    TeleUserProfile.PROFILE_NAME) || field.equals(
                    "provider-name") || field.toLowerCase().startsWith("telephony-field-")) {
                return true;
            }
            return false;
        }

	}

    private static void importTrainingGroups(Context ctx, ActionResponse resp, LineNumberReader reader, List<Row> badData, int maxErrorsReported, List<String> fieldNames, boolean create) throws Exception {
        String line = null;
        boolean foundError = false;
        boolean addedGroup = false;
        boolean userNotFound = false;
        Map<String, String[]> newGroups = new HashMap<String, String[]>();
        Map<String, String[]> existGroups = new HashMap<String, String[]>();
        List<Row> notFound = new ArrayList<Row>();
        List<Row> notFoundUsers = new ArrayList<Row>();
        Map<String, List<Row>> conflictGroups = new HashMap<String, List<Row>>();
        while ((line = reader.readLine()) != null) {
            foundError = false;

            List<String> tokens = null;
            try {
                // Blank lines are skipped and never count as bad data.
                if (line != null && line.trim().length() == 0) continue;

                tokens = TextUtil.csvParse(line);
            } catch (Exception x) {
                logger.info("Exception thrown", x);
                Row r = Row.emptyRow();
                r.set("data", line);
                r.set("line", reader.getLineNumber());
                badData.add(r);
                if (badData.size() >= maxErrorsReported) break;
                continue;
            }
            // Every line must have exactly as many tokens as fieldNames, but only the first two
            // are used: login, then group.
            if (tokens.size() != fieldNames.size()) {
                Row r = Row.emptyRow();
                r.set("data", line);
                r.set("line", reader.getLineNumber());
                badData.add(r);
                if (badData.size() >= maxErrorsReported) break;
                continue;
            }


            String login = null;
            String group = null;
            userNotFound = false;
            addedGroup = false;


            login = tokens.get(0);
            group = tokens.get(1);
            String principalId = null;
            String groupId = null;
            try {
                //Get user id

                principalId = PrincipalDAL.getPrincipalIDByLogin(ctx,String.valueOf(ctx.getAccount().getDatabaseId()),login);
            } catch (Exception x) {
                logger.info("Exception thrown", x);

                boolean alreadyListed = false;
                userNotFound = true;
                foundError = true;
                {
                    for (Iterator i = notFoundUsers.iterator(); i.hasNext(); ) {
                        Row usr = (Row) i.next();
                        if (login.equals(usr.getString("login"))) {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed) {
                        Row ur = Row.emptyRow();
                        ur.set("login", login);
                        ur.set("group", group);
                        ur.set("line", reader.getLineNumber());
                        notFoundUsers.add(ur);
                    }
                }
            }
            boolean existingGroup = false;
            try {
                //Get group id
                groupId = PrincipalDAL.getPrincipalIDByLogin(ctx,String.valueOf(ctx.getAccount().getDatabaseId()), group);
                existingGroup = true;
            } catch (Exception x) {
                logger.info("Exception thrown", x);

                // NoData falls back to matching the caller's primary groups by name. On a match
                // here groupId stays null, so isTrainingGroup below returns false and the row is
                // reported under groups-not-allowed.
                if (x instanceof StatusException.NoData) {
                    Set<String> primaryGroups = PrincipalDAL.getPrimaryGroupsByPrincipalAccount(ctx, ctx.getUser());
                    for (String id : primaryGroups) {
                        Row pInfo = ctx.fetch(new Principal(Row.emptyRow().set(Principal.ID, id)));
                        Principal p = new Principal(ctx, pInfo);
                        String ln = p.getString(Principal.NAME);
                        if (group.equals(ln)) {
                            existingGroup = true;
                            break;
                        } else if (ln != null && ln.contains("{") && ln.contains("}")) {
                            try {
                                String xlateName = (String) XSLTExtensions.getMessage(ctx.getLanguage(), ln.substring(1, ln.length() - 1), true);
                                if (group.equals(xlateName)) {
                                    existingGroup = true;
                                }

                            } catch (Exception xe) {
                                logger.info("Training group import: Couldn't translate group name " + group);
                            }
                        }
                    }
                } else {
                    // Any other lookup failure makes the whole line bad data. Once badData reaches
                    // maxErrorsReported the import stops reading.
                    Row r = Row.emptyRow();
                    r.set("data", line);
                    r.set("line", reader.getLineNumber());
                    badData.add(r);
                    if (badData.size() >= maxErrorsReported) break;
                    continue;
                }

            }

            if (existingGroup) {
                //Group exists - it must be a training group to import

                if (!isTrainingGroup(ctx, groupId)) {
                    List<Row> logins = null;


                    if (conflictGroups.containsKey(group)) {

                        logins = conflictGroups.get(group);

                    } else {
                        logins = new ArrayList<Row>();
                    }
                    Row cr = Row.emptyRow();
                    cr.set("login", login);
                    cr.set("name", group);
                    cr.set("line", reader.getLineNumber());
                    logins.add(cr);
                    conflictGroups.put(group, logins);
                    foundError = true;
                }
            } else if (!create) {
                boolean alreadyListed = false;
                for (Row gr : notFound) {
                    if (group.equals(gr.getString("name"))) {
                        alreadyListed = true;
                        break;
                    }
                }
                if (!alreadyListed) {
                    Row er = Row.emptyRow();
                    er.set("name", group);
                    er.set("login", login);
                    er.set("line", reader.getLineNumber());
                    notFound.add(er);
                }

                foundError = true;
            } else {
                //Create the group and get its id
                try {
                    // A new group is created as a training group that can hold members. A later
                    // row naming it finds it through the login lookup, and the check below keeps
                    // its tally under groups-new.
                    ActionResponse tmpResp = new ActionResponse();


                    Map<String, String[]> params = new HashMap<String, String[]>();
                    params.put(Principal.NAME, new String[]{group});
                    params.put(Principal.TYPE, new String[]{Principal.TYPE_GROUP});
                    params.put(Principal.HAS_CHILDREN, new String[]{"true"});
                    params.put("training", new String[]{"true"});
                    ActionRequest req = new ActionRequest(params, ctx);


                    updatePrincipal(ctx, req, tmpResp, ctx.getAccount());
                    groupId = ((Row)tmpResp.getResponse("principal")).getString("principal-id");
                } catch (Exception x) {
                    logger.info("Exception thrown", x);

                    Row r = Row.emptyRow();
                    r.set("data", line);
                    r.set("line", reader.getLineNumber());
                    badData.add(r);
                    if (badData.size() >= maxErrorsReported) break;
                    continue;
                }
            }

            //Add user to group
            if (!foundError) {
                // A dispatch StatusException inside addToGroup comes back as a false result rather
                // than an exception. That result is not consulted, so addedGroup is set whenever
                // the call returns.
                try {
                    addToGroup(ctx, principalId, groupId);
                    addedGroup = true;
                } catch (Exception x) {
                    logger.info("Exception thrown", x);

                    Row r = Row.emptyRow();
                    r.set("data", line);
                    r.set("line", reader.getLineNumber());
                    badData.add(r);
                    // There is no continue here, so a failed add is still tallied as an error for
                    // its group unless the cap was reached.
                    if (badData.size() >= maxErrorsReported) break;

                }
            }
            // Groups created earlier in this same import keep being counted under groups-new.
            if (existingGroup && newGroups.containsKey(group)) {
                existingGroup = false;
            }

            if (existingGroup) {

                // Tallies are stored as decimal strings {assigned, total, error}, starting from 0
                // when absent. Every row adds one to total and one to either assigned or error.
                // For example, 3 rows with 2 added and 1 failed give {"2","3","1"}.
                long count = existGroups.get(group) != null ? (existGroups.get(group)[0] == null ? 0L : Long.parseLong(existGroups.get(group)[0])) : 0;
                long error = existGroups.get(group) != null ? (existGroups.get(group)[2] == null ? 0L : Long.parseLong(existGroups.get(group)[2])) : 0;
                if (addedGroup) {
                    count++;

                } else {
                    error++;
                }

                long total = existGroups.get(group) != null ? (existGroups.get(group)[1] == null ? 0L : Long.parseLong(existGroups.get(group)[1])) : 0;
                total++;

                existGroups.put(group, new String[]{String.valueOf(count), String.valueOf(total), String.valueOf(error)});
            } else {

                long count = newGroups.get(group) != null ? (newGroups.get(group)[0] == null ? 0L : Long.parseLong(newGroups.get(group)[0])) : 0;
                long error = newGroups.get(group) != null ? (newGroups.get(group)[2] == null ? 0L : Long.parseLong(newGroups.get(group)[2])) : 0;
                if (addedGroup) {
                    count++;

                } else {
                    error++;
                }

                long total = newGroups.get(group) != null ? (newGroups.get(group)[1] == null ? 0L : Long.parseLong(newGroups.get(group)[1])) : 0;
                total++;

                newGroups.put(group, new String[]{String.valueOf(count), String.valueOf(total), String.valueOf(error)});
            }

        }

        // hasErrors becomes true only when a group has a non-zero error count and the details
        // message was translated.
        boolean hasErrors = false;
        List<Row> arr = new ArrayList<Row>();
        for (String g : newGroups.keySet()) {
            Row r = Row.emptyRow();
            r.set("name", g);
            r.set("assigned", newGroups.get(g)[0]);
            r.set("total", newGroups.get(g)[1]);
            r.set("error", newGroups.get(g)[2]);
            if (Long.parseLong(newGroups.get(g)[2]) > 0L) {
                try {
                    r.set("error-details", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "details-see-below", true));
                    hasErrors = true;
                } catch (Exception xe) {
                    logger.info("Could not translate details-see-below");
                    r.set("error-details", "");
                }
            } else {
                r.set("error-details", "");
            }
            arr.add(r);
        }
        resp.add("groups-new", "group", Rows.getRows(arr));

        arr = new ArrayList<Row>();
        for (String g : existGroups.keySet()) {
            Row r = Row.emptyRow();
            r.set("name", g);
            r.set("assigned", existGroups.get(g)[0]);
            r.set("total", existGroups.get(g)[1]);
            r.set("error", existGroups.get(g)[2]);


            if (Long.parseLong(existGroups.get(g)[2]) > 0L) {
                try {
                    r.set("error-details", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "details-see-below", true));
                    hasErrors = true;
                } catch (Exception xe) {
                    logger.info("Could not translate details-see-below");
                    r.set("error-details", "");
                }
            } else {
                r.set("error-details", "");
            }
            arr.add(r);
        }

        long countGroupsExist = 0;
        long countGroupsNotFound = 0;
        long countGroupsNotAllowed = 0;
        long countUsersNotFound = 0;

        resp.add("groups-exist", "group", Rows.getRows(arr));
        countGroupsExist = arr.size();

        resp.add("groups-not-found", "group", Rows.getRows(notFound));
        countGroupsNotFound = notFound.size();


        arr = new ArrayList<Row>();
        for (String g : conflictGroups.keySet()) {
            for (Row r : conflictGroups.get(g)) {
                arr.add(r);
            }
        }
        // This holds one row per conflicting login and line, not one per group, so the count is of
        // rows.
        resp.add("groups-not-allowed", "group", Rows.getRows(arr));
        countGroupsNotAllowed = arr.size();


        resp.add("users-not-found", "user", Rows.getRows(notFoundUsers));
        countUsersNotFound = notFoundUsers.size();

        // If nothing landed in badData but some problem was found, one marker row is added so
        // callers checking only badData see the failure. Here the loop has run to end of input, so
        // line is null and the line number is the last one read.
        if (badData.size() == 0 && (hasErrors || countGroupsNotFound > 0 || countGroupsNotAllowed > 0 || countUsersNotFound > 0)) {
            Row r = Row.emptyRow();
            r.set("data", line);
            r.set("line", reader.getLineNumber());
            badData.add(r);
        }
    }
    public static boolean addToGroup(Context ctx, String principalId, String groupId) throws Exception {
            return addToGroup(ctx, principalId, groupId,null);
    }

    /**
     * Adds a user to a group
     *
     * @param ctx         the context
     * @param principalId the user id
     * @param groupId     the group id
     * @param accountId   the account to set on the membership, or null
     * @return true if successfully added to the group, false if the membership update failed
     * @throws Exception
     */
    public static boolean addToGroup(Context ctx, String principalId, String groupId, Id accountId) throws Exception {
        // The membership is applied through the group-membership-update action rather than written
        // directly.
        Map<String, String[]> memberParams = new HashMap<String, String[]>();
        memberParams.put(GroupMember.GROUP_ID, new String[]{groupId});
        memberParams.put(Principal.ID, new String[]{principalId});
        memberParams.put("is-member", new String[]{"true"});

        // Callers that are training managers also send the training flag with the membership.
        if (ctx.isTrainingManager()) {
            memberParams.put("training", new String[]{"true"});
        }
        if (accountId != null) {
            // The account is passed as its database id in decimal form.
            memberParams.put("set-account-id", new String[]{Long.toString(accountId.getDatabaseId())});
        }
        ActionResponse groupMemUpdateResp = new ActionResponse();
        try {
            ctx.dispatch("group-membership-update", new ActionRequest(memberParams, ctx), groupMemUpdateResp);
            return true;
        } catch (StatusException e2) {
            logger.info("CSV IMPORT Cannot add principal " + principalId + " to group " + groupId);
            logger.info(e2);
            // Only StatusException is turned into false; other exceptions propagate to the caller.
            return false;
        }
    }

    /**
     * Updates the permissions for a user for a content object
     *
     * @param ctx                the context
     * @param principalId        the user id
     * @param aclId              the content object acl id
     * @param permissionType     the permission type
     * @param sendNotification   if true send them a notification
     * @return true if it works, false if the permission update failed
     * @throws Exception
     */

    private static boolean updatePermissions(Context ctx, String principalId, String aclId, String permissionType, boolean sendNotification) throws Exception {
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put(Acl.ID, new String[]{aclId});
        params.put(Principal.ID, new String[]{principalId});
        params.put(Permission.ID, new String[]{permissionType});
        ActionResponse permissionUpdateResp = new ActionResponse();
        try {
            ctx.dispatch("permissions-update", new ActionRequest(params, ctx), permissionUpdateResp);
        } catch (StatusException e) {
            logger.info("CSV IMPORT Cannot update permissions of principal " + principalId + " for object " + aclId);
            logger.info(e);
            return false;
        }

        // The same params map is reused, so the notification request also carries the acl,
        // principal and permission entries set above.
        if (sendNotification) {
            params.put(Action.ACL_ID, new String[]{aclId});
            params.put(AclField.FIELD_ID, new String[]{FieldName.AF_AD_RECIPIENT_TYPE,FieldName.AF_AD_EMAIL_TEMPLATE});
            params.put(AclField.VALUE, new String[]{"32",Action.COURSE_NOTIFICATION});
            ActionResponse notifyPrincipalsUpdateResp = new ActionResponse();
            try {
                ctx.dispatch("notify-principals-update", new ActionRequest(params, ctx), notifyPrincipalsUpdateResp);
            } catch (StatusException e) {
                logger.info("CSV IMPORT Cannot notify principal " + principalId + " for object " + aclId);
                logger.info(e);
            }
        }


        return true;

    }

    /**
     * Caches the permissions of all principals on the given acl into the given map
     *
     * @param ctx
     * @param cache
     * @param aclId
     */

    private static void cachePermissions(Context ctx, Map<MeetingUserKey, MeetingUserInfo> cache, long aclId) {
        try {
            // Cache user information for this meeting
            Map<String, String[]> params = new HashMap<String, String[]>();
            // Public and logged-in access entries, and entries with a null permission, are
            // excluded from the listing.
            params.put("filter-out-principal-id", new
                    String[]{"public-access", "logged-in-access"});
            params.put("filter-out-permission-id", new
                    String[]{"null"});
            params.put(AclEntry.ID, new String[]{String.valueOf(aclId)});
            ActionRequest ar = new ActionRequest(params, ctx);
            ActionResponse resp = new ActionResponse();

            ctx.dispatch("permissions-info", ar, resp);

            Object[] permission = (Object[]) resp.getResultMap().get("permissions");

            for (Object key : permission) {
                Map map = (Map) key;
                String perm = (String) map.get("permission-id");
                MeetingUserInfo mui = new MeetingUserInfo();

                // Each known permission id maps to one permission flag on a fresh MeetingUserInfo.
                // Unrecognised ids are not cached. A later entry for the same principal replaces
                // an earlier one.
                if ("host".equals(perm)) {
                    mui.addPermission(4194304L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("mini-host".equals(perm)) {
                    mui.addPermission(33554432L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("view".equals(perm)) {
                    mui.addPermission(4L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("denied".equals(perm)) {
                    mui.addPermission(2097152L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("pending".equals(perm)) {
                    mui.addPermission(562949953421312L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                }
            }
        } catch (Throwable t) {
            logger.error("Could not cache participants for object " + aclId + " " + t.getMessage());
        }
    }

    /**
     * checks if a user has cached permissions for meeting
     *
     * @param cache
     * @param principalId
     * @param aclId
     * @return true if the cache holds permissions of the user for aclId
     */
    private static boolean isPermissionCached(Map<MeetingUserKey, MeetingUserInfo> cache, Long principalId, Long aclId) {
        MeetingUserKey muk = null;
        MeetingUserInfo mui = null;
        boolean haveCachedUserPerms = false;

        try {
            muk = new MeetingUserKey(aclId, principalId);
            mui = cache.get(muk);

            // This is false when there is no entry, when the entry has no permissions, or when the
            // lookup throws.
            haveCachedUserPerms = mui != null && mui.hasPermissions();
        } catch (Throwable t) {
            logger.error("Could not get user permissions from cache: " + t.getMessage());

        }
        return haveCachedUserPerms;

    }

    /**
     * Is group a training group
     *
     * @param ctx
     * @param group
     * @return true if the group was created by the training managers group
     */
    private static boolean isTrainingGroup(Context ctx, String group) {
        try {
            Map<String, String[]> filter = new HashMap<String, String[]>();
            filter.put("filter-out-has-children", new String[]{"false"});
            filter.put("filter-type", new String[]{"group"});

            Row trainingManagerRow;
            // A training group is one created by the account's training-manager group. On the
            // sku23 path that creator is the training pro pack users group instead of the course
            // admins group.
            if (ctx.isSku23()) {
                trainingManagerRow = getGroupByType(ctx, Principal.TYPE_TRAINING_PRO_PACK_USERS, ctx.getAccount());
            } else {
                trainingManagerRow = getGroupByType(ctx, Principal.TYPE_COURSE_ADMINS, ctx.getAccount());
            }
            Rows groups = PrincipalDAL.getPrincipalListCreatedBy(ctx, trainingManagerRow.getId(Principal.ID), new Filter(new ActionRequest(filter, ctx)));

            // This is a linear scan of the creator's groups comparing principal ids. A null group
            // never matches.
            for (Iterator i = groups.iterator(); i.hasNext(); ) {
                String grp = ((Row) i.next()).getString("principal-id");
                if (grp.equals(group)) {
                    return true;
                }
            }
        } catch (Exception x) {
            logger.info("Exception thrown", x);

            return false;
        }

        return false;

    }

    /**
     * Returns the telephony field values of a principal for its registered telephony adaptors
     */
    private static class PrincipalTelephonyInfo extends ActionHandler {
        public String getName() {
            return "principal-telephony-info";
        }
        public int getUpdate() {
            return 1;
        }
        public long getAccess() {
            return 1L;
        }
        public String getModuleId() {
            return "PRINCIPAL";
        }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Principal principal = new Principal(req);
            // The caller needs view-level access on the principal before its telephony data is
            // read.
            ctx.checkPermissions(4L, principal);

            Row aclField = null;
            try {
                aclField = ctx.fetch(new AclField(req.getId(Principal.ID), FieldName.AF_TELEPHONY_ADAPTOR));
            } catch (StatusException.NoData data) {
                // No telephony adaptor registered for this principal
            }

            if (req.contains(FieldName.AF_TELEPHONY_ADAPTOR)) {
                String telephonyAdaptor = req.getString(FieldName.AF_TELEPHONY_ADAPTOR);

                String registeredAdaptors = aclField == null ? null : aclField.getString(AclField.VALUE);
                // Registration is tested as a substring of the stored adaptor list, not as an
                // exact entry. An unregistered adaptor is rejected as NoSuchItem.
                if (registeredAdaptors == null || registeredAdaptors.indexOf(telephonyAdaptor) == -1) {
                    throw new StatusException.Invalid.NoSuchItem(FieldName.AF_TELEPHONY_ADAPTOR, 0);
                }
                Element telephonyFields = new Element("telephony-info");
                telephonyFields.setAttribute("principal-id", req.getString(Principal.ID));

                getTelephonyFieldValues(ctx, req.getId(Principal.ID), telephonyAdaptor, telephonyFields);

                resp.add(telephonyFields);

            } else if (aclField != null) {
                Element telephonyFields = new Element("telephony-info");
                telephonyFields.setAttribute("principal-id", req.getString(Principal.ID));
                String registeredAdaptors = aclField.getString(AclField.VALUE);
                String[] adaptors = null;
                if (registeredAdaptors != null) {
                    adaptors = registeredAdaptors.split(";");
                    for (int i = 0; i < adaptors.length; i++) {
                        String telephonyAdaptor = adaptors[i];
                        Id pId = req.getId(Principal.ID);
                        getTelephonyFieldValues(ctx, pId, telephonyAdaptor, telephonyFields);
                    }
                }
                resp.add(telephonyFields);
            }
        }
    }

    /**
     * Appends one telephony-adaptor element to telephonyFields. It carries every custom field of
     * the adaptor for principal, read-only and hidden object types, each filled with the
     * principal's stored value when one exists.
     */
    private static void getTelephonyFieldValues(Context ctx, Id principalId, String telephonyAdaptor, Element telephonyFields) throws Exception {
        Row params = Row.emptyRow();

        params.set(FieldName.AF_TELEPHONY_ADAPTOR, telephonyAdaptor);
        params.set("object-type", "object-type-principal,object-type-read-only,object-type-hidden");

        ActionRequest actionReq = new ActionRequest(params, ctx);
        ActionResponse customFieldsResp = new ActionResponse();
        ctx.dispatch("telephony-custom-fields", actionReq, customFieldsResp);
        if (ActionResponse.OK != customFieldsResp.getStatus()) {
        }
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        Indenter dh = new Indenter(new XMLOutputHandler(byteArrayStream), null);
        customFieldsResp.parse(dh, true, true);
        // The serialized response is decoded with the platform default charset before it is
        // re-parsed into a JDOM tree.
        Document doc = SAXParserFactory.getSAXBuilder(false).build(new StringReader(new String(byteArrayStream.toByteArray())));
        Element element = doc.getRootElement();

        // The response must contain telephony-fields/telephony-adaptor, or getChild returns null
        // here.
        Element adaptor = element.getChild("telephony-fields").getChild("telephony-adaptor");
        List types = adaptor.getChildren("object-type");
        String adaptorId = adaptor.getAttributeValue("adaptor-id");

        Element fieldValues = new Element("telephony-adaptor");
        fieldValues.setAttribute("class-name", telephonyAdaptor);
        fieldValues.setAttribute("adaptor-id", adaptorId);

        for (int j = 0; j < types.size(); j++) {
            element = (Element) types.get(j);
            List children = element.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Element child = (Element) children.get(i);
                String fieldId = child.getAttributeValue(AclField.FIELD_ID);
                Row aclField = null;
                try {
                    // NoData means no value is stored for this principal and field. The field is
                    // then still listed, with no text content.
                    aclField = ctx.fetch(new AclField(principalId, fieldId));
                } catch (StatusException.NoData noData) {
                    // Ignore - aclField stays null, so the field is added without a value
                }
                // Clones the field so it can be attached under fieldValues. A JDOM element may
                // have only one parent, and the parsed document keeps the original.
                Element fieldValue = child.clone();
                if (aclField != null) {
                    fieldValue.addContent(aclField.getString(AclField.VALUE));
                }
                fieldValues.addContent(fieldValue);
            }
        }

        telephonyFields.addContent(fieldValues);
    }

    /**
     * Fails with NotAvailable when LDAP authentication is enabled and the current user is an
     * external user. Otherwise it completes with an empty response.
     */
    private static class LdapAuthenticationEnabled extends ActionHandler {

        public String getName() {
            return "ldap-authentication-enabled";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            LDAPConfigReader configReader = LDAPConfigReader.getConfigSettings(ctx);
            boolean isEnabled = configReader.isLDAPAuthEnabled();
            //Flag which will indicate is LDAP authentication is enabled.
            req.set("ldap-auth", isEnabled);
            //Check if current user is an LDAP user i.e type is external-user
            try {
                User user = new User(req);
                Principal principal = new Principal(user.getId(User.ID));
                Row principalInfo = ctx.fetch(principal);
                // Only users of type external-user keep the flag set, so only they end up with
                // NotAvailable. If the lookup above throws, the exception is swallowed and the
                // configured value stands.
                if(! Principal.TYPE_EXTERNAL_USER.equals(principalInfo.getString(Principal.TYPE)))
                    isEnabled = false;
            } catch (Exception e) {
            }

            if (isEnabled) {
                throw new StatusException.NoAccess.NotAvailable();
            }
        }
    }

    /**
     * Lists the principal's product notification rows, optionally narrowed to one notification.
     */
    private static class UserProductNotificationInfo extends ActionHandler {

        public String getName() {
            return "user-product-notification-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Check to see if the user has permission to view the user product notification status
            Principal principal = new Principal(req);
            ctx.checkPermissions(4L, principal);

            UserProductNotification userNotif = new UserProductNotification();
            userNotif.set(UserProductNotification.ID, principal.getId(Principal.ID));
            // Without a notification id, every notification row of the principal is returned.
            if (req.contains(UserProductNotification.NOTIFICATION_ID)) {
                Id notificationId = req.getId(UserProductNotification.NOTIFICATION_ID);
                userNotif.set(UserProductNotification.NOTIFICATION_ID, notificationId);
            }

            Rows rows = ctx.fetchRows(userNotif);
            resp.add("user-product-notifications", "user-product-notification", rows);
        }
    }

    /**
     * Sets a user's status for one product notification and returns the stored row.
     */
    private static class UserProductNotificationUpdate extends ActionHandler {

        public String getName() {
            return "user-product-notification-update";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Check to see if the user has permission to update the user product notification status
            Principal principal = new Principal(req);
            ctx.checkPermissions(65536L, principal);

            // Check required parameters
            if (!req.contains(UserProductNotification.NOTIFICATION_ID)) {
                throw new StatusException.Invalid.Missing(UserProductNotification.NOTIFICATION_ID, 4);
            }

            if (!req.contains(UserProductNotification.STATUS)) {
                throw new StatusException.Invalid.Missing(UserProductNotification.STATUS, 0);
            }

            UserProductNotification userNotif = new UserProductNotification(req);

            // Set correct version of product notification selected by user to the user notification object
            ProductNotification productNotif =
                    new ProductNotification(userNotif.getId(UserProductNotification.NOTIFICATION_ID));
            Row notifInfo = null;
            try {
                notifInfo = ctx.fetch(productNotif);
            } catch (StatusException.NoData e) {
                throw new StatusException.Invalid.NoSuchItem(ProductNotification.ID, 4);
            }
            // Copies the product notification's current version onto the user record.
            // getUserProductNotification compares these two versions, so a missing version would
            // be treated as outdated on later reads.
            userNotif.set(UserProductNotification.VERSION, notifInfo.getLong(ProductNotification.VERSION));

            //If user selects Notified then fill Date Notified
            //If user selects ACTIVE then null the Date Notified
            if (UserProductNotification.STATUS_NOTIFIED.equalsIgnoreCase(userNotif.getString(UserProductNotification.STATUS))) {
                GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                userNotif.set(UserProductNotification.DATE_NOTIFIED, calendar.getTime());
            } else if(UserProductNotification.STATUS_ACTIVE.equalsIgnoreCase(userNotif.getString(UserProductNotification.STATUS))) {
                userNotif.setNull(UserProductNotification.DATE_NOTIFIED);
            }

            // Try to update user notif
            try {
                ctx.update(userNotif);
            } catch (Exception e) {
                logger.error("update user product notification failed: " + e.getMessage());
                throw e;
            }

            // Re-fetches so the response reflects the row as stored after the update.
            Row row = ctx.fetch(userNotif);
            resp.add("user-product-notification", row);
        }
    }

    /**
     * principalId must be non-null and accountId is dereferenced directly.
     */
    public static List<UserProductNotification> getUserProductNotification(Context ctx, Id principalId, Id accountId, String notifType) throws Exception {
        if (principalId == null) throw new StatusException.Invalid.Format(Principal.ID, 4);

        List<UserProductNotification> userProductNotifList = new ArrayList<>();

        List<ProductNotification> productNotifList = AccountManager.getProductNotificationByType(ctx, accountId.getDatabaseId(), notifType);

        for (ProductNotification productNotif : productNotifList) {
            // A null entry stops the scan and returns only the notifications collected so far. Any
            // entries after it are never looked at.
            if (productNotif == null) return userProductNotifList;

            ActionRequest userProdNotifReq = new ActionRequest(new HashMap(), ctx);
            userProdNotifReq.set(UserProductNotification.ID, principalId);
            userProdNotifReq.set(UserProductNotification.NOTIFICATION_ID, productNotif.getId(ProductNotification.ID));

            ActionResponse resp = new ActionResponse();
            ctx.dispatch("user-product-notification-info", userProdNotifReq, resp);
            Map info = resp.getResultMap();

            // Uses the result only when the response map has exactly one entry and that array is
            // non-empty, and then reads only its first row.
            if (info.size() == 1 && ((Object[]) info.get("user-product-notifications")).length > 0) {
                Map productNotifMap = (Map) ((Object[]) info.get("user-product-notifications"))[0];

                UserProductNotification userNotif = null;
                if (productNotifMap!=null) {
                    userNotif = new UserProductNotification(principalId, productNotif.getId(ProductNotification.ID));
                    // The stored version comes back as a String and is parsed, so a non-numeric
                    // value throws NumberFormatException and ends the whole lookup.
                    long userVersion = Long.parseLong((String) productNotifMap.get(UserProductNotification.VERSION));
                    long accountVersion = productNotif.getLong(ProductNotification.VERSION);
                    // If the Account Version is greater than the User Version, then the status should be Active
                    if(accountVersion > userVersion){
                        userNotif.set(UserProductNotification.STATUS, UserProductNotification.STATUS_ACTIVE);
                    } else {
                        userNotif.set(UserProductNotification.STATUS, (String)productNotifMap.get(UserProductNotification.STATUS));
                    }
                }
                // When the first row is null, userNotif stays null and is still added, so callers
                // can see null entries in the returned list.
                userProductNotifList.add(userNotif);
            }
        }
        return userProductNotifList;
    }

    public static Row getContactInfo(Context ctx, Id principalId) throws Exception {
        return PrincipalDAL.getContactInfo(ctx, principalId);
    }

    /**
     * Records the current user's acceptance or rejection of the required terms version. An
     * accepting admin also marks the whole account as accepted.
     */
    private static class PrincipalTOSUpdate extends ActionHandler {

        public String getName() {
            return "principal-tos-update";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Row principalInfo = ctx.fetch(new Principal(req));
            Row accountInfo = ctx.fetch(new Account(principalInfo.getId(Principal.ACCOUNT_ID)));
            // Continues only when FeatureManager reports FEATURE_PRINCIPAL_TOS_DISABLED as
            // disabled for the principal's account. Otherwise the action returns without a
            // permission check and without writing anything.
            if(!FeatureManager.isDisabled(accountInfo.getId(Account.ID), AccountFeature.FEATURE_PRINCIPAL_TOS_DISABLED))
                return;

            // Check if permission to accept acceptable use policy
            ctx.checkPermissions(65536L, principalInfo.getId(Principal.ID));

            boolean isAccept = req.getBoolean("is-accept");
            PrincipalTOS principalTOS = new PrincipalTOS(principalInfo.getId(Principal.ID));
            Principal principal = new Principal(principalInfo.getId(Principal.ID));
            if(isAccept){
                //If the user has accepted the TOS, update the PrincipalTOS object with the accepted date, and version number
                GregorianCalendar calendar =  new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                principalTOS.set(PrincipalTOS.DATE_CREATED, calendar.getTime());
                principalTOS.set(PrincipalTOS.DATE_ACCEPTED, calendar.getTime());
                principalTOS.set(PrincipalTOS.VERSION_ACCEPTANCE, ConfigProperty.tosRequiredVersion);
                principal.set(Principal.TOS_STATUS, Principal.TOS_STATUS_ACCEPTED);

                // also update the AccountTOS object if the user is the admin
                if(ctx.isMemberOfGroup(Principal.TYPE_ADMINS, principalInfo.getId(Principal.ACCOUNT_ID)) && !Account.TOS_STATUS_ACCEPTED.equals(accountInfo.getString(Account.TOS_STATUS))){
                    AccountTOS accountTOS = new AccountTOS(principalInfo.getId(Principal.ACCOUNT_ID));
                    try {
                        // The fetch only tests whether an AccountTOS record exists. DATE_CREATED
                        // is set only when none exists, so an existing creation date is not
                        // overwritten.
                        ctx.fetch(accountTOS);
                    } catch (StatusException.NoData noData) {
                        // no existing AccountTOS record so creating a new one for first time acceptance
                        accountTOS.set(AccountTOS.DATE_CREATED, calendar.getTime());
                    }
                    accountTOS.set(AccountTOS.DATE_ACCEPTED, calendar.getTime());
                    accountTOS.set(AccountTOS.PRINCIPAL_ID, principalInfo.getId(Principal.ID));
                    accountTOS.set(AccountTOS.VERSION_ACCEPTANCE, ConfigProperty.tosRequiredVersion);
                    Account account = new Account(accountInfo.getId(Account.ID));
                    account.set(Account.TOS_STATUS, Account.TOS_STATUS_ACCEPTED);
                    ctx.update(account);
                    ctx.update(accountTOS);
                }
            } else{
                //If the user has rejected the TOS, update the PrincipalTOS object with the version number and a date-accepted in the year 3000
                GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                principalTOS.set(PrincipalTOS.DATE_CREATED, cal.getTime());
                // cal.set leaves the millisecond field from the current time, so a rejection
                // stores 3000-01-01 00:00:00 UTC plus those milliseconds as the accepted date.
                // DATE_CREATED was read above, before the calendar was moved.
                cal.set(3000, Calendar.JANUARY, 1, 0, 0, 0);
                principalTOS.set(PrincipalTOS.DATE_ACCEPTED, cal.getTime());
                principalTOS.set(PrincipalTOS.VERSION_ACCEPTANCE, ConfigProperty.tosRequiredVersion);
                principalTOS.set(PrincipalTOS.DATE_ACCEPTED, cal.getTime());
                principal.set(Principal.TOS_STATUS, Principal.TOS_STATUS_NOT_ACCEPTED);
                // Rejecting ends the current session. The principal and TOS rows below are still
                // written in both branches.
                ctx.invalidateSession();
            }
            ctx.update(principalTOS);
            ctx.update(principal);
        }
    }

    /**
     * Returns the URL a first-time user is redirected to, based on their primary group
     * memberships.
     */
    private static class FirstTimeUserURL extends ActionHandler {

        public String getName() {
            return "first-time-user-url";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            ctx.getUser();

            Row redirectURL = Row.emptyRow();
            redirectURL.set(Sco.URL, generateFirstTimeUrl(ctx));

            resp.add("url", redirectURL);
        }

        private String generateFirstTimeUrl(Context ctx) throws Exception {
            ArrayList<String> membershipList = getPrimaryGroupMembershipsForFirstTimeUserLogin(ctx);
            HashMap<String, Id> scoShortcutsMap = ScoManager.getScoShortcutsMap(ctx);
            String returnUrl = "/admin";
            // Live admin membership wins over every other group. Without it, a specific landing
            // page is chosen only when the user has exactly one primary group.
            if (membershipList.contains(Principal.TYPE_LIVE_ADMINS)) {
                // sco-id and tab-id both take the same shortcut folder id.
                returnUrl = returnUrl + "/meeting?sco-id=" + scoShortcutsMap.get(Tree.TYPE_MY_MEETING).getDatabaseId() + "&tab-id=" + scoShortcutsMap.get(Tree.TYPE_MY_MEETING).getDatabaseId();
                boolean userCreatedMeetingExists = ScoDAL.hasUserCreatedMeetings(ctx, false);
                // A personal meeting is created only when the user has none of their own, and the
                // user is then sent straight into it in edit mode.
                if (!userCreatedMeetingExists) {
                    Principal principal = new Principal(ctx.getUser());
                    Row principalInfo = ctx.fetch(principal);
                    String name = principalInfo.getString(Principal.NAME);
                    String url_path;
                    if (principalInfo.getString(Principal.LOGIN) != null)
                        url_path = principalInfo.getString(Principal.LOGIN);
                    else
                        url_path = "";
                    // Builds the meeting URL path from the login. It takes the part before the
                    // first @, then strips leading non-letters, then strips every remaining
                    // non-alphanumeric character. For example, 42_ann-lee becomes annlee. An
                    // all-digit login gives an empty path.
                    if (!url_path.isEmpty()) {
                        url_path = url_path.split("@", 2)[0];
                        //Strip non-alphabetical leading characters
                        url_path = url_path.replaceAll("^([^a-zA-Z]*)", "");
                        //Strip non-alphanumeric characters
                        url_path = url_path.replaceAll("[^\\da-zA-Z]", "");
                    }
                    Map meetingSco = ScoManager.createUserMeetingInFolder(ctx, name + "'s Meeting", url_path, scoShortcutsMap.get(Tree.TYPE_MY_MEETING), true);
                    returnUrl = (String) meetingSco.get(Sco.URL) + "?launcher=false&editMode=true";
                }
            } else if (membershipList.size() == 1) {
                if (membershipList.contains(Principal.TYPE_COURSE_ADMINS) || membershipList.contains(Principal.TYPE_NAMED_VC_ADMINS)) {
                    returnUrl = returnUrl + "/course?sco-id=" + scoShortcutsMap.get(Tree.TYPE_MY_COURSES).getDatabaseId() + "&tab-id=" + scoShortcutsMap.get(Tree.TYPE_MY_COURSES).getDatabaseId();
                } else if (membershipList.contains(Principal.TYPE_SEMINAR_ADMINS) || membershipList.contains(Principal.TYPE_NAMED_WEBINAR_ADMINS_25) || membershipList.contains(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) || membershipList.contains(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) || membershipList.contains(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) {
                    returnUrl = returnUrl + "/seminar?sco-id=" + scoShortcutsMap.get(Tree.TYPE_SEMINAR).getDatabaseId() + "&tab-id=" + scoShortcutsMap.get(Tree.TYPE_SEMINAR).getDatabaseId() + "&user-webinar-selected=false";
                } else if (membershipList.contains(Principal.TYPE_EVENT_ADMINS)) {
                    returnUrl = returnUrl + "/event/folder?sco-id=" + scoShortcutsMap.get(Tree.TYPE_MY_EVENTS).getDatabaseId() + "&tab-id=" + scoShortcutsMap.get(Tree.TYPE_MY_EVENTS).getDatabaseId();
                } else if (membershipList.contains(Principal.TYPE_AUTHORS)) {
                    returnUrl = returnUrl + "/content?sco-id=" + scoShortcutsMap.get(Tree.TYPE_MY_CONTENT).getDatabaseId() + "&tab-id=" + scoShortcutsMap.get(Tree.TYPE_MY_CONTENT).getDatabaseId();
                } else {
                    returnUrl = returnUrl + "/home";
                }
            } else {
                // Users with no primary group, or with several (none of them live admin), land on
                // the home page.
                returnUrl = returnUrl + "/home";
            }
            return returnUrl;
        }
    }

    /**
     * Collects the primary admin groups the current user belongs to. generateFirstTimeUrl checks
     * membership only with contains, so list order does not matter.
     */
    private static ArrayList<String> getPrimaryGroupMembershipsForFirstTimeUserLogin(Context ctx){
        ArrayList<String> membershipList =  new ArrayList<>();
        if(ctx.isMemberOfGroup(Principal.TYPE_LIVE_ADMINS)){
            membershipList.add(Principal.TYPE_LIVE_ADMINS);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS)){
            membershipList.add(Principal.TYPE_SEMINAR_ADMINS);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_EVENT_ADMINS)){
            membershipList.add(Principal.TYPE_EVENT_ADMINS);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_COURSE_ADMINS)){
            membershipList.add(Principal.TYPE_COURSE_ADMINS);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_NAMED_VC_ADMINS)){
            membershipList.add(Principal.TYPE_NAMED_VC_ADMINS);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)){
            membershipList.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_100);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)){
            membershipList.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_500);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)){
            membershipList.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)){
            membershipList.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_25);
        }
        if(ctx.isMemberOfGroup(Principal.TYPE_AUTHORS)){
            membershipList.add(Principal.TYPE_AUTHORS);
        }
        return membershipList;
    }

    private static class RequestOptOutStatusChange extends ActionHandler {
        public String getName() {
            return "request-opt-out-status-change";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
            throws Exception {
            
            Id accountId = req.getId(Account.ID);
            
            //check if account disable or not
            Row accountInfo = ctx.fetch(new Account(accountId));
            
            // cannot opt out from a deactivated account
            if(!accountInfo.isNull(Account.DISABLED))
            {
                // A disabled account is reported with the same no-such-item status as an account
                // id that does not resolve, so this action never proceeds on a deactivated
                // account.
                throw new StatusException.Invalid.NoSuchItem(Account.ID, 4);
            }

            // check if request came from same host
            if(ctx.getHost() != null && 
               !accountInfo.getString(Account.DOMAIN_NAME).equalsIgnoreCase(ctx.getHost()))
            {
                // The request host must equal the account's domain name, ignoring case. When the
                // context has no host, this check is skipped entirely.
                throw new StatusException.NoAccess.Denied();
            }

            String login = req.getString(Principal.LOGIN);
            
            Row principalInfo = PrincipalDAL.getPrincipalByLoginNoPass(ctx, login, accountId);

            Id principalId = principalInfo.getId(Principal.ID);
            
            // Batch sessions skip every caller check below and may change any principal's opt-out
            // request.
            if(!Context.BATCH_SESSION.equals(ctx.getSession())) {
                // A logged-in user acting on a different principal needs permission 8 on that
                // principal. A guest principal may be handled without login. Everyone else,
                // including a logged-in user acting on themselves, falls to the last branch.
                if(ctx.isLoggedIn() &&
                   (principalId.getDatabaseId() != ctx.getUser().getDatabaseId())){
                    //check permissions only, if user is logged in
                    ctx.checkPermissions(8L, principalId);
                } else if (principalInfo.getString(Principal.TYPE).equals(Principal.TYPE_GUEST)) {
                    //Allow opt-out/in for unauthenticated guest users
                    logger.info(String.format("Guest user %s, %s with id %s is opting out on account %s.",
                        principalInfo.getString(Principal.NAME), principalInfo.getString(Principal.LOGIN), principalId.getDatabaseId(),
                        accountId.getDatabaseId()));
                } else {
                    ctx.getUser();
                }
            }
            
	        boolean requestedOptOut = req.getBoolean("opt-out");
            
            // The key is generated on every call but is stored and mailed only when the requested
            // status differs from the current one.
            String optOutKey = SecureHashUtil.getRandomString(30);

	        // The key is stored and the confirmation mail is sent only on a real status change. A
	        // repeated request with the same value leaves the earlier key in place and sends
	        // nothing.
	        if(OptOutHelper.optOutStatusChanged(ctx, principalInfo.getId(Principal.ID),
                                                requestedOptOut)) {
                // update opt out key only if opt out status is changed
                if(PrincipalDAL.updateUserOptOutKey(ctx, principalId, optOutKey))
                {
                    //send out confirmation email only if opt-key is updated in DB

                    OptOutHelper.sendOptOutConfirmationEmail(ctx, req, accountInfo,
                                                             principalInfo, optOutKey,
                                                             requestedOptOut);
                }
            } else {
                logger.info("no change in opt-out status, skipping update");
            }

            Row responseInfo = Row.emptyRow();
            responseInfo.set("account-name", accountInfo.getString(Account.NAME));
            responseInfo.set(Principal.LOGIN, login);
            responseInfo.set("requested-opt-out", requestedOptOut);
            
            resp.add("request-opt-out-status-change", responseInfo);
	    }
	}
    
    private static class OptOutStatusChange extends ActionHandler {
        public String getName() {
            return "opt-out-status-change";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
            throws Exception {
            
            Id accountId = req.getId(Account.ID);
            
            //check if account disable or not
            Row accountInfo = ctx.fetch(new Account(accountId));

            // cannot opt out from a deactivated account
            if(!accountInfo.isNull(Account.DISABLED))
            {
                throw new StatusException.Invalid.NoSuchItem(Account.ID, 4);
            }

            String login = req.getString(Principal.LOGIN);
            
            Row principalInfo = PrincipalDAL.getPrincipalByLoginNoPass(ctx, login, accountId);

            Id principalId = principalInfo.getId(Principal.ID);

	        boolean requestedOptOut = req.getBoolean("opt-out");

            //validate before changing the status
            PrincipalDAL.validateOptOutKey(ctx, req.getString(User.OPT_OUT_KEY), principalId);
            
	        // The opt-out flag is written as an ACL field on the principal only after the key
	        // check above has returned. The key comes from the request, not from a login.
	        AclField optOutStatusField = new AclField(principalId, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
            optOutStatusField.set(AclField.VALUE, requestedOptOut);
            ctx.update(optOutStatusField);
            
            Row responseInfo = Row.emptyRow();
            responseInfo.set("account-name", accountInfo.getString(Account.NAME));
            responseInfo.set("opt-out-status", requestedOptOut);
            // The admin protocol string is prepended directly to the account domain, with nothing
            // added between them.
            responseInfo.set("account-url", ConfigProperty.adminProtocol + ctx.getAccountDomain(accountId));

            resp.add("opt-out-status-change", responseInfo);
	    }
	}

    private static class ConnectAppUserDetails extends ActionHandler {
        public String getName() {
            return "connect-app-user-details";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
            throws Exception {
            // Any failure, such as having no account in the context, is swallowed. The response
            // then simply lacks the details row.
            try {
                Row accountInfo = ctx.fetch(new Account(ctx.getAccount()));

                Row row = Row.emptyRow();
                row.set("account-name", accountInfo.getString(Account.NAME));
                row.set("account-status", accountInfo.getString(Account.STATUS));

                resp.add("connect-app-user-details", row);
            } catch (Exception ex) {
                // Not do anything just skip
            }
        }
    }

    private static class UserPreferenceInfo extends ActionHandler {
        public String getName() {
            return "user-preference-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id userId = req.getId(UserPreference.USER_ID);

            // Reading another user's preferences needs permission 4. Updating them below needs
            // permission 8.
            if (userId.getDatabaseId() != ctx.getUser().getDatabaseId()) {
                ctx.checkPermissions(4L, userId);
            }
            String preferenceCategory = req.contains(UserPreference.PREFERENCE_CATEGORY) ?
                    req.getString(UserPreference.PREFERENCE_CATEGORY) : "";
            String preferencePath = req.contains("preference-path") ?
                    req.getString("preference-path") : "";

            // A path is meaningless without a category. Both blank, or a category alone, are
            // accepted.
            if (StringUtils.isBlank(preferenceCategory) && !StringUtils.isBlank(preferencePath)) {
                throw new StatusException.Invalid.IllegalValue(UserPreference.PREFERENCE_CATEGORY, 0);
            }

            Rows preferenceRowsDB = PrincipalDAL.getUserPreference(ctx, userId,
                    preferenceCategory, preferencePath);
            List<Row> preferenceResult = new ArrayList<>();

            // When the DAL returns null, no "user-preferences" element is added at all. Zero rows
            // still add an empty list.
            if (preferenceRowsDB != null) {
                Iterator<Row> it = preferenceRowsDB.iterator();
                while (it.hasNext()) {
                    Row preferenceRowDB = it.next();
                    String preferenceCategoryDB = preferenceRowDB.getString(UserPreference.PREFERENCE_CATEGORY);
                    String preferenceValueDB = preferenceRowDB.getString(UserPreference.PREFERENCE_VALUE);

                    String preferenceValue = UserPreferencesUtil.readPreference(preferenceValueDB, preferencePath);

                    Row preferenceRow = Row.emptyRow();
                    preferenceRow.set(UserPreference.USER_ID, userId);
                    preferenceRow.set(UserPreference.PREFERENCE_CATEGORY, preferenceCategoryDB);
                    preferenceRow.set("preference-path", preferencePath);
                    // The value is left out when readPreference finds nothing at the path.
                    if (preferenceValue != null) {
                        preferenceRow.set(UserPreference.PREFERENCE_VALUE, preferenceValue);
                    }

                    preferenceResult.add(preferenceRow);
                }
                resp.add("user-preferences", "user-preference", preferenceResult);
            }
        }
    }

    public static boolean isPrincipalMemberOfGroupType(Context ctx, Id principalId, Id accountId, String groupType) {
        // if there is no group of this type, the principal is not a member of it
        boolean result = true;
        // Any exception, including a missing group of this type, yields false. The initial true is
        // always replaced.
        try {
            Row group = PrincipalDAL.getGroupByType(ctx, groupType, accountId);
            result = PrincipalDAL.isMemberOf(ctx, principalId, group.getId(Principal.ID));
        }
        catch(Exception e){
            result = false;
        }

        return result;
    }

    // Check for existing webinar groups
    public static boolean isPrincipalMemberOfWebinarGroups(Context ctx, Id principalId, Id accountId,
                                                           Id excludeId) {
        // Only named webinar admin groups count, and only for accounts that are not Sku23. Any
        // exception yields false.
        boolean result = false;

        try {
            Rows groupParents = PrincipalDAL.getPrincipalGroups(ctx, principalId);
            Iterator<Row> j = groupParents.iterator();
            while (j.hasNext()) {
                Row parent = j.next();
                Id groupId = parent.getId(Principal.ID);
                // Groups are compared by database id, so the excluded group is skipped even if the
                // Id objects differ.
                if (excludeId != null && groupId.getDatabaseId() == excludeId.getDatabaseId()) {
                    continue;
                }
                String parentType = parent.getString(Principal.TYPE);
                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) &&
                        !AccountUtils.isSku23(ctx, accountId)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The map is keyed by group type. If two groups share a type, the later row in iteration order
     * wins.
     */
    public static Map<String,Id> getParentsGroupMap(Rows groups, boolean includeDisable) throws Exception {
        Map<String, Id> parents = new HashMap<>();
        Iterator<Row> g = groups.iterator();
        while (g.hasNext()) {
            Row r = g.next();
            if(includeDisable){
                parents.put(r.getString(Principal.TYPE), r.getId(Principal.ID));
            }else{
                // Without includeDisable, only rows with no disabled value are kept.
                if(r.getString(Principal.DISABLED) == null) {
                    parents.put(r.getString(Principal.TYPE), r.getId(Principal.ID));
                }
            }
        }
        return parents;

    }

    public static boolean isPrincipalMemberOfSku23HostRoles(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_STANDARD_TRAINING_HOST, Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_ENTERPRISE_TRAINING_HOST,
                Principal.TYPE_STANDARD_WEBINAR_HOST, Principal.TYPE_PREMIUM_WEBINAR_HOST, Principal.TYPE_ENTERPRISE_WEBINAR_HOST,
                Principal.TYPE_CONCURRENT_HOSTS, Principal.TYPE_SEMINAR_ADMINS)));
    }

    public static boolean isPrincipalMemberOfOldSkuHostRoles(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_LIVE_ADMINS, Principal.TYPE_NAMED_VC_ADMINS, Principal.TYPE_NAMED_WEBINAR_ADMINS_25,
                Principal.TYPE_NAMED_WEBINAR_ADMINS_100, Principal.TYPE_NAMED_WEBINAR_ADMINS_500,
                Principal.TYPE_NAMED_WEBINAR_ADMINS_1000, Principal.TYPE_SEMINAR_ADMINS)));
    }

    public static boolean isPrincipalTrainingBasePlanHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_STANDARD_TRAINING_HOST, Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_ENTERPRISE_TRAINING_HOST)));
    }
    
    public static boolean isPrincipalWebinarBasePlanHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_STANDARD_WEBINAR_HOST, Principal.TYPE_PREMIUM_WEBINAR_HOST, Principal.TYPE_ENTERPRISE_WEBINAR_HOST)));
    }

    public static boolean isPrincipalNamedUpgradeHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_NAMED_HOST_UPGRADE_500, Principal.TYPE_NAMED_HOST_UPGRADE_1000, Principal.TYPE_NAMED_HOST_UPGRADE_1500)));
    }

    public static boolean isPrincipalWebinarProPackHosts(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(getWebinarProPackHostsGroup()));
    }

    /**
     * Order does not matter to the callers here, since every caller copies the list into a set.
     */
    public static List<String> getWebinarProPackHostsGroup() throws Exception {
        return Arrays.asList(Principal.TYPE_NAMED_HOST_UPGRADE_1500, Principal.TYPE_NAMED_HOST_UPGRADE_1000, Principal.TYPE_NAMED_HOST_UPGRADE_500,
                Principal.TYPE_ENTERPRISE_WEBINAR_HOST, Principal.TYPE_PREMIUM_WEBINAR_HOST, Principal.TYPE_WEBINAR_PRO_PACK_USERS);
    }

    /**
     * This is true for the pro pack host types plus all training host types and the standard
     * webinar host type.
     */
    public static boolean isMyWebinarProvisionDependentGroup(String parentType) throws Exception {
        Set<String> webinarGroupSet = new HashSet<>(getWebinarProPackHostsGroup());
        webinarGroupSet.addAll(Arrays.asList(Principal.TYPE_ENTERPRISE_TRAINING_HOST, Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_STANDARD_TRAINING_HOST, Principal.TYPE_STANDARD_WEBINAR_HOST));
        return webinarGroupSet.contains(parentType);
    }

    public static boolean isPrincipalTrainingProPackHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_ENTERPRISE_TRAINING_HOST, Principal.TYPE_TRAINING_PRO_PACK_USERS)));
    }

    /**
     * Disabled groups are skipped. Only a NoData lookup is turned into false; any other exception
     * propagates to the caller.
     */
    public static boolean isPrincipalMemberOfGroupType(Context ctx, Id principalId, Set<String> groups) throws Exception {
        // disabled groups are skipped; no groups at all means not a member
        boolean result = false;
        try {
            Rows groupParents = PrincipalDAL.getPrincipalGroups(ctx, principalId);
            Iterator<Row> j = groupParents.iterator();
            while (j.hasNext()) {
                Row parent = j.next();
                if (parent.getString(Principal.DISABLED) != null) {
                    continue;
                }
                String parentType = parent.getString(Principal.TYPE);
                if (groups.contains(parentType)) {
                    result = true;
                    break;
                }
            }
        }
        catch (StatusException.NoData e) {
            logger.info("no groups found, return false");
        }
        return result;
    }
    
    public static boolean isPrincipalMemberOfScoGroup(Context ctx, Id scoId, Id principalId) throws Exception {
        return PrincipalDAL.isMemberOfScoGroup(ctx, scoId, principalId);
    }
    //fetch a webinars type group for an user
    public static Row getWebinarGroupNameByPrincipal(Context ctx, Id principalId,
                                                     Id accountId, Id excludeId) {
        Row result = null;

        try {
            Rows groupParents = PrincipalDAL.getPrincipalGroups(ctx, principalId);
            Iterator<Row> j = groupParents.iterator();
            while (j.hasNext()) {
                Row parent = j.next();
                Id groupId = parent.getId(Principal.ID);
                if (excludeId != null && groupId.getDatabaseId() == excludeId.getDatabaseId()) {
                    continue;
                }
                String parentType = parent.getString(Principal.TYPE);
                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) &&
                        !AccountUtils.isSku23(ctx, accountId)) {
                    parent.getString(Principal.NAME);
                    result = parent;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isPrincipalMemberOfMeetingHostGroup(Context ctx, Id aclId, Id principalId) {
        return PrincipalDAL.isPrincipalMemberOfMeetingHostGroup(ctx, aclId, principalId);
    }

    /**
     * Only the first matching principal is used. The result is null when no contact principal is
     * found or when a NoData status is raised. Other exceptions propagate.
     */
    public static Map<String, String> supportContactDetails(Context ctx, Id accountId) throws Exception {
        Map<String, String> supportContactDetails = null;
        Id supportContactPrincipalId = null;
        Id adminGroupId = null;
        Id limitedAdminGroupId = null;
        Row supportContactEmailIdRow = null;
        Row principalIdRow;
        Iterator<Row> it = null;
        String supportContactEmail = null;
        String supportContactAdminName = null;

        try {
            supportContactEmailIdRow = ctx.fetch(new AclField(accountId, FieldName.AF_AD_ACCOUNT_CONTACT));
            supportContactEmail = supportContactEmailIdRow.getString(AclField.VALUE);

            // Both group ids are still null at this call.
            it = supportContacts(ctx, accountId, adminGroupId, limitedAdminGroupId, supportContactEmail).iterator();
            if (it.hasNext()) {
                principalIdRow = it.next();
                supportContactPrincipalId = principalIdRow.getId(Principal.ID);
            }
            if (supportContactPrincipalId != null) {
                supportContactAdminName = ctx.fetch(new AclField(supportContactPrincipalId, FieldName.AF_FIRST_NAME)).getString(AclField.VALUE);
                supportContactDetails = new HashMap<String, String>();
                supportContactDetails.put("support-contact-email", supportContactEmail);
                supportContactDetails.put("support-contact-admin-name", supportContactAdminName);
            }
        } catch (StatusException.NoData e) {
            logger.info("No record exists for the support-contact-email ");
        }

        return supportContactDetails;
    }

    /**
     * The concurrent hosts group takes precedence when that feature is enabled. If that group is
     * missing, lookup falls through to the named base plan group.
     */
    public static Id getMeetingHostGroupNewSku(Context ctx, Id accountId) throws Exception {
        try {
            boolean isConcurrentUserEnabled = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);
            if (isConcurrentUserEnabled) {
                Row group = getGroupByType(ctx, Principal.TYPE_CONCURRENT_HOSTS, accountId);
                return group.getId(Principal.ID);
            }
        } catch (StatusException.NoData ignore) {
            // In case concurrent hosts group is missing in database
        }
        try {
            boolean isNameBasePlanEnabled = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS);
            // With named base plans disabled, there is no meeting host group and null is returned.
            if (!isNameBasePlanEnabled) {
                return null;
            }
            Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_NAMED_BASE_PLAN_TYPE);
            String planType = row.getString(AclField.VALUE);
            String groupType = AccountManager.getGroupByNamedPlanType(planType);
            Row group = getGroupByType(ctx, groupType, accountId);
            return group.getId(Principal.ID);
        } catch (StatusException.NoData ignore) {
            // In case named plan base group is missing in database
            return null;
        } catch (Exception ex) {
            logger.error("Unexpected data for named plan type", ex);
            throw new StatusException.InternalError(ex);
        }
    }

    private static class UserPreferenceUpdate extends ActionHandler {
        public String getName() {
            return "user-preference-update";
        }
        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id userId = req.getId(UserPreference.USER_ID);

            // Updating another user's preferences needs permission 8.
            if (userId.getDatabaseId() != ctx.getUser().getDatabaseId()) {
                ctx.checkPermissions(8L, userId);
            }

            String preferenceCategory = req.getString(UserPreference.PREFERENCE_CATEGORY);
            String preferencePath = req.contains("preference-path") ?
                    req.getString("preference-path") : "";
            String value = req.getString(UserPreference.PREFERENCE_VALUE);

            if(StringUtils.isBlank(preferenceCategory)) {
                throw new StatusException.Invalid.Missing(UserPreference.PREFERENCE_CATEGORY, 0);
            }

            // With no stored row, the new value is merged into an empty string before insert.
            String currentValue = "";
            boolean preferenceExistsInDb = false;
            Rows currentPreferenceRowsDb = PrincipalDAL.getUserPreference(ctx, userId,
                    preferenceCategory, preferencePath);

            // Only the first returned row is read as the current value.
            if(currentPreferenceRowsDb != null && currentPreferenceRowsDb.rowCount() > 0) {
                currentValue = currentPreferenceRowsDb.getRow()
                        .getString(UserPreference.PREFERENCE_VALUE);
                preferenceExistsInDb = true;
            }

            // The stored value holds the whole category, and the path selects the part to replace.
            // The merged full value is written back under the category alone.
            String updatedPreferenceValue = UserPreferencesUtil
                    .updatePreference(currentValue, preferencePath, value);

            // Update or insert is chosen from the read above, so two concurrent first writes may
            // both try to insert.
            if (preferenceExistsInDb) {
                PrincipalDAL.updateUserPreference(ctx, userId, preferenceCategory, updatedPreferenceValue);
            } else {
                PrincipalDAL.insertUserPreference(ctx, userId, preferenceCategory, updatedPreferenceValue);
            }
        }
    }
	
	/**
	 * Deletes a stored user preference, or one path inside it.
	 */
	private static class UserPreferenceDelete extends ActionHandler {
        public String getName() { return "user-preference-delete"; }
        public int getUpdate() { return 2; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "PRINCIPAL"; }
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id userId = req.getId(UserPreference.USER_ID);
			// Changing another user's preferences needs an extra permission.
			if (userId.getDatabaseId() != ctx.getUser().getDatabaseId()) {
				ctx.checkPermissions(8L, userId);
			}
            String preferenceCategory = req.getString(UserPreference.PREFERENCE_CATEGORY);
            // The path is optional; without it, null goes to both the lookup and the delete.
            String preferencePath = req.contains("preference-path")?
                                    req.getString("preference-path") : null;
			// Blank or whitespace-only categories are rejected only after the permission check.
			if (StringUtils.isBlank(preferenceCategory)) {
				throw new StatusException.Invalid.Missing(UserPreference.PREFERENCE_CATEGORY, 0);
			}
            String currentValue = "";
			boolean preferenceExistsInDb = false;
			Rows currentPreferenceRowsDb = PrincipalDAL.getUserPreference(ctx, userId, preferenceCategory,
					preferencePath);
			// With no matching row nothing is written and no error is raised, so deleting an
			// absent preference succeeds silently.
			if (currentPreferenceRowsDb != null && currentPreferenceRowsDb.rowCount() > 0) {
                currentValue = currentPreferenceRowsDb.getRow().getString(UserPreference.PREFERENCE_VALUE);
				String updatedPreferenceValue = UserPreferencesUtil.deletePreference(currentValue, preferencePath);
				// The whole category value is rewritten with the result; the path takes effect
				// only through deletePreference.
				PrincipalDAL.updateUserPreference(ctx, userId, preferenceCategory, updatedPreferenceValue);
			}
        }
    }
}
