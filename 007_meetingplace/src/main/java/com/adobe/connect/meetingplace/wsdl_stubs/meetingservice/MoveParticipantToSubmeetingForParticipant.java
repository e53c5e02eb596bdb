package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Same shape as MoveParticipantToSubmeeting, plus requesterParticipantId, which is placed last in
 * propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uniqueMeetingId",
    "participantId",
    "srcSubMeetingId",
    "destSubMeetingId",
    "requesterUserId",
    "requesterParticipantId"
})
@XmlRootElement(name = "moveParticipantToSubmeetingForParticipant")
public class MoveParticipantToSubmeetingForParticipant {

    protected int uniqueMeetingId;
    protected int participantId;
    protected int srcSubMeetingId;
    protected int destSubMeetingId;
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive and not in the nillable set, so it is always sent and reads 0 when never set.
    protected int requesterParticipantId;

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
     * Gets the value of the srcSubMeetingId property.
     * 
     */
    public int getSrcSubMeetingId() {
        return srcSubMeetingId;
    }

    /**
     * Sets the value of the srcSubMeetingId property.
     * 
     */
    public void setSrcSubMeetingId(int value) {
        this.srcSubMeetingId = value;
    }

    /**
     * Gets the value of the destSubMeetingId property.
     * 
     */
    public int getDestSubMeetingId() {
        return destSubMeetingId;
    }

    /**
     * Sets the value of the destSubMeetingId property.
     * 
     */
    public void setDestSubMeetingId(int value) {
        this.destSubMeetingId = value;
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

    /**
     * Gets the value of the requesterParticipantId property.
     * 
     */
    public int getRequesterParticipantId() {
        return requesterParticipantId;
    }

    /**
     * Sets the value of the requesterParticipantId property.
     * 
     */
    public void setRequesterParticipantId(int value) {
        this.requesterParticipantId = value;
    }

}
