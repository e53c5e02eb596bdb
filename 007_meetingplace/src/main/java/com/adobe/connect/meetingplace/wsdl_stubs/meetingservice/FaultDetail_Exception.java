package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.ws.WebFault;

/**
 * The WebFault name and namespace must match the fault detail element in the service contract, or
 * SOAP faults will not be mapped to this exception.
 */
@WebFault(name = "FaultDetail", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
public class FaultDetail_Exception
        extends Exception {
    /**
     * Java type that goes as soapenv:Fault detail element.
     */
    private FaultDetail faultDetail;

    /**
     * Fixed serial id keeps serialized forms compatible while the fields stay the same.
     */
    public static final long serialVersionUID = 20110111161615L;

    /**
     * Default constructor for the Fault Exception
     */
    public FaultDetail_Exception() {
        // Leaves faultDetail null.
        super();
    }

    /**
     * Constructor with 1 arguments
     *
     * @param message error message
     */
    public FaultDetail_Exception(String message) {
        // The message is kept but there is no detail, so getFaultInfo returns null.
        super(message);
    }

    /**
     * Constructor with 2 arguments
     *
     * @param message error message
     * @param cause   exception cause
     */
    public FaultDetail_Exception(String message, Throwable cause) {
        // The cause is kept for stack traces. faultDetail stays null.
        super(message, cause);
    }

    /** Constructor with 2 arguments
     *
     * @param message error message
     * @param faultDetail detail document for SOAP Fault
     */
    public FaultDetail_Exception(String message, FaultDetail faultDetail) {
        super(message);
        // Constructors without a faultDetail leave it null, so getFaultInfo can return null.
        this.faultDetail = faultDetail;
    }

    /**
     * Constructor with 3 arguments
     *
     * @param message error message
     * @param faultDetail detail document for SOAP Fault
     * @param cause   exception cause
     */
    public FaultDetail_Exception(String message, FaultDetail faultDetail, Throwable cause) {
        // The message and cause go to Exception, the detail is stored as given, and nothing is
        // copied.
        super(message, cause);
        this.faultDetail = faultDetail;
    }

    /** Returns detail document for SOAP Fault.
     *
     * @return detail document for SOAP Fault
     */
    public FaultDetail getFaultInfo() {
        // Returns whatever detail was given at construction, possibly null.
        return faultDetail;
    }
}
