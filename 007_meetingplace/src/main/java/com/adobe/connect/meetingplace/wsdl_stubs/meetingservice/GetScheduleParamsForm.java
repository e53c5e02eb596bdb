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
 *         &lt;element ref="{}schedulerUserId"/>
 *         &lt;element ref="{}requesterUserId"/>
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
    "schedulerUserId",
    "requesterUserId"
})
@XmlRootElement(name = "getScheduleParamsForm")
public class GetScheduleParamsForm {

    // Required and nillable; null is sent as a nil element. This field comes first, before
    // requesterUserId, as propOrder fixes.
    @XmlElement(required = true, nillable = true)
    protected String schedulerUserId;
    // Required and nillable as well; it is written second. Swapping the field order alone does not
    // change the wire order while propOrder stays.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    /**
     * Gets the value of the schedulerUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchedulerUserId() {
        // May be null when the element was received as nil.
        return schedulerUserId;
    }

    /**
     * Sets the value of the schedulerUserId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchedulerUserId(String value) {
        // Null is accepted and becomes a nil element.
        this.schedulerUserId = value;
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
        // Null is accepted and becomes a nil element.
        this.requesterUserId = value;
    }

}
