/*
 * Keeps a per-account cache of disabled feature identifiers and registers the account-module
 * action handlers that read or change feature records. isDisabled holds the cache behind a single
 * lock. Entries sit in insertion order, so expired ones are dropped from the front, and a missing
 * account is loaded through updateFeatureSet. sslOnly and sslOnlyApp build on isDisabled, and the
 * feature-check handler removes cache entries so the next lookup reloads them. The update handlers
 * write or delete AccountFeature and AclField records through the Context, and they do not touch
 * the cache themselves.
 */
package com.lanvadex.airspeed;

import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.AclTeleProvider;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FeatureManager extends ActionDispatcher {
	/*--------------------------------------------------------------*********************************************************
	|	Constants						|************************************************************
	---------------------------------------------------------------*********************************************************/
	
	private static final Logger logger = LogManager.getLogger(FeatureManager.class);
	
	/*--------------------------------------------------------------*********************************************************
	|	Class							|************************************************************
	---------------------------------------------------------------*********************************************************/
	
	static {
		// Static initializers run in textual order, so this block runs before the map and lock
		// fields below are initialized. FEATURE_CHECK_INTERVAL has no initializer of its own and
		// keeps the value set here. Adding "= 0" to its declaration would overwrite that value.
		Map<String,String> properties = ConfigProperty.getPropertyMap();
	
		// A FEATURE_EXPIRY value that Integer.parseInt rejects throws NumberFormatException here,
		// and that makes the class fail to initialize.
		if (properties.containsKey("FEATURE_EXPIRY"))
			FEATURE_CHECK_INTERVAL = Integer.parseInt(properties.get("FEATURE_EXPIRY"));
		else {
			// The default is 10 minutes in milliseconds (600000). It is written back into the same
			// map under FEATURE_EXPIRY so that the map shows the value in use.
			FEATURE_CHECK_INTERVAL=10*60*1000;
			properties.put("FEATURE_EXPIRY","600000");
		}
	
		// Each handler is constructed once and the reference is discarded, so anything that lasts
		// comes from the ActionHandler constructor.
		new FeatureCheck();
		new FeatureIsDisabled();
		new ShowSecuritySettingsApi();
		new CSRFFeatureUpdate();
		new XFramesFeatureUpdate();
		new SSLFeatureUpdate();
		new TelephonyProviderSourceList();
		new ProviderSourceUpdate();
		new SocialForEventsUpdate();
	}

	private static class
	AccountFeatures {
		/**
		 * The timestamp is taken at construction, so a cache entry's age runs from when its
		 * feature set was loaded, not from when it was last read.
		 */
		private
		AccountFeatures(String accountId, Set<String> features) {
			m_accountId = accountId;
			m_features = features;
			m_date = System.currentTimeMillis();
		}
	
		private String		m_accountId;
		private Set<String>	m_features;
		private long			m_date;
	}

	/**
	 * Keyed by the account database id as a string. Entries are only added when the key is absent,
	 * and removal followed by re-adding appends at the end, so iteration order is oldest-first.
	 * isDisabled's eviction loop depends on this order.
	 */
	private static Map<String,AccountFeatures>	m_disabledFeaturesMap = new LinkedHashMap<String,AccountFeatures>();
	/**
	 * Guards every read and write of m_disabledFeaturesMap, including the database load in
	 * updateFeatureSet. Concurrent cache misses for different accounts therefore run one after
	 * another.
	 */
	private static Object								m_featureLock = new Object();
	private static int 									FEATURE_CHECK_INTERVAL;
	
	/*-------------------------------------------------------*******************************************************
	|	Public						|*****************************************************
	--------------------------------------------------------*******************************************************/

	/**	
	Reports whether the feature is disabled for the account. Disabled features are cached per account;
	entries older than FEATURE_CHECK_INTERVAL are evicted and reloaded on demand.
	*/
	public static boolean					
	isDisabled(Id accountId, String featureId) throws Exception {
		long						currentTime = System.currentTimeMillis();
		String						key = String.valueOf(accountId.getDatabaseId());
		AccountFeatures		features;
	
		synchronized (m_featureLock) {
			// Eviction walks from the oldest entry and stops at the first one still within the
			// interval, because every later entry is newer. Example with an interval of 600000: at
			// now=700000, an entry dated 0 is 700000 old and is removed. The next entry, dated
			// 200000, is 500000 old, so the loop stops there. An entry exactly at the interval is
			// kept.
			for (final Iterator<String> iter = m_disabledFeaturesMap.keySet().iterator(); iter.hasNext(); ) {
				features = m_disabledFeaturesMap.get(iter.next());
			
				if ((currentTime - features.m_date) <= FEATURE_CHECK_INTERVAL)
					break;
			
				iter.remove();
			}

			AccountFeatures targetAccountFeatures = null;
			if (m_disabledFeaturesMap.containsKey(key))
				targetAccountFeatures = m_disabledFeaturesMap.get(key);
		
			else {
				// If the load throws, nothing is cached and the exception reaches the caller, so
				// the next call tries again.
				targetAccountFeatures = updateFeatureSet(accountId);
									
				m_disabledFeaturesMap.put(key, targetAccountFeatures);
			}
					
			// The cached set holds both the feature-id string and its database id for each row, so
			// a caller may pass either form.
			return targetAccountFeatures.m_features.contains(featureId);
		}
	}
	
	/**
		SSL is required when the admin protocol is https and either sslOnly is "yes" or
		the account has enhanced security enabled.
	*/
	public static boolean			sslOnly(Id accountId) throws Exception { 
		// The && and || short-circuit, so the cache is only consulted when the protocol is https
		// and sslOnly is not "yes". Example: with https and sslOnly "no", the result is true
		// exactly when enhanced security is not in the account's disabled set.
		return (  ConfigProperty.adminProtocol.equals("https://") &&  (ConfigProperty.sslOnly.equals("yes") || !isDisabled(accountId, AccountFeature.FEATURE_ENHANCED_SECURITY)));
	}

	public static boolean 			sslOnlyApp(Id accountId) throws Exception {
		// Same rule as sslOnly, except that the override is the boolean sslOnlyApp instead of the
		// string comparison.
		boolean 							sslApp = ConfigProperty.adminProtocol.equals("https://") &&  (ConfigProperty.sslOnlyApp || !isDisabled(accountId, AccountFeature.FEATURE_ENHANCED_SECURITY));
		return sslApp;
	}
	
	/*-------------------------------------------------------*******************************************************
	|	Inner Classes				|*****************************************************
	--------------------------------------------------------*******************************************************/

	private static class
	FeatureCheck extends ActionHandler {
		public String
		getName() {
			return "feature-check";
		}

		public int
		getUpdate() {
			return 1;
		}

		public long
		getAccess() {
			return 5L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		public void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ActionRequest	curRequest;
			Id				accountId;
			String			key;

			// Each row names one account whose cache entry is dropped. An account that was never
			// cached is a no-op for remove. The next isDisabled call reloads that account from the
			// database.
			for (final Iterator<Row> i = req.getRows().iterator(); i.hasNext(); ) {
				curRequest = (ActionRequest) i.next();
			
				accountId = curRequest.getId(Account.ID);
				key = String.valueOf(accountId.getDatabaseId());
				synchronized (m_featureLock) {
					m_disabledFeaturesMap.remove(key);
				}
			}
		}
	}

	/*--------------------------------------------------------------*********************************************************
	|	Feature-is-disabled					|************************************************************
	---------------------------------------------------------------*********************************************************/

	private static class
	FeatureIsDisabled extends ActionHandler {
		public String
		getName() {
			return "feature-is-disabled";
		}

		public int
		getUpdate() {
			return 1;
		}

		public long
		getAccess() {
			return 5L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		public void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The account comes from the context, not from the request, so a caller can only query
			// its own account.
			Id		accountId = ctx.getAccount();
			String	featureId = req.getString(AccountFeature.FEATURE_ID);
			Row	row = Row.emptyRow();
		
			row.set(Account.ID, accountId);
			row.set(AccountFeature.ID, featureId);
			// This goes through the cache, so a change made by another handler may not show until
			// the entry expires or feature-check clears it.
			row.set("is-disabled", FeatureManager.isDisabled(accountId, featureId));
		
			resp.add("feature-is-disabled", row);
		}
	}

	/*-------------------------------------------------------*******************************************************
	|	Private					|*****************************************************
	--------------------------------------------------------*******************************************************/

	private static AccountFeatures	updateFeatureSet(Id accountId) throws Exception {
		try {
			Context						ctx = null;

			try {
				// The context is opened here and closed in the finally block whether the query
				// succeeds or throws. If the constructor itself fails, ctx stays null and nothing
				// is closed.
				ctx = new Context("feature-set-update");
			
				List<String>	specialFeatures = new ArrayList<String>();
			
				// Starts from an empty list, so the only entry it can hold is the one
				// updateSpecialFeaturesList adds.
				updateSpecialFeaturesList(specialFeatures);

				Rows			rows = AccountDAL.getDisabledFeatures(ctx, accountId, specialFeatures);
				Set<String>	disabledFeatures = new HashSet<String>();
			
				for (final Iterator<Row> iter = rows.iterator(); iter.hasNext(); ) {
					Row		row = iter.next();
				
					disabledFeatures.add(row.getString("feature-id"));
					disabledFeatures.add(String.valueOf(row.getId("feature-id").getDatabaseId()));
				}
			
				return new AccountFeatures(String.valueOf(accountId.getDatabaseId()), disabledFeatures);
			} finally {
				if (ctx != null) {
					ctx.close();
				}
			}
		} catch (Exception e) {
			// Logged at info level and then rethrown unchanged, so the caller in isDisabled still
			// sees the failure.
			logger.info("Error updating feature set: " + e.getMessage(), e);
			throw e;
		}
	}
	/**
		Add features to exclude.
	*/
	public static void		
	updateSpecialFeaturesList(List<String> specialFeatures) {
		// The caller's list is changed in place. Calling this twice on the same list adds the
		// entry twice.
		if (!ConfigProperty.enhancedSecurityDefault)
			specialFeatures.add(AccountFeature.FEATURE_ENHANCED_SECURITY);
	}
	/*-------------------------------------------------------**************************************************************
	|	ShowSecuritySettingsApi															|*******************************************************
	--------------------------------------------------------**************************************************************/
	private static class
	ShowSecuritySettingsApi extends ActionHandler {
		public String
		getName() {
			return "show-security-settings-api";
		}

		public int
		getUpdate() {
			return 1;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		protected void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			List<Row>	list = new ArrayList<Row>();

			Row		row = Row.emptyRow();

			// CSRF is reported as visible only when token protection and the API view are both
			// switched on in the configuration. CSRFFeatureUpdate checks the same two flags before
			// it writes anything.
			boolean						isCSRFVisible = ConfigProperty.csrfTokenProtection && ConfigProperty.showCsrfApiView;
			row.set("csrf", isCSRFVisible);
			
			boolean						isXFramesVisible = ConfigProperty.enableXFrameOptions;
			row.set("xframes-visible", isXFramesVisible);
			
			/**
				Once 'forceXFrameOptions' is configured, any account level changes are ignored.
			*/
			boolean						isXFramesForced = ConfigProperty.forceXFrameOptions;
			row.set("xframes-forced", isXFramesForced);

			list.add(row);

			resp.add("show", "security", list);
			
			// The second response section describes the account's XML API CSRF state, as read from
			// the context.
			List<Row>				csrfDetailsList = new ArrayList<Row>();
			Row					csrfDetailsRow = Row.emptyRow();
			
			boolean						csrfAccountXmlApiProtected = ctx.isAccountAPICsrfProtected();
			csrfDetailsRow.set("csrf-xml-api-protection", csrfAccountXmlApiProtected);
			
			/**
				Whether the following flag should be shown in the UI layer.
			*/
			boolean						isCSRFProtectedMethodsOnly = ConfigProperty.csrfTokenProtection && csrfAccountXmlApiProtected && ConfigProperty.restrictUpdateApiMethods;
			csrfDetailsRow.set("csrf-xml-api-restrict-methods", isCSRFProtectedMethodsOnly);
			
			String						csrfExemptAPIPath = ""; 
			boolean						csrfXmlApiExempted = false;
		
			// The exempt path is only read when the account's API is protected. Otherwise it stays
			// "" and the exemption is reported as false. An empty returned path also counts as not
			// exempted.
			if(csrfAccountXmlApiProtected) {
				csrfExemptAPIPath = ctx.getCSRFExemptAPIPath();
				csrfXmlApiExempted = (csrfExemptAPIPath.length() > 0);
			}
		
			csrfDetailsRow.set("csrf-xml-api-exemption", csrfXmlApiExempted);			
			csrfDetailsRow.set("csrf-xml-api-exempt-current-path", csrfExemptAPIPath);
			
			csrfDetailsRow.set("csrf-xml-api-exemption-auto-count", ConfigProperty.csrfExemptionAutogenerateCount);			
			csrfDetailsList.add(csrfDetailsRow);


			resp.add("csrf", "details", csrfDetailsList);
			
			List<Row>				csrfExemptUrlsList = new ArrayList<Row>();
			Row					csrfExemptUrlsRow = null;
			
			// Produces one row per count, named url_0, url_1 and so on, each with a fresh value
			// from getUniqueURL. A count of zero or less gives an empty list.
			for (int i=0; i < ConfigProperty.csrfExemptionAutogenerateCount; i++){
				csrfExemptUrlsRow = Row.emptyRow();
				
				csrfExemptUrlsRow.set("name", "url_" + i);
				csrfExemptUrlsRow.set("value", XSLTExtensions.getUniqueURL());
				
				csrfExemptUrlsList.add(csrfExemptUrlsRow);
			}
						
			resp.add("exemptions", "urls", csrfExemptUrlsList);
			
			
		}
	}
	/*-------------------------------------------------------**************************************************************
	|	CSRF Feature Update															|*******************************************************
	--------------------------------------------------------**************************************************************/
	
	private static class
	CSRFFeatureUpdate extends ActionHandler {
		public String
		getName() {
			return "csrf-feature-update";
		}

		public int
		getUpdate() {
			return 0;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		protected void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id						accountId = ctx.getAccount();
			
			// When either configuration flag is off, the handler does nothing at all, not even the
			// permission check.
			if (ConfigProperty.csrfTokenProtection && ConfigProperty.showCsrfApiView) {
				ctx.checkPermissions(4L, accountId);
				
				// A missing parameter counts as false, because contains is checked before
				// getBoolean.
				boolean						enabled = req.contains(AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION) && req.getBoolean(AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION);
				/**
					Exemption of API URL feature update				
				*/
				boolean							exemptionEnabled = enabled && req.contains("csrf-xml-api-url-exemption") && req.getBoolean("csrf-xml-api-url-exemption");
				
				AclField						aclField = new AclField(accountId,FieldName.AF_CSRF_XML_API_URL_PATH);
				
				if (!exemptionEnabled)
					ctx.delete(aclField);
				else {
					boolean						pathChanged = req.contains("csrf-xml-api-url-path-changed") && req.getBoolean("csrf-xml-api-url-path-changed");
					
					// The stored path is only overwritten when the request marks it as changed.
					// Otherwise an existing path is kept as it is.
					if(pathChanged){
						aclField.set(AclField.VALUE, req.getString(FieldName.AF_CSRF_XML_API_URL_PATH));
						ctx.update(aclField);
					}
				}
				
				/**
					Feature update
				*/
				AccountFeature					feature = new AccountFeature();
			
				feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION);
				feature.set(AccountFeature.ID, accountId);

				// For this feature a stored record means the protection is disabled. Enabling
				// deletes the record, and disabling writes one that runs from now to
				// QUOTA_END_DATE.
				if (enabled)
					ctx.delete(feature);
				else {
					feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
					feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
					ctx.update(feature);
				}	
			}
		}
	}

	/*-------------------------------------------------------**************************************************************
	|	X-Frame Feature Update															|
	--------------------------------------------------------**************************************************************/
	private static class
	XFramesFeatureUpdate extends ActionHandler {
		public String
		getName() {
			return "xframes-feature-update";
		}

		public int
		getUpdate() {
			return 0;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		public void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Both early returns happen before the permission check, so a request without this
			// parameter, or any request while forceXFrameOptions is set, changes nothing.
			if (!req.contains(AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT)) {
				logger.info("fid-xframe-options-for-account feature unavailable, returning");
				return;
			}
		
			if(ConfigProperty.forceXFrameOptions){
				return;
			}
		
			Id						accountId = ctx.getAccount();

			ctx.checkPermissions(4L, accountId);
		
			boolean						enableXFrames = req.getBoolean(AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT);
		
			AccountFeature					feature = new AccountFeature();
		
			feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT);
			feature.set(AccountFeature.ID, accountId);

			// The polarity here is the reverse of the CSRF handler: a stored record means X-Frame
			// options are on for the account, and turning them off deletes it.
			if (enableXFrames) {
				feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
				feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
				ctx.update(feature);
			} else
				ctx.delete(feature);
		}
	}

	/*-------------------------------------------------------**************************************************************
	|	SSL Feature Update															|
	--------------------------------------------------------**************************************************************/

	private static class
	SSLFeatureUpdate extends ActionHandler {
		public String
		getName() {
			return "ssl-feature-update";
		}

		public int
		getUpdate() {
			return 0;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		public void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			boolean			enabled;
			Id				accountId = ctx.getAccount();
			AccountFeature	feature;
		
			// Both features below are written for the context's account in a single call. The
			// isDisabled cache is not cleared here, so readers see the change after expiry or
			// after a feature-check call.
			ctx.checkPermissions(4L, accountId);  
			enabled = req.getBoolean(AccountFeature.FEATURE_INSECURE_CONNECTION);
			feature = new AccountFeature();
			feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_INSECURE_CONNECTION);
			feature.set(AccountFeature.ID, accountId);
			// A stored insecure-connection record means insecure connections are turned off.
			// Enabling them deletes the record.
			if (enabled) {
				ctx.delete(feature);
			} else {
				feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());  
				feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
				ctx.update(feature);
			}
		
			enabled = req.getBoolean(AccountFeature.FEATURE_ENHANCED_SECURITY);
			feature = new AccountFeature();
			feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_ENHANCED_SECURITY);
			feature.set(AccountFeature.ID, accountId);
			// Both branches write a record. Enabling sets begin and end to the same current date,
			// and disabling writes an open-ended record that runs to QUOTA_END_DATE.
			if (enabled) {
				feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
				feature.set(AccountFeature.DATE_END, ctx.getDate());
				ctx.update(feature);
			} else {
				feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
				feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
				ctx.update(feature);
			}
		}
	}

	/*-------------------------------------------------------**************************************************************
	|	Telephony Provider Source														|	
	--------------------------------------------------------**************************************************************/
		
	private static class
	TelephonyProviderSourceList extends ActionHandler {
		public String
		getName() {
			return "telephony-provider-source-list";
		}

		public int
		getUpdate() {
			return 1;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		public void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// An account id in the request takes precedence over the context account, and the
			// permission check below is made against whichever one is chosen.
			Id		accountId = null;
			if(req.contains(Account.ID))
				accountId = req.getId(Account.ID);
			else
				accountId = ctx.getAccount();
				
			ctx.checkPermissions(4L, accountId);
			
			Row row = Row.emptyRow();
			row.set("is-enterprise", AccountManager.isEnterprise());
			resp.add("account-is-enterprise", row);
			
			// The request is wrapped in a Filter, so its filter parameters are passed through to
			// the listing.
			Rows				recordingSourceList = TelephonyManager.listAllProviderRecordingSource(ctx, new Filter(req), accountId);
			resp.add("telephony-provider-recording-source-list", "provider", recordingSourceList);
		}
	}


	/*-------------------------------------------------------**************************************************************
	|	Telephony Provider Source Update												|*
	--------------------------------------------------------**************************************************************/
		
	private static class
	ProviderSourceUpdate extends ActionHandler {
		public String
		getName() {
			return "telephony-provider-source-update";
		}

		public int
		getUpdate() {
			return 0;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String getModuleId() {
			return "ACCOUNT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// A request marked optional that carries no provider id is skipped silently, before
			// any permission check.
			if(!req.contains(AclTeleProvider.PROVIDER_ID) && req.contains("optional") && req.getBoolean("optional"))
				return;
				
			Id		accountId = null;
			if(req.contains(Account.ID))
				accountId = req.getId(Account.ID);
			else
				accountId = ctx.getAccount();
				
			ctx.checkPermissions(4L, accountId);
			
			ActionRequest	curRequest;
			// Every row uses the single account resolved above, and each row's provider id and
			// recording source are passed on to TelephonyManager.
			for (final Iterator<Row> requestIterator = req.getRows().iterator(); requestIterator.hasNext(); ){
				curRequest = (ActionRequest) requestIterator.next();
				
				TelephonyManager.updateProviderRecordingSource(ctx, accountId, curRequest.getId(AclTeleProvider.PROVIDER_ID), curRequest.getString(AclTeleProvider.RECORDING_SOURCE));
			}
			
		}
	}
	
	/*-------------------------------------------------------**************************************************************
	|	Social-for-events-disabled update					|							
	--------------------------------------------------------**************************************************************/
	
	private static class
	SocialForEventsUpdate extends ActionHandler {
		public String
		getName() {
			return "social-for-events-update";
		}

		public int
		getUpdate() {
			return 0;
		}

		public long
		getAccess() {
			return 2L;
		}

		public String
		getModuleId() {
			return "ACCOUNT";
		}

		public void
		execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!req.contains(AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED)) {
				return;
			}
		
			// Unlike the telephony handlers, this one always acts on the context account and
			// ignores any account id in the request.
			Id						accountId = ctx.getAccount();
		
			try {
				ctx.checkPermissions(8L, accountId);
			} catch (Exception e) {
				// Limited admins lacking this permission may still proceed when the request
				// carries the login-same-as-email field, subject to a narrower permission check.
				if (!ctx.isLimitedAdmin() || !req.contains(FieldName.AF_LOGIN_SAME_AS_EMAIL)) {
					logger.info(getName() + ": checkPermissions failed");
					throw e;
				}
				// This is checked against the same context account as accountId. If it fails, its
				// exception propagates without the log line above.
				ctx.checkPermissions(2199023255552L, ctx.getAccount());
			}
		
			boolean				enabled = req.getBoolean(AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED);
			AccountFeature		feature = new AccountFeature();
		
			feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED);
			feature.set(AccountFeature.ID, accountId);
			// A true value deletes the feature record. A false value writes one that runs from now
			// to QUOTA_END_DATE.
			if (enabled) {
				ctx.delete(feature);	//enabled
			} else {
				feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
				feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
				ctx.update(feature);  	//disabled
			}
		}
	}

}
