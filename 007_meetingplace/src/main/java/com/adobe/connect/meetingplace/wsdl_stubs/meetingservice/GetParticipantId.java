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
 *         &lt;element ref="{}userId"/>
 *         &lt;element ref="{}partName"/>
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
    "uniqueMeetingId",
    "userId",
    "partName"
})
@XmlRootElement(name = "getParticipantId")
public class GetParticipantId {

    // Required and nillable: null is still written as a nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int, so it defaults to 0 and sits second in the element order, between the two
    // user strings.
    protected int uniqueMeetingId;
    // Required and nillable; null goes out as a nil element in third place.
    @XmlElement(required = true, nillable = true)
    protected String userId;
    // Required and nillable as well; null is sent as a nil partName element, last in the sequence.
    @XmlElement(required = true, nillable = true)
    protected String partName;

    /**
     * Gets the value of the requesterUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserId() {
        // May be null when the element came in as nil.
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
     * Gets the value of the userId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        // May be null when userId was received as nil.
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        // Null is accepted and marshals as nil.
        this.userId = value;
    }

    /**
     * Gets the value of the partName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPartName() {
        // May be null when partName arrived as nil.
        return partName;
    }

    /**
     * Sets the value of the partName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPartName(String value) {
        // Null is accepted; the element is still written with nil set.
        this.partName = value;
    }

}
