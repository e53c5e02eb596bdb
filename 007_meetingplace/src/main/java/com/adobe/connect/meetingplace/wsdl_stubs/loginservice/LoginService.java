/*
 * Client-side JAX-WS entry point for the login web service. It pairs a WSDL location with the
 * service QName and hands out proxies implementing LoginServicePortType for the
 * LoginServiceHttpPort endpoint. The default WSDL URL is fixed once, at class load. The
 * no-argument constructor uses that default, while the others take a caller-supplied URL. Callers
 * build a LoginService first, then call getLoginServiceHttpPort to get the proxy they invoke.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "LoginService",
                  wsdlLocation = "file:../conf/MP8.0WSDLFiles/LoginService.wsdl",
                  targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService")
public class LoginService
        extends Service {

    /**
     * Null when the default URL failed to parse; the no-argument constructor passes it on
     * unchanged.
     */
    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://mpe.cisco.com/webservices/services/LoginService", "LoginService");
    public final static QName LoginServiceHttpPort = new QName("http://mpe.cisco.com/webservices/services/LoginService", "LoginServiceHttpPort");
    static {
        // Kept in a local so that the final field is assigned exactly once, on both the success
        // and the failure path.
        URL url = null;
        try {
            url = new URL("file:../conf/MP8.0WSDLFiles/LoginService.wsdl");
        } catch (MalformedURLException e) {
            System.err.println("Can not initialize the default wsdl from file:../conf/MP8.0WSDLFiles/LoginService.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public LoginService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public LoginService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public LoginService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     *
     * @return
     *     returns LoginServicePortType
     */
    @WebEndpoint(name = "LoginServiceHttpPort")
    public LoginServicePortType getLoginServiceHttpPort() {
        // Each call asks the Service base class for a proxy bound to the port QName declared
        // above; the features overload below does the same with extra settings applied.
        return super.getPort(LoginServiceHttpPort, LoginServicePortType.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LoginServicePortType
     */
    @WebEndpoint(name = "LoginServiceHttpPort")
    public LoginServicePortType getLoginServiceHttpPort(WebServiceFeature... features) {
        return super.getPort(LoginServiceHttpPort, LoginServicePortType.class, features);
    }

}
