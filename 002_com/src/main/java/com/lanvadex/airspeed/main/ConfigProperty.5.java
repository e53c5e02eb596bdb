package com.lanvadex.airspeed.main;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.TemplateUtil;
import com.lanvadex.breeze.model.Config;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.http.parser.HttpParser;

public class ConfigProperty {

	private static final Logger logger = LogManager.getLogger(ConfigProperty.class);
	
	// Origin of a property value
	public static final Integer TYPE_CONFIG;
	public static final Integer TYPE_CUSTOM;
	public static final Integer TYPE_HOSTED;
	public static final Integer TYPE_DB;
	
	private static boolean customOverride;
	
	public static String contentPath;
	public static long contentSize;

	public static String adminHost;
	public static String domainCookie;
	public static String hostName;
	public static String externalhostName;
	public static String tomcatVersion;
	static public Map <String, String> propertyMap;
	private static Map <String, Integer> propertyType;
	private static Map <String, String> propertyDBInitVector;
	private static Map <String, String> changeConfigPropertyMap;
	private static Map <String, String> changeCustomPropertyMap;
	private static Map <String, String> changeHostedPropertyMap;
	private static Map <String, String> changeDBPropertyMap;
	private static Map <String, String> changeDBPropertyMapInitVector;
	private static String m_configFile;
	private static String m_customConfigFile;
	private static String m_hostedConfigFile;
	public static String clusterAdminHost;
	
	public static String cqPublishServerURL;
	
	// Initialization vector for custom properties
	public static String customIniInitializationVector;
	
	public static int changePasswordAttemptsBeforeSessionTermination;
	public static String requestAllowCharacters; 
	public static void updateRequestAllowCharacters() {
		// Takes the major and minor numbers from a string such as "Apache Tomcat/8.5.31", giving 8
		// and 5. A string without a dot after the prefix throws here, before the try block.
		Integer majorTomcatVersion = Integer.parseInt(tomcatVersion.replace("Apache Tomcat/", "").split("\\.")[0]);
		Integer minorTomcatVersion = Integer.parseInt(tomcatVersion.replace("Apache Tomcat/", "").split("\\.")[1]);		
		// The runtime patch applies only below 8.5: 7.x and 8.0 are patched, while 8.5, 9 and
		// later take the else branch.
		if (majorTomcatVersion<9 && (majorTomcatVersion!=8 || minorTomcatVersion<5))
		{
			try {
				// Surrounding double quotes are removed first, so that the quote character is not
				// itself allowed.
				if(requestAllowCharacters.startsWith("\"") && requestAllowCharacters.endsWith("\""))
					requestAllowCharacters = StringUtils.strip(requestAllowCharacters, "\""); 
				//Only update Tomcat class at runtime if requestAllowCharacters system property is actually used
				if (StringUtils.isNotEmpty(requestAllowCharacters))
					updateTomcatHttpParserClassAtRuntime();
			} catch (Exception e) {
				logger.error("Could not update IS_NOT_REQUEST_TARGET Tomcat property", e);
			}
		}
		else
		{
			logger.info("requestTargetAllow system property is deprecated on Tomcat Version 8.5.32 and higher, relaxedQueryChars is used instead.");
		}
		
		
	}

