package com.om.mxs.client.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The base class for internal thread pools used in the client.
 */
public class ExecutorsUtils
{
    private static final AtomicInteger _count = new AtomicInteger();

    private static final ExecutorService _execCached = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread th = new Thread(r, "ClentExecutor-" + _count.incrementAndGet());
            th.setDaemon(true); // main() won't stop if active thread-pools
            return th;
        }
    });
    
    public static void executeNowOnDaemon(Runnable command)
    {
        _execCached.execute(command);
    }
}
