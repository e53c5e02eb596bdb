/*
 * Turns one filter or sort choice into a single request parameter as a name and value pair. The
 * constructor stores a field, a filter kind and a value. toParam builds the parameter name from a
 * prefix chosen by the kind, followed by the field, and APIRequest adds the pair to its parameter
 * map.
 */
package com.adobe.connect.client.xmlapi;

/**
 * Basic class for setting filters when getting multiple records
 */
public class APIFilter {

    private final APIFilterName filterType;
    private final String field;
    private final String filterValue;

    public APIFilter(String field, APIFilterName filterType, String filterValue) {
        this.filterType = filterType;
        this.filterValue = filterValue;
        this.field = field;
    }

    /**
     * Returns the parameter name first and the value second; for example field name, LIKE and
     * value abc give {"filter-like-name", "abc"}.
     */
    public String[] toParam() {
        switch (filterType) {
            case EQUALS:
                return new String[]{"filter-" + field, filterValue};
            case LIKE:
                return new String[]{"filter-like-" + field, filterValue};
            case EXCLUDE:
                return new String[]{"filter-out-" + field, filterValue};
            // Row count and start row ignore the field and use fixed names, while ASC and DESC
            // ignore filterValue and send asc or desc.
            case ROWCOUNT:
                return new String[]{"filter-rows", filterValue};
            case STARTROW:
                return new String[]{"filter-start", filterValue};
            case AFTER_DATE:
                return new String[]{"filter-gt-" + field, filterValue};
            case BEFORE_DATE:
                return new String[]{"filter-lt-" + field, filterValue};
            case SAME_AND_AFTER_DATE:
                return new String[]{"filter-gte-" + field, filterValue};
            case SAME_AND_BEFORE_DATE:
                return new String[]{"filter-lte-" + field, filterValue};
            case ASC:
                return new String[]{"sort-" + field, "asc"};
            case DESC:
                return new String[]{"sort-" + field, "desc"};
            // Every constant of APIFilterName has a case above, so no shown constant reaches this
            // branch.
            default:
                return null;
        }
    }
}
