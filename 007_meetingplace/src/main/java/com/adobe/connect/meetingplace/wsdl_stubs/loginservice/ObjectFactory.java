/*
 * Provides the JAXB factory methods and XML element declarations for this package's beans, so JAXB
 * can map them to and from XML. The no-argument methods return new empty beans. The one-argument
 * methods wrap a value in a JAXBElement named by one of the static QName constants. Most
 * declarations are scoped to the bean class that holds the element; FaultDetail also has one
 * global, unscoped declaration. The class holds no state beyond those immutable names, so its
 * methods can be called in any order.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
	/**
	 * The global FaultDetail element uses the package's default namespace, which package-info also
	 * declares. Its fault child elements use a second namespace.
	 */
	private final static QName _FaultDetail_QNAME = new QName("http://mpe.cisco.com/webservices/services/LoginService", "FaultDetail");
	private final static QName _FaultDetailFaultInstances_QNAME = new QName("http://webservices.meetingplace.cisco.com", "faultInstances");
	/**
	 * errorCode and detailMessage are each declared once but used in two scopes, FaultDetail and
	 * FaultInstance. Changing either QName changes the element name in both places.
	 */
	private final static QName _FaultDetailErrorCode_QNAME = new QName("http://webservices.meetingplace.cisco.com", "errorCode");
	private final static QName _FaultDetailArguments_QNAME = new QName("http://webservices.meetingplace.cisco.com", "arguments");
	private final static QName _FaultDetailDetailMessage_QNAME = new QName("http://webservices.meetingplace.cisco.com", "detailMessage");
	/**
	 * The local name is the singular "argument", which is a separate element from the "arguments"
	 * list under FaultDetail.
	 */
	private final static QName _FaultInstanceArgument_QNAME = new QName("http://webservices.meetingplace.cisco.com", "argument");
	/**
	 * Every BasicUserInfo field element lives in a third namespace. Time, id, flag and hash fields
	 * are typed Integer, and the rest are String or the user-type enum.
	 */
	private final static QName _BasicUserInfoLockedProfileTime_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "lockedProfileTime");
	private final static QName _BasicUserInfoPassword_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "password");
	private final static QName _BasicUserInfoUniqueId_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "uniqueId");
	/**
	 * Local names are case-sensitive and must match the XML exactly, including the upper-case
	 * letters in CCMpkid and VUName.
	 */
	private final static QName _BasicUserInfoCCMpkid_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "CCMpkid");
	private final static QName _BasicUserInfoUpdateTime_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "updateTime");
	private final static QName _BasicUserInfoWfPasswordLastChanged_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "wfPasswordLastChanged");
	private final static QName _BasicUserInfoLastName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "lastName");
	private final static QName _BasicUserInfoFirstName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "firstName");
	private final static QName _BasicUserInfoEmailAdd_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "emailAdd");
	private final static QName _BasicUserInfoVuPassword_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "vuPassword");
	private final static QName _BasicUserInfoTypeOfUser_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "typeOfUser");
	private final static QName _BasicUserInfoVuPasswordLastChanged_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "vuPasswordLastChanged");
	private final static QName _BasicUserInfoName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "name");
	private final static QName _BasicUserInfoIsActive_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "isActive");
	private final static QName _BasicUserInfoPhoneNo_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "phoneNo");
	private final static QName _BasicUserInfoGroupId_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "groupId");
	private final static QName _BasicUserInfoVUName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "VUName");
	private final static QName _BasicUserInfoRememberMeHash_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "rememberMeHash");

	/**
	 * Has no fields to set up; JAXB and callers can create it freely.
	 */
	public ObjectFactory()
	{}

	/**
	 * Each no-argument factory returns a new empty bean and sets no fields. The beans' own
	 * defaults are all the caller starts with.
	 */
	public GetVersionResponse createGetVersionResponse()
	{
		return new GetVersionResponse();
	}

	/**
	 * This overload returns the bean itself. The one-argument createFaultDetail below instead
	 * wraps a bean as the global FaultDetail element.
	 */
	public FaultDetail createFaultDetail()
	{
		return new FaultDetail();
	}

	public CheckUserCredentialsResponse createCheckUserCredentialsResponse()
	{
		return new CheckUserCredentialsResponse();
	}

	public ArrayOfString createArrayOfString()
	{
		return new ArrayOfString();
	}

	public FaultInstance createFaultInstance()
	{
		return new FaultInstance();
	}

	public ArrayOfFaultInstance createArrayOfFaultInstance()
	{
		return new ArrayOfFaultInstance();
	}

	public CheckUserCredentials createCheckUserCredentials()
	{
		return new CheckUserCredentials();
	}

	public BasicUserInfo createBasicUserInfo()
	{
		return new BasicUserInfo();
	}

	public GetVersion createGetVersion()
	{
		return new GetVersion();
	}

	/**
	 * The scope argument is null, so this is a global element declaration. That lets FaultDetail
	 * appear as a top-level element, as fault detail content does, rather than only inside another
	 * bean. JAXBElement.isNil reports true if value is null.
	 */
	@XmlElementDecl(namespace = "http://mpe.cisco.com/webservices/services/LoginService", name = "FaultDetail")
	public JAXBElement<FaultDetail> createFaultDetail(FaultDetail value)
	{
		return new JAXBElement<FaultDetail>(_FaultDetail_QNAME, FaultDetail.class, null, value);
	}

	/**
	 * scope = FaultDetail.class limits this declaration to elements inside a FaultDetail. The same
	 * local name can therefore be declared again for another bean without a clash. The scope class
	 * passed to JAXBElement matches the annotation.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "faultInstances", scope = FaultDetail.class)
	public JAXBElement<ArrayOfFaultInstance> createFaultDetailFaultInstances(ArrayOfFaultInstance value)
	{
		return new JAXBElement<ArrayOfFaultInstance>(_FaultDetailFaultInstances_QNAME, ArrayOfFaultInstance.class, FaultDetail.class, value);
	}

	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultDetail.class)
	public JAXBElement<String> createFaultDetailErrorCode(String value)
	{
		return new JAXBElement<String>(_FaultDetailErrorCode_QNAME, String.class, FaultDetail.class, value);
	}

	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "arguments", scope = FaultDetail.class)
	public JAXBElement<ArrayOfString> createFaultDetailArguments(ArrayOfString value)
	{
		return new JAXBElement<ArrayOfString>(_FaultDetailArguments_QNAME, ArrayOfString.class, FaultDetail.class, value);
	}

	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultDetail.class)
	public JAXBElement<String> createFaultDetailDetailMessage(String value)
	{
		return new JAXBElement<String>(_FaultDetailDetailMessage_QNAME, String.class, FaultDetail.class, value);
	}

	/**
	 * This reuses the FaultDetail errorCode QName, but the scope here is FaultInstance. The same
	 * XML name is bound separately for each parent bean.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultInstance.class)
	public JAXBElement<String> createFaultInstanceErrorCode(String value)
	{
		return new JAXBElement<String>(_FaultDetailErrorCode_QNAME, String.class, FaultInstance.class, value);
	}

	/**
	 * This is a single String per element, whereas FaultDetail's "arguments" holds an
	 * ArrayOfString list.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "argument", scope = FaultInstance.class)
	public JAXBElement<String> createFaultInstanceArgument(String value)
	{
		return new JAXBElement<String>(_FaultInstanceArgument_QNAME, String.class, FaultInstance.class, value);
	}

	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultInstance.class)
	public JAXBElement<String> createFaultInstanceDetailMessage(String value)
	{
		return new JAXBElement<String>(_FaultDetailDetailMessage_QNAME, String.class, FaultInstance.class, value);
	}

	/**
	 * Integer rather than int lets the wrapped value be null. In that case JAXBElement.isNil
	 * reports true for the element.
	 */
	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "lockedProfileTime", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoLockedProfileTime(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoLockedProfileTime_QNAME, Integer.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "password", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoPassword(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoPassword_QNAME, String.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "uniqueId", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoUniqueId(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoUniqueId_QNAME, Integer.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "CCMpkid", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoCCMpkid(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoCCMpkid_QNAME, String.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "updateTime", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoUpdateTime(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoUpdateTime_QNAME, Integer.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "wfPasswordLastChanged", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoWfPasswordLastChanged(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoWfPasswordLastChanged_QNAME, Integer.class, BasicUserInfo.class,
				value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "lastName", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoLastName(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoLastName_QNAME, String.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "firstName", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoFirstName(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoFirstName_QNAME, String.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "emailAdd", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoEmailAdd(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoEmailAdd_QNAME, String.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "vuPassword", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoVuPassword(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoVuPassword_QNAME, String.class, BasicUserInfo.class, value);
	}

	/**
	 * The enum's XML form is its constant name, so the value written for typeOfUser is, for
	 * example, END_USER.
	 */
	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "typeOfUser", scope = BasicUserInfo.class)
	public JAXBElement<TypeOfUserEnum> createBasicUserInfoTypeOfUser(TypeOfUserEnum value)
	{
		return new JAXBElement<TypeOfUserEnum>(_BasicUserInfoTypeOfUser_QNAME, TypeOfUserEnum.class, BasicUserInfo.class,
				value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "vuPasswordLastChanged", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoVuPasswordLastChanged(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoVuPasswordLastChanged_QNAME, Integer.class, BasicUserInfo.class,
				value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "name", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoName(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoName_QNAME, String.class, BasicUserInfo.class, value);
	}

	/**
	 * isActive is carried as an Integer, not a Boolean. Callers must compare numbers rather than
	 * test true or false.
	 */
	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "isActive", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoIsActive(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoIsActive_QNAME, Integer.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "phoneNo", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoPhoneNo(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoPhoneNo_QNAME, String.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "groupId", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoGroupId(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoGroupId_QNAME, Integer.class, BasicUserInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "VUName", scope = BasicUserInfo.class)
	public JAXBElement<String> createBasicUserInfoVUName(String value)
	{
		return new JAXBElement<String>(_BasicUserInfoVUName_QNAME, String.class, BasicUserInfo.class, value);
	}

	/**
	 * rememberMeHash is bound as an Integer, unlike the password fields, which are String.
	 */
	@XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "rememberMeHash", scope = BasicUserInfo.class)
	public JAXBElement<Integer> createBasicUserInfoRememberMeHash(Integer value)
	{
		return new JAXBElement<Integer>(_BasicUserInfoRememberMeHash_QNAME, Integer.class, BasicUserInfo.class,
				value);
	}
}
