package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of findMeetingWithInviteesList: the meetings found with their invitees.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "findMeetingWithInviteesListResponse")
public class FindMeetingWithInviteesListResponse {

    // The element is nillable, so a nil out reads back as null. Check for null before walking the
    // meetings and their invitees.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfShortMeetingInfoWithInvitees out;

    public ArrayOfShortMeetingInfoWithInvitees getOut() {
        return out;
    }

    public void setOut(ArrayOfShortMeetingInfoWithInvitees value) {
        this.out = value;
    }

}
