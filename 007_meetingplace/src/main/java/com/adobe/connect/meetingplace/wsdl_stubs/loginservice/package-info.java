/**
 * Sets the package's default XML namespace and requires locally declared elements to be
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://mpe.cisco.com/webservices/services/LoginService", elementFormDefault = XmlNsForm.QUALIFIED)
package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
