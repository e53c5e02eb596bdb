package com.lanvadex.breeze.training;

import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Virtual Classroom Manager: virtual classrooms are meeting rooms used for training, with
 * courses linked into them. It provides:
 *
 *  - virtual-classroom-permissions-check: whether the caller may have virtual classrooms
 *
 * and the transcripts of a learner's course taken in a virtual classroom.
 */
public class VirtualClassroomManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(VirtualClassroomManager.class);

    /** Tickets of course transcripts taken in a virtual classroom start with this. */
    private static final String TICKET_MARKER_VC_COURSE = "*";
    /** Tickets of link transcripts start with this. */
    private static final String TICKET_MARKER_LINK = "l-";

    /**
     * Virtual classrooms need both the training and the meetings features of the account.
     */
    public static boolean isVirtualClassroomFeatureEnabled(Context ctx, Account account) throws Exception {
        Id accountId = account.getId(Account.ID);
        // Both features must be not disabled; either one disabled turns virtual classrooms off.
        return !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_TRAINING)
                && !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_MEETINGS);
    }

    /**
     * Creates the transcripts of a course opened from a virtual classroom, where missing: one for
     * the course (ticket "*" + the learner's classroom ticket) and one for the course link of the
     * classroom (ticket "l-*" + that ticket), both for the learner and session of the classroom
     * transcript.
     *
     * @param ticket ticket of the learner's transcript of the virtual classroom
     * @param sourceScoId the course
     * @param scoLinkId the link of the course in the classroom
     */
    public static void createVirtualClassroomCourseTranscripts(Context ctx, String ticket, String sourceScoId, String scoLinkId) throws Exception {
        // The session and learner of this transcript are copied into both new transcripts.
        Row classroomTranscript = CoreDAL.getTranscriptByTicket(ctx, ticket);
        // Example: classroom ticket "abc" gives course ticket "*abc" and link ticket "l-*abc".
        String courseTicket = TICKET_MARKER_VC_COURSE + ticket;
        Id assetId = null;
        // A course without an output asset still gets transcripts, only without an asset id.
        try {
            assetId = ScoDAL.getAsset(ctx, new Sco().set(Sco.ID, sourceScoId).getId(Sco.ID), ScoAsset.TYPE_OUTPUT).getId(Asset.ID);
        } catch (StatusException.NoData e) {
            logger.info("VirtualClassroomManager: course " + sourceScoId + " has no output asset");
        }
        // Each transcript is checked on its own, so a repeated call creates only the missing one.
        createTranscript(ctx, classroomTranscript, courseTicket, sourceScoId, assetId);
        createTranscript(ctx, classroomTranscript, TICKET_MARKER_LINK + courseTicket, scoLinkId, assetId);
    }

    private static void createTranscript(Context ctx, Row classroomTranscript, String ticket, String scoId, Id assetId) throws Exception {
        try {
            // An existing transcript with this ticket and sco is left as it is, not updated.
            CoreDAL.getTranscriptByTicketAndScoId(ctx, ticket, scoId);
            return;
        } catch (StatusException.NoData e) {
            // missing: create it
        }
        // tickets of current (meeting) transcripts hold "c-"; they are kept with the current ones
        Transcript transcript = ticket.contains("c-") ? new CurrentTranscript() : new Transcript();
        transcript.set(Transcript.SESSION_ID, classroomTranscript.getString(Transcript.SESSION_ID));
        transcript.set(Transcript.SCO_ID, scoId);
        if (assetId != null)
            transcript.set(Transcript.ASSET_ID, assetId);
        // A classroom transcript without a learner gives transcripts without one.
        if (!classroomTranscript.isNull(Transcript.PRINCIPAL_ID))
            transcript.set(Transcript.PRINCIPAL_ID, classroomTranscript.getString(Transcript.PRINCIPAL_ID));
        transcript.set(Transcript.TICKET, ticket);
        transcript.set(Transcript.PERMISSION, AclEntry.VIEW);
        ctx.update(transcript);
    }

    private static class VirtualClassroomPermissionsCheck extends ActionHandler {
        public String getName() { return "virtual-classroom-permissions-check"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRAINING"; }

        /**
         * Passes when the account has virtual classrooms and the caller is an administrator, a
         * training manager or a named virtual classroom manager.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Checked before the role test, so even administrators get
            // VirtualClassroomFeatureDisabled on such accounts.
            if (!isVirtualClassroomFeatureEnabled(ctx, new Account(ctx.getAccount())))
                throw new StatusException.NoAccess.VirtualClassroomFeatureDisabled();
            if (!ctx.isAdmin() && !ctx.isTrainingManager(false) && !ctx.isNamedVirtualManager())
                throw new StatusException.NoAccess.Denied();
        }
    }

    static {
        // The instance is created only for its constructor's effect and is not kept.
        new VirtualClassroomPermissionsCheck();
    }
}
