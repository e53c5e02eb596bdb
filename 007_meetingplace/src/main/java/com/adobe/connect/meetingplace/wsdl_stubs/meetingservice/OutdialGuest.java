/*
 * Carries the outdialGuest request, which gives a display name and a number to call for a guest in
 * a meeting, along with the requester's user id. JAXB binds these four values directly to the
 * fields.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element order is requester, meeting, name, then number; the two strings are both free text,
 * so swapping the last two entries would go unnoticed by the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "participantName",
        "callOutNumber"
})
@XmlRootElement(name="outdialGuest")
public class OutdialGuest {

    // Each string field here is required and nillable, so null values are sent as nil elements and
    // never dropped.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int that reads back as 0 when its element is missing.
    protected int uniqueMeetingId;
    // The guest's display name.
    @XmlElement(required = true, nillable = true)
    protected String participantName;
    // The number to dial is kept as a String, so any formatting in it is passed on unchanged.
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

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String value) {
        this.participantName = value;
    }

    public String getCallOutNumber() {
        return callOutNumber;
    }

    public void setCallOutNumber(String value) {
        this.callOutNumber = value;
    }

}
