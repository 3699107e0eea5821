/*
 * Wraps a resAsyncOperationResponse so it can serve as the resMxsAsyncOperationResponse result
 * type. Both encoding and decoding go to the wrapped object, and the decoding constructor reads it
 * from the stream straight away.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resAsyncOperationResponse resMxsAsyncOperationResponse;
public class resMxsAsyncOperationResponse implements XdrAble {
	public resAsyncOperationResponse value;

	public resMxsAsyncOperationResponse() {
	}

	public resMxsAsyncOperationResponse(resAsyncOperationResponse value) {
		this.value = value;
	}

	public resMxsAsyncOperationResponse(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	/**
	 * Each decode makes a fresh resAsyncOperationResponse, so references to the previous value
	 * stay unchanged.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resAsyncOperationResponse(xdr);
	}
}
// End of resMxsAsyncOperationResponse.java
