package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable FaultInstance element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFaultInstance", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
    "faultInstance"
})
public class ArrayOfFaultInstance {

    @XmlElement(name = "FaultInstance", nillable = true)
    protected List<FaultInstance> faultInstance;

    /**
     * Gets the value of the faultInstance property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the faultInstance property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFaultInstance().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FaultInstance }
     * 
     * 
     */
    public List<FaultInstance> getFaultInstance() {
        // Never returns null; a missing element yields an empty list that callers can add to
        // directly.
        if (faultInstance == null) {
            faultInstance = new ArrayList<FaultInstance>();
        }
        return this.faultInstance;
    }

}
