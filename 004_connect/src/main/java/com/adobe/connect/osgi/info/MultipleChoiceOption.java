/*
 * One option of a choice field, holding a description, an interaction id and a display sequence;
 * options sort by display sequence the same way EventField does.
 */
package com.adobe.connect.osgi.info;

public class MultipleChoiceOption implements Comparable<MultipleChoiceOption>{
	private final String description;
	private final String interactionId;
	private final String displaySeq;

	public MultipleChoiceOption() {
		this.description = "";
		this.interactionId = "";
		this.displaySeq = "";
	}
	
	public MultipleChoiceOption(String description, String displaySeq,
			String interactionId) {
		this.description = description;
		this.displaySeq = displaySeq;
		this.interactionId = interactionId;
	}

	public String getInteractionId() {
		return interactionId;
	}

	public String getDisplaySeq() {
		return displaySeq;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int compareTo(MultipleChoiceOption o) {
		// Both sequences must parse as decimal integers, or NumberFormatException is thrown; "2"
		// against "7" returns -5, so this option sorts first.
		Integer oSeq=new Integer(o.getDisplaySeq());
		Integer seq=new Integer(this.getDisplaySeq());
		return seq-oSeq;
	}

}
