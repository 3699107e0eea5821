/*
 * Wraps a resTransactionInfo so it can serve as the resMxsTransaction result type. Both XDR
 * directions go straight to the wrapped transaction info, so this wrapper adds no bytes.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resTransactionInfo resMxsTransaction;
public class resMxsTransaction implements XdrAble {
	public resTransactionInfo value;

	public resMxsTransaction() {
	}

	public resMxsTransaction(resTransactionInfo value) {
		this.value = value;
	}

	public resMxsTransaction(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * value must be non-null before encoding, or this call throws NullPointerException.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resTransactionInfo(xdr);
	}
}
// End of resMxsTransaction.java
