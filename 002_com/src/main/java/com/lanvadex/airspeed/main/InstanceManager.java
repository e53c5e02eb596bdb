package com.lanvadex.airspeed.main;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ends this server instance when some part of it asks to (Main.requestShutdown): the first request
 * runs Main.shutDown on its own thread, then exits the process with the code asked for when the
 * process is the server program (Launcher.main); a process that only hosts the server (a test)
 * lives on. Later requests are ignored.
 */
public class InstanceManager {
    private static final Logger logger = LogManager.getLogger(InstanceManager.class);

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final InstanceManager instance = new InstanceManager();

    private final AtomicBoolean m_shutdownRequested = new AtomicBoolean(false);
    /**
     * This is volatile because the launching thread sets it and the shutdown thread reads it.
     */
    private volatile boolean m_exitOnShutdown = false;

    private InstanceManager() {
    }

    public static InstanceManager getInstance() {
        return instance;
    }

    /** Whether a shutdown request ends the process: set by the server program. */
    public void setExitOnShutdown(boolean exit) {
        m_exitOnShutdown = exit;
    }

    public void requestShutdown(final int exitCode) {
        // compareAndSet lets exactly one caller through across all threads; the rest only log.
        if (!m_shutdownRequested.compareAndSet(false, true)) {
            logger.info("Shutdown already requested; exit code " + exitCode + " ignored.");
            return;
        }
        logger.info("Shutdown requested, exit code " + exitCode + ".");
        // Its own thread, so a request made on a startup or request thread does not wait on
        // itself while the server stops.
        Thread t = new Thread("cps-shutdown") {
            public void run() {
                try {
                    Main.shutDown();
                } catch (Throwable e) {
                    logger.error("Error while shutting down", e);
                } finally {
                    // This is in finally so the process still exits with the requested code when
                    // shutDown throws.
                    if (m_exitOnShutdown)
                        System.exit(exitCode);
                }
            }
        };
        // The thread is not joined, so requestShutdown returns at once.
        t.start();
    }
}
