/*
 * Holds a request for state events of several meetings under one subscription, bound by field
 * access in propOrder.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "subscriptionId", "uniqueMtgIdSet" })
@XmlRootElement(name = "requestMeetingStateEventSet")
public class RequestMeetingStateEventSet {

	@XmlElement(required = true, nillable = true)
	protected String subscriptionId;
	// Meeting ids go in an ArrayOfInt wrapper rather than an int array, and a null wrapper is sent
	// as a nil element.
	@XmlElement(required = true, nillable = true)
	protected ArrayOfInt uniqueMtgIdSet;

	public RequestMeetingStateEventSet() {
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String value) {
		subscriptionId = value;
	}

	public ArrayOfInt getUniqueMtgIdSet() {
		return uniqueMtgIdSet;
	}

	public void setUniqueMtgIdSet(ArrayOfInt value) {
		uniqueMtgIdSet = value;
	}
}
