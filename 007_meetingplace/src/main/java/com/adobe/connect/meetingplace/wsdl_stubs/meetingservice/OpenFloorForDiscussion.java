/*
 * Carries the openFloorForDiscussion request: a meeting id, a flag that says whether to open the
 * floor, and the requester's user id, which JAXB binds directly to these fields.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the mute requests, the meeting id is first and the requester user id is last in this
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uniqueMeetingId",
        "openFloor",
        "requesterUserId"
})
@XmlRootElement(name="openFloorForDiscussion")
public class OpenFloorForDiscussion {

    protected int uniqueMeetingId;
    // A primitive boolean, so a missing openFloor element reads back as false, the same as an
    // explicit false.
    protected boolean openFloor;
    // Required and nillable, so a null user id is written as an xsi:nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    public boolean isOpenFloor() {
        return openFloor;
    }

    public void setOpenFloor(boolean value) {
        this.openFloor = value;
    }

    public String getRequesterUserId() {
        return requesterUserId;
    }

    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

}
