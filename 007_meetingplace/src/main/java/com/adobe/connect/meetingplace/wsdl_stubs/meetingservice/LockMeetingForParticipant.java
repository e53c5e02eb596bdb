/*
 * Request body for the lockMeetingForParticipant root element, carrying the requester's user id, a
 * participant id and the meeting id, written in that order.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requesterUserId", "requesterParticipantId", "uniqueMeetingId"})
@XmlRootElement(name = "lockMeetingForParticipant")
public class LockMeetingForParticipant {

    // Required and nillable, so null is sent as an xsi:nil element rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Both ids are primitive int: unset values go out as 0, and neither can be null.
    protected int requesterParticipantId;
    protected int uniqueMeetingId;

    public String getRequesterUserId() {
        return requesterUserId;
    }

    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    public int getRequesterParticipantId() {
        return requesterParticipantId;
    }

    public void setRequesterParticipantId(int value) {
        this.requesterParticipantId = value;
    }

    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

}
