package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "cancelOption"
})
@XmlRootElement(name = "cancelRecurringMeeting")
public class CancelRecurringMeeting {

    // Null is sent as an explicit nil element rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    // An unset id goes out as 0, since a primitive cannot be absent.
    protected int uniqueMeetingId;

    // Required and nillable: the element is always present and becomes xsi:nil when no option is
    // set.
    @XmlElement(required = true, nillable = true)
    protected RecurringOptionEnum cancelOption;

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the cancelOption property.
     *
     * @return possible object is {@link RecurringOptionEnum }
     */
    public RecurringOptionEnum getCancelOption() {
        return cancelOption;
    }

    /**
     * Sets the value of the cancelOption property.
     *
     * @param value allowed object is {@link RecurringOptionEnum }
     */
    public void setCancelOption(RecurringOptionEnum value) {
        this.cancelOption = value;
    }

}
