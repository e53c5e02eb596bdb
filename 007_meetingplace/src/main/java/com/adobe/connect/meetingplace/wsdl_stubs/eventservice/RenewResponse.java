/*
 * Holds the renew reply, whose single out child is unmarshalled into a SubscriptionInfo.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "out" })
@XmlRootElement(name = "renewResponse")
public class RenewResponse {

	// Because out is nillable, a nil element in the reply unmarshals to null here.
	@XmlElement(required = true, nillable = true)
	protected SubscriptionInfo out;

	public RenewResponse() {
	}

	public SubscriptionInfo getOut() {
		return out;
	}

	public void setOut(SubscriptionInfo value) {
		out = value;
	}
}
