package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HdVideoSwitchingModeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="HdVideoSwitchingModeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SEGMENT"/>
 *     &lt;enumeration value="SITE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "HdVideoSwitchingModeEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum HdVideoSwitchingModeEnum {

    SEGMENT,
    SITE;

    /**
     * The XML value is the constant name itself, so renaming a constant changes what goes on the
     * wire.
     */
    public String value() {
        return name();
    }

    public static HdVideoSwitchingModeEnum fromValue(String v) {
        // Uses valueOf, so it throws IllegalArgumentException for an unknown or differently cased
        // string and NullPointerException for null.
        return valueOf(v);
    }

}
