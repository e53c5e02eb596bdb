/*
 * Enforces and tracks usage quotas: training learner licenses, live and per-room concurrent users,
 * burst and conversion packs, monthly quotas and email limits. Running rooms are cached in the
 * synchronized map m_roomSizeCount, keyed by the room's database id as a string. Only addLiveUser
 * and resetAndSyncRoomCount create entries; addLiveUser, isQuotaAvaliable and the seminar helpers
 * read and change them, and cleanupCachedQuotas drops rooms no longer active on this host and
 * refreshes their limits. Persistent counters are changed through ACLDAL, with ThresholdManager
 * consulted after many of those changes. Quota reads go through getQuota or
 * getVirtualClassroomQuota, which keep a quota usable for 30 days after its end date before
 * rejecting it. Training licenses move from reserved to assigned to released:
 * reserveTrainingLicense, then confirmTrainingLicense, then removeTrainingUser or cleanUp, and the
 * last three open their own transactions on the passed context.
 */
package com.lanvadex.breeze.acl;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TrainingLicenseActivityDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.meeting.RTMPManager;
import com.lanvadex.breeze.meeting.RoomLicenseEnforcementManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.AclQuotaHistory;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.TrainingLicenseActivity;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.model.UserSession;
import com.lanvadex.breeze.monitoring.cache.SeminarData;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QuotaManager extends ActionDispatcher
{
    private static final Logger logger = LogManager.getLogger(QuotaManager.class);

    /**
     * Action codes passed to getQuotaIdFromAction to pick a quota type. Create maps to
     * member-count, hard-disk or active-object quotas, view maps to live-user or training-user,
     * and get maps to bandwidth.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_VIEW = 1;
    public static final int ACTION_GET = 2;
	
	/**
	 * addLiveUser reports shared-event usage for an isSku23 seminar only when the cached used
	 * count is strictly above this value before the current entry is added, so at least four
	 * attendees must already be counted.
	 */
	public static final int MINIMUM_ATTENDEE_COUNT_FOR_SHARED_EVENT_QUOTA_USAGE = 3;

    /**
     * 24 × 60 × 60 × 1000 milliseconds, used for the 30-day grace arithmetic in getQuota,
     * getVirtualClassroomQuota and getQuotaGracePeriodStatus.
     */
    private static final long MILLSECS_PER_DAY	= 86400000;
    
    /**
     * Milliseconds between limit refreshes in cleanupCachedQuotas. If the CACHED_QUOTA_LIFESPAN
     * config property is present, it is parsed as an integer and used as is; otherwise the default
     * is 300 × 1000 ms, which is five minutes. A non-numeric property value makes class
     * initialization fail with NumberFormatException.
     */
    private static final int CACHED_QUOTA_LIFESPAN			= ConfigProperty.getPropertyMap().containsKey("CACHED_QUOTA_LIFESPAN") ? Integer.parseInt((String) ConfigProperty.getPropertyMap().get("CACHED_QUOTA_LIFESPAN")) : 300 * 1000;
    /**
     * Epoch-millisecond time at which cleanupCachedQuotas next re-reads room limits; the first
     * refresh is due one lifespan after the class loads.
     */
    private static long m_nextCachedQuotaUpdate 			= System.currentTimeMillis() + CACHED_QUOTA_LIFESPAN;
    
    /**
     * In-memory state of one running room, stored in m_roomSizeCount. m_used is the attendee count
     * kept by addLiveUser, and m_limit is the cap it is checked against. For seminars, the begin
     * and end dates and the session fields stay null while the room is outside a scheduled
     * session; addLiveUser and getRunningSeminarInfo fill them once getSessionForSeminar finds a
     * session. Most fields are package-visible and are changed in place by this class's static
     * methods while they hold the map's lock.
     */
    public static class MeetingRoomCount 
    {
    	Id m_account;
    	Id m_scoId;
    	public long m_limit;
    	long 						m_used = 0;
    	boolean 					m_isSeminar;
    	Date 						m_beginDate;
    	Date 						m_endDate;
    	String 						m_icon;
    	int 						m_thresholdPercent;
    	Id 							m_quotaId;
    	boolean 					m_emailNotif;
    	/**
    	 * True when the seminar's concurrent-active-object USED was above 1 when the entry was
    	 * built; addLiveUser logs one license-violation warning and then clears it.
    	 */
    	boolean 					m_isConcurrentObj;
    	long 						m_seminarLicenseId;		// _db id of seminar license sco
    	String						m_sessionName;			// name of the seminar session
    	Id 							m_sessionId;
    	boolean						m_namedvc;
    	boolean 					m_virtualClassroom;
    	public String				m_roomCurrentLicense;   // base license type of the running room
    	/**
    	 * Copied from the quota's SOFT_LIMIT for ordinary rooms; for seminars and for the no-quota
    	 * fallback it equals m_limit.
    	 */
    	public long					m_softLimit;

    	/**
    	 * Private, so entries are built only by resetAndSyncRoomCount and addLiveUser. m_used
    	 * starts at 0 and is set or raised by those callers after construction.
    	 */
    	private MeetingRoomCount(Id account, Id scoId, long limit, boolean isSeminar, String icon, Date beginDate, Date endDate, int thresholdPercent, Id quotaId, boolean emailNotif, boolean isConcurrentObj, long seminarLicenseId, String sessionname, Id sessionId, boolean namedvc, boolean isVC, String roomBaseLicense, long softLimit)
    	{
    		m_limit = limit;
    		m_account = account;
    		m_scoId = scoId;
    		m_isSeminar = isSeminar;
    		m_icon = icon;
    		m_beginDate = beginDate;
    		m_endDate = endDate;
    		m_quotaId = quotaId;
    		m_thresholdPercent = thresholdPercent;
    		m_emailNotif = emailNotif;
    		m_isConcurrentObj = isConcurrentObj;
    		m_seminarLicenseId = seminarLicenseId;
    		m_sessionName = sessionname;
    		m_sessionId = sessionId;
    		m_namedvc = namedvc;
    		m_virtualClassroom = isVC;
    		m_roomCurrentLicense = roomBaseLicense;
    		m_softLimit = softLimit;
    	}
    	
        /**
         * Copies the fields into a SeminarData for getSeminarDetails; m_used is the value at the
         * moment of the call, not a live link.
         */
        SeminarData getSeminarData()
        {
        	SeminarData ret = new SeminarData(m_account, m_scoId, m_limit, m_used, m_beginDate, m_endDate, m_seminarLicenseId, m_sessionName, m_sessionId);
        	return ret;
        }
    }
    
    /**
     * Periodic job called from cleanupCachedQuotas. Inside one transaction, it reduces each
     * account's training-user USED by the count the DAL reports for release, capped at the current
     * USED: with USED 3 and 5 to release, it subtracts 3. It then runs the DAL's reserved-license
     * cleanup in a separate step when the batch-size config is positive. Each step logs its own
     * exception instead of throwing it, so a failure in the first step does not stop the second.
     */
    public static void cleanUp( Context ctx ) throws Exception
    {
		try
		{
			ctx.beginTrans();
			Rows trainingLicenseActivityRows = TrainingLicenseActivityDAL.getTraningLicensesCountForRelease(ctx);
			if (trainingLicenseActivityRows.rowCount() > 0) {
				Row trainingLicenseActivityRow = null;
				Iterator<Row> it = trainingLicenseActivityRows.iterator();
				while (it.hasNext()) {
					trainingLicenseActivityRow = it.next();
					Id accountId = trainingLicenseActivityRow.getId(TrainingLicenseActivity.ACCOUNT_ID);
					// "number-for-close" is read as a string and parsed; a non-numeric value
					// throws and fails the whole release transaction.
					long numberOfLicensesToBeReleased = Long.parseLong(trainingLicenseActivityRow.getString("number-for-close"));
					if (numberOfLicensesToBeReleased > 0) {
						Row quota = getQuota(ctx, accountId, AclQuota.TYPE_TRAINING_USER);
						long usedTrainingQuota = quota.getLong(AclQuota.USED);
						if (numberOfLicensesToBeReleased > usedTrainingQuota) {
							numberOfLicensesToBeReleased = usedTrainingQuota;
						}
						// For an isSku23 account without the concurrent-learner flag, the quota is
						// left untouched, but its activity rows are still marked released below.
						boolean isFeatureDisabledNewSKU = ctx.isSku23(accountId) && !AccountUtils.isConcurrentLearner(ctx, accountId);
						if (!isFeatureDisabledNewSKU) {
							// don't remove older sessions if account is on new SKU and concurrent-learner account-specific flag is not enabled
							ACLDAL.incrementQuota(ctx, accountId, AclQuota.TYPE_TRAINING_USER, -numberOfLicensesToBeReleased);
						}
					}
				}
				// Runs once after the loop, and only when there were rows. Marking the rows in the
				// same transaction as the decrements means both commit together or fail together.
				int countOfTrainingLicensesReleased = TrainingLicenseActivityDAL.updateTraningLicensesForRelease(ctx);
				logger.info(countOfTrainingLicensesReleased + " of training license activity were released.");
			}
			ctx.commitTrans();
		}catch(Exception e){
			logger.warn("Training licenses were not released: " + e.getMessage(), e);
			ctx.failTrans();
		}
		try {
			// A zero or negative batch size disables the second cleanup step.
			if (ConfigProperty.concurrentTrainingCleanupBatchSize > 0) {
				TrainingLicenseActivityDAL.cleanUpTrainingLicenses(ctx);
			} else {
				logger.debug("Training license activity cleanup job is disabled");
			}
		}catch(Exception e) {
			logger.warn("Reserved licenses cleanup failed. Reason: " + e.getMessage(), e);
		}
    }
	
    /**
     * Running-room cache mapping the room's database-id string to a MeetingRoomCount. Compound
     * check-then-act sequences lock the map itself, because the wrapper's per-call synchronization
     * does not cover a sequence of calls.
     */
    private static Map m_roomSizeCount = Collections.synchronizedMap( new HashMap() );
    /**
     * Maps an account's database-id string to its named-organizer quota LIMIT as a string. Filled
     * by updateNamedOrganizerQuotasCache and read by isNamedOrganizerLicModel.
     */
    private static Map<String, String> m_namedOrganizerQuotas = Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * Records a learner's attempt to take a concurrent training license. Returns the id of the
     * inserted TrainingLicenseActivity, or -1 when no license is needed. Three cases skip
     * reservation: a named VC quota row is passed, the user is a training pro-pack host, or the
     * account is isSku23 and the room icon is a meeting type. Only USED + 1 is checked here; the
     * quota itself is raised later by confirmTrainingLicense. A granted row is inserted as
     * RESERVED, with the current USED as RESERVED_LICENSES.
     */
    public static long reserveTrainingLicense( Context ctx, Id account, Row transcript, Row namedVCQuota, boolean isSku23 ) throws Exception 
    {
    	Id scoId = transcript.getId(Transcript.SCO_ID);
    	Row scoRow = ctx.fetch(new Sco(scoId));
    	boolean isSku23Room = isSku23 && ScoLicenseTypeManager.isIconMeetingType(scoRow.getString(Sco.ICON));
    	
    	// The conditions are evaluated left to right, so the pro-pack principal lookup runs only
    	// for isSku23 with a logged-in user.
    	boolean isUserTrainingProPackUser = isSku23 && ctx.isLoggedIn()
    			&& ctx.getUser() != null && PrincipalManager.isPrincipalTrainingProPackHost(ctx, ctx.getUser());
    	if ( namedVCQuota != null || isUserTrainingProPackUser || isSku23Room ) {
    		return -1;
    	}
		Id transcriptId = transcript.getId(Transcript.ID);
		Id sessionId = transcript.getId(UserSession.ID);
		TrainingLicenseActivity licenseActivity = new TrainingLicenseActivity();
		licenseActivity.set(TrainingLicenseActivity.TRANSCRIPT_ID, transcriptId);
		licenseActivity.set(TrainingLicenseActivity.SCO_ID, scoId);
		licenseActivity.set(TrainingLicenseActivity.ACCOUNT_ID, account);
		licenseActivity.set(TrainingLicenseActivity.SESSION_ID, sessionId);
		licenseActivity.set(TrainingLicenseActivity.START_DATE, ctx.getDate());
		// This check runs after the bypasses above, so an isSku23 learner in a non-meeting room
		// needs the account's concurrent-learner flag. Without it, the learner is refused and no
		// activity row is written.
		boolean isFeatureDisabledNewSKU =  isSku23
		        && !AccountUtils.isConcurrentLearner(ctx, account);
		if ( isFeatureDisabledNewSKU ) {
			throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
		}
		Row quota = getQuota(ctx, account, AclQuota.TYPE_TRAINING_USER);
		// Example: LIMIT 20 and USED 20 give 21 > 20, so the learner is refused. A named virtual
		// manager is the exception and gets -1 with no row written.
		if (quota.getLong(AclQuota.USED) + 1 > quota.getLong(AclQuota.LIMIT)) {
			if (ctx.isNamedVirtualManager()) {
				logger.info("Allow virtual classroom manager to review the course or enter a course/room even if no quota is available");
				return -1;
			}
			// A DENIED row, with start and end both set to now, is inserted before throwing so the
			// refusal is recorded.
			licenseActivity.set(TrainingLicenseActivity.RESERVED_LICENSES, quota.getLong(AclQuota.USED));
			licenseActivity.set(TrainingLicenseActivity.STATUS,TrainingLicenseActivity.STATUS_DENIED);
			licenseActivity.set(TrainingLicenseActivity.END_DATE, ctx.getDate());
			logger.info("Training license qouta limit breached on reservation.");
			ctx.insert(licenseActivity);
			throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
		}
		
		licenseActivity.set(TrainingLicenseActivity.STATUS,TrainingLicenseActivity.STATUS_RESERVED);	
		licenseActivity.set(TrainingLicenseActivity.RESERVED_LICENSES, quota.getLong(AclQuota.USED));
		ctx.insert(licenseActivity);
		return licenseActivity.getLong(TrainingLicenseActivity.ID);
    }
    
    /**
     * Pre-check with no side effects. Throws NoQuota when one more learner would exceed the
     * account's training-user LIMIT, unless the context is a named virtual manager or a named VC
     * quota row was passed.
     */
    public static void checkTrainingConcurrentLearnerQuota(Context ctx, Row namedVCQuota) throws Exception {
		Id account = ctx.getAccount();
		Row quota = getQuota(ctx, account, AclQuota.TYPE_TRAINING_USER);
		if (quota.getLong(AclQuota.USED) + 1 > quota.getLong(AclQuota.LIMIT)) {
			if (ctx.isNamedVirtualManager()) {
				logger.info("Allow virtual classroom manager to review the course or enter a course/room even if no quota is available");
			} else if (namedVCQuota == null) {
				throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
			}
		}
    }
    
	/**
	 * Turns a reservation into an assigned seat. It raises the account's training-user USED by 1,
	 * stamps the activity with the new USED and ASSIGNED status, and may add a learner threshold
	 * entry. Rooms on a named VC license return before the transaction opens, with nothing
	 * changed. Only an InternalError marks the transaction failed. Every other outcome reaches
	 * commitTrans in the finally block, including the NoQuota thrown for isSku23 accounts without
	 * the concurrent-learner flag.
	 */
	public static void confirmTrainingLicense(Context ctx, TrainingLicenseActivity licenseActivity) throws Exception {
		boolean transactionSuccess = true;
		Id account = licenseActivity.getId(TrainingLicenseActivity.ACCOUNT_ID);
		Id transcriptId = licenseActivity.getId(TrainingLicenseActivity.TRANSCRIPT_ID);
		Transcript transcript = ScoDAL.getTranscriptById(ctx, transcriptId, false);
		Id scoId = transcript.getId(Transcript.SCO_ID);
		Row vcLicenseQuota = checkAndGetNamedVCLicense(ctx, scoId, account);
		if (vcLicenseQuota != null) {
			return;
		}
		try {
			ctx.beginTrans();
			// concurrent-learner model is not allowed for a SKU23 account without the concurrent-learner flag
			if(ctx.isSku23(account) && !AccountUtils.isConcurrentLearner(ctx, account)){
				throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
			}
			ACLDAL.incrementQuota(ctx, account, AclQuota.TYPE_TRAINING_USER, 1);
			Row quota = getQuota(ctx, account, AclQuota.TYPE_TRAINING_USER);
			licenseActivity.set(TrainingLicenseActivity.RESERVED_LICENSES, quota.getLong(AclQuota.USED));
			licenseActivity.set(TrainingLicenseActivity.STATUS, TrainingLicenseActivity.STATUS_ASSIGNED);
			ctx.update(licenseActivity);
			//Check if quota threshold exceeded
			if (quota != null && quota.getLong(AclQuota.LIMIT) != Long.parseLong("100000000000") && quota.getLong(AclQuota.LIMIT) != 1) {
				// The entry is skipped when LIMIT is 100000000000, the value the increment paths
				// treat as unlimited, or when LIMIT is 1. Example: LIMIT 50 and THRESHOLD_PCT 80
				// give ceil(50 × 80 / 100.0) = 40, so an entry is added on every confirmation once
				// USED is 40 or more.
				long threshold = (long) Math.ceil(quota.getLong(AclQuota.LIMIT) * quota.getLong(AclQuota.THRESHOLD_PCT) / 100.0);
				Date date = ctx.getDate();
				if (quota.getLong(AclQuota.USED) >= threshold) {
					ACLDAL.addLearnerEntry(ctx, quota.getId(AclQuota.ID), date, quota.getLong(AclQuota.THRESHOLD_PCT));
				}
			}
		} catch (StatusException.NoAccess.NoQuota limitBreachedException) {
			logger.info("Qouta limit breached, could not confirm training license " + licenseActivity.getLong(TrainingLicenseActivity.ID) + " for accountId: " + account);
			throw limitBreachedException;
		} catch (StatusException.InternalError internalError) {
			logger.warn("Could not confirm training license " + licenseActivity.getLong(TrainingLicenseActivity.ID) + " for accountId: " + account, internalError);
			transactionSuccess = false;
			throw internalError;
		} finally {
			if (transactionSuccess) {
				ctx.commitTrans();			
			} else {
				ctx.failTrans();
			}
		}
	}

    /**
     * Releases the seat held by a transcript's ASSIGNED activity: it lowers training-user USED by
     * 1 and marks the activity RELEASED with an end date. Returns true when released, and also
     * true when the DAL finds no such activity (NoData), since there is then nothing to release.
     * Returns false for a named VC room, whose quota was never raised, and for any other failure,
     * which also fails the transaction.
     */
    public static boolean removeTrainingUser(Context ctx, Row transcript) throws Exception 
    {
    	boolean removed = false;
    	try {
    		ctx.beginTrans();
    		Row trainingLicenseActivityRow = TrainingLicenseActivityDAL.getTraningLicense(ctx, transcript.getId(Transcript.ID), TrainingLicenseActivity.STATUS_ASSIGNED);
    		Id account = trainingLicenseActivityRow.getId(TrainingLicenseActivity.ACCOUNT_ID);
    		Id scoId = transcript.getId(Transcript.SCO_ID);

    		Row namedVCQuota = checkAndGetNamedVCLicense(ctx, scoId, account);

    		if (namedVCQuota != null) {
    			logger.debug("License is associated with named virtual classroom. Nothing to release here");
    			return removed;
    		}
    		if (ctx.isSku23(account) && !AccountUtils.isConcurrentLearner(ctx, account)) {
    			throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
    		}
    		ACLDAL.incrementQuota(ctx,trainingLicenseActivityRow.getId(TrainingLicenseActivity.ACCOUNT_ID), AclQuota.TYPE_TRAINING_USER, -1);
    		TrainingLicenseActivity licenseActivity = new TrainingLicenseActivity();
    		licenseActivity.set(TrainingLicenseActivity.ID, trainingLicenseActivityRow.getId(TrainingLicenseActivity.ID));
    		licenseActivity.set(TrainingLicenseActivity.STATUS, TrainingLicenseActivity.STATUS_RELEASED);
    		licenseActivity.set(TrainingLicenseActivity.END_DATE, ctx.getDate());
    		ctx.update(licenseActivity);
    		removed = true;
    		ctx.commitTrans();
    	} catch (StatusException.NoData e) {
    		logger.info("No data is available and so could not remove training license with accountId: "  + ctx.getAccount(), e);
    		ctx.failTrans();
    		removed = true;
    	}catch(Exception e){
    		logger.info("could not remove training license with accountId: "  + ctx.getAccount(), e);
    		// any other failure makes this method return false
    		ctx.failTrans();
    		removed = false;
    	}
    	return removed;
	}

	/**
	 * Drops the room's cache entry, so the next addLiveUser rebuilds it from the database.
	 */
	public static void resetRoomCount( Id sco ) throws Exception
    {
    	synchronized ( m_roomSizeCount )
        {
    		String key = String.valueOf(sco.getDatabaseId());
            m_roomSizeCount.remove( key );
        }
    }
    
    /**
     * Rebuilds a room's cache entry from current quota data and sets its used count to amount.
     * Only the previous icon is carried over. Seminars start at quotaValueOutsideScheduledTime and
     * switch to the session's effective load when a session is running now. Other rooms read the
     * isSku23 running-room quota, the VC quota or the per-meeting quota; a NoData there leaves the
     * room at 100000000000. Holding the map lock for the whole rebuild keeps addLiveUser from
     * seeing the room absent partway through.
     */
    public static void resetAndSyncRoomCount( Context ctx, Id account, Id sco, long amount ) throws Exception
    {
    	synchronized ( m_roomSizeCount )
        {
    		boolean isSku23 = AccountUtils.isSku23(ctx, account);
    		String key = String.valueOf(sco.getDatabaseId());
    		String icon = "";
            
            // The icon is the only value kept from the old entry; isVirtualClassroom needs it
            // below, and it is "" when the room was not cached.
            if (m_roomSizeCount.containsKey(key)) {
            	MeetingRoomCount count = (MeetingRoomCount) m_roomSizeCount.get( key );
            	icon = count.m_icon;
            }
            m_roomSizeCount.remove( key );
            
            MeetingRoomCount count = null;
            Row quota = null;
    		long limit = 0;
    		int thresholdPercent = 100;
    		Id quotaId = null;
    		boolean emailNotif = false;
    		Date beginDate = null;
    		Date endDate = null;
    		boolean isConcurrentObj = false;
    		long seminarLicensedatabaseId = 0;
    		Id sessionId = null;
    		String sessionname = null;
    		boolean isVC = false, isNamedvc = false;    		
    		boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, account, sco);
    		long softLimit = 0;
    		String roomBaseLicense = null;
    		
    		if (isSeminar) {
				try {
						// Default cap while no scheduled session covers the current time; it is
						// replaced by the effective load when getSessionForSeminar returns a
						// session.
						limit = ConfigProperty.quotaValueOutsideScheduledTime;
						softLimit = limit;					
						Row session = getSessionForSeminar(ctx, sco, ctx.getDate(), false);
			        	if (session != null) {
			        		beginDate         = session.getDate(Sco.DATE_BEGIN);
			        		endDate           = session.getDate(Sco.DATE_END);
			        		sessionname       = session.getString(Sco.NAME);
			        		sessionId         = session.getId(Sco.ID);
			        		limit = ScoManager.getSeminarEffectiveLoad(ctx, sco, sessionId, isSeminar);
			        		softLimit = limit;
			        		if (isSku23) {
								Row seminarRoom = ctx.fetch(new Sco(sco));
								Id seminarLicenseId = ScoManager.getSeminarParentLicense(ctx, seminarRoom);
								if (seminarLicenseId != null) {
									seminarLicensedatabaseId = seminarLicenseId.getDatabaseId();
									roomBaseLicense = RoomLicenseEnforcementManager.getSharedRoomsLicenseTypeById(ctx, seminarLicenseId);
								}
							}
			        		logger.info("resetAndSyncRoomCount: 1a. Session info are sessionname=" + sessionname +"sessionId=" + sessionId.getDatabaseId() + ", limit=" + limit + ", starttime=" + beginDate.toString() +", endtime=" + endDate.toString());
			        	}
						// Null dates leave the entry in standby. addLiveUser then keeps looking up
						// the session on later entries until one is found.
						if ( beginDate == null ||  endDate == null ){
							logger.info("User allowed, there is a problem retrieving the seminar session info.");
						}
				} catch (Exception e) {
					// Lookup failures are only logged, so the standby cap stays in place.
					logger.info("There is a problem(unknown) with getting session for seminar " + sco.getDatabaseId() + " " + e.getMessage());
				}
				Row quotaObj;
				try {
					// If the seminar's concurrent-active-object USED is above 1, the room is
					// flagged so that addLiveUser logs a concurrent-seminar violation. This block
					// also replaces the license id with the room's Acl parent id. Any failure here
					// is ignored and leaves the flag false.
					quotaObj = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_ACTIVE_OBJECT);
					long used = quotaObj.getLong(AclQuota.USED);
					Row aclSco = ctx.fetch(new Acl(sco));
					seminarLicensedatabaseId =  aclSco.getId(Acl.PARENT_ID).getDatabaseId();
					if (used > 1) {	
						isConcurrentObj = true;
					}
				} catch (Exception e) {
				}
			} else {
				try {
					isVC = ScoLicenseTypeManager.isVirtualClassroom(account, sco, Sco.TYPE_MEETING, icon);
					if (isSku23) {
						Row scoInfo = ctx.fetch(new Sco(sco));
						quota = RoomLicenseEnforcementManager.getRunningMeetingRoomQuota(ctx, scoInfo, account, isVC);
					} else{
						if (isVC) {
							if (checkAndGetNamedVCLicense(ctx, sco, account) != null) {
								isNamedvc = true;
							}
							quota = getVirtualClassroomQuota(ctx, sco, account, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						} else {
							quota = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						}
					}
		    		limit = quota.getLong(AclQuota.LIMIT);
		    		softLimit = quota.getLong(AclQuota.SOFT_LIMIT);
		    		thresholdPercent = (int) quota.getLong(AclQuota.THRESHOLD_PCT);
		    		quotaId = quota.getId(AclQuota.ID);
		    		emailNotif = quota.getBoolean(AclQuota.EMAIL_NOTIF);					
				} catch (StatusException.NoData e) {
					// An anonymous subclass whose getDatabaseId returns the enum value mapped to
					// TYPE_CONCURRENT_USER_PER_MEETING. It serves as m_quotaId when no quota row
					// exists.
					quotaId = new Id() {
						public long	getDatabaseId() {return (Long) AclQuota.ENUM_TYPE.getMap().get(AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);}
					};

					limit = Long.parseLong("100000000000");
					softLimit = limit;
				}
			}
            // Any room whose base license the seminar path did not set asks for the named license
            // of the running room. That includes seminars outside a session, which addLiveUser
            // instead marks BASE_LICENSE_TYPE_STANDBY.
            Row scoInfo = ctx.fetch(new Sco(sco));
            if (roomBaseLicense == null) {
            	roomBaseLicense =  RoomLicenseEnforcementManager.getNamedLicenseForRunningRoom(ctx, scoInfo, account);
            }
            count = new MeetingRoomCount(account, sco, limit, isSeminar, icon, beginDate, endDate, thresholdPercent, quotaId, emailNotif, isConcurrentObj, seminarLicensedatabaseId, sessionname, sessionId, isNamedvc, isVC,roomBaseLicense,softLimit);
            count.m_used = amount;
            m_roomSizeCount.put( key, count );
            logger.info("resetAndSyncRoomCount: session info details are = sessionname = " + count.m_sessionName + ",licenseid=" + count.m_seminarLicenseId + ",limit=" + count.m_limit + ", starttime=" + (count.m_beginDate != null ? count.m_beginDate.toString() : "") + ", endtime=" + (count.m_endDate != null ? count.m_endDate.toString() : ""));
        }	
    }
    
    /**
     * Read-only admission check. Returns true for a room not in the cache. For a cached room
     * within its limit it also returns true; over the limit, only hosts, presenters and proxy
     * viewers get true. Example: used 10, limit 10, amount 1 gives 11 > 10, so a plain attendee
     * gets false. Any exception gives false.
     */
    public static boolean isQuotaAvaliable(Context ctx, Id sco, long amount) throws Exception
    {
    	boolean ret = true;
    	
    	try
        {
    		String key = String.valueOf(sco.getDatabaseId());
    		MeetingRoomCount count = null;
            if ( m_roomSizeCount.containsKey( key ) )
            { 
                count = (MeetingRoomCount) m_roomSizeCount.get( key );
                if (count.m_used + amount > count.m_limit) {
                	ret = isUserAllowedOverQuota(ctx, sco) || Principal.TYPE_PROXY_VIEWER.equals(ctx.getUserType());
                }
               
            }
        }
        catch (Exception e)
        {
        	ret = false;
        	logger.info("isQuotaAvaliable::exception with error message " + e.getMessage());
        }
    	return ret;
    }
    
    /**
     * Returns the account's AF_AV_PUBLISHER_ALLOWED field value, or maxAVConcurrentConnectionLimit
     * when the field is missing or cannot be read.
     */
    public static long getAVPublisherAllowed(Context ctx, Row accountRow) 
    {
    	long limit = ConfigProperty.maxAVConcurrentConnectionLimit; 

    	try{
    		Id account = accountRow.getId(Account.ID);
    		Row row = ACLDAL.getAclFieldValueById(ctx, account, FieldName.AF_AV_PUBLISHER_ALLOWED);
    		return row.getLong(AclField.VALUE);
    	}catch( Exception e ){
    		return limit;
    	}
    	
    }
    
    /**
     * Maximum concurrent users for a room, or -1 when it cannot be determined; errors are logged,
     * never thrown. Seminars use the current session's effective load, or the per-meeting quota
     * outside a session. isSku23 rooms use the running-room quota and VC rooms the VC quota.
     * Concurrent-attendee accounts use the smaller of the per-meeting and live-user limits (room
     * 100, live 80 → 80). All others use the per-meeting quota.
     */
    public static long getConcurrentUserLimit(Context ctx, Id account, Row scoRow)
    {
    	long limit = -1;
    	try{
    		Id sco = scoRow.getId(Sco.ID);		
    		scoRow.getString(Sco.ICON);

    		boolean isSku23 = AccountUtils.isSku23(ctx, account);
    		boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco);

    		if (isSeminar) {
				try {
					Row session = getSessionForSeminar(ctx, sco, ctx.getDate(), false);
					if (session != null) {
						Id sessionId         = session.getId(Sco.ID);
						limit = ScoManager.getSeminarEffectiveLoad(ctx, sco, sessionId, isSeminar);
					} else {
						// outside scheduled time, choose to reflect concurrent attendee or webinar user limit
						Row quota = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						limit = quota.getLong(AclQuota.LIMIT);
					}
				} catch (Exception e) {
					logger.error("Error in calculating seminar maxUserPerRoom", e);
				}
			} else {	
				Row quota = null;
				if(isSku23) {
					quota = RoomLicenseEnforcementManager.getRunningMeetingRoomQuota(ctx, scoRow, account, ScoLicenseTypeManager.isVirtualClassroom(scoRow, null));
					if (quota != null) {
						limit = quota.getLong(AclQuota.LIMIT);
					}
				}
				else if (ScoLicenseTypeManager.isVirtualClassroom(scoRow, null)) {
					quota = getVirtualClassroomQuota(ctx, sco, account, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
					limit = quota.getLong(AclQuota.LIMIT);				
				} else {
					Row row = AccountDAL.getAccountMeetingLicenseType(ctx, account);
					if( "concurrent-attendee".equalsIgnoreCase(row.getString(AclField.VALUE))) {
						// for concurrent-attendee, reflect both the account-level live user limit
						// and the room-level concurrent user per meeting limit
						Row roomQuota = ACLDAL.getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						long roomLimit = roomQuota.getLong(AclQuota.LIMIT);
						Row accountQuota = ACLDAL.getQuota(ctx, sco, AclQuota.TYPE_LIVE_USER);
						long accountLimit = accountQuota.getLong(AclQuota.LIMIT);
						limit = Math.min(roomLimit, accountLimit);
					}else{
						quota = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						limit = quota.getLong(AclQuota.LIMIT);
					}
				}
			}
    	}catch(Exception e){
    		logger.error("Error in calculating maxUserPerRoom", e);    		
    	}
    	return limit;
    }

    /**
     * Reports whether the room's computed limit exceeds fmLargeMeetingThreshold, called T here.
     * For isSku23 and concurrent-attendee rooms whose limit reaches T, the AF_IS_LARGE_MEETING
     * field decides instead. A value of "true" sets the limit to T + 1, meaning large; any other
     * value, or a missing field, sets T − 1, meaning not large. Seminar and VC rooms compare their
     * limit directly. On error the last assigned limit decides, which is T, and so false, if
     * nothing had been read yet.
     */
    public static boolean isLargeRoomForFm(Context ctx, Row accountRow, Row scoRow) throws Exception
    {
        Id account = accountRow.getId(Account.ID);
        Id sco = scoRow.getId(Sco.ID);
        boolean isSku23 = AccountUtils.isSku23(ctx, account);
        long limit = ConfigProperty.fmLargeMeetingThreshold;
        try{
            boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco);
            if (isSeminar) {
                try {
                    Row session = getSessionForSeminar(ctx, sco, ctx.getDate(), false);
                    if (session != null) {
                        Id sessionId         = session.getId(Sco.ID);
                        limit = ScoManager.getSeminarEffectiveLoad(ctx, sco, sessionId, isSeminar);
                    } else {
                        // outside scheduled time, choose to reflect concurrent attendee or webinar user limit
                        Row quota = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                        limit = quota.getLong(AclQuota.LIMIT);
                    }
                } catch (Exception e) {
                    logger.error("Error in calculating seminar maxUserPerRoom", e);
                }
            }
            else if(isSku23) {
                Row quota = RoomLicenseEnforcementManager.getRunningMeetingRoomQuota(ctx, scoRow, account, ScoLicenseTypeManager.isVirtualClassroom(scoRow, null));
                if (quota != null) {
                    limit = quota.getLong(AclQuota.LIMIT);
                    // Example with T = 100: a quota LIMIT of 500 reaches T, so without the
                    // override field the room is reported as not large; with "true" it is reported
                    // as large.
                    if (limit >= ConfigProperty.fmLargeMeetingThreshold) {
                        try {
                            // If admin manually overrode isLargeMeeting
                            Row row = ACLDAL.getAclFieldValueById(ctx, sco, FieldName.AF_IS_LARGE_MEETING);
                            limit = ("true".equals(row.getString(AclField.VALUE)) ) ? (ConfigProperty.fmLargeMeetingThreshold + 1) : (ConfigProperty.fmLargeMeetingThreshold - 1);
                        }
                        catch (Exception e) {
                            limit = ConfigProperty.fmLargeMeetingThreshold - 1;
                        }
                    }
                }
            }
            else if (ScoLicenseTypeManager.isVirtualClassroom(scoRow, null)) {
                Row quota = getVirtualClassroomQuota(ctx, sco, account, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                limit = quota.getLong(AclQuota.LIMIT);
            }
            else {
                Row row = AccountDAL.getAccountMeetingLicenseType(ctx, account);
                if( "concurrent-attendee".equalsIgnoreCase(row.getString(AclField.VALUE)) ) {
                    Row roomQuota = ACLDAL.getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    long roomLimit = roomQuota.getLong(AclQuota.LIMIT);
                    Row accountQuota = ACLDAL.getQuota(ctx, sco, AclQuota.TYPE_LIVE_USER);
                    long accountLimit = accountQuota.getLong(AclQuota.LIMIT);
                    // When the minimum is below T it decides directly; only limits at or above T
                    // go through the override field.
                    if (Math.min(roomLimit, accountLimit) < ConfigProperty.fmLargeMeetingThreshold) {
                        limit = Math.min(roomLimit, accountLimit);
                    }
                    else {
                        try {
                            // If admin manually overrode isLargeMeeting
                            Row row1 = ACLDAL.getAclFieldValueById(ctx, sco, FieldName.AF_IS_LARGE_MEETING);
                            limit = ("true".equals(row1.getString(AclField.VALUE)) ) ? (ConfigProperty.fmLargeMeetingThreshold + 1) : (ConfigProperty.fmLargeMeetingThreshold - 1);
                        }
                        catch (Exception e) {
                            limit = ConfigProperty.fmLargeMeetingThreshold - 1;
                        }
                    }
                } else{
                    Row quota = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                    limit = quota.getLong(AclQuota.LIMIT);
                }
            }
        }
        catch(Exception e){
            logger.error("Error in calculating maxUserPerRoom", e);
        }
        return limit > ConfigProperty.fmLargeMeetingThreshold;
    }

    // Returns the committed amount
    public static long addLiveUser(Context ctx, Id account, Id sco, long amount, String publicAccess, String icon ) throws Exception
    {
    	// Counts amount users entering (positive) or leaving (negative) a room; proxy viewers are
    	// never counted. Inside the map lock it either creates the room entry or, for a cached
    	// room, checks the limit and fills in seminar session data once a session starts. Creating
    	// the entry means reading quotas and checking the user's right to join. It then adjusts
    	// m_used and records concurrent entries. Outside the lock it raises the database quota,
    	// except for rooms on a named VC, a named-host base plan, or an old license on an isSku23
    	// account.
    	if (Principal.TYPE_PROXY_VIEWER.equals(ctx.getUserType())) return 0l;
    	
    	long committedAmount = 0;
    	
    	MeetingRoomCount count = null;
    	boolean isUserAllowedOverQuota = false;
    	boolean isSeminar;
    	boolean isSku23 = AccountUtils.isSku23(ctx, account);
    	// The lock covers entry creation, the limit checks, the m_used update and the
    	// concurrent-entry recording. The database increment after the block runs without it.
    	synchronized ( m_roomSizeCount )
		{
    		
    		String key = String.valueOf(sco.getDatabaseId());
            if ( m_roomSizeCount.containsKey( key ) )
            { 
                count = (MeetingRoomCount) m_roomSizeCount.get( key );
                
                isSeminar = count.m_isSeminar;                
                
                // Rooms whose cached limit is below quotaValueOutsideScheduledTime skip this
                // check; for them, arrivals simply stop being counted once m_used reaches the
                // limit. Example: limit 50, used 50, amount 1: hosts and presenters get in,
                // everyone else gets NoQuota.
                if ( (count.m_limit >= ConfigProperty.quotaValueOutsideScheduledTime) && count.m_used + amount > count.m_limit) {
                	isUserAllowedOverQuota = isUserAllowedOverQuota(ctx, sco);
                	 if (isUserAllowedOverQuota){
                		 logger.info("Quota exceeded: allowed user " + ctx.getUser() +  " to enter/re-enter to running meeting sco_id = " + sco + " isUserAllowedOverQuota = " + isUserAllowedOverQuota);
                	 }
                	 else
                		 throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                }
                if ( count.m_isSeminar ) {
                	if ( (count.m_beginDate != null) && (count.m_endDate != null) )
                	{
                		// For an isSku23 seminar whose session has begun, shared-event usage is
                		// updated on every entry once enough attendees are counted. The lambda
                		// reads a final copy because count is assigned in more than one place and
                		// so cannot be captured directly.
                		if( isSku23 && (ctx.getDate().compareTo(count.m_beginDate)>=0) ){
							if (count.m_used > MINIMUM_ATTENDEE_COUNT_FOR_SHARED_EVENT_QUOTA_USAGE) {
								MeetingRoomCount finalCount = count;
								RoomLicenseEnforcementManager.updateSharedEventsUsage(ctx, () -> finalCount.m_seminarLicenseId);
							}
						}
                	}
                	// A cached seminar in standby looks up a session covering now on every entry
                	// until one is found. It then adopts the session's dates, name and id, and its
                	// effective load as the room limit. For isSku23 it also takes the parent
                	// license and elevates the room's asset.
                	if ( (count.m_beginDate == null) && (count.m_endDate == null) ){
                		Row session = getSessionForSeminar( ctx, sco, ctx.getDate(), false );
                		if ( session != null ) {
                			Date beginDate = session.getDate(Sco.DATE_BEGIN);
                			Date endDate = session.getDate(Sco.DATE_END);
                			count.m_beginDate = beginDate;
                			count.m_endDate = endDate;
                			count.m_sessionName = session.getString(Sco.NAME);
                			count.m_sessionId =  session.getId(Sco.ID);
                			count.m_limit = ScoManager.getSeminarEffectiveLoad(ctx, sco, count.m_sessionId, count.m_isSeminar);
                			if (isSku23) {
								Row seminarRoom = ctx.fetch(new Sco(sco));
								Id seminarLicenseId = ScoManager.getSeminarParentLicense(ctx, seminarRoom);
								if (seminarLicenseId != null) {
									count.m_roomCurrentLicense = RoomLicenseEnforcementManager.getSharedRoomsLicenseTypeById(ctx, seminarLicenseId);
									RoomLicenseEnforcementManager.updateScoAssetForElevatedLicense(ctx, sco, seminarLicenseId);
									count.m_seminarLicenseId = seminarLicenseId.getDatabaseId();
								}
							}
							count.m_softLimit = count.m_limit;
							logger.info("1a.Session info for running seminar are sessionname=" + count.m_sessionName +", sessionId=" + count.m_sessionId.getDatabaseId() + ", licenseid=" + count.m_seminarLicenseId +", limit="+count.m_limit );
							logger.info("1a.Session info for running seminar are "+ (count.m_beginDate != null ?count.m_beginDate.toString(): "") +", endtime="+  (count.m_endDate != null ?count.m_endDate.toString():""));
                		}
                	}
                	
                	// Still in standby and over the standby cap: hosts and presenters are admitted
                	// and counted here, and everyone else gets NoQuota. Example: if the cap were 5
                	// and used were 5, a sixth plain attendee would be refused.
                	if ( (count.m_beginDate == null) && (count.m_endDate == null) && (count.m_used + amount > ConfigProperty.quotaValueOutsideScheduledTime) )
                	{
                		if ( count.m_isConcurrentObj )
                		{
                			logger.info("WARNING: seminar license violation; running concurrent seminars; seminar_license_id = " + count.m_seminarLicenseId);
                			count.m_isConcurrentObj = false;
                		}
                		if ( (count.m_beginDate == null) && (count.m_endDate == null) ) {
                			isUserAllowedOverQuota = isUserAllowedOverQuota(ctx, sco);

		                	 if (isUserAllowedOverQuota){
		                		 count.m_used += amount;
		                		 logger.info("Standby Quota exceeded: allowed user " + ctx.getUser() +  " to enter/re-enter running meeting sco_id = " + sco + " isUserAllowedOverQuota = " + isUserAllowedOverQuota);
		                	 }else{
		                		 logger.error(ConfigProperty.quotaValueOutsideScheduledTime + 1 + "th user trying to enter but still no session found seminar_license_id = " + count.m_seminarLicenseId);
		                		 throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		                	 }
                		}
                	}
                    
                }
               
            }
            else
            {
                // First entry for an uncached room. Limit, quota id, threshold and license are
                // worked out much as in resetAndSyncRoomCount, without the concurrent-object
                // check, and followed by a check of the user's right to enter.
                long limit = 0;
        		int thresholdPercent = 0;
        		Id quotaId = null;
        		boolean emailNotif = false;
        		Date beginDate = null;
        		Date endDate = null;
        		boolean isConcurrentObj = false;
        		long seminarLicensedatabaseId = 0;
        		String sessionname = null;
        		Id sessionId = null;
        		boolean isVC = false, isNamedVC = false;
        		isSeminar = ScoLicenseTypeManager.isSeminar(ctx, account, sco);
        		String roomBaseLicense = null;
        		long softLimit = 0;
        		if (isSeminar) {
    				try {
						limit = ConfigProperty.quotaValueOutsideScheduledTime;
						softLimit = limit;
						Row session = getSessionForSeminar( ctx, sco, ctx.getDate(), false );
						if ( session != null ) {
							beginDate = session.getDate(Sco.DATE_BEGIN);
							endDate = session.getDate(Sco.DATE_END);
							sessionname = session.getString(Sco.NAME);
							sessionId = session.getId(Sco.ID);
							limit = ScoManager.getSeminarEffectiveLoad(ctx, sco, sessionId, isSeminar);
							softLimit = limit;
							if (isSku23) {
								Row seminarRoom = ctx.fetch(new Sco(sco));
								Id seminarLicenseId = ScoManager.getSeminarParentLicense(ctx, seminarRoom);
								if (seminarLicenseId != null) {
									seminarLicensedatabaseId = seminarLicenseId.getDatabaseId();
									roomBaseLicense = RoomLicenseEnforcementManager.getSharedRoomsLicenseTypeById(ctx, seminarLicenseId);
									RoomLicenseEnforcementManager.updateScoAssetForElevatedLicense(ctx, sco, seminarLicenseId);
								}
							}
						} else {
							// The result is discarded. The call matters only for the exception
							// getQuota may throw, such as QuotaExpired, which the catch below
							// rethrows while other failures are swallowed.
							getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						}
						
						if ( (beginDate == null ) || ( endDate == null) ){
							logger.info("During meeting start, no session was found but user was allowed");
						}
				} catch (Exception e) {
					logger.info("During meeting start, User allowed, there is a problem (unknown) with getting session" + e.getMessage());
					// Only QuotaExpired stops the entry here, and it is rethrown as a new
					// instance; any other failure lets the user in with the standby cap.
					if (e instanceof StatusException.NoAccess.QuotaExpired)
					throw new StatusException.NoAccess.QuotaExpired();
					
				}
        		}
        		try{
					if (!isSeminar) {
						isVC = ScoLicenseTypeManager.isVirtualClassroom(account, sco, Sco.TYPE_MEETING, icon);
						Row quota;
						if (isSku23) {
							Row scoInfo = ctx.fetch(new Sco(sco));
							quota = RoomLicenseEnforcementManager.getRunningMeetingRoomQuota(ctx, scoInfo, account, isVC);
						} else {
							if (isVC) {
								if (checkAndGetNamedVCLicense(ctx, sco, account) != null) {
									isNamedVC = true;
								}
								quota = getVirtualClassroomQuota(ctx, sco, account, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
							} else {
								quota = getQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
							}
						}
						// For isSku23, a null running-room quota is treated as the user limit
						// being exceeded.
						if (isSku23 && quota == null) {
							logger.info("User is denied as the quota/user-limit is exceeded.");
							throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						}
			    		limit = quota.getLong(AclQuota.LIMIT);
			    		softLimit = quota.getLong(AclQuota.SOFT_LIMIT);
			    		thresholdPercent = (int) quota.getLong(AclQuota.THRESHOLD_PCT);
			    		quotaId = quota.getId(AclQuota.ID);
			    		emailNotif = quota.getBoolean(AclQuota.EMAIL_NOTIF);
					}
					
                    // Non-guest users may join as plain members when the room's logged-in-users
                    // entry grants VIEW; a missing entry leaves this false.
                    boolean canAccountMemberJoin = false;					
					if (ctx.getUserType() != null && !ctx.getUserType().equalsIgnoreCase(Principal.TYPE_GUEST)) {
					    AclEntry loggedInUserPerm = new AclEntry();
					    loggedInUserPerm.set(AclEntry.ID, sco);
					    loggedInUserPerm.set(AclEntry.PRINCIPAL_ID, Principal.ID_LOGGED_IN);
					    try {
						Row perms = ctx.fetch(loggedInUserPerm);
						    if (perms.getString(AclEntry.PERMISSION).equalsIgnoreCase(AclEntry.VIEW)) {
							canAccountMemberJoin = true;
						    }
					    } catch (StatusException.NoData data) {/*No logged-in user entry for this room*/}
					}
                    // unless the room is hidden-view, the user must be logged in and hold the required permission
                    if (!AclEntry.VIEW_HIDDEN.equals(publicAccess)) {
                        // There are two routes past this check. A member gets the lighter
                        // permission check, the one logged as a view check, only when both the
                        // VIEW entry above and the room's ENTER_ROOM_MEMBERS_WITHOUT_HOST field
                        // allow it. Everyone else must pass the presenter check, which throws on
                        // failure.
                        boolean isAccAllowed = false;
                        if (!ctx.isLoggedIn()) {
                            throw new StatusException.NoAccess.Denied();
                        }
                        else {
                            try {
                                // Get account field to check whether account allows room members to enter room even if host absent
                                Row row1 = ACLDAL.getAclFieldValueById(ctx, sco, FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST);
                                isAccAllowed = "true".equals(row1.getString(AclField.VALUE));
                            }
                            catch (StatusException.NoData data) {/*Ignore - pretend admin didn't flip the switch*/}
                            if ( canAccountMemberJoin && isAccAllowed) {
                                ctx.checkPermissions(4L, sco);
                                logger.info("View permission checked for Sco " + sco.getDatabaseId() + " for non-host account member" );
                            }
                            else {
                                // Check presenter permissions - exception thrown for unauthorized access.
                                ctx.checkPermissions(8L, sco);
                            }
                        }
                    }
        		}catch (StatusException.NoData e) {
        			// Any NoData that escapes the quota reads or permission lookups above lands
        			// here. The room is then cached at 100000000000, with the enum-derived quota
        			// id.
        			quotaId = new Id() {
        				public long	getDatabaseId() {return (Long) AclQuota.ENUM_TYPE.getMap().get(AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);}
        			};
        			
        			limit = Long.parseLong("100000000000");
        			softLimit = limit;
        		}
        		
        		Row scoInfo = ctx.fetch(new Sco(sco));

        		// A seminar that got no parent license, including any seminar outside a session,
        		// is marked BASE_LICENSE_TYPE_STANDBY.
        		if ( roomBaseLicense == null ) {
        			if (isSeminar) {
        				roomBaseLicense = ScoAsset.BASE_LICENSE_TYPE_STANDBY;
        			} else {
        				roomBaseLicense = RoomLicenseEnforcementManager.getNamedLicenseForRunningRoom(ctx, scoInfo, account);
        			}
        		}

        		 count = new MeetingRoomCount(account, sco, limit, isSeminar, icon, beginDate, endDate, thresholdPercent, quotaId, emailNotif, isConcurrentObj, seminarLicensedatabaseId, sessionname, sessionId, isNamedVC, isVC,roomBaseLicense,softLimit);
                // The entry is stored before the increment below, so the arriving users are
                // counted against it.
                m_roomSizeCount.put( key, count );
                logger.info("Session info during first time meeting load are = ");
                logger.info("scoId=" + sco.getDatabaseId() + ", sessionname = " + sessionname +",sessionId=" + sessionId +", licenseid=" + seminarLicensedatabaseId + ",limit=" +limit);
                logger.info("session start time = " +(beginDate != null ? beginDate.toString():"")+", end time=" + (endDate != null ? endDate.toString():""));
            }
            
            // previous is kept for the threshold-crossing test below.
            long previous = count.m_used;
    
            // Departures always subtract. Arrivals are added only while m_used is below the limit,
            // so a single add can overshoot: used 9, limit 10, amount 5 gives 14, and no further
            // arrivals are counted until departures bring it back under 10.
            if ( amount < 0 ) {
            	count.m_used += amount;
            }
            else if ( count.m_used < count.m_limit ) {
            	count.m_used += amount;
            }

            // Per-room concurrent tracking skips seminars and limits of 100000000000 or 1.
            // Example: limit 50 at 80% gives a threshold of 40. With previous 39 and used 40, the
            // entry is recorded and, if m_emailNotif is set, one email is sent; at used 41
            // (previous 40) only the entry is recorded.
            if ( !isSeminar && count.m_limit != Long.parseLong("100000000000") && count.m_limit != 1)
            {
	            long threshold = (long) Math.ceil( count.m_limit * count.m_thresholdPercent / 100.0 );
	            Date date = ctx.getDate();
	            
	            ACLDAL.addConcurrentEntry( ctx, count.m_quotaId, sco, count.m_used, count.m_limit, count.m_thresholdPercent, previous, date );
	            
	            if (  count.m_used >= threshold && previous < threshold && count.m_emailNotif )
	            {
	            	Row quota = Row.emptyRow();
	            	quota.set( AclQuota.QUOTA_ID, count.m_quotaId );
	            	quota.set( AclQuota.LIMIT, count.m_limit );
	            	quota.set( AclQuota.THRESHOLD_PCT, count.m_thresholdPercent );
	            	ThresholdManager.sendNotificationEmail( ctx, account, ctx.getDate(), quota, sco, date );
	            }
            }
		}
    	// Database accounting happens after the lock is released; isSeminar was set by whichever
    	// branch ran.
    	if ( !isSeminar ) {
    		boolean namedVC = false;
    		if (count.m_virtualClassroom) {
    			namedVC = count.m_namedvc;
    		}
    		boolean isNamedHostBasePlan = isSku23 && count.m_roomCurrentLicense != null &&
    				RoomLicenseEnforcementManager.isBaseLicenseNamedPlan(count.m_roomCurrentLicense);
    		boolean isOldSkuLicenseOnSku23Account = isSku23 && count.m_roomCurrentLicense == null;
    		// Only rooms outside all three license models, and with a limit other than 1, touch
    		// database quotas. A live-user type goes through incrementLiveUserQuota in its own
    		// context and supplies the committed amount. Any other type goes through
    		// incrementQuota on the caller's context and leaves the return value at 0.
    		if (!namedVC && !isNamedHostBasePlan && !isOldSkuLicenseOnSku23Account && count.m_limit != 1) {
				String type = getQuotaIdFromAction(ctx, sco, ACTION_VIEW);
				if (type != null && type.equals(AclQuota.TYPE_LIVE_USER)) {
					committedAmount = incrementLiveUserQuota(ctx, sco, amount);
				} else {
					incrementQuota(ctx, sco, null, ACTION_VIEW, amount, isSku23);
				}
			} else if (namedVC) { 
				logger.debug("Virtual class room " + sco.getDatabaseId() + " is using named virtual classroom model. No need to increment live user and other quotas in DB.");
			} else if (isNamedHostBasePlan) {
				logger.debug("Room " + sco.getDatabaseId() + " is using named host base plan. No need to increment live user and other quotas in DB.");
			} else if (isOldSkuLicenseOnSku23Account) {
				logger.warn("Room " + sco.getDatabaseId() + " is using old SKU license, while account is migrated to SKU-2023. Skipping incrementing live user and other quotas in DB.");
			}
			logger.info("MeetingUserQuota Account "+count.m_account.getDatabaseId()+" adding "+amount+" quota(s) for meeting "+sco.getDatabaseId()+".");
		}
    	
    	return committedAmount;
    }
    
    /**
     * Charges overage against the account's live-overage quota. Returns the quota row with USED
     * advanced in memory by overage; the threshold check is given the balance from before the
     * charge. Example: LIMIT 1000 and USED 400 give a previous balance of 600, and overage 50
     * returns USED 450. No balance check is made, so USED may pass LIMIT; scanBurstPackUsage is
     * the method here that reacts to that.
     */
    public static Row updateBurstPackUsage(Context ctx, Id accountId, long overage) throws Exception {
    	AclQuota quota = new AclQuota(accountId);
    	quota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_LIVE_OVERAGE);
		Row quotaInfo = ctx.fetch(quota);
		long previousBalance = quotaInfo.getLong(AclQuota.LIMIT) - quotaInfo.getLong(AclQuota.USED);
		ACLDAL.updateBurstPackQuota(ctx, accountId, overage);
		quotaInfo.set(AclQuota.USED, quotaInfo.getLong(AclQuota.USED) + overage);
		ThresholdManager.checkThresholdExceeded(ctx, accountId, AclQuota.TYPE_LIVE_OVERAGE, previousBalance, quotaInfo);
		return quotaInfo;
    }

    /**
     * Charges conversions against the MP4 conversion-pack quota, and a missing quota row becomes
     * NoQuota. With LIMIT 100000000000 the charge is always taken and no threshold check runs.
     * Otherwise the charge must fit the remaining balance. Example: LIMIT 10, USED 8, overage 3
     * gives a balance of 2 < 3, so NoQuota; overage 2 would be charged and threshold-checked.
     */
    public static Row updateMP4ConversionPackUsage(Context ctx, Id accountId, long overage) throws Exception {
    	AclQuota quota = new AclQuota(accountId);
    	quota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_MP4_CONVERSION_PACKS);
		Row quotaInfo = null;			
		try{
			quotaInfo = ctx.fetch(quota);
		}catch( StatusException.NoData e ){
			throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_MP4_CONVERSION_PACKS);
		}			
		
		long limit = quotaInfo.getLong(AclQuota.LIMIT);
		// The limit is compared as its decimal string.
		if( "100000000000".equals("" + limit) ){
			ACLDAL.updateMP4ConversionPackQuota(ctx, accountId, overage);
			quotaInfo.set(AclQuota.USED, quotaInfo.getLong(AclQuota.USED) + overage);
		}else{
			long previousBalance = quotaInfo.getLong(AclQuota.LIMIT) - quotaInfo.getLong(AclQuota.USED);	
			if(previousBalance < overage){
				throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_MP4_CONVERSION_PACKS);
			}
			ACLDAL.updateMP4ConversionPackQuota(ctx, accountId, overage);
			quotaInfo.set(AclQuota.USED, quotaInfo.getLong(AclQuota.USED) + overage);
			ThresholdManager.checkThresholdExceeded(ctx, accountId, AclQuota.TYPE_MP4_CONVERSION_PACKS, previousBalance, quotaInfo);		
		}

		return quotaInfo;
    }
    
    /**
     * Disables burst packs once USED exceeds LIMIT by more than overageToleranceMargin. Example:
     * LIMIT 1000 with margin 50 means USED 1051 disables them and 1050 does not.
     */
    public static void scanBurstPackUsage(Context ctx, Id accountId, Row quotaInfo) throws Exception {
		if (quotaInfo.getLong(AclQuota.USED) > quotaInfo.getLong(AclQuota.LIMIT) + ConfigProperty.overageToleranceMargin) {
			disableBurstPacks(ctx, accountId);
		}
    }
    
    /**
     * Sets AF_BURST_PACK_ENABLED to false, then calls the quota helpers with burstPack false.
     * isSku23 accounts update live-user quotas unless concurrent users are disabled. They update
     * per-meeting and named-upgrade-host quotas unless named base plans are disabled. Other
     * accounts update live-user quotas under the concurrent-attendee pricing model and per-meeting
     * quotas otherwise. Every helper writes quota history before the bulk update.
     */
    public static void disableBurstPacks(Context ctx, Id accountId) throws Exception {
		AclField aclField = new AclField(accountId);
		aclField.set(AclField.FIELD_ID, FieldName.AF_BURST_PACK_ENABLED);
		aclField.set(AclField.VALUE, false);
		ctx.update(aclField);
		if (ctx.isSku23(accountId)) {
			if (!FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS)) {
				updateLiveUserQuotaForBurstPack(ctx, accountId, false);
			}
			if (!FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS)) {
				updatePerMeetingQuotasForBurstPack(ctx, accountId, false);
				updateNamedUpgradeHostPerMeetingQuotasForBurstPack(ctx, accountId, false);
			}
		} else {
			AclField pricingModel = new AclField(accountId);
			pricingModel.set(AclField.FIELD_ID, FieldName.AF_PRICING_MODEL_MEETING);
			Row pricingModelInfo = ctx.fetch(pricingModel);
			if ("concurrent-attendee".equals(pricingModelInfo.getString(AclField.VALUE))) {
				updateLiveUserQuotaForBurstPack(ctx, accountId, false);
			} else {
				updatePerMeetingQuotasForBurstPack(ctx, accountId, false);
			}
		}
	}
    
    /**
     * History is written from the quota row as fetched before updateMeetingQuotas runs, so the old
     * limits are recorded.
     */
    public static void updateLiveUserQuotaForBurstPack(Context ctx, Id accountId, boolean burstPack) throws Exception {
    	AclQuota quota3 = new AclQuota(accountId);
    	quota3.set(AclQuota.QUOTA_ID, AclQuota.TYPE_LIVE_USER);
    	updateAclQuotaHistory(ctx, ctx.fetch(quota3));
    	ACLDAL.updateMeetingQuotas(ctx, burstPack, AclQuota.TYPE_LIVE_USER, accountId);
    }
    
    /**
     * Handles the account's meeting tree and user-meeting tree the same way: history is recorded
     * for both before one bulk per-meeting update covers them.
     */
    public static void updatePerMeetingQuotasForBurstPack(Context ctx, Id accountId, boolean burstPack) throws Exception {
    	Id treeId1 = ScoManager.getTreeByType(ctx, Tree.TYPE_MEETING, accountId).getId(Tree.ID);
    	Id treeId2 = ScoManager.getTreeByType(ctx, Tree.TYPE_USER_MEETING, accountId).getId(Tree.ID);
    	updateAclQuotaHistoryForMeetingQuota(ctx, treeId1);
    	updateAclQuotaHistoryForMeetingQuota(ctx, treeId2);
    	ACLDAL.updateMeetingQuotas(ctx, burstPack, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING, accountId, treeId1, treeId2);
    }
    
    /**
     * Only the named-upgrade-host groups of the three sizes that exist for the account get history
     * and the bulk per-meeting update; missing groups are skipped. If none exist, an empty array
     * is passed.
     */
    public static void updateNamedUpgradeHostPerMeetingQuotasForBurstPack(Context ctx, Id accountId, boolean burstPack) throws Exception {
		Row principalRow1 = PrincipalManager.getGroupByTypeNoThrow(ctx, Principal.TYPE_NAMED_HOST_UPGRADE_500, accountId);
		Row principalRow2 = PrincipalManager.getGroupByTypeNoThrow(ctx, Principal.TYPE_NAMED_HOST_UPGRADE_1000, accountId);
		Row principalRow3 = PrincipalManager.getGroupByTypeNoThrow(ctx, Principal.TYPE_NAMED_HOST_UPGRADE_1500, accountId);
		List<Id> principalIdList = new ArrayList<>();
		if (principalRow1 != null) {
			principalIdList.add(principalRow1.getId(Principal.ID));
		}
		if (principalRow2 != null) {
			principalIdList.add(principalRow2.getId(Principal.ID));
		}
		if (principalRow3 != null) {
			principalIdList.add(principalRow3.getId(Principal.ID));
		}
		Iterator<Id> iter = principalIdList.iterator();
		while (iter.hasNext()) {
			updateAclQuotaHistoryForMeetingQuota(ctx, iter.next());
		}
		Id[] principalIds = principalIdList.toArray(new Id[0]);
		ACLDAL.updateMeetingQuotas(ctx, burstPack, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING, principalIds);
	}
    
    /**
     * Records the limits a quota has held up to now. If the latest history record has the same
     * LIMIT and SOFT_LIMIT, only its end date moves to now. Otherwise a new record runs from the
     * latest record's end to now, or from the quota's DATE_BEGIN when there is no history yet.
     * Example: latest record 100 and quota 100 extends the record; quota 200 adds a new one.
     */
    public static void updateAclQuotaHistory(Context ctx, Row oldQuotaInfo) throws Exception {
		Date currentDate = ctx.getDate();
		Date startDate = null;
		try {
			Row latestRecordInfo = ACLDAL.getLatestQuotaHistoryRecord(ctx, oldQuotaInfo.getId(AclQuota.ID), oldQuotaInfo.getString(AclQuota.QUOTA_ID));			
			if( latestRecordInfo.getLong(AclQuotaHistory.LIMIT) == oldQuotaInfo.getLong(AclQuota.LIMIT) &&
					latestRecordInfo.getLong(AclQuotaHistory.SOFT_LIMIT) == oldQuotaInfo.getLong(AclQuota.SOFT_LIMIT)) {					
					AclQuotaHistory latestRecord = new AclQuotaHistory(latestRecordInfo.getId(AclQuotaHistory.HISTORY_ID));
					latestRecord.set(AclQuotaHistory.DATE_END, currentDate);
					ctx.update(latestRecord);
					return;
			}else{
				startDate = latestRecordInfo.getDate(AclQuota.DATE_END);
			}
			
		} catch (StatusException.NoData e) {
			startDate = oldQuotaInfo.getDate(AclQuota.DATE_BEGIN);
		}
			
		AclQuotaHistory quotaHistory = new AclQuotaHistory();
		// getNextId supplies the new record's HISTORY_ID.
		quotaHistory.set(AclQuotaHistory.HISTORY_ID, ctx.getNextId());
		quotaHistory.set(AclQuotaHistory.ACL_ID, oldQuotaInfo.getId(AclQuota.ID));
		quotaHistory.set(AclQuotaHistory.QUOTA_ID, oldQuotaInfo.getString(AclQuota.QUOTA_ID));
		quotaHistory.set(AclQuotaHistory.DATE_BEGIN, startDate);
		quotaHistory.set(AclQuotaHistory.DATE_END, currentDate);
		quotaHistory.set(AclQuotaHistory.LIMIT, oldQuotaInfo.getLong(AclQuota.LIMIT));
		quotaHistory.set(AclQuotaHistory.SOFT_LIMIT, oldQuotaInfo.getLong(AclQuota.SOFT_LIMIT));
		ctx.update(quotaHistory);
	}

    /**
     * Days left in the 30-day grace period after the quota's DATE_END, otherwise 0. Examples:
     * DATE_END 10 days ago gives 20. DATE_END 5 days ahead gives 35, which is not below 30, so 0.
     * Less than a day left gives 1. Once the grace period has passed, the result is negative:
     * about 3 days past gives −3, because the division truncates toward zero. Any error gives 0.
     */
    public static long getQuotaGracePeriodStatus(Context ctx, Id acl, String type) throws Exception {
    	long gracePeriodLeft = 0;
    	try {
    		Row row = ACLDAL.getQuota(ctx, acl, type);
    		Date gracedate = new Date(row.getDate(AclQuota.DATE_END).getTime() + 30 * MILLSECS_PER_DAY);
    		long timeLeft = (gracedate.getTime() - ctx.getDate().getTime());
    		long daysLeft = timeLeft/MILLSECS_PER_DAY;
    		if (daysLeft == 0 && timeLeft > 0) {
    			gracePeriodLeft = 1;
    		} else if (daysLeft < 30) {
    			gracePeriodLeft = daysLeft;
    		}
    	} catch(Exception e) {
    		
    	}
    	return gracePeriodLeft;
    }
    
    /**
     * Throws when the quota's room or its named-webinar license group cannot be found. getQuota
     * turns a NoData from here into QuotaExpired.
     */
    private static void validateNamedWebinarLicense(Context ctx, Row quota) throws Exception
    {
		ctx.fetch(new Sco(quota.getId(AclQuota.ID)));
    	Id groupId =  ScoDAL.getNamedWebinarLicenseGroupId(ctx, quota.getId(AclQuota.ID));
    	
    	if ( groupId == null )
    		throw new StatusException.NoData();
    	
		ctx.fetch(new Principal(groupId));
    	
    }
    /**
     * Fetches an ACL's quota of the given type and rejects it once the grace period has passed. A
     * seminar uses its named-webinar quota when one exists and is still backed by a group.
     * Otherwise it uses the shared seminar quota, which isSku23 accounts without a shared license
     * cannot use. The row is rejected with QuotaExpired before DATE_BEGIN or more than 30 days
     * after DATE_END. Example: DATE_END 10 days ago still returns the row; 31 days ago throws.
     */
    public static Row getQuota(Context ctx, Id acl, String type) throws Exception
    {
    	Row row;
		if (ScoLicenseTypeManager.isSeminar(ctx, acl)) {
			row = ACLDAL.getNamedWebinarQuota(ctx, acl);
			if ( row != null ) {
				try {
					validateNamedWebinarLicense(ctx, row);
				}catch (StatusException.NoData e) {
					// user is no longer part of the webinar group, hence the named webinar license is no longer valid
					logger.debug("Seminar is named webinar and its license is disabled as user is no longer part of a webinar group");
					throw new StatusException.NoAccess.QuotaExpired();
				}
			}
        	if (row == null) {
				Sco sco = new Sco(acl);
				Row scoRow = ctx.fetch(sco);
				Id accountId = scoRow.getId(Sco.ACCOUNT_ID);				
				if (ctx.isSku23(accountId) && !AccountUtils.isSharedLicenseAvailable(ctx, accountId)) {
					throw new StatusException.NoAccess.QuotaExpired();
				}				
				row = ACLDAL.getSeminarQuota(ctx, acl, type);
        	} 
		} else {
			row = ACLDAL.getQuota(ctx, acl, type);
        }
		
		if ( (ctx.getDate().after(row.getDate(AclQuota.DATE_END)) || (ctx.getDate().before(row.getDate(AclQuota.DATE_BEGIN))) ) )
		{
        	Date gracedate = new Date(row.getDate(AclQuota.DATE_END).getTime() + 30 * MILLSECS_PER_DAY); 
        	// The isBamaAccountId exemption skips only this expiry throw; the row is returned
        	// either way.
        	if ( (ctx.getDate().after(gracedate) || (ctx.getDate().before(row.getDate(AclQuota.DATE_BEGIN))) ) && !ctx.isBamaAccountId() )
        	{
        		throw new StatusException.NoAccess.QuotaExpired();
        	}
		}
		
		return row;
    }
    
    /**
     * VC variant of getQuota. It uses the named VC license quota when that applies, otherwise the
     * account meeting tree's quota. The same 30-day grace applies, but it throws NoQuota(type)
     * instead of QuotaExpired and has no account-id exemption.
     */
    protected static Row getVirtualClassroomQuota(Context ctx, Id scoId, Id accountId, String type) throws Exception
    {
    	Row row = checkAndGetNamedVCLicense(ctx, scoId, accountId);
    	
    	if ( row == null ) {    		
    		Id treeId = ScoManager.getTreeByType(ctx, Tree.TYPE_MEETING, accountId).getId(Tree.ID);
    		row = ACLDAL.getQuota(ctx, treeId, type);
    	}
		if ( (ctx.getDate().after(row.getDate(AclQuota.DATE_END)) || (ctx.getDate().before(row.getDate(AclQuota.DATE_BEGIN))) ) )
		{
        	Date gracedate = new Date(row.getDate(AclQuota.DATE_END).getTime() + 30 * MILLSECS_PER_DAY); 
        	if ( (ctx.getDate().after(gracedate) || (ctx.getDate().before(row.getDate(AclQuota.DATE_BEGIN)))) )
        	{
        		throw new StatusException.NoAccess.NoQuota(type);
        	}
		}
		
		return row;
    }
    
    /**
     * Returns the account's named VC license quota when the room uses one, otherwise null. It
     * never throws: any failure is logged at debug level and gives null. isSku23 accounts and
     * non-VC rooms get null. When the feature field is on, a room with a known owner uses the
     * quota only if that owner belongs to the named VC admins group.
     */
    public static Row checkAndGetNamedVCLicense(Context ctx, Id scoId, Id accountId) 
    {
    	Row quota = null;
    	
    	try {    		
    		Row sco = ctx.fetch(new Sco(scoId));   
    		boolean isSku23 = AccountUtils.isSku23(ctx, accountId);
    		if (isSku23 || !ScoLicenseTypeManager.isVirtualClassroom(sco, null)) return null;
    		Id roomOwnerId = null;
    		if (isNamedVCManagerEnabled(ctx, accountId)) {

    			logger.debug("Named Virtual classroom feature is enabled for account " + accountId.getDatabaseId());
    			roomOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, scoId, accountId);
    			if ( roomOwnerId != null ) {
    				if ( PrincipalManager.isPrincipalMemberOfGroupType(ctx, roomOwnerId, accountId, Principal.TYPE_NAMED_VC_ADMINS) ) {
    					logger.debug("Using named virtual classroom quota for my room " + scoId.getDatabaseId());
    					return ScoDAL.getNamedVCLicenseQuota(ctx, accountId);
    				} else {
    					logger.debug("Not using named virtual classroom quota for my room " + scoId.getDatabaseId());
    					return null;
    				}
    			}

    			// Reached only when no owner was found. The room then uses the quota when the DAL
    			// has named virtual classroom info for it.
    			Row room = ScoDAL.getNamedVirtualClassroomInfo(ctx, scoId);
    			if ( room != null ) {
    				quota = ScoDAL.getNamedVCLicenseQuota(ctx, accountId);  
    				logger.debug("Virtual class room " + scoId.getDatabaseId() + " is a named virtual class room" );
    			}
    		}
    		
    		if ( quota != null ) {
    			logger.debug("Virtual classroom " + scoId.getDatabaseId() + " is using NVCM quota");
    		} else {
    			logger.debug("Virtual classroom " + scoId.getDatabaseId() + " is not using NVCM quota");
    		}
		} catch (Exception e) {
			logger.debug("failed to find name virtual classroom quota " + e.getMessage());
		}

    	return quota;
    }
    
	/**
	 * Delegates to getQuota, so seminars get the named-webinar and shared-seminar resolution and
	 * the grace check.
	 */
	public static Row getSeminarQuota(Context ctx, Id acl, String type) throws Exception
	{
		Row quota = getQuota(ctx, acl, type);
		return quota;
	}
	
	public static Row getQuotaForScheduledSession(Context ctx, Id parentScoId) throws Exception {      
        // Per-meeting concurrent-user quota of a seminar parent, read through getSeminarQuota.
        return getSeminarQuota(ctx, parentScoId, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
    }
	
    /**
     * Periodic maintenance. It runs cleanUp, drops cache entries for rooms RTMPHandler reports
     * inactive on this host, and once per CACHED_QUOTA_LIFESPAN re-reads limits for non-seminar
     * rooms and reloads the named-organizer cache. Failed limit reads set fallbacks: NoData sets
     * both limits to 1,000,000, while NoQuota or QuotaExpired sets m_limit to 0. At 0,
     * isQuotaAvaliable refuses everyone except hosts, presenters and proxy viewers. Any other
     * exception ends the pass and propagates.
     */
    public static void cleanupCachedQuotas( Context ctx ) throws Exception
    {
    	long millis = System.currentTimeMillis();
    	boolean updateLimit = false;
    	// The timestamp moves forward before the work starts, so a failed refresh is not retried
    	// until the next lifespan.
    	if ( millis >= m_nextCachedQuotaUpdate )
    	{
    		updateLimit = true;
    		m_nextCachedQuotaUpdate = millis + CACHED_QUOTA_LIFESPAN;
    	}
    	
    	cleanUp(ctx);
        
        synchronized ( m_roomSizeCount ) {
            for ( Iterator iter = m_roomSizeCount.values().iterator(); iter.hasNext(); ) {
                MeetingRoomCount count = (MeetingRoomCount) iter.next();
                boolean isSku23 = AccountUtils.isSku23(ctx, count.m_account);
                boolean isVC = count.m_virtualClassroom;
                // only keep rooms that are still active on this host
                String roomName = RTMPManager.getMeetingInstance(count.m_account, count.m_scoId);                  
                // Entries are removed through the values iterator while the lock is held, which
                // removes them from the map.
                if (!RTMPHandler.isActiveOnHost(roomName)) {
                	iter.remove(); //deleting expired entries
                    continue;
                }
                try {
                	if ( updateLimit && !count.m_isSeminar ) {
                		Row quota = null;
                		if (isSku23) {
                			Row scoInfo = ctx.fetch(new Sco(count.m_scoId));
                			quota = RoomLicenseEnforcementManager.getRunningMeetingRoomQuota(ctx, scoInfo, count.m_account, isVC);
                		} else {
                			if (isVC) {
                				quota = getVirtualClassroomQuota(ctx, count.m_scoId, count.m_account, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                			} else {
                				quota = getQuota(ctx, count.m_scoId, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                			}
                		}
	            		count.m_limit = quota.getLong(AclQuota.LIMIT);
	            		count.m_softLimit = quota.getLong(AclQuota.SOFT_LIMIT);
                	}
				} catch (StatusException.NoData e) {
					count.m_limit = 1000000;
					count.m_softLimit = count.m_limit;
				} catch (StatusException.NoAccess.NoQuota e) {
					count.m_limit = 0;
				} catch (StatusException.NoAccess.QuotaExpired e) {
					count.m_limit = 0;
				}
            }
        }
        if (updateLimit) {
			try {
				updateNamedOrganizerQuotasCache(ctx);
			} catch (Exception e) {
				// Skip named organizer quotas cache update failure, it will retry during next cache check
				logger.error("There was a problem trying to update the named organizer quota cache, exception: " + e.getMessage());
			}
		}
    }
    
    public static int resetLiveUserUsage( Context ctx ) throws Exception
    {
        return ACLDAL.resetIncorrectLiveUserUsage( ctx );
    }
    
    public static boolean isMonthlyQuota( Context ctx, String quotaId ) throws Exception
    {
        return ACLDAL.isMonthlyQuota( ctx, quotaId );
    }
    
    /**
     * Rolls a monthly quota to the current GMT month and writes it. Bandwidth quotas are first
     * re-keyed to the owning account. USED is carried over when the stored DATE_BEGIN has the same
     * month number as now. It is reset to 0 when the month differs or no row exists.
     */
    public static void updateMonthlyQuota( Context ctx, AclQuota quota ) throws Exception
    { 	
    	if ( quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_BANDWIDTH)) {
    		replaceIdWithAccountIdForBandwidthQuotaUpdate(ctx, quota);
    	}
        GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
		try {
			Row quotaUpdate = ctx.fetch( quota );
			if ( quotaUpdate.getDate( AclQuota.DATE_BEGIN ).getMonth() == cal.getTime().getMonth() )
				quota.set( AclQuota.USED, quotaUpdate.getLong( AclQuota.USED ) );
			else
				quota.set( AclQuota.USED, 0L );
		}
		catch ( StatusException.NoData e ) {
			quota.set( AclQuota.USED, 0L );
		}
		
		// Example: on day 17 of month m, DATE_BEGIN becomes day 1 of m at 00:00:00 GMT and
		// DATE_END day 1 of m + 1. For the last month of a year, the calendar rolls over into the
		// next year.
		cal.set( cal.getTime().getYear() + 1900,  cal.getTime().getMonth(), 1, 0, 0, 0 );
		quota.set( AclQuota.DATE_BEGIN, cal.getTime() );
		cal.add( GregorianCalendar.MONTH, 1 );
		quota.set( AclQuota.DATE_END, cal.getTime() );
        ctx.update( quota );
    }
	
    /**
     * Maps an ACL and an action to a quota type using the ACL info columns, or returns null when
     * no rule matches. Create: principals map to member count, content to hard disk, meetings to
     * concurrent active objects. View: non-seminar meetings map to live user, and course or
     * user-course trees to training user. Get always maps to bandwidth. Each flag requires its
     * column to be non-null.
     */
    private static String getQuotaIdFromAction(Context ctx, Id acl, int action) throws Exception
	{
	    String result = null;
        Row aclInfo = ACLDAL.getAclInfo( ctx, acl, action );
	    
	    boolean isPrincipal = !aclInfo.isNull("principal-type");
	    boolean isCourse = !aclInfo.isNull("tree-type") && (aclInfo.getLong("tree-type") == Tree.ENUM_TYPE.getEnumValue(Tree.TYPE_COURSE) || aclInfo.getLong("tree-type") == Tree.ENUM_TYPE.getEnumValue(Tree.TYPE_USER_COURSE));
	    boolean isSeminar = !aclInfo.isNull("tree-type") && aclInfo.getLong("tree-type") == Tree.ENUM_TYPE.getEnumValue(Tree.TYPE_SEMINAR);
	    boolean isHardDisk = !aclInfo.isNull("sco-type") && aclInfo.getLong("sco-type") == Tree.ENUM_TYPE.getEnumValue(Tree.TYPE_CONTENT);
	    boolean isMeeting = !aclInfo.isNull("sco-type") && aclInfo.getLong("sco-type") == Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_MEETING);    
	    
		switch (action) {
		case ACTION_CREATE:
		{
	        if (isPrincipal) {
	        	result = AclQuota.TYPE_NUM_OF_MEMBERS;
	        }else if (isHardDisk) {
	        	result = AclQuota.TYPE_HARD_DISK;
	        }else if (isMeeting ) {
	        	result = AclQuota.TYPE_CONCURRENT_ACTIVE_OBJECT;
	        }
			break;
		}
		case ACTION_VIEW:
		{
	        if (isMeeting && !isSeminar) {
	        	result = AclQuota.TYPE_LIVE_USER;
	        }else if (isCourse) {
	        	result = AclQuota.TYPE_TRAINING_USER;
	        }
			break;
		}
		case ACTION_GET:
		{
			result = AclQuota.TYPE_BANDWIDTH;
			break;
		}
		}
	    
	    return result;
	}
	
    /**
     * Re-keys a bandwidth quota onto the account that owns the given id, changing and returning
     * the same object. When the DAL finds no owner, the id is left as is.
     */
    private static AclQuota replaceIdWithAccountIdForBandwidthQuotaUpdate(Context ctx, AclQuota quota) throws Exception	
	{
    				
		try {
			Id bandwidthQuotaUpdateAccountId  = ScoDAL.getAccount(ctx, quota.getId(AclQuota.ID));
			quota.set( AclQuota.ID, bandwidthQuotaUpdateAccountId );				
		} catch (StatusException.NoData e) { 
			//Eat the NoData exception.
		}

		return quota;
	}

	/**
	 * Adds count to an ACL's quota of the given type. A null type is resolved from action, and
	 * nothing happens if no type applies. The threshold check gets the previous USED for member,
	 * live-user and hard-disk types, and −1 for the rest. Live-user and bandwidth quotas at
	 * 100000000000 are not written unless updateUsedIfUnlimitedQuota is set. An unlimited
	 * hard-disk quota is written but skips the threshold check; isSku23 accounts judge this by
	 * SOFT_LIMIT, others by LIMIT.
	 */
	public static void incrementQuota(Context ctx, Id acl, String type, int action, long count, boolean isSku23) throws Exception
    {
    	long previous = 0;
    	long limit = 0;
    	long softLimit = 0;
    	
    	if ( type == null )
    	{
	        type = getQuotaIdFromAction(ctx, acl, action);
	        if (type == null)
	        {
	        	return;
	        }
    	}
    	
    	
    	try 
    	{
            Row quotaRows = ACLDAL.getNumberOfUsedSeatsAndLimit(ctx, acl, type);
            previous = quotaRows.getLong(AclQuota.USED);
            if (!type.equals(AclQuota.TYPE_NUM_OF_MEMBERS) && !type.equals(AclQuota.TYPE_LIVE_USER) && !type.equals(AclQuota.TYPE_HARD_DISK))
            {
            	previous = -1;
            }
            limit = quotaRows.getLong(AclQuota.LIMIT);
            softLimit = quotaRows.getLong(AclQuota.SOFT_LIMIT);
            
            if( !ConfigProperty.updateUsedIfUnlimitedQuota && String.valueOf(limit).equals("100000000000") && skipTypeIfUnlimited(type) ){
            	// Quota is unlimited and unlimited quota flag is false, do not update USED column
            	logger.info("incrementQuota: unlimited quota, skipping" );
            }
            else{
            	ACLDAL.incrementQuota( ctx, acl, type, count );
                // skip the threshold check for an unlimited hard disk quota (soft limit on SKU-2023 accounts, limit otherwise)
                if (type.equals(AclQuota.TYPE_HARD_DISK) && (isSku23 ? softLimit : limit) == 100000000000L) {
                    logger.info("incrementQuota: unlimited hard disk quota, skipping checkThresholdExceeded()");
                } 
                else {
                    ThresholdManager.checkThresholdExceeded( ctx, acl, type, previous );
                }
            }
            
        } 
    	catch (StatusException.NoAccess.NoQuota e) 
    	{
        	// For active-object, member and per-meeting types, NoQuota is swallowed unless ACLDAL
        	// reports a limit on this ACL. Other types fall back to a monthly quota: a monthly
        	// type is rolled to this month and incremented. If the type is not monthly, or the
        	// monthly handling throws a StatusException, the original NoQuota is rethrown.
        	if (AclQuota.TYPE_CONCURRENT_ACTIVE_OBJECT.equals(type) || AclQuota.TYPE_NUM_OF_MEMBERS.equals(type) || AclQuota.TYPE_CONCURRENT_USER_PER_MEETING.equals(type)) {
        		if ( ACLDAL.hasLimit( ctx, acl, type ) ) //tree quota
        			throw e;
        	} else {
        		try {
        			if (ACLDAL.isMonthlyQuota( ctx, type )) {
        				AclQuota quota = new AclQuota();
        				quota.set(AclQuota.ID, acl);
        				quota.set(AclQuota.QUOTA_ID, type);
        				updateMonthlyQuota( ctx, quota );
        				
        				if( !ConfigProperty.updateUsedIfUnlimitedQuota && String.valueOf(limit).equals("100000000000") && skipTypeIfUnlimited(type) ){
        					// Quota is unlimited and unlimited quota flag is false, do not update USED column
        					logger.info("incrementQuota: unlimited quota, skipping" );
        				}
        				else{
        					ACLDAL.incrementQuota( ctx, acl, type, count );	
        				}        				
        				return;
        			} 
				} catch (StatusException e2) {
		        	throw e;
				}
        		throw e;
        	}
    	}
    	
    }

    /**
     * True only for the live-user and bandwidth types, whose USED is left alone at the unlimited
     * value.
     */
    public static boolean skipTypeIfUnlimited(String type) throws Exception{
    	boolean isSkip = false;
    	isSkip = AclQuota.TYPE_LIVE_USER.equals(type) || AclQuota.TYPE_BANDWIDTH.equals(type);
    	return isSkip;
    }
    
    // Returns the committed amount
    public static long incrementLiveUserQuota(Context mainCtx, Id acl, long count) throws Exception {
		// Adds count to the live-user quota in a separate Context that this method opens and
		// always closes, apart from the caller's context. Returns count once the increment is
		// done. Returns 0 when LIMIT is 100000000000 and updateUsedIfUnlimitedQuota is off. If the
		// threshold check fails after the increment, the increment is undone in the same context
		// before the exception is rethrown; a failed undo is only logged.
		String type = AclQuota.TYPE_LIVE_USER;
        Context newCtx = null;
		long committedCount = 0;
		long previous = 0;
		long limit = 0;
		try {
			newCtx = new Context("incrementLiveUserQuota");
			Row quotaRows = ACLDAL.getNumberOfUsedSeatsAndLimit(newCtx, acl, type);
			previous = quotaRows.getLong(AclQuota.USED);
			limit = quotaRows.getLong(AclQuota.LIMIT);
			if( !ConfigProperty.updateUsedIfUnlimitedQuota && String.valueOf(limit).equals("100000000000") ){
				// Quota is unlimited and unlimited quota flag is false, do not update USED column
				logger.info("incrementQuota: unlimited quota, skipping");
				return committedCount;
			}
			ACLDAL.incrementQuota( newCtx, acl, type, count );
			committedCount = count;
			ThresholdManager.checkThresholdExceeded( newCtx, acl, type, previous );
		} catch (Exception e) {
			if (committedCount != 0) {
				try {
					// Revert
					ACLDAL.incrementQuota(newCtx, acl, type, count * -1);
				} catch (Exception f) {
					logger.error("Failed to revert live-user quota for acl=" + acl.getDatabaseId(), f);
				}
			}
			throw e;
		} finally {
			if (newCtx != null) {
				try {
					newCtx.close();
				} catch (Exception e) {
					// Ignore closing exception
				}
			}
		}
		return committedCount;
	}

	/**
	 * Subtracts count from the live-user quota in its own Context: count 2 becomes an increment of
	 * −2. Failures are logged, not thrown.
	 */
	public static void revertLiveUserQuota(Id acl, long count) {
		String type = AclQuota.TYPE_LIVE_USER;
        Context ctx = null;
		try {
			ctx = new Context("revertLiveUserQuota");
			ACLDAL.incrementQuota(ctx, acl, type, count * -1);
		} catch (Exception e) {
			logger.error("Failed to revert live-user quota for acl=" + acl, e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
					// Ignore closing exception
				}
			}
		}
	}
	
    /**
     * Sets an ACL's quota USED to count, an absolute value unlike incrementQuota; a null type is
     * resolved from action. When updateUsedIfUnlimitedQuota is off, the write is skipped if the
     * previous USED equals count. For types other than member and live-user, previous is −1, so it
     * is −1 that is compared with count. The threshold check is skipped when LIMIT equals
     * ENUM_QUOTA_VALUES_UNLIMITED.
     */
    public static void updateQuota(Context ctx, Id acl, String type, int action, long count) throws Exception
    {
        if (type == null)
        {
        	type = getQuotaIdFromAction(ctx, acl, action);
        	if (type == null)
        	{
        		return;
        	}
        }


		Row quotaRows = ACLDAL.getNumberOfUsedSeatsAndLimit(ctx, acl, type);
        long previous = quotaRows.getLong(AclQuota.USED);
		if (!type.equals(AclQuota.TYPE_NUM_OF_MEMBERS) && !type.equals(AclQuota.TYPE_LIVE_USER))
		{
			previous = -1;
		}
        long limit = quotaRows.getLong(AclQuota.LIMIT);
        
		if( !ConfigProperty.updateUsedIfUnlimitedQuota && previous == count ){
			// New value is the same as current value, and unlimited quota flag is false, do not update USED column
			logger.info("updateQuota: usage unchanged, skipping update" );
		}
		else{
	        ACLDAL.updateQuota(ctx, acl, type, count);
		}
		
		if( !ConfigProperty.updateUsedIfUnlimitedQuota && String.valueOf(limit).equals( AclQuota.ENUM_QUOTA_VALUES_UNLIMITED ) ){
			// Quota is unlimited and unlimited quota flag is false, skip the threshold check
			logger.info("updateQuota: unlimited quota, skipping check" );
		}
		else{
			ThresholdManager.checkThresholdExceeded(ctx, acl, type, previous);
		}
        
    }

    /**
     * Throws NoQuota when ACLDAL.checkQuotaAvailable rejects adding amount, unless
     * monthlyQuotaCheck accepts it as a monthly quota. Types that cannot be resolved, and
     * training-user quotas, return without any check.
     */
    public static void checkQuotaAvailable(Context ctx, Id acl, String type, int action, long amount) throws Exception
    {
    	if ( type == null )
    	{
	        type = getQuotaIdFromAction(ctx, acl, action);
	        if (type == null)
	        {
	        	return;
	        }
    	}
        
        // training quota is not checked here
        if( AclQuota.TYPE_TRAINING_USER.equals(type) ){
        	return;
        }
        
        try 
    	{
            ACLDAL.checkQuotaAvailable( ctx, acl, type, amount );
        } 
        catch (StatusException.NoAccess.NoQuota e) 
        {
        	if ( ACLDAL.monthlyQuotaCheck( ctx, type, acl, amount ) )
        	{
        		return;
        	}
        	throw e;
        }
    }
    
    public static void updateMeetingSessionQuota( Context ctx, Id seminarLicenseAcl ) throws Exception
    {
    	ACLDAL.updateMeetingSessionQuota(ctx, seminarLicenseAcl);
    }
    
    /*
     * The named-organizer-quota-limit cache stores string values (TYPE_INT limit, or Unlimited value)
     */
    private static void updateNamedOrganizerQuotasCache( Context ctx  ) throws Exception
    {
    	// Loads all named-organizer quotas and writes each account's LIMIT string into the cache.
    	// Existing keys are overwritten; keys missing from the result stay as they were. An empty
    	// result logs an error and leaves the cache unchanged.
    	Rows quotas = ACLDAL.getNamedOrganizerQuotas(ctx);
    	if (quotas.rowCount() == 0) {
    		logger.error("No named organizer quotas found in the system");
    		return;
    	}
    	synchronized ( m_namedOrganizerQuotas ) 
    	{
			for ( Iterator<Row> iter=quotas.iterator(); iter.hasNext(); ) 
			{
				Row child = iter.next();
				String limit = child.getString(AclQuota.LIMIT);
				Id accountId = child.getId(Principal.ACCOUNT_ID);
				String key = String.valueOf(accountId.getDatabaseId());
				m_namedOrganizerQuotas.put(key, limit);
			}				
    	}
    }
    
    /**
     * True when the cache holds a named-organizer limit for the account other than
     * ENUM_QUOTA_VALUES_UNLIMITED. A cache miss reloads the whole cache once. If the account is
     * still missing, or its limit is empty, ENUM_QUOTA_VALUES_UNLIMITED is cached for it so later
     * calls skip the reload, and false is returned. Errors are logged and give false.
     */
    public static boolean isNamedOrganizerLicModel(Context ctx, Id accountId)
    {
    	boolean isNamedOrganizer = false;
    	
    	try 
        {   
    		String key = String.valueOf(accountId.getDatabaseId());
    		boolean toUpdate = false;
    		
    		synchronized ( m_namedOrganizerQuotas )
            {
                if ( !m_namedOrganizerQuotas.containsKey( key ) )
                    toUpdate = true;
            }
    		
    		if (toUpdate)
    			updateNamedOrganizerQuotasCache(ctx);
    		
    		synchronized ( m_namedOrganizerQuotas )
            {
    			String limit = m_namedOrganizerQuotas.get(key);
    			if (limit == null || limit.isEmpty()) {
    				logger.warn("Named host qouta for account with Id = " + accountId.toString() + " was not found in the cache. Assuming the account is not using named host license model.");
    				m_namedOrganizerQuotas.put(key, AclQuota.ENUM_QUOTA_VALUES_UNLIMITED);
    			}
    			else if (!AclQuota.ENUM_QUOTA_VALUES_UNLIMITED.equals(limit)){
    				isNamedOrganizer = true;
    			}
            }
        }
        catch ( Exception e )
        {
        	logger.error("There was a problem trying to retrieve named host quota for account with id = " + accountId.toString() + ", exception: " + e.getMessage());
        }
    	
    	return isNamedOrganizer;
    }

    /**
     * Returns the seminar session covering startDate within seminarLaunchBuffer, or null. The
     * seminar quota must resolve first, so an expired or invalid quota gives null. In the failover
     * case, a miss is retried with a zero buffer. Every exception is logged and gives null.
     */
    public static Row getSessionForSeminar( Context ctx, Id sco, Date startDate, boolean isMeetingFailover ) 
    {
    	Row session = null;
    	try
        {
			Row quotarow = getSeminarQuota(ctx, sco, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING );

			if ( quotarow == null )
				throw new StatusException.NoData();
			if ( startDate != null ) {
				session = ScoDAL.getAssociatedSeminarSessionForSeminar( ctx, sco, startDate, ConfigProperty.seminarLaunchBuffer );
				if ( session == null && isMeetingFailover ){
					logger.info("Finding session for meeting failover scenario..");
					session = ScoDAL.getAssociatedSeminarSessionForSeminar( ctx, sco, startDate, 0L );
					if ( session != null ) {
						logger.info("session found within meeting shutdown period ; seminar_id = " + sco.getDatabaseId() + " in time slot " + startDate.toString());
					}
					else {
						logger.info("No seminar session for seminar_id " + sco.getDatabaseId() + " was found ");
					}
				}
			}
			else
				logger.info("Session for seminar_id = " + sco.getDatabaseId() + " found in time slot " + startDate.toString());
        }
        catch (Exception e)
        {
        	logger.error("getSessionForSeminar::failed to find session with error " + e.getMessage());
        }
   	
    	return session;
    }
    
    /**
     * Describes a seminar room as a Row with string limits; the defaults describe standby. A
     * cached seminar in a session returns its cached values. A cached seminar still in standby
     * gets one session lookup, and a found session updates the cache entry in place, as
     * addLiveUser does. A cached non-seminar room gets the defaults, and softLimit is always
     * reported as m_limit. A room missing from the cache throws NoData, which is logged and
     * rethrown.
     */
    public static Row getRunningSeminarInfo( Context ctx, Id sco ) throws Exception
    {
		Row ret = Row.emptyRow();
		ret.set("standby", Boolean.TRUE.booleanValue());
		ret.set("meeting-start-time", "");
		ret.set("meeting-end-time", "");
		ret.set("limit", "" + ConfigProperty.quotaValueOutsideScheduledTime);
		ret.set("softLimit", "" + ConfigProperty.quotaValueOutsideScheduledTime );
		ret.set("sessionid", "");
		try
		{
			synchronized ( m_roomSizeCount )
				{
				String key = String.valueOf(sco.getDatabaseId());
				if ( !m_roomSizeCount.containsKey(key) )
					throw new StatusException.NoData();

				MeetingRoomCount count = (MeetingRoomCount) m_roomSizeCount.get(key);

				if ( count.m_isSeminar )
				{
					if ( (count.m_beginDate != null) && (count.m_endDate != null) ) {
						ret.set("standby", Boolean.FALSE.booleanValue());
						ret.set("meeting-start-time", count.m_beginDate);
						ret.set("meeting-end-time", count.m_endDate);
						ret.set("session-name", count.m_sessionName);
						ret.set("limit",  "" + count.m_limit);
						ret.set("softLimit",  "" + count.m_limit);
						ret.set("sessionid", "" + count.m_sessionId.getDatabaseId());
						ret.set("used", "" + count.m_used);
						ret.set("license-id", count.m_seminarLicenseId);
						ret.set("current-room-license", count.m_roomCurrentLicense);
					} else {
						Row session = getSessionForSeminar( ctx, sco, ctx.getDate(), false );
						if ( session != null ) {
							Date beginDate = session.getDate(Sco.DATE_BEGIN);
							Date endDate = session.getDate(Sco.DATE_END);
							count.m_beginDate = beginDate;
							count.m_endDate = endDate;
							count.m_sessionId =  session.getId(Sco.ID);
							count.m_limit = ScoManager.getSeminarEffectiveLoad(ctx, sco, count.m_sessionId, count.m_isSeminar);
							count.m_softLimit = count.m_limit;
							count.m_sessionName = session.getString(Sco.NAME);
							Row seminarRoom = ctx.fetch(new Sco(sco));
							Id seminarLicenseId = ScoManager.getSeminarParentLicense(ctx, seminarRoom);
							if (seminarLicenseId != null) {
								count.m_seminarLicenseId = seminarLicenseId.getDatabaseId();
								count.m_roomCurrentLicense = RoomLicenseEnforcementManager.getSharedRoomsLicenseTypeById(ctx, seminarLicenseId); 
								ret.set("license-id", count.m_seminarLicenseId);
							}
							ret.set("current-room-license", count.m_roomCurrentLicense);
							ret.set("standby", Boolean.FALSE.booleanValue());
							ret.set("meeting-start-time", count.m_beginDate);
							ret.set("meeting-end-time", count.m_endDate);
							ret.set("session-name", count.m_sessionName);
							ret.set("limit",  "" + count.m_limit);
							ret.set("softLimit",  "" + count.m_limit);
							ret.set("sessionid", "" + count.m_sessionId.getDatabaseId());								
							logger.info("getRunningSeminarInfo::Session info for running seminar are = sessionname = " + count.m_sessionName + ", sessionId = " + count.m_sessionId.getDatabaseId() + ",limit=" + count.m_limit + ", starttime=" + (count.m_beginDate != null ? count.m_beginDate.toString() : "") + ", endtime=" + (count.m_endDate != null ? count.m_endDate.toString() : ""));
						} 
					}
				}
			}
		}catch(Exception e){
			logger.error("getRunningSeminarInfo::exception with error message " + e.getMessage());
			throw e;
		}
        return ret;
    }


    /**
     * Over-quota exemption: true when the current user is the room's host or, failing that, a
     * presenter. Any exception gives false.
     */
    public static boolean isUserAllowedOverQuota(Context ctx, Id sco) throws Exception{
		boolean ret = true;
		
		try
        {
			// user is allowed if they are either the host or a presenter of the room
			ret = MeetingManager.isMeetingHost(ctx, sco, ctx.getUser());
			if (!ret) {
				ret = MeetingManager.isMeetingPresenter(ctx, sco, ctx.getUser());
			}		
        }
        catch (Exception e)
        {
        	ret = false;
        	logger.info("isUserAllowedOverQuota::exception with error message " + e.getMessage());
        }
		return ret;
	}
	
	/**
	 * Moves the cached end date of a seminar that is in a session. Standby seminars (null end
	 * date) and uncached rooms are left alone, and errors are only logged.
	 */
	public static void resetRunningSeminarEndTime(Context ctx, Id sco, Date newEndDate) {
		try
		{
			synchronized ( m_roomSizeCount )
			{
				String key = String.valueOf(sco.getDatabaseId());
				if ( m_roomSizeCount.containsKey(key) ) {
					MeetingRoomCount count = (MeetingRoomCount) m_roomSizeCount.get(key);
					if	(count.m_isSeminar && count.m_endDate != null) {
						count.m_endDate = newEndDate;
					}
				}
			}
		}catch(Exception e){
			logger.error("resetSeminarEndTime::exception with error message " + e.getMessage());
		}
	}
	
    public static List<SeminarData> getSeminarDetails()
    {
        // Collects a SeminarData snapshot of every cached seminar room.
        List<SeminarData> ret = new ArrayList<SeminarData>();
        
        Iterator iter = m_roomSizeCount.values().iterator();
        while ( iter.hasNext() )
        {
            MeetingRoomCount count = (MeetingRoomCount) iter.next();
            
            if ( count.m_isSeminar )
                ret.add( count.getSeminarData() );
        }
        
        return ret;
    }
    
    /**
     * Reads the account's AF_NAMED_VC_LICENSE_ENABLED flag; a missing field or any read error
     * gives false.
     */
    public static boolean isNamedVCManagerEnabled(Context ctx, Id accountId)
    {
    	boolean result = true;
    	
    	try
        {
    		AclField field = new AclField(accountId);
    		field.set(AclField.FIELD_ID, FieldName.AF_NAMED_VC_LICENSE_ENABLED);
    		result = ctx.fetch(field).getBoolean(AclField.VALUE);
        }
        catch (Exception e)
        {
        	result = false;
        }
    	
    	return result;
    }
    
    /**
     * LIMIT of the account's named VC license quota, or 0 when it is missing or cannot be read.
     */
    public static long getNamedVCCapacity(Context ctx, Id accountId)
    {
        try {
            return ScoDAL.getNamedVCLicenseQuota(ctx, accountId).getLong(AclQuota.LIMIT);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True only when the account's principal of the given type exists and has no DISABLED date; a
     * missing principal or any error gives false.
     */
    public static boolean isWebinarLicenseEnabled(Context ctx, Id accountId, String type)
	{    	
		try
		{
			Account account = new Account(accountId);
			Row webinarRow = PrincipalDAL.getPrincipal(ctx, type, account);
			if (webinarRow.getDate(Principal.DISABLED) != null)
				return false;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
    
    /**
     * Decides exemption from email limits from the exemptAccountTypes config and the account. The
     * checks run in order and the first match wins. "all" exempts everyone and "none" exempts no
     * one. "active" covers accounts that are neither trial nor eCommerce (payment type 1), "bots"
     * covers eCommerce accounts and "trial" covers trial accounts. Failing all of these, accounts
     * created before emailLinkCheckStartDate are exempt. A list holding both "all" and "none"
     * therefore exempts everyone.
     */
    public static boolean isExemptFromEmailLimits(Context ctx, Row account) throws Exception {
    	boolean isEcommerceAccount = !account.isNull(Account.PAYMENT_TYPE) && account.getLong(Account.PAYMENT_TYPE) == 1L;
    	boolean isTrialAccount = AccountUtils.isTrialAccount(account.getString(Account.STATUS));
    	account.getString(Account.DOMAIN_NAME);
    	Date accountDate = account.getDate(Account.DATE_CREATED);
        Date thresholdDate = ConfigProperty.emailLinkCheckStartDate;
        
    	// Check if this account type is exempt
    	if (Arrays.stream(ConfigProperty.exemptAccountTypes).anyMatch(t -> "all".equalsIgnoreCase(t))) 
    	{
			return true;
    	}
    	else if (Arrays.stream(ConfigProperty.exemptAccountTypes).anyMatch(t -> "none".equalsIgnoreCase(t))) 
    	{
			return false;
    	}
    	else if (!isTrialAccount && !isEcommerceAccount && Arrays.stream(ConfigProperty.exemptAccountTypes).anyMatch(t -> "active".equalsIgnoreCase(t))) 
    	{
			return true;
    	}
    	else if (isEcommerceAccount && Arrays.stream(ConfigProperty.exemptAccountTypes).anyMatch(t -> "bots".equalsIgnoreCase(t))) 
    	{
			return true;
    	}
    	else if (isTrialAccount && Arrays.stream(ConfigProperty.exemptAccountTypes).anyMatch(t -> "trial".equalsIgnoreCase(t))) 
    	{
			return true;
    	}
    	else if (accountDate != null && accountDate.before(thresholdDate))
    		return true;

    	return false;
    }
    
    /**
     * Email recipient cap for the account. A non-zero AF_BULK_EMAIL_LIMIT field is returned as is,
     * and a non-numeric value throws. With no field, or a value of 0, the config decides. Trial
     * accounts get maxTrialsEmailRecipientCount and eCommerce accounts the bots limit. An account
     * that is both ends with the bots value, since it is assigned later. All others get
     * maxGeneralEmailRecipientCount. Each applies only when its config is positive; otherwise the
     * result is 0.
     */
    public static int getEmailCountThresholdLimit(Context ctx, Row account, boolean isTraining) throws Exception {
    	boolean isEcommerceAccount = !account.isNull(Account.PAYMENT_TYPE) && account.getLong(Account.PAYMENT_TYPE) == 1L;
    	boolean isTrialAccount = AccountUtils.isTrialAccount(account.getString(Account.STATUS));
    	
    	int accountLimit = 0;
		
		// Check if this account tries to override the default limit
		// Default limit 0 will be overriden if the account is a trial or an eCommerce account and those have a default max.
		int botsAccountLimit = ConfigProperty.maxBotsEmailRecipientCount;
		double licenseMultiplier = ConfigProperty.botsEmailRecipientMultiplier;
		int trialsAccountLimit = ConfigProperty.maxTrialsEmailRecipientCount;
		int generalAccountLimit = ConfigProperty.maxGeneralEmailRecipientCount;
    	Row accountEmailLimitField = null;

    	try {
    		accountEmailLimitField = ctx.fetch(new AclField(account.getId(Account.ID), FieldName.AF_BULK_EMAIL_LIMIT));
    		accountLimit = Integer.parseInt(accountEmailLimitField.getString(AclField.VALUE));
    		logger.info("Account-specific limit found: " + accountLimit);
    	} catch (StatusException.NoData ex) {
    		logger.info("No account-specific limit found for " + account.getString(Account.ID));
    	}
    	
    	if (accountLimit == 0)
    	{
        	if (isTrialAccount && ConfigProperty.maxTrialsEmailRecipientCount > 0) {
        		accountLimit = trialsAccountLimit;
        	}
        	if (isEcommerceAccount && ConfigProperty.maxBotsEmailRecipientCount > 0) {
        		// Cap at licenseLimit*multiplier value if license limit is defined in seat
    	        try {
    	        	boolean webinar1000 = isWebinarLicenseEnabled(ctx, account.getId(Account.ID), Principal.TYPE_NAMED_WEBINAR_ADMINS_1000);
    	        	boolean webinar500 = isWebinarLicenseEnabled(ctx, account.getId(Account.ID), Principal.TYPE_NAMED_WEBINAR_ADMINS_500);
    	        	boolean webinar100 = isWebinarLicenseEnabled(ctx, account.getId(Account.ID), Principal.TYPE_NAMED_WEBINAR_ADMINS_100);
    	        	boolean webinar25 = isWebinarLicenseEnabled(ctx, account.getId(Account.ID), Principal.TYPE_NAMED_WEBINAR_ADMINS_25);
    	        	// The largest enabled webinar tier sets licenseLimit, and for training a
    	        	// larger named VC capacity replaces it. Example: tier 500 with multiplier 1.5
    	        	// gives (int) 750.0 = 750. With no tier and no VC capacity,
    	        	// maxBotsEmailRecipientCount is used unchanged. An exception here leaves
    	        	// accountLimit at its earlier value, the trial limit or 0.
    	        	long licenseLimit = webinar1000 ? 1000 : webinar500 ? 500 : webinar100 ? 100 : webinar25 ? 25 : 0;
					logger.info("Webinar license limit=" + licenseLimit);

					// For training applications the VC license limit is used when it is higher than the webinar license limit
					boolean isVCEnabled = isNamedVCManagerEnabled(ctx,account.getId(Account.ID));
					if (isVCEnabled && isTraining) {
						long vcLicenseLimit = getNamedVCCapacity(ctx, account.getId(Account.ID));
						if (vcLicenseLimit > licenseLimit) {
							licenseLimit = vcLicenseLimit;
							logger.info("Overriding webinar license limit with VC license limit=" + licenseLimit);
						}
					}
    				if (licenseLimit > 0) {
    					botsAccountLimit = (int)(licenseLimit * licenseMultiplier);
    					logger.info("eCommerce account license limit including multiplier=" + botsAccountLimit);
    				}
    		        accountLimit = botsAccountLimit;
    	        } catch (Exception e) {
    	        }
        	}
        	if (!isTrialAccount && !isEcommerceAccount && ConfigProperty.maxGeneralEmailRecipientCount > 0) {
        		accountLimit = generalAccountLimit;
        	}
    	}
    	return accountLimit;
    }

    /**
     * Concurrent event cap: trial accounts get maxTrialsConcurrentEventCount, even if they are
     * also eCommerce. eCommerce accounts get maxBotsConcurrentEventCount, and all others 0.
     */
    public static int getEventCountThresholdLimit(Context ctx, Row account) throws Exception {
    	boolean isEcommerceAccount = !account.isNull(Account.PAYMENT_TYPE) && account.getLong(Account.PAYMENT_TYPE) == 1L;
    	boolean isTrialAccount = AccountUtils.isTrialAccount(account.getString(Account.STATUS));
    	int thresholdLimit = 0;

    	if (isTrialAccount) {
    		thresholdLimit = ConfigProperty.maxTrialsConcurrentEventCount;
    	} else if (isEcommerceAccount) {
    		thresholdLimit = ConfigProperty.maxBotsConcurrentEventCount;
    	}
    	return thresholdLimit;
     }
    
    // Returns room details for a currently running room or NULL if the room is not currently running
    public static MeetingRoomCount getRunningRoomDetails(Id scoId) throws Exception {
    	// Returns the cached object itself, not a copy, so changes to its public fields are seen
    	// by addLiveUser and the other cache users.
    	String key = String.valueOf(scoId.getDatabaseId());
        if (m_roomSizeCount.containsKey(key))
        {
        	MeetingRoomCount count = (MeetingRoomCount) m_roomSizeCount.get(key);
        	return count;
        }

        return null;
    }
    
    /**
     * Records history for one ACL's per-meeting concurrent-user quota, fetched as it stands before
     * the burst-pack helpers run updateMeetingQuotas.
     */
    private static void updateAclQuotaHistoryForMeetingQuota(Context ctx, Id aclId) throws Exception {
    	AclQuota quota = new AclQuota(aclId);
		quota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		updateAclQuotaHistory(ctx, ctx.fetch(quota));
    }
}
