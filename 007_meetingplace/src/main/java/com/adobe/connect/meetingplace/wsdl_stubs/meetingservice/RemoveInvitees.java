package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="inviteesList" type="{http://beans.meeting.businesslayer.meetingplace.cisco.com}arrayOfInvitee" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "inviteesList"
})
@XmlRootElement(name = "removeInvitees")
public class RemoveInvitees {

    // Required and nillable: a null value is sent as an explicit nil element and never omitted.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive int, so an unset meeting id goes out as 0.
    protected int uniqueMeetingId;
    // Also required and nillable, so a null list is sent as nil rather than omitted; an empty
    // ArrayOfInvitee is a separate case from null.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfInvitee inviteesList;

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is
     *              {@link String }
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
     * Gets the value of the inviteesList property.
     *
     * @return possible object is
     * {@link ArrayOfInvitee }
     */
    public ArrayOfInvitee getInviteesList() {
        return inviteesList;
    }

    /**
     * Sets the value of the inviteesList property.
     *
     * @param value allowed object is
     *              {@link ArrayOfInvitee }
     */
    public void setInviteesList(ArrayOfInvitee value) {
        this.inviteesList = value;
    }

}
