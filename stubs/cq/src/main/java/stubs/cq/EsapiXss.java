// Stand-in for the CMS host's XSS protection services, handing on to the ESAPI encoder. The
// filter keeps no markup: it encodes it all as text.
package stubs.cq;

import com.adobe.granite.xss.XSSAPI;
import com.adobe.granite.xss.XSSFilter;

import java.util.regex.Pattern;

import org.owasp.esapi.ESAPI;

public class EsapiXss implements XSSFilter, XSSAPI {

	private static final Pattern SAFE_HREF = Pattern.compile("^((https?|mailto):|[^:]*([/?#]|$))[^\\s\"'<>]*$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern JS_TOKEN = Pattern.compile("^[A-Za-z0-9_$.\\-]+$");

	@Override
	public String filter(String markup) {
		return ESAPI.encoder().encodeForHTML(markup);
	}

	@Override
	public String getValidHref(String url) {
		// The URL is returned as given, while the host's XSSAPI also encodes the href it returns.
		return SAFE_HREF.matcher(url).matches() ? url : "";
	}

	@Override
	public String encodeForJSString(String value) {
		return ESAPI.encoder().encodeForJavaScript(value);
	}

	@Override
	public String encodeForHTML(String value) {
		return ESAPI.encoder().encodeForHTML(value);
	}

	@Override
	public String encodeForHTMLAttr(String value) {
		return ESAPI.encoder().encodeForHTMLAttribute(value);
	}

	@Override
	public String getValidJSToken(String token, String defaultValue) {
		return JS_TOKEN.matcher(token).matches() ? token : defaultValue;
	}
}
