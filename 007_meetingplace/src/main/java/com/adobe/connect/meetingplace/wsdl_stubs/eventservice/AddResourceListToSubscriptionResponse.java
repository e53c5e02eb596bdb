/*
 * Maps the empty addResourceListToSubscriptionResponse root element, so an unmarshalled reply
 * carries no data beyond its arrival.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access plus an anonymous type leaves JAXB nothing to bind.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "addResourceListToSubscriptionResponse")
public class AddResourceListToSubscriptionResponse
{
}
