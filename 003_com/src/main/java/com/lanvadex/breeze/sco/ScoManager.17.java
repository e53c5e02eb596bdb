package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.jwt.ContentCacheProxy;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.PodInteractionDetail;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.WebLink;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;

public class ScoManager extends ActionDispatcher
{
    private static final org.apache.logging.log4j.Logger logger = LogManager.getLogger(ScoManager.class);

    private static class GetLinkContents extends ActionHandler
    {
        @Override
        public long getAccess()
        {
            return 0L;
        }

        @Override
        public String getModuleId()
        {
            return null;
        }

        @Override
        public String getName()
        {
            return "sco-link-contents";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ScoLinkContents.addLinks(ctx, req, resp);
        }
    }

    private static class BulkModifyMeetingsAccessLevel extends ActionHandler
    {
        static final String SOURCE_ACCESS_LEVEL = "source-access-level";
        static final String TARGET_ACCESS_LEVEL = "target-access-level";

        static final String ANYONE = "anyone";
        static final String ACCOUNT_MEMBERS_ONLY = "account-members-only";
        static final String ACCEPTED_GUESTS = "accepted-guests";
        static final String ACCOUNT_MEMBERS_AND_ACCEPTED_GUESTS = "account-members-and-accepted-guests";
        static final String REGISTERED_USERS = "registered-users";

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public String getName()
        {
            return "bulk-modify-meetings-access-level";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        static final List<String> ACCESS_LEVELS = Arrays.asList(ANYONE, ACCOUNT_MEMBERS_ONLY, ACCEPTED_GUESTS, ACCOUNT_MEMBERS_AND_ACCEPTED_GUESTS, REGISTERED_USERS);

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Both bulk handlers require permission 8 on the caller's own account before reading
            // any parameter.
            ctx.checkPermissions(8L, ctx.getAccount());

            String sourceAccessLevel = req.getString(SOURCE_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(sourceAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", SOURCE_ACCESS_LEVEL));
            }

            String targetAccessLevel = req.getString(TARGET_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(targetAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", TARGET_ACCESS_LEVEL));
            }

            // Both levels must be in the allowed list and must differ. The list check runs first,
            // so a null level is rejected there before equals is called on it.
            if(sourceAccessLevel.equals(targetAccessLevel)) {
                throw new IllegalArgumentException("Invalid argument: Source and target access levels cannot be equal");
            }

            // The DAL returns the count under "meeting-count". That count goes into the account
            // history entry, and the whole row is returned to the caller.
            Row response = ScoDAL.bulkModifyMeetingsAccessLevel(ctx, sourceAccessLevel, targetAccessLevel);
            long numOfProcessedMeetings = response.getLong("meeting-count");

            String accountHistoryChangeList = String.format("Bulk modified %d meetings access level: %s=>%s", numOfProcessedMeetings, sourceAccessLevel, targetAccessLevel);
            AccountDAL.createAccountHistoryEntry(ctx, ctx.getAccount(), accountHistoryChangeList);

            resp.add(getName(), response);
        }
    }

    private static class BulkModifyRecordingsAccessLevel extends ActionHandler
    {
        static final String SOURCE_ACCESS_LEVEL = "source-access-level";
        static final String TARGET_ACCESS_LEVEL = "target-access-level";

        static final String PUBLIC = "public";
        static final String ACCOUNT_MEMBERS_ONLY = "account-members-only";
        static final String PRIVATE = "private";
        static final String PASSWORD = "password";

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public String getName()
        {
            return "bulk-modify-recordings-access-level";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        /**
         * Unlike the meeting handler, "password" is not an allowed source or target level; it only
         * names the optional request parameter.
         */
        static final List<String> ACCESS_LEVELS = Arrays.asList(PUBLIC, ACCOUNT_MEMBERS_ONLY, PRIVATE);

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(8L, ctx.getAccount());

            String sourceAccessLevel = req.getString(SOURCE_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(sourceAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", SOURCE_ACCESS_LEVEL));
            }

            String targetAccessLevel = req.getString(TARGET_ACCESS_LEVEL);
            if(!ACCESS_LEVELS.contains(targetAccessLevel)) {
                throw new IllegalArgumentException(String.format("Invalid argument: %s", TARGET_ACCESS_LEVEL));
            }

            if(sourceAccessLevel.equals(targetAccessLevel)) {
                throw new IllegalArgumentException("Invalid argument: Source and target access levels cannot be equal");
            }

            // The password is optional. When present, it must pass the passcode check, which
            // reports a 4..12 range on failure. It is then encrypted with a fresh random IV and
            // prefixed with "#V1#" so the stored form carries its scheme marker.
            String password = req.contains(PASSWORD) ? req.getString(PASSWORD) : null;
            String initVector = null;
            if(password != null) {
                if(!AclManager.validatePasscode(password)) {
                    throw new StatusException.Invalid.Range(FieldName.AF_MEETING_PASSCODE, 0, 4, 12);
                }

                initVector = CryptoUtil.getRandomInitVector();
                password = "#V1#" + CryptoUtil.encryptAESString(password, initVector);
            }

            // The IV is passed alongside the ciphertext because decryption needs the same IV; both
            // are null when no password was given.
            Row response = ScoDAL.bulkModifyRecordingsAccessLevel(ctx, sourceAccessLevel, targetAccessLevel, password, initVector);

            long numOfProcessedRecordings = response.getLong("recording-count");

            String accountHistoryChangeList = String.format("Bulk modified %d recordings access level: %s=>%s", numOfProcessedRecordings, sourceAccessLevel, targetAccessLevel);
            // The history entry appends the stored password form, which is the prefixed
            // ciphertext, not the plain text.
            if(StringUtils.isNotEmpty(password)) {
                accountHistoryChangeList += "(" + password + ")";
            }

            AccountDAL.createAccountHistoryEntry(ctx, ctx.getAccount(), accountHistoryChangeList);

            resp.add(getName(), response);
        }
    }

   private static class ContentCacheProxyMeetingToken extends ActionHandler {

        @Override
        public long getAccess() {
            return 0L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "content-cache-proxy-meeting-token";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Nothing is added to the response when the proxy is disabled or no token is produced,
            // so callers must treat the "content-cache-proxy" element as optional.
            if (ContentCacheProxy.isEnabled()) {
                String m_token = ContentCacheProxy.createMeetingTokenForSharedContent(ctx, req, resp);
                if (m_token != null) {
                    Row result = Row.emptyRow();
                    result.set("m_token", m_token);

                    resp.add("content-cache-proxy", result);
                }
            }
        }

    }

    private static class ManageMarketoWebLinks extends ActionHandler
    {
        static final String COMMAND = "command";

        static final String COMMAND_ADD = "add";
        static final String COMMAND_DELETE_CLICK = "delete-click";
        static final String COMMAND_DELETE_LINK = "delete-link";
        static final String COMMAND_FETCH = "fetch";

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public String getName()
        {
            return "manage-marketo-weblinks";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (!req.contains(COMMAND)) {
                throw new StatusException.Invalid.Missing(COMMAND, 0);
            }

            if (!req.contains(WebLink.SCO_ID)) {
                throw new StatusException.Invalid.Missing(WebLink.SCO_ID, 4);
            }

            if (!req.contains(WebLink.WEBLINK_URL)){
                throw new StatusException.Invalid.Missing(WebLink.WEBLINK_URL, 0);
            }

            Id scoId = req.getId(WebLink.SCO_ID);
            // Permission is checked on the sco before the sco is fetched or any row is touched.
            ctx.checkPermissions(4L, scoId);

            String command = req.getString(COMMAND);
            String webLinkUrl = req.getString(WebLink.WEBLINK_URL);
            // The URL is cut to at most 1024 characters before it is used as a key. For example, a
            // 1500-character URL and a different URL sharing its first 1024 characters address the
            // same link rows.
            webLinkUrl = webLinkUrl.substring(0, Math.min(webLinkUrl.length(), 1024));

            Id userId = null;
            // A user id counts only if the parameter is present and its string form is non-null;
            // otherwise userId stays null and the per-user commands fail as missing.
            if (req.contains(WebLink.USER_ID) && req.getString(WebLink.USER_ID) != null){
                userId = req.getId(WebLink.USER_ID);
            }

            Row scoInfo = ctx.fetch(new Sco(scoId));
            if (scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING) && userId == null) {
                // a guest user has no user id in the request; record the click as a pod interaction instead
                String ticket = req.getString("ticket");
                try {
                    Row transcriptInfo = ScoDAL.getTranscriptByTicket(ctx, ticket);

                    req.set("podType", "weblinks");
                    req.set(PodInteractionDetail.ASSET_ID, transcriptInfo.getId(Asset.ID));
                    req.set("sessionId", transcriptInfo.getId(Transcript.SESSION_ID));
                    req.set(PodInteractionDetail.ID, req.getId("podId"));
                    req.set(WebLink.WEBLINK_URL, webLinkUrl);
                    req.set("GuestUserClick", true);

                    // This dispatch reuses the incoming request after overwriting its fields, so
                    // the URL saved is the truncated one, not the raw parameter.
                    ctx.dispatch("save-pod-interaction",req, new ActionResponse());

                    // On success the command is never run, so a guest request with any command
                    // only records the pod interaction.
                    return;
                }
                catch (Exception ex) {
                    // If the ticket lookup or the dispatch fails, the exception is logged and
                    // dropped. Control then falls through to the command switch, where every
                    // command except delete-link still rejects the missing user id.
                    logger.info("Error saving weblink click for guest user : ");
                }
            }

            switch (command) {
                case COMMAND_FETCH: {
                    if (userId == null) {
                        throw new StatusException.Invalid.Missing(WebLink.USER_ID, 4);
                    }
                    WebLink link = new WebLink(scoId, webLinkUrl, userId);

                    Row aLink = ctx.fetch(link);

                    resp.add(getName(), aLink);
                }
                break;
                case COMMAND_ADD: {
                    if (userId == null)
                        throw new StatusException.Invalid.Missing(WebLink.USER_ID, 4);

                    WebLink newClick = new WebLink(scoId, webLinkUrl, userId);
                    ctx.insert(newClick);
                }
                break;

                case COMMAND_DELETE_CLICK: {

                    if (userId == null)
                        throw new StatusException.Invalid.Missing(WebLink.USER_ID, 4);

                    WebLink delClick = new WebLink(scoId, webLinkUrl, userId);
                    // The response carries the number of rows deleted, which is 0 when nothing
                    // matched, rather than an error.
                    int deletedClicksCount = ctx.deleteRows(delClick);

                    Row dcRow = Row.emptyRow();
                    dcRow.set("count", deletedClicksCount);
                    resp.add("deleted-clicks", dcRow);
                }
                break;

                // Deleting a link matches on sco and URL only, so it removes the clicks of every
                // user for that URL. This is why it is the one command that needs no user id.
                case COMMAND_DELETE_LINK: {
                    WebLink delLink = new WebLink(scoId, webLinkUrl);
                    int deletedLinksCount = ctx.deleteRows(delLink);

                    Row dlRow = Row.emptyRow();
                    dlRow.set("count", deletedLinksCount);
                    resp.add("deleted-links", dlRow);
                }
                break;

                default:
                    throw new StatusException.Invalid.IllegalOperation(command, 0);
            }
        }
    }

    /**
     * Which fixed set of templates is populated depends on the account type. Each template is
     * handled independently, so one failure does not stop the others.
     */
    public static void createTemplateContentForAccount(Context ctx) {

        try {

            if (AccountManager.isMarketoAccount(ctx, ctx.getAccount())) {

                createEachTemplateContent(ctx, "-8878");
                createEachTemplateContent(ctx, "-8876");
                createEachTemplateContent(ctx, "-8877");
                createEachTemplateContent(ctx, "-8875");

            } else {

                createEachTemplateContent(ctx, "-8888");
                createEachTemplateContent(ctx, "-8887");
                createEachTemplateContent(ctx, "-8886");
                createEachTemplateContent(ctx, "-8889");
                createEachTemplateContent(ctx, "-8890");
                createEachTemplateContent(ctx, "-8891");
                createEachTemplateContent(ctx, "-8892");
            }
        } catch (Exception e) {

            logger.info("PrincipalManager : unable to create template content : " + e.getMessage());
        }
    }

    private static void createEachTemplateContent(Context ctx, String templateScoId) {

        try {
            // Template files are read from the content path under folder "1", in a subfolder named
            // after the template sco id.
            String contentPath = ConfigProperty.contentPath + "1" + File.separator + templateScoId;

            // The template id string is wrapped as an Id whose database id is the parsed number. A
            // non-numeric id throws here, and the exception is logged by the catch below.
            Id scId = new Id() {
                private final long value = Long.parseLong(templateScoId);

                @Override
                public long getDatabaseId() {
                    return value;
                }

            };

            // This looks up the account's copy of the template sco; its id becomes the parent of
            // the uploaded content.
            Row sco = ScoDAL.getScoByScourceSco(ctx, scId, ctx.getAccount());

            String accountTemplateScoId = sco.getString(Sco.ID);
            uploadTemplateContent(ctx, accountTemplateScoId, contentPath);

        } catch (Exception e) {

            logger.info("PrincipalManager : unable to create content for template: " + templateScoId + " Exception : " + e.getMessage());
        }
    }

    public static void uploadTemplateContent(Context ctx, String parentScoId, String contentPath) throws Exception {

        File allFilePath = new File(contentPath);
        File[] listOfFiles = allFilePath.listFiles();

        // Only regular files are processed. The file name without its extension must be a numeric
        // source sco id; for example, "123.zip" gives 123.
        for (File file : listOfFiles) {

            if (file.isFile()) {
                try {
                    String fileName = file.getName();
                    // A name without a dot makes lastIndexOf return -1, so substring throws. That
                    // file is logged and skipped.
                    String contentSco = fileName.substring(0, fileName.lastIndexOf("."));

                    logger.info("ScoManager : creating content for sourceSco : " + contentSco);

                    Id scId = new Id() {
                        private final long value = Long.parseLong(contentSco);

                        @Override
                        public long getDatabaseId() {
                            return value;
                        }
                    };
                    try {
                        // Content is created only when no sco with this source already exists for
                        // the account (NoData). This makes repeated runs skip files already
                        // imported.
                        ScoDAL.getScoByScourceSco(ctx, scId, ctx.getAccount());
                    } catch (StatusException.NoData e) {
                        createTemplateContent(ctx, ctx.getAccount(), fileName, contentSco, parentScoId, contentPath);

                    }

                } catch (Exception e) {

                    logger.info("ScoManager: Unable to create  content : " + file.getName() + " due to exception : " + e.getMessage() );

                }
            }
        }
    }

    /**
     * This creates an ACL under the parent, turns it into a content sco via sco-update, then
     * uploads and builds the file into it. The steps must run in this order because each one uses
     * the id produced by the previous one.
     */
    public static void createTemplateContent(Context ctx, Id accountId, String fileName, String fileSco, String parentScoId, String contentPath) throws Exception {

        // The URL is "/content" followed directly by the source id with no separator; for example,
        // source 123 gives "/content123/".
        String url = "/content" + fileSco + "/";
        String filePath = contentPath + File.separator + fileName;

        Row aclReqRow = Row.emptyRow();
        aclReqRow.set("parent-acl-id", parentScoId);
        aclReqRow.set(Account.ID, accountId);
        ActionRequest aclCreateRequest = new ActionRequest(aclReqRow, ctx);
        ActionResponse aclCreateResponse = new ActionResponse();
        ctx.dispatch("acl-create", aclCreateRequest, aclCreateResponse);

        Id scId = ((Row) aclCreateResponse.getResponse("acl")).getId(Acl.ID);

        ActionRequest defaultTemplateContentReq = new ActionRequest(new HashMap(), ctx);
        defaultTemplateContentReq.set(Sco.NAME, fileName);
        defaultTemplateContentReq.set(Sco.TYPE, Sco.TYPE_CONTENT);
        defaultTemplateContentReq.set(Sco.ID, scId);
        defaultTemplateContentReq.set(Sco.SOURCE_ID, fileSco);
        defaultTemplateContentReq.set(Sco.URL, url);

        ActionResponse defaultTemplateContentResp = new ActionResponse();
        ctx.dispatch("sco-update", defaultTemplateContentReq, defaultTemplateContentResp);

        // A non-ok status from sco-update throws, so uploadTemplateContent logs that file and
        // moves on. An ok status without a "sco" entry silently skips the upload.
        if (defaultTemplateContentResp.getStatus().getCode().equalsIgnoreCase("ok")) {

            Map resultMap = defaultTemplateContentResp.getResultMap();

            if (resultMap.containsKey("sco")) {

                Map scoMap = (HashMap) resultMap.get("sco");
                String scoId = scoMap.get("sco-id").toString();

                logger.info("Sco created : sco id : " + scoId);

                Row reqRow = Row.emptyRow();
                reqRow.set(Sco.ID, scoId);
                reqRow.set("optional", true);
                reqRow.set("file", fileName);
                reqRow.set("tempfile", filePath);
                reqRow.set("target-file", fileName);
                reqRow.set("build", true);
                // The upload reads from the template file in place through "tempfile", and is
                // flagged as template content and built immediately.
                reqRow.set("is-template-content", true);

                ActionRequest scoUploadRequest = new ActionRequest(reqRow, ctx);
                ActionResponse scoUploadResponse = new ActionResponse();
                ctx.dispatch("sco-upload", scoUploadRequest, scoUploadResponse);

            }
        } else {

            logger.info("ConsoleManager: Unable to create  content " + fileName);
            throw new Exception("ConsoleManager: Unable to create content " + fileName);
        }
    }

    /**
     * Returns true only when the feature is enabled, the sco is a seminar, and its
     * concurrent-user-per-meeting quota limit is at least the configured threshold. For example,
     * with a threshold of 1000, a limit of 999 gives false and 1000 gives true. Any exception
     * yields false.
     */
    public static boolean isVeryLargeSeminarRoom(Context ctx, Row row){
        try{
            if (!ConfigProperty.enableVeryLargeSeminar){
                return false;
            }
            if (ScoLicenseTypeManager.isSeminar(ctx, row.getId(Sco.ID))){

                Row limitQuota = ACLDAL.getSeminarQuota(ctx, row.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                if (limitQuota.getLong(AclQuota.LIMIT) < ConfigProperty.veryLargeSeminarQuota){
                    return false;
                }
                return true;
            }
         } catch (Exception ee){
            logger.error("exception settings very-large-seminar ", ee);
            return false;
        }
        return false;
    }

}
