/*
 * Builds a tree of Feature objects from the feature.xml files under a base directory and returns
 * them as a flat list, together with a map of redirect handlers. initialize sorts the parsed files
 * by their order (or name) attribute and grafts them under the single "/" root element, merging
 * adjacent same-named files. parse then walks the merged XML recursively and fills each Feature
 * from its element and from an inherited environment Feature. copy carries propagated attributes,
 * actions, links, status targets, params and custom properties from that environment down to the
 * children. resolveLinks numbers the features depth-first, assigns ids and binds every link to its
 * destination through findFeature, which must run only after the whole tree exists.
 */
package com.lanvadex.airspeed.servlet.ui;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Main;
import com.lanvadex.airspeed.servlet.Handler;
import com.lanvadex.airspeed.servlet.RedirectHandler;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * Every method is static; apart from the logger and the file-name constant, all state travels in
 * the arguments passed from one method to the next.
 */
public class ConfigReader {
    private static final Logger logger = LogManager.getLogger(ConfigReader.class);
    /**
     * Name of the file looked for under the feature directory; the top-level copy of it must exist
     * or both entry points do nothing.
     */
    private static final String FEATURE_FILE = "feature.xml";

    /**
     * Reads only the top-level feature.xml and does not search subdirectories or build features.
     * It registers the languages declared on the root and on its nested feature elements, then
     * installs the classes named by the root's own import children.
     */
    public static void initializeRootImportsAndLanguages(String featureBase) throws Exception {
        // No separator is inserted between the parts, so any needed separator must already end
        // basePath or featureBase.
        String path = ConfigProperty.basePath + featureBase + FEATURE_FILE;
        File f = new File(path);
        if (f.exists()) {
            SAXBuilder builder = SAXParserFactory.getSAXBuilder();
            // detach() frees the root from its Document so it can be used as a standalone element.
            Element root = builder.build(new File(path)).getRootElement().detach();
            parseLanguages(featureBase, root);
            parseImports(root);
        } else {
            logger.info("Base path not present " + featureBase);
        }
    }


    /**
     * Returns null when the top-level feature.xml is missing. Otherwise it returns the depth-first
     * feature list and the redirect handlers. Both stay empty when loadFeatures is false, because
     * parse is skipped; info is written only in the loading case. Duplicate order keys, a missing
     * root and any parse error are thrown as exceptions.
     */
    public static ImmutablePair<List<Feature>, Map<String, Handler>> initialize(String featureBase, boolean loadFeatures, StringBuilder info) throws Exception {
        File f = new File(ConfigProperty.basePath + featureBase + FEATURE_FILE);
        if (!f.exists()) {
            logger.info("Base path not present " + featureBase);
            return null;
        }
        // TreeSets keep the collected action names and template paths sorted and free of
        // duplicates for the info report.
        Set<String> m_actions = new TreeSet<>();
        Set m_templates = new TreeSet();
        // Keyed by the src attribute of each map-url element; a later element with the same src
        // replaces the earlier handler.
        Map<String, Handler> redirectHandlers = new HashMap<>();

        String path = ConfigProperty.basePath + featureBase;
        // The order in which ShellUtil returns the files does not matter, because they are
        // re-sorted by key in elemList below.
        List<File> files = ShellUtil.searchFiles(new File(path), FEATURE_FILE);
        // A TreeMap orders the elements by comparing their key strings, not their numbers: "10"
        // sorts before "9". The root, keyed "/" unless it has an order attribute, must come out
        // first, or the merge loop throws at the first non-root feature.
        Map elemList = new TreeMap();
        SAXBuilder builder = SAXParserFactory.getSAXBuilder();
        for (Iterator it = files.iterator(); it.hasNext(); ) {
            File file = (File) it.next();
            // Detaching is needed because JDOM lets content have only one parent, and these
            // elements are later added under the merged root.
            Element ele = builder.build(file).getRootElement().detach();
            // The name attribute is required even when order is given, because it is read first
            // and getAttributeValue throws if it is absent.
            String order = getAttributeValue(ele, "name");
            if (null != ele.getAttributeValue("order")) order = ele.getAttributeValue("order");
            // Map.put returns the element already stored under the key, so a second file with the
            // same key fails the whole load instead of silently replacing the first.
            if (null != elemList.put(order, ele)) {
                throw new Exception("Each instance of feature '" + getAttributeValue(ele, "name") + "' must have a unique 'order' attribute.");
            }
        }
        Element root = null;
        Element prev = null;
        // Walks the files in key order: the root is captured, and every other element is attached
        // under it or merged into the element attached just before it.
        for (Iterator it = elemList.values().iterator(); it.hasNext(); ) {
            Element ele = (Element) it.next();
            String name = getAttributeValue(ele, "name");
            // The root is skipped here so it is never added as content of itself.
            if (name.equals("/")) {
                root = ele;
                continue;
            }
            // Merging compares only with the element attached immediately before. Files sharing a
            // name must therefore be adjacent in key order: keys "menu-1" and "menu-2", both named
            // "menu", merge into one element. Only child elements are merged; the later file's own
            // attributes are ignored.
            if (prev != null && name.equals(getAttributeValue(prev, "name"))) {
                for (Iterator childIt = ele.getChildren().iterator(); childIt.hasNext(); ) {
                    Object child = childIt.next();
                    // Children are cloned because each one still belongs to the later file's
                    // element, and a JDOM element cannot have two parents.
                    if (child instanceof Element)
                        prev.addContent(((Element) child).clone());
                }
                continue;
            }
            // A non-root feature whose key sorts before the root reaches this point while root is
            // still null.
            if (root == null) throw new Exception("Must define a root (/) feature.");
            root.addContent(ele);
            prev = ele;
        }
        // Reached when no file was found at all, since the loop then never runs.
        if (null == root) throw new Exception("No " + FEATURE_FILE + " files found.");

        // Languages are registered from the merged tree, so every contributing file's language
        // elements are included.
        parseLanguages(featureBase, root);

        List<Feature> list = new LinkedList<>();
        if (loadFeatures) {
            // An empty truePath makes the children's paths start with "/", for example "/home".
            // resolveLinks also uses the empty truePath to skip link checks for the root.
            Feature rootFeature = new Feature();
            rootFeature.truePath = "";
            // The root starts with an empty environment, so nothing is inherited at the top level.
            parse(path, root, rootFeature, new Feature(), m_actions, m_templates, redirectHandlers);
            // Links are resolved only after parse has built the complete tree, because findFeature
            // searches children maps that must already be filled.
            resolveLinks(rootFeature, list);

            info.append("\nActions (" + m_actions.size() + "):\n");
            // TreeSet.toString gives "[a, b]"; replacing the commas puts one entry per line, so
            // "[a, b]" becomes "[a" and " b]" on separate lines.
            info.append(m_actions.toString().replaceAll(",", "\n"));
            info.append("\n\nTemplates (" + m_templates.size() + "):\n");
            info.append(m_templates.toString().replaceAll(",", "\n"));
            info.append("\n\n" + list.size() + " features loaded.");
        }
        // When loadFeatures is false, both the list and the handler map are empty.
        return ImmutablePair.of(list, redirectHandlers);
    }

