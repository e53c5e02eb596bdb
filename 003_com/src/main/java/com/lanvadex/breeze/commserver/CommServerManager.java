package com.lanvadex.breeze.commserver;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TranscriptDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p/>
 * Functions for managing servers: This includes getting a list of ticket usage
 * and assigning an optimal server for a given meeting
 */
public class CommServerManager extends ActionDispatcher {
	private static final Logger logger = LogManager
			.getLogger(CommServerManager.class);
	public static final String MEETING_APP = "meetingas3app";
	/**
	 * Lock shared by all edge registrations; it is taken only when the edge row is missing.
	 */
	public static final Object m_syncEdgeReg = new Object();

	/**
	 * Store this for doing transcript a transcript update. Only insert into db
	 * whenever the transcriptCount changes otherwise increment the
	 * m_numIterations for faster processing
	 */
	private static class TranscriptCount {
		public String m_key; // This is used as the ID to the retriever
		public Date m_date_created;
		public long m_meetingTranscriptCount;
		public long m_virtualClassroomTranscriptCount;
		public long m_seminarTranscriptCount;
		public long m_mobileCount; // Mobile ticket count
		public Id m_accountId;
		/**
		 * Null for account-id keys and when no per-meeting quota row exists.
		 */
		Long m_quotaSoftLimit; // m_key is concurrent-meeting-id
		boolean m_isBurstPackProvisioned = false;
		public int m_numIterations = 0;
		public long baseLicenseType;
		/**
		 * restart numIterations when we hit this number and insert into DB
		 */
		public static final int MAX_ITERATIONS = 5;

		public TranscriptCount(String key, Date date_created, Id accountId,
				long transcript_count, long virtualClassroomTranscript_count,
				long seminarTranscriptCount, long mobileCount,
				Long quotaSoftLimit, boolean isBurstPackProvisioned,
				long baseLicenseType) throws Exception {
			// key:accountId for enterprise mode meetings and
			// key:concurrent-meeting-id for XL and datacentre hosted meetings
			m_key = key;
			m_accountId = accountId;
			m_quotaSoftLimit = quotaSoftLimit;

			m_isBurstPackProvisioned = isBurstPackProvisioned;
			this.baseLicenseType = baseLicenseType;

			update(date_created, transcript_count,
					virtualClassroomTranscript_count,
					seminarTranscriptCount, mobileCount);
		}

		/**
		 * Transcript count was updated. Reset number of iterations since we
		 * just inserted into db.
		 */
		public void update(Date date_created, long transcript_count,
				long virtualClassroomTranscript_count,
				long seminarTranscriptCount, long mobileCount) {
			// update runs only after a successful write, or at first sighting. The old counts have
			// been written for their span, and the new counts start a new span at this minute.
			m_meetingTranscriptCount = transcript_count;
			// cut the seconds and milliseconds from date created
			m_date_created = getCurrentMinute(date_created);
			// Counting restarts here. With MAX_ITERATIONS at 5, six unchanged scans raise it to 6,
			// and the seventh call rewrites the row. If that rewrite fails, nothing changes and
			// the next call retries.
			m_numIterations = 0;
			m_virtualClassroomTranscriptCount = virtualClassroomTranscript_count;
			m_seminarTranscriptCount = seminarTranscriptCount;
			m_mobileCount = mobileCount;
		}
	}

