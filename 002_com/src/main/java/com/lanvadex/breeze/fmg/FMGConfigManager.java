package com.lanvadex.breeze.fmg;

import com.adobe.connect.dal.ServiceHostDAL;
import com.adobe.connectpro.components.cache.DistributedCacheManager;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.breeze.cache.key.HostInfoListKey;
import com.lanvadex.breeze.cache.vo.HostInfo;
import com.lanvadex.breeze.cache.vo.HostInfoList;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.ServiceHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class FMGConfigManager extends ActionDispatcher
{
	private static final Logger logger = LogManager.getLogger(FMGConfigManager.class);
	// This map holds the OIDs used to update the config on FMG after config variables
	// in the DB are changed
	private static Map<String, String> configOIDMap = new HashMap<String,String>();
	private static String sipProfileToUpdate = "sipGateway";
	// OID of the SIP profiles; the profile index in configOIDMap depends on where sipProfileToUpdate sits in them
	private static String getSipProfilesOid = "FMG.SIP.Profiles";
	
	private static final String FMG_SERVER_RESTART_REQUIRED = "restart-fmg";
	private static final String FMG_SERVER_RELOAD_REQUIRED = "reload-fmg";
	private static final String FMG_SERVER_NO_ACTION_REQUIRED = "no-action";
	
	static
	{
		// Profile index 3 is only the starting value. Before each host is updated,
		// updateConfigOIDMap rewrites these five SIP entries to that host's sipGateway profile.
		// The port and expiration entries are fixed. The map is static and shared, so the index
		// found for the last host queried stays in effect.
		configOIDMap.put("config-fmg-sip-username", "FMG.SIP.Profiles.Profile.3.userName");
		configOIDMap.put("config-fmg-sip-password", "FMG.SIP.Profiles.Profile.3.password");
		configOIDMap.put("config-fmg-sip-registrar-address", "FMG.SIP.Profiles.Profile.3.registrarAddress");
		configOIDMap.put("config-fmg-sip-do-register", "FMG.SIP.Profiles.Profile.3.doRegister");
		configOIDMap.put("config-fmg-sip-default-host", "FMG.SIP.Profiles.Profile.3.defaulthost");
		configOIDMap.put("config-fmg-sip-port-lower-limit", "FMG.Sip.FMSMGConfig.portLowerLimit");	
		configOIDMap.put("config-fmg-sip-port-upper-limit", "FMG.Sip.FMSMGConfig.portUpperLimit");	
		configOIDMap.put("config-fmg-sip-registration-expiration", "FMG.Sip.FMSMGConfig.registrationExpiration");
		configOIDMap.put("config-fmg-sip-port", "FMG.Sip.FMSMGConfig.SipPort");	
		new FMGConfigSettings();
		new FMGConfigUpdate();
		new GetFMGService();
	}

	/**
	 * A gateway for a meeting room, which asks with the host ticket (RTMPHandler adds its
	 * app-instance): the least loaded active FMG host.
	 */
	private static class GetFMGService extends ActionHandler
	{
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			logger.info("FMG service requested by meeting instance " + req.getString("app-instance"));
			// Picks one of the active FMG hosts from the DB. useInternalNamesForFmg is passed
			// through to the choice of host.
			resp.add("fmg", ServiceHostDAL.assignHost(ctx, ServiceHostDAL.getActiveFMGHostsFromDB(ctx, null, null), ConfigProperty.useInternalNamesForFmg));
		}

		public long getAccess()
		{
			return 5L;
		}

		public String getModuleId()
		{
			return "FMG";
		}

		public String getName()
		{
			return "get-fmg-service";
		}

		public int getUpdate()
		{
			return 1;
		}
	}

	private static class FMGConfigSettings extends ActionHandler
	{
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			resp.add("config-settings", "setting", getFMGConfigs(ctx));
		}

		public long getAccess()
		{
			return 4L;
		}

		public String getModuleId()
		{
			return "PLATFORM_FRAMEWORK";
		}

		public String getName()
		{
			return "fmg-config-settings";
		}

		public int getUpdate()
		{
			return 1;
		}
	}

	public static Rows getFMGConfigs(Context ctx) throws Exception
	{
		Config config = new Config();
		config.set(Config.SECTION, "fmg");
		return ctx.fetchRows(config);
	}

	private static class FMGConfigUpdate extends ActionHandler
	{
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// Save all the configs to the DB. Validate the integer config fields before saving them
			Iterator<Row> i = req.getRows().iterator();

			// Go through the list of rows representing the incoming update request
			while (i.hasNext())
			{
				// Wrap the row in an ActionRequest to build the config from it
				ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
				Config nextConfig = new Config(updateReq);
				
				// Check only for proper fmg sip config section 
				String section = nextConfig.getString("section");
				// Rows of other sections are skipped without error.
				if(section.equals("fmg"))
				{
					// Check whether this is one of the fields that can only accept integers as inputs
					String configName = nextConfig.getString(Config.NAME);
					// Only these four names are checked as integers. A null or empty value skips
					// the check and is saved, and it is later sent as a reset. parseInt accepts
					// negatives and rejects anything beyond int range: "70000" passes,
					// "3000000000" fails.
					if(configName.equals("config-fmg-sip-port-lower-limit") || configName.equals("config-fmg-sip-port-upper-limit") || configName.equals("config-fmg-sip-registration-expiration")|| configName.equals("config-fmg-sip-port"))
					{
						// Check if value passed in is not null or zero sized
						String configValue =  nextConfig.getString(Config.VALUE);
						if(configValue != null && configValue.length() > 0)
						{
							try
							{
								Integer.parseInt(configValue);
							}catch(NumberFormatException e)
							{
								// This aborts the whole request, but rows earlier in the loop have
								// already been written by ctx.update, and no host gets flagged.
								throw new StatusException.Invalid.Format(configName, 1);
							}
						}
					}
					// If the request value is in correct format then save in the DB
					ctx.update(nextConfig);
				}
			}
				// Flag all FMG hosts as requiring a config update
				Rows fmgHosts = null;
				// The host list must come from the same store that setFMGRequiresUpdate writes the
				// flag to: the cache or the DB.
				if (DistributedCacheManager.isUsingTerracotta())
				{
					fmgHosts = FMGManager.getHealthCheckHostsFromCache(ctx);
				}
				else
				{
					fmgHosts = FMGManager.getHealthCheckHostsFromDB(ctx);
				}
				
				Iterator<Row> hostIterator = fmgHosts.iterator();
				while (hostIterator.hasNext())
				{
					Row host = hostIterator.next();
					// Every health-check host is flagged, even when the request held no fmg rows.
					setFMGRequiresUpdate(ctx, host, true);
				}
			
		}
		
		public long getAccess()
		{
			return 5L;
		}

		public String getModuleId()
		{
			return "PLATFORM_FRAMEWORK";
		}

		public String getName()
		{
			return "update-fmg-config-settings";
		}

		public int getUpdate()
		{
			return 0;
		}
	}
	
	public static void setFMGRequiresUpdate(Context ctx, Row fmgHost, boolean updateRequired) throws Exception
	{
		if (DistributedCacheManager.isUsingTerracotta())
		{
			Object fmgHostListObject = DistributedCacheManager.getCache("host-list").get(HostInfoListKey.FMG_HOST_LIST_KEY);
			HostInfoList fmgHostList = null;
			// If the cache holds no host list, or the host is not in it, the flag is not set and
			// no error is raised.
			if (fmgHostListObject != null && fmgHostListObject instanceof HostInfoList)
			{
				fmgHostList = (HostInfoList)fmgHostListObject;
				HostInfo registerHostInfo = fmgHostList.getHostInfoByName(fmgHost.getString(ServiceHost.NAME));
				if (registerHostInfo != null)
				{
					registerHostInfo.setConfigUpdateRequired(updateRequired);
				}
			}
		}
		else
		{
			ServiceHost host = new ServiceHost();
			host.set(ServiceHost.ID, fmgHost.getId(ServiceHost.ID));
			host.set(ServiceHost.CONFIG_UPDATE_REQUIRED, updateRequired);
			ctx.update(host);
		}
	}
	
	/**
	 * This function takes in one config that needs to be updated on FMG and does it.
	 * It returns whether the FMG host then needs a restart, a reload or no action.
	 */
	public static String updateConfigOnFMG(Context ctx, Row fmgHost, String oid, String value) throws Exception
	{	
		// Create A Hashmap to hold all the parameters for the Http Request and pass in Oid
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid);
				
		// Hit the api with getOID to see if the value actually needs updating
		
		Element getResp = postFMGAPI(fmgHost, "FMGGetOID", params);	
		// The current value is read first so an unchanged value causes no set call and no reload.
		// The comparison is exact text against the first child of result. A CommandFailed reply
		// still goes on to the set; any other non-success code throws.
		if (getResp.getChildText("code").equals("FMG.Call.Success"))
		{		
			Element data = getResp.getChild("data");
			Element fmgValue = data.getChild("result");
			Element configValue = fmgValue.getChildren().get(0);
			String currentValue = configValue.getText();
			if(currentValue.equals(value))
			{
				return FMG_SERVER_NO_ACTION_REQUIRED;
			}
			
		}
		else if (!("FMG.Admin.CommandFailed".equals(getResp.getChildText("code"))))
		{
			throw new Exception("Configs of the FMG server " + fmgHost.getString(ServiceHost.NAME) + " could not be read");
		}
		
		// If the value passed to this function is empty then it means we need to reset the config on FMG.
		// This is done by dropping the value parameter passed to the setOID call.
		if(value.length() !=0)
		{
			params.put("value", value);
		}
		// Hit the api with setOID to update its value
		Element setResp = postFMGAPI(fmgHost, "FMGSetOIDValue", params);	
		if (setResp.getChildText("code").equals("FMG.Call.Success"))
		{		
			// For most of the SIP configs, they need reload as action. For other configs, tagStatus will have some other value and we
			// can send this info back to the parent caller.
			Element returnData = setResp.getChild("data");
			String actionRequired = returnData.getChildText("tagStatus");
			// The status is compared ignoring case. Any other tagStatus, including a missing one,
			// yields no-action.
			if("RestartRequired".equalsIgnoreCase(actionRequired))
			{ 
				return FMG_SERVER_RESTART_REQUIRED;
			}
			else if("ReloadRequired".equalsIgnoreCase(actionRequired))
			{
				return FMG_SERVER_RELOAD_REQUIRED;
			}
		}
		else
		{
			throw new Exception("Configs of the FMG server " + fmgHost.getString(ServiceHost.NAME) + " could not be set");
		}
		return FMG_SERVER_NO_ACTION_REQUIRED;
	}
	
	/**
	 * This function goes through all configs relevant to a particular host
	 * and does a updateConfigOnFMG for each one of them
	 */
	public static boolean updateConfigsOnFMG(Context ctx, Row host)
	{	
		// This overload turns every exception into false, so callers cannot tell a failed fetch
		// from a failed update.
		Rows configs;
		try
		{
			configs = getFMGConfigs(ctx);
		}
		// If the configs can't even be fetched there is nothing to update
		catch (Exception e)
		{
			return false;
		}
		try
		{
			return updateConfigsOnFMG(ctx, host, configs);
		}
		catch(Exception e)
		{
			return false;
		}
		
	}
	
	/**
	 * This function goes through all configs relevant to a particular host and
	 * does a updateConfigOnFMG for each one of them. This also does a saveFMGChanges and undoFMGChanges
	 */
	public static boolean updateConfigsOnFMG(Context ctx, Row host, Rows configs) throws Exception
	{	
		boolean reloadFMG = false;
		boolean restartFMG = false;
		// If anything fails then we have to revert back to the previous values
		try
		{
			// This must run before the loop so the SIP profile OIDs point at this host's profile.
			// It logs and swallows its own errors, so a failed lookup leaves the previous entries
			// in place.
			updateConfigOIDMap(host);
			
			Iterator<Row> i = configs.iterator();
			while (i.hasNext())
			{
				Row nextConfig = i.next();
				String name = nextConfig.getString("name");
				String value =  nextConfig.getString("value");
				// This will ensure that FMGSetOID is only called for the fields in the profile we are updating
				if(configOIDMap.containsKey(name))
				{
					// A missing value is sent as empty, which resets the config on FMG
					if(value == null)
					{
						value="";
					}
					String action = updateConfigOnFMG(ctx, host, configOIDMap.get(name), value);
					if(FMG_SERVER_RELOAD_REQUIRED.equals(action))
					{
						reloadFMG = true;
					}
					else if (FMG_SERVER_RESTART_REQUIRED.equals(action))
					{
						restartFMG = true;
					}
				}
			}
			// If the config changes were successful then we have to save them.
			if(restartFMG)
			{
				saveFMGChanges(host);
				restartFMG(host);
			}
			// Do a reloadFMG only if no restart is required
			else if(reloadFMG)
			{
				saveFMGChanges(host);
				reloadFMG(host);
			}

		}
		catch(Exception e)
		{
			// Any failure here, including from the save, reload or restart, reverts the unsaved
			// FMG changes and returns false. A failed revert is only logged.
			logger.info(e);
			// If the config changes werent successful then we throw away the changed values on FMG
			try
			{
				undoFMGChanges(host);
			}
			catch(Exception exp)
			{
				logger.info(exp);
			}
			return false;
		}
		return true;
	}

	/*
	 * This function updates the SIP profile entries of configOIDMap
	 * based on the element returned by FMG Server
	 */
	@SuppressWarnings("unchecked")
	private static void updateConfigOIDMap(Row fmgHost) throws Exception
	{
		try
		{
			// Examine the entire list of profiles and find the position of the sip profile to update
			Map<String, String> params = new HashMap<String, String>();
			params.put("oid", getSipProfilesOid);
			
			Element resp = postFMGAPI(fmgHost, "FMGGetOID", params);
			Element data = resp.getChild("data");
			Element result = data.getChild("result");
			Element profiles = result.getChild("Profiles");
			List<Element> profileList = profiles.getChildren("Profile");
			// The index is 1-based to match the OID path. For example, if sipGateway is the second
			// Profile, the index is 2 and the OIDs become FMG.SIP.Profiles.Profile.2.userName.
			// With no match, the loop ends at size + 1.
			int index = 1;
			Iterator<Element> iter = profileList.iterator();
			while (iter.hasNext())
			{
				Element profile = iter.next();
				// You have reached the sipprofile that you want to update
				if(sipProfileToUpdate.equals(profile.getChildText("profileID")))
				{
					break;
				}
				index++;
			}
			// If the index is more than size of profilelist then we didnt find the sip profile we were looking for.
			if(index > profileList.size())
			{
				return;
			}
			String profileIndex = Integer.toString(index);
			
			// Point the SIP profile entries in the configOIDMap at the found profile
			configOIDMap.put("config-fmg-sip-username", "FMG.SIP.Profiles.Profile." + profileIndex + ".userName");
			configOIDMap.put("config-fmg-sip-password", "FMG.SIP.Profiles.Profile." + profileIndex + ".password");
			configOIDMap.put("config-fmg-sip-registrar-address", "FMG.SIP.Profiles.Profile." + profileIndex + ".registrarAddress");
			configOIDMap.put("config-fmg-sip-do-register", "FMG.SIP.Profiles.Profile." + profileIndex + ".doRegister");
			configOIDMap.put("config-fmg-sip-default-host", "FMG.SIP.Profiles.Profile." + profileIndex + ".defaulthost");
			
		}
		catch (Exception e)
		{
			logger.info(e);
		}
		
		
	}
	
	/**
	 * This function actually makes the API call to the FMG Host. 
	 */
    private static Element postFMGAPI(Row fmgHost, String cmd,Map<String, String> params)
	throws Exception
    {		
    	String fullHostName = null;
    	// A non-empty external name is preferred; otherwise the host's NAME is used.
    	String externalHostName = fmgHost.contains(ServiceHost.EXTERNAL_NAME) ? fmgHost.getString(ServiceHost.EXTERNAL_NAME) : null;
    	if(externalHostName != null && externalHostName.length() > 0)
    	{
    		fullHostName = externalHostName;
    	}
    	else
    	{
    		fullHostName = fmgHost.getString(ServiceHost.NAME);
    		
    	}
     	String fmgApiUrlString = "http://"+fullHostName+":"+ConfigProperty.fmgAdminPort+"/admin/" +cmd+ "?auser="+ConfigProperty.fmgAdminUser + "&apswd=" + URLEncoder.encode(ConfigProperty.fmgAdminPassword, "UTF-8");
     	if(params != null)
     	{
	    	Iterator<String> iter = params.keySet().iterator();
	    	while(iter.hasNext())
	    	{
	    		String key = iter.next();
	    		// Values are URL-encoded but keys are appended as given. Parameter order follows
	    		// HashMap iteration.
	    		fmgApiUrlString = fmgApiUrlString + "&"+key+"="+URLEncoder.encode(params.get(key), "UTF-8");
	    	}
     	}
     	// Same URL without the password, for logging
     	String fmgApiUrlLogString = "http://"+fullHostName+":"+ConfigProperty.fmgAdminPort+"/admin/" +cmd+ "?auser="+ConfigProperty.fmgAdminUser + "&apswd=xxxx";
     	logger.info("Sending request: " + fmgApiUrlLogString);
 		URL fmgApiURL = new URL(fmgApiUrlString);
 		HttpURLConnection apiURLConnection = (HttpURLConnection) fmgApiURL.openConnection();
 		// Connect and read each time out after 5 seconds. A timeout reaches the caller as an
 		// exception.
 		apiURLConnection.setReadTimeout(5000);
 		apiURLConnection.setConnectTimeout(5000);
 		apiURLConnection.connect();
 		// For an HTTP error status this throws rather than returning a body.
 		InputStream apiResultStream = apiURLConnection.getInputStream();
 		Document doc = SAXParserFactory.getSAXBuilder(false).build(apiResultStream);
 		return doc.getRootElement();
 		
    }
    
    /**
     * Function which calls reload command of FMG api
     */
    private static void reloadFMG(Row fmgHost) throws Exception
    {
    	Map<String, String> params = new HashMap<String, String>();
		params.put("command", "reload");
		Element resp = postFMGAPI(fmgHost, "FMGCommand", params);
		if (!resp.getChildText("code").equals("FMG.Call.Success"))
		{
			throw new Exception("Reload of the FMG server" + fmgHost.getString(ServiceHost.NAME) + "failed");
		}
    }
	
    /**
     * Function which calls stop command of FMG api
     */
    private static void restartFMG(Row fmgHost) throws Exception
    {
    	Map<String, String> params = new HashMap<String, String>();
		// A restart is sent as the stop command with args true,true.
		params.put("command", "stop");
		params.put("args", "true,true");
		Element resp = postFMGAPI(fmgHost, "FMGCommand", params);
		if (!resp.getChildText("code").equals("FMG.Call.Success"))
		{
			throw new Exception("Restart of the FMG server" + fmgHost.getString(ServiceHost.NAME) + " failed");
		}
    }
    /**
     * This function calls the FMGSaveConfig. This needs to be done for the changes to be persisted in case of
     * a reboot of FMG server
     */
    private static void saveFMGChanges(Row fmgHost) throws Exception
    {
    	Map<String, String> params = new HashMap<String, String>();
		// Only the FMG.sip subtree is saved.
		params.put("oid", "FMG.sip");
		Element resp = postFMGAPI(fmgHost, "FMGSaveConfig", params);	
		if (!resp.getChildText("code").equals("FMG.Call.Success"))
		{		
			throw new Exception("Config of the FMG server " + fmgHost.getString(ServiceHost.NAME) + " could not be saved");
		}
    }
    
    /**
     * This function calls the FMGRevertConfigChanges. This needs to be done for the changes to be discarded
     * a FMG server
     */
    private static void undoFMGChanges(Row fmgHost) throws Exception
    {
		Element resp = postFMGAPI(fmgHost, "FMGRevertConfigChanges", null);	
		if (!resp.getChildText("code").equals("FMG.Call.Success"))
		{		
			throw new Exception("Configs of the FMG server " + fmgHost.getString(ServiceHost.NAME) + " could not be reverted");
		}
    }
}
