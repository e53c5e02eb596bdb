package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for one operation; field order on the wire follows propOrder, not the
 * declaration order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "requesterUserId",
    "uniqueMeetingId",
    "moveInWaitingRoom"
})
@XmlRootElement(name = "moveAllListenersInOutWaitingRoom")
public class MoveAllListenersInOutWaitingRoom {

    // Required but nillable: the element is always written, and a null value is sent as xsi:nil
    // instead of being left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive always serializes, so an unset id goes out as 0.
    protected int uniqueMeetingId;
    // Defaults to false, so an unset flag sends a move out of the waiting room.
    protected boolean moveInWaitingRoom;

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

}
