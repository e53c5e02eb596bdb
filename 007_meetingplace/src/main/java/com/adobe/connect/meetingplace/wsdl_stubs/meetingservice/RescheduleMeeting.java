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
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="scheduleParams" type="{http://beans.meeting.businesslayer.meetingplace.cisco.com}scheduleParams" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "scheduleParams"
})
@XmlRootElement(name = "rescheduleMeeting")
public class RescheduleMeeting {

    // Required and nillable, so a null value is written as nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Sent as 0 when unset, because the field is primitive.
    protected int uniqueMeetingId;
    // A null ScheduleParams is sent as an explicit nil element rather than dropped; the element is
    // required by the schema.
    @XmlElement(required = true, nillable = true)
    protected ScheduleParams scheduleParams;

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is
     *              {@link String }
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
     * Gets the value of the scheduleParams property.
     *
     * @return possible object is
     * {@link ScheduleParams }
     */
    public ScheduleParams getScheduleParams() {
        return scheduleParams;
    }

    /**
     * Sets the value of the scheduleParams property.
     *
     * @param value allowed object is
     *              {@link ScheduleParams }
     */
    public void setScheduleParams(ScheduleParams value) {
        this.scheduleParams = value;
    }

}
