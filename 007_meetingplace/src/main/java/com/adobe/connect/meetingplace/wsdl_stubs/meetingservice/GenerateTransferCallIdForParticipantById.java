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
 *         &lt;element ref="{}requesterUserId"/>
 *         &lt;element ref="{}participantId"/>
 *         &lt;element ref="{}uniqueMtgId"/>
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
    "requesterUserId",
    "participantId",
    "uniqueMtgId"
})
@XmlRootElement(name = "generateTransferCallIdForParticipantById")
public class GenerateTransferCallIdForParticipantById {

    // Required and nillable, so null is sent as an explicit nil element rather than dropped.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Both ids are primitive ints, so they default to 0 when unset and are always written, after
    // requesterUserId in the order propOrder fixes.
    protected int participantId;
    protected int uniqueMtgId;

    /**
     * Gets the value of the requesterUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequesterUserId(String value) {
        // Stored as given; null is accepted and becomes a nil element.
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the participantId property.
     * 
     */
    public int getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     * 
     */
    public void setParticipantId(int value) {
        // There is no null state for this id; 0 is sent when nothing was set.
        this.participantId = value;
    }

    /**
     * Gets the value of the uniqueMtgId property.
     * 
     */
    public int getUniqueMtgId() {
        return uniqueMtgId;
    }

    /**
     * Sets the value of the uniqueMtgId property.
     * 
     */
    public void setUniqueMtgId(int value) {
        // As with participantId, 0 is sent when this was never set.
        this.uniqueMtgId = value;
    }

}
