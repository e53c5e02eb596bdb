package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RemoveParticipantFromQnAQueue class
 * <p/>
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
 *         &lt;element name="participantId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="queueId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uniqueMeetingId",
        "participantId",
        "queueId",
        "requesterUserId"
})
@XmlRootElement(name = "removeParticipantFromQnAQueue")
public class RemoveParticipantFromQnAQueue {

    // Each primitive id is sent as 0 when unset, since none of them can be absent.
    protected int uniqueMeetingId;
    protected int participantId;
    protected int queueId;
    // Written after the ids, following the propOrder; a null value is sent as nil.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    /**
     * Gets the value of the uniqueMeetingId property.
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the participantId property.
     */
    public int getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     */
    public void setParticipantId(int value) {
        this.participantId = value;
    }

    /**
     * Gets the value of the queueId property.
     */
    public int getQueueId() {
        return queueId;
    }

    /**
     * Sets the value of the queueId property.
     */
    public void setQueueId(int value) {
        this.queueId = value;
    }

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

}
