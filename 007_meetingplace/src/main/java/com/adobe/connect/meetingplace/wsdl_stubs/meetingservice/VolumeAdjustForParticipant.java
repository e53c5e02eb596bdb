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
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/&gt;
 *         &lt;element name="requesterParticipantId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="partId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="volumeDiff" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "requesterUserId",
    "requesterParticipantId",
    "uniqueMeetingId",
    "partId",
    "volumeDiff"
})
@XmlRootElement(name = "volumeAdjustForParticipant")
public class VolumeAdjustForParticipant {

    // Required and nillable: a null value is still written, marked xsi:nil, so the receiver always
    // sees the element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // Field order here must match the propOrder list above; adding or moving a field without
    // updating that list breaks the element sequence the schema expects.
    protected int requesterParticipantId;
    // As primitives, these are never null; an unset value goes out as 0.
    protected int uniqueMeetingId;
    protected int partId;
    // A signed difference with no range enforced here; any int value is passed through as is.
    protected int volumeDiff;

    /**
     * Gets the value of the requesterUserId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequesterUserId() {
        // May be null when the incoming element was marked nil.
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
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the requesterParticipantId property.
     * 
     */
    public int getRequesterParticipantId() {
        return requesterParticipantId;
    }

    /**
     * Sets the value of the requesterParticipantId property.
     * 
     */
    public void setRequesterParticipantId(int value) {
        this.requesterParticipantId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     * 
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * 
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the partId property.
     * 
     */
    public int getPartId() {
        return partId;
    }

    /**
     * Sets the value of the partId property.
     * 
     */
    public void setPartId(int value) {
        this.partId = value;
    }

    /**
     * Gets the value of the volumeDiff property.
     * 
     */
    public int getVolumeDiff() {
        return volumeDiff;
    }

    /**
     * Sets the value of the volumeDiff property.
     * 
     */
    public void setVolumeDiff(int value) {
        this.volumeDiff = value;
    }

}