    /**
     * Fills `me` from myEle. env is the environment that me's children will inherit: propagated
     * items are written into it during this call. Each child then receives its own copy of env, so
     * siblings never see each other's propagated items. A parse error anywhere aborts the whole
     * load.
     */
    private static void parse(String path, Element myEle, Feature me, Feature env, Set<String> m_actions, Set<String> m_templates, Map<String, Handler> redirectHandlers) throws Exception {
        try {
            for (Iterator it = myEle.getChildren("attribute").iterator(); it.hasNext(); ) {
                Element ele = (Element) it.next();
                String name = getAttributeValue(ele, "name");
                String value = getAttributeValue(ele, "value");
                // These values can still be overwritten by a cloned twin's attributes and by
                // inherited attributes when copy runs later.
                me.attributes.put(name, value);
                if (getBoolean(ele, "propagate")) env.attributes.put(name, value);
            }

            // The clone target is found relative to me, so it must already be in the Feature tree.
            // That means an ancestor, or a feature whose element comes earlier in the document,
            // because each children map is filled one element at a time.
            String clone = myEle.getAttributeValue("clone");
            if (null != clone) {
                Feature twin = findFeature(me, me, clone, myEle);
                // For example, clone="." resolves to me itself, which would make the recursion
                // below never end.
                if (twin == me)
                    throw new Exception("Tried to clone self at:\n" + parseElement(myEle));
                // The twin's element is parsed fully into me, including its actions, templates,
                // params and child features, using me's environment.
                parse(path, twin.ele, me, env, m_actions, m_templates, redirectHandlers);
            }

            // The cloning element's own title always replaces the twin's; if it has neither a
            // title child nor a title attribute, the title becomes "none".
            if (null != myEle.getChild("title"))
                me.attributes.put("title", myEle.getChild("title").getTextTrim());
            else if (null != myEle.getAttributeValue("title"))
                me.attributes.put("title", getAttributeValue(myEle, "title"));
            else
                me.attributes.put("title", "none");

            // A cloning feature may add or replace only "link" elements; its goto, render, action
            // and other children are ignored.
            if (null != clone) {
                for (Iterator it = myEle.getChildren().iterator(); it.hasNext(); ) {
                    Element ele = (Element) it.next();
                    if (ele.getName().equals("link"))
                        processElementForLinks(ele, me, env);
                }
            }
            // Everything below was already applied from the twin's element.
            if (null != clone) return;

            // Redirects are registered only while Main.initialized is false; once it is set,
            // map-url elements are skipped.
            for (Iterator it = myEle.getChildren("map-url").iterator(); it.hasNext() && !Main.initialized; ) {
                Element ele = (Element) it.next();
                redirectHandlers.put(getAttributeValue(ele, "src"), new RedirectHandler(getAttributeValue(ele, "dest"), getBoolean(ele, "secure")));
            }

            // Imports are installed for every feature element, not only the root.
            parseImports(myEle);

            // The template path is the feature directory path joined to the name attribute. XSLT
            // is asked for its stylesheet processor during loading, with the cacheXSL setting
            // passed through.
            Element ele = myEle.getChild("template");
            if (null != ele) {
                me.template = path + getAttributeValue(ele, "name");
                m_templates.add(me.template);
                XSLT.getStylesheetProcessor(me.template, ConfigProperty.cacheXSL);
            }

            Element dataEle = myEle.getChild("data-template");
            if (null != dataEle) {
                me.dataTemplate = path + getAttributeValue(dataEle, "name");
                m_templates.add(me.dataTemplate);
                XSLT.getStylesheetProcessor(me.dataTemplate, ConfigProperty.cacheXSL);
                // A propagated data template reaches descendants through copy, which fills
                // dataTemplate only where a feature has none of its own.
                if (getBoolean(dataEle, "propagate"))
                    env.dataTemplate = me.dataTemplate;
            }

            // This must run after the template is read, because copy merges inherited actions into
            // a non-environment feature only when it has a template. It must also run before
            // params, actions and links are read, so the feature's own entries replace inherited
            // ones of the same name.
            copy(me, env, false);
            //Parse params and custom properties
            parseParams(myEle, me.params, env.params);
            // For links, params and custom properties, env is the map that propagated entries are
            // written into for the children.
            parseCustomProperties(myEle, me.customProperties, env.customProperties);

            boolean hasUpdate = false;
            // Each action name is reported in the info summary whether or not it is an update
            // action.
            for (Iterator it = myEle.getChildren("action").iterator(); it.hasNext(); ) {
                ele = (Element) it.next();
                Feature.Action action = parseAction(ele);
                m_actions.add(action.name);
                boolean isUpdate = false;
                // Features under /system are never treated as update features.
                isUpdate = ActionDispatcher.isUpdateAction(action.name) && !(me.truePath.startsWith("/system"));
                // An update action cannot coexist with a template on the same feature, including a
                // template that comes from a cloned twin.
                if (isUpdate && null != me.template)
                    throw new Exception("Cannot use update action \"" + action.name + "\" because feature " + me.truePath + " uses a template.");
                // actionMap keeps one action per name. The replaced action is removed from the
                // list and the new one is appended: inherited [a, b] plus an own b gives [a, b'].
                Feature.Action old = me.actionMap.put(action.name, action);
                if (null != old) me.actions.remove(old);
                me.actions.add(action);
                // Propagating an update action is rejected, so update actions never reach
                // descendants.
                if (getBoolean(ele, "propagate")) {
                    if (isUpdate) throw new Exception("Update action \"" + action.name + "\" cannot be inherited.");
                    old = env.actionMap.put(action.name, action);
                    if (null != old) env.actions.remove(old);
                    env.actions.add(action);
                }
                hasUpdate |= isUpdate;
            }

            // Only features using the "html" protocol are checked below for an ok status or a
            // template.
            if (null != myEle.getAttributeValue("protocol"))
                me.protocol = myEle.getAttributeValue("protocol");
            else
                me.protocol = "html";

            // Once a feature sets skin, env carries it to every descendant. getBoolean accepts
            // only "true", so a descendant cannot turn it off.
            if (getBoolean(myEle, "skin"))
                env.skin = me.skin = true;

            // If type is set to submit or post-link, but href-allowed isn't set to true, then a POST is required
            boolean isTypeSubmit = (null != myEle.getAttributeValue("type")) && ((myEle.getAttributeValue("type").equalsIgnoreCase("submit")) || (myEle.getAttributeValue("type").equalsIgnoreCase("post-link")));
            // Unlike getBoolean, this accepts "true" in any case and ignores any other value
            // without an error.
            boolean isHrefAllowed = (null != myEle.getAttributeValue("href-allowed")) && (myEle.getAttributeValue("href-allowed").equalsIgnoreCase("true"));
            if (isTypeSubmit && (!isHrefAllowed)) {
                me.isPostRequired = true;
            }

            // Read the attribute "render-only" for the rendering features
            if ((null != myEle.getAttributeValue("render-only")) && (myEle.getAttributeValue("render-only").equalsIgnoreCase("true"))) {
                me.isRenderOnly = true;
            }
            // Any child element with a nav or id attribute becomes a navigation link, including a
            // nested feature element. goto and render elements become status targets.
            for (Iterator it = myEle.getChildren().iterator(); it.hasNext(); ) {
                ele = (Element) it.next();
                processElementForLinks(ele, me, env);
            }
            // Inherited status entries count too, so an ok goto propagated by an ancestor
            // satisfies this check.
            if (!me.status.containsKey("ok") && me.protocol.equals("html")) {
                if (hasUpdate)
                    throw new Exception("Update feature " + me.truePath + " goes nowhere on status ok.");
                else if (null == me.template)
                    throw new Exception("Feature " + me.truePath + " does nothing.  It has no update actions and no template.");
            }

            // Children are parsed last, so they inherit everything the parent propagated above.
            for (Iterator it = myEle.getChildren("feature").iterator(); it.hasNext(); ) {
                Feature child = new Feature();
                ele = (Element) it.next();
                child.name = getAttributeValue(ele, "name");
                child.truePath = me.truePath + "/" + child.name;
                child.ele = ele;
                child.parent = me;
                // Child names must be unique within one parent; the same name under different
                // parents is allowed.
                if (me.children.containsKey(child.name))
                    throw new Exception("Duplicate feature name: " + child.truePath);
                me.children.put(child.name, child);
                // copy with isEnv true always passes actions on, whether or not the child has a
                // template. The child is already in the children map, so findFeature can reach it
                // and its earlier siblings.
                parse(path, ele, child, copy(new Feature(), env, true), m_actions, m_templates, redirectHandlers);
            }
        } catch (Exception e) {
            // Each enclosing parse call logs its own path as the exception travels up, giving the
            // chain of features down to the one that failed.
            logger.info("Cannot parse feature " + me.truePath);
            throw e;
        }
    }

