package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for ServerTime complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServerTime", namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", propOrder = {
    "time",
    "timeZone"
})
public class ServerTime
{

    // Wrapped in JAXBElement so an absent element (null field) can be told apart from one sent as
    // xsi:nil (element with nil set).
    @XmlElementRef(name = "time", namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<XMLGregorianCalendar> time;
    // Same wrapping as time: null means the element is left out, a nil JAXBElement means it was
    // sent empty.
    @XmlElementRef(name = "timeZone", namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> timeZone;

    /**
     * Gets the value of the time property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     *     
     */
    public JAXBElement<XMLGregorianCalendar> getTime() {
        // A non-null result may still hold a nil value; check isNil() before reading getValue().
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     *     
     */
    public void setTime(JAXBElement<XMLGregorianCalendar> value) {
        this.time = value;
    }

    /**
     * Gets the value of the timeZone property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getTimeZone() {
        // As with getTime, check isNil() on a non-null result before using the string.
        return timeZone;
    }

    /**
     * Sets the value of the timeZone property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setTimeZone(JAXBElement<String> value) {
        this.timeZone = value;
    }

}
