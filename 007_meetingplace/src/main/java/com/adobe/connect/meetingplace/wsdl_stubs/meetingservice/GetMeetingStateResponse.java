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
 *         &lt;element ref="{}out"/>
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
    "out"
})
@XmlRootElement(name = "getMeetingStateResponse")
public class GetMeetingStateResponse {

    // Required and nillable; a nil out element in the response leaves this null.
    @XmlElement(required = true, nillable = true)
    protected MeetingState out;

    /**
     * Gets the value of the out property.
     * 
     * @return
     *     possible object is
     *     {@link MeetingState }
     *     
     */
    public MeetingState getOut() {
        // Returns null for a nil out element; callers should check.
        return out;
    }

    /**
     * Sets the value of the out property.
     * 
     * @param value
     *     allowed object is
     *     {@link MeetingState }
     *     
     */
    public void setOut(MeetingState value) {
        // Null is accepted and written as a nil element.
        this.out = value;
    }

}
