/*
 * Carries a list of mxsAttributeV2 in XDR form: an int element count, then every element encoded
 * in index order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef mxsAttributeV2 mxsMetadataListV2<>;
public class mxsMetadataListV2 implements XdrAble {
	public mxsAttributeV2[] value;

	public mxsMetadataListV2() {
	}

	public mxsMetadataListV2(mxsAttributeV2[] value) {
		this.value = value;
	}

	public mxsMetadataListV2(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * The elements use the V2 attribute encoding; encoding and decoding must agree on the element
	 * type and order.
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
		// Any earlier array is discarded; the new one holds exactly the decoded count of elements.
		value = new mxsAttributeV2[size];
		for (int idx = 0; idx < size; ++idx) {
			value[idx] = new mxsAttributeV2(xdr);
		}
	}
}
// End of mxsMetadataListV2.java
