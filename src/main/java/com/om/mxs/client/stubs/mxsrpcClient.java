/*
 * Client stub for the MXSRPCPROGRAM procedures. Each public method creates an empty result object
 * and passes it with its arguments to call, which encodes the arguments in order, sends the
 * request on the underlying OncRpcClient and decodes the reply into the result before it is
 * returned. Methods ending in _3 and _4 use the V3 and V4 program versions, the rest
 * MXSRPCVERSION. Transport failures are reported to an optional ConnectionEventHandler before the
 * exception propagates.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.ConnectionEventHandler;
import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcClientStub;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcSecureTcpClient;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;
import org.acplt.oncrpc.XdrInt;

/**
 * The client stub of program MXSRPCPROGRAM: every call waits for its reply. Protocol 6 is plain TCP, -6 the
 * secure TCP client.
 */
public class mxsrpcClient extends OncRpcClientStub {

	/**
	 * Volatile because the handler may be set by a thread other than the caller; call copies it
	 * into a local once, so the null check and the use see the same handler.
	 */
	private volatile ConnectionEventHandler _handler;

	public mxsrpcClient(InetAddress host, int port, int protocol) throws OncRpcException, IOException {
		// createClient is static because the connection must exist before the superclass
		// constructor runs, and Java allows no statement ahead of super.
		super(createClient(host, port, protocol));
	}

	private static OncRpcClient createClient(InetAddress host, int port, int protocol) throws OncRpcException, IOException {
		// -6 builds the secure TCP client for the given host and port; any other value is passed
		// through as the protocol to newOncRpcClient.
		if (protocol == -6) {
			return new OncRpcSecureTcpClient(host, mxsrpc.MXSRPCPROGRAM, mxsrpc.MXSRPCVERSION, port);
		}
		return OncRpcClient.newOncRpcClient(host, mxsrpc.MXSRPCPROGRAM, mxsrpc.MXSRPCVERSION, port, protocol);
	}

	/**
	 * The handler may be replaced or set to null at any time; a call in progress keeps the one it
	 * read.
	 */
	public void setConnectionEventHandler(ConnectionEventHandler handler) {
		_handler = handler;
	}