	/**
	 * Zeroes seconds and milliseconds, e.g. 10:04:37.250 becomes 10:04:00.000. Span ends aligned
	 * to the minute keep the overage minute count whole.
	 */
	private static Date getCurrentMinute(Date date) {
		// assume GMT
		Calendar c = GregorianCalendar.getInstance(TimeZone
				.getTimeZone("UTC"));
		c.setTime(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Keyed by sco id for per-sco counts and by account or concurrent-meeting id for summed
	 * counts; both kinds share this map. It is static and kept between scans, and updateTickets
	 * replaces it at the end of each scan.
	 */
	private static Map<String, TranscriptCount> transcriptCountMap = new HashMap<String, TranscriptCount>();

	/**
	 * Update the transcript count. This method will keep track of the data
	 * points and update the database only when the data points have changed.
	 * However, max MAX_ITERATIONS after a particular data point, this method
	 * will update the database to reflect the last-updated timestamp.
	 * 
	 * @param context
	 * @param key
	 *            this can be accountId:accountId for enterprise-mode meetings
	 *            or isc's meeting-id in the case of XL meetings
	 * @param transcriptMinutes
	 * @param accountId
	 * @param baseLicenseType 
	 * @throws Exception
	 */
	private static void updateScoTranscriptCount(Context context, String key,
			long transcriptMinutes, long virtualClassroomTranscriptMinutes,
			long seminarTranscriptMinutes, long mobileTicketCount,
			Id accountId, long baseLicenseType) throws Exception {
		// Lookup the sco id and get total-transcript-minutes for that sco
		// If it has changed, then update the transcript count, if not,
		// increment a counter and see if we've reached a limit, and further
		// update the db.
		TranscriptCount metaTranscriptCount = transcriptCountMap.get(key);
		boolean isSku23 = AccountUtils.isSku23(context, accountId);
		// A key seen for the first time is tracked only when a meeting, classroom or seminar count
		// is above zero; a mobile count alone adds nothing.
		if (metaTranscriptCount == null) {
			// This is the first scan and this sco has transcripts. Hence, add
			// it to the hash.
			if (transcriptMinutes > 0 || virtualClassroomTranscriptMinutes > 0
					|| seminarTranscriptMinutes > 0) {
				// Keys other than the account's database id get a per-meeting soft limit from the
				// meeting tree's quota. A missing quota row leaves it null, and no overage is then
				// computed for that key.
				Long softLimit = null;
				// This is the key for XL meetings and MT SH meetings. If it's
				// not this, it's enterprise mode
				if (!key.equals(Long.toString(accountId.getDatabaseId())))
					try {
						// This is XL meeting. Therefore, use the soft limit
						AclQuota aclQuota = new AclQuota();
						aclQuota.set(AclQuota.ID, ScoManager.getTreeByType(context,
								Tree.TYPE_MEETING, accountId).getId(Tree.ID));
						aclQuota.set(AclQuota.QUOTA_ID,
								AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						Row row = context.fetch(aclQuota);
						softLimit = row.getLong(AclQuota.SOFT_LIMIT);
					} catch (StatusException.NoData ex) {
					}
				boolean isBPProvisioned = false; // Is Burst Pack provisioned for
												// this account?

				try {
					// Burst pack counts as provisioned only when the live-overage limit is above
					// zero. This is read once per key and is not refreshed while the key stays
					// tracked.
					AclQuota bpQuota = new AclQuota(accountId);
					bpQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_LIVE_OVERAGE);
					Row aclResult = context.fetch(bpQuota);
					if (aclResult.getLong(AclQuota.LIMIT) > 0)
						isBPProvisioned = true;
				} catch (StatusException.NoData ex) {
				}

				// The constructor stamps the current minute but writes nothing; the first write
				// happens on a later call.
				metaTranscriptCount = new TranscriptCount(key,
						context.getDate(), accountId, transcriptMinutes,
						virtualClassroomTranscriptMinutes,
						seminarTranscriptMinutes, mobileTicketCount,
						softLimit, isBPProvisioned, baseLicenseType);

				transcriptCountMap.put(key, metaTranscriptCount);
			}
		} else if (transcriptMinutes == 0 && seminarTranscriptMinutes == 0
				&& virtualClassroomTranscriptMinutes == 0) {
			// transcript count is zero. Update for the last time and delete
			// for timer cleanup
			updateTranscriptCount(context, metaTranscriptCount, true, baseLicenseType, isSku23);
			// The key is dropped after this final write whether or not the write succeeded.
			transcriptCountMap.remove(key);
		} else if (metaTranscriptCount.m_numIterations > TranscriptCount.MAX_ITERATIONS) {
			// rewrite this row (With the latest time-stamp) and reset
			// numIterations such that the next rewrite will happen after
			// MAX_ITERATIONS iterations
			if (updateTranscriptCount(context, metaTranscriptCount, true, baseLicenseType, isSku23))
				metaTranscriptCount.update(context.getDate(), transcriptMinutes,
						virtualClassroomTranscriptMinutes,
						seminarTranscriptMinutes, mobileTicketCount);
		}

		// transcriptCount changed in an intermediate iteration. Rewrite
		// with current timestamp
		else if ((metaTranscriptCount.m_meetingTranscriptCount != transcriptMinutes)
				|| (metaTranscriptCount.m_virtualClassroomTranscriptCount != virtualClassroomTranscriptMinutes)
				|| (metaTranscriptCount.m_seminarTranscriptCount != seminarTranscriptMinutes)) {
			// rewrite this row (with the latest timestamp) and reset
			// numIterations such that the next rewrite will happen after
			// MAX_ITERATIONS iterations
			if (updateTranscriptCount(context, metaTranscriptCount, true, baseLicenseType, isSku23))
				metaTranscriptCount.update(context.getDate(), transcriptMinutes,
						virtualClassroomTranscriptMinutes,
						seminarTranscriptMinutes, mobileTicketCount);
			else {
				// Update to DB failed, continue with updated count till we retry and
                                // succeed later
				metaTranscriptCount.m_numIterations++;
				// A failed write keeps the span's start time and the higher of the old and new
				// counts. The next successful write then bills the larger count over the whole
				// span. The mobile count is left as it was.
				metaTranscriptCount.m_meetingTranscriptCount = Math.max(
						transcriptMinutes,
						metaTranscriptCount.m_meetingTranscriptCount);
				metaTranscriptCount.m_virtualClassroomTranscriptCount = Math
						.max(virtualClassroomTranscriptMinutes,
								metaTranscriptCount.m_virtualClassroomTranscriptCount);
				metaTranscriptCount.m_seminarTranscriptCount = Math.max(
						seminarTranscriptMinutes,
						metaTranscriptCount.m_seminarTranscriptCount);
			}
		} else
			// Counts match, go for another iteration
			metaTranscriptCount.m_numIterations++;
	}

	// For every new and modified sco, update the transcript count iff the
	// transcript minutes has changed from last insert
	private static boolean updateTranscriptCount(Context context,
			TranscriptCount metaTranscriptCount, boolean updateBurstPack,
			long baseLicenseType, boolean isSku23) throws Exception {
		Date currentMinute = getCurrentMinute(context.getDate());
		// The stored counts are written for the span from m_date_created to the current minute.
		// The writes are chained with &&, so a failed meeting write skips the classroom and
		// seminar writes and the burst pack step.
		boolean success = TranscriptDAL.updateTranscriptCount(context,
				metaTranscriptCount.m_key, currentMinute,
				metaTranscriptCount.m_meetingTranscriptCount,
				metaTranscriptCount.m_mobileCount,
				metaTranscriptCount.m_date_created,
				Sco.ENUM_ICON.getEnumValue(Sco.ICON_MEETING))
				&& TranscriptDAL.updateTranscriptCount(context,
						metaTranscriptCount.m_key, currentMinute,
						metaTranscriptCount.m_virtualClassroomTranscriptCount,
						metaTranscriptCount.m_mobileCount,
						metaTranscriptCount.m_date_created,
						Sco.ENUM_ICON.getEnumValue(Sco.ICON_VIRTUAL_CLASSROOM))
				&& TranscriptDAL.updateTranscriptCount(context,
						metaTranscriptCount.m_key, currentMinute,
						metaTranscriptCount.m_seminarTranscriptCount,
						metaTranscriptCount.m_mobileCount,
						metaTranscriptCount.m_date_created,
						Sco.ENUM_ICON.getEnumValue(Sco.ICON_SEMINAR));

		Scheduler.updateJobProgress();
		// Update Burst Pack usage only if provisioned for this account
		if (success && updateBurstPack && metaTranscriptCount.m_isBurstPackProvisioned) {
			long overage = 0;
			// Burst pack errors are logged and swallowed, and a missing quota row is skipped
			// silently. The return value reflects only the transcript writes.
			try {
				// True for an account-id key on accounts that are not sku23, or for sku23 accounts
				// whose base license type is the concurrent one. Only then is the limit read from
				// the live-user quota row keyed by m_key.
				boolean isQuotaForConcurrentLicense = (!isSku23 && metaTranscriptCount.m_key
						.equals(Long.toString(metaTranscriptCount.m_accountId
								.getDatabaseId())))
						|| (isSku23 && ScoAsset.ENUM_BASE_LICENSE_TYPE
								.getEnumValue(
										ScoAsset.BASE_LICENSE_TYPE_CONCURRENT) == baseLicenseType);
				if (isQuotaForConcurrentLicense) {
					// Enterprise applies for concurrent licenses
					AclQuota aclQuota = new AclQuota();
					aclQuota.set(AclQuota.ID, metaTranscriptCount.m_key);
					aclQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_LIVE_USER);
					Row row = context.fetch(aclQuota);
					if(ConfigProperty.disableVirtualClassroomBurstPacks || isSku23){
						if (metaTranscriptCount.m_meetingTranscriptCount > row
								.getLong(AclQuota.SOFT_LIMIT)) {
							// Overage is excess users times whole minutes since the counts were
							// stored. Both dates are cut to the minute, so the division is exact.
							// For example, a count of 12, a soft limit of 10, stored at 10:00 and
							// now 10:05 gives (12 - 10) * 5 = 10.
							overage = (metaTranscriptCount.m_meetingTranscriptCount - row
									.getLong(AclQuota.SOFT_LIMIT))
									* ((currentMinute.getTime() - metaTranscriptCount.m_date_created
											.getTime()) / (1000 * 60)); // in minutes
						}
					}
					else {
						// Here classroom users count against the same soft limit. For example, 8
						// meeting plus 4 classroom users with a limit of 10 gives 2 excess users
						// per minute.
						if ((metaTranscriptCount.m_meetingTranscriptCount + metaTranscriptCount.m_virtualClassroomTranscriptCount) > row
								.getLong(AclQuota.SOFT_LIMIT)) {
							overage = (metaTranscriptCount.m_meetingTranscriptCount + metaTranscriptCount.m_virtualClassroomTranscriptCount - row
									.getLong(AclQuota.SOFT_LIMIT))
									* ((currentMinute.getTime() - metaTranscriptCount.m_date_created
											.getTime()) / (1000 * 60)); // in minutes
						}
					}

				} else if (metaTranscriptCount.m_quotaSoftLimit != null) {
					// Reached only when a per-meeting soft limit was read at first sighting. If
					// neither branch applies, overage stays 0.
					if(ConfigProperty.disableVirtualClassroomBurstPacks || isSku23){
						if (metaTranscriptCount.m_meetingTranscriptCount > metaTranscriptCount.m_quotaSoftLimit) {
							overage = (metaTranscriptCount.m_meetingTranscriptCount - metaTranscriptCount.m_quotaSoftLimit)
									* ((currentMinute.getTime() - metaTranscriptCount.m_date_created
											.getTime()) / (1000 * 60)); // in minutes
						}
					}
					else {
						if ((metaTranscriptCount.m_meetingTranscriptCount + metaTranscriptCount.m_virtualClassroomTranscriptCount) > metaTranscriptCount.m_quotaSoftLimit) {
							overage = (metaTranscriptCount.m_meetingTranscriptCount + metaTranscriptCount.m_virtualClassroomTranscriptCount - metaTranscriptCount.m_quotaSoftLimit)
									* ((currentMinute.getTime() - metaTranscriptCount.m_date_created
											.getTime()) / (1000 * 60)); // in minutes
						}
					}

				}

				// If there was an overage during this interval, allocate it
				// to Burst Pack quota.
				if (overage > 0) {
					Row overageQuota = QuotaManager.updateBurstPackUsage(
							context, metaTranscriptCount.m_accountId, overage);
					Scheduler.updateJobProgress();
					// Verify this overage chunk on current minute and
					// recalculate the live-overage quota for this minute
					QuotaManager.scanBurstPackUsage(context,
							metaTranscriptCount.m_accountId, overageQuota);
					Scheduler.updateJobProgress();
				}

			} catch (StatusException.NoData nde) {
			} catch (Exception ex) {
				logger
						.info(
								"Error while updating Burst Pack usage for account-id:"
										+ metaTranscriptCount.m_accountId
												.getDatabaseId(), ex);
			}

		}

		return success;
	}

	public static void updateTickets(Context context) throws Exception {

		// delete expired live sessions
		RoomAssetManager.sweepInactiveSessions(context);

		// Rows from both ticket sources come in one list and are summed per key below.
		Rows tickets = getActiveTicketCounts(context);

		// we have too remove the sco's from transcriptCountMap that
		// are not in the current set
		Set<String> currentKeys = new HashSet<String>();

		class TicketCounts {
			Id m_accountId;
			long meetingTicketCount;
			long virtualClassroomTicketCount;
			long seminarTicketCount;
			long mobileTicketCount;
			long baseLicenseType;

			public TicketCounts(Id accountId, long mobileTicketCount) {
				m_accountId = accountId;
				this.mobileTicketCount = mobileTicketCount;
			}
		}

		// accountId/cmid <-> total transcript minutes for that key
		Map<String /* account-id/cmid */, TicketCounts> accountCountMap = new HashMap<String, TicketCounts>();
		Iterator<Row> i = tickets.iterator();
		while (i.hasNext()) {
			Row host = i.next();
			// all unique keys irrespective of whether they are XL or
			// enterprise mode meetings
			String sco = host.getString(Sco.ID);
			// if this is an XL meeting, this will be the
			// concurrent-meeting-id, else, it'll be the account-id
			String key = host.getString(Account.ID);
			int icon = (int) host.getLong(Sco.ICON);
			// Cache the sco and account id so we can cut the count down
			// the road.
			currentKeys.add(sco);
			currentKeys.add(key);
			// update the transcript count for this sco
			// this is either the total transcript minutes for this sco
			// or the total delta transcript minutes
			long deltaCount = host.getLong("total-count");
			long mobileTicketCount = host.getLong("total-mobile-count");
			// A row without base-license-type leaves 0.
			long baseLicenseType = 0;
			try {
				baseLicenseType = host
						.getLong("base-license-type");
			} catch (Exception ex) {
			}

			TicketCounts counts = accountCountMap.get(key);
			// Only the first row of a key sets baseLicenseType and the mobile count. Later rows
			// add their mobile count and their icon's count. Rows with an icon other than 3, 19 or
			// 18 add only to the mobile count.
			if (counts == null) {
				counts = new TicketCounts(host.getId(Account.ID),
						mobileTicketCount);
				if (icon == 3) {
					counts.meetingTicketCount = deltaCount;
				} else if (icon == 19) {
					counts.virtualClassroomTicketCount = deltaCount;
				}

				else if (icon == 18) {
					counts.seminarTicketCount = deltaCount;
				}
				counts.baseLicenseType = baseLicenseType;
				accountCountMap.put(key, counts);
			} else {
				if (icon == 3) {
					counts.meetingTicketCount += deltaCount;
				} else if (icon == 19) {
					counts.virtualClassroomTicketCount += deltaCount;
				}

				else if (icon == 18) {
					counts.seminarTicketCount += deltaCount;
				}
				counts.mobileTicketCount += mobileTicketCount;
			}

			// enterprise mode sco transcript count tracked here
			if (icon == 3) {
				// Each row is also tracked on its own under its sco id, with the count placed in
				// the slot for its icon.
				updateScoTranscriptCount(context, sco, deltaCount, 0, 0,
						mobileTicketCount, host.getId(Account.ID),
						baseLicenseType);
			} else if (icon == 19) {
				updateScoTranscriptCount(context, sco, 0, deltaCount, 0,
						mobileTicketCount, host.getId(Account.ID),
						baseLicenseType);

			} else if (icon == 18) {
				updateScoTranscriptCount(context, sco, 0, 0, deltaCount,
						mobileTicketCount, host.getId(Account.ID),
						baseLicenseType);
			}

			Scheduler.updateJobProgress();
		}

		// XL mode meeting transcripts tracked here. Concurrent and
		// Virtual Classroom meeting transcripts.
		Iterator<String> iter = accountCountMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			TicketCounts counts = accountCountMap.get(key);

			// Summed counts are passed only after every row has been added, so each key is updated
			// once per scan.
			updateScoTranscriptCount(context, key, counts.meetingTicketCount,
					counts.virtualClassroomTicketCount,
					counts.seminarTicketCount, counts.mobileTicketCount,
					counts.m_accountId, counts.baseLicenseType);
			Scheduler.updateJobProgress();
		}

		// Remove counts for old scos
		Map<String, TranscriptCount> newTranscriptCountMap = new HashMap<String, TranscriptCount>();
		// Keys missing from this scan get one final write and are left out of the new map.
		// Building a new map avoids removing entries from transcriptCountMap while iterating over
		// it.
		Iterator<String> transcriptKeyIter = transcriptCountMap.keySet().iterator();
		
		/*
		 * Identifies transcriptCounts to close from
		 * transcriptCountMap in two ways 
		 * 1. Sco not returned by getActiveTicketCounts. 
		 * The other ways are using counts = 0 taken care by updateTicketCounts.
		 */
		
		while (transcriptKeyIter.hasNext()) {
			String key = transcriptKeyIter.next();
			if (!currentKeys.contains(key)) {
				TranscriptCount count = transcriptCountMap
						.get(key);
				// On this final write, burst pack usage is updated only for account-id keys.
				boolean updateBurstPack = count.m_key.equals(Long
						.toString(count.m_accountId.getDatabaseId()));
				boolean isSku23 = AccountUtils.isSku23(context, count.m_accountId);
				updateTranscriptCount(context, count, updateBurstPack,
						count.baseLicenseType, isSku23);
			} else
				newTranscriptCountMap.put(key, transcriptCountMap.get(key));
			Scheduler.updateJobProgress();
		}
		transcriptCountMap = newTranscriptCountMap;
		Scheduler.updateJobProgress();
	}

