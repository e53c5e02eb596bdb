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
    "requesterUserId",
    "scheduleParams"
})
@XmlRootElement(name = "scheduleMeeting")
public class ScheduleMeeting {

    // Both fields are required and nillable, so a null value goes out as an explicit nil element
    // and is not omitted.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    @XmlElement(required = true, nillable = true)
    protected ScheduleParams scheduleParams;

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
     * Gets the value of the scheduleParams property.
     * 
     * @return
     *     possible object is
     *     {@link ScheduleParams }
     *     
     */
    public ScheduleParams getScheduleParams() {
        return scheduleParams;
    }

    /**
     * Sets the value of the scheduleParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScheduleParams }
     *     
     */
    public void setScheduleParams(ScheduleParams value) {
        this.scheduleParams = value;
    }

}
