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
 *         &lt;element name="userid" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="mtgPassword" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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
    "userid",
    "mtgPassword",
    "requesterUserId"
})
@XmlRootElement(name = "startReservationlessMeeting")
public class StartReservationlessMeeting
{

    // All three fields are required and nillable, so each is always written, with null sent as
    // xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected String userid;
    // The meeting password is held and sent as plain text in the request body.
    @XmlElement(required = true, nillable = true)
    protected String mtgPassword;
    // Spelled requesterUserId here, while the waiting-room request uses requesterUserid; element
    // names are case-sensitive.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    /**
     * Gets the value of the userid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserid() {
        return userid;
    }

    /**
     * Sets the value of the userid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserid(String value) {
        this.userid = value;
    }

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

}
