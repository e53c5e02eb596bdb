package com.adobe.connect.osgi.action;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;

import java.util.Map;

/**
 * This interface defines the contract for all actions to implement
 * 
 */
public interface Action {
	/**
	 * Implementations read inputs from the map and may also put entries into it. Results come back
	 * as a separate map.
	 */
	public Map<String, Object> execute(Map<String, Object> actionParams)
			throws ConnectServiceException, APIException;
}
