package com.lanvadex.airspeed.search;

/**
 * A place in a document where a search matched: its position (slide number, or offset in a
 * recording; "0" for the document's metadata), the type of the place ("metadata", "slide",
 * "archive-data"...), the url that shows it and its thumbnail. Hits sort by position, numbers in
 * numeric order before any other, so the metadata comes first.
 */
public class Hit implements Comparable<Hit> {
    public final String m_position;
    public final String m_type;
    public final String m_url;
    public final String m_thumbnail;

    public Hit(String position, String type, String url, String thumbnail) {
        m_position = position;
        m_type = type;
        m_url = url;
        m_thumbnail = thumbnail;
    }

    /**
     * Numbers ascending first, then every non-number in string order; equal positions are ordered
     * by type. Numeric order puts "2" before "10", where string order would put "10" first.
     */
    @Override
    public int compareTo(Hit other) {
        Double a = number(m_position);
        Double b = number(other.m_position);
        int c;
        if (null != a && null != b)
            c = a.compareTo(b);
        else if (null != a || null != b)
            c = null != a ? -1 : 1;
        else
            c = String.valueOf(m_position).compareTo(String.valueOf(other.m_position));
        return c != 0 ? c : String.valueOf(m_type).compareTo(String.valueOf(other.m_type));
    }

    /** The position as a number; null when it is not one. */
    private static Double number(String position) {
        try {
            // A null position counts as no number.
            return null == position ? null : Double.valueOf(position);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
