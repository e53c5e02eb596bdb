package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.ActionDAL;
import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.IDPSocialProviderDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.EmailDetail;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(ScoManager.class);

    // Principal groups for sco content
    public enum ScoPrincipalGroup {
        HOST,
        MINI_HOST,
        INVITED,
        APPROVED,
        REGISTERED,
        ATTENDEE,
        ABSENTEE,
        DENIED,
        REGISTERED_PARTICIPANT;

        /**
         * Returns the constant name in lower case.
         */
        @Override
        public String toString() {
            // Lower case names line up with the group values taken by the request parameter.
            return super.toString().toLowerCase();
        }

        /*
        * Custom method which will convert String to enum constant
        * */
        public static ScoPrincipalGroup valueOfCustom(String customName) {
            // Matching ignores case because of toUpperCase; unknown names throw
            // IllegalArgumentException and null throws NullPointerException.
            return valueOf(ScoPrincipalGroup.class,
                customName.toUpperCase());
        }
    }
    
    /**
     * Equivalent to the &lt;duplicate-event&gt; Breeze API.
     *
     */
    private static class DuplicateEvent extends ActionHandler {

        @Override
        public String getName()
        {
            return "duplicate-event";
        }

        @Override
        public int getUpdate()
        {
            return 0;
        }

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "EVENT";
        }

        @Override
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
            throws Exception
        {
            // request parameter validation
            if(req.contains(Sco.TYPE) && !Sco.TYPE_EVENT.equals(req.getString(Sco.TYPE))){
                throw new StatusException.Invalid.NotAllowed(Sco.TYPE, 0);
            }
            // user permission checks
            Sco scoInfo = new Sco(ctx.fetch(new Sco(req.getId(Sco.ID))));
            Row sourceEventDetails = ctx.fetch(new EventDetail(scoInfo.getId(Sco.ID)));
            // Events at EVENT_VERSION_1 cannot be duplicated; the check reads the source event
            // detail, which must exist.
            if(EventDetail.EVENT_VERSION_1.equals(sourceEventDetails.getString(EventDetail.EVENT_VERSION))){
                throw new StatusException.Invalid.NotAllowed(EventDetail.EVENT_VERSION, 0);
            }

            if(!(scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EVENT))) {
                throw new StatusException.Invalid.NotAllowed(Sco.TYPE,0);
            }
            ctx.checkPermissions(8L, scoInfo);
            // The content source must exist and be viewable. A missing source becomes NotAvailable
            // and a denied one DeniedOnSourceSco, so the caller can tell the cases apart.
            try {
                Id contentSourceId = scoInfo.getId(Sco.SOURCE_ID);
                ctx.fetch(new Sco(contentSourceId));
                ctx.checkPermissions(8L, contentSourceId);
            }
            catch (StatusException.NoData e){
                throw new StatusException.NoAccess.NotAvailable();
            }
            catch (StatusException.NoAccess.Denied ee){
                throw new StatusException.NoAccess.DeniedOnSourceSco();
            }

            // create duplicate eventAcl
            Acl dupEventAcl = new Acl();
            // A destination folder also needs permission; with none given, the copy stays in the
            // source event's folder.
            if (req.contains(Sco.FOLDER_ID)) {
                ctx.checkPermissions(8L, req.getId(Sco.FOLDER_ID)); // check permission on the destination folder
                dupEventAcl.set(Acl.PARENT_ID, req.getId(Sco.FOLDER_ID));
            }else {
                dupEventAcl.set(Acl.PARENT_ID, scoInfo.getId(Sco.FOLDER_ID));
            }
            // The ACL must be saved first so its id is available for the preferences row and the
            // copied sco.
            ctx.update(dupEventAcl);

            Preferences sourceEventPref = new Preferences();
            sourceEventPref.set(Preferences.ID, scoInfo.getId(Sco.ID));
            Row sourceEventPrefInfo = ctx.fetch(sourceEventPref);

            // creating Sco.TYPE_EVENT preferences
            Preferences scoPref = new Preferences(sourceEventPrefInfo);
            // The preferences row is a copy of the source's with only the ACL id changed to the
            // new event.
            scoPref.set(Acl.ID, dupEventAcl.getId(Acl.ID));
            ctx.update(scoPref);

            boolean uniqueName = req.contains("uniqueName") ? req.getBoolean("uniqueName") : false;
            // incrementName defaults to true only when no name is sent, so an unnamed copy gets an
            // incremented name rather than a clash.
            boolean incrementName =
                    req.contains("incrementName") ? req.getBoolean("incrementName") : !req.contains(Sco.NAME);

            TimeZone originalTz = ctx.getTimezone();

            TimeZone dupTz = AclManager.getTimeZone(ctx, dupEventAcl);
            Sco duplicateEvent;
            // The timezone is switched to the destination folder's zone for the copy, so dates on
            // the new event are taken in that zone; the finally block restores the caller's zone
            // even when a conflict or range check throws.
            try {
                ctx.setTimezone(dupTz);
                // create duplicate event
                duplicateEvent = ScoManager.createOrCopySco(ctx, req, scoInfo, dupEventAcl, true, uniqueName, null, incrementName, true);

                // Seminar Conflict Check
                long expSeminarLoad = 0;
                Row quota = null;
                try {
                    quota = QuotaManager.getQuotaForScheduledSession(ctx, scoInfo.getId(Sco.SOURCE_ID));
                    String semLoad = AclManager.getAclFieldValue(ctx, scoInfo.getId(Sco.SOURCE_ID), FieldName.AF_SEMINAR_EXPECTED_LOAD);
                    // A missing or non-numeric expected-load field lands in the catch below;
                    // expSeminarLoad then stays 0 unless a quota row was already fetched.
                    expSeminarLoad = Integer.parseInt(semLoad);
                } catch (final Exception e) {
                    // quota is null when getQuotaForScheduledSession itself threw, and then the
                    // load remains 0.
                    if (quota != null) {
                        expSeminarLoad = quota.getLong(AclQuota.LIMIT); // fall back to the quota limit
                    }
                }

                duplicateEvent.set(Sco.SOURCE_ID, scoInfo.getId(Sco.SOURCE_ID));
                if (ScoLicenseTypeManager.isSeminar(ctx, scoInfo.getId(Sco.SOURCE_ID))) {
                    // reject events longer than the configured maximum duration for a seminar room
                    try {
                        // Only runs when both dates are in the request; otherwise the copied
                        // event's own dates are checked for conflicts alone.
                        if(req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END)){
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            Date ds = sdf.parse(req.getString(Sco.DATE_BEGIN));
                            Date de = sdf.parse(req.getString(Sco.DATE_END));
                            // Duration is end minus begin in milliseconds, e.g. 10:00 to 12:30
                            // gives 9,000,000, compared with the configured seminar maximum.
                            if(de.getTime() - ds.getTime() > ConfigProperty.maxEventWithSeminarDuration) {
                                throw new StatusException.Invalid.Range(Sco.DATE_BEGIN, 2, Sco.DATE_END, null);
                            }
                        }
                    } catch(ParseException e){
                    }
                    // Checked after the copy exists but before ctx.update(duplicateEvent) saves
                    // the new source id.
                    ScoManager.checkSessionConflictAndLoad(ctx, duplicateEvent, expSeminarLoad, duplicateEvent.getDate(Sco.DATE_BEGIN), duplicateEvent.getDate(Sco.DATE_END));

                    // The resolved load is stored on the new event so later conflict checks read
                    // it from the event itself.
                    AclField af = new AclField();
                    af.set(AclField.ID, duplicateEvent.getId(Sco.ID));
                    af.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
                    af.set(AclField.VALUE, expSeminarLoad);
                    ctx.update(af);
                }
                ctx.update(duplicateEvent);
            } finally {
                // Must run on every path, or later steps and other handlers on this context would
                // keep the destination timezone.
                ctx.setTimezone(originalTz);
            }

            // copy acl fields to event
            AclManager.copyAclFields(ctx, scoInfo.getId(Sco.ID), dupEventAcl);

            // create the event group principal
            ActionRequest scoPrincipalReq = new ActionRequest(new HashMap(), ctx);

            scoPrincipalReq.set(Principal.ACCOUNT_ID, scoInfo.getId(Sco.ACCOUNT_ID));
            // The group principal's name and login both reuse the new event's name.
            scoPrincipalReq.set(Principal.NAME, duplicateEvent.getString(Principal.NAME));
            scoPrincipalReq.set(Principal.TYPE, Principal.TYPE_EVENT_GROUP);
            scoPrincipalReq.set(Principal.HAS_CHILDREN, true);
            scoPrincipalReq.set(Principal.IS_PRIMARY, false);
            scoPrincipalReq.set(Principal.IS_HIDDEN, false);
            scoPrincipalReq.set(Principal.DESCRIPTION, "{event-group}");
            scoPrincipalReq.set(Principal.LOGIN, duplicateEvent.getString(Principal.NAME));
            scoPrincipalReq.set(Sco.ID, duplicateEvent.getId(Sco.ID));
            ctx.dispatch("sco-principal-update", scoPrincipalReq, resp);

            // load new perms with the same ACL as the source event (view vs remove)
            ActionRequest permisisonReq = new ActionRequest(new HashMap(), ctx);
            permisisonReq.set(Acl.ID, duplicateEvent.getString(Sco.ID));
            permisisonReq.set("owner-permission-id", AclEntry.HOST);
            permisisonReq.set(Principal.ID, Principal.ID_LOGGED_IN);
            AclEntry srcEventHostEntry = new AclEntry();
            // check whether the logged-in principal has view on the source event
            srcEventHostEntry.set(AclEntry.ID, scoInfo.getId(Sco.ID));
            srcEventHostEntry.set(AclEntry.PRINCIPAL_ID, Principal.ID_LOGGED_IN);
            srcEventHostEntry.set(AclEntry.PERMISSION, AclEntry.VIEW);
            try {
                ctx.fetch(srcEventHostEntry);
                // The entry exists, so the duplicate grants the logged-in principal the same view
                // permission it holds on the source.
                permisisonReq.set(Permission.ID, "view");
            } catch (final StatusException.NoData e) {
                // No view entry on the source event for the logged-in user, so the copy gets
                // "remove" instead; NoData here is the expected branch, not an error.
                permisisonReq.set(Permission.ID, "remove");
            }
            ctx.dispatch("permissions-update", permisisonReq, resp);

            // create eventDetail for newly create eventSco
            EventDetail dupEventDetail = new EventDetail(sourceEventDetails);
            dupEventDetail.set(EventDetail.EVENT_ID, duplicateEvent.getId(Sco.ID));
            ctx.update(dupEventDetail);

            EventManager.scheduleActivateEventInAdvanceAction(ctx, duplicateEvent);

            // Update web tag associated with Event
            EventDAL.updateAclTags(ctx, duplicateEvent, scoInfo.getId(Sco.ID));

            IDPSocialProviderDAL.duplicateSocialProvidersToAnEvent(ctx, scoInfo.getId(Sco.ACCOUNT_ID),
                scoInfo.getId(Sco.ID), duplicateEvent.getId(Sco.ID));

            // copy the output asset of the source event
            Asset dupAsset = null;
            // A source without an output asset gives NoData; the catch then creates an empty input
            // asset and dispatches build-input in its place.
            try {
                dupAsset = copyAssetToNewSco(ctx, scoInfo, duplicateEvent, ScoAsset.TYPE_OUTPUT, false, true);
                // copy Asset Interactions
                Row sourceAsset = ScoDAL.getAsset(ctx, scoInfo.getId(Sco.ID), ScoAsset.TYPE_OUTPUT);
                Rows sourceAssetInteractions = ScoDAL.getAssetInteractions(ctx, sourceAsset.getId(Asset.ID));

                for (final Iterator iter = sourceAssetInteractions.iterator(); iter.hasNext(); ) {
                    Row sourceAssetInteraction = (Row) iter.next();
                    AssetInteraction dupAssetInteraction = new AssetInteraction();
                    dupAssetInteraction.set(AssetInteraction.ID, ctx.getNextId());
                    dupAssetInteraction.set(AssetInteraction.SOURCE_INTERACTION_ID, sourceAssetInteraction.getId(AssetInteraction.SOURCE_INTERACTION_ID));
                    dupAssetInteraction.set(AssetInteraction.ASSET_ID, dupAsset);
                    dupAssetInteraction.set(AssetInteraction.NAME, sourceAssetInteraction.getString(AssetInteraction.NAME));
                    dupAssetInteraction.set(AssetInteraction.TYPE, sourceAssetInteraction.getLong(AssetInteraction.TYPE));
                    dupAssetInteraction.set(AssetInteraction.DISPLAY_SEQ, sourceAssetInteraction.getLong(AssetInteraction.DISPLAY_SEQ));
                    dupAssetInteraction.set(AssetInteraction.DESCRIPTION, sourceAssetInteraction.getString(AssetInteraction.DESCRIPTION));
                    dupAssetInteraction.set(AssetInteraction.IS_REQUIRED, sourceAssetInteraction.getBoolean(AssetInteraction.IS_REQUIRED));
                    dupAssetInteraction.set(AssetInteraction.DEFAULT_VALUE, sourceAssetInteraction.getString(AssetInteraction.DEFAULT_VALUE));
                    ctx.update(dupAssetInteraction);

                    try {
                        // Failures copying an interaction's responses are ignored, so the copy
                        // goes on with the other interactions.
                        ScoDAL.duplicateAssetResponses(ctx, sourceAssetInteraction.getId(AssetInteraction.ID), dupAssetInteraction.getString(AssetInteraction.ID));
                    } catch (final Exception e) {
                    }
                }
            } catch (StatusException.NoData e)  {
                if(logger.isDebugEnabled()) {
                    logger.debug("EventManager.DuplicateEvent: Exceptions while copying the asset from sco  " + scoInfo + " to " + duplicateEvent);
                }
                DataManager.createAsset(ctx, duplicateEvent, ScoAsset.TYPE_INPUT, 0L, null, null, null, 0L);
                ActionRequest buildInputActionReq = new ActionRequest(new HashMap(), ctx);
                buildInputActionReq.set(Sco.ID, duplicateEvent);
                ctx.dispatch("build-input", buildInputActionReq, resp);
            }
            // copy notification actions
            Rows sourceActionInfos = ActionDAL.getActionRow(ctx, scoInfo.getId(Sco.ID), Action.TYPE_NOTIFY);

            // Re-fetched after all updates so notification dates are worked out from the saved
            // event, with its modified date.
            Row dupEventWithDateModified = ctx.fetch(duplicateEvent);
            Iterator<Row> iter = sourceActionInfos.iterator();
            while (iter.hasNext()) {
                Row sourceActionInfo = iter.next();

                // Each copied notification gets its own ACL under the new event, owned by the
                // current user.
                Acl actionAcl = new Acl();
                actionAcl.set(Acl.OWNER_PRINCIPAL_ID, ctx.getUser());
                actionAcl.set(Acl.PARENT_ID, duplicateEvent.getId(Sco.ID));
                ctx.update(actionAcl);

                // new action creation
                Action dupAction = new Action();

                dupAction.set(Action.ID, actionAcl);
                dupAction.set(Action.TYPE, sourceActionInfo.getString(Action.TYPE));
                dupAction.set(Action.ZONE_ID, sourceActionInfo.getString(Action.ZONE_ID));
                dupAction.set(Action.ACL_ID, duplicateEvent.getId(Sco.ID));
                dupAction.set(Action.TEMPLATE_ID, sourceActionInfo.getId(Action.TEMPLATE_ID));
                dupAction.set(Action.BODY, sourceActionInfo.getString(Action.BODY));
                String sourceActionTemplate = sourceActionInfo.getString(Action.TEMPLATE_ID);
                String sourceActionStatus = sourceActionInfo.getString(Action.STATUS);

                // Aborted actions stay aborted; the five event templates start again as new; all
                // other actions are copied as complete, with the source completion date.
                if (sourceActionStatus.equals(Action.STATUS_ABORTED)) {
                    dupAction.set(Action.STATUS, sourceActionInfo.getString(Action.STATUS));
                } else if (sourceActionTemplate.equals(Action.EVENT_REMINDER)
                        || sourceActionTemplate.equals(Action.EVENT_ABSENTEE_FOLLOW_UP)
                        || sourceActionTemplate.equals(Action.EVENT_INVITE)
                        || sourceActionTemplate.equals(Action.EVENT_THANK_YOU)
                        || sourceActionTemplate.equals(Action.EVENT_CUSTOM)) {
                    dupAction.set(Action.STATUS, Action.STATUS_NEW);
                } else {
                    dupAction.set(Action.STATUS, Action.STATUS_COMPLETE);
                    dupAction.set(Action.DATE_COMPLETED, sourceActionInfo.getDate(Action.DATE_COMPLETED));
                }

                ScoManager.copyEventAclField(ctx, sourceActionInfo.getId(Action.ID), actionAcl, duplicateEvent);
                Date newDateScheduled =
                        NotificationManager.getNewEventNotificationDate(
                                ctx,
                                dupEventWithDateModified,
                                sourceActionTemplate,
                                sourceActionInfo,
                                true);
                dupAction.set(Action.DATE_SCHEDULED, newDateScheduled);
                ctx.update(dupAction);
                EventDAL.copyEmailDetails(ctx, dupAction, sourceActionInfo.getId(EmailDetail.ACTION_ID));
            }
            // The response carries the new event sco.
            resp.add("sco", duplicateEvent);
        }

    }

    // list principal from sco content for a given principal group.
    private static class ScoPrincipalList extends ActionHandler {

        @Override
        public String getName() {
            return "sco-principal-list";
        }

        /**
         * This is a readonly command, and don't update anything.
         */
        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return "SCO";
        }

        @Override
        protected void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
            throws Exception
        {
            final Id scoId = req.getId(Sco.ID);
            final String reqGroup = req.getString("group");

            // The permission check runs before the group name is parsed, so an unviewable sco
            // fails before a bad group does.
            ctx.checkPermissions(8L, scoId);

            ScoPrincipalGroup reqGroupEnum = null;
            try {
                // Any bad or null group name, including a NullPointerException from a missing
                // parameter, is reported as NoSuchItem.
                reqGroupEnum = ScoPrincipalGroup.valueOfCustom(reqGroup);
            } catch (Exception e) {
                throw new StatusException.Invalid.NoSuchItem("group", 0);
            }
            Rows rows = getPrincipalbyScoGroup(ctx, scoId, reqGroupEnum, null, DBRows.ResultType.LIST);
            resp.add("sco-group", "principal", rows);
        }
    }

    /**
     * Equivalent to the &lt;seminar-license-graceperiod&gt; Breeze API.
     */
    private static class SeminarLicenseGracePeriod extends ActionHandler {

        @Override
        public String getName()
        {
            return "seminar-license-graceperiod";
        }

        @Override
        public int getUpdate()
        {
            return 1;
        }

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "SCO";
        }

        @Override
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception
        {
            // An empty or missing sco id is rejected as NotAllowed.
            if(req.contains(Sco.ID) && req.getString(Sco.ID) != null && !req.getString(Sco.ID).equals("")){
                // A non-seminar sco returns this row empty, with no permission check.
                Row seminarInfo = Row.emptyRow();

                if (ScoLicenseTypeManager.isSeminar(ctx, req.getId(Sco.ID))) {
                    ctx.checkPermissions(4L, req.getId(Sco.ID));
                    long quotaGracePeriod = 0;
                    try {
                        quotaGracePeriod = QuotaManager.getQuotaGracePeriodStatus(ctx, req.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                        seminarInfo.set("quota-grace-info", quotaGracePeriod);
                        // A positive grace value means the seminar is in its grace period.
                        if(quotaGracePeriod > 0 ){
                            seminarInfo.set("grace-period", "true");
                        }else{
                            seminarInfo.set("grace-period", "false");
                        }
                    }
                    catch(Exception e) {
                        seminarInfo.set("quota-grace-info", quotaGracePeriod);
                    }
                }
                resp.add("semlicense-grace-info" , seminarInfo);
            }
            else {
                throw new StatusException.Invalid.NotAllowed(Sco.ID, 0);
            }
        }
    }

    /**
     * get sco principals based on principal group filter
     * @param ctx context
     * @param scoId the content id
     * @param reqGroupEnum principal group
     * @param login the principal login name filter
     * @param resultType the result type
     * @return row set containing details of entries as requested
     * @throws Exception
     */
    public static Rows getPrincipalbyScoGroup(Context ctx, final Id scoId, final ScoPrincipalGroup reqGroupEnum,
                                              final String login, DBRows.ResultType resultType) throws Exception
    {
        final String[] permissions = getPermissionsForScoGroup(reqGroupEnum);
        int group;
        // Only ATTENDEE and ABSENTEE add a group filter, with codes 1 and 2; the other groups
        // filter by permission alone.
        if(ScoPrincipalGroup.ATTENDEE.equals(reqGroupEnum)){
            group = 1;
        } else if(ScoPrincipalGroup.ABSENTEE.equals(reqGroupEnum)){
            group = 2;
        } else {
            group = -1; //no group filter
        }
        return ScoDAL.getPrincipalbyScoGroup(ctx, scoId, group, permissions, login, resultType);
    }

    /**
     * get permissions for principal group
     * @param reqGroupEnum principal group
     * @return an array of permissions
     */
    public static String[] getPermissionsForScoGroup(ScoPrincipalGroup reqGroupEnum){
        String [] permissions = null;
        // Every constant has a case, so the result is never null for a non-null group; a null
        // group throws NullPointerException at the switch.
        switch (reqGroupEnum) {
            case HOST:
                permissions = new String[] { AclEntry.HOST };
                break;
            case MINI_HOST:
                permissions = new String[] { AclEntry.HOST, AclEntry.MINI_HOST };
                break;
            case INVITED:
                // Invited includes hosts.
                permissions = new String[] { AclEntry.INVITED ,  AclEntry.HOST };
                break;
            case REGISTERED:
                // Registered also covers pending and denied entries. Approved leaves those out.
                permissions = new String[] { AclEntry.VIEW ,  AclEntry.HOST , AclEntry.MINI_HOST , AclEntry.PENDING , AclEntry.DENIED };
                break;
            case APPROVED:
                permissions = new String[] { AclEntry.VIEW ,  AclEntry.HOST , AclEntry.MINI_HOST };
                break;
            case ATTENDEE:
                permissions = new String[] { AclEntry.VIEW , AclEntry.MINI_HOST , AclEntry.INVITED , AclEntry.HOST ,AclEntry.EVIL_HOST };
                break;
            case ABSENTEE:
                permissions = new String[] { AclEntry.VIEW ,  AclEntry.HOST , AclEntry.MINI_HOST };
                break;
            case DENIED:
                permissions = new String[] { AclEntry.DENIED };
                break;
            case REGISTERED_PARTICIPANT:
                permissions = new String[] { AclEntry.VIEW, AclEntry.PENDING, AclEntry.DENIED};
                break;
        }
        return permissions;
    }

    /**
     * Copies an asset of the source SCO to a new asset of the destination SCO
     *
     * @param ctx                  the Context
     * @param sourceSco            the Sco to copy from
     * @param destSco              the Sco to copy to
     * @param type                 the asset type we want to copy
     * @param copyVersion          whether the source's max version is used for the new asset
     * @param copyAssetInteraction unused here
     * @return the new asset
     * @throws Exception if the source asset can't be found or copied
     */

    private static Asset copyAssetToNewSco(final Context ctx, Sco sourceSco, Sco destSco, String type, boolean copyVersion, boolean copyAssetInteraction) throws Exception {
        // Version 0 unless copyVersion is set, in which case the source's highest version is used.
        long version = 0L;
        if (copyVersion) {
            version = getMaxVersion(ctx, sourceSco);
        }
        Row sourceAsset = ScoDAL.getAsset(ctx, sourceSco.getId(Sco.ID), type);
        ActionRequest actionReq = new ActionRequest(new HashMap(), ctx);
        actionReq.set("asset-id", sourceAsset.getId(Asset.ID));
        // The source asset is installed before its files are read from the content path.
        ctx.dispatch("asset-install", actionReq, new ActionResponse());
        // Create asset sco
        Asset destAsset = DataManager.createAsset(ctx, destSco, type, version, null, null, null, 0L);

        // The new asset is marked ready on this host before its files are copied and deployed.
        AssetHost aHost = new AssetHost(destAsset.getId(Asset.ID));
        aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
        aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
        ctx.update(aHost);

        // Both paths are contentPath plus each asset's physical-path, so the new asset must
        // already exist to have its path.
        ShellUtil.copyFiles(new File(ConfigProperty.contentPath + sourceAsset.getString("physical-path")),
                new File(ConfigProperty.contentPath + destAsset.getString("physical-path")), null);

        ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
        deployReq.set("asset-id", destAsset.getId(Asset.ID));
        deployReq.set("archive", false);
        // Deploy is dispatched as unarchived after the files are in place.
        ctx.dispatch("asset-deploy", deployReq, new ActionResponse());

        return destAsset;
    }
}