	private static Rows getActiveTicketCounts(Context context) throws Exception {

		List rows = new ArrayList();
		// When enabled, rows from the current transcript tables come first, then the other source;
		// the two are joined without merging.
		if (ConfigProperty.currentTranscriptTablesEnabled) {
			Rows currentTicketRows = CommServerDAL.getActiveTicketCounts(
					context, true);
			for (Iterator iter = currentTicketRows.iterator(); iter.hasNext();)
				rows.add(iter.next());
		}

		Rows ticketRows = CommServerDAL.getActiveTicketCounts(context, false);
		for (Iterator iter = ticketRows.iterator(); iter.hasNext();)
			rows.add(iter.next());

		return Rows.getRows(rows);

	}

	/**
	 * Given a meeting application that users want to access, this method determines
     * the best comm server.
	 * 
	 * @param context Context
	 * @param primary Primary host
	 * @param scoId meeting sco id
	 * @param designatedFunction designated server function
	 */
	public static Host getCommServer(Context context, Row primary,
			Id scoId, String designatedFunction) throws Exception {
		// this is null if the lookup fails
		Id primaryId = null;
		Id primaryPoolId = null;
		// if there is a primary server, try to return a comm server from that
		// pool or return the primary's pool's backup
		if (primary != null) {
			primaryId = primary.getId(Host.ID);
			primaryPoolId = primary.getId(Host.POOL_ID);
		}

		// if feature flag is set, check this in the meeting assignments table
		if (ConfigProperty.useMeetingAssignments)
			try {
				// Any failure in the assignment lookup is only logged at debug level and falls
				// through to the optimal-server search.
				Row row = getMeetingAssignments(context, primaryId, scoId,
						false);
				if (row != null)
					return new Host(row);
			} catch (Throwable t) {
				// just swallow error
				if (logger.isDebugEnabled())
					logger.debug("Couldn't use meeting assignments", t);
			}
		boolean useDedicatedPool = false;

		try {
			if (ConfigProperty.enableDesignatedServers) {
				return new Host(CommServerDAL.getOptimalCommServer(context,
						primary, designatedFunction));
			} else {
				useDedicatedPool = designatedFunction == Host.DESIGNATED_FUNCTION_WEBINAR;
				return new Host(CommServerDAL.getOptimalCommServer(context,
						primary, useDedicatedPool));
			}
		}

		catch (StatusException.NoData nde) {
			// No candidate server yields null rather than an exception.
			return null;
		}

	}

