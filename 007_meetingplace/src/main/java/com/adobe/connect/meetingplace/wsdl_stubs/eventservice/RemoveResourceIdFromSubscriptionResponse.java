/*
 * Empty response root element for removing a resource id. It has no fields and no child elements,
 * so it carries nothing beyond its presence.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "removeResourceIdFromSubscriptionResponse")
public class RemoveResourceIdFromSubscriptionResponse {

	public RemoveResourceIdFromSubscriptionResponse() {
	}
}