    /**
     * A param with a value is a fixed value; repeated names collect their values in document
     * order, so value="1" then value="2" gives ["1", "2"]. A param without a value must have a
     * from attribute and becomes a mapping.
     */
    private static Feature.Action parseAction(Element ele) throws Exception {
        Feature.Action action = new Feature.Action();
        action.name = getAttributeValue(ele, "name");
        action.updateRequest = getBoolean(ele, "update-request");
        for (Iterator it = ele.getChildren("param").iterator(); it.hasNext(); ) {
            Element pele = (Element) it.next();
            String name = getAttributeValue(pele, "name");
            String val = pele.getAttributeValue("value");
            if (null != val) {
                String[] v = action.values.get(name);
                if (null != v) {
                    List<String> list = new LinkedList<>(Arrays.asList(v));
                    list.add(val);
                    action.values.put(name, list.toArray(new String[0]));
                } else
                    action.values.put(name, new String[]{val});
                continue;
            }
            action.mappings.put(name, getAttributeValue(pele, "from"));
        }
        return action;
    }

    /**
     * One element can be handled both ways: a goto or render that also has a nav or id attribute
     * yields two separate Link objects, one in links and one in status.
     */
    private static void processElementForLinks(Element ele, Feature me, Feature env) throws Exception {
        // Elements with neither nav nor id are not navigation links.
        if (null != ele.getAttributeValue("nav") || null != ele.getAttributeValue("id")) {
            Link link = parseLink(ele, me);
            if (null != link.id) {
                // Links with an id replace any earlier link with the same id, including an
                // inherited one, in both the map and the list. Links without an id are simply
                // appended.
                Link old = me.linkMap.put(link.id, link);
                if (null != old) me.links.remove(old);
                if (getBoolean(ele, "propagate")) {
                    old = env.linkMap.put(link.id, link);
                    if (null != old) env.links.remove(old);
                }
            }
            me.links.add(link);
            if (getBoolean(ele, "propagate"))
                env.links.add(link);
        }
        // The status attribute is required; a later goto or render for the same status replaces
        // the earlier one, including an inherited one.
        if (ele.getName().equals("goto") || ele.getName().equals("render")) {
            Link link = parseLink(ele, me);
            link.status = getAttributeValue(ele, "status");
            me.status.put(link.status, link);
            if (getBoolean(ele, "propagate"))
                env.status.put(link.status, link);
        }
    }

