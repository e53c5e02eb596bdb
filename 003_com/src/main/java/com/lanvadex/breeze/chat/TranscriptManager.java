package com.lanvadex.breeze.chat;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Sco;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * The Transcript Manager collects the chat of meetings into chat transcripts. The meeting server
 * reports each chat message (chat-event-notify) and the end of a meeting session puts a "close"
 * event; the events wait in {@link #chatEventQueue} for the {@link TranscriptGenerator} thread,
 * which this dispatcher starts and stops. It provides:
 *
 *  - chat-event-notify
 */
public class TranscriptManager extends ActionDispatcher
{
	private static final Logger logger = LogManager.getLogger(TranscriptManager.class);

	/** The chat events for the transcript generator, in the order they happened. */
	public static final BlockingQueue<Element> chatEventQueue = new LinkedBlockingQueue<Element>();

	/**
	 * Guarded by chatEventQueue's monitor, so at most one generator runs however often startup is
	 * called.
	 */
	private static TranscriptGenerator m_generator = null;

	static {
		new ChatEventNotify();
	}

	@Override
	protected void startup(Context ctx) throws Exception
	{
		synchronized (chatEventQueue) {
			if (null == m_generator) {
				m_generator = new TranscriptGenerator();
				m_generator.setName("chat-transcripts");
				// A daemon thread does not keep the JVM alive if shutdown is never called.
				m_generator.setDaemon(true);
				m_generator.start();
			}
		}
	}

	@Override
	protected void shutdown(Context ctx) throws Exception
	{
		synchronized (chatEventQueue) {
			if (null != m_generator) {
				// the generator closes the open transcript files when it takes this
				chatEventQueue.put(new Element("shutdown"));
				// Cleared at once, so a later startup starts a new generator even while the old
				// one is still working through the queue.
				m_generator = null;
			}
		}
	}

	/**
	 * A chat message of a meeting. Its parameters are the parts of the message in the transcript:
	 * sco-id (the room), name, email and login (of the sender), to, timestamp (milliseconds),
	 * text, id, podName, pId, type and eventScoId.
	 */
	private static class ChatEventNotify extends ActionHandler
	{
		private static final String[] MESSAGE_PARTS = {
			TranscriptGenerator.ELE_TO, TranscriptGenerator.ELE_TIMESTAMP, TranscriptGenerator.ELE_TEXT,
			TranscriptGenerator.ELE_ID, TranscriptGenerator.ELE_POD_NAME, TranscriptGenerator.ELE_PID,
			TranscriptGenerator.ELE_CHAT_TYPE, TranscriptGenerator.ELE_CHAT_EVENT_SCO_ID
		};
		private static final String[] SENDER_PARTS = {
			TranscriptGenerator.ELE_NAME, TranscriptGenerator.ELE_EMAIL, TranscriptGenerator.ELE_LOGIN
		};

		public String getName() { return "chat-event-notify"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "CHAT"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// With transcripts disabled, the message is dropped and nothing is queued.
			if (ConfigProperty.meetingChatTranscriptsDisabled)
				return;
			Element message = new Element(TranscriptGenerator.ELE_MESSAGE);
			// The sco-id is always added, read without the presence check that the other parts
			// get.
			message.addContent(new Element(Sco.ID).addContent(req.getString(Sco.ID)));
			Element from = new Element(TranscriptGenerator.ELE_FROM);
			for (String part : SENDER_PARTS) {
				// Missing or null parts are left out, not written as empty elements.
				if (req.contains(part) && !req.isNull(part))
					from.addContent(new Element(part).addContent(req.getString(part)));
			}
			message.addContent(from);
			for (String part : MESSAGE_PARTS) {
				if (req.contains(part) && !req.isNull(part))
					message.addContent(new Element(part).addContent(req.getString(part)));
			}
			// the transcript is named after the time of its first message
			if (null == message.getChild(TranscriptGenerator.ELE_TIMESTAMP))
				message.addContent(new Element(TranscriptGenerator.ELE_TIMESTAMP).addContent(String.valueOf(System.currentTimeMillis())));
			// The queue is unbounded (capacity Integer.MAX_VALUE), so put does not wait for the
			// generator.
			chatEventQueue.put(message);
			logger.debug("TranscriptManager: chat event queued for sco " + req.getString(Sco.ID));
		}
	}
}
