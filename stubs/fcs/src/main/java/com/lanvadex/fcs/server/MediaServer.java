// Stand-in for the media server (a host program, not rebuilt): it listens on the loopback
// address at the port the server's settings name (FCS_ORIGIN_PORT), takes the connections of
// the stand-in NetConnection, keeps every connect and call it is told, answers each call with
// what answer() set for that method (null by default), and can be made to call the connected
// clients back or to drop them.
//   java com.lanvadex.fcs.server.MediaServer PORT
package com.lanvadex.fcs.server;

import com.lanvadex.fcs.util.Channel;
import com.lanvadex.fcs.util.Packet;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class MediaServer implements Closeable
{
	/** A connect (method "connect") or a call the server was told, with its application path. */
	public static final class Received
	{
		public final String app;
		public final String method;
		public final Object[] args;

		Received(String app, String method, Object[] args)
		{
			this.app = app;
			this.method = method;
			this.args = args == null ? new Object[0] : args;
		}

		@Override
		public String toString()
		{
			return app + " " + method + Arrays.deepToString(args);
		}
	}

	private static final class Client
	{
		final String app;
		final Channel channel;

		Client(String app, Channel channel)
		{
			this.app = app;
			this.channel = channel;
		}
	}

	private final ServerSocket m_server;
	private final List<Received> m_received = new CopyOnWriteArrayList<>();
	private final List<Client> m_clients = new CopyOnWriteArrayList<>();
	private final Map<String, Function<Object[], Object>> m_answers = new ConcurrentHashMap<>();
	private final ExecutorService m_threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "media-server");
		t.setDaemon(true);
		return t;
	});

	/** Listens on 127.0.0.1:port (0: any free port) from now on. */
	public MediaServer(int port) throws IOException
	{
		m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		m_threads.execute(this::acceptAll);
	}

	public int getPort()
	{
		return m_server.getLocalPort();
	}

	/** Sets what the server answers to calls of method; without one it answers null. */
	public void answer(String method, Function<Object[], Object> answer)
	{
		m_answers.put(method, answer);
	}

	/** Every connect and call received so far, oldest first. */
	public List<Received> received()
	{
		return new ArrayList<>(m_received);
	}

	/** The application paths of the clients connected now. */
	public List<String> connected()
	{
		List<String> apps = new ArrayList<>();
		for (Client c : m_clients)
			apps.add(c.app);
		return apps;
	}

	/**
	 * Calls method on the client connected last to app and waits up to timeout milliseconds for its
	 * answer.
	 */
	public Object call(String app, String method, long timeout, Object... args) throws Exception
	{
		Client client = null;
		for (Client c : m_clients)
			if (c.app.equals(app))
				client = c;
		if (client == null)
			throw new IOException("no client connected to " + app);
		try
		{
			return client.channel.call(method, args).get(timeout, TimeUnit.MILLISECONDS);
		}
		catch (ExecutionException e)
		{
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** Drops the clients connected to app; they see NetConnection.Connect.Closed. */
	public void disconnect(String app)
	{
		for (Client c : m_clients)
			if (c.app.equals(app))
				c.channel.close();
	}

	@Override
	public void close() throws IOException
	{
		m_server.close();
		for (Client c : m_clients)
			c.channel.close();
		m_threads.shutdown();
	}

	private void acceptAll()
	{
		while (!m_server.isClosed())
		{
			try
			{
				Socket socket = m_server.accept();
				m_threads.execute(() -> serve(socket));
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	// The first packet must be CONNECT; then the link is read until it closes.
	private void serve(Socket socket)
	{
		try
		{
			Channel channel = new Channel(socket);
			Packet connect = channel.receive();
			if (connect.type != Packet.CONNECT)
			{
				channel.send(new Packet(Packet.ERROR, connect.id, null, null, "connect first"));
				channel.close();
				return;
			}
			String app = connect.name;
			m_received.add(new Received(app, "connect", connect.args));
			Client client = new Client(app, channel);
			m_clients.add(client);
			channel.send(new Packet(Packet.ACCEPT, 0, app, null, null));
			channel.run(new Channel.Receiver()
			{
				@Override
				public Object onCall(String method, Object[] args)
				{
					m_received.add(new Received(app, method, args));
					Function<Object[], Object> answer = m_answers.get(method);
					return answer == null ? null : answer.apply(args);
				}

				@Override
				public void onClosed()
				{
					m_clients.remove(client);
				}
			}, m_threads);
		}
		catch (IOException e)
		{
			try
			{
				socket.close();
			}
			catch (IOException ignore)
			{
				// already closed
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		MediaServer server = new MediaServer(Integer.parseInt(args[0]));
		System.out.println("media server stand-in listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