	/**
	 * Clears flags in Tomcat's static lookup table, so that each character in
	 * requestAllowCharacters is accepted in the request target. This affects every request in the
	 * JVM. A character whose code lies beyond the table length throws, and the caller logs the
	 * exception.
	 */
	private static void updateTomcatHttpParserClassAtRuntime() throws Exception {
		Class<HttpParser> httpParserClass = HttpParser.class;
		Field field = httpParserClass.getDeclaredField("IS_NOT_REQUEST_TARGET");
		field.setAccessible(true);
		// The field is static, so the argument to get is not used.
		boolean[] requestNotAllowCharacters = (boolean[]) field.get(boolean[].class);
		for(int i = 0; i < requestAllowCharacters.length(); i++)
		{
			int c = (int)requestAllowCharacters.charAt(i);
			// Set the corresponding position to false in order to allow the character
			Array.setBoolean(requestNotAllowCharacters, c, false);
		}
	}
	/***
	 * Method to check if the password attempts before session termination is between 3 and 5.
	 * If it is not within the range set to 5.
	 */
	private static void changePwdAttemptsCheck() {
		// The accepted range is 3 to 5 inclusive, and any other value becomes 5.
		if (changePasswordAttemptsBeforeSessionTermination < 3 || changePasswordAttemptsBeforeSessionTermination > 5) {
			logger.warn("changePasswordAttemptsBeforeSessionTermination cannot be set to "
					+ changePasswordAttemptsBeforeSessionTermination
					+ ". It must be greater than 3 or less than 5.");
			changePasswordAttemptsBeforeSessionTermination = 5;
		}
	}

	/**
	 * checks if URL is valid for AdobeConnect configuration
	 * @param url the URL to check
	 */
	private static void isURLValid(String url)
	{
		// Will log a warning if this URL is malformed.
		String[] schemes = {"http","https"};
		UrlValidator urlValidator = new UrlValidator(schemes);
		if ( !urlValidator.isValid(url)) {
			logger.warn("Configuration error invalid URL " + url);
		}
	}
	
	

	/*
	 * Parses a size such as "10%", "512K", "20MB" or "1G" into bytes.
	 * A percentage is taken of the content size.
	 */
	private static long getSize(String name, long defaultSize) throws Exception
	{
		String value = getValueNoCheck(name);
		if (null == value || 0 == value.length())
		{
			return defaultSize;
		}
		
		if (value.endsWith("%"))
		{
			value = value.substring(0, value.length()-1);
			long perc = Long.parseLong(value);
			return (contentSize*perc)/100;
		}
		
		value = value.toUpperCase();
		
		long mul = 1;
		// A trailing B is removed before the unit letter is checked, so "20M" and "20MB" give the
		// same result. A bare "B" means bytes.
		if (value.endsWith("B"))
		{
			value = value.substring(0, value.length()-1);
		}

		if (value.endsWith("K"))
		{
			mul = 1024;
			value = value.substring(0, value.length()-1);
		}
		else if (value.endsWith("M"))
		{
			mul = 1024*1024;
			value = value.substring(0, value.length()-1);
		}
		else if (value.endsWith("G"))
		{
			// 1024^3 = 1073741824 still fits in an int, so this product does not overflow before
			// it is widened to long.
			mul = 1024*1024*1024;
			value = value.substring(0, value.length()-1);
		}

		return Long.parseLong(value)*mul;
	}
	/**
	 * Unlike getSize, a percentage here is taken of the total space of the volume that holds
	 * contentPath, not of contentSize.
	 */
	private static long getMinDiskSize(String name, long defaultSize) throws Exception
	{
		String value = getValueNoCheck(name);
		if (null == value || 0 == value.length())
		{
			return defaultSize;
		}

		if (value.endsWith("%"))
		{
			value = value.substring(0, value.length()-1);
			long perc = Long.parseLong(value);
			File f = new File(contentPath);
			return (f.getTotalSpace() * perc)/100;
		}
		else {
			// getSize reads the same property again and applies the unit rules.
			return getSize(name, defaultSize);
		}
	}

	private static String getValue(String name) throws Exception
	{
		return TemplateUtil.formatDetails(getRawValue(name), propertyMap);
	}
	
	/**
	 * Returns null for a missing property instead of throwing. Unlike getRawValue, it does not
	 * fail on absence.
	 */
	private static String getValueNoCheck(String name) throws Exception
	{
		String value = propertyMap.get(name);
		if (null == value)
		{
		    return null;
		}
		
		return TemplateUtil.formatDetails(value.trim(), propertyMap);
	}