	private static Row getMeetingAssignments(Context context, Id host, Id sco,
			boolean onlyActive) {

		// On NoData with no host and onlyActive false, the lookup retries once with onlyActive
		// true. That retry cannot recurse again. Any other error yields null.
		Row row = null;
		try {
			row = CommServerDAL.getPrimaryBackupHostForMeeting(context, host,
					sco, onlyActive);
		} catch (StatusException.NoData nde) {
			// so we couldn't find an optimal server for the passed-in
			// host. Just get the primary and any backup
			if (host == null && !onlyActive) {
				// enable this in the last step that we try to find a server.
				// if we find it, life is good.
				// if we don't find it, the next commserver manager
				// implementation (which will revert to pool searching) will
				// be attempted.
				row = getMeetingAssignments(context, null, sco, true);
			}
		} catch (Throwable t) {
			row = null;
			if (logger.isDebugEnabled())
				logger.debug("Could not execute SQL: ", t);
		}

		return row;

	}

	public static Host assignEdge(Context context, Id excludeEdge, String zoneId) throws Exception {
		try {
			Rows rows = CommServerDAL.getAvailableEdgeServers(context, excludeEdge, zoneId);
			
			int num_rows = rows.rowCount();

			if (num_rows == 0)
				return null;

			// generate a random number between 1 and num_rows
			int lower = 1;
			int upper = num_rows;
			double rand = Math.random();
			// result falls in 1..num_rows, e.g. num_rows 4 and rand 0.5 give 1 + round(1.5) = 3,
			// and the loop stops on the third row.
			int result = lower + (int) Math.round((upper - lower) * rand);
			Iterator<Row> editor = rows.iterator();
			Row host = null;
			for (int i = 0; i < result; i++)
				host = editor.next();

			return new Host(host);
		} catch (Exception ex) {
			// Any error is logged and yields null, the same as an empty list.
			logger.error("Something when wrong when assigning edges.", ex);
		}
		return null;

	}

