package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.ws.WebFault;

/**
 * This form of the exception is used when implementing a web service and we want to specify a detail object in the exception.
 *
 *
 */
@WebFault(name = "FaultDetail", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
public class FaultDetail_Exception
    extends Exception {

    /**
     * Java type that goes as soapenv:Fault detail element.
     *
     */
    private FaultDetail faultDetail;
    /**
     * This is a fixed serialization id. Change it only if the serialized form is meant to become
     * incompatible with earlier instances.
     */
    public final static long serialVersionUID = 20110111161556L;

    /**
     * Creates a new instance of the exception with no message or cause.
     *
     */
    public FaultDetail_Exception() {
        super();
    }

    /**
     * Creates a new instance of the exception with a message and no cause.
     *
     */
    public FaultDetail_Exception(String message) {
        super(message);
    }

    /**
     * Creates a new instance of the exception with a message and a cause.
     *
     */
    public FaultDetail_Exception(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new instance of the exception with a message and a source fault bean.
     *
     */
    public FaultDetail_Exception(String message, FaultDetail faultDetail) {
        super(message);
        // The detail bean is kept for getFaultInfo. The constructors that take no FaultDetail
        // leave it null.
        this.faultDetail = faultDetail;
    }

    /**
     * Creates a new instance of the exception with a message, a source fault bean and a cause.
     *
     */
    public FaultDetail_Exception(String message, FaultDetail faultDetail, Throwable cause) {
        super(message, cause);
        // The detail bean is stored together with the cause, so that callers can inspect both of
        // them.
        this.faultDetail = faultDetail;
    }

    /**
     * Gets the source fault bean for this exception.
     *
     */
    public FaultDetail getFaultInfo() {
        // This is the name that JAX-WS requires in order to find the fault bean. The result is
        // null when the exception was built without a detail.
        return faultDetail;
    }

}