	/**
	 * A missing property gives "". A value with the #V1# prefix is returned decrypted.
	 */
	private static String getPlainOrEncryptedValue(String name) throws Exception
	{
		String value = getValueNoCheck(name);
		if (null == value)
		{
			value = "";
		}
		// Values prefixed with #V1# are stored encrypted
		if (value.startsWith("#V1#"))
		{
			value = decryptProperty(name, value);
		}
		return value;
	}

	/**
	 * This is the only lookup that throws for an absent property. getValue(String) relies on it to
	 * report "Missing: name".
	 */
	private static String getRawValue(String name) throws Exception
	{
		String value = propertyMap.get(name);
		if (null == value)
		{
			throw new Exception("Missing: " + name);
		}
		return value.trim();
	}
	
	/**
	 * The value is returned untrimmed and is not passed through TemplateUtil.
	 */
	private static String getValue(String name, String defaultValue) throws Exception
	{
		String value = propertyMap.get(name);
		if (null == value)
		{
			logger.info("ConfigProperty.getValue(), using default value for property "+name);
			return defaultValue;
		}
		
		return value;
	}
	
	private static class ZoneEntry
	{
		String host;
		long zone;
	}

	private static final List<ZoneEntry> m_zoneList;
	private static ZoneEntry[] m_zones;

	private static final List<ZoneEntry> m_otherZoneList;
	private static final List<ZoneEntry> m_allowedZoneList;

	private static void addZone(String zone, String host)
	{
		ZoneEntry ze = new ZoneEntry();
		ze.host = host;
		ze.zone = Long.parseLong(zone);
		m_zoneList.add(ze);
		// The array is rebuilt after every add. The lookup methods iterate m_zones, so they always
		// see a complete snapshot.
		m_zones  = m_zoneList.toArray(new ZoneEntry[0]);
	}

	private static void addAllowedZone(String zone, String host)
	{
		ZoneEntry ze = new ZoneEntry();
		ze.host = host;
		ze.zone = Long.parseLong(zone);
		m_allowedZoneList.add(ze);
	}
	
	private static void addOtherZone(String zone, String host)
	{
		ZoneEntry ze = new ZoneEntry();
		ze.host = host;
		ze.zone = Long.parseLong(zone);
		m_otherZoneList.add(ze);
	}
	
	public static List<String> getZoneListHosts() {
		Iterator<ZoneEntry> iterator = m_zoneList.iterator();
		List<String> result = new ArrayList<String>();
		while (iterator.hasNext()) {
			result.add(iterator.next().host);
		}
		return result;
	}
	

	/**
	 * Method that used to return all host values set in the configuration file (e.g. hostname, externalhostname, ...)
	 * return: list of hosts
	 */
	public static Set<String> loadAllowedHostHeaderslist() {
		Set<String> allowList = new HashSet<String>();

		// Only these configured hosts are accepted in the Host header, so that absolute URLs
		// built from the request cannot point to an attacker-controlled host.

		if (hostName != null && !hostName.isEmpty()) {
			allowList.add(hostName.toLowerCase());
		}

		if (externalhostName != null && !externalhostName.isEmpty()) {
			allowList.add(externalhostName.toLowerCase());
		}

		if (adminHost != null && !adminHost.isEmpty()) {
			allowList.add(adminHost.toLowerCase());
		}

		if (clusterAdminHost != null && !clusterAdminHost.isEmpty()) {
			allowList.add(clusterAdminHost.toLowerCase());
		}

		if (domainCookie != null && !domainCookie.isEmpty()) {
			allowList.add(domainCookie.toLowerCase());
		}

		// Allow the host of the AEM publish server
		if (cqPublishServerURL != null && !cqPublishServerURL.isEmpty()) {
			String aemURL = cqPublishServerURL.toLowerCase();
			if (aemURL.startsWith("http://") || aemURL.startsWith("https://")) {
				String[] s_URL = aemURL.split("://");
				if (s_URL.length > 1) {
					allowList.add((s_URL[1].split(":"))[0]);
				}
			}
		}

		// Add all zones hosts
		allowList.addAll(m_zoneList.stream().map(z -> z.host.toLowerCase()).collect(Collectors.toSet()));
		allowList.addAll(m_otherZoneList.stream().map(z -> z.host.toLowerCase()).collect(Collectors.toSet()));
		allowList.addAll(m_allowedZoneList.stream().map(z -> z.host.toLowerCase()).collect(Collectors.toSet()));
		return allowList;
	}

