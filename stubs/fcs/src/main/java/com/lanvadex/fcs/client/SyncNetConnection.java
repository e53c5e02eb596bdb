// Stand-in (not the library's code) for the media server client library's connection that can
// also wait for the answer of a call.
package com.lanvadex.fcs.client;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncNetConnection extends NetConnection
{
	public SyncNetConnection(String poolName)
	{
		super(poolName);
	}

	/** Calls method on the server and waits up to timeout milliseconds for its answer. */
	public Object callWait(String method, Object[] args, long timeout) throws IOException, InterruptedException, TimeoutException
	{
		try
		{
			return getChannel().call(method, args).get(timeout, TimeUnit.MILLISECONDS);
		}
		catch (ExecutionException e)
		{
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		}
	}
}
