/*
 * Lists the change states an invitee entry can carry, bound to XML by constant name.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InviteeStatusEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum InviteeStatusEnum {

    CURRENT,
    TOBEADDED,
    TOBEDELETED,
    TOBECHANGED;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null.
     */
    public static InviteeStatusEnum fromValue(String v) {
        return valueOf(v);
    }

}
