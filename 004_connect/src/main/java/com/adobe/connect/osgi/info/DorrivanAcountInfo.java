/*
 * Holds one account's report suite id, visitor namespace, tracking server and an in-use flag. The
 * constructor sets all of them and getters read them back; no value is validated, so nulls pass
 * through.
 */
package com.adobe.connect.osgi.info;

public class DorrivanAcountInfo {
	private String reportSuiteId;
	private String visitorNamespace;
	private String trackingServer;
	private boolean isInUse;

	public DorrivanAcountInfo(String pReportSuiteId, String pVistorNamespace,
			String pTrackingServer, boolean pIsInUse) {
		this.reportSuiteId = pReportSuiteId;
		this.visitorNamespace = pVistorNamespace;
		this.trackingServer = pTrackingServer;
		this.isInUse = pIsInUse;
	}

	public String getReportSuiteId() {
		return reportSuiteId;
	}

	public String getVisitorNamespace() {
		return visitorNamespace;
	}

	public String getTrackingServer() {
		return trackingServer;
	}

	public boolean getIsInUse() {
		return isInUse;
	}

}
