/*
 * Declares a channel whose reads and writes of a ByteBuffer start asynchronously, each offered
 * either as a Future or as a callback to a CompletionHandler with a caller attachment.
 */
package com.om.mxs.client.japi.async;

import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.util.concurrent.Future;

public interface AsynchronousByteChannel extends Channel
{
   public Future<Integer> read(ByteBuffer buf);

   public <A extends Object> void read(ByteBuffer buf, A att, CompletionHandler<Integer,? super A> handler);

   public Future<Integer> write(ByteBuffer buf);

   public <A extends Object> void write(ByteBuffer buf, A att, CompletionHandler<Integer,? super A> handler);
}
