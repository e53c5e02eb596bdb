/*
 * Carries the outdialUserForParticipant request, which is the outdialUser request with the
 * requester's user id added in front. JAXB copies all four fields directly.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The requester comes first, then the meeting, the user to call and the number, and marshalled XML
 * follows this exact order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "userId",
        "callOutNumber"
})
@XmlRootElement(name="outdialUserForParticipant")
public class OutdialUserForParticipant {

    // The requester id and the other strings in this class are required and nillable, so each one
    // is written even when null, as an element marked nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int meeting id; a missing element leaves it at 0.
    protected int uniqueMeetingId;
    @XmlElement(required = true, nillable = true)
    protected String userId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public String getCallOutNumber() {
        return callOutNumber;
    }

    public void setCallOutNumber(String value) {
        this.callOutNumber = value;
    }

}
