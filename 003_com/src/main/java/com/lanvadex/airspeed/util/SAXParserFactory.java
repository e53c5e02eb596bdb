package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.StringBufferInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.helpers.ParserFactory;

/**
 * JDOM provides a general purpose abstration for a parser and different implementations of parsers have different
 * quirks. SAXBuilder (org.jdom.input.SAXBuilder) and BuilderFactory (org.xml.sax.helpers.ParserFactory) can be
 * configured differently. This class aims to encapsulate the configuration necessary to defend against security
 * vulnerabilities
 *
 * @see ConfigProperty
 */
public class SAXParserFactory {

	private static final Logger logger = LogManager.getLogger(SAXParserFactory.class);

	/**
	 * Answers every external entity lookup with empty content, so no external file or URL is read
	 * during parsing.
	 */
	private static class NoAccessEntityResolver implements org.xml.sax.EntityResolver {
		public InputSource resolveEntity(String publicId, String systemId) {
			// By using a StringBufferInputStream that is empty, ensures parser does not access external entities like
			// URLs or files
			// Note that this is deprecated and should be replaced by a StringReader sometime in the future.
			return new org.xml.sax.InputSource(new StringBufferInputStream(""));
		}
	}

	public static SAXBuilder getSAXBuilder() {
		SAXBuilder builder = new SAXBuilder();

		// Secure processing and entity expansion follow configuration in this builder.
		builder.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING,
				ConfigProperty.saxBuilderSecureProcessing);

		builder.setExpandEntities(ConfigProperty.saxBuilderEntityExpansion);

		builder.setEntityResolver(new NoAccessEntityResolver());

		return builder;
	}

	/**
	 * This builder sets secure processing and entity expansion from configuration, and the entity
	 * resolver guards it.
	 */
	public static SAXBuilder getSAXBuilder(boolean validate) {
		SAXBuilder builder = new SAXBuilder(validate);

		builder.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING,
				ConfigProperty.saxBuilderSecureProcessing);

		builder.setExpandEntities(ConfigProperty.saxBuilderEntityExpansion);

		builder.setEntityResolver(new NoAccessEntityResolver());
		return builder;
	}

	public static Parser getSAXParser() throws Exception {
		// The parser class comes from configuration; makeParser throws if it cannot be loaded or
		// instantiated.
		Parser parser = ParserFactory.makeParser(ConfigProperty.sax1Parser);

		parser.setEntityResolver(new NoAccessEntityResolver());
		return parser;
	}

}
