/*
 * Holds a request that removes resources from a subscription, with the ids given as one string.
 * JAXB binds the fields directly to the removeResourceIdFromSubscription root element, whose two
 * children follow propOrder.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "subscriptionId", "resourceIdList" })
@XmlRootElement(name = "removeResourceIdFromSubscription")
public class RemoveResourceIdFromSubscription {

	// Both elements are required and nillable, so a null field is written as a nil element rather
	// than left out. Here resourceIdList is a single String, not an ArrayOfString.
	@XmlElement(required = true, nillable = true)
	protected String subscriptionId;
	@XmlElement(required = true, nillable = true)
	protected String resourceIdList;

	public RemoveResourceIdFromSubscription() {
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String value) {
		subscriptionId = value;
	}

	public String getResourceIdList() {
		return resourceIdList;
	}

	public void setResourceIdList(String value) {
		resourceIdList = value;
	}
}
