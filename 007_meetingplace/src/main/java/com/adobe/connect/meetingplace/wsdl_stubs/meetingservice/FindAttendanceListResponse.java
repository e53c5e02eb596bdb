package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of findAttendanceList: the attendance records, in the element "out".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "findAttendanceListResponse")
public class FindAttendanceListResponse {

    // Required but nillable, so getOut returns null after a nil reply and callers must check it.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfAttendanceInfo out;

    public ArrayOfAttendanceInfo getOut() {
        return out;
    }

    public void setOut(ArrayOfAttendanceInfo value) {
        this.out = value;
    }

}
