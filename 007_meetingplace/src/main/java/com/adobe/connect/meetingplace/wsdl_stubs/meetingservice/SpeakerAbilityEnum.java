package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SpeakerAbilityEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SpeakerAbilityEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SPEAKERPLUS"/>
 *     &lt;enumeration value="MUTED_SPEAKERPLUS"/>
 *     &lt;enumeration value="SPEAKER"/>
 *     &lt;enumeration value="MUTED_SPEAKER"/>
 *     &lt;enumeration value="LISTENER"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SpeakerAbilityEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum SpeakerAbilityEnum {

    SPEAKERPLUS,
    MUTED_SPEAKERPLUS,
    SPEAKER,
    MUTED_SPEAKER,
    LISTENER;

    /**
     * The XML form equals the constant name, so renaming a constant changes the wire value.
     */
    public String value() {
        return name();
    }

    /**
     * Uses valueOf, so an unknown or differently cased string throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static SpeakerAbilityEnum fromValue(String v) {
        return valueOf(v);
    }

}
