package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ShortEventTypeEnum.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 *
 * <pre>
 * &lt;simpleType name="ShortEventTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CUR_SPEAK"/>
 *     &lt;enumeration value="MTG_END"/>
 *     &lt;enumeration value="MTG_LOCK"/>
 *     &lt;enumeration value="MTG_MAIN"/>
 *     &lt;enumeration value="MTG_REC"/>
 *     &lt;enumeration value="MTG_RM"/>
 *     &lt;enumeration value="MTG_STATE"/>
 *     &lt;enumeration value="MTG_SCHED"/>
 *     &lt;enumeration value="MTG_START"/>
 *     &lt;enumeration value="NO_EVT"/>
 *     &lt;enumeration value="PURG_ATT"/>
 *     &lt;enumeration value="PURG_MTG"/>
 *     &lt;enumeration value="SUB_END"/>
 *     &lt;enumeration value="SUB_EXP"/>
 *     &lt;enumeration value="USR_BREAK"/>
 *     &lt;enumeration value="USR_JOIN"/>
 *     &lt;enumeration value="USR_LEAVE"/>
 *     &lt;enumeration value="USR_ABILITY"/>
 *     &lt;enumeration value="USR_RENAME"/>
 *     &lt;enumeration value="EVT_PURG"/>
 *     &lt;enumeration value="QNA_TOG"/>
 *     &lt;enumeration value="QNA_ADDREM"/>
 *     &lt;enumeration value="QNA_MOV"/>
 *     &lt;enumeration value="USR_FLOOR"/>
 *     &lt;enumeration value="USR_WROOM"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "ShortEventTypeEnum", namespace = "http://enums.webservices.meetingplace.cisco.com")
@XmlEnum()
public enum ShortEventTypeEnum {

    /**
     * Each constant's name is also its XML value, so renaming or reordering the names changes what
     * goes over the wire. Adding a constant is safe only if the service's schema also allows that
     * value, or unmarshalled values will not match.
     */
    CUR_SPEAK, MTG_END, MTG_LOCK, MTG_MAIN, MTG_REC, MTG_RM, MTG_STATE, MTG_SCHED, MTG_START, NO_EVT, PURG_ATT, PURG_MTG, SUB_END, SUB_EXP, USR_BREAK, USR_JOIN, USR_LEAVE, USR_ABILITY, USR_RENAME, EVT_PURG, QNA_TOG, QNA_ADDREM, QNA_MOV, USR_FLOOR, USR_WROOM;

    /**
     * Returns the constant name unchanged, which is exactly the schema enumeration string.
     */
    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so the match is exact and case-sensitive. An unknown string throws
     * IllegalArgumentException and null throws NullPointerException. Nothing falls back to NO_EVT.
     */
    public static ShortEventTypeEnum fromValue(final String v) {
        return valueOf(v);
    }

}
