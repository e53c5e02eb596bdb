/**
 * Gives this package's JAXB classes a default XML namespace and qualifies their local elements
 * with it.
 */
@XmlSchema(namespace = "http://mpe.cisco.com/webservices/services/MeetingService", elementFormDefault = XmlNsForm.QUALIFIED)
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
