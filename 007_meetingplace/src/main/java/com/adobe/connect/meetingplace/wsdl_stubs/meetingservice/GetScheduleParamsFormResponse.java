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
@XmlRootElement(name = "getScheduleParamsFormResponse")
public class GetScheduleParamsFormResponse {

    // Required and nillable; a nil out element unmarshals to null here.
    @XmlElement(required = true, nillable = true)
    protected ScheduleParamsForm out;

    /**
     * Gets the value of the out property.
     * 
     * @return
     *     possible object is
     *     {@link ScheduleParamsForm }
     *     
     */
    public ScheduleParamsForm getOut() {
        // Returns null when the service sent nil; check before use.
        return out;
    }

    /**
     * Sets the value of the out property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScheduleParamsForm }
     *     
     */
    public void setOut(ScheduleParamsForm value) {
        // Null is accepted and is written as a nil out element.
        this.out = value;
    }

}
