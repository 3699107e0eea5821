/*
 * Wraps a resAWriteStatus so it can serve as the resMxsAWriteStatus result type. XDR encoding and
 * decoding are handed straight to the wrapped status, so the bytes are exactly those of
 * resAWriteStatus.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resAWriteStatus resMxsAWriteStatus;
public class resMxsAWriteStatus implements XdrAble {
	public resAWriteStatus value;

	public resMxsAWriteStatus() {
	}

	public resMxsAWriteStatus(resAWriteStatus value) {
		this.value = value;
	}

	public resMxsAWriteStatus(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * value must be set before encoding; a null value throws NullPointerException.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resAWriteStatus(xdr);
	}
}
// End of resMxsAWriteStatus.java