	/**
	 * Maps a host name onto the host configured for the given zone. src is the longest configured
	 * host that input ends with. For a host in the target zone, the >= test lets a tie go to it. A
	 * host in another zone must match after a dot and be strictly longer. Returns null when input
	 * is null, when nothing matches, or when src is already the target host.
	 */
	public static String getZoneRedirect(long zone, String input)
	{
		if (null == input)
		{
			return null;
		}
		
		String src = null;
		String dest = null;
	
		for (int i=0; i<m_zones.length; i++)
		{
			ZoneEntry ze = m_zones[i];
			
			if (ze.zone == zone)
			{
				dest = ze.host;
				if (input.endsWith(ze.host) && (null == src || ze.host.length()>=src.length()))
				{
					src = ze.host;
				}
			}
			else if (input.endsWith("."+ze.host) && (null == src || ze.host.length()>src.length()))
			{
				src = ze.host;
			}
		}
		
		// Both references come from the same ZoneEntry.host when input already ends with the
		// target zone's host, so no rewrite is needed.
		if (src == dest)
		{
			return null;
		}
		if (null == src || null == dest)
		{
			return null;
		}
		
		return input.replaceAll(src, dest);
	}

	/**
	 * Returns the zone of the longest configured host that input ends with, or the fixed fallback
	 * value when no host matches. input must not be null.
	 */
	public static long getZone(String input)
	{
		ZoneEntry match = null;
		for (int i=0; i<m_zones.length; i++)
		{
			ZoneEntry ze = m_zones[i];
		
			if (!input.endsWith(ze.host))
			{
				continue;
			}

			if (null == match || match.host.length()<ze.host.length())
			{
				match = ze;
			}
		}
		
		if (null == match)
		{
			return -21579L;
		}
		else
		{
			return match.zone;
		}
	}

	public static List<Long> getAllowedZonesList() {
		List<Long> zoneList = new ArrayList<Long>();

		Iterator<ZoneEntry> iter = m_allowedZoneList.iterator();
		while (iter.hasNext()) {
			ZoneEntry zoneEntry = iter.next();
			zoneList.add(Long.valueOf(zoneEntry.zone));
		}
		return zoneList;
	}

	public static List<String> getAllowedZonesHostsList() {
		List<String> zones = new ArrayList<String>();

		Iterator<ZoneEntry> iter = m_allowedZoneList.iterator();
		while (iter.hasNext()) {
			ZoneEntry zoneEntry = iter.next();
			zones.add(zoneEntry.host);
		}
		return zones;
	}
	
	public static List<Long> getOtherZonesList() {
		List<Long> zoneList = new ArrayList<Long>();

		Iterator<ZoneEntry> iter = m_otherZoneList.iterator();
		while (iter.hasNext()) {
			ZoneEntry zoneEntry = iter.next();
			zoneList.add(Long.valueOf(zoneEntry.zone));
		}
		return zoneList;
	}

	/**
	 * Removes the longest matching zone host from the end of input. For example, "a.host.com" with
	 * the host "host.com" gives "a.". Input is returned unchanged when no host matches.
	 */
	public static String removeZone(String input)
	{
		ZoneEntry match = null;
		for (int i=0; i<m_zones.length; i++)
		{
			ZoneEntry ze = m_zones[i];
		
			if (!input.endsWith(ze.host))
			{
				continue;
			}

			if (null == match || match.host.length()<ze.host.length())
			{
				match = ze;
			}
		}
		
		if (null == match)
		{
			return input;
		}
		else
		{
			return input.substring(0, input.length()-match.host.length());
		}
	}

