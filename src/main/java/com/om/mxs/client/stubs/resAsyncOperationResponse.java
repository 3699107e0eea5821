/*
 * Holds a reply made of a version number, a metadata list and an error code. Each part is handed
 * to its own type's XDR routines in the struct's order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resAsyncOperationResponse {
//	      mxsInt32       ver;
//	      mxsMetadataList metadata;
//	      mxsErrorCode   error;
//	    };
public class resAsyncOperationResponse implements XdrAble {
	public mxsInt32 ver;
	public mxsMetadataList metadata;
	public mxsErrorCode   error;

	public resAsyncOperationResponse() {
	}

	public resAsyncOperationResponse(XdrDecodingStream xdr)
		throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr)
		 throws OncRpcException, IOException {
		 ver.xdrEncode(xdr);
		 metadata.xdrEncode(xdr);
		 error.xdrEncode(xdr);
	}

	/**
	 * The metadata list is read between ver and error. Its decoder must consume exactly its own
	 * bytes, or the error code is read from the wrong place.
	 */
	public void xdrDecode(XdrDecodingStream xdr)
		 throws OncRpcException, IOException {
		 ver = new mxsInt32(xdr);
		 metadata = new mxsMetadataList(xdr);
		 error = new mxsErrorCode(xdr);
	}

}
// End of resAsyncOperationResponse.java
