package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of findMeetingList: the meetings found, in the element "out".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "findMeetingListResponse")
public class FindMeetingListResponse {

    // The element is nillable, so a nil out reads back as null. Check for null before walking the
    // meetings.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfShortMeetingInfo out;

    public ArrayOfShortMeetingInfo getOut() {
        return out;
    }

    public void setOut(ArrayOfShortMeetingInfo value) {
        this.out = value;
    }

}
