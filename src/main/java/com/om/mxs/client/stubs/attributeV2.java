/*
 * Uses the same layout as attribute, with a fourth flag, searchableInCDB, added after searchable.
 * XDR carries no field tags, so a peer expecting the three-field attribute cannot read this one
 * correctly.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//			struct attributeV2 {
//			   mxsBytes key<>;     /* attribute name */
//			   mxsBytes value<>;   /* attribute value */
//			   mxsBool  searchable;
//			   mxsBool  searchableInCDB;
//			};
public class attributeV2 implements XdrAble {
	public mxsBytes key;
	public mxsBytes value;
	public mxsBool	searchable;
	public mxsBool	searchableInCDB;

	public attributeV2() {
	}

	public attributeV2(XdrDecodingStream xdr)
		throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr)
		 throws OncRpcException, IOException {
		 key.xdrEncode(xdr);
		 value.xdrEncode(xdr);
		 searchable.xdrEncode(xdr);
		 searchableInCDB.xdrEncode(xdr);
	}

	/**
	 * Each call replaces all four fields with freshly decoded objects, read in the same order that
	 * xdrEncode writes them.
	 */
	public void xdrDecode(XdrDecodingStream xdr)
		 throws OncRpcException, IOException {
		 key = new mxsBytes(xdr);
		 value = new mxsBytes(xdr);
		 searchable = new mxsBool(xdr);
		 searchableInCDB = new mxsBool(xdr);
	}

}
// End of attributeV2.java
