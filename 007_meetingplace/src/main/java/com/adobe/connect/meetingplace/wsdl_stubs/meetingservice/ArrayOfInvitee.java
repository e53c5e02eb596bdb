package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated Invitee element, as sent in AddInvitees.inviteesList.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfInvitee", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "invitee"
})
public class ArrayOfInvitee {

    @XmlElement(name = "Invitee", nillable = true)
    protected List<Invitee> invitee;

    /**
     * Gets the value of the invitee property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the invitee property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInvitee().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Invitee }
     * 
     * 
     */
    public List<Invitee> getInvitee() {
        // Never returns null; an empty list marshals as the wrapper with no Invitee children.
        if (invitee == null) {
            invitee = new ArrayList<Invitee>();
        }
        return this.invitee;
    }

}
