package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List form of the single-participant move; every id in participantIdList gets the same
 * moveInWaitingRoom direction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uniqueMeetingId",
    "participantIdList",
    "moveInWaitingRoom",
    "requesterUserId"
})
@XmlRootElement(name = "moveInOutWaitingRoomList")
public class MoveInOutWaitingRoomList {

    protected int uniqueMeetingId;
    // Required and nillable: a null list is sent as xsi:nil rather than left out, and an empty
    // list is a different case.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfInt participantIdList;
    protected boolean moveInWaitingRoom;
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
     * Gets the value of the participantIdList property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfInt }
     *     
     */
    public ArrayOfInt getParticipantIdList() {
        return participantIdList;
    }

    /**
     * Sets the value of the participantIdList property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfInt }
     *     
     */
    public void setParticipantIdList(ArrayOfInt value) {
        this.participantIdList = value;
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
