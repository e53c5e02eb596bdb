package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for addParticipantToFloor; the three int ids come first in propOrder and the
 * requester id last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uniqueMeetingId",
    "participantId",
    "queueId",
    "requesterUserId"
})
@XmlRootElement(name = "addParticipantToFloor")
public class AddParticipantToFloor {

    // The int fields always marshal and read as 0 when unset, so an unset id cannot be told apart
    // from an id of 0.
    protected int uniqueMeetingId;
    protected int participantId;
    protected int queueId;
    // Required and nillable: a null is written as an explicit nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    /**
     * Gets the value of the uniqueMeetingId property.
     * 
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * 
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the participantId property.
     * 
     */
    public int getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     * 
     */
    public void setParticipantId(int value) {
        this.participantId = value;
    }

    /**
     * Gets the value of the queueId property.
     * 
     */
    public int getQueueId() {
        return queueId;
    }

    /**
     * Sets the value of the queueId property.
     * 
     */
    public void setQueueId(int value) {
        this.queueId = value;
    }

    /**
     * Gets the value of the requesterUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

}
