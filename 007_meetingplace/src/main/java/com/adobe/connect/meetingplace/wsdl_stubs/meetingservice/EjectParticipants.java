package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "listOfParticipantIds"
})
@XmlRootElement(name = "ejectParticipants")
public class EjectParticipants {

    // Null is written as an explicit nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    // Always sent; 0 when unset.
    protected int uniqueMeetingId;

    // A null list goes out as a nil element, which is different from an empty ArrayOfInt.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfInt listOfParticipantIds;

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the listOfParticipantIds property.
     *
     * @return possible object is {@link ArrayOfInt }
     */
    public ArrayOfInt getListOfParticipantIds() {
        return listOfParticipantIds;
    }

    /**
     * Sets the value of the listOfParticipantIds property.
     *
     * @param value allowed object is {@link ArrayOfInt }
     */
    public void setListOfParticipantIds(ArrayOfInt value) {
        this.listOfParticipantIds = value;
    }

}
