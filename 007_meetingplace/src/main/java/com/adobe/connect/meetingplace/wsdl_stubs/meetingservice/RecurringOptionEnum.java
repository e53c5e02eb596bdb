package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * RecurringOptionEnum class
 * <p/>
 * <p>Java class for RecurringOptionEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="RecurringOptionEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="THIS_ONLY"/>
 *     &lt;enumeration value="THIS_AND_FUTURE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "RecurringOptionEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum RecurringOptionEnum {

    /**
     * Constant names double as XML values, so renaming one breaks matching with the service.
     */
    THIS_ONLY,
    THIS_AND_FUTURE;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for unknown values and NullPointerException for null.
     */
    public static RecurringOptionEnum fromValue(String v) {
        return valueOf(v);
    }

}
