package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="out" type="{http://soap.businesslayer.meetingplace.cisco.com}MeetingInfo" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"out"})
@XmlRootElement(name = "startReservationlessMeetingResponse")
public class StartReservationlessMeetingResponse {

    // Marked required and nillable, so this element is always written; a null value goes out as an
    // element flagged xsi:nil rather than being left out. Callers reading the response should
    // expect getOut() to return null when the service sent nil.
    @XmlElement(required = true, nillable = true)
    protected MeetingInfo out;

    // JAXB needs a public no-argument constructor to create this class while unmarshalling.
    public StartReservationlessMeetingResponse() {
        super();
    }

    /**
     * Gets the value of the out property.
     * @return The Out property data type - MeetingInfo
     */
    public MeetingInfo getOut() {
        return out;
    }

    /**
     * Sets the value of the out property.
     * @param value MeetingInfo data type
     */
    public void setOut(MeetingInfo value) {
        this.out = value;
    }

}
