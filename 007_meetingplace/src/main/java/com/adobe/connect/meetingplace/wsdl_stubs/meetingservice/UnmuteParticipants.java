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
 *         &lt;element name="listOfParticipantIds" type="ArrayOfInt" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requesterUserId", "uniqueMeetingId", "listOfParticipantIds"})
@XmlRootElement(name = "unmuteParticipants")
public class UnmuteParticipants {

    // Required and nillable: null is sent as an xsi:nil element rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Primitive int: it defaults to 0 when never set.
    protected int uniqueMeetingId;
    // Required and nillable, so a null list is sent as an explicit nil element, not left out. An
    // empty ArrayOfInt is a different message from a nil one.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfInt listOfParticipantIds;

    /**
     * Default Constructor.
     */
    public UnmuteParticipants() {
        // JAXB needs a public no-argument constructor to create this request.
        super();
    }

    /**
     * Gets the value of the requesterUserId property.
     * @return String Object
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     * @param value String Object
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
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

    /**
     * Gets the value of the listOfParticipantIds property.
     * @return ArrayOfInt data type
     */
    public ArrayOfInt getListOfParticipantIds() {
        return listOfParticipantIds;
    }

    /**
     * Sets the value of the listOfParticipantIds property.
     * @param value ArrayOfInt data type
     */
    public void setListOfParticipantIds(ArrayOfInt value) {
        this.listOfParticipantIds = value;
    }

}
