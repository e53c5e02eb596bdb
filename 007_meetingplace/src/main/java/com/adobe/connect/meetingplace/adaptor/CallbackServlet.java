/*
 * Receives MeetingPlace callback events over HTTP and turns each XML request body into an Evt
 * using a pooled JAXB unmarshaller. It then passes the event to the handler of the adaptor whose
 * id is the servlet path. Any failure while reading, parsing or dispatching becomes a
 * ServletException; otherwise the reply is status 200 with no body written.
 */
package com.adobe.connect.meetingplace.adaptor;

import com.adobe.connect.meetingplace.jaxb_stubs.Evt;
import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.FailureCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * This servlet handles all callback from cisco.
 */
public class CallbackServlet extends HttpServlet {

    private static final long serialVersionUID = -6357254909711633195L;

    private static final Logger logger = Logger.getLogger(CallbackServlet.class.getName());

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            handleEvent(request);
        } catch (Exception exception) {
            // Because this throws, the content type and status below are set only when handleEvent
            // succeeded.
            throw new ServletException(new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, exception));
        }

        response.setContentType("text/html");
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Retrieves the event, constructs the event object and invokes dispatcher to handle the event.
     */
    private void handleEvent(HttpServletRequest request) throws Exception {
        final BufferedReader reader = request.getReader();
        final StringBuffer eventData = new StringBuffer();
        String line;
        // readLine strips line terminators, so the collected body is the request lines joined with
        // no newlines.
        while ((line = reader.readLine()) != null) {
            eventData.append(line);
        }
        // substring(1) drops the leading slash, so a servlet path of "/abc" yields adaptor id
        // "abc".
        final String adaptorId  = request.getServletPath().substring(1);

        logger.debug("Event received for adaptor: " + adaptorId);
        logger.info(eventData.toString());

        // DTDs and external entities are disabled so request bodies cannot pull in outside resources
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        Unmarshaller unmarshaller = (Unmarshaller) Constants.UNMARSHALLER_POOL.borrowObject();
        Evt callbackEvent;
        try {
            // getBytes() encodes with the platform default charset before the XML reader decodes
            // the bytes.
            XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(new ByteArrayInputStream(eventData.toString().getBytes()));
            callbackEvent = (Evt) unmarshaller.unmarshal(xmlReader);
        } finally {
            // Returning in finally keeps the pool from losing an unmarshaller when unmarshal
            // throws.
            Constants.UNMARSHALLER_POOL.returnObject(unmarshaller);
        }

        // An unknown adaptor id is only logged, and the caller still receives status 200.
        final MeetingPlaceAdaptor adaptor = Constants.INSTANCE_ID_TO_ADAPTOR_MAP.get(adaptorId);
        if (adaptor != null) {
            adaptor.getEventHandler().handleEvent(callbackEvent);
        } else {
            logger.warn("Received an event for invalid adaptor:" + adaptorId);
        }

    }
}
