/*
 * JAXB mapping for the schema enum MeetingTypeEnum, where each constant's name is also its XML
 * text.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MeetingTypeEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum MeetingTypeEnum {

    REGULAR,
    PERSONAL,
    RAP,
    LECTURE,
    WEBONLY;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for text that matches no constant exactly, case
     * included.
     */
    public static MeetingTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
