package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Same order and nil rules as the single-id request. The list is sent as an ArrayOfString wrapper
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"subscriptionId", "resourceIdList"})
@XmlRootElement(name = "addResourceListToSubscription")
public class AddResourceListToSubscription
{

    @XmlElement(required = true, nillable = true)
    protected String subscriptionId;

    @XmlElement(required = true, nillable = true)
    protected ArrayOfString resourceIdList;

    /**
     * Gets the value of the subscriptionId property.
     *
     * @return possible object is {@link String }
     */
    public String getSubscriptionId()
    {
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
     * Gets the value of the resourceIdList property.
     *
     * @return possible object is {@link ArrayOfString }
     */
    public ArrayOfString getResourceIdList()
    {
        return resourceIdList;
    }

    /**
     * Sets the value of the resourceIdList property.
     *
     * @param value allowed object is {@link ArrayOfString }
     */
    public void setResourceIdList(ArrayOfString value)
    {
        // A null list is marshalled as a nil element, which is not the same as an empty wrapper.
        this.resourceIdList = value;
    }

}
