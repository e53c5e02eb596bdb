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
 *         &lt;element name="out" type="{http://webservices.meetingplace.cisco.com}subscriptionStatusResponse"/&gt;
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
    "out"
})
@XmlRootElement(name = "getSubscriptionStatusResponse")
public class GetSubscriptionStatusResponse {

    // This element is both required and nillable, so it is always written but may carry xsi:nil. A
    // null out therefore still produces an element on the wire.
    @XmlElement(required = true, nillable = true)
    protected SubscriptionStatusResponse out;

    /**
     * Gets the value of the out property.
     *
     * @return
     *     possible object is
     *     {@link SubscriptionStatusResponse }
     *
     */
    public SubscriptionStatusResponse getOut() {
        // This can be null when the server sent the element as nil.
        return out;
    }

    /**
     * Sets the value of the out property.
     *
     * @param value
     *     allowed object is
     *     {@link SubscriptionStatusResponse }
     *
     */
    public void setOut(SubscriptionStatusResponse value) {
        this.out = value;
    }

}
