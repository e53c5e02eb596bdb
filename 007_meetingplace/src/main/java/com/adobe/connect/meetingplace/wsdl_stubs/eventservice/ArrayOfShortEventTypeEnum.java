package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lives in the enums namespace, not the beans or service namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfShortEventTypeEnum", namespace = "http://enums.webservices.meetingplace.cisco.com", propOrder = {
        "shortEventTypeEnum"
})
public class ArrayOfShortEventTypeEnum
{

    // Nillable items mean a received list can contain null entries.
    @XmlElement(name = "ShortEventTypeEnum", nillable = true)
    protected List<ShortEventTypeEnum> shortEventTypeEnum;

    /**
     * Gets the value of the shortEventTypeEnum property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is why
     * there is not a <CODE>set</CODE> method for the shortEventTypeEnum property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     * getShortEventTypeEnum().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list {@link ShortEventTypeEnum }
     */
    public List<ShortEventTypeEnum> getShortEventTypeEnum()
    {
        // Created on first access, so an absent or empty element still gives an empty, non-null
        // list.
        if (shortEventTypeEnum == null)
        {
            shortEventTypeEnum = new ArrayList<ShortEventTypeEnum>();
        }
        return this.shortEventTypeEnum;
    }

}
