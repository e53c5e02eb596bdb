package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated DayPatternEnum element. Entries are nillable, so the list can hold
 * nulls.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfDayPatternEnum", namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "dayPatternEnum"
})
public class ArrayOfDayPatternEnum {

    @XmlElement(name = "DayPatternEnum", nillable = true)
    protected List<DayPatternEnum> dayPatternEnum;

    /**
     * Gets the value of the dayPatternEnum property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dayPatternEnum property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDayPatternEnum().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DayPatternEnum }
     * 
     * 
     */
    public List<DayPatternEnum> getDayPatternEnum() {
        // Creates the list on first access; the getter never returns null and an absent list reads
        // as empty.
        if (dayPatternEnum == null) {
            dayPatternEnum = new ArrayList<DayPatternEnum>();
        }
        return this.dayPatternEnum;
    }

}
