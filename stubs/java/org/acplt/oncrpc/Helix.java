/*
 * Stand-in for the Helix cipher of the MatrixStore product's modified Remote Tea: only the MAC that work permits
 * use, computed as the first 16 bytes of HMAC-SHA256 under a fixed built-in key.
 */
package org.acplt.oncrpc;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Helix {
	public static final int MAC_LENGTH = 16;
	private static final byte[] DEFAULT_KEY = "MatrixStore-Helix-default-key".getBytes(StandardCharsets.US_ASCII);

	private SecretKeySpec _key;

	public void initDefault() {
		_key = new SecretKeySpec(DEFAULT_KEY, "HmacSHA256");
	}

	/** Writes the 16-byte MAC of in[inOff, inOff+inLen) at out[outOff]; x is not used. */
	public void encrypt(byte[] in, int inOff, int inLen, byte[] x, int xOff, byte[] out, int outOff) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(_key);
			mac.update(in, inOff, inLen);
			System.arraycopy(mac.doFinal(), 0, out, outOff, MAC_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
