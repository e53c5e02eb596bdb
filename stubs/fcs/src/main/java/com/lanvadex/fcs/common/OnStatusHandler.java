// Stand-in (not the library's code) for the media server client library's status listener:
// a NetConnection's sink gets the connection's status events through it.
package com.lanvadex.fcs.common;

public interface OnStatusHandler
{
	void onStatus(StatusInfo info);
}
