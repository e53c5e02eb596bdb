package com.lanvadex.breeze.account;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ClusterDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.servlet.RequestHandler;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.LicenseModelConstants;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ProductNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Account wide settings and the account actions: the account's own row (account-info), the
 * framing policy of its pages in the CMS (account-xframe-options-cq) and how meeting time is
 * charged back (chargebacks-settings).
 * Also answers whether this server is an enterprise install (the "is-enterprise" row of
 * PPS_CONFIG) and makes changed account features take effect on every host.
 */
public class AccountManager extends ActionDispatcher
{
    private static final Logger logger = LogManager.getLogger(AccountManager.class);

    /**
     * The account-wide chargeback rules DataManager knows; any other account value leaves the
     * rule to each meeting.
     */
    private static final List<String> ACCOUNT_CHARGEBACK_RULES =
            Arrays.asList("to-each-attendee", "to-meeting-host", "cost-center", "company");

    // X-Frame-Options mode stored in the account fields: same origin, or allow from a URI
    private static final String XFRAMES_SAMEORIGIN = "0";

    /**
     * volatile, so a domain written by one thread is seen by the others.
     */
    private static volatile String m_enterpriseAccountDomain = null;

    static {
        // Each handler is created once, when this class loads; the instances are not kept in a
        // field.
        new AccountInfo();
        new AccountXFrameOptionsCQ();
        new ChargebacksSettings();
    }

    /**
     * The account row with its account fields (names, email, password rules, colours), for the
     * account of the request or the caller's own. The serial key is left out.
     */
    private static class AccountInfo extends ActionHandler
    {
        public String getName() { return "account-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Without an account-id in the request, the caller's own account is used.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            // Reading another account needs permission 4 on that account; the caller's own account
            // needs only the handler's access.
            if (accountId.getDatabaseId() != ctx.getAccount().getDatabaseId()) {
                ctx.checkPermissions(4L, accountId);
            }
            Row account = ctx.fetch(new Account(accountId));
            if (account.contains(Account.SERIAL_KEY)) {
                account.remove(Account.SERIAL_KEY);
            }
            resp.add("account", account);
        }
    }

    /**
     * The X-Frame-Options policy the CMS applies to the account's pages: whether it is on, the
     * mode and URI (the CMS pair when the account sets one apart from this server's), and the
     * CMS publish and account URIs the policy allows.
     */
    private static class AccountXFrameOptionsCQ extends ActionHandler
    {
        public String getName() { return "account-xframe-options-cq"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 0L; }
        public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();

            // On only when the CMS option is set and either forcing is on or the account's own
            // X-Frame-Options feature is disabled.
            boolean enableXFrame = ConfigProperty.enableXFrameOptionsCQ && (ConfigProperty.forceXFrameOptions
                    || FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT));

            Map<String, String> fields = new HashMap<String, String>();
            try {
                Iterator<Row> iter = AccountDAL.getAccountXFramesInfo(ctx, accountId).iterator();
                while (iter.hasNext()) {
                    Row field = iter.next();
                    fields.put(field.getString(AclField.FIELD_ID), field.getString(AclField.VALUE));
                }
            } catch (StatusException.NoData e) {
                // no account fields: the defaults apply
            }
            // Only the exact string "true" selects the CMS pair; a missing field or any other
            // value uses this server's pair.
            boolean differentForCQ = "true".equals(fields.get(FieldName.AF_XFRAMES_OPTIONS_DIFFERENT_FOR_CPS_AND_CQ));
            String allowFrom = fields.get(differentForCQ ? FieldName.AF_XFRAMES_OPTIONS_CQ : FieldName.AF_XFRAMES_OPTIONS);
            String allowFromURI = fields.get(differentForCQ ? FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI_CQ
                    : FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI);

