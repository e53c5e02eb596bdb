package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable FlexFormField element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFlexFormField", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", propOrder = {
    "flexFormField"
})
public class ArrayOfFlexFormField {

    @XmlElement(name = "FlexFormField", nillable = true)
    protected List<FlexFormField> flexFormField;

    /**
     * Gets the value of the flexFormField property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the flexFormField property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFlexFormField().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FlexFormField }
     * 
     * 
     */
    public List<FlexFormField> getFlexFormField() {
        // Never returns null; an absent list reads as empty, and additions to the returned list
        // are marshalled.
        if (flexFormField == null) {
            flexFormField = new ArrayList<FlexFormField>();
        }
        return this.flexFormField;
    }

}
