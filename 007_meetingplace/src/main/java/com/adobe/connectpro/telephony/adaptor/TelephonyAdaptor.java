package com.adobe.connectpro.telephony.adaptor;

import java.util.List;
import java.util.Map;

/**
 * A telephony adaptor: the telephony service loads one by class name, calls initAdaptor once, and
 * then drives conferences on a conferencing server through it. The adaptor reports back through
 * the {@link TelephonyCallback} it was given.
 */
public interface TelephonyAdaptor {

    /**
     * Called once, before any other method. Every event of every conference goes to the callback
     * given here. The instance id tells apart adaptors loaded side by side.
     */
    void initAdaptor(TelephonyCallback tsCallback, Map<String, String> telephonySettings, String adaptorInstanceId)
                    throws AdaptorException;

    void destroyAdaptor();

    String adaptorCallback(Map<String, String[]> callbackParameters);

    List<AdaptorField> getTelephonyFieldInfo() throws AdaptorException;

    Map<String, Map<String, String>> getLocalizationStrings() throws AdaptorException;

    List<DialInStep> getDialInSteps() throws AdaptorException;

    List<ConferenceNumber> validateTelephonyProfile(Map<String, String> telephonyProfileInfo) throws AdaptorException;

    /**
     * The id returned here is the conferenceId that every later call on this conference takes.
     */
    String initConferenceSession(Map<String, String> telephonyProfileInfo) throws AdaptorException;

    /**
     * Takes the user list last known before a restart, and returns the id of the conference taken
     * over.
     */
    String reconnectConference(Map<String, String> telephonyProfileInfo, List<TelephonyUserInfo> lastKnownUserList)
                    throws AdaptorException;

    /**
     * There is no throws clause, so this can be called on cleanup paths.
     */
    void destroyConferenceSession(String conferenceId);

    void startConference(String conferenceId) throws AdaptorException;

    void endConference(String conferenceId) throws AdaptorException;

    ConferenceInfo getConferenceInfo(String conferenceId) throws AdaptorException;

    List<TelephonyUserInfo> getUserList(String conferenceId) throws AdaptorException;

    /**
     * Returns the telephony user id that later calls use for the new caller.
     */
    String dialOut(String conferenceId, String phoneNumber, TelephonyUserInfo.UserType userType, String userName,
                    boolean isVideo) throws AdaptorException;

    void hangUp(String conferenceId, String telephonyUserId) throws AdaptorException;

    void muteAll(String conferenceId) throws AdaptorException;

    /**
     * The value is always a string, whatever the option. For MUTE it is "true" or "false".
     */
    void setUserOption(String conferenceId, String telephonyUserId, UserOption optionName, String optionValue)
                    throws AdaptorException;

    void setCustomUserOption(String conferenceId, String telephonyUserId, String optionName, String optionValue)
                    throws AdaptorException;

    void setConferenceOption(String conferenceId, ConferenceOption optionName, String optionValue)
                    throws AdaptorException;

    void setCustomConferenceOption(String conferenceId, String optionName, String optionValue) throws AdaptorException;

    void setAnnouncementOption(String conferenceId, AnnouncementOption optionName, String optionValue)
                    throws AdaptorException;

    /**
     * Asks for at most maxSubConferencesAllowed ids. The ids returned are the ones
     * moveUserToSubConference takes.
     */
    List<String> getSubConferenceIds(String conferenceId, int maxSubConferencesAllowed) throws AdaptorException;

    void moveUserToSubConference(String conferenceId, String telephonyUserId, String subConferenceId)
                    throws AdaptorException;

    void moveAllToMainConference(String conferenceId) throws AdaptorException;

    void startRecording(String conferenceId, String fileName) throws AdaptorException;

    void stopRecording(String conferenceId, StopRecordingCause cause) throws AdaptorException;

    String addPendingAudioDownload(String[] downloadURLs, String[] headers, String downloadPath) throws AdaptorException;

    void textToVoice(String channel, String phoneNumber, String message) throws AdaptorException;

    /**
     * These host notices declare no exception, so a failure inside them reaches no caller.
     */
    void onConnectRoomEmpty(String conferenceId);

    void onConnectUserLeft(String conferenceId, String telephonyUserId);
}
