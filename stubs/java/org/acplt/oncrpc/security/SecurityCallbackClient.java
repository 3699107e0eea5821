/*
 * Stand-in for org.acplt.oncrpc.security.SecurityCallbackClient of the product's modified Remote Tea.
 */
package org.acplt.oncrpc.security;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.List;

/** Keys and trust decisions for the secure (-6) handshake; the last one created serves the next connection. */
public abstract class SecurityCallbackClient {
	private static volatile SecurityCallbackClient _current;

	public SecurityCallbackClient() {
		_current = this;
	}

	public static SecurityCallbackClient getCurrent() {
		return _current;
	}

	public abstract Certificate getTrustedCertificate(String id) throws GeneralSecurityException;

	@SuppressWarnings("rawtypes")
	public abstract List getCertificateChain(boolean encoded) throws GeneralSecurityException;

	public abstract byte[] sign(byte[] challenge) throws GeneralSecurityException;

	public abstract boolean acceptServer(Identity identity);
}
