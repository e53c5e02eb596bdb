// Stand-in (not the library's code) for the media server client library's connection, as the
// core's RTMPHandler uses it: it connects to the stand-in media server (MediaServer) on a local
// socket, makes calls, and runs the server's calls on its sink. Status events, answers and the
// server's calls are delivered on the ThreadPool named at construction.
package com.lanvadex.fcs.client;

import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.util.Channel;
import com.lanvadex.fcs.util.Connector;
import com.lanvadex.fcs.util.Packet;
import com.lanvadex.fcs.util.ThreadPool;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetConnection
{
	private static final int DEFAULT_PORT = 1935;

	private final String m_poolName;
	private volatile Object m_sink;
	private volatile Channel m_channel;

	/** poolName: the ThreadPool that delivers this connection's events. */
	public NetConnection(String poolName)
	{
		m_poolName = poolName;
	}

	/** The object that gets the status events (OnStatusHandler) and the server's calls. */
	public void registerSink(Object sink)
	{
		m_sink = sink;
	}

	/**
	 * Connects to the application path of url "rtmp://host:port/app/instance", handing args to the
	 * server. The sink then gets NetConnection.Connect.Success or NetConnection.Connect.Failed,
	 * and NetConnection.Connect.Closed when the connection ends.
	 */
	public void connect(String url, Object... args)
	{
		try
		{
			String rest = url.substring(url.indexOf("://") + 3);
			int slash = rest.indexOf('/');
			String hostPort = slash < 0 ? rest : rest.substring(0, slash);
			String app = slash < 0 ? "" : rest.substring(slash + 1);
			int colon = hostPort.lastIndexOf(':');
			String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
			int port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(hostPort.substring(colon + 1));

			Channel channel = Connector.getDefault().open(host, port);
			Packet answer;
			try
			{
				channel.send(new Packet(Packet.CONNECT, 0, app, args, null));
				answer = channel.receive();
			}
			catch (IOException e)
			{
				channel.close();
				throw e;
			}
			if (answer.type != Packet.ACCEPT)
			{
				channel.close();
				throw new IOException("refused: " + answer.value);
			}
			m_channel = channel;
			status("NetConnection.Connect.Success", "status", "connected to " + app);
			Connector.getDefault().listen(channel, new Channel.Receiver()
			{
				@Override
				public Object onCall(String method, Object[] callArgs) throws Exception
				{
					return dispatch(method, callArgs);
				}

				@Override
				public void onClosed()
				{
					m_channel = null;
					status("NetConnection.Connect.Closed", "status", "connection to " + app + " closed");
				}
			}, ThreadPool.get(m_poolName));
		}
		catch (Exception e)
		{
			status("NetConnection.Connect.Failed", "error", url + ": " + e);
		}
	}

	/** Calls method on the server; handler (may be null) gets the answer or the failure. */
	public void call(String method, OnResultHandler handler, Object... args)
	{
		Channel channel = m_channel;
		if (channel == null)
		{
			if (handler != null)
				ThreadPool.get(m_poolName).execute(() -> handler.onStatus(new StatusInfo("NetConnection.Call.Failed", "error", "not connected")));
			return;
		}
		channel.call(method, args).whenComplete((result, failure) -> {
			if (handler == null)
				return;
			ThreadPool.get(m_poolName).execute(() -> {
				if (failure == null)
					handler.onResult(result);
				else
					handler.onStatus(new StatusInfo("NetConnection.Call.Failed", "error", failure.getMessage()));
			});
		});
	}

	protected Channel getChannel() throws IOException
	{
		Channel channel = m_channel;
		if (channel == null)
			throw new IOException("not connected");
		return channel;
	}

	// A call from the server: the sink's public method of that name and number of arguments,
	// else the sink's onResolve.
	private Object dispatch(String method, Object[] args) throws Exception
	{
		Object sink = m_sink;
		if (sink == null)
			throw new NoSuchMethodException(method);
		for (Method m : sink.getClass().getMethods())
		{
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
			{
				try
				{
					return m.invoke(sink, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
		if (sink instanceof OnRemoteCallHandler)
			return ((OnRemoteCallHandler) sink).onResolve(method, args);
		throw new NoSuchMethodException(method);
	}

	private void status(String code, String level, String description)
	{
		Object sink = m_sink;
		if (sink instanceof OnStatusHandler)
		{
			StatusInfo info = new StatusInfo(code, level, description);
			ThreadPool.get(m_poolName).execute(() -> ((OnStatusHandler) sink).onStatus(info));
		}
	}
}
