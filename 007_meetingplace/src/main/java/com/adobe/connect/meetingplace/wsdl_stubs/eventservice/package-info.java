/**
 * Sets the default XML namespace for this package's JAXB bindings and qualifies local elements
 * with it.
 */
@XmlSchema(namespace = "http://mpe.cisco.com/webservices/services/EventService", elementFormDefault = XmlNsForm.QUALIFIED)
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
