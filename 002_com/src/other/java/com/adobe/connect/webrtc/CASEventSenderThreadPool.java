/*
 * Lazily holds the one HTTP client and executor that run CASEventSender batches. The connection
 * pool is sized from the posting-thread and recording-thread counts. The executor grows from 1
 * thread to the posting limit through a direct-handoff queue. When every thread is busy,
 * CallerRunsPolicy runs the sender on the submitting thread, which is the queue's run loop, so
 * queue draining pauses until that post finishes. shutdown stops the executor, closes the client
 * and shuts down CASRecordingProcessor.
 */
package com.adobe.connect.webrtc;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CASEventSenderThreadPool {

	static final Logger logger = LogManager.getLogger(CASEventSenderThreadPool.class); 

	private static CASEventSenderThreadPool instance;

	static CASEventSenderThreadPool getInstance() {
		if ( instance == null ) {
			instance = new CASEventSenderThreadPool();
		}
		return instance;
	}
	
	public static synchronized void shutdown() {
		if ( instance != null ) {
			// shutdownNow interrupts senders that are still posting, and queued handoffs are not
			// run.
			instance.executor.shutdownNow();
			try {
				instance.httpClient.close();
			} catch (IOException ignored) {/*we're shutting down anyway*/}
			try {
				CASRecordingProcessor.shutdown();
			}
			catch (Throwable e) {
				logger.warn( "ignoring exception during shutdown()", e );
			}
			instance = null;
		}
	}
	
	private final long THREAD_POOL_KEEP_ALIVE_MINUTES = 10;

	private final RequestConfig requestConfig;
	
	private final PoolingHttpClientConnectionManager connManager;
	
	final CloseableHttpClient httpClient;; 
	
	private CASEventSenderThreadPool() {
		
		requestConfig = RequestConfig.custom()
				.setConnectTimeout( ConfigProperty.webRTCCASConnectTimeoutMilliseconds )
				.setSocketTimeout( ConfigProperty.webRTCCASReadTimeoutMilliseconds )
				.build();

		connManager = new PoolingHttpClientConnectionManager();

		// With 4 posting and 2 recording threads, the pool allows 12 connections in total and 6 to
		// any single host.
		connManager.setMaxTotal( (ConfigProperty.webRTCCASMaxPostingThreads + ConfigProperty.webRTCRecordingProcessingThreadPoolSize) * 2 );
		connManager.setDefaultMaxPerRoute( ConfigProperty.webRTCCASMaxPostingThreads + ConfigProperty.webRTCRecordingProcessingThreadPoolSize );
		
		httpClient = HttpClientBuilder.create()
				.setDefaultRequestConfig( requestConfig )
				.setConnectionReuseStrategy( ConfigProperty.webRTCCASReuseHttpConnections ? DefaultConnectionReuseStrategy.INSTANCE : NoConnectionReuseStrategy.INSTANCE )
				.setConnectionManager( connManager )
				.build(); 

		logger.info( "CAS-event-sender, re-user http connections: " + ConfigProperty.webRTCCASReuseHttpConnections );
	}
	
	private volatile boolean running = true;
	
	/**
	 * Threads beyond the single core thread end after 10 idle minutes.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			1, 
			ConfigProperty.webRTCCASMaxPostingThreads,
			THREAD_POOL_KEEP_ALIVE_MINUTES,
			TimeUnit.MINUTES, 
			new SynchronousQueue<Runnable>(), 
			new ThreadFactoryBuilder().setNameFormat( "CAS-event-queue-%d" ).build(), 
			new ThreadPoolExecutor.CallerRunsPolicy());
	
	public void postData( final CASEventSender sender ) throws Exception {
		
		if ( running ) {
			// The shared client is attached to each sender just before submission, because run
			// posts through it.
			sender.setHttpClient(httpClient);
			executor.submit(sender);
		}
		else {
			logger.error( "executor not running!!" );
		}
	}
}
