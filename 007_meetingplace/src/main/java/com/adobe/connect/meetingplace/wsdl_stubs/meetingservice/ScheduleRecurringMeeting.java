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
    "recurringParams",
    "tryBeforeBuy"
})
@XmlRootElement(name = "scheduleRecurringMeeting")
public class ScheduleRecurringMeeting {

    // Required and nillable, so a null user id is sent as an explicit nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Takes ScheduleRecurringParams, while RescheduleRecurringMeeting takes ScheduleParams, so the
    // request types are not interchangeable.
    @XmlElement(required = true, nillable = true)
    protected ScheduleRecurringParams recurringParams;
    // Primitive and always written, so it defaults to false when never set.
    protected boolean tryBeforeBuy;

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
     * Gets the value of the recurringParams property.
     * 
     * @return
     *     possible object is
     *     {@link ScheduleRecurringParams }
     *     
     */
    public ScheduleRecurringParams getRecurringParams() {
        return recurringParams;
    }

    /**
     * Sets the value of the recurringParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScheduleRecurringParams }
     *     
     */
    public void setRecurringParams(ScheduleRecurringParams value) {
        this.recurringParams = value;
    }

    /**
     * Gets the value of the tryBeforeBuy property.
     * 
     */
    public boolean isTryBeforeBuy() {
        // Always returns a value. There is no unset state, only false.
        return tryBeforeBuy;
    }

    /**
     * Sets the value of the tryBeforeBuy property.
     * 
     */
    public void setTryBeforeBuy(boolean value) {
        this.tryBeforeBuy = value;
    }

}
