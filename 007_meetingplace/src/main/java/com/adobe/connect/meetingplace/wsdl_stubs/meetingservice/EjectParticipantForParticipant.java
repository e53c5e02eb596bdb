package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "requesterParticipantId",
        "uniqueMeetingId",
        "participantId"
})
@XmlRootElement(name = "ejectParticipantForParticipant")
public class EjectParticipantForParticipant {

    // Null is written as an explicit nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    // This requester id comes second in propOrder, between the user id and the meeting id;
    // reordering the fields does not change the wire order, but editing propOrder does.
    protected int requesterParticipantId;
    // Unset primitive ids marshal as 0, never as absent.
    protected int uniqueMeetingId;
    protected int participantId;

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the requesterParticipantId property.
     */
    public int getRequesterParticipantId() {
        return requesterParticipantId;
    }

    /**
     * Sets the value of the requesterParticipantId property.
     */
    public void setRequesterParticipantId(int value) {
        this.requesterParticipantId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the participantId property.
     */
    public int getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     */
    public void setParticipantId(int value) {
        this.participantId = value;
    }

}
