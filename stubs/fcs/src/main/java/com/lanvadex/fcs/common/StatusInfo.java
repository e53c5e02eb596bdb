// Stand-in (not the library's code) for the media server client library's status event, e.g.
// code "NetConnection.Connect.Success", level "status".
package com.lanvadex.fcs.common;

import java.io.Serializable;

public class StatusInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final String code;
	public final String level;
	public final String description;

	public StatusInfo(String code, String level, String description)
	{
		this.code = code;
		this.level = level;
		this.description = description;
	}

	@Override
	public String toString()
	{
		return code + " (" + level + ": " + description + ")";
	}
}
