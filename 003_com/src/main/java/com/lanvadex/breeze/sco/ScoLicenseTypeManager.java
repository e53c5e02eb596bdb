package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ScoLicenseTypeManager - Determines the type of SCO (ie, seminar, meeting, virtual classroom etc.)
 */
@SuppressWarnings("serial")
public class ScoLicenseTypeManager extends ActionDispatcher {
    
    
    /** == Constants == **/
    public static final int SCO_NAV_SEMINAR_LICENSES_DEPTH = 1;
    
    
    /** == Static Variables == **/
    private static final Logger logger = LogManager.getLogger(ScoLicenseTypeManager.class);
    
    
    /** == Static Methods == **/
    
    public static boolean isVirtualClassroom(Row sco, String type) throws Exception {
        
        // Declared outside the try so the result survives it; any exception is logged and
        // rethrown, so callers never see a silent false.
        boolean isVC = false;
        
        try {
            
            // If type is defined, verify that it matches the sco's type.  Otherwise skip type comparison and assume true
            boolean isType = ((type == null) || type.equals(sco.getString(Sco.TYPE)));
            
            // Check if sco's icon is a virtual classroom icon
            boolean isVCIcon = ((sco != null) && Sco.ICON_VIRTUAL_CLASSROOM.equals(sco.getString(Sco.ICON)));
            
            // A null sco gives false only when type is null; with a type set, the earlier
            // getString on a null sco throws first.
            isVC = (isType && isVCIcon);
        } catch (Exception e) {
            logger.error("isVirtualClassroom: Unable to determine if SCO is virtual classroom!");
            throw e;
        }
        
        return isVC;
    }// end isVirtualClassroom()
    
    
    /**
     * Convenience method to quickly determine if sco is a virtual classroom from its account, type and icon.
     * 
     * @param account  The account id of the sco
     * @param scoId  The id of the sco
     * @param type  The type of the sco
     * @param icon  The icon of the sco
     * @return  True if this sco is a virtual classroom, false otherwise
     */
    public static boolean isVirtualClassroom(Id account, Id scoId, String type, String icon) throws Exception
    {
        // Builds an in-memory Sco from the given fields, so no fetch is done; the account id is
        // set but the icon alone decides the result.
        Sco sco = new Sco(scoId);
        sco.set(Sco.ACCOUNT_ID, account);
        sco.set(Sco.TYPE, type);
        sco.set(Sco.ICON, icon);
        
        // Passing null for type skips the type comparison, so only the icon is tested.
        boolean isVC = isVirtualClassroom(sco, null);
        
        return isVC;
    }
    
    
    /**
     * Convenience method to quickly determine if sco is a virtual classroom. This method hides the DAL.
     * 
     * @param ctx  The airspeed context
     * @param scoId  The id of the sco
     * @return  True if this sco is a virtual classroom, false otherwise
     */
    public static boolean isVirtualClassroom(Context ctx, Id scoId) throws Exception
    {
        // Fetches the row first, so an unknown scoId surfaces as the fetch's exception rather than
        // false.
        Row sco = ctx.fetch(new Sco(scoId));
        
        boolean isVC = isVirtualClassroom(sco, null);
        
        return isVC;
    }


    /**
     * Unlike isVirtualClassroom, there is no null guard or try here, so a null scoRow throws.
     */
    public static boolean isMeeting (Row scoRow, String type) throws Exception {

        // If type is defined, verify that it matches the sco's type. Otherwise skip type comparison and assume true
        boolean isMeeting = ((type == null) || type.equals(scoRow.getString(Sco.TYPE)));

        isMeeting = isMeeting &&
                Sco.ICON_MEETING.equals(scoRow.getString(Sco.ICON));

        return isMeeting;
    }


    public static boolean isMeetingOrVirtualClassroom (Row scoRow, String type) throws Exception {
    	// Wraps the row in a Sco so both checks read the same fields; the VC check runs only when
    	// the meeting check is false.
    	Sco sco = new Sco(scoRow);
        boolean isMeetingOrVC = ( isMeeting(sco, type) || isVirtualClassroom(sco, type) );

        return isMeetingOrVC;
    }


