package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bulk move: every participant in participantsList goes to destSubMeetingId, and no source
 * sub-meeting id is given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uniqueMeetingId",
    "participantsList",
    "destSubMeetingId",
    "requesterUserId"
})
@XmlRootElement(name = "moveParticipantsToSubmeeting")
public class MoveParticipantsToSubmeeting {

    protected int uniqueMeetingId;
    // Required and nillable: a null list is sent as xsi:nil, not omitted.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfParticipantState participantsList;
    // Always sent; an unset destination goes out as 0.
    protected int destSubMeetingId;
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
     * Gets the value of the participantsList property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfParticipantState }
     *     
     */
    public ArrayOfParticipantState getParticipantsList() {
        return participantsList;
    }

    /**
     * Sets the value of the participantsList property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfParticipantState }
     *     
     */
    public void setParticipantsList(ArrayOfParticipantState value) {
        this.participantsList = value;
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

}
