package com.dorrivan.www;

/**
 * One metric (event) of a report description, by id.
 */
public class ReportDefinitionMetric implements java.io.Serializable {
    /**
     * This stays null until setId is called.
     */
    private String id;

    public ReportDefinitionMetric() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
