package com.om.mxs.client;

abstract class InternalObjectInputStream extends ObjectInputStream {

    /**
     * Gets the transaction id of this stream
     */
    abstract long get_transactionId();
}
