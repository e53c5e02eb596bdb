package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of a flex form field. Constant names are the XML values.
 */
@XmlType(name = "FlexFieldTypeEnum", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum FlexFieldTypeEnum {
    ;

    public String value() {
        return name();
    }

    /**
     * This goes through valueOf. A name that is not a constant throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static FlexFieldTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
