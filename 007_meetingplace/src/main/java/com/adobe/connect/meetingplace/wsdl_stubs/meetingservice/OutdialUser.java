/*
 * Carries the outdialUser request: a meeting id, the user to call and the number to dial. Unlike
 * the other outdial requests it has no requester field, and JAXB binds the three fields directly.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The meeting id is first here, followed by the user id and the dial string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uniqueMeetingId",
        "userId",
        "callOutNumber"
})
@XmlRootElement(name="outdialUser")
public class OutdialUser {

    // A primitive int, so it reads back as 0 when the element is missing.
    protected int uniqueMeetingId;
    // Both strings are required and nillable, so null values are sent as nil elements.
    @XmlElement(required = true, nillable = true)
    protected String userId;
    @XmlElement(required = true, nillable = true)
    protected String callOutNumber;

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
