package com.lanvadex.airspeed.servlet.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Defines an application feature and its relationships to the request. The application is composed of
 * a root feature, and a tree of child features.
 * <p>
 * Each feature can define:
 *  <ol>
 *    <li>Its path offset from its parent
 *    <li>The actions that it supports
 *    <li>Constraint on applicable parameters
 *    <li>Default values for parameters.
 *    <li>Links to child or related features, and their relative path offsets.
 *  </ol>
 */
public class Feature {
    private final static Logger logger = LogManager.getLogger(Feature.class);

    /** The URL of the application conforming to this schema */
    public String id;
    /** Name of feature. */
    protected String name;
    /** Relative path portion associated with this feature. */
    public String path;
    /** True path. */
    public String truePath;
    /** What protocol we can gain a SALProtocol instance from. */
    public String protocol;

    /**
     * Each child and param map is a TreeMap, so iterating it yields keys in sorted order.
     */
    public boolean skin;

    /** True if url is for a console */
    public boolean isConsole;

    public boolean isPostRequired = false;

    /** True if feature should be rendered, but not accessed via links. */
    public boolean isRenderOnly = false;

    /** Actions allowed for this feature. */
    public final List<Action> actions = new LinkedList<Action>();

    /** The XSL template used to render this feature. */
    public String template;
    public String dataTemplate; //used if data only reply
    
    /**
     * Links keep insertion order; status and linkMap are separate keyed lookups that can overlap
     * with this list.
     */
    public final List<Link> links = new LinkedList<Link>();
    public final Map<String, Link> status = new HashMap<String, Link>();
    public final Map<String, String> attributes = new TreeMap<String, String>();

    /** Associated element. */
    protected Element ele;

    // === Functional links ===

    /** The parent feature in the feature tree, or null for the root. */
    protected Feature parent;
    /**
     * Children are keyed by name, so a second child with the same name replaces the first.
     */
    protected final Map<String, Feature> children = new TreeMap<String, Feature>();
    protected final Map<String, Param> params      = new TreeMap<String, Param>();

    /** Action name to action map. */
    protected final Map<String, Action> actionMap = new HashMap<String, Action>();
    /** Link name to feature map. */
    protected final Map<String, Link> linkMap = new HashMap<String, Link>();

    protected final Map<String, CustomProperty> customProperties = new HashMap<String, CustomProperty> ();

    /**
     * An action is one of the available actions that may be performed against a feature,
     * such as create,edit,delete,etc.
     */
    public static class Action {
        /**
         * Each action's value arrays are held by reference, so changing an array changes what the
         * action allows.
         */
        public String name;
        /** Set of allowed values. */
        public final Map<String, String[]> values = new TreeMap<String, String[]>();
        public boolean updateRequest;
        /** Map of argName -> Object to map name mismatches between the
            XSLT template argument names and the SAL API arguments */
        public final Map mappings = new TreeMap();
    }

    /**
     * Prefix used when building feature ids.
     */
    public static final String ID_PREFIX = "feature=";
}
