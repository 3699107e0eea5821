/*
 * Holds the server's reply about an asynchronous write: two 64-bit ids, a batch size and an error
 * code. These are read and written in struct order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resAWriteStatus {
//       mxsInt64     id;
//       mxsInt64     requestPacketId;
//       mxsInt32     batchSize;
//       mxsErrorCode error;
//     };
public class resAWriteStatus implements XdrAble {
  	public mxsInt64 id;
    public mxsInt64 requestPacketId;
    public mxsInt32	batchSize;	
    public mxsErrorCode error;	

	public resAWriteStatus() {	}
	
	public resAWriteStatus(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}
	
	/**
	 * Fails on any unset field, since the default constructor assigns none. Fields go out in the
	 * order xdrDecode reads them, and reordering either side would misalign every later field.
	 */
	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		id.xdrEncode(xdr);
		requestPacketId.xdrEncode(xdr);
		batchSize.xdrEncode(xdr);
		error.xdrEncode(xdr);	
	}
	
	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		id = new mxsInt64(xdr);
		requestPacketId = new mxsInt64(xdr);
		batchSize = new mxsInt32(xdr);
		error = new mxsErrorCode(xdr);
	}
}
// End of resAWriteStatus.java
