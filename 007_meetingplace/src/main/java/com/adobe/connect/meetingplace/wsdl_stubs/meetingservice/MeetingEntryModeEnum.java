/*
 * Enumerates the meeting entry modes, read from and written to XML by constant name.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MeetingEntryModeEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum MeetingEntryModeEnum {

    ECHO_MTG_ID,
    SKIP_ECHO,
    SKIP_ECHO_AND_NAME;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive and throws for an unknown or null name.
     */
    public static MeetingEntryModeEnum fromValue(String v) {
        return valueOf(v);
    }

}
