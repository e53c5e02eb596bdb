package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WebTemplateTypeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WebTemplateTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="FULLMEETINGROOM"/>
 *     &lt;enumeration value="ROSTERONLY"/>
 *     &lt;enumeration value="SHAREONLY"/>
 *     &lt;enumeration value="NONERESERVED"/>
 *     &lt;enumeration value="USER_DEFAULT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "WebTemplateTypeEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum WebTemplateTypeEnum {

    /**
     * Constant names are the XML values themselves, so renaming a constant changes what is sent
     * and accepted on the wire.
     */
    FULLMEETINGROOM,
    ROSTERONLY,
    SHAREONLY,
    NONERESERVED,
    USER_DEFAULT;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for any unknown string and NullPointerException for
     * null.
     */
    public static WebTemplateTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
