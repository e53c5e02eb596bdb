package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Uses a namespace different from that of the request wrappers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFaultInstance", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
        "faultInstance"
})
public class ArrayOfFaultInstance
{

    // Entries may be nil, so the list can hold null elements.
    @XmlElement(name = "FaultInstance", nillable = true)
    protected List<FaultInstance> faultInstance;

    /**
     * Gets the value of the faultInstance property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is why
     * there is not a <CODE>set</CODE> method for the faultInstance property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     * getFaultInstance().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list {@link FaultInstance }
     */
    public List<FaultInstance> getFaultInstance()
    {
        // Created lazily, so callers always get a non-null list, even when no FaultInstance
        // elements were received.
        if (faultInstance == null)
        {
            faultInstance = new ArrayList<FaultInstance>();
        }
        // Returns the live list, not a copy. Changes made through it are marshalled later.
        return this.faultInstance;
    }

}
