/*
 * Remote interface of the login service. Each method is a SOAP operation whose arguments and
 * result JAXB wraps in the request and response classes named in its annotations. Server-side
 * errors arrive as FaultDetail_Exception, whose getFaultInfo returns the fault detail.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * XmlSeeAlso adds ObjectFactory to the JAXB context the proxy builds, so the types it registers
 * can be bound.
 */
@WebService(targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService", name = "LoginServicePortType")
@XmlSeeAlso({ObjectFactory.class})
public interface LoginServicePortType {

    // Sends an empty getVersion element; the returned String is read from the version element of
    // GetVersionResponse.
    @WebResult(name = "version", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService")
    @RequestWrapper(localName = "getVersion", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService", className = "com.adobe.connect.meetingplace.wsdl_stubs.loginservice.GetVersion")
    @WebMethod
    @ResponseWrapper(localName = "getVersionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService", className = "com.adobe.connect.meetingplace.wsdl_stubs.loginservice.GetVersionResponse")
    public String getVersion()
            throws FaultDetail_Exception;

    // Sends username and password as separate elements of a checkUserCredentials wrapper. The
    // result is the out element of CheckUserCredentialsResponse, which the schema marks nillable,
    // so the returned BasicUserInfo may be null.
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService")
    @RequestWrapper(localName = "checkUserCredentials", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService", className = "com.adobe.connect.meetingplace.wsdl_stubs.loginservice.CheckUserCredentials")
    @WebMethod
    @ResponseWrapper(localName = "checkUserCredentialsResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService", className = "com.adobe.connect.meetingplace.wsdl_stubs.loginservice.CheckUserCredentialsResponse")
    public BasicUserInfo checkUserCredentials(
            @WebParam(name = "username", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService")
            String username,
            @WebParam(name = "password", targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService")
            String password
    )
            throws FaultDetail_Exception;
}
