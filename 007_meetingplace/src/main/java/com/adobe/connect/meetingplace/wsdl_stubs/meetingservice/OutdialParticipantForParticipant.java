/*
 * Carries the outdialParticipantForParticipant request: the requester, named by both user id and
 * participant id, asks for a call to a participant in a meeting. JAXB copies all six fields
 * straight between the XML and the object.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder places the requester's two ids first, then the meeting, the target's user id and
 * participant id, and the number to dial last. Reordering these names changes the XML that is
 * sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "requesterParticipantId",
        "uniqueMeetingId",
        "participantUserId",
        "participantId",
        "callOutNumber"
})
@XmlRootElement(name="outdialParticipantForParticipant")
public class OutdialParticipantForParticipant {

    // Required and nillable, so leaving this null still writes an element, flagged xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // The requester's participant id is an int distinct from participantId below; both fall back
    // to 0 if their elements are missing.
    protected int requesterParticipantId;
    protected int uniqueMeetingId;
    @XmlElement(required = true, nillable = true)
    protected String participantUserId;
    // The target participant's numeric id; it sits next to participantUserId in the XML and is
    // sent separately from it.
    protected int participantId;
    // The number to dial, a String that is passed on as given, with nil written in place of null.
    @XmlElement(required = true, nillable = true)
    protected String callOutNumber;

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

    public String getParticipantUserId() {
        return participantUserId;
    }

    public void setParticipantUserId(String value) {
        this.participantUserId = value;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int value) {
        this.participantId = value;
    }

    public String getCallOutNumber() {
        return callOutNumber;
    }

    public void setCallOutNumber(String value) {
        this.callOutNumber = value;
    }

}
