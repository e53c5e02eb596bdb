package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.model.User;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
    
    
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
				  
		details.put(FieldName.AF_AD_USER_FULL_NAME, (String)principalInfo.getString(Principal.NAME));
		details.put(FieldName.AF_AD_USER_LOGIN, (String)principalInfo.getString(Principal.LOGIN));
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

}
