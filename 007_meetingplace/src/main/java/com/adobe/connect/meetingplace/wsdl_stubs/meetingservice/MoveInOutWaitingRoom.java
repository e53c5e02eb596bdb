package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Targets one participant. propOrder puts uniqueMeetingId first here, unlike the bulk request, so
 * the order must follow each operation's schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uniqueMeetingId",
    "participantId",
    "moveInWaitingRoom",
    "requesterUserId"
})
@XmlRootElement(name = "moveInOutWaitingRoom")
public class MoveInOutWaitingRoom {

    // Primitive ints are always sent, and any that are left unset go out as 0.
    protected int uniqueMeetingId;
    protected int participantId;
    // false means move out of the waiting room, and it is also the default when the flag is never
    // set.
    protected boolean moveInWaitingRoom;
    // Always emitted; a null value is sent as xsi:nil.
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
     * Gets the value of the moveInWaitingRoom property.
     * 
     */
    public boolean isMoveInWaitingRoom() {
        return moveInWaitingRoom;
    }

    /**
     * Sets the value of the moveInWaitingRoom property.
     * 
     */
    public void setMoveInWaitingRoom(boolean value) {
        this.moveInWaitingRoom = value;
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
