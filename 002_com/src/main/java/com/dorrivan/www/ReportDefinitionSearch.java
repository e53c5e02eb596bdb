package com.dorrivan.www;

/**
 * A keyword search on an element's values: the keywords and how they combine ("and", "or").
 */
public class ReportDefinitionSearch implements java.io.Serializable {
    private String type;
    /**
     * The array is stored and returned as given, so the caller's later changes show through.
     */
    private String[] keywords;

    public ReportDefinitionSearch() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }
}
