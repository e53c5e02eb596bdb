package com.adobe.connectpro.telephony.adaptor;

import java.util.EnumMap;
import java.util.Map;

/**
 * One participant of a telephony conference as an adaptor reports it to the telephony service.
 * The telephony user id is the id both sides use for the participant.
 */
public class TelephonyUserInfo {

    /**
     * The kind of user a dial-out is made for.
     */
    public enum UserType {
    }

    private final String telephonyUserId;
    private String phoneNumber;
    private String subconferenceId;
    private boolean speaking;
    /**
     * The EnumMap keys options by UserOption constant. An option never set has no entry.
     */
    private final Map<UserOption, String> options = new EnumMap<UserOption, String>(UserOption.class);

    /**
     * Only the id is fixed, and everything else can be filled in later.
     */
    public TelephonyUserInfo(String telephonyUserId) {
        this.telephonyUserId = telephonyUserId;
    }

    public String getTelephonyUserId() {
        return telephonyUserId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSubconferenceId() {
        return subconferenceId;
    }

    public void setSubconferenceId(String subconferenceId) {
        this.subconferenceId = subconferenceId;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    /**
     * Returns the option's value, or null when it was never set.
     */
    public String getOption(UserOption option) {
        return options.get(option);
    }

    public void setOption(UserOption option, String value) {
        // A null option throws NullPointerException. A null value is stored, and it reads back the
        // same as an unset option.
        options.put(option, value);
    }
}
