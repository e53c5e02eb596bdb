package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Object that represents the generic fault detail.
 *
 *
 *
 * <p>Java class for FaultDetail complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="FaultDetail"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="arguments" type="{http://webservices.meetingplace.cisco.com}ArrayOfString" minOccurs="0"/&gt;
 *         &lt;element name="detailMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="faultInstances" type="{http://webservices.meetingplace.cisco.com}ArrayOfFaultInstance" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultDetail", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
    "arguments",
    "detailMessage",
    "errorCode",
    "faultInstances"
})
public class FaultDetail {

    // Each field is a JAXBElement rather than a plain value because the schema marks every element
    // as optional (minOccurs of zero) and in a foreign namespace. A null field means the element
    // was absent from the message, whereas a JAXBElement flagged as nil means the element was
    // present but empty. Element references resolve through the registered ObjectFactory. If you
    // replace these with plain types, the distinction between absent and nil is lost.
    @XmlElementRef(name = "arguments", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> arguments;
    // The detailMessage holds a readable explanation of the fault. It is null when the server
    // omits the element.
    @XmlElementRef(name = "detailMessage", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> detailMessage;
    // The errorCode is a string code, not a number, so compare it as text. It may be absent from a
    // fault.
    @XmlElementRef(name = "errorCode", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> errorCode;
    // The faultInstances element holds one entry for each argument that faulted, and it may be
    // absent entirely when the fault carries no details about individual arguments.
    @XmlElementRef(name = "faultInstances", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfFaultInstance> faultInstances;

    /**
     * Gets the value of the arguments property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     */
    public JAXBElement<ArrayOfString> getArguments() {
        // This returns the wrapper itself, so call getValue on it to reach the list. Check for
        // null first, because the element is optional.
        return arguments;
    }

    /**
     * Sets the value of the arguments property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *
     */
    public void setArguments(JAXBElement<ArrayOfString> value) {
        // The cast is a no-op. The reference is stored as given, without copying it, and null
        // clears the element.
        this.arguments = ((JAXBElement<ArrayOfString> ) value);
    }

    /**
     * Gets the value of the detailMessage property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getDetailMessage() {
        return detailMessage;
    }

    /**
     * Sets the value of the detailMessage property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setDetailMessage(JAXBElement<String> value) {
        this.detailMessage = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the errorCode property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setErrorCode(JAXBElement<String> value) {
        this.errorCode = ((JAXBElement<String> ) value);
    }

    /**
     * If the Fault Reporting implementation wants to provide more details about each argument, it should populate the fault instances parameter. Each fault instance allows for provide additional information about the argument.
     *
     * Gets the value of the faultInstances property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfFaultInstance }{@code >}
     *
     */
    public JAXBElement<ArrayOfFaultInstance> getFaultInstances() {
        return faultInstances;
    }

    /**
     * Sets the value of the faultInstances property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfFaultInstance }{@code >}
     *
     */
    public void setFaultInstances(JAXBElement<ArrayOfFaultInstance> value) {
        this.faultInstances = ((JAXBElement<ArrayOfFaultInstance> ) value);
    }

}
