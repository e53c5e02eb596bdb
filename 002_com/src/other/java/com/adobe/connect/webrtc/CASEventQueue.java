/*
 * Collects outgoing CAS events from static send methods into one shared queue and drains it on a
 * single background thread. The first sendEvent call made while WebRTC features are enabled starts
 * the thread, and shutdown clears the running flag and interrupts it. Each drain pass polls every
 * queued event and picks a target: the CAS server found in the database for the channel ticket, or
 * null, which means the best discovery URL. Events are grouped per target into CASEventSender
 * batches, and each batch is handed to CASEventSenderThreadPool once it is full or the pass ends.
 * Events that cannot go yet are re-queued after the pass, and senders that fail return their
 * events through addEventsForPotentialRetry.
 */
package com.adobe.connect.webrtc;

import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Sco;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread-safe wrapper class to guarantee access to a single CASEventQueue.
 * Handles access to queue, stopping and starting the queue.
 */
public class CASEventQueue extends Thread {
	
	static final Logger logger = LogManager.getLogger(CASEventQueue.class); 

	//if we haven't been able to find a url for a channel ticket in this many tries, give up
	private static final int MAX_CHANNEL_WITH_NO_URL_RETRY_COUNT = 5;
	
	/**
	 * Shared by producers, the run loop and sender threads that return failed batches, so a
	 * lock-free concurrent queue lets all of them add and poll without locking.
	 */
	private static final ConcurrentLinkedQueue<QueuedCASEvent> toSendQueue = new ConcurrentLinkedQueue<QueuedCASEvent>();
	
	/**
	 * Cleared by shutdown or when the run loop exits, and nothing here sets it back to true. Once
	 * it is false, sendEvent drops new events and the loop stops.
	 */
	private static volatile boolean isRunning = true;
	
	private static CASEventQueue instance = null;
	
	/**
	 * Used only to wake the run loop. sendEvent notifies it after adding an event, and the loop
	 * waits on it for up to 100 ms when the queue is empty.
	 */
	private static final Object synchro = new Object();
	
	private CASEventQueue() {
		setName("CAS-event-queue");
	}
	
	/**
	 * compareAndSet from false to true lets only the first sending thread call startup. The flag
	 * is never reset, so the thread is not restarted after shutdown.
	 */
	private static AtomicBoolean queueIsStarted = new AtomicBoolean( false );
	
	/**
	 * starts the thread up, if it's not already started
	 */
	private static void startup() {
		if ( instance == null ) {
			// we haven't been started yet
			instance = new CASEventQueue();
			instance.start();
		}
		else {
			//we've already been started, but we shouldn't be
			logger.info( "instance already running" ); //this shouldn't ever happen
		}
	}
	
	/**
	 * The interrupt usually lands in the loop's wait or sleep. With isRunning already false, the
	 * loop then ends.
	 */
	public static synchronized void shutdown() {
		isRunning = false;
		if ( instance != null ) {
			logger.info( "shutting down ConnectApplicationServerEventQueue" );
			instance.interrupt();
			instance = null;
		}
	}
	
	/**
	 * Called by CASEventSender when its URL is in back-off or its post failed. Expired events are
	 * dropped on the loop's next poll, not here.
	 */
	static void addEventsForPotentialRetry( Collection<QueuedCASEvent> events ) {
		//assume we don't have to check if this event is expired or anything
		toSendQueue.addAll(events);
	}
	
	/**
	 * send a CAS message
	 * @param routing
	 * @param channelTicket
	 * @param eventId
	 * @param eventObject
	 */
	private static void sendEvent( QueuedCASEvent.Routing routing, String channelTicket, String eventId, Map<String, String> eventObject ) {

		// When features are disabled or the queue has stopped, the event is discarded and the
		// caller's map is left untouched.
		if (ConfigProperty.enableWebRTCFeatures && isRunning) {

			if ( queueIsStarted.compareAndSet( false, true ) ) {
				//startup it up!!!
				startup();
			}
	
			// These four keys are written into the caller's map, overwriting entries with the same
			// names, so callers must pass a mutable map.
			eventObject.put("zoneId", Long.toString(ConfigProperty.builderZone) );
			eventObject.put("eventId", eventId );
			eventObject.put( "channelTicket", channelTicket );
			eventObject.put("timestamp", CASEventManager.getISO8601Date() );
			
			QueuedCASEvent event = new QueuedCASEvent( routing, channelTicket, eventObject );
			toSendQueue.add( event );
	
			if ( logger.isDebugEnabled() ) {
				logger.debug( "sending CAS event: " + event );
			}
	
			// Object.notify requires holding the monitor. Notifying wakes the loop at once instead
			// of after its 100 ms wait.
			synchronized (synchro) {
				synchro.notify();
			}
		}
		
	}

