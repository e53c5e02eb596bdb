package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "scheduleRecurringMeetingResponse")
public class ScheduleRecurringMeetingResponse
{

    // Required and nillable, so the element is always written; a null value goes out as xsi:nil
    // rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected MeetingInfo out;

    /**
     * Gets the value of the out property.
     * 
     * @return
     *     possible object is
     *     {@link MeetingInfo }
     *     
     */
    public MeetingInfo getOut() {
        // Returns null both when the response carried xsi:nil and when no value was set.
        return out;
    }

    /**
     * Sets the value of the out property.
     * 
     * @param value
     *     allowed object is
     *     {@link MeetingInfo }
     *     
     */
    public void setOut(MeetingInfo value) {
        this.out = value;
    }

}