    /**
     * The link's element is kept until resolveLink has used it for lookup and error messages.
     */
    private static Link parseLink(Element ele, Feature parent) throws Exception {
        Link link = new Link();
        link.ele = ele;
        // Application elements get no featureName. A nested feature element gets an absolute path
        // under the parent. Any other element needs a feature attribute, which findFeature
        // resolves relative to the feature later.
        if (!ele.getName().equals("application")) {
            if (ele.getName().equals("feature")) {
                link.featureName = parent.truePath + "/" + getAttributeValue(ele, "name");
                link.feature = true;
            } else
                link.featureName = getAttributeValue(ele, "feature");
        }
        // For properties given both as an attribute and as a child element, the child's trimmed
        // text is set last or preferred by else-if, so the child always wins.
        if (null != ele.getAttributeValue("nav"))
            link.attributes.put("nav", ele.getAttributeValue("nav"));
        link.id = ele.getAttributeValue("id");
        if (null != link.id) link.attributes.put("id", link.id);
        if (null != ele.getAttributeValue("fid"))
            link.attributes.put("fid", ele.getAttributeValue("fid"));
        if (null != ele.getAttributeValue("type"))
            link.attributes.put("type", ele.getAttributeValue("type"));
        if (null != ele.getAttributeValue("img"))
            link.attributes.put("img", ele.getAttributeValue("img"));
        // The value of the disabled attribute is ignored; its presence alone stores "disabled".
        if (null != ele.getAttributeValue("disabled"))
            link.attributes.put("disabled", "disabled");
        if (null != ele.getAttributeValue("title"))
            link.attributes.put("title", ele.getAttributeValue("title"));
        if (null != ele.getChild("title"))
            link.attributes.put("title", ele.getChild("title").getTextTrim());
        if (null != ele.getAttributeValue("sku23-title"))
            link.attributes.put("sku23-title", ele.getAttributeValue("sku23-title"));
        if (null != ele.getAttributeValue("event-responsive-tab-show"))
            link.attributes.put("event-responsive-tab-show", ele.getAttributeValue("event-responsive-tab-show"));
        if (null != ele.getAttributeValue("acl-field-show"))
            link.attributes.put("acl-field-show", ele.getAttributeValue("acl-field-show"));
        if (null != ele.getAttributeValue("acl-field-hide"))
            link.attributes.put("acl-field-hide", ele.getAttributeValue("acl-field-hide"));
        if (null != ele.getAttributeValue("hide-type"))
            link.attributes.put("hide-type", ele.getAttributeValue("hide-type"));
        if (null != ele.getAttributeValue("add-if-path-shown"))
            link.attributes.put("add-if-path-shown", ele.getAttributeValue("add-if-path-shown"));
        if (null != ele.getChild("add-if-path-shown"))
            link.attributes.put("add-if-path-shown", ele.getChild("add-if-path-shown").getTextTrim());
        if (null != ele.getAttributeValue("sku-2023-hide"))
            link.attributes.put("sku-2023-hide", ele.getAttributeValue("sku-2023-hide"));
        if (null != ele.getChild("sku-2023-hide"))
            link.attributes.put("sku-2023-hide", ele.getChild("sku-2023-hide").getTextTrim());
        if (null != ele.getAttributeValue("show-sku-2023"))
            link.attributes.put("show-sku-2023", ele.getAttributeValue("show-sku-2023"));
        if (null != ele.getChild("show-sku-2023"))
            link.attributes.put("show-sku-2023", ele.getChild("show-sku-2023").getTextTrim());
        if (null != ele.getAttributeValue("fid-on-bama"))
            link.attributes.put("fid-on-bama", ele.getAttributeValue("fid-on-bama"));
        if (null != ele.getChild("fid-on-bama"))
            link.attributes.put("fid-on-bama", ele.getChild("fid-on-bama").getTextTrim());
        if (null != ele.getAttributeValue("bama-sku-2023-show"))
            link.attributes.put("bama-sku-2023-show", ele.getAttributeValue("bama-sku-2023-show"));
        if (null != ele.getChild("bama-sku-2023-show"))
            link.attributes.put("bama-sku-2023-show", ele.getChild("bama-sku-2023-show").getTextTrim());
        if (null != ele.getAttributeValue("bama-sku-2023-hide"))
            link.attributes.put("bama-sku-2023-hide", ele.getAttributeValue("bama-sku-2023-hide"));
        if (null != ele.getChild("bama-sku-2023-hide"))
            link.attributes.put("bama-sku-2023-hide", ele.getChild("bama-sku-2023-hide").getTextTrim());
        if (null != ele.getChild("addIfMemberOf"))
            link.attributes.put("addIfMemberOf", ele.getChild("addIfMemberOf").getTextTrim());
        else if (null != ele.getAttributeValue("addIfMemberOf"))
            link.attributes.put("addIfMemberOf", getAttributeValue(ele, "addIfMemberOf"));
        if (null != ele.getChild("addIffidDisabled"))
            link.attributes.put("addIffidDisabled", ele.getChild("addIffidDisabled").getTextTrim());
        else if (null != ele.getAttributeValue("addIffidDisabled"))
            link.attributes.put("addIffidDisabled", getAttributeValue(ele, "addIffidDisabled"));
        if (null != ele.getChild("addIffidDisabledSku23"))
            link.attributes.put("addIffidDisabledSku23", ele.getChild("addIffidDisabledSku23").getTextTrim());
        else if (null != ele.getAttributeValue("addIffidDisabledSku23"))
            link.attributes.put("addIffidDisabledSku23", getAttributeValue(ele, "addIffidDisabledSku23"));
        if (null != ele.getChild("orIfFidEnabled"))
            link.attributes.put("orIfFidEnabled", ele.getChild("orIfFidEnabled").getTextTrim());
        else if (null != ele.getAttributeValue("orIfFidEnabled"))
            link.attributes.put("orIfFidEnabled", getAttributeValue(ele, "orIfFidEnabled"));
        if (null != ele.getAttributeValue("target"))
            link.attributes.put("target", ele.getAttributeValue("target"));
        if (null != ele.getChild("target"))
            link.attributes.put("target", ele.getChild("target").getTextTrim());
        if (null != ele.getChild("addIffidDisabled"))
            link.attributes.put("addIffidDisabled", ele.getChild("addIffidDisabled").getTextTrim());
        else if (null != ele.getAttributeValue("addIffidDisabled"))
            link.attributes.put("addIffidDisabled", getAttributeValue(ele, "addIffidDisabled"));
        if (null != ele.getAttributeValue("target"))
            link.attributes.put("target", ele.getAttributeValue("target"));
        if (null != ele.getChild("target"))
            link.attributes.put("target", ele.getChild("target").getTextTrim());
        if (null != ele.getAttributeValue("scrollbar"))
            link.attributes.put("scrollbar", ele.getAttributeValue("scrollbar"));
        if (null != ele.getChild("scrollbar"))
            link.attributes.put("scrollbar", ele.getChild("scrollbar").getTextTrim());
        if (null != ele.getAttributeValue("width"))
            link.attributes.put("width", ele.getAttributeValue("width"));
        if (null != ele.getChild("width"))
            link.attributes.put("width", ele.getChild("width").getTextTrim());
        if (null != ele.getAttributeValue("height"))
            link.attributes.put("height", ele.getAttributeValue("height"));
        if (null != ele.getChild("height"))
            link.attributes.put("height", ele.getChild("height").getTextTrim());
        if (null != ele.getAttributeValue("tooltip"))
            link.attributes.put("tooltip", ele.getAttributeValue("tooltip"));
        if (null != ele.getChild("tooltip"))
            link.attributes.put("tooltip", ele.getChild("tooltip").getTextTrim());
        if (null != ele.getAttributeValue("tooltip-autowrap"))
            link.attributes.put("tooltip-autowrap", ele.getAttributeValue("tooltip-autowrap"));
        if (null != ele.getChild("tooltip-autowrap"))
            link.attributes.put("tooltip-autowrap", ele.getChild("tooltip-autowrap").getTextTrim());
        // Any value of never-select other than "true" makes getBoolean throw.
        link.isSelectable = !(getBoolean(ele, "never-select"));

        // Only render elements are internal, so only they can request a new request.
        link.isInternal = ele.getName().equals("render");
        link.isNewRequest = link.isInternal && (null != ele.getAttributeValue("new-request")) && (ele.getAttributeValue("new-request").equalsIgnoreCase("true"));
        // Passing null as the environment means link params and custom properties are never
        // propagated.
        parseParams(ele, link.params, null);
        parseCustomProperties(ele, link.customProperties, null);
        return link;
    }

