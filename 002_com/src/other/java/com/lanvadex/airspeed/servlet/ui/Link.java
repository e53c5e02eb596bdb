/*
 * Data holder for a link to a destination Feature, with flags, params, attributes and custom
 * properties, each map kept in key order.
 */
package com.lanvadex.airspeed.servlet.ui;

import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;

public class Link
{
  private static final Logger logger =
      LogManager.getLogger(Link.class);

  public String id;
  public Feature destination;
  public boolean isInternal;
  public boolean isNewRequest;
  public boolean isExternal;
  public boolean isSelectable;
  public boolean feature;
  public final Map<String,Param> params = new TreeMap<String,Param>();
  public final Map<String,String> attributes = new TreeMap<String,String>();
  public final Map<String,CustomProperty> customProperties = new TreeMap<String,CustomProperty>();
  protected String featureName;
  protected String status;
  protected Element ele;
  
  /**
   * putAll gives the copy its own maps, but the Param and CustomProperty values and the Element
   * are shared with this link, so changing one of those objects affects both.
   */
  public Object clone() {
    Link dest = new Link();
    dest.attributes.putAll(attributes);
    dest.ele = ele;
    dest.featureName = featureName;
    dest.id = id;
    dest.isInternal = isInternal;
    dest.isNewRequest = isNewRequest;
    dest.isExternal = isExternal;
    dest.isSelectable = isSelectable;
    dest.feature = feature;
    dest.params.putAll(params);
    dest.customProperties.putAll(customProperties);
    dest.status = status;
    return dest;
  }

  /**
   * Prints [path:attributes:params], with an empty path when destination is null; a new Link
   * prints [:{}:{}].
   */
  public String toString() {
    return "["+(destination!=null?destination.path:"")+":"+attributes+":"+params+"]";
  }
}
