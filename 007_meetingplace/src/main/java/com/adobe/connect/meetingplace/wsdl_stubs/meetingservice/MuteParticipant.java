/*
 * Carries the muteParticipant request: JAXB copies the requester's user id, the meeting id and the
 * target participant id straight between the XML and these fields.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The order differs from muteAll: uniqueMeetingId comes before participantId, and there is no
 * requester participant id. Keep this sequence the same as the element order the service expects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "participantId"
})
@XmlRootElement(name="muteParticipant")
public class MuteParticipant {

    // Required and nillable, so a null user id is written as an xsi:nil element rather than left
    // out of the request.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Both ids are primitive ints and fall back to 0 when their elements are missing on unmarshal.
    protected int uniqueMeetingId;
    protected int participantId;

    public String getRequesterUserId() {
        return requesterUserId;
    }

    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int value) {
        this.participantId = value;
    }

}
