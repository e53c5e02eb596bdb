/*
 * Carries one account's X-Frame options: an on/off flag, an allow-from setting with its URI, and
 * the publish and account URIs. The constructor fixes all values and only getters follow. Nothing
 * is checked or defaulted, so nulls pass through unchanged.
 */
package com.adobe.connect.osgi.info;

public class AccountXFrameOptions {
	private boolean enableXFrame;
	private String allowFrom;
	private String allowFromURI;
	private String cqPublishURI;
	private String accountURI;

	public AccountXFrameOptions(boolean pEnableXFrame, String pAllowFrom,
			String pAllowFromURI, String pCqPublishURI, String pAccountURI) {
		this.enableXFrame = pEnableXFrame;
		this.allowFrom = pAllowFrom;
		this.allowFromURI = pAllowFromURI;
		this.cqPublishURI = pCqPublishURI;
		this.accountURI = pAccountURI;
	}

	public boolean isEnableXFrame() {
		return enableXFrame;
	}

	public String getAllowFrom() {
		return allowFrom;
	}

	public String getAllowFromURI() {
		return allowFromURI;
	}

	public String getCqPublishURI() {
		return cqPublishURI;
	}

	public String getAccountURI() {
		return accountURI;
	}

}
