/*
 * Pairs a template id with its display name; both are set once in the constructor and are only
 * read afterwards.
 */
package com.adobe.connect.osgi.info;

public class CQTemplate {
	private final String TEMPLATE_ID;
	private final String TEMPLATE_NAME;

	public CQTemplate(String templateId, String templateName) {
		this.TEMPLATE_ID = templateId;
		this.TEMPLATE_NAME = templateName;
	}

	public String getTemplateId() {
		return TEMPLATE_ID;
	}

	public String getTemplateName() {
		return TEMPLATE_NAME;
	}
}
