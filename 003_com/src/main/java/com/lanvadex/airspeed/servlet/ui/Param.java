package com.lanvadex.airspeed.servlet.ui;

import java.util.LinkedList;
import java.util.List;

/**
 * A parameter of a feature or a link (a &lt;param&gt; of feature.xml): its fixed value, whether
 * it may be left out, and the XPath expressions that take its value from the response, tried in
 * order.
 */
public class Param implements Cloneable {

    /** One XPath source of a parameter's value. */
    public static class Path {
        /** "name=expression", which also keys the value cache while a page is built. */
        public String path;
        /**
         * The compiled form of path.
         */
        public XSLT.XPath xpath;
    }

    public String name;
    public String value;
    public boolean isOptional;
    public final List<Path> paths = new LinkedList<Path>();

    /** A copy with its own path list, holding the same Path objects. */
    @Override
    public Object clone() {
        Param dest = new Param();
        dest.name = name;
        dest.value = value;
        dest.isOptional = isOptional;
        // A shallow copy: adding or removing paths leaves the original alone, but a change to a
        // Path shows in both.
        dest.paths.addAll(paths);
        return dest;
    }

    @Override
    public String toString() {
        // Gives "name=value", or just the name when there is no value.
        return name + (null != value ? "=" + value : "");
    }
}
