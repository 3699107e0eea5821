/*
 * Sets up client security for one cluster. It first makes sure a SecurityEngine instance exists,
 * then builds a SecurityCallbackClient. That client sends certificate lookups, chain requests and
 * challenge signing to the engine. It accepts a server only when the server's chained identity
 * names the given cluster.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.net.security.SecurityEngine;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.security.Identity;
import org.acplt.oncrpc.security.SecurityCallbackClient;

public abstract class SecurityInit {

	private static final Logger _logger = Logger.getLogger(SecurityInit.class.getName());

	public static void initializeSecurity(final String clusterID) {		
		_logger.log(Level.FINE, "SecurityInit.initializeSecurity for cluster: {0}", clusterID);
		// Creates a default engine only if none exists, so the callbacks below never find a
		// missing instance.
		if (SecurityEngine.getInstance() == null) 
			SecurityEngine.createDefault();
		new SecurityCallbackClient() {			
			@Override
			public Certificate getTrustedCertificate(
					String id) throws GeneralSecurityException {
				// Each callback fetches the engine when it is called, so it uses whatever instance
				// is current at that moment.
				return SecurityEngine.getInstance().getTrustedCertificate(id);
			}			
			@SuppressWarnings("rawtypes")
			@Override
			public List getCertificateChain(boolean encoded)
					throws GeneralSecurityException {
				return SecurityEngine.getInstance().getCertificateChain(true);			
			}			
			@Override
			public byte[] sign(byte[] challenge) throws GeneralSecurityException {				
				return SecurityEngine.getInstance().sign(challenge);
			}
			@Override
			public boolean acceptServer(final Identity identity) {	
				/* Accept only servers whose three-part identity chain carries
				 * the expected cluster ID in its middle part. */
				String chain = identity.getChainedId();
				// For a chain such as "x/c1/y" with clusterID "c1", there are three parts and the
				// middle one matches, so the server is accepted. Two or four parts, or a different
				// middle part, are rejected.
				String[] ids = chain.split("/");
				if (ids.length == 3 && ids[1].equals(clusterID))
					return true;
				_logger.fine("Security init could not accept the server: invalid cluster ID used: "+clusterID);
				return false;				
			}
		};		
	}
}
