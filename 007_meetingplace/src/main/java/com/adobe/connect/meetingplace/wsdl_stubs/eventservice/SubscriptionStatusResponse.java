package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for SubscriptionStatusResponse complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SubscriptionStatusResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="eventTypeSet" type="{http://beans.webservices.meetingplace.cisco.com}ArrayOfShortEventTypeEnum" minOccurs="0"/>
 *         &lt;element name="expirationTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="resourceIdSet" type="{http://beans.webservices.meetingplace.cisco.com}ArrayOfString" minOccurs="0"/>
 *         &lt;element name="resourceType" type="{http://enums.webservices.meetingplace.cisco.com}ResourceTypeEnum" minOccurs="0"/>
 *         &lt;element name="subscriptionTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubscriptionStatusResponse", namespace = "http://beans.webservices.meetingplace.cisco.com", propOrder = {
        "eventTypeSet", "expirationTime", "resourceIdSet", "resourceType", "subscriptionTime" })
public class SubscriptionStatusResponse {

    // A JAXBElement wrapper separates a missing element, where the field is null, from one that is
    // present but nil. Callers must null-check both the wrapper and getValue().
    @XmlElementRef(name = "eventTypeSet", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfShortEventTypeEnum> eventTypeSet;
    // Plain field: optional, and null when absent.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expirationTime;
    // Like eventTypeSet, both the wrapper and its value may be null.
    @XmlElementRef(name = "resourceIdSet", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> resourceIdSet;
    // Wrapped even though it is an enum, so an absent element and a nil one stay distinct. The
    // namespace here is beans, not enums. That namespace applies to the element name, while the
    // enums namespace applies to the type.
    @XmlElementRef(name = "resourceType", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ResourceTypeEnum> resourceType;
    // Optional, and null when the service leaves it out.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar subscriptionTime;

    /**
     * Gets the value of the eventTypeSet property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link ArrayOfShortEventTypeEnum }{@code >}
     *
     */
    public JAXBElement<ArrayOfShortEventTypeEnum> getEventTypeSet() {
        return eventTypeSet;
    }

    /**
     * Sets the value of the eventTypeSet property.
     *
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link ArrayOfShortEventTypeEnum }{@code >}
     *
     */
    public void setEventTypeSet(final JAXBElement<ArrayOfShortEventTypeEnum> value) {
        eventTypeSet = value;
    }

    /**
     * Gets the value of the expirationTime property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getExpirationTime() {
        return expirationTime;
    }

    /**
     * Sets the value of the expirationTime property.
     *
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setExpirationTime(final XMLGregorianCalendar value) {
        expirationTime = value;
    }

    /**
     * Gets the value of the resourceIdSet property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     */
    public JAXBElement<ArrayOfString> getResourceIdSet() {
        return resourceIdSet;
    }

    /**
     * Sets the value of the resourceIdSet property.
     *
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     */
    public void setResourceIdSet(final JAXBElement<ArrayOfString> value) {
        resourceIdSet = value;
    }

    /**
     * Gets the value of the resourceType property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link ResourceTypeEnum }{@code >}
     *
     */
    public JAXBElement<ResourceTypeEnum> getResourceType() {
        return resourceType;
    }

    /**
     * Sets the value of the resourceType property.
     *
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link ResourceTypeEnum }{@code >}
     *
     */
    public void setResourceType(final JAXBElement<ResourceTypeEnum> value) {
        resourceType = value;
    }

    /**
     * Gets the value of the subscriptionTime property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getSubscriptionTime() {
        return subscriptionTime;
    }

    /**
     * Sets the value of the subscriptionTime property.
     *
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setSubscriptionTime(final XMLGregorianCalendar value) {
        subscriptionTime = value;
    }

}
