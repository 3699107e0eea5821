/*
 * Carries one key/value pair plus a searchable flag to and from an XDR stream. It writes and reads
 * the three fields in the struct's order, which keeps the two sides aligned.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//		struct attribute {
//			   mxsBytes key<>;
//			   mxsBytes value<>;
//			   mxsBool  searchable;
//			};
public class attribute implements XdrAble {
	public mxsBytes key;
	public mxsBytes value;
	public mxsBool	searchable;

	public attribute() {
	}

	public attribute(XdrDecodingStream xdr)
		throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * Every field must be set first, because the no-argument constructor leaves all three null.
	 */
	public void xdrEncode(XdrEncodingStream xdr)
		 throws OncRpcException, IOException {
		 key.xdrEncode(xdr);
		 value.xdrEncode(xdr);
		 searchable.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr)
		 throws OncRpcException, IOException {
		 key = new mxsBytes(xdr);
		 value = new mxsBytes(xdr);
		 searchable = new mxsBool(xdr);
	}

}
// End of attribute.java
