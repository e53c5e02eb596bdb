package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TrainingDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.PrincipalManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher  {

    private static final Logger logger = LogManager.getLogger(ScoManager.class);

    private static class ScoNav extends ActionHandler {

        public String getName() {
            return "sco-nav";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            /** sco-nav is dispatched recursively.  Stop if it has already written to response **/
            if( resp.contains(getName() )){
                return;
            }


            if( req.contains(Sco.ID) ){
                // A sco-id that cannot be read as a long is replaced with 0 and only logged, so
                // that new Sco(req) below still gets a numeric id instead of failing.
                try {
                    req.getLong(Sco.ID);
                }
                catch( Exception ex ){
                    logger.error("Exception thrown", ex);
                    req.set(Sco.ID, 0L);
                }
            }

             boolean userFolder = false;
            if( req.contains( "user-webinar-selected" )){
                userFolder = req.getBoolean( "user-webinar-selected" );
            }

            Sco sco = new Sco( req);
            try {
                Row scoRow = ScoDAL.getScoInfo(ctx, sco);
                String type = scoRow.getString(Sco.TYPE);

                boolean isNamedWebinarChild = ScoDAL.isNamedWebinarChild(ctx, sco);
                // The named-webinar quota lookup runs only for folders under a named webinar. If
                // it throws, the catch also skips the "hide-buttons" row, so that row is added
                // only when the lookup succeeds or is not needed.
                try {
                    if (type.equals(Sco.TYPE_FOLDER) && isNamedWebinarChild) {
                        QuotaManager.getSeminarQuota(ctx, sco, AclQuota.TYPE_NAMED_WEBINAR);
                    }
                    resp.add("hide-buttons", Row.emptyRow().set("hide-new-seminar-room-button", false));
                }
                catch( Exception ex ){}
                // For sessions, meetings, folders and size searches, the "override" row tells the
                // caller whether the sco lies under a named webinar. A named-webinar child also
                // switches this request to the user-folder navigation path.
                if(!userFolder && ( type.equals( Sco.TYPE_SEMINAR_SESSION ) || type.equals( Sco.TYPE_MEETING ) || type.equals( Sco.TYPE_FOLDER )
                || (type.equals(Sco.TYPE_FOLDER) && req.contains("event-select-content") && req.getBoolean("event-select-content")) ||  req.contains("sizes-search"))){
                    if(isNamedWebinarChild)
                    {
                            userFolder = true;
                            resp.add("override",Row.emptyRow().set("user-webinar-selected",true));
                    }
                    else
                    {
                        resp.add("override",Row.emptyRow().set("user-webinar-selected",false));
                    }
                }
            }
            catch( Exception ignored ){}

            if( !userFolder ){
                resp.add("hide-tabs", Row.emptyRow().set("hide-level-2", false ));
            }
            else if( req.contains("hide-tabs") && req.getString("hide-tabs").equals("false") && !resp.contains("hide-tabs")){
                resp.add("hide-tabs", Row.emptyRow().set("hide-level-2", false ));
            }

            // Training managers who send training=true skip the permission-2 check on the sco.
            // Everyone else must pass it before any navigation is read.
            if (!(req.contains("training") && req.getBoolean("training") && ctx.isTrainingManager())){
                ctx.checkPermissions(2L, sco );
            }
            Rows navs;

            if( userFolder ){
                // For user folders the path is built against the account tree of type "11", passed
                // as the root to getEvilScoNav, instead of the plain sco path.
                Id sharedFolder = ScoDAL.getTreeByType(ctx, "11", ctx.getAccount()).getId(Tree.ID);
                navs = ScoDAL.getEvilScoNav( ctx, sco, sharedFolder );
            }
            else {
                navs = ScoDAL.getScoNav(ctx, sco);
            }
            // Event names are stored HTML-escaped and are unescaped here before they reach the
            // response. Other sco types keep their names as stored.
            for (Row nav : navs.toList()) {
                if (nav.contains(Sco.TYPE) && nav.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
                    nav.set(Sco.NAME, XSLTExtensions.unEscapeHtml(nav.getString(Sco.NAME)));
                }
            }
            resp.add("sco-nav", "sco", navs);

            // With source=true a second path is added, for the sco's source-sco-id. In user-folder
            // mode that path is still computed from the sco itself.
            if( req.contains("source") && req.getBoolean( "source" )){

                navs.rowCount();
                Row scoInfo = ctx.fetch( new Sco( req.getId( Sco.ID )));
                if( userFolder ){
                    Id sharedFolder = ScoDAL.getTreeByType(ctx, "11", ctx.getAccount()).getId(Tree.ID);
                    navs = ScoDAL.getEvilScoNav( ctx, sco, sharedFolder );
                }
                else {
                    navs = ScoDAL.getScoNav(ctx, scoInfo.getId(Sco.SOURCE_ID));

                }

                navs.rowCount();
                resp.add("source-sco-nav", "sco", navs );
            }
        }
    }

    /**
     * Returns the navigation path of the sco's source, not of the sco itself. The named-webinar
     * check is made on the source id, so that decides between the shared-tree path and the plain
     * one.
     */
    private static class SourceScoNav extends ActionHandler {

        public String getName() {
            return "source-sco-nav";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Row scoInfo = ctx.fetch( new Sco( req.getId( Sco.ID )));
            Id sco = scoInfo.getId( Sco.SOURCE_ID );
            boolean isNamedWebinarChild = ScoDAL.isNamedWebinarChild(ctx,sco);
            Rows navs = null;
            if (isNamedWebinarChild)
            {
                Id sharedFolder = ScoDAL.getTreeByType(ctx, "11", ctx.getAccount()).getId(Tree.ID);
                navs = ScoDAL.getEvilScoNav( ctx, sco, sharedFolder );
            }
            else
            {
                navs = ScoDAL.getScoNav( ctx, sco );
            }

            navs.rowCount();
            resp.add("source-sco-nav", "sco", navs );
        }
    }

    private static class ScoShortcuts extends ActionHandler {

        public static final String LOG_HEADER = "ScoShortcuts";

        public String getName() {
            return "sco-shortcuts";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ctx.getUser();
            ScoManager.validateScoIdEventType(req, LOG_HEADER );
            resp.add("shortcuts", "sco", ScoDAL.getShortcuts(ctx, null));
        }
    }

    private static class ScoShortcutsBySco extends ActionHandler {

        public String getName() {
            return "sco-shortcuts-by-sco";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId = req.getId(Sco.ID);

            ctx.checkPermissions( 4L, scoId );

            resp.add("shortcuts-by-sco", "sco", ScoDAL.getShortcuts(ctx, scoId));
        }
    }

    private static class ScoAccountsByUrl extends ActionHandler {

        public String getName() {
            return "sco-accounts-by-url";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // The "path" parameter is read only when "url" is absent.
            String url = "";

            if( req.contains( "url")){
                url = req.getString( "url" );
            }
            else {
                    url = req.getString( "path" );
            }

            if( url.indexOf( "?" ) != -1 ){
                url = url.substring( 0, url.indexOf( "?" ));
            }
            url = url + ( url.endsWith( "/" ) ? "" : "/" );

            resp.add("accounts", "account", ScoDAL.getAccountByScoUrl(ctx, url ));
        }
    }

    private static class ScoContentsByFilters extends ActionHandler {

        public String getName() {
            return "sco-contents-by-filter";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Both parameters are optional. A missing category or content sco leaves the value null,
         * and the filters below are then not applied.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String eventCategory = null;
            String sourceScoType = null;
            try {
                eventCategory = req.getString(EventDetail.EVENT_CATEGORY);
            } catch (StatusException.Invalid e) {
            }
            Row sourceSco = null;
            try {
                Id sourceScoId = req.getId("content-sco-id");
                sourceSco = ctx.fetch(new Sco(sourceScoId));
                sourceScoType = sourceSco.getString(Sco.ICON);
            } catch (StatusException.Invalid | StatusException.NoData e) {
            }
            // For on-demand events whose source is a curriculum or course, "meeting" is appended
            // to any existing filter-out-type values. For example, ["content"] becomes
            // ["content","meeting"]; with none sent, the result is ["meeting"].
            if (EventDetail.EVENT_TYPE_ONDEMAND.equals(eventCategory) && (Sco.ICON_CURRICULUM.equals(sourceScoType) || Sco.ICON_COURSE.equals(sourceScoType))) {
                String[] filterOutType = (String[]) req.getMap().get("filter-out-type");
                String[] filterOutTypeNew = null;
                if (filterOutType != null) {
                    filterOutTypeNew = new String[filterOutType.length + 1];
                    System.arraycopy(filterOutType, 0, filterOutTypeNew, 0, filterOutType.length);
                    filterOutTypeNew[filterOutType.length] = "meeting";
                } else {
                    filterOutTypeNew = new String[]{"meeting"};
                }
                req.getMap().put("filter-out-type", filterOutTypeNew);
            }
            // The account comes from the source sco when it has one, otherwise from the request's
            // account.
            Id accountId = null;
            if (sourceSco != null && sourceSco.contains(Sco.ACCOUNT_ID)) {
                accountId = sourceSco.getId(Sco.ACCOUNT_ID);
            } else {
                accountId = ctx.getReqAccount();
            }

            // For live events on a virtual-classroom source, "meeting" and "folder" are appended
            // to filter-type. With none sent, the result is ["meeting","folder"].
            if (EventDetail.EVENT_TYPE_LIVE.equals(eventCategory) && ScoLicenseTypeManager.isVirtualClassroom(sourceSco, null)) {
                String[] filterType = (String[]) req.getMap().get("filter-type");
                String[] filterTypeNew = null;
                if (filterType != null) {
                    filterTypeNew = new String[filterType.length + 2];
                    System.arraycopy(filterType, 0, filterTypeNew, 0, filterType.length);
                    filterTypeNew[filterType.length] = "meeting";
                    filterTypeNew[filterType.length + 1] = "folder";
                } else {
                    filterTypeNew = new String[]{"meeting", "folder"};
                }
                req.getMap().put("filter-type", filterTypeNew); 
            }

            // For a live seminar source the request is marked as a seminar listing. When the
            // named-webinar license in sco-id has a disabled value set, the listing is redirected
            // to the account's seminar tree, and its navigation is emitted first.
            try {
                Id scoId = req.getId("content-sco-id");
                if (EventDetail.EVENT_TYPE_LIVE.equals(eventCategory) && ScoLicenseTypeManager.isIconSeminarType(sourceScoType) && ScoLicenseTypeManager.isSeminar(ctx, scoId)) {
                    req.set("event-type", "seminar");
                    Id licenseId = req.getId("sco-id");
                    if (ScoDAL.isNamedWebinarLicense(ctx, licenseId) && ScoDAL.getScoInfo(ctx, licenseId).getString(Sco.DISABLED) != null) {
                        req.set("sco-id", (ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount())).getId(Tree.ID));
                        ctx.dispatch("sco-nav", req, resp);
                    }
                }
            } catch (Exception ex) {
                // Any failure above, including a missing content-sco-id, falls back to this check:
                // the listing is treated as a seminar listing only when list-sco-id is the
                // account's seminar tree itself.
                if (req.contains("list-sco-id")) {
                    Id listSco = req.getId("list-sco-id");
                    Id sharedScoId = ScoDAL.getTreeByType(ctx, Tree.TYPE_SEMINAR, ctx.getAccount()).getId(Tree.ID);
                    if (listSco.getDatabaseId() == sharedScoId.getDatabaseId())
                        req.set("event-type", "seminar");
                }
            }

            // Always ends by listing the contents, using whatever parameters were rewritten above.
            ctx.dispatch("sco-contents", req, resp);
        }
    }

    /**
     * Builds a comma-separated id list of the events sourced from this meeting, followed by the
     * meeting's own id. For example, events 101 and 102 on meeting 55 give "101,102,55". Returns
     * null when no event uses the meeting, which leaves the listing unfiltered.
     */
    public static String getFolderFilter(Context ctx, Id meetingScoId) throws Exception {
        Rows events = EventDAL.getEventsBySourceScoId(ctx, meetingScoId);

        if (events.rowCount() == 0) {
            return null;
        }
        events.iterator();
        String folderFilter = DBUtilityQueries.columnToCsvString(events.toList(), Sco.ID);
        folderFilter = folderFilter + "," + meetingScoId.getDatabaseId();
        return folderFilter;
    }

    private static class ScoContents extends ActionHandler {

        public String TRAINING_CATALOG = "trainingCatalog";

        public String getName() {
            return "sco-contents";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
             return "SCO";
        }

        public void execute(Context ctx, ActionRequest request, ActionResponse resp) throws Exception {
           
            // Works on a copy so that the removals and sort parameters added below do not change
            // the caller's request.
            ActionRequest req = new ActionRequest(request);
            if (req.contains("sort-room-name")) {
                req.remove("sort-room-name");
            }
            if (req.contains("sort-duration")) {
                req.remove("sort-duration");
            }
            Sco sco = new Sco(req);
            String folderFilter = getFolderFilter(ctx, sco);

            // Training managers asking for the top level skip the permission-2 read check.
            if (!(req.contains("top-level") && req.getBoolean("top-level") && ctx.isTrainingManager())){
                ctx.checkPermissions( 2L, sco );
            }

            // For a my-training update, a "my training templates" shortcut is created under the
            // user's My Courses tree when neither the response nor the stored shortcuts have one.
            // Creating it needs permission 8 on My Courses. A user without My Courses gets no
            // shortcut and no error.
            if (req.contains("training") && req.getBoolean("training") && req.contains("my-training-update") && req.getBoolean("my-training-update")) {
                boolean myTrainingTemplates = false;
                if (resp.contains("shortcuts")) {
                    Object[] shortcuts = (Object[]) ((Object[]) resp.getResultMap().get("shortcuts"));
                    for (Object m : shortcuts) {
                    String treeType = (String) ((Map) m).get(Tree.TYPE);
                        if (treeType.equals(Tree.TYPE_MY_TRAINING_TEMPLATES)) {
                            myTrainingTemplates = true;
                        }
                    }
                }
                if (!myTrainingTemplates) {
                    try {
                        Row myTrainingInfo = ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_COURSES);
                        try {
                            ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_TRAINING_TEMPLATES);
                        } catch (StatusException.NoData nde) {
                            ctx.checkPermissions(8L, myTrainingInfo.getId(Sco.ID));
                            PrincipalManager.createShortcut(ctx, myTrainingInfo.getId(Sco.ID), ctx.getUser(), "{tree-type-my-training-templates}", Tree.TYPE_MY_TRAINING_TEMPLATES);
                        }
                    } catch (StatusException.NoData ne) {

                    }

                }
            }

            // ignore-sort drops every parameter whose name starts with "sort". The fixed ordering
            // set next is then the only one applied.
            if (req.contains("ignore-sort") && req.getBoolean("ignore-sort")) {
                Iterator<String> paramIter = req.getResultMap().keySet().iterator();
                while (paramIter.hasNext()) {
                    String paramName = (String) paramIter.next();
                    if (paramName.startsWith("sort"))
                        req.remove(paramName);
                }
            }
            // Folders always come first. Name ascending is added only when the caller did not send
            // its own sort-name.
            req.set("sort0-is-folder", "desc");
            if (!req.contains("sort-name")) {
                req.set("sort9-name", "asc");
            }

            boolean counters = (req.contains("counters")) ? req.getBoolean("counters") : false;
            boolean sourceName = (req.contains("source-name")) ? req.getBoolean("source-name") : false;
            boolean edited = (req.contains("edit-info")) ? req.getBoolean("edit-info") : false;

            boolean isFullContentListing = false;
            // A listing made for a move skips the recording date filter below.
            if (req.contains("caller") && req.getString("caller").equals("move")) {
                isFullContentListing = true;
            }

            if (!isFullContentListing) {
                if(req.contains("seminar-session-recording")){
                    // Recordings are limited to the seminar session's time window: they must begin
                    // no earlier than its begin date and end no later than its end date.
                    Id semSessionScoId = req.getId("seminar-session-id");
                    Sco semSessionSco = new Sco(semSessionScoId);
                    Row row = ctx.fetch(semSessionSco);
                    Date beginDate = row.getDate(Sco.DATE_BEGIN);
                    req.set("filter-gte-date-begin", beginDate);
                    Date endDate = row.getDate(Sco.DATE_END);
                    req.set("filter-lte-date-end", endDate);
                }
            }

            boolean webrtcInfo = req.contains("webrtc-info") ? req.getBoolean("webrtc-info") : false;
            if (req.contains("ignoreFramework") && req.getBoolean("ignoreFramework")) {
                resp.add("scos", "sco", ScoDAL.getFolderContents(ctx, sco, null, new Filter(req), counters, sourceName, edited, webrtcInfo));
            } else if (req.contains(TRAINING_CATALOG) && req.getBoolean(TRAINING_CATALOG)) {
                resp.add("scos", "sco", TrainingDAL.getTrainingCatalogContents(ctx, sco, new Filter(req) ));
            } else {
                Rows rows;
                // The seminar listing lists licenses. Inside the user's own webinar license every
                // row is kept; elsewhere they are filtered by the named-webinar choice.
                if ((req.contains("event-type") && req.getString("event-type").equals("seminar")) || (req.contains( "meeting-seminar-move")) && req.getBoolean( "meeting-seminar-move")) {
                    Id myWebinarId = ScoDAL.getMyWebinarLicenseId( ctx, ctx.getUser() );
                    Rows licenses = ScoDAL.getContents(ctx, sco, null, new Filter(req), counters, sourceName, edited, true, req.contains("isTemplateManager") ? req.getBoolean("isTemplateManager") : false);
                    if( myWebinarId != null && ScoManager.isScoEqualOrChild( ctx, myWebinarId, sco )){
                        rows = licenses;
                    }
                    else {
                        LinkedList<Row> dest = new LinkedList<Row>();
                        Iterator<Row> iter = licenses.iterator();
                        boolean userSeminar = (req.contains( "user-webinar-selected")) ? req.getBoolean( "user-webinar-selected" ) : false;

                        // Choosing user webinars needs the override-bit grant on the user for
                        // limited admins, and permission 8 on the account for everyone else.
                        if( userSeminar ){
                            if (ctx.isLimitedAdmin()) {                             
                                ctx.checkPermissions( Permission.ENUM_GRANTED.getEnumValue( Permission.BIT_OVERRIDE_BIT ), ctx.getUser() );
                            }
                            else {
                                ctx.checkPermissions( 8L, ctx.getAccount() );
                            }
                        }
                        // keep only the licenses whose named-webinar state matches the user's selection
                        while( iter.hasNext() ){
                            Row destRow = iter.next();
                            Row quota;
                            try {
                                quota = QuotaManager.getSeminarQuota( ctx, destRow.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                                // A row is kept only when its quota id being the named-webinar
                                // type matches userSeminar. Rows whose quota lookup throws are
                                // dropped.
                                if( userSeminar == quota.getString(AclQuota.QUOTA_ID).equals( AclQuota.TYPE_NAMED_WEBINAR )){
                                    dest.add( destRow );
                                }
                            }
                            catch( Exception ignored ){
                            }
                        }
                        rows = Rows.getRows( dest );
                    }
                } else {
                    rows = ScoDAL.getContents(ctx, sco, folderFilter, new Filter(req), counters, sourceName, edited, true, req.contains("isTemplateManager") ? req.getBoolean("isTemplateManager") : false, req.contains("disabled") ? req.getBoolean("disabled") : false );
                    if (req.contains("show-valid-content-types") && req.getBoolean("show-valid-content-types")) {
                        rows = removeInvalidContentTypes(ctx, rows);
                    }
                    // At the top level, the row of the account's first training-catalog tree is
                    // shown as a folder.
                    if(req.contains("top-level") && req.getBoolean("top-level")) {
                       Rows trees = AccountDAL.listAccountTrees(ctx, sco.getId(Sco.ID), Tree.TYPE_TRAINING_CATALOG);
                       String defaultTrainingFolderId = trees.getRow().getString(Tree.ID);
                       for (Row row : rows.toList()) {
                            if (row.getString(Sco.ID).equals(defaultTrainingFolderId)) {
                                row.set(Sco.TYPE, Sco.TYPE_FOLDER);
                                break;
                            }
                       }
                    }
                }
                for (Row scoRow : rows.toList()) {
                    if (scoRow.contains(Sco.TYPE) && scoRow.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
                        scoRow.set(Sco.NAME, XSLTExtensions.unEscapeHtml(scoRow.getString(Sco.NAME)));
                    }
                }
                resp.add("scos", "sco", rows);
            }
        }

    }

    /**
     * Keeps only the rows whose stored file extension is not listed in
     * ConfigProperty.contentInvalidTypes, in their original order. Rows with no file-name entry
     * are dropped. Empty input gives an empty result without a query.
     */
    private static Rows removeInvalidContentTypes(Context ctx, Rows contentRows) throws Exception {
        List<String> invalidContentTypes = ConfigProperty.contentInvalidTypes;
        List<Row> validContentList = new ArrayList<>();
        List<Row> contentList = contentRows.toList();
        List<Long> contentIdsList = new ArrayList<>();
        for (Row content: contentList) {
            contentIdsList.add(content.getId(Sco.ID).getDatabaseId());
        }
        String contentIds = contentIdsList.stream()
                .map(i->i.toString())
                .collect(Collectors.joining(","));
        List<Long> validContent = new ArrayList<>();
        if (StringUtils.isNotBlank(contentIds)) {
            for (Row contentFileName: ScoDAL.getContentFileName( ctx, contentIds ).toList()) {
                if (!invalidContentTypes.contains(FilenameUtils.getExtension(contentFileName.getString( AssetEntry.FILENAME )))) {
                    validContent.add(contentFileName.getId(Sco.ID).getDatabaseId());
                }
            }
            for(Row content: contentList) {
                if (validContent.contains(content.getId(Sco.ID).getDatabaseId())) {
                    validContentList.add(content);
                }
            }
        }
        // The result is a Rows backed directly by the filtered list, and it supports only counting
        // and iteration.
        Rows validContentRows = new Rows() {
            @Override
            public int rowCount() throws Exception {
                return validContentList.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return validContentList.iterator();
            }
        };
        return validContentRows;
    }
}
