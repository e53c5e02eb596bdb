/*
 * JAX-WS client entry point for the meeting SOAP service. It loads a WSDL, by default from a
 * relative file path, and hands out MeetingServicePortType proxies bound to the
 * MeetingServiceHttpPort endpoint. Build the service first, then call getMeetingServiceHttpPort to
 * get a proxy for the remote calls.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "MeetingService",
                  wsdlLocation = "file:../conf/MP8.0WSDLFiles/MeetingService.wsdl",
                  targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
public class MeetingService
    extends Service
{

    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("http://mpe.cisco.com/webservices/services/MeetingService", "MeetingService");
    public final static QName MeetingServiceHttpPort = new QName("http://mpe.cisco.com/webservices/services/MeetingService", "MeetingServiceHttpPort");
    static {
        // The URL is a relative file path, so where the WSDL is found depends on the process's
        // working directory. If the URL cannot be built, WSDL_LOCATION stays null and only the
        // message below is printed.
        URL url = null;
        try {
            url = new URL("file:../conf/MP8.0WSDLFiles/MeetingService.wsdl");
        } catch (MalformedURLException e) {
            System.err.println("Can not initialize the default wsdl from file:../conf/MP8.0WSDLFiles/MeetingService.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public MeetingService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public MeetingService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public MeetingService() {
        super(WSDL_LOCATION, SERVICE);
    }

    @WebEndpoint(name = "MeetingServiceHttpPort")
    public MeetingServicePortType getMeetingServiceHttpPort() {
        return super.getPort(MeetingServiceHttpPort, MeetingServicePortType.class);
    }

    @WebEndpoint(name = "MeetingServiceHttpPort")
    public MeetingServicePortType getMeetingServiceHttpPort(WebServiceFeature... features) {
        return super.getPort(MeetingServiceHttpPort, MeetingServicePortType.class, features);
    }

}
