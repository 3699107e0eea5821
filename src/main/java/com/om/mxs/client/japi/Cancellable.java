package com.om.mxs.client.japi;

/**
 * Interface to represent streams that can be cancelled.
 *
 */
@SuppressWarnings("WeakerAccess")
public interface Cancellable {
    /**
     * Cancels a stream. 
     * 
     * @throws Exception If cancelling fails.
     */
    void cancel() throws Exception;
}
