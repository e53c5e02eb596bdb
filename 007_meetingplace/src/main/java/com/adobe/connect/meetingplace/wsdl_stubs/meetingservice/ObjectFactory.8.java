package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB scans this class for its element factory methods. It is what lets the runtime map each
 * scoped element name to its declared Java type when reading or writing meeting-service messages.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * QNames are shared by local name, not by owning type. This one is reused for the
     * ScheduleParamsForm password element, so renaming it moves every element that points at it.
     */
    private final static QName _MeetingInfoPassword_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "password");
    private final static QName _MeetingInfoDialableMtgId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMtgId");
    /**
     * The "subject" name serves two scopes with different value types: a String in
     * FindMeetingFilter and a TextFormField in ScheduleParamsForm. The scope argument in each
     * factory method is what keeps the two apart.
     */
    private final static QName _MeetingInfoSubject_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subject");
    /**
     * Used by the ScheduleParamsForm dataConfClientType element even though its prefix names
     * MeetingInfo. The prefix says nothing about which scopes reuse the constant.
     */
    private final static QName _MeetingInfoDataConfClientType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dataConfClientType");
    private final static QName _MeetingInfoInvitees_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "invitees");
    private final static QName _MeetingInfoWhoCanAttend_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "whoCanAttend");
    private final static QName _MeetingInfoEntryAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "entryAnnouncement");
    private final static QName _ScheduleParamsSendNotificationAboutMtgs_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendNotificationAboutMtgs");
    private final static QName _FindMeetingFilterStatusSet_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "statusSet");
    private final static QName _FindMeetingFilterContinuous_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "continuous");
    private final static QName _FindMeetingFilterJoinable_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "joinable");
    private final static QName _FindMeetingFilterPublished_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "published");
    private final static QName _FindMeetingFilterUniqueUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "uniqueUserId");
    private final static QName _FindMeetingFilterUserSearchMatchType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userSearchMatchType");
    private final static QName _FindMeetingFilterDialableMeetingId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMeetingId");
    private final static QName _FindMeetingFilterHasBeenRecorded_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hasBeenRecorded");
    private final static QName _FindMeetingFilterUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userId");
    private final static QName _FindMeetingFilterSubjectSearchMatchType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subjectSearchMatchType");
    private final static QName _ScheduleParamsFormRecurrencePattern_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recurrencePattern");
    private final static QName _ScheduleParamsFormMtgExtension_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgExtension");
    private final static QName _ScheduleParamsFormAudioParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "audioParts");
    private final static QName _ScheduleParamsFormStartDate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "startDate");
    private final static QName _ScheduleParamsFormVideoParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoParts");
    private final static QName _ScheduleParamsFormMeetingCategory_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingCategory");
    private final static QName _ScheduleParamsFormPublicMtg_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publicMtg");
    private final static QName _ScheduleParamsFormAutoRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoRecord");
    private final static QName _ScheduleParamsFormRsvRecordingResources_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "rsvRecordingResources");
    private final static QName _ScheduleParamsFormMeetingTemplate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplate");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfMeetingStatusEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "statusSet", scope = FindMeetingFilter.class)
    public JAXBElement<ArrayOfMeetingStatusEnum> createFindMeetingFilterStatusSet(ArrayOfMeetingStatusEnum value) {
        // The third argument is the declared scope. The element is only recognised as statusSet
        // when it appears inside FindMeetingFilter content. A null value yields an element whose
        // isNil() is true, which is written as an explicit nil rather than left out.
        return new JAXBElement<ArrayOfMeetingStatusEnum>(_FindMeetingFilterStatusSet_QNAME, ArrayOfMeetingStatusEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = FindMeetingFilter.class)
    public JAXBElement<String> createFindMeetingFilterSubject(String value) {
        // Reuses the MeetingInfo subject QName but types the value as String. If both declarations
        // named the same scope with different types, JAXB could not decide which one applies.
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "continuous", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterContinuous(Boolean value) {
        // The Boolean wrapper allows three states for this filter field. A JAXBElement holding
        // true or false sends that value. A nil element sends an explicit empty value. Leaving the
        // JAXBElement out sends nothing at all.
        return new JAXBElement<Boolean>(_FindMeetingFilterContinuous_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "joinable", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterJoinable(Boolean value) {
        return new JAXBElement<Boolean>(_FindMeetingFilterJoinable_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "published", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterPublished(Boolean value) {
        return new JAXBElement<Boolean>(_FindMeetingFilterPublished_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "uniqueUserId", scope = FindMeetingFilter.class)
    public JAXBElement<Integer> createFindMeetingFilterUniqueUserId(Integer value) {
        // Uses the Integer wrapper rather than int so the element can carry a null value.
        // Autoboxing a null Integer here would not happen because no unboxing takes place.
        return new JAXBElement<Integer>(_FindMeetingFilterUniqueUserId_QNAME, Integer.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MatchTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "userSearchMatchType", scope = FindMeetingFilter.class)
    public JAXBElement<MatchTypeEnum> createFindMeetingFilterUserSearchMatchType(MatchTypeEnum value) {
        // Used for the user search. The subject search has its own element,
        // subjectSearchMatchType, with a separate QName, so the two match types can be set
        // independently.
        return new JAXBElement<MatchTypeEnum>(_FindMeetingFilterUserSearchMatchType_QNAME, MatchTypeEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMeetingId", scope = FindMeetingFilter.class)
    public JAXBElement<String> createFindMeetingFilterDialableMeetingId(String value) {
        // The element name here is dialableMeetingId. ScheduleParamsForm uses the shorter
        // dialableMtgId through a different QName, so the two spellings are not interchangeable.
        return new JAXBElement<String>(_FindMeetingFilterDialableMeetingId_QNAME, String.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hasBeenRecorded", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterHasBeenRecorded(Boolean value) {
        return new JAXBElement<Boolean>(_FindMeetingFilterHasBeenRecorded_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "userId", scope = FindMeetingFilter.class)
    public JAXBElement<String> createFindMeetingFilterUserId(String value) {
        return new JAXBElement<String>(_FindMeetingFilterUserId_QNAME, String.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MatchTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subjectSearchMatchType", scope = FindMeetingFilter.class)
    public JAXBElement<MatchTypeEnum> createFindMeetingFilterSubjectSearchMatchType(MatchTypeEnum value) {
        return new JAXBElement<MatchTypeEnum>(_FindMeetingFilterSubjectSearchMatchType_QNAME, MatchTypeEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recurrencePattern", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormRecurrencePattern(MapFormField value) {
        // From here on every element is scoped to ScheduleParamsForm and wraps a form-field type
        // rather than a bare value. Callers pass that wrapper object, not a raw String, int or
        // boolean.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormRecurrencePattern_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgExtension", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormMtgExtension(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormMtgExtension_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormPassword(TextFormField value) {
        // Shares the password QName with MeetingInfo. Only the scope class passed in distinguishes
        // which bean the element belongs to.
        return new JAXBElement<TextFormField>(_MeetingInfoPassword_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormDialableMtgId(TextFormField value) {
        // Takes a TextFormField, while the filter's dialable id takes a plain String. The two
        // methods cannot be substituted for each other even though both hold an identifier.
        return new JAXBElement<TextFormField>(_MeetingInfoDialableMtgId_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormSubject(TextFormField value) {
        return new JAXBElement<TextFormField>(_MeetingInfoSubject_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "audioParts", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormAudioParts(IntFormField value) {
        return new JAXBElement<IntFormField>(_ScheduleParamsFormAudioParts_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DateFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "startDate", scope = ScheduleParamsForm.class)
    public JAXBElement<DateFormField> createScheduleParamsFormStartDate(DateFormField value) {
        return new JAXBElement<DateFormField>(_ScheduleParamsFormStartDate_QNAME, DateFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormDataConfClientType(IntFormField value) {
        // The declared type here is IntFormField. The value passed in must be an IntFormField
        // instance for the element to match this declaration when marshalled.
        return new JAXBElement<IntFormField>(_MeetingInfoDataConfClientType_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoParts", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormVideoParts(IntFormField value) {
        return new JAXBElement<IntFormField>(_ScheduleParamsFormVideoParts_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = ScheduleParamsForm.class)
    public JAXBElement<ArrayOfInvitee> createScheduleParamsFormInvitees(ArrayOfInvitee value) {
        // Wraps the whole invitee list in one element. Pass a single ArrayOfInvitee holding every
        // invitee rather than calling this once per invitee.
        return new JAXBElement<ArrayOfInvitee>(_MeetingInfoInvitees_QNAME, ArrayOfInvitee.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingCategory", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMeetingCategory(MapFormField value) {
        return new JAXBElement<MapFormField>(_ScheduleParamsFormMeetingCategory_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "publicMtg", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormPublicMtg(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormPublicMtg_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormWhoCanAttend(MapFormField value) {
        // Shares its QName with the MeetingInfo whoCanAttend element and is told apart only by the
        // ScheduleParamsForm scope given here.
        return new JAXBElement<MapFormField>(_MeetingInfoWhoCanAttend_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "autoRecord", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormAutoRecord(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormAutoRecord_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendNotificationAboutMtgs", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormSendNotificationAboutMtgs(BooleanFormField value) {
        // The QName constant's prefix is ScheduleParams, not ScheduleParamsForm. The scope
        // actually recorded on the element comes from the class argument, not from the constant's
        // name.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsSendNotificationAboutMtgs_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormEntryAnnouncement(MapFormField value) {
        // Shares the entryAnnouncement QName with MeetingInfo. The value type here is
        // MapFormField, and the element is scoped to ScheduleParamsForm by the class argument.
        return new JAXBElement<MapFormField>(_MeetingInfoEntryAnnouncement_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "rsvRecordingResources", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormRsvRecordingResources(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormRsvRecordingResources_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplate", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMeetingTemplate(MapFormField value) {
        // Each factory method builds a new JAXBElement on every call. The returned element holds
        // the caller's value object as given, so changes to that object before marshalling show up
        // in the output.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormMeetingTemplate_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "partListInNotification", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormPartListInNotification(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormPartListInNotification_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgDescription", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormMtgDescription(TextFormField value) {
        return new JAXBElement<TextFormField>(_ScheduleParamsFormMtgDescription_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormBillingCode(TextFormField value) {
        return new JAXBElement<TextFormField>(_MeetingInfoBillingCode_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "endOfMeeting", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormEndOfMeeting(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormEndOfMeeting_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "allowGuestOutdial", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormAllowGuestOutdial(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormAllowGuestOutdial_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "outdialAllOnFirstJoin", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormOutdialAllOnFirstJoin(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormOutdialAllOnFirstJoin_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "inviteeDefaultAbility", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormInviteeDefaultAbility(MapFormField value) {
        return new JAXBElement<MapFormField>(_ScheduleParamsFormInviteeDefaultAbility_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexFieldList", scope = ScheduleParamsForm.class)
    public JAXBElement<ArrayOfFlexFormField> createScheduleParamsFormMeetingFlexFieldList(ArrayOfFlexFormField value) {
        // The flex-field list travels as one ArrayOfFlexFormField element. An empty array still
        // produces the element, while a null value produces a nil element.
        return new JAXBElement<ArrayOfFlexFormField>(_ScheduleParamsFormMeetingFlexFieldList_QNAME, ArrayOfFlexFormField.class, ScheduleParamsForm.class, value);
    }

}
