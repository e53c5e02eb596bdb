package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TranscriptDAL;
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
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.AssetResponse;
import com.lanvadex.breeze.model.AssetUserQuestionResponse;
import com.lanvadex.breeze.model.AssetUserQuestions;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.CurrentTranscriptInteraction;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.LayoutInteraction;
import com.lanvadex.breeze.model.PodInteractionDetail;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ResumeData;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.ScoInteraction;
import com.lanvadex.breeze.model.ScoLeadCriteria;
import com.lanvadex.breeze.model.TrainingLicenseActivity;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.TranscriptInteraction;
import com.lanvadex.breeze.model.UserDownloadContent;
import com.lanvadex.breeze.model.WebLink;
import com.lanvadex.breeze.reporting.EngagementDashboardManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.CDATA;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatcher that owns the tracking handlers. The handlers in the static block are created once,
 * when the class is initialized; the four created in the constructor are created again for each
 * TrackingManager instance.
 */
public class TrackingManager extends ActionDispatcher
{
    // constructing a handler registers it
    public TrackingManager()
    {
        new SavePodInteractionData();
        new SaveLayoutChange();
        new EventOnDemandReport();
        new GetEventChat();
    }

    private static final Logger logger = LogManager.getLogger(TrackingManager.class);

    /**
     * Largest trimmed description, in characters, that asset-interaction-response-update accepts
     * for an ordinary interaction. The smallest accepted length is 1.
     */
    private static final int INTERACTION_DESCRIPTION_LIMIT = 750;
    /**
     * Limit used instead of the one above when the request's type is TYPE_TEXT_BLOCK, so a text
     * block may be twice as long: 800 characters fail for a choice interaction but pass for a text
     * block.
     */
    private static final int INTERACTION_TEXT_BLOCK_DESCRIPTION_LIMIT = 1500;
    /**
     * Token the quiz data puts in place of a comma inside a single answer text, so that splitting
     * a list on ',' keeps each answer whole. normalizeQuestionAnswerComma turns it back into ','
     * after the split, e.g. "[a!#%b,c]" splits into "a!#%b" and "c", which then become "a,b" and
     * "c".
     */
    private final static String QUESTION_ANSWER_NORMALIZATION_DELIMITER = "!#%";

    static {
        // Created once at class initialization, however many TrackingManager objects are made
        // later.
        new AssetInteractionInfo();
        new AssetResponseInfo();
        new AssetInteractionDelete();
        new AssetInteractionsOrderUpdate();
        new DefaultUserFormInfo();
        new UserFormUpdate();
        new AssetUserQuestionUpdate();
        new AssetUserQuestionResponseUpdate();
        new AssetInteractionResponseUpdate();
        new AssetInteractionUpdate();
        new AssetResponseUpdate();
        new TranscriptInteractionUpdate();
        new UserDownloadContentUpdate();
        new EventLeadsCriteriaUpdate();
        new EventLeadsCriteriaInfo();
        new UpdatePollResults();
        new UpdateQuizResults();
        new ConcurrentLearnerLicenseRelease();
        new ConcurrentLeanrenLicenseConfirm();
        new SaveMeetingBroadcastTime();
        new AiccGetParam();
        new AiccPutParam();
        new AiccPutInteractions();
        new AiccExitAU();
        new AiccSlideHit();
    }

    /**
     * Action asset-interaction-info: lists the interactions of one asset of a sco, picked either
     * directly by asset-id or as the sco's asset of the requested type.
     */
    private static class AssetInteractionInfo extends ActionHandler
    {
        public String getName() { return "asset-interaction-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // A supplied access key replaces the permission checks. Without one, the caller must
            // pass one of two permission checks on the sco, and the second is tried only when the
            // first throws NoAccess.
            if (req.contains(AccessKey.ACCESS_KEY)) {
                AccessKeyManager.checkAccessKey(ctx, req.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
            }
            else {
                try {
                    ctx.checkPermissions(16777216L, req.getId(Sco.ID));
                }
                catch (StatusException.NoAccess e)  {
                    ctx.checkPermissions(1024L, req.getId(Sco.ID));
                }
            }
            
            Row assetInfo = null;
            // Without asset-id, the sco's asset of the requested type is looked up and its id is
            // used. With asset-id, the result of getScoAsset is discarded: the call serves only as
            // the check that the asset belongs to the sco, and it throws NoData when it does not.
            Id assetId = req.contains(Asset.ID) ? req.getId(Asset.ID) : null;
            if (assetId == null) {
                assetInfo = ScoDAL.getAsset(ctx, req.getId(Sco.ID), req.getString(ScoAsset.TYPE));
                assetId = assetInfo.getId(ScoAsset.ASSET_ID);
            }
            else {
                ScoDAL.getScoAsset(ctx, req.getId(Sco.ID), assetId);
            }
            
            // When ignore-filters is true, a null filter is passed instead of one built from the
            // request's filter and sort parameters. A request without the flag is filtered.
            boolean ignoreFilters = req.contains("ignore-filters") ? req.getBoolean("ignore-filters") : false;
            Filter filter = null;
            if (!ignoreFilters) {
                filter = new Filter(req);
            }
            
            resp.add("asset-interactions", "interaction", ScoDAL.getAssetInteractions(ctx, assetId, filter));
        }
    }

    /**
     * Action asset-response-info: applies the same access rules as asset-interaction-info, then
     * lists the answer choices of the sco's asset of the requested type. Unlike
     * asset-interaction-info it has no asset-id path and always applies the request's filters.
     */
    private static class AssetResponseInfo extends ActionHandler
    {
        public String getName() { return "asset-response-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (req.contains(AccessKey.ACCESS_KEY)) {
                AccessKeyManager.checkAccessKey(ctx, req.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
            }
            else {
                try {
                    ctx.checkPermissions(16777216L, req.getId(Sco.ID));
                }
                catch (StatusException.NoAccess e) {
                    ctx.checkPermissions(1024L, req.getId(Sco.ID));
                }
            }
            
            Row scoAsset = ScoDAL.getAsset(ctx, req.getId(Sco.ID), req.getString(ScoAsset.TYPE));
            resp.add("asset-responses", "response", ScoDAL.getAssetResponses(ctx, scoAsset.getId(ScoAsset.ASSET_ID), new Filter(req)));
        }
    }

    /**
     * Action asset-interaction-delete: deletes each interaction whose request row has is-selected
     * true, together with its answer choices, and then renumbers the display sequence of the sco's
     * interactions.
     */
    private static class AssetInteractionDelete extends ActionHandler
    {
        public String getName() { return "asset-interaction-delete"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(8L, req.getId(ScoAsset.SCO_ID));

            // there must be at least one checked item to delete
            boolean foundTarget = false;

            // Each request row names one interaction, and rows without is-selected true are left
            // untouched. Before a row's interaction is deleted, getScoAsset checks that the
            // interaction's asset belongs to the sco named in the request, and throws if it does
            // not.
            Iterator iter = req.getRows().iterator();
            while (iter.hasNext()) {
                Row row = (Row)iter.next();
                if (row.getBoolean("is-selected")) {
                    foundTarget = true;

                    Row interactionInfo = ctx.fetch(new AssetInteraction(row.getId(AssetInteraction.ID)));
                    ScoDAL.getScoAsset(ctx, req.getId(Sco.ID), interactionInfo.getId(AssetInteraction.ASSET_ID));

                    // The answer choices are removed before the interaction row itself. Any
                    // failure is swallowed, because an interaction with no choices left is normal.
                    // The 0 passed here takes the place where AssetResponseUpdate passes the
                    // highest sequence it has just written.
                    try {
                        ScoDAL.deleteAssetResponses(ctx, interactionInfo.getId(AssetInteraction.ID), 0L);
                    }
                    catch (Exception e)  {
                        // It's OK, just means no responses left
                    }
                    ctx.delete(new AssetInteraction(row.getId(AssetInteraction.ID)));
                }
            }

            // This is checked only after the loop, so a request with no selected row deletes
            // nothing and fails with Missing on is-selected.
            if (!foundTarget) {
                throw new StatusException.Invalid.Missing("is-selected", 6);
            }

            // Runs once, after all the deletions, so the sequence is rebuilt a single time and not
            // once per deleted row.
            ScoDAL.updateDisplaySeq(ctx, req.getId(ScoAsset.SCO_ID));
        }
    }

    /**
     * Action asset-interactions-order-update: moves interactions one place up or down. It moves
     * either a single interaction of an event (moveInteractions) or every selected interaction of
     * a full list in one pass.
     */
    private static class AssetInteractionsOrderUpdate extends ActionHandler
    {
        public String getName() { return "asset-interactions-order-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ctx.checkPermissions(8L, req.getId(ScoAsset.SCO_ID));

            // The single-interaction path needs all four of up, asset-id, interaction-id and type.
            // Any request missing one of them is treated as a full list of rows with is-selected
            // flags.
            if (req.contains("up") && req.contains("asset-id") && req.contains("interaction-id") && req.contains("type")) {
                moveInteractions(ctx, req);
            }
            else
            {
                Rows rows = req.getRows();

                // Both arrays are indexed by display-seq minus 1, so the rows must carry every
                // interaction of the list with sequences exactly 1..n. For example, three rows
                // with seqs 1, 2 and 3 fill slots 0, 1 and 2. isShifted keeps each interaction's
                // starting slot and is never swapped.
                AssetInteraction[] interactions = new AssetInteraction[rows.rowCount()];
                boolean[] isShifted = new boolean[rows.rowCount()];

                boolean foundTarget = false;

                Iterator i = rows.iterator();
                while (i.hasNext()) {
                    Row row = (Row)i.next();
                    AssetInteraction interaction = new AssetInteraction(row.getId(AssetInteraction.ID));
                    Row interactionInfo = ctx.fetch(interaction);
                    interactions[(int)interactionInfo.getLong(AssetInteraction.DISPLAY_SEQ) - 1] = interaction;

                    ScoDAL.getScoAsset(ctx, req.getId(Sco.ID), interactionInfo.getId(AssetInteraction.ASSET_ID));

                    isShifted[(int)interactionInfo.getLong(AssetInteraction.DISPLAY_SEQ) - 1] = row.contains("is-selected") && row.getBoolean("is-selected");

                    foundTarget = foundTarget || (row.contains("is-selected") && row.getBoolean("is-selected"));
                }

                if (!foundTarget) {
                    throw new StatusException.Invalid.Missing("is-selected", 6);
                }

                // Moving up walks from the top. A selected interaction swaps with the one above it
                // only once an unselected interaction has been seen, so a selected block already
                // at the top stays where it is. Trace for A,B,C with B and C selected: A sets the
                // flag, B swaps with A giving B,A,C, then C swaps with A giving B,C,A.
                if (req.getBoolean("up")) {
                    boolean foundNonShift = false;
                    for (int i1 = 0; i1 < interactions.length; i1++) {
                        AssetInteraction interaction = interactions[i1];

                        if ((isShifted[i1] == true) && (foundNonShift == true)) {
                            AssetInteraction prev = interactions[i1 - 1];
                            interactions[i1 - 1] = interaction;
                            interactions[i1] = prev;
                        }
                        else if (isShifted[i1] == false) {
                            foundNonShift = true;
                        }
                    }
                }
                else {
                    // Moving down mirrors this, walking from the bottom. Trace for A,B,C with A
                    // selected: C sets the flag, B is unselected, and A swaps with B, giving
                    // B,A,C. A selected block already at the bottom stays put.
                    boolean foundNonShift = false;
                    for (int i1 = interactions.length - 1; i1 >= 0; i1--) {
                        AssetInteraction interaction = interactions[i1];

                        if ((isShifted[i1] == true) && (foundNonShift == true)) {
                            AssetInteraction prev = interactions[i1 + 1];
                            interactions[i1 + 1] = interaction;
                            interactions[i1] = prev;
                        }
                        else if (isShifted[i1] == false) {
                            foundNonShift = true;
                        }
                    }
                }

                // Every interaction in the list is rewritten with its new 1-based position,
                // including those that did not move.
                for (int i1 = 0; i1 < interactions.length; i1++) {
                    AssetInteraction interaction = interactions[i1];

                    interaction.set(AssetInteraction.DISPLAY_SEQ, i1 + 1);
                    ctx.update(interaction);
                }
            }
        }

        /**
         * Moves one interaction of an event's asset a single step by exchanging display-seq values
         * with the neighbouring interaction. A sco type other than event is rejected with
         * IllegalValue on type before any lookup.
         */
        private void moveInteractions(Context ctx, ActionRequest req) throws Exception
        {
            if (req.getString("type").equals(Sco.TYPE_EVENT)) {
                Row assetInfo = null;
                // Both lookups turn NoData into NoSuchItem. An asset that does not belong to the
                // sco, or an interaction that does not belong to the asset, is reported against
                // that field, and nothing is changed.
                try {
                    assetInfo = ScoDAL.getScoAsset(ctx, req.getId(ScoAsset.SCO_ID), req.getId("asset-id"));
                } catch (StatusException.NoData e) {
                    throw new StatusException.Invalid.NoSuchItem(ScoAsset.ASSET_ID, 4);
                }

                try {
                    ScoDAL.getAssetInteraction(ctx, req.getId("asset-id"), req.getId("interaction-id"));
                } catch (StatusException.NoData e) {
                    throw new StatusException.Invalid.NoSuchItem(AssetInteraction.ID, 4); 
                }
                Rows rows = ScoDAL.getAssetInteractions(ctx, assetInfo.getId(Asset.ID));

                // Moving the first interaction up or the last one down is rejected;
                // otherwise the interaction swaps places with its neighbour
                Row prevInteraction = null,
                    currInteraction = null,
                    nextInteraction = null;

                // The loop leaves prevInteraction as the row before the target and, when moving
                // down, nextInteraction as the row after it, so it relies on the rows coming in
                // display order. If the interaction id is not found in the list, displaySeq stays
                // 0 and no update is made.
                long displaySeq = 0;
                int totalInteractions = rows.rowCount();
                int cntr = 0; 

                Iterator i = rows.iterator();
                while (i.hasNext()) {
                    currInteraction = (Row)i.next();
                    ++cntr;

                    if (req.getId("interaction-id").getDatabaseId() == currInteraction.getId(AssetInteraction.ID).getDatabaseId()) {
                        displaySeq = currInteraction.getLong(AssetInteraction.DISPLAY_SEQ);

                        if (req.getBoolean("up")) {
                            // Sequence 1 is the top position, so an interaction there cannot move
                            // up.
                            if (currInteraction.getLong(AssetInteraction.DISPLAY_SEQ) == 1) {
                                throw new StatusException.Invalid.IllegalOperation("UP", 0);
                            }

                            break;
                        }
                        else if (!req.getBoolean("up"))  {
                            // cntr counts the rows read so far. While it is below the total there
                            // is a following row, and that row is taken as the neighbour below.
                            if (cntr < totalInteractions) {
                                nextInteraction = (Row)i.next();
                            }

                            // The last position equals the row count, so an interaction there
                            // cannot move further down.
                            if (currInteraction.getLong(AssetInteraction.DISPLAY_SEQ) == totalInteractions) {
                                throw new StatusException.Invalid.IllegalOperation("UP", 0);
                            }

                            break;
                        }
                    }

                    prevInteraction = currInteraction;
                }

                // The swap is done by value. Moving up, the row above takes the target's sequence
                // and the target takes sequence minus 1: a target at 3 with its neighbour at 2
                // ends at 2, and the neighbour ends at 3.
                if (displaySeq > 0) {
                    if (req.getBoolean("up")) {
                        AssetInteraction prev = new AssetInteraction(prevInteraction.getId(AssetInteraction.ID));
                        AssetInteraction curr = new AssetInteraction(currInteraction.getId(AssetInteraction.ID));

                        prev.set(AssetInteraction.DISPLAY_SEQ, displaySeq);
                        curr.set(AssetInteraction.DISPLAY_SEQ, displaySeq - 1);

                        ctx.update(prev);
                        ctx.update(curr);
                    }
                    else  {
                        // Moving down, the row below takes the target's sequence and the target
                        // takes sequence plus 1: a target at 3 moves to 4, and its neighbour moves
                        // to 3.
                        AssetInteraction curr = new AssetInteraction(currInteraction.getId(AssetInteraction.ID));
                        AssetInteraction next = new AssetInteraction(nextInteraction.getId(AssetInteraction.ID));

                        next.set(AssetInteraction.DISPLAY_SEQ, displaySeq);
                        curr.set(AssetInteraction.DISPLAY_SEQ, displaySeq + 1);

                        ctx.update(next);
                        ctx.update(curr);
                    }
                }
            }
            else {
                throw new StatusException.Invalid.IllegalValue(Sco.TYPE, 0);
            }
        }
    }