	/**
	 * send a non-session-specific CAS analytics event
	 * @param accountId
	 * @param scoId
	 * @param analyticsEventId
	 */
	public static void sendCASNonWebRTCAnalyticsEvent( Long accountId, Long scoId, String analyticsEventId ) {
		// A null id is left out of the event rather than sent as a value.
		Map<String, String> props = new HashMap<String, String>();
		if ( accountId != null ) {
			props.put( "accountId", Long.toString( accountId ) );}
		if ( scoId != null ) {
			props.put( "scoId", Long.toString( scoId ) );}
		sendCASNonWebRTCAnalyticsEvent( analyticsEventId, props );
	}
	
	/**
	 * Adds analyticsEventId to the caller's map, which sendEvent then extends further.
	 */
	public static void sendCASNonWebRTCAnalyticsEvent( String analyticsEventId, Map<String, String> props ) {

		props.put( "analyticsEventId", analyticsEventId );
		
		// Without a channel these events carry the ticket "none" and go through discovery routing.
		sendEvent( QueuedCASEvent.Routing.USE_DISCOVERY_URLS, "none", "noChannelTicketAnalytics", props );

	}
	
	public static void sentCASAnalyticsPrincipalEvent ( long accountId, long principalId, String analyticsId ) {
		Map<String, String> data = new HashMap<String, String>();
		data.put( "accountId", Long.toString( accountId ) );
		data.put( "principalId", Long.toString( principalId ) );
		sendCASNonWebRTCAnalyticsEvent( analyticsId, data );
	}
	
	public static void sendMeetingStartEvent( String channelTicket, Row account, Row sco, Date dateCreated ) {
		Map<String, String> obj = new HashMap<String, String>();

		// Account and sco fields sit in separate try blocks, so a failure keeps the fields already
		// put and the event is still sent with a partial map.
		try {
			obj.put(  "accountId", account.getString( Account.ID ) );
			obj.put(  "accountDomain", account.getString( Account.DOMAIN_NAME ) );
			obj.put(  "accountName", account.getString( Account.NAME ) );
			obj.put(  "accountType", account.getString( Account.TYPE ) );
			obj.put(  "accountDateCreated", CASEventManager.getISO8601Date( account.getDate( Account.DATE_CREATED ) ) );
			obj.put( "forceRecordings", Boolean.toString ( !FeatureManager.isDisabled( account.getId( Account.ID ), AccountFeature.FEATURE_ARCHIVE_FORCE ) ) );
		}
		catch (Throwable e) {
			logger.warn( "ignoring exception putting account details", e );
		}
		
		try {
			obj.put( "scoId", sco.getString( Sco.ID ) );
			obj.put( "name", sco.getString( Sco.NAME ) );
			obj.put( "path", sco.getString( Sco.URL ) );
			obj.put( "version", sco.getString( Sco.VERSION ) );
			obj.put( "icon", sco.getString( Sco.ICON ) );
			obj.put( "folder", sco.getString( Sco.FOLDER_ID ) );
			obj.put( "scoDateCreated", CASEventManager.getISO8601Date( sco.getDate( Sco.DATE_CREATED ) ) );
		}
		catch (Throwable e) {
			logger.warn( "ignoring exception putting sco details", e );
		}
		
		// Not guarded like the blocks above, so an exception here reaches the caller and no event
		// is queued.
		obj.put( "dateCreated", CASEventManager.getISO8601Date( dateCreated ) );
		
		sendEvent( QueuedCASEvent.Routing.USE_DISCOVERY_URLS, channelTicket, "startMeeting", obj );
	}
	
