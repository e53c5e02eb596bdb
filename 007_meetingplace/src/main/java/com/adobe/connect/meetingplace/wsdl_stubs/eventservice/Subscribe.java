package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="resourceType" type="{http://enums.webservices.meetingplace.cisco.com}ResourceTypeEnum" nillable="true"/>
 *         &lt;element name="eventTypeList" type="{http://beans.webservices.meetingplace.cisco.com}ArrayOfShortEventTypeEnum" nillable="true"/>
 *         &lt;element name="resourceIdList" type="{http://beans.webservices.meetingplace.cisco.com}ArrayOfString" nillable="true"/>
 *         &lt;element name="callbackServiceInfo" type="{http://beans.webservices.meetingplace.cisco.com}CallbackServiceInfo" nillable="true"/>
 *         &lt;element name="expiration" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "resourceType", "eventTypeList", "resourceIdList",
        "callbackServiceInfo", "expiration" })
@XmlRootElement(name = "subscribe")
public class Subscribe {

    // Required and nillable, so a null field is still written as an element marked xsi:nil rather
    // than left out. The field order in propOrder must match the schema sequence.
    @XmlElement(required = true, nillable = true)
    protected ResourceTypeEnum resourceType;
    // The event types to subscribe to. Null sends a nil element, not an empty list.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfShortEventTypeEnum eventTypeList;
    // The specific resource ids to watch. It sits between eventTypeList and callbackServiceInfo in
    // propOrder, and moving it breaks the element sequence the service expects.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfString resourceIdList;
    // Tells the service where to deliver events. It may be nil on the wire, but the element is
    // always present.
    @XmlElement(required = true, nillable = true)
    protected CallbackServiceInfo callbackServiceInfo;
    // Required but not nillable, so a null expiration gives no nil marker and the element is
    // simply missing, which breaks the schema's required rule. Set it before marshalling.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expiration;

    /**
     * Gets the value of the resourceType property.
     *
     * @return possible object is {@link ResourceTypeEnum }
     *
     */
    public ResourceTypeEnum getResourceType() {
        return resourceType;
    }

    /**
     * Sets the value of the resourceType property.
     *
     * @param value
     *            allowed object is {@link ResourceTypeEnum }
     *
     */
    public void setResourceType(final ResourceTypeEnum value) {
        resourceType = value;
    }

    /**
     * Gets the value of the eventTypeList property.
     *
     * @return possible object is {@link ArrayOfShortEventTypeEnum }
     *
     */
    public ArrayOfShortEventTypeEnum getEventTypeList() {
        return eventTypeList;
    }

    /**
     * Sets the value of the eventTypeList property.
     *
     * @param value
     *            allowed object is {@link ArrayOfShortEventTypeEnum }
     *
     */
    public void setEventTypeList(final ArrayOfShortEventTypeEnum value) {
        eventTypeList = value;
    }

    /**
     * Gets the value of the resourceIdList property.
     *
     * @return possible object is {@link ArrayOfString }
     *
     */
    public ArrayOfString getResourceIdList() {
        return resourceIdList;
    }

    /**
     * Sets the value of the resourceIdList property.
     *
     * @param value
     *            allowed object is {@link ArrayOfString }
     *
     */
    public void setResourceIdList(final ArrayOfString value) {
        resourceIdList = value;
    }

    /**
     * Gets the value of the callbackServiceInfo property.
     *
     * @return possible object is {@link CallbackServiceInfo }
     *
     */
    public CallbackServiceInfo getCallbackServiceInfo() {
        return callbackServiceInfo;
    }

    /**
     * Sets the value of the callbackServiceInfo property.
     *
     * @param value
     *            allowed object is {@link CallbackServiceInfo }
     *
     */
    public void setCallbackServiceInfo(final CallbackServiceInfo value) {
        callbackServiceInfo = value;
    }

    /**
     * Gets the value of the expiration property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getExpiration() {
        return expiration;
    }

    /**
     * Sets the value of the expiration property.
     *
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setExpiration(final XMLGregorianCalendar value) {
        expiration = value;
    }

}
