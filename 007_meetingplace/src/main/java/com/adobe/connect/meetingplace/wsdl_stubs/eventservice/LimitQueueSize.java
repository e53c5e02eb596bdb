package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="subscriptionId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="limit" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "subscriptionId",
    "limit"
})
@XmlRootElement(name = "limitQueueSize")
public class LimitQueueSize {

    // Required and nillable means that a null id is sent as an explicit nil element, not left out.
    // The service then decides how to handle it.
    @XmlElement(required = true, nillable = true)
    protected String subscriptionId;
    // The schema type is int, but the field is boxed so that it can carry nil. Unboxing a null
    // limit into an int throws a NullPointerException.
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer limit;

    /**
     * Gets the value of the subscriptionId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Sets the value of the subscriptionId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSubscriptionId(String value) {
        this.subscriptionId = value;
    }

    /**
     * Gets the value of the limit property.
     *
     */
    public Integer getLimit() {
        // This may return null, so do not auto-unbox it without checking first.
        return limit;
    }

    /**
     * Sets the value of the limit property.
     *
     */
    public void setLimit(Integer value) {
        this.limit = value;
    }

}
