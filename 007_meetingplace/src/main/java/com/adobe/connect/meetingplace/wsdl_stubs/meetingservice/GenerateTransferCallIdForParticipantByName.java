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
 *         &lt;element ref="{}userId"/>
 *         &lt;element ref="{}uniqueMtgId"/>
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
    "userId",
    "uniqueMtgId"
})
@XmlRootElement(name = "generateTransferCallIdForParticipantByName")
public class GenerateTransferCallIdForParticipantByName {

    // Required and nillable: a null value still yields an element, marked nil, so the element is
    // never left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Same rule as requesterUserId; a null name goes out as a nil element in second place.
    @XmlElement(required = true, nillable = true)
    protected String userId;
    // A primitive int, so it defaults to 0 and is always sent last, as propOrder fixes.
    protected int uniqueMtgId;

    /**
     * Gets the value of the requesterUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserId() {
        // May return null when the element arrived as nil.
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
        // Null is accepted and is sent as a nil element.
        this.requesterUserId = value;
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
        // Null is accepted; the element is still written with nil set.
        this.userId = value;
    }

    /**
     * Gets the value of the uniqueMtgId property.
     * 
     */
    public int getUniqueMtgId() {
        return uniqueMtgId;
    }

    /**
     * Sets the value of the uniqueMtgId property.
     * 
     */
    public void setUniqueMtgId(int value) {
        this.uniqueMtgId = value;
    }

}
