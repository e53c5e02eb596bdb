/*
 * Connects a MeetingPlace audio conference to the Connect telephony callback. The constructor
 * finds or creates the bridge meeting, subscribes for its events and registers with the event
 * handler, and loads the participants if the meeting already exists. Control calls (mute, volume,
 * hangup, recording, sub-conference moves, dial-out) go to mpService keyed by uniqueMtgId. The
 * handle* methods react to bridge events by updating three maps keyed by MeetingPlace participant
 * id and then notifying tsCallback. The started and inited flags link the two sides:
 * startConference waits on started, and handleSubscriptionEnd relaunches only while inited is
 * true.
 */
package com.adobe.connect.meetingplace.adaptor;

import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfParticipantState;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingStatusEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantState;
import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.TelephonyCallback;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MeetingPlaceConference {

	private static final Logger logger = Logger.getLogger(MeetingPlaceConference.class.getName());

	private final MeetingPlaceService mpService;
	/**
	 * Set from subscribeForCallback and also the key under which this object is registered with
	 * eventHandler; cleared when subscribing fails or the subscription ends.
	 */
	private String subscriptionId;
	/**
	 * Bridge meeting id passed to every mpService call; null after a failed subscribe or a
	 * subscription end until launch runs again.
	 */
	private Integer uniqueMtgId;
	private final String conferenceId, profileId;
	/**
	 * started means Connect has been, or is about to be, told the conference is running; inited
	 * becomes true only after subscribeAndInit succeeds.
	 */
	private boolean started = false, inited = false;
	/**
	 * Stays 0 when the meeting already existed, so the elapsed time in startConference is the
	 * whole epoch time and its gap wait does not run.
	 */
	private long initTime = 0;
	
	/**
	 * Voice device per participant, matched by handleTalkerState against the bridge's list of
	 * talking devices.
	 */
	private final Map<Integer, BigInteger> partIdToDevIdMap = new HashMap<Integer, BigInteger>();
	private final Map<Integer, TelephonyUserInfo> userMap = new HashMap<Integer, TelephonyUserInfo>(); // Map of partId to TelephonyUserInfo
	/**
	 * Entries are consumed by handleUserAbility, the event taken as confirming the change.
	 */
	private final Map<Integer, String> volumeChangeMap = new HashMap<Integer, String>(); // Map of partId to requested volume level not yet confirmed by an event

	private final TelephonyCallback tsCallback;
	private final EventHandler eventHandler;
	
	/**
	 * launch runs inside the constructor, so a constructed object is already subscribed; any
	 * failure propagates and no object is returned.
	 */
	public MeetingPlaceConference(MeetingPlaceService mpService, TelephonyCallback tsCallback, EventHandler eventHandler, String conferenceId, String profileId, final String mode) throws Exception {
		
		logger.info("(+)MeetingPlaceConference(+)");
		
		this.mpService = mpService;
		this.conferenceId = conferenceId;
		this.profileId = profileId;
		this.tsCallback = tsCallback;
		this.eventHandler = eventHandler;
		
		launch(mode);
		
		logger.info("(-)MeetingPlaceConference(-)");
	}
	
	/**
	 * A null from findMeeting means no meeting exists on the bridge: subscribeAndInit creates one,
	 * no participants are loaded and started is left unchanged. For an existing meeting,
	 * participants are loaded and, if it is in session, Connect is notified after a delay. A
	 * failure after subscribing unsubscribes and clears the maps before rethrowing.
	 */
	private void launch(final String mode) throws Exception {
		MeetingInfo mpMeetingInfo = mpService.findMeeting(profileId);
		
		subscribeAndInit(mpMeetingInfo);		

		if (mpMeetingInfo != null) {
			try {
				//Audio conference already active on bridge, determine initial participants
				determineInitialParticipants(mpMeetingInfo);

				// Create a conference for Connect UI if meeting is already in session.
				final MeetingStatusEnum meetingStatus = mpMeetingInfo.getMtgStatus().getValue();
				logger.debug("Audio conference already active on bridge for: " + conferenceId + " in state:" + meetingStatus);
				if (MeetingStatusEnum.IN_SESSION.equals(meetingStatus)) {
					//run this in a separate thread as this will block resume of subscription 
					new Thread() {

						@Override
						public void run() {
							//making call asynchronous so as to initialize subscription even if some participant has
							//grace period and has not joined the call yet
							//like in case of moderator refresh
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ex) {
								logger.warn(ex.getMessage(), ex);
							}
							// Mode "init" reports a fresh start; any other mode reports a
							// reconnect, both with a snapshot of the users at that moment.
							if ("init".equals(mode)) {
								tsCallback.conferenceStarted(conferenceId, new ConferenceInfo(conferenceId), new ArrayList<TelephonyUserInfo>(userMap.values()));
							} else {
								tsCallback.conferenceReconnected(conferenceId, new ConferenceInfo(conferenceId), new ArrayList<TelephonyUserInfo>(userMap.values()));						
							}
						}
					}.start();
					// Set before the delayed callback fires, so a startConference call made
					// meanwhile sees started and waits.
					started = true;
				} else {
					started = false;
				}
			} catch (Exception ex) {
				unsubscribeAndDestroy();
				throw ex;
			}
		}
	}

	/**
	 * Copies each bridge participant into userMap and partIdToDevIdMap. The device id is converted
	 * to BigInteger through its string form, the phone number comes from the ANI, and mute is
	 * copied only when the bridge reports it.
	 */
	private void determineInitialParticipants(MeetingInfo mpMeetingInfo) {

		logger.info("(+)determineInitialParticipants(+)");

		Integer mpPartId;
		BigInteger devId;
		String phoneNumber;
		Boolean muteState;

		ArrayOfParticipantState particpants = mpMeetingInfo.getParticipants().getValue();
		for (ParticipantState participant : particpants.getParticipantState()) {
			mpPartId = participant.getParticipantId();
			devId = new BigInteger(participant.getVoiceDevice().toString());
			phoneNumber = participant.getAni().getValue();
			muteState = participant.isMuted();
			logger.debug("Participant already present in audio conference:"+mpPartId);
			TelephonyUserInfo user = new TelephonyUserInfo(phoneNumber);
			user.setPhoneNumber(phoneNumber);
			if(muteState!=null) {
				user.setOption(UserOption.MUTE, muteState.toString());				
			}
			user.setOption(UserOption.MIC_LEVEL, "normal"); // 0 represents normal volume level for moderator adjustment and hence default (no volume adjustment)
			userMap.put(mpPartId, user);
			partIdToDevIdMap.put(mpPartId, devId);
		}
		
		logger.info("(-)determineInitialParticipants(-)");
	}

	/*
	 * Below function contain logic to sync with external activities with the MeetingPlace.
	 * In particular, ensure that unmute after entry works as expected.
	 */
	public void startConference() throws Exception {
		
		// To prevent starting a started audio-conference without being poorly synced
		// with external events (such as a mpConference.launch) with another thread,
		// wait for the thread to complete
		int attempts = 0;
		// Waits at most 20 one-second rounds. After that it goes on; if started is still true, the
		// start block below is skipped.
		while (started && attempts < 20) {
			attempts ++;
			logger.warn("The conference-" + conferenceId + " is already started. Waiting for a second for it to end and then retrying. Attempt->" + attempts);
			Thread.sleep(1000);
		}
		
		// Relaunches when a previous subscribe failed or inited was cleared through setInited.
		if(!inited) {
			launch("init");
		}
		
		if (!started) {
			// To unmute participant after entry, one has to ensure that at least 10 seconds have passed since the meeting went in-session
			// Due to latency issues, unmuting after 10 seconds might be a problem. Therefore wait for at least 11 seconds from the init time
			// of the meeting before starting the meeting
			long elapsedTime = System.currentTimeMillis() - initTime;

			while (elapsedTime < Constants.INIT_TO_START_GAP) {
				logger.info("Elapsed " + elapsedTime + " ms time gap between init and start to expire");
				Thread.sleep((Constants.INIT_TO_START_GAP - elapsedTime));
				elapsedTime = System.currentTimeMillis() - initTime;
			}
		
			mpService.startMeeting(uniqueMtgId);
		
			// started turns true only after conferenceStarted returns on this thread, not when
			// startConference returns.
			new Thread() {
				@Override
				public void run() {
					tsCallback.conferenceStarted(conferenceId,
							new ConferenceInfo(conferenceId),
							new ArrayList<TelephonyUserInfo>(userMap.values()));				
					started = true;
				}
			}.start();
		}
	}
	
	/**
	 * Ids not found in userMap are ignored. For MUTE, only "true" (any case) mutes and every other
	 * value unmutes. Options other than MUTE and MIC_LEVEL do nothing.
	 */
	public void setUserOption(String telephonyUserId, UserOption optionName, String optionValue) throws Exception {
		
		Integer mpPartId = connectPartIdTompPartId(telephonyUserId);

		if (mpPartId != null) {
			if (UserOption.MUTE.equals(optionName)) {
				if("true".equalsIgnoreCase(optionValue)) {
					mpService.muteParticipant(uniqueMtgId, mpPartId);
				} else {
					mpService.unmuteParticipant(uniqueMtgId, mpPartId);
				}
			} else if (UserOption.MIC_LEVEL.equals(optionName)) {
				TelephonyUserInfo user = userMap.get(mpPartId);				

				// Computed by the telephony adaptor, sends the real delta to be applied to the current volume to bring it to the
				// level passed as the user option value. To bring it to normal volume, send 0
				int volumeAdjustment = volumeLevelToNumber(optionValue) - volumeLevelToNumber(user.getOption(UserOption.MIC_LEVEL));

				mpService.adjustVolume(uniqueMtgId, mpPartId, volumeAdjustment);

				// The user's own MIC_LEVEL stays unchanged until handleUserAbility confirms it, so
				// a second request before then is computed from the old level.
				volumeChangeMap.put(mpPartId, optionValue);
			}
		}
	}

	/**
	 * Maps high, normal and low to +N, 0 and -N; any other string, null included, returns 0 like
	 * "normal".
	 */
	private int volumeLevelToNumber(String level) {
		logger.info("(+)volumeLevelToNumber(+)");

		if ("high".equals(level)) {
			return Constants.VOLUME_ADJUSTMENT_NUMBER;
		} else if ("normal".equals(level)) {
			return 0;
		} else if ("low".equals(level)) {
			return -1 * Constants.VOLUME_ADJUSTMENT_NUMBER;
		}

		logger.info("(-)volumeLevelToNumber(-)");
		return 0;
	}

	/**
	 * A null meetingInfo means the meeting must be created, and initTime records when. A new
	 * subscription replaces any held id, with only a warning. On failure the ids and inited are
	 * reset so the next startConference relaunches, and the exception is rethrown.
	 */
	private void subscribeAndInit(MeetingInfo meetingInfo) throws Exception {

		logger.info("(+)subscribeAndInit(+)");

		try {
			//Initialize meeting
			if(meetingInfo == null) {
				meetingInfo = mpService.initMeeting(conferenceId);
				initTime = System.currentTimeMillis();
			}
			uniqueMtgId = meetingInfo.getUMtgId();
			logger.debug("Unique meetingId set to:" + uniqueMtgId);


			//Start callback to received events from MeetingPlace service.
			if (subscriptionId != null && !"".equals(subscriptionId)) {
				logger.warn("Trying to subscribe though there is already a subscription:" +subscriptionId);
			}
			subscriptionId = mpService.subscribeForCallback(uniqueMtgId);
			eventHandler.register(subscriptionId, this);
		} catch (Exception ex) {
			inited = false;
			uniqueMtgId = null;
			eventHandler.deregister(subscriptionId);
			subscriptionId = null;
			throw ex;
		}

		inited = true;
		logger.info("(-)subscribeAndInit(-)");
	}

	/**
	 * Unsubscribes only when an id is held, but always clears the three maps; subscriptionId,
	 * uniqueMtgId and both flags are left as they are.
	 */
	public void unsubscribeAndDestroy() throws Exception {

		logger.debug("(+)unsubscribeAnddestroy(+)");

		if (subscriptionId != null && !"".equals(subscriptionId)) {
			mpService.unsubscribeFromCallback(subscriptionId);
		} else {
			logger.warn("Try to subscribe though there is no subscription");
		}

		destroy();
		logger.debug("(-)unsubscribeAnddestroy(-)");
	}

	private void destroy() {
		partIdToDevIdMap.clear();
		userMap.clear();
		volumeChangeMap.clear();
	}

	/**
	 * Only asks the bridge to stop; Connect is notified and state is cleared when
	 * handleConferenceEnd runs for the end event.
	 */
	public void endConference() throws Exception {
		mpService.stopMeeting(uniqueMtgId);
	}

	/**
	 * Unknown Connect ids are ignored.
	 */
	public void hangup(String partId) throws Exception {

		logger.debug("(+)hangup(+)");

		Integer mpPartId = connectPartIdTompPartId(partId);

		if (mpPartId != null) {
			mpService.hangUp(uniqueMtgId, mpPartId);
		}

		logger.debug("(-)hangup(-)");
	}

	public void startRecording() throws Exception {
		logger.debug("(+)startRecording(+)");
		mpService.startRecording(uniqueMtgId);
		logger.debug("(-)startRecording(-)");
	}

	public void stopRecording() throws Exception {
		logger.debug("(+)stopRecording(+)");
		mpService.stopRecording(uniqueMtgId);
		logger.debug("(-)stopRecording(-)");
	}

	/**
	 * The move always starts from the main-room sub-conference; a non-numeric subConferenceId
	 * throws NumberFormatException to the caller.
	 */
	public void moveUserToSubConference(String partId, String subConferenceId) throws Exception {
		logger.debug("(+)moveUserToSubConference(+)");

		Integer mpPartId = connectPartIdTompPartId(partId);
		if(mpPartId != null) {
			mpService.moveUserToSubConference(uniqueMtgId, mpPartId, Constants.MAIN_ROOM_SUBCONFERENCE_ID, Integer.parseInt(subConferenceId));
		}

		logger.debug("(-)moveUserToSubConference(-)");
	}

	/**
	 * Moves back every user with a non-empty sub-conference id, skipping non-numeric ones with a
	 * warning. The stored ids are not reset here; they change only through
	 * handleSubConferenceEvent.
	 */
	public void moveAllToMainConference() throws Exception {
		logger.debug("(+)moveAllToMainConference(+)");

		for(TelephonyUserInfo user : userMap.values()) {
			if (user.getSubconferenceId() != null && !"".equals(user.getSubconferenceId())) {
				String partId = user.getTelephonyUserId();
				Integer mpPartId = connectPartIdTompPartId(partId);

				Integer subConfId = null;
				try {
					subConfId = Integer.parseInt(user.getSubconferenceId());
				} catch (NumberFormatException e) {
					logger.warn("Non-numeric sub-conference:" + user.getSubconferenceId());
					continue;
				}

				if(mpPartId != null) {
					mpService.moveUserToSubConference(uniqueMtgId, mpPartId, subConfId, Constants.MAIN_ROOM_SUBCONFERENCE_ID);
				}
			}
		}

		logger.debug("(-)moveAllToMainConference(-)");
	}

	/**
	 * Only the number is sent to the bridge; userType, userName and isVideo are not used, and the
	 * dialled number is returned.
	 */
	public String dialOut(final String phoneNumber, final TelephonyUserInfo.UserType userType, final String userName, boolean isVideo) throws Exception {
		logger.debug("(+)dialOut(+)");

		mpService.dialOut(uniqueMtgId, phoneNumber);

		logger.debug("(-)dialOut(-)");

		return phoneNumber;
	}

	public void handleConferenceStart() throws Exception {

		logger.debug("(+)handleConferenceStart(+)");

		// Guarded by started so a start already reported through launch or handleConferenceStart
		// is not sent again.
		if (!started) {
			tsCallback.conferenceStarted(conferenceId, new ConferenceInfo(conferenceId), new ArrayList<TelephonyUserInfo>(userMap.values()));
			started = true;
		}

		logger.debug("(-)handleConferenceStart(-)");
	}

	/**
	 * uniqueMtgId is still set here because unsubscribeAndDestroy does not clear it, so the caller
	 * receives the ended meeting's id.
	 */
	public Integer handleConferenceEnd() throws Exception {

		logger.debug("(+)handleConferenceEnd(+)");

		tsCallback.conferenceEnded(conferenceId);
		started = false;
		unsubscribeAndDestroy();

		logger.debug("(-)handleConferenceEnd(-)");

		return uniqueMtgId;
	}

	/**
	 * Drops the registration and ids. While inited is true it relaunches in "init" mode, which
	 * finds or recreates the meeting and subscribes again.
	 */
	public void handleSubscriptionEnd() throws Exception {
		logger.debug("(+)handleSubscriptionEnd(+)");

		eventHandler.deregister(subscriptionId);
		uniqueMtgId = null;
		subscriptionId = null;

		// If subscription ended as a result of unsubscribe call, this. inited will be false
		if(inited) {
			launch("init");
		}

		logger.debug("(-)handleSubscriptionEnd(-)");
	}

	public void handleRecordingStart() throws Exception {
		logger.debug("(+)handleRecordingStart(+)");

		// Passes null for both arguments after the conference id.
		tsCallback.audioRecordingStarted(conferenceId, null, null); //TODO: Some stub may be required

		logger.debug("(-)handleRecordingStart(-)");
	}

	public void handleRecordingEnd() throws Exception {
		logger.debug("(+)handleRecordingEnd(+)");

		tsCallback.audioRecordingStopped(conferenceId);

		logger.debug("(-)handleRecordingEnd(-)");
	}

	/**
	 * A null partId is ignored. A repeated id replaces the earlier user and device entry, and the
	 * user always starts at "normal" mic level.
	 */
	public void handleAddParticipant(Integer partId, BigInteger deviceId, String phoneNumber) throws Exception {
		logger.debug("(+)handleAddParticipant(+)");

		if(partId != null) {
			TelephonyUserInfo user = new TelephonyUserInfo(phoneNumber);
			user.setPhoneNumber(phoneNumber);
			user.setOption(UserOption.MIC_LEVEL, "normal"); // 0 represents normal volume level for moderator adjustment and hence default (no volume adjustment)

			partIdToDevIdMap.put(partId, deviceId);
			userMap.put(partId, user);
			tsCallback.userOnline(conferenceId, user);
		}

		logger.debug("(-)handleAddParticipant(-)");
	}

	public void handleRemoveParticipant(Integer partId, BigInteger deviceId) throws Exception {
		logger.debug("(+)handleRemoveParticipant(+)");

		if(partId != null) {
			// The Connect-side id is read before the entry is removed, because userOffline needs
			// it.
			String connectPartId = userMap.get(partId).getTelephonyUserId();

			tsCallback.userOffline(conferenceId, connectPartId);

			partIdToDevIdMap.remove(partId);
			userMap.remove(partId);
			volumeChangeMap.remove(partId);
		}

		logger.debug("(-)handleRemoveParticipant(-)");
	}

	/**
	 * Besides setting mute, applies and clears any pending volume level, then sends an update for
	 * this one user.
	 */
	public void handleUserAbility(Integer partId, boolean mute) throws Exception {
		logger.debug("(+)handleUserAbility(+)");

		if (partId != null) {
			TelephonyUserInfo user = userMap.get(partId);

			user.setOption(UserOption.MUTE, Boolean.toString(mute));

			if (volumeChangeMap.containsKey(partId)) {
				user.setOption(UserOption.MIC_LEVEL, volumeChangeMap.get(partId));
				volumeChangeMap.remove(partId);
			}

			List<TelephonyUserInfo> userList = new ArrayList<TelephonyUserInfo>();
			userList.add(user);

			tsCallback.userInfoUpdated(conferenceId, userList);
		}

		logger.debug("(-)handleUserAbility(-)");
	}

	/**
	 * Each known user is marked speaking exactly when its device is in the list, so an empty list
	 * marks everyone silent; a null list changes nothing.
	 */
	public void handleTalkerState(List<BigInteger> deviceIds) throws Exception{
		logger.debug("(+)handleTalkerState(+)");

		if(deviceIds != null) {
			for(Integer partId : userMap.keySet()) {
				BigInteger deviceId = partIdToDevIdMap.get(partId);
				userMap.get(partId).setSpeaking(deviceIds.contains(deviceId));
			}
			tsCallback.userInfoUpdated(conferenceId, new ArrayList<TelephonyUserInfo>(userMap.values()));
		}

		logger.debug("(-)handleTalkerState(-)");
	}

	public void handleSubConferenceEvent(Integer partId, Integer subConferenceId) {
		logger.debug("(+)handleSubConferenceEvent(+)");

		logger.debug("Event received for moving participant: "+partId+" to sub-conference:"+subConferenceId);
		if (partId != null) {	
			TelephonyUserInfo user = userMap.get(partId);	
			// Stored as a string, which moveAllToMainConference parses back to an integer.
			user.setSubconferenceId(subConferenceId.toString());

			List<TelephonyUserInfo> userList = new ArrayList<TelephonyUserInfo>();
			userList.add(user);

			tsCallback.userInfoUpdated(conferenceId, userList);
		}

		logger.debug("(-)handleSubConferenceEvent(-)");
	}

	/**
	 * Linear scan of userMap returning the first matching key, or null when nothing matches;
	 * callers treat null as a no-op.
	 */
	private Integer connectPartIdTompPartId(String connectPartId) {
		for(Map.Entry<Integer, TelephonyUserInfo> entry : userMap.entrySet()) {
			if(entry.getValue().getTelephonyUserId().equals(connectPartId)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	/**
	 * Returns a snapshot, so later changes to userMap are not reflected in it.
	 */
	public List<TelephonyUserInfo> getUserList() {
		return new ArrayList<TelephonyUserInfo>(userMap.values());
	}
}
