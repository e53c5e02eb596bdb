package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DayPatternEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="DayPatternEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NOT_APPLICABLE"/>
 *     &lt;enumeration value="DAY_SAMEASORIGINALDAY"/>
 *     &lt;enumeration value="DAY_MONDAY"/>
 *     &lt;enumeration value="DAY_TUESDAY"/>
 *     &lt;enumeration value="DAY_WEDNESDAY"/>
 *     &lt;enumeration value="DAY_THURSDAY"/>
 *     &lt;enumeration value="DAY_FRIDAY"/>
 *     &lt;enumeration value="DAY_SATURDAY"/>
 *     &lt;enumeration value="DAY_SUNDAY"/>
 *     &lt;enumeration value="DAY_ALL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "DayPatternEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum DayPatternEnum {

    /**
     * Element names must match the schema literals exactly; renaming or removing one breaks
     * parsing of that value.
     */
    NOT_APPLICABLE,
    DAY_SAMEASORIGINALDAY,
    DAY_MONDAY,
    DAY_TUESDAY,
    DAY_WEDNESDAY,
    DAY_THURSDAY,
    DAY_FRIDAY,
    DAY_SATURDAY,
    DAY_SUNDAY,
    DAY_ALL;

    /**
     * Returns the constant's name, which is the same as the schema literal.
     */
    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for an unknown literal and NullPointerException for null.
     */
    public static DayPatternEnum fromValue(String v) {
        return valueOf(v);
    }

}
