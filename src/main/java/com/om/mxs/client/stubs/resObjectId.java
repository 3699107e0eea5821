/*
 * Pairs an object id string returned by the server with the call's error code, encoded and decoded
 * in that order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resObjectId {
//       mxsString    objectId;
//       mxsErrorCode error;
//     };
public class resObjectId implements XdrAble {
	public mxsString objectId;
	public mxsErrorCode error;	
	
	public resObjectId() {
	}
	
	public resObjectId(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	/**
	 * Both fields must be non-null. A reply built with the no-argument constructor has neither
	 * until xdrDecode runs.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		objectId.xdrEncode(xdr);
		error.xdrEncode(xdr);
	}
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		objectId = new mxsString(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resObjectId.java
