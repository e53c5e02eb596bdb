// Stand-in (not the library's code) for the media server client library's named thread pools,
// on which a NetConnection delivers its status, results and the server's calls.
package com.lanvadex.fcs.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool
{
	private static final Map<String, ExecutorService> s_pools = new ConcurrentHashMap<>();

	/** The pool of that name, made on first use. */
	public static ExecutorService get(String name)
	{
		return s_pools.computeIfAbsent(name, n -> {
			AtomicInteger count = new AtomicInteger();
			return Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "fcs-" + n + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			});
		});
	}

	/** Stops every pool; work already handed to them still runs. */
	public static void shutdownAll()
	{
		for (String name : s_pools.keySet())
		{
			ExecutorService pool = s_pools.remove(name);
			if (pool != null)
				pool.shutdown();
		}
	}
}