	public static Rows getActiveHosts(Context context, Id sco) throws Exception {
		List<Row> rows = new ArrayList<Row>();
		Iterator<Row> i = CommServerDAL.getActiveHostsForSco(context, sco)
				.iterator();
		while (i.hasNext()) {
			Row row = i.next();
			Row actualRow = Row.emptyRow();
			String hostId = row.getString(AssetHost.HOST_ID);
			actualRow.set(AssetHost.HOST_ID, hostId);
			actualRow.set(AssetHost.STATUS, row
					.getString(ScoActiveHost.STATUS));
			actualRow.set(ScoActiveHost.DATE_CREATED, row
					.getString(ScoActiveHost.DATE_CREATED));
			actualRow.set(ScoActiveHost.DATE_MODIFIED, row
					.getString(ScoActiveHost.DATE_MODIFIED));

			// add fields not returned by sql
			try {
				// If Scheduler does not know the host, the fields set so far stay and the rest are
				// left out; the row is still returned.
				actualRow.set(Host.EXTERNAL_NAME, Scheduler.getHostInfo(hostId,
						Host.EXTERNAL_NAME));
				actualRow.set(Host.RTMP_SEQUENCE, Scheduler.getHostInfo(hostId,
						Host.RTMP_SEQUENCE));
				actualRow.set(Host.NAME, Scheduler.getHostInfo(hostId,
						Host.NAME));
				actualRow.set(Host.TICKET, Scheduler.getHostInfo(hostId,
						Host.TICKET));
			} catch (StatusException.NoAccess.NoServer nse) {
				// Fine. Just skip.
			}

			rows.add(actualRow);
		}
		return Rows.getRows(rows);
	}

