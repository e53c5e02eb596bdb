/*
 * Holds a renew request that pairs a subscription id with a new expiration time. JAXB binds it by
 * field access to the renew root element, with the children in the order given by propOrder.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "subscriptionId", "expiration" })
@XmlRootElement(name = "renew")
public class Renew {

	@XmlElement(required = true, nillable = true)
	protected String subscriptionId;
	// The expiration is required but, unlike subscriptionId, not nillable. @XmlSchemaType maps it
	// to the XML Schema dateTime type, so it is written in that lexical form.
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar expiration;

	public Renew() {
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String value) {
		subscriptionId = value;
	}

	public XMLGregorianCalendar getExpiration() {
		return expiration;
	}

	public void setExpiration(XMLGregorianCalendar value) {
		expiration = value;
	}
}