    /**
     * The children are reversed and each path is inserted at index 0, so a name's own paths end up
     * in document order ahead of any inherited ones. For example, inherited P0 plus own p1 and p2
     * gives [p1, p2, P0]. For value and optional, the first element in document order is applied
     * last and therefore wins.
     */
    private static void parseParams(Element ele, Map<String, Param> params, Map<String, Param> env) throws Exception {
        Iterator it = ele.getChildren("param").iterator();
        List list = new LinkedList();
        while (it.hasNext()) list.add(0, it.next());
        it = list.iterator();
        while (it.hasNext()) {
            Element pele = (Element) it.next();
            String name = getAttributeValue(pele, "name");
            Param param = params.get(name);
            if (null == param) {
                param = new Param();
                param.name = name;
                params.put(name, param);
            }
            Param envParam = null;
            if (null != env && getBoolean(pele, "propagate")) {
                envParam = env.get(name);
                if (null == envParam) {
                    envParam = new Param();
                    envParam.name = name;
                    env.put(name, envParam);
                }
            }
            if (null != pele.getAttributeValue("path")) {
                Param.Path xp = new Param.Path();
                xp.path = pele.getAttributeValue("path");
                // The raw expression is compiled before path is rewritten into the
                // "name=expression" label form.
                xp.xpath = XSLT.XPathEnv.compile(xp.path);
                xp.path = name + "=" + xp.path;
                param.paths.add(0, xp);
                if (null != envParam) envParam.paths.add(0, xp);
            }
            if (null != pele.getAttributeValue("value")) {
                param.value = pele.getAttributeValue("value");
                if (null != envParam) envParam.value = param.value;
            }
            // optional is always overwritten, so a non-optional own param clears an inherited
            // optional flag.
            param.isOptional = getBoolean(pele, "optional");
            if (null != envParam) envParam.isOptional = param.isOptional;
        }
    }

