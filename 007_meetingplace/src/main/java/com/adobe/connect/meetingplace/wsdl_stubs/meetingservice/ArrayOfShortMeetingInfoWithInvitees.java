package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable ShortMeetingInfoWithInvitees element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfShortMeetingInfoWithInvitees", namespace = "http://beans.webservices.meetingplace.cisco.com", propOrder = {
    "shortMeetingInfoWithInvitees"
})
public class ArrayOfShortMeetingInfoWithInvitees {

    @XmlElement(name = "ShortMeetingInfoWithInvitees", nillable = true)
    protected List<ShortMeetingInfoWithInvitees> shortMeetingInfoWithInvitees;

    /**
     * Gets the value of the shortMeetingInfoWithInvitees property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the shortMeetingInfoWithInvitees property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getShortMeetingInfoWithInvitees().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ShortMeetingInfoWithInvitees }
     * 
     * 
     */
    public List<ShortMeetingInfoWithInvitees> getShortMeetingInfoWithInvitees() {
        // Never returns null; an absent list reads as empty. Entries may be null where the XML
        // marks them nil, so iterate with a null check.
        if (shortMeetingInfoWithInvitees == null) {
            shortMeetingInfoWithInvitees = new ArrayList<ShortMeetingInfoWithInvitees>();
        }
        return this.shortMeetingInfoWithInvitees;
    }

}
