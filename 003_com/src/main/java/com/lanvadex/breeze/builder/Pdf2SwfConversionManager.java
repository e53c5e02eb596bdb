package com.lanvadex.breeze.builder;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the PDF to SWF conversions of uploads. Each conversion uses one of the converter
 * application ports PDF2SWF_CONVERTER_PORTS_START..END; at most PDF2SWF_CONCURRENCY_LIMIT run at
 * once and at most PDF2SWF_QUEUE_LIMIT wait. The caller waits for its conversion; when it is
 * interrupted, the conversion is aborted.
 */
public class Pdf2SwfConversionManager
{
	private static final Logger logger = LogManager.getLogger(Pdf2SwfConversionManager.class);

	/**
	 * Created on first use under getPool's lock and never shut down. The settings are read only
	 * then, so later changes to the ports or limits need a restart.
	 */
	private static ThreadPoolExecutor m_pool = null;
	private static LinkedBlockingQueue<String> m_ports = null;

	/**
	 * Converts a PDF file; the manifest of the result is written beside it.
	 *
	 * @param inputFile path of the PDF
	 * @param scoId the sco the PDF is converted for
	 * @return the name of the manifest, relative to the folder of the PDF
	 */
	public static String convertPdf2Swf(Context ctx, String inputFile, Id scoId) throws Exception
	{
		if (!ConfigProperty.pdf2swfEnabled)
			throw new StatusException.NotSupported();
		ThreadPoolExecutor pool = getPool();
		// Only conversions waiting for a thread are counted here; running ones are not.
		if (pool.getQueue().size() >= ConfigProperty.pdf2swfQueueLimit) {
			logger.info("Pdf2Swf: queue full, refusing conversion of sco-id " + scoId.getDatabaseId());
			throw new StatusException.NoAccess.LimitReached();
		}
		Future<String> result = pool.submit(() -> {
			// There are never more threads than ports, so a free port is normally waiting. The
			// port is handed back even when the conversion fails.
			String port = m_ports.take();
			try {
				Pdf2SwfConverter converter = new Pdf2SwfConverter(ctx, inputFile, scoId, port);
				String manifest = converter.call();
				logger.info("Pdf2Swf: sco-id " + scoId.getDatabaseId() + " converted: " + converter.getNumberOfPages() + " pages ("
						+ converter.getNumberOfTimedOutPages() + " timed out), " + converter.getFileSize() + " bytes, waited "
						+ (converter.getConversionStartTime() - converter.getRequestTime()) + " ms, converted in "
						+ converter.getConversionTime() + " ms, page timeout " + converter.getPageTimeoutValue());
				return manifest;
			} finally {
				m_ports.put(port);
			}
		});
		try {
			return result.get();
		} catch (InterruptedException e) {
			// the conversion thread aborts the converter when interrupted
			result.cancel(true);
			throw new StatusException.OperationCanceled();
		} catch (ExecutionException e) {
			// The converter's own exception, such as a StatusException, is unwrapped so the caller
			// sees it directly. Errors stay wrapped.
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}

	private static synchronized ThreadPoolExecutor getPool()
	{
		if (null == m_pool) {
			m_ports = new LinkedBlockingQueue<String>();
			// Both ends of the range are included: 9000..9003 gives four ports.
			for (int port = ConfigProperty.pdf2swfConverterPortsStart; port <= ConfigProperty.pdf2swfConverterPortsEnd; port++)
				m_ports.add(String.valueOf(port));
			// At least one thread, and no more than there are ports.
			int threads = Math.max(1, Math.min(ConfigProperty.pdf2swfConcurrencyLimit, m_ports.size()));
			// Core and maximum are equal and the queue has no bound, so the thread count never
			// changes and the queue limit is enforced only by the check in convertPdf2Swf.
			m_pool = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "pdf2swf-conversion");
				t.setDaemon(true);
				return t;
			});
		}
		return m_pool;
	}
}
