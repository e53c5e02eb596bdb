/*
 * Decides the licence and concurrent-user quota that apply to a running meeting room, checks host
 * membership, and tracks shared-events licence usage. getRunningMeetingRoomQuota and
 * getNamedLicenseForRunningRoom share one decision order: room space, then the account's
 * named-plan type, then the room owner's upgrade groups, then the concurrent-users feature.
 * getRoomOwnerId caches the owner on the Context's sco properties, so repeated lookups for the
 * same room in one context skip the database. The shared-events methods treat a licence as a
 * series of fixed-hour windows: a stored timestamp opens a window and the events quota is
 * incremented once per window.
 */
package com.lanvadex.breeze.meeting;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method is static and keeps no state of its own; the only shared state is what is written
 * into the Context and the ACL tables.
 */
public class RoomLicenseEnforcementManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(RoomLicenseEnforcementManager.class);
    /**
     * Returns the quota row that limits a live room, or null when no limit applies. In a user room
     * the owner's named-host upgrade groups are checked from highest to lowest, so an owner in
     * both the 1500 and 500 groups gets the 1500 group's per-meeting quota. Any failure on the
     * user-room path is logged and rethrown as InternalError, including NoData from a quota
     * lookup.
     */
    public static Row getRunningMeetingRoomQuota(Context ctx, Row sco, Id accountId, boolean isVC) throws Exception {
        String roomSpace = ScoLicenseTypeManager.getRoomSpace(ctx, sco.getId(Sco.ID), accountId);

        boolean isConcurrentUserEnabled =
                !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);

        boolean isNameBasePlanEnabled =
                !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS);
        // Stays null when the named-base-plans feature is disabled or the account has no plan-type
        // field; each later branch keys on that null.
        String planType = null;
        if(isNameBasePlanEnabled){
            try {
                Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_NAMED_BASE_PLAN_TYPE);
                planType = row.getString(AclField.VALUE);
            } catch (StatusException.NoData e) {
                //No named plan type field set
            }
        }

        Id scoId = sco.getId(Sco.ID);

        // Room space is compared case-insensitively, so "UserRoom" and "userroom" both take the
        // owner-based path. A null room space would throw before the try block and so would not be
        // wrapped.
        if (roomSpace.equalsIgnoreCase("userroom")) {
            try {

                   Id roomOwnerId = getRoomOwnerId(ctx, scoId, accountId);
                   // Named-plan checks run only when a plan type exists and the owner belongs to
                   // the group that plan maps to; otherwise control falls through to the
                   // concurrent-user checks.
                   if(planType != null){
                       String groupType = AccountManager.getGroupByNamedPlanType(planType);
                       boolean isUserNamedHost = PrincipalManager.isPrincipalMemberOfGroupType(ctx,roomOwnerId,accountId,groupType);
                       if(isUserNamedHost){

                           //Check if host have upgrade limit group
                           boolean isUserUpgrade1500Host = PrincipalManager.isPrincipalMemberOfGroupType(
                                   ctx, roomOwnerId,
                                   accountId, Principal.TYPE_NAMED_HOST_UPGRADE_1500);
                           if (isUserUpgrade1500Host) {
                               Row group = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_NAMED_HOST_UPGRADE_1500, accountId);
                               Row quota = QuotaManager.getQuota(ctx, group.getId(Principal.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                               return quota;
                           }

                           boolean isUserUpgrade1000Host = PrincipalManager.isPrincipalMemberOfGroupType(
                                   ctx, roomOwnerId,
                                   accountId, Principal.TYPE_NAMED_HOST_UPGRADE_1000);
                           if (isUserUpgrade1000Host) {
                               Row group = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_NAMED_HOST_UPGRADE_1000, accountId);
                               Row quota = QuotaManager.getQuota(ctx, group.getId(Principal.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                               return quota;
                           }

                           boolean isUserUpgrade500Host = PrincipalManager.isPrincipalMemberOfGroupType(
                                   ctx, roomOwnerId,
                                   accountId, Principal.TYPE_NAMED_HOST_UPGRADE_500);
                           if (isUserUpgrade500Host) {
                               Row group = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_NAMED_HOST_UPGRADE_500, accountId);
                               Row quota = QuotaManager.getQuota(ctx, group.getId(Principal.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                               return quota;
                           }

                           // A named host without an upgrade group gets the per-meeting quota
                           // stored on the account's meeting tree. If the account has no meeting
                           // tree, control falls through to the concurrent-user checks below.
                           Row meetingTree = ScoManager.getTreeByType(ctx, Tree.TYPE_MEETING, accountId);
                           if (meetingTree != null) {
                               Row quota = QuotaManager.getQuota(ctx, meetingTree.getId(Tree.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                               return quota; //return user room named limit
                           }

                       }

                   }

                    // Virtual classrooms and accounts without concurrent users get no limit here,
                    // even when the owner belongs to the concurrent-host group.
                    if(!isConcurrentUserEnabled || isVC){
                       return null;
                   }

                   boolean isUserConcurrentUserHost = PrincipalManager.isPrincipalMemberOfGroupType(
                           ctx,roomOwnerId,
                           accountId,Principal.TYPE_CONCURRENT_HOSTS);
                   if(!isUserConcurrentUserHost){
                      return null;
                    }
                    // Concurrent hosts share the account-wide live-user quota, not a per-meeting
                    // one.
                    Row quota = QuotaManager.getQuota(ctx, accountId, AclQuota.TYPE_LIVE_USER);
                    return quota;

            } catch (Exception e) {
                logger.error("Error while getting running room quota ",e);
                throw  new StatusException.InternalError(e);
            }

        }else{
            //If concurrent users are enabled and the room isn't a virtual classroom.
            if(isConcurrentUserEnabled && !isVC){
                Row quota = QuotaManager.getQuota(ctx, accountId, AclQuota.TYPE_LIVE_USER);
                return quota;
            }else if(planType != null){
                Row meetingTree = ScoManager.getTreeByType(ctx, Tree.TYPE_MEETING, accountId);
                if (meetingTree != null) {
                    Row quota = QuotaManager.getQuota(ctx, meetingTree.getId(Tree.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    return quota;
               }
            }
            // Reached when neither quota applies, or when a named plan exists but the account has
            // no meeting tree. Non-VC rooms then get a built-in row rather than null.
            if(!isVC){

                //Default per-meeting limit when no quota entry applies
                Row quotaRow = Row.emptyRow();
                quotaRow.set(AclQuota.ID, accountId);
                quotaRow.set(AclQuota.QUOTA_ID, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                quotaRow.set(AclQuota.LIMIT, 1L);
                quotaRow.set(AclQuota.SOFT_LIMIT, 1L);
                quotaRow.set(AclQuota.USED, 0L);
                quotaRow.set(AclQuota.THRESHOLD_PCT, 100L);
                quotaRow.set(AclQuota.EMAIL_NOTIF, true);
                return quotaRow;
            }
         }

        // Only virtual classrooms in a shared room with no applicable quota get null here.
        return null;
    }

    /**
     * True when the licence string equals any of the six named training or webinar types or any of
     * the three upgrade types. The argument must be non-null, since equals is called on it.
     */
    public static boolean isBaseLicenseNamedPlan(String roomBaseLicense) {
        return roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_NAMED_TRAINING_PREMIUM) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_NAMED_WEBINAR_PREMIUM) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_NAMED_TRAINING_ENTERPRISE) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_NAMED_WEBINAR_ENTERPRISE) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_NAMED_TRAINING_STANDARD) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_NAMED_WEBINAR_STANDARD) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_UPGRADE_500) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_UPGRADE_1000) ||
                roomBaseLicense.equals(ScoAsset.BASE_LICENSE_TYPE_UPGRADE_1500);
    }

    /**
     * A licence with a number-of-events quota row counts as shared-events; any other licence
     * counts as shared-rooms.
     */
    public static String getSharedRoomsLicenseTypeById(Context ctx, Id licenseId) throws Exception {
        if (isSharedEventsLicense(ctx, licenseId)) {
            return "shared-events";
        } else {
            return "shared-rooms";
        }
    }

    /**
     * Mirrors getRunningMeetingRoomQuota's decision order but returns a base licence type instead
     * of a quota row. Where that method returns null, this one returns the standby type. It
     * returns null outright when AccountUtils.isSku23 is false.
     */
    public static String getNamedLicenseForRunningRoom(Context ctx, Row sco, Id accountId) throws Exception {

        boolean isSku23 = AccountUtils.isSku23(ctx, accountId);
        if (!isSku23) {
            return null;
        }

        boolean isVC = ScoLicenseTypeManager.isVirtualClassroom(ctx, sco.getId(Sco.ID));

        Id scoId = sco.getId(Sco.ID);
        String roomSpace = ScoLicenseTypeManager.getRoomSpace(ctx, scoId, accountId);

        boolean isConcurrentUserEnabled =
                !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);

        boolean isNameBasePlanEnabled =
                !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS);
        String planType = null;
        if(isNameBasePlanEnabled){
            try {
                Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_NAMED_BASE_PLAN_TYPE);
                planType = row.getString(AclField.VALUE);
            } catch (StatusException.NoData e) {
                //No named plan type field set
            }
        }

        // Only the user-room path resolves the owner; shared rooms decide from account features
        // alone.
        if (roomSpace.equalsIgnoreCase("userroom")) {
            try {
                Id roomOwnerId = getRoomOwnerId(ctx, scoId, accountId);
                if (planType != null) {
                    String groupType = AccountManager.getGroupByNamedPlanType(planType);
                    boolean isUserNamedHost = PrincipalManager.isPrincipalMemberOfGroupType(ctx, roomOwnerId, accountId, groupType);
                    if (isUserNamedHost) {

                        //Check if host have upgrade-1500 group else upgrade-1000 Group else upgrade-500 group
                        boolean isUserUpgrade1500Host = PrincipalManager.isPrincipalMemberOfGroupType(
                                ctx, roomOwnerId,
                                accountId, Principal.TYPE_NAMED_HOST_UPGRADE_1500);
                        if (isUserUpgrade1500Host) {
                            return ScoAsset.BASE_LICENSE_TYPE_UPGRADE_1500;
                        }

                        boolean isUserUpgrade1000Host = PrincipalManager.isPrincipalMemberOfGroupType(
                                ctx, roomOwnerId,
                                accountId, Principal.TYPE_NAMED_HOST_UPGRADE_1000);
                        if (isUserUpgrade1000Host) {
                            return ScoAsset.BASE_LICENSE_TYPE_UPGRADE_1000;
                        }

                        boolean isUserUpgrade500Host = PrincipalManager.isPrincipalMemberOfGroupType(
                                ctx, roomOwnerId,
                                accountId, Principal.TYPE_NAMED_HOST_UPGRADE_500);
                        if (isUserUpgrade500Host) {
                            return ScoAsset.BASE_LICENSE_TYPE_UPGRADE_500;
                        }

                        return getBaseLicenseByNamedPlanType(planType);
                    }
                }

                // A user-room owner who is neither a named host nor a concurrent host, or any
                // owner in a virtual classroom without a named plan, falls back to standby.
                if(!isConcurrentUserEnabled || isVC){
                    return ScoAsset.BASE_LICENSE_TYPE_STANDBY;
                }

                boolean isUserConcurrentUserHost = PrincipalManager.isPrincipalMemberOfGroupType(
                        ctx,roomOwnerId,
                        accountId,Principal.TYPE_CONCURRENT_HOSTS);

                if(!isUserConcurrentUserHost){
                    return ScoAsset.BASE_LICENSE_TYPE_STANDBY;
                }

                return ScoAsset.BASE_LICENSE_TYPE_CONCURRENT;

            } catch (Exception e) {
                logger.error("Error while getting running room license ", e);
                throw new StatusException.InternalError(e);
            }

        } else {
            // If concurrent users are enabled and the room isn't a virtual classroom.
            if (isConcurrentUserEnabled && !isVC) {
                return ScoAsset.BASE_LICENSE_TYPE_CONCURRENT;
            } else if (planType != null) {
                return getBaseLicenseByNamedPlanType(planType);
            }
        }

        // Reached by shared rooms where concurrent users do not apply and no plan type exists.
        return ScoAsset.BASE_LICENSE_TYPE_STANDBY;
    }

    /**
     * True when the user belongs to the named-plan host group or, outside virtual classrooms, to
     * the concurrent-host group. The named check runs first and returns early, so a named host
     * never triggers the concurrent-host lookup.
     */
    public static boolean isMeetingHost(Context ctx, Id accountId, Id user, boolean isVC) throws Exception {
          boolean isHost = false;

          try{

              boolean isNameBasePlanEnabled =
                      !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS);

              // When the plan feature is on, a missing plan-type field or a lookup raising NoData
              // is ignored and isHost stays false. Any other exception is logged and wrapped in
              // InternalError.
              if(isNameBasePlanEnabled) {
                  Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_NAMED_BASE_PLAN_TYPE);
                  String planType = row.getString(AclField.VALUE);
                  String groupType = AccountManager.getGroupByNamedPlanType(planType);
                  Row group = PrincipalManager.getGroupByType(ctx, groupType, accountId);
                  isHost = PrincipalManager.isMemberOf(ctx, user, group.getId(Principal.ID));
                  if(isHost){
                      return true;
                  }
              }

          }catch(StatusException.NoData ex){
              //Ignore namebase plan not found
          }  catch (Exception e) {
              logger.error("Unexpected data for named plan type",e);
              throw  new StatusException.InternalError(e);
           }

          // Virtual classrooms accept only named-plan hosts, so the concurrent-host group is never
          // consulted for them.
          if(isVC){
              return isHost;
          }

          // Only NoData is caught here, for example when the concurrent-host group is absent.
          // Other exceptions from this block propagate unwrapped, unlike those from the block
          // above.
          try{
              boolean isConcurrentUserEnabled =
                      !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);
              if(isConcurrentUserEnabled) {
                  Row group = PrincipalManager.getGroupByType(ctx, Principal.TYPE_CONCURRENT_HOSTS, accountId);
                  isHost = PrincipalManager.isMemberOf(ctx, user, group.getId(Principal.ID));
              }
          }catch(StatusException.NoData ex){
              //ignore concurrent host group does not exist
          }
        return isHost;
    }

    /**
     * Records the licence on the room's meeting asset only when no elevated licence is stored yet,
     * so the first elevation sticks and later calls leave the asset unchanged. The update passes
     * the asset's current version and the context date with the licence id.
     */
    public static void updateScoAssetForElevatedLicense(Context ctx, Id scoId, Id licenseId) throws Exception {
      try{
          Map assetMap = DataManager.getScoAssets(ctx, scoId, true,
                  ScoAsset.TYPE_FCS_MEETING);
          Row assetRow = (Row) assetMap.get(ScoAsset.TYPE_FCS_MEETING);
          if(assetRow.getId(ScoAsset.ELEVATED_LICENSE_ID) == null){
          Id assetId = assetRow.getId(ScoAsset.ASSET_ID);
          long assetVersion = assetRow.getLong(ScoAsset.VERSION);
          ScoDAL.updateScoAsset(ctx, scoId, assetId, ScoAsset.TYPE_FCS_MEETING, licenseId,
                  ctx.getDate(), assetVersion);
         }
      }catch(StatusException.NoData ex){
          //ignore missing sco asset
      } catch (Exception e) {
          logger.error("Unexpected error for sco asset",e);
          throw  new StatusException.InternalError(e);
      }

    }

    /**
     * Unlike isMeetingHost, this ignores the feature flag and maps every exception to false, so a
     * missing plan field, an unknown plan or a lookup error all read as "not a named organizer".
     */
    public static boolean isUserNamedOrganizer(Context ctx, Id accountId, Id user) {
        boolean isHost = false;
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_NAMED_BASE_PLAN_TYPE);
            String planType = row.getString(AclField.VALUE);
            String groupType = AccountManager.getGroupByNamedPlanType(planType);
            Row group = PrincipalManager.getGroupByType(ctx, groupType, accountId);
            isHost = PrincipalManager.isMemberOf(ctx, user, group.getId(Principal.ID));
        } catch (Exception ignored) {

        }
        return isHost;
    }

    /**
     * Maps the six known plan-type strings to their named base licence and every other string to
     * standby. A null plan type would throw from the switch, and callers only pass a non-null one.
     */
    private static String getBaseLicenseByNamedPlanType(String planType) {
        String groupType;
        switch (planType) {
            case "enterprise-training-plan":
                groupType = ScoAsset.BASE_LICENSE_TYPE_NAMED_TRAINING_ENTERPRISE;
                break;
            case "enterprise-webinar-plan":
                groupType = ScoAsset.BASE_LICENSE_TYPE_NAMED_WEBINAR_ENTERPRISE;
                break;
            case "premium-training-plan":
                groupType = ScoAsset.BASE_LICENSE_TYPE_NAMED_TRAINING_PREMIUM;
                break;
            case "premium-webinar-plan":
                groupType = ScoAsset.BASE_LICENSE_TYPE_NAMED_WEBINAR_PREMIUM;
                break;
            case "standard-training-plan":
                groupType = ScoAsset.BASE_LICENSE_TYPE_NAMED_TRAINING_STANDARD;
                break;
            case "standard-webinar-plan":
                groupType = ScoAsset.BASE_LICENSE_TYPE_NAMED_WEBINAR_STANDARD;
                break;
            default:
                groupType = ScoAsset.BASE_LICENSE_TYPE_STANDBY;
                break;
        }
        return groupType;
    }

    /**
     * The owner id is read from the Context's per-sco properties when present. Otherwise it is
     * loaded through ScoDAL and stored there under OWNER_PRINCIPAL_ID, so later calls with the
     * same context and room reuse it.
     */
    public static Id getRoomOwnerId(Context ctx, Id scoId, Id accountId) throws Exception {
        Id roomOwnerId;
        if(ctx.scoPropertyExists(scoId.getDatabaseId(), "OWNER_PRINCIPAL_ID")){
            roomOwnerId = ctx.getScoProperties(scoId.getDatabaseId()).getId("OWNER_PRINCIPAL_ID");
        }else{
            roomOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, scoId, accountId);
            ctx.getScoProperties(scoId.getDatabaseId()).set("OWNER_PRINCIPAL_ID",roomOwnerId);
        }
        return roomOwnerId;
    }

    /**
     * Check if the duration has elapsed since the last quota update. If so update the timestamp to reset the duration
     *  and increment the number of events quota by 1.
     * @param ctx CAS context
     * @param licenseId the license id whose quota is to be checked
     */
    public static void updateSharedEventsUsage(Context ctx, Id licenseId) throws Exception {
        // Licences without a number-of-events quota are not metered and are left untouched.
        if (!isSharedEventsLicense(ctx, licenseId)) {
            return;
        }
        //get duration
        long sharedEventDuration = getSharedEventsDurationQuota(ctx, licenseId);

        Date lastUpdatedTimeStamp = getSharedEventsLicenseLastUpdatedTime(ctx, licenseId);
        boolean shouldUpdateQuota = false;

        // A window is open until lastUpdated plus the duration in hours. With a 24-hour duration
        // and a last update at 10:00 on day 1, a call at 09:00 on day 2 changes nothing; a call at
        // 11:00 on day 2 starts a new window.
        if (lastUpdatedTimeStamp != null) {
            Date lastUpdatedTimeStampPlusDuration = DateUtils.addHours(lastUpdatedTimeStamp, (int) sharedEventDuration);
            if (ctx.getDate().after(lastUpdatedTimeStampPlusDuration)) {
                shouldUpdateQuota = true;
            }
        } else {
            shouldUpdateQuota = true;
        }

        // The timestamp is written before the increment, and the new timestamp is the context date
        // rather than the end of the old window. Windows therefore start when a session actually
        // uses the licence.
        if (shouldUpdateQuota) {
            AclField lastUpdatedTimeStampField = new AclField();
            lastUpdatedTimeStampField.set(AclField.ID, licenseId);
            lastUpdatedTimeStampField.set(AclField.FIELD_ID, FieldName.AF_SHARED_EVENTS_QUOTA_UPDATE_TIMESTAMP);
            lastUpdatedTimeStampField.set(AclField.VALUE, ctx.getDate());
            ctx.update(lastUpdatedTimeStampField);
            ACLDAL.incrementQuota(ctx, licenseId, AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA, 1L);
        }
    }

    /**
     * Counts how many future event windows the licence's upcoming sessions will consume,
     * optionally including a session not yet saved. accountId is not read.
     */
    public static int getSharedEventsPlannedUsage(Context ctx, Id accountId, Id licenseId, Row newSession) throws Exception {

        long sharedEventDuration = getSharedEventsDurationQuota(ctx, licenseId);

        Date lastUpdatedTimeStamp = getSharedEventsLicenseLastUpdatedTime(ctx, licenseId);
        // If the current window is still open, counting starts at its end, since sessions inside
        // it are already paid for. Example: a 24-hour duration, last update at 10:00 on day 1 and
        // now 15:00 on day 1 give a startTime of 10:00 on day 2. With no timestamp, or an expired
        // window, startTime is now.
        boolean currentDurationConsumed = true;
        if (lastUpdatedTimeStamp != null) {
            Date lastUpdatedTimeStampPlusDuration = DateUtils.addHours(lastUpdatedTimeStamp, (int) sharedEventDuration);
            if (ctx.getDate().after(lastUpdatedTimeStampPlusDuration)) {
                currentDurationConsumed = false;
            }
        } else {
            currentDurationConsumed = false;
        }
        Date startTime = ctx.getDate();
        if (currentDurationConsumed) {
            startTime = DateUtils.addHours(lastUpdatedTimeStamp, (int) sharedEventDuration);
        }

        // A new session starting at or before startTime falls in an already-paid window, so it is
        // not added to the list.
        boolean doesNewSessionNeedPlannedUsage = false;
        //figure out is the new session needs planned usage
        if (newSession != null) {
            Date newSessionStartDate = newSession.getDate(Sco.DATE_BEGIN);
            if (newSessionStartDate.after(startTime)) {
                doesNewSessionNeedPlannedUsage = true;
            }
        }
        // The list is sorted by begin date only when the new session is added; otherwise the loop
        // relies on the order in which ScoDAL returns the sessions.
        Rows seminarSessions = ScoDAL.getSeminarSessionsByLicenseId(ctx, licenseId, startTime);
        List<Row> seminarLicensesList = seminarSessions.toList();

        if (newSession != null && doesNewSessionNeedPlannedUsage) {
            seminarLicensesList.add(newSession);
            seminarLicensesList.sort((left, right) -> {
                try {
                        return left.getDate(Sco.DATE_BEGIN).after(right.getDate(Sco.DATE_BEGIN)) ? 1 : -1;
                } catch (StatusException.Invalid e) {
                    throw new RuntimeException(e);
                }
            });
        }
        //for each session figure out if the duration has passed or not, if it is the first session to be added, add to count
        // if its not the first then check if current session is x hours after the first session. If so the current
        // session date becomes firstSessionForDurationStartDate to be compared with the next session
        int plannedUsage = 0;
        // Greedy grouping: a session opens a new window only when it starts after the current
        // window's first session plus the duration. Example with 24 hours: sessions at 11:00 day
        // 2, 20:00 day 2 and 12:00 day 3 count as 2, because the 20:00 session shares the first
        // window and 12:00 day 3 is past 11:00 day 3.
        Date firstSessionForDurationStartDate = null;
        for (Row seminarSession : seminarLicensesList) {
            Date currSessionStartDate = seminarSession.getDate(Sco.DATE_BEGIN);
            if (firstSessionForDurationStartDate == null) {
                firstSessionForDurationStartDate = currSessionStartDate;
                plannedUsage++;
            } else {
                if (currSessionStartDate.after(DateUtils.addHours(firstSessionForDurationStartDate, (int) sharedEventDuration))) {
                    firstSessionForDurationStartDate = currSessionStartDate;
                    plannedUsage++;
                }
            }
        }
        return plannedUsage;
    }

    /**
     * Returns the licence's event-duration limit, read as hours by every caller, defaulting to 24
     * when no such quota row exists. Callers cast it to int before adding hours.
     */
    private static long getSharedEventsDurationQuota(Context ctx, Id licenseId) throws Exception {
        long sharedEventDuration = 24L;
        AclQuota sharedEventsDurationQuota = new AclQuota();
        sharedEventsDurationQuota.set(AclQuota.ID, licenseId);
        sharedEventsDurationQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_EVENT_DURATION_QUOTA);
        try {
            Row quotaInfo = ctx.fetch(sharedEventsDurationQuota);
            sharedEventDuration = quotaInfo.getLong(AclQuota.LIMIT);
        } catch (StatusException.NoData e) {
            //do nothing, use the default duration
        }
        return sharedEventDuration;
    }

    /**
     * Returns null both when the timestamp field is absent and when its value is null. Callers
     * treat null as "no open window", so the next use always starts one.
     */
    private static Date getSharedEventsLicenseLastUpdatedTime(Context ctx, Id licenseId) throws Exception {
        Date lastUpdatedTimeStamp;
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, licenseId,
                    FieldName.AF_SHARED_EVENTS_QUOTA_UPDATE_TIMESTAMP);
            if(row.isNull("value"))
                return null;
            lastUpdatedTimeStamp = row.getDate("value");

        } catch (StatusException.NoData e) {
            //No timestamp recorded yet
           lastUpdatedTimeStamp = null;
        }
        return lastUpdatedTimeStamp;
    }



    /**
     * Seminars defer to ScoManager.isLargeSeminar. Other rooms yield (true, false) only when their
     * running licence is the 1000 or 1500 upgrade. A null licence, as returned for non-Sku23
     * accounts, compares unequal and gives (false, false).
     */
    public static Pair<Boolean, Boolean> isLargeRoom(Context ctx, Id scoId, Id accountId) {
        try {
            boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, scoId);
            if (isSeminar) {
                return ScoManager.isLargeSeminar(ctx, scoId);
            } else {
                Row scoInfo = ctx.fetch(new Sco(scoId));
                String baseLicenseType = getNamedLicenseForRunningRoom(ctx, scoInfo, accountId);
                if (ScoAsset.BASE_LICENSE_TYPE_UPGRADE_1000.equals(baseLicenseType)
                        || ScoAsset.BASE_LICENSE_TYPE_UPGRADE_1500.equals(baseLicenseType)) {
                    return new Pair<>(true, false);
                }
            }
        } catch (Exception e) {
            logger.error("Error in calculating maxUserPerRoom", e);
        }
        return new Pair<>(false, false);
    }

    /**
     * Membership is decided by the mere existence of a number-of-events quota row; its limit and
     * usage are not read. Only NoData maps to false, and any other fetch failure propagates.
     */
    public static boolean isSharedEventsLicense(Context ctx, Id licenseId) throws Exception {
        AclQuota sharedEventsQuota = new AclQuota();
        sharedEventsQuota.set(AclQuota.ID, licenseId);
        sharedEventsQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA);
        try {
            ctx.fetch(sharedEventsQuota);
            return true;
        } catch (StatusException.NoData e) {
            return false;
        }
    }
}