	public static long getAssetHostExpiryByAccount(Context context) {
		long assetHostExpiry = ConfigProperty.assetHostExpiry;
		try {
			Row row = ACLDAL.getAclFieldValueById(context, context.getAccount(),
					FieldName.AF_MEETING_ASSET_HOST_EXPIRY);
			if (!row.isNull("value")) {
				assetHostExpiry = row.getLong("value");
			}
			// An account value is clamped to 0..300, e.g. 450 becomes 300 and -5 becomes 0. When
			// the lookup finds no row, the configured default is returned unclamped.
			if (assetHostExpiry < 0) {
				assetHostExpiry = 0;
			}
			if (assetHostExpiry > 300) {
				assetHostExpiry = 300;
			}
			if (logger.isDebugEnabled()) {
				logger
						.debug("Account level setting for meeting-asset-host-expiry found: "
								+ assetHostExpiry);
			}
		} catch (StatusException.NoData ex) {
			// use default assetHostExpiry value
		} catch (Exception ex) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("Exception caught in CommServerManager.getAssetHostExpiryByAccount(), exception="
								+ ex);
			}
		}
		return assetHostExpiry;
	}

	public static boolean checkExpiredAssetHosts(Context context, Id sco)
			throws Exception {
		// Seminar scos return false without changing anything.
		if (ScoLicenseTypeManager.isSeminar(context, sco))
			return false;

		long assetHostExpiry = getAssetHostExpiryByAccount(context);

		long activeVersion = ScoDAL.getMaxVersion(context, sco, null);
		Iterator<Row> i = CommServerDAL.getAssetHostsForSco(context, sco,
				activeVersion, assetHostExpiry).iterator();
		Id assetId = null; // old asset id
		// At most two hosts are marked: the first row active, the second backup.
		int count = 0;
		while (i.hasNext()) {
			Row host = i.next();
			ScoActiveHost assetHost = new ScoActiveHost(sco);
			assetHost.set(ScoActiveHost.HOST_ID, host.getId(AssetHost.HOST_ID));
			assetHost.set(ScoActiveHost.STATUS,
					(assetId == null) ? ScoActiveHost.STATUS_ACTIVE
							: ScoActiveHost.STATUS_BACKUP);
			context.update(assetHost);

			assetId = host.getId(ScoAsset.ASSET_ID);

			count++;
			if (count == 2) {
				break;
			}
		}

		// assetId comes from the last row handled, so with two rows the second row's asset is
		// reopened by clearing its end date.
		if (assetId != null) {
			Asset asset = new Asset(assetId);
			asset.setNull(Asset.DATE_END);
			context.update(asset);

			// ProcessJMS to notify the hosted service, so that "Meeting is
			// Started" Event is sent to SO.
			RoomAssetManager.sendStartMeetingCasEventForReopenedAsset(context,
					sco, assetId);

			return true;
		}

		return false;
	}

	private static class EdgeReg extends ActionHandler {
		public String getName() {
			return "edge-register";
		}

		public int getUpdate() {
			return 0;
		}

		public long getAccess() {
			return 0L;
		}
                
                public String getModuleId(){
                    return "PLATFORM_FRAMEWORK";
                }

		public void execute(Context context, ActionRequest request,
				ActionResponse response) throws Exception {
			// get parameters
			String name = request.getString(Host.NAME).toLowerCase();
			String expirationTime = request.getString("expiration-time");
			// The cluster id must be configured under the edge. prefix, otherwise the request
			// fails with Invalid.Format.
			String clusterId = "edge." + request.getString("cluster-id");
			String rtmpName = null;
			 Map<String, String> config = ConfigProperty.getPropertyMap();

			 if(!config.containsKey(clusterId)){
				 throw new StatusException.Invalid.Format("cluster-id", 0);
			 }

	           // Without a host.<name> entry, rtmpName stays null.
	           if(config.containsKey("host." + name) && config.get("host." + name) != null ){
              	 rtmpName = config.get("host." + name).toLowerCase();
			 }


			 // The password is checked only when FCS_EDGE_PASSWORD is configured with a non-null
			 // value.
			 if(config.containsKey("FCS_EDGE_PASSWORD")){
				 String edgeRegistryPassword = config.get("FCS_EDGE_PASSWORD");

				 if(edgeRegistryPassword != null && !edgeRegistryPassword.equals(request.getString("edge-password"))){
					 throw new StatusException.Invalid.Format("edge-password", 0);
				 }
			 }

			try {
				CommServerDAL.setEdgeServerStatus(context, clusterId, name,
						rtmpName, expirationTime, config, false);
			} catch (StatusException.NoData nde) {
				// something went wrong because it didn't exist in the DB. So
				// create it.
				// retry to synchronize the threads and try to register the
				// edge again. If it doesn't exist, then we create it.
				synchronized (m_syncEdgeReg) {
					// The first status update runs unlocked. Only when the edge row is missing do
					// calls serialize on m_syncEdgeReg, retry the update, and register only if the
					// row is still missing. This keeps concurrent calls in this process from
					// registering the same edge twice.
					try {
						CommServerDAL.setEdgeServerStatus(context, clusterId,
								name, rtmpName, expirationTime, config, true);
					} catch (StatusException.NoData nde2) {
						CommServerDAL.registerEdgeServer(context, clusterId,
								name, rtmpName, expirationTime, config);
					}
				}
			}

		}

	}

	static {
		new EdgeReg();
	}
}
