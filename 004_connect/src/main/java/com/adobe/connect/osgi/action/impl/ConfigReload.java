/*
 * Clears every entry in the shared ConnectNodeDetails zone cache and logs the reload at info
 * level.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.cache.connectdetails.ConnectNodeDetails;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigReload implements Action {

  private static Logger logger = LoggerFactory.getLogger(ConfigReload.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params)
      throws ConnectServiceException, APIException {

    logger.info("Reload the config");
    ConnectNodeDetails.getInstance().clearCache();
    // Callers receive null here, not an empty map as the other actions return.
    return null;
  }
}
