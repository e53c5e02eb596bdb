package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable InviteeInfo element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfInviteeInfo", namespace = "http://custom.data.meetingplace.cisco.com", propOrder = {
    "inviteeInfo"
})
public class ArrayOfInviteeInfo {

    @XmlElement(name = "InviteeInfo", nillable = true)
    protected List<InviteeInfo> inviteeInfo;

    /**
     * Gets the value of the inviteeInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the inviteeInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInviteeInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InviteeInfo }
     * 
     * 
     */
    public List<InviteeInfo> getInviteeInfo() {
        // Never returns null; an absent list reads as empty, and the returned list is the backing
        // list itself.
        if (inviteeInfo == null) {
            inviteeInfo = new ArrayList<InviteeInfo>();
        }
        return this.inviteeInfo;
    }

}
