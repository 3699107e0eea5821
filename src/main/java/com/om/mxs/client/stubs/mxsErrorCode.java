/*
 * Wraps an mxsInt32 as an XDR error-code typedef and passes encoding and decoding to the wrapped
 * integer.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef mxsInt32 mxsErrorCode;
public class mxsErrorCode implements XdrAble {
	public mxsInt32 value;

	public mxsErrorCode() {
	}

	public mxsErrorCode(mxsInt32 value) {
		this.value = value;
	}

	public mxsErrorCode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// The no-argument constructor leaves value null, so it must be set before encoding.
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		// Decoding always builds a new mxsInt32 from the stream and does not reuse the old one.
		value = new mxsInt32(xdr);
	}
}
// End of mxsErrorCode.java
