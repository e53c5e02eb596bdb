package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element name="out" type="{http://beans.event.businesslayer.meetingplace.cisco.com}SubscriptionInfo"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "out" })
@XmlRootElement(name = "subscribeResponse")
public class SubscribeResponse {

    // The response carries the new subscription's info. It may come back null when the service
    // sends nil, so check it before use.
    @XmlElement(required = true, nillable = true)
    protected SubscriptionInfo out;

    /**
     * Gets the value of the out property.
     *
     * @return possible object is {@link SubscriptionInfo }
     *
     */
    public SubscriptionInfo getOut() {
        return out;
    }

    /**
     * Sets the value of the out property.
     *
     * @param value
     *            allowed object is {@link SubscriptionInfo }
     *
     */
    public void setOut(final SubscriptionInfo value) {
        out = value;
    }

}