    public static boolean isTraining(Context ctx, Row scoInfo) throws Exception
    {
        boolean isTraining = false;

        // Courses, curriculums and virtual classrooms are training without a DAL call;
        // only training links and folders need to be checked against the DAL.

        String icon = scoInfo.getString(Sco.ICON);
        String type = scoInfo.getString(Sco.TYPE);

        // Icon checks need no DAL call; a VC matches on icon alone because type is passed as null.
        if (Sco.ICON_COURSE.equals(icon)
                || Sco.ICON_CURRICULUM.equals(icon)
                || isVirtualClassroom(scoInfo, null))
        {
            isTraining = true;
        }
        else if (Sco.TYPE_LINK.equals(type) || Sco.TYPE_FOLDER.equals(type))
        {
            // Only links and folders reach the DAL; every other type stays false.
            isTraining = ScoDAL.isTrainingLinkOrFolder(ctx, scoInfo);
        }

        return isTraining;
    }


    public static boolean isVirtualClassroomCourse(Context ctx, Sco sco)
    {
        // Errors are logged and swallowed, so any failure reads as "not a VC course".
        boolean isVCCourse = false;
        
        try
        {
            Id scoId = sco.getId(Sco.ID);
            isVCCourse = ScoDAL.isVirtualClassroomCourse(ctx, scoId);
        }
        catch (Exception e)
        {
            logger.error("isVirtualClassroom: Unable to determine if SCO is virtual classroom course!");
        }
        
        return isVCCourse;
    }
    
    
    /** 
     * Goes up the hierarchy and searches for a seminar folder.
     */
    public static boolean isSeminar(Context ctx, Sco sco) throws Exception
    {
        try
        {
            // Only the sco id reaches the tree lookup; the account id set by callers is not read
            // here.
            Id scoId = sco.getId(Sco.ID);
            
            boolean isSeminar = ScoDAL.isSeminarInTree(ctx, scoId);
            
            return isSeminar;
        }
        catch (Exception e)
        {
            logger.error("isSeminar: Unable to determine if SCO is a seminar!");
            throw e;
        }
    }
    
    
    // Fetches the sco to find its account id before checking the seminar tree.
    public static boolean isSeminar(Context ctx, Id scoId) throws Exception
    {
        // Assigned on every path that continues, so the call below always has an account.
        Id accountId;
        
        try
        {
            Sco sco = new Sco(scoId);
            Row scoRow = ctx.fetch(sco);
            
            // fall back to the request account when the sco has no account id.
            if (scoRow.contains(Sco.ACCOUNT_ID))
                accountId = scoRow.getId(Sco.ACCOUNT_ID);
            else
                accountId = ctx.getReqAccount();
        }
        catch (StatusException.NoData ex)
        {
            // A missing sco still falls back to the request account; if that also fails the answer
            // is false, not an exception.
            try
            {
                // getReqAccount throws exception if anything goes wrong.
                accountId = ctx.getReqAccount();
            }
            catch (Exception e)
            {
                // No sco. No account id.
                return false;
            }
        }
        
        boolean isSeminar = isSeminar(ctx, accountId, scoId);
        
        return isSeminar;
    }
    
    
    public static boolean isSeminar(Context ctx, Id account, Id scoId) throws Exception
    {
        Sco sco = new Sco(scoId);
        sco.set(Sco.ACCOUNT_ID, account);
    
        boolean isSeminar = isSeminar(ctx, sco);
        
        return isSeminar;
    }
    
    
    /**
     * Checks if the Named Host is attending the maximum number of meetings allowed at the time.
     */
    public static void checkAndApplyNamedHostModelCondition(Context ctx, Row principalInfo,
                                                            Row roomInfo, boolean isVC) throws Exception
    {
        // Make sure that named host is not attending more than configured number of meetings
        Rows rows = MeetingDAL.getOpenMeetingsByPrincipal(ctx, principalInfo.getId(Principal.ID),
                                                          ConfigProperty.maxAgeSessionExtensionForMeetings);

        // A null result skips the limit check entirely, so the host is let in.
        if (rows != null)
        {
            int numOfOpenMtgs = 0;

            try
            {
                Iterator<Row> iter = rows.iterator();

                while (iter.hasNext())
                {
                    Row child = iter.next();

                    Id scoId = child.getId(Transcript.SCO_ID);

                    // Stays null for non-VC rooms, so the skip below never fires and every open
                    // meeting is counted.
                    Row namedQuota = null;

                    if (isVC)
                    {
                        namedQuota =
                                QuotaManager.checkAndGetNamedVCLicense(ctx, scoId, roomInfo.getId(Sco.ACCOUNT_ID));
                    }

                    // With a named VC license, only rows whose icon is not a meeting are skipped,
                    // so plain meetings still count toward the limit.
                    if ((namedQuota != null )
                            && !Sco.ICON_MEETING.equals(child.getString(Sco.ICON)))
                    {
                        continue;
                    }

                    // Avoid VC meeting that is in progress if that is the room being entered
                    if (scoId.getDatabaseId() == roomInfo.getId(Sco.ID).getDatabaseId())

                    {
                        continue;
                    }
                    
                    // determine if part of seminar, in that case do not count
                    boolean isSeminar = ScoDAL.isSeminarInTree(ctx, scoId);
                    
                    // if part of seminar, do not count this meeting.
                    if (!isSeminar)
                        numOfOpenMtgs++;
                }
            }
            catch (Exception e)
            {
                // Errors stop the loop but keep the partial count, so the limit is checked against
                // whatever was counted so far.
                logger.error("Error when checking user's open meetings, exception: " + e.getMessage());
            }

            // Equivalent to count >= limit: with a limit of 2, one other open meeting passes and
            // two are refused.
            if (numOfOpenMtgs > (ConfigProperty.namedHostMeetingLimit - 1))
            {
                logger.info("Named host with id = " + principalInfo.getId(Principal.ID)
                    + " is already attending max allowed number of meetings ("
                    + ConfigProperty.namedHostMeetingLimit + ").");

                throw new StatusException.NoAccess.NamedHostMeetingLimit();
            }
        }
    }


