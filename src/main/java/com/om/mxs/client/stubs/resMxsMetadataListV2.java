/*
 * Wraps a resMetadataListV2 so it can serve as the resMxsMetadataListV2 result type. Encoding and
 * decoding go to the wrapped list, and the decoding constructor fills it from the stream at once.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef resMetadataListV2 resMxsMetadataListV2;
public class resMxsMetadataListV2 implements XdrAble {
	public resMetadataListV2 value;

	public resMxsMetadataListV2() {
	}

	public resMxsMetadataListV2(resMetadataListV2 value) {
		this.value = value;
	}

	public resMxsMetadataListV2(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		value.xdrEncode(xdr);
	}

	/**
	 * Replaces value with a newly decoded list; the old object is not modified.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = new resMetadataListV2(xdr);
	}
}
// End of resMxsMetadataListV2.java