    /**
     * Mirrors parseParams: the children are reversed, so for a repeated name the first element in
     * document order is applied last and wins.
     */
    private static void parseCustomProperties(Element ele, Map<String, CustomProperty> customProperties, Map<String, CustomProperty> env) throws Exception {
        Iterator it = ele.getChildren("custom-property").iterator();
        List list = new LinkedList();
        while (it.hasNext()) list.add(0, it.next());
        it = list.iterator();
        while (it.hasNext()) {
            Element pele = (Element) it.next();
            String name = getAttributeValue(pele, "name");
            CustomProperty custom = customProperties.get(name);
            if (null == custom) {
                custom = new CustomProperty();
                custom.name = name;
                customProperties.put(name, custom);
            }
            CustomProperty envCustom = null;
            if (null != env && getBoolean(pele, "propagate")) {
                envCustom = env.get(name);
                if (null == envCustom) {
                    envCustom = new CustomProperty();
                    envCustom.name = name;
                    env.put(name, envCustom);
                }
            }
            if (null != pele.getAttributeValue("expected-value")) {
                custom.expectedValue = pele.getAttributeValue("expected-value");
                if (null != envCustom) envCustom.expectedValue = custom.expectedValue;
            }
            if (null != pele.getAttributeValue("data-type")) {
                custom.dataType = pele.getAttributeValue("data-type");
                if (null != envCustom) envCustom.dataType = custom.dataType;
            }
            // show-if-property-missing is always overwritten, so an absent attribute resets an
            // inherited true to false.
            custom.showIfPropertyMissing = getBoolean(pele, "show-if-property-missing");
            if (null != envCustom) envCustom.showIfPropertyMissing = custom.showIfPropertyMissing;
        }
    }

