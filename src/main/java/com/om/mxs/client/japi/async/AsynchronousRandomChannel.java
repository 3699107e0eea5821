/*
 * Adds reads and writes at an explicit long offset to the asynchronous byte channel, again in
 * Future and callback forms, plus truncate to a given size.
 */
package com.om.mxs.client.japi.async;

import java.nio.ByteBuffer;
import java.util.concurrent.Future;

public interface AsynchronousRandomChannel extends AsynchronousByteChannel
{
    public Future<Integer> read(ByteBuffer buf, long offset);

    public <A extends Object> void read(ByteBuffer buf, long offset, A att, CompletionHandler<Integer,? super A> handler);

    public Future<Integer> write(ByteBuffer buf, long offset);

    public <A extends Object> void write(ByteBuffer buf, long offset, A att, CompletionHandler<Integer,? super A> handler);

    public AsynchronousRandomChannel truncate(long size);
}
