package com.lanvadex.airspeed.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;

public class XMLUtil {
	private static final Logger logger = LogManager.getLogger(XMLUtil.class);
	
	/**
	 * Helper function to set the attribute to the element.
	 * If the value is invalid, a sanitized value is set instead; on other errors the attribute is skipped.
	 * @param element - Jdom Element.
	 * @param attributeName - this is the attribute name.
	 * @param value - this is the value for the respective attribute.
	 */
	public static void setJDOMAttributeSafely(Element element, String attributeName, String value) {
		try {
			if (!isAttributeValueValid(element, attributeName, value)) {
				setAndSanitizeJDOMAttribute(element, attributeName, value);				
			} 
		} catch (Exception e) {
			logger.error("XMLUtil.setJDOMAttributeSafely, " + attributeName + " not set", e);
		}
	}
	
	/**
	 * Helper function to sanitize and set the attribute
	 * @param element
	 * @param attributeName
	 * @param value
	 */
	private static void setAndSanitizeJDOMAttribute(Element element, String attributeName, String value) {
		try {
			element.setAttribute(attributeName, sanitizeXMLData(value));
		} catch (IllegalDataException e) {
			logger.warn("XMLUtil.setAndSanitizeJDOMAttribute, the attribute " + attributeName + " is set with value 'invalid character detected'", e);
			element.setAttribute(attributeName, "invalid character detected");
		}
	}
	
	/**
	 * Check validity of attribute value by setting it. If invalid, JDOM throws IllegalDataException.
	 * If the exception occurs, return false, true otherwise.
	 * @param element
	 * @param attributeName
	 * @param value
	 * @return whether the value was accepted
	 */
	private static boolean isAttributeValueValid(Element element, String attributeName, String value) {
		try {
			element.setAttribute(attributeName, value);
		} catch (IllegalDataException e) {
			logger.info("XMLUtil.isAttributeValueValid, Illegal character in "+ attributeName, e);
			return false;
		} 
		return true;
	}

	/**
	 * Removes all characters that are not valid in XML 1.0
	 * @param xmlData
	 * @return the sanitized string
	 */
	public static String sanitizeXMLData(String xmlData) {  
		// Check that the string is not empty, as nothing would have to be sanitized in this case
		if ((xmlData == null) || xmlData.isEmpty()) {
			return xmlData;
		}
		
		// Following is the list of valid characters defined by XML, to which the string would need to be matched
		// Character		Range
		// TAB 				#x9
		// Carriage return	#xD
		// Line feed 		#xA
		// Valid characters	0x20	to	0xD7FF
		//					0xE000	to	0xFFFD
		//					0x10000	to	0x10FFFF
		String xml10pattern = "[^" + 
	            "\u0009\r\n" +
	            "\u0020-\uD7FF" +
	            "\uE000-\uFFFD" +
	            "\ud800\udc00-\udbff\udfff" +
	            "]";
		
		return xmlData.replaceAll(xml10pattern, "");  
	}
}
