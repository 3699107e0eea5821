/*
 * Sends background work to one static cached thread pool, built when the class initializes, whose
 * threads come from the nested factory. Each new thread joins one shared non-daemon group, is
 * marked daemon itself, and is named with a prefix and a rising counter.
 */
package com.om.mxs.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs background tasks on a shared cached thread pool.
 */
class ExecutorHelper {

    private static final Logger _logger = Logger.getLogger(ExecutorHelper.class.getName());

    /**
     * The backing executor for background tasks
     */
    private static final ExecutorService _executor = createExecutor();

    static ExecutorService createExecutor() {
        return Executors.newCachedThreadPool(new MxsClientThreadFactory());
    }

    public static void executeNow(Runnable command) {
        // Reuses an idle pooled thread or creates one, and returns without waiting for the task.
        _executor.execute(command);
    }

    
    /**
     *
     * Thread factory that classifies new threads into a mxs client specific thread group.
     */
    private static class MxsClientThreadFactory implements ThreadFactory {

        private final ThreadGroup _group;
        private final String prefix = "mxsClientTh-";
        private final AtomicInteger index = new AtomicInteger();

        public MxsClientThreadFactory() {
            _group = new ThreadGroup("mxsclient threads");
            _group.setDaemon(false);
            _logger.fine("Created group: " + _group + " isDeamonGroup? " + _group.isDaemon());
        }

        @Override
        public Thread newThread(Runnable run) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("isGroupDestroyed? " + _group.isDestroyed());
            }

            // incrementAndGet starts names at 1 and keeps them unique under concurrent calls.
            Thread th = new Thread(_group, run, prefix + index.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so queued work can be lost at exit.
            th.setDaemon(true);

            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Created thread " + th);
            }
            return th;
        }
    }
}
