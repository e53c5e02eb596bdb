/*
 * Holds a request that removes a list of resource ids from a subscription. JAXB binds it by field
 * access to its root element, with subscriptionId before the list.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "subscriptionId", "resourceIdList" })
@XmlRootElement(name = "removeResourceListFromSubscription")
public class RemoveResourceListFromSubscription {

	@XmlElement(required = true, nillable = true)
	protected String subscriptionId;
	// Unlike the single-string request, the ids arrive as an ArrayOfString. Because the element is
	// required and nillable, a null list is sent as a nil element.
	@XmlElement(required = true, nillable = true)
	protected ArrayOfString resourceIdList;

	public RemoveResourceListFromSubscription() {
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String value) {
		subscriptionId = value;
	}

	public ArrayOfString getResourceIdList() {
		return resourceIdList;
	}

	public void setResourceIdList(ArrayOfString value) {
		resourceIdList = value;
	}
}
