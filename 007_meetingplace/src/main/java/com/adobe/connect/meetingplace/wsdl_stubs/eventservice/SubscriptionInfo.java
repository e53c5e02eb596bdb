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
 * Java class for SubscriptionInfo complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SubscriptionInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="expiration" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="subscriptionId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubscriptionInfo", namespace = "http://beans.event.businesslayer.meetingplace.cisco.com", propOrder = {
        "expiration", "subscriptionId" })
public class SubscriptionInfo {

    // It is optional, with minOccurs 0. Null means the element was absent.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expiration;
    // Wrapped in JAXBElement so that an absent element, where the field is null, can be told apart
    // from an element that is present but nil or empty. Reading the id needs getValue() after a
    // null check. The namespace is the bean namespace, not the package's service namespace.
    @XmlElementRef(name = "subscriptionId", namespace = "http://beans.event.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> subscriptionId;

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

    /**
     * Gets the value of the subscriptionId property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Sets the value of the subscriptionId property.
     *
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setSubscriptionId(final JAXBElement<String> value) {
        subscriptionId = value;
    }

}
