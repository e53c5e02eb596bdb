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
 *         &lt;element name="out" type="{http://beans.meeting.businesslayer.meetingplace.cisco.com}meetingInfo" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "out"
})
@XmlRootElement(name = "rescheduleMeetingResponse")
public class RescheduleMeetingResponse {

    // The result may be nil, so getOut can return null even after a successful response and
    // callers must check for it.
    @XmlElement(required = true, nillable = true)
    protected MeetingInfo out;

    /**
     * Gets the value of the out property.
     *
     * @return possible object is
     * {@link MeetingInfo }
     */
    public MeetingInfo getOut() {
        // Returns null when the service sent a nil out element.
        return out;
    }

    /**
     * Sets the value of the out property.
     *
     * @param value allowed object is
     *              {@link MeetingInfo }
     */
    public void setOut(MeetingInfo value) {
        this.out = value;
    }

}
