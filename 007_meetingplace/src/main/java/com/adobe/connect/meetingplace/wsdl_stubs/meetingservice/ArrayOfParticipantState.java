package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable ParticipantState element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfParticipantState", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "participantState"
})
public class ArrayOfParticipantState {

    @XmlElement(name = "ParticipantState", nillable = true)
    protected List<ParticipantState> participantState;

    /**
     * Gets the value of the participantState property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the participantState property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParticipantState().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParticipantState }
     * 
     * 
     */
    public List<ParticipantState> getParticipantState() {
        // Never returns null; an absent list reads as empty, and the returned list is live, so
        // callers who need a fixed copy should make one.
        if (participantState == null) {
            participantState = new ArrayList<ParticipantState>();
        }
        return this.participantState;
    }

}
