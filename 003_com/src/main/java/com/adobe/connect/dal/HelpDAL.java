package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

/**
 * The help links shown for each language (PPS_HELPMAP).
 */
public class HelpDAL {

    /**
     * Deletes every help link.
     */
    public static void deleteAllHelpmapLinks(Context ctx) throws Exception {
        // There is no WHERE clause, so every language and disabled links are removed too.
        Statement ps = ctx.prepareStatement("DELETE FROM pps_helpmap");
        ps.executeUpdates();
    }

    /**
     * The enabled help links of a language.
     */
    public static Rows getHelpmapLinksForLanguage(Context ctx, String lang) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT helpmap_id, helpmap_name, helpmap_url, helpmap_lang, comments, date_modified "
                + "FROM pps_helpmap WHERE helpmap_lang = ? AND disabled IS NULL ORDER BY helpmap_name");
        ps.setString(1, lang);
        return ps.getRows();
    }

    /**
     * The enabled help link of that name in a language; NoData when there is none.
     */
    public static Row getHelpmapForLanguageAndName(Context ctx, String lang, String name) throws Exception {
        // When several enabled links share the name, the lowest helpmap_id wins.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 helpmap_id, helpmap_name, helpmap_url, helpmap_lang, comments, date_modified "
                + "FROM pps_helpmap WHERE helpmap_lang = ? AND helpmap_name = ? AND disabled IS NULL ORDER BY helpmap_id");
        ps.setString(1, lang);
        ps.setString(2, name);
        return ps.getRow();
    }
}
