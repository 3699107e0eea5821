/*
 * Process-wide counters comparing bytes requested by readers with bytes actually received from the
 * server, kept in atomics so any thread can update them.
 */
package com.om.mxs.client.utils;

import java.util.concurrent.atomic.AtomicLong;

public class ReadMetrics {
    private static AtomicLong bytesRequested = new AtomicLong(0L);
    private static AtomicLong bytesReadFromServer = new AtomicLong(0L);
    
    public static void updateRequest(int bytes) {
        bytesRequested.addAndGet(bytes);
    }
    
    public static void updateRead(int bytes) {
        bytesReadFromServer.addAndGet(bytes);
    }
    
    public static long getNumBytesRequested() {
        return bytesRequested.get();
    }
    
    public static long getNumBytesReceived() {
        return  bytesReadFromServer.get();
    }
    
    /**
     * Received divided by requested; with nothing requested it divides by 1, so 300 received and 0
     * requested gives 300.0, while 200 over 100 gives 2.0.
     */
    public static double getRatio() {
        double val = bytesReadFromServer.get();
        long req = bytesRequested.get();
        val /= req == 0 ? 1 : req;
        return val;
    }
    
    /**
     * The two counters are reset separately, so a concurrent update may land between them.
     */
    public static void reset() {
        bytesReadFromServer.set(0L);
        bytesRequested.set(0L);
    }
    
    public static String statAsString() {
        return String.format("{ratio: %.3f, req: %d, rcv: %d}", getRatio(), getNumBytesRequested(), getNumBytesReceived());
    }
}
