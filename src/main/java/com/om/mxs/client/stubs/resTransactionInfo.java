/*
 * Extends the resTransaction layout with an info string placed between the id and the error code,
 * so the two layouts cannot be swapped for one another on the wire.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resTransactionInfo {
//	     mxsInt64     id;
//	     mxsString    info;
//	     mxsErrorCode error;
//	};
public class resTransactionInfo implements XdrAble {
    public mxsInt64     id;
    public mxsString    info;
    public mxsErrorCode error;
	
	public resTransactionInfo() {		
	}
	
	public resTransactionInfo(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		id.xdrEncode(xdr);
		info.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	/**
	 * Reads id, info and error in the order xdrEncode writes them, and each call replaces all
	 * three objects.
	 */
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		id = new mxsInt64(xdr);
		info = new mxsString(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resTransactionInfo.java
