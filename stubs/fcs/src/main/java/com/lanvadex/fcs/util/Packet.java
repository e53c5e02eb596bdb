// Part of the media server stand-in (no original): one message of the loopback protocol between
// the stand-in client (NetConnection) and the stand-in server (MediaServer).
package com.lanvadex.fcs.util;

import java.io.Serializable;

public final class Packet implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** client to server, first: name = application path, args = connect arguments */
	public static final int CONNECT = 0;
	/** server to client, answer to CONNECT */
	public static final int ACCEPT = 1;
	/** either way: call of method name with args, answered by RESULT or ERROR with the same id */
	public static final int CALL = 2;
	public static final int RESULT = 3;
	/** value = description of the failure */
	public static final int ERROR = 4;

	public final int type;
	public final long id;
	public final String name;
	public final Object[] args;
	public final Object value;

	public Packet(int type, long id, String name, Object[] args, Object value)
	{
		this.type = type;
		this.id = id;
		this.name = name;
		this.args = args;
		this.value = value;
	}
}
