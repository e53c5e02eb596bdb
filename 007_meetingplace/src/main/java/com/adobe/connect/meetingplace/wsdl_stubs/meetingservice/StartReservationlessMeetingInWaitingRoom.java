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
 *         &lt;element name="mtgPassword" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="ownerProfileId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="requesterUserid" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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
    "mtgPassword",
    "ownerProfileId",
    "requesterUserid"
})
@XmlRootElement(name = "startReservationlessMeetingInWaitingRoom")
public class StartReservationlessMeetingInWaitingRoom
{

    // All three fields are required and nillable: null goes out as xsi:nil, never omitted.
    @XmlElement(required = true, nillable = true)
    protected String mtgPassword;
    @XmlElement(required = true, nillable = true)
    protected String ownerProfileId;
    // Lowercase "id" matches the element name requesterUserid; renaming the field changes the XML
    // element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserid;

    /**
     * Gets the value of the mtgPassword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMtgPassword() {
        // Returns the plain-text password as it was set.
        return mtgPassword;
    }

    /**
     * Sets the value of the mtgPassword property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMtgPassword(String value) {
        this.mtgPassword = value;
    }

    /**
     * Gets the value of the ownerProfileId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwnerProfileId() {
        return ownerProfileId;
    }

    /**
     * Sets the value of the ownerProfileId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwnerProfileId(String value) {
        this.ownerProfileId = value;
    }

    /**
     * Gets the value of the requesterUserid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserid() {
        return requesterUserid;
    }

    /**
     * Sets the value of the requesterUserid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequesterUserid(String value) {
        this.requesterUserid = value;
    }

}
