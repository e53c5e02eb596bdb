/*
 * Serves account-branding actions through the dispatcher framework: reading, updating and
 * resetting color fields and logo images, plus help links, support contact info and a redirect
 * check. Colors are stored as per-account ACL fields, and each change is a nested dispatch of
 * acl-field-update or acl-field-delete per field. Images live in a customization SCO that is found
 * through a nested sco-custom-update; the caller's own request is then forwarded to sco-upload, or
 * the SCO is removed with sco-delete. Update handlers always check modify permission first and
 * write fields before images, and every nested dispatch writes into the caller's single response
 * object.
 */
package com.lanvadex.breeze.account;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class CustomizationManager extends ActionDispatcher
{
    private static final Logger logger = org.apache.logging.log4j.LogManager.getLogger(CustomizationManager.class);

    /**
     * Field ids for the login page; updateCustomization reads each one as a request parameter of
     * the same name, and resetCustomizedFields deletes them in this order.
     */
    private static final java.util.List<String> LOGIN_CUSTOMIZATION_LIST = java.util.Arrays.asList(FieldName.AF_LOGIN_GUEST_ENTRY_TEXT_COLOR, FieldName.AF_LOGIN_TEXT_COLOR, FieldName.AF_BACKGROUND_COLOR);
    /**
     * Webapp banner field ids, used the same way as the login list.
     */
    private static final java.util.List<String> WEBAPP_CUSTOMIZATION_LIST = java.util.Arrays.asList(FieldName.AF_BANNER_COLOR, FieldName.AF_HEADER_COLOR, FieldName.AF_BANNER_TOP_LINK_COLOR, FieldName.AF_BANNER_NAV_TEXT_COLOR, FieldName.AF_BANNER_NAV_SEL_COLOR);
    /**
     * Meeting field ids; together with the two lists above, these form the only fields returned by
     * account-customization-info.
     */
    private static final java.util.List<String> MEETING_CUSTOMIZATION_LIST = java.util.Arrays.asList(FieldName.AF_MEETING_BGCOLOR_COLOR, FieldName.AF_MEETING_APPBAR_COLOR, FieldName.AF_MEETING_FOCUS_COLOR, FieldName.AF_MEETING_MENU_HIGHLIGHT1_COLOR, FieldName.AF_MEETING_APPBAR_TEXT_COLOR);

    // NCUI customization list
    public static final java.util.List<String> NCUI_WEBAPP_CUSTOMIZATION_LIST = java.util.Arrays.asList(FieldName.AF_NCUI_APPBAR_COLOR, FieldName.AF_NCUI_APPBAR_TEXT_COLOR);
    // HTML meeting interface
    private static final java.util.List<String> ROOM_INTERFACE_CUSTMIZATION_LIST = java.util.Arrays.asList(FieldName.AF_HTML_MEETING_APPBAR_COLOR,
    FieldName.AF_HTML_MEETING_APPBAR_TEXT_COLOR, FieldName.AF_HTML_MEETING_BACKGROUND_COLOR, FieldName.AF_HTML_MEETING_PODBAR_COLOR,
    FieldName.AF_HTML_MEETING_PODBAR_TEXT_COLOR,FieldName.AF_MEETING_PILL_LOGO_URL,FieldName.AF_HTML_MEETING_LOGO_ALT_TEXT);
    // Virtual background
    private static final java.util.List<String> VIRTUAL_BACKGROUND_CUSTOMIZATION_LIST = java.util.Arrays.asList(FieldName.AF_HTML_MEETING_ADOBE_VBG,
    FieldName.AF_HTML_MEETING_ORGANIZATIONAL_VBG);

    /**
     * Sent as customization-type to sco-custom-update to pick the account's SCO, and also used as
     * a case label in both *-customization-details switches, so it must stay a compile-time
     * constant.
     */
    private static final String loginImageIdentifier = "loginPage";
    /**
     * Passed as data-type-id to sco-upload for the login image.
     */
    private static final String loginImageDataType = "login-logo";
    /**
     * Passed as target-file to sco-upload, so the uploaded login image is stored under this fixed
     * name.
     */
    private static final String loginImageFileName = "login.img";
    private static final String loginSideImageFileName="login.side.img";

    private static final String webappImageIdentifier = "webappBanner";
    private static final String webappImageDataType = "banner-logo";
    private static final String webappImageFileName = "banner.img";

    private static final String meetingImageIdentifier = "customMeeting";
    private static final String meetingImageDataType = "meeting-logo";
    private static final String meetingImageFileName = "breeze_live.img";

    // NCUI logo image details
    private static final String ncuiWebappImageIdencntifier = "webappBannerNcui";
    /**
     * data-type-id for sco-upload in the webappBannerNcui case.
     */
    private static final String ncuiWebappImageDataType = "banner-logo-ncui";
    /**
     * target-file for sco-upload in the webappBannerNcui case.
     */
    private static final String ncuiWebappImageFileName = "ncui_app_logo.img";

    // Virtual background images
    private static final String vbgImageIdentifier = "customVBGImages";

    // register the action handlers
    static {
        // Each handler is constructed once when this class is initialized; the instances are not
        // kept in any field of this class.
        new AccountCustomizationInfo();
        new LoginCustomizationUpdate();
        new ResetLoginCustomization();
        new WebappCustomizationUpdate();
        new ResetWebappCustomization();
        new MeetingCustomizationUpdate();
        new ResetMeetingCustomization();
        new OnPremiseSupportInfo();
        new AccountCustomHelpLinkList();
        new AccountCustomHelpLinkUpdate();
        new UpdateCustomizationDetails();
        new ResetCustomizationDetails();
        new NCUIEnableOnAccount();
    }

    /**
     * Returns the saved login, webapp and meeting field values for one account as a single row;
     * the NCUI, room interface and background lists are not read here.
     */
    private static class AccountCustomizationInfo extends ActionHandler
    {
        public String getName() { return "account-customization-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            try{
                // check local acl permissios
                ctx.checkPermissions(4L, req.getId(Account.ID));
            }catch(Exception e){
                // A caller without read rights on the requested account is let through only as a
                // limited admin. That fallback check runs against the requested account.
                if(ctx.isLimitedAdmin()){
                   // check whether user is limited_admin user
                   ctx.checkPermissions(17592186044416L, req.getId(Account.ID));
                }else{
                   throw e;
                }
            }

            // The account id used for the read comes from this Account built from the request, not
            // from the Id checked above.
            Account account = new Account(req);
            // The lists are appended in login, webapp, meeting order, so the DAL receives eleven
            // field ids.
            java.util.List<String> aclFields = new java.util.LinkedList<>();
            aclFields.addAll(LOGIN_CUSTOMIZATION_LIST);
            aclFields.addAll(WEBAPP_CUSTOMIZATION_LIST);
            aclFields.addAll(MEETING_CUSTOMIZATION_LIST);
            Row customizedFields =  AccountDAL.getCustomizedFields(ctx, account.getId(Account.ID), aclFields);
            resp.add("account-customization-info", customizedFields);
        }
    }

    /**
     * Saves the login colors from the request, then stores the uploaded login image.
     */
    private static class LoginCustomizationUpdate extends ActionHandler
    {
        public String getName() { return "login-customization-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.getId(Account.ID);
            checkModifyPermissions(ctx, accountId);
            // First dispatch ACL updates
            updateCustomization(ctx, req, resp, LOGIN_CUSTOMIZATION_LIST);
            // Runs only after every field update has been dispatched; the image step and the field
            // steps write into the same response.
            uploadImage(ctx, req, resp, loginImageIdentifier, loginImageDataType, loginImageFileName);
        }
	}

	/**
	 * Deletes the three login fields, then deletes the login customization SCO.
	 */
	private static class ResetLoginCustomization extends ActionHandler
    {
        public String getName() { return "login-customization-reset"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.getId(Account.ID);
            checkModifyPermissions(ctx, accountId);
            // The account id is passed as its raw string, because the nested request maps take
            // string arrays.
            resetCustomizedFields(ctx, req.getString(Account.ID), resp, LOGIN_CUSTOMIZATION_LIST);
            resetCustomizedImage(ctx, req.getString(Account.ID), resp, loginImageIdentifier);
        }
	}

	/**
	 * Same two steps as the login update, using the webapp list and the banner image settings.
	 */
	private static class WebappCustomizationUpdate extends ActionHandler
    {
        public String getName() { return "webapp-customization-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.getId(Account.ID);
            checkModifyPermissions(ctx, accountId);
            // First dispatch ACL updates
            updateCustomization(ctx, req, resp, WEBAPP_CUSTOMIZATION_LIST);
            uploadImage(ctx, req, resp, webappImageIdentifier, webappImageDataType, webappImageFileName);
        }
	}

	/**
	 * Reverses the webapp update: the fields are deleted first, then the banner SCO.
	 */
	private static class ResetWebappCustomization extends ActionHandler
    {
        public String getName() { return "webapp-customization-reset"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.getId(Account.ID);
            checkModifyPermissions(ctx, accountId);
            resetCustomizedFields(ctx, req.getString(Account.ID), resp, WEBAPP_CUSTOMIZATION_LIST);
            resetCustomizedImage(ctx, req.getString(Account.ID), resp, webappImageIdentifier);
        }
	}

	/**
	 * Same two steps as the login update, using the meeting list and the meeting image settings.
	 */
	private static class MeetingCustomizationUpdate extends ActionHandler
    {
        public String getName() { return "meeting-customization-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.getId(Account.ID);
            checkModifyPermissions(ctx, accountId);
            // First dispatch ACL updates
            updateCustomization(ctx, req, resp, MEETING_CUSTOMIZATION_LIST);
            uploadImage(ctx, req, resp, meetingImageIdentifier, meetingImageDataType, meetingImageFileName);
        }
	}

	/**
	 * Deletes the meeting fields and the meeting customization SCO.
	 */
	private static class ResetMeetingCustomization extends ActionHandler
    {
        public String getName() { return "meeting-customization-reset"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 2L; }
        public String getModuleId() { return "ACCOUNT"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.getId(Account.ID);
            checkModifyPermissions(ctx, accountId);
            resetCustomizedFields(ctx, req.getString(Account.ID), resp, MEETING_CUSTOMIZATION_LIST);
            resetCustomizedImage(ctx, req.getString(Account.ID), resp, meetingImageIdentifier);
        }
    }
    
    /**
     * Builds a four-item list of support config rows for the caller's own account; no account
     * parameter is read from the request.
     */
    private static class OnPremiseSupportInfo extends ActionHandler
    {
        public String getName() { return "on-premise-support-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 0L; }
        public String getModuleId() { return "ACCOUNT"; }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = ctx.getAccount();
            // When the server is not enterprise, nothing is added and the response stays empty.
            if(!AccountManager.isEnterprise()){
                return;
            }

            // Items are added in name, email, phone, comments order, and the response keeps that
            // order.
            java.util.List<Row> list = new flex.messaging.io.ArrayList();

            Row nameRow = Row.emptyRow();
            nameRow.set("name", "config-support-admin-name");
            nameRow.set("section", "main");
            Config nameConfig = new Config(nameRow);

            // Each row comes from a separate fetch of one named key in the main config section.
            Row nameRes = ctx.fetch(nameConfig);
            list.add(nameRes);

            Row mailRow = Row.emptyRow();
            mailRow.set("name", "config-support-email-address");
            mailRow.set("section", "main");
            Config mailConfig = new Config(mailRow);

            Row mailRes = ctx.fetch(mailConfig);
            list.add(mailRes);

            Row urlRow = Row.emptyRow();
            urlRow.set("name", "config-support-phone-number");
            urlRow.set("section", "main");
            Config urlConfig = new Config(urlRow);

            Row urlRes = ctx.fetch(urlConfig);
            list.add(urlRes);

            Row commentsRow = Row.emptyRow();
            commentsRow.set("name", "config-support-comments");
            commentsRow.set("section", "main");
            Config commentsConfig = new Config(commentsRow);

            Row commentsRes = ctx.fetch(commentsConfig);
            list.add(commentsRes);

            String supportContactEmail = null;
            String supportContactAdminName = null;

            // Account-level support contact details, when present, replace the value of the name
            // row and the email row only; the phone and comments rows keep their config values.
            Map<String, String> supportContactDetails = com.lanvadex.breeze.principal.PrincipalManager.supportContactDetails(ctx, accountId);
            if(supportContactDetails != null){
                supportContactEmail     = supportContactDetails.get("support-contact-email");
                supportContactAdminName = supportContactDetails.get("support-contact-admin-name");

                // If the map lacks either key, get returns null and that null is written as the
                // row value.
                mailRes.set("value", supportContactEmail);
                nameRes.set("value", supportContactAdminName);
            }

            resp.add("support-info", "item", list);
        }
    }

	/**
	 * Lists custom help links and works without a login, so the account is resolved from the
	 * session, then from an explicit account id, then from a domain.
	 */
	private static class AccountCustomHelpLinkList extends ActionHandler
    {
		public String getName() { return "account-custom-help-links"; }
		public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
		public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
			Id accountId = null;
            // A logged-in caller always gets their own account, even when the request names
            // another one.
            if(ctx.isLoggedIn()){
                accountId = ctx.getAccount();
            }else if(req.contains(Account.ID)){
                accountId= req.getId(Account.ID);
            }

            if(accountId == null){
                // Runs only when neither the session nor the request supplied an account.
                try{
                    String domainName = req.contains("domain")?req.getString("domain"):null;
                    if(domainName != null){
                        // Keeps the text after the last slash, so "a/b/acme" becomes "acme"; with
                        // no slash, lastIndexOf gives -1 and the whole string is kept.
                        domainName = domainName.substring(domainName.lastIndexOf("/") + 1);
                        Row accountInfo = AccountDAL.getAccountByDomainName(ctx, domainName);
                        accountId = accountInfo.getId(Account.ID);
                    }
                }catch(StatusException.NoData e){
                    // An unknown domain is only logged, so the action returns no links instead of
                    // failing.
                    logger.info(e.getMessage(), e);
                }
            }

            // With no resolved account, the response gets no custom-help-links element at all.
            if(accountId != null){
                Rows rows = AccountDAL.listCustomHelpLinks(ctx, accountId);
                resp.add("custom-help-links", "links", rows);
            }
        }
	}

	/**
	 * Stores one help link value under a given field id for an account.
	 */
	private static class AccountCustomHelpLinkUpdate extends ActionHandler
    {
        public String getName() { return "account-custom-help-link-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "ACCOUNT"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // All three parameters are read before the permission check, so a missing parameter is
            // reported before a permission error.
            Id accountId    = req.getId(Account.ID);
            String fieldId  = req.getString(AclField.FIELD_ID);
            String helpLink = req.getStringValue(AclField.VALUE);

            checkModifyPermissions(ctx, accountId);

            // The write runs directly through the DAL, not through a nested dispatch.
            AccountDAL.updateCustomHelpLink(ctx, accountId, fieldId, helpLink);
        }
	}

    // updates customized details
    private static class UpdateCustomizationDetails extends ActionHandler {
        @Override
        public String getName() { return "update-customization-details"; }

        @Override
        public int getUpdate() { return 0; }

        @Override
        public long getAccess() { return 1L; }

        @Override
        public String getModuleId() { return "ACCOUNT"; }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Permission is checked before the customization-type parameter is validated, so an
            // unauthorized caller never gets the missing-parameter error.
            checkModifyPermissions(ctx, req.getId(Account.ID));
            if (!req.contains("customization-type")){
                throw new StatusException.Invalid.Missing("customization-type", 0);
            }
            String customizationType = req.getString("customization-type");

            // Each case pairs a field list with image settings; loginPage uploads only an image
            // and passes no file name, so no target-file is set for it.
            switch (customizationType) {
                case loginImageIdentifier: //loginPage
                    uploadImage(ctx, req, resp, customizationType, loginImageDataType, null);
                    break;
                case ncuiWebappImageIdencntifier: // webappBannerNcui
                    updateCustomization(ctx, req, resp, NCUI_WEBAPP_CUSTOMIZATION_LIST);
                    uploadImage(ctx, req, resp, customizationType, ncuiWebappImageDataType, ncuiWebappImageFileName);
                    break;
                case meetingImageIdentifier: // customMeeting
                    updateCustomization(ctx, req, resp, ROOM_INTERFACE_CUSTMIZATION_LIST);
                    uploadImage(ctx, req, resp, customizationType, meetingImageDataType, meetingImageFileName);
                    break;
                case vbgImageIdentifier: //customVBGImages
                    // The background case passes null for both the data type and the file name to
                    // uploadImage.
                    updateCustomization(ctx, req, resp, VIRTUAL_BACKGROUND_CUSTOMIZATION_LIST);
                    uploadImage(ctx, req, resp, customizationType, null, null);
                    break;
                default:
                    // Any other value, including one with different letter case, is rejected.
                    throw new StatusException.Invalid.IllegalValue("customization-type", 0);
	           }
        }
    }

    /*reset customize details*/
    private static class ResetCustomizationDetails extends ActionHandler {
        @Override
        public String getName() { return "reset-customization-details"; }

        @Override
        public int getUpdate() { return 0; }

        @Override
        public long getAccess() { return 1L; }

        @Override
        public String getModuleId() { return "ACCOUNT"; }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Mirrors update-customization-details: the same types, with fields deleted before the
            // image SCO in each case.
            checkModifyPermissions(ctx, req.getId(Account.ID));
                if (!req.contains("customization-type")){
                    throw new StatusException.Invalid.Missing("customization-type", 0);
                }
                String customizationType = req.getString("customization-type");
            
                switch (customizationType) {
                    case loginImageIdentifier: //loginPage
                        // For loginPage only the image SCO is removed; the
                        // LOGIN_CUSTOMIZATION_LIST fields stay in place.
                        resetCustomizedImage(ctx, req.getString(Account.ID), resp, customizationType);
                        break;
                    case ncuiWebappImageIdencntifier: // webappBannerNcui
                        resetCustomizedFields(ctx, req.getString(Account.ID), resp, NCUI_WEBAPP_CUSTOMIZATION_LIST);
                        resetCustomizedImage(ctx, req.getString(Account.ID), resp, customizationType);
                        break;
                    case meetingImageIdentifier: // customMeeting
                        resetCustomizedFields(ctx, req.getString(Account.ID), resp, ROOM_INTERFACE_CUSTMIZATION_LIST);
                        resetCustomizedImage(ctx, req.getString(Account.ID), resp, customizationType);
                        break;
                    case vbgImageIdentifier: //customVBGImages
                        resetCustomizedFields(ctx, req.getString(Account.ID), resp, VIRTUAL_BACKGROUND_CUSTOMIZATION_LIST);
                        resetCustomizedImage(ctx, req.getString(Account.ID), resp, customizationType);
                        break;
                    default:
                        throw new StatusException.Invalid.IllegalValue("customization-type", 0);
       	       }
        }
	}

    /**
     * Checks whether NCUI is enabled on the account and redirects if it is
     */
    private static class NCUIEnableOnAccount extends ActionHandler {
        /**
         * Signals its result by throwing: a normal return means no redirect.
         */
        @Override
        public String getName() { return "ncui-enable-check"; }
        
        @Override
        public int getUpdate() { return 1; }

        @Override
        public long getAccess() { return 4L; }

        @Override
        public String getModuleId() { return "ACCOUNT"; }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // The global switch gates everything; when it is off, the account field is never read.
            boolean isNcuiEnabled = ConfigProperty.enableNCUI;
            if(isNcuiEnabled){
                try{
                    // The account's field must hold exactly "true"; any other value, including a
                    // differently cased one, turns the redirect off.
                    Row row = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), FieldName.AF_ENABLE_NCUI);
                    isNcuiEnabled = "true".equals(row.getString(AclField.VALUE));
                }catch(Exception e){
                    // setting default flag
                    isNcuiEnabled = ConfigProperty.defaultNCUIOnAllAccounts;
                }
            }

            // The redirect reaches the caller as a StatusException, not as response data.
            if(isNcuiEnabled){
                // throw NCUIRedirect 
                throw new StatusException.NCUIRedirect();
            }
        }
   }

    /** checks permission to modify the account; limited admins are checked against the accounts module instead. */
    private static void checkModifyPermissions(Context ctx, Id accountId) throws Exception{
        // Modify needs bit 8 on the account; if that fails, a limited admin gets a second try with
        // the limited-admin bit, and any other caller gets the original exception.
        try{
            // check local acl permissios
            ctx.checkPermissions(8L, accountId);
        }catch(Exception e){
            if(ctx.isLimitedAdmin()){
               // check whether user is limited_admin user
               ctx.checkPermissions(17592186044416L, accountId);
            }else{
               throw e;
            }
        }
    }

    /** updates the given customization fields with the values from the request */
    private static void updateCustomization(Context ctx, ActionRequest req, ActionResponse resp, java.util.List<String> customizationFieldArray) throws Exception {
        // field values to be updated
        HashMap<String, String> customizationMap = new HashMap<String, String>();

        // Every listed field is copied from the same-named request parameter, so a partial form
        // still writes an entry for each field in the list.
        for(String customField : customizationFieldArray){
            customizationMap.put(customField, req.getString(customField));
        }

        // The account id comes from the request again as a string, matching what the nested ACL
        // requests need.
        dispatchACLFieldUpdates(ctx, req.getString(Account.ID), resp, customizationMap);
    }

    /** dispatch acl field update action to save custom values */
    private static void dispatchACLFieldUpdates(Context ctx, String accountId, ActionResponse resp, HashMap<String, String> aclFieldsToUpdate) throws Exception {
        // Iterates a HashMap, so the update order does not follow the list order; each field gets
        // its own acl-field-update dispatch on a fresh request.
        for(String aclFieldId : aclFieldsToUpdate.keySet()){
            String aclFieldValue = aclFieldsToUpdate.get(aclFieldId);
            HashMap<String, String[]> aclFieldUpdateMap = new HashMap<>();
            aclFieldUpdateMap.put(Acl.ID, new String[] {accountId});
            // Each field is written as an optional hidden object-type field on the account's ACL.
            aclFieldUpdateMap.put("object-type", new String [] {"object-type-hidden"});
            aclFieldUpdateMap.put("optional", new String[] {"true"});
            aclFieldUpdateMap.put(AclField.FIELD_ID, new String[] {aclFieldId});
            aclFieldUpdateMap.put(AclField.VALUE, new String[] {aclFieldValue});

            ActionRequest aclFieldUpdatRequest = new ActionRequest(aclFieldUpdateMap, ctx);
            ctx.dispatch("acl-field-update", aclFieldUpdatRequest, resp);
        }
    }
 
    /** gets the customization sco and uploads the image from the original request into it */
    private static void uploadImage(Context ctx, ActionRequest req, ActionResponse resp, String imageCustomizationIdentifier, String dataTypeId, String imageFileName) throws Exception {
        // The lookup request carries only the customization type and the account id; the result is
        // read back from the shared response.
        HashMap<String, String[]> scoCustomUpdaterMap = new HashMap<>();
        scoCustomUpdaterMap.put("customization-type", new String[]{imageCustomizationIdentifier});
        scoCustomUpdaterMap.put(Account.ID, new String[] {req.getString(Account.ID)});

        ActionRequest scoCustomUpdaterRequest = new ActionRequest(scoCustomUpdaterMap, ctx);
        ctx.dispatch("sco-custom-update", scoCustomUpdaterRequest, resp);

        // Continues when sco-custom-update succeeded or reported the duplicate subcode; any other
        // status skips the upload without an error here.
        if(resp.getStatus().equals(ActionResponse.OK) || resp.getStatus().getSubcode().equals("duplicate")){
           // The SCO comes back as a string map under "sco" in the response results; when it is
           // absent, nothing is uploaded.
           HashMap<String, String> sco = (HashMap<String, String>) resp.getResultMap().get("sco");
           if(sco != null){
               String scoId = sco.get(Sco.ID);
               String folderId = sco.get(Sco.FOLDER_ID);

               HashMap<String, String[]> scoUploadMap = new HashMap<>();
               // These values are set on the caller's own request, which is then re-dispatched to
               // sco-upload so the upload data sent by the client travels with it; the caller's
               // request stays changed afterward.
               req.set("optional", "true");
               req.set("data-type-id", dataTypeId);
               req.set("sco-id",scoId);
               req.set("folder-id",folderId);
               // With no file name, any target-file already in the caller's request is left as it
               // is.
               if (imageFileName != null){
                   req.set("target-file", imageFileName);
               }
               // The upload writes into the same response that holds the earlier results.
               ctx.dispatch("sco-upload", req, resp);
           }
        }
    }

    /**
     * Dispatches one acl-field-delete per field, in list order, each on a fresh request with only
     * the account and the field id.
     */
    private static void resetCustomizedFields(Context ctx, String accountId, ActionResponse resp, java.util.List<String> fields) throws Exception {
        for(String aclFieldId : fields) {
            HashMap<String, String[]> aclFieldDeleteMap = new HashMap<>();
            aclFieldDeleteMap.put(Acl.ID, new String[] {accountId});
            aclFieldDeleteMap.put(AclField.FIELD_ID, new String[] {aclFieldId});

            ActionRequest aclFieldDeleteRequest = new ActionRequest(aclFieldDeleteMap, ctx);
            ctx.dispatch("acl-field-delete", aclFieldDeleteRequest, resp);
        }
    }

    /**
     * Finds the account's SCO for the given type the same way uploadImage does, then deletes it by
     * id.
     */
    private static void resetCustomizedImage(Context ctx, String accountId, ActionResponse resp, String imageCustomizationIdentifier) throws Exception {
        // get sco id
        HashMap<String, String[]> scoCustomUpdaterMap = new HashMap<>();
        scoCustomUpdaterMap.put("customization-type", new String[]{imageCustomizationIdentifier});
        scoCustomUpdaterMap.put(Account.ID, new String[]{accountId});

        ActionRequest scoCustomUpdaterRequest = new ActionRequest(scoCustomUpdaterMap, ctx);
        ctx.dispatch("sco-custom-update", scoCustomUpdaterRequest, resp);

        // The same success test as uploadImage; when it fails or no SCO map comes back, no delete
        // is dispatched.
        if(resp.getStatus().equals(ActionResponse.OK) || resp.getStatus().getSubcode().equals("duplicate")){
            HashMap<String, String> sco = (HashMap<String, String>) resp.getResultMap().get("sco");
            if(sco != null){
                String scoId = sco.get(Sco.ID);
                // delete the existing customization sco
                HashMap<String, String[]> scoDeleteMap = new HashMap<>();
                // The delete request carries only the SCO id, so the whole customization object is
                // removed, not just its file.
                scoDeleteMap.put("sco-id", new String[]{scoId});

                ActionRequest scoDeleteRequest = new ActionRequest(scoDeleteMap, ctx);
                ctx.dispatch("sco-delete", scoDeleteRequest, resp);
            }
        }
    }
}
