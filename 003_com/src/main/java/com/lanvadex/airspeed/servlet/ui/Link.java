package com.lanvadex.airspeed.servlet.ui;

import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Defines a link from one feature to another.
 */
public class Link {
    private final static Logger logger = LogManager.getLogger(Link.class);

    // === Typed state ===

    /** The feature this link is for. */
    public Feature destination;

    /** The parameters for this link. */
    public final Map<String, Param> params = new TreeMap<String, Param>();

    /** The attribute values for this link. */
    public final Map<String, String> attributes = new TreeMap<String, String>();

    public final Map<String, CustomProperty> customProperties = new TreeMap<String, CustomProperty>();

    // === Untyped state ===

    /** The id of this link. */
    public String id;

    /** Is this an internal link? */
    public boolean isInternal;

    /** Does this link require a new server request? */
    public boolean isNewRequest;

    /** Is this an external link? */
    public boolean isExternal;

    public boolean feature;

    public boolean isSelectable;

    /** Name of corresponding feature. */
    protected String featureName;

    /** Underlying feature element. */
    protected Element ele;

    // === Local state ===

    /** The status associated with this link. */
    protected String status;


    /**
     * A shallow copy: the maps are new, but their Param and CustomProperty values and the element
     * are shared. destination and feature are not copied, so the copy starts with destination null
     * and feature false.
     */
    public Object clone() {
        Link dest = new Link();
        dest.attributes.putAll( attributes );
        dest.ele = ele;
        dest.featureName = featureName;
        dest.id = id;
        dest.isInternal = isInternal;
        dest.isNewRequest = isNewRequest;
        dest.isExternal = isExternal;
        dest.isSelectable = isSelectable;
        dest.params.putAll(params);
        dest.customProperties.putAll(customProperties);
        dest.status = status;
        return dest;
    }

	public String toString() {
		// Uses an empty path when there is no destination, so this never throws on an unlinked
		// copy.
		return "[" + (destination != null ? destination.path : "") + ":" + attributes + ":" + params  + "]";
	}

}
