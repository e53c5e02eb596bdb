package com.adobe.connectpro.telephony.adaptor;

/**
 * Per-user options a telephony service can set and read on a conference participant.
 */
public enum UserOption {
    MUTE,
    /**
     * Set through setUserOption with a string value, such as "high".
     */
    MIC_LEVEL
}
