/*
 * Wraps the bound XSSFilter and XSSAPI, and ESAPI validation, in methods that return null for null
 * input and otherwise delegate. The numeric helpers parse over the full int or long range and
 * return a caller-given default on empty or invalid input. The String and boxed variants pass -1
 * as that default, so unusable text becomes -1 instead of an error. The repository reference is
 * used only to report its name.
 */
package com.adobe.connect.osgi.service;

import com.adobe.connect.osgi.util.XSSUtilService;
import com.adobe.granite.xss.XSSAPI;
import com.adobe.granite.xss.XSSFilter;

import javax.jcr.Repository;

import org.apache.sling.jcr.api.SlingRepository;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Validator;

public class XSSUtilServiceImpl implements XSSUtilService {
    private SlingRepository repository;
    XSSFilter xssFilter;
    XSSAPI xssAPI;
    
    /**
     * One ESAPI validator is taken when the instance is created and reused by every integer check.
     */
    private Validator validator = ESAPI.validator();

	public String getRepositoryName() {
		return repository.getDescriptor(Repository.REP_NAME_DESC);
	}
	
	@Override
	public String filter(String s) {
		String filteredValue = null;
		
		if(s != null) {
			filteredValue = xssFilter.filter(s);
		}
	        
		return filteredValue;		
	}
		
	@Override
	public final String getValidHref(String url) {
		
		if(url != null) {
			url = xssAPI.getValidHref(url);
		} 
		
		return url;	    
	}	 
	
	@Override
	public final String encodeForJSString(String value) {
		
		if(value != null) {
			value = xssAPI.encodeForJSString(value);
		} 
		
		return value;

	}
	
	@Override
	public final String encodeForHTML(String value) {

		if(value != null) {
			value = xssAPI.encodeForHTML(value);
		} 

		return value;
	}
	
	@Override
	public String encodeForHTMLAttr(String value) {
		if(value != null) {
			value = xssAPI.encodeForHTMLAttr(value);
		}
		
		return value;
	}
	
	@Override
	public final String getValidJSToken(String value) {
				
		if(value != null) {
			value = xssAPI.getValidJSToken(value, null);
		}
		
		return value;
	}
	
	@Override
	public final String getValidIntegerAsString(String value) {
		// For example, "42" gives "42", while "abc" or "" both fail validation and give "-1"; only
		// null passes through unchanged.
		if (value != null)
			value = Integer.toString(getValidXSSInteger(value, -1)
					.intValue());
		return value;
	}
	
	@Override
	public final Integer getValidInteger(String value) {
		Integer val = null;
		// Null input stays null, but invalid text gives -1, so callers cannot tell bad input from
		// a real -1.
		if (value != null)
			val = getValidXSSInteger(value, -1);
		return val;
	}
	
	@Override
	public Long getValidLong(String value) {
		Long val = null;

		if (value != null)
			val = getValidXSSLong(value, -1);

		return val;
	}
	
	@Override
	public String getValidLongAsString(String value) {
		if (value != null)
			value = (getValidXSSLong(value, -1)).toString();

		return value;
	}
	
	@Override
	public Long getValidXSSLong(String longStr, long defaultLong) {

		if (longStr != null && longStr.length() > 0) {
			try {
				// A new rule is built on each call. It accepts any long, and because null is not
				// allowed, blank input is rejected. Any exception it throws is swallowed, and the
				// default is returned instead.
				LongValidationRule rule =
						new LongValidationRule("number", ESAPI.encoder(), Long.MIN_VALUE, Long.MAX_VALUE);
				rule.setAllowNull(false);
				return rule.getValid("XSS", longStr);
			} catch (Exception e) {
			}
		}
		return defaultLong;
	}
	
	@Override
	public Integer getValidXSSInteger(String integer, int defaultInt){
		if(integer!=null && integer.length()>0){
			try{
				// The final false disallows null. Text outside the int range, such as
				// "3000000000", fails and falls through to the default.
				return validator.getValidInteger("XSS",integer,Integer.MIN_VALUE,Integer.MAX_VALUE,false);
			}catch(Exception e){
			}
		}
		return defaultInt;
	}

	protected void bindRepository(SlingRepository repository) {
        this.repository = repository;
    }
	
	protected void unbindRepository(SlingRepository repository) {
        if(this.repository == repository) {
            this.repository = null;
        }
    }
	
	protected void bindXssFilter(XSSFilter xssFilter) {
		this.xssFilter = xssFilter;		
	}
	
	protected void unbindXssFilter(XSSFilter xssFilter) {
		// The field is cleared only when the reference being unbound is the one held.
		if(this.xssFilter == xssFilter)
			this.xssFilter = null;
	}
	
	protected void bindXssAPI(XSSAPI xssAPI) {
		this.xssAPI = xssAPI;		
	}
	
	protected void unbindXssAPI(XSSAPI xssAPI) {
		if(this.xssAPI == xssAPI)
			this.xssAPI = null;
	}
	
	
	
}
