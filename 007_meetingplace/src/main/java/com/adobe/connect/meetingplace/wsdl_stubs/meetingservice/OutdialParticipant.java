/*
 * Carries the outdialParticipant request, which names the participant to call both by user id and
 * by participant id, along with the requester, the meeting and the number to dial. JAXB binds the
 * five fields directly.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * There are five elements, written in this order; participantUserId and participantId sit next to
 * each other but have different types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "participantUserId",
        "participantId",
        "callOutNumber"
})
@XmlRootElement(name="outdialParticipant")
public class OutdialParticipant {

    // Required and nillable: a null requester id becomes an element marked nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    protected int uniqueMeetingId;
    // A String user id for the target, separate from the numeric participantId below; each is sent
    // on its own.
    @XmlElement(required = true, nillable = true)
    protected String participantUserId;
    // A primitive int, so 0 is what a missing element or an unset field gives.
    protected int participantId;
    // The dial string, required and nillable like the other strings, so null goes out as nil
    // instead of being left out.
    @XmlElement(required = true, nillable = true)
    protected String callOutNumber;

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
