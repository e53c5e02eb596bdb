// Part of the media server stand-in (no original): one loopback link between the stand-in client
// and the stand-in server. Each Packet goes as its length and its Java serialization; calls go
// either way and are answered by id.
package com.lanvadex.fcs.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public final class Channel
{
	/** What a side does with the calls it gets, and when the link closes. */
	public interface Receiver
	{
		Object onCall(String method, Object[] args) throws Exception;

		void onClosed();
	}

	private final Socket m_socket;
	private final DataOutputStream m_out;
	private final DataInputStream m_in;
	private final Map<Long, CompletableFuture<Object>> m_pending = new ConcurrentHashMap<>();
	private final AtomicLong m_nextId = new AtomicLong();

	public Channel(Socket socket) throws IOException
	{
		m_socket = socket;
		m_out = new DataOutputStream(socket.getOutputStream());
		m_in = new DataInputStream(socket.getInputStream());
	}

	public void send(Packet packet) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(packet);
		}
		synchronized (m_out)
		{
			m_out.writeInt(bytes.size());
			bytes.writeTo(m_out);
			m_out.flush();
		}
	}

	public Packet receive() throws IOException
	{
		byte[] data = new byte[m_in.readInt()];
		m_in.readFully(data);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)))
		{
			return (Packet) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
	}

	/** Calls method on the other side; the future gets its answer, or fails when the link closes. */
	public CompletableFuture<Object> call(String method, Object[] args)
	{
		long id = m_nextId.incrementAndGet();
		CompletableFuture<Object> answer = new CompletableFuture<>();
		m_pending.put(id, answer);
		try
		{
			send(new Packet(Packet.CALL, id, method, args, null));
		}
		catch (IOException e)
		{
			m_pending.remove(id);
			answer.completeExceptionally(e);
		}
		return answer;
	}

	/** Reads until the link closes: answers complete the calls, calls run on the executor. */
	public void run(Receiver receiver, Executor executor)
	{
		try
		{
			while (true)
			{
				Packet p = receive();
				if (p.type == Packet.CALL)
				{
					executor.execute(() -> answer(receiver, p));
				}
				else
				{
					CompletableFuture<Object> answer = m_pending.remove(p.id);
					if (answer != null && p.type == Packet.RESULT)
						answer.complete(p.value);
					else if (answer != null)
						answer.completeExceptionally(new IOException(String.valueOf(p.value)));
				}
			}
		}
		catch (Exception e)
		{
			// the link is closed or broken
		}
		finally
		{
			close();
			for (CompletableFuture<Object> answer : m_pending.values())
				answer.completeExceptionally(new IOException("connection closed"));
			m_pending.clear();
			receiver.onClosed();
		}
	}

	private void answer(Receiver receiver, Packet call)
	{
		Packet reply;
		try
		{
			reply = new Packet(Packet.RESULT, call.id, null, null, receiver.onCall(call.name, call.args == null ? new Object[0] : call.args));
			send(reply);
			return;
		}
		catch (Throwable t)
		{
			reply = new Packet(Packet.ERROR, call.id, null, null, t.toString());
		}
		try
		{
			send(reply);
		}
		catch (IOException e)
		{
			close();
		}
	}

	/** Longest wait for the next packet, in milliseconds; 0 waits without end. */
	public void setReadTimeout(int milliseconds) throws IOException
	{
		m_socket.setSoTimeout(milliseconds);
	}

	public void close()
	{
		try
		{
			m_socket.close();
		}
		catch (IOException e)
		{
			// already closed
		}
	}
}
