/*
 * Carries the request for the muteAll XML element: JAXB copies the requester's user id, the
 * requester's participant id and the meeting id straight between the XML and these three fields,
 * not through the getters and setters.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder list fixes the order of the child elements in marshalled XML, so reordering these
 * names changes the message that is sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "requesterParticipantId",
        "uniqueMeetingId"
})
@XmlRootElement(name="muteAll")
public class MuteAll {

    // Because the element is required and nillable, a null id is still written, as an element
    // marked xsi:nil, rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // These ints are primitives, so a missing element leaves them at 0, and 0 looks the same as a
    // real id of 0.
    protected int requesterParticipantId;
    protected int uniqueMeetingId;

    public String getRequesterUserId() {
        return requesterUserId;
    }

    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    public int getRequesterParticipantId() {
        return requesterParticipantId;
    }

    public void setRequesterParticipantId(int value) {
        this.requesterParticipantId = value;
    }

    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

}
