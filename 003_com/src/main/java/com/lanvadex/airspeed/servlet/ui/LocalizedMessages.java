package com.lanvadex.airspeed.servlet.ui;

import com.lanvadex.airspeed.LocalizationPrefs;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SAXParserFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Maintains a map list of all languages and messages that have been loaded. An attempt
 * is made to honor inheritance, so that child languages don't have to duplicate all
 * messages from the parent language.
 */
public class LocalizedMessages {
    /**
     * All state is static and unsynchronized, so concurrent addLanguage or reset calls can
     * interleave.
     */
    private final static Logger logger = LogManager.getLogger(LocalizedMessages.class);

    /** Map of language ids (en, ja, etc) to message maps. */
	private static Map<String, Map<String, Object>> m_languageMap = new HashMap<String, Map<String, Object>>();

    /** Map of language xml files to language ids, so we don't load any the same file twice. */
    private static Map<String, String> m_langFiles = new HashMap<String, String>();

	// no need to construct one
	private LocalizedMessages() { }

    /**
     * Throws NullPointerException if langId was never loaded. The id is not lower-cased here,
     * unlike in addLanguage.
     */
    public static void setMessage( String mesgId, String langId, String mesg )
    {
        Map<String, Object> lang = m_languageMap.get( langId );
        lang.put( mesgId, mesg );
    }
	/**
	 * Adds a language, returns the id associated with the language
	 */
	public static String addLanguage(String languageFile ) throws Exception {
	    File fLang = new File( languageFile );
	    // Canonical paths make different spellings of the same file count as one load.
	    languageFile = fLang.getCanonicalPath();

	    // make sure to only load one from any one file
	    if( m_langFiles.containsKey( languageFile ) )
	        return m_langFiles.get( languageFile );

		Element root = SAXParserFactory.getSAXBuilder().build( fLang ).getRootElement();
		List children = root.getChildren();

		String langId = root.getAttributeValue( "lang" );
        String baseLanguage = root.getAttributeValue( "base" );
        String override = root.getAttributeValue( "override" );
        // Only a case-insensitive "true" lets later messages replace earlier ones without an
        // error.
        boolean allowOverride = null != override && "true".equalsIgnoreCase( override );
		
		// Throws NullPointerException if the root has no lang attribute.
		langId = langId.toLowerCase();

		// Loading a second file for a loaded language adds to the same map. A base language
		// applies only when the language is first created.
		Map<String, Object> lang = m_languageMap.get( langId );
        if( null == lang )
        {
		    if( null == baseLanguage ) {
                lang = new HashMap<String, Object>();
            } else {
                // The base id is looked up as written, not lower-cased, so it must match the
                // stored lower-case id.
                Map<String, Object> base = m_languageMap.get( baseLanguage );
                if( base == null ) {
                    throw new Exception(languageFile + " loaded before base language '" + baseLanguage + "'.");
                }
                // A copy of the base, so messages added to the child do not leak into the parent
                // language.
                lang = new HashMap<String, Object>( base );
            }
        }

        String langName = null;

		Iterator iter = children.iterator();
		while( iter.hasNext() ) {
            Element m = (Element) iter.next();
			String id = m.getAttributeValue( "id" );
			boolean doTrim = getBoolean( m, "trim", true );

            Object value;
            // Elements with child elements are kept whole. Detaching them from the parsed document
            // lets them be stored on their own.
            if(m.getChildren().size() > 0) {
                value = m;
                iter.remove();
            } else {
                // trim white space if 'trim' is true and id doesn't end with '-no-trim'
                value = doTrim && !id.endsWith("-no-trim") ? m.getTextTrim() : m.getText();

                // langName stays null if the file has no "lang-name" entry or that entry has
                // children.
                if( id.equals("lang-name") ) langName = (String) value;
            }

            // A base message that the child redefines counts as a duplicate unless override is
            // allowed.
            Object old = lang.put( id, value );
            if( null != old && !allowOverride )
                throw new Exception( "Duplicate message '" + id + "' in file '" + languageFile + "'." );
        }

        // Stored only after every message has been read. If a duplicate throws first, a new
        // language is not registered, but an existing map has already been changed.
        m_languageMap.put( langId, lang );
		m_langFiles.put( languageFile, langId );
        LocalizationPrefs.addLocale( langId, langName );

        logger.info( "LocalizedMessage.addLanguage(), processed language: " + langId + ", file: " + languageFile );

		return langId;
	}
	
