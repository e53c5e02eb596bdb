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
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"uniqueMeetingId", "requesterUserId"})
@XmlRootElement(name = "updateReservationlessFromWaitingRoomToMain")
public class UpdateReservationlessFromWaitingRoomToMain {

    // Unlike most requests here, the meeting id comes first in propOrder, ahead of the user id.
    // Keep the field order and propOrder in step with the schema. A primitive int is sent as 0 if
    // never set.
    protected int uniqueMeetingId;
    // Required and nillable: null is sent as an xsi:nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    /**
     * Default Constructor.
     */
    public UpdateReservationlessFromWaitingRoomToMain() {
        super();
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
     * Gets the value of the requesterUserId property.
     * @return String data type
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

}
