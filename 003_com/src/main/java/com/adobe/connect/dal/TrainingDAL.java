package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;

/**
 * Training structures kept in PPS_SCOS: curricula and their items (the scos in the curriculum
 * folder), the resource folder of a curriculum (a folder whose source is the curriculum) and the
 * shortcuts of the training catalog.
 */
public class TrainingDAL {

    /** The sco columns the training lists give. */
    private static final String SCO_COLUMNS = "s.sco_id, s.account_id, s.folder_id, s.source_sco_id, s.type, s.icon, s.name, "
            + "s.url_path, s.description, s.display_seq, s.date_begin, s.date_end, s.date_created, s.date_modified";

    /**
     * The items of a curriculum, in their order.
     */
    public static Rows getCurriculumContents(Context ctx, Id curriculumId) throws Exception {
        // display_seq sets the order; sco_id breaks ties so items at the same position come back
        // in a stable order.
        Statement ps = ctx.prepareStatement("SELECT " + SCO_COLUMNS + " FROM pps_scos s "
                + "WHERE s.folder_id = ? AND s.disabled IS NULL ORDER BY s.display_seq, s.sco_id");
        ps.setId(1, curriculumId);
        return ps.getRows();
    }

    public static Rows getCurriculumContents(Context ctx, Sco curriculum) throws Exception {
        return getCurriculumContents(ctx, curriculum.getId(Sco.ID));
    }

    /**
     * The resource folder of a curriculum; NoData when it has none yet.
     */
    public static Row getCurriculumResourceFolder(Context ctx, Sco curriculum) throws Exception {
        // The folder is found through its source_sco_id pointing at the curriculum; when several
        // match, the lowest sco_id is taken.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 " + SCO_COLUMNS + " FROM pps_scos s "
                + "WHERE s.source_sco_id = ? AND s.type = ? AND s.disabled IS NULL ORDER BY s.sco_id");
        ps.setId(1, curriculum.getId(Sco.ID));
        ps.setLong(2, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_FOLDER));
        return ps.getRow();
    }

    /**
     * The curriculum a sco lies in (the sco itself when it is one), or null.
     */
    public static Row fetchCurriculumBySco(Context ctx, Id scoId) throws Exception {
        // The outer join lets the sco itself match with no rollup row. The lowest rollup depth
        // wins, and the sco itself, with no rollup row, counts as depth 0 and so comes first.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 " + SCO_COLUMNS + " FROM pps_scos s "
                + "LEFT OUTER JOIN pps_acl_rollup r ON r.acl_id = ? AND r.parent_acl_id = s.sco_id "
                + "WHERE s.type = ? AND s.disabled IS NULL AND (s.sco_id = ? OR r.acl_id IS NOT NULL) "
                + "ORDER BY COALESCE(r.depth, 0)");
        ps.setId(1, scoId);
        ps.setLong(2, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_CURRICULUM));
        ps.setId(3, scoId);
        // Null rather than NoData, unlike the lookups that return getRow directly.
        return rowOrNull(ps);
    }

    /**
     * The virtual classroom sco; NoData when the sco is none.
     */
    public static Row fetchVirtualClassroomBySco(Context ctx, Id scoId) throws Exception {
        // Matches on icon, not type, and does not leave out disabled scos.
        Statement ps = ctx.prepareStatement("SELECT " + SCO_COLUMNS + " FROM pps_scos s WHERE s.sco_id = ? AND s.icon = ?");
        ps.setId(1, scoId);
        ps.setLong(2, Sco.ENUM_ICON.getEnumValue(Sco.ICON_VIRTUAL_CLASSROOM));
        return ps.getRow();
    }

    /**
     * The curriculum whose resource folder the folder is, or null.
     */
    public static Row getCurriculumAssoc(Context ctx, Id folderId) throws Exception {
        // f is the folder and s the curriculum its source_sco_id points to; only the curriculum
        // has to be enabled, not the folder.
        Statement ps = ctx.prepareStatement("SELECT " + SCO_COLUMNS + " FROM pps_scos s, pps_scos f "
                + "WHERE f.sco_id = ? AND f.type = ? AND s.sco_id = f.source_sco_id AND s.type = ? AND s.disabled IS NULL");
        ps.setId(1, folderId);
        ps.setLong(2, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_FOLDER));
        ps.setLong(3, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_CURRICULUM));
        return rowOrNull(ps);
    }

    /**
     * The resource folders of the curricula that have the course among their items.
     */
    public static Rows getResourceFolderByCourse(Context ctx, Id courseId) throws Exception {
        // A curriculum qualifies when one of its enabled items is the course itself or has the
        // course as its source_sco_id, so courseId is bound twice.
        Statement ps = ctx.prepareStatement("SELECT " + SCO_COLUMNS + " FROM pps_scos s "
                + "WHERE s.type = ? AND s.disabled IS NULL AND s.source_sco_id IN "
                + "(SELECT c.sco_id FROM pps_scos c, pps_scos i WHERE c.type = ? AND c.disabled IS NULL "
                + "AND i.folder_id = c.sco_id AND i.disabled IS NULL AND (i.sco_id = ? OR i.source_sco_id = ?))");
        ps.setLong(1, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_FOLDER));
        ps.setLong(2, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_CURRICULUM));
        ps.setId(3, courseId);
        ps.setId(4, courseId);
        return ps.getRows();
    }

    /**
     * The contents of a training catalog folder.
     */
    public static Rows getTrainingCatalogContents(Context ctx, Sco folder, Filter filter) throws Exception {
        // is_folder (1 or 0) is computed inside x, so the filter can test or sort on it like any
        // other column.
        Statement ps = ctx.prepareStatement("SELECT * FROM (SELECT " + SCO_COLUMNS + ", "
                + "(CASE WHEN s.type = ? THEN 1 ELSE 0 END) AS is_folder FROM pps_scos s "
                + "WHERE s.folder_id = ? AND s.disabled IS NULL) x WHERE 1 = 1", filter);
        ps.setLong(1, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_FOLDER));
        ps.setId(2, folder.getId(Sco.ID));
        return ps.getRows();
    }

    /**
     * The shortcuts to a sco in the training catalogs of its account.
     */
    public static Rows getTrainingCatalogLocationsForSco(Context ctx, Id scoId, Filter filter) throws Exception {
        // Shortcuts are link scos whose source is the sco; only those lying under a training
        // catalog tree in the rollup are kept.
        Statement ps = ctx.prepareStatement("SELECT * FROM (SELECT " + SCO_COLUMNS + " FROM pps_scos s "
                + "WHERE s.source_sco_id = ? AND s.type = ? AND s.disabled IS NULL AND s.sco_id IN "
                + "(SELECT r.acl_id FROM pps_acl_rollup r, pps_trees t WHERE r.parent_acl_id = t.tree_id AND t.type = ?)) x "
                + "WHERE 1 = 1", filter);
        ps.setId(1, scoId);
        ps.setLong(2, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_LINK));
        ps.setLong(3, Tree.ENUM_TYPE.getEnumValue(Tree.TYPE_TRAINING_CATALOG));
        return ps.getRows();
    }

    /**
     * Turns only NoData into null; any other exception still propagates.
     */
    private static Row rowOrNull(Statement ps) throws Exception {
        try {
            return ps.getRow();
        } catch (StatusException.NoData e) {
            return null;
        }
    }
}
