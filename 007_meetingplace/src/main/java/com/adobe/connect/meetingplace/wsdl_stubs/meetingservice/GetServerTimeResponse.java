package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}out"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "getServerTimeResponse")
public class GetServerTimeResponse {

    // Required and nillable; when the out element is nil, this field is null after unmarshalling.
    @XmlElement(required = true, nillable = true)
    protected ServerTime out;

    /**
     * Gets the value of the out property.
     * 
     * @return
     *     possible object is
     *     {@link ServerTime }
     *     
     */
    public ServerTime getOut() {
        // May be null; callers should check before reading the time.
        return out;
    }

    /**
     * Sets the value of the out property.
     * 
     * @param value
     *     allowed object is
     *     {@link ServerTime }
     *     
     */
    public void setOut(ServerTime value) {
        // Null is accepted and marshals as a nil element.
        this.out = value;
    }

}