	/** Makes one call with the arguments encoded back to back; tells the handler of a transport failure. */
	private void call(int procedure, int version, XdrAble result, final XdrAble... args) throws OncRpcException, IOException {
		// The arguments travel as one XdrAble that writes them back to back, so each public method
		// must list them in the order the procedure's XDR definition expects. Its decode does
		// nothing because the params are only sent.
		XdrAble params = new XdrAble() {
			public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
				for (XdrAble arg : args) {
					arg.xdrEncode(xdr);
				}
			}

			public void xdrDecode(XdrDecodingStream xdr) {
			}
		};
		try {
			// client is the OncRpcClient held by OncRpcClientStub; the call blocks until the reply
			// is decoded into result or an exception is thrown.
			client.call(procedure, version, params, result);
		} catch (OncRpcException e) {
			int reason = e.getReason();
			ConnectionEventHandler handler = _handler;
			// Only can't-send, can't-receive and timeout count as transport failures; other
			// reasons are rethrown without telling the handler. When the handler is NodeFactory,
			// the node owning this stub is dropped from its cache.
			if (handler != null && (reason == OncRpcException.RPC_CANTSEND || reason == OncRpcException.RPC_CANTRECV
					|| reason == OncRpcException.RPC_TIMEDOUT)) {
				handler.connectionFailed(this, e);
			}
			// Rethrown whether or not the handler was told.
			throw e;
		}
	}

	public int rpcPing_2(int arg1) throws OncRpcException, IOException {
		// The ping reply is a single XDR int, read back with intValue.
		XdrInt result$ = new XdrInt();
		call(mxsrpc.rpcPing_2, mxsrpc.MXSRPCVERSION, result$, new XdrInt(arg1));
		return result$.intValue();
	}

	public resMxsWorkPermit rpcGetWorkPermit_2(mxsString arg1, mxsString arg2, mxsTarget arg3, mxsString arg4) throws OncRpcException, IOException {
		resMxsWorkPermit result$ = new resMxsWorkPermit();
		call(mxsrpc.rpcGetWorkPermit_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public resMxsTransactionId rpcOpenWrite_3(mxsString arg1, mxsInt64 arg2, mxsMetadataListV2 arg3, mxsCapabilityList arg4, mxsBool arg5, mxsBytes arg6) throws OncRpcException, IOException {
		resMxsTransactionId result$ = new resMxsTransactionId();
		// Sent under program version V3, unlike the _2 calls.
		call(mxsrpc.rpcOpenWrite_3, mxsrpc.MXSRPCVERSION_V3, result$, arg1, arg2, arg3, arg4, arg5, arg6);
		return result$;
	}

	public resMxsWrite rpcWrite_2(mxsInt64 arg1, mxsBytes arg2, mxsBytes arg3) throws OncRpcException, IOException {
		resMxsWrite result$ = new resMxsWrite();
		call(mxsrpc.rpcWrite_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	public resMxsTransactionId rpcOpenRead_2(mxsString arg1, mxsInt64 arg2, mxsUInt32 arg3, mxsBytes arg4) throws OncRpcException, IOException {
		resMxsTransactionId result$ = new resMxsTransactionId();
		call(mxsrpc.rpcOpenRead_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public resMxsBytes rpcRead_2(mxsInt64 arg1, mxsUInt32 arg2, mxsBytes arg3) throws OncRpcException, IOException {
		resMxsBytes result$ = new resMxsBytes();
		call(mxsrpc.rpcRead_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	public mxsErrorCode rpcCloseRead_2(mxsInt64 arg1, mxsBytes arg2) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcCloseRead_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2);
		return result$;
	}

	public mxsErrorCode rpcCancelStream_2(mxsInt64 arg1, mxsBytes arg2) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcCancelStream_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2);
		return result$;
	}

	public mxsErrorCode rpcDeleteObject_2(mxsString arg1, mxsBytes arg2) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcDeleteObject_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2);
		return result$;
	}

	public mxsErrorCode rpcUpdateMetadata_3(mxsString arg1, mxsAttributeV2 arg2, mxsBytes arg3) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		// Takes one mxsAttributeV2, while rpcAddMetadataList_3 takes a whole mxsMetadataListV2.
		call(mxsrpc.rpcUpdateMetadata_3, mxsrpc.MXSRPCVERSION_V3, result$, arg1, arg2, arg3);
		return result$;
	}

	public mxsErrorCode rpcRemoveMetadata_2(mxsString arg1, mxsBytes arg2, mxsBytes arg3) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcRemoveMetadata_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	public resMxsBytes rpcGetMetadataValue_2(mxsString arg1, mxsBytes arg2, mxsBytes arg3) throws OncRpcException, IOException {
		resMxsBytes result$ = new resMxsBytes();
		call(mxsrpc.rpcGetMetadataValue_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	public resMxsMetadataListV2 rpcGetMetadataList_3(mxsString arg1, mxsBytes arg2, mxsUInt32 arg3, mxsBytes arg4) throws OncRpcException, IOException {
		resMxsMetadataListV2 result$ = new resMxsMetadataListV2();
		call(mxsrpc.rpcGetMetadataList_3, mxsrpc.MXSRPCVERSION_V3, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public resMxsObjectIdList rpcSearch_2(mxsSearchTerm arg1, mxsBytes arg2, mxsUInt32 arg3, mxsBytes arg4) throws OncRpcException, IOException {
		resMxsObjectIdList result$ = new resMxsObjectIdList();
		call(mxsrpc.rpcSearch_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public mxsErrorCode rpcAWrite_2(mxsInt64 arg1, mxsPacket arg2, mxsBytes arg3) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcAWrite_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	/**
	 * The three mxsInt64 values and the bytes are encoded in exactly this argument order.
	 */
	public resMxsAWriteStatus rpcAWriteStatus_2(mxsInt64 arg1, mxsInt64 arg2, mxsInt64 arg3, mxsBytes arg4) throws OncRpcException, IOException {
		resMxsAWriteStatus result$ = new resMxsAWriteStatus();
		call(mxsrpc.rpcAWriteStatus_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public resMxsTransactionId rpcOpenInMode_3(mxsString arg1, mxsInt64 arg2, mxsMetadataListV2 arg3, mxsCapabilityList arg4, mxsUInt32 arg5, mxsBytes arg6) throws OncRpcException, IOException {
		resMxsTransactionId result$ = new resMxsTransactionId();
		call(mxsrpc.rpcOpenInMode_3, mxsrpc.MXSRPCVERSION_V3, result$, arg1, arg2, arg3, arg4, arg5, arg6);
		return result$;
	}

	/**
	 * Same arguments and procedure version as rpcOpenInMode_3, but a different procedure and a
	 * resMxsTransaction result instead of resMxsTransactionId.
	 */
	public resMxsTransaction rpcOpenInModeExt_3(mxsString arg1, mxsInt64 arg2, mxsMetadataListV2 arg3, mxsCapabilityList arg4, mxsUInt32 arg5, mxsBytes arg6) throws OncRpcException, IOException {
		resMxsTransaction result$ = new resMxsTransaction();
		call(mxsrpc.rpcOpenInModeExt_3, mxsrpc.MXSRPCVERSION_V3, result$, arg1, arg2, arg3, arg4, arg5, arg6);
		return result$;
	}

	public resMxsString rpcCloseWithDigest_2(mxsInt64 arg1, mxsBytes arg2, mxsBytes arg3) throws OncRpcException, IOException {
		resMxsString result$ = new resMxsString();
		call(mxsrpc.rpcCloseWithDigest_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	public mxsErrorCode rpcARaoWrite_2(mxsInt64 arg1, mxsInt64 arg2, mxsBytes arg3, mxsBytes arg4) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcARaoWrite_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public mxsErrorCode rpcTruncate_2(mxsInt64 arg1, mxsInt64 arg2, mxsBytes arg3) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcTruncate_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3);
		return result$;
	}

	public mxsErrorCode rpcAddMetadataList_3(mxsString arg1, mxsMetadataListV2 arg2, mxsBytes arg3) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcAddMetadataList_3, mxsrpc.MXSRPCVERSION_V3, result$, arg1, arg2, arg3);
		return result$;
	}

	public resMxsPacket rpcAReadAt_2(mxsInt64 arg1, mxsInt64 arg2, mxsUInt32 arg3, mxsBytes arg4) throws OncRpcException, IOException {
		resMxsPacket result$ = new resMxsPacket();
		call(mxsrpc.rpcAReadAt_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	/**
	 * The per-packet call that the reader thread of mxsrpcAsyncClient repeats, each time with the
	 * advanced offset and a length of at most 64 KiB.
	 */
	public resMxsPacket rpcARaoRead_2(mxsInt64 arg1, mxsInt64 arg2, mxsUInt32 arg3, mxsBytes arg4) throws OncRpcException, IOException {
		resMxsPacket result$ = new resMxsPacket();
		call(mxsrpc.rpcARaoRead_2, mxsrpc.MXSRPCVERSION, result$, arg1, arg2, arg3, arg4);
		return result$;
	}

	public resMxsAsyncOperationResponse rpcTriggerDestubbing_4(mxsString arg1, mxsBytes arg2) throws OncRpcException, IOException {
		resMxsAsyncOperationResponse result$ = new resMxsAsyncOperationResponse();
		// Sent under version V4, as is rpcDeleteObjectForcefully_4.
		call(mxsrpc.rpcTriggerDestubbing_4, mxsrpc.MXSRPCVERSION_V4, result$, arg1, arg2);
		return result$;
	}

	public mxsErrorCode rpcDeleteObjectForcefully_4(mxsString arg1, mxsBytes arg2) throws OncRpcException, IOException {
		mxsErrorCode result$ = new mxsErrorCode();
		call(mxsrpc.rpcDeleteObjectForcefully_4, mxsrpc.MXSRPCVERSION_V4, result$, arg1, arg2);
		return result$;
	}
}
// End of mxsrpcClient.java
