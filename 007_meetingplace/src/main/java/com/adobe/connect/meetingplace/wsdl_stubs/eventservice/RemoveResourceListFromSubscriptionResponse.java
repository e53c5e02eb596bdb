/*
 * Empty response root element for removing a resource list. It declares no fields, so JAXB reads
 * and writes it with no children.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "removeResourceListFromSubscriptionResponse")
public class RemoveResourceListFromSubscriptionResponse {

	public RemoveResourceListFromSubscriptionResponse() {
		
	}
}
