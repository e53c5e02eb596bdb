/*
 * Holds one batch of events for one CAS URL, built on the queue thread and then run on a pool
 * thread. run resolves the URL, with null meaning the best discovery URL, and checks back-off
 * again. It serializes the events as an events-plus-metadata JSON object, signs it with
 * HMAC-SHA256 over the request-time header and body, and posts it with the client the pool
 * supplied. Success or failure is reported to CASUrlWrapper, and on back-off or any failure the
 * events go back to CASEventQueue for retry.
 */
package com.adobe.connect.webrtc;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CASEventSender implements Runnable {

	static final Logger logger = LogManager.getLogger(CASEventSender.class); 

	/**
	 * Null until run picks a discovery URL. The queue reads it to choose a back-off check for
	 * leftover batches.
	 */
	public String casUrl;

	/**
	 * Set by the pool right before submission, and run needs it to post.
	 */
	CloseableHttpClient httpClient;

	private final long createTime = System.currentTimeMillis();
	
	private static final Gson gson = new Gson();
	
	private final List<QueuedCASEvent> eventList = new LinkedList<QueuedCASEvent>();

	/**
	 * Built once per sender from the host name, a process-wide counter and the UTC creation time,
	 * so logs for success and failure share one id.
	 */
	private final String xRequestId;
	
	private static final AtomicLong counter = new AtomicLong(0); 
	
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is only used inside the
	 * synchronized block in the constructor.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
	static {
		dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}
	
	public CASEventSender( String casUrl ) {
		this.casUrl = casUrl;
		synchronized ( dateFormat ) {
			xRequestId = ConfigProperty.hostName + "/" + counter.incrementAndGet() + "/" + dateFormat.format( new Date() );
		}
	}
	
	public void addEvent( QueuedCASEvent event ) {
		eventList.add( event );
	}
	
	public final List<QueuedCASEvent> getAllEvents() {
		// Returns the live list, which the queue re-adds directly when a batch cannot be posted.
		return eventList;
	}
	
	public final int eventCount() {
		return eventList.size();
	}
	
	void setHttpClient( CloseableHttpClient httpClient ) {
		this.httpClient = httpClient;
	}
	
	@Override
	public void run() {
		
		boolean failureCounted = false;
		CASUrlWrapper urlWrapper = null;
		
		DecimalFormat df = new DecimalFormat( "#,##0.00" );

		try {
			if ( casUrl == null ) {
				//try to find an URL to post to
				urlWrapper = CASUrlWrapper.getBestDiscoveryUrl();
				
				casUrl = urlWrapper.url;
			}
			else {
				
				urlWrapper = CASUrlWrapper.getUrlWrapper( casUrl );
				
			}

			// Back-off may have started between queueing and running. The events are then returned
			// with no send attempt recorded.
			long millisUntilPostAllowed = urlWrapper.millisecondsUntilPostAllowed();
			if ( millisUntilPostAllowed > 0 ) {
				logger.info( "can't post to CAS url " + urlWrapper.url + " for another " + millisUntilPostAllowed + " ms, adding " + eventList.size() + " events back to queue" );
				//put them back into the queue to be reprocessed later
				CASEventQueue.addEventsForPotentialRetry( eventList );
				return;
			}

			//make sure that we don't count failures twice on the URL
			//   this can happen if we are trying to contact an idle URL
			//     and move it to reconnecting state, if the request fails it won't reset the failure count and try again
			if ( urlWrapper.getFailureCount() > 0 ) {
				// Setting failureCounted stops the catch block from recording a second failure for
				// this same post. A later success still calls recordPostSuccess.
				urlWrapper.recordPostFailure();
				failureCounted = true;
			}
			
			HttpPost httpPost = new HttpPost( casUrl );

			JsonArray jsonArray = new JsonArray();

			long now = System.currentTimeMillis();
			
			double latencySum = 0d;
			double resentCount = 0d;
			double resentSum = 0d;

			// The attempt count is read before recordSendAttempt, so this attempt is excluded. Two
			// events with 1 and 3 earlier attempts give resentCount 2, resentSum 4 and an average
			// of 2.00.
			for ( QueuedCASEvent event : eventList ) {
				if ( event.attemptSendCount > 0 ) {
					//this is a retry, keep track
					resentCount += 1;
					resentSum += event.attemptSendCount;
				}
				event.recordSendAttempt();
				jsonArray.add( gson.toJsonTree( event.data ).getAsJsonObject() );
				// Latency runs from event creation to this batch being built, not to the post
				// finishing.
				latencySum += now - event.createTime;
			}

			String iso8601BasicTimestamp = CASEventManager.getCustomISO8601Date();

			JsonObject metadata = new JsonObject();
			metadata.addProperty( "timestamp", iso8601BasicTimestamp );
			metadata.addProperty( "lccXmlApiUrl", ConfigProperty.adminProtocol + ConfigProperty.adminHost + "/api/xml" );

			JsonObject obj = new JsonObject();
			obj.add( "events", jsonArray );
			obj.add( "metadata", metadata );

			String jsonString = gson.toJson( obj );
			
			long hashStart = System.currentTimeMillis();
			
			String dateHeaderName = "x-request-time";
			
			// The receiver must rebuild this exact text to verify the signature. For that reason
			// the body is not changed after signing, and the same timestamp goes into both the
			// header and the metadata.
			String canonicalString = dateHeaderName + ":" + iso8601BasicTimestamp + "\n" + jsonString;

			// The signature is the Base64 of an HMAC-SHA256 keyed by the configured shared value
			// in UTF-8 and computed over the UTF-8 canonical string.
			String hash = Base64.getEncoder().encodeToString( 
					Hashing.hmacSha256( ConfigProperty.webRTCCASSharedSecret.getBytes( "UTF-8" ) ).hashString( canonicalString, Charset.forName( "UTF-8" ) ).asBytes() );
			
			httpPost.setHeader( "Content-type", "application/json" );
			httpPost.setHeader( dateHeaderName, iso8601BasicTimestamp );
			httpPost.setHeader( "Authorization", "HMAC-SHA256 Signature=" + hash );
			httpPost.setHeader( "x-request-id", xRequestId );
			StringEntity entity = new StringEntity( jsonString, "UTF-8" );
			httpPost.setEntity( entity );

			long hashTime = System.currentTimeMillis() - hashStart;
			// Signing time is logged only when it exceeds 1 ms.
			if ( hashTime > 1 ) {
				logger.info( "time to hash/sign " + eventList.size() + " events: " + hashTime + " ms" );
			}
			
			long postStart = System.currentTimeMillis();
			
			// try-with-resources closes the response, which releases its pooled connection.
			try (
					CloseableHttpResponse response = httpClient.execute( httpPost )
					) {

				// Only status 200 counts as success. Any other code, including other 2xx codes, is
				// logged in full and thrown as a failure.
				if ( response.getStatusLine().getStatusCode() != 200 ) {
					
					logger.warn( "got error response " + response.getStatusLine() + " posting to: " + casUrl );
					String responseBody = EntityUtils.toString( response.getEntity(), "UTF-8" ).trim();
					if ( !responseBody.isEmpty() ) {
						logger.warn( "response body:" + "\n" + responseBody );
					}
					logger.warn( "post headers:" );
					for ( Header header : httpPost.getAllHeaders() ) {
						logger.warn( "  " + header.getName() + " = " + header.getValue() );
					}
					logger.warn( "canonical string:" + "\n" + canonicalString );

					//count as failure
					throw new Exception( "got non-200 response code of " + response.getStatusLine().getStatusCode() + ", posting to " + casUrl );
				}
				else {
					logger.info(
							"successfully sent " + eventList.size() + " events" +
									" (average time-to-start-sending: " + ( eventList.isEmpty() ? "N/A" : df.format( latencySum / eventList.size() ) ) + " ms)" +
									", time-to-post: " + (System.currentTimeMillis() - postStart) + " ms" +
									", resent events: " + (long)resentCount + ( resentCount > 0 ? ", average resend count: " + df.format( resentSum / resentCount ) : "" ) +
									", x-request-id: " + xRequestId
							);
					//inform that successful post was made
					urlWrapper.recordPostSuccess();
				}
			}
		}
		catch (Throwable e) {
			logger.error( "error executing, x-request-id: " + xRequestId, e );
			logger.info( "event list size: " + eventList.size() );
			// urlWrapper is null only if resolving the URL itself threw, and then no failure is
			// recorded.
			if ( !failureCounted && urlWrapper != null ) {
				//inform that a post was attempted to this URL and failed
				urlWrapper.recordPostFailure();
			}
			//put the events back into the queue so they get retried
			CASEventQueue.addEventsForPotentialRetry( eventList );
		}

	}
	

	/**
	 * A standalone demo that prints a sample payload and timestamp without any HTTP call.
	 */
	public static void main( String[] args ) {
		try {
			
			JsonArray jsonArray = new JsonArray();
			for ( int i=0; i<2; i++ ) {
				JsonObject obj = new JsonObject();
				obj.addProperty( "1", 1 );
				obj.addProperty( "2", 2 );
				jsonArray.add( obj );
			}
			
			JsonObject metadata = new JsonObject();
			metadata.addProperty( "timestamp", CASEventManager.getISO8601Date() );
			
			JsonObject data = new JsonObject();
			data.add( "events", jsonArray );
			data.add( "metadata", metadata );

			System.out.println( new Gson().toJson( data ) );
			
			System.out.println( CASEventManager.getCustomISO8601Date() );
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
