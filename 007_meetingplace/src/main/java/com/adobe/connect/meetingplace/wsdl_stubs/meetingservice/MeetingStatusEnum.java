/*
 * JAXB mapping for the schema enum MeetingStatusEnum, where each constant's name is also its XML
 * text.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MeetingStatusEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum MeetingStatusEnum {

    NOT_STARTED,
    WAITING_ROOM,
    IN_SESSION,
    ENDED;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for text that matches no constant exactly, case
     * included.
     */
    public static MeetingStatusEnum fromValue(String v) {
        return valueOf(v);
    }

}
