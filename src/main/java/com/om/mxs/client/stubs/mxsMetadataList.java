/*
 * XDR variable-length array of attribute, sent as an int count followed by the elements in order
 * and read back the same way.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef attribute mxsMetadataList<>;
public class mxsMetadataList implements XdrAble {
	public attribute[] value;

	public mxsMetadataList() {
	}

	public mxsMetadataList(attribute[] value) {
		this.value = value;
	}

	public mxsMetadataList(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * The count written must equal the number of elements that follow, because the decoder
	 * allocates exactly that many.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		int size = value.length;
		xdr.xdrEncodeInt(size);
		for (int idx = 0; idx < size; ++idx) {
			value[idx].xdrEncode(xdr);
		}
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		int size = xdr.xdrDecodeInt();
		// Each decode allocates a fresh array of the decoded size; a count of zero yields an empty
		// array.
		value = new attribute[size];
		for (int idx = 0; idx < size; ++idx) {
			value[idx] = new attribute(xdr);
		}
	}
}
// End of mxsMetadataList.java
