/*
 * Holds a request for the state event of one meeting under a subscription, bound by field access
 * to its root element.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "subscriptionId", "uniqueMtgId" })
@XmlRootElement(name = "requestMeetingStateEvent")
public class RequestMeetingStateEvent {

	@XmlElement(required = true, nillable = true)
	protected String subscriptionId;
	// A primitive int with no @XmlElement annotation. It defaults to 0 and, since it cannot be
	// null, is always written.
	protected int uniqueMtgId;

	public RequestMeetingStateEvent() {
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String value) {
		subscriptionId = value;
	}

	public int getUniqueMtgId() {
		return uniqueMtgId;
	}

	public void setUniqueMtgId(int value) {
		uniqueMtgId = value;
	}
}
