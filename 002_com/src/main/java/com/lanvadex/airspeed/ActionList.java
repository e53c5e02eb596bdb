/*
 * Holds a batch of named action requests in three parallel lists that add keeps in step. It also
 * carries the run mode, the OR of its actions' access levels, and an optional map of ids to
 * earlier results, which ActionDispatcher uses for parameter substitution.
 */
package com.lanvadex.airspeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ActionList
{
    private static final Logger logger = LogManager.getLogger(ActionList.class);

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTIPLE = 1;
	public static final int MODE_COMPLETE = 2;
	/**
	 * The dispatcher compares the mode with MODE_SINGLE and tests only the MODE_COMPLETE bit.
	 */
	public static final int MODE_MULTIPLE_COMPLETE = MODE_MULTIPLE | MODE_COMPLETE;
	public static final String FROM_PARAM = "---action-from-param---";
	
	public String m_accessKey = null;
	public long m_access = 0;
	public int m_mode = MODE_SINGLE;
	public List<String> m_names = new ArrayList<String>();
	public List<ActionRequest> m_requests = new ArrayList<ActionRequest>();
	public List<String> m_ids = new ArrayList<String>();
	public Map<String, String> m_mappings = null;
	
	public ActionList(String accessKey, int mode, Map<String, String> varMap)
	{
		m_accessKey = accessKey;
		m_mode = mode;
		m_mappings = varMap;
	}
	
	public void add(long access, String name, ActionRequest req, String mapping)
	{
		// Access levels are OR-ed, so normal (1) and super (2) give 3. The bits show which levels
		// appear, not the highest one.
		m_access |= access;
		m_names.add(name);
		m_requests.add(req);
		m_ids.add(mapping);
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Mode: " + m_mode + "\n");
		sb.append("Access level bits: " + Long.toBinaryString(m_access) + "\n");
		sb.append("Actions:\n");
		for (String action: m_names) {
			sb.append(action).append("\n");
		}
		return sb.toString();
	}
}
