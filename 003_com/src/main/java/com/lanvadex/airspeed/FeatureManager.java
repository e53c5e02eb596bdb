/*
 * Keeps a per-account cache of disabled features behind a lock and registers a set of
 * account-module API actions that read or change security and telephony settings. isDisabled loads
 * an account's disabled features from the database through updateFeatureSet on a cache miss, keeps
 * them for FEATURE_CHECK_INTERVAL milliseconds, and drops expired entries on later lookups. The
 * feature-check action evicts one account's entry early. The update handlers write or delete
 * AccountFeature rows and then usually call AccountManager.applyFeatures. The show handlers
 * combine configuration flags and account data into response rows.
 */
package com.lanvadex.airspeed;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.RefreshTokenDal;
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

public class FeatureManager extends ActionDispatcher
{
    private static final Logger logger           =
            LogManager.getLogger(FeatureManager.class);

    /**
     * Cache entry holding one account's disabled feature identifiers and the time the set was
     * loaded from the database.
     */
    private static class AccountFeatures
    {
        /**
         * Database id of the account as a string, the same value used as this entry's key in
         * m_disabledFeaturesMap.
         */
        private String m_accountId;
        /**
         * Holds each disabled feature twice, once by its feature-id string and once by its numeric
         * database id, so a lookup matches either form.
         */
        private Set<String> m_features;
        /**
         * Load time in epoch milliseconds, set once in the constructor; isDisabled compares it
         * with FEATURE_CHECK_INTERVAL to decide when the entry has expired.
         */
        private long m_date;

        private AccountFeatures(String accountId, Set<String> features)
        {
            this.m_accountId = accountId;
            this.m_features = features;
            this.m_date = System.currentTimeMillis();
        }
    }

    /**
     * Maps account database id to cached features, and is read and written only while holding
     * m_featureLock. Entries are added only when their key is absent, so insertion order matches
     * load order and the oldest entries always come first during iteration.
     */
    private static Map<String, AccountFeatures> m_disabledFeaturesMap =
            new LinkedHashMap<String, AccountFeatures>();

    /**
     * Guards every access to m_disabledFeaturesMap, including the database load in
     * updateFeatureSet that runs while the lock is held.
     */
    private static Object m_featureLock = new Object();

    /**
     * Cache lifetime in milliseconds; 10 * 60 * 1000 = 600000 unless FEATURE_EXPIRY overrides it.
     */
    private static int FEATURE_CHECK_INTERVAL = 10 * 60 * 1000; // 10 minutes

    /**
     * Runs once when the class loads: it reads the expiry setting and then creates one instance of
     * each handler class, without storing any reference to them here.
     */
    static
    {
        Map<String, String> properties = ConfigProperty.getPropertyMap();
        // The value must be a plain integer number of milliseconds; Integer.parseInt throws
        // NumberFormatException on anything else, and that failure stops the class from
        // initializing.
        if (properties.containsKey("FEATURE_EXPIRY"))
        {
            // For example, FEATURE_EXPIRY=60000 makes cached feature sets expire after one minute.
            FEATURE_CHECK_INTERVAL =
                    Integer.parseInt(properties.get("FEATURE_EXPIRY"));
        }
        else
        {
            // default value for feature check every 10 minutes
            properties.put("FEATURE_EXPIRY",
                    String.valueOf(FEATURE_CHECK_INTERVAL));
        }

        // The instances are not kept, so creating them here is their only use in this code.
        new FeatureCheck();
        new ApplyFeatureChanges();
        new FeatureIsDisabled();
        new ShowSecuritySettingsApi();
        new CSRFFeatureUpdate();
        new PersistentSesssionFeatureUpdate();
        new XFramesFeatureUpdate();
        new SSLFeatureUpdate();
        new ShowSecuritySettingsHosted();
        new TelephonyProviderSourceList();
        new ProviderSourceUpdate();
        new SocialForEventsUpdate();
    }

