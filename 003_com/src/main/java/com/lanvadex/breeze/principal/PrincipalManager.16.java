package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ScoDAL;
import com.jclark.xsl.sax.Indenter;
import com.jclark.xsl.sax.XMLOutputHandler;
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
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.ldap.auth.LDAPConfigReader;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AccountTOS;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.PrincipalTOS;
import com.lanvadex.breeze.model.ProductNotification;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.model.UserProductNotification;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class PrincipalManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);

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
        ActionResponse principalUpdateResp = new ActionResponse();
        ctx.dispatch("telephony-custom-fields", actionReq, principalUpdateResp);
        if (ActionResponse.OK != principalUpdateResp.getStatus()) {
        }
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        Indenter dh = new Indenter(new XMLOutputHandler(byteArrayStream), null);
        principalUpdateResp.parse(dh, true, true);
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
                Row aclField2 = null;
                try {
                    // NoData means no value is stored for this principal and field. The field is
                    // then still listed, with no text content.
                    aclField2 = ctx.fetch(new AclField(principalId, fieldId));
                } catch (StatusException.NoData noData) {
                    // Ignore - aclField2 stays null, so the field is added without a value
                }
                // Clones the field so it can be attached under fieldValues. A JDOM element may
                // have only one parent, and the parsed document keeps the original.
                Element fieldValue = child.clone();
                if (aclField2 != null) {
                    fieldValue.addContent(aclField2.getString(AclField.VALUE));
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

}