    /**
     * Action default-user-form-info: lists the interactions of the fixed default user-form asset,
     * filtered by the request. It is the catalogue of source interactions that user-form-update
     * copies from.
     */
    private static class DefaultUserFormInfo extends ActionHandler
    {
        public String getName() { return "default-user-form-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Asset asset = new Asset();
            asset.set(Asset.ID, Asset.DEFAULT_USER_FORM_ASSET_ID);

            Rows rows = ScoDAL.getAssetInteractions(ctx, asset.getId(Asset.ID), new Filter(req));
            rows.rowCount();
            resp.add("default-user-form", "interaction", rows);
        }
    }

    /**
     * Action user-form-update: makes a sco's form asset mirror a chosen set of source
     * interactions. A row with is-selected false removes its copy, a selected source without a
     * copy gains one, and a tracking-id interaction can be added or removed.
     */
    private static class UserFormUpdate extends ActionHandler
    {
        public String getName() { return "user-form-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(8L, req.getId(Sco.ID));

            Row assetInfo = null;
            // When the sco has no asset of the given type, one is created here, so the first save
            // of a form also creates the form's asset.
            try{
                assetInfo = ScoDAL.getAsset(ctx, req.getId(Sco.ID), req.getString(ScoAsset.TYPE));
            } catch (StatusException.NoData nodata) {
                assetInfo = DataManager.createAsset(ctx, new Sco(req.getId(Sco.ID)), req.getString(ScoAsset.TYPE), null, null, null, 0L);
            }
            Id assetId = assetInfo.getId(ScoAsset.ASSET_ID);
            
            // The TreeMap is keyed by each source's display-seq, so the new copies are appended in
            // source order whatever order the request rows arrive in. Two sources with the same
            // sequence share a key, and the later one replaces the earlier.
            Map sortedNewInteractions = new TreeMap();
            Iterator iter = req.getRows().iterator();
            while (iter.hasNext()) {
                Row row = (Row)iter.next();

                // The first row without an interaction id ends the scan, and every row after it is
                // ignored.
                if (!row.contains(AssetInteraction.ID)) {
                    break;
                }

                // An explicit is-selected false removes the copy made from that source. A row
                // without is-selected counts as selected and gets a copy if it has none.
                if (row.contains("is-selected") && !row.getBoolean("is-selected")) {
                    ScoDAL.deleteAssetInteractionBySource(ctx, assetId, row.getId(AssetInteraction.ID));
                }
                else if (!ScoDAL.hasInteractionSource(ctx, assetId, row.getId(AssetInteraction.ID))) {
                    // The source's type, description and input type are copied, and
                    // source-interaction-id points back at the source. hasInteractionSource uses
                    // that link to find the copy, and updateTranscriptInteraction files answers to
                    // the copy under the source's id.
                    Row interactionInfo = ScoDAL.getAssetInteraction(ctx, row.getId(AssetInteraction.ID), false);
                        
                    AssetInteraction newInteraction = new AssetInteraction();
                    newInteraction.set(AssetInteraction.ASSET_ID, assetId);
                    newInteraction.set(AssetInteraction.SOURCE_INTERACTION_ID, interactionInfo.getId(AssetInteraction.ID));
                    newInteraction.set(AssetInteraction.TYPE, interactionInfo.getString(AssetInteraction.TYPE));
                    newInteraction.set(AssetInteraction.DESCRIPTION, interactionInfo.getString(AssetInteraction.DESCRIPTION));
                    newInteraction.set(AssetInteraction.INPUT_DATA_TYPE, interactionInfo.getString(AssetInteraction.INPUT_DATA_TYPE));        
                        
                    if (row.contains(AssetInteraction.NAME)) {
                        newInteraction.set(AssetInteraction.NAME, row.getString(AssetInteraction.NAME));
                    }        
                        
                    sortedNewInteractions.put(new Long(interactionInfo.getLong(AssetInteraction.DISPLAY_SEQ)), newInteraction);
                }
            }
            
            // When tracking-id-selected is true, one tracking-id interaction is added, unless the
            // request already names one or the sco already has tracking enabled. When it is false
            // and tracking-interaction-id is given, that interaction is deleted after
            // getAssetInteraction checks that it belongs to this asset.
            if (req.contains("tracking-id-selected")){
                if (req.getBoolean("tracking-id-selected")){
                    if (!req.contains("tracking-interaction-id") && !ScoDAL.isTrackingEnabled(ctx, req.getId(Sco.ID))){
                        AssetInteraction newInteraction = new AssetInteraction();
                        newInteraction.set(AssetInteraction.ASSET_ID, assetId);
                        newInteraction.set(AssetInteraction.TYPE, AssetInteraction.TYPE_TRACKING_ID);
                        newInteraction.set(AssetInteraction.DESCRIPTION, "{lead-source-id}");
                        // The description is a localization key in braces, which
                        // asset-interaction-update keeps intact on later edits. Key 99999 sorts
                        // after copied interactions whose source sequence is lower, so this row is
                        // normally appended last.
                        sortedNewInteractions.put(new Long(99999L), newInteraction);
                    }
                }
                else if (req.contains("tracking-interaction-id")){
                    ScoDAL.getAssetInteraction(ctx, assetId, req.getId("tracking-interaction-id"));
                    ctx.delete(new AssetInteraction(req.getId("tracking-interaction-id")));
                }
            }

            // The maximum sequence is read again before each insert, so the new rows take
            // consecutive positions after the existing ones. With a current maximum of 4, two new
            // rows get 5 and 6.
            iter = sortedNewInteractions.values().iterator();
            while (iter.hasNext()) {
                AssetInteraction newInteraction = (AssetInteraction)iter.next();
                newInteraction.set(AssetInteraction.DISPLAY_SEQ, ScoDAL.getMaxAssetDisplaySequence(ctx, assetId) + 1);

                // An interaction without a name gets "Interaction_" followed by 10 random
                // characters.
                if (!newInteraction.contains(AssetInteraction.NAME)) {
                    String assetInteractionName = "Interaction_" + SecureHashUtil.getRandomString(10);
                    newInteraction.set(AssetInteraction.NAME, assetInteractionName);
                }
                ctx.update(newInteraction);
            }

            ScoDAL.updateDisplaySeq(ctx, req.getId(ScoAsset.SCO_ID));
        }
    }

    /**
     * Action asset-user-question-update: stores a Q&A question against the transcript found by its
     * ticket, then records it as a qna pod interaction through save-pod-interaction.
     */
    private static class AssetUserQuestionUpdate extends ActionHandler 
    {
        public String getName() { return "asset-user-question-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }                               
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            AssetUserQuestions assetQuestion = new AssetUserQuestions(req);
            // The ticket identifies the asker's transcript. Its id becomes the question's
            // transcript id, and an unknown ticket fails the action before anything is stored.
            Row transcriptInfo = getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
            assetQuestion.set(AssetUserQuestions.TRANSCRIPT_ID, transcriptInfo.getId(Transcript.ID));

            ctx.update(assetQuestion);
            
            resp.add("asset-user-question-update", assetQuestion);
            
            // interact with  podInteractionData
            try{
                // The pod record is best effort. The request is reused with the new question id,
                // the sco id and podType qna set on it, and a failure of this step is only logged,
                // so the stored question stands.
                req.set(AssetUserQuestions.ID, assetQuestion.getId(AssetUserQuestions.ID));
                req.set(AssetUserQuestions.SCO_ID, req.getId(Sco.ID));
                req.set("podType", "qna");
                req.set(PodInteractionDetail.ASSET_ID, transcriptInfo.getId(Asset.ID));
                ctx.dispatch("save-pod-interaction", req, new ActionResponse());
            }
            catch(Exception ex){
                logger.error("Error saving question");
            }
        }
    }

    /**
     * Action asset-user-question-reponse-update: inserts an answer to a question for the
     * transcript found by ticket, then passes the answer's details to the question's qna pod
     * record.
     */
    private static  class AssetUserQuestionResponseUpdate extends ActionHandler 
    {
        public String getName() { return "asset-user-question-reponse-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }                           
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            AssetUserQuestionResponse assetResponse = new AssetUserQuestionResponse(req);
            Row transcriptInfo = getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
            assetResponse.set(AssetUserQuestionResponse.TRANSCRIPT_ID, transcriptInfo.getId(Transcript.ID));

            ctx.insert(assetResponse);

            resp.add("asset-user-question-reponse-update", assetResponse);
            
            try{
                // updating answer time
                Row answerResponse = ReportingDAL.getQandAPodResponse(ctx, assetResponse.getId(AssetUserQuestions.ID),
                                                assetResponse.getString(AssetUserQuestionResponse.DESCRIPTION), 
                                                transcriptInfo.getId(Transcript.ID));
                // interact with podInteractionData
                req.set(AssetUserQuestions.ID, assetResponse.getId(AssetUserQuestions.ID));
                req.set(AssetUserQuestions.SCO_ID, req.getId(Sco.ID));
                req.set("podType", "qna");
                req.set("isReponse", true);
                // The answerer is the transcript's principal when one is set, otherwise its
                // session id, so answers from people without an account are still attributed.
                Id userId = null;
                if (!TextUtil.isBlankOrNull(transcriptInfo.getString(Principal.ID))){
                    userId = transcriptInfo.getId(Principal.ID);
                }
                else {
                    userId = transcriptInfo.getId(Transcript.SESSION_ID);
                }
                req.set("userId", userId);
                // response-id comes from the report row that getQandAPodResponse returned for this
                // question, answer text and transcript. Any failure in this block, including that
                // lookup, only logs and leaves the inserted answer in place.
                req.set("responseId", answerResponse.getId("response-id"));
                req.set(AssetUserQuestionResponse.DESCRIPTION, assetResponse.getString(AssetUserQuestionResponse.DESCRIPTION));
                req.set(PodInteractionDetail.ASSET_ID, transcriptInfo.getId(Asset.ID));
                // With podType qna, save-pod-interaction either adds these answer details to the
                // question's existing record or creates a bare record when the question has none.
                ctx.dispatch("save-pod-interaction", req, new ActionResponse());
            }
            catch(Exception ex){
                logger.error("Error saving question time ");
            }
        }
    }

    /**
     * Action asset-interaction-response-update: validates an interaction's description and its
     * answer texts, then saves both by dispatching asset-interaction-update and
     * asset-response-update on the same request and response.
     */
    private static class AssetInteractionResponseUpdate extends ActionHandler
    {
        public String getName() { return "asset-interaction-response-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (req.contains(AssetInteraction.DESCRIPTION)) {
                int descriptionLimit = INTERACTION_DESCRIPTION_LIMIT;
                if ((req.contains(AssetInteraction.TYPE) && req.getString(AssetInteraction.TYPE).equals(AssetInteraction.TYPE_TEXT_BLOCK))) {
                    descriptionLimit = INTERACTION_TEXT_BLOCK_DESCRIPTION_LIMIT;
                }
                // The description is trimmed before its length is checked, so padding does not
                // count: "  ok  " is 2 characters.
                String description = req.getString(AssetInteraction.DESCRIPTION).trim();
                if ((description == null) || (description.length() == 0) || (description.length() > descriptionLimit))
                {
                    throw new StatusException.Invalid.Range(AssetInteraction.DESCRIPTION, 0, "1", Integer.toString(descriptionLimit));
                }
            }

            // Per-row answer texts are checked unless CSV choices are enabled and a csvResponse is
            // given, since in that case the answers come from csvResponse. Each present text must
            // be 1 to 2048 characters after trimming.
            if ((!req.contains("csvChoicesEnabled") || !req.getBoolean("csvChoicesEnabled") || !req.contains("csvResponse")) &&
                  req.contains("response-description"))
            {
                Iterator iter = req.getRows().iterator();
                while (iter.hasNext()) {
                    Row row = (Row)iter.next();
                    if (row.contains("response-description")) {
                        String responseDescription = row.getString("response-description").trim();
                        if ((responseDescription == null) || (responseDescription.length() == 0) || (responseDescription.length() > 2048)) {
                            // realName reports the exact request field of the offending row, so
                            // the client can point at the right answer.
                            throw new StatusException.Invalid.Range(row.realName("response-description"), 0,
                                                                    "1", "2048");
                        }
                    }
                }
            }

            // An id is allocated up front and written into the request, so both dispatched actions
            // act on the same interaction. asset-interaction-update finds no row under the new id
            // and creates one with it, and asset-response-update then attaches the answers to it.
            Id interactionId = req.contains(AssetInteraction.ID) ? req.getId(AssetInteraction.ID) : ctx.getNextId();
            req.set(AssetInteraction.ID, interactionId);

            ctx.dispatch("asset-interaction-update", req, resp);
            
            // optional=true makes asset-response-update return at once when the request carries
            // neither response-description nor csvResponse.
            req.set("optional", true);
            ctx.dispatch("asset-response-update", req, resp);
        }
    }

    /**
     * Action asset-interaction-update: updates an existing interaction or creates a new one,
     * attaching a new one to an asset found by ticket or by sco, and can link the interaction to
     * an event sco.
     */
    private static class AssetInteractionUpdate extends ActionHandler
    {
        public String getName() { return "asset-interaction-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            AssetInteraction assetInteraction = new AssetInteraction(req);

            boolean createNewAssetInteraction = true;

            Id scoId = req.getId(Sco.ID);

            // An id that resolves to a stored interaction means update. An unknown id (NoData) or
            // a missing id means creation, and a given id is kept for the new row.
            if (req.contains(AssetInteraction.ID)) {
                Row interactionInfo = null;

                try {
                    interactionInfo = ScoDAL.getAssetInteraction(ctx, req.getId(AssetInteraction.ID), false);
                }
                catch (StatusException.NoData data) {}

                if (interactionInfo != null) {
                    createNewAssetInteraction = false;

                    // An update requires the interaction's asset to belong to the sco and the
                    // caller to pass a permission check on the sco.
                    ScoDAL.getScoAsset(ctx, scoId, interactionInfo.getId(AssetInteraction.ASSET_ID));
                    ctx.checkPermissions(8L, req.getId(ScoAsset.SCO_ID));

                    if (req.contains(AssetInteraction.DESCRIPTION)) {
                        String assetDescription = interactionInfo.getString(AssetInteraction.DESCRIPTION);
                        // A stored description of the form {key} is a localization key. If the new
                        // text equals that key's message in the caller's language, the key is
                        // written back instead of the translated text, so the interaction stays
                        // localized. Example: a stored "{lead-source-id}" and a request carrying
                        // its translation keep "{lead-source-id}".
                        if (assetDescription != null && assetDescription.indexOf('{') == 0) {
                            int end = assetDescription.indexOf('}');
                            String lang = ctx.getLanguage();
                            if (end != -1 && lang != null) {
                                String existingLocalizedDescription = (String) LocalizedMessages.getMessage(lang, assetDescription.substring(1, end), false);
                                String requestedDescription = req.getString(AssetInteraction.DESCRIPTION);
                                if (requestedDescription != null && existingLocalizedDescription != null && 
                                    requestedDescription.equals(existingLocalizedDescription)) {
                                    req.set(AssetInteraction.DESCRIPTION, assetDescription);
                                }
                            }
                        }
                    }
                }
            }

            if (createNewAssetInteraction) {
                // With a ticket the interaction is attached to the meeting's active asset,
                // otherwise to the asset of the given sco.
                if (req.contains(Transcript.TICKET)) {
                    // With a ticket, the caller needs a permission on the transcript's sco, and
                    // the interaction goes to that sco's active meeting asset. This is the path
                    // polls and quizzes use through update-poll-results and update-quiz-results.
                    Row transcriptInfo = getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
                    Id transcriptScoId = transcriptInfo.getId(Transcript.SCO_ID);
                    ctx.checkPermissions(4L, transcriptScoId);

                    Row fcsMeetingAsset = ScoDAL.getMeetingActiveAsset(ctx, transcriptScoId);
                    assetInteraction.set(AssetInteraction.ASSET_ID, fcsMeetingAsset.getId(ScoAsset.ASSET_ID));                
                }
                else {
                    // Without a ticket, the interaction goes to the sco's asset of the requested
                    // type, which is created on first use.
                    ctx.checkPermissions(8L, scoId);

                    Row assetInfo = null;
                    try {
                        assetInfo = ScoDAL.getAsset(ctx, scoId, req.getString(ScoAsset.TYPE));
                    }
                    catch (StatusException.NoData e) {
                        assetInfo = DataManager.createAsset(ctx, new Sco(scoId), req.getString(ScoAsset.TYPE), null, null, null, 0L);
                    }
                    assetInteraction.set(AssetInteraction.ASSET_ID, assetInfo.getId(Asset.ID));
                }

                // A position after the current maximum and a generated name are filled in only
                // when the request gives no display-seq. A request that gives display-seq keeps
                // its own sequence and whatever name it brings.
                if (!req.contains(AssetInteraction.DISPLAY_SEQ)) {
                    assetInteraction.set(AssetInteraction.DISPLAY_SEQ, req.contains(AssetInteraction.DISPLAY_SEQ) ? req.getLong(AssetInteraction.DISPLAY_SEQ) : ScoDAL.getMaxAssetDisplaySequence(ctx, assetInteraction.getId(AssetInteraction.ASSET_ID)) + 1);

                    if (!req.contains(AssetInteraction.NAME)) {
                        String assetInteractionName = "Interaction_" + SecureHashUtil.getRandomString(10);
                        assetInteraction.set(AssetInteraction.NAME, assetInteractionName);
                    }
                }
            }
            
            // One ctx.update call serves both the new and the existing interaction. The response
            // then carries the interaction, and chained callers read its id back from the result
            // map under asset-interaction.
            ctx.update(assetInteraction);
            
            // update-event-sco also links the interaction to that event sco through a
            // sco-interaction row.
            if(req.contains("update-event-sco")){
                ScoInteraction parentScoInteraction = new ScoInteraction();
                parentScoInteraction.set(ScoInteraction.SCO_ID, req.getId("update-event-sco"));
                parentScoInteraction.set(ScoInteraction.INTERACTION_ID, assetInteraction.getId(AssetInteraction.ID));
                ctx.update(parentScoInteraction);
            }

            resp.add("asset-interaction", assetInteraction);
        }
    }

