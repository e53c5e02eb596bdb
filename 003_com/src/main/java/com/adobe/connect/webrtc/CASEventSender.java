/*
 * Sends one batch of queued events to a CAS URL as a single signed JSON POST, run as a Runnable on
 * a pool thread. The caller adds events and gets the shared HTTP client injected, then the
 * executor calls run. run picks the URL (from discovery when none was given) and checks that URL's
 * backoff. It builds an {"events","metadata"} body, signs "x-request-time:<timestamp>\n<body>"
 * with HMAC-SHA256 and posts it. On backoff, a non-200 reply or any throwable, the whole batch
 * goes back to CASEventQueue for a later retry, and each failed post is recorded against the URL
 * once.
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
import java.util.concurrent.atomic.AtomicInteger;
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

	final static Logger logger = LogManager.getLogger(CASEventSender.class);

	public String casUrl;
	CloseableHttpClient httpClient;
	private final long createTime = System.currentTimeMillis();
	private static final Gson gson = new Gson();  // gson is thread safe - use same instance everywhere
	/**
	 * Every event in this list goes into one POST. getAllEvents returns this same list, not a
	 * copy, and on failure the whole list is handed back to the queue as it is.
	 */
	private final List<QueuedCASEvent> eventList = new LinkedList<>(); 
	// an x-request-id to identify each POST request, for debugging
	private final String xRequestId;
	
	/**
	 * Shared by all senders, so each sender in this JVM gets a distinct sequence number in its
	 * x-request-id.
	 */
	private static final AtomicLong counter = new AtomicLong(0);
	/**
	 * SimpleDateFormat is not thread-safe, which is why the constructor formats only while holding
	 * a lock on this instance.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		// Without UTC the literal 'Z' suffix would label local time as UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public CASEventSender(String casUrl) {
		this.casUrl = casUrl;
		synchronized (dateFormat) {
			// The result has the form "<hostName>/7/<UTC creation time>" for the seventh sender
			// created, and it stays fixed for every retry log of this batch.
			this.xRequestId = ConfigProperty.hostName + "/" + counter.incrementAndGet() + "/" + dateFormat.format(new Date());
		}
	}

	public void addEvent(final QueuedCASEvent event) {
		eventList.add(event);
	}
	
	public final List<QueuedCASEvent> getAllEvents() {
		return eventList;
	}

	public final int eventCount() {
		return eventList.size();
	}
	
	void setHttpClient(CloseableHttpClient httpClient) {
		this.httpClient = httpClient;
		
	}

	/**
	 * Counts senders currently inside run: it is incremented on entry and decremented in the outer
	 * finally, so it also falls back on early throws.
	 */
	public static AtomicInteger busyThreadCount = new AtomicInteger(0);

	@Override
	public void run() {
		try {
			busyThreadCount.incrementAndGet();

			// Set once a failure has been recorded before the post, so the catch block does not
			// record the same attempt twice.
			boolean failureCounted = false;
			CASUrlWrapper urlWrapper = null;
			final DecimalFormat df = new DecimalFormat("#,##0.00");
			try {
				// A null URL means discovery decides; the field is overwritten so the post and
				// later logs use the discovered URL.
				if (casUrl == null) {
					// get the URL from the best discovery server
					urlWrapper = CASUrlWrapper.getBestDiscoveryUrl();
					casUrl = urlWrapper.url;
				} else {
					// use the given URL
					urlWrapper = CASUrlWrapper.getUrlWrapper(casUrl);
				}
				final long millisUntilPostAllowed = urlWrapper.millisecondsUntilPostAllowed();
				if (millisUntilPostAllowed <= 0) {
					// Only URLs that already have failures are marked failed in advance; a URL
					// with no failures is charged only if the post actually fails.
					if (urlWrapper.getFailureCount() > 0) {
						// now allowed to post, so attempt to post, === send an actual CAS event ===
						// will reset failure count if successful
						// mark as failed up front, in case the post throws
						urlWrapper.recordPostFailure();
						failureCounted = true;
					}

					final HttpPost httpPost = new HttpPost(this.casUrl);
					final JsonArray jsonArray = new JsonArray();

					// Read once, so every event's latency (milliseconds from its createTime to
					// now) is measured against the same instant.
					long now = System.currentTimeMillis();
					double latencySum = 0.0;
					double resentCount = 0.0;       // events that had been resent at least once
					double resentSum = 0;           // total of times that resent events had been attempted to send
					// attemptSendCount is read before recordSendAttempt, so it counts earlier
					// tries only; for events tried 0, 2 and 3 times before, resentCount is 2,
					// resentSum is 5 and the logged average is 2.50.
					for (QueuedCASEvent event : eventList) {
						if (event.attemptSendCount > 0) {
							resentCount++;
							resentSum += event.attemptSendCount;
						}
						event.recordSendAttempt();
						jsonArray.add(gson.toJsonTree(event.data).getAsJsonObject());
						latencySum += (now - event.createTime);
					}
					// One timestamp is used in the metadata, the x-request-time header and the
					// signed string, so all three match.
					String iso8601BasicTimestamp = CASEventManager.getCustomISO8601Date();
					JsonObject jsonObjMetaData = new JsonObject();
					jsonObjMetaData.addProperty("timestamp", iso8601BasicTimestamp);
					jsonObjMetaData.addProperty("lccXmlApiUrl", ConfigProperty.adminProtocol + ConfigProperty.adminHost + "/api/xml");

					JsonObject jsonObj = new JsonObject();
					jsonObj.add("events", jsonArray);
					jsonObj.add("metadata", jsonObjMetaData);
					final String jsonString = gson.toJson(jsonObj);

					long hashStart = System.currentTimeMillis();
					// Create the canonicalized request string and sign it using HMAC with the shared secret

					final String dateHeaderName = "x-request-time";
					// The signature covers the exact jsonString that is sent as the UTF-8 body, so
					// the body must not be re-serialised after this point.
					String canonicalString = dateHeaderName + ":" + iso8601BasicTimestamp + "\n" + jsonString;
					final String hash = Base64.getEncoder().encodeToString(
							Hashing.hmacSha256(ConfigProperty.webRTCCASSharedSecret.getBytes("UTF-8"))
									.hashString(canonicalString, Charset.forName("UTF-8"))
									.asBytes());

					httpPost.setHeader("Content-type", "application/json");
					httpPost.setHeader(dateHeaderName, iso8601BasicTimestamp);
					httpPost.setHeader("Authorization", "HMAC-SHA256 Signature=" + hash);
					httpPost.setHeader("x-request-id", xRequestId);    // just to help trace/research
					final StringEntity entity = new StringEntity(jsonString, "UTF-8");
					httpPost.setEntity(entity);
					long hashTime = System.currentTimeMillis() - hashStart;
					// Logs only when hashing and signing take more than 1 ms, to keep fast batches
					// quiet.
					if (hashTime > 1) {
						logger.info("time to hash/sign " + eventList.size() + " events: " + hashTime + " ms");
					}

					final long postStart = System.currentTimeMillis();
					// try-with-resources closes the response, which releases its pooled connection
					// even when the non-200 branch throws.
					try (CloseableHttpResponse response = httpClient.execute(httpPost)) {

						// Any status other than exactly 200, including other 2xx codes, is treated
						// as a failure.
						if (response.getStatusLine().getStatusCode() != 200) {
							logger.warn("got error response " + response.getStatusLine() + " posting to: " + this.casUrl);
							final String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
							if (!body.isEmpty()) {
								logger.warn("response body:\n" + body);
							}
							logger.warn("post headers:");
							for (final Header header : httpPost.getAllHeaders()) {
								logger.warn("  " + header.getName() + " = " + header.getValue());
							}
							logger.warn("canonical string:\n" + canonicalString);
							// Caught by the outer catch below, which requeues the batch; the
							// failure is recorded there only if it was not already recorded in
							// advance.
							throw new Exception("got non-200 response code of " + response.getStatusLine().getStatusCode() + ", posting to " + casUrl);
						}

						logger.info("successfully sent " + eventList.size()
								+ " events (average time-to-start-sending: " + (eventList.isEmpty() ? "N/A" : df.format(latencySum / eventList.size())) + " ms)"  // can't divide by zero
								+ ", time-to-post: " + (System.currentTimeMillis() - postStart) + " ms"
								+ ", resent events: " + (long)resentCount
								+ ((resentCount > 0) ? (", average resend count: " + df.format(resentSum / resentCount)) : "")
								+ ", x-request-id: " + xRequestId);
						// and consider this URL as good (since POST succeeded), therefore reset this
						// host failure count
						urlWrapper.recordPostSuccess();
					}
					//done sending CAS event
				} else {    // if (millisUntilPostAllowed > 0)
					// Nothing was sent and attempt counts were not touched, so the events go back
					// exactly as they were.
					logger.info("can't post to CAS url " + urlWrapper.url + " for another " + millisUntilPostAllowed + " ms, adding " + eventList.size() + " events back to queue");
					// put all these events back in the queue, we haven't successfully tried to send them yet
					CASEventQueue.addEventsForPotentialRetry(eventList);
				}
			} catch (Throwable e) {
				// Catches Throwable, so errors from discovery, signing or the post all lead to a
				// requeue rather than lost events.
				logger.error("error executing, x-request-id: " + xRequestId, e);
				logger.info("event list size: " + eventList.size());

				// urlWrapper is null when the URL lookup itself threw, and then there is no URL to
				// charge with the failure.
				if (!failureCounted && urlWrapper != null) {
					urlWrapper.recordPostFailure();
				}
				// put all these events back in the queue, we haven't successfully tried to send them yet
				CASEventQueue.addEventsForPotentialRetry(eventList);
			}
		} finally {
			busyThreadCount.decrementAndGet();
		}
	} // end run()

	/**
	 * Prints a sample payload with the same events/metadata layout, plus a timestamp from each
	 * date helper; it posts nothing.
	 */
	public static void main(String[] args) {
		try {
			final JsonArray jsonArray = new JsonArray();
			for (int i = 0; i < 2; i++) {
				final JsonObject jsonObj1 = new JsonObject();
				jsonObj1.addProperty("1", 1);
				jsonObj1.addProperty("2", 2);
				jsonArray.add(jsonObj1);
			}

			JsonObject jsonObjMetaData = new JsonObject();
			jsonObjMetaData.addProperty("timestamp", CASEventManager.getISO8601Date());

			JsonObject jsonOutput = new JsonObject();
			jsonOutput.add("events", jsonArray);
			jsonOutput.add("metadata", jsonObjMetaData);

			System.out.println(new Gson().toJson(jsonOutput));
			
			System.out.println(CASEventManager.getCustomISO8601Date());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
