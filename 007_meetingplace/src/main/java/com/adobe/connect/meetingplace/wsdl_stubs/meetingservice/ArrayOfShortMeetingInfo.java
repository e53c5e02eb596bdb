package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable ShortMeetingInfo element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfShortMeetingInfo", namespace = "http://beans.webservices.meetingplace.cisco.com", propOrder = {
    "shortMeetingInfo"
})
public class ArrayOfShortMeetingInfo {

    @XmlElement(name = "ShortMeetingInfo", nillable = true)
    protected List<ShortMeetingInfo> shortMeetingInfo;

    /**
     * Gets the value of the shortMeetingInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the shortMeetingInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getShortMeetingInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ShortMeetingInfo }
     * 
     * 
     */
    public List<ShortMeetingInfo> getShortMeetingInfo() {
        // Never returns null; an absent list reads as empty, and the returned list is live, so
        // changes through it are kept in the object.
        if (shortMeetingInfo == null) {
            shortMeetingInfo = new ArrayList<ShortMeetingInfo>();
        }
        return this.shortMeetingInfo;
    }

}
