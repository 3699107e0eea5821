/*
 * Wraps a resBytes so it can serve as the resMxsBytes result type. XDR encoding and decoding are
 * handed straight to the wrapped resBytes, with nothing added around it.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resBytes resMxsBytes;
public class resMxsBytes implements XdrAble {
	public resBytes value;

	public resMxsBytes() {
	}

	public resMxsBytes(resBytes value) {
		this.value = value;
	}

	public resMxsBytes(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * value must be non-null here, or the call throws NullPointerException.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resBytes(xdr);
	}
}
// End of resMxsBytes.java
