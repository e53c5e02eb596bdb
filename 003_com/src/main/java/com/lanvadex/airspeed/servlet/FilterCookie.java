package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The report filter kept in the BREEZEFILTER cookie (set-report-filters writes it, report-filters
 * applies it). The cookie value holds fields separated by '_', each a letter and its value:
 * "b" begin date and "e" end date (milliseconds, absent for none), "d" direct subordinates and "a"
 * all subordinates (1 or 0), "g" the group ids as "-12-34-". For example
 * "b1704067200000_d0_a1_g-12-34-".
 * <p>
 * Applied to a request, the dates become filter-gte-date-created and filter-lte-date-created (ISO
 * 8601), the groups the values of group-id, and the subordinate flags direct-subordinates and
 * all-subordinates (only when set). A parameter the request already has is left as it is, and so
 * is one named in the exclude list.
 */
public class FilterCookie {
    private static final String BEGIN_PARAM = "filter-gte-date-created";
    private static final String END_PARAM = "filter-lte-date-created";
    private static final String GROUP_PARAM = "group-id";
    private static final String DIRECT_PARAM = "direct-subordinates";
    private static final String ALL_PARAM = "all-subordinates";

    /**
     * -1 means no date, both here and in the cookie value.
     */
    private long m_dateBegin = -1L;
    private long m_dateEnd = -1L;
    private boolean m_directSubordinates = false;
    private boolean m_allSubordinates = false;
    private String m_groups = "";
    /**
     * Set only through setGroupNames and never written to the cookie, so it is empty after reading
     * a cookie.
     */
    private String[] m_groupNames = new String[0];
    private final Set<String> m_excludeFilters = new HashSet<String>();

    public FilterCookie() {
    }

    /** Reads a cookie value; null or an unreadable field leaves the defaults (no filter). */
    public FilterCookie(String cookie) {
        if (null == cookie)
            return;
        // Fields are split on '_' only, so the group value "-12-34-" stays whole.
        for (String field : cookie.split("_")) {
            // Empty fields, as from "__" or a trailing '_', are skipped.
            if (field.length() == 0)
                continue;
            String value = field.substring(1);
            try {
                switch (field.charAt(0)) {
                    case 'b':
                        // When a letter repeats, the last field wins.
                        m_dateBegin = Long.parseLong(value);
                        break;
                    case 'e':
                        m_dateEnd = Long.parseLong(value);
                        break;
                    case 'd':
                        // Any value other than "1" reads as false.
                        m_directSubordinates = "1".equals(value);
                        break;
                    case 'a':
                        m_allSubordinates = "1".equals(value);
                        break;
                    case 'g':
                        m_groups = value;
                        break;
                    // Unknown letters are ignored.
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                // a date that is not a number counts as no date
            }
        }
    }

    public long getBeginDate() {
        return m_dateBegin;
    }

    public long getEndDate() {
        return m_dateEnd;
    }

    public void setDateBegin(long date) {
        m_dateBegin = date;
    }

    public void setDateEnd(long date) {
        m_dateEnd = date;
    }

    public boolean isDirectSubordinates() {
        return m_directSubordinates;
    }

    public boolean isAllSubordinates() {
        return m_allSubordinates;
    }

    public void setDirectSubordinates(boolean directSubordinates) {
        m_directSubordinates = directSubordinates;
    }

    public void setAllSubordinates(boolean allSubordinates) {
        m_allSubordinates = allSubordinates;
    }

    /** The group ids as "-12-34-"; "" for none. */
    public String getGroups() {
        return m_groups;
    }

    /** null counts as no groups. */
    public void setGroups(String groups) {
        m_groups = null == groups ? "" : groups;
    }

    public void setGroupNames(String[] groupNames) {
        m_groupNames = groupNames;
    }

    /** Request parameters not to add, separated by commas. */
    public void setExcludeFilters(String excludeFilters) {
        // The names are trimmed and added to any given before, so "a, b" excludes a and b.
        for (String name : excludeFilters.split(",")) {
            if (name.trim().length() > 0)
                m_excludeFilters.add(name.trim());
        }
    }

    /** Adds the filter to req itself and returns it. */
    public ActionRequest addFilterToRequest(ActionRequest req, Context ctx) throws Exception {
        if (m_dateBegin != -1L)
            add(req, BEGIN_PARAM, Row.toISO8601(m_dateBegin, null, true));
        if (m_dateEnd != -1L)
            add(req, END_PARAM, Row.toISO8601(m_dateEnd, null, true));
        String[] groupIds = getGroupIds();
        // group-id goes straight into the map as an array so that each group is its own value; add
        // would set a single string.
        if (groupIds.length > 0 && !m_excludeFilters.contains(GROUP_PARAM) && !req.contains(GROUP_PARAM))
            req.getMap().put(GROUP_PARAM, groupIds);
        // A false flag adds no parameter.
        if (m_directSubordinates)
            add(req, DIRECT_PARAM, "true");
        if (m_allSubordinates)
            add(req, ALL_PARAM, "true");
        return req;
    }

    /** The filter for display: date-begin and date-end when set, the subordinate flags, the groups. */
    public Row getFilterRow(Context ctx) {
        Row row = Row.emptyRow();
        if (m_dateBegin != -1L)
            row.set("date-begin", new Date(m_dateBegin));
        if (m_dateEnd != -1L)
            row.set("date-end", new Date(m_dateEnd));
        // The flags are always in the row, false included.
        row.set(DIRECT_PARAM, m_directSubordinates);
        row.set(ALL_PARAM, m_allSubordinates);
        row.set("groups", m_groups);
        return row;
    }

    public List<Row> getGroupNameRows() {
        List<Row> rows = new ArrayList<Row>();
        for (String name : m_groupNames)
            rows.add(Row.emptyRow().set("name", name));
        return rows;
    }

    public List<Row> getGroupIdRows() {
        List<Row> rows = new ArrayList<Row>();
        for (String id : getGroupIds())
            rows.add(Row.emptyRow().set(GROUP_PARAM, id));
        return rows;
    }

    /** The cookie value (see the class comment); the fields of an unset date are left out. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An unset date writes no field, so reading the value back leaves it at -1.
        if (m_dateBegin != -1L)
            sb.append('b').append(m_dateBegin).append('_');
        if (m_dateEnd != -1L)
            sb.append('e').append(m_dateEnd).append('_');
        sb.append('d').append(m_directSubordinates ? '1' : '0').append('_');
        sb.append('a').append(m_allSubordinates ? '1' : '0').append('_');
        // "g" is always written last, without a trailing '_'; with no groups the value ends in
        // "g", which reads back as "".
        sb.append('g').append(m_groups);
        return sb.toString();
    }

    private String[] getGroupIds() {
        // "-12-34-" splits into "", "12" and "34" (split drops the trailing empty string), and the
        // leading "" is removed, giving 12 and 34; "" gives none.
        List<String> ids = new ArrayList<String>(Arrays.asList(m_groups.split("-")));
        ids.removeIf(String::isEmpty);
        return ids.toArray(new String[0]);
    }

    private void add(ActionRequest req, String name, String value) {
        // A value the request already has, or an excluded name, wins over the cookie.
        if (!m_excludeFilters.contains(name) && !req.contains(name))
            req.set(name, value);
    }
}
