package com.lanvadex.airspeed.main;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.util.CryptoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigProperty {

    private static final Logger logger = LogManager.getLogger(ConfigProperty.class);

    // type of config file
    public static final Integer TYPE_CONFIG;
    public static final Integer TYPE_CUSTOM;
    public static final Integer TYPE_HOSTED;
    public static final Integer TYPE_DB;

    public static SecretKey DESKey;
    public static SecretKey AESKey;
    public static PublicKey m_publicKey;
    public static PublicKey m_publicKey256;

    public static String basePath;
    public static String keysPath;

    public static String contentPath;

    public static Map<String, String> propertyMap;
    private static Map<String, Integer> propertyType;
    private static Map<String, String> propertyDBInitVector;

    private static Map<String, String> changeConfigPropertyMap;
    private static Map<String, String> changeCustomPropertyMap;
    private static Map<String, String> changeHostedPropertyMap;
    private static Map<String, String> changeDBPropertyMap;

    private static String m_configFile;
    private static String m_customConfigFile;
    private static String m_hostedConfigFile;

    public static String customIniInitializationVector;

    private static void decryptProperties() throws Exception {
        Iterator<String> iter = propertyMap.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            String value = null;
            try {
                value = propertyMap.get(key);
            } catch(Exception e) {
                logger.error("Could not decrypt Property: " + key);
                continue;
            }

        // Only values tagged with the "#V1#" prefix are decrypted in place; anything else is kept
        // as read. Replacing the value under an existing key while iterating the key set does not
        // change the map's structure, so the iterator stays valid.
        if(value.startsWith("#V1#")) {
                try {
                    // replaceAll drops every occurrence of "#V1#", not just the leading one, so a
                    // ciphertext that itself contains that text would be altered before
                    // decryption.
                    String encryptedVal = value.replaceAll("#V1#", "");
                    propertyMap.put(key, decryptProperty(key, encryptedVal));
                } catch(IllegalBlockSizeException e) {
                    logger.info("ConfigProperty value for " + key + " is digested.");
                }
            }
        }

    }

    private static void readProperties(Reader file, Integer type) throws Exception {
        LineNumberReader reader = new LineNumberReader(file);

        String line;
        String[] split;
        //Depending on the type, choose one map file
        Map<String, String> changePropertyMap = null;

        // The type is matched by reference against the TYPE_ constants, as in decryptProperty.
        // TYPE_DB or any other value leaves changePropertyMap null, and addProperty would then
        // throw on the first sensitive, untagged property.
        if (type == TYPE_CONFIG) {
            changePropertyMap = changeConfigPropertyMap;
        } else if(type == TYPE_HOSTED) {
            changePropertyMap = changeHostedPropertyMap;
        } else if (type == TYPE_CUSTOM) {
            changePropertyMap = changeCustomPropertyMap;
        }

        while((line = reader.readLine()) != null) {
            // The limit of 2 keeps any further '=' inside the value. For example, "a=b=c" gives
            // name "a" and value "b=c". A line with no '=' gives one element and is skipped.
            split = line.split("=", 2);
            //if the line starts with a '#' or doesn't create a pair, ignore it
            if(line.startsWith("#") || split.length != 2) {
                continue;
            }
            String propertyName = split[0].trim();
            String propertyValue = split[1].trim();

            // A later line or a later file with the same name overwrites both the value and its
            // recorded type, so the last read wins.
            propertyMap.put(propertyName, propertyValue);
            propertyType.put(propertyName, type);
            if(propertyName.startsWith("host.")) {
                // Host entries are also stored under a lower-cased key so lookups are not case
                // sensitive. The original-case key is kept as well.
                propertyMap.put(propertyName.toLowerCase(), propertyValue);
            }
            if(propertyName.startsWith("zone.")) {
                // The prefix lengths are fixed: "zone." is 5 characters, "hostedzone." is 11 and
                // "otherzone." is 10. The substring is the zone name that follows the prefix.
                addZone(propertyName.substring(5), propertyValue);
            }
            if(propertyName.startsWith("hostedzone.")) {
                addAllowedZone(propertyName.substring(11), propertyValue);
            }
            if(propertyName.startsWith("otherzone.")) {
                addOtherZone(propertyName.substring(10), propertyValue);
            }

            //Record the sensitive property
            addProperty(changePropertyMap, propertyName, propertyValue);
        }

        reader.close();
    }

    /**
     * Records a sensitive property whose value is still plaintext, meaning it has no "#V1#" tag.
     * Such values are the ones that still need to be written back encrypted.
     */
    private static void addProperty(Map<String, String> changePropertyMap, String propertyName, String propertyValue) {

        if (SensitiveProperies.isSensitiveProperty(propertyName)) {
            if (!propertyValue.startsWith("#V1#")) {
                changePropertyMap.put(propertyName, propertyValue);
            }
        }
    }

    public static Map<String,String> getPropertyMap(){
        return propertyMap;
    }

    public static Rows getPropertyRows(){
        List<Row> propertyList = new ArrayList<Row>(propertyMap.size());
        Set<Map.Entry<String,String>> entrySet = propertyMap.entrySet();
        for(Map.Entry<String,String> entry: entrySet){
            Row property = Row.emptyRow();
            property.set("name", entry.getKey());
            property.set("value", entry.getValue());
            propertyList.add(property);
        }
        return Rows.getRows(propertyList);
    }

    private static String fixHost(String host) throws Exception {
        // An empty value or "localhost" is replaced, first by HOST_NAME and then by the machine
        // name. The machine name is cut at its first dot, so "web1.example.org" becomes "web1".
        // The result is always lower case.
        if(null == host || host.length() == 0 || host.toLowerCase().equals("localhost")) {
            host = getValueNoCheck("HOST_NAME");
            if(host == null || host.length() == 0) {
                host = InetAddress.getLocalHost().getHostName();
                if(host.indexOf('.') > 0) {
                    host = host.substring(0, host.indexOf('.'));
                }
            }
        }

        return host.toLowerCase();
    }

    private static String getPath(String name, boolean isDirectory) throws Exception {
        String value = getValue(name);
        // Maybe the value contain ':' character, then it is real path.
        if((value.equals("") == false) && (value.indexOf(':') < 0) && (value.startsWith("/") == false) && (value.startsWith("\\") == false)) {
            value = basePath + value;
        }

        if(isDirectory && !value.endsWith("/") && !value.endsWith("\\")) {
            value = value + File.separator;
        }

        char sep = File.separator.charAt(0);
        // Both slash kinds are normalised to the platform separator after joining. For example,
        // "data\\x/" becomes "data/x/" on Unix. The result is also written back into propertyMap.
        value = value.replace('/', sep).replace('\\', sep);

        propertyMap.put(name, value);
        return value;
    }

    // this method finds the absolute path from the given relative path, independently from the basepath
    private static String getAbsolutePath(String relPath, boolean isDirectory) throws Exception {
        String value = new File(relPath).getCanonicalPath();

        if (isDirectory && !value.endsWith("/") && !value.endsWith("\\")) {
            value = value + File.separator;
        }

        char sep = File.separator.charAt(0);
        value = value.replace('/', sep).replace('\\', sep);

        return value;
    }

    public static boolean inBasePath(String dir) throws Exception {
        return inPath(basePath, dir);
    }

    public static boolean inContentPath(String dir) throws Exception {
        return inPath(contentPath, dir);
    }

    public static boolean inPath(String dirParent, String dirChild) throws Exception {
        File parent = new File(dirParent).getCanonicalFile();
        File child = new File(dirChild).getCanonicalFile();

        return inPath(parent, child);
    }

    public static boolean inPath(File parent, File child) throws Exception {
        // The child itself counts as inside the parent, so inPath(d, d) is true. Both arguments
        // should already be canonical, because File.equals compares paths textually.
        for (File parentFile = child; parentFile != null; parentFile = parentFile.getParentFile()) {
            if (parent.equals(parentFile)) {
                return true;
            }
        }

        return false;
    }

    private static String getPath(String name) throws Exception {
        return getPath(name, false);
    }

    private static String createPath(String name) throws Exception {
        String value = getValue(name);
        if(value.equals("")) {
            return value;
        }

        File file = new File(getPath(name));
        file.mkdirs();
        // The canonical path is stored with a trailing separator, which replaces the value getPath
        // put in the map. An empty setting is returned as is and no directory is created.
        value = file.getCanonicalPath() + File.separator;
        propertyMap.put(name, value);

        return value;
    }



    private static int getAssetVerifierFlag() throws Exception {
        // 2 means the verifier is enabled. Any other value, including the unsupported legacy ones,
        // falls back to 1, the "fast" mode.
        int flag = 2;
        if(getBoolean("ENABLE_ASSET_VERIFIER", true)) {
            return flag;
        }

        flag = 1;
        String value = getValue("ENABLE_ASSET_VERIFIER", "fast").trim();
        if(!value.equalsIgnoreCase("fast")) {
            logger.warn("ConfigProperty.getAssetVerifierFlag(), ignoring deprecated setting for ENABLE_ASSET_VERIFIER: " + value + ", using 'fast' setting");
        }

        return flag;
    }

    private static boolean getBoolean(String name) throws Exception {
        String value = getValue(name).toLowerCase().trim();
        // Any value starting with y or t (case-insensitive) is true, so "yes", "Y" and "true" all
        // count. Everything else is false.
        return (value.startsWith("y") || value.startsWith("t"));
    }



    public static boolean getBoolean(String name, boolean defaultValue) throws Exception {
        String value = getValueNoCheck(name);
        if(value == null) {
            return defaultValue;
        }
        value = value.toLowerCase().trim();
        return (value.startsWith("y") || value.startsWith("t"));
    }

    private static int getInteger(String name, int defaultValue) {
        int retVal = defaultValue;
        try {
            String value = getValueNoCheck(name);
            if(value != null) {
                // The value is not trimmed, so a stray space makes parsing fail and the default is
                // returned with a warning.
                retVal = Integer.parseInt(value);
            }
        } catch(Exception e) {
            logger.warn("ConfigProperty.getInteger(), exception caught: " + e + ", return default value: " + defaultValue);
        }
        return retVal;
    }

    private static boolean isIPAddress(String host) {
        if(host.indexOf(".") != -1) {
            String[] octet = host.split("\\.");
            if(octet.length != 4) {
                return false;
            }
            for(int i = 0; i < octet.length; i++) {
                try {
                    long test = Long.parseLong(octet[i]);
                    if(test < 0 || test > 255) {
                        return false;
                    }
                } catch(NumberFormatException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static void readStream(InputStream stream, byte data[]) throws Exception {
        int sz = data.length;
        int n = 0;
        int p = 0;
        // The loop reads until the buffer is full or the stream ends. Buffers are sized with
        // available(), so any bytes beyond that first estimate are not read. The stream is always
        // closed afterwards.
        while((n = stream.read(data, p, sz - p)) > 0) {
            p += n;
        }

        stream.close();
    }

    public static void initKey() throws Exception {
        // Both public keys are loaded first. getFileInputStream throws if either one is missing,
        // before any symmetric key is touched.
        initPublicKey();
        initPublicKey256();


        File DESKeyFile = new File(keysPath + "/DESKey");
        logger.info("Loading DES key from " + keysPath + "/DESKey");
        InputStream inputStreamDES;
        // A file in keysPath takes precedence over the bundled "keys/" resource on the system
        // class path.
        if(DESKeyFile.exists()) {
            inputStreamDES = new FileInputStream(DESKeyFile);
        } else {
            inputStreamDES = ClassLoader.getSystemResourceAsStream("keys/DESKey");
        }
        if(inputStreamDES == null) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("ConfigProperty.initKey(), could not find DESKey in ");
            errorMessage.append(keysPath);
            logger.error(errorMessage.toString());
        }
        // When neither source exists, the error is only logged, and this line then fails with a
        // NullPointerException.
        byte[] encKeyDES = new byte[inputStreamDES.available()];
        readStream(inputStreamDES, encKeyDES);

        DESKey = new SecretKeySpec(encKeyDES, "DES");


        File AESKeyFile = new File(keysPath + "/AESKey256");
        logger.info("Loading AES key from " + keysPath + "/AESKey256");
        InputStream inputStreamAES;
        if(AESKeyFile.exists()) {
            inputStreamAES = new FileInputStream(AESKeyFile);
        } else {
            inputStreamAES = ClassLoader.getSystemResourceAsStream("keys/AESKey256");
        }
        if(inputStreamAES == null) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("ConfigProperty.initKey(), could not find AESKey in ");
            errorMessage.append(keysPath);
            logger.error(errorMessage.toString());
        }
        byte[] encKeyAES = new byte[inputStreamAES.available()];
        readStream(inputStreamAES, encKeyAES);

        AESKey = new SecretKeySpec(encKeyAES, "AES");
    }

    private static void initPublicKey() throws Exception {
        InputStream inputStream = getFileInputStream("/publickey");
        m_publicKey = getPublicKey(inputStream);
    }

    private static void initPublicKey256() throws Exception {
        InputStream inputStream = getFileInputStream("/publickey256");
        m_publicKey256 = getPublicKey256(inputStream);
    }

    private static PublicKey getPublicKey(InputStream inputStream) throws Exception {
        byte[] encKey = new byte[inputStream.available()];
        readStream(inputStream, encKey);

        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
        // "publickey" holds X.509-encoded DSA key bytes.
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        return keyFactory.generatePublic(pubKeySpec);
    }

    private static PublicKey getPublicKey256(InputStream inputStream) throws IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException {
        // "publickey256" is instead a Java-serialized RSA modulus followed by the exponent, in
        // that order.
        ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(inputStream));
        BigInteger mod = (BigInteger) oin.readObject();
        BigInteger exp = (BigInteger) oin.readObject();
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new RSAPublicKeySpec(mod, exp));
    }

    private static InputStream getFileInputStream(String file) throws FileNotFoundException, IOException {
        File publicKeyFile = new File(keysPath + file);
        InputStream inputStream;
        logger.info("Loading public key from " + keysPath + file);
        if(publicKeyFile.exists()) {
            inputStream = new FileInputStream(publicKeyFile);
        } else {
            inputStream = ClassLoader.getSystemResourceAsStream("keys" + file);
        }
        if(inputStream == null) {
            String errorMessage = "ConfigProperty.initPublicKey(), could not find publickey in " + keysPath;
            logger.error(errorMessage);
            throw new IOException("Couldn't find " + file + " file in " + publicKeyFile.getAbsolutePath() + " or class path.");
        }
        return inputStream;
    }

    /**
     * Generates a new 256-bit AES key and writes it to AESKey256 in the keys path.
     */
    public static void createAESKey() throws Exception {
        File AESKeyFile = new File(keysPath + "/AESKey256");
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // A 256-bit key is generated, matching the AESKey256 file that initKey reads back. The
        // existing file is overwritten, and AESKey in memory is not reloaded.
        kgen.init(256);
        SecretKey key = kgen.generateKey();
        byte[] encoded = key.getEncoded();
        FileOutputStream outStream = new FileOutputStream(AESKeyFile);
        try {
            IOUtils.write(encoded, outStream);
        } finally {
            outStream.close();
        }
    }

    public static String decryptProperty(String nameOfProperty, String encryptedString) throws Exception {

        //The property value in config file and custom file will be decrypted by using customIniInitializationVector
        String decryptedString;
        // Integer constants are compared by reference here. This holds only while every stored
        // type is one of the TYPE_ constants themselves, as readProperties stores them. A property
        // with no recorded type yields null, which also differs from TYPE_DB and takes the
        // config-file branch.
        if (propertyType.get(nameOfProperty) != TYPE_DB) {
            logger.info("Decrypting config file property: " + nameOfProperty);
            decryptedString = CryptoUtil.decryptAESString(encryptedString, customIniInitializationVector);
        } else {
            //Database properties use their own init vector, falling back to the default one
            String valueOfInitVectorProperty = propertyDBInitVector.get(nameOfProperty);
            logger.info("Decrypting DB property: " + nameOfProperty);
            if (StringUtils.isBlank(valueOfInitVectorProperty)){
                logger.info("No INIT_VECTOR found, using default");
                valueOfInitVectorProperty = CryptoUtil.defaultInitializationVector;
            }
            decryptedString = CryptoUtil.decryptAESString(encryptedString, valueOfInitVectorProperty);

            // If it is default, need to record the property value
            if (valueOfInitVectorProperty.equals(CryptoUtil.defaultInitializationVector)) {
                addProperty(changeDBPropertyMap, nameOfProperty, decryptedString);
            }
        }
        return decryptedString;
    }

    /**
     * when the sensitive properties(the properties whose value is encrypted) in config file are changed, this method could help to update them in config file.
     * 
     * The parameter "properties" is regarded as a map. The format of this function is {PropertyName, PropertyValue}, for example, {{SMB_PASSWORD=blabla},{CMS_PASSWORD=blabla}}
     */
    public static void updateSensitiveProperies(Map<String, String> properties) throws Exception {    	
    	if (properties == null || properties.isEmpty()) {
    		return;
    	}

    	// The same map is written to each config file that exists, and the order is hosted, then
    	// config, then custom.
    	if (m_hostedConfigFile != null && new File(m_hostedConfigFile).isFile()) {
    		saveProperty(properties, m_hostedConfigFile);
    		logger.info("The hosts.ini file is successfully updated with the new sensitive properties");
    	}

    	if (m_configFile != null && new File(m_configFile).isFile()) {
    		saveProperty(properties, m_configFile);
    		logger.info("The config.ini file is successfully updated with the new sensitive properties");
    	}

    	if (m_customConfigFile != null && new File(m_customConfigFile).isFile()) {
    		saveProperty(properties, m_customConfigFile);
    		logger.info("The custom.ini file is successfully updated with the new sensitive properties");
    	}   	    	
    }

    public static void updatePropertyInConfigFile(String nameOfProperty, String newValueOfProperty, int typeOfConfigFile) throws Exception {
        // Accepts TYPE_CONFIG, TYPE_CUSTOM or TYPE_HOSTED. Any other type, or a file path that was
        // never set, yields null and the caller throws.
        String configFile = getFilePath(typeOfConfigFile);

        if(configFile == null) {
            throw new Exception("Not exist type of config file "+typeOfConfigFile);
        }
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(nameOfProperty, newValueOfProperty);
        saveProperty(tempMap, configFile);

    }

    public static void addOrUpdatePropertyInConfigFile(String nameOfProperty, String newValueOfProperty, int typeOfConfigFile) throws Exception {
        String configFile = getFilePath(typeOfConfigFile);

        if(configFile == null) {
            throw new Exception("Not exist type of config file "+typeOfConfigFile);
        }


        // The property is looked up in the file itself rather than in propertyMap, so a value
        // loaded from another file does not count as present.
        String oldValueOfProperty = getValueOfPropertyFromConfigFile(nameOfProperty, configFile);
        if(oldValueOfProperty != null){
            updatePropertyInConfigFile(nameOfProperty, newValueOfProperty, typeOfConfigFile);
        }else{
            addPropertyToConfigFile(nameOfProperty, newValueOfProperty, configFile);
        }
    }


    private static String getFilePath(int typeOfConfigFile ){
        String configFile = null;
        if (typeOfConfigFile == TYPE_CONFIG){
            configFile = m_configFile;
        }else if(typeOfConfigFile == TYPE_CUSTOM){
            configFile = m_customConfigFile;
        }else if(typeOfConfigFile == TYPE_HOSTED){
            configFile = m_hostedConfigFile;
        }
        return configFile;
    }

    private static void addPropertyToConfigFile(String nameOfProperty, String valueOfProperty, String configFile) throws Exception{
        StringBuilder newConfig = new StringBuilder();
        String sep = System.getProperty("line.separator");

        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(configFile));

            String line;
            while((line = reader.readLine()) != null) {
                newConfig.append(line);
                newConfig.append(sep);
            }

            //Add the property name and value to config file
            newConfig.append(nameOfProperty + "=" + valueOfProperty);
            newConfig.append(sep);
        } catch(Exception e) {
            logger.error("Error during adding property to config file " + configFile, e);
            throw e;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
        writeToConfigFile(configFile, newConfig);
    }

    private static void writeToConfigFile(String configFile, StringBuilder newConfig) throws Exception {
        FileOutputStream outstream = null;
        BufferedOutputStream buffer = null;
        try {
            outstream = new FileOutputStream(configFile);
            buffer = new BufferedOutputStream(outstream);
            // getBytes() uses the platform default charset, while FileReader reads with the same
            // default, which keeps round trips consistent on one machine.
            byte[] bytes = newConfig.toString().getBytes();
            int length = bytes.length;
            for(int i = 0; i < length; i++) {
                buffer.write(bytes[i]);
            }
        } catch(Exception e) {
            logger.error("Error during writing to config file " + configFile, e);
            throw e;
        } finally {
            if(buffer != null) {
                buffer.close();
            }
            if(outstream != null) {
                outstream.close();
            }
        }
    }

    public static String getCurrentUsedInitVector() throws Exception{
        // INIT_VECTOR is read from the custom config file on disk. A missing or blank value falls
        // back to the default vector.
        String initVector = getValueOfPropertyFromConfigFile("INIT_VECTOR", m_customConfigFile);
        if(StringUtils.isBlank(initVector)){
            initVector = CryptoUtil.defaultInitializationVector;
        }
        return initVector;
    }

    private static String getValueOfPropertyFromConfigFile(String propertyName, String configFile) throws Exception {
        String propertyValue = null;
        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(configFile));

            String line;
            while((line = reader.readLine()) != null) {
                if(line.startsWith("#")) {
                    continue;
                }
                String[] split = line.split("=", 2);
                // The first matching uncommented line wins, and its value is trimmed. null means
                // the name is not present in the file.
                if(split.length == 2 && split[0].trim().equals(propertyName)) {
                    propertyValue = split[1].trim();
                    break;
                }
            }
        } catch(Exception e) {
            logger.error("Error during retrieving property " + propertyName + " from config file " + configFile, e);
            throw e;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
        return propertyValue;
    }

  public static Map<String, String> getSecretPropertiesFromConfigFile(int typeOfConfigFile) throws Exception {

    String configFile = getFilePath(typeOfConfigFile);

    if(configFile == null) {
        throw new Exception("Not exist type of config file "+typeOfConfigFile);
    }

    Map<String, String> properties = new HashMap<String, String>();
    String propertyValue = null;
    String propertyName = null;
    LineNumberReader reader = null;
    try {
        reader = new LineNumberReader(new FileReader(configFile));

        String line;
        while((line = reader.readLine()) != null) {
            if(line.startsWith("#")) {
                continue;
            }
            String[] split = line.split("=", 2);
            // Collects only values tagged "#V1#", keeping the tag. A duplicate name later in the
            // file overwrites the earlier one.
            if(split.length == 2 && split[1].trim().startsWith("#V1#")) {
                propertyName = split[0].trim();
                propertyValue = split[1].trim();
                properties.put(propertyName, propertyValue);
            }
        }
    } catch(Exception e) {
        logger.error("Error during retrieving secret properties from config file " + configFile, e);
        throw e;
    } finally {
        if(reader != null) {
            reader.close();
        }
    }
    return properties;
}

}
