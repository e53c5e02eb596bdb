package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.RefreshTokenDal;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.RefreshToken;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.model.UserSession;
import com.lanvadex.breeze.saml.SAMLManager;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handlers for password and external login and for refresh-token login, plus the shared loginUser
 * checks that bind a user to the session.
 */
public class PrincipalManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
    /**
     * Used with matches(), so the whole string may hold only letters, digits, hyphens and dots, in
     * either case.
     */
    private static final Pattern validSubdomainPattern = Pattern.compile( "[-a-z0-9\\.]+", Pattern.CASE_INSENSITIVE );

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
}
