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
@XmlRootElement(name = "generateTransferCallId")
public class GenerateTransferCallId {

    // Required and nillable, so a null value is still written as an element marked xsi:nil rather
    // than left out, and the element is always present in the request.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    @XmlElement(required = true, nillable = true)
    protected String userId;
    // A primitive int cannot be null, so an unset id goes out as 0; the element is always written,
    // in third place after the two strings, as propOrder fixes.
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
        // Returns whatever was set or unmarshalled, which may be null when the element came in as
        // nil.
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
        // Stored as given; null is accepted and goes out as a nil element.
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
        // Null is accepted here too and goes out as a nil userId element, in second place.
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
