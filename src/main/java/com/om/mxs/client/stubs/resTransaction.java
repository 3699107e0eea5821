/*
 * A reply carrying a 64-bit id and an error code, encoded and decoded field by field in struct
 * order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resTransaction {
//	     mxsInt64    id;
//	     mxsErrorCode error;
//	     };
public class resTransaction implements XdrAble {
	public mxsInt64    id;
	public mxsErrorCode error;
	
	public resTransaction() {		
	}
	
	public resTransaction(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	/**
	 * Needs id and error set. With the no-argument constructor, both stay null until xdrDecode
	 * fills them.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		id.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		id = new mxsInt64(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resTransaction.java