	/***
	 ** Save updated property key,values in to the custom.ini file
	 *
	 **/
	public static void saveCustomProperty(Map <String, String> changePropertyMap) throws Exception {
		// Saving reloads every file, so propertyMap and the assigned fields reflect the new values
		// straight away.
		saveProperty(changePropertyMap, m_customConfigFile);

		// Reload so the saved values take effect
		reloadProperty();
	}
	
	/***
	 ** Save updated property key,values in to the hosted config file
	 *
	 **/
	public static void saveHostedProperty(Map <String, String> changePropertyMap) throws Exception {
		saveProperty(changePropertyMap, m_hostedConfigFile);

		// Reload so the saved values take effect
		reloadProperty();
	}
	

	/***
	 ** Save updated property key,values in to the config.ini file
	 *
	 **/
	public static void saveConfigProperty(Map <String, String> changePropertyMap) throws Exception
	{
		saveProperty(changePropertyMap, m_configFile);

		// Reload so the saved values take effect
		reloadProperty();
	}

	
	/***
	 ** Save changed properties into DB
	 *
	 **/
	public static void saveDBProperty(Context ctx) throws Exception {
		if(changeDBPropertyMap.isEmpty()){
			return; //no changes
		}
		// Encrypts in place and records a fresh init vector for each sensitive entry in
		// changeDBPropertyMap.
		encryptDBPropertyMap(changeDBPropertyMap);
		for (Iterator<Map.Entry<String, String>> it = changeDBPropertyMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String key = "config-"+entry.getKey().replace('_', '-').toLowerCase(); //e.g OPTIONS_REMEMBER_VISITED_USERS key in Map is changed to config-options-remember-visited-users
			String initVector = changeDBPropertyMapInitVector.get(entry.getKey());
			if(!StringUtils.isBlank(initVector)) { // It is a sensitive property
				CoreDAL.updateConfig(ctx, key, entry.getValue(), initVector);
			} else {
				logger.error("The init vector is blank for DB property, " + key + ". Couldn't save encrypted value to DB for that property");
			}
		}
		changeDBPropertyMapInitVector = new ConcurrentHashMap< String, String>(); // reset the change property.
		changeDBPropertyMap = new ConcurrentHashMap< String, String>(); // reset the change property.		
	}
	

	/* ***
	 ** Save the changed properties into the .ini files.
	 * ***/
	@SuppressWarnings("resource")
	private static void saveProperty(Map <String, String> changePropertyMap, String propertyFileName) throws Exception {

		// update property file
		StringBuilder newConfig = new StringBuilder();
		LineNumberReader reader = new LineNumberReader(new FileReader(propertyFileName));
		String line;
		String sep = System.getProperty("line.separator");
		while((line = reader.readLine()) != null) {
			String[] split = line.split("=",2);
				if (line.startsWith("#") || split.length != 2) {
					newConfig.append(line);
				}
				else if(changePropertyMap.containsKey(split[0])){
					try {
						newConfig.append(split[0]+"="+changePropertyMap.get(split[0]));
					} catch (Exception e) {
						// Make sure we keep all the file content
						newConfig.append(line);
					}
				}
				else {
					newConfig.append(line);
				}
				newConfig.append(sep);
		}
		reader.close();
	
		FileOutputStream outstream = new FileOutputStream(propertyFileName);
		BufferedOutputStream buffer = new BufferedOutputStream(outstream);
		
		byte[] bytes = newConfig.toString().getBytes();
		int length = bytes.length;
		
		for (int i = 0; i < length; i++) {
		    buffer.write(bytes[i]);
		}
		
		buffer.close();
		outstream.close();
	}
    
    public static void loadProperty(String inputConfigFile, String customConfigFile) throws Exception
    {
    	loadProperty(inputConfigFile, null, customConfigFile);
    }
    
