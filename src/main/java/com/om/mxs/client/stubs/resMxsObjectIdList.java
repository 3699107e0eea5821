/*
 * Wraps a resObjectIdList so it can serve as the resMxsObjectIdList result type. The XDR form is
 * exactly the wrapped list's, since both directions are handed straight to it.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resObjectIdList resMxsObjectIdList;
public class resMxsObjectIdList implements XdrAble {
	public resObjectIdList value;

	public resMxsObjectIdList() {
	}

	public resMxsObjectIdList(resObjectIdList value) {
		this.value = value;
	}

	public resMxsObjectIdList(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * Needs value to be set first; a null value throws NullPointerException.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resObjectIdList(xdr);
	}
}
// End of resMxsObjectIdList.java
