/*
 * Models one registration form field with its string attributes and, for choice fields, a mutable
 * list of options. getHtml picks a JSP name by matching the interaction type against the
 * hyphenated FieldTypes strings, using a small private FormField subclass for each type. compareTo
 * orders fields by their numeric display sequence. Every attribute except the option list is fixed
 * at construction.
 */
package com.adobe.connect.osgi.info;

import java.util.ArrayList;
import java.util.List;

public class EventField implements Comparable<EventField>{
	private final String name;
	private final String value;
	private final String defaultValue;
	private final String description;
	private final String interactionId;
	private final String srcInteractionId;
	private final String assetId;
	private final String interactionType;
	private final String inputDataType;
	private final String displaySeq;
	private final String isRequired;

	/**
	 * Not final, and getChoiceOptions returns it directly, so options added through
	 * addChoiceOption or through the returned list share one list. Insertion order is kept;
	 * nothing here sorts it.
	 */
	private List<MultipleChoiceOption> choiceOptions;

	/**
	 * These are the names that interactionType is compared against; toString gives e.g. FILL_IN as
	 * "fill-in" and TRACKING_ID as "tracking-id".
	 */
	public static enum FieldTypes {
		CHOICE, FILL_IN, HIDDEN, TRACKING_ID, TRUE_FALSE, CHECKBOX, TEXT_BLOCK;

		@Override
		public String toString() {
			return super.toString().toLowerCase().replace('_', '-');
		}
	}

	/**
	 * Default constructor. Creates an empty field.
	 */
	public EventField() {
		// Every attribute starts as an empty string rather than null. displaySeq is empty too, so
		// comparing a default-constructed field throws NumberFormatException.
		choiceOptions = new ArrayList<MultipleChoiceOption>();
		name = "";
		description = "";
		interactionId = "";
		srcInteractionId = "";
		assetId = "";
		interactionType = "";
		inputDataType = "";
		displaySeq = "";
		isRequired = "";
		defaultValue = "";
		value = "";
	}
	
	public EventField(String assetId, String description, String displaySeq,
			String interactionId, String interactionType, String inputDataType,
			String isRequired, String name, String srcInteractionId,
			String defaultValue, String value) {
		// Stores each argument as given, nulls included; the option list starts empty and is
		// filled afterwards through addChoiceOption.
		choiceOptions = new ArrayList<MultipleChoiceOption>();

		this.assetId = assetId;
		this.description = description;
		this.displaySeq = displaySeq;
		this.interactionId = interactionId;
		this.interactionType = interactionType;
		this.inputDataType = inputDataType;
		this.isRequired = isRequired;
		this.name = name;
		this.srcInteractionId = srcInteractionId;
		this.defaultValue = defaultValue;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public String getInteractionId() {
		return interactionId;
	}

	public String getSrcInteractionId() {
		return srcInteractionId;
	}

	public String getAssetId() {
		return assetId;
	}

	public String getInteractionType() {
		return interactionType;
	}

	public String getInputDataType() {
		return inputDataType;
	}

	public String getDisplaySeq() {
		return displaySeq;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public List<MultipleChoiceOption> getChoiceOptions() {
		return choiceOptions;
	}

	public void addChoiceOption(MultipleChoiceOption choiceOption) {
		choiceOptions.add(choiceOption);
	}

	/**
	 * Returns the name of the JSP that renders this field's interaction type.
	 */
	public String getHtml() {
		// Example: interactionType "true-false" matches TRUE_FALSE and yields "yesnofield.jsp". A
		// null or unrecognised type matches no branch, because equals with a null argument is
		// false, and the marker string below is returned instead of a JSP name.
		String htmlCode = null;
		FormField formField = null;

		if (FieldTypes.FILL_IN.toString().equals(this.interactionType)) {
			formField = new TextField(this);
			htmlCode = formField.getHtml();
		} else if (FieldTypes.CHOICE.toString().equals(this.interactionType)) {
			formField = new MultipleChoiceField(this);
			htmlCode = formField.getHtml();
		} else if (FieldTypes.TRUE_FALSE.toString()
				.equals(this.interactionType)) {
			formField = new YesNoField(this);
			htmlCode = formField.getHtml();
		} else if (FieldTypes.TRACKING_ID.toString().equals(
				this.interactionType)) {
			formField = new TrackingField(this);
			htmlCode = formField.getHtml();
		} else if (FieldTypes.HIDDEN.toString().equals(this.interactionType)) {
			formField = new HiddenField(this);
			htmlCode = formField.getHtml();
		} else if (FieldTypes.CHECKBOX.toString().equals(this.interactionType)) {
			formField = new CheckboxField(this);
			htmlCode = formField.getHtml();
		} else if (FieldTypes.TEXT_BLOCK.toString().equals(
				this.interactionType)) {
			formField = new TextBlockField(this);
			htmlCode = formField.getHtml();
		} else {
			htmlCode = "*** UNKNOWN FIELD ***";
		}

		return htmlCode;
	}

	/**
	 * Orders fields by their display sequence.
	 */
	@Override
	public int compareTo(EventField o) {
		// Both display sequences must be decimal integer strings, or new Integer throws
		// NumberFormatException; for "3" against "5" the result is -2, so this field sorts first.
		Integer oSeq=new Integer(o.getDisplaySeq());
		Integer seq=new Integer(this.getDisplaySeq());
		return seq-oSeq;
	}

	/**
	 * A strategy for each field type that holds the field it was made from; each subclass returns
	 * a constant JSP name.
	 */
	private abstract class FormField {
		private EventField eventField;

		public FormField(EventField eventField) {
			this.eventField = eventField;
		}

		public EventField getEventField() {
			return eventField;
		}

		public abstract String getHtml();
	}

	private final class HiddenField extends FormField {
		public HiddenField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			// Chosen for interaction type "hidden".
			return "hiddenfield.jsp";
		}
	}

	private final class MultipleChoiceField extends FormField {

		public MultipleChoiceField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			return "multiplechoicefield.jsp";
		}
	}

	private final class TextField extends FormField {

		public TextField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			// Chosen for interaction type "fill-in".
			return "textfield.jsp";
		}
	}

	private final class TrackingField extends FormField {

		public TrackingField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			// Chosen for interaction type "tracking-id".
			return "trackingfield.jsp";
		}
	}

	private final class YesNoField extends FormField {
		public YesNoField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			// Chosen for interaction type "true-false".
			return "yesnofield.jsp";
		}
	}
	
	private final class CheckboxField extends FormField {

		public CheckboxField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			return "checkboxfield.jsp";
		}
	}
	
	private final class TextBlockField extends FormField {

		public TextBlockField(EventField eventField) {
			super(eventField);
		}

		@Override
		public String getHtml() {
			return "textblockfield.jsp";
		}
	}
}
