/*
 * Carries the participantJoinedToWeb request: the requester's user id, a meeting id and a
 * participant id named partId. JAXB binds all three directly, and the boolean answer comes back in
 * ParticipantJoinedToWebResponse.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element here is named partId, not participantId as in the other requests, and the XML uses
 * this name as written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "partId"
})
@XmlRootElement(name="participantJoinedToWeb")
public class ParticipantJoinedToWeb {

    // Required and nillable, so null is sent as an xsi:nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    protected int uniqueMeetingId;
    // A primitive int, so a missing partId element reads back as 0.
    protected int partId;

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

    public int getPartId() {
        return partId;
    }

    public void setPartId(int value) {
        this.partId = value;
    }

}
