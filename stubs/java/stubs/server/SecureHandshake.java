/*
 * Stand-in for the MatrixStore server's side of the secure protocol (-6) handshake.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcSecureTcpClient;
import org.acplt.oncrpc.OncRpcSecureTcpClient.Opaques;
import org.acplt.oncrpc.XdrInt;
import org.acplt.oncrpc.server.OncRpcCallInformation;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.net.security.SecurityEngine;

/** Answers HELLO and AUTH of {@link OncRpcSecureTcpClient} with the keys of {@link SecurityEngine}. */
public class SecureHandshake {
	private final SecureRandom _random = new SecureRandom();
	private final Map<String, byte[]> _nonces = new ConcurrentHashMap<String, byte[]>();
	private final byte[] _chain;
	private final SecurityEngine _engine;

	public SecureHandshake(String clusterId, String hostPort) {
		_chain = ("mxs/" + clusterId + "/" + hostPort).getBytes(StandardCharsets.UTF_8);
		synchronized (SecurityEngine.class) {
			if (SecurityEngine.getInstance() == null) {
				SecurityEngine.createDefault();
			}
		}
		_engine = SecurityEngine.getInstance();
	}

	public void dispatch(OncRpcCallInformation call, int procedure) throws OncRpcException, IOException {
		String peer = call.peerAddress + ":" + call.peerPort;
		Opaques in = new Opaques();
		call.retrieveCall(in);
		if (procedure == OncRpcSecureTcpClient.HELLO) {
			byte[] nonce = new byte[16];
			_random.nextBytes(nonce);
			_nonces.put(peer, nonce);
			try {
				call.reply(new Opaques(_chain, _engine.getKeyAlias().getBytes(StandardCharsets.UTF_8), _engine.sign(in.value[0]), nonce));
			} catch (GeneralSecurityException e) {
				call.failSystemError();
			}
			return;
		}
		byte[] nonce = _nonces.remove(peer);
		boolean ok = false;
		try {
			ok = nonce != null && OncRpcSecureTcpClient.verify(CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(in.value[1])).getPublicKey(), nonce, in.value[0]);
		} catch (GeneralSecurityException e) {
		}
		call.reply(new XdrInt(ok ? 0 : MxsErrors.MXSERR_OPERATIONNOTALLOWED));
	}
}
