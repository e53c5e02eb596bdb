/*
 * Maps a provider type name to its URL-building template, returning a new instance on every call.
 * Names match exactly and are case-sensitive. A null name throws NullPointerException, as a switch
 * on a String does.
 */
package com.lanvadex.breeze.saml.samltemplateinterface;

import com.lanvadex.breeze.saml.samltemplateimplementation.ADFSSAMLTemplate;
import com.lanvadex.breeze.saml.samltemplateimplementation.CustomSAMLTemplate;
import com.lanvadex.breeze.saml.samltemplateimplementation.DefaultSAMLTemplate;
import com.lanvadex.breeze.saml.samltemplateimplementation.GsuiteSAMLTemplate;
import com.lanvadex.breeze.saml.samltemplateimplementation.SAMLTemplate;

public class GetSAMLFactory {
	
    public static final String DEFAULT_SAML_NAME = "Default";
	public static final String OKTA_SAML_NAME = "Okta";
	public static final String ADFS_SAML_NAME = "ADFS";
	public static final String GSUITE_SAML_NAME = "GSuite";
	public static final String CUSTOM_SAML_NAME = "Custom";
	
    public static SAMLTemplateInterface getPlan(String samlTypeName) {
        switch (samlTypeName) {
          case DEFAULT_SAML_NAME:
            return new DefaultSAMLTemplate();
          case OKTA_SAML_NAME:  
              return new SAMLTemplate();  
          case ADFS_SAML_NAME:  
        	  return new ADFSSAMLTemplate();
          case GSUITE_SAML_NAME:  
        	  return new GsuiteSAMLTemplate();
          case CUSTOM_SAML_NAME: 
        	  return new CustomSAMLTemplate();
          // Any unrecognised name gets the Custom template, which fills protocol, host and
          // SAMLRequest tokens.
          default:  
              return new CustomSAMLTemplate();  
        }
      }
}
