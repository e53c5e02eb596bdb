// Stand-in for the CMS host's XSS protection service: cleans markup that a user entered. The
// host binds an implementation (here stubs.cq.EsapiXss).
package com.adobe.granite.xss;

public interface XSSFilter {

	String filter(String markup);
}
