/*
 * Carries a metadata list reply, its cookie and an error code over XDR. Both directions handle
 * metadata, metadataCookie, then error, so the error code always comes last on the wire.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	struct resMetadataList {
//	     mxsMetadataList metadata;
//	     mxsBytes      metadataCookie;
//	     mxsErrorCode  error;
//	 };
public class resMetadataList implements XdrAble {
	public mxsMetadataList metadata;
	public mxsBytes         metadataCookie;
	public mxsErrorCode  error;

	public resMetadataList() {
	}

	/**
	 * Decodes at once, so a failed read throws from the constructor and the caller never receives
	 * a partly built object.
	 */
	public resMetadataList(XdrDecodingStream xdr)
		throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr)
		 throws OncRpcException, IOException {
		 metadata.xdrEncode(xdr);
		 metadataCookie.xdrEncode(xdr);
		 error.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr)
		 throws OncRpcException, IOException {
		 metadata = new mxsMetadataList(xdr);
		 metadataCookie = new mxsBytes(xdr);
		 error = new mxsErrorCode(xdr);
	}

}
// End of resMetadataList.java
