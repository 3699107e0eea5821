package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;

/**
 * Asynchronous calls over an {@link mxsrpcClient}: a background thread makes the synchronous calls on the same
 * connection and hands each reply to the callback.
 */
public class mxsrpcAsyncClient {

	/** Bytes asked for in one packet. */
	private static final int PACKET_SIZE = 64 * 1024;

	private final mxsrpcClient _client;

	private mxsrpcAsyncClient(mxsrpcClient client) {
		_client = client;
	}

	public static mxsrpcAsyncClient getFrom(mxsrpcClient client) throws OncRpcException {
		return new mxsrpcAsyncClient(client);
	}

	public OncRpcClient getClient() {
		return _client.getClient();
	}

	/**
	 * Reads len bytes from offset as packets 0, 1, 2... of at most 64 KiB; returns at once. Delivery stops after
	 * len bytes, a reply with an error, a short packet, or once the callback is closed or cancelled.
	 */
	public void rpcARaoRead_2(final mxsInt64 arg1, final mxsInt64 arg2, final mxsUInt32 arg3, final mxsBytes arg4,
			final RpcCallback<resMxsPacket> callback) throws OncRpcException, IOException {
		Thread reader = new Thread("mxsrpc-aread-" + arg1.value) {
			@Override
			public void run() {
				long offset = arg2.value;
				long remaining = arg3.value & 0xffffffffL;
				long packetId = 0;
				try {
					while (remaining > 0 && !callback.isClosed()) {
						int len = (int) Math.min(PACKET_SIZE, remaining);
						resMxsPacket packet = _client.rpcARaoRead_2(arg1, new mxsInt64(offset), new mxsUInt32(len), arg4);
						if (callback.isClosed()) {
							return;
						}
						packet.packetId = new mxsUInt64(packetId++);
						int got = packet.value.value.length;
						callback.onReply(packet);
						if (packet.error.value.value != 0 || got < PACKET_SIZE) {
							return;
						}
						offset += got;
						remaining -= got;
					}
				} catch (OncRpcException e) {
					if (!callback.isClosed()) {
						callback.onFailure(e);
					}
				} catch (IOException e) {
					if (!callback.isClosed()) {
						callback.onFailure(new OncRpcException(e.toString()));
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
// End of mxsrpcAsyncClient.java
