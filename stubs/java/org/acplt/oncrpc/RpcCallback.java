/*
 * Stand-in for the RpcCallback of the MatrixStore product's modified Remote Tea (plain Remote Tea has none):
 * receives the replies of an asynchronous call, see com.om.mxs.client.stubs.mxsrpcAsyncClient.
 */
package org.acplt.oncrpc;

public abstract class RpcCallback<T> {
	private volatile boolean _closed;

	/** Called for each reply of the call, in order. */
	public abstract void onReply(T result);

	/** Called when the call fails on the transport. */
	public void onFailure(OncRpcException e) {
	}

	/** True for a callback that takes a batch of replies. */
	public boolean isBatchCallback() {
		return false;
	}

	/** Ends the batch: no more replies are delivered. */
	protected void closeBatch() {
		_closed = true;
	}

	/** Cancels the call: no more callbacks after it. */
	public void cancel() {
		_closed = true;
	}

	public boolean isClosed() {
		return _closed;
	}
}
