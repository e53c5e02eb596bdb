package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.AssetResponse;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class ScoDAL {

    public static Rows getExpandedContents(Context ctx, Id sco, Filter filter, List<Long> scoIdsFilter,
            boolean reorderList) throws Exception {

        // Bama contexts and empty filters skip the account restriction, which also shifts the
        // parameter count: with it there are two placeholders, without it only one.
        boolean filterByAccountId = !ctx.isBama() && !filter.getWhereSQL().equals("");

        // scoIdsFilter is joined straight into the SQL text, not bound, so only numeric ids belong
        // in it. A null or empty list adds no restriction at all.
        Statement ps = ctx.prepareStatement(
                "select * from ( SELECT A.DEPTH, B.SCO_ID, B.FOLDER_ID, B.NAME, B.TYPE, B.ICON, B.LANG, B.URL_PATH, B.DESCRIPTION, B.DATE_BEGIN, B.DATE_END, B.DATE_CREATED, B.DATE_MODIFIED, B.SOURCE_SCO_ID, B.DISPLAY_SEQ, C.TYPE AS SOURCE_SCO_TYPE, C.NAME AS SEMINAR_NAME, C.ICON AS SOURCE_SCO_ICON, (SELECT ICON FROM PPS_SCOS WHERE SCO_ID=C.SOURCE_SCO_ID) AS CONTENT_SOURCE_SCO_ICON, (select datediff(minute, B.date_begin, B.date_end)) AS duration FROM pps_acl_rollup A with (nolock) join PPS_SCOS B with (nolock) on A.ACL_ID = B.SCO_ID left outer join PPS_SCOS C with (nolock) on C.SCO_ID = B.SOURCE_SCO_ID WHERE "
                        + (CollectionUtils.isEmpty(scoIdsFilter)
                                ? ""
                                : "B.SCO_ID IN (" + StringUtils.join(scoIdsFilter, ",") + ") AND ")
                        + "A.PARENT_ACL_ID = ? AND " + (filterByAccountId ? "B.ACCOUNT_ID = ? AND " : "")
                        + "B.DISABLED IS NULL ) wrapper where 1=1 ",
                filter);
        ps.setId(1, sco);

        if (filterByAccountId) {
            ps.setId(2, ctx.getAccount());
        }

        if (reorderList) {
            Rows source = ps.getRows();

            LinkedList<Row> dest = new LinkedList<Row>();

            // top-level rows go to the front, deeper rows right after their parent folder
            Iterator<Row> iter = source.iterator();
            while (iter.hasNext()) {
                Row destRow = iter.next();
                // Depth 1 rows are pushed to the front, so top-level rows end up in reverse of
                // query order. Deeper rows rely on their parent folder already being in dest; a
                // child read before its parent is appended at the end.
                if (destRow.getLong("depth") <= 1) {
                    dest.addFirst(destRow);
                } else {
                    // getParentIdx returns dest.size() when the folder is not found yet, which
                    // sends the row to the tail below.
                    int idx = getParentIdx(dest, destRow.getId(Sco.FOLDER_ID).getDatabaseId());

                    if (idx >= dest.size()) {
                        dest.addLast(destRow);
                    } else {
                        // Insert straight after the parent, so siblings read later land closer to
                        // the parent than earlier ones.
                        dest.add(idx + 1, destRow);
                    }
                }
            }
            return (Rows.getRows(dest));

        } else {
            return (ps.getRows());
        }
    }

    public static Rows getSeminars(Context ctx, Id sco, Filter filter) throws Exception {
        Rows rows = null;

        // Both branches must return the same columns; the stored procedure gets the filter as SQL
        // text while the inline query lets prepareStatement append it.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ScoDAL.getSeminars")) {
            Statement ps = ctx.prepareStatement(
                    "{call ScoDAL_getSeminars(?,?,?,?,?)}");
            ps.setId(1, ctx.getAccount());
            ps.setId(2, sco);
            ps.setId(3, ctx.getUser());
            // 8 is the permission bit tested in the inline query below; it is bound twice there,
            // once for granted and once for denied.
            ps.setLong(4, 8L);
            ps.setString(5, filter.toSql(ctx));
            rows = ps.getRows();
        } else {
            Statement ps = ctx.prepareStatement(

                    "SELECT "
                            + "S.SCO_ID, S.FOLDER_ID, S.NAME, S.TYPE, S.ICON, S.LANG, S.URL_PATH, S.DESCRIPTION, S.DATE_BEGIN, S.DATE_END, S.DATE_CREATED, S.DATE_MODIFIED, S.SOURCE_SCO_ID, S.DISPLAY_SEQ, S2.TYPE AS SOURCE_SCO_TYPE, S2.NAME AS SEMINAR_NAME, S2.ICON AS SOURCE_SCO_ICON, (SELECT ICON FROM PPS_SCOS WHERE SCO_ID=S2.SOURCE_SCO_ID) AS CONTENT_SOURCE_SCO_ICON, (select datediff(minute, S.date_begin, S.date_end)) AS duration "
                            + "FROM " + " pps_scos s " + " JOIN ("
                            + "SELECT "
                            + "        B.SCO_ID, "
                            + "        SUM(F.PERMISSIONS_GRANTED & 8) AS GRANTED, "
                            + "        SUM(F.PERMISSIONS_DENIED & 8) AS DENIED, "
                            + "        row_number() over (partition by B.SCO_ID order by A.DEPTH, G.DEPTH asc) as rownum "
                            + "        FROM " + " pps_acl_rollup a " + "        JOIN pps_scos b ON a.acl_id = b.sco_id"
                            + "        JOIN pps_acl_entries e with (index(pk2_pps_acl_entries)) ON a.parent_acl_id = e.acl_id"
                            + "        JOIN pps_permissions f ON e.permission_id = f.permission_id"
                            + "        JOIN pps_group_member_rollup g ON e.principal_id = g.group_id" + "        WHERE "
                            + "        b.account_id = ? AND " + "        A.PARENT_ACL_ID = ? AND "
                            + "        B.DISABLED IS NULL AND " + "        B.TYPE = 3 AND "
                            + "        G.PRINCIPAL_ID = ? AND "
                            + "        (F.PERMISSIONS_GRANTED & ? != 0 OR F.PERMISSIONS_DENIED & ? != 0)"
                            + "        GROUP BY " + "        B.SCO_ID, A.DEPTH, G.DEPTH "
                            + " ) main ON main.sco_id = s.sco_id" + " LEFT JOIN pps_scos s2 on s2.sco_id = s.source_sco_id"
                            + " WHERE main.rownum = 1 AND " + " main.GRANTED > 0 ",
                    filter);

            ps.setId(1, ctx.getAccount());
            ps.setId(2, sco);
            ps.setId(3, ctx.getUser());
            ps.setLong(4, 8L);
            ps.setLong(5, 8L);
            rows = ps.getRows();
        }

        return rows;
    }

    /*
     * Returns the position of the row whose id is parentId, or the list size
     * if there is none.
     */
    private static int getParentIdx(LinkedList<Row> dest, long parentId) throws Exception {
        Iterator<Row> iter = dest.iterator();
        int idx = 0;

        while (iter.hasNext()) {
            Row destRow = iter.next();
            if (destRow.getId(Sco.ID).getDatabaseId() == parentId) {
                return idx;
            }

            ++idx;
        }

        return idx;
    }

    public static Rows getScoLinks(Context ctx, Id sourceSco) throws Exception {
        return getScoLinks(ctx, sourceSco, true);
    }

    public static Rows getScoLinks(Context ctx, Id sourceSco, boolean typeLinkOnly) throws Exception {
        return Rows.getRows(getScoLinksList(ctx, sourceSco, typeLinkOnly));

    }

    private static List<Row> getScoLinksList(Context ctx, Id sourceSco, boolean typeLinkOnly) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT"
                        + " A.SCO_ID, A.NAME, A.TYPE, A.ICON, C.SCO_ID AS FOLDER_ID, C.NAME AS FOLDER_NAME, C.TYPE AS FOLDER_TYPE, C.ICON AS FOLDER_ICON"
                        + " FROM PPS_SCOS A, PPS_SCOS C WHERE A.SOURCE_SCO_ID = ? AND A.DISABLED IS NULL AND "
                        + (typeLinkOnly ? "A.TYPE=15 AND " : "") + "A.FOLDER_ID = C.SCO_ID ");
        ps.setId(1, sourceSco);
        Rows rows = ps.getRows();
        List<Row> linkedScos = new ArrayList<Row>();
        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            // A link whose folder is the source sco itself is expanded recursively with its own id
            // as the new source. Only links sitting in other folders are returned, so the result
            // is flattened. A cycle of such links would recurse without end.
            if (row.getId("folder-id").getDatabaseId() == (sourceSco.getDatabaseId())) {
                linkedScos.addAll(getScoLinksList(ctx, row.getId(Sco.ID), typeLinkOnly));
            } else {
                linkedScos.add(row);
            }
        }
        return linkedScos;
    }

    public static Row getScoAndLinkInfo(Context ctx, Id sco) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT"
                        + " A.SCO_ID, A.SOURCE_SCO_ID, A.NAME, A.TYPE, A.ICON, (SELECT COUNT(*) FROM PPS_SCOS WHERE SOURCE_SCO_ID=A.SCO_ID AND DISABLED IS NULL) AS LINK_COUNT"
                        + " FROM PPS_SCOS A WHERE A.SCO_ID = ? AND A.DISABLED IS NULL");
        ps.setId(1, sco);
        return ps.getRow();
    }

    public static boolean isDuplicateName(Context ctx, Sco src) throws Exception {
        // Disabled rows still count as duplicates when they are events, so an event name stays
        // taken after the event is disabled.
        String sql = "SELECT sco_id" + " FROM pps_scos" + " WHERE name = ?" + "     AND (TYPE = ? OR DISABLED IS NULL)"
                + "     AND folder_id = ? ";
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setString(1, src.getString(Sco.NAME));
        ps.setLong(2, Sco.TYPE_EVENT);
        ps.setId(3, src.getId(Sco.FOLDER_ID));
        // wrapWithExists yields one row whose exists column is read by the lower-cased result type
        // name.
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static Rows findDuplicateUrlPaths(Context ctx, Id accountId, Id treeId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT *" + " FROM pps_scos"
                + " WHERE url_path IN (SELECT url_path FROM pps_scos "
                + " WHERE account_id = ? GROUP BY url_path HAVING COUNT(*) > 1)"
                + " AND disabled = (SELECT disabled FROM pps_scos WHERE sco_id = ?)" + " and account_id = ?");
        ps.setId(1, accountId);
        ps.setId(2, treeId);
        ps.setId(3, accountId);
        return ps.getRows();
    }

    public static long getMaxAssetDisplaySequence(Context ctx, Id assetId) throws Exception {
        // note: these aren't just row numbers, max(DISPLAY_SEQ) is NOT count
        // rows.
        Statement ps = ctx.prepareStatement(
                "" + "SELECT   ISNULL(max(display_seq),0) as max_display_seq"
                        + " FROM pps_asset_interactions WITH (NOLOCK)" + " WHERE asset_id = ? ");
        ps.setId(1, assetId);
        return ps.getRow().getLong("max-display-seq");
    }

    public static Id getAccount(Context ctx, Id sco) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT account_id FROM pps_scos WHERE sco_id = ?");
        ps.setId(1, sco);
        return ps.getRow().getId("account-id");
    }

    public static String getAssetAccount(Context ctx, Id asset) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT account_id"
                + " FROM pps_scos " + " WHERE sco_id = (SELECT MIN(sco_id)" + " FROM pps_sco_assets"
                + " WHERE asset_id = ?)");
        ps.setId(1, asset);
        return ps.getRow().getString("account-id");
    }

    public static Rows getAssetInteractions(Context ctx, Id assetId, Filter filter) throws Exception {
        return getAssetInteractions(ctx, assetId, filter, 0);
    }

    public static boolean hasAssetInteractions(Context ctx, Id assetId) throws Exception {
        // TOP 1 limits the query to one row since only presence matters.
        return getAssetInteractions(ctx, assetId, null, 1).rowCount() > 0;
    }

    /**
     * topRows of 0 or less means no TOP clause, i.e. all rows.
     */
    private static Rows getAssetInteractions(Context ctx, Id assetId, Filter filter, int topRows) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT "
                + ((topRows > 0) ? String.format("TOP %d ", topRows) : "")
                + (new AssetInteraction()).getSelectStar()
                + " FROM pps_asset_interactions" + " WHERE asset_id = ? ", filter);
        ps.setId(1, assetId);
        return ps.getRows();
    }

    public static Rows getAssetResponses(Context ctx, Id assetId, Filter filter) throws Exception {
        Statement ps = ctx.prepareStatement(
                "" + "SELECT " + (new AssetResponse()).getSelectStar()
                        + " FROM     pps_asset_responses r" + " WHERE interaction_id IN"
                        + "         (SELECT interaction_id" + "          FROM pps_asset_interactions"
                        + "          WHERE asset_id = ?) ",
                filter);
        ps.setId(1, assetId);
        return ps.getRows();
    }

    public static Row getAssetInteraction(Context ctx, Id assetId, String name, String type) throws Exception {
        try {
            Statement ps = ctx.prepareStatement(
                    "SELECT " + (new AssetInteraction()).getSelectStar()
                            + " FROM pps_asset_interactions" + " WHERE asset_id = ?" + "     AND name = ? "
                            + "     AND interaction_type = ? ");
            ps.setId(1, assetId);
            ps.setString(2, name);
            ps.setLong(3, type);
            return ps.getRow();
        } catch (StatusException.NoData e) {
            Statement ps = ctx.prepareStatement(
                    "SELECT " + (new AssetInteraction()).getSelectStar()
                            + " FROM pps_asset_interactions" + " WHERE asset_id = ?" + "     AND name = ? ");
            ps.setId(1, assetId);
            ps.setString(2, name);
            return ps.getRow();
        }
    }

    public static Row getAssetInteraction(Context ctx, Id assetId, Id interactionId) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT " + (new AssetInteraction()).getSelectStar()
                        + " FROM pps_asset_interactions" + " WHERE asset_id = ?" + "     AND interaction_id = ? ");
        ps.setId(1, assetId);
        ps.setId(2, interactionId);
        return ps.getRow();
    }

    public static Row getAssetInteraction(Context ctx, Id interactionId, boolean localize) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT " + (new AssetInteraction()).getSelectStar()
                        + " FROM pps_asset_interactions" + " WHERE interaction_id = ? ");
        ps.setId(1, interactionId);
        if (localize) {
            return ps.getRow();
        } else {
            // localize=false reads raw stored values instead of localized ones.
            return ps.getUnlocalizedRows().getRow();
        }
    }

    public static Rows getAssetInteractions(Context ctx, Id assetId) throws Exception {
        Statement assetInteraction = ctx
                .prepareStatement("SELECT * FROM PPS_ASSET_INTERACTIONS WHERE ASSET_ID = ? ORDER BY DISPLAY_SEQ");
        assetInteraction.setId(1, assetId);
        return assetInteraction.getRows();

    }

    public static boolean reachedMaxRetries(Context ctx, Row sco) throws Exception {
        // A null MAX_RETRIES means unlimited attempts.
        if (sco.isNull(Sco.MAX_RETRIES)) {
            return false;
        }
        Statement ps = ctx
                .prepareStatement("SELECT count(*) as total" + " FROM pps_transcripts t" + " WHERE t.sco_id = ?"
                        + "     AND t.principal_id = ?" + "     AND t.status IN ('C', 'P', 'F') ");
        ps.setId(1, sco.getId(Sco.ID));
        ps.setId(2, ctx.getUser());
        // Only attempts with status C, P or F count; reaching the limit exactly already counts as
        // reached.
        return ((ps.getRow()).getLong("total") >= sco.getLong(Sco.MAX_RETRIES));
    }

    public static void updateDisplaySeq(Context ctx, Id sco) throws Exception {
        // USE THIS INSTEAD OF getMaxAssetDisplaySequence WHEN COUNTING ROWS!
        Statement ps = ctx.prepareStatement(
                "" + "UPDATE pps_asset_interactions"
                        + " SET display_seq ="
                        + "     (SELECT count(*) "
                        + "      FROM pps_asset_interactions a "
                        + "      WHERE a.asset_id = pps_asset_interactions.asset_id "
                        + "         AND a.interaction_type NOT IN (CAST(? AS INT), CAST(? AS INT), CAST(? AS INT)) "
                        + "         AND a.display_seq < pps_asset_interactions.display_seq)+1"
                        + " WHERE interaction_id IN"
                        + "     (SELECT i.interaction_id"
                        + "     FROM pps_asset_interactions i, pps_sco_assets a, pps_scos s "
                        + "     WHERE i.asset_id = a.asset_id "
                        + "         AND a.sco_id = ?"
                        + "         AND a.sco_id = s.sco_id "
                        + "         AND a.version = s.version) "
                        + "   ");

        ps.setLong(1, AssetInteraction.TYPE_SLIDE_VIEW);
        ps.setLong(2, AssetInteraction.TYPE_LESSON_LOCATION);
        ps.setLong(3, AssetInteraction.TYPE_CORE);
        ps.setId(4, sco);
        ps.executeUpdates();
    }

    public static void deleteAssetInteractionBySource(Context ctx, Id assetId, Id sourceInteractionId)
            throws Exception {
        Statement ps = ctx.prepareStatement(
                "" + "DELETE FROM pps_asset_interactions" + " WHERE asset_id = ?"
                        + "     AND source_interaction_id = ? ");
        ps.setId(1, assetId);
        ps.setId(2, sourceInteractionId);
        ps.executeUpdate();
    }

    public static boolean hasInteractionSource(Context ctx, Id assetId, Id sourceInteractionId) throws Exception {
        String sql = "SELECT asset_id " + "FROM pps_asset_interactions " + "WHERE asset_id = ? "
                + "AND source_interaction_id = ? ";
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, assetId);
        ps.setId(2, sourceInteractionId);
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static void deleteAssetResponses(Context ctx, Id interactionId, long maxDisplaySeq) throws Exception {
        Statement ps = ctx.prepareStatement("" + "DELETE FROM pps_asset_responses"
                + " WHERE interaction_id = ?"
                + "     AND display_seq > ? ");
        ps.setId(1, interactionId);
        ps.setLong(2, maxDisplaySeq);
        ps.executeUpdates();
    }

    public static void duplicateAssetResponses(Context ctx, Id srcId, String destId) throws Exception {
        Statement ps = ctx.prepareStatement("" + "INSERT INTO PPS_ASSET_RESPONSES "
                + " SELECT ?  AS INTERACTION_ID, "
                + " RESPONSE, " + "DESCRIPTION, " + "DISPLAY_SEQ, " + "NATIVE_QUIZ_CORRECT_ANSWER "
                + "FROM PPS_ASSET_RESPONSES  " + " WHERE INTERACTION_ID = ? ");
        ps.setLong(1, destId);
        ps.setId(2, srcId);
        ps.executeUpdates();
    }

    public static long getMaxVersion(Context ctx, Id sco, String assetType) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT max(version) AS version " + " FROM pps_sco_assets " + " WHERE sco_id = ? " +
                                            (assetType == null ? "" : "AND ASSET_TYPE = ?"));
        ps.setId(1, sco);
        if (assetType != null) {
            ps.setLong(2, assetType);
        }
        Row row = ps.getRow();
        // A sco without assets gives a null max, returned as 0.
        return (row.isNull(ScoAsset.VERSION)) ? 0 : row.getLong(ScoAsset.VERSION);
    }

    public static Row getScoByAccountAndURL(Context ctx, String account, String url) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + (new Sco()).getSelectStar() + " FROM pps_scos"
                + " WHERE url_path = ? " + "    AND disabled IS NULL" + "    AND account_id = ? ");
        ps.setString(1, url);
        ps.setString(2, account);

        return ps.getRow();
    }

    public static Rows getScosByAccountAndURLPrefix(Context ctx, Id account, String urlPrefix) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + (new Sco()).getSelectStar() + " FROM pps_scos"
                + " WHERE url_path LIKE ? AND disabled IS NULL AND account_id = ?");
        // The prefix is not escaped, so % or _ inside it act as wildcards.
        ps.setString(1, urlPrefix + "%");
        ps.setId(2, account);

        return ps.getRows();
    }

    public static Row getScoOwnerInfo(Context ctx, Id sco) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + (new Principal()).getSelectStar()
                + ", " + " (SELECT value FROM pps_acl_fields WHERE field_id=1 AND acl_id=p.principal_id) AS email"
                + " FROM pps_acls a, pps_principals p" + " WHERE a.acl_id=?" + "     AND a.owner_principal_id = "
                + "p.principal_id ");
        ps.setId(1, sco);

        return ps.getRow();
    }

    public static String getScoOwnerEmail(Context ctx, Id sco) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT af.value AS email"
                + " FROM pps_acls a, pps_acl_fields af" + " WHERE a.acl_id = ?"
                + " AND field_id = 1"
                + " AND af.acl_id = a.owner_principal_id ");
        ps.setId(1, sco);

        return ps.getRow().getString(FieldName.AF_EMAIL);
    }

    public static Row getScoByDomainAndURL(Context ctx, String url) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + (new Sco()).getSelectStar()
                + " FROM pps_scos s WHERE s.url_path = ?" + "     AND s.disabled IS NULL"
                + "     AND s.account_id IN" + "       (SELECT account_id"
                + "        FROM pps_accounts" + "        WHERE domain_name = ?"
                + "             AND disabled IS NULL)");
        ps.setString(1, url);
        // The sco is looked up in whichever enabled account owns the request host's domain name.
        ps.setString(2, ctx.getHost());

        return ps.getRow();
    }

    public static boolean isTrainingLinkOrFolder(Context ctx, Row sco) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT t.tree_id, t.type" + " FROM pps_trees t, pps_acl_rollup r"
                + " WHERE t.tree_id = r.parent_acl_id " + "    AND r.acl_id = ? ");
        ps.setId(1, sco.getId(Sco.ID));
        // getRow on an ACL with several tree parents takes just one of them.
        String treeType = ps.getRow().getString(Tree.TYPE);
        return Tree.TYPE_USER_COURSE.equals(treeType) ||
                Tree.TYPE_SHARED_TEMPLATES.equals(treeType) ||
                Tree.TYPE_COURSE.equals(treeType);
    }

    public static boolean isSourceIconEligibleForTraining(Context ctx, Row scoInfo, String icon, String type)
            throws StatusException, StatusException.Invalid, Exception {
        Sco sourceSco = new Sco(scoInfo.getId(Sco.SOURCE_ID));
        boolean isTypeEventOnDemandTraining = false;
        // Scos with no source id are never eligible; a source that cannot be fetched is treated as
        // not eligible too.
        if (sourceSco.getId(Sco.ID) != null) {
            try {
                Row sourceScoRow = ctx.fetch(sourceSco);
                String sourceIcon = sourceScoRow.getString(Sco.ICON);
                // Requires the sco itself to be an event with the event icon, and its source to be
                // a virtual classroom or have an eligible icon.
                isTypeEventOnDemandTraining = (Sco.ICON_EVENT.equals(icon) && Sco.TYPE_EVENT.equals(type))
                                              && (ScoLicenseTypeManager.isVirtualClassroom(sourceScoRow, null)
                                                  || isIconEligibleForTraining(sourceIcon));
            } catch (StatusException.NoData e) {
            }
        }
        return isTypeEventOnDemandTraining;
    }

}
