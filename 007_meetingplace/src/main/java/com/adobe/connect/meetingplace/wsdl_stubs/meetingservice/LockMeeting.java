/*
 * Request body for the lockMeeting root element, carrying the requesting user's id and the
 * meeting's numeric id in that order.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requesterUserId", "uniqueMeetingId"})
@XmlRootElement(name = "lockMeeting")
public class LockMeeting {

    // Required and nillable: a null id is still written, as an xsi:nil element, instead of being
    // dropped.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive int, so an unset id is sent as 0.
    protected int uniqueMeetingId;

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

}
