/*
 * Carries the muteParticipants request, which mutes many participants in one call. JAXB maps the
 * requester user id, the meeting id and an ArrayOfInt of participant ids directly onto these
 * fields.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The participant id list goes last in the element order, after the requester and meeting ids.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "listOfParticipantIds"
})
@XmlRootElement(name="muteParticipants")
public class MuteParticipants {

    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int, so a missing uniqueMeetingId element reads back as 0.
    protected int uniqueMeetingId;
    // The list is required and nillable: a null ArrayOfInt is sent as a nil element, while the ids
    // themselves are nested inside the ArrayOfInt value.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfInt listOfParticipantIds;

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

    public ArrayOfInt getListOfParticipantIds() {
        return listOfParticipantIds;
    }

    public void setListOfParticipantIds(ArrayOfInt value) {
        this.listOfParticipantIds = value;
    }

}
