// Stand-in (not the library's code) for the media server client library's answer listener of
// one call: onResult with the server's answer, onStatus when the call failed.
package com.lanvadex.fcs.common;

public interface OnResultHandler extends OnStatusHandler
{
	void onResult(Object result);
}