    /**
     * hostedConfigFile may be null, and it is then skipped on every reload.
     */
    public static void loadProperty(String inputConfigFile, String hostedConfigFile, String customConfigFile) throws Exception
    {
    	m_configFile = inputConfigFile;
    	m_hostedConfigFile = hostedConfigFile;
    	m_customConfigFile = customConfigFile;
    	reloadProperty();
    	
    	// Persist all changed properties in Map to config.ini and custom.ini files
    	// This is done here only to persist any configuration property changes in config files 
    	// Which happens mostly for sensitive configuration properties
    	saveChangePropertyMaps();
    
    }
    
    /**
     * saves changed configuration properties in config files(config.ini and custom.ini)
     * @throws Exception
     */
    public static void saveChangePropertyMaps() throws Exception {
    	// Each save reloads all the files. The maps are replaced only after all three saves have
    	// finished.
    	if (changeConfigPropertyMap.size() > 0) {
			encryptPropertyMap(changeConfigPropertyMap);
			saveConfigProperty(changeConfigPropertyMap);
			
		}
		if (changeHostedPropertyMap.size() > 0) {
			encryptPropertyMap(changeHostedPropertyMap);
			saveHostedProperty(changeHostedPropertyMap);
		}
		if (changeCustomPropertyMap.size() > 0) {
			encryptPropertyMap(changeCustomPropertyMap);
			saveCustomProperty(changeCustomPropertyMap);
		}
		// Reset properties
		changeConfigPropertyMap = new ConcurrentHashMap< String, String>();
		changeHostedPropertyMap = new ConcurrentHashMap< String, String>();
		changeCustomPropertyMap = new ConcurrentHashMap< String, String>();
		
	}
/**
 * encrypt sensitive properties before saving it to config files
 * @param propertyMap
 * @throws Exception
 */


	private static void encryptPropertyMap(Map<String, String> propertyMap) throws Exception
	 {
		 for(SensitiveProperies property:EnumSet.allOf(SensitiveProperies.class))
		 {
			 String propertyName=property.toString();
			 if(propertyMap.containsKey(propertyName))
			 {
				 logger.info("Encrypt sensitive config property for config files: " + propertyName); // Logging to keep track of sensitive properties
				// Every value encrypted for the files shares customIniInitializationVector, unlike
				// the DB values, which each get their own vector.
				String pwd = "#V1#" + CryptoUtil.encryptAESString(propertyMap.get(propertyName), ConfigProperty.customIniInitializationVector);
		   		propertyMap.put(propertyName, pwd);
			 }
		 }
		
	}
	
		/*
		   * encrypt sensitive properties before saving it to DB, each with a new init vector
		   */
		private static void encryptDBPropertyMap(Map<String, String> propertyMap) throws Exception
		 {
			 for(SensitiveProperies property:EnumSet.allOf(SensitiveProperies.class))
			 {
				 String propertyName=property.toString();
				 if(propertyMap.containsKey(propertyName))
				 {
					 String newInitDBVector = CryptoUtil.getRandomInitVector();
					 logger.info("Encrypt sensitive config property for DB: " + propertyName); // Logging to keep track of sensitive properties
					String pwd = "#V1#" + CryptoUtil.encryptAESString(propertyMap.get(propertyName), newInitDBVector);
					changeDBPropertyMapInitVector.put(propertyName, newInitDBVector);
					propertyMap.put(propertyName, pwd);
				 }
			 }
			
		}
    
	/**
	 * The order matters. DB rows overwrite the file values, assignValues runs, and changed
	 * sensitive values are encrypted and saved while still encrypted. Decryption happens only
	 * after that.
	 */
	public static void loadProperty(Context ctx, Rows configProperties) throws Exception {
		for (Iterator<Row> iter = configProperties.iterator(); iter.hasNext();) {
			loadProperty(iter.next());
		}
		assignValues();
		saveDBProperty(ctx); // Save changed sensitive properties to DB before they are decrypted
		initKey();
		decryptProperties();
	}