    /**
     * Action asset-response-update: writes an interaction's answer choices, from a CSV list or
     * from request rows, then deletes stored choices numbered above the highest one just written.
     */
    private static class AssetResponseUpdate extends ActionHandler
    {
        public String getName() { return "asset-response-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(4L, req.getId(ScoAsset.SCO_ID));

            // When the request is optional and has neither response-description nor csvResponse,
            // the action does nothing.
            if (req.contains("optional") && req.getBoolean("optional")) {
                if (!req.contains("response-description") && !req.contains("csvResponse")) {
                    return;
                }
            }

            // Three checks run before anything is written. The interaction must exist, the id in
            // the first row must be an interaction of that interaction's asset, and the asset must
            // belong to the sco.
            Row interactionInfo = ctx.fetch(new AssetInteraction(req.getId(AssetInteraction.ID)));
            Id interactionAssetId = interactionInfo.getId(AssetInteraction.ASSET_ID);

            List<Row> rowsFromReqList = req.getRows().toList();
            AssetResponse anyAresp = new AssetResponse(rowsFromReqList.get(0)); // Get any row, from array json we only need responseInteractionId 
            Id responseInteractionId = anyAresp.getId(AssetResponse.ID); 
            ScoDAL.getAssetInteraction(ctx, interactionAssetId, responseInteractionId);
            ScoDAL.getScoAsset(ctx, req.getId(Sco.ID), interactionAssetId);

            int maxDisplaySeq = 0;
            if (req.contains("csvChoicesEnabled") && req.getBoolean("csvChoicesEnabled") && req.contains("csvResponse")) {
                // csvResponse is split on newlines and commas. Blank tokens are skipped without
                // using up a number, so "a, ,b\nc" yields a=1, b=2 and c=3.
                StringTokenizer tokens = new StringTokenizer(req.getString("csvResponse"), "\n,");
                int displaySeq = 1;

                while (tokens.hasMoreElements()) {
                    String answer = tokens.nextToken().trim();
                    if (answer.length() == 0)
                        continue;

                    // Each CSV answer is built from the whole request, so it carries the request's
                    // interaction id and other fields, with only the description and sequence
                    // replaced.
                    AssetResponse aresp = new AssetResponse(req);
                    aresp.set(AssetResponse.DESCRIPTION, answer);

                    aresp.set(AssetResponse.DISPLAY_SEQ, String.valueOf(displaySeq));
                    ++displaySeq;

                    ctx.update(aresp);
                    maxDisplaySeq = Math.max(maxDisplaySeq, (int)aresp.getLong(AssetResponse.DISPLAY_SEQ));
                }
            }
            else {
                Iterator iter = req.getRows().iterator();

                while (iter.hasNext()) {
                    Row row = (Row)iter.next();
                    // Each row's response-description and response-display-seq are mapped onto the
                    // stored description and sequence. A row without them keeps the values its
                    // other fields give.
                    AssetResponse aresp = new AssetResponse(row);
                    
                    if (row.contains("response-description")) {
                        aresp.set(AssetResponse.DESCRIPTION, aresp.getString("response-description"));
                    }
                    
                    if (row.contains("response-display-seq")) {
                        aresp.set(AssetResponse.DISPLAY_SEQ, aresp.getString("response-display-seq"));
                    }

                    ctx.update(aresp);
                    maxDisplaySeq = Math.max(maxDisplaySeq, (int)aresp.getLong(AssetResponse.DISPLAY_SEQ));
                }
            }

            // The highest sequence just written is passed as the bound, so choices left over from
            // a longer earlier list can be cleared. For example, rewriting 2 of 4 choices passes
            // 2. If nothing was written, the bound stays 0.
            ScoDAL.deleteAssetResponses(ctx, req.getId(AssetResponse.ID), maxDisplaySeq);
        }
    }

    /**
     * Action transcript-interactions-update: exposes the shared updateTranscriptInteraction by
     * action name, so update-poll-results and the quiz rows can reach it through dispatch.
     */
    private static class TranscriptInteractionUpdate extends ActionHandler
    {
        public String getName() { return "transcript-interactions-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }                               
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            updateTranscriptInteraction(ctx, req, resp);
        }
    }

    /*
     * The AICC (HACP) commands of a course's content, dispatched by /servlet/verify (AICCHandler):
     * session_id is the ticket of the launch's transcript, sco-id the course, link-transcript-id the
     * transcript of the link it was launched by. Its lesson location and core data are transcript
     * details of the asset's lesson-location and core interactions (the core data kept as resume
     * data), its slide views and answers those of slide-view and question interactions.
     */
    private static final Map<String, String> AICC_STATUS = Map.of(Transcript.STATUS_PASSED, "passed",
            Transcript.STATUS_COMPLETED, "completed", Transcript.STATUS_FAILED, "failed", Transcript.STATUS_INCOMPLETE, "incomplete");
    /**
     * Maps the first letter of an AICC lesson_status to a transcript status. Browsed ('b') is
     * stored as incomplete. A first letter not in the map leaves the status unchanged.
     */
    private static final Map<Character, String> AICC_LESSON_STATUS = Map.of('p', Transcript.STATUS_PASSED,
            'c', Transcript.STATUS_COMPLETED, 'f', Transcript.STATUS_FAILED, 'i', Transcript.STATUS_INCOMPLETE,
            'b', Transcript.STATUS_INCOMPLETE, 'n', Transcript.STATUS_NOT_ATTEMPTED);
    /**
     * Maps the first letter of an AICC type_interaction to an interaction type.
     * AiccPutInteractions falls back to the generic type for an empty or unmapped letter.
     */
    private static final Map<Character, String> AICC_INTERACTION_TYPE = Map.of('t', AssetInteraction.TYPE_TRUE_FALSE,
            'c', AssetInteraction.TYPE_CHOICE, 'f', AssetInteraction.TYPE_FILL_IN, 'm', AssetInteraction.TYPE_MATCHING,
            'p', AssetInteraction.TYPE_PERFORMANCE, 's', AssetInteraction.TYPE_SEQUENCING, 'l', AssetInteraction.TYPE_LIKERT,
            'n', AssetInteraction.TYPE_NUMERIC);

    /**
     * Base of the AICC handlers. It looks up the transcript from session_id and sco-id once and
     * hands it to the subclass. Its static helpers find or create interactions, store answers and
     * save transcript fields.
     */
    private static abstract class AiccCommand extends ActionHandler
    {
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Each command needs a transcript. A session_id that matches none fails the command
            // before any of its own work is done.
            execute(ctx, req, resp, getTranscriptByTicketAndScoId(ctx, req.getString("session_id"), req.getId(Sco.ID)));
        }

        abstract void execute(Context ctx, ActionRequest req, ActionResponse resp, Row tr) throws Exception;

        /** The asset's interaction of that name and type, made when missing (seq -1: after the last). */
        static Id interaction(Context ctx, Row tr, String name, String type, long seq) throws Exception
        {
            // The lookup is by asset, name and type, and only NoData leads to creation. The new
            // interaction uses its name as description and is not required. A seq of -1 places it
            // after the last interaction, so with a current maximum of 7 it gets 8;
            // lesson-location and core are created with seq 0.
            try {
                return getAssetInteraction(ctx, tr.getId(Transcript.ASSET_ID), name, type).getId(AssetInteraction.ID);
            }
            catch (StatusException.NoData e) {
                AssetInteraction ai = new AssetInteraction();
                ai.set(AssetInteraction.ASSET_ID, tr.getId(Transcript.ASSET_ID));
                ai.set(AssetInteraction.NAME, name);
                ai.set(AssetInteraction.DESCRIPTION, name);
                ai.set(AssetInteraction.TYPE, type);
                ai.set(AssetInteraction.IS_REQUIRED, false);
                ai.set(AssetInteraction.DISPLAY_SEQ, seq < 0 ? getMaxDisplaySequence(ctx, tr.getId(Transcript.ASSET_ID)) + 1 : seq);
                ctx.update(ai);
                return ai.getId(AssetInteraction.ID);
            }
        }

        /** The transcript's answers to those interactions, as transcript-interactions-update stores them. */
        static void details(Context ctx, ActionRequest req, List<String> ids, List<String> responses, List<String> scores) throws Exception
        {
            // The answers are shaped as a multi-value request map with one value per interaction,
            // sharing the ticket and sco. updateTranscriptInteraction then walks them as rows, so
            // ids, responses and scores must be parallel lists of equal length. The null response
            // is fine, because updateTranscriptInteraction never uses its response argument.
            Map<String, String[]> map = new HashMap<String, String[]>();
            map.put(Transcript.TICKET, new String[] {req.getString("session_id")});
            map.put(Sco.ID, new String[] {req.getString(Sco.ID)});
            map.put(TranscriptInteraction.INTERACTION_ID, ids.toArray(new String[0]));
            map.put(TranscriptInteraction.RESPONSE, responses.toArray(new String[0]));
            map.put(TranscriptInteraction.SCORE, scores.toArray(new String[0]));
            updateTranscriptInteraction(ctx, new ActionRequest(map, ctx), null);
        }

