package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable QueueMember element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfQueueMember", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "queueMember"
})
public class ArrayOfQueueMember {

    @XmlElement(name = "QueueMember", nillable = true)
    protected List<QueueMember> queueMember;

    /**
     * Gets the value of the queueMember property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the queueMember property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getQueueMember().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link QueueMember }
     * 
     * 
     */
    public List<QueueMember> getQueueMember() {
        // Never returns null; an absent list reads as empty, and additions go straight into the
        // marshalled object.
        if (queueMember == null) {
            queueMember = new ArrayList<QueueMember>();
        }
        return this.queueMember;
    }

}