	/**
	 * Values other than "true" or "false", ignoring case, fall back to the default instead of
	 * failing.
	 */
	private static boolean getBoolean( Element element, String name, boolean defaultValue ) {
		String result = element.getAttributeValue( name );
		if( result != null ) {
			if( result.equalsIgnoreCase("true") )
				return true;
			else if( result.equalsIgnoreCase("false") )
				return false;
			else
				return defaultValue;
		} else {
			return defaultValue;
		}
	}
    
    /** Clears all loaded languages and language files. */
    public static void reset()
    {
		// Swaps in new maps instead of clearing them, so iterators already handed out stay on the
		// old data.
		m_languageMap = new HashMap<String, Map<String, Object>>();
        m_langFiles = new HashMap<String, String>();
    }
	
	public static boolean hasLanguage(String lang) {
		boolean exists = false;
		if( lang != null ) {
			lang = lang.toLowerCase();
			exists = m_languageMap.get( lang ) != null;
		}
		return exists;
	}
	
	public static Iterator<String> getAllLanguages() {
		// A live view over the current map; calling reset later leaves it showing the old map.
		return m_languageMap.keySet().iterator();
	}

	/**
	 * Get message, guaranteed to exist.
	 */
	public static Object getMessage( String langId, String mesgId) {
		return getMessage( langId, mesgId, true );
	}

	/**
	 * Get the message for the specified language, and if it doesn't exist, from the configuration properties.
	 * If the message is not found and mustExist is false, then returns null. Otherwise it falls back to
	 * english, and if still not found either throws an exception or returns a placeholder message.
	 */
	public static Object getMessage( String langId, String mesgId, boolean mustExist ) {
		return getMessage( langId, mesgId, mustExist, true );
	}

	/**
	 * Get the message for the specified language, and if it doesn't exist, from the configuration properties.
	 * If the message is not found and mustExist is false, then returns null. Otherwise it throws an exception
	 * if XSL caching is enabled, or returns a placeholder message.
     * If the message is not found in the specified language, it will be looked for in english if fallbackToEnglish
     * is true.
	 */
	public static Object getMessage( String langId, String mesgId, boolean mustExist, boolean fallbackToEnglish ) {
		Map<String, Object> lang = null;
		Object message = null;

		// Throws NullPointerException on a null langId; hasLanguage checks null first.
		langId = langId.toLowerCase();
		lang = m_languageMap.get( langId );
        if( null == lang ) {
			// Escaped before going into the message because the text may reach script output.
			langId = XSLTExtensions.escapeJavaScript( langId );
            throw new RuntimeException("Language '" + langId + "' does not exist.");
        }

        // check in lang, then in the configuration properties
        message = lang.get( mesgId );
        if (message == null) {
            // Configuration properties are checked only for the language asked for, before any
            // English fallback.
            message = ConfigProperty.getPropertyMap().get(mesgId);
        }

        // if we got no results and we must have a resource
		if( mustExist && null == message ) {
			// The fallback recurses once at most, since the "en" call does not repeat it. A
			// missing "en" language throws instead.
			if( fallbackToEnglish && !langId.equals( "en" ) ) {
				return getMessage( "en", mesgId, mustExist, fallbackToEnglish );
			}
            else {
				mesgId = XSLTExtensions.escapeJavaScript(mesgId);
				if( ConfigProperty.cacheXSL ) {
					throw new RuntimeException( "Message '" + mesgId + "' does not exist in language '" +
                                                langId + "'." );
				}
				else {
					// A visible marker shown instead of an error when XSL caching is off, so
					// missing keys show up on the page.
					return "######## MESSAGE '" + mesgId + "' DOES NOT EXIST IN LANGUAGE '" + langId + "' ########";
				}
			}
		} else {
			return message;
		}
	}    
   
	/**
	 * Command-line check: loads one file, then prints each message id given after it.
	 */
	public static final void main( String[] args ) throws Exception {
		String lang = addLanguage( args[ 0 ] );
		System.out.println( "language: " + lang );
		for( int i = 1; i < args.length; i++ ) {
			System.out.println( "  " + args[ i ] + ": " + getMessage( lang, args[ i ] ).toString() );
		}
	}
}