        /** The fields set on T, on the transcript and its link's; a finished course leaves its other attempts in review. */
        static void save(Context ctx, ActionRequest req, Row tr, Transcript t) throws Exception
        {
            // The transcript is written first. The same Transcript object is then re-pointed at
            // the link transcript's id and written again, so a course launched from a link updates
            // both transcripts. t holds only the fields this command set, so other attempts are
            // invalidated only when this call itself sets passed or completed.
            ctx.update(t);
            if (req.contains("link-transcript-id"))
                ctx.update(t.set(Transcript.ID, req.getId("link-transcript-id")));
            String status = t.isNull(Transcript.STATUS) ? "" : t.getString(Transcript.STATUS);
            if (Transcript.STATUS_PASSED.equals(status) || Transcript.STATUS_COMPLETED.equals(status))
                invalidateConflictingTrans(ctx, tr);
        }
    }

    /**
     * Command aicc-get-param: reports the learner, the lesson status, the lesson location and the
     * stored core lesson data of the session's transcript.
     */
    private static class AiccGetParam extends AiccCommand
    {
        public String getName() { return "aicc-get-param"; }

        void execute(Context ctx, ActionRequest req, ActionResponse resp, Row tr) throws Exception
        {
            // a new attempt goes on from an incomplete one: its answers, core data, status and time
            copyResumeInfo(ctx, req.getString("session_id"), req.getId(Sco.ID));
            // The transcript is read again because copyResumeInfo can change the status, time and
            // answers it carries, and the row passed in was read before that copy.
            tr = getTranscriptByTicketAndScoId(ctx, req.getString("session_id"), req.getId(Sco.ID));
            if (!tr.isNull(Transcript.PRINCIPAL_ID))
                resp.add("principal", ctx.fetch(new Principal(tr.getId(Transcript.PRINCIPAL_ID))));
            // A status outside the four mapped ones is reported as not attempted.
            resp.add("lesson-status", Row.emptyRow().set("status", AICC_STATUS.getOrDefault(tr.getString(Transcript.STATUS), "not attempted")));
            // Location and core data are optional. If the asset lacks those interactions or the
            // transcript has no stored value, NoData is caught and nothing is added.
            try {
                Id location = getAssetInteraction(ctx, tr.getId(Transcript.ASSET_ID), AssetInteraction.TYPE_LESSON_LOCATION, AssetInteraction.TYPE_LESSON_LOCATION).getId(AssetInteraction.ID);
                resp.add("lesson-location", ctx.fetch(new TranscriptInteraction(tr.getId(Transcript.ID)).set(TranscriptInteraction.INTERACTION_ID, location)));
            }
            catch (StatusException.NoData e) {}
            try {
                Id core = getAssetInteraction(ctx, tr.getId(Transcript.ASSET_ID), AssetInteraction.TYPE_CORE, AssetInteraction.TYPE_CORE).getId(AssetInteraction.ID);
                resp.add("core", ctx.fetch(new ResumeData(tr.getId(Transcript.ID)).set(ResumeData.INTERACTION_ID, core)));
            }
            catch (StatusException.NoData e) {}
        }
    }

    /**
     * Command aicc-put-param: parses the aicc_data block and stores the lesson location, the core
     * lesson text, and the status, score and session time on the transcript.
     */
    private static class AiccPutParam extends AiccCommand
    {
        public String getName() { return "aicc-put-param"; }

        void execute(Context ctx, ActionRequest req, ActionResponse resp, Row tr) throws Exception
        {
            // aicc_data: [Core] with "key=value" lines, [Core_Lesson] the content's own text
            Map<String, String> core = new HashMap<String, String>();
            StringBuilder lesson = null;
            String section = "";
            // Lines are split on any line ending. A bracketed line starts a section, matched
            // without regard to case. Lines under core_lesson are kept verbatim and rejoined with
            // CRLF, lines under core are key=value pairs with lower-cased keys, and all other
            // lines are ignored. Example: "[Core]\nLesson_Status=c\n[Core_Lesson]\nstep 3" gives
            // core {lesson_status=c} and the lesson "step 3".
            for (String line : req.getString("aicc_data").split("\r\n|\r|\n")) {
                String s = line.trim();
                if (s.startsWith("[") && s.endsWith("]")) {
                    section = s.substring(1, s.length() - 1).trim().toLowerCase();
                    if ("core_lesson".equals(section))
                        lesson = new StringBuilder();
                }
                else if ("core_lesson".equals(section))
                    lesson.append(lesson.length() == 0 ? "" : "\r\n").append(line);
                else if ("core".equals(section) && s.indexOf('=') > 0)
                    core.put(s.substring(0, s.indexOf('=')).trim().toLowerCase(), s.substring(s.indexOf('=') + 1).trim());
            }

            // lesson_location is stored, with score 0, as the answer to the asset's
            // lesson-location interaction, which is created at sequence 0 if missing.
            if (core.containsKey("lesson_location"))
                details(ctx, req, List.of(interaction(ctx, tr, AssetInteraction.TYPE_LESSON_LOCATION, AssetInteraction.TYPE_LESSON_LOCATION, 0L).getDatabaseId() + ""),
                        List.of(core.get("lesson_location")), List.of("0"));
            // A [Core_Lesson] section, even an empty one, overwrites the stored resume data, with
            // trailing whitespace removed.
            if (null != lesson) {
                ResumeData data = new ResumeData(tr.getId(Transcript.ID));
                data.set(ResumeData.INTERACTION_ID, interaction(ctx, tr, AssetInteraction.TYPE_CORE, AssetInteraction.TYPE_CORE, 0L));
                ctx.update(data.set(ResumeData.RESPONSE, lesson.toString().stripTrailing()));
            }

            // lesson_status by its first letter (an exit flag may follow a comma), score as
            // "raw[,max[,min]]", time (of this session) as HH:MM:SS[.SS]
            Transcript t = new Transcript(tr.getId(Transcript.ID));
            // Only the first letter of the status counts: "c, logout" sets completed, "b" sets
            // incomplete, and an unmapped first letter sets nothing.
            String status = core.getOrDefault("lesson_status", "");
            if (status.length() > 0 && AICC_LESSON_STATUS.containsKey(Character.toLowerCase(status.charAt(0))))
                t.set(Transcript.STATUS, AICC_LESSON_STATUS.get(Character.toLowerCase(status.charAt(0))));
            // For "85.6,100,0", the score is stored as 85 and the maximum as 100, each cut toward
            // zero by the long cast; the minimum is ignored. An empty score splits into one empty
            // part and leaves both fields alone.
            String[] score = core.getOrDefault("score", "").split(",");
            if (score[0].trim().length() > 0)
                t.set(Transcript.SCORE, (long) Double.parseDouble(score[0].trim()));
            if (score.length > 1 && score[1].trim().length() > 0)
                t.set(Transcript.MAX_SCORE, (long) Double.parseDouble(score[1].trim()));
            // Each colon-separated part multiplies the running total by 60 before adding, so
            // "01:02:03.5" gives 3723.5 seconds, which rounds to 3724.
            if (core.containsKey("time")) {
                double seconds = 0;
                for (String part : core.get("time").split(":"))
                    seconds = seconds * 60 + Double.parseDouble(part.trim());
                t.set(Transcript.TIME_AICC, Math.round(seconds));
            }
            // The id set in the constructor is one column, so more than one column means this call
            // set at least one field. Otherwise nothing is saved and no link transcript is
            // touched.
            if (t.columns().length > 1)
                save(ctx, req, tr, t);
        }
    }

    /**
     * Command aicc-put-interaction: stores each record of an AICC interactions table as the answer
     * to the interaction, found or created, that carries the record's interaction_id as its name.
     */
    private static class AiccPutInteractions extends AiccCommand
    {
        public String getName() { return "aicc-put-interaction"; }

        void execute(Context ctx, ActionRequest req, ActionResponse resp, Row tr) throws Exception
        {
            // aicc_data: a CSV table, its first line the column names (interaction_id,
            // type_interaction, student_response, result, weighting, ...); a correct result scores
            // its weighting (at least 1), a wrong, unanticipated or neutral one 0, a number itself
            List<String> ids = new ArrayList<String>(), responses = new ArrayList<String>(), scores = new ArrayList<String>();
            List<String> columns = null;
            // The first non-blank line gives the column names, lower-cased. Each later line is
            // matched to the columns by position: extra fields are dropped and missing ones stay
            // absent from the record.
            for (String line : req.getString("aicc_data").split("\r\n|\r|\n")) {
                if (line.trim().length() == 0)
                    continue;
                List<String> fields = TextUtil.csvParse(line).stream().map(String::trim).collect(Collectors.toList());
                if (null == columns) {
                    columns = fields.stream().map(String::toLowerCase).collect(Collectors.toList());
                    continue;
                }
                Map<String, String> record = new HashMap<String, String>();
                for (int i = 0; i < fields.size() && i < columns.size(); i++)
                    record.put(columns.get(i), fields.get(i));
                String type = record.getOrDefault("type_interaction", "");
                String result = record.getOrDefault("result", "").toLowerCase();
                // The weighting defaults to 1 when it is missing or not a number.
                long weighting = NumberUtils.toLong(record.get("weighting"), 1L);
                // The type's first letter picks the interaction type: "choice" maps through 'c' to
                // a choice interaction. An interaction created here goes after the last one.
                ids.add(interaction(ctx, tr, record.get("interaction_id"),
                        type.isEmpty() ? AssetInteraction.TYPE_GENERIC : AICC_INTERACTION_TYPE.getOrDefault(Character.toLowerCase(type.charAt(0)), AssetInteraction.TYPE_GENERIC), -1L).getDatabaseId() + "");
                responses.add(record.getOrDefault("student_response", ""));
                // A result starting with "c" scores max(weighting, 1), so a weighting of 0 still
                // scores 1. "wrong" and "neutral" are not numbers and score 0, while a numeric
                // result such as "0.75" rounds to 1.
                scores.add(String.valueOf(result.startsWith("c") ? Math.max(weighting, 1L) : Math.round(NumberUtils.toDouble(result, 0))));
            }
            // A table with no data lines stores nothing.
            if (!ids.isEmpty())
                details(ctx, req, ids, responses, scores);
        }
    }

    /**
     * Command aicc-exit-au: stamps the transcript's close date with the request time and saves it,
     * along with the link transcript. No status is set, so other attempts are never invalidated
     * here.
     */
    private static class AiccExitAU extends AiccCommand
    {
        public String getName() { return "aicc-exit-au"; }

        void execute(Context ctx, ActionRequest req, ActionResponse resp, Row tr) throws Exception
        {
            // the session ends: the content's view closes (its time viewed in the reports)
            Transcript t = new Transcript(tr.getId(Transcript.ID));
            t.set(Transcript.DATE_CLOSED, ctx.getDate());
            save(ctx, req, tr, t);
        }
    }

    private static class AiccSlideHit extends AiccCommand
    {
        public String getName() { return "aicc-slide-hit"; }

        void execute(Context ctx, ActionRequest req, ActionResponse resp, Row tr) throws Exception
        {
            // slide-hit: the slide shown (its index the slide-view's display-seq; the reports count from 1)
            String slide = req.getString("slide-hit");
            // The slide value is both the interaction's name and the stored response. A numeric
            // slide such as "4" places a new slide-view at sequence 4, and a non-numeric one goes
            // after the last interaction.
            details(ctx, req, List.of(interaction(ctx, tr, slide, AssetInteraction.TYPE_SLIDE_VIEW, NumberUtils.toLong(slide, -1L)).getDatabaseId() + ""),
                    List.of(slide), List.of("0"));
        }
    }

    /**
     * Action user-download-content-update: logs content downloads for the transcript found by
     * ticket, once per file for a zip request or once for a single file. Exceptions are caught and
     * logged: an unknown ticket at info level, anything else as an error.
     */
    private static class UserDownloadContentUpdate extends ActionHandler
    {
        public String getName() { return "user-download-content-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp){
            try {
                if (req.contains("fileDownloadZip") && req.getBoolean("fileDownloadZip")) {
                    // fileLists is a JSON array of URL-encoded names. Each name is decoded into
                    // content-name on the shared request, so the rows built from it differ only in
                    // that name.
                    JSONArray fileLists = new JSONArray(req.getString("fileLists"));
                    for (int i = 0; i < fileLists.length(); i++) {
                        req.set(UserDownloadContent.CONTENT_NAME, URLDecoder.decode(fileLists.getString(i)));
                        UserDownloadContent downloadContent = new UserDownloadContent(req);
                        Row transcriptInfo = getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
                        downloadContent.set(AssetUserQuestionResponse.TRANSCRIPT_ID, transcriptInfo.getId(Transcript.ID));
                        ctx.update(downloadContent);
                    }
                    resp.add("user-download-content-update", Row.emptyRow());
                }
                else {
                    UserDownloadContent downloadContent = new UserDownloadContent(req);
                    Row transcriptInfo = getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
                    downloadContent.set(AssetUserQuestionResponse.TRANSCRIPT_ID, transcriptInfo.getId(Transcript.ID));
                    ctx.update(downloadContent);
                    resp.add("user-download-content-update", downloadContent);
                }
            }catch(Exception nd){
                if (nd instanceof StatusException.NoData)
                    logger.info("File downloaded by user is not a registered user, not making this entry");
                else
                    logger.error("Exception thrown", nd);
            } 
        }
    }
    
    /**
     * Action event-lead-criteria-update: stores a sco's lead-qualification rule from the request
     * fields and returns it under the event-lead-criteria-info name.
     */
    private static class EventLeadsCriteriaUpdate extends ActionHandler
    {
        public String getName() { return "event-lead-criteria-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(1024L, req.getId(Sco.ID));
            ScoLeadCriteria scoLeadCriteria = new ScoLeadCriteria(req);
            ctx.update(scoLeadCriteria);
            resp.add("event-lead-criteria-info", scoLeadCriteria);
        }
    }
    
    /**
     * Action event-lead-criteria-info: returns the sco's lead-criteria XML. A sco with no stored
     * rule gets a default single attendance rule with no minimum duration.
     */
    private static class EventLeadsCriteriaInfo extends ActionHandler
    {
        public String getName() { return "event-lead-criteria-info"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            //Call function to search for record in SCO_LEAD_CRITERIA
            //with matching SCO_ID
            ctx.checkPermissions(1024L, req.getId(Sco.ID));
            String criteriaXml;
            try {
                Row criteria = ctx.fetch(new ScoLeadCriteria(req));

                //Retrive XML (ScoLeadCriteria.CRITERIA_RULE) and pass back xml.
                criteriaXml = criteria.getString(ScoLeadCriteria.CRITERIA_RULE);
            }
            catch (StatusException.NoData nd) {
                /*
                 * If matching records are not found, return the default XML
                 *
                 *<?xml version='1.0' encoding='utf-8'?>
                 *<QualifiedLead operation='and'>
                 *  <Rule type = 'Attendance'  minDuration ='0'></Rule>
                 *</QualifiedLead>
                 */
                criteriaXml = "<?xml version='1.0' encoding='utf-8'?><QualifiedLead operation='and'><Rule type = 'Attendance'  minDuration ='0'></Rule></QualifiedLead>";
            }
            // Pass up the criteria XML of the form given above
            Element criteriaElement = new Element("event-lead-criteria-info");
            // CDATA keeps the XML as text inside the response element, so it is not parsed into
            // child elements of the response.
            criteriaElement.addContent(new CDATA(criteriaXml));
            resp.add(criteriaElement);
        }
    }
    
    

    /**
     * Action update-poll-results: records a poll answer by chaining actions on one shared
     * response. It creates the question, then its choices (skipped for open-ended polls), then the
     * answers, then for events the poll report, and finally the poll's timing in the pod record.
     */
    private static class UpdatePollResults extends ActionHandler 
    {
        /**
         * Request parameter names. The question and answer fields feed the interaction and choice
         * steps, the user-answer ones the transcript step, and the pt- ones the event poll report.
         * UpdateQuizResults also uses CALLER_TICKET, NO_UPGRADE_PRINCIPALID and ASSET_INTERATION.
         */
        public static String QUESTION_DESCRIPTION = "question-description";
        public static String ANSWER_DESCRIPTION = "answer-description";
        public static String USER_ANSWER_RESPONSE = "user-answer-response";
        public static String USER_ANSWER_TICKET = "user-answer-ticket";
        public static String CALLER_TICKET = "caller-ticket";
        public static String NO_UPGRADE_PRINCIPALID = "no-upgrade-principalID";
        public static String IS_EVENT = "is-event";
        public static String PT_SCO_ID = "pt-sco-id";
        public static String PT_USER_ANSWER_RESPONSE = "pt-user-answer-response";
        public static String PT_USER_ANSWER_TICKET = "pt-user-answer-ticket";
        public static String ASSET_INTERATION = "asset-interaction";
        public static String UPDATE_EVENT_SCO = "update-event-sco";

        public String getName() { return "update-poll-results"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception 
        {
            // map with all request parameters
            Map<String, String[]> reqMap = req.getMap();
            // is-event decides whether the new interaction is linked to an event sco, whether the
            // poll report step runs, and which sco id the timing step uses.
            boolean isEvent = req.getBoolean(IS_EVENT);
                        
            // first call asset-interaction-update
            String [] ticket = reqMap.get(Transcript.TICKET);
            String [] description = reqMap.get(QUESTION_DESCRIPTION);
            String[] score = reqMap.get(TranscriptInteraction.SCORE);
            String[] scoId = reqMap.get(Sco.ID);
            String[] intrType = reqMap.get(AssetInteraction.TYPE);
            String[] callerTicket = reqMap.get(CALLER_TICKET);
            
            // Each step gets a fresh request built only from the parameter arrays it needs, so one
            // step's fields cannot leak into another. All steps share resp, so each step's status
            // is checked before the next one runs.
            Map<String, String[]> aMap = new HashMap<String, String[]>();
            aMap.put(Transcript.TICKET, ticket);
            aMap.put(AssetInteraction.DESCRIPTION, description);
            aMap.put(TranscriptInteraction.SCORE, score);
            aMap.put(Sco.ID, scoId);
            aMap.put(AssetInteraction.TYPE, intrType);
            if (isEvent) {
                String [] aUpdEvntSco = reqMap.get(UPDATE_EVENT_SCO);
                aMap.put(UPDATE_EVENT_SCO, aUpdEvntSco);
            }
                        
            ActionRequest aReq = new ActionRequest(aMap, ctx);
            ctx.dispatch("asset-interaction-update", aReq, resp);
            // A status other than OK ends the handler after logging. Writes from earlier steps
            // stay in place, and the failed status remains in resp for the caller.
            if (ActionResponse.OK != resp.getStatus()) {
                logger.error("Call to asset-interaction-update failed in update-poll-results status code=" + resp.getStatus().getCode() + " subcode=" + resp.getStatus().getSubcode() );
                return;
            }
            
            // Secondly call asset-response-update but not for open-ended poll
            String itrID = (String)((Map)resp.getResultMap().get(ASSET_INTERATION)).get(AssetInteraction.ID);            
            // An open-ended poll has no list of choices, so the choice step is skipped.
            if (!intrType[0].equals(AssetInteraction.TYPE_OPEN_ENDED)) {
                String [] bResponse = reqMap.get(AssetResponse.RESPONSE);
                String [] bDescription = reqMap.get(ANSWER_DESCRIPTION);
                String [] bDisplaySeq = reqMap.get(AssetResponse.DISPLAY_SEQ);

                Map<String, String[]> bMap = new HashMap<String, String[]>();
                bMap.put(AssetResponse.RESPONSE, bResponse);
                bMap.put(Transcript.TICKET, ticket);
                bMap.put(AssetResponse.DESCRIPTION, bDescription);
                bMap.put(Sco.ID, scoId);
                bMap.put(AssetResponse.DISPLAY_SEQ, bDisplaySeq);

                ActionRequest bReq = new ActionRequest(bMap, ctx);
                bReq.set(AssetInteraction.ID, itrID);
                ctx.dispatch("asset-response-update", bReq, resp);
                if (ActionResponse.OK != resp.getStatus()) {
                    logger.error("Call to asset-response-update failed in update-poll-results status code=" + resp.getStatus().getCode() + " subcode=" + resp.getStatus().getSubcode() );
                    return;
                }
            }
            
            // Third call transcript-interactions-update
            String [] cResponse = reqMap.get(USER_ANSWER_RESPONSE);
            String [] cTicket = reqMap.get(USER_ANSWER_TICKET);
            String [] cNUPID = reqMap.get(NO_UPGRADE_PRINCIPALID);
            
            Map<String, String[]> cMap = new HashMap<String, String[]>();
            cMap.put(TranscriptInteraction.RESPONSE, cResponse);
            cMap.put(Transcript.TICKET, cTicket);
            cMap.put(TranscriptInteraction.SCORE, score);
            cMap.put(CALLER_TICKET, callerTicket);
            cMap.put(NO_UPGRADE_PRINCIPALID, cNUPID);
            cMap.put(Sco.ID, scoId);

            ActionRequest cReq = new ActionRequest(cMap, ctx);
            cReq.set(AssetInteraction.ID, itrID);
            ctx.dispatch("transcript-interactions-update", cReq, resp);
            if (ActionResponse.OK != resp.getStatus()) {
                logger.error("Call to transcript-interactions-update failed in update-poll-results status code=" + resp.getStatus().getCode() + " subcode=" + resp.getStatus().getSubcode() );
                return;
            }
                        
            // Fourth, for an event, call track-poll-reporting
            if (isEvent) {
                // The report step uses the pt- values for the sco, response and ticket, together
                // with the shared question description and type.
                String [] dScoId = reqMap.get(PT_SCO_ID);
                String [] dResponse = reqMap.get(PT_USER_ANSWER_RESPONSE);
                String [] dTicket = reqMap.get(PT_USER_ANSWER_TICKET);
                
                Map<String, String[]> dMap = new HashMap<String, String[]>();
                dMap.put(Sco.ID, dScoId);
                dMap.put(AssetInteraction.DESCRIPTION, description);
                dMap.put(AssetInteraction.TYPE, intrType);
                dMap.put(CALLER_TICKET, callerTicket);
                dMap.put(TranscriptInteraction.RESPONSE, dResponse);
                dMap.put(Transcript.TICKET, dTicket);
                
                ActionRequest dReq = new ActionRequest(dMap, ctx);
                dReq.set(AssetInteraction.ID, itrID);
                ctx.dispatch("track-poll-reporting", dReq , resp);
                if (ActionResponse.OK != resp.getStatus()) {
                    logger.error("Call to track-poll-reporting failed in update-poll-results status code=" + resp.getStatus().getCode() + " subcode=" + resp.getStatus().getSubcode() );
                    return;
                }
            }
            
            // call save-pod-interaction to update answer time 
            try {
                // The timing step starts from all the original parameters, then sets the ticket to
                // the caller's and, for events, the sco to the pt- sco. A failure here, whether
                // thrown or reported as a status, is only logged.
                ActionRequest pollTimeReq = new ActionRequest(reqMap, ctx);
                pollTimeReq.set(Transcript.TICKET, req.getString(CALLER_TICKET));
                pollTimeReq.set(Sco.ID, req.getString(Sco.ID));
                if (isEvent) {
                    pollTimeReq.set(Sco.ID, req.getString(PT_SCO_ID));
                }
                pollTimeReq.set("podType", req.getString("podType"));
                pollTimeReq.set("featureName", req.getString("featureName"));
                pollTimeReq.set("featureValue",req.getString("featureValue"));
                pollTimeReq.set(AssetInteraction.ID, itrID);
                ctx.dispatch("save-pod-interaction", pollTimeReq , resp);
                if (ActionResponse.OK != resp.getStatus()) {
                    logger.error("Call to save-pod-interaction failed to update poll time status code=" + resp.getStatus().getCode() + " subcode=" + resp.getStatus().getSubcode() );
                    return;
                }
            }
            catch (Exception ex)
            {
                logger.error("Call to save-pod-interaction failed to update poll time Exception :" + ex.getMessage());
            }            

        }
    }
    
    /**
     * Action update-quiz-results: stores a finished quiz. It creates one parent quiz interaction,
     * then each question's interaction, choices and participant answers in parallel, then the
     * quiz's timed flag, duration, start and end times and preferences.
     */
    private static class UpdateQuizResults extends ActionHandler 
    {
        public String getName() { return "update-quiz-results"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "TRACKING"; }

        public void execute(Context ctxInput, ActionRequest req, ActionResponse rsp) throws Exception 
        {
            // A new pool sized by quizUpdateThreadCount is created for each call and runs that
            // call's question rows.
            ForkJoinPool forkJoinPool = new ForkJoinPool(ConfigProperty.quizUpdateThreadCount); 
            boolean createdNewContext = false;
            // A console call gets a new Context built on the request's ticket, which the finally
            // block closes. Any other caller's Context is used as it is and left open.
            if("console".equals(ctxInput.getCallerName())) {
                ctxInput = new Context(ctxInput.getUri(), ctxInput.getCookie(), req.getString(Transcript.TICKET), ctxInput.getHost(), ctxInput.getProto(), ctxInput.getRequestMethod(), ctxInput.getHost(),
                                ctxInput.getPort(), null, true, false);
                createdNewContext = true;  
            }
            Context ctx = ctxInput;
            try {
                String ticket = req.getString(Transcript.TICKET);
                String scoId = req.getString(Sco.ID);
                String quizName = req.getString("name");
        
                ActionResponse sourceRsp = new ActionResponse();
                // The parent quiz interaction is created with the quiz name as its description and
                // the quiz input type. Its id, sourceitrID, is set as the source interaction of
                // every question and keys the settings stored at the end.
                Row sourceRow = Row.emptyRow().set(Transcript.TICKET, ticket).set(AssetInteraction.DESCRIPTION, quizName).set(Sco.ID, scoId)
                                    .set(AssetInteraction.TYPE, AssetInteraction.TYPE_QUIZ).set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_QUIZ);
        
                ctx.dispatch("asset-interaction-update", new ActionRequest(sourceRow, ctx), sourceRsp);
                if (ActionResponse.OK != sourceRsp.getStatus()) {
                    logger.error("Call to asset-interaction-update failed in update-quiz-results status code=" + sourceRsp.getStatus().getCode() 
                                    + " subcode=" + sourceRsp.getStatus().getSubcode() );
                    return;
                }
    
                String sourceitrID = (String)((Map)sourceRsp.getResultMap().get(UpdatePollResults.ASSET_INTERATION)).get(AssetInteraction.ID);
    
                List<Row> rows = req.getRows().toList();
                
                // Rows are sorted by display-seq with any fraction cut off ("3.0" counts as 3).
                // Interaction ids are taken in that order on the calling thread before each row's
                // work is handed to the pool, where rows may finish in any order. A non-numeric
                // sequence aborts the action with a RuntimeException.
                List<CompletableFuture<Void>> futures = rows.stream().sorted((p1, p2) -> {
                    try {
                        return Integer.compare(Integer.parseInt(removeTrailingDecimal(p1.getString(AssetInteraction.DISPLAY_SEQ))),
                                        Integer.parseInt(removeTrailingDecimal(p2.getString(AssetInteraction.DISPLAY_SEQ))));
                    } catch (NumberFormatException | StatusException.Invalid e) {
                        throw new RuntimeException(e);
                    }
                }).map(row -> {
                    Id nextInteractionId;
                    try {
                        nextInteractionId = CoreDAL.getNextId();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return CompletableFuture.runAsync(() -> {
                        try {
                            processRow(row, ctx, req, sourceitrID, nextInteractionId);
                        } catch (StatusException.Invalid e) {
                            throw new RuntimeException(e);
                        }
                    }, forkJoinPool);
                 }).collect(Collectors.toList());
                
                // join waits for every row. If any row threw, join rethrows as a
                // CompletionException, and the quiz-level settings below are skipped.
                CompletableFuture<Void> allOf = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
                allOf.join();
                
                setIsQuizTimed(ctx, sourceitrID, scoId, req.getBoolean("native-quiz-is-timed"), req.getLong("duration"));

                setQuizStartAndEndTime(ctx, req, sourceitrID);

                setQuizPrefrences(ctx, sourceitrID);
            } finally {
                if(createdNewContext) {
                    ctx.close();
                }
            }
        }


        /**
         * Copies the caller's preferences (the user's when logged in, otherwise the account's)
         * onto a preferences row keyed by the quiz id. The quiz id is wrapped in an anonymous Id
         * that answers only getDatabaseId.
         */
        private void setQuizPrefrences(Context ctx, String quizId) throws Exception {
            Id id = new Id() {

                private final long value = Long.parseLong(quizId);

                @Override
                public long getDatabaseId() {
                    return value;
                }
            };
            Row accountPreferences = ctx.fetch(new Preferences(ctx.isLoggedIn() ? ctx.getUser() : ctx.getAccount()));
            Preferences quizPreferences = new Preferences(accountPreferences); 
            quizPreferences.set(Preferences.ID, id);
            ctx.update(quizPreferences);
        }

        /**
         * Stores one question. It creates the question's interaction under the preallocated id,
         * then its choices unless it is open-ended, then each participant's answer, score and
         * times. It runs on a pool thread and shares ctx and req with the other rows. A status
         * other than OK is logged and ends the row; an exception comes back wrapped in a
         * RuntimeException.
         */
        private void processRow(Row row, Context ctx, ActionRequest req, String sourceitrID, Id nextInteratioId) throws StatusException.Invalid {
            Map<String, String[]> reqMap = req.getMap();
            String ticket = req.getString(Transcript.TICKET);
            String callerTicket = req.getString(UpdatePollResults.CALLER_TICKET);
            String scoId = req.getString(Sco.ID);
            String cNUPID = req.getString("no-upgrade-principalID");
            String [] parTickets = reqMap.get("quiz-participants-ticket");
            // The participant count comes from the bracketed quiz-participants-ticket list, so
            // "[t1,t2,t3]" gives 3. This count caps how many pieces each answer list is split
            // into.
            int numberOfParticipants = stripSE(parTickets[0]).split(",").length;
            String [] parRespTime = reqMap.get("quiz-participants-resp-time");
            try {
                // The preallocated id makes asset-interaction-update create the question under
                // that id. Its source-interaction-id points at the parent quiz interaction, and
                // its type is mapped from the quiz pod's name.
                Row reqRow = Row.emptyRow().set(Transcript.TICKET, ticket).set(AssetInteraction.ID, nextInteratioId).
                                set(AssetInteraction.DESCRIPTION, row.getString(AssetInteraction.DESCRIPTION)).
                                set(Sco.ID, scoId).
                                set(AssetInteraction.TYPE, mapQuizPodTypeToCpsType(row.getString(AssetInteraction.TYPE))).
                                set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_QUIZ).
                                set(AssetInteraction.SOURCE_INTERACTION_ID, sourceitrID);

                ActionResponse response = new ActionResponse();
                                  
                ctx.dispatch("asset-interaction-update", new ActionRequest(reqRow, ctx), response);
                if (ActionResponse.OK != response.getStatus()){         
                    logger.error("Call to asset-interaction-update failed in update-quiz-results status code=" + response.getStatus().getCode() 
                                    + " subcode=" + response.getStatus().getSubcode() );
                    return;
                }
            
                String itrID = (String)((Map)response.getResultMap().get(UpdatePollResults.ASSET_INTERATION)).get(AssetInteraction.ID);
                
                if (!mapQuizPodTypeToCpsType(row.getString(AssetInteraction.TYPE)).equals(AssetInteraction.TYPE_OPEN_ENDED)) {
                    response = new ActionResponse();
                    // options, options-description, option-seq and native-quiz-correct-answer are
                    // bracketed comma lists read in parallel, one entry per choice. Descriptions
                    // get their commas restored after the split: "[Paris,Rome!#%Italy]" gives
                    // "Paris" and "Rome,Italy".
                    String [] bResponse = stripSE(row.getString("options")).split(",");
                    String [] bDescription = normalizeQuestionAnswerComma(stripSE(row.getString("options-description")).split(","));
                    String [] bDisplaySeq = stripSE(row.getString("option-seq")).split(",");
                    String [] bCorrectAnswers = stripSE(row.getString("native-quiz-correct-answer")).split(",");
    
                    Map<String, String[]> bMap = new HashMap<String, String[]>();
                    bMap.put(AssetResponse.RESPONSE, bResponse);
                    bMap.put(Transcript.TICKET, new String[]{ticket});
                    bMap.put(AssetResponse.DESCRIPTION, bDescription);
                    bMap.put(Sco.ID, new String[]{scoId});
                    bMap.put(AssetResponse.DISPLAY_SEQ, bDisplaySeq);
                    bMap.put(AssetResponse.NATIVE_QUIZ_CORRECT_ANSWER, bCorrectAnswers);
    
                    ActionRequest bReq = new ActionRequest(bMap, ctx);
                    bReq.set(AssetInteraction.ID, itrID);
                    ctx.dispatch("asset-response-update", bReq, response);
                    if (ActionResponse.OK != response.getStatus()) {
                        logger.error("Call to asset-response-update failed in update-quiz-results status code=" + response.getStatus().getCode() 
                                    + " subcode=" + response.getStatus().getSubcode() );
                            return;
                    }
                }
            
                // Answers are split into at most one piece per participant, so commas inside the
                // last answer stay in it. Multiple-answer responses are split only on commas
                // outside braces: with 2 participants, "[a,{b,c}]" gives "a" and "{b,c}".
                String [] cResponse = normalizeQuestionAnswerComma(parseQuizResponse(row.getString("question-participants-resp"), mapQuizPodTypeToCpsType(row.getString(AssetInteraction.TYPE)), numberOfParticipants));
                String [] cTicket = stripSE(row.getString("question-participants-ticket")).split(",");
                String [] cScore = stripSE(row.getString("question-participants-score")).split(",");
                // Times are millisecond offsets from startTime, turned into local date-times, so
                // "1500" means 1.5 seconds after the start. Every question stores the same
                // quiz-participants-resp-time list as its created times and its own
                // time-spent-on-question list as its modified times.
                String [] cResponseTime = convertQuizResponseTimesMiliseconds(ctx, req.getLong("startTime"), parRespTime[0]);
                String [] cTimePerQuestion  = convertQuizResponseTimesMiliseconds(ctx, req.getLong("startTime"), row.getString("time-spent-on-question"));
                
         
                Map<String, String[]> cMap = new HashMap<String, String[]>();
                cMap.put(TranscriptInteraction.RESPONSE, cResponse);
                cMap.put(Transcript.TICKET, cTicket);
                cMap.put(TranscriptInteraction.SCORE, cScore);
                cMap.put(UpdatePollResults.CALLER_TICKET, new String[]{callerTicket});
                cMap.put(UpdatePollResults.NO_UPGRADE_PRINCIPALID, new String[]{cNUPID});
                cMap.put(Sco.ID, new String[]{scoId});
                cMap.put(TranscriptInteraction.DATE_CREATED, cResponseTime);
                cMap.put(TranscriptInteraction.DATE_MODIFIED, cTimePerQuestion);

                // The answers go through transcript-interactions-update, which sets the quiz
                // detail times from date-created and date-modified. A failure there is only
                // logged.
                ActionRequest cReq = new ActionRequest(cMap, ctx);
                cReq.set(AssetInteraction.ID, itrID);
                response = new ActionResponse();
                ctx.dispatch("transcript-interactions-update", cReq, response);
                if (ActionResponse.OK != response.getStatus()) {
                    logger.error("Call to transcript-interactions-update failed in update-quiz-results status code="
                                    + response.getStatus().getCode() + " subcode=" + response.getStatus().getSubcode());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Gives the quiz interaction an ACL row under the sco so ACL fields can be attached to it,
         * then stores the timed flag as 1 or 0. The duration is stored only for a timed quiz.
         */
        private static void setIsQuizTimed(Context ctx, String quizId, String scoId, boolean isTimed, long duration) throws Exception {
            Acl quizAcl = new Acl();
            quizAcl.set(Acl.ID, quizId);
            quizAcl.set(Acl.PARENT_ID, scoId);
            ctx.update(quizAcl);

            AclField isQuizTimed = new AclField();
            isQuizTimed.set(AclField.ID, quizId);
            isQuizTimed.set(AclField.FIELD_ID, FieldName.AF_NATIVE_QUIZ_IS_TIMED);
            isQuizTimed.set(AclField.VALUE, isTimed ? 1L : 0L);
            ctx.update(isQuizTimed);

            if (isTimed)
            {
                AclField timedQuizDuration = new AclField();
                timedQuizDuration.set(AclField.ID, quizId);
                timedQuizDuration.set(AclField.FIELD_ID, FieldName.AF_TIMED_QUIZ_DURATION);
                timedQuizDuration.set(AclField.VALUE, duration);
                ctx.update(timedQuizDuration);
            }
        }

        /**
         * The start time is the request's startTime and the end time is the moment the results are
         * processed, both as local text in the context's time zone.
         */
        private static void setQuizStartAndEndTime(Context ctx, ActionRequest req, String quizId) throws Exception 
        {
            AclField quizStartTime = new AclField();
            quizStartTime.set(AclField.ID, quizId);
            quizStartTime.set(AclField.FIELD_ID, FieldName.AF_NATIVE_QUIZ_START_TIME);
            quizStartTime.set(AclField.VALUE, convertQuizMilisecondsTime(ctx, req.getLong("startTime")));
            ctx.update(quizStartTime);
    
            AclField quizEndTime = new AclField();
            quizEndTime.set(AclField.ID, quizId);
            quizEndTime.set(AclField.FIELD_ID, FieldName.AF_NATIVE_QUIZ_END_TIME);
            quizEndTime.set(AclField.VALUE, getQuizEndTime(ctx));
            ctx.update(quizEndTime);
        }
    
        /**
         * Maps the quiz pod's type names to interaction types, ignoring case. Any other name is
         * returned unchanged.
         */
        private static String mapQuizPodTypeToCpsType(String quizPodType) {
            if (quizPodType.equalsIgnoreCase("multiple-choice")) {
                quizPodType = AssetInteraction.TYPE_CHOICE;
            }else if(quizPodType.equalsIgnoreCase("fill-in-the-blanks")){
                quizPodType = AssetInteraction.TYPE_FILL_IN;
            } else if(quizPodType.equalsIgnoreCase("short-answer")){
                quizPodType = AssetInteraction.TYPE_OPEN_ENDED;
            }

            return quizPodType;
        }

        /**
         * Drops everything from the first dot on, without rounding: "2.0" and "2.7" both become
         * "2".
         */
        private static String removeTrailingDecimal(String number) {
            if (number.contains(".")){
                number = number.split("\\.")[0];
            }
            return number;
        }
    
        /**
         * Returns a local date-time string at millisecond precision, without a zone offset. For
         * example, epoch 0 in UTC gives "1970-01-01T00:00:00.000", the form the quiz reports parse.
         */
        private static String convertQuizMilisecondsTime(Context ctx, long quizStartTimeMiliseconds) throws Exception 
        {
            Instant instantOfQuizStartTime = Instant.ofEpochMilli(quizStartTimeMiliseconds);
            ZoneId zoneId = ZoneId.of(ctx.getTimezone().getID());
            return LocalDateTime.ofInstant(instantOfQuizStartTime, zoneId)
                        .truncatedTo(ChronoUnit.MILLIS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        }
        
        /**
         * Uses the same format as convertQuizMilisecondsTime, and takes the current instant as the
         * quiz's end.
         */
        private static String getQuizEndTime(Context ctx) throws Exception 
        {
            Instant instantOfQuizEndTime = Instant.now();
            ZoneId zoneId = ZoneId.of(ctx.getTimezone().getID());
            return LocalDateTime.ofInstant(instantOfQuizEndTime, zoneId)
                        .truncatedTo(ChronoUnit.MILLIS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        }
    
        /**
         * Turns a bracketed list of millisecond offsets into date-times. An entry that is not a
         * number counts as 0, which gives the start time itself: "[0,2000]" gives the start and
         * two seconds after it.
         */
        private static String[] convertQuizResponseTimesMiliseconds(Context ctx, Long startTime, String responseTimes) throws Exception
        {
            String[] responseTimesMiliseconds = stripSE(responseTimes).split(",");
            String[] responseTimesAsDate = new String[responseTimesMiliseconds.length];
            for (int i = 0; i < responseTimesMiliseconds.length; i++) {
                responseTimesAsDate[i] = convertQuizMilisecondsTime(ctx, startTime + NumberUtils.toLong(responseTimesMiliseconds[i], 0L));
            }
            return responseTimesAsDate;
        }
    
        /**
         * Removes the first and last characters, the brackets around a list: "[a,b]" becomes
         * "a,b". The input must be at least 2 characters long.
         */
        public static String stripSE(String s) 
        {
            return s.substring(1, s.length() - 1);
        }
    
        /**
         * The limit argument of split caps the pieces at the participant count, and the final
         * piece holds the rest of the text.
         */
        public String[] parseQuizResponse(String s, String qType, int numberOfPArticipants) 
        {
            if (AssetInteraction.TYPE_MULTIPLE_ANSWER.equals(qType))
                return s.substring(1, s.length() - 1).split(",(?![^{]*\\})", numberOfPArticipants);

            return s.substring(1, s.length() - 1).split(",", numberOfPArticipants);
        }
    
        /**
         * Restores the commas the quiz data replaced with the delimiter token. The array is
         * changed in place and also returned.
         */
        private String[] normalizeQuestionAnswerComma(String[] answerDescriptions)
        {
            for (int i = 0; i < answerDescriptions.length; i++) {
                answerDescriptions[i] = answerDescriptions[i].replace(QUESTION_ANSWER_NORMALIZATION_DELIMITER, ",");
            }

            return answerDescriptions;
        }

    }
    
    /**
     * Action concurrent-learner-license-release: frees the training license held by a transcript.
     * It does so only when called from the session recorded on that transcript.
     */
    private static class ConcurrentLearnerLicenseRelease extends ActionHandler
    {
        public String getName() { return "concurrent-learner-license-release"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "SCO"; }

        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            logger.debug("ReleaseLicense: Releasing license for transcript " + req.getId(Transcript.ID).getDatabaseId());
            
            Row transcript = ctx.fetch(new Transcript(req.getId(Transcript.ID)));
            Id sessionFromDB = transcript.getId(Transcript.SESSION_ID);
            // A session other than the transcript's is rejected with IllegalValue on
            // reserved-license-id. A release that QuotaManager refuses is logged and rejected with
            // NotAllowed.
            if (ctx.getSession().getDatabaseId() == sessionFromDB.getDatabaseId())
            {
                boolean result = QuotaManager.removeTrainingUser(ctx, transcript);
                
                if (result)
                {
                    logger.debug("ReleaseLicense: Successfully relased a license.");
                }
                else
                {
                    logger.warn("ReleaseLicense: License was not released.");
                    throw new StatusException.Invalid.NotAllowed(Transcript.ID, 4);
                }
            }
            else
            {
                throw new StatusException.Invalid.IllegalValue("reserved-license-id", 4);
            }
        }
    }
    
    /**
     * Action concurrent-learner-license-confirm: confirms a reserved license. It checks that the
     * caller's session owns the transcript and that the license activity belongs to that
     * transcript and is still reserved.
     */
    private static class ConcurrentLeanrenLicenseConfirm extends ActionHandler
    {
        public String getName() { return "concurrent-learner-license-confirm"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "SCO"; }

        /**
         * The reserved status as stored in the activity row: a one-character string whose
         * character code is the enum value for reserved.
         */
        private static final String LICENSE_STATUS_RESERVED = Character.toString((char)(int)TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_RESERVED));

        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            logger.info("Confirming license " + req.getLong("reserved-license-id") + " for transcript " + req.getId(Transcript.ID).getDatabaseId());
            
            Row transcript = ctx.fetch(new Transcript(req.getId(Transcript.ID)));
            Id sessionFromDB = transcript.getId(Transcript.SESSION_ID);
            if (ctx.getSession().getDatabaseId() == sessionFromDB.getDatabaseId())
            {
            
                TrainingLicenseActivity licenseActivity = new TrainingLicenseActivity();
                licenseActivity.set(TrainingLicenseActivity.ID, req.getLong("reserved-license-id"));
                Row licenseActivityInfo = ctx.fetch(licenseActivity);
                // Both the transcript id and the reserved status must match. A license of another
                // transcript, or one no longer reserved, is rejected with IllegalValue.
                if (transcript.getLong(Transcript.ID) == licenseActivityInfo.getLong(TrainingLicenseActivity.TRANSCRIPT_ID) && LICENSE_STATUS_RESERVED.equals(licenseActivityInfo.getString(TrainingLicenseActivity.STATUS)))
                {
                    QuotaManager.confirmTrainingLicense(ctx, new TrainingLicenseActivity(licenseActivityInfo));
                }
                else
                {
                    logger.info("License " + req.getLong("reserved-license-id") + " does not belong to this transcript");
                    throw new StatusException.Invalid.IllegalValue("reserved-license-id", 4);
                }
            }
            else
            {
                logger.info("License " + req.getLong("reserved-license-id") + " does not belong to this session");
                throw new StatusException.Invalid.IllegalValue("reserved-license-id", 4);
            }


        }
    }

    /**
     * Stores a learner's answers. Each request row names an interaction and gives a response and a
     * score, which become a detail of the transcript found by ticket or by the caller's session.
     * Required interactions left empty are collected and reported together after the other rows
     * are written.
     */
    public static void updateTranscriptInteraction(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
        // An optional request without a response stores nothing.
        if (req.contains("optional") && req.getBoolean("optional")) {
            if (!req.contains(TranscriptInteraction.RESPONSE)) {
                return;
            }
        }

        Row transcript = null;
        List validationErrors = new ArrayList();

        // Rows are the request's parallel values. A row without its own ticket reuses the
        // transcript found for an earlier row without a ticket, so the session lookup runs at most
        // once per call.
        Iterator i = req.getRows().iterator();
        while (i.hasNext()) {
            Row row = (Row)i.next();
            boolean useCurrent = false;
            // Upgrade PrincipalID on the transcript if the user is logged in
            // and no-upgrade-principalID is absent or isn't 1
            boolean canUpgradePrincipalID = true;
            if (row.contains("no-upgrade-principalID") && row.getLong("no-upgrade-principalID") == 1)
                canUpgradePrincipalID = false;
  
            Id transcriptId;
            // If ticket is specified, look up the transcript by ticket
            if (row.contains(Transcript.TICKET)) {
                // A ticket containing "c-" selects the current-transcript tables, both for the
                // principal update and for the detail row.
                useCurrent = row.getString(Transcript.TICKET).contains("c-");
                Row transcriptInfo = null;
                try{
                    // An unknown ticket is tried once more with "x-" in front of it. If that also
                    // fails, NoData ends the whole call.
                    transcriptInfo = getTranscriptByTicket(ctx, row.getString(Transcript.TICKET));
                }catch(StatusException.NoData nodata){
                    transcriptInfo = getTranscriptByTicket(ctx, "x-" + row.getString(Transcript.TICKET));
                }
                transcriptId = transcriptInfo.getId(Transcript.ID);
                // Attach the logged-in user to the transcript
                if (canUpgradePrincipalID && transcriptInfo.isNull(Transcript.PRINCIPAL_ID) && ctx.isLoggedIn()){
                    // Only an empty principal is filled in. A transcript already tied to a user
                    // keeps that user.
                    Row newTranscript = useCurrent? new CurrentTranscript(transcriptInfo.getId(Transcript.ID)) : new Transcript(transcriptInfo.getId(Transcript.ID));
                    ctx.update(newTranscript.set(Transcript.PRINCIPAL_ID, ctx.getUser()));
                }
            }
            else {
                // If ticket isn't specified, make call to find transcript
                if (transcript != null){
                    useCurrent = transcript.getString(Transcript.TICKET).contains("c-");
                    transcriptId = transcript.getId(Transcript.ID);
                }
                else
                {
                    // Without a ticket, the sco decides which table is used. The session lookup is
                    // tried first with scoReview false and, on NoData, again with it true.
                    useCurrent = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, req.getId(Sco.ID));
                    try { 
                        transcript = getTranscriptFromSession(ctx, req.getId(Sco.ID), false, useCurrent);
                    } catch (StatusException.NoData e){
                        transcript = getTranscriptFromSession(ctx, req.getId(Sco.ID), true, useCurrent);
                    }
                    transcriptId = transcript.getId(Transcript.ID);
                    // Upgrade PrincipalID on transcript
                    if (canUpgradePrincipalID && transcript.isNull(Transcript.PRINCIPAL_ID) && ctx.isLoggedIn()){
                        Row newTranscript = useCurrent? new CurrentTranscript(transcript.getId(Transcript.ID)) : new Transcript(transcript.getId(Transcript.ID));
                        ctx.update(newTranscript.set(Transcript.PRINCIPAL_ID, ctx.getUser()));
                    }
                }
            }

            // Setup the transcript interaction
            Row transcriptInteraction = useCurrent? new CurrentTranscriptInteraction() : new TranscriptInteraction();
            // The detail row's id column carries the transcript id, and the interaction id is set
            // below.
            transcriptInteraction.set(TranscriptInteraction.ID, transcriptId);

            // The interaction is fetched by the row's interaction id. Its required flag, asset,
            // source and input type decide how the row is stored.
            Row assetInteraction = ctx.fetch(new AssetInteraction(row));

            // Make sure required interactions have a non-null response
            if (assetInteraction.getBoolean(AssetInteraction.IS_REQUIRED) && (row.isNull(TranscriptInteraction.RESPONSE) || row.getString(TranscriptInteraction.RESPONSE).length() == 0)) {
                validationErrors.add(new StatusException.Invalid.Range(row.realName(TranscriptInteraction.RESPONSE), 
                                        0, 1, 254));
            }
            else
            {
                // Make sure the user can access the sco
                ScoDAL.getScoAsset(ctx, req.getId(Sco.ID), assetInteraction.getId(AssetInteraction.ASSET_ID));

                // Define the interaction ID
                if (!AssetInteraction.DATA_TYPE_QUIZ.equals(assetInteraction.getString(AssetInteraction.INPUT_DATA_TYPE)) && 
                    !assetInteraction.isNull(AssetInteraction.SOURCE_INTERACTION_ID)) {
                        transcriptInteraction.set(TranscriptInteraction.INTERACTION_ID, assetInteraction.getId(AssetInteraction.SOURCE_INTERACTION_ID));
                }
                else {
                    transcriptInteraction.set(TranscriptInteraction.INTERACTION_ID,
                                              row.getId(TranscriptInteraction.INTERACTION_ID));
                }

                // Fix the score if necessary
                if (!row.contains(TranscriptInteraction.SCORE) || (row.getString(TranscriptInteraction.SCORE) == null) || (row.getString(TranscriptInteraction.SCORE).length() == 0)) {
                    row.set(TranscriptInteraction.SCORE, 0L);
                }
                transcriptInteraction.set(TranscriptInteraction.SCORE, row.getLong(TranscriptInteraction.SCORE));

                // Set the response
                transcriptInteraction.set(TranscriptInteraction.RESPONSE, row.getString(TranscriptInteraction.RESPONSE));

                ctx.update(transcriptInteraction);
                // A quiz answer's detail is read back so its created and modified times can be set
                // from the row's date-created and date-modified, which update-quiz-results fills
                // with answer and time-spent dates.
                if (AssetInteraction.DATA_TYPE_QUIZ.equals(assetInteraction.getString(AssetInteraction.INPUT_DATA_TYPE))) {
                    Row quizTranscriptDetail = ctx.fetch(transcriptInteraction);
                    TranscriptDAL.setQuizTranscriptDetailTime(ctx,
                                             quizTranscriptDetail.getId(Transcript.ID),
                                             quizTranscriptDetail.getId(TranscriptInteraction.INTERACTION_ID),
                                             row.getDate("date-created"),
                                             row.getDate("date-modified"));
                }
            }
        }

        // All Range errors gathered above are thrown as one Invalid, after every valid row has
        // been saved.
        if (validationErrors.size() > 0) {
            throw new StatusException.Invalid(validationErrors);
        }
    }

    public static Transcript getTranscriptFromSession(Context ctx, Id sco, boolean scoReview, boolean useCurrent) throws Exception
    {
        return ScoDAL.getTranscriptFromSession(ctx, sco, scoReview, useCurrent);
    }

    public static Row getTranscriptByTicket(Context ctx, String ticket) throws Exception
    {
        return ScoDAL.getTranscriptByTicket(ctx, ticket);
    }

    public static Row getTranscriptByTicketAndScoId(Context ctx, String ticket, Id scoId) throws Exception
    {
        // Falls back to a lookup by ticket alone when no transcript matches
        // both the ticket and the sco.
        try {
            return ScoDAL.getTranscriptByTicketAndScoId(ctx, ticket, scoId);
        } catch (StatusException.NoData e) {
            // activity player tickets (starting with "l-*") get no fallback
            if (ticket.startsWith("l-*"))
                throw e;

            Row row = ScoDAL.getTranscriptByTicket(ctx, ticket);
            return row;
        }
    }

    public static Row getAssetInteraction(Context ctx, Id assetId, String name, String type) throws Exception
    {
        return ScoDAL.getAssetInteraction(ctx, assetId, name, type);
    }

    public static long getMaxDisplaySequence(Context ctx, Id assetId) throws Exception
    {
        return ScoDAL.getMaxAssetDisplaySequence(ctx, assetId);
    }

    public static void copyResumeInfo(Context ctx, String ticket, Id scoId) throws Exception
    {
        ScoDAL.copyResumeInfo(ctx, ticket, scoId);
    }

    public static void invalidateConflictingTrans(Context ctx, Row tr) throws Exception
    {
        // Only training scos have their conflicting transcripts invalidated. For any other sco,
        // this does nothing.
        if (ScoLicenseTypeManager.isTraining(ctx, ctx.fetch(new Sco(tr.getId(Transcript.SCO_ID))))) {
            ScoDAL.invalidateConflictingTrans(ctx, tr);
        }
    }

    /**
     * Action save-pod-interaction: stores a meeting pod's activity (poll timing, Q&A, web links,
     * shared files, breakouts) as JSON in a pod-interaction row tied to the room's latest asset.
     * Errors after the two parameter checks are logged, not returned.
     */
    private static class SavePodInteractionData extends ActionHandler {

        @Override
        public long getAccess() {
            return 5L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "save-pod-interaction";
        }

        @Override
        public int getUpdate() {
            return 0;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // sco-id and podType are the only parameters checked here. Each pod type reads its own
            // parameters.
            if (!req.contains(Sco.ID))
                throw new StatusException.Invalid.Missing(Sco.ID, 0);

            if (!req.contains("podType"))
                throw new StatusException.Invalid.Missing("podType", 0);

            try{
                Id scoId = req.getId(Sco.ID);
                String podType = req.getString("podType");
                Id roomSco = scoId;
                // For an event, the latest asset is taken from the event's source room, while
                // scoId stays the event's id.
                if(EventDAL.isEvent(ctx, scoId)) {
                    Row event = ctx.fetch(new Sco(req));
                    roomSco = event.getId(Sco.SOURCE_ID);
                }
                Id activeAssetId = ConnectApplicationServerDAL.getLatestScoAssetId(ctx, roomSco);
                // An unknown pod type is only logged, at info level.
                switch (podType) {
                    case "poll":
                        savePollActiveTime(ctx, req, scoId, podType, activeAssetId);
                        break;
                    case "qna":
                        saveQnAData(ctx, req, scoId, podType);
                        break;
                    case "weblinks":
                        // templateData means a whole list from a template, and GuestUserClick
                        // means one guest's click. Anything else is a single add or launch change.
                        if (req.contains("templateData")) {
                            saveWeblinksFromTemplate(ctx, req, scoId, podType, activeAssetId);
                        }
                        else if(req.contains("GuestUserClick")){
                            saveGuestWeblinkClick(ctx, req, scoId, activeAssetId);
                        }
                        else { 
                            saveWeblinkData(ctx, req, scoId, podType, activeAssetId);
                        }
                        break;
                    case "fileShare":
                        if (req.contains("templateData")) { 
                            saveFilesFromTemplate(ctx, req, scoId, podType, activeAssetId);
                        }else {
                            saveFileshareData(ctx, req, scoId, podType, activeAssetId);
                        }
                        break;
                    case "attendee":
                        saveBreakoutData(ctx, req, scoId, podType, activeAssetId);
                        break;
                    default:
                        logger.info("invalid pod type");
                }        
            }catch(Exception ex){
                logger.error("Error saving pod interaction detail for sco : " + req.getString(Sco.ID) + " " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        
        /**
         * Stores the session's breakouts. breakouts lists the ids, and each id is also a parameter
         * holding that room's JSON with its name, users and guest tickets. The record is keyed by
         * podId for events and by the active asset id otherwise.
         */
        private static void saveBreakoutData(Context ctx, ActionRequest req, Id scoId, String podType, Id activeAsset) {
            try {
                if (req.contains("breakouts")) {
                    Map<String, String> sessionUsers = EngagementDashboardManager.getSessionUserDetail(ctx, scoId, activeAsset);
                    JSONObject breakoutsJson = new JSONObject();
                    String[] breakoutIds = req.getString("breakouts").split(",");
                    for (String breakoutId : breakoutIds) {
                        JSONObject breakoutJson = new JSONObject();
                        JSONObject val = new JSONObject(req.getString(breakoutId));
                        //map guest tickets to session ids
                        JSONArray guestTickets = val.getJSONArray("guests");
                        JSONArray guestSessionIds = new JSONArray();
                        // Guest tickets are swapped for session ids through the session's user
                        // map. Tickets not in the map are dropped, so guests ["t1","t9"] with only
                        // t1 known keep one entry.
                        for (int i = 0; i < guestTickets.length(); i++) {
                            String ticket = guestTickets.getString(i);
                            if (sessionUsers.containsKey(ticket)) {
                                guestSessionIds.put(Long.parseLong(sessionUsers.get(ticket)));
                            }
                        }      
                        breakoutJson.put("name", val.getString("name"));
                        breakoutJson.put("users", val.getJSONArray("users"));
                        breakoutJson.put("guests", guestSessionIds);
                        breakoutsJson.put(breakoutId, breakoutJson);
                    }
                    JSONObject breakoutDetailsJson = new JSONObject();
                    breakoutDetailsJson.put("count", req.getLong("count"));
                    breakoutDetailsJson.put("durationMs", req.getLong("durationMs"));
                    breakoutDetailsJson.put("breakouts", breakoutsJson);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("featureValue", breakoutDetailsJson);
                    jsonObject.put("featureName", "breakouts");
                    jsonObject.put("podType", podType);

                    PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                    podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                    podInteractionDetail.set(PodInteractionDetail.DATA, jsonObject.toString());
                    podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);
                  
                    if (req.contains("isEvent") && req.getBoolean("isEvent")) {
                        podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
                    } else {
                        podInteractionDetail.set(PodInteractionDetail.ID, activeAsset);
                    }
                    ctx.update(podInteractionDetail);
                }
            } catch(Exception ex) {
                logger.error("Error saving breakout data : " + ex.getMessage());
            }
        }

        /**
         * Inserts one row keyed by the poll's interaction id, holding the feature name and value
         * from the request. Errors are only logged.
         */
        private static void savePollActiveTime(Context ctx, ActionRequest req, Id scoId, String podType, Id activeAsset){
            try{
                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, req.getId(AssetInteraction.ID));
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("podType", podType);
                jsonObject.put("featureName", req.getString("featureName"));
                jsonObject.put("featureValue", req.getString("featureValue"));
                
                podInteractionDetail.set(PodInteractionDetail.DATA, jsonObject.toString());
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);

                ctx.insert(podInteractionDetail);
            }catch(Exception ex){
                logger.error("Error saving poll active time for sco : " + ex.getMessage());
            }
        }

        /**
         * Adds the answer's id, user, privacy flag and text to the question's existing record.
         * When the question has no record yet (NoData), as on the call from
         * asset-user-question-update, a record holding only the pod type is inserted.
         */
        private static void saveQnAData(Context ctx, ActionRequest req, Id scoId, String podType) throws Exception {
            // updating answer time 
            JSONObject qnaDetailJson = null;
            try{
                Id questionId = req.getId(AssetUserQuestions.ID);
                ReportingDAL.getQnAInteractionData(ctx, scoId, questionId);
        
                JSONObject qnaResponseJson = new JSONObject();
                qnaResponseJson.put("responseId", req.getString("responseId"));
                qnaResponseJson.put("userId", req.getString("userId"));
                qnaResponseJson.put("isPrivate", req.getString("isPrivate"));
                qnaResponseJson.put("answer", req.getString(AssetUserQuestionResponse.DESCRIPTION));

                ReportingDAL.updateQnAPodInteraction(ctx, questionId, qnaResponseJson, req.getId(Asset.ID), scoId);
            } catch (StatusException.NoData nde) {
                qnaDetailJson = new JSONObject();
                qnaDetailJson.put("podType", podType);
                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, req.getId(AssetUserQuestions.ID));
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, req.getId(Asset.ID));
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                podInteractionDetail.set(PodInteractionDetail.DATA, qnaDetailJson.toString());

                ctx.insert(podInteractionDetail);
            } catch(Exception ex) {
                logger.error("Error saving question answer time" + ex.getMessage());
            }
        }

        /**
         * The current moment in a pattern with milliseconds and a numeric zone offset. ctx is not
         * used.
         */
        private static String getTime(Context ctx) throws Exception {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSSZ");
            GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(calendar.getTime());
        }

        /**
         * Keeps one JSON list of URLs per pod. subtype add appends an entry with name, launch flag
         * and time. launchForAll updates the flag and time of the entry whose stored url equals
         * the request's url, or appends one when none does. A pod without a record gets a new
         * record holding just this URL.
         */
        private static void saveWeblinkData(Context ctx, ActionRequest req, Id scoId, String podType, Id activeAsset) throws Exception {
            JSONObject weblinkDataJson = null;
            String url = req.getString("url");
            int colonIndex = url.indexOf(":");
            if (colonIndex == -1) {
                url = "http://" + url;
            }
            try {
                Id podId = req.getId("podId"); 
                Row row = ReportingDAL.getWeblinkInteractionData(ctx, activeAsset, podId);
                
                weblinkDataJson = new JSONObject(row.getString("weblinkdata"));
                if (weblinkDataJson == null) {
                    weblinkDataJson = new JSONObject();
                }

                JSONArray urlArray = weblinkDataJson.getJSONArray("urls");
                if (urlArray == null) {
                    urlArray = new JSONArray();
                }

                String subtype = req.getString("subtype");
                JSONObject urlJson = null;
                if ("add".equals(subtype)) {
                    urlJson = new JSONObject();
                    urlJson.put("url", url);
                    urlJson.put("name", req.getString("name"));
                    urlJson.put("launchForAll", req.getString("launchForAll"));
                    urlJson.put("time", getTime(ctx));
                    urlArray.put(urlJson);
                } else if ("launchForAll".equals(subtype)) {
                    boolean isUrlExist = false;
                    for (int i = 0; i < urlArray.length(); i++) {
                        JSONObject jsonObject = urlArray.getJSONObject(i);
                        String urlStr = req.getString("url");
                        if (jsonObject.getString("url").equals(urlStr)) {
                            isUrlExist = true;
                            urlJson = jsonObject;

                            urlJson.put("launchForAll", req.getBoolean("launchForAll"));
                            urlJson.put("time", getTime(ctx));
                            break;
                        }
                    }

                    if (!isUrlExist) {
                        urlJson = new JSONObject();
                        urlJson.put("url", url);
                        urlJson.put("name", req.getString("name"));
                        urlJson.put("launchForAll", req.getBoolean("launchForAll"));
                        urlJson.put("time", getTime(ctx));
                        urlArray.put(urlJson);
                        logger.info("save-pod-interaction : saveWeblinkData : updating weblink launchforAll url : " + req.getString("url"));
                    }
                }
                weblinkDataJson.put("urls", urlArray);

                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                podInteractionDetail.set(PodInteractionDetail.DATA, weblinkDataJson.toString());
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);
                logger.info("save-pod-interaction : saveWeblinkData : updating weblink url : " + req.getString("url"));
                ctx.update(podInteractionDetail);
            } catch (StatusException.NoData nde) {
                weblinkDataJson = new JSONObject();
                weblinkDataJson.put("podType", podType);

                JSONArray urlArray = new JSONArray();
                JSONObject urlJson = new JSONObject(); 
                urlJson.put("url", url);
                urlJson.put("name", req.getString("name"));
                urlJson.put("launchForAll", req.getBoolean("launchForAll"));
                urlArray.put(urlJson);

                weblinkDataJson.put("urls", urlArray);

                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                podInteractionDetail.set(PodInteractionDetail.DATA, weblinkDataJson.toString());
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);
                logger.info("save-pod-interaction : saveWeblinkData : inserting weblink url : " + req.getString("url"));

                ctx.insert(podInteractionDetail);
            } catch(Exception ex) {
                logger.error("Error saving weblink data : " + ex.getMessage());
            }
        }

        /**
         * Inserts a fresh record from the parallel nameArray and urlArray values. Entries beyond
         * the shorter array are ignored, and every link starts with launchForAll false.
         */
        private static void saveWeblinksFromTemplate(Context ctx, ActionRequest req, Id scoId, String podType, Id activeAsset) throws Exception {

            String [] weblinkNameArray = req.getMap().get("nameArray");
            String [] weblinkUrlArray = req.getMap().get("urlArray");
            JSONObject weblinkDataJson = new JSONObject();
            weblinkDataJson.put("podType", podType);

            JSONArray urlArray = new JSONArray();
            for (int i = 0; i < weblinkUrlArray.length && i < weblinkNameArray.length; i++) {
                JSONObject urlJson = new JSONObject();
                String url = weblinkUrlArray[i];
                int colonIndex = url.indexOf(":");
                if (colonIndex == -1) {
                    url = "http://" + url;
                }
                urlJson.put("url", url);
                urlJson.put("name", weblinkNameArray[i]);
                urlJson.put("launchForAll", false);

                urlArray.put(urlJson);

            }
            weblinkDataJson.put("urls", urlArray);

            PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
            podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
            podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
            podInteractionDetail.set(PodInteractionDetail.DATA, weblinkDataJson.toString());
            podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);

            ctx.insert(podInteractionDetail);       
        }

        /**
         * Appends a guest's click (session, url, time) to the pod record's guest list, or inserts
         * a record holding just this click when the pod has none. The record is keyed by the
         * request's pod-interaction id.
         */
        private static void saveGuestWeblinkClick(Context ctx, ActionRequest req, Id scoId, Id activeAsset) throws Exception {
            Id podId = req.getId(PodInteractionDetail.ID);
            JSONObject weblinkDataJson = new JSONObject();
            weblinkDataJson.put("sessionId", req.getString("sessionId"));
            weblinkDataJson.put(WebLink.WEBLINK_URL, req.getString(WebLink.WEBLINK_URL));
            weblinkDataJson.put("timeStamp", getTime(ctx));

            try {
                ReportingDAL.getWeblinkInteractionData(ctx, activeAsset, podId);
                ReportingDAL.updateWeblinkPodGuestUserInteraction(ctx, weblinkDataJson, activeAsset, podId);
            } catch (StatusException.NoData nd) {
                JSONObject rowJson = new JSONObject();
                rowJson.put("podType", "weblinks");
                JSONArray urlArray = new JSONArray();
                urlArray.put(weblinkDataJson);
                rowJson.put("guestWeblinks", urlArray);

                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, podId);
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                podInteractionDetail.set(PodInteractionDetail.DATA, rowJson.toString());
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);
                ctx.insert(podInteractionDetail);
            }
        }

        /**
         * Records a shared file. subtype add appends a named entry with the time. Any other
         * subtype renames the entry whose name equals oldName and stamps it again; if several
         * match, the last one is used. A pod without a record gets one with this file, plus
         * principal-id as the file's first user when it is given.
         */
        private static void saveFileshareData(Context ctx, ActionRequest req, Id scoId, String podType, Id activeAsset) throws Exception {
            JSONObject fileShareDataJson = null;
            try {
                String subtype = req.getString("subtype");
                Id podId = req.getId("podId"); 
                Row row = ReportingDAL.getFileShareInteractionData(ctx, activeAsset, podId);
                fileShareDataJson = new JSONObject(row.getString("filesharedata"));
                
                JSONArray fileArray = fileShareDataJson.getJSONArray("files");
                if (fileArray == null) {
                    fileArray = new JSONArray();
                }
                JSONObject fileJson = null;
                if ("add".equals(subtype)) {
                    fileJson = new JSONObject();
                    fileJson.put("name", req.getString("name"));
                    fileJson.put("time", getTime(ctx));
                } else {
                    for (int i = 0; i < fileArray.length(); i++) {
                        JSONObject jsonObject = fileArray.getJSONObject(i);
                        if (jsonObject.getString("name").equals(req.getString("oldName"))) {
                            fileJson = jsonObject;
                        }
                    }
                    fileJson.put("name", req.getString("name"));
                    fileJson.put("time", getTime(ctx));
                }

                // A new entry is appended to the array. A found entry was changed in place above.
                if ("add".equals(subtype)) {
                    fileArray.put(fileJson);
                }
                fileShareDataJson.put("files", fileArray);

                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                podInteractionDetail.set(PodInteractionDetail.DATA, fileShareDataJson.toString());
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);

                ctx.update(podInteractionDetail);
            } catch (StatusException.NoData nde) {
                fileShareDataJson = new JSONObject();
                fileShareDataJson.put("podType", podType);

                JSONArray fileJsonArray = new JSONArray();
                JSONObject fileJson = new JSONObject();
                fileJson.put("name", req.getString("name"));
                fileJson.put("time", getTime(ctx));
                fileJsonArray.put(fileJson);
                
                if (req.contains("principal-id")) {

                    JSONArray userJsonArray = new JSONArray();
                    JSONObject userJson = new JSONObject();
                    userJson.put("userId", req.getString("principal-id"));
                    userJson.put("time", getTime(ctx));
                    userJsonArray.put(userJson);
                    fileJson.put("users", userJsonArray);
                }

                fileShareDataJson.put("files", fileJsonArray);
                        
                PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
                podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
                podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
                podInteractionDetail.set(PodInteractionDetail.DATA, fileShareDataJson.toString());
                podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);

                ctx.insert(podInteractionDetail);
            } catch (Exception ex) {
                logger.error("Error saving fileShare data " + ex.getMessage());
            }
         }

        /**
         * Inserts a fresh record listing each file of fileArray with the current time.
         */
        private static void saveFilesFromTemplate(Context ctx, ActionRequest req, Id scoId, String podType, Id activeAsset) throws Exception {
            String [] fileArray = req.getMap().get("fileArray");
            JSONObject fileShareDataJson = new JSONObject();
            fileShareDataJson.put("podType", podType);

            JSONArray fileJsonArray = new JSONArray();
            for (int i = 0; i < fileArray.length; i++) {
                String fileName = fileArray[i];
                JSONObject fileJson = new JSONObject();
                fileJson.put("name", fileName);
                fileJson.put("time", getTime(ctx));
                fileJsonArray.put(fileJson);
            }

            fileShareDataJson.put("files", fileJsonArray);
                        
            PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
            podInteractionDetail.set(PodInteractionDetail.ID, req.getId("podId"));
            podInteractionDetail.set(PodInteractionDetail.SCO_ID, scoId);
            podInteractionDetail.set(PodInteractionDetail.DATA, fileShareDataJson.toString());
            podInteractionDetail.set(PodInteractionDetail.ASSET_ID, activeAsset);

            ctx.insert(podInteractionDetail);
        }
    }

    // update meeting with the actual broadcast time
    private static class SaveMeetingBroadcastTime extends ActionHandler {
        /**
         * Action save-meeting-broadcast-time: writes a broadcast time into an ACL field through
         * acl-field-update.
         */
        public String getName() { return "save-meeting-broadcast-time"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return null; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            
            // All four parameters must be present. If any is missing, the handler only logs and
            // returns, so the caller gets no error.
            if (!req.contains("is-event") || !req.contains(AclField.ID) || !req.contains(AclField.FIELD_ID) || !req.contains(AclField.VALUE)) {
                logger.error("SaveMeetingBroadcastTime: Mandatory field(s) missing.");
                return;
            }

            try { // store the broadcast time as a UTC (Z) timestamp in the ACL field
                req.getBoolean("is-event");
                String aclId = req.getString(AclField.ID);
                String fieldId = req.getString(AclField.FIELD_ID);
                String value = null;

                // The value is epoch milliseconds, turned into ISO-8601 text in UTC with a Z
                // suffix. acl-field-update's own response is discarded, and failures are only
                // logged.
                Instant epoch = Instant.ofEpochMilli(req.getLong(AclField.VALUE));
                value = ZonedDateTime.ofInstant(epoch, ZoneId.of("Z")).toString();
                
                ActionRequest fieldUpdateReq = new ActionRequest(new HashMap(), ctx);
    
                fieldUpdateReq.set(AclField.ID, aclId);
                fieldUpdateReq.set(AclField.FIELD_ID, fieldId);
                fieldUpdateReq.set(AclField.VALUE, value);

                ctx.dispatch("acl-field-update", fieldUpdateReq, new ActionResponse());
            } catch (Exception ex) {
                logger.error("SaveMeetingBroadcastTime: Error saving meeting time." );
            }
        }
    }
    /**
     * Action save-layout-change: appends one from/to layout change to the JSON list kept for the
     * sco and the room's latest asset, and creates the list on the first change.
     */
    private static class SaveLayoutChange extends ActionHandler 
    {
        private static final String FROM_LAYOUT = "fromLayout";
        private static final String TO_LAYOUT = "toLayout";
        private static final String MODIFIED_AT = "modifiedAt";

        @Override
        public long getAccess() {
            return 5L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "save-layout-change";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            if (!req.contains(Sco.ID))
                throw new StatusException.Invalid.Missing(Sco.ID, 0);
    
            if (!req.contains(FROM_LAYOUT))
                throw new StatusException.Invalid.Missing(FROM_LAYOUT, 0);
    
            if (!req.contains(TO_LAYOUT))
                throw new StatusException.Invalid.Missing(TO_LAYOUT, 0);
    
            if (!req.contains(MODIFIED_AT))
                throw new StatusException.Invalid.Missing(MODIFIED_AT, 0);
    
    
            String fromLayout = req.getString(FROM_LAYOUT);
            String toLayout = req.getString(TO_LAYOUT);
    
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSSZ");
            GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // The stored time is the server's current moment, in the same pattern
            // save-pod-interaction uses.
            String modifiedAt = dateFormat.format(calendar.getTime());
    
            JSONArray jsonArray = null;
            Id scoId = req.getId(Sco.ID);
            Id roomSco = scoId;
            // As in save-pod-interaction, an event takes its latest asset from the source room,
            // while the row stays keyed by the event's sco id.
            if(EventDAL.isEvent(ctx, scoId)) {
                Row event = ctx.fetch(new Sco(req));
                roomSco =  event.getId(Sco.SOURCE_ID);
            } 

            Id activeAssetId = ConnectApplicationServerDAL.getLatestScoAssetId(ctx, roomSco);
            try {
                Row layoutChangesRow = ReportingDAL.getSessionLayoutChanges(ctx, scoId, activeAssetId);
                String layoutChanges = layoutChangesRow.getString("layoutchanges");
                // An empty stored list starts a new array. NoData means there is no row yet, so
                // one is inserted rather than updated.
                if (StringUtils.isEmpty(layoutChanges)) {
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = new JSONArray(layoutChanges);
                }
    
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(FROM_LAYOUT, fromLayout);
                jsonObject.put(TO_LAYOUT, toLayout);
                jsonObject.put(MODIFIED_AT, modifiedAt);
    
                jsonArray.put(jsonObject);
                LayoutInteraction layoutInteraction = new LayoutInteraction(scoId);
                layoutInteraction.set(LayoutInteraction.LAYOUT_INTERACTION_DATA, jsonArray.toString());
                layoutInteraction.set(PodInteractionDetail.ASSET_ID, activeAssetId);
                ctx.update(layoutInteraction);
            } catch (StatusException.NoData nde){
                jsonArray = new JSONArray();
    
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(FROM_LAYOUT, fromLayout);
                jsonObject.put(TO_LAYOUT, toLayout);
                jsonObject.put(MODIFIED_AT, modifiedAt);
    
                jsonArray.put(jsonObject);
                LayoutInteraction layoutInteraction = new LayoutInteraction(scoId);
    
                layoutInteraction.set(LayoutInteraction.LAYOUT_INTERACTION_DATA, jsonArray.toString());
                layoutInteraction.set(PodInteractionDetail.ASSET_ID, activeAssetId);
                ctx.insert(layoutInteraction);
            } catch(Exception ex){
                logger.error("Error saving Layout change for sco : " + req.getString(Sco.ID));
            }
        }
    }

    /**
     * Action event-ondemand-report: reports an event's status, dates and on-demand registration
     * count. Unless the event is cancelled, it also lists the viewers of its longest recording,
     * with name, email, registration date and registration answers.
     */
    private static  class EventOnDemandReport extends ActionHandler 
    {

        /* data base columns  company name, title, Industry */
        private final static String DB_COMPANY_NAME = "company name";
        private final static String DB_TITLE = "title";
        private final static String DB_INDUSTRY = "Industry";

        /* os interface columns for Marketo company, title, industry*/
        private static final String COMPANY_NAME = "company";
        private static final String TITLE = "title";
        private static final String INDUSTRY = "industry";

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "event-ondemand-report";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id eventId = req.getId(Sco.ID);
            ctx.checkPermissions(1024L, eventId);
            Row eventSco = ctx.fetch(new Sco(req));
            
            Row eventDetails = ctx.fetch(new EventDetail().set(EventDetail.EVENT_ID, eventSco.getId(Sco.ID)));
            /* common details section */
            Row eventDetailsResponse = Row.emptyOrderRow().set("eventStatus", eventDetails.getString(EventDetail.EVENT_STATUS)).set("dateBegin", eventSco.getString(Sco.DATE_BEGIN)).set("dateEnd", eventSco.getString(Sco.DATE_END));


            Rows regUsers = ScoManager.getPrincipalbyScoGroup(ctx, eventId, ScoManager.ScoPrincipalGroup.REGISTERED_PARTICIPANT, null, DBRows.ResultType.LIST);
            Row onDemandRegistrations = ReportingDAL.getOnDemandRegistrations(ctx, req, eventSco);
            eventDetailsResponse.set("onDemandRegistrations", onDemandRegistrations.getString("count"));
            resp.add("eventDetails", eventDetailsResponse);

            /* return if event is cancelled, no ondemand details needed */
            if (EventDetail.EVENT_STATUS_CANCELLED.equals(eventDetails.getString(EventDetail.EVENT_STATUS))) {
                return;
            }
            Row meetingInfo = ctx.fetch(new Sco(eventSco.getId(Sco.SOURCE_ID)));

            // The event's begin and end become UTC instants used to filter the source meeting's
            // recordings. The filter selects recordings that begin before the event ends and end
            // after it starts, so any recording overlapping the event qualifies.
            String startTime = ZonedDateTime.parse(eventSco.getString("date-begin")).toInstant().toString();
            String endTime = ZonedDateTime.parse(eventSco.getString("date-end")).toInstant().toString();

            // get recordings rows
            ActionResponse aResp = new ActionResponse();
            ctx.dispatch("sco-contents", new ActionRequest(Row.emptyRow().set(Sco.ID, meetingInfo.getId(Sco.ID)).set("filter-lt-date-begin", endTime).set("filter-gt-date-end", startTime).set("disabled",true), ctx), aResp);
            List<Row> recordings = ((Rows) aResp.getResponse("scos")).toList();
            if (recordings.isEmpty()) {
                return;
            }

            //sort recordings by duration, select longest recording
            Collections.sort(recordings, Comparator.comparing(row -> {
                try {
                    return row.getLong("duration");
                } catch (Exception e) {
                    return 0L;
                }
            }));
            Id recordingScoId = recordings.get(recordings.size()-1).getId(Sco.ID);
            eventDetailsResponse.set("recording", recordingScoId);
            String disabled = recordings.get(recordings.size()-1).getString(Sco.DISABLED);
            if(!TextUtil.isBlankOrNull(disabled)){
                eventDetailsResponse.set("disabled", disabled);
                eventDetailsResponse.set("isDeleted", true);
            }

            /* ids of registered users, then map of ids vs names */
            List<String> userIdList = regUsers.toList().stream().map(row -> {
                try {
                    return row.isNull("principal-id") ? null : row.getString("principal-id");
                } catch (Exception e) {
                    logger.error("error in getting principal-id", e);
                    return null;
                }
            }).filter(row -> row != null).distinct().collect(Collectors.toList());
            Rows namesRows = EventDAL.getUsersFirstLastNames(ctx,String.join(",",userIdList) );
            Map<String, Pair<String, String>> namesMap = new HashMap<>();
            namesRows.toList().forEach(row -> {
                try {
                    namesMap.put(row.getString("principal-id"), new Pair<>(row.getString("first-name"), row.getString("last-name")));
                } catch (Exception e) {
                    logger.error("error in name details ", e);
                }
            });
            /* Get registration dates for event users */
            Rows eventRegistrationResult = ReportingDAL.getRegistrationDateReport(ctx, req, eventSco);
            Iterator<Row> iter =  eventRegistrationResult.iterator();
            Map<String, String> registrationDateMap = new HashMap<>();
            while (iter.hasNext()) {
                Row eventRegistrationTranscript = iter.next();
                String userID = eventRegistrationTranscript.getString(Transcript.PRINCIPAL_ID);
                String registartionTime = eventRegistrationTranscript.getString("registration-date");
                // Only users with a name entry keep a registration date.
                if (namesMap.containsKey(userID)) {
                    registrationDateMap.put(userID, registartionTime);
                }
            }
            

            /*map of ids vs email address of registered users */
            Map<String,String> emailMap = ACLDAL.getAclFieldValuesMap(ctx, userIdList, FieldName.AF_MARKETO_EMAIL);

            /* get recordingViewers */
            req.set("sort-date-created","asc"); // ascending order or sort date
            // Views are requested in ascending order of creation date.
            Rows recUserRows =  ReportingDAL.getReportRecordingViews(ctx, req, recordingScoId, null, ctx.getAccount(), null, null);

            /* add company title industry if event is associated with registration and registration table has data for those columns*/
            Map<Long, HashMap<String, String>> userInfo = new HashMap<Long, HashMap<String, String>>();
            // Registration answers whose description matches title, company name or Industry,
            // ignoring case, fill in title, company and industry for that principal. Blank answers
            // are skipped.
            Rows registrationDataList = EventDAL.getRegistrationDataForSco(ctx, eventSco.getId(Sco.ID));
            if(registrationDataList!= null && registrationDataList.rowCount() > 0){
                Iterator<Row> registrationDataIter = registrationDataList.iterator();
                while(registrationDataIter.hasNext()) {
                    Row registrationData = registrationDataIter.next();
                    long principalIdNumber = registrationData.getLong("principal-id");

                    HashMap<String, String> infoMap = userInfo.get(principalIdNumber);
                    if (infoMap == null) {
                        infoMap = new HashMap<String, String>();
                    }
                    
                    // response will be an actual answer from user
                    String description = registrationData.getString("description");
                    String response = registrationData.getString("response");
                    if (!TextUtil.isBlankOrNull(response)) {
                        if (DB_TITLE.equalsIgnoreCase(description)) {
                            infoMap.put(TITLE, registrationData.getString("response"));
                        } else if (DB_COMPANY_NAME.equalsIgnoreCase(description)) {
                            infoMap.put(COMPANY_NAME, registrationData.getString("response"));
                        } else if (DB_INDUSTRY.equalsIgnoreCase(description)) {
                            infoMap.put(INDUSTRY, registrationData.getString("response"));
                        }
                        userInfo.put(principalIdNumber, infoMap);
                    }
                }
            }

            List<Row> users = new ArrayList<>();
            // A viewer is listed only with a principal id, a non-zero time viewed, an email and a
            // name. Other rows are skipped, and a row whose fields fail to read is logged and
            // skipped.
            recUserRows.toList().forEach(row -> {
                try {
                    if (row.isNull("principal-id") || row.isNull("time-viewed") || row.getLong("time-viewed") == 0 || 
                        !emailMap.containsKey(row.getString("principal-id")) || !namesMap.containsKey(row.getString("principal-id")))
                        return;
                    Row copyRow = Row.emptyRow();
                    String pid = row.getString("principal-id");
                    copyRow.set("participantName", row.getString("participant-name"));
                    copyRow.set("principalId", pid);
                    copyRow.set("dateCreated", row.getString("date-created"));
                    copyRow.set("dateEnd", row.getString("date-end"));
                    copyRow.set("timeViewed", row.getString("time-viewed"));
                    copyRow.set("login", emailMap.get(pid));
                    copyRow.set("firstName", namesMap.get(pid).getFirst());
                    copyRow.set("lastName", namesMap.get(pid).getSecond());
                    copyRow.set("registrationDate",registrationDateMap.get(pid));

                    // Company, title and industry default to empty, and the principal's
                    // registration answers overwrite them.
                    copyRow.set(COMPANY_NAME,"");
                    copyRow.set(TITLE, "");
                    copyRow.set(INDUSTRY,"");

                    /*if principle id in registration data , companyname, title and industry will replace blank values */
                    long pidNumber = row.getLong("principal-id");
                    if (userInfo.containsKey(pidNumber)) {
                        HashMap<String, String> userDetailMap = userInfo.get(pidNumber);
                        if(userDetailMap != null ) {
                            Iterator<Map.Entry<String, String>> mapIterator = userDetailMap.entrySet().iterator();
                            while(mapIterator.hasNext()){
                                Map.Entry<String, String> entry = mapIterator.next();
                                copyRow.set(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    users.add(copyRow);
                } catch (Exception e) {
                   logger.error("error in populating user details ",e);
                }
            });
            resp.add("recordingViews", "views", users);
        }
        
    }
    /**
     * Returns the chat messages of an event's sessions, read from the chat assets.
     */
    private static class GetEventChat extends ActionHandler{

        @Override
        public long getAccess() {
            return 5L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "get-event-chat";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String chatScoIds;
            // Chat scos come from the session asset when asset-id is given, or otherwise from the
            // sco's chat pod interactions, whose pod ids serve as chat sco ids.
            if (!req.contains(Sco.ID))
                throw new StatusException.Invalid.Missing(Sco.ID, 0);
            try{
                Id scoId = req.getId(Sco.ID);
                ctx.checkPermissions(1024L, scoId);
                Row scoInfo = ctx.fetch(new Sco(req));
                if (req.contains(Asset.ID)) {
                    Row assetInfo = ctx.fetch(new Asset(req));
                    Rows chatScoRows = ReportingDAL.getSessionChatSco(ctx, scoInfo, assetInfo);
                    chatScoIds = DBUtilityQueries.columnToCsvString(chatScoRows.toList(),"sco-id");
                }
                else{
                    Rows chatScoRows = ReportingDAL.getChatPodInteractions(ctx, scoInfo.getId(Sco.ID), ctx.getAccount());
                    chatScoIds = DBUtilityQueries.columnToCsvString(chatScoRows.toList(),PodInteractionDetail.ID);
                }
                 
                if(!TextUtil.isBlankOrNull(chatScoIds)){
                    Rows chatAssets = ScoDAL.getChatScoAssets(ctx, chatScoIds);
                    Iterator<Row> itr = chatAssets.iterator();
                    Element transcript = new Element("transcript");
                    boolean transcriptDetailAdded = false;
                    while(itr.hasNext()){
                        Row chatRow = itr.next();
                        Long fileCount = chatRow.getLong(Asset.FILE_COUNT);
                        // An asset whose directory is missing is installed on demand through
                        // asset-install, and the directory is checked again before it is read.
                        if(fileCount > 0){
                            File chatFileDir = new File(ConfigProperty.contentPath, chatRow.getString(Asset.PHYSICAL_PATH));
                            if (!chatFileDir.exists()) {
                                logger.error("check source installing outputDir=" + chatFileDir);
                                ActionRequest installReq = new ActionRequest(new HashMap(), ctx);
                                installReq.set("asset-id", chatRow.getId(Asset.ID));
                                ctx.dispatch("asset-install", installReq, new ActionResponse(), true);
                            }
                            if (chatFileDir.exists()){
                                String [] files = chatFileDir.list();
                                // The first name File.list returns is parsed as XML; that method
                                // promises no particular order.
                                if (files.length > 0){
                                    new FileInputStream(chatFileDir+"/"+files[0]);
                                    String filePath = chatFileDir+"/"+files[0];
                                    InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
                                    Document doc = SAXParserFactory.getSAXBuilder().build(reader);
                                    Element root = doc.getRootElement();
                                    Namespace xmlNamespace = root.getNamespace();
                                    
                                    // The meeting id, name and url come from the first parsed file
                                    // only. Each file adds its messages element to the combined
                                    // transcript.
                                    if(!transcriptDetailAdded){
                                        // Elements are detached before being added, because JDOM
                                        // refuses to add content that still has a parent.
                                        Element meetingScoId = root.getChild("meetingScoId", xmlNamespace);
                                        meetingScoId.detach();
                                        transcript.addContent(meetingScoId);
                                        Element meetingName = root.getChild("meetingName", xmlNamespace);
                                        meetingName.detach();
                                        transcript.addContent(meetingName);
                                        Element meetingUrl = root.getChild("meetingUrl", xmlNamespace);
                                        meetingUrl.detach();
                                        transcript.addContent(meetingUrl);
                                        transcriptDetailAdded = true;
                                    }
                                    Element messages = root.getChild("messages", xmlNamespace);
                                    messages.detach();
                                    transcript.addContent(messages);
                                }

                                
                            }
                            
                        }
                    }

                    // The transcript is added only after all chat files are read. A failure logs
                    // and leaves no partial transcript in the response.
                    resp.add(transcript);
                }
            }
            catch(Exception e){
                logger.error("Error while getting chat report " + e.getMessage());
            }
        }
    }
}
