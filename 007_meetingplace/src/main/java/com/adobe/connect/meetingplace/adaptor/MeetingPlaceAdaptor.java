/*
 * Connects a telephony adaptor interface to a MeetingPlace bridge by keeping one
 * MeetingPlaceConference per conference id and forwarding each per-conference call to it.
 * initAdaptor must run first. It builds the MeetingPlaceService and EventHandler that every
 * conference shares, and it registers this instance in a static map keyed by instance id, which
 * destroyAdaptor clears. Both initConferenceSession and reconnectConference go through
 * startConferenceSession. That method either creates the conference object or, for one that
 * already exists and is started, reports the start or reconnect back to the callback on a delayed
 * thread. Forwarding methods log any failure and rethrow it as an AdaptorException with the
 * unknown-error code.
 */
package com.adobe.connect.meetingplace.adaptor;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.AdaptorField;
import com.adobe.connectpro.telephony.adaptor.AnnouncementOption;
import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceNumber;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.DialInStep;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.StopRecordingCause;
import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor;
import com.adobe.connectpro.telephony.adaptor.TelephonyCallback;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.adobe.connectpro.telephony.adaptor.ValidateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MeetingPlaceAdaptor implements TelephonyAdaptor
{
    private MeetingPlaceService mpService;
    /**
     * Keyed by the MeetingPlace user id taken from the telephony profile. Entries are added only
     * in startConferenceSession and removed in destroyConferenceSession. A plain HashMap, so
     * callers share it without locking.
     */
    private Map<String, MeetingPlaceConference> initedConferences = new HashMap<String, MeetingPlaceConference>();
    private EventHandler eventHandler;
    private TelephonyCallback tsCallback;
    private String instanceId;
    private static final Logger logger = Logger.getLogger(MeetingPlaceAdaptor.class.getName());

    public MeetingPlaceAdaptor()
    {
        logger.debug("(+)" + "MeetingPlaceAdaptor" + "(+)");
        logger.debug("(-)" + "MeetingPlaceAdaptor" + "(-)");
    }

    public String adaptorCallback(Map<String, String[]> callbackParameters)
    {
        return null;
    }

    public String addPendingAudioDownload(String[] downloadURLs,
            String[] headers, String downloadPath) throws AdaptorException
    {
        return null;
    }

    public void destroyAdaptor()
    {
        // Undoes the registration made in initAdaptor, so this instance can no longer be found by
        // its instance id.
        Constants.INSTANCE_ID_TO_ADAPTOR_MAP.remove(instanceId);
    }

    public void destroyConferenceSession(String conferenceId)
    {
        try
        {
            // The order is: clear the inited flag, unsubscribe and destroy, then drop the map
            // entry. If unsubscribeAndDestroy throws, the remove is skipped and the entry stays.
            // An unknown id makes get return null, and the resulting exception is only logged, so
            // this method never throws.
            initedConferences.get(conferenceId).setInited(false);
            initedConferences.get(conferenceId).unsubscribeAndDestroy();
            initedConferences.remove(conferenceId);
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
        }
    }

    public String dialOut(String conferenceId, String phoneNumber,
            TelephonyUserInfo.UserType userType, String userName, boolean isVideo)
            throws AdaptorException
    {
        logger.debug("(+)" + "dialOut" + "(+)");
        String telephonyUserId = null;
        try
        {
            // An id that was never initialised makes get return null. The NullPointerException is
            // caught below and surfaces as an AdaptorException, as in the other forwarding
            // methods.
            telephonyUserId = initedConferences.get(conferenceId).dialOut(
                    phoneNumber, userType, userName, isVideo);
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        finally
        {
            // Placed in finally, so the exit line is logged even when the call fails. Most other
            // methods log exit only on success.
            logger.debug("(-)" + "dialOut" + "(-)");
        }
        return telephonyUserId;
    }

    public void endConference(String conferenceId) throws AdaptorException
    {
        logger.debug("(+)" + "endConference" + "(+)");
        try
        {
            initedConferences.get(conferenceId).endConference();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        logger.debug("(-)" + "endConference" + "(-)");
    }

    /**
     * Always null. startConferenceSession builds its own ConferenceInfo carrying only the
     * conference id.
     */
    public ConferenceInfo getConferenceInfo(String conferenceId)
            throws AdaptorException
    {
        return null;
    }

    public List<DialInStep> getDialInSteps() throws AdaptorException
    {
        return null;
    }

    public Map<String, Map<String, String>> getLocalizationStrings()
            throws AdaptorException
    {
        // Localization strings not implemented in this adaptor
        return null;
    }

    public List<String> getSubConferenceIds(String conferenceId,
            int maxSubConferencesAllowed) throws AdaptorException
    {
        List<String> subConferenceIds = new ArrayList<String>();
        // Create as many sub-rooms as allowed
        for (int i = 0; i <= maxSubConferencesAllowed; i++)
        {
            if (i != Constants.MAIN_ROOM_SUBCONFERENCE_ID)
            {
                subConferenceIds.add(Integer.toString(i));
            }
        }
        return subConferenceIds;
    }

    public List<AdaptorField> getTelephonyFieldInfo() throws AdaptorException
    {
        // Hands out the shared constant list itself, so every caller receives the same instance.
        return Constants.FIELD_LIST;
    }

    public List<TelephonyUserInfo> getUserList(String conferenceId)
            throws AdaptorException
    {
        List<TelephonyUserInfo> userList = null;
        try
        {
            userList = initedConferences.get(conferenceId).getUserList();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        return userList;
    }

    public void hangUp(String conferenceId, String telephonyUserId)
            throws AdaptorException
    {
        try
        {
            initedConferences.get(conferenceId).hangup(telephonyUserId);
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
    }

    public void initAdaptor(TelephonyCallback tsCallback,
            Map<String, String> telephonySettings, String adaptorInstanceId)
            throws AdaptorException
    {
        try
        {
            this.instanceId = adaptorInstanceId;
            // A missing setting key yields null, which is passed on to MeetingPlaceService. Any
            // exception from its constructor is handled by the catch below.
            String mpServerHostname = telephonySettings
                    .get("BRIDGE_URL");
            String admin = telephonySettings.get("ADMIN");
            String password = telephonySettings
                    .get("PASSWORD");
            this.tsCallback = tsCallback;
            // tsCallback is dereferenced here, so a null callback ends in the catch and the
            // adaptor is left unregistered.
            this.mpService = new MeetingPlaceService(mpServerHostname, admin,
                    password, adaptorInstanceId, tsCallback
                            .getCallBackServerHostName());
            this.eventHandler = new EventHandler(this.mpService);
            // Registration comes last, so the instance is only findable once the service and event
            // handler exist.
            Constants.INSTANCE_ID_TO_ADAPTOR_MAP.put(adaptorInstanceId, this);
        }
        catch (Exception e)
        {
            // This removes whatever is mapped under adaptorInstanceId, since the put above is the
            // final step of the try.
            Constants.INSTANCE_ID_TO_ADAPTOR_MAP.remove(adaptorInstanceId);
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
    }

    public String initConferenceSession(Map<String, String> telephonyProfileInfo)
            throws AdaptorException
    {
        // The "init" mode decides which callback fires if the conference is already running.
        return startConferenceSession(telephonyProfileInfo, "init");
    }

    private String startConferenceSession(
            Map<String, String> telephonyProfileInfo, final String mode)
            throws AdaptorException
    {
        logger.debug("(+)" + "startConferenceSession" + "(+)");
        logger.debug("Mode:" + mode);
        // The MeetingPlace user id doubles as the conference id. Two meeting rooms using the same
        // user id therefore share one conference object, which is the takeover case logged below.
        final String conferenceId = telephonyProfileInfo
                .get("x-tel-meetingplace-user-id");
        // This value is written into the profile map by validateTelephonyProfile, so it is null
        // unless that ran on the same map.
        String profileId = telephonyProfileInfo
                .get("x-tel-meetingplace-profile");
        final MeetingPlaceConference conference = initedConferences
                .get(conferenceId);
        // An existing entry is reused, not rebuilt. mode then only chooses the log line and the
        // callback. If the conference is not started, nothing is reported.
        if (conference != null)
        {
            if ("init".equals(mode))
            {
                logger
                        .info("Conference already init'ed. Possibly being taken over by another meeting room");
            }
            else if ("reconnect".equals(mode))
            {
                logger
                        .info("Conference already init'ed. This is a reconnect scenario.");
            }
            if (conference.isStarted())
            {
                // Notify the callback that the conference is started.
                // Done in a new thread after a delay so that it runs
                // once initConf has returned
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            // A fixed 1000 ms delay. An interrupt cuts the wait short but is only
                            // logged, and the callback still fires.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                            logger.warn(ex.getMessage(), ex);
                        }
                        if ("init".equals(mode))
                        {
                            // The user list is read when the thread fires, after the delay, so it
                            // reflects that moment rather than the time of the call.
                            tsCallback.conferenceStarted(conferenceId,
                                    new ConferenceInfo(conferenceId),
                                    conference.getUserList());
                        }
                        else if ("reconnect".equals(mode))
                        {
                            tsCallback.conferenceReconnected(conferenceId,
                                    new ConferenceInfo(conferenceId),
                                    conference.getUserList());
                        }
                    }
                }.start();
            }
        }
        else
        {
            try
            {
                // mode is passed into the new conference, whose constructor may contact the
                // bridge. The put happens only if construction succeeds.
                this.initedConferences.put(conferenceId,
                        new MeetingPlaceConference(mpService, tsCallback,
                                this.eventHandler, conferenceId, profileId,
                                mode));
            }
            catch (Exception e)
            {
                // Construction failed before put, so this remove only clears an entry if some
                // other path added one meanwhile.
                this.initedConferences.remove(conferenceId);
                logger.warn(e.getMessage(), e);
                throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR,
                        e);
            }
        }
        logger.debug("(-)" + "startConferenceSession" + "(-)");
        // Returns the same id whether the conference was created or reused. Callers use it as the
        // key for all later calls.
        return conferenceId;
    }

    public void moveAllToMainConference(String conferenceId)
            throws AdaptorException
    {
        logger.debug("(+)" + "moveAllToMainConference" + "(+)");
        try
        {
            initedConferences.get(conferenceId).moveAllToMainConference();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        logger.debug("(-)" + "moveAllToMainConference" + "(-)");
    }

    public void moveUserToSubConference(String conferenceId,
            String telephonyUserId, String subConferenceId)
            throws AdaptorException
    {
        logger.debug("(+)" + "moveUserToSubConference" + "(+)");
        try
        {
            // A null subconference, or one equal to the parent id, means the main room. It is
            // translated to the main-room id string that getSubConferenceIds leaves out.
            if (subConferenceId == null || subConferenceId.equals(conferenceId))
            {
                logger.debug("Moving to main meeting");
                subConferenceId = Integer.toString(Constants.MAIN_ROOM_SUBCONFERENCE_ID);
            }
            initedConferences.get(conferenceId).moveUserToSubConference(
                    telephonyUserId, subConferenceId);
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        logger.debug("(-)" + "moveUserToSubConference" + "(-)");
    }

    public void muteAll(String conferenceId) throws AdaptorException
    {
        // Not supported for this adaptor
    }

    public void onConnectRoomEmpty(String conferenceId)
    {
    }

    public void onConnectUserLeft(String conferenceId, String telephonyUserId)
    {
    }

    public String reconnectConference(
            Map<String, String> telephonyProfileInfo,
            List<TelephonyUserInfo> lastKnownUserList) throws AdaptorException
    {
        // lastKnownUserList is ignored. A reconnect relies on the existing conference object or
        // creates a new one in "reconnect" mode.
        return startConferenceSession(telephonyProfileInfo, "reconnect");
    }

    public void setAnnouncementOption(String conferenceId,
            AnnouncementOption optionName, String optionValue)
            throws AdaptorException
    {
        // Not supported for this adaptor
    }

    public void setConferenceOption(String conferenceId,
            ConferenceOption optionName, String optionValue)
            throws AdaptorException
    {
        // Not supported for this adaptor
    }

    public void setCustomConferenceOption(String conferenceId,
            String optionName, String optionValue) throws AdaptorException
    {
        // Not supported for this adaptor
    }

    public void setCustomUserOption(String conferenceId,
            String telephonyUserId, String optionName, String optionValue)
            throws AdaptorException
    {
        // Not supported for this adaptor
    }

    public void setUserOption(String conferenceId, String telephonyUserId,
            UserOption optionName, String optionValue) throws AdaptorException
    {
        logger.debug("(+)" + "setUserOption" + "(+)");
        try
        {
            // Passed through unchanged. Which options and values are accepted is decided by
            // MeetingPlaceConference, and its failures come back as AdaptorException.
            initedConferences.get(conferenceId).setUserOption(telephonyUserId,
                    optionName, optionValue);
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        logger.debug("(-)" + "setUserOption" + "(-)");
    }

    public void startConference(String conferenceId) throws AdaptorException
    {
        logger.debug("(+)" + "startConference" + "(+)");
        try
        {
            initedConferences.get(conferenceId).startConference();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
        logger.debug("(-)" + "startConference" + "(-)");
    }

    public void startRecording(String conferenceId, String fileName)
            throws AdaptorException
    {
        try
        {
            // The requested fileName is not passed on. Recording is started on the conference as a
            // whole.
            initedConferences.get(conferenceId).startRecording();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
    }

    public void stopRecording(String conferenceId, StopRecordingCause cause)
            throws AdaptorException
    {
        try
        {
            // The stop cause is ignored. Every stop is forwarded the same way.
            initedConferences.get(conferenceId).stopRecording();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            throw new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, e);
        }
    }

    public void textToVoice(String channel, String phoneNumber, String message)
            throws AdaptorException
    {
        // Not supported for this adaptor
    }

    public List<ConferenceNumber> validateTelephonyProfile(
            Map<String, String> telephonyProfileInfo) throws AdaptorException
    {
        logger.debug("(+)" + "validateTelephonyProfile" + "(+)");
        try
        {
            String userId = telephonyProfileInfo
                    .get("x-tel-meetingplace-user-id");
            String password = telephonyProfileInfo
                    .get("x-tel-meetingplace-password");
            // mpService is set only by initAdaptor. Before that, this line throws, and the failure
            // is reported below as invalid credentials.
            String profileId = mpService.validateCredentials(userId, password);
            // Writes into the caller's map, so the profile id travels with the profile into
            // initConferenceSession or reconnectConference.
            telephonyProfileInfo.put("x-tel-meetingplace-profile", profileId);
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            // Any failure, including a bridge or connection error, is reported as both credential
            // fields being invalid, never as a general error.
            List<String> invalidFields = new ArrayList<String>();
            invalidFields.add("x-tel-meetingplace-user-id");
            invalidFields.add("x-tel-meetingplace-password");
            // Invalid username/password.
            ValidateException validateException = new ValidateException(
                    FailureCode.TELEPHONY_INVALID_FIELDS);
            validateException.setInvalidFields(invalidFields);
            throw validateException;
        }
        logger.debug("(-)" + "validateTelephonyProfile" + "(-)");
        // Returns null even on success, so no conference numbers are offered from validation.
        return null;
    }

    /**
     * Null until initAdaptor has run. The same handler is shared by every conference created by
     * this adaptor.
     */
    public EventHandler getEventHandler()
    {
        return eventHandler;
    }
}