    /**
     * Visits the tree depth-first, parent before children, and adds each feature to the list
     * before giving it an id. The root becomes position 1 and its first child position 2.
     */
    private static void resolveLinks(Feature me, List<Feature> list) throws Exception {
        list.add(me);
        if (ConfigProperty.encryptFeatureIDs) {
            // The plaintext is version, name and list position; the Base64 characters "+", "/" and
            // "=" are then replaced with "-", "$" and "_".
            String base64Encoded = CryptoUtil.encryptAESString(ConfigProperty.version + me.name + String.valueOf(list.size()), CryptoUtil.defaultInitializationVector);
            me.id = "feature=" + base64Encoded.replace("+", "-").replace("/", "$").replace("=", "_");
        } else
            me.id = "feature=" + list.size();
        // Only the root has an empty truePath, so it alone skips link resolution and the
        // error-status check.
        if (me.truePath.length() > 0) {
            for (Iterator<Link> it = me.links.iterator(); it.hasNext(); )
                resolveLink(me, it.next());
            for (Iterator<Link> it = me.status.values().iterator(); it.hasNext(); )
                resolveLink(me, it.next());
            // Status links must be resolved first, because this check needs the error target's
            // destination template.
            Link statusLink = me.status.get(new StatusException.InternalError(null).getCode());
            if (null == statusLink || null == statusLink.destination || null == statusLink.destination.template)
                throw new Exception("Feature '" + me.truePath + "' must have a valid <goto> or <render> for internal errors.");
            me.isConsole = false;
            // Matching needs a slash on both sides: "/a/console/b" is a console feature,
            // "/a/console" is not.
            if (me.truePath.indexOf("/console/") != -1) {
                me.isConsole = true;
            }
            if (me.name != null) {
                logger.info("feature ID=" + me.id + ", name=" + me.name + ", isConsole=" + me.isConsole);
            }
            // A feature without its own template falls back to the template of its internal-error
            // destination.
            if (null == me.template) me.template = statusLink.destination.template;
            // Skinned features drop their first path segment: "/s/home/x" becomes "/home/x". A
            // one-segment path like "/home" has no second slash and stays unchanged.
            if (me.skin && me.truePath.indexOf('/', 1) > 0)
                me.path = me.truePath.substring(me.truePath.indexOf('/', 1));
            else
                me.path = me.truePath;
        }
        // Children are resolved after the parent so that list positions follow depth-first order.
        for (Iterator<Feature> it = me.children.values().iterator(); it.hasNext(); )
            resolveLinks(it.next(), list);
        // The XML element is no longer needed once parsing and cloning have finished.
        me.ele = null;
    }

    /**
     * Binds a link to its destination feature. It is called only after the whole tree is built, so
     * a link may point to a feature defined later in the document.
     */
    private static void resolveLink(Feature context, Link link) throws Exception {
        // The name "redirect" marks an external link, which has no destination feature and cannot
        // be selected.
        if (link.featureName.equals("redirect")) {
            link.isExternal = true;
            link.isInternal = false;
            link.isSelectable = false;
            link.ele = null;
            return;
        }
        // Lookup starts at the feature that owns the link and throws with the link's XML if
        // nothing matches.
        link.destination = findFeature(context, context, link.featureName, link.ele);
        // Destination params fill only the names the link does not already define. They are added
        // as the same Param objects, not as clones.
        for (Iterator<Param> it = link.destination.params.values().iterator(); it.hasNext(); ) {
            Param src = it.next();
            if (!link.params.containsKey(src.name))
                link.params.put(src.name, src);
        }
        link.ele = null;
    }

