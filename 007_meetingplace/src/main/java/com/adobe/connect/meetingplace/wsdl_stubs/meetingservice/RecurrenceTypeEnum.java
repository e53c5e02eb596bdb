package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * RecurrenceTypeEnum class
 * <p/>
 * <p>Java class for RecurrenceTypeEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="RecurrenceTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="RT_ONCE"/>
 *     &lt;enumeration value="RT_DAILY"/>
 *     &lt;enumeration value="RT_WEEKLY"/>
 *     &lt;enumeration value="RT_MONTHLY"/>
 *     &lt;enumeration value="RT_WEEKDAYS"/>
 *     &lt;enumeration value="RT_CONTINUOUS"/>
 *     &lt;enumeration value="RT_BIWEEKLY"/>
 *     &lt;enumeration value="RT_MONTHLYBYDAYOFWEEK1"/>
 *     &lt;enumeration value="RT_MONTHLYBYDAYOFWEEK2"/>
 *     &lt;enumeration value="RT_MONTHLYBYDAYOFWEEK3"/>
 *     &lt;enumeration value="RT_MONTHLYBYDAYOFWEEK4"/>
 *     &lt;enumeration value="RT_MONTHLYBYDAYOFWEEKLAST"/>
 *     &lt;enumeration value="RT_SPECIFIEDWEEKDAYS"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "RecurrenceTypeEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum RecurrenceTypeEnum {

    RT_ONCE("RT_ONCE"),
    RT_DAILY("RT_DAILY"),
    RT_WEEKLY("RT_WEEKLY"),
    RT_MONTHLY("RT_MONTHLY"),
    RT_WEEKDAYS("RT_WEEKDAYS"),
    RT_CONTINUOUS("RT_CONTINUOUS"),
    RT_BIWEEKLY("RT_BIWEEKLY"),
    /**
     * The XML value has no underscore while the Java name does, so the mapping must come from
     * XmlEnumValue and the value field.
     */
    @XmlEnumValue("RT_MONTHLYBYDAYOFWEEK1")
    RT_MONTHLYBYDAYOFWEEK_1("RT_MONTHLYBYDAYOFWEEK1"),
    @XmlEnumValue("RT_MONTHLYBYDAYOFWEEK2")
    RT_MONTHLYBYDAYOFWEEK_2("RT_MONTHLYBYDAYOFWEEK2"),
    @XmlEnumValue("RT_MONTHLYBYDAYOFWEEK3")
    RT_MONTHLYBYDAYOFWEEK_3("RT_MONTHLYBYDAYOFWEEK3"),
    @XmlEnumValue("RT_MONTHLYBYDAYOFWEEK4")
    RT_MONTHLYBYDAYOFWEEK_4("RT_MONTHLYBYDAYOFWEEK4"),
    RT_MONTHLYBYDAYOFWEEKLAST("RT_MONTHLYBYDAYOFWEEKLAST"),
    RT_SPECIFIEDWEEKDAYS("RT_SPECIFIEDWEEKDAYS");
    private final String value;

    /**
     * The stored string is the wire value returned by value() and matched by fromValue.
     */
    RecurrenceTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A linear scan over at most 13 constants, matching the wire string rather than the Java name,
     * so "RT_MONTHLYBYDAYOFWEEK1" gives RT_MONTHLYBYDAYOFWEEK_1.
     */
    public static RecurrenceTypeEnum fromValue(String v) {
        for (RecurrenceTypeEnum c : RecurrenceTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for unknown strings and for null, since equals(null) is always false; the
        // message is the rejected input.
        throw new IllegalArgumentException(v);
    }

}
