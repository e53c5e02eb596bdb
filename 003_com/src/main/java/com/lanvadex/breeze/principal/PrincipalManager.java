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

public class PrincipalManager extends ActionDispatcher {	
	private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
	private static final Pattern validSubdomainPattern = Pattern.compile("[-a-z0-9.]+", Pattern.CASE_INSENSITIVE);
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
			Id account = ctx.getAccount();
			 if (FeatureManager.isDisabled(account, AccountFeature.FEATURE_PERMISSION_LIST)) {
				 ctx.checkPermissions(8L, account); 
	        } else {
		        ctx.checkPermissions(134217728L, account); 
	        }
	    if(!req.contains("filter-out-is-hidden")){
	    	 req.set("filter-out-is-hidden", true);
	    }					
			resp.add("principal-list", "principal", PrincipalDAL.getPrincipalListByField(ctx, account, req.getString(AclField.VALUE), new Filter(req)));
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
		  User user = new User(req);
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
}
