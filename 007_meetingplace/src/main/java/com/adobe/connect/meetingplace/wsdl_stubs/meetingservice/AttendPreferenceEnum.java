/*
 * Maps the XML enumeration AttendPreferenceEnum onto Java constants named exactly as their wire
 * strings, so conversion uses name() and valueOf().
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AttendPreferenceEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum AttendPreferenceEnum {

    NOPREF,
    USRCALLSIN,
    SYSCALLSUSR,
    SYSPAGESUSR,
    NOTATTEND,
    FINDME;

    public String value() {
        return name();
    }

    /**
     * Unknown text throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static AttendPreferenceEnum fromValue(String v) {
        return valueOf(v);
    }

}
