package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type bound to the addInvitees root element, so this is the request wrapper for that
 * operation. propOrder fixes the order of the three child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "requesterUserId",
    "uniqueMeetingId",
    "inviteesList"
})
@XmlRootElement(name = "addInvitees")
public class AddInvitees {

    // Required and nillable: the element is always written, and a null value goes out as an
    // explicit nil rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int with no annotation, so it is always marshalled and defaults to 0 when never
    // set.
    protected int uniqueMeetingId;
    // Like requesterUserId, a null list is sent as a nil element rather than being omitted.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfInvitee inviteesList;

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
     * Gets the value of the inviteesList property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfInvitee }
     *     
     */
    public ArrayOfInvitee getInviteesList() {
        return inviteesList;
    }

    /**
     * Sets the value of the inviteesList property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfInvitee }
     *     
     */
    public void setInviteesList(ArrayOfInvitee value) {
        this.inviteesList = value;
    }

}
