package com.adobe.connectpro.telephony.adaptor;

/**
 * A telephony profile field an adaptor asks for: its name, its default value, how it is entered
 * and who sees it during a meeting.
 */
public class AdaptorField {

    /**
     * How the field is entered.
     */
    public enum UIType {
        TEXT,
        PASSWORD
    }

    /**
     * Who sees the field's value during a meeting.
     */
    public enum InMeetingDisplayLevel {
        /**
         * NONE keeps the value out of the meeting, and PARTICIPANTS shows it to the participants.
         */
        NONE,
        PARTICIPANTS
    }

    /**
     * All fields are final and set only by the constructor, so a field description never changes
     * after an adaptor hands it out.
     */
    private final String name;
    private final String defaultValue;
    private final UIType uiType;
    private final InMeetingDisplayLevel inMeetingDisplayLevel;
    private final boolean required;
    private final boolean editable;

    public AdaptorField(String name, String defaultValue, UIType uiType, InMeetingDisplayLevel inMeetingDisplayLevel,
                    boolean required, boolean editable) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.uiType = uiType;
        this.inMeetingDisplayLevel = inMeetingDisplayLevel;
        this.required = required;
        this.editable = editable;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public UIType getUiType() {
        return uiType;
    }

    public InMeetingDisplayLevel getInMeetingDisplayLevel() {
        return inMeetingDisplayLevel;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEditable() {
        return editable;
    }
}
