package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper type for a repeated, nillable AttendanceInfo element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAttendanceInfo", namespace = "http://custom.data.meetingplace.cisco.com", propOrder = {
    "attendanceInfo"
})
public class ArrayOfAttendanceInfo {

    @XmlElement(name = "AttendanceInfo", nillable = true)
    protected List<AttendanceInfo> attendanceInfo;

    /**
     * Gets the value of the attendanceInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attendanceInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttendanceInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttendanceInfo }
     * 
     * 
     */
    public List<AttendanceInfo> getAttendanceInfo() {
        // Lazy creation means this getter never returns null, so an absent list reads as empty.
        // Nil entries may still appear inside the list as null items.
        if (attendanceInfo == null) {
            attendanceInfo = new ArrayList<AttendanceInfo>();
        }
        return this.attendanceInfo;
    }

}
