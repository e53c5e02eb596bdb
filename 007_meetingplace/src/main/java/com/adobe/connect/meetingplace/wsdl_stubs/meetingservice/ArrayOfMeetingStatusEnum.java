package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated MeetingStatusEnum element. Entries are nillable, so the list may
 * hold nulls.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfMeetingStatusEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "meetingStatusEnum"
})
public class ArrayOfMeetingStatusEnum {

    @XmlElement(name = "MeetingStatusEnum", nillable = true)
    protected List<MeetingStatusEnum> meetingStatusEnum;

    /**
     * Gets the value of the meetingStatusEnum property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the meetingStatusEnum property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMeetingStatusEnum().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MeetingStatusEnum }
     * 
     * 
     */
    public List<MeetingStatusEnum> getMeetingStatusEnum() {
        // Never returns null; an absent list reads as empty, and changes to the returned list show
        // up in the marshalled output.
        if (meetingStatusEnum == null) {
            meetingStatusEnum = new ArrayList<MeetingStatusEnum>();
        }
        return this.meetingStatusEnum;
    }

}
