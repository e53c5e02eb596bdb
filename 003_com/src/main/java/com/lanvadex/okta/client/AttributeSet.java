package com.lanvadex.okta.client;

import java.util.List;
import java.util.Map;

/**
 * What a trusted SAML response says about the user: the subject's NameID and the assertion's
 * attributes, by attribute name, each with its values in document order.
 */
public class AttributeSet {

	/**
	 * The map is kept as given and returned as is by getAttributes.
	 */
	private final String nameId;
	private final Map<String, List<String>> attributes;

	public AttributeSet(String nameId, Map<String, List<String>> attributes) {
		this.nameId = nameId;
		this.attributes = attributes;
	}

	public String getNameId() {
		return nameId;
	}

	public Map<String, List<String>> getAttributes() {
		return attributes;
	}
}
