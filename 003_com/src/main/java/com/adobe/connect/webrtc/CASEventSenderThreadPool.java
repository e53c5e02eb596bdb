/*
 * Holds a lazily created singleton that owns one pooled HTTP client and the thread pool that runs
 * CASEventSender batches. postData injects the shared client into a sender and submits it. The
 * executor hands tasks directly to threads through a SynchronousQueue, up to
 * webRTCCASMaxPostingThreads of them; when all are busy, CallerRunsPolicy runs the sender on the
 * submitting thread, which blocks it. shutdown stops the executor, closes the client, shuts down
 * CASRecordingProcessor and clears the singleton so the next getInstance builds a fresh pool.
 */
package com.adobe.connect.webrtc;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CASEventSenderThreadPool {
	final static Logger logger = LogManager.getLogger(CASEventSenderThreadPool.class);
	private static CASEventSenderThreadPool instance;
	static CASEventSenderThreadPool getInstance() {
		if (instance == null) {
			instance = new CASEventSenderThreadPool();
		}
		return instance;
	}
	public synchronized static void shutdown() {
		if (instance != null) {
			// shutdownNow interrupts running senders before the client they use is closed.
			instance.executor.shutdownNow();
			try {
				instance.httpClient.close();
			} catch (IOException e) {
				// ignore during shutdown
			}
			try {
				CASRecordingProcessor.shutdown();
			} catch (Throwable e) {
				logger.warn("ignoring exception during shutdown()", e);
			}
			instance = null;
		}
	}

	private final long THREAD_POOL_KEEP_ALIVE_MINUTES = 10;    // idle threads beyond the core one are kept for 10 minutes

	private final RequestConfig requestConfig;
	private final PoolingHttpClientConnectionManager connManager;
	final CloseableHttpClient httpClient;

	private CASEventSenderThreadPool() {
		// All values are in milliseconds; the connection-request timeout limits how long a sender
		// waits for a free pooled connection.
		requestConfig = RequestConfig.custom()
				.setConnectTimeout(ConfigProperty.webRTCCASConnectTimeoutMilliseconds)
				.setConnectionRequestTimeout(ConfigProperty.webRTCCASConnectTimeoutMilliseconds)   // not really sure this should be same as connect timeout
				.setSocketTimeout(ConfigProperty.webRTCCASReadTimeoutMilliseconds)
				.build();
		connManager = new PoolingHttpClientConnectionManager();
		// allow 2x the combined # of posting and recording-processing threads in total
		connManager.setMaxTotal((ConfigProperty.webRTCCASMaxPostingThreads + ConfigProperty.webRTCRecordingProcessingThreadPoolSize)*2);
		// setting default max per route to the combined # of posting and recording-processing threads
		connManager.setDefaultMaxPerRoute(ConfigProperty.webRTCCASMaxPostingThreads
				+ ConfigProperty.webRTCRecordingProcessingThreadPoolSize);
		httpClient = HttpClientBuilder.create()
				.setDefaultRequestConfig(requestConfig)
				.setConnectionReuseStrategy(ConfigProperty.webRTCCASReuseHttpConnections ? (ConnectionReuseStrategy) DefaultConnectionReuseStrategy.INSTANCE : (ConnectionReuseStrategy) NoConnectionReuseStrategy.INSTANCE)
				.setConnectionManager(connManager)
				.build();
		logger.info("CAS-event-sender, re-user http connections: " + ConfigProperty.webRTCCASReuseHttpConnections);
	}

	/**
	 * Has no effect until getInstance has created the pool.
	 */
	public static void closeExpiredConnections() {
		if (instance != null) {
			instance.connManager.closeExpiredConnections();
		}
	}

	private volatile boolean running = true;
	/**
	 * Core size 1 keeps one thread alive; the SynchronousQueue stores nothing, so work past the
	 * maximum thread count runs on the caller.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, ConfigProperty.webRTCCASMaxPostingThreads,
			THREAD_POOL_KEEP_ALIVE_MINUTES, TimeUnit.MINUTES,
			new SynchronousQueue<Runnable>(),
			new ThreadFactoryBuilder().setNameFormat("CAS-event-queue-%d").build(),
			new ThreadPoolExecutor.CallerRunsPolicy());

	/**
	 * Holds the executor's thread count after the last submit, or -1 when a post was refused
	 * because the pool is not running.
	 */
	public static AtomicInteger lastPoolSize = new AtomicInteger(0);

	public void postData(CASEventSender eventSender) throws Exception {
		if (running) {
			// Must come before submit, because run posts through this client.
			eventSender.setHttpClient(httpClient);
			executor.submit(eventSender);
			lastPoolSize.set(executor.getPoolSize());
		} else {
			logger.error("executor not running!!");
			lastPoolSize.set(-1);
		}
	}

}