	public static void sendEstablishedChannelEvent( String channelTicket, String eventId, Map<String, String> properties ) {
		sendEvent( QueuedCASEvent.Routing.ESTABLISHED_CHANNEL, channelTicket, eventId, properties );
	}

	public static void sendEstablishedChannelEvent( String channelTicket, String eventId ) {
		// A fresh mutable map lets sendEvent add its standard keys.
		sendEvent( QueuedCASEvent.Routing.ESTABLISHED_CHANNEL, channelTicket, eventId, new HashMap<String, String>() );
	}

	@Override
	public void run() {
		try {
			
			logger.info( "starting..." );

			// Counts consecutive passes that had to re-queue events. A clean pass resets it, and
			// the 101st consecutive re-queue logs a warning and starts the count again.
			int rejectedEventsAddedBackCountForLogging=0;

			while ( isRunning ) {
				
				try {
					
					// While features are disabled, queued events stay in place and are neither
					// sent nor dropped.
					if ( ConfigProperty.enableWebRTCFeatures && !toSendQueue.isEmpty() ) {

						final CASEventSenderThreadPool threadPool = CASEventSenderThreadPool.getInstance();

						// Keyed by target URL. Discovery-routed events use the null key, which
						// HashMap allows.
						Map<String, CASEventSender> eventSenders = new HashMap<String, CASEventSender>();
						
						List<QueuedCASEvent> rejectedEvents = new LinkedList<QueuedCASEvent>();
						
						// One database context per pass, closed in the finally block even if the
						// pass throws.
						Context ctx = new Context( "cas-event-sender", ConfigProperty.cacheFetch );
						
						try {
						
							QueuedCASEvent event = null;
							
							// Deferred events go to a local list and are re-added only after the
							// pass, so this loop never polls them twice in one pass.
							while ( (event = toSendQueue.poll()) != null ) {

								if ( event.hasExpired() ) {
									//ouch, this is bad, but still better than piling up
									logger.warn( "dropping expired event: " + event );
									continue;
								}

								// Only events that already missed a URL lookup have a
								// sendAfterTime. Before that time they are set aside without
								// querying again.
								if ( event.establishedChannelWithNoUrlCount > 0 ) {
									if ( System.currentTimeMillis() <= event.sendAfterTime ) {
										//too early, retry later
										rejectedEvents.add( event );
										continue;
									}									
								}
								
								String urlKey = null; //assume no URL
								
								switch ( event.routingType ) {
								
									case ESTABLISHED_CHANNEL: {
										
										//figure out which CAS controller this channel ticket is on
										
										try {
											String url = ConnectApplicationServerDAL.getCASServerUrlForChannelTicket( ctx, event.channelTicket );
											if ( url == null ) {
												if ( event.establishedChannelWithNoUrlCount < MAX_CHANNEL_WITH_NO_URL_RETRY_COUNT ) {
													//keep trying, with exponential back-off
													event.sendAfterTime = System.currentTimeMillis() + ( ConfigProperty.webRTCCASEventRetryDelayMillisForEventsWithNoCASURL * (int)Math.pow( 2, event.establishedChannelWithNoUrlCount++ ) );
													logger.info("there's no URL yet for this channel ticket: " + event.channelTicket + "\n" + 
														"attempt " + event.establishedChannelWithNoUrlCount + ", will try after: " + new Date( event.sendAfterTime ) );
													rejectedEvents.add( event );
												}
												else {
													//give up
													logger.warn( event.establishedChannelWithNoUrlCount + " strikes and you're out (last strike was at " + new Date( event.sendAfterTime ) + " -- this event is now lost: " + event );
												}
												continue; //either try again or dropped it
											}
											
											// If this server is in back-off, the whole event is
											// deferred to a later pass.
											CASUrlWrapper urlWrapper = CASUrlWrapper.getUrlWrapper(url); 
											
											if ( urlWrapper.millisecondsUntilPostAllowed() > 0 ) {
												rejectedEvents.add( event );
												continue;
											}
											
											urlKey = url;
										}
										catch (StatusException.NoData e) {
											// this shouldn't really ever happen, but possible
											logger.error( "invalid channel ticket: " + event.channelTicket + ", this shouldn't really EVER happen" );
										}
										
									}
									// Also reached after NoData with urlKey still null, so such an
									// event joins the discovery batch.
									break;
	
									case USE_DISCOVERY_URLS: {
										
										// Only checks whether discovery posting is allowed now.
										// The actual URL is chosen again when the sender runs.
										CASUrlWrapper discoveryUrl = CASUrlWrapper.getBestDiscoveryUrl(); 

										if ( discoveryUrl.millisecondsUntilPostAllowed() > 0 ) {
											//not allowed to post to the discovery url yet, retry later
											rejectedEvents.add( event );
											continue;
										}
										//cas url = discoveryUrl will get attached to sender in a few
									}
									break;

									default:
										// Caught by the loop's outer handler, which logs the error
										// and sleeps 100 ms.
										throw new Exception( "unhandled routing type! " + event.routingType );
								}

								CASEventSender sender = eventSenders.get( urlKey );
								if ( sender == null ) {
									sender = new CASEventSender( urlKey );
									eventSenders.put( urlKey, sender );
								}
								sender.addEvent( event );

								// With a limit of 50, the 50th event for a URL posts that batch at
								// once. Removing the key makes the next event for that URL start a
								// new sender.
								if ( sender.eventCount() >= ConfigProperty.webRTCCASMaxEventsInOnePost ) {
									threadPool.postData( sender );
									eventSenders.remove( urlKey );
								}
								
							}
						}
						finally {
							ctx.close();
						}
						
						// Posts the partial batches left over. Back-off is checked again because
						// it may have started during the pass.
						for ( CASEventSender sender : eventSenders.values() ) {
							
							String url = sender.casUrl;
							
							CASUrlWrapper urlWrapper;
							
							// A null URL marks a discovery batch.
							if ( url == null ) {
								urlWrapper = CASUrlWrapper.getBestDiscoveryUrl(); 
							}
							else {
								urlWrapper = CASUrlWrapper.getUrlWrapper(url);
							}
							
							
							if ( urlWrapper.millisecondsUntilPostAllowed() <= 0 ) {
								threadPool.postData( sender );
							}
							else {
								// Events keep their retry state, such as send attempts and
								// sendAfterTime, when returned to the queue.
								rejectedEvents.addAll( sender.getAllEvents() );
							}
						}

						if ( !rejectedEvents.isEmpty() ) {
							
							rejectedEventsAddedBackCountForLogging++;
							if ( rejectedEventsAddedBackCountForLogging > 100 ) {
								//this is possible if we had a TON of events in the queue (like 1000) and they were all targetted 
								// for the same server.  which wouldn't usually happen
								logger.warn( "we have " + rejectedEvents.size() +  " rejected events to add back for reprocessing; sleeping for 10 ms to prevent a tight loop; we've done this " + rejectedEventsAddedBackCountForLogging + " times in a row" );
							 	rejectedEventsAddedBackCountForLogging=0;
							}
							
							//sleep to prevent tight loop
							Thread.sleep( 10 );
							
							// Re-adding after the 10 ms pause places deferred events behind any
							// events added in the meantime.
							toSendQueue.addAll( rejectedEvents );
						}
						else {
							rejectedEventsAddedBackCountForLogging=0;
						}

					}
					
					// Waits only when nothing is queued. Deferred events keep the queue non-empty,
					// so the loop re-polls them after each 10 ms pause.
					synchronized (synchro) {
						if ( toSendQueue.isEmpty() ) {
							//nothing to send, wait for new events
							synchro.wait( 100 );
						}
					}
				}
				catch (Throwable e) {
					logger.error( "error in ConnectApplicationServerEventQueue run loop!", e );
					logger.info( "sleeping for 100 ms to avoid thrashing" );
					try {
						Thread.sleep( 100 );
					}
					catch (InterruptedException ie) {
						logger.info( "interrupted while sleeping, exiting" );
						isRunning = false;
					}
				}
			}

			logger.info( "thread exiting" );

		}
		finally {
			// Clears the flag on any exit, including an uncaught error, so sendEvent stops queuing
			// once the thread is gone.
			isRunning = false;
		}
	}
	
}
