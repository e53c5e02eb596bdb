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
@XmlType(name = "", propOrder = { "resourceType", "eventTypeList", "callbackServiceInfo", "expiration" })
@XmlRootElement(name = "subscribeForAllResources")
public class SubscribeForAllResources {

    // Same as subscribe but with no resourceIdList, so this request covers every resource of the
    // given type. A null field is written as an element marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected ResourceTypeEnum resourceType;
    // A null list is sent as nil, and whatever that means is up to the service.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfShortEventTypeEnum eventTypeList;
    // Always emitted. When null it is sent as nil, not left out.
    @XmlElement(required = true, nillable = true)
    protected CallbackServiceInfo callbackServiceInfo;
    // Not nillable, so leaving it null drops the element even though the schema requires it.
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
