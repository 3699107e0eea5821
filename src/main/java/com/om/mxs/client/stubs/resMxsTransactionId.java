/*
 * Wraps one resTransaction so it can be passed where an XdrAble is needed. Both encoding and
 * decoding hand off entirely to the wrapped value, so its wire form is exactly that of
 * resTransaction.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resTransaction resMxsTransactionId;
public class resMxsTransactionId implements XdrAble {
	public resTransaction value;

	public resMxsTransactionId() {
	}

	public resMxsTransactionId(resTransaction value) {
		this.value = value;
	}

	public resMxsTransactionId(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		// Throws NullPointerException if value was never set, as after the no-argument
		// constructor.
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resTransaction(xdr);
	}
}
// End of resMxsTransactionId.java
