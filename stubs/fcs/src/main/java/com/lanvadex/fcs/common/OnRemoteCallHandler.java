// Stand-in (not the library's code) for the media server client library's remote call listener:
// a call from the server runs the sink's public method of that name and number of arguments;
// when it has none, onResolve gets the call and its return value is the answer.
package com.lanvadex.fcs.common;

public interface OnRemoteCallHandler
{
	Object onResolve(String methodName, Object[] args) throws NoSuchMethodException;
}
