/*
 * Serves tag requests through eight action handlers, each named by its getName string under the
 * "TAG" module id, that create, disable, list and look up tags and link or unlink tags and ACL
 * entries. Tags belong to tag groups found by account id and group type. A new tag or group first
 * gets a new Acl row whose id becomes its own id, with the group or account as parent. Writing
 * handlers check MODIFY, DELETE or TAG_ACL on the target before writing, and a limited admin must
 * also hold EVENT_SUPER_ADMIN on the account. Two public static helpers, updateTagGroup and
 * createOrUpdateTag, find or create groups and tags for callers outside the handlers.
 */
package com.adobe.connect.tags;

import com.adobe.connect.dal.TagsDAL;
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
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclTag;
import com.lanvadex.breeze.model.Tag;
import com.lanvadex.breeze.model.TagGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagManager extends ActionDispatcher
{
    private static final Logger logger = LogManager.getLogger(TagManager.class);

    /**
     * The static block constructs one instance of each handler class when TagManager loads; none
     * of the instances is kept in a field here.
     */
    static
    {
        new TagUpdate();
        new TagDelete();
        new TagList();
        new TagInfo();
        new TagNames();

        new UpdateAclTags();
        new DeleteAclTags();
        new ListAclTags();
    }

    /*
     * add new tag or update existing tag
     */
    private static class TagUpdate extends ActionHandler
    {
        public String getName() { return "tag-update"; }
        public int getUpdate()  { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TAG"; }

        /**
         * Rows are handled one at a time in request order. A row that carries a tag id updates
         * that tag; a row without one creates a tag in the group chosen by the row's group type.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows rows = req.getRows();

            for (Iterator<Row> it=rows.iterator(); it.hasNext();) {
                Row row = it.next();
                Tag tag = new Tag();
                Row.copyRow(tag, row);

                // Names are trimmed before they are stored, so "  Sales " is saved as "Sales".
                if(tag.contains(Tag.TAG_NAME))
                    tag.set(Tag.TAG_NAME, tag.getString(Tag.TAG_NAME).trim());

                // An account id in the row takes precedence over the caller's account. It chooses
                // the group that is looked up and the account on which a limited admin must hold
                // EVENT_SUPER_ADMIN.
                Id accountId = row.contains(Account.ID) ? row.getId(Account.ID) : ctx.getAccount();

                if (tag.contains(Tag.TAG_ID))
                {
                    // update existing tag, do not change groupId
                    Id tagId = tag.getId(Tag.TAG_ID);
                    ctx.checkPermissions(Context.Perm.MODIFY, tagId);

                    if(ctx.isLimitedAdmin())
                        ctx.checkPermissions(Context.Perm.EVENT_SUPER_ADMIN ,accountId);

                    // Removing GROUP_ID stops an update from moving an existing tag into another
                    // group, even when the request row supplies one.
                    tag.remove(Tag.GROUP_ID);
                }
                else
                {
                    // create new tag
                    TagGroup tg = new TagGroup();
                    tg.set(TagGroup.GROUP_TYPE, row.getString(TagGroup.GROUP_TYPE));
                    tg.set(TagGroup.ACCOUNT_ID, accountId);
                    // The group is fetched by group type and account id. The permission check then
                    // runs on the group, because the new tag has no id yet.
                    final Row tgInfo = ctx.fetch(tg);
                    final Id groupId = tgInfo.getId(TagGroup.GROUP_ID);
                    ctx.checkPermissions(Context.Perm.MODIFY, groupId);

                    if(ctx.isLimitedAdmin())
                        ctx.checkPermissions(Context.Perm.EVENT_SUPER_ADMIN ,accountId);


                    // A new Acl row parented to the group is written first, so that its generated
                    // id can serve as the new tag's id.
                    Acl tagAcl = new Acl();
                    tagAcl.set(Acl.PARENT_ID, groupId);
                    ctx.update(tagAcl);

                    tag.set(Tag.TAG_ID, tagAcl.getId(Acl.ID));
                    tag.set(Tag.GROUP_ID, groupId);
                }

                ctx.update(tag);
            }
        }
    }

    /*
     * delete Tag
     */
    private static class TagDelete extends ActionHandler {
        public String getName() { return "tag-delete"; }
        public int getUpdate()  { return 0; }
        public long getAccess() {
            return 1L;
        }
        public String getModuleId() { return "TAG"; }

        /**
         * A tag is not removed from storage; it is marked disabled and its links to ACL entries
         * are deleted.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows rows = req.getRows();

            for (Iterator<Row> it = rows.iterator(); it.hasNext(); ) {
                Row row = it.next();
                final Id tagId = row.getId(Tag.TAG_ID);
                ctx.checkPermissions(Context.Perm.DELETE, tagId);

                if(ctx.isLimitedAdmin()){
                    Id accountId = row.contains(Account.ID) ? row.getId(Account.ID) : ctx.getAccount();
                    ctx.checkPermissions(Context.Perm.EVENT_SUPER_ADMIN ,accountId);
                }

                Tag tag = new Tag();
                tag.set(Tag.TAG_ID, tagId);
                tag.set(Tag.DISABLED, true);    // Set DISABLED instead of deleting.
                ctx.update(tag);
                // After the tag is disabled, its rows in the ACL-tag link table are removed
                // through deleteAclTag.
                TagDelete.deleteAclTag(ctx, tag);
            }
        }

        /**
         * Deletes every AclTag row that matches the tag id and returns the count reported by
         * deleteRows.
         */
        protected static int deleteAclTag(Context ctx, Id tagID) throws Exception {
            AclTag aclTag = new AclTag();
            aclTag.set(AclTag.TAG_ID, tagID);
            return ctx.deleteRows(aclTag);
        }
    }


    /*
     * get tag list
     */
    private static class TagList extends ActionHandler
    {
        public String getName() { return "tag-list"; }
        public int getUpdate()  { return 1; }
        public long getAccess() { return 0; }
        public String getModuleId() { return "TAG"; }

        /**
         * Each request row describes a tag group; the fetched group rows are collected and passed
         * together to TagsDAL.getTagList. Reading another account's groups needs VIEW on that
         * account, while the caller's own account needs no check.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows rows = req.getRows();

            Iterator<Row> it = rows.iterator();

            List<Row> tagGroupList = new ArrayList<>();

            while(it.hasNext()){
                Row row = it.next();
                TagGroup tagGroup = new TagGroup();
                Row.copyRow(tagGroup, row);

                final Id accountId = row.contains(Account.ID) ? row.getId(Account.ID) : ctx.getAccount();
                if (!accountId.equals(ctx.getAccount()))
                    ctx.checkPermissions(Context.Perm.VIEW, accountId);
                tagGroup.set(TagGroup.ACCOUNT_ID, accountId);

                final Row tagGroupInfo = ctx.fetch(tagGroup);
                tagGroupList.add(tagGroupInfo);
            }

            // When "ignore-filters" is true, no Filter is built from the request and the sort
            // parameters below are ignored as well.
            final boolean ignoreFilters = req.contains("ignore-filters") ? req.getBoolean("ignore-filters") : false;
            final Rows tagRows;

            if (ignoreFilters) {
                tagRows = TagsDAL.getTagList(ctx, tagGroupList, null);
            } else {
                tagRows = TagsDAL.getTagList(ctx, tagGroupList, new Filter(req, true));
            }

            // Only one sort is applied: if both sort-tag-name and sort-tag-description are
            // present, the name sort is used.
            if(!ignoreFilters && (req.contains("sort-tag-name") || req.contains("sort-tag-description"))){
                final String sortField;
                final String sortOrderString;
                if(req.contains("sort-tag-name")){
                    sortField = "tag-name";
                    sortOrderString = req.getString("sort-tag-name");
                } else {
                    sortField = "tag-description";
                    sortOrderString = req.getString("sort-tag-description");
                }

                // Any value other than asc or desc, in any case, gives 0, so every comparison
                // returns equal. Collections.sort is stable, so the list then keeps the order
                // returned by the DAL.
                final int sortOrder;
                if (sortOrderString.equalsIgnoreCase("asc"))
                    sortOrder = 1;
                else if (sortOrderString.equalsIgnoreCase("desc"))
                    sortOrder = -1;
                else
                    sortOrder = 0;

                ArrayList<Row> tagList = new ArrayList<>(tagRows.rowCount());
                Iterator<Row> tit = tagRows.iterator();
                while (tit.hasNext())
                    tagList.add(tit.next());
                Collections.sort(tagList, new Comparator<Row>() {
                    @Override
                    public int compare(Row row1, Row row2) {
                        try {
                            String tagName1 = row1.getString(sortField);
                            String tagName2 = row2.getString(sortField);
                            // Nulls are placed before non-null values, and then the direction is
                            // applied. With asc, null against "b" gives 1 * -1 = -1, so nulls come
                            // first; with desc they come last.
                            if (tagName1 == null || tagName2 == null)
                                return sortOrder * (tagName1 == null ? (tagName2 == null ? 0 : -1) : 1);

                            // The comparison ignores case, so with asc "apple" sorts before
                            // "Banana".
                            return sortOrder * String.CASE_INSENSITIVE_ORDER.compare(tagName1, tagName2);
                        } catch (StatusException e) {
                            // A failed field read is logged and treated as equal, so one bad row
                            // does not stop the sort.
                            logger.warn(e.getMessage(),e);
                            return 0;
                        }
                    }
                });
                resp.add("tag-list", "tag", tagList);
            } else {
                resp.add("tag-list", "tag", tagRows);
            }
        }
    }


    /*
     * get tag info by id
     */
    private static class TagInfo extends ActionHandler {
        public String getName() { return "tag-info"; }
        public int getUpdate()  { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TAG"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The tag id is read from the request itself, and VIEW is checked on it before the row
            // is fetched.
            Tag tag = new Tag(req);
            Id id = tag.getId(Tag.TAG_ID);

            ctx.checkPermissions(Context.Perm.VIEW, id);
            Row tagInfo = ctx.fetch(tag);

            resp.add("tag", tagInfo);
        }
    }


    /*
     * get tag info for a list of ids
     */
    private static class TagNames extends ActionHandler {
        public String getName() { return "tag-names"; }
        public int getUpdate()  { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TAG"; }

        /**
         * Each row becomes a Tag built with the context, and each id must pass VIEW before it is
         * fetched. The results keep the request order.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows rows = req.getRows();

            Iterator<Row> it = rows.iterator();

            List<Row> list = new LinkedList<>();
            while (it.hasNext()) {
                Row row = it.next();
                Tag tag = new Tag(ctx, row);
                Id id = tag.getId(Tag.TAG_ID);

                ctx.checkPermissions(Context.Perm.VIEW, id);
                Row tagInfo = ctx.fetch(tag);
                list.add(tagInfo);
            }

            resp.add("tag-names", "tags", Rows.getRows(list));
        }
    }

    /*
     * Update AclTable
     */
    private static class UpdateAclTags extends ActionHandler
    {
        public String getName() { return "update-acl-tags"; }
        public int getUpdate()  { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TAG"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // When ACL_ID is missing and "optional" is true, the handler returns without doing
            // anything instead of failing on the missing id.
            if(!req.contains(AclTag.ACL_ID) && req.contains("optional") && req.getBoolean("optional")){
                return;
            }

            Rows rows = req.getRows();

            // Rows are processed only when the request itself contains a TAG_ID field; without one
            // the handler does nothing.
            if( req.contains(AclTag.TAG_ID)){
                for (Iterator<Row> it = rows.iterator(); it.hasNext();) {
                    Row row = it.next();
                    AclTag at = new AclTag(row);
                    final Id aclId = row.getId(AclTag.ACL_ID);
                    final Id tagId = row.getId(AclTag.TAG_ID);
                    // "enable-tag" defaults to true, and the fetch decides the action. An existing
                    // link is deleted only when enable-tag is false. A missing link (NoData) is
                    // created only when enable-tag is true. The other two cases change nothing and
                    // skip the permission checks.
                    final boolean enableTag = row.contains("enable-tag") ? row.getBoolean("enable-tag") : true;
                    try {
                        ctx.fetch(at);
                        if(!enableTag){
                            ctx.checkPermissions(Context.Perm.TAG_ACL, aclId);
                            ctx.checkPermissions(Context.Perm.VIEW, tagId);
                            ctx.delete(at);
                        }
                    }
                    catch (StatusException.NoData nd) {
                        if(enableTag) {
                            ctx.checkPermissions(Context.Perm.TAG_ACL, aclId);
                            ctx.checkPermissions(Context.Perm.VIEW, tagId);
                            ctx.update(at);
                        }
                    }
                }
            }
        }
    }

    /*
     * Delete AclTable
     */
    private static class DeleteAclTags extends ActionHandler
    {
        public String getName() { return "delete-acl-tags"; }
        public int getUpdate()  { return 0; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TAG"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows rows = req.getRows();
            for (Iterator<Row> it = rows.iterator(); it.hasNext();)
            {
                final Row row = it.next();
                final AclTag at = new AclTag(row);

                // Both checks must pass before any row is removed: TAG_ACL on the ACL entry and
                // VIEW on the tag.
                ctx.checkPermissions(Context.Perm.TAG_ACL, row.getId(AclTag.ACL_ID));
                ctx.checkPermissions(Context.Perm.VIEW, row.getId(AclTag.TAG_ID));
                // deleteRows removes every AclTag row that matches the fields copied from the
                // request row.
                ctx.deleteRows(at);
            }
        }
    }

    /*
     * Get Acl Tags
     */
    private static class ListAclTags extends ActionHandler
    {
        public String getName() { return "list-acl-tags"; }
        public int getUpdate()  { return 1; }
        public long getAccess() { return 1L; }
        public String getModuleId() { return "TAG"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Only VIEW on the ACL id is needed; the request is also turned into a Filter for
            // TagsDAL.getAclTags.
            Id aclId = req.getId(AclTag.ACL_ID);

            ctx.checkPermissions(Context.Perm.VIEW, aclId);

            resp.add("acl-tag-list", "acl-tag", TagsDAL.getAclTags(ctx, aclId, new Filter(req)));
        }
    }


    /**
     * returns the taggroup row for the type.
     * If tag group for type does not exist it is created; its disabled flag is set to the given value
     * @param ctx
     * @param groupName
     * @param accountId
     * @param disable
     * @return  tag group row
     * @throws Exception
     */
    public static TagGroup updateTagGroup(Context ctx, String groupName, Id accountId, boolean disable) throws Exception {
        // The lookup runs in up to three stages, and the first fetch looks for a group with this
        // type and account.
        TagGroup tagGroup = new TagGroup();
        tagGroup.set(TagGroup.ACCOUNT_ID, accountId);
        tagGroup.set(TagGroup.GROUP_TYPE, groupName);
        try {
            Row tagGrouoInfo = ctx.fetch(tagGroup);
            tagGroup.set(TagGroup.GROUP_ID, tagGrouoInfo.getId(TagGroup.GROUP_ID));
        } catch (StatusException.NoData e) {
            // If that fetch returns NoData, it is repeated with DISABLED set to true, so a group
            // that was disabled earlier is found and reused.
            try {
                tagGroup.set(TagGroup.DISABLED, true);
                Row tagGroupInfo = ctx.fetch(tagGroup);
                tagGroup.set(TagGroup.GROUP_ID, tagGroupInfo.getId(TagGroup.GROUP_ID));
            } catch (StatusException.NoData ee) {
            /* Create Tag Group with new Acl ID. */
                Acl acl = new Acl();
                // When no group exists at all, a new Acl parented to the account supplies the
                // group id, and the description is the group name in braces, for example
                // "{meeting}".
                acl.set(Acl.PARENT_ID, accountId);
                ctx.update(acl);
                tagGroup.set(TagGroup.GROUP_ID, acl);
                tagGroup.set(TagGroup.GROUP_DESCRIPTION, "{" + groupName + "}");
            }
        }
        // Whichever stage ran, DISABLED is overwritten with the requested value before the single
        // write, so this method can create, re-enable or disable a group.
        tagGroup.set(TagGroup.DISABLED, disable);
        ctx.update(tagGroup);

        return tagGroup;
    }

    /**
     * Creates a tag for tagname and description for taggroup. if tag exists, it updates the properties
     * @param ctx
     * @param groupId
     * @param accountId
     * @param tagName
     * @param tagDescription
     * @param disabled
     * @return Tag Row
     * @throws Exception
     */
    public static Tag createOrUpdateTag(Context ctx, final Id groupId, final Id accountId, String tagName, String tagDescription, boolean disabled) throws Exception {
        // A tag is matched by group id and name through TagsDAL.getTagInfo. An existing tag keeps
        // its id; otherwise a new Acl parented to the group supplies one.
        Tag tag = new Tag();
        tag.set(Tag.GROUP_ID, groupId);
        tag.set(Tag.TAG_NAME, tagName);

        try {
            Row tagInfo = TagsDAL.getTagInfo(ctx, groupId, tagName);
            tag.set(Tag.TAG_ID, tagInfo.getId(Tag.TAG_ID));
        } catch (StatusException.NoData e) {
            Acl acl = new Acl();
            acl.set(Acl.PARENT_ID, groupId);
            ctx.update(acl);
            tag.set(Tag.TAG_ID, acl);
        }
        // The disabled flag and the description are always overwritten, so calling this with an
        // existing name updates that tag in place.
        tag.set(TagGroup.DISABLED, disabled);
        tag.set(Tag.TAG_DESCRIPTION, tagDescription);
        ctx.update(tag);

        return tag;
    }
}
