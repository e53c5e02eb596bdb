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
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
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
@XmlRootElement(name = "startRecording")
public class StartRecording
{

    // Required and nillable: a null id is sent as xsi:nil and is never left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive int, so an unset id is sent as 0.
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
        // Returns 0 when never set; it cannot tell that apart from a real id of 0.
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * 
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

}
