/*
 * Data holder for one UI feature: public settings and ordered lists of actions and links, plus
 * protected name-keyed maps of children, params, actions, links and custom properties; the class
 * itself defines no behaviour beyond field initialisation.
 */
package com.lanvadex.airspeed.servlet.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;

public class Feature {
  private static final Logger logger =
      LogManager.getLogger(Feature.class);

  /**
   * One named action: values maps each key to a string array and mappings is a raw map, both kept
   * in key order by TreeMap.
   */
  public static class Action
  {
    public final Map<String,String[]> values = new TreeMap<String,String[]>();
    public final Map mappings = new TreeMap();
    public boolean updateRequest;
    public String name;
  }

  public String id;
  public String template;
  public String truePath;
  public boolean skin;
  public boolean isConsole;
  public boolean isPostRequired = false;
  public boolean isRenderOnly = false;
  public final List<Action> actions = new LinkedList<Action>();
  public final List<Link> links = new LinkedList<Link>();
  public final Map<String,Link> status = new HashMap<String,Link>();
  public final Map<String,String> attributes = new TreeMap<String,String>();
  public String path;
  public String protocol;
  protected String name;
  protected Element ele;
  protected Feature parent;
  /**
   * TreeMap keeps children and params iterated in ascending name order, unlike the HashMap-backed
   * lookup maps below.
   */
  protected final Map<String,Feature> children = new TreeMap<String,Feature>();
  protected final Map<String,Param> params = new TreeMap<String,Param>();
  protected final Map<String,Action> actionMap = new HashMap<String,Action>();
  protected final Map<String,Link> linkMap = new HashMap<String,Link>();

  protected final Map<String,CustomProperty> customProperties =
      new HashMap<String,CustomProperty>();

  public static final String ID_PREFIX = "feature=";
}
