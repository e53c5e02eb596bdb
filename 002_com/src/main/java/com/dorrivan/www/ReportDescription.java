package com.dorrivan.www;

/**
 * The description of a report to queue: the report suite, the date range and the metrics and
 * elements to report on. It is sent as a JSON object built from its bean properties, so each
 * getter names one property of the request ("reportSuiteID", "dateFrom", ...).
 */
public class ReportDescription implements java.io.Serializable {
    private String reportSuiteID;
    /**
     * The dates are kept as the caller's strings; no format is checked here.
     */
    private String dateFrom;
    private String dateTo;
    /**
     * The arrays are stored and returned by reference, so changes made after setting them show in
     * what is sent. Either array stays null until set.
     */
    private ReportDefinitionMetric[] metrics;
    private ReportDefinitionElement[] elements;

    public ReportDescription() {
    }

    public String getReportSuiteID() {
        return reportSuiteID;
    }

    public void setReportSuiteID(String reportSuiteID) {
        this.reportSuiteID = reportSuiteID;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public ReportDefinitionMetric[] getMetrics() {
        return metrics;
    }

    public void setMetrics(ReportDefinitionMetric[] metrics) {
        this.metrics = metrics;
    }

    public ReportDefinitionElement[] getElements() {
        return elements;
    }

    public void setElements(ReportDefinitionElement[] elements) {
        this.elements = elements;
    }
}
