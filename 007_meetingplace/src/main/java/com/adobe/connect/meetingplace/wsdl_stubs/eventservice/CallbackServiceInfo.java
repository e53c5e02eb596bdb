package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder puts the elements in alphabetical order, and changing that order changes the wire
 * format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CallbackServiceInfo", namespace = "http://beans.webservices.meetingplace.cisco.com", propOrder = {
        "callbackServiceUrl", "hostname", "password", "port", "protocol",
        "sslCertificates", "sslValidateCertificate", "sslValidateHostname",
        "username"
})
public class CallbackServiceInfo
{

    // JAXBElement wrapping keeps three states apart: a null field, meaning the element is left
    // out; a nil element; and a value, including an empty one.
    @XmlElementRef(name = "callbackServiceUrl", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> callbackServiceUrl;
    @XmlElementRef(name = "hostname", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> hostname;
    // Held as plain text in the wrapper, with no masking or encoding here.
    @XmlElementRef(name = "password", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> password;
    // A plain Integer and not a JAXBElement, so it can only be left out or given a value. There is
    // no way to send it as nil.
    protected Integer port;
    @XmlElementRef(name = "protocol", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> protocol;
    // Wrapped so that an explicitly nil certificate list can be told apart from a missing one.
    @XmlElementRef(name = "sslCertificates", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> sslCertificates;
    // The SSL flags are boxed Booleans. Null leaves the element out, and unboxing a null one
    // throws NullPointerException.
    protected Boolean sslValidateCertificate;
    protected Boolean sslValidateHostname;
    @XmlElementRef(name = "username", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> username;

    /**
     * Gets the value of the callbackServiceUrl property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getCallbackServiceUrl()
    {
        // Returns the wrapper. A caller must check the wrapper for null and also check isNil()
        // before reading getValue().
        return callbackServiceUrl;
    }

    /**
     * Sets the value of the callbackServiceUrl property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setCallbackServiceUrl(JAXBElement<String> value)
    {
        // To send a value, build the JAXBElement with the beans namespace QName given in the
        // field's annotation.
        this.callbackServiceUrl = value;
    }

    /**
     * Gets the value of the hostname property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getHostname()
    {
        return hostname;
    }

    /**
     * Sets the value of the hostname property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setHostname(JAXBElement<String> value)
    {
        this.hostname = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getPassword()
    {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setPassword(JAXBElement<String> value)
    {
        this.password = value;
    }

    /**
     * Gets the value of the port property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getPort()
    {
        // Null means no port element was present. Unboxing it without a check throws
        // NullPointerException.
        return port;
    }

    /**
     * Sets the value of the port property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setPort(Integer value)
    {
        this.port = value;
    }

    /**
     * Gets the value of the protocol property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getProtocol()
    {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setProtocol(JAXBElement<String> value)
    {
        this.protocol = value;
    }

    /**
     * Gets the value of the sslCertificates property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     */
    public JAXBElement<ArrayOfString> getSslCertificates()
    {
        return sslCertificates;
    }

    /**
     * Sets the value of the sslCertificates property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     */
    public void setSslCertificates(JAXBElement<ArrayOfString> value)
    {
        this.sslCertificates = value;
    }

    /**
     * Gets the value of the sslValidateCertificate property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isSslValidateCertificate()
    {
        return sslValidateCertificate;
    }

    /**
     * Sets the value of the sslValidateCertificate property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setSslValidateCertificate(Boolean value)
    {
        this.sslValidateCertificate = value;
    }

    /**
     * Gets the value of the sslValidateHostname property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isSslValidateHostname()
    {
        return sslValidateHostname;
    }

    /**
     * Sets the value of the sslValidateHostname property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setSslValidateHostname(Boolean value)
    {
        this.sslValidateHostname = value;
    }

    /**
     * Gets the value of the username property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getUsername()
    {
        return username;
    }

    /**
     * Sets the value of the username property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setUsername(JAXBElement<String> value)
    {
        this.username = value;
    }

}
