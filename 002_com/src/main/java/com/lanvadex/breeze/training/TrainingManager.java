package com.lanvadex.breeze.training;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;

/**
 * Training helpers of the sco, report and principal code: the group of the training managers and
 * the curriculum an item belongs to.
 */
public class TrainingManager {

    /**
     * The principal type of the group of training managers of the caller's account: the training
     * pro pack users in a SKU 2023 account, else the course admins.
     *
     * @return the enum value of the principal type, as stored in pps_principals.type
     */
    public static long getTrainingManagerGroupType(Context ctx) throws Exception {
        // The group differs by account kind, so the stored type must be computed per caller, not
        // fixed.
        String type = ctx.isSku23() ? Principal.TYPE_TRAINING_PRO_PACK_USERS : Principal.TYPE_COURSE_ADMINS;
        return Principal.ENUM_TYPE.getEnumValue(type);
    }

    /**
     * Returns the curriculum an item belongs to: the nearest curriculum among the folders above
     * it (the item may be new, with only its folder set).
     *
     * @throws StatusException.NoData when the item is not in a curriculum
     */
    public static Row fetchCurriculumBySco(Context ctx, Sco sco) throws Exception {
        // A row that carries folder-id is used as given, so an item not yet saved resolves too.
        // Otherwise the item is fetched by id and must exist.
        Id folderId = sco.contains(Sco.FOLDER_ID) ? sco.getId(Sco.FOLDER_ID)
                : ctx.fetch(new Sco(sco.getId(Sco.ID))).getId(Sco.FOLDER_ID);
        // The climb passes only through folders and returns the first curriculum met, so with
        // nested curriculums the nearest one wins.
        while (folderId != null) {
            Row folder = ctx.fetch(new Sco(folderId));
            String type = folder.getString(Sco.TYPE);
            if (Sco.TYPE_CURRICULUM.equals(type))
                return folder;
            // curriculum items sit in the curriculum or in its folders
            if (!Sco.TYPE_FOLDER.equals(type) || folder.isNull(Sco.FOLDER_ID))
                break;
            folderId = folder.getId(Sco.FOLDER_ID);
        }
        // Reached when a parent is neither folder nor curriculum, or the top folder is passed.
        throw new StatusException.NoData();
    }
}