    /**
     * Checks if the Named Host is attending the maximum number of virtual classrooms allowed at the time.
     */
    public static void checkAndApplyVCNamedHostModelCondition(Context ctx, Row principalInfo, Row roomInfo)
            throws Exception
    {
        // Make sure that named host is not attending more than configured number of VCs
        Rows rowsVcs = MeetingDAL.getOpenVCsByPrincipal(ctx, principalInfo.getId(Principal.ID),
                                                        ConfigProperty.maxAgeSessionExtensionForMeetings);
        if (rowsVcs != null)
        {
            int numOfOpenMtgs = 0;
            try
            {
                Iterator<Row> iter = rowsVcs.iterator();

                while (iter.hasNext())
                {
                    Row child = iter.next();

                    Id scoId = child.getId(Transcript.SCO_ID);

                    // Always the room's account, not the open session's, is used for the license
                    // lookup.
                    Id accountId = roomInfo.getId(Sco.ACCOUNT_ID);

                    Row namedQuota;

                    namedQuota = QuotaManager.checkAndGetNamedVCLicense(ctx, scoId, accountId);

                    // Only sessions holding a named VC license count toward the VC limit.
                    if (namedQuota == null) continue;

                    // Avoid VC meeting that is in progress if that is the room being entered
                    if (scoId.getDatabaseId() == roomInfo.getId(Sco.ID).getDatabaseId())
                    {
                        continue;
                    }
                    
                    // determine if part of seminar, in that case do not count
                    boolean isSeminar = ScoDAL.isSeminarInTree(ctx, scoId);
                    
                    if (!isSeminar)
                        numOfOpenMtgs++;
                }
            }
            catch (Exception e)
            {
                logger.error("Error when checking user's open meetings, exception: " + e.getMessage());
            }
            // Same as count >= namedVCHostMeetingLimit; a limit of 1 refuses entry when any other
            // licensed VC is open.
            if (numOfOpenMtgs > (ConfigProperty.namedVCHostMeetingLimit - 1))
            {
                logger.info("Named VC host with id = " + principalInfo.getId(Principal.ID)
                    + " is already attending max allowed number of virtual classrooms ("
                    + ConfigProperty.namedVCHostMeetingLimit + ").");

                throw new StatusException.NoAccess.NamedHostVirtualClassroomLimit();
            }
        }
    }
    
    
    /**
     * Returns true if the base plan the sco belong to is training-plan
     */
    public static boolean isTrainingProPackBasePlan(Context ctx, Id scoId, Id accountId) throws Exception
    {
        boolean isTrainingPlan = false;
        // Starts empty so a missing property leaves isTrainingPlan false instead of hitting a
        // null.
        String basePlan = "";

        // check properties of the sco before fetching base plan type
        try
        {
            boolean diffType = ctx.scoPropertyExists(scoId.getDatabaseId(), "BASE_PLAN");
            
            // The base plan is cached in the sco properties, so the account lookup runs only the
            // first time.
            if (diffType)
            {
                basePlan = ctx.getScoProperties(scoId.getDatabaseId()).getString("BASE_PLAN");
            }
            else
            {
                basePlan = getBasePlanType(ctx, accountId);
                ctx.getScoProperties(scoId.getDatabaseId()).set("BASE_PLAN", basePlan);
            }
            
            // check if base plan is training plan
            isTrainingPlan = (basePlan.equals("premium-training-plan")
                || basePlan.equals("enterprise-training-plan"));
            
        } catch (StatusException.NoData nd)     {   // sco property does not exist
        }

        return isTrainingPlan;
    }
    
    
    /**
     * Retrieve base plan type
     */
    public static String getBasePlanType(Context ctx, Id accountId) throws Exception
    {
        AclField namedBasePlan = null;
        // Returns an empty string when no base plan is available or the field is absent, never
        // null.
        String namedBasePlanType = "";
        
        if (AccountUtils.isBasePlanAvailable(ctx, accountId))
        {
            logger.info("Base plan available");

            namedBasePlan = new AclField();
            namedBasePlan.set(AclField.ID, accountId);
            namedBasePlan.set(AclField.FIELD_ID, FieldName.AF_NAMED_BASE_PLAN_TYPE);
        
            try
            {
                namedBasePlanType = ctx.fetch(namedBasePlan).getString(AclField.VALUE);
                logger.info("Base plan = " + namedBasePlanType);

            } catch (StatusException.NoData nd)     {   // sco or property does not exist
            }
        }
        
        return namedBasePlanType;
    }
    
    
    /**
     * Determine if it's a user's room (user or shared)
     */
    public static String getRoomSpace(Context ctx, Id scoId, Id accountId) throws Exception
    {
        String roomSpace;
        
        // SPACE is cached per sco; once set, the owner lookup is not repeated.
        boolean diffType = ctx.scoPropertyExists(scoId.getDatabaseId(), "SPACE");
        
        if (diffType)
        {
            roomSpace = ctx.getScoProperties(scoId.getDatabaseId()).getString("SPACE");
        }
        else
        {
            Id roomOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, scoId, accountId);
            // No owner principal means a shared room; any owner makes it a user room.
            roomSpace = "sharedroom";
            
            if (roomOwnerId != null)
                roomSpace = "userroom";
            
            ctx.getScoProperties(scoId.getDatabaseId()).set("SPACE", roomSpace);
            // The owner id is cached too, and may be null for shared rooms.
            ctx.getScoProperties(scoId.getDatabaseId()).set("OWNER_PRINCIPAL_ID", roomOwnerId);        
        }
        return roomSpace;
    }
    
    
    /**
     * Check if the icon corresponds to a meeting type
     */
    public static boolean isIconMeetingType(String icon)
    {
        boolean isMeetingIcon = (Sco.ICON_MEETING.equals(icon)
                || Sco.ICON_VIRTUAL_CLASSROOM.equals(icon));
        
        return isMeetingIcon;
    }
    
    
    /**
     * Check if the icon corresponds to a seminar type
     */
    public static boolean isIconSeminarType(String icon)
    {
        // Only the meeting icon counts here; virtual classroom icons do not.
        boolean isSeminarIcon = Sco.ICON_MEETING.equals(icon);
        
        return isSeminarIcon;
    }
    
} // End of the class
