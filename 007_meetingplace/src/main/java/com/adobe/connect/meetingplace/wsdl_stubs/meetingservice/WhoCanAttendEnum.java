package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WhoCanAttendEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WhoCanAttendEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ANYONE"/>
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="USERS_ONLY"/>
 *     &lt;enumeration value="MP_USERS_ONLY"/>
 *     &lt;enumeration value="MPE_USERS_ONLY"/>
 *     &lt;enumeration value="MPP_USERS_ONLY"/>
 *     &lt;enumeration value="INVITEDPROFILEDUSERS"/>
 *     &lt;enumeration value="INVITEDUSERS1WORD"/>
 *     &lt;enumeration value="PROFINVITEDUSERS"/>
 *     &lt;enumeration value="NOBODY"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "WhoCanAttendEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum WhoCanAttendEnum {

    ANYONE("ANYONE"),
    NONE("NONE"),
    USERS_ONLY("USERS_ONLY"),
    MP_USERS_ONLY("MP_USERS_ONLY"),
    MPE_USERS_ONLY("MPE_USERS_ONLY"),
    MPP_USERS_ONLY("MPP_USERS_ONLY"),
    INVITEDPROFILEDUSERS("INVITEDPROFILEDUSERS"),
    /**
     * The XML value has no underscores, so this annotation maps it to the Java name; dropping it
     * would make the binding expect the constant name instead.
     */
    @XmlEnumValue("INVITEDUSERS1WORD")
    INVITEDUSERS_1_WORD("INVITEDUSERS1WORD"),
    PROFINVITEDUSERS("PROFINVITEDUSERS"),
    NOBODY("NOBODY");
    /**
     * Holds the exact XML string, which differs from name() for INVITEDUSERS_1_WORD.
     */
    private final String value;

    WhoCanAttendEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear match on the XML string, not the constant name, so "INVITEDUSERS1WORD" works here
     * where valueOf would not.
     */
    public static WhoCanAttendEnum fromValue(String v) {
        for (WhoCanAttendEnum c : WhoCanAttendEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for unknown strings and for null, since equals never matches null.
        throw new IllegalArgumentException(v);
    }

}
