package com.lanvadex.breeze.meeting;

import com.lanvadex.airspeed.Rows;

/**
 * Receives the meeting events the media server reports (meeting-event-update), one row per event.
 * Handlers are added with MeetingManager.addEventHandler, or named (class names, comma
 * separated) in the MEETING_EVENT_HANDLERS setting; such a class needs a constructor without
 * arguments, declared first.
 */
public abstract class MeetingEventHandler
{
	/**
	 * Gets every event of one report in a single call, one row each.
	 */
	public abstract void onEvent(Rows events) throws Exception;
}
