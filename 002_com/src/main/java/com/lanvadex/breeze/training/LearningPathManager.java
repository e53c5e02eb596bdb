package com.lanvadex.breeze.training;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.LearningPath;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Learning Path Manager keeps the learning paths of curriculums (pps_learning_path). A path
 * (curriculum, current item, target item) of type completion-required says that the target needs
 * the current one completed: an item of the curriculum as current makes it a prerequisite of the
 * target; the curriculum itself as current makes the target an item required to complete the
 * curriculum. It provides:
 *
 *  - learning-path-update
 *
 * and the checks and transcript updates of learners following the paths.
 */
public class LearningPathManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(LearningPathManager.class);

    /**
     * Refuses the logged in user an item whose prerequisites in its curriculum the user has not
     * completed (or passed).
     *
     * @throws StatusException.NoAccess.LearningPathBlocked when a prerequisite is missing
     */
    public static void checkUserLearningPathAccess(Context ctx, Sco sco) throws Exception {
        // Anonymous callers are never blocked, because the transcript lookup below needs a
        // principal.
        if (!ctx.isLoggedIn())
            return;
        // Rows whose current item is the curriculum itself are left out; they mark items the
        // curriculum requires, not prerequisites of the target. Any row returned is one
        // prerequisite with no completed ("C") or passed ("P") transcript of this user.
        Statement ps = ctx.prepareStatement(
                "SELECT lp.current_sco_id FROM pps_learning_path lp "
                + " WHERE lp.target_sco_id = ? AND lp.path_type = ? AND lp.current_sco_id <> lp.curriculum_id "
                + " AND NOT EXISTS (SELECT t.transcript_id FROM pps_transcripts t "
                + "   WHERE t.sco_id = lp.current_sco_id AND t.principal_id = ? AND t.status IN (?, ?))");
        ps.setId(1, sco.getId(Sco.ID));
        ps.setLong(2, LearningPath.ENUM_PATH_TYPE.getEnumValue(LearningPath.COMPLETION_REQUIRED));
        ps.setId(3, ctx.getUser());
        ps.setString(4, "C");
        ps.setString(5, "P");
        try {
            // Only the first missing prerequisite is read and logged. NoData means nothing is
            // missing, so access is granted.
            Row missing = ps.getRow();
            logger.info("LearningPathManager: sco " + sco.getId(Sco.ID).getDatabaseId() + " needs "
                    + missing.getString(LearningPath.CURRENT_SCO_ID) + " completed first");
        } catch (StatusException.NoData e) {
            return;
        }
        // Reached only when a missing prerequisite was found.
        throw new StatusException.NoAccess.LearningPathBlocked();
    }

    /**
     * Stores the transcript of a learning object of a curriculum taken by a learner and, when the
     * learner has now completed every item required by the curriculum, completes the learner's
     * transcripts of the curriculum.
     *
     * @param linkTranscript the learner's transcript of the curriculum item (the link)
     * @param curriculum the curriculum
     * @param transcript the transcript of the learning object to store
     */
    public static void setLearningObjectTranscript(Context ctx, Row linkTranscript, Row curriculum, Transcript transcript) throws Exception {
        // A close date already set is kept. Only an unset one gets the context date.
        if (transcript.isNull(Transcript.DATE_CLOSED))
            transcript.set(Transcript.DATE_CLOSED, ctx.getDate());
        // Stored before the required-item query, so that query reads this transcript's new status.
        ctx.update(transcript);

        // Without a learner on the link transcript there is no curriculum transcript to complete.
        // The learning object transcript above is still stored.
        if (linkTranscript.isNull(Transcript.PRINCIPAL_ID))
            return;
        Id principal = linkTranscript.getId(Transcript.PRINCIPAL_ID);
        Id curriculumId = curriculum.getId(Sco.ID);

        // a required item not completed (nor passed) by the learner
        Statement ps = ctx.prepareStatement(
                "SELECT lp.target_sco_id FROM pps_learning_path lp "
                + " WHERE lp.curriculum_id = ? AND lp.current_sco_id = ? AND lp.path_type = ? "
                + " AND NOT EXISTS (SELECT t.transcript_id FROM pps_transcripts t "
                + "   WHERE t.sco_id = lp.target_sco_id AND t.principal_id = ? AND t.status IN (?, ?))");
        // The curriculum id is bound both as curriculum and as current item, which selects only
        // the items required to complete the curriculum.
        ps.setId(1, curriculumId);
        ps.setId(2, curriculumId);
        ps.setLong(3, LearningPath.ENUM_PATH_TYPE.getEnumValue(LearningPath.COMPLETION_REQUIRED));
        ps.setId(4, principal);
        ps.setString(5, "C");
        ps.setString(6, "P");
        try {
            // Any row means a required item is still open, so the curriculum transcripts stay as
            // they are.
            ps.getRow();
            return;
        } catch (StatusException.NoData e) {
            // all required items done
        }

        // Only transcripts not yet completed or passed are touched, so a passed one is never
        // turned into completed. Every open transcript the learner has of the curriculum is
        // closed.
        ps = ctx.prepareStatement(
                "SELECT transcript_id FROM pps_transcripts "
                + " WHERE sco_id = ? AND principal_id = ? AND status NOT IN (?, ?)");
        ps.setId(1, curriculumId);
        ps.setId(2, principal);
        ps.setString(3, "C");
        ps.setString(4, "P");
        try {
            for (Iterator<Row> i = ps.getRows().iterator(); i.hasNext();) {
                // Built from the id alone, so only status and close date are set here.
                Transcript curriculumTranscript = new Transcript(i.next().getId(Transcript.ID));
                curriculumTranscript.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
                curriculumTranscript.set(Transcript.DATE_CLOSED, ctx.getDate());
                ctx.update(curriculumTranscript);
            }
        } catch (StatusException.NoData e) {
            // the learner has no open transcript of the curriculum
        }
    }

    private static class LearningPathUpdate extends ActionHandler {
        public String getName() { return "learning-path-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TRAINING"; }

        /**
         * Sets the path between current-sco-id and target-sco-id of the curriculum (curriculum-id,
         * else the curriculum of the target).
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id curriculumId;
            // With curriculum-id given, the caller needs permission 8 on the target's own
            // curriculum and on the given one. Otherwise the target's curriculum is used and
            // checked once.
            if (req.contains(LearningPath.CURRICULUM_ID)) {
                curriculumId = req.getId(LearningPath.CURRICULUM_ID);
                // The target must exist and sit in a curriculum even when curriculum-id is given;
                // otherwise the fetch or fetchCurriculumBySco throws.
                Row target = ctx.fetch(new Sco(req.getId(LearningPath.TARGET_SCO_ID)));
                ctx.checkPermissions(8L, TrainingManager.fetchCurriculumBySco(ctx, new Sco(target)).getId(Sco.ID));
            } else {
                Row target = ctx.fetch(new Sco(req.getId(LearningPath.TARGET_SCO_ID)));
                curriculumId = TrainingManager.fetchCurriculumBySco(ctx, new Sco(target)).getId(Sco.ID);
            }
            ctx.checkPermissions(8L, curriculumId);

            LearningPath path = new LearningPath();
            path.set(LearningPath.CURRICULUM_ID, curriculumId);
            path.set(LearningPath.CURRENT_SCO_ID, req.getId(LearningPath.CURRENT_SCO_ID));
            path.set(LearningPath.TARGET_SCO_ID, req.getId(LearningPath.TARGET_SCO_ID));
            // Without path-type the path is completion-required, the only type the checks in this
            // class read.
            path.set(LearningPath.PATH_TYPE, req.contains(LearningPath.PATH_TYPE)
                    ? req.getString(LearningPath.PATH_TYPE) : LearningPath.COMPLETION_REQUIRED);
            ctx.update(path);
            resp.add("learning-path", path);
        }
    }

    static {
        // The instance is created only for its constructor's effect and is not kept.
        new LearningPathUpdate();
    }
}
