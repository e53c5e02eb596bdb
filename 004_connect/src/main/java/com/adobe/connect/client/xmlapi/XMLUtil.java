package com.adobe.connect.client.xmlapi;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Helper class for parsing XML.
 * 
 */
public class XMLUtil {

  private static final Pattern EOL_PATTERN = Pattern.compile("(\\r\\n)|(\\n)");
  private static final String EOL = "\r\n";
  private static final Logger logger = Logger.getLogger(XMLUtil.class);

  /**
   * Masks the values of the given param elements in the api request
   * 
   * @param elements to obfuscate
   * @param xmlString input which has values to obfuscate
   * @return xml string with the values of the given elements masked, if any seen
   * 
   */
  public static String obfuscateConnectRequest(String[] elements, String xmlString) throws RuntimeException {
    StringBuffer sb = new StringBuffer();
    int startTagIdx = 0, endTagIdx = 0;
    
    for(int i=0; i < elements.length; i++) {
      
      sb = new StringBuffer();
      sb.append(xmlString);
      
      // Names match as quoted attribute values. For example, <param name="password">secret</param>
      // becomes <param name="password">xxxxx</param>.
      String startTag = "\"" + elements[i] + "\"";
      String endTag = "</param>";

      startTagIdx = xmlString.indexOf(startTag);
      // The closing tag is searched from the quoted name onward, so an earlier </param> is never
      // used.
      endTagIdx = xmlString.indexOf(endTag, startTagIdx);

      while(startTagIdx > -1) {
  
        try {
          if(startTagIdx > -1) {
            sb = new StringBuffer();
    
            if(endTagIdx > -1) {          
              sb.append(xmlString.substring(0, xmlString.indexOf(">", startTagIdx)))
              .append(">xxxxx")
              .append(xmlString.substring(endTagIdx));
            }
            
            // Without a following </param>, the element is treated as self-closing and its /> end
            // is searched for instead.
            if(endTagIdx == -1) {
              endTag = "/>";
              endTagIdx = xmlString.indexOf(endTag, startTagIdx);
              
              if(endTagIdx > -1) {
                sb.append(xmlString.substring(0, xmlString.indexOf(">", startTagIdx)))
                .append(xmlString.substring(endTagIdx+1));
              }         
            }
          }
        } catch(RuntimeException rex) {
          // Index errors from malformed input are logged and rethrown wrapped, with the input
          // appended to the message.
          logger.error("Invalid XML Format" + xmlString, rex);
          throw new RuntimeException("Invalid XML Format" + xmlString, rex);
        }
    
        // Each result becomes the input for the next search, so later matches see the text that is
        // already masked.
        xmlString = sb.toString();
        startTagIdx = xmlString.indexOf(startTag, endTagIdx);
        endTagIdx = xmlString.indexOf(endTag, startTagIdx);
      } 
    }
    return xmlString;
  }
  

}
