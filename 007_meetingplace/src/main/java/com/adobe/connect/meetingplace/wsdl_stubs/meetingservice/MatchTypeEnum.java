/*
 * Enumerates the match types EXACT, BEGINSWITH and CONTAINS; the XML values are the constant
 * names.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MatchTypeEnum", namespace = "http://enums.user.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum MatchTypeEnum {

    EXACT,
    BEGINSWITH,
    CONTAINS;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive; an unknown or null name throws.
     */
    public static MatchTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
