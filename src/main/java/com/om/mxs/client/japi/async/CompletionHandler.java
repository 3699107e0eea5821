/*
 * Callback pair: completed receives the result and failed the error, both with the caller's
 * attachment.
 */
package com.om.mxs.client.japi.async;

public interface CompletionHandler<V,A>
{
   public void completed(V result, A attachment);

   public void failed(Throwable exc, A attachment);
}
