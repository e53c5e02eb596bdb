package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}requesterUserId"/>
 *         &lt;element ref="{}uniqueMeetingId"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "requesterUserId",
    "uniqueMeetingId"
})
@XmlRootElement(name = "getMeetingState")
public class GetMeetingState {

    // Required and nillable: null still produces the element, flagged nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int, so it defaults to 0 when unset and is always written after requesterUserId.
    protected int uniqueMeetingId;

    /**
     * Gets the value of the requesterUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserId() {
        // May be null when the element was received as nil.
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
        // Stored as given; null is sent as nil.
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
        // There is no unset state; 0 is sent when this was never set.
        this.uniqueMeetingId = value;
    }

}
