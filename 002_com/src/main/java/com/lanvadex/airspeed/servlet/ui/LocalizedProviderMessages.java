/*
 * Caches one telephony provider's message texts per language, loaded through TelephonyDAL. Either
 * constructor loads the cache at once. fetchMessage reloads it once its age exceeds
 * ConfigProperty.TELEPHONY_MESSAGE_EXPIRY_TIME, then looks the code up in the requested language
 * or in English. populate builds a fresh language-to-message map and swaps it in whole, so lookups
 * never see a half-built cache.
 */
package com.lanvadex.airspeed.servlet.ui;

import com.adobe.connect.dal.TelephonyDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.TeleProviderMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalizedProviderMessages
{

  public LocalizedProviderMessages(Long providerId, Context ctx) throws Exception
  {
    this.providerId = providerId;
    populate(ctx);
  }

  /**
   * Opens and closes its own Context for the initial load.
   */
  public LocalizedProviderMessages(Long providerId) throws Exception
  {
    this.providerId = providerId;
    populate();
  }

  public String fetchMessage(String lang, String messageCode) throws Exception
  {
    // A failing reload throws out of this call; because lastFetchTime is then unchanged, the
    // reload is tried again on the next call.
    if ((System.currentTimeMillis() - lastFetchTime) > ConfigProperty.TELEPHONY_MESSAGE_EXPIRY_TIME) populate();
    Map<String, String> messageCodeToTextMap = null;
    String localizedMessage = null;
    // A code wrapped in braces is looked up without them; e.g. "{greeting}" is found under
    // "greeting", and if absent comes back as "{greeting}" unchanged.
    boolean curlyBraces = messageCode.startsWith("{") && messageCode.endsWith("}");

    if (curlyBraces)
    {
      messageCode = messageCode.substring(1, messageCode.length() - 1);
    }
    if (langToMsgMap.containsKey(lang))
    {
      messageCodeToTextMap = langToMsgMap.get(lang);
    }
    else
    {
      // Unknown languages fall back to English; if English is not loaded either, the map is null
      // and the code itself is returned.
      messageCodeToTextMap = langToMsgMap.get("en");
    }

    if (messageCodeToTextMap != null && messageCodeToTextMap.containsKey(messageCode))
    {
      localizedMessage = messageCodeToTextMap.get(messageCode);
    }
    //localizedMessage will be null in case the messageCode is not present in provider_messages table
    if (localizedMessage != null)
    {
      return localizedMessage;
    }
    else
    {
      if (curlyBraces)
        return "{"+messageCode+"}";
      else
        return messageCode;
    }
  }

  public void populate() throws Exception
  {
    Context ctx = null;
    try
    {
      ctx = new Context("fetch-telephony-messages");
      populate(ctx);
    }
    finally
    {
      if (ctx != null) ctx.close();
    }
  }

  public void populate(Context ctx) throws Exception
  {
    Rows rows = TelephonyDAL.getProviderMessages(ctx, providerId);
    Iterator<Row> iterator = rows.iterator();
    String lastLanguage = null;
    boolean firstEntry = true;
    // The rows go into a new map that replaces the old one when complete, so readers keep the old
    // messages until then.
    Map<String, Map<String, String>> newLangToMsgMap = new ConcurrentHashMap<String, Map<String, String>>();
    Map<String, String> msgIdToStringMap = new ConcurrentHashMap<String, String>();
    while (iterator.hasNext())
    {
      Row row = iterator.next();
      // A new per-language map starts only when the language changes, so rows of one language must
      // arrive together; a language appearing in two separate runs keeps only its last run.
      String currentLanguage = row.getString(TeleProviderMessage.LANG_ID_CODE);

      if (firstEntry)
      {
        firstEntry = false;
      }
      else
      {
        if (!lastLanguage.equals(currentLanguage))
        {
          newLangToMsgMap.put(lastLanguage, msgIdToStringMap);
          msgIdToStringMap = new ConcurrentHashMap<String, String>();

        }
      }
      msgIdToStringMap.put(row.getString(TeleProviderMessage.MESSAGE_CODE), row.getString(TeleProviderMessage.MESSAGE_TEXT));
      lastLanguage = currentLanguage;
    }
    //Now putting the last lastLanguage message map created into hash-map
    if (lastLanguage != null) newLangToMsgMap.put(lastLanguage, msgIdToStringMap);
    langToMsgMap = newLangToMsgMap;
    lastFetchTime = System.currentTimeMillis();
  }

  private volatile Map<String, Map<String, String>> langToMsgMap = new ConcurrentHashMap<String, Map<String, String>>();

  private final Long providerId;
  private long lastFetchTime;
}
