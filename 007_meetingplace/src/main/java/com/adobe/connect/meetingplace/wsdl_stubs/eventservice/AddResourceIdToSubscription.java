package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child element order on the wire. Both elements are required but nillable, so
 * a null value is written as xsi:nil rather than left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"subscriptionId", "resourceId"})
@XmlRootElement(name = "addResourceIdToSubscription")
public class AddResourceIdToSubscription
{

    @XmlElement(required = true, nillable = true)
    protected String subscriptionId;

    @XmlElement(required = true, nillable = true)
    protected String resourceId;

    /**
     * Gets the value of the subscriptionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSubscriptionId()
    {
        // Null can mean either an element marked xsi:nil or one that was missing.
        return subscriptionId;
    }

    /**
     * Sets the value of the subscriptionId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubscriptionId(String value)
    {
        this.subscriptionId = value;
    }

    /**
     * Gets the value of the resourceId property.
     *
     * @return possible object is {@link String }
     */
    public String getResourceId()
    {
        return resourceId;
    }

    /**
     * Sets the value of the resourceId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setResourceId(String value)
    {
        // Setting null here makes the marshalled element carry xsi:nil="true".
        this.resourceId = value;
    }

}
