package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfFaultInstance complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ArrayOfFaultInstance">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FaultInstance" type="{http://webservices.meetingplace.cisco.com}FaultInstance" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFaultInstance", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
        "faultInstance"
})
public class ArrayOfFaultInstance {

    // Each list entry may be nil on the wire; such an entry unmarshals as a null element, so
    // iterating code must allow null items.
    @XmlElement(name = "FaultInstance", nillable = true)
    protected List<FaultInstance> faultInstance;

    /**
     * Gets the value of the faultInstance property.
     * <p/>
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the faultInstance property.
     * <p/>
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFaultInstance().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link FaultInstance }
     * <p/>
     */
    public List<FaultInstance> getFaultInstance() {
        // Created lazily, so this never returns null even when the response had no FaultInstance
        // elements; an empty fault array and an absent one look the same here.
        if (faultInstance == null) {
            faultInstance = new ArrayList<FaultInstance>();
        }
        // The live list is returned, not a copy; changes through it go straight into what gets
        // marshalled.
        return this.faultInstance;
    }

}
