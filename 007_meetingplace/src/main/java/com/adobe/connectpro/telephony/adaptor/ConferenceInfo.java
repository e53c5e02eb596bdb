package com.adobe.connectpro.telephony.adaptor;

/**
 * What an adaptor reports about a conference when it starts or is reconnected.
 */
public class ConferenceInfo {

    /**
     * The id is final and set once, so it always names the conference this object was made for.
     */
    private final String conferenceId;

    public ConferenceInfo(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