            Row row = Row.emptyRow();
            row.set("enable-xframe", String.valueOf(enableXFrame));
            // With no mode stored, same origin ("0") is sent; a missing URI is set as null.
            row.set("allow-from", allowFrom == null ? XFRAMES_SAMEORIGIN : allowFrom);
            row.set("allow-from-uri", allowFromURI);
            row.set("cq-publish-uri", ConfigProperty.cqPublishServerURL);
            // adminProtocol is put directly before the domain, with no separator added here.
            row.set("account-uri", ConfigProperty.adminProtocol + ctx.getAccountDomain(accountId));
            resp.add("account-xframe-options", row);
        }
    }

    /**
     * The account's chargeback setting: "disabled" when the account has no chargebacks,
     * "enabled" for an account-wide rule, "enabled-per-meeting" when each meeting names its own,
     * no setting when the account has none.
     */
    private static class ChargebacksSettings extends ActionHandler
    {
        public String getName() { return "chargebacks-settings"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            Row row = Row.emptyRow();
            // The feature check comes first, so a disabled feature answers "disabled" whatever
            // rule is stored.
            if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CHARGEBACKS)) {
                row.set("setting", "disabled");
            } else {
                String rule = AclManager.getAclFieldValueByAclId(ctx, accountId, FieldName.AF_CHARGEBACKS);
                // With no rule stored, the row is sent without a setting.
                if (rule != null) {
                    // A rule in ACCOUNT_CHARGEBACK_RULES is account-wide; any other non-null
                    // value, even "", counts as per meeting.
                    row.set("setting", ACCOUNT_CHARGEBACK_RULES.contains(rule) ? "enabled" : "enabled-per-meeting");
                }
            }
            resp.add("chargebacks-settings", row);
        }
    }

    /**
     * True on an enterprise (licensed, on premises) install, false on a hosted one, as the
     * "is-enterprise" row of PPS_CONFIG says. Without that row the install counts as enterprise,
     * as in ConfigProperty's DOMAIN_RESTRICTED_LOGIN check, so the licensed account 7 is never
     * taken for a hosted system account and keeps its licensed features.
     */
    public static boolean isEnterprise()
    {
        // Both a missing row (the default true) and a failed read give true.
        try {
            return ConfigProperty.getBoolean("IS_ENTERPRISE", true);
        } catch (Exception e) {
            logger.error("IS_ENTERPRISE could not be read", e);
            return true;
        }
    }

    /**
     * The domain name of the licensed account 7, read once from the database and kept; refresh
     * reads it again.
     */
    public static String getEnterpriseAccountDomain(boolean refresh) throws Exception
    {
        // A null domain is not kept, so every later call reads the database again until one is
        // found.
        if (refresh || m_enterpriseAccountDomain == null) {
            Context ctx = null;
            try {
                // This lookup uses its own context, which the finally block closes even when the
                // lookup throws.
                ctx = new Context("enterprise-account-domain");
                Account account = new Account();
                account.set(Account.ID, Account.ACCOUNT_ENTERPRISE);
                m_enterpriseAccountDomain = ctx.getAccountDomain(account.getId(Account.ID));
            } finally {
                if (ctx != null) {
                    ctx.close();
                }
            }
        }
        return m_enterpriseAccountDomain;
    }

    /**
     * The enabled account whose domain name is the given host; NoData when there is none.
     */
    public static Row getAccountByDomainName(Context ctx, String domainName) throws Exception
    {
        // The domain is lowercased so the lookup ignores the case of the host name; null is passed
        // on as null.
        return AccountDAL.getAccountByDomainName(ctx, domainName == null ? null : domainName.toLowerCase());
    }

    /**
     * True for an account made for the marketing platform (its is-marketo field).
     */
    public static boolean isMarketoAccount(Context ctx, Id accountId) throws Exception
    {
        // A null account is false without any lookup.
        if (accountId == null) {
            return false;
        }
        // parseBoolean gives false for a missing field and for anything but "true", in any case.
        return Boolean.parseBoolean(AclManager.getAclFieldValueByAclId(ctx, accountId, FieldName.AF_IS_MARKETO));
    }

    /**
     * True while the account's email notification feature is off.
     */
    public static boolean areEmailsSuppressed(Context ctx, Id accountId) throws Exception
    {
        return FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_EMAIL_SUPPRESSED);
    }

    /**
     * The CSRF-exempt XML API path the account set, "" when none.
     */
    public static String getExemptAPIPath(Context ctx, Id accountId) throws Exception
    {
        String path = AclManager.getAclFieldValueByAclId(ctx, accountId, FieldName.AF_CSRF_XML_API_URL_PATH);
        // "" rather than null, so callers need no null check.
        return path == null ? "" : path;
    }

    /**
     * The root folder of the account's tree of that type (sco-id, account-id, type).
     */
    public static Row getAccountTree(Context ctx, Id accountId, String treeType) throws Exception
    {
        return AccountDAL.listAccountTrees(ctx, accountId, treeType).getRow();
    }

    /**
     * The host group a named base plan type gives its hosts.
     */
    public static String getGroupByNamedPlanType(String planType) throws StatusException.Invalid
    {
        if (LicenseModelConstants.STANDARD_TRAINING_PLAN.equals(planType)) {
            return Principal.TYPE_STANDARD_TRAINING_HOST;
        } else if (LicenseModelConstants.PREMIUM_TRAINING_PLAN.equals(planType)) {
            return Principal.TYPE_PREMIUM_TRAINING_HOST;
        } else if (LicenseModelConstants.ENTERPRISE_TRAINING_PLAN.equals(planType)) {
            return Principal.TYPE_ENTERPRISE_TRAINING_HOST;
        } else if (LicenseModelConstants.STANDARD_WEBINAR_PLAN.equals(planType)) {
            return Principal.TYPE_STANDARD_WEBINAR_HOST;
        } else if (LicenseModelConstants.PREMIUM_WEBINAR_PLAN.equals(planType)) {
            return Principal.TYPE_PREMIUM_WEBINAR_HOST;
        } else if (LicenseModelConstants.ENTERPRISE_WEBINAR_PLAN.equals(planType)) {
            return Principal.TYPE_ENTERPRISE_WEBINAR_HOST;
        }
        // Any other plan type, null included, is IllegalValue on the named base plan type field.
        throw new StatusException.Invalid.IllegalValue(FieldName.AF_NAMED_BASE_PLAN_TYPE, 0);
    }

    /**
     * The account's product notifications of that type now in force, newest first. With the
     * product notification setting on, one without start or end date counts as in force.
     */
    public static List<ProductNotification> getProductNotificationByType(Context ctx, long accountId, String type)
            throws Exception
    {
        List<ProductNotification> notifications = new ArrayList<ProductNotification>();
        Rows rows = AccountDAL.getActiveProductNotificationsByAccountAndType(ctx, accountId, type,
                ConfigProperty.productNotification);
        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext()) {
            notifications.add(new ProductNotification(iter.next()));
        }
        return notifications;
    }

    /**
     * Keeps this host's cached enable-ncui value of the account in step with the field just
     * stored.
     */
    public static void applyConnectCentralFeatureUpdate(Context ctx, String accountId, String value) throws Exception
    {
        RequestHandler.updateNCUIFieldCache(accountId, "true".equals(value));
    }

    /**
     * The single-account form passes the database id as text to the collection form.
     */
    public static void applyFeatures(Context ctx, Id accountId) throws Exception
    {
        applyFeatures(ctx, Arrays.asList(String.valueOf(accountId.getDatabaseId())));
    }

    /**
     * Makes changed features of the accounts take effect: each host drops its cached feature
     * set of the accounts (feature-check), this host first. A host that fails is logged; its
     * cache runs out by itself.
     */
    public static void applyFeatures(Context ctx, Collection<String> accountIds) throws Exception
    {
        Map<String, String[]> params = new HashMap<String, String[]>();
        // All accounts go in one request, as a multi-valued account-id.
        params.put(Account.ID, accountIds.toArray(new String[0]));

        ActionResponse resp = new ActionResponse();
        // This host comes first. A failure here is only logged, and the other hosts are still
        // called.
        ctx.dispatch("feature-check", new ActionRequest(params, ctx), resp, false);
        if (ActionResponse.OK != resp.getStatus()) {
            logger.warn("feature-check failed on this host: " + resp.getStatus().getCode());
        }

        Iterator<Row> hosts = ClusterDAL.getActiveHosts(ctx).iterator();
        while (hosts.hasNext()) {
            Row host = hosts.next();
            String hostName = host.getString(Host.NAME);
            // Names are compared ignoring case, so this host is not called a second time.
            if (hostName.equalsIgnoreCase(ConfigProperty.hostName)) {
                continue;
            }
            // Each host has its own try, so one unreachable host does not stop the rest; host
            // failures never reach the caller.
            try {
                ActionResponse hostResp = ClusterHandler.callAction(ctx, hostName, host.getString(Host.TICKET),
                        "feature-check", new ActionRequest(params, ctx));
                if (ActionResponse.OK != hostResp.getStatus()) {
                    logger.warn("feature-check failed on host " + hostName + ": " + hostResp.getStatus().getCode());
                }
            } catch (Exception e) {
                logger.warn("feature-check could not reach host " + hostName, e);
            }
        }
    }
}
