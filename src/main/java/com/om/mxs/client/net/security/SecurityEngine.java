package com.om.mxs.client.net.security;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Process-wide keys for the secure protocol: a PKCS12 keystore named by {@code -Dmxs.keystore} (password
 * {@code -Dmxs.keystore.password}), else the bundled {@code /mxs-default.p12} (password {@code changeit}).
 * The first key entry is the own key pair; every certificate in the store is trusted.
 */
public class SecurityEngine {
	private static final String DEFAULT_KEYSTORE = "/mxs-default.p12";
	private static final String DEFAULT_PASSWORD = "changeit";

	private static volatile SecurityEngine _instance;

	private final KeyStore _store;
	private final String _keyAlias;
	private final PrivateKey _key;

	private SecurityEngine(KeyStore store, char[] password) throws GeneralSecurityException {
		_store = store;
		String alias = null;
		for (Enumeration<String> e = store.aliases(); alias == null && e.hasMoreElements();) {
			String a = e.nextElement();
			if (store.isKeyEntry(a)) {
				alias = a;
			}
		}
		if (alias == null) {
			throw new KeyStoreException("No key entry in the keystore");
		}
		_keyAlias = alias;
		_key = (PrivateKey) store.getKey(alias, password);
	}

	public static SecurityEngine getInstance() {
		return _instance;
	}

	/** Loads the configured or the bundled keystore; throws IllegalStateException when it cannot. */
	public static synchronized void createDefault() {
		String file = System.getProperty("mxs.keystore");
		char[] password = (file == null ? DEFAULT_PASSWORD : System.getProperty("mxs.keystore.password", DEFAULT_PASSWORD)).toCharArray();
		try (InputStream in = file != null ? new FileInputStream(file) : SecurityEngine.class.getResourceAsStream(DEFAULT_KEYSTORE)) {
			if (in == null) {
				throw new FileNotFoundException(DEFAULT_KEYSTORE);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			_instance = new SecurityEngine(store, password);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Cannot load the keystore " + (file != null ? file : DEFAULT_KEYSTORE), e);
		}
	}

	/** The alias of the own key pair. */
	public String getKeyAlias() {
		return _keyAlias;
	}

	public Certificate getTrustedCertificate(String alias) throws GeneralSecurityException {
		Certificate c = _store.getCertificate(alias);
		if (c == null) {
			throw new KeyStoreException("No trusted certificate: " + alias);
		}
		return c;
	}

	/** The own key pair's certificate chain, as DER byte arrays if encoded. */
	public List<Object> getCertificateChain(boolean encoded) throws GeneralSecurityException {
		List<Object> chain = new ArrayList<Object>();
		for (Certificate c : _store.getCertificateChain(_keyAlias)) {
			chain.add(encoded ? c.getEncoded() : c);
		}
		return chain;
	}

	/** A SHA256withRSA signature with the own private key. */
	public byte[] sign(byte[] data) throws GeneralSecurityException {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(_key);
		s.update(data);
		return s.sign();
	}
}
