// Stand-in (not the library's code) for the media server client library's connector, which
// owns the links of all NetConnections and the threads that read them.
package com.lanvadex.fcs.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class Connector
{
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final Connector s_default = new Connector();

	private final Set<Channel> m_channels = ConcurrentHashMap.newKeySet();
	private final AtomicInteger m_threads = new AtomicInteger();

	public static Connector getDefault()
	{
		return s_default;
	}

	/** Opens a link to host:port; answers read during the handshake time out after 10 s. */
	public Channel open(String host, int port) throws IOException
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			socket.setSoTimeout(CONNECT_TIMEOUT_MS);
			return new Channel(socket);
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	/** Reads the link on a thread of its own from now on, until it closes. */
	public void listen(Channel channel, Channel.Receiver receiver, Executor executor) throws IOException
	{
		channel.setReadTimeout(0);
		m_channels.add(channel);
		Thread t = new Thread(() -> {
			try
			{
				channel.run(receiver, executor);
			}
			finally
			{
				m_channels.remove(channel);
			}
		}, "fcs-connector-" + m_threads.incrementAndGet());
		t.setDaemon(true);
		t.start();
	}

	/** Closes every link; their connections see NetConnection.Connect.Closed. */
	public void shutdown()
	{
		for (Channel channel : m_channels)
			channel.close();
	}
}
