package com.adobe.connectpro.telephony.adaptor;

import java.util.List;

/**
 * What the telephony service hands an adaptor in initAdaptor: the adaptor tells it here what
 * happens on the conferences it runs.
 */
public interface TelephonyCallback {

    /**
     * The host name under which the telephony service takes the conferencing server's callbacks.
     */
    String getCallBackServerHostName();

    /**
     * Started and reconnected events carry the full user list. userInfoUpdated carries the list
     * after a change, while userOnline and userOffline each carry one user.
     */
    void conferenceStarted(String conferenceId, ConferenceInfo conferenceInfo, List<TelephonyUserInfo> userList);

    void conferenceReconnected(String conferenceId, ConferenceInfo conferenceInfo, List<TelephonyUserInfo> userList);

    void conferenceEnded(String conferenceId);

    void audioRecordingStarted(String conferenceId, String recordingId, String fileName);

    void audioRecordingStopped(String conferenceId);

    void userOnline(String conferenceId, TelephonyUserInfo user);

    void userOffline(String conferenceId, String telephonyUserId);

    void userInfoUpdated(String conferenceId, List<TelephonyUserInfo> userList);
}
