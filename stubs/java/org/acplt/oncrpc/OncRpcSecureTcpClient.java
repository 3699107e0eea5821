/*
 * Stand-in for the secure TCP client (protocol -6) of the product's modified Remote Tea.
 */
package org.acplt.oncrpc;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.List;

import org.acplt.oncrpc.security.Identity;
import org.acplt.oncrpc.security.SecurityCallbackClient;

/**
 * TCP client that authenticates both ends right after connecting, through the current
 * {@link SecurityCallbackClient}: HELLO(client nonce) answers the server's identity chain, certificate alias,
 * signature over the client nonce and a server nonce; AUTH(signature over the server nonce, DER certificate
 * chain...) answers 0, or 301 when refused.
 */
public class OncRpcSecureTcpClient extends OncRpcTcpClient {
	public static final int HELLO = 1000;
	public static final int AUTH = 1001;
	private static final int VERSION = 2;

	private static final SecureRandom _random = new SecureRandom();

	public OncRpcSecureTcpClient(InetAddress host, int program, int version, int port) throws OncRpcException, IOException {
		super(host, program, version, port);
		try {
			handshake(SecurityCallbackClient.getCurrent());
		} catch (OncRpcException | GeneralSecurityException | RuntimeException e) {
			close();
			throw e instanceof OncRpcException ? (OncRpcException) e
					: new OncRpcException(OncRpcException.RPC_AUTHERROR, "secure handshake failed: " + e);
		}
	}

	private void handshake(SecurityCallbackClient cb) throws OncRpcException, GeneralSecurityException {
		byte[] nonce = new byte[16];
		_random.nextBytes(nonce);
		Opaques hello = new Opaques();
		call(HELLO, VERSION, new Opaques(nonce), hello);
		String chain = new String(hello.value[0], StandardCharsets.UTF_8);
		if (!cb.acceptServer(new Identity(chain)) || !verify(cb.getTrustedCertificate(
				new String(hello.value[1], StandardCharsets.UTF_8)).getPublicKey(), nonce, hello.value[2])) {
			throw new OncRpcException(OncRpcException.RPC_AUTHERROR, "server refused: " + chain);
		}
		@SuppressWarnings("rawtypes")
		List certs = cb.getCertificateChain(true);
		byte[][] auth = new byte[certs.size() + 1][];
		auth[0] = cb.sign(hello.value[3]);
		for (int i = 0; i < certs.size(); i++) {
			auth[i + 1] = (byte[]) certs.get(i);
		}
		XdrInt rc = new XdrInt();
		call(AUTH, VERSION, new Opaques(auth), rc);
		if (rc.intValue() != 0) {
			throw new OncRpcException(OncRpcException.RPC_AUTHERROR, "authentication refused: " + rc.intValue());
		}
	}

	/** Checks a SHA256withRSA signature. */
	public static boolean verify(PublicKey key, byte[] data, byte[] signature) throws GeneralSecurityException {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(key);
		s.update(data);
		return s.verify(signature);
	}

	/** The handshake's messages: a count, then that many XDR opaques. */
	public static class Opaques implements XdrAble {
		public byte[][] value;

		public Opaques(byte[]... value) {
			this.value = value;
		}

		public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
			xdr.xdrEncodeInt(value.length);
			for (byte[] b : value) {
				xdr.xdrEncodeDynamicOpaque(b);
			}
		}

		public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
			value = new byte[xdr.xdrDecodeInt()][];
			for (int i = 0; i < value.length; i++) {
				value[i] = xdr.xdrDecodeDynamicOpaque();
			}
		}
	}
}
