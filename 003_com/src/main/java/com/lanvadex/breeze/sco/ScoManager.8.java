package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.BuilderDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TrainingDAL;
import com.adobe.connect.webrtc.CASActionHandler;
import com.adobe.connect.webrtc.CASEventQueue;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.NamedVCRoom;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

    /** Log4j logger. */
    private static final Logger logger = LogManager.getLogger(ScoManager.class);

    private static class ScoSizes extends ActionHandler {
        public String getName() {
            return "sco-sizes";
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
            Id account = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            boolean isUser = req.contains("is-user") ? req.getBoolean("is-user") : false;
            //Determining if user has aprovriate permissions or not. If the current user id and the request
            // principle id is the same, user will be given permission to perform the porfile operation.
            boolean checkAdminPermissions = !req.contains(Principal.ID) || (ctx.getUser().getDatabaseId() != req.getId(Principal.ID)
                    .getDatabaseId());
            if (checkAdminPermissions) {
                ctx.checkPermissions(4L, account);
                if (ctx.isLimitedAdmin()) {
                    ctx.checkPermissions(1024L, account);
                }
            }
            // sorting sco-user-storage-kb for scos view by default
            if (!req.contains("sort-sco-user-storage-kb")) {
                req.set("sort9-sco-user-storage-kb", "desc");
            }
            resp.add("scos", "sco", ScoDAL.getSizes(ctx, account, new Filter(req), isUser));
        }
    }

    private static class MeetingTemplates extends ActionHandler {
        public String getName() {
            return "meeting-templates";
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

        /**
         * Builds a comma-separated list of template folder ids. Each folder missing for this
         * account or user is skipped, and if none exist the list is empty.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            StringBuilder folders = new StringBuilder();

            try {
                Row sharedTemplates = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TEMPLATES);
                folders.append(sharedTemplates.getString(ScoShortcut.SCO_ID));
            } catch (StatusException.NoData e) {
            }

            try {
                Row myTemplateInfo = ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_MEETING_TEMPLATES);
                if (folders.length() > 0) {
                    folders.append(",");
                }
                folders.append(myTemplateInfo.getString(ScoShortcut.SCO_ID));
            } catch (StatusException.NoData e) {
            }

            if (req.contains("training") && req.getBoolean("training")) {
                try {
                    Row sharedTrainingTemplateInfo = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TRAINING_TEMPLATES);
                    if (folders.length() > 0) {
                        folders.append(",");
                    }
                    folders.append(sharedTrainingTemplateInfo.getString(ScoShortcut.SCO_ID));
                } catch (StatusException.NoData e) {
                }

                try {
                    Row myTrainingTemplateInfo = ScoDAL.getShortcutByType(ctx, ctx.getUser(), Tree.TYPE_MY_TRAINING_TEMPLATES);
                    if (folders.length() > 0) {
                        folders.append(",");
                    }
                    folders.append(myTrainingTemplateInfo.getString(ScoShortcut.SCO_ID));
                } catch (StatusException.NoData e) {
                }
            }
            // filter-start is withheld from this listing and put back afterwards, so the request
            // is left as it came in for later handlers. An empty value is not withheld.
            String filterStart = null;
            String FILTER_START = "filter-start";
            if (req.contains(FILTER_START) && req.getString(FILTER_START).length() > 0) {
                filterStart = req.getString(FILTER_START);
                req.remove(FILTER_START);
            }
            resp.add("scos", "sco", ScoDAL.getContents(ctx, null, folders.toString(), new Filter(req), false));
            if (filterStart != null) {
                req.set(FILTER_START, filterStart);
            }
        }
    }

    private static class MarketoMeetingTemplates extends ActionHandler {
        public String getName() {
            return "marketo-meeting-templates";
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
            StringBuilder folders = new StringBuilder();

            try {

                Row sharedTemplates = ScoDAL.getShortcutByType(ctx, ctx.getAccount(), Tree.TYPE_SHARED_TEMPLATES);
                // Unlike meeting-templates, access to the shared folder is checked here, because
                // this action needs only access level 1.
                ctx.checkPermissions(4L, sharedTemplates.getId(ScoShortcut.SCO_ID));
                folders.append(sharedTemplates.getString(ScoShortcut.SCO_ID));
            } catch (StatusException.NoData e) {
            }

            resp.add("scos", "sco", ScoDAL.getContents(ctx, null, folders.toString(), new Filter(req), false));
        }
    }

    private static class ScoNames extends ActionHandler {
        public String getName() {
            return "sco-names";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Returns one row per requested SCO in request order. Each SCO must pass the read check,
         * and one failure aborts the whole response.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            boolean checkLinks = req.contains("check-links") && req.getBoolean("check-links");

            List<Row> list = new LinkedList<Row>();
            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Sco sco = new Sco(ctx, i.next());
                ctx.checkPermissions(2L, sco);
                if (checkLinks) {
                    list.add(ScoDAL.getScoAndLinkInfo(ctx, sco));
                } else {
                    list.add(ctx.fetch(sco));
                }
            }

            resp.add("sco-names", "sco", Rows.getRows(list));
        }
    }

    private static class ScoMove extends ActionHandler {
        public String getName() {
            return "sco-move";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Moves every SCO in the request rows into FOLDER_ID. Each SCO is checked and moved in
         * turn; an exception on one SCO stops the loop, and the SCOs already moved stay moved.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Sco folder = new Sco(req.getId(Sco.FOLDER_ID));

            ctx.checkPermissions(8L, folder);

            // Checked once for the whole batch, before any row is touched, so a forbidden folder
            // move changes nothing.
            if (ScoDAL.isFolderInsideCurriculum(ctx, req.getRows())) {
                throw new StatusException.ScoMove.FolderMoveNotAllowed();
            }

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Sco sco = new Sco(i.next());
                Row scoRow = ctx.fetch(new Sco(sco.getId(Sco.ID)));

                // Archives can only move once recording has ended and no build action is left for
                // them. A moved archive always loses its public ACL entry.
                if (Sco.ICON_ARCHIVE.equals(scoRow.getString(Sco.ICON)) || Sco.ICON_MP4_ARCHIVE.equals(scoRow.getString(Sco.ICON))) {
                    if (scoRow.isNull(Sco.DATE_END) && !Sco.TYPE_LINK.equals(scoRow.getString(Sco.TYPE))) { //if recording is in progress, moving to another folder is denied
                        //if TYPE_LINK is recording, we are not checking for date-end.
                        logger.warn("Deny moving of recording content...Recording is in progress: Sco " + sco.getId(Sco.ID).toString());
                        throw new StatusException.Invalid.RecIsInProgress(Sco.ID, 0);
                    } else { //if recording is finished, but download of recording file is scheduled/in progress then moving is denied

                        // The final argument 1 is passed through to BuilderDAL; any row returned
                        // means a download is still scheduled or running.
                        Rows actions = BuilderDAL.getBuildActionList(ctx, scoRow.getId(Sco.ID), new Filter(req), 1);

                        if (actions != null && actions.rowCount() > 0) { //download of recording wasn't finished
                            logger.warn("Deny moving of recording content...Recording file is not downloaded or download of file is scheduled : Sco "
                                    + sco.getId(Sco.ID));
                            throw new StatusException.Invalid.RecDwnldInProgress(Sco.ID, 0);
                        }

                        //remove public access
                        AclEntry entry = new AclEntry();
                        entry.set(AclEntry.ID, sco.getId(Sco.ID));
                        entry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
                        entry.set(AclEntry.PERMISSION, "remove");
                        ctx.delete(entry);
                    }
                }

                if (Sco.ICON_COURSE.equals(scoRow.getString(Sco.ICON))) {
                    if (Sco.TYPE_CONTENT.equals(scoRow.getString(Sco.TYPE))) {
                        Rows currResourceFolders = TrainingDAL.getResourceFolderByCourse(ctx, sco.getId(Sco.ID));
                        boolean isCourseInLearningPathofCurrAssociatedWithDestFolder = false;
                        Row destinationFolder = TrainingDAL.getCurriculumAssoc(ctx, folder.getId(Sco.ID));
                        if (destinationFolder != null) {
                            Iterator<Row> iter = currResourceFolders.iterator();
                            while (iter.hasNext()) {
                                Row currResourceFolder = iter.next();

                                if (folder.getString(Sco.ID).equals(currResourceFolder.getString(Sco.ID))) {
                                    isCourseInLearningPathofCurrAssociatedWithDestFolder = true;
                                }
                            }
                            if (!isCourseInLearningPathofCurrAssociatedWithDestFolder) {
                                throw new StatusException.Invalid.MovingCourseToCurrNotAllowed(Sco.ID, 4);
                            }

                        }
                    } else {
                        // Any failure while looking up curricula, including the lookup itself, is
                        // reported as MovingLinkedCourseNotAllowed, so the move is denied rather
                        // than left half checked.
                        try {
                            Row destinationSco = TrainingDAL.fetchCurriculumBySco(ctx, folder.getId(Sco.ID));
                            Row itemSco = TrainingDAL.fetchCurriculumBySco(ctx, scoRow.getId(Sco.ID));
                            if (destinationSco != null && itemSco != null
                                    && itemSco.getId(Sco.ID).getDatabaseId() != destinationSco.getId(Sco.ID).getDatabaseId()) {
                                throw new StatusException.Invalid.MovingLinkedCourseNotAllowed(Sco.ID, 4);
                            }
                        } catch (Exception ex) {
                            throw new StatusException.Invalid.MovingLinkedCourseNotAllowed(Sco.ID, 4);
                        }
                    }
                }
                // The named VC bookkeeping runs only for virtual classrooms that actually change
                // folder; a move into the same folder skips it.
                if (ScoLicenseTypeManager.isVirtualClassroom(scoRow, null)
                        && scoRow.getId(Sco.FOLDER_ID).getDatabaseId() != folder.getId(Sco.ID).getDatabaseId()) {

                    //I am VC - my-vc and (non-nvc or destination folder owned by another member)
                    //-> remove namedVC row for the current VC from the namedvc dal table.

                    //I am NOT VC - non-nvc or destination folder owned by another member
                    //-> remove namedVC row for the current VC from the namedvc dal table. We do the same thing, in both cases.

                    //I am living VC - nvc and destination folder not owned by a member
                    //->create new record in namedVc dal table for the current VC, with owner principal id.

                    //Any other case: do nothing here.

                    Id roomOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, scoRow.getId(Sco.ID), scoRow.getId(Sco.ACCOUNT_ID));
                    boolean isNVC = false;
                    boolean isMyVC = false;
                    if (roomOwnerId != null) {
                        isMyVC = true;
                        isNVC = PrincipalManager.isPrincipalMemberOfGroupType(ctx, roomOwnerId, scoRow.getId(Sco.ACCOUNT_ID),
                                Principal.TYPE_NAMED_VC_ADMINS);
                    }
                    Id folderPrincipalOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, folder.getId(Sco.ID), scoRow.getId(Sco.ACCOUNT_ID));
                    // Not a member-owned room: if the target folder belongs to a member, any named
                    // VC row is dropped. Delete errors are ignored.
                    if (!isMyVC) {
                        try {
                            if (folderPrincipalOwnerId != null) {
                                NamedVCRoom room = new NamedVCRoom();
                                room.set(NamedVCRoom.ID, scoRow.getId(Sco.ID));
                                ctx.delete(room);
                            }
                        } catch (Exception e) {
                            // errors while removing the named VC row are ignored and the move continues.
                        }
                    } else if (isNVC && folderPrincipalOwnerId == null) {
                        Row licenseSco = ScoDAL.getNamedVCLicenseSco(ctx, scoRow.getId(Sco.ACCOUNT_ID));
                        NamedVCRoom room = new NamedVCRoom();
                        room.set(NamedVCRoom.ID, scoRow.getId(Sco.ID));
                        room.set(NamedVCRoom.PRINCIPAL_ID, roomOwnerId);
                        room.set(NamedVCRoom.LICENSE_ID, licenseSco.getId(Sco.ID));
                        ctx.update(room);
                    }

                }

                // Remove permission on the item is checked only after the archive and VC side
                // effects above, so a denial here can leave those changes in place.
                ctx.checkPermissions(128L, sco);
                // Rejects moving a folder into its own subtree, which would create a cycle in the
                // ACL tree.
                if (AclManager.isChildAcl(ctx, sco.getId(Sco.ID), folder.getId(Sco.ID))) {
                    throw new StatusException.Invalid.IllegalParent(Sco.ID, 4);
                }

                sco.set(Sco.FOLDER_ID, req.getId(Sco.FOLDER_ID));
                ctx.update(sco);

                // The ACL parent must follow FOLDER_ID, or permissions would still be inherited
                // from the old folder.
                Acl acl = new Acl(sco.getId(Sco.ID));
                acl.set(Acl.PARENT_ID, sco.getId(Sco.FOLDER_ID));
                ctx.update(acl);

                // Moving a seminar disables its future sessions and events; past ones are kept.
                if (ScoLicenseTypeManager.isSeminar(ctx, scoRow.getId(Sco.ID)) && scoRow.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)
                        && ScoLicenseTypeManager.isIconSeminarType(scoRow.getString(Sco.ICON))) {

                    int cnt = ScoDAL.disableFutureSeminarEventSessionsForSeminar(ctx, scoRow.getId(Sco.ID));
                    logger.debug("Deleted " + cnt + " future seminar sessions and events for seminar "
                            + sco.getId(Sco.ID).getDatabaseId());
                }
            }
        }
    }

    /**
     * Deletes the source SCO of a curriculum item only when all five structural checks hold; any
     * failed check returns without change. Any exception is logged and swallowed, so a failed
     * lookup never aborts the caller's deletion.
     */
    private static void checkForSourceScoDeletion(Context ctx, Row scoInfo, boolean preserveContentOnDisable) {
        try {
            if (!scoInfo.contains(Sco.FOLDER_ID) || !scoInfo.contains(Sco.SOURCE_ID)) {
                return;
            }

            //1. scoInfo (curriculum item SCO) is in curriculum folder
            Row folder = ctx.fetch(new Sco(scoInfo.getId(Sco.FOLDER_ID)));
            if (!folder.getString(Sco.TYPE).equals(Sco.TYPE_CURRICULUM)) {
                return;
            }

            //2. source of curriculum item is a CONTENT SCO
            Row sourceSco = ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID)));
            if (!sourceSco.getString(Sco.TYPE).equals(Sco.TYPE_CONTENT)) {
                return;
            }

            //3. source Sco is in a folder
            Row sourceFolder = ctx.fetch(new Sco(sourceSco.getId(Sco.FOLDER_ID)));
            if (!sourceFolder.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER)) {
                return;
            }

            //4. source folder's source is the same as folder
            if (sourceFolder.getId(Sco.SOURCE_ID).getDatabaseId() != folder.getId(Sco.ID).getDatabaseId()) {
                return;
            }

            //5. source of source sco is also a CONTENT SCO
            Row grandsourceSco = ctx.fetch(new Sco(sourceSco.getId(Sco.SOURCE_ID)));
            if (!grandsourceSco.getString(Sco.TYPE).equals(Sco.TYPE_CONTENT)) {
                return;
            }

            // now we know that the source SCO of the curriculum item must be deleted as well
            performScoDeletion(ctx, new Sco(sourceSco.getId(Sco.ID)), sourceSco, preserveContentOnDisable);
        } catch (Exception e) {
            logger.warn("In ScoManager class, checkForSourceScoDeletion method: Something went wrong while determening if source Sco should be deleted!",
                    e);
        }
    }

    /**
     * Disables the SCO, then, unless content is preserved, removes its storage, shortcuts, tokens
     * and backups. The curriculum source check runs first, while the related rows can still be
     * fetched by id.
     */
    private static void performScoDeletion(Context ctx, Sco sco, Row scoInfo, boolean preserveContentOnDisable) throws Exception {
        checkForSourceScoDeletion(ctx, scoInfo, preserveContentOnDisable);
        long currentScoUserStorage = 0;
        // Storage must be read before the SCO is disabled and physically removed; after that the
        // size can no longer be measured. When content is preserved the size stays 0 and nothing
        // is subtracted.
        if (!preserveContentOnDisable) {
            currentScoUserStorage = ACLDAL.getScoUserStorageKb(ctx, sco.getId(Sco.ID));
        }
        sco.set(Sco.DISABLED, true);
        ctx.update(sco);

        // With preserveContentOnDisable the SCO is only flagged disabled. Files, shortcuts,
        // telephony tokens, passcode fields and backups are all kept.
        if (preserveContentOnDisable) {
            return;
        }

        cleanupTCShortcutInfo(ctx, sco.getId(Sco.ID));
        deletePhysicalSco(ctx, scoInfo, currentScoUserStorage);

        ScoDAL.deleteShortcuts(ctx, sco);
        if (Sco.TYPE_MEETING.equals(scoInfo.getString(Sco.TYPE))) {
            ScoDAL.deleteTelephonyTokens(ctx, sco);
        }

        if (Sco.TYPE_MEETING.equals(scoInfo.getString(Sco.TYPE)) || Sco.TYPE_CONTENT.equals(scoInfo.getString(Sco.TYPE))) {
            AclField initVectorField = new AclField(sco, FieldName.AF_MEETING_PASSCODE_INIT_VECTOR);
            ctx.delete(initVectorField);
        }

        if (Sco.ICON_ARCHIVE.equals(scoInfo.getString(Sco.ICON))) {
            Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
            String recordingBackupPath = ConfigProperty.contentRecBackupsPath + File.separator + accountId.getDatabaseId() + File.separator
                    + sco.getDatabaseId();
            File recordingBackupFolder = new File(recordingBackupPath);
            if (recordingBackupFolder.exists()) {
                ShellUtil.delete(new File(recordingBackupPath));
            }
            BackupManagerFactory.getBackupManager().deleteBackup(ctx, recordingBackupFolder, false);
        }

        if (ConfigProperty.enableWebRTCFeatures && Sco.ICON_ARCHIVE.equals(scoInfo.getString(Sco.ICON))) {
            //delete recording in cas

            handleWebRTCRecordingDelete(ctx, sco, scoInfo);
        }
    }

    /**
     * True when the SCO has no end date, or a linked action has status N or I. Because of the LEFT
     * JOIN, an ended recording with no actions yields no row and counts as finished.
     */
    public static boolean isRecordingScoInProgress(Context ctx, Id scoId) throws Exception {
        String statusQuery = "SELECT * FROM PPS_SCOS LEFT JOIN PPS_ACTIONS ON PPS_ACTIONS.TARGET_ACL_ID = PPS_SCOS.SCO_ID "
                + "WHERE PPS_SCOS.SCO_ID = ? AND ((PPS_SCOS.DATE_END IS NULL) OR (PPS_ACTIONS.STATUS = 'N' OR PPS_ACTIONS.STATUS = 'I'))";
        Statement statusPs = ctx.prepareStatement(statusQuery);
        statusPs.setId(1, scoId);
        int rowCount = statusPs.getRows().rowCount();
        if (rowCount > 0) {
            logger.info("recording is under progress action row status in-progress sco-id:" + scoId.getDatabaseId());
        }
        return rowCount > 0;
    }

    /**
     * Only SCOs delivered by the CAS service raise a delete event. Any error is logged so the
     * disable still succeeds; the principal is null when no user is logged in.
     */
    private static void handleWebRTCRecordingDelete(Context ctx, Sco sco, Row scoInfo) {
        try {
            boolean isCASDeliveredSco = CASActionHandler.isCASDeliveredSco(ctx, sco);
            if (isCASDeliveredSco) {
                Long principalId;
                try {
                    principalId = ctx.getUser().getDatabaseId();
                } catch (StatusException.NoAccess.NoLogin e) {
                    // no logged-in user
                    principalId = null;
                }

                Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
                CASEventQueue.sendCASDeliveredRecordingDeleteEvent(accountId.getDatabaseId(), sco.getDatabaseId(), principalId);

            }
        } catch (Exception ex) {
            //log and go on
            logger.error("Skipping CASEventQueue.sendCASDeliveredRecordingDeleteEvent(), due to an error!", ex);
        }
    }

    /**
     * Recursively disables every descendant of parent, depth first, so children are handled before
     * their parent row. The outer loop re-reads the children up to 100 times because rows locked
     * by another transaction may still be returned. After 100 passes it returns silently even if
     * children remain.
     */
    public static void deleteScoChildren(Context ctx, Id parent, boolean preserveContentOnDisable) throws Exception {
        //it's posible that some of the children are blocked by another transaction, so loop.
        for (int j = 0; j < 100; j++) {
            Rows children = ScoDAL.getScoChildren(ctx, parent, false);
            if (children.rowCount() == 0) {
                return;
            }

            Iterator<Row> i = children.iterator();
            while (i.hasNext()) {
                Row sco = i.next();
                Sco deleteMe = new Sco(sco.getId(Sco.ID));
                // Recordings and transcripts of a meeting get the meeting name copied into their
                // source-name field before the meeting is disabled, so they still show where they
                // came from.
                if (Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
                    updateRecordingsAndTranscripts(ctx, sco);
                }
                deleteScoChildren(ctx, deleteMe, preserveContentOnDisable);

                performScoDeletion(ctx, deleteMe, sco, preserveContentOnDisable);
            }
        }
    }

    /**
     * Returns the children without EVENT SCOs, keeping the order of the rest. An empty input
     * yields empty rows.
     */
    private static Rows preserveEventsFromSeminar(Rows children) throws Exception {
        List<Row> filteredRows = new ArrayList<Row>();
        Iterator<Row> iter = children.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            if (!Sco.TYPE_EVENT.equals(row.getString(Sco.TYPE))) {
                filteredRows.add(row);
            }
        }

        return Rows.getRows(filteredRows);
    }

    private static void updateRecordingsAndTranscripts(Context ctx, Row scoInfo) throws Exception {
        Rows targetScos = ScoDAL.getRecordingsAndTranscripts(ctx, scoInfo.getId(Sco.ID), scoInfo.getId(Sco.ACCOUNT_ID));
        Iterator<Row> targetScoIterator = targetScos.iterator();
        while (targetScoIterator.hasNext()) {
            Row targetSco = targetScoIterator.next();
            AclField targetScoSourceScoNameField = new AclField();
            targetScoSourceScoNameField.set(AclField.FIELD_ID, FieldName.AF_SOURCE_SCO_NAME);
            targetScoSourceScoNameField.set(AclField.ID, targetSco.getId(Sco.ID));
            targetScoSourceScoNameField.set(AclField.VALUE, scoInfo.getString(Sco.NAME));
            ctx.update(targetScoSourceScoNameField);
        }
    }

}
