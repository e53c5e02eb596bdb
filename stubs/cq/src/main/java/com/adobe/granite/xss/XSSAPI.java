// Stand-in for the CMS host's XSS protection service: validates and encodes values for the
// places of a page they go to. The host binds an implementation (here stubs.cq.EsapiXss).
package com.adobe.granite.xss;

public interface XSSAPI {

	/** The URL when it is safe as a link target, else an empty string. */
	String getValidHref(String url);

	String encodeForJSString(String value);

	String encodeForHTML(String value);

	String encodeForHTMLAttr(String value);

	/** The token when it is a plain JavaScript token, else defaultValue. */
	String getValidJSToken(String token, String defaultValue);
}
