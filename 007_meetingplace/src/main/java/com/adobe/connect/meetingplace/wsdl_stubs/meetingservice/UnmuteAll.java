package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="requesterParticipantId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requesterUserId", "requesterParticipantId", "uniqueMeetingId"})
@XmlRootElement(name = "unmuteAll")
public class UnmuteAll {

    // Required and nillable: null is sent as an xsi:nil element, never left out. The propOrder
    // places it first on the wire.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive int: an unset participant id is marshalled as 0, not left out.
    protected int requesterParticipantId;
    // Also a primitive int, so it defaults to 0 if never set.
    protected int uniqueMeetingId;

    /**
     * Default Constructor.
     */
    public UnmuteAll() {
        super();
    }

    /**
     * Gets the value of the requesterUserId property.
     * @return string type
     */

    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     * @param value String data type
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the requesterParticipantId property.
     * @return int data type
     */
    public int getRequesterParticipantId() {
        return requesterParticipantId;
    }

    /**
     * Sets the value of the requesterParticipantId property.
     * @param value int data type
     */
    public void setRequesterParticipantId(int value) {
        this.requesterParticipantId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     * @return int data type
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * @param value int data type
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

}
