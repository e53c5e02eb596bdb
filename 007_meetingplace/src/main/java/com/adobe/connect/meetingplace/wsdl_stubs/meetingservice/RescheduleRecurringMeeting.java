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
    "uniqueMeetingId",
    "recurringParams",
    "rescheduleOption",
    "tryBeforeBuy"
})
@XmlRootElement(name = "rescheduleRecurringMeeting")
public class RescheduleRecurringMeeting {

    // With required and nillable both set, a null value is still written as an element marked
    // xsi:nil rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int, so an unset id goes out as 0 and an absent element cannot be told apart
    // from an explicit 0.
    protected int uniqueMeetingId;
    // Its type is ScheduleParams, not the ScheduleRecurringParams used by
    // ScheduleRecurringMeeting, so the two calls do not share a parameter type.
    @XmlElement(required = true, nillable = true)
    protected ScheduleParams recurringParams;
    // A null option is sent as a nil element and is not dropped from the message.
    @XmlElement(required = true, nillable = true)
    protected RecurringOptionEnum rescheduleOption;
    // A primitive boolean with no XmlElement annotation, so it always goes out, as false when
    // never set.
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
     * Gets the value of the uniqueMeetingId property.
     * 
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * 
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the recurringParams property.
     * 
     * @return
     *     possible object is
     *     {@link ScheduleParams }
     *     
     */
    public ScheduleParams getRecurringParams() {
        return recurringParams;
    }

    /**
     * Sets the value of the recurringParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScheduleParams }
     *     
     */
    public void setRecurringParams(ScheduleParams value) {
        this.recurringParams = value;
    }

    /**
     * Gets the value of the rescheduleOption property.
     * 
     * @return
     *     possible object is
     *     {@link RecurringOptionEnum }
     *     
     */
    public RecurringOptionEnum getRescheduleOption() {
        return rescheduleOption;
    }

    /**
     * Sets the value of the rescheduleOption property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecurringOptionEnum }
     *     
     */
    public void setRescheduleOption(RecurringOptionEnum value) {
        this.rescheduleOption = value;
    }

    /**
     * Gets the value of the tryBeforeBuy property.
     * 
     */
    public boolean isTryBeforeBuy() {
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
