/*
 * Maps the XML enumeration AnnouncementTypeEnum onto Java constants, each holding its exact wire
 * string, so value() and fromValue() convert in both directions.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AnnouncementTypeEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum AnnouncementTypeEnum {

    BEEP("BEEP"),
    @XmlEnumValue("BEEP1WORD")
    BEEP_1_WORD("BEEP1WORD"),
    BEEP_ONLY("BEEP_ONLY"),
    BEEP_AND_NAME("BEEP_AND_NAME"),
    BEEPANDNAME("BEEPANDNAME"),
    @XmlEnumValue("BEEPANDNAME1WORD")
    BEEPANDNAME_1_WORD("BEEPANDNAME1WORD"),
    SILENT("SILENT"),
    SILENTBEEP("SILENTBEEP"),
    SILENTNONE("SILENTNONE");
    private final String value;

    AnnouncementTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants with an exact, case-sensitive match; unmatched or null input throws
     * IllegalArgumentException.
     */
    public static AnnouncementTypeEnum fromValue(String v) {
        for (AnnouncementTypeEnum c: AnnouncementTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
