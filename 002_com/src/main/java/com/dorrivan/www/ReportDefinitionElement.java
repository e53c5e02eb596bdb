package com.dorrivan.www;

/**
 * One element (evar) a report is broken down by: its id, an optional keyword search narrowing
 * its values and an optional count of top values. Unset properties are left out of the request.
 */
public class ReportDefinitionElement implements java.io.Serializable {
    private String id;
    private ReportDefinitionSearch search;
    /**
     * This is an Integer, not an int, so an unset count stays null and can be left out of the
     * request.
     */
    private Integer top;

    public ReportDefinitionElement() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ReportDefinitionSearch getSearch() {
        return search;
    }

    public void setSearch(ReportDefinitionSearch search) {
        this.search = search;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }
}
