/*
 * Carries the muteParticipantForParticipant request, which names the requester by both user id and
 * participant id along with the meeting and the participant to mute. JAXB reads and writes the
 * four fields directly.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder puts the two requester fields first, then the meeting id, then the target participant
 * id, and the XML is written in exactly this order. Here requesterParticipantId and participantId
 * are different elements, so swapping their values is not caught by the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "requesterParticipantId",
        "uniqueMeetingId",
        "participantId"
})
@XmlRootElement(name="muteParticipantForParticipant")
public class MuteParticipantForParticipant {

    // With required and nillable, a null requester user id still produces an element, marked as
    // nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // The three int fields become 0 if their elements are missing when the XML is read.
    protected int requesterParticipantId;
    protected int uniqueMeetingId;
    protected int participantId;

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

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int value) {
        this.participantId = value;
    }

}
