/*
 * Builds a JAX-WS client for the event service. A static block fixes a default WSDL URL, and the
 * constructors hand a WSDL location and service name to Service. getEventServiceHttpPort then asks
 * Service for a typed proxy bound to the EventServiceHttpPort port. An instance must be
 * constructed first, and remote operations are reached only through the proxy these getters
 * return.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EventService",
        wsdlLocation = "file:../conf/MP8.0WSDLFiles/EventService.wsdl",
        targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
public class EventService
        extends Service
{

    /**
     * Default WSDL URL used by the no-argument constructor; it is null when the hard-coded string
     * fails to parse.
     */
    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://mpe.cisco.com/webservices/services/EventService", "EventService");
    public final static QName EventServiceHttpPort = new QName("http://mpe.cisco.com/webservices/services/EventService", "EventServiceHttpPort");

    static
    {
        // Starts as null so the final field is assigned on every path, even after a parse failure.
        URL url = null;
        try
        {
            url = new URL("file:../conf/MP8.0WSDLFiles/EventService.wsdl");
        } catch (MalformedURLException e)
        {
            System.err.println("Can not initialize the default wsdl from file:../conf/MP8.0WSDLFiles/EventService.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public EventService(URL wsdlLocation)
    {
        super(wsdlLocation, SERVICE);
    }

    public EventService(URL wsdlLocation, QName serviceName)
    {
        super(wsdlLocation, serviceName);
    }

    public EventService()
    {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * @return A proxy port
     */
    @WebEndpoint(name = "EventServiceHttpPort")
    public EventServicePortType getEventServiceHttpPort()
    {
        // Returns a dynamic proxy whose calls go to the EventServiceHttpPort endpoint that the
        // WSDL describes.
        return super.getPort(EventServiceHttpPort, EventServicePortType.class);
    }

    /**
     * @param features A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     *                 Supported features not in the <code>features</code> parameter will have
     *                 their default values.
     * @return A proxy port
     */
    @WebEndpoint(name = "EventServiceHttpPort")
    public EventServicePortType getEventServiceHttpPort(WebServiceFeature... features)
    {
        return super.getPort(EventServiceHttpPort, EventServicePortType.class, features);
    }

}
