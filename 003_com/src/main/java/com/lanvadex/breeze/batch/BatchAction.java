package com.lanvadex.breeze.batch;

import com.lanvadex.airspeed.Id;
import com.lanvadex.breeze.model.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * One scheduled action of pps_actions as the scheduler picks it up: the action row, the language
 * of its target acl and its detail fields (the acl fields stored under the action id, by field name).
 */
public class BatchAction
{
	final Action m_action;
	final String m_lang;
	/**
	 * The field is final, but the map starts empty and stays mutable.
	 */
	final Map<String, String> m_details = new HashMap<String, String>();

	BatchAction(Action action, String lang)
	{
		m_action = action;
		m_lang = lang;
	}

	public Action getAction()
	{
		return m_action;
	}

	public Id getActionId() throws Exception
	{
		return m_action.getId(Action.ID);
	}
}
