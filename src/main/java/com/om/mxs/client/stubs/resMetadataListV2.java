/*
 * Mirrors resMetadataList but holds an mxsMetadataListV2 as its first field. The three members
 * move through XDR as metadata, metadataCookie, then error, and xdrEncode and xdrDecode must keep
 * that order alike for the bytes to round-trip.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//		  struct resMetadataListV2 {
//		   mxsMetadataListV2 metadata;
//		   mxsBytes          metadataCookie;
//		   mxsErrorCode      error;
//		 };
public class resMetadataListV2 implements XdrAble {
	public mxsMetadataListV2 metadata;
	public mxsBytes          metadataCookie;
	public mxsErrorCode      error;

	public resMetadataListV2() {
	}

	public resMetadataListV2(XdrDecodingStream xdr)
		throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	/**
	 * All three fields must be non-null here, so an instance built with the no-argument
	 * constructor needs them assigned before this call.
	 */
	public void xdrEncode(XdrEncodingStream xdr)
		 throws OncRpcException, IOException {
		 metadata.xdrEncode(xdr);
		 metadataCookie.xdrEncode(xdr);
		 error.xdrEncode(xdr);
	}

	public void xdrDecode(XdrDecodingStream xdr)
		 throws OncRpcException, IOException {
		 metadata = new mxsMetadataListV2(xdr);
		 metadataCookie = new mxsBytes(xdr);
		 error = new mxsErrorCode(xdr);
	}

}
// End of resMetadataListV2.java
