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
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="participantId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requesterUserId", "uniqueMeetingId", "participantId"})
@XmlRootElement(name = "unmuteParticipant")
public class UnmuteParticipant {

    // Required and nillable: null is sent as an xsi:nil element. Note that in this type the
    // meeting id comes before the participant id, as propOrder sets out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive int: an unset meeting id is sent as 0.
    protected int uniqueMeetingId;
    // The participant being unmuted. A primitive int, so it defaults to 0 if never set.
    protected int participantId;

    /**
     * Default Constructor.
     */
    public UnmuteParticipant() {
        super();
    }

    /**
     * Gets the value of the requesterUserId property.
     * @return String object
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     * @param value String object
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     * @return Int data type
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

    /**
     * Gets the value of the participantId property.
     * @return int data type
     */
    public int getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     * @param value int data type
     */
    public void setParticipantId(int value) {
        this.participantId = value;
    }

}