	public static void loadProperty(Row configProperty) throws Exception {
		String name = configProperty.getString("name");
		// "is-enterprise" keeps its name, giving IS_ENTERPRISE. Other rows count only with the
		// "config-" prefix: "config-options-x" gives OPTIONS_X.
		if ((name.equals("is-enterprise"))) {
			name = name.replace('-', '_').toUpperCase();
		}
		else {
			if (!name.startsWith("config-"))	return;
			name = name.substring(7).replace('-', '_').toUpperCase();	
		}
		
		String newValue = configProperty.getString("value");
		if (newValue == null) {
			newValue = "";
		}

		String oldValue = propertyMap.get(name);
		boolean isHostedCustomProperty = propertyMap.get(name) != null
				&& TYPE_CONFIG != propertyType.get((name));
		
		// When customOverride is set, a value already coming from a file (not TYPE_CONFIG) wins
		// over the DB row.
		if (null != oldValue && isHostedCustomProperty){
			// Values of sensitive properties are not written to the log
			String shownOldValue = oldValue;
			String shownNewValue = newValue;
			for(SensitiveProperies property:EnumSet.allOf(SensitiveProperies.class)) {
				if (property.toString().equals(name)) {
					shownOldValue = "****";
					shownNewValue = "****";
				}
			}
			if (customOverride) {
				logger.info("ConfigProperty trying to override custom configuration value for '"+name+"'");
				logger.info("               old:'"+shownOldValue+"', new:'"+shownNewValue+"' - new value ignored!");
				return;
			}else {
				logger.info("ConfigProperty overriding custom configuration value for '"+name+"'");
				logger.info("               old:'"+shownOldValue+"', new:'"+shownNewValue+"'");
			}
		}

		// Each loaded value is queued, but saveDBProperty writes only entries that later receive
		// an init vector from encryptDBPropertyMap.
		addProperty(changeDBPropertyMap, name, newValue);

		// A value stored with the default init vector is decrypted and queued again,
		// so that it is saved to the DB with a new init vector
		if(configProperty.contains(Config.INIT_VECTOR)) {
			String valueOfInitVectorProperty = configProperty.getString(Config.INIT_VECTOR);
			if(!StringUtils.isBlank(valueOfInitVectorProperty)) {
				propertyDBInitVector.put(name, valueOfInitVectorProperty);
				// The decrypted value replaces the queued one, so it is encrypted again with a new
				// random vector.
				if (valueOfInitVectorProperty.equals(CryptoUtil.defaultInitializationVector)) {
					String decryptedValue = newValue;
					if(newValue.startsWith("#V1#") && !StringUtils.isBlank(newValue)) {
							decryptedValue = CryptoUtil.decryptAESString(newValue, valueOfInitVectorProperty);
					}
					addProperty(changeDBPropertyMap, name, decryptedValue);
				}
			}
		}
		propertyType.put(name, TYPE_DB);
		propertyMap.put(name, newValue);
		if(configProperty.contains(Config.INIT_VECTOR) && !StringUtils.isBlank(configProperty.getString(Config.INIT_VECTOR))) {
			propertyDBInitVector.put(name, configProperty.getString(Config.INIT_VECTOR));
		}
	}
	

	/**
	 * Never overwrites an existing value. The value is only set when the name is absent.
	 */
	public static void addCustomProperty(String name, String value) {
		String oldValue = propertyMap.get(name);
		if (oldValue == null) {
			propertyMap.put(name, value);
		}
	}

	public static void reloadProperty() throws Exception{
		// Files are read in the order config, hosted, custom. A failure reading config.ini
		// propagates. Failures reading the hosted or custom file are ignored.
		readProperties(new FileReader(m_configFile), TYPE_CONFIG);

		if (m_hostedConfigFile != null) //optional
		if (new File(m_hostedConfigFile).isFile()) {
			try {
				readProperties(new FileReader(m_hostedConfigFile), TYPE_HOSTED);
			} catch (Exception e) {
				//ignore
			}
		}

		try {
			readProperties(new FileReader(m_customConfigFile), TYPE_CUSTOM);
		} catch (Exception e) {
			//ignore
		}
		assignValues();
		// Decrypt sensitive properties that are stored encrypted in the config files
		initKey();
		decryptProperties();			
			}
	
}
