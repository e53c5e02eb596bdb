/*
 * Keeps a static registry of localized messages per language, loaded from XML files whose root
 * carries lang and optional base and override attributes. addLanguage parses each file once, can
 * seed a language from an already loaded base, and registers the locale with LocalizationPrefs.
 * getMessage searches the language, then config properties, then English. reset clears both maps,
 * so files must be reloaded with base languages first.
 */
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
import org.jdom.Element;

public class LocalizedMessages
{
  private static final Logger logger =
      LogManager.getLogger(LocalizedMessages.class);

  private LocalizedMessages() { // class only has static methods
  }

  /**
   * langId must already be a loaded, lower-case language id; otherwise the lookup returns null and
   * put throws NullPointerException.
   */
  public static void setMessage(String mesgId, String langId, String mesg)
  {
    Map<String, Object> lang = (Map<String, Object>) m_languageMap.get(langId);
    lang.put(mesgId, mesg);
  }

  public static String addLanguage(String languageFile) throws Exception
  {
    // Reloading a file already processed returns its cached language id without reparsing.
    if (m_langFiles.containsKey(languageFile))
      return (String) m_langFiles.get(languageFile);

    Element root = SAXParserFactory.getSAXBuilder().build(new File(languageFile)).getRootElement();
    List children = root.getChildren();
    String langId = root.getAttributeValue("lang");
    String baseLanguage = root.getAttributeValue("base");
    String override = root.getAttributeValue("override");
    boolean allowOverride = null != override && "true".equalsIgnoreCase(override);

    // Language ids are stored lower-cased, so a root without a lang attribute throws
    // NullPointerException here.
    langId = langId.toLowerCase();

    // Loading a second file for an already loaded language adds to its existing map; base is then
    // null, so any repeated id counts as a duplicate.
    Map<String, Object> lang = (Map<String, Object>) m_languageMap.get(langId);
    Map<String, Object> base = null;
    if (null == lang)
    {
      if (null == baseLanguage)
        lang = new HashMap<String, Object>();
      else
      {
        // The base name is not lower-cased, so it must match the stored lower-case id.
        base = (Map<String, Object>) m_languageMap.get(baseLanguage);
        if (base == null)
          throw new Exception(languageFile + " loaded before base language '" + baseLanguage + "'.");
        lang = new HashMap<String, Object>(base);
      }
    }

    String langName = null;

    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      Element m = (Element) iter.next();
      String id = m.getAttributeValue("id");
      boolean doTrim = getBoolean(m, "trim", true);
      Object value;

      // An element with child elements is stored as the Element itself and detached from the root.
      if (m.getChildren().size() > 0)
      {
        value = m;
        iter.remove();
      }
      else
      {
        // Text is trimmed unless trim="false" is set or the id ends with -no-trim.
        value = (doTrim && !id.endsWith("-no-trim")) ? m.getTextTrim() : m.getText();
        if (id.equals("lang-name"))
          langName = (String) value;
      }

      Object old = lang.put(id, value);
      // A repeated id throws unless override="true" or the replaced value is the same object
      // inherited from base; e.g. a file based on en may redefine an en message once, but a second
      // definition in the same file throws.
      if (null != old && !allowOverride && (null == base || old != base.get(id)))
        throw new Exception("Duplicate message '" + id + "' in file '" + languageFile + "'.");
    }

    m_languageMap.put(langId, lang);
    m_langFiles.put(languageFile, langId);

    LocalizationPrefs.addLocale(langId, langName);

    logger.info("LocalizedMessage.addLanguage(), processed language: " + langId + ", file: " + languageFile);

    return langId;
  }

  private static boolean getBoolean(Element element, String name, boolean defaultValue)
  {
    String result = element.getAttributeValue(name);
    if (result != null)
    {
      if (result.equalsIgnoreCase("true"))
        return true;

      if (result.equalsIgnoreCase("false"))
        return false;
    }

    return defaultValue;
  }

  public static void reset()
  {
    m_languageMap = new HashMap<String, Map<String, Object>>();
    m_langFiles = new HashMap<String, String>();
  }

  public static boolean hasLanguage(String lang)
  {
    boolean exists = false;
    if (lang != null)
    {
      lang = lang.toLowerCase();
      exists = (m_languageMap.get(lang) != null);
    }
    return exists;
  }

  public static Iterator<String> getAllLanguages()
  {
    return m_languageMap.keySet().iterator();
  }

  public static Object getMessage(String langId, String mesgId)
  {
    return getMessage(langId, mesgId, true);
  }

  public static Object getMessage(String langId, String mesgId, boolean mustExist)
  {
    return getMessage(langId, mesgId, mustExist, true);
  }

  /**
   * @param langId    - language id in which message needs to be fetched
   * @param mesgId    - message id to be retrieved
   * @param mustExist - messageId must exists
   * @param fallbackToEnglish - look the message up in English if it is missing
   * @return message text
   */
  public static Object getMessage(String langId, String mesgId, boolean mustExist, boolean fallbackToEnglish)
  {
    Map<String, Object> lang = null;
    Object message = null;

    langId = langId.toLowerCase();

    lang = (Map<String, Object>) m_languageMap.get(langId);
    if (null == lang)
    {
      langId = XSLTExtensions.escapeJavaScript(langId);
      throw new RuntimeException("Language '" + langId + "' does not exist.");
    }

    message = lang.get(mesgId);

    // A message missing from the language is taken from the config property map by the same id.
    if (null == message)
    {
      // try config property
      message = ConfigProperty.getPropertyMap().get(mesgId);
    }

    if (mustExist && null == message)
    {
      // Retries in English with the same flags; if English also lacks it, the English call throws
      // or returns the marker.
      if (fallbackToEnglish && !langId.equals("en"))
      {
        // try English first
        return getMessage("en", mesgId, mustExist, fallbackToEnglish);
      }

      mesgId = XSLTExtensions.escapeJavaScript(mesgId);

      // With cacheXSL set a missing message throws; otherwise a visible marker string is returned
      // in its place.
      if (ConfigProperty.cacheXSL)
      {
        throw new RuntimeException("Message '" + mesgId + "' does not exist in language '" + langId + "'.");
      }
      else
        return "######## MESSAGE '" + mesgId + "' DOES NOT EXIST IN LANGUAGE '" + langId + "' ########";
    }

    return message;
  }

  /**
   * Loads the file named by the first argument and prints each further argument's message in that
   * language.
   */
  public final static void main(String[] args) throws Exception
  {
    String lang = addLanguage(args[0]);
    System.out.println("language: " + lang);

    for (int i = 1; i < args.length; ++i)
      System.out.println("  " + args[i] + ": " + getMessage(lang, args[i]).toString());
  }

  private static Map<String, Map<String, Object>> m_languageMap = new HashMap<String, Map<String, Object>>();
  private static Map<String, String> m_langFiles = new HashMap<String, String>();
}
