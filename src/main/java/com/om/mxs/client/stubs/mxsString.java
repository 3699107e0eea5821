/*
 * Wraps a Java String and moves it through an XDR stream with the library's string encode and
 * decode calls. The constructor that takes a decoding stream reads the string at once, replacing
 * any earlier value.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

//	typedef string mxsString<MAXSTRINGLEN>;
public class mxsString implements XdrAble {
	public String value;

	public mxsString() {
	}

	public mxsString(String value) {
		this.value = value;
	}

	public mxsString(XdrDecodingStream xdr) throws OncRpcException, IOException {
		xdrDecode(xdr);
	}

	public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
		xdr.xdrEncodeString(value);
	}

	public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
		value = xdr.xdrDecodeString();
	}
}
// End of mxsString.java
