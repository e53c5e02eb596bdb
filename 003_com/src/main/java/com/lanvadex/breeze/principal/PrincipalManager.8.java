package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.NamedWebinarLicenseUpdate;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.sco.ScoManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);

    /**
     * Applies group membership changes, one per request row: "is-member" true adds the principal
     * to the group, false removes it. All membership writes, quota checks and license changes run
     * in one transaction. Folder updates, queued follow-up actions and folder deletions run only
     * after a successful commit.
     */
    private static class GroupMembershipUpdate extends ActionHandler {
        @Override
        public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception {
            // An optional request that carries no "is-member" flag is a no-op and returns before
            // any transaction is opened.
            if ((req.contains("optional")) && (req.getBoolean("optional")) && (!req.contains("is-member"))) {
                return;
            }
            boolean skipErrors = false;
            if ((req.contains("skip-errors")) && (req.getBoolean("skip-errors"))) {
                skipErrors = true;
            }
            // Defaults to true. When it is false, removing a member from a named webinar admin
            // group on a non-SKU 2.3 account is refused at the removal step.
            boolean confirmGroupRemoval = true;
            if (req.contains("confirm-group-removal")) {
                confirmGroupRemoval = req.getBoolean("confirm-group-removal");
            }
            long lastGroup = 0L;
            Rows groupParents = null;
            Set<String> changedPrimaryGroups = new HashSet<>();
            List<NamedWebinarLicenseUpdate> namedWebinarChanges = new ArrayList<>();
            List<Row> updates = new ArrayList<>();
            List<Id> deleteUpdates = new ArrayList<>();
            List<ActionRequest> requests = new ArrayList<>();
            Set<String> updateTypes = new HashSet<>();
            List<String> deleteUpdateTypes = new ArrayList<>();
            boolean userEventsTreeAvailable = checkForUserEventsTree(ctx, ctx.getAccount());
            boolean foundNamedHostUpgrade1000 = false;
            boolean foundNamedHostUpgrade1500 = false;

            // Pre-scan used only for primary admin creation. It records whether any row targets
            // the 1000 or 1500 named host upgrade group and stops once both are seen. The main
            // loop then skips the lower tiers: 500 is skipped if 1000 or 1500 is present, and 1000
            // is skipped if 1500 is present.
            if ((req.contains("create-primary-admin")) && (req.getBoolean("create-primary-admin"))) {
                Iterator<Row> i = req.getRows().iterator();
                while (i.hasNext()) {
                    Row row = i.next();
                    if (row.contains(GroupMember.GROUP_ID)) {
                        Principal nextGroup = new Principal();
                        nextGroup.set(Principal.ID, row.getId(GroupMember.GROUP_ID));
                        Row nextGroupRow = ctx.fetch(nextGroup);
                        String nextGroupType = nextGroupRow.getString(Principal.TYPE);
                        if (nextGroupType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1000)) {
                            foundNamedHostUpgrade1000 = true;
                        } else if (nextGroupType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1500)) {
                            foundNamedHostUpgrade1500 = true;
                        }
                        if ((foundNamedHostUpgrade1000) && (foundNamedHostUpgrade1500)) {
                            break;
                        }
                    }
                }

            }
            boolean foundError = false;
            try {
                // Unlimited updates stay enabled only for the transaction. Both branches of the
                // finally block turn them off again.
                ctx.setAllowUnlimitedUpdates(true);
                ctx.beginTrans();
                Iterator<Row> i = req.getRows().iterator();
                while (i.hasNext()) {
                    Row row = i.next();
                    Principal nextGroup = null;
                    Row nextGroupInfo = null;
                    String parentType = null;
                    if (row.contains(GroupMember.GROUP_ID)) {
                        nextGroup = new Principal();
                        nextGroup.set(Principal.ID, row.getId(GroupMember.GROUP_ID));
                        nextGroupInfo = ctx.fetch(nextGroup);
                        parentType = nextGroupInfo.getString(Principal.TYPE);

                        boolean primaryAdmin = req.contains("create-primary-admin") ? req.getBoolean("create-primary-admin") : false;
                        // When creating a primary admin, rows into the named webinar or VC admin
                        // groups are skipped. On SKU 2.3 accounts, rows into pro pack, live admin
                        // and event admin groups are skipped too, as are the lower named host
                        // upgrade tiers found by the pre-scan.
                        if ((primaryAdmin) && ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) ||
                                (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) ||
                                (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) ||
                                (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) ||
                                (parentType.equals(Principal.TYPE_NAMED_VC_ADMINS)) ||
                                ((AccountUtils.isSku23(ctx, ctx.getAccount())) &&
                                        ((parentType.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS)) ||
                                                (parentType.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS)) ||
                                                (parentType.equals(Principal.TYPE_LIVE_ADMINS)) ||
                                                (parentType.equals(Principal.TYPE_EVENT_ADMINS))))) ||
                                ((primaryAdmin) && ((parentType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_500) ?
                                        foundNamedHostUpgrade1000 || foundNamedHostUpgrade1500 :
                                        (parentType.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1000)) && foundNamedHostUpgrade1500)))) {
                            continue;
                        }
                    }

                    // A "group-type" value overrides any group id with the account's group of that
                    // type. If no such group exists, the row is silently skipped.
                    if (row.contains("group-type")) {
                        try {
                            Row group = PrincipalDAL.getGroupByType(ctx, row.getString("group-type"), ctx.getAccount());
                            row.set(GroupMember.GROUP_ID, group.getId(Principal.ID));
                        } catch (StatusException e) {
                            continue;
                        }
                    }

                    // Refetched because the group id may have just been replaced from
                    // "group-type".
                    nextGroup = new Principal();
                    nextGroup.set(Principal.ID, row.getId(GroupMember.GROUP_ID));
                    nextGroupInfo = ctx.fetch(nextGroup);

                    if (nextGroupInfo.getString("type").startsWith("external-")) {
                        checkExternalUserModPerm(ctx, ctx.getAccount());
                    }

                    // Event groups are checked against the event SCO that the group's shortcut
                    // points to. A caller changing their own membership is checked with a
                    // different permission constant than a caller changing someone else's.
                    if (Principal.TYPE_EVENT_GROUP.equals(nextGroupInfo.getString(Principal.TYPE))) {
                        ScoShortcut eventGroupShortcut = new ScoShortcut();
                        eventGroupShortcut.set(ScoShortcut.ACL_ID, row.getId(GroupMember.GROUP_ID));
                        eventGroupShortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
                        Row shortcutInfo = ctx.fetch(eventGroupShortcut);

                        Id eventId = shortcutInfo.getId(ScoShortcut.SCO_ID);
                        if (ctx.getUser().getDatabaseId() == row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId()) {
                            ctx.checkPermissions(4L, eventId);
                        } else {
                            ctx.checkPermissions(8L, eventId);
                        }
                    } else {
                        // Fallback chain. If the first three checks pass, the change is allowed.
                        // Otherwise a second permission on both group and principal is accepted,
                        // but only for the event admins group. Otherwise a training manager is
                        // accepted, but only for training groups. Otherwise a limited admin is
                        // accepted for any group except the admin groups, given either of two
                        // account-level permissions. Failing all of that, the exception is
                        // rethrown.
                        try {
                            ctx.checkPermissions(8L, row.getId(GroupMember.GROUP_ID));
                            ctx.checkPermissions(8L, row.getId(GroupMember.PRINCIPAL_ID));
                            ctx.checkPermissions(17179869184L, row.getId(GroupMember.PRINCIPAL_ID));
                        } catch (Exception ee) {
                            try {
                                ctx.checkPermissions(72057594037927936L, row.getId(GroupMember.GROUP_ID));
                                ctx.checkPermissions(72057594037927936L, row.getId(GroupMember.PRINCIPAL_ID));
                                if (!Principal.TYPE_EVENT_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) {
                                    throw ee;
                                }
                            } catch (Exception e) {
                                if (((req.contains("training")) && (req.getBoolean("training"))) && (ctx.isTrainingManager(false))) {
                                    if (!isTrainingGroup(ctx, String.valueOf(row.getId(GroupMember.GROUP_ID).getDatabaseId()))) {
                                        throw e;
                                    }
                                    logger.info("Allowing training manager " + ctx.getUserDesc() + " to add principal " + row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId() + " to group " + row.getId(GroupMember.GROUP_ID).getDatabaseId());
                                } else if (ctx.isLimitedAdmin()) {
                                    try {
                                        if ((Principal.TYPE_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_HOSTED_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_ADMINS_LIMITED.equals(nextGroupInfo.getString(Principal.TYPE)))) {
                                            throw e;
                                        }
                                        ctx.checkPermissions(8796093022208L, ctx.getAccount());
                                    } catch (StatusException.NoAccess.Denied se) {
                                        if ((Principal.TYPE_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_HOSTED_ADMINS.equals(nextGroupInfo.getString(Principal.TYPE))) || (Principal.TYPE_ADMINS_LIMITED.equals(nextGroupInfo.getString(Principal.TYPE)))) {
                                            throw e;
                                        }
                                        ctx.checkPermissions(137438953472L, ctx.getAccount());
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                    }

                    // Group ancestry is looked up again only when the group id differs from the
                    // previous row's. Rows for the same group reuse one lookup.
                    if (!(lastGroup == row.getLong(GroupMember.GROUP_ID))) {
                        groupParents = PrincipalDAL.getPrincipalGroups(ctx, row.getId(GroupMember.GROUP_ID));
                    }

                    lastGroup = row.getLong(GroupMember.GROUP_ID);
                    boolean illegalParent = false;
                    Iterator<Row> j = groupParents.iterator();
                    while (j.hasNext()) {
                        Row parent = j.next();
                        // Every entry in the group's ancestry must be able to hold children. If
                        // any entry cannot, the whole request fails.
                        if (!parent.getBoolean(Principal.HAS_CHILDREN)) {
                            throw new StatusException.Invalid.Format(row.realName(GroupMember.GROUP_ID), 4);
                        }
                        // The principal appearing in the target group's ancestry means the
                        // membership would form a cycle. With skip-errors set, only this row is
                        // skipped. Otherwise the request fails, with a dedicated error for named
                        // webinar and VC admin groups.
                        if (parent.getId(Principal.ID).getDatabaseId() == row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId()) {
                            logger.info("Cycled Group Membership Not Allowed:  Group Id " + row.getId(GroupMember.PRINCIPAL_ID).getDatabaseId());
                            if (!skipErrors) {
                                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) || (parentType.equals(Principal.TYPE_NAMED_VC_ADMINS))) {
                                    throw new StatusException.Invalid.AddingGroupToNamedGroupNotAllowed();
                                }
                                throw new StatusException.Invalid.IllegalParent(row.realName(GroupMember.PRINCIPAL_ID), 4);
                            }
                            illegalParent = true;
                        }

                        // When "set-account-id" is given, it must match the account of every group
                        // in the ancestry.
                        if ((row.contains("set-account-id")) && (!row.getString("set-account-id").equals(parent.getString(Account.ID)))) {
                            throw new StatusException.Invalid.IllegalParent(row.realName(GroupMember.GROUP_ID), 4);
                        }
                    }
                    if (illegalParent) {
                        continue;
                    }
                    GroupMember groupMember = new GroupMember(row);

                    // true adds or updates the membership row; false deletes it.
                    if ((row.getBoolean("is-member"))) {
                        ctx.update(groupMember);
                    } else {
                        ctx.delete(groupMember);
                    }

                    // we know this exists so no need for a try catch block
                    Row principalInfo = ctx.fetch(new Principal(row.getId(Principal.ID)));


                    // Side effects apply only for enabled groups in the ancestry whose type is in
                    // the licensed or folder-bearing set below. parentType is overwritten here, so
                    // the code after this loop sees the last such group's type.
                    Iterator<Row> j1 = groupParents.iterator();
                    while (j1.hasNext()) {
                        Row parent = j1.next();
                        if(parent.getString(Principal.DISABLED) == null) {
                            parentType = parent.getString(Principal.TYPE);

                            if ((parentType.equals(Principal.TYPE_AUTHORS)) || (parentType.equals(Principal.TYPE_COURSE_ADMINS)) || (parentType.equals(Principal.TYPE_LIVE_ADMINS)) || (parentType.equals(Principal.TYPE_EVENT_ADMINS)) || (parentType.equals(Principal.TYPE_LEARNERS)) || (parentType.equals(Principal.TYPE_SEMINAR_ADMINS)) || (parentType.equals(Principal.TYPE_NAMED_VC_ADMINS)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) || (isNamedLicenseHostGroup(parentType)) || (isNamedHostUpgradeGroup(parentType)) || (parentType.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS)) || (parentType.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS)) || (parentType.equals(Principal.TYPE_CONCURRENT_HOSTS))) {
                                if (row.getBoolean("is-member")) {
                                    if (((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25))) && (!AccountUtils.isSku23(ctx, ctx.getAccount()))) {

                                        // Outside SKU 2.3, a principal may hold only one named
                                        // webinar admin group. An enabled existing one is an
                                        // error. A disabled existing one is dropped: membership
                                        // and folder are deleted, license removal is queued, and
                                        // its quota is recalculated.
                                        Row group = getWebinarGroupNameByPrincipal(ctx, groupMember.getId(Principal.ID), parent.getId(Principal.ACCOUNT_ID), parent.getId(Principal.ID));
                                        if (group != null) {
                                            if (group.getString(Principal.DISABLED) == null) {
                                                throw new StatusException.NamedWebinarGroupException.DuplicatedNamedWebinarGroupEntry(group.getString(Principal.NAME));
                                            } else {
                                                Row disabledGroupMemberRow = Row.copyRow(row);
                                                disabledGroupMemberRow.set(GroupMember.GROUP_ID, group.getId(Principal.ID));
                                                GroupMember disabledGroupMember = new GroupMember(disabledGroupMemberRow);
                                                ctx.delete(disabledGroupMember);
                                                deleteUserFolder(ctx, disabledGroupMember.getId(Principal.ID), group.getString(Principal.TYPE));
                                                NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(disabledGroupMember.getId(Principal.ID), group.getId(Principal.ID), group.getId(Principal.ACCOUNT_ID), group.getString(Principal.TYPE), false);
                                                namedWebinarChanges.add(change);
                                                changedPrimaryGroups.add(group.getString(Principal.ID));
                                            }
                                        }
                                    }
                                    // Seminar admin folders are created only when the group holds
                                    // the given permission on itself and a user events tree
                                    // exists, or the account is SKU 2.3. Any failure here is
                                    // logged and does not stop the request.
                                    if (parentType.equals(Principal.TYPE_SEMINAR_ADMINS)) {
                                        try {
                                            if ((CoreDAL.checkPermissions(ctx, ctx.getSession(), parent.getId(Principal.ID), parent.getId(Principal.ID), null, 144115188075855872L, new HashMap<>(), new HashMap<>())) && (userEventsTreeAvailable || AccountUtils.isSku23(ctx, ctx.getAccount()))) {
                                                createUserFolder(ctx, parent, principalInfo, updates, updateTypes);
                                            }
                                        } catch (Exception e) {
                                            logger.error(e);
                                        }
                                    } else {
                                        // Folder changes are only collected here; updates and
                                        // dispatched requests run after commit.
                                        createUserFolder(ctx, parent, principalInfo, updates, updateTypes, requests);
                                    }
                                } else {
                                    // With confirm-group-removal false, a removal from a named
                                    // webinar admin group on a non-SKU 2.3 account aborts the
                                    // whole transaction.
                                    if (((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25))) && (!confirmGroupRemoval) && (!AccountUtils.isSku23(ctx, ctx.getAccount()))) {
                                        throw new StatusException.NamedWebinarGroupException.RemovingNamedWebinarGroupEntry();
                                    }
                                    // These two lists are filled together so they stay
                                    // index-aligned. The folders are deleted only after commit.
                                    deleteUpdates.add(row.getId(Principal.ID));
                                    deleteUpdateTypes.add(parentType);
                                }

                                // The 25-seat group records a license change only outside SKU 2.3;
                                // the other named webinar sizes always do.
                                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)) || (parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)) || ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) && (!AccountUtils.isSku23(ctx, ctx.getAccount())))) {
                                    NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(groupMember.getId(Principal.ID), parent.getId(Principal.ID), parent.getId(Principal.ACCOUNT_ID), parentType, row.getBoolean("is-member"));
                                    namedWebinarChanges.add(change);
                                }
                                // Collected in a set, so each group's quota is recalculated once,
                                // however many rows touched it.
                                changedPrimaryGroups.add(parent.getString(Principal.ID));
                            }
                        }
                    }

                    // process changes on My Webinar groups in SKU 2.3
                    if ((ctx.isSku23()) && (isMyWebinarProvisionDependentGroup(parentType))) {
                        // principal is not a group -> one update for it, with group id NULL
                        if (!principalInfo.getBoolean(Principal.HAS_CHILDREN)) {
                            NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(groupMember.getId(Principal.ID), null, ctx.getAccount(), parentType, row.getBoolean("is-member"));
                            namedWebinarChanges.add(change);
                        } else { // principal is a group - one update for each of its user members
                            // Group members are expanded to their user members, one license update
                            // each.
                            Rows groupsMembers = PrincipalDAL.getUserMembers(ctx, principalInfo.getId(Principal.ID));
                            Iterator<Row> iter = groupsMembers.iterator();
                            while (iter.hasNext()) {
                                Principal currentPrincipal = new Principal(ctx, iter.next());
                                NamedWebinarLicenseUpdate change = new NamedWebinarLicenseUpdate(currentPrincipal.getId(Principal.ID), null, ctx.getAccount(), parentType, row.getBoolean("is-member"));
                                namedWebinarChanges.add(change);
                            }
                        }

                    }

                }

                Iterator<String> i1 = changedPrimaryGroups.iterator();
                while (i1.hasNext()) {
                    GroupMember groupMember = new GroupMember();
                    groupMember.set(GroupMember.GROUP_ID, i1.next());
                    // The quota is recalculated from the group's user member count after all
                    // membership changes in this transaction.
                    long memberCount = PrincipalDAL.getUserMembersCount(ctx, groupMember.getId(GroupMember.GROUP_ID));
                    try {
                        QuotaManager.updateQuota(ctx, groupMember.getId(GroupMember.GROUP_ID), null, 0, memberCount);
                    } catch (StatusException.NoAccess.NoQuota e) {
                        // could still have limited user group permission.  check this
                        try {
                            ctx.checkPermissions(16384L, groupMember.getId(GroupMember.GROUP_ID));
                        } catch (StatusException e1) {
                            // don't have limited user permission.  throw original lack of quota exception
                            throw e;
                        }
                    }
                }
                // License changes are applied in the order recorded, inside the transaction. SKU
                // 2.3 refreshes the principal's license; otherwise the license is added or removed
                // explicitly.
                for (int i2 = 0; i2 < namedWebinarChanges.size(); i2++) {
                    NamedWebinarLicenseUpdate entry = namedWebinarChanges.get(i2);
                    if (ctx.isSku23()) {
                        // refresh webinar license
                        ScoManager.refreshWebinarLicenseSKU23(ctx, entry.getPrincipalId(), entry.getAccountId());
                    } else {
                        // functionality without SKU 2.3
                        ScoManager.addRemoveWebinarLicense(ctx, entry.getPrincipalId(), entry.getGroupId(), entry.getAccountId(), entry.isAdd());

                    }
                }
            } catch (Exception e) {
                // Tells the finally block to roll back instead of committing.
                foundError = true;
                throw e;
            } finally {
                if (foundError) {
                    ctx.failTrans();
                    ctx.setAllowUnlimitedUpdates(false);
                } else {
                    // Everything after the commit runs outside the transaction. A failure from
                    // here on propagates, but the committed membership changes stay.
                    ctx.commitTrans();
                    ctx.setAllowUnlimitedUpdates(false);
                    Iterator<Row> iter = updates.iterator();
                    while (iter.hasNext()) {
                        ctx.update(iter.next());
                    }
                    Iterator<ActionRequest> iter1 = requests.iterator();
                    while (iter1.hasNext()) {
                        ActionRequest request = iter1.next();
                        String actionName = request.getString("action-name");
                        boolean throwException = request.getBoolean("throw");
                        String log = request.getString("log");

                        // The control keys are removed so that only the action's own parameters
                        // are dispatched.
                        request.remove("action-name");
                        request.remove("throw");
                        request.remove("log");
                        logger.info(log);
                        try {
                            ctx.dispatch(actionName, request, new ActionResponse());
                        } catch (Exception e) {
                            logger.warn("Failed when trying to : " + log);
                            // A failed follow-up action is only logged unless its request asked
                            // for the failure to be thrown.
                            if (throwException) {
                                throw e;
                            }
                        }
                    }

                    Iterator updateIter = deleteUpdates.iterator();
                    Iterator updateTypeIter = deleteUpdateTypes.iterator();
                    // The lists always have equal length, since entries are added to both at the
                    // same point.
                    while ((updateIter.hasNext()) && (updateTypeIter.hasNext())) {
                        deleteUserFolder(ctx, (Id) updateIter.next(), (String) updateTypeIter.next());
                    }
                }
            }
        }
    }

    /**
     * Returns false when the account has no user events tree entry, when the SCO it names is
     * missing or disabled, or when the lookup returns several rows (logged). Any other failure
     * propagates to the caller.
     */
    public static boolean checkForUserEventsTree(Context ctx, Id accountId) throws Exception {
        boolean treeAvailable = true;
        try {
            Row userEventsTree = ScoManager.getTreeByType(ctx, Tree.TYPE_USER_EVENT, accountId);
            Sco userEventsSco = new Sco();
            userEventsSco.set(Sco.ACCOUNT_ID, accountId);
            userEventsSco.set(Sco.ID, userEventsTree.getId(Tree.ID));
            // verify the existence of the sco that is designated as the user events tree by the tree table
            userEventsSco.set(Sco.DISABLED, false);
            ctx.fetch(userEventsSco);
        } catch (StatusException.NoData e) {
            treeAvailable = false;
        } catch (StatusException.TooMuchData e) {
            treeAvailable = false;
            logger.error("Unable to check correctly if User Events tree is available, due to multiple results returned", e);
        }
        logger.debug("checkForUserEventsTree: " + treeAvailable);
        return treeAvailable;
    }

    /**
     * Delegates to the data layer with no added permission check.
     */
    public static Rows getUserMembers(Context ctx, Id groupId) throws Exception {
        return PrincipalDAL.getUserMembers(ctx, groupId);
    }

}