    /**
     * Returns whether featureId (a feature-id string or its numeric database id as a string) is
     * disabled for the account. First it removes expired entries from the front of the cache, then
     * it reads the account's entry or loads it from the database. If updateFeatureSet throws, the
     * exception reaches the caller and the cache is left without an entry for that account.
     */
    public static boolean isDisabled(Id accountId, String featureId)
            throws Exception
    {
        long currentTime = System.currentTimeMillis();
        // Cache keys are the account's database id as a string, matching the key that FeatureCheck
        // removes.
        String key = String.valueOf(accountId.getDatabaseId());

        AccountFeatures features = null;
        AccountFeatures targetAccountFeatures = null;
        synchronized (m_featureLock)
        {
            // Walks entries oldest first and stops at the first fresh one, so each call only
            // examines expired entries plus one.
            Iterator<String> iter =
                    m_disabledFeaturesMap.keySet().iterator();
            while (iter.hasNext())
            {
                features = m_disabledFeaturesMap.get(iter.next());
                // With the default 600000 ms, an entry loaded at t=0 is still used at t=600000
                // (difference equal to the interval) and removed at t=600001.
                if ((currentTime - features.m_date) <= FEATURE_CHECK_INTERVAL)
                {
                    // can safely assume that all remaining elements are not stale
                    break;
                }
                else
                {
                    iter.remove();
                }
            }

            // The account's own entry was already checked for expiry by the loop above if it was
            // stale, so any entry still present is fresh.
            if (m_disabledFeaturesMap.containsKey(key))
            {
                targetAccountFeatures = m_disabledFeaturesMap.get(key);
            }
            else
            {
                // update the features by going to db and then save the features object in map
                targetAccountFeatures = updateFeatureSet(accountId);
                // The new entry is stamped with the current time and goes to the end of the map,
                // which keeps the age ordering the eviction loop depends on.
                m_disabledFeaturesMap.put(key, targetAccountFeatures);
            }
        }


        // Runs outside the lock; the entry's feature set is not changed after construction, so it
        // can be read here.
        return targetAccountFeatures.m_features.contains(featureId);
    }

    /**
     * True only when the admin protocol is https and either the global sslOnly setting is "yes" or
     * enhanced security is not disabled for the account. Because of short-circuit evaluation,
     * isDisabled, which may touch the database, is called only when the protocol is https and
     * sslOnly is not "yes".
     */
    public static boolean sslOnly(Id accountId) throws Exception
    {
        return ConfigProperty.adminProtocol.equals("https://") &&
                (ConfigProperty.sslOnly.equals("yes") ||
                !isDisabled(accountId, AccountFeature.FEATURE_ENHANCED_SECURITY));
    }

    /**
     * Same rule as sslOnly, except that the global override is the boolean sslOnlyApp flag.
     */
    public static boolean sslOnlyApp(Id accountId) throws Exception
    {
        return ConfigProperty.adminProtocol.equals("https://") &&
                (ConfigProperty.sslOnlyApp ||
                        !isDisabled(accountId, AccountFeature.FEATURE_ENHANCED_SECURITY));
    }

