package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for a Q&A queue move. The three int ids always go out on the wire and default to 0 when
 * unset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uniqueMeetingId",
    "participantId",
    "queueId",
    "moveDirection",
    "requesterUserId"
})
@XmlRootElement(name = "moveParticipantInQnAQueue")
public class MoveParticipantInQnAQueue {

    protected int uniqueMeetingId;
    protected int participantId;
    protected int queueId;
    // A null direction is still written, as xsi:nil; the service decides how it treats that.
    @XmlElement(required = true, nillable = true)
    protected QnAMoveEnum moveDirection;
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
     * Gets the value of the moveDirection property.
     * 
     * @return
     *     possible object is
     *     {@link QnAMoveEnum }
     *     
     */
    public QnAMoveEnum getMoveDirection() {
        return moveDirection;
    }

    /**
     * Sets the value of the moveDirection property.
     * 
     * @param value
     *     allowed object is
     *     {@link QnAMoveEnum }
     *     
     */
    public void setMoveDirection(QnAMoveEnum value) {
        this.moveDirection = value;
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
