package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BasicUserInfo complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="BasicUserInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CCMpkid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="VUName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="activeisDefault" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="emailAdd" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="firstName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="groupId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="isActive" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="lastName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="local" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="lockedProfileTime" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="phoneNo" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="rememberMeHash" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="typeOfUser" type="{http://custom.data.meetingplace.cisco.com}TypeOfUserEnum" minOccurs="0"/>
 *         &lt;element name="uniqueId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="updateTime" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="vuPassword" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="vuPasswordLastChanged" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="wfPasswordLastChanged" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicUserInfo", namespace = "http://custom.data.meetingplace.cisco.com", propOrder = {
        "ccMpkid",
        "vuName",
        "activeisDefault",
        "emailAdd",
        "firstName",
        "groupId",
        "isActive",
        "lastName",
        "local",
        "lockedProfileTime",
        "name",
        "password",
        "phoneNo",
        "rememberMeHash",
        "typeOfUser",
        "uniqueId",
        "updateTime",
        "vuPassword",
        "vuPasswordLastChanged",
        "wfPasswordLastChanged"
})
public class BasicUserInfo {

    // JAXBElement wrappers let an absent element (field null) be told apart from one sent as nil
    // (wrapper present, value null); unwrapping without a null check throws on absent fields.
    @XmlElementRef(name = "CCMpkid", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ccMpkid;
    // The element name is VUName while the Java property is vuName; marshalling follows this
    // annotation, not the field name.
    @XmlElementRef(name = "VUName", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> vuName;
    // Plain Boolean rather than a JAXBElement, so absent and nil both arrive as null and cannot be
    // told apart.
    protected Boolean activeisDefault;
    @XmlElementRef(name = "emailAdd", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> emailAdd;
    @XmlElementRef(name = "firstName", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> firstName;
    // Integer values inside these wrappers can be null even when the wrapper is present, so
    // unboxing to int needs a check first.
    @XmlElementRef(name = "groupId", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> groupId;
    @XmlElementRef(name = "isActive", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> isActive;
    @XmlElementRef(name = "lastName", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> lastName;
    // Like activeisDefault, a bare Boolean; null means the element was missing or nil.
    protected Boolean local;
    @XmlElementRef(name = "lockedProfileTime", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> lockedProfileTime;
    @XmlElementRef(name = "name", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> name;
    // Credential values travel in this object as plain strings, so anything logging or caching it
    // carries them too.
    @XmlElementRef(name = "password", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> password;
    @XmlElementRef(name = "phoneNo", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phoneNo;
    @XmlElementRef(name = "rememberMeHash", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> rememberMeHash;
    // The enum is bound from a different namespace than the loginservice types; an unknown enum
    // value in the reply does not map to a constant.
    @XmlElementRef(name = "typeOfUser", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<TypeOfUserEnum> typeOfUser;
    @XmlElementRef(name = "uniqueId", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> uniqueId;
    // Times in this type are schema ints, so they fit in 32 bits; larger values would not fit the
    // field.
    @XmlElementRef(name = "updateTime", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> updateTime;
    @XmlElementRef(name = "vuPassword", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> vuPassword;
    @XmlElementRef(name = "vuPasswordLastChanged", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> vuPasswordLastChanged;
    @XmlElementRef(name = "wfPasswordLastChanged", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> wfPasswordLastChanged;

    /**
     * Gets the value of the ccMpkid property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getCCMpkid() {
        // May return null when the element was omitted from the reply.
        return ccMpkid;
    }

    /**
     * Sets the value of the ccMpkid property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setCCMpkid(JAXBElement<String> value) {
        this.ccMpkid = value;
    }

    /**
     * Gets the value of the vuName property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getVUName() {
        return vuName;
    }

    /**
     * Sets the value of the vuName property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setVUName(JAXBElement<String> value) {
        this.vuName = value;
    }

    /**
     * Gets the value of the activeisDefault property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isActiveisDefault() {
        // Returns the wrapper type, so auto-unboxing a null here throws NullPointerException.
        return activeisDefault;
    }

    /**
     * Sets the value of the activeisDefault property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setActiveisDefault(Boolean value) {
        this.activeisDefault = value;
    }

    /**
     * Gets the value of the emailAdd property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getEmailAdd() {
        return emailAdd;
    }

    /**
     * Sets the value of the emailAdd property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setEmailAdd(JAXBElement<String> value) {
        this.emailAdd = value;
    }

    /**
     * Gets the value of the firstName property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setFirstName(JAXBElement<String> value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the groupId property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getGroupId() {
        return groupId;
    }

    /**
     * Sets the value of the groupId property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setGroupId(JAXBElement<Integer> value) {
        this.groupId = value;
    }

    /**
     * Gets the value of the isActive property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getIsActive() {
        return isActive;
    }

    /**
     * Sets the value of the isActive property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setIsActive(JAXBElement<Integer> value) {
        this.isActive = value;
    }

    /**
     * Gets the value of the lastName property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setLastName(JAXBElement<String> value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the local property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isLocal() {
        // Null when the reply lacks the element; check before unboxing.
        return local;
    }

    /**
     * Sets the value of the local property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setLocal(Boolean value) {
        this.local = value;
    }

    /**
     * Gets the value of the lockedProfileTime property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getLockedProfileTime() {
        return lockedProfileTime;
    }

    /**
     * Sets the value of the lockedProfileTime property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setLockedProfileTime(JAXBElement<Integer> value) {
        this.lockedProfileTime = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setPassword(JAXBElement<String> value) {
        this.password = value;
    }

    /**
     * Gets the value of the phoneNo property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getPhoneNo() {
        return phoneNo;
    }

    /**
     * Sets the value of the phoneNo property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setPhoneNo(JAXBElement<String> value) {
        this.phoneNo = value;
    }

    /**
     * Gets the value of the rememberMeHash property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getRememberMeHash() {
        // Null wrapper means the element was absent; a present wrapper may still hold a null
        // value.
        return rememberMeHash;
    }

    /**
     * Sets the value of the rememberMeHash property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setRememberMeHash(JAXBElement<Integer> value) {
        this.rememberMeHash = value;
    }

    /**
     * Gets the value of the typeOfUser property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link TypeOfUserEnum }{@code >}
     */
    public JAXBElement<TypeOfUserEnum> getTypeOfUser() {
        // The wrapper value can be null if the element was sent as nil.
        return typeOfUser;
    }

    /**
     * Sets the value of the typeOfUser property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link TypeOfUserEnum }{@code >}
     */
    public void setTypeOfUser(JAXBElement<TypeOfUserEnum> value) {
        this.typeOfUser = value;
    }

    /**
     * Gets the value of the uniqueId property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getUniqueId() {
        // Integer boxed in a JAXBElement; check both layers for null before use.
        return uniqueId;
    }

    /**
     * Sets the value of the uniqueId property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setUniqueId(JAXBElement<Integer> value) {
        this.uniqueId = value;
    }

    /**
     * Gets the value of the updateTime property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getUpdateTime() {
        return updateTime;
    }

    /**
     * Sets the value of the updateTime property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setUpdateTime(JAXBElement<Integer> value) {
        this.updateTime = value;
    }

    /**
     * Gets the value of the vuPassword property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getVuPassword() {
        return vuPassword;
    }

    /**
     * Sets the value of the vuPassword property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setVuPassword(JAXBElement<String> value) {
        this.vuPassword = value;
    }

    /**
     * Gets the value of the vuPasswordLastChanged property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getVuPasswordLastChanged() {
        return vuPasswordLastChanged;
    }

    /**
     * Sets the value of the vuPasswordLastChanged property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setVuPasswordLastChanged(JAXBElement<Integer> value) {
        this.vuPasswordLastChanged = value;
    }

    /**
     * Gets the value of the wfPasswordLastChanged property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public JAXBElement<Integer> getWfPasswordLastChanged() {
        return wfPasswordLastChanged;
    }

    /**
     * Sets the value of the wfPasswordLastChanged property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    public void setWfPasswordLastChanged(JAXBElement<Integer> value) {
        this.wfPasswordLastChanged = value;
    }

}
