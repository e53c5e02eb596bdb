package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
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
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.RTMPManager;
import com.lanvadex.breeze.miniclusterwebinar.WebinarRequestHandler;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

    static private final Logger logger = LogManager.getLogger(ScoManager.class);

    private static class ScoUpdate extends ActionHandler {

        private void blockRenamingCurrResourceFolder(Context ctx, Sco sco) throws Exception {
            // if the sco we are trying to update is a folder, its source-sco is a curriculum and this folder is
            // a curriculum resource folder, we block the rename and send an error.
            Row originalSco = null;
            try {
                originalSco = ctx.fetch(new Sco(sco.getId(Sco.ID)));
            }
            catch (Exception e) {
                return; // in case we are creating a new sco
            }
            if (Sco.TYPE_FOLDER.equals(originalSco.getString(Sco.TYPE)) && sco.contains(Sco.NAME) && !originalSco.getString(Sco.NAME).equals(sco.getString(Sco.NAME)))
            {
                // rename operation (due to our check with sco.contains(Sco.NAME))
                Row sourceSco = null;
                try {
                    // getting the source sco so we could compare its type
                    sourceSco = ctx.fetch(new Sco(originalSco.getId(Sco.SOURCE_ID)));
                }
                catch (StatusException.NoData noData) {}
                if (sourceSco != null && Sco.TYPE_CURRICULUM.equals(sourceSco.getString(Sco.TYPE)) && Sco.TYPE_FOLDER.equals(originalSco.getString(Sco.TYPE)))
                {
                    throw new StatusException.Invalid.NotAllowed("name", 0);
                }
            }
        }

    }

    private static class RoomNameUpdateOfMeeting extends ActionHandler
    {
        public static final String LOG_HEADER = "UpdateRoomSettingParameter";

        @Override
        public String getName() {
            return "update-room-setting-parameter";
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
            return "SCO";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId=req.getId(Sco.ID);
            if(scoId!=null){
                Row hostScoMapInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
                if(req.getString("paramValue")!=null) {
                    // decode the value coming from the UI
                    req.set("paramValue", URLDecoder.decode(req.getString("paramValue"), "UTF-8"));
                    if(hostScoMapInfo!=null){
                        Id hostID = hostScoMapInfo.getId(Host.ID);
                        if(hostID.getDatabaseId()== ConfigProperty.hostId.getDatabaseId()){
                            logger.info("processing request for updating room setting.");
                            sendRoomSettingSoParam(ctx, scoId,req);
                        } else {
                            // we need to forward this to the correct cps
                            String externalName = hostScoMapInfo.getString(Host.NAME);
                            if(externalName !=null && externalName.length() > 0){
                                String url = ConfigProperty.internalCPSProto + "://" + externalName + getUpdateRoomSettingSoUrl(scoId, req.getString("paramName"), req.getString("paramValue"), ctx.getSession());
                                logger.info("forwarding request to correct cps.");
                                forwardInternalGetRequest(url);
                            }
                        }
                    }else{
                        logger.info("Host sco map is empty.");
                    }
                }
            }
        }

        private void sendRoomSettingSoParam(Context ctx, Id scoId, ActionRequest req) throws Exception {
            Id accountId = req.contains(Account.ID)?req.getId(Account.ID):MeetingDAL.getAccount(ctx, req.getId(Sco.ID));
            String instanceName = RTMPManager.getMeetingInstance(accountId, req.getId(Sco.ID));
            RTMPHandler.sendMessage(instanceName, "updateMeetingSoParameter", req.getMap(), false, false, false);
        }

        private String getUpdateRoomSettingSoUrl(Id scoId, String paramName, String paramValue,  Id sessionId) throws StatusException.Invalid {
            return "/api/xml?action=update-room-setting-parameter&sco-id=" + scoId.getDatabaseId() + "&paramName=" + paramName + "&paramValue=" + paramValue + "&session=" + sessionId.getDatabaseId();
        }

        private void forwardInternalGetRequest(String url) throws IOException {
            URL finalURL = new URL(url);
            HttpURLConnection http = (HttpURLConnection)finalURL.openConnection();
            http.setRequestMethod("GET");
            http.setDoOutput(true);
            int responseCode = http.getResponseCode();
            if(responseCode != 200) {
                throw new RuntimeException("Unable to connect to the right CPS server, response code is " + responseCode);
            }
        }
    }

    private static class SeminarSessionScoUpdate extends ActionHandler{

        public String getName(){
            return "seminar-session-sco-update";
        }

        public int getUpdate(){
            return 0;
        }

        public long getAccess(){
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {
            boolean newSco = false;
            long maxQuota = 0;

            req = new ActionRequest(req.getMap(), ctx);

            Sco sco = new Sco(req);

            Row aclSco = ctx.fetch(new Acl((Id) sco));
            Row parentSco = ctx.fetch(new Sco(aclSco.getId(Acl.PARENT_ID)));

            if (!sco.contains(Sco.LANG) && !req.contains(Sco.ID)) {
                sco.set(Sco.LANG,ctx.getLanguage());
            }

            // Check permission. Permission for seminar sco is managed
            // against the seminar itself.
            ctx.checkPermissions(8L, new Sco(sco.getId(Sco.SOURCE_ID)));

            Date datebegin = null;
            Date dateend = null;

            datebegin = req.getDate(Sco.DATE_BEGIN);
            dateend = req.getDate(Sco.DATE_END);

            Pair<Boolean, Boolean> isLargeSeminarPair = isLargeSeminar(ctx, parentSco.getId(Sco.ID));
            String quotaParam = AclField.FIELD_ID + "=" + FieldName.AF_SEMINAR_EXPECTED_LOAD + "," + AclField.VALUE;
            if(req.contains(quotaParam)  && isLargeSeminarPair.getFirst() && ConfigProperty.licenseQuotaBasedSessionType) {
                long now = System.currentTimeMillis();
                String quotaThreshold = Integer.toString(ConfigProperty.quotaValueSemLicenseViolationThreshold);
                String scheduleBuffer = Integer.toString(ConfigProperty.largeSeminarScheduleBuffer);
                if(datebegin.getTime() < (now + (ConfigProperty.largeSeminarScheduleBuffer*60*1000))) {
                    throw new StatusException.Invalid.LargrSessionScheduleError(Sco.DATE_BEGIN, 0, quotaThreshold, scheduleBuffer);
                }
            }

            if(sco.contains(Sco.SOURCE_ID)){
                if (ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.SOURCE_ID))){

                    Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
                    Row quota = null;

                    try {
                        quota = QuotaManager.getSeminarQuota(ctx,parentSco.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    }
                    catch (Exception ex){
                        logger.info("Unexpected error, no-quota, no-license for this seminar license id: " + parentSco.getId(Sco.ID).getDatabaseId() + " " + ex.getMessage());
                        if(ex instanceof  StatusException.NoAccess.QuotaExpired)
                            throw new StatusException.NoAccess.QuotaExpired();
                        throw new StatusException.Invalid.IllegalParent(Sco.NAME, 0);
                    }

                    if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)) {
                        Id webinarLicense = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
                        if(webinarLicense==null || webinarLicense.getDatabaseId()!=quota.getLong(AclQuota.ID)) {
                            throw new StatusException.NoAccess.Denied();
                        }
                    }
                    maxQuota = quota.getLong(AclQuota.LIMIT);
                    long expSeminarLoad = getNewSeminarLoad(ctx, quota, req, false);

                    // Check for conflict of this session with other sessions
                    checkSessionConflictAndLoad(ctx, sco, expSeminarLoad, datebegin, dateend);

                    sco.set(Sco.TYPE, Sco.TYPE_SEMINAR_SESSION);
                    sco.set(Sco.ICON, Sco.TYPE_MEETING);
                    sco.set(Sco.FOLDER_ID, sco.getId(Sco.SOURCE_ID));
                    sco.set(Sco.ACCOUNT_ID, parentSco.getId(Sco.ACCOUNT_ID));
                    if(sco.contains(Sco.NAME))
                        sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());

                    if(!req.contains(Sco.LANG)){
                        sco.set(Sco.LANG,sourceSco.getString(Sco.LANG));
                    }

                    if (ConfigProperty.enableVeryLargeSeminarResourceReservation) {
                        // register the instance for a high-capacity/mini-cluster-enabled session,
                        if(isLargeSeminarPair.getSecond()) {
                            WebinarRequestHandler.registerOrUpdate(ctx, sco, expSeminarLoad);
                            // or, delete if it is low-capacity/legacy session.
                        } else {
                            if (WebinarRequestHandler.getReservedMiniClusterCapacity(ctx,
                                    sco.getId(Sco.ID)) > -1L) {
                                WebinarRequestHandler.deleteWebinar(sco.getLong(Sco.ACCOUNT_ID),
                                        sco.getLong(Sco.ID), ConfigProperty.builderZone);
                            }
                        }
                    }

                    String type = null;
                    String icon = null;
                    try {
                        Row scoInfo = ctx.fetch(sco);
                        type = scoInfo.getString(Sco.TYPE);
                        icon = scoInfo.getString(Sco.ICON);

                        if((req.contains(Sco.TYPE))&& (!req.getString(Sco.TYPE).equals(type))){
                            throw new StatusException.Invalid.Format(Sco.TYPE, 0);
                        }

                        if (req.contains(Preferences.TIME_ZONE_ID)) {
                            TimeZone originalTz = ctx.getTimezone();
                            ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));
                            ctx.update(sco);
                            ctx.setTimezone(originalTz);
                        } else {
                            ctx.update(sco);
                        }
                    }
                    catch(StatusException.NoData e) {

                        newSco = true;
                        sco.set(Sco.VERSION,0L);
                        sco.setURL();

                        Row accountPreferences = ctx.fetch(new Preferences(ctx.isLoggedIn()?ctx.getUser():parentSco.getId(Sco.ACCOUNT_ID)));
                        Preferences scoPreferences = new Preferences(accountPreferences);
                        scoPreferences.set(Preferences.ID,sco.getId(Sco.ID));

                        if(req.contains(Preferences.TIME_ZONE_ID)){
                            scoPreferences.set(Preferences.TIME_ZONE_ID,req.getId(Preferences.TIME_ZONE_ID));
                        }

                        ctx.update(scoPreferences);

                        TimeZone originalTz = ctx.getTimezone();
                        ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));
                        ctx.update(sco);
                        ctx.setTimezone(originalTz);

                        String param1 = AclField.FIELD_ID + "=" + FieldName.AF_SEMINAR_EXPECTED_LOAD + "," + AclField.VALUE;
                        if(!req.contains(param1)){
                            long expSeminarLoad1 = maxQuota > ConfigProperty.quotaValueSemLicenseViolationThreshold ? ConfigProperty.quotaValueSemLicenseViolationThreshold:maxQuota;
                            // lock expected-load up on session creation
                            AclField seminarExpectedLoadField = new AclField();
                            seminarExpectedLoadField.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
                            seminarExpectedLoadField.set(AclField.ID, sco.getId(Sco.ID));
                            seminarExpectedLoadField.set(AclField.VALUE, expSeminarLoad1+"");
                            ctx.update(seminarExpectedLoadField);
                        }
                    }

                    // return the newly created sco
                    if(newSco) {
                        Row newScoInfo = ctx.fetch(sco);

                        Sco s = new Sco(ctx, newScoInfo);
                        s.contains("");
                        resp.add("sco",s);
                    }
                }
                else
                    throw new StatusException.Invalid.NotAllowed(Sco.SOURCE_ID,1);
            }
            else
                throw new StatusException.Invalid.NotAllowed(Sco.SOURCE_ID,1);
        }
    }

    /**
     * Copies the name, description, max retries and tag of the sco onto each of its links.
     */
    private static void updateLinks(Context ctx, Sco sco) throws Exception {
        Rows links = ScoDAL.getScoLinks(ctx, sco);
        Iterator<Row> iter = links.iterator();
        while (iter.hasNext()) {
            try {
                Row row = iter.next();
                Sco editLink = new Sco();
                editLink.set(Sco.ID, row.getId(Sco.ID));
                editLink.set(Sco.NAME, sco.getString(Sco.NAME));
                if (sco.contains(Sco.DESCRIPTION))
                    editLink.set(Sco.DESCRIPTION, sco.getString(Sco.DESCRIPTION));
                if (sco.contains(Sco.MAX_RETRIES))
                    editLink.set(Sco.MAX_RETRIES, sco.getString(Sco.MAX_RETRIES));
                if (sco.contains(FieldName.AF_SCO_TAG))
                    editLink.set(FieldName.AF_SCO_TAG, sco.getString(FieldName.AF_SCO_TAG));
                ctx.update(editLink);
            } catch (StatusException.Invalid.Duplicate e) {
                throw new StatusException.Invalid.Duplicate("sco-link", 0);
            }
        }
    }

    private static class ScoUpdates extends ActionHandler {

        public String getName(){
            return "sco-updates";
        }

        public int getUpdate(){
            return 0;
        }

        public long getAccess(){
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {

            List<Row> updatedScos = new ArrayList<Row>();
            boolean incDisplaySeq = req.getBoolean("increment-display-seq");
            long displaySeq = req.getLong(Sco.DISPLAY_SEQ);

            Iterator<Row> i = req.getRows().iterator();
            while(i.hasNext()){
                ActionResponse updateResp = new ActionResponse();

                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());

                if(incDisplaySeq){
                    updateReq.set(Sco.DISPLAY_SEQ,displaySeq++);
                }

                ctx.dispatch("sco-update",updateReq,updateResp);

                Map sco = (HashMap)updateResp.getResultMap().get("sco");

                Sco updatedSco = new Sco();
                updatedSco.set(Sco.ID,(String)sco.get("sco-id"));

                updatedScos.add(updatedSco);
            }

            Rows scos = Rows.getRows(updatedScos);

            resp.add("scos","sco", scos);
        }
    }

    private static class ScoCustomUpdate extends ActionHandler {

        public String getName(){
            return "sco-custom-update";
        }

        public int getUpdate(){
            return 0;
        }

        public long getAccess(){
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {

            logger.info("sco-custom-update");
            logger.info("account-id=" + req.getId("account-id"));
            logger.info("customization-type=" + req.getString("customization-type"));

            Id accountId = req.getId(Account.ID);
            try {
                ctx.checkPermissions(8L, accountId);
            }
            catch (Exception e) {
                if(ctx.isLimitedAdmin()) {
                    ctx.checkPermissions(17592186044416L, ctx.getAccount());
                } else {
                    throw e;
                }
            }

            //check to make sure account-custom feature is not enabled
            try {
                ctx.fetch(new AccountFeature(req.getId("account-id"), AccountFeature.FEATURE_CUSTOMIZATION));
                throw new StatusException.NoAccess.Denied();
            }
            catch (StatusException.NoData data){
                //when account-custom feature is not on, continue
            }

            //check for required customization-type field
            if(!req.contains("customization-type")){
                throw new StatusException.Invalid.Missing("customization-type", 0);
            }
            String customizationType = req.getString("customization-type");
            if(!customizationType.equals("webappBanner") && !customizationType.equals("webappBannerNcui") && !customizationType.equals("loginPage")
                    && !customizationType.equals("customMeeting") && !customizationType.equals("customVBGImages")){
                throw new StatusException.Invalid.Format("customization-type", 0);
            }

            ScoShortcut sc = new ScoShortcut();
            sc.set(ScoShortcut.ACL_ID, accountId);

            //find the account-custom shortcut folder
            Rows scRows = ScoDAL.getShortcuts(ctx, null);
            Row scRow = null;
            Iterator<Row> iter = scRows.iterator();
            while (iter.hasNext())
            {
                Row curRow = iter.next();
                String scType = curRow.getString(ScoShortcut.TYPE);
                if (scType.equals("account-custom")) {
                    scRow = curRow;
                }
            }
            if(scRow==null) {
                throw new StatusException.NoAccess.Denied();
            }

            Row sco = null;

            Context ctx1 = null;
            try {
                ActionResponse updateResp = new ActionResponse();

                ActionRequest updateReq = new ActionRequest(new HashMap(), ctx);
                updateReq.set(Sco.URL, customizationType);
                updateReq.set(Sco.FOLDER_ID, scRow.getId(Sco.ID));
                updateReq.set(Sco.TYPE, Sco.TYPE_CONTENT);
                updateReq.set(Sco.ICON, Sco.ICON_LOGOS);

                if(customizationType.equals("webappBanner")) {
                    // Webapp customer banner image
                    updateReq.set(Sco.NAME, "{custom-webapp-banner}");
                }
                else if (customizationType.equals("webappBannerNcui")) {
                    // Webapp customer banner image
                    updateReq.set(Sco.NAME, "{custom-ncui-webapp-banner}");
                }
                else if (customizationType.equals("loginPage")) {
                    // Logo image on login page
                    updateReq.set(Sco.NAME, "{custom-login-page}");
                }
                else if (customizationType.equals("customMeeting")) {
                    // Logo image on custom meeting page
                    updateReq.set(Sco.NAME, "{custom-meeting}");
                }
                else if (customizationType.equals("customVBGImages")) {
                    updateReq.set(Sco.NAME, "{custom-vbg-images}");
                }

                // create the custom sco through a separate context
                ctx1 = new Context("test-ctx");
                ctx1.dispatch("sco-update",updateReq,updateResp);
            }
            catch (StatusException.Invalid.Duplicate duplicate) {
                // the custom sco already exists
            } finally {
              if (ctx1 != null) ctx1.close();
            }
            sco = ScoDAL.getCustomSco(ctx, "/" + customizationType + "/",accountId);

            // Make the sco public (allow all users to access)
            AclEntry aclEntry = new AclEntry();
            aclEntry.set(AclEntry.ID, sco.getId(Sco.ID));
            aclEntry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
            aclEntry.set(AclEntry.PERMISSION, AclEntry.VIEW);
            ctx.update(aclEntry);

            resp.add("sco", sco);
        }
    }
}