    /**
     * Action "feature-check": evicts cached disabled features for each account listed in the
     * request, so the next isDisabled call for them reloads from the database. It only clears this
     * class's static map.
     */
    private static class FeatureCheck extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "feature-check";
        }

        public int getUpdate()
        {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_DENIED;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Every row of a multi-row request is cast to ActionRequest and must carry an account
            // id.
            for (Iterator<Row> i = req.getRows().iterator(); i.hasNext();)
            {
                ActionRequest curRequest = (ActionRequest) i.next();

                Id accountId =  curRequest.getId(Account.ID);
                String key = String.valueOf(accountId.getDatabaseId());

                // Removing a key that is absent has no effect, so repeated or unknown account ids
                // are harmless.
                synchronized (m_featureLock)
                {
                    // remove account features from map
                    m_disabledFeaturesMap.remove(key);
                }
                logger.info("FeatureCheck: Removed stale info from the disabled features " +
                        "map for account-id={}", accountId.getDatabaseId());
            }
        }
    }

    /**
     * Action "apply-feature-changes": hands the account id from the request to
     * AccountManager.applyFeatures without changing any feature rows.
     */
    private static class ApplyFeatureChanges extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "apply-feature-changes";
        }

        public int getUpdate()
        {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_DENIED;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId =  req.getId(Account.ID);
            AccountManager.applyFeatures(ctx, accountId);
        }
    }

    /**
     * Action "feature-is-disabled": reports whether one feature is disabled for the caller's own
     * account, using the cached lookup in isDisabled.
     */
    private static class FeatureIsDisabled extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "feature-is-disabled";
        }

        public int getUpdate()
        {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_DENIED;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Uses the session's account rather than an account id from the request, so callers
            // can only query their own account.
            Id accountId = ctx.getAccount();
            String featureId =  req.getString(AccountFeature.FEATURE_ID);

            Row row = Row.emptyRow();
            row.set(Account.ID, accountId);
            row.set(AccountFeature.FEATURE_ID, featureId);
            // May trigger a database load under m_featureLock when the account is not cached or
            // its entry has expired.
            row.set("is-disabled", isDisabled(accountId, featureId));

            resp.add("feature-is-disabled", row);
        }
    }

    /**
     * Loads the disabled features of one account into a new cache entry. It fetches the account
     * row, falling back to a fetch with DISABLED set, picks special features by account type, and
     * asks AccountDAL for the disabled feature rows. The method is called from isDisabled while
     * m_featureLock is held. Any exception is logged and rethrown, and the context is closed in
     * either case.
     */
    private static AccountFeatures updateFeatureSet(Id accountId)
            throws Exception
    {
        try
        {
            Context ctx = null;

            try
            {
                ctx = new Context("feature-set-update");

                Row accountInfo = null;
                try
                {
                    // Throws StatusException.NoData when the plain account lookup finds nothing,
                    // which leads to the retry below.
                    accountInfo = ctx.fetch(new Account(accountId));
                }
                catch (StatusException.NoData ex)
                {
                    // There is a case when account has been just made inactive;
                    // therefore we will not see them in Account table
                    Account account = new Account(accountId);
                    // Retries the lookup with DISABLED set to true; if that also finds nothing,
                    // the exception goes to the outer catch and is rethrown.
                    account.set(Account.DISABLED, true);
                    accountInfo = ctx.fetch(account);
                }

                // Group accounts and other accounts read different configuration defaults in
                // updateSpecialFeaturesList.
                boolean isAccountGroup =
                        Account.TYPE_GROUP.equals(accountInfo.getString(Account.TYPE));

                List<String> specialFeatures = new ArrayList<String>();

                // add to this list any feature that requires special handling
                updateSpecialFeaturesList(specialFeatures, isAccountGroup);

                // The special features list, possibly empty, is passed to the DAL together with
                // the account id.
                Rows rows = AccountDAL.getDisabledFeatures(ctx, accountId,
                        specialFeatures);

                Set<String> disabledFeatures = new HashSet<String>();
                Iterator<Row> iter = rows.iterator();
                while (iter.hasNext())
                {
                    // Each row adds two strings, for example a feature-id name and its numeric id,
                    // so isDisabled matches callers that pass either one.
                    Row row = iter.next();
                    // add feature identifier and feature database id
                    disabledFeatures.add(row.getString("feature-id"));
                    disabledFeatures.add(String.valueOf(
                            row.getId("feature-id").getDatabaseId()));
                }

                return new AccountFeatures(String.valueOf(accountId.getDatabaseId()),
                        disabledFeatures);
            }
            finally
            {
                // ctx stays null only if the Context constructor itself threw, in which case there
                // is nothing to close.
                if (ctx != null)
                {
                    ctx.close();
                }
            }
        }
        catch (Exception e)
        {
            // Logs and then rethrows the same exception, so isDisabled fails instead of caching an
            // empty feature set.
            logger.info("Error updating feature set: " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Adds FEATURE_ENHANCED_SECURITY to the list when the configured enhanced-security default for
     * this account type is off. Group accounts read bamaGroupsEnhancedSecurityDefault and other
     * accounts read enhancedSecurityDefault. It only appends, so calling it twice on the same list
     * adds the feature twice.
     */
    public static void updateSpecialFeaturesList(List<String> specialFeatures,
                                                 boolean isAccountGroup)
    {
        if (isAccountGroup)
        {
            if (!ConfigProperty.bamaGroupsEnhancedSecurityDefault)
            {
                specialFeatures.add(AccountFeature.FEATURE_ENHANCED_SECURITY);
            }
        }
        else
        {
            if (!ConfigProperty.enhancedSecurityDefault)
            {
                specialFeatures.add(AccountFeature.FEATURE_ENHANCED_SECURITY);
            }
        }
    }

    /**
     * Action "show-security-settings-api" (super access, read-only): reports security settings for
     * the current session from configuration and the context. It returns three sections:
     * visibility flags and session header, CSRF XML API details, and a list of generated URLs.
     */
    private static class ShowSecuritySettingsApi extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "show-security-settings-api";
        }

        public int getUpdate()
        {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            List<Row> list = new ArrayList<Row>();
            Row row = Row.emptyRow();

            // CSRF settings are shown only when token protection is on globally and the API view
            // is enabled.
            boolean isCSRFVisible = ConfigProperty.csrfTokenProtection &&
                    ConfigProperty.showCsrfApiView;
            row.set("csrf", isCSRFVisible);

            boolean isXFramesVisible = ConfigProperty.enableXFrameOptions;
            row.set("xframes-visible", isXFramesVisible);

            boolean isXFramesForced = ConfigProperty.forceXFrameOptions;
            row.set("xframes-forced", isXFramesForced);

            boolean useSessionHeader = ConfigProperty.useSessionHeader;
            row.set("use-authses", useSessionHeader);

            String sessionHeader = "";

            if(useSessionHeader)
            {
                // The header name is derived from the request's host and is left as an empty
                // string when session headers are off.
                sessionHeader = Context.getSessionHeaderName(ctx.getHost());
            }

            row.set("authses", sessionHeader);

            list.add(row);
            resp.add("show", "security", list);

            List<Row> csrfDetailsList = new ArrayList<Row>();
            Row csrfDetailsRow = Row.emptyRow();

            // The account counts as protected only when global CSRF protection is on and the
            // context reports API protection for the account.
            boolean csrfAccountXmlApiProtected =
                    ConfigProperty.csrfTokenProtection && ctx.isAccountAPICsrfProtected();

            csrfDetailsRow.set("csrf-xml-api-protection", csrfAccountXmlApiProtected);

            boolean isCSRFProtectedMethodsOnly = csrfAccountXmlApiProtected &&
                 ConfigProperty.restrictUpdateApiMethods;

            csrfDetailsRow.set("csrf-xml-api-restrict-methods", isCSRFProtectedMethodsOnly);

            String csrfExemptAPIPath = "";
            boolean csrfXmlApiExempted = false;

            // The exempt path is read only for protected accounts, and a non-empty path means an
            // exemption is active; otherwise the fields stay at "" and false.
            if (csrfAccountXmlApiProtected)
            {
                csrfExemptAPIPath = ctx.getCSRFExemptAPIPath();
                csrfXmlApiExempted = csrfExemptAPIPath.length() > 0;
            }

            csrfDetailsRow.set("csrf-xml-api-exemption", csrfXmlApiExempted);

            csrfDetailsRow.set("csrf-xml-api-exempt-current-path", csrfExemptAPIPath);

            csrfDetailsRow.set("csrf-xml-api-exemption-auto-count",
                    ConfigProperty.csrfExemptionAutogenerateCount);

            csrfDetailsList.add(csrfDetailsRow);
            resp.add("csrf", "details", csrfDetailsList);

            List<Row> csrfExemptUrlsList = new ArrayList<Row>();
            Row csrfExemptUrlsRow = null;

            // Produces csrfExemptionAutogenerateCount rows named url_0, url_1 and so on, each with
            // a value from XSLTExtensions.getUniqueURL; a count of 0 or less gives an empty list.
            // For example, a count of 3 gives url_0 to url_2.
            for (int i = 0; i < ConfigProperty.csrfExemptionAutogenerateCount; i++)
            {
                csrfExemptUrlsRow = Row.emptyRow();
                csrfExemptUrlsRow.set("name", "url_" + i);
                csrfExemptUrlsRow.set("value", XSLTExtensions.getUniqueURL());
                csrfExemptUrlsList.add(csrfExemptUrlsRow);
            }

            resp.add("exemptions", "urls", csrfExemptUrlsList);

        }
    }

    /**
     * Action "csrf-feature-update": turns CSRF token protection and the XML API URL exemption on
     * or off for an account. A stored AccountFeature row for FEATURE_CSRF_TOKEN_PROTECTION marks
     * the feature as disabled.
     */
    private static class CSRFFeatureUpdate extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "csrf-feature-update";
        }

        public int getUpdate()
        {
            return ActionHandler.UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Evaluates as (!csrfTokenProtection && !isBama) || !showCsrfApiView, so it returns
            // without changes when the API view is hidden, or when protection is off and the
            // context is not bama.
            if (!ConfigProperty.csrfTokenProtection && !ctx.isBama() ||
                    !ConfigProperty.showCsrfApiView)
            {
                return;
            }

            // Falls back to the session's account when the request names none.
            Id accountId =
                    req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();

            try
            {
                // The MODIFY check comes before any write, so a caller without rights changes
                // nothing; the failure is logged and rethrown.
                ctx.checkPermissions(Context.Perm.MODIFY, accountId);
            }
            catch (Exception e)
            {
                logger.warn("Permission check on account MODIFY failed: " +
                        "Account administrator previlege is required!");
                throw e;
            }

            // A missing flag counts as false, so a request without it disables CSRF protection for
            // the account.
            boolean enabled =
                    req.contains(AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION) ?
                            req.getBoolean(AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION) : false;

            // Parsed as (enabled && contains) ? getBoolean : false, so the exemption can only be
            // on while protection is also being enabled.
            boolean exemptionEnabled = enabled && req.contains("csrf-xml-api-url-exemption") ?
                    req.getBoolean("csrf-xml-api-url-exemption") : false;

            AclField aclField = new AclField(accountId, FieldName.AF_CSRF_XML_API_URL_PATH);

            // The stored path is rewritten only when the request says it changed; an unchanged
            // exemption keeps the existing value.
            if (exemptionEnabled)
            {
                if (req.contains("csrf-xml-api-url-path-changed") &&
                        req.getBoolean("csrf-xml-api-url-path-changed"))
                {
                    aclField.set(AclField.VALUE, req.getString(FieldName.AF_CSRF_XML_API_URL_PATH));
                    ctx.update(aclField);
                }
            }
            else
            {
                // Any case without an active exemption deletes the stored URL path, including when
                // protection is being disabled.
                ctx.delete(aclField);
            }

            AccountFeature feature = new AccountFeature();
            feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION);
            feature.set(AccountFeature.ID, accountId);

            // Enabling deletes the feature row; disabling stores it from the context date until
            // AclQuota.QUOTA_END_DATE.
            if (enabled)
            {
                ctx.delete(feature);
            }
            else
            {
                feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
                ctx.update(feature);
            }

            // Features are applied unless the request explicitly sets apply-features to false,
            // which lets a caller batch several updates and apply them once.
            boolean applyFeatures = req.contains("apply-features") ?
                    req.getBoolean("apply-features") : true;

            if (applyFeatures)
            {
                // apply account features
                AccountManager.applyFeatures(ctx, accountId);
            }
        }
    }

    /**
     * Action "persistent-session-feature-update" (normal API access): turns persistent sessions on
     * or off for an account and, when they are turned off, also disables the account's refresh
     * tokens.
     */
    private static class PersistentSesssionFeatureUpdate extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "persistent-session-feature-update";
        }

        public int getUpdate()
        {
            return ActionHandler.UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_NORMAL;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId =
                    req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();

            try
            {
                ctx.checkPermissions(Context.Perm.MODIFY, accountId);
            }
            catch (Exception e)
            {
                logger.warn("persistent-session-feature-update - Permission check on account MODIFY failed: " +
                        "Account administrator previlege is required!");
                throw e;
            }

          // Nothing is written unless persistent cookies are enabled in configuration and the
          // request carries the flag; the permission check above still runs first.
          if (ConfigProperty.persistentCookie &&
                  req.contains(AccountFeature.FEATURE_PERSISTENT_SESSION))
            {

                boolean enabled =
                        req.contains(AccountFeature.FEATURE_PERSISTENT_SESSION) ?
                                req.getBoolean(AccountFeature.FEATURE_PERSISTENT_SESSION) : false;

                AccountFeature feature = new AccountFeature();
                feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_PERSISTENT_SESSION);
                feature.set(AccountFeature.ID, accountId);

                // Enabling deletes the feature row; disabling stores it until QUOTA_END_DATE and
                // then calls RefreshTokenDal for the account.
                if (enabled)
                {
                    ctx.delete(feature);
                }
                else
                {
                    feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                    feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
                    ctx.update(feature);
                    // disable all persistent tokens
                    RefreshTokenDal.disableTokensForAccount(ctx, accountId);
                }
                boolean applyFeatures = req.contains("apply-features") ?
                        req.getBoolean("apply-features") : true;

                if (applyFeatures)
                {
                    // applying account features
                    AccountManager.applyFeatures(ctx, accountId);
                }
            }
        }
    }

    /**
     * Action "xframes-feature-update": stores or removes the X-Frame-Options feature row for an
     * account. Unlike the other toggles here, a stored row means the option is on.
     */
    private static class XFramesFeatureUpdate extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "xframes-feature-update";
        }

        public int getUpdate()
        {
            return ActionHandler.UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // A request without the flag is logged and ignored, before any permission check.
            if (!req.contains(AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT))
            {
                logger.info("fid-xframe-options-for-account feature unavailable, returning");
                return;
            }

            // When X-Frame-Options are forced globally, the request is ignored and no row changes.
            if(ConfigProperty.forceXFrameOptions)
            {
                return;
            }

            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();

            try
            {
                ctx.checkPermissions(Context.Perm.MODIFY, accountId);
            }
            catch (Exception e)
            {
                logger.warn("Permission check on account MODIFY failed: " +
                        "Account administrator previlege is required!");
                throw e;
            }

            // The flag's presence was checked above, so this read only depends on its value.
            boolean enableXFrames = req.getBoolean(AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT);

            AccountFeature feature = new AccountFeature();
            feature.set(AccountFeature.FEATURE_ID,
                    AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT);
            feature.set(AccountFeature.ID, accountId);

            // Enabling stores the row from the context date until QUOTA_END_DATE; disabling
            // deletes it.
            if (enableXFrames)
            {
                feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
                ctx.update(feature);
            }
            else
            {
                ctx.delete(feature);
            }

            boolean applyFeatures = req.contains("apply-features") ?
                    req.getBoolean("apply-features") : true;

            if (applyFeatures)
            {
                // applying account features
                AccountManager.applyFeatures(ctx, accountId);
            }
        }
    }

    /**
     * Action "ssl-feature-update": sets two features for an account in one request, insecure
     * connection and enhanced security. Both flags are read with getBoolean without a presence
     * check.
     */
    private static class SSLFeatureUpdate extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "ssl-feature-update";
        }

        public int getUpdate()
        {
            return ActionHandler.UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId =
                    req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();

            try
            {
                ctx.checkPermissions(Context.Perm.MODIFY, accountId);
            }
            catch (Exception e)
            {
                logger.warn("Permission check on account MODIFY failed: " +
                        "Account administrator previlege is required!");
                throw e;
            }

            // For insecure connections, enabling deletes the feature row and disabling stores it
            // until QUOTA_END_DATE.
            boolean enabled =
                    req.getBoolean(AccountFeature.FEATURE_INSECURE_CONNECTION);

            AccountFeature feature = new AccountFeature();
            feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_INSECURE_CONNECTION);
            feature.set(AccountFeature.ID, accountId);

            if (enabled)
            {
                ctx.delete(feature);
            }
            else
            {
                feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
                ctx.update(feature);
            }

            // The same variable and a new AccountFeature object are reused for the second feature,
            // so the first feature's fields do not carry over.
            enabled = req.getBoolean(AccountFeature.FEATURE_ENHANCED_SECURITY);

            feature = new AccountFeature();
            feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_ENHANCED_SECURITY);
            feature.set(AccountFeature.ID, accountId);

            if (enabled)
            {
                // record the feature for the account with an end date of now
                feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                feature.set(AccountFeature.DATE_END, ctx.getDate());
                ctx.update(feature);
            }
            else
            {
                // Disabling stores the enhanced-security row until QUOTA_END_DATE, while enabling
                // above stores it with its end date equal to its begin date.
                feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
                ctx.update(feature);
            }

            // Features are applied after both rows are written, unless apply-features is
            // explicitly false.
            boolean applyFeatures = req.contains("apply-features") ?
                    req.getBoolean("apply-features") : true;

            if (applyFeatures)
            {
                // apply account features
                AccountManager.applyFeatures(ctx, accountId);
            }
        }
    }

    /**
     * Action "show-security-settings-hosted": reports the same three sections as the API variant,
     * but for an account named in the request. It reads that account's stored CSRF feature through
     * isDisabled and takes the session header name from the account's domain name.
     */
    private static class ShowSecuritySettingsHosted extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "show-security-settings-hosted";
        }

        public int getUpdate()
        {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            List<Row> list = new ArrayList<Row>();
            Row row = Row.emptyRow();
            // The account id is required here; there is no fallback to the session's account.
            Id accountId = req.getId(Account.ID);

            // The VIEW check comes before the account fetch, so no data is read for a caller
            // without rights.
            ctx.checkPermissions(Context.Perm.VIEW, accountId);
            Row account = ctx.fetch(new Account(accountId));

            boolean isCSRFVisible = ConfigProperty.showCsrfApiView;
            row.set("csrf", isCSRFVisible);

            boolean isXFramesVisible = ConfigProperty.enableXFrameOptions;
            row.set("xframes-visible", isXFramesVisible);

            boolean isXFramesForced = ConfigProperty.forceXFrameOptions;
            row.set("xframes-forced", isXFramesForced);

            boolean useSessionHeader = ConfigProperty.useSessionHeader;
            row.set("use-authses", useSessionHeader);

            String sessionHeader = "";

            if(useSessionHeader)
            {
                // Unlike the API variant, the header name comes from the account's DOMAIN_NAME,
                // not from the request host.
                sessionHeader = Context.getSessionHeaderName(
                        account.getString(Account.DOMAIN_NAME));
            }

            row.set("authses", sessionHeader);

            list.add(row);
            resp.add("show", "security", list);

            List<Row> csrfDetailsList = new ArrayList<Row>();
            Row csrfDetailsRow = Row.emptyRow();

            // Protection is derived only from the account's feature row in the cache, and the
            // global csrfTokenProtection setting is not consulted.
            boolean csrfAccountXmlApiProtected =
                    !isDisabled(accountId, AccountFeature.FEATURE_CSRF_TOKEN_PROTECTION);

            csrfDetailsRow.set("csrf-xml-api-protection", csrfAccountXmlApiProtected);

            boolean isCSRFProtectedMethodsOnly = csrfAccountXmlApiProtected &&
                    ConfigProperty.restrictUpdateApiMethods;

            csrfDetailsRow.set("csrf-xml-api-restrict-methods", isCSRFProtectedMethodsOnly);

            String csrfExemptAPIPath = "";
            boolean csrfXmlApiExempted = false;

            if (csrfAccountXmlApiProtected)
            {
                // The exempt path comes from AccountManager for the named account; a non-empty
                // path marks the exemption as active.
                csrfExemptAPIPath = AccountManager.getExemptAPIPath(ctx, accountId);
                csrfXmlApiExempted = csrfExemptAPIPath.length() > 0;
            }

            csrfDetailsRow.set("csrf-xml-api-exemption", csrfXmlApiExempted);

            csrfDetailsRow.set("csrf-xml-api-exempt-current-path", csrfExemptAPIPath);

            csrfDetailsRow.set("csrf-xml-api-exemption-auto-count",
                    ConfigProperty.csrfExemptionAutogenerateCount);

            csrfDetailsList.add(csrfDetailsRow);
            resp.add("csrf", "details", csrfDetailsList);

            List<Row> csrfExemptUrlsList = new ArrayList<Row>();
            Row csrfExemptUrlsRow = null;

            for (int i = 0; i < ConfigProperty.csrfExemptionAutogenerateCount; i++)
            {
                csrfExemptUrlsRow = Row.emptyRow();
                csrfExemptUrlsRow.set("name", "url_" + i);
                csrfExemptUrlsRow.set("value", XSLTExtensions.getUniqueURL());
                csrfExemptUrlsList.add(csrfExemptUrlsRow);
            }

            resp.add("exemptions", "urls", csrfExemptUrlsList);
        }
    }

    /**
     * Action "telephony-provider-source-list": after a VIEW check on the account, returns whether
     * the deployment is enterprise and the account's provider recording sources, filtered by
     * request parameters.
     */
    private static class TelephonyProviderSourceList extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "telephony-provider-source-list";
        }

        public int getUpdate()
        {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = null;
            // Uses the account id from the request when present, otherwise the session's account.
            if (req.contains(Account.ID))
            {
                accountId = req.getId(Account.ID);
            }
            else
            {
                accountId = ctx.getAccount();
            }

            ctx.checkPermissions(Context.Perm.VIEW, accountId);
            Row row = Row.emptyRow();
            // This value comes from AccountManager and is not specific to the account.
            row.set("is-enterprise", AccountManager.isEnterprise());
            resp.add("account-is-enterprise", row);

            // A Filter is built from the request and passed to TelephonyManager along with the
            // account id.
            Rows recordingSourceList =
                TelephonyManager.listAllProviderRecordingSource(ctx, new Filter(req), accountId);
            resp.add("telephony-provider-recording-source-list", "provider", recordingSourceList);
        }
    }

    /**
     * Action "telephony-provider-source-update": sets the recording source of one or more
     * telephony providers for a single account, one request row per provider.
     */
    private static class ProviderSourceUpdate extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "telephony-provider-source-update";
        }

        public int getUpdate()
        {
            return ActionHandler.UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Returns early only when the provider id is missing and the request sets optional to
            // true; a missing id without that flag goes on to the update loop.
            if (!req.contains(AclTeleProvider.PROVIDER_ID))
            {
                if (req.contains("optional") && req.getBoolean("optional"))
                {
                    return;
                }
            }

            Id accountId = null;
            if (req.contains(Account.ID))
            {
                accountId = req.getId(Account.ID);
            }
            else
            {
                accountId = ctx.getAccount();
            }
            // The permission check runs once for the account before any row is processed.
            ctx.checkPermissions(Context.Perm.VIEW, accountId);

            ActionRequest curRequest;
            // Rows are applied in request order, each with its own provider id and recording
            // source but the same account; a failure on one row stops the loop, and earlier rows
            // are not undone here.
            for (Iterator<Row> requestIterator = req.getRows().iterator();
                    requestIterator.hasNext();)
            {
                curRequest = (ActionRequest) requestIterator.next();
                TelephonyManager.updateProviderRecordingSource(ctx, accountId,
                    curRequest.getId(AclTeleProvider.PROVIDER_ID),
                    curRequest.getString(AclTeleProvider.RECORDING_SOURCE));
            }
        }
    }

    /**
     * Action "social-for-events-update": stores or removes the social-for-events feature row for
     * the caller's own account. Limited admins without MODIFY rights can still pass when the
     * request includes the login-same-as-email field.
     */
    private static class SocialForEventsUpdate extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "social-for-events-update";
        }

        public int getUpdate()
        {
            return ActionHandler.UPDATES_ALLOWED;
        }

        public long getAccess()
        {
            return ActionHandler.API_ACCESS_SUPER;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (!req.contains(AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED))
            {
                return;
            }

            // Always the session's account; an account id in the request is not used.
            Id accountId =
                    ctx.getAccount();
            try
            {
                ctx.checkPermissions(Context.Perm.MODIFY, accountId);
            }
            catch (Exception e)
            {
                // For a limited admin whose request carries AF_LOGIN_SAME_AS_EMAIL, the
                // CHANGE_LOGIN_PW_POLICY check replaces MODIFY; if that also fails, its own
                // exception is thrown.
                if (ctx.isLimitedAdmin() && req.contains(FieldName.AF_LOGIN_SAME_AS_EMAIL))
                {
                    ctx.checkPermissions(Context.Perm.CHANGE_LOGIN_PW_POLICY, ctx.getAccount());
                }
                else
                {
                    logger.info(getName() + ": checkPermissions failed");
                    throw e;
                }
            }

            // The flag's presence was checked at the top, so only its value matters here.
            boolean enabled =
                    req.getBoolean(AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED);

            AccountFeature feature = new AccountFeature();
            feature.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED);
            feature.set(AccountFeature.ID, accountId);

            // A true flag deletes the row and false stores it until QUOTA_END_DATE; this handler
            // does not call AccountManager.applyFeatures.
            if (enabled)
            {
                ctx.delete(feature);
            }
            else
            {
                feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
                feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
                ctx.update(feature);
            }
        }
    }
}