    /**
     * Copies inherited content from src into dest and returns dest, so a fresh environment can be
     * built and passed in one expression.
     */
    private static Feature copy(Feature dest, Feature src, boolean isEnv) {
        // An environment always receives actions; a real feature receives them only if it already
        // has a template.
        if (isEnv || null != dest.template) {
            dest.actions.addAll(src.actions);
            dest.actionMap.putAll(src.actionMap);
        }
        // A data template the feature set itself is never replaced.
        if (dest.dataTemplate == null)
            dest.dataTemplate = src.dataTemplate;
        // Inherited attributes overwrite same-named ones already in dest.
        dest.attributes.putAll(src.attributes);
        // Links and status targets are cloned, so later changes to dest's copies do not alter the
        // Link objects held by src.
        for (Iterator it = src.links.iterator(); it.hasNext(); ) {
            Link linkCopy = ((Link) ((Link) it.next()).clone());
            dest.links.add(linkCopy);
            if (null != linkCopy.id) dest.linkMap.put(linkCopy.id, linkCopy);
        }
        for (Iterator it = src.status.values().iterator(); it.hasNext(); ) {
            Link link = (Link) it.next();
            dest.status.put(link.status, ((Link) link.clone()));
        }
        // Params and custom properties are cloned and replace any entry of the same name in dest.
        for (Iterator it = src.params.values().iterator(); it.hasNext(); ) {
            Param param = (Param) it.next();
            dest.params.put(param.name, (Param) param.clone());
        }
        for (Iterator it = src.customProperties.values().iterator(); it.hasNext(); ) {
            CustomProperty custom = (CustomProperty) it.next();
            dest.customProperties.put(custom.name, (CustomProperty) custom.clone());
        }
        // skin is copied unconditionally, so it ends as src's value even if dest had set it.
        dest.skin = src.skin;
        return dest;
    }

    /**
     * "//" climbs to the top feature; a single leading "/" is simply dropped, so "/x" is searched
     * like "x". ".." moves to the parent (staying put at the top), and "" returns the current
     * feature. The first remaining segment is looked up in the context's children, then in each
     * ancestor's children: from /a/b, "c" tries /a/b/c, then /a/c, then /c. root is used only in
     * the error message.
     */
    private static Feature findFeature(Feature context, Feature root, String name, Element ele) throws Exception {
        // The leading "//" is removed and the rest is resolved from the top feature.
        if (name.startsWith("//")) {
            while (null != context.parent)
                context = context.parent;
            return findFeature(context, root, name.substring(2), ele);
        }
        if (name.startsWith("/"))
            name = name.substring(1);
        // For example, "../../x" moves up once, leaving "/../x"; the recursion strips the "/" and
        // moves up again for "../x".
        if (name.startsWith(".."))
            return findFeature(null == context.parent ? context : context.parent, root, name.substring(2), ele);
        if (name.startsWith("."))
            name = name.substring(1);
        // A path that reduces to nothing refers to the current context.
        if (name.equals(""))
            return context;

        String leftovers = null;
        // indexOf must be greater than 0 because a leading slash has already been removed; the
        // remainder is resolved from the first match.
        if (name.indexOf('/') > 0) {
            leftovers = name.substring(name.indexOf('/') + 1);
            name = name.substring(0, name.indexOf('/'));
        }
        // Walking outward through the parents means the nearest enclosing definition of a name
        // wins.
        while (null != context) {
            Feature match = context.children.get(name);
            if (null != match) {
                if (null != leftovers) return findFeature(match, root, leftovers, ele);
                return match;
            }
            context = context.parent;
        }
        // The element's XML is included so that an error from any lookup points at its source.
        throw new Exception("Cannot find feature \"" + name + "\" in \"" + root.truePath + "\":\n" + parseElement(ele));
    }

    /**
     * Treats the attribute as required: a missing one throws with the element's XML, but an empty
     * value is returned as is.
     */
    private static String getAttributeValue(Element ele, String name) throws Exception {
        String result = ele.getAttributeValue(name);
        if (result == null)
            throw new Exception("Missing attribute \"" + name + "\":\n" + parseElement(ele));
        return result;
    }

    /**
     * Absent means false and exactly "true" means true. Any other value, including "false" or
     * "TRUE", throws.
     */
    private static boolean getBoolean(Element ele, String name) throws Exception {
        String result = ele.getAttributeValue(name);
        if (result == null)
            return false;
        else if (result.equals("true"))
            return true;
        throw new Exception("Attribute \"" + name + "\" can only be true:\n" + parseElement(ele));
    }

    /**
     * Serializes an element with XMLOutputter's default format, for use in error messages.
     */
    private static String parseElement(Element ele) throws Exception {
        StringWriter sw = new StringWriter();
        XMLOutputter out = new XMLOutputter();
        out.output(ele, sw);
        return sw.toString();
    }

    /**
     * Reads only this element's direct import children, and each must name a class for
     * ActionDispatcher.install.
     */
    private static void parseImports(Element feature) throws Exception {
        Iterator it = feature.getChildren("import").iterator();
        while (it.hasNext()) {
            String classPath = getAttributeValue((Element) it.next(), "class");
            ActionDispatcher.install(classPath);
        }
    }

    /**
     * Registers the language sources of this element and, recursively, of every nested feature
     * element. Each src is joined directly to basePath and featureBase.
     */
    private static void parseLanguages(String featureBase, Element feature) throws Exception {
        String base = ConfigProperty.basePath + featureBase;
        Iterator it = feature.getChildren("language").iterator();
        while (it.hasNext()) {
            Element ele = (Element) it.next();
            String src = base + getAttributeValue(ele, "src");
            LocalizedMessages.addLanguage(src);
        }
        // The recursion follows nested feature elements only, depth-first in document order.
        it = feature.getChildren("feature").iterator();
        while (it.hasNext())
            parseLanguages(featureBase, (Element) it.next());
    }
}
