package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionList;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;

import java.util.Iterator;
import java.util.Map;

import org.jdom2.Element;

/**
 * Reads a list of actions written in the XML API's multi-action form, as Main does with the
 * first-start action file named by DB_ACTIONS:
 * <pre>
 * &lt;actions mode="multiple-complete"&gt;
 *   &lt;action name="ACTION-NAME" return-var="VAR"&gt;
 *     &lt;param name="NAME"&gt;VALUE&lt;/param&gt;
 *     &lt;param name="NAME" from-var="VAR"/&gt;
 *     &lt;param name="NAME" from-uid="UID"/&gt;
 *   &lt;/action&gt;
 *   ...
 * &lt;/actions&gt;
 * </pre>
 * The root element's name is free. Its "mode" attribute is "multiple", "multiple-complete" or
 * absent (all actions in one transaction, the first failure stops the list). A param names a
 * value by its text, or by from-var: the return value of an earlier action that has that
 * return-var, or else an entry of the variable map passed in (Main passes the settings). from-var
 * needs a "multiple" mode, since only that mode resolves variables. from-uid takes a new id, the
 * same one for every param naming the same uid (only when a uid map is passed). A param without a
 * name ends that action's param list.
 */
public class XMLHandler {

    public static ActionList parseMultipleXMLActions(Context ctx, Element root, Map<String, String> varMap, Map<String, String> uids) throws Exception {
        // A missing mode attribute passes null, which stands for the single-transaction mode
        // described above.
        ActionList aList = new ActionList(root.getAttributeValue("accesskey"), APIRequestHandler.getActionMode(root.getAttributeValue("mode")), varMap);
        for (Iterator<Element> it = root.getChildren("action").iterator(); it.hasNext(); ) {
            Element ele = it.next();
            String name = ele.getAttributeValue("name");
            // The exception leaves the method, so no part of the list is returned.
            if (null == name)
                throw new Exception("An action without a name in " + root.getName() + ".");
            // The same uids map serves every action, so a uid named in two actions gets one id in
            // both.
            Map<String, String[]> params = APIRequestHandler.convertToBreezParam(APIRequestHandler.convertXMLActionParamEleToList(ele), uids);
            // Access is looked up by action name. return-var may be absent, and then it is null.
            aList.add(Handler.bitAccess(ActionDispatcher.getAccess(name)), name, new ActionRequest(params, ctx), ele.getAttributeValue("return-var"));
        }
        return aList;
    }
}
