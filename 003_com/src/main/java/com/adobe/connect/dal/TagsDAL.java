package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.breeze.model.TagGroup;

import java.util.Collections;
import java.util.List;

/**
 * Tags (PPS_TAGS) in their groups (PPS_TAG_GROUPS) and the tags put on acls (PPS_ACL_TAGS).
 */
public class TagsDAL {

    /**
     * Shared by getTagList and getAclTags so both give the same columns; every query using it must
     * alias the tables as t and g.
     */
    private static final String TAG_COLUMNS = "t.tag_id, t.group_id, t.tag_name, t.tag_description, g.group_type, g.account_id";

    /**
     * The enabled tags of the groups.
     */
    public static Rows getTagList(Context ctx, List<Row> tagGroups, Filter filter) throws Exception {
        // An empty IN () list is not valid SQL, so a null or empty group list gives an empty
        // result without a query.
        if (tagGroups == null || tagGroups.isEmpty()) {
            return Rows.getRows(Collections.<Row>emptyList());
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM (SELECT " + TAG_COLUMNS
                + " FROM pps_tags t, pps_tag_groups g WHERE g.group_id = t.group_id AND t.disabled IS NULL AND t.group_id IN (");
        // One placeholder per group, e.g. three groups give "IN (?, ?, ?)"; the binding loop below
        // must walk the list in the same order.
        for (int i = 0; i < tagGroups.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(")) x WHERE 1 = 1");
        Statement ps = ctx.prepareStatement(sql.toString(), filter);
        int index = 1;
        for (Row group : tagGroups) {
            ps.setId(index++, group.getId(TagGroup.GROUP_ID));
        }
        return ps.getRows();
    }

    /**
     * The tag of that name in a group, enabled or not; NoData when there is none.
     */
    public static Row getTagInfo(Context ctx, Id groupId, String tagName) throws Exception {
        // The lowest tag_id wins when a name occurs twice in the group; the disabled column is
        // returned so a caller can tell a disabled tag from an enabled one.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 tag_id, group_id, tag_name, tag_description, disabled "
                + "FROM pps_tags WHERE group_id = ? AND tag_name = ? ORDER BY tag_id");
        ps.setId(1, groupId);
        ps.setString(2, tagName);
        return ps.getRow();
    }

    /**
     * The enabled tags put on an acl.
     */
    public static Rows getAclTags(Context ctx, Id aclId, Filter filter) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM (SELECT at.acl_id, " + TAG_COLUMNS
                + " FROM pps_acl_tags at, pps_tags t, pps_tag_groups g "
                + "WHERE at.acl_id = ? AND t.tag_id = at.tag_id AND g.group_id = t.group_id AND t.disabled IS NULL) x "
                + "WHERE 1 = 1", filter);
        ps.setId(1, aclId);
        return ps.getRows();
    }
}
