package com.om.mxs.client;

/** Encodes values returned from the <em>nextOperation</em> method of {@link ByteSource}. */
public interface Transaction {

    /** Indicates further IO operations are available. */
    public static final int CONTINUE = 1;

    /** Indicates IO operation should no longer be performed. */
    public static final int CLOSE = 0;

    /** Indicates IO operation should be no longer be performed but IO operation resources should not be reclaimed (garbage collected). */
    public static final int ABORT = -1;
}
