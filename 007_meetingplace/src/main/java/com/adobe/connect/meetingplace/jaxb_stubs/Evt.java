package com.adobe.connect.meetingplace.jaxb_stubs;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Maps the "evt" element. Every field is an XML attribute, and fields are bound directly rather
 * than through the getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "evt")
public class Evt
{

    /**
     * CollapsedStringAdapter trims leading and trailing whitespace and collapses inner runs to one
     * space on unmarshal, so "  a   b " becomes "a b".
     */
    @XmlAttribute(name = "ability")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String ability;
    /**
     * Has no adapter, unlike the NCName attributes, so whitespace in the ani value is kept exactly
     * as it was sent.
     */
    @XmlAttribute(name = "ani")
    @XmlSchemaType(name = "anySimpleType")
    protected String ani;
    /**
     * The numeric ids are BigInteger, so any length of digits parses without overflow. An absent
     * attribute leaves the field null, not zero.
     */
    @XmlAttribute(name = "devId")
    protected BigInteger devId;
    @XmlAttribute(name = "devId1")
    protected BigInteger devId1;
    @XmlAttribute(name = "devId2")
    protected BigInteger devId2;
    @XmlAttribute(name = "devId3")
    protected BigInteger devId3;
    @XmlAttribute(name = "dialMtgId")
    protected BigInteger dialMtgId;
    /**
     * One of four required attributes, with id, subId and time. Marshalling does not check that
     * they are set, so a null one is simply left out.
     */
    @XmlAttribute(name = "evtType", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String evtType;
    /**
     * Stays a plain String with no whitespace collapsing, the same as subId.
     */
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String id;
    @XmlAttribute(name = "mtgUId")
    protected BigInteger mtgUId;
    /**
     * The flags are Boolean, not boolean, so null can mean the attribute was absent. Unboxing one
     * of them without a null check throws NullPointerException.
     */
    @XmlAttribute(name = "mute")
    protected Boolean mute;
    @XmlAttribute(name = "partId")
    protected BigInteger partId;
    @XmlAttribute(name = "partName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String partName;
    @XmlAttribute(name = "pwdReq")
    protected Boolean pwdReq;
    @XmlAttribute(name = "reason")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String reason;
    @XmlAttribute(name = "rec")
    protected Boolean rec;
    @XmlAttribute(name = "speaker")
    protected Boolean speaker;
    @XmlAttribute(name = "subId", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String subId;
    @XmlAttribute(name = "subMtgId")
    protected BigInteger subMtgId;
    /**
     * Time is kept as an NMTOKEN string after whitespace collapsing and is never parsed into a
     * date type here.
     */
    @XmlAttribute(name = "time", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String time;
    @XmlAttribute(name = "usrUId")
    protected BigInteger usrUId;

    /**
     * Gets the value of the ability property.
     *
     * @return possible object is {@link String }
     */
    public String getAbility()
    {
        // Returns null when the attribute was absent from the element.
        return ability;
    }

    /**
     * Sets the value of the ability property.
     *
     * @param value allowed object is {@link String }
     */
    public void setAbility(String value)
    {
        this.ability = value;
    }

    /**
     * Gets the value of the ani property.
     *
     * @return possible object is {@link String }
     */
    public String getAni()
    {
        return ani;
    }

    /**
     * Sets the value of the ani property.
     *
     * @param value allowed object is {@link String }
     */
    public void setAni(String value)
    {
        this.ani = value;
    }

    /**
     * Gets the value of the devId property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getDevId()
    {
        return devId;
    }

    /**
     * Sets the value of the devId property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setDevId(BigInteger value)
    {
        this.devId = value;
    }

    /**
     * Gets the value of the devId1 property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getDevId1()
    {
        return devId1;
    }

    /**
     * Sets the value of the devId1 property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setDevId1(BigInteger value)
    {
        this.devId1 = value;
    }

    /**
     * Gets the value of the devId2 property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getDevId2()
    {
        return devId2;
    }

    /**
     * Sets the value of the devId2 property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setDevId2(BigInteger value)
    {
        this.devId2 = value;
    }

    /**
     * Gets the value of the devId3 property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getDevId3()
    {
        return devId3;
    }

    /**
     * Sets the value of the devId3 property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setDevId3(BigInteger value)
    {
        this.devId3 = value;
    }

    /**
     * Gets the value of the dialMtgId property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getDialMtgId()
    {
        return dialMtgId;
    }

    /**
     * Sets the value of the dialMtgId property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setDialMtgId(BigInteger value)
    {
        this.dialMtgId = value;
    }

    /**
     * Gets the value of the evtType property.
     *
     * @return possible object is {@link String }
     */
    public String getEvtType()
    {
        return evtType;
    }

    /**
     * Sets the value of the evtType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEvtType(String value)
    {
        this.evtType = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     */
    public void setId(String value)
    {
        this.id = value;
    }

    /**
     * Gets the value of the mtgUId property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getMtgUId()
    {
        return mtgUId;
    }

    /**
     * Sets the value of the mtgUId property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setMtgUId(BigInteger value)
    {
        this.mtgUId = value;
    }

    /**
     * Gets the value of the mute property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isMute()
    {
        // The boxed return keeps "absent" apart from false, so a caller testing it with if needs a
        // null check first.
        return mute;
    }

    /**
     * Sets the value of the mute property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setMute(Boolean value)
    {
        this.mute = value;
    }

    /**
     * Gets the value of the partId property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getPartId()
    {
        return partId;
    }

    /**
     * Sets the value of the partId property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setPartId(BigInteger value)
    {
        this.partId = value;
    }

    /**
     * Gets the value of the partName property.
     *
     * @return possible object is {@link String }
     */
    public String getPartName()
    {
        return partName;
    }

    /**
     * Sets the value of the partName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPartName(String value)
    {
        this.partName = value;
    }

    /**
     * Gets the value of the pwdReq property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isPwdReq()
    {
        // Null here means the pwdReq attribute was not present.
        return pwdReq;
    }

    /**
     * Sets the value of the pwdReq property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setPwdReq(Boolean value)
    {
        this.pwdReq = value;
    }

    /**
     * Gets the value of the reason property.
     *
     * @return possible object is {@link String }
     */
    public String getReason()
    {
        return reason;
    }

    /**
     * Sets the value of the reason property.
     *
     * @param value allowed object is {@link String }
     */
    public void setReason(String value)
    {
        this.reason = value;
    }

    /**
     * Gets the value of the rec property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isRec()
    {
        return rec;
    }

    /**
     * Sets the value of the rec property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setRec(Boolean value)
    {
        this.rec = value;
    }

    /**
     * Gets the value of the speaker property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isSpeaker()
    {
        return speaker;
    }

    /**
     * Sets the value of the speaker property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setSpeaker(Boolean value)
    {
        this.speaker = value;
    }

    /**
     * Gets the value of the subId property.
     *
     * @return possible object is {@link String }
     */
    public String getSubId()
    {
        return subId;
    }

    /**
     * Sets the value of the subId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubId(String value)
    {
        this.subId = value;
    }

    /**
     * Gets the value of the subMtgId property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getSubMtgId()
    {
        return subMtgId;
    }

    /**
     * Sets the value of the subMtgId property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setSubMtgId(BigInteger value)
    {
        this.subMtgId = value;
    }

    /**
     * Gets the value of the time property.
     *
     * @return possible object is {@link String }
     */
    public String getTime()
    {
        // Returns the raw token. Any parsing into a time is left to the caller.
        return time;
    }

    /**
     * Sets the value of the time property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTime(String value)
    {
        this.time = value;
    }

    /**
     * Gets the value of the usrUId property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getUsrUId()
    {
        return usrUId;
    }

    /**
     * Sets the value of the usrUId property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setUsrUId(BigInteger value)
    {
        this.usrUId = value;
    }

}
